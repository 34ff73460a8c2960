/*
 * Adapts a PasswordBook to a three-column Swing table made of a default-account check, the user
 * name and the password. Reads and writes go straight to the wrapped book, and each change sends
 * the matching table event so that views and the dialogs' listeners update. Without a book, the
 * model shows three sample records.
 */
package garrovo.passwordbook;

import javax.swing.table.AbstractTableModel;

public class PasswordBookTableModel extends AbstractTableModel {
    /**
     * Starts as a new empty book that the constructors fill with samples; setPasswordBook replaces
     * it.
     */
    PasswordBook passwordBook = new PasswordBook();
    String [] columnNames;
    
    /**
     * Model column indexes, in the same order as columnNames.
     */
    public static final int COL_INDEX_DEFAULT = 0;
    public static final int COL_INDEX_USER = 1;
    public static final int COL_INDEX_PASSWORD = 2;
    
    public PasswordBookTableModel() {
        // add three dummy records
        try {
            passwordBook.addUserAndPassword("user1", "password1");
            passwordBook.addUserAndPassword("user2", "password2");
            passwordBook.addUserAndPassword("user3", "password3");
        } catch (Exception e) {
        }
        columnNames = new String []{" ", "Username", "Password"};
    }

    public PasswordBookTableModel(PasswordBook passwordBook) {
        // add three dummy records, replaced when a password book is given
        try {
            this.passwordBook.addUserAndPassword("user1", "password1");
            this.passwordBook.addUserAndPassword("user2", "password2");
            this.passwordBook.addUserAndPassword("user3", "password3");
        } catch (Exception e) {
        }
        columnNames = new String []{" ", "Username", "Password"};
        // A null book leaves the sample records in place.
        setPasswordBook(passwordBook);
    }
    
    public void setPasswordBook(PasswordBook passwordBook) {
        // Null is ignored, so the model always keeps a book to read from.
        if (passwordBook != null) {
            this.passwordBook = passwordBook;
        }
    }

    public PasswordBook getPasswordBook() {
        return passwordBook;
    }
    
    public int getColumnCount() {
        return columnNames.length;
    }
    
    public int getRowCount() {
        return passwordBook.size();
    }
    
    public String getColumnName(int col) {
        return columnNames[col];
    }
    
    public Object getValueAt(int row, int col) {
        Object result = null;
        switch(col) {
            case COL_INDEX_DEFAULT:
                // Only the row equal to the book's default index is checked; for example, with
                // default 1, rows 0 and 2 show false.
                if (passwordBook.getDefaultPasswordRecord() == row) {
                    result = true;
                }
                else {
                    result = false;
                }
                break;
            case COL_INDEX_USER:
                result = passwordBook.getUserID(row);
                break;
            case COL_INDEX_PASSWORD:
                result = passwordBook.getPassword(row);
                break;
        }
        return result;
    }
    
    public Class getColumnClass(int c) {
        switch (c) {
            case COL_INDEX_DEFAULT:
                return Boolean.class;
            case COL_INDEX_USER:
                return String.class;
            case COL_INDEX_PASSWORD:
                return char[].class;
            default:
                // Indexes outside the three fixed columns use the runtime class of the value in
                // row 0.
                return getValueAt(0, c).getClass();
        }
    }
    
    public boolean isCellEditable(int row, int col) {
        // The check column cannot be edited from the table; setValueAt handles it only for direct
        // callers.
        if (col == COL_INDEX_DEFAULT) {
            return false;
        }
        else {
            return true;
        }
    }
    
    public void setValueAt(Object value, int row, int col) {
        switch(col) {
            case COL_INDEX_DEFAULT:
                passwordBook.setDefaultPasswordRecord(row);
                // Every row is refreshed because the previously checked row changes too; moving
                // the default from 0 to 2 affects both rows.
                for (int i=0; i < passwordBook.size(); i++) {
                    fireTableCellUpdated(i, col);
                }
                break;
            case COL_INDEX_USER:
                try {
                    // If the book rejects the name, the exception is ignored and no event is
                    // fired.
                    passwordBook.setUserIDAt(row, (String)value);
                    fireTableCellUpdated(row, col);
                } catch (Exception e) {
                }
                break;
            case COL_INDEX_PASSWORD:
                char[] chars;
                // A null value is stored as an empty password.
                if (value != null) {
                    chars = (char[])value;
                }
                else {
                    chars = new char[0];
                }
                String pw = new String(chars);
                try {
                    String currentPassword = passwordBook.getPassword(row);
                    // Writing only on a real change avoids an update event, and with it a set
                    // unsaved flag in the dialog, when an editor commits the same password again.
                    if (!currentPassword.equals(pw)) {
                        passwordBook.setPasswordAt(row, pw);
                        fireTableCellUpdated(row, col);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    public void add() throws Exception {
        passwordBook.addUserAndPassword("", "");
        // The new blank record is last, so the inserted index is size minus one; for example, 3
        // after growing from 3 to 4 records.
        fireTableRowsInserted(passwordBook.size()-1, passwordBook.size()-1);
    }
    
    public void remove(int[] rows) {
        passwordBook.removeRecords(rows);
        // Deletions are reported from the last given index back to the first; for rows {1, 3}, row
        // 3 is reported before row 1, so the lower index is still unchanged for listeners when it
        // arrives.
        for (int i=rows.length-1; i >=0; i--) {
            fireTableRowsDeleted(rows[i], rows[i]);
        }
    }

}
