package garrovo;
import garrovo.collab.Collaboration;
import garrovo.log.Log;
import garrovo.log.LogManager;
import garrovo.node.Node;
import garrovo.node.NodeFailedException;
import garrovo.node.NodeManager;
import garrovo.term2.TermArea;
import garrovo.term2.TermPanel;
import garrovo.term2.Terminal;
import garrovo.watch.WatchCommand;
import garrovo.watch.WatchGraphPanel;
import garrovo.watch.WatchValue;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;
import javax.swing.SwingUtilities;

/**
 * The controller keeps track of a set of nodes, used as the targets of commands
 * entered in the GUI, and shows their responses, including in watch mode.
 * Commands may also be relayed through a collaboration session.
 */
public class Controller implements Runnable, CLITab {
    public Controller thisController = this;

    //TabPane related data
    public String controllerTabName = "No nodes";

    //controller objects
    public MainFrame mainFrame;
    public MainOptions options;
    public TermPanel termPanel;
    public TermArea cli;
    public Terminal term;

    public String userCommand = ""; //Latest command typed in, either by the user or by the collaboration server.
    boolean newCommandPending = false;     //There's a new external command which hasn't been processed yet.
    //Interaction between entering text at the main prompt and getting text from
    //the command line for things like passwords
    boolean intermediateResponsePending = false;

    //CLITables related
    protected boolean nativeTablesRequested = false;

    //Data from user input which can be shown asynchronously, and required by other threads
    String intermediateResponse;

    //Watch-related global vars
    protected boolean manualWatchRefresh = false;
    protected int screeny;
    public Collaboration collaboration;  //The collaboration session of this controller, if any.
    public boolean watching = false; //True if running a watch command.
    public boolean nextFrameWatchingState = false;
    protected Date nowDate; //Tick for the most recent update of watch command values.
    protected Date lastDate; //Tick for the watch command values before that.
    protected Vector<WatchValue> watchValues = new Vector<WatchValue>();
    public int watchMode = 0;
    boolean watchModeForced = false;   //Prevent the watch mode from changing automatically.
    public DisplayTableModel cliTable = new DisplayTableModel();
    public WatchGraphPanel watchGraphPanel = null;
    protected boolean clearWatchStatsRequested = false;
    public boolean watchInterrupt = false;
    public boolean watchSummaryOn = false;
    protected boolean checkForWatchRightJustify = false;
    public boolean watchRightJustify = false;   //The watch command output should be displayed right-justified.
    public boolean passThroughMode = true;
    protected boolean selectiveWatch = false;
    public boolean savingWatchResults = false;
    public boolean savingWatchRateMode = true;
    public int[] savingWatchIndexList = null;
    File csvLogFile = null;
    public boolean watchPaused = false;
    public int watchDelay = 1000;      //milliseconds
    public String watchDelayString = "1s";
    public boolean watchHighlightVisible = false;
    boolean watchColoringEnabled = true;

    //Persistent log vars
    public String logStatus = "";
    public File logfile[] = { null, null };    //Logfile objects for global and episodic logging.
    public String logfilename[] = { null, null };      //Filenames for global and episodic logging.
    private Log alarmLogFile = null;            //Alarm log

    //Related to following logs
    protected Pattern findPattern = null;
    protected int findBeforeLines = 0, findAfterLines = 0;
    private boolean mapVisibleBeforeWatch = false;  //Whether the map was visible at the start of the watch command.

    //CLI Nodes in a linked list
    public NodeManager nodeManager;       //Node Manager is where to look for the node stuff.

    public String fullPromptString = "";

    //Watch commands currently running.
    public Vector<WatchCommand> currentWatchCommands = new Vector<WatchCommand>();
    public WatchCommand currentWatchCommandFilter = null; //used to toggle between commands in a multiple-watch filter toggle

    public boolean stopping = false;

    /******************************************************************************
     ** Functions to receive user input from the MainFrame
     ******************************************************************************/

    //Issues the entered command line to the selected nodes or to the collaboration server.
    public void issueCommandLine() {
        // Input stays disabled until the command has been handled; only the annotation branch
        // turns it back on here.
        setEditable(false);
        if (!cli.getAnnotationMode()) {
            // A pending intermediate response, such as a password prompt, takes this input instead
            // of the input being run as a command.
            if (intermediateResponsePending) {
                intermediateResponse = cli.getCommand();
                intermediateResponsePending = false;
            } else {
                userCommand = cli.getCommand();
                // "quit cli" always runs locally, even during a collaboration session that would
                // otherwise send the command to the server.
                if (userCommand.equalsIgnoreCase("quit cli")
                        || (collaboration == null || collaboration.localExecution() == true)) {
                    issueCLICommand(userCommand);
                } else {
                    collaborationUpdate();
                    collaboration.issueServerCommand();
                }
            }
        } else {
            // In annotation mode the text only goes to the log together with the prompt and is
            // never run as a command.
            term.printToLogfile(fullPromptString);
            term.printToLogfile(cli.getCommand());
            term.println();
            cli.setAnnotationMode(false);
            setEditable(true);
        }
    }

    //Stores the entered command line as a pending command.
    public void plainIssueCommandLine() {
        String newUserCommand = cli.getCommand();
        userCommand = newUserCommand;
        newCommandPending = true;
    }
    
    /**
     * Convenience method for setting the watch mode and updating the GUI to match it.
     */
    public void setWatchMode(int newmode) {
        setWatchMode(newmode, true);
    }
    public void setWatchMode(int newmode, boolean updateGUISelection) {
        watchMode = newmode;
        if (updateGUISelection && mainFrame != null) {
            mainFrame.setWatchModeIndex(newmode);
        }
        if (watchGraphPanel != null) {
            watchGraphPanel.setMode(newmode);
        }
    }

    public void clearWatchValues() {
        watchValues.clear();
        if (watchGraphPanel != null) {
            watchGraphPanel.clearGraph();
        }
    }

    /**
     * Relays watch mode by the user to the collaboration sessions.
     */
    public void setCollaborationWatchMode(int newmode) {
        if (collaboration != null) {
            collaboration.setWatchMode(newmode);
        }
    }
    public void setCollaborationWatchDelay(int newdelay) {
        if (collaboration != null) {
            collaboration.setWatchDelay(newdelay);
        }
    }

    public void refreshCollaborationWatch() {
        if (collaboration != null) {
            collaboration.refreshWatch();
        }
    }

    public void clearCollaborationWatch() {
        if (collaboration != null) {
            collaboration.clearWatch();
        }
    }

    public void stopCollaborationWatchMode() {
        if (collaboration != null) {
            collaboration.stopWatchMode();
        }
    }
    
    /* The two following relay pausing and unpausing the watch to the
     * collaboration session.
     */
    public void pauseCollaborationWatch() {
        if (collaboration != null) {
            collaboration.pauseWatch();
        }
    }

    public void unpauseCollaborationWatch() {
        if (collaboration != null) {
            collaboration.unpauseWatch();
        }
    }

    public void setWatching(boolean b) {
        nextFrameWatchingState = b;
    }

    public void checkForFullscreenMode() {
        //NoOp for Controller.
    }

    /**
     * Sets the connection status to include the names of all selected nodes.
     */
    public void updateConnectionStatus() {
        String connectionStatusString = "";
        String tabStatusString = "";
        Node updatingNode;

        boolean pastFirstNode = false;

        nodeManager.countGroup();

        // The status lists only the selected nodes. Fullscreen nodes only prevent the "No nodes"
        // text.
        if (nodeManager.numberSelected == 0 && nodeManager.numberFullscreen == 0) {
            connectionStatusString = "No nodes selected";
            tabStatusString = "No nodes";
        } else {
            updatingNode = nodeManager.firstNode;
            while (updatingNode != null) {
                if (updatingNode.selected) {
                    if (pastFirstNode) {
                        connectionStatusString += ", ";
                    }
                    pastFirstNode = true;
                    connectionStatusString += updatingNode.name;
                }
                updatingNode = updatingNode.nextNode;
            }
            tabStatusString = connectionStatusString;
        }
        controllerTabName = tabStatusString;
        if (mainFrame != null) {
            mainFrame.updateTabNames();
            mainFrame.updateContextSensitiveItems();
            
            //Show the SSH status of the nodes.
            mainFrame.setSSHStatus(nodeManager.getSSHStatus());
            // The map only follows the selection for the tab that is currently shown, and only
            // when no morphed node is selected.
            if (mainFrame.controller == this) {
                if (!nodeManager.hasSelectedMorphedNodes() && mainFrame.mapPanel != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            mainFrame.mapPanel.showMapForNodes(nodeManager.getSelectedNodeList());
                            mainFrame.mapPanel.lookupConnectedNodes();
                        }
                    });
                }
            }
        }
    }

    public void setTabString(String s) {
        controllerTabName = s;
        if (mainFrame != null) {
            mainFrame.updateTabNames();
        }
    }

    public void startWatchMode(final String watchCommand) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    watching = true;
                    nextFrameWatchingState = true;
                    mainFrame.updateTabStatus(thisController);
                    // Whether the map was visible is stored so it can be hidden during the watch.
                    mapVisibleBeforeWatch = mainFrame.mapPanel != null && mainFrame.mapPanel.isVisible() ? true : false;
                    if (mapVisibleBeforeWatch) {
                        mainFrame.setMapOpened(false);
                    }
                    watchGraphPanel = new WatchGraphPanel(thisController);
                    mainFrame.setWatchGraphVisible(thisController, options.watchGraphVisible);
                    if (mainFrame.controller == thisController) {
                        mainFrame.setWatchControlsVisible(true);
                        mainFrame.getWatchControlPanel().cancelAutoPause();
                        mainFrame.clearWatchLabel();
                        mainFrame.unpauseWatch();
                    }
                    termPanel.startTemporaryTermArea();
                    cli = termPanel.getTermArea();
                    term = cli.getTerminal();
                    setEditable(false);
                    passThroughMode = false;
                    cli.setCLIBackgroundColor(Color.white);
                    cli.setCLIForegroundColor(Color.black);
                    mainFrame.setWatchedItems(currentWatchCommands);

                    // Statistic mode 8 is not kept when a watch starts unless the watch mode was
                    // forced; mode 0 is used instead.
                    if (!watchModeForced && cliTable.statisticMode == 8) {
                        setWatchMode(0, true);
                    } else {
                        setWatchMode(cliTable.statisticMode, true);
                    }
                    termPanel.scrollToTop();
                }
            });
        } catch (InvocationTargetException e) {
        } catch (InterruptedException e) {
        }
    }

    public void setLogStatus(String s) {
        logStatus = s;
        if (mainFrame != null) {
            mainFrame.setLogStatus(s);
        }
    }

    public boolean setupLogFile(boolean startup) {
        return setupLogFile(startup, null);
    }
    
    public boolean setupLogFile(boolean startup, String name) {
        File dir;
        // Old logs are pruned before checking the log directory; a null directory means no log is
        // started and false is returned.
        MainOptions.logManager.removeOldLogs();

        dir = MainOptions.logManager.logDirectoryChanged();
        if (dir != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMddyy.HHmmss");
            String fulllogfilename = sdf.format(new Date());

            //If a name is given, add it to the filename.
            if (name != null) {
                // Dots in the name are replaced with underscores, so the only dot in the file name
                // comes before ".log".
                name = name.replaceAll("\\.", "_");
                if (Utils.cleanupFilename(name).length() > 0) {
                    fulllogfilename += Utils.cleanupFilename(name);
                }
            }
            // The log file name starts with a timestamp in MMddyy.HHmmss form, for example
            // 031524.142530, and the cleaned name is added after it.
            addTargetLogFile(openLogFile(0, new File(dir, fulllogfilename + ".log"), false));
            nodeManager.logNodesToFile(0, dir.getAbsolutePath(), logfilename[0]);
            return true;
        } else {
            return false;
        }
    }

    public File openCSVLogFile(File f) throws FileNotFoundException {
        return openCSVLogFile(f, true);
    }

    public File openCSVLogFile(File f, boolean append) throws FileNotFoundException {
        String fullPath = f.getAbsolutePath();

        // The ".csv" extension is added without checking the case, so "a.CSV" is kept as it is.
        if (!fullPath.toLowerCase().endsWith(".csv")) {
            fullPath = fullPath + ".csv";
        }
        csvLogFile = new File(fullPath);
        // A CSV file opened without append is deleted first; no stream is opened here.
        if (append == false) {
            csvLogFile.delete();
        }
        return csvLogFile;
    }

    public void closeCSVLogFile() {
        csvLogFile = null;
    }

    public File openLogFile(int logtype, File targetFile, boolean append) {
        String fullPath = targetFile.getAbsolutePath();

        // ".log" is added only when the path has no dot at all, including a dot in a directory
        // name.
        if (fullPath.indexOf(".") == -1) {
            fullPath += ".log";
        }
        UniqueFile ufile;
        switch (logtype) {
            case 0:
                // Type 0 is the global log and type 1 the episodic log. Any other type, or a file
                // that cannot be opened, falls through and disables logging for that type.
                ufile = Utils.createUniqueFile(fullPath); //The global log always starts fresh in a new file.
                if (ufile != null) {
                    term.setLogStream(logtype, new BufferedOutputStream(ufile.fos));
                    logfile[logtype] = new File(ufile.filename);
                    logfilename[logtype] = ufile.filename;
                    term.printToLogfile("Log started " + new Date() + " (CLI*manager " + GarroVo.versionString + ")\n");
                    term.flushLogFiles();
                    return new File(ufile.filename);
                }
                break;
            case 1:
                ufile = Utils.openUniqueFileStream(fullPath, append);
                if (ufile != null) {
                    term.setLogStream(1, new BufferedOutputStream(ufile.fos));
                    logfilename[logtype] = ufile.filename;
                    logfile[logtype] = new File(ufile.filename);
                    // The episodic case returns the requested path, while the global case returns
                    // the name actually used.
                    return new File(fullPath);
                }
                break;
        }
        //Opening the log failed.
        term.loggingEnabled[logtype] = false;
        return null;
    }

    /**
     * Closes the log stream of the given type and finishes its log file.
     */
    public void closeLogFile(int logtype, boolean cleaningup) {
        // Errors while closing or finishing the log file are ignored.
        if (term.loggingEnabled[logtype]) {
            try {
                term.closeLogStream(logtype);
                LogManager.finishLogFile(new File(logfilename[logtype]), logtype == 0,  true);
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Get or open the alarm log file, named after the global log with an .ala extension.
     */
    public Log getAlarmLog() {
        if (alarmLogFile != null) {
            return alarmLogFile;
        } else if (LogManager.globalAlarmLog != null){
            return LogManager.globalAlarmLog;
        } else {
            // The alarm log is named after the global log with its extension replaced by ".ala".
            // This needs logfilename[0] to be set and to contain a dot.
            return alarmLogFile = MainOptions.logManager.openLogFile(logfilename[0].substring(0,logfilename[0].lastIndexOf('.'))+".ala");
        }
    }

    public Log getAlarmLog(boolean currentTab) {
        // Passing false prefers the shared global alarm log; otherwise this tab's own alarm log is
        // used, opened if needed.
        if (currentTab == false && LogManager.globalAlarmLog != null) {
            return LogManager.globalAlarmLog;
        } else if (alarmLogFile != null) {
            return alarmLogFile;
        } else {
            return alarmLogFile = MainOptions.logManager.openLogFile(logfilename[0].substring(0,logfilename[0].lastIndexOf('.'))+".ala");
        }
    }

    public void setWatchValueColoringEnabled(boolean b) {
        cliTable.setColoringEnabled(b);
        watchColoringEnabled = b;
    }

    /**
     * This starts a watch of one command on the currently selected nodes, replacing any earlier
     * watch commands, and then runs the watch loop.
     */
    protected void watch(final String watchCommand) {
        watchRightJustify = nodeManager.getWatchRightJustify(watchCommand);
        currentWatchCommands.clear();
        currentWatchCommands.add(new WatchCommand(watchCommand, nodeManager.getSelectedNodeList()));
        // The right-justify option is only offered when the command is not already right-justified
        // and the node manager allows it.
        if (watchRightJustify == false) {
            checkForWatchRightJustify = nodeManager.rightJustifyAllowed(watchCommand);
        } else {
            checkForWatchRightJustify = false;
        }
        mainFrame.getWatchControlPanel();
        mainFrame.setLeftRightVisible(checkForWatchRightJustify);
        watch();
    }

    /**
     * This runs all currentWatchCommands repeatedly until the watch stops or stopping is set. It
     * blocks the calling thread and needs at least one watch command, because index 0 is read.
     */
    protected void watch() {
        String responseLine = null;
        int tempNumber;
        int refreshCount = 0;
        boolean printingAfterLines = false;
        Vector<String> beforeLines = null;
        int afterLines = 0;

        nowDate = new Date();
        watchValues.clear();
        selectiveWatch = false;

        boolean watchingWithCLITables = true;
        int activeDelay, mindelay = 1;
        int i;
        WatchCommand wc;
        // Before the loop starts, each command is normalised, and the largest minimum delay of all
        // commands is found. A single command without CLI table support turns table mode off for
        // all of them.
        for (i=0; i < currentWatchCommands.size(); i++) {
            wc = currentWatchCommands.get(i);
            wc.command = nodeManager.adjustWatchCommand(wc.command.trim());
            if (nodeManager.getMinimumWatchDelay(wc.command) > mindelay) {
                mindelay = nodeManager.getMinimumWatchDelay(wc.command);
            }
            if (nodeManager.isSelectiveWatchCommand(wc.command)) {
                selectiveWatch = true;
            }
            if (!nodeManager.isCLITableSupported(wc.command, !nativeTablesRequested) || !options.clitablesEnabled || Utils.isNotab(wc.command)) {
                watchingWithCLITables = false;
            }
        }
        mainFrame.setMinWatchDelay(mindelay);
        mainFrame.setWatchSummaryButtonVisible(watchingWithCLITables);
        mainFrame.setHighlightButtonVisible(watchingWithCLITables);
        watchHighlightVisible = watchingWithCLITables;

        if (collaboration != null) {
            collaboration.startWatchMode(currentWatchCommands.get(0).command);
        }
        mainFrame.getWatchControlPanel().cancelAutoPause();
        // startWatchMode runs on the Swing thread and waits for it to finish, so the GUI and the
        // temporary terminal are ready before the first pass. This method must therefore not be
        // called on that thread.
        startWatchMode(currentWatchCommands.get(0).command);

        // Node log files stay disabled while the watch runs.
        nodeManager.setLogfilesEnabled(false);
        watchInterrupt = false;

        if (findBeforeLines > 0) {
            beforeLines = new Vector<String>();
        }

        Preferences prefs = MainOptions.prefsNode;
        // The saved delay overrides the current one, but it is raised to the minimum the commands
        // require, for example to "5s" if one command needs 5.
        mainFrame.setWatchDelay(watchDelayString = prefs.get("watchdelaystring", watchDelayString));
        if (mainFrame.getWatchDelay() < mindelay) {
            mainFrame.setWatchDelay(mindelay + "s");
        }

        // The selection is captured here because every pass replaces it with each command's node
        // set.
        String[] nodesSelectedAtStart = nodeManager.getSelectedNodeList();

        if (watchingWithCLITables) {
            // In table mode each line also clears to the end of the line, so rewritten rows leave
            // no leftover characters. The plain separator is restored after the loop.
            cliTable.setLineSeparator("\u001b[0K\r\n");
        }

        while (watching && stopping == false) {
            if (clearWatchStatsRequested) {
                clearWatchStatsRequested = false;
                // The flag is consumed before clearing so a request made while this pass runs is
                // kept for the next pass rather than lost.
                if (watchGraphPanel != null) {
                    watchGraphPanel.clearGraph();
                }
                cliTable.clearStatistics();
            }

            // lastDate and nowDate bracket one pass; nowDate is also the start time used below to
            // decide whether the pass outlasted watchDelay.
            lastDate = nowDate;
            nowDate = new Date();

            //For ordinary commands, just execute them a whole bunch.
            if (!watchingWithCLITables) {
                screeny = 0;
                //Mark all of the existing values as inactive.
                for (i=0;i < watchValues.size(); i++) {
                    watchValues.get(i).active = false;
                }

                //Iterate through the set of watch commands, printing the output with various decorations.
                for (i=0; i < currentWatchCommands.size(); i++) {
                    try {
                        wc = currentWatchCommands.get(i);
                        // Echo is limited to the command chosen by the filter; a null filter shows
                        // every command. Echo is turned back on after the loop.
                        term.setEcho(currentWatchCommandFilter == null || currentWatchCommandFilter == wc);
                        // Each watch command carries its own node set, so the selection is reset
                        // before every send. The original selection is restored when the watch
                        // ends.
                        nodeManager.deselectAll();
                        nodeManager.selectNodes(wc.nodenames);
                        nodeManager.sendToAllActive(wc.command);
                        nodeManager.gotoFirstNode();

                        // When no node is selected after restoring this command's node set, the
                        // watch ends at once without waiting out the delay.
                        if (nodeManager.numberSelected == 0) {
                            //If there are no more active nodes in the watch, terminate watch mode.
                            nextFrameWatchingState = false;
                            watching = false;
                            watchInterrupt = true;  //Make sure the watch ends without waiting for the delay.
                        }

                        while (nodeManager.getNextActiveNode()) {
                            // The header is printed only when output from several nodes or
                            // commands could be mixed together.
                            if (nodeManager.numberSelected > 1 || currentWatchCommands.size() > 1) {
                                //Don't bother printing the response header if there's only one response which will be printed.
                                simplePrint("Response from " + nodeManager.nodeName + ":\r\n", (byte) 1);
                            }
                            if (options.logWatchToCLI) {
                                termPanel.getBackgroundTermArea().getTerminal().print(termPanel.getBackgroundTermArea().getMainDoc(), "Response from " + nodeManager.nodeName+":", (byte) 1);
                            }

                            try {
                                boolean finished = false;
                                while (!finished) {
                                    // A null line means the node has no more output for this
                                    // command; the loop ends after that call.
                                    finished = (responseLine = nodeManager.getResponseLine(10)) == null;
                                    if (responseLine != null) {
                                        if (findPattern == null || findPattern.matcher(responseLine).matches() || printingAfterLines) {
                                            // The before-line buffer exists only when
                                            // findBeforeLines > 0, so this guard must stay in
                                            // place before beforeLines is used.
                                            if (findBeforeLines > 0 && findBeforeLines > 0) {
                                                // Only the last findBeforeLines saved lines are
                                                // printed. With findBeforeLines 3 and 5 saved lines,
                                                // printing starts at index 2.
                                                tempNumber = beforeLines.size() - findBeforeLines;
                                                if (tempNumber < 0) {
                                                    tempNumber = 0;
                                                }
                                                for (int j=tempNumber;j < beforeLines.size();j++) {
                                                    watchPrint(wc, beforeLines.get(j).toString());
                                                }
                                            }
                                            watchPrint(wc, responseLine);
                                            if (options.logWatchToCLI) {
                                                termPanel.getBackgroundTermArea().getTerminal().print(termPanel.getBackgroundTermArea().getMainDoc(), responseLine, (byte) 0);
                                            }
                                            // The buffered context is cleared after a match so the
                                            // same lines are not printed again before the next
                                            // match.
                                            if (findBeforeLines > 0) {
                                                beforeLines.clear();
                                            }
                                            if (findAfterLines > 0) {
                                                // The first match starts after-context mode. Each
                                                // later non-matching line counts toward
                                                // findAfterLines, and another match restarts the
                                                // count.
                                                if (printingAfterLines == false) { //Start printing the lines after a match.
                                                    printingAfterLines = true;
                                                    afterLines = 0;
                                                } else {
                                                    //Only found lines make it to here.  Was there a match?
                                                    if (!findPattern.matcher(responseLine).matches()) {
                                                        afterLines++;
                                                        if (afterLines >= findAfterLines) {
                                                            printingAfterLines = false;
                                                        }
                                                    } else {
                                                        afterLines = 0; //Reset the whole process
                                                    }
                                                }
                                            }
                                        } else {
                                            //Process the before lines.  Save it for just before the
                                            //next found line.
                                            if (findBeforeLines > 0) {
                                                beforeLines.add(responseLine);
                                                // The buffer is trimmed from the front so it keeps
                                                // at most the most recent findBeforeLines lines.
                                                while (beforeLines.size() > findBeforeLines) {
                                                    beforeLines.remove(0);
                                                }
                                            }
                                        }
                                    }
                                }
                                // An unresponsive node is dropped only when shouldWatchKeepWaiting
                                // says not to wait; dropping it also ends the watch.
                                if (watching && nodeManager.isCurrentNodeUnresponsive() && shouldWatchKeepWaiting() == false) {
                                    nodeManager.hangupFromCurrentNode();
                                    watching = false;
                                }
                                if (savingWatchResults) {
                                    printToWatchLogFile(getTabDelimitedWatchRow(savingWatchRateMode, savingWatchIndexList));
                                }
                            } catch (NodeFailedException exc) {
                                updateConnectionStatus();
                                nextFrameWatchingState = false;
                                watching = false;
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        //The watch commands or nodes may change while the watch is running.
                    }
                }
                term.setEcho(true);

                mainFrame.clearWatchLabel();
                try {
                    //Just in case the graph panel disappears in the middle.
                    if (watchGraphPanel != null) {
                        watchGraphPanel.addValues(watchValues);
                        watchGraphPanel.valuesAdded();
                    }
                } catch (NullPointerException e) {

                }

            } else {
                if (nodeManager.numberSelected == 0) {
                    //If there are no more active nodes in the watch, terminate watch mode.
                    nextFrameWatchingState = false;
                    watching = false;
                    watchInterrupt = true;  //Make sure the watch ends without waiting for the delay.
                } else {
                    //Print the most recent data.
                    if (watchPaused && manualWatchRefresh == false) {
                        cliTable.setStatisticMode(watchMode);
                        cliTable.setSummaryAllowed(watchSummaryOn);
                        cliTable.cliHeaderPrinted = false;
                        //While paused, reprint the table already on hand.
                        cliTable.finishCLITable();
                        try {
                            printCLITable();
                        } catch (TableException exc) {
                            term.print(exc.getMessage());
                        }
                    } else {
                        cliTable.setStatisticMode(watchMode);
                        cliTable.setSummaryAllowed(watchSummaryOn);
                        try {
                            for (i=0; i<currentWatchCommands.size(); i++) {
                                wc = currentWatchCommands.get(i);
                                nodeManager.deselectAll();
                                nodeManager.selectNodes(wc.nodenames);
                                term.setEcho(currentWatchCommandFilter == null || currentWatchCommandFilter == wc);
                                processCommand(wc.command, "", 10);
                                term.setEcho(true);
                                if (savingWatchResults) {
                                    printToWatchLogFile(cliTable.getTabDelimitedRow(savingWatchRateMode, savingWatchIndexList));
                                }
                                if (watchGraphPanel != null) {
                                    watchGraphPanel.addValues(wc, cliTable);
                                }
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            //The watch commands or nodes may change while the watch is running.
                        }
                        if (watchGraphPanel != null) {
                            watchGraphPanel.valuesAdded();
                        }
                        // A manual refresh during a pause shows one new frame and then keeps the
                        // "Paused" label.
                        if (manualWatchRefresh) {
                            mainFrame.setWatchLabel("Paused");
                        } else if (watchPaused == false) {
                            mainFrame.clearWatchLabel();
                        }
                    }
                }
            }
            //Clear from cursor to end of document after the watch pass to get rid of write-overs.
            term.eraseToEndOfDocument();

            //Now sleep for the watch delay, checking every 1/100th of a second.
            Date commandFinishedDate = new Date();
            // When a pass takes longer than the delay, the wait equals the pass time instead. For
            // example, with watchDelay 1000 and a pass of 1500 ms, the loop waits 1500 ms and the
            // control panel is told the threshold was exceeded.
            if (commandFinishedDate.getTime() - nowDate.getTime() > watchDelay) {
                activeDelay = (int)(commandFinishedDate.getTime() - nowDate.getTime());
                mainFrame.getWatchControlPanel().setDelayThresholdExceeded(true);
            } else {
                activeDelay = watchDelay;
                mainFrame.getWatchControlPanel().setDelayThresholdExceeded(false);
            }
            try {
                refreshCount++;
                // Memory is checked every tenth pass; at the default 1 s delay that is about every
                // 10 s.
                if (refreshCount % 10 == 0) {
                    checkMemory();
                }
                if (watchPaused == false) {
                    tempNumber = 0;
                    // Sleeping in 10 ms steps lets watchInterrupt end the wait within about 10 ms
                    // instead of after the full delay. A delay that is not a multiple of 10 is
                    // rounded up, so 1005 waits 1010 ms.
                    while (tempNumber < activeDelay && watchInterrupt == false) {
                        Thread.sleep(10);
                        tempNumber += 10;
                    }
                }
                manualWatchRefresh = false;
                if (watchPaused) {
                    manualWatchRefresh = false;
                    // While paused, the loop only continues once a manual refresh is requested or
                    // the watch is interrupted; otherwise the table is not redrawn.
                    while (manualWatchRefresh == false && watchInterrupt == false) {
                        Thread.sleep(10);
                    }
                }
                // The interrupt is cleared here so it ends only the current wait and not every
                // wait after it.
                watchInterrupt = false;
            } catch (InterruptedException e) {
            }
            // Each pass redraws from the top of the terminal; eraseToEndOfDocument above clears
            // whatever the previous, possibly longer, pass left below.
            cli.term.gotoTop();
            // Right-justify detection is only wanted on the first pass, so it is switched off
            // after every pass.
            checkForWatchRightJustify = false;  //Check only on the first pass of the watch.
            // The watching state is only taken from nextFrameWatchingState at the end of a pass,
            // so setWatching(false) lets the current pass finish before the loop exits.
            watching = nextFrameWatchingState;
        }
        if (watchingWithCLITables) {
            cliTable.setLineSeparator("\r\n");
        }
        nodeManager.deselectAll();
        nodeManager.selectNodes(nodesSelectedAtStart);
        updateConnectionStatus();
        if (collaboration != null) {
            collaboration.endWatchMode();
        }
        endWatchMode();
    }
}
