/*
 * Implements an rlogin client connection. Host, ports, user names, terminal type, speed and dump
 * file are set through the constructors or through the setters that the static factory maps point
 * to. open() connects through TimedSocket and runs login(), which sends the NUL-separated
 * handshake, checks the server's zero byte and answers a 0x80 window-size request. Afterwards
 * read() and the write methods pass text and bytes through the socket, and every byte sent or
 * received is logged to the ProtocolDump. setHostString must have resolved a host before open(),
 * and read/write need open() first, because in, out and socket are null until then.
 */
package garrovo.protocols.rlogin;

import garrovo.node.TimedSocket;
import garrovo.protocols.Connection;
import garrovo.protocols.ConnectionHelperInterface;
import garrovo.protocols.ConnectionPropertyChangeListener;
import garrovo.protocols.EOFException;
import garrovo.protocols.ProtocolDump;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

public class RloginHandler implements Connection, ConnectionHelperInterface {

	/** default time out in msec for TCP sockets */
	static final int DEFAULT_CONNECT_TIMEOUT = 10000;

	/**
	 * The zero byte ends each handshake field, and the server sends it back as its acknowledgment.
	 */
	public static final byte NULL = (byte) 0;
	/**
	 * login() compares the read value with the int literal 0x80; this byte constant is -128, so it
	 * would not equal the 128 that InputStream.read() returns.
	 */
	public static final byte WINDOW_SIZE_REQUEST = (byte) 0x80;
	/**
	 * Two 0xff bytes start each window-size message sent by sendWindowSize().
	 */
	public static final byte MAGIC_COOKIE[] = { (byte) 0xff, (byte) 0xff };

	public static final byte CR = (byte) '\r';
	public static final byte LF = (byte) '\n';
	// default EOL (end of line) byte for rlogin:
	public static final byte EOL = 23;

	static final String DEFAULT_HOST_STRING = "localhost";
	static final String DEFAULT_PORT_STRING = "513";
	static final String DEFAULT_LOCAL_PORT_STRING = "1023";
	static final String DEFAULT_TERMINAL_TYPE = "xterm";
	static final String DEFAULT_SPEED = "9600";

	/**
	 * Created when the field is initialised with the default file name; setDumpLog replaces it,
	 * and the full constructor always calls setDumpLog.
	 */
	protected ProtocolDump dumpLog = new ProtocolDump("rloginDump.txt");

	private String speed = DEFAULT_SPEED;
	private String terminal_type = DEFAULT_TERMINAL_TYPE;
	private String server_user_name = "";
	private String client_user_name = "";
	private String portString = DEFAULT_PORT_STRING;
	private String localPortString = DEFAULT_LOCAL_PORT_STRING;
	private String hostString = DEFAULT_HOST_STRING;
	private InetAddress hostAddress = null;

	static final int DEFAULT_WIDTH = 80;
	static final int DEFAULT_HEIGHT = 25;
	private int width = DEFAULT_WIDTH;
	private int height = DEFAULT_HEIGHT;

	private Socket socket;
	/**
	 * Field initialisers run in declaration order, so portString already holds "513" here and
	 * hostPort starts at 513 (localPort at 1023 below).
	 */
	private int hostPort = Integer.parseInt(portString);
	private int localPort = Integer.parseInt(localPortString);

	private OutputStream out;
	private InputStream in;
	/**
	 * 64 KiB (65536 bytes), used both as the minimum socket receive buffer in open() and as the
	 * chunk size of each read().
	 */
	private int readBufSize = 64 * 1024;

	// signal that is sent by the client to terminate a line:
	public static final byte[] SEND_CR = { CR};

	/**
	 * Registers only the factory descriptions; no host is resolved, so hostAddress stays null
	 * until setHostString is called.
	 */
	public RloginHandler() {
		// Constructions fill the shared maps in turn, so none changes them while another connection reads them.
		synchronized (factory_parms) {
		// Only the host is marked "mandatory"; every other key can be left out.
		factory_parms.put( HOST, "mandatory");
		factory_parms.put( CLIENT_USER_NAME, "optional");
		factory_parms.put( SERVER_USER_NAME, "optional");
		factory_parms.put( REMOTE_PORT, "optional");
		factory_parms.put( LOCAL_PORT, "optional");
		factory_parms.put( TERMINAL_TYPE, "optional");
		factory_parms.put( WINDOW_SIZE, "optional");
		factory_parms.put( SPEED, "optional");
		factory_parms.put( ALLOW_SEND_WINDOW_SIZE, "optional");
		factory_parms.put( DUMP_FILE, "optional");

		try {
			// getMethod looks up public methods, including inherited ones, on the runtime class,
			// so a subclass's overriding setters are the ones stored.
			factory_methods.put( HOST, getClass().getMethod( "setHostString", new Class[] { String.class}));
			factory_methods.put( CLIENT_USER_NAME, getClass().getMethod( "setClientUserName", new Class[] { String.class}));
			factory_methods.put( SERVER_USER_NAME, getClass().getMethod( "setServerUserName", new Class[] { String.class}));
			factory_methods.put( REMOTE_PORT, getClass().getMethod( "setPortString", new Class[] { String.class}));
			factory_methods.put( LOCAL_PORT, getClass().getMethod( "setLocalPortString", new Class[] { String.class}));
			factory_methods.put( TERMINAL_TYPE, getClass().getMethod( "setTerminalType", new Class[] { String.class}));
			// The two primitive int parameters match the two Integer values in the window_size
			// default array; reflective invocation unboxes them.
			factory_methods.put( WINDOW_SIZE, getClass().getMethod( "setWindowSize", new Class[] { Integer.TYPE, Integer.TYPE}));
			factory_methods.put( SPEED, getClass().getMethod( "setSpeed", new Class[] { String.class}));
			factory_methods.put( ALLOW_SEND_WINDOW_SIZE, getClass().getMethod( "setAllowSendWindowSize", new Class[] { Boolean.TYPE}));
			factory_methods.put( DUMP_FILE, getClass().getMethod( "setDumpLog", new Class[] { String.class}));
    } catch( SecurityException e) {
        e.printStackTrace();
		} catch( NoSuchMethodException e) {
			e.printStackTrace();
		}
		}

	}

	/**
	* Constructor for RloginHandler.
	*
	* @throws java.lang.Exception 
	*/
	public RloginHandler(String hostString, String client_user_name,
			String server_user_name) throws Exception {
		// Each shorter constructor fills in the missing values with defaults or null; the setters
		// then turn null into the defaults.
		this(hostString, DEFAULT_PORT_STRING, client_user_name,
				server_user_name);
	}

	/**
	* Constructor for RloginHandler.
	*
	* @throws java.lang.Exception 
	*/
	public RloginHandler(String hostString, String portString,
			String client_user_name, String server_user_name) throws Exception {
		this(hostString, portString, DEFAULT_LOCAL_PORT_STRING,
				client_user_name, server_user_name, null);
	}

	/**
	* Constructor for RloginHandler.
	*
	* @throws java.lang.Exception 
	*/
	public RloginHandler(String hostString, String portString,
			String localPortString, String client_user_name,
			String server_user_name) throws Exception {
		this(hostString, portString, localPortString, client_user_name,
				server_user_name, null);
	}

	/**
	* Constructor for RloginHandler.
	*
	* @throws java.lang.Exception 
	*/
	public RloginHandler(String hostString, String portString,
			String localPortString, String client_user_name,
			String server_user_name, String terminal_type) throws Exception {
		this(hostString, portString, localPortString, client_user_name,
				server_user_name, terminal_type, null);
	}

	/**
	* Constructor for RloginHandler.
	*
	* @throws java.lang.Exception 
	*/
	public RloginHandler(String hostString, String portString,
			String localPortString, String client_user_name,
			String server_user_name, String terminal_type, String speed)
			throws Exception {
		this(hostString, portString, localPortString, client_user_name,
				server_user_name, terminal_type, speed, null);
	}

	/**
	* Constructor for RloginHandler.
	*
	* @throws java.lang.Exception 
	*/
	public RloginHandler(String hostString, String portString,
			String localPortString, String client_user_name,
			String server_user_name, String terminal_type, String speed,
			String dumpFile) throws Exception {
		// Constructions fill the shared maps in turn, so none changes them while another connection reads them.
		synchronized (factory_parms) {
		factory_parms.put( HOST, "mandatory");
		factory_parms.put( CLIENT_USER_NAME, "optional");
		factory_parms.put( SERVER_USER_NAME, "optional");
		factory_parms.put( REMOTE_PORT, "optional");
		factory_parms.put( LOCAL_PORT, "optional");
		factory_parms.put( TERMINAL_TYPE, "optional");
		factory_parms.put( WINDOW_SIZE, "optional");
		factory_parms.put( SPEED, "optional");
		factory_parms.put( ALLOW_SEND_WINDOW_SIZE, "optional");
		factory_parms.put( DUMP_FILE, "optional");

		try {
			factory_methods.put( HOST, getClass().getMethod( "setHostString", new Class[] { String.class}));
			factory_methods.put( CLIENT_USER_NAME, getClass().getMethod( "setClientUserName", new Class[] { String.class}));
			factory_methods.put( SERVER_USER_NAME, getClass().getMethod( "setServerUserName", new Class[] { String.class}));
			factory_methods.put( REMOTE_PORT, getClass().getMethod( "setPortString", new Class[] { String.class}));
			factory_methods.put( LOCAL_PORT, getClass().getMethod( "setLocalPortString", new Class[] { String.class}));
			factory_methods.put( TERMINAL_TYPE, getClass().getMethod( "setTerminalType", new Class[] { String.class}));
			factory_methods.put( WINDOW_SIZE, getClass().getMethod( "setWindowSize", new Class[] { Integer.TYPE, Integer.TYPE}));
			factory_methods.put( SPEED, getClass().getMethod( "setSpeed", new Class[] { String.class}));
			factory_methods.put( ALLOW_SEND_WINDOW_SIZE, getClass().getMethod( "setAllowSendWindowSize", new Class[] { Boolean.TYPE}));
			factory_methods.put( DUMP_FILE, getClass().getMethod( "setDumpLog", new Class[] { String.class}));
    } catch( SecurityException e) {
        e.printStackTrace();
		} catch( NoSuchMethodException e) {
			e.printStackTrace();
		}
		}

		// Resolution happens here, so an unknown host makes the constructor throw
		// UnknownHostException.
		setHostString(hostString);
		setPortString(portString);
		setLocalPortString(localPortString);
		// A null user name keeps the previous value, which is "" for a new handler.
		setClientUserName(client_user_name);
		setServerUserName(server_user_name);
		setTerminalType(terminal_type);
		setSpeed(speed);
		// Called last, it replaces the dump log created at field initialisation; null keeps the
		// default file name.
		setDumpLog(dumpFile);
	}

	/**
	*
	* @see garrovo.protocols.Connection#open()
	*
	* @throws java.lang.Exception 
	*/
	public void open() throws Exception {
		try {
			dumpLog.dump('#', "Opening rlogin session to " + hostString + " "
					+ portString + " ...");
			// hostPort and localPort come from the string setters; hostAddress must already be
			// resolved.
			socket = TimedSocket.getSocket( hostAddress, hostPort, localPort, DEFAULT_CONNECT_TIMEOUT);
			// The buffer is only ever enlarged to 64 KiB, never shrunk.
			if (socket.getReceiveBufferSize() < readBufSize) {
				socket.setReceiveBufferSize(readBufSize);
			}
			out = socket.getOutputStream();
			in = new BufferedInputStream( socket.getInputStream());
			login();
		} catch (Exception e) {
			dumpLog.dump('#', e.getMessage());
			dumpLog.close();
			if (socket != null) socket.close();
			throw e; // throw the exception to the user
		}
	}

	/**
	* rlogin login procedure to establish the rlogin connection
	*/
	private void login() {
		// booleans to check if the terminal server employs
		// a terminal window size request
		boolean sendWindowSize = false;
		try {
			out.write(NULL);
			dumpLog.dump('>', NULL);
			out.write(client_user_name.getBytes());
			dumpLog.dump('>', client_user_name);
			out.write(NULL);
			dumpLog.dump('>', NULL);
			out.write(server_user_name.getBytes());
			dumpLog.dump('>', server_user_name);
			out.write(NULL);
			dumpLog.dump('>', NULL);
			out.write(terminal_type.getBytes());
			dumpLog.dump('>', terminal_type);
			out.write('/');
			dumpLog.dump('>', '/');
			out.write(speed.getBytes());
			dumpLog.dump('>', speed);
			out.write(NULL);
			dumpLog.dump('>', NULL);
			out.flush();

			// A read limit of 2 lets both answer bytes be pushed back if no window-size request
			// follows.
			in.mark(2); // mark the stream for a (possible subsequent) reset
			int[] response = new int[2];
			response[0] = in.read();
			// The first byte must be 0; any other byte, or -1 at end of stream, throws
			// EOFException, which is wrapped below.
			if (response[0] != 0) {
				throw new EOFException(); // denote bad or broken terminal server
			}
			response[1] = in.read();

			// A 0x80 after the zero means the server wants the window size; otherwise reset()
			// rewinds to the mark, so the zero byte and the byte after it are both returned again
			// by the next read().
			if (response[1] == 0x80) {
				sendWindowSize = true;
				dumpLog.dump('<', (byte) response[0]);
				dumpLog.dump('<', (byte) response[1]);
			} else
				// no window size request
				in.reset(); // resets the stream to the mark
		} catch (IOException e) {
			dumpLog.dump('#', e.getMessage());
			throw new RuntimeException(e);
		} catch (Exception e) {
			dumpLog.dump('#', e.getMessage());
			throw new RuntimeException(e);
		}
		// The window size is sent only after the handshake has fully succeeded.
		if (sendWindowSize) {
			sendWindowSize();
		}
	}

	/**
	* send the window size
	* (window size specified in characters, not pixels!)
	*/
	private void sendWindowSize() {
		// With sending disabled, both the answer to the server's request and updates from
		// setWindowSize are suppressed.
		if (!allow_send_window_size)
			return;
		try {
			// The message is 12 bytes: ff ff 's' 's', then rows, columns, x pixels and y pixels,
			// each as two high-then-low bytes. For 80 by 25: 00 19 for the rows (25/256=0,
			// 25%256=25) and 00 50 for the columns.
			out.write(MAGIC_COOKIE);
			dumpLog.dump('>', new String(MAGIC_COOKIE, 0, MAGIC_COOKIE.length));
			out.write('s');
			dumpLog.dump('>', 's');
			out.write('s');
			dumpLog.dump('>', 's');
			out.write((byte) (height / 256));
			dumpLog.dump('>', (byte) (height / 256));
			out.write((byte) (height % 256));
			dumpLog.dump('>', (byte) (height % 256));
			out.write((byte) (width / 256));
			dumpLog.dump('>', (byte) (width / 256));
			out.write((byte) (width % 256));
			dumpLog.dump('>', (byte) (width % 256));
			// pixel height and width are zero:
			out.write(0);
			// The log records the character '0' for each zero byte written.
			dumpLog.dump('>', '0');
			out.write(0);
			dumpLog.dump('>', '0');
			out.write(0);
			dumpLog.dump('>', '0');
			out.write(0);
			dumpLog.dump('>', '0');
		} catch (IOException e) {
			// Failures are only logged; the caller is not told.
			dumpLog.dump('#', e.getMessage());
		}
	}

	/**
	*
	* @see garrovo.protocols.Connection#read()
	*
	* @throws java.io.IOException 
	*/
	public String read() throws IOException {
		// A fresh 64 KiB buffer is allocated on every call.
		byte[] lStr = new byte[readBufSize];
		int len = -1;

		try {
			// read all available characters, but at least 1 (blocking read should do that)
			len = in.read( lStr, 0, readBufSize);

			// len never exceeds readBufSize; when the buffer was filled completely, the method
			// pauses 100 ms before returning the chunk.
			if (len >= readBufSize) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					dumpLog.dump('#', e.getMessage());
				}
			}
		} catch( InterruptedIOException exc) {
			dumpLog.dump('#', exc.getMessage());
			dumpLog.close();
			throw exc;
		} catch( IOException exc) {
			// cannot do anything about
			dumpLog.dump('#', exc.getMessage());
		} catch( Exception exc) {
			// cannot do anything about
			dumpLog.dump('#', exc.getMessage());
		}
		// A length of -1 means end of stream.
		if (len == -1) {
			EOFException e = new EOFException();
			dumpLog.dump('#', e.getMessage());
			dumpLog.close();
			throw e;
		}
		dumpLog.dump('<', lStr, 0, len);
		// Bytes are decoded with the platform default charset.
		return new String(lStr, 0, len);

	}

	/**
	*
	* @see garrovo.protocols.Connection#write(java.lang.String)
	*/
	public void write(String s) {
		try {
			// Encoded with the platform default charset. The data is logged only after a
			// successful flush; failures are logged and not thrown.
			out.write(s.getBytes());
			out.flush();
			dumpLog.dump('>', s);
		} catch (IOException e) {
			dumpLog.dump('#', e.getMessage());
		}
	}

	/**
	*
	* @see garrovo.protocols.Connection#println(java.lang.String)
	*/
	public void println(String s) {
		// Lines end with a single CR, the same byte that getEndOfLineSignal returns.
		write(s + "\r");
	}

	/**
	*
	* @see garrovo.protocols.Connection#print(java.lang.String)
	*/
	public void print(String s) {
		// Every LF becomes CR, so "a\nb" is sent as "a\rb".
		write(s.replace('\n', '\r'));
	}

	/**
	*
	* @see garrovo.protocols.Connection#write(byte[])
	*/
	public void write(byte b[]) {
		// The bytes are sent raw, without any charset conversion.
		try {
			out.write(b);
			out.flush();
			dumpLog.dump('>', b, 0, b.length);
		} catch (IOException e) {
			dumpLog.dump('#', e.getMessage());
		}
	}

	/**
	* Writes a single byte and flushes the stream.
	*/
	public void write(byte b) {
		try {
			out.write(b);
			out.flush();
			dumpLog.dump('>', b);
		} catch (IOException e) {
			dumpLog.dump('#', e.getMessage());
		}

	}

	/**
	* Writes a single character and flushes the stream.
	*/
	public void write(char c) {
		try {
			// OutputStream.write(int) keeps only the low 8 bits, so characters above 0xFF are
			// truncated.
			out.write(c);
			out.flush();
			dumpLog.dump('>', c);
		} catch (IOException e) {
			dumpLog.dump('#', e.getMessage());
		}
	}
	
	/**
	* @param dumpFile The dumpFile to set.
	*/
	public void setDumpLog(String dumpFile) {
		// null selects the default file name "rloginDump.txt".
		if (dumpFile == null)
			dumpLog = new ProtocolDump("rloginDump.txt");
		else
			dumpLog = new ProtocolDump(dumpFile);

	}

	/**
	* @param speed The speed to set.
	*/
	public void setSpeed(String speed) {
		// null falls back to "9600".
		this.speed = speed;
		if (speed == null)
			this.speed = DEFAULT_SPEED;
	}

	/**
	* @param terminal_type The terminal_type to set.
	*/
	public void setTerminalType(String terminal_type) {
		this.terminal_type = terminal_type;
		if (terminal_type == null)
			this.terminal_type = DEFAULT_TERMINAL_TYPE;
	}

	/**
	* @param server_user_name The server_user_name to set.
	*/
	public void setServerUserName(String server_user_name) {
		// null is ignored and the previous name is kept.
		if (server_user_name == null)
			return;
		this.server_user_name = server_user_name;
	}

	/**
	* @param client_user_name The client_user_name to set.
	*/
	public void setClientUserName(String client_user_name) {
		if (client_user_name == null)
			return;
		this.client_user_name = client_user_name;
	}

	/**
	* @param portString The portString to set.
	*/
	public void setPortString(String portString) {
		// hostPort is parsed again on each call; a non-numeric string throws
		// NumberFormatException.
		this.portString = portString;
		if (portString == null)
			this.portString = DEFAULT_PORT_STRING;
		this.hostPort = Integer.parseInt(this.portString);
	}

	/**
	* @param localPortString The localPortString to set.
	*/
	public void setLocalPortString(String localPortString) {
		this.localPortString = localPortString;
		if (localPortString == null)
			this.localPortString = DEFAULT_LOCAL_PORT_STRING;
		this.localPort = Integer.parseInt(this.localPortString);
	}

	/**
	* @param hostString The hostString to set.
	*/
	public void setHostString(String hostString) throws UnknownHostException {
		this.hostString = hostString;
		// now try to get the host's address
		hostAddress = InetAddress.getByName(this.hostString);
	}

	/**
	* @param width The width to set.
	* @param height The height to set.
	*/
	public void setWindowSize(int width, int height) {
		this.width = width;
		this.height = height;

		// Before the connection exists, the values are only stored, and they are sent only if the
		// server asks during login.
		if (socket != null && socket.isConnected()) {
			sendWindowSize();
		}
	}

	/**
	 * Enabled by default; cleared through setAllowSendWindowSize, which the factory maps to the
	 * allow_send_window_size key.
	 */
	private boolean allow_send_window_size = true;
	/**
	 * These strings are the keys of both factory maps and match the keys in
	 * DefaultRloginParameters.
	 */
	public final static String HOST = "host";
	public final static String CLIENT_USER_NAME = "client_user_name";
	public final static String SERVER_USER_NAME = "server_user_name";
	public final static String REMOTE_PORT = "remote_port";
	public final static String LOCAL_PORT = "local_port";
	public final static String TERMINAL_TYPE = "terminal_type";
	public final static String WINDOW_SIZE = "window_size";
	public final static String SPEED = "speed";
	public final static String ALLOW_SEND_WINDOW_SIZE = "allow_send_window_size";
	public final static String DUMP_FILE = "dump_file";

	/**
	* @param allowSendWindowSize The allowSendWindowSize to set.
	*/
	public void setAllowSendWindowSize(boolean allowSendWindowSize) {
		this.allow_send_window_size = allowSendWindowSize;
	}


	/*
	 * @see garrovo.protocols.Connection#close()
	 */
	public void close() throws IOException {
		// Closes the streams before the socket; dumpLog is closed only on the error and
		// end-of-stream paths of open() and read().
		if (in != null)
			in.close();
		if (out != null)
			out.close();
		if (socket != null)
			socket.close();
	}

	/**
	 * Static, so it is shared by every handler and refilled by each construction; the getter
	 * returns the live map itself.
	 */
	private final static HashMap factory_parms = new HashMap();

	public HashMap getConnectionFactoryParms() {
		return factory_parms;
	}

	/**
	 * Maps each parameter key to its setter Method, filled by every constructor under the lock on
	 * factory_parms.
	 */
	private final static HashMap factory_methods = new HashMap(); 

	public HashMap getConnectionFactoryMethods() {
		return factory_methods;
	}

	public String getThreadMessage() {
		// For example "host h1 on port 513".
		return "host "+hostString+" on port "+portString;
	}

	/**
	 * Listeners are ignored; this connection reports no property changes.
	 */
	public void addConnectionPropertyChangeListener( ConnectionPropertyChangeListener l) {
	}

	public void removeConnectionPropertyChangeListener( ConnectionPropertyChangeListener l) {
	}

	/**
	 * Only valid after open(), since socket is null until then; the same holds for setTimeout.
	 */
	public int getTimeout() throws IOException {
		return socket.getSoTimeout();
	}

	public void setTimeout( int ms) throws Exception {
		socket.setSoTimeout( ms);
	}

	/**
	 * Does nothing for rlogin.
	 */
	public void sendBreak() {
	}

	public byte[] getEndOfLineSignal() {
		return SEND_CR;
	}

	/**
	 * The signal is ignored, so getEndOfLineSignal keeps returning CR.
	 */
	public void setEndOfLineSignal( byte[] signal) {
	}

}
