/*
 * Accepts TCP connections on a local port picked by the OS, in a background thread, and hands each
 * accepted socket to a new SCPConnection that shares this listener's status-message listener
 * Vector and RPS handler. The constructor binds the socket at once, so the port is known before
 * start(). start() launches the accept loop. stop() stops the connection last stored in
 * scpConnection, closes the server socket and ends the loop. Status messages reach the registered
 * listeners while the Vector is locked.
 */
package garrovo.msat.scpatch;

import garrovo.Controller;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Vector;

/** Listens on a free local port and starts an SCPConnection for each accepted socket. */
public class SCPListener implements Runnable, RPSHandler.SignalListener {
	int port = -1;
	ServerSocket serverSocket;
	Socket socket;
	Thread runner;
	private boolean running = false;

	private Vector statusMessageListeners = new Vector();

	Controller controller = null;
	SCPConnection scpConnection;
	RPSHandler rpsHandler = null;

	public SCPListener(Controller controller) throws IOException {
		this.controller = controller;
		// Port 0 asks the OS for any free port; getLocalPort then reports the number it chose.
		serverSocket = new ServerSocket(0);
		port = getLocalPort();

	}

	public SCPListener(Controller controller, Vector statusMessageListeners) throws IOException {
		this(controller);
		// Replaces the default Vector, so this listener and every SCPConnection it creates notify
		// the caller's listener list.
		this.statusMessageListeners = statusMessageListeners;
	}

	public SCPListener(Controller controller, Vector statusMessageListeners, RPSHandler rps)
			throws IOException {
		this(controller, statusMessageListeners);
		rpsHandler = rps;
		// Registers for RPS signals, though signalReceived ignores them.
		rpsHandler.addSignalListener(this);
	}

	public void addStatusMessageListener(RPSHandler.StatusMessageListener l) {
		statusMessageListeners.add(l);
	}

	public void removeStatusMessageListener(RPSHandler.StatusMessageListener l) {
		statusMessageListeners.remove(l);
	}

	public void fireStatusMessageReceived(String message) {
		// Vector's add and remove lock the Vector itself, so holding this lock keeps the list from
		// changing during iteration.
		synchronized (statusMessageListeners) {
			for (Iterator i = statusMessageListeners.iterator(); i.hasNext();)
				((RPSHandler.StatusMessageListener) i.next()).statusMessageReceived(message);
		}

	}

	public void run() {
		while (running) {
			try {// To accept the socket connection
				socket = serverSocket.accept();
			} catch (IOException ioe) {
				// Accept also fails once stop() has closed the socket; the pause and continue
				// return to the running check instead of spinning on repeated failures.
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
				}
				continue;
			}
			try {
				scpConnection = new SCPConnection(controller, socket, statusMessageListeners, rpsHandler);
				scpConnection.start();
				System.out.println("Accepted connection from remote server.");
				fireStatusMessageReceived("Accepted connection from "
						+ socket.getInetAddress().getHostName() + ":" + socket.getPort() + "...");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public void stop() {
		
		if (scpConnection != null) 
			scpConnection.stop();
		
		
			try {
				if( serverSocket != null) serverSocket.close();
			} catch (IOException ioe) {
			}
		if (runner != null) {
			runner.interrupt();
			running = false;
			runner = null;
		}

	}

	public void start() {
		// While a runner exists, further start calls do nothing; stop() clears it so the loop can
		// be started again.
		if (runner == null) {
			runner = new Thread(this, "SCPListener " + serverSocket.getLocalSocketAddress());
			running = true;
			runner.start();
		}

	}

	public int getLocalPort() {
		return serverSocket.getLocalPort();
	}

	public void signalReceived(int signal) {

	}

}
