/*
 * Holds a layer-2 link between two map nodes. It adds a MAC address and a VLAN string for each end
 * to the common MapLink fields. A link is built from a pair of MacAddress elements, or from a data
 * stream, or by merging another MapLinkEthernet through update. storeLinkDetails appends the two
 * VLAN strings after the base record, and the stream constructors read them back only from version
 * 5 on. flipEnds swaps every per-end field so that the from fields keep describing the from node.
 */
package garrovo.map;

import garrovo.MainOptions;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class MapLinkEthernet extends MapLink implements Serializable
{
    static final long serialVersionUID = 6449441809229946777L;
    /**
     * Each end's MAC address string, from MacAddress.getAddress(). Stays null until a
     * MacAddress-based constructor or update fills it.
     */
    public String fromMac = null;
    public String toMac = null;
    /**
     * VLAN text for each end. It defaults to empty so that storeLinkDetails has something to write
     * for links that were not read from a stream.
     */
    public String fromVlans = "";
    public String toVlans = "";
    
    public MapLinkEthernet()
    {
        super();
        type = L2_DIRECT;
    }
    
    public MapLinkEthernet(MapLink link)
    {
        super(link);
        type = L2_DIRECT;
        update(link);
    }
        
    public MapLinkEthernet(MapNode from, MapNode to)
    {
        super(from, to);
        type = L2_DIRECT;
    }

    /**
     * Both info objects are cast to MacAddress, so any other element type throws
     * ClassCastException here instead of being ignored as it is in update.
     */
    public MapLinkEthernet(MapNode from, MapNode to, MapElement fromInfo, MapElement toInfo)
    {
        super(from, to, fromInfo, toInfo);
        type = L2_DIRECT;
        MacAddress frommac = (MacAddress) fromInfo;
        MacAddress tomac = (MacAddress) toInfo;
        // Both checks run in this order, so a non-empty from-end interfaceType overrides the to
        // end's. If both are empty, the inherited value stays.
        if (tomac.interfaceType.length() != 0)
            interfaceType = tomac.interfaceType;
        if (frommac.interfaceType.length() != 0)
            interfaceType = frommac.interfaceType;
        fromLabel = frommac.port;
        fromMac = frommac.getAddress();
        toLabel = tomac.port;
        toMac = tomac.getAddress();
        autoDetected = true;
        // Only toKey is set from a MAC here; fromKey keeps whatever the superclass constructor
        // gave it.
        toKey = tomac.getAddress();
        broadcastMedium = frommac.broadcastMedium;

        fromEndpoint = fromInfo.nodename;
        toEndpoint = toInfo.nodename;
    }

    /**
     * Streams older than version 5 carry no VLANs, so both strings stay empty. On a read failure
     * the fields keep what was read before it, for example fromVlans set and toVlans still empty.
     */
    public MapLinkEthernet(int version, DataInputStream in)
    {
        super(version, in);
        type = L2_DIRECT;
        if (version >= 5)
        {
            try
            {
                fromVlans = MainOptions.getConfigString(in);
                toVlans = MainOptions.getConfigString(in);
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Takes the common link fields from link instead of reading them, then reads only the VLAN
     * pair from in.
     */
    public MapLinkEthernet(MapLink link, int version, DataInputStream in)
    {
        super(link);
        type = L2_DIRECT;
        if (version >= 5)
        {
            try
            {
                fromVlans = MainOptions.getConfigString(in);
                toVlans = MainOptions.getConfigString(in);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public void update(MapLink link)
    {
        super.update(link);
        try
        {
            // If the other link is not a MapLinkEthernet, the cast throws and only the base update
            // above applies.
            MapLinkEthernet otherlink = (MapLinkEthernet) link;
            // A match on either key is taken to mean both links run the same way, so labels and
            // MACs copy end to end. Otherwise they cross over: the other link's from end fills
            // this link's to end. An empty label on the other link leaves that end unchanged.
            if (toKey.compareTo(otherlink.toKey) == 0 || fromKey.compareTo(otherlink.fromKey) == 0)
            {
                if (otherlink.fromLabel.length() > 0)
                {
                    fromLabel = otherlink.fromLabel;
                    fromMac = otherlink.fromMac;
                }
                if (otherlink.toLabel.length() > 0)
                {
                    toLabel = otherlink.toLabel;
                    toMac = otherlink.toMac;
                }
            } else
            {
                if (otherlink.fromLabel.length() > 0)
                {
                    toLabel = otherlink.fromLabel;
                    toMac = otherlink.fromMac;
                }
                if (otherlink.toLabel.length() > 0)
                {
                    fromLabel = otherlink.toLabel;
                    fromMac = otherlink.toMac;
                }
            }
            // The to end takes the other link's fromVlans when the links run opposite ways, and
            // its toVlans when they run the same way.
            if (fromNode.name.compareTo(otherlink.fromNode.name) == 0)
                fromVlans = otherlink.fromVlans;
            if (toNode.name.compareTo(otherlink.fromNode.name) == 0)
                toVlans = otherlink.fromVlans;
            // This runs after the opposite-direction check, so when toNode matches both ends of
            // the other link, its toVlans wins.
            if (toNode.name.compareTo(otherlink.toNode.name) == 0)
                toVlans = otherlink.toVlans;
        } catch (ClassCastException e)
        {
        }
    }

    public void update(MapElement fromInfo, MapElement toInfo)
    {
        super.update(fromInfo, toInfo);
        fromEndpoint = fromInfo.nodename;
        try
        {
            MacAddress frommac = (MacAddress) fromInfo;
            MacAddress tomac = (MacAddress) toInfo;
            if (tomac.interfaceType.length() != 0)
                interfaceType = tomac.interfaceType;
            if (frommac.interfaceType.length() != 0)
                interfaceType = frommac.interfaceType;
            fromLabel = frommac.port;
            fromMac = tomac.getAddress();
            toLabel = tomac.port;
            toMac = frommac.getAddress();
            toKey = tomac.getAddress();
            broadcastMedium = frommac.broadcastMedium;
        } catch (ClassCastException e)
        {
        }
    }
    
    /**
     * Appends fromVlans and toVlans, each ending in a newline, after the base record.
     * DataOutputStream.writeBytes keeps only the low byte of each char. Returns null on an
     * IOException.
     */
    byte[] storeLinkDetails(boolean pre22)
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOut);
        try
        {
            out.write(super.storeLinkDetails(pre22));
            out.writeBytes(fromVlans);
            out.writeByte('\n');
            out.writeBytes(toVlans);
            out.writeByte('\n');
        } catch (IOException e)
        {
            return null;
        }
        return byteOut.toByteArray();
    }

    public String toString()
    {
        return from + " " + fromLabel + " to " + to + " " + toLabel + " (" + interfaceType + ")";
    }

    /**
     * The base fields are swapped first, then the MAC and VLAN pairs, so that every per-end field
     * moves together.
     */
    public void flipEnds()
    {
        super.flipEnds();
        String oldFromMac = fromMac;
        String oldFromVlans = fromVlans;
        fromMac = toMac;
        toMac = oldFromMac;
        fromVlans = toVlans;
        toVlans = oldFromVlans;
    }

    public boolean equals(Object o)
    {
        // Requires the exact same runtime class, so subclasses never compare equal. Past that, the
        // inherited matchingKeys or matchingMLT decide.
        if (o.getClass() != getClass())
            return false;
        MapLink otherLink = (MapLink) o;
        return (matchingKeys(otherLink) || (matchingMLT(otherLink)));
    }

}
