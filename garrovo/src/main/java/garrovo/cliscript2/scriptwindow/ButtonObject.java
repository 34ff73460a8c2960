/*
 * Exposes a Swing button's text, selected state and enabled state to scripts, casting the shared
 * field to AbstractButton on each call.
 */
package garrovo.cliscript2.scriptwindow;

import javax.swing.AbstractButton;

public class ButtonObject extends AbstractScriptWindowComponent {
	public ButtonObject(AbstractButton field) {
		this.field = field;
	}

	public String getText() {
		return ((AbstractButton)field).getText();
	}

	public void setText(String s) {
		((AbstractButton)field).setText(s);
	}

	public void setSelected(boolean b) {
		// Selecting goes through doClick, so action listeners and any button group respond as for
		// a user click; clearing calls setSelected(false) and fires no action.
		if (b) { if (!((AbstractButton)field).isSelected()) ((AbstractButton)field).doClick(); }
		else ((AbstractButton)field).setSelected(false);
	}

	public boolean isSelected() {
		return ((AbstractButton)field).isSelected();
	}

	public void setEnabled(boolean b) {
		((AbstractButton)field).setEnabled(b);
	}

	public boolean isEnabled() {
		return ((AbstractButton)field).isEnabled();
	}

	/**
	 * The base constructor leaves this method out of the script functions.
	 */
	public String getClassName() {
		return "ButtonObject";
	}

}
