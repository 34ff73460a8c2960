package garrovo.protocols.serial;

import garrovo.protocols.Connection;
import garrovo.protocols.ConnectionHelperInterface;
import garrovo.protocols.ConnectionPropertyChangeListener;
import garrovo.protocols.EOFException;
import garrovo.protocols.ProtocolDump;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SerialHandler implements Connection, SerialPortEventListener, ConnectionHelperInterface {
	
	final static int DEFAULT_CONNECT_TIMEOUT = 2000; //ms 
	public static final byte CR = 0x0D;
	public static final byte LF = 0x0A; 
	public static final byte EOL = 0x17;
	final static int DEFAULT_SPEED = 9600;

	//Log of all bytes sent and received.
	protected ProtocolDump dumpLog = new ProtocolDump("serialDump.txt");
	private String commPort = null;
	private CommPortIdentifier portId = null;
	private RXTXPort serialPort = null;
	private int speed=DEFAULT_SPEED; //Default speed
        private int databits=8;
        private int parity = SerialPort.PARITY_NONE;
        private int stopbits = SerialPort.STOPBITS_1;
	private OutputStream out;
	private InputStream in;
	private int readBufSize = 65536;
	
	private Object readLock = new Object();
	
	public final static byte[] SEND_CR = {CR};
	
	private boolean XON_XOFF=false;
	private boolean RTS_CTS=false;
	
        /** List of classes that implement ConnectionPropertyChangeListener
         * who want to receive events when the status of the connection
         * changes.
         */
	private Vector<ConnectionPropertyChangeListener> 
		connection_status_listeners = new Vector<ConnectionPropertyChangeListener>();
	
	/** Keys for the HashTable of parameters which are used by all SerialHandler instances. **/
	public static final String COMM_PORT = "comm_port";
	public static final String SPEED = "speed";
	public static final String DATABITS = "databits";
	public static final String PARITY = "parity";
	public static final String STOPBITS = "stopbits";
	public static final String RTSCTS = "rtscts";
	public static final String XONXOFF = "xonxoff";
	public static final String DUMP_FILE = "dump_file";

	public SerialHandler()
	{
		// Constructions fill the shared maps in turn, so none changes them while another connection reads them.
		synchronized (factory_parms) {
		factory_parms.put(COMM_PORT, "mandatory");
		factory_parms.put(SPEED, "optional");
		factory_parms.put(DATABITS, "optional");
		factory_parms.put(PARITY, "optional");
		factory_parms.put(STOPBITS, "optional");
		factory_parms.put(RTSCTS, "optional");
		factory_parms.put(XONXOFF, "optional");
		factory_parms.put(DUMP_FILE, "optional");
		try {
			factory_methods.put(COMM_PORT, this.getClass().getMethod("setPort", String.class));
			factory_methods.put(SPEED, this.getClass().getMethod("setSpeed", String.class));
			factory_methods.put(DATABITS, this.getClass().getMethod("setDatabits", String.class));
			factory_methods.put(PARITY, this.getClass().getMethod("setParity", String.class));
			factory_methods.put(STOPBITS, this.getClass().getMethod("setStopbits", String.class));
			factory_methods.put(RTSCTS, this.getClass().getMethod("setRtsCts", boolean.class));
			factory_methods.put(XONXOFF, this.getClass().getMethod("setXonXoff", boolean.class));
			factory_methods.put(DUMP_FILE, this.getClass().getMethod("setDumpLog", String.class));
		} catch (SecurityException e) {
			e.printStackTrace();   /* Should never happen, since I've coded this! */
		} catch (NoSuchMethodException e) {
			e.printStackTrace();   /* Should never happen, since I've coded this! */
		}
	}
	}

	
	/** Constructor - Port only **/
	public SerialHandler(String portName) throws Exception {
		this(portName, null);
	}

	/** Constructor - Port, Speed **/
	public SerialHandler(String portName, String speed) throws Exception {
		this(portName, speed, null);
	}

	/** Constructor - Port, Speed, Databits **/
	public SerialHandler(String portName, String speed, String databits)	throws Exception {
		this(portName, speed, databits, null);		
	}
	
	/** Constructor - Port, Speed, Databits, Parity **/
	public SerialHandler(String portName, String speed, String databits, String parity)  
	throws Exception {
		this(portName, speed, databits, parity, null);		
	}
		
	/** Constructor - Port, Speed, Databits, Parity, Stopbits **/
	public SerialHandler(String portName, String speed, String databits, String parity, String stopbits)  
	throws Exception {
		this(portName, speed, databits, parity, stopbits, null);		
	}
	
	/** Constructor - Port, Speed, Databits, Parity, Stopbits, Dumpfile **/
	public SerialHandler(String portName, String speed, String databits, String parity, String stopbits, String dump_file)  
	throws Exception {

		// Constructions fill the shared maps in turn, so none changes them while another connection reads them.
		synchronized (factory_parms) {
		factory_parms.put(COMM_PORT, "mandatory");
		factory_parms.put(SPEED, "optional");
		factory_parms.put(DATABITS, "optional");
		factory_parms.put(PARITY, "optional");
		factory_parms.put(STOPBITS, "optional");
		factory_parms.put(RTSCTS, "optional");
		factory_parms.put(XONXOFF, "optional");
		factory_parms.put(DUMP_FILE, "optional");
		try {
			factory_methods.put(COMM_PORT, this.getClass().getMethod("setPort", String.class));
			factory_methods.put(SPEED, this.getClass().getMethod("setSpeed", String.class));
			factory_methods.put(DATABITS, this.getClass().getMethod("setDatabits", String.class));
			factory_methods.put(PARITY, this.getClass().getMethod("setParity", String.class));
			factory_methods.put(STOPBITS, this.getClass().getMethod("setStopbits", String.class));
			factory_methods.put(RTSCTS, this.getClass().getMethod("setRtsCts", boolean.class));
			factory_methods.put(XONXOFF, this.getClass().getMethod("setXonXoff", boolean.class));
			factory_methods.put(DUMP_FILE, this.getClass().getMethod("setDumpLog", String.class));
		} catch (SecurityException e) {
			e.printStackTrace();   /* Should never happen, since I've coded this! */
		} catch (NoSuchMethodException e) {
			e.printStackTrace();   /* Should never happen, since I've coded this! */
		}
		}

		setPort(portName);
		setSpeed(speed);
		setDatabits(databits);
		setParity(parity);
		setStopbits(stopbits);
		setDumpLog(dump_file);
	}
	
	/**
	 * @see Connection#open
	 */
	public void open() throws Exception {
		try {
			dumpLog.dump('#', "Opening local serial session on "+commPort+" ...");
			// Waits up to DEFAULT_CONNECT_TIMEOUT (2000 ms) for the port; portId must already be
			// set by setPort, so the no-argument constructor needs setPort before open.
			serialPort = portId.open(this.getClass().getName(), DEFAULT_CONNECT_TIMEOUT);
			out = serialPort.getOutputStream();
			in = serialPort.getInputStream();
			// The listener must be registered before read() is used, because read() only proceeds
			// after serialEvent notifies readLock.
			serialPort.addEventListener(this);
			serialPort.notifyOnDataAvailable(true);
			serialPort.notifyOnBreakInterrupt(true);
			serialPort.notifyOnCarrierDetect(true);
			serialPort.notifyOnCTS(true);
			serialPort.notifyOnDSR(true);
			serialPort.notifyOnFramingError(true);
			serialPort.notifyOnOutputEmpty(true);
			serialPort.notifyOnOverrunError(true);
			serialPort.notifyOnParityError(true);
			serialPort.notifyOnRingIndicator(true);
			
			// Set the flow control settings
			if (RTS_CTS) serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_OUT + SerialPort.FLOWCONTROL_RTSCTS_IN);
			// Each call replaces the whole flow-control mode, so when both flags are set XON/XOFF
			// wins and RTS/CTS is not kept.
			if (XON_XOFF) serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_XONXOFF_OUT + SerialPort.FLOWCONTROL_XONXOFF_IN);
			
			// Set the speed, databits, stopbits and parity
			serialPort.setSerialPortParams(speed, databits, stopbits, parity);
			
			// Listeners hear "connected" only after the port parameters are applied, so a failure
			// in setSerialPortParams is reported as not connected instead.
			fireIsConnected();
		} catch (Exception e) {
			// On any failure the dump log is closed, listeners are told the connection is down,
			// the streams and port are released, and the original exception is rethrown.
			dumpLog.dump('#',e.getMessage());
			dumpLog.close();
			fireIsNotConnected();
			close();
			throw e;
		}
	}

	/**
	 * @see Connection#read
	 * Since RXTX is not really getting out of the serial port what it should ...
	 */
	public String read() throws IOException {
		// A fresh 64 KiB buffer is allocated on every call, so one call never returns more than
		// readBufSize bytes.
		byte[] buf = new byte[readBufSize];
		int len = -1;
		try {
			synchronized(readLock) { 
				// Waits for data: woken by DATA_AVAILABLE, CD or close(), and looking again every
				// 100 ms, since a notify sent while no reader waits is lost and pseudo-terminals
				// send no DATA_AVAILABLE at all.
				while (in.available() == 0)
					readLock.wait(100); 
			} 
			len = in.read(buf, 0, readBufSize);
			
			// A completely full buffer means more bytes may be pending; the short pause gives them
			// time to arrive before the next call.
			if (len >= readBufSize) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					dumpLog.dump('#', e.getMessage());
				}
			}
		} catch (InterruptedIOException exc) {
			dumpLog.dump('#', exc.getMessage());
			// A timed-out or interrupted read is treated as the end of the session: the log is
			// closed and listeners are told the connection is down.
			dumpLog.close();
			fireIsNotConnected();
			throw exc;
		} catch (IOException exc) {
			// This function is called when the Listener returns from a 
			// wait() in the event handler. The Listener is also called when the
			// CLIPanel closes the connection. So, we just want to return to
			// the caller that we've 'closed' the connection.
			dumpLog.dump('#',exc.getMessage());
		} catch (Exception exc) {
			dumpLog.dump('#', exc.getMessage());
		}

		if (len == -1) {
			// The other end closed it
			EOFException e = new EOFException();
			dumpLog.dump('#', e.getMessage());
			dumpLog.close();
			fireIsNotConnected();
			throw e;
		} else {
			dumpLog.dump('<', buf, 0, len);
			// Bytes are decoded with the platform default charset.
			return new String(buf, 0, len);
		}
	}
	
	/**
	 * @see Connection#write(String)
	 */
	public void write(String s) {
		try {
			// Uses the platform default charset; an I/O failure is only logged, so callers never
			// see write errors.
			out.write(s.getBytes()); out.flush();
			dumpLog.dump('>',s); //Log the sent String.
		} catch (IOException e) {
			dumpLog.dump('>',e.getMessage());
		}
	}
	
	/**
	 * @see ConnectionHelperInterface#println
	 */
	public void println(String s) {
		// Lines end with a carriage return alone, matching SEND_CR and getEndOfLineSignal.
		write(s + "\r");
	}

	/**
	 * @see ConnectionHelperInterface#print
	 */
	public void print(String s) {
		// Every newline is sent as CR, so "a\nb" goes out as "a\rb".
		write(s.replaceAll("\\n", new String(SEND_CR)));
	}
	
	/**
	 * @see Connection#write(byte[])
	 */
	public void write(byte[] b) {
		try {
			out.write(b); out.flush();
			dumpLog.dump('>', b, 0, b.length); //Log the sent bytes.
		} catch (IOException e) {
			dumpLog.dump('>', e.getMessage());
		}
	}
	
	public void write(byte b) {
		try {
			out.write(b); out.flush();
			dumpLog.dump('>',b); //Log the sent byte.
		} catch (IOException e) {
			dumpLog.dump('>', e.getMessage());
		}
	}

	public void write(char c) {
		try {
			out.write(c); out.flush();
			dumpLog.dump('>',c); //Log the sent char.
		} catch (IOException e) {
			dumpLog.dump('>', e.getMessage());
		}
	}

	public void setPort(final String portName) throws Exception {
		commPort = portName;
		portId = CommPortIdentifier.getPortIdentifier(portName);
		// Fails early if another process already owns the port, so open() does not wait out the
		// connect timeout for it.
		if ( portId.isCurrentlyOwned() ){ throw new PortInUseException(); }
	}
	
	/**
	 * Null restores 9600; a non-numeric string throws NumberFormatException and leaves the current
	 * speed unchanged.
	 */
	public void setSpeed(final String speed) throws NumberFormatException {
		if (speed == null) {
			this.speed = DEFAULT_SPEED;
		} else {
			this.speed = Integer.parseInt(speed);
		}
	}
	
        public void setDatabits(final String databits)
	throws Exception {
		if (databits == null) {
			this.databits = 8;		
		} else {
			this.databits = Integer.parseInt(databits);
			// Only 5 to 8 data bits are accepted; the rejected value has already been stored when
			// the exception is thrown.
			if ((this.databits != 5) && (this.databits != 6) && (this.databits != 7) && (this.databits != 8)) {
				throw new Exception("Unsupported databits: "+this.databits);
			}
		}

	}
	  
        public void setParity(final String parity)
	throws Exception {
          // Matching ignores case; null means no parity.
          if (parity == null) this.parity = SerialPort.PARITY_NONE;
          else if (parity.equalsIgnoreCase("NONE")) this.parity = SerialPort.PARITY_NONE;
          else if (parity.equalsIgnoreCase("EVEN")) this.parity = SerialPort.PARITY_EVEN;
          else if (parity.equalsIgnoreCase("ODD")) this.parity = SerialPort.PARITY_ODD;
          else if (parity.equalsIgnoreCase("MARK")) this.parity = SerialPort.PARITY_MARK;
          else if (parity.equalsIgnoreCase("SPACE")) this.parity = SerialPort.PARITY_SPACE;
          else throw new Exception("Unsupported parity: "+parity);
	}
            
        public void setStopbits(final String stopbits)
	throws Exception {
          if (stopbits == null) this.stopbits = SerialPort.STOPBITS_1;
          else {
       		this.stopbits = Integer.parseInt(stopbits);
	    	// 3 passes this check; the rejected value has already been stored when the exception
	    	// is thrown.
	    	if ((this.stopbits != 1) && (this.stopbits != 2) && (this.stopbits != 3)) {
                	throw new Exception("Unsupported stopbits: "+this.stopbits);
          	} 
	  }
	}

	/**
	 * @see Connection#setWindowSize
	 */
	public void setWindowSize(int width, int height) {
		//No Action.
	}
	
	public void setXonXoff(final boolean b) {
		XON_XOFF = b;
	}
	
	public void setRtsCts(final boolean b) {
		RTS_CTS = b;
	}
	
	public void setDumpLog(final String dumpFile) {
		// Null keeps the current log instead of replacing it.
		if (dumpFile == null) return;
		dumpLog = new ProtocolDump(dumpFile);
	}
	
	public void serialEvent(final SerialPortEvent ev) {
		final int type=ev.getEventType();
		switch (type) {
		case SerialPortEvent.DATA_AVAILABLE:
			dumpLog.dump('#', "Received Event: DATA_AVAILABLE"); // Wake up any waiting read()
			// This is the only way a blocked read() is woken for incoming data.
			synchronized (readLock) { readLock.notify(); }
			break;
		case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
			dumpLog.dump('#', "Received Event: OUTPUT_BUFFER_EMPTY");
			break;
		case SerialPortEvent.CTS:
			dumpLog.dump('#', "Received Event: CTS");
			break;
		case SerialPortEvent.DSR:
			dumpLog.dump('#', "Received Event: DSR");
			break;
		case SerialPortEvent.RI:
			dumpLog.dump('#', "Received Event: RI");
			break;
		case SerialPortEvent.CD:
			dumpLog.dump('#', "Received Event: CD"); // Wake up any waiting read()
			// Wakes the reader on a carrier change so it can notice a dropped line.
			synchronized (readLock) { readLock.notify(); }
			break;
		case SerialPortEvent.OE:
			dumpLog.dump('#', "Received Event: OE");
			break;
		case SerialPortEvent.PE:
			dumpLog.dump('#', "Received Event: PE");
			break;
		case SerialPortEvent.FE:
			dumpLog.dump('#', "Received Event: FE"); 
			break;
		case SerialPortEvent.BI:
			dumpLog.dump('#', "Received Event: BI");
			break;
		default:
			break;
		}
	}

	/** @see Connection#close */
	public synchronized void close() throws IOException {
		if (in != null) in.close();
		if (out != null) out.close();
		if (serialPort != null) serialPort.close();
		// Releases a reader blocked in read() once the streams are closed, so its read fails
		// instead of hanging.
		synchronized (readLock) { readLock.notify(); }
	}

	/**
	 * Static, so every SerialHandler shares and refills the same map; the constructors write
	 * identical entries each time.
	 */
	private static final HashMap factory_parms = new HashMap();
	
	/**
	 * @see ConnectionHelperInterface#getConnectionFactoryParms
	 */

	public HashMap getConnectionFactoryParms() {
		return factory_parms;
	}
	/**
	 * Maps each parameter key to its setter; RTSCTS and XONXOFF expect a boolean argument, while
	 * the other setters take strings.
	 */
	private static final HashMap factory_methods = new HashMap();

	/**
	 * @see ConnectionHelperInterface#getConnectionFactoryMethods
	 */
	public HashMap getConnectionFactoryMethods() {
		return factory_methods;
	}
	
	public String getThreadMessage() {
		return "comm port " + commPort;
	}
	
	/**
	 * %%% This doesn't belong here but I can't figure out a simple way to do it
	 * just at the connection leve.
	 *
	 * @see ConnectionHelperInterface#addConnectionPropertyChangeListener
	 */
	public void addConnectionPropertyChangeListener(
			final ConnectionPropertyChangeListener l) 
	{
		if (l == null) return;
		connection_status_listeners.add(l);
	}
	
	/**
	 * %%% This doesn't belong here but I can't figure out a simple way to do it
	 * just at the connection leve.
	 *
	 * @see ConnectionHelperInterface#removeConnectionPropertyChangeListener
	 */
	public void removeConnectionPropertyChangeListener(
			final ConnectionPropertyChangeListener l) 
	{
		if (l == null) return;
		connection_status_listeners.remove(l);
	}

	/**
	 * @see Connection#getTimeout
	 */
	public int getTimeout() throws IOException {
		// Valid only after open(); before that serialPort is null.
		return serialPort.getReceiveTimeout();
	}

	/**
	 * @see Connection#setTimeout
	 */
	public void setTimeout(final int ms) throws Exception {
		// Zero or a negative value turns the receive timeout off, so reads can block indefinitely.
		if (ms > 0) serialPort.enableReceiveTimeout(ms);
		else serialPort.disableReceiveTimeout();
	}
	
	/**
	 * @see Connection#sendBreak
	 */
	public void sendBreak() {
		try {
			// Break lasts 1000 ms; a failure is ignored without being logged.
			serialPort.sendBreak(1000);
		} catch (Exception e) {}
	}

	/**
	 * @see Connection#setTerminalType
	 */
	public void setTerminalType(String mode) {
		//NO ACTION
	}
	
	/**
	 * @see Connection#getEndOfLineSignal
	 */
	public byte[] getEndOfLineSignal() {
		return SEND_CR;
	}
	
	/**
	 * @see Connection#setEndOfLineSignal
	 */
	public void setEndOfLineSignal(byte[] signal) {
		//NO ACTION
	}

    private void fireIsConnected() {
        // Locks the vector so listeners cannot be added or removed while this loop is notifying
        // them.
        synchronized (connection_status_listeners) {
        	Iterator i = connection_status_listeners.iterator();
			while (i.hasNext()) {
				((ConnectionPropertyChangeListener)i.next()).connectionStatusChanged(true);
			}
		}
	}

    private void fireIsNotConnected() {
        synchronized (connection_status_listeners) {
        	Iterator i = connection_status_listeners.iterator();
			while (i.hasNext()) {
				((ConnectionPropertyChangeListener)i.next()).connectionStatusChanged(false);
			}
        }
	}

}
