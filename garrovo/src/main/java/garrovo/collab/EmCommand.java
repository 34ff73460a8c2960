package garrovo.collab;

import garrovo.node.NodeInfo;

import java.io.Serializable;

/**
 * This action is used by "em" and "em+". It instructs the recipient to connect with the settings from the sender.
 */

public class EmCommand implements CollabAction, Serializable {
	
	static final long serialVersionUID = 1963378221559482558L;
	
	final boolean isUserAction = true;
	public NodeInfo[] nodeInfo;
	public int type = EM;
	/** ID of the client who sent this command */
	public int clientId;
	public String message = null;
	
	/** Execute the command as "em". Deselect existing nodes first. */
	public final static int EM  = 1;
	/** Execute the command as "em+". Keep existing nodes selected. */
	public final static int EMPLUS = 2;
	
	/**
	 * 
	 * @param nodeInfo - node settings of the sender
	 * @param type - EM or EMPLUS
	 * @param id - ID of the client who sent this command
	 */
	public EmCommand(Object[] nodeInfo, int type, int id){
		// The cast throws ClassCastException unless the array's runtime type is NodeInfo[] (or a
		// subtype); an Object[] holding NodeInfo elements is not enough.
		this.nodeInfo = (NodeInfo[]) nodeInfo;
		this.type = type;
		this.clientId = id;
	}
	
	
	/**
	 * Message-only form: nodeInfo stays null, so run() prints the message instead of connecting.
	 */
	public EmCommand(String message, int type, int id) {
		this.nodeInfo = null;
		this.message = message;
		this.type = type;
		this.clientId = id;
	}

	/** run() executes this command, connecting to the nodes sent by the sender */
	public void run(Collaboration collaboration){
		
		// Marks a response as under way; it is cleared again below only when no plain telnet
		// controller exists, otherwise it stays set.
		collaboration.responseInProgress = true;
		
		// Only "em" clears the current selection; "em+" and any other type keep it.
		if (type == EM){ 
			collaboration.controller.nodeManager.deselectAll();
		}	
		
		/* Disable CLI - re-enabled below as appropriate */
		collaboration.controller.setEditable(false); 
		collaboration.startResponse();
		
		/* Make sure the caret is at the end of the buffer, otherwise text will appear on the prompt
		   line below where it should */
		collaboration.controller.cli.moveCaretToEnd();
		
		CollabUser remoteUser = collaboration.getRemoteUser(clientId);
		
		// The announcement is printed only when the sender is a known remote user.
		if (remoteUser != null) {
			collaboration.controller.term.println("\u001b[m\r\nConnecting with settings from client \""+collaboration.getRemoteUserName(clientId)+"\"...");
		}
		
		if (nodeInfo != null) {
			for (int i=0; i<nodeInfo.length; i++){		
				collaboration.controller.nodeManager.addNode(nodeInfo[i]);
			}
			// Login happens once, after all nodes are added, and any errors collected are printed
			// afterwards.
			collaboration.controller.nodeManager.loginToAll();
			collaboration.controller.cli.print(collaboration.controller.nodeManager.errorString);
		} else if (message != null) {
			collaboration.controller.cli.print(message);
		}
		
		collaboration.controller.updateConnectionStatus();
		collaboration.setCollaborationStatus(collaboration.getRemoteUserName(clientId));
		
		// With a plain telnet controller active, the prompt, editing and response state are left
		// as they were by this command.
		if (collaboration.controller.plainTelnetController == null) {
			collaboration.controller.printPrompt();
			
			collaboration.controller.setEditable(true); /* Enable CLI for typing */
			collaboration.responseInProgress = false; /* Turn response writing back on */
			collaboration.endResponse(); /* Clean up to finish response - "em" has no repsonse output, so there will be nothing queued */
		}
		
	}

	/**
	 * Intentionally does nothing for telnet clients.
	 */
	public void runTelnet(RemoteClient remoteClient) {
		//skip telnet altogether
	}
	
	public String toString() {
		if (nodeInfo == null)
			return "EmCommand {message=\"" + message + "\"}";
		if (nodeInfo.length == 0)
			return "EmCommand {nodeInfo.length = " + nodeInfo.length + " }";
		else
			return "EmCommand {nodeInfo.length = " + nodeInfo.length + " first={" + nodeInfo[0] + "}}";
	}
}
