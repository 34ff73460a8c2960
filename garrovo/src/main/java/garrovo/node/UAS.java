/*
 * Logs into a UAS node over a plain call: proxy hops for stages up to 5, the call at 6, the
 * username at a login prompt at 7, the password at 8, and at 9 success on "> " unless the
 * connection-lost text appears. Commands go out with CRLF, and responses end at '>'.
 */
package garrovo.node;

public class UAS extends Node
{
    public UAS()
    {
	sendWithCRLF = true;
	loginStages = 9;
	commandFinishedString = new String[]{">"};
    }

    public void stagedLogin(int stage)
    throws NodeException
    {
	if (stage <= 5 && proxy != null) {
	    proxyConnect(stage);
	}

	switch(stage)
	{
	case 6:
	    if (!loggedIn && !called)
	    {
		if (address != null && username != null && password != null)
		{
			if (proxy == null && !call(address))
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
		sendWithCRLF = true;
		if(waitfor(new String[]{ "login:", "Login:", "> "}, 7))
		{
		    // "ogin:" matches both "login:" and "Login:"; an existing "> " prompt means the node
		    // is already logged in.
		    if (lastResponse.indexOf("ogin:") != -1)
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
		// wait for the "password:" prompt
		waitfor(new String[]{"Password:", "password:"}, 7);
		send(password);
	    }
	    break;

	case 9:
	    if (!loginFailure && !loggedIn)
	    {
		// wait for the "> " prompt
		if(waitfor(new String[]{ "> ", "onnection to host lost"}, 7, true))
		{
		    // "onnection" matches both capitalizations of the lost-connection message.
		    if(lastResponse.indexOf("onnection to host lost")==-1)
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
	    // Sends exit without waiting for a reply, then pauses 500 ms before hanging up.
	    send("exit");
	    loggedIn = false;
	    try {Thread.sleep(500);} catch (InterruptedException ex) {}
	    hangup();
	}
    }

	/** Parse the UAS prompt */
	public void parsePrompt(String fullString)
		throws NodeFailedException
	{
		if(fullString.endsWith("> ")) {
			// The prompt text before the trailing "> " becomes infoString, e.g. "node1> " gives
			// "node1".
			infoString = fullString.substring(0, fullString.lastIndexOf("> "));
		} else {
			infoString = null;
		}
	}
	
	public boolean exemptFromCommandBeep(String commandName)
	{
		return true;
	}
}
