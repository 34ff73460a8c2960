/*
 * Collects what an import produces, namely maps, nodes, links and error messages, in four separate
 * lists that grow only through the add methods. Callers add items while importing and then read
 * them back as counts or as new typed arrays, in the order they were added. Nothing is ever
 * removed or deduplicated.
 */
package garrovo.map;

import garrovo.node.NodeInfo;

import java.util.Vector;

public class MapImportResult
{
    private Vector maps = new Vector();
    private Vector nodes = new Vector();
    private Vector links = new Vector();
    private Vector errors = new Vector();


    public MapImportResult()
    {
    }

    public void addMap( MapInfo map )
    {
        maps.add(map);
    }

    public void addNode( NodeInfo node )
    {
        nodes.add(node);
    }

    public void addLink( MapLink link )
    {
        links.add(link);
    }

    public void addError(String error)
    {
        errors.add(error);
    }

    public int getMapCount()
    {
        return maps.size();
    }

    public int getNodeCount()
    {
        return nodes.size();
    }

    public int getLinkCount()
    {
        return links.size();
    }

    public int getErrorCount()
    {
        return errors.size();
    }

    /**
     * Each getter builds a new array of the element type on every call, so changing the returned
     * array does not change the stored list.
     */
    public MapInfo[] getMaps()
    {
        return (MapInfo[])maps.toArray(new MapInfo[0]);
    }

    public NodeInfo[] getNodes()
    {
        return (NodeInfo[])nodes.toArray(new NodeInfo[0]);
    }

    public MapLink[] getLinks()
    {
        return (MapLink[])links.toArray(new MapLink[0]);
    }

    public String[] getErrors()
    {
        return (String[])errors.toArray(new String[0]);
    }

}
