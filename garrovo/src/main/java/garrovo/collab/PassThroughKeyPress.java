/*
 * Replays a remote key press on the local command line, and only while collaborating. It first
 * echoes the keys if echo is on, then fires a key-typed event. Telnet clients get nothing.
 */
package garrovo.collab;

import garrovo.term2.TerminalKeyEvent;

import java.io.IOException;
import java.io.Serializable;

public class PassThroughKeyPress implements CollabAction, Serializable {
	
	static final long serialVersionUID = -3588388537283104605L;
	
	public String keys;
	public char character;

	public PassThroughKeyPress(String keyString) {
		this.keys = keyString;
		if (keyString.length()==1)
			this.character = keyString.charAt(0);
	}

	public PassThroughKeyPress(char key) {
		this.character = key;
		this.keys = null;
	}

	public void run(Collaboration collaboration) {
		if (collaboration.isCollaborating()) {
			if (keys != null) {
				if (collaboration.controller.cli.getEcho()) {
					collaboration.controller.cli.print(keys);
				}
				
				// The string form passes both character and keys, so a single-key string still
				// carries its char in the event.
				collaboration.controller.cli.fireKeyTyped(new TerminalKeyEvent(this, 0, character, keys, 0));
			} else {
				/* Otherwise just print the character out */
				if (collaboration.controller.cli.getEcho()) {
					collaboration.controller.cli.print(""+character);
				}
				
				collaboration.controller.cli.fireKeyTyped(new TerminalKeyEvent(this, 0, character, 0));
			}
		}
	}

	public void runTelnet(RemoteClient remoteClient) throws IOException {

	}

	public String toString() {
		if (keys != null)
			return "PassThroughKeyPress: {keys=\""+keys+"\"}";
		else
			return "PassThroughKeyPress: {character=\""+character+"\"}";
	}

}
