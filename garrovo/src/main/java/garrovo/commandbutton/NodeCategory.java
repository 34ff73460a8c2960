/*
 * Ties a button category to the node currently selected in the node manager, so its label and
 * button file change with the selection, and isContextual reports true.
 */
package garrovo.commandbutton;

import garrovo.MainFrame;
import garrovo.node.Node;

import java.io.File;
import java.io.Serializable;

public class NodeCategory extends ButtonCategory implements Serializable {

	static final long serialVersionUID = -7973115998250364084L;

	public NodeCategory(MainFrame mainFrame) {
		super(mainFrame);
	}
	
	/**
	 * The label is the first selected Node's name if that is non-null, otherwise the first
	 * selected name, or "Current Device" when nothing is selected. The node array must be
	 * non-empty whenever the name list is.
	 */
	public String toString() {
		String fName = "";
		String[] nodeNames = mainFrame.controller.nodeManager.getSelectedNodeList();
		Node[] nodes = mainFrame.controller.nodeManager.getSelectedNodes();
		if (nodeNames.length > 0) {
			if (nodes[0].name != null) {
				if (nodeNames[0].equals(nodes[0].name)) {
					fName = nodes[0].name;
				} else {
					fName = nodes[0].name;
				}
			} else {
				fName = nodeNames[0];
			}
		} else {
			fName = "Current Device";
		}
		return (fName);
	}
	
	/**
	 * Makes the same name choice as toString with a "node_" prefix, so a node named core1 gives
	 * "node_core1". With no selection the key is "nonodes".
	 */
	public File getButtonFile() {
		String fName = "";
		String[] nodeNames = mainFrame.controller.nodeManager.getSelectedNodeList();
		Node[] nodes = mainFrame.controller.nodeManager.getSelectedNodes();
		if (nodeNames.length > 0) {
			if (nodes[0].name != null) {
				if (nodeNames[0].equals(nodes[0].name)) {
					fName = "node_" + nodes[0].name;
				} else {
					fName = "node_" + nodes[0].name;
				}
			} else {
				fName = "node_" + nodeNames[0];
			}
		} else {
			fName = "nonodes";
		}
		return (super.getButtonFile(fName));
	}

	public boolean isContextual() {
		return (true);
	}
	
}
