package garrovo;
import garrovo.collab.Collaboration;
import garrovo.command.protocols.RLOGIN;
import garrovo.command.protocols.SERIAL;
import garrovo.command.protocols.SSH;
import garrovo.command.protocols.TELNET;
import garrovo.ftp.FTPException;
import garrovo.ftp.SCPClient;
import garrovo.ftp.SFTPCommand;
import garrovo.map.MapCollectDialog;
import garrovo.map.MapImportResult;
import garrovo.map.MapInfo;
import garrovo.map.MapLink;
import garrovo.map.MapPanel;
import garrovo.node.ConsoleOutputStream;
import garrovo.node.MutableString;
import garrovo.node.Node;
import garrovo.node.NodeFailedException;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;
import garrovo.node.NodeType;
import garrovo.node.Proxy;
import garrovo.spat.SPATSession;
import garrovo.spat.SpatRunDialog;
import garrovo.term2.TermArea;
import garrovo.term2.TermPanel;
import garrovo.term2.Terminal;
import garrovo.term2.TerminalErrorStream;
import garrovo.term2.TerminalOutputStream;
import garrovo.watch.WatchCommand;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.UID;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.security.auth.login.LoginException;

public class Controller implements Runnable,CLITab
{
    public ControllerManager controllerManager = null;
    public MainFrame mainFrame;
    public FrameManager frameManager;
    public MainOptions options;
    public TermPanel termPanel;
    public TermArea cli;
    public Terminal term;

    public String userCommand = "";
    boolean runningTableViewerCommand = false;
    protected boolean nativeTablesRequested = false;
    boolean nostopRangeRequested = false;
    boolean runningAlltabs = false;
    boolean plainTelnetPending = false;
    boolean changeNodeTypePending = false;
    boolean changeToTelnetPending = false;
    public Node typeChangedNode = null;

    CommandLogTable commandLog;
    boolean commandLogOpen = false;

    boolean commandComplete = false;
    public Collaboration collaboration;

    public boolean watching = false;
    public int watchMode = 0;
    boolean watchModeForced = false;
    boolean typeAheadAllowed = false;
    public String typeAheadBuffer = "";

    public DisplayTableModel cliTable = new DisplayTableModel();

    public boolean reprintCommandLine = true;
    public String scriptStatusLabel = null;

    public boolean skipNextHistory = false;

    public boolean runningFromScript = false;
    public boolean parsingScript = false;
    public boolean runningPlugin = false;

    public boolean temporaryConversionFactor = false;

    public MutableString lastResponse = new MutableString(256);
    private String interceptedCommandOptions = "";
    protected boolean checkForWatchRightJustify = false;
    public boolean watchRightJustify = false;

    public boolean passThroughMode = true;

    File csvLogFile = null;

    String cliscriptSnippet = null;

    protected Pattern findPattern = null;
    protected int findBeforeLines = 0;
    protected int findAfterLines = 0;

    AddressBook tempBook = null;

    private boolean rangeAll = false;
    private Vector<String> rangeBlock = new Vector<String>();
    private String rangeBlockCommand = null;
    protected boolean buildingRangeBlock = false;

    private String errorString = "";
    public String hiddenPassword = null;
    public NodeManager nodeManager;

    public Vector<WatchCommand> currentWatchCommands = new Vector<WatchCommand>();
    private MapInfo map = null;
    private Object controllerLock = new Object();
    UID id = null;

    public void parseCommand()
    {
        userCommand = userCommand.trim();
        fireCommandIssued(userCommand);

        boolean ignoreCommandCompleteEvent = false;

        int currentIndex = 0;
        String singleCommand, verb = null, verbAfterNodenames = null, validVerb = null, afterverb = null, commandToken = null;
        boolean commandIntercepted = false, error = false;
        Controller[] addedCLITabControllers = null;

        passThroughMode = true;
        // A leading "!" is only examined when a main frame exists and the selected node type is
        // not 6. Only the exact text "!!" is rewritten: it becomes the last history entry, or an
        // empty command when there is no history.
        if(mainFrame != null && userCommand.length() > 0 && userCommand.charAt(0) == '!' && nodeManager.selectedNodeType != 6)
        {
            if(userCommand.compareTo("!!") == 0)
            {
                userCommand = cli.getLastHistoryCommand();
                if(userCommand == null)
                   userCommand = "";
            }
        }

        // For node type 0, a dash glued to the first word is split off so it parses as an option.
        // For example, "show-v ports" becomes "show -v ports". A one-word command has no space, so
        // indexOf(' ') is -1 and the command is left as is. "em-" and a bare "-" are excluded
        // because they are selection verbs, not options.
        if(nodeManager.selectedNodeType == 0 &&
                       !userCommand.toLowerCase().startsWith("em-") &&
                       !userCommand.equals("-") && userCommand.indexOf('-') != -1 &&
                       userCommand.indexOf('-') < userCommand.indexOf(' '))
        {
            userCommand = userCommand.substring(0,userCommand.indexOf('-'))+" "+
                                  userCommand.substring(userCommand.indexOf('-'));
        }

        int length = userCommand.length();
        // Multi-line input runs one line at a time. Every line that is followed by a newline
        // counts as script input; the final line, with no newline after it, does not.
        while(currentIndex < length)
        {
            if(userCommand.indexOf('\n',currentIndex) == -1)
            {
                singleCommand = userCommand.substring(currentIndex).trim();
                currentIndex = length;
                runningFromScript = false;
            }
            else
            {
                int newlineIndex = userCommand.indexOf('\n',currentIndex);
                int firstSeparator = -1;
                // This branch is only reached when a newline exists, so the -1 fallback on the
                // next line never fires here.
                firstSeparator = newlineIndex;
                if(firstSeparator == -1)
                    firstSeparator = userCommand.length();
                singleCommand = userCommand.substring(currentIndex,firstSeparator).trim();
                currentIndex = firstSeparator+1;
                runningFromScript = true;
                // Editing stays locked while a multi-line block runs. It is unlocked only at the
                // very end of parseCommand.
                setEditable(false);
            }
            if(term.getEcho() && reprintCommandLine)
            {
                cli.setCommand(nodeManager.stripHiddenStringsFrom(singleCommand));
                cli.commandStarting();
                term.printToLogfile("\n");
                collaborationUpdate(singleCommand);
            }
            if(collaboration != null)
                collaboration.startResponse();

            verb = null;
            verbAfterNodenames = null;
            validVerb = null;
            afterverb = null;
            commandToken = null;
            commandIntercepted = false;
            error = false;
            addedCLITabControllers = null;
            // Table support is judged on the raw line, before any options are stripped, so
            // table-only options below depend on the command as typed.
            Node firstNode = nodeManager.getFirstSelectedNode();
            boolean isClitableCommand = (firstNode != null) && firstNode.isCLITableSupported(stripOffNodenames(singleCommand),true);
            boolean nopage = false;

            if(collaboration != null)
                collaboration.startResponse();

            setPromptingForCommand(false);
            if(termPanel != null)
                termPanel.autoScroll();

            // The statistic mode, compare mode, find filter, range, conversion factor and watch
            // forcing are all reset for every line, so options never carry over to the next line.
            int optionIndex = 0;
            if(!watching)
                 cliTable.setStatisticMode(8);
            else cliTable.setStatisticMode(watchMode);
            cliTable.setCompareMode(0);
            cliTable.setFindFilter(null,false);

            rangeAll = false;
            findPattern = null;
            findBeforeLines = 0;
            findAfterLines = 0;

            if(!watching)
                 cliTable.setSummaryAllowed(options.tableSummariesEnabled);
            else cliTable.setSummaryAllowed(false);

            setConversionFactor(1.0f);
            if(mainFrame != null && mainFrame.watchControlPanel != null)
                mainFrame.watchControlPanel.cancelConversion();
            temporaryConversionFactor = false;

            interceptedCommandOptions = "";
            watchModeForced = false;

            //Get command options
            String foundOption;
            String nativeOptions = "";
            // Options are found as " -" sequences, and optionIndex is left pointing at the dash.
            // Each intercepted option is cut out of singleCommand. Whatever remains goes to the
            // node, and unrecognised options are collected in nativeOptions.
            while(singleCommand.indexOf(" -",optionIndex) != -1)
            {
              optionIndex = singleCommand.indexOf(" -",optionIndex) + 1;
              if(singleCommand.indexOf(' ',optionIndex) != -1)
                foundOption = singleCommand.substring(optionIndex,singleCommand.indexOf(' ',optionIndex));
              else foundOption = singleCommand.substring(optionIndex);

              boolean stripOption = false;
              // -nostop and -nopage are accepted for every command. The table options below are
              // only taken when the command supports CLI tables or starts with "watch ".
              if(Utils.significantMatch(foundOption,"-nostop",5))
              {
                 stripOption = true;
                 nostopRangeRequested = true;
              }
              else if(foundOption.equalsIgnoreCase("-nopage"))
              {
                 stripOption = true;
                 nopage = true;
              }
              else if(isClitableCommand || singleCommand.startsWith("watch "))
              {
                  if(Utils.significantMatch(foundOption,"-normtable",5))
                  {
                      stripOption = true;
                      nativeTablesRequested = true;
                  }
                  else if(Utils.significantMatch(foundOption,"-nosummary",6))
                  {
                      stripOption = true;
                      cliTable.setSummaryAllowed(false);
                  }
                  else if(Utils.significantMatch(foundOption,"-summary",4))
                  {
                      stripOption = true;
                      cliTable.setSummaryAllowed(true);
                  }
                  else if(Utils.significantMatch(foundOption,"-different",4))
                  {
                      stripOption  = true;
                      cliTable.setCompareMode(1);
                  }
                  else if(Utils.significantMatch(foundOption,"-save",4))
                  {
                      stripOption  = true;
                      cliTable.setSaveWhenFinished(true);
                  }
                  else if(Utils.significantMatch(foundOption,"-load",4))
                  {
                      stripOption  = true;
                      cliTable.setLoadMode(true);
                  }
                  else if(Utils.significantMatch(foundOption,"-same",4))
                  {
                      stripOption = true;
                      cliTable.setCompareMode(2);
                  }
                  else
                  {
                     // Any other option is looked up as a statistic mode name with the dash
                     // removed. A match also forces the watch mode for this line.
                     int foundmode = DisplayTableModel.lookupStatisticMode(foundOption.substring(1));
                     if(foundmode != -1)
                     {
                        stripOption = true;
                        cliTable.setStatisticMode(foundmode);
                        setWatchMode(foundmode);
                        watchModeForced = true;
                     }
                  }
              }
              // -multiply takes the next word as its value and removes that value here. The option
              // word itself is removed later, at the common strip step. For example, "show x
              // -multiply 8 y" becomes "show x -multiply y" here and "show x y" after stripping.
              // The option is only taken when a space follows it, so a value can exist.
              if(Utils.significantMatch(foundOption,"-multiply",5) &&
                     (singleCommand.indexOf(' ',optionIndex+foundOption.length()) != -1))
              {
                String newFactor;
                stripOption = true;
                if(singleCommand.indexOf(' ',optionIndex+foundOption.length()+1) != -1)
                  newFactor = singleCommand.substring(optionIndex+foundOption.length()+1,
                        singleCommand.indexOf(' ',optionIndex+foundOption.length()+1));
                else newFactor = singleCommand.substring(optionIndex+foundOption.length()+1);
                singleCommand = singleCommand.substring(0,optionIndex+foundOption.length()) +
                                 singleCommand.substring(optionIndex+foundOption.length()+1+
                                         newFactor.length());
                // A value that is not a number prints an error. The option is still stripped, and
                // the factor stays at the 1.0 set for this line.
                try
                {
                  setConversionFactor(Float.parseFloat(newFactor));
                  temporaryConversionFactor  = true;
                }
                catch(NumberFormatException exc)
                {  term.printlnerror("Invalid multiplication factor: "+newFactor); }
              }
              else if(Utils.significantMatch(foundOption, "-rangeall", 7) &&
                      nodeManager.isExtendedSyntaxAllowed(userCommand))
              {
                stripOption = true;
                rangeAll = true;
              }
              else if(foundOption.compareToIgnoreCase("-find") == 0 ||
                      Utils.significantMatch(foundOption,"-findexact", 7))
              {
                stripOption = true;

                String findFilter = null;
                boolean findExact = false;
                // The -find argument can be quoted to include spaces; everything up to the next
                // double quote is taken. The filter text and its surrounding quotes are removed
                // from the command.
                if(singleCommand.length() > optionIndex+foundOption.length()+1)
                {
                    if(singleCommand.charAt(optionIndex+foundOption.length()+1) == '\"')
                    {
                        //extract everything between the quotes
                        if(singleCommand.indexOf("\"",optionIndex+foundOption.length()+2) != -1)
                        {
                            findFilter = singleCommand.substring(optionIndex+foundOption.length()+2,
                             singleCommand.indexOf("\"",optionIndex+foundOption.length()+2));
                            singleCommand = singleCommand.substring(0,optionIndex+foundOption.length())+singleCommand.substring(singleCommand.indexOf("\"",optionIndex+foundOption.length()+2)+1);
                        }
                        else findFilter = null;
                    }
                    else
                    {
                        if(singleCommand.indexOf(' ',optionIndex+foundOption.length()+1) != -1)
                         findFilter = singleCommand.substring(optionIndex+foundOption.length()+1,
                          singleCommand.indexOf(' ',optionIndex+foundOption.length()+1));
                        else findFilter = singleCommand.substring(optionIndex+foundOption.length()+1);

                        singleCommand = singleCommand.substring(0,optionIndex+foundOption.length()) +
                            singleCommand.substring(optionIndex+foundOption.length()+1+findFilter.length());
                    }

                    if(Utils.significantMatch(foundOption,"-findexact",7))
                     findExact = true;

                    try
                    {
                      // The filter is a regular expression wrapped in ".*" with DOTALL, so it
                      // matches anywhere, even across line breaks. Plain -find ignores case;
                      // -findexact matches case exactly. A bad expression turns find off for this
                      // line but still strips the option.
                      if(findExact)
                       findPattern = Pattern.compile(".*"+findFilter+".*",Pattern.DOTALL);
                      else findPattern = Pattern.compile(".*"+findFilter+".*",Pattern.CASE_INSENSITIVE |
                                                                                       Pattern.DOTALL);
                    }
                    catch(PatternSyntaxException e)
                    {
                      findPattern = null;
                      term.printlnerror("Find option ignored.\r\n"+e.getMessage());
                    }
                    cliTable.setFindFilter(findFilter,findExact);
                }
              }
              else if(findPattern != null &&
                      (Utils.significantMatch(foundOption,"-before",2) ||
                       Utils.significantMatch(foundOption,"-after",2)))
              {
                if(singleCommand.length() > optionIndex+foundOption.length()+1)
                {
                  String lines;
                  stripOption = true;
                  if(singleCommand.indexOf(' ',optionIndex+foundOption.length()+1) != -1)
                   lines = singleCommand.substring(optionIndex+foundOption.length()+1,
                              singleCommand.indexOf(' ',optionIndex+foundOption.length()+1));
                  else lines = singleCommand.substring(optionIndex+foundOption.length()+1);

                  singleCommand = singleCommand.substring(0,optionIndex+foundOption.length()) +
                                      singleCommand.substring(optionIndex+foundOption.length()+1+
                                                   lines.length());

                  // A count that is not a number prints an error and leaves that count at 0.
                  try
                  {
                    if(Utils.significantMatch(foundOption,"-before",2))
                       findBeforeLines  = Integer.parseInt(lines);
                    else findAfterLines  = Integer.parseInt(lines);
                  }
                  catch(NumberFormatException exc)
                  {
                    term.printlnerror("Invalid "+foundOption+" option.");
                  }
                }
                else term.printlnerror("Invalid "+foundOption+" option.");
              }
              // The option and the space before it are removed. optionIndex steps back one so the
              // next search starts at that space, which lets an option directly after it still be
              // found. For example, "cmd -nopage -save" keeps finding "-save".
              if (stripOption)
              {
                interceptedCommandOptions += foundOption + ' ';
                singleCommand = singleCommand.substring(0, optionIndex - 1) + singleCommand.substring(optionIndex + foundOption.length());                
                optionIndex--;
              }
              else nativeOptions += foundOption + ' ';
            }

            StringTokenizer commandTokens = new StringTokenizer(singleCommand);
            if(commandTokens.hasMoreTokens())
            {
                verb = commandTokens.nextToken();
                // An asterisk attached to the first word is split off into its own verb. "*lab1
                // show" becomes "* lab1 show" and "**a b" becomes "** a b", so the node list is
                // always the second token onward.
                if(verb.startsWith("*") && !verb.startsWith("**") && !verb.equals("@") && verb.length() > 1)
                {
                    singleCommand = "* " + singleCommand.substring(1);
                    commandTokens = new StringTokenizer(singleCommand);
                    verb = commandTokens.nextToken();
                }
                else if(verb.startsWith("**") && verb.length()  > 2)
                {
                    singleCommand = "** " + singleCommand.substring(2);
                    commandTokens = new StringTokenizer(singleCommand);
                    verb = commandTokens.nextToken();
                }

                // afterverb is everything after the first space, with the original spacing kept,
                // or null for a one-word line.
                if(commandTokens.hasMoreTokens())
                   afterverb = singleCommand.substring(singleCommand.indexOf(' ')+1);
                else afterverb = null;

                if(singleCommand.indexOf(' ') > 0)
                {
                    // When the line starts with node names, verbAfterNodenames is the first word
                    // after them. Handlers that accept a node-name prefix test this word instead
                    // of verb.
                    verbAfterNodenames = stripOffNodenames(singleCommand);
                    if(verbAfterNodenames.indexOf(' ') > 0)
                    {
                      verbAfterNodenames = verbAfterNodenames.substring(0,verbAfterNodenames.indexOf(' '));
                    }
                }
                else verbAfterNodenames = null;

                if(verbAfterNodenames != null) validVerb = verbAfterNodenames;
                else validVerb = verb;

                cliTable.plainListModeAllowed = Utils.significantMatch(validVerb,"list",1);
                // Paging with "More" is skipped for table-viewer commands, commands the node
                // manager exempts, -nopage, and any script or script-parsing run.
                term.setExemptFromMore(runningTableViewerCommand ||
                  nodeManager.exemptFromMore(singleCommand) || nopage ||
                  runningFromScript || parsingScript);

                // The restricted-command check only applies to scripts and plugins. Typed commands
                // always reach the handlers.
                if(!(parsingScript || runningPlugin) ||
                       !checkForRestrictedCommand(verb,singleCommand))
                {
                  // The handlers below are separate if blocks, not an else chain. More than one
                  // can fire on a line, and later blocks test commandIntercepted to avoid double
                  // handling.
                  if(verb.equalsIgnoreCase("clearmemory"))
                  {
                      commandIntercepted = true;
                      try
                      {
                          int level = Integer.parseInt(afterverb);
                          mainFrame.clearMemory(level);
                      }
                      catch(NumberFormatException e)
                      {  term.printlnerror("Format for command: clearmemory <level>"); }
                  }
                  if(verb.equalsIgnoreCase("alltabs"))
                  {
                      commandIntercepted = true;
                      if(afterverb != null && afterverb.length() > 0)
                      {
                          // alltabs first queues the command on every other tab, then runs it in
                          // this tab by recursion. History recording and command-line reprint are
                          // suppressed for the inner run and restored afterwards. The wait for the
                          // other tabs happens after the handlers, near the end of the line loop.
                          if(mainFrame.controllerManager.allControllersReady(this))
                          {
                              reprintCommandLine = false;
                              runningAlltabs = true;
                              mainFrame.controllerManager.runCommandOnAllControllers(afterverb, this);
                              skipNextHistory = true;
                              parseCommand(afterverb);
                              reprintCommandLine = true;
                              runningAlltabs = false;
                          }
                          else
                              term.printlnerror("ERROR: All tabs must be idle.");
                      }
                      else term.printlnerror("Format for command: ALLTABS <command>");
                  }
                  if ((verb.compareToIgnoreCase("quit") == 0) &&
                      (afterverb != null) && (afterverb.equalsIgnoreCase("cli")))
                  {
                      commandIntercepted = true;
                      nodeManager.logoutFromAll();
                      issueShutdownController();
                  }
                  if (verb.equalsIgnoreCase("logout") && nodeManager.commandInterceptionAllowed(verb))
                  {
                      commandIntercepted = true;
                      cli.getTerminal().resetTerminal();

                      // When exactly one node is selected and it reverts to telnet on logout, the
                      // logout is sent to the device and the tab drops to dumb terminal mode
                      // instead of disconnecting.
                      if(nodeManager.getSelectedNodeCount()==1 && nodeManager.revertToTelnetOnLogout())
                      {
                          nodeManager.sendToAllActive(singleCommand);
                          term.println("Reverting to Dumb Terminal mode...");
                          issueChangeToTelnetMode();
                      }
                      else if(nodeManager.hasSelectedMorphedNodes() && typeChangedNode != null)
                      {
                          setTabString("Logging out...");
                          term.println("Logging out...");
                          nodeManager.logoutFromSelected();
                          updateConnectionStatus();
                      }
                      else
                      {
                          setTabString("Logging out...");
                          if(afterverb == null)
                          {
                              term.println("Logging out...");
                              nodeManager.logoutFromSelected();
                          }
                          else
                          {
                              // "logout name1 name2" only logs out the named nodes. Each name is
                              // compared, ignoring case, against both the current name and the
                              // original node name, and only the first matching node is logged
                              // out.
                              Node[] nodes = nodeManager.getAllConnectedNodes();
                              StringTokenizer tok = new StringTokenizer(afterverb);
                              while(tok.hasMoreTokens())
                              {
                                  String logoutnode = tok.nextToken();
                                  boolean found = false;
                                  int i = 0;
                                  while(i < nodes.length)
                                  {
                                      String original = nodes[i].getOriginalNodeName();
                                      if(nodes[i].name.equalsIgnoreCase(logoutnode) ||
                                              (original != null && original.equalsIgnoreCase(logoutnode)))
                                      {
                                          term.println("Logging out from "+logoutnode+"...");
                                          nodeManager.logoutFrom(nodes[i]);
                                          found = true;
                                          break;
                                      }
                                      i++;
                                  }
                                  if(!found)
                                  {
                                      term.println("Not logged into "+logoutnode+".");
                                  }
                              }
                          }
                          updateConnectionStatus();
                      }
                  }
                  // This handles the node type's own logout verbs, other than "logout", which was
                  // handled above.
                  if(nodeManager.isLogoutCommand(verb)&&!verb.equalsIgnoreCase("logout"))
                  {
                      commandIntercepted = true;
                      if(!nodeManager.hasSelectedMorphedNodes() &&
                             nodeManager.getSelectedNodeCount() == 1 && nodeManager.revertToTelnetOnLogout())
                      {
                          nodeManager.sendToAllActive(singleCommand);
                          issueChangeToTelnetMode();
                      }
                      else
                      {
                          setTabString("Logging out...");
                          term.println("Logging out...");
                          if(!nodeManager.hasSelectedMorphedNodes())
                          {
                              nodeManager.logoutWithCommand(verb);
                              updateConnectionStatus();
                          }
                          else
                          {
                              // With morphed nodes selected, the logout text goes to the node
                              // whose type was changed, and the tab then returns to dumb terminal
                              // mode.
                              typeChangedNode.send(singleCommand);
                              term.println("Reverting to Dumb Terminal mode...");
                              issueChangeToTelnetMode();
                          }
                      }
                  }
                  if ((verb.compareToIgnoreCase("hangup") == 0) && nodeManager.commandInterceptionAllowed(verb))
                  {
                      commandIntercepted = true;
                      setTabString("Hanging up...");
                      term.println("Hanging up...");
                      nodeManager.hangupFromSelected();
                      updateConnectionStatus();
                  }
                  if(verb.compareToIgnoreCase("logoutall") == 0)
                  {
                      commandIntercepted = true;
                      setTabString("Logging out all...");
                      term.println("Logging out from all...");
                      nodeManager.logoutFromAll();
                      updateConnectionStatus();
                  }
                  // "relogin user password" gives both values and skips the dialog. "relogin user"
                  // fills in the user and shows the dialog for the password.
                  if(Utils.significantMatch(verb,"relogin",5) && nodeManager.commandInterceptionAllowed(verb))
                  {
                    if(!frameManager.readOnly)
                    {
                      commandIntercepted = true;
                      UserPasswordDialog dialog = new UserPasswordDialog(mainFrame,true);
                      dialog.setTitle("Login Again As..."); 

                      // Take user and password from the command line when given
                      if(commandTokens.hasMoreTokens())
                       dialog.setUser(commandTokens.nextToken());
                      if(!commandTokens.hasMoreTokens())
                      {
                        dialog.setLocationRelativeTo(mainFrame);
                        dialog.setVisible(true);
                      }
                      else dialog.setPassword(commandTokens.nextToken());

                      if(!dialog.getCancelled())
                      {
                        setTabString("Reconnecting");
                        term.println("Logging in as "+dialog.getUser()+"...");
                        nodeManager.clearError();
                        int previousNodeCount = nodeManager.getSelectedNodeCount();
                        nodeManager.reloginToActiveNodes(dialog.getUser(),dialog.getPassword());
                        term.printError(nodeManager.errorString);

                        // The new account is kept for future connections only when no selected
                        // node was lost during the relogin.
                        if(nodeManager.getSelectedNodeCount() == previousNodeCount)
                        {
                          if(dialog.getUseForFuture())
                          {
                            nodeManager.setOverrideAccount(dialog.getUser(),
                                      dialog.getPassword(),nodeManager.getSelectedNodeType());
                          }
                          else nodeManager.clearOverrideAccount();
                        }
                        else term.println("This account will not be used for future connections.");
                        updateConnectionStatus();
                      }
                    }
                    else term.printlnerror("Not allowed when running in READ-ONLY configuration mode.");
                  }
                  if(Utils.significantMatch(verb,"newnode",4))
                  {
                      commandIntercepted  = true;
                      if(!frameManager.readOnly)
                      {
                        if(tempBook == null)
                          tempBook = new AddressBook();
                        NodeInfo tempNodeInfo = new NodeInfo();
                        // Options that take a value consume the next token. Every dash token is
                        // also tried as an imported node type name, so for example "-6400" sets
                        // the type.
                        while(commandTokens.hasMoreTokens())
                        {
                          commandToken = commandTokens.nextToken();
                          if(commandToken.startsWith("-"))
                          {
                            if(Utils.significantMatch(commandToken,"-name",2) &&
                                   commandTokens.hasMoreTokens())
                             tempNodeInfo.name = commandTokens.nextToken();
                            if(Utils.significantMatch(commandToken,"-address",2) &&
                                             commandTokens.hasMoreTokens())
                             tempNodeInfo.address = commandTokens.nextToken();
                            if(Utils.significantMatch(commandToken,"-user",2) &&
                                             commandTokens.hasMoreTokens())
                             tempNodeInfo.user = commandTokens.nextToken();
                            if(Utils.significantMatch(commandToken,"-password",2) &&
                                             commandTokens.hasMoreTokens())
                             tempNodeInfo.password = commandTokens.nextToken();

                            NodeType nt = NodeManager.getImportedNodeType(commandToken.substring(1));
                            if(nt != null)
                             {
                               tempNodeInfo.nodeType = nt.type;
                               tempNodeInfo.nodeSubType = nt.subtype;
                             }
                          }
                        }

                        // A node name is required. A name that already exists in the options is
                        // refused rather than overwritten.
                        if(tempNodeInfo.name.length() > 0)
                        {
                          if(options.findNode(tempNodeInfo.name) == null)
                          {
                            tempBook.addSwitch(tempNodeInfo,false);
                            term.println("\""+tempNodeInfo.name+"\" has been added to the address book.");
                          }
                          else term.printlnerror("ERROR: The node \""+tempNodeInfo.name+
                                                                          "\" already exists.");
                        }
                        else term.printlnerror("ERROR: You must specify a node name with the -name option.");
                      }
                      else term.printlnerror("Not allowed when running in READ-ONLY configuration mode.");
                  }
                  if(verb.equals("**"))
                  {
                      // The first node list stays in this tab, the others open new CLI tabs
                      commandIntercepted = true;
                      String nodenamesForCurrentTab = null;
                      Vector<String> nodenames = new Vector<String>();
                      while(commandTokens.hasMoreTokens())
                       if(nodenamesForCurrentTab == null)
                        nodenamesForCurrentTab = commandTokens.nextToken().replace(',',' ');
                       else nodenames.add(commandTokens.nextToken().replace(',',' '));

                      // With only one node list, "**" is not intercepted and the line falls
                      // through. With more, the extra lists open new tabs and this tab continues
                      // as "*" with the first list.
                      if(nodenames.size() > 0)
                      {
                         addedCLITabControllers = mainFrame.addCLITabConnections(
                                  (String[])nodenames.toArray(new String[0]));

                         if(nodenamesForCurrentTab != null)
                         {
                           verb = "*";
                           afterverb = nodenamesForCurrentTab;
                           commandTokens = new StringTokenizer(afterverb);
                         }
                      }
                      else commandIntercepted = false;
                  }
                  // The verbs em, em+, "+", "@" and "*" all connect. "*" needs a node name, either
                  // attached to it or following it, that is more than just asterisks.
                  if((verb.compareToIgnoreCase("em") == 0 ||
                       verb.compareToIgnoreCase("em+") == 0 || verb.equals("+") ||
                       verb.equals("@") || (verb.startsWith("*") && !verb.startsWith("**") &&
                      (commandTokens.hasMoreTokens() ||
                      (verb.length() > 1)) && afterverb.replace('*',' ').trim().length() > 0)) &&
                         nodeManager.commandInterceptionAllowed(verb))
                  {
                      commandIntercepted = true;
                      String nodelist = afterverb;
                      boolean useExistingConnection = false;
                      if(verb.equals("@"))
                       useExistingConnection = true;
                      else if(verb.length() > 1 && verb.startsWith("*"))
                      {
                        if(nodelist != null)
                         nodelist = verb.substring(1)+' '+nodelist;
                        else nodelist = verb.substring(1);
                      }

                      if(nodelist != null)
                      {
                          if(nodelist.length() > 0)
                          {
                                // em and "*" replace the current selection. em+ and "+" add to it.
                                // "@" adds using existing connections only.
                                if(verb.compareToIgnoreCase("em+") != 0 &&
                                    !verb.equals("+") && !useExistingConnection)
                                {
                                    nodeManager.deselectAll();
                                }
                                connect(nodelist,false,useExistingConnection);
                          }
                      }
                      else nodeManager.deselectAll();
                  }
                  if(verb.compareToIgnoreCase("em-") == 0 || verb.equals("-"))
                  {
                      commandIntercepted = true;
                      passThroughMode = false;
                      String[] selectedNodes = nodeManager.getSelectedNodeList();
                      // Each token deselects every selected node whose name contains it, ignoring
                      // case. For example, "em- ab" deselects both "lab1" and "abc".
                      // passThroughMode is off only while this runs.
                      while(commandTokens.hasMoreTokens())
                      {
                          commandToken = commandTokens.nextToken(" ").toLowerCase();
                          for(int nodeIndex=0; nodeIndex<selectedNodes.length; nodeIndex++)
                          if(selectedNodes[nodeIndex].toLowerCase().indexOf(commandToken) != -1)
                          {
                              nodeManager.deselect(selectedNodes[nodeIndex]);
                          }
                      }
                      updateConnectionStatus();
                      nodeManager.countGroup();
                      passThroughMode = true;
                  }
                  if((verb.compareToIgnoreCase("watch") == 0 || verb.compareToIgnoreCase("graph") == 0)
                               && nodeManager.numberSelected > 0)
                  {
                      commandIntercepted = true;
                      boolean syntaxerror = false;
                      String cmd;
                      try
                      {
                        // The rest of the line is taken as one token. A leading quote means a list
                        // of the form "cmd1","cmd2". The tokenizer switches its delimiter to the
                        // double quote, so commas between the quoted parts are checked and any
                        // other text between them is a syntax error.
                        commandToken = commandTokens.nextToken("\n").trim();

                        if(commandToken.trim().length() > 0)
                        {
                          if(commandToken.startsWith("\""))
                          {
                            // Each quoted list replaces any previous watch commands.
                            currentWatchCommands.clear();
                            StringTokenizer tok = new StringTokenizer(commandToken.substring(1));
                            while(tok.hasMoreTokens() && !syntaxerror)
                            {
                              cmd = tok.nextToken("\"");
                              if(nodeManager.rightJustifyAllowed(cmd))
                                checkForWatchRightJustify  = true;
                              currentWatchCommands.add(new WatchCommand(cmd,
                                                          nodeManager.getSelectedNodeList()));
                              if(tok.hasMoreTokens())
                              {
                                String comma = tok.nextToken("\"");
                                if(comma.length() > 0 && !comma.equals(","))
                                 syntaxerror  = true;
                              }
                            }

                            if(!syntaxerror)
                            {
                                watchRightJustify = false;
                                mainFrame.setLeftRightVisible(checkForWatchRightJustify);
                                watch();
                            }
                          }
                          else watch(commandToken);
                        }
                        else syntaxerror = true;
                      }
                      catch (NoSuchElementException exc)
                       { syntaxerror = true; }

                      if(syntaxerror)
                          term.println("Syntax for command:\r\n   "+verb+" <command>\r\n"+
                             "   "+verb+" \"<command1>\",\"<command2>\",...");
                  }
                  if(verb.compareToIgnoreCase("plugin") == 0)
                  {
                     commandIntercepted = true;
                     if(options.plugins.size() == 0)
                       term.println("No CLI*manager plugins have been installed.");
                     else
                     {
                       term.println("List of installed plugins: ");
                       for(int j=0; j<options.plugins.size(); j++)
                       {
                         Class plugin = (Class) options.plugins.get(j);
                         try
                         {
                             term.println("\t"+plugin.getField("title").get(null).toString());
                         }
                         catch (NoSuchFieldException exc) { }
                         catch (IllegalAccessException exc) { }
                       }
                     }
                  }

                  if(Utils.significantMatch(verb,"savecomponent",8))
                  {
                      commandIntercepted = true;
                      ArgumentParser ap = new ArgumentParser();
                      ap.defineArgument("-Node","node",true);
                      ap.defineArgument("-Comp","comp",true);
                      ap.defineArgument("-ALL",true);
                      ap.defineArgument("-Filename","filename",false);
                      ap.defineArgument("-NOSub",true);
                      ap.defineArgument("-Default",true);
                      ap.defineArgument("-Append",true);
                      ap.defineArgument("-NOCache",true);
                      ap.defineArgument("-Link","link",true);
                      if(ap.parse(afterverb))
                      {
                        String comp = ap.getArgument("comp");
                        String filename = ap.getArgument("filename");
                        String link = ap.getArgument("link");
                        // -ALL only applies when no -Comp is given.
                        boolean allComponents = (comp == null) && (ap.getArgument("-ALL") != null);
                        boolean subcomponents = true;
                        if(ap.getArgument("-NOSub") != null)
                         subcomponents = false;
                        boolean defaults = false;
                        if(ap.getArgument("-Default") != null)
                          defaults = true;
                        boolean append = false;
                        if(ap.getArgument("-Append") != null)
                         append = true;
                        boolean cache = true;
                        if(ap.getArgument("-NOCache") != null)
                         cache = false;

                        error = false;
                        // Exactly one connected node is required, because the component is saved
                        // from a single node.
                        if(nodeManager.numberSelected > 1)
                        {
                          term.printlnerror("ERROR: More than one node is connected.");
                          error = true;
                        }
                        if(nodeManager.numberSelected < 1)
                        {
                          term.printlnerror("ERROR: No nodes are connected.");
                          error = true;
                        }
                        if(!error)
                        {
                          Node targetNode = nodeManager.getFirstSelectedNode();
                          if(targetNode == null)
                           term.printlnerror("ERROR: No nodes are connected.");
                          else if(!targetNode.canSaveComponent())
                           term.printlnerror("ERROR: "+targetNode.errorString);
                          else
                          {
                            try
                            {
                              if(append)
                               term.println("Appending to "+new File(filename).getAbsolutePath());
                              else term.println("Saving to "+new File(filename).getAbsolutePath());
                              if(!targetNode.saveComponent(comp,filename,subcomponents,
                                                            append,defaults,link))
                               term.printlnerror("ERROR: "+targetNode.errorString);
                            }
                            catch (NodeFailedException exc)
                            {
                              term.printlnerror("ERROR: "+exc.getMessage());
                              updateConnectionStatus();
                            }
                          }
                        }
                      }
                      else
                      {
                        term.printlnerror("ERROR: "+ap.errorString);
                        term.println();
                        term.println("Syntax for command:\n");
                        term.println("   SAVECOMPonent [options] [-Comp \"<component>\" | -ALL] -File \"<filename>\"");
                        term.println();
                        term.println("   Available options include:");
                        term.println("      -Append      Appends to the file instead of overwriting");
                        term.println("      -Default     Turn on provisioning of default values");
                        term.println("      -NOCache     Turn off attribute type caching");
                        term.println("      -NOSub       Turn off collection of subcomponents");
                        term.println("      -Link <comp> Follows links to components containing <comp>");
                      }
                  }

                  if(verb.equalsIgnoreCase("unlockcli"))
                  {
                    commandIntercepted = true;
                    if(afterverb != null && afterverb.length() > 0)
                    {
                        if(MainOptions.prefsPassword == null)
                        {
                            try
                            {
                                String username = LoginBanner.getDefaultUsername();
                                // One argument is the password and the user name defaults to the
                                // login banner user. Two arguments are user name then password. No
                                // arguments throws, which shows the syntax.
                                String password = commandTokens.nextToken(" ");
                                if(commandTokens.hasMoreTokens())
                                {
                                    username = password;
                                    password = commandTokens.nextToken(" ");
                                }
                                // Only a verified login stores the user name and password for the
                                // session. While a password is stored, a second unlock is refused.
                                if (options.checkStoredPasswordEncryptionKey(username, password.toCharArray()))
                                {
                                    MainOptions.prefsUser = username;
                                    MainOptions.prefsPassword = password.toCharArray();
                                    term.println("CLI*manager login accepted.  Settings are now unlocked.");
                                }
                                else
                                {
                                    term.printlnerror("ERROR: CLI*manager login incorrect.");
                                }
                            }
                            catch(NoSuchElementException e)
                            {
                                term.println("Syntax for command:\n   UNLOCKCLI <username> <password>");
                            }
                        }
                        else
                        {
                            term.println("Already unlocked.");
                        }
                    }
                    else
                    {
                        if(MainOptions.prefsPassword != null)
                        {
                            term.println("CLI*manager settings for this session have already been unlocked.");
                        }
                        else
                        {
                            term.println("Syntax for command:");
                            term.println("   UNLOCKCLI [<username>] <password>");
                        }
                    }
                  }

                  if(Utils.significantMatch(verb,"absave",6))
                  {
                    commandIntercepted = true;
                    if(!frameManager.readOnly)
                    {
                      if(tempBook == null)
                      {
                        term.printlnerror("ERROR: No address book has been loaded.");
                      }
                      else
                      {
                          ArgumentParser ap = new ArgumentParser();
                          ap.defineArgument("-password", "password", true);
                          ap.defineArgument("filename", true);
                          if(ap.parse(afterverb))
                          {
                              String filename = ap.getArgument("filename");
                              String password = ap.getArgument("password");

                              if(filename != null)
                              {
                                    tempBook.setEncryptionFilename(filename);
                              }
                              if(password != null)
                                  tempBook.setOverridePassword(password.toCharArray());
                              
                              // The book is marked loaded before saving, so a book built from
                              // scratch can also be saved.
                              tempBook.loaded = true;
                              tempBook.save();
                              term.println("Address book saved.");
                          }
                          else
                          {
                              term.printlnerror("ERROR: " + ap.errorString);
                              term.println();
                              term.println("Syntax for command:");
                              term.println("   ABSAVE [-password <password>] [<filename>]");
                          }
                      }
                    }
                    else term.printlnerror("Not allowed when running in READ-ONLY configuration mode.");
                  }
                  if(verb.compareToIgnoreCase("abclear") == 0)
                  {
                      commandIntercepted = true;
                      if(!frameManager.readOnly)
                      {
                        tempBook = new AddressBook();
                        term.println("Temporary address book cleared.");
                      }
                      else term.printlnerror("Not allowed when running in READ-ONLY configuration mode.");
                  }
                  if(Utils.significantMatch(verb,"abload",6))
                  {
                      commandIntercepted = true;
                      if(!frameManager.readOnly)
                      {
                          ArgumentParser ap = new ArgumentParser();
                          ap.defineArgument("-password", "password", true);
                          ap.defineArgument("filename", false);

                          if(ap.parse(afterverb))
                          {
                              String filename = ap.getArgument("filename");
                              String password = ap.getArgument("password");

                              tempBook = new AddressBook();
                              tempBook.setEncryptionFilename(filename);

                              if(password != null)
                              {
                                  tempBook.setOverridePassword(password.toCharArray());
                              }
                              else
                              {
                                  // Without -password, the book password is looked up from the
                                  // session login. A failed lookup is ignored, and the load below
                                  // reports the bad password.
                                  try { tempBook.lookup(MainOptions.prefsUser, MainOptions.prefsPassword); }
                                  catch(LoginException e) { /* Ignored */ }
                              }

                              try
                              {
                                  tempBook.load(MainOptions.prefsUser, MainOptions.prefsPassword);
                                  term.println("Address book loaded.");
                              }
                              catch(BadAddressbookPasswordException e)
                              {
                                  term.printlnerror("ERROR: Incorrect address book password.");
                              }
                              catch(AddressBookInvalidException e)
                              {
                                  term.printlnerror("ERROR: " + e.getMessage());
                              }
                          }
                          else
                          {
                              term.printlnerror("ERROR: " + ap.errorString);
                              term.println();
                              term.println("Syntax for command:");
                              term.println("   ABLOAD [-password <password>] <filename>");
                          }
                      }
                      else term.printlnerror("Not allowed when running in READ-ONLY configuration mode.");
                  }
                  if(Utils.significantMatch(verb,"abupload",4))
                  {
                      commandIntercepted = true;
                      error = false;
                      if(!frameManager.readOnly)
                      {
                        if(tempBook == null)
                        {
                          term.printlnerror("ERROR: No address book has been loaded.");
                        }
                        else
                        {
                            // Options given here overwrite the book's stored upload settings.
                            // Host, user, password, file and book password must all be non-empty,
                            // from options or from earlier configuration.
                            if(afterverb != null && afterverb.trim().length() > 0)
                            {
                                ArgumentParser ap = new ArgumentParser();
                                ap.defineArgument("-Username","username",false);
                                ap.defineArgument("-Password","password",false);
                                ap.defineArgument("-BookPassword","bookpassword",false);
                                ap.defineArgument("-Host","host",false);
                                ap.defineArgument("filename",false);
                                // parse the command
                                if(ap.parse(afterverb))
                                {
                                    tempBook.remoteConfigFile = ap.getArgument("filename");
                                    tempBook.remoteConfigUser = ap.getArgument("username");
                                    tempBook.remoteConfigPassword = ap.getArgument("password");
                                    tempBook.remoteConfigAddress = ap.getArgument("host");
                                    tempBook.remoteConfigBookPassword = ap.getArgument("bookpassword");
                                }
                                else error = true;
                            }

                            if(!error && tempBook.remoteConfigAddress.length() > 0 &&
                                     tempBook.remoteConfigUser.length() > 0 &&
                                     tempBook.remoteConfigPassword.length() > 0 &&
                                     tempBook.remoteConfigFile.length() > 0 &&
                                     tempBook.remoteConfigBookPassword.length() > 0)
                            {
                                term.print("Uploading...");
                                try
                                {
                                    // The upload reports through the main frame controller's
                                    // console handler, not through this tab's.
                                    options.consoleHandler =
                                        mainFrame.controller.nodeManager.consoleHandler;
                                    tempBook.upload();
                                    term.println(" Done.");
                                }
                                catch(BadAddressbookPasswordException e)
                                {
                                    term.printlnerror(" Failed.");
                                }
                                catch(Exception e)
                                {
                                    term.printlnerror(" Failed.\r\n" + e.getMessage());
                                }
                            }
                            else
                            {
                               error = true;
                            }

                            if(error)
                            {
                              term.printlnerror("ERROR: Upload has not been configured for this address book,");
                              term.printlnerror("       and sufficient options were not specified.");

                              term.println();
                              term.println("Syntax for command:");
                              term.println("   ABUPload [<options>] [<filename>]");

                              term.println();
                              term.println("Accepted options are:");
                              term.println("   -h <address>          Specifies the FTP host");
                              term.println("   -u <user>             Specifies the FTP user");
                              term.println("   -p <password>         Specifies the FTP password");
                              term.println("   -bookp <bookpassword> Specifies the book password");
                            }
                        }
                      }
                      else term.printlnerror("Not allowed when running in READ-ONLY configuration mode.");
                  }
                  if(Utils.significantMatch(verb,"abremote",5))
                  {
                      commandIntercepted = true;
                      error = false;
                      if(!frameManager.readOnly)
                      {
                        if(tempBook == null)
                          tempBook = new AddressBook();
                        if(afterverb != null && afterverb.trim().length() > 0)
                        {
                            ArgumentParser ap = new ArgumentParser();
                            ap.defineArgument("-Username","username",false);
                            ap.defineArgument("-Password","password",false);
                            ap.defineArgument("-BookPassword","bookpassword",false);
                            ap.defineArgument("-Host","host",false);
                            ap.defineArgument("filename",false);
                            // parse the command
                            if(ap.parse(afterverb))
                            {
                                // Remote configuration is switched on with overwrite and discard
                                // both set. The values are only stored here; nothing is fetched.
                                tempBook.remoteConfigEnabled = true;
                                tempBook.remoteConfigOverwrite = true;
                                tempBook.remoteConfigDiscard = true;
                                tempBook.remoteConfigFile = ap.getArgument("filename");
                                tempBook.remoteConfigUser = ap.getArgument("username");
                                tempBook.remoteConfigPassword = ap.getArgument("password");
                                tempBook.remoteConfigAddress = ap.getArgument("host");
                                tempBook.remoteConfigBookPassword = ap.getArgument("bookpassword");
                                term.println("Remote update has been configured.");
                            }
                            else
                            {
                               term.printlnerror("ERROR: "+ap.errorString);
                               term.println();
                               error = true;
                            }
                        }
                        else error = true;

                        if(error)
                        {
                            term.println("Syntax for command:");
                            term.println("   ABREMote [<options>] [<filename>]");
                            term.println();
                            term.println("Accepted options are:");
                            term.println("   -h <address>          Specifies the FTP host");
                            term.println("   -u <user>             Specifies the FTP user");
                            term.println("   -p <password>         Specifies the FTP password");
                            term.println("   -bookp <bookpassword> Specifies the book password");
                        }
                      }
                      else term.printlnerror("Not allowed when running in READ-ONLY configuration mode.");
                  }
                  if(Utils.significantMatch(verb,"abclearservers",8))
                  {
                    commandIntercepted = true;
                    if(!frameManager.readOnly)
                    {
                      if(tempBook == null)
                         tempBook = new AddressBook();
                      tempBook.clearCLIServers();
                      term.println("All CLI*servers have been removed from the temporary address book.");
                    }
                    else term.printlnerror("Not allowed when running in READ-ONLY configuration mode.");
                  }
                  if(Utils.significantMatch(verb,"abaddserver",6))
                  {
                      commandIntercepted = true;
                      error = false;
                      if(!frameManager.readOnly)
                      {
                        if(tempBook == null)
                          tempBook = new AddressBook();
                        if(afterverb != null && afterverb.trim().length() > 0)
                        {
                            ArgumentParser ap = new ArgumentParser();
                            ap.defineArgument("-Name","name",false);
                            ap.defineArgument("-Address","address",false);
                            ap.defineArgument("-POrt","port",false);
                            ap.defineArgument("-Password","password",true);
                            ap.defineArgument("-ALARMs",true);
                            ap.defineArgument("-COLLAB",true);

                            // parse the command
                            if(ap.parse(afterverb))
                            {
                                CLIServer tempServer;
                                // The port must be an integer. The password is optional, and
                                // -alarms and -collab turn on the server's functions.
                                if(ap.getArgument("password") != null)
                                  tempServer = new CLIServer(ap.getArgument("name"),
                                     ap.getArgument("address"),Integer.parseInt(ap.getArgument("port")),
                                        ap.getArgument("password"));
                                else tempServer = new CLIServer(ap.getArgument("name"),
                                                     ap.getArgument("address"),
                                                     Integer.parseInt(ap.getArgument("port")));
                                tempServer.alarmsOn = ap.getArgument("-ALARMs") != null;
                                tempServer.collaboration = ap.getArgument("-COLLAB") != null;
                                tempBook.addCLIServer(tempServer);

                                term.println("A CLI*server has been attached to the " +
                                   "temporary address book.");
                                if(!tempServer.alarmsOn && !tempServer.collaboration)
                                  term.println("Warning: No functions have been enabled for this server.");
                            }
                            else
                            {
                              term.printlnerror("ERROR: "+ap.errorString);
                              term.println();
                              error = true;
                            }
                        }
                        else error = true;

                        if(error)
                        {
                            term.println("Syntax for command:");
                            term.println("   ABADDServer [<options>]");
                            term.println();
                            term.println("Accepted options are:");
                            term.println("   -n <name>      Specifies the server name");
                            term.println("   -a <address>   Specifies the server address");
                            term.println("   -po <port>     Specifies the server port");
                            term.println("   -p <password>  Specifies the server password, if required");
                            term.println("   -alarms        Enables alarms for the server");
                            term.println("   -collab        Enables a collaboration directory for the server");
                        }
                      }
                      else term.printlnerror("Not allowed when running in READ-ONLY configuration mode.");
                  }
                  if(Utils.significantMatch(verb,"abdownload",6))
                  {
                      commandIntercepted = true;
                      error = false;
                      if(!frameManager.readOnly)
                      {
                          if(tempBook == null)
                              tempBook = new AddressBook();

                          if(afterverb != null && afterverb.trim().length() > 0)
                          {
                              ArgumentParser ap = new ArgumentParser();
                              ap.defineArgument("-Username", "username",false);
                              ap.defineArgument("-Password", "password",false);
                              ap.defineArgument("-BookPassword", "bookpassword",false);
                              ap.defineArgument("-Host", "host", false);
                              ap.defineArgument("filename", false);

                              // parse the command
                              if(ap.parse(afterverb))
                              {
                                  tempBook.remoteConfigFile = ap.getArgument("filename");
                                  tempBook.remoteConfigUser = ap.getArgument("username");
                                  tempBook.remoteConfigPassword = ap.getArgument("password");
                                  tempBook.remoteConfigAddress = ap.getArgument("host");
                                  tempBook.remoteConfigBookPassword = ap.getArgument("bookpassword");
                              }
                              else
                              {
                                  error = true;
                              }
                          }

                          // The same five settings as for upload must be non-empty before a
                          // download is tried.
                          if(!error && tempBook.remoteConfigAddress.length() > 0 &&
                                   tempBook.remoteConfigUser.length() > 0 &&
                                   tempBook.remoteConfigPassword.length() > 0 &&
                                   tempBook.remoteConfigFile.length() > 0 &&
                                   tempBook.remoteConfigBookPassword.length() > 0)
                          {
                              term.print("Downloading...");
                              try
                              {
                                  options.consoleHandler = mainFrame.controller.nodeManager.consoleHandler;
                                  tempBook.download(MainOptions.prefsUser, MainOptions.prefsPassword);
                                  term.println(" Done.");
                              }
                              catch(FTPException e)
                              {
                                  term.printlnerror(" Failed.\r\n" + e.getMessage());
                              }
                              catch(BadAddressbookPasswordException e)
                              {
                                  term.printlnerror(" Failed.\r\n" + e.getMessage());
                              }
                              catch(AddressBookInvalidException e)
                              {
                                  term.printlnerror(" " + e.getMessage() + ".");
                              }
                              catch(IOException e)
                              {
                                  term.printlnerror(" Failed.\r\n" + e.getMessage());
                              }
                          }
                          else
                          {
                               error = true;
                          }

                          if(error)
                          {
                            term.printlnerror("ERROR: Download has not been configured for this address book,");
                            term.printlnerror("       and sufficient options were not specified.");

                            term.println();
                            term.println("Syntax for command:");
                            term.println("   ABDOWNload [<options>] [<filename>]");

                            term.println();
                            term.println("Accepted options are:");
                            term.println("   -h <address>          Specifies the FTP host");
                            term.println("   -u <user>             Specifies the FTP user");
                            term.println("   -p <password>         Specifies the FTP password");
                            term.println("   -bookp <bookpassword> Specifies the book password");
                          }
                      }
                      else term.printlnerror("Not allowed when running in READ-ONLY configuration mode.");
                  }
                  if(Utils.significantMatch(verb,"abimport",5))
                  {
                    commandIntercepted  = true;
                    if(!frameManager.readOnly)
                    {
                       if(tempBook == null)
                         tempBook = new AddressBook();

                       ArgumentParser ap = new ArgumentParser();
                       ap.defineArgument("-book","book",true);
                       ap.defineArgument("-proxy","proxy",true);
                       ap.defineArgument("-proxyhost","proxyhost",true);
                       ap.defineArgument("-proxyuser","proxyuser",true);
                       ap.defineArgument("-proxypassword","proxypassword",true);
                       ap.defineArgument("-clear",true);
                       ap.defineArgument("-FTP","profile",true);
                       ap.defineArgument("-Username","username",true);
                       ap.defineArgument("-Password","password",true);
                       ap.defineArgument("-Host","host",true);
                       ap.defineArgument("filename",false);
                       if(ap.parse(afterverb))
                       {
                         String book = ap.getArgument("book");
                         String proxyName = ap.getArgument("proxy");
                         String proxyHost = ap.getArgument("proxyhost");
                         String proxyUser = ap.getArgument("proxyuser");
                         String proxyPassword = ap.getArgument("proxypassword");
                         String filename = ap.getArgument("filename");
                         boolean clearBeforeImport = false;
                         if(ap.getArgument("-clear") != null)
                          clearBeforeImport = true;
                         String ftpuser = ap.getArgument("username");
                         String ftppassword = ap.getArgument("password");
                         String ftpaddress = ap.getArgument("host");
                         String profileName = ap.getArgument("profile");
                         error = false;
                         boolean usingFtp = false;

                         // -book replaces the temporary book with the named book from the book
                         // folder. Only in that case is the book saved after a successful import.
                         if(book != null)
                         {
                           File bookFile = new File(MainOptions.getBookFolder(MainOptions.prefsNode),book);
                           if(bookFile.exists())
                           {
                             tempBook = new AddressBook();
                             tempBook.setEncryptionFilename(bookFile.getAbsolutePath());
                             try
                             {
                               tempBook.lookup(MainOptions.prefsUser,MainOptions.prefsPassword);
                               try
                               {
                                 tempBook.load(MainOptions.prefsUser,MainOptions.prefsPassword);
                               }
                               catch(BadAddressbookPasswordException exc)
                               {
                                 error = true;
                                 term.printlnerror("ERROR: Incorrect address book password.");
                               }
                               catch(AddressBookInvalidException exc)
                               {
                                 error = true;
                                 term.printlnerror("ERROR: "+exc.getMessage());
                               }
                             }
                             catch(LoginException e)
                             {
                               error = true;
                               term.printError("ERROR: Unable to lookup address book password.  The profile password is not known.");
                             }
                           }
                           else
                           {
                             error = true;
                             term.printlnerror("ERROR: The address book \""+
                                               bookFile.getAbsolutePath()+" does not exist.");
                           }
                         }

                         // A proxy is added only when host, user and password are all given.
                         // Giving some but not all of them is an error.
                         if(proxyHost != null || proxyUser != null || proxyPassword != null)
                         {
                           if((proxyHost != null) && (proxyUser != null) && (proxyPassword != null))
                           {
                             Proxy proxy = new Proxy();
                             proxy.name = proxyName;
                             proxy.addField("address",proxyHost);
                             proxy.addField("user",proxyUser);
                             proxy.addField("password",proxyPassword);
                             proxy.method = 0;
                             tempBook.addProxy(proxy);
                           }
                           else
                           {
                             error = true;
                             term.printlnerror("ERROR: Missing option.  For a new proxy, specify all of:");
                             term.printlnerror("       -proxyHost <host>");
                             term.printlnerror("       -proxyuser <user>");
                             term.printlnerror("       -proxypassword <password>");
                           }
                         }

                         // An FTP profile fills in the host, user and password. Separately given
                         // -h, -u and -p values are overwritten by it.
                         if(profileName != null)
                         {
                            FileServerProfile profile = MainOptions.getFTPProfile(profileName);
                            if(profile != null)
                            {
                               ftpaddress = profile.address;
                               ftpuser = profile.username;
                               ftppassword = profile.password;
                            }
                            else
                            {
                              term.printlnerror("ERROR: Unknown FTP profile '"+profileName+"'.");
                              error = true;
                            }
                         }

                         // Using FTP at all requires all three values. Giving some but not all is
                         // an error.
                         if(ftpaddress != null || ftpuser != null || ftppassword != null)
                         {
                            usingFtp = true;

                            if(ftpaddress == null || ftpuser == null || ftppassword == null)
                            {
                                 error = true;
                                 term.printlnerror("ERROR: Missing option.  Use -ftp <profile>, or specify all of:");
                                 term.printlnerror("       -h <host> -u <user> -p <password>");
                            }
                         }

                         if(!error)
                         {
                          File f = new File(filename);
                          int nodesImported = 0;
                          try
                          {
                              if(!usingFtp)
                               nodesImported = tempBook.importFromTextFile(f,clearBeforeImport,proxyName);
                              else
                              {
                                 try
                                 {
                                   nodesImported = tempBook.importFromFTP(ftpaddress,ftpuser,ftppassword,
                                         filename,clearBeforeImport,proxyName);
                                 }
                                 catch(FTPException e)
                                 {
                                     term.printlnerror("FTP ERROR: "+e.getMessage());
                                 }
                              }
                            
                              // A count of zero is reported as "no nodes found", including when
                              // the FTP transfer failed.
                              if(nodesImported > 0)
                              {
                                 term.println(nodesImported+" nodes were imported from \""+f.getName()+"\".");
                                 if(book != null)
                                   tempBook.save();
                              }
                              else
                              {
                                 term.printlnerror("ERROR: No nodes were found in \""+f.getName()+"\".");
                              }
                          }
                          catch(FileNotFoundException e)
                          {
                             term.printlnerror("ERROR: Import file \""+f.getAbsolutePath()+"\" not found.");
                          }
                          catch(IOException e)
                          {
                             term.printlnerror("ERROR: There was a problem reading the import file.");
                          }

                         }
                       }
                       else
                       {
                         term.printlnerror("ERROR: "+ap.errorString);
                         term.println();
                         term.println("Syntax for command:");
                         term.println("   ABIMPort [<options>] <filename>");
                         term.println();
                         term.println("Each line in the file should have the following fields:");
                         term.println("   nodename  user  password  address  nodetype");
                         term.println();
                         term.println("The following nodetypes are recognized in the last field:");
                         term.println("   6400       accelar    bayrs      shasta     om1000");
                         term.println("   7400       1200       baystack   ope        bts");
                         term.println("   15000      8100       bps        contivity");
                         term.println("   20000      8600       alteon     ces");
                         term.println();
                         term.println("Accepted options are:");
                         term.println("   -book               Imports into the specified book");
                         term.println("   -clear              Clears existing nodes before importing");
                         term.println("   -proxy <proxy>      Sets the proxy name for all imported entries");
                         term.println("   -proxyhost <addr>   Sets the proxy host for all imported entries");
                         term.println("   -proxyuser <user>   Sets the proxy user for all imported entries");
                         term.println("   -proxypassword <pw> Sets the proxy password for all imported entries");
                         term.println("   -ftp <profile>      Gets the import file from a defined FTP profile");
                         term.println("   -h <address>        Specifies an FTP host for the import file");
                         term.println("   -u <user>           Specifies an FTP user for the import file");
                         term.println("   -p <password>       Specifies an FTP password for the import file");
                      }
                     }
                     else term.printlnerror("Not allowed when running in READ-ONLY configuration mode.");
                  }

                  if(verb.equalsIgnoreCase("mapsites"))
                  {
                    commandIntercepted = true;
                    if(!frameManager.readOnly)
                    {
                      ArgumentParser ap = new ArgumentParser();
                      ap.defineArgument("-clearmaps",true);
                      ap.defineArgument("-clearnodes",true);
                      if(ap.parse(afterverb))
                      {
                        boolean clearMaps = ap.getArgument("-clearmaps") != null;
                        boolean clearNodes = ap.getArgument("-clearnodes") != null;
                        int mapsGenerated  = 0;

                        // The map panel is created on demand before it is used.
                        if(mainFrame != null && mainFrame.mapPanel == null)
                          mainFrame.setMapOpened(true);
                        mapsGenerated = mainFrame.mapPanel.buildMapsFromSites(tempBook,clearMaps,
                                                  clearNodes,null);

                        if(mapsGenerated > 0)
                        {
                          term.println(mapsGenerated+" map entries were generated from site data.");
                        }
                        else term.printlnerror("ERROR: No sites were found in the \"" +
                                                                 tempBook + "\" address book.");
                      }
                      else
                      {
                        term.printlnerror("ERROR: "+ap.errorString);
                        term.println();
                        term.println("Syntax for command:");
                        term.println("   MAPSITES [<options>]");
                        term.println();
                        term.println("Accepted options are:");
                        term.println("   -clearmaps      Removes maps not found in the import file");
                        term.println("   -clearnodes     Removes map nodes not found in the import file");
                      }
                    }
                    else term.printlnerror("Not allowed when running in READ-ONLY configuration mode.");
                  }

                  if(Utils.significantMatch(verb,"mapimport",6))
                  {
                    commandIntercepted = true;
                    if(!frameManager.readOnly)
                    {
                       ArgumentParser ap = new ArgumentParser();
                       ap.defineArgument("-clearmaps",true);
                       ap.defineArgument("-clearnodes",true);
                       ap.defineArgument("-clearlinks",true);
                       ap.defineArgument("-FTP","profile",true);
                       ap.defineArgument("-Username","username",true);
                       ap.defineArgument("-Password","password",true);
                       ap.defineArgument("-Host","host",true);
                       ap.defineArgument("filename",false);

                       if(ap.parse(afterverb))
                       {
                         String filename = ap.getArgument("filename");
                         boolean clearMaps = ap.getArgument("-clearmaps") != null;
                         boolean clearNodes = ap.getArgument("-clearnodes") != null;
                         boolean clearLinks = ap.getArgument("-clearlinks") != null;
                         String ftpuser = ap.getArgument("username");
                         String ftppassword = ap.getArgument("password");
                         String ftpaddress = ap.getArgument("host");
                         String profileName = ap.getArgument("profile");
                         error = false;
                         boolean usingFtp = false;
                         FileServerProfile profile = null;

                         // A valid profile selects FTP, but explicit -h, -u and -p values replace
                         // it with an unnamed profile when all three are given.
                         if(profileName != null)
                         {
                            profile = MainOptions.getFTPProfile(profileName);
                            if(profile == null)
                            {
                              term.printlnerror("ERROR: Unknown FTP profile '"+profileName+"'.");
                              error = true;
                            }
                            else
                             usingFtp = true;
                         }
  
                         if(ftpaddress != null || ftpuser != null || ftppassword != null)
                         {
                            usingFtp = true;

                            if(ftpaddress != null && ftpuser != null && ftppassword != null)
                             profile = new FileServerProfile(null,ftpaddress,ftpuser,ftppassword);
                            else
                            {
                                 error = true;
                                 term.printlnerror("ERROR: Missing option.  Use -ftp <profile>, or specify all of:");
                                 term.printlnerror("       -h <host> -u <user> -p <password>");
                            }
                         }

                         if(!error)
                         {
                          File f = new File(filename);
                          MapImportResult mapImportResult = null;
                          try
                          {
                              AddressBook importIntoBook = tempBook;

                              if(mainFrame  != null && mainFrame.mapPanel == null)
                                mainFrame.setMapOpened(true);

                              // The import goes into the temporary book, or else the map panel's
                              // current book, or else a new temporary book that is also kept in
                              // tempBook.
                              if(importIntoBook == null && mainFrame != null)
                                  importIntoBook = mainFrame.mapPanel.currentBook;
                              if(importIntoBook == null)
                                  importIntoBook =  tempBook = new AddressBook();

                              if(!usingFtp)
                               mapImportResult = mainFrame.mapPanel.importFromTextFile(f,clearMaps,
                                                                      clearNodes, clearLinks, importIntoBook);
                              else
                              {
                                 try
                                 {
                                   mapImportResult = mainFrame.mapPanel.importFromFTP(profile,
                                             filename,clearMaps,clearNodes,clearLinks,importIntoBook);
                                 }
                                 catch(FTPException e)
                                 {
                                     term.printlnerror("FTP ERROR: "+e.getMessage());
                                 }
                              }

                              if(mapImportResult != null)
                              {
                              term.println("Import results");
                              term.println("   Filename:  " + f.getName());
                              term.println("   New Maps:  " + mapImportResult.getMapCount());
                              MapInfo[] maps = mapImportResult.getMaps();
                              for(int i = 0; i < maps.length; i++)
                              {
                                  term.println("      " + maps[i]);
                              }
                              term.println("   New Nodes: " + mapImportResult.getNodeCount());
                              NodeInfo[] nodes = mapImportResult.getNodes();
                              for(int i = 0; i < nodes.length; i++)
                              {
                                  term.println("      " + nodes[i].name + " on map "
                                      + mainFrame.mapPanel.findMapForNode(nodes[i].name));
                              }
                              term.println("   New Links: " + mapImportResult.getLinkCount());
                              MapLink[] links = mapImportResult.getLinks();
                              for(int i = 0; i < links.length; i++)
                              {
                                  term.println("      " + links[i].toString().trim());
                              }
                              if(mapImportResult.getErrorCount() > 0)
                              {
                                  term.println("   Errors");
                                  String[] errors = mapImportResult.getErrors();
                                  for(int i = 0; i < errors.length; i++)
                                  {
                                      term.printlnerror("      " + errors[i]);
                                  }
                              }
                              }
                          }
                          catch(FileNotFoundException e)
                          {
                              term.printlnerror("ERROR: Import file \"" +
                                  f.getAbsolutePath() + "\" not found.");
                          }
                          catch(IOException e)
                          {
                              term.printlnerror("ERROR: There was a problem reading the import file.");
                          }
                         }
                       }
                       else
                       {
                         term.printlnerror("ERROR: "+ap.errorString);
                         term.println();
                         term.println("Syntax for command:");
                         term.println("   MAPIMPort [<options>] <filename>");
                         term.println();
                         term.println("Each tab-delimited line in the file should have one of these formats:");
                         term.println("   map <name> [<parent>]");
                         term.println("   node <name> <map> [<type> [<x> <y>]]");
                         term.println("   link <type> <from> <fromlabel> <to> <tolabel> [<linklabel>]");
                         term.println("   <nodename> <mapname>");
                         term.println();
                         term.println("Accepted options are:");
                         term.println("   -clearmaps      Removes all maps not found in the import file");
                         term.println("   -clearnodes     Removes all map nodes not found in the import file");
                         term.println("   -clearlinks     Removes all links not found in the import file");
                         term.println("   -ftp <profile>  Gets the import file from a defined FTP profile");
                         term.println("   -h <address>    Specifies an FTP host for the import file");
                         term.println("   -u <user>       Specifies an FTP user for the import file");
                         term.println("   -p <password>   Specifies an FTP password for the import file");
                      }
                     }
                     else term.printlnerror("Not allowed when running in READ-ONLY configuration mode.");
                  }

                  if(verb.compareToIgnoreCase("mapselect") == 0)
                  {
                    commandIntercepted = true;
                    try
                    {
                      String map = commandTokens.nextToken(" ");
                      // A quoted name may contain spaces. For example, the input '"my map"' gives
                      // the token '"my'. The text up to the next quote (' map') is appended, and
                      // the closing quote is consumed as a separate token, leaving "my map".
                      if(map.startsWith("\""))
                      {
                        if(!map.endsWith("\""))
                        {
                          map+=commandTokens.nextToken("\"");
                          commandTokens.nextToken(" ");
                        }
                        else map = map.substring(0,map.length()-1);
                        map  = map.substring(1);
                      }
                      if(mainFrame != null && mainFrame.mapPanel == null)
                        mainFrame.setMapOpened(true);
                      if(!mainFrame.mapPanel.selectMap(map))
                        term.printlnerror("ERROR: Map '"+map+"' not found.");
                      else term.println("Map '"+map+"' selected.");
                    }
                    catch(NoSuchElementException e)
                    {
                      term.println("Syntax for command:");
                      term.println("   MAPSELECT <name>");
                    }
                  }

                  if(Utils.significantMatch(verb,"mapcollect",6))
                  {
                    commandIntercepted = true;
                    if(!frameManager.readOnly)
                    {
                      MapCollectDialog d = new MapCollectDialog(mainFrame,false);
                      d.setOutputToController(true);
                      while(commandTokens.hasMoreTokens())
                      {
                         commandToken = commandTokens.nextToken(" ");
                         if(commandToken.compareToIgnoreCase("-selected") == 0)
                           d.setTargetMode(0);
                         if(commandToken.compareToIgnoreCase("-allnodes") == 0)
                           d.setTargetMode(1);
                         if(commandToken.compareToIgnoreCase("-allmaps") == 0)
                           d.setTargetMode(2);
                      }
                      d.collect(this,tempBook);
                    }
                    else term.printlnerror("Not allowed when running in READ-ONLY configuration mode.");
                  }
                  if(verb.compareToIgnoreCase("clilog") == 0)
                  {
                      commandIntercepted  = true;
                      boolean usingFtp = false;

                      ArgumentParser ap = new ArgumentParser();
                      ap.defineArgument("-FTP","profile",true);
                      ap.defineArgument("-Filename","filename",true);
                      ap.defineArgument("-Directory","directory",true);
                      ap.defineArgument("-Username","username",true);
                      ap.defineArgument("-Password","password",true);
                      ap.defineArgument("-Host","host",true);
                      ap.defineArgument("command",false);

                      if(ap.parse(afterverb))
                      {
                        String path = ap.getArgument("directory");
                        String ftpuser = ap.getArgument("username");
                        String ftppassword = ap.getArgument("password");
                        String ftpaddress = ap.getArgument("host");
                        String profileName = ap.getArgument("profile");

                        // Without -Directory, the working directory is used.
                        if(path == null)
                         path = MainOptions.workingDirectory;

                        if(profileName != null)
                        {
                          FileServerProfile profile = MainOptions.getFTPProfile(profileName);
                          if(profile != null)
                          {
                            ftpaddress = profile.address;
                            ftpuser = profile.username;
                            ftppassword = profile.password;
                          }
                          else
                          {
                            term.printlnerror("ERROR: Unknown FTP profile '"+profileName+"'.");
                          }
                        }

                        if(ftpaddress != null || ftpuser != null || ftppassword != null)
                        {
                          usingFtp = true;

                          if(ftpaddress == null || ftpuser == null || ftppassword == null)
                          {
                            term.printlnerror("ERROR: Missing option for upload.  Use -ftp <profile>, or specify all of:");
                            term.printlnerror("       -h <host> -u <user> -p <password>");
                          }
                        }

                        if(!usingFtp)
                        {
                          File f = new File(path);
                          if(!f.exists() || !f.isDirectory())
                          {
                            term.printlnerror("ERROR: Invalid directory '"+f.getAbsolutePath()+"'.");
                          }
                          else path = f.getPath();
                        }
                      } else term.printlnerror("ERROR: "+ap.errorString);                      
                  }
                  if(verb.compareToIgnoreCase("mapsave") == 0)
                  {
                      commandIntercepted  = true;
                      String path = "", filename = "", ext = "png", maptype = "";
                      String ftpuser = "", ftpaddress = "", ftppassword = "";
                      error = false;
                      boolean allmaps = false, usingFtp = false;
                      boolean web = false;
                      String weblink = null;

                      if(mainFrame != null && mainFrame.mapPanel == null)
                        mainFrame.setMapOpened(true);

                      MapPanel mp = mainFrame.mapPanel;

                      // This boolean is necessary so that the first -<type> token
                      // overrides the defaults
                      boolean linktypechanged = false;
                      
                      while(commandTokens.hasMoreTokens())
                      {
                        commandToken = commandTokens.nextToken(" ");
                        boolean validOption = false;

                        if(commandToken.compareToIgnoreCase("-all") == 0)
                        {
                          validOption = true;
                          allmaps = true;
                        }
                        if(commandToken.compareToIgnoreCase("-web") == 0)
                        {
                          validOption = true;
                          web = true;
                        }
                        // -weblink takes a value, which may be quoted the same way as map names.
                        if(commandToken.compareToIgnoreCase("-weblink") == 0)
                        {
                          validOption = true;
                          weblink = commandTokens.nextToken(" ");
                          if(weblink.startsWith("\""))
                          {
                            if(!weblink.endsWith("\""))
                            {
                              weblink+=commandTokens.nextToken("\"");
                              commandTokens.nextToken(" ");
                            }
                            else weblink = weblink.substring(0,weblink.length()-1);
                            weblink  = weblink.substring(1);
                          }
                        }
                        if(commandToken.compareToIgnoreCase("-atm") == 0)
                        {
                          validOption = true;
                          if(!linktypechanged)
                            mp.clearMapTypes();
                          mp.setMapTypeSelected(4,true);
                          linktypechanged = true;
                        }
                        if(commandToken.compareToIgnoreCase("-ip") == 0)
                        {
                          validOption = true;
                          if(!linktypechanged)
                            mp.clearMapTypes();
                          mp.setMapTypeSelected(1,true);
                          linktypechanged = true;
                        }
                        if(commandToken.compareToIgnoreCase("-user") == 0)
                        {
                          validOption = true;
                          if(!linktypechanged)
                            mp.clearMapTypes();
                          mp.setMapTypeSelected(0,true);
                          linktypechanged = true;
                        }
                        if(Utils.significantMatch(commandToken,"-ethernet",6))
                        {
                          validOption = true;
                          if(!linktypechanged)
                            mp.clearMapTypes();
                          mp.setMapTypeSelected(2,true);
                          linktypechanged = true;
                        }
                        if(commandToken.compareToIgnoreCase("-trunk") == 0)
                        {
                          validOption = true;
                          if(!linktypechanged)
                            mp.clearMapTypes();
                          mp.setMapTypeSelected(3,true);
                          linktypechanged = true;
                        }
                        if(commandToken.compareToIgnoreCase("-png") == 0)
                        {
                            validOption = true;
                            ext = "png";
                        }
                        if(commandToken.compareToIgnoreCase("-jpg") == 0)
                        {
                           validOption = true;
                           ext = "jpg";
                        }
                        if(commandToken.compareToIgnoreCase("-xml") == 0)
                        {
                           validOption = true;
                           ext = "xml";
                        }
                        if((commandToken.compareToIgnoreCase("-map") == 0) &&
                            commandTokens.hasMoreTokens())
                        {
                           validOption = true;
                           try
                           {
                             String map = commandTokens.nextToken(" ");
                             if(map.startsWith("\""))
                             {
                               if(!map.endsWith("\""))
                               {
                                 map+=commandTokens.nextToken("\"");
                                 commandTokens.nextToken(" ");
                               }
                               else map = map.substring(0,map.length()-1);
                               map  = map.substring(1);
                             }
                             if(!mp.selectMap(map))
                             {
                               term.printlnerror("ERROR: Map '"+map+"' not found.");
                               error = true;
                             }
                           }
                           catch(NoSuchElementException e)
                           { error = true; }
                        }
                        if((commandToken.compareToIgnoreCase("-d") == 0) && commandTokens.hasMoreTokens())
                        {
                          validOption = true;
                          path = commandTokens.nextToken(" ");
                          if(path.startsWith("\""))
                          {
                            if(!path.endsWith("\""))
                            {
                              path+=commandTokens.nextToken("\"");
                              commandTokens.nextToken(" ");
                            }
                            else path = path.substring(0,path.length()-1);
                            path  = path.substring(1);
                          }
                        }
                        if((commandToken.compareToIgnoreCase("-f") == 0) && commandTokens.hasMoreTokens())
                        {
                          validOption = true;
                          filename = commandTokens.nextToken(" ");
                          if(filename.startsWith("\""))
                          {
                            if(!filename.endsWith("\""))
                            {
                              filename+=commandTokens.nextToken("\"");
                              commandTokens.nextToken(" ");
                            }
                            else filename = filename.substring(0,filename.length()-1);
                            filename  = filename.substring(1);
                          }

                        }
                        if((commandToken.compareToIgnoreCase("-ftp") == 0) && commandTokens.hasMoreTokens())
                        {
                            validOption = true;
                            String profileName = commandTokens.nextToken(" ");
                            FileServerProfile profile = MainOptions.getFTPProfile(profileName);
                            if(profile != null)
                            {
                               ftpaddress = profile.address;
                               ftpuser = profile.username;
                               ftppassword = profile.password;
                            }
                            else
                            {
                                term.printError("ERROR: Unknown FTP profile '"+profileName+"'.");
                                error = true;
                            }
                        }
                        if((commandToken.compareToIgnoreCase("-u") == 0) && commandTokens.hasMoreTokens())
                        {
                            validOption = true;
                            ftpuser = commandTokens.nextToken(" ");
                        }
                        if((commandToken.compareToIgnoreCase("-p") == 0) && commandTokens.hasMoreTokens())
                        {
                            validOption = true;
                            ftppassword = commandTokens.nextToken(" ");
                        }
                        if((commandToken.compareToIgnoreCase("-h") == 0) && commandTokens.hasMoreTokens())
                        {
                            validOption = true;
                            ftpaddress = commandTokens.nextToken(" ");
                        }

                        if(!validOption)
                        {
                            term.printError("ERROR: Invalid option " + commandToken);
                            error = true;
                        }
                      }

                      // FTP upload is used as soon as any of host, user or password is non-empty,
                      // and then all three are required.
                      if(ftpaddress.length() > 0 || ftpuser.length() > 0 || ftppassword.length() > 0)
                      {
                        usingFtp = true;

                        if(ftpaddress.length() == 0 || ftpuser.length() == 0 || ftppassword.length() == 0)
                        {
                          error = true;
                          term.printlnerror("ERROR: Missing option for upload.  Expecting all of:");
                          term.printlnerror("       -h <host> -u <user> -p <password>");
                        }
                      }

                      if(!usingFtp)
                      {
                        File f = new File(MainOptions.workingDirectory,path);
                        if(f.length() > 0)
                        {
                          if(!f.exists() || !f.isDirectory())
                          {
                            term.printlnerror("ERROR: Invalid directory '"+path+"'.");
                            error = true;
                          }
                          else path = f.getPath();
                        }
                      }

                      if(!error)
                      {
                        // mp.mapType is translated to the name used in saved file names. The code
                        // maps 0 to other, 1 to ip, 2 to ethernet, 3 to trunk, 4 to atm and 5 to
                        // multi.
                        switch(mp.mapType)
                        {
                           case 0: maptype = "other"; break;
                           case 2: maptype = "ethernet"; break;
                           case 1: maptype = "ip"; break;
                           case 3: maptype = "trunk"; break;
                           case 4: maptype = "atm"; break;
                           case 5: maptype = "multi"; break;
                        }

                        if(!usingFtp)
                        {
                          if(!allmaps)
                          {
                            try
                             {
                                term.println("Map saved as: "+mp.saveMap(filename,path,maptype,ext,
                                                                           web,weblink));
                            }
                            catch(Exception e)
                             { e.printStackTrace(); term.println("Unable to save."); }
                          }
                          else
                          {
                            term.println("Saving all maps...");
                            mp.saveAllMaps(path,maptype,ext,web,mp.mapType,weblink);
                            term.println("Done.");
                          }
                        }
                        else
                        {
                          if(!allmaps)
                          {
                            term.print("Uploading... ");
                            try
                            {
                              term.print("Done.  ("+
                                 mp.uploadMap(ftpaddress,ftpuser,ftppassword,
                                                     filename,path,maptype,ext));
                              term.println(")");
                            }
                            catch(FTPException e)
                            {
                              term.printlnerror("Upload failed:\r\n"+e.getMessage());
                            }
                          }
                          else
                          {
                            term.println("Uploading all maps...");
                            try
                            {
                              mp.uploadAllMaps(ftpaddress,ftpuser,ftppassword,
                                          path,maptype,ext);
                              term.println("Done.");
                            }
                            catch(FTPException e)
                            {
                              term.printlnerror("Upload failed:\r\n"+e.getMessage());
                            }
                          }
                        }
                      }
                   }
                   if((verb.equalsIgnoreCase("script") || verb.equalsIgnoreCase("batch") ||
                                     verb.equalsIgnoreCase("cliscript")))
                   {
                       commandIntercepted  = true;
                       // The script runner handles command-complete reporting, so this line does
                       // not fire its own complete event.
                       ignoreCommandCompleteEvent = true;
                       if(commandTokens.hasMoreTokens())
                       {
                        ScriptController scriptcontroller = new ScriptController(this,afterverb);
                        scriptcontroller.run();
                       }
                       else if(cliscriptSnippet == null)
                       {
                        term.printlnerror("ERROR: You must specify a script filename.");
                       }
                       else
                       {
                        // write the snippet to a temp file and run it with a ScriptController
                        try
                        {
                          // A stored snippet is written to a temporary file, run, deleted and then
                          // cleared, so each snippet runs once. The path is quoted so spaces in it
                          // survive argument parsing.
                          File tempfile = File.createTempFile("cliscriptsnippet_",".txt");
                          tempfile.deleteOnExit();
                          PrintWriter pw = new PrintWriter(new FileOutputStream(tempfile));
                          pw.print(cliscriptSnippet);
                          pw.close();
                          ScriptController scriptcontroller = new ScriptController(this,
                                          '"'+tempfile.getAbsolutePath()+'"');
                          scriptcontroller.run();
                          tempfile.delete();
                          cliscriptSnippet = null;
                        }
                        catch(IOException e)
                        { term.println("Unable to run script."); }
                       }
                   }
                  if(((verb.compareToIgnoreCase("commandlog") == 0) ||
                      (verb.compareToIgnoreCase("cmdlog") == 0))
                     && nodeManager.getSelectedNodeType() == 6)
                  {
                      commandIntercepted = true;
                      // Only one command log window is kept. Its close action resets the flag so
                      // that the next command opens a new window.
                      if(!commandLogOpen)
                      {
                          commandLogOpen = true;
                          commandLog = new CommandLogTable(mainFrame, false);
                          commandLog.setLocationRelativeTo(mainFrame);
                          commandLog.setCloseAction(new Runnable()
                          {
                              public void run()
                              {
                                  commandLogOpen = false;
                                  commandLog = null;
                              }
                          });
                          commandLog.setRefreshAction(new Runnable()
                          {
                              public void run()
                              {
                                  issueCommandLogRefreshRequest();
                              }
                          });
                      }
                      refreshCommandLog(commandLog);
                  }

                  if(verb.compareToIgnoreCase("climandebug") == 0)
                  {
                      commandIntercepted  = true;
                      nodeManager.toggleDebugMode();
                      term.print("CLI*manager debug mode is ");
                      if(nodeManager.debugMode)
                       term.println("ON");
                      else term.println("OFF");
                  }
                  if(verb.equalsIgnoreCase("connect") && nodeManager.getSelectedNodeCount() == 0)
                  {
                    commandIntercepted  = true;
                    ArgumentParser ap = new ArgumentParser();
                    ap.defineArgument("-Username","username",false);
                    ap.defineArgument("-Password","password",true);
                    ap.defineArgument("-Type","type",false);
                    ap.defineArgument("-Ssh",true);
                    ap.defineArgument("address",false);
                    error = true;
                    if(ap.parse(afterverb))
                    {
                      String address   = ap.getArgument("address");
                      String user      = ap.getArgument("username");
                      String password  = ap.getArgument("password");
                      NodeType type    = NodeManager.getImportedNodeType(
                                                         ap.getArgument("type"));
                      boolean ssh      = ap.getArgument("-Ssh") != null;
                      // A password set earlier through hiddenPassword is used once and then
                      // cleared.
                      if(password == null)
                      {
                       password = hiddenPassword;
                       hiddenPassword = null;
                      }
                      // The connection is only made when there is a password and the type is a
                      // known node type. The address doubles as the node name.
                      if(password != null && type != null)
                      {
                        error  = false;
                        NodeInfo ni = new NodeInfo();
                        ni.nodeType     = type.type;
                        ni.nodeSubType  = type.subtype;
                        ni.name         = address;
                        ni.address      = address;
                        ni.user         = user;
                        ni.password     = password;
                        ni.bool1        = ssh;
                        term.println("Connecting...");
                        nodeManager.errorString = "";
                        connect(new NodeInfo[] { ni },false,false);
                      }
                    }
                    if(error)
                    {
                        term.println("Syntax for command:");
                        term.println("   connect -u username -p password -t type [-ssh] <address>");
                    }
                  }
                  if(verb.equalsIgnoreCase("ssh") && nodeManager.getSelectedNodeCount() == 0)
                  {
                     commandIntercepted = true;
                     SSH ssh = new SSH();
                     OutputStream terminal_out  = new TerminalOutputStream(term);
                     OutputStream terminal_err  = new TerminalErrorStream(term);
                     OutputStream console_out  = new ConsoleOutputStream(nodeManager.consoleHandler);
                     // The protocol command gets its terminal, arguments and streams through
                     // ResourceBundles under a new UID. Reusing an old id would give it the
                     // previous session's entries.
                     id = new java.rmi.server.UID();
                     ResourceBundles.put(id, "TERMINAL", cli);
                     ResourceBundles.put(id, "ARGS", afterverb);
                     ResourceBundles.put(id, "CONTROLLER", this);
                     ResourceBundles.put(id, "MAINFRAME", mainFrame);
                     ResourceBundles.put(id, "COLLABORATION", collaboration);
                     ResourceBundles.put(id, "MAINOPTIONS", options);
                     ResourceBundles.put(id, "OUTPUTSTREAM", terminal_out);
                     ResourceBundles.put(id, "ERRORSTREAM", terminal_err);
                     ResourceBundles.put(id, "CONSOLESTREAM", console_out);
                     // CLI escape sequences are turned off for the duration of the SSH session and
                     // turned back on afterwards.
                     term.setCliSequencesAllowed(false);
                     ssh.execute(id);
                     term.setCliSequencesAllowed(true);
                     cli.getTerminal().resetTerminal();
                  }
                  if((verb.equalsIgnoreCase("sftp") && nodeManager.getSelectedNodeCount() == 0))
                  {
                    commandIntercepted = true;
                    SFTPCommand sftp  = new SFTPCommand(this,singleCommand);
                    sftp.run();
                  }
                  if((verb.equalsIgnoreCase("scp") && (nodeManager.getSelectedNodeCount() == 0)))
                  {
                    commandIntercepted = true;
                    SCPClient sftp  = new SCPClient(this);
                    sftp.run(singleCommand);
                  }
                  if(verb.equals("telnet") && nodeManager.getSelectedNodeCount() == 0)
                  {
                     commandIntercepted = true;
                     TELNET telnet = new TELNET();
                     OutputStream terminal_out  = new TerminalOutputStream(term);
                     OutputStream terminal_err  = new TerminalErrorStream(term);
                     OutputStream console_out  = new ConsoleOutputStream(nodeManager.consoleHandler);
                     id = new java.rmi.server.UID();
                     ResourceBundles.put(id, "TERMINAL", cli);
                     ResourceBundles.put(id, "ARGS", afterverb);
                     ResourceBundles.put(id, "CONTROLLER", this);
                     ResourceBundles.put(id, "MAINFRAME", mainFrame);
                     ResourceBundles.put(id, "COLLABORATION", collaboration);
                     ResourceBundles.put(id, "MAINOPTIONS", options);
                     ResourceBundles.put(id, "OUTPUTSTREAM", terminal_out);
                     ResourceBundles.put(id, "ERRORSTREAM", terminal_err);
                     ResourceBundles.put(id, "CONSOLESTREAM", console_out);
                     telnet.execute(id);
                     cli.getTerminal().resetTerminal();
                  }
                  if(verb.equals("rlogin") && nodeManager.getSelectedNodeCount() == 0)
                  {
                     commandIntercepted = true;
                     RLOGIN rlogin = new RLOGIN();
                     OutputStream terminal_out  = new TerminalOutputStream(term);
                     OutputStream terminal_err  = new TerminalErrorStream(term);
                     OutputStream console_out  = new ConsoleOutputStream(nodeManager.consoleHandler);
                     id = new java.rmi.server.UID();
                     ResourceBundles.put(id, "TERMINAL", cli);
                     ResourceBundles.put(id, "ARGS", afterverb);
                     ResourceBundles.put(id, "CONTROLLER", this);
                     ResourceBundles.put(id, "MAINFRAME", mainFrame);
                     ResourceBundles.put(id, "COLLABORATION", collaboration);
                     ResourceBundles.put(id, "MAINOPTIONS", options);
                     ResourceBundles.put(id, "OUTPUTSTREAM", terminal_out);
                     ResourceBundles.put(id, "ERRORSTREAM", terminal_err);
                     ResourceBundles.put(id, "CONSOLESTREAM", console_out);
                     rlogin.execute(id);
                  }
                  // "telnet" typed with nodes selected is a device command. Telnet check mode is
                  // set, and it is cleared for every other line.
                  if(!commandIntercepted && verb.compareToIgnoreCase("telnet")==0 &&
                      (nodeManager.getSelectedNodeCount() > 0))
                  {
                    nodeManager.setTelnetCheckMode(true);
                    term.setExemptFromMore(true);
                    if(nodeManager.getSelectedNodeType() == 0 &&
                            singleCommand.toLowerCase().indexOf("-i")==-1)
                    {
                      commandIntercepted = true;
                      String tempCommand = "";
                      String VR = "";
                      String telnetAddress = "";
                      boolean finishedPreparing = false;
                      while(commandTokens.hasMoreTokens() && !finishedPreparing)
                      {
                        String thisToken = commandTokens.nextToken();
                        if(!thisToken.startsWith("-"))
                        {
                          if(thisToken.toLowerCase().startsWith("vr/"))
                           VR = thisToken;
                          else
                          {
                            telnetAddress = thisToken;
                            finishedPreparing = true;
                          }
                        }
                      }

                      if(afterverb == null || afterverb.trim().length()==0)
                      {
                        tempCommand = "help -v(telnet) vr";
                      }
                      else
                      {
                        if(VR.length() > 0)
                        {
                           tempCommand = "telnet "+nativeOptions+" -ipaddr("+telnetAddress+") "+VR;
                        }
                        else tempCommand = "telnet "+nativeOptions+" -ipaddr("+telnetAddress+") vr/1";
                      }
                      processCommand(tempCommand);
                    }
                  }
                  else nodeManager.setTelnetCheckMode(false);

                  if(!commandIntercepted && verb.equalsIgnoreCase("callserial") &&
                     (nodeManager.getSelectedNodeCount() == 0))
                  {                  
                      commandIntercepted = true;
                      SERIAL serial = new SERIAL();
                      OutputStream terminal_out  = new TerminalOutputStream(term);
                      OutputStream terminal_err  = new TerminalErrorStream(term);
                      OutputStream console_out  = new ConsoleOutputStream(nodeManager.consoleHandler);
                      id = new java.rmi.server.UID();
                      ResourceBundles.put(id, "TERMINAL", cli);
                      ResourceBundles.put(id, "ARGS", afterverb);
                      ResourceBundles.put(id, "CONTROLLER", this);
                      ResourceBundles.put(id, "MAINFRAME", mainFrame);
                      ResourceBundles.put(id, "COLLABORATION", collaboration);
                      ResourceBundles.put(id, "MAINOPTIONS", options);
                      ResourceBundles.put(id, "OUTPUTSTREAM", terminal_out);
                      ResourceBundles.put(id, "ERRORSTREAM", terminal_err);
                      ResourceBundles.put(id, "CONSOLESTREAM", console_out);
                      // The modem init string comes from preferences, with an empty string as the
                      // default.
                      ResourceBundles.put(id, "LOCALMODEMINIT", MainOptions.getInstance().getPreferences().get("modeminit", ""));
                      serial.execute(id);
                  }

                  if(!commandIntercepted && verb.compareToIgnoreCase("clear") == 0 && nodeManager.getSelectedNodeCount() == 0)
                  {
                     commandIntercepted = true;
                     term.clearTerminal();
                  }

                  // "show ip route" is only intercepted when something follows it;
                  // on its own the whole routing table is shown natively.
                  if((verb.compareToIgnoreCase("route") == 0 ||
                          (Utils.significantMatch(verb,"show",2) &&
                          singleCommand.indexOf(" ip route ") != -1)) &&
                          nodeManager.getSelectedNodeType() == 0)
                  {
                     commandIntercepted = true;
                     String VR = "vr/1 ip";
                     String address = "";
                     boolean finishedPreparing = false;

                     // The "show" form skips the next two tokens on the assumption that they are
                     // "ip" and "route".
                     if(Utils.significantMatch(verb,"show",2))
                     {
                       commandTokens.nextToken();
                       commandTokens.nextToken();
                     }

                     while(commandTokens.hasMoreTokens() && !finishedPreparing)
                     {
                        String thisToken = commandTokens.nextToken();
                        if(!thisToken.startsWith("-"))
                        {
                          if(thisToken.toLowerCase().startsWith("vr/") ||
                             thisToken.toLowerCase().startsWith("rtr/"))
                           {
                             VR = thisToken;
                             if(VR.toLowerCase().startsWith("vr/"))
                              VR = VR + " ip";
                           }
                          else
                          {
                            address = thisToken;
                            finishedPreparing = true;
                          }
                        }
                     }

                     if(address.length() == 0)
                     {
                       processCommand("l "+VR+" fwd/*");
                     }
                     else
                     {
                       try
                       {
                         InetAddress routeAddress = InetAddress.getByName(address);
                         term.printTemporaryString("Searching...");
                         String routeResponse = nodeManager.showIpRoute(VR,routeAddress);
                         term.clearTemporaryString();
                         term.print(routeResponse);
                       }
                       catch(UnknownHostException e)
                       { term.println("Unknown host: "+address); }
                     }
                  }

                  if(verbAfterNodenames != null && Utils.significantMatch(verbAfterNodenames,"activate",3) &&
                                         nodeManager.getSelectedNodeType() == 0)
                  {
                    commandIntercepted = true;
                    typeAheadAllowed = false;
                    term.println("Activating...");
                    // The node names are read before the command runs so the confirm step goes to
                    // the same nodes. Confirmation is only sent when it is enabled and the
                    // response does not contain "command failed".
                    String nodenames = getNodenamesFromCommand(singleCommand);
                    processCommand(singleCommand);

                    if(nodeManager.numberSelected > 0 && options.autoconfirmProvisioning &&
						lastResponse.toString().indexOf("command failed") == -1)
                    {
                      term.println("Auto-confirming...");
                      processCommand(nodenames+" confirm prov","Confirm");
                    }
                    typeAheadAllowed = true;
                  }
                  if((verb.compareToIgnoreCase("chact") == 0 || (verbAfterNodenames != null &&
                      verbAfterNodenames.compareToIgnoreCase("chact") == 0)) &&
                      nodeManager.getSelectedNodeType() == 0)
                  {
                      commandIntercepted  = true;
                      typeAheadAllowed = false;

                         // The selection is saved, narrowed to the names on this line to get the
                         // node string, and then restored, so the current selection does not
                         // change.
                         nodeManager.saveSelection();
                         parseCommandNodenames(singleCommand);
                         String nodenames = nodeManager.getSelectedNodeString();
                         nodeManager.recallSelection();

                         term.println("Checking...");
                         processCommand(nodenames+" check prov","Check");
                         term.println("Activating...");
                         processCommand(nodenames+" act prov","Activate");
                         term.println("Auto-confirming...");
                         processCommand(nodenames+" confirm prov","Confirm");

                         typeAheadAllowed = true;
                      }
                  if((verb.compareToIgnoreCase("scom") == 0 || (verbAfterNodenames != null &&
                      verbAfterNodenames.compareToIgnoreCase("scom") == 0)) &&
                      nodeManager.getSelectedNodeType() == 0)
                  {
                      commandIntercepted  = true;
                      nodeManager.saveSelection();
                      parseCommandNodenames(singleCommand);
                      String nodenames = nodeManager.getSelectedNodeString();
                      nodeManager.recallSelection();

                      term.println("Saving...");
                      processCommand(nodenames+" save prov","Save");

                      term.println("Committing...");
                      processCommand(nodenames+" commit prov","Commit");
                  }

                  if(Utils.significantMatch(verb,"autoackalarms",7) && nodeManager.getSelectedNodeType() == 0)
                  {
                    commandIntercepted = true;
                    if(afterverb != null && afterverb.indexOf('*') != -1)
                    {
                        term.println("ERROR: Wildcards are not allowed with AUTOACK command.");
                    }
                    else
                    {
                        ArgumentParser ap = new ArgumentParser();
                        ap.defineArgument("component", true);
                        ap.defineArgument("-Reason", "reason", true);
                        ap.defineArgument("-OFF",true);
                        ap.defineArgument("-LIST",true);

                        if(ap.parse(afterverb))
                        {
                            String[] nodeids = nodeManager.getSelectedNodeList();
                            if(ap.getArgument("-LIST") != null)
                            {
                                listAutoAckAlarms();
                            }
                            else
                            {
                                // Type 2 turns auto-acknowledge on and type 3 turns it off. Plain
                                // acknowledge uses 0 and unacknowledge uses 1.
                                int type = 2;
                                if(ap.getArgument("-OFF") != null)
                                { type  = 3; }

                                for(int i = 0; i < nodeids.length; i++)
                                {
                                    ackAlarmsInCLIServers(nodeids[i], ap.getArgument("component"),
                                        ap.getArgument("reason"), type);
                                }
                            }
                        }
                        else
                        {
                            term.println("Syntax for command:");
                            term.println("   AUTOACKalarms [-list]");
                            term.println("   AUTOACKalarms [-off] [-r \"<reason>\"] [<component>]");
                            term.println("If no options are given then all components will be auto-acknowledged on connected nodes.");
                        }
                    }
                  }
                  if((Utils.significantMatch(verb,"ackalarms",6) ||
                          (verbAfterNodenames != null && Utils.significantMatch(verbAfterNodenames,"ackalarms",6)))
                                 && nodeManager.getSelectedNodeType() == 0)
                  {
                      commandIntercepted = true;
                      if(afterverb != null && afterverb.indexOf('*') != -1)
                      {
                          term.println("ERROR: Wildcards are not allowed with ACKALARMS command.");
                      }
                      else
                      {
                          ArgumentParser ap = new ArgumentParser();
                          ap.defineArgument("component",true);
                          ap.defineArgument("-Reason","reason",true);
                          String[] nodeids = nodeManager.getSelectedNodeList();
                          for(int i = 0; i < nodeids.length; i++)
                          {
                              if(ap.parse(afterverb))
                              {
                                  ackAlarmsInCLIServers(nodeids[i],ap.getArgument("component"),
                                                    ap.getArgument("reason"), 0);
                              }
                              else
                              {
                                  term.println("Syntax for command:");
                                  term.println("   ACKALArms [-r \"<reason>\"] [<component>]");
                                  term.println("If no options are given then all active alarms " +
                                      "will acknowledged on connected nodes.");
                              }
                          }
                      }
                  }
                  if((Utils.significantMatch(verb,"unackalarms",8) ||
                        (verbAfterNodenames != null && Utils.significantMatch(verbAfterNodenames,"unackalarms",8)))
                        && nodeManager.getSelectedNodeType() == 0)
                  {
                      commandIntercepted = true;
                      if(afterverb != null && afterverb.indexOf('*') != -1)
                      {
                          term.println("ERROR: Wildcards are not allowed with UNACKALARMS command.");
                      }
                      else
                      {
                          ArgumentParser ap = new ArgumentParser();
                          ap.defineArgument("component",true);
                          String[] nodeids = nodeManager.getSelectedNodeList();
                          for(int i = 0; i < nodeids.length; i++)
                          {
                              if(ap.parse(afterverb))
                              {
                                  ackAlarmsInCLIServers(nodeids[i],ap.getArgument("component"),
                                                        ap.getArgument("reason"), 1);
                              }
                              else
                              {
                                  term.println("Syntax for command:");
                                  term.println("   UNACKALArms [<component>]");
                                  term.println("If no options are given then all active alarms " +
                                      "will unacknowledged on connected nodes.");
                              }
                          }
                      }
                  }

                  if((verb.compareToIgnoreCase("alarms")==0 ||
                     (verbAfterNodenames != null &&
                      verbAfterNodenames.compareToIgnoreCase("alarms")==0)) &&
                             nodeManager.getSelectedNodeType() == 0)
                  {
                      commandIntercepted  = true;

                      // Only ON and OFF are handled here. "alarms clion" and "alarms clioff" are
                      // caught by the whole-line checks that follow.
                      if(afterverb != null && (afterverb.equalsIgnoreCase("OFF") ||
                                    afterverb.equalsIgnoreCase("ON")))
                      {
                        if(afterverb != null)
                        {
                          if(afterverb.equalsIgnoreCase("OFF"))
                          {
                            nodeManager.sendStandardCommand(0);
                          term.println("Alarms have been disabled on all connected nodes.");
                          }
                          if(afterverb.equalsIgnoreCase("ON"))
                          {
                            nodeManager.sendStandardCommand(1);
                            term.println("Alarms have been enabled on all connected nodes.");
                          }
                        }
                      }
                      else
                      {
                        term.println("Syntax for command:");
                        term.println("   ALARMS [<CLION>|<CLIOFF>|<ON>|<OFF>]");
                      }
                  }
                  if(singleCommand.equalsIgnoreCase("alarms clion") &&
                      (nodeManager.getSelectedNodeType() == 0 ||
                      nodeManager.getSelectedNodeType() == 101))
                  {
                     commandIntercepted = true;
                     Preferences prefsNode = MainOptions.prefsNode;
                     options.cliAlarmsEnabled = true;
                     prefsNode.putBoolean("clialarms",true);
                     term.println("Alarms will be shown in the CLI window");
                  }
                  if(singleCommand.equalsIgnoreCase("alarms clioff") &&
                      (nodeManager.getSelectedNodeType() == 0 ||
                      nodeManager.getSelectedNodeType() == 101))
                  {
                     commandIntercepted = true;
                     Preferences prefsNode = MainOptions.prefsNode;
                     options.cliAlarmsEnabled = false;
                     prefsNode.putBoolean("clialarms",false);
                     term.println("Alarms will not be shown in the CLI window");
                  }
                  // "clilogtofile" is always intercepted. "logtofile" is intercepted in any
                  // spelling except exactly "logToFile", and only when the node subtype is not 12,
                  // 14 or 15; otherwise it goes to the node.
                  if(verb.equalsIgnoreCase("clilogtofile") || (verb.equalsIgnoreCase("logtofile") &&
                          !verb.equals("logToFile") && (nodeManager.getSelectedNodeSubType() != 12) &&
                          (nodeManager.getSelectedNodeSubType() != 14) &&
                          (nodeManager.getSelectedNodeSubType() != 15)))
                  {
                      commandIntercepted = true;
                      boolean printhelp = false;
                      ArgumentParser ap = new ArgumentParser();
                      ap.defineArgument("filename",true);
                      ap.defineArgument("-Nodefiles",true);
                      ap.defineArgument("-Append",true);
                      ap.defineArgument("-Tables",true);
                      ap.defineArgument("-Datestamp",true);
                      ap.defineArgument("-Path","path",true);
                      if(ap.parse(afterverb))
                      {
                        File f2, f;
                        boolean append = false;
                        boolean nativeonly = true;
                        boolean datestamp = false;
                        Preferences prefs = MainOptions.prefsNode;
                        if(ap.getArgument("-Append") != null)
                          append = true;
                        if(ap.getArgument("-Tables") != null)
                          nativeonly = false;
                        if(ap.getArgument("-Datestamp") != null)
                          datestamp = true;
                        String directory = ap.getArgument("path");
                        if(ap.getArgument("path") == null)
                          directory = prefs.get("logfiledirectory",null);
                        // A relative -Path is resolved against the configured log directory.
                        if(directory != null && !new File(directory).isAbsolute())
                          directory = new File(prefs.get("logfiledirectory",null),directory).
                                          getAbsolutePath();

                        String fname = ap.getArgument("filename");
                        if(fname != null && fname.equalsIgnoreCase("OFF"))
                        {
                           closeLogFile(1,false);
                           nodeManager.closeNodeLogFiles(1);
                           term.println("Log files closed.");
                        }
                        else if(ap.getArgument("-Nodefiles") != null)
                        {
                           if(directory == null)
                            term.printlnerror("ERROR: No directory has been configured for node log files.");
                           else
                           {
                             nodeManager.closeNodeLogFiles(1);
                             if(nodeManager.logNodesToUserFile(directory,fname,datestamp,
                                                               append,nativeonly))
                             {
                               term.println("Logging to separate files for each node, in the directory:\r\n"+
                                                  Utils.stripDoubleSlashes(directory));
                               setLogStatus("LOG");
                             }
                             else
                             {
                               term.printlnerror("Unable to open node log files in directory:\n"+
                                             Utils.stripDoubleSlashes(directory));
                               setLogStatus(null);
                             }

                           }
                        }
                        else
                        {
                            if(fname != null)
                            {
                              // ".log" is added unless the name already ends in ".log" or ".txt".
                              // This guarantees a dot for the datestamp step, which inserts
                              // "_yyMMdd" before the extension. For example, "trace" becomes
                              // "trace_<yyMMdd>.log".
                              if(!fname.toLowerCase().endsWith(".log") &&
                                               !fname.toLowerCase().endsWith(".txt"))
                                fname = fname+".log";
                              if(datestamp)
                              {
                                String stamp = "_"+(new SimpleDateFormat("yyMMdd")).format(new Date());
                                int lastdot = fname.lastIndexOf(".");
                                fname = fname.substring(0,lastdot)+stamp+fname.substring(lastdot);
                              }

                              closeLogFile(1,false);
                              if(!new File(fname).isAbsolute()&& directory != null)
                               f2 = new File(directory,fname);
                              else f2 = new File(fname);
                              f = openLogFile(1,f2,append);
                              if(f != null)
                              {
                                if(append)
                                 term.print("Appending to file: ");
                                else term.print("Logging to file: ");
                                term.println(f.getAbsolutePath());
                              }
                              else
                              {
                                 term.println("Unable to open log file for writing:");
                                 term.println("   "+f2.getAbsolutePath());
                              }
                            }
                            else printhelp  = true;
                        }
                      }
                      else printhelp  = true;

                      if(printhelp)
                      {
                        term.println("Syntax for command:");
                        term.println("   CLILOGTOFILE [<options>] [<filename> | OFF]");
                        term.println();
                        term.println("Accepted options are:");
                        term.println("   -n  Logs responses from each node in its own file.");
                        term.println("   -t  Uses CLI Tables in per-node log files, instead of native formatting.");
                        term.println("   -a  Appends to log files if they exist, instead of overwriting them.");
                        term.println("   -d  Adds a datestamp to log filenames, and opens a new file for each day.");
                        term.println("   -p  Specifies a path to use for saving log files.");
                        term.println();
                        term.println("The OFF parameter closes all open \"user\" log files.");
                        term.println("Default logging is always open.");
                      }
                  }

                  if(verb.equalsIgnoreCase("clitables"))
                  {
                      commandIntercepted = true;
                      error = true;
                      if(afterverb != null)
                      {
                        if(afterverb.trim().equalsIgnoreCase("ON"))
                        {
                          error = false;
                          options.clitablesEnabled = true;
                          options.tl1TablesEnabled = true;
                        }
                        else if(afterverb.trim().equalsIgnoreCase("OFF"))
                        {
                          error = false;
                          options.clitablesEnabled = false;
                          options.tl1TablesEnabled = false;
                        }
                      }
                      if(error)
                      {
                        term.println("Syntax for command:");
                        term.println("   CLITABLES [<ON>|<OFF>]");
                        term.println();
                      }

                      // The current state is printed even after a syntax error.
                      if(options.clitablesEnabled)
                       term.println("CLI Tables are now ON.");
                      else term.println("CLI Tables are now OFF.");
                  }

                  if(verb.equalsIgnoreCase("climore"))
                  {
                      commandIntercepted = true;
                      error = true;
                      if(afterverb != null)
                      {
                        if(afterverb.trim().equalsIgnoreCase("ON"))
                        {
                          error = false;
                          options.morePromptsEnabled = true;
                        }
                        else if(afterverb.trim().equalsIgnoreCase("OFF"))
                        {
                          error = false;
                          options.morePromptsEnabled = false;
                        }
                      }
                      if(error)
                      {
                        term.println("Syntax for command:");
                        term.println("   CLIMORE [<ON>|<OFF>]");
                        term.println();
                      }

                      if(options.morePromptsEnabled)
                       term.println("Prompt for \"More\" during long command responses is now ENABLED.");
                      else term.println("Prompt for \"More\" during long command responses is now DISABLED.");
                  }

                  if(verb.equalsIgnoreCase("csvlog"))
                  {
                      commandIntercepted = true;
                      ArgumentParser ap = new ArgumentParser();
                      ap.defineArgument("filename",false);
                      if(ap.parse(afterverb))
                      {
                        String filename = ap.getArgument("filename");
                        if(filename != null)
                        {
                          if(filename.equalsIgnoreCase("OFF"))
                          {
                            term.println("CSV logging stopped.\r\n  "+csvLogFile.getAbsolutePath());
                            closeCSVLogFile();
                            if(options.guiMode)
                              mainFrame.updateContextSensitiveItems();
                          }
                          else
                          {
                            try
                            {
                              openCSVLogFile(new File(filename));
                              term.println("Logging all DISPLAY tables to CSV file:\r\n  "+
                                                 csvLogFile.getAbsolutePath());
                              if(options.guiMode)
                                mainFrame.updateContextSensitiveItems();
                            }
                            catch(FileNotFoundException e)
                            {
                              term.printlnerror("Unable to create file \""+filename+"\".");
                            }
                          }
                        }
                      }
                      else term.println("Format for command:\r\n  CSVLOG <filename | OFF>");
                  }

                  if(verb.equalsIgnoreCase("clicat"))
                  {
                    ArgumentParser ap = new ArgumentParser();
                    ap.defineArgument("filename",true);
                    commandIntercepted = true;
                    if(ap.parse(afterverb))
                    {
                      String fname = ap.getArgument("filename");
                      if(fname != null)
                      {
                        try
                        {
                          BufferedReader catfile = new BufferedReader(new FileReader(fname));
                          String line= "";
                          while(catfile != null && line != null)
                          {
                            line = catfile.readLine();
                            if(line != null)
                            {
                              term.print(line);
                              term.println();
                            }
                          }
                          catfile.close();
                        }
                        catch (IOException e)
                         { term.printlnerror("Problem reading from file \""+fname+"\"."); }
                      }
                      else
                      {
                        term.println("Syntax for command:");
                        term.println("   CLICAT <filename>");
                      }
                    }
                  }

                  if(verb.equalsIgnoreCase("exceptiontest"))
                  {
                      commandIntercepted = true;
                      Object nullTest = null;
                      System.out.println(nullTest.toString());
                  }

                  if(verb.equalsIgnoreCase("hidetext"))
                  {
                      commandIntercepted = true;
                      String s1 = afterverb.trim();
                      if(s1.length() > 0)
                      {
                       // Surrounding quotes are removed before the text is registered as hidden.
                       if(s1.startsWith("\"") && s1.endsWith("\""))
                        s1 = s1.substring(1,s1.length()-1);
                       nodeManager.hideString(s1);
                      }
                      else
                      {
                          term.println("Syntax for command:");
                          term.println("   HIDETEXT <text>");
                      }
                  }

                  if(verb.equalsIgnoreCase("runspat") || (verb.equalsIgnoreCase("spat") &&
                          (nodeManager.getSelectedNodeType() != 122 ||
                                   (afterverb != null && afterverb.length() > 0))))
                  {
                      commandIntercepted  = true;
                      // Running SPAT always marks SPAT as enabled in preferences.
                      MainOptions.prefsNode.putBoolean("spatenabled",true);
                      if(afterverb != null)
                      {
                          Preferences prefs = mainFrame.options.getPreferences().node("spat");
                          String perlExecutable = prefs.get("perlexecutable",null);
                          String spatInterpreter = prefs.get("spatinterpreter",null);
                          String localSpatDirectory = prefs.get("localmoduledirectory",null);

                          // Old spat config compatibility
                          if(perlExecutable == null && spatInterpreter == null)
                          {
                            String startCommand = prefs.get("localspatcommand",null);
                            if(startCommand != null && startCommand.indexOf(' ') != -1)
                            {
                              startCommand = startCommand.trim();
                              perlExecutable = startCommand.substring(0,startCommand.indexOf(' '));
                              spatInterpreter = startCommand.substring(startCommand.indexOf(' ')+1).trim();
                              prefs.put("perlexecutable",perlExecutable);
                              prefs.put("spatinterpreter",spatInterpreter);
                              prefs.remove("localspatcommand");
                            }
                          }

                          if(perlExecutable != null && spatInterpreter != null && localSpatDirectory != null)
                          {
                              String module = null;
                              String nodelist = null;
                              int nodesPerModule = 1;

                              // A leading "-N" sets the number of nodes per module. A non-numeric
                              // N is ignored and leaves the value at 1.
                              if(afterverb.startsWith("-") && afterverb.indexOf(' ') != -1)
                              {
                                try
                                {
                                  nodesPerModule = Integer.parseInt(afterverb.substring(1,afterverb.indexOf(' ')));
                                }
                                catch(NumberFormatException e)
                                { /* Ignored */ }
                                afterverb = afterverb.substring(afterverb.indexOf(' ')+1).trim();
                              }

                              // The module name can be quoted to include spaces. The rest of the
                              // line is the node list, or null if it is empty.
                              if(afterverb.startsWith("\""))
                              {
                                 int nextquote = afterverb.indexOf('\"',1);
                                 if(nextquote != -1)
                                 {
                                   module  = afterverb.substring(1,nextquote);
                                   nodelist = afterverb.substring(nextquote+1).trim();
                                   if(nodelist.length() == 0) nodelist  = null;
                                 }
                              }
                              else
                              {
                                 int nextspace = afterverb.indexOf(' ');
                                 if(nextspace != -1)
                                 {
                                    module  = afterverb.substring(0,nextspace);
                                    nodelist = afterverb.substring(nextspace+1).trim();
                                 }
                                 else if(afterverb.length() > 0)
                                 {
                                    module  = afterverb;
                                 }
                              }

                              if(module != null)
                              {
                                  try
                                  {
                                    SPATSession spatSession = new SPATSession(
                                            perlExecutable+' '+spatInterpreter,
                                            localSpatDirectory, module, nodesPerModule);
                                    spatSession.setControllerMode(this);

                                    // The selection is replaced by the SPAT targets during the run
                                    // and then rebuilt from the saved name string afterwards.
                                    String originalNodeList = nodeManager.getSelectedNodeString();
                                    nodeManager.deselectAll();
                                    if(nodelist != null)
                                      connect(nodelist,false);
                                    Node[] nodes = nodeManager.getSelectedNodes();
                                    if(nodes.length > 0)
                                    {
                                      for(int i=0; i<nodes.length; i++)
                                      {
                                        spatSession.addTargetNode(nodes[i]);
                                      }
                                    }
                                    runningFromScript = true;
                                    setParsingScript(true);
                                    boolean wasScriptUserInputAllowed = cli.isScriptUserInputAllowed();
                                    cli.setScriptUserInputAllowed(true);
                                    scriptStatusLabel = module;
                                    if(mainFrame != null)
                                      mainFrame.updateScriptControls();
                                    spatSession.run();
                                    if(nodes.length > 0)
                                    {
                                      for(int i=0; i<nodes.length; i++)
                                      {
                                        // Alarms are turned back on for every target after the
                                        // run. A failure on one node does not stop the rest.
                                        try
                                        { nodes[i].setAlarmsEnabled(true); }
                                        catch(Exception e)
                                        { /* Do nothing */ }
                                      }
                                    }
                                    runningFromScript = false;
                                    cli.setScriptUserInputAllowed(wasScriptUserInputAllowed);
                                    setParsingScript(false);
                                    scriptStatusLabel = null;
                                    if(mainFrame != null)
                                      mainFrame.updateScriptControls();
                                    nodeManager.deselectAll();
                                    connect(originalNodeList,false);
                                    updateConnectionStatus();
                                  }
                                  catch(IOException e)
                                  { term.printlnerror("Unable to open log port for SPAT module."); }
                              }
                              else term.printlnerror("Invalid syntax.");
                          }
                          else term.printlnerror("SPAT is not configured.");
                      }
                      else
                      {
                        if(frameManager.guiMode)
                        {
                         term.println("Opening SPAT window...");
                         mainFrame.setSpatEnabled(true);
                         SpatRunDialog srd  = new SpatRunDialog(mainFrame,false);
                         srd.show();
                        }
                        else
                        {
                          term.println("Syntax for command:");
                          term.println("   SPAT <modulename> <nodename> [<nodename2> ...]");
                        }
                      }
                    }

                  // A "~" prefix turns off the "#", "$" and wildcard expansions below. "#" is only
                  // treated specially outside quotes and for node type 0.
                  if(singleCommand.indexOf('#') != -1 &&
                    !singleCommand.startsWith("~") && nodeManager.selectedNodeType == 0 &&
                                   !Utils.isWithinQuotes(singleCommand,singleCommand.indexOf('#')))
                  {
                   commandIntercepted = true;
                   if(!nodeManager.isCLITableSupported(singleCommand,!nativeTablesRequested))
                   {
                   fillInTableNumbers(singleCommand);
                   }
                   else term.printlnerror("# notation is not supported for this command.");
                  }

                  if((singleCommand.indexOf(" $") != -1 || singleCommand.indexOf("($") != -1) &&
                  !singleCommand.startsWith("~") && nodeManager.selectedNodeType == 0)
                  {
                    commandIntercepted = true;
                    fillInTableValues(singleCommand);
                  }

                  for(int j = 0; j < options.plugins.size(); j++)
                  {
                    Class plugin = (Class) options.plugins.get(j);
                    try
                    {
                        Object pluginCommand = plugin.getField("command").get(null);
                        // A plugin matches only when it is enabled and its command field equals
                        // the verb exactly, including case. The first match runs, with the rest of
                        // the line as its arguments.
                        if(((Boolean)options.pluginStatus.get(j)).booleanValue() &&
                        pluginCommand != null && verb.compareTo(pluginCommand.toString()) == 0)
                        {
                            commandIntercepted = true;
                            String pluginArgs;
                            try
                            {
                              pluginArgs = commandTokens.nextToken("\n").trim();
                            }
                            catch (NoSuchElementException exc)
                            {
                              pluginArgs = "";
                            }
                            startPlugin(plugin,pluginArgs);
                            break;
                        }
                    }
                    catch (NoSuchFieldException exc)
                    { term.println("Not a valid plugin."); }
                    catch (IllegalAccessException exc)
                    { term.println("Illegal access while starting plugin."); }
                    catch (InstantiationException exc)
                    { term.println("Unable to start plugin.ln"); }
                  }

                  // Wildcard expansion is not used for a bare "*" verb. For "display" commands it
                  // only runs when wildcard expansion is enabled in the options.
                  if(!commandIntercepted && !validVerb.equals("*") &&
                          nodeManager.isSpecialWildcardCommand(validVerb, afterverb) &&
                          !singleCommand.startsWith("~") &&
                          (!Utils.significantMatch(verbAfterNodenames,"display",1) ||
                           options.wildcardExpansionEnabled))
                  {
                    commandIntercepted = true;
                    processSpecialWildcard(singleCommand);
                  }

                  if(!commandIntercepted && nodeManager.selectedNodeType == 0 &&
                                                cliTable.getContextAction(singleCommand) != null)
                  {
                    commandIntercepted = true;
                    String action = cliTable.getContextAction(singleCommand);
                    if(mainFrame != null)
                     cli.replaceLastHistory(action);
                    if(action.indexOf(' ') != -1)
                    {
                      term.print("Command: "+action);
                      term.println();
                    }
                    if(!action.startsWith("watch "))
                     processCommand(action);
                    else watch(action.substring(6));
                  }

                  // The order of the range block checks matters. "}" ends the block first, so the
                  // collecting check below no longer sees it. Nested blocks are refused.
                  if(options.rangeBlocksEnabled && buildingRangeBlock && singleCommand.equals("}"))
                  {
                     commandIntercepted = true;
                     buildingRangeBlock = false;

                     if(nodeManager.numberSelected > 0)
                     {
                        processCommand(rangeBlockCommand);
                        rangeBlock.clear();
                     }
                     else
                     {
                        term.println("\u001b[mNo nodes are selected.");
                        rangeBlock.clear();
                     }
                  }
                  if(options.rangeBlocksEnabled && buildingRangeBlock)
                  {
                     commandIntercepted = true;
                     if(singleCommand.length() > 0)
                      rangeBlock.add(singleCommand);
                  }
                  // A range block starts at a line ending in "{" that contains a "-", and only
                  // while nodes are selected. The command without the "{" runs once the block is
                  // closed.
                  if(options.rangeBlocksEnabled && singleCommand.endsWith("{") && nodeManager.numberSelected > 0 &&
                                                                   singleCommand.indexOf("-") != -1)
                  {
                      commandIntercepted = true;
                      if(buildingRangeBlock)
                       term.printlnerror("CLI*manager range blocks cannot contain other range blocks.");
                      else
                      {
                       buildingRangeBlock = true;
                       rangeBlockCommand = singleCommand.substring(0,singleCommand.length()-1).trim();
                      }
                  }
                  if(!commandIntercepted)
                  {
                      if(nodeManager.numberSelected > 0)
                       processCommand(singleCommand);
                       else
                       {
                         term.println("\u001b[mNo nodes are selected.");
                       }

                  }
                } else term.println("\u001b[mDenied access to restricted script command.");
            }

            // The prompt is only reprinted after waiting for alltabs and "**" tabs, and never
            // while a script, telnet switch or dumb terminal mode is active.
            checkForFullscreenMode();
            // if waiting for other tabs to finish, wait here
            if(runningAlltabs)
                mainFrame.controllerManager.waitForAllControllers(-1, this);
            // Wait for tabs opened by the ** command
            if(addedCLITabControllers != null)
             mainFrame.controllerManager.waitForControllers(addedCLITabControllers, -1);
            if(!parsingScript && !plainTelnetPending && !runningAlltabs && !changeToTelnetPending && !isDumbTerminalMode())
            {
              printPrompt();
              String partial  = nodeManager.getPartialCommand();
              if(partial != null)
               cli.setCommand(partial);
            }

            if(collaboration != null && !changeToTelnetPending && !plainTelnetPending && !changeNodeTypePending)
                  collaboration.endResponse();
        }

        // An empty input line abandons an unfinished range block.
        if(options.rangeBlocksEnabled && buildingRangeBlock && length == 0)
        {
            buildingRangeBlock = false;
            rangeBlockCommand = null;
            rangeBlock.clear();

            term.println();
            term.print("\u001b[mRange block aborted.");
        }
        // An empty typed line is still sent to the nodes as an empty command, bracketed by its own
        // collaboration response.
        if(length==0 && !runningFromScript)
        {
          if(collaboration != null) collaboration.startResponse();
          setPromptingForCommand(false);
          processCommand("");
          printPrompt();
          if(collaboration != null)
           collaboration.endResponse();
        }
        // The per-command flags are cleared for the next input.
        commandComplete = true;
        runningFromScript = false;
        runningTableViewerCommand = false;
        nativeTablesRequested = false;
        nostopRangeRequested = false;
        if(!isDumbTerminalMode())
            setPromptingForCommand(true);
        if(!ignoreCommandCompleteEvent)
            fireCommandComplete();
        // Threads waiting on controllerLock for this command to finish are woken here.
        synchronized(controllerLock) { controllerLock.notify(); }
        if(nodeManager.mapListener != null)
            nodeManager.mapListener.startNewHighlight();
        // Text typed while the command ran is restored onto the command line.
        if(typeAheadAllowed)
        {
          cli.setCommand(cli.getCommand()+typeAheadBuffer);
          typeAheadBuffer = "";
        }
        if(!changeToTelnetPending && !plainTelnetPending &&!changeNodeTypePending && termPanel != null)
         termPanel.autoScroll();
        setEditable(true);
        checkMemory();
        System.gc();
    }

}
