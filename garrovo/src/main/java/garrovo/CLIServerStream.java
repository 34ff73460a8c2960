package garrovo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * The network stream connection to a CLI*server. 
 */
public class CLIServerStream {
  private Socket socket;
  private BufferedReader in;
  private BufferedWriter out;
  private Vector listeners = new Vector();
  
  /**
   * Returns whether the stream is currently connected.
   */
  public boolean isCalled() {
    return socket.isConnected() && !socket.isClosed();
  }

  /**
   * Calls the specified server, using the specified username and password for authentication, returning
   * whether the call was successfully placed.
   */
  public boolean call(String address, int port, String username, String password) {
    try {
      socket = new Socket();
      // Connection attempts give up after 3 seconds; later reads wait at most 10 seconds before
      // throwing, which makes call return false.
      socket.connect(new InetSocketAddress(address, port), 3000);
      socket.setSoTimeout(10000);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
      String response;
      // The server either answers OK; at once or asks for credentials with VALIDATE; before giving
      // its verdict.
      if ((response = getResponse()).equals("VALIDATE;")) {
        // USER is skipped for a null or empty name, but PASS is always sent.
        if (username != null && username.length() > 0)
          send("USER=" + username + ";\n");
        send("PASS=" + password + ";\n");
        response = getResponse();
      }
      // Responses keep their trailing semicolon, so only an exact OK; counts as success.
      return (response.equals("OK;"));
    } catch (UnknownHostException e) {
      return false;
    } catch (IOException e) {
      return false;
    }
  }
  
  /**
   * Returns whether the stream is connected and there is input waiting to be read.
   */
  public boolean available() throws IOException {
    return isCalled() && in.ready();
  }
  
  /**
   * Returns whether the stream is still alive, probing it with a very short socket timeout.
   */
  public boolean checkAlive() {
    if (!socket.isConnected()) return false;
    try {
      if (in.ready())
        return true;
      // Marking lets the one probed character be pushed back, so a live read consumes nothing.
      in.mark(1);
      socket.setSoTimeout(1);
      // End of stream here means the peer closed the connection.
      if (in.read() == -1)
        return false;
      socket.setSoTimeout(10000);
      in.reset();
    } catch (IOException ioe) {
      // An idle connection times out here; restore the normal timeout
      try {
        socket.setSoTimeout(10000);
      } catch (IOException e) { }
    }
    return true;
  }
  
  /**
   * Ends this stream by sending the LEAVE; command.
   */
  public void leave() {
    try {
      send("LEAVE;"); 
      socket.close();
    } catch (Exception e) { }
    // Listeners run even when sending or closing failed.
    runLeaveListeners();
  }
  
  /**
   * Hangs up the stream without sending the LEAVE; command.
   */
  public void hangup() {
    try {
      socket.close();
    } catch (IOException e) { }
    runLeaveListeners();
  }
  
  /**
   * Writes the specified string to the stream.
   */
  public void send(String s) throws IOException {
    out.write(s);
    out.flush();
  }
  
  /**
   * Returns the response waiting to be read from the stream (in case no response is
   * waiting, this method blocks until the response arrives).
   */
  public String getResponse() throws IOException {
    StringBuffer sb = new StringBuffer();
    int inchar;
    boolean responseComplete = false;
    while (!responseComplete) {
      if ((inchar = in.read()) == -1) throw new EOFException();
      // A response ends at a semicolon, which is kept, or at a newline, which is dropped; a bare
      // newline yields an empty string.
      if (inchar != '\n')
        sb.append((char)inchar);
      if (inchar == ';' || inchar == '\n')
        responseComplete = true;
    }
    return sb.toString();
  }
  
  /**
   * Adds a leave listener to this stream. Listeners are runnables which are invoked when the
   * hangup() or leave() method is called on the stream.
   */
  public void addLeaveListener(Runnable r) {
    listeners.add(r);
  }
  
  /**
   * Removes a leave listener.
   */
  public void removeLeaveListener(Runnable r) {
    listeners.remove(r);
  }
  
  /**
   * Runs all leave listeners immediately.
   */
  public void runLeaveListeners() {
    for (int i = 0; i < listeners.size(); i++)
      ((Runnable)listeners.get(i)).run();
  }

}
