package garrovo.collab;

import garrovo.Controller;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.node.NodeInfo;
import garrovo.term2.TerminalKeyEvent;
import garrovo.term2.TerminalKeyListener;
import garrovo.term2.TerminalOutputListener;
import garrovo.term2.TerminalPromptListener;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.Position;

/**
 * Manages all of the collaboration features within the CLI Manager.
 * Can act as the client or server in collaboration scenarios.
 */
public class Collaboration {

	private MainFrame mainFrame;
	private MainOptions options;

	Server server; // handles collaboration on the server side

	CollabUser[] userList = null; // user names for remote collab users

	private Thread serverThread; // works in the background to listen for
	// TCP/IP communications

	private int objectsSent = 0; // used to reset our output stream once
	// in a while.

	// Hyperlink start position: used to mark the beginning of a hyperlink in a
	// monitored response.
	Position hyperlinkStart = null;

	int clientId = -1; // Our client ID is used mostly on the client (remote)
	// side. It is negative until we have been assigned one.

	String lastStatus = ""; // stores the last client-specific status
	// information we got from a server

	public RemoteServer remoteServer = null; // we will be a client of this
	// server (remote)

	public boolean responseInProgress = false; // indicates server is streaming
	// response data
	// (external collabs)

	public Controller controller; // the Controller with which we are associated
	// (send/receive data from)

	public byte currentStyle = 0; // we will maintain
	// the active
	// font style

	// To facilitate debugging and setting breakpoints
	static final boolean DEBUG_MODE = false;

	// true while response text is sent in normal style
	private boolean normalStyle = true;

	/**
	 * Initialize Collaboration management module
	 * 
	 * @param controller
	 *            - the Controller responding to the commands
	 */
	public Collaboration(Controller controller) {
		
		this.controller = controller;

		this.mainFrame = controller.mainFrame;
		this.options = controller.options;

		server = new Server(this);

		lastStatus = controller.options.collaborationIdentification;
	}


	/**
	 * Indicates whether we are currently collaborating (either as a client to
	 * another's session or as a host of one or more clients)
	 * 
	 * @return true if collaborating in any form
	 */
	public boolean isCollaborating() {
		return (remoteServer != null || server.clients.size() > 0);
	}


	/**
	 * Indicates whether we are currently collaborating as a client (on a remote
	 * host's session)
	 * 
	 * @return true if acting as a client to a remote host.
	 */
	public boolean isCollaborationClient() {
		return (remoteServer != null);
	}

	/**
	 * Enable or disable collaboration
	 * 
	 * @param b
	 *            - true if we should enable the server; otherwise, disable
	 */
	public void setServerEnabled(boolean b) {
		options.localServerEnabled = b;
		if (b) {
			startServer();
		} else {
			stopServer();
		}
	}

	/**
	 * Terminate the server.
	 */
	public void stopServer() {
		server.stopServer();
		try {
			if (serverThread != null && serverThread.isAlive() && server.running) {
				serverThread.interrupt();
				serverThread.join();
			}
		} catch (InterruptedException exc) {
			System.out.println("Interrupted during server join.");
		}
	}

	/**
	 * Start (or restart) the server thread for collaboration (if local server
	 * is enabled)
	 */
	public void startServer() {
		// prevent duplication
		if (options.localServerEnabled && (serverThread == null || !serverThread.isAlive())) {
			serverThread = new Thread(server, "Collaboration Server");
			serverThread.start();
		}
	}

	/**
	 * Add a change listener to the server component.
	 * 
	 * @param r
	 *            - Runnable action to be executed when the server state changes.
	 */
	public void addStateChangeListener(Runnable r) {
		server.addStateChangeListener(r);
	}

	/**
	 * Fire the state change listeners associated with the server component
	 */
	public void fireStateChangeListeners() {
		server.fireStateChangeListeners();
	}

	/**
	 * Remove a change listener from the server component.
	 * 
	 * @param r
	 *            - Runnable action we registered to be executed when the server
	 *            state changes.
	 */
	public void removeStateChangeListener(Runnable r) {
		server.removeStateChangeListener(r);
	}
	
	/**
	 * Return an integer with the result of the last attempted server startup.
	 * 
	 * @return last error that occurred during server startup
	 */
	public int getLastServerError() {
		if (server != null) {
			return server.lastError;
		}
		return Server.NO_ERROR;
	}

	/**
	 * Notify other CLI servers whether our collaboration server is running.
	 */
	public void registerCollaborationServer() {
		if (server != null) {
			server.notifyCLIServers(server.running);
		}
	}

	/**
	 * setCollaborationStatus sets a user or server's name on the collaboration
	 * status bar.
	 * 
	 * @param s
	 *            - String containing a status to display
	 */
	public void setCollaborationStatus(String s) {
		if (controller.collaboration.isCollaborating()) {
			lastStatus = s;
			controller.mainFrame.setCollaborationStatus(controller, s);
		}
	}

	/**
	 * setCollaborationStatus updates the text on the collaboration status bar
	 * with the current status of our remote server
	 */
	public void setCollaborationStatus() {
		if (controller.collaboration.isCollaborating()) {
			if (clientId == -1) { // no client ID assigned yet
				lastStatus = getRemoteUserName(0);
			} else { // we are a client
				lastStatus = getRemoteUserName(clientId);
			}
			controller.mainFrame.setCollaborationStatus(controller, lastStatus);
		}
	}

	/**
	 * showServerStatus restores the last status when running as a remote
	 * client; otherwise, it lets the server show its own status.
	 */
	public void showServerStatus() {
		
		if (remoteServer != null) {
			// reinstate the last remote comment
			setCollaborationStatus(lastStatus);
		} else {
			// show the server/client status
			server.showServerStatus();
		}
	}

	/**
	 * @return IP address of the server to which we are connected as a
	 *         remote client
	 */
	public String getConnectedServer() {
		if (remoteServer != null) {
			return remoteServer.socket.getInetAddress().getHostAddress();
		} else {
			return "";
		}
	}

	/**
	 * @return port of the server to which we are connected as a
	 *         remote client
	 */
	public String getConnectedPort() {
		if (remoteServer != null) {
			return "" + remoteServer.socket.getPort();
		} else {
			return "";
		}
	}

	/**
	 * @return the current collaboration server port
	 */
	public int getServerPort() {
		return server.getServerPort();
	}

	/**
	 * @return the number of clients currently connected to the server
	 */
	public int getClientCount() {
		return server.getClientCount();
	}

	/**
	 * @param index
	 *            - client index number
	 * @return the name of the client connected at the specified index (zero
	 *         based)
	 */
	public String getClientName(int index) {
		return server.getClientName(index);
	}

	/**
	 * @param index
	 *            - client index number
	 * @return the IP address of the client connected at the specified index
	 *         (zero based)
	 */
	public String getClientAddress(int index) {
		return server.getClientAddress(index);
	}

	/**
	 * Causes a disconnect with all clients (hangup each one) and with the
	 * connected server.
	 */
	public void dropAllClients() {
		server.dropAllClients();
		dropConnectedServer();

	}

	/**
	 * Stop collaborating, whether as the host or a client.
	 */
	public void stopCollaboration() {
		// Drop all clients
		server.dropAllClients();
		
		// If we are a client, we also need to:
		if (isCollaborationClient()) {
			// If we are in plain old telnet mode, we need to ensure the main
			// program regains
			// full control of the cli instance
			if (controller.plainTelnetController != null) {
				endPlainTelnetMode();
			}
			controller.plainTelnetController = null;
			
			// Resume local prompting
			controller.setPromptingForCommand(true);
		}
		
		// Hang up on the host cli
		dropConnectedServer();
		
		// Update the status bar
		controller.updateConnectionStatus();

	}

	/**
	 * Drop remote server connection.
	 */
	public void dropConnectedServer() {
		if (remoteServer != null) {
			remoteServer.hangup();
			remoteServer = null;
			mainFrame.setStopCollaborationMenuEnabled(false);
		}
	}

	/**
	 * localExecution is true if we are executing as a "local" application
	 * rather than as a client of some other host. If this method returns true,
	 * we can act on messages from a remote client.
	 * 
	 * @return true if we are not a client of another host
	 */
	public boolean localExecution() {
		return (remoteServer == null);
	}

	/**
	 * @return true if the local server is running (for collaboration purposes)
	 */
	public boolean isServerRunning() {
		return server.running;
	}

	/**
	 * connectToServer opens a connection to the remote host (as a client)
	 * 
	 * @param calledAddress
	 *            - host or IP address string to use for remote server
	 * @param port
	 *            - port number string
	 * @param passwordAttempt
	 *            - A string with a password we are willing to try as part of
	 *            our connection request
	 * @return true if a connection was made; otherwise, false.
	 */
	public boolean connectToServer(String calledAddress, String port, String passwordAttempt) {

		/**
		 * If our port is the same as the requested port and if we are currently
		 * running a server... Then we will abort if we find that the server
		 * address matches one of our interfaces.
		 * <P>
		 * This prevents things like running a server, then trying to connect
		 * back to the same port over "localhost" or "127.0.0.1"
		 * </P>
		 */
		if (Integer.parseInt(port) == server.getServerPort() && isServerRunning()) {
			try {
				// Who would we be connecting to?
				String calledHostAddress = InetAddress.getByName(calledAddress).getHostAddress();
				// Go through all of our network interfaces and their addresses
				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
				while (interfaces.hasMoreElements()) {

					NetworkInterface ni = interfaces.nextElement();
					Enumeration<InetAddress> addresses = ni.getInetAddresses();
					while (addresses.hasMoreElements()) {
						InetAddress a = addresses.nextElement();
						// Does it match our requested host?
						if (a.getHostAddress().equals(calledHostAddress)) {
							mainFrame.collaborateDialog.setMessage("Not allowed to connect with own session.");
							return false;
						}
					}
				}

			} catch (SocketException exc) {
				/*
				 * If we could not identify our own interfaces, we go on with
				 * the connection attempt.
				 */
			} catch (UnknownHostException exc) {
				/*
				 * If we could not resolve the host, we go on with the
				 * connection attempt.
				 */
			}

		}

		// Start a remote collaboration client/server session
		RemoteServer tempServer = new RemoteServer(this, calledAddress, port, passwordAttempt);
		// If we got a real connection back, then store the instance variable
		if (!tempServer.established && !tempServer.redirected) {
			// we are not connected or redirected
			remoteServer = null;
			return false;
		}
		// Set our initial status
		setCollaborationStatus(controller.options.collaborationIdentification);

		if (!tempServer.redirected) {
			remoteServer = tempServer;
		}

		return true;
	}

	/**
	 * startResponse begins streaming response text to clients.
	 */
	public void startResponse() {
		server.startResponse();
	}

	/**
	 * endResponse ends streaming response text to clients.
	 */
	public void endResponse() {
		server.endResponse();
	}

	/**
	 * sendCommandLine sends the current status of the CLI command to clients
	 * (and any servers to which we may be connected as a client)
	 * 
	 * @param newCommand
	 *            - String containing the whole command line
	 * @param pos
	 *            - Integer indicating the cursor position within the command
	 *            line
	 */
	public void sendCommandLine(String newCommand, int pos) {
		if (responseInProgress) {
			// don't send commands while a response is getting output
		} else if (controller.plainTelnetController != null) {
			// no commands while in the plain telnet client
		} else {
			// Send down the line to our client/server chain first
			sendCommandLineToServers(newCommand, pos);
			// Then prompt local clients
			server.sendCommandLineToClients(newCommand, pos);
		}
	}

	/**
	 * sendCommandLineToServers sends the current status of the CLI command to
	 * any servers to which we may be connected as a client
	 * 
	 * @param newCommand
	 *            - String containing the whole command line
	 * @param pos
	 *            - Integer indicating the cursor position within the command
	 *            line
	 */
	public void sendCommandLineToServers(String newCommand, int pos) {
		if (responseInProgress) {
			// don't send commands while a response is getting output
		} else if (controller.plainTelnetController != null) {
			// no forwarding while in the plain telnet client
		} else {
			sendToServers(new CommandLine(newCommand, pos, pos, clientId));
		}
	}

	/**
	 * sendResponseLine sends a line of textual response to the CLI to all
	 * clients.
	 * 
	 * @param line
	 *            - textual response
	 */
	public void sendResponseLine(String line) {
		server.sendResponseLineToClients(line);
	}

	/**
	 * sendLocalEcho tells clients whether we are or are not locally echoing
	 * prompt characters.
	 * 
	 * @param on
	 *            - if local echo is on, then pass true
	 */
	public void sendLocalEcho(boolean on) {
		server.sendLocalEcho(on);
	}

	/**
	 * sendBoldMode enters bold mode for response text from the CLI
	 */
	public void sendBoldMode() {
		normalStyle = false;
		server.sendBoldMode();
	}

	/**
	 * sendReverseMode enters reverse mode for response text from the CLI
	 */
	public void sendReverseMode() {
		normalStyle = false;
		server.sendReverseMode();
	}

	/**
	 * sendErrorMode enters error mode for response text from the CLI
	 */
	public void sendErrorMode() {
		normalStyle = false;
		server.sendErrorMode();
	}

	/**
	 * sendNormalMode restores normal text mode for response text from the CLI
	 */
	public void sendNormalMode() {
		// Ignore if already in normal mode
		if (!normalStyle) {
			server.sendNormalMode();
			normalStyle = true;
		}
	}

	/**
	 * startWatchMode informs any connected clients about the watch start action.
	 * 
	 * @param watchCommand
	 *            - command that initiated this watch session
	 */
	public void startWatchMode(String watchCommand) {

		server.startWatchMode(watchCommand);

	}

	/**
	 * endWatchMode sends the end of the watch session to a connected server
	 * and to our clients
	 */
	public void endWatchMode() {
		
		// If we have a connected server, send the action along
		sendToServers(new WatchAction(WatchAction.STOP, 0, clientId));
		
		// For any of our clients
		server.endWatchMode();
		
	}

	/**
	 * stopWatchMode interrupts the current watch mode (same as endWatchMode).
	 */
	public void stopWatchMode() {
		endWatchMode();
	}

	/**
	 * pauseWatch sends the watch pause action to a connected server and to our
	 * clients.
	 */
	public void pauseWatch() {
		
		// If we have a connected server, send the action along
		sendToServers(new WatchAction(WatchAction.PAUSE, 0, clientId));
		
		// For any of our clients
		server.pauseWatch();
		
	}

	/**
	 * unpauseWatch sends the watch resume action to a connected server and to
	 * our clients.
	 */
	public void unpauseWatch() {
		
		// If we have a connected server, send the action along
		sendToServers(new WatchAction(WatchAction.UNPAUSE, 0, clientId));

		// For any of our clients
		server.unpauseWatch();
		
	}
	
	/**
	 * refreshWatch clears any currently displayed data and refreshes with what
	 * we now have 
	 */
	public void refreshWatch() {
		
		// If we have a connected server, send the action along
		sendToServers(new WatchAction(WatchAction.REFRESH, 0, clientId));
		
		// For any of our clients
		server.refreshWatch();
		
	}
	
	/**
	 * clearWatch clears any currently accumulated data and redisplays from zero 
	 */
	public void clearWatch() {
		
		// If we have a connected server, send the action along
		sendToServers(new WatchAction(WatchAction.CLEAR, 0, clientId));
		
		// For any of our clients
		server.sendToClients(new WatchAction(WatchAction.CLEAR, 0, clientId));
		
	}
	
	/**
	 * setWatchMode sets the watch width/frame mode.
	 * 
	 * @param newmode
	 *            - the new watch mode
	 */
	public void setWatchMode(int newmode) {
		// if we are connected to a server, propagate the action to it
		sendToServers(new WatchAction(WatchAction.SETMODE, newmode, clientId));
		// and to all of our local clients
		server.sendToClients(new WatchAction(WatchAction.SETMODE, newmode, clientId));
	}
	
	/**
	 * setWatchDelay sets the delay interval between calls to get data
	 * @param newIndex - integer representing the selected delay
	 */
	public void setWatchDelay(int newIndex) {
		// if we are connected to a server, propagate the action to it
		sendToServers(new WatchAction(WatchAction.SETDELAY, newIndex, clientId));
		// and to all of our local clients
		server.sendToClients(new WatchAction(WatchAction.SETDELAY, newIndex, clientId));
	}

	/**
	 * sendWatchLine tells the client to create a document if needed at the
	 * specified position in the tabbed pane and to insert the string given.
	 * 
	 * @param docIndex
	 *            - reference to the tabbed pane position for the document
	 * @param theString
	 *            - string to insert at the end of the document
	 */
	public void sendWatchLine(int docIndex, String theString) {
		server.sendWatchLine(docIndex, theString);
	}

	/**
	 * setWatchFrame tells the client to trim the documents so they fit the
	 * frame on one pane
	 * 
	 * @param docIndex
	 *            - reference to the tabbed pane position for the document
	 */
	public void setWatchFrame(int docIndex) {
		server.setWatchFrame(docIndex);
	}

	/**
	 * clearWatchFrame tells the client to clear the frame
	 * 
	 * @param docIndex
	 *            - reference to the tabbed pane position for the document
	 */
	public void clearWatchFrame(int docIndex) {
		server.clearWatchFrame(docIndex);
	}

	/**
	 * sendWatchSeries tells our clients to add a series to the graph we are
	 * displaying.
	 * 
	 * @param name
	 *            - name of the series
	 * @param id
	 *            - id of series: an arbitrary integer we use locally for
	 *            internal reference. We must maintain this number as the ID for
	 *            this series.
	 * @param color
	 *            - Color of the series on the graph
	 * @param startingValue
	 *            - initial value to plot
	 */
	public void sendWatchSeries(String name, int id, Color color, long startingValue) {
		if (server.hasClients) {
			server.sendWatchSeries(name, id, color, startingValue);
		}

	}

	/**
	 * sendWatchValue sends a single number to the graph viewer on all clients
	 * 
	 * @param series
	 *            - id of a previously established series the values are to be
	 *            plotted for
	 * @param value
	 *            - a numeric value to plot at the next available point on the
	 *            graph.
	 * @param rate
	 *            - a decimal value to plot at the next available point on the
	 *            graph.
	 * @param time
	 *            - milliseconds when this value was taken
	 */
	public void sendWatchValue(int series, long value, float rate, long time) {
		if (server.hasClients) {
			server.sendWatchValue(series, value, rate, time);
		}
	}

	/**
	 * startHyperlink informs clients that a hyperlink is forthcoming in the
	 * output stream.
	 */
	public void startHyperlink() {
		server.sendHyperlinkStart();
	}

	/**
	 * endHyperlink informs clients that a hyperlink is no longer applicable and
	 * sends the command to invoke if clicked.
	 * 
	 * @param descriptor
	 *            - text describing the hyperlink
	 * @param innerText
	 *            - text of hyperlink signified by descriptor
	 */
	public void endHyperlink(String descriptor, String innerText) {
		server.sendHyperlinkEnd(descriptor, innerText);
	}

	/**
	 * sendPassThroughKeypress sends a keypress character to our hosting server.
	 * 
	 * @param c
	 *            - character to send
	 */
	public void sendPassThroughKeypress(char c) {
		// These only go to our hosting server
		if (isCollaborationClient()) {
			sendToServers(new PassThroughKeyPress(c));
		}
	}

	/**
	 * sendPassThroughKeypress sends a keypress string to our hosting server.
	 * 
	 * @param s
	 *            - string to send
	 */
	public void sendPassThroughKeypress(String s) {
		// These only go to our hosting server
		if (isCollaborationClient()) {
			sendToServers(new PassThroughKeyPress(s));
		}
	}

	/**
	 * startPlainTelnetMode tells clients to begin a plain telnet client
	 * session.
	 */
	public void startPlainTelnetMode() {
		if (server.hasClients) {
			server.sendStartPlainTelnet();
		}
	}

	/**
	 * sendPlainTelnetString sends an informative line to a plain telnet client
	 * session.
	 * 
	 * @param s
	 *            - string containing message to client
	 */
	public void sendPlainTelnetString(String s) {
		if (server.hasClients) {
			server.sendPlainTelnetString(s);
		}
	}

	/**
	 * sendPlainTelnetKeypress sends plain-telnet keypresses to our hosting
	 * server.
	 * 
	 * @param c
	 *            - character to send
	 */
	public void sendPlainTelnetKeypress(char c) {
		// These only go to our hosting server
		if (isCollaborationClient() && controller.plainTelnetController != null) {
			sendToServers(new PlainTelnetKeypress(c));
		}
	}

	/**
	 * sendPlainTelnetKeypress sends plain-telnet keypresses to our hosting
	 * server.
	 * 
	 * @param s
	 *            - string to send
	 */
	public void sendPlainTelnetKeypress(String s) {
		// These only go to our hosting server
		if (isCollaborationClient() && controller.plainTelnetController != null) {
			sendToServers(new PlainTelnetKeypress(s));
		}
	}

	/**
	 * doPlainTelnetMode runs the plain telnet controller (if any), then hangs
	 * up and returns to normal prompting.
	 */
	public void doPlainTelnetMode() {
		if (controller.plainTelnetController != null) {
			controller.plainTelnetController.run();
		}
		controller.nodeManager.hangupFromCurrent();
		controller.printPrompt();
		controller.setEditable(true);
		endPlainTelnetMode();
		responseInProgress = false;
		endResponse();
	}

	/**
	 * endPlainTelnetMode signals the end of a plain telnet session and
	 * transitions us back to standard collaboration mode.
	 */
	public void endPlainTelnetMode() {
		if (server.hasClients) {
			server.sendEndPlainTelnet();
		}
		if (controller.plainTelnetController != null) {
			controller.plainTelnetController.closeSession();
		}
	}

	/**
	 * whoAmI returns the name with which the user has identified, or else the
	 * system user name, the local host name or "Unknown".
	 * 
	 * @param defaultIdentification
	 *            - identifying text, passed in to allow overriding any system
	 *            information
	 */
	public static String whoAmI(String defaultIdentification) {
		String tempIdentification = defaultIdentification;
		if (tempIdentification == null || tempIdentification.length() == 0) {
			tempIdentification = System.getProperty("user.name");
			if (tempIdentification == null || tempIdentification.length() == 0) {
				try {
					tempIdentification = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException exc) {
					tempIdentification = "Unknown";
				}
			}
		}
		return tempIdentification;
	}

	/**
	 * Issue a server command, considering also that this may be a server
	 * executing a command for one of its clients
	 */
	public void issueServerCommand() {
		// Check for em node commands
		boolean specialCommand = false;
		String userCommand = controller.cli.getCommand().trim();
		StringTokenizer commandTokens = new StringTokenizer(userCommand);
		// This vector will hold nodes to check via EmCommand
		Vector<NodeInfo> emnodes = new Vector<NodeInfo>();
		if (commandTokens.hasMoreTokens()) {
			String verb = commandTokens.nextToken().toLowerCase();
			if (verb.equals("em") || verb.startsWith("em+") || verb.startsWith("*") || verb.startsWith("+")) {
				specialCommand = true;
				// Type of output we are going to send back to the clients
				int emType = 1;
				// Change the type if we are doing the "em+" syntax
				if (verb.equals("+") || verb.startsWith("em+")) {
					emType = 2;
				}
				// A verb like "*node" names a node itself
				if (verb.startsWith("*") && verb.length() > 1) {
					NodeInfo node = options.findNode(verb.substring(1));
					if (node != null) {
						emnodes.add(node);
					}
				}
				// Use any parameters as nodes
				options.errorString = "";
				while (commandTokens.hasMoreTokens()) {
					String nodeName = commandTokens.nextToken();
					NodeInfo node = options.findNode(nodeName);
					if (node != null) {
						emnodes.add(node);
					}
				}
				if (emnodes.size() > 0) {
					// There are valid nodes to manage
					sendToServers(new EmCommand(emnodes.toArray((new NodeInfo[0])), emType, clientId));
				} else if (options.errorString != null && options.errorString.length() > 0) {
					// There is an error message
					sendToServers(new EmCommand(options.errorString, emType, clientId));
				}
			}
		}
		if (!specialCommand) {
			// Send down the ResponseAction to signal the start of the response stream
			responseInProgress = true;
			controller.setEditable(false);
			ResponseAction startAction = new ResponseAction(ResponseAction.START);
			// Send the action to the client/server chain
			sendToServers(startAction);
		}
	}

	/**
	 * Common function to send collaboration actions.
	 * 
	 * @param a
	 *            - the CollabAction object to send
	 */
	public synchronized void sendToServers(CollabAction a) {
		try {
			if (remoteServer != null) {
				remoteServer.out.writeObject(a);
				remoteServer.out.flush();
				objectsSent++;
				if (objectsSent > 32) {
					objectsSent = 0;
					remoteServer.out.reset();
				}
			}
		} catch (IOException exc) {
			exc.printStackTrace();
		} catch (NullPointerException exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * getRemoteUser returns the CollabUser that has the specified id or null if
	 * not found.
	 * 
	 * @param id
	 *            - numeric ID expected for the CollabUser requested
	 * @return CollabUser object with that ID or null if not found
	 */
	public CollabUser getRemoteUser(int id) {
		for (int i = 0; i < userList.length; i++) {
			if (userList[i] != null) {
				if (userList[i].id == id) {
					return userList[i];
				}
			}
		}
		return null;
	}

	/**
	 * getRemoteUserName returns the name of the CollabUser that has the
	 * requested numeric ID or the empty string if not found.
	 * 
	 * @param id
	 *            - numeric ID expected for the CollabUser requested
	 * @return String with the name of the user with that collaboration ID (or
	 *         the empty string if not found)
	 */
	public String getRemoteUserName(int id) {
		for (int i = 0; i < userList.length; i++) {
			if (userList[i] != null) {
				if (userList[i].id == id) {
					return userList[i].username;
				}
			}
		}
		return "";
	}

	/**
	 * Respond to keystrokes during remote CLI session (we are the client)
	 */
	public TerminalKeyListener attachTerminalKeyListener() {

		TerminalKeyListener terminalKeyListener = new TerminalKeyListener() {

			@Override
			public void keyTyped(TerminalKeyEvent e) {
				/**
				 * only non-Enter keys that are not pass-through keypresses
				 * are handled here
				 */
				if (!(e.getSource() instanceof PassThroughKeyPress) && e.getKeyCode() != KeyEvent.VK_ENTER
						&& !e.isConsumed()) {
					if (controller.cli.isPrompting()) {
						// when we handle the keypress, we need to notify remote servers
						controller.collaborationUpdate();
						setCollaborationStatus();
					} else {
						// when something else has taken control of the terminal, we pass
						// the keypress through to our hosting server
						sendPassThroughKeypress(e.getSequence());
					}
				}
			}
		};

		controller.cli.addTerminalKeyListenerToEnd(terminalKeyListener);

		return terminalKeyListener;
	}

	/**
	 * Send all generated output (response lines) to the remote client (we are
	 * the host)
	 */
	public TerminalOutputListener attachTerminalOutputListener() {

		TerminalOutputListener terminalOutputListener = new TerminalOutputListener() {

			@Override
			public void print(String s) {
				// Move everything down the client/server chain
				sendResponseLine(s);
			}
		};

		controller.cli.term.addTerminalOutputListener(terminalOutputListener);

		return terminalOutputListener;
	}

	/**
	 * Send any local command-line changes back to our clients as well (we are
	 * the host)
	 */
	public TerminalPromptListener attachTerminalPromptListener() {
		TerminalPromptListener terminalPromptListener = new TerminalPromptListener() {

			@Override
			public void cursorMoved(String command, int pos) {
				// Move everything down the client/server chain
				CommandLine newCommand = new CommandLine(command, pos, pos, clientId);
				if (!responseInProgress) {
					sendToServers(newCommand);
				}
				server.sendToClients(newCommand);
			}

		};

		controller.cli.addTerminalPromptListener(terminalPromptListener);

		return terminalPromptListener;
	}

}
