/*
 * Shows the shared FileSyncher list of synchronization items in a table and lets the user add,
 * edit, delete and run them, using two CardLayout cards: "tablepanel" holds the table, status line
 * and action buttons, and "editpanel" holds the item form with OK and Cancel. Every component is
 * built lazily by its getter, and the whole tree is built once from the constructor through
 * initialize and getJContentPane. Listeners in one getter reach fields made by other getters,
 * which works because events only arrive after construction. Whether OK adds or replaces an item
 * depends on the table selection, which Add clears and Edit keeps. The status listener is
 * registered on the model when the table is built and removed again when the dialog closes.
 */
package garrovo.filesynch;

import garrovo.FileServerProfile;
import garrovo.MainOptions;
import garrovo.Utils;
import garrovo.ftp.FTPProfileDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Dialog for editing file synchronization items.
 */
public class FileSynchDialog
	extends JDialog {
	
	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JScrollPane scrollPane = null;

	private JTable table = null;

	/**
	 * The program-wide FileSyncher from MainOptions, which is both the table model and the store
	 * that items are added to, saved and synchronized through.
	 */
	private FileSyncher fileSynchTableModel = null;

	/**
	 * Owner frame, used for centering and, cast to JFrame, as parent of the file server profile
	 * dialog.
	 */
	private Frame parent;

	private JPanel jPanel3 = null;

	private JPanel jContentPane1 = null;

	private JPanel jPanel4 = null;

	private JLabel jLabel2 = null;

	private JLabel jLabel = null;

	private JLabel jLabel1 = null;

	private JPanel jPanel11 = null;

	private JPanel jPanel6 = null;

	private JComboBox localComboBox = null;

	private JPanel jPanel41 = null;

	private JComboBox fileServerComboBox = null;

	private JButton fileServerButton = null;

	private JPanel jPanel5 = null;

	private JTextField remoteTextField = null;

	private JLabel jLabel3 = null;

	private JCheckBox overwriteCheckBox = null;

	private JPanel jPanel = null;

	private JPanel jPanel1 = null;

	private JButton addButton = null;

	private JButton deleteButton = null;

	private JPanel jPanel2 = null;

	private JPanel jPanel7 = null;

	private JPanel jPanel8 = null;

	private JButton cancelButton = null;

	private JButton okButton = null;

	private JPanel jPanel9 = null;

	private JButton editButton = null;

	/**
	 * Switches between the "tablepanel" and "editpanel" cards, whose names come from the panels'
	 * setName calls.
	 */
	private CardLayout cardLayout = null;

	private JButton closeButton = null;

	private JPanel jPanel10 = null;

	private JButton copyNowButton = null;

	private JLabel statusLabel = null;

	/**
	 * Kept so that closeDialog can unregister the same instance from the shared model.
	 */
	private Runnable statusChangeListener = null;

	private JCheckBox subdirectoryCheckBox = null;

	private JLabel jLabel4 = null;

	/**
	 * Index 0 means the type's default directory, index 1 asks for a custom one, and -1 means the
	 * editable combo holds typed text that matches neither list entry.
	 */
	private JComboBox localdirectoryComboBox = null;

	private JPanel jPanel12 = null;

	private JButton localDirectoryButton = null;

	private JPanel jPanel13 = null;

	private JSpinner subdirectorySpinner = null;

	/**
	 * Kept separately so clearFields can reset the depth through the model.
	 */
	private SpinnerNumberModel subdirectorySpinnerNumberModel = null;

	private JPanel jPanel14 = null;

	private JCheckBox periodicCheckBox = null;

	private JSpinner periodicSpinner = null;

	private JLabel jLabel5 = null;

	public FileSynchDialog(Frame owner) {
		super(owner);
		parent = owner;
		initialize();
		if (FileSyncher.status != null)
			statusLabel.setText(FileSyncher.status);
		// Packing first gives the dialog its real size, so setLocationRelativeTo can center it
		// correctly over the owner.
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// Disposing alone would skip saving, so windowClosing also runs closeDialog to save and
		// detach the status listener, the same as the Close button.
		this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				closeDialog();
			}
		});
		this.setTitle("File Synchronization");
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			cardLayout = new CardLayout();
			jContentPane = new JPanel();
			jContentPane.setLayout(cardLayout);
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			// The card names are read from the panels, and the first card added is the one shown
			// when the dialog opens.
			jContentPane.add(getJPanel3(), getJPanel3().getName());
			jContentPane.add(getJPanel7(), getJPanel7().getName());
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
			scrollPane.setPreferredSize(new Dimension(452, 100));
			scrollPane.getViewport().setBackground(Color.white);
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
		// The status label is created in getJPanel10 before getScrollPane calls this method, so
		// the listener registered here always finds the label.
		if (table == null) {
			table = new JTable();
			fileSynchTableModel = MainOptions.getFileSyncher();
			// The model may report status changes from another thread, so the label update is
			// passed to the event dispatch thread with invokeLater.
			fileSynchTableModel.addStatusChangeListener(statusChangeListener = new Runnable() {
				public void run() {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							statusLabel.setText(FileSyncher.status);
						}
					});
				}
			});
			table.setModel(fileSynchTableModel);
			table.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2)
						editSelectedItem();
				}
			});
			// Columns are looked up by header text, so these names must match the model's column
			// names exactly; JTable.getColumn throws IllegalArgumentException for an unknown name.
			table.getColumn(" ").setPreferredWidth(16);
			table.getColumn(" ").setWidth(16);
			table.getColumn(" ").setMaxWidth(16);
			table.getColumn("Files").setPreferredWidth(32);
			table.getColumn("Files").setWidth(32);
			table.getColumn("Files").setMaxWidth(32);
			table.getColumn("File Type").setPreferredWidth(100);
			table.getColumn("File Type").setMaxWidth(100);
			table.getColumn(" ").setCellRenderer(new FileSynchStatusRenderer());
			// Single selection lets getSelectedRow identify the one item that Edit, Delete, Copy
			// Now and OK act on.
			table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateButtonStates();
				}
			});
		}
		return table;
	}

	/**
	 * Draws the narrow first column as an icon that stands for the item's synchronization state.
	 */
	private class FileSynchStatusRenderer
		implements TableCellRenderer {
		
		/**
		 * One label is reused for every cell, and each call sets or clears its icon, so the icon
		 * left by an earlier row never carries over.
		 */
		private JLabel label;

		private ImageIcon workingicon =
			new ImageIcon(getClass().getResource("/garrovo/images/Ftp16.gif"));

		private ImageIcon checkicon =
			new ImageIcon(getClass().getResource("/garrovo/images/CheckFile16.gif"));

		private ImageIcon xicon =
			new ImageIcon(getClass().getResource("/garrovo/images/XFile16.gif"));

		public FileSynchStatusRenderer() {
			label = new JLabel();
		}

		public java.awt.Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			
			// The row is used directly as the model index, and no sorter is installed here, so
			// view rows and model rows are the same.
			SynchItem item = fileSynchTableModel.getSynchItem(row);

			// Icon by synchronization state: in progress, finished, failed
			switch (item.state) {
			case SynchItem.STATE_WORKING:
				label.setIcon(workingicon);
				break;
			case SynchItem.STATE_SUCCESS:
				label.setIcon(checkicon);
				break;
			case SynchItem.STATE_FAILED:
				label.setIcon(xicon);
				break;
			default:
				label.setIcon(null);
				break;
			}
			return label;
		}

	}

	/**
	 * Saves the items, detaches the status listener and disposes the dialog; used by Close and by
	 * the window's own close control.
	 */
	private void closeDialog() {
		// Items are saved before the listener is removed and the dialog disposed, so edits made in
		// this session persist even though the model outlives the dialog.
		fileSynchTableModel.save();
		fileSynchTableModel.removeStatusChangeListener(statusChangeListener);
		setVisible(false);
		dispose();
	}

	/**
	 * This method initializes jPanel3
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			BorderLayout borderLayout1 = new BorderLayout();
			borderLayout1.setVgap(10);
			jPanel3 = new JPanel();
			jPanel3.setLayout(borderLayout1);
			// The card key that Cancel, OK and the constructor's default rely on.
			jPanel3.setName("tablepanel");
			jPanel3.add(getJPanel10(), java.awt.BorderLayout.CENTER);
			jPanel3.add(getJPanel(), java.awt.BorderLayout.SOUTH);
		}
		return jPanel3;
	}

	/**
	 * This method initializes jContentPane1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane1() {
		if (jContentPane1 == null) {
			BorderLayout borderLayout2 = new BorderLayout();
			borderLayout2.setHgap(10);
			borderLayout2.setVgap(10);
			jContentPane1 = new JPanel();
			jContentPane1.setName("jContentPane1");
			jContentPane1.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.RAISED), BorderFactory.createEmptyBorder(5,
					5, 5, 5)));
			jContentPane1.setLayout(borderLayout2);
			jContentPane1.add(getJPanel4(), java.awt.BorderLayout.WEST);
			jContentPane1.add(getJPanel11(), java.awt.BorderLayout.CENTER);
		}
		return jContentPane1;
	}

	/**
	 * This method initializes jPanel4
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			jLabel4 = new JLabel();
			jLabel4.setText("To local directory:");
			jLabel3 = new JLabel();
			jLabel3.setText("Options:");
			jLabel1 = new JLabel();
			jLabel1.setText("From remote directory:");
			jLabel = new JLabel();
			jLabel.setText("From file server:");
			jLabel2 = new JLabel();
			jLabel2.setText("Copy files of type:");
			GridLayout gridLayout = new GridLayout();
			// Seven rows match the seven form rows in getJPanel11, but only five labels are added,
			// so "Options:" lines up with the overwrite box and the subdirectory and periodic rows
			// have empty label cells.
			gridLayout.setRows(7);
			gridLayout.setVgap(2);
			jPanel4 = new JPanel();
			jPanel4.setLayout(gridLayout);
			jPanel4.add(jLabel2, null);
			jPanel4.add(jLabel, null);
			jPanel4.add(jLabel1, null);
			jPanel4.add(jLabel4, null);
			jPanel4.add(jLabel3, null);
		}
		return jPanel4;
	}

	/**
	 * This method initializes jPanel11
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel11() {
		if (jPanel11 == null) {
			GridLayout gridLayout1 = new GridLayout();
			gridLayout1.setRows(7);
			gridLayout1.setVgap(2);
			jPanel11 = new JPanel();
			jPanel11.setLayout(gridLayout1);
			jPanel11.add(getJPanel6(), null);
			jPanel11.add(getJPanel41(), null);
			jPanel11.add(getJPanel5(), null);
			jPanel11.add(getJPanel12(), null);
			jPanel11.add(getOverwriteCheckBox(), null);
			jPanel11.add(getJPanel13(), null);
			jPanel11.add(getJPanel14(), null);
		}
		return jPanel11;
	}

	/**
	 * This method initializes jPanel6
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel6() {
		if (jPanel6 == null) {
			BorderLayout borderLayout3 = new BorderLayout();
			borderLayout3.setHgap(5);
			jPanel6 = new JPanel();
			jPanel6.setLayout(borderLayout3);
			jPanel6.add(getLocalComboBox(), java.awt.BorderLayout.WEST);
		}
		return jPanel6;
	}

	/**
	 * This method initializes localComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getLocalComboBox() {
		// Chooses the file type of the item, and through it whether a default local directory
		// exists.
		if (localComboBox == null) {
			localComboBox = new JComboBox();
			// The entries are display names from SynchItem.getTypeName, and SynchItem.getType maps
			// the chosen name back to its type constant when the item is built.
			localComboBox.setModel(new DefaultComboBoxModel(new String[] {
					SynchItem.getTypeName(SynchItem.SYNCH_SCRIPT), SynchItem.getTypeName(SynchItem.SYNCH_PROXY),
					SynchItem.getTypeName(SynchItem.SYNCH_FLOWCHART), SynchItem.getTypeName(SynchItem.SYNCH_ALL) }));
			// Starting with no selection keeps OK disabled until a type is picked.
			localComboBox.setSelectedItem(null);
			localComboBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					checkForSaveEnabled();
					// If the chosen type has no default local directory, the local directory combo
					// is moved to "Custom directory...", and its own listener then makes it
					// editable. Any exception is ignored, including the NullPointerException
					// raised when clearFields sets the selection to null.
					try {
						if (SynchItem.getLocalDirectory(SynchItem.getType(localComboBox.getSelectedItem()
						.toString())) == null)
							localdirectoryComboBox.setSelectedIndex(1);
					}
					catch (Exception exc) {}
				}
			});
		}
		return localComboBox;
	}

	/**
	 * This method initializes jPanel41
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel41() {
		if (jPanel41 == null) {
			BorderLayout borderLayout11 = new BorderLayout();
			borderLayout11.setHgap(5);
			jPanel41 = new JPanel();
			jPanel41.setLayout(borderLayout11);
			jPanel41.add(getFileServerComboBox(), java.awt.BorderLayout.CENTER);
			jPanel41.add(getFileServerButton(), java.awt.BorderLayout.EAST);
		}
		return jPanel41;
	}

	/**
	 * This method initializes fileServerComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getFileServerComboBox() {
		if (fileServerComboBox == null) {
			fileServerComboBox = new JComboBox();
			// getProfiles reads the combo's current selection, so it can only run after the combo
			// has been assigned.
			getProfiles();
			// The selection is cleared before the listener is attached, so this change fires no
			// handler while remoteTextField does not exist yet.
			fileServerComboBox.setSelectedItem(null);
			fileServerComboBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						FileServerProfile profile = (FileServerProfile) fileServerComboBox.getSelectedItem();
						// The remote directory field is enabled for no profile or for any profile
						// whose method is not URL, and its opacity follows the enabled state so a
						// disabled field looks flat.
						remoteTextField.setEnabled(profile == null
								|| profile.method != FileServerProfile.URL);
						remoteTextField.setOpaque(remoteTextField.isEnabled());
						remoteTextField.grabFocus();
						checkForSaveEnabled();
					}
					catch (NullPointerException exc) {}
				}
			});
		}
		return fileServerComboBox;
	}

	/**
	 * This method initializes fileServerButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getFileServerButton() {
		if (fileServerButton == null) {
			fileServerButton = new JButton();
			fileServerButton.setIcon(new ImageIcon(getClass().getResource(
					"/garrovo/images/Ftp16.gif")));
			fileServerButton.setMargin(new Insets(0, 0, 0, 0));
			fileServerButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// After show returns, the profile list is reloaded so that changes made in
					// that dialog appear, and the profile chosen there, if any, replaces the
					// selection.
					FTPProfileDialog d = new FTPProfileDialog((JFrame)parent, true, MainOptions
							.getInstance());
					d.selectProfile((FileServerProfile) fileServerComboBox.getSelectedItem());
					d.show();
					getProfiles();
					if (d.getSelectedProfile() != null)
						fileServerComboBox.setSelectedItem(d.getSelectedProfile());
					checkForSaveEnabled();
				}
			});
		}
		return fileServerButton;
	}

	/**
	 * This method initializes jPanel5
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel5() {
		if (jPanel5 == null) {
			BorderLayout borderLayout21 = new BorderLayout();
			borderLayout21.setHgap(5);
			jPanel5 = new JPanel();
			jPanel5.setLayout(borderLayout21);
			jPanel5.add(getRemoteTextField(), java.awt.BorderLayout.CENTER);
		}
		return jPanel5;
	}

	/**
	 * This method initializes remoteTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getRemoteTextField() {
		if (remoteTextField == null) {
			remoteTextField = new JTextField();
			remoteTextField.setPreferredSize(new Dimension(200, 21));
			remoteTextField.addCaretListener(new CaretListener() {
				public void caretUpdate(javax.swing.event.CaretEvent e) {
					checkForSaveEnabled();
				}
			});
		}
		return remoteTextField;
	}

	/**
	 * Enables the save button if every necessary field is filled.
	 */
	private void checkForSaveEnabled() {
		// OK needs a server and a file type, plus either a default local directory for that type
		// or a typed custom path (index -1); the remote directory is not required. For example, a
		// type without a default and a combo still on entry 0 keeps OK disabled.
		okButton.setEnabled(fileServerComboBox.getSelectedItem() != null
				&& localComboBox.getSelectedItem() != null
				&& (SynchItem.getLocalDirectory(SynchItem.getType(localComboBox.getSelectedItem()
						.toString())) != null || localdirectoryComboBox.getSelectedIndex() == -1));
		// OK becomes the default button, so Enter in the form triggers it.
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * Re-fetches the profiles from the MainOptions instance and updates
	 * the fileServerComboBox, preserving the selected item if possible.
	 *
	 */
	private void getProfiles() {
		// The new DefaultComboBoxModel selects its first profile when the list is not empty.
		// Restoring the old selection then clears it if it was null, keeps it if an equal profile
		// is still listed, and otherwise leaves the first profile selected, because a non-editable
		// JComboBox ignores items that are not in its list.
		Object selecteditem = fileServerComboBox.getSelectedItem();
		fileServerComboBox.setModel(new DefaultComboBoxModel(MainOptions.getFTPProfiles()));
		fileServerComboBox.setSelectedItem(selecteditem);
	}

	/**
	 * This method initializes overwriteCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getOverwriteCheckBox() {
		if (overwriteCheckBox == null) {
			overwriteCheckBox = new JCheckBox();
			overwriteCheckBox.setText("Overwrite local files that already exist");
			// Overwriting is the default for new items; clearFields sets it back to true.
			overwriteCheckBox.setSelected(true);
		}
		return overwriteCheckBox;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setHgap(20);
			jPanel = new JPanel();
			jPanel.setLayout(borderLayout);
			jPanel.add(getJPanel1(), java.awt.BorderLayout.WEST);
			jPanel.add(getJPanel2(), java.awt.BorderLayout.EAST);
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			// Add keeps the default grid position, Edit goes in column 1 and Delete in column 2,
			// with 5 pixels between the buttons.
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints3.gridy = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints1.gridx = 2;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getAddButton(), new GridBagConstraints());
			jPanel1.add(getEditButton(), gridBagConstraints3);
			jPanel1.add(getDeleteButton(), gridBagConstraints1);
		}
		return jPanel1;
	}

	/**
	 * This method initializes addButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setText("Add");
			addButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Add16.gif")));
			addButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Clearing the table selection makes OK take the add branch instead of
					// replacing an existing row.
					cardLayout.show(jContentPane, "editpanel");
					okButton.setText("Save");
					table.clearSelection();
					clearFields();
				}
			});
		}
		return addButton;
	}

	/**
	 * Clear all input fields back to default values.
	 */
	public void clearFields() {
		// Setting a null type fires that combo's listener, whose exception is ignored, and leaves
		// OK disabled until a type is chosen again.
		localComboBox.setSelectedItem(null);
		fileServerComboBox.setSelectedItem(null);
		remoteTextField.setText(null);
		overwriteCheckBox.setSelected(true);
		subdirectoryCheckBox.setSelected(true);
		subdirectorySpinner.setEnabled(true);
		subdirectorySpinnerNumberModel.setValue(new Integer(5));
		// Index 0 fires the directory combo's listener, which hides the folder button and makes
		// the combo non-editable again.
		localdirectoryComboBox.setSelectedIndex(0);
		periodicCheckBox.setSelected(false);
		// The defaults match the spinner models' initial values: depth 5 and 60 minutes.
		periodicSpinner.setValue(new Integer(60));
		checkForSaveEnabled();
		localComboBox.requestDefaultFocus();
	}

	/**
	 * This method initializes deleteButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton();
			deleteButton.setEnabled(false);
			deleteButton.setText("Delete");
			deleteButton.setIcon(new ImageIcon(getClass().getResource(
					"/garrovo/images/Delete16.gif")));
			deleteButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The button is enabled only while a row is selected, and the button states
					// are refreshed afterward because the removal may leave no selection.
					fileSynchTableModel.remove(table.getSelectedRow());
					updateButtonStates();
				}
			});
		}
		return deleteButton;
	}

	/**
	 * Enables or disables the edit and delete buttons based on
	 * the table selection.
	 */
	private void updateButtonStates() {
		int row = table.getSelectedRow();
		editButton.setEnabled(row != -1);
		deleteButton.setEnabled(row != -1);
	}

	/**
	 * This method initializes jPanel2
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 0;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints4.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints4.gridy = 0;
			jPanel2 = new JPanel();
			jPanel2.setLayout(new GridBagLayout());
			// Copy Now is placed in column 0 and Close in column 1, so their order on screen comes
			// from gridx and not from the order they are added.
			jPanel2.add(getCloseButton(), gridBagConstraints4);
			jPanel2.add(getCopyNowButton(), gridBagConstraints2);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jPanel7
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel7() {
		if (jPanel7 == null) {
			BorderLayout borderLayout4 = new BorderLayout();
			borderLayout4.setVgap(5);
			jPanel7 = new JPanel();
			jPanel7.setLayout(borderLayout4);
			// The card key used by Add and Edit to show the form.
			jPanel7.setName("editpanel");
			jPanel7.add(getJContentPane1(), java.awt.BorderLayout.NORTH);
			jPanel7.add(getJPanel8(), java.awt.BorderLayout.SOUTH);
		}
		return jPanel7;
	}

	/**
	 * This method initializes jPanel8
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel8() {
		if (jPanel8 == null) {
			jPanel8 = new JPanel();
			jPanel8.setLayout(new BorderLayout());
			jPanel8.add(getJPanel9(), java.awt.BorderLayout.EAST);
		}
		return jPanel8;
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
					// Only switches cards: the model is left as it was, and the form keeps its
					// values until Add or Edit fills it again.
					cardLayout.show(jContentPane, "tablepanel");
				}
			});
		}
		return cancelButton;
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
					// The button is only enabled by checkForSaveEnabled() once server and type are chosen
					SynchItem newitem =
						new SynchItem(((FileServerProfile) fileServerComboBox.getSelectedItem()).name,
								remoteTextField.getText().trim(),
								(localdirectoryComboBox.getSelectedIndex() == -1 && localdirectoryComboBox
										.getSelectedItem().toString().length() > 0) ? localdirectoryComboBox
										.getSelectedItem().toString()
										: null,
								SynchItem.getType(localComboBox.getSelectedItem().toString()),
								overwriteCheckBox.isSelected(), subdirectoryCheckBox.isSelected(),
								((Integer) subdirectorySpinner.getValue()).intValue(),
								periodicCheckBox.isSelected(), ((Integer) periodicSpinner.getValue())
										.intValue());

					// With no selected row the item is appended; otherwise it replaces the
					// selected row, the row Edit loaded into the form.
					if (table.getSelectedRow() == -1)
						fileSynchTableModel.add(newitem);
					else
						fileSynchTableModel.replaceItem(table.getSelectedRow(), newitem);
					// The new item is looked up again and selected, so the added or changed row
					// stays highlighted when the table card returns.
					int row = fileSynchTableModel.indexOf(newitem);
					if (row != -1)
						table.getSelectionModel().setSelectionInterval(row, row);

					cardLayout.show(jContentPane, "tablepanel");
				}
			});
		}
		return okButton;
	}

	/**
	 * This method initializes jPanel9
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel9() {
		if (jPanel9 == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(0, 5, 0, 0);
			jPanel9 = new JPanel();
			jPanel9.setLayout(new GridBagLayout());
			jPanel9.add(getOkButton(), new GridBagConstraints());
			jPanel9.add(getCancelButton(), gridBagConstraints);
		}
		return jPanel9;
	}

	/**
	 * This method initializes editButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getEditButton() {
		if (editButton == null) {
			editButton = new JButton();
			editButton.setText("Edit");
			editButton.setEnabled(false);
			editButton.setIcon(new ImageIcon(getClass().getResource(
					"/garrovo/images/Edit16.gif")));
			editButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					editSelectedItem();
				}
			});
		}
		return editButton;
	}

	/**
	 * Does nothing when no row is selected; otherwise it loads the selected item into the form and
	 * shows the edit card.
	 */
	private void editSelectedItem() {
		int row = table.getSelectedRow();
		if (row != -1) {
			cardLayout.show(jContentPane, "editpanel");
			okButton.setText("Save Changes");
			SynchItem item = fileSynchTableModel.getSynchItem(table.getSelectedRow());
			// The type is set before the local directory, because its listener may move the
			// directory combo to the custom entry, and the lines below then override that with the
			// item's own value.
			localComboBox.setSelectedItem(item.getTypeName());
			// Items store only a server name, so the profile object is looked up again by that
			// name.
			fileServerComboBox.setSelectedItem(MainOptions.getFTPProfile(item.serverName));
			remoteTextField.setText(item.remoteDirectory);
			localDirectoryButton.setVisible(item.localDirectory != null);
			localDirectoryButton.setEnabled(item.localDirectory != null);
			// The combo is made editable before a custom path is set, because a non-editable
			// JComboBox ignores a value that is not in its list.
			localdirectoryComboBox.setEditable(item.localDirectory != null);
			if (item.localDirectory == null)
				localdirectoryComboBox.setSelectedIndex(0);
			else
				localdirectoryComboBox.setSelectedItem(item.localDirectory);
			overwriteCheckBox.setSelected(item.overwrite);
			subdirectoryCheckBox.setSelected(item.subdirectories);
			subdirectorySpinner.setEnabled(item.subdirectories);
			subdirectorySpinner.setValue(new Integer(item.subdirectorydepth));
			periodicCheckBox.setSelected(item.periodic);
			periodicSpinner.setEnabled(item.periodic);
			// The spinner's minimum is 1, so a stored value of 0 or less shows the default of 60
			// minutes instead.
			if (item.periodicMinutes > 0)
				periodicSpinner.setValue(new Integer(item.periodicMinutes));
			else
				periodicSpinner.setValue(new Integer(60));
		}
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
			closeButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					closeDialog();
				}
			});
		}
		return closeButton;
	}

	/**
	 * This method initializes jPanel10
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel10() {
		if (jPanel10 == null) {
			statusLabel = new JLabel();
			statusLabel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			// A single space keeps the label at text height before any status has been reported.
			if (FileSyncher.status == null)
				statusLabel.setText(" ");
			else
				statusLabel.setText(FileSyncher.status);
			BorderLayout borderLayout5 = new BorderLayout();
			borderLayout5.setHgap(10);
			jPanel10 = new JPanel();
			jPanel10.setLayout(borderLayout5);
			jPanel10.add(getScrollPane(), java.awt.BorderLayout.CENTER);
			jPanel10.add(statusLabel, java.awt.BorderLayout.SOUTH);
		}
		return jPanel10;
	}

	/**
	 * This method initializes copyNowButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCopyNowButton() {
		if (copyNowButton == null) {
			copyNowButton = new JButton();
			copyNowButton.setIcon(new ImageIcon(getClass().getResource(
					"/garrovo/images/refresh16.gif")));
			copyNowButton.setText("Copy Now");
			copyNowButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// With a row selected, only that item is synchronized; otherwise all items
					// are. The model is saved afterward either way.
					int row = table.getSelectedRow();
					if (row != -1)
						fileSynchTableModel.synchItem(fileSynchTableModel.getSynchItem(row), true);
					else
						fileSynchTableModel.synchAll(true);
					fileSynchTableModel.save();
				}
			});
		}
		return copyNowButton;
	}

	/**
	 * This method initializes subdirectoryCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getSubdirectoryCheckBox() {
		if (subdirectoryCheckBox == null) {
			subdirectoryCheckBox = new JCheckBox();
			subdirectoryCheckBox.setText("Copy subdirectories to a depth of ");
			subdirectoryCheckBox.setSelected(true);
			subdirectoryCheckBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The depth spinner is only editable while subdirectory copying is on.
					subdirectorySpinner.setEnabled(subdirectoryCheckBox.isSelected());
				}
			});
		}
		return subdirectoryCheckBox;
	}

	/**
	 * This method initializes localdirectoryComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getLocaldirectoryComboBox() {
		if (localdirectoryComboBox == null) {
			localdirectoryComboBox = new JComboBox(new String[] {
					"Default directory for this file type", "Custom directory..."});
			localdirectoryComboBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Any choice other than the default entry shows and enables the folder button
					// and makes the combo editable for a typed path.
					localDirectoryButton.setVisible(localdirectoryComboBox.getSelectedIndex() != 0);
					localDirectoryButton.setEnabled(localdirectoryComboBox.getSelectedIndex() != 0);
					localdirectoryComboBox.setEditable(localdirectoryComboBox.getSelectedIndex() != 0);
					// Choosing "Custom directory..." replaces the entry with empty text. That
					// fires this listener again with index -1, which is not 1, so it does not
					// loop, and focus moves to the editor for typing.
					if (localdirectoryComboBox.getSelectedIndex() == 1) {
						localdirectoryComboBox.setSelectedItem("");
						localdirectoryComboBox.getEditor().getEditorComponent().requestFocus();
					}
				}
			});
		}
		return localdirectoryComboBox;
	}

	/**
	 * This method initializes jPanel12
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel12() {
		if (jPanel12 == null) {
			BorderLayout borderLayout6 = new BorderLayout();
			borderLayout6.setHgap(5);
			jPanel12 = new JPanel();
			jPanel12.setLayout(borderLayout6);
			jPanel12.add(getLocaldirectoryComboBox(), java.awt.BorderLayout.CENTER);
			jPanel12.add(getLocalDirectoryButton(), java.awt.BorderLayout.EAST);
		}
		return jPanel12;
	}

	/**
	 * This method initializes localDirectoryButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getLocalDirectoryButton() {
		if (localDirectoryButton == null) {
			localDirectoryButton = new JButton();
			localDirectoryButton.setIcon(new ImageIcon(getClass().getResource(
					"/garrovo/images/Folder16.gif")));
			localDirectoryButton.setMargin(new Insets(0, 0, 0, 0));
			localDirectoryButton.setVisible(false);
			localDirectoryButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					String defaultdir = null;
					// The type's default directory, if a type is chosen, is passed to the chooser
					// as its starting point.
					if (localComboBox.getSelectedItem() != null)
						defaultdir = SynchItem.getLocalDirectory(SynchItem.getType(localComboBox.getSelectedItem().toString()));
					String dir = Utils.getPathFromChooser(getThisDialog(),
							JFileChooser.DIRECTORIES_ONLY, "Copy To Local Directory", defaultdir, null, null);
					// A null result leaves the combo unchanged. A chosen path is stored as the
					// combo's editable value, which is possible because the button is only visible
					// while the combo is editable.
					if (dir != null)
						localdirectoryComboBox.setSelectedItem(dir);
				}
			});
		}
		return localDirectoryButton;
	}

	/**
	 * Returns this dialog, for use as a parent from inner classes.
	 */
	private JDialog getThisDialog() {
		// Inside an anonymous listener "this" means the listener, so this method supplies the
		// dialog as the chooser's parent.
		return this;
	}

	/**
	 * This method initializes jPanel13
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel13() {
		if (jPanel13 == null) {
			java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
			flowLayout.setHgap(0);
			flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout.setVgap(0);
			jPanel13 = new JPanel();
			jPanel13.setLayout(flowLayout);
			jPanel13.add(getSubdirectoryCheckBox(), null);
			jPanel13.add(getSubdirectorySpinner(), null);
		}
		return jPanel13;
	}

	/**
	 * This method initializes subdirectorySpinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getSubdirectorySpinner() {
		if (subdirectorySpinner == null) {
			subdirectorySpinner = new JSpinner();
			// Depth starts at 5 and is limited to 1 through 99 in steps of 1.
			subdirectorySpinnerNumberModel = new SpinnerNumberModel(5, 1, 99, 1);
			subdirectorySpinner.setModel(subdirectorySpinnerNumberModel);
		}
		return subdirectorySpinner;
	}

	/**
	 * This method initializes jPanel14
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel14() {
		if (jPanel14 == null) {
			jLabel5 = new JLabel();
			jLabel5.setText(" minutes");
			java.awt.FlowLayout flowLayout1 = new java.awt.FlowLayout();
			flowLayout1.setHgap(0);
			flowLayout1.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout1.setVgap(0);
			jPanel14 = new JPanel();
			jPanel14.setLayout(flowLayout1);
			jPanel14.add(getPeriodicCheckBox(), null);
			jPanel14.add(getPeriodicSpinner(), null);
			jPanel14.add(jLabel5, null);
		}
		return jPanel14;
	}

	/**
	 * This method initializes periodicCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getPeriodicCheckBox() {
		if (periodicCheckBox == null) {
			periodicCheckBox = new JCheckBox();
			periodicCheckBox.setText("Also synchronize periodically every ");
			periodicCheckBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					periodicSpinner.setEnabled(periodicCheckBox.isSelected());
				}
			});
		}
		return periodicCheckBox;
	}

	/**
	 * This method initializes periodicSpinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getPeriodicSpinner() {
		if (periodicSpinner == null) {
			periodicSpinner = new JSpinner();
			// The interval starts at 60 minutes within 1 to 9999, and the spinner starts disabled
			// because the periodic box starts unchecked.
			periodicSpinner.setModel(new SpinnerNumberModel(60, 1, 9999, 1));
			periodicSpinner.setEnabled(false);
		}
		return periodicSpinner;
	}

}
