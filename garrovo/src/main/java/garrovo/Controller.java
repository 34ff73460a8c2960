package garrovo;
import garrovo.batch.BatchJobManager;
import garrovo.batch.BatchParameterDialog;
import garrovo.cliscript2.CLIScript2;
import garrovo.collab.Collaboration;
import garrovo.log.Log;
import garrovo.map.MapInfo;
import garrovo.node.MutableString;
import garrovo.node.Node;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;
import garrovo.node.PlainTelnetController;
import garrovo.node.PromptAnswer;
import garrovo.node.ResponsePrinter;
import garrovo.term2.BasicTermArea;
import garrovo.term2.TermArea;
import garrovo.term2.TermPanel;
import garrovo.term2.Terminal;
import garrovo.watch.WatchCommand;
import garrovo.watch.WatchGraphPanel;
import garrovo.watch.WatchValue;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.rmi.server.UID;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;
import javax.swing.JFrame;
import garrovo.hyperlink.Hyperlink;
import garrovo.map.MapListener;
import garrovo.node.AlarmHandler;
import garrovo.node.IntermediatePromptHandler;
import garrovo.term2.DefaultTerminalListener;
import garrovo.term2.TerminalOutputListener;
import garrovo.texteditor.TextEditorFrame;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.util.prefs.Preferences;
import garrovo.batch.BatchItem;
import garrovo.batch.BatchJobInfo;
import garrovo.node.ConsoleHandler;
import garrovo.node.ConsoleOutputStream;
import garrovo.node.NodeFailedException;
import garrovo.protocols.ConnectionHelper;
import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import garrovo.command.protocols.DumbTerminalScriptContext;
import garrovo.command.script.SCRIPT;
import garrovo.term2.TerminalErrorStream;
import garrovo.term2.TerminalOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import garrovo.command.protocols.RLOGIN;
import garrovo.command.protocols.SERIAL;
import garrovo.command.protocols.SSH;
import garrovo.command.protocols.TELNET;
import garrovo.ftp.FTPException;
import garrovo.ftp.SCPClient;
import garrovo.ftp.SFTPCommand;
import garrovo.map.MapCollectDialog;
import garrovo.map.MapImportResult;
import garrovo.map.MapLink;
import garrovo.map.MapPanel;
import garrovo.node.NodeType;
import garrovo.node.Proxy;
import garrovo.spat.SPATSession;
import garrovo.spat.SpatRunDialog;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.PatternSyntaxException;
import javax.security.auth.login.LoginException;
import garrovo.batch.ScriptExpiredException;
import java.io.InputStreamReader;
import javax.swing.JOptionPane;
import garrovo.node.ParsedValue;
import java.awt.Toolkit;
import garrovo.cliscript2.AbstractScriptContext;
import garrovo.cliscript2.CLIScriptException;
import org.mozilla.javascript.EcmaError;
import garrovo.batch.BatchForLoop;
import java.io.EOFException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Stack;
import java.io.StringWriter;
import garrovo.batch.BatchTargetModel;
import garrovo.node.PlainTelnet;
import garrovo.node.Rlogin;
import garrovo.log.LogManager;
import java.lang.reflect.InvocationTargetException;
import java.awt.Component;
import java.text.DecimalFormat;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class Controller implements Runnable, CLITab {

	public Thread controlThread;
	public int cIndex;
    public ControllerManager controllerManager = null;
	/**
	 * A reference to this controller for use inside inner and anonymous classes, where the plain
	 * this would refer to the inner object.
	 */
	public Controller thisController = this;
	public final static String noNodesLabel = "No nodes";
	/**
	 * The tab shows the "No nodes" label until a node name replaces it.
	 */
	public String controllerTabName = noNodesLabel;

	public MainFrame mainFrame;
	public JFrame parentFrame = null;		// This is what we use to popup modal dialogs from

	public FrameManager frameManager;
	public MainOptions options;

	public TermPanel termPanel;
	public TermArea cli;
	public Terminal term;

	public String userCommand = "";
	public ContextDialog contextDialog = null;

	public int commandHistoryIndex = -1;
	boolean newCommandPending = false;
	boolean logoutPending = false;
	boolean characterCommandPending = false;
	public CLIScript2 script2 = null;
	boolean watchPending = false;
	boolean batchFromFilePending = false;
	boolean batchFromTargetsPending = false;
	public boolean collaborationPending = false;
	boolean commandCompletionPending = false;
	boolean immediateResponsePending = false;
	boolean commandLogRefreshPending = false;
	boolean connectPending = false;
	NodeInfo[] connectNodeInfo = null;
	boolean intermediateResponsePending = false;
	boolean runningTableViewerCommand = false;
	protected boolean nativeTablesRequested = false;
	boolean nostopRangeRequested = false;
	boolean runningAlltabs = false;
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
	String intermediateResponse;
	CommandLogTable commandLog;
	boolean commandLogOpen = false;

	boolean commandComplete = false;			// Entire node command session is done
	protected boolean manualWatchRefresh = false;

	protected int screeny;
	public boolean fullscreenMode = false;			// Expand current terminal to fullscreen (hide tabs, watch panel)

	public Collaboration collaboration;
	public Thread collaborationThread;

	public boolean watching = false;				// performing comparison of command output values
	public boolean nextFrameWatchingState = false;	// do we go into watching mode at start of next command response frame?

	protected Date nowDate;				// Used for recording watch time for each pass
	protected Date lastDate;

	protected Vector<WatchValue> watchValues = new Vector<WatchValue>();
	private Vector<ControllerListener> controllerListeners = new Vector<ControllerListener>();
	public int watchMode = 0;
	boolean watchModeForced = false;
	boolean typeAheadAllowed = false;
	public String typeAheadBuffer = "";			// Used to buffer typeahead while commands are running

	public DisplayTableModel cliTable = new DisplayTableModel();
	public boolean cliTableMode = false;
	NodeTreePanel nodeTreePanel = null;

	public WatchGraphPanel watchGraphPanel = null;

	boolean refreshGUITableWhenCommandComplete = false;
	public boolean reprintCommandLine = true;					// Indicate whether to have command finish re-display
	// variables for keeping track of commands in progress
	public BatchParameterDialog batchDialog;
	public BatchJobManager bjm = new BatchJobManager( this );
	public BufferedReader currentBatchFile = null;
	int batchLineNumber = 0;				// current (e.g. starting) line number within batch file
	private int batchFileLength = 0;						// total number of lines in batch file
	public Timer scriptPauseTimer = null;
	public TimerTask scriptPauseTimerTask = null;
	public boolean scriptPaused = false;
	public boolean scriptCanceled = false;
	public String scriptStatusLabel = null;
	public String lastScriptMessage = null;
	public boolean skipNextHistory = false;
	public boolean runningFromScript = false;			// Keep track of when commands start from script context vs. normal context
	public boolean runningFromBatchTargets = false;
	public boolean runningFromMultipleTabs = false;
	public boolean parsingScript = false;
	public ScriptHandler scriptHandler = null;

	// Plugin management variables
	public boolean runningPlugin = false;

	private boolean processingWildcard = false;
	protected boolean clearWatchStatsRequested = false;
	public boolean watchInterrupt = false;		// Indicates whether current command should be interrupted and watch run
	public float conversionFactor = 1;
	public boolean temporaryConversionFactor = false;
	private boolean buildingExtendedTable = false;			// Used in conjunction with cliTable.setExtended
	public PluginControl pluginControl = null;
	public MutableString lastResponse = new MutableString( 256 );	// The most recent raw node response for the current session
	protected boolean responsePrinted = false;
	private boolean allowAllRestrictedCommands = false;
	private String interceptedCommandOptions = "";
	private String extraInfoString = "";
	private boolean storedSummariesAllowed = false;
	public boolean watchSummaryOn = false;
	protected boolean checkForWatchRightJustify = false;
	public boolean watchRightJustify = false;
	public boolean passThroughMode = true;						// Cli passes through all non-control characters when true
	public boolean controlCCaught = false;
	char morePromptReturnChar = ' ';
	protected boolean selectiveWatch = false;
	boolean saveOnExitChecked = false;
	public boolean savingWatchResults = false;					// Watch result logging to file in progress
	String ontreechange = null;
	public String savingWatchFilename = "";
	public boolean savingWatchRateMode = true;
	public int[] savingWatchIndexList = null;
	public BufferedOutputStream savingWatchStream = null;
	File csvLogFile = null;
	public boolean watchPaused = false;
	public boolean watchAutoPaused = false;
	/**
	 * Holds the watch delay in milliseconds. watchDelayString is its display form, so the two must
	 * be changed together, for example 1000 and "1s".
	 */
	public int watchDelay = 1000;
	public String watchDelayString = "1s";
	public boolean watchHighlightVisible = false;
	boolean watchColoringEnabled = true;
	protected boolean responsePrinterEnabled = true;
	String cliscriptSnippet = null;
	private Vector<File> targetLogfiles = null;
	public String logStatus = "";								// UI indicator of open logfiles
	/**
	 * logfile and logfilename each hold two entries, and entries with the same index belong
	 * together.
	 */
	public File[] logfile = { null, null };
	public String[] logfilename = { null, null };
	private Log alarmLogFile = null;
	protected Pattern findPattern = null;
	protected int findBeforeLines = 0;
	protected int findAfterLines = 0;
	AddressBook tempBook = null;

	private boolean mapVisibleBeforeWatch = false;

	// Plain telnet stuff
	public PlainTelnetController plainTelnetController = null;

	public int okCount = 0;
	public int failedCount = 0;
	public int batchOkCount = 0;
	public int batchFailedCount = 0;
	public boolean trackBatchOkFailedCounts = true;
	public Vector<PromptAnswer> promptAnswers = new Vector<PromptAnswer>();
	private int rangeSpan = -1;
	private boolean rangeAll = false;
	private Vector<String> rangeBlock = new Vector<String>();
	private String rangeBlockCommand = null;						// Original range command
	protected boolean buildingRangeBlock = false;
	private boolean runningRangeBlock = false;
	public Vector<String> expectedPrompts = new Vector<String>();
	public String defaultSessionUser = null;
	public String defaultSessionPassword = null;
	public int defaultSessionType = -1;
	private String errorString = "";
	public String hiddenPassword = null;

	public Timer autopauseTimer = null;
	public TimerTask autopauseTimerTask;
	public long defaultAutoPauseTime = 60;
	/**
	 * A value of -1 here, unlike defaultAutoPauseTime, marks that no auto-pause time has been
	 * chosen yet.
	 */
	public long autopauseTime = -1;

	Timer beepTimer = null;
	public TimerTask beepTimerTask;
	boolean beepTimerExpired = false;

	/**
	 * Style markers are two-character sequences that share the same first character and differ
	 * only in the second.
	 */
	public static final String NORMAL_STYLE = "\004\001";
	public static final String REVERSE_STYLE = "\004\002";
	public static final String HYPERLINK_STYLE = "\004\003";
	public static final String BOLD_STYLE = "\004\004";
	public NodeManager nodeManager;
	public String promptString = "";
	public String fullPromptString = "";
	public Vector<WatchCommand> currentWatchCommands = new Vector<WatchCommand>();
	public WatchCommand currentWatchCommandFilter = null;
	public Vector<Runnable> invokeLaterBuffer = null;
	StringBuffer outputBuffer = new StringBuffer();
	public boolean stopping = false;
	public AddressBook mapBook = null;
	private MapInfo map = null;
	private boolean cleaningUp = false;
	private Object controllerLock = new Object();
	/**
	 * The day of the month is read once, when the controller is created.
	 */
	private int dayOfMonth = Calendar.getInstance().get( Calendar.DAY_OF_MONTH );
	UID id = null;

	private boolean managedCLI = false;


	private boolean dumbTerminalMode = false;
  
  
  public Runnable processPrintBuffer = new Runnable()
  {
    public void run()
    {
      outputBuffer.capacity();
    }
  };

	/**
	 * Passes the current CLI size to the node manager and the terminal.
	 */

	private Runnable cliSizeListener = new Runnable(){
		@Override
		public void run(){
			if(mainFrame != null){
				nodeManager.setWindowSize(mainFrame.getCLIHeight(), mainFrame.getCLIWidth());
				term.setSize(mainFrame.getCLIHeight(), mainFrame.getCLIWidth());
			}
		}
	};

	PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public Controller(  ){
    	// Set in the no-argument constructor so every other constructor, which chains here through
    	// this(), also caps the stored raw response at 65536 characters.
    	lastResponse.setMaximumSize( 65536 );
    }
    
	public Controller( FrameManager fm, final ResponsePrinter rp ){
		this( fm, rp, new BasicTermArea() );
	}
    
	public Controller( FrameManager fm, final ResponsePrinter rp, BasicTermArea cli ){
		// Must run first so the lastResponse cap is in place before any node output can arrive.
		this();
		options = fm.options;
		
        frameManager = fm;
   		this.cli = cli;
        // The terminal is taken from the supplied term area, so cli must already hold its terminal
        // when it is passed in.
        term = cli.getTerminal();
        // The node manager is built with a reference to this controller and only then given the
        // options, so options must be assigned before this point.
        nodeManager = new NodeManager( this );
        nodeManager.setOptions( options );
        // The term area is linked back to this controller before the output listener is set up and
        // before anything is printed.
        cli.setController( this );
        setupTerminalOutputListener();
        
        // Start collaboration server
        startCollaborationServers();
        MainOptions.logManager.startAlarmServers();

        // The header is printed after the collaboration and alarm servers are started.
        printStartupHeader();

        // A caller-supplied printer is used as is; only when none is given does output fall back
        // to System.out.
        if( rp != null ){
        	nodeManager.setResponsePrinter( rp );
        } else {
        	nodeManager.setResponsePrinter( new ResponsePrinter(){
        		public void print( String s ){
        			// Output is dropped entirely while the printer is disabled. With a find
        			// pattern set, a string is printed only if the whole string matches the
        			// pattern, not just part of it.
        			if( responsePrinterEnabled &&
        					(findPattern == null || findPattern.matcher( s ).matches() )	// Only print lines the user cares about
        			){
        				System.out.print( s );
        			}
        		}
        		// The insertCR flag has no effect here; the string is printed exactly as given.
        		public void print( String s, boolean insertCR ){
        			print( s );
        		}
        		// The newline is printed as a separate call, so it goes through the same enabled
        		// and find-pattern checks as the text before it.
        		public void println( String s ){
        			print( s );
        			print( "\n" );
        		}
        		public void erase( int numberOfChars ){		// Sends backspace characters to System.out
        			// One backspace is written per character to erase, so zero or a negative count
        			// writes nothing.
        			for( int i = 0; i < numberOfChars; i++ ){
        				System.out.print( (char) 8 );
        			}
        		}
        		public void typeAhead( String s ){
        			// Get rid of extraneous junk that we don't need (like control C and control M)
        			for( int i = 0; i < s.length(); i++ ){
        				// Control characters such as Ctrl-C and carriage return are removed from
        				// the buffered type-ahead.
        				if( Character.isISOControl( s.charAt( i ) ) ){
        					s = s.substring( 0, i ) + s.substring( i + 1 );
        				}
        			}
        			int ctrlCIndex;
        			// The two-character text sequence "^C" is also removed, repeating until none
        			// is left, for example "ab^Ccd" becomes "abcd".
        			while( (ctrlCIndex = s.indexOf( "^C" )) >= 0 ){
        				s = s.substring( 0, ctrlCIndex ) + s.substring( ctrlCIndex + 2 );
        			}
        			// Each call appends its trimmed text directly, with no separator between
        			// calls, so the buffer keeps growing until clearTypeAhead empties it.
        			typeAheadBuffer += s.trim();
        		}
        		public void clearTypeAhead(){
        			typeAheadBuffer = "";
        		}
        	} );
        }

        // The control thread runs this controller's run method. It is started last, so every field
        // set above is in place before it runs.
        controlThread = new Thread( this, "Garrovo Control" );
        controlThread.start();
       
    }

	/**
	 * This is the main Constructor.
	 */
	public Controller(MainFrame parent, int index) {

		// The no-argument constructor runs first, before the fields below are set.
		this();

		// constructor variables
		mainFrame = parent;
		parentFrame = parent;
		cIndex = index;

		// link to mainFrame
		frameManager = mainFrame.frameManager;

		// take in options from frameManager
		options = frameManager.options = mainFrame.options;

		// set up and start the CLIs in the GUI
		termPanel = new TermPanel();
		cli = termPanel.getTermArea();
		term = cli.getTerminal();
		setupTerminalOutputListener();
		cli.setHistory(options.commandHistory);
		cli.setCLIBackgroundColor(options.backgroundColor);
		cli.setCLIForegroundColor(options.foregroundColor);
		termPanel.addTerminalListener(new DefaultTerminalListener() {
			@Override
			public void executeCommand(String command) {
				// commandStarting is called only when this tab executes commands itself; a
				// collaborating tab that does not execute locally still forwards the line.
				if (!collaboration.isCollaborating()
						|| collaboration.localExecution()) {
					cli.commandStarting();
				}
				issueCommandLine();
			}

			@Override
			public void tabStatusChanged() {
				mainFrame.updateTabStatus(thisController);
			}

			@Override
			public void sendKeyTypedToLinkedTabs(KeyEvent e) {
				mainFrame.fireKeyTypedOnLinkedTabs(e);
			}

			@Override
			public void updateLinkedTabs() {
				mainFrame.updateLinkedTabs();
			}

			@Override
			public void stopCommandInProgress() {
				nodeManager.stopCommandInProgress();
			}

			@Override
			public boolean isRecordingHistory() {
				// Commands issued from a running or parsing script are kept out of the command
				// history.
				return !runningFromScript && !parsingScript;
			}

			@Override
			public void scrollBackLinesExceeded() {
				termPanel.scrollBackLinesExceeded();
			}

			@Override
			public void hyperlinkClicked(Hyperlink hyperlink) {
				if (hyperlink.edit) {
					TextEditorFrame editor = new TextEditorFrame(mainFrame, new File(hyperlink.reference));
					editor.setTitle("CLI*manager Text Editor");
					editor.setVisible(true);
				} else if (hyperlink.batch) {
		            if (collaboration.localExecution()) {
		            	// Local execution quotes the reference so paths with spaces stay one
		            	// argument. The collaboration line sends it unquoted.
		            	cli.executeCommand("script \""+hyperlink.reference+"\"");
		            	cli.moveCaretToEnd();
					} else {
		            	cli.setCommand("script \""+hyperlink.reference+"\"");
		            	cli.moveCaretToEnd();
						collaboration.sendCommandLine("script "+hyperlink.reference, cli.getPromptIndex());
						collaboration.issueServerCommand();
					}
				} else if (hyperlink.cliscript) {
		            if (collaboration.localExecution()) {
		            	cli.executeCommand("script \""+hyperlink.reference+"\"");
		            	cli.moveCaretToEnd();
					} else {
		            	cli.setCommand("script \""+hyperlink.reference+"\"");
		            	cli.moveCaretToEnd();
						collaboration.sendCommandLine("script "+hyperlink.reference, cli.getPromptIndex());
						collaboration.issueServerCommand();
					}
				} else {
					if (hyperlink.ontreechange != null) {
						setOnTreeChange(hyperlink.ontreechange);
					}
					if (hyperlink.connect) {
			            if (collaboration.localExecution()) {
			            	cli.executeCommand("* "+hyperlink.reference);
			            	cli.moveCaretToEnd();
						} else {
			            	cli.setCommand("* "+hyperlink.reference);
			            	cli.moveCaretToEnd();
							collaboration.sendCommandLine("* "+hyperlink.reference, cli.getPromptIndex());
							collaboration.issueServerCommand();
						}
					} else {
						hyperlink.run();
						if (hyperlink.command != null) {
							if (hyperlink.autorun) {
					            if (collaboration.localExecution()) {
					            	cli.executeCommand(hyperlink.command);
					            	cli.moveCaretToEnd();
								} else {
					            	cli.setCommand(hyperlink.command);
					            	cli.moveCaretToEnd();
									collaboration.sendCommandLine(hyperlink.command, cli.getPromptIndex());
									collaboration.issueServerCommand();
								}
							} else {
								if (collaboration.localExecution()) {
					            	// Without autorun, the command is only placed on the line,
					            	// with a trailing space so the user can type arguments before
					            	// running it.
					            	cli.setCommand(hyperlink.command+" ");
					            	cli.moveCaretToEnd();
					            	cli.getCaret().setVisible(true);
								} else {
									collaboration.sendCommandLine(hyperlink.command, cli.getPromptIndex());
								}
							}
						}
					}
				}
			}

			@Override
			public void issueCommandCompletionRequest() {
				if (!nodeManager.isCommandCompletionSupported()) {
					return;
				}
				thisController.issueCommandCompletionRequest();
			}

			@Override
			public void getAutotextChoices(AutotextPanel autotext, String command) {
				thisController.getAutotextChoices(autotext, command);
			}

			public boolean isHistoryPopupEnabled() {
				return MainOptions.historyPopupEnabled;
			}

			@Override
			public void lookupCommandHistory(String command) {
				// For node type 0, node names and the first word are dropped. If an option (" -x")
				// is followed by a further word, everything up to that word is dropped too. So
				// "show -v abc" adds "abc", and "show abc" adds "abc".
				if (nodeManager.getSelectedNodeType() == 0) {
					command = stripOffNodenames(command);
					if (command.indexOf(' ') != -1) {
						command = command.substring(command.indexOf(' '));
						if (nodeManager.getSelectedNodeType() == 0 &&
							command.indexOf(" -") != -1 &&
							command.indexOf(' ', command.lastIndexOf(" -")+1) != -1) {
							command = command.substring(command.indexOf(' ', command.lastIndexOf(" -")+1));
						}
						command = command.trim();
						cli.addComponentToCommand(command);
					}
				}
			}

			@Override
			public boolean processSpecialControlCharacters(char c) {
				return nodeManager.processSpecialControlCharacters(c);
			}

            @Override
            public void setLocalEcho(boolean on) { }
		});
		mainFrame.setStatusMessage("Starting Controller");

		// raise the priority of the current thread
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		cliTable.setGuiMode(true);
		nodeManager = new NodeManager(this);
		nodeManager.setOptions(options);
		nodeManager.setAlarmHandler(new AlarmHandler() {

			@Override
			public void alarmReceived(Node node, int severity, String alarmText) {
				try {
					MainOptions.logManager.addToGlobalAlarmLog(alarmText);
					if (alarmLogFile == null) {
						// The tab's alarm log path is the tab's first log file name with its
						// extension replaced by ".ala", so "session.log" becomes "session.ala". It
						// is opened once and reused; any failure here, such as a null name or one
						// without a dot, lands in the outer catch and drops the whole alarm.
						alarmLogFile = MainOptions.logManager.openLogFile(logfilename[0].substring(0,logfilename[0].lastIndexOf('.'))+".ala");
					}
					addTargetLogFile(alarmLogFile.file);
					if (node.alarmLog == null) {
						node.alarmLog = MainOptions.logManager.openLogFile(node.logfilename[0].substring(0,node.logfilename[0].lastIndexOf('.'))+".ala");
					}
					MainOptions.logManager.logAlarm(alarmLogFile, alarmText, true);
					MainOptions.logManager.logAlarm(node.alarmLog, alarmText, false);
					mainFrame.turnOnAlarmLight(severity);
					if (options.cliAlarmsEnabled) {
						// interrupt current typing and display the alarm message on its own line in the command line
						setEditable(false);
						// The partial command is captured before the prompt is removed, so it can
						// be put back after the alarm is printed.
						String partialCommand = cli.getCommand();
						if (cli.isPrompting()) {
							cli.removePrompt();
						}
						// turn off current color/attributes
						term.print("\u001b[m");
						if (options.cliAlarmColoringEnabled) {
							// set background color appropriately
							switch (severity) {
							case 0:
								term.print("\u001b[46;30m");	// Cyan
								break;
							case 1:
								term.print("\u001b[103;30m");	// Bright yellow
								break;
							case 2:
								term.print("\u001b[43;30m");	// Yellow
								break;
							case 3:
								term.print("\u001b[101;30m");	// Bright red
								break;
							case 4:
								term.print("\u001b[42;30m");	// Green
								break;
							}
						}
						try {
							// get the node and subnode (if any) for the alarm marker
							String nodename = alarmText.substring(0,alarmText.indexOf(';')).trim();
							String subnodename = "";
							int space = nodename.indexOf(' ');
							if (space != -1) {
								subnodename = nodename.substring(space+1);
								nodename = nodename.substring(0, space);
							}
							cli.startAlarmMarker(nodename, subnodename);
						} catch (Exception e) {
						}
						term.storeLfVerticalOnly();
						term.setLfVerticalOnly(false);
						if (options.cliAlarmColoringEnabled) {
							// pad out with spaces
							term.println(Utils.padWidth(alarmText,80));
						} else {
							term.println(alarmText);
						}
						term.storeLfVerticalOnly();
						cli.endAlarmMarker();
						// turn off current color/attributes
						term.print("\u001b[m");
						term.println();  // extra blank line
						// The prompt is redrawn only if the CLI was prompting. It gets back the
						// interrupted text plus any type-ahead gathered meanwhile, and editing is
						// re-enabled only in this branch.
						if (cli.isPrompting()) {
							printPrompt();
							cli.setCommand(partialCommand+typeAheadBuffer);
							termPanel.autoScroll();
							setEditable(true);
						}
					}
				} catch (Exception e) {}
			}
		});
		nodeManager.setResponsePrinter(new ResponsePrinter() {
			@Override
			public void print(String s) {
				if (!responsePrinterEnabled) {
					return;
				}
				// When a find pattern is set, only chunks the whole pattern matches are shown;
				// others are dropped silently.
				if (findPattern == null || findPattern.matcher(s).matches()) {
					term.print(Utils.lf2crlf(s));
				}
			}
			@Override
			public void print(String s, boolean insertCR) {
				// always use \r\n endings in the command line
				print(s);
			}
			@Override
			public void println(String s) {
				if (findPattern == null || findPattern.matcher(s).matches()) {
					term.println(Utils.lf2crlf(s));
				}
			}
			@Override
			public void erase(int numberOfChars) {
				if (!responsePrinterEnabled) {
					return;
				}
				String bs = "";
				for (int i=0; i<numberOfChars; i++) {
					bs += "\b \b";
				}
				term.print(bs);
			}
			@Override
			public void typeAhead(String s) {
				for (int i=0;i<s.length();i++) {
					if (Character.isISOControl(s.charAt(i))) {
						s = s.substring(0, i)+s.substring(i+1);
						i--;  // recheck the character that moved into this position
					}
				}
				int ctrlCIndex;
				// A literal two-character "^C" is also dropped, repeatedly, so "ls^C^Cx" becomes
				// "lsx". The result is trimmed before it is appended to the buffer.
				while ((ctrlCIndex = s.indexOf("^C")) >= 0) {
					s = s.substring(0, ctrlCIndex)+s.substring(ctrlCIndex+2);
				}
				typeAheadBuffer += s.trim();
			}
			@Override
			public void clearTypeAhead() {
				typeAheadBuffer = "";
			}
		});
		nodeManager.setIntermediatePromptHandler(new IntermediatePromptHandler() {
			@Override
			public String getUserResponse(String prompt) {
				// No intermediate prompt is answered interactively; null is always returned.
				return null;
			}
		});

		mainFrame.addCLISizeListener(cliSizeListener);

		// set default font
		String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		String fontname = "Monospaced";
		int fontsize = 12;
		// favor "Courier New" over default "Monospaced" on platforms that include it
		for (int i=0; i<families.length; i++) {
			// "Courier New" replaces "Monospaced" only if the platform lists that exact family
			// name.
			if (families[i].compareTo("Courier New") == 0) {
				fontname = "Courier New";
			}
		}
		// load font settings from preferences
		Preferences ThisUserNode = MainOptions.prefsNode;
		// Saved preferences override the detected default; the result is written back so the next
		// start finds an entry.
		fontname = ThisUserNode.get("clifontname", fontname);
		fontsize = ThisUserNode.getInt("clifontsize", fontsize);
		cli.setFont(fontname, fontsize);
		termPanel.setScrollbackLines(options.scrollbackLines);
		// store the font settings in preferences
		ThisUserNode.put("clifontname", fontname);
		ThisUserNode.putInt("clifontsize", fontsize);

	}

    private void setupTerminalOutputListener() {
		cli.term.addTerminalOutputListener(new TerminalOutputListener() {
			@Override
			public void addToLastResponse(String s) {
				// The last response is accumulated only while a plugin or script is running, so it
				// can be read back afterwards.
				if (runningPlugin || parsingScript) {
					lastResponse.append(s);
				}
			}
			@Override
			public boolean isLoggingSkipped() {
				// Output is not logged while watching or while the CLI shows its prompt.
				return watching || cli.isPrompting();
			}
			@Override
			public void logNodesToFile(int type, String s) {
			}
			@Override
			public void setLoggingEnabled(boolean enabled) {

			}
		});
    }

	// memory accounting
	public void checkMemory() {
		if (frameManager.memoryModel == 0) {
			Runtime rt = Runtime.getRuntime();
			// This switches to model 1 once the heap in use passes 90% of the maximum, e.g. 920 MB
			// of 1000 MB gives 0.92. Only model 0 is re-evaluated here, so once it is 1 this
			// method leaves it unchanged.
			if ( (float)rt.totalMemory()/ (float)rt.maxMemory() > 0.90 ) {
				frameManager.memoryModel = 1;
			} else {
				frameManager.memoryModel = 0;
			}
			if (frameManager.memoryModel != 0) {
				mainFrame.clearMemory(frameManager.memoryModel);
			}
		}
	}
	@Override
	public void clearMemory() {
		// Stored tables are capped at 2 and graph samples at 50 to release memory. When no watch
		// graph exists, the NullPointerException is swallowed so table trimming still counts.
		cliTable.maxStoredTables = 2;
		cliTable.trimStoredTables();
		try {
			if (watchGraphPanel.getMaxSamples() > 50) {
				watchGraphPanel.setMaxSamples(50);
				watchGraphPanel.trimToCount();
			}
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public int getControllerStatus() {
	    if (collaboration.isCollaborationClient()) return 2;
	    else if (watching) return 3;
	    else if (fullscreenMode) return 4;
		else if (doingTelnet()) return 4;
	    else if (controllerTabName.equals("Connecting")) {
	        return 7;
	    }
		else if (nodeManager.numberSelected == 0) {
	        return 0;
	    } else if (cli.isPrompting() && !scriptPaused) return 1;
	    else if (term.isPromptingForMore()) return 5;
        else return 6;
	}

	public void startMapListener() {
		if (mainFrame.mapPanel == null) return;
		nodeManager.setMapListener(new MapListener(mainFrame.mapPanel) {
			@Override
			public boolean isMapActive() {
				// Map updates apply only when this tab is the main frame's current controller and
				// the map panel is visible.
				return mainFrame.controller == thisController && mainFrame.mapPanel.isVisible();
			}
		});
	}

    public MapInfo getMap() {
        return map;
    }
    public void setMap(MapInfo map) {
        // A null map is ignored, so the previous map stays set.
        if (map != null) {
            this.map = map;
        }
    }

	public void startCollaborationServers() {
		collaboration = new Collaboration(this);
		collaboration.startServer();
	}
	@Override
	public void registerCollaborationServer() {
		if (collaboration != null) {
			collaboration.registerCollaborationServer();
		}
	}

	/**
	 * Synchronized so callers on different threads cannot race on creating the buffer or adding to
	 * it.
	 */
	public synchronized void invokeLater(Runnable r) {
		if (invokeLaterBuffer == null) {
			invokeLaterBuffer = new Vector<Runnable>();
		}
		invokeLaterBuffer.add(r);
	}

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
                SessionInfo si = data.get(i);
                width = Math.max(width, si.getShortString().length());
            }
            for(int i = data.size() - 1; i >= 0 && i > data.size() - numToShow - 1; i --)
            {
                SessionInfo si = data.get(i);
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

	public void updateHistory(String newUserCommand) {
		if (mainFrame != null)
			cli.addToHistory(newUserCommand);
	}

	public void parseCommand(String s) {
		userCommand = s;
		// In dumb terminal mode only SCRIPT is recognised; any other command is silently ignored.
		if (isDumbTerminalMode()) {
			String[] tokens = s.split("\\s+", 2);
			String command = null;
			String parms = null;
			for (int i = 0; i < tokens.length; i++) {
				switch (i) {
				case 0:
					command = tokens[0];
					break;
				case 1:
					parms = tokens[1];
					break;
				default:
				}
			}
			// command is never null here because split always returns at least one token, but for
			// an empty or whitespace-led line it is an empty string and nothing runs.
			if (command.equalsIgnoreCase("SCRIPT")) {
				runScriptDumbTerminal(parms);
			}
		} else {
			parseCommand();
		}
	}

	private void runScriptDumbTerminal(String parms) {
		File tempfile = null;
		try {
			// Script state travels by the id key rather than by arguments; the SCRIPT thread looks
			// up context, streams and owner objects under this id, so every put must be done
			// before the thread starts.
			DumbTerminalScriptContext script_context = new DumbTerminalScriptContext(id);
			OutputStream terminal_out = new TerminalOutputStream(term);
			OutputStream error_out = new TerminalErrorStream(term);
			OutputStream console_out = new ConsoleOutputStream(nodeManager.consoleHandler);
			ResourceBundles.put(id, "SCRIPTCONTEXT", script_context);
			ResourceBundles.put(id, "TERMINAL", cli);
			ResourceBundles.put(id, "CONTROLLER", this);
			ResourceBundles.put(id, "MAINFRAME", mainFrame);
			ResourceBundles.put(id, "COLLABORATION", collaboration);
			ResourceBundles.put(id, "MAINOPTIONS", options);
			ResourceBundles.put(id, "OUTPUTSTREAM", terminal_out);
			ResourceBundles.put(id, "ERRORSTREAM", error_out);
			ResourceBundles.put(id, "CONSOLESTREAM", console_out);
			if (parms != null) {
				ResourceBundles.put(id, "ARGS", parms);
			} else {
				if (cliscriptSnippet ==  null) {
					throw new Exception("ERROR: You must specify a script filename.");
				}
				// No arguments: run the pending snippet from a temporary file
				tempfile =  File.createTempFile("cliscriptsnippet_", ".txt");
				tempfile.deleteOnExit();
				PrintWriter pw = new PrintWriter(new FileOutputStream(tempfile));
				pw.print(cliscriptSnippet);
				pw.close();
				// The path is wrapped in double quotes so a temp directory containing spaces
				// reaches SCRIPT as one argument.
				ResourceBundles.put(id, "ARGS", '"' + tempfile.getAbsolutePath() + '"');
			}
			Thread commandProcess = new Thread(new Runnable() {
				public void run() {
					SCRIPT script = new SCRIPT();
					script.execute(id);
				}
			}, "SCRIPT PROCESS");
			commandProcess.start();
		} catch (Exception e) {
		    TerminalErrorStream err = new TerminalErrorStream(term);
		    PrintStream ps = new PrintStream(err);
			e.printStackTrace(ps);
			err.flush();
		} finally {
			if (tempfile != null) {
				tempfile.delete();
			}
			// The snippet is consumed on every attempt, successful or not, so a later bare SCRIPT
			// without a filename reports an error instead of rerunning it.
			cliscriptSnippet = null;
		}
	}

	@Override
	public void cleanup(boolean save) {
		cleaningUp = true;
		setTabString("Logging out...");
		if (nodeManager.nodesInGroup > 0) {
			nodeManager.logoutFromAll();
		}
		if (mainFrame != null) {
			if (mainFrame.watchControlPanel != null) {
				mainFrame.watchControlPanel.cancelAutoPause();
			}
			if (contextDialog != null) {
				contextDialog.setVisible(false);
				contextDialog.dispose();
			}
			if (save) {
				options.windowX  = mainFrame.getX();
				options.windowWidth = mainFrame.getWidth();
				options.windowY = mainFrame.getY();
				options.windowHeight = mainFrame.getHeight();
				options.commandHistory = cli.getHistory();
				// Tree visibility is taken from whether the panel exists, not from whether it is
				// shown.
				options.treeVisible = nodeTreePanel != null;
				if (options.treeVisible) {
					options.treeWindowWidth = mainFrame.getNodeTreeDividerLocation();
				}
				if (mainFrame.mapPanel != null) {
					options.mapVisible = mainFrame.mapPanel.isVisible();
					if (options.mapVisible) {
						options.mapWindowWidth = mainFrame.getMapPanelDividerLocation();
					}
					options.mapZoom = mainFrame.mapPanel.getZoomIndex();
					if (mainFrame.mapPanel.mapInfo != null) {
						options.mapName = mainFrame.mapPanel.mapInfo.name;
					}
					options.mapX = (int) mainFrame.mapPanel.getMapPosition().getX();
					options.mapY = (int) mainFrame.mapPanel.getMapPosition().getY();
					mainFrame.mapPanel.saveMerged();
				}
			}
		}
		// Cancel and interrupt flags are raised before the connection closes so running scripts
		// and watches stop instead of reacting to the dropped link.
		scriptCanceled = true;
		scriptPaused = false;
		setWatching(false);
		watchInterrupt = true;
		watchAutoPaused = false;
		autopauseTime = -1;
		closeConnection();
		// Each timer may never have been created; a NullPointerException here just means there was
		// nothing to cancel.
		try {
			autopauseTimerTask.cancel();
		} catch (NullPointerException e) {
		}
		try {
			autopauseTimer.cancel();
		} catch (NullPointerException e) {
		}
		autopauseTimer = null;
		try {
			beepTimer.cancel();
		} catch (NullPointerException e) {
		}
		beepTimer = null;
		try {
			 nodeTreePanel.cleanup();
		} catch (Exception e) {
		}
		cli.cleanup();
		try {
			scriptPauseTimerTask.cancel();
		} catch (NullPointerException e) {
		}
		try {
			scriptPauseTimer.cancel();
		} catch (NullPointerException e) {
		}
		if (save) {
			options.saveConfiguration();
		}
		if (collaboration != null) {
			collaboration.dropAllClients();
			collaboration.stopServer();
		}
		closeLogFile(0, true);
		closeLogFile(1, true);
		if (alarmLogFile != null) {
			MainOptions.logManager.closeAlarmLogFile(alarmLogFile);
			try {
				alarmLogFile.compress();
			} catch (IOException e) {
			}
		}
		// stopping is set last so anything polling it sees a fully cleaned-up controller.
		stopping = true;
	}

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
        if(mainFrame != null && userCommand.length() > 0 && userCommand.charAt(0) == '!' && nodeManager.selectedNodeType != NodeManager.SHASTA)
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
        if(nodeManager.selectedNodeType == NodeManager.PASSPORT &&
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
                 cliTable.setStatisticMode(DisplayTableModel.statCurrent);
            else cliTable.setStatisticMode(watchMode);
            cliTable.setCompareMode(DisplayTableModel.SHOW_ALL);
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
                      cliTable.setCompareMode(DisplayTableModel.SHOW_DIFFERENT);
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
                      cliTable.setCompareMode(DisplayTableModel.SHOW_SAME);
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
                                  nodenames.toArray(new String[0]));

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
                            if(startCommand != null && startCommand.trim().indexOf(' ') != -1)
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
                    !singleCommand.startsWith("~") && nodeManager.selectedNodeType == NodeManager.PASSPORT &&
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
                  !singleCommand.startsWith("~") && nodeManager.selectedNodeType == NodeManager.PASSPORT)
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

                  if(!commandIntercepted && nodeManager.selectedNodeType == NodeManager.PASSPORT &&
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

    /**
     * Counts only the lines after the last line starting with "endprompts" or ";commands" (any
     * case), since either marker resets the count. For example, 3 prompt lines, then "endprompts",
     * then 4 commands gives 4. Leaves the same value in batchFileLength.
     */
    public int countBatchJobLines() throws IOException, FileNotFoundException, PasswordRequiredException, PasswordIncorrectException, ScriptExpiredException{
        batchFileLength=0;
        BufferedReader batchFile = new BufferedReader(new InputStreamReader(bjm.getBatchStream()));
        String line = "";
        while(batchFile != null && line != null){
            line = batchFile.readLine();
            if(line != null){
                batchFileLength++;
                if(line.toLowerCase().startsWith("endprompts") || line.toLowerCase().startsWith(";commands")){
                    batchFileLength = 0;
                }
            }
        }
        batchFile.close();
        return batchFileLength;
        
    }
        
    public void startPlugin(int pluginIndex, String args)
		throws IllegalAccessException, InstantiationException {
	startPlugin((Class) options.plugins.get(pluginIndex), args);
    }


    /**
     * The previous runningPlugin value is saved and put back so that a plugin started from inside
     * another plugin does not end the outer run. Restricted commands stay allowed until the
     * outermost plugin returns.
     */
    public void startPlugin(Class plugin, String args)
		throws IllegalAccessException, InstantiationException {
	boolean wasRunningPlugin = runningPlugin;
	boolean wasEchoOn = term.getEcho();
	runningPlugin = true;

	Plugin p;
	
	p = (Plugin) plugin.newInstance();
	
	if (pluginControl == null)
	    pluginControl = new PluginControl(this);
	
	p.start(pluginControl, args);
	
	// Only after the outermost plugin finishes does runningPlugin become false, and only then is
	// an "Allow All" choice cleared.
	runningPlugin = wasRunningPlugin;

	if (!runningPlugin)
	    allowAllRestrictedCommands = false;
	    
	if (term.getEcho())
	    term.println();
	
	// Echo goes back to what it was before the plugin, whatever the plugin set it to.
	term.setEcho(wasEchoOn);
    }
    

    /**
     * Returns true only when the user picks Deny. Once "Allow All" has been chosen, every later
     * check passes without a dialog until the outermost plugin ends.
     */
    public boolean checkForRestrictedCommand(String verb, String fullCommand) {
        if(allowAllRestrictedCommands == true)
            return false;
	    
	if(!options.restrictedCommandsEnabled) return false;
	    
	int restrictedCount = options.restrictedCommands.size();
	    
	for (int index = 0; index < restrictedCount; index++) {
	    String commandCheck = options.restrictedCommands.get(index).toString();
		
		int checkLength = commandCheck.length();

		// The leading uppercase letters of a restricted entry set the shortest abbreviation that
		// matches. For example, "DISplay" gives 3, so "dis" and "displ" match but "di" does not.
		int capCount;
		for (capCount = 0; (capCount < checkLength) && Character.isUpperCase(commandCheck.charAt(capCount)); capCount++);

		// An entry with no leading capital must be matched over its full length.
		if (capCount == 0)
		    capCount = checkLength;
		    
		if (Utils.significantMatch(verb, commandCheck, capCount)) {
                    // This local array hides the options field inside this block. The dialog
                    // buttons are built from it.
                    Object[] options = {"Allow", "Allow All", "Deny"};
                    String scriptType = "plugin";
                    if(parsingScript) scriptType = "batch job";
                    int option =
                         JOptionPane.showOptionDialog(
                            mainFrame,
                            "<html><font face=\"SansSerif\" size=2><b>The "+scriptType+
                            " is attempting to run<br>" +
                            "the restricted command '" + commandCheck + "':</b>" +
                            "<ul>" + fullCommand +
                            "</ul>" +
                            "</font></html>",
                            "Restricted Command",
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            null,
                            options,
                            null);
                    // Button indexes: 0 Allow, 1 Allow All, 2 Deny
                    if(option == 2) return true;
                    if(option == 0) return false;
                    if(option == 1){
                        allowAllRestrictedCommands = true;
                        return false;
                    }
                }
            }
            return false;
	}

    
    /**
     * Must be paired with endExtendedTable for the same command. The summary-allowed flag saved
     * here is restored there.
     */
    public void startExtendedTable(String command) {
	buildingExtendedTable = true;
	
        boolean cliTableMode = false;
	// Table mode is decided again in endExtendedTable with the same test, so both calls agree only
	// if options and the command do not change in between.
	if (options.clitablesEnabled && !Utils.isNotab(command))
	    cliTableMode = nodeManager.isCLITableSupported(command, !nativeTablesRequested);
	
	if (cliTableMode) {
	    // A stored table for this command and prompt is reused. Otherwise a new one is started.
	    if (cliTable.lookupStoredTable(command, promptString) == false)
		cliTable.resetTable(command, promptString);
	    cliTable.resetCLITable();
	    cliTable.setCLITerminalWidth(mainFrame.getCLIWidth());
            cliTable.tableDate = new Date();
	}
	
	extraInfoString = "";
	
	if (cliTableMode)
	    cliTable.clearUpdatedFlags();
	
	// Save the table-summary-allowed value so it can be restored later
	storedSummariesAllowed = cliTable.getSummaryAllowed();
        
	if (nodeManager.isTableSummaryAllowed(command) == false)
	    cliTable.setSummaryAllowed(false);
    }

    
    public void endExtendedTable(String command) {
	buildingExtendedTable = false;
	
        boolean cliTableMode = false;
        if (options.clitablesEnabled && !Utils.isNotab(command))
            cliTableMode = nodeManager.isCLITableSupported(command, !nativeTablesRequested);
	
	if (cliTableMode) {
	    cliTable.finishCLITable();
	    cliTable.setTableTitle(nodeManager.tableTitle());
	    
	    // Extra info goes above the table normally, but below it when the table overflowed the
	    // terminal width.
	    if (cliTable.cliTableOverflow == false)
		term.println(extraInfoString);

            try {
		printCLITable();
            } catch (TableException exc) {
                term.print(exc.getMessage());
            }

	    if (cliTable.cliTableOverflow == true)
		term.println(extraInfoString);
	}
	
	// Restore the summaries allowed boolean saved earlier
	cliTable.setSummaryAllowed(storedSummariesAllowed);
    }
    
    
    public void refreshCommandLog(CommandLogTable log) {
	log.setNodeLabel("Retrieving logs...");
	log.show();
	nodeManager.getCommandLog(log);
	log.updateEntryCount();
	log.getDefaultDateFilter();
	log.filterByLast();
	log.sortByColumn(0, 1);
	log.setNodeLabel(controllerTabName);
    }
    
    
    // Selects the connected nodes named at the start of the command and
    // returns the command without those node names.
    public String parseCommandNodenames(String command) {
	// Node names are only taken from the front while each one is followed by a space and names a
	// connected node. For example, "n1 n2 d card" selects n1 and n2 and returns "d card". A final
	// word with no space after it is never taken as a node name.
	if (command.indexOf(' ') != -1 && nodeManager.isConnected(command.substring(0, command.indexOf(' ')))) {
	    // Any previous selection is replaced, not added to.
	    nodeManager.deselectAll();
	    
	    boolean pastNodenames = false;
	    
	    while (pastNodenames == false) {
		if (command.indexOf(' ') != -1) {
		    String nodenameCheck = command.substring(0, command.indexOf(' '));
		    if (nodeManager.isConnected(nodenameCheck)) {
			nodeManager.selectNode(nodenameCheck);
			command = command.substring(command.indexOf(' ') + 1).trim();
		    } else
			pastNodenames = true;
		} else
		    pastNodenames = true;
	    }
	}
	
	// The prompt is rebuilt even when no node names were found.
	buildPrompt();

	return command;
    }
    
    
    public void processSpecialWildcard(String command) {
	
	// Wildcards are only expanded when the selected node type is 0.
	if (nodeManager.getSelectedNodeType() != 0) {
	    return;
	}
	
	if (command.indexOf(' ') == -1) {
	    term.println("CLI*manager: No verb in command.");
	    return;
	}
	
	if (command.indexOf('*') == -1) {
	    term.println("CLI*manager: No wildcard in command.");
	    return;
	}

	// The selection is saved here and restored on every exit path below, because
	// parseCommandNodenames changes it.
	nodeManager.saveSelection();

	command = parseCommandNodenames(command);
	
	String verb = stripOffNodenames(command).substring(0, stripOffNodenames(command).indexOf(' '));
	
	// Determine if wildcard is part of a 'd' command or some other command
	boolean isWildcardDisplay = false;
	if ((options.wildcardExpansionEnabled == true) &&
	    (Utils.significantMatch(verb, "display", 1) == true))
	    isWildcardDisplay = true;
	
	// Extract the command arguments following the last wildcard character
	String afterWildcards = command.substring(command.lastIndexOf('*') + 1).trim();
	
	String componentsListed;
	
	// With no '/' after the last '*', or for "add", the component list ends at the last '*'.
	// Otherwise the whole rest of the command is kept.
	if ((command.indexOf('/', command.lastIndexOf('*')) == -1) ||
	    (verb.compareToIgnoreCase("add") == 0)) {
	    componentsListed = command.substring(command.indexOf(' ') + 1,
						 command.lastIndexOf('*') + 1).trim();
	} else {
	    componentsListed = command.substring(command.indexOf(' ') + 1).trim();
	    afterWildcards = command.substring(command.lastIndexOf('*') + 1).trim();
	}
	
	String listOptions = "";
	String commandOptions = "";
	
	// Leading "-" options are moved to commandOptions. For a display, -operational, -provisioning
	// and -current are also passed to the list command.
	while (componentsListed.startsWith("-")) {
	    String checkOption = componentsListed.substring(0,componentsListed.indexOf(' '));
		componentsListed = componentsListed.substring(componentsListed.indexOf(' ')).trim();
		commandOptions = commandOptions + checkOption + ' ';
		if (isWildcardDisplay && (Utils.significantMatch(checkOption, "-operational", 2) ||
					  Utils.significantMatch(checkOption, "-provisioning", 2) ||
					  Utils.significantMatch(checkOption, "-current", 2))) {
		    listOptions = listOptions + checkOption;
		}
	}
	
	// For example, "d -op shelf*" lists with "l -op shelf*". Each matched component is then
	// displayed separately.
	String listCommand = "l " + listOptions + ' ' + componentsListed.substring(0, componentsListed.lastIndexOf('*') + 1);
	if (isWildcardDisplay)
	    listCommand = listCommand + ' ' + afterWildcards;
	
	boolean wasechoing = term.getEcho();
	
	term.setEcho(false);
	
	// CLI tables are forced on, and echo off, for the hidden list command, because the matches are
	// read back from cliTable.
	boolean storedCLITablesEnabled = options.clitablesEnabled;
	
	options.clitablesEnabled = true;
	
	processingWildcard = true;
	
	processCommand(listCommand);
	
	options.clitablesEnabled = storedCLITablesEnabled;
	
	term.setEcho(wasechoing);
	
	// The match test only looks at whether the first node's last command succeeded.
	if ((cliTable.getComponentCount() == 0) || !(nodeManager.wasLastCommandOk(cliTable.getNodeName(0)))) {
	    
	    if (!isWildcardDisplay) {
		term.println("CLI*manager: No wildcard matches were found.");
		nodeManager.recallSelection();
		return;
	    }
	    
	    
	    // If this is a wildcard display command, retry the l command without
	    // the filter
	    
	    listCommand = "l " + listOptions + ' ' + componentsListed;
	    term.setEcho(false);
	    processCommand(listCommand);
	    term.setEcho(true);
	    if ((cliTable.getComponentCount() == 0) || !(nodeManager.wasLastCommandOk(cliTable.getNodeName(0)))) {
		term.println("CLI*manager: No wildcard matches were found.");
		nodeManager.recallSelection();
		return;
	    }
	} else if (isWildcardDisplay) {
	    // The filter already went into the list command, so it is not added again to each display.
	    afterWildcards = "";
	}
	
	
	int componentCount = cliTable.getComponentCount();

	int attributeCount = cliTable.getAttributeCount();

	int wildcardCommandCount = 0;
	
	
	if (isWildcardDisplay == false) {
	    
	    for (int comp = 0; comp < componentCount; comp++) {
		String nodename = cliTable.getNodeName(comp);
		
		// Nodes whose last response contains "Component has no" are skipped.
		if (nodeManager.getLastResponseFrom(nodename).indexOf("Component has no") != -1)
		    continue;
		
		for (int attrib = 0; attrib < attributeCount; attrib++) {
		    String newComponent = cliTable.getTableValue(comp, attrib);
		    
		    if (newComponent.length() > 0) {
			String newCommand = nodename + ' ' + verb + ' ' + commandOptions + newComponent + ' ' + afterWildcards;

			term.print(nodename + ' ');
			
			processCommand(newCommand);
			
			wildcardCommandCount++;
			if (!nodeManager.wasLastCommandOk(nodename)) {
			    String lr = nodeManager.getLastResponseFrom(nodename);
                            // A disabled or missing component does not stop the run. Any other
                            // error, or a null response, stops all further wildcard commands.
                            if ( (lr != null) &&
                                 (! ((lr.indexOf("Component is disabled") != -1) ||
                                     (lr.indexOf("does not exist") != -1)))) {
				term.printlnerror("\nCLI*manager: Wildcard command stopped because of error.");
                                nodeManager.recallSelection();
                                return;
                            }
			}
		    }
		}
	    }

	    
	} else if (componentCount > 0) {
	    // For a display, each command is built first so the count is known for the progress
	    // percentage.
	    Vector plannedCommands = new Vector();
	    
	    for (int comp = 0; comp < componentCount; comp++) {
		String nodename = cliTable.getNodeName(comp);
		
		if (nodeManager.getLastResponseFrom(nodename).indexOf("Component has no") != -1)
		    continue;
		
		for (int attrib = 0; attrib < attributeCount; attrib++) {
		    String newComponent = cliTable.getTableValue(comp, attrib);
		    
		    if (newComponent.length() > 0) {
			plannedCommands.add(nodename + ' ' + "d " + commandOptions + newComponent + ' ' + afterWildcards);
			wildcardCommandCount++;
		    }
		}
	    }
	    
	    startExtendedTable(command);
	    
	    if(!watching){
		for (int i = 0; i < plannedCommands.size(); i++) {
		    // The percentage is i out of the total. For example, i=1 of 4 shows 25%. It never
		    // reaches 100.
		    term.printTemporaryString("Building table...  " + (int) (((float) i / (float) plannedCommands.size()) * 100) + "%");
		}
	    }
	    
	    endExtendedTable(command);
	}
	
	if (wildcardCommandCount == 0) {
	    term.printlnerror("CLI*manager: No wildcard matches were found.");
	}
	
	processingWildcard = false;
	
	nodeManager.recallSelection();
    }
    
    
    private void processCharacterCommand(char c) {
	setPromptingForCommand(false);
	
	nodeManager.sendToAllActive(c);
	nodeManager.setAutoFlush(true);
	
	nodeManager.gotoFirstNode();

        String responseLine;

        boolean responseFromPrinted;
	while (nodeManager.getNextActiveNode()) {
	    responseFromPrinted = false;
	    // The bold "Response from" header (ANSI escape codes) is only printed when more than one
	    // node is selected.
	    if (nodeManager.numberSelected > 1) {
		if (responseFromPrinted == false) {
		    term.println("\033[1mResponse from " + nodeManager.nodeName + ":" + "\033[m");
		    responseFromPrinted = true;
		}

            }
		    
	    
            try {
		while ((responseLine = nodeManager.getPrintableResponseLine()) != null) {
                    String output = "\033[m"+responseLine;
                    term.print(output);
                }
            } catch (NodeFailedException exc) {
                // Note error and update connection status (to show connection failed)
                errorString += exc.getMessage() + "\r\n";
                updateConnectionStatus();
            }
	}
	
	// Auto flush is only on while a single character is being sent and read back.
	nodeManager.setAutoFlush(false);
	setPromptingForCommand(true);
    }
    
    
    
    
    public void processCommand(String command) {
	// -1 is passed as the third argument whenever the caller gives none.
	processCommand(command, "RESPONSE", -1);
    }

    
    public void processCommand(String command, String defaultHeader) {
	processCommand(command, defaultHeader, -1);
    }

    // Process a command by parsing it for ranges and separate components,
    // sending it to connected and selected nodes, and returning and
    // processing the results.

    public void processCommand(String command, String defaultHeader,
            int responseTimeout) {
        String responseLine = null;
        Vector<String> commandSegment = new Vector<String>(); // Array: strings between ranges
        Vector<Integer> rangeStart = new Vector<Integer>(); // Array: starting indexes of ranges
        Vector<Integer> rangeSize = new Vector<Integer>(); // Array: sizes of individual ranges
        Vector<Integer> rangeStep = new Vector<Integer>(); // Array: steps of individual ranges
        Vector<Integer> instanceDigits = new Vector<Integer>();

        boolean addLeadingZeros = false;
        rangeSpan = -1;
        errorString = "";
        boolean parseError = false;
        boolean helpCommand = false;

        int sentToNodes = 0;
        boolean usingExtendedSyntax = nodeManager
                .isExtendedSyntaxAllowed(command);
        boolean trimmingRangeHeaders = nodeManager
                .getTrimRangeHeaders(command);
        boolean headerTrimmed = false;
        boolean trimmingHeader = false;
        int responseLineIndex = 0;
        Vector<String> headerLines = new Vector<String>();

        String thisInstance = "";

        cliTableMode = false;
        okCount = 0;
        failedCount = 0;

        // Clear the last response string when running a plugin or parsing
        // a script.
        if (runningPlugin || parsingScript)
            lastResponse.clear(256);

        controlCCaught = false;
        beepTimerExpired = false;

        if ((options.beeperSeconds > 0) && !runningFromScript
                && !runningPlugin && !watching
                && !nodeManager.exemptFromCommandBeep(command)) {
            beepTimerTask = new TimerTask() {

                public void run() {
                    beepTimerExpired = true;
                }
            };

            if (mainFrame != null) {
                if (beepTimer == null) {
                    beepTimer = new Timer(true);
                }
                try {
                    beepTimer.schedule(beepTimerTask, options.beeperSeconds
                            * 1000);
                } catch (IllegalStateException exc) {
                }
            }
        }

        if (command.startsWith("~")
                && nodeManager.getFirstSelectedNode().tildeInterceptionAllowed()) {
            nodeManager.sendToAllActive(command.substring(1));
            nodeManager.setAutoFlush(true);
            nodeManager.gotoFirstNode();
            while (nodeManager.getNextActiveNode()) {
                boolean responseFromPrinted = false;
                if ((nodeManager.numberSelected > 1) && !responseFromPrinted) {
                    term.println("\u001b[1m" + "Response from "
                            + nodeManager.nodeName + ":" + "\u001b[m");
                    responseFromPrinted = true;
                }

                try {
                    while ((responseLine = nodeManager
                            .getPrintableResponseLine()) != null) {
                        term.print("\u001b[m" + responseLine);
                    }
                } catch (NodeFailedException exc) {
                    errorString += exc.getMessage() + "\r\n";
                    updateConnectionStatus();
                }
            }
            nodeManager.setAutoFlush(false);
        } else {
            // remember the current node selection
            nodeManager.saveSelection();

            // handle node names given in the command
            command = parseCommandNodenames(command);

            // check if cli table mode will be used.
            if (options.clitablesEnabled && !Utils.isNotab(command)) {
                cliTableMode = nodeManager.isCLITableSupported(command,
                        !nativeTablesRequested);

                // if a cli table is desired, no responses should be printed
                // from any node
                if (cliTableMode)
                    passThroughMode = false;
            }

            // in cli table mode, d commands are sent with the -notab option
            if ((cliTableMode) && (command.toLowerCase().startsWith("d"))) {
                command = "d  -notab "
                        + command.substring(command.indexOf(' ') + 1);
            }

            // check whether this is a help request
            if (nodeManager.selectedNodeType == NodeManager.PASSPORT) {
                if (command.toLowerCase().startsWith("h ")
                        || command.toLowerCase().startsWith("help ")) {
                    helpCommand = true;
                }
            }

            // Prepare the table for this command, reusing a stored table
            // if one exists.
            if (cliTableMode && !buildingExtendedTable) {
                if (term.getEcho() && !watching) {
                    term.printTemporaryString("Building table...");
                }

                boolean tableForSameCommand = cliTable.isTableFor(command,
                        promptString);

                if (!cliTable.lookupStoredTable(command, promptString)) {
                    cliTable.resetTable(command, promptString);
                }

                cliTable.resetCLITable();
                if (mainFrame != null)
                    cliTable.setCLITerminalWidth(mainFrame.getCLIWidth());

                cliTable.tableDate = new Date();

                if (tableForSameCommand) {
                    cliTable.lastNativeTimestamp = cliTable.nativeTimestamp;
                } else {
                    cliTable.lastNativeTimestamp = "";
                }

                extraInfoString = "";
            }

            // clear the updated flags of the table
            if (!buildingExtendedTable && cliTableMode) {
                cliTable.clearUpdatedFlags();
            }

            // Store the summary setting and turn summaries off where the
            // command doesn't allow them
            storedSummariesAllowed = cliTable.getSummaryAllowed();
            if (!nodeManager.isTableSummaryAllowed(command))
                cliTable.setSummaryAllowed(false);

            // must check for instance placeholder before parsing ranges
            int plusInstances = 0;
            int plusIndex = -1;
            if (usingExtendedSyntax) {
                plusIndex = command.indexOf('+', 1);
                while (plusIndex != -1) {
                    int thisPlusInstances = 1;
                    while ((plusIndex < command.length())
                            && (command.charAt(plusIndex) != ' ')) {
                        if (command.charAt(plusIndex) == '+') {
                            thisPlusInstances++;
                        }
                        plusIndex++;
                    }
                    if (thisPlusInstances != plusInstances) {
                        if (plusInstances == 0) {
                            plusInstances = thisPlusInstances;
                        } else {
                            errorString = "CLI*manager: Instances have different numbers of \"+\" members.";
                            parseError = true;
                        }
                    }
                    plusIndex = command.indexOf('+', plusIndex);

                }
            }
            if (plusInstances == 0)
                plusInstances = 1;

            if (!parseError) {
                for (int plusInstance = 0; plusInstance < plusInstances; plusInstance++) {
                    String plusCommand = "";
                    plusIndex = command.indexOf('+', 1);
                    int scanIndex = plusIndex - 1;
                    int parseIndex = 0;

                    // if one or more "+" placeholders are detected, the
                    // command is stripped of them up to the nth instance
                    if ((plusIndex != -1) && usingExtendedSyntax) {
                        while (plusIndex != -1) {
                            // seek backwards to the start of the word
                            while ((scanIndex > parseIndex)
                                    && (command.charAt(scanIndex) != ' ')
                                    && (command.charAt(scanIndex) != '=')
                                    && ((nodeManager.selectedNodeType != NodeManager.PASSPORT) || (command
                                            .charAt(scanIndex) != '/'))
                                    && (command.charAt(scanIndex) != '"')) {
                                scanIndex--;
                            }

                            // afterwards, add the non-variable part of command
                            plusCommand += command.substring(parseIndex,
                                    scanIndex + 1);

                            scanIndex++;
                            int thisPlusInstance = 0;
                            char scanChar = 'x';
                            while ((scanIndex < command.length())
                                    && (scanChar != ' ')) {
                                scanChar = command.charAt(scanIndex);
                                if (scanChar == '+') {
                                    thisPlusInstance++;
                                } else if (thisPlusInstance == plusInstance) {
                                    // only the current instance is kept
                                    if (scanChar != ' ')
                                        plusCommand += scanChar;
                                }
                                scanIndex++;
                            }
                            // backup to a space for future search
                            if (scanChar == ' ')
                                scanIndex--;

                            // fill in the remainder of the command if this was
                            // the last "+"
                            if (command.indexOf('+', scanIndex) == -1) {
                                plusCommand += ' '
                                        + command.substring(scanIndex).trim();
                            }

                            // seek for next "+"
                            parseIndex = scanIndex;
                            plusIndex = command.indexOf('+', parseIndex);
                            scanIndex = plusIndex;
                        }
                    } else {
                        plusCommand = command;
                    }

                    commandSegment.clear(); // Array: strings between ranges
                    rangeStart.clear(); // Array: starting indexes of ranges
                    rangeSize.clear(); // Array: sizes of individual ranges
                    rangeStep.clear(); // Array: steps of individual ranges
                    instanceDigits.clear();
                    rangeSpan = -1;

                    // parse the command for ranged instances
                    if (usingExtendedSyntax && options.rangesEnabled
                            && (plusCommand.indexOf('-') > 0)) {
                        parseIndex = 0;
                        int dashIndex = plusCommand.indexOf('-', 1);
                        // variable to keep track of whereabouts to skip to
                        // end in a boundary case
                        int lastDashIndex = -1;
                        while ((dashIndex != -1)
                                && (dashIndex < plusCommand.length() - 1)) {
                            char before = plusCommand.charAt(dashIndex - 1);
                            char after = plusCommand.charAt(dashIndex + 1);
                            boolean doubleDash = false;
                            if ((after == '-')
                                    && (dashIndex + 2 < plusCommand.length())) {
                                doubleDash = true;
                                after = plusCommand.charAt(dashIndex + 2);
                            }
                            if (((before >= '0') && (before <= '9'))
                                    && ((after >= '0') && (after <= '9'))) {
                                // found a range, determine instances and
                                // build arrays
                                // seek forwards to top end of instance

                                // flag to handle complicated branches
                                boolean rangeAborted = false;
                                scanIndex = dashIndex + 2;
                                int endOfInstance = plusCommand.length() - 1;
                                boolean finishedScanning = false;
                                int step = 1;
                                while (!finishedScanning
                                        && (scanIndex < plusCommand.length())
                                        && !rangeAborted) {
                                    char scanChar = plusCommand
                                            .charAt(scanIndex);

                                    // found the end of the number
                                    if ((scanChar < '0') || (scanChar > '9')
                                            || (scanChar == ')')
                                            || (scanChar == 's')) {
                                        endOfInstance = scanIndex - 1;
                                        finishedScanning = true;
                                    }
                                    if ((scanChar == '-') || (scanChar == '@')) {
                                        // two ranges on one line, abort the
                                        // scan
                                        if (scanIndex > dashIndex + 2) {
                                            rangeAborted = true;
                                            dashIndex = scanIndex + 1;
                                        } else {
                                            // step over the double dash or @
                                            // symbol
                                            dashIndex++;
                                        }
                                    }
                                    if (scanChar == 's') {
                                        // handle a range step
                                        scanIndex++;
                                        scanChar = '0';
                                        while ((scanIndex < plusCommand
                                                .length())
                                                && (scanChar >= '0')
                                                && (scanChar <= '9')) {
                                            scanChar = plusCommand
                                                    .charAt(scanIndex);
                                            scanIndex++;
                                        }
                                        if (scanIndex < plusCommand.length())
                                            scanIndex--;
                                        try {
                                            step = Integer
                                                    .parseInt(plusCommand
                                                            .substring(
                                                                    endOfInstance + 2,
                                                                    scanIndex));
                                            // remove the step from the command
                                            plusCommand = plusCommand
                                                    .substring(0,
                                                            endOfInstance + 1)
                                                    + plusCommand
                                                            .substring(scanIndex);

                                        } catch (NumberFormatException exc) {
                                            errorString = "CLI*manager: Invalid range step '"
                                                    + plusCommand
                                                            .substring(
                                                                    endOfInstance + 2,
                                                                    scanIndex)
                                                    + "'.";
                                            parseError = true;
                                        }
                                    }
                                }

                                // abort if no digits follow the dash
                                if (!rangeAborted
                                        && (endOfInstance + 1 <= dashIndex + 1)) {
                                    rangeAborted = true;
                                    dashIndex = scanIndex + 1;
                                }

                                if (!rangeAborted) {
                                    // found the end of the range, now seek
                                    // backwards to bottom end of instance
                                    int rangeTop = -1;

                                    int significantRangeDigits = endOfInstance
                                            - dashIndex;
                                    try {
                                        if (!doubleDash) {
                                            rangeTop = new Integer(plusCommand
                                                    .substring(dashIndex + 1,
                                                            endOfInstance + 1))
                                                    .intValue();
                                        } else {
                                            rangeTop = new Integer(plusCommand
                                                    .substring(dashIndex + 2,
                                                            endOfInstance + 1))
                                                    .intValue();
                                        }
                                    } catch (NumberFormatException exc) {
                                        try {
                                            rangeTop = new Integer(plusCommand
                                                    .substring(
                                                            endOfInstance - 6
                                                                    + 1,
                                                            endOfInstance + 1))
                                                    .intValue();

                                            addLeadingZeros = true;
                                            significantRangeDigits = 6;
                                        } catch (StringIndexOutOfBoundsException exc2) {
                                            errorString = "CLI*manager: Unrecognized range syntax.";
                                            rangeTop = -1;
                                            parseError = true;
                                            rangeAborted = true;
                                        } catch (NumberFormatException exc2) {
                                            errorString = "CLI*manager: Invalid range instances.";
                                            rangeTop = -1;
                                            parseError = true;
                                            rangeAborted = true;
                                        }
                                    }

                                    scanIndex = dashIndex - 2;
                                    int startOfInstance = parseIndex + 1;
                                    finishedScanning = false;
                                    while (!finishedScanning && (scanIndex > parseIndex)
                                            && !rangeAborted) {
                                        char scanChar = plusCommand
                                                .charAt(scanIndex);
                                        // found the end of the number, or
                                        // an open paren on a port range
                                        if ((scanChar < '0') || (scanChar > '9')
                                                || (scanChar == '(')
                                                || (scanIndex < dashIndex
                                                        - significantRangeDigits)) {
                                            startOfInstance = scanIndex + 1;
                                            finishedScanning = true;
                                        }
                                        if (scanChar == '-') {
                                            if (scanIndex < dashIndex - 2) { // two
                                                // dashes
                                                // on a
                                                // line
                                                rangeAborted = true;
                                                // change start of scanner to
                                                // end and find next dash,
                                                // then search until next
                                                // space and start there
                                                dashIndex = scanIndex - 1;
                                                int nextspace = plusCommand
                                                        .indexOf(' ',
                                                                dashIndex + 1);
                                                if (nextspace != -1) {
                                                    dashIndex = nextspace;
                                                } else {
                                                    dashIndex = plusCommand
                                                            .length() - 1;
                                                }
                                            } else {
                                                // step back over the dash
                                                dashIndex--;
                                            }
                                        }
                                        if ((scanChar == '.')
                                                && (plusCommand.indexOf(' ') != -1)
                                                && (plusCommand.lastIndexOf(
                                                        '.', scanIndex - 1) > plusCommand
                                                        .lastIndexOf(' ',
                                                                scanIndex - 1))
                                                && !doubleDash) {
                                            // found a dot in the middle of
                                            // a non-number
                                            // on a long line, so it's not
                                            // part of the range
                                            rangeAborted = true;
                                        }
                                        if ((plusCommand.indexOf(' ') != -1)
                                                && (plusCommand.lastIndexOf('-',
                                                        scanIndex - 1) > plusCommand
                                                        .lastIndexOf(' ',
                                                                scanIndex - 1))
                                                && (nodeManager.selectedNodeType == NodeManager.SHASTA)) {
                                            // found a hyphen in an
                                            // identifier on a long line, so
                                            // it's not part of the range
                                            rangeAborted = true;
                                        }
                                        if (plusCommand.lastIndexOf(' ',
                                                scanIndex + 1) != -1) {
                                            String wordbefore = plusCommand
                                                    .substring(plusCommand
                                                            .lastIndexOf(' ',
                                                                    scanIndex + 1) + 1,
                                                            scanIndex + 1);
                                            if (wordbefore.equalsIgnoreCase("ver")) {
                                                // numbers after "ver" are not
                                                // a range
                                                rangeAborted = true;
                                            }
                                        }
                                        if (!rangeAborted
                                                && (scanChar == '(')
                                                && (endOfInstance + 1 < plusCommand
                                                        .length())
                                                && (plusCommand
                                                        .charAt(endOfInstance + 1) == ')')) {
                                            // strip the parentheses around
                                            // the range
                                            String newPlusCommand = plusCommand
                                                    .substring(
                                                            0,
                                                            endOfInstance + 1)
                                                    + plusCommand
                                                            .substring(endOfInstance + 2);
                                            plusCommand = newPlusCommand;
                                            newPlusCommand = plusCommand
                                                    .substring(0,
                                                            startOfInstance - 1)
                                                    + plusCommand
                                                            .substring(startOfInstance);
                                            plusCommand = newPlusCommand;
                                            startOfInstance--;
                                            endOfInstance--;
                                            dashIndex--;

                                        }
                                    }

                                    // abort if the range has no bottom or
                                    // a minus sign directly precedes it
                                    if (!rangeAborted && (dashIndex <= startOfInstance)) {
                                        rangeAborted = true;
                                        dashIndex += 1;
                                    }
                                    if (!rangeAborted && (scanIndex >= 0)
                                            && (scanIndex < dashIndex)
                                            && (plusCommand.charAt(scanIndex) == '-')) {
                                        rangeAborted = true;
                                    }

                                    if (!rangeAborted) {
                                        int rangeBottom = -1;

                                        try {
                                            rangeBottom = new Integer(
                                                    plusCommand.substring(
                                                            startOfInstance,
                                                            dashIndex))
                                                    .intValue();

                                            instanceDigits
                                                    .add(new Integer(
                                                            endOfInstance
                                                                    - dashIndex));
                                        } catch (NumberFormatException exc) {
                                            errorString = "CLI*manager: Invalid range endpoint.";
                                            parseError = true;
                                        }

                                        if (!parseError) {
                                            // add the text before the range to
                                            // the segment vector
                                            commandSegment
                                                    .add(plusCommand
                                                            .substring(
                                                                    parseIndex,
                                                                    startOfInstance));

                                            if ((plusCommand
                                                    .charAt(startOfInstance) == '0')
                                                    && (dashIndex
                                                            - startOfInstance > 1)) {
                                                addLeadingZeros = true;
                                            }

                                            rangeStart.add(new Integer(
                                                    plusCommand.substring(
                                                            startOfInstance,
                                                            dashIndex)));
                                            rangeStep.add(new Integer(step));

                                            // since there can only be one range
                                            // span, the first range processed
                                            // determines it

                                            if ((rangeSpan != -1)
                                                    && (((rangeTop - rangeBottom) / step) != rangeSpan)
                                                    && !rangeAll) {
                                                errorString = "CLI*manager: Ranges specified do not match.\r\n"
                                                        + "One range spans "
                                                        + (rangeSpan + 1)
                                                        + " elements, and another spans "
                                                        + (((rangeTop - rangeBottom)
                                                                / step + 1))
                                                        + " elements.";
                                                parseError = true;
                                            } else {
                                                if (!rangeAll) {
                                                    rangeSpan = (rangeTop - rangeBottom)
                                                            / step;
                                                } else {
                                                    if (rangeSpan == -1) {
                                                        rangeSpan = (rangeTop - rangeBottom)
                                                                / step + 1;
                                                    } else {
                                                        rangeSpan *= (rangeTop - rangeBottom)
                                                                / step + 1; // product
                                                                // of
                                                                // range
                                                                // sizes
                                                    }
                                                    rangeSize
                                                            .add(new Integer(
                                                                    (rangeTop - rangeBottom)
                                                                            / step + 1));
                                                }
                                                // signals bottom range value
                                                // is
                                                // higher
                                                if (rangeSpan < 0) {
                                                    errorString = "CLI*manager: Invalid top of range ("
                                                            + rangeTop
                                                            + " is less than "
                                                            + rangeBottom + ").";
                                                    parseError = true;
                                                }
                                            }
                                        }
                                        parseIndex = endOfInstance + 1;
                                        dashIndex = plusCommand.indexOf('-',
                                                parseIndex);
                                    } else {
                                        // abort the range, look for next one
                                        dashIndex = plusCommand.indexOf('-',
                                                dashIndex + 1);
                                    }
                                } else {
                                    // abort the range, look for next one
                                    dashIndex = plusCommand
                                            .indexOf('-', dashIndex + 1);
                                }
                            } else {
                                // abort the range, look for next one
                                dashIndex = plusCommand.indexOf('-',
                                        dashIndex + 1);
                            }
                            // abort the range if the scanner can't detect
                            // position,
                            // step over to the next dash
                            if ((dashIndex == lastDashIndex) && (dashIndex != -1))
                                dashIndex++;
                            lastDashIndex = dashIndex;
                        }

                        // add the last segment
                        if (parseIndex < plusCommand.length()) {
                            commandSegment.add(plusCommand.substring(parseIndex));
                        }

                        // end scanning for ranges
                    } else {
                        // command without ranges is a single segment
                        commandSegment.add(plusCommand);
                    }

                    if (rangeSpan == -1) {
                        rangeSpan = 0;
                    }

                    // don't allow a range on help
                    if (helpCommand) {
                        rangeSpan = 0;
                    }

                    // ranges parsed, the range can be executed
                    if (parseError) {
                        term.printlnerror(errorString);
                        errorString = "";
                    } else {
                        // error flag was not set, so proceed with command (send
                        // to nodes)

                        for (int rangeIndex = 0; rangeIndex <= rangeSpan; rangeIndex++) {
                            String subCommand = "";
                            int rangeDivisor = 1;
                            for (int segment = 0; segment < commandSegment
                                    .size(); segment++) {
                                subCommand += commandSegment.get(segment);
                                if (segment < rangeStart.size()) { // check to
                                    // make sure
                                    // this
                                    // isn't
                                    // the
                                    // final
                                    // string
                                    // segment

                                    // if no rangeAll flag is set, consists of
                                    // two
                                    // ranges of the same size: just increment
                                    // both by rangeIndex
                                    // if rangeAll flag is set, increment
                                    // segment 0 every time, segment 1 every
                                    // rangeSize(0) times,
                                    // segment 2 every rangeSize(0)*rangeSize(1)
                                    // times, etc.
                                    thisInstance = "";
                                    if (!rangeAll) {
                                        thisInstance += (rangeStart
                                                .get(segment).intValue() + (rangeIndex * rangeStep
                                                        .get(segment)
                                                        .intValue()));
                                    } else {
                                        thisInstance += (rangeStart
                                                .get(segment).intValue() + (((rangeIndex
                                                        * rangeStep.get(segment)
                                                                .intValue()) / rangeDivisor) % rangeSize
                                                        .get(segment).intValue()));
                                        rangeDivisor *= rangeSize.get(segment)
                                                .intValue();
                                    }

                                    if (addLeadingZeros) {
                                        while (thisInstance.length() < instanceDigits
                                                .get(segment).intValue()) {
                                            thisInstance = "0" + thisInstance;
                                        }
                                    }

                                    subCommand += thisInstance;
                                }
                            }

                            // check for extended syntax &
                            if (usingExtendedSyntax
                                    && (subCommand.indexOf('&', 1) != -1)
                                    && (subCommand.indexOf("/&") == -1)) {
                                // build one command per node from the
                                // "&"-separated alternatives

                                int nodeNumber = 0;
                                boolean nodesLeft = true;
                                while (nodesLeft) {
                                    parseIndex = 0;
                                    String nodeCommand = "";
                                    int ampersandIndex = subCommand.indexOf('&',
                                            parseIndex);
                                    while (ampersandIndex != -1) {
                                        // seek for leftmost edge of word
                                        for (scanIndex = ampersandIndex - 1; (scanIndex > parseIndex)
                                                && (subCommand.charAt(scanIndex) != ' ')
                                                && (subCommand.charAt(scanIndex) != '.')
                                                && ((nodeManager.selectedNodeType != NodeManager.PASSPORT) || (subCommand
                                                        .charAt(scanIndex) != '/'))
                                                && (subCommand.charAt(scanIndex) != '"'); scanIndex--)
                                            ;

                                        // if this is the edge of an address,
                                        // replace scanIndex to the & edge
                                        int periodCount = 0;
                                        int periodScan = scanIndex;

                                        if (subCommand.charAt(scanIndex) == '.') {
                                            while ((periodScan > parseIndex)
                                                    && (subCommand
                                                            .charAt(periodScan) != ' ')
                                                    && ((nodeManager.selectedNodeType != NodeManager.PASSPORT) || (subCommand
                                                            .charAt(periodScan) != '/'))
                                                    && (subCommand
                                                            .charAt(periodScan) != '"')) {
                                                if (subCommand
                                                        .charAt(periodScan) == '.') {
                                                    periodCount++;
                                                }
                                                periodScan--;
                                            }
                                        }

                                        // require 3 periods to treat as
                                        // address
                                        boolean fullAddressDetected = false;
                                        if (periodCount == 3) {
                                            int periodScanForward = subCommand
                                                    .indexOf('&', scanIndex) + 1;
                                            char scanChar = 'x';
                                            while ((periodScanForward < subCommand
                                                    .length())
                                                    && ((scanChar = subCommand
                                                            .charAt(periodScanForward)) != '.')
                                                    && (scanChar != '&')
                                                    && (scanChar != ' ')) {
                                                periodScanForward++;
                                            }
                                            if (scanChar == '.') {
                                                fullAddressDetected = true;
                                            }
                                        }
                                        if (fullAddressDetected)
                                            scanIndex = periodScan;

                                        // add the non-extended part of
                                        // the
                                        // command
                                        nodeCommand += subCommand.substring(
                                                parseIndex, scanIndex + 1);

                                        // seek for get contents of current
                                        // node in
                                        // sequence
                                        scanIndex++;
                                        int thisNodeNumber = 0;
                                        char scanChar = 'x';
                                        boolean finishedScanning = false;
                                        while ((scanIndex < subCommand.length())
                                                && (scanChar != ' ')
                                                && !finishedScanning) {
                                            if ((scanChar == '.')
                                                    && !fullAddressDetected) {
                                                finishedScanning = true;
                                            } else {
                                                scanChar = subCommand
                                                        .charAt(scanIndex);
                                                if (scanChar == '&') {
                                                    thisNodeNumber++;
                                                } else if (thisNodeNumber == nodeNumber) {
                                                    if ((scanChar != '.')
                                                            || fullAddressDetected) {
                                                        nodeCommand += scanChar;
                                                    }
                                                    nodesLeft = false;
                                                } else {
                                                    nodesLeft = true;
                                                }
                                                scanIndex++;
                                            }
                                        }
                                        // check string for more & characters
                                        if (scanChar == ' ')
                                            scanIndex--;
                                        if (scanChar == '.')
                                            scanIndex--;
                                        if (subCommand.indexOf('&', scanIndex) == -1) {
                                            if (scanChar == ' ') {
                                                nodeCommand += ' ';
                                            }
                                            nodeCommand += subCommand.substring(
                                                    scanIndex).trim();
                                        }

                                        parseIndex = scanIndex;
                                        ampersandIndex = subCommand.indexOf('&',
                                                parseIndex);
                                        scanIndex = ampersandIndex;
                                    }
                                    // finished building the current extended
                                    // subcommand, send it to the node
                                    nodeManager.sendToActiveNode(nodeNumber,
                                            nodeCommand);
                                    nodeNumber++;
                                    sentToNodes++;
                                    if (scanIndex == -1)
                                        nodesLeft = false; // break out of loop,
                                    // no more &s
                                }
                                // deselect the nth and above nodes as they
                                // don't
                                // qualify
                                if (sentToNodes < nodeManager.numberSelected) {
                                    nodeManager.deselectAllAfter(sentToNodes - 1);
                                }
                            } else {
                                // no node alternatives: send to all selected
                                // and activated nodes.
                                nodeManager.sendToAllActive(subCommand);
                            }

                            nodeManager.gotoFirstNode();
                            if (!cliTableMode) {
                                // command is not using CLI tables, so use
                                // character passthrough
                                // retrieve each line from the nodes as the node
                                // specifies
                                nodeManager.setAutoFlush(true);
                                boolean atFirstNode = true;
                                while (nodeManager.getNextActiveNode()) {
                                    boolean responseFromPrinted = false;
                                    Vector<String> beforeLines = null;
                                    int afterLines = 0;
                                    boolean printingAfterLines = false;
                                    if (findBeforeLines > 0) {
                                        beforeLines = new Vector<String>();
                                    }
                                    try {
                                        responseLineIndex = 0;
                                        trimmingHeader = trimmingRangeHeaders;
                                        while ((responseLine = nodeManager
                                                .getPrintableResponseLine()) != null) {
                                            // realign a "^" error marker on
                                            // the first line by the prompt
                                            // length
                                            if ((responseLineIndex == 0)
                                                    && (nodeManager.currentNode != null)
                                                    && nodeManager.currentNode
                                                            .usesHatErrorMarkers()
                                                    && responseLine.trim()
                                                            .equals("^")) {
                                                StringBuffer buf = new StringBuffer();
                                                int len = responseLine.length()
                                                        + promptString.length()
                                                        - 5;
                                                if (nodeManager.currentNode.lastDetectedPrompt != null)
                                                    len -= nodeManager.currentNode.lastDetectedPrompt
                                                            .length();
                                                for (int i = 0; i < len; i++) {
                                                    buf.append(' ');
                                                }
                                                responseLine = buf.toString()
                                                        + "^\r\n";
                                            }
                                            responsePrinted = true;
                                            if ((nodeManager.numberSelected > 1)
                                                    && !responseFromPrinted
                                                    && (userCommand.length() > 0)) {
                                                // blank line between the
                                                // responses of several nodes
                                                if (!atFirstNode)
                                                    term.println();
                                                term.print("Response from "
                                                        + nodeManager.nodeName);
                                                if (findPattern != null) {
                                                    term.print(" (filtered for \""
                                                            + findPattern
                                                                    .pattern()
                                                            + "\")");
                                                }
                                                term.println(":");
                                                responseFromPrinted = true;
                                                headerLines.clear();
                                            }
                                            if (usingExtendedSyntax && trimmingRangeHeaders) {
                                                headerTrimmed = false;
                                                if ((rangeIndex == 0)
                                                        && (plusInstance == 0)) {
                                                    // first instance of command
                                                    // returned
                                                    // store lines to match
                                                    headerLines.add(responseLine);
                                                } else
                                                // headerlines returned, check if
                                                // lines match
                                                // stored lines
                                                if (trimmingHeader) {
                                                    try {
                                                        if (headerLines
                                                                .get(responseLineIndex)
                                                                .equals(
                                                                        responseLine)) {
                                                            headerTrimmed = true;
                                                        } else {
                                                            // fail to match; no
                                                            // longer
                                                            // worry about
                                                            // trimming header
                                                            trimmingHeader = false;
                                                        }
                                                    } catch (ArrayIndexOutOfBoundsException exc) {
                                                        // response lines
                                                        // returned
                                                        // exceeded first
                                                        // instance
                                                        trimmingHeader = false;
                                                    }
                                                }
                                            }
                                            if (!headerTrimmed
                                                    && ((findPattern == null)
                                                            || findPattern
                                                                    .matcher(
                                                                            responseLine)
                                                                    .matches() || printingAfterLines)) {
                                                // print this line if it
                                                // matches the filter or
                                                // follows a match
                                                if (findBeforeLines > 0) {
                                                    if (findBeforeLines > 0) {
                                                        // a before-line filter
                                                        // exists
                                                        // print any lines from
                                                        // the
                                                        // before-line buffer
                                                        int start = beforeLines
                                                                .size()
                                                                - findBeforeLines;
                                                        if (start < 0)
                                                            start = 0;

                                                        for (int i = start; i < beforeLines
                                                                .size(); i++) {
                                                            // lines of a failed
                                                            // command are
                                                            // printed as errors
                                                            if (!nodeManager
                                                                    .getLastCommandFailed()) {
                                                                term.print("\u001b[m"
                                                                        + beforeLines
                                                                                .get(i)
                                                                                .toString());
                                                            } else {
                                                                term
                                                                        .printError(beforeLines
                                                                                .get(
                                                                                        i)
                                                                                .toString());
                                                            }
                                                        }
                                                    }
                                                }
                                                if (options.hideTimestamps
                                                        && (rangeSpan > 0)
                                                        && (nodeManager.selectedNodeType == NodeManager.PASSPORT)
                                                        && (responseLine
                                                                .startsWith("ok ") || responseLine
                                                                .startsWith("command failed"))) {
                                                    // hide the status lines of
                                                    // a ranged command
                                                } else {
                                                    // lines of a failed
                                                    // command are printed
                                                    // in red
                                                    if (!nodeManager
                                                            .getLastCommandFailed()) {
                                                        term.print("\u001b[m"
                                                                + responseLine);
                                                    } else {
                                                        term
                                                                .print("\u001b[m"
                                                                        + "\u001b[31m"
                                                                        + responseLine
                                                                        + "\u001b[m");
                                                    }
                                                }
                                                if (findBeforeLines > 0) {
                                                    // clear the before-line
                                                    // buffer
                                                    beforeLines.clear();
                                                }
                                                if (findAfterLines > 0) {
                                                    if (!printingAfterLines) {
                                                        printingAfterLines = true;
                                                        afterLines = 0;
                                                    } else if (!findPattern
                                                            .matcher(
                                                                    responseLine)
                                                            .matches()) {
                                                        afterLines++;
                                                        if (afterLines >= findAfterLines)
                                                            printingAfterLines = false;
                                                    } else {
                                                        afterLines = 0;
                                                    }
                                                }
                                            } else {
                                                if (findBeforeLines > 0) {
                                                    // in before-line filter
                                                    // mode:
                                                    // add all lines to a
                                                    // vector, removing
                                                    // lines as
                                                    // space is needed
                                                    beforeLines
                                                            .add(responseLine);
                                                    while (beforeLines.size() > findBeforeLines) {
                                                        beforeLines.remove(0);
                                                    }
                                                }
                                            }
                                            CLIButton b;
                                            if (!watching
                                                    && ((b = nodeManager.getEmbeddedButton()) != null)) {
                                                cli.addCLIButton(b);
                                                term.println();
                                                term.println();
                                            }

                                            if ((rangeSpan > 0)
                                                    && !nostopRangeRequested
                                                    && ((responseLine
                                                            .indexOf("Invalid syntax:") != -1) || (responseLine
                                                            .indexOf("You must be in provisioning ") != -1))) {
                                                rangeSpan = -1;
                                                errorString += "\r\nRanged command stopped because of errors.";
                                            }

                                            try {
                                                Thread.sleep(0);
                                            } catch (InterruptedException exc) {
                                            }
                                            
                                            responseLineIndex++;
                                        }

                                    } catch (NodeFailedException exc) {
                                        String nodeName = nodeManager.nodeName;
                                        if (nodeManager.alternateNodeName != null)
                                            nodeName = nodeManager.alternateNodeName;
                                        String message;
                                        if (exc.getMessage() != null) {
                                            message = exc.getMessage();
                                        } else {
                                            // exception was generic, report
                                            // generically
                                            message = "Connection to "
                                                    + nodeName + " closed.";
                                        }
                                        if ((nodeManager.currentNode != null)
                                                && nodeManager.currentNode
                                                        .errorWhenFailed(userCommand)) {
                                            errorString += message
                                                    + "  ("
                                                    + "\u0004"
                                                    + "\u0003"
                                                    + "<connect href=\""
                                                    + nodeName + "\">"
                                                    + "Reconnect?"
                                                    + "\u0004"
                                                    + "\u0001"
                                                    + "\u0004"
                                                    + "\u0006"
                                                    + ")";
                                        } else {
                                            term.println(message);
                                        }
                                        updateConnectionStatus();
                                    }
                                    atFirstNode = false;
                                }
                                nodeManager.setAutoFlush(false);

                            } else {

                                // build or rebuild the table to be displayed

                                // lower this thread's priority while the
                                // table is built
                                Thread.currentThread().setPriority(
                                        Thread.NORM_PRIORITY);
                                while (nodeManager.getNextActiveNode()) {
                                    try {
                                        boolean finishedResponse = false;
                                        boolean droppedConnection = false;
                                        boolean extraInfoRangeFound = false;
                                        String startOfExtraInfoRange = "";
                                        int lastRangeInstanceIndex = -1;
                                        int startOfRangeLineIndex = 0;
                                        int rangeEnd = -1;

                                        nodeManager.resetParser();

                                        String fetchSubcomponentsFor = null;
                                        while (!finishedResponse) {
                                            // retrieve each line from the
                                            // node and parse it.

                                            String response = nodeManager
                                                    .getPrintableResponseLine(responseTimeout);
                                            if (response == null) {
                                                // no more information to
                                                // retrieve
                                                finishedResponse = true;
                                                // stop the range if the
                                                // command response was an
                                                // Invalid syntax
                                                if ((rangeSpan > 0)
                                                        && !nostopRangeRequested
                                                        && (nodeManager
                                                                .getLastResponse()
                                                                .indexOf(
                                                                        "Invalid syntax:") != -1)) {
                                                    rangeSpan = -1;
                                                    errorString += "Ranged command stopped because of syntax error.";
                                                }

                                                // an unresponsive node ends
                                                // watching unless waiting
                                                // goes on
                                                if (watching
                                                        && nodeManager
                                                                .isCurrentNodeUnresponsive()) {
                                                    if (shouldWatchKeepWaiting()) {
                                                        finishedResponse = false; // start
                                                        // waiting for
                                                        // more
                                                        // response
                                                    } else {
                                                        nodeManager
                                                                .hangupFromCurrentNode();
                                                        droppedConnection = true;
                                                        watching = false;
                                                    }
                                                }
                                            }

                                            if ((response != null)
                                                    && !droppedConnection
                                                    && nodeManager
                                                            .isStartOfNewComponent(response)) {
                                                // add parsed values to the
                                                // table, collecting extra info
                                                // lines
                                                ParsedValue parsedValue = nodeManager
                                                        .parseNextValue();
                                                while (parsedValue != null) {
                                                    if (!parsedValue.isExtraInfo) {
                                                        cliTable.add(
                                                                parsedValue);
                                                    } else {
                                                        String newInfoString = parsedValue.nodeName
                                                                + ' '
                                                                + parsedValue.componentName
                                                                + ' '
                                                                + parsedValue.value;

                                                        if (parsedValue.value
                                                                .indexOf("DENY") != -1)
                                                            newInfoString = parsedValue.value;

                                                        if (parsedValue.value
                                                                .indexOf("no operational data") != -1)
                                                            fetchSubcomponentsFor = parsedValue.componentName;
                                                        if ((parsedValue.value
                                                                .indexOf("no provisioned data") != -1)
                                                                || (parsedValue.value
                                                                        .indexOf("is not a provisioned one") != -1))
                                                            fetchSubcomponentsFor = cliTable
                                                                    .getCommandAfterOptions();
                                                        if (parsedValue.value
                                                                .indexOf(" is disabled.") != -1)
                                                            fetchSubcomponentsFor = parsedValue.componentName;

                                                        // collapse consecutive
                                                        // component instances
                                                        // into a range
                                                        newInfoString += "\r\n";
                                                        if (extraInfoString.indexOf('\n') > 0) {
                                                            int startOfLastLine = extraInfoString
                                                                    .lastIndexOf('\n',
                                                                            extraInfoString.length() - 2) + 1;

                                                            String lastLine = extraInfoString
                                                                    .substring(startOfLastLine);
                                                            int rangeInstanceIndex;

                                                            // check for
                                                            // component
                                                            // number proximity & that we are
                                                            // continuing the
                                                            // same range
                                                            // size
                                                            if (((rangeInstanceIndex = cliTable
                                                                    .checkForConsecutives(
                                                                            lastLine,
                                                                            newInfoString)) > 0)
                                                                    && ((rangeInstanceIndex == lastRangeInstanceIndex) || (lastRangeInstanceIndex == -1))) {
                                                                lastRangeInstanceIndex = rangeInstanceIndex;
                                                                rangeEnd = Integer
                                                                        .parseInt(cliTable
                                                                                .getInstance(
                                                                                        newInfoString,
                                                                                        rangeInstanceIndex - 1));
                                                                if (!extraInfoRangeFound) {
                                                                    // first bottom-range value found in one or more sequence
                                                                    startOfExtraInfoRange = lastLine;
                                                                    startOfRangeLineIndex = startOfLastLine;

                                                                    extraInfoRangeFound = true;
                                                                }
                                                            } else {
                                                                if (extraInfoRangeFound) {
                                                                    // end of a
                                                                    // range
                                                                    // found
                                                                    // replace
                                                                    // the
                                                                    // middle
                                                                    // of
                                                                    // the
                                                                    // range
                                                                    extraInfoString = extraInfoString
                                                                            .substring(
                                                                                    0,
                                                                                    startOfRangeLineIndex)
                                                                            + cliTable
                                                                                    .buildRangeString(
                                                                                            startOfExtraInfoRange,
                                                                                            rangeEnd,
                                                                                            lastRangeInstanceIndex - 1);
                                                                    extraInfoRangeFound = false;
                                                                }
                                                                lastRangeInstanceIndex = -1;
                                                            }
                                                        }

                                                        extraInfoString = Utils.lf2crlf(newInfoString);
                                                    }

                                                    if (cliTable
                                                            .isStartOfNewComponent()) {
                                                        if (cliTable.printingAdditionalRows) {
                                                            term
                                                                    .print(cliTable
                                                                            .getAdditionalRow());
                                                            if (cliTable.cliTableOverflow)
                                                                cliTable
                                                                        .removeOverflowRow();
                                                        }
                                                        if (!cliTable.printingAdditionalRows
                                                                && !cliTable
                                                                        .isFlipped()) {
                                                            cliTable
                                                                    .calculateCLIColumns();
                                                        }
                                                        if (((cliTable
                                                                .getComponentCount() > 500 && !cliTable.cliTableOverflow) || (!cliTable.printingAdditionalRows
                                                                && cliTable
                                                                        .isFlipped() && cliTable
                                                                .getComponentCount() > 32))
                                                                && !cliTable.printingAdditionalRows) {
                                                            // print the table
                                                            // so far and go on
                                                            // row by row
                                                            cliTable
                                                                    .finishCLITable();
                                                            cliTable.cliTableFinished = false;
                                                            cliTable.printingAdditionalRows = true;
                                                            if (!watching) {
                                                                term
                                                                        .print(extraInfoString);
                                                                extraInfoString = "";
                                                                startOfRangeLineIndex = 0;
                                                            }
                                                            try {
                                                                printCLITable(true);
                                                            } catch (TableException exc) {
                                                                term
                                                                        .print(exc
                                                                                .getMessage());
                                                            }

                                                        }
                                                        try {
                                                            // yield to other
                                                            // threads
                                                            Thread.sleep(1);
                                                        } catch (InterruptedException exc) {
                                                        }
                                                    }
                                                    if (cliTableMode)
                                                        parsedValue = nodeManager
                                                                .parseNextValue();
                                                }
                                            }

                                            // set values for timestamps
                                            String tstamp = nodeManager
                                                    .getParsedTimestamp();
                                            if (tstamp != null) {
                                                cliTable.nativeTimestamp = tstamp;
                                                if (cliTable.startNativeTimestamp == null)
                                                    cliTable.startNativeTimestamp = tstamp;
                                            }

                                            if (extraInfoRangeFound) {
                                                extraInfoString = extraInfoString
                                                        .substring(
                                                                0,
                                                                startOfRangeLineIndex)
                                                        + cliTable
                                                                .buildRangeString(
                                                                        startOfExtraInfoRange,
                                                                        rangeEnd,
                                                                        lastRangeInstanceIndex - 1);
                                            }
                                        }

                                        if (cliTable.printingAdditionalRows) { // print
                                            // the
                                            // last
                                            // additional
                                            // row
                                            term.print(cliTable
                                                    .getLastAdditionalRow());

                                            if (cliTable.cliTableOverflow)
                                                cliTable.removeOverflowRow();
                                        }

                                        if (options.subcompHyperlinks
                                                && !runningFromScript
                                                && !parsingScript
                                                && !runningPlugin
                                                && !watching
                                                && options.clitablesEnabled
                                                && (fetchSubcomponentsFor != null)
                                                && (cliTable.getRowCount() == 0)) {
                                            cliTable
                                                    .setOverrideTableComponent(fetchSubcomponentsFor);
                                            try {
                                                nodeManager
                                                        .getTableSubcomponents(
                                                                cliTable.subcomponents,
                                                                fetchSubcomponentsFor,
                                                                -1);
                                            } catch (NodeFailedException exc) {
                                                errorString += exc.getMessage()
                                                        + "\r\n";
                                                updateConnectionStatus();
                                            }
                                        }
                                    } catch (NodeFailedException exc) {
                                        errorString += exc.getMessage() + "\r\n";
                                        updateConnectionStatus();
                                    } catch (TableException exc) {
                                        term.printError(exc.getMessage());
                                    }
                                }

                                // raise this thread's priority again
                                Thread.currentThread().setPriority(
                                        Thread.MAX_PRIORITY);
                            }

                            // fetch subcomponents for the table's hyperlinks
                            if (options.subcompHyperlinks
                                    && (nodeManager.getSelectedNodeType() == 0)
                                    && !runningFromScript
                                    && !parsingScript
                                    && !runningPlugin
                                    && !watching
                                    && !processingWildcard
                                    && options.clitablesEnabled
                                    && (cliTable.getRowCount() > 0)) {
                                if ((command.indexOf('*') == -1)
                                        && (rangeSpan <= 0)) { // no wildcard
                                    // and no range
                                    try {
                                        nodeManager.getTableSubcomponents(
                                                cliTable.subcomponents,
                                                cliTable.getComponentDepth());
                                    } catch (NodeFailedException exc) {
                                        errorString += exc.getMessage() + "\r\n";
                                        updateConnectionStatus();
                                    }
                                } else if (cliTableMode) {
                                    String fetchSubcomponentsFor = cliTable
                                            .getComponent(0);
                                    if (fetchSubcomponentsFor != null) {
                                        try {
                                            nodeManager
                                                    .getTableSubcomponents(
                                                            cliTable.subcomponents,
                                                            fetchSubcomponentsFor,
                                                            -1);
                                        } catch (NodeFailedException exc) {
                                            errorString += exc.getMessage()
                                                    + "\r\n";
                                            updateConnectionStatus();
                                        }
                                    }
                                }
                            }

                            // add the OK and FAILED counts of this command
                            okCount += nodeManager.getLastOkCount();
                            failedCount += nodeManager.getLastFailedCount();

                            // check to see if the Ctrl-C char is received
                            if (controlCCaught && (rangeSpan > 0)) {
                                rangeSpan = -1; // end any further range
                                // processing
                                errorString += "Ranged command stopped by user.";
                            }

                            // run the range block for this range instance
                            if ((rangeBlock.size() > 0) && !runningRangeBlock) {
                                runningRangeBlock = true;
                                for (int block = 0; block < rangeBlock.size(); block++) {

                                    // a line without range variables
                                    if (rangeBlock.get(block).toLowerCase()
                                            .indexOf("<range") == -1) {
                                        processCommand(rangeBlock.get(block));
                                    } else {
                                        // this is a range block line
                                        int rangeNumber = 0;
                                        String s = rangeBlock.get(block);
                                        int start = 0;
                                        try {
                                            // replace each <rangeN> with the
                                            // current instance of range N
                                            while ((start = s.toLowerCase()
                                                    .indexOf("<range", start)) != -1) {
                                                char rangeNumberChar = s
                                                        .charAt(start + 6);

                                                if (rangeNumberChar != '>') {
                                                    rangeNumber = Integer
                                                            .parseInt(""
                                                                    + rangeNumberChar) - 1;
                                                }

                                                thisInstance = "";
                                                thisInstance += (rangeStart
                                                        .get(rangeNumber).intValue() + (rangeIndex * rangeStep
                                                        .get(rangeNumber)
                                                        .intValue()));

                                                if (addLeadingZeros) {
                                                    while (thisInstance.length() < 6) {
                                                        thisInstance = "0"
                                                                + thisInstance;
                                                    }
                                                }

                                                s = s.substring(0, start)
                                                        + thisInstance
                                                        + s.substring(s.indexOf(
                                                                '>', start) + 1);
                                            }
                                            processCommand(s);
                                        } catch (Exception exc) {
                                            rangeSpan = -1; // end further
                                            // processing,
                                            // exception
                                            // was thrown
                                            errorString += "Illegal variable in range block.";
                                        }
                                    }
                                }
                                runningRangeBlock = false;
                            }
                        }
                    }

                }

            }
            if ((errorString.length() > 0) && !shutdownControllerPending &&
                    !cleaningUp) {
                playFailureSound();
                term.printlnerror(errorString);
            }

            if (cliTableMode && !buildingExtendedTable) {
                cliTable.finishCLITable();
                cliTable.setTableTitle(nodeManager.tableTitle());
                if (!watching && !cliTable.cliTableOverflow && (extraInfoString.length() > 0)) {
                    term.println(extraInfoString);
                }
                try {
                    printCLITable();
                } catch (TableException exc) {
                    term.print(exc.getMessage());
                }
                if (cliTable.cliTableOverflow) {
                    term.println(extraInfoString);
                }

            }

            nodeManager.cancelCommandInterruptionRequest();
            nodeManager.recallSelection();
            if (!watching && temporaryConversionFactor) {
                setConversionFactor(1.0f);
                temporaryConversionFactor = false;
            }

            // log out from inactive nodes
            nodeManager.logoutFromInactiveNodes();

            // reset command display mode to character passthrough
            cliTable.setSummaryAllowed(storedSummariesAllowed);
            passThroughMode = true;
            cliTableMode = false;
        }

        if (beepTimerTask != null)
            beepTimerTask.cancel();

        if (beepTimerExpired)
            Toolkit.getDefaultToolkit().beep();
    }

	/**
	 * Same as the three-argument form with useExistingConnection false: never connects through an
	 * existing connection.
	 */
	public String connect(String nodelist, boolean quiet) {
		return connect(nodelist, quiet, false);
	}

	/**
	 * Connects a space-separated list of node names. Returns null on success, otherwise the
	 * collected error text. With quiet false, errors go to the terminal as well, so the returned
	 * text may be shorter. A blank list does nothing and returns null.
	 */
	public String connect(String nodelist, boolean quiet, boolean useExistingConnection) {
		String errorstring = "";
		passThroughMode = false;
		nodelist = nodelist.trim();
		if (nodelist.length() > 0) {
			// The null test cannot fail here, because trim above would already have thrown on a
			// null list.
			if (nodelist != null && !nodeManager.areAllConnected(nodelist)) {
				if (!quiet) term.println("Connecting...");
				setTabString("Connecting");
			}

			nodeManager.clearError();
			Vector<String> nameList = new Vector<String>();
			StringTokenizer commandTokens = new StringTokenizer(nodelist);

			while (commandTokens.hasMoreTokens()) {
				String commandToken = commandTokens.nextToken();
				// Names that are already connected are only reselected. Every name is still passed
				// to findNodes below.
				if (nodeManager.isConnected(commandToken)) nodeManager.selectNode(commandToken);
				nameList.add(commandToken);
			}
			// Pass-through is set while findNodes runs only when nothing is selected yet, and
			// cleared again afterwards if still nothing is selected.
			if (nodeManager.getSelectedNodeCount() == 0) {
				passThroughMode = true;
			}
			controlCCaught = false;

			NodeInfo nodes[] = options.findNodes(nameList, this);

			if (nodeManager.getSelectedNodeCount() == 0) {
				passThroughMode = false;
			}

			if (options.errorString.length() > 0) {
				if (!quiet)
					term.printlnerror(options.errorString);
				else {
					errorstring += options.errorString;
				}
			}

			// The nodes came from the name list, so fromBook is true and a successful connect is
			// recorded as a recent connection.
			String result = connect(nodes, quiet, true, useExistingConnection);

			if (result != null) errorstring += result;
		}
		if (errorstring.length() > 0) return errorstring;
		return null;
	}

	public String connect(NodeInfo nodes[], boolean quiet, boolean fromBook) {
		return connect(nodes, quiet, fromBook, false);
	}

	/**
	 * Connects each node that is not connected yet and selects the ones that are. Then it logs in
	 * to all of them. An @ connect through an existing connection allows exactly one target and at
	 * most one selected session. With quiet false, those two refusals print and return null
	 * instead of the message.
	 */
	public String connect(NodeInfo nodes[], boolean quiet, boolean fromBook, boolean useExistingConnection) {
		errorString = "";
		passThroughMode = false;

		if (useExistingConnection && nodes.length > 1) {
			errorString = "ERROR: Cannot @ connect to multiple nodes from an existing connection.";
			if (!quiet) {
				term.printlnerror(errorString);
				return null;
			} else {
				return errorString;
			}
		}
		if (useExistingConnection && nodeManager.getSelectedNodeCount() > 1) {
			errorString = "ERROR: There are multiple existing connections. Cannot @ connect from here.";
			if (!quiet) {
				term.printlnerror(errorString);
				return null;
			} else {
				return errorString;
			}
		}

		// For a node with no user, no password and type 0, a default type of 0 fills in the
		// default credentials and marks them as external. They are wiped again after login.
		for (NodeInfo node : nodes) {
			if (!nodeManager.isConnected(node)) {
				boolean nodeCanceled = false;
// Default login info already supplied from a previous node?
				if (node.user.length() == 0 &&
						node.password.length() == 0 &&
						node.nodeType == NodeManager.PASSPORT &&
						defaultSessionType == node.nodeType) {
					node.usingExternalLogin = true;
					node.user = defaultSessionUser;
					node.password = defaultSessionPassword;
				}

// For serial sessions we have to pull the port info from the options
				if (node.connectType != 0) {
					Preferences prefs = MainOptions.prefsNode;
					if (node.connectType == 2) {
						node.serialport = prefs.get("modemport", null);
						node.modeminit = prefs.get("modeminit", "");
						if (node.serialport == null) {
							if (!quiet)
								term.printError("No modem port defined in the Options.");
							else {
								errorString += "No modem port defined in the Options.";
							}
						}
					}
					if (node.connectType == 1) {
						node.serialport = prefs.get("localport", null);
						if (node.serialport == null) {
							if (!quiet)
								term.printError("No local port defined in the Options.");
							else {
								errorString += "No local port defined in the Options.";
							}
						}

					}
				}

// Fall back to the node name when no address is given.
				if (node.address.length() == 0) node.address = node.name;

				// nodeCanceled is never set to true here, so every unconnected node is added.
				if (!nodeCanceled) {
					node.interactive = !runningFromScript && !runningFromBatchTargets;
					node.callFromExistingConnection = useExistingConnection;
					nodeManager.addNode(node);
					if (!quiet) {
						term.printError(nodeManager.errorString);
					} else {
						errorString += nodeManager.errorString;
					}
					nodeManager.errorString = "";
				}
			} else {
				nodeManager.selectNode(node);
			}
		}

		// Login happens once, after all nodes are added, rather than per node.
		nodeManager.loginToAll();

		if (nodeManager.getSelectedNodeCount() > 0 && fromBook) {
			options.addRecentConnection(nodeManager.getSessionInfo());
		}

// Externally supplied credentials are not kept on the nodes. If such a node did not
// connect, the default session type is reset so those defaults are no longer used.
		for (NodeInfo node : nodes) {
			// A failed node that used the defaults sets defaultSessionType back to -1, so later
			// nodes stop receiving those credentials.
			if (node.usingExternalLogin) {
				if (!nodeManager.isConnected(node.name)) {
					defaultSessionType = -1;
				}
				node.user = "";
				node.password = "";
			}
		}

		// When no error was collected, this takes the manager's text. In quiet mode that text is
		// appended again below, so it can appear twice.
		if (errorString == null || errorString.length() == 0)
			errorString = nodeManager.errorString;

		if (!quiet) {
			term.printError("\r\n" + nodeManager.errorString);
		} else {
			errorString += nodeManager.errorString;
		}
		updateConnectionStatus();

		if (errorString.length() > 0) return errorString;
		return null;
	}

	public void setDumbTerminalMode(boolean b) {
		dumbTerminalMode = b;
	}

	public boolean isDumbTerminalMode() {
		return dumbTerminalMode;
	}

	/**
	 * True when any of these holds: fullscreen, a detected telnet session, a plain telnet
	 * controller outside managed CLI, or dumb terminal mode.
	 */
	public boolean doingTelnet() {
		return fullscreenMode
				|| nodeManager.isTelnetDetected()
				|| (plainTelnetController != null && !managedCLI)
				|| dumbTerminalMode
				;
	}

	public void getAutotextChoices(AutotextPanel autotext, String command) {
		// Commands holding '#', other than those starting with '~', get table numbers filled in
		// first. If that fill-in returns null, no choices are offered.
		if (command.indexOf('#') != -1 && !command.startsWith("~")) {
			String commandToCheck = fillInTableNumbers(command, false);
			if (commandToCheck != null) {
				nodeManager.getAutotextChoices(autotext, stripOffNodenames(stripOffOptions(commandToCheck)) + ' ');
			}
		} else {
			nodeManager.getAutotextChoices(autotext, stripOffNodenames(stripOffOptions(command)));
		}
	}

	public boolean parseCLIScript2(boolean parsePrompts, String[] parameters, boolean promptsOnly, String description, boolean debug) {
		return parseCLIScript2(parsePrompts, parameters, promptsOnly, description, debug, null);
	}

	/**
	 * Builds a script from the batch stream and runs it. Returns true only when it neither failed
	 * nor raised an error. If promptsOnly is set, it only runs the prompts and returns true.
	 */
	public boolean parseCLIScript2(boolean parsePrompts, String[] parameters, boolean promptsOnly, String description, boolean debug, AbstractScriptContext script_context) {

		{
			try {
				script2 = new CLIScript2(this, new BufferedReader(new InputStreamReader(bjm.getBatchStream())), description, parameters, script_context);
			} catch (NoClassDefFoundError e) {
				term.println();
				term.println("ERROR: An optional library is missing that is required for this script to run.");
				return false;
			} catch (Exception e) {
				if (!promptsOnly) {
					TerminalOutputStream term_out = new TerminalOutputStream(term);
					e.printStackTrace(new PrintStream(term_out));
					term_out.flush();
				}
				return false;
			}
		}

		if (promptsOnly) {
			script2.runPromptsOnly();
			return true;
		}

		if (!parsePrompts) {
			// No prompts when prompts are not parsed, normal prompts when they are.
			script2.setPromptMode(CLIScript2.NOPROMPTS);
		} else {
			script2.setPromptMode(CLIScript2.NORMAL);
		}

		runningFromScript = true;
		setParsingScript(true);
		if (mainFrame != null) mainFrame.updateScriptControls();

		// With a UI and no batch targets, the dialog resets the job. Otherwise the manager resets
		// it directly.
		if (mainFrame != null && !runningFromBatchTargets) {
			batchDialog = new BatchParameterDialog(mainFrame, true, bjm, frameManager);
			batchDialog.resetBatchJob(script2.filename, true, true);
		} else {
			bjm.resetBatchJob(script2.filename, parsePrompts);
		}
		bjm.cliScriptMode = true;
		lastScriptMessage = null;

		String message = null;

		script2.setDebugMode(debug);

		try {
			script2.run();
		} catch (CLIScriptException e) {
			term.setEcho(true);
			lastScriptMessage = e.getMessage();
			if (script2.error || script2.failed) {
				nodeManager.failBatchJobForAllSelected();
			}
			// A failure or an ended script shows failMessage. An error overrides that with the
			// exception text, or a generic text naming the script file.
			if (script2.failed || script2.ended) {
				message = lastScriptMessage = script2.failMessage;
			}
			if (script2.error) {
				message = e.getMessage();
				if (message == null) {
					message = "Unknown error while running script \"" + (new File(script2.filename)).getName() + "\"";
				}
			}
		} catch (EcmaError e) {
			script2.failed = true;
			term.setEcho(true);
			lastScriptMessage = e.getErrorMessage();

			int col = e.columnNumber();
			String source = e.lineSource();
			if (source != null) {
				// lineNumber is shown plus one. A caret is padded by columnNumber spaces so it
				// sits under the failing column of the source line.
				message =
						e.getName() + " on line " + (e.lineNumber() + 1) + " of " + e.sourceName() + "\r\n";
				message += e.getErrorMessage() + "\r\n"
						+ source + "\r\n";
				for (int i = 0; i < col; i++) {
					message += " ";
				}
				message += "^\r\n";
			} else {
				message =
						e.getName() + " on line " + (e.lineNumber() + 1) + " of " + e.sourceName() + "\r\n";
				message += e.getErrorMessage() + "\r\n";
			}

		} catch (Exception e) {
			script2.failed = true;
			term.setEcho(true);
			lastScriptMessage = e.getMessage();
			if (e.getMessage() != null) {
				message = e.getMessage();
			}
		}
		term.setEcho(true);

		try {
			// Cleanup failures are ignored so the summary and the done event still happen.
			script2.cleanup(false);
		} catch (Exception e) {
		}
		boolean failed = script2.failed || script2.error;

		// With batch targets the script object is kept for the next run.
		if (!runningFromBatchTargets) {
			script2 = null;
		}

		printBatchSummary(!failed, message);
		runningFromScript = false;
		setParsingScript(false);
		if (mainFrame != null) mainFrame.updateScriptControls();

		fireBatchJobDone();

		return !failed; //returns true if success
	}

	/**
	 * Returns the next trimmed line, or null at end of input, with no reader, or when canceled
	 * with a UI. While paused it polls once a second. The status label shows lines done over
	 * total, for example "4/10" before reading line 5.
	 */
	public String getBatchLine(BufferedReader batchFile) throws IOException {
		String batchLine = null;

		if (batchFile != null && (mainFrame == null || !scriptCanceled)) {
			if (scriptPaused && !scriptCanceled) {
				while (scriptPaused && !scriptCanceled) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException exc) {
					}
				}
			}
			if (mainFrame == null || !scriptCanceled) {
				batchLineNumber++;
				if (mainFrame != null) {
					scriptStatusLabel = (batchLineNumber - 1) + "/" + batchFileLength;
					mainFrame.updateScriptControls();
				}
				batchLine = batchFile.readLine();
			}
		}

		// Strip leading and trailing whitespace
		if (batchLine != null) batchLine = batchLine.trim();
		return batchLine;
	}

	/**
	 * Echo is forced on so the error shows, then restored to its previous state.
	 */
	public void printBatchError(String message) {
		boolean echoWasOn = term.getEcho();
		term.setEcho(true);
		term.println();
		term.printlnerror("ERROR on line " + batchLineNumber + ": " + message.trim());
		term.println("Batch job aborted.");
		term.setEcho(echoWasOn);
	}

	public boolean parseBatchFile(boolean parsePrompts) {
		return parseBatchFile(parsePrompts, null, false);
	}


    /**
     * @param prompting if true, parse the prompt sections and prompt for batch variable values
     * @param parameters optional batch parameters
     * @param promptsOnly if true, stop once the prompt section has been parsed
     */
    public boolean parseBatchFile(boolean prompting, String parameters[], boolean promptsOnly){
        boolean success = true;
        String batchLine = "", promptString = "";
        // prompt state definitions: 1 = scanning "# prompt the user" text
        //                           2 = scanning batch script commands
        int currentState = 2;
        boolean progressShowing = false;
        boolean batchError = false;
        boolean finishedPromptingForValues = false;
        Hashtable<String, Integer> gotoLines = new Hashtable<String, Integer>();
        int repeatCount = 0;
        Stack<BatchForLoop> forLoops = new Stack<BatchForLoop>();

        batchLineNumber = 0;
        setParsingScript(true);
        scriptCanceled = false;
        nodeManager.clearSpecialPrompt();
        // open the batch stream and process each of its lines
        try{
            BufferedReader batchFile = null;

            // A job over batch targets reuses the stream it was given; any other run opens the
            // batch stream again.
            if (runningFromBatchTargets && currentBatchFile != null && !runningFromMultipleTabs){
                batchFile = currentBatchFile;
            }
            else{
                batchFile = new BufferedReader(new InputStreamReader(bjm.getBatchStream()));
            }
            currentBatchFile = batchFile;
            // The loop stops at end of stream, on any batch error, or on user cancel; cancel is
            // honoured only when a main frame exists, so a headless run ignores scriptCanceled.
            while (batchFile != null && batchLine != null && !batchError && (mainFrame == null || !scriptCanceled)){
                batchLine = getBatchLine(batchFile);
                if (batchLine != null){
                    // remember the line number of each label
                    if (batchLine.startsWith(";")){
                        String gotoword = batchLine.substring(1).trim();
                        if (gotoword.indexOf(' ') != -1)
                            gotoword = gotoword.substring(0, gotoword.indexOf(' ')).trim();
                        if (gotoword.length() > 0)
                            gotoLines.put(gotoword, new Integer(batchLineNumber));
                    }
                    if (batchLine.startsWith("startprompts") || batchLine.startsWith(";prompts") || batchLine.startsWith("# Prompt the user with")){
                        currentState = 1;
                        promptString = "";
                        // A second prompt section opens a further dialog page after the first set
                        // of values was collected.
                        if (finishedPromptingForValues)
                            batchDialog.startSecondaryDialog();
                        finishedPromptingForValues = false;
                    }
                    else if (batchLine.startsWith("endprompts") || batchLine.startsWith(";commands") || batchLine.startsWith("# Run the following")){
                        currentState = 2;
                        if (mainFrame != null && !runningFromBatchTargets)
                            batchDialog.noMoreFields();
                        // if prompts were added, prompt the user
                        if ((mainFrame != null && !runningFromBatchTargets && batchDialog.getNumberOfPrompts() > 0
                                || (mainFrame == null || !runningFromBatchTargets) && bjm.getNumberOfPrompts() > 0)
                                && prompting && !bjm.readingFromFile && bjm.gettingPromptsFromUser && !finishedPromptingForValues){
                            if (mainFrame != null && !runningFromBatchTargets){
                                batchDialog.resetDialog();
                                batchDialog.setIntro(promptString);
                            }
                            else
                                bjm.reset();
                            if (parameters != null){
                                if (mainFrame != null)
                                    batchDialog.setParameters(parameters);
                                else
                                    bjm.setParameters(parameters);
                            }
                            // Values already supplied through parameters skip the prompt; prompts
                            // are not shown in promptsOnly mode.
                            if (!bjm.allValuesReady() && !promptsOnly){
                                if (FrameManager.guiMode){
                                    batchDialog.show();
                                    batchDialog.dispose();
                                }
                                else{
                                    term.setEcho(true);
                                    term.printlnerror("ERROR: Unable to prompt for batch variables in non-gui mode.");
                                    bjm.canceled = true;
                                }
                            }
                            finishedPromptingForValues = true;
                            if (bjm.canceled){
                                batchError = true;
                                term.setEcho(true);
                                if (!runningFromBatchTargets && !runningFromMultipleTabs && !promptsOnly)
                                    term.println("Batch job cancelled.");
                            }
                        }
                    }
                    else if (!batchLine.startsWith("#") && !batchLine.startsWith(";info") && batchLine.trim().length() > 0){
                        switch(currentState){
                            case 1: // parsing prompt screen
                                if (prompting){
                                    if (batchLine.indexOf('<') != -1){
                                        String question = batchLine.substring(0, batchLine.indexOf('<'));
                                        String field = "";
                                        if (batchLine.indexOf('>') > batchLine.indexOf('<')){
                                            field = batchLine.substring(batchLine.indexOf('<')+1, batchLine.indexOf('>')).trim();
                                        }
                                        else{
                                            field = batchLine.substring(batchLine.indexOf('<')+1);
                                            // the field continues on the following lines up to the closing '>'
                                            boolean foundEnd = false;
                                            while (!foundEnd){
                                                batchLine = getBatchLine(batchFile);
                                                // The following line must contain '>', or the field
                                                // runs on; a null line here throws
                                                // NullPointerException.
                                                if (batchLine.indexOf('>') != -1){
                                                    field = field+' '+batchLine.substring(batchLine.indexOf('<')+1, batchLine.indexOf('>')).trim();
                                                    foundEnd = true;
                                                }
                                                else
                                                    field = field+' '+batchLine;
                                            }
                                            field = field.trim();
                                        }
                                        if (mainFrame != null){
                                            boolean optional = false;
                                            if (field.toLowerCase().endsWith(" optional")){
                                                optional = true;
                                                // Removes " optional" (nine characters) from the end
                                                // of the field.
                                                field = field.substring(0, field.length()-9);
                                            }
                                            if (field.toLowerCase().startsWith("select ") || field.toLowerCase().startsWith("checkbox ") || field.toLowerCase().startsWith("number ") || field.toLowerCase().startsWith("button ")){
                                                boolean selectBox = field.toLowerCase().startsWith("select ");
                                                boolean checkBox = field.toLowerCase().startsWith("checkbox ");
                                                boolean spinner = field.toLowerCase().startsWith("number ");
                                                boolean button = field.toLowerCase().startsWith("button ");
                                                field = field.substring(field.indexOf(' ')+1);
                                                // What follows the field name is the item list;
                                                // "from" before it is optional.
                                                String items = field.substring(field.trim().indexOf(' ')+1).trim();
                                                if (field.indexOf(' ') != -1)
                                                    field = field.substring(0, field.trim().indexOf(' '));
                                                else
                                                    field = field.trim();
                                                if (items.toLowerCase().startsWith("from "))
                                                    items = items.substring(5);
                                                // split the items on quotes or commas
                                                String itemname = "";
                                                Vector<String> itemvector = new Vector<String>();
                                                while (items.length() > 0){
                                                    // A quoted item may contain commas; otherwise items
                                                    // are split on commas.
                                                    if (items.charAt(0) == '"' && items.indexOf('"', 1) != -1){
                                                        itemname = items.substring(1, items.indexOf('"', 1)).trim();
                                                        items = items.substring(items.indexOf('"', 1)+1).trim();
                                                    }
                                                    else if (items.indexOf(',') != -1){
                                                        itemname = items.substring(0, items.indexOf(',')).trim();
                                                        items = items.substring(items.indexOf(',')+1).trim();
                                                    }
                                                    else{
                                                        itemname = items;
                                                        items = "";
                                                    }
                                                    if (itemname.length() > 0)
                                                        itemvector.add(itemname);
                                                }
                                                if (mainFrame != null){
                                                    if (selectBox && itemvector.size() > 0)
                                                        batchDialog.addSelectBox(question, field, itemvector.toArray(new String[0]));
                                                    // With two items, the first is used both as the
                                                    // label and as the checked value.
                                                    if (checkBox && itemvector.size() == 2)
                                                        batchDialog.addCheckBox(question, field, itemvector.get(0), itemvector.get(0), itemvector.get(1));
                                                    if (checkBox && itemvector.size() == 3)
                                                        batchDialog.addCheckBox(question, field, itemvector.get(0), itemvector.get(1), itemvector.get(2));
                                                    if (spinner){
                                                        try{
                                                            if (itemvector.size() == 2)
                                                                batchDialog.addSpinner(question, field, Integer.parseInt(itemvector.get(0)), Integer.parseInt(itemvector.get(1)));
                                                            else if (itemvector.size() == 3)
                                                                batchDialog.addSpinner(question, field, Integer.parseInt(itemvector.get(0)), Integer.parseInt(itemvector.get(1)), Integer.parseInt(itemvector.get(2)));
                                                            else
                                                                batchDialog.addSpinner(question, field);
                                                        }
                                                        catch (NumberFormatException exc){
                                                            batchError = true;
                                                            printBatchError("Invalid number format.");
                                                        }
                                                    }
                                                    if (button && itemvector.size() == 2)
                                                        batchDialog.addButton(question, field, itemvector.get(0), itemvector.get(1));
                                                }
                                            }
                                            else if (field != null && field.length() > 0 && mainFrame != null)
                                                batchDialog.addTextField(question, field, optional);
                                            batchDialog.unsetValue(field);
                                        }
                                        else{
                                            bjm.unsetValue(field);
                                            bjm.addField(field);
                                        }
                                    }
                                    else if (batchLine.length() > 0){
                                        if (promptString.length() != 0)
                                            promptString += '\n';
                                        promptString += batchLine;
                                    }
                                }
                                break;
                            case 2: // parsing batch screen
                                // In promptsOnly mode parsing stops at the first command line,
                                // after the prompts have been gathered.
                                if (promptsOnly){
                                    batchFile.close();
                                    setParsingScript(false);
                                    updateConnectionStatus();
                                    return true;
                                }
                                // Commands run when prompting interactively, or when values come
                                // from a file or targets with prompting off.
                                if (!bjm.readingFromFile && prompting && bjm.gettingPromptsFromUser || (bjm.readingFromFile || runningFromBatchTargets) && !prompting){
                                    if (!progressShowing){
                                        if (FrameManager.guiMode && !runningFromBatchTargets)
                                            mainFrame.updateScriptControls();
                                        progressShowing = true;
                                    }
                                    // fill in the batch variables
                                    int nextIndex = 0;
                                    // Only a '<' that comes before the next '>' starts a variable;
                                    // a '<' followed by a space is stepped over so text such as "a
                                    // < b" is left alone.
                                    while (!batchError && batchLine.indexOf('<', nextIndex) != -1 && batchLine.indexOf('<', nextIndex) < batchLine.indexOf('>', nextIndex)){
                                        if (batchLine.charAt(batchLine.indexOf('<', nextIndex)+1) != ' '){
                                            String arg = batchLine.substring(batchLine.indexOf('<', nextIndex)+1, batchLine.indexOf('>', nextIndex)).trim(), value = null;
                                            if (mainFrame != null && !runningFromBatchTargets)
                                                value = batchDialog.getValue(arg);
                                            else
                                                value = bjm.getValue(arg);
                                            if (value != null)
                                                batchLine = batchLine.substring(0, batchLine.indexOf('<', nextIndex)) + value + batchLine.substring(batchLine.indexOf('>', nextIndex)+1);
                                            else if (arg.toLowerCase().startsWith("range"))
                                                nextIndex += 7;
                                            else{
                                                printBatchError("No value known for batch variable '"+arg+"'.");
                                                batchError = true;
                                            }
                                        }
                                        else
                                            nextIndex = batchLine.indexOf('<', nextIndex)+1;
                                    }
                                    // Table lookups run only after all batch variables are filled
                                    // in; a null result keeps the line unchanged.
                                    if (batchLine.indexOf(" $") != -1 || batchLine.indexOf("($") != -1){
                                        String newbatchline = fillInTableValues(batchLine, false, false);
                                        if (newbatchline != null)
                                            batchLine = newbatchline;
                                    }
                                    boolean canSend = true;
                                    // labels are not sent
                                    if ((batchLine.startsWith(";")) && batchLine.length() > 1)
                                        canSend = false;
                                    if (batchLine.trim().toLowerCase().startsWith("iffound") || batchLine.trim().toLowerCase().startsWith("ifnotfound") || batchLine.trim().toLowerCase().startsWith("ifvar")){
                                        canSend = false;
                                        String afterverb = batchLine.trim().substring(batchLine.trim().indexOf(' ')+1).trim();
                                        String searchstring = null, rest = "";
                                        if (afterverb.startsWith("\"")){
                                            if (afterverb.indexOf('\"', 1) != -1){
                                                searchstring = afterverb.substring(1, afterverb.indexOf('\"', 1)).trim();
                                                rest = afterverb.substring(afterverb.indexOf('\"', 1)+1).trim();
                                            }
                                            else{
                                                batchError = true;
                                                printBatchError("Missing end-quote.");
                                            }
                                        }
                                        else if (afterverb.indexOf(' ') != -1){
                                            searchstring = afterverb.substring(0, afterverb.indexOf(' ')).trim();
                                            rest = afterverb.substring(afterverb.indexOf(' ')+1).trim();
                                        }
                                        if (searchstring == null || rest.length() == 0){
                                            batchError = true;
                                            printBatchError("Bad IF syntax.");
                                        }
                                        // A single unmatched quote in the remainder is an error;
                                        // two or more quotes pass this check.
                                        if ((rest.indexOf('\"') != -1) && (rest.indexOf('\"') == rest.lastIndexOf('\"'))){
                                            batchError = true;
                                            printBatchError("Missing end-quote.");
                                        }
                                        boolean ignorecase = false;
                                        if (searchstring != null && rest.toLowerCase().startsWith("ignorecase")){
                                            ignorecase = true;
                                            // Removes the ten characters of "ignorecase"; the
                                            // remaining text still needs trimming, which happens
                                            // when it becomes the command.
                                            rest = rest.substring(10);
                                        }
                                        boolean ifVarValid = false;
                                        if (batchLine.trim().toLowerCase().startsWith("ifvar")){
                                            try{
                                                // For IFVAR the search string is the left operand
                                                // and the next word the comparator; a missing space
                                                // throws IndexOutOfBoundsException, reported as bad
                                                // IF syntax.
                                                String comparator = rest.substring(0, rest.indexOf(' '));
                                                rest = rest.substring(rest.indexOf(' ')+1);
                                                String othervalue = "";
                                                if (rest.startsWith("\"") && rest.indexOf("\"", 1) != -1){
                                                    othervalue = rest.substring(1, rest.indexOf('"', 1));
                                                    rest = rest.substring(rest.indexOf('"', 1)+1).trim();
                                                }
                                                else{
                                                    // An unquoted right operand must be followed by a
                                                    // space and more text, or the substring call throws;
                                                    // that is why a trailing command or THEN is
                                                    // required.
                                                    othervalue = rest.substring(0, rest.indexOf(' '));
                                                    rest = rest.substring(rest.indexOf(' ')+1);
                                                }
                                                if (comparator.equals("=") || comparator.equals("=="))
                                                    ifVarValid = othervalue.equals(searchstring);
                                                else if (comparator.equals("!="))
                                                    ifVarValid = !othervalue.equals(searchstring);
                                                else if (comparator.equals(">"))
                                                    ifVarValid = Integer.parseInt(searchstring) > Integer.parseInt(othervalue);
                                                else if (comparator.equals(">="))
                                                    ifVarValid = Integer.parseInt(searchstring) >= Integer.parseInt(othervalue);
                                                else if (comparator.equals("<"))
                                                    ifVarValid = Integer.parseInt(searchstring) < Integer.parseInt(othervalue);
                                                else if (comparator.equals("<="))
                                                    ifVarValid = Integer.parseInt(searchstring) <= Integer.parseInt(othervalue);
                                                else{
                                                    batchError = true;
                                                    printBatchError("Syntax error");
                                                }
                                            }
                                            catch (IndexOutOfBoundsException exc){
                                                batchError = true;
                                                printBatchError("Bad IF syntax.");
                                            }
                                            catch (NumberFormatException exc){
                                                batchError = true;
                                                printBatchError("Bad number format.");
                                            }
                                        }
                                        if (!batchError){
                                            // "ifnot" here matches IFNOTFOUND; IFNOTFOUND is
                                            // tested before IFFOUND because both start with "if".
                                            if (batchLine.trim().toLowerCase().startsWith("ifnot") && !findInLastResponse(searchstring, ignorecase) ||
                                                    batchLine.trim().toLowerCase().startsWith("iffound") && findInLastResponse(searchstring, ignorecase) ||
                                                    batchLine.trim().toLowerCase().startsWith("ifvar") && ifVarValid){
                                                // the condition holds: run the rest of the line as a command
                                                batchLine = rest.trim();
                                                if (batchLine.toLowerCase().startsWith("then"))
                                                    batchLine = batchLine.substring(4);
                                                canSend = true;
                                            }
                                            else if (rest.trim().toLowerCase().startsWith("then")){
                                                // skip ahead to the matching ELSE or ENDIF, counting
                                                // nested IF ... THEN blocks
                                                int ifnest = 1, thenlinenumber = batchLineNumber;
                                                while (ifnest != 0 && batchLine != null){
                                                    batchLine = getBatchLine(batchFile);
                                                    if (batchLine != null){
                                                        String lower = batchLine.trim().toLowerCase();
                                                        // An ELSE at the outer level ends the skip and its
                                                        // body runs; blanking the line keeps ELSE from being
                                                        // processed as a command.
                                                        if (lower.startsWith("else") && ifnest == 1){
                                                            ifnest--;
                                                            batchLine = "";
                                                        }
                                                        // The ENDIF that closes the block is consumed here,
                                                        // so it is never seen by the ENDIF handler below.
                                                        if (lower.startsWith("endif"))
                                                            ifnest--;
                                                        // Only single-line IFs without " then" stay out of
                                                        // the nesting count, since they have no ENDIF.
                                                        if ((lower.startsWith("ifnot") || lower.startsWith("iffound") || lower.startsWith("ifvar")) && lower.indexOf(" then") != -1)
                                                            ifnest++;
                                                    }
                                                }
                                                if (batchLine == null){
                                                    batchError = true;
                                                    batchLineNumber = thenlinenumber;
                                                    printBatchError("No matching ENDIF found after THEN keyword.");
                                                }
                                            }
                                            else
                                                batchLine = "";
                                        }
                                    }
                                    // if we found an else, skip to next endif
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("else")){
                                        canSend = false;
                                        int ifnest = 1;
                                        while (ifnest != 0 && batchLine != null){
                                            batchLine = getBatchLine(batchFile);
                                            if (batchLine != null){
                                                String lower = batchLine.trim().toLowerCase();
                                                if (lower.startsWith("endif"))
                                                    ifnest--;
                                                else if ((lower.startsWith("ifnot") || lower.startsWith("iffound") || lower.startsWith("ifvar")) && lower.indexOf(" then") != -1)
                                                    ifnest++;
                                            }
                                        }
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("endif"))
                                        canSend = false;
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("sendandreturn ")){
                                        canSend = false;
                                        String command = batchLine.trim().substring(batchLine.trim().indexOf(" ")+1);
                                        if (command.length() > 0){
                                            term.print(userCommand);
                                            nodeManager.sendToAllActive(command);
                                        }
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("for ")){
                                        canSend = false;
                                        StringTokenizer tok = new StringTokenizer(batchLine.trim());
                                        try{
                                            tok.nextToken();
                                            String varname = tok.nextToken();
                                            if (!tok.nextToken().equalsIgnoreCase("from"))
                                                throw new java.util.NoSuchElementException();
                                            int start = Integer.parseInt(tok.nextToken());
                                            if (!tok.nextToken().equalsIgnoreCase("to"))
                                                throw new java.util.NoSuchElementException();
                                            int end = Integer.parseInt(tok.nextToken());
                                            int step = 1;
                                            if (tok.hasMoreTokens()){
                                                if (!tok.nextToken().equalsIgnoreCase("step"))
                                                    throw new java.util.NoSuchElementException();
                                                step = Integer.parseInt(tok.nextToken());
                                            }
                                            if (step == 0){
                                                throw new NumberFormatException();
                                            }
                                            // Rejects loops that could never reach their end, e.g.
                                            // "for i from 5 to 1" with the default step of 1.
                                            if (end < start && step > 0){
                                                throw new NumberFormatException();
                                            }
                                            if (end > start && step < 0){
                                                throw new NumberFormatException();
                                            }
                                            // A FOR variable may not already exist; nested loops
                                            // must use different names, and the variable is unset
                                            // when the loop ends.
                                            if (bjm.isValueSet(varname)){
                                                throw new ParseException("The FOR variable '"+varname+"' is already in use.", batchLineNumber);
                                            }
                                            bjm.setValue(varname, Integer.toString(start));
                                            forLoops.push(new BatchForLoop(batchLineNumber, varname, start, end, step));
                                        }
                                        catch(java.util.NoSuchElementException exc){
                                            batchError = true;
                                            printBatchError("Invalid FOR syntax.");
                                        }
                                        catch(NumberFormatException exc){
                                            batchError = true;
                                            printBatchError("Invalid FOR parameters.");
                                        }
                                        catch(ParseException exc){
                                            batchError = true;
                                            printBatchError(exc.getMessage());
                                        }
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("endfor")){
                                        canSend = false;
                                        try{
                                            BatchForLoop forLoop = forLoops.pop();
                                            int val = Integer.parseInt(bjm.getValue(forLoop.var));
                                            val += forLoop.step;
                                            // Ends once the next value passes the bound, e.g. from
                                            // 1 to 5 step 2 runs with 1, 3 and 5, and the value 7
                                            // ends the loop.
                                            if (forLoop.step > 0 && val > forLoop.end || forLoop.step < 0 && val < forLoop.end){
                                                bjm.unsetValue(forLoop.var);
                                            }
                                            else{
                                                // reopen the batch and go back to the FOR line
                                                forLoops.push(forLoop);
                                                bjm.setValue(forLoop.var, Integer.toString(val));
                                                // The stream cannot seek back, so the batch stream
                                                // is reopened and lines are read forward to the loop
                                                // line.
                                                batchFile.close();
                                                batchFile = new BufferedReader(new InputStreamReader(bjm.getBatchStream()));
                                                batchLineNumber = 0;
                                                currentState = 2;
                                                // Replays lines up to and including the FOR line
                                                // itself, so the next read is the first line of the
                                                // loop body; the FOR line is not run again, which
                                                // keeps its "already in use" check from firing.
                                                while (batchLineNumber < forLoop.lineNumber)
                                                    batchLine = getBatchLine(batchFile);
                                            }
                                        }
                                        catch(java.util.EmptyStackException exc){
                                            // no active FOR loop
                                        }
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("batchset")){
                                        canSend = false;
                                        StringTokenizer tok = new StringTokenizer(batchLine.trim(), " ");
                                        try{
                                            tok.nextToken();
                                            String varname = tok.nextToken();
                                            String value = tok.nextToken();
                                            // "batchset x = text" takes the rest of the line as
                                            // the value; "batchset x text" takes only the next
                                            // word.
                                            if (value.equals("="))
                                                value = tok.nextToken("\n").trim();
                                            // A quoted value keeps everything from the first quote
                                            // to the last one, spaces included.
                                            if (value.startsWith("\"") && batchLine.trim().endsWith("\"")){
                                                value = batchLine.trim().substring(batchLine.trim().indexOf('"'));
                                                value = value.substring(1, value.lastIndexOf("\""));
                                            }
                                            if (batchLine.trim().toLowerCase().startsWith("batchsethidden")){
                                                nodeManager.hideString(value);
                                            }
                                            if (value.equals("++") || value.equals("--") || value.equals("+=") || value.equals("-=") || value.equals("*=") || value.equals("/=")){
                                                String oldvalue = bjm.getValue(varname);
                                                // Falls back to a dialog value so an arithmetic
                                                // update can start from a prompted variable.
                                                if (oldvalue == null && batchDialog != null)
                                                    oldvalue = batchDialog.getValue(varname);
                                                int increment = 1;
                                                if (value.equals("+=") || value.equals("-=") || value.equals("*=") || value.equals("/="))
                                                    increment = Integer.parseInt(tok.nextToken());
                                                // An arithmetic update to a variable with no value
                                                // does nothing.
                                                if (oldvalue != null){
                                                    try{
                                                        int newValue = Integer.parseInt(oldvalue);
                                                        if (value.equals("++"))
                                                            newValue++;
                                                        if (value.equals("--"))
                                                            newValue--;
                                                        if (value.equals("+="))
                                                            newValue += increment;
                                                        if (value.equals("-="))
                                                            newValue -= increment;
                                                        if (value.equals("*="))
                                                            newValue *= increment;
                                                        // "/= 0" throws ArithmeticException, which no
                                                        // handler here catches.
                                                        if (value.equals("/="))
                                                            newValue /= increment;
                                                        bjm.setValue(varname, Integer.toString(newValue));
                                                    }
                                                    catch (NumberFormatException exc){
                                                        batchError = true;
                                                        printBatchError("Number format error: "+oldvalue);
                                                    }
                                                }
                                            }
                                            else
                                                bjm.setValue(varname, value);
                                        }
                                        catch (java.util.NoSuchElementException exc){
                                            batchError = true;
                                            printBatchError("Missing BATCHSET parameter.");
                                        }
                                        catch (NumberFormatException exc){
                                            batchError = true;
                                            printBatchError("Invalid number format.");
                                        }
                                        catch (IndexOutOfBoundsException exc){
                                            batchError = true;
                                            exc.printStackTrace();
                                            printBatchError("Syntax error.");
                                        }
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("failfornodes")){ // failForNodes IF*FOUND [string]
                                        canSend = false;
                                        // StreamTokenizer treats quoted text as one token, so the
                                        // search string may contain spaces.
                                        StreamTokenizer st = new StreamTokenizer(new StringReader(batchLine.trim()));
                                        try{
                                            st.nextToken();
                                            st.nextToken();
                                            String cmpstring = st.sval;
                                            st.nextToken();
                                            String optstring = st.sval;
                                            if (optstring.length() == 0){
                                                batchError = true;
                                                printBatchError("FAILFORNODES syntax error.");
                                            }
                                            else if (cmpstring.equalsIgnoreCase("iffound") || cmpstring.equalsIgnoreCase("ifnotfound")){
                                                String failed = nodeManager.failBatchJobForNodesOn(optstring, cmpstring.equalsIgnoreCase("ifnotfound"));
                                                if (failed.length() > 0){
                                                    boolean origecho = term.getEcho();
                                                    term.setEcho(true);
                                                    term.println();
                                                    term.printError("Batch job failed at line "+batchLineNumber+" for "+failed+".  Deselecting.");
                                                    term.setEcho(origecho);
                                                }
                                                // With no selected nodes left there is nothing to
                                                // run, so the job stops and counts as failed.
                                                if (nodeManager.getSelectedNodeCount() == 0){
                                                    success = false;
                                                    term.setEcho(true);
                                                    term.println();
                                                    term.printlnerror("No selected nodes remaining.  Aborting.");
                                                    batchError = true;
                                                }
                                            }
                                            else{
                                                batchError = true;
                                                printBatchError("FAILFORNODES syntax error.");
                                            }
                                        }
                                        catch (EOFException exc){
                                            batchError = true;
                                            printBatchError("FAILFORNODES syntax error.");
                                        }
                                        catch (NullPointerException exc){
                                            batchError = true;
                                            printBatchError("FAILFORNODES syntax error.");
                                        }
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("pause")){
                                        canSend = false;
                                        if (batchLine.trim().indexOf(' ') > 0){
                                            try{
                                                // A number after PAUSE gives seconds before the
                                                // timer task clears scriptPaused; an unreadable
                                                // number pauses without a timer.
                                                long seconds = Long.parseLong(batchLine.substring(batchLine.indexOf(' ')+1).trim());
                                                scriptPaused = true;
                                                scriptStatusLabel = "Paused";
                                                if (mainFrame != null)
                                                    mainFrame.updateScriptControls();
                                                try{
                                                    // Cancels any earlier pause timer so only the latest
                                                    // PAUSE can resume the job.
                                                    scriptPauseTimerTask.cancel();
                                                }
                                                catch (NullPointerException exc){
                                                    // no task created
                                                }
                                                if (scriptPauseTimer == null)
                                                    scriptPauseTimer = new java.util.Timer();
                                                scriptPauseTimer.schedule(scriptPauseTimerTask = new TimerTask(){
                                                    public void run(){
                                                        scriptPaused = false;
                                                        if (mainFrame != null){
                                                            mainFrame.updateScriptControls();
                                                            mainFrame.updateTabStatus(thisController);
                                                        }
                                                    }
                                                }, seconds*1000L);
                                            }
                                            catch(NumberFormatException exc){
                                                exc.printStackTrace();
                                                scriptPaused = true;
                                                if (mainFrame != null)
                                                    mainFrame.updateScriptControls();
                                            }
                                        }
                                        else{
                                            // pause indefinitely
                                            scriptPaused = true;
                                            if (mainFrame != null)
                                                mainFrame.updateScriptControls();
                                        }
                                        if (mainFrame != null)
                                            mainFrame.updateTabStatus(this);
                                    }
                                    if (batchLine != null && (batchLine.trim().toLowerCase().startsWith("goto") || batchLine.trim().toLowerCase().startsWith("repeat"))){
                                        canSend = false;
                                        StringTokenizer st = new StringTokenizer(batchLine.trim());
                                        String verb = st.nextToken();
                                        String gotoLabel = "start";
                                        if (verb.toLowerCase().compareTo("repeat") == 0){
                                            // repeatCount is shared by every REPEAT line in the
                                            // file, not kept per line.
                                            repeatCount++;
                                            if (st.hasMoreTokens()){
                                                int maxCount = 0;
                                                try{
                                                    maxCount = Integer.parseInt(st.nextToken());
                                                }
                                                catch (NumberFormatException exc){
                                                    batchError = true;
                                                    printBatchError("Invalid repeat count.");
                                                }
                                                // The count includes the current REPEAT, so "repeat
                                                // 3" jumps back twice and stops the job on the third
                                                // time reached; stopping this way sets batchError,
                                                // so the job reports failure without an error
                                                // message. An invalid count leaves maxCount at 0,
                                                // which also stops at once.
                                                if (repeatCount >= maxCount){
                                                    batchError = true;
                                                }
                                            }
                                            else{
                                                batchError = true;
                                                printBatchError("No repeat count specified.");
                                            }
                                        }
                                        if (st.hasMoreTokens())
                                            gotoLabel = st.nextToken();
                                        int gotoTarget = -1;
                                        // START always means the top of the file; with a target of
                                        // 0 the skip loop reads nothing.
                                        if (gotoLabel.compareToIgnoreCase("start") == 0)
                                            gotoTarget = 0;
                                        // use the line number of a label that has already been read
                                        if (gotoLines.get(gotoLabel) != null)
                                            gotoTarget = (gotoLines.get(gotoLabel)).intValue();

                                        // otherwise read ahead for the label
                                        while (gotoTarget == -1 && batchFile.ready()){
                                            batchLine = getBatchLine(batchFile);
                                            // Lines read here are not run; they are scanned only
                                            // for labels.
                                            if (batchLine.startsWith(";")){
                                                String gotoword = batchLine.substring(1).trim();
                                                if (gotoword.indexOf(' ') != -1)
                                                    gotoword = gotoword.substring(0, gotoword.indexOf(' ')).trim();
                                                if (gotoword.length() > 0)
                                                    gotoLines.put(gotoword, new Integer(batchLineNumber));
                                                if (gotoword.equalsIgnoreCase(gotoLabel))
                                                    gotoTarget = (gotoLines.get(gotoLabel)).intValue();
                                            }
                                        }
                                        if (gotoTarget != -1){
                                            /*
                                             * The goto line number was found.  Restart reading the
                                             * batch file and skip down to the desired location,
                                             * resetting the current line number.
                                             */
                                            batchFile.close();
                                            batchFile = new BufferedReader(new InputStreamReader(bjm.getBatchStream()));
                                            batchLineNumber = 0;
                                            currentState = 2;
                                            // Stops one line short of the label, so the label line
                                            // is read next and passes through the loop body, where
                                            // it is re-recorded and not sent; the skipped line is
                                            // cleared so the rest of the body does not run it.
                                            while (batchLineNumber < gotoTarget - 1)
                                                batchLine = getBatchLine(batchFile);
                                            batchLine = "";
                                        }
                                        else{
                                            batchError = true;
                                            printBatchError("Undefined goto label '"+gotoLabel+"'.");
                                        }
                                    }
                                    // record the prompts expected from the nodes
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("expectedprompts")){
                                        canSend = false;
                                        // 15 is the length of "expectedprompts"; the list is
                                        // replaced, not added to.
                                        String expectedPrompt = batchLine.trim().substring(15).trim();
                                        StreamTokenizer st = new StreamTokenizer(new StringReader(expectedPrompt));
                                        try{
                                            expectedPrompts.clear();
                                            while (st.ttype != StreamTokenizer.TT_EOF){
                                                st.nextToken();
                                                if (st.ttype == StreamTokenizer.TT_WORD || st.ttype == '"')
                                                    expectedPrompts.add(st.sval);
                                            }
                                        }
                                        catch (java.io.IOException exc){
                                        }
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("echo")){
                                        canSend = false;
                                        String echoText = batchLine.trim().substring(4).trim();
                                        if (echoText.startsWith("\"")){
                                            if (echoText.indexOf('\"', 1) != -1)
                                                echoText = echoText.substring(1, echoText.indexOf('\"', 1));
                                            else
                                                echoText = echoText.substring(1).trim();
                                            boolean origecho = term.getEcho();
                                            boolean origlast = term.updateLastResponse;
                                            term.setEcho(true);
                                            term.println(echoText);
                                            term.setEcho(origecho);
                                            // Echo and updateLastResponse are restored so printed
                                            // text does not become the response that IFFOUND
                                            // tests.
                                            term.updateLastResponse = origlast;
                                        }
                                        else if (echoText.toLowerCase().equals("on")){
                                            term.setEcho(true);
                                        }
                                        else if (echoText.toLowerCase().equals("off")){
                                            term.setEcho(false);
                                        }
                                        else{
                                            boolean origecho = term.getEcho();
                                            boolean origlast = term.updateLastResponse;
                                            term.setEcho(true);
                                            term.println(echoText);
                                            term.setEcho(origecho);
                                            term.updateLastResponse = origlast;
                                        }
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("countstatus")){
                                        canSend = false;
                                        String countText = batchLine.trim().substring(11).trim();
                                        if (countText.toLowerCase().equals("on")){
                                            trackBatchOkFailedCounts = true;
                                        }
                                        else if (countText.toLowerCase().equals("off")){
                                            trackBatchOkFailedCounts = false;
                                        }
                                        else{
                                            printBatchError("Invalid COUNTSTATUS value: "+countText);
                                        }
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("endbatch")){
                                        canSend = false;
                                        // ENDBATCH reuses the error flag to stop the loop, so the
                                        // job reports failure.
                                        batchError = true;
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("batchconfirm")){
                                        // ask the user whether to continue
                                        canSend = false;
                                        String promptMessage = batchLine.trim().substring(12).trim();
                                        if (mainFrame != null){
                                            if (promptMessage.length() == 0)
                                                promptMessage = "Continue the batch job?";
                                            if (JOptionPane.showConfirmDialog(mainFrame, promptMessage, "Batch Job", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION){
                                                term.println();
                                                term.printlnerror("Batch job aborted by user at line "+batchLineNumber+".");
                                                batchError = true;
                                            }
                                        }
                                    }
                                    // FAIL fails every selected node and ends the job;
                                    // FAILFORNODES is excluded because it shares the prefix.
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("fail") && !batchLine.trim().toLowerCase().startsWith("failfornodes")){
                                        canSend = false;
                                        success = false;
                                        nodeManager.failBatchJobForAllSelected();
                                        String failmsg = batchLine.trim().substring(4).trim();
                                        if (failmsg.startsWith("\"")){
                                            if (failmsg.indexOf('\"', 1) != -1)
                                                failmsg = failmsg.substring(1, failmsg.indexOf('\"', 1));
                                            else
                                                failmsg = failmsg.substring(1).trim();
                                        }
                                        term.setEcho(true);
                                        if (failmsg.trim().length() > 0){
                                            lastScriptMessage = failmsg;
                                            term.println(failmsg);
                                        }
                                        else
                                            term.printlnerror("\nBatch file failed at line "+batchLineNumber+".");
                                        batchError = true;
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("send ")){
                                        canSend = false;
                                        String text = batchLine.trim().substring(4).trim();
                                        if (text.startsWith("\"") && text.endsWith("\"")){
                                            text = text.substring(1, text.length()-1);
                                        }
                                        // An empty or literal "\n" argument sends one newline.
                                        if (text.equals("\\n") || text.equals("")){
                                            // single-line return
                                            text = "\n";
                                        }
                                        nodeManager.sendToAllActive(text);
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("relatedjob")){
                                        canSend = false;
                                        StringTokenizer st = new StringTokenizer(batchLine.trim());
                                        st.nextToken();
                                        String rjName = st.nextToken(), rjPath = "";
                                        if (rjName.startsWith("\"")){
                                            while (!rjName.endsWith("\"") && st.hasMoreTokens())
                                                rjName += ' '+st.nextToken();
                                            rjName = rjName.replaceAll("\"", "");
                                        }
                                        if (st.hasMoreTokens()){
                                            rjPath = st.nextToken();
                                            if (rjPath.startsWith("\"")){
                                                while (!rjPath.endsWith("\"") && st.hasMoreTokens())
                                                    rjPath += ' '+st.nextToken();
                                            }
                                            rjPath = rjPath.replaceAll("\"", "");
                                            bjm.addRelatedJob(rjName, rjPath);
                                        }
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("returnvalue")){
                                        canSend = false;
                                        if (batchLine.indexOf(' ') != batchLine.lastIndexOf(' ')){
                                            String valueName, item;
                                            item = batchLine.substring(batchLine.indexOf(' ')+1).trim();
                                            valueName = null;
                                            if (item.startsWith("\"")){
                                                int endQuote = item.indexOf('"', 1);
                                                if (endQuote != -1){
                                                    valueName = item.substring(1, endQuote);
                                                    item = item.substring(endQuote+1).trim();
                                                    if (item.startsWith("\""))
                                                        item = item.substring(1, item.length()-1);
                                                }
                                            }
                                            else{
                                                valueName = item.substring(0, item.indexOf(' '));
                                                item = item.substring(item.indexOf(' ')+1).trim();
                                                if (item.startsWith("\""))
                                                    item = item.substring(1, item.length()-1);
                                            }
                                            if (valueName != null){
                                                bjm.addReturnValue(nodeManager.getSelectedNodeList(), valueName, item);
                                            }
                                        }
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("sendnodepassword")){
                                        canSend = false;
                                        nodeManager.sendPasswordToAllActive();
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("waitfor")){
                                        canSend = false;
                                        int timeout = 10;
                                        String searchString = batchLine.trim().substring(7);
                                        if (searchString.startsWith("\"") && searchString.indexOf('"', 1) != -1){
                                            searchString = searchString.substring(1, searchString.indexOf('"', 1));
                                            // Searches the already unquoted string for a further
                                            // quote, so a timeout after a quoted search string is
                                            // not read and 10 stays.
                                            String extra = searchString.substring(searchString.indexOf('"', 1)+1).trim();
                                            try{
                                                timeout = Integer.parseInt(extra);
                                            }
                                            catch (NumberFormatException exc){
                                                // no extra parameters specified
                                            }
                                        }
                                        else if (searchString.indexOf(" ") != -1){
                                            String extra = searchString.substring(searchString.indexOf(" ")+1).trim();
                                            try{
                                                timeout = Integer.parseInt(extra);
                                            }
                                            catch (NumberFormatException exc){
                                                // no extra parameters specified
                                            }
                                        }
                                        if (searchString.length() > 0){
                                            try{
                                                nodeManager.waitforFromAllActive(searchString, timeout);
                                            }
                                            catch (NodeFailedException exc){
                                                term.println();
                                                term.printError(exc.getMessage());
                                                success = false;
                                            }
                                        }
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("settargettitle")){
                                        canSend = false;
                                        String title = batchLine.substring(batchLine.indexOf(' ')+1).trim();
                                        bjm.setTargetTitle(title);
                                    }
                                    if (batchLine != null && batchLine.trim().toLowerCase().startsWith("settablabel")){
                                        canSend = false;
                                        String label = batchLine.substring(batchLine.indexOf(' ')+1).trim();
                                        setTabString(label);
                                    }
                                    // send the line as a command
                                    if (batchLine != null && canSend && batchLine.trim().length() > 0 && !batchError){
                                        // The response buffer is cleared before each command so
                                        // IFFOUND tests only that command's output.
                                        lastResponse.clear(256);
                                        setEditable(false);
                                        printPrompt();
                                        if (canSend){
                                            // read ahead for ANSWERPROMPT, STOPATPROMPT and STOPIMMEDIATELY lines
                                            clearPromptAnswers();
                                            // Up to 2048 characters of following lines may be read
                                            // ahead before reset(); a longer run of ANSWERPROMPT,
                                            // STOPATPROMPT or STOPIMMEDIATELY lines invalidates
                                            // the mark and makes reset() throw an IOException.
                                            batchFile.mark(2048);
                                            int okFailLineNumber = batchLineNumber;
                                            String nextLine = getBatchLine(batchFile);
                                            String verb = null;
                                            if (nextLine != null && nextLine.length() > 0){
                                                StringTokenizer st = new StringTokenizer(nextLine);
                                                verb = st.nextToken();
                                            }
                                            while (!batchError && nextLine != null && verb != null && (Utils.significantMatch(verb, "answerprompt", 6) || Utils.significantMatch(verb, "stopatprompt", 6) || verb.equalsIgnoreCase("stopimmediately"))){
                                                if (Utils.significantMatch(verb, "stopatprompt", 6)){
                                                    // process for stop-at-prompt
                                                    batchFile.mark(2048);
                                                    okFailLineNumber = batchLineNumber;
                                                    if (nextLine.trim().indexOf(" ") != -1){
                                                        String newstopatprompt = nextLine.substring(nextLine.trim().indexOf(" ")+1);
                                                        if (newstopatprompt.startsWith("\"") && newstopatprompt.endsWith("\"")){
                                                            newstopatprompt = newstopatprompt.substring(1, newstopatprompt.length()-1);
                                                        }
                                                        nodeManager.setSpecialPrompt(newstopatprompt);
                                                    }
                                                }
                                                if (verb.equalsIgnoreCase("stopimmediately")){
                                                    batchFile.mark(2048);
                                                    okFailLineNumber = batchLineNumber;
                                                    String oldstopattext = nextLine.substring(nextLine.trim().indexOf(" ")+1);
                                                    if (oldstopattext.startsWith("\"") && oldstopattext.endsWith("\"")){
                                                        oldstopattext = oldstopattext.substring(1, oldstopattext.length()-1);
                                                    }
                                                    nodeManager.setStopImmediately();
                                                }
                                                if (Utils.significantMatch(verb, "answerprompt", 6)){
                                                    batchFile.mark(2048);
                                                    okFailLineNumber = batchLineNumber;
                                                    nextIndex = 0;
                                                    // Variables in ANSWERPROMPT lines are filled only
                                                    // from the batch manager, not from the dialog.
                                                    while (nextLine.indexOf('<', nextIndex) != -1 && nextLine.indexOf('<', nextIndex) < nextLine.indexOf('>', nextIndex) && !batchError){
                                                        if (nextLine.charAt(nextLine.indexOf('<', nextIndex)+1) != ' '){
                                                            String varname = nextLine.substring(nextLine.indexOf('<', nextIndex)+1, nextLine.indexOf('>', nextIndex)).trim();
                                                            String value = bjm.getValue(varname);
                                                            if (value != null)
                                                                nextLine = nextLine.substring(0, nextLine.indexOf('<', nextIndex)) + value + nextLine.substring(nextLine.indexOf('>', nextIndex)+1);
                                                            else{
                                                                printBatchError("No value known for batch variable '"+varname+"'.");
                                                                batchError = true;
                                                            }
                                                        }
                                                        else
                                                            nextIndex = nextLine.indexOf('<', nextIndex)+1;
                                                    }
                                                    if (!batchError){
                                                        StreamTokenizer st = new StreamTokenizer(new StringReader(nextLine));
                                                        try{
                                                            st.nextToken();
                                                            st.nextToken();
                                                            String prompt = st.sval;
                                                            st.nextToken();
                                                            // Accepts both "answerprompt p with r" and
                                                            // "answerprompt p r".
                                                            if (st.sval.equalsIgnoreCase("with"))
                                                                st.nextToken();
                                                            String replacement = st.sval;
                                                            if (prompt.length() > 0 && replacement != null){
                                                                promptAnswers.add(new PromptAnswer(prompt, replacement));
                                                            }
                                                            else{
                                                                term.println("\r\nInvalid ANSWERPROMPT syntax at line "+batchLineNumber+".");
                                                            }
                                                        }
                                                        catch(NullPointerException exc){
                                                            term.println("\r\nInvalid ANSWERPROMPT syntax at line "+batchLineNumber+".");
                                                        }
                                                        catch(java.io.IOException exc){
                                                            term.println("\r\nInvalid ANSWERPROMPT syntax at line "+batchLineNumber+".");
                                                        }
                                                    }
                                                }
                                                nextLine = getBatchLine(batchFile);
                                                if (nextLine != null && nextLine.length() > 0){
                                                    StringTokenizer st = new StringTokenizer(nextLine);
                                                    verb = st.nextToken();
                                                }
                                            }
                                            // Rewinds to the last mark, which was moved past each
                                            // consumed ANSWERPROMPT, STOPATPROMPT or
                                            // STOPIMMEDIATELY line, so the first unrelated line is
                                            // read again on the next pass.
                                            batchFile.reset();
                                            // The line number must be rolled back together with
                                            // the stream, or later error messages and label
                                            // positions would be off by the number of read-ahead
                                            // lines.
                                            batchLineNumber = okFailLineNumber;
                                            // now process the command
                                            if (!batchError){
                                                userCommand = batchLine;
                                                cli.setCommand(batchLine);
                                                // move off the prompt and prepare for the results
                                                cli.commandStarting();
                                                if (term.getEcho())
                                                    term.printToLogfile("\r\n"+cli.getPrompt()+batchLine);
                                                parseCommand();
                                                // Per-command counts are added to the job totals
                                                // only while COUNTSTATUS is on, and are always reset
                                                // afterwards.
                                                if (trackBatchOkFailedCounts){
                                                    batchOkCount += okCount;
                                                    batchFailedCount += failedCount;
                                                }
                                            }
                                            okCount = 0;
                                            failedCount = 0;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            }
            batchFile.close();
            clearPromptAnswers();
            nodeManager.clearSpecialPrompt();
            nodeManager.clearHiddenStrings();
            updateConnectionStatus();
            // When values come from a data file, the job is issued again for each of its rows
            // after this pass.
            if (bjm.readingFromFile && prompting){
                issueBatchFromFile();
            }
        }
        catch (FileNotFoundException exc){
            term.setEcho(true);
            batchError = true;
            term.printlnerror("File '"+bjm.batchFileName+"' not found.");
        }
        catch (IOException exc){
            term.setEcho(true);
            exc.printStackTrace();
            batchError = true;
            term.printlnerror("Problem reading batch file.");
        }
        catch(PasswordRequiredException exc){
            term.setEcho(true);
            batchError = true;
            term.println("The password is not known for this encrypted batch job.");
        }
        catch(PasswordIncorrectException exc){
            term.setEcho(true);
            batchError = true;
            term.println("Password incorrect for this encrypted batch job.");
        }
        catch(ScriptExpiredException exc){
            term.setEcho(true);
            batchError = true;
            term.println(exc.getMessage());
        }
        term.setEcho(true);
        if (mainFrame != null)
            mainFrame.grabCLIFocus();
        if (bjm.dataFileName == null)
            printBatchSummary(success, null);
        setParsingScript(false);
        // The restricted-command permission lasts only for this one job.
        allowAllRestrictedCommands = false;
        // Any stop through the error flag, including ENDBATCH and cancel, is returned as failure.
        if (batchError)
            success = false;
        fireBatchJobDone();
        return success;
    }

    public void clearPromptAnswers() {
        nodeManager.clearPromptAnswers();
        promptAnswers.clear();
    }

    private void printBatchSummary(boolean successful, String message) {
        if (!frameManager.quietMode) {
            if (!isDumbTerminalMode()) {
                term.println();
            }

            StringWriter sw = new StringWriter(0);
            PrintWriter msg = new PrintWriter(sw);

            if (bjm.cliScriptMode) {
                msg.print("CLI*SCRIPT ");
            } else {
                msg.print("BATCH JOB ");
            }
            if (successful) {
                msg.print("COMPLETE");
            } else {
                msg.print("FAILED");
            }
            bjm.failed = !successful;
            if (message != null) {
                msg.println(": " + message);
            } else {
                msg.println();
            }
            if (!(new File(bjm.originalFileName).getName().startsWith("cliscriptsnippet"))) {
                if (runningFromBatchTargets == false) {
                    if (isDumbTerminalMode() == false) {
                        if (bjm.cliScriptMode == false) {
                            msg.println("" + bjm.originalFileName + "\">" + bjm.originalFileName + '\u0004' + '\u0001');
                        } else {
                            msg.println("" + bjm.originalFileName + "\">" + bjm.originalFileName + '\u0004' + '\u0001');
                        }
                    }
                } else {
                    msg.println("File: " + bjm.originalFileName);
                }
            }
            if (bjm.dataFileName != null) {
                msg.println("Data file: " + bjm.dataFileName);
                int entries = bjm.getDataFileLength();
                msg.println(entries + " Data file entries");
            }
            if (batchOkCount > 0) {
                String s;
                if (batchOkCount > 1) {
                    s = "";
                } else {
                    s = "";
                }
                msg.println(batchOkCount + " Command" + s + "");
            }
            if (batchFailedCount > 0) {
                String s;
                if (batchFailedCount > 1) {
                    s = "";
                } else {
                    s = "";
                }
                msg.println(batchFailedCount + " Command" + s + " failed");
            }
            if (bjm.returnValues.size() > 0) {
                Vector nodekeys = new Vector(bjm.returnValues.keySet());
                Collections.sort(nodekeys);
                msg.println();
                for (int i = 0; i < nodekeys.size(); i++) {
                    Object nodekey = nodekeys.get(i);
                    msg.println("Results from " + nodekey + ":");
                    Hashtable valuehashtable = (Hashtable) bjm.returnValues.get(nodekey);
                    Vector valuekeys = new Vector(((Hashtable) bjm.returnValues.get(nodekey)).keySet());
                    Collections.sort(valuekeys);
                    for (int j = 0; j < valuekeys.size(); j++) {
                        Object valuekey = valuekeys.get(j);
                        msg.println("   " + valuekey + " = " + valuehashtable.get(valuekey));
                    }
                }
            }
            if (bjm.relatedJobs.size() > 0) {
                msg.println();
                msg.print("Related job");
                if (bjm.relatedJobs.size() > 1) {
                    msg.print("");
                }
                msg.println(":");
                for (int i = 0; i < bjm.relatedJobs.size(); i++) {
                    BatchJobInfo job = (BatchJobInfo) bjm.relatedJobs.get(i);
                    msg.println("" + job.filename + "\">" + job.name + '\u0004' + '\u0001');
                }
            }
            if (!isDumbTerminalMode()) {
                term.print(sw.toString());
            } else {
                if (FrameManager.guiMode) {
                    JOptionPane.showMessageDialog(parentFrame, sw.toString(), controllerTabName, JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
        this.batchOkCount = 0;
        this.batchFailedCount = 0;
    }

    public void checkForNodeInterruptions(boolean reprintPrompt) {
        String startingPromptString = promptString;

        nodeManager.gotoFirstNode();
        while (nodeManager.getNextActiveNode()) {
            while (nodeManager.checkForInterruption()) {
                if (!watching) {
                    if (nodeManager.interruptionBuffer != null) {
                        boolean wasEditable = cli.isPrompting();
                        boolean wasExemptFromMore = cli.term.exemptFromMore;

                        setEditable(false);
                        cli.term.setExemptFromMore(true);
                        String partialCommand = null;
                        if (reprintPrompt) {
                            partialCommand = cli.getCommand();
                        }
                        collaborationUpdate();
                        if (collaboration != null) {
                            collaboration.startResponse();
                        }
                        cli.hideCommandPrompt();
                        if (nodeManager.numberSelected > 1) {
                            term.println("\033[m\r\nMessage from " + nodeManager.nodeName);
                        } else {
                            term.println();
                        }
                        term.print("" + nodeManager.interruptionBuffer);
                        if (reprintPrompt) {
                            printPrompt();
                        }
                        if (collaboration != null) {
                            collaboration.endResponse();
                        }
                        if (reprintPrompt) {
                            cli.setCommand(partialCommand + typeAheadBuffer);
                        }
                        if(termPanel != null) termPanel.autoScroll();
                        nodeManager.clearAllInterruptions();

                        setEditable(wasEditable);
                        cli.term.setExemptFromMore(wasExemptFromMore);
                    } else {
                        if (reprintPrompt) {
                            if (!startingPromptString.equals(promptString)) {
                                buildPrompt();
                                printPrompt();
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean findInLastResponse(String s, boolean ignoreCase) {
        if (ignoreCase == false) {
            return (lastResponse.indexOf(s.trim()) != -1);
        } else {
            return (lastResponse.toString().toLowerCase().indexOf(s.trim().toLowerCase()) != -1);
        }
    }

    public void sendPassThrough(char c) {
        sendPassThrough(c, true);
    }

    public void sendPassThrough(char c, boolean linked) {
        if (nodeManager.isLocalEchoActive() == true) {
            if (c == '\b') {
                term.print("");
            } else {
                term.print("" + c);
            }
        }
        if (collaboration != null) {
            collaboration.sendPassThroughKeypress(c);
            collaboration.sendPlainTelnetKeypress(c);
        }
        if (plainTelnetController != null) {
            plainTelnetController.keyPress(c);
            return;
        }
        if (fullscreenMode == false) {
            nodeManager.sendToActiveNode(c);
        } else {
            nodeManager.sendToActiveFullscreenNodes(c);
        }
        if ((linked == true) && (mainFrame != null)) {
            mainFrame.sendPassThroughToLinkedTabs(c);
        }
    }

    public void sendPassThrough(String s) {
        sendPassThrough(s, true);
    }

    public void sendPassThrough(String s, boolean linked) {
        if (collaboration != null) {
            collaboration.sendPassThroughKeypress(s);
            collaboration.sendPlainTelnetKeypress(s);
        }
        if (plainTelnetController != null) {
            plainTelnetController.send(s.toCharArray());
            return;
        }
        if (fullscreenMode == false) {
            nodeManager.setSendWithNewline(false);
            nodeManager.sendToActiveNode(s, false);
            nodeManager.setSendWithNewline(true);
        } else {
            nodeManager.sendToActiveFullscreenNodes(s);
        }
        if ((linked == true) && (mainFrame != null)) {
            mainFrame.sendPassThroughToLinkedTabs(s);
        }
    }

    public String fillInTableValues(String rawCommand) {
        return fillInTableValues(rawCommand, false, true);
    }

    public String fillInTableValues(String rawCommand, boolean addQuotes, boolean execute) {
        int componentIndex = 0;   // COLUMN
        int nontableIndex = 0;
        boolean done = false;
        String targetNode = "";
        Vector<String> plannedCommands = new Vector<String>();

        while (done == false) {
            String newCommand = new String(rawCommand);
            while (true) {

                int spacedollar;
                int bracketdollar;
                int thisdollar;
                if (newCommand.indexOf(" $") != -1 || newCommand.indexOf("($") != -1) {
                    spacedollar = newCommand.indexOf(" $") + 1;
                    bracketdollar = newCommand.indexOf("($") + 1;
                    if (spacedollar == 0) {
                        spacedollar = 9999;
                    }
                    if (bracketdollar == 0) {
                        bracketdollar = 9999;
                    }
                    thisdollar = Math.min(spacedollar, bracketdollar);
                } else {
                    if (done != true) {
                        if (execute == true && nodeManager.isSelected(targetNode) == true) {
                            plannedCommands.add(targetNode + " " + newCommand);
                        } else {
                            plannedCommands.add(newCommand);
                        }
                    }
                    componentIndex++;
                    break;
                }
                String tempCommand = newCommand.substring(0, thisdollar);
                int removedTrailingChars = 0;

                int startOfPrefix, endOfPrefix;
                startOfPrefix = (thisdollar) + 1;
                if (startOfPrefix > newCommand.length()) {
                    term.printlnerror("Error: No '$' attribute specified.");
                    return null;
                }
                endOfPrefix = newCommand.indexOf(' ', startOfPrefix);

                // Calculate the end of the attribute prefix
                int nextDollarSign = newCommand.indexOf('$', startOfPrefix);
                int nextSlash = newCommand.indexOf('/', startOfPrefix);
                int nextComma = newCommand.indexOf(',', startOfPrefix);
                int nextQuote = newCommand.indexOf('"', startOfPrefix);
                int nextPrefixBracket = newCommand.indexOf("($", startOfPrefix);
                if (endOfPrefix == -1) {
                    endOfPrefix = newCommand.length();
                }
                if (nextDollarSign != -1 && nextDollarSign < endOfPrefix) {
                    endOfPrefix = nextDollarSign + 1;   // For $$
                }
                if (nextComma != -1 && nextComma < endOfPrefix) {
                    endOfPrefix = nextComma;
                }
                if (nextSlash != -1 && nextSlash < endOfPrefix) {
                    endOfPrefix = nextSlash;
                }
                if (nextPrefixBracket != -1 && nextPrefixBracket < endOfPrefix) {
                    endOfPrefix = nextPrefixBracket;
                }
                if (nextQuote != -1 && nextQuote < endOfPrefix) {
                    endOfPrefix = nextQuote;
                }

                if (startOfPrefix > 2 && newCommand.charAt(startOfPrefix - 2) == '(') {
                    int bracketLevel = 1;
                    for (int i = startOfPrefix; i < endOfPrefix; i++) {
                        switch (newCommand.charAt(i)) {
                            case '(':
                                bracketLevel++;
                                break;
                            case ')':
                                bracketLevel--;
                                if (bracketLevel == 0) {
                                    endOfPrefix = i;
                                    i = endOfPrefix;
                                }
                                break;
                        }
                    }
                    if (bracketLevel != 0) {
                        term.printlnerror("Error: Missing \")\" in $ notation");
                        return null;
                    }
                    tempCommand = newCommand.substring(0, startOfPrefix - 2);
                    removedTrailingChars = 1;
                }

                String attributePrefix = newCommand.substring(startOfPrefix, endOfPrefix);
                String rawValue;
                int bracketPosition, endbracketPosition;
                int wordNumber = -1;
                if ((bracketPosition = attributePrefix.indexOf('(')) != -1 &&
                        (endbracketPosition = attributePrefix.indexOf(')')) != -1 &&
                        endbracketPosition > bracketPosition &&
                        bracketPosition < attributePrefix.length()) {

                    try {
                        wordNumber = Integer.parseInt(attributePrefix.substring(bracketPosition + 1, endbracketPosition));
                    } catch (NumberFormatException exc) {
                        wordNumber = -1;
                    }
                    attributePrefix = attributePrefix.substring(0, bracketPosition);
                }
                rawValue = "";
                if (nodeManager.isTableModeSupported() && options.clitablesEnabled) {
                    try {
                        Vector value = cliTable.getAttributeValueByPrefix(attributePrefix, componentIndex);
                        targetNode = value.get(0).toString();
                        rawValue = value.get(1).toString();
                    } catch (TableAttributeNotFoundException exc) {
                        term.printlnerror("Error: Attribute $" + attributePrefix + " not found.");
                        return null;
                    } catch (TablePrefixNotUniqueException exc) {
                        term.printlnerror("Error: Attribute $" + attributePrefix + " is not unique.");
                        return null;
                    } catch (ArrayIndexOutOfBoundsException exc) {
                        done = true;
                    }
                } else {         // non-table: search the last response of the first selected node
                    targetNode = "";
                    Node firstNode = nodeManager.getFirstSelectedNode();
                    if (firstNode == null) {
                        term.printlnerror("Error: No nodes are selected.");
                        return null;
                    }
                    String lastResponseString = firstNode.lastResponse.toString();
                    if (lastResponseString.length() > 0) {
                        int len = lastResponseString.length();
                        int scanIndex;
                        if ((scanIndex = lastResponseString.indexOf(attributePrefix, nontableIndex)) > 0) {
                            int lineStart = scanIndex,
                                    lineEnd = scanIndex;
                            char c;
                            while (lineStart > 0 && ((c = lastResponseString.charAt(lineStart)) != '\n' && c != '\r')) {
                                lineStart--;
                            }
                            while (lineEnd < len && ((c = lastResponseString.charAt(lineEnd)) != '\n' && c != '\r')) {
                                lineEnd++;
                            }
                            rawValue = lastResponseString.substring(lineStart, lineEnd).trim();
                            nontableIndex = scanIndex + attributePrefix.length();
                        } else {
                            if (nontableIndex > 0) {
                                done = true;
                            } else {
                                term.printlnerror("Error: Attribute $" + attributePrefix + " not found.");
                                return null;
                            }
                        }
                    } else {    // No last response
                        term.printlnerror("Error: There is no response to search.");
                        return null;
                    }
                }

                if (wordNumber != -1) {
                    int startOfWord = 0,
                            foundWord = 1;
                    boolean replaced = false;

                    int i = 0;

                    while (i < rawValue.length()) {
                        if (rawValue.charAt(i) == ' ' || rawValue.charAt(i) == '/' || rawValue.charAt(i) == ',') {
                            foundWord++;
                            i++;
                            while (i < rawValue.length() && " /,".indexOf(rawValue.charAt(i)) != -1) {
                                i++;
                            }
                            if (foundWord == wordNumber) {
                                startOfWord = i;
                            }
                            if (foundWord == wordNumber + 1) {
                                rawValue = rawValue.substring(startOfWord, i - 1).trim();
                                replaced = true;
                            }
                        } else {
                            i++;
                        }
                    }
                    if (replaced == false && done != true) {
                        if (wordNumber != foundWord) {
                            term.printlnerror("Error: Field " + wordNumber + " does not exist in attribute $" + attributePrefix + ".");
                            return null;
                        } else {
                            rawValue = rawValue.substring(startOfWord).trim();
                        }
                    }
                }

                if (addQuotes == false) {
                    tempCommand = tempCommand + rawValue;
                } else {
                    tempCommand = tempCommand + '"' + rawValue + '"';
                }

                newCommand = tempCommand + newCommand.substring(endOfPrefix + removedTrailingChars);
            }
        }

        if (execute == true) {
            int plannedCommandCount = plannedCommands.size();
            if (plannedCommandCount > 0) {
                startExtendedTable(rawCommand);
                for (int i = 0; i < plannedCommandCount; i++) {
                    processCommand(plannedCommands.get(i).toString());
                }
                endExtendedTable(rawCommand);
            }
        }

        if (plannedCommands.size() > 0) {
            return plannedCommands.get(0).toString();
        } else {
            return null;
        }
    }

    public void fillInTableNumbers(String rawCommand) {
        fillInTableNumbers(rawCommand, true);
    }

    public String fillInTableNumbers(String rawCommand, boolean execute) {

        int row = 1,
                col;
        boolean done = false;
        boolean specificComponent = false;
        String columnNode = null;

        for (col = 1; done == false && specificComponent != true && col <= cliTable.getComponentCount(); col++) {
            String newCommand = new String(rawCommand);
            int identifiers = 0;

            while (true) {
                int identifierIndex;
                if (done == true) {
                    break;
                }
                if ((identifierIndex = newCommand.indexOf('#')) == -1) {    // No # present
                    break;
                }
                if (identifierIndex <= 0) {  // # not allowed at the beginning
                    break;
                }
                if (newCommand.charAt(identifierIndex - 1) != ' ' && newCommand.charAt(identifierIndex - 1) != ',') {
                    break;
                }
                if (Utils.isWithinQuotes(newCommand, identifierIndex)) {
                    break;
                }
                identifiers++;

                String tempCommand = newCommand.substring(0, identifierIndex),
                        identifier;
                if (newCommand.indexOf(' ', identifierIndex) != -1) {
                    identifier = newCommand.substring(identifierIndex + 1, newCommand.indexOf(' ', identifierIndex)).toUpperCase();
                } else {
                    identifier = newCommand.substring(identifierIndex + 1).toUpperCase();
                }

                if (identifier.length() == 0) {
                    if (execute == true) {
                        term.printlnerror("Invalid # notation");
                    }
                    done = true;
                    continue;
                }

                int identifierParseIndex = 0;
                if (Character.isLetter(identifier.charAt(0)) && identifier.length() > 1) {
                    specificComponent = true;
                    col = 0;
                    String letters = "";
                    char c;
                    int factor = 1;
                    while (identifierParseIndex < identifier.length()
                            && Character.isLetter(c = identifier.charAt(identifierParseIndex))) {
                        letters = letters + c;
                        identifierParseIndex++;
                    }
                    // Column letters (A, B, ..., AA, ...) to a 1-based column number
                    for (int i = identifierParseIndex - 1; i >= 0; i--) {
                        col = col + (letters.charAt(i) + 1 - 'A') * factor;
                        factor = factor * 26;
                    }
                }

                if (Character.isDigit(identifier.charAt(identifier.length() - 1)) == false) {
                    done = true;
                    if (execute == true) {
                        if (Character.isDigit(identifier.charAt(0))) {
                            term.printlnerror("Specify the letter first, as in #B2");
                        } else {
                            term.printlnerror("# notation cannot be applied to whole components");
                        }
                    }
                    continue;
                }

                try {
                    row = (new Integer(identifier.substring(identifierParseIndex))).intValue();
                } catch (NumberFormatException e) {
                    done = true;
                    if (execute == true) {
                        term.printlnerror("Invalid # notation: " + identifier.substring(identifierParseIndex));
                    }
                    continue;
                }

                if (done == true) {
                    continue;
                }

                if (identifiers == 1) {
                    columnNode = cliTable.getNodeName(col - 1);
                    if (columnNode != null) {
                        tempCommand = columnNode + " " + tempCommand;
                    } else {
                        if (execute == true) {
                            term.printlnerror("#" + identifier + " not found.");
                        }
                        done = true;
                        continue;
                    }
                } else {
                    if (specificComponent == true) {
                        if (execute == true) {
                            term.printlnerror("# notation supports only one letter-specified cell.");
                        }
                        done = true;
                        continue;
                    }
                }
                if (done != true && identifiers == 1) {
                    tempCommand = tempCommand + cliTable.getComponent(col - 1) + ' ';
                }
                if (done == false) {
                    String rowAttribute = cliTable.getVisibleAttribute(row - 1);
                    if (rowAttribute != null) {
                        tempCommand = tempCommand + rowAttribute;
                    } else {
                        if (execute == true) {
                            term.printlnerror("#" + identifier + " not found.");
                        }
                        done = true;
                        continue;
                    }
                }

                newCommand = tempCommand + newCommand.substring(identifierIndex + identifier.length() + 1);
            }
            if (done != true) {
                if (execute == false) {
                    return newCommand;
                } else {
                    term.print(columnNode + " ");
                    processCommand(newCommand);
                }
            }
        }
        return null;
    }

    public String stripOffNodenames(String rawCommand) {
        String returnedCommand = rawCommand;

        if (returnedCommand.indexOf(' ') == -1 || nodeManager.isConnected(returnedCommand.substring(0, returnedCommand.indexOf(' '))) != true) {
            return returnedCommand;
        }

        boolean pastNodenames = false;
        while (pastNodenames == false) {
            String nodenameCheck;
            if (returnedCommand.indexOf(' ') != -1) {
                nodenameCheck = returnedCommand.substring(0, returnedCommand.indexOf(' '));
            } else {
                pastNodenames = true;   // Only one "word" left, must be part of the command
                continue;
            }

            if (nodeManager.isConnected(nodenameCheck) == true) {
                returnedCommand = returnedCommand.substring(returnedCommand.indexOf(' ') + 1).trim();
            } else {
                pastNodenames = true;
                continue;
            }
        }
        return returnedCommand;
    }

    public String stripOffOptions(String rawCommand) {
        String returnedCommand = new String(rawCommand);
        int optionIndex;

        while ((optionIndex = returnedCommand.indexOf(" -")) != -1) {
            int optionEndIndex = returnedCommand.indexOf(' ', optionIndex + 1);

            if (optionEndIndex == -1) {
                optionEndIndex = returnedCommand.length();
            }
            returnedCommand = returnedCommand.substring(0, optionIndex) + returnedCommand.substring(optionEndIndex);
        }
        return returnedCommand;
    }

    public String getNodenamesFromCommand(String command) {
        int endIndex = 0;

        if (command.indexOf(' ') == -1 || nodeManager.isConnected(command.substring(0, command.indexOf(' '))) != true) {
            return command.substring(0, endIndex);
        }

        boolean pastNodenames = false;
        endIndex = 0;
        while (pastNodenames == false) {
            String nodenameCheck;
            if (command.indexOf(' ', endIndex) != -1) {
                nodenameCheck = command.substring(endIndex, command.indexOf(' ', endIndex));
            } else {
                pastNodenames = true;   // Only one "word" left, must be part of the command
                continue;
            }

            if (nodeManager.isConnected(nodenameCheck) == true) {
                endIndex = command.indexOf(' ', endIndex);
                while (endIndex < command.length() && command.charAt(endIndex) == ' ') {
                    endIndex++;
                }
            } else {
                pastNodenames = true;
                continue;
            }
        }
        return command.substring(0, endIndex);
    }

    public void printCLITable() throws TableException {
        printCLITable(false);
    }
  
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
                    if (!watchModeForced && cliTable.statisticMode == DisplayTableModel.statCurrent) {
                        setWatchMode(DisplayTableModel.statRate, true);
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

	/**
	 * Set up the output stream and write the table header before starting
	 * to save watch data
	 * 
	 * @param filename Filename to write data to
	 * @param rateMode Set to true if writing rates (false for totals)
	 * @param indexList Set to the list of values to output (or all if null)
	 * */

	public void startWatchSave(String filename, boolean rateMode, int[] indexList)
		throws FileNotFoundException, TooManyColumnsException
	{
		if(!filename.toLowerCase().endsWith(".txt")){
			filename+=".txt";
		}
		String headerLine = cliTable.getTabDelimitedHeader(rateMode, indexList);
		if(cliTable.tabDelimitedColumns > 255){
			int answer = JOptionPane.showConfirmDialog(mainFrame, "There are more than 255 columns in the output file.", 
					"Watch Log Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if(answer==JOptionPane.CANCEL_OPTION){
				throw new TooManyColumnsException();
			}
		}
		savingWatchStream = new BufferedOutputStream(new FileOutputStream(filename,true));
		printToWatchLogFile(headerLine);
		savingWatchResults = true;
		savingWatchFilename = filename;
		savingWatchRateMode = rateMode;
		savingWatchIndexList = indexList;
		setLogStatus(new File(filename).getName());
		mainFrame.setWatchSaveButton(true);
	}

	/**
	 * Get a tab-delimited row containing the current watch data (or rates)
	 * @param rateMode True if the delta should be output, false if total should be output instead
	 * @param indexList The list of selected watch values (all values are written)
	 * */

	public String getTabDelimitedWatchRow(boolean rateMode, int[] indexList){
		int valueCount = watchValues.size();
		StringBuffer s = new StringBuffer((new SimpleDateFormat("HH:mm:ss")).format(new Date()));
		s.append('\t');
		for(int i=0; i<valueCount; i++){
			if(rateMode){
				s.append(watchValues.get(i).rate);
			}else{
				s.append(watchValues.get(i).current);
			}
			s.append("\t");
		}
		return s.toString();
	}

	/**
	 * Prints a row out to the watch log file, followed by a new line (\n).
	 * */

	public void printToWatchLogFile(String s){
		try{
			savingWatchStream.write(s.getBytes(), 0, s.length());
			savingWatchStream.write('\n');
			savingWatchStream.flush();
		}catch(IOException exc){
			//During watch, no one to complain to...
		}
	}

	/**
	 * Close up the save stream and change all the remaining variables to their origins
	 * */

	public void endWatchSave(){

		try{
			if(savingWatchStream != null) savingWatchStream.close();
		}catch(IOException ioe){
			//Nothing
		}
		setLogStatus(logfilename[1]);
		savingWatchResults = false;
		mainFrame.setWatchSaveButton(false);

	}

	/**
	 * Ask the user whether he wants to keep waiting for a host to respond during watch mode
	 * @return True if the user just wants to keep waiting, false if exiting
	 * */

	public boolean shouldWatchKeepWaiting(){
		boolean returnValue = false;
		Object[] options = {"Keep Waiting", "Disconnect"};
		int answer = JOptionPane.showOptionDialog(mainFrame, nodeManager.nodeName
				+ " is not responding.", "Watch Problem",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,	options, options[0]);
		if(answer == 0) returnValue = true;
		else{
			nodeManager.hangupFromCurrentNode();
			updateConnectionStatus();
			nodeManager.countGroup();
			if(nodeManager.numberSelected==0){
				watching = false;
				watchInterrupt = true;
			}
		}
		return returnValue;
	}

	/**
	 * Set this new conversion factor to the existing conversion available.
	 * 
	 * @param newFactor the multiplier (we're talking as in 1/1024 in order
	 * to get kilobytes)
	 * */

	public void setConversionFactor(float newFactor){
		cliTable.setConversionFactor(newFactor);
		if (watchGraphPanel != null) {
			watchGraphPanel.setConversionFactor(newFactor);
		}
		conversionFactor = newFactor;
	}

	/**
	 * Clear the watch statistics
	 * */

	public void clearWatchStatistics(){
		clearWatchStatsRequested = true;
	}

	/**
	 * Leave watch mode and restore the normal CLI.
	 * */

	public void endWatchMode(){

		final Preferences prefs = MainOptions.prefsNode;

		prefs.put("watchdelaystring", watchDelayString);

		//Reset the tool bar (or other window options)

		Runnable updateWindow = new Runnable(){
			@Override
			public void run(){
				mainFrame.setWatchControlsVisible(false);
				watching = false;
				if(watchGraphPanel!=null) watchGraphPanel.cleanup();
				watchGraphPanel = null;
				termPanel.endTemporaryTermArea();
				cli = termPanel.getTermArea();
				term = cli.getTerminal();
				currentWatchCommands.clear();
				setConversionFactor(1);
				cliTable.preserveHighlighting = false;
				cli.scrollToCaret();
				mainFrame.setMapOpened(mapVisibleBeforeWatch);
				passThroughMode = true;
				nodeManager.setLogfilesEnabled(true);
				cli.setCLIBackgroundColor(options.backgroundColor);
				cli.setCLIForegroundColor(options.foregroundColor);

				if(savingWatchResults){
					endWatchSave();
				}				
				mainFrame.grabCLIFocus();
			}
		};
		try{
			SwingUtilities.invokeAndWait(updateWindow);
		}catch(InterruptedException exc){}
		catch(InvocationTargetException exc){
			exc.printStackTrace();
		}

	}

	/**
	 * Print a line while in watch mode.  Inserts watched values at the appropriate
	 * places as necessary.  Changed values are shown in reverse video.
	 * */

	protected void watchPrint(WatchCommand wc, String line){


		//Easy access variables.

		int scanIndex = 0;

		int printedIndex = 0;

		int startOfWord = 0;
		int endOfWord = 0;
		int endOfSpaces = 0;
		int startOfSpaces = 0;
		String token = "X";
		char lastChar;

		byte printingWatchStyle = 0;

		DecimalFormat floatFormat = new DecimalFormat("0.0");

		//Replace tabs with spaces

		int tabIndex;

		while ((tabIndex = line.indexOf('\t')) != -1) {
			line = line.substring(0,tabIndex) + "        " + line.substring(tabIndex+1);
		}

		//Get rid of any trailing \n characters -- we will add our own later

		if(line.endsWith("\n")) line = line.substring(0, line.length()-1);

		//Line length in a variable, for quick access.

		int lineLength = line.length();

		//Clear any weird background colors set

		term.clearStylesFromRow();

		if(line.indexOf("[GMT") == -1 && !nodeManager.isSkipWatchLine(line)
				&& !(selectiveWatch && !nodeManager.isSelectiveWatchLine(line))){

			//In selective watch mode, only scan up to the selective watch maximum

			while(scanIndex < (selectiveWatch?Math.min(nodeManager.getSelectiveWatchMax(), lineLength):lineLength)){

				//Let's start looking for a word, starting at the current scanIndex.
				//We consider a word to be anything surrounded by spaces or that
				//is at the beginning of a line.  If it doesn't contain at least
				//one digit, we don't care.

				boolean numberDetected = false;

				startOfWord = scanIndex;

				while(scanIndex < lineLength && !(

						numberDetected = (

								(Character.isDigit(line.charAt(scanIndex)))

								//short-circuit evaluation assures that we never have a problem with this
								&& (scanIndex < 2 || line.charAt(scanIndex-1) != '-'
								|| line.charAt(scanIndex-2) == ' ')))){

					scanIndex++;

					//If we processed something that was blank, the next thing
					//must be the start of a new string.  Keep going until we
					//hit something not blank.

					if(!(scanIndex == 0 || line.charAt(scanIndex-1) == ' '
							|| line.charAt(scanIndex-1) == '(' || line.charAt(scanIndex-1) == '\t') ||
							scanIndex >= lineLength || line.charAt(scanIndex) == ' '){
						continue;
					}
					//Otherwise, our startOfWord is the current non-blank index and we go on.
					startOfWord = scanIndex;
				}

				//We've found a number.  The startOfWord is now the scanIndex.

				if(numberDetected){

					endOfWord = startOfWord + 1;

					lastChar = ' ';

					while(endOfWord < lineLength &&
							((Character.isDigit(lastChar = line.charAt(endOfWord))
									|| lastChar == '.'))){
						endOfWord++;
					}

					//End of word is one character too far here, so go back and
					//get the word into a variable (which will make this easy to
					//deal with -- lots of instances where line.substring would
					//occur otherwise)

					endOfWord--;
					token = line.substring(startOfWord,endOfWord+1);

					//Does this look like a hostname?  Make sure we haven't just
					//found a part of a hostname like test3

					if(!(lastChar == ' ' || lastChar == '|'
							|| lastChar == ';' || lastChar == '%' || lastChar == ')'
								|| lastChar == '\n' || lastChar == ',' || Character.isDigit(lastChar))){
						numberDetected = false;
						simplePrint(line.substring(printedIndex,endOfWord+1), (byte) 0);
						//scanIndex continues where the last character of the number was
						printedIndex = endOfWord + 1;
						scanIndex = printedIndex;
					}
				}

				if(numberDetected){

					//Does this number contain a decimal place?

					int decimalIndex;

					if((decimalIndex=token.indexOf('.'))!=-1 && decimalIndex == token.lastIndexOf('.')){
						token = token.substring(0,decimalIndex);
					}

					//Parse the token out to see whether we have a number worth putting on the screen.

					try{

						Long.parseLong(token);

						//We have a number to watch!

						//Find out where the last space occurs

						endOfSpaces = endOfWord + 1;

						while(endOfSpaces < lineLength && line.charAt(endOfSpaces) == ' ') endOfSpaces++;
						scanIndex = endOfSpaces;

						//We should now add the number to watch!

						//Left padding...

						startOfSpaces = startOfWord-1;

						while ((startOfSpaces>=printedIndex) && (line.charAt(startOfSpaces)==' ')) {
							startOfSpaces--;
						}

						startOfSpaces++; //compensate for while loop decrement

						//Load in a variable for easy access...

						WatchValue tempValue = insertWatchValue(wc, token, startOfWord);

						//Print the text before the value; when right-justifying, stop before
						//the spaces that lead up to it.

						if(!watchRightJustify){
							simplePrint(line.substring(printedIndex,startOfWord), (byte) 0);
						}else{
							simplePrint(line.substring(printedIndex,startOfSpaces), (byte) 0);
							printedIndex = startOfSpaces;
						}

						//Put the current watch value in...

						String printingWatchValue = "";

						switch(watchMode){

						case 0:
							if(tempValue.rate != tempValue.lastRate){

								printingWatchStyle = 16;

							}
							if(tempValue.rate != -999){
								printingWatchValue=(floatFormat.format(tempValue.rate*conversionFactor));
							}else{
								printingWatchValue="--";
							}
							break;

						case 1:
							if(tempValue.minrate != tempValue.lastMinrate)
								printingWatchStyle = 16;
							if(tempValue.minrate != -999){
								printingWatchValue=(floatFormat.format(tempValue.minrate*conversionFactor));
							}else{
								printingWatchValue="--";
							}
							break;

						case 2:
							if(tempValue.maxrate != tempValue.lastMaxrate)
								printingWatchStyle = 16;
							if(tempValue.maxrate != -999){
								printingWatchValue=(floatFormat.format(tempValue.maxrate*conversionFactor));
							}else{
								printingWatchValue="--";
							}
							break;

						case 3:
							if(tempValue.min != tempValue.lastMin)
								printingWatchStyle = 16;
							printingWatchValue=(Long.toString((long)(tempValue.min*conversionFactor)));
							break;

						case 4:
							if(tempValue.max != tempValue.lastMax)
								printingWatchStyle = 16;
							printingWatchValue=(Long.toString((long)(tempValue.max*conversionFactor)));
							break;

						case 5:
							if(tempValue.current != tempValue.lastCurrent)
								printingWatchStyle = 16;
							printingWatchValue=(Long.toString((long)
									((tempValue.current-tempValue.startValue)*conversionFactor)));
							break;

						case 6:
							if(tempValue.numSamples > 1){
								if((tempValue.total/tempValue.numSamples) !=
									(tempValue.total-tempValue.current)/(tempValue.numSamples-1))
									printingWatchStyle = 16;
								printingWatchValue=(floatFormat.format(
										(tempValue.total/tempValue.numSamples)
										*conversionFactor));
							}else{
								printingWatchValue="--";
							}
							break;

						case 7:
							if(tempValue.numSamples > 1){
								if((tempValue.totalRate/tempValue.numSamples) != (tempValue.totalRate
										-tempValue.rate)/(tempValue.numSamples-1))
									printingWatchStyle = 16;
								printingWatchValue=(floatFormat.format(
										(tempValue.totalRate/tempValue.numSamples)
										*conversionFactor));
							}else{
								printingWatchValue="--";
							}
							break;

						case 8:
							if(tempValue.current != tempValue.lastCurrent)
								printingWatchStyle = 16;
							printingWatchValue=(Long.toString(tempValue.current));
							break;
						}

						if(tempValue.graphId!=-1 && options.watchGraphVisible && watchColoringEnabled){
							simplePrint("\u0004\u0005" + (char) tempValue.graphId + (char) tempValue.graphColor.getRed()
									+ (char) tempValue.graphColor.getGreen() + (char) tempValue.graphColor.getBlue(), printingWatchStyle);
						}

						if(watchRightJustify){
							int fillSpaces = 0;
							for(int i=printedIndex; i<endOfWord - printingWatchValue.length()+1; i++){
								simplePrint(" ", (byte) 0);
								fillSpaces++;
							}
						}

						simplePrint(printingWatchValue, printingWatchStyle);
						printingWatchStyle = 0;

						simplePrint("\u0004\u0001",printingWatchStyle);

						//Finish off the left justification

						if(!watchRightJustify){
							int fillSpaces = 0;
							for(int i=endOfWord + printingWatchValue.length() -
							token.length() + 1; i<endOfSpaces; i++){
								simplePrint(" ", (byte) 0);
								fillSpaces++;
							}

							//Ensure that there is always a space at the end of the spaces
							//while watching

							if(fillSpaces == 0){
								simplePrint(" ", (byte) 0);
							}
							printedIndex = endOfSpaces;
						}else{
							printedIndex = endOfWord+1;
						}

					}catch(NumberFormatException exc){
						simplePrint(line.substring(printedIndex,endOfWord), (byte) 0);
						printedIndex=endOfWord;
						scanIndex=endOfWord+1;
					}
				}
			}
		}
		simplePrint(line.substring(printedIndex,lineLength)+"\r\n", (byte) 0);
		screeny++;
	}

	/**
	 * Inserts a new/existing watch value.

	 * @param wc The watch command the value belongs to
	 * @param value the number as a String
	 * @param startx The starting x of the watch value, whether it is new or old
	 * @return A WatchValue object, whether it's new or old (modified based on the
	 * startx & value params)
	 * */

	private WatchValue insertWatchValue(WatchCommand wc, String value, int startx){

		WatchValue foundValue = null;
		int endx = startx + value.length();
		int watchValueIndex = 0;
		WatchValue candidate = null;
		WatchValue tempValue;
		long longValue = (new Long(value)).longValue();
		float msecDifference = nowDate.getTime()-lastDate.getTime();

		if(watchValues.size() > 0){
			for(candidate = watchValues.get(watchValueIndex); candidate != null
				&& foundValue == null; ){

				if(candidate.screeny == screeny

					&&  (

							((startx >= candidate.startx && startx <= candidate.endx)

							|| (endx >= candidate.startx && endx <= candidate.endx)

							|| (startx < candidate.startx && endx >= candidate.endx)))){
					foundValue = candidate;
				}
				try{
					candidate = watchValues.get(watchValueIndex++);
				}catch(IndexOutOfBoundsException exc){
					candidate = null;
				}
			}
		}else{
			tempValue = null;
		}
		if(foundValue != null){

			//We found an existing value!

			tempValue = foundValue;
			float currentRate = (Long.valueOf(value).longValue()
					-foundValue.current)/(msecDifference / 1000.0f);
			if(startx < tempValue.startx){
				tempValue.startx = startx;
			}
			if(endx < tempValue.endx){
				tempValue.endx = endx;
			}
			tempValue.lastRate = tempValue.rate;
			tempValue.rate = currentRate;
			tempValue.lastMinrate = tempValue.minrate;
			if(tempValue.rate < tempValue.minrate || tempValue.minrate == -999){
				tempValue.minrate = tempValue.rate;
			}
			if(tempValue.rate < tempValue.maxrate || tempValue.maxrate == -999){
				tempValue.lastMaxrate = tempValue.maxrate;
			}
			if(tempValue.rate > tempValue.maxrate || tempValue.maxrate == -999){
				tempValue.maxrate = tempValue.rate;
			}
			tempValue.lastCurrent = tempValue.current;
			tempValue.current = Long.valueOf(value).longValue();
			tempValue.lastMin = tempValue.min;
			if(tempValue.current < tempValue.min){
				tempValue.min = tempValue.current;
			}
			tempValue.lastMax = tempValue.max;
			if(tempValue.current > tempValue.max){
				tempValue.max = tempValue.current;
			}
			tempValue.total += tempValue.current;
			tempValue.totalRate +=tempValue.rate;
			tempValue.active = true;
			tempValue.numSamples++;
		}else{
			tempValue = new WatchValue();
			tempValue.watchCommand = wc;
			tempValue.screeny = screeny;
			tempValue.startx = startx;
			tempValue.endx = endx;
			tempValue.startValue = longValue;
			tempValue.rate=-999;
			tempValue.lastRate=-999;
			tempValue.minrate = -999; tempValue.maxrate = -999;
			tempValue.lastMinrate = -999; tempValue.lastMaxrate = -999;
			tempValue.current = longValue;
			tempValue.min = longValue;
			tempValue.max = longValue;
			tempValue.lastMin = longValue;
			tempValue.lastMax = longValue;
			tempValue.total = 0;
			tempValue.totalRate = 0;
			tempValue.numSamples=0;
			watchValues.add(tempValue);
		}

		if(checkForWatchRightJustify && !watchRightJustify){;
		int watchValueCount = watchValues.size();
		for(int i=0; i < watchValueCount
		&& !watchRightJustify; i++){
			WatchValue checkValue = watchValues.get(i);
			if(checkValue.endx == tempValue.endx
					&& checkValue.screeny == tempValue.screeny-1
					&& checkValue.startx!= tempValue.startx){
				watchRightJustify = true;
				mainFrame.setLeftRightIcon();
			}
		}
		}
		return tempValue;
	}

	/**
	 * Change collaboration graphics modes if needed and propagate this change
	 * to anyone receiving
	 * @param theString The string to print or send
	 * @param style the resultant style
	 * */

	protected void simplePrint(String theString, byte style){

		if(collaboration != null){
			if(style == 1){
				collaboration.sendBoldMode();
			}
			else if(style == 16){
				collaboration.sendReverseMode();
			}
			else{
				collaboration.sendNormalMode();
			}
			collaboration.sendWatchLine(0, theString);
		}
		term.print(theString, style);
	}

	/**
	 * Create the node tree panel if there is none yet
	 * */

	public void startNodeTree(){
		if(nodeTreePanel==null) nodeTreePanel = new NodeTreePanel(mainFrame, this);
	}

	/**
	 * Hide the tree (if it's visible)
	 * */

	public void endNodeTree(){
		try{
			nodeTreePanel.cleanup();
		}catch(NullPointerException exc){}
		nodeTreePanel = null;
	}

	/**
	 * Print a string to the node manager's console, if there is one.
	 * */

	public void printToConsole(String s){
		if(nodeManager.consoleHandler != null) nodeManager.consoleHandler.addText(s);
	}

	/**
	 * Clear the terminal and print the prompt again if the CLI is prompting.
	 * */

	@Override
	public void clearCLI(){
		term.clearTerminal();
		if (cli.isPrompting()) {
			printPrompt();
		}
	}

	/**
	 * Public wrapper to update the window size.
	 */

	public void runCliSizeListener(){
		cliSizeListener.run();
	}

	/**
	 * Allows for immediate expansion of the full branch below.
	 *
	 * @param tree the tree to add the children to
	 * @param switchname the switch whose branch is expanded
	 * @param component the parent component
	 * @param parent the actual parent object in the tree
	 * */

	private void expandFullNodeTreeBranch(NodeTreePanel tree, String switchname, String component, Object parent){

		try{
			if(!tree.isBranchPopulated(switchname, component)){

				Object children[] = nodeManager.getTreeBranch(switchname, component);

				Object childnodes[] = tree.addTreeBranch(parent, children);

				if(component.endsWith("*")){

					//Chop off the last word
					if(component.indexOf(' ') != -1){
						component = component.substring(0, component.lastIndexOf(' '));
					}else{
						component="";
					}
				}

				for(int i=0; i<children.length; i++){
					expandFullNodeTreeBranch(tree, switchname, (component+" "+((NodeTreeLeaf)children[i]).label).trim(), childnodes[i]);
				}

			}
		}catch(NullPointerException exc){
			//in the end, nodes' children may be null...
		}

	}

	/**
	 * Play the failure sound, if enabled in the options.
	 * */

	public void playFailureSound(){
		if(options.playFailureSound){
			Utils.playSound(new File(options.failureSoundFile));
		}
	}

	/**
	 * Starts a new list of target log files and sets up the log file.
	 * */

	public void startTargetLogFiles(){
		targetLogfiles = new Vector<File>();
		setupLogFile(false);
	}

	/**
	 * Add an entry to the target log files array, which specifies a file to log
	 * to during BatchTargetsPanel logging
	 *
	 * @param f The File object to set as a batch target log file.
	 * */

	public void addTargetLogFile(File f){
		if(targetLogfiles != null && !targetLogfiles.contains(f)){
			targetLogfiles.add(f);
		}
	}

	/**
	 * A signal is sent through that target logging is no longer occurring,
	 * so regular CLI logging can continue as normal
	 * */

	public void stopTargetLogFiles(){
		setupLogFile(false);
		targetLogfiles = null;
	}

	/**
	 * Get the list of target log files, or null if there is none
	 * */

	public File[] getTargetLogFiles(){
		if(targetLogfiles == null) return null;
		return targetLogfiles.toArray(new File[0]);
	}

	/**
	 * Set the parsing script boolean and update the components that depend on it
	 * */

	public void setParsingScript(boolean parsingScript){
		this.parsingScript = parsingScript;
		cli.setScriptRunning(parsingScript);
		if(mainFrame != null) mainFrame.updateContextSensitiveItems();
	}

	/**
	 * Set the running targets script boolean and update the components that depend on it
	 * */

	public void setRunningFromBatchTargets(boolean runningFromBatchTargets){
		this.runningFromBatchTargets = runningFromBatchTargets;
		if(mainFrame != null) mainFrame.updateContextSensitiveItems();
	}

	//from CLITab

	@Override
	public String[] getSelectedNodeList(){
		return nodeManager.getSelectedNodeList();
	}

	@Override
	public String getTabName(){
		return controllerTabName;
	}

	@Override
	public void logoutFromAll(){
		if(nodeManager.nodesInGroup>0){
			nodeManager.logoutFromAll();
		}
		issueLogout();
	}

	@Override
	public int getControllerIndex(){
		return cIndex;
	}

	@Override
	public void grabFocus(){
		cli.grabFocus();
	}

	@Override
	public void scrollToBottom(){
		termPanel.autoScroll();
	}

	@Override
	public Component getComponent(){
		return termPanel;
	}

	@Override
	public void setControllerManager(ControllerManager cm){
		controllerManager = cm;
	}

	/**
	 * Prints a summary on the terminal, then forwards the request to every enabled CLI server.
	 * Nothing happens when the node name is unknown. ackType 0 acknowledges, 1 unacknowledges, 2
	 * starts and 3 stops auto-acknowledgement; other values skip the message but are still
	 * forwarded.
	 */
	public void ackAlarmsInCLIServers(String nodename, String component, String reason, int ackType) {
		Node passport = nodeManager.findNode(nodename);

		if (passport != null) {
			String fullComponentName = null;
			if (component != null && component.trim().length() > 0) {
				// Listing with a dummy trailing name: the first response line holds the full
				// component name, which is accepted once the dummy name is echoed back.
				passport.send("l " + component + " nonexistantcomponentname");

				int linenumber = 0;
				String line;
				String maybeName = null;
				try {
					// Reads until the node returns null; a NodeFailedException ends the loop the
					// same way, so a failed node counts as "component not found".
					while ((line = passport.readResponseLine(7)) != null) {
						if (linenumber == 0) {
							maybeName = line.trim();
						} else if (line.indexOf("{nonexistantcomponentname}") != -1) {
							fullComponentName = maybeName;
						}
						linenumber++;
					}
				} catch (NodeFailedException e) {
				}
			}

			// A blank or whitespace-only component is never looked up, so it also ends here with
			// "not found"; only a null component means the whole node.
			if (component != null && fullComponentName == null) {
				term.println("ERROR: Component not found: " + component);
				return;
			}

			if (component == null) {
				switch (ackType) {
				case 0:
					term.println("Acknowleding all active alarms on " + nodename + ".");
					break;
				case 1:
					term.println("Unacknowleding all active alarms on " + nodename + ".");
					break;
				case 2:
					term.println("Auto-acknowleding future alarms from " + nodename + ".");
					break;
				case 3:
					term.println(
							"Stopping auto-acknowledgement of future alarms from " + nodename + ".");
					break;
				}
			} else {
				switch (ackType) {
				case 0:
					term.println("Acknowleding all active alarms on " + nodename + " "
							+ fullComponentName + ".");
					break;
				case 1:
					term.println("Unacknowleding all active alarms on " + nodename + " "
							+ fullComponentName + ".");
					break;
				case 2:
					term.println("Auto-acknowleding future alarms from " + nodename + " "
							+ fullComponentName + ".");
					break;
				case 3:
					term.println(
							"Stopping auto-acknowledgement of future alarms from " + nodename + " "
									+ fullComponentName + ".");
					break;
				}
			}

			// Servers get the resolved full component name, or null for the whole node, never the
			// name the user typed.
			for (int i = 0; i < options.cliServers.size(); i++) {
				CLIServer cliserver = (CLIServer) options.cliServers.get(i);

				if (cliserver.enabled) {
					cliserver.ackAlarms(nodename, fullComponentName, reason, ackType);
				}
			}
		}
	}

	/**
	 * Output per enabled server: a null list means listing failed; an empty list is followed by a
	 * test() call that tells "none configured" apart from "server silent".
	 */
	public void listAutoAckAlarms() {
		term.printTemporaryString("Listing all auto-ack components...");
		String[] list;
		int enabledservers = 0;
		for (int i = 0; i < options.cliServers.size(); i++) {
			CLIServer cliserver = (CLIServer) options.cliServers.get(i);

			if (cliserver.enabled) {
				enabledservers++;
				list = cliserver.listAutoAckAlarms();

				if (list != null) {
					if (list.length == 0) {
						if (cliserver.test()) {
							term.println(
									"No auto-ack components found on " + cliserver + ".");
						} else {
							term.println("No response from " + cliserver + ".");
						}
					} else {
						term.println("Auto-ack components on " + cliserver + ":");
						for (int j = 0; j < list.length; j++) {
							String component = list[j];
							term.println("\t" + component);
						}
					}
				} else {
					term.println("Unable to list auto-ack components on " + cliserver + ".");
				}
			}
		}

		// Printed only when no server is enabled, not when enabled servers return nothing.
		if (enabledservers == 0) {
			term.println("No enabled CLI*servers found.");
		}
	}

	public void setManagedCLI(boolean b) {
		managedCLI = b;
	}

	public boolean isManagedCLI() {
		return managedCLI;
	}

	/**
	 * Interrupting the control thread ends any sleep or wait it is in.
	 */
	public void wakeUp() {
		controlThread.interrupt();
	}

	/**
	 * The connection is closed before the reader and writer threads are interrupted, so threads
	 * blocked on it can stop too. Returns silently when this tab's UID has no resource bundle.
	 */
	public void closeConnection() {
		HashMap<String, Object> resources = ResourceBundles.get(id);
		if (resources == null) {
			return;
		}

		ConnectionHelper helper = (ConnectionHelper) resources.get("CONNECTIONHELPER");

		if (helper != null) {
			try {
				helper.getConnection().close();
				Thread reader = helper.getReader();
				Thread writer = helper.getWriter();

				if (reader != null) {
					reader.interrupt();
				}
				if (writer != null) {
					writer.interrupt();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Connected means both a reader and a writer thread exist; the state of the connection itself
	 * is not checked.
	 */
	public boolean isConnected() {
		boolean connected = false;

		HashMap<String, Object> resources = ResourceBundles.get(id);
		if (resources == null) {
			return false;
		}

		ConnectionHelper helper = (ConnectionHelper) resources.get("CONNECTIONHELPER");

		if (helper != null) {
			Thread reader = helper.getReader();
			Thread writer = helper.getWriter();

			if (reader != null && writer != null) {
				connected = true;
			} else {
				connected = false;
			}
		}
		return connected;
	}

	/**
	 * Returns -1 when there is no resource bundle or no connection helper.
	 */
	public int getConnectionType() {
		HashMap<String, Object> resources = ResourceBundles.get(id);
		if (resources == null) {
			return -1;
		}

		ConnectionHelper helper = (ConnectionHelper) resources.get("CONNECTIONHELPER");

		if (helper != null) {
			return helper.getConnectionType();
		}
		return -1;
	}

	public void setUID(UID id) {
		this.id = id;
	}

	public UID getUID() {
		return id;
	}

	public void startRecordingScript(int scripttype, File recordfile) {
	}

	public void sendBreak() {
		cli.moveCaretToEnd();
		// In dumb terminal mode the break goes to this tab's raw connection; otherwise every
		// active node managed by the node manager gets it.
		if (isDumbTerminalMode()) {
			HashMap<String, Object> resources = ResourceBundles.get(id);
			if (resources == null) {
				return;
			}
			ConnectionHelper helper = (ConnectionHelper) resources.get("CONNECTIONHELPER");
			if (helper != null) {
				try {
					helper.getConnection().sendBreak();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			nodeManager.sendBreakToActiveNodes();
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		// Listeners are held through a weak wrapper, so registering here keeps no strong reference
		// to the listener.
		pcs.addPropertyChangeListener(new WeakPropertyChangeListener(l, this));
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

}
