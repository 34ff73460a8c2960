package garrovo.node;

import garrovo.AutotextPanel;
import garrovo.CLIButton;
import garrovo.CommandLogTable;
import garrovo.ConfirmDialog;
import garrovo.Controller;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.ManualConnectDialog;
import garrovo.ResourceBundles;
import garrovo.TableException;
import garrovo.UniqueFile;
import garrovo.Utils;
import garrovo.ftp.FileEntry;
import garrovo.hyperlink.HyperlinkAction;
import garrovo.log.Log;
import garrovo.log.LogManager;
import garrovo.log.LogStream;
import garrovo.map.BandwidthMatcher;
import garrovo.map.MapListener;
import garrovo.node.utils.NodeTimer;
import garrovo.protocols.Connection;
import garrovo.protocols.ConnectionHelper;
import garrovo.protocols.rlogin.DefaultRloginParameters;
import garrovo.protocols.serial.DefaultSerialParameters;
import garrovo.protocols.ssh.DefaultSsh2Parameters;
import garrovo.protocols.ssh.SshTunnelSession;
import garrovo.protocols.telnet.DefaultTelnetParameters;
import garrovo.protocols.telnet.OptionHandler;
import garrovo.proxy.ProxyPromptDialog;
import garrovo.term2.TerminalKeyEvent;
import garrovo.term2.TerminalKeyListener;
import garrovo.term2.TerminalOutputStream;
import garrovo.translator.Translator;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import gnu.io.SerialPort;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.server.UID;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.prefs.Preferences;

public abstract class Node implements GenericNode, TerminalKeyListener {

	/** The Controller object, if used. */
	protected Controller controller;

	/** The MainOptions object, if used. */
	protected MainOptions options;

	/** The NodeInfo object.  This is used by CLIm for data storage about
	    the node rather than using the Node object itself. */
	protected NodeInfo nodeInfo;

	/** True if this node is currently selected by the node manager. */
	public boolean selected = false;

	/** True if this node is currently logged in. */
	public boolean loggedIn = false;

	// True if the node has not finished the login process.
	boolean partiallyLoggedIn = false;

	// True if this node currently echos all text that the user sends.
	boolean localEcho = false;

	// True if the device connection is believed to be down.
	boolean detectedDown = false;

	// True if the device is currently processing a command.
	boolean responsePending = false;

	// True if there was a problem during the login process.
	boolean loginFailure = false;

	// True if the node is currently in the login process.
	boolean loggingIn = true;

	/** True if a connection to the device is open. */
	public boolean called = false;

	// True if debugging messages should be directed to the console window.
	boolean debugMode = false;

	// True if the last command timed out.
	boolean unresponsive = false;

	// True if the serial port is connected to a terminal server.
	public boolean usingTerminalServer = false;

	// True if newline characters are sent with each command.
	boolean sendWithNewline = true;

	/** True for nodes using NMS other than Jalnovel Passport products */
	boolean isNonJalnovel = false;

	/** True for nodes which expect CR+LF to be entered to end each command. */
	boolean sendWithCRLF = false;

	// Byte sequence to be used for the end-of-line signal, if any.
	byte[] initialEndOfLine = null;

	// True if the node is using itself as proxy.
	boolean selfProxy = false;

	/** True if the user is allowed to login manually. */
	public boolean manualLoginAllowed = false;

	// If true, abort command after timeout.
	boolean abortAfterTimeout = false;

	// True if this node is representing multiple devices.
	boolean multinode = false;

	// If true, update the node name in the address book.
	boolean updateNodeName = false;

	// If true, pause reading from the device for up to 1 second when the user
	// requests a command to be aborted.
	private boolean readInterruptAllowed = false;

	// The default prompt character to be used on this type of node.
	public char promptChar = '>';

	// Number of text lines in the last response.
	int numberOfResponseLines = 0;

	// Number of characters read from the connection for the last command.
	int numberOfCharsRead = 0;

	// The integer type value assigned to this node type.
	int nodeType;

	// An optional subtype value for the node, defined by the node object.
	int nodeSubType = 0;

	// Contains a character read from the connection.
	int readchar;

	/** How many characters were received where in.available could not be
	 * 	trusted. */
	int saturatedCount = 0;

	/** The next node to the right in the node manager network map. */
	public Node nextNode = null;

	/** The next node to the left in the node manager network map. */
	public Node previousNode = null;

	/** A reference to this node. */
	public Node thisNode = this;

	/** The lass response from the device. */
	public MutableString lastResponse = new MutableString(131072);

	// A temporary buffer used by the auto-flush feature.
	MutableString autoflushBuffer = new MutableString();

	/** Can be set to a non-zero number N to cause the next N number of
	 * 	response lines received to be immediately displayed in the terminal
	 * 	window - speeds up long outputs a bit. */
	public int fastFlush = 0;

	/** The method to be used when establishing a connection to this device.
	    This number is used in a switch statement in Node.call(). */
	public int connectType = NodeInfo.CONNECT_IP;

	/** The phone number, IP address, or host name of the device. */
	public String address = null;

	// If non-zero, indicates the port number to use.
	int port = -1;

	/** The type of port or socket being used.  Defined in NodeInfo. */
	protected int portType = NodeInfo.PORT_TYPE_NONE;

	/** The name of this device, as defined in the address book. */
	public String name = null;

	/** The NE id as detected by the node logic. */
	public String neId = null;

	/** Username for logging in. */
	public String username = null;

	/** If needed, a second node name to be used for some commands. */
	public String alternateNodeName = null;

	/** Password for logging in. */
	public String password = null;

	/** Owner of the current collaboration session. */
	public String collaborationOwner = null;

	/** The phone number of the device if it can be reached through modem. */
	public String phonenumber = null;

	/** The baud rate for connection through DTE. */
	public String serialSpeed = null;

	/** Serial communication settings such as data, parity, and stop bits. */
	public String serialSettings = null;

	/** A password to login to a modem if necessary. */
	public String modemPassword = null;

	/** Serial port flow control.  Xon/Xoff is used if equal to true. */
	public boolean xon_xoff = false;

	/** Serial port flow control.  RTS/CTS is used if equal to true. */
	public boolean rts_cts = false;

	/** The Socket object if used. */
	public Socket socket;

	/** The OutputStream to send data to this device. */
	protected PipedOutputStream node_InputPOS = null;

	/** The OutputStream to get data from this device. */
	protected PipedOutputStream node_OutputPOS = null;

	/** The PrintWriter object to send characters to a device. */
	public PrintWriter out;

	/** The stream where data will be sent when in dumb terminal mode. */
	protected OutputStream terminal_out = null;

	/** The BufferedInputStream to read from a device socket. */
	public BufferedInputStream in;

	/** The Connection object being used with this node. */
	protected Connection connection = null;

	/** The ConnectionHelper object being used with this node. */
	protected ConnectionHelper conn_helper = null;

	// True if the next command prompt has been detected.
	boolean nextPromptDetected = false;

	// The last command prompt from the device.
	public String lastDetectedPrompt = null;

	// The node logic will attempt to automatically recognize and store the
	// command prompt for the node.
	public String promptString = null;

	// One time use only command prompts to be used if the userRequestsPrompt
	// type of method is used by the node object.
	public String specialPromptString = null;

	/** Checked by the node logic to determine when a script has been aborted. */
	boolean stopImmediately = false;

	/** The current command to send to the device. */
	String currentCommand = null;

	/** The length of the current command in characters. */
	int currentCommandLength;

	/** An array of strings, any of which are counted as a command prompt. */
	String[] commandFinishedString = { "# ", "# " };

	/** The text of an error message if one has been received from the node
	 * 	logic. */
	public String errorString = null;

	/** A string of information received from the device. */
	public String infoString;

	/** Answers the following question from the device after the current command
	 * 	is accepted.  Used in instances like "Are you sure? " */
	public String intermediatePrompt;

	/** True if the last command was known to succeed. */
	boolean lastCommandOk = false;

	/** True if the last command was known to fail. */
	boolean lastCommandFailed = false;

	/** Indicates if a batch job has been started that must be monitored. */
	public boolean failedBatchJob = false;

	/** Indicates if the current prompt is an artificial prompt.  Should be sent
	 * 	when the user hits Enter at the command prompt. */
	boolean artificialNewline = false;

	/** True while a command is being stopped. */
	boolean stoppingCommandInProgress = false;

	/** Title for a table built from command output. */
	String tableTitle;

	/** Local flag for the current connectType. */
	boolean serialConnection = false;

	/** True if the user is requesting that the current command be aborted. */
	boolean userRequestingInterruption = false;

	/** An FilterOutputStream object to intercept and report data written to the
	    local console window. */
	ConsoleOutputStream console_out = new ConsoleOutputStream(null);

	/** Contains Strings that should not be echoed to the console. */
	private Vector hiddenStrings = null;

	/** Timer to check for silence on the connection to see if keepalive signals
	    need to be used. */
	private Timer timer = null;

	/** Timer task to handle repeated silences. */
	protected TimerTask keepaliveTimerTask = null;

	/** True if a numll byte will be sent to the node in no activity is detected
	 * 	on it after a timeout. */
	protected boolean keepaliveEnabled = false;

	/** Milliseconds to wait to see if no activity has occurred on the
	 * 	connection so a keepalive byte sihould be sent. */
	private int keepaliveInterval = -1;

	/** Time that the last keepalive signal was sent to the device. */
	protected long lastSendTime = -1;

	/** Serial timeout in milliseconds. */
	long serialTimeout = 7000;

	/** Count of inactive commands. */
	int inactiveCommandCount = 0;

	/** True if the the user has requested a manual connection to the device. */
	boolean manualConnect;

	/** Result of the manual connection dialog. */
	int manualConnectResult;

	/** A set of Strings to be sent to the device at login and the node
	    type to be automatically conveted to. */
	PostLogon postlogon = null;

	/** Indicates a set of instructions for a proxy login. */
	Proxy proxy = null;

	/** Indicates if the proxy password has been sent to a gateway. */
	boolean proxyPasswordSent = false;

	// An InputStream or BufferedReader to hold a proxy script.
	BufferedReader scriptReader = null;

	/** A StreamTokenizer for a proxy script. */
	StreamTokenizer script = null;

	/** A flag indicating that a proxy script is currently in progress. */
	boolean scriptInProgress = false;

	/** Current line number of the currently executing proxy script. */
	int scriptLineNumber;

	/** Number of seconds left before script execution should resume. */
	int scriptSleepSeconds = 0;

	/** True if the last WAITFOR command found the required text. */
	boolean scriptWaitforResult = false;

	/** Contains additional arguments for the proxy script so the same script
	 * 	can be used on multiple devices. */
	Vector scriptVariables = new Vector();

	/** Preset menu prompt answers. */
	Vector promptAnswers = null;

	// The current answer to be sent.
	int promptAnswerIndex = 0;

	/** Indicates multiline script commands such as IFFOUND. */
	int nestLevel = 0;
	int skipToNestLevel = 0;

	/** Indicates a block of a script is being skipped. */
	boolean skipBlock = false;

	/** A mapListener object to intercept table output. */
	MapListener mapListener = null;

	/** A ResponsePrinter object to send output to the local CLI window. */
	ResponsePrinter responsePrinter = null;

	/** True if output should be sent as partial lines an represent current
	 * 	status. */
	boolean autoFlush = false;

	/** True if the auto-flush feature should currently pay attention to calls
	 * 	to setAutoFlush. */
	boolean autoFlushAllowed = true;

	/** Number of milliseconds of silence that should elapse before a line is
	 * 	considered complete and flushed to the CLI as a status line if
	 * 	autoFlush is enabled. */
	int autoFlushTimeout = 50;

	/** If this node type supports the Selective Watch feature, this String
	    is set by the leading class to a command that can be used for the
	    selective watch function. */
	protected String selectiveWatchCommand = null;

	/** The minimum line to monitor for the node type. */
	public int selectiveWatchLineMin = 0;

	/** The maximum line to monitor for the node type. */
	public int selectiveWatchLineMax = 132;

	/** Number of special options sets to go through in the login() method. */
	public int loginStages = 0;

	// True if the last response line was part of an alarm message.
	boolean lastLineWasAlarm = false;

	/** Can be set to the empty string if needed to trim items from table
	 * 	rows for fixed width fields. */
	protected String emptyString = "";

	/** Used by the GUI to do screen writes. */
	private String consoleBuffer = "";

	/** Flag for function calls within this class. */
	public boolean ftpProxy = false;

	/** True if a connection should be set up to a proxy node without logging
	 * 	out of the existing proxy node. */
	public boolean callFromExistingConnection = false;

	/** An index to specify if some substring in a command output has already
	 * 	been processed. */
	protected int parseIndex = 0;

	/** The last number of lines that a screen has been scrolled for a table
	    parse. */
	protected int lastParseScrollCount = 0;

	/** Data from the current component of a device. */
	protected String parsedComponent;

	/** Attribute component most recently parsed from a page of data. */
	protected String parsedAttribute;

	/** Timestamp of the device entry being currently parsed. */
	protected String parsedTimestamp;

	/** 	A flag indicating that a component's details are currently being
	 * 	 	displayed from a history table. */
	protected boolean gettingDetails = false;

	/** The current step for multi-step commands like DETAILS. */
	protected int detailStep = 0;

	/** Character offset in a directory listing where the fieldname should begin.
	 *  Only used by the open ftpProxy function of the base node class. */
	public int ftpFilenameOffset = -1;

	// 	The serial port being used, if any.
	protected SerialPort serialPort = null;

	/** Interruption types. */
	static final int intNone = 0;
	static final int intAlarm = 1;
	static final int intMessage = 2;

	/** Indicates a currently pending interruption type when more data is needed
	 * 	to determine what kind of response should be received from the device.
	 * 	*/
	int interruptionType = intNone;

	/** A buffer used in conjunction with interruptionType. */
	MutableString interruptionBuffer;

	/** The current alarm level from the node. */
	int alarmSeverity = 4;

	/** Controls if the node is in telnet pass-through check mode or not. */
	boolean telnetCheckMode = false;

	/** The text that would be received in a response from the device if it
	 * 	were sending out a message informing the user that a telnet session had
	 * 	been established. */
	String telnetBeginString = "onnected to ";

	/** The text that would be received in a response from the device if it
	 * 	were sending out a message informing the user that a telnet session had
	 * 	been terminated. */
	String telnetEndString = "onnection closed by foreign host";

	/** True if a passthrough telnet session has been detected. */
	boolean telnetDetected = false;

	/** An offset to skip over prompt characters that were already reported. */
	int promptOffset = 0;

	/** If constantly connected using morph, a reference to the parent node. */
	Node morphParent = null;

	/** If constantly connected using morph, a reference to the child node. */
	Node morphChild = null;

	/** True if this node has morphed into a different type. */
	boolean morphed = false;

	/** True during the process of demorphing from a child node. */
	boolean demorphing = false;

	/** Indicates a morph is currently in progress. */
	boolean morphPending = false;

	/** True after the naws command is received during the telnet option
	 * 	handshake. */
	boolean doingNaws = false;

	/** True if the client is operating in a local line mode rather than a
	 * 	character at a time. */
	boolean lineMode = false;

	/** A workspace variable used by some Node objects to hold line mode type
	 * 	input. */
	StringBuffer lineModeBuffer = null;

	/** The current CLI terminal screen height. */
	int windowHeight = 25;

	/** The current CLI terminal screen width. */
	int windowWidth = 80;

	/** True if the connection current allows commands to be issued to the user.
	 * 	An automatic script process would set this to false for example to tell
	 * 	the node logic to issue commands for the user. */
	public boolean interactive = true;

	/** If true, hyperlinks within the device will be processed by the node. */
	protected boolean processHyperlinks = false;

	/** If true, VT100 sequences should be stripped out by the node logic. */
	protected boolean ignoreVT100 = false;

	/** If true, this node has been opened from a proxy node. */
	protected boolean isProxyNode = false;

	// The output stream where incoming text should go, in addition to the
	// normal one, if logging to a file is enabled.
	LogStream[] logfile = new LogStream[] { new LogStream(), new LogStream() };

	/** Name of the file where captured text is logged if logging is enabled. */
	public String logfilename[] = new String[] { null, null };

	/** Flag indicating text captured in a logfile should not include text
	    previously flushed to the screen. */
	boolean[] logNativeOnly = new boolean[] { true, true };

	/** Flag for the next logSession call whether the log file is enabled. */
	boolean[] logfileEnabled = new boolean[] { true, true };

	/** Contains handles of files that need to be deleted when they are no
	 * 	longer needed if a controller object fails and no longer manages
	 * 	temporary files fo the proxy node.
	 */
	protected File[] logFileHandle = new File[] { null, null };

	/** Current alarm log file. */
	public Log alarmLog = null;

	/** True if the terminal type has been negotiated. */
	boolean terminalTypeNegotiated = false;

	/** The initial SSH setting for the node. */
	public boolean sshMode = false;

	/** Indicates if a session on this node is operating through SSH. */
	protected boolean sshModeForNode = false;

	/** A TimedInputStream used with an SSH connection. */
	protected TimedInputStream sshTimer = null;

	/** Indicates if a session on this node is operating through Rlogin. */
	protected boolean rloginModeForNode = false;

	/** SSH session object. */
	Session sshSession = null;

	/** SSH shell channel. */
	ChannelShell sshChannel = null;

	/** If SSH is needed, this is the username to use for login. */
	String sshUser = null;

	/** If SSH is needed, this is the password to use for login. */
	String sshPassword = null;

	/** The SSH tunneling session if one is being used to reach this device. */
	public SshTunnelSession sshTunnelSession = null;

	/** The SSH tunneling port if one is being used to reach this device. */
	public int sshTunnelPort = -1;

	/** An object implementing the UserInfo interface used during an SSH
	 * 	connection. */
	UserInfo sshUserInfo = null;

	// The serial port to be opened.
	public String serialport = null;

	// The modem initialization string to be sent if a local modem is used.
	String modeminit = null;

	/** A Translator instance used by the node logic to convert commands in
	 * 	incoming script files to device-specific commands. */
	Translator translator = null;

	/** A reference to a NodeHandler object if one has been defined. */
	public NodeHandler nodeHandler = null;

	/** The alarm handler associated with this node. */
	public AlarmHandler alarmHandler = null;

	/** Normally, silence on the connection is used to determine when a
	 * 	command is done.  If set, silence will not be used, and only the
	 * 	appearance of the prompt string will be required. */
	protected boolean ignoreSilence = false;

	/**
	 * A secondary site name that can be specified in the address book.
	 * 
	 * Does not do anything unless implemented by the associated node logic.
	 */ 	
	private String siteid2;

	/**
	 * A site name for the device.
	 * 
	 * Does not do anything unless implemented by the associated node logic.
	 */
	private String site;

	/** A cached site ID that may be used to map nodes by site. */
	private String siteid;

	/** A server name if the device is associated with more than one address. */
	private String addressServerName;

	/**
	 * Creates a new Node object.
	 */
	public Node() {
	}

	/** Creates a duplicate of a current Node object. */
	public Node(Node other) {
		this.setNodeInfo(other.getNodeInfo());
		this.socket = other.socket;
		this.in = other.in;
		this.out = other.out;
		this.called = other.called;
		this.loggedIn = other.loggedIn;
		this.controller = other.controller;
		this.proxy = other.proxy;
		this.postlogon = other.postlogon;
		this.responsePrinter = other.responsePrinter;
		this.console_out = other.console_out;
		this.alarmHandler = other.alarmHandler;
		this.promptAnswers = other.promptAnswers;
		this.translator = other.translator;
		this.nodeHandler = other.nodeHandler;
		this.serialPort = other.serialPort;
		this.serialConnection = other.serialConnection;
		this.morphed = true;
	}

	/**
	 * Returns the name of this node.
	 * 
	 * @return	node name.
	 */
	public String toString() {
		return name;
	}

	/* (non-Javadoc)
	 * @see garrovo.node.GenericNode#getNodeInfo()
	 */
	public NodeInfo getNodeInfo() {
		NodeInfo ni = new NodeInfo();
		if (nodeInfo == null) {
			ni.name = this.name;
			ni.nodeType = this.nodeType;
			ni.nodeSubType = this.nodeSubType;
			ni.address = this.address;
			ni.portType = this.portType;
			ni.neId = this.neId;
			ni.user = this.username;
			ni.password = this.password;
			ni.proxy = this.proxy;

			ni.manualConnect = this.manualConnect;
			ni.postlogon = this.postlogon;
			ni.connectType = this.connectType;
			ni.serialSettings = this.serialSettings;
			ni.serialSpeed = this.serialSpeed;
			ni.phonenumber = this.phonenumber;
			ni.serialport = this.serialport;
			ni.modeminit = this.modeminit;
			ni.modemPassword = this.modemPassword;
			ni.site = this.site;
			ni.siteid = this.siteid;
			ni.siteid2 = this.siteid2;
			ni.addressServerName = this.addressServerName;

			ni.book = (ni != null ? ni.book : null);
		} else {
			ni = new NodeInfo(nodeInfo);
		}
		
		return ni;
	}

	/**
	 * Sets the NodeInfo object to be used with this node to the passed-in
	 * value.
	 * 
	 * @param ni	new node info object
	 */
	public void setNodeInfo(NodeInfo ni) {
		nodeInfo = ni;
		nodeType = ni.nodeType;
		nodeSubType = ni.nodeSubType;
		name = ni.name;
		address = ni.address;
		portType = ni.portType;
		neId = ni.neId;
		username = ni.user;
		password = ni.password;
		proxy = ni.proxy;

		manualConnect = ni.manualConnect;
		postlogon = ni.postlogon;
		connectType = ni.connectType;
		serialSettings = ni.serialSettings;
		serialSpeed = ni.serialSpeed;
		xon_xoff = ni.xon_xoff;
		rts_cts = ni.rts_cts;
		phonenumber = ni.phonenumber;
		serialport = ni.serialport;
		modeminit = ni.modeminit;
		modemPassword = ni.modemPassword;

		siteid2 = ni.siteid2;
		site = ni.site;
		siteid = ni.siteid;
		addressServerName = ni.addressServerName;
	}

	/**
	 * Resets the node object to the desconnected state, clearing login
	 * status and connection flags.
	 */
	public void reset() {
		hangup();
		called = false;
		loggedIn = false;
		loginFailure = false;
		partiallyLoggedIn = false;
	}

	/**
	 * Sets the name for this node.
	 * 
	 * @param s new node name
	 */
	public void setName(String s) {
		if (!loggedIn && controller != null
				&& controller.options.detectNodeNames == false) {
			return;
		}
		alternateNodeName = name;
		name = s;
		if (updateNodeName && nodeInfo != null && !serialConnection) {
			if (!nodeInfo.name.equals(s) && nodeInfo.book != null) {
				nodeInfo.book.changed = true;
			}
			nodeInfo.name = s;
		}
	}

	/**
	 * Sets the Proxy object to be used with this node.
	 * 
	 * @param proxy	Proxy object
	 */
	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * Throws a NodeException with the passed-in message and sets the loginFailure
	 * variable to true, unless manual login is allowed.
	 * 
	 * @param message	message to throw
	 * @throws NodeException if manual login is not possible
	 */
	protected void throwException(String message) throws NodeException {
		throwException(message, null);
	}

	/**
	 * Throws a NodeException with the passed-in message and sets the loginFailure
	 * variable to true; associates the exception with the passed-in Throwable
	 * variable if it is not set to null.  If manual login is allowed, the user
	 * is asked to login manually instead.
	 * 
	 * @param message	message to throw
	 * @throws NodeException if manual login is not possible
	 */
	protected void throwException(String message, Throwable t)
			throws NodeException {
		if (manualLoginAllowed && called && !multinode
				&& controller.mainFrame != null) {
			loggedIn();
			loginFailure = false;
			controller.term.println(name + ": " + message);
			controller.term.println();
			controller.term
					.printlnerror("CLI*manager was unable to login automatically.  Login manually in dumb");
			controller.term
					.printlnerror("terminal mode, and then choose a device type from the main toolbar.");
			controller.term.println();
			controller.issueChangeToTelnetMode();
		} else {
			errorString = message;
			loginFailure = true;
			NodeException n = new NodeException(message);
			if (t != null) {
				n.setStackTrace(t.getStackTrace());
			}
			throw n;
		}
	}

	/**
	 * Opens a connection to the passed-in address and port.
	 * 
	 * @param calledAddress IP address or host name to use
	 * @param calledPort port number to use
	 * @return True if the connection was opened
	 * @throws NodeException if the call fails
	 * @see garrovo.node.Node#call(String, String, boolean)
	 */
	public boolean call(String calledAddress, String calledPort) throws NodeException {
		return call(calledAddress, calledPort, false);
	}

	/**
	 * Opens a connection to the passed-in address and port using the current
	 * connection type.  A comma-separated list of hosts is tried in turn until
	 * one of them answers.
	 * 
	 * @param calledAddress IP address or host name to use
	 * @param calledPort port number to use
	 * @param ssh True to connect with SSH
	 * @return True if the connection was opened
	 * @throws NodeException if the call fails
	 */
	public boolean call(String calledAddress, String calledPort, boolean ssh)
			throws NodeException {
		if (callFromExistingConnection && morphParent != null) {
			connectProxyComplete(1, calledAddress
					+ (calledPort != null ? ":" + calledPort : ""));
			return called;
		}
		if (ssh) {
			connectType = NodeInfo.CONNECT_SSH;
		}
		boolean returnValue = false;
		String errorMessage = emptyString;
		String called_hosts = null;
		String called_port = calledPort;

		// The address may carry its own port number.
		String[] tokens = calledAddress.split("\\s|:");
		for (int i = 0; i < tokens.length; i++) {
			switch (i) {
			case 0:
				called_hosts = tokens[0];
				break;
			case 1:
				called_port = tokens[1];
				break;
			}
		}

		UID id = new UID();
		if (controller != null) {
			controller.setUID(id);
		}
		errorMessage = null;
		StringTokenizer tok = new StringTokenizer(called_hosts, ",");
		while (tok.hasMoreTokens() && !called) {
			String called_host = tok.nextToken().trim();
			try {
				switch (connectType) {
				case NodeInfo.CONNECT_IP:
				case NodeInfo.CONNECT_MODEMPOOL:
					returnValue = callTelnet(called_host, called_port);
					break;
				case NodeInfo.CONNECT_SERIAL:
				case NodeInfo.CONNECT_MODEM:
					returnValue = callSerial();
					break;
				case NodeInfo.CONNECT_SSH:
					returnValue = callSSH(called_host + ":" + called_port);
					break;
				case NodeInfo.CONNECT_RLOGIN:
					returnValue = callRlogin(called_host, called_port);
					break;
				}
				ResourceBundles.put(id, "CONNECTIONHELPER", conn_helper);
				ResourceBundles.put(id, "KEYBOARD_OUT", node_InputPOS);
				ResourceBundles.put(id, "OUTPUTSTREAM", node_OutputPOS);
				ResourceBundles.put(id, "TERMINAL", controller.cli);
				ResourceBundles.put(id, "HOST", address);
				ResourceBundles.put(id, "PORT", Integer.toString(port));
				ResourceBundles.put(id, "NODEINFO", nodeInfo);
			} catch (UnknownHostException e) {
				errorMessage = "Unknown host: " + called_host;
			} catch (InterruptedIOException e) {
				errorMessage = "No response from " + called_host + ":" + called_port;
			} catch (IOException e) {
				errorMessage = "Connect failed for " + called_host + ":" + called_port;
			} catch (NodeException e) {
				if (e.getMessage().indexOf("Auth fail") != -1) {
					errorMessage = "Error: Authentication failed.";
				} else {
					errorMessage = e.getMessage();
				}
			} catch (Exception e) {
				if (e.getMessage() == null) {
					if (e.getCause() instanceof UnknownHostException) {
						errorMessage = "Unknown host: " + called_host;
					}
				} else if (e.getMessage().indexOf("Connection refused") != -1) {
					errorMessage = "Connection refused from " + called_host + ":" + called_port;
				} else if (e.getMessage().indexOf("Auth fail") != -1) {
					errorMessage = "Error: Authentication failed.";
				} else {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					PrintWriter pw = new PrintWriter(bos);
					e.printStackTrace(pw);
					pw.flush();
					errorMessage = bos.toString();
				}
			}
			if (errorMessage != null && tok.hasMoreTokens()) {
				responsePrinter.println(name + ": " + errorMessage + ".  Trying alternate...");
				errorMessage = null;
			}
		}
		if (!called) {
			throwException(errorMessage);
		}
		if (called && !called_port.equals("23") && sendWithNewline) {
			wakeUpTerminalServer();
		}
		if (returnValue && controller != null && controller.mainFrame != null) {
			controller.mainFrame.setHangupEnabled(true);
		}
		return returnValue;
	}

	/**
	 * Sends an empty line if the device has not sent anything after the
	 * connection opened.
	 */
	protected void wakeUpTerminalServer() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		try {
			if (in.available() > 1) {
				return;
			}
			send("");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a telnet connection to the passed-in host and port.
	 * 
	 * @param called_host host name or IP address
	 * @param called_port port number
	 * @return True if the connection was opened
	 * @throws Exception if opening the connection fails
	 */
	protected boolean callTelnet(String called_host, String called_port) throws Exception {
		boolean returnValue = false;
		String msg = "\nCalling " + called_host + ":" + called_port + " using TELNET mode\n";
		console_out.write(msg.getBytes());
		console_out.flush();

		PipedInputStream node_InputPIS = new PipedInputStream(65536);
		node_InputPOS = new PipedOutputStream(node_InputPIS);
		out = new PrintWriter(node_InputPOS);

		PipedInputStream node_OutputPIS = new PipedInputStream();
		node_OutputPOS = new PipedOutputStream(node_OutputPIS);
		in = new BufferedInputStream(node_OutputPIS);

		DefaultTelnetParameters telnet_parms = new DefaultTelnetParameters();
		telnet_parms.put("host", new String[] { called_host });
		telnet_parms.put("port", new String[] { called_port });
		telnet_parms.put("window_size", new Integer[] { new Integer(80), new Integer(25) });
		if (this instanceof OptionHandler) {
			telnet_parms.put("option_handler", new OptionHandler[] { (OptionHandler) this });
		}
		if (initialEndOfLine != null) {
			telnet_parms.put("end_of_line", new Object[] { initialEndOfLine });
		}

		Vector<OutputStream> output_streams = new Vector<OutputStream>();
		output_streams.add(console_out);
		for (int i = 0; i < logfile.length; i++) {
			output_streams.add(logfile[i]);
		}
		output_streams.add(node_OutputPOS);
		switch (connectType) {
		case NodeInfo.CONNECT_IP:
			conn_helper = new ConnectionHelper(ConnectionHelper.TELNET, node_InputPIS, output_streams);
			break;
		case NodeInfo.CONNECT_MODEMPOOL:
			conn_helper = new ConnectionHelper(ConnectionHelper.MODEMPOOL_TELNET, node_InputPIS, output_streams);
			break;
		}
		if (controller != null) {
			ResourceBundles.put(controller.getUID(), "CONNECTIONHELPER", conn_helper);
		}
		conn_helper.setConnectionParameters(telnet_parms);
		if (controller != null) {
			conn_helper.addConnectionPropertyChangeListener(controller.cli);
			conn_helper.addConnectionPropertyChangeListener(controller.mainFrame);
			controller.cli.addTerminalListener(conn_helper.getTerminalListener());
			conn_helper.getTerminalListener().sizeChanged(
					controller.cli.getTermHeight(), controller.cli.getTermWidth());
		}
		conn_helper.start(false);
		connection = conn_helper.getConnection();
		called = true;
		returnValue = true;
		return returnValue;
	}

	/**
	 * Opens an rlogin connection to the passed-in host and port.
	 * 
	 * @param host host name or IP address
	 * @param port port number
	 * @return True if the connection was opened
	 * @throws Exception if opening the connection fails
	 */
	protected boolean callRlogin(String host, String port) throws Exception {
		boolean returnValue = false;
		String msg = "\nCalling " + host + ":" + port + " using RLOGIN mode\n";
		console_out.write(msg.getBytes());
		console_out.flush();

		PipedInputStream node_InputPIS = new PipedInputStream();
		node_InputPOS = new PipedOutputStream(node_InputPIS);
		out = new PrintWriter(node_InputPOS);

		PipedInputStream node_OutputPIS = new PipedInputStream(65536);
		node_OutputPOS = new PipedOutputStream(node_OutputPIS);
		in = new BufferedInputStream(node_OutputPIS);

		DefaultRloginParameters rlogin_parms = new DefaultRloginParameters();
		rlogin_parms.put("host", new String[] { host });
		rlogin_parms.put("remote_port", new String[] { port });
		rlogin_parms.put("client_user_name", new String[] { username });
		rlogin_parms.put("server_user_name", new String[] { username });
		rlogin_parms.put("window_size", new Integer[] {
				new Integer(controller != null && controller.mainFrame != null
						? controller.cli.getTermWidth() : 80),
				new Integer(controller != null && controller.mainFrame != null
						? controller.cli.getTermHeight() : 25) });

		Vector<OutputStream> output_streams = new Vector<OutputStream>();
		output_streams.add(console_out);
		for (int i = 0; i < logfile.length; i++) {
			output_streams.add(logfile[i]);
		}
		output_streams.add(node_OutputPOS);
		conn_helper = new ConnectionHelper(ConnectionHelper.RLOGIN, node_InputPIS, output_streams);
		conn_helper.setConnectionParameters(rlogin_parms);
		conn_helper.addConnectionPropertyChangeListener(controller.cli);
		controller.cli.addTerminalListener(conn_helper.getTerminalListener());
		conn_helper.getTerminalListener().sizeChanged(
				controller.cli.getTermHeight(), controller.cli.getTermWidth());
		conn_helper.start(false);
		connection = conn_helper.getConnection();
		called = true;
		returnValue = true;
		return returnValue;
	}

	/**
	 * Opens a telnet connection to the passed-in address on port 23.
	 * 
	 * @param calledAddress IP address to use
	 * @return True if the connection was opened
	 * @throws NodeException if the call fails
	 * @see garrovo.node.Node#call(String, String)
	 */
	public boolean call(String calledAddress) throws NodeException {
		try {
			return call(calledAddress, "23");
		} catch (NodeException exc) {
			throw exc;
		}
	}

	/**
	 * Opens a connection to the passed-in address either with SSH or telnet.
	 * 
	 * @param calledAddress IP address to use
	 * @return True if the connection was opened
	 * @throws NodeException if the call fails
	 * @see garrovo.node.Node#call(String, String)
	 */
	public boolean call(String calledAddress, boolean ssh) throws NodeException {
		try {
			if (!ssh) {
				return call(calledAddress, "23", ssh);
			} else {
				return call(calledAddress, "22", ssh);
			}
		} catch (NodeException exc) {
			throw exc;
		}
	}

	/**
	 * Opens a SSH connection to the passed-in address.
	 * 
	 * @param calledAddress IP address to use
	 * @return True if the connection was opened
	 * @throws NodeException if the call fails
	 * @see garrovo.node.Node#callSSH(String, String, String)
	 */
	public boolean callSSH(String calledAddress) throws NodeException {
		return callSSH(calledAddress, null, null);
	}

	/**
	 * Opens a SSH connection to the passed-in address using the passed-in
	 * user name and password.
	 * 
	 * @param calledAddress IP address to use
	 * @param sshuser	username to login with
	 * @param sshpassword	password to use
	 * @return True if the connection was opened
	 * @throws NodeException if the call fails
	 * @see garrovo.node.Node#callSSH(String, String, String)
	 */
	public boolean callSSH(String calledAddress, String sshuser,
			String sshpassword) throws NodeException {
		return callSSH(calledAddress, sshuser, sshpassword, null);
	}

	/**
	 * Opens a SSH connection to the passed-in address using the passed-in
	 * user name and password and using an existing SSH tunnel if contacting
	 * a non-SSH device.
	 * 
	 * @param calledAddress	IP address or host name
	 * @param sshuser	username to login with
	 * @param sshpassword	password to use
	 * @param tunnelendpoint	IP address to be tunneled through if passthrough
	 * 	is being used.  Pass as null if direct connections are being made.
	 * @return True if the connection was opened
	 * @throws NodeException if the call fails
	 * @see garrovo.node.Node#callSSH(String)
	 */
	public boolean callSSH(String calledAddress, String sshuser,
			String sshpassword, String tunnelendpoint)
			throws NodeException {
		try {
			sshMode = true;
			if (sshuser == null) {
				sshUser = this.username;
			} else {
				sshUser = sshuser;
			}
			if (sshpassword == null) {
				sshPassword = this.password;
			} else {
				sshPassword = sshpassword;
			}
			if (sshUserInfo == null || sshPassword != null) {
				try {
					sshUserInfo = new DefaultSSHUserInfo(controller, sshPassword);
				} catch (NoClassDefFoundError e) { 
					sshUserInfo = new DefaultUserInfo();
				}
			}
			
			String called_host = null;
			String called_port = null;

			// Split the address into host and port.
			String[] tokens = calledAddress.split("\\s|:");
			for (int i = 0; i < tokens.length; i++) {
				switch (i) {
				case 0:
					called_host = tokens[0];
					break;
				case 1:
					called_port = tokens[1];
					break;
				}
			}
			
			String tunnel_host = null;
			String tunnel_port = null;
			if (tunnelendpoint != null) {
				tokens = tunnelendpoint.split("\\s|:");
				for (int i = 0; i < tokens.length; i++) {
					switch (i) {
					case 0:
						tunnel_host = tokens[0];
						break;
					case 1:
						tunnel_port = tokens[1];
						break;
					}
				}
			}

			// Tell the user which host is being called.
			String msg = "\nCalling " + called_host + ":" + called_port + " using SSH mode\n";
			console_out.write(msg.getBytes());
			console_out.flush();

			PipedInputStream node_InputPIS = new PipedInputStream();
			node_InputPOS = new PipedOutputStream(node_InputPIS);
			out = new PrintWriter(node_InputPOS);
			
			PipedInputStream node_OutputPIS = new PipedInputStream(65536);
			node_OutputPOS = new PipedOutputStream(node_OutputPIS);
			in = new BufferedInputStream(node_OutputPIS);

			DefaultSsh2Parameters ssh2_parms = new DefaultSsh2Parameters();
			ssh2_parms.put("host", new String[] { called_host });
			ssh2_parms.put("port", new String[] { called_port });
			ssh2_parms.put("user_name", new String[] {sshUser});
			ssh2_parms.put("password", new String[] {sshPassword});
			ssh2_parms.put("tunnel_host", new String[] {tunnel_host});
			ssh2_parms.put("tunnel_port", new String[] {tunnel_port});
			ssh2_parms.put("tunnel_port", new String[] {tunnel_port});
			if (MainOptions.prefsNode != null && MainOptions.prefsNode.getBoolean("sshx11forwarding", false)) {
				ssh2_parms.put("X11_forwarding", new Boolean[] { new Boolean( true ) });
			}
			ssh2_parms.put("user_info", new UserInfo[] { sshUserInfo });
			if ( MainOptions.getInstance() != null ) {
				ssh2_parms.put("private_keys", new Object[] { MainOptions.getInstance().getSSHIdentityies() });
			}

			Vector<OutputStream> output_streams = new Vector<OutputStream>();
			output_streams.add(console_out);
			for (int i = 0; i < logfile.length; i++) {
				output_streams.add(logfile[i]);
			}
			output_streams.add(node_OutputPOS);
			conn_helper = new ConnectionHelper(ConnectionHelper.SSH2, node_InputPIS, output_streams);
			conn_helper.setConnectionParameters(ssh2_parms);
			if (controller != null) {
				controller.cli.addTerminalListener(conn_helper.getTerminalListener());
				conn_helper.getTerminalListener().sizeChanged(
						controller.cli.getTermHeight(), controller.cli.getTermWidth());
			}
			
			// Block calling thread until connection is established.
			conn_helper.start(false);
			connection = conn_helper.getConnection();
			
			called = true;
			return true;	// abstract class won't know success or not in call() method
		} catch (Exception e) {
			throwException((e.getCause() == null ? e.getMessage() : e.getCause().getMessage()), e);
		}
		return false;
	}

	protected class DefaultSSHUserInfo extends SSHUserInfo {
		public DefaultSSHUserInfo() {
			super(Node.this.controller, Node.this.sshPassword);
		}

		public DefaultSSHUserInfo(Controller controller, String sshPassword) {
			super(controller, sshPassword);
		}

		public String getPassword() { return sshGetPassword(); }
		public String getPassphrase() { return sshGetPassphrase(); }
		public boolean promptPassphrase(String message){ return sshPromptPassphrase(message); }
		public boolean promptPassword(String message){ return sshPromptPassword(message); }
		public void showMessage(String message){ sshShowMessage(message); }
		public boolean promptYesNo(String s){ return sshPromptYesNo(s); }
	}

	protected class DefaultUserInfo implements UserInfo {
		public String getPassword() { return sshGetPassword(); }
		public String getPassphrase() { return sshGetPassphrase(); }
		public boolean promptPassphrase(String message){ return sshPromptPassphrase(message); }
		public boolean promptPassword(String message){ return sshPromptPassword(message); }
		public void showMessage(String message){ sshShowMessage(message); }
		public boolean promptYesNo(String s){ return sshPromptYesNo(s); }
	}

	private String sshGetPassword() {
		return sshPassword;
	}

	private String sshGetPassphrase() {
		if (controller != null) {
			return controller.options.getSSHPassphrase();
		} else {
			return null;
		}
	}

	private boolean sshPromptPassphrase(String message){
		return true;
	}

	private boolean sshPromptPassword(String message){
		return true;
	}

	private void sshShowMessage(String message){
		if (responsePrinter != null) {
			if (message.indexOf("SOMETHING NASTY") != -1
					&& message.indexOf("The fingerprint for the ") != -1) {
				String key = message.substring(message
						.indexOf("The fingerprint for the "));
				if (key.indexOf(".\nPlease contact") != -1) {
					key = key.substring(0, key.indexOf(".\nPlease contact"));
				}

				responsePrinter.println("******** WARNING ********");
				responsePrinter
						.println("The key sent by the remote host does not match the expected fingerprint.");
				responsePrinter
						.println("Either there is an eavesdropper (\"man-in-the-middle attack\"), or the");
				responsePrinter.println("remote key has been changed.");
				responsePrinter.println(Utils.lf2crlf(key.trim()));
				responsePrinter
						.println("If the remote key has been changed, remove the old key from the local");
				responsePrinter
						.println("cache using \"SSH Host Keys\" in the Tools menu.");
			} else {
				responsePrinter.println(Utils.lf2crlf(message));
			}
		}
	}

	private boolean sshPromptYesNo(String s) {
		boolean initialkey = false; 
		if (s.indexOf("The authenticity") != -1) {
			initialkey = true;
		}
		
		Preferences prefs = null;
		if (initialkey) {
			MainOptions options = MainOptions.getInstance();
			if (options != null) {
				prefs = options.getPreferences();
			}
				
			if (prefs != null) {
				if (prefs.getBoolean("sshconfirminitialkeys", true) == false) {
					return true;
				}
			}
		}

		if (controller != null && controller.mainFrame != null) {
			ConfirmDialog cd = new ConfirmDialog(controller.mainFrame, s,
					"SSH Warning", false, initialkey, 0);
			if (initialkey) {
				cd.setDialogType(2);
				cd.setDontAskText("Accept all future new host keys without asking.");
			}
			cd.setDefaultAnswer(1);
			cd.show();

			if (initialkey && cd.getDontAsk() && prefs != null) {
				prefs.putBoolean("sshconfirminitialkeys", false);
			}

			if ((cd.answer == 1)
					|| (cd.getAnswer() == 2)) {
				return true;
			} else {
				return false;
			}
		} else if (initialkey) {
			if (responsePrinter != null) {
				responsePrinter
						.println("WARNING: The authenticity of host '"
								+ this.address + "' can't be established.");
				responsePrinter
						.println("No user is available to confirm the fingerprint.");
				responsePrinter.println("Accepting the host key and continuing...");
			}
		}
		return initialkey;
	}

	/**
	 * If the communication method is serial or modem, this method opens
	 * the serial port and dials if necessary.
	 * 
	 * @return	True if the call was successful
	 * @throws NodeException if opening the connection fails or if using
	 * 	modem and the call is not answered
	 */
	public boolean callSerial() throws NodeException {
		boolean useModem = false;
		if (connectType == NodeInfo.CONNECT_SERIAL) {
			useModem = false;
		} else if (connectType == NodeInfo.CONNECT_MODEM) {
			useModem = true;
		} else {
			return false;
		}
		String databits = "8", parity = "none", stopbits = "1";
		if (serialSettings.startsWith("7")) {
			databits = "7";
			parity = "even";
			stopbits = "1";
		}
		try {
			callSerial(serialport, serialSpeed, databits, parity, stopbits, useModem,
					modeminit, phonenumber, modemPassword, xon_xoff, rts_cts);
		} catch (Exception e) {
			throw new NodeException((e.getCause() != null ? e.getCause().getMessage()
					: e.getMessage()));
		}
		return called;
	}

	/**
	 * If the communication method is serial or modem, this method opens
	 * the serial port and dials if necessary.
	 * 
	 * @param portname	the serial port name to open
	 * @param speed	connection speed in baud
	 * @param databits  number of data bits
	 * @param parity 'even,' 'none,' 'odd,' 'mark,' or 'space'
	 * @param stopbits stop bits
	 * @param useModem	True if a modem is being used
	 * @param modemInitialization	extra modem initialization string 
	 * 	if necessary
	 * @param phoneNumber	number to dial
	 * @param modemPassword	a password if necessary to use a dialup line
	 * @param xon_xoff	xon/xoff flow control
	 * @param rts_cts	rts/cts flow control 
	 * @throws Exception if opening the connection fails or if using
	 * 	modem and the call is not answered
	 */
	public void callSerial(String portname, String speed, String databits,
			String parity, String stopbits, boolean useModem, String modemInitialization,
			String phoneNumber, String modemPassword, boolean xon_xoff, boolean rts_cts)
			throws Exception {

		serialConnection = true;

		// Tell the user which port is being opened.
		String msg = "\nCalling SERIAL port " + portname + "\n";
		console_out.write(msg.getBytes());
		console_out.flush();

		PipedInputStream node_InputPIS = new PipedInputStream(65536);
		node_InputPOS = new PipedOutputStream(node_InputPIS);
		out = new PrintWriter(node_InputPOS);

		PipedInputStream node_OutputPIS = new PipedInputStream();
		node_OutputPOS = new PipedOutputStream(node_OutputPIS);
		in = new BufferedInputStream(node_OutputPIS);

		DefaultSerialParameters serial_parms = new DefaultSerialParameters();
		serial_parms.put("speed", new String[] { speed });
		serial_parms.put("databits", new String[] { databits });
		serial_parms.put("parity", new String[] { parity });
		serial_parms.put("stopbits", new String[] { stopbits });
		serial_parms.put("comm_port", new String[] { portname });
		serial_parms.put("xonxoff", new Boolean[] { new Boolean(xon_xoff) });
		serial_parms.put("rtscts", new Boolean[] { new Boolean(rts_cts) });

		Vector<OutputStream> output_streams = new Vector<OutputStream>();
		output_streams.add(console_out);
		for (int i = 0; i < logfile.length; i++) {
			output_streams.add(logfile[i]);
		}
		output_streams.add(node_OutputPOS);
		ConnectionHelper serial_helper = new ConnectionHelper(ConnectionHelper.SERIAL, node_InputPIS, output_streams);
		conn_helper = serial_helper;
		serial_helper.setConnectionParameters(serial_parms);
		serial_helper.start(false);

		connection = serial_helper.getConnection();
		called = true;	// abstract class won't know success or not in call() method
		if (useModem) {
			if (phoneNumber.trim().length() > 0) {
				if ((modemInitialization != null)
						&& (modemInitialization.trim().length() > 0)) {
					send(modemInitialization);
				}
				send("AT");
				if (!waitfor(new String[] { "OK", "ok" }, 3)) {
					throwException("No response from local modem.");
				}
				send("ATDT" + phoneNumber);
				if (waitfor(new String[] { "CONNECT", "BUSY", "NO CARRIER",
						"NO DIALTONE", "NO ANSWER", "VOICE" }, 60000, true, false)) {
					if (lastResponse.indexOf("CONNECT") >= 0) {
						// Really done, take care of some initial messages
						called = true;

						// Check for more output from modem - send to console
						// only
						byte[] buff = new byte[1024];
						StringBuffer output = new StringBuffer();
						while (in.available() > 0) {
							in.read(buff);
							output.append(new String(buff));
						}
						controller.term.print(output.toString());

						// Forward modem password if necessary to the physical device.
						if (modemPassword != null && modemPassword.length() > 0
								&& this.proxy == null) {
							// Pause so device can request password.
							try {
								Thread.sleep(2000);
							} catch (Exception e) {
							}
							send(modemPassword);
						}

						// After the dialup line is settled, perform the standard
						// post login steps.
						loggedIn();
						return;
					}
					if (lastResponse.indexOf("BUSY") != -1) {
						throwException("The line is busy.");
					}
					if (lastResponse.indexOf("NO CARRIER") != -1) {
						throwException("No carrier.");
					}
					if (lastResponse.indexOf("NO DIALTONE") != -1) {
						throwException("No dialtone.");
					}
					if (lastResponse.indexOf("NO ANSWER") != -1) {
						throwException("No answer.");
					}
					if (lastResponse.indexOf("VOICE") != -1) {
						throwException("Voice line.");
					}
				} else {
					throwException("No answer.");
				}
			} else {
				throwException("No phone number.");
			}
		} else {
			called = true;
		}
		
		StringBuffer msg_buf = new StringBuffer();
		if (called) {
			msg_buf.append("CLI*manager connected via ");
		} else {
			msg_buf.append("CLI*manager failed to connect via ");
		}

		if (useModem) {
			msg_buf.append("modem on ");
		}

		msg_buf.append(portname + "\n");
		console_out.write(msg_buf.toString().getBytes());

		// Wait for a login prompt.  Don't do anything with it except watch for
		// the terminal server prompt.
		send("\n");
		in.mark(512);
		int newlinecount = 1;
		while (newlinecount < 4 
				&& !waitfor(new String[] { ":", "# ", ">", "$ ", "Ctrl-Y" }, 3)) {
			send("\n");
			newlinecount++;
		}

		try {
			in.reset();
		} catch (IOException exc) {
		}

		// If we're already at a command prompt we don't need to login.
		if (lastResponse.indexOf("# ") != -1
				|| lastResponse.indexOf(">") != -1
				|| lastResponse.indexOf("$ ") != -1) {
			loggedIn();
			postMorphSetup();
		}
	}
	
	/**
	 * Verifies that the device response includes at least one occurrence of
	 * the passed-in strings, or if not times out after the passed-in number
	 * of seconds.  Won't detect terminal server prompt or command prompt.
	 * 
	 * @param s An array of strings to be checked for
	 * @param timeoutseconds Number of seconds to wait before timing out
	 * @return True if any of the passed-in strings are found, false for timeout
	 * @throws NodeFailedException Only if the connection is lost
	 * @see garrovo.node.Node#waitfor(String[], long, boolean)
	 */
	public boolean waitfor(String s[], int timeoutseconds) throws NodeFailedException {
		return waitfor(s, timeoutseconds * 1000L, false);
	}

	/**
	 * Verifies that the device response includes at least one occurrence of
	 * the passed-in strings, or if not times out after the passed-in number
	 * of seconds.  Won't detect terminal server prompt or command prompt. 
	 * 
	 * @param s An array of strings to be checked for
	 * @param timeoutseconds Number of seconds to wait before timing out
	 * @param print Set to true to print device response while looking for
	 * 	a special string
	 * @return True if any of the passed-in strings are found, false for timeout
	 * @throws NodeFailedException Only if the connection is lost
	 * @see garrovo.node.Node#waitfor(String[], long, boolean)
	 */
	public boolean waitfor(String s[], int timeoutseconds, boolean print) throws NodeFailedException {
		return waitfor(s, timeoutseconds * 1000L, print);
	}

	/**
	 * Verifies that the device response includes at least one occurrence of
	 * the passed-in strings, or if not times out after the passed-in number
	 * of milliseconds.  Won't detect terminal server prompt or command prompt.
	 * 
	 * @param s An array of strings to be checked for
	 * @param timeoutMs Number of milliseconds to wait before timing out
	 * @return True if any of the passed-in strings are found, false for timeout
	 * @throws NodeFailedException Only if the connection is lost
	 * @see garrovo.node.Node#waitfor(String[], long, boolean)
	 */
	public boolean waitfor(String s[], long timeoutMs) throws NodeFailedException {
		return waitfor(s, timeoutMs, false);
	}

	/**
	 * Verifies that the device response includes at least one occurrence of
	 * the passed-in strings, or if not times out after the passed-in number
	 * of milliseconds.  Won't detect terminal server prompt or command prompt. 
	 * 
	 * @param s An array of strings to be checked for
	 * @param timeoutMs Number of milliseconds to wait before timing out
	 * @param print Set to true to print device response while looking for
	 * 	a special string
	 * @return True if any of the passed-in strings are found, false for timeout
	 * @throws NodeFailedException Only if the connection is lost
	 * @see garrovo.node.Node#waitfor(String[], long, boolean)
	 */
	public boolean waitfor(String s[], long timeoutMs, boolean print)
			throws NodeFailedException {
		return waitfor(s, timeoutMs, print, false);
	}

	/**
	 * Verifies that the device response includes at least one occurrence of
	 * the passed-in strings, or if not times out after the passed-in number
	 * of milliseconds.  If checkForPrompts is set to true, command prompt and
	 * terminal server prompts will stop this method also.
	 * 
	 * @param s An array of strings to be checked for
	 * @param timeoutMs Number of milliseconds to wait before timing out
	 * @param print Set to true to print device response while looking for
	 * 	a special string
	 * @param checkForPrompts Set to true to checker for terminal server and
	 * 	command prompt strings which will cause waitfor to return true.
	 * @return True if any of the passed-in strings are found, false for timeout
	 * @throws NodeFailedException Only if the connection is lost
	 * @see garrovo.node.Node#waitfor(String[], long, boolean)
	 */
	public boolean waitfor(String s[], long timeoutMs, boolean print,
			boolean checkForPrompts) throws NodeFailedException {
		boolean found = false;
		int lastchar = 0;
		lastResponse.clear();
		lastResponse.setMaximumSize(65536);
		MutableString line = null;
		if (checkForPrompts) {
			line = new MutableString();
			line.setMaximumSize(65536);
			numberOfResponseLines = 1;
		}
		try {
			while (!found) {
				int inchar = read((int) timeoutMs);
				if (print && responsePrinter != null) {
					responsePrinter.print("" + ((char) inchar), true);
				}
				lastResponse.append((char) inchar);
				for (int sindex = 0; sindex < s.length && !found; sindex++) {
					if (lastResponse.indexOf(s[sindex]) != -1) {
						found = true;
					}
				}

				if (!found && checkForPrompts) {
					if (inchar != '\n') {
						line.append((char) inchar);
						if (checkForNextPrompt(line)) {
							found = true;
						} else if (this instanceof Passport
								&& checkForCommandComplete(line)) {
							found = true;
						}
						
						// Send a newline if a non-interactive session is
						// sitting at a question prompt and the device has
						// gone quiet.
						try {
							if (interactive == false && found == false 
									&& (inchar == '?' || (lastchar == '?' && inchar == ' '))
									&& isSilentFor(500)) {
								send('\n');
							}
						} catch (IOException e) {}
					} else {
						line.setLength(0);
						numberOfResponseLines++;
					}
					lastchar = inchar;
				}
			}
		} catch (InterruptedIOException exc) {
			found = false;
		}

		return found;
	}

	/**
	 * Verifies that the device response includes the passed-in string, or if
	 * not times out after the passed-in number of milliseconds.  Won't
	 * detect terminal server prompt or command prompts.
	 * 
	 * @param s String to check for
	 * @param timeoutMs Number of milliseconds to wait before timing out
	 * @return True if any of the passed-in strings are found, false for timeout
	 * @throws NodeFailedException Only if the connection is lost
	 * @see garrovo.node.Node#waitfor(String[], long, boolean)
	 */
	public boolean waitfor(String s, long timeoutMs)
			throws NodeFailedException {
		return waitfor(new String[] { s }, timeoutMs, false);
	}

	/**
	 * Verifies that the device response includes the passed-in string, or if
	 * not times out after the passed-in number of seconds.  Won't detect
	 * terminal server prompt or command prompt. 
	 * 
	 * @param s String to check for
	 * @param timeoutseconds Number of seconds to wait before timing out
	 * @param print Set to true to print device response while looking for
	 * 	a special string
	 * @return True if any of the passed-in strings are found, false for timeout
	 * @throws NodeFailedException Only if the connection is lost
	 * @see garrovo.node.Node#waitfor(String[], long, boolean)
	 */
	public boolean waitfor(String s, int timeoutseconds, boolean print)
			throws NodeFailedException {
		return waitfor(new String[] { s }, timeoutseconds * 1000L, print);
	}

	/**
	 * Verifies that the device response includes the passed-in string, or if
	 * not times out after the passed-in number of seconds.  Won't detect
	 * terminal server prompt or command prompt. 
	 * 
	 * @param s String to check for
	 * @param timeoutseconds Number of seconds to wait before timing out
	 * @return True if the passed-in string is found, false for timeout
	 * @throws NodeFailedException Only if the connection is lost
	 * @see garrovo.node.Node#waitfor(String[], long, boolean)
	 */
	public boolean waitfor(String s, int timeoutseconds)
			throws NodeFailedException {
		return waitfor(new String[] { s }, timeoutseconds * 1000L, false);
	}

	/**
	 * Reads a line of data from the device on the connection.
	 * 
	 * @param timeout Number of milliseconds to wait for data
	 * @return The next line of text
	 * @throws NodeFailedException 
	 */
	public String readLine(int timeout) throws NodeFailedException {
		String returnValue = null;
		StringBuffer line = new StringBuffer(emptyString);
		int inchar = (int) ' ';
		try {
			while (inchar != (int) '\n') {
				try {
					inchar = read(timeout);
					line.append((char) inchar);
				} catch (NodeFailedException e) {
					throw e;
				}
			}
		} catch (InterruptedIOException exc) {
			line = null;
		}
		if (line != null) {
			returnValue = line.toString();
		}
		return returnValue;
	}

	/**
	 * Checks the next response line from the device.  Does not strip MORE
	 * or VT100 screen clear sequences, but does strip hidden strings,
	 * and does parse out for hyperlinks if the processHyperlink flag is
	 * set.  Uses an infinite timeout on blocking reads, and auto-flushing
	 * is used if it is enabled.
	 * 
	 * @return Next device response line, or null if there are no more.
	 * @throws NodeFailedException Only if the connection is lost
	 * @see garrovo.node.Node#readResponseLine(int)
	 */
	public String readResponseLine() throws NodeFailedException {
		return readResponseLine(-1);
	}

	protected int realNumberOfCharsRead = 0;

	/**
	 * Checks the next response line from the device.  Does not strip MORE
	 * or VT100 screen clear sequences, but does strip hidden strings,
	 * and does parse out for hyperlinks if the processHyperlink flag is
	 * set.  Auto flushing is used if it is enabled.
	 * 
	 * @param responseTimeout Timeout in seconds before the read should
	 * 	be aborted, or -1 for an infinite timeout.
	 * @return Next device response line, or null if there are no more.
	 * @throws NodeFailedException Only if the connection is lost
	 * @see garrovo.node.Node#readResponseLine(int)
	 */
	public String readResponseLine(int responseTimeout)
			throws NodeFailedException {

		String returnValue = null;
		MutableString responseBuffer = new MutableString();
		int autoflushedChars = 0;
		int totalAutoflushedChars = 0;

		int inchar = (int) ' ';
		boolean alarmCaught = false;
		boolean quietConnection = false;
		nextPromptDetected = false;
		int quietSeconds = 0, quietMilliseconds = 0;
		PromptAnswer promptAnswer = null;
		boolean echoRemoved = false;
		boolean responseFlush = false;
		int escCount = 0;

		lastResponse.setMaximumSize(65536);

		if (promptAnswers != null && promptAnswers.size() > 0) {
			try {
				promptAnswer = (PromptAnswer) promptAnswers.get(promptAnswerIndex);
			} catch (ArrayIndexOutOfBoundsException e) {
				promptAnswer = null;
			}
		}

		// Reset the per-response state.
		unresponsive = false;
		intermediatePrompt = null;
		failedBatchJob = false;
		if (!telnetDetected) {
			while (responsePending && inchar != '\n' && !alarmCaught
					&& !(userRequestingInterruption && quietConnection)
					&& !(nextPromptDetected = checkForNextPrompt(responseBuffer))
					&& !checkForIntermediatePrompt(responseBuffer)
					&& !(responseFlush = checkForResponseFlush(responseBuffer))
					&& stopImmediately == false && unresponsive == false
					&& morphPending == false) {
				// Keep reading until a character arrives.
				inchar = 255;
				while ((inchar == 255) && !unresponsive && !stopImmediately
						&& !(userRequestingInterruption && quietConnection)) {
					try {
						inchar = read();
						quietConnection = false;
						quietSeconds = 0;

						// Set up for a possible table parse by changing some
						// buffer sizings.
						if (inchar == 27
								&& ++escCount >= 10) {
							responseBuffer.setAutoscroll(true);
							responseBuffer.setMaximumSize(1024);
							autoflushBuffer.setAutoscroll(true);
							autoflushBuffer.setMaximumSize(1024);
						}

						if (fastFlush > 0 || escCount % 10 == 9) {
							if (fastFlush > 0) {
								fastFlush--;
							}
							if (responsePrinter != null) {
								try {
									if (inchar != 0 && inchar != 255 &&
											!stripChar(inchar)) {
										responseBuffer.append((char)inchar);
										inchar = 0;
										numberOfCharsRead++;
										if (checkForMore(responseBuffer)) {
											responseBuffer.clear();
											autoflushedChars = 0;
										}
									}
									if (responseBuffer.length > 0) {
										String s = responseBuffer.substring(
												autoflushedChars -
												responseBuffer.scrollCount,
												responseBuffer.length - 1);
										autoflushBuffer.append(s);
										responsePrinter.print(s);
									}
									autoflushedChars = responseBuffer.length +
										responseBuffer.scrollCount - 1;
									if (autoflushedChars == -1) {
										autoflushedChars = 0;
									}
									returnValue = null;
								} catch (Exception e) {
								}
								escCount++;
							}
						}
					} catch (InterruptedIOException exc) {
						// Detect when device on quiet state for auto-flush and
						// response timeout logic.

						quietMilliseconds += 50;

						// Sometimes fastFlush needs to be turned off when the
						// device times out.
						fastFlush = 0;

						if (quietMilliseconds >= autoFlushTimeout && autoFlush
								&& autoFlushAllowed && responsePrinter != null
								&& responseBuffer.length() > 0 && !alarmCaught
								&& !checkForSkipLine(responseBuffer)
								&& numberOfCharsRead > currentCommandLength) {
							try {
								if (in.available() == 0
										&& (responseBuffer.length()
												+ responseBuffer.scrollCount) > autoflushedChars
										&& autoflushedChars >= responseBuffer.scrollCount) {
									String s = responseBuffer.substring(autoflushedChars
											- responseBuffer.scrollCount);
									autoflushBuffer.append(s);
									responsePrinter.print(s);
									autoflushedChars = responseBuffer.length
											+ responseBuffer.scrollCount;
									returnValue = null;
								}
							} catch (IOException e) {
							}
						}
						if (quietMilliseconds > 1000) {
							quietMilliseconds = 0;
							quietConnection = true;
							if (responseTimeout != -1 && ++quietSeconds > responseTimeout) {
								if (abortAfterTimeout) {
									abortCommand(responseTimeout);
								}
								unresponsive = true;
								responseBuffer.clear();
								autoflushedChars = 0;
								returnValue = null;
							}
						}
					}
				}
				if (inchar != 0 && inchar != 255 && !stripChar(inchar)) {
					responseBuffer.append((char) inchar);
					numberOfCharsRead++;
					// MORE messages can be sent back-to-back without LF
					// characters between them, leaving the same MORE message
					// twice in responseBuffer.  Therefore when more is detected
					// all of responseBuffer is discarded.
					if (checkForMore(responseBuffer)) {
						responseBuffer.clear();
						autoflushedChars = 0;
					}
				}
				
				// Answer a preset prompt if it has appeared.
				if (promptAnswer != null 
						&& responseBuffer.indexOf(promptAnswer.prompt) != -1) {
					responseBuffer.append(waitforSilencePeriod(500));
					interruptionBuffer = null;
					out.print(promptAnswer.answer);
					if (promptAnswer.useNewline) {
						if (sendWithCRLF) {
							out.print('\r');
						}
						if (sendWithNewline) {
							out.print('\n');
						}
					}
					out.flush();
					promptAnswerIndex++;
					if (promptAnswers.size() > 0) {
						try {
							promptAnswer = (PromptAnswer) promptAnswers
									.get(promptAnswerIndex);
						} catch (ArrayIndexOutOfBoundsException e) {
							promptAnswer = null;
						}
					} else {
						promptAnswer = null;
					}
				}

				// See if alarm message or intermediate prompt has started yet.
				if (inchar == '\n') {
					MutableString completeLine;
					if (autoflushBuffer.length() > 0) {
						completeLine = new MutableString(autoflushBuffer.toString());
						try {
							completeLine.append(responseBuffer.substring(autoflushedChars
									- responseBuffer.scrollCount));
						} catch (IndexOutOfBoundsException e) {
							throw e;
						}
					} else {
						completeLine = responseBuffer;
					}

					if (artificialNewline) {
						artificialNewline = false;
						if (completeLine.trim().length() == 0) {
							responseBuffer.clear();
							inchar = (int) ' ';
							autoflushedChars = 0;
						}
					}

					// Strip VT100 screen clear sequences if needed.
					if (ignoreVT100) {
						int escapeIndex = responseBuffer.indexOf((char) 27);
						while (escapeIndex != -1) {
							int mIndex = responseBuffer.indexOf('m', escapeIndex);
							if (escapeIndex < mIndex) {
								try {
									responseBuffer.overwrite(responseBuffer.substring(0,
											escapeIndex)
											+ responseBuffer.substring(mIndex + 1));
								} catch (Exception e) {
								}
							} else {
								break;
							}
							escapeIndex = responseBuffer.indexOf((char) 27,
									mIndex);
						}
					}

					numberOfResponseLines++;

					// Echo removal is attempted by default for most nodes
					// by assuming that the first line of a response is an
					// echo of the sent text.  If this detection fails, or
					// is true but should be false, the node logic can set
					// the localEcho variable to turn off the echo removal
					// logic.
					if ((numberOfResponseLines <= 2
							&& !echoRemoved
							&& !localEcho
							&& (responseBuffer.endsWith(currentCommand + '\n') || 
								 responseBuffer.endsWith(currentCommand + "\r\n")))
							|| (responseBuffer.indexOf("> ") >= 0
									&& responseBuffer.indexOf("> ") < 10
									&& responseBuffer.indexOf("-->") == -1
									&& responseBuffer.indexOf("<") == -1 
									&& nodeType == NodeTypeInterface.BTS)) {
						responseBuffer.clear();
						inchar = (int) ' ';
						echoRemoved = true;
						autoflushedChars = 0;
					}

					// If this is a blank line or other line to be skipped then
					// clear the response buffer.
					if (checkForSkipLine(completeLine)) {
						responseBuffer.clear();
						autoflushedChars = 0;
						inchar = (int) ' ';
					}
					if (checkForCommandComplete(completeLine)) {
						responsePending = false;
						if (escCount < 10) {
							if (hiddenStrings != null) {
								lastResponse.append(stripHiddenStringsFrom(responseBuffer.toString()));
							} else {
								lastResponse.append(responseBuffer.toString());
							}
						}
						returnValue = responseBuffer.toString();
					}
					checkForSessionClosed(completeLine);

					if (responsePending && (alarmCaught = checkForAlarmStart(completeLine))) {
						readAlarmToEnd();
						responseBuffer.clear();
						returnValue = emptyString;
						inchar = (int) ' ';
						lastLineWasAlarm = true;
						autoflushedChars = 0;
					} else {
						lastLineWasAlarm = false;
					}

					autoflushBuffer.clear();
					totalAutoflushedChars += autoflushedChars;
					autoflushedChars = 0;
				}
			}

			totalAutoflushedChars += autoflushedChars;

			// If this call to readLine is called as a result of a
			// stopImmediately call, then the stopImmediately flag must
			// be cleared out now to prevent it from being reread later by a
			// null returnValue and no responsePending flag returning true.
			if (stopImmediately) {
				stopImmediately = false;
				infoString = null;
				return null;
			}

			// If the response was flushed without a newline, set a flag so
			// the next prompt gets terminated with a newline.
			if (responseFlush) {
				artificialNewline = true;
			} else {
				artificialNewline = false;
			}

			if (totalAutoflushedChars > 0) {
				responseBuffer.overwrite(responseBuffer
						.substring(totalAutoflushedChars
								- responseBuffer.scrollCount));
			}

			if (responsePending && !nextPromptDetected) {
				// Copy this response to previous response.
				if (escCount < 10) {
					if (hiddenStrings != null) {
						lastResponse.append(stripHiddenStringsFrom(responseBuffer.toString()));
					} else {
						lastResponse.append(responseBuffer.toString());
					}
				}
				if (responseBuffer.length() > 0) {
					returnValue = responseBuffer.toString();
				}
			} else {
				responsePending = false;
	
				// Record the detected prompt.
				if (nextPromptDetected) {
					lastDetectedPrompt = responseBuffer.trim();
					if (lastDetectedPrompt.indexOf('\n') != -1) {
						lastDetectedPrompt = lastDetectedPrompt.substring(
								lastDetectedPrompt.lastIndexOf("\n") + 1).trim();
					}
				}
				if (nextPromptDetected && specialPromptString != null
						&& responseBuffer.indexOf(specialPromptString) != -1) {
					infoString = responseBuffer.toString();
					if (infoString.indexOf("\n") != -1) {
						infoString = infoString.substring(
								infoString.lastIndexOf("\n") + 1).trim();
					}
					specialPromptString = null;
				} else {
					try {
						parsePrompt(responseBuffer.toString());
					} catch (StringIndexOutOfBoundsException e) {
						infoString = null;
					}
				}
	
				// See if there is still typeahead to be cleaned up.
				try {
					if (in.available() > 0) {
						waitforSilencePeriod(200);
						if (lastResponse.indexOf('\n') == -1) {
							if (responsePrinter != null && allowTypeAhead(lastResponse.toString())
									&& !checkForNextPrompt(lastResponse)) {
								responsePrinter.typeAhead(lastResponse.toString().trim());
							}
							if (clearTextAfterPrompt()) {
								clearCommand();
								waitforSilencePeriod(50);
							}
						} else if (clearTextAfterPrompt()) {
							for (int i = lastResponse.lastIndexOf("\n") + 1; i < lastResponse.length(); i++) {
								send('\b');
							}
							waitforSilencePeriod(50);
						}
					}
				} catch (IOException exc) {
				}
			}
		}

		returnValue = stripHiddenStringsFrom(returnValue);

		return parseForHyperlinks(returnValue);
	}

	/**
	 * Returns true for characters that should not be echoed to the CLI, like CR
	 * chars for example if MORE is being used and more needes to be sent by the
	 * node logic.
	 * 
	 * @return	True if the passed-in character should not be sent to the CLI.
	 */
	protected boolean stripChar(int c) {
		return (c == (int) '\r');
	}
	
	public boolean shouldInsertCR() {
		return true;
	}

	/**
	 * 
	 * @param s String to process
	 * @return if the string contains entries in the hiddenStrings vector, the
	 * 	first one found will be replaced with asterisks
	 * @see garrovo.node.Node#hiddenStrings
	 */
	private String stripHiddenStringsFrom(String s) {
		if (s != null && hiddenStrings != null) {
			int i, start;
			for (i = 0; i < hiddenStrings.size(); i++) {
				if ((start = s.indexOf((String) hiddenStrings.get(i))) != -1) {
					String temp = s.substring(0, start);
					for (int j = 0; j < hiddenStrings.get(i).toString().length(); j++) {
						temp += '*';
					}
					temp += s.substring(start + hiddenStrings.get(i).toString().length());
					s = temp;
					break;
				}
			}
		}
		return s;
	}

	/**
	 * Returns the fill response from the device in one string value.  Stops
	 * when the next prompt is detected.
	 * 
	 * @param responseTimeout Timeout in seconds before the read should
	 * 	be aborted, or -1 for an infinite timeout.
	 * @return Entire device response
	 * @throws NodeFailedException Only if the connection is lost.
	 * @see garrovo.node.Node#readFullResponse(int)
	 */
	public String readFullResponse(int responseTimeout)
			throws NodeFailedException {
		while (readResponseLine(responseTimeout) != null) {
			if (interruptionType == intAlarm) {
				if (alarmHandler != null) {
					alarmHandler.alarmReceived(this, alarmSeverity,
							interruptionBuffer.toString());
				}
				interruptionType = intNone;
				interruptionBuffer = null;
			}
		}
		return lastResponse.toString();
	}

	/**
	 * Checks the last prompt from the device for data that otherwise would
	 * be in the info string.
	 * 
	 * @param fullString Entire device prompt received
	 * @throws NodeFailedException on error
	 */
	public void parsePrompt(String fullString) throws NodeFailedException {
	}

	/**
	 * Sets the info string to the passed-in text value.
	 * 
	 * @param s text to set
	 */
	public void setInfoString(String s) {
		if (s != null) {
			infoString = s.trim();
			int skipcharIndex;
			while ((skipcharIndex = infoString.indexOf("^C")) >= 0) {
				infoString = infoString.substring(0, skipcharIndex)
						+ infoString.substring(skipcharIndex + 2);
			}
			while ((skipcharIndex = infoString.indexOf((char) 255)) >= 0) {
				infoString = infoString.substring(0, skipcharIndex)
						+ infoString.substring(skipcharIndex + 1);
			}
		} else {
			infoString = null;
		}
	}

	/**
	 * Signals if newlines should be sent with each command or not.
	 * 
	 * @param b true to include newline with commands
	 */
	public void setSendWithNewline(boolean b) {
		sendWithNewline = b;
	}

	/**
	 * Signals if carriage return + newline should be sent with each command
	 * or just newline.
	 * 
	 * @param b true to include CR+newline with commands
	 */
	public void setSendWithCRLF(boolean b) {
		sendWithCRLF = b;
	}

	/**
	 * Sets the eol signal for line end to the passed-in sequence.  If no
	 * connection is open yet, the sequence is kept for the next telnet call.
	 * 
	 * @param signal telnet sequeunce to use to represent end-of-line
	 */
	public void setEndOfLineSignal(byte[] signal) {
		try {
			Connection c = conn_helper.getConnection();
			c.setEndOfLineSignal(signal);
		} catch (Exception e) {
			initialEndOfLine = signal;
		}
	}

	/**
	 * Allows the calling method to set the node into telnet check mode or not.
	 * 
	 * @param b
	 */
	public void setTelnetCheckMode(boolean b) {
		telnetCheckMode = b;
	}

	/**
	 * Sends the passed in character to the connected node.
	 * 
	 * @param sendChar The character to send to the device
	 * @see garrovo.node.Node#send()
	 */
	public void send(char sendChar) {
		responsePending = true;
		if (!lineMode) {
			if (sendChar == '\n' && sendWithCRLF) {
				out.print('\r');
			}
			out.print(sendChar);
			out.flush();
		} else {
			if (lineModeBuffer == null) {
				lineModeBuffer = new StringBuffer();
			}
			if (sendChar == '\n' || sendChar == '\r') {
				out.write(lineModeBuffer.toString().toCharArray());
				out.write('\n');
				if (sendWithCRLF) {
					out.write('\r');
				}
				out.flush();
				lineModeBuffer = null;
			} else if (sendChar == '\b') {
				if (lineModeBuffer.length() > 0) {
					lineModeBuffer.deleteCharAt(lineModeBuffer.length() - 1);
				}
			} else {
				lineModeBuffer.append(sendChar);
			}
		}
	}

	/**
	 * Sends the passed in character to the connected node without any
	 * end-of-line or line mode handling.  Used for keystrokes in dumb terminal
	 * mode.
	 * 
	 * @param sendChar The character to send to the device
	 * @see garrovo.node.Node#send()
	 */
	public void send2(char sendChar) {
		out.print(sendChar);
		out.flush();
	}

	/**
	 * Send the most recently issued command to the node.  This method should
	 * be overridden if command translation is needed.
	 * 
	 * @see garrovo.node.Node#send()
	 */
	public synchronized void send() {
		if (currentCommand!= null) {
			if (loggedIn && translator != null && isTranslationAllowed()) {
				currentCommand = translator.translate(nodeType, currentCommand);
			}
			out.print(currentCommand);
			lastDetectedPrompt = null;
			if (sendWithCRLF) {
				out.print('\r');
			}
			if (sendWithNewline) {
				out.print('\n');
			}
			out.flush();
			lastSendTime = new java.util.Date().getTime();
			responsePending = true;
			lastCommandFailed = false;
			if (lastResponse != null && loggedIn) {
				lastResponse.clear();
			}
			numberOfResponseLines = 0;
			numberOfCharsRead = 0;
			realNumberOfCharsRead = 0;
			stoppingCommandInProgress = false;

			// Partial commands sent without a newline are not kept as the
			// current command.
			if (sendWithNewline == false) {
				currentCommand = null;
				currentCommandLength = 0;
			}
		}
	}

	/**
	 * Send the passed in text sequence to the node, terminated by a newline
	 * if sendWithNewline is set to true.  This method should not be overridden
	 * by the node logic.
	 * 
	 * @param s Text to send to the device
	 * @see garrovo.node.Node#send()
	 */
	public void send(String s) {
		if (terminalTypeNegotiated == false && s.length() == 3 && s.charAt(0)
				== '\u001b' && s.charAt(1) == 'O') {
			s = "\u001b[" + s.charAt(2);
		}
		currentCommand = null;
		currentCommand = s;
		currentCommandLength = currentCommand.length();
		send();
	}

	/**
	 * Send the passed in character array to the device.
	 * 
	 * @param c Character array to send to the device
	 */
	public void send(char[] c) {
		out.write(c);
		out.flush();
	}

	/**
	 * Sends the passed-in String to the device.
	 * 
	 * @param s String to send
	 */
	public void sendString(String s) {
		send(s);
	}

	/**
	 * Read the passed-in number of characters from the incoming data pipe.
	 * 
	 * @param maxLength maximum number of characters to receive before the method
	 * 	returns
	 * @return A String of characters from the device
	 * @throws NodeFailedException
	 */
	public String receive(int maxLength) throws NodeFailedException {
		StringBuffer receiveBuffer = new StringBuffer(80);
		boolean error = false;
		int charactersRead = 0;

		while (charactersRead < maxLength && !error) {
			try {
				receiveBuffer.append(read());
			} catch (NodeFailedException exc) {
				throw exc;
			} catch (InterruptedIOException exc) {
				error = true;
			}
			charactersRead++;
		}

		String returnValue = receiveBuffer.toString();

		// Save text in lastResponse so getLastLine() methods work.
		lastResponse.append(receiveBuffer.toString());
		return returnValue;
	}

	/**
	 * Workspace flag - true if the Xon character has been received.
	 */
	protected boolean xon = false;

	/**
	 * Read the next character from the incoming data pipe.  Blocks for 50ms
	 * or until a character is found.
	 * 
	 * @return The next character in the buffer
	 * @throws InterruptedIOException if the timeout is exceeded without finding
	 * 	a character
	 * @throws NodeFailedException
	 */
	public char read() throws InterruptedIOException, NodeFailedException {
		return read(50);
	}

	/**
	 * Read the next character from the incoming data pipe.  Blocks for the
	 * passed-in amount of milliseconds or until a character is found.
	 * 
	 * @param timeout Maximum number of milliseconds to wait for a character
	 * @return The next character in the buffer
	 * @throws InterruptedIOException if the timeout is exceeded without finding
	 * 	a character
	 * @throws NodeFailedException
	 */
	public char read(int timeout) throws InterruptedIOException, NodeFailedException {
		readchar = 999;
		Thread current = Thread.currentThread();
		NodeTimer readTimer = new NodeTimer(timeout, current);
		try {
			readTimer.start();
			readchar = in.read();
			if (readchar == -1 && !serialConnection) {
				throw new IOException("End of stream");
			}
			readTimer.stop();

			// If there is a lot of data coming in, pause briefly now and
			// then to slow things down slightly.
			if (in.available() > 4096) {
				saturatedCount++;
				if (saturatedCount > 4096) {
					saturatedCount = 0;
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			}
		} catch (InterruptedIOException exc) {
			throw exc;
		} catch (IOException exc) {
			throw new NodeFailedException("Connection to " + name
					+ " closed by foreign host.", exc);
		} catch (NullPointerException exc) {
			exc.printStackTrace();
			throw new NodeFailedException("Connection to " + name
					+ " failed because a resource was null.", exc);
		} finally {
			readTimer.stop();
		}
		realNumberOfCharsRead++;
		return (char) readchar;
	}

	/**
	 * Allow or disallow blocking reads to be interrupted periodically with a
	 * timeout.
	 * 
	 * @param b true to allow reads to be broken
	 */
	private synchronized void setReadInterruptAllowed(boolean b) {
		readInterruptAllowed = b;
	}

	/**
	 * Returns true if blocking reads should be broken periodically and
	 * the receiving thread checked for state changes.
	 * 
	 * @return true if blocking reads should be broken
	 */
	private synchronized boolean getReadInterruptAllowed() {
		return readInterruptAllowed;
	}

	/**
	 * Allows the calling method to set the appropriate number of rows and
	 * columns on this node's connection.  If there is no connection then
	 * this method will do nothing.
	 * 
	 * @param rows Number of rows on the window
	 * @param columns Number of columns in the window
	 * @throws IOException If the connection throws an I/O exception
	 */
	public void setWindowSize(int rows, int columns) throws IOException {
		if (connection != null)
			connection.setWindowSize(columns, rows);
	}

	/**
	 * Sends a break sequence to a device, either as a connection BREAK signal or
	 * by simulating a BREAK using +++ and an AT\B3 command for a modem.
	 * 
	 * @throws IOException
	 */
	public void sendBreak() throws IOException {
		if (connectType != NodeInfo.CONNECT_MODEMPOOL && (proxy == null || !proxy.modempool)) {
			connection.sendBreak();
		} else {
			out.flush();
			send("+++at\r".toCharArray());

			try {
				Thread.sleep(500);
			} catch (Exception e) {
			}
			try {
				waitfor("OK", 1);
			} catch (Exception e) {
			}

			send("at\\B3\r".toCharArray());
			try {
				Thread.sleep(500);
			} catch (Exception e) {
			}
			try {
				waitfor("OK", 1);
			} catch (Exception e) {
			}

			send("ato0\r".toCharArray());
			try {
				Thread.sleep(500);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Waits for the passed-in number of milliseconds with no characters coming
	 * from the device.  If a non-prompt line is encountered, reports it as an
	 * interruption for future response.
	 * 
	 * @param silenceLength number of milliseconds to wait
	 * @return data received from the device while waiting
	 * @throws NodeFailedException
	 * @see garrovo.node.Node#waitforSilencePeriod(int)
	 */
	public String waitforSilencePeriod(int silenceLength)
			throws NodeFailedException {
		MutableString lastLine = new MutableString(128);
		MutableString localLastResponse = new MutableString(1024);
		int index = 0;
		char inchar;
		boolean done = false;
		try {
			while (!done) {
				localLastResponse.append(inchar = read(silenceLength));
				// End of stream on a serial connection.
				if ( serialConnection && inchar == (char)-1 ) {
					done = true;
				}
				if (inchar != 0) {
					lastLine.append(inchar);
				}
				index++;

				// See if alarm message was caught.
				if (inchar == '\n') {
					if (checkForAlarmStart(lastLine)) {
						done = true;
						readAlarmToEnd();
					}

					// If this line meets certain other criteria then
					// keep it as an interruption message.
					else if (lastLine != null && lastLine.trim().length() > 2
							&& !checkForSkipLine(lastLine)) {
						if (interruptionBuffer == null) {
							interruptionBuffer = new MutableString(1024);
						}
						interruptionBuffer.append(lastLine.toString());
						interruptionType = intMessage;
					}
					lastLine.clear(128);
				}
			}
		} catch (NodeFailedException exc) {
			throw exc;
		} catch (InterruptedIOException exc) {
		}
		String llr = localLastResponse.toString();
		lastResponse.append(llr);
		return llr;
	}

	/**
	 * Returns true if no new data is received from the device for the passed-in
	 * number of milliseconds.
	 * 
	 * @param ms Milliseconds to allow with no response from the device
	 * @return	True if the device is silent for the specified period of time
	 * @throws NodeFailedException
	 * @throws IOException
	 */
	public boolean isSilentFor(int ms) throws NodeFailedException, IOException {
		in.mark(2);
		try {
			read(ms);
		} catch (InterruptedIOException e) {
			return true;
		}
		in.reset();
		return false;
	}

	/**
	 * Grabs device response characters and tries to pick out the device
	 * prompt.  Reads up to 2000 characters or until the connection goes
	 * quiet, and puts the last line received, assuming it's the device
	 * prompt, into the promptString variable.
	 * 
	 * @return The text assumed to be the device command prompt
	 * @throws NodeFailedException Only is the connection is lost
	 * @see garrovo.node.Node#capturePromptString(int)
	 */
	protected String capturePromptString() throws NodeFailedException {
		return capturePromptString(2000);
	}

	/**
	 * Grabs device response characters and tries to pick out the device
	 * prompt.  Reads up to 2000 characters or until the connection goes
	 * quiet, and puts the last line received, assuming it's the device
	 * prompt, into the promptString variable.
	 * 
	 * @param timeoutMs Timeout in milliseconds
	 * @return The text assumed to be the device command prompt
	 * @throws NodeFailedException Only is the connection is lost
	 * @see garrovo.node.Node#capturePromptString(int)
	 */
	protected String capturePromptString(int timeoutMs)
			throws NodeFailedException {
		String lastLine = emptyString;
		try {
			int charsReceived = 0;
			while (charsReceived < 2000) {
				char inchar = read(timeoutMs);
				charsReceived++;
				if (inchar != '\n') {
					lastLine += inchar;
				} else {
					lastLine = emptyString;
				}
				lastResponse.append(inchar);
			}
		} catch (NodeFailedException exc) {
			throw exc;
		} catch (InterruptedIOException exc) {
		}
		promptString = lastLine;
		
		// Drop a leading carriage return from the captured prompt.
		if (promptString.length() > 0 && promptString.charAt(0) == '\r') {
			promptString = promptString.substring(1);
		}
		
		return lastLine;
	}

	/**
	 * Hangs up on the communication signal, closes the socket or congection,
	 * and runs other cleanup code.  Returns false if a proxy is established -
	 * the passthrough session is terminated instead of actually hanging up.
	 * 
	 * @return true if the node actually hangs up and cleans up
	 * @see garrovo.node.Node#hangup()
	 */
	public boolean hangup() {
		if (controller != null && controller.nodeManager.getEstablishedProxy() != null) {
			try {
				terminateTelnetOrSshCommand();
			} catch (NodeFailedException e) {
				e.printStackTrace();
			}
			return false;
		}

		boolean returnValue = true;
		
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (IOException exc) {
		}
		if (alarmLog != null) {
			try {
				alarmLog.close();
				LogManager.finishLogFile(alarmLog.file, true, true, getNodeInfo());
			} catch (IOException exc) {
			}
			alarmLog = null;
		}
		loggedIn = false;
		if (timer != null) {
			timer.cancel();
		}
		if (conn_helper != null && controller != null) {
			if (controller.cli != null) {
				conn_helper.removeConnectionPropertyChangeListener(controller.cli);
				controller.cli.removeTerminalListener(conn_helper.getTerminalListener());
			}
			if (controller.mainFrame != null) {
				conn_helper.removeConnectionPropertyChangeListener(controller.mainFrame);
			}
			ResourceBundles.delete(controller.getUID());
		}
		conn_helper = null;
		connection = null;
		console_out = new ConsoleOutputStream(null);
		if (logfile != null) {
			for (int i = 0; i < logfile.length; i++) {
				if (logfile[i] != null) {
					logfile[i].close();
				}
				logfile[i] = null;
			}
			logfile = new LogStream[] { new LogStream(), new LogStream() };
		}
		if (sshTunnelSession != null) {
			try {
				sshTunnelSession.closeTunnel(sshTunnelPort);
			} catch (JSchException e) {}
			sshTunnelSession = null;
		}

		return returnValue;
	}

	/**
	 * Hangs up and throws a NodeFailedException with the passed-in message.
	 * 
	 * @param exc Exception message to include
	 * @throws NodeFailedException
	 */
	public void hangupWithException(String exc) throws NodeFailedException {
		hangup();
		throw new NodeFailedException(exc);
	}

	/**
	 * Checks a device response line to see if it is the last line in the
	 * command complete response.  By default this feature is not used, but if
	 * a specific node logic object needs it, this method should be overridden
	 * in the appropriate node class.
	 * 
	 * @param responseLine The last line received from the device
	 * @return	True if the processing for the current command is done
	 * @throws NodeFailedException only if the connection fails 
	 */
	public boolean checkForCommandComplete(MutableString responseLine)
			throws NodeFailedException {
		return false;
	}

	/**
	 * Checks a device response line to see if it is the next prompt.  This
	 * method should be overridden in derived node classes as the command
	 * prompt text will vary between device types.
	 * 
	 * @param responseLine The last line received from the device
	 * @return 	True if the processing for the current command is done and
	 * 	the next command prompt has been detected.
	 * @throws NodeFailedException Only if the connection fails 
	 */
	public boolean checkForNextPrompt(MutableString responseLine)
			throws NodeFailedException {
		try {
			boolean commandFinishFound = false;
			for (int i = 0; i < commandFinishedString.length; i++) {
				if (responseLine.indexOf(commandFinishedString[i]) != -1) {
					commandFinishFound = true;
					break;
				}
			}
			// Autoflushing causes prompt to sometimes precede any new text
			// coming from the device (response line length may be small) so
			// the numberOfResponseLines > 0 test is an additional test to this
			// first group.
			if (commandFinishFound
					&& (ignoreSilence || isSilentFor(50))
					&& numberOfResponseLines > 0 
					&& responseLine.indexOf('<') == -1
					&& (responseLine.indexOf("   ") == -1 || responseLine.indexOf(8) > 0)) {
				promptString = null;
				return true;
			} else if (promptString != null
					&& responseLine.startsWith(promptString)) {
				return true;
			} else if (specialPromptString != null
					&& responseLine.indexOf(specialPromptString) != -1) {
				waitforSilencePeriod(50);
				return true;
			} else {
				return false;
			}
		} catch (IOException exc) {
			return false;
		}
	}

	/**
	 * Derived node logic objects can override this method to return true if
	 * the current response should be flushed without waiting for a newline.
	 *
	 * @param responseLine
	 * @return	false by default
	 */
	public boolean checkForResponseFlush(MutableString responseLine) {
		return false;
	}

	/**
	 * Checks for evidence that the session has been terminated.
	 *
	 * Does not do anything at the moment, but the method call can be overriden
	 * in a derived node class to check for text in the device response that
	 * indicates that the log out completed or that the node disconnected.
	 *
	 * @param responseLine
	 * @throws NodeFailedException
	 */
	 public void checkForSessionClosed(MutableString responseLine) throws NodeFailedException {
	 }

	/**
	 * Verifies if any data has come in from the device.  If so, it assumes
	 * an alarm message will be on the way or some background messaging is
	 * coming.
	 * 
	 * @return	True if data is ready to be read
	 * @throws NodeFailedException
	 */
	public boolean checkForInterruption() throws NodeFailedException {
		if ( serialConnection == false ) {
			try {
				if (in.available() > 0) {
					waitforSilencePeriod(50);
					String lastLine = lastResponse.toString();
					if (lastLine.indexOf('\n') != -1) {
						lastLine = lastResponse.substring(lastLine.lastIndexOf('\n'));
					}
					if (checkForNextPrompt(new MutableString(lastLine))) {
						parsePrompt(lastLine);
					}
					return true;
				} else {
					return false;
				}
			} catch (IOException exc) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Checks to see if the last line of the device reponse contains the text
	 * indicating the start or end of a telnet session on the device.
	 * 
	 * @param line DEvice response line to check
	 * @return false after a passthrough disconnect, otherwise returns true
	 * 	if the device is currently in passthrough to another device.
	 */
	public boolean checkForTelnetSession(String line) {
		if (telnetDetected == false && line.indexOf(telnetBeginString) != -1) {
			telnetDetected = true;
		} else if (telnetDetected && line.indexOf(telnetEndString) != -1) {
			telnetDetected = false;
		}
		return telnetDetected;
	}

	/**
	 * Performs the logic necessary to log into the device.  If loginStages is
	 * non-zero, stages 1 to 20 are run in order until loginFailure is set.
	 * 
	 * @return	True if the login process succeeded.
	 * @throws NodeException if the login process fails
	 * @see garrovo.node.Node#stagedLogin(int)
	 */
	public boolean login() throws NodeException {
		if (loginStages == 0) {
			return false;
		}
		for (int stage = 1; stage <= 20; stage++) {
			if (loginFailure) {
				continue;
			}
			stagedLogin(stage);
		}
		return loggedIn;
	}

	/**
	 * Performs any logic needed to log out of a device.
	 */
	public void logout() {
	}

	/**
	 * The primary login method used by this class when login() is called to
	 * log into the node.
	 * 
	 * @param stage Current login stage being executed
	 * @throws NodeException with device response text if the login failed
	 */
	public void stagedLogin(int stage) throws NodeException {
	}

	/**
	 * Sends the postLogon commands to the device and displays text from the
	 * command response if requested in the address book.
	 * 
	 * @throws NodeFailedException
	 */
	public void runPostLogon() throws NodeFailedException {
		if (loggedIn && postlogon != null) {
			int count = 0;
			StringTokenizer tok = new StringTokenizer(postlogon.commands, "\n\r");
			try {
				while (tok.hasMoreElements()) {
					count++;
					String cmd = tok.nextToken().trim();
					if (postlogon.showresponse && responsePrinter != null) {
						if (count > 1) {
							responsePrinter.println("");
						}
						responsePrinter.print("After Login (" + this.name + "): ");
						responsePrinter.println(cmd);
					}
					send(cmd);
					if (controller.isDumbTerminalMode()) {
						return;
					}
					String line;
					while ((line = readResponseLine()) != null) {
						if (line.endsWith("\n") || line.endsWith("\r")) {
							line = line.substring(0, line.length() - 1);
						}
						if (postlogon.showresponse && responsePrinter != null) {
							responsePrinter.println(line);
						}
					}
				}
			} catch (NullPointerException e) {
				return;
			}
		}
	}

	// ------------------------------------------------------------------
	// Screen Parsing
	// ------------------------------------------------------------------

	/**
	 * Returns the next parsed component attribute value.
	 * 
	 * @return	Pair with the next parsed value, or null if no more is found.
	 * @throws TableException on error
	 * @see garrovo.node.Node#parseNextValue(String)
	 */
	public ParsedValue parseNextValue() throws TableException {
		return null;
	}

	/**
	 * Returns the next parsed component attribute value.
	 * 
	 * @param header default header
	 * @return	next attribute vlue, or null if no more is found
	 * @throws TableException on error
	 * @see garrovo.node.Node#parseNextValue()
	 */
	public ParsedValue parseNextValue(String header) throws TableException {
		return null;
	}

	/**
	 * Returns the time of the last entry recorded by a table parse.
	 * 
	 * @return Timestamp of the last entry retrieved by parseNextEntry
	 */
	public String getParsedTimestamp() {
		return parsedTimestamp;
	}

	/**
	 * Sets the indexes used for the String parsing to 0.
	 */
	public void resetParser() {
		parseIndex = 0;
		lastParseScrollCount = 0;
	}

	/**
	 * Returns the token at the passed-in word position without a full
	 * parsing of the rest of the string.
	 * 
	 * @param string full string to parse
	 * @param wordNumber index of word to retrieve, starting at 0
	 * @return	the word at the passed-in position, or null if there
	 * 	are not that many tokens.
	 */
	public String getWord(String string, int wordNumber) {
		int parseIndex = 0;
		int foundWordNumber = -1;
		String fullString = string.trim();
		String foundWord = null;
		while (foundWordNumber != wordNumber && parseIndex < fullString.length()) {
			int nextWhitespace = fullString.indexOf(' ', parseIndex);
			if (nextWhitespace != -1) {
				foundWord = fullString.substring(parseIndex, nextWhitespace);
				parseIndex = nextWhitespace + 1;
				while (parseIndex < fullString.length() && fullString.charAt(parseIndex) == ' ') {
					parseIndex++;
				}
			} else {
				foundWord = fullString.substring(parseIndex);
				parseIndex = fullString.length();
			}
			foundWordNumber++;
		}
		if (foundWordNumber == wordNumber) {
			return foundWord;
		} else {
			return null;
		}
	}

	// ------------------------------------------------------------------
	// Script Methods
	// ------------------------------------------------------------------

	/**
	 * Stops the script and throws a ScriptException with the passed-in error
	 * text, prefixed with the current script line number if known.
	 * 
	 * @param message error text to display.
	 * @throws ScriptException
	 */
	protected void throwScriptException(String message) throws ScriptException {
		scriptInProgress = false;
		int lineno = -1;
		if (script != null) {
			lineno = script.lineno();
		}
		closeScript();
		if (lineno != -1) {
			throw new ScriptException("[Script Line " + lineno + "] " + message);
		} else {
			throw new ScriptException(message);
		}
	}

	/**
	 * Sets up a StreamTokenizer to read through a proxy script.
	 * 
	 * @return	true once the script is open
	 * @throws ScriptException
	 */
	public boolean openScript() throws ScriptException {
		scriptInProgress = false;
		scriptReader = proxy.getScriptReader();
		script = new StreamTokenizer(scriptReader);
		script.eolIsSignificant(true);
		script.parseNumbers();
		script.slashSlashComments(true);
		script.slashStarComments(true);
		script.wordChars('_', '_');
		nestLevel = 0;
		skipToNestLevel = 0;
		clearScriptVariables();
		if (proxy != null) {
			for (int i = 0; i < proxy.fields.size(); i++) {
				ScriptVariable field = (ScriptVariable) proxy.fields.get(i);
				addScriptVariable(field.name, field.value);
			}
		}

		scriptInProgress = true;
		return true;
	}

	/**
	 * Closes a StreamTokenizer opened to read a proxy script.
	 */
	public void closeScript() {
		try {
			if (scriptReader != null) {
				scriptReader.close();
			}
		} catch (IOException exc) {
		}
		
		scriptInProgress = false;
		scriptReader = null;
		script = null;
	}

	/**
	 * Runs a proxy script until a command that finishes a segment (such as
	 * CALL, SEND or SLEEP) has been executed or the script ends.
	 * 
	 * @throws ScriptException
	 */
	public void runScriptSegment() throws ScriptException {
		boolean segmentFinished = false;
		boolean skipNextBlock = false;
		boolean skipCommand = false;
		boolean promptblock = false;
		ProxyPromptDialog ppd = null;

		scriptSleepSeconds = 0;
		while (scriptInProgress && !segmentFinished) {
			try {
				if (script.nextToken() != StreamTokenizer.TT_EOF) {
					boolean verbCaught = false;
					String verb = script.sval;
					if (verb != null) {
						
						// Skip the rest of a command if the IFFOUND test fails.
						// We assume that no IFFOUND statement will be the last
						// thing on the line.
						if (skipCommand) {
							verbCaught = true;
							skipCommand = false;
							while (script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
							continue;
						}
						
						// Call <address>
						if (verb.compareToIgnoreCase("call") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								script.nextToken();
								if (script.ttype == '\"') {
									String proxyAddress = insertScriptVariables(script.sval);
									try {
										if (proxyAddress.indexOf(":") == -1) {
											call(proxyAddress);
										} else {
											String portnumber = proxyAddress.substring(proxyAddress.indexOf(":") + 1);
											proxyAddress = proxyAddress.substring(0, proxyAddress.indexOf(":"));
											call(proxyAddress, portnumber);
										}
									} catch (NodeException exc) {
										throwScriptException(exc.getMessage());
									}
									segmentFinished = true;
								} else {
									throwScriptException ("Syntax error");
								}
							}
							while (script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// CallSSH <SSH address, SSH user, SSH password>
						if (verb.compareToIgnoreCase("callssh") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								script.nextToken();
								if (script.ttype == '\"') {
									StringTokenizer sshArgs = new StringTokenizer(script.sval, ",");
									try {
										String proxyAddress = insertScriptVariables(sshArgs.nextToken());
										sshUser = insertScriptVariables(sshArgs.nextToken());
										sshPassword = insertScriptVariables(sshArgs.nextToken());
										
										try {
											this.callSSH(proxyAddress, sshUser, sshPassword);
										} catch (Exception exc) {
											throwScriptException(exc.getMessage());
										}
										segmentFinished = true;
									} catch (NoSuchElementException e) {
										throwScriptException ("Syntax error");
									}
								} else {
									throwScriptException ("Syntax error");
								}
							}
							while (script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// CallLocal serialspeed,serialsettings[,xonxoff,rtscts]
						if (verb.compareToIgnoreCase("calllocal") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								script.nextToken();
								if (script.ttype == '\"') {
									StringTokenizer localArgs = new StringTokenizer(script.sval, ",");
									try {
										serialSpeed = insertScriptVariables(localArgs.nextToken());
										serialSettings = insertScriptVariables(localArgs.nextToken());
										if ( localArgs.hasMoreTokens() ) {
											String xonxoff_token = localArgs.nextToken().trim();
											insertScriptVariables( xonxoff_token );
											xon_xoff = xonxoff_token.equals( "true" );
										}
										if ( localArgs.hasMoreTokens() ) {
											String rtscts_token = localArgs.nextToken().trim();
											insertScriptVariables( rtscts_token );
											rts_cts = rtscts_token.equals( "true" );
										}
										this.connectType = NodeInfo.CONNECT_SERIAL;
										this.serialport = MainOptions.prefsNode.get("localport", null);
										try {
											this.callSerial();
										} catch (NodeException exc) {
											throwScriptException(exc.getMessage());
										}
										segmentFinished = true;
									} catch (NoSuchElementException e) {
										throwScriptException ("Syntax error");
									}
								} else {
									throwScriptException ("Syntax error");
								}
							}
							while (script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// CallModem modemspeed,modemsettings,phonenumber[,xonxoff,rtscts]
						if (verb.compareToIgnoreCase("callmodem") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								script.nextToken();
								if (script.ttype == '\"') {
									StringTokenizer modemArgs = new StringTokenizer(script.sval, ",");
									try {
										serialSpeed = insertScriptVariables(modemArgs.nextToken());
										serialSettings = insertScriptVariables(modemArgs.nextToken());
										phonenumber = insertScriptVariables(modemArgs.nextToken());
										if ( modemArgs.hasMoreTokens() ) {
											String xonxoff_token = modemArgs.nextToken().trim();
											insertScriptVariables( xonxoff_token );
											xon_xoff = xonxoff_token.equals( "true" );
										}
										if ( modemArgs.hasMoreTokens() ) {
											String rtscts_token = modemArgs.nextToken().trim();
											insertScriptVariables( rtscts_token );
											rts_cts = rtscts_token.equals( "true" );
										}
										this.connectType = NodeInfo.CONNECT_MODEM;
										this.serialport = MainOptions.prefsNode.get("modemport", null);
										try {
											this.callSerial();
										} catch (NodeException exc) {
											throwScriptException(exc.getMessage());
										}
										segmentFinished = true;
									} catch (NoSuchElementException e) {
										throwScriptException ("Syntax error");
									}
								} else {
									throwScriptException ("Syntax error");
								}
							}
							while (script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// Send <String>
						if (verb.compareToIgnoreCase("send") == 0) {
							verbCaught = true;
							if (out == null) {
								throwScriptException("Cannot SEND because no connection is open.");
							}
							if (skipBlock == false) {
								script.nextToken();
								if (script.ttype == '\"') {
									String sendString = insertScriptVariables(script.sval);
									this.send(sendString);
	
									// Read until EOL
									while (	script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
										script.nextToken();
									}
									segmentFinished = true;
								} else {
									throwScriptException ("Syntax error");
								}
							}
							while (script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// Waitfor <string> [<string...>,timeoutseconds]
						if (verb.compareToIgnoreCase("waitfor") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								if (!called) {
									throwScriptException("No connection is open.");
								}
								String[] waitStrings = new String[0];
								Vector waitStringVector = new Vector();
								int timeout = 10;
								while (script.nextToken() != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
									if (script.ttype == '\"') {
										waitStringVector.add(insertScriptVariables(script.sval));
									}
									if (script.ttype == StreamTokenizer.TT_NUMBER) {
										timeout = (int) script.nval;
									}
								}
								waitStrings = (String[]) waitStringVector.toArray(waitStrings);
								try {
									scriptWaitforResult = this.waitfor(waitStrings, timeout);
								} catch (NodeFailedException exc) {
									throwScriptException(exc.getMessage());
								}
							}
							while (script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// Sleep <numberofseconds>
						if (verb.compareToIgnoreCase("sleep") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								script.nextToken();
								if (script.ttype == StreamTokenizer.TT_NUMBER) {
									if (proxy == null) {
										scriptSleepSeconds = (int) script.nval;
									} else {
										try {
											Thread.sleep(((int) script.nval * 1000));
										} catch (InterruptedException e) {
										}
									}
									segmentFinished = true;
								} else {
									throwScriptException ("Syntax error");
								}
							}
							while (script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// Echo <String>
						if (verb.compareToIgnoreCase("echo") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								script.nextToken();
								if (script.ttype == '\"') {
									String echoString = insertScriptVariables(script.sval);
									if (this.responsePrinter != null) {
										this.responsePrinter.println(echoString);
									}
	
									// Read until EOL
									while (	script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
										script.nextToken();
									}
									segmentFinished = true;
								} else {
									throwScriptException ("Syntax error");
								}
							}
							while (script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// CrLf <on|off>
						if (verb.compareToIgnoreCase("crlf") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								script.nextToken();
								if (	script.ttype == StreamTokenizer.TT_WORD &&
										(script.sval.toLowerCase().compareTo("on") == 0 ||
										script.sval.toLowerCase().compareTo("off") == 0)) {
									if (script.sval.toLowerCase().compareTo("on") == 0) {
										this.setSendWithCRLF(true);
									} else {
										this.setSendWithCRLF(false);
									}
								} else {
									throwScriptException ("Syntax error");
								}
								segmentFinished = true;
							}
							while (script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// IfFound <"String"> or IfNotFound <"String">
						if (verb.compareToIgnoreCase("iffound") == 0 || verb.compareToIgnoreCase("ifnotfound") == 0) {
							verbCaught = true;
							boolean notIf = false;
							if (verb.compareToIgnoreCase("ifnotfound") == 0) {
								notIf = true;
							}
							
							script.nextToken();
							if (skipBlock == false) {
								if (script.ttype == '\"') {
									if (skipBlock == false) {
										skipNextBlock = (lastResponse.indexOf(script.sval) == -1);
										if (notIf) {
											skipNextBlock = !skipNextBlock;
										}
									}
								} else {
									if (skipBlock == false) {
										skipNextBlock = (scriptWaitforResult == false);
										if (notIf) {
											skipNextBlock = !skipNextBlock;
										}
									}
									script.pushBack();
								}
							}
							
							// Skip command if on the same line.  Otherwise ...
							script.nextToken();
							if (script.ttype != '\n') {
								if (skipBlock == false) {
									skipCommand = skipNextBlock;
									skipNextBlock = false;
								}
							}
							
							// ... handle it as a multiline block.
							else {
								if (skipBlock == false) {
									skipToNestLevel = nestLevel;
								}
								nestLevel++;
							}
							
							// Push the EOL back in case we need to handle a
							// multiline skip block.
							script.pushBack();
							
						}
						
						// EndIf
						if (verb.compareToIgnoreCase("endif") == 0) {
							verbCaught = true;
							nestLevel--;
							if (nestLevel < 0) {
								throwScriptException ("Unexpected ENDIF statement");
							}
							if (nestLevel == skipToNestLevel) {
								skipNextBlock = false;
							}
						}
						
						// Fail <"Message">
						if (verb.compareToIgnoreCase("fail") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								script.nextToken();
								if (script.ttype == '\"') {
									throwScriptException(insertScriptVariables(script.sval));
								} else {
									throwScriptException("Script failed");
								}
							}
							while (script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// LoggedIn (Leave the device alone for the moment)
						if (verb.compareToIgnoreCase("loggedin") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								try {
									postMorphSetup();
								} catch (NodeFailedException e) {
									throwScriptException("Node initialization failed");
								}
								loggedIn();
							}
							while (script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// Exit - stops the script.
						if (verb.compareToIgnoreCase("exit") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								scriptInProgress = false;
							}
						}
						
						// TextArg / PasswordArg - ignored here.
						if (verb.compareToIgnoreCase("textarg") == 0 ||
							verb.compareToIgnoreCase("passwordarg") == 0) {
							verbCaught = true;
							while (	script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// DoMenu <menu-items>,"prompt"
						if (verb.compareToIgnoreCase("domenu") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								if (!called) {
									throwScriptException("No connection is open.");
								}
								script.nextToken();
								if (script.ttype == '\"') {
									String menuitems = insertScriptVariables(script.sval);
									script.nextToken();
									if (script.ttype == '\"') {
										String menuprompt = script.sval;
										doMenu(menuitems, menuprompt);
									} else {
										throwScriptException ("Syntax error");
									}
								} else {
									throwScriptException ("Syntax error");
								}
							}
							while (	script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// StartPrompts - starts a prompt block.
						if (verb.compareToIgnoreCase("startprompts") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								if (controller == null || controller.mainFrame == null) {
									throwScriptException("Unable to prompt variables from user");
								}
								ppd = new ProxyPromptDialog(controller.mainFrame, true);
								promptblock = true;
							}
							while (script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// TextPrompt <"label">,<varname> or PasswordPrompt <"label",varname>
						if (verb.compareToIgnoreCase("textprompt") == 0 ||
							verb.compareToIgnoreCase("passwordprompt") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								script.nextToken();
								if (script.ttype == '\"') {
									String label = script.sval;
									script.nextToken();
									if (script.ttype == StreamTokenizer.TT_WORD) {
										String varname = script.sval;
										
										if (promptblock == false) {
											if (controller == null || controller.mainFrame == null) {
												throwScriptException("Unable to prompt variables from user");
											}
											ppd = new ProxyPromptDialog(controller.mainFrame, true);
										}
										
										// Add the prompt...
										if (verb.compareToIgnoreCase("textprompt") == 0) {
											ppd.addTextPrompt(label, varname);
										} else {
											ppd.addPasswordPrompt(label, varname);
										}
	
										// ...get the cached value from the Proxy object if it's there...
										String cachedValue;
										if ((cachedValue = proxy.getCachedValue(varname)) != null) {
											ppd.setDefaultValue(varname, cachedValue);
										}
									} else {
										throwScriptException ("Syntax error");
									}
								} else {
									throwScriptException ("Syntax error");
								}
								if (promptblock == false) {
									promptblock = true;
									verb = "endprompts";
								}
							}
							
							while (	script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// EndPrompts - shows the prompt dialog.
						if (verb.compareToIgnoreCase("endprompts") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								if (promptblock) {
									promptblock = false;
									ppd.finishPrompts();
									ppd.setTitle("Proxy Connection to " + name);
									ppd.show();
									
									if (ppd.isCanceled()) {
										throwScriptException("Cancelled by user");
									}
									
									// Now all the ScriptVariables will have values. Let's stuff those into the vector.
									ScriptVariable[] vars = ppd.getVariables();
									for (int i = 0; i < vars.length; i++) {
										addScriptVariable(vars[i].name, vars[i].value);
										proxy.addCachedValue(vars[i].name, vars[i].value);
									}
									ppd = null;
								} else {
									throwScriptException ("Syntax error");
								}
							}
							while (	script.ttype != '\n' && script.ttype != StreamTokenizer.TT_EOF) {
								script.nextToken();
							}
						}
						
						// FtpProxyPoint
						if (verb.compareToIgnoreCase("ftpproxypoint") == 0) {
							verbCaught = true;
							if (skipBlock == false) {
								if (ftpProxy) {
									// The FTP client will take it from here so we can set the state as
									// logged in and not alter the connection to the device.
									loggedIn();
									scriptInProgress = false;
								}
							}
						}
						
						if (verbCaught == false) {
							throwScriptException("Unrecognized command '" + verb + "'");
						}
						
						skipBlock = skipNextBlock;
					}
				} else {
					scriptInProgress = false;
				}
			} catch (IOException exc) {
				scriptInProgress = false;
			} catch (ScriptException exc) {
				scriptInProgress = false;
				throw exc;
			}
		}
	}

	/**
	 * Selects menu items on the device by sending the number shown in front
	 * of each item.
	 * 
	 * @param menuItems /-delimited menu options to select
	 * @param menuPrompt Text of command prompt when menu items should be sent
	 * @throws ScriptException
	 */
	public void doMenu (String menuItems, String menuPrompt) throws ScriptException {
		try {
			StringTokenizer items = new StringTokenizer(menuItems, "/");
			while (items.hasMoreTokens()) {
				if (!waitfor(menuPrompt, 7)) {
					throwScriptException("Menu prompt not received.");
				}
				String item = items.nextToken();
				int itemIndex = lastResponse.indexOf(item);
				if (itemIndex == -1) {
					throwScriptException("Menu item \"" + item + "\" not found.");
				}
	
				// Scan back until we've detected what number is on the menu item
				int scanIndex = itemIndex -1;
				int numberStart = -1, numberEnd = -1; 
				while (scanIndex >= 0 && lastResponse.charAt(scanIndex) != '\n' && lastResponse.charAt(scanIndex) != '\r') {
					if (Character.isDigit(lastResponse.charAt(scanIndex))) {
						if (numberStart == -1) {
							if (numberEnd == -1) {
								numberEnd = scanIndex;
							}
						} else {
							numberEnd = scanIndex;
							numberStart = -1;
						}
					} else if (numberStart == -1 && numberEnd != -1) {
						numberStart = scanIndex + 1;
					}
					scanIndex--;
				}
				if (numberEnd != -1) {
					if (numberStart == -1) {
						numberStart = scanIndex + 1;
					}
					String number = lastResponse.substring(numberStart, numberEnd + 1);
					send(number);
				} else {
					throwScriptException("No number found for menu item \"" + item + "\".");
				}
			}
		} catch (NodeFailedException e) {
			throwScriptException(e.getMessage());
		}
	}

	/**
	 * Sets a script variable, overwriting a previous value if there is one.
	 * 
	 * @param name variable name to set
	 * @param value value for the variable
	 */
	public void addScriptVariable (String name, String value) {
		if (scriptVariables == null) {
			scriptVariables = new Vector();
		}

		for (int i = 0; i < scriptVariables.size(); i++) {
			ScriptVariable foundVariable = (ScriptVariable)scriptVariables.get(i);
			if (foundVariable.name.compareTo(name) == 0) {
				foundVariable.value = value;
				return;
			}
		}

		scriptVariables.add (new ScriptVariable (name, value));
	}

	/**
	 * Replaces the occurrences of script variables like $name with the
	 * appropriate script values.
	 * 
	 * @param s Input String
	 * @return String with script vvariables inserted
	 * @throws ScriptException if a variable is undefined
	 */
	public String insertScriptVariables (String s) throws ScriptException {
		
		// See if there's anything to replace
		if (s.indexOf('$') == -1) {
			return s;
		}
		
		String s2 = s;
		int index = -1;
		int end;
		while ((index = s2.indexOf('$', index + 1)) != -1) {
			
			// Find end of variable name
			end = index + 1;
			while (end < s2.length() && 
					(Character.isLetterOrDigit(s2.charAt(end))
							|| s2.charAt(end) == '_')) {
				end++;
			}
			
			// Insert the value for the variable we found
			if (end > index + 1) {
				s2 = s2.substring(0, index)
					+ findScriptVariable(s2.substring(index + 1, end))
					+ s2.substring(end);
			}
		}
		
		return s2;
	}

	/**
	 * Returns the value of the passed-in script variable.  The standard
	 * variables address, phonenumber, serialspeed, serialsettings and
	 * modempassword come from the address book.
	 * 
	 * @param name script variable name
	 * @return value of the script variable
	 * @throws ScriptException if the variable is undefined
	 */
	public String findScriptVariable (String name) throws ScriptException {
		if (name.equals("address")) {
			String telnetAddress = address;
			if (telnetAddress.indexOf(',') != -1) {
				telnetAddress = address.substring(0, address.indexOf(','));
			}
			if (telnetAddress.indexOf(':') != -1) {
				telnetAddress = telnetAddress.replace(':', ' ');
			}
			return telnetAddress;
		} else if (name.equals("phonenumber")) {
			return phonenumber;
		} else if (name.equals("serialspeed")) {
			return serialSpeed;
		} else if (name.equals("serialsettings")) {
			return serialSettings;
		} else if (name.equals("modempassword")) {
			return modemPassword;
		}

		for (int i = 0; i < scriptVariables.size(); i++) {
			ScriptVariable var = (ScriptVariable)scriptVariables.get(i);
			if (var.name.compareTo(name) == 0) {
				return var.value;
			}
		}

		throwScriptException("Undefined variable '" + name + "'");
		return null;
	}

	/**
	 * Clears out local name/value pair list for variables during the
	 * connection operation.
	 */
	public void clearScriptVariables() {
		scriptVariables.removeAllElements();
	}

	/**
	 * Called by the staged login process to make a proxy connection.
	 * 
	 * @param stage Login stage to execute
	 * @throws NodeException if anything fails during the proxy connection process
	 */
	public void proxyConnect(int stage) throws NodeException {
		if (proxy != null) {
			switch (proxy.method) {
			case Proxy.WORKSTATION_TELNET:
				connectProxyWorkstation(stage, false);
				break;
			case Proxy.PROXY_NMC:
				connectProxyNMC(stage);
				break;
			case Proxy.PROXY_USERATHOST:
				connectProxyUserAtHost(stage);
				break;
			case Proxy.PROXY_GATEWAY_WS:
				connectProxyGatewayWorkstation(stage);
				break;
			case Proxy.PROXY_SCRIPT:
				connectProxyScript(stage);
				break;
			case Proxy.PROXY_SSH:
				connectProxyWorkstation(stage, true);
				break;
			case Proxy.PROXY_MODEM_WORKSTATION:
				connectProxyModemWorkstation(stage, false);
				break;
			case Proxy.PROXY_NODE:
				connectProxyNode(stage);
				break;
			case Proxy.PROXY_MULTIHOP:
				connectProxyMultihop(stage);
				break;
			case Proxy.PROXY_CLISCRIPT:
				if (stage == 1) {
					connectProxyCLIScript();
				}
				break;
			case Proxy.PROXY_SSHTUNNEL:
				if (stage == 1) {
					connectProxySSHTunnel();
				}
				break;
			case Proxy.PROXY_COMPLETE:
				if (stage == 1) {
					connectProxyComplete(stage);
				}
			}
			if (stage == 5 && (called == false)) {
				throwException("Proxy connection failed.");
			}
		} else {
			throwException("Login failed - Wrong node type?");
		}
	}

	/**
	 * Processes the passed-in connection stage for a proxy connection through
	 * a workstation.
	 * 
	 * @param stage login stage
	 * @param ssh True if this is a SSH session
	 * @throws NodeException
	 */
	protected void connectProxyWorkstation(int stage, boolean ssh) throws NodeException {
		switch (stage) {
		case 1:
			try {
				if (InetAddress.getByName(this.proxy.getField("address")).equals(InetAddress.getLocalHost())) {
					selfProxy = true;
				}
			} catch (UnknownHostException e) { }
			if (selfProxy) {
			} else if ((ssh == false && !call(proxy.getField("address"))) || 
						(ssh == true && !callSSH(proxy.getField("address"), proxy.getField("user"), proxy.getField("password")))) {
				loginFailure = true;
				if (ssh == false) {
					throwException("Unable to call telnet proxy at " + proxy.getField("address"));
				} else {
					throwException("Unable to call SSH proxy at " + proxy.getField("address"));
				}
			}
			break;
		case 2:
			if (selfProxy) {
			} else if (ssh == false && loginFailure == false) {
				if (waitfor(new String[] { "ogin:", "username?", "> ", "assword" }, 12)) {
					String lastline = lastResponse.toString();
					if (lastline.indexOf('\n') != -1) {
						lastline = lastline.substring(lastline.lastIndexOf('\n'));
					}
					loginFailure = false;
					if (lastline.indexOf("username?") > 0) {
						usingTerminalServer = true;
					}
					if (lastline.indexOf("> ") > 0) {
						this.loggedIn();
					} else if (lastline.indexOf("assword") > 0) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException exc) {
						}
						waitforSilencePeriod(20);
						send(proxy.getField("password"));
						proxyPasswordSent = true;
					} else {
						waitforSilencePeriod(20);
						send(proxy.getField("user"));
					}
				} else {
					loginFailure = true;
					throwException("No login prompt from telnet proxy.");
				}
			}
			break;
		case 3:
			if (ssh == false) {
				if (selfProxy) {
				} else if (!proxyPasswordSent) {
					waitfor("assword", 7);
					if (lastResponse.indexOf("username?") > 0) {
						usingTerminalServer = true;
					}
					send(proxy.getField("password"));
					proxyPasswordSent = true;
				}
			}
			break;
		case 4:
			if (selfProxy) {
				if (! call(this.address)) {
					loginFailure = true;
					throwException("Unable to call " + this.address);
				}
			} else {
				if (waitfor(new String[] { "% ", ">", "#", "$ ", "ncorrect", "   com", "logged in as", "clr number busy" }, 10)) {
					waitforSilencePeriod(50);
					if (lastResponse.indexOf("Userid " + this.username) > 0) {
						this.loggedIn();
						partiallyLoggedIn = true;
					} else if (lastResponse.indexOf("ncorrect") <= 0
							&& lastResponse.indexOf("username?") <= 0) {
						
						if (lastResponse.indexOf("clr number busy") >= 0) {
							throwException("Port busy");
						}
						if ( usingTerminalServer ) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException exc) {
							}
							send( emptyString );
						} else {
							sendTelnetOrSSHCommand();
						}
						called = true;
					} else {
						loginFailure = true;
						throwException("Proxy login incorrect.");
					}
				} else {
					loginFailure = true;
					throwException("Unable to login to proxy.");
				}
			}
			break;
		}
	}

	/**
	 * Sends the proper telnet or SSH command to the device to open a passthrough
	 * connection.
	 * 
	 * @throws NodeFailedException only if the connection fails
	 */
	protected void sendTelnetOrSSHCommand() throws NodeFailedException {
		this.sendTelnetOrSSHCommand(this.address);
	}

	/**
	 * Sends a telnet/Ssh passthrough command to the passed-in address.
	 * 
	 * @param calledAddress device to connect to
	 * @throws NodeFailedException only if the connection fails
	 */
	protected void sendTelnetOrSSHCommand(String calledAddress) throws NodeFailedException {
		if ( usingTerminalServer ) {
			return;
		}

		String telnetAddress;
		telnetAddress = calledAddress;
		if (calledAddress.indexOf(',') != -1) {
			telnetAddress = calledAddress.substring(0, calledAddress.indexOf(','));
		}
		if (sshModeForNode && isSSHCapable()) {
			if (telnetAddress.indexOf(":") == -1) {
				send("ssh -l " + username + " " + telnetAddress);
			} else {
				send("ssh -l " + username + " " + 
						telnetAddress.substring(0, telnetAddress.indexOf(":")) + 
						" -p " + telnetAddress.substring(telnetAddress.indexOf(":") + 1));
			}
			if (password == null) {	// Then means we have keys
				return;
			}
			if (waitfor(new String[] { "ssword: ", "continue connecting (yes/no)", 
					"Last login: ", "Host key verification failed.", "Connection refused" }, 7)) {
				if (lastResponse.indexOf("ssword: ") != -1) {
					send(password);
				} else if (lastResponse.indexOf("continue connecting (yes/no)") != -1) {
					send("yes");
					if (waitfor("ssword: ", 7)) { send(password); } else
						{ 
						this.sendTelnetCommandHandler(telnetAddress); 
						}
				} else if (lastResponse.indexOf("Host key verification failed.") != -1) {
					throw new NodeFailedException("Host key verification failed.");
				} else if (lastResponse.indexOf("Connection refused") != -1) {
					throw new NodeFailedException("Connection refused");
				}
			} else {
				this.sendTelnetCommandHandler(telnetAddress); 
			}
		} else {			// telnet mode selected
			if (telnetAddress.indexOf(':') != -1) {
				telnetAddress = telnetAddress.replace(':', ' ');
			}
			if (rloginModeForNode) {			// rlogin mode selected
				send("rlogin -l " + username + " " + telnetAddress);
				waitfor(new String[] { "rlogin -l " + username + " " + telnetAddress }, 7);
			} else {
				this.sendTelnetCommandHandler(telnetAddress);
			}
		}
	}

	// Telnet escape character (Ctrl-E)
	private char telnet_escape_signal = '\u0005';

	/**
	 * Opens telnet using the "set escape" trick.
	 * 
	 * @param telnetAddress address to open
	 * @throws NodeFailedException if the telnet open fails
	 */
	protected void sendTelnetCommandHandler(String telnetAddress) throws NodeFailedException {

		sshModeForNode = false;

		if (controller.nodeManager.set_custom_telnet_escape) {
			//telnetAddress will contain the host name.port number
			this.send("telnet " + telnetAddress);
			waitfor(new String[] { "telnet " + telnetAddress }, 7);
		} else {
			//send telnet symbol
			this.send("telnet");
			//wait for telnet
			waitfor(new String[] { "telnet> "}, 7);

			if (lastResponse.indexOf("telnet> ") != -1) {
				//Set the user escape
				this.send("set escape " + telnet_escape_signal);
				waitfor(new String[] { "telnet> "}, 7);

				if (lastResponse.indexOf("telnet> ") != -1) {
					//perform the open
					this.send("open " + telnetAddress);

				}
				controller.nodeManager.set_custom_telnet_escape = true;
			} else {
				this.send("telnet " + telnetAddress);
				waitfor(new String[] { "telnet " + telnetAddress }, 7);
			}
		}
		waitfor(new String[] { "Connected to ", "Connection refused", "Connection timed out" }, 120);
		if (lastResponse.indexOf("Connection refused") != -1) {
			throw new NodeFailedException("Connection refused");
		}
		if (lastResponse.indexOf("Connection timed out") != -1) {
			throw new NodeFailedException("Connection timed out");
		}
		if (lastResponse.indexOf("Connected to ") != -1) return;

		throw new NodeFailedException("No response from telnet open");
	}

	/**
	 * Closes a failed passthrough session (SSH, rlogin or telnet) after a
	 * login error and returns to the previous node.
	 * 
	 * @throws NodeFailedException
	 */
	protected void terminateTelnetOrSshCommand() throws NodeFailedException {
		boolean terminatedTelnetSession = false;
		if (errorString == null) {
			return;
		}
		if (errorString.startsWith("Invalid login")
				|| errorString.startsWith("Logon failure: unknown user name or bad password.")
				|| errorString.startsWith("Login incorrect")
				|| errorString.startsWith("Login Failed")
				|| errorString.startsWith("Login failure")
				|| errorString.startsWith("Invalid user name or password.")
				|| errorString.startsWith("Unable to connect with proxy device ")
				|| errorString.startsWith("Unable to connect")
				|| errorString.startsWith("Timed out trying to login. Failed to detect prompt.")) {
			if (sshModeForNode && isSSHCapable()) {
				// Exit from the node
				this.send('\u0003');
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				this.send("");
			} else if (rloginModeForNode) {
				// Exit from the node
				this.send("~.");
				this.waitfor(new String[] { "~." }, 10000, true, false);
			} else {
				// Exit from telnet mode
				this.waitfor(new String[] { "telnet> " }, 2000, true, false);
				if (lastResponse.indexOf("telnet> ") == -1) {
					this.send(telnet_escape_signal);
					this.waitfor(new String[] { "telnet> ", "^E" }, 10000, true, false);
				} 
				if (lastResponse.indexOf("telnet> ") != -1) {
					this.send("quit");
					this.waitfor(new String[] { "Connection closed." }, 10000, true, false);
					terminatedTelnetSession = true;
				} else if (lastResponse.indexOf("^E") != -1) {
					this.send('\u0003');
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
					this.send("");
				}
			}
			
			if (terminatedTelnetSession) {
				// Find the nearest telnet node and use its morphParent as
				// the new firstNode.
				Node leftMostTelnetNode = getNearestTelnetNode(this);
				controller.nodeManager.firstNode = leftMostTelnetNode.morphParent;
			} else {
				controller.nodeManager.firstNode = this.morphParent;
			}
			
			// Reset the escape signal variable
			controller.nodeManager.set_custom_telnet_escape = false;			

			// Recreate the old command prompt
			controller.nodeManager.firstNode.postMorphSetup();
			controller.nodeManager.firstNode.selected = true;
			if (controller.nodeManager.firstNode == controller.nodeManager.getEstablishedProxy()) {
				return;
			}
			else 
			{
				controller.nodeManager.firstNode.selected = true;
				controller.nodeManager.logoutFromSelected();
			}
		}
	}

	/**
	 * @param	currentNode current node
	 * @return	The first node to the right of the established proxy that is
	 * 	neither an SSH nor an rlogin passthrough.
	 */
	private Node getNearestTelnetNode(Node currentNode) {
		Node nearestTelnetNode, leftMostNode;
		leftMostNode = controller.nodeManager.getEstablishedProxy();
		if (leftMostNode == null)
			return null;	// no more telnet sessions
		
		// Find out what the next telnet node might be
		nearestTelnetNode = leftMostNode.morphChild;	// Go to the node to the right 
		while (nearestTelnetNode != null) {
			if ((nearestTelnetNode.sshModeForNode && nearestTelnetNode.isSSHCapable())
					|| nearestTelnetNode.rloginModeForNode) {
				// Walk further to right and find another telnet proxy
				nearestTelnetNode = nearestTelnetNode.morphChild;
			} else {
				break;
			}

		}

		return nearestTelnetNode;

	}
	
	/**
	 * Processes the passed-in connection stage for a proxy connection through
	 * up to 10 hops.
	 * 
	 * @param stage login stage.  All the work is done during stage 1.
	 * @throws NodeException
	 */
	protected void connectProxyMultihop(int stage) throws NodeException {
		if (stage != 1) {
		} else {
			ScriptVariable[] promptVariables = null;
			if (controller != null && controller.mainFrame != null) {
				boolean promptRequired = false;
				ProxyPromptDialog ppd = new ProxyPromptDialog(controller.mainFrame, true);
				for (int hop = 1; hop <= 10; hop++) {
					String hopaddress = proxy.getField("address" + hop);
					if (hopaddress.indexOf(':') != -1) {
						hopaddress = hopaddress.substring(0, hopaddress.indexOf(':'));
					}
					if (hopaddress == null || hopaddress.length() <= 0) {
						break;
					}
					if (proxy.getField("user" + hop).equals("###promptforvalue###")) {
						ppd.addTextPrompt("Username on " + hopaddress, "user" + hop);
						promptRequired = true;
					}
					if (proxy.getField("password" + hop).equals("###promptforvalue###")) {
						ppd.addPasswordPrompt("Password on " + hopaddress, "password" + hop);
						promptRequired = true;
					}
				}
				if (promptRequired) {
					ppd.finishPrompts();
					ppd.setTitle("Proxy Connection to " + this.name);
					ppd.show();
					if (ppd.isCanceled()) {
						throwException("Proxy connection canceled by user.");
					}
					promptVariables = ppd.getVariables();
				}
			} else {
				throwException("Unable to prompt proxy variables from the user.");
			}
			boolean allhopsdone = false;
			for (int hop = 1; hop <= 10 && allhopsdone == false; hop++) {
				String hopaddress = proxy.getField("address" + hop);
				if (hopaddress.length() > 0) {
					String hopusername = proxy.getField("user" + hop);
					if (hopusername.equals("###promptforvalue###")) {
						for (int i = 0; i < promptVariables.length; i++) {
							if (promptVariables[i].name.equals("user" + hop)) {
								hopusername = promptVariables[i].value;
								break;
							}
						}
					}
					String hoppassword = proxy.getField("password" + hop);
					if (hoppassword.equals("###promptforvalue###")) {
						for (int i = 0; i < promptVariables.length; i++) {
							if (promptVariables[i].name.equals("password" + hop)) {
								hoppassword = promptVariables[i].value;
								break;
							}
						}
					}
					
					// Allow per-hop telnet or SSH; an address ending in :22
					// uses SSH.
					boolean hopssh = false;
					if (hopaddress.endsWith(":22")) {
						hopssh = true;
						hopaddress = hopaddress.substring(0, hopaddress.lastIndexOf (":22"));
					}
					if (hopssh == false) {
						if (hop == 1) {
							call(hopaddress);
						} else {
							waitforSilencePeriod(20);
							send("telnet " + hopaddress);
						}
						if (waitfor(new String[] { "ogin:", "assword:" }, 12)) {
							if (lastResponse.indexOf("assword:") > 0) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException exc) {
								}
								waitforSilencePeriod(20);
								send(hoppassword);
								proxyPasswordSent = true;
							} else {
								waitforSilencePeriod(20);
								send(hopusername);
								waitfor("assword:", 7);
								send(hoppassword);
							}
						} else {
							throwException("No response from proxy hop #" + hop + " (" +
									hopaddress + ")");
						}
					} else {
						if (hop == 1) {
							callSSH(hopaddress, hopusername, hoppassword);
						} else {
							waitforSilencePeriod(20);
							if (hopaddress.indexOf(":") == -1) {
								send("ssh -l " + hopusername + " " + hopaddress);
							} else {
								send("ssh -l " + hopusername + " " + 
										hopaddress.substring(0, hopaddress.indexOf(":")) + 
										" -p " + hopaddress.substring(hopaddress.indexOf(":") + 1));
							}
							if (waitfor(new String[] { "ssword: ", "continue connecting (yes/no)" }, 7)) {
								if (lastResponse.indexOf("ssword: ") != -1) {
									send(hoppassword);
								} else {
									send("yes");
									if (waitfor("ssword: ", 7)) {
										send(hoppassword); 
									} else {
										throwException("No response from proxy hop #" + hop + " (" +
												hopaddress + ")");
									}
								}
							} else {
								throwException("No response from proxy hop #" + hop + " (" +
										hopaddress + ")");
							}
						}
					}
					if (waitfor(new String[] { "% ", "> ", "# ", "$ ", ": ", "ncorrect", "denied", "logged in as" }, 7)) {
						if (lastResponse.indexOf("ncorrect") > 0 || lastResponse.indexOf("denied") != -1) {
							throwException("Login incorrect for proxy hop #" + hop + " (" +
									hopaddress + ")");
						}
						
						// Wait for the hop to go quiet.
						waitforSilencePeriod(10000);
					} else {
						throwException("No command prompt from proxy hop #" + hop + " (" +
								hopaddress + ")");
					}
				} else {
					allhopsdone = true;
				}
			}
			
			// Open the final connection to the device.
			sendTelnetOrSSHCommand();
			called = true;
		}
	}

	/**
	 * Processes the passed-in connection stage for a proxy connection through
	 * another device from the address book.
	 * 
	 * @param stage login stage to process
	 * @throws NodeException
	 */
	protected void connectProxyNode(int stage) throws NodeException {
		switch (stage) {
		case 1:
			NodeInfo ni = this.options.findNode(this.proxy.getField("proxynode"));
			if (ni == null) {
				loginFailure = true;
				throwException("Proxy device \"" + this.proxy.getField("proxynode") + "\" not found in any address book");
			}
			Node newNode = null;
			Class<?> c = NodeManager.getNodeClass(ni.nodeType, ni.nodeSubType);
			if (c == null) {
				throwException("Unable to connect with proxy device \"" + ni.name + "\"");
			}
			try {
				newNode = (Node) c.newInstance();
				newNode.interactive = interactive;
				newNode.setNodeInfo(ni);
				newNode.nodeHandler = nodeHandler;
				newNode.console_out = console_out;
				newNode.alarmHandler = alarmHandler;
				newNode.promptAnswers = this.controller != null ? this.controller.promptAnswers : null;
				newNode.controller = this.controller;
				newNode.isProxyNode = true;
				newNode.interactive = false;
				newNode.options = this.options;
				newNode.logfile = logfile;
				newNode.morphChild = this;
				morphParent = newNode;
				
				newNode.login();
				if (! newNode.loggedIn) {
					throwException("Unable to log into proxy device \"" + ni.name + "\"");
				}
				connection = newNode.connection;
				conn_helper = newNode.conn_helper;
				node_InputPOS = newNode.node_InputPOS;
				node_OutputPOS = newNode.node_OutputPOS;
				socket = newNode.socket;
				in = newNode.getInputStream();
				out = newNode.getOutputStream();
				sshSession = newNode.sshSession;
				sshTunnelSession = newNode.sshTunnelSession;
				sshTimer = newNode.sshTimer;

				sshMode = newNode.sshMode;
				sshChannel = newNode.sshChannel;
				sshTunnelSession = newNode.sshTunnelSession;
				sshTimer = newNode.sshTimer;
				sendTelnetOrSSHCommand();
				called = true;
			} catch (Exception e) {
				if (newNode != null) {
					in = newNode.getInputStream();
					out = newNode.getOutputStream();
					sshModeForNode = newNode.sshModeForNode;
					morphParent = newNode;
				}
				throwException("Unable to connect with proxy device \"" + ni.name +
						"\"\nReason: " + e.getMessage());
			}
			break;
		default:
		}
	}

	/**
	 * Processes the passed-in connection stage for a proxy connection through
	 * the currently established proxy.
	 * 
	 * @param stage login stage to process
	 * @param calledAddress address to connect to
	 * @throws NodeException
	 */
	protected void connectProxyComplete(int stage, String calledAddress) throws NodeException {
		switch (stage) {
		case 1:
			try {
				morphParent = this.controller.nodeManager.getEstablishedProxy();
				morphParent.morphChild = this;
				interactive = this.morphParent.interactive;
				nodeHandler = morphParent.nodeHandler;
				console_out = morphParent.console_out;
				alarmHandler = morphParent.alarmHandler;
				promptAnswers = this.controller != null ? this.controller.promptAnswers : null;
				controller = morphParent.controller;
				options = morphParent.options;
				connection = morphParent.connection;
				conn_helper = morphParent.conn_helper;
				for (int i = 0; i < logfile.length; i++) {
					conn_helper.addConnectionListener(logfile[i]);
				}
				node_InputPOS = morphParent.node_InputPOS;
				node_OutputPOS = morphParent.node_OutputPOS;
				socket = morphParent.socket;
				in = morphParent.getInputStream();
				out = morphParent.getOutputStream();
				sshSession = morphParent.sshSession;
				sshTunnelSession = morphParent.sshTunnelSession;
				sshTimer = morphParent.sshTimer;
				sshMode = morphParent.sshMode;
				sshChannel = morphParent.sshChannel;
				sshTunnelSession = morphParent.sshTunnelSession;
				sshTimer = morphParent.sshTimer;
				sendTelnetOrSSHCommand(calledAddress);
				called = true;
			} catch (Exception e) {
				throwException("Unable to connect to destination device with current proxy.\nReason: " +
						e.getMessage());
			}
			break;
		default:
		}
	}

	protected void connectProxyComplete(int stage) throws NodeException {
		connectProxyComplete(stage, this.address);
	}


	protected void connectProxyModemWorkstation(int stage, boolean ssh) throws NodeException {
		switch (stage) {
		case 1:
			this.serialport = MainOptions.prefsNode.get("modemport", null);
			this.serialSpeed = proxy.getField("serialspeed");
			this.serialSettings = proxy.getField("serialsettings");
			this.phonenumber = proxy.getField("phonenumber");
			this.xon_xoff = proxy.getField("xonxoff").equals( "true" );
			this.rts_cts  = proxy.getField("rtscts").equals( "true" );
			this.connectType = NodeInfo.CONNECT_MODEM;
			if (! callSerial()) {
				loginFailure = true;
				throwException("Unable to call " + this.phonenumber + " from modem");
			}
			break;
		case 2:
			if (selfProxy) {
			} else if (ssh == false && loginFailure == false) {
				if (waitfor(new String[] { "ogin:", "username?", "> ", "assword" }, 12)) {
					String lastline = lastResponse.toString();
					if (lastline.indexOf('\n') != -1) {
						lastline = lastline.substring(lastline.lastIndexOf('\n'));
					}
					loginFailure = false;
					if (lastline.indexOf("username?") > 0) {
						usingTerminalServer = true;
					}
					if (lastline.indexOf("> ") > 0) {
						this.loggedIn();
					} else if (lastline.indexOf("assword") > 0) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException exc) {
						}
						waitforSilencePeriod(20);
						send(proxy.getField("password"));
						proxyPasswordSent = true;
					} else {
						waitforSilencePeriod(20);
						send(proxy.getField("user"));
					}
				} else {
					loginFailure = true;
					throwException("No login prompt from telnet proxy.");
				}
			}
			break;
		case 3:
			if (ssh == false) {
				if (selfProxy) {
				} else if (!proxyPasswordSent) {
					waitfor("assword", 7);
					if (lastResponse.indexOf("username?") > 0) {
						this.usingTerminalServer = true;
					}
					send(proxy.getField("password"));
					proxyPasswordSent = true;
				}
			}
			break;
		case 4:
			if (selfProxy) {
				if (call(this.address) == false) {
					loginFailure = true;
					throwException("Unable to call " + this.address);
				}
			} else {
				if (waitfor(new String[] { "% ", ">", "#", "$ ", "ncorrect", "   com", "logged in as", "clr number busy" }, 7)) {
					if (lastResponse.indexOf("Userid " + this.username) > 0) {
						this.loggedIn();
						partiallyLoggedIn = true;
					} else if (lastResponse.indexOf("ncorrect") <= 0
							&& lastResponse.indexOf("username?") <= 0) {
						
						if (lastResponse.indexOf("clr number busy") >= 0) {
							this.throwException("Port busy");
						}

						if ( usingTerminalServer ) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException exc) {
							}
							send( emptyString );
						} else {
							String telnetAddress = this.address;
							if (telnetAddress.indexOf(',') != -1) {
								telnetAddress = this.address.substring(0, this.address.indexOf(','));
							}
							if (telnetAddress.indexOf(':') != -1) {
								telnetAddress = telnetAddress.replace(':', ' ');
							}
							if (sshModeForNode && isSSHCapable()) {
								send("ssh -l " + this.username + " " + telnetAddress);
								if (waitfor("ssword:", 7)) {
									send(this.password);
									loggedIn();
								} else {
									send("telnet " + telnetAddress);
								}
							} else {
								send("telnet " + telnetAddress);
							}
						}

						called = true;
					} else {
						loginFailure = true;
						throwException("Proxy login incorrect.");
					}
				} else {
					loginFailure = true;
					throwException("Unable to login to proxy.");
				}
			}
			break;
		}
	}

	/**
	 * Processes the passed-in connection stage for a proxy connection through
	 * two gateways and an NMC.
	 * 
	 * @param stage login stage
	 * @throws NodeException
	 */
	protected void connectProxyNMC(int stage) throws NodeException {
		switch (stage) {
		case 1:
			if (!call(proxy.getField("gw1"))) {
				loginFailure = true;
			}

			break;
		case 2:
			if (waitfor("Hostname:", 12)) {
				send(proxy.getField("gw2"));
				if (waitfor("sername:", 7)) {
					send(proxy.getField("user"));
					if (waitfor(new String[] { "assword:", "enied" }, 7)) {
						if (lastResponse.indexOf("assword:") != -1) {
							send(proxy.getField("password"));
							proxyPasswordSent = true;
						} else {
							loginFailure = true;
							throwException("Access denied at proxy.");
						}
					} else {
						loginFailure = true;
						throwException("No password prompt from Gateway 2.");
					}
				} else {
					loginFailure = true;
					throwException("No username prompt from Gateway 2.");
				}
			} else {
				loginFailure = true;
				throwException("No login prompt from Gateway 1.");
			}
			break;
		case 3:
			if (waitfor("to connect to (xxx.xxx.xxx.xxx nnnn)", 7)) {
				send(this.address);
				if (waitfor(new String[] { "Connected to", "Unable to connect" }, 7)) {
					if (lastResponse.indexOf("Unable to connect") != -1) {
						waitfor("to connect to (xxx.xxx.xxx.xxx nnnn)", 7);
						send(this.address);
						if (waitfor(new String[] { "Connected to", "Unable to connect" }, 7)) {
							if (lastResponse.indexOf("Unable to connect") != -1) {
								waitfor("to connect to (xxx.xxx.xxx.xxx nnnn)", 7);
								send(this.address);
								if (waitfor(new String[] { "Connected to", "Unable to connect" }, 7)) {
									if (lastResponse.indexOf("Unable to connect") != -1) {
										loginFailure = true;
										throwException("Proxy connection to " + address + " failed 3 times.");
									}
								} else {
									loginFailure = true;
									throwException("Problem finishing proxy connection.");
								}
							}
						} else {
							loginFailure = true;
							throwException("Problem finishing proxy connection.");
						}
					}
				} else {
					loginFailure = true;
					throwException("Problem finishing proxy connection.");
				}
			} else {
				loginFailure = true;
				throwException("Gateway 2 is not prompting for remote address.");
			}
			break;
		case 4:
			if (!loginFailure) {
				if (waitfor("login:", 7)) {
					send(proxy.getField("user"));
					waitfor("assword:", 7);
					send(proxy.getField("password"));
					if (!waitfor("Enter Access Code", 7)) {
						loginFailure = false;
						throwException("No access code prompt from NMC.");
					} else {
						send(proxy.getField("access"));
					}

					called = true;
				} else {
					loginFailure = true;
					throwException("No network login prompt from NMC.");
				}
			}
			break;
		}
	}

	/**
	 * Processes the passed-in connection stage for a proxy connection through
	 * a gateway and a workstation.
	 * 
	 * @param stage login stage
	 * @throws NodeException
	 */
	protected void connectProxyGatewayWorkstation(int stage) throws NodeException {
		switch (stage) {
		case 1:
			if (!call(proxy.getField("gateway"))) {
				loginFailure = true;
			}
			break;
		case 2:
			if (waitfor("Hostname:", 12)) {
				send(proxy.getField("workstation"));
				if (waitfor("sername:", 7)) {
					send(proxy.getField("gwuser"));
					if (waitfor(new String[] { "assword:", "enied" }, 7)) {
						if (lastResponse.indexOf("assword:") != -1) {
							send(proxy.getField("gwpassword"));
						} else {
							loginFailure = true;
							throwException("Access denied at proxy.");
						}
					} else {
						loginFailure = true;
						throwException("No password prompt from Gateway 2.");
					}
				} else {
					loginFailure = true;
					throwException("No username prompt from Gateway 2.");
				}
			} else {
				loginFailure = true;
				throwException("No login prompt from Gateway 1.");
			}
			break;
		case 3:
			if (waitfor(new String[] { "ogin:", "assword" }, 12)) {
				loginFailure = false;
				if (lastResponse.indexOf("username?") > 0) {
					usingTerminalServer = true;
				}
				if (lastResponse.indexOf("> ") > 0) {
					this.loggedIn();
				} else if (lastResponse.indexOf("assword") > 0) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException exc) {
					}
					send(proxy.getField("wspassword"));
					proxyPasswordSent = true;
				} else {
					send(proxy.getField("wsuser"));
				}
			} else {
				loginFailure = true;
				throwException("No login prompt from Gateway proxy.");
			}
			break;
		case 4:
			if (!proxyPasswordSent) {
				waitfor("assword", 7);
				if (lastResponse.indexOf("username?") > 0) {
					usingTerminalServer = true;
				}
				send(proxy.getField("wspassword"));
				proxyPasswordSent = true;
			}
			break;
		case 5:
			if (waitfor(new String[] { "% ", ">", "# ", "$ ",
					"ncorrect", "   com", "logged in as",
					"clr number busy" }, 7)) {
				if (lastResponse.indexOf("Userid " + this.username) > 0) {
					this.loggedIn();
					partiallyLoggedIn = true;
				} else if (lastResponse.indexOf("ncorrect") <= 0
						&& lastResponse.indexOf("username?") <= 0) {
					
					if (lastResponse.indexOf("clr number busy") >= 0) {
						throwException("Port busy");
					}
					
					if (usingTerminalServer) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException exc) {
						}
						send(emptyString);
					} else {
						String telnetAddress;
						telnetAddress = this.address;
						if (telnetAddress.indexOf(',') != -1) {
							telnetAddress = this.address.substring(0,
									this.address.indexOf(','));
						}
						if (telnetAddress.indexOf(':') != -1) {
							telnetAddress = telnetAddress.replace(':', ' ');
						}
						send("telnet " + telnetAddress);
					}
				} else {
					loginFailure = true;
					throwException("Proxy login incorrect.");
				}
				called = true;
			} else {
				loginFailure = true;
				throwException("Unable to login to proxy.");
			}
			break;
		}
	}

	/**
	 * Processes the passed-in connection stage for a proxy connection using
	 * a user@host login at a gateway.
	 * 
	 * @param stage login stage
	 * @throws NodeException
	 */
	protected void connectProxyUserAtHost(int stage) throws NodeException {
		switch (stage) {
		case 1:
			if (!call(proxy.getField("gateway"))) {
				loginFailure = true;
			}
			break;
		case 2:
			if (waitfor(new String[] { "User", "user", "Login", "login" }, 12)) {
				send(proxy.getField("user") + "@" + this.address);
				if (waitfor("assword", 7)) {
					send(proxy.getField("password"));
					proxyPasswordSent = true;
				} else {
					loginFailure = true;
					throwException("No password prompt from proxy.");
				}

				called = true;
			} else {
				loginFailure = true;
				throwException("No login prompt from User@Host proxy.");
			}
			break;
		}
	}

	/**
	 * Processes the passed-in connection stage for a proxy connection using
	 * a proxy script.
	 * 
	 * @param stage login stage
	 * @throws NodeException
	 */
	protected void connectProxyScript(int stage) throws NodeException {
		try {
			if (!loggedIn) {
				if (stage == 1) {
					openScript();
				}
				if (stage < 4) {
					runScriptSegment();
				} else {
					while (scriptInProgress) {
						runScriptSegment();
					}
					closeScript();
				}
			}
		} catch (ScriptException exc) {
			loginFailure = true;
			throwException(exc.getMessage());
		}
	}

	/**
	 * Processes a CLI script proxy connection.
	 * 
	 * @throws NodeException
	 */
	protected void connectProxyCLIScript() throws NodeException {
		try {
			ProxyCLIScript.connectProxyCLIScript(this);
		} catch (NoClassDefFoundError e) {
			throwException("ERROR: An optional library is missing that is required by the proxy script.");
		}
	}

	/**
	 * Opens a SSH tunnel through the proxy to this device and connects
	 * through it.
	 * 
	 * @throws NodeException
	 */
	protected void connectProxySSHTunnel() throws NodeException {
		if (openProxySSHTunnel(this.proxy, this.address, 
				sshMode ? 22 : (this.connectType == NodeInfo.CONNECT_RLOGIN ? 513 : 23),
				controller != null ? controller.mainFrame : null)) {
			this.call("localhost", "" + sshTunnelPort, sshMode);
			called = true;
		}
	}

	/**
	 * Opens a tunnel through the proxy SSH host, and returns true after the
	 * tunnel is open.  The local tunnel port is stored in sshTunnelPort.
	 * 
	 * @param proxy	proxy holding the SSH host and credentials
	 * @param remoteAddress	address to tunnel to
	 * @param remotePort	remote port to tunnel to
	 * @param parentFrame	a parent Frame object for prompts
	 * @return true if the tunnel opens
	 * @throws NodeException
	 */
	public boolean openProxySSHTunnel(Proxy proxy, String remoteAddress, 
			int remotePort, Frame parentFrame) throws NodeException {
		String host = proxy.getField("host");
		String hostuser = proxy.getField("hostuser");
		String hostpassword = proxy.getField("hostpassword");
		
		try {
			String hostAddress = host;
			int hostPort = 22;
			if (hostAddress.indexOf(":") != -1) {
				String[] words = hostAddress.split(":");
				hostAddress = words[0];
				hostPort = Integer.parseInt(words[1]);
			}
			if (hostpassword.equals("###promptforvalue###")) {
				hostpassword = null;
			}
			if (hostuser.equals("###promptforvalue###")) {
				hostuser = null;
			}
			sshTunnelSession = SshTunnelSession.getTunnelSession(
					hostAddress, hostPort, hostuser, hostpassword, responsePrinter, parentFrame);
			if (remoteAddress.indexOf(":") != -1) {
				String[] words = remoteAddress.split(":");
				remoteAddress = words[0];
				remotePort = Integer.parseInt(words[1]);
			}
			sshTunnelPort = sshTunnelSession.addTunnel(remoteAddress, remotePort);
			return true;
		} catch (JSchException e) {
		}
		
		return false;
	}

	/**
	 * Returns the node-specific prompt character.
	 * 
	 * @return prompt character
	 */
	public char getPromptChar() {
		return promptChar;
	}

	/**
	 * Sets a flag indicating that the currently executing command is to be
	 * interrupted by the user.
	 */
	public void requestCommandInterruption() {
	}

	/**
	 * Cancels a previous command interruption request.
	 */
	public void cancelCommandInterruptionRequest() {
	}

	/**
	 * Sends the command represented by the requestType to the device.
	 * 
	 * @param requestType request type to send
	 * @throws NodeFailedException
	 */
	public void sendBuiltinCommand(int requestType) throws NodeFailedException {

	}

	/**
	 * Returns true if an alarm message is waiting to be read.
	 * 
	 * @return true if an alarm message is waiting to be read
	 */
	public boolean checkForAlarm() {
		return false;
	}

	/**
	 * Enables or disables device alarms.
	 * 
	 * @param b true to enable asynchronous notification
	 * @throws NodeFailedException
	 */
	public void setAlarmsEnabled(boolean b) throws NodeFailedException {
	}

	/**
	 * Returns true if the passed-in device response line starts an alarm
	 * message.
	 * 
	 * @param line last device response line
	 * @return true if the line starts an alarm message
	 */
	public boolean checkForAlarmStart(MutableString line) {
		return false;
	}

	/**
	 * Returns true if the last line returned by the device is a line that
	 * should be skipped in the output.
	 * 
	 * @param line last device response line
	 * @return 	true if the line should be skipped
	 */
	public boolean checkForSkipLine(MutableString line) {
		return false;
	}

	/**
	 * Continues reading after checkForAlarmStart returns true, until the end
	 * of the alarm message.
	 * 
	 * @throws NodeFailedException
	 */
	public void readAlarmToEnd() throws NodeFailedException {
	}

	/**
	 * Returns true if the passed-in command can be interrupted when pressing
	 * Ctrl-C in the client.
	 * 
	 * @param command client command that would be interrupted if true
	 * @return true if the passed-in command is interruptable by the user
	 */
	public boolean isCommandInterruptable(String command) {
		return false;
	}

	/**
	 * Returns true if the table mode is supported.
	 * 
	 * @return	true if the table mode is supported
	 */
	public boolean isTableModeSupported() {
		return false;
	}

	/**
	 * Returns true if the node supports printing the output of the passed-in
	 * command as a table.
	 * 
	 * @param verb command to check
	 * @param checkVars	Set to true if the DISPLEVEL or COLUMNS variables
	 * 	should be checked to determine if table mode is allowed.
	 * @return	True if output rows of this command should be displayed in a
	 * 	table.
	 */
	public boolean isCLITableSupported(String verb, boolean checkVars) {
		return false;
	}

	/**
	 * Returns true if the passed-in command generates a table for the GUI.
	 * 
	 * @param command
	 * @return True if the command is capable of generating a table
	 */
	public boolean isGUITableCommand(String command) {
		return false;
	}

	/**
	 * Returns true if a summary table is allowed for the passed-in command.
	 * 
	 * @param verb
	 * @return True if the summary table generation leve is allowed.
	 */
	public boolean isTableSummaryAllowed(String verb) {
		return false;
	}

	/** Returns true if the passed-in string is known to change the list
	 * 	of components in the current table and thus needs to trigger a
	 * 	refresh of the table.
	 * 
	 * @param command	Command string being sent to the device.
	 * @return	True if the passed-in command will generate a new list
	 * 	of components for the system.
	 */
	public boolean causesTableRefresh(String command) {
		return false;
	}

	/**
	 * Returns true if the command with the passed-in verb may be intercepted.
	 * 
	 * @param verb
	 * @return true if the passed-in verb is an allowed command
	 */
	public boolean commandInterceptionAllowed(String verb) {
		return true;
	}

	/**
	 * Returns true if the verb/afterVerb pair can be used with wildcard
	 * matching of components.
	 * 
	 * @param verb
	 * @param afterVerb
	 * @return true if the pair can be used with the wildcard matching system
	 */
	public boolean isSpecialWildcardCommand(String verb, String afterVerb) {
		return false;
	}

	/**
	 * Returns true if this node supports the TAB key to complete items on the
	 * command line.
	 * 
	 * @return	true if command completion is supported
	 */
	public boolean isCommandCompletionSupported() {
		return false;
	}

	/**
	 * Returns true if semicolons typed on the command line may be intercepted.
	 * 
	 * @return true by default
	 */
	public boolean semicolonInterceptionAllowed() {
		return true;
	}

	/**
	 * Returns true if the tilde command should be processed.
	 * 
	 * @return true if the tilde feature should be allowed
	 */
	public boolean tildeInterceptionAllowed() {
		return true;
	}

	/**
	 * Adds autotext choices for the current command to the autotext panel.
	 * 
	 * @param autotext autotext panel object to append choices to
	 * @param currentCommand current command being entered
	 */
	public void getAutotextChoices(AutotextPanel autotext, String currentCommand) {
	}

	/**
	 * Requests data from the device about the contents of its command log if
	 * such a feature is supported.
	 * 
	 * @param cmdlogrequeststep current request step
	 */
	public void requestCommandLog(int cmdlogrequeststep) {
	}

	/**
	 * Returns the number of calls to requestCommandLog necessary to get the full
	 * command history for a device.
	 * 
	 * @return The number of command history steps required
	 */
	public int getCommandLogRequestSteps() {
		return 0;
	}

	/**
	 * Processes the command log contents from the device if
	 * requestCommandLog was called earlier to get a capture
	 * of the data.
	 * 
	 * @param table Table to add new data to
	 */
	public void parseCommandLog(CommandLogTable table) {
	}
	
	/**
	 * Used by those nodes using intermediate prompts to see if the latest
	 * device output text marks the beginning of such a prompt.
	 * 
	 * @param line text line to check
	 * @return true if an intermediate prompt signalling need for user input
	 * 	has started
	 * @throws NodeFailedException
	 */
	public boolean checkForIntermediatePrompt(MutableString line)
			throws NodeFailedException {
		return false;
	}

	/**
	 * Returns true if the device has requested an intermediate prompt to
	 * be answered by the user. 
	 * 
	 * @return true an interface intermediate prompt has been requested by the
	 * 	device
	 */
	public boolean receivedIntermediatePrompt() {
		return (intermediatePrompt != null);
	}

	/**
	 * Returns true if tables returned by this command may be right justified.
	 * 
	 * @return true by default
	 */
	public boolean rightJustifyAllowed(String s) {
		return true;
	}

	/**
	 * Returns true if the passed-in command is a selective watch command.
	 * 
	 * @return false by default
	 */
	public boolean isSelectiveWatchCommand(String s) {
		return false;
	}

	/**
	 * Returns true if the passed-in line is one to be collected by the
	 * selective watch feature.
	 * 
	 * @param diagline
	 * @return	false by default
	 */
	public boolean isSelectiveWatchLine(String diagline) {
		return false;
	}

	/**
	 * Returns true if the passed-in watch line should be right justified.
	 * 
	 * @param diagline diag line text from the device
	 * @return	TRUE if the passed in line needs to be right justified.
	 */
	public boolean getWatchRightJustify(String diagline) {
		return false;
	}

	/**
	 * Gets the minimum number of seconds required for a watch refresh.
	 * 
	 * @param diagline diag line just sent to the device
	 * @return minimum number of seconds
	 */
	public int getMinimumWatchDelay(String diagline) {
		return 1;
	}

	/**
	 * Returns true if the node supports automatic window size negotiation.
	 * Derived node classes can override this if the NAWS option would cause
	 * a problem.
	 * 
	 * @return true if this node does allow NAWS window size negotiation
	 */
	public boolean allowWindowSizeNegotiation() {
		return true;
	}

	/**
	 * Called by the selective watch mechanism to skip lines.
	 * 
	 * @param line completed watch line
	 * @return true if the line should be skipped
	 */
	public boolean isSkipWatchLine(String line) {
		return false;
	}

	/**
	 * Returns true if the node logic allows extended command syntax.
	 * Returns false by default.
	 * 
	 * @param s command that the user hit ENTER on
	 * @return true if extended syntax is allowed
	 */
	public boolean allowsExtendedSyntax(String s) {
		return false;
	}

	/**
	 * Returns true if the node logic is requesting that any spaces leading up
	 * to the table headers be trimmed out.
	 * 
	 * @param s text row containing the headers
	 * @return true if spaces should be trimmed
	 */
	public boolean getTrimRangeHeaders(String s) {
		return false;
	}

	/**
	 * Returns the partial command, if any.
	 * 
	 * @return null by default
	 */
	public String getPartialCommand() {
		return null;
	}

	/**
	 * Returns true if this node can support the node tree graphical
	 * command builder.
	 * 
	 * @return Set to TRUE if this node type supports the graphical tree view
	 */
	public boolean isNodeTreeSupported() {
		return false;
	}

	/**
	 * Returns the tree branch for the passed-in component.
	 * 
	 * @return null by default
	 */
	public Object[] getTreeBranch(String component) {
		return null;
	}

	/**
	 * Returns a String array of commands that can be used in the node
	 * trees feature.
	 * 
	 * @return null by default
	 */
	public String[] getTreeCommands() {
		return null;
	}

	/**
	 * Indicates the text which should label each of the main tree options.
	 * 
	 * @return	Text to display for each of the major node level
	 * 	tree members.
	 */
	public String getTreeIdentifier() {
		return emptyString;
	}
		
	/**
	 * Returns the command to be typed next when the menu for the passed-in
	 * branch needs to be traversed.
	 * 
	 * @return empty string by default
	 */
	public String getTreeCommand(String s) {
		return emptyString;
	}

	/**
	 * Allows any node to bypass the user beep when sending commands to the
	 * device.
	 * 
	 * @param command device command about to be sent.
	 * @return true if no user beep should occur.
	 */
	public boolean exemptFromCommandBeep(String command) {
		return false;
	}

	/**
	 * Looks up the IP route to the passed-in address.
	 * 
	 * @param destination
	 * @param vr
	 * @return	null by default
	 */
	public String parseIpRoute(String destination, InetAddress vr) {
		return null;
	}

	/**
	 * Stops a command currently being executed on the device by sending
	 * a Ctrl-C.
	 */
	public void stopCommandInProgress() {

		// Send Ctrl-C
		this.send('\u0003');
		stoppingCommandInProgress = true;
	}

	/**
	 * True if full screen mode is needed for the last command entered.
	 * 
	 * @return	True if the command can only be run as full screen mode.
	 */
	public boolean isFullscreen() {
		return false;
	}

	/**
	 * Runs command in full screen mode.  Not supported here.
	 * 
	 * @return false by default
	 * @throws NodeFailedException
	 */
	public boolean doFullscreen() throws NodeFailedException {
		return false;
	}

	/**
	 * Runs the full screen mode until the device goes silent.  Not supported
	 * here.
	 * 
	 * @return	false by default
	 * @throws NodeFailedException
	 */
	public boolean doFullScreenUntilSilent() throws NodeFailedException {
		return false;
	}

	/**
	 * Runs the full screen mode until the device goes silent.  Not supported
	 * here.
	 * 
	 * @param minimumFullScreenLines timeout value
	 * @return	false by default
	 * @throws NodeFailedException
	 */
	public boolean doFullScreenUntilSilent(int minimumFullScreenLines) throws
			NodeFailedException {
		return false;
	}

	/**
	 * Method a node logic can call to perform any calls after a Morph operation.
	 * 
	 * @throws NodeFailedException
	 */
	public void postMorphSetup() throws NodeFailedException {
		morphPending = false;
	}

	/**
	 * Collects details for this node that a map needs.
	 * 
	 * @return False if a network map is not supported for this node type.
	 */
	public boolean collectMapDetails(Vector mapDetails) {
		return false;
	}

	/**
	 * Collects details for this matching node that a map bandwidth matcher needs.
	 */
	public void collectAtmLinks(BandwidthMatcher bandwidthMatcher, int scrollCount) {
	}

	/**
	 * Returns true if device components can be saved.
	 */
	public boolean canSaveComponent() {
		errorString = "Not supported on this node type.";
		return false;
	}
	
	/**
	 * Saves the passed-in device component to a file.  Not supported here.
	 * 
	 * @throws NodeFailedException
	 */
	public boolean saveComponent(String component, String filePath, boolean push,
			boolean append, boolean components, String xmlparameters) throws NodeFailedException {
		errorString = "Not supported on this node type.";
		return false;
	}

	/**
	 * Returns true if typeahead text after the prompt should be cleared.
	 */
	protected boolean clearTextAfterPrompt() {
		return true;
	}

	/**
	 * Clears the typeahead text by sending backspaces.
	 */
	protected void clearCommand() {
		for (int i = 0; i < lastResponse.length(); i++) {
			send('\b');
		}
	}

	/**
	 * Clears the command line typed on the device itself.  Nothing by
	 * default; nodes with command-line editing override it.
	 */
	public void clearNodeCommandLine() {
	}

	/**
	 * Returns true if the device answers this character at once, without
	 * waiting for a newline (such as '?' for help).
	 *
	 * @return false by default
	 */
	public boolean isImmediateResponseChar(char ch) {
		return false;
	}

	/**
	 * Returns true if this node may be used as a multinode.
	 * 
	 * @return true by default
	 */
	public boolean multinodeAllowed() {
		return true;
	}

	/**
	 * Indicates if this node is a plain Node object rather than a derived
	 * device-specific one.
	 */
	public boolean isPlain() {
		return false;
	}

	/**
	 * Updates the Controller object for this Node.
	 * 
	 * @param controller the Controller object to set
	 */
	public void setController(Controller controller) {
		this.controller = controller;
		if (controller != null) {
			this.options = controller.options;
		}
	}

	/** Set the local MainOptions object, if there is one.
	 * 
	 * @param options MainOptions object to set
	 */
	public void setOptions(MainOptions options) {
		this.options = options;
	}

	/**
	 * Checks the passed-in text for a MORE prompt.  Derived node classes
	 * should override this method to handle the MORE feature.
	 * 
	 * @param s current response text
	 * @return true if more is received.
	 */
	public boolean checkForMore(MutableString s)
			throws NodeFailedException {
		return false;
	}

	/** Skips backspace sequences (and spaces between them) in the incoming
	 *	data.
	 */
	protected void skipBackspaces() throws NodeFailedException {
		try {
			char c = '\b';
			char lastc = 0;
			in.mark(2);
			while (c == '\b' || (c == ' ' && lastc == '\b')) {
				in.mark(2);
				lastc = c;
				c = read(7000);
			}
			in.reset();
			
			// Skip spaces that are followed by more backspaces.
			in.mark(80);
			do {
				if (c != ' ') {
					in.reset();
					return;
				}
				c = read(7000);
			} while (c != '\b');
			skipBackspaces();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Allows derived node logic to indicate that certain commands should skip
	 * the MORE process.
	 */
	public boolean exemptFromMore(String s) {
		return false;
	}

	/** 
	 * Updates the device password if the node logic supports it.
	 */
	public void nodepw(String s) throws NodeFailedException {
		if (responsePrinter != null) {
			responsePrinter.println("Not supported on this node type.");
		}
	}

	/** Scans the device response for text that can be turned into hyperlinks.
	 *	Returns the response unchanged by default. */
	public String parseForHyperlinks(String response) {
		return response;
	}

	/** Returns any special hyperlink targets supported by the device. */
	public HyperlinkAction[] getHyperlinkOptions(String type, String value) {
		return null;
	}

	/** Returns true if commands sent to this node may be translated. */
	public boolean isTranslationAllowed() {
		return true;
	}

	/** True if this node type is in principle able to use SSH sessions to
	 * 	to communicate.  This does not guarantee that the actual device has
	 * 	been enabled for SSH connections. */
	public boolean isSSHCapable() {
		return false;
	}

	/** Returns true if the passed-in command logs out of the current node
	 * 	session. */
	public boolean isLogoutCommand(String command) {
		return false;
	}

	/** Returns true if the last command failed. */
	public boolean lastCommandFailed() {
		return lastCommandFailed;
	}

	/** Returns the Socket object associated with this Node object, if any. */
	public Socket getSocket() {
		return socket;
	}

	/** Returns the Connection object associated with this Node object, if any. */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * Pings the passed in address.  Must be overridden by node types that
	 * support ping.
	 * 
	 * @param address String to use for the ping destination
	 * @return	True if the ping was successful
	 * @throws NodeFailedException
	 */
	public boolean ping(String address, String vr) throws NodeFailedException {
		return false;
	}

	/**
	 * Passes the ConsoleHandler object for the external console window to this
	 * Node object so device output can be redirected there.
	 * 
	 * @param consoleHandler output handler for sent or received data
	 */
	public void setConsoleHandler(final ConsoleHandler consoleHandler) {
		console_out.setConsole(consoleHandler);
	}

	/**
	 * If there is a list of sensitive strings that should not be echoed to
	 * the console of local debug output, this method allows the calling method
	 * to pass them in.
	 * 
	 * @param hiddens
	 */
	public void setHiddenStrings(Vector hiddens) {
		hiddenStrings = hiddens;
		console_out.setHiddenStrings(hiddens);
	}

	/**
	 * Returns the millisecond time of the last ping reply in the device
	 * response, or -1 if none is found.
	 * 
	 * @return round trip time as provided by the device.
	 * @throws NodeFailedException
	 */
	public int getPingResult() throws NodeFailedException {
		int result = -1;
		String line;
		while ((line = this.readResponseLine(7)) != null) {
			if (line.indexOf("ms") != -1 ||
					line.indexOf("mSec") != -1) {
				if (line.indexOf("avg") == -1) {		// Not a summary line
					int msIndex = line.indexOf("ms");
					if (msIndex == -1) {
						msIndex = line.indexOf("mSec");
					}
					int numberIndex = msIndex - 1;
					while (numberIndex >= 0 && line.charAt(numberIndex) != '=' &&
							(line.charAt(numberIndex) == ' ' || line.charAt(numberIndex) == '.' ||
									Character.isDigit(line.charAt(numberIndex)))) {
						numberIndex--;
					}
					try {
						result = Math.round(Float.parseFloat(line.substring(numberIndex + 1, msIndex).trim()));
					} catch (NumberFormatException e) {
						// Weren't able to get the millisecond roundtrip time
					}
				}
			}
		}
		return result;
	}

	/**
	 * Sets a flag saying the command should be aborted if it times out.
	 * 
	 * @param b true to abort the command if it times out
	 */
	public void setAbortAfterTimeout(boolean b) {
		abortAfterTimeout = b;
	}

	/**
	 * Returns true if the last response was not received within the time
	 * allotted for it.
	 * 
	 * @return true if the previous response timed out
	 */
	public boolean getLastResponseTimedOut() {
		return unresponsive;
	}

	/**
	 * Aborts the current command if supported by the node logic.
	 *
	 * @param timeoutSeconds
	 * @return false by default
	 * @throws NodeFailedException
	 */
	public boolean abortCommand(int timeoutSeconds) throws NodeFailedException {
		return false;
	}

	/**
	 * Opens a logfile on the local machine to capture data from the device.
	 * Returns true if the logfile could be opened.
	 *
	 * @param logStream index of the log stream to use
	 * @param dir Directory to capture the device log file
	 * @param logfilename Optional logfile prefix
	 * @return true if the logfile could be created and the connection will be
	 * 	logged
	 */
	public boolean logToFile(int logStream, String dir, String logfilename) {

		// Close the log file if it was already open
		if (logfile[logStream] != null) {
			logfile[logStream].close();
		}
		logfile[logStream] = null;

		// Complete the log filename
		if (logfilename != null) {
			File f = new File(logfilename);
			logfilename = f.getName();
			if (logfilename.lastIndexOf('.') != -1) {
				logfilename = logfilename.substring(0, logfilename.lastIndexOf('.')) + '.';
			}
		} else {
			logfilename = emptyString;
		}
		logfilename += (new SimpleDateFormat("HHmmss")).format(new Date()) +
				'.' + this.name + ".log";

		// Create the log file
		logNativeOnly[logStream] = true;
		UniqueFile ufile = Utils.createUniqueFile((new File(dir, logfilename)).getAbsolutePath ());
		if (ufile != null) {
			
			// Create the new Log object
			logFileHandle[logStream] = new File(ufile.filename);
			this.logfilename[logStream] = ufile.filename;
			logfile[logStream] = new LogStream(ufile);
			logfile[logStream].setNodeInfo(getNodeInfo());
			controller.addPropertyChangeListener (logfile[logStream]);
			logfile[logStream].setLoggingEnabled ((Boolean)
					MainFrame.properties.get(MainFrame.PROP_DEFAULT_LOGGING_ON));

			if (controller != null) {
				controller.addTargetLogFile(new File(ufile.filename));
			}

			return true;
		}
		logFileHandle[logStream] = null;
		return false;
	}

	/**
	 * Opens a user logfile on the local machine named after the node.
	 * Returns true if the logfile could be opened.
	 *
	 * @param dir Directory to capture the device log file
	 * @param suffix Optional suffix appended to the filename
	 * @param datestamp	Set to true to append the current date to the filename
	 * @param append	Set to true if the file in question should be appended to
	 * 	not overwritten if it exists
	 * @param nativeonly	value for the native-only logging flag
	 * @return true if the logfile could be created and the connection will be
	 * 	logged
	 */
	public boolean logToUserFile(String dir, String suffix,
			boolean datestamp, boolean append, boolean nativeonly) {

		// Close the log file if it was already open
		if (logfile[1] != null) {
			logfile[1].close();
		}
		logfile[1] = null;

		// Complete the log filename
		String filename = name;
		if (datestamp) {
			filename += "_" + (new SimpleDateFormat("yyMMdd")).format(new Date());
		}
		if (suffix != null && suffix.length() > 0) {
			filename += "_" + suffix;
		}
		filename += ".log";

		// Create the log file
		logNativeOnly[1] = nativeonly;
		UniqueFile ufile = Utils.openUniqueFileStream((new File(dir, filename)).getAbsolutePath() , append);
		if (ufile != null) {
			logFileHandle[1] = new File(ufile.filename);
			logfile[1] = new LogStream(ufile);
			controller.addPropertyChangeListener (logfile[1]);
			logfile[1].setLoggingEnabled ((Boolean)
					MainFrame.properties.get(MainFrame.PROP_DEFAULT_LOGGING_ON));
			this.logfilename[1] = ufile.filename;
			return true;
		}
		logFileHandle[1] = null;
		return false;
	}

	/**
	 * Enables or disables the log flags for both logs on this device.
	 * 
	 * @return	a boolean[] array of length 2 indicating the logging state
	 * 	of each log file before the change.
	 */
	public boolean[] setLogfileEnabled (boolean b) {
		boolean[] originalstate = new boolean[] { this.logfileEnabled[0], this.logfileEnabled[1] };
		this.logfileEnabled[1] = this.logfileEnabled[0] = b;
		return originalstate;
	}

	/**
	 * Sets both log flags to the passed-in array values.
	 * 
	 * @return	a boolean[] array of length 2 indicating the logging state
	 * 	of each log file before the change.
	 */

	public boolean[] setLogfileEnabled (boolean[] b) {
		boolean[] originalstate = new boolean[] { this.logfileEnabled[0], this.logfileEnabled[1] };
		this.logfileEnabled[0] = b[0];
		this.logfileEnabled[1] = b[1];
		return originalstate;
	}

	/**
	 * Returns the name of the node before setName was last called on it.
	 *
	 * @return	the original name of the node.
	 */
	public String getOriginalNodeName() {
		if (alternateNodeName != null) {
			return alternateNodeName;
		}
		return name;
	}

	/**
	 * Returns true if the passed-in text may be shown as typeahead.
	 *
	 * @return	true by default
	 */
	protected boolean allowTypeAhead(String s) {
		return true;
	}

	/**
	 * Returns true if the passed-in device response marks the start of a
	 * new component.
	 *
	 * @return	false by default
	 */
	public boolean isStartOfNewComponent(String s) {
		return false;
	}

	/**
	 * Swaps this node for another node specified by nodeType and subtype
	 * values, using the NodeHandler object.  The connection stays open and
	 * the new node becomes the child of this node.
	 *
	 * @param nodeType
	 * @param nodeSubType
	 * @return true if the morph took place
	 */
	public boolean morph(int nodeType, int nodeSubType) throws NodeFailedException {
		if (nodeHandler != null) {
			Node newNode = nodeHandler.morph(this, nodeType, nodeSubType);
			if (newNode != null) {

				// Set the link between parent and child
				morphChild = newNode;
				newNode.morphParent = this;

				// Now populate the new node attributes.
				newNode.nodeInfo = (NodeInfo) nodeInfo.clone();
				newNode.socket = socket;
				newNode.in = in;
				newNode.out = out;
				newNode.conn_helper = conn_helper;
				newNode.connection = connection;
				newNode.address = address;
				newNode.portType = portType;
				newNode.neId = neId;
				newNode.username = username;
				newNode.password = password;
				newNode.setName(name);
				newNode.called = called;
				newNode.loggedIn = loggedIn;
				newNode.selected = true;
				newNode.morphed = true;
				newNode.serialConnection = serialConnection;
				newNode.serialPort = serialPort;
				newNode.translator = translator;
				newNode.console_out = console_out;
				newNode.responsePrinter = responsePrinter;
				newNode.alarmHandler = alarmHandler;
				newNode.nodeHandler = nodeHandler;
				newNode.controller = controller;
				newNode.promptAnswers = controller.promptAnswers;
				newNode.nodeType = nodeType;
				newNode.nodeInfo.nodeType = nodeType;
				newNode.postMorphSetup();

				// If a node type change is being tracked, point it at the
				// new node.
				if (newNode.controller.typeChangedNode != null) {
					newNode.controller.typeChangedNode = newNode;
				}
				newNode.controller.updateConnectionStatus();
				if (newNode.controller.mainFrame != null) {
					newNode.controller.mainFrame.updateContextSensitiveItems();
				}

				// Keep other session data that can be shared between nodes.
				newNode.sshSession = sshSession;
				newNode.sshTunnelSession = sshTunnelSession;
				newNode.sshTimer = sshTimer;
				newNode.proxy = proxy;
				newNode.scriptInProgress = scriptInProgress;
				newNode.script = script;
				newNode.logfile = logfile;
				newNode.logfileEnabled = logfileEnabled;
				newNode.logFileHandle = logFileHandle;
				newNode.logfilename = logfilename;
				this.morphPending = true;
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Swaps this node for the passed-in node using the NodeHandler object.
	 *
	 * @return true if the morph took place
	 */
	public boolean morph(Node toNode) throws NodeFailedException {
		if (nodeHandler != null) {
			Node newNode = nodeHandler.morph(this, toNode);
			if (newNode != null) {
				newNode.postMorphSetup();
				newNode.controller.updateConnectionStatus();
				if (newNode.controller.mainFrame != null) {
					newNode.controller.mainFrame.updateContextSensitiveItems();
				}

				this.morphPending = true;
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Swaps this node back to the passed-in node using the NodeHandler object.
	 *
	 * @return true if the demorph took place
	 */
	public boolean demorph(Node toNode) throws NodeFailedException {
		if (nodeHandler != null) {
			Node newNode = nodeHandler.demorph(this, toNode);
			if (newNode != null) {
				newNode.postMorphSetup();
				newNode.controller.updateConnectionStatus();
				if (newNode.controller.mainFrame != null) {
					newNode.controller.mainFrame.updateContextSensitiveItems();
				}

				this.morphPending = true;
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Creates a node of the passed-in type and subtype using the NodeHandler
	 * object, and links it as the child of fromNode.
	 *
	 * @param fromNode the Node object that becomes the parent
	 * @param nodeType the new node type
	 * @param nodeSubType the new node subtype
	 * @return true if the morph took place
	 */
	public boolean morph(Node fromNode, int nodeType, int nodeSubType) throws NodeFailedException {
		if (nodeHandler != null) {
			Node newNode = nodeHandler.morph(this, nodeType, nodeSubType);
			if (newNode != null) {

				// Set the link between parent and child
				fromNode.morphChild = newNode;
				newNode.morphParent = fromNode;

				// Now populate the new node attributes.
				newNode.nodeInfo = (NodeInfo) nodeInfo.clone();
				newNode.socket = socket;
				newNode.in = in;
				newNode.out = out;
				newNode.conn_helper = conn_helper;
				newNode.connection = connection;
				newNode.address = address;
				newNode.portType = portType;
				newNode.neId = neId;
				newNode.username = username;
				newNode.password = password;
				newNode.setName(name);
				newNode.called = called;
				newNode.loggedIn = loggedIn;
				newNode.selected = true;
				newNode.morphed = true;
				newNode.serialConnection = serialConnection;
				newNode.serialPort = serialPort;
				newNode.translator = translator;
				newNode.console_out = console_out;
				newNode.responsePrinter = responsePrinter;
				newNode.alarmHandler = alarmHandler;
				newNode.nodeHandler = nodeHandler;
				newNode.controller = controller;
				newNode.promptAnswers = controller.promptAnswers;
				newNode.nodeType = nodeType;
				newNode.nodeInfo.nodeType = nodeType;
				newNode.postMorphSetup();

				// If a node type change is being tracked, point it at the
				// new node.
				if (newNode.controller.typeChangedNode != null) {
					newNode.controller.typeChangedNode = newNode;
				}
				newNode.controller.updateConnectionStatus();
				if (newNode.controller.mainFrame != null) {
					newNode.controller.mainFrame.updateContextSensitiveItems();
				}

				// Keep other session data that can be shared between nodes.
				newNode.sshSession = sshSession;
				newNode.sshTunnelSession = sshTunnelSession;
				newNode.sshTimer = sshTimer;
				newNode.proxy = proxy;
				newNode.scriptInProgress = scriptInProgress;
				newNode.script = script;
				newNode.logfile = logfile;
				newNode.logfileEnabled = logfileEnabled;
				newNode.logFileHandle = logFileHandle;
				newNode.logfilename = logfilename;
				this.morphPending = true;
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Swaps this node back to its morph parent using the NodeHandler object,
	 * carrying the connection and session data over.
	 *
	 * @return true if the demorph took place
	 */
	public boolean demorph() throws NodeFailedException {
		if (nodeHandler != null) {
			Node newNode = nodeHandler.demorph(this, morphParent);
			if (newNode != null) {

				// Now populate the new node attributes.
				newNode.socket = socket;
				newNode.in = in;
				newNode.out = out;
				newNode.conn_helper = conn_helper;
				newNode.connection = connection;
				newNode.address = address;
				newNode.portType = portType;
				newNode.neId = neId;
				newNode.username = username;
				newNode.password = password;
				newNode.called = called;
				newNode.loggedIn = loggedIn;
				newNode.selected = true;
				newNode.morphed = true;
				newNode.serialConnection = serialConnection;
				newNode.serialPort = serialPort;
				newNode.translator = translator;
				newNode.console_out = console_out;
				newNode.responsePrinter = responsePrinter;
				newNode.alarmHandler = alarmHandler;
				newNode.nodeHandler = nodeHandler;
				newNode.controller = controller;
				newNode.promptAnswers = controller.promptAnswers;

				// The nodeType and nodeInfo.nodeType are kept from the parent.
				newNode.postMorphSetup();

				// If a node type change is being tracked, point it at the
				// new node.
				if (newNode.controller.typeChangedNode != null) {
					newNode.controller.typeChangedNode = newNode;
				}
				newNode.controller.updateConnectionStatus();
				if (newNode.controller.mainFrame != null) {
					newNode.controller.mainFrame.updateContextSensitiveItems();
				}

				// Keep other session data that can be shared between nodes.
				newNode.sshSession = sshSession;
				newNode.sshTunnelSession = sshTunnelSession;
				newNode.sshTimer = sshTimer;
				newNode.proxy = proxy;
				newNode.scriptInProgress = scriptInProgress;
				newNode.script = script;
				newNode.logfile = logfile;
				newNode.logfileEnabled = logfileEnabled;
				newNode.logFileHandle = logFileHandle;
				newNode.logfilename = logfilename;
				this.morphPending = true;
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Copies the connection and session data of this node to the passed-in
	 * node.  The morphParent and morphChild variables are not set.
	 *
	 * @param newNode the Node object to copy to
	 */
	public void copy(Node newNode) throws NodeFailedException {
		newNode.socket = socket;
		newNode.in = in;
		newNode.out = out;
		newNode.conn_helper = conn_helper;
		newNode.connection = connection;
		newNode.address = address;
		newNode.portType = portType;
		newNode.neId = neId;
		newNode.username = username;
		newNode.password = password;
		newNode.setName(name);
		newNode.called = called;
		newNode.loggedIn = loggedIn;
		newNode.selected = true;
		newNode.morphed = true;
		newNode.serialConnection = serialConnection;
		newNode.serialPort = serialPort;
		newNode.translator = translator;
		newNode.console_out = console_out;
		newNode.responsePrinter = responsePrinter;
		newNode.alarmHandler = alarmHandler;
		newNode.nodeHandler = nodeHandler;
		newNode.controller = controller;
		newNode.promptAnswers = controller.promptAnswers;
		newNode.postMorphSetup();

		// If a node type change is being tracked, point it at the new node.
		if (newNode.controller.typeChangedNode != null) {
			newNode.controller.typeChangedNode = newNode;
		}
		newNode.controller.updateConnectionStatus();
		if (newNode.controller.mainFrame != null) {
			newNode.controller.mainFrame.updateContextSensitiveItems();
		}

		// Keep other session data that can be shared between nodes.
		newNode.sshSession = sshSession;
		newNode.sshTunnelSession = sshTunnelSession;
		newNode.sshTimer = sshTimer;
		newNode.proxy = proxy;
		newNode.scriptInProgress = scriptInProgress;
		newNode.script = script;
		newNode.logfile = logfile;
		newNode.logfileEnabled = logfileEnabled;
		newNode.logFileHandle = logFileHandle;
		newNode.logfilename = logfilename;
	}

	/** Returns a custom toolbar button for this node type, if any. */
	public CLIButton getEmbeddedButton() {
		return null;
	}

	/**
	 * Returns true if the node should be logged out when it is deselected.
	 *
	 * @return false by default
	 */
	public boolean logoutOnDeselect() {
		return false;
	}

	/**
	 * Returns the last line of the device response received so far, which is
	 * saved in lastResponse.
	 *
	 * @return the last line of the response, without a leading CR
	 */
	public String getLastResponseLine() {
		if (lastResponse == null) {
			return null;
		}
		String lastline = null;
		if (lastResponse.lastIndexOf ("\n") != -1) {
			lastline = lastResponse.substring(lastResponse.lastIndexOf ("\n") + 1);
		} else {
			lastline = lastResponse.toString();
		}
		if (lastline.length() > 0 && lastline.charAt(0) == '\r') {
			lastline = lastline.substring(1);
		}
		return lastline;
	}

	/**
	 * Returns the FTP command used to list files.
	 *
	 * @param ftpProxy	True if the listing goes through a proxy
	 * @return "LIST" if not overloaded by a derived node class.
	 */
	public String getFTPListCommand(boolean ftpProxy) {
		return "LIST";
	}

	/**
	 * Returns a FileEntry for a FTP directory listing line.

	 * @param listing	Next line of a directory listing
	 * @return	A FileEntry if the listing is for a file, else null
	 */
	public FileEntry parseFTPList(String listing) {
		if (ftpFilenameOffset == -1 && listing.trim().endsWith(" .")) {
			ftpFilenameOffset = listing.lastIndexOf(" .") + 1;
		} else if (ftpFilenameOffset == -1 && (listing.trim().startsWith("-") || listing.trim().startsWith("d"))) {
			ftpFilenameOffset = listing.lastIndexOf(' ') + 1;
		}

		if (ftpFilenameOffset != -1 && listing.length() >= ftpFilenameOffset &&
				(listing.charAt(0) == 'd' || listing.charAt(0) == '-') && 
					(listing.charAt(1) == 'r' || listing.charAt(0) == 'r') && !listing.substring(ftpFilenameOffset).equals(".")) {
			String size = "", modified = "";
			int fieldindex = 0;
			int i;
			for (i = ftpFilenameOffset - 2; i > 0 && fieldindex < 4; i--) {
				if (listing.charAt(i) == ' ') {
					switch (fieldindex) {
					case 2:	
						modified = listing.substring (i + 1, ftpFilenameOffset);
					case 3:
						size = listing.substring (i, listing.indexOf (' ', i + 1));
						break;
					}
					fieldindex++;
					while (i > 0) {
						if (listing.charAt(i) == ' ') { i--; } else
							break;
					}
				}
			}
			return new FileEntry(
					listing.substring(ftpFilenameOffset).trim(), 
					size, modified,
					(listing.charAt(0) == 'd'));
		} else if (ftpFilenameOffset != -1) {
			StringTokenizer tok = new StringTokenizer (listing);
			try {
				String size = tok.nextToken();
				String modified = tok.nextToken() + " " + tok.nextToken();
				if (size.equals("size")) {
					ftpFilenameOffset = -1;
					return null;
				} else if (modified.equals("bytes received")) {
					return null;
				} else {
					String name = listing.substring (ftpFilenameOffset).trim();
					boolean dir = false;
					if (name.indexOf ("<DIR>") != -1) {
						dir = true;
						name = name.substring (0, name.indexOf ("<DIR>")).trim();
					}
					return new FileEntry(name, size, modified, dir);
				}
			} catch (Exception e) {
			}
		}

		if (listing.toLowerCase().indexOf ("size") != -1 && 
				listing.toLowerCase().indexOf ("name") != -1) {
			return null;
		}

		if (!listing.equals(".")) {
			boolean dir = false;
			dir = (listing.toUpperCase().indexOf ("<DIR>") != -1);
			return new FileEntry(listing, "", "", dir);
		}
		return null;
	}

	/**
	 * True if the node logic uses error markers around failed command output.
	 *
	 * @return true by default
	 */
	public boolean usesHatErrorMarkers() {
		return true;
	}

	/**
	 * Returns true if a failure of the passed-in command should be reported
	 * as an error.
	 *
	 * @param command	Command to check
	 * @return	false for null, "exit" and "logout", otherwise true
	 */
	public boolean errorWhenFailed(String command) {
		return (command != null && !command.equals("exit") && !command.equals("logout"));
	}

	/**
	 * Send characters to a device periodically to maintain a session that
	 * might otherwise time out.
	 * 
	 * @param interval number of seconds between signals
	 */
	public void startKeepAlive(int interval) {
		keepaliveInterval = interval * 1000;
		if (keepaliveTimerTask != null) {
			keepaliveTimerTask.cancel();
		}
		keepaliveTimerTask = new TimerTask() {
			public void run() {
				if (new java.util.Date().getTime() - lastSendTime > keepaliveInterval) {
					doKeepAlive();
				}
			}
		};
		if (timer == null) {
			timer = new Timer(true);
		}
		try {
			lastSendTime = new java.util.Date().getTime();
			timer.schedule(
					keepaliveTimerTask,
					1000,
					1000);
			keepaliveEnabled = true;
		} catch (IllegalStateException e) {}
	}

	/**
	 * Sends the signal to the node to maintain a session.  Can be overridden
	 * by derived node objects if necessary.
	 */
	public void doKeepAlive() {
		this.send(" \b".toCharArray());
		lastSendTime = new java.util.Date().getTime();
	}

	/**
	 * Stops sending keepalive characters to the device.
	 */
	public void stopKeepAlive() {
		if (keepaliveTimerTask != null) {
			keepaliveTimerTask.cancel();
		}
		keepaliveEnabled = false;
	}

	/**
	 * Returns true if the node requires a break to be sent before it can be
	 * logged into.
	 *
	 * @return false by default
	 */
	public boolean isBreakNeededToLogin() {
		return false;
	}

	/**
	 * Marks this node as logged in.  Can be overridden by derived node classes.
	 */
	public void loggedIn() {
		loggedIn = true;
	}

	/**
	 * Lets the user take manual control of the login.  Shows the manual
	 * connection dialog and waits until the user continues the automatic
	 * login, finishes the login, or aborts it.
	 *
	 * @return the result chosen in the manual connection dialog
	 * @throws NodeFailedException only if the connection fails
	 */
	public int doManualConnection() throws NodeFailedException {
		
		controller.term.print (this.lastResponse.toString());
		OutputStream terminal_out = new TerminalOutputStream(controller.term);
		conn_helper.addConnectionListener(terminal_out);


		// Show the manual connection dialog and wait until the user clicks
		// one of its buttons.
		if (controller != null && controller.mainFrame != null) {
			ManualConnectDialog mcd = new ManualConnectDialog (controller.mainFrame,
				new ManualConnectDialog.ManualConnectDialogListener() {
					public void manualControlComplete(ManualConnectDialog dialog, int response) {
						manualConnectResult = response;
						controller.wakeUp();
					}
				});
			Dimension mcdsize = mcd.getSize();
			Rectangle mfrect = controller.mainFrame.getBounds();
			Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
			mcd.setLocation (Math.min (mfrect.x + mfrect.width - mcdsize.width - 32, screensize.width - mcdsize.width),
					Math.min (mfrect.y + 100, screensize.height - mcdsize.height));

			in.mark (1024);
			waitforSilencePeriod (500);	// Let screen settle

			boolean lastPassThroughMode = controller.passThroughMode;
			controller.passThroughMode = true;			// Turn on pass-through mode for the block() call
			mcd.setVisible (true);

			controller.mainFrame.grabCLIFocus();
			
			boolean old_isPrompting = controller.cli.isPrompting();
			controller.cli.setPrompting (false);
			try {
				conn_helper.block();
			} catch (InterruptedException e) {
			} finally {
				controller.cli.setPrompting (old_isPrompting);
			}
			mcd.setVisible (false);
			controller.passThroughMode = lastPassThroughMode;
			
		}
		
		switch (manualConnectResult) {
		
		// If they restart the login process, reset the in buffer to where it was
		case 0:
			try {
				in.reset();
			} catch (IOException exc) {
			}
			controller.term.println();
			controller.term.println ("Continuing the automatic login process.  Please wait...");
			loggedIn = false;
			break;
			
		// If they finished the login manually, mark the node as logged in
		case 1:
			this.loggedIn = true;
			break;
			
		// If they cancel, then we break the connection
		case 2:
			hangup();
			called = false;
			controller.term.println();
			controller.term.println ("Aborting login...");
		}
		conn_helper.removeConnectionListener(terminal_out);
		return manualConnectResult;
	}

	/**
	 * Returns the BufferedInputStream from the physical device.
	 * 
	 * @return
	 */
	protected BufferedInputStream getInputStream() {
		return in;
	}

	/** 
	 * Retuurns the PrintWriter stream to write data to the device.
	 * 
	 * @return
	 */
	protected PrintWriter getOutputStream() {
		return this.out;
	}

	/**
	 * Switches the session to dumb terminal mode: device output goes straight
	 * to the terminal window and keystrokes are passed to the device.
	 */
	public void convertToDumbTerminal() {

		if (conn_helper == null || conn_helper.getReader() == null ||
				conn_helper.getWriter() == null) {
			return;
		}

		terminal_out = new TerminalOutputStream(controller.term);
		UID id = controller.getUID();
		if (id == null) {
			id = new UID();
			controller.setUID(id);
		}
		ResourceBundles.put(id, "CONTROLLER", controller);
		ResourceBundles.put(id, "CONNECTIONHELPER", conn_helper);
		ResourceBundles.put(id, "OUTPUTSTREAM", terminal_out);
		ResourceBundles.put(id, "TERMINAL", controller.cli);
		ResourceBundles.put(id, "KEYBOARD_OUT", node_InputPOS);

		conn_helper.addConnectionListener(terminal_out);
		conn_helper.removeConnectionListener(node_OutputPOS);
		controller.cli.addTerminalKeyListener(this);

		controller.setDumbTerminalMode(true);
		controller.setTabString(address);
		controller.mainFrame.updateTabNames();
		if (controller.collaboration != null) {
			controller.collaboration.startPlainTelnetMode();
		}
		controller.mainFrame.updateContextSensitiveItems();

		// Disable the command prompt while in dumb terminal mode.
		controller.cli.disableCommandPrompt();
	}

	/**
	 * Undoes the effect of the convertToDumbTerminal method.
	 */
	public void convertFromDumbTerminal() {
		conn_helper.addConnectionListener(node_OutputPOS);
		conn_helper.removeConnectionListener(terminal_out);
		controller.cli.removeTerminalKeyListener(this);
	}

	/**
	 * Called when a terminal keystroke is detected from the user.  The key
	 * strokes are sent to the device unless the CLI is prompting.
	 */
	public void keyTyped(TerminalKeyEvent e) {
		if (controller.cli.isPrompting() == false) {
			String s = e.getSequence();
			for (int i = 0; i < s.length(); i++) {
				send2(s.charAt(i));
			}
		}
	}

	/**
	 * Returns true if there was a problem during the login process.
	 * 
	 * @return
	 */
	public boolean getLoginFailure() {
		return loginFailure;
	}
}
