package garrovo;

import garrovo.node.NodeManager;
import garrovo.node.NodeType;

import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * Provides a <code>JList</code> that is preloaded with all the
 * available {@link garrovo.node node types} from
 * {@link garrovo.node.NodeManager NodeManager}.
 *
 * @see garrovo.node.NodeManager
 */
public class NodeTypeList extends JList
								  implements NodeTypeChooserComponent {

	public NodeTypeList() {
		DefaultListModel model = new DefaultListModel();
		NodeType nodeTypes[] = NodeManager.nodeTypes;
        
		// Sort nodes into a Vector
		Vector nodeTypeVector = new Vector();

		// Add in the node types
		for( int i = 0; i < nodeTypes.length; ++i )
			if( nodeTypes[i].longName.length() > 0 )
				nodeTypeVector.add( nodeTypes[i] );

		// Sort the node type vector
		Collections.sort( nodeTypeVector );
        
		// Add in the nodes in the correct order
		int len=nodeTypeVector.size();
		for( int i=0; i<len; ++i )
			model.addElement( nodeTypeVector.get(i) );
        
		setModel( model );
        
		setCellRenderer( new NodeTypeRenderer() );

		setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	}

	public NodeType getNodeType() {
		return (NodeType)getSelectedValue();
	}
	public void setNodeType( NodeType t ) {
		if( t != null ) {
			// setSelectedValue matches with equals and also scrolls the entry into view.
			setSelectedValue( t, true );
		} else {
			clearSelection();
		}
	}
}
