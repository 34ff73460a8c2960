package garrovo.spat;

import garrovo.node.Node;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.Socket;

/**
 * Relays traffic between an authenticated pass-through client socket and a node.
 */
public class PassThroughClient implements Runnable {
    // node link
    public Node node = null;
    // communications
    public Socket client = null;
    public OutputStream out;
    public Reader in;
    // state execution constants
    public final static int INIT=0,  // before execution
        ACCEPTING=1,                 // still listening for clients
        LOGIN=2,                     // client login
        RUNNING=3,                   // running
        STOPPING=4;                  // stopping
    /**
     * Volatile because both relay threads read it as their loop condition and either may set it to
     * STOPPING.
     */
    public volatile int state=INIT;  // state of server

    // threads
    private Thread clientThread = null;
    /**
     * Client-to-node traffic runs on this thread while run() itself carries node-to-client
     * traffic.
     */
    private Thread clientNodeThread = null; // traffic from client to node

    // timeout
    private int timeoutSeconds = 10;

    // pass-through server
    private PassThroughServer passThroughServer = null;

    // telnet protocol relevant binary values
    private byte IAC = (byte)255,
        DO = (byte)253,
        DONT = (byte)254,
        WONT = (byte)252,        
        WILL = (byte)251,
    SUPPRESSGOAHEAD = (byte)3, ECHO = (byte)1;

    /**
     * Instantiate a new PassThroughClient.
     */
    public PassThroughClient(Node node, PassThroughServer server) {
        this.node = node;
        this.passThroughServer = server;
    }

    /**
     * Execute relevant portions of PassThroughClient:
     * node login and relay
     */
    public void run() {
        state = INIT;
        try {
            // login to node
            if (!node.loggedIn) {
                node.reset();
                node.login();
                // check for login
                if (!node.loggedIn) {
                    // If login fails, the client is dropped before any of its streams are opened.
                    stop();
                    try {
                        client.close();
                    } catch (IOException e) {
                    }
                    return;
                }
            }
            
            // initialise client communications
            out = client.getOutputStream();
            in = new InputStreamReader(client.getInputStream());

            // running
            state = RUNNING;

            // start client to node thread
            clientNodeThread = new Thread("Client Output to "+node.name) {
                    public void run() {
                        PrintWriter nodeout = null;
                        try {
                            // get node output stream
                            nodeout = node.out;
                            // handle traffic from client to node
                            char[] buf = new char[4096];
                            int len = 0;
                            // continue until client closes or state changes
                            while (state == RUNNING && node.loggedIn && len != -1) {
                                try {
                                    // A read interrupted by a timeout counts as zero bytes, so the
                                    // loop re-checks state and keeps going.
                                    len = in.read(buf);
                                } catch (InterruptedIOException e) {
                                    len = 0;
                                }
                                // End of stream from the client sets STOPPING, which also ends the
                                // node-to-client loop in run().
                                if (len == -1) {
                                    // client closed, quit
                                    state = STOPPING;
                                } else if (len > 0) {
                                    // client to node
                                    nodeout.write(buf, 0, len);
                                    // Flushed after each chunk so typed input reaches the node at
                                    // once.
                                    nodeout.flush();
                                }
                            }
                        } catch (Exception e) {
                            // Any failure writing to the node ends its session so it does not stay
                            // logged in.
                            node.logout();
                            node.hangup();
                        }
                        if (nodeout != null)
                            nodeout.flush();
                    }
                };
            clientNodeThread.start();
        
            // start node-to-client processing
            byte[] buf = new byte[4096];
            // set when the node closes or the client can no longer be written to
            boolean done = false;
            // continue until node closes or state changes
            while (state == RUNNING && !done) {
                int len;
                try {
                    // Raw bytes are relayed unchanged, so telnet sequences from the node reach the
                    // client as they are.
                    len = node.in.read(buf);
                } catch (InterruptedIOException e) {
                    len = 0;
                }
                if (len == -1) {
                    // node closed, quit
                    state = STOPPING;
                    done = true;
                } else if (len > 0) {
                    // node to client
                    try {
                        out.write(buf, 0, len);
                    } catch (Exception e) {
                        // A failed write to the client ends only this loop; the node stays logged
                        // in.
                        done = true;
                    }
                }
            }
        } catch (Exception e) {
            node.logout();
            node.hangup();
        }
        // The server is told the client is gone whichever way the relay ended.
        if (passThroughServer != null)
            passThroughServer.setActive(this, false);
        try {
            client.close();
        } catch (IOException e) {
        }
        // Wakes the client-to-node thread so it notices the closed socket and STOPPING state.
        if (clientNodeThread != null)
            clientNodeThread.interrupt();
    }

    /**
     * Start this PassThroughClient on a new thread.
     */
    public void start(Socket client) {
        // The socket must be set before the thread starts, because run() reads from it.
        this.client = client;
        clientThread = new Thread(this, "Pass-through to "+node.name);
        clientThread.start();
    }

    /**
     * Log-out of the node and hangup the modem if required.
     */
    public void logout() {
        node.logout();
        node.hangup();
    }

    /**
     * Stop the PassThroughClient and close its thread.
     */
    public void stop() {
        try {
            state = STOPPING;
            if (passThroughServer != null)
                passThroughServer.setActive(this, false);
            // Throws if called before run() created the relay thread; the catch below absorbs it,
            // so clientThread is then not interrupted.
            clientNodeThread.interrupt();
            clientThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
