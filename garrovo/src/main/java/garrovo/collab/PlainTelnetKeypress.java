package garrovo.collab;

import java.io.IOException;
import java.io.Serializable;

public class PlainTelnetKeypress implements CollabAction, Serializable {
	  
	static final long serialVersionUID = 1108524221278010964L;
	
	public String keys;
	public char character;

	/**
	 * Unlike PassThroughKeyPress, character is never set here, even for a one-character string.
	 */
	public PlainTelnetKeypress(String keyString) {
		this.keys = keyString;
	}

	public PlainTelnetKeypress(char key) {
		this.character = key;
		this.keys = null;
	}

	public void run(Collaboration collaboration) {
		// A null plainTelnetController causes a NullPointerException, which is caught and logged
		// rather than propagated.
		try {
			// A non-null keys takes precedence over character.
			if (keys != null) {
				collaboration.controller.plainTelnetController.sendString(keys);
			} else {
				/* Otherwise just send the single character */
				collaboration.controller.plainTelnetController.keyPress(character);
			}
		} catch (NullPointerException e) { //this catches when plainTelnetController is null, which shouldn't be a fatal problem -- just potential for minor confusion among collaborators
			e.printStackTrace();
		}
	}

	public void runTelnet(RemoteClient remoteClient) throws IOException {

	}

	public String toString() {
		if (keys != null)
			return "PlainTelnetKeypress: {keys=\""+keys+"\"}";
		else
			return "PlainTelnetKeypress: {character=\""+character+"\"}";
	}
	
}
