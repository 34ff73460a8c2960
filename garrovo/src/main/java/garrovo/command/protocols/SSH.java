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
import garrovo.node.NodeInfo;
import garrovo.protocols.ConnectionHelper;
import garrovo.protocols.ssh.DefaultSsh2Parameters;
import garrovo.term2.TermArea;
import garrovo.term2.TerminalKeyEvent;
import garrovo.term2.TerminalKeyListener;

import com.jcraft.jsch.JSchException;

import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.rmi.server.UID;
import java.util.HashMap;
import java.util.Vector;

/**
 * Runs an interactive ssh2 session inside an existing terminal tab, drawing every collaborator
 * from the resource bundle named by the command's UID.
 */
public class SSH extends AbstractProtocol
		implements Command, TerminalKeyListener {

	/**
	 * Default port, used only when the address argument carries no second token.
	 */
	String port = "22";
	private String proxyName = null;
	
	private ConnectionHelper ssh2_helper;
	private OutputStream console_out = null;

	private String user_name = null;
	

	
	// //////////////////////////////////////////////////////////////////////
	// Start of implements Command
	// //////////////////////////////////////////////////////////////////////

	/**
	 * Execute ssh in a pre-existing terminal context.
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

		// The terminal and console always receive session output; a log stream is appended later,
		// only when a direct connection is attempted.
		output_streams.add(terminal_out);
		output_streams.add(console_out);
		
		try {

			// Keystrokes typed into the terminal window are piped to the session
			// through this stream.  The writing end is stored in the resources
			// HashMap under label "KEYBOARD_OUT".
			PipedInputStream keyboard_InputPIS = new PipedInputStream();
			keyboard_InputPOS                  = new PipedOutputStream(keyboard_InputPIS);
			resources.put("KEYBOARD_OUT", keyboard_InputPOS);
			

			// By adding this key listener, keystrokes typed in the terminal
			// are forwarded to the SSH session.
			cli.addTerminalKeyListener(this);
			resources.put("TERMINALKEYLISTENER", this);

			// Create DefaultSsh2Parameters and add SshUserInfo object to it
			DefaultSsh2Parameters ssh2_parms = new DefaultSsh2Parameters();
			// Each parameter value is wrapped in an array because the parameter map holds Object
			// arrays; the user info object reads passwords and yes/no answers from the same
			// keyboard pipe the session uses.
			ssh2_parms.put("user_info", new Object[] {new SshUserInfo(keyboard_InputPIS, terminal_out)});
			ssh2_parms.put("private_keys", new Object[] {MainOptions.getInstance().getSSHIdentityies()});
			// X11 forwarding is added only when the preference is set; when absent the parameter
			// is left out entirely.
			if (MainOptions.prefsNode.getBoolean("sshx11forwarding", false)) {
				ssh2_parms.put("X11_forwarding", new Boolean[] {new Boolean(true)});
			}

			if (parseArguments(args, ssh2_parms)) {
				// When a proxy name was given, the connection is handed to the proxy path and this
				// method returns at once; the finally block still removes the key listener and
				// resets terminal mode.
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
				// data across the ssh2 connection.
				ssh2_helper = new ConnectionHelper(ConnectionHelper.SSH2, keyboard_InputPIS, output_streams);
				resources.put("CONNECTIONHELPER", ssh2_helper);
				ssh2_helper.setConnectionParameters(ssh2_parms);
				ssh2_helper.addConnectionPropertyChangeListener(cli);
				// The current terminal size is pushed before the listener is registered, so the
				// session starts with the right dimensions even if the window is never resized.
				ssh2_helper.getTerminalListener().sizeChanged(cli.getTermHeight(), cli.getTermWidth());
				cli.addTerminalListener(ssh2_helper.getTerminalListener());
				cli.term.setExemptFromMore(true);
				controller.setDumbTerminalMode(true);
				controller.setTabString(host + " (SSH)");
				mainFrame.updateTabNames();
				
				if (collaboration != null) {
					collaboration.startPlainTelnetMode();
				}

				// Before attempting connection, add this to the session history
				options.addRecentConnection(new SessionInfo(host, host, user_name, 1, proxy));
		
				// Update main frame
				mainFrame.updateContextSensitiveItems();
				mainFrame.updateContextSensitiveItems();
				mainFrame.updateTabStatus(controller);

				// Attempt connection
				ssh2_helper.start();
				// The helper's terminal listener is removed here and not in finally, so it stays
				// registered if start throws.
				cli.removeTerminalListener(ssh2_helper.getTerminalListener());
			}
			else {
				// A false return from parseArguments means the arguments did not parse, so the
				// syntax help is shown on the error stream.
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
			// Runs on success, on error and on the proxy return, so the tab is always put back
			// into normal command mode.
			cli.removeTerminalKeyListener(this);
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

	/**
	 * Get a one-line description for quick reference
	 */
	public String getTerseHelp() {
		return new String("Open an ssh2 session to a host.");
	}

	/**
	 * Get a full syntax description
	 */
	public String getVerboseHelp() {
		StringBuffer sb = new StringBuffer(200);
		sb.append("Syntax for command:\r\n");
		sb.append("   SSH [-proxy \"<proxyname>\"] [-l username] <address> [<port>]");
		return sb.toString();
	}

	private boolean parseArguments(String parms, HashMap<String,Object[]> parms_map) {
		ArgumentParser ap = new ArgumentParser();
		ap.defineArgument("-proxy", "proxyname", true);
		ap.defineArgument("-l", "username", false);
		ap.defineArgument("address", false);
		if (ap.parse(parms)) {
			String address = ap.getArgument("address");
			user_name = ap.getArgument("username");
			// The address value may hold the host and port split by whitespace; with one token,
			// port keeps its current value.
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
			parms_map.put("host", new String[] {host});
			parms_map.put("port", new String[] {port});
			parms_map.put("user_name", new String[] {user_name});
			return true;
		}
		return false;
	}

	/**
	 * Turns known JSch failure messages into one-line messages; other JSch errors print nothing,
	 * and an interruption is silently ignored.
	 */
	protected void exceptionHandler(Exception e, OutputStream err) {
		PrintStream ps = new PrintStream(err);
		if (e instanceof JSchException) {
			if (e.getMessage().indexOf("UnknownHostException") != -1) {
				ps.println("Unknown host: " + host);
				ps.flush();
			}
			else if (e.getMessage().indexOf("Connection refused:") != -1) {
				ps.println("Connection refused to " + host + " " + port);
				ps.flush();
			}
			else if (e.getMessage().indexOf("Auth fail") != -1) {
				ps.println("Error: Authentication failed.");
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
			e.printStackTrace(ps);
            ps.flush();
		}
	}



	// //////////////////////////////////////////////////////////////////////
	// Start of implements TerminalKeyListener
	// //////////////////////////////////////////////////////////////////////

	/**
	 * Forward a typed key sequence to the keyboard input of the session.
	 *
	 * @param e the keystroke combo
	 */
	public void keyTyped(TerminalKeyEvent e) {
		try {
			keyboard_InputPOS.write(e.getSequence().getBytes());
			keyboard_InputPOS.flush();
		}
		catch (Exception exc) { }
	}


	/**
	 * Records the session in recent connections with type 1, the value execute also uses for ssh.
	 */
	@Override
	protected void addRecentConnections() {
		options.addRecentConnection(new SessionInfo(host, host, user_name, 1, proxy));
	}


	@Override
	protected void initializeProxyNode() {
		super.initializeProxyNode();
		// The user name from the -l option is carried over to the proxy node.
		proxyNode.username = user_name;

		NodeInfo ni = proxyNode.getNodeInfo();
		ni.bool1 = true; // Don't allow password updating via the interactive ssh2 session.
		proxyNode.setNodeInfo(ni);
	}
}
