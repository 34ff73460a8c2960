/*
 * Wraps a Swing component as a Rhino scriptable object, so scripts can call its public Java
 * methods as functions. The constructor walks the class chain from the runtime subclass up to this
 * class and registers each public method as a non-enumerable function property. Subclasses store
 * their component in the shared field, which those functions act on when called. Colour strings go
 * through _parseColor, which accepts six-digit hex or a fixed set of names and yields null
 * otherwise.
 */
package garrovo.cliscript2.scriptwindow;

import garrovo.Utils;

import java.awt.Color;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.swing.JComponent;

import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.ScriptableObject;

public abstract class AbstractScriptWindowComponent extends ScriptableObject {
	/**
	 * The wrapped component, set by each subclass constructor after this constructor has run; the
	 * registered functions only read it when a script calls them.
	 */
	protected JComponent field;

	public AbstractScriptWindowComponent() {
		Class c = this.getClass();
		boolean done = false;
		// Runs once for each class from the subclass down to this class, so methods declared in
		// ScriptableObject itself are never exposed.
		while (!done) {
			Method methods[] = c.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (Modifier.isPublic(methods[i].getModifiers())) {
					String name = methods[i].getName();
					// getClassName and any name starting with an underscore are kept out of script
					// reach, which is why the static helper below is named _parseColor.
					if (!name.equals("getClassName") && !name.startsWith("_")) defineProperty(this, name, new FunctionObject(name, methods[i], this), DONTENUM);
				}
			}
			// The check comes after that class's methods are registered, so its setVisible and
			// colour setters are still exposed.
			if (c.getName().equals("garrovo.cliscript2.scriptwindow.AbstractScriptWindowComponent")) done = true;
			c = c.getSuperclass();
		}
	}

	public void setVisible(boolean b) {
		field.setVisible(b);
	}

	public void setBackground(String s) {
		Color c = _parseColor(s);
		if (c != null) field.setBackground(c);
	}

	public void setForeground(String s) {
		Color c = _parseColor(s);
		if (c != null) field.setForeground(c);
	}

	public static Color _parseColor(String s) {
		s = s.trim();
		Color c = null;
		if (s.startsWith("#") && s.length() == 7) {
			byte b[] = Utils.hexToBytes(s.substring(1));
			// The bytes are signed, so a negative value such as -1 is shifted by 256 to give 255,
			// within Color's 0 to 255 range.
			c = new Color(b[0] >= 0 ? b[0] : 256+b[0],
										b[1] >= 0 ? b[1] : 256+b[1],
										b[2] >= 0 ? b[2] : 256+b[2]);
		}
		// A string starting with "#" never matches a name, so a hex result is kept; unknown names
		// leave null, and the setters above then change nothing.
		if (s.equalsIgnoreCase("black")) c = Color.BLACK;
		else if (s.equalsIgnoreCase("blue")) c = Color.BLUE;
		else if (s.equalsIgnoreCase("cyan")) c = Color.CYAN;
		else if (s.equalsIgnoreCase("darkgray")) c = Color.DARK_GRAY;
		else if (s.equalsIgnoreCase("gray")||s.equalsIgnoreCase("grey")) c = Color.GRAY;
		else if (s.equalsIgnoreCase("green")) c = Color.GREEN;
		else if (s.equalsIgnoreCase("lightgray")||s.equalsIgnoreCase("lightgrey")) c = Color.LIGHT_GRAY;
		else if (s.equalsIgnoreCase("magenta")) c = Color.MAGENTA;
		else if (s.equalsIgnoreCase("orange")) c = Color.ORANGE;
		else if (s.equalsIgnoreCase("pink")) c = Color.PINK;
		else if (s.equalsIgnoreCase("red")) c = Color.RED;
		else if (s.equalsIgnoreCase("white")) c = Color.WHITE;
		else if (s.equalsIgnoreCase("yellow")) c = Color.YELLOW;
		return c;
	}

}
