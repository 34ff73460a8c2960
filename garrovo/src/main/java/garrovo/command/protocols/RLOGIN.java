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
import garrovo.protocols.rlogin.DefaultRloginParameters;
import garrovo.term2.TermArea;
import garrovo.term2.TerminalKeyEvent;
import garrovo.term2.TerminalKeyListener;

import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.rmi.server.UID;
import java.util.HashMap;
import java.util.Vector;

/**
 * Runs an rlogin session inside the terminal tab. Host, proxy and recent-connection handling come
 * from AbstractProtocol; this class adds argument parsing and the rlogin node fields.
 */
public class RLOGIN extends AbstractProtocol implements Command, TerminalKeyListener
{
	/**
	 * Default rlogin port, replaced when the address argument has a second token.
	 */
	String port = "513";

	private String proxyName = null;
        private OutputStream console_out = null;
	private String user_name = null;
	
	public RLOGIN()
	{
	}
    
	public void execute(UID id)
	{
		// Every shared object for this run comes from the resource bundle keyed by the command's
		// UID. A missing key yields null and fails on its first use.
		HashMap<String, Object> resources = ResourceBundles.get(id);
		Vector<OutputStream> output_streams = new Vector<OutputStream>();
    
		TermArea cli = (TermArea)resources.get("TERMINAL");
		String args = (String)resources.get("ARGS");
		controller = (Controller)resources.get("CONTROLLER");
		MainFrame mainFrame = (MainFrame)resources.get("MAINFRAME");
		Collaboration collaboration = (Collaboration)resources.get("COLLABORATION");
		options = (MainOptions)resources.get("MAINOPTIONS");
   
		OutputStream terminal_out = (OutputStream) resources.get("OUTPUTSTREAM");
		OutputStream terminal_err = (OutputStream) resources.get("ERRORSTREAM");
		console_out = (OutputStream)resources.get("CONSOLESTREAM");
    
		// Session output is copied to every stream in this vector; the log stream is added only
		// after arguments parse.
		output_streams.add(terminal_out);
		output_streams.add(console_out);

		try
		{
			PipedInputStream keyboard_InputPIS = new PipedInputStream();
			// Keystrokes go into this pipe and the connection helper reads them from the paired
			// input stream, so both ends must exist before the helper is built.
			keyboard_InputPOS = new PipedOutputStream(keyboard_InputPIS);
			resources.put("KEYBOARD_OUT", keyboard_InputPOS);

			cli.addTerminalKeyListener(this);
			resources.put("TERMINALKEYLISTENER", this);

			DefaultRloginParameters rlogin_parms = new DefaultRloginParameters();
      
			if(parseArguments(args,rlogin_parms))
			{
				// A proxied connection is handled by the proxy path, so the direct connection
				// below is skipped. The finally block still restores the terminal state.
				if(connectingByProxy(proxyName))
					return;

				resources.put("HOST", host);
				resources.put("PORT", port);

				LogStream log_out = new LogStream(host, controller);
				log_out.setLoggingEnabled((Boolean)MainFrame.properties.get(MainFrame.PROP_DEFAULT_LOGGING_ON));
				controller.addPropertyChangeListener(log_out);
				output_streams.add(log_out);

				ConnectionHelper rlogin_helper = new ConnectionHelper(
					ConnectionHelper.RLOGIN, keyboard_InputPIS, output_streams);
				resources.put("CONNECTIONHELPER", rlogin_helper);
	
				rlogin_helper.setConnectionParameters(rlogin_parms);
				rlogin_helper.addConnectionPropertyChangeListener(cli);

				cli.addTerminalListener(rlogin_helper.getTerminalListener());   
				cli.term.setExemptFromMore(true);

				controller.setDumbTerminalMode(true);
				controller.setTabString(host + " (RLOGIN)");
				mainFrame.updateTabNames();

				/*
				 * If we are in collaboration mode, 
				 * tell the collaboration object
				 * that we are going to a plain telnet mode, so it can
				 * perform certain operations.
				 */
				if(collaboration != null)
					collaboration.startPlainTelnetMode();

				options.addRecentConnection(new SessionInfo(
					host, host, user_name, 2, proxy));
				mainFrame.updateContextSensitiveItems();

				mainFrame.updateContextSensitiveItems();

				mainFrame.updateTabStatus(controller);
        
				// Blocks for the length of the session, so the listener removal after it runs only
				// once the connection ends.
				rlogin_helper.start();
				cli.removeTerminalListener(rlogin_helper.getTerminalListener());   
			}
			else
			{
				terminal_err.write(getVerboseHelp().getBytes());
				terminal_err.flush();
			}
		}
		catch(Exception e)
		{
			// exceptionHandler wraps this stream again. The flush here pushes out whatever that
			// inner stream left buffered.
			PrintStream ps = new PrintStream(terminal_err);
			exceptionHandler(e, ps);
			ps.flush();
			return;
		}
		finally
		{
			// Runs on success, on failure and on the proxy early return, so the terminal always
			// leaves dumb mode and the key listener is always detached.
			cli.removeTerminalKeyListener(this);
			cli.moveCaretToEnd();

			if(collaboration != null)
				collaboration.endPlainTelnetMode();

			controller.updateConnectionStatus();
			mainFrame.updateTabStatus(controller);
			mainFrame.updateContextSensitiveItems();
			controller.setDumbTerminalMode(false);
		}
	}
  
	/**
	 * Gives a terse description of what does this command do.
	 * The intent of this method is to help the user differentiate between
	 * the different types of objects he/she can run on the CLI.
	 * @return A String describing the command.
	 */
	public String getTerseHelp()
	{
		return new String("Open an rlogin session to a host.");
	}
  
	/**
	 * Describes the syntax of the command so the user knows how to use the function.
	 * This method is meant to be used exclusively to give help on this Command.
	 * @return A String describing the syntax for this command.
	 */
	public String getVerboseHelp()
	{
		// Help text shown when argument parsing fails.
		StringBuffer sb = new StringBuffer(200);
		sb.append("Syntax for command:\r\n");
		sb.append("   rlogin [-proxy \"<proxyname>\"] [-l <username> <address>] [<port>]");
		return sb.toString();
	}
  
	/**
	 * Method for handling command arguments.
	 * @param parms The args parameter is the String of arguments
	 * passed to the Command from the CLI.
	 * @param parms_map The map that receives the (key, value) pairs
	 * of the connection parameters.
	 * @return boolean Returns true if the parsing succeeded and false otherwise.
	 */
	private boolean parseArguments(String parms, HashMap<String,Object []> parms_map)
	{
		// Only the address is mandatory; -proxy and -l are optional. The address value holds the
		// host and may also carry a port.
		ArgumentParser ap = new ArgumentParser();
		ap.defineArgument("-proxy", "proxyname", true);
		ap.defineArgument("-l","username", true);
		ap.defineArgument("address", false);
                

		if(ap.parse(parms))
		{
			String address = ap.getArgument("address");
			user_name = ap.getArgument("username");
			// Splits on single whitespace characters. For example, "myhost 2000" gives host
			// "myhost" and port "2000", and any tokens after the second are ignored.
			String tokens[] = address.split("\\s");
      
			// the address holds the host, optionally followed by the port
			for(int i = 0; i < tokens.length; i++)
			{
				switch(i)
				{
					case 0:host = tokens[0];
					break;
					case 1: port = tokens[1];
					break;
				}
			}

			proxyName = ap.getArgument("proxyname");
			
			parms_map.put("host", new String[] {host});
			parms_map.put("remote_port", new String[] {port});
			// The same name is sent as both the client and the server user. It is null when -l is
			// absent.
			parms_map.put("client_user_name", new String[]{user_name});
			parms_map.put("server_user_name", new String[]{user_name});

			return true;
		}

		return false;

	}

	/**
	 * General handler for any exceptions that might result from 
	 * using this command. This method attempts to give a verbose
	 * explanation of any errors it encounters.
	 * @param e The Exception thrown during execution of this command.
	 * @param err The OutputStream used to present the error messages to the user.
	 * (For this command this will be the OutputStream of the terminal)
	 */
	protected void exceptionHandler(Exception e, OutputStream err)
	{
		PrintStream ps = new PrintStream(err);
    
		// Unknown-host errors are detected on the cause, not on the exception itself, so a bare
		// UnknownHostException falls through to the stack trace.
		if(e.getCause() instanceof UnknownHostException)
		{
			ps.println("Unknown host: " + e.getCause().getMessage());
			ps.flush();
		}
		else if(e instanceof ConnectException)
		{
			// A ConnectException whose message lacks this phrase prints nothing at all.
			if(e.getMessage().indexOf("Connection refused") != -1)
			{
				ps.println("Connection refused to " + host + " " + port);
				ps.flush();
			}
		}
		else if(e instanceof InterruptedIOException)
		{
			// Only timeouts carrying this message are reported; other interrupted I/O is silent.
			if(e.getMessage().indexOf("Could not connect for ") != -1)
			{
				ps.println("Connection to " + host + " port " + port + " timed out");
				ps.flush();
			}
		}
		else if(e instanceof BindException)
		{
			ps.println("Unable to bind to local port. Permission denied.");
			ps.flush();
		}
		else if(e instanceof InterruptedException)
		{
			/* The command was interrupted. Do nothing. */
		}
		else if(e instanceof NodeException)
		{
			ps.println(e.getMessage());
			ps.flush();
		}
		else
			e.printStackTrace(new PrintStream(err));
	}


	/***********************************************************************
	 * KeyboardHandler				
	 * Handle keyboard input
	 ************************************************************************/
	public void keyTyped(TerminalKeyEvent e)
	{
		try
		{
			// Forwards the key's character sequence to the remote side through the pipe. Write
			// errors are dropped, for example once the reading side has ended.
			keyboard_InputPOS.write(e.getSequence().getBytes());
			keyboard_InputPOS.flush();
		}
		catch(Exception exc)
		{  //Do Nothing
		}
	}

	@Override
	protected void addRecentConnections() {
		options.addRecentConnection(new SessionInfo(
					host, host, user_name, 2, proxy));		
	}

	/**
	 * This method will call its super class' method and it also adds 
	 * rlogin specific parameters to the <i>proxy</i> Node.
	 */
	@Override
	protected void initializeProxyNode() {
		super.initializeProxyNode();
		
		// Puts the rlogin host and user into the proxy node's fields before the node info is
		// written back.
		proxyNode.phonenumber = host;
		proxyNode.username = user_name;
		NodeInfo ni = proxyNode.getNodeInfo();
		ni.bool2 = true;
		proxyNode.setNodeInfo(ni);
		
	}

}
//End of RLOGIN.java
