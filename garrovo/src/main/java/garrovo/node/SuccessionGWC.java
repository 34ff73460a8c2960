package garrovo.node;

/**
 * Handles the GWC module
 */
public class SuccessionGWC extends Node {

	/**
	 * Constructor sets commandFinishedString to the ">" prompt.
	 */
	public SuccessionGWC() {
		commandFinishedString = new String[] { ">" };
	}

	/**
	 * Perform the login process.
	 * 
	 * <p>
	 * Logic as follows:
	 * <ul>
	 * <li>6 - Call the host unless a proxy is used.
	 * <li>7 - Send username and password
	 * <li>8 - Capture the prompt.
	 * </ul>
	 */
	public void stagedLogin(int stage) throws NodeException {
		if (loginFailure) {
			return;
		}

		if (stage <= 5 && proxy != null) {
			proxyConnect(stage);
		}

		switch (stage) {
			case 6:
				if (address == null || password == null) {
					throwException("Unknown login details");
				} else if (proxy == null && !call(address)) {
					loginFailure = true;
					throwException("Unable to connect");
				} else {
					called = true;
				}
				break;
			case 7:
				// send the user and password strings
				if (!loginFailure && !loggedIn) {
					send("");
					if (!waitfor(new String[] { "login:", "assword:",
							"password=", "Telnet session ready!",
							"Session is already in use", "Customer login" }, 3)) {
						throwException("No response");
					} else {
						if (lastResponse.indexOf("login:") != -1) {
							// Login prompt - login using the username
							send(username);
							if (!waitfor(new String[] { "assword:", "assword=",
									"Telnet session ready!",
									"Session is already in use", "Customer login" },
									3)) {
								throwException("Unable to connect.");
							}
						}

						if (lastResponse.indexOf("assword") != -1) {
							// provide secret
							try {
								Thread.sleep(100);
							} catch (InterruptedException ie) {
							}
							for (int i = 0; i < password.length(); i++) {
								send(password.charAt(i));
								try {
									Thread.sleep(100);
								} catch (InterruptedException ie) {
								}
							}
							out.print('\n');
							out.flush();
							if (!waitfor(new String[] { "Telnet session ready!",
									"Session is already in use", "Customer login",
									"Login incorrect" }, 7)) {
								throwException("Unable to connect");
							}
						}

						if (lastResponse.indexOf("Session is already in use") != -1) {
							throwException("Session is already in use");
						}

						if (lastResponse.indexOf("Login incorrect") != -1) {
							throwException("Invalid login");
						}

						if (lastResponse.indexOf("Telnet session ready!") != -1
								|| lastResponse.indexOf("Customer login") != -1) {
							// Telnet ready - send a carriage return
							send("");
						} else {
							throwException("No response after login");
						}
					}
				}
				break;
			case 8:
				if (!loggedIn && !loginFailure) {
					// Capture prompt string.
					capturePromptString(1000);
					parsePrompt(promptString);
					loggedIn();
				}
				break;
		}
	}

	/**
	 * Log the user onto the GWC node interface.
	 * 
	 * @exception NodeException
	 *                 Thrown if a problem occurs, such as a timeout
	 */
	public boolean login() throws NodeException {
		try {
			if (proxy != null) {
				for (int i = 0; i <= 5; i++) {
					proxyConnect(i);
				}
			}

			if (address == null || password == null) {
				throwException("Unknown login details");
			} else if (proxy == null && !call(address)) {
				loginFailure = true;
				throwException("Unable to connect");
			} else {
				called = true;
			}

			if (!loginFailure && !loggedIn) {
				send(username);
				boolean passwordSent = false;
				while (!passwordSent) {
					if (!waitfor(new String[] { "assword:", "password=" }, 60)) {
						if (lastResponse.indexOf("login:") != -1) {
							// Login prompt - login using the username
							send(username);
						} else {
							throwException("No response");
						}
					} else {

						if (lastResponse.indexOf("assword") != -1) {
							// Pause briefly before sending the password
							waitfor(new String[] { "dummy" }, 2000L, false,
									false);
							passwordSent = true;
							send(password);
							break;
						}
					}
				}
				if (!waitfor(new String[] { "Telnet session ready!",
						"Session is already in use", "Customer login",
						"Login incorrect" }, 60)) {
					throwException("Unable to connect");
				}

				if (lastResponse.indexOf("Session is already in use") != -1) {
					throwException("Session is already in use");
				}

				if (lastResponse.indexOf("Login incorrect") != -1) {
					throwException("Invalid login");
				}

				if (lastResponse.indexOf("Telnet session ready!") != -1
						|| lastResponse.indexOf("Customer login") != -1) {
					// Telnet ready - send a carriage return
					send("");
				} else {
					throwException("No response after login");
				}
			}

			if (!loggedIn && !loginFailure) {
				capturePromptString(1000);
				String banner = lastResponse.toString();
				if (banner.lastIndexOf("\n* * * *") != -1) {
					banner = banner.substring(0, banner.lastIndexOf("\n* * * *"));
				}
				if (banner.endsWith(">")) {
					banner = banner.substring(0, Math.max(0, banner.lastIndexOf("\n")));
				}
				banner = banner.replaceAll("", ""); 
				if (banner.trim().length()>0 && responsePrinter!=null) responsePrinter.println(banner);
				parsePrompt(promptString);
				loggedIn();
			}
		} catch (NodeFailedException nfe) {
			throwException("Unable to connect: " + nfe.getMessage());
		}
		return loggedIn;
	}

	/**
	 * Send a String of characters to the GWC node interface, one character
	 * at a time, followed by an empty send.
	 * 
	 * @param s
	 *            the String of characters to send.
	 */
	public void send(String s) {

		// Type the string to the console - a character at a time
		// just in case the node is working at the wrong speed.
		try {
			Thread.sleep(100);
		} catch (InterruptedException ie) {
		}
		for (int i = 0; i < s.length(); i++) {
			send(s.charAt(i));
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
			}
		}
		// Send an empty string.
		super.send("");

		// Save this command String
		currentCommand = s;
		currentCommandLength = currentCommand.length();
	}

	/**
	 * Stop the Succession GWC command in progress. Does nothing.
	 */
	public void stopCommandInProgress() {
	}

	/**
	 * Logs out of the GWC node interface.
	 */
	public void logout() {
		if (!loggedIn) {
			return;
		}
		// When reached through a proxy, log out of the far end first.
		if (proxy != null && NodeManager.isProxyCompleteAtEndOfProxyChain(this)) {
			send("logout");
			try {
				waitfor(new String[] { "Connection to ", "Connection " }, 60);
				waitfor("closed by foreign host.", 60);
			} catch (NodeFailedException nfe) {
				nfe.printStackTrace();
			}
		}

		// Terminate the connection.
		hangup();
		loggedIn = false;
	}

	/**
	 * Sends a command to the Succession GWC to initialize itself.
	 * 
	 * @exception NodeFailedException
	 *                Thrown if a problem is encountered.
	 */
	public void postMorphSetup() throws NodeFailedException {
		send("");
		capturePromptString();
	}

	public void parsePrompt(String fullString) {
		if (fullString.indexOf('>') != -1) {
			infoString = fullString.substring(0, fullString.indexOf('>')).trim();
			if (infoString.length()==0) infoString=null;
		} else {
			infoString=null;
		}
	}
	
	public boolean logoutOnDeselect() {
		return true;
	}
}
