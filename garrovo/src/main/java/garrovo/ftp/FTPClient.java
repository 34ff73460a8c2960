/*
 * Runs an FTP session either straight over a control socket, through a local SSH tunnel, or by
 * typing commands into a command-line ftp client on a proxy host through a Node. connectTo picks
 * the route and sets the shared state: socket streams, proxyNode, microsoftmode and
 * targetNodeInfo. Each later operation checks proxyNode to choose between raw protocol commands,
 * sent with send and read back with getResponse, and client commands that are awaited by their
 * prompt. Direct transfers try passive mode first and fall back to a PORT data connection, while
 * proxied ones stage the file on the proxy and carry it across the terminal uuencoded. Streams
 * returned by openFile or sendFile(remoteFile) leave the completion reply unread, so closeFile
 * must follow them.
 */
package garrovo.ftp;

import garrovo.Controller;
import garrovo.FileServerProfile;
import garrovo.MainOptions;
import garrovo.Utils;
import garrovo.node.MutableString;
import garrovo.node.Node;
import garrovo.node.NodeException;
import garrovo.node.NodeFailedException;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;
import garrovo.node.NodeTypeInterface;
import garrovo.node.Proxy;
import garrovo.node.UNIX;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Provides FTP features to GarroVo.
 *
 * This currently does not support IPV6.
 */
public class FTPClient extends AbstractFTPClient {

     /**
      * Holds every line of the most recent control reply, each trimmed and joined without
      * separators; getResponse clears it at the start of each call.
      */
     private MutableString lastResponse = new MutableString();
     /**
      * Resolved server address, kept so the PORT-mode methods can pick a local address whose first
      * byte matches it.
      */
     private InetAddress serverAddress;
     /**
      * Control connection and its buffered streams, created only by connectTo(address, user,
      * password); send does nothing while out is still null, which is the case for a proxied
      * session.
      */
     private Socket socket;
     private DataInputStream in;
     private DataOutputStream out;
     /**
      * Data connection of the latest transfer or listing; each new transfer replaces it.
      */
     private Socket transferSocket;
     /**
      * Set only after a successful direct login or a completed proxy login dialog, and cleared by
      * disconnect.
      */
     private boolean connected = false;

     /* If using proxy */
     private Node proxyNode = null;
     /**
      * Owns the SSH tunnel when the proxy method is PROXY_SSHTUNNEL; the session itself then runs
      * directly to localhost, and disconnect hangs this node up.
      */
     private Node proxyTunnelNode = null;
     /**
      * Set when the server greeting contains the vendor string tested in connectTo; it skips
      * passive mode for transfers, and for listings without a parsing node it fixes the filename
      * column and adds a ".." entry.
      */
     private boolean microsoftmode = false;
     /**
      * Target of connectTo(NodeInfo, MainOptions); it selects the parsingNode class and names the
      * target in progress text, and stays null after a connection made by address.
      */
     private NodeInfo targetNodeInfo = null;
     /**
      * Cleared at the start of each transfer and set by cancelTransfer; the copy loops test it
      * between 4096-byte chunks.
      */
     private boolean canceled = false;
     /**
      * Created lazily on the first listing from the target's node class and reused for later
      * listings; disconnect drops it.
      */
     private Node parsingNode = null;
     /**
      * Handed to the SSH tunnel node and the proxy node, so setController must be called before
      * connectTo for them to receive it.
      */
     private Controller controller = null;
     /**
      * Passed to openProxySSHTunnel as the owner of its dialogs; like the controller, it has to be
      * set before connectTo.
      */
     private Frame parentFrame = null;
     /**
      * Text after the reply code on the last line getResponse read; it is empty when that line has
      * no space.
      */
     private String lastMessage;
     /**
      * Written by the sendFile paths: the server's message on failure, or null after a 226
      * completion.
      */
     private String lastError = null;
     /**
      * Listening socket for PORT-mode transfers; a new one is opened per transfer and closeFile
      * closes it.
      */
     private ServerSocket serverSocket = null;
     /* Record FTP session commands */
     private StringBuffer sessionLog = new StringBuffer();
     
     @Override
     public boolean isConnected() {
     	return connected;
     }
     
     /**
      * Logs in first and then changes to the profile's directory when one is given; cwd throws
      * when the server answers 550.
      */
     public void connectTo(FileServerProfile profile) throws FTPException {
     	connectTo(profile.address, profile.username, profile.password);
     	if (profile.directory != null && profile.directory.length() > 0)
     		cwd(profile.directory);
     }
     
     /**
      * Splits an optional port off the address. For example, "host:2121" connects to "host" on
      * port 2121, while "host:abc" still drops the suffix but keeps port 21.
      */
     public void connectTo(String address, String user, String password) throws FTPException {
          int port = 21;
          if (address.indexOf(":") != -1) {
               try {
                    port = Integer.parseInt(address.substring(address.indexOf(":") + 1));
               } catch (NumberFormatException e) {
               }
               address = address.substring(0, address.indexOf(":"));
          }

          // This test runs after the port is stripped, so an address such as ":21" is rejected as
          // well.
          if (address.trim().length() == 0) {
               throw new FTPException("No address specified.");
          }

          try {
               serverAddress = InetAddress.getByName(address);
               socket = new Socket();
               // Connection attempts give up after 5 seconds; the 10-second read timeout set next
               // is replaced by getResponse on every reply.
               socket.connect(new InetSocketAddress(serverAddress, port), 5000);
               try {
                    socket.setSoTimeout(10000);
               } catch (SocketException e) {
               }
               in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
               out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
               // Reads the greeting within 5 seconds; its code is not checked, only its text, for
               // the vendor test below.
               this.getResponse(5);

               if (lastResponse.indexOf("Microsoft") != -1)
                    microsoftmode = true;

               // The USER reply code is ignored; only the PASS reply decides the login, and
               // anything other than 230 throws with the server's message from that reply.
               sendAndWait("USER " + user, 15);

               if (sendAndWait("PASS " + password, 15) != 230)
                    throw new FTPException(lastMessage);

               connected = true;
          } catch (UnknownHostException e) {
               throw new FTPException("Unknown host: " + address);
          } catch (IOException e) {
               // I/O failures, read timeouts included, are reported with this generic message.
               throw new FTPException("Unable to connect.");
          }
     }

     @Override
     public void connectTo(NodeInfo ni, MainOptions options) throws FTPException {
          // Stored before routing so that listFiles can later choose a parsing node for the
          // target's type.
          targetNodeInfo = ni;
          // Without a proxy, the session connects directly to the node's address with its
          // credentials.
          if (ni.proxy == null) {
               this.connectTo(ni.address, ni.user, ni.password);
          } else {
               NodeInfo proxyni = null;
               // The four methods grouped first fall through with proxyni null to the proxy-client
               // path below. PROXY_NODE needs the named proxy to be a UNIX node, PROXY_SSHTUNNEL
               // returns once its tunnel session is up, and every other method is rejected.
               switch (ni.proxy.method) {
               case Proxy.WORKSTATION_TELNET:
               case Proxy.PROXY_SCRIPT:
               case Proxy.PROXY_SSH:
               case Proxy.PROXY_MODEM_WORKSTATION:
           		break;
               case Proxy.PROXY_NODE:
               	proxyni = options.findNode(ni.proxy.getField("proxynode"));
               	if (proxyni.nodeType != NodeTypeInterface.UNIX) {
               		throw new FTPException("FTP is not supported through the proxy for \"" + ni.name + "\".");
               	}
                   break;
               case Proxy.PROXY_SSHTUNNEL:
            	   proxyTunnelNode = new UNIX();
            	   proxyTunnelNode.setController(controller);
            	   try {
            		   // The tunnel forwards a local port to port 21 of the target, and the normal
            		   // direct login then runs against localhost on that port.
            		   if (proxyTunnelNode.openProxySSHTunnel(ni.proxy, ni.address, 21, parentFrame)) {
            			   this.connectTo("localhost:" + proxyTunnelNode.sshTunnelPort, ni.user, ni.password);
            			   return;
            		   } else {
            			   throw new FTPException("Unable to open SSH tunnel session");
            		   }
            	   } catch (NodeException e) {
            		   throw new FTPException(e.getMessage());
            	   }
               default:
               	throw new FTPException("FTP is not supported through the proxy for \"" + ni.name + "\".");
               }

               // proxyNode drives the ftp client on the proxy as a non-interactive terminal
               // session built from the target's NodeInfo. When a proxy node was named, its bool1
               // is copied into the target's NodeInfo before proxyNode reads it.
               proxyNode = new UNIX();
               if (proxyni != null)
               	ni.bool1 = proxyni.bool1;
               proxyNode.setNodeInfo(ni);
               proxyNode.setOptions(options);
               proxyNode.setController(controller);
               proxyNode.interactive = false;
               proxyNode.ftpProxy = true;
               // The ftp client takes the port as a separate argument, so "host:2121" becomes
               // "host 2121".
               String address = ni.address;
               if (address.indexOf(":") != -1) {
                    // "host:port" is given to the proxy's ftp client as "host port"
                    address = address.replace(':', ' ');
               }

               proxyNode.setConsoleHandler(consoleHandler);
               proxyNode.usingTerminalServer = true;

               // proxyConnect is called with steps 0 to 4 in order; success is judged only
               // afterwards, by proxyNode.called.
               int i = 0;
               try {
                    while (i < 5) {
                         proxyNode.proxyConnect(i);
                         i++;
                    }
                    if (!proxyNode.called) {
                         throw new FTPException("Unable to FTP from proxy to \"" + ni.name + "\".");
                    }

                    // Login dialog: wait for the user prompt ending in ": ", the password prompt,
                    // then "ftp> ", each for up to 3 seconds. "bin" then switches the client to
                    // binary mode before the session counts as connected.
                    proxyNode.send("ftp " + address);
                    if (!proxyNode.waitfor(": ", 3)) {
                         throw new FTPException("Unable to FTP from proxy to \"" + ni.name + "\".");
                    }
                    proxyNode.send(ni.user);
                    if (!proxyNode.waitfor("assword:", 3)) {
                         throw new FTPException("Unable to FTP from proxy to \"" + ni.name + "\".");
                    }
                    proxyNode.send(ni.password);
                    if (!proxyNode.waitfor("ftp> ", 3)) {
                         throw new FTPException("Unable to FTP from proxy to \"" + ni.name + "\".");
                    }
                    proxyNode.send("bin");
                    if (!proxyNode.waitfor("ftp> ", 3)) {
                         throw new FTPException("Unable to FTP from proxy to \"" + ni.name + "\".");
                    }
               	proxyNode.waitforSilencePeriod(500);                    

                    connected = true;
               } catch (NodeException e) {
                    throw new FTPException(e.getMessage());
               }
          }
     }

     public DataInputStream openFile(String filename) throws FTPException {
          // Clears any earlier cancel so that a new download is not stopped by an old request.
          canceled = false;
          DataInputStream input = null;
          // Direct route: try passive mode unless microsoftmode is set, and fall back to PORT mode
          // when passive returns null. The result can still be null if the PORT-mode accept fails.
          if (proxyNode == null) {
               if (!microsoftmode) {
                    input = openFilePassive(filename);
               }

               if (input == null) {
                    input = openFileLocalPort(filename);
               }

               return input;
          } else {
               // download to the proxy box and send it back uuencoded...
               try {
                    this.setIndeterminate(true, "Storing file on proxy...");

                    // Reduces the remote path to its last component. For example, "a/b/f.txt" and
                    // "a\\f.txt" both give "f.txt", while "a/" gives an empty part, so the full
                    // name is used.
                    String filenamepart = filename;
                    if (filenamepart.indexOf("/") != -1) {
                         filenamepart = filenamepart.substring(filenamepart.lastIndexOf("/") + 1);
                    }
                    if (filenamepart.indexOf("\\") != -1) {
                         filenamepart = filenamepart.substring(filenamepart.lastIndexOf("\\") + 1);
                    }
                    if (filenamepart.length() == 0) {
                         filenamepart = filename;
                    }

                    // The staging file on the proxy combines the proxy name and the file name,
                    // passed through Utils.cleanupFilename.
                    filenamepart = Utils.cleanupFilename(proxyNode.name + filenamepart + ".garrovo.tmp");

                    proxyNode.send("get " + filename + " " + filenamepart);

                    // Waits up to an hour (60 * 60 seconds) for a success phrase or a 550 line.
                    // Success is judged next from the collected response, so a 550 or a timeout
                    // both end in the failure below.
                    proxyNode.waitfor(new String[]{
                         "bytes received", "ransfer complete", "\n550", "\r\n550"}, 60 * 60);
    
                    // make sure we got the data and didn't just get some junk after an abort or a timeout
                    proxyNode.waitforSilencePeriod(100); 
                    String getresponse = proxyNode.lastResponse.toString();

                    if (getresponse.indexOf("bytes received") == -1 && getresponse.indexOf("ransfer complete") == -1) {
                         this.setIndeterminate(false, null);
                         throw new FTPException("FTP proxy transfer failed from \"" + proxyNode.name + "\".");
                    }

                    // Second phase: the staged file is streamed back through the terminal in
                    // uuencoded form.
                    this.setIndeterminate(true, "Retrieving file from proxy...");
                    
                    proxyNode.waitforSilencePeriod(500);

                    // Retrieve the downloaded file
                    String compresscommand = "! uuencode " + filenamepart + " "
                            + Utils.cleanupFilename(filename);
                    // Echoes the command to the console, since its echo on the input stream is
                    // skipped just below.
                    if (consoleHandler != null) {
                         consoleHandler.addText(compresscommand + "\n");
                    }
                    proxyNode.send(compresscommand);

                    // Skip input past what I already sent
                    proxyNode.in.skip(compresscommand.length() + 1);

                    // Create temporary file to put the data in
                    File tempfile = File.createTempFile("climanagerftp_", ".tmp");
                    // The local copy is deleted when the JVM exits, so the returned stream stays
                    // readable until then.
                    tempfile.deleteOnExit();

                    // Decode the uuencoded output of the proxy into the temporary file
                    new UUDecoder().decode(proxyNode.in, tempfile, 5000);

                    // Removes the staging file from the proxy once it has been decoded locally.
                    proxyNode.send("!rm " + filenamepart);
                    proxyNode.waitfor("ftp>", 3);
                    
                    proxyNode.waitforSilencePeriod(500);

                    this.setIndeterminate(false, null);

                    // The caller reads from the local temporary copy; in this mode closeFile has
                    // no reply to read.
                    return new DataInputStream(new BufferedInputStream(new FileInputStream(tempfile)));
               } catch (NodeException e) {
                    throw new FTPException("Lost connection to proxy during FTP transfer from \""
                            + proxyNode.name + "\".");
               } catch (IOException e) {
                    // Any I/O failure during staging or decoding surfaces as one generic
                    // proxy-transfer error.
                    e.printStackTrace();
                    
                    throw new FTPException("FTP proxy transfer failed from \"" + proxyNode.name
                            + "\".");
               }
          }
     }

     /**
      * Open file using Passive mode FTP
      */
     private DataInputStream openFilePassive(String filename) throws FTPException {
          // The PASV reply's address and port are taken from the parenthesised list in
          // lastMessage; a reply without one returns null, which makes openFile fall back to PORT
          // mode.
          this.sendAndWait("PASV", 15);
          
          if (lastMessage.indexOf("(") != -1
                  && lastMessage.indexOf(")") > lastMessage.indexOf("(")) {
               StringTokenizer tok = new StringTokenizer(lastMessage.substring(lastMessage
                       .indexOf("(")
                       + 1, lastMessage.indexOf(")")), ",");

               try {
                    String pasvAddress = tok.nextToken() + "." + tok.nextToken() + "."
                            + tok.nextToken() + "." + tok.nextToken();
                    // The port is p1 * 256 + p2; for example, (h1,h2,h3,h4,19,137) gives 19 * 256
                    // + 137 = 5001.
                    int pasvPort = Integer.parseInt(tok.nextToken()) * 256
                            + Integer.parseInt(tok.nextToken());
                    transferSocket = new Socket();
                    try {
                         transferSocket.connect(new InetSocketAddress(pasvAddress, pasvPort), 5000);
                         // The 5-second read timeout also bounds the one-byte probe below.
                         transferSocket.setSoTimeout(5000);
                         this.sendAndWait("TYPE I", 15);

                         // Send RETR and wait for "150 Opening ... data connection for ..."
                         int retrieveResult = this.sendAndWait("RETR " + filename, 15);
                         // Any reply other than 150 returns null, so openFile retries with PORT
                         // mode, which sends RETR again.
                         if (retrieveResult != 150) {
                              return null;
                         }

                         DataInputStream input = new DataInputStream(new BufferedInputStream(
                                 transferSocket.getInputStream()));

                         // throw an exception if we can't read from the stream for 5 seconds
                         input.mark(16);
                         // Reads one byte and rewinds to the mark, which blocks until data arrives
                         // or the timeout passes without losing the byte. For an empty file read
                         // returns -1 without an exception, so that case still succeeds.
                         try {
                              input.read();
                              input.reset();
                         } catch (IOException e) {
                              throw new FTPException("Data transfer timed out.");
                         }

                         return input;
                    } catch (IOException e) {
                         throw new FTPException(e.getMessage());
                    }
               } catch (NoSuchElementException e) {
                    return null;
               } catch (NumberFormatException e) {
                    return null;
               }
          } else {
               return null;
          }
     }

     private DataInputStream openFileLocalPort(String filename) throws FTPException {
          try {
               // Port 0 lets the system choose a free local port for the server to connect back
               // to.
               serverSocket = new ServerSocket(0);
          } catch (IOException e) {
               throw new FTPException("Unable to bind client FTP");
          }

          // Splits the port into the two PORT bytes; for example, 5001 gives highbyte 19 and
          // lowbyte 5001 - 19 * 256 = 137.
          int highbyte = serverSocket.getLocalPort() / 256;
          int lowbyte = serverSocket.getLocalPort() - (highbyte * 256);
          String localaddress = "";

          try {
               InetAddress[] list = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
               // Defaults to the last address the local host name resolves to, then scans from the
               // end for one whose first byte equals the server's. If resolution fails,
               // localaddress stays empty and the PORT argument lacks its address part.
               localaddress = list[list.length - 1].getHostAddress();

               // Prefer a local address whose first octet matches the server's address
               boolean found = false;
               for (int i = list.length - 1; i >= 0 && !found; i--) {
                    if (list[i].getAddress()[0] == serverAddress.getAddress()[0]) {
                         found = true;
                         localaddress = list[i].getHostAddress();
                    }
               }
          } catch (UnknownHostException e) {
          }

          // PORT expects the address bytes comma-separated, so "a.b.c.d" becomes "a,b,c,d".
          localaddress = localaddress.replace('.', ',');

          this.sendAndWait("TYPE I", 15);
          if (sendAndWait("PORT " + localaddress + "," + highbyte + "," + lowbyte, 5) == 200) {
               // Send RETR and wait for "150 Opening ... data connection for ..."
               int retrieveResult = this.sendAndWait("RETR " + filename, 15);
               // Unlike passive mode, this path also accepts 125 and 200 as the preliminary RETR
               // reply, and any other code throws.
               if (retrieveResult != 150 && retrieveResult != 200 && retrieveResult != 125) {
                    throw new FTPException(this.lastMessage);
               }
               try {
                    // accept blocks until the server opens the data connection or the
                    // ServerSocket timeout expires.
                    serverSocket.setSoTimeout(5000);
                    // Blocks for at most 5 seconds waiting for the server's data connection.
                    transferSocket = serverSocket.accept();
                    transferSocket.setSoTimeout(5000);
                    DataInputStream input = new DataInputStream(new BufferedInputStream(
                            transferSocket.getInputStream()));
                    input.mark(16);
                    try {
                         input.read();
                         input.reset();
                    } catch (IOException e) {
                         throw new FTPException("Data transfer timed out.");
                    }
                    return input;
               } catch (IOException e) {
                    // An accept or read failure returns null instead of throwing, so openFile may
                    // hand a null stream to its caller.
                    return null;
               }
          }
          // Reached when PORT is not answered with 200; the server's message becomes the error.
          throw new FTPException(lastMessage);
     }

     /**
      * Opens an upload data stream: passive STOR unless microsoftmode is set, otherwise, or when
      * passive returns null, PORT mode. The caller writes to the stream and must then read the
      * completion reply.
      */
     public DataOutputStream sendFile(String remoteFile) throws FTPException {
          canceled = false;
          DataOutputStream output = null;
          if (!microsoftmode) {
               output = sendFilePassive(remoteFile);
          }

          if (output == null) {
               output = sendFileLocalPort(remoteFile);
          }

          return output;
     }

     /**
      * Uploads with the default 60-second wait, which only the proxy route uses.
      */
     public boolean sendFile(String localFile, String remoteFile) throws FTPException {
          return sendFile(localFile, remoteFile, 60);
     }

     @Override
     public long sendFile(String localFile, String remoteFile, FTPProgressListener progress) throws FTPException {
          // On success, reports the local file's length as the number of bytes sent; on failure,
          // throws with the message left in lastError.
          if (sendFile(localFile, remoteFile, 60)) {
               return new File(localFile).length();
          } else {
               throw new FTPException(lastError);
          }
     }

     /**
      * Returns true only when the final reply code is 226. All exceptions are caught and stored in
      * lastError, so failures show up as false rather than as exceptions.
      */
     public boolean sendFile(String localFile, String remoteFile, int timeoutSeconds)
             throws FTPException {
          canceled = false;
          boolean success = false;

          // Stays -1 unless a reply code is read or parsed, and -1 never counts as success.
          int responseCode = -1;

          try {
               if (proxyNode == null) {
                    // Direct route: copy the file in 4096-byte chunks into the data stream and
                    // report the running total through setProgress.
                    DataInputStream in = new DataInputStream(new FileInputStream(localFile));
                    DataOutputStream out = sendFile(remoteFile);
                    byte[] buf = new byte[4096];
                    int len = 0;

                    int total = 0;
                    while (len != -1 && !canceled) {
                         len = in.read(buf);
                         if (len != -1) {
                              out.write(buf, 0, len);
                              this.setProgress(total += len);
                         }
                    }
                    // Closing the data stream closes its socket, which signals end of file to the
                    // server; only then does it send the completion reply read next. A cancel
                    // stops the copy early, but this close and read still happen.
                    in.close();
                    out.close();

                    responseCode = this.getResponse(3);
                    lastError = lastMessage;
               } else {
                    this.setIndeterminate(true, "Sending file to proxy...");
                    // Starts uudecode on the proxy reading from the terminal; the encoded stream
                    // that follows names tmpfilename, so the decoded file is written under that
                    // name.
                    proxyNode.send("! uudecode");
                    proxyNode.out.flush();

                    // The staging name is built the same way as in openFile's proxy path, from the
                    // proxy name plus the remote name.
                    String tmpfilename = Utils.cleanupFilename(proxyNode.name + remoteFile + ".garrovo.tmp");

                    UUEncoder uue = new UUEncoder(tmpfilename);
                    uue.encode(new FileInputStream(localFile), new OutputStream() {
                         public void write(int b) {
                              proxyNode.out.write(b);
                         }
                    });
                    proxyNode.out.flush();
                    proxyNode.waitfor("ftp>", 3);

                    this.setIndeterminate(true, "Sending file from proxy to " + targetNodeInfo.name + "...");
                    proxyNode.send("put " + tmpfilename + " " + remoteFile);
                    // The put may run for up to timeoutSeconds before the prompt returns; its
                    // output is kept for the code scan below.
                    proxyNode.waitfor("ftp>", timeoutSeconds);

                    String response = proxyNode.lastResponse.toString().trim();
                    proxyNode.send("!rm " + tmpfilename);
                    proxyNode.waitfor("ftp>", 3);

                    // Scans the put output backwards one line at a time until a reply code is
                    // found. For example, with "...\n226 Transfer complete\n12 bytes sent" the
                    // last line is skipped for containing "bytes", then 226 is parsed and
                    // lastError becomes "Transfer complete". Text before the first newline is
                    // dropped without being parsed.
                    while (response.length() > 0 && responseCode == -1) {
			     		if (response.lastIndexOf("\n") != -1) {
	                         String responseLine = response.substring(response.lastIndexOf("\n") + 1).trim();
	                         // A line needs a space to have a code, and byte-count lines are
	                         // skipped; a non-numeric first word is ignored and the scan moves on.
	                         if (responseLine.indexOf(" ") != -1 && responseLine.indexOf("bytes") == -1) {
	                              try {
	                                   responseCode = Integer.parseInt(responseLine.substring(0, responseLine.indexOf(" ")));
	                                   lastError = responseLine.substring(responseLine.indexOf(" ") + 1).trim();
	                              } catch (NumberFormatException e) {
	                              }
	                         }
	                         
	                         response = response.substring(0, response.lastIndexOf("\n")).trim();
			     		} else {
			     			response = "";
			     		}
                    }
                    
                    // try to report some sort of progress
                    try {
                    	// The proxy gives no running count, so the full file size is reported once
                    	// the put has finished.
                    	setProgress(new File(localFile).length());
                    } catch (Exception e) {
                    }

                    this.setIndeterminate(false, null);
               }
          } catch (Exception e) {
               lastError = e.getMessage();
          }

          // Only 226 counts as success, and it clears any message stored along the way.
          if (responseCode == 226) {
               success = true;
               lastError = null;
          }
          return success;
     }

     /**
      * Mirrors openFilePassive for STOR, without a read timeout on the data socket. A null return,
      * for a missing or malformed address list or a non-150 reply, makes sendFile fall back to
      * PORT mode.
      */
     private DataOutputStream sendFilePassive(String remoteFile) throws FTPException {
          this.sendAndWait("PASV", 15);

          if (lastMessage.indexOf("(") != -1
                  && lastMessage.indexOf(")") > lastMessage.indexOf("(")) {
               StringTokenizer tok = new StringTokenizer(lastMessage.substring(lastMessage
                       .indexOf("(")
                       + 1, lastMessage.indexOf(")")), ",");

               try {
                    String pasvAddress = tok.nextToken() + "." + tok.nextToken() + "."
                            + tok.nextToken() + "." + tok.nextToken();
                    // Port computed as p1 * 256 + p2, the same as for downloads.
                    int pasvPort = Integer.parseInt(tok.nextToken()) * 256
                            + Integer.parseInt(tok.nextToken());
                    transferSocket = new Socket();
                    try {
                         transferSocket.connect(new InetSocketAddress(pasvAddress, pasvPort), 5000);
                         this.sendAndWait("TYPE I", 15);

                         // Send STOR and wait for "150 Opening ... data connection for ..."
                         int storeResult = this.sendAndWait("STOR " + remoteFile, 20);
                         // Only 150 opens the stream here; a 125 reply also leads to the PORT-mode
                         // retry.
                         if (storeResult != 150) {
                              return null;
                         }
                         DataOutputStream output = new DataOutputStream(new BufferedOutputStream(
                                 transferSocket.getOutputStream()));

                         return output;
                    } catch (IOException e) {
                         throw new FTPException(e.getMessage());
                    }
               } catch (NoSuchElementException e) {
                    return null;
               } catch (NumberFormatException e) {
                    return null;
               }
          } else {
               return null;
          }
     }

     /**
      * PORT-mode upload: listen on a free port, advertise it as in openFileLocalPort, send STOR,
      * then accept the server's connection within 5 seconds.
      */
     private DataOutputStream sendFileLocalPort(String remoteFile) throws FTPException {
          try {
               serverSocket = new ServerSocket(0);
          } catch (IOException e) {
               throw new FTPException("Unable to bind client server");
          }

          int highbyte = serverSocket.getLocalPort() / 256;
          int lowbyte = serverSocket.getLocalPort() - (highbyte * 256);
          String localaddress = "";

          try {
               InetAddress[] list = InetAddress.getAllByName(InetAddress.getLocalHost()
                       .getHostName());
               localaddress = list[list.length - 1].getHostAddress();

               // Prefer a local address whose first octet matches the server's address
               boolean found = false;
               for (int i = list.length - 1; i >= 0 && !found; i--) {
                    if (list[i].getAddress()[0] == serverAddress.getAddress()[0]) {
                         found = true;
                         localaddress = list[i].getHostAddress();
                    }
               }
          } catch (UnknownHostException e) {
          }

          localaddress = localaddress.replace('.', ',');

          this.sendAndWait("TYPE I", 15);
          if (this.sendAndWait("PORT " + localaddress + "," + highbyte + "," + lowbyte, 5) == 200) {
               int storeResult = this.sendAndWait("STOR " + remoteFile, 20);
               // Only 150 is accepted here; any other STOR reply throws with the server's message.
               if (storeResult == 150) {
                    try {
                         serverSocket.setSoTimeout(5000);
                         transferSocket = serverSocket.accept();
                         DataOutputStream output = new DataOutputStream(new BufferedOutputStream(
                                 transferSocket.getOutputStream()));

                         return output;
                    } catch (IOException e) {
                         throw new FTPException(e.getMessage());
                    }
               }
               // A non-150 STOR reply fails with the server's message; a PORT command not answered
               // with 200 fails below.
               throw new FTPException(this.lastMessage);
          }
          throw new FTPException("PORT command unsuccessful");
     }

     /**
      * Finishes a streamed transfer. It closes the PORT listener if one exists and, on the direct
      * route, reads the completion reply within 5 seconds, where anything but 226 throws.
      */
     public void closeFile() throws FTPException {
          if (serverSocket != null) {
               try {
                    serverSocket.close();
               } catch (IOException e) {
               }
          }

          // Proxied downloads have already completed on the proxy, so no reply is pending there.
          if (proxyNode == null) {
               int transferCode = this.getResponse(5);
               if (transferCode != 226) {
                    throw new FTPException("Problem finishing file transfer: " + this.lastMessage);
               }
          }
     }

     @Override
     public void disconnect() throws FTPException {
          // Leaves the ftp client with "quit", waits up to 1 second for "Bye", exits the proxy
          // shell and hangs up; node errors are ignored.
          if (proxyNode != null) {
               try {
                    proxyNode.send("quit");
                    proxyNode.waitfor("Bye", 1);
                    proxyNode.send("exit");
                    proxyNode.hangup();
               } catch (NodeException e) {
               }
          }

          if (proxyTunnelNode != null)
          	proxyTunnelNode.hangup();
          	
          // out is non-null for direct and tunnelled sessions; QUIT is sent and its reply read
          // before the control socket is closed.
          if (out != null) {
               this.sendAndWait("QUIT", 5);
               try {
                    socket.close();
               } catch (IOException e) {
               }
          }

          // Dropping the parsing node makes the next session choose one for its own target.
          if (parsingNode != null) {
              parsingNode = null;
          }

          connected = false;
     }

     /**
      * Returns the reply code getResponse settles on; lastMessage and lastResponse then hold that
      * reply.
      */
     private int sendAndWait(String s, int timeoutSeconds) throws FTPException {
    	 send(s);
          return getResponse(timeoutSeconds);
     }

     @Override
     public FileEntry[] listFiles() throws FTPException {
          // An empty extension matches every name, since endsWith("") is always true.
          return listFiles("");
     }

     /**
      * Wraps a single extension in an array; a null argument becomes {null}.
      */
     public FileEntry[] listFiles(String ext) throws FTPException {
          return listFiles(new String[]{ext});
     }

     /**
      * List files (including folders) that end with the given extensions
      */
     public FileEntry[] listFiles(String[] ext) throws FTPException {
          // Use a node of the target's type to parse its listing format, if available
		Vector list = new Vector();

		// Builds a node of the target's type and subtype once, through its no-argument
		// constructor, to parse that system's listing format; if this fails the built-in ls-style
		// parser is used.
		if (parsingNode == null && targetNodeInfo != null) {
			Class c = NodeManager.getNodeClass(targetNodeInfo.nodeType, targetNodeInfo.nodeSubType);
			if (c != null) {
				try {
                    parsingNode = (Node) c.newInstance();
                    parsingNode.ftpFilenameOffset = -1;
				} catch (Exception e) {
				}
			}
		}

		// Direct listings always use passive mode, without falling back to PORT.
		if (proxyNode == null) {
			// Send PASV and wait for "227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)."
			this.sendAndWait("PASV", 15);

			StringTokenizer tok = null;
	          if (lastMessage.indexOf("(") != -1
	                  && lastMessage.indexOf(")") > lastMessage.indexOf("(")) {
	               tok = new StringTokenizer(lastMessage.substring(
	                       lastMessage.indexOf("(") + 1, lastMessage.indexOf(")")), ",");
	          } else if (lastMessage.toLowerCase().startsWith("entering passive")) {
	        	  // Also accepts a reply without parentheses that starts with "entering passive",
	        	  // taking the comma list after its last space.
	        	  tok = new StringTokenizer(lastMessage.substring(lastMessage.lastIndexOf(' ') + 1), ",");
	          }
	          
	          if (tok != null) {
               try {
                    String pasvAddress = tok.nextToken() + "." + tok.nextToken() + "."
                            + tok.nextToken() + "." + tok.nextToken();
                    int pasvPort = Integer.parseInt(tok.nextToken()) * 256
                            + Integer.parseInt(tok.nextToken());
                    transferSocket = new Socket();
                    try {
                         transferSocket.connect(new InetSocketAddress(pasvAddress, pasvPort), 5000);
                         
                         // Send the list command and wait for "150 Opening ... data connection for ..."
                         int retrieveResult;
                         // The node's list command is used when a parsing node exists, otherwise
                         // "LIST -al"; the false argument selects the direct form and the proxy
                         // branch passes true.
                         if (parsingNode == null)
                             retrieveResult = this.sendAndWait("LIST -al", 60);
                         else
                             retrieveResult = this.sendAndWait(parsingNode.getFTPListCommand(false), 60);
                         
                         // Any reply other than 150 or 125 skips reading, and the method returns
                         // an empty, sorted list.
                         if (retrieveResult != 150 && retrieveResult != 125) {
                        	 // Was not able to read the file list on the server
                         } else {
	
							DataInputStream input = new DataInputStream(new BufferedInputStream(transferSocket.getInputStream()));
                              String line;

                              int filenameOffset = -1;
          
                              // microsoftmode listings have no "." line to learn the filename
                              // column from, so the column is fixed here and a parent entry is
                              // added by hand.
                              if (microsoftmode && parsingNode == null) {
                                   filenameOffset = 39; // This may change; possibly determine dynamically...
                                   list.add(new FileEntry("..", "", "", true));
                              }

	                		boolean done = false;
	                		try {
	                       		// Reading stops quietly after 15 seconds without data; lines read
	                       		// up to then are kept.
	                       		transferSocket.setSoTimeout(15000);
	                		} catch (Exception e) {}
                              for (; !done; ) {
                            	  try {
                            		  line = input.readLine();
                            		  
                            		  if (line != null) {
		                                   if (consoleHandler != null) {
		                                        try {
		                                             consoleHandler.addText(line + "\n");
		                                        } catch (NullPointerException exc) {
		                                        }
		                                   }
		
		                                   // Built-in parser for ls -l style lines: the fifth of
		                                   // nine or more space-separated words is the size.
		                                   if (parsingNode == null) {
		                                   	String[] words = line.split(" +");
		                                   	
		                                   	String size = "";
		                                   	if (words.length >= 9)
		                                    	size = words[4];

		                                        // Try to find end of date and start of filename
		                                        if (filenameOffset == -1 && line.trim().endsWith(" .")) {
		                                             // The filename column is learned from the "." entry.
		                                             // For example, if " ." starts at index 48 the column
		                                             // is 49, and each later line's name is read from
		                                             // there, while lines before the "." entry are
		                                             // skipped.
		                                             filenameOffset = line.lastIndexOf(" .") + 1;
		                                        }
		                                        
		                                        // A line is kept when it is a directory or readable
		                                        // file, when it matches an extension or is a
		                                        // directory, and when it is neither "." nor a
		                                        // "total" line. With a null ext, only directories
		                                        // pass this test.
		                                        if (filenameOffset != -1
					                                        && line.length() >= filenameOffset
					                                        && (line.charAt(0) == 'd' || line.charAt(0) == '-' || microsoftmode)
					                                        && (line.charAt(1) == 'r' || line.charAt(0) == 'r' || microsoftmode)
					                                        && ((ext != null && extmatch(line, ext))
					                                                || line.charAt(0) == 'd' || line.indexOf(" <DIR> ") != -1)
					                                        && !line.substring(filenameOffset).equals(".")
					                                        && !line.startsWith("total")) {
					                                   list.add(new FileEntry(line.substring(filenameOffset),
					                                   	size, "", 
					                                       line.charAt(0) == 'd' || line.indexOf(" <DIR> ") != -1));
					                        }
					                       	} else {
					                       		// The parsing node turns each line into an entry or
					                       		// null; with a null ext every entry passes,
					                       		// otherwise only matches and directories.
					                       		FileEntry entry = parsingNode.parseFTPList(line);
					                             if (entry != null && ((ext != null && extmatch(entry.name, ext)) || ext == null || entry.isdirectory) 
					                             	&& !entry.name.equals(".") && !line.startsWith("total")) {
					                             	list.add(entry);
					                       	}
					                        }
                            		  } else {
                                     	done = true;
                            		  }
                            	  } catch (InterruptedIOException ioe) {
                            		  done = true;
                            	  }
                              }

                              // Closing the data socket comes before reading the completion reply,
                              // which has to be 226.
                              transferSocket.close();

                              int transferCode = this.getResponse(60);
                              if (transferCode != 226) {
                                   throw new FTPException("Problem during file list: "
                                           + this.lastMessage);
                              }
                         }
                    } catch (IOException e) {
                         throw new FTPException(e.getMessage());
                    }
               } catch (NoSuchElementException e) {
               } catch (NumberFormatException e) {
               }
	          }
          } else {
               // proxy node

               if (parsingNode == null)
                    proxyNode.send("ls -al");
               else
                    proxyNode.send(parsingNode.getFTPListCommand(true));

               try {
                    // Proxy route: the whole listing arrives as the output collected before the
                    // next "ftp>" prompt, waited for up to 60 seconds.
                    if (!proxyNode.waitfor("ftp>", 60)) {
                         throw new FTPException("Timed out during file list");
                    }

                    // Splits on "\n" and strips a trailing "\r", so CRLF and LF output are handled
                    // alike.
                    String[] lines = proxyNode.lastResponse.toString().split("\n");
                    // The column is learned again for each listing, since proxy output may differ
                    // from a direct LIST.
                    int filenameOffset = -1;
                    for (int i = 0; i < lines.length; i++) {
                         String line = lines[i];
                         if (line.endsWith("\r")) {
                              line = line.substring(0, line.length() - 1);
                         }
                         if (parsingNode == null) {
                              // The filename column is learned from the "." entry
                              if (filenameOffset == -1 && line.trim().endsWith(" .")) {
                                   filenameOffset = line.lastIndexOf(" .") + 1;
                              }
                              
                              if (filenameOffset != -1
                                      && line.length() >= filenameOffset
                                      && (line.charAt(0) == 'd' || line.charAt(0) == '-' || microsoftmode)
                                      && (line.charAt(1) == 'r' || line.charAt(0) == 'r' || microsoftmode)
                                      && ((ext != null && extmatch(line, ext))
                                              || line.charAt(0) == 'd' || line.indexOf(" <DIR> ") != -1)
                                      && !line.substring(filenameOffset).equals(".")) {
                                   // Proxy listings do not record size.
                                   list.add(new FileEntry(line.substring(filenameOffset), "", "",
                                           line.charAt(0) == 'd' || line.indexOf(" <DIR> ") != -1));
                              }
                         } else {
                              // As in the direct branch, with no "total" check; the parsing node
                              // decides what such lines yield.
                              FileEntry entry = parsingNode.parseFTPList(line);
                              if (entry != null && ((ext != null && extmatch(entry.name, ext)) || ext == null || entry.isdirectory) 
                              	&& !entry.name.equals("."))
                              	list.add(entry);
                         }
                    }

               } catch (Exception e) {
                    e.printStackTrace();
                    throw new FTPException("Problem during file list: " + e.getMessage());
               }
          }
          
          // The parsing node is only hung up here, not discarded, so later listings reuse it.
          if (parsingNode != null)
          	parsingNode.hangup();

          // Sorted by FileEntry's natural ordering, which the class must provide for this call to
          // succeed.
          Collections.sort(list);
          return (FileEntry[])list.toArray(new FileEntry[0]);
     }

     /**
      * Suffix test; the built-in parser applies it to the whole listing line, whose end is the
      * filename's end.
      */
     private boolean extmatch(String line, String[] ext) {
          for (int i = 0; i < ext.length; i++) {
               if (line.endsWith(ext[i]))
                    return true;
          }
          return false;
     }

     @Override
     public String pwd() throws FTPException {
          // Returns the first quoted string in the reply. For example, "257 \"/home/u\" is
          // current" gives "/home/u", and a reply with fewer than two quote characters gives "".
          String response;
          if (proxyNode == null) {
              this.sendAndWait("PWD", 15);
              response = this.lastMessage;
          } else {
               proxyNode.send("pwd");
               try {
                    proxyNode.waitfor("ftp>", 3);
               } catch (NodeFailedException e) {
                    throw new FTPException(e.getMessage());
               }
               response = proxyNode.lastResponse.toString();
          }
          if (response.indexOf("\"") != response.lastIndexOf("\"")) {
               String path = response.substring(response.indexOf('"') + 1, response
                       .indexOf('"', response.indexOf('"') + 1));
               return path;
          } else {
               return "";
          }
     }

     /**
      * Sends MKD on the control connection and ignores the reply code.
      */
     public void mkdir(String name) throws FTPException {
          this.sendAndWait("MKD " + name, 15);
     }

     @Override
     public void cwd(String path) throws FTPException {
          if (proxyNode == null) {
               // Only 550 is treated as a failure; other error codes return without an exception.
               if (this.sendAndWait("CWD " + path, 15) == 550) {
                    throw new FTPException("Permission denied");
               }
          } else {
               proxyNode.send("cd " + path);
               try {
                    proxyNode.waitfor("ftp>", 15);
               } catch (Exception e) {
                    throw new FTPException(e.getMessage());
               }
          }
     }

     /**
      * Commands end in CRLF as the protocol requires. Write errors are dropped here, so a broken
      * connection shows up in the following getResponse.
      */
     private void send(String s) {
          if (out == null) {
               return;
          }
          try {
               out.writeBytes(s + "\r\n");
               out.flush();
          } catch (IOException e) {
          }
          // Any command starting with "pass", in any case, is masked in both the console and
          // sessionLog.
          try {
          	// Hide password
          	if (!s.toLowerCase().startsWith("pass")) {
               if (consoleHandler != null) {
            	   consoleHandler.addText(s + "\n");
               }
               sessionLog.append(s + "\n\n");
          	} else {
          		if (consoleHandler != null) {
            	   consoleHandler.addText("PASS (hidden)\n");
               }
               sessionLog.append("PASS (hidden)\n\n");
          	}
          } catch (NullPointerException exc) {
          }
     }

     /**
      * Reads the reply byte by byte, echoing to the console and splitting at "\n". A line whose
      * first word parses as a number sets the code, while continuation lines such as "220-..." do
      * not. Reading ends at a numeric line with nothing more buffered, or at any code below 200.
      * For example, "150 Opening" stops even when a 226 is already waiting, and that 226 is read
      * later.
      */
     private int getResponse(int timeoutSeconds) throws FTPException {
          int code = -1;
          boolean done = false;
          int inchar = ' ';
          StringBuffer line = new StringBuffer(80);
          // Cleared first, so after the call lastResponse holds only this reply's lines.
          lastResponse.clear();

          try {
          	// Each call sets its own read timeout, so slow operations such as listings can wait
          	// longer than short commands.
          	socket.setSoTimeout(timeoutSeconds * 1000);
          } catch (SocketException e) {
          }

          line.setLength(0);
          while (!done) {
               try {
                    inchar = in.read();
               } catch (InterruptedIOException e) {
                    // A timeout before any numeric line throws; after one, it ends the reply with
                    // the code read so far.
                    if (code == -1) {
                         throw new FTPException("FTP timeout");
                    }
                    done = true;
               } catch (IOException e) {
                    throw new FTPException(e.getMessage());
               }

               if (!done) {
                    if (consoleHandler != null) {
                         try {
                              consoleHandler.addText((char) inchar + "");
                         } catch (NullPointerException exc) {
                         }
                    }

                    // Lines are trimmed, which removes the "\r" of CRLF, before the code is split
                    // from the message.
                    if (inchar == '\n') {
                         String lineString = line.toString().trim();
                         sessionLog.append(lineString);
                         String firstWord;
                         
                         if (lineString.indexOf(' ') != -1) {
                              firstWord = lineString.substring(0, lineString.indexOf(' '));
                              lastMessage = lineString.substring(lineString.indexOf(' ') + 1);
                         } else {
                              firstWord = lineString.trim();
                              lastMessage = "";
                         }

                         // A line with a non-numeric first word leaves the code from earlier lines
                         // unchanged.
                         try {
                              code = Integer.parseInt(firstWord);
                              // A numeric line with no more bytes buffered is taken as the last
                              // line of the reply; a preliminary 1xx line always is, as the
                              // transfer's own reply that may already follow it is read later.
                              if (in.available() == 0 || code < 200) {
                                   done = true;
                              }
                         } catch (NumberFormatException e) {
                         } catch (IOException e) {
                              done = true;
                         }
                         // Every line is appended, numeric or not, so lastResponse covers
                         // multi-line replies in full.
                         lastResponse.append(lineString);
                         line.setLength(0);
                    }

                    // End of stream throws; this test runs after the newline handling, so a
                    // complete last line is processed before the error.
                    if (inchar == 0xffff || inchar == -1) {
	                    throw new FTPException("Lost connection");
                    } else {
	                    line.append((char) inchar);
                    }
               }
          }
          return code;
     }

	@Override
	public String getLastErrorMessage() {
		// Filled only by the sendFile methods, so it stays null after other failures.
		return lastError;
	}

	@Override
	public void cancelTransfer() {
		// Only sets the flag; the running copy loop stops at its next chunk boundary.
		canceled = true;
	}

	/**
	 * Downloads through openFile into a local file, reporting the running byte count to the
	 * listener when one is given. It returns the local file's length, which is smaller than the
	 * remote size after a cancel.
	 */
	@Override
	public long getFile(String local, String remote, FTPProgressListener progress) throws FTPException {
		try {
	          DataInputStream in = openFile(remote);
	          DataOutputStream out = new DataOutputStream(new FileOutputStream(local));

	          byte[] buf = new byte[4096];
	          int len = 0;

	          int bytes = 0;
	          while (!canceled && len != -1) {
	               len = in.read(buf);
	               if (len != -1) {
	                    out.write(buf, 0, len);
	                    bytes += len;
	                    if (progress != null)
	                    	progress.setValue(bytes);
	               }
	          }
	          out.close();
	          in.close();
	          return new File(local).length();
		} catch (Exception e) {
			// Every failure, including a null stream from openFile, is rethrown as FTPException
			// with the original message.
			throw new FTPException(e.getMessage());
		} finally {
			// Runs on success and failure alike to consume the completion reply; an exception it
			// throws replaces any exception from the try block.
			closeFile();
		}
	}

	/**
	 * Set the controller attached to this session 
	 * @param controller
	 */
	public void setController(Controller controller) {
		// Read by connectTo when it builds the proxy and tunnel nodes.
		this.controller = controller;
	}
	
	/**
	 * Set the parent frame for the dialogs to attach to 
	 * @param parentFrame
	 */
	public void setParentFrame(Frame parentFrame) {
		// Only the SSH tunnel set-up uses this frame.
		this.parentFrame = parentFrame;
	}
}
