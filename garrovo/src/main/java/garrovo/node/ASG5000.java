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
 * Node for the ASG5000 command line, reachable over telnet or SSH.
 * Supports command completion (autotext) and collection of interface and ARP details.
 */

public class ASG5000 extends Node {
	private boolean questionMarkPressed = false;
	private boolean processHyperlinks = true;
	private boolean hyperlinkMode = false;
	private final String VT100_UP = "\033[A";
	
	public ASG5000() {
		super();
		loginStages = 10;
		// Either prompt ends a command: "#" and ">" mark the two CLI modes.
		commandFinishedString = new String[] { "# ", "> " };
		ignoreVT100 = true;
	}

	/**
	 * ASG5000 is SSH capable
	 */
	public boolean isSSHCapable()
	{
		return true;
	}

	/**
	 * 	Add SSH override functionality/information to node info
	 */
	public void setNodeInfo(NodeInfo ni)
	{
		super.setNodeInfo(ni);
		// The node's bool1 flag chooses SSH over telnet for this node.
		sshMode = sshModeForNode = ni.bool1;
	}

	/**
	 * We support pressing ? while live
	 */
	public boolean allowsExtendedSyntax(String command) {
		return true;
	}

	/**
	 * 	Check for question mark before we send command to node
	 */
	public void send() {
		// A '?' asks the node for help inline, so the line is sent without Enter and the node's
		// echo is watched for.
		if (currentCommand.indexOf('?') != -1) {
			
			/*
			 *	Send the command without a line break; if the node does not answer
			 *	with a line break, end the line ourselves
			 */
			out.print(currentCommand);
			out.flush();
			responsePending = true;
			try {
				// Waits at most one second for the node to break the line itself; if it does, the
				// prompt must be cleared later.
				if(! waitfor("\n", 1)) {
					out.println();
					out.flush();
				} else
					questionMarkPressed = true;
			} catch (NodeFailedException nfe) {
			}
		} else
			super.send();
	}
	
	public void stagedLogin(int stage) throws NodeException {

		// set up proxy if there is one
		if (stage <= 5 && proxy != null)
			proxyConnect(stage);

		switch (stage) {
		case 6: // call port
			if (loggedIn || called) {
			} else if (address != null && username != null && password != null) {
				// With a proxy the connection already exists, so call is skipped.
				if (proxy == null && ! call(address, sshMode)) {
					loginFailure = true;
					throwException("Unable to call " + address);
				} else {
					called = true;
					// SSH does its own authentication, so the login and password stages are
					// skipped and paging is turned off at once.
					if (sshMode) {
						waitfor(new String[] {"# ", "> "}, 7);
						send("set cli more off");
						loggedIn(); // we're pretty sure we're logged in
					}
				}
			} else {
				throwException("Not enough information to login.");
			}
			break;
		case 7: // username prompt
			if (loginFailure || loggedIn) {
			} else if (waitfor(new String[] { "login:", "Login:" }, 3))
				send(username);
			else {
				throwException("Unable to connect");
			}
			break;
		case 8: // password prompt
			if (loginFailure || loggedIn) {
			} else {
				waitfor(new String[] { "Password:", "password:" }, 7);
				send(password);
			}
			break;
		case 9: // Banner, command prompt
			if (loginFailure || loggedIn) {
			} else if (waitfor(new String[] {"# ", "> ", "onnection to host lost"}, 7)) {
				// The match text lacks its first letter so both capitalisations of "Connection"
				// match.
				if (lastResponse.indexOf("onnection to host lost") == -1)
					send("set cli more off");
				else
					throwException("Invalid login");
			} else
				throwException("Invalid login");
			break;
		case 10: // command prompt
		
			// Over SSH this stage still runs after loggedIn, to read the prompt that follows "set
			// cli more off".
			if (loginFailure || (loggedIn && ! sshMode)) {
			} else {
				waitfor(new String[] {"# ", "> "}, 7);
				
				/*
				 * 	If the response contains a VT100 cursor-up sequence,
				 * 	read the next prompt as well.
				 */
				
				if (lastResponse.indexOf(VT100_UP) != -1)
					waitfor(new String[] {"# ", "> "}, 7);
				
				loggedIn();
				promptString = lastResponse.toString();
				// The prompt is the text after the last line break, for example "user@host> " from
				// "banner\nuser@host> ".
				promptString = promptString.substring(promptString
						.lastIndexOf('\n') + 1);
			}
			break;
		}
	}

	public void logout() {
		if (loggedIn) {
			send("quit");
			loggedIn = false;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			hangup();
		} 
	}
	
	public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException {
		/*
		 *	A line with VT100_UP is not taken as the next prompt
		 */
		return super.checkForNextPrompt(responseLine) && responseLine.indexOf(VT100_UP) == -1;
	}
	
	/**
	 * Sets the prompt character to '#' if the prompt contains one, otherwise to '>'.
	 */
	public void parsePrompt(String fullString) throws NodeFailedException {
		if (questionMarkPressed) {
			questionMarkPressed = false;
			// Clears the partial command the node re-typed after showing help for '?'.
			clearNodeCommandLine();
		}
		if (fullString != null && fullString.indexOf('#') != -1)
			promptChar = '#';
		else
			promptChar = '>';

		hyperlinkMode = false;
	}
	
	/**
	 * 	Skips one of the first two lines when it contains VT100_UP
	 */
	public boolean checkForSkipLine(MutableString line) {
		return numberOfResponseLines <= 2 && line.indexOf(VT100_UP) != -1; 
	}

	public boolean isCommandCompletionSupported() {
		return true;
	}
	
	/**
	 * Get command line completion from the ASG5000
	 *
	 *
	 * @param  autotext  The Autotext panel associated with this node 
	 * @param  command   The command in progress as typed on the command line.
	 */
	public void getAutotextChoices(AutotextPanel autotext, String command) {
		autotext.removeAllChoices();

		// A partial word is completed with Tab; after a space or on an empty line, '?' lists all
		// choices instead.
		if (command.length() > 0 && !command.endsWith(" ")) {
			for (int i = 0; i < command.length(); i++)
				send(command.charAt(i));
			send('\t');
		} else
			if (command.endsWith("?"))
				send(command);
			else
				send(command + '?');

		boolean error = false;
		lastResponse.clear();
		try {
			processHyperlinks = false; // turn it off to make auto text happy
			// No line break within the wait means Tab completed the word in place rather than
			// listing choices.
			if (! waitfor("\n", 500L)) {
				
				/*
				 *	Check for the case where there is only one possible choice and
				 *	it's been auto-completed on the line. In this case we actually add it.
				 */
				if (lastResponse.length() > command.length() + 1) {
					autotext.setInitialFilter("");
					int startOfCommand = Math.max(lastResponse.lastIndexOf("> "), lastResponse.lastIndexOf("# "));
					if (startOfCommand != -1)
						autotext.addChoice(new AutotextEntry(0, lastResponse.substring(startOfCommand + 2 + command.length()).trim()));
					else
						autotext.addChoice(new AutotextEntry(0, lastResponse.substring(command.length()).trim()));
				}
			} else {
				responsePending = true;
				String responseLine;
				while ((responseLine = readResponseLine(7)) != null) {
					// The "Possibilities are" header is skipped; the first letter is left out so
					// either case matches.
					if (!error && (responseLine.indexOf("ossibilities are") != -1)) {
					} else if (error || (responseLine.indexOf("yntax err") != -1)) {
						// once a syntax error is seen, the remaining lines are ignored
						error = true;
					} else {
						StringTokenizer tokens = new StringTokenizer(responseLine
								.trim(), " ");
						try {

							/*
							 * 	Condition 1: no '<' and no "[edit]": the first token is a choice
							 */
							if ( responseLine.indexOf("<") == -1 && responseLine.indexOf("[edit]") == -1 ) {
								// Taking the first token keeps only the keyword and drops its
								// description text.
								String newChoice = tokens.nextElement().toString();

								/*
								 * A blank choice would break the AutoText interface
								 */
								if (newChoice.length() > 0 && newChoice.indexOf('^') == -1
										&& newChoice.indexOf('|') == -1) {
									autotext.addChoice(new AutotextEntry(0, newChoice));
								}

							/*
							 *	Condition 2: the line starts with a prompt: the token after it is a choice
							 */
							} else if (	 responseLine.indexOf("<") == -1 &&
						 				 (responseLine.startsWith("> ")) ){
								tokens.nextElement(); // strip out prompt
								String newChoice = tokens.nextElement().toString();
	
	
								if (newChoice.length() > 0 && newChoice.indexOf('^') == -1
										&& newChoice.indexOf('|') == -1) {
									autotext.addChoice(new AutotextEntry(0, newChoice));
								}

							}
						} catch (NoSuchElementException nsee) {
						}
					}
				}
				try {
					Thread.sleep(50); // give the process of responses to come in
				} catch (InterruptedException exc) {
				}

				if (command.endsWith(" ") || command.length() == 0)
					autotext.setInitialFilter("");
				else {
					int lastSpaceIndex = command.lastIndexOf(' ');
					if (lastSpaceIndex == -1)
						autotext.setInitialFilter(command);
					else
						autotext.setInitialFilter(command.substring(lastSpaceIndex + 1));
				}
			}
		} catch (NodeFailedException nfe) {
		}


		// Erases the typed command on the node so its echo does not appear in later responses.
		clearNodeCommandLine(); // clear out way old result, so we don't
		// get confused later
		autotext.sortChoices();

		processHyperlinks = true; // set it back on
	}

	/**
	 * Called repeatedly; each call does one step, alternating between sending a command and
	 * parsing its output, and returns false when done.
	 */
	public boolean collectMapDetails(Vector mapDetails) {
		if (!gettingDetails) {
			detailStep = 0;
			return false;
		}

		int nextDetailStep = -1;

		switch (detailStep) {
		case 0:
			send("show interfaces standard");
			break;
		case 1:	// IpPort and MacAddress info
			String macAddress = null;
			String localAddress = null;
			String physicalInterface = null;
			int mask = -1;
			String line;
			try {
				readResponseLine(7); // skip command prompt

				while ((line = readResponseLine(7)) != null) {
					// An unindented line starts a new interface block, so values from the previous
					// block are dropped.
					if (!line.startsWith(" ")) {
						macAddress = localAddress = physicalInterface = null;
						mask = -1;
					}
					
					if (line.indexOf("Physical interface: ") != -1) {
						StringTokenizer tokens = new StringTokenizer(line.trim());
						tokens.nextToken(" ");
						tokens.nextToken(" ");
						physicalInterface = tokens.nextToken(" ,");
					}
					
					if (line.indexOf("Current address: ") != -1) {
						// This Current Address is at the MAC layer
						String trimLine = line.trim();
						if (trimLine.indexOf(' ') != -1) {
							macAddress = trimLine.substring(trimLine
										.lastIndexOf(' ') + 1);
							if (macAddress.startsWith("\""))
								macAddress = macAddress.substring(1);
							if (macAddress.endsWith("\""))
								macAddress = macAddress.substring(0, macAddress
										.length() - 1);
							// A MAC entry is added only once the interface name is known from an
							// earlier line of the same block.
							if (physicalInterface != null && macAddress.length() > 0) {
								MacAddress macEntry = new MacAddress(name, macAddress,
										physicalInterface);
									macEntry.status = 1;
									mapDetails.add(macEntry);
							}
						}

						StringTokenizer tokens = new StringTokenizer(line.trim());
						tokens.nextToken(" ");
						tokens.nextToken(" ");
						physicalInterface = tokens.nextToken(" ");
						
					}

					if (line.indexOf("Destination: ") != -1) {
						// The Destination line carries the IP address and mask
						StringTokenizer tokens = new StringTokenizer(line.trim(),
								" ");
						tokens.nextToken();
						String destination = tokens.nextToken(" ,");
						if (destination.indexOf('/') != -1) {
							try {
								mask = Integer.parseInt(destination
										.substring(destination.indexOf('/') + 1));
							} catch (NumberFormatException nfe) {
								mask = -1;
							}
						}
						tokens.nextToken();
						localAddress = tokens.nextToken();
						
						if (mask != -1) {
							IpPort ipp = new IpPort(name, localAddress, mask);
							mapDetails.add(ipp);
						}
					}
				}
			} catch (NodeFailedException nfe) {
				gettingDetails = false;
			}
			break;

		case 2:
			send("show arp table");
			break;

		case 3:	// MacAddress info
			try {
				readResponseLine(7); // skip command prompt

				while ((line = readResponseLine(7)) != null) {
					if (line.indexOf("]") != -1
							|| line.indexOf(':') == line.lastIndexOf(':'))
						continue;
					StringTokenizer tokens = new StringTokenizer(line.trim());
					String port = tokens.nextToken(" ");
					macAddress = tokens.nextToken();
					String entryAddress = tokens.nextToken();

					if (port.length() != 0) {
						MacAddress macEntry = new MacAddress(name, macAddress, port);
						macEntry.knownLocalIP = entryAddress;
						macEntry.status = 0;
						mapDetails.add(macEntry);
					}
				}
			} catch (NodeFailedException nfe) {
				gettingDetails = false;
			}
			break;

		default:
			gettingDetails = false;
			break;
		}

		// No step sets nextDetailStep, so steps always advance by one until the default case ends
		// collection.
		if (nextDetailStep == -1)
			detailStep++;
		else
			detailStep = nextDetailStep;

		return gettingDetails;
	}

	public void clearNodeCommandLine() {
		Thread current = Thread.currentThread();
		// Interrupts this thread after 50 ms so the single read below cannot block when the node
		// sends nothing.
		NodeTimer readTimer = new NodeTimer(50, current);

		try {
			// Ctrl-U erases the node's current input line.
			send((char) 21); // ^U
			out.flush();

			readTimer.start();
			in.read(); // will be interrupted if there was nothing
			readTimer.stop();

			waitforSilencePeriod(10);
		} catch (IOException ioe) {
		} catch (NodeFailedException nodeExc) {
		} finally {
			readTimer.stop();
		}
	}

	public boolean ping(String destination, String vr) throws NodeFailedException {
		send("ping count 1 " + destination);
		// The reply is not read, so true means only that the command was sent.
		return true; // if we got here we successfully sent the command
	}
}
