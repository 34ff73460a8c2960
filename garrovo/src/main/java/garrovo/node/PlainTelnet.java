package garrovo.node;

import garrovo.Controller;
import garrovo.ResourceBundles;
import garrovo.term2.TerminalOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.server.UID;

/**
 * This class is designed to provide fast telnet access to any node which is more
 * of streamlined, command-line based device. It can be extended to meet primitive situations.
 */

public class PlainTelnet extends Node
{
	public boolean isPlain(){ 
		return true;
	}
	
	public PlainTelnet()
	{
		super();
	}
	
	public void setNodeInfo(NodeInfo ni)
	{
		super.setNodeInfo(ni);
		// Node subtype 33 switches this node to SSH, so login calls port 22 instead of 23.
		if (ni.nodeSubType == NodeSubTypeInterface.SSH){
			sshModeForNode = true;
			sshMode = true;
		}
	}
	
	public void setController(Controller controller)
	{
		this.controller = controller;
		// Scripts must not wait for telnet option detection, so it is turned off while a script is
		// parsing.
		if (controller != null) {
			options = controller.options;
		}
		//see if an auto-detect time can be avoided
		if (controller != null && controller.parsingScript)
		{
			// don't wait for Telnet codes as this will cause the script to wait
			telnetDetected = false;
		}
	}

	 public boolean isSSHCapable()
	 {
	  return true;	
	 }

	public boolean login() throws NodeException
	{
		try
		{
			// Proxy stages 0 to 5 all run here, before any direct call.
			if (proxy != null )
			{
				for (int i = 0; i<=5; i++)
				{
					proxyConnect(i);
				}
			}      
			
			// Calls only when not already connected: port 23 for telnet, port 22 for SSH.
			if (!called && !loginFailure && !loggedIn)
			{
				if (!sshModeForNode)
					called = call(address, "23", false);
				else 
					called = call(address, "22", true);
			}
					
			if (called && !loginFailure && !loggedIn)
			{
				//if a controller is present, the window information can
				//be taken back and used.
				try {
					// The NullPointerException is ignored when there is no controller or frame.
					// The window size then keeps its previous value.
					windowHeight = controller.mainFrame.getCLIHeight();
					windowWidth = controller.mainFrame.getCLIWidth();
				}
				catch (NullPointerException e) {
				}
				
				// Send the username and password.
				if (username != null && username.length() > 0 && !sshMode)
				{
					// Waits 7 seconds for a login or password prompt. The partial match "ogin:"
					// covers both "Login:" and "login:".
					if (waitfor(new String[] { "ogin:", "User", "user", "assword" }, 7))
					{
						String response = lastResponse.toString();
						// 100 ms more collects the rest of the banner, so the combined text is
						// tested.
						waitforSilencePeriod(100);
						response += lastResponse.toString();
						// Security Maintainer for Sparc (why is it a different username/password format??)
						if (response.indexOf("Enter username and password") != -1)
						{
							// This format takes username and password on one line and needs local
							// echo.
							localEcho = true;
							send(username + " " + password);
						}
						else if (response.indexOf("assword") == -1)
						{
							send(username);
							// With no password prompt or no password, the device's response is
							// shown so the user can finish the login by hand.
							if (!waitfor("assword", 7) || password == null || password.length() <= 0)
								print(response.toString());
							else
							{
								// send the password
								waitforSilencePeriod(10);
								send(password);
							}
						}
						else
						{
							// send the password because we managed to load the "User:" word into the lastResponse
							// without realising
							send(password); 
						}
					}
					else
						print(lastResponse.toString());
				}
				
				// Proxy nodes must reach a shell prompt before the caller continues through them.
				if (isProxyNode) {
					waitfor(new String[] {"> ", "# ", "$ ", "% "}, 7);
				}
				// Here we have logged-in.
				loggedIn();
				selected = true;
				
				// Position the terminal to accept keystrokes and gather
				// output accordingly.
				if (!isProxyNode && controller != null) {
					prepareForController();
					if (!controller.parsingScript) {
						controller.issuePlainTelnetStart();
						// Device output is copied to the terminal. Removing node_OutputPOS stops
						// terminal keys from being forwarded through it.
						OutputStream terminal_out = new TerminalOutputStream(controller.term);
						UID id = controller.getUID();
						// Register all the relevant objects for the controller.
						if (id == null) controller.setUID(id = new UID()); // ensure that the controller has an ID
						ResourceBundles.put(id, "CONTROLLER", controller);
						ResourceBundles.put(id, "CONNECTIONHELPER", conn_helper);
						ResourceBundles.put(id, "OUTPUTSTREAM", terminal_out);
						ResourceBundles.put(id, "TERMINAL", controller.cli);
						ResourceBundles.put(id, "KEYBOARD_OUT", node_InputPOS);
					
						// Redirect output from the node to the terminal,
						// but do not send keys from the terminal to the node.
						conn_helper.addConnectionListener(terminal_out);
						conn_helper.removeConnectionListener(node_OutputPOS);
						
						// Turn off command history and node caching.
						controller.setDumbTerminalMode(true);
						controller.setTabString(name);
                        controller.mainFrame.updateTabNames();
						if (controller.collaboration != null)
							controller.collaboration.startPlainTelnetMode();
						controller.mainFrame.updateContextSensitiveItems();
						controller.mainFrame.updateTabStatus(controller);
						
						// If there is the user gets bombarded with massive amounts of
						// data (say, Solaris boot) then we will never see the prompt
						// because the expected prompt code is only run once (at login).
						// We need to let the thing settle down then compute the prompts.
						waitforSilencePeriod(1500);
						
						// Interactive mode returns after 1500 ms of silence, without waiting for a
						// prompt.
						return true;
					}
					// In script mode login succeeds only when an expected prompt arrives within
					// the given seconds.
					return waitforCommandPrompt(7);
				}
				return true;
			}
		} 
		catch (NodeException e)
		{
			// If an exception was thrown then ensure this is properly removed from the controller
			// so that it can be taken down.
			if (controller != null)
				controller.plainTelnetController = null;
			// The message is kept in errorString and the exception is rethrown.
			errorString = e.getMessage();
			throw e;
		}
		return loggedIn;
	}
	
	public void print(String s)
	{
		if (controller != null)
			controller.cli.print(s);
	}
	
	protected void prepareForController()
	{
		try
		{		
			controller.passThroughMode = true;
			controller.nodeManager.currentNode = this;
			controller.setTabString(name);
			controller.mainFrame.updateTabStatus(controller);
			controller.mainFrame.updateTabNames();
		}
		catch (NullPointerException e)
		{}
	}
	
	public void logout()
	{
		// Kill the node session. 
		hangup();		
	}
	
	public boolean multinodeAllowed(){
		return !interactive;
	}
	
	public boolean isTranslationAllowed(){
		return false;
	}
	
	public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException{
		if (controller == null) return false;
		  		
		// The size is read before the defaults are added, so on the first call the loop does not
		// run and the defaults apply from the next call. A match also needs 50 ms of silence.
		int size = controller.expectedPrompts.size();  // TO PREVENT DREADED CO-MOD
		if (size == 0) {
			controller.expectedPrompts.add("> ");
			controller.expectedPrompts.add("# ");
			controller.expectedPrompts.add("% ");
			controller.expectedPrompts.add(">");
			controller.expectedPrompts.add(": ");
		}
		for (int i = 0; i < size; i++) {
			try {
				if (responseLine.indexOf(controller.expectedPrompts.get(i)) != -1 && isSilentFor(50)) return true;
			} catch (IOException e) {
				throw new NodeFailedException(e.getMessage());
			}
		}
		return false;
		
		
	}
	
	public boolean waitforCommandPrompt(int seconds) throws NodeFailedException {
		if (controller == null) return false;
		else {
			// Fails when there is no controller. Otherwise waits for any of the expected prompts.
			return waitfor(controller.expectedPrompts.toArray(new String []{}), seconds);
		}
	}
		
	/**
	 * since the plain-telnet does not know the number of lines to display, so it's not going to display. 
	 * correction for the exemption.
	 * we assume the MORE prompt full line will never be seen.
	 */
	public boolean exemptFromMore(String command) {
		return true;
	}

	public void setWindowSize(int rows, int cols)
	{
		// The connection takes columns first, then rows.
		connection.setWindowSize(cols, rows);
	}

	/**
	 * This will release the Controller from all duties to do with the selected node, give
	 * the Tab Panel name back, and allow the Controller to otherwise clean-up the mess.
	 */
	public boolean hangup()
	{
		// Close the session through the parent first, so the status shown below is current.
		super.hangup();
		// Without a controller only the connection is hung up.
		if (controller == null)
			return true;
		controller.cli.moveCaretToEnd();
		if (controller.collaboration != null)
			controller.collaboration.endPlainTelnetMode();
		controller.updateConnectionStatus();
		controller.mainFrame.updateTabStatus(controller);
		controller.mainFrame.updateContextSensitiveItems();
		controller.setDumbTerminalMode(false);
		return true;
		
	}
	
}
