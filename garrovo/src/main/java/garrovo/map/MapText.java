/*
 * A multi-line text annotation that keeps its text as an array of lines together with a font, a
 * colour and a bounding rectangle measured from the font metrics. It can be built from a Graphics
 * context and a string, or read back from the int-and-line stream that storeDetails writes. The
 * font's name, style and size are also kept as plain fields, because the Font itself is transient
 * and prepareFont must rebuild it after Java deserialization.
 */
package garrovo.map;

import garrovo.MainOptions;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public class MapText extends MapAnnotation implements Serializable {
	static final long serialVersionUID = -6018667803946272445L;
	
	public String fontname;
	public int fontstyle;
	public int fontsize;
	/**
	 * Transient, so it is null after Java deserialization until prepareFont rebuilds it from
	 * fontname, fontstyle and fontsize.
	 */
	public transient Font font;
	public String[] textarray;
	public Rectangle rect;
	public int descent = 0;
	public int fontheight = 0;
	public Color color;
	
	public MapText() {}
	
	/**
	 * Reads the fields in the order that storeDetails writes them after its version int, and reads
	 * fontheight only when the version is 10 or later. An IOException is ignored, so fields read
	 * after the failure keep their defaults.
	 */
	public MapText(int version, DataInputStream in) {
		try {
			int linecount = in.readInt();
			textarray = new String[linecount];
			for (int i = 0; i < linecount; i++) textarray[i] = MainOptions.getConfigString(in);
			
			String family = MainOptions.getConfigString(in);
			
			int style = in.readInt();
			int size = in.readInt();
			// Only font is assigned here, not fontname, fontstyle or fontsize, so prepareFont
			// leaves this font as it is.
			font = new Font(family, style, size);
			
			int red = in.readInt();
			int green = in.readInt();
			int blue = in.readInt();
			color = new Color(red, green, blue);
			
			descent = in.readInt();
			
			int x = in.readInt();
			int y = in.readInt();
			int width = in.readInt();
			int height = in.readInt();
			rect = new Rectangle(x, y, width, height);
			
			if (version >= 10) fontheight = in.readInt();
		} catch (IOException e) { }
	}
	
	public MapText(Graphics graphics, String text, Font font, Color c, int x, int y) {
		setFont(font);
		color = c;
		// Starts with a zero-sized rectangle at (x, y), and detectBounds then sets its width and
		// height from the text.
		rect = new Rectangle(x, y, 0, 0);
		
		textarray = buildArray(text);
		detectBounds(graphics);
	}
	
	/**
	 * Keeps the plain font fields in step with the Font so prepareFont can recreate it.
	 */
	public void setFont(Font f) {
		font = f;
		fontname = f.getName();
		fontstyle = f.getStyle();
		fontsize = font.getSize();
	}
	
	public void prepareFont() {
		if (font == null) {
			if (fontname != null) {
				setFont(new Font(fontname, fontstyle, fontsize));
			} else {
				// Use a generic font if the proper font can't be determined
				setFont(new Font("Dialog", Font.BOLD, 24));
			}
		}
	}
	
	public void setText(Graphics graphics, String s) {
		// buildArray stores the new lines in textarray itself, so its return value is not needed
		// here.
		buildArray(s);
		detectBounds(graphics);
	}
	
	public String getText() {
		// textarray is empty when the text had no characters other than newlines, which gives an
		// empty string.
		String s = textarray.length > 0 ? textarray[0] : "";
		for (int i = 1; i < textarray.length; i++) s += '\n' + textarray[i];
		return s;
	}
	
	public void detectBounds(Graphics graphics) {
		FontMetrics metrics = graphics.getFontMetrics(font);
		// Height is the line count times the font's line height; for example, 3 lines with a line
		// height of 15 give 45, and an empty array gives 15 + (-1 * 15) = 0.
		rect.height = metrics.getHeight() + ((textarray.length - 1) * metrics.getHeight());
		rect.width = 0;
		int width = 0;
		
		for (int i = 0; i < textarray.length; i++) {
			// Width becomes that of the widest line.
			if ((width = metrics.stringWidth(textarray[i])) > rect.width) rect.width = width;
		}
		
		descent = metrics.getMaxDescent();
		fontheight = metrics.getHeight();
	}
	
	// Build array of strings by splitting by newlines
	private String[] buildArray(String s) {
		// StringTokenizer skips empty tokens, so "a\n\nb" gives the lines "a" and "b" and blank
		// lines are lost.
		Vector list = new Vector();
		StringTokenizer tok = new StringTokenizer(s, "\n");
		while (tok.hasMoreTokens()) list.add(tok.nextToken());
		textarray = (String[])list.toArray(new String[0]);
		return textarray;
	}
	
	public Rectangle getRect() {
		return rect;
	}
	
	public void setLocation(int x, int y) {
		rect.setLocation(x, y);
	}
	
	public byte[] storeDetails() {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);
		
		try {
			// Writes version 2, then the line count and each line followed by '\n'. writeBytes
			// keeps only the low eight bits of each char.
			out.writeInt(2); // version
			
			out.writeInt(textarray.length);
			for (int i = 0; i < textarray.length; i++) {
				out.writeBytes(textarray[i]);
				out.writeByte('\n');
			}
			
			// Stores the font family rather than the font name, and the reading constructor passes
			// this family straight to new Font.
			out.writeBytes(font.getFamily());
			out.writeByte('\n');
			out.writeInt(font.getStyle());
			out.writeInt(font.getSize());
			
			out.writeInt(color.getRed());
			out.writeInt(color.getGreen());
			out.writeInt(color.getBlue());
			
			out.writeInt(descent);
			
			out.writeInt(rect.x);
			out.writeInt(rect.y);
			out.writeInt(rect.width);
			out.writeInt(rect.height);
			
			// Written last, matching the field that the reading constructor reads only for version
			// 10 and later.
			out.writeInt(fontheight);
		} catch (IOException e) { return null; }
		
		return byteOut.toByteArray();
	}
}
