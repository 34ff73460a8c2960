/*
 * Runs a script file from a user button, either through a quoted "script" command or, when one is
 * present, through the plain telnet controller.
 */
package garrovo.commandbutton;

import garrovo.MainFrame;

public class ScriptButton extends UserButton {

	static final long serialVersionUID = -4314425608782985472L;
	
	public String filename;
	
	public ScriptButton(MainFrame mainFrame, String label, String tooltip, String filename) {
		this.mainFrame = mainFrame;
		this.label = label;
		this.tooltip = tooltip;
		this.filename = filename;
	}

	public String getFilename() {
		return (filename);
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public void run() {
		// A name starting with a quote loses all of its quotes, and the field keeps this stripped
		// form, so the command below adds exactly one pair of quotes around it.
		if (filename.startsWith("\"")) {
			filename = filename.replaceAll("\"", "");
		}
		if (mainFrame.controller.plainTelnetController == null) {
			mainFrame.controller.issueCommand("script \"" + filename + "\"");
		} else {
			mainFrame.controller.plainTelnetController.startScript(filename, false);
		}
	}
	
}
