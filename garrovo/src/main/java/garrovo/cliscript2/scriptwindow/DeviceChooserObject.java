/*
 * Exposes a device chooser panel's selection to scripts, either as its first entry or as an array
 * of CLIScriptNodeInfoObject wrappers.
 */
package garrovo.cliscript2.scriptwindow;

import garrovo.NodeChooserPanel;
import garrovo.cliscript2.CLIScriptException;
import garrovo.cliscript2.CLIScriptNodeInfoObject;
import garrovo.node.NodeInfo;

import org.mozilla.javascript.NativeArray;

public class DeviceChooserObject extends AbstractScriptWindowComponent {
	public DeviceChooserObject(NodeChooserPanel field) {
		this.field = field;
	}

	/**
	 * Returns the raw NodeInfo, not a CLIScriptNodeInfoObject wrapper as getSelectedDevices and
	 * the field variant use; an empty selection gives null.
	 */
	public NodeInfo getSelectedDevice() throws CLIScriptException {
	    NodeInfo nodeinfo[] = ((NodeChooserPanel)field).getSelectedNodes();
	    if (nodeinfo.length > 0) return nodeinfo[0];
	    else return null;
	}

	/**
	 * One wrapper for each selected node, in selection order.
	 */
	public NativeArray getSelectedDevices() throws CLIScriptException {
		NodeInfo nodeinfo[] = ((NodeChooserPanel)field).getSelectedNodes();
		Object[] nodes = new Object[nodeinfo.length];
	    for (int i=0; i<nodeinfo.length; i++) {
	    	nodes[i] = new CLIScriptNodeInfoObject(nodeinfo[i]);
	    }
		return new NativeArray(nodes);
	}

	public String getClassName() {
		return "DeviceChooserObject";
	}

}
