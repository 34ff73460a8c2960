/*
 * Shows an editable list of command names and returns it to the caller. setRestrictedCommands
 * fills listModel, which backs the JList. The user then adds, alters or removes entries through
 * the text field and buttons. The selection listener installed in the constructor switches the add
 * button between appending and replacing, and the caret listener enables that button only for
 * non-blank text. Pressing OK sets okPressed before the dialog is disposed. Afterwards
 * getOkPressed tells OK apart from Cancel or a window close, and getRestrictedCommands returns the
 * entries.
 */
package garrovo;

import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddRemoveListDialog extends javax.swing.JDialog {
	/**
	 * Single store of the entries. initComponents makes it the JList's model, so every add, alter
	 * and remove below is shown immediately.
	 */
	private DefaultListModel listModel = new DefaultListModel();
	private final String addButtonText = "<< Add";
	/**
	 * Label shown while an entry is selected, meaning addButtonActionPerformed will overwrite that
	 * entry rather than append.
	 */
	private final String replaceButtonText = "Alter";
	/**
	 * Set true only by OK; Cancel sets it false and a window close leaves it false, since OK is
	 * the only path that sets it true.
	 */
	private boolean okPressed = false;
	private javax.swing.JButton addButton;
	private javax.swing.JButton removeButton;
	private javax.swing.JButton okButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JPanel jPanel6;
	private javax.swing.JPanel jPanel9;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JList commandList;
	private javax.swing.JTextArea jTextArea;
	private javax.swing.JTextField newCommandField;

	/**
	 * initComponents must run first: okButton and commandList are null until it does, so
	 * setDefaultButton and the listener registration depend on that order.
	 */
	public AddRemoveListDialog(JDialog parent, boolean modal) {
		super (parent, modal);
		initComponents();
		pack();
		getRootPane().setDefaultButton(okButton);
		// With a selection, copies the selected entry into the field, moves the caret to its end
		// and focuses it for editing. The Add/Alter enabled state is left to the caret listener,
		// which reacts as the text changes. With no selection, everything is reset.
		commandList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			ListSelectionModel selection = commandList.getSelectionModel();
			public void valueChanged(ListSelectionEvent e) {
				if (!selection.isSelectionEmpty()) {
					addButton.setText(replaceButtonText);
					newCommandField.setText(listModel.getElementAt(selection.getMinSelectionIndex()).toString());
					newCommandField.setCaretPosition(newCommandField.getText().length());
					newCommandField.requestFocus();
					// Within this branch the selection is non-empty, so Remove is always enabled
					// here.
					removeButton.setEnabled(!selection.isSelectionEmpty());
				} else {
					addButton.setText(addButtonText);
					newCommandField.setText("");
					removeButton.setEnabled(false);
					addButton.setEnabled(false);
				}
			}
		});
	}
	/**
	 * Replaces all entries in array order; duplicates in the input are kept, because only the add
	 * button checks for them, and a null array throws at commands.length.
	 */
	public void setRestrictedCommands (Object [] commands) {
		listModel.clear();
		for (int i=0; i<commands.length; i++) listModel.addElement(commands[i]);
	}
	/**
	 * Returns the entries in list order as a new array; it holds the objects passed to
	 * setRestrictedCommands plus trimmed Strings from the field.
	 */
	public Object [] getRestrictedCommands () {
		return listModel.toArray();
	}
	public boolean getOkPressed () { return okPressed; }
        /**
         * Layout: the help text goes north, the list in the centre, the field, Add and Remove
         * column east, and OK and Cancel south, all inside jPanel4.
         */
        private void initComponents() {

                jPanel4 = new javax.swing.JPanel();
                jPanel1 = new javax.swing.JPanel();
                jPanel2 = new javax.swing.JPanel();
                jPanel6 = new javax.swing.JPanel();
                newCommandField = new javax.swing.JTextField();
                addButton = new javax.swing.JButton();
                jPanel3 = new javax.swing.JPanel();
                removeButton = new javax.swing.JButton();
                jPanel9 = new javax.swing.JPanel();
                okButton = new javax.swing.JButton();
                cancelButton = new javax.swing.JButton();
                jScrollPane2 = new javax.swing.JScrollPane();
                commandList = new javax.swing.JList();
                jPanel5 = new javax.swing.JPanel();
                jTextArea = new javax.swing.JTextArea();

                setTitle("Restricted Commands");
                setResizable(false);
                // Routes the title-bar close to closeDialog, which leaves okPressed false, so
                // closing the window reads as a cancel.
                addWindowListener(new java.awt.event.WindowAdapter() {
                        public void windowClosing(java.awt.event.WindowEvent evt) {
                                closeDialog(evt);
                        }
                });

                jPanel4.setLayout(new java.awt.BorderLayout(0, 5));

                jPanel4.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 0, 10));
                // Two equal rows 20 pixels apart: the field and Add stack sits at the bottom of
                // the top row, and Remove is in the bottom row.
                jPanel1.setLayout(new java.awt.GridLayout(2, 1, 0, 20));

                jPanel2.setLayout(new java.awt.BorderLayout());

                jPanel6.setLayout(new java.awt.GridLayout(2, 1, 0, 5));

                jPanel6.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
                newCommandField.setAlignmentY(1.0F);
                newCommandField.setMargin(new java.awt.Insets(5, 5, 5, 5));
                newCommandField.setPreferredSize(new java.awt.Dimension(73, 20));
                newCommandField.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                newCommandFieldActionPerformed(evt);
                        }
                });

                // Keeps Add enabled only while the trimmed text is non-empty, so blank or
                // all-space entries cannot be added.
                newCommandField.addCaretListener(new javax.swing.event.CaretListener() {
                        public void caretUpdate(javax.swing.event.CaretEvent evt) {
                                newCommandFieldCaretUpdate(evt);
                        }
                });

                jPanel6.add(newCommandField);

                addButton.setText("<< Add");
                addButton.setAlignmentY(0.0F);
                addButton.setPreferredSize(new java.awt.Dimension(73, 27));
                addButton.setEnabled(false);
                addButton.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                addButtonActionPerformed(evt);
                        }
                });

                jPanel6.add(addButton);

                jPanel2.add(jPanel6, "South");

                jPanel1.add(jPanel2);

                // FlowLayout alignment 0 is FlowLayout.LEFT.
                jPanel3.setLayout(new java.awt.FlowLayout(0));

                removeButton.setText("Remove");
                removeButton.setEnabled(false);
                removeButton.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                removeButtonActionPerformed(evt);
                        }
                });

                jPanel3.add(removeButton);

                jPanel1.add(jPanel3);

                jPanel4.add(jPanel1, "East");

                okButton.setText("OK");
                okButton.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                okButtonActionPerformed(evt);
                        }
                });

                jPanel9.add(okButton);

                cancelButton.setText("Cancel");
                cancelButton.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                cancelButtonActionPerformed(evt);
                        }
                });

                jPanel9.add(cancelButton);

                jPanel4.add(jPanel9, "South");

                jScrollPane2.setPreferredSize(new java.awt.Dimension(150, 200));
                commandList.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
                commandList.setModel(listModel);
                // Single selection makes getMinSelectionIndex the one selected row, which the add,
                // alter and remove handlers rely on.
                commandList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
                jScrollPane2.setViewportView(commandList);

                jPanel4.add(jScrollPane2, "Center");

                jPanel5.setLayout(new java.awt.BorderLayout(0, 5));

                jPanel5.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 0, 0, 0));
                jTextArea.setEditable(false);
                jTextArea.setLineWrap(true);
                jTextArea.setText("Commands listed here have restricted access from Batch Jobs and Plugin Scripts. Beginning CAPitals are significant.");
                jTextArea.setWrapStyleWord(true);
                jTextArea.setMinimumSize(new java.awt.Dimension(100, 16));
                jTextArea.setOpaque(false);
                jPanel5.add(jTextArea, "North");

                jPanel4.add(jPanel5, "North");

                getContentPane().add(jPanel4, "Center");

        }
        private void newCommandFieldActionPerformed(java.awt.event.ActionEvent evt) {
        }
        /**
         * The flag is set before dispose so that getOkPressed, read once the modal dialog returns,
         * reports true.
         */
        private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
                okPressed = true;
                setVisible(false);
                dispose();
        }
        /**
         * Appends the trimmed text unless an equal entry already exists, so duplicates are dropped
         * silently. In "Alter" mode the selected entry is replaced by the edited text instead of
         * adding a new entry.
         */
        private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
                // -1 when nothing is selected, which takes the append branch.
                int selected = commandList.getSelectionModel().getMinSelectionIndex();
                // indexOf compares with equals, so the check is case-sensitive. With ["Run"],
                // typing "run" adds an entry, while " Run " trims to "Run" and changes nothing. In
                // Alter mode, unchanged text also matches the selected entry itself and is left
                // alone.
                if (listModel.indexOf(newCommandField.getText().trim()) == -1) {
                        if (selected >= 0) listModel.setElementAt(newCommandField.getText().trim(), selected);
                        else listModel.addElement(newCommandField.getText().trim());
                }
                newCommandField.setText("");
                addButton.setText(addButtonText);
                // Clearing the selection also runs the listener's empty branch, which resets the
                // field and disables both buttons.
                commandList.getSelectionModel().clearSelection();
        }
        private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {
                // Needs a selection; Remove is enabled only while one exists, and index -1 would
                // make removeElementAt throw ArrayIndexOutOfBoundsException.
                listModel.removeElementAt(commandList.getSelectionModel().getMinSelectionIndex());
                // Fires the selection listener's reset, so the Add label and button states return
                // to their no-selection values.
                commandList.getSelectionModel().clearSelection();
                newCommandField.setText("");
                removeButton.setEnabled(false);
        }
        private void newCommandFieldCaretUpdate(javax.swing.event.CaretEvent evt) {
                addButton.setEnabled(newCommandField.getText().trim().length() > 0);
        }
	/**
	 * Records a cancel explicitly, even if the flag was already false.
	 */
	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		okPressed = false;
		setVisible(false);
		dispose();
	}
	/** Closes the dialog */
	private void closeDialog(WindowEvent evt) {
		setVisible(false);
		dispose();
	}
}
