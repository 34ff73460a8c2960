package garrovo.node;

import java.io.IOException;

public class Tasman extends Node
{
	boolean questionMarkPressed = false;
	
	public Tasman()
	{
		loginStages = 9;
		commandFinishedString = new String[]{">", "#"};
	}
	
	public void setNodeInfo(NodeInfo ni) {
		super.setNodeInfo(ni);
		sshMode = sshModeForNode = ni.bool1;
	}
	
	public boolean isSSHCapable()
	{
		return true;
	}

    public void stagedLogin(int stage)
		throws NodeException
    {
	if (stage <= 5 && proxy != null) {
	    proxyConnect(stage);
	}

	switch(stage) {
	case 6:
	    if (!loggedIn && !called)
	    {
		if (address != null && username != null && password != null)
		{
			if (proxy == null && !call(address, sshMode))
			{
			    // couldn't call remote address
			    loginFailure = true;
			    throwException("Unable to call " + address);
			} else {
			    called = true;
			}
		} else {
			throwException("Not enough information to login.");
		}
	    }
	    break;

	case 7:
	    if (!loginFailure && !loggedIn)
	    {
			// Over SSH credentials are handled by the connection, so the login and password stages
			// do nothing.
			if(sshMode) break; // no login prompt in SSH mode
			if(waitfor(new String[]{ "login:", "Login:", ">"}, 7))
			{
			    // A '>' already present means no login was asked for, so the session is treated as
			    // logged in.
			    if (lastResponse.indexOf(">") == -1)
				send(username);
			    else
				loggedIn();
			} else {
			    throwException("Unable to connect");
			}
	    }
	    break;

	case 8:
	    if (!loginFailure && !loggedIn)
	    {
			if(sshMode) break; // no password prompt in SSH mode
			// wait for the "password:" prompt
			waitfor(new String[]{"Password:", "password:"}, 7);
			send(password);
	    }
	    break;

	case 9:
	    if (!loginFailure && !loggedIn)
	    {
			// wait for either ">" or "#"
			if(waitfor(new String[]{ ">", "#", "onnection to host lost"}, 7))
			{
			    if(lastResponse.indexOf("onnection to host lost") == -1)
				{
					loggedIn();
			    } else {
				throwException("Invalid login");
			    }
			} else {
			    throwException("Invalid login");
			}
	    }
	    break;
	}
    }

    /**
     * Log out from the controller.
     */
    public void logout()
    {
	if(loggedIn)
	{
	    try{
		// Character 26 is Ctrl-Z, sent just before "exit".
		send((char) 26+"exit");
		    if(waitfor(new String[]{"Do you want to end your session"}, 5)) {
			    send('y');
			    waitfor("logged out", 2);
		    }
	    }catch (NodeFailedException nfe) {}

	    loggedIn = false;
	    try {Thread.sleep(500);} catch (InterruptedException ex) {}
	    hangup();
	}
    }
	
	public boolean checkForMore(MutableString line) throws NodeFailedException
	{
		if(line.indexOf("any key to continue")!=-1){
			waitforSilencePeriod(10);
			send(' ');
			// Waits for the NUL and carriage return that follow the key press so they are not read
			// as output.
			waitfor("\00\r", 1);
			return true;
		}
		
		return false;	
	}
	
	public void send()
	{
		if (currentCommand.indexOf('?') == -1) {
			super.send();
			return;
		}

		// A '?' command is sent without a line ending, since the node may print help at once.
		out.print(currentCommand);
		out.flush();
		responsePending = true;
		try {
			// If no newline came back within a second, no help was shown and the line is finished
			// with a return.
			if(!waitfor("\n", 1)) {
				out.println();
				out.flush();
			} else { // '?' help was shown; the line must be cleared at the next prompt
				questionMarkPressed = true;
			}
		}catch(NodeFailedException exc){ }
	}
	
	/**
	 * Determines if the output buffer contains the end of response string.
	 * For switches, this method checks the buffer for the prompt.
	 */
	public boolean checkForNextPrompt(MutableString responseLine)
	{
		try {
			// commands that require user to hit "next line" or
			// "next page" might provide transient ">" prompt(s),
			// so check for actual prompt being ready
			if((responseLine.indexOf("> ")!=-1 || responseLine.indexOf("# ")!=-1) &&
			   in.available() == 0)
				return true;
		} catch(IOException exc){
		} catch(NullPointerException ex){}

		return false;
	}

	/** Parse a prompt for the node */
	public void parsePrompt(String fullString)
		throws NodeFailedException
	{
		if (questionMarkPressed) {
			questionMarkPressed = false;
			out.write(21); // CTRL-U   to delete entire line
			out.flush();

			// let the output settle before continuing
			waitforSilencePeriod(100);
		}

		if(fullString != null && fullString.indexOf('/') != -1) {
			try {
				// infoString is the text between the first '/' and the last " >"; a missing " >"
				// throws and leaves it null.
				infoString = fullString.substring(fullString.indexOf('/') + 1,
												  fullString.lastIndexOf(" >"));
			} catch(StringIndexOutOfBoundsException sioobe) {
				// this can occur if the string is from a previous
				// prompt
				infoString = null;
			}
		} else {
			infoString = null;
		}

		// A '#' anywhere in the prompt sets '#' as the prompt character, otherwise '>' is used.
		if (fullString != null && fullString.indexOf('#') != -1) {
			promptChar = '#';
		} else {
			promptChar = '>';
		}
	}
}
