/*
 * Telnet handler that copies everything read into a LastResponse buffer so that sendBreak can send
 * modem commands and wait for replies. sendBreak makes the buffer, and each send clears it before
 * printing, so waitfor only sees output that followed the latest command.
 */
package garrovo.protocols.telnet;

import garrovo.node.utils.LastResponse;
import garrovo.node.utils.NodeTimer;

import java.io.IOException;

public class ModemPoolTelnetHandler extends TelnetHandler
{
	/**
	 * Stays null until sendBreak runs; until then read copies nothing.
	 */
	private LastResponse lastResponse = null;
	
	public String read() throws IOException {
	    String returnValue = super.read();
		if (this.lastResponse != null) {
			this.lastResponse.write(returnValue.getBytes());
		}
		return returnValue;
	}
	
	/**
	 * Requires lastResponse to be set, which sendBreak does first.
	 */
	private void send(String s) {
		this.lastResponse.clear();
		print(s);
	}
	
    public void sendBreak() {
        this.lastResponse = new LastResponse();
	    try {
	        send("+++at\n");
	        // Each step waits up to 5000 ms for "OK"; a timeout stops the sequence, and any
	        // exception is ignored.
	        if (!waitfor(new String[]{"OK"}, 5000, 100)) return;

	        send("at\\B3\n");
	        if (!waitfor(new String[]{"OK"}, 5000, 100)) return;

	        send("ato0\n");
	    } catch(Exception e) { }
	}
	
	/**
	 * Checks the arguments, then polls the buffer every 100 ms until the thread is interrupted.
	 */
	private synchronized boolean waitfor(String[] s, int timeoutMs, int silencePeriod) throws Exception {	
	    if (timeoutMs <= 0) {
	        throw new IllegalArgumentException("Timeout must be greater than zero milliseconds.");
	    }
	    if (silencePeriod < 100) {
	        throw new IllegalArgumentException("Silence period must be greater than 99 milliseconds.");
	    }
	    if (timeoutMs < silencePeriod) {
	        throw new IllegalArgumentException("Timeout value MUST be greater than silence period.");
	    }
	    
	    Thread current = Thread.currentThread();
	    NodeTimer waitforTimer = new NodeTimer(timeoutMs, current);
	    NodeTimer silenceTimer = new NodeTimer(silencePeriod, current);
	    boolean found = false;
		String currentResponse = "", previousResponse = "";
		
	    try {
	        waitforTimer.start();
	        // The loop only ends through InterruptedException; the result is set in the catch.
	        while (true) {
		        previousResponse = currentResponse;
		        currentResponse = this.lastResponse.getLastResponse();
	            if (currentResponse.equals(previousResponse)) {
	                wait(100);
	            } else {
	                // New output stops the silence timer and restarts the overall timeout, so that
	                // timeout counts from the last change.
	                silenceTimer.stop();
	                waitforTimer.restart();
	                for (int sindex = 0; sindex < s.length; sindex ++) {
	                    if (found) break;
	                    // When an expected string appears, the silence timer starts; if output
	                    // stays unchanged for silencePeriod, that timer fires.
	                    if (currentResponse.lastIndexOf(s[sindex]) != -1) {
	                        silenceTimer.start();
	                        break;
	                    }
	                }
	            }
	        }
	    } catch(InterruptedException e) {
	        if (silenceTimer.hasFired()) found = true;
	        // A fired overall timeout overrides a fired silence timer, so the result is false if
	        // both have fired.
	        if (waitforTimer.hasFired()) found = false;
	    } finally {
	        silenceTimer.stop();
	        waitforTimer.stop();
	    }
	    
	    return found;
	}
}
