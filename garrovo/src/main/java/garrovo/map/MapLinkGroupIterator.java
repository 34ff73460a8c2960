/*
 * Iterates a MapLinkGroup depth-first, descending into member groups through a child iterator and
 * skipping groups that have no members. Only the exact class MapLinkGroup is treated as a group;
 * anything else is returned as a single link.
 */
package garrovo.map;

import java.util.Iterator;

public class MapLinkGroupIterator implements Iterator
{
    MapLinkGroup group;
    private int index = 0;
    /**
     * Iterator over the member group at index, created on first need and dropped once it runs out.
     */
    private MapLinkGroupIterator sublinkIterator = null;

    public MapLinkGroupIterator(MapLinkGroup g)
    {
        group = g;
    }
    
    /**
     * Reaching the end shows up as the IndexOutOfBoundsException that getLink throws, which is
     * turned into false.
     */
    public boolean hasNext()
    {
        try
        {
            MapLink link = skipEmptyGroups();
            if (link.getClass() == MapLinkGroup.class)
                return true;
            return index < group.getLinkCount();
        } catch (IndexOutOfBoundsException e)
        {
            return false;
        }
    }
    
    public Object next()
    {
        MapLink sublink;
        skipEmptyGroups();
        MapLink link = group.getLink(index);
        // After the child iterator's last element, index moves past the group and the child is
        // dropped, so the next call starts on the following member.
        if (link.getClass() == MapLinkGroup.class)
        {
            if (sublinkIterator == null)
                sublinkIterator = ((MapLinkGroup)link).getIterator();
            sublink = (MapLink) sublinkIterator.next();
            if (!sublinkIterator.hasNext())
            {
                index++;
                sublinkIterator = null;
            }
            return sublink;
        } else
        {
            index++;
            return link;
        }
    }
    
    public void remove()
    {
    }
    
    /**
     * Moves index past empty member groups and returns the first other member. Past the end,
     * getLink throws IndexOutOfBoundsException.
     */
    private MapLink skipEmptyGroups()
    {
        MapLink link = group.getLink(index);
        while (link.getClass() == MapLinkGroup.class && ((MapLinkGroup)link).getLinkCount() == 0)
        {
            index++;
            link = group.getLink(index);
        }
        return link;
    }
}
