package garrovo.map;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the map tree; its user object is the MapInfo of the map.
 */
public class MapTreeNode extends DefaultMutableTreeNode
{
	public MapTreeNode(MapInfo mapInfo)
	{
		super(mapInfo);
	}
}
