package garrovo;

import garrovo.batch.BatchJobManager;
import garrovo.batch.BatchParameterDialog;
import garrovo.batch.BatchTargetModel;
import garrovo.batch.ScriptExpiredException;
import garrovo.collab.Collaboration;
import garrovo.node.Node;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;
import garrovo.node.PlainTelnet;
import garrovo.node.Rlogin;
import garrovo.term2.TermArea;
import garrovo.term2.TermPanel;
import garrovo.term2.Terminal;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TimerTask;
import java.util.Vector;
import javax.swing.JOptionPane;

public class Controller implements Runnable, CLITab {

  // reference to mainframe
  public MainFrame mainFrame;
  public FrameManager frameManager;
  
  // initially set when created and assigned
  public MainOptions options;
  public TermPanel termPanel;
  public TermArea cli;
  public Terminal term;

  
  // command issued by user through all methods
  public String userCommand = "";

  // is a new command pending? triggers retrieval of userCommand in controller
  boolean newCommandPending = false;
  // is a user logout pending?
  boolean logoutPending = false;
  // is a character command pending?
  boolean characterCommandPending = false;
  // is a watch pending?
  boolean watchPending = false;
  // is a batch job from file pending?
  boolean batchFromFilePending = false;
  // is a batch run from the batch targets pending?
  boolean batchFromTargetsPending = false;
  // is a command completion pending?
  boolean commandCompletionPending = false;
  // is an immediate response pending? (no command, just a character, must be immediate)
  boolean immediateResponsePending = false;
  // does the command log need a refresh?
  boolean commandLogRefreshPending = false;
  // does the nodeTree need a refresh?
  boolean nodeTreeUpdatePending = false;
  // does the nodeTree need a refresh of subcomponents too? (expensive)
  boolean nodeTreeUpdateAllSubcomponentsPending = false;
  // is a map collection in progress?
  boolean mapCollectionInProgress = false;
  // is a connect pending? causes the static connect features to be used
  boolean connectPending = false;
  NodeInfo[] connectNodeInfo = null;
  
  // the next command to be executed is a table viewer command
  boolean runningTableViewerCommand = false;
  
  // a request to change node types is pending?
  boolean changeNodeTypePending = false;
  // a request to change a node to a telnet/rlogin terminal session is pending
  boolean changeToTelnetPending = false;
  // controller should be shutdown? 
  boolean shutdownControllerPending = false;
  // does the controller need to be changed to plain telnet terminal?
  boolean plainTelnetPending = false;
  // is a plugin pending?
  boolean pluginPending = false;
  int pluginPendingIndex = -1;
  
  // holding place for a node whose type was changed
  public Node typeChangedNode = null;
  
  // has the last command completed?
  boolean commandComplete = false;

  // the collaboration session this controller is part of
  public Collaboration collaboration;
  
  // watching for all nodes?
  public boolean watching = false;
  
  // listeners get notified of basic msg status
  private Vector<ControllerListener> controllerListeners = new Vector();

  // the cli program output as a table
  public DisplayTableModel cliTable = new DisplayTableModel();
  
  // the nodetree panel in the main frame
  NodeTreePanel nodeTreePanel = null;
  
  // the batch job parameters/design dialog
  public BatchParameterDialog batchDialog;
  
  // a batchjob manager for this controller
  public BatchJobManager bjm = new BatchJobManager(this);
  
  // the file running from a batch session
  public BufferedReader currentBatchFile = null;
  
  public TimerTask scriptPauseTimerTask = null;
  public boolean scriptPaused = false;
  public boolean scriptCanceled = false;
  public String scriptStatusLabel = null;
  // if true, we are running from the batch target handler
  public boolean runningFromBatchTargets = false;
  // if true, we are parsing a batch job
  public boolean parsingScript = false;
  
  public ScriptHandler scriptHandler = null;
  public boolean runningPlugin = false;

  // used to allow watch loops to be interrupted
  public boolean watchInterrupt = false;
  
  // response printed - set to true after print method is called, false after printPrompt 
  protected boolean responsePrinted = false;
  
  // this data must be entered as cliscript code to be run on tree change
  String ontreechange = null;

  // when null, no logging to CSV file, otherwise logging in effect
  File csvLogFile = null;
  
  // a command to be executed and returned to the calling application
  String cliscriptSnippet = null;

  // the result codes for the batch job
  public int batchOkCount = 0;
  public int batchFailedCount = 0;
  
  // set while building a UNIX reply block, changes the prompt
  protected boolean buildingRangeBlock = false;


  public NodeManager nodeManager; // the object which maintains the groups of nodes, the node manager

  public String promptString = ""; // the string to be displayed as a prompt
  public String fullPromptString = "";
  
  StringBuffer outputBuffer = new StringBuffer();

  // locking object for issueCommandAndWait
  private Object controllerLock = new Object();
  
  // CLI Table output routines



  // outputs cli output with all kinds of formatting goodies
  public void printCLITable(boolean ignoreLastRow) throws TableException
  {
    term.clearTemporaryString();
    // Subcomponent hyperlinks are left out during watches and script parsing.
    String tableLine = cliTable.getCLITableString((options.subcompHyperlinks && (!watching) && (!parsingScript)), ignoreLastRow);
    int len = tableLine.length();

    if(tableLine != null)
    {
      if(len > 0) {
        responsePrinted = true;
      }
      term.print(tableLine);
      // also log watch output to the background CLI
      if (watching && options.logWatchToCLI) 
      {
          // Watch output is copied to the background terminal only if the option is set.
          termPanel.getBackgroundTermArea().getTerminal().print(
                  termPanel.getBackgroundTermArea().getMainDoc(), tableLine, (byte) 0);
      }
      // A table is appended to the CSV log only once it is finished. A missing file only prints a
      // warning.
      if ( (cliTable.cliTableFinished) && (csvLogFile != null) ) {
        try {
          cliTable.saveToFile(csvLogFile, true, true);
        } catch (NullPointerException e) {
        } catch(java.io.FileNotFoundException e) {
          term.printlnerror("*** WARNING: Unable to log this table to the CSV file.\r\n" + e.getMessage());
        }
      }
    }
  }


  public void printPrompt()
  {
    term.clearTemporaryString();
    term.skippingMoreRemainder = false;
    term.skippingAllAfterMore = false;
    
    buildPrompt();

    String promptChar = "" + nodeManager.getPromptChar() + " ";
    
    fullPromptString = "";
    // Script and plugin runs add a fixed label in front, so the user can tell automated prompts
    // apart.
    if(parsingScript) fullPromptString = fullPromptString + "SCRIPT:" + promptString + promptChar;
    else if(runningPlugin) fullPromptString = fullPromptString + "PLUGIN:" + promptString + promptChar;
    else fullPromptString += promptString + promptChar;
    
    // Turn off logging to term while printing prompt.
    boolean[] wasLoggingEnabled = new boolean[2];
    wasLoggingEnabled[0] = term.loggingEnabled[0];
    wasLoggingEnabled[1] = term.loggingEnabled[1];
    term.loggingEnabled[0] = false;
    term.loggingEnabled[1] = false;
    
    term.linesPrinted = 0;

    // if we are building a UNIX reply block we need to display in
    // a special prompt
    if(buildingRangeBlock && fullPromptString.length() > 5) 
    {
      int len = fullPromptString.length();
      fullPromptString = "";
      for(int i=0;i<(len-5);i++) fullPromptString = fullPromptString + " ";
      fullPromptString = fullPromptString + "--> ";
    }
    
    // tell the node manager where the prompt ends
    nodeManager.setPromptOffset(fullPromptString.length());
    cli.setPrompt(fullPromptString);
    cli.commandPrompt();
    
    // Re-enable logging after printing prompt.
    term.loggingEnabled[0] = wasLoggingEnabled[0];
    term.loggingEnabled[1] = wasLoggingEnabled[1];
    term.flushLogFiles();
    term.linesPrinted = 0;
    // responsePrinted is reset so the next output can be detected.
    responsePrinted = false;
  }
  
  public void collaborationUpdate()
  {
    if(mainFrame != null && collaboration != null) collaboration.sendCommandLine(cli.getCommand(), cli.getPromptIndex());
  }
  
  public void collaborationUpdate(String command)
  {
    if(mainFrame != null && collaboration != null) collaboration.sendCommandLine(command, cli.getPromptIndex());
  }
  
  
  public Runnable processPrintBuffer = new Runnable()
  {
    public void run()
    {
      outputBuffer.capacity();
    }
  };
  
  public void setEditable(boolean editable) 
  { 
    cli.setEditable(editable); 
    // The node tree is locked and unlocked together with the command line, so both stay in step.
    if(nodeTreePanel != null) nodeTreePanel.setTreeEnabled(editable);
  }

  public void insertIntoPrompt(String s)
  {
  }


  protected void buildPrompt() {

    boolean sameInfoString = true;
    String previousInfoString = null;
    int i = 0;

    // The first pass checks whether every active node has the same info string, ignoring case. A
    // null info string counts as different from a non-null one.
    if(nodeManager.getSelectedNodeCount() > 0)
    {
      promptString = "";
      nodeManager.gotoFirstNode();
      while(nodeManager.getNextActiveNode()) 
      {
        if(i > 0)
        {
          if(previousInfoString != null && nodeManager.infoString != null &&
             previousInfoString.compareToIgnoreCase(nodeManager.infoString) != 0) sameInfoString = false;
          
          if(previousInfoString != null && nodeManager.infoString == null) sameInfoString = false;
          if(previousInfoString == null && nodeManager.infoString != null) sameInfoString = false;
        }
        if(nodeManager.infoString != null) previousInfoString = new String(nodeManager.infoString);
        else previousInfoString = null;
        i++;
      }

      // When the info strings agree, node names are listed with a single shared suffix. A prompt
      // longer than 50 characters is shortened to the suffix alone, or to a node count.
      if(sameInfoString)
      {
        i = 1;
        nodeManager.gotoFirstNode();
        while(nodeManager.getNextActiveNode()) 
        {
          promptString = promptString + nodeManager.nodeName;
          if(i < nodeManager.numberSelected) promptString = promptString + ' ';
          i++;
        }
        // The pass is restarted so the shared info string is read from the first active node.
        nodeManager.gotoFirstNode();
        nodeManager.getNextActiveNode();
          
        if(nodeManager.infoString != null) 
        {
          if(nodeManager.numberSelected > 1) promptString = promptString + " (ALL " + nodeManager.infoString + ")";
          else promptString = promptString + " (" + nodeManager.infoString + ")";
        }

        if(promptString.length() > 50) 
        {
          if(nodeManager.infoString != null) 
          {
            promptString = "(" + nodeManager.infoString + ")";
          }
          else 
          {
            promptString = nodeManager.numberSelected + " nodes ";
          }
        }
      }
      else
      {
        // When the info strings differ, each node shows its own suffix.
        i = 1;
        nodeManager.gotoFirstNode();
        while(nodeManager.getNextActiveNode()) 
        {
          promptString = promptString + nodeManager.nodeName;

          if(nodeManager.infoString != null)  promptString = promptString + "(" + nodeManager.infoString + ")";
          
          if(i < nodeManager.numberSelected) promptString = promptString + ' ';
          i++;
        }
      }

    }
    else promptString = ""; // if no nodes loaded!
    
    // tell NodeTree about updates in connected prompts
    if(nodeTreePanel != null) 
    {
      nodeTreePanel.updateNodeList();
    }
    

  }

  // issue a command,

  public void issueCommand(String newCommand) 
  {
    // In dumb terminal mode commands are parsed at once on the caller's thread. Otherwise they are
    // placed on the command line and queued.
    if(isDumbTerminalMode()) parseCommand(newCommand);
    else
    {
      cli.setCommand(newCommand);
      issueCommandLine();
    }
  }


  // issue the connect command

  public void issueConnect(NodeInfo[] nodeinfo)
  {
    // The node info is stored before the flag is set, so the controller never sees a pending
    // connect without nodes.
    connectNodeInfo = nodeinfo;
    connectPending = true;
  }


  // hand a command to the controller thread, also sending it to linked tabs

  public void issueCLICommand(String newCommand) 
  {
    if(isDumbTerminalMode()) parseCommand(newCommand);
    else
    {
       setEditable(false);
       userCommand = newCommand;
       newCommandPending = true;

       // Only the tab that is the main frame's current controller forwards commands to linked
       // tabs. This stops a forwarded command from being sent on again.
       if (mainFrame!=null && mainFrame.controller == this) {
         mainFrame.issueCommandOnLinkedTabs( newCommand );
       }
    }
  }

  // issue a single character command

  public void issueCommand(char key)
  {
    userCommand = ""+key;
    characterCommandPending = true;
  }

  // issue a command and wait for it to be processed
  
  public void issueCommandAndWait(String command)
  {
    // The caller holds controllerLock while the command is queued and keeps waiting until
    // commandComplete turns true. Whatever sets that flag must also notify on controllerLock, or
    // this thread never wakes. Interrupts are swallowed and the wait resumes.
    synchronized(controllerLock)
    {
      commandComplete = false;
      issueCLICommand(command);
      while(commandComplete == false)
      {
        try
        {
          controllerLock.wait();
        }
        catch(Exception e)
        {
          // do nothing
        }
      }
    }
  }
  
  public void issueCliscriptSnippet(String s)
  {
    cliscriptSnippet = s;
    setEditable(false);
    // A snippet is run through the "script" command, which reads cliscriptSnippet.
    userCommand = "script";
    newCommandPending = true;
  }
  
  public void issueStartWatch()
  {
    setEditable(false);
    watchPending = true;
  }

  // table viewer is issuing the command

  public void issueTableViewerCommand(String newCommand) {
    // The flag marks only the next command as coming from the table viewer.
    runningTableViewerCommand = true;
    issueCLICommand(newCommand);
  }

  // issue a command followed immediately by a response character

  public void issueImmediateResponse(String newCommand, char key) 
  {
    setEditable(false);
    // The character is added directly to the end of the command text.
    userCommand = newCommand + key;
    immediateResponsePending = true;
  }

  // process a batch job

  public void issueBatchFromFile()
  {
    setEditable(false);
    batchFromFilePending = true;
  }

  public void issueBatchFromTargets() 
  {
    setEditable(false);
    batchFromTargetsPending = true;
  }

  // get a command completion

  public void issueCommandCompletionRequest()
  {
    setEditable(false);
    commandCompletionPending = true;
  }
  
  public void issueLogout() {
      setEditable(false);
      logoutPending = true;
  }
  
  public void issueCommandLogRefreshRequest() {
    setEditable(false);
    commandLogRefreshPending = true;
  }
  
  public void issueNodeTreeUpdateRequest()
  {
    setEditable(false);
    nodeTreeUpdatePending = true;
  }
  
  public void issueNodeTreeUpdateAllSubcomponentsRequest()
  {
    setEditable(false);
    nodeTreeUpdateAllSubcomponentsPending = true;
  }
  
  public void issueMapCollectionStart()
  {
    setEditable(false);
    mapCollectionInProgress = true;
  }
  
  /**
   * Ending a map collection is the only request here that makes the CLI editable again.
   */
  public void issueMapCollectionEnd()
  {
    setEditable(true);
    mapCollectionInProgress = false;
  }
  
  public void issueShutdownController() {
    setEditable(false);
    shutdownControllerPending = true;
    // Watch mode is stopped and interrupted before the connection closes, so a running watch loop
    // can leave its loop.
    if (watching) {
        stopCollaborationWatchMode();
        setWatching(false);
    watchInterrupt = true; }
    closeConnection(); 
  }

  public void issuePlainTelnetStart()
  {
    plainTelnetPending = true;
  }

  public void issuePlainTelnetEnd()
  {
    plainTelnetPending = false;
  }

  // change node type is pending
  // the change runs in a separate thread

  public void issueChangeNodeType(final int type, final int subtype) 
  {
    // This work runs on its own thread, so the pending flags it sets can be read by the controller
    // thread at any time.
    new Thread(new Runnable()
    {
      public void run()
      {
        changeNodeTypePending = true;
        changeToTelnetPending = false;

        if(!isDumbTerminalMode())
        {
          typeChangedNode = nodeManager.morphAllSelected(type, subtype);
          // Morphing into a telnet or rlogin node hands the controller over to plain telnet mode
          // instead of finishing the node type change.
          if((typeChangedNode instanceof PlainTelnet) ||
             (typeChangedNode instanceof Rlogin))
          {
            changeNodeTypePending = false;
            plainTelnetPending = true;
          }
          typeChangedNode = null;
        }
        else
        {
          // selected node type other than 11, 60 and 15: convert the selected node
          if(nodeManager.getSelectedNodeType() != 11 &&
             nodeManager.getSelectedNodeType() != 60 &&
             nodeManager.getSelectedNodeType() != 15)
          {
            try
            {
              typeChangedNode = nodeManager.convertToNode(type, subtype);

              // if we are in dumb terminal mode, always put me in telnet terminal mode
              if(isDumbTerminalMode())
              {
                changeNodeTypePending = false;
                plainTelnetPending = true;
              }
              wakeUp();
            }
            catch(Exception e)
            {
              changeNodeTypePending = false;
            }
          }
          else // replace a telnet/rlogin session node by a converted node
          {
              // Only the first selected node is replaced. It is removed before the new node is
              // built, so a failed conversion leaves it removed.
              Node vt100node = nodeManager.getSelectedNodes()[0];
              if(vt100node instanceof PlainTelnet ||
                 vt100node instanceof Rlogin)
              {
                nodeManager.removeNode(vt100node);
                try
                {
                  
                  typeChangedNode = nodeManager.convertToNode(type, subtype);
                  if(!(typeChangedNode instanceof PlainTelnet) &&
                     !(typeChangedNode instanceof Rlogin))
                  {
                    wakeUp();
                  }
                  else
                  {
                    changeNodeTypePending = false;
                  }
                }
                catch(Exception e)
                {
                  e.printStackTrace();
                  changeNodeTypePending = false;
                }
              }
          }
        }
      }
    }, "issueChangeNodeType").start();
  }

  // stop the node manager and switch to telnet mode
  public void issueChangeToTelnetMode()
  {
    nodeManager.setStopImmediately();
    changeToTelnetPending = true;
    changeNodeTypePending = false;
  }

  public void issuePluginStart(final int pluginIndex) 
  {
    // The index is stored before the flag is set, for the same reason.
    pluginPendingIndex = pluginIndex;
    pluginPending = true;
  }

  public void setOnTreeChange(String command) 
  {
    ontreechange = command;
  }
  
  
  //////////////////// controller listeners ///////////////////////
  
  public void addControllerListener(ControllerListener listener)
  {
    controllerListeners.add(listener);
  }
  
  public void fireCommandIssued(String command)
  {
    for(int i=0;i<controllerListeners.size();i++)
    {
      controllerListeners.get(i).commandIssued(this, command);
    }
  }
  
  public void fireCommandComplete()
  {
    for(int i=0;i<controllerListeners.size();i++)
    {
      controllerListeners.get(i).commandComplete(this);
    }
  }
  
  public void fireBatchJobDone() 
  {
    for(int i=0;i<controllerListeners.size();i++)
    {
      controllerListeners.get(i).batchJobDone(this);
    }
  }
  
  public void removeControllerListener(ControllerListener listener)
  {
    controllerListeners.remove(listener);
  }
  
  public void stopScript()
  {
    scriptPaused = false;
    
    // A missing timer task is allowed and ignored.
    try { scriptPauseTimerTask.cancel(); } catch(NullPointerException e) {}
    
    // The first stop asks the script to end. A second stop, made while already canceling, closes
    // the connection instead.
    if(!scriptCanceled)
    {
      scriptCanceled = true;
      scriptStatusLabel = "Stopping...";
      ScriptHandler sh = scriptHandler;
      if(sh != null) sh.stopScript();
    }
    else 
    {
      closeConnection();
    }
  }
  
  public void setScriptPaused(boolean paused)
  {
    scriptPaused = paused;
    if(paused)
    {
      scriptStatusLabel = "Paused";
    }
    else
    {
      scriptStatusLabel = "";
      // Resuming cancels any timer that would otherwise change the pause state later.
      try { scriptPauseTimerTask.cancel(); } catch(NullPointerException e) {}
    }
    ScriptHandler sh = scriptHandler;
    if(sh != null) sh.setScriptPaused(paused);
  }
  
  public void runBatchJobFromTargets()
  {
    BatchTargetModel batchTargetModel = mainFrame.batchTargetModel;
    setRunningFromBatchTargets(true);
    batchTargetModel.thisIsTheFirstSetOfNodes = true;
    int nodesInModel = batchTargetModel.getRowCount();
    int i;
    int nodesPerRun = batchTargetModel.getNodesPerRun();
    batchTargetModel.startingnode = 0;
    batchTargetModel.nodeindex = 0;
    int startednodes = 0;
    String connectCommand = "*";
    boolean validFile = true;
            
    // count all the lines in the file
    
    try { countBatchJobLines(); }
    catch (FileNotFoundException exc) {}
    catch (IOException exc) {}
    catch (PasswordIncorrectException exc) 
    {
      bjm.setBatchJobPassword(null);
      if (mainFrame != null) 
      {
        JOptionPane.showMessageDialog(mainFrame, "Incorrect password for encrypted batch job.", "Password Incorrect", JOptionPane.ERROR_MESSAGE);
      } 
      else 
      {
        term.println("Batch job password incorrect.");
      }
      validFile = false;
    }
    catch (PasswordRequiredException exc) 
    {
      try 
      {
        // On a password-required error, the shared AddressBook password is tried first. The user
        // is prompted only if that password is rejected.
        bjm.setBatchJobPassword(AddressBook.staticpassword);
        countBatchJobLines();
      }
      catch (FileNotFoundException exc2) {}
      catch (IOException exc2) {} 
      catch (PasswordRequiredException exc2) {} 
      catch (PasswordIncorrectException exc2) 
      {
        if (mainFrame != null) 
        {
          PasswordPromptDialog d = new PasswordPromptDialog(null, true);
          d.setLocationRelativeTo(mainFrame);
          // With a GUI, the password dialog is the last attempt. Canceling it leaves validFile
          // unchanged.
          d.setNoPasswordAllowed(true);
          d.setTitle("Encrypted Batch Job");
          d.setMessage("Enter a password to decrypt this batch job:");
          d.show();
          if(!d.wasCanceled())
          {
            bjm.setBatchJobPassword(d.getPassword());
            try { countBatchJobLines(); }
            catch (FileNotFoundException exc3) {}
            catch (IOException exc3) {} 
            catch (PasswordRequiredException exc3) {} 
            catch (PasswordIncorrectException exc3) 
            {
              bjm.setBatchJobPassword(null);
              JOptionPane.showMessageDialog(mainFrame, "Incorrect password for encrypted batch job.", "Password Incorrect", JOptionPane.ERROR_MESSAGE);
              validFile = false;
            } 
            catch (ScriptExpiredException exc3) 
            {
              JOptionPane.showMessageDialog(mainFrame, exc3.getMessage(), "Script Expired", JOptionPane.ERROR_MESSAGE);
              validFile = false;
            }
          }
        } 
        else 
        {
          term.print("The password is not known for this encrypted batch job.");
          validFile = false;
        }
      } 
      catch (ScriptExpiredException exc2) 
      {
        JOptionPane.showMessageDialog(mainFrame, exc2.getMessage(), "Script Expired", JOptionPane.ERROR_MESSAGE);
        validFile = false;
      }
    } 
    catch (ScriptExpiredException exc) 
    {
      JOptionPane.showMessageDialog(mainFrame, exc.getMessage(), "Script Expired", JOptionPane.ERROR_MESSAGE);
      validFile = false;
    }

    nodesInModel = batchTargetModel.getRowCount();
    
    // for each node in the batch target model
    while(validFile && batchTargetModel.nodeindex < nodesInModel)
    {
      try
      {
        // A set runs while the script is not canceled and at least one of these holds: it is the
        // first set, the batch manager is not canceled, or the dialog defines no prompts.
        if(!scriptCanceled && (batchTargetModel.thisIsTheFirstSetOfNodes || !bjm.canceled || 
                               batchDialog.getNumberOfPrompts() == 0))
        {  
        
          if(batchTargetModel.getSelected(batchTargetModel.nodeindex))
          {
            batchTargetModel.setStatus(batchTargetModel.nodeindex, 5);
            connectCommand += " " + batchTargetModel.getName(batchTargetModel.nodeindex); 
            
            startednodes++;
          }

          // if there is no way I am going to get it or we have enough now.
          if(startednodes == nodesPerRun || ((batchTargetModel.nodeindex+1) >= nodesInModel && startednodes > 0))
          {
            // The batch stream is reopened for every set of nodes, so each set reads the batch
            // file from its start. An exception here leaves currentBatchFile as it was.
            try { currentBatchFile = new BufferedReader(new InputStreamReader(bjm.getBatchStream())); }
            catch(Exception e) {}

            // connect the nodes in the connectCommand
            if (!batchTargetModel.thisIsTheFirstSetOfNodes) printPrompt();
            // The connect command is run directly through parseCommand rather than queued, so the
            // nodes are connected before the status loop below reads nodeManager.
            userCommand = connectCommand;
              parseCommand();
          
            // our connect command was issued immediately, so correct the status of the nodes
            for(i=batchTargetModel.startingnode;i<=batchTargetModel.nodeindex;i++)
            {
              if(batchTargetModel.getSelected(i))
              {
                if(batchTargetModel.getStatus(i) == 3) 
                {
                  batchTargetModel.setStatus(i, 4);
                }
                // Whether a row is still marked 5 here depends only on whether nodeManager now has
                // that name selected.
                if(batchTargetModel.getStatus(i) == 5)
                {
                  if(nodeManager.isSelected(batchTargetModel.getName(i)))
                  {    
                    batchTargetModel.setStatus(i, 3);
                  }
                  else batchTargetModel.setStatus(i, 2);
                }
              }
            }
            
            if(nodeManager.countGroup() > 0)
            {
              // The flag is passed so parseBatchFile can tell the first set apart from later sets.
              boolean successful = parseBatchFile(batchTargetModel.thisIsTheFirstSetOfNodes);
              for(i=batchTargetModel.startingnode;i<=batchTargetModel.nodeindex;i++)
              {
                if(batchTargetModel.getSelected(i))
                {
                  // A failed parse marks every selected row in the set as 1. On success, rows
                  // already marked 2 keep that status.
                  if(!successful)  batchTargetModel.setStatus(i, 1);
                  else if(batchTargetModel.getStatus(i) != 2)
                  {
                    // even though it was successful, the node itself may have failed the batch job
                    try
                    {
                      // A row whose node cannot be found is treated as successful and marked 4.
                      if(nodeManager.findNode(batchTargetModel.getName(i)).failedBatchJob)
                      {
                        batchTargetModel.setStatus(i, 1);
                      }
                      else batchTargetModel.setStatus(i, 4);
                    }
                    catch(NullPointerException e)
                    {
                      batchTargetModel.setStatus(i, 4);
                    }
                  }
                }
              }
            }
            batchTargetModel.thisIsTheFirstSetOfNodes = false;
            
            startednodes = 0;
            // The next set starts after the last row handled here, and the command prefix is reset
            // to "*".
            batchTargetModel.startingnode = batchTargetModel.nodeindex+1;
            connectCommand = "*";
          }
        }
      }
      catch(ArrayIndexOutOfBoundsException e) 
      {
      }
      batchTargetModel.nodeindex++;
      // The row count is read again on each pass, so rows added or removed during a run change
      // where the loop stops.
      nodesInModel = batchTargetModel.getRowCount();
    }
    
    setRunningFromBatchTargets(false);
      
    // Listeners are notified even when the file was invalid or no rows were run.
    for(i=0;i<controllerListeners.size();i++)
    {
      controllerListeners.get(i).allBatchTargetsCompleted(this);
    }
  }
  
  public void runBatchJobFromFile() {
      runBatchJobFromFile(false);
  }
  
  public void runBatchJobFromFile(boolean parsePrompts) 
  {
    int dataFileLength;
    
    // The dialog's length is used only for GUI runs started outside batch targets. Every other run
    // asks the batch job manager.
    if(mainFrame != null && !runningFromBatchTargets) 
       dataFileLength = batchDialog.getDataFileLength();
    else
       dataFileLength = bjm.getDataFileLength();
    
    int currentRecord = 0;
    batchOkCount = 0; batchFailedCount = 0;
    
    // A data file length of -1 means there is nothing to run. The same error is reported as when
    // the file fails to open.
    if(dataFileLength != -1) 
    {
      // open the file
      if(bjm.openDataFile()) {

      // for each line (record) in the file
      while(bjm.parseNextRecord() && !scriptCanceled) 
      {
        currentRecord++;

          // run the batch job for this record
          parseBatchFile(false);
      }
      // The summary is printed even when no records were read, and the error below follows it.
      printBatchSummary(true, null);
      // The data file name is cleared after the run, so a later run must set it again.
      bjm.dataFileName = null;
      
      // print a message saying no records found in the batch file
      if(currentRecord == 0) 
      {
        term.printlnerror("ERROR: No valid records found in data file.");
      }
      
      bjm.closeDataFile();
      
      } else {   // if data file cannot be opened
          String message = "Unable to open data file.";
          if(FrameManager.guiMode) {
              JOptionPane.showMessageDialog(mainFrame, message, "Batch Job Error", JOptionPane.ERROR_MESSAGE);
          } else {
              term.printlnerror("\r\nERROR: "+message);
          }
        }
      
      if(mainFrame != null) mainFrame.updateScriptControls();
    } else {  // if data file cannot be opened
        String message = "Unable to open data file.";
        if(FrameManager.guiMode) {
            JOptionPane.showMessageDialog(mainFrame, message, "Batch Job Error", JOptionPane.ERROR_MESSAGE);
        } else {
            term.printlnerror("\r\nERROR: "+message);
        }
    }
  }

}
