package garrovo.ftp;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Vector;

/**
 * TFTP Server. Starts a new thread to process requests.
 */
public class TFTPServer implements Runnable {

	private DatagramSocket sock;
	private boolean stopping = false;
	private Vector sessions;
	private Thread serverThread = null;
	
	/** "true" if the server is running */
	public boolean running;
	/** Current status message */
	public String statusMessage;
	/** Working directory for file transfers */
	public File directory;
	/** The TFTP UDP port. Defaults to 69. Set before starting */
	public int serverport = 69;
	/** Debug messages to System.out */
	public boolean debug = false;
	
	public TFTPServer(File directory) {
		running = false;
		this.directory = directory;
		this.statusMessage = "Not running";
		this.sessions = new Vector();
	}

	public TFTPServer(String directoryName) {
		running = false;
		this.directory = new File(directoryName);
		this.statusMessage = "Not running";
		this.sessions = new Vector();
	}

	/** Start the listener */
	public boolean startServer() {
		// Create the directory according to the properties, but only if it doesn't
		// exist and the directory name is not empty

		if (directory == null || directory.getName().length() == 0) {
			statusMessage = "Directory not configured";
			if (debug) System.out.println(statusMessage);
			return false;
		}

		if (directory.exists() && !directory.isDirectory()) {
			statusMessage = "Directory is not a directory";
			if (debug) System.out.println(statusMessage);
			return false;
		}
					
		if (!directory.exists()) {
			try {
				directory.mkdir();
			} catch (Exception e) {
				statusMessage = "Unable to create directory";
				if (debug) System.out.println(statusMessage);
				return false;
			}
		}
		
		try {
			sock = new DatagramSocket(serverport);
			statusMessage = "Running";
		} catch (SocketException e) {
			statusMessage = "Unable to bind TFTP port ("+serverport+")";
			if (debug) System.out.println(statusMessage);
			return false;
		}
		if (debug) System.out.println(statusMessage);
		// Start the listener on a new thread
		stopping = false;
		serverThread = new Thread(this,"TFTP Server");
		serverThread.start();
		return true;
	}

	/** This is the TFTP server code; it runs on its own thread.  */
	public void run() {
		running = true;
		// We will just respond to incoming packets and let the sessions handle things.
		// We keep track of the different sessions and forward any requests to them.
		
		// Receive buffer, large enough for a 512-byte block plus headers
		byte [] buf = new byte[1400];
		DatagramPacket dp = new DatagramPacket(buf,buf.length);
		
		while (!stopping) {
			try {
				sock.receive(dp);
				// Now see if this is a new session (new IP/port) or an old one
				TFTPSession foundSession = null;
				for (int snum=0; snum<sessions.size(); snum++) {
					TFTPSession session = (TFTPSession) sessions.get(snum);
					if (session.isSession(dp.getAddress(),dp.getPort())) {
						foundSession = session;
						break;
					}
				}
				if (foundSession == null) {
					foundSession = new TFTPSession(this,dp.getAddress(),dp.getPort());
					sessions.add(foundSession);
					if (debug) System.out.println("\nNew session from "+foundSession);					
				}
				foundSession.processPacket(dp);
			} catch (IOException e) {
				stopping = true;
			}			
		}		
		
		// If we got here, we're stopping.
		statusMessage = "Not Running";
		running = false;
		if (debug) System.out.println("Stopped");
		// Make sure all the sessions are gone
		while (sessions.size() > 0) removeSession((TFTPSession)sessions.get(0));
		
	}
	
	/** Remove a session */
	public void removeSession(TFTPSession session) {
		if (debug) System.out.println("Removed session from "+session);
		sessions.remove(session);
	}
	
	/** Send a packet */
	public void send(DatagramPacket dp) throws IOException {
		sock.send(dp);
	}
	
	/** Request that we stop */
	public void stopServer() {
		stopping = true;
		if (sock != null) sock.close();
		if (serverThread != null) serverThread.interrupt();
	}
	
	/** For use by the session classes to determine which directory we are using */
	public File getDirectory() {
		return directory;
	}
	
	public String getStatusMessage() {
		return statusMessage;
	}
}
