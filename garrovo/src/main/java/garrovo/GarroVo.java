/*
 * Starts the application from command-line arguments and stored preferences, then builds and runs
 * either a windowed session or a non-GUI script session. The constructor parses the arguments into
 * fields, picks a working directory under Java WebStart, reads and validates the license, and
 * creates the MainOptions object that run() and the address book handlers later use. With
 * single-instance mode on, it binds a fixed local TCP port: the first instance listens there for
 * requests to open tabs, and a later instance sends its connections over that port and marks its
 * own startup as aborted. run() must follow the constructor, since it reads startupAborted,
 * guiMode, options and the requested script that the constructor sets.
 */
package garrovo;

import garrovo.licensing.License;
import garrovo.log.LogManager;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;
import garrovo.node.NodeType;

import gnu.io.CommPortIdentifier;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
CLI*manager main class.
*/
public class GarroVo extends FrameManager
{
    /**
    CLI*manager package version string.
    */
    public static final String versionString = garrovo.ReleaseInfo.getRelease();
    
    /**
    CLI*manager build date.
    */
    public static String       versionDate   = garrovo.ReleaseInfo.getBuildDate();
    
   /**
    Default pathname of SSH2 known hosts file.
    */
    public static               String     sshKnownHostsFilename   = new File("knownhosts").getAbsolutePath();
   
    /**
    Login banner frame.
    */
    LoginBanner banner = null;
    
    /**
    If set to true, then a main frame is created when CLI*manager is started
    in "script" mode.
    */
    public boolean batchGuiMode = false;
    
    /**
    Used to override the address book(s) specified in options, from the
    command-line.
    */
    private String overrideAddressBook = null;
    
    /**
    Logfile to write to when in NO GUI mode.
    */
    private String logfilename = "garrovo.log";
    
    /**
    Used to override the address book password specified in options, from the
    command-line.
    */
    private String overrideAddressBookPassword = null;
    
    /**
    If set to true, then an address book will not be downloaded or used.
    */
    boolean noAddressBook = false;
    
    /**
    This frame's manager.
    */
    public GarroVo frameManager = this;
    
    /**
    License message is set here for invalid licenses.
    */
    public String licenseMessage = null;
    
    /**
    Internal-only mode flag.
    */
    public boolean internalOnly  = false;
    
    /**
    Stores the username to be used as an override, if -user/-password is
    specified on the command line.
    */
    private String requestedUsername = null;
    
    /**
    Stores the password to be used as an override, if -user/-password is
    specified on the command line.
    */
    private String requestedPassword = null;
    
    /**
    The socket used for single-instance mode.
    */
    private ServerSocket singleInstanceSocket = null;
    
    /**
    set true if this process will open new tabs in an already running
    CLI*manager instance.
    */
    private boolean launchIntoNewTabs;
    
    /**
    Stores the connection information received from a newly launched
    GarroVo instance.
    */
    ArrayList<NodeInfo> newInstanceConnectInfo;
    
    /**
    Used to hold script name (if a script was requested).
    */
    String requestedBatchJob  = null;
    
    /**
    Data filename to use for script run, if requested (-datafile cmdline
    argument).
    */
    String requestedDataFile = null;
    
    /**
    Arguments to pass to batch job, if a -batch is requested.
    */
    String batchArguments = "";
    
    /**
    CLI*manager constructor w/no args (just calls GarroVo(args)).
    */
    public GarroVo()
    {
        // The empty array means the argument loop never runs, so only preference values and field
        // defaults shape startup.
        this(new String[0]);
    }
    
    /**
    Class constructor.
    */
    public GarroVo(String[] args)
    {
        // Parsing can end the process: printUsage, an unknown node type and a missing address book
        // all call System.exit(0). The constructor can also return early after a running instance
        // accepts the connection request, leaving startupAborted set and options unassigned. Later
        // steps depend on earlier ones: the license check needs requestedBatchJob, and options is
        // built from either the banner login or the -user/-password values, depending on guiMode.
        int      arg;
        boolean  validArg;
        
        Preferences prefs;
        // The stored "launchintonewtabs" preference gives the starting value. -singleinstance can
        // only turn single-instance mode on, never off.
        prefs = Preferences.userNodeForPackage(getClass());
        
        // pre-populate options from preferences, when available
        launchIntoNewTabs = prefs.getBoolean("launchintonewtabs", false);
        
        // parse arguments
        for(arg = 0; arg < args.length; arg++)
        {
            // Each token is tried against the option checks in order, and validArg stops the later
            // checks once one matches. An option that takes a value advances arg past it. If the
            // value is missing, arg equals args.length, and the arg < args.length guards skip the
            // remaining checks.
            validArg = false;
            
            // -noab
            if(validArg == false)
                if(args[arg].compareToIgnoreCase("-noab") == 0)
                {
                    // Passing null to setOverrideAddressBook does nothing there, so -noab only
                    // sets the flag that is later copied into options.noAddressBook.
                    setOverrideAddressBook(null);
                    noAddressBook = true;
                    validArg = true;
                }

            // -ab <address book>
            if(validArg == false)
                if(args[arg].compareToIgnoreCase("-ab") == 0)
                {
                    // For the tokens "-ab lab", arg moves to "lab", which setOverrideAddressBook
                    // checks as "lab.abk" and exits on if the file is missing. The loop's own
                    // increment then steps past the value.
                    arg++;
                    if(arg < args.length)
                    {
                        setOverrideAddressBook(args[arg]);
                        validArg = true;
                    }
                }

            // -abpw <address book password>
            if(validArg == false && arg < args.length)
                if(args[arg].compareToIgnoreCase("-abpw") == 0)
                {
                    arg++;
                    if(arg < args.length)
                    {
                        // Kept as a String here and turned into a char array only when copied into
                        // options.defaultBookPassword.
                        overrideAddressBookPassword = args[arg];
                        validArg = true;
                    }
                }

            // -readonly
            if(validArg == false && arg < args.length)
                if(args[arg].equalsIgnoreCase("-readonly"))
                {
                    readOnly = true;
                    validArg = true;
                }

            // -singleinstance
            if(validArg == false && arg < args.length)
                if(args[arg].equalsIgnoreCase("-singleinstance"))
                {
                    // This overrides the stored preference for this run only; nothing is written
                    // back to the preferences.
                    launchIntoNewTabs = true;
                    validArg = true;
                }

            // -user <username>
            if(validArg == false && arg < args.length)
                if(args[arg].equalsIgnoreCase("-user"))
                {
                    arg++;
                    if(arg < args.length)
                    {
                        // Only the non-GUI path reads this. In GUI mode the login banner supplies
                        // the credentials.
                        requestedUsername = args[arg];
                        validArg = true;
                    }
                }

            // -password <password>
            if(validArg == false && arg < args.length)
                if(args[arg].equalsIgnoreCase("-password"))
                {
                    arg++;
                    if(arg < args.length)
                    {
                        requestedPassword = args[arg];
                        validArg = true;
                    }
                }

            // -gui
            if(validArg == false && arg < args.length)
                if(args[arg].compareToIgnoreCase("-gui") == 0)
                {
                    // This applies only to script runs: run() then builds a MainFrame to host the
                    // controller instead of a frameless Controller.
                    batchGuiMode = true;
                    validArg     = true;
                }

            // -batch, -script
            if(validArg == false && arg < args.length && (args[arg].compareToIgnoreCase("-batch") == 0
               || args[arg].equalsIgnoreCase("-script")))
                {
                    // GUI mode is switched off even when no script name follows. The run then
                    // proceeds without a script.
                    guiMode = false;
                    arg++;
                    if(arg < args.length)
                    {
                        requestedBatchJob = args[arg];
                        validArg          = true;
                    }
                }

            // -quiet
            if(validArg == false && arg < args.length)
                if(Utils.significantMatch(args[arg], "-quiet", 2))
                {
                    // Matching is delegated to Utils.significantMatch with a count of 2 instead of
                    // an exact comparison.
                    quietMode = true;
                    validArg  = true;
                }

            // -datafile <file>
            if(validArg == false && arg < args.length)
                if(Utils.significantMatch(args[arg], "-datafile", 2))
                {
                    guiMode = false;
                    arg++;
                    if(arg < args.length)
                    {
                        requestedDataFile = args[arg];
                        validArg          = true;
                    }
                }

            // -log <log_file>
            if(validArg == false && arg < args.length)
                if(args[arg].compareToIgnoreCase("-log") == 0)
                {
                    arg++;
                    if(arg < args.length)
                    {
                        // This file is opened only on the non-GUI path, where it receives
                        // nonGuiPrint output and status messages.
                        logfilename = args[arg];
                        validArg    = true;
                    }
                }
            
            // -connect/-connectssh <address> <user> <password> <type>
            if(validArg == false && arg < args.length)
                if(args[arg].equalsIgnoreCase("-connect")
                   || args[arg].equalsIgnoreCase("-connectssh"))
                {
                    // Reads up to four values after the option. A missing value, or one starting
                    // with "-", makes user and password "!" and picks the type from the option
                    // name. Example: for "-connect host1 admin", the address is host1, the user is
                    // admin, the password is "!", and the type is the imported "telnet" type.
                    NodeInfo nodeInfo = new NodeInfo();
                    NodeType nt = null;
                    
                    // bool1 marks the SSH form. It picks the default type below and is sent as
                    // "true"/"false" in the single-instance handshake.
                    nodeInfo.bool1 = args[arg].equalsIgnoreCase("-connectssh");
                    
                    arg++;
                    if(arg < args.length) nodeInfo.name = nodeInfo.address = args[arg++];
                    
                    // The "!" placeholder is stored for missing credentials. It also travels as-is
                    // through the handshake to a running instance.
                    if(arg < args.length
                       && !args[arg].startsWith("-"))  nodeInfo.user     = args[arg++];
                    else nodeInfo.user     = "!";
                    
                    if(arg < args.length
                       && !args[arg].startsWith("-"))  nodeInfo.password = args[arg++];
                    else nodeInfo.password = "!";
                    
                    if(arg < args.length
                       && !args[arg].startsWith("-"))
                    {
                        // A type token that is present but unrecognised ends the process at once,
                        // without printing usage.
                        nt = NodeManager.getImportedNodeType(args[arg]);
                        if(nt == null)
                        {
                            nonGuiPrint("Unrecognized node type: \"" + args[arg] + "\"\n");
                            System.exit(0);
                        }
                    }
                    else
                    {
                        // No type token was consumed, so arg steps back to the last consumed token
                        // and the loop's increment lands on the next unread one. For "-connectssh
                        // host1 u p -quiet", arg moves back from "-quiet" to "p", and the next
                        // pass handles "-quiet".
                        arg--;
                        nt = NodeManager.getImportedNodeType(nodeInfo.bool1
                                                                ? "ssh" : "telnet");
                    }
                        
                    if(nt != null)
                    {
                        nodeInfo.nodeType            = nt.type;
                        nodeInfo.nodeSubType         = nt.subtype;
                    }
                    else printUsage();
                    
                    // The array grows by one through a copy, which keeps the command-line order.
                    // addStartupConnection appends to the same array in the same way.
                    if(connectNodeInfo == null)
                            connectNodeInfo = new NodeInfo[] { nodeInfo };
                    else
                    {
                        NodeInfo[] newConnectNodeInfo
                                = new NodeInfo[connectNodeInfo.length + 1];
                        
                        for(int i = 0; i < connectNodeInfo.length; i++)
                            newConnectNodeInfo[i] = connectNodeInfo[i];
                        
                        newConnectNodeInfo[connectNodeInfo.length] = nodeInfo;
                        connectNodeInfo = newConnectNodeInfo;
                    }
                    
                    validArg = true;
                }
            
            // <node>
            if(validArg == false && arg < args.length)
                if(!args[arg].startsWith("-") && requestedBatchJob == null)
                {
                    // Bare tokens count as node names only before any -script option. For "r1 r2",
                    // connectNodes becomes "r1 r2". After -script, bare tokens go to
                    // batchArguments instead.
                    validArg = true;
                    
                    if(connectNodes == null) connectNodes  = "";
                    else                     connectNodes += " ";
                    
                    connectNodes += args[arg];
                }
            
            // unknown option or -help
            if(arg < args.length
               && ((validArg == false && args[arg].startsWith("-"))
                   || args[arg].equalsIgnoreCase("-help")))
                printUsage();
            
            // remaining arguments are passed to the batch job
            if(validArg == false && arg < args.length)
                if(requestedBatchJob != null)
            {
                // Tokens after the script name are joined with single spaces. Any leading-dash
                // token not recognised as an option has already made printUsage exit, so these
                // arguments never start with "-".
                if(batchArguments.length() > 0) batchArguments += " ";
                
                batchArguments += args[arg];
            }
        }      
        
        // Read once here and used only for the serial-port check at the end of the constructor.
        String os = System.getProperty("os.name");
        
        if(guiMode == true)
        {
            // Errors from look-and-feel setup are swallowed, so startup continues with the default
            // look and feel.
            try           { LAFSetup.lafSetup(); }
            catch(Error e) {}
        }
        
        // set working directory if running in Java WebStart mode
        if(System.getProperty("javawebstart.version") != null)
        {
            // A WebStart launch clears the security manager. The working directory comes from the
            // "workingdirectory" preference, or from a dialog when none is stored.
            System.setSecurityManager(null);
            String wd = prefs.get("workingdirectory", null);

            if(wd != null)
            {
                File f = new File(wd);
                
                // A stored directory that is gone, or not writable, counts as unset, which brings
                // up the dialog again.
                if(!f.isDirectory() || !f.canWrite()) wd = null;
            }
            
            if(wd == null)
            {
                // display working directory selection dialog if working directory
                // is not already set
                WorkingDirectoryDialog wdd = new WorkingDirectoryDialog(null, true);
                
                wdd.setVisible(true);
                // If the dialog returns null, nothing is saved and MainOptions.workingDirectory
                // keeps its existing value.
                wd = wdd.getSelectedDirectory();
                
                if(wd != null) prefs.put("workingdirectory", wd);
            }
            
            if(wd != null) MainOptions.workingDirectory = wd;
        }
        
        // parse license, if present
        File licenseFile = new File(License.getLicenseFilename());
        // The License object is always created, but parseLicense runs only when the license file
        // exists.
        License license = new License(License.getLicenseFilename(), guiMode);
        
        if(licenseFile.exists()) license.parseLicense();
        
        // validate the license only if not running a script
        if(requestedBatchJob == null)
        {
            // Script runs skip validation, so expiryDate, expiresSoon and internalLicense are
            // assigned only for runs without a script.
            license.launchLicenseValidation();
            
            expiryDate    = License.getExpiryDate();
            expiresSoon   = License.isExpiresSoon();
            internalLicense = License.isInternal();
        }
       
        
        // initialize/resume
        if(guiMode)
        {
            // check if already running
            if(launchIntoNewTabs)
            {
                // In single-instance mode, the first process to bind the port becomes the
                // listener. Any later process fails to bind with an IOException and takes the
                // client path in the catch block.
                try
                {
                    // Binding succeeded, so this process becomes the listening instance.
                    // shutdownAllFrames closes the socket again.
                    singleInstanceSocket = new ServerSocket(21228);
                    
                    Thread checkThread = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Socket       socket;
                                int          c, count;
                                // The buffer holds exactly the request word's length, so one read
                                // compares the whole request.
                                byte[]       buf = new byte["AddGarroVoTab".length()];
                                StringBuffer sb;
                                
                                // The loop keeps accepting until shutdown begins. Exceptions,
                                // including a failed accept, are swallowed and the loop goes on.
                                while(!shuttingDownAllFrames)
                                {
                                    try
                                    {
                                        // accept blocks until a client connects. A connection from
                                        // any address other than InetAddress.getLocalHost() is
                                        // ignored.
                                        socket = singleInstanceSocket.accept();
                                        
                                        // accept requests from the local host only
                                        if(socket.getInetAddress().equals(InetAddress.getLocalHost()))
                                        {
                                            BufferedInputStream inStream
                                                    = new BufferedInputStream(socket.getInputStream());
                                            OutputStream outStream
                                                    = socket.getOutputStream();
                                            
                                            // wait up to ten polls for the request to be available
                                            count = 0;
                                            // Up to ten checks, 100 ms apart, give the client
                                            // about one second to send the request word.
                                            while(count < 10)
                                            {
                                                count++;
                                                
                                                // Data is read only once the whole request word has
                                                // arrived, so a partial request never reaches the
                                                // comparison.
                                                if(inStream.available() >= buf.length)
                                                {
                                                    // read the request
                                                    inStream.read(buf);
                                                    
                                                    // if "AddGarroVoTab", then the new
                                                    // instance wants to add a tab
                                                    if(new String(buf).equals("AddGarroVoTab"))
                                                    {
                                                        // send reply to the new instance
                                                        outStream.write("GarroVoTabAdded".getBytes());
                                                        // The reply goes out before the connection list is
                                                        // read. The new instance waits for this reply to
                                                        // decide whether to quit.
                                                        outStream.flush();
                                                        
                                                        // read connection list, terminated by a zero byte
                                                        newInstanceConnectInfo = new ArrayList<>();

                                                        sb = new StringBuffer();
                                                        // Bytes are read one at a time up to the zero
                                                        // terminator and cast to char, so one byte becomes
                                                        // one character.
                                                        while((c = inStream.read()) != 0)
                                                              sb.append((char)c);

                                                        if(sb.length() > 0)
                                                        {
                                                            // Records are separated by "\n" and fields by "\r".
                                                            // The fields are address, user, password, type and
                                                            // an optional SSH flag, matching what the client
                                                            // path writes.
                                                            String[] connections = sb.toString().split("\n");
                                                            String[] fields;

                                                            for(int i = 0; i < connections.length; i++)
                                                            {
                                                                fields = connections[i].split("\r");

                                                                if(fields.length >= 4)
                                                                {
                                                                    NodeInfo nodeInfo = new NodeInfo();

                                                                    // The address also becomes the display name, as with
                                                                    // -connect.
                                                                    nodeInfo.name   = nodeInfo.address  = fields[0];
                                                                    nodeInfo.user     = fields[1];
                                                                    nodeInfo.password = fields[2];

                                                                    // A record with an unknown type is dropped, and a
                                                                    // record with fewer than four fields is skipped.
                                                                    NodeType nt = NodeManager.getImportedNodeType(fields[3]);

                                                                    if(nt != null)
                                                                    {
                                                                        nodeInfo.nodeType    = nt.type;
                                                                        nodeInfo.nodeSubType = nt.subtype;
                                                                        newInstanceConnectInfo.add(nodeInfo);
                                                                    }

                                                                    // The flag is set after the add, but the list holds
                                                                    // this same object, so the queued entry still gets
                                                                    // it.
                                                                    if(fields.length >= 5)
                                                                           nodeInfo.bool1 = fields[4].equalsIgnoreCase("true");
                                                                }
                                                            }
                                                        }

                                                        // Tab changes run on the Swing event thread. With no
                                                        // connections a blank tab opens, otherwise each
                                                        // connection gets a tab and the first of them is
                                                        // selected.
                                                        SwingUtilities.invokeLater(new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                    // Requests go only to the first main frame. If there
                                                                    // is none, the request is dropped.
                                                                    MainFrame mf = getFirstMainFrame();
                                                                    
                                                                    if(mf != null)
                                                                    {
                                                                        if(newInstanceConnectInfo != null
                                                                           && newInstanceConnectInfo.size() > 0)
                                                                        {
                                                                            Controller[] controllers
                                                                                    = mf.addCLITabConnections(newInstanceConnectInfo.toArray(new NodeInfo[newInstanceConnectInfo.size()]), false);
                                                                            
                                                                            // addCLITabConnections may return no controllers.
                                                                            // Selection is then skipped, but the frame is still
                                                                            // raised and focused.
                                                                            if(controllers.length > 0)
                                                                                mf.setSelectedCLITab(mf.controllerManager.getTabFor(controllers[0]));
                                                                        }
                                                                        else mf.addCLITab(true);
                                                                        
                                                                        mf.toFront();
                                                                        mf.grabCLIFocus();
                                                                    }
                                                                }
                                                            });
                                                    }
                                                    
                                                    // The poll loop ends after one read whether or not
                                                    // the word matched, so a wrong request is dropped
                                                    // without a reply.
                                                    break;
                                                }
                                                
                                                try { Thread.sleep(100); }
                                                catch(InterruptedException e) {}
                                            }
                                        }
                                    }
                                    catch(Exception e) {}
                                }
                            }
                        }, "Single Instance Check");
                    
                    checkThread.start();
                }
                catch(IOException e)
                {
                    try
                    {
                        // The port was taken, so this process acts as a client: it sends the
                        // request word, then one record per -connect entry, then a zero byte.
                        Socket socket = new Socket(InetAddress.getLocalHost(), 21228);

                        InputStream  inStream  = socket.getInputStream();
                        OutputStream outStream = socket.getOutputStream();

                        outStream.write("AddGarroVoTab".getBytes());
                        
                        if(connectNodeInfo != null)
                        {
                            for(int i  = 0; i < connectNodeInfo.length; i++)
                            {
                                // Fields are separated by byte 13 ("\r") and records end with
                                // "\n", the separators the listener splits on. Example record:
                                // host1, "\r", admin, "\r", "!", "\r", type string, "\r", "false",
                                // "\n".
                                outStream.write(connectNodeInfo[i].address.getBytes());
                                outStream.write(13);
                                outStream.write(connectNodeInfo[i].user.getBytes());
                                outStream.write(13);
                                outStream.write(connectNodeInfo[i].password.getBytes());
                                outStream.write(13);
                                outStream.write(NodeManager.getImportTypeString(connectNodeInfo[i].nodeType, connectNodeInfo[i].nodeSubType).getBytes());
                                outStream.write(13);
                                outStream.write((connectNodeInfo[i].bool1 ? "true" : "false").getBytes());
                                outStream.write('\n');
                            }
                        }
                        
                        outStream.flush();
                        // The zero byte ends the connection list. The listener reads byte by byte
                        // until it sees it.
                        outStream.write(0);
                        
                        byte[] buf = new byte["GarroVoTabAdded".length()];
                        int count = 0;
                        
                        // This allows up to ten 100 ms polls for the acknowledgement. Only
                        // an exact "GarroVoTabAdded" marks the startup as aborted; any other
                        // outcome closes the socket and this instance starts its own window.
                        while(true)
                        {
                            // wait until the acknowledgement is available
                            if(count >= 10) break;
                            count++;
                            
                            // The reply is read only once all of it has arrived. Ten failed
                            // checks, about one second in total, end the wait.
                            if(inStream.available() < buf.length)
                            {
                                try { Thread.sleep(100); }
                                catch(InterruptedException exc) {}
                                
                                continue;
                            }
                            
                            if(inStream.available() >= buf.length)
                            {
                                // read bytes
                                inStream.read(buf);

                                // Only an exact "GarroVoTabAdded" reply ends this instance's
                                // startup. Any other bytes fall through to the break.
                                if(new String(buf).equals("GarroVoTabAdded"))
                                {
                                    // quit
                                    startupAborted = true;
                                    // Returning here skips the banner, options and serial setup.
                                    // run() sees startupAborted and goes straight to super.run().
                                    return;
                                }
                            }
                            
                            break;
                        }
                        
                        // This point is reached on a timeout or an unexpected reply. This process
                        // then goes on to start its own window below.
                        outStream.close();
                        inStream.close();
                        socket.close();
                    }
                    catch(IOException exc) {}
                }
            }
            
            // The banner gathers the login and shows startup status. hideSplashScreen hides it
            // later.
            banner = new LoginBanner();
            banner.setVersion(versionString);
            banner.showBanner();
            
            // wait for password, if one is required
            if(banner.isPasswordRequired() == true)
                    banner.waitForPassword();
            
            // In GUI mode the options are built from the banner's credentials, never from
            // -user/-password.
            options = new MainOptions(banner.getUsername(), banner.getPassword());

            // initialize
            banner.setStatusMessage("Initializing");
        }
        else
        {
            // Without -user, the default login username is used. Without -password, MainOptions is
            // built from the username alone.
            if(requestedUsername == null)
                    requestedUsername = LoginBanner.getDefaultUsername();
            
            if(requestedPassword == null)
                    options = new MainOptions(requestedUsername);
            else options = new MainOptions(requestedUsername, requestedPassword.toCharArray());
            
            // open log file for non-GUI output
            try                                          { nonGuiOutput = new FileOutputStream(new File(logfilename)); }
            catch(FileNotFoundException e)               {
                                                         // If the log file cannot be opened, a warning is
                                                         // printed and nonGuiOutput is set to null.
                                                         System.out.println("WARNING: Unable to open log file\n   " + logfilename);
                                                         System.out.println("   " + e.getMessage());
                                                         nonGuiOutput = null;
                                                         }
        }
        
        // quit after running batch job
        if(requestedBatchJob != null) options.runBatchJobAndQuit = true;
        
        // override addressbook/address book password?
        options.defaultBookName      = overrideAddressBook;
        // defaultBookName takes the -ab value. Without -ab it is null, and with it, an absolute
        // path that was checked to exist.
        options.noAddressBook        = noAddressBook;
        
        // The password is converted to a char array only when -abpw was given. Otherwise
        // options.defaultBookPassword is not touched.
        if(overrideAddressBookPassword != null)
                options.defaultBookPassword = overrideAddressBookPassword.toCharArray();
        
        // add Status listener
        if(guiMode) options.addStatusListener(banner);
        else
        {
            // use status listener to print messages to screen/file
            options.addStatusListener(new StatusListener()
                {
                    @Override
                    public void setStatusMessage(String s)
                    {
                        // In non-GUI mode every status message goes through nonGuiPrintln to the
                        // console or the log file. run() removes this listener once startup ends.
                        nonGuiPrintln(s);
                    }
                });
        }

        // set GUI mode
        options.setGuiMode(guiMode);
        
        // initialize
        options.initialize();

        // look for serial ports (Windows only)
        try
        {
            // Serial ports are looked for only when the OS name contains "windows". An
            // UnsatisfiedLinkError from a missing native serial library is caught below, leaving
            // serialAvailable unchanged.
            if(os != null && os.toLowerCase().indexOf("windows") != -1)
            {
                Enumeration portEnum = CommPortIdentifier.getPortIdentifiers();

                while(portEnum.hasMoreElements())
                {
                    CommPortIdentifier portIdentifier = (CommPortIdentifier) portEnum.nextElement();
                    // One serial-type port is enough to set the flag. Other port types are
                    // ignored.
                    if(portIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL)
                            options.serialAvailable = true;
                }
            }
        }
        catch(UnsatisfiedLinkError exc) {}
        catch(Exception exc)            {}
    }
    
    /**
    @param name     Displayed name of server.
    @param address IP address or resolvable name.
    @param user     Username.
    @param password Password.
    @param type     Node type, e.g. "telnet" or "ssh".
    @return True if successful, false otherwise.
    */
    public boolean addStartupConnection(String name, String address, String user, String password, String type)
    {
        // Builds the same kind of entry as -connect, for callers embedding the program before
        // run(). The entry's bool1 is not set here.
        NodeInfo nodeInfo = new NodeInfo();
        NodeType nodeType;
        
        nodeInfo.name     = name;
        nodeInfo.address  = address;
        nodeInfo.user     = user;
        nodeInfo.password = password;
        
        nodeType = NodeManager.getImportedNodeType(type);
        // Appends to connectNodeInfo only when the type string is recognised, and returns true in
        // that case.
        if(nodeType != null)
        {
            nodeInfo.nodeType    = nodeType.type;
            nodeInfo.nodeSubType = nodeType.subtype;
            
            if(connectNodeInfo == null)
                    connectNodeInfo = new NodeInfo[] { nodeInfo };
            else
            {
                NodeInfo[] newConnectNodeInfo
                        = new NodeInfo[connectNodeInfo.length + 1];
                
                for(int i = 0; i < connectNodeInfo.length; i++)
                    newConnectNodeInfo[i] = connectNodeInfo[i];
                
                newConnectNodeInfo[connectNodeInfo.length] = nodeInfo;
                connectNodeInfo = newConnectNodeInfo;
            }
            
            return true;
        }
        
        // An unrecognised type leaves connectNodeInfo unchanged.
        return false;
    }
    
    /**
    Sets whether the app is integrated in a parent app, then threads the app.
    */
    public void run(boolean integratedInParentApp)
    {
        // The flag must be set before run() so the superclass can see it.
        this.integratedInParentApp = integratedInParentApp;
        run();
    }
    
    /**
    Thread the app.
    */
    @Override
    public void run()
    {
        // An aborted startup (another instance took the request) creates no frames and only runs
        // the superclass loop.
        if(startupAborted == true)
        {
            super.run();
            return;
        }
        
        try
        {
            // GUI mode sets up the dialog-based address book handler, registers a new MainFrame,
            // and shows it later on the Swing event thread.
            if(guiMode == true)
            {
                // setup address book handler
                setupAddressBookHandlerGUI();

                // create main frame
                final MainFrame newFrame = new MainFrame(frameManager);
                // The frame is registered with the manager before it is shown.
                addFrame(newFrame);
                SwingUtilities.invokeLater(new ArgRunnable(newFrame)
                    {
                        @Override
                        public void run()
                        {
                            ((MainFrame)getObject()).setVisible(true);
                        }
                    });
            }
            else
            {
                // addFrame is called without a frame. It is called before the controller exists.
                addFrame();

                // setup address book handler
                setupAddressBookHandlerNOGUI();

                Controller controller;
                MainFrame  newFrame;

                // create controller
                if(batchGuiMode == false)
                {
                    // A plain script run uses a controller with no frame. With -gui, the
                    // controller comes from a new MainFrame.
                    controller = new Controller(this, null);
                }
                else
                {
                    // run in terminal window
                    newFrame   = new MainFrame(this);
                    controller = newFrame.controller;
                }

                // run the requested script, if one is requested
                if(requestedBatchJob != null)
                {
                    if(requestedDataFile == null)
                           controller.issueCommand("script \""
                                                   + requestedBatchJob
                                                   + "\" " + batchArguments);
                    else   controller.issueCommand("script -d "
                                                   + requestedDataFile
                                                   + " " + requestedBatchJob);
                }
            }
        }
        catch(Exception exc)
        {
            // Startup errors open an error dialog in GUI mode, or print a stack trace otherwise.
            // The listeners are cleared and super.run() is called either way.
            if(guiMode)
            {
                ErrorDialog error = new ErrorDialog(new JFrame(), true, exc, this);
                error.setVisible(true);
            }
            else exc.printStackTrace();
        }
        
        // clear status listeners
        options.clearStatusListeners();
        
        // Status listeners are cleared just before this, so the banner or console listener gets no
        // messages after startup.
        super.run();
    }
    
    /**
    hide login screen
    */
    public void hideSplashScreen()
    {
        // hide banner
        banner.hideBanner();
        // Clearing the reference lets the banner be released once it is hidden.
        banner = null;
    }
   
    /**
    Prints usage to stdout.
    */
    public void printUsage()
    {
        // Usage text goes through nonGuiPrint. The process then ends with status 0, which is also
        // how an unknown option ends parsing.
        nonGuiPrint("CLI*manager " + versionString + "\n");
        nonGuiPrint("Command formats:\n");
        nonGuiPrint("   GarroVo [-script <filename> [-log <log_file>]]\n");
        nonGuiPrint("   GarroVo <nodename> [<nodename2> [<nodename3> ...]]\n");
        nonGuiPrint("   GarroVo -connect <ipaddress> <username> <password> <nodetype>\n");
        System.exit(0);
    }
    
    /**
    Verifies the specified address book, or exits the program if the address book
    is nonexistent.
    */
    public void setOverrideAddressBook(String name)
    {
        // A null name leaves overrideAddressBook unchanged.
        if(name != null)
        {
            // The suffix check ignores case. Example: "lab" becomes "lab.abk", while "Lab.ABK" is
            // kept as it is.
            if(!name.toLowerCase().endsWith(".abk"))
                   name += ".abk";
            
            File book = new File(name);
            
            // The absolute path is stored, so later changes to the working directory do not affect
            // which book is used.
            if(book.exists()) overrideAddressBook = book.getAbsolutePath();
            else
            {
                nonGuiPrint("ERROR: Address book not found: " + name + "\n");
                System.exit(0);
            }
        }
    }
    
    /**
    Verifies the specified map directory, or exits the program if the directory
    is nonexistent.
    */
    public void setMapDirectory(String name)
    {
        // A missing path, or a path that is a plain file, ends the process with an error message.
        File dir = new File(name);
        
        if(dir.exists() && dir.isDirectory()) dir.getAbsolutePath();
        else
        {
            nonGuiPrint("ERROR: Map directory not found: " + name + "\n");
            System.exit(0);
        }
    }
    
    /**
    Verifies the specified node file, or exits the program if the node file
    is nonexistent.
    */
    public void setNodeFile(String name)
    {
        // A missing file ends the process with an error message. An existing file needs no further
        // step.
        File f = new File(name);
        
        if(f.exists()) f.getAbsolutePath();
        else
        {
            nonGuiPrint("ERROR: Node file not found: " + name + "\n");
            System.exit(0);
        }
    }
    
    /**
    Sets the gui mode address book/auto-update related callbacks.
    */
    public void setupAddressBookHandlerGUI()
    {
        // GUI handler: asks for a new auto-update password in a modal dialog, and passes each
        // loaded address book to options.getCLIServersFromAddressBook.
        options.setAddressBookHandler(new AddressBookHandler()
            {
                @Override
                public char[] getNewAutoupdatePassword(AddressBook b)
                {
                    // display dialog asking for the auto-update password
                    Frame f = null;
                    // The dialog's owner is the first frame whose class is exactly MainFrame, or
                    // whose title contains "Startup". If no frame matches, a new Frame is used.
                    Frame[] framelist = Frame.getFrames();
                    for(int i = 0; i < framelist.length; i++)
                        if(framelist[i].getClass() == MainFrame.class
                           || (framelist[i].getTitle() != null
                                && framelist[i].getTitle().indexOf("Startup") != -1))
                        {
                            f = framelist[i];
                            break;
                        }
                    
                    if(f == null)
                            f = new Frame();

                    AutoupdatePasswordDialog apd = new AutoupdatePasswordDialog(f, true, b);
                    apd.show();
                    
                    // The dialog is modal, so the password is read only after the user closes it.
                    return apd.getPassword();
                }

                @Override
                public void addressbookLoaded(AddressBook b)
                {
                    options.getCLIServersFromAddressBook(b);               
                }
            });
    }
    
    /**
    Sets the non-gui mode address book/auto-update related callbacks.
    */
    public void setupAddressBookHandlerNOGUI()
    {
        // Non-GUI handler: a loaded book is processed the same way, but an auto-update password
        // request only prints a warning.
        options.setAddressBookHandler(new AddressBookHandler()
            {
                @Override
                public char[] getNewAutoupdatePassword(AddressBook b)
                {
                    // Returning null gives no new password, since no one can answer a prompt in a
                    // script run.
                    nonGuiPrint("** WARNING: Auto-update failed for the " + b + " address book.\n");
                    return null;
                }

                @Override
                public void addressbookLoaded(AddressBook b)
                {
                    options.getCLIServersFromAddressBook(b);               
                }
            });
    }
    
    @Override
    public void shutdownAllFrames(int action, boolean save)
    {
        // A zero action skips this cleanup and goes straight to the superclass.
        if(action != 0)
        {
            // The catch also covers a socket that was never opened. Closing the socket makes a
            // pending accept fail, and the listener loop then checks shuttingDownAllFrames.
            try     { singleInstanceSocket.close(); }
            catch(Exception e) {}
            
            // close the global alarm log
            if(MainOptions.logManager != null)
                    MainOptions.logManager.closeAlarmLogFile
                            (LogManager.globalAlarmLog);
        }
        
        // The superclass shutdown always runs, after the local cleanup.
        super.shutdownAllFrames(action, save);
    }
}
