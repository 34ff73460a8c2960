package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * communication channel for Nncli devices
 * 
 */
public class Nncli extends Node {
	/**
	 * Set by send() when a '?' query was answered with a line; parsePrompt() then erases the line
	 * with Ctrl-U.
	 */
	private boolean questionMarkPressed = false;
	
	public Nncli() {
		loginStages = 10;
		// These markers have no trailing space, unlike Neptune's, so any '#' or '>' can end a
		// command.
		commandFinishedString = new String[]{"#",">"};
	}
	
	/**
	 * Set some useful properties of the node as it is configured
	 */
	@Override
	public void setNodeInfo(NodeInfo ni) {
		super.setNodeInfo(ni);
		sshMode = sshModeForNode = ni.bool1;
	}
	
	@Override
	public boolean isSSHCapable() {
		return true;
	}
	
	@Override
	public void send() {
		if (currentCommand.indexOf('?') == -1) {
			super.send();
			return;
		}
		out.print(currentCommand);
		out.flush();
		responsePending = true;
		try {
			if (!waitfor("\n", 1)) {
				// there wasnt a question, so we missed the first char of the next command
				// so reset the waitfor and send newline
				out.println();
				out.flush();
			} else {
				questionMarkPressed = true;
			}
		} catch(NodeFailedException exc) {}
	}

	/**
	 * Method to get the command to stop showing output page by page
	 * 
	 * @return 
	 */
	public String getMoreOffCommand() {
		// Sent at stage 9 and waited on at stage 10. If an override returns null, both steps are
		// skipped.
		return "terminal paging off";
	}
	
	/**
	 * Each call to stagedLogin will progress the node through the process of
	 * calling and logging into the device. This allows the login to be timed,
	 * ie: those delays deemed to cause device audits to fail can be attributed
	 * a stage and have a deliberate delay inserted for that stage.
	 * 
	 * @param stage    the number of the login stage, one higher than the last time 
	 *                 the method was called.
	 * @throws NodeException
	 */
	@Override
	public void stagedLogin(int stage) throws NodeException {
		if ((stage <= 5) && (proxy!=null)) {
			proxyConnect(stage);	
		}
		switch (stage) {
			case 6:
				if (!loggedIn && !called) {
					if ((address == null) || (username == null) || (password == null)) {
						throwException("Not enough information to login.");
						break;
					}
					if ((proxy == null) && !call(address, sshMode)) {
						loginFailure = true;
						throwException("Unable to call " + address);
						break;
					}
					called = true;
				}
				break;
			case 7:
				// Over ssh the username and password are handled by the transport, so stages 7 and
				// 8 are skipped.
				if (!loginFailure && !loggedIn && !sshMode) {
					// A '>' means the device went straight to its prompt, so the username and
					// password steps are skipped.
					if (waitfor(new String[] {"login:", "Login:", "Username:", "User:", ">" }, 7)) {
						// some devices drop straight into the prompt string,
						// rather than first ask for a username and password
						if (lastResponse.indexOf(">")==-1) {
							send(username);
						} else {
							loggedIn();
						}
					} else {
						throwException("Unable to connect");
					}
				}
				break;
			case 8:
				if (!loginFailure && !loggedIn && !sshMode) {
					waitfor(new String[] {"Password:", "password:"}, 7);
					send(password);
				}
				break;
			case 9:
				if (!loginFailure && !loggedIn) {
					if (waitfor(new String[] {">", "#", "onnection to host lost"}, 7)) {
						if (lastResponse.indexOf("onnection to host lost") == -1) {
							if (getMoreOffCommand() != null) send(getMoreOffCommand());
						} else {
							throwException("Invalid login");
						}
					} else {
						throwException("Invalid login");
					}
				}
				break;
			case 10:
				if (!loginFailure && !loggedIn) {
					if (getMoreOffCommand()!=null) waitfor(new String[] {">", "#"}, 7);
					loggedIn();
				}
				break;
		}
	}
	
	@Override
	public void logout() {
		if (loggedIn) {
			try {
				// Sends "exit" three times so that nested modes are left before the session is
				// hung up. Failures are ignored, so hangup() always runs.
				for (int i=0; i<3; i++) {
					send("exit");
					waitfor(new String[] {">","#"} , 5);
				}
			} catch (NodeFailedException e) {
			}
			loggedIn = false;
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException exc) {}
		
			hangup();
		}
	}
	
	/**
	 * Determine the prompt penuiltimate character that indicates the node is ready for another
	 * command, as well as anythign else that might be affected by said prompt
	 * The string is passed in as a stringbuffer as it wont generally be longer than one token
	 * and using a stringbuffer will minimize conversions to and from strings
	 */
	@Override
	public void parsePrompt(String fullString) throws NodeFailedException {
		//if we just pressed question mark, clear the line after processing
		if (questionMarkPressed) {
			questionMarkPressed = false;
			// Ctrl-U erases the echoed query. The silence wait then drops the node's redraw.
			out.write(21);
			out.flush();
			waitforSilencePeriod(100);
		}
		if (fullString != null && fullString.indexOf('(') != -1) {
			try {
				// The text between the first '(' and the last ')' becomes infoString. A ')'
				// missing or placed before the '(' makes substring throw, which leaves infoString
				// null.
				infoString = fullString.substring(fullString.indexOf('(') + 1, fullString.lastIndexOf(')'));
			} catch (StringIndexOutOfBoundsException sioobe) {
				infoString = null;
			}
		} else {
			infoString = null;
		}
		if (fullString == null || fullString.indexOf('#') == -1) {
			promptChar = '>';
		} else {
			promptChar = '#';
		}
		return;
	}

	/**
	 * Returns true if the node supports command completion.
	 */
	public boolean isCommandCompletionSupported() {
		return true;
	}

	/**
	 * This method is called intermitently by the host application whenever the user does
	 * something that might change the contents of the autocomplete panel. For instance, it 
	 * might be called when the user starts to enter the command text, or when they delete some
	 * of the command text, or type a space. 
	 * This method will send the command up to the node. It will look at the response returned
	 * by the node and determine (as best it can) the possible completions and enter them in the 
	 * autotext panel.
	 * @param autotext An autotext object to which the choicse will be added.
	 * @param command The current command text. NOTE: this wont <i>always</i> be correct if the
	 * user has done something like hit space while typing; the existance or lack of a single
	 * space between words will not be reflected in this text as the keyboard events are captured
	 * before the text is filtered. If this is an issue for the node we are talking to, then 
	 * something might have to be done about this; since this is a relatively rare situation, I 
	 * scant see it used as an excuse to change the method signature at this time.
	 */
	public void getAutotextChoices(AutotextPanel autotext, String command) {
		autotext.removeAllChoices();
		
		send(command + '?');
		lastResponse.clear();
		
		try {
			String responseLine;
			while ((responseLine = readResponseLine(7)) != null) {
				StringTokenizer tokens = new StringTokenizer(responseLine.trim(), " ");
				// Choices are lines with a leading space but fewer than eight of them.
				// Deeper-indented lines are taken as wrapped help text.
				if (responseLine.startsWith(" ") && !responseLine.startsWith("        ") && tokens.hasMoreTokens()) {
					String newChoice = tokens.nextElement().toString();
					if (newChoice.length() > 0 && newChoice.indexOf('<') == -1) {
						autotext.addChoice(new AutotextEntry(0, newChoice));
					}
				}
			}
			try {
				Thread.sleep(50);
			} catch(InterruptedException exc) {}
		} catch(NodeFailedException exc) {}

		if (!command.endsWith(" ") && command.length() != 0) {
			int lastSpaceIndex = command.lastIndexOf(' ');
			if (lastSpaceIndex == -1) {
				autotext.setInitialFilter(command);
			} else {
				// The +1 drops the space, so "show ip" gives the filter "ip".
				autotext.setInitialFilter(command.substring(lastSpaceIndex + 1));	
			}
		} else {
			autotext.setInitialFilter("");
		}
		// sort the choices by their names
        autotext.sortChoices();
	}
	
	/**
	 * Checks for the "--More (q=Quit" or "---More---" message which the node sends whenever it has 
	 * sent a block of long text.  If we find the above text we wait for a tick, send
	 * a space, then skipBackspace to absorb the backspaces which typically (but not
	 * always) follow.
	 * 
	 * Returns True if the line contains the '--More ...' string, false otherwise.
	 *
	 * @param line  The response line read back from the node.
	 * @return 
	 */
	@Override
	public boolean checkForMore(MutableString line) throws NodeFailedException {
		// The delay lets the pager finish before the space is sent, which asks for the next page.
		if ((line.indexOf("--More (q=Quit") != -1) || (line.indexOf("---More---") != -1)) {	
			waitforSilencePeriod(10);		
			send(' ');	
			skipBackspaces();
			return true;
		}
		return false;
	}


	/**
	 * Skips over the actual backspace characters that sometimes follow the --More message,
	 * together with the spaces between them.
	 */
	@Override
	protected void skipBackspaces() throws NodeFailedException {
		try {
			// Starts as backspace so the loop runs at least once.
			char c = 0x08;
			char lastc = 0x00;
			// to enable resetting the stream after we have read a character we might need to push
			// back do a mark afterwards
			in.mark(2);
			// c is either backspace or space, but if it is space, lastc has to be backspace.
			while (c == 0x08 || (c == ' ' && lastc == 0x08)) {
				// mark the stream
				in.mark(2);		
				lastc = c;
				// c = the next character in the stream
				c = read(7000);						
			}
			// roll back to the marked point.
			// (either 0 or 1 characters ago, if there were no backspaces wouldn't want to move the stream forward since hey,
			//  we haven't actually dealt with what it may currently be pointing at yet !! )
			in.reset();
			// A mark limit of 80 allows that many spaces to be read ahead and still rolled back.
			in.mark(80);
			// Also skips a run of spaces if it is followed by further backspaces
			do {
				// A space run that is not followed by a backspace is normal output, so the stream
				// is rewound to the start of the run.
				if (c != ' ') {
					in.reset();
					return;
				} 
				// c = the next character in the stream
				c = read(7000);		
			} while (c != 0x08);				
			// Recurses to consume the next run of backspaces.
			skipBackspaces();
			return;
		
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}	
	}

}
