package garrovo.collab;

import java.io.IOException;
import java.io.Serializable;

import javax.swing.JOptionPane;

/**
 * The first action in either a client or server's object stream.
 * 
 * @see Collaboration for more about the CLI Manager collaboration action stack.
 */

public class Connect implements ServerAction, Serializable {

	// Public constants

	/**
	 * This class is serializable, so we want a locked serial version UID to
	 * prevent errors on restore.
	 */
	static final long serialVersionUID = -4792033173037167407L;

	/**
	 * These codes travel in the serialized type field, so both peers must agree on each value.
	 */
	public static final int JOIN = 0;
	public static final int ACCEPT = 1;
	public static final int REJECT = 2;
	public static final int REDIRECT = 3;
	public static final int WHOAMI = 4;

	// Public data

	/**
	 * We can use various types of connect actions.
	 * <p>
	 * JOIN is a request to join sent by the client.
	 * <p>
	 * ACCEPT is the response from the server to accept us.
	 * <p>
	 * REJECT is the response from the server to reject us.
	 * <p>
	 * REDIRECT indicates we should be sending Connect.JOIN to the server
	 * indicated by arg.
	 * <p>
	 * WHOAMI is a further connect type.
	 */
	public int type;

	/**
	 * arg represents other information depending upon what type of connect
	 * action this is, such as a password or a redirect address.
	 */
	public String arg;

	/**
	 * The ID assigned to an accepted client.
	 */
	public int clientId = -1;

	/**
	 * username lets us associate a user name with a connection.
	 */
	public String username;
	
	/**
	 * termWidth lets the server tell the client how wide a terminal to plan for.
	 */
	public int termWidth = -1;
	
	/**
	 * termHeight lets the server tell the client how many lines of terminal
	 * to plan for.
	 */
	public int termHeight = -1;

	// Constructors:

	public Connect(int type, String arg) {
		this.type = type;
		this.arg = arg;
	}
	
	public Connect(int type, String arg, int termWidth, int termHeight) {
		this.type = type;
		this.arg = arg;
		this.termWidth = termWidth;
		this.termHeight = termHeight;
	}

	public Connect(int type, String arg, String username) {
		this.type = type;
		this.arg = arg;
		this.username = username;
	}

	public Connect(int type, String arg, String username, int termWidth, int termHeight) {
		this.type = type;
		this.arg = arg;
		this.username = username;
		this.termWidth = termWidth;
		this.termHeight = termHeight;
	}
	
	public Connect(int type, String arg, int clientId) {
		this.type = type;
		this.arg = arg;
		this.clientId = clientId;
	}

	public Connect(int type, String arg, int clientId, int termWidth, int termHeight) {
		this.type = type;
		this.arg = arg;
		this.clientId = clientId;
		this.termWidth = termWidth;
		this.termHeight = termHeight;
	}


	/**
	 * Execute the required action.
	 * 
	 * @param s
	 *            - the RemoteServer object to work on
	 * @exception IOException
	 */
	@Override
	public void run(RemoteServer s) throws IOException {
		switch (type) {
		case ACCEPT:
			// Marked established before the reader and writer threads start.
			s.established = true;
			// Get the ID for further reference
			s.c.clientId = clientId;
			// The menu is only touched when the main frame is showing this controller.
			if (s.c.controller.mainFrame.controller == s.c.controller) {
				s.c.controller.mainFrame.setStopCollaborationMenuEnabled(true);
			}
			// Set up the thread to listen to TCP/IP requests
			s.inputThread = new Thread(s.serverInput, "collab.Connect In");
			s.inputThread.start();
			s.outputThread = new Thread(s.serverOutput, "collab.Connect Out");
			s.outputThread.start();
			
			/*
			 * Adopt the server's terminal size as our minimum
			 */
			if (this.termWidth > 10 && this.termHeight > 10) {
				s.c.controller.cli.setMinimumTerminalSize(termWidth, termHeight);
			}
			break;
		case REJECT:
			s.c.controller.mainFrame.collaborateDialog.setMessage("Denied by remote server.");
			s.socket.close();
			break;
		case REDIRECT:
			s.c.controller.mainFrame.collaborateDialog.setMessage("Redirected to " + arg + "...");
			s.socket.close();
			// Only a single "host:port" pair reconnects, using the same password attempt. Any
			// other colon count leaves redirected unchanged.
			String words[] = arg.split(":");
			if (words.length == 2) {
				s.redirected = s.c.connectToServer(words[0], words[1], s.passwordAttempt);
			}
			break;
		}
	}

	/**
	 * run(s, c) handles a join request from a remote client: it accepts or
	 * rejects the client, or redirects it when we are a client ourselves.
	 * Any other type is rejected.
	 */
	@Override
	public void run(Server s, RemoteClient c) throws IOException {
		switch (type) {
		case JOIN:
			/**
			 * Here we determine whether to allow the user to join or not.
			 */
			if (s.controller.collaboration.localExecution()) {
				// Without password mode, the user decides; otherwise the
				// password must match.
				if (!s.options.collaborationPasswordMode) {
					// We'll allow the client into our cli session...
					// But give me the right to stop 'em.
					Object[] options = { "Accept", "Reject" };
					int answer = JOptionPane.showOptionDialog(s.mainFrame,
							"A user from " + c.socket.getInetAddress().getHostName() + " requests to join your session.", "Collaboration Request",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
					// Index 0 is "Accept". Closing the dialog returns another value and counts as
					// a rejection.
					if (answer == 0) {
						// they hit accept
						if (s.mainFrame.controller == s.controller) {
							s.mainFrame.setCollaborateMenuItemEnabled(false);
							s.mainFrame.setStopCollaborationMenuEnabled(true);
						}
						acceptClient(s, c);
					} else {
						// they reject us
						rejectClient(c);
					}
				} else {
					// We are in password mode. Accept only if the attempted
					// password matches.
					if (arg.equals(s.options.collaborationPassword)) {
						if (s.mainFrame.controller == s.controller) {
							s.mainFrame.setCollaborateMenuItemEnabled(false);
							s.mainFrame.setStopCollaborationMenuEnabled(true);
						}
						acceptClient(s, c);
					} else {
						// our password attempt failed.
						rejectClient(c);
					}
				} // end password mode
			} else {
				// We are remote ourselves!
				// (Redirect them to the server we are connected to)
				c.out.writeObject(new Connect(REDIRECT, s.controller.collaboration.remoteServer.getHostName() + ":"
						+ s.controller.collaboration.remoteServer.port, c.c.controller.cli.termWidth, c.c.controller.cli.termHeight));
				c.out.flush();
				// Marked denied before closing, like a rejection.
				c.denied = true;
				c.socket.close();
			}
			; // end ifs
			break;
		// A client may open only with JOIN. Any other first action is rejected.
		default:
			rejectClient(c);
		} // end switch
	} // end run()

	/**
	 * We don't want this client; reject them
	 * 
	 * @param c
	 *            - the RemoteClient to reject
	 */
	private void rejectClient(RemoteClient c) throws IOException {
		// The REJECT reply has no arg, and the socket is closed once it is flushed.
		c.established = false;
		c.denied = true;
		c.out.writeObject(new Connect(REJECT, null));
		c.out.flush();
		c.socket.close();
	}

	/**
	 * We want this client; accept them
	 * 
	 * @param c
	 *            - the RemoteClient to accept
	 */
	private void acceptClient(Server s, RemoteClient c) throws IOException {

		c.username = this.username;
		// ACCEPT goes out before the established check and carries the client's ID and our
		// terminal size.
		c.out.writeObject(new Connect(ACCEPT, null, c.clientId, s.c.controller.cli.termWidth, s.c.controller.cli.termHeight));
		c.out.flush();

		// The client thread starts and the client joins the list only if it is already
		// established.
		if (c.established) {
			// Start other support threads to handle this client
			c.clientThread = new Thread(c, "collab.acceptClient");

			// Include our new friend with our array of clients
			s.clients.add(c);

			// Start this client's threads
			c.clientThread.start();
			
			/*
			 * If we are in the middle of a watch session, then... 
			 * (assuming we are the host) start this client's watch session too
			 */
			if (s.controller.watching) {
				try {
					s.sendToClients(new WatchStart(s.controller.currentWatchCommands.get(0).toString()));	
				} catch (ArrayIndexOutOfBoundsException e) {
					// Do nothing: we couldn't find a watch command to respond to
				}
			}
		}
	}

	@Override
	public String toString() {
		switch (type) {
		case Connect.JOIN:
			return "Connect: {type=JOIN, arg=" + arg + "; username=\"" + username + "\"}";
		case Connect.ACCEPT:
			return "Connect: {type=ACCEPT, arg=" + arg + "; termWidth=" + termWidth + "; termHeight=" + termHeight + "}";
		case Connect.REJECT:
			return "Connect: {type=REJECT, arg=" + arg + "}";
		case Connect.REDIRECT:
			return "Connect: {type=REDIRECT, arg=" + arg + "; termWidth=" + termWidth + "; termHeight=" + termHeight + "}";
		case Connect.WHOAMI:
			return "Connect: {type=WHOAMI, arg=" + arg + "}";
		}
		// Fallback for type codes without a named case.
		return "Connect: {type=" + type + "; arg=" + arg + "; username=\"" + username + "\"}";
	}

}
