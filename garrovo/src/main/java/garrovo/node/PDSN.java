/*
 * Drives a node whose command output ends at a '#' or '>' prompt, through a nine-stage login,
 * logout, prompt parsing and '?' help completion. stagedLogin is called once per stage: stages up
 * to 5 only connect through a proxy when one is set, 6 calls the address, 7 and 8 answer the
 * username and password prompts, and 9 waits in pass-through mode for the session to settle. A '?'
 * command sets questionMarkPressed in send(), and the next parsePrompt consumes that flag.
 * getAutotextChoices reuses the same '?' path to gather completion words from the help listing.
 */
package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.io.IOException;
import java.util.StringTokenizer;

public class PDSN extends Node
{
   /**
    * Set by send() when a newline follows a '?' command within the wait; parsePrompt resets it
    * after writing character 21.
    */
   private boolean questionMarkPressed = false;

   
    public PDSN()
    {
        loginStages = 9;
        // Either character ends a command's output; parsePrompt later decides which one the
        // current prompt uses.
        commandFinishedString = new String[]{"#", ">"};
    }
    
    
    public void setNodeInfo(NodeInfo ni)
    {
        super.setNodeInfo(ni);
        // The node's bool1 flag sets both the current and per-node SSH mode; stage 6 passes it to
        // call(), and it lets stage 9 run after an SSH login.
        sshMode = sshModeForNode = ni.bool1;
    }
    
    
    public void send()
    {
        if (currentCommand.indexOf('?') == -1)
        {
            super.send();
        }
        else
        {
            // The help request is printed without a line end, and responsePending is raised here
            // because the base send is bypassed.
            out.print(currentCommand);
            out.flush();
            responsePending = true;
            
            try
            {
                // If no newline arrives within the wait limit of 1, a line end is sent to finish
                // the command; otherwise only the flag is set. A failed wait is swallowed, so the
                // command still counts as sent.
                if (!waitfor("\n", 1))
                {
                    out.println();
                    out.flush();
                }
                
                else
                {
                    questionMarkPressed = true;
                }

            }
            catch (NodeFailedException exc) {}
        }
    }

    public void stagedLogin(int stage) throws NodeException
    {      
        // connect through the proxy if one is configured
        if((stage <= 5) && (proxy != null))
        {
            // Stages up to 5 only build the proxy connection; the switch below ignores them.
            proxyConnect(stage);
        }
        
        switch(stage)
        {
            case 6:
                // login stage 1, call node
                if(!loggedIn && !called)
                {
                    // Address, username and password must all be set before calling, otherwise the
                    // login aborts.
                    if((address != null) && (username != null) && (password != null))
                    {
                        // With a proxy the connection already exists, so call() is skipped. In SSH
                        // mode loggedIn() runs right after the call, so stages 7 and 8 then skip.
                        if((proxy != null) || call(address, sshMode))
                        {
                            // address was translated already by the
                            // ProxyManager, do not call twice.
                            called = true;

                            if (sshMode)
                                loggedIn();
                        }
                        else
                        {
                            loginFailure = true;
                            throwException("Unable to call " + address);
                        }
                    }
                    else
                    {
                        throwException("Not enough information to login.");
                    }
                }
                break;
             case 7:
                // login stage 2, username prompt
                if(!loginFailure && !loggedIn)
                {
                    // Either capitalisation is accepted within 3, and sending switches to CRLF
                    // line ends before the username goes out.
                    if(waitfor(new String[] {"login:", "Login:"}, 3))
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

            case 8:
                // login stage 3, send login password
                if(!loginFailure && !loggedIn)
                {
                	    // The result of this wait is ignored, so the password is sent after at
                	    // most 7 even if no prompt appeared.
                	    waitfor(new String[] {"password:", "Password:"}, 7);  
                        send(password);
                }
                break;

            // Skipped after a failure or a finished login, except in SSH mode, where it runs even
            // though stage 6 already marked the session logged in.
            case 9:
                // login stage 4, wait for the prompt in pass-through mode
                if(!sshMode && (loginFailure || loggedIn))
                        break;

                // Pass-through mode and script user input are switched on for the wait. Their
                // previous values are kept so every exit path can put them back.
                boolean previousPassThroughMode = false;
                if (controller != null)
                {
                    previousPassThroughMode = controller.passThroughMode;
                    controller.passThroughMode = true;
                    controller.nodeManager.currentNode = this;  // needed when passThroughmode enabled on 
                                                            // in the login-board script.
                }
                boolean lastScriptUserInputAllowed = false;
                if (controller != null && controller.cli != null)
                {
                    lastScriptUserInputAllowed = controller.cli.isScriptUserInputAllowed();
                    controller.cli.setScriptUserInputAllowed(true);
                }

                boolean promptFound = false;
                boolean waitReturned = false;
                try
                {
                    // The only pattern is the lost-connection text, so a true result without that
                    // text in lastResponse is treated below as a good login.
                    promptFound = waitfor(new String[] {"onnection to host lost"}, 10000L, true, true);
                    waitReturned = true;
                }
                finally
                {
                    // This block restores the settings only when waitfor threw. On a normal
                    // return, each branch below restores them itself, so any new branch must do
                    // the same.
                    if (!waitReturned)
                    {
                        if (controller != null)
                        {
                            controller.passThroughMode = previousPassThroughMode;
                        }
                        if (controller != null && controller.cli != null)
                        {
                            controller.cli.setScriptUserInputAllowed(lastScriptUserInputAllowed);
                        }
                    }
                }
                if(promptFound)
                {
                    if (controller != null && controller.cli != null)
                    {
                        controller.cli.setScriptUserInputAllowed(lastScriptUserInputAllowed);
                    }

                    // Erases the last response line from the printer; for "ok\nPDSN# " (length 9,
                    // last newline at 2) that is 7 characters, the newline plus the prompt.
                    if (responsePrinter != null && lastResponse.lastIndexOf("\n") != -1)
                    {
                        // Rollback the number of characters printed for this prompt.
                        responsePrinter.erase(lastResponse.length() - lastResponse.lastIndexOf("\n"));
                    }
                        
                    if (controller != null)
                    {
                        controller.passThroughMode = previousPassThroughMode;
                    }

                    if(lastResponse.indexOf("onnection to host lost") == -1)
                    {
                        loggedIn();
                        // The prompt is the text after the final newline, so "ok\nPDSN# " gives
                        // "PDSN# ". promptChar becomes '#' if any '#' appears in lastResponse,
                        // otherwise it keeps its previous value.
                        promptString = lastResponse.toString();
                        promptString = promptString.substring(promptString.lastIndexOf('\n') + 1);
                        
                        if(lastResponse.indexOf("#") != -1)
                            promptChar = '#';
                    }
                    else
                    {
                        throwException("Invalid login");
                    }
                }
                else
                {
                    // On a false result both settings are restored before the login is rejected.
                    if (controller != null)
                    {
                        controller.passThroughMode = previousPassThroughMode;
                    }

                    if (controller != null && controller.cli != null)
                    {
                        controller.cli.setScriptUserInputAllowed(lastScriptUserInputAllowed);
                    }
                    throwException("Invalid login");
                }
                break;
        }
    }

    public void logout()
    {
        // When not logged in this does nothing, not even a hangup.
        if(loggedIn)
        {   
            try
            {
                // Exit is sent three times, each followed by a wait of up to 5 for '>' or '#'. A
                // NodeFailedException ends the loop early, yet the session is still marked logged
                // out and hung up.
                for(int i = 0; i < 3; i++)
                {
                    send("exit");
                    waitfor(new String[] {">", "#"}, 5);
                }
            }
            catch (NodeFailedException nfe) {}
            
            loggedIn = false;
            try
            {
                Thread.sleep(500);
            } 
            catch(InterruptedException ignored) {}
            hangup();
        }
    }

    

    
    public void parsePrompt(String fullString) throws NodeFailedException
    {

    	
    	// After a '?' request, character 21 is written and a silence period of 100 is awaited
    	// before the prompt is parsed.
    	if(questionMarkPressed)
        {
            questionMarkPressed = false;
            out.write(21);
            out.flush();
            
            waitforSilencePeriod(100);
        }
       
        // A null prompt, or one without '#', is taken as a '>' prompt.
        if((fullString != null) && (fullString.indexOf('#') != -1))
            promptChar = '#';
        else
            promptChar = '>';
        
       
        
        if((fullString != null) && (fullString.indexOf('(') != -1))
        {
            try
            {
                // Takes the text between the first '(' and the last ')', so "pdsn(config-if)#"
                // gives "config-if". If there is no ')', or the ')' comes before the '(',
                // substring throws and infoString becomes null.
                infoString = fullString.substring(fullString.indexOf('(') + 1, fullString.lastIndexOf(')'));
            }
            catch(StringIndexOutOfBoundsException e)
            {
                infoString = null;
            }
        }
        else
        {
            infoString = null;
        }
    }
    
    public boolean isSSHCapable()
    {
        return false;
    }
    
    public boolean isCommandCompletionSupported() 
    {
        return true;
    }
    
    public void getAutotextChoices(AutotextPanel autotext, String command)
    {
        autotext.removeAllChoices();
        // This goes through this class's send(), taking the '?' path. The listing is then read
        // line by line, with a limit of 7, until readResponseLine returns null.
        send(command + "?");
        lastResponse.clear();
        
        try
        {
            String responseLine;
            while((responseLine = readResponseLine(7)) != null)
            {
            	
                StringTokenizer tokens = new StringTokenizer(responseLine.trim(), " ");
                
                // Lines with eight or more leading spaces, or with none, are skipped. The first
                // word of any other line is the choice unless it contains '<', so " show  Display
                // info" gives "show" and " <cr>" gives nothing.
                if(responseLine.startsWith(" ") && !responseLine.startsWith("        ") && tokens.hasMoreTokens())
                {
                	
                    String newChoice = tokens.nextElement().toString();
                    if(newChoice.length() > 0 && newChoice.indexOf('<') == -1)
                    {
                       
                    autotext.addChoice(new AutotextEntry(0, newChoice));
                        
                    }
                }
            }
            
            // Give the autocompletion output time to get out before any new commands are sent, otherwise
            // it gets cut off.
            try { Thread.sleep(50); } catch (InterruptedException exc) {}
        }
        catch (NodeFailedException nfe) {}
        
        // The filter is the word being typed: empty when the command is empty or ends in a space,
        // else the text after the last space. For example, "show ip" gives "ip".
        if(command.endsWith(" ") || (command.length() == 0))
            autotext.setInitialFilter("");
        else
        {
        	int lastSpaceIndex = command.lastIndexOf(' ');
        	if(lastSpaceIndex == -1)
        	{
                autotext.setInitialFilter(command);
        	}
        	else
        	{
                autotext.setInitialFilter(command.substring(lastSpaceIndex + 1));  
        	}
        }
        
        autotext.sortChoices();
        
        
        
    }
    
    public boolean isLogoutCommand(String s)
    {
        return s.equalsIgnoreCase("exit");
    }
    
    public void stopCommandInProgress() {}
    
    public boolean isImmediateResponseChar(char ch)
    {
        // Only '?' is an immediate-response character, matching the help path in send().
        return (ch == '?');
    }

    //override skipBackspaces for proprietary "feature" of PDSN. The backspaces
    //come after the command gets sent. But in some cases, backspaces also come
    //before the command gets sent, so we need to look for spaces as well.
    protected void skipBackspaces() throws NodeFailedException
    {
        try
        {
            char c = '\b';
            char lastc = 0;
            
            // first see if there are actually backspaces...
            in.mark(2);
            // Consumes backspaces and any space that directly follows a backspace. The stream is
            // re-marked before each read so reset lands just before the first other character; "\b
            // \bshow" consumes "\b \b" and stops at 's'.
            while(c == '\b' || (c == ' ' && lastc == '\b'))
            {
                in.mark(2);
                lastc = c;
                c = read(7000);
            }
            
            in.reset();
            // The mark of 80 lets a run of plain spaces be read ahead and then undone.
            in.mark(80);

            do
            {
                // A non-space character, or a space run ending in anything but a backspace, is
                // left unread by resetting to the mark.
                if(c != ' ')
                {
                    in.reset();
                    return;
                }
                c = read(7000);
            } while(c != '\b');

            // A space run that ends in a backspace is consumed along with that backspace, and the
            // scan starts over for more backspaces.
            skipBackspaces();
            return;
        }
        catch(IOException e)
        {
            // Read errors are only printed, and the stream stays wherever the failure happened.
            e.printStackTrace();
        }
    }
}
