/*
 * Shows an editor for the accounts of one device. It works on a clone of the given PasswordBook,
 * so edits stay apart from the caller's copy until they are saved. The constructors set the look
 * and feel, clone the book, build the table in initComponents, place the window and wire row
 * selection in extraInit. Adding, removing and editing cells all go through
 * PasswordBookTableModel, whose change events set unsavedChanges and enable Save. saveForm commits
 * any open cell editor and announces the edited book as a PASSWORDBOOK_PROPERTY change. Closing
 * runs through formWindowClosing, which may ask to save and then stores position and size in user
 * Preferences for setLocationRelativeTo and setPreferredSize to read back.
 */
package garrovo.passwordbook;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class PasswordBookDialog extends javax.swing.JDialog {
    /**
     * Fixed pixel height of each table row and of the header; the table's preferred height is this
     * times the row count.
     */
    private static final int rowHeight = 22;
    /**
     * Row count last read from the model; it is recomputed after every add and remove.
     */
    private int numberOfRows = 0;
    private int tableHeight = 0;
    /**
     * The book passed in, kept only as the old value in the property change fired on save.
     */
    private PasswordBook oldPasswordBook = null;
    /**
     * Clone of the given book that the table model edits; it is null when no book was given, and
     * the model then keeps its own sample records.
     */
    private PasswordBook newPasswordBook = null;
    /**
     * Shown in the title and in the close confirmation; it is set only through setDeviceName.
     */
    private String deviceName;
    private String addressBookName;
    /**
     * Property name that listeners watch to receive the saved book from saveForm.
     */
    public static final String PASSWORDBOOK_PROPERTY = "PasswordBook";
    /**
     * Preference keys for the dialog's last screen position and size, stored per user under this
     * class's package node.
     */
    private static String PREFS_XLOC = "xLoc";
    private static String PREFS_YLOC = "yLoc";
    private static String PREFS_WIDTH = "width";
    private static String PREFS_HEIGHT = "height";
    
    /**
     * True from the first table change until saveForm runs; it drives the Save button and the
     * question asked on close.
     */
    private boolean unsavedChanges = false;
    
    /** Creates new form PasswordBookDialog */
    public PasswordBookDialog(java.awt.Frame parent, boolean modal, PasswordBook passwordBook) {
        super(parent, modal);
        // Installs the look and feel globally before any component is built, so initComponents
        // creates the components with it; any failure is ignored and the current look stays.
        try {
            PlasticLookAndFeel.setTabStyle("metal");
            UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
        }
        catch( Exception e ) {
        }
        oldPasswordBook = passwordBook;
        // Clones the book so that edits and removals in the table change only the copy; the
        // caller's book stays as it was until a save hands the copy out.
        newPasswordBook = (passwordBook == null) ? null : (PasswordBook)passwordBook.clone();
        // initComponents must run after the clone exists, because the table model is built from
        // newPasswordBook.
        initComponents();
        setLocationRelativeTo(parent);
        // extraInit needs the table and the delete button that initComponents creates.
        extraInit();
    }
    
    /** Creates new form PasswordBookDailog */
    public PasswordBookDialog(java.awt.Dialog parent, boolean modal, PasswordBook passwordBook) {
        // Same steps as the Frame constructor, for a dialog owner.
        super(parent, modal);
        try {
            PlasticLookAndFeel.setTabStyle("metal");
            UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
        }
        catch( Exception e ) {
        }
        oldPasswordBook = passwordBook;
        newPasswordBook = (passwordBook == null) ? null : (PasswordBook)passwordBook.clone();
        initComponents();
        setLocationRelativeTo(parent);
        extraInit();
    }
    
    /** Narrows the default column and enables the remove button only while a row is selected */
    public void extraInit() {
        // The column is found by its header text, the blank name that PasswordBookTableModel gives
        // the default-account column.
        passwordBookTable.getColumn(" ").setMaxWidth(20);
        
        passwordBookTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // getSelectedRow is -1 when nothing is selected, including after the selected rows
                // were removed.
                deleteButton.setEnabled(passwordBookTable.getSelectedRow() != -1);
            }
        });

        
    }
    
    public PasswordBookDialog(java.awt.Frame parent, boolean modal) {
        // With no book, the table shows the model's three sample records.
        this(parent, modal, null);
    }
    
    /** Creates new form PasswordBookDailog */
    public PasswordBookDialog(java.awt.Dialog parent, boolean modal) {
        this(parent, modal, null);
    }
    
    /** override method in order to implement persistent location */
    public void setLocationRelativeTo(Component c) {
        // restore location from preferences
        Preferences prefs = Preferences.userNodeForPackage(PasswordBookDialog.class);
        // Zero is the default when nothing has been stored yet.
        int xLoc = prefs.getInt(PREFS_XLOC, 0);
        int yLoc = prefs.getInt(PREFS_YLOC, 0);
        // Both coordinates must be nonzero to be reused; a stored (0, 300), for example, counts as
        // unset, and the dialog is centred on c instead.
        if ((xLoc != 0) && (yLoc != 0)) {
            setLocation(xLoc, yLoc);
        }
        else {
            super.setLocationRelativeTo(c);
        }
    }

    /** restores the persistent size; the arguments are ignored */
    public void setPreferredSize(int width, int height) {
        // restore size from preferences
        Preferences prefs = Preferences.userNodeForPackage(PasswordBookDialog.class);
        // Defaults of 400 by 250 apply until a close has stored a size.
        int preferredWidth = prefs.getInt(PREFS_WIDTH, 400);
        int preferredHeigth = prefs.getInt(PREFS_HEIGHT, 250);
        setSize(preferredWidth, preferredHeigth);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        bookTablePopupMenu = new javax.swing.JPopupMenu();
        addMenuItem = new javax.swing.JMenuItem();
        removeMenuItem = new javax.swing.JMenuItem();
        mainPanel = new javax.swing.JPanel();
        titleTextArea = new javax.swing.JTextArea();
        tablePanelScrollPane = new javax.swing.JScrollPane();
        passwordBookTable = new javax.swing.JTable();
        buttonPanel = new javax.swing.JPanel();
        addRemoveButtonPanel = new javax.swing.JPanel();
        addButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        saveClosebuttonPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();

        addMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Add16.gif")));
        addMenuItem.setText("Add");
        addMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addMenuItemActionPerformed(evt);
            }
        });

        bookTablePopupMenu.add(addMenuItem);

        removeMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
        removeMenuItem.setText("Remove");
        removeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeMenuItemActionPerformed(evt);
            }
        });

        bookTablePopupMenu.add(removeMenuItem);

        // Closing is left to formWindowClosing so that it can ask about unsaved changes and cancel
        // the close.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Manage passwords ...");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        mainPanel.setLayout(new java.awt.BorderLayout(0, 10));

        mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        titleTextArea.setLineWrap(true);
        titleTextArea.setText("Login information for several accounts can be stored for each device in the address book.  Use this window to add and remove accounts.  The checked account will be used by default.");
        titleTextArea.setWrapStyleWord(true);
        titleTextArea.setDisabledTextColor(java.awt.Color.black);
        // Disabled so the text cannot be edited, with its disabled colour set to black so it still
        // reads as normal text.
        titleTextArea.setEnabled(false);
        titleTextArea.setOpaque(false);
        mainPanel.add(titleTextArea, java.awt.BorderLayout.NORTH);

        tablePanelScrollPane.setPreferredSize(new java.awt.Dimension(400, 150));
        // Presses and releases on the empty part of the scroll pane also lead to
        // maybeShowBookTablePopup, so the menu opens below the last row as well.
        tablePanelScrollPane.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                tablePanelScrollPaneMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                tablePanelScrollPaneMouseReleased(evt);
            }
        });

        // This empty placeholder model is replaced below by the password book model.
        passwordBookTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][]{
                },
            new String [] {
            }
        ));
        PasswordBookTableModel tableModel = new PasswordBookTableModel(newPasswordBook);

        // Every model event, whether from add, remove or a changed cell, marks the form as
        // unsaved.
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                passwordBookTableChanged(e);
            }
        });
        passwordBookTable.setModel(tableModel);
        // Row count at construction time; it is passed to the editor and used for the first table
        // height.
        numberOfRows = passwordBookTable.getModel().getRowCount();

        passwordBookTable.getColumnModel().getColumn(PasswordBookTableModel.COL_INDEX_PASSWORD).setCellRenderer(
                new PasswordFieldTableCellRenderer()
        );
        PasswordFieldTableCellEditor cellEditor = new PasswordFieldTableCellEditor(numberOfRows);
        // Caret moves in the password editor are watched as well; see cellEditorCaretUpdate.
        cellEditor.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                cellEditorCaretUpdate(e);
            }
        });

        // The editor is also registered on the model, so it receives the same row events as the
        // dialog.
        passwordBookTable.getModel().addTableModelListener(cellEditor);
        passwordBookTable.getColumnModel().getColumn(PasswordBookTableModel.COL_INDEX_PASSWORD).setCellEditor(
                cellEditor
        );

        // With 3 rows this gives 66 pixels; the table's preferred size is fixed, so it is
        // recomputed whenever rows change, or the scroll pane would not follow the row count.
        tableHeight = rowHeight * numberOfRows;

        passwordBookTable.setPreferredSize(new java.awt.Dimension(300, tableHeight));
        passwordBookTable.setRowHeight(rowHeight);

        passwordBookTable.getTableHeader().setPreferredSize(new java.awt.Dimension(300, rowHeight));
        passwordBookTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                passwordBookTableMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                passwordBookTableMouseReleased(evt);
            }
        });

        tablePanelScrollPane.setViewportView(passwordBookTable);

        mainPanel.add(tablePanelScrollPane, java.awt.BorderLayout.CENTER);

        buttonPanel.setLayout(new java.awt.BorderLayout());

        addRemoveButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

        addButton.setText("Add Account");
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The button shares the popup item's handler.
                addMenuItemActionPerformed(evt);
            }
        });

        addRemoveButtonPanel.add(addButton);

        deleteButton.setText("Remove Account");
        // Starts disabled because no row is selected yet; the selection listener in extraInit
        // turns it on.
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeMenuItemActionPerformed(evt);
            }
        });

        addRemoveButtonPanel.add(deleteButton);

        buttonPanel.add(addRemoveButtonPanel, java.awt.BorderLayout.WEST);

        saveClosebuttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

        saveButton.setText("Save");
        // Starts disabled until the first table change.
        saveButton.setEnabled(false);
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        saveClosebuttonPanel.add(saveButton);

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        saveClosebuttonPanel.add(closeButton);

        buttonPanel.add(saveClosebuttonPanel, java.awt.BorderLayout.EAST);

        mainPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog to the preferred sizes set above; the constructor then places it
        // with setLocationRelativeTo.
        pack();
    }//GEN-END:initComponents

    /**
     * Acts only when the password field has just become empty, so an emptied field enables Save
     * before the value is committed; other edits reach unsavedChanges through the model's change
     * event once the value is stored.
     */
    private void cellEditorCaretUpdate(CaretEvent e) {
        JPasswordField passwordField = (JPasswordField)e.getSource();
        if (passwordField.getPassword().length == 0) {
            // mark table as changed
            unsavedChanges = true;
            // turn on save button
            saveButton.setEnabled(unsavedChanges);
        }
    }
    
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // With no pending changes the dialog closes without asking.
        if (unsavedChanges) {
            int option = JOptionPane.showConfirmDialog(this, "Do you want to apply changes to " + deviceName + "?", "Apply Changes?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Yes saves first; No, or closing the question box (which returns CLOSED_OPTION),
            // falls through and drops the edits to the clone.
            if (option == JOptionPane.YES_OPTION) {
                saveForm();
            }
            else if (option == JOptionPane.CANCEL_OPTION) {
                // Cancel keeps the dialog open and stores nothing.
                return;
            }
        }
        // if no changes or changes saved or date not saved then record preferences
        Preferences prefs = Preferences.userNodeForPackage(PasswordBookDialog.class);
        // Position and size are saved on every completed close and read back next time by
        // setLocationRelativeTo and setPreferredSize.
        Point location = this.getLocationOnScreen();
        Dimension size = this.getSize();
        prefs.putInt(PREFS_XLOC, location.x);
        prefs.putInt(PREFS_YLOC, location.y);
        prefs.putInt(PREFS_WIDTH, size.width);
        prefs.putInt(PREFS_HEIGHT, size.height);
        
        // now dispose the dialog
        this.dispose();
    }//GEN-LAST:event_formWindowClosing
    
    private void tablePanelScrollPaneMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tablePanelScrollPaneMouseReleased
        // Both scroll pane handlers end in maybeShowBookTablePopup, so calling each other's table
        // handler gives the same result; the check runs on both events because some platforms
        // report the popup trigger on press and others on release.
        passwordBookTableMousePressed(evt);
    }//GEN-LAST:event_tablePanelScrollPaneMouseReleased
    
    private void tablePanelScrollPaneMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tablePanelScrollPaneMousePressed
        passwordBookTableMouseReleased(evt);
    }//GEN-LAST:event_tablePanelScrollPaneMousePressed
    
    private void removeMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeMenuItemActionPerformed
        // Rows come from the table's selection; the model removes them from the book and reports
        // the deletions.
        int[] rows = passwordBookTable.getSelectedRows();
        ((PasswordBookTableModel)passwordBookTable.getModel()).remove(rows);
        // Height follows the new count; for example, removing 2 of 5 rows drops it from 110 to 66
        // pixels.
        numberOfRows = passwordBookTable.getModel().getRowCount();
        tableHeight = rowHeight * numberOfRows;

        passwordBookTable.setPreferredSize(new java.awt.Dimension(300, tableHeight));
        passwordBookTable.repaint();
    }//GEN-LAST:event_removeMenuItemActionPerformed
    
    private void addMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addMenuItemActionPerformed
        // A failure to add is ignored; the row count and height are still refreshed from the
        // model.
        try {
            ((PasswordBookTableModel)passwordBookTable.getModel()).add();
        }
        catch (Exception e) {
        }
        numberOfRows = passwordBookTable.getModel().getRowCount();
        tableHeight = rowHeight * numberOfRows;

        passwordBookTable.setPreferredSize(new java.awt.Dimension(300, tableHeight));
        passwordBookTable.repaint();
    }//GEN-LAST:event_addMenuItemActionPerformed
    
    private void passwordBookTableMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_passwordBookTableMouseReleased
        maybeShowBookTablePopup(evt);
    }//GEN-LAST:event_passwordBookTableMouseReleased
    
    private void passwordBookTableMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_passwordBookTableMousePressed
        maybeShowBookTablePopup(evt);
    }//GEN-LAST:event_passwordBookTableMousePressed
    
    /**
     * Fired by the model for inserts, deletes and changed cells.
     */
    private void passwordBookTableChanged(TableModelEvent e) {
        // mark table as changed
        unsavedChanges = true;
        // turn on save button
        saveButton.setEnabled(unsavedChanges);
    }
    
    private void maybeShowBookTablePopup(java.awt.event.MouseEvent evt) {
        if (evt.isPopupTrigger()) { //if the mouse selects the table, a menu will be provided
            // Remove needs a selection, while Add is always offered.
            if (passwordBookTable.getSelectedRowCount() == 0) { //disable selections that require a row selection
                removeMenuItem.setEnabled(false);
            }
            else {
                removeMenuItem.setEnabled(true);
            }
            // The menu opens at the click point in whichever component received the event, the
            // table or the scroll pane.
            bookTablePopupMenu.show(evt.getComponent(),evt.getX(), evt.getY());
        }
    }
    
    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        saveForm();
    }//GEN-LAST:event_saveButtonActionPerformed

    private void saveForm() {
        // as cell editor is a panel, update table explicitly
        PasswordBook oldValue = oldPasswordBook;
        // getEditorComponent is non-null only while a cell is being edited; its current text or
        // password is written into the model so that an unfinished edit is included in the save.
        Component c = passwordBookTable.getEditorComponent();
        Object aValue = null;
        if (c instanceof JTextField) {
            aValue = ((JTextField)c).getText();
        }
        else if (c instanceof PasswordFieldPanel) {
            aValue = ((PasswordFieldPanel)c).getPassword();
        }

        if (aValue != null) {
            // The value goes to the selected cell; this call fires a model event that sets
            // unsavedChanges again, so the flag is cleared only at the end.
            passwordBookTable.getModel().setValueAt(aValue, passwordBookTable.getSelectedRow(), passwordBookTable.getSelectedColumn());
        }

        // This is the clone the table has been editing, sent out with the originally passed book
        // as the old value.
        PasswordBook newValue = ((PasswordBookTableModel)passwordBookTable.getModel()).getPasswordBook();
        firePropertyChange(PASSWORDBOOK_PROPERTY, oldValue, newValue);
        // Clearing after setValueAt keeps the flag false even though the commit above raised a
        // change event.
        unsavedChanges = false;
        saveButton.setEnabled(unsavedChanges);
    }
    
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        // Sends a closing event so that the Close button follows the same path as the window's
        // close box, including the save question.
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }//GEN-LAST:event_closeButtonActionPerformed
    
    public void setDeviceName(String deviceName) {
        // The pattern matches empty or all-whitespace names, such as "  ", which become "unknown".
        if ((deviceName == null) || (deviceName.matches("\\s*"))) {
            this.deviceName = "unknown";
        }
        else {
            this.deviceName = deviceName;
        }
       // Both setters rebuild the whole title from both fields, so the one called last decides the
       // title; a field not yet set appears as null.
       this.setTitle("Accounts for " + this.deviceName + " in " + addressBookName);
    }

    public void setAddressBookName(String addressBookName) {
        if ((addressBookName == null) || (addressBookName.matches("\\s*"))) {
            this.addressBookName = "unknown";
        }
        else {
            this.addressBookName = addressBookName;
        }
        this.setTitle("Accounts for " + deviceName + " in " + this.addressBookName);
    }

    public PasswordBook getPasswordBook() {
        // Returns the edited clone, including changes not yet saved; when no book was given, it is
        // the model's own book with the sample records.
        return ((PasswordBookTableModel)passwordBookTable.getModel()).getPasswordBook();
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem addMenuItem;
    private javax.swing.JButton addButton;
    private javax.swing.JPanel addRemoveButtonPanel;
    private javax.swing.JPopupMenu bookTablePopupMenu;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton closeButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTable passwordBookTable;
    private javax.swing.JMenuItem removeMenuItem;
    private javax.swing.JButton saveButton;
    private javax.swing.JPanel saveClosebuttonPanel;
    private javax.swing.JScrollPane tablePanelScrollPane;
    private javax.swing.JTextArea titleTextArea;
    // End of variables declaration//GEN-END:variables
    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Runs the dialog on its own on the event thread, with no book, so the sample
                // records appear.
                new PasswordBookDialog(new javax.swing.JFrame(), true).setVisible(true);
            }
        });
    }
}
