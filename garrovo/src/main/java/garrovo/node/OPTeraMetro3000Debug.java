package garrovo.node;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OPTeraMetro3000Debug extends DebugNode {
	// used by debug mode only
		Pattern telnetPrompt = Pattern.compile("Remote OPC or NE name:\\s+(\\w+)");
		Pattern telnetMessage = Pattern.compile("Rlogin connection in progress\\.\\s+Please wait\\.\\.\\.|RLOGIN command in progress\\.\\s+Please wait\\.\\.\\.");

	public OPTeraMetro3000Debug() {
		super();
		BREAK = '\u0005';
	}
	
	//An rlogin/rl command records its last token as the target address
	public void send() {
		telnetAttempt = false;
		if (currentCommand.startsWith("rlogin ") 
				|| currentCommand.startsWith("rl") || currentCommand.indexOf(" rl") != -1 ) {
			try {
				String[] tokens = currentCommand.split(" ");
				addressString = tokens[tokens.length - 1];
				telnetAttempt = true;
			} catch (IndexOutOfBoundsException iobe) {
			}
		}
		super.send();
	}
	
	protected boolean createNewTL1Node() {
		try {
			return morph(10, -1);
		} catch (NodeFailedException nfe) {
			return false;
		}
	}
	
	protected boolean createNewDebugNode() {
		try {
			return morph(118, -1);
		} catch (NodeFailedException nfe) {
			return false;
		}
	}
		
	protected void stage7() throws NodeException {
		if (loginFailure || loggedIn) return;
		if (waitfor(new String[] {"------------------------------------------------------------","\u00FF\u00FF"}, 7, true)) {
			loggedIn();
				return;
		}
		send("");
		if (waitfor(new String[] {"----> ", "$ ", "------------------------------------------------------------"}, 7, true)) {
			loggedIn();
			return;
		}
		throwException("Unable to connect.\nThe port type is set to Debug, but the node doesn't appear to be in the debug mode.");
	}
	
	protected void updateTelnetState(String responseLine) {
		Matcher telnetPromptMatcher = telnetPrompt.matcher(responseLine);
		if(telnetPromptMatcher.find()&& !telnetAttempt && !telnetPending) {
			telnetAttempt = true;
			if (telnetPromptMatcher.groupCount() > 0) 
				addressString = telnetPromptMatcher.group(1);
		}
		if (telnetAttempt && !telnetPending){
			Matcher telnetMessageMatcher = telnetMessage.matcher(responseLine);
			if (telnetMessageMatcher.find()) telnetPending = true;
		}
		if (telnetPending) {
			createNewTL1Node();
			telnetAttempt = false;
			telnetPending = false;
		}
	}
	
	protected boolean performBreak() {
		boolean demorphed = false;
		try {
			if (waitfor(new String[] {"==> Rlogin session terminated by user.", "comms_tools>"}, 3, true)) {
				Node topDebugNode = findFirstdebugMorphNode();
				demorphed = demorph(topDebugNode);
				//If we are demorphing to the debug shell (comms_tools>) 
				//print a new line
				if (lastResponse.indexOf("comms_tools>") != -1){
					out.print("\n");
					out.flush();
				}
			}
		} catch (NodeFailedException nfe) {

		}
		return demorphed;
	}
	

	
	protected boolean performSwitch() {
		boolean morphed = false;
		try {
			super.send(";");
			if (waitfor(new String[] {"< ", ";"}, 2)) {
				String tid = getTid();
				Node foundNode = findtl1MorphNode(tid);
				if (foundNode == null) {
					morphed = createNewTL1Node();
				} else {
					morphed = morph(foundNode);
				}
			}
		} catch (NodeFailedException nfe) {

		}
		return morphed;
	}
	
	protected void setPortType(String port, NodeInfo ni) {
		// do nothing.
	}

	public int getMyDebugType() {
		return 118;
	}
	
	public int getMyNNCLIType() {
		return 101;
	}
	
	public int getMyTL1Type() {
		return 10;
	}
	
	//Walks the menus to the monitor shell, then rlogins to the called address
	protected void sendTelnetOrSSHCommand(String calledAddress) throws NodeFailedException  {
		// nothing to do when connected through a terminal server
		if (usingTerminalServer) {
			return;
		}
		send(""); 
		if(!waitfor(new String[] {"Please enter your selection: "}, 10000L, true, true))
			throw new NodeFailedException("Failed to detect expected response.");
		send("2"); 
		if(!waitfor(new String[] {"Please enter your selection: "}, 10000L, true, true))
			throw new NodeFailedException("Failed to detect expected response.");
		send("1");  
		if(!waitfor(new String[] {"$ "}, 10000L, true, true))
			throw new NodeFailedException("Failed to detect expected response.");
		send("mon");  
		if(!waitfor(new String[] {"----> "}, 10000L, true, true))
			throw new NodeFailedException("Failed to detect expected response.");
		if(!waitfor(new String[] {"> "}, 10000L, true, true)) 
			throw new NodeFailedException("Failed to detect expected response.");
		send("~ comms rl " + calledAddress);
		if (waitfor(new String[] {"Connecting to ","The node you have specified is currently unavailable."}, 200000L, true, false)) {
			if ( lastResponse.indexOf("The node you have specified is currently unavailable.") != -1 )
				throw new NodeFailedException("The node you have specified is currently unavailable.");
		}else{
			throw new NodeFailedException("Timed out. No response received in 200 seconds.");
		}
	}

}
