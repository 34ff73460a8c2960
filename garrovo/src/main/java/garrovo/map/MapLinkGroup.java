/*
 * Bundles several links between the same two nodes into one MapLink whose members sit in a Vector,
 * and members may be groups themselves. Only the member records are written out, and
 * MapLinkGroupIterator walks the members as a flat sequence.
 */
package garrovo.map;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class MapLinkGroup extends MapLink implements Serializable
{
    static final long serialVersionUID = 1297407996867536258L;
    /**
     * Raw Vector of MapLink members; getLink casts each element back.
     */
    public Vector linkGroup;
    
    public MapLinkGroup()
    {
        super();
        linkGroup = new Vector();
    }
    
    public MapLinkGroup(MapNode from, MapNode to)
    {
        super(from, to);
        linkGroup = new Vector();
    }

    public String toString()
    {
        return getLinkCount() + " links from " + from + " to " + to;
    }
    
    public void addLink(MapLink link)
    {
        linkGroup.add(link);
    }
    
    public void removeLink(int index)
    {
        linkGroup.remove(index);
    }

    /**
     * Vector.remove(Object) and indexOf go through equals. For MapLinkEthernet members, that means
     * any link its equals accepts is found, not only the same object.
     */
    public void removeLink(MapLink link)
    {
        linkGroup.remove(link);
    }
    
    public int indexOf(MapLink link)
    {
        return linkGroup.indexOf(link);
    }
    
    public int getLinkCount()
    {
        return linkGroup.size();
    }
    
    public MapLink getLink(int index)
    {
        return (MapLink) linkGroup.get(index);
    }
    
    public MapLinkGroupIterator getIterator()
    {
        return new MapLinkGroupIterator(this);
    }
    
    /**
     * Writes the members' records back to back and none of the group's own fields; an empty group
     * gives an empty array.
     */
    byte[] storeLinkDetails(boolean pre22)
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOut);
        try
        {
            for (int i = 0; i < getLinkCount(); i++)
                out.write(getLink(i).storeLinkDetails(pre22));
        } catch (IOException e) {return null;}
        return byteOut.toByteArray();
    }
}
