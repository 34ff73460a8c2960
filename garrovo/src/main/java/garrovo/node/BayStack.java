/*
 * Drives a switch-style node over telnet, SSH or a proxy, and handles both its full-screen menu
 * interface and its line-based command interface. login connects, presses Ctrl-Y when asked, and
 * sends the credentials. It then either picks the command line item from the menu and calls
 * setMode(MODE_NNCLI), or stays in MODE_MENU and hands the terminal to a plain telnet emulation.
 * In menu mode, doFullscreen copies raw output to the terminal, and collectMapDetails walks menu
 * screens one step per call to gather MAC addresses. In CLI mode, the prompt strings captured by
 * setMode and parsePrompt drive checkForNextPrompt, and checkForMore pages through --More--
 * output.
 */
package garrovo.node;

import garrovo.ResourceBundles;
import garrovo.map.MacAddress;
import garrovo.term2.TerminalOutputStream;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.rmi.server.UID;
import java.util.Date;
import java.util.Vector;

public class BayStack extends PlainTelnet implements KeyInterceptor {
	/**
	 * Scratch buffer reused by doFullscreen; it is cleared on every pass and holds at most 32
	 * characters per read burst.
	 */
	MutableString buf = new MutableString();
	/**
	 * When true, doFullscreen prints lastResponse once, as soon as it is non-empty, before reading
	 * new output.
	 */
	private boolean reprintStartupSequence = false;
	/**
	 * Counts MAC table pages requested with Ctrl-N; case 3 of collectMapDetails stops paging once
	 * it reaches 30 and resets it when case 2 runs.
	 */
	private int mapCollectionSteps = 0;
	/**
	 * Set by send() for a command containing '?', and cleared by parsePrompt, which then writes
	 * byte 21 (Ctrl-U) to the device.
	 */
	private boolean questionMarkPressed = false;
	/**
	 * prompt is the text up to and including the # or > found by parsePrompt; promptString2 and
	 * promptString3 are the "#" and "(" variants built in setMode.
	 */
	private String prompt = null, promptString2, promptString3;
	public static final int MODE_NNCLI = 0;
	public static final int MODE_MENU = 1;
	/**
	 * Starts in menu mode; login switches to CLI only when it sees a prompt.
	 */
	public int mode = MODE_MENU;
	/**
	 * Ctrl-Z, returned by getSpecialControlKeys.
	 */
	public char[] specialControlKeys = {26};

	public BayStack() {
		// checkForNextPrompt reads index 0 as the '>' terminator and index 1 as the '#'
		// terminator, so the order matters.
		commandFinishedString = new String[]{">", "#"};
	}

	protected void throwException(String message) throws NodeException {
		// Drops the controller's reference to this node before the superclass raises the failure.
		controller.plainTelnetController = null;
		super.throwException(message);
	}

	public boolean isSSHCapable() {
		return true;
	}

	public void setNodeInfo(NodeInfo ni) {
		super.setNodeInfo(ni);
		// bool1 of the node info selects SSH, which login then uses to choose port 22 instead of
		// 23.
		sshMode = sshModeForNode = ni.bool1;
	}

	public boolean isFullscreen() {
		return mode == MODE_MENU;
	}

	public String readResponseLine(int responseTimeout) throws NodeFailedException {
		// Menu screens are not line-oriented, so no response lines are produced in that mode.
		if (mode == MODE_MENU)
			return null;

		String s = super.readResponseLine(responseTimeout);
		if (s != null) {
			// A line ending in " ^\n" is an error caret under the echoed command, and it is
			// rebuilt as spaces plus "^". Example: s of length 20, prompt of length 8 and
			// promptOffset 5 give offset 12 + 2 = 14 spaces.
			if (s.endsWith(" ^\n") && prompt != null) {
				// move caret to beginning of prompt
				int offset = s.length() - prompt.length();
				offset += promptOffset - 3;
				s = "";
				for (int i = 0; i < offset; i++)
					s += " ";
				s += "^\n";
			}
		}
		return s;
	}

	public boolean login() throws NodeException {
		try {
			// The proxy path runs proxyConnect steps 0 to 5 in order and treats the node as
			// called.
			if (proxy != null) {
				called = true;
				// run all proxy connection steps
				for (int i = 0; i <= 5; i++)
					proxyConnect(i);
			} else {
				if (!sshMode)
					called = call(address, "23", false);
				else
					called = call(address, "22", true);
			}

			if (called) {
				// check for terminal modes
				in.mark(1024);
				boolean escapeFound = false;
				waitfor(new String[]{new String(new byte[]{27}), ">", "#"}, 2);
				escapeFound = true;

				try {
					in.reset();
				} catch (IOException e) {
				}
				// Any of these three strings marks a recognised login stage; anything else ends in
				// "Unrecognized response".
				if (waitfor(escapeFound ? new String[]{"Enter Ctrl-Y", "Password:", "Main Menu"} : new String[]{"Enter Ctrl-Y", "Password:", "Main Menu"}, 7000, false, true)) {
					// press ctrl-y to reset vt100 console if needed
					if (lastResponse.lastIndexOf("Enter Ctrl-Y") != -1) {
						// 0x19 is Ctrl-Y; the device should then ask for a username or password,
						// or show the menu.
						send((char) 0x19);
						if (!waitfor(new String[]{"Enter Username:", "Password:", "Main Menu"}, 7000, false, true))
							throwException("Unrecognized response");
					}

					if (lastResponse.indexOf("Enter Username:") != -1 ||
						lastResponse.indexOf("Password:") != -1) {
						// wait for small amount of silence before logging in
						waitforSilencePeriod(100);
						if (lastResponse.indexOf("Enter Username:") != -1) {
							// perform login
							sendUsername();
							waitfor("Enter Password:", 7);
						}
						sendPassword();
						// "[2J\r\n" is the end of a clear-screen escape sequence, and it counts as
						// a successful login like "Main Menu".
						if (!waitfor(new String[]{"Incorrect", "Main Menu", "[2J\r\n"}, 7000, false, true))
							throwException("Problem sending password");
						if (lastResponse.indexOf("Incorrect") != -1)
							throwException("Incorrect password");
					}

					if (lastResponse.indexOf("is being cleaned up") != -1) {
						throwException("Last telnet session is being cleaned up.");
					}

					// in case no main menu prompt
					if (lastResponse.indexOf(">") != -1 || lastResponse.indexOf("#") != -1) {
						// will be reached when Main Menu is never displayed
						try {
							setMode(MODE_NNCLI);
						} catch (NodeFailedException exc) {
							throw exc;
						}
						loggedIn();
					}

					if (lastResponse.indexOf("Main Menu") != -1) {
						// wait for small amount of silence before logging in
						waitforSilencePeriod(1000);
						// Two escape spellings of the underlined "C" in the menu's Command Line
						// Interface item; if either is present, 'c' selects the CLI.
						if (lastResponse.indexOf("\u001b[4mC\u001b[0ommand Line Interface") != -1
							|| lastResponse.indexOf("\u001b[4mC\u001b[0mommand Line Interface") != -1) {
							send('c');
							if (waitfor(new String[]{"#", ">"}, 7)) {
								// lastIndexOf((char) 27, 0) is 0 when the response starts with ESC
								// and -1 otherwise, so the test passes whenever a # or > appears
								// after the first character.
								if (lastResponse.lastIndexOf((char) 27, 0) <
									Math.max(lastResponse.lastIndexOf("#"), lastResponse.lastIndexOf(">"))) {
									// get prompt text
									promptString = lastResponse.toString();
									// remove anything before last newline if present
									if (promptString.lastIndexOf('\n') != -1) {
										promptString = promptString.substring(promptString.lastIndexOf('\n') + 1);
									}
									// remove anything before last carriage return if present
									if (promptString.lastIndexOf('\r') != -1) {
										promptString = promptString.substring(promptString.lastIndexOf('\r') + 1);
									}

									// will be reached normally
									try {
										setMode(MODE_NNCLI);
									} catch (NodeFailedException exc) {
										throw exc;
									}
									loggedIn();
								} else {
									throwException("Unrecognized response while starting Command Line Interface");
								}
							} else {
								throwException("Unable to start Command Line Interface");
							}
						} else if (!multinode) {
							// just display what we have
							controller.collaboration.startPlainTelnetMode();
							print(lastResponse.toString());
							loggedIn();
						} else {
							// display exception
							throwException("This node is not capable of CLI mode, and so multiple nodes are not allowed.");
						}
					} else {
						// With no menu, waits for a prompt unless one has already arrived.
						if (lastResponse.lastIndexOf(">") == -1 && lastResponse.lastIndexOf("#") == -1)
							waitfor(new String[]{">", "#"}, 7);
						if (lastResponse.lastIndexOf((char) 27, 0) <
							Math.max(lastResponse.lastIndexOf("#"), lastResponse.lastIndexOf(">"))) {
							// will be reached normally
							try {
								promptString = lastResponse.toString();
								setMode(MODE_NNCLI);
							} catch (NodeFailedException exc) {
								throw exc;
							}
							loggedIn();
						} else {
							throwException("Unrecognized response");
						}
					}
				} else {
					throwException("Unrecognized response");
				}
			} else {
				throwException("Unable to connect");
			}
		} catch (NodeFailedException exc) {
			// Every node failure during login is reported as "Unable to connect".
			controller.plainTelnetController = null;
			throwException("Unable to connect");
		}

		// Menu-mode sessions are wired into the interactive terminal here; script parsing skips
		// this wiring.
		if (mode == MODE_MENU) {
			loggedIn();
			selected = true;
			if (interactive) {
				telnetDetected = true;
				prepareForController();
				if (!controller.parsingScript) {
					controller.issuePlainTelnetStart();

					// start filter for capturing output from plain telnet emulation
					OutputStream terminal_out = new TerminalOutputStream(controller.term);
					// A fresh UID keys the resources that the terminal emulation looks up:
					// controller, connection helper, output stream, terminal and keyboard stream.
					UID id = new UID();
					controller.setUID(id);
					ResourceBundles.put(id, "CONTROLLER", controller);
					ResourceBundles.put(id, "CONNECTIONHELPER", conn_helper);
					ResourceBundles.put(id, "OUTPUTSTREAM", terminal_out);
					ResourceBundles.put(id, "TERMINAL", controller.cli);
					ResourceBundles.put(id, "KEYBOARD_OUT", node_InputPOS);
					conn_helper.addConnectionListener(terminal_out);

					// Incoming data now reaches the terminal stream in place of node_OutputPOS.
					conn_helper.removeConnectionListener(node_OutputPOS);
					controller.setDumbTerminalMode(true);

					// set tab name
					controller.setTabString(name);
					controller.mainFrame.updateTabNames();

					if (controller.collaboration != null) {
						controller.collaboration.startPlainTelnetMode();
					}
					controller.mainFrame.updateContextSensitiveItems();
					controller.mainFrame.updateTabStatus(controller);
				}
			}
		} else {
			telnetDetected = false;
		}
		return true;
	}

	public void logout() {
		if (loggedIn) {
			if (mode == MODE_MENU) {
				// Ctrl-C followed by 'l' logs out from the menu; a missing "Goodbye" within the
				// timeout is ignored and the line is hung up anyway.
				send((char) 3); // ctrl-c
				send('l');
				try {
					waitfor("Goodbye", 5);
				} catch (NodeFailedException exc) {
				}
				loggedIn = false;
				selected = false;
				hangup();
			} else {
				// In CLI mode, logout can return to the main menu, where 'l' completes the logout.
				send("logout");
				try {
					if (waitfor("Main Menu", 1)) {
						send('l');
						waitfor("Goodbye", 1);
					}
				} catch (NodeFailedException exc) {
				}
				loggedIn = false;
				selected = false;
				hangup();
			}
		}
		// Cleared whether or not a session was logged in.
		controller.plainTelnetController = null;
	}

	/**
	 * CLI mode sends "terminal length 0" and derives the prompt from the reply. Example:
	 * "...\r\nSW1#" becomes "SW1", giving promptString "SW1>", promptString2 "SW1#" and
	 * promptString3 "SW1(".
	 */
	public void setMode(int mode) throws NodeFailedException {
		this.mode = mode;
		if (mode == MODE_NNCLI) {
			commandFinishedString = new String[]{">", "#"};
			send("terminal length 0");
			waitfor(new String[]{">", "#"}, 7);
			// get prompt text
			if (lastResponse.indexOf('\n') != -1) {
				promptString = lastResponse.toString();

				// remove anything before last newline if present
				if (promptString.lastIndexOf('\n') != -1) {
					promptString = promptString.substring(promptString.lastIndexOf('\n') + 1);
				}

				// remove anything before last carriage return if present
				if (promptString.lastIndexOf('\r') != -1) {
					promptString = promptString.substring(promptString.lastIndexOf('\r') + 1);
				}

				// trim anything coming after prompt
				if (promptString.lastIndexOf('>') != -1) {
					// Cuts at the last '>' and then at the last '#', so only the host part of the
					// prompt remains.
					promptString = promptString.substring(0, promptString.lastIndexOf('>'));
				}
				if (promptString.lastIndexOf('#') != -1) {
					promptString = promptString.substring(0, promptString.lastIndexOf('#'));
				}

				// possible prompts
				promptString2 = promptString + "#";
				promptString3 = promptString + "(";
				promptString += ">";

				try {
					// Any parse failure is ignored so the mode switch still completes.
					parsePrompt(lastResponse.substring(lastResponse.lastIndexOf("\n") + 2));
				} catch (Exception e) {
				}
			}
			telnetDetected = false;
			controller.setManagedCLI(true);
		} else {
			telnetDetected = false;
			controller.setManagedCLI(false);
		}
	}

	public boolean doFullscreen() throws NodeFailedException {
		// Makes up to 100 read bursts and returns whether any character was read.
		boolean active = true;
		int passes = 0;
		int charsRead = 0;
		while (active) {
			if (passes++ >= 100)
				return charsRead > 0;

			// print previous response prior to clear
			if (reprintStartupSequence) {
				if (lastResponse.length() > 0) {
					reprintStartupSequence = false;
					print(lastResponse.toString());
				}

			}
			buf.clear();
			try {
				// Blocks for one character with read(3) only when nothing is buffered, then drains
				// what is available in bursts of up to 32.
				if (in.available() == 0)
					buf.append(read(3));
				while (in.available() > 0 && buf.length() < 32)
					// read 32 characters at a time maximum
					buf.append(read(3));
				charsRead += buf.length();
			} catch (NodeFailedException exc) {
				throw exc;
			} catch (InterruptedIOException exc) {
				// A read timeout or I/O error ends the loop instead of propagating.
				active = false;
			} catch (IOException exc) {
				active = false;
			}

			if (buf.length() > 0) {
				print(buf.toString());
				// check to see if in fullscreen menu and if we've hit prompt now
				if ((buf.endsWith(">") || buf.endsWith("#")) && buf.indexOf("[2J") != -1
					&& buf.indexOf("\n") > buf.length() - 20) {
					setMode(MODE_NNCLI);
					clear();
					controller.issuePlainTelnetEnd();
				}
			}
		}
		// check if telnet connection has been closed from other end, and remove
		// from CLI if so
		if (passes <= 1 && findString("closed by foreign host")) {
			send("exit");
			waitfor("Connection closed", 1);
			hangup();
			throw new NodeFailedException();
		}
		return charsRead > 0;
	}

	public boolean doFullScreenUntilSilent() throws NodeFailedException {
		return doFullScreenUntilSilent(1000);
	}

	public boolean doFullScreenUntilSilent(int timeoutMs) throws NodeFailedException {
		boolean active = false;
		// keep reading until timeoutMs milliseconds have elapsed
		long starttime = new Date().getTime();
		// Calls doFullscreen repeatedly until timeoutMs has passed, and returns true if any call
		// read output.
		while (new Date().getTime() < starttime + timeoutMs)
			if (doFullscreen())
				active = true;
		return active;
	}

	private void abortCollection(String expectedString) {
		// Clearing gettingDetails makes collectMapDetails return false at the end of the current
		// call; Ctrl-C is sent to leave the current menu screen.
		gettingDetails = false;
		send((char) 0x03);
	}

	private void abortCollection() {
		abortCollection("");
	}

	private void getMacAddresses(Vector mapDetails) {
		// Scans screen rows 6 to 24; a MAC row is longer than 17 characters with dashes at
		// positions 2 and 5, and its first 17 characters are the address.
		for (int i = 6; i < 25; i++) {
			String line = getLine(i);
			if (line == null)
				continue;
			line = line.trim();
			if (line.length() > 17 && line.charAt(2) == '-' && line.charAt(5) == '-') {
				MacAddress macAddress = new MacAddress(name, line.substring(0, 17));
				macAddress.status = 0;
				int colonIndex = line.lastIndexOf(":");
				if (colonIndex != -1) {
					macAddress.port = line.substring(colonIndex + 1).trim();
				}
				// The token after the previous colon becomes the unit prefix. Example:
				// "00-11-22-33-44-55 Unit:2 Port:7" gives port "7" and then "2/7".
				colonIndex = line.lastIndexOf(":", colonIndex - 1);
				if (colonIndex != -1) {
					String portPart2 = line.substring(colonIndex + 1).trim();
					if (portPart2.indexOf(' ') != -1)
						portPart2 = portPart2.substring(0, portPart2.indexOf(' '));
					macAddress.port = portPart2 + "/" + macAddress.port;
				}

				// for trunk ports (eg Trk1:1)
				if (line.indexOf("Trunk") != -1) {
					macAddress.port = "Trk" + macAddress.port;
				}

				// Entries already in mapDetails (by MacAddress equality) are not added again.
				int index = mapDetails.indexOf(macAddress);
				if (index == -1) {
					mapDetails.add(macAddress);
				}
			}
		}
	}

	/// return value indicates whether there are more steps which need
	/// to be run
	public boolean collectMapDetails(Vector mapDetails) {
		// One step runs per call and detailStep advances at the end; callers keep calling while it
		// returns true.
		if (!gettingDetails) {
			detailStep = 0;
			return false;
		}

		if (mode == MODE_MENU) {
			switch (detailStep) {
				case 0:
					send('w'); // switch config
					break;

				case 1:
					try {
						doFullScreenUntilSilent();
					} catch (NodeFailedException e) {
						abortCollection();
					}
					if (!findString("Switch Configuration Menu"))
						abortCollection("switch config menu");
					break;

				// get discovered devices
				case 2:
					send('m'); // MAC address table
					mapCollectionSteps = 0;
					break;

				case 3:
					try {
						doFullScreenUntilSilent();
					} catch (NodeFailedException e) {
						abortCollection();
					}
					if (!findString("MAC Address Table"))
						abortCollection("mac address table");

					if (!findString("Press Ctrl-P")) {
						try {
							doFullScreenUntilSilent(5000);
						} catch (NodeFailedException e) {
							abortCollection();
						}
						if (!findString("Press Ctrl-P"))
							abortCollection();
					}

					getMacAddresses(mapDetails);

					if (findString("No more addresses") || findString("End of Address Table") ||
						mapCollectionSteps >= 30) {
						// finished
					} else {
						// next page, then read it again
						send((char) 14);
						detailStep = 2;
						mapCollectionSteps++;
					}
					break;

				case 4:
					send((char) 0x03); // ctrl-C to stop reading mac addresses
					break;

				/// do the same now for undiscovered devices
				case 5:
					try {
						doFullScreenUntilSilent();
					} catch (NodeFailedException e) {
						abortCollection();
					}
					send('s'); // system characteristics
					break;

				// read own MAC address from system characteristics
				case 6:
					try {
						doFullScreenUntilSilent();
					} catch (NodeFailedException e) {
						abortCollection();
					}
					if (!findString("System Characteristics"))
						abortCollection("system characteristics");
					if (!findString("MAC Address"))
						abortCollection("mac address");

					// get mac address
					boolean foundMac = false;
					// Takes the first row from 2 to 24 that mentions "MAC Address" and uses the
					// text after its first colon as the switch's own address.
					for (int i = 2; i < 25 && !foundMac; i++) {
						String line = getLine(i);

						if (line != null && line.indexOf("MAC Address") != -1) {
							foundMac = true;
							int colonIndex = line.indexOf(':');
							if (colonIndex != -1) {
								MacAddress macAddress = new MacAddress(name, line.substring(colonIndex + 1).trim());
								// Status 1 marks the switch's own address, while addresses from
								// the table get status 0.
								macAddress.status = 1;
								int index = mapDetails.indexOf(macAddress);
								if (index == -1) {
									mapDetails.add(macAddress);
								}
							}
						}
					}
					break;

				default:
					gettingDetails = false;

					// if not interactive, logout
					if (!interactive) {
						logout();
					} else {
						// return from fullscreen mode
						send((char) 0x03);
						try {
							doFullScreenUntilSilent();
						} catch (NodeFailedException e) {
							abortCollection();
						}
					}
					break;
			}
		} else {
			// nnCLI mode
			switch (detailStep) {
				// In CLI mode nothing is collected; the first call just ends collection.
				default:
					gettingDetails = false;
					break;
			}
		}

		detailStep++;

		return gettingDetails;
	}

	public void send() {
		// In CLI mode a command containing '?' is written without a line end so the device answers
		// with help; questionMarkPressed makes parsePrompt send Ctrl-U afterwards.
		if (mode != MODE_MENU && currentCommand != null && currentCommand.indexOf('?') != -1) {
			out.print(currentCommand);
			out.flush();
			responsePending = true;
			questionMarkPressed = true;
		} else {
			super.send();
		}
	}

	public boolean checkForIntermediatePrompt(MutableString line) throws NodeFailedException {
		// A clear-screen sequence in CLI output clears the local terminal, and the line counts as
		// an intermediate prompt.
		if (mode == MODE_NNCLI && line.indexOf("[2J") != -1) {
			// will get here in case of fullscreen clear type command
			clear();
			return true;
		}
		return false;
	}

	public void sendUsername() throws NodeFailedException {
		// Sent one character at a time and then ended with a newline.
		for (int i = 0; i < username.length(); i++)
			send(username.charAt(i));
		send('\n');
	}

	public void sendPassword() throws NodeFailedException {
		for (int i = 0; i < password.length(); i++)
			send(password.charAt(i));
		send('\n');
	}


	public void parsePrompt(String fullString) throws NodeFailedException {
		// Example: "SW1(config)#" gives promptChar '#', prompt "SW1(config)#" and infoString
		// "config"; without both parentheses in order, infoString is null.
		if (fullString.indexOf('#') != -1) {
			promptChar = '#';
			prompt = fullString.substring(0, fullString.indexOf('#') + 1);
		} else {
			promptChar = '>';
			setInfoString(null);
			if (fullString.indexOf('>') != -1)
				prompt = fullString.substring(0, fullString.indexOf('>') + 1);
		}

		if (fullString.indexOf('(') < fullString.indexOf(')')) {
			infoString = fullString.substring(fullString.indexOf('(') + 1, fullString.indexOf(')'));
		} else
			infoString = null;

		if (questionMarkPressed) {
			questionMarkPressed = false;
			out.write(21);
			out.flush();
		}
	}

	public void keyPress(char c) {
		// Passes the key straight to the superclass send, bypassing this class's '?' handling.
		super.send(c);
	}

	public boolean multinodeAllowed() {
		// Multiple nodes are allowed only without interactivity or once in CLI mode.
		return !interactive || mode == MODE_NNCLI;
	}

	public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException {
		// Only after at least one response line: a line ending in > or # counts as a prompt only
		// if it contains no space, and a line ending in "Unit#" never does. Example: "Switch>"
		// matches, "a > b>" does not.
		if (numberOfResponseLines > 0 &&
			( (responseLine.endsWith(commandFinishedString[0]) && // to prevent problems with telnet to router and '>' in line
				(responseLine.indexOf(' ') == -1 || responseLine.lastIndexOf(' ') > responseLine.lastIndexOf(commandFinishedString[0]))
			) ||
				(responseLine.endsWith(commandFinishedString[1]) && // sometimes ends prompt with #<garbage>
					!responseLine.endsWith("Unit#") &&
					(responseLine.indexOf(' ') == -1 || responseLine.lastIndexOf(' ') > responseLine.lastIndexOf(commandFinishedString[1]))
				)
			)) {
			return true;
		}

		if (promptString != null && responseLine.startsWith(promptString))
			return true;

		if (promptString2 != null && responseLine.startsWith(promptString2))
			return true;

		// A configuration-mode prompt such as "SW1(config)#" is accepted after a 50 ms quiet
		// period confirms nothing follows it.
		if (promptString3 != null && responseLine.startsWith(promptString3) && responseLine.endsWith("#")) {
			// double check that prompt has finished
			try {
				waitforSilencePeriod(50);
			} catch (NodeFailedException exc) {
			}
			return true;
		}

		return false;
	}

	public boolean checkForMore(MutableString line) throws NodeFailedException {
		if (line.indexOf("--More (q=Quit") != -1 || line.indexOf("--More--") != -1) {
			// pressing a space may generate more than one backspace character -
			// therefore, must check to see if buffer available after a short period
			// (ie see whether silence has elapsed)
			waitforSilencePeriod(10);

			// and press space
			send(' ');
			skipBackspaces();
			return true;
		}
		return false;
	}

	protected void skipBackspaces() throws NodeFailedException {
		// skip backspaces echoed after pressing space at a --More-- prompt
		try {
			char c = 8;
			char lastc = 0;
			in.mark(2);
			// c starts as 8 so the loop runs at least once; the mark taken before each read lets
			// reset return to the first character that is not skipped.
			while (c == 8 || (c == ' ' && lastc == 8)) { // skip all backspaces and first space after backspace
				in.mark(2);
				lastc = c;
				c = read(7000);
			}
			in.reset();

			// check for more backspaces
			in.mark(80);
			do {
				if (c != ' ') {
					in.reset();
					return;
				}
				c = read(7000);
			} while (c != 8);
			// recurse until all spaces are gone
			skipBackspaces();
		} catch (IOException e) {
			// I/O errors are printed rather than rethrown, so paging carries on.
			e.printStackTrace();
		}
	}

	// if output starts with keyword, dont perform prompt checks
	public boolean allowsExtendedSyntax(String s) {
		// Returns true for every input string.
		return true; // be able to see full output
	}

	public char[] getSpecialControlKeys() {
		return specialControlKeys;
	}

	public void clear() {
		// controller may be null, for example when the node is unselected while in full-screen
		// mode.
		if (controller != null) // eg if unselected while fullscreen mode
			controller.termPanel.clearTerminal();
	}

	///  ** for fullscreen interaction
	public boolean findString(String s) {
		// Searches the controller's terminal screen and returns false when there is no controller.
		return controller != null && controller.cli.findString(s);
	}

	public String getLine(int index) {
		// Returns a terminal screen row, or null when there is no controller; collectMapDetails
		// relies on null to skip rows.
		if (controller != null)
			return controller.cli.getLine(index);
		else
			return null;
	}

	public boolean isPlain() {
		// Same test as isFullscreen: only menu mode counts as plain.
		return mode == MODE_MENU;
	}

}
