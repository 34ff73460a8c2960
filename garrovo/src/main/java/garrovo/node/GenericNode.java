package garrovo.node;

/**
 * A device that NodeFactory can build: it carries its address-book entry.
 */
public interface GenericNode {

	/** Returns the address-book entry of this device. */
	public NodeInfo getNodeInfo();

	/** Sets this device up from an address-book entry. */
	public void setNodeInfo(NodeInfo ni);
}
