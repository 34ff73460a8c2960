/*
 * Node that logs in over six stages, with stages up to 5 running proxy connects and stage 6
 * waiting for the device's "> " prompt. While waiting it handles a "Trying..." remote connect,
 * allowing up to 60 seconds before failing on a timeout. Each prompt it sees is learned into
 * commandFinishedString, which checkForNextPrompt matches against once no input is pending. The
 * remote session is opened with remlogin, falling back to the inherited telnet/SSH command when
 * that is not found. As a morphed child, an "exit" demorphs back to the parent node.
 */
package garrovo.node;

public class SPM extends Node 
{
	public SPM() 
	{
		super();
		// Matches the stage6 case in stagedLogin.
		loginStages = 6;
		// Starts empty, so checkForNextPrompt matches nothing until addPrompt has learned a
		// prompt.
		commandFinishedString = new String[0];
		autoFlushTimeout = 100;
	}
	
	@Override
	public void setNodeInfo(NodeInfo ni)
	{
		super.setNodeInfo(ni);
		// The node info's bool1 flag chooses SSH for both the connection and the node.
		sshMode = sshModeForNode = ni.bool1;		
	}
	
	@Override
	public void stagedLogin(int stage) throws NodeException 
	{
		// A proxy chain is driven through stages 0 to 5 before stage 6 looks for the device
		// prompt.
		if(stage <= 5 && proxy != null)
			proxyConnect(stage);    			

	    /*
	     * run the remaining login stages
	     */
	    switch(stage)
	    {	    	
	    	case 6: stage6(); break;
	    	default: break;
	    }
	}
	
	protected void stage6() throws NodeException
	{
		// A short 2-second wait; only if "Trying..." appears does the longer 60-second wait for
		// the remote host follow.
		waitfor(new String[]{"> ", "Trying..."}, 2);
		if(lastResponse.indexOf("Trying...") != -1)
		{
			if(waitfor(new String[]{"> ", "A remote host did not respond within the timeout period."}, 60))
			{
				if(lastResponse.indexOf("A remote host did not respond within the timeout period.") != -1)
					throwException("A remote host did not respond within the timeout period.");
			}
			else
				throwException("Unable to connect. Timed out.");
		}
		
		// Whatever output ended the wait becomes a learned prompt, via its last line.
		addPrompt(lastResponse.toString());
		
		loggedIn();
	}

	@Override
	public void send(String text)
	{
		// An "exit" typed while morphed under a parent demorphs first and is then still sent to
		// the device; a demorph failure is ignored.
		if(text.equals("exit"))
		{
			if(morphed)
			{
				if(morphParent != null)
				{
					morphed = false;
					try { demorph(); } catch(NodeFailedException nfe) {}
				}
			}			
		}
		super.send(text);
	}
	
    @Override
    public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException
    {
        try
        {
        	// Prompt text is trusted only once no bytes are pending, so a prompt-like string
        	// inside streaming output does not end the command.
        	if(in.available() == 0)
        	{
	    	    for (int i = 0; i < commandFinishedString.length; i++)
				{
	    	        if(responseLine.indexOf(commandFinishedString[i]) != -1)
	    	        	return true;
				}
        	}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }

        return false;
    }

    private void addPrompt(String newPrompt)
    {
		// Only the last line counts: "Trying...\r\nhost> " gives "host> ", and "abc\r\n" gives
		// "abc" since split drops trailing empty strings.
		String [] lines = newPrompt.split("\\r|\\n");
		newPrompt = lines.length == 0 ? "" : lines[lines.length - 1];
		
		// Empty lines and lines holding an ANSI escape start are not learned.
		if(newPrompt.length() == 0 || newPrompt.indexOf("\u001b[") != -1)
			return;
    	
    	// The info string is updated even when the prompt is already known.
    	setInfoString(newPrompt);
    	
    	for(int i = 0; i < commandFinishedString.length; i++)
    	{
    		if(commandFinishedString[i].equals(newPrompt))
    			return;
    	}
    	
    	String tmpCommandFinishedString [] = new String[commandFinishedString.length + 1];

    	// The new prompt goes to index 0 ahead of older ones: ["a> "] plus "b> " becomes ["b> ",
    	// "a> "].
    	System.arraycopy(commandFinishedString, 0, tmpCommandFinishedString, 1, commandFinishedString.length);
    		
    	tmpCommandFinishedString[0] = newPrompt;
		commandFinishedString = tmpCommandFinishedString;    	
    }
    
	/**
	 * 
	 * IsSSHCapable() returns true if the node is capable of supporting the ssh connection via 
	 * handshake.
	 * @return true if enabled by default on the node.
	 */
	@Override
	public boolean isSSHCapable()
	{
		return true;
	}

	@Override
	public void logout()
	{
		// Does nothing when not logged in; otherwise exit is sent and the connection is hung up
		// after a half-second pause.
		if(loggedIn)
		{
			send("exit");
			loggedIn = false;
		    try { Thread.sleep(500); } catch (InterruptedException e3) { }
			hangup();
		}
	}

    /***********************************************************************************************
     * Prevent extra CR
     */
    @Override
    public boolean shouldInsertCR()
    {
        return(false);
    }

    /***********************************************************************************************
     * No characters are stripped for this node
     */
    @Override
    protected boolean stripChar(int c)
    {
        return(false);
    }

    /**
     *******************************************************************************************
     * Exempt all commands from the commandbeep.
     */
    @Override
    public boolean exemptFromCommandBeep(String command)
    {
        return(true);
    }
    
	@Override
	protected boolean clearTextAfterPrompt() { return false; }
	
	@Override
	public void postMorphSetup() throws NodeFailedException
    {
		// A blank send draws a fresh prompt, which is learned from the last line of the reply.
		send("");
		waitfor("> ", 1);

		String [] lines = lastResponse.toString().split("\\r|\\n");
		String possiblePrompt = lines.length == 0 ? "" : lines[lines.length - 1];

		addPrompt(possiblePrompt);

		super.postMorphSetup();

    	// Set only after the inherited setup, so exit handling treats the node as morphed from
    	// here on.
    	morphed = true;

		setSendWithCRLF(true);
    }
    
    @Override
    public boolean commandInterceptionAllowed(String verb)
    {
        // exit on a morphed node with a parent is sent and demorphed here, and false keeps the
        // command from being handled again.
        if(verb.equals("exit"))
		{
			if(morphed)
			{
				if(morphParent != null)
				{
					send("exit");					
					morphed = false;
					try { demorph(); } catch(NodeFailedException nfe) {}
					return false;
				}
			}			
		}

        return(true);
    }
    
	/**
	 *******************************************************
	 * Open the remote session with "remlogin", falling back
	 * to the regular telnet/SSH command when remlogin is
	 * not available.
	 */
	@Override
	protected void sendTelnetOrSSHCommand() throws NodeFailedException
	{
		String telnetAddress = address;
		
		setSendWithCRLF(true);
		setSendWithNewline(false);

		// Two blank sends, each waiting up to 2 seconds for a "> " prompt at the start of a line,
		// before remlogin is tried.
		send("");
		waitfor ("\n> ", 2);

		send("");
		waitfor ("\n> ", 2);

		send("remlogin " + telnetAddress);
		// Without either reply within 10 seconds the connect fails; "not found" falls back to the
		// inherited command.
		if(!waitfor(new String[]{"Type 'exit' to disconnect.", "remlogin:  not found."}, 10))
			throw new NodeFailedException();
		if (lastResponse.indexOf("remlogin:  not found.") != -1)
			super.sendTelnetOrSSHCommand();
	}
}
