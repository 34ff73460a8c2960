package garrovo;

import garrovo.node.NodeType;

/**
 * Provides a generic interface to a <code>JTree</code> and a <code>JList</code>
 * that both implement a selectable list of elements.  Methods provided
 * allow the implementation through that interface to select an element or
 * find out what is selected.  Also, {@link #grabFocus} is provided to
 * enable moving the keyboard focus onto the underlying component in order
 * to enable keyboard and mouse interaction.
 */
public interface NodeTypeChooserComponent {
	/**
	 * Passing null clears the selection in both implementations.
	 */
	public void setNodeType(NodeType t);
	public NodeType getNodeType();
	/**
	 * Called right after the popup is shown, so that focus-lost events can close it.
	 */
	public void grabFocus();
}
