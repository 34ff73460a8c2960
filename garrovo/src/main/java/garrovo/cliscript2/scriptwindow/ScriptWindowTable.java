package garrovo.cliscript2.scriptwindow;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The table of a script window. Cells may hold multi-line text, so each row can be made as high
 * as its tallest cell.
 */
public class ScriptWindowTable extends JTable {
	public ScriptWindowTable() {
		super();
	}

	/**
	 * Sets each row's height to the preferred height of its tallest rendered cell.
	 */
	public void adjustRowHeights() {
		for (int row = 0; row < getRowCount(); row++) {
			int height = getRowHeight();
			for (int column = 0; column < getColumnCount(); column++) {
				TableCellRenderer renderer = getCellRenderer(row, column);
				Component c = prepareRenderer(renderer, row, column);
				height = Math.max(height, c.getPreferredSize().height);
			}
			if (height != getRowHeight(row))
				setRowHeight(row, height);
		}
	}
}
