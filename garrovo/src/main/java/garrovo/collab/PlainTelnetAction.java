/*
 * Collaboration action that switches the recipient's collaboration into or out of plain telnet
 * mode, as chosen by the action field; runTelnet does nothing.
 */
package garrovo.collab;

import java.io.IOException;
import java.io.Serializable;

public class PlainTelnetAction implements CollabAction, Serializable {

	static final long serialVersionUID = 7449951383169304334L;
	
	public int action;
	public static final int START = 0;
	public static final int END = 1;

	public PlainTelnetAction(int action) {
		this.action = action;
	}

	public void run(Collaboration collaboration) {
		// Values other than START (0) and END (1) match no case and do nothing; toString prints
		// them as the raw number.
		switch (action) {
		case START:       collaboration.startPlainTelnetMode();  break;
		case END:         collaboration.endPlainTelnetMode(); break;
		}
	}

	public void runTelnet(RemoteClient remoteClient) throws IOException {
		
	}

	public String toString() {
		if (action == START)
			return "PlainTelnetAction: {action=START}";
		else if (action == END)
			return "PlainTelnetAction: {action=END}";
		else
			return "PlainTelnetAction: {action="+action+"}";
	}
}
