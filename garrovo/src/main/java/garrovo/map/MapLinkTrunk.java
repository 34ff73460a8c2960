/*
 * Holds a link of type PASSPORT_TRUNK between two nodes. update builds the end labels as "Trk/"
 * plus a trunk number from a PassportTrunk element and copies delay and util from it. Every
 * constructor sets the type after the superclass constructor runs.
 */
package garrovo.map;

import java.io.DataInputStream;

public class MapLinkTrunk extends MapLink
{
    static final long serialVersionUID = 2921250608125708925L;

    public MapLinkTrunk()
    {
        super();
        type = PASSPORT_TRUNK;
    }
    
    public MapLinkTrunk(MapLink link)
    {
        super(link);
        type = PASSPORT_TRUNK;
    }
        
    public MapLinkTrunk(MapNode from, MapNode to)
    {
        super(from, to);
        type = PASSPORT_TRUNK;
    }

    public MapLinkTrunk(MapNode from, MapNode to, MapElement fromInfo, MapElement toInfo)
    {
        super(from, to, fromInfo, toInfo);
        type = PASSPORT_TRUNK;
    }
    
    public MapLinkTrunk(int version, DataInputStream in)
    {
        super(version, in);
        type = PASSPORT_TRUNK;
    }

    /**
     * Reads nothing from in; all fields come from link.
     */
    public MapLinkTrunk(MapLink link, int version, DataInputStream in)
    {
        super(link);
        type = PASSPORT_TRUNK;
    }
    
    public void update(MapLink link)
    {
        super.update(link);
    }

    /**
     * One PassportTrunk element describes its own node's trunk and the trunk at its remote end, so
     * it fills both ends. For an element on fromNode with trk 3 and remoteTrk 7, fromLabel becomes
     * "Trk/3" and toEndpointLabel "Trk/7".
     */
    public void update(MapElement fromInfo, MapElement toInfo)
    {
        super.update(fromInfo, toInfo);
        if (fromInfo.nodename.equals(fromNode.name))
        {
            fromEndpoint = fromInfo.nodename;
            try
            {
                fromLabel = "Trk/" + ((PassportTrunk) fromInfo).trk;
                fromEndpointLabel = fromLabel;
                toEndpoint = ((PassportTrunk) fromInfo).remotePassport;
                toEndpointLabel = "Trk/" + ((PassportTrunk) fromInfo).remoteTrk;
                // When toNode's nodeType is 5, toLabel keeps its current value; only
                // toEndpointLabel is set.
                if (toNode.nodeType != 5)
                    toLabel = toEndpointLabel;
                delay = ((PassportTrunk) fromInfo).delay;
                util = ((PassportTrunk) fromInfo).util;
            } catch (ClassCastException e)
            {
            }
        } else if (fromInfo.nodename.equals(toNode.name))
        {
            // The element belongs to toNode, so its own trunk fills the to end and its remote side
            // fills the from end.
            toEndpoint = fromInfo.nodename;
            try
            {
                toLabel = "Trk/" + ((PassportTrunk) fromInfo).trk;
                toEndpointLabel = toLabel;
                fromEndpoint = ((PassportTrunk) fromInfo).remotePassport;
                fromEndpointLabel = "Trk/" + ((PassportTrunk) fromInfo).remoteTrk;
                if (fromNode.nodeType != 5)
                    fromLabel = fromEndpointLabel;
                delay = ((PassportTrunk) fromInfo).delay;
                util = ((PassportTrunk) fromInfo).util;
            } catch (ClassCastException e)
            {
            }
        }
    }
    
    public void flipEnds()
    {
        super.flipEnds();
    }   
}
