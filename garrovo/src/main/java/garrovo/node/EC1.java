package garrovo.node;

/**
 * Gateway shell of an optical network element controller.  Logs in like a
 * UNIX host and sets the fixed shell prompt "EC1#%> ".  Subclasses reach
 * their network element from that prompt with "send_ne".
 */
public class EC1 extends Node {

	/** True while a network element session (send_ne) is open. */
	boolean neLogin = false;

	public EC1() {
		// Stages 1 to 5 are the proxy stages; 6 to 9 are the gateway login.
		loginStages = 9;
		commandFinishedString = new String[] {"EC1#%> "};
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
		case 7:  // Send username
			if (!loginFailure && !loggedIn) {
				if (waitfor(new String[] {"login:", "Login:"}, 7))
					send(username);
				else
					throwException("Unable to connect");
			}
			break;
		case 8:  // Send password
			if (!loginFailure && !loggedIn) {
				waitfor(new String[] {"Password:", "password:"}, 7);
				send(password);
			}
			break;
		case 9:  // Shell prompt, then the fixed prompt
			if (!loginFailure && !loggedIn) {
				if (!waitfor(new String[] {"# ", "$ ", "> ", "% ", "ogin incorrect"}, 10))
					throwException("Unable to log in");
				if (lastResponse.indexOf("ogin incorrect") != -1)
					throwException("Invalid login");
				send("exec /usr/bin/env 'PS1=EC1#%> ' /bin/sh -im");
				waitfor(new String[] {"\n"}, 7);
				if (loginStages == 9) {
					waitfor(new String[] {"EC1#%> "}, 7);
					loggedIn();
				}
			}
			break;
		}
	}

	public void send(String command) {
		if (command.trim().startsWith("send_ne")) neLogin = true;
		super.send(command);
	}

	public void logout() {
		if (loggedIn) {
			send("exit");
			loggedIn = false;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			hangup();
		}
	}
}
