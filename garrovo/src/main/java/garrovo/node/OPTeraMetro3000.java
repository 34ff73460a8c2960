package garrovo.node;

import java.io.IOException;

public class OPTeraMetro3000 extends TL1Node {
	
	private static final String TL1_DEFAULT_PORT = "10001";
	private static final String DEBUG_DEFAULT_PORT = "10010";
	
	public OPTeraMetro3000() {
		super();
		BREAK = '\u0005';
		specialControlKeys[0] = SWITCH;
		specialControlKeys[1] = BREAK;
	}
	
	@Override
	protected boolean morphToNewDebugNode(Node fromNode) {
		try {
			return morph(fromNode, 118, -1);
		} catch (NodeFailedException nfe){
			return false;
		}
	}
	
	@Override
	protected boolean createNewDebugNode() {
		try {
			return morph(118, -1);
		} catch (NodeFailedException nfe) {
			return false;
		}
	}
	
	public void stagedLogin(int stage) throws NodeException {
		if (stage <= 5 && proxy != null) proxyConnect(stage);
		if(address!=null && isPortTypeDebug()){
			createNewDebugNode();
		}
		if (stage > 5) super.stagedLogin(stage);
	}
	
	protected boolean performBreak() {
		if (address != null && isPortTypeTL1()) return false;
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
		if (address != null && isPortTypeTL1()) return false;
		return super.performSwitch();
	}
	
	public void postMorphSetup() {
		// if the TL1 setup fails, fall back to a new debug node
		try {
			super.postMorphSetup();
		} catch (NodeFailedException ne) {
			createNewDebugNode();
		}
	}
	
	public boolean checkForNextPrompt(MutableString responseLine) throws NodeFailedException {
		boolean found = false;
		try {
			if (in.available() == 0 && numberOfResponseLines >= 2) {
				if (responseLine.startsWith(";") || responseLine.toString().matches("<\\s+") || responseLine.toString().matches("\r<\\s+")) {
					found = true;
				}
			}
		} catch (IOException exc) {
			exc.printStackTrace();
		}
		return found;
	}

	protected void setPortType(String port, NodeInfo ni) {
		if (port.equals("10001")) ni.portType = NodeInfo.PORT_TYPE_TL1;
		else if (port.equals("10010")) ni.portType = NodeInfo.PORT_TYPE_DEBUG;
		// if the portType is anything other than the two above, leave it as is.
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
	
}
