/*
 * Runs a debug-shell session and moves the session to another node type when the output shows a
 * different interface. send notes the address and port of any telnet command before passing it on.
 * performSwitch probes with a space and then ";". A TL1 reply leads to the TL1 node named by the
 * reported TID, or to a new type 106 node when none matches. Seeing the NNCLI utilities prompt
 * morphs the session to type 160.
 */
package garrovo.node;

import java.util.regex.Matcher;

public class OpticalMultiserviceEdgeDebug extends DebugNode {

	public OpticalMultiserviceEdgeDebug() {
		super();
	}

	public void send() {
		if (currentCommand.startsWith("telnet ")) {
			// The limit of 3 keeps any extra text with the port; both "telnet host 23" and "telnet
			// host:23" give address "host" and port "23".
			String [] tokens = currentCommand.split("\\s+|:", 3);
			if (tokens.length > 1) addressString = tokens[1];
			if (tokens.length > 2) portString = tokens[2];
		}
		super.send();
	}

	protected boolean createNewTL1Node() {
		try {
			return morph(106, -1);
		} catch (NodeFailedException nfe) {
			return false;
		}
	}

	protected boolean createNewDebugNode() {
		try {
			return morph(116, -1);
		} catch (NodeFailedException nfe) {
			return false;
		}
	}

	protected boolean performSwitch() {
		
		boolean morphed = false;
		try {
			super.send(" ");
			// A "> " reply means the debug prompt is still active, so no morph happens and false
			// is returned.
			if (waitfor(new String[] {"> "}, 2)) {
				super.send(" ");
				return morphed;
			}
			super.send(";");
			if (waitfor(new String[] {"< ", ";"}, 2)) {
				String tid = getTid();
				Node foundNode = findtl1MorphNode(tid);
				if (foundNode == null) {
					morphed = createNewTL1Node();
				} else {
					morphed = morph(foundNode);
				}
			}
		} catch (NodeFailedException nfe) {

		}
		return morphed;
	}

	protected void setPortType(String port, NodeInfo ni) {
	}

	protected boolean checkForNextDebugPrompt(String responseLine) {
		boolean found = false;
		Matcher nncliPromptMatcher = OpticalMultiserviceEdgeNNCLI.generalUtilitiesPromptPattern.matcher(responseLine);
		if (nncliPromptMatcher.find()) {
			try {
				// A failed morph is ignored, and the line still counts as a prompt.
				morph(160, -1);
			} catch (NodeFailedException nfe) {

			}
			found = true;
		} else {
			found = super.checkForNextDebugPrompt(responseLine);
		}
		return found;
	}

	public void postMorphSetup() {
		super.postMorphSetup();
		if (loggedIn) {
			try {
				challengeResponseHandler();
			} catch (NodeException ne) {
				
			}
		}
	}

	protected void stage7() throws NodeException {
		if (loginFailure || loggedIn) return;
		// These banners only set loggingIn; unlike the second wait, loggedIn() is not called here.
		if (waitfor(new String[] {"\u00FF\u00FF", "Restricted tools -","----> ","-------------------------------------------"}, 7)) {
			loggingIn = true;
			return;
		}
		send("");
		if (waitfor(new String[] {"-> ", "----> ", "-------------------------------------------"}, 7, true)) {
			loggedIn();
			return;
		}
		throwException("Unable to connect.\nThe port type is set to Debug, but the node doesn't appear to be in the debug mode.");
	}

	public int getMyDebugType() {
		return 116;
	}
	
	public int getMyNNCLIType() {
		return 160;
	}
	
	public int getMyTL1Type() {
		return 106;
	}
}
