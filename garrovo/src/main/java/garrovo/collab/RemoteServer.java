package garrovo.collab;

import garrovo.FileServerProfile;
import garrovo.term2.TerminalKeyListener;
import garrovo.term2.TerminalPromptListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class RemoteServer
{
	Thread inputThread;
	Thread outputThread;

	ServerInput serverInput = new ServerInput(this);
	ServerOutput serverOutput = new ServerOutput();
	Socket socket;
	private OutputStream outStream;
	private InputStream inStream;
	ObjectInputStream in;
	ObjectOutputStream out;
	boolean established;
	boolean redirected = false;  // was redirect returned, meaning this server connection dropped the client
	InetAddress serverAddress = null;
	String port;
	boolean done = false;
	Collaboration c;

	KeepAlive keepAlive = new KeepAlive();  // keepalive sent after a timeout, used to prevent some routers from killing the TCP connection
	String passwordAttempt;

	public RemoteServer(Collaboration collaboration, String calledAddress, String port, String passwordAttempt)
	{
		this.c = collaboration;
		this.port = port;
		this.passwordAttempt = passwordAttempt;
		established = false;

		// try to connect to server specified
		try {
			serverAddress = InetAddress.getByName(calledAddress);
			socket = new Socket(serverAddress, Integer.parseInt(port));

			// delay is incase server is slow to respond to username
			int originalTimeout = socket.getSoTimeout();
			socket.setSoTimeout(10*1000);

			outStream = socket.getOutputStream();
			inStream = socket.getInputStream();

			StringBuffer buf = new StringBuffer();

			try {
				boolean objectMode = false;
				boolean usernameSent = false;
				while (!objectMode) {
					int ch = inStream.read();
					if (ch == -1)
						throw new IOException("Connection closed.");
					buf.append((char)ch);

					// once the username prompt appears, send the special object mode username
					if (!usernameSent && buf.indexOf("Username: ") != -1) {
						outStream.write("~ObjectMode\r".getBytes());
						outStream.flush();
						usernameSent = true;
					}
					if (buf.indexOf("ObjectMode STARTING") != -1)
						objectMode = true;
				}
			} catch (InterruptedIOException e) {
				collaboration.controller.mainFrame.collaborateDialog.setMessage("Connection timed out.");
				return;
			}
			socket.setSoTimeout(originalTimeout);

			out = new ObjectOutputStream(new BufferedOutputStream(outStream));
			out.flush();  // create outputstream and flush it so that inputstream won't hang
			in = FileServerProfile.openObjectStream(new BufferedInputStream(inStream), FileServerProfile.OBJECT_CLASSES);

			// assume server accepts connections

			Connect connectAction = new Connect(Connect.JOIN, passwordAttempt, collaboration.controller.options.collaborationIdentification);
			out.writeObject(connectAction);
			out.flush();
			Object o = in.readObject();
			ServerAction action = (ServerAction)o;
			action.run(this);
		} catch (UnknownHostException e) {
			collaboration.controller.mainFrame.collaborateDialog.setMessage("Unknown host: "+calledAddress);
		} catch (Exception e) {
			e.printStackTrace();
			collaboration.controller.mainFrame.collaborateDialog.setMessage("Unable to connect.");
		}
	}

	public String getHostName()
	{
		return socket.getInetAddress().getHostName();
	}

	public String getIPAddress()
	{
		return socket.getInetAddress().getHostAddress();
	}

	public void hangup()
	{
		try {
			done = true;
			serverOutput.stop();  // ends flushing thread
			socket.close();  // this will normally cause inputThread to stop
		} catch (IOException exc) {}
	}

	public class ServerOutput implements Runnable
	{
		boolean stopping = false;

		public void flush()
		{
			outputThread.interrupt();
		}

		public void stop()
		{
			stopping = true;
			outputThread.interrupt();  // interrupt to stop
		}

		public void run()
		{
			while (!stopping) {
				try {
					Thread.sleep(100*1000);
				} catch (InterruptedException e) {}
				try {
					synchronized (c) { out.flush(); }  // Collaboration.sendToServers writes under the same lock
				} catch (IOException exc) {}
			}
		}
	}

	public class ServerInput implements Runnable
	{
		RemoteServer parent;

		public ServerInput(RemoteServer parentServer)  // parent so that its output handler is accessible
		{
			parent = parentServer;
		}

		public void run()
		{
			boolean stopping = false;

			TerminalKeyListener terminalKeyListener = c.attachTerminalKeyListener();
			TerminalPromptListener terminalPromptListener = c.attachTerminalPromptListener();

			try {
				socket.setSoTimeout(60*1000*1);  // 1 minute
			} catch (IOException e) {
				stopping = true;
			}
			while (!stopping) {
				try {
					Object o = in.readObject();
					CollabAction action = (CollabAction)o;
					action.run(c);
				} catch (InterruptedIOException e) {  // timeout
					// send a message so that some routers don't drop our connection
					c.sendToServers(keepAlive);
				} catch (SocketException e) {
					stopping = true;
				} catch (Exception e) {
					stopping = true;
				}
			}

			// clean up
			c.controller.cli.removeTerminalKeyListener(terminalKeyListener);
			c.controller.cli.removeTerminalPromptListener(terminalPromptListener);
			c.controller.term.println("\r\nServer "+socket.getInetAddress().getHostName()+" disconnected.");
			c.server.showServerStatus();
			c.controller.updateConnectionStatus();
			c.controller.mainFrame.updateTabStatus(c.controller);
			c.controller.mainFrame.setCollaborateMenuItemEnabled(true);
			c.controller.mainFrame.setStopCollaborationMenuEnabled(false);
			c.controller.printPrompt();
			c.controller.setEditable(true);
			c.controller.setPromptingForCommand(true);
			parent.serverOutput.stop();  // end output thread
			c.remoteServer = null;
		}
	}
}
