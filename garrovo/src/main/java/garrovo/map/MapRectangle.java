/*
 * A rectangle annotation that is read from and written to a binary stream of ints and resized by
 * dragging one of its anchors, keeping each side at least 10 units long.
 */
package garrovo.map;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class MapRectangle extends MapAnnotation implements Serializable {
	static final long serialVersionUID = 176150863739890104L;
	public Rectangle rect = null;

	public MapRectangle() {}
	
	/**
	 * Reads x, y, width and height, and reads the colour only when the version is 9 or later. An
	 * IOException is printed and leaves any fields not yet read unset.
	 */
	public MapRectangle(int version, DataInputStream in) {
		try {
			int x = in.readInt();
			int y = in.readInt();
			
			int width = in.readInt();
			int height = in.readInt();
			
			// Flips negative sizes so the rectangle starts at its smaller corner; for example,
			// x=50 with width=-20 becomes x=30 with width=20.
			if (width < 0) {
				x += width;
				width = -width;
			}
			if (height < 0) {
				y += height;
				height = -height;
			}
			if (width == 0) {
				width = 10;
			}
			if (height == 0) {
				height = 10;
			}
			rect = new Rectangle(x, y, width, height);
			if (version >= 9) {
				int r = in.readInt();
				int g = in.readInt();
				int b = in.readInt();
				color = new Color(r, g, b);
			}
		} catch (IOException e) { e.printStackTrace(); }
	}
	
	public MapRectangle(Rectangle r) {
		rect = r;
	}
	
	public Rectangle getRect() {
		return rect;
	}
	
	public void setLocation(int x, int y) {
		rect.setLocation(x, y);
	}
	
	/**
	 * Writes a version int of 0, then the bounds, then the colour's red, green and blue, so color
	 * must be set before calling this. Returns null if writing fails.
	 */
	public byte[] storeDetails() {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);
		
		try {
			out.writeInt(0); //version
			out.writeInt (rect.x);
			out.writeInt (rect.y);
			out.writeInt (rect.width);
			out.writeInt (rect.height);
			out.writeInt (color.getRed());
			out.writeInt (color.getGreen());
			out.writeInt (color.getBlue());
		} catch (IOException e) { return null; }
		
		return byteOut.toByteArray();
	}
	
	/**
	 * Top and left anchors move that edge and keep the opposite edge fixed, clamping to 10. For
	 * example, with y=100 and height=50, dragging the top to 145 gives 50+(100-145)=5, which is
	 * below 10, so y becomes 140 and height becomes 10.
	 */
	public void dragAnchor(int x, int y) {
		if (activeAnchor == TOPMID || activeAnchor == TOPLEFT || activeAnchor == TOPRIGHT) {
			if ((rect.height + (rect.y - y)) >= 10) {
				rect.height = (rect.height + (rect.y - y));
				rect.y = y;
			} else {
				rect.y = ((rect.y + rect.height) - 10);
				rect.height = 10;
			}
		}
		
		if (activeAnchor == LEFTMID || activeAnchor == TOPLEFT || activeAnchor == BOTLEFT) {
			if ((rect.width + (rect.x - x)) >= 10) {
				rect.width = (rect.width + (rect.x - x));
				rect.x = x;
			} else {
				rect.x = ((rect.x + rect.width) - 10);
				rect.width = 10;
			}
		}
		
		// Right and bottom anchors only change the size, measured from the fixed x or y, and the
		// checks below raise anything smaller than 10 back to 10.
		if (activeAnchor == RIGHTMID || activeAnchor == BOTRIGHT || activeAnchor == TOPRIGHT) rect.width = (x - rect.x);
		if (activeAnchor == BOTMID || activeAnchor == BOTRIGHT || activeAnchor == BOTLEFT) rect.height = (y - rect.y);
		
		if (rect.width < 10) rect.width = 10;
		if (rect.height < 10) rect.height = 10;
	}
}
