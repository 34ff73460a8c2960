/*
 * Drives a VSE command-line node, always over SSH, and adapts help requests, paging and prompt
 * parsing to its CLI. Login runs through stagedLogin stages 6 to 9 and ends at the cli> prompt;
 * with SSH the username and password stages are skipped. A command containing '?' is sent without
 * a line end so the node shows help, and parsePrompt then sends Ctrl-U; getAutotextChoices builds
 * completion lists from that help. parsePrompt also tracks whether a Unix shell prompt is shown
 * and, after a login to another target, keeps that target's name as the info string until cli>
 * returns. checkForMore and skipBackspaces page through "--More" prompts and swallow the erase
 * sequence that follows.
 */
package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements the Node interface for VSE
 *
 */
public class VSE extends Node
{

	
    /**
     * Set when the node echoed a newline after a '?' command; parsePrompt clears it and sends
     * Ctrl-U.
     */
    private boolean questionMarkPressed = false;

    /**
     * True while the prompt looks like "user@host:path$"; then '?' goes out as a normal command
     * and command completion is off.
     */
    private boolean shellMode = false;

    /**
     * Holds the name taken from a "Logging into:" line; it is shown as the info string until a
     * cli> prompt appears.
     */
    private String vseMode = null; // The mode the VSE is currently in

    public VSE()
    {
        loginStages = 9;
        // ">" ends CLI commands and "$ " ends shell commands.
        commandFinishedString = new String[] {">", "$ " };
    }

	public void setNodeInfo(NodeInfo ni)
	{
		// handle some miscellaneous NodeInfo fields and the more generic things 
		// that are handled in the superclass's version of this method
		super.setNodeInfo(ni);

		// Both SSH flags are forced on whatever the NodeInfo holds, so stages 7 and 8 are skipped.
		sshModeForNode = true;
		sshMode = true;
	}


	public boolean isSSHCapable() { return true; }

	public void send()
    {
        // Outside shell mode a command with '?' is printed without a line end and responsePending
        // marks a reply as expected; a NodeFailedException from the short wait is ignored.
        if (!shellMode && currentCommand.indexOf('?') != -1)
        {
            out.print(currentCommand);
            out.flush();
            responsePending = true;

            try
            {
            	// no newline echoed back: finish the line ourselves
            	if(!waitfor("\n", 1))
            	{
	                out.println();
	                out.flush();
            	} else {
            		questionMarkPressed = true;
            	}
            }
            catch (NodeFailedException exc) {}
        }
        else super.send();
    }

    public void stagedLogin(int stage) throws NodeException
    {
        if (stage <= 5 && proxy != null) proxyConnect(stage);
        
        switch (stage)
        {

        case 6:  // Call and connect
        	if (!loggedIn && !called)
        	{
        		if (address == null || username == null || password == null)
        			throwException("Not enough information to login.");
        		else
        		{
        			// With a proxy the call is skipped because the proxy stages already connected.
        			if (proxy != null || call(address, sshMode)) 
        				called = true;
        			else
        			{
        				loginFailure = true;
        				throwException("Unable to call " + address);
        			}
        		}
        	}
        	break;
        case 7:  // Send username

        	if (!loginFailure && !loggedIn)
        	{
        		if(!sshMode)
        		{
        			if (waitfor(new String[] {"login:", "Login:", "Username:", "User:", ">"}, 30))
        			{
        				// A ">" match means the node is already at a prompt, so login ends without
        				// credentials.
        				if (lastResponse.indexOf(">") == -1)
        					send(username);
        				else
        					loggedIn();
        			}
        			else throwException("Unable to connect");
        		}
        	}
        	break;

        	case 8:  // Send password
        		if (!loginFailure && !loggedIn && !sshMode)
        		{
        			
        				// The password is sent even if neither prompt appeared within 30.
        				waitfor(new String[] {"Password:", "password:"}, 30);
        				send(password);
        			
        		}
        		break; 

        	case 9:  // Wait for the VSE prompt or a lost connection
        		if (!loginFailure && !loggedIn)
        		{
        			// A timeout and a lost connection are both reported as "Invalid login".
        			if (waitfor(new String[] {"cli>", "onnection to host lost"}, 30))
        			{
        				if (lastResponse.indexOf("onnection to host lost") == -1)
        					loggedIn();
        				else
        					throwException("Invalid login");
        			}
        			else
        				throwException("Invalid login");
        		}        
        }
    }

    public void logout()
    {
        if (loggedIn)
        {
        	try
        	{
        		// just to be on the safe side in case the login went somewhere 
        		// other than the VSE main prompt
        		for(int i=0; i < 3; i++)
        		{
        			// Each exit waits up to 5 for a prompt character; a failed wait ends the loop
        			// and logout still goes on to the hangup.
        			send("exit");
        			waitfor(new String[] {">", "#", "$"}, 5); 
        		}
        	}
        	catch(NodeFailedException exc) {}
        	loggedIn = false;

        	try
        	{ 
        		Thread.sleep(500);
        	}
        	catch (InterruptedException e) {}

        	hangup();
        }
    }

    public void parsePrompt(String fullString) throws NodeFailedException
    {
    	// After a '?' help request, character 21 (Ctrl-U) is sent and 100 of silence awaited
    	// before the prompt is parsed.
    	if (questionMarkPressed) {
            questionMarkPressed = false;
            out.write(21);
            out.flush();
            waitforSilencePeriod(100);
    	}

        // A prompt such as "admin@vse:~$ " turns on shell mode with the text between the first ':'
        // and the last '$', "~", as info string; any other prompt turns shell mode off and clears
        // the info string.
        if (fullString != null && fullString.indexOf(':') != -1
            && fullString.indexOf('$') > fullString.indexOf(':'))
        {
        	try
        	{
        		infoString = fullString.substring(fullString.indexOf(':')+1,
        				fullString.lastIndexOf('$'));
        	}
        	catch ( java.lang.StringIndexOutOfBoundsException x)
        	{
        		infoString = null;
        	}
            shellMode = true;
        }
        else
        {
            infoString = null;
            shellMode = false;
        }
        
        // While a target name is held, prompts other than cli> keep showing it; a cli> prompt
        // drops it.
        if(vseMode != null && fullString.indexOf("cli>") == -1)
        {
        	infoString = vseMode;
        }
        else
        {
        	vseMode = null;
        }
        
        if(fullString.indexOf("cli>") == -1 && infoString == null)
        {
        	// After a command containing "login" in any case, the target is the rest of the
        	// "Logging into:" line; 13 is that label's length, so "Logging into: site4\r\n" gives
        	// "site4", stored in both infoString and vseMode.
        	if(this.currentCommand.toLowerCase().indexOf("login") != -1)
        	{
        		if(lastResponse.indexOf("Logging into:") != -1)
        		{
    				int loggingInto = lastResponse.indexOf("Logging into:");

    				// first instance of the key substring found from the start of lastResponse
            		int end = lastResponse.indexOf('\n', loggingInto); // end of line index
    				if(end!=-1)
            		{
                        infoString = vseMode = lastResponse.substring(loggingInto + 13, end).trim();
    				}
    				else
    				{
                        infoString = vseMode = lastResponse.substring(loggingInto + 13).trim();
    				}
        		}
        	}
        }

        // Any '#' in the prompt makes promptChar '#'; otherwise, including a null prompt, it is
        // '>'.
        if (fullString != null && fullString.indexOf('#') != -1) promptChar = '#';
        else promptChar = '>';

    }


    public boolean isCommandCompletionSupported() { return !shellMode; }

    public void getAutotextChoices(AutotextPanel autotext, String command)
    {
        autotext.removeAllChoices();
        send(command + "?");
        lastResponse.clear();
        try
        {
            String responseLine;
            String newChoice;
            int linecount = 0;
            StringTokenizer tokens;
            Vector maybeChoices = new Vector();

            // Reads lines until readResponseLine(7) returns null: an unindented first line gives
            // all its words as fallback choices, later indented lines give their first word,
            // skipping a lone "^" line and words containing '<'; the fallback is used only if no
            // indented choice was found.
            while ((responseLine = readResponseLine(7)) != null)
            {
            	linecount++;
                tokens = new StringTokenizer(responseLine.trim(), " ");
                if(linecount == 1 && !responseLine.startsWith(" "))
                {
                	while (tokens.hasMoreElements())
                        maybeChoices.add(tokens.nextElement().toString());
                }
                else
                {
                    // Make sure this line is a choice line (i.e. a line where
                	// a possible continuation of the command is listed)
                	if (responseLine.startsWith(" ") && !responseLine.trim().equals("^") && tokens.hasMoreTokens()) // This is a VSE-specific requirement.
                	{
                    
                		newChoice = tokens.nextElement().toString();

                    	if ((newChoice.length() > 0) && (newChoice.indexOf('<') == -1))
                        	autotext.addChoice(new AutotextEntry(0, newChoice));
                	}
                }
            }
            
            if(autotext.getChoiceCount() == 0)
        	{
        		for(int i = 0; i < maybeChoices.size();i++)
        		{
        			autotext.addChoice(new AutotextEntry(0,(String)maybeChoices.get(i)));
        		}
        	}
            
            try
            { 
            	Thread.sleep(50);
            }
            catch (InterruptedException exc) {}
        }
        catch (NodeFailedException exc) {}

        
        // The filter is the word being typed, so "show int" gives "int" while "show " or "" gives
        // an empty filter; a failed read leaves the choices found so far, and filtering and
        // sorting still run.
        if (command.endsWith(" ") || (command.length() == 0))
            autotext.setInitialFilter("");
        else
        {
            int lastSpaceIndex = command.lastIndexOf(' ');
            if (lastSpaceIndex == -1) autotext.setInitialFilter(command);
            else autotext.setInitialFilter(command.substring(lastSpaceIndex+1));
        }

        autotext.sortChoices();
    }

    // pages through "--More" prompts by sending a space
    public boolean checkForMore(MutableString line) throws NodeFailedException
    {
        // Either pager text counts as a "--More" prompt; a space is sent after 10 of silence and
        // the erase sequence the node then prints is skipped.
        if ((line.indexOf("--More (q=Quit") == -1)
            && (line.indexOf("--More--") == -1))
        {
            return false;
        }
        waitforSilencePeriod(10);
        send(' ');
        skipBackspaces();
        
        return true;
    }

    /**
     * Consumes the backspaces and spaces written to erase a pager prompt and leaves the next real
     * character unread; for three backspaces, three spaces and three backspaces before "x", the
     * first loop takes the backspaces and one space, the do loop takes the other spaces up to a
     * backspace, the recursive call takes the last backspaces, and the reset leaves "x" to be
     * read. A non-space after spaces resets to before those spaces, within the 80-character mark.
     */
    protected void skipBackspaces() throws NodeFailedException
    {
        try
        {
            char c = 8;
            char lastc = 0;
        
            in.mark(2);
	    while ( (c == 8) || (c == ' ' && lastc == 8) )
	    {
            lastc = c;
            in.mark(2);
            // can't tell if a " " with "--More" is a mistake on the node
            // so wait long enough that we know we can add the " "
            c = read(7000);
            }
            in.reset();
            in.mark(80);
	    do
            {
                if (c != ' ')
                {
                    in.reset();
                    return;
                }
	        c = read(7000);
            } while (c != 8);
	    skipBackspaces();
            return;
        }
        catch (IOException e){e.printStackTrace();}
    }
    
    /**
     * When a login command was sent, a prompt only counts once the node
     * has been silent for a while.
     */
    public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException
    {
    	// for the VSE->VSE addCLILogin case
    	boolean found = false;
    	// After a login command, a matched prompt also needs 1000 of silence, checked only once
    	// the superclass found a prompt; an error from that check becomes a NodeFailedException
    	// naming this node.
    	if(this.currentCommand.toLowerCase().indexOf("login") != -1)
    	{
    		try 
    		{
    			found = (super.checkForNextPrompt(responseLine) && isSilentFor(1000));
			} 
    		catch (IOException e) 
    		{
    			throw new NodeFailedException("Connection to " + name + " closed by foreign host.",  e);
			}
    	}
    	else
    	{
    		// otherwise do the default prompt search
    		found = super.checkForNextPrompt(responseLine);
    	}
    	
    	return found;
    }
    
    public boolean commandInterceptionAllowed(String commandRequest)
    {
    	// True when the request contains "logout" in any case, e.g. "LOGOUT" or "logout now".
    	return commandRequest.toLowerCase().indexOf("logout") != -1;
    }
}
