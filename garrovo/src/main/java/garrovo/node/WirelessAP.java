package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.io.IOException;
import java.util.StringTokenizer;

public class WirelessAP extends Nncli {
	

	private boolean questionMarkPressed = false;

	/**
	 * WirelessAP node type constructor.
	 */
	public WirelessAP() {
		super();
		loginStages = 10;
		commandFinishedString = new String[] {"#", ">"};
	}	

	/**
	 * Set the nodeType attributes.
	 */
	public void setNodeInfo(NodeInfo ni) {
		super.setNodeInfo(ni);
		sshMode = sshModeForNode = ni.bool1;
	}
	
	public boolean isSSHCapable() {
		return true;
	}

	/**
	 * Sends a command to the node. Includes special handling of '?'.
	 */

	public void send() {

		if(currentCommand.indexOf('?') == -1) {
			super.send();
		} else {
			out.print(currentCommand);
			out.flush();
			responsePending = true;

			try {
				if(!waitfor("\n", 1))	{
					out.println();
					out.flush();
				} else {
					questionMarkPressed = true;
				}

			} catch (NodeFailedException exc) { }
		}
	}

	/**
	 * Handles a particular stage of the login sequence.
	 * @param stage the login stage.
	 * @throws NodeException if the stage is not successful
	 */
	public void stagedLogin(int stage) throws NodeException {

		if(stage <= 5 && proxy != null) {
			proxyConnect(stage);
		}
	
		switch(stage) {
		// Call the node unless already connected through the proxy
		case 6:
			if(!loggedIn && !called) {
				if(address == null || username == null || password == null) {
					throwException("Not enough information to login.");
				} else {
					if(proxy == null && !call(address,sshMode)) {
						loginFailure = true;
						throwException("Unable to call " + address);
					} else {
						called = true;
					}
				}
			}
			
			break;

		// Connection established. Wait for login: from node and send username.
		case 7:
			if(!loginFailure && !loggedIn) {
				if(waitfor(new String[] {"login:", "Login:", "Username:", "User:", ">"}, 7)) {
					if(lastResponse.indexOf(">")==-1 )
						send(username);
					else
						// already at a prompt, no credentials needed
						loggedIn();
				} else {
					throwException("Unable to connect");
				}
			}
			break;

		// Send user password.
		case 8:
			if(!loginFailure && !loggedIn) {
				if(waitfor(new String[] {"Password:", "password:"}, 7)) {
					send(password);
				} else {
					throwException("Unable to connect");
				}
			}

			break;

		// Turn off paging on the node's terminal
		case 9:
			if(!loginFailure && !loggedIn) {
				if(waitfor(new String[] {">", "#", "onnection to host lost"}, 7)) {

					if(lastResponse.indexOf("onnection to host lost") == -1) {
						if(nodeSubType == NodeSubTypeInterface.WLAN2300)	{
							send("set length 0");
						} else if(nodeSubType != NodeSubTypeInterface.WLAN2270 ) { // subtype 31 needs no paging command
							send("terminal paging off");
						} else {
							loggedIn();
						}
					} else {
						throwException("Invalid login");
					}

				} else {
					throwException("Invalid login");
				}
			}

			break;
		
		case 10:
			if(!loginFailure && !loggedIn) {
				waitfor(new String[] {">", "#"}, 7);
				loggedIn();
			}
			break;
		}
	}
	
	public void logout() {		
		if(loggedIn) {
			try {				
				for (int i = 0; i < 3; i++){
					send("exit");			
					waitfor(new String[] {">", "#"}, 5);
				}
			} catch(NodeFailedException e) {}
			
			loggedIn = false;
			
			try {
				// wait a bit to make it go away
				Thread.sleep(500);
			} catch (InterruptedException e) {}

			this.hangup();
		}	
	}
	
	/**
	 * Finds the prompt character, and the command line information.
	 */
	public void parsePrompt(String fullString) throws NodeFailedException {

		if(questionMarkPressed) {
			questionMarkPressed = false;
			out.write(21);
			out.flush();
		}

		infoString = null;
		
		if(nodeSubType != NodeSubTypeInterface.WLAN2270) {
			if(fullString != null && fullString.indexOf('(') != -1) {
				try {
					infoString = fullString.substring(fullString.indexOf('(') + 1, fullString.lastIndexOf(')'));
				} catch (StringIndexOutOfBoundsException e) {
					// if we have a ( but no ), then no other elements are in the prompt
				}
			}
		} else {
			if(fullString != null && fullString.indexOf(')') != -1) {
				try {
					infoString = fullString.substring(fullString.indexOf(')') + 1, fullString.lastIndexOf('>')).trim();
					
					if(infoString.length() == 0)
						infoString = null;
				} catch (StringIndexOutOfBoundsException e) {
					// ignore it if not there
				}
			}
		}

		if(fullString != null && fullString.indexOf('#') != -1) {
			promptChar = '#';
		} else {
			promptChar = '>';
		}
	}
	
	/**
	 * This node supports command completion by bringing up an AutotextPanel.
	 * @return true.
	 */
	public boolean isCommandCompletionSupported() {
		return true;
	}

	/**
	 * Build an AutotextPanel with autocompletion choices. Take what has been
	 * entered until "?" and send that to the node. The autocompletion
	 * choices will be displayed as '  highlight    Highlight str/pattern matches'.
	 * @param autotext the AutotextPanel to fill in.
	 * @param command the command to run "?" on
	 */
	public void getAutotextChoices(AutotextPanel autotext, String command) {
		autotext.removeAllChoices();
		send(command + "?");
		String responseLine;
		lastResponse.clear();
	
		try {
			if(nodeSubType!=NodeSubTypeInterface.WLAN2270) {
				while((responseLine = readResponseLine(7)) != null) {
					StringTokenizer tokens = new StringTokenizer(responseLine.trim(), " ");
					if(responseLine.startsWith(" ") && !responseLine.startsWith("        ") && tokens.hasMoreTokens()) {
						String newChoice = tokens.nextElement().toString();
						if(newChoice.length() > 0) {
							if (newChoice.indexOf('<') == -1)
								autotext.addChoice(new AutotextEntry(0, newChoice));	
						}
					}
				}
			} else {
				while((responseLine = readResponseLine(7)) != null) {
					StringTokenizer tokens = new StringTokenizer(responseLine.trim(), " ");
					if(tokens.hasMoreTokens()) {
						String newChoice = tokens.nextElement().toString();
						if(newChoice.length() > 0) {
							if (newChoice.indexOf('<') == -1)
								autotext.addChoice(new AutotextEntry(0, newChoice));
						}	
					}
				}
			}

			try {
				Thread.sleep(50);
			} catch(InterruptedException exc) { }
		} catch(NodeFailedException e) { }

		if(!command.endsWith(" ") && command.length() != 0) {
			int lastSpaceIndex = command.lastIndexOf(' ');
			if(lastSpaceIndex == -1) {
				autotext.setInitialFilter(command); 
			} else {
				autotext.setInitialFilter(command.substring(lastSpaceIndex + 1)); 
			}
		} else {
			autotext.setInitialFilter("");
		}
		autotext.sortChoices();
	}

	/**
	 * Check for "--More (q=Quit" or "--More--" and send a space if either is present.
	 * @param line the line to check for the string.
	 * @return true if the text was contained in the supplied line.
	 */
	public boolean checkForMore(MutableString line) throws NodeFailedException {
		if((line.indexOf("--More (q=Quit") != -1) ||
			(line.indexOf("--More--") != -1)) {
			waitforSilencePeriod(10);
			send(' ');
			skipBackspaces();
			return true;
		} else {
			return false;  
		}
	}
	protected void skipBackspaces() throws NodeFailedException {
		try {
			char c = '\b', lastc = 0;
			in.mark(2);
			while (c == '\b' || (c == ' ' && lastc == '\b')) {
				// skip backspaces and the spaces that follow them
				lastc = c;
				in.mark(2);
				c = read(7000);
			}
			in.reset();
			in.mark(80);
			do {
				c = read(7000);

				if (c == ' ') {
					continue;
				} else if (c == '\b') {
					skipBackspaces();
				} else {
					in.reset();
				}
				break;
			} while (true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
