/*
 * Serializable collaboration token that brackets a command response. START locks the local command
 * line and logs the command; END restores the prompt and editing. run applies the token to a local
 * Collaboration, and runTelnet applies it to one telnet client's state. Both set or clear the
 * shared responseInProgress flag.
 */
package garrovo.collab;

import java.io.IOException;
import java.io.Serializable;

public class ResponseAction implements CollabAction, Serializable {
	
	//Serialization version identifier
	static final long serialVersionUID=-670941804863203156L;
	
	public static final int START = 0;
	public static final int END = 1;
	
	public int action;
	
	public ResponseAction (int action) {
		this.action = action;
	}
	
	public void run (Collaboration c) {
		
		switch (action) {
		case START:
			// The command is logged only when no response is already in progress; a repeated START
			// only logs a newline.
			if (!c.responseInProgress) {
				//Log the command line that started this response
				if ( !c.localExecution() )
					c.controller.term.printToLogfile(c.controller.cli.getPrompt());
				c.controller.term.printToLogfile(c.controller.cli.getCommand());
			}
			c.controller.term.printToLogfile("\n");
			c.responseInProgress = true;
			c.controller.setEditable(false);
			c.controller.updateHistory(c.controller.cli.getCommand());
			c.controller.cli.commandStarting (); //Notify console that cli command is starting
			
			// With local execution the command is issued here and responseInProgress is cleared at
			// once.
			if (c.localExecution()) {
				c.controller.plainIssueCommandLine();
				c.responseInProgress = false;
			}
			break;
		case END:
			c.controller.cli.moveCaretToEnd();
			String prompt = c.controller.cli.getLastNonEmptyLine();
			if (prompt != null)
				c.controller.cli.setPrompt (prompt);
			else c.controller.cli.setPrompt ("> "); //No non-empty line to use as the prompt
			c.controller.cli.setEditable(true);
			c.controller.termPanel.scrollToBottomLater();
			c.controller.cli.setPrompting(true);
			c.controller.cli.setCommand("");

			c.responseInProgress = false;
			break;
		}
	}
	
	public void runTelnet (RemoteClient rc) throws IOException {
		switch (action) {
		case START:
			rc.c.responseInProgress = true;
			break;
		case END:
			// The prompt is the text after the first '\n' or first '\r', whichever index is
			// larger, so with neither present (-1) the whole line is kept; for "out\r\n$ " the
			// indexes are 4 and 3, giving "$ ".
			rc.telnetPrompt = rc.lastLine.substring (Math.max (rc.lastLine.indexOf ('\n'), rc.lastLine.indexOf ('\r'))+1);
			rc.telnetMark = 0;
			rc.telnetDot = 0;
			rc.telnetCommandLine = "";
			rc.c.responseInProgress = false;
			break;
		}
	}
	
	public String toString() {
		switch (action) {
		case START:
			return "ResponseAction: {action=START}";
		case END:
			return "ResponseAction: {action=END}";
		}
		return "ResponseAction: {action="+action+"}";
	}

}
