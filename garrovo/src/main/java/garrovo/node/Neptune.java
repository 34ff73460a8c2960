package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;
import garrovo.map.IpPort;
import garrovo.map.MacAddress;
import garrovo.node.utils.NodeTimer;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * communication channel for Neptune devices
 * 
 */
public class Neptune extends Node {
	/**
	 * Set by send() when a '?' query was answered with a line; parsePrompt() clears it and then
	 * clears the node's command line.
	 */
	private boolean questionMarkPressed = false;
	/**
	 * Cleared while getAutotextChoices() reads the completion response and set back to true when
	 * it finishes.
	 */
	private boolean processHyperlinks = true;
	private boolean hyperlinkMode = false;
	/**
	 * ESC [ A, the VT100 cursor-up sequence. The node can emit it while it redraws a prompt, so
	 * lines holding it are skipped and are never taken as the prompt.
	 */
	private final String VT100_UP = "\u001b[A";
	
	public Neptune() {
		// Stages 1 to 5 belong to the proxy connection and stages 6 to 10 to the device login, so
		// stagedLogin() is called with every stage from 1 to 10.
		loginStages = 10;
		// The trailing space is part of each marker, so a '#' or '>' inside output text does not
		// end a command.
		commandFinishedString = new String[]{"# ", "> "};
		ignoreVT100 = true;
	}

	@Override
	public boolean isSSHCapable() {
		return true;
	}

	/**
	 * Set some useful properties of the node as it is configured
	 */
	@Override
	public void setNodeInfo(NodeInfo ni) {
		super.setNodeInfo(ni);
		// Both flags take the ssh choice handed to the factory through NodeInfo.bool1.
		sshMode = sshModeForNode = ni.bool1;
	}

	/**
	 * Returns true if the node supports the captured parameter syntax. If so, command arguments encased in
	 * single qoutes will be treated as single arguments.
	 * @param command
	 * @return
	 */
	@Override
	public boolean allowsExtendedSyntax(String command) {
		return true;
	}

	@Override
	public void send() {
		// A command without '?' is sent the normal way. A '?' makes the node answer with a help
		// listing instead of running the command.
		if (currentCommand.indexOf('?') == -1) {
			super.send();
			return;
		}

		// The command is printed with no newline, because the '?' is enough to trigger the node's
		// reply.
		out.print(currentCommand);
		out.flush();
		responsePending = true;
		// if we sent ?, then the node sends us a question asking if we really
		// really want to send it or not
		try {
			// Waits 1 for a newline. Without one, the node is taken to have read no query, so a
			// newline is sent to finish the line.
			if (!waitfor("\n", 1)) {
				// there wasnt a question, so we missed the first char of the
				// next command
				// so reset the waitfor and send newline
				out.println();
				out.flush();
			} else {
				questionMarkPressed = true;
			}
		} catch (NodeFailedException exc) {
		}
	}

	/**
	 * Each call to stagedLogin will progress the node through the process of calling and logging into the device. This
	 * allows the login to be timed, ie: those delays deemed to cause device audits to fail can be attributed a stage
	 * and have a deliberate delay inserted for that stage.
	 * 
	 * @param stage
	 *            the number of the login stage, one higher than the last time the method was called.
	 * @throws NodeException
	 */
	@Override
	public void stagedLogin(int stage) throws NodeException {
		// Stages 1 to 5 only drive the proxy, and only when one is configured. Without a proxy
		// they do nothing.
		if ((stage <= 5) && (proxy != null)) {
			proxyConnect(stage);
		}
		switch (stage) {
		case 6:
			// The called flag keeps a repeated stage 6 from dialling a second time.
			if (!loggedIn && !called) {
				if ((address == null) || (username == null) || (password == null)) {
					throwException("Not enough information to login.");
					break;
				}

				// When a proxy is used, proxyConnect has already opened the channel, so call() is
				// skipped.
				if ((proxy == null) && !call(address, sshMode)) {
					loginFailure = true;
					throwException("Unable to call " + address);
					break;
				}
				called = true;
				// Over ssh the credentials are handled by the transport, so the login is finished
				// here. Stages 7 to 9 then skip because loggedIn is true, and stage 10 runs again
				// because of its sshMode clause.
				if (sshMode) {
					waitfor(new String[] { "# ", "> " }, 7);
					send("set cli more off");
					loggedIn();
				}
			}
			break;
		case 7:
			if (!loginFailure && !loggedIn) {
				if (waitfor(new String[] { "login:", "Login:" }, 3)) {
					send(username);
				} else {
					throwException("Unable to connect");
				}
			}
			break;
		case 8:
			if (!loginFailure && !loggedIn) {
				waitfor(new String[] { "Password:", "password:" }, 7);
				send(password);
			}
			break;
		case 9:
			if (!loginFailure && !loggedIn) {
				if (waitfor(new String[] { "# ", "> ", "onnection to host lost" }, 7)) {
					// The text is matched without its first letter so that both "Connection" and
					// "connection" are caught.
					if (lastResponse.indexOf("onnection to host lost") == -1) {
						send("set cli more off");
					} else {
						throwException("Invalid login");
					}
				} else {
					throwException("Invalid login");
				}
			}
			break;
		case 10:
			// In ssh mode this stage also runs after login, to absorb the prompt that follows "set
			// cli more off" and to record promptString.
			if (!loginFailure && (!loggedIn || sshMode)) {
				waitfor(new String[] { "# ", "> " }, 7);

				// In case we get extra prompt, which will happen if terminal speed check is enabled on
				// the node.
				if (lastResponse.indexOf(VT100_UP) != -1) {
					waitfor(new String[] { "# ", "> " }, 7);
				}
				loggedIn();
				promptString = lastResponse.toString();
                // Keeps only the last line of the response. For example, "...\nuser@host> "
                // becomes "user@host> ".
                promptString = promptString.substring(promptString.lastIndexOf('\n') + 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void logout() {
		if (loggedIn) {
			// The sleep gives "quit" time to reach the node before hangup() closes the channel.
			send("quit");
			loggedIn = false;

			try {
				Thread.sleep(500);
			} catch (InterruptedException exc) {
			}

			hangup();
		}
	}
	
	/**
	 * Test a line to see if a command has been completed or not.  A base class implementation is supplied
	 * to determine if we have at least one line in the response and the last line is a prompt.
	 * Derived classes might need to override depending on the idiosycracites of the node.
	 * @param 
	 * @return true if the last line indicates a the command has been completed, false otherwise.
	 */
	@Override
	public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException {
		// A line holding the cursor-up sequence is a redrawn prompt, so it does not count as
		// command completion.
		return super.checkForNextPrompt(responseLine) && (responseLine.indexOf(VT100_UP) == -1);
	}

	/**
	 * Determine the prompt penuiltimate character that indicates the node is ready for another command, as well as
	 * anythign else that might be affected by said prompt.  Also sets some relevant variables.
	 * No return value. Sets the variable promptchar to match the prompt penuiltimate character and
	 * hyperlinkmode to reflect the mode of the node.
	 */
	@Override
	public void parsePrompt(String fullString) throws NodeFailedException {
		//if we just pressed question mark, clear the line after
		//processing
		if (questionMarkPressed) {
			questionMarkPressed = false;
			clearNodeCommandLine();
		}
		// Any '#' anywhere in the prompt makes promptChar '#'. A null or '#'-free prompt gives
		// '>'.
		if (fullString == null || fullString.indexOf('#') == -1) {
			promptChar = '>';
		} else {
			promptChar = '#';
		}
		
		hyperlinkMode = false;
	}

	/**
	 * Skips the lines containing the VT100 cursor-up sequence within the first two lines of a response.
	 * 
	 * @param
	 * @return true if the line is to be skipped, false otherwise.
	 */
	@Override
	public boolean checkForSkipLine(MutableString responseline) {
		// Only the first two lines of a response are checked, since that is where the redrawn
		// prompt appears.
		if ((numberOfResponseLines <= 2) && (responseline.indexOf(VT100_UP) != -1)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isCommandCompletionSupported () {
		return true;
	}
	
	/**
	 * This method is called intermitently by the host application whenever the user does something that might change
	 * the contents of the autocomplete panel. For instance, it might be called when the user starts to enter the
	 * command text, or when they delete some of the command text, or type a space. This method will send the command
	 * up to the node. It will look at the response returned by the node and determine (as best it can) the possible
	 * completions and enter them in the autotext panel.
	 * 
	 * @param autotext
	 *            An autotext object to which the choicse will be added.
	 * @param command
	 *            The current command text. NOTE: this wont <i>always</i> be correct if the user has done something
	 *            like hit space while typing; the existance or lack of a single space between words will not be
	 *            reflected in this text as the keyboard events are captured before the text is filtered. If this is an
	 *            issue for the node we are talking to, then something might have to be done about this; since this is
	 *            a relatively rare situation, I scant see it used as an excuse to change the method signature at this
	 *            time.
	 */
	@Override
	public void getAutotextChoices(AutotextPanel autotext, String command) {
		autotext.removeAllChoices();
		// A partial word is typed one character at a time and then followed by a tab, so the node
		// completes it in place. After a trailing space, the node is asked with '?' to list the
		// next words.
		if (command.length() > 0 && !command.endsWith(" ")) {
			for (int i = 0; i < command.length(); i++) {
				send(command.charAt(i));
			}
			send('\t');
		} else if (command.endsWith("?")) {
			send(command);
		} else {
			send(command + '?');
		}
		boolean error = false;
		// Cleared so the completion echo is not mixed with earlier output.
		lastResponse.clear();
		try {
			processHyperlinks = false;
			// Waits up to 500 for a newline. If none comes, the node only echoed a tab-completion
			// on the same line.
			if (!waitfor("\n", 500L)) {
				// the response never got a newline, so its just an echo of the partial command
				if (lastResponse.length() > command.length() + 1) {
					// the node completed the command for us; offer the completed part as the only choice
					autotext.setInitialFilter("");
					int startOfCommand = Math.max(lastResponse.lastIndexOf("> "), lastResponse.lastIndexOf("# "));
					if (startOfCommand != -1) {
						// Skips past "> " and the characters the user typed, leaving only the text
						// the node added.
						autotext.addChoice(new AutotextEntry(0, lastResponse.substring(startOfCommand + 2
								+ command.length()).trim()));
					} else {
						autotext.addChoice(new AutotextEntry(0, lastResponse.substring(command.length()).trim()));
					}
				}
			} else {
				responsePending = true;
				String responseLine;
				// The loop ends when readResponseLine returns null. Any NodeFailedException
				// abandons the read and falls through to clearNodeCommandLine().
				while ((responseLine = readResponseLine(7)) != null) {
					// After a syntax error, or on the header line, the remaining lines are read but ignored.
					if (error || responseLine.indexOf("ossibilities are") != -1) {
						continue;
					}
					if (responseLine.indexOf("yntax err") != -1) {
						error = true;
						continue;
					}
					StringTokenizer tokens = new StringTokenizer(responseLine.trim(), " ");
					try {
						// Lines with "<" describe argument placeholders and lines with "[edit]"
						// are context banners, so neither is a keyword. For these, the first token
						// is taken as the choice.
						if (responseLine.indexOf("<") == -1 && responseLine.indexOf("[edit]") == -1) {
							String newChoice = tokens.nextElement().toString();
							// Tokens containing "^" or "|" are not valid completions, so they are
							// kept out of the autocomplete list
							if (newChoice.length() > 0 && newChoice.indexOf('^') == -1 && newChoice.indexOf('|') == -1) {
								autotext.addChoice(new AutotextEntry(0, newChoice));
							}
						} else if ((responseLine.indexOf("<") == -1) && (responseLine.startsWith("> "))) {
							tokens.nextElement();
							String newChoice = tokens.nextElement().toString();
							if (newChoice.length() > 0 && newChoice.indexOf('^') == -1 && newChoice.indexOf('|') == -1) {
								autotext.addChoice(new AutotextEntry(0, newChoice));
							}
						} 
					} catch (NoSuchElementException nsee) {
					}
				}
				// short pause before the next command is sent
				try {
					Thread.sleep(50);
				} catch (InterruptedException exc) {
				}
				if (!command.endsWith(" ") && command.length() != 0) {
					int lastSpaceIndex = command.lastIndexOf(' ');
					if (lastSpaceIndex == -1) {
						autotext.setInitialFilter(command);
					} else {
						// Unlike Nncli, the filter keeps the leading space, for example " sh" for
						// "show sh".
						autotext.setInitialFilter(command.substring(lastSpaceIndex + 1));
					}
				} else {
					autotext.setInitialFilter("");
				}
			}
		} catch (NodeFailedException exc) {
		}
		// The line is cleared whether or not reading succeeded, so the partial command is not left
		// on the node.
		clearNodeCommandLine();

		// sort the choices by their names
		autotext.sortChoices();
		// reset the flag
		processHyperlinks = true;
	}

	/**
	 * uses detailStep and returns false when done
	 */
	@Override
	public boolean collectMapDetails(Vector mapDetails) {
		String line;
		// Once a step has failed or finished, the state resets so the next collection starts at
		// step 0.
		if (!gettingDetails) {
			detailStep = 0;
			return false;
		}
		// This always stays -1 here, so each call moves on by exactly one step.
		int nextDetailStep = -1;
		// Even steps send a command and odd steps read its reply. The caller keeps calling while
		// this returns true.
		switch (detailStep) {
		case 0: // topology
			// Send the show interfaces command
			send("show interfaces standard");
			break;
		case 1: {
			// Receive the response from show interfaces
			StringTokenizer tokens;
			String macAddress = null;
			String localAddress = null;
			String interf = null;
			int mask = -1;

			try {
				// Read the initial response
				readResponseLine(7);

				// Read all of the interfaces.
				while ((line = readResponseLine(7)) != null) {
					// A line that is not indented starts a new interface,
					// so the details of the previous one are reset
					if (!line.startsWith(" ")) {
					    macAddress = null;
					    localAddress = null;
					    interf = null;
					    mask = -1;
					}
					
					if (line.indexOf("Physical interface: ") != -1) {
						tokens = new StringTokenizer(line.trim());
						tokens.nextToken(" ");
						tokens.nextToken(" ");
						// The delimiter " ," drops the trailing comma, for example "ge-0/0/0,"
						// gives "ge-0/0/0".
						interf = tokens.nextToken(" ,");
					}										
					
					// Is it a MAC address?
					if (line.indexOf("Current address: ") != -1) {
						String trimLine = line.trim();
						if (trimLine.indexOf(' ') != -1) {
						    macAddress = trimLine.substring(trimLine.lastIndexOf(' ') + 1);
							if (macAddress.startsWith("\"")) { 
								macAddress = macAddress.substring(1);
							}
							if (macAddress.endsWith("\"")) {
								macAddress = macAddress.substring(0, macAddress.length() - 1);
							}
							if ((interf != null) && (macAddress.length() > 0)) {
								// A MAC is recorded only when a "Physical interface" line has
								// already set interf. Status 1 marks the node's own interface MAC.
								MacAddress a = new MacAddress(name, macAddress, interf);
								a.status = 1;
								mapDetails.add(a);
							}
						}
						tokens = new StringTokenizer(line.trim());
						tokens.nextToken(" ");
						tokens.nextToken(" ");
						// This overwrites interf with the third token of the "Current address"
						// line after the MAC has been added.
						interf = tokens.nextToken(" ");
					}
					
					if (line.indexOf("Destination: ") != -1) {
						StringTokenizer tokens2 = new StringTokenizer(line.trim(), " ");
						tokens2.nextToken();
						String mt = tokens2.nextToken(" ,");
						if (mt.indexOf('/') != -1) {
							try {
								mask = Integer.parseInt(mt.substring(mt.indexOf('/') + 1));
							} catch (NumberFormatException nfe) {
								mask = -1;
							}
						}
						tokens2.nextToken();
						// The token after the destination field is skipped, and the one after it
						// is taken as the local address.
						localAddress = tokens2.nextToken();
						if (mask != -1) {
							IpPort ipp = new IpPort(name, localAddress, mask);
							mapDetails.add(ipp);
						}
					}

				}
			} catch (NodeFailedException exc) {
				gettingDetails = false;
			}
			break;
		}
			
		case 2: // topology
			// Send the show arp table command
			send("show arp table");
		
			break;
		case 3: {
			// Get the arp entries
			try {
				StringTokenizer tokens;
				// Read the header line.
				readResponseLine(7);
				
				// Read all of the arp entries.
				while ((line = readResponseLine(7)) != null) {
					// Lines with ']' and lines holding at most one ':' are taken not to contain a
					// MAC, so they are skipped.
					if ((line.indexOf("]") != -1) || (line.indexOf(':') == line.lastIndexOf(':'))) {
						continue;
					}
					tokens = new StringTokenizer(line.trim());
					// The columns are read in order as the interface, the MAC and then the IP.
					// Status 0 marks a learned ARP neighbour.
					String interf = tokens.nextToken(" ");
					String macAddress = tokens.nextToken();
					String localAddress = tokens.nextToken();
					if (interf.length() == 0) {
						continue;
					}
					MacAddress a = new MacAddress(name, macAddress, interf);
					a.knownLocalIP = localAddress;
					a.status = 0;
					mapDetails.add(a);
				}
			} catch (NodeFailedException exc) {
				gettingDetails = false;
			}
			break;
		}
			
		default: // no more information
			gettingDetails = false;
			break;
		}
		if (nextDetailStep == -1) {
			detailStep++;
		} else {
			detailStep = nextDetailStep;
		}
		return gettingDetails;
	}

	/**
	 * send a Ctrl-U to clear the command line
	 */
	@Override
	public void clearNodeCommandLine() {
		Thread current = Thread.currentThread();
		NodeTimer readTimer = new NodeTimer(50, current);
		try {
			// Ctrl-U (21) erases the node's command line. The node's echo is consumed by a single
			// read.
			send((char) 21);
			out.flush();
			// The 50 timer interrupts this thread if in.read() blocks with nothing to read.
			readTimer.start();
			in.read();
			readTimer.stop();
			// Waits through a short silence so the rest of the redraw is thrown away.
			waitforSilencePeriod(10);
		} catch (IOException ioe) {
			return;
		} catch (NodeFailedException exc) {
			return;
		} finally {
			readTimer.stop();
		}
	}

	/**
	 * Returns true if the node has a ping command, and false otherwise (default).
	 */
	@Override
	public boolean ping(String destination, String vr) throws NodeFailedException {
		// Always returns true once the ping is sent. The reply is not checked.
		send("ping count 1 " + destination);
		return true;
	}
}
