/*
 * Swing dialog for editing the post-logon command sets held in an AddressBook's postLogonSets
 * list. The constructor sorts that list in place and copies it into a list model, and every button
 * edits that model as a working copy. The book is rewritten only when OK is pressed. Selecting an
 * entry loads its name, commands and show-response flag into the edit fields. Apply turns the
 * fields back into a PostLogon and inserts it in name order, New proposes an unused name, and
 * Delete removes the entry equal to the fields, while Cancel or closing the window drops the
 * working copy.
 */
package garrovo;

import garrovo.node.PostLogon;
import javax.swing.JDialog;

public class PostLogonDialog extends JDialog {
    /**
     * Entry most recently selected in the list, whose values the listener copies into the edit
     * fields.
     */
    private PostLogon postLogon = null;
    /**
     * Working copy of the command sets shown in the list; Apply, Delete and New read or change it,
     * and OK copies it back into the book.
     */
    private javax.swing.DefaultListModel listmodel = new javax.swing.DefaultListModel();
    private AddressBook book;

    /** Creates new form PostLogonDialog */
    public PostLogonDialog(java.awt.Frame parent, boolean modal, final AddressBook book) {
        super(parent, modal);
        this.book = book;
        // initComponents creates list, okButton and the edit fields, so it must run before
        // anything below touches them.
        initComponents();
        // Pressing Enter triggers OK, which also applies the current field contents before saving.
        this.getRootPane().setDefaultButton(okButton);

        list.setModel(listmodel);
        list.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            // Captured once when the listener is built; it is the same selection model the
            // listener is attached to.
            javax.swing.ListSelectionModel selection = list.getSelectionModel();

            public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                if (!selection.isSelectionEmpty()) {
                    // When several rows are selected, the lowest selected index wins.
                    postLogon = (PostLogon) listmodel.get(selection.getMinSelectionIndex());
                    nameField.setText(postLogon.name);
                    editorPane.setText(postLogon.commands);
                    showResponseCheckBox.setSelected(postLogon.showresponse);
                } else {
                    // An emptied selection, for example after New, blanks the name and command
                    // text.
                    clearFields();
                }
            }
        });

        // Sorts the book's own list in place by the elements' natural ordering, so this takes
        // effect even if the dialog is later cancelled; Apply inserts new entries relative to this
        // order.
        java.util.Collections.sort(book.postLogonSets);

        // The model is filled after the listener is registered, and adding elements selects
        // nothing, so the fields start empty.
        for (int i = 0; i < book.postLogonSets.size(); i++) {
            listmodel.addElement(book.postLogonSets.get(i));
        }
    }

    public void setSelectedItem(Object o) {
        // Selects the entry equal to o and scrolls it into view; the resulting selection event
        // loads it into the edit fields.
        list.setSelectedValue(o, true);
    }

    private void clearFields() {
        nameField.setText("");
        editorPane.setText("");
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        list = new javax.swing.JList();
        jPanel6 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        applyButton = new javax.swing.JButton();
        newButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        jPanel4 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        jScrollPane2 = new javax.swing.JScrollPane();
        editorPane = new javax.swing.JEditorPane();
        jPanel7 = new javax.swing.JPanel();
        showResponseCheckBox = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        cancelButton = new javax.swing.JButton();
        jTextArea1 = new javax.swing.JTextArea();

        setTitle("Post Logon Command Sets");
        // Closing the window goes through closeDialog just like Cancel, so changes held only in
        // the model are dropped.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // Outer panel: help text at the top, list and editor in the centre, OK and Cancel at the
        // bottom.
        jPanel1.setLayout(new java.awt.BorderLayout(0, 10));

        jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
        jPanel2.setLayout(new java.awt.BorderLayout(10, 0));

        // The fixed preferred width keeps the name list narrow on the west side while the editor
        // takes the rest.
        jScrollPane1.setPreferredSize(new java.awt.Dimension(100, 131));
        jScrollPane1.setViewportView(list);

        jPanel2.add(jScrollPane1, java.awt.BorderLayout.WEST);

        jPanel6.setLayout(new java.awt.BorderLayout(0, 5));

        // Zero rows and three columns lay out Apply, New and Delete side by side in a single row.
        jPanel9.setLayout(new java.awt.GridLayout(0, 3, 0, 5));

        // The arrows point at the list on the left, where the applied entry appears.
        applyButton.setText("<<  Apply");
        applyButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
        applyButton.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        jPanel9.add(applyButton);

        // Icons are loaded from the classpath under /garrovo/images.
        newButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/New16.gif")));
        newButton.setText("New");
        newButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
        newButton.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newButtonActionPerformed(evt);
            }
        });

        jPanel9.add(newButton);

        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
        deleteButton.setText("Delete");
        deleteButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        jPanel9.add(deleteButton);

        jPanel6.add(jPanel9, java.awt.BorderLayout.NORTH);

        jPanel4.setLayout(new java.awt.BorderLayout(0, 5));

        jPanel4.setBorder(new javax.swing.border.CompoundBorder(new javax.swing.border.TitledBorder("Edit Command Set"), new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5))));
        jPanel5.setLayout(new java.awt.BorderLayout(5, 0));

        jLabel1.setText("Name:");
        jPanel5.add(jLabel1, java.awt.BorderLayout.WEST);

        jPanel5.add(nameField, java.awt.BorderLayout.CENTER);

        jPanel4.add(jPanel5, java.awt.BorderLayout.NORTH);

        jScrollPane2.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane2.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane2.setPreferredSize(new java.awt.Dimension(250, 150));
        jScrollPane2.setViewportView(editorPane);

        jPanel4.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        jPanel7.setLayout(new java.awt.BorderLayout());

        showResponseCheckBox.setText("Show Responses");
        jPanel7.add(showResponseCheckBox, java.awt.BorderLayout.EAST);

        jPanel4.add(jPanel7, java.awt.BorderLayout.SOUTH);

        jPanel6.add(jPanel4, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel6, java.awt.BorderLayout.CENTER);

        jPanel1.add(jPanel2, java.awt.BorderLayout.CENTER);

        // Right-aligned with no gaps, so jSeparator1's 5-pixel preferred width is what spaces OK
        // from Cancel.
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 0));

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel3.add(okButton);

        jSeparator1.setPreferredSize(new java.awt.Dimension(5, 0));
        jPanel3.add(jSeparator1);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel3.add(cancelButton);

        jPanel1.add(jPanel3, java.awt.BorderLayout.SOUTH);

        // Read-only, word-wrapped and non-opaque, so the help text reads like a label across the
        // top of the dialog.
        jTextArea1.setEditable(false);
        jTextArea1.setLineWrap(true);
        jTextArea1.setText("These are post-logon command sets that can be run automatically after CLI*manager logs onto a node.  All commands must be native syntax for the target node.");
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setOpaque(false);
        jPanel1.add(jTextArea1, java.awt.BorderLayout.NORTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes set above.
        pack();
    }//GEN-END:initComponents

    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        // A blank or whitespace-only name has nothing to match, so it only beeps.
        if (nameField.getText().trim().length() > 0) {
            // removeElement drops the first model element equal to this freshly built object, so
            // which entry matches is decided by PostLogon's equals.
            PostLogon pl = new PostLogon(nameField.getText(), editorPane.getText());
            // A false result means no equal element existed; the model is unchanged and the user
            // hears a beep.
            if (!listmodel.removeElement(pl)) {
                java.awt.Toolkit.getDefaultToolkit().beep();
            }
        } else {
            java.awt.Toolkit.getDefaultToolkit().beep();
        }

    }//GEN-LAST:event_deleteButtonActionPerformed

    private void newButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newButtonActionPerformed
        // Deselecting stops the fields from showing an existing entry; clearFields also runs
        // because the listener does not fire when nothing was selected.
        list.clearSelection();
        clearFields();
        // Tries After Logon 1, 2 and so on, keeping the first name that no model entry matches
        // when case is ignored. For example, with After Logon 1 and after logon 2 present, the
        // loop stops at counter 3. The entry is not added to the model until Apply.
        int counter = 0;
        boolean done = false;
        String newname = "";
        while (!done) {
            counter++;
            newname = "After Logon " + counter;
            done = true;
            for (int i = 0; i < listmodel.getSize(); i++) {
                if (((PostLogon) listmodel.get(i)).name.equalsIgnoreCase(newname)) {
                    done = false;
                    break;
                }
            }
        }
        nameField.setText(newname);
        // Focus plus select-all let the user type straight over the proposed name.
        nameField.grabFocus();
        nameField.selectAll();
    }//GEN-LAST:event_newButtonActionPerformed

    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_applyButtonActionPerformed
        // A blank name is ignored silently, which also makes OK skip this step when the fields are
        // empty.
        if (nameField.getText().trim().length() > 0) {
            PostLogon pl = new PostLogon(nameField.getText(), editorPane.getText());
            pl.showresponse = showResponseCheckBox.isSelected();
            // Removing any equal element first makes Apply replace an entry rather than add a
            // duplicate; nothing happens if none matches.
            listmodel.removeElement(pl);

            // The insertion point is one past the last entry whose name sorts before the new name,
            // ignoring case. For names Alpha and Gamma and new name beta, Alpha compares less, so
            // newpos becomes 1; Gamma does not, so beta goes between them. With an empty model,
            // newpos stays 0.
            int newpos = 0;
            for (int i = 0; i < listmodel.getSize(); i++) {
                if (((PostLogon) listmodel.get(i)).name.compareToIgnoreCase(pl.name) < 0) {
                    newpos = i + 1;
                }
            }

            listmodel.add(newpos, pl);
            // Selecting the inserted row fires the listener, which reloads the fields from the
            // stored entry.
            list.setSelectedIndex(newpos);
        }
    }//GEN-LAST:event_applyButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Leaves the book as the constructor's sort left it.
        closeDialog(null);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // Applies the fields first so edits not yet applied are kept; the event argument is
        // unused, so null is passed.
        applyButtonActionPerformed(null);
        // The book's list is emptied and refilled from the model in its displayed order, not
        // merged, and changed is then set on the book.
        book.postLogonSets.clear();
        for (int i = 0; i < listmodel.size(); i++) {
            book.postLogonSets.add(listmodel.get(i));
        }
        book.changed = true;
        closeDialog(null);
    }//GEN-LAST:event_okButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        // Hides and then disposes the dialog, releasing its window resources; evt is ignored,
        // which is why the buttons pass null.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton applyButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JEditorPane editorPane;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JTextArea jTextArea1;
    /**
     * nameField, editorPane and showResponseCheckBox mirror the selected entry's name, commands
     * and showresponse flag.
     */
    private javax.swing.JTextField nameField;
    private javax.swing.JButton newButton;
    private javax.swing.JButton okButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JCheckBox showResponseCheckBox;
    /**
     * Shows the command sets from listmodel.
     */
    private javax.swing.JList list;
    // End of variables declaration//GEN-END:variables

}
