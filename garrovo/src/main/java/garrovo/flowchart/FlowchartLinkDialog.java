/*
 * Modal dialog that edits one flowchart item's short label and the chart it links to. The
 * constructor builds the Swing components lazily through the getter chain that starts at
 * getJContentPane, and presets the text field and the editable combo box from the item's
 * shortLabel and linkedChart. The combo lists the files next to the owner frame's open chart file,
 * or in the chart folder, shortened to paths relative to that folder, and the browse button can
 * fill it from a file chooser. OK writes the trimmed label and the link back to the item, swaps
 * the item's button on the draw panel and marks the panel changed; Cancel and closing the window
 * leave the item untouched.
 */
package garrovo.flowchart;

import garrovo.MainOptions;
import garrovo.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FlowchartLinkDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The item being edited; its fields seed the inputs and OK writes the results back to it.
	 */
	private FlowchartItem item;
	
	private JPanel jContentPane = null;
	private JPanel jPanel1 = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JTextField shortLabelTextField = null;
	/**
	 * Panel the item is drawn on; OK takes the item's button off it, puts the new one on, and asks
	 * it to recalculate its size and mark itself changed.
	 */
	private FlowchartDrawPanel drawPanel;
	/**
	 * Owner frame; its file decides which folder is listed and where the chooser opens, and it is
	 * passed on to setLinkedChart.
	 */
	public FlowchartFrame parentFrame = null;
	private JPanel jPanel4 = null;
	private JLabel jLabel2 = null;
	private JPanel jPanel5 = null;
	private JButton linkedChartButton = null;
	private JComboBox linkedChartComboBox = null;
	private JPanel jPanel6 = null;
	private JPanel jPanel = null;
	private JLabel jLabel1 = null;

	/**
	 * @param owner
	 */
	public FlowchartLinkDialog(FlowchartFrame owner, FlowchartDrawPanel drawPanel, FlowchartItem item) {
		super(owner);
		parentFrame=owner;
		this.drawPanel=drawPanel;
		this.item=item;
		// All components are built here, so shortLabelTextField and the combo exist before
		// setDefaultShortLabel or any button action can run.
		initialize();
		getRootPane().setDefaultButton(okButton);
		// This runs after initialize has packed the dialog, so the centering uses the final size;
		// the dialog is not shown here, and because it is modal the caller's setVisible(true)
		// blocks until closeDialog.
		setLocationRelativeTo(owner);

	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setModal(true);
		this.setResizable(false);
		this.setTitle("Flowchart Link");
		this.setContentPane(getJContentPane());
		// Closing from the title bar goes through closeDialog without touching the item, the same
		// as Cancel.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				closeDialog();
			}
		});
		this.pack();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap(5);
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jContentPane.add(getJPanel4(), BorderLayout.CENTER);
			jContentPane.add(getJPanel1(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			// Column 0 holds an empty panel with weightx 1, which takes all the spare width and so
			// pushes OK and Cancel to the right edge.
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.gridy = 0;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.insets = new Insets(0, 0, 0, 0);
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints4.gridx = 2;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getOkButton(), gridBagConstraints5);
			jPanel1.add(getCancelButton(), gridBagConstraints4);
			jPanel1.add(getJPanel2(), gridBagConstraints3);
		}
		return jPanel1;
	}

	/**
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The label is saved trimmed, so a label of only spaces becomes empty.
					item.setShortLabel(shortLabelTextField.getText().trim());
					// The button is removed before the link changes and read again afterwards, so
					// the button the item holds after the change is the one left on the panel; if
					// it is the same object, it is simply removed and added back.
					JButton button=item.getButton();
					if (button!=null)
						drawPanel.remove(button);
					// A null or blank selection, such as "   " typed into the editor, removes the
					// link instead of setting it.
					if (linkedChartComboBox.getSelectedItem()!=null&&linkedChartComboBox.getSelectedItem().toString().trim().length()>0) {						
						item.setLinkedChart((String)linkedChartComboBox.getSelectedItem(), parentFrame);
					}
					else {
						item.removeChartLink();
					}
					button=item.getButton();
					if (button!=null)
						drawPanel.add(button);
					// The size is recalculated and the panel marked changed only after the new
					// button is added, then the dialog closes.
					drawPanel.recalculateSize();
					drawPanel.setChanged();
					closeDialog();
				}
			});
		}
		return okButton;
	}

	/**
	 * Hides, then disposes the dialog, freeing its native window; OK, Cancel and window closing
	 * all end here.
	 */
	private void closeDialog() {
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					closeDialog();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * This method initializes shortLabelTextField	
	 * 	
	 * @return JTextField	
	*/

	private JTextField getShortLabelTextField() {
		if (shortLabelTextField == null) {
			shortLabelTextField = new JTextField();
			// Preset from the item's current short label.
			shortLabelTextField.setText(item.shortLabel);
			shortLabelTextField.setPreferredSize(new Dimension(100,21));
		}
		return shortLabelTextField;
	}

	/**
	 * Fills in a suggested label only when the field is empty or blank, so an existing label is
	 * kept; the dialog must be constructed first, since the field is made during initialize.
	 */
	public void setDefaultShortLabel(String s) {
		if (shortLabelTextField.getText().trim().length()==0)
			shortLabelTextField.setText(s);
	}
	/**
	 * This method initializes jPanel4	
	 * 	
	 * @return JPanel	
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			gridBagConstraints12.gridy = 0;
			// jLabel2 is made here, before getJPanel6 runs a few lines below, because that panel
			// adds it.
			jLabel2 = new JLabel();
			jLabel2.setText("Link to Chart:");
			jPanel4 = new JPanel();
			jPanel4.setLayout(new GridBagLayout());
			jPanel4.add(getJPanel6(), gridBagConstraints12);
		}
		return jPanel4;
	}

	/**
	 * This method initializes jPanel5	
	 * 	
	 * @return JPanel	
	 */
	private JPanel getJPanel5() {
		if (jPanel5 == null) {
			BorderLayout borderLayout1 = new BorderLayout();
			borderLayout1.setHgap(2);
			jPanel5 = new JPanel();
			jPanel5.setLayout(borderLayout1);
			jPanel5.add(getLinkedChartComboBox(), BorderLayout.CENTER);
			jPanel5.add(getLinkedChartButton(), BorderLayout.EAST);
		}
		return jPanel5;
	}

	/**
	 * This method initializes linkedChartButton	
	 * 	
	 * @return JButton	
	 */
	private JButton getLinkedChartButton() {
		if (linkedChartButton == null) {
			linkedChartButton = new JButton();
			linkedChartButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
			linkedChartButton.setMargin(new Insets(0, 0, 0, 0));
			linkedChartButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The chooser opens in the folder of the chart file the owner frame has open,
					// or in the chart folder when it has none, and offers .flw files.
					String path = Utils.getPathFromChooser(parentFrame, JFileChooser.FILES_ONLY, "Link to Flowchart", parentFrame.file!=null?parentFrame.file.getParentFile().getPath():MainOptions.getChartFolder().getPath(), "Flow Charts", ".flw");
					if (path != null) {
						String chartfolder=MainOptions.getChartFolder().getAbsolutePath();						
						// A path under the chart folder is cut to a relative one: with chart
						// folder /charts, /charts/sub/a.flw becomes sub/a.flw once the leading
						// separator is dropped; other paths stay as returned.
						if (path.startsWith(chartfolder)) {
							path=path.substring(chartfolder.length());
							if (path.startsWith(File.separator))
								path=path.substring(1);
						}
						// Puts the chosen path into the editable combo as its selection; nothing
						// is written to the item until OK.
						linkedChartComboBox.setSelectedItem(path);
					}
				
				}
			});
		}
		return linkedChartButton;
	}

	/**
	 * This method initializes linkedChartComboBox	
	 * 	
	 * @return JComboBox	
	 */
	private JComboBox getLinkedChartComboBox() {
		if (linkedChartComboBox == null) {
			// Lists the folder of the owner frame's open chart file, or the chart folder when no
			// file is open.
			File dir=parentFrame.file!=null?parentFrame.file.getParentFile():MainOptions.getChartFolder();
			File files[]=dir.listFiles();
			Vector names=new Vector();
			String chartfolder=MainOptions.getChartFolder().getAbsolutePath();
			// listFiles returns null when the folder does not exist
			for (int i=0;files!=null&&i<files.length;i++) {
				// Every entry that is not a directory is listed, shortened to a path relative to
				// the chart folder in the same way as the browse button does.
				if (!files[i].isDirectory()) {
					String name=files[i].getAbsolutePath();
					if (name.startsWith(chartfolder)) {
						name=name.substring(chartfolder.length());
						if (name.startsWith(File.separator))
							name=name.substring(1);
					}
					names.add(name);
				}				
			}
			linkedChartComboBox = new JComboBox(names.toArray());
			// Editable so a path can be typed; setSelectedItem then shows the item's current link
			// even when it is not among the listed files.
			linkedChartComboBox.setEditable(true);
			linkedChartComboBox.setPreferredSize(new Dimension(250,21));
			linkedChartComboBox.setSelectedItem(item.linkedChart);
		}
		return linkedChartComboBox;
	}

	/**
	 * This method initializes jPanel6	
	 * 	
	 * @return JPanel	
	 */
	private JPanel getJPanel6() {
		if (jPanel6 == null) {
			// Two rows: row 0 has "Short Label:" in column 1 and the text field in column 2; row 1
			// has "Link to Chart:" and the combo with its browse button, which fills the row's
			// width.
			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.gridx = 1;
			gridBagConstraints41.anchor = GridBagConstraints.EAST;
			gridBagConstraints41.gridy = 0;
			jLabel1 = new JLabel();
			jLabel1.setText("Short Label:");
			jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.anchor = GridBagConstraints.EAST;
			gridBagConstraints31.gridx = 1;
			gridBagConstraints31.gridy = 1;
			gridBagConstraints31.insets = new Insets(2, 0, 0, 0);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.insets = new Insets(2, 5, 0, 0);
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.gridx = 2;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.anchor = GridBagConstraints.WEST;
			gridBagConstraints13.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints13.gridx = 2;
			gridBagConstraints13.gridy = 0;
			gridBagConstraints13.weightx = 1.0;
			gridBagConstraints13.fill = GridBagConstraints.VERTICAL;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridx = -1;
			gridBagConstraints.gridy = -1;
			gridBagConstraints.insets = new Insets(0, 0, 0, 0);
			jPanel6 = new JPanel();
			jPanel6.setLayout(new GridBagLayout());
			jPanel6.add(getShortLabelTextField(), gridBagConstraints13);
			jPanel6.add(getJPanel5(), gridBagConstraints2);
			jPanel6.add(jLabel2, gridBagConstraints31);
			jPanel6.add(jLabel1, gridBagConstraints41);
		}
		return jPanel6;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return JPanel	
	 */
	private JPanel getJPanel2() {
		// Empty spacer panel that only takes up the spare width in the button row.
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
		}
		return jPanel;
	}

}
