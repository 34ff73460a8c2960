package garrovo;

import garrovo.node.NodeTypeCategory;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * This is a renderer for node types, to be used in {@link
 * garrovo.NodeTypeTree NodeTypeTree} and {@link
 * garrovo.NodeTypeList NodeTypeList}.
 * <P>
 * To use this, call <code>setCellRenderer( new NodeTypeRenderer()
 * )</code> on a JList or JTree.
 */
public class NodeTypeRenderer extends JLabel
	implements TreeCellRenderer, ListCellRenderer {
    
	private ImageIcon folderIcon = new ImageIcon(getClass().getResource("/garrovo/images/Folder16.gif"));
	private ImageIcon familyIcon = new ImageIcon(getClass().getResource("/garrovo/images/family.gif"));
	private ImageIcon productIcon = new ImageIcon(getClass().getResource("/garrovo/images/product.gif"));

	/**
	 * The same selection colour is used in the tree and the list, so both look alike.
	 */
	private Color selcolor = new Color( 10, 36, 106 );

	public NodeTypeRenderer() {
		// Without an opaque background, the selection background colour set below would not be
		// painted.
		setOpaque( true );
	}

	/**
	 * Return the component filled-in with appropriate data for rendering
	 *
	 * @param tree The tree that we're rendering a cell for
	 * @param value The node that we're rendering
	 * @param sel Whether it's selected or not
	 * @param expanded Whether the node is expanded
	 * @param leaf Whether the node is a leaf node
	 * @param row The row that we're rendering the node at
	 * @param hasFocus Whether the node has the focus or not
	 */
	public Component getTreeCellRendererComponent( JTree tree,
												   Object value,
												   boolean sel,
												   boolean expanded,
												   boolean leaf,
												   int row,
												   boolean hasFocus ) {

		// value is always a DefaultMutableTreeNode, so the text comes from its user object's
		// toString().
		setText(value.toString());

		if( sel ) {
			setBackground( selcolor );
			setForeground( Color.white );
		} else {
			setBackground( tree.getBackground() );
			setForeground( Color.black );
		}
        
		// Categories get the folder icon. Other inner nodes are families, and leaves are products.
		if( ((DefaultMutableTreeNode)value).getUserObject() instanceof NodeTypeCategory ) {
          
			// A category with no children is still drawn as a folder, because this check comes
			// before the leaf check.
			setIcon(folderIcon);
		}
		else if ( leaf == false ) {
			setIcon(familyIcon);
		} else {

			setIcon(productIcon);
		}

		return this;
	}

	/**
	 * Get the rendered list cell.
	 */
	public Component getListCellRendererComponent(JList list,
												  Object value,  
												  int index,
												  boolean isSelected,  
												  boolean cellHasFocus) {
    
		if( isSelected ) {
			setBackground( selcolor );
			setForeground( Color.white );
		} else {
			setBackground( list.getBackground() );
			setForeground( Color.black );
		}

		// The list is flat, so every entry gets the product icon.
		setIcon( productIcon );
    
		setText(value.toString());
		return this;
	}
}
