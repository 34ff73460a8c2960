/*
 * Dialog listing the button groups stored in the data folder for the current preferences user, in
 * a two-column table backed by ButtonGroupTableModel. The constructor builds the component tree
 * through initialize. Each lazy getter creates its widget on the first call and returns the cached
 * one afterwards: the content pane pulls in the scroll pane, table and model, and the bottom panel
 * pulls in the three buttons. The model reads the group files once, when the table is first built,
 * so files written later appear only in a newly opened dialog. Closing through the title bar or
 * the Close button hides and disposes the dialog.
 */
package garrovo.commandbutton;

import garrovo.MainFrame;
import garrovo.MainOptions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * dialog that displays all available buttongroups
 */
public class ButtonListDialog extends JDialog {

	private JPanel jContentPane = null;
	private JScrollPane scrollPane = null;
	private JTable table = null;
	private JPanel bottomPanel = null;  
	private JButton exportButton = null;
	private JButton importButton = null;
	private JButton closeButton = null;

	/**
	 * Null until getModel first runs; from then on it is the one model shown by the table.
	 */
	private ButtonGroupTableModel model = null;
	
	private MainFrame mainFrame;
	
	/**
	 * @param mainFrame
	 * @param modal
	 */
	public ButtonListDialog(MainFrame mainFrame, boolean modal) {
		// mainFrame becomes the owner, and modal decides whether the rest of the application is
		// blocked while the dialog shows.
		super(mainFrame, modal);
		this.mainFrame = mainFrame;
		
		initialize();
		pack();

		// Centres the packed dialog over the main frame, so it must follow pack to use the final
		// size.
		setLocationRelativeTo(mainFrame);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setTitle("Button Groups");
		this.setContentPane(getJContentPane());

		// Sends title-bar closing through closeDialog so the dialog is disposed, not only hidden
		// as JDialog does by default.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeDialog();
			}
		});
		
		pack();
	}

	private void closeDialog() {
		setVisible(false);
		dispose();
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		// Lazy creation: each getter builds its component once, so calling them again from
		// initialize or pack adds nothing twice.
		if(jContentPane == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap(10);
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jContentPane.add(getScrollPane(), BorderLayout.CENTER);
			jContentPane.add(getBottomPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes scrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			// With no horizontal bar the table columns are squeezed to the 250-pixel viewport
			// width.
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setPreferredSize(new Dimension(250, 200));
			scrollPane.setViewportView(getTable());
		}
		return scrollPane;
	}

	/**
	 * This method initializes table	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTable() {
		if (table == null) {
			table = new JTable();
			// Building the model here reads every matching .btn file from disk on the calling
			// thread, during construction.
			table.setModel(getModel());
		}
		return table;
	}

	/**
	 * This method initializes bottomPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			gridLayout.setHgap(5);
			// One row of three equal cells, so the three buttons share the width with 5-pixel
			// gaps.
			gridLayout.setColumns(3);
			bottomPanel = new JPanel();
			bottomPanel.setLayout(gridLayout);
			bottomPanel.add(getExportButton(), null);
			bottomPanel.add(getImportButton(), null);
			bottomPanel.add(getCloseButton(), null);
		}
		return bottomPanel;
	}

	/**
	 * This method initializes exportButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getExportButton() {
		if (exportButton == null) {
			exportButton = new JButton();
			exportButton.setText("Export");
			exportButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Export16.gif")));
			exportButton.setMnemonic(KeyEvent.VK_X);
			exportButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					
				}
			});
		}
		return exportButton;
	}

	/**
	 * This method initializes importButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getImportButton() {
		if (importButton == null) {
			importButton = new JButton();
			importButton.setText("Import");
			importButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Import2_16.gif")));
			importButton.setMnemonic(KeyEvent.VK_M);
			importButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
				}
			});
		}
		return importButton;
	}

	/**
	 * This method initializes closeButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton();
			closeButton.setText("Close");
			closeButton.setMnemonic(KeyEvent.VK_C);
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeDialog();
				}
			});
			
		}
		return closeButton;
	}

	/**
	 * This method initializes model	
	 * 	
	 * @return garrovo.commandbutton.ButtonGroupTableModel	
	 */
	private ButtonGroupTableModel getModel() {
		if (model == null) {
			File folder = MainOptions.getDataFolder();
			String username = MainOptions.prefsUser;

			// The model lists only files whose names start with this user name and end in .btn.
			// For example, a file starting with "public_" or "share_" is not listed unless the
			// user name itself starts that way.
			model = new ButtonGroupTableModel(folder, username);
		}
		return model;
	}

}
