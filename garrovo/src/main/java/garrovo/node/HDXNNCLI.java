package garrovo.node;

/**
 * Simulates an HDXNNCLI object.
 *
 * The switch key (or the "switch" command) sends the switch control
 * character and morphs this node into another node type.
 */
public class HDXNNCLI extends Node implements KeyInterceptor {

    /**
     * Set once stage11 sees a "#" after the second-level password; only read back by nothing shown
     * here, so it reflects the last login attempt.
     */
    private boolean secondLevelPrivilegeActivated = false;
    /**
     * True only after stage9 sent "enable"; stage10 skips the second password prompt when it stays
     * false.
     */
    private boolean secondLevelPrivilegeAllowed = false;
    public char SWITCH = 2;
    public char BREAK = 4;
    /**
     * Built from the field values at construction; reassigning SWITCH or BREAK later does not
     * change this array.
     */
    public char[] specialControlKeys = {SWITCH, BREAK};


    public HDXNNCLI()
    {
        super();
        // Stages 1 to 5 are proxy steps, 6 to 11 are handled in stagedLogin below.
        loginStages = 11;

        // Both privileged "#" and user ">" prompts end a command, since second-level privilege may
        // or may not be granted.
        commandFinishedString = new String[]{"#", ">"};
    }

    /**
     * performs the login process in discrete steps
     * @param stage logon state
     */
    public void stagedLogin(int stage) throws NodeException
    {
        // Proxy stages run only with a proxy set; stages 1 to 5 do nothing otherwise, and numbers
        // outside 6 to 11 fall through the switch untouched.
        if(stage <= 5 && proxy != null)
        {
            proxyConnect(stage);
        }

        switch(stage)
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

            case 11:
                stage11();
                break;
        }
    }

    protected void stage6() throws NodeException
    {
        controller.term.println("... port type set to NNCLI");

        // Skipped after the first call or when already logged in, so repeating stage 6 does not
        // dial twice.
        if(!loggedIn && !called)
        {
            if(address == null || username == null || password == null)
            {
                throwException("Not enough information to login.");
            }
            else if(proxy == null)
            {
                // With a proxy the connection already exists from proxyConnect, so only the direct
                // path dials.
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
    }



    protected void stage7() throws NodeException
    {
        if(!loginFailure && !loggedIn)
        {

            // The login prompt may be capitalised either way; both spellings are waited for up to
            // 7.
            if(waitfor(new String[]{"Login:", "login:"}, 7))
            {
                send(username);
            }
            else
            {
                throwException("Unable to connect");
            }
        }
    }



    protected void stage8() throws NodeException
    {
        if(!loginFailure && !loggedIn)
        {
            if(waitfor(new String[] {"Password:", "password:"}, 7))
            {
                send(password);
            }
            else
            {
                throwException("Unable to connect");
            }
        }
    }



    protected void stage9() throws NodeException
    {
        if(!loginFailure && !loggedIn)
        {
            // "enable" is sent only when a controller exists and has internalLicense set;
            // otherwise the session stays at the ">" level.
            if(waitfor(">", 7))
            {
                if (controller != null && controller.frameManager.internalLicense){
                    send("enable");
                    secondLevelPrivilegeAllowed = true;
                }
                else{
                    // skip second level privilege
                }
            }
            else
            {
                throwException("Unable to connect");
            }
        }
    }



    protected void stage10() throws NodeException
    {
        if(!loginFailure)
        {
            // Only a missing second-level prompt is a warning, not a failure, so login still
            // completes.
            if(secondLevelPrivilegeAllowed)
            {
                if(waitfor(new String[] {"Password:", "password:"}, 7))
                {
                    send(password);
                }
                else
                {
                    controller.term.printlnerror("WARNING: Did not detect second level password prompt.");
                }
            }
        }
    }

    protected void stage11() throws NodeException
    {
        if(!loginFailure)
        {
            // A rejected second-level password is only a warning; loggedIn() is still called with
            // user-level access.
            if(secondLevelPrivilegeAllowed && waitfor(new String[]{"#", "Not valid password"}, 7))
            {
                if(lastResponse.indexOf("Not valid password") != -1)
                {
                    controller.term.printlnerror("WARNING: Second level password failed.");
                }
                else if(lastResponse.indexOf("#") != -1)
                {
                    secondLevelPrivilegeActivated = true;
                }
            }
            else if(secondLevelPrivilegeAllowed)
            {
                throwException("Lost connection");
            }

            // Reached after either outcome of the wait unless throwException stops the flow.
            loggedIn();
        }
    }



    /**
     * Sends currentCommand to the remote end.
     */
    public void send()
    {
        // Handle send break.
        if (currentCommand.equals("send break")){
            sendBreak();
        }
        // handle "switch" command
        else if(currentCommand.equals("switch") || currentCommand.equals(Character.toString(SWITCH)))
        {
            // Both the word "switch" and the raw switch character trigger the morph.
            sendBreak(SWITCH);
        }
        else if (currentCommand.endsWith("?")){
            // Help requests are sent without a trailing newline.
            setSendWithNewline(false);
            // The newline flag is restored right after, so only this one help request omits it.
            super.send();
            setSendWithNewline(true);
        }
        else
        {
            super.send();
        }
    }

    public void sendBreak(){
        ; // Do nothing
    }

    public void sendBreak(char breakSignal){

        super.send(breakSignal);
        if (breakSignal == SWITCH){
            // The switch character is sent before morphing so the remote end changes mode first.
            performSwitch();
        }

    }

    /**
     * Sends the specified character to the remote end.
     * <p>
     * If c represents the control character for the control switch
     * we call this->send().  Otherwise we call super.send(c).
     * @param c the character to send
     */
    public void send(char c)
    {
        if (c == SWITCH){
            currentCommand = Character.toString(c);
            send();
        }
        else
        {
            super.send(c);
        }
    }

    protected boolean performSwitch(){
        boolean morphed = false;
        
        // Morph.
        try{
            // Morph failure is reported through the return value; the exception is not passed on.
            morphed = morph(124, -1);
        }
        catch (NodeFailedException nfe){
            // Indicate that morph was not successful.
            morphed = false;
        }
        
        return morphed;
    }

    public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException{
        // Lines not ending in "#" or ">" are rejected here before the base class check.
        if(!(responseLine.endsWith("#") || responseLine.endsWith(">")))
            return false;
        
        return super.checkForNextPrompt(responseLine);
    }

    public boolean isTranslationAllowed()
    {
        return false;
    }



    public void postMorphSetup()
    {
        try
        {
            super.postMorphSetup();
            if(!loggedIn)
            {
                // Logon failed, set state to indicate that we are not morphed.
                morphed = false;
            }
            else
            {
                // Morph successful: log in again from the login prompt.
                loggedIn = false;
                // Clearing loggedIn lets stages 7 to 11 pass their !loggedIn guards and log in
                // again from the login prompt.
                stage7();
                stage8();
                stage9();
                stage10();
                stage11();
                // The empty line asks for a fresh prompt after login finishes.
                send("");
            }
        }
        catch (NodeException nfe)
        {
            // Any exception in logon is handled above.
        }
    }



    /**
     * getSpecialControlKeys
     *
     * @return char[] value containing the key codes
     */
    public char[] getSpecialControlKeys()
    {
        return specialControlKeys;
    }

    public void logout(){
        send("logout");

    }

    public boolean tildeInterceptionAllowed()
    {
        return false;
    }

}
