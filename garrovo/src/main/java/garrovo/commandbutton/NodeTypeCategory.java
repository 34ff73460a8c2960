/*
 * Ties a button category to the type and subtype of the current node selection, so each type and
 * subtype pair keys its own button file, and isContextual reports true.
 */
package garrovo.commandbutton;

import garrovo.MainFrame;
import garrovo.node.NodeManager;

import java.io.File;
import java.io.Serializable;

public class NodeTypeCategory extends ButtonCategory implements Serializable {

	static final long serialVersionUID = 8777976841688359371L;

	public NodeTypeCategory(MainFrame mainFrame) {
		super(mainFrame);
		removeAllButtons();
	}
	
	/**
	 * Falls back to "Current Type" when the manager has no short name for the pair.
	 */
	public String toString() {
		int type = mainFrame.controller.nodeManager.getSelectedNodeType();
		int subtype = mainFrame.controller.nodeManager.getSelectedNodeSubType();
		String typename = NodeManager.getShortNodeTypeString(type, subtype);
		if (typename != null) {
			return (typename);
		}
		return ("Current Type");
	}
	
	/**
	 * Type 3 with subtype 1 yields the key "type_3_1".
	 */
	public File getButtonFile() {
		return (super.getButtonFile("type_" + mainFrame.controller.nodeManager.getSelectedNodeType() + "_" + mainFrame.controller.nodeManager.getSelectedNodeSubType()));
	}

	public boolean isContextual() {
		return (true);
	}
	
}
