package garrovo.cliscript2;

import garrovo.node.NodeInfo;

import org.mozilla.javascript.ScriptableObject;

/**
 * A device of an address book as handed to scripts (getnodeinfo, device choosers). Scripts read
 * its name, address, user, aliases and notes, and can pass it to connect().
 */
public class CLIScriptNodeInfoObject extends ScriptableObject {
	private NodeInfo nodeInfo;

	public CLIScriptNodeInfoObject() {
	}

	public CLIScriptNodeInfoObject(NodeInfo nodeInfo) {
		this.nodeInfo = nodeInfo;
		putProperty(this, "name", nodeInfo.name);
		putProperty(this, "address", nodeInfo.address);
		putProperty(this, "user", nodeInfo.user);
		putProperty(this, "aliases", nodeInfo.aliases);
		putProperty(this, "notes", nodeInfo.notes);
	}

	public NodeInfo getNodeInfo() {
		return nodeInfo;
	}

	public String getClassName() {
		return "NodeInfo";
	}

	public String toString() {
		return nodeInfo == null ? "" : nodeInfo.name;
	}
}
