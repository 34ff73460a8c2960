package garrovo.node;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Succession media card node.
 */
public class SuccessionMediaCard extends Node {

	public SuccessionMediaCard() {
		loginStages = 9;
		commandFinishedString = new String[] {"","-> "};
		// Send commands with CRLF line endings.
		sendWithCRLF = true;
	}

	/**
	 * Login steps:
	 * <ul>
	 * <li>6 - Call the host.
	 * <li>7 - Look for login prompt
	 * <li>8 - Send password
	 * <li>9 - Wait for >
	 * </ul>
	 */
	public void stagedLogin(int stage) throws NodeException {

		if (stage <=5 && proxy != null) {
			proxyConnect(stage);				
		}

		switch(stage) {
			case 6:
				// Now call the next host - unless we are logged in already.
				if( !loggedIn && !called) {
					if (address == null || username == null || password == null ) {
						throwException("Not enough information to login.");
					} else if (proxy != null || call(address)) {
						called = true;
					} else {
						loginFailure = true;
						throwException("Unable to call "+address);
					}
				}
				break;

			case 7:
				if( !loginFailure && !loggedIn ) {
					if (waitfor(new String[] {"ogin:","this system is engaged","TTY session is active locally"},7)) {
						// Found login prompt - send username.
						if (lastResponse.indexOf("ogin:")!=-1) {
							send(username);
						} else if (lastResponse.indexOf("this system is engaged")!=-1) {
							throwException("Sorry, this system is engaged.");
						} else {
							send("");
							if (waitfor(new String[] {"ogin:","this system is engaged"},7)) {
								if (lastResponse.indexOf("ogin:")!=-1) {
									send(username);
								} else if (lastResponse.indexOf("this system is engaged")!=-1) {
									throwException("Sorry, this system is engaged.");
								}
							}
						}
					} else {
						throwException("Unable to connect");
					}
				}
				break;

			case 8:
				if( !loginFailure && !loggedIn ) {
					// Send password
					waitfor(new String[] {"Password:","password:"},7);
					send(password);
				}
				break;

			case 9:
				if( !loginFailure && !loggedIn ) {
					if (!waitfor(new String[] {">","onnection to host lost"},7)) {
						throwException("Invalid login");
					} else {
						if (lastResponse.indexOf("onnection to host lost")==-1) {
							parsePrompt(lastResponse.toString());
							loggedIn();
						} else {
							throwException("Invalid login");
						}
					}
				}
				break;
		}
	}

	/**
	 * Logout of host. We send logout to the remote host.
	 */
	public void logout() {
		if( loggedIn ) {
			try {
				for (int i=0; i<3; i++) {
					send("logout");
					waitfor("Goodbye",5);
				}
			} catch( NodeFailedException exc ) {}

			loggedIn = false;

			// wait for things to settle
			try { Thread.sleep(500); } catch( InterruptedException exc ) {}
			hangup();
		}
	}	


	public boolean checkForMore(MutableString line) throws NodeFailedException {
		if ( line.indexOf("Type <CR> to continue") != -1) {
			// Wait until there is a period of quiet
			waitforSilencePeriod(10);
			// Send carriage return and load the printer buffer
			send('\n');
			if (responsePrinter!=null) { 
				responsePrinter.print("");
				responsePrinter.print("");
			}
			waitfor("\n",5);
			return true;
		}
		return false;
	}
	
	public boolean checkForSkipLine(MutableString line) {
		try {
			if (currentCommand.equals("?")&& line.trim().length() == 0) return true;
		} catch (Exception e) {
			// Ignore
		}

		return super.checkForSkipLine(line);
	}

	public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException {
		if (numberOfResponseLines>0) {
			try {
				boolean commandFinishFound=false;
				for (int i=0; i<commandFinishedString.length; i++) {
					if (responseLine.indexOf(commandFinishedString[i]) != -1) {
						commandFinishFound=true;
						break;
					}
				}
				
				// The specified command finished string found:
				if (commandFinishFound) {
					// and either this is ignore silence or there is a period (50ms) of quiet on the lines 
					if (ignoreSilence || isSilentFor(50)) return true;

					// Otherwise peek at the next characters to decide whether this is the real prompt
					StringBuffer buf = new StringBuffer();
					in.mark(80);
					try {
						for (int i=0; i<20; i++) buf.append(read(50));
					} catch (InterruptedIOException e) {
					}
					in.reset();

					if (buf.toString().matches("")) return true;
				}
				return false;
			} catch (IOException exc) {
			}
		}
		return false;
	}
	

	/**
	 * Parse a prompt to determine if it is different to the
	 * previous time.
	 */
	public void parsePrompt(String s) {
		if (s.indexOf("") != -1) {
			setInfoString("");
		} else if (s.indexOf("->") != -1) {
			setInfoString("");
		}
	}
}
