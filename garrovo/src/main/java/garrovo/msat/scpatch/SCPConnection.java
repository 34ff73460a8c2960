/*
 * Connects a socket accepted for an SCP transfer to a remote terminal session. Construction looks
 * up the session's keyboard pipe, connection helper and host through the controller's UID. It then
 * reads a port number from the socket and opens a second socket to that port on the same host for
 * an SCPMessageReader. Once started, run copies bytes arriving on the socket into the keyboard
 * pipe until the stream ends or stop is called, then closes every stream and both sockets. The
 * class also serves as an OutputStream onto the socket, and on an RPSHandler abort it sends
 * "abort" through the message reader and closes.
 */
package garrovo.msat.scpatch;

import garrovo.Controller;
import garrovo.ResourceBundles;
import garrovo.protocols.ConnectionHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.rmi.server.UID;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SCPConnection extends OutputStream implements Runnable,
      RPSHandler.SignalListener {

  InputStream in;
  OutputStream out;
  Socket socket;
  Thread runner;
  InputStreamReader isr;
  String line;
  byte chr;
  int counter = 0;
  /**
   * Holds the header bytes of a length-prefixed message; counter is the next free slot and
   * readLength the payload length parsed from the header.
   */
  byte chrList[] = new byte[1024];
  boolean keepRunning = false;
  int readLength = 0;
  Socket messageSock;
  SCPMessageReader scpReader;
  int portnum;
  private boolean running;
  private String remoteHost = "";
  private PrintWriter remoteOut = null;  
  private Vector statusMessageListeners = new Vector();

  public SCPConnection() {
  }
  
 /**
  * Uses a fresh, unshared listener vector and no RPSHandler, so no abort signal reaches this
  * connection.
  */
 public SCPConnection(Controller controller, Socket socket) throws IOException {
    this(controller,socket,new Vector());
  }
  
 public SCPConnection(Controller controller, Socket socket, Vector statusMessageListeners) throws IOException {
   this(controller,socket,statusMessageListeners,null);
 }
 
  /**
   * Expects the peer's first write to carry only the port digits, which one read of up to 128
   * bytes consumes. For example, "5000" opens messageSock to port 5000 on the peer's host;
   * non-numeric text falls back to port 1.
   */
  public SCPConnection(Controller controller, Socket socket, Vector statusMessageListeners, RPSHandler rps) throws IOException { 
    getRemoteConnection(controller); 
    this.statusMessageListeners = statusMessageListeners;
    // Registering here lets RPSHandler.cancel abort this transfer through signalReceived.
    if(rps != null) rps.addSignalListener((RPSHandler.SignalListener)this);

    this.socket = socket;

    byte b[] = new byte[128];
    in = new BufferedInputStream(socket.getInputStream());
    out = socket.getOutputStream();


    int num = in.read(b);
    String port = new String(b, 0, num);
    try {
      portnum = Integer.parseInt(port);
    }
    catch (NumberFormatException e) {
      portnum = 1;
    }

    messageSock = new Socket(socket.getInetAddress().getHostName(), portnum);
    try {
      scpReader = new SCPMessageReader(messageSock, statusMessageListeners);
    }
    catch (Exception e) {
      scpReader = null;
      return;
    }

    scpReader.start();

  }
  
  /**
   * Looks up the session's resources by the controller's UID: "KEYBOARD_OUT" becomes the writer
   * that run feeds, "CONNECTIONHELPER" gets this object as a connection listener, and "HOST" names
   * the runner thread.
   */
  private void getRemoteConnection(Controller controller){
    UID id = controller.getUID();
    HashMap resources = ResourceBundles.get(id);
    PipedOutputStream pos = (PipedOutputStream)resources.get("KEYBOARD_OUT");
    remoteOut = new PrintWriter(pos);
    ConnectionHelper helper = (ConnectionHelper)resources.get("CONNECTIONHELPER");
    helper.addConnectionListener(this);
    remoteHost = (String)resources.get("HOST");
  }  
  
  public void addStatusMessageListener(RPSHandler.StatusMessageListener l) {
    statusMessageListeners.add(l);
  }
  public void removeStatusMessageListener(RPSHandler.StatusMessageListener l) {
    statusMessageListeners.remove(l);
  }
  
  public void fireStatusMessageReceived(String message) {
    synchronized (statusMessageListeners) {
      Iterator i = statusMessageListeners.iterator();
      while (i.hasNext()) {
        ( (RPSHandler.StatusMessageListener) i.next()).statusMessageReceived(message);
      }
    }
  }

  /**
   * Forwards only when remoteOut was set, which the controller-based constructors do. The loop
   * relies on running, which start sets before the thread runs.
   */
  public void run() {
    keepRunning = true;

    isr = new InputStreamReader(in);

    byte[] b = new byte[512];
    String host = socket.getInetAddress().getHostName();
    int port = socket.getPort();
    if(remoteOut != null){   
      try {
        socket.setSoTimeout(0);
        while (running) {
          if (in.available() > 0) {
            int len = in.read(b);
            System.out.println("SCPConnection "+host+":"+port+"<- "+new String(b,0,len));
            if (len > -1) {
              remoteOut.write(new String(b, 0, len));
              remoteOut.flush();
            }
            else {
                      break;
            }
          }
          else {
            // With timeout 0, read blocks until a byte arrives or the stream ends. reset puts the
            // byte back so the next pass reads it with the rest, and -1 ends the loop.
            in.mark(1);
            if (in.read() == -1) {
              break;
            }
            in.reset();
            try {
                      Thread.sleep(5);
            }
            catch (Exception e) {}
          }
        }
      }
      catch (Exception ioe) {}
    }
    close();
  }

  /**
   * Closing first makes a blocked read in run fail or see end of stream, so the thread can leave
   * its loop.
   */
  public void stop() {
    close();
    if (runner != null) {
      runner.interrupt();
      running = false;
      runner = null;
    }
  }

  /**
   * Creates a thread only while none is recorded, so repeated calls do nothing until stop clears
   * runner.
   */
  public void start() {
    if (runner == null) {
      runner = new Thread(this,"SCPConnection "+remoteHost);
      running = true;
      runner.start();
    }
  }

  // close connection
  public void close() {
    // Each close has its own try, so one failing close does not skip the rest.
    try {
      if (in != null) in.close();
    } catch (IOException ioe) {}
    try {
      if (out != null) out.close();
    } catch (IOException ioe) {}
    try {
      if (socket != null) socket.close();
    } catch (IOException ioe) {}
    try {
      if (messageSock != null) messageSock.close();
    } catch (IOException ioe) {}
  }

  // OutputStream methods
  public void write(int b) throws IOException {
    out.write(b);
  }

  public void write(byte b[]) throws IOException {
    out.write(b);
  }

  /**
   * Not an OutputStream override: writes the first len bytes of b.
   */
  public void write(byte b[], int len) throws IOException {
    out.write(b, 0, len);
  }

  public void write(byte b[], int offset, int len) throws IOException {
    out.write(b,offset,len);
  }

  /**
   * Decodes a command letter, decimal length, ':' and that many payload characters. For example,
   * "C5:hello" collects "C5" up to the colon, reads five characters and passes "C:hello" to
   * ActOnMessage.
   */
  public void ParseCharachter(byte chr, InputStreamReader isr) {

    if (chr == ':') {
      counter = 0;
      line = new String(chrList).trim();

      //reset array
      chrList = new byte[1024];

      //the number of chars to now retrieve based on the incoming length
      try {
        readLength = Integer.parseInt(line.substring(1));
      } catch (NumberFormatException nfe) {
    	  System.out.println("Error count=" + line.substring(1) + ":" +
        String.valueOf(line.substring(1).length()));
      }

      // The payload is read into the 1024-byte buffer, so a negative or larger length drops the
      // message.
      if (readLength < 0 || readLength > chrList.length) {
        System.out.println("Error count=" + readLength);
        readLength = 0;
        return;
      }

      if (readLength != 0) {
        for (int i = 0; i < readLength; i++) {
          try {
            chr = (byte)isr.read();
          }
          catch (IOException ioe) {
            System.out.println("Exception reading isr" + ioe.getMessage());
            return;
          }

          chrList[i] = chr;
        }

        line = line.substring(0, 1) + ":" +
            (new String(chrList)).substring(0, readLength);
      } else
        line = line.substring(0, 1) +":";

      ActOnMessage(line);
      chrList = new byte[1024];
    } else if (counter < chrList.length) {
      chrList[counter] = chr;
      counter++;
    }
  }
   /**
    * Only command "C" is forwarded, written whole with its "C:" prefix and without a flush. Text
    * without a letter-colon prefix counts as "M" and, like any other command, clears keepRunning.
    */
   public void ActOnMessage(String line)    {
     String command;
     if(line.length() > 1 && line.charAt(1) ==':'){
       command = line.substring(0,1);
       String message = line.substring(2,line.length());
     }
     else{
       command = "M";
     }
      
     if (command.equals("C")){
         remoteOut.write(line);
     }
     else {
        System.out.println("SOME BODY IS BYPASSING THE CONTROLLER!");
        keepRunning = false;
     }                     
   }

  public void flush() throws IOException {
    out.flush();
  }

  /**
   * On ABORT_SIGNAL, sends "abort" through the message reader and then closes both sockets, which
   * also ends run.
   */
  public void signalReceived(int signal){
    switch(signal){
      case RPSHandler.ABORT_SIGNAL:
        String total = "abort";
        scpReader.write(total);
        close();
        break;
    }
  }
}
