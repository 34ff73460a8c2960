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
	private int batchLineNumber = 0;				// current (e.g. starting) line number within batch file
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

}
