package garrovo.commandbutton;

import garrovo.MainFrame;

/**
 * User button to start an application
 */
public class AppButton extends UserButton {
	static final long serialVersionUID = -7790785224249063371L;

	public String app;

	public AppButton(MainFrame mainFrame, String label, String tooltip, String app) {
		this.mainFrame = mainFrame;
		this.label = label;
		this.tooltip = tooltip;
		this.app = app;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;

		// only save the changes if this button belongs to a group
		if (group != null) {
			// A failed save is ignored, and the new app value stays set in memory only.
			try {
				group.save();
			} catch (Exception e) {
			}
		}
	}

	public void run() {
		try {
			// exec splits app on whitespace into a command and arguments. A start failure is
			// swallowed without feedback.
			Runtime.getRuntime().exec(app);
		} catch (Exception e) {
		}
	}
	
	public boolean isSharable() {
		return false;
	}
}
