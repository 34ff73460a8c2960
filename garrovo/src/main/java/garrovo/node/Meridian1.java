package garrovo.node;

/**
 * Meridian 1 / CS 1000 call server.  Logs in at the ">" prompt with
 * "LOGI user" and "PASS?"; pdtLogin() enters the PDT shell (Ctrl-P D T).
 */
public class Meridian1 extends Node {

	public Meridian1() {
		// Stages 1 to 5 are the proxy stages, 6 to 9 the login.
		loginStages = 9;
		commandFinishedString = new String[] {"\n>", "\n.", "pdt> "};
		promptChar = '>';
	}

	public void stagedLogin(int stage) throws NodeException {
		if (stage <= 5 && proxy != null) proxyConnect(stage);

		switch (stage) {
		case 6:  // Call and connect
			if (!loggedIn && !called) {
				if (address == null || username == null || password == null)
					throwException("Not enough information to login.");
				else if (proxy == null && !call(address, sshMode)) {
					loginFailure = true;
					throwException("Unable to call " + address);
				} else
					called = true;
			}
			break;
		case 7:  // Get the prompt and log in
			if (!loginFailure && !loggedIn) {
				send("");
				if (waitfor(new String[] {">"}, 7))
					send("LOGI " + username);
				else
					throwException("Unable to connect");
			}
			break;
		case 8:  // Password
			if (!loginFailure && !loggedIn) {
				if (waitfor(new String[] {"PASS?"}, 7))
					send(password);
				else
					throwException("No password prompt");
			}
			break;
		case 9:  // Logged in, or refused
			if (!loginFailure && !loggedIn) {
				if (waitfor(new String[] {"\n>", "INVALID", "NPR"}, 10)
						&& lastResponse.indexOf("INVALID") == -1 && lastResponse.indexOf("NPR") == -1)
					loggedIn();
				else {
					loginFailure = true;
					throwException("Invalid login");
				}
			}
			break;
		}
	}

	/**
	 * Enters the PDT shell with the node's user and password.
	 * @return true if the pdt prompt was reached
	 */
	public boolean pdtLogin() {
		try {
			send(new char[] {'\u0010', 'd', 't'});
			if (!waitfor(new String[] {"sername:", "ogin:"}, 7)) return false;
			send(username);
			if (!waitfor(new String[] {"assword:"}, 7)) return false;
			send(password);
			return waitfor(new String[] {"pdt> "}, 10);
		} catch (NodeFailedException e) {
			return false;
		}
	}

	public void logout() {
		if (loggedIn) {
			send("LOGO");
			loggedIn = false;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			hangup();
		}
	}
}
