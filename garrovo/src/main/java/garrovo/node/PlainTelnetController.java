/*
 * Runs one interactive terminal session to a remote device over a Telnet socket, a JSch SSH shell
 * channel, an RXTX serial port (optionally dialing a modem), or through a proxy UNIX node. call,
 * callSSH and callSerial each leave the shared in and out streams connected. After that, run()
 * loops on read(), which strips and answers Telnet option negotiation before the text reaches the
 * CLI, the console, the log files and the connection listeners. Keystrokes and scripted text go
 * out through keyPress, send and sendString. readChar, waitfor and waitforSilencePeriod consume
 * input one character at a time for scripted exchanges, changing the read timeout and restoring it
 * afterwards. The flags sessionCanceled, errorMessage, sessionClosed and morphed end the run()
 * loop, and lastSendTime drives the keepalive timer.
 */
package garrovo.node;

import garrovo.GarroVo;
import garrovo.Controller;
import garrovo.MainOptions;
import garrovo.ScriptController;
import garrovo.Utils;
import garrovo.log.LogManager;
import garrovo.term2.SubShell;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.prefs.Preferences;

public class PlainTelnetController implements Runnable {

	Controller controller;
	Socket socket;
	PrintWriter out;
	/**
	 * Input from whichever transport connected last: the Telnet socket, the SSH channel wrapped in
	 * a TimedInputStream, the serial port, or the stream adopted from a proxy node.
	 */
	BufferedInputStream in;

	public String errorMessage = null;
	public String name = null;
	public String address = null;
	public String sshUsername = null;
	public String sshPassword = null;
	/**
	 * Prompt text recorded by sshPromptPassword and shown by sshGetPassword; when still null the
	 * prompt is "Password".
	 */
	private String sshPasswordMessage = null;
	Session sshSession = null;
	ChannelShell sshChannel = null;
	public boolean managedCLI = false;
	/**
	 * Set when the SSH connect fails or the user answers the password prompt with nothing; it ends
	 * the run() loop and makes callSSH throw instead of opening a channel.
	 */
	public boolean sessionCanceled = false;
	public String abortErrorMessage = null;
	/**
	 * When true, nothing is exchanged with the host: run() just sleeps in 500 ms steps, and
	 * keyPress, sendString and send(char[]) write nothing.
	 */
	public boolean indirectConnection = false;
	public boolean sessionClosed = false;

	private int readBufSize = 4096;
	/**
	 * Receive buffer for read(); Telnet command bytes are removed from it in place by shifting the
	 * following bytes left.
	 */
	byte[] buf = new byte[readBufSize];
	public boolean sshMode = false;
	public boolean lineMode = false;
	/**
	 * The same object as in while an SSH session is open; it is kept with its own type so
	 * setTimeout can give SSH reads a timeout, as SO_TIMEOUT does for sockets.
	 */
	public TimedInputStream sshTimer = null;
	/**
	 * Line typed so far in line mode; it is created on demand and reset to null each time a CR
	 * sends it.
	 */
	public StringBuffer lineModeBuffer = null;
	public boolean sendWithCRLF = false;
	public Proxy proxy = null;
	public String serialSpeed = null;
	public String serialSettings = null;
	public Runnable logoutHandler = null;
	public boolean modempool = false;
	public SerialPort serialPort = null;
	public boolean serialConnection = false;
	/**
	 * Set by requestSendBreak and cleared by the run() loop, so the break is written by the
	 * reading thread between two reads.
	 */
	public boolean sendBreakRequested = false;
	public boolean markOnSend = false;
	public String script = null;
	public boolean scriptDebug = false;
	boolean terminalTypeNegotiated = false;
	public boolean running = false;
	/**
	 * Ends run() without printing errorMessage and without hanging up the selected node.
	 */
	public boolean morphed = false;

	int port = -1;

	ResponsePrinter logHandler = null;

	protected File[] logFile = { null, null };
	protected PrintWriter[] logWriter = { null, null };
	protected String[] logfilename = { null, null };
	protected boolean[] logfileEnabled = { true, true };

	/**
	 * Telnet command bytes held as signed Java bytes: (byte)255 is -1 and (byte)250 is -6, so IAC
	 * down to SB spans -1 to -6, and range checks on a command compare negative numbers.
	 */
	protected final byte IAC = (byte) 255;
	protected final byte DONT = (byte) 254;
	protected final byte DO = (byte) 253;
	protected final byte WONT = (byte) 252;
	protected final byte WILL = (byte) 251;
	protected final byte TTYPE = (byte) 24;
	protected final byte NAWS = 31;
	protected final byte SEND = 1;
	protected final byte IS = 0;
	protected final byte SB = (byte) 250;
	protected final byte SE = (byte) 240;

	public static final byte TSPEED = 32;
	public static final byte ENCRYPT = 38;
	public static final byte SGA = 3;
	public static final byte ECHO = 1;
	public static final byte BREAK = (byte) 243;

	public ConsoleHandler consoleHandler = null;
	public int screenrows = 25;
	public int screencols = 80;
	public boolean doingNaws = false;
	public boolean localEcho = false;

	private StringBuffer consoleBuffer = new StringBuffer();

	/**
	 * Indexed by command minus SB. For example, WILL (-5) minus SB (-6) gives index 1, "WILL"; IAC
	 * (-1) gives 5.
	 */
	private static final String[] telnetcode = { "SB", "WILL", "WONT", "DO", "DONT", "IAC" };

	/**
	 * When non-null, readChar hides these strings from the console echo, writing asterisks in
	 * their place.
	 */
	private Vector hiddenStrings = null;

	/**
	 * Filled by waitfor and appended to by waitforSilencePeriod; callSerial searches it for the
	 * modem's result codes.
	 */
	public MutableString lastResponse = new MutableString();

	private boolean keepaliveEnabled = false;
	private int keepaliveInterval = -1; // in milliseconds
	private TimerTask keepaliveTimerTask = null;
	private Timer timer = null;
	/**
	 * Time of the last send in milliseconds, or -1 before any send; the keepalive task sends only
	 * when this is older than keepaliveInterval.
	 */
	private long lastSendTime = -1;

	/**
	 * Receives each chunk returned by read(); keystrokes and other sent data are not passed to it.
	 */
	private Vector connectionListeners = new Vector();

	private NodeInfo nodeInfo = null;

	public PlainTelnetController() {
		controller = null;
		initialize();
	}

	public PlainTelnetController(Controller controller) {
		this.controller = controller;
		initialize();
	}

	/**
	 * Connects at once, using port 22 for SSH and 23 for Telnet unless the address carries a
	 * ":port" suffix. The console handler is taken from controller.nodeManager, so controller must
	 * not be null here.
	 */
	public PlainTelnetController(Controller controller, String address, boolean ssh, String sshUser, String sshPass, Proxy proxy) {
		this.controller = controller;
		this.consoleHandler = controller.nodeManager.consoleHandler;
		this.sshUsername = sshUser;
		this.sshPassword = sshPass;
		this.proxy = proxy;
		initialize();
		call(address, ssh ? 22 : 23, ssh, -1);
	}

	public PlainTelnetController(Controller controller, String address, int port, Proxy proxy) {
		this.controller = controller;
		this.proxy = proxy;
		initialize();
		call(address, port);
	}

	/**
	 * Same as the Telnet constructor above, but binds the local end of the socket to localport.
	 */
	public PlainTelnetController(Controller controller, String address, int port, int localport, Proxy proxy) {
		this.controller = controller;
		this.proxy = proxy;
		initialize();
		call(address, port, false, localport);
	}

	/**
	 * Builds a controller that connects to nothing; pass true to make it an indirect session (see
	 * indirectConnection).
	 */
	public PlainTelnetController(Controller controller, boolean indirect) {
		this.controller = controller;
		this.indirectConnection = indirect;
		initialize();
	}

	public void initialize() {
		// Pushes the current CLI size. Before a session exists this does nothing, because there is
		// no SSH channel yet and doingNaws is still false.
		cliSizeListener.run();
	}

	public void setConsoleHandler(ConsoleHandler consoleHandler) {
		this.consoleHandler = consoleHandler;
	}

	public void setLogHandler(ResponsePrinter rp) {
		logHandler = rp;
	}

	public void run() {
		running = true;
		// Send the current size first, then keep sending it on each CLI resize until the loop
		// ends; the listener is removed again in the cleanup below.
		cliSizeListener.run();
		if (controller != null)
			controller.mainFrame.addCLISizeListener(cliSizeListener);
		String s;
		// With a 500 ms read timeout, read() regularly throws InterruptedIOException while the
		// host is silent, so the loop keeps re-checking its exit flags and pending break requests.
		setTimeout(500);
		int count = 0;
		int emptyCount = 0;
		while (!sessionCanceled && errorMessage == null && !sessionClosed && !morphed) {
			// A script started with startScript runs to completion on this thread, and reading
			// pauses meanwhile; runScript clears script afterwards.
			if (script != null)
				runScript();
			else if (!indirectConnection) {
				try {
					s = read();
					print(s);
					count += s.length();
					if (s.length() == 0)
						emptyCount++;
					// Throttle floods of output. After 10000 characters or 10000 empty reads,
					// pause 100 ms when a main frame exists, then restart both counts. For
					// example, three full 4096-byte reads total 12288 characters and trigger the
					// pause.
					if (count > 10000 || emptyCount > 10000) {
						if (controller != null && controller.mainFrame != null) {
							try {
								Thread.sleep(100);
							} catch (Exception exc) {
							}
						}
						count = 0;
						emptyCount = 0;
					}
				} catch (InterruptedIOException exc) {
				}
			} else {
				try {
					Thread.sleep(500);
				} catch (InterruptedException exc) {
				}
			}
			// A pending break is sent here, after the current read returns; an IOException while
			// sending it is ignored.
			if (sendBreakRequested) {
				sendBreakRequested = false;
				try {
					sendBreak();
				} catch (IOException exc) {
				}
			}
		}
		// The logout handler runs before the error text is printed and before the node manager
		// hangs up.
		if (logoutHandler != null)
			logoutHandler.run();
		if (!morphed && errorMessage != null)
			print(errorMessage);
		// Detach from the controller, hand the prompt back to the CLI, and hang up the selected
		// node unless the session was morphed.
		if (controller != null) {
			controller.mainFrame.removeCLISizeListener(cliSizeListener);
			if (!morphed)
				controller.nodeManager.hangupFromSelected();
			controller.plainTelnetController = null;
			controller.setPromptingForCommand(true);
		}
		// Only log slot 0 is closed here, and only when the session ended with an error.
		if (errorMessage != null) {
			try {
				closeLogFile(0);
			} catch (Exception exc) {
			}
		}
		running = false;
	}

	/**
	 * Drains pending output for a limited time: at most 100 reads, stopping at the first read that
	 * times out after the given milliseconds. Unlike run(), it does not follow CLI resizes.
	 */
	public void run(int timeout) {
		String s;
		int passes = 0;
		boolean active = true;
		setTimeout(timeout);
		running = true;
		while (errorMessage == null && active && !sessionClosed && passes < 100 && !morphed) {
			try {
				s = read();
				print(s);
			} catch (InterruptedIOException exc) {
				active = false;
			}
			passes++;
		}
		running = false;
	}

	public boolean call(String address, int port) {
		return call(address, port, false, -1);
	}

	/**
	 * Returns true once in and out are connected. On failure it returns false and errorMessage
	 * holds the reason; a failed SSH attempt leaves its reason in abortErrorMessage instead.
	 */
	public boolean call(String calledAddress, int calledPort, boolean ssh, int localport) {
		boolean called = false;
		InetAddress hostaddress = null;
		address = calledAddress;
		port = calledPort;
		sshMode = ssh;
		String ipAddress;
		int colonIndex;

		errorMessage = null;
		if ((colonIndex = calledAddress.indexOf(':')) == -1) {
			ipAddress = calledAddress;
		} else {
			ipAddress = calledAddress.substring(0, colonIndex);
			try {
				calledPort = Integer.parseInt(calledAddress.substring(colonIndex + 1).trim());
			} catch (NumberFormatException exc) {
				errorMessage = "Invalid port: " + calledAddress.substring(colonIndex + 1) + "\n";
			} catch (IndexOutOfBoundsException exc) {
				// do nothing...
			}
		}
		if (errorMessage == null) {
			try {
				if (proxy == null) {
					if (!ssh) {
						hostaddress = InetAddress.getByName(ipAddress);
						// TimedSocket gives up the connect after 7000 ms.
						if (localport == -1)
							socket = TimedSocket.getSocket(hostaddress, calledPort, 7000);
						else
							socket = TimedSocket.getSocket(hostaddress, calledPort, localport, 7000);
						// The receive buffer is raised to at least 64 KiB so bursts of output
						// queue in the socket between reads.
						if (socket.getReceiveBufferSize() < 65536)
							socket.setReceiveBufferSize(65536);
						// Autoflush is on, but keyPress and the send methods still flush after
						// print because autoflush only acts on println.
						out = new PrintWriter(socket.getOutputStream(), true);
						in = new BufferedInputStream(socket.getInputStream());
						called = true;
					} else { // SSH mode
						try {
							// Here ipAddress has any ":port" removed, and calledPort already holds
							// the parsed port.
							called = callSSH(ipAddress, calledPort);
						} catch (NodeException exc) {
							called = false;
						}
					}
				} else { // if proxy is used
					// The proxy path hands the whole connect to a UNIX node configured with the
					// same address and credentials. It runs the node's proxy steps 1 to 5 in
					// order; a NodeException stops the steps and sets errorMessage. When the node
					// reports called, its streams, SSH objects and mode flags are adopted.
					UNIX node = new UNIX();
					node.proxy = proxy;
					node.address = calledAddress;
					node.sshMode = ssh;
					node.controller = controller;
					node.username = sshUsername;
					node.sshUser = sshUsername;
					node.sshPassword = sshPassword;
					node.password = sshPassword;
					node.phonenumber = calledAddress;
					node.serialSpeed = this.serialSpeed;
					node.serialSettings = this.serialSettings;
					node.sshUserInfo = getUserInfo();
					try {
						for (int i = 1; i <= 5; i++)
							node.proxyConnect(i);
					} catch (NodeException exc) {
						errorMessage = "Proxy connection failed.";
					}
					if (node.called) {
						name = node.name;
						socket = node.socket;
						in = node.in;
						out = node.out;
						sshMode = node.sshMode;
						sshTimer = node.sshTimer;
						lineMode = node.lineMode;
						localEcho = node.localEcho;
						sshSession = node.sshSession;
						sshChannel = node.sshChannel;
						called = true;
					}
				}
			} catch (UnknownHostException exc) {
				errorMessage = "Unknown host: " + ipAddress + "\n";
			} catch (InterruptedIOException exc) {
				// TimedSocket signals its 7000 ms limit with InterruptedIOException, reported as
				// no response; any other IOException is reported as a failed connect.
				errorMessage = "No response from " + ipAddress + ":" + calledPort + "\n";
			} catch (IOException exc) {
				errorMessage = "Connect failed for " + ipAddress + ":" + calledPort + "\n";
			}
		}
		return called;
	}

	protected boolean callSSH(String calledAddress) throws NodeException {
		return callSSH(calledAddress, 22, sshUsername, sshPassword);
	}

	protected boolean callSSH(String calledAddress, int port) throws NodeException {
		return callSSH(calledAddress, port, sshUsername, sshPassword);
	}

	/**
	 * Each exception, including JSch and stream failures, is rethrown as a NodeException, with its
	 * message also stored in abortErrorMessage. The caller must check sessionCanceled and
	 * abortErrorMessage to tell cancellation from failure.
	 */
	protected boolean callSSH(String calledAddress, int calledPort, String username, String password) throws NodeException {
		try {
			if (consoleHandler != null)
				consoleHandler.addText("Starting callSSH in ptc\n");
			port = calledPort;
			if (consoleHandler != null) {
				consoleHandler.addText("Creating JSch instance\n");
				// The JSch logger is global and is installed only when a console exists; it
				// enables every level and copies each message to the console.
				JSch.setLogger(new Logger() {

					private String[] levelnames = { "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };

					public boolean isEnabled(int level) {
						return true;
					}

					public void log(int level, String message) {
						if (consoleHandler != null)
							consoleHandler.addText(levelnames[level] + ": " + message + "\n");
					}
				});
			}
			JSch jsch = new JSch();
			String knownhostsfilename = GarroVo.sshKnownHostsFilename;
			try {
				// createNewFile leaves an existing file untouched and creates an empty one
				// otherwise, so setKnownHosts always has a file to read.
				File f = new File(knownhostsfilename);
				f.createNewFile();
				try { // In case known hosts file exists but is corrupt
					if (consoleHandler != null)
						consoleHandler.addText("Setting known hosts from " + knownhostsfilename + "\n");
					jsch.setKnownHosts(knownhostsfilename);
				} catch (Exception e) {
					// When JSch rejects the known-hosts file, it is replaced by an empty one, and
					// every previously stored host key is dropped.
					f.delete();
					if (consoleHandler != null)
						consoleHandler.addText("Known hosts file appears corrupt. Clearing...\n");
					f = new File(knownhostsfilename);
					f.createNewFile();
					jsch.setKnownHosts(knownhostsfilename);
				}
			} catch (IOException exc) {
			} catch (SecurityException exc) {
			}
			sshUsername = username;
			// A missing user name falls back to the local account name, and a missing password to
			// the empty string, which makes sshGetPassword prompt.
			if (sshUsername == null)
				sshUsername = System.getProperty("user.name");
			sshPassword = password;
			if (sshPassword == null)
				sshPassword = "";
			if (calledAddress.indexOf(":") != -1) { // deal with user-specified
				// port in hostname
				try {
					calledPort = Integer.parseInt(calledAddress.substring(calledAddress.indexOf(":") + 1).trim());
					// For example, "host:2222" becomes host "host" and port 2222; when the suffix
					// does not parse, both the address and the port stay unchanged.
					calledAddress = calledAddress.substring(0, calledAddress.indexOf(":"));
				} catch (Exception exc) {
				}
			}
			if (consoleHandler != null)
				consoleHandler.addText("\nCreating session with " + calledAddress + ":" + calledPort + " using SSH mode, with user '" + sshUsername
						+ "'\n");
			sshSession = jsch.getSession(sshUsername, calledAddress, calledPort);
			// JSch calls back into the UserInfo during connect to ask for passwords, show messages
			// and confirm host keys; see the ssh* methods below.
			sshSession.setUserInfo(getUserInfo());
			// Cancellation can also happen during connect, through an empty password answer in
			// sshGetPassword; the check after this block catches that case.
			if (!sessionCanceled) {
				Hashtable config = new Hashtable();
				// Only these ciphers are offered, in this order of preference, in both directions.
				config.put("cipher.s2c", "aes128-ctr,aes192-ctr,aes256-ctr,aes128-cbc,3des-cbc,blowfish-cbc");
				config.put("cipher.c2s", "aes128-ctr,aes192-ctr,aes256-ctr,aes128-cbc,3des-cbc,blowfish-cbc");
				sshSession.setConfig(config);
				if (consoleHandler != null)
					consoleHandler.addText("Connecting session\n");
				try {
					sshSession.connect();
				} catch (JSchException exc) {
					// Marking the session canceled here also stops the run() loop if it is already
					// running.
					sessionCanceled = true;
					throw new NodeException("SSH " + exc.getMessage());
				}
			}
			if (sessionCanceled)
				throw new NodeException("SSH session aborted");
			if (consoleHandler != null)
				consoleHandler.addText("Opening channel\n");
			sshChannel = (ChannelShell) sshSession.openChannel("shell");
			// X11 forwarding has to be configured before the channel is connected below.
			if (controller != null)
				controller.options.setupX11Forwarding(sshSession, sshChannel);
			// The shell's input is wrapped in a TimedInputStream so setTimeout can impose read
			// timeouts on it.
			out = new PrintWriter(sshChannel.getOutputStream(), true);
			in = sshTimer = new TimedInputStream(new BufferedInputStream(sshChannel.getInputStream()));
			if (consoleHandler != null)
				consoleHandler.addText("Connecting channel\n");
			sshChannel.connect();
			if (consoleHandler != null)
				consoleHandler.addText("Connected successfully\n");
			return true;
		} catch (Exception exc) {
			abortErrorMessage = exc.getMessage();
			throw new NodeException(exc.getMessage());
		}
	}

	/**
	 * Returns true only when the port opened and, with a modem, the dial got CONNECT. Errors go to
	 * errorMessage rather than being thrown, and a failed modem dial hangs up. serialConnection is
	 * set before anything is tried.
	 */
	public boolean callSerial(String portname, int speed, int databits, int parity, int stopbits, boolean useModem, String modemInitialization, String phoneNumber)
			throws NodeException {
		boolean called = false;
		CommPortIdentifier portId = null;
		serialConnection = true;
		try {
			try {
				portId = CommPortIdentifier.getPortIdentifier(portname);
			} catch (NoSuchPortException exc) {
				throw new Exception("No such port: " + portname);
			}
			// Checking ownership first gives a clearer message than the PortInUseException from
			// open.
			if (portId.isCurrentlyOwned())
				throw new Exception("Port " + portname + " is already in use.");
			try {
				// The open waits up to 2000 ms for the port to be released.
				serialPort = (SerialPort) portId.open("GarroVo", 2000);
			} catch (PortInUseException exc) {
				throw new Exception("Port " + portname + " is not available.");
			}
			try {
				in = new BufferedInputStream(serialPort.getInputStream());
			} catch (IOException exc) {
				throw new Exception("Problem opening input stream from " + portname + '.');
			}
			try {
				out = new PrintWriter(serialPort.getOutputStream(), true);
			} catch (IOException exc) {
				throw new Exception("Problem opening output stream to " + portname + '.');
			}
			// Input is polled through the read timeout rather than delivered through
			// data-available events. RTS/CTS hardware flow control is used in both directions.
			serialPort.notifyOnDataAvailable(false);
			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
			try {
				// The library takes stop bits before parity, which is the reverse of the order in
				// this method's parameters.
				serialPort.setSerialPortParams(speed, databits, stopbits, parity);
			} catch (Exception exc) {
				throw new Exception("Invalid parameters for " + portname + '.');
			}
		} catch (Exception exc) {
			errorMessage = exc.getMessage();
		}
		if (errorMessage == null) {
			if (useModem) {
				if (phoneNumber.trim().length() > 0) {
					// Modem commands need CR LF line endings, so sendString appends both until the
					// dial command has gone out.
					sendWithCRLF = true;
					if (modemInitialization != null && modemInitialization.trim().length() > 0)
						sendString(modemInitialization);
					sendString("AT");
					// The modem has 3000 ms to answer AT with OK.
					if (!waitfor(new String[] { "OK", "ok" }, 3000))
						errorMessage = "No response from local modem.";
					else { // got "OK" response from modem
						sendString("ATDT" + phoneNumber);
						sendWithCRLF = false;
						// Dialing can take up to 60 s before a result code arrives.
						if (waitfor(new String[] { "CONNECT", "BUSY", "NO CARRIER", "NO DIALTONE", "NO ANSWER", "VOICE" }, 60000)) {
							if (lastResponse.indexOf("CONNECT") >= 0)
								called = true;
							else {
								// All the codes are checked in turn, so if lastResponse holds more
								// than one, the one latest in this list sets the message.
								if (lastResponse.indexOf("BUSY") != -1)
									errorMessage = "The line is busy.";
								if (lastResponse.indexOf("NO CARRIER") != -1)
									errorMessage = "No carrier.";
								if (lastResponse.indexOf("NO DIALTONE") != -1)
									errorMessage = "No dialtone.";
								if (lastResponse.indexOf("NO ANSWER") != -1)
									errorMessage = "No answer.";
								if (lastResponse.indexOf("VOICE") != -1)
									errorMessage = "Voice line.";
							}
						} else
							errorMessage = "No answer.";
					}
				} else
					errorMessage = "No phone number.";
			} else
				called = true;
			if (errorMessage == null) {
				if (consoleHandler != null) {
					if (called)
						consoleHandler.addText("CLI*manager connected via ");
					else
						consoleHandler.addText("CLI*manager failed to connect via ");
					if (useModem)
						consoleHandler.addText("modem on " + portname + "\n");
					else
						consoleHandler.addText(portname + "\n");
				}
				// A newline nudges the remote side into printing a prompt once the link is up.
				send('\n');
			}
			if (!called)
				hangup();
		}
		return called;
	}

	/**
	 * Both variants forward every callback to the same private ssh* methods; the plain UserInfo is
	 * used only when the SSHUserInfo class cannot be loaded.
	 */
	private UserInfo getUserInfo() {
		try {
			return new SSHUserInfo(controller, sshPassword) {
				public String getPassword() {
					return sshGetPassword();
				}

				public String getPassphrase() {
					return sshGetPassphrase();
				}

				public boolean promptPassphrase(String s) {
					return sshPromptPassphrase(s);
				}

				public boolean promptPassword(String s) {
					return sshPromptPassword(s);
				}

				public void showMessage(String s) {
					sshShowMessage(s);
				}

				public boolean promptYesNo(String s) {
					return sshPromptYesNo(s);
				}
			};
		} catch (NoClassDefFoundError exc) {
			return new UserInfo() {
				public String getPassword() {
					return sshGetPassword();
				}

				public String getPassphrase() {
					return sshGetPassphrase();
				}

				public boolean promptPassphrase(String s) {
					return sshPromptPassphrase(s);
				}

				public boolean promptPassword(String s) {
					return sshPromptPassword(s);
				}

				public void showMessage(String s) {
					sshShowMessage(s);
				}

				public boolean promptYesNo(String s) {
					return sshPromptYesNo(s);
				}
			};
		}
	}

	private String sshGetPassword() {
		// A password stored in controller.hiddenPassword is used once and then cleared, so a later
		// prompt asks the user.
		if ((sshPassword == null || sshPassword.length() == 0) && controller.hiddenPassword != null) {
			sshPassword = controller.hiddenPassword;
			controller.hiddenPassword = null;
		}
		if (sshPassword == null || sshPassword.length() == 0) {
			SubShell shell = new SubShell(controller);
			controller.cli.setSubShell(shell);
			if (sshPasswordMessage == null)
				sshPasswordMessage = "Password";
			// The prompt text is the one JSch last passed to promptPassword. An empty or null
			// answer cancels the session, and JSch then receives that empty answer.
			sshPassword = shell.showQuestion(sshPasswordMessage + ": ", false);
			controller.cli.endSubShell();
			controller.term.println();
			if (sshPassword == null || sshPassword.length() == 0)
				sessionCanceled = true;
		}
		return sshPassword;
	}

	private String sshGetPassphrase() {
		// Key passphrases are not supported here: no passphrase is returned, and the prompt below
		// always declines.
		return null;
	}

	private boolean sshPromptPassphrase(String s) {
		return false;
	}

	private boolean sshPromptPassword(String s) {
		// Records JSch's prompt for sshGetPassword and agrees to be asked, so JSch goes on to call
		// getPassword.
		sshPasswordMessage = s;
		return true;
	}

	private void sshShowMessage(String s) {
		// A changed-host-key message is recognized by these two phrases. The fingerprint sentence
		// is cut out, up to ".\nPlease contact" when that text is present, and shown inside a
		// warning banner.
		if (s.indexOf("SOMETHING NASTY") != -1 && s.indexOf("The fingerprint for the ") != -1) {
			String key = s.substring(s.indexOf("The fingerprint for the "));
			if (key.indexOf(".\nPlease contact") != -1)
				key = key.substring(0, key.indexOf(".\nPlease contact"));
			print("******** WARNING ********\r\n");
			print("The key sent by the remote host does not match the expected fingerprint.\r\n");
			print("Either there is an eavesdropper (\"man-in-the-middle attack\"), or the\r\n");
			print("remote key has been changed.\r\n");
			print(Utils.lf2crlf(key.trim()) + "\r\n");
			print("If the remote key has been changed, remove the old key from the local\r\n");
			print("cache using \"SSH Host Keys\" in the Tools menu.\r\n");
		} else
			print(Utils.lf2crlf(s) + "\r\n");
	}

	private boolean sshPromptYesNo(String s) {
		// Confirmations that contain "The authenticity" concern a host key seen for the first
		// time. They are accepted without asking when the preference sshconfirminitialkeys is
		// false.
		boolean initialkey = s.indexOf("The authenticity") != -1;
		Preferences prefs = null;
		if (initialkey) {
			prefs = MainOptions.getInstance().getPreferences();
			if (!prefs.getBoolean("sshconfirminitialkeys", true))
				return true;
		}
		if (controller != null && controller.mainFrame != null) {
			SubShell shell = new SubShell(controller);
			controller.cli.setSubShell(shell);
			shell.cli.print(Utils.lf2crlf(s));
			String answer = shell.showQuestion(" [Yes/No]: ", true);
			controller.cli.endSubShell();
			shell.term.println();
			// Any answer starting with y or Y accepts; everything else rejects the key.
			return answer.toLowerCase().startsWith("y");
		}
		return true; // dumbterm prompts itself
	}

	/**
	 * Each resource is closed in turn; an exception from any close is swallowed, skips the
	 * remaining closes, and leaves sessionClosed false.
	 */
	public void hangup() {
		try {
			closeLogFile(0);
			if (socket != null)
				socket.close();
			if (sshSession != null)
				sshSession.disconnect();
			if (serialPort != null) {
				// Serial streams are closed before the port itself.
				in.close();
				out.close();
				serialPort.close();
			}
			sessionClosed = true;
		} catch (Exception exc) {
			// do nothing
		}
	}

	public void keyPress(char c) {
		// The 0xffff character, which stands for end of input, is dropped, although lastSendTime
		// is still refreshed below.
		if (c != (char) 0xffff && c != (char) -1) { // ignore these
			if (controller != null)
				controller.collaboration.sendPlainTelnetKeypress(c);
			// Local echo erases a backspace on screen with "\b \b" and shows Enter as CR LF.
			if (localEcho) {
				if (c == '\b')
					print("\b \b");
				else if (c == '\n')
					print("\r\n");
				else
					print("" + c);
			}
			// Enter is sent as CR. Telnet sends CR or CR LF depending on sendWithCRLF, while SSH
			// passes the CR through as a plain character.
			if (c == '\n')
				c = '\r';
			if (!lineMode) {
				if (!indirectConnection) {
					if (c == '\r' && !sshMode) {
						if (sendWithCRLF)
							out.print("\r\n");
						else
							out.print('\r');
					} else
						out.print(c);
					out.flush();
				}
			} else { // lineMode
				// In line mode nothing is sent until Enter; backspace edits the pending line. The
				// line then ends with LF, or CR LF when sendWithCRLF is set.
				if (lineModeBuffer == null)
					lineModeBuffer = new StringBuffer();
				if (!indirectConnection) {
					if (c == '\r') {
						out.print(lineModeBuffer.toString());
						if (!sendWithCRLF)
							out.print('\n');
						else
							out.print("\r\n");
						out.flush();
						lineModeBuffer = null;
					} else if (c == '\b') {
						if (lineModeBuffer.length() > 0)
							lineModeBuffer.deleteCharAt(lineModeBuffer.length() - 1);
					} else
						lineModeBuffer.append(c);
				}
			}
		}
		lastSendTime = new Date().getTime();
	}

	/**
	 * Unlike keyPress, this neither echoes locally nor notifies collaborators, and in line mode it
	 * expects Enter to arrive as '\r'.
	 */
	public void send(char c) {
		if (!lineMode) {
			out.print(c);
			out.flush();
		} else { // lineMode
			if (lineModeBuffer == null)
				lineModeBuffer = new StringBuffer();
			if (c == '\r') {
				out.write(lineModeBuffer.toString().toCharArray());
				// With sendWithCRLF set, the line ends with CR LF (13, 10); otherwise it ends with
				// LF alone.
				if (sendWithCRLF)
					out.write(13);
				out.write(10);
				out.flush();
				lineModeBuffer = null;
			} else if (c == '\b') {
				if (lineModeBuffer.length() > 0)
					lineModeBuffer.deleteCharAt(lineModeBuffer.length() - 1);
			} else
				lineModeBuffer.append(c);
		}
		lastSendTime = new Date().getTime();
		// Marking the input with a 1024-byte read limit lets a reader reset to where the response
		// to this character begins.
		if (markOnSend)
			in.mark(1024);
	}

	/**
	 * Writes one raw value, ignoring line mode, without flushing.
	 */
	public void send(int c) {
		out.write(c);
		lastSendTime = new Date().getTime();
	}

	public void sendString(String s) {
		sendString(s, true);
	}

	/**
	 * Sends a string, optionally terminated by a newline. The newline may be a
	 * combination of carriage return (<CR>) and line feed (<LF>), depending on
	 * the state of the <var>sendWithCRLF</var> variable.
	 * 
	 * @param s
	 *            The string to be sent
	 * @param newline
	 *            Indicates whether a newline should be sent
	 */
	public void sendString(String s, boolean newline) {
		// For example, sendString("AT") sends "AT\r\n" when sendWithCRLF is set and "AT\n"
		// otherwise.
		if (!indirectConnection) {
			if (newline) {
				if (sendWithCRLF)
					s = s + "\r";
				s = s + "\n";
			}
			// Collaborators see the exact text sent, line ending included.
			if (controller != null)
				controller.collaboration.sendPlainTelnetKeypress(s);
			out.print(s);
			out.flush();
			lastSendTime = new Date().getTime();
		}
	}

	public void send(char c[]) {
		if (!indirectConnection) {
			if (controller != null)
				controller.collaboration.sendPlainTelnetKeypress(new String(c));
			out.print(c);
			out.flush();
			lastSendTime = new Date().getTime();
		}
	}

	/**
	 * Only sets a flag; the run() loop sends the break after its current read.
	 */
	public void requestSendBreak() {
		sendBreakRequested = true;
	}

	public void sendBreak() throws IOException {
		if (serialPort == null) {
			// A modem-pool link gets three command strings. Each is followed by a 500 ms pause,
			// and the first two also wait up to 1 s for OK; any failure while waiting is ignored.
			if (modempool || (proxy != null && proxy.modempool)) {
				out.flush();
				send("+++at\r".toCharArray());
				try {
					Thread.sleep(500);
				} catch (Exception exc) {
				}
				try {
					waitfor("OK", 1);
				} catch (Exception exc) {
				}
				send("at\\B3\r".toCharArray());
				try {
					Thread.sleep(500);
				} catch (Exception exc) {
				}
				try {
					waitfor("OK", 1);
				} catch (Exception exc) {
				}
				send("ato0\r".toCharArray());
				try {
					Thread.sleep(500);
				} catch (Exception exc) {
				}
			} else {
				if (port >= 1024 && sshChannel == null) { // dedicated port and
															// Telnet (not SSH)
					out.flush();
					// Any text buffered in out is flushed first, so it reaches the host before the
					// IAC BREAK written straight to the socket.
					socket.getOutputStream().write(new byte[] { IAC, BREAK });
					out.flush();
				}
			}
		} else {
			try {
				// A serial break lasts 300 ms.
				serialPort.sendBreak(300);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Returns whatever the next read delivered, with Telnet negotiation removed and answered. It
	 * returns "" and sets errorMessage when the connection is closed, and throws
	 * InterruptedIOException when the read times out.
	 */
	public String read() throws InterruptedIOException {
		String returnValue;
		int len = -1, i, option, command;
		try {
			// When the SSH channel has reached EOF, it is treated as a closed connection without
			// blocking on a read.
			if (sshMode && sshChannel != null && sshChannel.isEOF()) {
				len = -1;
			} else
				len = in.read(buf, 0, readBufSize);
			// A completely full buffer means more data is probably waiting; the 100 ms pause lets
			// it accumulate for the next read.
			if (len >= readBufSize) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException exc) {
				}
			}
			if (!sshMode) {
				for (i = 0; i < len; i++) {
					// Telnet commands are parsed only outside SSH mode. A command may be split
					// across reads; in that case its remaining bytes are taken directly from the
					// stream.
					if (buf[i] == IAC) { // handle Telnet commands
						// The IAC byte is removed by shifting the rest of the buffer one place
						// left; the --len in the test below accounts for it.
						System.arraycopy(buf, i + 1, buf, i, readBufSize - i - 1);
						// If another byte is buffered, it is the command; otherwise the command is
						// read directly from the stream.
						if (i < --len) {
							command = buf[i];
							// A command byte other than IAC is removed from the buffer in the same
							// way.
							if (command != IAC) { // unless it's 255
								System.arraycopy(buf, i + 1, buf, i, readBufSize - i - 1);
								len--;
							}
						} else
							command = in.read();
						// Only the signed command bytes SB through DONT (-6 to -2) carry an option
						// byte; any other command is dropped without reading an option.
						if (command != IAC && command < 0 && command >= SB) {
							if (i < len) {
								option = buf[i];
								System.arraycopy(buf, i + 1, buf, i, readBufSize - i - 1);
								len--;
							} else
								option = in.read();
							// For example, the bytes IAC DO 31 log as "<- IAC DO 31", because DO
							// (-3) minus SB (-6) selects index 3.
							if (consoleHandler != null)
								consoleHandler.addText("<- IAC " + telnetcode[command - SB] + " " + option + "\n");
							// The subnegotiation is consumed up to SE and answered with terminal
							// type IS (0) "VT100".
							if (option == TTYPE && command == SB) { // handle terminal type:
																	// IAC SB TTYPE SEND IAC SE
								while (option != SE) {
									if (i < len) {
										option = buf[i];
										System.arraycopy(buf, i + 1, buf, i, readBufSize - i - 1);
										len--;
									} else
										option = (byte) in.read();
								}
								socket.getOutputStream().write(new byte[] { IAC, SB, TTYPE, 0, 'V', 'T', '1', '0', '0', IAC, SE });
								terminalTypeNegotiated = true;
								out.flush();
							}
							// The server's offer to suppress go-ahead is accepted.
							if (option == SGA && command == WILL) { // suppress
																	// go ahead
								out.flush();
								socket.getOutputStream().write(new byte[] { IAC, DO, (byte) option });
								out.flush();
							}
							// The host echoing (WILL) turns local echo off, and a request that
							// this side echo (DO) turns it on; each case sends the matching reply.
							// The main frame is then told the new echo state.
							if (option == ECHO) { // local echo
								out.flush();
								switch (command) {
								case WILL:
									localEcho = false;
									if (consoleHandler != null)
										consoleHandler.addText("-> IAC DO ECHO (1)\n");
									socket.getOutputStream().write(new byte[] { IAC, DO, (byte) option });
									break;
								case WONT:
									localEcho = false;
									if (consoleHandler != null)
										consoleHandler.addText("-> IAC DONT ECHO (1)\n");
									socket.getOutputStream().write(new byte[] { IAC, DONT, (byte) option });
									break;
								case DO:
									localEcho = true;
									if (consoleHandler != null)
										consoleHandler.addText("-> IAC WILL ECHO (1)\n");
									socket.getOutputStream().write(new byte[] { IAC, WILL, (byte) option });
									break;
								case DONT:
									localEcho = false;
									if (consoleHandler != null)
										consoleHandler.addText("-> IAC WONT ECHO (1)\n");
									socket.getOutputStream().write(new byte[] { IAC, WONT, (byte) option });
									break;
								}
								if (controller != null)
									controller.mainFrame.setLocalEcho(localEcho);
								out.flush();
							}
							// Terminal-speed and encryption options are refused in both
							// directions. A WILL for an option other than SGA, ECHO, TSPEED or
							// ENCRYPT gets no reply at all.
							if (option == TSPEED && command == WILL) { // serial
																		// speed
								out.flush();
								socket.getOutputStream().write(new byte[] { IAC, DONT, (byte) option });
								out.flush();
							}
							if (option == ENCRYPT && command == WILL) { // encryption
								out.flush();
								socket.getOutputStream().write(new byte[] { IAC, DONT, (byte) option });
								out.flush();
							}
							if (option == ENCRYPT && command == DO) {
								out.flush();
								socket.getOutputStream().write(new byte[] { IAC, WONT, (byte) option });
								out.flush();
							}
							// DO TTYPE and DO NAWS are accepted. Every other DO or DONT, except
							// ECHO, gets WONT.
							if ((command == DO || command == DONT) && option != ECHO) {
								// doing window size (option 31)
								if (command == DO && option == TTYPE || command == DO && option == NAWS) {
									out.flush();
									socket.getOutputStream().write(new byte[] { IAC, WILL, (byte) option });
									out.flush();
									// Accepting NAWS sends the current CLI size right away; later
									// resizes follow through cliSizeListener.
									if (option == NAWS) {
										doingNaws = true;
										if (controller != null)
											setWindowSize(controller.mainFrame.getCLIHeight(), controller.mainFrame.getCLIWidth());
									}
								} else { // refuse to participate in all remaining
											// options
									out.flush();
									socket.getOutputStream().write(new byte[] { IAC, WONT, (byte) option });
									out.flush();
								}
							}
						}
						// Step back so the loop's i++ re-examines position i, which now holds the
						// byte that followed the removed sequence.
						i--;
					}
					// Zero bytes are stripped from the data the same way, except when the buffer
					// holds a single byte.
					if (i < len && len > 1 && i >= 0 && buf[i] == 0) { // delete any nulls from
																		// reception stream
						System.arraycopy(buf, i + 1, buf, i, len - i - 1);
						len--;
					}
				}
			}
		} catch (InterruptedIOException exc) {
			throw exc;
		} catch (IOException exc) {
			errorMessage = "Lost connection to " + address + "\n";
		}
		// On a serial connection that is still open, a read returning -1 is reported as a timeout,
		// not as a closed link.
		if (serialConnection && len == -1 && serialPort != null && !sessionClosed)
			throw new InterruptedIOException("Timeout during PlainTelnetController.read()");
		else if (len == 0xffff || len == -1) { // check for an already-closed
												// socket
			errorMessage = "\r\nConnection closed.  Returning to CLI*manager mode.\n";
			returnValue = "";
		} else {
			// Bytes become text in the platform's default charset; both the log and the listeners
			// see this data with negotiation already removed.
			returnValue = new String(buf, 0, len);
			printToLogFile(returnValue);
			sendBufferToConnectionListeners(buf, 0, len);
		}
		return returnValue;
	}

	/**
	 * An IOException from one listener is ignored, so the remaining listeners still receive the
	 * chunk.
	 */
	private void sendBufferToConnectionListeners(byte[] buf, int offset, int len) {
		synchronized (this.connectionListeners) {
			for (Iterator i = connectionListeners.iterator(); i.hasNext();) {
				try {
					((ConnectionListener) i.next()).bufferReceived(buf, offset, len);
				} catch (IOException exc) {
					// ignore, keep going
				}
			}
		}
	}

	/**
	 * Add a connection listener, which will receive data read from the remote
	 * host as it is received.
	 * 
	 * @param l
	 *            the <code>ConnectionListener</code> to add
	 */
	public synchronized void addConnectionListener(ConnectionListener l) {
		connectionListeners.add(l);
	}

	/**
	 * Remove a connection listener.
	 * 
	 * @param l
	 *            the <code>ConnectionListener</code> to remove
	 */
	public synchronized void removeConnectionListener(ConnectionListener l) {
		connectionListeners.remove(l);
	}

	/**
	 * Reads a single character. A closed connection or an I/O failure becomes NodeFailedException,
	 * and a read timeout is rethrown as InterruptedIOException, except in SSH mode after EOF.
	 */
	public char readChar() throws InterruptedIOException, NodeFailedException {
		int readchar = 999, i;
		byte command, option;
		int temp;
		try {
			readchar = in.read();
			if (sshMode && readchar == -1)
				throw new NodeFailedException("Connection closed");
			// Each character is echoed to the console unless it continues a prefix of a hidden
			// string. In that case it is held in consoleBuffer until the string either completes,
			// when it is shown as asterisks, or stops matching.
			if (consoleHandler != null) {
				try {
					consoleBuffer.append((char) readchar);
					boolean hidden = false;
					if (hiddenStrings != null) {
						int consoleBufferLength = consoleBuffer.length();
						for (i = 0; i < hiddenStrings.size(); i++) {
							String s = hiddenStrings.get(i).toString();
							// For example, with hidden string "abc", the input "ab" is held back;
							// a following "c" prints "***", while "x" prints "abx".
							if (s.startsWith(consoleBuffer.toString())) {
								if (s.length() == consoleBufferLength) { // found
																			// one
									consoleBuffer.setLength(0);
									for (int j = 0; j < consoleBufferLength; j++)
										consoleBuffer.append('*');
								} else
									hidden = true;
							}
						}
					}
					if (!hidden) { // Don't write hidden strings to the console
									// buffer
						consoleHandler.addText(consoleBuffer.toString());
						consoleBuffer.setLength(0);
					}
				} catch (NullPointerException exc) {
				}
			}
			// Negotiation here mirrors read(), but works byte by byte from the stream and logs
			// every reply to the console.
			if ((byte) readchar == IAC) {
				temp = in.read();
				command = (byte) temp;
				// Only the signed range SB to IAC (-6 to -1) is treated as an option command;
				// anything else is only logged.
				if (command >= SB && command <= IAC) {
					temp = in.read();
					option = (byte) temp;
					if (consoleHandler != null)
						consoleHandler.addText("<- IAC " + telnetcode[command - SB] + " " + option + "\n");
					if (option == TTYPE && command == SB) { // terminal type:
															// IAC SB TTYPE SEND
															// IAC SE
						while (option != SE)
							option = (byte) in.read();
						out.flush();
						if (consoleHandler != null)
							consoleHandler.addText("-> IAC SB TTYPE IS VT100 IAC SE\n");
						socket.getOutputStream().write(new byte[] { IAC, SB, TTYPE, 0, 'V', 'T', '1', '0', '0', IAC, SE });
						terminalTypeNegotiated = true;
						out.flush();
					}
					if (option == SGA && command == WILL) { // suppress go ahead
						out.flush();
						if (consoleHandler != null)
							consoleHandler.addText("-> IAC DO SUPPRESS GO AHEAD (3)\n");
						socket.getOutputStream().write(new byte[] { IAC, DO, option });
						out.flush();
					}
					// Unlike read(), WILL ECHO is answered with DO without changing localEcho, and
					// the main frame is not told of echo changes.
					if (option == ECHO) {
						out.flush();
						switch (command) {
						case WILL:
							if (consoleHandler != null)
								consoleHandler.addText("-> IAC DO ECHO (1)\n");
							socket.getOutputStream().write(new byte[] { IAC, DO, option });
							break;
						case WONT:
							localEcho = false;
							if (consoleHandler != null)
								consoleHandler.addText("-> IAC DONT ECHO (1)\n");
							socket.getOutputStream().write(new byte[] { IAC, DONT, option });
							break;
						case DO:
							localEcho = true;
							if (consoleHandler != null)
								consoleHandler.addText("-> IAC WILL ECHO (1)\n");
							socket.getOutputStream().write(new byte[] { IAC, WILL, option });
							break;
						case DONT:
							localEcho = false;
							if (consoleHandler != null)
								consoleHandler.addText("-> IAC WONT ECHO (1)\n");
							socket.getOutputStream().write(new byte[] { IAC, WONT, option });
							break;
						}
						out.flush();
					}
					if (option == TSPEED && command == WILL) { // serial speed
						out.flush();
						if (consoleHandler != null)
							consoleHandler.addText("-> IAC DONT TSPEED (32)\n");
						socket.getOutputStream().write(new byte[] { IAC, DONT, option });
						out.flush();
					}
					if (option == ENCRYPT && command == WILL) { // encryption
						out.flush();
						if (consoleHandler != null)
							consoleHandler.addText("-> IAC DONT ENCRYPT (38)\n");
						socket.getOutputStream().write(new byte[] { IAC, DONT, option });
						out.flush();
					}
					if (option == ENCRYPT && command == DO) {
						out.flush();
						if (consoleHandler != null)
							consoleHandler.addText("-> IAC WONT ENCRYPT (38)\n");
						socket.getOutputStream().write(new byte[] { IAC, WONT, option });
						out.flush();
					}
					if ((command == DO || command == DONT) && option != ECHO) {
						// doing window size (option 31)
						if (command == DO && option == TTYPE || command == DO && option == NAWS) {
							out.flush();
							if (consoleHandler != null)
								consoleHandler.addText("-> IAC WILL " + option + "\n");
							socket.getOutputStream().write(new byte[] { IAC, WILL, option });
							out.flush();
							if (option == 31) {
								doingNaws = true;
								int windowHeight = 25;
								int windowWidth = 80;
								// Without a main frame, the size sent is 25 rows by 80 columns.
								try {
									windowHeight = controller.mainFrame.getCLIHeight();
									windowWidth = controller.mainFrame.getCLIWidth();
								} catch (NullPointerException exc) {
								}
								setWindowSize(windowHeight, windowWidth);
							}
						} else { // refuse to participate in all remaining
									// options
							out.flush();
							if (consoleHandler != null)
								consoleHandler.addText("-> IAC WONT " + option + "\n");
							socket.getOutputStream().write(new byte[] { IAC, WONT, option });
							out.flush();
						}
					}
				} else { // other non-option commands
					if (consoleHandler != null)
						consoleHandler.addText("<- IAC " + command + "\n");
				}
			}
		} catch (InterruptedIOException exc) {
			// A timeout after the SSH channel has hit EOF means the session is gone, so it becomes
			// NodeFailedException instead of a plain timeout.
			if (sshMode && sshChannel != null && sshChannel.isEOF())
				throw new NodeFailedException("Connection closed by foreign host.", exc);
			else
				throw exc;
		} catch (IOException exc) {
			throw new NodeFailedException("Connection closed by foreign host.", exc);
		}
		// A value of -1 is end of stream; 0xffff is treated the same way.
		if (readchar == 0xffff || readchar == -1)
			throw new NodeFailedException("Connection closed by foreign host.");
		else
			return (char) readchar;
	}

	/**
	 * Marks the session closed and closes both log slots, but leaves the socket, the SSH session
	 * and the serial port open; hangup closes those.
	 */
	public void closeSession() {
		sessionClosed = true;
		try {
			closeLogFile(0);
		} catch (IOException exc) {
		}
		try {
			closeLogFile(1);
		} catch (IOException exc) {
		}
	}

	public void setTimeout(int milliseconds) {
		try {
			// SSH reads are timed by the TimedInputStream wrapper, and Telnet reads by the
			// socket's SO_TIMEOUT. A NullPointerException, when neither exists, is ignored.
			if (sshSession == null)
				socket.setSoTimeout(milliseconds);
			else
				sshTimer.setTimeout(milliseconds);
		} catch (SocketException exc) {
		} catch (NullPointerException exc) {
		}
		// A serial port also gets the timeout; zero or a negative value disables the receive
		// timeout there.
		if (serialPort != null) {
			try {
				if (milliseconds > 0)
					serialPort.enableReceiveTimeout(milliseconds);
				else
					serialPort.disableReceiveTimeout();
			} catch (UnsupportedCommOperationException exc) {
				exc.printStackTrace();
			}
		}
	}

	public int getTimeout() {
		// For SSH this returns the JSch session's timeout, and 0 when no socket exists.
		if (sshSession != null)
			return sshSession.getTimeout();
		else {
			try {
				return socket.getSoTimeout();
			} catch (SocketException exc) {
			} catch (NullPointerException exc) {
			}
			return 0;
		}
	}

	/**
	 * Offers window-size reporting to the host. The size itself is sent once the host answers DO
	 * NAWS, in read() or readChar().
	 */
	public void requestNAWS() {
		if (!indirectConnection) {
			try {
				out.flush();
				socket.getOutputStream().write(new byte[] { IAC, WILL, NAWS });
				out.flush();
			} catch (IOException exc) {
			}
		}
	}

	/**
	 * SSH resizes the pseudo-terminal, while Telnet sends a NAWS subnegotiation, but only after
	 * NAWS was agreed. The stored screen size changes only when one of these happens.
	 */
	public void setWindowSize(int rows, int cols) throws IOException {
		if (!indirectConnection) {
			if (sshChannel != null && sshSession.isConnected()) {
				sshChannel.setPtySize(cols, rows, rows, cols); // this fails if
																// the session
																// hasn't been
																// connected
																// yet
				screenrows = rows;
				screencols = cols;
			} else {
				if (doingNaws) {
					screenrows = rows;
					screencols = cols;
					out.flush();
					// Width and height are each sent as two bytes, high byte first, then IAC SE.
					// For example, 132 columns by 43 rows sends 0,132,0,43.
					socket.getOutputStream().write(
							new byte[] { IAC, SB, NAWS, (byte) (cols / 256), (byte) (cols % 256), (byte) (rows / 256), (byte) (rows % 256), (byte) 255,
									(byte) 240 });
					out.flush();
				}
			}
		}
	}

	public void clear() {
		if (controller != null) {
			controller.termPanel.clearTerminal();
		}
	}

	public boolean findString(String s) {
		if (controller != null) {
			return controller.cli.findString(s);
		} else
			return false;
	}

	public String getLine(int index) {
		if (controller != null)
			return controller.cli.getLine(index);
		else
			return null;
	}

	/**
	 * The same text goes to the CLI, the log handler and the console, whichever of them are set.
	 */
	public void print(String s) {
		if (controller != null)
			controller.cli.print(s);
		if (logHandler != null)
			logHandler.print(s);
		if (consoleHandler != null)
			consoleHandler.addText(s);
	}

	/**
	 * Registered with the main frame while run() is active, so every CLI resize reaches the remote
	 * side through setWindowSize.
	 */
	private Runnable cliSizeListener = new Runnable() {
		public void run() {
			if (controller != null && controller.mainFrame != null)
				try {
					setWindowSize(controller.mainFrame.getCLIHeight(), controller.mainFrame.getCLIWidth());
				} catch (IOException exc) {
					// do nothing
				}
		}
	};

	/**
	 * Two independent log slots, 0 and 1. Calling again for a slot that is already open changes
	 * nothing and returns true, and an I/O error returns false.
	 */
	public boolean logToFile(int logtype, String label) {
		if (logWriter[logtype] != null)
			return true;
		try {
			// The HHmmss time of day is passed to LogManager when building the file name.
			String nowtime = new SimpleDateFormat("HHmmss").format(new Date());
			logFile[logtype] = new File(LogManager.makeLogFile(controller, label, nowtime, ".log"));
			logfilename[logtype] = logFile[logtype].getAbsolutePath();
			logWriter[logtype] = new PrintWriter(new BufferedWriter(new FileWriter(logFile[logtype])));
			// The header begins with a blank line, followed by the start time and program version.
			printlnToLogFile("");
			printlnToLogFile("Log started " + new Date() + " (CLI*manager " + GarroVo.versionString + ")");
		} catch (IOException exc) {
			return false;
		}
		return true;
	}

	/**
	 * Each open slot is flushed after every write, so the file is current even if the program
	 * stops abruptly.
	 */
	public void printToLogFile(String s) {
		for (int logtype = 0; logtype <= 1; logtype++) {
			if (s != null && logWriter[logtype] != null) {
				logWriter[logtype].print(s);
				logWriter[logtype].flush();
			}
		}
	}

	public void printlnToLogFile(String s) {
		if (s == null)
			return;
		if (s.endsWith("\r\n"))
			s = s.substring(0, s.length() - 1);
		else if (s.endsWith("\n"))
			s = s.substring(0, s.length());
		for (int logtype = 0; logtype <= 1; logtype++) {
			if (s != null && logWriter[logtype] != null) {
				logWriter[logtype].println(s);
				logWriter[logtype].flush();
			}
		}
	}

	/**
	 * LogManager finishes the file after it is closed, with the node info when one was set. The
	 * slot is reset to null even when it was not open.
	 */
	public void closeLogFile(int logtype) throws IOException {
		if (logWriter[logtype] != null) {
			logWriter[logtype].close();
			if (nodeInfo == null)
				LogManager.finishLogFile(logFile[logtype], logtype == 0, true);
			else
				LogManager.finishLogFile(logFile[logtype], logtype == 0, true, nodeInfo);
		}
		logWriter[logtype] = null;
	}

	/**
	 * Reads until lastResponse contains any of the strings, returning true, or until the timeout,
	 * returning false. The previous timeout is restored either way, except when
	 * NodeFailedException escapes.
	 */
	public boolean waitfor(String[] s, int timeoutMs) throws NodeFailedException {
		boolean found = false;
		int timeout = this.getTimeout();
		int inchar;
		int printIndex = 0;
		setTimeout(timeoutMs);
		lastResponse.clear();
		// lastResponse keeps at most 64 KiB, dropping old text from the front, so a match is
		// searched only in the most recent 64 KiB.
		lastResponse.setMaximumSize(65536);
		lastResponse.setAutoscroll(true);
		try {
			while (!found) {
				inchar = readChar();
				if (inchar == 0xffff)
					throw new NodeFailedException("Connection closed by foreign host.");
				lastResponse.append((char) inchar);
				// While a script runs, output is printed at each newline or after 100 unprinted
				// characters. printIndex counts characters since the clear, and subtracting
				// scrollCount turns it into a position in the current buffer.
				if (script != null && (inchar == '\n' || lastResponse.length + lastResponse.scrollCount - printIndex > 100)) { // for scripting only
					print(lastResponse.substring(printIndex - lastResponse.scrollCount));
					printIndex = lastResponse.length + lastResponse.scrollCount;
				}
				// Each array entry is searched in the whole collected text after every character,
				// so a match can span characters read on earlier passes.
				for (int sindex = 0; sindex < s.length && !found; sindex++)
					if (lastResponse.indexOf(s[sindex]) != -1)
						found = true;
			}
		} catch (InterruptedIOException exc) {
			found = false;
		}
		// Whatever arrived since the last print is flushed to the CLI, including text read before
		// a timeout.
		if (script != null && printIndex - lastResponse.scrollCount < lastResponse.length)
			print(lastResponse.substring(printIndex - lastResponse.scrollCount));
		setTimeout(timeout);
		return found;
	}

	/**
	 * Seconds are converted to milliseconds; for example, waitfor("OK", 1) waits up to 1000 ms.
	 */
	public boolean waitfor(String s, int timeoutSeconds) throws NodeFailedException {
		return waitfor(new String[] { s }, timeoutSeconds * 1000);
	}

	/**
	 * Collects everything until no character arrives for silenceLength milliseconds, then returns
	 * it and appends it to lastResponse. A closed connection restores the timeout and rethrows.
	 */
	public String waitforSilencePeriod(int silenceLength) throws NodeFailedException {
		StringBuffer lastLine = new StringBuffer(128);
		StringBuffer localLastResponse = new StringBuffer(1024);
		char inchar;
		int lasttimeout = -1; // -1 means the previous timeout is not restored
		try {
			lasttimeout = this.getTimeout();
		} catch (Exception exc) {
		}
		// Each quiet gap longer than this ends the loop through InterruptedIOException, caught
		// below.
		setTimeout(silenceLength);
		int index = 0;
		boolean done = false;
		try {
			while (!done) {
				localLastResponse.append(inchar = readChar());
				// On a serial connection, the 0xffff character also ends the collection.
				if (serialConnection && inchar == '\uffff')
					done = true;
				if (inchar != 0)
					lastLine.append(inchar);
				index++;
				if (inchar == '\n')
					lastLine = new StringBuffer(128);
			}
		} catch (NodeFailedException exc) {
			if (lasttimeout != -1)
				setTimeout(lasttimeout);
			throw exc;
		} catch (InterruptedIOException exc) {
		}
		if (lasttimeout != -1)
			setTimeout(lasttimeout);
		lastResponse.append(localLastResponse.toString());
		return localLastResponse.toString();
	}

	/**
	 * Stores the script only; the run() loop executes it on its own thread on the next pass.
	 */
	public void startScript(String script, boolean debugMode) {
		this.scriptDebug = debugMode;
		this.script = script;
	}

	public void runScript() {
		String command = "";
		if (scriptDebug)
			command = "-debug ";
		// The script path is quoted, after an optional debug flag. For example, debug mode with
		// script x.scr gives -debug "x.scr".
		command += "\"" + script + "\"";
		ScriptController scriptcontroller = new ScriptController(controller, command);
		scriptcontroller.run();
		script = null;
	}

	public void setLogoutHandler(Runnable r) {
		logoutHandler = r;
	}

	public PrintWriter getOut() {
		return out;
	}

	public void setNodeInfo(NodeInfo ni) {
		this.nodeInfo = ni;
	}

	public NodeInfo getNodeInfo() {
		return nodeInfo;
	}

	/**
	 * Turning keepalive on uses a 30 s idle interval; calling with the current state does nothing.
	 */
	public void setKeepAliveEnabled(boolean b) {
		if (b == true) {
			if (!keepaliveEnabled) { // start keeping alive
				startKeepAlive(30);
			}
		} else {
			if (keepaliveEnabled) { // stop keeping alive
				stopKeepAlive();
			}
		}
		keepaliveEnabled = b;
	}

	public boolean isKeepAliveEnabled() {
		return keepaliveEnabled;
	}

	/**
	 * Replaces any previous keepalive task. The new task checks every 5 s, starting after 5 s, and
	 * sends a space followed by a backspace when nothing has been sent for the given number of
	 * seconds.
	 */
	public void startKeepAlive(int seconds) {
		keepaliveInterval = seconds * 1000;
		if (keepaliveTimerTask != null) // first cancel any old timer task
			keepaliveTimerTask.cancel();
		keepaliveTimerTask = new TimerTask() {
			public void run() {
				// For example, with 30 s, a session idle for 31 s gets the space and backspace at
				// the next 5 s check. That send updates lastSendTime, which starts the wait over.
				if (new Date().getTime() - lastSendTime > keepaliveInterval) { // long time has elapsed
																				// since last send
					send(" \b".toCharArray()); // send a space followed by a
												// backspace
				}
			}
		};
		if (timer == null)
			timer = new Timer(true); // true indicates timer will be run as
										// daemon
		try {
			// schedule throws IllegalStateException if the timer has been canceled; the exception
			// is ignored and keepalive then stays off.
			timer.schedule(keepaliveTimerTask, 5000, 5000);
			keepaliveEnabled = true;
		} catch (IllegalStateException exc) {
		}
	}

	/**
	 * Cancels only the task; the daemon timer is kept for a later startKeepAlive.
	 */
	public void stopKeepAlive() {
		if (keepaliveTimerTask != null)
			keepaliveTimerTask.cancel();
		keepaliveEnabled = false;
	}

}
