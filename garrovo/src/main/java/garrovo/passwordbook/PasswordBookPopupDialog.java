/*
 * Shows the accounts of a PasswordBook in a table where nothing can be changed, without the
 * default-account column. It uses the same PasswordBookTableModel, renderer and password editor as
 * the editing dialog, but on the given book directly, with no clone and no save path. Cell editors
 * still open, so a user name or password can be selected, but they are set not to accept changes.
 */
package garrovo.passwordbook;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import java.util.Timer;

import javax.swing.UIManager;
import javax.swing.table.TableColumn;

public class PasswordBookPopupDialog extends javax.swing.JDialog {
    private static final int rowHeight = 22;
    private int numberOfRows = 0;
    private int tableHeight = 0;
    private PasswordBook passwordBook = null;
    /**
     * Daemon timer that dispose cancels, which stops its thread when the dialog goes away.
     */
    Timer timer = new Timer(true);     

    @Override
    public void dispose() {
        // Cancelled before the window is released; a cancelled Timer accepts no further tasks.
        timer.cancel();
        super.dispose();
    }
    
    /** Creates new form PasswordBookPopupDialog */
    public PasswordBookPopupDialog(java.awt.Frame parent, boolean modal, PasswordBook passwordBook) {
        // Unlike the Dialog constructor, this one leaves the look and feel unchanged.
        super(parent, modal);
        // The book is used as is; a null book leaves the model's sample records in the table.
        this.passwordBook = passwordBook;
        initComponents();
        setLocationRelativeTo(parent);
    }
    
    /** Creates new form PasswordBookPopupDialog */
    public PasswordBookPopupDialog(java.awt.Dialog parent, boolean modal, PasswordBook passwordBook) {
        super(parent, modal);
        try {
            PlasticLookAndFeel.setTabStyle("metal");
            UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
        }
        catch( Exception e ) {
        }
        this.passwordBook = passwordBook;
        initComponents();
        setLocationRelativeTo(parent);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        tableScrollPane = new javax.swing.JScrollPane();
        passwordBookTable = new javax.swing.JTable();

        // Closing disposes the dialog directly, which also cancels the timer through the
        // overridden dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Password Book");
        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel1.setLayout(new java.awt.BorderLayout());

        tableScrollPane.setPreferredSize(new java.awt.Dimension(200, 100));
        PasswordBookTableModel tableModel = new PasswordBookTableModel(passwordBook);

        passwordBookTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][]{
                },
            new String [] {
            }
        ));
        passwordBookTable.setModel(tableModel);
        numberOfRows = passwordBookTable.getModel().getRowCount();

        passwordBookTable.getColumnModel().getColumn(PasswordBookTableModel.COL_INDEX_PASSWORD).setCellRenderer(
                new PasswordFieldTableCellRenderer()
        );
        PasswordFieldTableCellEditor cellEditor = new PasswordFieldTableCellEditor(numberOfRows);
        // The password editor opens but does not allow typing.
        cellEditor.setPasswordFieldEditable(false);
        ((PasswordFieldPanel)cellEditor.getComponent()).removeClipBoardAdapter();
        
        passwordBookTable.getColumnModel().getColumn(PasswordBookTableModel.COL_INDEX_PASSWORD).setCellEditor(
                cellEditor
        );
        // The username cell opens in the same way, in a field that cannot be changed.
        javax.swing.JTextField userField = new javax.swing.JTextField();
        userField.setEditable(false);
        passwordBookTable.getColumnModel().getColumn(PasswordBookTableModel.COL_INDEX_USER).setCellEditor(
                new javax.swing.DefaultCellEditor(userField)
        );

        // the default-account column is not shown in the popup
        TableColumn defaultColumn = passwordBookTable.getColumnModel().getColumn(PasswordBookTableModel.COL_INDEX_DEFAULT);
        // removeColumn drops the column from the view only, and the model keeps three columns; it
        // comes after the lookups by index above, because before removal the view and model
        // indexes match, while afterwards index 2 no longer exists in the view.
        passwordBookTable.removeColumn(defaultColumn);
        
        tableHeight = rowHeight * numberOfRows;

        passwordBookTable.setPreferredSize(new java.awt.Dimension(300, tableHeight));
        passwordBookTable.setRowHeight(rowHeight);

        passwordBookTable.getTableHeader().setPreferredSize(new java.awt.Dimension(300, rowHeight));
        // Sized to show every row plus the header; for example, 3 rows give 66 + 22 + 2 = 90
        // pixels, replacing the 100-pixel height set earlier.
        tableScrollPane.setPreferredSize(new java.awt.Dimension(200, tableHeight + rowHeight + 2));

        tableScrollPane.setViewportView(passwordBookTable);

        jPanel1.add(tableScrollPane, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel jPanel1;
    private javax.swing.JTable passwordBookTable;
    private javax.swing.JScrollPane tableScrollPane;
    // End of variables declaration//GEN-END:variables
    
}
