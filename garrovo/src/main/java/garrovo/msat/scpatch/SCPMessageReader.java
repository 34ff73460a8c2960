package garrovo.msat.scpatch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.Vector;

/*
 * Reads status messages from a socket, passes them to the status message
 * listeners and answers each one with "OK".
 */
public class SCPMessageReader implements Runnable {

	/** Whether the read loop should go on after the next message. */
	boolean keepRunning;

	/** InputStream attached to socket. */
	InputStream in;
	Thread runner;
	/** OutputStream for the socket. */
	OutputStream out;

	boolean isRunning = false;
	String host;
	int port;

	/**
	 * Replaced by the vector passed to the two-argument constructor, so listeners can be shared
	 * with the caller.
	 */
	private Vector statusMessageListeners = new Vector();

	/**
	 * SocketReader Class Constructor. 'run()' method of this class must
	 * initialized after creating an instance of this class.
	 * 
	 * @param sock
	 *            A Socket object to a remote host.
	 */
	public SCPMessageReader(Socket sock) throws IOException {
		in = sock.getInputStream();
		out = sock.getOutputStream();
		keepRunning = true;
		host = sock.getInetAddress().getHostName();
		port = sock.getPort();
	}

	public SCPMessageReader(Socket sock, Vector statusMessageListeners) throws IOException {
		this(sock);
		this.statusMessageListeners = statusMessageListeners;

	}

	public void addStatusMessageListener(RPSHandler.StatusMessageListener l) {
		statusMessageListeners.add(l);
	}

	public void removeStatusMessageListener(RPSHandler.StatusMessageListener l) {
		statusMessageListeners.remove(l);
	}

	public void fireStatusMessageReceived(String message) {
		synchronized (statusMessageListeners) {
			for (Iterator i = statusMessageListeners.iterator(); i.hasNext();)
				((RPSHandler.StatusMessageListener) i.next()).statusMessageReceived(message);
		}

	}

	/**
	 * This method creates an new thread and assings 'this' SCPMessageReader instance
	 * to that new thread for execution.
	 */
	public void start() {
		// Restarting interrupts the old thread, but a blocking socket read does not end on
		// interrupt, so two readers can briefly share the stream.
		if (runner != null) {
			runner.interrupt();
			runner = null;
		}
		runner = new Thread(this, "SCPMessageReader " + host + ":" + port);
		runner.start();
	}

	/** Lets the read loop end after the current message. */
	public void breakLoop() {
		// Only checked after a message, so a reader blocked in read stays blocked until data or
		// end of stream arrives.
		keepRunning = false;
	}

	/** Interrupts the reader thread. */
	public void stop() {
		if (runner != null)
			runner.interrupt();
	}

	/**
	 * Cleans I/O variables befor this instance is about to be deleted from
	 * memory.
	 */
	public void clean() {
		try {
			if (in != null) {
				in.close();
				// Both streams are closed only when the input stream exists; out is assumed
				// non-null whenever in is.
				out.close();
			}
		} catch (IOException ioe) {
			System.out.println("SocketReader Exc1");
		}
	}

	/**
	 * This method changes the output stream of the reader.
	 */
	public void UpdateSwitchedStream(OutputStream outStream) {
		out = outStream;
	}

	/**
	 * Writes the given string data to the output stream of the remote host.
	 */
	public void write(String string) {
		try {
			out.write(string.getBytes());
		} catch (IOException ioe) {
			System.out.println("SocketReader Exc3");
		}
	}

	public void run() {
		// Each read takes at most 128 bytes, so a longer message reaches listeners in pieces, each
		// acknowledged with its own "OK".
		byte[] buffer = new byte[128];
		int bytesRead = 0;
		try {
			keepRunning = true;
			isRunning = true;
			do {
				if ((bytesRead = in.read(buffer, 0, buffer.length)) > -1) {
					System.out.println("SCPMessageReader " + host + ":" + port + "<- " + new String(buffer, 0, bytesRead));
					// Listeners run on the reader thread before the reply, so a slow listener
					// delays the "OK" to the remote side.
					fireStatusMessageReceived(new String(buffer, 0, bytesRead));
					out.write(("OK").getBytes());
					out.flush();
					System.out.println("SCPMessageReader " + host + ":" + port + "-> OK");
					// A fresh buffer per message; the String built above already copied the bytes
					// it needed.
					buffer = new byte[128];
				} else { // end of stream
					break;
				}
			} while (keepRunning);
		} catch (IOException ioe) {
			System.out.println("SocketReader exception");
		}
		isRunning = false;
	}
}
