package garrovo.protocols;

import java.io.IOException;

/**
* This interface defines the needed methods to use a connection. Every new connection method
* commonly implemented in the CLI*Manager application should implement this interface.
*/
public interface Connection {

/**
* Initiate a connection to a new target.
* @throws Exception
*/
public void open() throws Exception;

/**
* Disconnect the connected target.
* @throws IOException
*/
public void close() throws IOException;

/**
* Reads incoming data from a stream.
* @return String
* @throws IOException
*/
public String read() throws IOException;

/**
* Prints a string out encoded correctly for this connection.
* @throws IOException
*/
public void print(String s) throws IOException;

/**
* Prints a string then terminates the line.
* @throws IOException
*/
public void println(String s) throws IOException;

/**
* Writes a byte array directly to the connection.
* @throws IOException
*/
public void write(byte[] buf) throws IOException;
/**
 * Writes a string to the connection; unlike print, its encoding rules are left to the
 * implementation.
 */
public void write(String str) throws IOException;

/**
* Returns the timeout value of this connection; the setter allows a new value to be set.
* @return int
* @throws IOException
*/
public int getTimeout() throws IOException;
/**
 * A new timeout may be rejected with an exception, so callers must handle failure.
 */
public void setTimeout(int newTimeout) throws Exception;

/**
* Listener for connected events, status change such as open, close, exceptions, etc.
* @param ConnectionPropertyChangeListener listener
*/
public void addConnectionPropertyChangeListener(ConnectionPropertyChangeListener listener);

/**
* Removes the specified listener from list of listeners if it is currently registered.
* @param ConnectionPropertyChangeListener listener
*/
public void removeConnectionPropertyChangeListener(ConnectionPropertyChangeListener listener);

/**
* This method is used to call any window size changing functions that may be included in
* the connection method.
*/
public void setWindowSize(int cols, int rows);

/**
* This method is used to set a default terminal for the connection.
* If this method is not supported, leave it blank.
*/
public void setTerminalType(String terminalType);

/**
* This method is used to send a break signal over the connection.
* If this method is not supported, leave it blank.
*/
public void sendBreak();

/**
* This method is used to set a the terminal specific end of line signal.
* If this method is not supported, leave it blank.
*/
public void setEndOfLineSignal(byte[] eols);
/**
 * Returns the end of line signal in effect, as last set by setEndOfLineSignal or the
 * implementation's default.
 */
public byte[] getEndOfLineSignal();

}
