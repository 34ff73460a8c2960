/*
 * Renders table cells as word-wrapping text areas. A mode chosen at construction either fixes
 * gray-and-white header colors or, in normal mode, recomputes colors for each cell from selection
 * state and the value's hyperlink and highlighted flags.
 */
package garrovo;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Custom cell renderer for controller table.
 *
 **/

public class CLITableCellRenderer extends JTextArea implements TableCellRenderer {

    public static final int NORMAL = 0;
    public static final int COLUMNHEADER = 1;
    public static final int ROWHEADER = 2;
    /**
     * The no-argument constructor keeps this default.
     */
    private int mode = NORMAL;
    private Color fg;
    private Color bg;
    /**
     * Scratch slot for swapping colors.
     */
    private Color tempColor;

    public CLITableCellRenderer() {
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(true);
        setBorder(new EmptyBorder(0, 5, 0, 5));
    }

    public CLITableCellRenderer(int mode) {
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(true);
        setBorder(new EmptyBorder(0, 5, 0, 5));
        this.mode = mode;
        if(mode == COLUMNHEADER) {
            setBackground(Color.gray);
            setForeground(Color.white);
        }
        if(mode == ROWHEADER) {
            setBackground(new Color(204, 204, 204));
            // This replaces the previous background, so row headers end up gray like column
            // headers.
            setBackground(Color.gray);
            setForeground(Color.white);
        }
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (value != null)
            setText(value.toString());
        else
            setText("");
        // Header modes keep the colors set in the constructor.
        if(mode == NORMAL) {
            if (isSelected) {
                bg = table.getSelectionBackground();
                fg = table.getSelectionForeground();
            } else {
                bg = table.getBackground();
                fg = table.getForeground();
            }
            // A value that isn't a TableValue, or a null one, throws here and is caught, which
            // leaves the plain colors.
            try {
                if (((DisplayTableModel.TableValue) value).hyperlink)
                    fg = Color.blue;
                // The swap runs after the hyperlink check, so a highlighted hyperlink gets a blue
                // background.
                if (((DisplayTableModel.TableValue) value).highlighted) {
                    tempColor = bg;
                    bg = fg;
                    fg = tempColor;
                }
            } catch (Exception e) {
            }
            setBackground(bg);
            setForeground(fg);
        }
        return this;
    }
}
