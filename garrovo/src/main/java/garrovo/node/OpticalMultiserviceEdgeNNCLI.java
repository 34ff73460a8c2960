package garrovo.node;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of the OME subclass for the new Command Line Interface
 * (referred to as the NNCLI)
 * 
 */
public class OpticalMultiserviceEdgeNNCLI extends OpticalMultiserviceEdgeDebug {
    /*
     * Matches a general utilities prompt ending in '#', with or without a trailing space
     */
    public static final Pattern generalUtilitiesPromptPattern = Pattern.compile("([a-zA-Z_0-9./]+#\\s)|([a-zA-Z_0-9./]+#)");
    
    /**
     * Stages 1 to 5 are only used to reach the node through a proxy; stages 6 to 10 talk to the
     * node itself, each stage handled by its own method.
     */
    public void stagedLogin(int stage) throws NodeException
    {
       //
        // Create a proxy connection if necessary (ie, telnet to controller)
        //
        if ((stage <= 5) && (proxy != null))
        {
            proxyConnect(stage);
        }

        switch (stage)
        {
            case 6:
                stage6();
                break;
            case 7:
                stage7();
                break;
            case 8:
                stage8();
                break;
            case 9:
                stage9();
                break;
            case 10:
                stage10();
                break;
        }
    }

    protected void stage7() throws NodeException
    {
        // Each stage is skipped once a login has failed or already succeeded, so a repeated call
        // to a later stage has no effect.
        if (!loginFailure && !loggedIn)
        {
            if (waitfor(new String[]
            {
                "Login:"
            }, 7))
            {
                // The match is checked again in lastResponse before the username is sent, so
                // nothing is sent unless the prompt actually arrived.
                if (lastResponse.indexOf("Login:") != -1)
                {
                    send(username);
                }
            }
            else
            {
                throwException("Unable to connect");
            }
        }
    }

    protected void stage8() throws NodeException
    {
        if (!loginFailure && !loggedIn)
        {
            if (waitfor(new String[]
            {
                "Password:"
            }, 7))
            {
                if (lastResponse.indexOf("Password:") != -1)
                {
                    send(password);
                    
                    /* NEW CLI - added delay to reduce random login incorrect messages */
                    try
                    {
                        // The pause after the password gives the node time to answer before stage
                        // 9 starts looking for a rejection.
                        Thread.sleep(500);
                    }
                    catch (InterruptedException ie)
                    {
                        // Do nothing
                    }
                }
            }
            else
            {
                throwException("Unable to connect");
            }
        }
    }

    /**
     * Checks for a login-incorrect message or a repeated login prompt after
     * the password was sent.
     */
    protected void stage9() throws NodeException
    {
        if (!loginFailure && !loggedIn)
        {
            // Look twice for the Login-incorrect message or a new Login prompt,
            // each time for up to 2 seconds
            if (!waitfor(new String[]
            {
                "Login incorrect", "Login: "
            }, 2L, false, false))
            {
                // A failed first wait gets a second 2 second wait, so a slow rejection still
                // counts; a match on either wait ends the login.
                if (waitfor(new String[]
                {
                    "Login incorrect", "Login: "
                }, 2L, false, false))
                {
                    throwException("Login incorrect");
                }
            }
            else
            {
                throwException("Login incorrect");
            }
            // Just in case, send a newline - will make sure Prompt is getting
            // sent soon
            send("");
        }
    }

    /**
     * Verify Expect Prompt
     */
    protected void stage10() throws NodeException
    {
        if (!loginFailure && !loggedIn)
        {
            // Wait for the Expect Prompt for 2 seconds
            if (waitfor(new String[]
            {
                "# "
            }, 2))
            {
                // Clearing morphParent here makes the fresh login a top-level session, so a later
                // logout does not try to return to a parent.
                loggedIn = true;
                morphParent = null;

                // Send a newline in case the prompt is not sent right away
                send("");
            }
            else
            {
                throwException("Unable to detect expected prompt.");
            }

        }
    }

    /**
     * Logs out, or leaves the morphed session, and hangs up.
     */
    public void logout()
    {
        // always logout - if morphed
        if (!morphed && loggedIn)
        {
            send("logout");
            loggedIn = false;
            try
            {

                Thread.sleep(500);

            }
            catch (InterruptedException ignored)
            {
            }
        }
        else if (morphed)
        {
            send("logout");
            morphed = false;
        }

        hangup();
    }

    /**
     * Overridden to handle a logout while morphed by returning to the parent node
     */
    public boolean commandInterceptionAllowed(String verb)
    {
        // Returning false stops the normal handling of this logout, because it was already sent
        // here and demorph has run; if demorph fails, true lets the normal handling go on.
        if (verb.equals("logout") && morphed && (morphParent != null))
        {
            // send command here so response gets to user
            send("logout");
            morphed = false;
            try
            {
                demorph();
            }
            catch (NodeFailedException nfe)
            {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * overridden to also handle the OS style prompt, falling back to the
     * base class prompt check.
     */
    protected boolean checkForNextDebugPrompt(String responseLine)
    {
        boolean found = false;

        Matcher promptMatcher = generalUtilitiesPromptPattern.matcher(responseLine);
        if (promptMatcher.find())
        {
            found = true;
            // group(0) is the whole match, so with a trailing space the space is kept in the info
            // string.
            if (promptMatcher.groupCount() > 0)
            {
                setInfoString(promptMatcher.group(0));
            }
        }
        else
        {
            found = super.checkForNextDebugPrompt(responseLine);
        }

        // The telnet state is updated for every line, whether or not a prompt was found.
        updateTelnetState(responseLine);

        return found;
    }

    /**
     * Overridden to handle hidden command prompts
     */
    public void send()
    {
        if (currentCommand.equals("send break"))
        {
            sendBreak();
        }
        else if (currentCommand.endsWith("?"))
        {
            // A line ending in '?' asks for help on the command, so it is sent without a newline
            // and the newline mode is set back at once afterwards.
            setSendWithNewline(false);
            super.send();
            setSendWithNewline(true);
        }
        else if (currentCommand.startsWith("telnet "))
        {
            String[] tokens = currentCommand.split("\\s+", 3);
            if (tokens.length > 1)
            {
                addressString = tokens[1];
            }

            if (tokens.length > 2)
            {
                portString = tokens[2];
            }

            super.send();
        }
        else
        {
            super.send();
        }
    }

    /**
     * Overridden to send a newline after morphing so that the prompt is sent.
     */
    public void postMorphSetup()
    {
        if (loggedIn)
        {
            send("");
        }
        // morphPending is cleared even when not logged in, in which case no newline is sent.
        morphPending = false;
    }
}
