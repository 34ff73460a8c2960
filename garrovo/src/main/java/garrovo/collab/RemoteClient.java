package garrovo.collab;

import garrovo.FileServerProfile;
import garrovo.GarroVo;
import garrovo.term2.TerminalKeyListener;
import garrovo.term2.TerminalPromptListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

// used on the server to deal with the connection to a specific client
public class RemoteClient implements Runnable
{
	boolean stopping = false;
	Thread clientThread;
	Socket socket;
	OutputStream outStream;
	InputStream inStream;
	ObjectInputStream in;
	ObjectOutputStream out;
	boolean established;
	boolean denied;
	boolean started = false;
	Collaboration c;

	String username = "Unknown";
	int clientId;
	CollabUser collabUser;

	boolean telnetMode = false;  // plain telnet client?
	String telnetPrompt = "";
	String telnetCommandLine = "";
	String lastLine = "";
	int telnetDot = 0;
	int telnetMark = 0;

	public CollabScanner scan;

	private int IAC = 255;
	private int DO = 253;
	private int DONT = 254;
	private int WONT = 252;
	private int WILL = 251;
	private int SUPPRESSGOAHEAD = 3;
	private int ECHO = 1;

	public RemoteClient(Collaboration collaboration, Socket passedSocket, int id) {
		c = collaboration;
		clientId = id;
		socket = passedSocket;
		established = false;
		denied = false;

		// wait for collaboration client to attempt a connection
		try {
			outStream = socket.getOutputStream();
			inStream = socket.getInputStream();

			// attempt to work with pseudo-telnet clients
			outStream.write(IAC);
			outStream.write(DO);
			outStream.write(SUPPRESSGOAHEAD);
			outStream.flush();

			outStream.write(IAC);
			outStream.write(WILL);
			outStream.write(SUPPRESSGOAHEAD);
			outStream.flush();

			outStream.write(IAC);
			outStream.write(DONT);
			outStream.write(ECHO);
			outStream.write(IAC);
			outStream.write(WILL);
			outStream.write(ECHO);
			outStream.flush();

			// force reset of terminal to normal mode, no colors, etc.
			outStream.write("\033[m".getBytes());

			// write a message so a user will know what they are connecting to
			outStream.write(("\r\nCLI*manager Collaboration Server " + GarroVo.versionString).getBytes());
			outStream.write("\r\n\r\nUsername: ".getBytes());
			outStream.flush();

			// wait for readable content
			int originalTimeout = socket.getSoTimeout();
			socket.setSoTimeout(10*1000);

			try {
				StringBuffer sb = new StringBuffer();
				int inchar;

				inchar = inStream.read();

				while (inchar != '\r' && sb.length() < 32) {
					if (inchar == 255) {
						inStream.read();
						inStream.read();
					} else {
						if (inchar == '\b') {
							if (sb.length() > 0) {
								sb.deleteCharAt(sb.length()-1);
								outStream.write("\b \b".getBytes());
								outStream.flush();
							}
						} else if (inchar != '\n' && inchar != 0) {
							sb.append((char)inchar);
							outStream.write(inchar);
							outStream.flush();
						}
					}
					inchar = inStream.read();
				}
				username = sb.toString();

				// special username sent
				if (!username.equals("~ObjectMode")) {
					// initiate telnet mode
					telnetMode = true;

					// if we are already collaborating
					if (!collaboration.controller.collaboration.localExecution()) {
						outStream.write("\r\n\r\nA collaboration session is already active.\r\n".getBytes());
						outStream.write(("Telnet to this server to join the session: "+collaboration.remoteServer.getIPAddress()+" "+collaboration.remoteServer.port+"\r\n").getBytes());
						while (inStream.available() > 0) {
							inStream.read();
						}
						outStream.write("\r\nPress Enter to continue...".getBytes());
						while ((inchar = inStream.read()) != '\n' && inchar != '\r' && inchar != -1);  // read one line
						outStream.flush();
						denied = true;
						return;
					}

					// set up piped streams so that collaboraters can
					// read terminal output
					PipedOutputStream termout = new PipedOutputStream();
					PipedInputStream termin = new PipedInputStream();
					try {
						termout.connect(termin);  // conect the pipes
					} catch (Exception e) {
					}
					scan = new CollabScanner(termin);

					outStream.write("\r\n".getBytes());

					// password required for collaboration?
					if (collaboration.controller.options.collaborationPasswordMode) {
						outStream.write("Password: ".getBytes());
						outStream.flush();

						// get password
						inchar = inStream.read();

						sb.setLength(0);

						// wait for password entry until enter is pressed
						while (inchar != '\r' && sb.length() < 32) {
							if (inchar == 255) {
								inStream.read();
								inStream.read();
							} else {
								if (inchar == '\b') {
									if (sb.length() > 0) {
										sb.deleteCharAt(sb.length()-1);
										outStream.write("\b \b".getBytes());
										outStream.flush();
									}
								} else if (inchar != '\n' && inchar != 0) {
									sb.append((char)inchar);
								}
							}
							inchar = inStream.read();
						}

						String password = sb.toString();
						if (password.equals(collaboration.controller.options.collaborationPassword)) {
							collabUser = new CollabUser(username, getHostname(), clientId);
							outStream.write("\r\n\r\nCollaboration started.\r\n\r\n".getBytes());
							outStream.flush();
							established = true;
						} else {
							outStream.write("\r\nPassword incorrect.".getBytes());
							outStream.flush();
							denied = true;
						}
						return;
					}

					outStream.write("Waiting for permission from remote user...\r\n".getBytes());
					outStream.flush();

					// ask user if collaboration is allowed
					Object[] options =
					{
						"Accept", "Reject"
					};


					int answer = JOptionPane.showOptionDialog(
							collaboration.controller.mainFrame,
							"Telnet user \""+username+"\" from "+socket.getInetAddress().getHostName()+"\nrequests to join your session.",
							"Collaboration Request",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							options,
							options[0]);

					if (answer == JOptionPane.YES_OPTION) {
						// allow collaboration
						collabUser = new CollabUser(username, getHostname(), clientId);
						outStream.write("Accepted by remote user.\r\n\r\n".getBytes());
						outStream.flush();
						established = true;
						return;
					}

					// disallow collaboration
					outStream.write("Rejected by remote user.".getBytes());
					outStream.flush();
					denied = true;
					return;
				} else {
					username = "Unknown";
					outStream.write("ObjectMode STARTING".getBytes());
					outStream.flush();
				}
			} catch (InterruptedIOException e) {
				outStream.write("\r\nCollaboration timed out.".getBytes());
				outStream.flush();
				denied = true;
				return;
			}
			socket.setSoTimeout(originalTimeout);

			out = new ObjectOutputStream(new BufferedOutputStream(outStream));
			out.flush();  // create outputstream and flush it so that inputstream won't hang
			in = FileServerProfile.openObjectStream(new BufferedInputStream(inStream), FileServerProfile.OBJECT_CLASSES);

			Object o = in.readObject();
			ServerAction action = (ServerAction)o;
			action.run(collaboration.server, this);

			collabUser = new CollabUser(username, getHostname(), clientId);
		} catch (IOException exc) {
			exc.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	// return collaboration user
	public CollabUser getCollabUser()
	{
		return collabUser;
	}

	public void run()
	{
		TerminalKeyListener terminalKeyListener = c.attachTerminalKeyListener();

		// the first running client attaches the processing of normal terminal output that will be sent as part of the collaboration, and the last one to stop removes it
		synchronized (c.server.clients) {
			if (c.server.outputListenerClients++ == 0)
				c.server.terminalOutputListener = c.attachTerminalOutputListener();
		}

		TerminalPromptListener terminalPromptListener = c.attachTerminalPromptListener();

		while (!stopping) {
			// if the client is standard collaboration client in object mode, just process objects
			if (!telnetMode) {
				try {
					Object o = in.readObject();
					CollabAction action = (CollabAction)o;
					if (action instanceof ResponseAction && ((ResponseAction)action).action == 0)
						c.controller.term.printToLogfile("\nCommand issued by " + getCollabUser().username + ": ");
					action.run(c);
					c.server.sendToClients(action, this);  // send update to all the other clients
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					stopping = true;
				}
			} else {  // plain telnet mode
				try {
					// this "intercepted" boolean exists so that commands can be grouped together
					// once intercepted is set to true, the following groups of commands will be ignored
					boolean intercepted = false;

					int inint;
					inint = inStream.read();
					char inchar = (char)inint;

					if (inint == -1) {  // telnet client quitting
						intercepted = true;
						stopping = true;
					}

					if (inchar == '\n')
						intercepted = true;  // just ignore \n

					if (inchar == '\0')
						intercepted = true;  // ignore null characters

					if (inchar == '\t')  // ignore tab characters
						intercepted = true;

					if (c.controller.plainTelnetController != null && !intercepted) {
						intercepted = true;
						c.controller.plainTelnetController.keyPress(inchar);
					}

					// if collaboraters are only allowed to watch
					if (c.controller.watching && !intercepted) {
						intercepted = true;
						inchar = Character.toUpperCase(inchar);
						if (inchar == 'Q') {
							WatchAction wa = new WatchAction(WatchAction.STOP, 0, clientId);
							wa.run(c);
						}
						if (inchar == 'P') {
							WatchAction wa = new WatchAction(WatchAction.PAUSE, 0, clientId);
							wa.run(c);
						}
						if (inchar == 'U') {
							WatchAction wa = new WatchAction(WatchAction.UNPAUSE, 0, clientId);
							wa.run(c);
						}
						if (inchar == ' ') {
							WatchAction wa = new WatchAction(WatchAction.REFRESH, 0, clientId);
							wa.run(c);
						}
						if (inchar == 'C') {
							WatchAction wa = new WatchAction(WatchAction.CLEAR, 0, clientId);
							wa.run(c);
						}
					}

					// enter pressed
					if (inchar == '\r' && !intercepted && c.controller.cli.isPrompting()) {
						intercepted = true;
						// check for em in command line
						String verb = telnetCommandLine.trim().toLowerCase();
						if (verb.indexOf(' ') != -1)
							verb = verb.substring(0, verb.indexOf(' '));
						if (verb.equals("em") || verb.startsWith("em+") || verb.startsWith("*") || verb.startsWith("+")) {
							// plain telnet clients not allowed to connect to nodes during server collaboration
							c.responseInProgress = true;
							c.controller.updateHistory(telnetCommandLine);
							c.controller.setEditable(false);
							c.startResponse();
							c.controller.cli.moveCaretToEnd();
							c.controller.term.println("\033[m\r\nCollaboration telnet clients are not allowed to connect to nodes.");
							c.controller.printPrompt();
							c.controller.setEditable(true);
							c.endResponse();
							c.responseInProgress = false;
						} else if (verb.equals("quit") && c.controller.nodeManager.getSelectedNodeCount() == 0)
							hangup();
						else {
							ResponseAction ra = new ResponseAction(ResponseAction.START);
							c.controller.term.printToLogfile("\nCommand issued by " + getCollabUser().username + ":");
							ra.run(c);
							c.server.sendToClients(ra, this);  // send update to all the other clients
						}
					}

					// backspaces
					if (inchar == '\b' && !intercepted) {
						intercepted = true;
						if (telnetDot > 0) {
							telnetCommandLine = telnetCommandLine.substring(0, telnetDot-1)+telnetCommandLine.substring(telnetDot);
							telnetDot--;
							telnetMark--;
							CommandLine cl = new CommandLine(telnetCommandLine, telnetDot, telnetMark, clientId);
							cl.run(c);
							cl.runTelnet(this);
						}
					}

					// delete
					if (inchar == 127 && !intercepted) {
						intercepted = true;
						if (telnetDot < telnetCommandLine.length()) {
							telnetCommandLine = telnetCommandLine.substring(0, telnetDot)+telnetCommandLine.substring(telnetDot+1);
							CommandLine cl = new CommandLine(telnetCommandLine, telnetDot, telnetMark, clientId);
							cl.run(c);
							cl.runTelnet(this);
						}
					}

					// ctrl d pressed, allow server to respond to client with exit command if on the prompt
					if (inchar == 4) {
						intercepted = true;
						if (c.controller.cli.isPrompting() && c.controller.cli.getCommand().length() == 0)
							c.controller.processCommand("\004");
					}

					// escape, meaning a command sequence is about to start
					// sending command sequence back to the local machine is too
					// complex because the sequences can be different depending on the local
					// machine setup
					// so instead, we keep track of the current command line, and
					// replicate the sequence here.
					// we keep the history that the local machine uses.
					// the result of a command sequence is the contents of the command line.
					if (inchar == '\033' && !intercepted) {
						intercepted = true;
						String escapeSequence = "";
						boolean sequenceDone = false;
						while (!sequenceDone && escapeSequence.length() < 2) {
							escapeSequence = escapeSequence + ((char)inStream.read());
							if (escapeSequence.equals("[A") || escapeSequence.equals("OA") ||
									escapeSequence.equals("[B") || escapeSequence.equals("OB") ||
									escapeSequence.equals("[C") || escapeSequence.equals("OC") ||
									escapeSequence.equals("[D") || escapeSequence.equals("OD")) {
								sequenceDone = true;
								if (c.controller.cli.isEditable() && !c.controller.fullscreenMode) {
									if (escapeSequence.equals("[A") || escapeSequence.equals("OA"))  // up
										c.controller.cli.previousHistory();
									if (escapeSequence.equals("[B") || escapeSequence.equals("OB"))  // down
										c.controller.cli.nextHistory();
									if ((escapeSequence.equals("[C") || escapeSequence.equals("OC")) && telnetDot < telnetCommandLine.length()) {
										telnetDot++;
										telnetMark = telnetDot;
									}
									if ((escapeSequence.equals("[D") || escapeSequence.equals("OD")) && telnetDot > 0) {
										telnetDot--;
										telnetMark = telnetDot;
									}

									int lastCommandLength = telnetCommandLine.length();
									// now copy the line from the history to what the client is editing
									telnetCommandLine = c.controller.cli.getCommand();
									telnetMark = telnetDot = Math.max(0, telnetDot-lastCommandLength+telnetCommandLine.length());
									CommandLine cl = new CommandLine(telnetCommandLine, telnetDot, telnetMark, clientId);
									cl.run(c);
									cl.runTelnet(this);
									c.server.sendToClients(cl, this);  // send update to all the other clients
								}
							}
						}
						if (!sequenceDone) {// cancel special key sequence
							while (inStream.available() > 0)
								inStream.read();
						}
					}

					// 255, 251, 3 interrupt or suspend
					// just flush out command
					if (inchar == 255 && !intercepted) {
						intercepted = true;
						while (inStream.available() > 0)
							inStream.read();
					}

					if (!intercepted) {  // normal character received
						if (c.controller.cli.isPrompting()) {
							// add character to existing command
							telnetCommandLine = telnetCommandLine.substring(0, telnetDot)+inchar+telnetCommandLine.substring(telnetDot);
							telnetDot++;
							telnetMark++;
							CommandLine cl = new CommandLine(telnetCommandLine, telnetDot, telnetMark, clientId);
							cl.run(c);
							cl.runTelnet(this);
							c.server.sendToClients(cl, this);  // send update to all the other clients
						}
						else if (c.controller.passThroughMode) {
							PassThroughKeyPress kp = new PassThroughKeyPress(inchar);
							kp.run(c);
							kp.runTelnet(this);
							c.server.sendToClients(kp, this);  // send update to all the other clients
						}
					}
				} catch (InterruptedIOException e) {
					// ignore read timeout
				} catch (IOException e) {
					stopping = true;
				}
			}
		}

		// clean up stuff after connection closes
		if (started) {
			c.startResponse();
			c.sendNormalMode();
			try {
				if (c.controller.plainTelnetController == null) {
					c.controller.term.println();
					c.controller.term.print("\033[m"+(new SimpleDateFormat("MMM d HH:mm:ss")).format(new Date()));
					c.controller.term.println("  Collaboration user \""+c.getRemoteUserName(clientId)+"\" disconnected.");
				}
			} catch (Exception e) {
				if (c.controller.plainTelnetController == null) {
					c.controller.term.println();
					c.controller.term.print("\033[m"+(new SimpleDateFormat("MMM d HH:mm:ss")).format(new Date()));
					c.controller.term.println("Collaboration user "+socket.getInetAddress().getHostName()+" disconnected.");
				}
			}

			if (c.controller.plainTelnetController == null) {
				c.controller.printPrompt();
				c.endResponse();
			}
		}

		c.controller.nodeManager.logoutFromCollaborationOwner(socket.getInetAddress().getHostName());

		c.controller.cli.removeTerminalKeyListener(terminalKeyListener);
		synchronized (c.server.clients) {
			if (--c.server.outputListenerClients == 0)
				c.controller.cli.term.removeTerminalOutputListener(c.server.terminalOutputListener);
		}
		c.controller.cli.removeTerminalPromptListener(terminalPromptListener);
		c.controller.updateConnectionStatus();
		c.controller.mainFrame.updateTabStatus(c.controller);
		c.server.dropClient(this);
		c.controller.mainFrame.setCollaborateMenuItemEnabled(!c.isCollaborating());
		c.controller.mainFrame.setStopCollaborationMenuEnabled(c.isCollaborating());
		c.server.sendUserList();
		c.showServerStatus();
		if (c.server.clients.isEmpty() && c.controller.mainFrame.controller == c.controller) {
			c.controller.mainFrame.setStopCollaborationMenuEnabled(false);
		}
	}

	public String getHostname()
	{
		return socket.getInetAddress().getHostAddress();
	}

	public void hangup()
	{
		try {
			if (telnetMode) {
				try {
					outStream.write("\r\n\r\n\033[mCollaboration session ended by server.\r\n".getBytes());
					outStream.flush();
				} catch (IOException e) {

				}
			}
			this.stopping = true;
			socket.close();  // should cause outStream to be closed as well
		} catch (IOException exc) {}
	}
}
