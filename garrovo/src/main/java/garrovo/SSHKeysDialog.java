/*
 * Shows a dialog with two tabs: one manages cached SSH host keys and the other manages the local
 * key pairs kept in the working directory. Host keys come from SSHHostKeysTableModel; removals
 * edit that model, and they are written back only when OK calls save. Local keys are found by
 * scanning the working directory for matching .ppk and .pub files into localKeyList, which backs
 * an inline table model. Deleting, generating or exporting a local key acts on disk at once and
 * then rescans the directory. Selection and tab-change listeners keep the Remove, Delete and
 * Export buttons enabled only when they have a target.
 */
package garrovo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class SSHKeysDialog extends javax.swing.JDialog {
    /**
     * Host key table model; OK persists its edits through save, and Cancel or closing the window
     * skips that call.
     */
    private SSHHostKeysTableModel hostModel;
    /**
     * Kept for access to the main frame's options object, which generates and exports keys.
     */
    private MainFrame parentFrame;
    /**
     * Created in the constructor before the first scan, because updateLocalFileList fires change
     * events on it.
     */
    private AbstractTableModel localKeyTableModel;
    /**
     * Rows of the local key table, in the same order as the table rows, each a LocalKeyFile;
     * rebuilt from scratch on every scan.
     */
    private Vector localKeyList = new Vector();
    
    // Allow us to get at the key file name in the local keys tab.
    private class LocalKeyFile {
        /**
         * Base file name without the .ppk or .pub extension, used to rebuild both file paths.
         */
        String name;
        /**
         * Text before the first space of the .pub line, or empty when that line has fewer than two
         * spaces.
         */
        String type;
        /**
         * Text after the second space of the .pub line, trimmed, or empty under the same condition
         * as type.
         */
        String comment;
        
        public LocalKeyFile(String name, String type, String comment) {
            this.name = name;
            this.type = type;
            this.comment = comment;
        }
    }
    
    /** Creates new form SSHKeysDialog */
    public SSHKeysDialog(MainFrame parent, boolean modal) {
        // initComponents must run before anything below, because every widget referenced
        // afterwards is created there.
        super(parent, modal);
        parentFrame = parent;
        hostModel = new SSHHostKeysTableModel();
        
        initComponents();
        
        // Switching tabs re-evaluates Remove, since it applies only to the host key tab.
        jTabbedPane1.addChangeListener(new ChangeListener() { public void stateChanged(ChangeEvent e) { checkForRemoveAllowed(); }});
        
        // Columns 0, 1 and 2 map to name, type and comment; any other index yields null for both
        // value and header.
        localKeyTable.setModel(localKeyTableModel = new AbstractTableModel() {
            public int getColumnCount() { return 3; }
            public int getRowCount() { return localKeyList.size(); }
            public Object getValueAt(int row, int col) {
                LocalKeyFile file = (LocalKeyFile) localKeyList.get(row);
                switch(col) {
                    case 0:
                        return file.name;
                    case 1:
                        return file.type;
                    case 2:
                        return file.comment;
                }
                return null;
            }
            public String getColumnName(int col) {
                switch(col) {
                    case 0:
                        return "Key Name";
                    case 1:
                        return "Key Type";
                    case 2:
                        return "Comment";
                }
                return null;
            }
        });
        localKeyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Delete and Export both act on the selected row, so they are enabled only while a
                // row is selected.
                deleteLocalButton.setEnabled(localKeyTable.getSelectedRow() != -1);
                exportButton.setEnabled(localKeyTable.getSelectedRow() != -1);
            }
        });
        // Fills the table before single selection is set; the selection mode matters because
        // delete and export read only getSelectedRow.
        updateLocalFileList();
        localKeyTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // Replaces the AUTO_RESIZE_OFF mode set in initComponents, so a resized column takes space
        // from its neighbour.
        hostTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        // Widths split the pane width (already sized by pack) as 30%, 15% and 55%; a 500-pixel
        // pane gives 150, 75 and 275 after int truncation.
        hostTable.getColumn(hostModel.getColumnName(0)).setPreferredWidth((int)(hostScrollPane.getWidth() * 0.3));
        hostTable.getColumn(hostModel.getColumnName(1)).setPreferredWidth((int)(hostScrollPane.getWidth() * 0.15));
        hostTable.getColumn(hostModel.getColumnName(2)).setPreferredWidth((int)(hostScrollPane.getWidth() * 0.55));
        // Column reordering is disabled, so the displayed column order stays the same as the
        // model's.
        hostTable.getTableHeader().setReorderingAllowed(false);
        
        getRootPane().setDefaultButton(okButton);
        setLocationRelativeTo(parent);
        
        hostTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) { checkForRemoveAllowed(); }});
        
        // Sets the starting state: tab 0 is selected and no host row is chosen, so Remove starts
        // disabled.
        checkForRemoveAllowed();
        
        ((DropDownButton)exportButton).setPopup(exportTypePopupMenu);
    }
    
    /**
     * Tab 0 (host keys) enables Remove when at least one host row is selected; tab 1 (local keys)
     * always disables it, since local keys use their own Delete button. Any other index leaves the
     * button unchanged.
     */
    public void checkForRemoveAllowed() {
        switch(jTabbedPane1.getSelectedIndex()) 
        {
            case 0:
                removeButton.setEnabled(hostTable.getSelectedRowCount() > 0);
                break;
            case 1:
                removeButton.setEnabled(false);
                break;
        }
    }
    
    /**
     * A file qualifies only if it ends in .ppk, starts with MainOptions.prefsUser and has a .pub
     * file of the same base name beside it. For example, "user_rsa.ppk" with "user_rsa.pub" is
     * listed as "user_rsa". Each call empties localKeyList before scanning.
     */
    private void updateLocalFileList() {
        File dir = new File(MainOptions.workingDirectory);
        File[] files = dir.listFiles();
        if(files == null)
            files = new File[0];
        String prefix = MainOptions.prefsUser;
        
        localKeyList.removeAllElements();
 
        // listFiles returns null when the working directory is missing or cannot be read, and that
        // is treated as an empty directory.
        for(int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            
            // The four-character cut removes ".ppk" to build the sibling .pub path and the row
            // name.
            if(name.endsWith(".ppk") && name.startsWith(prefix) && (new File(dir, name.substring(0, name.length() - 4) + ".pub")).exists()) {
                try (BufferedReader fin = new BufferedReader(new FileReader(new File(dir, name.substring(0, name.length() - 4) + ".pub")))) {
                    String type = "";
                    String comment = "";
                    // Only the first line of the .pub file is read.
                    String line = fin.readLine();
                    
                    // The two indexes differ only when the line has at least two spaces. For
                    // "ssh-rsa AAAAB3 user@host", type is "ssh-rsa" and comment is "user@host". A
                    // line with zero or one space leaves both empty but still lists the key.
                    if(line.lastIndexOf(' ') != line.indexOf(' ')) {
                        type = line.substring(0, line.indexOf(' '));
                        comment = line.substring(line.indexOf(' ', line.indexOf(' ')+1)).trim();
                    }
                    
                    // Any exception while opening or parsing the .pub file, including a null first
                    // line, skips the add, so that key simply does not appear.
                    localKeyList.add(new LocalKeyFile(name.substring(0, name.length() - 4), type, comment));
                } catch(Exception e) {
                }
            }
        }
        
        // Tells the table to reload every row; a JTable clears its selection on this event, which
        // disables Delete and Export again.
        localKeyTableModel.fireTableDataChanged();
    }
    
    /**
     * format is 0 for OpenSSH and 1 for IETF, as passed by the two popup menu items. A local key
     * row must be selected; the Export button is enabled only then.
     */
    private void exportPublicKey(int format) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
                    // Directories pass the filter so the user can navigate into them, while .pub
                    // files are the only files shown.
                    public boolean accept(File f) { return f.isDirectory() || f.getName().endsWith(".pub"); }
                    public String getDescription() { return "Public Keys (*.pub)"; }
        });
        chooser.setDialogTitle("Export Public SSH Key");
        // Only an approved dialog with a selected file is taken as confirmation.
        int result = chooser.showDialog(this, "Export");

        // Cancel, the window close button or an empty selection ends the export silently.
        if(result == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            try {
                // Sends the key's relative .pub name, not a full path, and the chosen file's
                // absolute path. A false return shows a generic error, and an IOException shows
                // its message.
                if(!parentFrame.options.exportPublicSSHKey(format, ((LocalKeyFile)localKeyList.get(localKeyTable.getSelectedRow())).name + ".pub", chooser.getSelectedFile().getAbsolutePath()))
                    JOptionPane.showMessageDialog(this, "Failed to export public SSH key.", "Export Public SSH Key", JOptionPane.ERROR_MESSAGE);
            }catch(IOException e) {
                // Both failure paths share the same dialog title and differ only in whether a
                // detail message is added.
                JOptionPane.showMessageDialog(this, "Failed to export public SSH key:\n"+e.getMessage(), "Export Public SSH Key", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        // Builds every widget, adds it to a panel and wires its listener. The constructor relies
        // on all fields being set by the time this returns.
        exportTypePopupMenu = new javax.swing.JPopupMenu();
        opensshFormatMenuItem = new javax.swing.JMenuItem();
        ietfFormatMenuItem = new javax.swing.JMenuItem();
        jPanel1 = new javax.swing.JPanel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        hostPanel = new javax.swing.JPanel();
        hostTextArea = new javax.swing.JTextArea();
        hostScrollPane = new javax.swing.JScrollPane();
        hostTable = new javax.swing.JTable();
        jPanel5 = new javax.swing.JPanel();
        hostTextArea1 = new javax.swing.JTextArea();
        jPanel6 = new javax.swing.JPanel();
        localKeyScrollPane = new javax.swing.JScrollPane();
        localKeyTable = new javax.swing.JTable();
        jPanel7 = new javax.swing.JPanel();
        generateButton = new javax.swing.JButton();
        deleteLocalButton = new javax.swing.JButton();
        // Built as a DropDownButton with false, so it can host the export format popup.
        exportButton = new DropDownButton(false);
        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        removeButton = new javax.swing.JButton();
        jPanel4 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        opensshFormatMenuItem.setText("OpenSSH Public Key File Format");
        opensshFormatMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                opensshFormatMenuItemActionPerformed(evt);
            }
        });

        exportTypePopupMenu.add(opensshFormatMenuItem);

        ietfFormatMenuItem.setText("IETF Public Key File Format");
        ietfFormatMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ietfFormatMenuItemActionPerformed(evt);
            }
        });

        exportTypePopupMenu.add(ietfFormatMenuItem);

        // The window listener below also routes a close through closeDialog, so the close button
        // behaves like Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("SSH Keys");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout(0, 10));

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        hostPanel.setLayout(new java.awt.BorderLayout(0, 10));

        hostPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        hostTextArea.setEditable(false);
        hostTextArea.setLineWrap(true);
        hostTextArea.setText("These are cached host keys that you have accepted for SSH connections.  These keys are used to detect eavesdropping attacks.  You may need to remove old keys from the cache if they are changed on the remote hosts.");
        hostTextArea.setWrapStyleWord(true);
        hostTextArea.setOpaque(false);
        hostPanel.add(hostTextArea, java.awt.BorderLayout.NORTH);

        hostScrollPane.setPreferredSize(new java.awt.Dimension(500, 200));
        hostTable.setModel(hostModel);
        hostTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        hostScrollPane.setViewportView(hostTable);

        hostPanel.add(hostScrollPane, java.awt.BorderLayout.CENTER);

        // Tab order sets the indexes used elsewhere: Host Keys is 0 and Local Keys is 1.
        jTabbedPane1.addTab("Host Keys", hostPanel);

        jPanel5.setLayout(new java.awt.BorderLayout(0, 5));

        jPanel5.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        hostTextArea1.setEditable(false);
        hostTextArea1.setLineWrap(true);
        hostTextArea1.setText("Local keys can be used to authenticate with some types of SSH servers.  Private keys are stored locally on this machine, and their related public keys can be shared remotely.  Use this window to generate key pairs and upload your public keys.");
        hostTextArea1.setWrapStyleWord(true);
        hostTextArea1.setOpaque(false);
        jPanel5.add(hostTextArea1, java.awt.BorderLayout.NORTH);

        jPanel6.setLayout(new java.awt.BorderLayout());

        localKeyScrollPane.setPreferredSize(new java.awt.Dimension(500, 200));
        localKeyScrollPane.setViewportView(localKeyTable);

        jPanel6.add(localKeyScrollPane, java.awt.BorderLayout.CENTER);

        generateButton.setText("Generate New Key");
        generateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                generateButtonActionPerformed(evt);
            }
        });

        jPanel7.add(generateButton);

        deleteLocalButton.setText("Delete Key");
        // Starts disabled because no local key row is selected yet; the selection listener enables
        // it.
        deleteLocalButton.setEnabled(false);
        deleteLocalButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteLocalButtonActionPerformed(evt);
            }
        });

        jPanel7.add(deleteLocalButton);

        exportButton.setText("Export Public Key");
        // Same starting rule as Delete Key.
        exportButton.setEnabled(false);
        exportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportButtonActionPerformed(evt);
            }
        });

        jPanel7.add(exportButton);

        jPanel6.add(jPanel7, java.awt.BorderLayout.SOUTH);

        jPanel5.add(jPanel6, java.awt.BorderLayout.CENTER);

        jTabbedPane1.addTab("Local Keys", jPanel5);

        jPanel1.add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel3.setLayout(new java.awt.GridLayout(1, 0));

        removeButton.setText("Remove");
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        jPanel3.add(removeButton);

        jPanel2.add(jPanel3, java.awt.BorderLayout.WEST);

        jPanel4.setLayout(new java.awt.GridLayout(1, 0, 5, 0));

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel4.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel4.add(cancelButton);

        jPanel2.add(jPanel4, java.awt.BorderLayout.EAST);

        jPanel1.add(jPanel2, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        // pack gives hostScrollPane its size, which the constructor then reads to set column
        // widths.
        pack();
    }//GEN-END:initComponents

    private void ietfFormatMenuItemActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_ietfFormatMenuItemActionPerformed
    {//GEN-HEADEREND:event_ietfFormatMenuItemActionPerformed
        // Index 1 selects the IETF format in exportPublicKey.
        exportPublicKey(1);
    }//GEN-LAST:event_ietfFormatMenuItemActionPerformed

    private void opensshFormatMenuItemActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_opensshFormatMenuItemActionPerformed
    {//GEN-HEADEREND:event_opensshFormatMenuItemActionPerformed
        // Index 0 selects the OpenSSH format in exportPublicKey.
        exportPublicKey(0);
    }//GEN-LAST:event_opensshFormatMenuItemActionPerformed

    /**
     * Deletes the .ppk and .pub files of the selected key at once, whatever button later closes
     * the dialog.
     */
    private void deleteLocalButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_deleteLocalButtonActionPerformed
    {//GEN-HEADEREND:event_deleteLocalButtonActionPerformed
        File dir = new File(MainOptions.workingDirectory);
        // Reads the key name before any deletion, because the rescan below rebuilds localKeyList.
        String name = ((LocalKeyFile)localKeyList.get(localKeyTable.getSelectedRow())).name;
        
        try {
            // Each delete has its own try, so a failure on the private key file still lets the
            // public key deletion run. A false return from delete is ignored.
            new File(dir, name+".ppk").delete();
        } catch(Exception e) {
        }
        
        try {
            new File(dir, name+".pub").delete();
        } catch(Exception e) {
        }
        
        // Rescanning also drops the row if either file is now missing.
        updateLocalFileList();
    }//GEN-LAST:event_deleteLocalButtonActionPerformed

    private void generateButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_generateButtonActionPerformed
    {//GEN-HEADEREND:event_generateButtonActionPerformed
        // The list is rescanned when show returns, so a key pair written by the generation dialog
        // is picked up.
        new SSHKeyGenerationDialog(this, parentFrame.options).show();
        updateLocalFileList();
    }//GEN-LAST:event_generateButtonActionPerformed

    private void exportButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_exportButtonActionPerformed
    {//GEN-HEADEREND:event_exportButtonActionPerformed
        ((DropDownButton)exportButton).showpopup();
    }//GEN-LAST:event_exportButtonActionPerformed

    private void removeButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_removeButtonActionPerformed
    {//GEN-HEADEREND:event_removeButtonActionPerformed
        // Acts only on the host key tab, which matches the only tab where Remove is enabled.
        if(jTabbedPane1.getSelectedIndex() == 0) {
            int[] rows = hostTable.getSelectedRows();
            // Rows arrive in ascending order, and each earlier removal shifts later rows up by
            // one. For rows {2,5,7} the calls are removeKey(2), removeKey(4) and removeKey(5).
            for(int i = 0; i < rows.length; i++)
                hostModel.removeKey(rows[i]-i);
        }
    }//GEN-LAST:event_removeButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cancelButtonActionPerformed
    {//GEN-HEADEREND:event_cancelButtonActionPerformed
        // Closes without calling hostModel.save, so host key removals are not written back through
        // this path.
        closeDialog(null);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_okButtonActionPerformed
    {//GEN-HEADEREND:event_okButtonActionPerformed
        // Saving comes before closing, so host key removals are persisted before the dialog is
        // disposed.
        hostModel.save();
        closeDialog(null);
    }//GEN-LAST:event_okButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        // Hiding and then disposing frees the window's resources; on a modal dialog, this also
        // returns control to the code that showed it.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton deleteLocalButton;
    /**
     * Holds a DropDownButton; the constructor and exportButtonActionPerformed cast it back to call
     * setPopup and showpopup.
     */
    private javax.swing.JButton exportButton;
    private javax.swing.JPopupMenu exportTypePopupMenu;
    private javax.swing.JButton generateButton;
    private javax.swing.JPanel hostPanel;
    private javax.swing.JScrollPane hostScrollPane;
    private javax.swing.JTable hostTable;
    private javax.swing.JTextArea hostTextArea;
    private javax.swing.JTextArea hostTextArea1;
    private javax.swing.JMenuItem ietfFormatMenuItem;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    /**
     * Index 0 is Host Keys and index 1 is Local Keys, which checkForRemoveAllowed and
     * removeButtonActionPerformed depend on.
     */
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JScrollPane localKeyScrollPane;
    /**
     * Backed by localKeyTableModel and limited to single selection, so getSelectedRow is the only
     * selection read.
     */
    private javax.swing.JTable localKeyTable;
    private javax.swing.JButton okButton;
    private javax.swing.JMenuItem opensshFormatMenuItem;
    /**
     * Shared across tabs but enabled only on the host key tab when host rows are selected.
     */
    private javax.swing.JButton removeButton;
    // End of variables declaration//GEN-END:variables
    
}
