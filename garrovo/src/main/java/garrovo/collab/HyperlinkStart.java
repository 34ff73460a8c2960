/*
 * Collaboration action that opens a hyperlink: with context hyperlinks enabled it sets the current
 * style to 64, which HyperlinkEnd resets to 0; telnet clients are unaffected.
 */
package garrovo.collab;

import java.io.IOException;
import java.io.Serializable;

public class HyperlinkStart implements CollabAction, Serializable {

	static final long serialVersionUID = -8970735627827044844L;
	
	public void run(Collaboration collaboration) {
		/* Switch to the hyperlink style */
		if (collaboration.controller.options.contextHyperlinks)
			collaboration.currentStyle = 64;
	}

	public void runTelnet(RemoteClient remoteClient) throws IOException {

	}

	public String toString() {
		return "HyperlinkStart";
	}
}
