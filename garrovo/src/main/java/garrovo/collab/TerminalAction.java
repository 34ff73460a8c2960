/*
 * Serializable token that turns echo on the local command line on or off. run applies it to the
 * Collaboration's command line, while runTelnet does nothing, so telnet clients are unaffected.
 */
package garrovo.collab;

import java.io.IOException;
import java.io.Serializable;

public class TerminalAction implements CollabAction, Serializable {
	
	//Serialization version identifier
	static final long serialVersionUID=-2256004992896817246L;
		
	public static final int SETECHO_OFF = 0;
	public static final int SETECHO_ON = 1;
	
	public int action;
	
	public TerminalAction (int action) {
		this.action = action;
	}
	
	public void run (Collaboration c) {
		switch (action) {
		case SETECHO_OFF:
			c.controller.cli.setEchoOn(false);
			break;
		case SETECHO_ON:
			c.controller.cli.setEchoOn(true);
			break;
		}
	}
	
	public void runTelnet (RemoteClient rc) throws IOException {}
	
	public String toString() {
		switch (action) {
		case SETECHO_OFF:
			return "TerminalAction: {action=SETECHO_OFF}";
		case SETECHO_ON:
			return "TerminalAction: {action=SETECHO_ON}";
		}
		// Unrecognised action codes are shown as their number.
		return "TerminalAction: {action="+action+"}";
	}

}
