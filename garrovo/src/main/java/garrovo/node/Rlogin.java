package garrovo.node;

import garrovo.Controller;
import garrovo.ResourceBundles;
import garrovo.term2.TerminalOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.server.UID;

/****************************************************************************
 * Node implementation for asynchronous RLOGIN connections.                  *
 ****************************************************************************/
public class Rlogin extends Node
{
    /****************************************************************************
    * Kill the plain TELNET mode.
    *****************************************************************************/
    @Override
    protected void throwException(String m) throws NodeException
    {
        // Clearing plainTelnetController before rethrowing keeps a failed node from staying bound
        // to plain telnet mode.
        if(controller != null)
            controller.plainTelnetController = null;
        super.throwException(m);
    }

    /****************************************************************************
    * Assign a controller, and also set the options
    *****************************************************************************/
    @Override
    public void setController(Controller c)
    {
        controller = c;
        if(c != null)
            options = c.options;

        /* if we're parsing a script, don't do any kind
           of "plain telnet" handling, which is very
           special for RLOGIN */
        if(c != null && c.parsingScript)
            telnetDetected = false;
    }

   /****************************************************************************
    * Log into an RLOGIN connection, or a sequence of proxies!
    *****************************************************************************/
   @Override
   public boolean login() throws NodeException
   {
        String response;

       try
       {
           if (proxy!=null)
           {
                // Proxy hops are connected as stages 0 through 5, in order, before the RLOGIN call
                // itself.
                for (int i=0; i<= 5; i++)
                {
                    proxyConnect(i);
                }
           }


                /*
                 * Initial Connection (no errors in here)
                 */
                if(!called && !loginFailure && !loggedIn)
                {
                    connectType = NodeInfo.CONNECT_RLOGIN;
                    // Port 513 is the standard rlogin port; the first pass only calls and answers
                    // the Password: prompt.
                    called = call(address, "513");
                    if(waitfor("Password:", 7))
                        send(password);
                    else
                        throwException("No Password prompt.");
                }

                else if(called && !loginFailure && !loggedIn)
                {
                    /*
                     * attempt to set RLOGIN window size
                     */
                    try
                    {
                        // Window size is best effort; a missing main frame leaves the previous
                        // values.
                        windowHeight = controller.mainFrame.getCLIHeight();
                        windowWidth = controller.mainFrame.getCLIWidth();
                    }
                    catch(NullPointerException e) { }

                    if(username != null && username.length() > 0 && !sshMode)
                    {
                        /*
                         * Two final authentication possibilities:
                         *
                         * 1.  Read username or password (we detect this)
                         * 2.  "Enter username and password"
                         */

                        if (waitfor(new String[] { "ogin:", "User", "user", "assword" }, 7))
                        {
                            response = lastResponse.toString();

                            // try to get the rest of the response
                            waitforSilencePeriod(100);
                            // The first match may be only part of the prompt; after 100 ms of
                            // silence the rest is appended so the combined text can be checked.
                            response += lastResponse.toString();

                            if((response.indexOf("Enter username and password")) != -1)
                            {
                                // Devices asking for "Enter username and password" take both on
                                // one line with CRLF and local echo.
                                sendWithCRLF = true;
                                localEcho = true;
                                send(username + " " + password);
                            }
                            else
                            {
                                if((response.indexOf("assword")) == -1)
                                {
                                    send(username);
                                    if ((waitfor("assword", 7)) &&
                                        (password != null) &&
                                        (password.length() > 0))
                                    {
                                        waitforSilencePeriod(10);
                                        send(password);
                                    }
                                    else
                                    {
                                        print(response.toString());
                                    }
                                }
                                else
                                {
                                    send(password);
                                }
                            }
                        }
                        else
                        {
                            print(lastResponse.toString());
                        }
                    }
                }

                if(called && !loginFailure && !loggedIn)
                {
                	// Proxy nodes wait for a shell prompt so the next hop does not type before the
                	// shell is ready.
                	if(isProxyNode)
                	    waitfor(new String[]{"> ", "# ", "$ ", "% "}, 7);

                    /*
                     * we're now logged in, make a note of it .. if this is
                     * just a proxy then we may skip the plain telnet part.
                     */
                    loggedIn();
                    selected = true;

                    // Proxy nodes and controller-less nodes stop here; only the final node enters
                    // terminal pass-through.
                    if(isProxyNode || controller == null)
                        return true;

                    prepareForController();

                    if(!controller.parsingScript)
                    {
                        /*
                         * issue plain telnet start event to the collaboration shell
                         */
                        controller.issuePlainTelnetStart();

                        /*
                         * Connect the Terminal to the connection
                         */
                        OutputStream terminal_out = new TerminalOutputStream(controller.term);
                        // A UID is created once per controller and used as the key for all
                        // terminal resources registered below.
                        UID id = controller.getUID();
                        if (id == null)
                            controller.setUID(id = new UID());
                        ResourceBundles.put(id, "CONTROLLER", controller);
                        ResourceBundles.put(id, "CONNECTIONHELPER", conn_helper);
                        ResourceBundles.put(id, "OUTPUTSTREAM", terminal_out);
                        ResourceBundles.put(id, "TERMINAL", controller.cli);
                        ResourceBundles.put(id, "KEYBOARD_OUT", node_InputPOS);

                        // Terminal output replaces the node's output stream as listener, so the
                        // remote output goes straight to the terminal.
                        conn_helper.addConnectionListener(terminal_out);
                        conn_helper.removeConnectionListener(node_OutputPOS);

                        /*
                         * we're in dumb terminal mode
                         */
                        controller.setDumbTerminalMode(true);

                        /*
                         * set the tab pane's name
                         */
                        controller.setTabString(name);

                        /*
                         * notify the mainframe that the dumb terminal
                         * mode has changed (for the editors list
                         * and multimode
                         */
                        controller.mainFrame.updateTabNames();

                        if(controller.collaboration != null)
                            controller.collaboration.startPlainTelnetMode();

                        /*
                         * Update context sensitive items in menu
                         */
                        controller.mainFrame.updateContextSensitiveItems();
                        controller.mainFrame.updateTabStatus(controller);

                        /*
                         * now we're officially connected!
                         */
                        return(true);
                    }
                    else
                    {
                        // While a script is being parsed, plain telnet mode is skipped and login
                        // succeeds only if a command prompt appears.
                        return(waitforCommandPrompt(7));
                    }
                }

                /* return update loginstatus */
                return loggedIn;
            }
            catch(NodeException e1)
            {
                if(controller != null)
                    controller.plainTelnetController = null;

                this.errorString = e1.getMessage();

                throw e1;
            }
        }

   /***************************************************************************
    * Put the controller into pass-through mode for this node
    ***************************************************************************/
   protected void prepareForController()
   {
        try
        {
            controller.passThroughMode = true;
            controller.nodeManager.currentNode = this;

            /*
             * create a more descriptive banner
             */
            controller.setTabString(name);
            controller.mainFrame.updateTabStatus(controller);
            controller.mainFrame.updateTabNames();
        }
        catch(NullPointerException e) { }
   }

    /***************************************************************************
     * Logging out simply hangs up the connection
     ***************************************************************************/
    @Override
    public void logout()
    {
        hangup();
    }

    /***************************************************************************
     * since this is a pass-through node, multinode is only allowed when
     * the node is not interactive.
     ***************************************************************************/
    @Override
    public boolean multinodeAllowed()
    {
        return(!interactive);
    }

    /***************************************************************************
     * Return true, this node is plain
     ***************************************************************************/
    @Override
    public boolean isPlain()
    {
        return(true);
    }

    /***************************************************************************
     * Translations don't apply here.
     ***************************************************************************/
    @Override
    public boolean isTranslationAllowed()
    {
        return(false);
    }

    /***************************************************************************
     * This node checks for ordinary DOS/UNIX prompts, but this can be changed
     ***************************************************************************/
    @Override
    public boolean checkForNextPrompt(MutableString responseLine)
        throws NodeFailedException
    {
        // If no prompts are configured the defaults are added, but size was read before, so they
        // are only checked from the next call.
        int i;

        if(controller == null) return(false);
        int size = controller.expectedPrompts.size();
        if(size == 0)
        {
            controller.expectedPrompts.add(">");
            controller.expectedPrompts.add("#");
            controller.expectedPrompts.add("%");
        }

        for(i = 0; i < size; i++)
            try
            {
                if(responseLine.indexOf(controller.expectedPrompts.get(i)) != -1)
                    if(isSilentFor(50))
                        return(true);
            }
            catch(IOException e)
            {
                throw new NodeFailedException(e.getMessage());
            }

        return(false);
    }

    /***************************************************************************
     * Wait for one of the expected prompts
     ***************************************************************************/
    public boolean waitforCommandPrompt(int seconds)
    throws NodeFailedException
    {
        if(controller == null) return(false);

        return(waitfor(controller.expectedPrompts.toArray(new String[0]), seconds));
    }

    /***************************************************************************
     * RLOGIN nodes are exempt from the more pattern.
     ***************************************************************************/
    @Override
    public boolean exemptFromMore(String command)
    {
        return(true);
    }

    /***************************************************************************
     * Print to the CLI
     ***************************************************************************/
    public void print(String arg)
    {
        if(controller != null)
            controller.cli.print(arg);
    }

    /**
     *******************************************************
     * Sends the new window size to the remote device.
     * @param height number of rows in the CLI device
     * @param width the number of columns in the CLI device
     */
    @Override
    public void setWindowSize(int height, int width)
    {
        // Connection takes width first, the reverse of this method's parameters.
        connection.setWindowSize(width, height);
    }


    /**
     *******************************************************
     * Ends plain telnet mode, updates the user interface
     * and hangs up the connection.
     */
    @Override
    public boolean hangup()
    {
        // Without a controller only the connection is hung up; otherwise the UI leaves plain
        // telnet mode before the connection is hung up.
        if(controller == null)
            return(super.hangup());

        controller.cli.moveCaretToEnd();

        if(controller.collaboration != null)
            controller.collaboration.endPlainTelnetMode();

        /*
         * Update context sensitive items in menu
         */
        controller.updateConnectionStatus();
        controller.mainFrame.updateTabStatus(controller);
        controller.mainFrame.updateContextSensitiveItems();
        controller.setDumbTerminalMode(false);

        return(super.hangup());
    }
}
