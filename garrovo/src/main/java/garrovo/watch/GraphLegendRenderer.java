package garrovo.watch;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class GraphLegendRenderer
	extends JToggleButton
	implements TableCellRenderer {

	public GraphLegendRenderer() {

		setIcon(legendIcon);
		setIconTextGap(10);
		setHorizontalAlignment(SwingConstants.LEFT);
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setMargin(new Insets(0, 5, 0, 5));
		// This later call replaces the gap of 10 set above, so the effective gap is 5.
		setIconTextGap(5);

	}

	Color seriesColor;

	public Component getTableCellRendererComponent(JTable jTable,
		Object obj, boolean isSelected, boolean hasFocus, int row, int column) {

		// One renderer instance is shared by every row, so seriesColor is overwritten per cell
		// before the icon paints it.
		WatchGraphSeries series = (WatchGraphSeries) obj;

		if (series != null) {

			// Set button text
			setText(series.name);

			
			// Make button "down" if graph is not enabled
			setSelected(!series.enabled);

			// Set icon color
			seriesColor = series.color;

			return this;
		} else {
			// Returning null gives the table no component for an empty cell.
			return null;
		}

	}

	/**
	 * Paints an 8x8 filled square with a black outline; drawRect covers 9 pixels, which fits the
	 * reported 10x10 size.
	 */
	private ImageIcon legendIcon = new ImageIcon() {

		public void paintIcon(Component c, Graphics g, int x, int y) {

			g.setColor(seriesColor);
			g.fillRect(x, y, 8, 8);
			g.setColor(Color.black);
			g.drawRect(x, y, 8, 8);

		}

		/**
		 * Used to get the height of the icon for calculating position.
		 *
		 * @return 10
		 */
		public int getIconHeight() {
			return 10;
		}

		/**
		 * Used to get the width of the icon for calculating position.
		 *
		 * @return 10
		 */
		public int getIconWidth() {
			return 10;
		}

	};

	public FontMetrics getMetrics() {
		return getFontMetrics(getFont());
	}

}
