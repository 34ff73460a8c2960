/*
 * Exposes a Swing label's text to scripts, applying changes on the Swing event thread.
 */
package garrovo.cliscript2.scriptwindow;

import garrovo.ArgRunnable;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class LabelObject extends AbstractScriptWindowComponent {
	public LabelObject(JLabel field) {
		this.field = field;
	}

	public String getText() {
		return ((JLabel)field).getText();
	}

	/**
	 * The update is queued, so a getText straight after may still return the old text.
	 */
	public void setText(String s) {
		SwingUtilities.invokeLater(new ArgRunnable(s) {
			public void run() {
				((JLabel)field).setText(getString());
			}
		});
	}

	public String getClassName() {
		return "ScriptWindowLabelObject";
	}

}
