package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

public class WirelessMeshGW extends Node {

	private boolean questionMarkPressed = false;
	boolean processHyperlinks = true;
	private boolean hyperlinkMode = false;

	/**
	 * Wireless node constructor.
	 */
	public WirelessMeshGW() {
		super();
		loginStages = 9;
		commandFinishedString = new String[] {"# ", "> "};
	}	

	/**
	 * Sends a command to the node. Includes special handling of '?'.
	 */
	public void send() {
		if(currentCommand.indexOf('?') == -1) {
			super.send();
		} else {
			out.print(currentCommand);
			out.flush();
			responsePending = true;

			try 
			{

				if(!waitfor("\n", 1))	
				{
					out.println();
					out.flush();
				} 
				else 
				{
					questionMarkPressed = true;
				}

			} 
			catch (NodeFailedException exc) 
			{ 
				
			}
		}
	}

	/**
	 * Handles a particular stage of the login sequence.
	 * @param stage the login stage.
	 * @throws NodeException if the stage is not successful
	 */
	public void stagedLogin(int stage) throws NodeException {

		if(stage <= 5 && proxy != null)	{
			proxyConnect(stage);
		}
	
		switch(stage) 
		{
		// Call the node unless already connected through the proxy
		case 6:
			if(!loggedIn && !called)
			{
				if(address == null || username == null || password == null) {
					throwException("Not enough information to login.");
				} else {
					if(proxy == null && !call(address))
					{
						loginFailure = true;
						throwException("Unable to call " + address);
					}
					else
					{
						called = true;
					}
				}
			}
			
			break;

		// Connection established. Wait for login: from node and send username.
		case 7:
			if(!loginFailure && !loggedIn)
			{
				if(waitfor(new String[] {"login:", "Login:"}, 7)) 
				{
					setSendWithCRLF(true);
					send(username);
				} 
				else 
				{
					throwException("Unable to connect");
				}
			}
			break;

		// Send user password.
		case 8:
			if(!loginFailure && !loggedIn) 
			{
				waitfor(new String[] {"Password:", "password:"}, 7);
				send(password);
			}

			break;

		// Wait for the prompt.
		case 9:
			if(!loginFailure && !loggedIn) 
			{
				if(waitfor(new String[] {"# ", "> ", "onnection to host lost", "Login:"}, 7)) 
				{
					if(lastResponse.indexOf("onnection to host lost") == -1 && lastResponse.indexOf("Login:") == -1) 
					{
						loggedIn();
						// remember the last line of the response as the prompt
						promptString = lastResponse.toString();
						promptString = promptString.substring(promptString.lastIndexOf('\n') + 1);
						if(lastResponse.indexOf("#") != -1) 
							promptChar = '#';
					} 
					else {throwException("Invalid login");}
				} 
				else {throwException("Invalid login");}
			}

			break;
		}
	}
	
	
	/**
	 * Finds the prompt character, and the command line information.
	 */
	public void parsePrompt(String fullString) throws NodeFailedException
	{

		if(questionMarkPressed)
		{
			questionMarkPressed = false;
		}
		
		/* After "?" or TAB the node may leave stray characters on the
		 * command line, so send Ctrl-U to clear it before parsing.
		 */
		clearNodeCommandLine();
		
		if(fullString != null && fullString.indexOf('#') != -1) 
		{
			promptChar = '#';
		} 
		else 
		{
			promptChar = '>';
		}

		if(fullString != null && fullString.indexOf('(') != -1) 
		{	
			int endofinfo=fullString.lastIndexOf(')');
			if(endofinfo==-1)
				endofinfo=fullString.lastIndexOf('#');
			try 
			{
				infoString = fullString.substring(fullString.indexOf('(') + 1,endofinfo);
			} 
			catch (StringIndexOutOfBoundsException e) 
			{
				// if we have a ( but no ), then no other elements are in the prompt
				infoString = null;
			}
		
		} 
		else 
		{
			infoString = null;
		}
		
		/*if we were in hyperlink mode and got command prompt it means reset the mode*/
		hyperlinkMode = false;
	}

	/* Clears the node's command line by sending Ctrl-U. */
	public void clearNodeCommandLine() 
	{	
		send((char) 0x15);
	}
	
	/**
	 * This node supports command completion by bringing up an AutotextPanel.
	 * @return true.
	 */
	public boolean isCommandCompletionSupported() {
		return true;
	}

	/**
	 * Build an AutotextPanel with autocompletion choices. Send what has been
	 * entered followed by TAB, or by " ?" when it is empty or ends in a space.
	 * @param autotext the AutotextPanel to fill in.
	 * @param command the command to complete
	 */
	public void getAutotextChoices(AutotextPanel autotext, String command) 
	{
		autotext.removeAllChoices();
		if (command.length() > 0 && !command.endsWith(" "))
		{
			int i;
			for (i=0;i < command.length();i++)
			{
				send(command.charAt(i));
			}
			/* this will either autocomplete the command or 
			 * bring up answers to list next command. 
			 */
			send('\t');
		} 
		else 
		{
			send(command + " ?");
		}
		String responseLine;
		boolean error = false;
	
		lastResponse.clear();
		
		try {
			processHyperlinks = false;
			if(!waitfor("\n", 500L))
			{
				// autocompleted or invalid
				// strip command from lastResponse
				/*if invalid, lastResponse will start with command, followed
				 * by the "^" that shows error position. Not enough chars.*/
				if(lastResponse.length() > (command.length()+1) && lastResponse.indexOf((char) 27)==-1 
						)
				{
					autotext.setInitialFilter("");
					int startOfCommand = Math.max(lastResponse.lastIndexOf("> "), lastResponse.lastIndexOf("# "));
					if(startOfCommand != -1 )
					{ 
						autotext.addChoice(new AutotextEntry(0, lastResponse.substring(startOfCommand + 2 + command.length()).trim()));
					}
					else
					{
						autotext.addChoice(new AutotextEntry(0, lastResponse.substring(command.length()).trim()));
					}
				}
			}
			else
			{
				responsePending = true;
				responseLine = lastResponse.toString();
				while(responseLine != null) 
				{
					if(!error && responseLine.indexOf("Error:") == -1) 
					{
						if(responseLine.indexOf("^") == -1 && responseLine.indexOf((char) 27) == -1)
						{
							StringTokenizer tokens = new StringTokenizer(responseLine.trim(), " ");
							
							/* Help comes in two formats: lines with a
							 * description after " - ", where only the first word
							 * is a choice, and plain lists of words, where every
							 * word is a choice.
							 */
							if (responseLine.indexOf(" - ") != -1)
							{
								String newChoice = tokens.nextElement().toString();
								if(newChoice.length() > 0) {
									autotext.addChoice(new AutotextEntry(0, newChoice));
								}
							}
							else	
							{
								while (tokens.hasMoreTokens())
								{
									String newChoice = tokens.nextToken(); 
									if(newChoice.length() > 0) {
										autotext.addChoice(new AutotextEntry(0, newChoice));
									}
								}
							}
						} 
						else 
						{
							error = true;
						}
					}
					
					responseLine = readResponseLine(7);
				}
				
				try {
					Thread.sleep(50);
				} catch(InterruptedException exc) { }

				if(!command.endsWith(" ") && command.length() != 0) 
				{
					int lastSpaceIndex = command.lastIndexOf(' ');
					if(lastSpaceIndex == -1) 
						autotext.setInitialFilter(command); 
					else 
						autotext.setInitialFilter(command.substring(lastSpaceIndex + 1)); 
				} 
				else 
				{
					autotext.setInitialFilter("");
				}
			}
		}catch(NodeFailedException e) 
		{
			
		}
		clearNodeCommandLine();
		autotext.sortChoices();
		processHyperlinks = true;
	}

	public String parseForHyperlinks(String s) {
		if (s!=null && (hyperlinkMode || (processHyperlinks && (questionMarkPressed || currentCommand.equalsIgnoreCase("help"))))) {
			try {
				hyperlinkMode = true;
				StringBuffer s2 = new StringBuffer();
				BufferedReader lines = new BufferedReader(new StringReader(s));

				try {
					String line = "";
					while (lines.ready() && line != null) {
						line = lines.readLine();
						if (line != null) {
							// lines without a command description pass through unchanged
							if (line.indexOf("   - ") == -1) {
								s2.append(line + "\n");
								continue;
							}

							String[] splits = line.split(" ");
							boolean firstWord = true;
							for (int i = 0; i < splits.length; i++) {
								if (splits[i].length() > 0) {
									if (firstWord) {
										firstWord = false;
										s2.append("");
										s2.append(splits[i]);
										s2.append(""); 
									} else {
										s2.append(splits[i]);
									}
								}
								s2.append(' ');
							}
							s2.append("\n");
						}
					}
				} catch (IOException ioe) {
				}

				return s2.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return s;
			}
		}
		return s;
	}
	
	public void logout() {		
		if(loggedIn)
		{
			send("logout");
			loggedIn = false;
			try {
				// wait a bit to make it go away
				Thread.sleep(500);
			} catch (InterruptedException e) {}

			this.hangup();
		}
	}
}
