/*
 * Exposes a FileChooserField to scripts, passing text, enabled state, button text and default
 * directory through to it.
 */
package garrovo.cliscript2.scriptwindow;

public class FileChooserFieldObject extends AbstractScriptWindowComponent {
	public FileChooserFieldObject(FileChooserField field) {
		this.field = field;
	}

	public void setText(String s) {
		((FileChooserField)field).setText(s);
	}

	public String getText() {
		return ((FileChooserField)field).getText();
	}

	/**
	 * Maps to setEnabled, which turns off both the text field and the browse button.
	 */
	public void setEditable (boolean b) {
		((FileChooserField)field).setEnabled(b);
	}

	public void setButtonText(String s) {
		((FileChooserField)field).setButtonText(s);
	}

	public void setDefaultDirectory(String s) {
		((FileChooserField)field).setDefaultDirectory(s);
	}

	public String getClassName() {
		return "FileChooserFieldObject";
	}

}
