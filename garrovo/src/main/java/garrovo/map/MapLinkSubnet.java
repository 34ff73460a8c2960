/*
 * Holds a link between two nodes that share an IP subnet, with an address, mask and fromVr/toVr
 * value for each end. update(MapElement) fills these from a pair of IpPort elements and orients
 * them so that the from fields always describe fromNode's side. Addresses and masks are written by
 * storeLinkDetails and read back from stream version 7 on. The fromVr and toVr values are neither
 * written nor read.
 */
package garrovo.map;

import garrovo.MainOptions;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class MapLinkSubnet extends MapLink implements Serializable
{
    static final long serialVersionUID = -5938768838063849861L;

    public String fromAddress, toAddress;
    public String fromMask, toMask;
    /**
     * Taken only from IpPort.vr in update and copied in update(MapLink); they reset to null in
     * clear.
     */
    public String fromVr, toVr;

    public MapLinkSubnet()
    {
        super();
    }
    
    public MapLinkSubnet(MapLink link)
    {
        super(link);
        update(link);
    }
        
    public MapLinkSubnet(MapNode from, MapNode to)
    {
        super(from, to);
    }

    public MapLinkSubnet(MapNode from, MapNode to, MapElement fromInfo, MapElement toInfo)
    {
        super(from, to, fromInfo, toInfo);
    }
    
    public MapLinkSubnet(int version, DataInputStream in)
    {
        super(version, in);
    }

    /**
     * Sets the type to SUBNET and blanks the address and mask strings, so storeLinkDetails has
     * non-null text to write.
     */
    public void clear()
    {
        super.clear();
        type = SUBNET;
        fromAddress = "";
        toAddress = "";
        fromMask = "";
        toMask = "";
        fromVr = null;
        toVr = null;
    }

    /**
     * Takes the common fields from link; only stream version 7 and later hold the four address and
     * mask strings. On a read failure the fields keep what was read before it.
     */
    public MapLinkSubnet(MapLink link, int version, DataInputStream in)
    {
        super(link);
        type = SUBNET;
        if (version >= 7)
        {
            try
            {
                fromAddress = MainOptions.getConfigString(in);
                toAddress = MainOptions.getConfigString(in);
                fromMask = MainOptions.getConfigString(in);
                toMask = MainOptions.getConfigString(in);
            }
            catch (IOException e)
            {
            }
        }
    }
    
    /**
     * A link of another class makes the first cast throw, so only the base update applies and
     * every subnet field stays unchanged.
     */
    public void update(MapLink link)
    {
        super.update(link);
        try
        {
            fromAddress = ((MapLinkSubnet) link).fromAddress;
            toAddress = ((MapLinkSubnet) link).toAddress;
            fromMask = ((MapLinkSubnet) link).fromMask;
            toMask = ((MapLinkSubnet) link).toMask;
            fromVr = ((MapLinkSubnet) link).fromVr;
            toVr = ((MapLinkSubnet) link).toVr;
        } catch (ClassCastException e)
        {
        }
    }

    /**
     * Orients by which node fromInfo belongs to. For link A to B, an element from A is used as
     * given. An element from B swaps: fromAddress then comes from toInfo. If fromInfo names
     * neither node, only the base update runs.
     */
    public void update(MapElement fromInfo, MapElement toInfo)
    {
        super.update(fromInfo, toInfo);
        if (fromInfo.nodename.equals(fromNode.name))
        {
            fromEndpoint = fromInfo.nodename;
            toEndpoint = toInfo.nodename;
            try
            {
                normalLabel = linkLabel = ((IpPort) fromInfo).getNetwork();
                fromLabel = fromEndpointLabel = ((IpPort) fromInfo).getShortform();
                toLabel = toEndpointLabel = ((IpPort) toInfo).getShortform();
                fromAddress = ((IpPort) fromInfo).getAddress();
                toAddress = ((IpPort) toInfo).getAddress();
                fromMask = ((IpPort) fromInfo).getMask();
                toMask = ((IpPort) toInfo).getMask();
                fromVr = ((IpPort) fromInfo).vr;
                toVr = ((IpPort) toInfo).vr;
            } catch (ClassCastException e)
            {
            }
        } else if (fromInfo.nodename.equals(toNode.name))
        {
            // Mirror of the branch above, with toInfo supplying the from-side values.
            fromEndpoint = toInfo.nodename;
            toEndpoint = fromInfo.nodename;
            try
            {
                normalLabel = linkLabel = ((IpPort) toInfo).getNetwork();
                fromLabel = fromEndpointLabel = ((IpPort) toInfo).getShortform();
                toLabel = toEndpointLabel = ((IpPort) fromInfo).getShortform();
                fromAddress = ((IpPort) toInfo).getAddress();
                toAddress = ((IpPort) fromInfo).getAddress();
                fromMask = ((IpPort) toInfo).getMask();
                toMask = ((IpPort) fromInfo).getMask();
                fromVr = ((IpPort) toInfo).vr;
                toVr = ((IpPort) fromInfo).vr;
            } catch (ClassCastException e)
            {
            }
        }
    }
    
    /**
     * After the base record, writes fromAddress, toAddress, fromMask and toMask, each ending in a
     * newline, in the same order the stream constructor reads them.
     */
    byte[] storeLinkDetails(boolean pre22)
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOut);
        try
        {
            out.write(super.storeLinkDetails(pre22));
            out.writeBytes(fromAddress);
            out.writeByte('\n');
            out.writeBytes(toAddress);
            out.writeByte('\n');
            out.writeBytes(fromMask);
            out.writeByte('\n');
            out.writeBytes(toMask);
            out.writeByte('\n');
        } catch (IOException e)
        {
            return null;
        }
        return byteOut.toByteArray();
    }

    public String toString()
    {
        return from + " " + fromAddress + " to " + to + " " + toAddress;
    }
    
    /**
     * Swaps the address and mask pairs after the base fields.
     */
    public void flipEnds()
    {
        super.flipEnds();
        String oldFromAddress = fromAddress;
        String oldFromMask = fromMask;
        fromMask = toMask;
        toMask = oldFromMask;
        fromAddress = toAddress;
        toAddress = oldFromAddress;
    }
}
