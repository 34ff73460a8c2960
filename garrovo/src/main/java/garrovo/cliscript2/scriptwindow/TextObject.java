/*
 * Gives scripts access to a Swing text component for reading, replacing and appending text, and
 * for switching editing and enablement.
 */
package garrovo.cliscript2.scriptwindow;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class TextObject extends AbstractScriptWindowComponent {
	public TextObject(JTextComponent tc) {
		field = tc;
	}

	public String getText() { 
		if (!(field instanceof JPasswordField)) {
			return ((JTextComponent)field).getText();	
		} else {
			// Password fields are read through getPassword() and turned into a String.
			return new String(((JPasswordField)field).getPassword());
			
		}
	}
	
	public void setText(String s) {
		// Text set from a script is trimmed, so leading and trailing spaces and newlines are
		// dropped; null is passed through.
		if (s != null) s = s.trim();
		((JTextComponent)field).setText(s);
	}
	
	public void setEditable(boolean b) {
		// Only JTextField and its subclass JPasswordField are affected; other text components
		// ignore the call.
		if (field instanceof JPasswordField || field instanceof JTextField) {
		    ((JTextComponent)field).setEditable(b);
		}
	}
	
	public void setEnabled(boolean b) {
		if (field instanceof JPasswordField || field instanceof JTextField) {
		    ((JTextComponent)field).setEnabled(b);
		}
	}
	
	public void print(String s) {
		JTextComponent text = (JTextComponent)field;
		text.setText(getText()+s);
		try {
		    // Moves the caret to the end so the appended text is shown; any failure is ignored.
		    text.setCaretPosition(text.getText().length());
		} catch (Exception e) {}
	}
	
	public void println(String s) {
		JTextComponent text = (JTextComponent)field;
		text.setText(getText()+s+"\n");
		try {
		    text.setCaretPosition(text.getText().length());
		} catch (Exception e) {}
	}
	
	public String getClassName() {
		return "ScriptWindowTextObject";
	}
}
