/*
 * Opens a serial session on a local port, optionally dialing through a modem first, and keeps the
 * command running until the connection helper finishes. execute parses the arguments into
 * connection parameters. It builds a ConnectionHelper that reads keystrokes from a pipe fed by
 * keyTyped and writes received data to the terminal, console, log and a LastResponse buffer. For
 * modem calls it writes AT commands into the same pipe and uses waitfor to poll that buffer for
 * replies. The conn_status listener updates isConnected, which waitfor checks. The finally block
 * always undoes the terminal and tab state.
 */
package garrovo.command.protocols;

import garrovo.ArgumentParser;
import garrovo.Controller;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.ResourceBundles;
import garrovo.SessionInfo;
import garrovo.collab.Collaboration;
import garrovo.command.Command;
import garrovo.log.LogStream;
import garrovo.node.utils.NodeTimer;
import garrovo.protocols.ConnectionHelper;
import garrovo.protocols.ConnectionPropertyChangeListener;
import garrovo.protocols.EOFException;
import garrovo.protocols.serial.DefaultSerialParameters;
import garrovo.term2.TermArea;
import garrovo.term2.TerminalKeyEvent;
import garrovo.term2.TerminalKeyListener;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.rmi.server.UID;
import java.util.HashMap;
import java.util.Vector;

public class SERIAL implements Command, TerminalKeyListener
{
	private String port = null;
	private String phone = null;
	private String baud = null;
	private String settings = null;
	private String rtscts = "ON";
	private String xonxoff = "OFF";

	private PipedOutputStream keyboard_InputPOS;
	/**
	 * Holds every byte received since it was created; only the modem dialog reads it, and it is
	 * detached from the helper once dialing is over.
	 */
	private LastResponse last_response = null;
	private ConnectionHelper serial_helper = null;
	/**
	 * Written by the conn_status listener and read by waitfor; while it is false, waitfor gives up
	 * with EOFException instead of waiting for its timers.
	 */
	private boolean isConnected = false;

	public SERIAL() {
	}

	public void execute(UID id) {
		// The bundle for this UID carries the terminal, streams, options and raw argument string,
		// and this command adds its own objects to it (keyboard pipe, listener, helper) under
		// fixed keys.
		HashMap resources = (HashMap) ResourceBundles.get(id);
		Vector output_streams = new Vector();

		TermArea cli = (TermArea) resources.get("TERMINAL");
		String args = (String) resources.get("ARGS");
		Controller controller = (Controller) resources.get("CONTROLLER");
		MainFrame mainFrame = (MainFrame) resources.get("MAINFRAME");
		Collaboration collaboration = (Collaboration) resources.get("COLLABORATION");
		MainOptions options = (MainOptions) resources.get("MAINOPTIONS");

		OutputStream terminal_out = (OutputStream) resources.get("OUTPUTSTREAM");
		OutputStream terminal_err = (OutputStream) resources.get("ERRORSTREAM");
		OutputStream console_out = (OutputStream) resources.get("CONSOLESTREAM");
		String modemInit = (String) resources.get("LOCALMODEMINIT");

		output_streams.add(terminal_out);
		output_streams.add(console_out);

		try {
			// Keystrokes and modem commands share this one pipe: both keyTyped and the dialing
			// code below write into keyboard_InputPOS, and the helper reads the other end as data
			// to send on the port.
			PipedInputStream keyboard_InputPIS = new PipedInputStream();
			keyboard_InputPOS = new PipedOutputStream(keyboard_InputPIS);
			resources.put("KEYBOARD_OUT", keyboard_InputPOS);

			cli.addTerminalKeyListener(this);
			resources.put("TERMINALKEYLISTENER", this);

			DefaultSerialParameters serial_parms = new DefaultSerialParameters();

			if (parseArguments(args, serial_parms)) {
				// The session is labelled by phone number when one is given, otherwise by port;
				// for example "-port com1 -phone 12345" gives HOST and PORT "12345", while the tab
				// still reads "COM1 (SERIAL)".
				String label = port;
				if (phone != null)
					label = phone;

				resources.put("HOST", label);
				resources.put("PORT", label);

				LogStream log_out = new LogStream(label, controller);
				log_out.setLoggingEnabled((Boolean) MainFrame.properties.get(MainFrame.PROP_DEFAULT_LOGGING_ON));
				controller.addPropertyChangeListener(log_out);
				output_streams.add(log_out);

				// Because LastResponse is just another OutputStream in the list, the helper copies
				// incoming data into it alongside the terminal and log.
				last_response = new LastResponse();
				output_streams.add(last_response); //add last_response as a stream to the vector

				serial_helper = new ConnectionHelper(ConnectionHelper.SERIAL, keyboard_InputPIS, output_streams);
				resources.put("CONNECTIONHELPER", serial_helper);

				serial_helper.setConnectionParameters(serial_parms);
				serial_helper.addConnectionPropertyChangeListener(cli);

				cli.term.setExemptFromMore(true);

				controller.setDumbTerminalMode(true);
				controller.setTabString(port + " (SERIAL)");
				mainFrame.updateTabNames();

				/*
				 * If we are in collaboration mode, 
				 * tell the collaboration object
				 * that we are going to a plain telnet mode, so it can
				 * perform certain operations.
				 */
				if (collaboration != null)
					collaboration.startPlainTelnetMode();

				//a plain serial connection is listed by its port, a modem connection by its phone number
				if (phone == null) {
					options.addRecentConnection(new SessionInfo("Local " + port, phone, "",
							phone == null ? 4 : 5, null,
							baud == null ? "" : baud,
							settings == null ? "" : settings, port, xonxoff == null ? "" : xonxoff, rtscts == null ? "" : rtscts));

				} else {
					options.addRecentConnection(new SessionInfo(phone, phone, "", phone == null ? 4 : 5, null,
							baud == null ? "" : baud,
							settings == null ? "" : settings, port, xonxoff == null ? "" : xonxoff, rtscts == null ? "" : rtscts));
				}

				mainFrame.updateContextSensitiveItems();
				mainFrame.updateTabStatus(controller);
				// Registered before start, so isConnected can follow the connection from the
				// beginning, before waitfor first polls it.
				serial_helper.addConnectionPropertyChangeListener(conn_status);
				serial_helper.start(false);

				// The modem sequence: send the init string from the bundle, then "AT" with a 3 s
				// timeout, then "ATDT" plus the number with a 60 s timeout. Every command ends
				// with byte 13, a carriage return.
				if (phone != null) { //if this is a local serial Modem connection
					//Initialize the modem
					keyboard_InputPOS.write(modemInit.getBytes());
					keyboard_InputPOS.write(13);
					keyboard_InputPOS.flush();

					//AT\r
					keyboard_InputPOS.write("AT".getBytes());
					keyboard_InputPOS.write(13);
					keyboard_InputPOS.flush();

					if (!waitfor(new String[]{"OK", "ok"}, 3000, 200)) {
						throw new ModemException("No response from local modem.");
					}

					//ATDT\r  (Dial)
					keyboard_InputPOS.write("ATDT".getBytes());
					keyboard_InputPOS.write(phone.getBytes());
					keyboard_InputPOS.write(13);
					keyboard_InputPOS.flush();

					if (!waitfor(new String[]{"CONNECT", "BUSY", "NO CARRIER", "NO DIALTONE", "NO ANSWER", "VOICE"}, 60000, 200)) {
						throw new ModemException("No response from local modem.");
					}

					// The buffer holds everything received since dialing began, so it is searched
					// for each failure word in turn; a reply containing only CONNECT matches none
					// of them and the dial counts as successful.
					String response = last_response.getLastResponse();
					if (response.indexOf("BUSY") != -1) {
						throw new ModemException("The line is busy.");
					} else if (response.indexOf("NO CARRIER") != -1) {
						throw new ModemException("No carrier.");
					} else if (response.indexOf("NO DIALTONE") != -1) {
						throw new ModemException("No dialtone.");
					} else if (response.indexOf("NO ANSWER") != -1) {
						throw new ModemException("No answer.");
					} else if (response.indexOf("VOICE") != -1) {
						throw new ModemException("Voice line.");
					}

				}

				// Both the plain and the modem path send one carriage return before handing the
				// session to the user.
				keyboard_InputPOS.write(13);
				keyboard_InputPOS.flush();
				serial_helper.removeConnectionListener(last_response); //stop buffering the responses
				// The finally cleanup below runs only after block returns.
				serial_helper.block();
			} else {
				terminal_err.write(getVerboseHelp().getBytes());
				terminal_err.flush();
			}
		} catch (Exception e) {
			// a failed dial ends the session here: close the opened port and stop its reader and writer
			if (serial_helper != null && serial_helper.getReader() != null)
				controller.closeConnection();
			PrintStream ps = new PrintStream(terminal_err);
			exceptionHandler(e, ps);
			ps.flush();
			return;
		} finally {
			cli.removeTerminalKeyListener(this);
			cli.moveCaretToEnd();
			if (collaboration != null)
				collaboration.endPlainTelnetMode();
			controller.updateConnectionStatus();
			mainFrame.updateTabStatus(controller);
			mainFrame.updateContextSensitiveItems();
			controller.setDumbTerminalMode(false);
		}
	}
	
	public String getTerseHelp() {
		return new String("Open a serial connection to one of your local COM ports.");
	}
	
	public String getVerboseHelp() {
		StringBuffer sb = new StringBuffer(300);
		sb.append("Syntax for command:\r\n");
		sb.append("   callserial [-speed <baud>] [-bits <bits>] [-rtscts <ON|OFF>] [-xonxoff <ON|OFF>] -port <comport> [-phone <phonenumber>]\r\n");
		sb.append("The <bits> parameter is a combination of three values, with the format:\r\n");
		sb.append("   <databits>-<none|even|odd|mark|space>-<stopbits>\r\n");
		sb.append("To turn hardware flowcontrol on use -rtscts. Hardware flowcontrol in ON by default. For software flowcontrol use -xonxoff.\r\n");
		sb.append("   Hardware and software flowcontrol are mutually exclusive and cannot be used at the same time.");
		return sb.toString();
	}
	
	private boolean parseArguments(String parms, HashMap parms_map) {
		ArgumentParser ap = new ArgumentParser();
		// The third argument marks the option as optional; only -port is required, so a missing
		// -port makes parse fail and execute prints the verbose help.
		ap.defineArgument("-speed", "baud", true);
		ap.defineArgument("-bits", "bits", true);
		ap.defineArgument("-port", "commport", false);
		ap.defineArgument("-phone", "phonenumber", true);
		ap.defineArgument("-rtscts", "rtscts", true);
		ap.defineArgument("-xonxoff", "xonxoff", true);

		if (ap.parse(parms)) {
			baud = ap.getArgument("baud");
			String bits = ap.getArgument("bits");
			String databits = null;
			String parity = null;
			String stopbits = null;

			if (bits != null) {
				// Splits the bits value on dashes: "8-none-1" gives databits "8", parity "none",
				// stopbits "1"; tokens beyond the third are ignored.
				String tokens[] = bits.split("-");

				for (int i = 0; i < tokens.length; i++) {
					switch (i) {
						case 0:
							databits = tokens[0];
							break;
						case 1:
							parity = tokens[1];
							break;
						case 2:
							stopbits = tokens[2];
							break;
					}
				}
			}
			// settings is kept only when all three parts exist; "8-none" leaves settings null,
			// although databits and parity still reach the parameter map.
			settings = (databits != null && parity != null && stopbits != null ? databits + '-' + parity + '-' + stopbits : null);
			// A -port value is mandatory for the parse to succeed, and the port name is stored in
			// upper case, for example "com1" becomes "COM1"; a device path ("/dev/ttyS0") keeps its case.
			port = ap.getArgument("commport");
			if (!port.startsWith("/")) port = port.toUpperCase();
			phone = ap.getArgument("phonenumber");
			// An absent flag stores null here, replacing the field's initial "ON"/"OFF"; the
			// recent-connection entry then records "", while the map below maps null rtscts to
			// true and null xonxoff to false.
			rtscts = ap.getArgument("rtscts");
			xonxoff = ap.getArgument("xonxoff");

			parms_map.put("speed", new String[] {baud});
			parms_map.put("databits", new String[] {databits});
			parms_map.put("parity", new String[] {parity});
			parms_map.put("stopbits", new String[] {stopbits});
			parms_map.put("comm_port", new String[] {port});
			parms_map.put("rtscts", new Boolean[] {("ON".equals(rtscts) || rtscts == null ? true : false)});
			parms_map.put("xonxoff", new Boolean[] {("ON".equals(xonxoff) ? true : false)});

			return true;
		}

		return false;
	}
	
	protected void exceptionHandler(Exception e, OutputStream err) {
		PrintStream ps = new PrintStream(err);
		
		// The cause is checked before the exception itself, so a wrapped NoSuchPortException is
		// reported by name; PortInUseException is matched both directly and as a cause.
		if (e.getCause() instanceof NoSuchPortException) {
			ps.println("No such port: " + port);
			ps.flush();
		} else if (e instanceof PortInUseException || (e.getCause() != null && e.getCause() instanceof PortInUseException)) {
			ps.println("Error: " + port + " is in use by another application.");
			ps.flush();
		} else if (e instanceof InterruptedException) {
		/*
		 * The command was interrupted. Do nothing.
		 */
		} else if (e instanceof ModemException) {
			ps.println("Error: " + e.getMessage());
			ps.flush();
		} else if (e instanceof EOFException) {
		// The connection was closed. Do nothing.
		} else
			e.printStackTrace(new PrintStream(err));
	}
	
	/***********************************************************************
	 * KeyboardHandler				
	 * Handle keyboard input
	 ************************************************************************/
	public void keyTyped(TerminalKeyEvent e) {
		try {
			keyboard_InputPOS.write(e.getSequence().getBytes());
			keyboard_InputPOS.flush();
		} catch (Exception exc) {  //Do Nothing
		}
	}

  /**
   * This inner class buffers whatever bytes it receives since the last
   * reset, so that the latest response is available to everyone of interest.
   */
	private class LastResponse extends OutputStream {
		/**
		 * Write methods lock the LastResponse instance while the readers lock m_baos;
		 * ByteArrayOutputStream synchronizes its own methods on itself, so each read or reset sees
		 * whole writes.
		 */
		protected ByteArrayOutputStream m_baos;

		public LastResponse() {
			m_baos = new ByteArrayOutputStream();
		}

		public String getLastResponse() {
			String s;
			synchronized (m_baos) {
				s = m_baos.toString();
			}
			return s;
		}

		public void resetLastResponse() {
			synchronized (m_baos) {
				m_baos.reset();
			}
		}
    
		public synchronized void write(int b) {
			m_baos.write(b);
		}

		public synchronized void write(byte b[]) {
			m_baos.write(b, 0, b.length);
		}

		public synchronized void write(byte b[], int off, int len) {
			m_baos.write(b, off, len);
		}
	}
  
	/**
	 * Waits until one of the given strings has been received and followed by
	 * the silence period. Returns false if nothing arrives within the timeout.
	 */
	private synchronized boolean waitfor(String s[], int timeoutMs, int silencePeriod) throws Exception {

		// For example, timeoutMs 3000 with silencePeriod 200 passes; silencePeriod 50, or
		// timeoutMs 150 with silencePeriod 200, is rejected before any timer starts.
		if (timeoutMs <= 0) {
			throw new IllegalArgumentException("Timeout must be greater than zero milliseconds.");
		} else if (silencePeriod < 100) {
			throw new IllegalArgumentException("Silence period must be greater than 99 milliseconds.");
		} else if (timeoutMs < silencePeriod) {
			throw new IllegalArgumentException("Timeout value MUST be greater than silence period.");
		}

		Thread current = Thread.currentThread();
		// Both timers are given this thread; the loop below has no normal exit and ends only by an
		// exception, an interruption from a timer or EOFException.
		NodeTimer waitforTimer = new NodeTimer(timeoutMs, current);
		NodeTimer silenceTimer = new NodeTimer(silencePeriod, current);

		boolean found = false;
		String currentResponse = "";
		String previousResponse = "";

		try {
			waitforTimer.start();

			while (true) {
				previousResponse = currentResponse;
				currentResponse = last_response.getLastResponse();

				// With no new data, the thread waits up to 100 ms on this object's monitor, which
				// waitfor holds because it is synchronized, and then checks the connection flag.
				if (currentResponse.equals(previousResponse)) {
					this.wait(100);
					if (!this.isConnected) throw new EOFException();
				} else {
					// Any new data cancels a pending silence period and restarts the overall
					// timeout, so a device that keeps talking never times out.
					silenceTimer.stop(); //Stop the timer
					waitforTimer.restart(); //Restart timer
					for (int sindex = 0; sindex < s.length && !found; sindex++) {
						// A match anywhere in the buffer starts the silence timer; the answer is
						// accepted only if no further data arrives for silencePeriod ms.
						if (currentResponse.lastIndexOf(s[sindex]) != -1) {
							silenceTimer.start(); //Start silence period
							break;
						}
					}
				}
			}
		} catch (InterruptedException e) {
			// The timeout check comes second, so if both timers have fired the result is false.
			if (silenceTimer.hasFired()) //We have received an answer
				found = true;
			if (waitforTimer.hasFired()) //There has been a no response (or a very short one)
				found = false;
		} finally {
			silenceTimer.stop();
			waitforTimer.stop();
		}

		return found;
	}

  /**
   * Exception to be used to handle a modem error.
   */
	private class ModemException extends Exception {
	private static final long serialVersionUID = 3251625111523025063L;

		public ModemException(String message) {
			super(message);
		}
	}
  
  /**
   * Listener that keeps track of whether the serial connection is up.
   */
	private ConnectionPropertyChangeListener conn_status = new ConnectionPropertyChangeListener() {
		public void connectionStatusChanged(boolean b) {
			isConnected = b;
		}

		public boolean getEcho() {
			return false;
		}

		public void setEchoOn(boolean echo_on) {
		}
	};
}
//End of SERIAL.java
