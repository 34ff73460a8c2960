/*
 * Builds pipe-delimited query strings from the site, device, region, options and type held in its
 * fields, and sends them to a socket server whose host, port and region come from Preferences at
 * construction. The getSIF... and getSinglePatchPath methods each start a short-lived thread that
 * calls querySIFServer for one reply line. Each reports the outcome to status-message listeners,
 * notifies patch-list or single-patch listeners on success, then fires RPS_THREAD_COMPLETE and
 * clears the shared running flag. sendListOfPatches instead goes through startSCPListener, which
 * opens a local SCPListener and appends its port to the command so the server can connect back.
 * cancel forwards an abort signal to every registered SignalListener.
 */
package garrovo.msat.scpatch;

import garrovo.Controller;
import garrovo.msat.Preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class RPSHandler implements Runnable {

  /**
   * Option strings joined with commas into the partList field of every command; an empty vector is
   * sent as "none".
   */
  private Vector opt = new Vector();
  private String device = "SFDEV";
  private String txSiteName = "";
  private int type = 0;
  private String SCPRegion = "";
  private int sifPort = 0;
  private SCPListener scpListener;
  /**
   * Local port of the active SCPListener, or -1 when none is open; startSCPListener appends it to
   * the command it sends.
   */
  private int sharePort = -1;
  Thread runner;
  Controller controller;
  String scpSession, ScpServer;

  /**
   * port holds what startSCPListener returned to sendListOfPatches; run treats -1 as a server
   * error.
   */
  int mode, done = 0, socketServerPort, port;
  int ok = 0;
  String message;
  boolean started = false;
  String rpsCommand;
  boolean locatingSIF = false;
  /**
   * Shared by the query threads, startSCPListener, start, stopSCPListener and setRunning;
   * isRunning reports it to callers.
   */
  private boolean running;

  /**
   * The status vector is also handed to each SCPListener, so messages from that listener reach the
   * same subscribers.
   */
  private Vector singlePatchListeners = new Vector();
  private Vector statusMessageListeners = new Vector();
  private Vector patchListListeners = new Vector();
  private Vector signalListeners = new Vector();

  /**
   * The only signal value fireAbortSignal sends; SCPConnection reacts to it by sending "abort" and
   * closing.
   */
  public static final int ABORT_SIGNAL = 0;

  /**
   * These select the branch taken in run; run also tests modes 7 and 8 as bare numbers.
   */
  public static final int ADD_PATCH_MODE = 0;
  public static final int SEND_SINGLE_PATCH_MODE = 1;
  public static final int SEND_CALCULATED_PATCHES_MODE = 2;
  public static final int INIT_SCREEN_MODE = 4;
  public static final int LOCATE_SIF_MODE = 5;
  
  public static final int SHOW_PATCH_TYPE = 0;
  public static final int SHOW_SIF_TYPE = 1;
  public static final int SHOW_SCRIPT_TYPE = 2;
  
  /**
   * Fired as the last status message of each query thread, so listeners can tell that a query has
   * finished.
   */
  static final String RPS_THREAD_COMPLETE = "RPS thread complete";
  static final String RPS_SESSION_END = "SessionEnd";
  static final String RPS_NOT_CONNECTED = "Not connected to a device.";
  static final String RPS_UNABLE_TO_START_LOCAL_SERVER = "Unable to start local server process.";
  
  /**
   * Reads server, port and region from Preferences; a port property that is not a whole number
   * makes Integer.parseInt throw NumberFormatException out of the constructor.
   */
  public RPSHandler(Controller controller) {
    this.controller = controller;
    mode = ADD_PATCH_MODE;

    getPreferences();
  }

  public void addSinglePatchListener(SinglePatchListener l) {
    singlePatchListeners.add(l);
  }
  public void removeSinglePatchListener(SinglePatchListener l) {
    singlePatchListeners.remove(l);
  }
  public void addStatusMessageListener(StatusMessageListener l) {
    statusMessageListeners.add(l);
  }
  public void removeStatusMessageListener(StatusMessageListener l) {
    statusMessageListeners.remove(l);
  }
  public void addPatchListListener(PatchListListener l) {
    patchListListeners.add(l);
  }
  public void removePatchListListener(PatchListListener l) {
    patchListListeners.remove(l);
  }
  public void addSignalListener(SignalListener l) {
    signalListeners.add(l);
  }
  public void removeSignalListener(SignalListener l) {
    signalListeners.remove(l);
  }  

  public void setDevice(String device) {
    this.device = device;
  }

  public void setTxSiteName(String txSiteName) {
    // Lower-cased here, so the office field of every command is sent in lower case.
    this.txSiteName = txSiteName.toLowerCase();
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setSCPRegion(String region) {
    SCPRegion = region;
  }
  
  public String getSCPRegion() {
    return SCPRegion;
  }

  public void setSCPServer(String server) {
    ScpServer = server;
  }

  public void setSCPServerPort(int port) {
    socketServerPort = port;
  }
  
  public void setSifPort(int port ){
    sifPort = port;
  }
    
  public void setMode(int i) {
    mode = i;
  }

  public void setController(Controller controller) {
    this.controller = controller;
  }

  public void setRPSOptions(Vector opt) {
    this.opt = opt;
  }

  public boolean isStarted() {
    return started;
  }

  public String GetMessage() {
    return message;
  }

  /**
   * Stores server, port and command, then starts the run thread in ADD_PATCH_MODE.
   */
  public void PatchLookup(String socketServer, int port, String command) {
    mode = ADD_PATCH_MODE;
    ScpServer = socketServer;
    socketServerPort = port;
    rpsCommand = command;
    start();
  }

  /**
   * Passes an empty command, so rpsCommand is "" while run executes in LOCATE_SIF_MODE.
   */
  public void LocateSIF(String socketServer, int port) {
    init(socketServer, port, "", LOCATE_SIF_MODE);
  }

  public void init(String server, int portnum, String init, int md) {
    ScpServer = server;
    socketServerPort = portnum;
    rpsCommand = init;
    mode = md;
    start();
  }

  /**
   * Interrupts and drops any earlier runner before creating a new one, so at most one run thread
   * is tracked; started stays true until stop.
   */
  public void start() {

    started = true;
    if (runner != null) {
      runner.interrupt();
      runner = null;
    }
    runner = new Thread(this);
    running = true;
    runner.start();
  }

  /**
   * Clears started every time, but clears running only when a runner is still recorded.
   */
  public void stop() {
    started = false;
    if (runner != null) {
      runner.interrupt();
      running = false;
      runner = null;
    }
  }

  public int isDone() {
    return done;
  }

  /**
   * Example: region "R1", office "site", device "SFDEV", proctype "none", parts ["a","b"], sif
   * "sifdir", type 0 gives "R1|site|SFDEV|none|sifdir|a,b,|0|", with a comma after each part and a
   * pipe after each field.
   */
  private String getRPSCommand(String office, String device, String proctype, Vector parts, String sif, int type, String region){
    
    /** Server message format
     *    Region|office|device|proctype|SIFmatching|partList|type|
     */
    String init = "";
    
     String partsS = "";
     for (Enumeration en = parts.elements(); en.hasMoreElements();) {
      String value = (String) en.nextElement();
      partsS += (value + ",");
       }
     
    init += region+"|";
    init += office+"|";
    init += device+"|";
    init += proctype+"|";
    // An empty sif value is sent as "none", so the field is never blank.
    if(sif.equals("")){
      init+="none|";
    }else{
      init+=sif+"|";
    }
    
    if(partsS.equals("")){partsS="none";}
    
    init+=partsS+"|";
    init += String.valueOf(type)+"|";
    
    return init;
  }
  
  /**
   * Chooses its work from mode; all branches end at the stop() call at the bottom, which clears
   * started.
   */
  public void run() {

    String reply, init;

    if (mode == ADD_PATCH_MODE) {
      if (port == -1) {
        message = "Server Error";
        stop();
      }
      stop();
    }
    else if (mode == SEND_SINGLE_PATCH_MODE) {
      if (port == -1) {
        message = "Server Error";
        stop();
      }
    }
    else if (mode == SEND_CALCULATED_PATCHES_MODE) {
      if (port == -1) {
        message = "Server Error";
        stop();
      }
    }
    else if (mode == INIT_SCREEN_MODE) {
      
      try {
          init = getRPSCommand(txSiteName,device,"none",opt,"sifdir",type,SCPRegion);
          reply = "";

          if (!reply.equals("error")) {

            init = getRPSCommand(txSiteName,device,"none",opt,"sifcontents",type,SCPRegion);

            reply = "";
            int i = 0;

            if (!reply.equals("nothing in sif") && !reply.equals("error")) {

              reply = reply.replace('%', '\r');

              reply = reply.replace('|', '\n');

              StringTokenizer st = new StringTokenizer(reply);
              i = 0;

              while (st.hasMoreElements()) {
                i++;
              }

            }

            init = getRPSCommand(txSiteName,device,"none",opt,"sifinfo",type,SCPRegion);

            reply = "";
            int j = reply.indexOf("exist");

            if(j <= 1 ){

              while(reply.indexOf("|") > -1 ){

                int pipe = reply.indexOf("|");

                reply = reply.substring(0, pipe) + "\n" + reply.substring(pipe + 1);

              }
            }
          }
      } catch (Exception e) {
        // Clearing runner here makes the later stop() skip the interrupt and leave running
        // unchanged.
        runner = null;
      }
      stop();
    }
    else if (mode == LOCATE_SIF_MODE) {
      init = getRPSCommand(txSiteName,device,"none",opt,"sifcontents",type,SCPRegion);
      reply = "";
      int i = 0;
      if (!reply.equals("nothing in sif") && (reply.indexOf("error") < 0 || reply.equals("error"))) {
        reply = reply.replace('%', '\r');
        reply = reply.replace('|', '\n');
        StringTokenizer st = new StringTokenizer(reply);
        while (st.hasMoreElements()) {
          i++;
        }
      }
    }
    else if (mode == 7) {
      String cd = getRPSCommand(txSiteName,device,"none",opt,"cd",type,SCPRegion);
      reply = "";

      if (reply.equals("nothing in sif")) {

      }
    }
    else if (mode == 8) {

      if (port == -1) {
        message = "Server Error";
        stop();
      }

    }
    stop();
  }
  
  /**
   * The query is built on the calling thread, so it uses the field values current at call time.
   * The reply "error" is shown as a connection failure; any other reply is forwarded verbatim.
   */
  public void getSIFDirectory(){
    final String queryString = getRPSCommand(txSiteName,device,"none",opt,"sifdir",type,SCPRegion);
    Thread sifDirectoryThread = new Thread(new Runnable(){
      public void run(){
        running = true;
        fireStatusMessage("Connecting....");
        String message = querySIFServer(ScpServer, socketServerPort, queryString);
        if(message.equals("error")){
          fireStatusMessage("Could not connect to "+ScpServer+":"+socketServerPort);
        }else{
          fireStatusMessage(message);
        }
        fireStatusMessage(RPS_THREAD_COMPLETE);
        running = false;
      }
    },"sifdir");
    sifDirectoryThread.start();
  }

  public boolean isRunning(){ return running; }
  
  /**
   * Three outcomes: "nothing in sif" reports no SIF, "error" reports a connection failure, and
   * anything else is treated as the patch list and passed to the patch-list listeners.
   */
  public void getSIFContents(){
    final String queryString = getRPSCommand(txSiteName,device,"none",opt,"sifcontents",type,SCPRegion);
    Thread sifContentsThread = new Thread(new Runnable(){
      public void run(){
        running = true;
        String message = querySIFServer(ScpServer, socketServerPort, queryString);
        if(message.equals("nothing in sif")){
          fireStatusMessage("There is no SIF for "+txSiteName);
        }else if(message.equals("error")){
          fireStatusMessage("Could not connect to "+ScpServer+":"+socketServerPort);
        }else{         
          fireStatusMessage("SIF contents found for "+txSiteName);
          firePatchListNotification(message);
        }       
        fireStatusMessage(RPS_THREAD_COMPLETE);
        running = false;
      }
    },"sifcontents");
    sifContentsThread.start();
  }
  
  protected void firePatchListNotification(String message){
    Iterator i = patchListListeners.iterator();
    while(i.hasNext()){
      ((PatchListListener)i.next()).patchListReceived(message);
    }
  }
  
  /**
   * A reply counts as a found SIF only when "exist" occurs after index 1. For example, "error" has
   * no "exist" (index -1), so it is reported as no SIF rather than as a connection failure.
   */
  public void getSIFInfo(){
    final String queryString = getRPSCommand(txSiteName,device,"none",opt,"sifinfo",type,SCPRegion);
    Thread sifInfoThread = new Thread(new Runnable(){
      public void run(){
        running = true;
        String message = querySIFServer(ScpServer, socketServerPort, queryString);
        if(message.indexOf("exist") > 1 ){
          fireStatusMessage("SIF exists for "+txSiteName);
          fireStatusMessage(message);
        }else{
          fireStatusMessage("There is no SIF for "+txSiteName);
        }        
        fireStatusMessage(RPS_THREAD_COMPLETE);
        running = false;
      }
    },"sifinfo");
    sifInfoThread.start();
  }
  public void setRunning(boolean b){
    running = b;
  }
  
  /**
   * The getpath command travels in the SIFmatching field, and the thread is named after the patch.
   * Replies of "error" or ending in "not found in database" are shown only as status text; any
   * other reply goes to the single-patch listeners.
   */
  public void getSinglePatchPath(final String patch){
    final String queryString = getRPSCommand(txSiteName,device,"none",opt,"RPS -q getpath "+patch,type,SCPRegion);    
    Thread getSinglePatchPathThread = new Thread(new Runnable(){
      public void run(){
        running = true;
        String message = "";
        fireStatusMessage("Searching for patch "+patch+" ...");
        message = querySIFServer(ScpServer, socketServerPort, queryString);
        if(message != null && !message.equals("error") && !message.endsWith("not found in database")){
          fireSinglePatchPathNotification(message);
          fireStatusMessage("Found patch "+patch);
        }
        else
          fireStatusMessage(message);
        
        fireStatusMessage(RPS_THREAD_COMPLETE);
        running = false;
      }
    },patch);
    getSinglePatchPathThread.start();  
  }
  
  /**
   * patchList fills the SIFmatching field and processorType the proctype field. The controller
   * connection is checked first, so nothing is sent while disconnected.
   */
  public void sendListOfPatches(String patchList, String processorType){
    
    if(!isConnected()){
      fireStatusMessage(RPS_NOT_CONNECTED);
      return;
    }
    
    String rpsCommand = getRPSCommand(txSiteName,device,processorType,opt,patchList,type,SCPRegion);
    System.out.println("sendListOfPatches = "+rpsCommand);
    port=startSCPListener(ScpServer,socketServerPort,rpsCommand);
  }
 
  private boolean isConnected(){
    return controller != null && controller.isConnected();
  }
  
  /**
   * Order matters: any old listener is stopped, a new one is opened to learn its local port, and
   * the port is appended to the command before sending. The method then waits for one reply line,
   * whose content is ignored, and starts the listener only if its port is valid. Returns that
   * port, or -1 on failure.
   */
  public int startSCPListener( String socketServer, int socketServerPort, String init ){

    try {
      if(!isConnected()){
        fireStatusMessage(RPS_NOT_CONNECTED);
        return -1;
      }
      if( scpListener != null ){
        stopSCPListener();
      }
      scpListener = new SCPListener(controller, statusMessageListeners,this);
      sharePort = scpListener.getLocalPort();
      // Example: with the listener on port 5000, "R1|site|SFDEV|none|a,b,|none|0|" becomes
      // "R1|site|SFDEV|none|a,b,|none|0|5000\n".
      init += String.valueOf(sharePort) + "\n";
      Socket socket = new Socket(socketServer, socketServerPort);
      OutputStreamWriter outWriter = new OutputStreamWriter(socket.getOutputStream());
      BufferedReader inReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      outWriter.write(init);
      outWriter.flush();
      // A silent server raises SocketTimeoutException after 45 seconds; it is an IOException, so
      // it lands in the catch below.
      socket.setSoTimeout(45000);
      inReader.readLine();
      if( sharePort == -1 ){
        scpListener = null;
        fireStatusMessage(RPS_UNABLE_TO_START_LOCAL_SERVER);
      }
      else{
        scpListener.start();
      }
    }
    catch (IOException ioe) {
      // On any I/O failure the new listener is stopped and dropped, sharePort is reset to -1, and
      // running is left as it was.
      fireStatusMessage(RPS_UNABLE_TO_START_LOCAL_SERVER);
      fireStatusMessage(ioe.getMessage());
      fireStatusMessage("Unable to connect to "+socketServer+" on port "+socketServerPort+".");
      if(scpListener!=null) scpListener.stop();
      scpListener = null;
      sharePort = -1;
      return(-1);
    }
    running = true;
    return(sharePort);
  }
  
  /**
   * Also clears running, so isRunning reports false even if a query thread has not finished.
   */
  public void stopSCPListener(){
    if (scpListener != null){
      scpListener.stop();
      scpListener = null;
    }
    setRunning(false);
    sharePort = -1;    
  }
  
  protected void fireSinglePatchPathNotification(String path){
    Iterator i = singlePatchListeners.iterator();
    while(i.hasNext()){
      ((SinglePatchListener)i.next()).patchPathReceived(path);
    }
  }
  
  /**
   * Runs on the caller's thread, so it blocks for up to the 45-second read timeout.
   */
  public String unknownQuery(){
    String message = "";
    String queryString = getRPSCommand(txSiteName,device,"none",opt,"cd",type,SCPRegion);
    message = querySIFServer(ScpServer,socketServerPort,queryString);
    return message;
  }
  
  // Sends the query to the SIF server and returns its first reply line, or "error" if the connection fails.
  public String querySIFServer(String socketServer, int socketServerPort, String init){
    String message = "error";
    try {
      // "000" goes in the slot where startSCPListener puts its listener port. The newline ends the
      // request line, e.g. "R1|site|SFDEV|none|sifdir|none|0|000\n".
      init += "000\n";
      Socket socket = new Socket(socketServer, socketServerPort);
      OutputStreamWriter outWriter = new OutputStreamWriter(socket.getOutputStream());
      BufferedReader inReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      // The timeout is set before reading, so a server that never answers yields "error" after 45
      // seconds.
      socket.setSoTimeout(45000);
      outWriter.write(init);
      outWriter.flush();
      message = inReader.readLine();
      // readLine returns null at end of stream; mapping it to "error" means callers never receive
      // null.
      if (message == null) message = "error";
      socket.close();
    }
    catch (IOException ioe) {
      message = "error";
    }
    return message;
  }  
  /**
   * Delivery holds the vector's lock, and Vector's add and remove use that same lock, so listener
   * changes wait until delivery ends.
   */
  protected void fireStatusMessage(String message) {
    synchronized (statusMessageListeners) {
      Iterator i = statusMessageListeners.iterator();
      while (i.hasNext()) {
        ( (StatusMessageListener) i.next()).statusMessageReceived(message);
      }
    }
  }
  
  private void getPreferences(){
    Preferences msatPrefs = Preferences.getInstance();
    setSCPServer(msatPrefs.getProperty("msat.ScpSocketServer"));
    setSCPServerPort(Integer.parseInt(msatPrefs.getProperty("msat.ScpSocketServerPort")));
    setSCPRegion(msatPrefs.getProperty("msat.ScpRegion"));
  }
  
  /**
   * Each SCPConnection built with this handler registered itself here and answers by sending
   * "abort".
   */
  protected void fireAbortSignal() {
    Iterator i = signalListeners.iterator();
    while (i.hasNext()) {
      ((SignalListener)i.next()).signalReceived(ABORT_SIGNAL);
    }
  }
  
  public void cancel(){
    fireAbortSignal();
  }
  
  /**
   * Callbacks through which the handler reports results; each fire method calls every registered
   * listener in registration order.
   */
  public interface SinglePatchListener{
    public void patchPathReceived(String path);
  }
  public interface StatusMessageListener{
    public void statusMessageReceived(String message);
  }
  public interface PatchListListener{
    public void patchListReceived(String list);
  }
  public interface SignalListener{
    public void signalReceived(int i);
  }
}
