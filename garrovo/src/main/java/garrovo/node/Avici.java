package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;
import garrovo.node.utils.NodeTimer;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Provides node specific support for Avici routers.
 */
public class Avici extends Node {
    /**
     * Set in send() when the node echoed a newline after a '?' command; parsePrompt() consumes it
     * by clearing the echoed input from the node's line.
     */
    private boolean questionMarkPressed = false;
    /**
     * Cleared only while getAutotextChoices() reads the completion list, then set back at its end.
     */
    private boolean processHyperlinks = true;
    private boolean hyperlinkMode = false;
    
    public Avici() {
        loginStages = 10;
        // Either character ends a command's output, matching the user ('>') and privileged ('#')
        // prompts that parsePrompt() tells apart.
        commandFinishedString = new String[] {">","#"};
        ignoreVT100 = true;
    }
    
    public boolean allowsExtendedSyntax(String command) {
        return true;
    }

    /**
     * Wrapper function to handle the question mark characters.
     */
    public void send() {
        // If there is no question mark, send the command normally.
        if(currentCommand.indexOf('?') == -1) {
            super.send();
            return;
        }
        
        //
        // If the command contains a question mark, send it right away.
        //
        out.print(currentCommand);
        out.flush();
        
        // Wait for the response. Might time out if the node doesn't respond.
        responsePending = true;
        try {
            // If no newline arrives within the wait, a line end is sent to push the node into
            // answering; only a reply that came back on its own marks the question mark as
            // pending.
            if(!waitfor("\n",1))
            {
                out.println();
                out.flush();
            }
            else
                questionMarkPressed = true;
        }
        catch (NodeFailedException exc) {}
    }

    /**
     * Logs in step by step; waits for "sername" before sending the username.
     */
    public void stagedLogin(int stage) throws NodeException
    {
    	// Stages 1 to 5 belong to the proxy connection and only run when a proxy is set; without
    	// one, login starts at stage 6.
    	if(stage <= 5 && proxy != null)
    		proxyConnect(stage);
    	
		switch(stage)
		{
		case 6:
		    if (!loggedIn && !called)
		    {
		    	if(address==null || username==null || password==null)
		    		throwException("Not enough information to login.");
		    	else
		    	{
			    	if(proxy==null)
			    	{
			    		// Only a direct connection dials the address here; through a proxy the
			    		// connection was already made in the earlier stages.
			    		if(!call(address))
			    		{
			    			loginFailure = true;
			    			throwException("Unable to call " + address);
			    			break;
			    		}
			    	}
				    called = true;
		    	}
		    }
		    break;
		case 7:
			// if login failed or already logged in, no matter at what stage, do nothing..
		    if (!loginFailure && !loggedIn)
		    {
				// Matches both "Username" and "username" by leaving off the first letter.
				if(waitfor("sername",3))
					send(username);
				else
				{
					throwException("Unable to connect");
				}
		    }
			break;
		case 8:
		    if (!loginFailure && !loggedIn)
		    {
				// The result of waiting for the password prompt is not checked.
				waitfor(new String[] {"Password:","password:"},7);
		    	send(password);
		    	
		    }
		    break;
		case 9:
		    if (!loginFailure && !loggedIn)
		    {
				// A lost-connection message also ends the wait, so it has to be told apart from a
				// real prompt before the login is accepted.
				if(waitfor(new String[] {"#",">","onnection to host lost"},7))
				{
					if(lastResponse.indexOf("onnection to host lost") == -1)
					{
						// Disable paging of output.
						send("terminal length 0");	
					}
					else
					{
						throwException("Invalid login");
					}
				}
				else
				{
					throwException("Invalid login");
				}
		    }
		    break;
		case 10:
		    if (!loginFailure && !loggedIn)
		    {
				waitfor(new String[] {"#",">"},7);
				loggedIn();
				// The prompt is taken as the text after the last line break of the reply, for
				// example "router#" from "...\nrouter#".
				promptString = lastResponse.toString();
				promptString = promptString.substring(promptString.lastIndexOf('\n') + 1);
		    }
		    break;
		}
    }

    public void logout() {
    	if(loggedIn) {
    		send("logout");
    		loggedIn = false;
    		
    		// Give the receiver thread a moment to read in the messages waiting
    		// before we close the socket and make that impossible.
    		try {
    			// Hanging up at once would close the socket before the reader thread saw the
    			// logout output.
    			Thread.sleep(500);
    		}
    		catch (InterruptedException exc) {}
    		
    		hangup();
    	}
    }
    
    public void parsePrompt(String fullString) throws NodeFailedException
    {
    	if(questionMarkPressed) {
    		// Erase whatever the user had typed.
    		questionMarkPressed = false;
    		clearNodeCommandLine();
    	}
    	
    	// A null prompt string falls back to the '>' prompt.
    	if(fullString!=null && fullString.indexOf('#') != -1)
    	    promptChar='#';
    	else
    	    promptChar='>';
   		
   		hyperlinkMode = false;
    }
    
    public boolean isCommandCompletionSupported() {
    	return true;
    }
    
    public void getAutotextChoices(AutotextPanel autotext, String command) {
    	// Send the string, then a tab.
    	autotext.removeAllChoices();
    	
    	// A partial word is completed with a tab, typed one character at a time; an empty line or
    	// one ending in a space asks for all choices with '?'.
    	if(command.length()>0 && !command.endsWith(" ")) {
    		for(int i = 0; i < command.length(); i++)
    			send(command.charAt(i));
    		
    		send('\t');
    	}
    	else 
    		send(command + '?');
    		
    	boolean error = false;
    	lastResponse.clear();
    	// The command will be echoed back.
    	try {
    		// Don't process the ?'s
    		processHyperlinks = false;
    		
    		// The echoed command ends with a newline when the node prints a list of choices; if
    		// none comes within the wait, the tab completed the word in place and the else branch
    		// takes it from lastResponse.
    		if(waitfor("\n", 500L))
    		{
    			responsePending = true;
    			
    			// Read the result.
		    	String responseLine;
		    	while((responseLine = readResponseLine(7)) != null) {
		    		// Once the node has reported a syntax error, stop parsing the output,
		    		// because we are just going to get garbage. The "possibilities are"
		    		// header line is skipped.
		    		if(error || responseLine.indexOf("ossibilities are") != -1)
		    			continue;
		    		if(responseLine.indexOf("yntax err") != -1)
		    			error = true;
		    		else {
			    		StringTokenizer tokens = new StringTokenizer(responseLine.trim(), " ");
		    			// Lines with '<' describe argument values and lines with "[edit]" are not
		    			// choices; a line starting with "> " is a prompt whose first token is
		    			// skipped and whose second is kept.
		    			if(!tokens.hasMoreTokens())
		    				continue;
		    			if(responseLine.indexOf("<") == -1 && responseLine.indexOf("[edit]") == -1) {
		    				Object newChoice = tokens.nextElement();
		    				if(newChoice.toString().length() > 0 &&
		    						newChoice.toString().indexOf('^') == -1 &&
		    						newChoice.toString().indexOf('|') == -1) {
		    					autotext.addChoice(new AutotextEntry(0, newChoice.toString()));
		    				}
		    			}
	    				else if (responseLine.indexOf("<") == -1 && responseLine.startsWith("> ")) {
	    					tokens.nextElement();
	    					Object newChoice = tokens.nextElement();
	    					if(newChoice.toString().length() > 0 &&
	    							newChoice.toString().indexOf('^') == -1 &&
		    						newChoice.toString().indexOf('|') == -1) {
			    				autotext.addChoice(new AutotextEntry(0, newChoice.toString()));
	    					}
	    				}
		    		}
		    	}
		    		
		    	try {
		    		Thread.sleep(50);
		    	}
		    	catch (InterruptedException exc) {}
		    	
	    		if(command.endsWith(" ") || command.length() == 0)
	    			autotext.setInitialFilter("");
	    		else {
	    			// Set the match filter to whatever the last word on the line is.
	    			int lastSpaceIndex = command.lastIndexOf(' ');
	    			if(lastSpaceIndex == -1)
	    				autotext.setInitialFilter(command);
	    			else
	    				autotext.setInitialFilter(command.substring(lastSpaceIndex + 1));
	    		}
	    	}
    		else {
	    		// Only text longer than the command plus one character holds a completion; the
	    		// part after the echoed command on the prompt line is the completed word.
	    		if(lastResponse.length() > command.length() + 1) {
	    			autotext.setInitialFilter("");
	    			int startOfCommand = Math.max(lastResponse.lastIndexOf("> "), lastResponse.lastIndexOf("# "));
	    			if(startOfCommand != -1)
	    				autotext.addChoice(new AutotextEntry(0, lastResponse.substring(startOfCommand + 2 + command.length()).trim()));
	    			else
	    				autotext.addChoice(new AutotextEntry(0, lastResponse.substring(command.length()).trim()));
	    		}
	    	}
   		}
		catch (NodeFailedException nfe) {}
    	
    	// Erase the command.
    	clearNodeCommandLine();
    	
    	// Get it started on sorting out the choices while we put the
    	// cursor back.
    	autotext.sortChoices();
    	
    	// Reset here on every path, as the NodeFailedException above is swallowed.
    	processHyperlinks = true;
    }
    
    /**
     * Sends a ctrl-u character and removes it from the input stream.
     */
    public void clearNodeCommandLine() {
    	// Create a new node timer and start it
    	Thread current = Thread.currentThread();
    	NodeTimer readTimer = new NodeTimer(50,current);
    	try {
    		// Character 21 is ctrl-u, which erases the node's input line; its single echoed
    		// character is read and dropped.
    		send((char)21);
    		out.flush();
    		// The timer bounds the blocking read at 50 so a node that echoes nothing does not hang
    		// the caller.
    		readTimer.start();
    		in.read();
    		readTimer.stop();
    		waitforSilencePeriod(10);
    	}
    	catch(IOException exc) { return; }
    	catch(NodeFailedException nfe) { return; }
    	finally {
    		readTimer.stop();
    	}
    }
}
