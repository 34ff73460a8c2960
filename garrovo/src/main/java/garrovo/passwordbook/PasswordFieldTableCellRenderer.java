package garrovo.passwordbook;

import java.awt.Component;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a password cell masked.
 */
public class PasswordFieldTableCellRenderer extends JPasswordField implements TableCellRenderer {

    public PasswordFieldTableCellRenderer() {
        setBorder(null);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setText(value instanceof char[] ? new String((char[]) value) : (value == null ? "" : value.toString()));
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        return this;
    }
}
