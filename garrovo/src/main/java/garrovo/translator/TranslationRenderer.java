/*
 * Draws each cell of the translation table from the whole Translation object that the model
 * returns for every column. Column 0 gets a checkbox showing the enabled flag, and columns 1 to 3
 * get node type, from and to text. Builtin rows are bold.
 */
package garrovo.translator;

import garrovo.node.NodeManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class TranslationRenderer extends JLabel implements TableCellRenderer {
    /**
     * Both fonts are derived once, from the label's default font at construction.
     */
    private Font plain = getFont();
    private Font bold = plain.deriveFont(Font.BOLD);
    private JCheckBox cb = new JCheckBox();
    
    public TranslationRenderer() {
        setOpaque(true);
        setBorder(new EmptyBorder(new Insets(1, 2, 1, 2)));
        cb.setBorder(new EmptyBorder(new Insets(1, 2, 1, 2)));
    }
    
    /**
     * One label serves every text cell, so background, font and text are set on each call to avoid
     * showing the previous cell's values. When the table is disabled only the background changes,
     * to light gray, and the foreground keeps its last value.
     */
    public Component getTableCellRendererComponent(JTable jTable, Object obj, boolean isSelected, boolean hasFocus, int row, int col) {
        Translation t = (Translation)obj;
        if (!jTable.isEnabled()) {
            setBackground(Color.lightGray);
        }
        else {
            if (isSelected) {
                setBackground(jTable.getSelectionBackground());
                setForeground(jTable.getSelectionForeground());
            } else {
                setBackground(jTable.getBackground());
                setForeground(jTable.getForeground());
            }
        }
        
        if (t.builtin)
            setFont(bold);
        else
            setFont(plain);
        
        switch (col) {
            case 0:
                // The checkbox is returned without the table's colors or font.
                cb.setSelected(t.enabled);
                return cb;
            case 1:
                setText(NodeManager.getShortNodeTypeString(t.nodeType, 0));
                break;
            case 2:
                setText(t.from);
                break;
            case 3:
                setText(t.to);
                break;
            default:
                return null;
        }
        
        return this;
    }
}
