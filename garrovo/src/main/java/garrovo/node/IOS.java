package garrovo.node;

import garrovo.AutotextEntry;
import garrovo.AutotextPanel;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Simulates an IOS object.
 */
public class IOS extends Node
{
    private boolean questionMarkPressed = false;
    /**
     * Set when the password prompt came at stage 7, so stage 8 does not send it again.
     */
    private boolean passwordSent = false;


    public IOS()
    {
        super();
        loginStages = 10;

        // Privileged "#" and user ">" prompts both end a command.
        commandFinishedString = new String[]{"#", ">"};
    }



    /**
     * Sends currentCommand to the remote end.
     */
    public void send()
    {
        if(currentCommand.indexOf('?') == -1)
            super.send();
        else
        {
            // Commands with "?" are sent without a newline.  If no line
            // comes back within a second, finish the line ourselves;
            // otherwise the help was shown and parsePrompt clears the input.
            out.print(currentCommand);
            out.flush();
            // Marked pending since the command went out directly, bypassing super.send().
            responsePending = true;
            try
            {
                // A line within one second means help was printed; otherwise a newline ends the
                // command.
                if(!waitfor("\n", 1))
                {
                    out.println();
                    out.flush();
                }
                else
                    questionMarkPressed = true;
            }
            catch (NodeFailedException exc)
            {/*ignore*/}
        }
    }



    /**
     * performs the login process in discrete steps
     * @param stage logon state
     */
    public void stagedLogin(int stage) throws NodeException
    {
        if(stage <= 5 && proxy != null)
        {
            proxyConnect(stage);
        }

        switch(stage)
        {
            case 6:

                if(!loggedIn && !called)
                {
                    if(address == null || username == null || password == null)
                    {
                        throwException("Not enough information to login.");
                    }
                    else if(proxy == null)
                    {
                        if(!call(address))
                        {
                            loginFailure = true;
                            throwException("Unable to call " + address);
                        }
                        else
                        {
                            called = true;
                        }
                    }
                    else
                    {
                        called = true;
                    }
                }

                break;

            case 7:

                if(!loginFailure && !loggedIn)
                {
                    // a password prompt may come right away
                    if(waitfor(new String[] {"login:", "Login:", "Username:", ">", "ssword:"}, 7))
                    {
                        if(lastResponse.indexOf("ssword:") != -1)
                        {
                            send(password);
                            passwordSent = true; //so dont' send again in next stage
                        }
                        else if(lastResponse.indexOf(">") == -1)
                            send(username);
                        else
                            loggedIn();
                    }
                    else
                        throwException("Unable to connect");
                }

                break;

            case 8:
                //if we already got the password, don't do this
                if(!loginFailure && !loggedIn && !passwordSent)
                {
                    // The wait result is ignored; the password is sent even if no prompt came.
                    waitfor(new String[] {"Password:", "password:"}, 7);
                    send(password);
                }

                break;

            case 9:
                if(!loginFailure && !loggedIn)
                {
                    // "#" or ">" both count as a prompt; only a lost connection message fails the
                    // login.
                    if(waitfor(new String[] {">", "#", "onnection to host lost"}, 7))
                    {
                        if(lastResponse.indexOf("onnection to host lost") != -1)
                        {
                            throwException("Invalid login");
                        }
                    }
                    else
                        throwException("Invalid login");
                }

                break;

            case 10:
                if(!loginFailure && !loggedIn)
                    loggedIn();
                break;
        }
    }



    /**
     * log off the IOS
     * we are doing exit 3 times, with waits in between
     */
    public void logout()
    {
        if(loggedIn)
        {
            try
            {
               // Three "exit" commands leave nested modes before the line is hung up; failures of
               // the waits stop the loop early.
               for(int i = 0; i < 3; i++)
               {
                   send("exit");
                   waitfor(new String[]{">", "#"}, 5);
               }
            }
            catch (NodeFailedException e)
            {
                //ignore
            }
            loggedIn = false;
            try
            {
                Thread.sleep(500);
            }
                catch (InterruptedException e)
                { // ignore
                }
            hangup();
        }
    }



    /**
     * Evaluates the prompt char and the info string in one place.
     * @param fullString represents the prompt (and possibly other text), may be null
     * @throws NodeFailedException if waiting for silence fails
     */
    public void parsePrompt(String fullString)
    throws NodeFailedException
    {
        if(questionMarkPressed)
        {
            questionMarkPressed = false;
            // send the ctrl-u to clear the current input line
            out.write(21);
            out.flush();
            // Lets the echo of the line erase settle before the prompt is read.
            waitforSilencePeriod(100);
        }

        if(fullString != null && fullString.indexOf('#') != -1)
            promptChar = '#';
        else
            promptChar = '>';

        if(fullString != null && fullString.indexOf('(') != -1)
        {
            // without a matching ')' after the '(' we just set the info string to null
            try
            {
                // Takes text between the first '(' and last ')', e.g. "R1(config-if)#" gives
                // "config-if"; a ')' before '(' also throws and clears it.
                infoString = fullString.substring(fullString.indexOf('(') + 1, fullString.lastIndexOf(')'));
            }
            catch (StringIndexOutOfBoundsException e)
            {
                infoString = null;
            }
        }
        else
            infoString = null;
    }



    public boolean isCommandCompletionSupported()
    {
        return true;
    }



    /**
     * Sends the command followed by ? and sets the autotext
     * choices from the help listing.
     */
    public void getAutotextChoices(AutotextPanel autotext, String command)
    {
        // remove current choices
        autotext.removeAllChoices();

        send(command + "?");

        String responseLine;

        lastResponse.clear();
        try
        {
            while((responseLine = readResponseLine(7)) != null)
            {
                StringTokenizer tokens = new StringTokenizer(responseLine.trim(), " ");
                // Choices are lines indented by one to seven spaces; deeper indented lines are
                // wrapped descriptions.
                if(responseLine.startsWith(" ") && !responseLine.startsWith("        ") && tokens.hasMoreTokens())
                {
                    String newChoice = tokens.nextElement().toString();
                    // Entries like "<cr>" or "<1-10>" hold '<' and are placeholders, not words to
                    // insert.
                    if(newChoice.length() > 0 && newChoice.indexOf('<') == -1)
                        autotext.addChoice(new AutotextEntry(0, newChoice));
                }
            }

            try
            {
                Thread.sleep(50);
            }
                catch (InterruptedException exc)
                {}
        }
        catch (NodeFailedException e)
        {
        }

        if(command.endsWith(" ") || command.length() == 0)
            autotext.setInitialFilter("");
        else
        {
            int lastSpaceIndex = command.lastIndexOf(' ');
            if(lastSpaceIndex == -1)
                autotext.setInitialFilter(command);
            else
                autotext.setInitialFilter(command.substring(lastSpaceIndex + 1));
        }

        autotext.sortChoices();
    }



    /**
     * Answers an IOS more prompt with a space and skips the backspaces
     * that erase it.
     */
    public boolean checkForMore(MutableString line)
    throws NodeFailedException
    {
        if(line.indexOf("--More (q=Quit") != -1 || line.indexOf("---More---") != -1)
        {
            // Waits for 10 of silence so the whole more prompt has arrived before the space is
            // sent.
            waitforSilencePeriod(10);
            send(' ');
            skipBackspaces();
            return true;
        }
        else
            return false;
    }



    /*
     * Skips the backspaces (and spaces following them) the node sends to
     * erase the more prompt, then any run of spaces; a backspace after
     * those spaces starts another round.  Any other char is put back.
     */
    @Override
    protected void skipBackspaces() throws NodeFailedException{

        try{
            // Initialize variables.
            char c = '\b';
            // The loop below runs at least once since c starts as a backspace.
            char lastc = '\0';
            // Position stream to evaluate the next character
            in.mark(2);

            while(c == '\b' || (c == ' ' && lastc == '\b')){
                // Loop until char is not a backspace or a space following a backspace.

                // Position stream to evaluate the next character,
                // and previous character if not still positioned there.
                in.mark(2);

                lastc = c;
                // Each read waits up to 7000; an IOException ends skipping with a stack trace.
                c = read(7000);
            }// end while

            // Reset stream to next char following invalid char.
            in.reset();
            // The mark allows putting back up to 80 chars of spaces if no backspace follows.
            in.mark(80);

            do{
                if(c != ' '){
                    // Not part of the more prompt: put it back.
                    in.reset();
                    // A non-space ends skipping and the stream goes back so those chars are read
                    // as output.
                    return;
                }
                c = read(7000);
            } while(c != '\b');

            // Another run of backspaces follows.
            skipBackspaces();
        }
        catch(IOException e){
            e.printStackTrace();
        }
    }
}
