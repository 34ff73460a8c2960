package garrovo.watch;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;

public class LegendIcon extends ImageIcon {

	Color color;
	int iconwidth, iconheight;

	/**
	 * Width and height are the reported icon size, not the drawn square.
	 */
	public LegendIcon(Color color, int width, int height) {

		super();

		this.color = color;
		iconwidth = width;
		iconheight = height;

	}

	/**
	 * Draws two pixels smaller than the reported size so the outline, one pixel wider than the
	 * fill, stays inside; a 10x10 icon draws an 8x8 box.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {

		g.setColor(color);
		g.fillRect(x, y, iconwidth - 2, iconheight - 2);
		g.setColor(Color.black);
		g.drawRect(x, y, iconwidth - 2, iconheight - 2);

	}

	/**
	 * Used to get the height of the icon for calculating position.
	 *
	 * @return icon height
	 */
	public int getIconHeight() {
		return iconheight;
	}

	/**
	 * Used to get the width of the icon for calculating position.
	 *
	 * @return icon width
	 */
	public int getIconWidth() {
		return iconwidth;
	}

}
