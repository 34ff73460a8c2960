package garrovo.commandbutton;

import garrovo.MainFrame;

/**
 * Button that issues a CLI command in the current tab, as if it had been typed.
 */
public class CommandButton extends UserButton {

	static final long serialVersionUID = 3198466391367224618L;

	public String command;

	public CommandButton(MainFrame mainFrame, String label, String tooltip, String command) {
		this.mainFrame = mainFrame;
		this.label = label;
		this.tooltip = tooltip;
		this.command = command;
	}

	public String getCommand() {
		return (command);
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void run() {
		mainFrame.controller.issueCLICommand(command);
	}

}
