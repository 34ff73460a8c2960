/*
 * Logs into a network element through the EC1 shell in ten stages. Stages 1 to 5 go through
 * proxyConnect when a proxy is set, and stages 6 to 9 are passed to EC1. Stage 10 sends send_ne
 * for neId and waits for the ">> " prompt. While neLogin is set, an "exit" command becomes a
 * logout.
 */
package garrovo.node;

public class OPTeraMetro4000 extends EC1 {

	public OPTeraMetro4000() {

		super();
		loginStages = 10;
		commandFinishedString   =  new String[] {">> "};

	}

	public void stagedLogin(int stage) throws NodeException {
		if (stage <= 5 && proxy != null) proxyConnect(stage);
		switch (stage) {
		case 6:
			super.stagedLogin(6);
			break;
		case 7:
			super.stagedLogin(7);
			break;
		case 8:
			super.stagedLogin(8);
			break;
		case 9:
			super.stagedLogin(9);			
			break;
		case 10:
			if (!loginFailure && !loggedIn){
				waitfor(new String[] {"EC1#%> "}, 7);
				send("send_ne -c " + neId);
				if (waitfor(new String[] {">> "}, 20)) {
					send("");
					loggedIn();
				} else throwException("Unable to connect to this NE " + neId);
			}
			break;
		}
	}

	public boolean commandInterceptionAllowed(String command) {
		return true;
	}

	public void send(String command) {
		// The match ignores case, so "EXIT" also logs out instead of reaching the element.
		if (neLogin && command.equalsIgnoreCase("exit")) {
			logout();
			return;
		}
		super.send(command);
	}

	public void logout() {
		if (loggedIn) {
			if (neLogin) {
				send("Logout");
				neLogin = false;
			}
			loggedIn = false;
			try {
				Thread.sleep(500);
			} catch (InterruptedException ie) {
			}
			hangup();
		}
	}


}
