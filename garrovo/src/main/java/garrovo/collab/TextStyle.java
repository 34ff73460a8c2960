/*
 * Serializable token that switches the style of later output. run stores a style code in the
 * Collaboration's currentStyle, and runTelnet writes the matching ANSI escape sequence to a telnet
 * client, then flushes it.
 */
package garrovo.collab;

import java.io.IOException;
import java.io.Serializable;

public class TextStyle implements CollabAction, Serializable {
	
	//Serialization version identifier
	static final long serialVersionUID=-1702441692829234776L;
	
	public static final int PLAIN = 0;
	public static final int BOLD = 1;
	public static final int REVERSE = 2;
	public static final int ERROR = 3;
	
	public int style;
	
	public TextStyle (int style) {
		this.style = style;
	}
	
	/**
	 * ERROR stores the same code as PLAIN, 0; BOLD stores 1 and REVERSE stores 16.
	 */
	public void run (Collaboration c) {
		switch (style) {
		case PLAIN:
			c.currentStyle = 0;
			break;
		case BOLD:
			c.currentStyle = 1;
			break;
		case REVERSE:
			c.currentStyle = 16;
			break;
		case ERROR:
			c.currentStyle = 0;
			break;
		}
	}
	
	/**
	 * These are the standard ANSI codes: ESC[m resets, ESC[1m is bold and ESC[7m is reverse; ERROR
	 * resets just like PLAIN.
	 */
	public void runTelnet (RemoteClient rc) throws IOException {
		switch (style) {
		case PLAIN:
			rc.outStream.write ("\033[m".getBytes());
			break;
		case BOLD:
			rc.outStream.write ("\033[1m".getBytes());
			break;
		case REVERSE:
			rc.outStream.write ("\033[7m".getBytes());
			break;
		case ERROR:
			rc.outStream.write ("\033[m".getBytes()); //Make symmetrical with run()
			break;
		}
		// Flushing sends the escape at once, before any text that follows it.
		rc.outStream.flush();
	}
	
	public String toString() {
		switch (style) {
		case PLAIN:
			return "TextStyle: {style=PLAIN}";
		case BOLD:
			return "TextStyle: {style=BOLD}";
		case REVERSE:
			return "TextStyle: {style=REVERSE}";
		case ERROR:
			return "TextStyle: {style=ERROR}";
		}
		return "TextStyle: {style="+style+"}";
	}
	
}
