package garrovo.collab;

import java.io.IOException;
import java.io.Serializable;

/**
 * Command line action, sent whenever the command line or its cursor changes.
 * 
 * @see Collaboration for more about the CLI Manager collaboration action stack.
 */

public class CommandLine implements CollabAction, Serializable {

	// Public data

	/**
	 * This class is serializable, so we want a locked serial version UID to
	 * prevent errors on restore.
	 */
	static final long serialVersionUID = -3620056363507319938L;

	/**
	 * Marks this as an action caused by the user.
	 */
	final boolean isUserAction = true;

	/**
	 * line is the full command line.
	 */
	public String line;

	/**
	 * clientId identifies the client whose command line this is.
	 */
	public int clientId;

	/**
	 * cursorDot is the location of the cursor "dot" in the command line.
	 */
	public int cursorDot;

	/**
	 * cursorMark is the location of the cursor "mark" in the command line.
	 */
	public int cursorMark;

	// Constructor:

	/**
	 * Construct a new CommandLine.
	 */
	public CommandLine(String line, int dot, int mark, int clientId) {
		this.line = line;
		this.cursorDot = dot;
		this.cursorMark = mark;
		this.clientId = clientId;
	}

	/**
	 * Execute the required action.
	 * <p>
	 * The CommandLine is ignored while a response is in progress.
	 * 
	 * @param c
	 *            - the Collaboration object to work on
	 */
	@Override
	public void run(Collaboration c) {
		// Remote command lines are dropped while a response runs, so they never overwrite what
		// that response is showing.
		if (!c.responseInProgress) {
			c.controller.cli.setCommand(line);
			c.controller.cli.setPromptCursorPosition(cursorDot);
			c.setCollaborationStatus(c.getRemoteUserName(this.clientId));
		}
	}

	/**
	 * Emulates the terminal by displaying the same command line on the screen
	 * for a telnet client.
	 * 
	 * @param rc
	 *            - the RemoteClient object to work on
	 */
	@Override
	public void runTelnet(RemoteClient rc) throws IOException {
		rc.telnetCommandLine = line;
		// Only positive values move the stored cursor, so a dot or mark of 0 keeps the previous
		// position.
		if (cursorDot > 0) {
			rc.telnetDot = cursorDot;
		}
		if (cursorMark > 0) {
			rc.telnetMark = cursorMark;
		}
		String backspaces = "";
		// One backspace per character past the dot: a 10-character line with dot 7 gives 3,
		// putting the cursor back at the dot.
		for (int i = line.length(); i > rc.telnetDot && i > 0; i--) {
			backspaces += "\b";
		}
		// The carriage return redraws from column start, and ESC [0K clears leftovers from a
		// longer earlier line before the backspaces move the cursor.
		rc.outStream.write(("\r" + rc.telnetPrompt + line + ((char) 27) + "[0K" + backspaces).getBytes());
		rc.outStream.flush();
	}

	/**
	 * Return a String representation of this object.
	 */
	@Override
	public String toString() {
		return "CommandLine {line=\"" + line + "\"; cursorDot=" + cursorDot + "; cursorMark=" + cursorMark + "; clientId="
				+ clientId + "}";
	}

}
