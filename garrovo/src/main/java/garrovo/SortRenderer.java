/*
 * Draws table column headers as buttons: it shows the pressed look for one column and a sort arrow
 * for the sorted column. One instance is returned for every header cell, so each call resets text,
 * pressed state and icon. Callers record state through setColumnPressed and setSortColumn, and the
 * next repaint shows it.
 */
package garrovo;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class SortRenderer extends JButton implements TableCellRenderer {
	/**
	 * -1 means no column; the same holds for sortingColumn.
	 */
	int columnPressed = -1;
	int sortingColumn = -1;
	int sortDirection = NONE;
	/**
	 * The button's own model, used to set pressed and armed for each cell as it is drawn.
	 */
	ButtonModel model = getModel();
	ImageIcon noIcon = new ImageIcon(getClass().getResource("/garrovo/images/sortno.gif"));
	ImageIcon upIcon = new ImageIcon(getClass().getResource("/garrovo/images/sortup.gif"));
	ImageIcon downIcon = new ImageIcon(getClass().getResource("/garrovo/images/sortdown.gif"));
	public static final int NONE = 0;
	public static final int UP = 1;
	public static final int DOWN = 2;

	public SortRenderer() {
		setMargin(new Insets(0,0,0,0));
		setIcon(noIcon);
		// set alignments so the text is always shown, and the gifs are always on the right
		setHorizontalTextPosition(SwingConstants.LEFT);
		setHorizontalAlignment(SwingConstants.LEFT);
	}  // end constructor

	public Component getTableCellRendererComponent(JTable jTable, Object obj, boolean isSelected, boolean hasFocus, int row, int col) {
		// obj must be non-null, because its toString becomes the header text.
		setText(obj.toString());
		boolean pressed = (col == columnPressed);
		// Set both ways on every call, because the shared button would otherwise keep the last
		// column's pressed look.
		model.setPressed(pressed);
		model.setArmed(pressed);
		if (sortingColumn == col) {
			switch (sortDirection) {
				case UP:
					setIcon(upIcon);
					break;
				case DOWN:
					setIcon(downIcon);
					break;
				default:
					setIcon(noIcon);
					break;
			} // end switch (direction)
		} else {
			setIcon(noIcon);
		}
		return this;
	}  // end getTableCellRendererComponent
	
	public void setColumnPressed(int col) {
		columnPressed = col;
	}  // end setColumnPressed

	/**
	 * A repeat call on the sorted column flips the direction and a new column starts at UP.
	 * Example: column 2 gives UP, column 2 again gives DOWN, then column 3 gives UP.
	 */
	public void setSortColumn(int col) {
		if (sortingColumn == col) {
			if (sortDirection == UP) {
				sortDirection = DOWN;
			} else {
				sortDirection = UP;
			}
		} else {
			sortDirection = UP;
		}
		sortingColumn = col;
	}  // end setSortColumn

	/**
	 * Stores the direction as given; any value other than UP or DOWN is drawn with the neutral
	 * icon.
	 */
	public void setSortColumn(int col, int direction) {
		sortDirection = direction;
		sortingColumn = col;
	}  // end setSortColumn
	
}  // end SortRenderer
