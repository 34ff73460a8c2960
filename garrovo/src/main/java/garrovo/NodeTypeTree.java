/*
 * Builds a selection tree of node types from NodeManager and maps its selection to and from
 * NodeType. The constructor sorts the node types and the category hierarchy, then addCategories
 * recurses through the categories. Under each category it adds the base types, then nests each
 * subtype under its base type. The root is hidden and only one node can be selected at a time.
 */
package garrovo;

import garrovo.node.NodeManager;
import garrovo.node.NodeType;
import garrovo.node.NodeTypeCategory;
import garrovo.node.NodeTypeInterface;

import java.awt.Color;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Provides a <code>JTree</code> that is preloaded with all the
 * available {@link garrovo.node node types} from {@link
 * garrovo.node.NodeManager NodeManager}.
 */
public class NodeTypeTree extends JTree
	implements NodeTypeChooserComponent {

	private ImageIcon folderIcon =
		new ImageIcon( getClass().getResource("/garrovo/images/Folder16.gif") );
	private ImageIcon familyIcon =
		new ImageIcon( getClass().getResource("/garrovo/images/family.gif") );
	private ImageIcon productIcon =
		new ImageIcon( getClass().getResource("/garrovo/images/product.gif") );

	private Color selcolor = new Color( 10, 36, 106 );

	public NodeTypeTree() {
		DefaultMutableTreeNode   top   = new DefaultMutableTreeNode("Node Types");
		DefaultTreeModel model = new DefaultTreeModel( top );
		NodeType nodeTypes[] = NodeManager.nodeTypes;
        
		// Sort node types
        
		Vector nodeTypeVector = new Vector();

		// Add in the node types
		for( int i = 0; i < nodeTypes.length; ++i )
			nodeTypeVector.add( nodeTypes[i] );

		// Sort the node type vector
		Collections.sort( nodeTypeVector );

		// Turn it back into a node types array
		nodeTypes = (NodeType[])nodeTypeVector.toArray( nodeTypes );
        
		// Sort the categories
		NodeManager.topCategory.sort();
    
		// Add in all the categories
		addCategories( top, NodeManager.topCategory, nodeTypes );
        
		setModel( model );
        
		setRootVisible( false );
        
		setShowsRootHandles( true );

		setCellRenderer( new NodeTypeRenderer() );

		DefaultTreeSelectionModel dtsm = new DefaultTreeSelectionModel();
		dtsm.setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
		setSelectionModel(dtsm);
	}

	/**
	 * Returns null when nothing is selected or when the selected node is a category, since its
	 * user object fails the NodeType cast.
	 */
	public NodeType getNodeType() {
		TreePath path=getSelectionPath();
        
		if(path!=null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			if(node!=null && node==getLastSelectedPathComponent()) {

				try {
					return (NodeType)node.getUserObject();
				} catch( ClassCastException exc ) {
				}
			}
		}
		return null;
	}
	/**
	 * A null type clears the selection; otherwise the search is breadth-first from the root and
	 * stops at the first node whose user object equals the type. If no node matches, the selection
	 * is left as it was.
	 */
	public void setNodeType( NodeType t ) {
		if( t == null ) {
			clearSelection();
			return;
		}

		// Select the node in the tree
		Enumeration e = ((DefaultMutableTreeNode)getModel().getRoot()).breadthFirstEnumeration();
		while( e.hasMoreElements() ) {
			DefaultMutableTreeNode treenode = (DefaultMutableTreeNode)e.nextElement();
			if( treenode.getUserObject().equals( t ) ) {
				TreePath treepath = new TreePath( treenode.getPath() );
				getSelectionModel().setSelectionPath( treepath );
				scrollPathToVisible( treepath );
				break;
			}
		}
	}

	/**
	 * Add categories presorted
	 *
	 * @param parent the parent to add to
	 * @param category the new category
	 * @param nodeTypes the presorted node types
	 */
	private void addCategories( DefaultMutableTreeNode parent,
								NodeTypeCategory category,
								NodeType[] nodeTypes ) {

		for( int i=0; i<category.subcategories.size(); ++i ) {
			NodeTypeCategory sub = (NodeTypeCategory)category.subcategories.get( i );
			DefaultMutableTreeNode child = new DefaultMutableTreeNode( sub );
			parent.add( child );
			// Recursing before adding types puts each category's subcategory nodes ahead of its
			// own node types.
			addCategories( child, sub, nodeTypes );
			int j;
			// Node type OMEDBG is left out of the tree
			for( j=0; j<nodeTypes.length; ++j ) {
				if( nodeTypes[j].category == sub &&
					nodeTypes[j].subtype == 0 &&
					nodeTypes[j].type != NodeTypeInterface.OMEDBG &&
					nodeTypes[j].longName.length() > 0 ) {
					child.add( new DefaultMutableTreeNode( nodeTypes[j] ) );
				}
			}
			// Subtypes are not filtered on an empty long name, unlike the base types above.
			for( j=0; j<nodeTypes.length; ++j ) {
				if( nodeTypes[j].category == sub &&
					nodeTypes[j].subtype != 0 &&
					nodeTypes[j].type != NodeTypeInterface.OMEDBG ) {
					// The enumeration also reaches subcategory nodes; their user object fails the
					// NodeType cast, and the catch skips them.
					Enumeration e = child.children();
					boolean found=false;
					while( e.hasMoreElements() ) {
						DefaultMutableTreeNode childtype =
							(DefaultMutableTreeNode)e.nextElement();
						try {
							NodeType temptype=(NodeType)childtype.getUserObject();
							// There is no break here, so a subtype is added under every matching
							// base-type node in this category.
							if( temptype.type == nodeTypes[j].type && temptype.subtype == 0 ) {
								childtype.add( new DefaultMutableTreeNode( nodeTypes[j] ) );
								found=true;
							}
						} catch( ClassCastException exc ) {}
					}
					// With no base type in the category, for example a subtype whose base type has
					// an empty long name, the subtype is added directly under the category.
					if( !found )
						child.add( new DefaultMutableTreeNode(nodeTypes[j]) );
				}
			}
		}
	}
}
