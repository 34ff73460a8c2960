/*
 * Collaboration action that closes a hyperlink. When context hyperlinks are enabled, it returns
 * the collaboration's current style to 0. It then clears the stored hyperlink start, and does
 * nothing for telnet clients.
 */
package garrovo.collab;

import java.io.IOException;
import java.io.Serializable;

public class HyperlinkEnd implements CollabAction, Serializable {

	static final long serialVersionUID = 108156033363962574L;
	
	public String descriptor;
	public String innerText;
	
	public HyperlinkEnd(String descriptor, String innerText) {
		this.descriptor = descriptor;
		this.innerText = innerText;
	}

	public void run(Collaboration collaboration) {
		/* Back to the normal style */
		if (collaboration.controller.options.contextHyperlinks)
			collaboration.currentStyle = 0;
		
		if (collaboration.hyperlinkStart != null && collaboration.controller.options.contextHyperlinks) {
			
		}

		// Cleared whether or not contextHyperlinks is enabled, so no earlier start remains after
		// this action.
		collaboration.hyperlinkStart = null;
	}

	public void runTelnet(RemoteClient remoteClient) throws IOException {

	}
	
	public String toString() {
		return "HyperlinkEnd: {descriptor=\""+descriptor+"\"; innerText=\""+innerText+"\"}";
	}
}
