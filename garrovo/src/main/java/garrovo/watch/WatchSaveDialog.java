/*
 * Dialog that lets the user start or stop logging watch results to a file through the shared
 * Controller. The constructor builds the form and seeds it from the controller's saved filename,
 * rate mode and logging flag. It also loads the controller's CLI table attributes into the
 * attributes array. Clicks on the list toggle ticks in that array. Changes to the filename, radios
 * or ticks go through checkForOkEnabled, which decides which buttons are live. Start passes the
 * chosen indexes to startWatchSave, Stop calls endWatchSave, and each path that closes the dialog
 * goes through closeDialog.
 */
package garrovo.watch;

import garrovo.Controller;
import garrovo.MainFrame;
import garrovo.TooManyColumnsException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.filechooser.FileFilter;

/**
* Dialog to start or stop logging watch results to a text file.
*/
public class WatchSaveDialog extends JDialog {
	MainFrame mainFrame;
	Controller controller;
	/**
	 * One entry per CLI table attribute, in table order. The JList model, the renderer and the
	 * click handler all use it, so an array index is also a list row index.
	 */
	Attribute[] attributes;
	/**
	 * Logging state captured when the dialog opened; closeDialog compares it with the controller's
	 * live flag.
	 */
	boolean originalSavingWatchResults;

	/** Creates new form WatchSaveDialog */
	public WatchSaveDialog(MainFrame parent, boolean modal) {
		super(parent, modal);
		mainFrame = parent;
		controller = mainFrame.controller;
		// Must run first: it creates every widget read below and fills attributes through
		// getAttributes.
		initComponents();
		getRootPane().setDefaultButton(okButton);
		filenameField.setText(controller.savingWatchFilename);
		// Restores the Rate/Raw choice from the controller, overriding the Rate default set in
		// initComponents.
		rateRadioButton.setSelected(controller.savingWatchRateMode);
		rawValueRadioButton.setSelected(!controller.savingWatchRateMode);
		okButton.setEnabled(!controller.savingWatchResults);
		// Built after initComponents because its constructor copies attributeList's font, which
		// was set to Courier New there.
		AttributeRenderer attributeRenderer = new AttributeRenderer();
		attributeList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Ticks live in Attribute.isSelected, not in the JList selection model.
				// locationToIndex returns the nearest row, so a click below the last row toggles
				// the last row.
				int index = attributeList.locationToIndex(e.getPoint());
				// The list is enabled only in Selected mode, so clicks in All mode change no tick
				// but still repaint and recheck.
				if (attributeList.isEnabled()) {
					attributes[index].isSelected = !attributes[index].isSelected;
				}
				// Only the toggled cell is repainted; getCellBounds can return null, which the
				// check below guards.
				Rectangle rect = attributeList.getCellBounds(index, index);
				if (rect != null) {
					attributeList.repaint(rect);
				}
				checkForOkEnabled();
			}
		});
		attributeList.setCellRenderer(attributeRenderer);
		// Recomputes both buttons, so the enable state set above from the logging flag alone is
		// replaced by the full rule.
		checkForOkEnabled();
		originalSavingWatchResults = controller.savingWatchResults;
	}

	/**
	 * Stop is live only while logging. Start is live only when not logging and a filename is
	 * present; in Selected mode at least one attribute must also be ticked. Example: Selected mode
	 * with "log.txt" typed and no ticks leaves Start disabled; ticking one row enables it.
	 */
	public void checkForOkEnabled() {
		stopButton.setEnabled(controller.savingWatchResults);
		if (controller.savingWatchResults) {
			okButton.setEnabled(false);
			return;
		} else if (allAttributesRadioButton.isSelected()) {
			okButton.setEnabled(filenameField.getText().length() > 0);
		} else {
			if (filenameField.getText().length() == 0) {
				okButton.setEnabled(false);
				return;
			} else {
				for (int i = 0; i < attributes.length; i ++) {
					if (attributes[i].isSelected) {
						okButton.setEnabled(true);
						getRootPane().setDefaultButton(okButton);
						return;
					}
				}
				okButton.setEnabled(false);
			}
		}
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * Rebuilds attributes from the controller's CLI table with every tick cleared. It disables the
	 * Selected radio when the table is empty, so the list cannot be enabled with no rows. It runs
	 * while the form is being built, so selectedAttributesRadioButton must already exist.
	 */
	public Attribute[] getAttributes() {
		int count = controller.cliTable.getAttributeCount();
		attributes = new Attribute[count];
		for (int i = 0; i < count; i++) {
			attributes[i] = new Attribute(controller.cliTable.getAttribute(i));
		}
		selectedAttributesRadioButton.setEnabled(count > 0);
		return attributes;
	}

	/**
	 * Opacity follows the enabled state, so a disabled list shows the panel behind it.
	 */
	public void setAttributeListEnabled(boolean b) {
		attributeList.setEnabled(b);
		attributeList.setOpaque(b);
	}

	/**
	 * One row of the attribute list: its label text and its tick state, which is separate from the
	 * JList selection.
	 */
	class Attribute {
		String text;
		boolean isSelected;
		
		public Attribute() {
		}
		
		public Attribute(String text) {
			this.text = text;
		}
	}
	
	/**
	 * Draws each row as a check box read from attributes by index. It ignores the value passed in
	 * and the JList selection highlight.
	 */
	class AttributeRenderer extends JCheckBox implements ListCellRenderer {
		public AttributeRenderer() {
			setFont(attributeList.getFont());
			setOpaque(false);
			setBackground(Color.white);
		}

		public Component getListCellRendererComponent(JList list,
				Object value, // value to display
				int index, // cell index
				boolean isSelected, // is the cell selected
				boolean cellHasFocus) // does the cell have focus
		{
			Attribute attribute = attributes[index];
			setSelected(attribute.isSelected);
			setText(attribute.text);
			// Greys out the boxes while the list is disabled in All mode.
			setEnabled(list.isEnabled());
			return this;
		}
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        jPanel12 = new JPanel();
        jLabel1 = new JLabel();
        jPanel1 = new JPanel();
        jPanel8 = new JPanel();
        jTextArea1 = new JTextArea();
        jLabel2 = new JLabel();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        jLabel3 = new JLabel();
        jLabel6 = new JLabel();
        jLabel4 = new JLabel();
        jPanel5 = new JPanel();
        jPanel6 = new JPanel();
        filenameField = new JTextField();
        chooserButton = new JButton();
        jPanel9 = new JPanel();
        rateRadioButton = new JRadioButton();
        jSeparator1 = new JSeparator();
        rawValueRadioButton = new JRadioButton();
        jPanel10 = new JPanel();
        allAttributesRadioButton = new JRadioButton();
        jSeparator11 = new JSeparator();
        selectedAttributesRadioButton = new JRadioButton();
        jPanel11 = new JPanel();
        jScrollPane1 = new JScrollPane();
        // selectedAttributesRadioButton is created above this line because getAttributes enables
        // or disables it.
        attributeList = new JList<>(getAttributes());
        jPanel7 = new JPanel();
        okButton = new JButton();
        stopButton = new JButton();
        cancelButton = new JButton();

        setTitle("Log Results");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel12.setLayout(new BorderLayout());

        jPanel12.setBorder(new EmptyBorder(new Insets(10, 0, 10, 10)));
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/WatchSave.gif")));
        jLabel1.setVerticalAlignment(SwingConstants.TOP);
        jLabel1.setHorizontalTextPosition(SwingConstants.RIGHT);
        jPanel12.add(jLabel1, BorderLayout.WEST);

        jPanel1.setLayout(new BorderLayout());

        jPanel8.setLayout(new BorderLayout());

        jPanel8.setBorder(new EmptyBorder(new Insets(0, 0, 10, 0)));
        jTextArea1.setBackground(Color.lightGray);
        jTextArea1.setEditable(false);
        jTextArea1.setLineWrap(true);
        jTextArea1.setText("This will log results from the current WATCH session to a tab-delimited text file, suitable for import and graphing by spreadsheet applications.  Note that watch graph data is also available in the Log Viewer.");
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setOpaque(false);
        jPanel8.add(jTextArea1, BorderLayout.CENTER);

        jLabel2.setText("Log Watch Results to a File");
        jLabel2.setPreferredSize(new Dimension(41, 38));
        jPanel8.add(jLabel2, BorderLayout.NORTH);

        jPanel1.add(jPanel8, BorderLayout.NORTH);

        jPanel2.setLayout(new BorderLayout(0, 10));

        jPanel3.setLayout(new BorderLayout(5, 0));

        // Three rows, matching jPanel5, so these labels line up with the filename, save-mode and
        // attributes rows.
        jPanel4.setLayout(new GridLayout(3, 0));

        jLabel3.setText("Output Filename:");
        jPanel4.add(jLabel3);

        jLabel6.setText("Save Mode:");
        jPanel4.add(jLabel6);

        jLabel4.setText("Save Attributes:");
        jPanel4.add(jLabel4);

        jPanel3.add(jPanel4, BorderLayout.WEST);

        jPanel5.setLayout(new GridLayout(3, 0));

        jPanel6.setLayout(new BorderLayout(2, 0));

        filenameField.setMinimumSize(new Dimension(250, 20));
        filenameField.setPreferredSize(new Dimension(250, 20));
        // Each caret move, from typing or deleting, rechecks whether Start may be enabled.
        filenameField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                filenameFieldCaretUpdate(evt);
            }
        });

        jPanel6.add(filenameField, BorderLayout.CENTER);

        chooserButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
        chooserButton.setMargin(new Insets(0, 0, 0, 0));
        chooserButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chooserButtonActionPerformed(evt);
            }
        });

        jPanel6.add(chooserButton, BorderLayout.EAST);

        jPanel5.add(jPanel6);

        jPanel9.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        rateRadioButton.setFont(new Font("Dialog", 0, 12));
        rateRadioButton.setSelected(true);
        rateRadioButton.setText("Rate/s");
        // buttonGroup1 makes Rate and Raw Value exclusive; buttonGroup2 does the same for All and
        // Selected.
        buttonGroup1.add(rateRadioButton);
        jPanel9.add(rateRadioButton);

        jSeparator1.setPreferredSize(new Dimension(5, 0));
        jPanel9.add(jSeparator1);

        rawValueRadioButton.setFont(new Font("Dialog", 0, 12));
        rawValueRadioButton.setText("Raw Value");
        buttonGroup1.add(rawValueRadioButton);
        jPanel9.add(rawValueRadioButton);

        jPanel5.add(jPanel9);

        jPanel10.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        allAttributesRadioButton.setFont(new Font("Dialog", 0, 12));
        allAttributesRadioButton.setSelected(true);
        allAttributesRadioButton.setText("All");
        buttonGroup2.add(allAttributesRadioButton);
        allAttributesRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                allAttributesRadioButtonActionPerformed(evt);
            }
        });

        jPanel10.add(allAttributesRadioButton);

        jSeparator11.setPreferredSize(new Dimension(5, 0));
        jPanel10.add(jSeparator11);

        selectedAttributesRadioButton.setFont(new Font("Dialog", 0, 12));
        selectedAttributesRadioButton.setText("Selected");
        buttonGroup2.add(selectedAttributesRadioButton);
        selectedAttributesRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectedAttributesRadioButtonActionPerformed(evt);
            }
        });

        jPanel10.add(selectedAttributesRadioButton);

        jPanel5.add(jPanel10);

        jPanel3.add(jPanel5, BorderLayout.CENTER);

        jPanel2.add(jPanel3, BorderLayout.NORTH);

        jPanel11.setLayout(new BorderLayout());

        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setPreferredSize(new Dimension(270, 83));
        jScrollPane1.setOpaque(false);
        attributeList.setFont(new Font("Courier New", 0, 12));
        attributeList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        attributeList.setVisibleRowCount(5);
        // Starts disabled to match All being selected by default.
        attributeList.setEnabled(false);
        attributeList.setOpaque(false);
        jScrollPane1.setViewportView(attributeList);

        jPanel11.add(jScrollPane1, BorderLayout.CENTER);

        jPanel2.add(jPanel11, BorderLayout.CENTER);

        okButton.setText("Start Log");
        // Stays disabled until the constructor's checkForOkEnabled call decides.
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel7.add(okButton);

        stopButton.setText("Stop Log");
        stopButton.setEnabled(false);
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });

        jPanel7.add(stopButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel7.add(cancelButton);

        jPanel2.add(jPanel7, BorderLayout.SOUTH);

        jPanel1.add(jPanel2, BorderLayout.CENTER);

        jPanel12.add(jPanel1, BorderLayout.CENTER);

        getContentPane().add(jPanel12, BorderLayout.CENTER);

        pack();
    }

	private void stopButtonActionPerformed(ActionEvent evt) {
		// Ends logging before closing; closeDialog then compares the controller's flag with the
		// one captured at open.
		controller.endWatchSave();
		closeDialog(null);
	}

	private void chooserButtonActionPerformed(ActionEvent evt) {
		JFileChooser chooser = new JFileChooser();
		// The accept-all filter stays available, so any name can be picked; the .txt suffix is
		// added afterwards.
		chooser.setAcceptAllFileFilterUsed(true);
		chooser.addChoosableFileFilter(new FileFilter() {
			public boolean accept(File f) {
				String fileName = f.getName();
				return fileName.toLowerCase().endsWith(".txt") || f.isDirectory();
			}

			public String getDescription() {
				return "Text Files";
			}
		});
		chooser.setDialogTitle("Choose Log File...");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setSelectedFile(null);
		int returnVal = chooser.showDialog(this, "OK");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String filename = chooser.getSelectedFile().getPath();
			// Case-insensitive suffix check. Example: "results" becomes "results.txt", "data.csv"
			// becomes "data.csv.txt", and "LOG.TXT" is kept as is.
			if (!filename.toLowerCase().endsWith(".txt")) {
				filename += ".txt";
			}
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				filenameField.setText(filename);
			}
		}
	}

	private void selectedAttributesRadioButtonActionPerformed(ActionEvent evt) {
		// Both radio handlers enable the list only in Selected mode, then recheck Start.
		setAttributeListEnabled(selectedAttributesRadioButton.isSelected());
		checkForOkEnabled();
	}

	private void allAttributesRadioButtonActionPerformed(ActionEvent evt) {
		setAttributeListEnabled(!allAttributesRadioButton.isSelected());
		checkForOkEnabled();
	}

	private void filenameFieldCaretUpdate(CaretEvent evt) {
		checkForOkEnabled();
	}

	/**
	 * Collects the indexes of the ticked attributes in table order; when none are ticked, or in
	 * "All" mode, null is passed to startWatchSave.
	 */
	private void okButtonActionPerformed(ActionEvent evt) {
		// Two passes: the first counts ticks to size the array, and the second fills it. Example:
		// ticks on rows 0 and 2 of 4 give [0, 2].
		int selectedCount = 0;
		for (int i = 0; i < attributes.length; i ++) {
			if (attributes[i].isSelected) {
				selectedCount ++;
			}
		}
		int[] indexList = null;
		// Ticks left from an earlier spell in Selected mode are ignored while All is chosen.
		if (selectedCount > 0 && selectedAttributesRadioButton.isSelected()) {
			indexList = new int[selectedCount];
			selectedCount = 0;
			for (int i = 0; i < attributes.length; i ++) {
				if (attributes[i].isSelected) {
					indexList[selectedCount] = i;
					selectedCount ++;
				}
			}
		}
		try {
			// On either exception the method returns, so the dialog stays open for another try.
			// Only a FileNotFoundException shows a message here.
			controller.startWatchSave(filenameField.getText(), rateRadioButton.isSelected(), indexList);
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(this, "Unable to open file '" + filenameField.getText() + "' for writing.",
				"Watch Log Error", JOptionPane.ERROR_MESSAGE);
			return;
		} catch (TooManyColumnsException e) {
			return;
		}
		closeDialog(null);
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		closeDialog(null);
	}

	/** Closes the dialog */
	private void closeDialog(WindowEvent evt) {
		// Calls endWatchSave only when logging was on at open and the controller's flag now reads
		// off.
		if (originalSavingWatchResults && !controller.savingWatchResults) {
			controller.endWatchSave();
		}
		setVisible(false);
		dispose();
	}

    private JPanel jPanel9;
    private JPanel jPanel8;
    private JPanel jPanel7;
    private JPanel jPanel6;
    private JSeparator jSeparator11;
    private JPanel jPanel5;
    private JPanel jPanel4;
    private JPanel jPanel3;
    private JPanel jPanel2;
    private JPanel jPanel1;
    private JSeparator jSeparator1;
    private JTextField filenameField;
    private JScrollPane jScrollPane1;
    private JButton okButton;
    private ButtonGroup buttonGroup2;
    private JRadioButton rawValueRadioButton;
    private ButtonGroup buttonGroup1;
    private JRadioButton selectedAttributesRadioButton;
    private JPanel jPanel12;
    private JList attributeList;
    private JPanel jPanel11;
    private JPanel jPanel10;
    private JRadioButton allAttributesRadioButton;
    private JButton stopButton;
    private JTextArea jTextArea1;
    private JRadioButton rateRadioButton;
    private JButton chooserButton;
    private JButton cancelButton;
    private JLabel jLabel6;
    private JLabel jLabel4;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private JLabel jLabel1;

}
