package garrovo.spat;

import garrovo.GarroVo;
import garrovo.Utils;
import garrovo.node.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Vector;

/**
 * Provides login authentication for passthrough clients and relays them to their nodes.
 */
public class PassThroughServer implements Runnable {
    /**
     * Kept so the inner ClientLogin can pass the server to each new PassThroughClient.
     */
    private PassThroughServer thisServer = this;
    private Vector clients = new Vector();
    private PassThroughClient activeclient = null;

    // state execution constants
    public final static int INIT=0,  // before execution
        ACCEPTING=1,                 // still listening for clients
        LOGIN=2,                     // a client is logging in
        RUNNING=3,                   // a client is running
        STOPPING=4;                  // stopping
    /**
     * Set by stop() from another thread while run() polls it in its accept loop.
     */
    public int state=INIT;           // state of server

    // communications
    public ServerSocket server = null;

    // threads
    public Thread serverThread = null;

    // timeout
    private int timeoutSeconds = 10;

    // list of nodes and passwords
    private Vector clientNodes = new Vector();

    // telnet protocol relevant binary values
    private byte IAC = (byte)255,
        DO = (byte)253,
        DONT = (byte)254,
        WONT = (byte)252,        
        WILL = (byte)251,
    SUPPRESSGOAHEAD = (byte)3, ECHO = (byte)1;

    /**
     * Instantiate a new PassThroughServer, and listen on a new port.
     */
    public PassThroughServer() throws IOException {
        // listen on a socket
        server = new ServerSocket(0);
    }

    /**
     * Start this PassThroughServer on a new thread.
     */
    public void start() {
        new Thread(this, "Pass-through Server ").start();
    }

    /**
     * Stop the PassThroughServer, stop its thread, and all clients.
     */
    public void stop() {
        
        state = STOPPING;
        // Clients are stopped first so none keeps relaying after the server goes down.
        stopAllClients();
        // stop server thread
        try {
            serverThread.interrupt();
        } catch (Exception e) {
        }
    }

    /**
     * Get the port of this PassThroughServer.
     *
     * @return PassThroughServer's port
     */
    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Get the password for this node.  Null if the node was not added.
     * @return node's password
     */
    public String getPassword(Node node) {
        // Nodes are matched by identity, not by name.
        for (int i=0; i<clientNodes.size(); i++) {
            NodePassThrough client = (NodePassThrough)clientNodes.get(i);
            if (client.node == node)
                return client.password;
        }
        return null;
    }

    /**
     * Add a node to the PassThroughServer.
     */
    public void add(Node node) {
        NodePassThrough npt = new NodePassThrough(node);
        // Each add creates a new random password; adding the same node twice gives two entries,
        // and getPassword returns the first.
        clientNodes.add(npt);
    }

    /**
     * Remove the given client in the server.
     */
    public boolean remove(PassThroughClient client) {
        return clients.remove(client);
    }

    /**
     * Set the active status of the client.
     *
     * @param active true to add the client to the client list, false to remove it
     */
    public synchronized boolean setActive(PassThroughClient client, boolean active) {
        // Adding is a no-op for a client already listed; both branches report true.
        if (active) {
            if (!clients.contains(client))
                clients.add(client);
            return true;
        } else {
            clients.remove(client);
            return true;
        }
    }

    /**
     * Shut down all clients.
     */
    public void stopAllClients() {
        // client.stop() calls setActive(false), which removes it from this vector during the loop,
        // so a snapshot of the clients is iterated before clear().
        Object[] snapshot = clients.toArray();
        for (int i=0; i<snapshot.length; i++) {
            PassThroughClient client = (PassThroughClient)snapshot[i];
            client.stop();
        }
        clients.clear();
    }    
    
    /**
     * Handle new client connections and authorise them, and relay to appropriate node.
     */
    public void run() {
        serverThread = Thread.currentThread();

        while (state != STOPPING) {

            // initial state
            state = ACCEPTING;
            // set socket timeout
            try {
                // A one-second accept timeout lets the loop re-check state, so stop() takes effect
                // within about a second.
                server.setSoTimeout(1000);
            } catch (SocketException e) {
            }
            
            // listen for new connections
            Socket client;
            while (state != STOPPING) {
                try {
                    // Timeouts and other accept errors are ignored and the loop simply tries
                    // again.
                    client = server.accept();
                    if (state != STOPPING) {
                        // authenticate on a new thread
                        new Thread(new ClientLogin(client), "Client Login").start();
                    } else
                        break;
                } catch (Exception e) {
                }
            }
            if (state == STOPPING)
                break;
        }
        // close server socket
        state = STOPPING;
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
            }
        }
    }

    private class ClientLogin implements Runnable {

        Socket client;
        OutputStream out;
        InputStream in;

        public ClientLogin(Socket client) {
            this.client = client;
        }
        
        public void run() {

            try {
                // set connection parameters
                out = client.getOutputStream();
                in = client.getInputStream();
                // Telnet negotiation: the server echoes input itself, so the password can be
                // masked with '*'.
                out.write(new byte[] {IAC, DO, SUPPRESSGOAHEAD});
                out.write(new byte[] {IAC, WILL, SUPPRESSGOAHEAD});
                out.write(new byte[] {IAC, DONT, ECHO});
                out.write(new byte[] {IAC, WILL, ECHO});
                out.flush();

                // set socket timeout
                client.setSoTimeout(timeoutSeconds*1000);

                // get login
                String username = null, password = null;
                try {
                    out.write(("\r\nCLI*manager Pass-Through Server "+GarroVo.versionString).getBytes());
                    out.write("\r\n\r\nlogin: ".getBytes());
                    out.flush();
                    username = getLoginString(false);
                    out.write("\r\npassword: ".getBytes());
                    out.flush();
                    password = getLoginString(true);
                    out.write("\r\n".getBytes());
                } catch (SocketTimeoutException e) {
                    out.write("\r\nLogin timeout.\r\n".getBytes());
                    out.flush();
                    try {
                        client.close();
                    } catch (IOException e2) {
                    }
                }

                // find node for given information
                boolean found = false;
                for (int i=0; i<clientNodes.size(); i++) {
                    NodePassThrough npt = (NodePassThrough)clientNodes.get(i);
                    // The login name is the node name; a client authenticates with the node's
                    // generated password.
                    if (npt.node.name.equals(username)) {
                        if (password.equals(npt.password)) {
                            found = true;
                            // create pass-through client
                            PassThroughClient ptc = new PassThroughClient(npt.node, thisServer);
                            // Added here as well as through setActive, so a later stop() reaches
                            // the client even before it runs.
                            clients.add(ptc);
                            ptc.start(client);
                        }
                    }
                }
                if (!found) {
                    // no match
                    try {
                        out.write("Invalid login.\r\n".getBytes());
                        out.flush();
                        client.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e) {
                try {
                    client.close();
                } catch (IOException e2) {
                }
            }
        }

        private String getLoginString(boolean passwordmode) throws IOException {
            StringBuffer sb = new StringBuffer();
            // Reads byte by byte so telnet commands, backspace and echo can be handled per key.
            int inchar = in.read();
            // stop at carriage return, end of stream or length limit
            while (inchar != '\r' && inchar != -1 && sb.length() < 128) {
                // Telnet IAC: the next two bytes are taken as command and option and dropped.
                if (inchar == 0xff) {
                    // skip telnet command and option
                    in.read();
                    in.read();
                } else if (inchar == 8) {
                    // backspace
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                        // Backspace, blank, backspace erases the last echoed character on the
                        // client's terminal.
                        out.write("\b \b".getBytes());
                        out.flush();
                    }
                } else if (inchar != '\n' && inchar != 0 &&
                           inchar >= 32 && inchar <= 126) {
                    // normal character
                    sb.append((char)inchar);
                    // Only printable ASCII 32..126 is kept; at most 128 characters are read before
                    // returning.
                    if (!passwordmode) {
                        out.write(inchar);
                        out.flush();
                    } else {
                        out.write('*');
                        out.flush();
                    }
                }
                inchar = in.read();
            }
            return sb.toString();
        }
    }

    private class NodePassThrough {
        public Node node;
        public String password;
        
        public NodePassThrough(Node node) {
            this.node = node;
            // Each node gets its own random 32-character password for pass-through logins.
            password = Utils.generateRandomPassword(32);
        }
    }

}
