package garrovo.collab;

import garrovo.CLIServer;
import garrovo.Controller;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.term2.TerminalOutputListener;

import java.awt.Color;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Accepts collaboration clients on a ServerSocket and fans out CollabActions to them. run() blocks
 * until stopServer() is called.
 */
public class Server implements Runnable {
	
	//The socket on which we're listening for client connections
	ServerSocket server;
	
	//References to high-level objects for easy access
	MainFrame mainFrame;
	Controller controller;
	MainOptions options;
	
	//Our currently connected clients
	Vector<RemoteClient> clients = new Vector<RemoteClient>();
	
	//Sends normal terminal output to the clients; attached while any client thread runs
	TerminalOutputListener terminalOutputListener;
	int outputListenerClients = 0;
	
	//Does the server have a client connected (that the controller should pay
	//attention to)?
	boolean hasClients = false;
	
	//Is the server currently running?
	boolean running = false;
	
	//When the server is in the process of shutting down, any client thread
	//that fails should not re-run this shutdown call.
	boolean serverStopping = false;
	
	String localIdentification;
	String lastClientIdentification = "";
	
	//Listeners to notify of state changes
	private Vector<Runnable> stateChangeListeners = new Vector<Runnable>();
	
	//The last error that occurred, if any
	public static int NO_ERROR = 0;
	public static int PORT_IN_USE = 1;
	/**
	 * This is set to PORT_IN_USE for any IOException while starting up, not only for a port that
	 * is taken.
	 */
	int lastError = NO_ERROR;
	
	//Reference to the Collaboration object, which is waiting for events
	//from this Server
	Collaboration c;
	
	//The number of objects we've sent to clients since the last stream reset.
	private int objectsSent = 0;
	
	//The ID number to assign to the next remote client or user
	private int nextId = 0;
	/**
	 * Index 0 is the local user. Dropped clients leave a null entry, so the positions of the other
	 * entries stay fixed.
	 */
	Vector<CollabUser> userList = new Vector<CollabUser>();
	
	public Server (Collaboration c) {
		this.c = c;
		controller = c.controller;
		mainFrame = controller.mainFrame;
		options = controller.options;
		localIdentification = Collaboration.whoAmI(options.collaborationIdentification);
	}
	
	public void run() {
		
		clients.clear();
		
		running = false;
		serverStopping = false;
		lastError = NO_ERROR;
		
		try {
			
			server = new ServerSocket (options.collaborationServerPort);
			// The 60s accept timeout lets the loop wake up to check serverStopping, refresh the
			// status and send the hourly notices.
			server.setSoTimeout(60000);
			
			userList.add (new CollabUser (
				localIdentification, InetAddress.getLocalHost().getHostName().toLowerCase(), nextId) );
			++nextId;
			
			if (mainFrame != null)
				mainFrame.setCollaborationStatus(controller, ""+getServerPort());
			
			running = true;
			fireStateChangeListeners();
			// CLIServers hear about the server only after running is true, so listeners and
			// notices see a consistent state.
			notifyCLIServers(true);
						
			waitForNewClients();
			
			if (mainFrame != null)
				mainFrame.setCollaborationStatus(controller, "OFF");
			
			fireStateChangeListeners();
			
		} catch (IOException exc) {
			
			lastError = PORT_IN_USE;
			
			fireStateChangeListeners();
		}
		
		// running is cleared on every exit path, including a failed bind.
		running = false;
		
	}
	
	public void notifyCLIServers (boolean collaborationUp) {
		
		//If there is no MainFrame, I don't know what CLIServers to notify
		if (mainFrame == null) return;
		
		//Otherwise, go through all the CLIServers, and notify the ones that are
		//enabled and collaboration-capable
		for (int i=0; i<options.cliServers.size(); i++) {
			
			CLIServer cliserver = (CLIServer) mainFrame.options.cliServers.get(i),
						cliserver2;
			
			//If an earlier enabled, collaboration-capable entry has the same address
			//and port, that server has already been notified
			boolean alreadynotified = false;
			// Only earlier entries are checked. The first enabled, collaboration-capable entry for
			// an address and port sends the notice, and later duplicates skip it.
			for (int j=0; j<i; j++) {
				cliserver2 = (CLIServer) mainFrame.options.cliServers.get(j);
				if (	(cliserver2.address.equals(cliserver.address)) &&
						(cliserver2.port == cliserver.port) &&
						(cliserver2.enabled) && (cliserver2.collaboration) ) {
					alreadynotified = true;
					break;
				}
			}
			if (alreadynotified) continue;
			
			//Only send notification if the CLIServer is enabled and can make use of collaboration info
			if (cliserver.enabled && cliserver.collaboration) {
				if (collaborationUp)
					cliserver.sendCollaborationServerUp(options.collaborationIdentification, getServerPort());
				else cliserver.sendCollaborationServerDown(getServerPort());
			}
		}
	}
	
	public void stopServer() {
		// serverStopping is set before close() so waitForNewClients ends once accept() throws.
		serverStopping = true;
		running = false;
		try {
			if (server != null) {
				server.close();
				notifyCLIServers(false);
			}
			showServerStatus();
		} catch (IOException exc) { System.out.println ("Unable to stop server"); }
	}
	
	public void showServerStatus() {
		
		fireStateChangeListeners ();
		
		//Show the server status in the MainFrame and menu item
		if (mainFrame != null) {
			if (running) {
				if (clients.isEmpty())
					mainFrame.setCollaborationStatus(controller, ""+getServerPort());
				else mainFrame.setCollaborationStatus(controller, c.lastStatus);
			} else mainFrame.setCollaborationStatus(controller, null); //Just turn all off
		}
	}
	
	public void addStateChangeListener (Runnable r) {
		stateChangeListeners.add (r);
	}
	/**
	 * Listeners run on the calling thread, in the order they were added.
	 */
	public void fireStateChangeListeners () {
		for (int i=0; i<stateChangeListeners.size(); i++)
			(stateChangeListeners.get(i)).run();
	}
	public void removeStateChangeListener (Runnable r) {
		stateChangeListeners.remove (r);
	}
	
	public int getServerPort() {
		if (server != null)
			return server.getLocalPort();
		// Gives -1 until the socket exists, such as before run() or after a failed bind.
		return -1;
	}
	
	public int getClientCount() {
		return clients.size();
	}	
	
	public void waitForNewClients() {
		
		//We want to notify CLIServers every hour that the server is up
		long nextServerNotification = System.currentTimeMillis() + 3600000l;
		
		while (!serverStopping) {
			
			//Accept any new clients that might be a seekin' to merge with us
			try {
				Socket tempSocket = server.accept(); //Will throw an exception here after 60sec
				RemoteClient tempClient = new RemoteClient (c, tempSocket, nextId);
				++nextId;
				
				//If the remote client was denied (couldn't complete the handshake)
				//then don't put them in the running
				if (tempClient.denied) {
					tempSocket.close(); //Just to be neat
				} else {
				
				tempClient.clientThread = new Thread (tempClient, "Remote Client");
				clients.add (tempClient);
				hasClients = true;
				
				//If the controller is in plain telnet control, sync the new user's state with that
				if (c.controller.plainTelnetController != null)
					sendToClient (tempClient, new PlainTelnetAction (0) );
				else {
					//If the local client isn't currently prompting for input, we need to let
					//the user know. Otherwise, if he is prompting for input we don't have to.
					if (!c.controller.cli.isPrompting())
						sendToClient (tempClient, new ResponseAction (ResponseAction.START));
				}
				
				tempClient.clientThread.start();
				
				//If we're currently watching something, let's let the incoming client
				//know about it
				if (controller.watching) {
					try {
						// Only the first watch command is announced. An empty list throws and
						// nothing is sent.
						sendToClients (new WatchStart (controller.currentWatchCommands.get(0).toString()));
					} catch (ArrayIndexOutOfBoundsException aioob) {
						//No valid watch commands
						//Let's show nothing until that happens
					}
				}
				
				userList.add (tempClient.getCollabUser());
				sendUserList();
				
				//If a response isn't in progress, then notify other users of
				//the new user's arrival.
				if (!c.responseInProgress) {
				
					// started is set only when no response is running at join time.
					tempClient.started = true;
					
					//If the local user is prompting (and not under plain telnet control),
					//print the join message as its own response, then restore the
					//partially typed command line afterwards.
					if (	c.controller.cli.isPrompting() && (c.controller.plainTelnetController == null) ) {
						// The join notice is wrapped in its own START/END response. The partly
						// typed command is saved first because printing the prompt clears it, and
						// it is restored and re-sent to clients afterwards.
						c.responseInProgress = true;
						c.controller.setEditable(false);
						
						String partialCommand = c.controller.cli.getCommand();
						c.startResponse();
						c.controller.cli.moveCaretToEnd();
						c.controller.term.println();
						c.controller.term.print ("\033[m"+(new SimpleDateFormat("MMM d HH:mm:ss")).format(new Date()));
						c.controller.term.println ("  Collaboration user \""+tempClient.username+"\" has joined the session.");
						c.controller.printPrompt();
						c.controller.setEditable(true);
						c.endResponse();
						c.responseInProgress = false;
						
						c.controller.cli.setCommand(partialCommand);
						c.controller.cli.moveCaretToEnd();
						
						//Give the clients the current command line again
						c.server.sendCommandLineToClients(partialCommand, controller.cli.getPromptIndex());
					}
					
				}
				}
				
			} catch (SocketTimeoutException exc) {
				// timed out - do nothing, but fall out so we repaint the status
			} catch (IOException exc) {
				// something broke, but it's okay to keep going
			}
			
			// The hourly check follows both an accept and a timeout. A timeout on its own can
			// delay it by up to 60s.
			if (System.currentTimeMillis() >= nextServerNotification) {
				notifyCLIServers (!serverStopping);
				nextServerNotification = System.currentTimeMillis() + 3600000l;
			}
			
			showServerStatus ();
		}
	}
	
	//Drops all connected clients, ending the collaboration session
	public void dropAllClients() {
		
		// The list is copied once, since dropClient, here or on a client's own thread, removes
		// clients from it.
		RemoteClient[] snapshot = clients.toArray(new RemoteClient[0]);
		for (int i=0; i<snapshot.length; i++)
			dropClient (snapshot[i]);
		
		sendUserList();
	}
	
	//Hang up a single client and remove it from the list
	public void dropClient (RemoteClient client) {
		client.hangup();
		clients.remove(client);
		hasClients = clients.size()>0;
		
		for (int i=0; i<userList.size(); i++) {
			try {
				if (userList.get(i).id == client.clientId) {
					// The entry is set to null instead of being removed, so user ids and indexes
					// stay lined up. The catch skips entries that are already null.
					userList.set(i, null); //Make sure we stay consistent!
					break;
				}
			} catch (NullPointerException npe) {}
		}
		
		if (clients.isEmpty() && mainFrame != null)
			mainFrame.setStopCollaborationMenuEnabled (false);
	}
	
	//Drop a single client from the list using the clientId only
	//If the client was not in the list, no client is dropped
	public void dropClient (int clientId) {
		RemoteClient[] snapshot = clients.toArray(new RemoteClient[0]);
		for (int i=0; i<snapshot.length; i++) {
			RemoteClient client = snapshot[i];
			if (client.clientId == clientId) {
				dropClient (client);
				break;
			}
		}
		
		sendUserList();
	}
	
	//Sends a new user list to all the clients
	public void sendUserList() {
		// A snapshot array is shared with Collaboration and sent out. It may hold nulls for users
		// who have left.
		c.userList = userList.toArray(new CollabUser[0]);
		sendToClients (new UserList (c.userList));
		c.fireStateChangeListeners();
	}
	
	//Forwards a command line to all the clients (to keep 'em updated)
	public void sendCommandLineToClients (String newCommand, int pos) {
	
		//If the controller is currently under plain telnet control, don't send the new
		//command line as it won't be used.
		if (c.controller.plainTelnetController != null)
			return;
	
		sendToClients (new CommandLine (newCommand, pos, pos, 0));
	}
	
	//Forwards a command line to all the clients except one
	public void sendCommandLineToClients (String newCommand, RemoteClient skipClient, int pos) {
	
		//If the controller is currently under plain telnet control, don't send the new
		//command line as it won't be used.
		if (c.controller.plainTelnetController != null)
			return;
	
		sendToClients (new CommandLine (newCommand, pos, pos, 0), skipClient);
	}
	
	//Forwards a response line to all the clients
	public void sendResponseLineToClients (String line) {
		// Empty lines are never sent.
		if (line.length()>0)
			sendToClients (new ResponseLine (line));
	}
	
	//Sends a token indicating that we are about to begin the response to the
	//cli command
	public void startResponse() {
		sendToClients (new ResponseAction (ResponseAction.START));
	}
	
	//Sends a token indicating that we have finished the response to the cli command
	public void endResponse() {
	
		//Put the caret at the end before the clients are told the response is over
		controller.cli.moveCaretToEnd();
	
		sendToClients (new ResponseAction (ResponseAction.END));
	}
	
	//Sends a signal to the clients to turn local echo on/off
	public void sendLocalEcho (boolean on) {
		if (on)
			sendToClients (new TerminalAction (TerminalAction.SETECHO_ON));
		else sendToClients (new TerminalAction (TerminalAction.SETECHO_OFF));
	}
	
	//Sends a command to the clients to switch into bold mode
	public void sendBoldMode() {
		sendToClients (new TextStyle(TextStyle.BOLD));
	}
	
	//Sends a command to the clients to switch back into normal mode
	public void sendNormalMode() {
		sendToClients (new TextStyle(TextStyle.PLAIN));
	}
	
	//Sends a command to the clients to switch into reverse mode
	public void sendReverseMode() {
		sendToClients (new TextStyle(TextStyle.REVERSE));
	}
	
	//Sends a command to the clients to switch into error mode
	public void sendErrorMode() {
		sendToClients (new TextStyle(TextStyle.ERROR));
	}
	
	//Tell the remote clients to start watching a command
	public void startWatchMode (String watchCommand) {
		sendToClients (new WatchStart(watchCommand));
	}
	
	//Send a command to the remote clients to end watch mode
	public void endWatchMode() {
		sendToClients (new WatchAction(WatchAction.STOP, 0, 0));
	}
	
	//Send a command to the remote clients to pause the watch mode
	public void pauseWatch() {
		sendToClients (new WatchAction(WatchAction.PAUSE, 0, 0));
	}
	
	//Send a command to the remote clients to unpause the watch mode
	public void unpauseWatch() {
		sendToClients (new WatchAction(WatchAction.UNPAUSE, 0, 0));
	}
	
	//Send a command to the remote clients to refresh the watch
	public void refreshWatch() {
		sendToClients (new WatchAction(WatchAction.REFRESH, 0, 0));
	}
	
	//Send a watch line to the clients
	public void sendWatchLine (int docIndex, String theString) {
		sendToClients (new WatchLine(theString, docIndex));
	}
	
	//Sets the focused WatchFrame
	public void setWatchFrame (int docIndex) {
		sendToClients (new WatchAction(WatchAction.SETFRAME, docIndex, 0));
	}
	
	//Clears a WatchFrame from being focused
	public void clearWatchFrame (int docIndex) {
		sendToClients (new WatchAction(WatchAction.CLEARFRAME, docIndex, 0));
	}
	
	//Watch series are not sent to the remote clients
	public void sendWatchSeries (String name, int id, Color color, long startingValue) {
	}
	
	//Watch values are not sent to the remote clients
	public void sendWatchValue (int series, long value, float rate, long time) {
	}
	
	//Sends a token indicating that hyperlinked output is starting
	public void sendHyperlinkStart() {
		sendToClients (new HyperlinkStart());
	}
	
	//Sends a token indicating that hyperlinked output is ending
	public void sendHyperlinkEnd (String descriptor, String innerText) {
		sendToClients (new HyperlinkEnd (descriptor, innerText));
	}
	
	//Sends tokens for plain telnet start & end
	public void sendStartPlainTelnet() {
		sendToClients (new PlainTelnetAction (0));
	}
	public void sendPlainTelnetString (String s) {
		sendToClients (new PlainTelnetString (s));
	}
	public void sendEndPlainTelnet() {
		sendToClients (new PlainTelnetAction (1));
	}
	
	//Sends an object to all the clients
	public void sendToClients (CollabAction a) {
		sendToClients (a, null);
	}
	
	//Sends an object to all the clients, except for one (synchronized: several threads send)
	public synchronized void sendToClients (CollabAction a, RemoteClient skipClient) {
		// The list is copied once, so a client added during the loop is not sent this action.
		RemoteClient[] snapshot = clients.toArray(new RemoteClient[0]);
		for (int i=0; i<snapshot.length; i++) {
			RemoteClient c = snapshot[i];
			if (c!=skipClient) {
				try {
					// Object-stream clients get the serialized action. Telnet clients have the
					// action written to them as text right away.
					if (!c.telnetMode) {
						c.out.writeObject (a);
						c.out.flush();
						//Reset the object stream periodically so it doesn't keep growing with
						//references to every object written to it. An object written again
						//after a reset arrives as a new instance.
						++objectsSent;
						// objectsSent is shared by all clients. The reset happens on whichever
						// client's write takes the count past 32, not once per client every 33
						// objects.
						if (objectsSent > 32) {
							c.out.reset();
							objectsSent = 0;
						}
					} else a.runTelnet (c);
				} catch (IOException exc) {
				}
			}
		}
	}
	
	//Sends an object to one client
	public synchronized void sendToClient (RemoteClient c, CollabAction a) {
		try {
			if (!c.telnetMode) {
				c.out.writeObject (a);
				c.out.flush();
				//Reset the object stream periodically so it doesn't keep growing with
				//references to every object written to it. An object written again
				//after a reset arrives as a new instance.
				++objectsSent;
				if (objectsSent > 32) {
					c.out.reset();
					objectsSent = 0;
				}
			} else a.runTelnet (c);
		} catch (IOException exc) {
		}
	}
	
	public String getClientName (int index) {
		return ((clients.get(index))).username;
	}
	
	public String getClientAddress (int index) {
		// This may do a reverse DNS lookup.
		return ((clients.get(index))).socket.getInetAddress().getHostName();
	}
	
}
