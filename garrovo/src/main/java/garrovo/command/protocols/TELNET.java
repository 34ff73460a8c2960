/*
 * Runs a telnet session inside an existing terminal tab. execute pulls the terminal, controller,
 * frame and streams from the resource bundle for the given UID. Typed keys go through keyTyped
 * into a pipe whose reading end feeds a ConnectionHelper, and session output is sent to the
 * terminal, the console and a log stream. parseArguments must run first, because it fills in the
 * host, port, proxy name and serial values that connectingByProxy, addRecentConnections and
 * initializeProxyNode then read. The finally block undoes listeners and terminal modes whether the
 * session ended, failed or was handed to a proxy.
 */
package garrovo.command.protocols;

import garrovo.ArgumentParser;
import garrovo.Controller;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.ResourceBundles;
import garrovo.SessionInfo;
import garrovo.collab.Collaboration;
import garrovo.command.Command;
import garrovo.log.LogStream;
import garrovo.node.NodeException;
import garrovo.protocols.ConnectionHelper;
import garrovo.protocols.telnet.DefaultTelnetParameters;
import garrovo.term2.TermArea;
import garrovo.term2.TerminalKeyEvent;
import garrovo.term2.TerminalKeyListener;

import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.rmi.server.UID;
import java.util.HashMap;
import java.util.Vector;

public class TELNET extends AbstractProtocol
		implements Command, TerminalKeyListener {

	/**
	 * Used when the address has a single token; parseArguments resets it to "23" on every call so
	 * a port from an earlier run is not kept.
	 */
	private String port = "23";
	private String proxyName = null;
	/**
	 * Stays null unless -speed is given; together with serialSettings it decides which history
	 * entry addRecentConnections records.
	 */
	private String serialSpeed = null;
	private String serialSettings = null;
	private OutputStream console_out = null;
	/**
	 * Stays null when parsing fails, when a proxy takes the connection, or when an exception
	 * occurs before the helper is built, so the finally block checks it.
	 */
	private ConnectionHelper telnet_helper = null;
	

	// //////////////////////////////////////////////////////////////////////
	// Start of implements Command
	// //////////////////////////////////////////////////////////////////////

	/**
	 * Execute telnet in a pre-existing terminal context.
	 *
	 * @param id UID of ResourceBundle assigned for this interactive terminal
	 */
	public void execute(UID id) {
		HashMap<String,Object> resources         = ResourceBundles.get(id);
		Vector<OutputStream> output_streams      = new Vector<OutputStream>();
		TermArea cli                             = (TermArea)resources.get("TERMINAL");
		String args                              = (String)resources.get("ARGS");
		controller                               = (Controller)resources.get("CONTROLLER");
		MainFrame mainFrame                      = (garrovo.MainFrame)resources.get("MAINFRAME");
		Collaboration collaboration              = (Collaboration)resources.get("COLLABORATION");
		options                                  = (MainOptions)resources.get("MAINOPTIONS");
		OutputStream terminal_out                = (OutputStream)resources.get("OUTPUTSTREAM");
		OutputStream terminal_err                = (OutputStream)resources.get("ERRORSTREAM");
		console_out                              = (OutputStream)resources.get("CONSOLESTREAM");

		output_streams.add(terminal_out);
		output_streams.add(console_out);

		try {

			// Keystrokes typed into the terminal window are piped to the session
			// through this stream.  The writing end is stored in the resources
			// HashMap under label "KEYBOARD_OUT".
			PipedInputStream keyboard_InputPIS = new PipedInputStream();
			// keyTyped writes to this inherited field, so it must exist before this object is
			// registered as a key listener.
			keyboard_InputPOS                  = new PipedOutputStream(keyboard_InputPIS);
			resources.put("KEYBOARD_OUT", keyboard_InputPOS);
	
			// By adding this key listener, keystrokes typed in the terminal
			// are forwarded to the telnet session.
			cli.addTerminalKeyListener(this);
			resources.put("TERMINALKEYLISTENER", this);

			// Create the telnet connection parameters
			DefaultTelnetParameters telnet_parms = new DefaultTelnetParameters();
			
			if (parseArguments(args, telnet_parms)) {
				// When connectingByProxy returns true, the method returns here, but the finally
				// block still removes the key listener and leaves dumb-terminal mode.
				if (connectingByProxy(proxyName)) {
					return;
				}

				// Store host and port number in ResourceBundle for later reference
				resources.put("HOST", host);
				resources.put("PORT", port);

				// Open a LogStream for the connection
				LogStream log_out = new LogStream(host, controller);
				log_out.setLoggingEnabled((Boolean)MainFrame.properties.get(MainFrame.PROP_DEFAULT_LOGGING_ON));
				controller.addPropertyChangeListener(log_out);
				output_streams.add(log_out);

				// Initialize the class which will take care of sending and receiving
				// data across the telnet connection.
				telnet_helper = new ConnectionHelper(ConnectionHelper.TELNET, keyboard_InputPIS, output_streams);
				resources.put("CONNECTIONHELPER", telnet_helper);
				telnet_helper.setConnectionParameters(telnet_parms);
				telnet_helper.addConnectionPropertyChangeListener(cli);
				telnet_helper.addConnectionPropertyChangeListener(mainFrame);
				// Passes the terminal's current height and width to the helper before it listens
				// for resize events, so it does not rely only on the fixed window_size in the
				// parameters.
				telnet_helper.getTerminalListener().sizeChanged(cli.getTermHeight(), cli.getTermWidth());
				cli.addTerminalListener(telnet_helper.getTerminalListener());
				cli.term.setExemptFromMore(true);
				// Switched back to false in the finally block on every exit path.
				controller.setDumbTerminalMode(true);
				controller.setTabString(host + " (TELNET)");
				mainFrame.updateTabNames();
				
				if (collaboration != null) {
					collaboration.startPlainTelnetMode();
				}

				// Before attempting connection, add this to the session history
				options.addRecentConnection(new SessionInfo(host, host, null, 0, null));

				// Update main frame
				mainFrame.updateContextSensitiveItems();
				mainFrame.updateTabStatus(controller);

				// Attempt connection
				telnet_helper.start();
				// Once start() returns, the terminal stops sending resize events to this helper.
				cli.removeTerminalListener(telnet_helper.getTerminalListener());
			}
			else {
				// An unparsable argument string prints the syntax to the error stream, and no
				// connection is attempted.
				terminal_err.write(this.getVerboseHelp().getBytes());
				terminal_err.flush();
			}
		}
		catch (Exception e) {
			PrintStream ps = new PrintStream(terminal_err);
			exceptionHandler(e, ps);
			ps.flush();
		}
		finally {
			cli.removeTerminalKeyListener(this);
			// The helper is detached from both the terminal and the frame so that later connection
			// property changes no longer reach them.
			if (telnet_helper != null) {
				telnet_helper.removeConnectionPropertyChangeListener(cli);
				telnet_helper.removeConnectionPropertyChangeListener(mainFrame);
			}
			cli.moveCaretToEnd();
			if (collaboration != null) {
				collaboration.endPlainTelnetMode();
			}

			controller.updateConnectionStatus();
			mainFrame.updateTabStatus(controller);
			mainFrame.updateContextSensitiveItems();
			controller.setDumbTerminalMode(false);			
		}
	}


	private boolean parseArguments(String parms, HashMap<String,Object[]> parms_map) {
		ArgumentParser ap = new ArgumentParser();
		ap.defineArgument("-proxy", "proxyname", true);
		ap.defineArgument("address", false);
		ap.defineArgument("-speed", "serialspeed", true);
		ap.defineArgument("-bits", "serialsettings", true);
		if (ap.parse(parms)) {
			String address = ap.getArgument("address");
			host = null;
			port = "23";
			// Example: "router 2323" gives host "router" and port "2323", and "router" alone keeps
			// port "23". Tokens after the second are ignored. Two spaces in a row make an empty
			// token, so "router  2323" gives port "".
			String[] tokens = address.split("\\s");
			for (int i=0; i<tokens.length; i++) {
				switch (i) {
					case 0 : 
						host = tokens[0];
						break;
					case 1 : 
						port = tokens[1];
						break;
				}
			}
			proxyName = ap.getArgument("proxyname");
			serialSpeed = ap.getArgument("serialspeed");
			serialSettings = ap.getArgument("serialsettings");
			parms_map.put("host", new String[] {host});
			parms_map.put("port", new String[] {port});
			// Fixed at 80 columns by 25 rows; execute then sends the real terminal size through
			// sizeChanged.
			parms_map.put("window_size", new Integer[] {new Integer(80), new Integer(25)});
			return true;
		}
		return false;
	}

	protected void exceptionHandler(Exception e, OutputStream err) {
		PrintStream ps = new PrintStream(err);
		// Tests the cause rather than the exception itself, so an UnknownHostException wrapped in
		// any other exception still prints the short message.
		if (e.getCause() instanceof UnknownHostException) {
			ps.println("Unknown host: " + e.getCause().getMessage());
			ps.flush();
		}
		else if (e instanceof ConnectException) {
			if (e.getMessage().indexOf("Connection refused") != -1) {
				ps.println("Connection refused to " + host + " " + port);
				ps.flush();
			}
		}
		else if (e instanceof InterruptedIOException) {
			if (e.getMessage().indexOf("Could not connect for ") != -1) {
				ps.println("Connection to " + host + " port " + port + " timed out");
				ps.flush();
			}
		}
		else if (e instanceof InterruptedException) {
			// They interrupted the request!
		}
		else if (e instanceof NodeException) {
			ps.println(e.getMessage());
			ps.flush();
		}
		else {
			e.printStackTrace(new PrintStream(err));
		}
	}

	/**
	 * Get a one-line description for quick reference
	 */
	public String getTerseHelp() {
		return new String("Open a telnet session to a host.");
	}

	/**
	 * Get a full syntax description
	 */
	public String getVerboseHelp() {
		StringBuffer sb = new StringBuffer(200);
		sb.append("Syntax for command:\r\n");
		sb.append("   Usage: telnet [-proxy \"<proxyname>\"] <host> [<port>]");
		return sb.toString();
	}

	/**
	 * Writes each typed sequence into the pipe read by the helper; a write that fails, for example
	 * after the pipe's reader is gone, is dropped without notice.
	 */
	public void keyTyped(TerminalKeyEvent e) {
		try {
			keyboard_InputPOS.write(e.getSequence().getBytes());
			keyboard_InputPOS.flush();
		}
		catch (Exception exc) { 
		}
	}

	@Override
	protected void addRecentConnections() {
		// Records type code 0 when neither -speed nor -bits was given; otherwise records type code
		// 3 along with the serial speed and settings.
		if (serialSpeed == null && serialSettings == null) {
			options.addRecentConnection(new SessionInfo(host, host, null, 0, proxy));
		}
		else {
			options.addRecentConnection(new SessionInfo(host, host, null, 3, proxy, serialSpeed, serialSettings));
		}
	}


	@Override
	protected void initializeProxyNode() {
		super.initializeProxyNode();
		// Copies values set by the last parseArguments call, so it gives the proxy node current
		// data only after parsing has run.
		proxyNode.phonenumber = host;
		proxyNode.serialSpeed = serialSpeed;
		proxyNode.serialSettings = serialSettings;
	}
}
