/*
 * Script context that lets a CLI script drive a single dumb-terminal connection. The constructor
 * takes the terminal, output stream, connection helper and keyboard stream from the resource
 * bundle for pid and registers a LastResponse on the helper to collect incoming text. send resets
 * that text and writes to the keyboard stream; the waitfor methods poll its length under timers
 * that interrupt the calling thread; print and println write to the output stream with echo forced
 * on; cleanup removes the listener again.
 */
package garrovo.command.protocols;

import garrovo.ResourceBundles;
import garrovo.Utils;
import garrovo.cliscript2.CLIScript2;
import garrovo.cliscript2.CLIScriptException;
import garrovo.cliscript2.DefaultScriptContext;
import garrovo.node.NodeInfo;
import garrovo.node.utils.LastResponse;
import garrovo.node.utils.NodeTimer;
import garrovo.protocols.ConnectionHelper;
import garrovo.term2.TermArea;
import garrovo.term2.Terminal;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.rmi.server.UID;
import java.util.HashMap;

import org.mozilla.javascript.NativeArray;

public class DumbTerminalScriptContext extends DefaultScriptContext {

	private static final long serialVersionUID = 7148294516629881432L;

	private OutputStream term_out = null;
	private TermArea cli = null;
	private Terminal term = null;
	private LastResponse lastResponse = null;
	private OutputStream keyboard_out = null;
	/**
	 * Used by waitfor when its print argument is undefined; setwaitforprint changes it.
	 */
	private boolean defaultWaitforPrint = false;
	/**
	 * Seconds; with the default 0 and an unparseable timeout argument, waitfor passes 0 ms on, the
	 * private overload throws IllegalArgumentException and it surfaces as CLIScriptException.
	 */
	private int defaultWaitforTimeout = 0;
	/**
	 * Milliseconds; 100 is the smallest silence period the private waitfor accepts.
	 */
	private int defaultSilencePeriod = 100;
	private UID pid = null;
	
	@SuppressWarnings("unchecked")
	public DumbTerminalScriptContext(UID pid) throws IOException {
		this.pid = pid;
    	HashMap<String,Object> resources = ResourceBundles.get(pid);
    	this.term_out = (OutputStream)resources.get("OUTPUTSTREAM");
    	this.cli = (TermArea)resources.get("TERMINAL");
    	this.helper = (ConnectionHelper)resources.get("CONNECTIONHELPER");
    	this.keyboard_out = (OutputStream)resources.get("KEYBOARD_OUT");
    	this.term = this.cli.getTerminal();
    	this.lastResponse =  new LastResponse();
		this.helper.addConnectionListener(this.lastResponse);
	}
	
	@Override
	public void send(String s) throws CLIScriptException {
		this.checkState();
		this.lastResponse.resetLastResponse();

        // do this to handle CTRL^
        char[] chars = s.toCharArray();
        try {
        	//"^X" is sent as the matching control character
        	if (chars.length == 2 && chars[0] == '^') {
				 keyboard_out.write(s.toUpperCase().charAt(1) - 64);
				 return;
			}
			
			// Otherwise each char is written as one byte, since write(int) keeps only the low
			// eight bits, followed by a line feed.
			for(int i = 0; i < chars.length; i++) {
				keyboard_out.write(chars[i]);
			}
			
			//terminate the line
			keyboard_out.write('\n');

			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean waitfor(Object s, Object timeout, boolean checkForPrompts, Object print)
		throws CLIScriptException {
		this.checkState();
		// We are converting the timeout to int for seconds,
        // but since waitfor expects milliseconds, we multiply
        // by 1000 when we call the method.
		int timeoutint = defaultWaitforTimeout;
        try {
            // The second parse overrides the first when it succeeds: "3" gives 3 from both, "2.5"
            // fails as an int but gives 2 from the double, and if both fail the default remains.
            timeoutint = Integer.parseInt(timeout.toString());
        } catch(Exception e) {}

        try {
            timeoutint = (int)Double.parseDouble(timeout.toString());
        } catch(Exception e) {}
		
        boolean printbool = defaultWaitforPrint;

        // Boolean.parseBoolean does not throw; any text other than "true", ignoring case, gives
        // false.
        if(print != undefined) {
	        try {
	        	printbool = Boolean.parseBoolean(print.toString());
	        } catch(Exception e) {}
        }

        // Echo follows printbool only for the length of the wait and is restored in finally.
        boolean echoON_old = this.term.getEcho();
        this.term.setEcho(printbool);
        
        try {
			// A single pattern is cast to String; a script array is converted element by element
			// with toString. Seconds become milliseconds, e.g. 5 becomes 5000.
			if(!(s instanceof NativeArray)) {
				return this.waitfor(new String[] {(String)s}, timeoutint * 1000, defaultSilencePeriod);
			} else {
				NativeArray a = (NativeArray)s;
				String[] sarray = new String[(int)a.getLength()];
				for(int i = 0; i < a.getLength(); i++) {
					sarray[i] = a.get(i, this).toString();
				}
				return this.waitfor(sarray, timeoutint * 1000, defaultSilencePeriod);
			}
        } catch (Exception e) {
			PrintWriter pw = new PrintWriter(this.term_out);
    		e.printStackTrace(pw);
    		pw.flush();
    		throw new CLIScriptException(e.getMessage());
        } finally {
        	this.term.setEcho(echoON_old);
        }	
	}
	
	/**
	 * Returns true only when a pattern has appeared in the collected response and then no further
	 * text arrives for silencePeriod; if the overall timer fires first, it returns false. With
	 * 5000 ms and 100 ms, a match arriving at 1.2 s followed by quiet returns true about 100 ms
	 * later, because each new text also restarts the overall timer.
	 */
	private synchronized boolean waitfor(String[] s, int timeoutMs, int silencePeriod) throws Exception {
		if (timeoutMs <= 0)
			throw new IllegalArgumentException("Timeout must be greater than zero milliseconds.");
		if (silencePeriod < 100)
			throw new IllegalArgumentException("Silence period must be greater than 99 milliseconds.");
		if (timeoutMs < silencePeriod)
			throw new IllegalArgumentException("Timeout value MUST be greater than silence period.");

		Thread current = Thread.currentThread();
		NodeTimer waitforTimer = new NodeTimer(timeoutMs, current);
		NodeTimer silenceTimer = new NodeTimer(silencePeriod, current);
		boolean found = false;
		int currentResponseLength = -1;
		int previousResponseLength = -1;
		try {
			waitforTimer.start();
			// the loop ends when one of the timers interrupts this thread
			while(true) {
				// if the console handler has not returned, let's sleep 0.1 sec to wait
				previousResponseLength = currentResponseLength;
				currentResponseLength = this.lastResponse.length();
				// Equal lengths mean no new text since the last check, so the thread waits up to
				// 100 ms, releasing this object's lock, and polls again.
				if (currentResponseLength == previousResponseLength) {
					//then we haven't received a single character in this time
					this.wait(100);
					continue;
				}

				silenceTimer.stop(); //response length changed; maybe more on the way
				waitforTimer.restart(); // keep trying to find a pattern as long as we are printing to the screen

				for (int sindex = 0; sindex < s.length; sindex++) {
					// New text starts the silence timer only if some pattern occurs in the
					// collected response, so a match already present rearms it each time more text
					// arrives.
					if (this.lastResponse.lastIndexOf(s[sindex]) != -1) {
						silenceTimer.start();
						break;
					}
				}
			}
		} catch (InterruptedException e) {
			// If both timers have fired, the overall timer wins and the result is false.
			if (silenceTimer.hasFired()) found = true;
			if (waitforTimer.hasFired()) found = false; //it didn't happen
		} finally {
			//one or the other has fired
			silenceTimer.stop();
			waitforTimer.stop();
		}
		return found;
	}
	
	/**
	 * Periods under 10 ms are rejected. The timer restarts on every change in response length,
	 * checked every 10 ms, so it fires only after the full period passes with no new text; that
	 * interrupt ends the loop and the method returns false.
	 */
	public synchronized boolean waitforsilence(int milliseconds) throws CLIScriptException {
		if (milliseconds < 10)
			throw new IllegalArgumentException("Silence period must be greater than 9 milliseconds.");

		int currentResponseLength = -1;
		int previousResponseLength = -1;

		Thread current = Thread.currentThread();
		NodeTimer silenceTimer = new NodeTimer(milliseconds, current);
		silenceTimer.start();
		
		try {
			while(true) {
				previousResponseLength = currentResponseLength;
				currentResponseLength = this.lastResponse.length();
				if (currentResponseLength == previousResponseLength) {
					//then we haven't received a single character in this time
					this.wait(10);
					continue;
				}
				silenceTimer.restart();
			}
		} catch (InterruptedException e) {
			return false;
		} finally {
			silenceTimer.stop();
		}
	}
	

	public void setwaitforprint(boolean print)
		    throws CLIScriptException {
		this.checkState();
		this.defaultWaitforPrint = print;
		}

	public void setwaitfortimeout(int timeout)
		throws CLIScriptException {
		this.checkState();
		this.defaultWaitforTimeout = timeout;
		}
	
	public void setwaitforsilence(int period)
	throws CLIScriptException {
		this.defaultSilencePeriod = period;
	}

	/**
	 * Returns what the LastResponse holds, which send resets before each write.
	 */
	public String getlastresponse()
		throws CLIScriptException {
		String response = "";
		if (this.lastResponse != null) {
			response = this.lastResponse.getLastResponse();
		}
		return response;
	}

	//This is a generic node method, and as such there is no nodename on
	//which to send the information. We just return the only response available.
	public String getlastresponse_raw(Object nodename)
		throws CLIScriptException {
		String response = "";
		if (this.lastResponse != null) {
			response = this.lastResponse.getLastResponse();
		}
		return response;
	}

	@Override
	public void print(String s) throws CLIScriptException {
		// Returns quietly when checkState reports false and throws in PROMPTSONLY mode; null
		// prints as "null", undefined prints nothing.
		if (!this.checkState()) return;
    	if(cliscript2.promptMode == CLIScript2.PROMPTSONLY) throw new CLIScriptException(null);

        if(s == null) s = "null";
        if(s.equals(undefined)) return;
        // Line feeds become CRLF, and echo is forced on only around the write, then set back.
        s = Utils.lf2crlf(s);
        
    	boolean echoON_old = this.term.getEcho();
        this.term.setEcho(true);
        try {
			this.term_out.write(s.getBytes());
	        this.term_out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
        this.term.setEcho(echoON_old);
	}

	@Override
	public void println(Object s) throws CLIScriptException {
		if (!this.checkState()) return;
    	if(cliscript2.promptMode == CLIScript2.PROMPTSONLY) throw new CLIScriptException(null);
        if(s == null) s = "null";
        // An undefined value prints an empty line on the controller's terminal instead of going
        // through term_out.
        if(s.equals(undefined)) {
        	controller.term.println();
        	return;
        }
        s = Utils.lf2crlf(s.toString());
        // The appended "\n" comes after lf2crlf, so the final line break is not converted.
        s = s + "\n";

        boolean echoOn_old = this.term.getEcho();
        this.term.setEcho(true);
        try {
			this.term_out.write(((String) s).getBytes());
	        this.term_out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
        this.term.setEcho(echoOn_old);
	}

	@Override
	public void cleanup() throws CLIScriptException {
		super.cleanup();
		// Undoes the constructor's registration so the helper stops feeding this context's
		// LastResponse.
		this.helper.removeConnectionListener(this.lastResponse);
	}

	@Override
	public int getselectednodecount() throws CLIScriptException {
    	this.checkState();
    	// The context serves one connection, so the count is 1 while connected and 0 otherwise.
    	if(this.controller.isConnected())
    		return 1;
    	else
    		return 0;
	}

	@SuppressWarnings("unchecked")
	public NativeArray getselectednodes() throws CLIScriptException {
    	this.checkState();
    	String selectedNode = "";
    	HashMap resources = ResourceBundles.get(this.pid);
    	// The name comes from NODEINFO when present, else from the HOST entry, returned as a
    	// one-element array; a missing HOST gives a null element.
    	NodeInfo ni = (NodeInfo)resources.get("NODEINFO");
    	if(ni != null)
    		selectedNode = ni.name;
    	else
    		selectedNode = (String)resources.get("HOST");
    	
    	String[] list = {selectedNode};
    	return new NativeArray(list);
	}
}
