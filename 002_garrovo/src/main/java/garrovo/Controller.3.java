package garrovo;
import garrovo.batch.BatchItem;
import garrovo.batch.BatchJobInfo;
import garrovo.collab.Collaboration;
import garrovo.node.ConsoleHandler;
import garrovo.node.ConsoleOutputStream;
import garrovo.node.Node;
import garrovo.node.NodeFailedException;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;
import garrovo.node.PlainTelnetController;
import garrovo.protocols.ConnectionHelper;
import garrovo.term2.TermArea;
import garrovo.term2.TermPanel;
import garrovo.term2.Terminal;

import java.awt.Color;
import java.rmi.server.UID;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.prefs.Preferences;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class Controller implements Runnable, CLITab
{
    public ControllerManager controllerManager = null; // Used when there is no main frame

    public MainFrame mainFrame;
    public JFrame parentFrame = null;
    public FrameManager frameManager;

    public MainOptions options;

    public TermPanel termPanel;
    public TermArea cli;
    public Terminal term;

    public String userCommand = "";

    boolean newCommandPending = false;
    boolean logoutPending = false;
    boolean characterCommandPending = false;
    boolean watchPending = false;
    boolean batchFromFilePending = false;
    boolean batchFromTargetsPending = false;
    public boolean collaborationPending = false;
    boolean commandCompletionPending = false;
    boolean immediateResponsePending = false;
    boolean commandLogRefreshPending = false;

    boolean connectPending = false;
    NodeInfo[] connectNodeInfo = null;

    boolean nodeTreeUpdatePending = false;
    boolean nodeTreeUpdateAllSubcomponentsPending = false;

    boolean mapCollectionInProgress = false;

    boolean shutdownControllerPending = false;

    boolean plainTelnetPending = false;
    boolean changeNodeTypePending = false;
    boolean changeToTelnetPending = false;

    boolean pluginPending = false;
    int pluginPendingIndex = -1;

    public Node typeChangedNode = null;

    public String pendingCollaborationAddress;
    public String pendingCollaborationPort;
    public String pendingCollaborationPassword;

    CommandLogTable commandLog;
    public Collaboration collaboration;

    NodeTreePanel nodeTreePanel = null;

    public boolean reprintCommandLine = true; //State variable used to tell if we should reprint the command line
    public boolean passThroughMode = true;
    String ontreechange = null;

    protected boolean responsePrinterEnabled = true;

    public PlainTelnetController plainTelnetController = null;

    public NodeManager nodeManager;

    public String promptString = "";

    public Vector<Runnable> invokeLaterBuffer = null; //Pseudo-invokeLater queue, one entry run per loop pass

    public boolean stopping = false;

    private int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    UID id = null;

    public void run()
    {
        int interruptionTimer = 0;
        String lastPromptString = null;
        try
        {
            //Poll the pending request flags every 10 ms until stopped
            while(!stopping)
            {
                try { Thread.sleep(10); }
                catch(InterruptedException e) {}
                if(newCommandPending)
                {
                    newCommandPending = false;
                    lastPromptString = promptString;
                    if(termPanel != null) termPanel.autoScroll();
                    parseCommand();
                }
                if(characterCommandPending)
                {
                    characterCommandPending = false;
                    try
                    {
                        processCharacterCommand(userCommand.charAt(0));
                        printPrompt();
                    }
                    catch(IndexOutOfBoundsException e) { }
                }
                if(watchPending)
                {
                    watchPending = false;
                    this.watch();
                    this.printPrompt();
                }
                if(batchFromFilePending)
                {
                    batchFromFilePending = false;
                    runBatchJobFromFile();
                    printPrompt();
                }
                if(batchFromTargetsPending)
                {
                    batchFromTargetsPending = false;
                    runBatchJobFromTargets();
                    printPrompt();
                }
                if(collaborationPending)
                {
                    collaborationPending = false;
                    if(collaboration.connectToServer(pendingCollaborationAddress, pendingCollaborationPort, pendingCollaborationPassword))
                    {
                        mainFrame.setCollaborateMenuItemEnabled(false);
                        if(mainFrame.collaborateDialog != null)
                        {
                            mainFrame.collaborateDialog.setVisible(false);
                            mainFrame.collaborateDialog.dispose();
                        }
                        setTabString(collaboration.getConnectedServer() + ":" + collaboration.getConnectedPort());
                        mainFrame.updateTabStatus(this);
                    }
                    else
                    {
                        if(mainFrame.collaborateDialog != null) mainFrame.collaborateDialog.setConnectEnabled(true);
                    }
                }
                if(plainTelnetPending)
                {
                    cli.disableCommandPrompt();
                    setDumbTerminalMode(true);
                    mainFrame.updateContextSensitiveItems();
                    plainTelnetPending = false;
                    setPromptingForCommand(false);
                    term.setExemptFromMore(true);
                    HashMap<String, Object> resource = ResourceBundles.get(id);
                    try
                    {
                        //Block until the connection helper finishes
                        ((ConnectionHelper)resource.get("CONNECTIONHELPER")).block();

                        nodeManager.hangupFromSelected();

                        collaboration.endPlainTelnetMode();
                        collaboration.responseInProgress = false;
                        collaboration.endResponse();
                    }
                    catch(InterruptedException e) {}
                    finally
                    {
                        updateConnectionStatus();
                        printPrompt();
                        setEditable(true);
                        setPromptingForCommand(true);
                        mainFrame.updateTabStatus(this);
                        mainFrame.updateContextSensitiveItems();
                        setDumbTerminalMode(false);
                    }
                }
                if(changeNodeTypePending)
                {
                    changeNodeTypePending = false;
                    try
                    {
                        typeChangedNode.postMorphSetup();
                    }
                    catch(NodeFailedException e) {}
                    catch(NullPointerException e) {}
                    updateConnectionStatus();
                    mainFrame.updateContextSensitiveItems();
                }
                if(changeToTelnetPending)
                {
                    changeToTelnetPending = false;
                    boolean wasExcemptFromMore = term.getExemptFromMore();
                    boolean wasPassThroughMode = passThroughMode;
                    term.setExemptFromMore(true);
                    passThroughMode = true;
                    Node convertedNode = nodeManager.convertToDumbTerminal();
                    typeChangedNode = null;
                    HashMap<String, Object> resource = ResourceBundles.get(id);
                    try { ((ConnectionHelper)resource.get("CONNECTIONHELPER")).block(); }
                    catch(InterruptedException e) {}

                    setDumbTerminalMode(false);

                    cli.removeTerminalKeyListener(convertedNode);
                    
                    if(!changeNodeTypePending) termPanel.autoScroll();
                    updateConnectionStatus();
                    mainFrame.updateTabStatus(this);

                    term.setExemptFromMore(wasExcemptFromMore);
                    passThroughMode = wasPassThroughMode;
                    printPrompt();
                    setEditable(true);
                    setPromptingForCommand(true);
                }
                if(commandCompletionPending)
                {
                    commandCompletionPending = false;
                    cli.startCommandCompletion();
                }
                if(connectPending)
                {
                    connectPending = false;
                    if(connectNodeInfo != null)
                    {
                        term.println();
                        term.print("\033[mConnecting to " + connectNodeInfo[0].name);
                        for(int i = 1; i < connectNodeInfo.length; i ++)
                        {
                            term.print(", " + connectNodeInfo[i].name);
                        }
                        term.println("...");
                        nodeManager.errorString = "";
                        boolean aborted = false;
                        for(int i = 0; i < connectNodeInfo.length; i ++)
                        {
                            if(FrameManager.guiMode && ((connectNodeInfo[i].user != null && connectNodeInfo[i].user.equals("!")) ||
                                    (connectNodeInfo[i].password != null && connectNodeInfo[i].password.equals("!"))))
                            {
                                PasswordDialog pd = new PasswordDialog(mainFrame, true);
                                if(connectNodeInfo[i].user != null && !connectNodeInfo[i].user.equals("!")) pd.setUser(connectNodeInfo[i].user);
                                pd.setHeaderTitle("Logging into " + connectNodeInfo[i].name);
                                pd.setVisible(true);
                                if(pd.getUser() != null) connectNodeInfo[i].user = pd.getUser();
                                if(pd.getPassword() != null) connectNodeInfo[i].password = pd.getPassword();
                                else aborted = true;
                            }
                        }
                        if(!aborted)
                        {
                            connect(connectNodeInfo, false, false);
                            connectNodeInfo = null;
                            //Check to see if this node is plain, if so set the command prompt accordingly
                            Node node = nodeManager.getFirstSelectedNode();
                            if(node != null && node.isPlain())
                            {
                                setPromptingForCommand(false);
                                term.setExemptFromMore(true);
                            }
                            else
                            {
                                printPrompt();
                            }
                        }
                        else
                        {
                            term.println("Connection aborted.");
                            printPrompt();
                        }
                    }
                }
                if(logoutPending)
                {
                    logoutPending = false;
                    termPanel.autoScroll();
                    setTabString("Logging out");
                    term.print("\033[m\r\nLogging out...\n");
                    nodeManager.logoutFromSelected();
                    printPrompt();
                    if(plainTelnetController != null)
                    {
                        plainTelnetController.hangup();
                    }
                    updateConnectionStatus();
                    if(typeChangedNode != null)
                    {
                        typeChangedNode = null;
                        mainFrame.updateContextSensitiveItems();
                    }
                }
                if(immediateResponsePending)
                {
                    immediateResponsePending = false;
                    if(nodeManager.getSelectedNodeCount() > 0)
                    {
                        nodeManager.setSendWithNewline(false);
                        String firstNodeName = nodeManager.getFirstSelectedNode().name;
                        cli.setCommand(userCommand);
                        String originalUserCommand = userCommand;
                        userCommand = firstNodeName + ' ' + userCommand;
                        //Disable command line reprinting
                        this.reprintCommandLine = false;
                        //Parse a command for the node
                        parseCommand();
                        //Restore the original user command and command line reprinting
                        reprintCommandLine = true;
                        userCommand = originalUserCommand;
                        nodeManager.setSendWithNewline(true);
                        nodeManager.clearAllNodeCommandLines();
                        cli.setCommand(userCommand.substring(0, userCommand.length() -1));
                        termPanel.autoScroll();
                    }
                }
                if(commandLogRefreshPending)
                {
                    commandLogRefreshPending = false;
                    refreshCommandLog(commandLog);
                    setEditable(true);
                }
                if(nodeTreeUpdatePending)
                {
                    nodeTreeUpdatePending = false;
                    //Ensure that the nodeTree still exists
                    NodeTreePanel tree = nodeTreePanel;
                    if(tree != null)
                    {
                        tree.addTreeBranch(nodeManager.getTreeBranch(tree.pendingSwitchname, tree.pendingComponent));
                        try { nodeTreePanel.setTreeEnabled(true); }
                        catch(NullPointerException e) { }
                    }
                    setEditable(true);
                }
                if(nodeTreeUpdateAllSubcomponentsPending)
                {
                    nodeTreeUpdateAllSubcomponentsPending = false;
                    NodeTreePanel tree = nodeTreePanel;
                    if(tree != null)
                    {
                        expandFullNodeTreeBranch(tree, tree.pendingSwitchname, tree.pendingComponent, tree.pendingParent);
                        tree.expandAll();
                        tree.setTreeEnabled(true);
                    }
                    setEditable(true);
                }
                if(ontreechange != null)
                {
                    if(lastPromptString != null && !(promptString.equals(lastPromptString)))
                    {
                        issueCLICommand(ontreechange);
                    }
                    ontreechange = null;
                }
                if(pluginPending)
                {
                    pluginPending = false;
                    if(pluginPendingIndex != -1)
                    {
                        boolean failed = false;
                        try
                        {
                            termPanel.autoScroll();
                            term.println();
                            startPlugin(pluginPendingIndex, "");
                            printPrompt();
                        }
                        catch(IllegalAccessException exc) { exc.printStackTrace(); failed = true;}
                        catch(InstantiationException exc) { exc.printStackTrace(); failed = true;}

                        if(failed)
                        {
                            term.println("Unable to run plugin.");
                        }
                    }
                }
                if(shutdownControllerPending)
                {
                    shutdownControllerPending = false;
                    if(mainFrame != null)
                    {
                        mainFrame.removeController(this);
                    }
                    else
                    {
                        controllerManager.remove(this);
                    }
                    cleanup(true);
                }
                if(!mapCollectionInProgress)
                {
                    interruptionTimer += 10;
                    if(interruptionTimer > 1000)
                    {
                        interruptionTimer = 0;
                        checkForNodeInterruptions(true);
                    }
                }
                if(invokeLaterBuffer != null && invokeLaterBuffer.size() > 0)
                {
                    Runnable r = invokeLaterBuffer.remove(0);
                    r.run();
                }
            }
        }
        catch(Exception exc)
        {
            if(FrameManager.guiMode)
            {
                ErrorDialog error = new ErrorDialog(parentFrame, true, exc, this.frameManager);
                error.setVisible(true);
                mainFrame.removeController(this);
            }
            else
            {
                exc.printStackTrace();
                System.exit(-1);
            }
            cleanup(true);
        }
    }

    public void printStartupHeader()
    {
        if(frameManager.quietMode) return;
        if(FrameManager.guiMode && !SwingUtilities.isEventDispatchThread())
        {
            try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        printStartupHeader2();
                    }
                });
            }
            catch(Exception e) {}
        }
        else printStartupHeader2();
    }
    protected void printStartupHeader2()
    {
        cli.setHyperlinkColor(options.hyperlinkColor);
        cli.setCLIBackgroundColor(options.backgroundColor);
        cli.setCLIForegroundColor(options.foregroundColor);
        if(mainFrame != null)
        {
            Preferences prefs = MainOptions.prefsNode;
            cli.setCaretColor(new Color(prefs.getInt("cursorcolor", options.foregroundColor.getRGB())));
            cli.setBlockCursor(prefs.getBoolean("blockcursor", false));
            cli.setBlinkingCursor(prefs.getBoolean("blinkingcursor", true));
        }
        if(mainFrame != null)
        {
            term.print("\033[42;37m                                                ");
            term.print("\033[1m\r\n  CLI*manager - Command Line Interface Manager  \r\n");
            term.println("  Stay connected support@tool.example           ");
            term.println("                                                ");
            term.println("\033[0;42;37m  Copyright (c) 2000-2009 EXAMPLE CORP          ");
            term.print("  Version " + GarroVo.versionString + " (built " + GarroVo.versionDate + ")");
            term.print("                                                \033[m\r\n".substring(0, 29 - GarroVo.versionString.length() - GarroVo.versionDate.length()));
            term.println("\033[m");
            term.println("\033)0\u000eoooooooooooooooooooooooooooooooooooooooooooooooo\033[m");
        }
        else
        {
            term.println("CLI*manager - Command Line Interface Manager");
            term.println("Stay connected support@tool.example");
            term.println("Copyright (c) 2000-2009 EXAMPLE CORP");
            term.println("Version " + GarroVo.versionString + " (built " + GarroVo.versionDate + ")");
        }
        if(((FrameManager)frameManager).expiresSoon)
        {
            term.println("\033[1m*** NOTE: Your license expires soon.  Use \"View License\" in the Help menu.\033[m");
        }
        if(frameManager.readOnly)
        {
            term.println("\033[1mStarted in READ-ONLY configuration mode.\033[m");
        }
        if(options.startupErrorMessages.length() > 0)
        {
            term.printlnerror(options.startupErrorMessages);
            options.startupErrorMessages = "";
        }
        printRecentConnections();
        printStartupBatchJobs();

        setupLogFile(true);
        if(frameManager.connectNodeInfo == null)
        {
            cli.commandPrompt();
        }
        term.linesPrinted = 0;
	}
	private void printRecentConnections()
	{
		if(!FrameManager.guiMode) return;
		if(!MainOptions.prefsNode.getBoolean("showrecentconnections", true)) return;
        if(options.recentConnections.size() > 0)
        {
            term.println("\033[1mRecent Connections: \033[m");
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm");
            Vector<SessionInfo> data = options.recentConnections;
            int width = 0;
            int numToShow = MainOptions.prefsNode.getInt("numrecentconnections", 10);
            for(int i = data.size() - 1; i >= 0 && i > data.size() - numToShow - 1; i --)
            {
                SessionInfo si = (SessionInfo)(data.get(i));
                width = Math.max(width, si.getShortString().length());
            }
            for(int i = data.size() - 1; i >= 0 && i > data.size() - numToShow - 1; i --)
            {
                SessionInfo si = (SessionInfo)(data.get(i));
                    if(si.toString().length() > 0)
                    {
                        term.print("[\004\003<command autorun href=\"" + si.getCommand() + "\">" + si.getShortString() + '\004' + '\001' + "]");
                        for(int j = si.getShortString().length(); j < width + 2; j ++) term.print(" ");
                        if(si.timestamp != null) term.print(sdf.format(si.timestamp));
                        term.println("  " + si.getTypeString());
                    }
            }
        }
    }
    private void printStartupBatchJobs()
    {
        if(!FrameManager.guiMode) return;
        Enumeration e = options.batchGroup.treenode.depthFirstEnumeration();
        Vector<BatchJobInfo> jobs = new Vector<BatchJobInfo>();
        BatchJobInfo job;
        while(e.hasMoreElements())
        {
            BatchItem item = (BatchItem)((DefaultMutableTreeNode)e.nextElement()).getUserObject();
            try
            {
                job = (BatchJobInfo)item;
                if(job.startup && !job.fromurl && jobs.indexOf(job) == -1) jobs.add(job);
            }
            catch(ClassCastException exc) {}
        }
        Collections.sort(jobs);
        int jobcount = jobs.size();
        if(jobcount > 0)
        {
            term.println("\033[1mBatch Jobs: \033[m");
            for(int i = 0; i < jobcount; i ++)
            {
                job = jobs.get(i);
                term.println("[\004\003<cliscript autorun href=\"" + job.filename + "\">" + job.getName() + '\004' + '\001' + "]");
            }
        }
    }

    public void setResponsePrinterEnabled(boolean b)
    {
        responsePrinterEnabled = b;
    }

    public void setPromptingForCommand(boolean b)
    {
        if(b && !cli.isPrompting() && dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
        {
            dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            setupLogFile(false);
        }
        cli.setPrompting(b);
        if(mainFrame != null)
        {
            mainFrame.setAnnotationAllowed(b);
            mainFrame.updateTabStatus(this);
        }
    }
    public void setConsoleEnabled(boolean b)
    {
        ConsoleOutputStream console_out = null;
        HashMap<String, Object> resources = ResourceBundles.get(id);
        if(resources != null) console_out = (ConsoleOutputStream)resources.get("CONSOLESTREAM");
        else console_out = new ConsoleOutputStream();

        if(b)
        {
            if(console_out != null) console_out.setConsole(options.consoleHandler = new ConsoleHandler()
            {
                public void addText(String newText)
                {
                    if(mainFrame.consoleFrame != null) mainFrame.consoleFrame.addText(newText);
                }
            });
            nodeManager.setConsoleHandler(options.consoleHandler = new ConsoleHandler()
            {
                public void addText(String newText)
                {
                    if(mainFrame.consoleFrame != null) mainFrame.consoleFrame.addText(newText);
                }
            });
        }
        else
        {
            if(console_out != null) console_out.setConsole(null);
            nodeManager.setConsoleHandler(null);
            options.consoleHandler = null;
        }
    }
}
