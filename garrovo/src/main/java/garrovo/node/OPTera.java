package garrovo.node;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class OPTera extends Node implements KeyInterceptor {

	public char SWITCH = '\u0004';
	public char BREAK = '\u0010'; //default
	
	public char[] specialControlKeys = {SWITCH,BREAK};

	public OPTera() {
		super();
	}

	public boolean tildeInterceptionAllowed() {
		return false;
	}

	protected String getTid() throws NodeFailedException {
		String tid = nodeInfo.name;
		Pattern tidPattern = Pattern.compile("(\\\"|)([a-zA-Z_0-9\\-/*.]+)(\\\"|)\\s+\\d\\d-\\d\\d-\\d\\d\\s+\\d\\d:\\d\\d:\\d\\d");
		send(" ;");
		if (waitfor(new String[] {"COMPLD", "DENY"}, 5)) {
			Matcher tidMatcher = tidPattern.matcher(lastResponse.toString());
			if (tidMatcher.find()) {
				if (tidMatcher.group(2) != null) {
					tid = tidMatcher.group(2);
				}
			}
		}
		return tid;
	}

	protected String getSwVer() throws NodeFailedException {
		String swVer = "";
		Pattern swVerPattern = Pattern.compile("REL(\\d\\d\\d)\\d[A-Z]\\.[A-Z]{2}");
		send("RTRV-SW-VER:::CLIMGR;");
		if (waitfor(new String[] {"COMPLD", "DENY"}, 5)) {
			if (waitfor(new String[]{";"}, 5)) {			
				Matcher swVerMatcher = swVerPattern.matcher(lastResponse.toString());
				if (swVerMatcher.find()) {
					if (swVerMatcher.group(1) != null) {
						swVer = swVerMatcher.group(1);
					}
				}
			}
		}
		return swVer;
	}

	protected Node findtl1MorphNode(String name) {
		Node foundNode = null;
		Node tempNode = morphChild;
		while (foundNode == null && tempNode != null) {
			if (tempNode.name.equals(name) && tempNode instanceof TL1Node) {
				return tempNode;
			}
			tempNode = tempNode.morphChild;
		}
		foundNode = null;
		tempNode = morphParent;
		while (foundNode == null && tempNode != null) {
			if (tempNode.name.equals(name) && tempNode instanceof TL1Node) {
				return tempNode;
			}
			tempNode = tempNode.morphParent;
		}
		return foundNode;
	}

	protected Node findFirstdebugMorphNode() {
		Node foundNode = null;
		Node tempNode = this;
		try {
			while (foundNode == null && tempNode != null) {
				if (tempNode.morphParent.morphParent == null &&
						tempNode instanceof DebugNode) {
					return tempNode;
				}
				tempNode = tempNode.morphParent;
			}
		} catch (NullPointerException npe) {

		}
		return foundNode;
	}

	protected Node findLasttl1MorphNode() {
		Node foundNode = null;
		Node tempNode = this;
		while (foundNode == null && tempNode != null) {
			if (tempNode.morphChild == null &&
					tempNode instanceof TL1Node) {
				return tempNode;
			}
			tempNode = tempNode.morphChild;
		}
		return foundNode;
	}

	public boolean allowTypeAhead(String command) {
		return false;
	}

	public boolean isTranslationAllowed() {
		return false;
	}

	public boolean checkForMore(MutableString line) throws NodeFailedException {
		if (line.indexOf("Hit any key to continue") != -1) {
			send(' ');
			return true;
		}
		return false;
	}

	public void sendBreak() {
		sendBreak(BREAK);
	}

	public void sendBreak(char breakSignal) {
		super.send(breakSignal);;
		if (breakSignal == SWITCH) {
			performSwitch();
		} else if (breakSignal == BREAK) {
			performBreak();
		}
	}

	protected boolean morphToNewDebugNode(Node fromNode) {
		try {
			return morph(fromNode, 116, -1);
		} catch (NodeFailedException nfe){
			return false;
		}
	}
	
	protected boolean performSwitch() {
		boolean morphed = false;
		try {
			if (waitfor(new String[] {"\u00FF\u00FF", "> ", ": "}, 2, true)) {
				Node foundNode = findLasttl1MorphNode();
				morphed = morphToNewDebugNode(foundNode);
				return morphed;
			}
			super.send("");
			if (waitfor(new String[] {": ", "$", "> "}, 2, true)) {
				Node foundNode = findLastdebugMorphNode();
				morphed = morph(foundNode);
				if (lastResponse.indexOf("$") != -1 || lastResponse.indexOf("> ") != -1) {
					super.send("");
				}
				return morphed;
			}
			super.send(";");
			if (waitfor(new String[] {"< ", ";"}, 2)) {
				String tid = getTid();
				if (tid == null || tid.equals(name)) return morphed;
				Node foundNode = findtl1MorphNode(tid);
				morphed = morph(foundNode);
			}
		} catch (NodeFailedException nfe) {

		}
		return morphed;
	}

	protected Node findLastdebugMorphNode() {
		Node foundNode = null;
		Node tempNode = morphChild;
		while (foundNode == null && tempNode != null) {
			if (tempNode.morphChild == null &&
					tempNode instanceof DebugNode) {
				return tempNode;
			}
			tempNode = tempNode.morphChild;
		}
		return foundNode;
	}



	protected boolean performBreak() {
		boolean demorphed = false;
		try {
			if (waitfor("==> Telnet session aborted", 3, true)) {
				Node topDebugNode = findFirstdebugMorphNode();
				demorphed = demorph(topDebugNode);
			}
		} catch (NodeFailedException nfe) {

		}
		return demorphed;
	}

	protected boolean createNewDebugNode() {
		try {
			return morph(116, -1);
		} catch (NodeFailedException nfe) {
			return false;
		}
	}

	public char[] getSpecialControlKeys() {
		return specialControlKeys;
	}

	public void setNodeInfo(NodeInfo ni) {
		if (ni.portType == NodeInfo.PORT_TYPE_NONE) {
			String [] tokens = ni.address.split("\\s|:");
			String port = "23";
			for (int i = 0; i < tokens.length; i++) {
				switch (i) {
				case 1:
					port = tokens[1];
					break;
				default:
					break;
				}
			}
			setPortType(port, ni);

		}
		super.setNodeInfo(ni);
		sshModeForNode = ni.bool1;
		sshMode = ni.bool1;
	}
	
	protected abstract void setPortType(String port, NodeInfo ni);

	public boolean isSSHCapable() {
		return true;
	}

	public boolean isPortTypeTL1() {
		return (portType == NodeInfo.PORT_TYPE_TL1);
	}

	public boolean isPortTypeDebug() {
		return portType == (7);
	}

	public boolean isPortTypeNNCLI() {
		return portType == (8);
	}

	protected void printPortTypeMessage() {
		if (isPortTypeDebug()) {
			controller.term.println ("... port type set to Debug");
		}
		if (isPortTypeNNCLI()) {
			controller.term.println ("... port type set to NNCLI");
		} else if (isPortTypeTL1()) {
			controller.term.println ("... port type set to TL1");
		} 
	}
	
	public abstract int getMyTL1Type();
	
	public abstract int getMyDebugType();
	
	public abstract int getMyNNCLIType();

	protected void connectProxyNode(int stage) throws NodeException {
        switch (stage) {
        case 1:
			NodeInfo ni = options.findNode(proxy.getField("proxynode"));
			if (ni == null) {
				loginFailure = true;
				throwException("Proxy device \"" + proxy.getField("proxynode") + "\" not found in any address book");
			}
			OPTera opteraNode = null;
			Class <Node>c = NodeManager.getNodeClass(ni.nodeType, ni.nodeSubType);
			if (c == null) throwException("Unable to connect with proxy device \"" +
					ni.name + "\"");
			try {
				opteraNode = (OPTera)c.newInstance();
				opteraNode.setNodeInfo(ni);
				if (opteraNode.isPortTypeDebug()) {
					c = NodeManager.getNodeClass(opteraNode.getMyDebugType(), ni.nodeSubType);
					if (c == null) throwException("Unable to connect with proxy device \"" +
							ni.name + "\" using the DEBUG interface.");
					opteraNode = (OPTera)c.newInstance();
				} else if (opteraNode.isPortTypeNNCLI()) {
					c = NodeManager.getNodeClass(opteraNode.getMyNNCLIType(), ni.nodeSubType);
					if (c == null) throwException("Unable to connect with proxy device \"" +
							ni.name + "\" using the NNCLI interface.");
					opteraNode = (OPTera)c.newInstance();
				}
			opteraNode.interactive = interactive;
			opteraNode.setNodeInfo(ni);
			opteraNode.nodeHandler = nodeHandler;
			opteraNode.console_out = console_out;
			opteraNode.alarmHandler = alarmHandler;
			opteraNode.promptAnswers = (controller != null) ? controller.promptAnswers : null;
			opteraNode.controller = controller;
			opteraNode.isProxyNode = true;
			// disable the command handler facility
			opteraNode.interactive = false;
			opteraNode.options = options;
			opteraNode.logfile = logfile;
			// place the connection info in this node, as if it
			// were the morph child. The proxy node will login
			// and, if successful, place all of it's connection
			// info here.
			opteraNode.morphChild = this;
			this.morphParent = opteraNode;
			// execute the login for the proxy node.
			opteraNode.login();
			// check if the result was a successful login
			if (!opteraNode.loggedIn) {
				throwException("Unable to log into proxy device \"" + ni.name + "\"");
			}
			// if we get here, everything was successful. Now copy all of
			// the login and connection information to this node.
			connection = opteraNode.connection;
			conn_helper = opteraNode.conn_helper;
			node_InputPOS = opteraNode.node_InputPOS;
			node_OutputPOS = opteraNode.node_OutputPOS;
			socket = opteraNode.socket;
			in = opteraNode.getInputStream();
			out = opteraNode.getOutputStream();
			//ssh stuff.
			sshSession = opteraNode.sshSession;
			sshTunnelSession = opteraNode.sshTunnelSession;
			sshTimer = opteraNode.sshTimer;
			sshMode = opteraNode.sshMode;
			sshChannel = opteraNode.sshChannel;
			sshTunnelSession = opteraNode.sshTunnelSession;
			sshTimer = opteraNode.sshTimer;
			opteraNode.sendTelnetOrSSHCommand(address);
			called = true;

		} catch (Exception e) {
			if (opteraNode != null) {
				in = opteraNode.getInputStream();
				out = opteraNode.getOutputStream();
				sshModeForNode = opteraNode.sshModeForNode;
				morphParent = opteraNode;
			}
			throwException("Unable to connect with proxy device \"" +
					ni.name + "\"\nReason: " + e.getMessage());

		}
		break;
		default:
		break;
		}
	}
}
