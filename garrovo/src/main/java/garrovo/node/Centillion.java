/*
 * Logs into a password-only device in eight stages, then records its prompt. Stages 1–5 go through
 * the proxy when one is set, stage 6 calls the address, stage 7 sends the password, and stage 8
 * confirms a "# " or "> " prompt.
 */
package garrovo.node;

public class Centillion extends Node {
	
	public Centillion() {
		loginStages = 8;
		commandFinishedString = new String[] {"# ", "> "};
	}

	public void stagedLogin(int stage)
	throws NodeException
	{
		if (stage <= 5 && proxy != null)
			proxyConnect(stage);

		switch (stage) {
			case 6:
				if (!loggedIn && !called) {
					// Unlike other node types, no username is needed here.
					if (address == null || password == null)
						throwException("Not enough information to login.");
					else {
						if (proxy != null || call(address)) {
							called = true;
						} else {
							loginFailure = true;
							throwException("Unable to call " + address);
						}
					}
				}
				break;

			case 7:
				if (!loginFailure && !loggedIn) {
					//password required
					waitfor("assword:", 7);
					send(password);
				}
				break;

			case 8:
				if (!loginFailure && !loggedIn) {
					if (waitfor(new String[] {"# ", "> ",
							"onnection to host lost"}, 7)) {
						if (lastResponse.indexOf("onnection to host lost") == -1) {
							loggedIn();
							promptString = lastResponse.toString();
							// Keeps the text after the last newline, e.g. "...\nSwitch# " gives
							// "Switch# "; with no newline the index is 0 and the whole response is
							// kept.
							promptString = promptString.substring(promptString.lastIndexOf('\n')+1);
						}
						else
							throwException("Invalid login");
					} else
						throwException("Invalid login");
				}
				break;

		}
	}

	public void logout() {
		if (loggedIn) {
			send("exit");
			loggedIn = false;
			try { Thread.sleep(500); } catch (InterruptedException ife) {}
			hangup();
		}
	}
	
}
