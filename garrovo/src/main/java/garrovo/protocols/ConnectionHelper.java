package garrovo.protocols;

import garrovo.protocols.rlogin.RloginHandler;
import garrovo.protocols.serial.SerialHandler;
import garrovo.protocols.ssh.Ssh2Handler;
import garrovo.protocols.telnet.ModemPoolTelnetHandler;
import garrovo.protocols.telnet.TelnetHandler;
import garrovo.term2.DefaultTerminalListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
* <P>The ConnectionHelper class creates a <code>Connection</code> of the <code>type</code>
* given in the constructor (Telnet, Rlogin, SSH2, Serial or modem pool Telnet) and sets its
* initialization parameters through reflection.</P>
*
* <P>When input and output streams are given, the helper can also run a reader thread, which
* copies data from the connection to all attached OutputStreams, and a writer thread, which
* copies data from the InputStream to the connection.</P>
*
* <P>Example usage of ConnectionHelper:</P>
* <pre><code>
* ConnectionHelper ch = new ConnectionHelper(ConnectionHelper.TELNET, in, out);
* HashMap parms = new HashMap();
* // ...put the parameters, each value wrapped in an Object array...
* ch.setConnectionParameters(parms);
*
* try { ch.start(); }
* catch (Exception e) {
*   // the connection is not initialized or could not be opened
* }
*
* // At any point, you can:
* ch.stop();
* </code></pre>
*
* @see RloginHandler
* @see Ssh2Handler
* @see SerialHandler
* @see TelnetHandler
*
* @see DefaultKeyHandler
*/
public class ConnectionHelper {

/**
 * Type codes accepted by the constructor; any other value makes the constructor throw.
 */
public static final int TELNET = 0;
public static final int RLOGIN = 1;
public static final int SSH2 = 2;
public static final int SERIAL = 3;
public static final int MODEMPOOL_TELNET = 4;
/**
 * Values an implementation puts in its parameter map to say whether a parameter must be supplied.
 */
public static final String MANDATORY = "mandatory";
public static final String OPTIONAL = "optional";

private Connection theConnection = null;

private boolean initialized = false;

private InputStream terminal_in = null;

private Vector<OutputStream> writers = new Vector<>();

private Thread connection_reader = null;
private Thread connection_writer = null;

private String connection_name = "";

private int type = -1;

/**
* Constructs a ConnectionHelper for the given connection type with one output stream.
*
* @param type
* @param in
* @param out
*/
public ConnectionHelper(int type, InputStream in, OutputStream out) throws Exception {
    this(type);
    this.setInputStream(in);
    this.setOutputStream(out);
}

/**
* Constructs a ConnectionHelper for the given connection type with several output streams.
*
* @param type
* @param in
* @param out
*/
public ConnectionHelper(int type, InputStream in, Vector<OutputStream> out) throws Exception {
    this(type);
    this.setInputStream(in);
    this.setWriters(out);
}

/**
* Constructs a ConnectionHelper for the given connection type without streams.
*
* @param type
* @throws Exception if the type is not supported
*/
public ConnectionHelper(int type) throws Exception {
     switch (type) {
         case TELNET:
             theConnection = new TelnetHandler();
             connection_name = TelnetHandler.class.getName();
             break;
         case RLOGIN:
             theConnection = new RloginHandler();
             connection_name = RloginHandler.class.getName();
             break;
         case SSH2:
             theConnection = new Ssh2Handler();
             connection_name = Ssh2Handler.class.getName();
             break;
         case SERIAL:
             theConnection = new SerialHandler();
             connection_name = SerialHandler.class.getName();
             break;
         case MODEMPOOL_TELNET:
             theConnection = new ModemPoolTelnetHandler();
             connection_name = ModemPoolTelnetHandler.class.getName();
             break;
         default:
             throw new Exception("Connection type " + type + " is not implemented in the ConnectionHelper.");
        }
     this.type = type;
}


/**
* Sets the initialization parameters of the connection from the HashMap.
* Each value must be an Object array holding the arguments of the setter method.
*
* @param HashMap connection_parms
*/
public void setConnectionParameters(HashMap<?, ?> connection_parms) throws Exception {
    // For each defined parameter, grab it from the HashMap; mandatory ones are checked first,
    // then the setter is invoked if one is defined.
    HashMap<?, ?> defined_parms = ((ConnectionHelperInterface)theConnection).getConnectionFactoryParms();
    // Parameters with no setter are skipped unless mandatory, in which case a missing setter is an
    // error.
    HashMap<?, ?>  methods = ((ConnectionHelperInterface)theConnection).getConnectionFactoryMethods();
    Set<?> keys = defined_parms.keySet();
 try {
   Iterator<?> i = keys.iterator();
   while (i.hasNext()) {
    String parm = (String)i.next();
    // Null when the caller did not supply this parameter; for optional ones the setter is then
    // invoked with null arguments, or skipped when it takes primitives.
    Object[] user_parms = (Object[])connection_parms.get(parm);
    if (((String)defined_parms.get(parm)).equals(MANDATORY)) {
                // Check to ensure the parameter has been defined by the user.
        if (!connection_parms.containsKey(parm)) {
                    throw new Exception("Mandatory initialization parameter " + parm + " is required for this connection.");
                }
        // Check to make sure there is a method that can be called via reflections.
        if (!methods.containsKey(parm)) {
                    throw new Exception("No method defined to set the " + parm + " parameter for this connection.");
                }
                // Every argument of a mandatory parameter must be non-null before its setter is
                // called.
                for (int j = 0; j < user_parms.length; j++) {
                    if (user_parms[j] == null) {
                        throw new Exception("Parameter " + parm + " is mandatory and cannot be null.");
                    }
                }
            }
        Method setMethod = (Method)methods.get(parm);
        if (setMethod == null) { continue; }
        if (user_parms == null && setMethod.getParameterTypes()[0].isPrimitive()) { continue; }
        if (user_parms == null) { user_parms = new Object[setMethod.getParameterTypes().length]; }
        // The array elements become the setter's arguments, so their count and types must match
        // the setter's signature.
        setMethod.invoke(theConnection, user_parms);
         }
     } catch (ClassCastException e) { throw new Exception("Parameter values must be wrapped in an Object array."); }
    // Set only when every defined parameter was processed without an exception; start and
    // getConnection require it.
    initialized = true;
}

/**
* Retrieves the parameter names of the connection together with whether they are
* mandatory or optional.
*/
public HashMap<String, Object[]> getDefinedConnectionParameters() {
   return ((ConnectionHelperInterface)theConnection).getConnectionFactoryParms();
}

/**
* Retreives an instance of the <code>Connection</code> from this <code>ConnectionHelper</code> or
* throws an exception indicating the connection has not been initialized.
*
* @return Connection
*/
public Connection getConnection() throws Exception {
    if (!initialized) { throw new Exception("Connection has not been initialized."); }
    return theConnection;
}


/**
* Returns the construction type of this <code>Connection</code>.
*
* @return int
*/
public int getConnectionType() {
    return type;
}

/**
* Adds a <code>ConnectionPropertyChangeListener</code> to this connection.
*
* @param ConnectionPropertyChangeListener l
*/
public void addConnectionPropertyChangeListener(ConnectionPropertyChangeListener l) {
 if (theConnection == null) { return; }
 if (l == null) { return; }
 theConnection.addConnectionPropertyChangeListener(l);
}

/**
* Removes a <code>ConnectionPropertyChangeListener</code> from this connection if it is currently registered.
*
* @param ConnectionPropertyChangeListener l
*/
public void removeConnectionPropertyChangeListener(ConnectionPropertyChangeListener l) {
 if (theConnection == null) { return; }
 if (l == null) { return; }
 theConnection.removeConnectionPropertyChangeListener(l);
}

/**
* Opens the connection and starts two threads.
* <br>Reader thread: read from the open Connection and output
* to the attached OutputStreams.
* <br>Writer thread: reads from the InputStream and writes
* the data to the open Connection.
*
* param boolean blocking: if this is true, the function does not return until the reader thread has finished
*/
public void start(boolean blocking) throws Exception {
    // Only the stream constructors fill these, so a helper built with just a type cannot be
    // started.
    if (terminal_in == null || writers.size() == 0) {
        throw new Exception("Input and output streams cannot be null when using the start() method."); }
    if (!initialized) {
        throw new Exception("Connection has not been initialized.");
    }

    theConnection.open();

    connection_reader = new Thread(new Reader(), get_debug_msg(true));
    connection_writer = new Thread(new Writer(), get_debug_msg(false));

    // The reader runs one priority step above the caller, capped at MAX_PRIORITY, so remote output
    // is drained promptly.
    connection_reader.setPriority(
        (Thread.currentThread().getPriority() >= Thread.MAX_PRIORITY) ?
        Thread.currentThread().getPriority() :
        Thread.currentThread().getPriority() + 1);
    connection_reader.start();
    // Daemon so a writer blocked on local input does not keep the JVM alive after the reader ends.
    connection_writer.setDaemon(true);
    connection_writer.start();

    if (blocking) {
        connection_reader.join();
        // the writer may still be blocked in its read(), so interrupt it
        if (connection_writer != null) {
            connection_writer.interrupt();
        }
    }
}

public void block() throws InterruptedException {
    // Returns at once if start has not run or the writer has already ended and cleared its field.
    if (connection_reader != null && connection_writer != null) {
        connection_reader.join();
    }
}

/**
* Same as <code>start(true)</code>: does not return until the reader thread has finished.
*/
public void start() throws Exception {
    start(true);
}

/**
* Retrieves the name for the reader or writer thread.
*
* @return String
*/
private String get_debug_msg(boolean reading) {
    if (reading) { return connection_name + " reading from " + ((ConnectionHelperInterface)theConnection).getThreadMessage(); }
    return connection_name + " writing to " + ((ConnectionHelperInterface)theConnection).getThreadMessage();
}

public Thread getReader() {
    return connection_reader;
}
public Thread getWriter() {
    return connection_writer;
}

private void setInputStream(InputStream in) {
    if (in == null) { throw new IllegalArgumentException("InputStream cannot be null."); }
    terminal_in = in;
}

private void setOutputStream(OutputStream out) {
    if (out == null) { throw new IllegalArgumentException("OutputStream cannot be null."); }
    Vector<OutputStream> w = new Vector<>();
    w.add(out);
    setWriters(w);
}

/**
 * Null entries and non-OutputStream elements are dropped; the list must end with at least one
 * stream.
 */
private void setWriters(Vector<OutputStream> w) {
    for (int i = 0; i < w.size(); i++) {
     Object someWriter = w.elementAt(i);
     if (someWriter == null) { continue; }
        if (someWriter instanceof OutputStream) { writers.add((OutputStream)someWriter); }
    }
    if (writers.size() == 0) { throw new IllegalArgumentException("Writers must have at least one OutputStream."); }
}

public synchronized void addConnectionListener(OutputStream out) {
    // Writers is cleared when the reader ends, after which listener changes are ignored.
    if (writers == null) { return; }
    synchronized (writers) {
        writers.add(out);
    }
}

public synchronized void addFirstConnectionListener(OutputStream out) {
    if (writers == null) { return; }
    synchronized (writers) {
        // Inserted at index 0 so this stream receives each chunk before the others.
        writers.insertElementAt(out, 0);
    }
}

public synchronized void removeConnectionListener(OutputStream out) {
    if (writers == null) { return; }
    synchronized (writers) {
        writers.remove(out);
    }
}

/**
* Terminal listener that passes new window sizes and terminal sequences on to the connection.
*/
public class TerminalListener extends DefaultTerminalListener {

  public void sizeChanged(int rows, int cols) {
    // Terminal reports rows then cols, while the connection takes cols then rows.
    theConnection.setWindowSize(cols, rows);
  }

  public void sendTerminalSequence(String s) {
    try { theConnection.print(s); }
    catch (Exception e) {
    }
  }
}

private TerminalListener terminalListener = new TerminalListener();

public TerminalListener getTerminalListener() {
	return terminalListener;
}

/**
* @brief Inner class that handles the connection input and delegates writing data to this
* helpers output streams.
*
*/
private class Reader implements Runnable {
    boolean running = true;
    @Override
    public void run() {
        while (running) {
            try {
                // read strings from remote host
                final String chars = theConnection.read();

                // write to all attached OutputStreams
                for (int i = 0; i < writers.size(); i++) {
                    // Each chunk is written to every attached stream in list order.
                    final PrintWriter out = new PrintWriter(writers.elementAt(i));
                    out.append(chars);
                    out.flush();
                }
            } catch (final EOFException e) {
                // pass the closing message on to the attached streams and exit
                for (int i = 0; i < writers.size(); i++) {
                    final PrintWriter out = new PrintWriter(writers.elementAt(i));
                    // The EOFException message, for example "Connection closed. Returning to
                    // CLI*manager mode.", is shown to every attached stream.
                    out.append(e.getMessage());
                    out.append("\r\n");
                    out.flush();
                }
                running = false;
            } catch (final IOException e) {
                // something failed elsewhere without sending an EOF
                e.printStackTrace();
                running = false;
            }
        }
        // close the attached streams
        for (int i = 0; i < writers.size(); i++) {
            final OutputStream out = writers.elementAt(i);
            // We only want to close them if they are really OutputStreams and
            // not endings of PipedInputStreams, as they can never be reopened!
            if (!(out instanceof PipedOutputStream)) {
              new PrintWriter(out).close();
            }
        }
      if (connection_writer != null) {
        connection_writer.interrupt();
      }
        // release the references
        connection_reader = null;
        // Nulling these makes later listener calls no-ops and stop fail quietly; the helper cannot
        // be restarted.
        writers = null;
        theConnection = null;
    }
}

/**
* @brief Inner class that handles writing data to the connection output.
* <BR><BR>Writer is distinguished from Reader, in that Writer is setup to
* read from a local input stream.
*
*/
private class Writer implements Runnable {
    boolean running = true;
    byte[] b = new byte[1024];
    int len;
    @Override
    public void run() {
        while (running) {
            try {
                // input shouldn't interrupted, block IO read() is used
                len = terminal_in.read(b);
                if (len < 0) {
                    // end of the input stream
                    running = false;
                } else {
                    theConnection.print(new String(b, 0, len));
                }
            } catch (final java.io.InterruptedIOException e) {
                // when the thread is interrupted, quit
                running = false;
            }
            catch (final java.io.IOException e) {
                // catch possibly(?) recoverable exceptions...
                // avoid running ahead (too much) in case of menial
                // loops that might fail without issuing a (dis)connect first
                Object lock = new Object();
                try {
                    synchronized(lock) {
                        lock.wait(1000);
                      }
                } catch (InterruptedException ie) {}
            } catch (final Exception e) {
                // on everything else, print error and go on
                e.printStackTrace();
            }
        }
        // thread might also stop because connection broke, clean up properly
        connection_writer = null;
    }
}

/**
* Closes the underlying connection. If the underlying connection is stalled
* or hung, this may not return in time.
*
*/
public void stop() {
    // Close failures are ignored; the reader then ends when its read fails.
    try {   theConnection.close();  }
    catch(Exception e) {}
}

}
