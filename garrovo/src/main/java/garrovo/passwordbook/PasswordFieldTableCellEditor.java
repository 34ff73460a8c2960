package garrovo.passwordbook;

import java.awt.Component;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.event.CaretListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

/**
 * Edits a password cell with a PasswordFieldPanel. Whether the password is shown is kept for each
 * row; the editor listens to the table model to follow rows being inserted and deleted.
 */
public class PasswordFieldTableCellEditor extends AbstractCellEditor implements TableCellEditor, TableModelListener {

    private PasswordFieldPanel panel = new PasswordFieldPanel();

    /** Boolean for each row: password shown */
    private Vector shown = new Vector();

    private int editingRow = -1;

    public PasswordFieldTableCellEditor(int numberOfRows) {
        for (int i = 0; i < numberOfRows; i++) {
            shown.add(Boolean.FALSE);
        }
    }

    public void addCaretListener(CaretListener l) {
        panel.getPasswordField().addCaretListener(l);
    }

    public void setPasswordFieldEditable(boolean b) {
        panel.getPasswordField().setEditable(b);
    }

    public Component getComponent() {
        return panel;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        editingRow = row;
        panel.setPassword(value instanceof char[] ? new String((char[]) value) : (value == null ? "" : value.toString()));
        panel.setPasswordShown(row < shown.size() && ((Boolean) shown.get(row)).booleanValue());
        return panel;
    }

    public Object getCellEditorValue() {
        if (editingRow >= 0 && editingRow < shown.size()) {
            shown.set(editingRow, Boolean.valueOf(panel.isPasswordShown()));
        }
        return panel.getPassword();
    }

    public void tableChanged(TableModelEvent e) {
        if (e.getType() == TableModelEvent.INSERT) {
            for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
                shown.add(Math.min(i, shown.size()), Boolean.FALSE);
            }
        } else if (e.getType() == TableModelEvent.DELETE) {
            for (int i = e.getLastRow(); i >= e.getFirstRow(); i--) {
                if (i < shown.size()) {
                    shown.remove(i);
                }
            }
        }
    }
}
