package garrovo.poller;

import garrovo.AddressBook;
import garrovo.GarroVo;
import garrovo.LoginBanner;
import garrovo.MainOptions;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

//*************
// CLIPoller
//*************

/**Background poller application that handles polling of CLI*manager data in a stand-alone
 * application (separate from the main CLI*manager application).  The background poller reads
 * a poll configuration file and processes the polling tasks it contains.
*/
public class CLIPoller
{
    /**Error message generated during parsing of command-line arguments.*/
    private String argerrors = "";
    /**Current CLI*manager username, used to access cached address book passwords*/
    private String username = LoginBanner.getDefaultUsername();
    /**Current CLI*manager password, used to access cached address book passwords*/
    private char[] password = AddressBook.staticpassword;
    /**The configuration (XML) file to load containing the polling tasks*/
    private File configfile = PollerContentHandler.getSettingsFile();
    /**The XML socket polling option*/
    private boolean xmlSocketEnabled = false;
    /**Set when CLIPoller is stopping*/
    private boolean stopping = false;
    /**List of remote clients connected to the poller socket*/
    private Vector remoteClients = new Vector();
    /**Current active thread*/
    private Thread clipollerthread = null;
    /**Server socket used for accepting remote client connections*/
    private ServerSocket server = null;
    /**The constant port number used when listening for remote clients*/
    public static final int POLLERSERVERPORT = 21229;
    
    /**Executes the CLIPoller background poller application
    */
    public static void main(String[] args)
    {
        new CLIPoller().run(args);
        System.exit(0);
    }
    
    /**Runs the background poller.
    */
    public void run(String[] args)
    {
        System.out.println("CLIPoller (CLI*manager "+GarroVo.versionString+")");
        if (!processArgs(args))
        {
            if (argerrors.length()>0)
                System.out.println(argerrors);
            printHelp(true);
        }
        else
        {
            MainOptions options = new MainOptions(username, password);
            options.loadConfiguration();
            clipollerthread = Thread.currentThread();
            BackgroundPoller poller = new BackgroundPoller(options);
            poller.addPollerListener(new PollerListener()
            { public void pollerStopped() { stopping = true; try { server.close(); } catch (Exception e) {}; clipollerthread.interrupt(); }
              public synchronized void entryUpdated(BackgroundPollerEntry entry)
            { for (int i=0; i<remoteClients.size(); i++)
            {
                RemoteClient client = (RemoteClient)remoteClients.get(i);
                try { client.out.writeObject(new EntryStatusMessage(entry)); client.out.flush(); }
                catch (Exception e) {}
            }}});
            poller.setConfigFile(configfile);
            poller.start();
            try
            {
                server = new ServerSocket(POLLERSERVERPORT);
                server.setSoTimeout(60000);
                while (!stopping)
                {
                    try
                    {
                        Socket socket = server.accept();
                        // Only local connections are accepted
                        if (socket.getInetAddress().equals(InetAddress.getLocalHost()) || socket.getInetAddress().isLoopbackAddress())
                        {
                            RemoteClient client = new RemoteClient(poller, socket, xmlSocketEnabled);
                            if (client.mode==RemoteClient.POLLERACTION)
                                for (int i=0; i<poller.entries.size(); i++)
                                {
                                    client.out.writeObject(new EntryStatusMessage((BackgroundPollerEntry)poller.entries.get(i)));
                                    client.out.flush();
                                }
                            remoteClients.add(client);
                            client.thread.start();
                        }
                        else
                            socket.close();
                        for (int i=0; i<remoteClients.size(); i++)
                        {
                            RemoteClient client = (RemoteClient)remoteClients.get(i);
                            if (client.socket.isClosed())
                            {
                                remoteClients.remove(i);
                                i--;
                            }
                        }
                    }
                    catch (IOException e) {}
                }
            }
            catch (Exception exc) { System.out.println("ERROR: "+exc.getMessage()); }
            for (int i=0; i<remoteClients.size(); i++)
            {
                try { ((RemoteClient)remoteClients.get(i)).socket.close(); }
                catch (Exception e) {}
            }
            if (server!=null)
                try { server.close(); }
                catch (Exception e) {}
            poller.stop();
        }
    }
    /**Processes the command-line arguments.
    */
    protected boolean processArgs(String[] args)
    {
        return processArgs(args, false);
    }
    /**Processes the command-line arguments.  All command-line arguments are optional.  Returns "true"
     * if arguments were processed without any errors.
    */
    protected boolean processArgs(String[] args, boolean fromprofile)
    {
        boolean validsyntax = true;
        for (int i=0; i<args.length && validsyntax; i++)
        {
            String arg = args[i];
            try
            {
                if (arg.equalsIgnoreCase("-u"))
                    username = args[++i];
                else if (arg.equalsIgnoreCase("-p"))
                    password = args[++i].toCharArray();
                else if (arg.equalsIgnoreCase("-f"))
                    configfile = new File(args[++i]);
                else if (arg.equalsIgnoreCase("-x"))
                    xmlSocketEnabled = true;
                else if (arg.equalsIgnoreCase("-help"))
                {
                    printHelp(false);
                    System.exit(0);
                }
                else
                    throw new Exception("Unrecognized option: "+arg);
            }
            catch (Exception e)
            {
                System.out.println(e.getMessage());
                validsyntax = false;
            }
        }
        if (!configfile.exists())
        {
            System.out.println("The configuration file does not exist:");
            System.out.println("   "+configfile.getPath());
            validsyntax = false;
        }
        return validsyntax;
    }
    /**Prints basic "help" information about this command (to System.out).
    */
    public void printHelp(boolean brief)
    {
        System.out.println("Syntax for command:");
        System.out.println("   clipoller [-u <username] [-p <password>] [-f <filename>]");
        if (brief)
        {
            System.out.println("Type \"clipoller -help\" for a list of available options.");
            return;
        }
        System.out.println();
        System.out.println("Available options:");
        System.out.println("  -u username");
        System.out.println("          Sets the CLI*manager username to use when accessing cached address");
        System.out.println("          book passwords, if required.  If this option is not specified then");
        System.out.println("          the current username (\""+username+"\") will be used.");
        System.out.println("  -p password");
        System.out.println("          Sets the CLI*manager password to use when accessing cached address");
        System.out.println("          book passwords, if required.");
        System.out.println("  -f filename");
        System.out.println("          Specifies which XML poll configuration file to load.  If this");
        System.out.println("          option is not specified then the default filename for the current");
        System.out.println("          user will be used:");
        System.out.println("             "+configfile.getPath());
        System.out.println("  -x");
        System.out.println("          Configures the poller to accept requests from an XML socket.  This");
        System.out.println("          is an optional feature for integration with other applications.");
    }
}
