package garrovo.node;

/**
 * Signaling Server node.
 */
public class SignalingServer extends Node implements KeyInterceptor {

	public SignalingServer() {
		loginStages = 9;
		commandFinishedString = new String[] {"","","","-> "};
		ignoreSilence = true;
	}
	
	public void setNodeInfo(NodeInfo ni) {
		super.setNodeInfo(ni);
		sshMode = sshModeForNode = ni.bool1;
		if (sshMode) {
			setSendWithCRLF(false);
		}	
	}
	
	public boolean isSSHCapable() {
		// SignalingServer is ssh capable
		return true;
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
					} else if (proxy != null || call(address, sshMode)) {
						called = true;
					} else {
						loginFailure = true;
						throwException("Unable to call "+address);
					}
				}
				break;

			case 7:
				if( !loginFailure && !loggedIn && !sshMode ) {
					if (waitfor("ogin:",7)) {
						// Found login prompt - send username.
						send(username);
					} else {
						throwException("Unable to connect");
					}
				}
				break;

			case 8:
				if( !loginFailure && !loggedIn && !sshMode) {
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
	 * Logout of host. We send exit to the remote host.
	 */
	public void logout() {
		if( loggedIn ) {
			try {
				for (int i=0; i<3; i++) {
					send("exit");
					waitfor(new String[]{"Goodbye",">"},5);
					if (lastResponse.indexOf("Goodbye")!=-1) break;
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
	
	private boolean hyperlinkMode=false;
	
	private boolean processHyperlinks = true;
	
	/**
	 * Parse a prompt to determine if it is different to the
	 * previous time.
	 */
	public void parsePrompt(String s) {
		if (s.indexOf("") != -1) {
			setInfoString("");
		} else if (s.indexOf("") != -1) {
			setInfoString("");
		} else if (s.indexOf("->") != -1) {
			setInfoString("");
		} else if (s.indexOf("") != -1) {
			setInfoString("");
		}
		
		hyperlinkMode=false;
		
	}
	
	public String parseForHyperlinks(String s) {
		if (processHyperlinks && s!=null && currentCommand.startsWith("help")) {
			if (s.indexOf(':')!=-1 && numberOfResponseLines <=3) {
				hyperlinkMode = true;
			}
			
			// Lines without a colon are command entries
			if (s.indexOf(':') == -1 && s.indexOf(' ')>0 && s.length() != 0) {
				if( hyperlinkMode ) {
					String link = s.substring(0, s.indexOf(' ')).trim();
						
					StringBuffer sb = new StringBuffer();
					sb.append((char)4);
					sb.append((char)3);
					
					if (s.trim().endsWith("commands")) {
						// Append commands 
						sb.append("<autorun prefix=\"help\">");
					} else if (link.endsWith("Show")) {
						sb.append("<autorun>");
					}
					
					sb.append(link);
					sb.append((char)4);
					sb.append((char)1);
					sb.append(s.substring(s.indexOf(' ')));
					return sb.toString();
				} else {
					return s;
				}
			} else {
				return s;
			}
		} else {
			return s;
		}
	}

	private char[] specialControlKeys = {};
	public char[] getSpecialControlKeys() {
		return specialControlKeys;
	}

}
