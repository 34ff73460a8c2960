/*
 * Holds one named network map: its nodes, its links (single links or collapsed link groups), its
 * drawn annotations and its last-change time. Lookups find nodes by name, by PNNI address, subnet
 * or MAC, and return the first node in list order that matches. discoverLinkGroups numbers
 * parallel links between the same two nodes and folds large bundles into MapLinkGroup entries.
 * storeMapDetails writes either a versioned Java serialization or the older hand-written record
 * format, and loadMapDetails reads the hand-written format by version and then always regroups the
 * links. The class also acts as its own drag-and-drop payload.
 */
package garrovo.map;

import garrovo.MainOptions;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class MapInfo
        implements Comparable, Transferable, Serializable
{
    /**
     * Fixed so that object streams written by storeMapDetails stay readable by this class.
     */
    static final long serialVersionUID = 6870058405720830219L;
    public static final DataFlavor flavor = new DataFlavor( MapInfo.class, "NetworkMap" );
    public static final DataFlavor[] flavors = { flavor };
    public String name = "New Map";
    public long lastChanged = 0;
    public Vector mapNodes = new Vector();
    public Vector mapLinks = new Vector();
    public Vector mapAnnotations = new Vector();
    public int defaultType = 5;
    public MapTreeNode mapTreeNode = null;
    /**
     * Holds one flag per MapLink type name. Both constructors set every flag to true, and the
     * flags are passed to inSameGroupAs whenever links are grouped.
     */
    public boolean[] selectedLinkTypes = new boolean[MapLink.typeNames.length];
    transient int nodesAdded = 0;
    /**
     * Transient, so a deserialized map starts out unchanged with nodesAdded at zero, while
     * lastChanged is kept.
     */
    transient boolean changed = false;


    public MapInfo()
    {
        java.util.Arrays.fill( selectedLinkTypes, true );
    }

    public MapInfo(String name)
    {
        this.name = name;
        java.util.Arrays.fill( selectedLinkTypes, true );
    }

    public String toString()
    {
        return name;
    }

    public boolean equals(Object obj)
    {
        // Trims the other map's name before comparing but not this map's name, and the comparison
        // is case-sensitive.
        if (obj == null)
            return false;
        else if (obj.getClass() == this.getClass())
            return ((MapInfo)obj).name.trim().compareTo(name) == 0;
        else
            return false;
    }

    public MapNode findMapNode(String n)
    {
        return findMapNode(n, true);
    }

    /**
     * With exact, type 0 nodes match ignoring case and all other nodes must match exactly. Without
     * exact, the first node whose name contains n, ignoring case, is returned, so an empty n
     * matches the first node. Returns null if nothing matches.
     */
    public MapNode findMapNode(String n, boolean exact)
    {
        MapNode n1;
        int s = mapNodes.size();
        for (int i = 0; i < s; i++)
        {
            n1 = (MapNode)mapNodes.get(i);
            if (exact)
            {
                // type 0 nodes are matched case-insensitively
                if (n1.nodeType == 0 && n1.name.compareToIgnoreCase(n) == 0) {
                    return n1;
                }
                else if (n1.name.compareTo(n) == 0) {
                    return n1;
                }
            }
            else if (n1.name.toLowerCase().indexOf(n.toLowerCase()) != -1) {
                return n1;
            }
        }
        return null;
    }

    /**
     * Asks each node in turn for its counterpart of pnni and wraps the first hit together with
     * this map and that node.
     */
    public MapElementMatch findPnniMatch( PnniAddress pnni )
    {
        int s = mapNodes.size();
        for ( int i = 0 ; i < s ; i++ )
        {
            MapNode node = (MapNode)mapNodes.get(i);
            PnniAddress otherPnni = node.findPnniMatchFor(pnni);
            if (otherPnni != null)
                return new MapElementMatch( this, node, otherPnni );
        }
        return null;
    }

    public MapElementMatch findSubnet( IpPort ip )
    {
        int s = mapNodes.size();
        for ( int i = 0 ; i < s ; i++ )
        {
            MapNode node = (MapNode)mapNodes.get(i);
            IpPort otherIp = node.findSubnetFor(ip);
            if (otherIp != null)
                return new MapElementMatch( this, node, otherIp );
        }
        return null;
    }

    public MapElementMatch findMac( MacAddress mac )
    {
        int s = mapNodes.size();
        for ( int i = 0 ; i < s ; i++ )
        {
            MapNode node = (MapNode) mapNodes.get(i);
            MacAddress otherMac = node.findMac(mac);
            if (otherMac != null)
                return new MapElementMatch(this, node, otherMac);
        }
        return null;
    }

    /**
     * Only type 5 nodes are considered, and the name must match exactly, including case.
     */
    public MapNode findSubmap(String name)
    {
        MapNode n1;
        int s = mapNodes.size();
        for (int i = 0; i < s; i++) {
            n1 = (MapNode)mapNodes.get(i);
            if (n1.nodeType == 5 && n1.name.equals(name)) {
                return n1;
            }
        }
        return null;
    }

    /**
     * Uses the same case-insensitive substring rule as the inexact findMapNode, so a count of 1
     * means that lookup's result is the only candidate.
     */
    public int countMapNodeMatches(String n)
    {
        int matches = 0;
        int s = mapNodes.size();
        for (int i = 0; i < s; i++)
            if (((MapNode) mapNodes.get(i)).name.toLowerCase().indexOf(n.toLowerCase()) != -1)
                matches++;
        return matches;
    }

    public void discoverLinkGroups()
    {
        // Stays true when there are no nodes at all, so an empty map or a map of only type 5 nodes
        // collapses any bundle of two or more parallel links, while other maps collapse only
        // bundles of four or more.
        boolean submapsOnly = true;
        for ( int i = 0 ; i < mapNodes.size() ; i++ ) {
            if ( ((MapNode)mapNodes.get(i)).nodeType != 5 )
            {
                submapsOnly = false;
                break;
            }
        }
        if ( submapsOnly )
            discoverLinkGroups(1);
        else
            discoverLinkGroups(3);
    }

    /**
     * Works in five passes over mapLinks: it breaks up existing groups, resets the numbering, puts
     * each link's ends in a fixed order, numbers each bundle of parallel links and collapses
     * bundles larger than maxlinks into new groups.
     */
    public void discoverLinkGroups( int maxlinks )
    {
        MapLinkGroup mlg;
        int s = mapLinks.size();

        for ( int i = 0 ; i < s ; i++ )
        {
            // A failed cast marks an ordinary link, which is left in place. A group entry has its
            // members appended to the end unless already present, and is then removed. i and s are
            // stepped back so the entry that moved into slot i is visited next.
            try
            {
                mlg = (MapLinkGroup) mapLinks.get(i);
                while ( mlg.getLinkCount() > 0 )
                {
                    if (mapLinks.indexOf(mlg.getLink(0)) == -1)
                        mapLinks.add(mlg.getLink(0));
                    mlg.removeLink(0);
                }
                mapLinks.remove(i);
                i--;
                s--;
            }
            catch (ClassCastException e)
            {
            }
        }

        // Re-read because the first pass may have appended members beyond the old bound.
        s = mapLinks.size();
        for ( int i = 0 ; i < s ; i++ )
        {
            ((MapLink) mapLinks.get(i)).linksInGroup = 1;
            ((MapLink) mapLinks.get(i)).groupIndex = 0;
        }

        for ( int i = 0 ; i < s ; i++ )
        {
            MapLink ln = (MapLink) mapLinks.get(i);
            // Swaps ends when from sorts after to, so two links between the same nodes have the
            // same from/to order whichever way round they were stored.
            if ( ln.from.compareTo( ln.to ) > 0 )
                ln.flipEnds();
        }

        int linksInGroup = 0;
        int groupIndex = 1;
        for ( int i = 0 ; i < s ; i++ )
        {
            MapLink ln1 = (MapLink) mapLinks.get(i);
            linksInGroup = 1;

            // Only a link not yet numbered as a later member of a bundle starts a count. For three
            // parallel links, the first gets linksInGroup 3 and groupIndex 0, and the later two
            // get 3/1 and 3/2. When the loop reaches those later two, their linksInGroup is 3, so
            // they are skipped.
            if (ln1.linksInGroup == 1)
                for ( int j = i + 1 ; j < s ; j++ )
                {
                    if ( ln1.inSameGroupAs( (MapLink) mapLinks.get(j), selectedLinkTypes ) )
                        linksInGroup++;
                }

            groupIndex = 1;
            if (linksInGroup > 1)
            {
                ln1.linksInGroup = linksInGroup;
                ln1.groupIndex = 0;

                for (int j = i + 1; j < s; j++) {
                    if (ln1.inSameGroupAs((MapLink) mapLinks.get(j), selectedLinkTypes)) {
                        ((MapLink) mapLinks.get(j)).linksInGroup = linksInGroup;
                        ((MapLink) mapLinks.get(j)).groupIndex = groupIndex;
                        groupIndex++;
                    }
                }
            }
        }

        for ( int i = 0 ; i < s ; i++ )
        {
            MapLink ln = (MapLink) mapLinks.get(i);
            // With maxlinks 3 and four parallel links, the first one found becomes the seed. The
            // other three are pulled into the same group, and the group is labelled "4". The new
            // group goes after position s, so this loop never visits it.
            if ( ln.linksInGroup > maxlinks )
            {
                mlg = new MapLinkGroup(ln.fromNode, ln.toNode);
                mlg.normalLabel = mlg.linkLabel = "" + ln.linksInGroup;
                mlg.type = ln.type;
                mlg.autoDetected = true;
                mlg.addLink(ln);
                mapLinks.remove(i);
                i--;
                s--;
                for (int j = i + 1; j < s; j++)
                {
                    MapLink l2 = (MapLink) mapLinks.get(j);
                    if (l2.inSameGroupAs(ln, selectedLinkTypes))
                    {
                        mlg.addLink(l2);
                        mapLinks.remove(j);
                        j--;
                        s--;
                    }
                }
                mapLinks.add(mlg);
            }
        }
    }

    public void setChanged()
    {
        changed = true;
        // Milliseconds since the epoch. Unlike the changed flag, this value is persisted.
        lastChanged = (new Date()).getTime();
    }

    public boolean isChanged()
    {
        return changed;
    }

    public int getTotalLinkCount()
    {
        int total = 0;
        int numLinks = mapLinks.size();
        // The instance is only used to get the exact MapLinkGroup class. Entries of that class
        // count as their member count and every other entry counts as one.
        MapLinkGroup mlg = new MapLinkGroup();
        Object o;

        for ( int i = 0 ; i < numLinks ; i++ )
        {
            o = mapLinks.get(i);
            if (o.getClass() == mlg.getClass())
                total += ((MapLinkGroup) o).getLinkCount();
            else
                total++;
        }
        return total;
    }

    public byte[] storeMapDetails( boolean pre22 )
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream( buf );

        try
        {

            if (!pre22)
            {
                // The modern format is an int 16 followed by Java serialization of the whole
                // object. Vectors are trimmed first so their spare capacity is not written.
                int version = 16;
                s.writeInt(version);
                mapNodes.trimToSize();
                mapLinks.trimToSize();
                mapAnnotations.trimToSize();
                ObjectOutputStream oos = new ObjectOutputStream( s );
                oos.writeObject( this );

                oos.close();
                s.close();
                buf.close();
                return buf.toByteArray();
            }

            // The older format starts with version 10. writeBytes keeps only the low byte of each
            // character of the name, and the name ends with a newline.
            int version = 10;
            s.writeInt(version);
            s.writeBytes(name);
            s.writeByte('\n');

            int size = mapNodes.size();
            s.writeInt(size);
            for (int i = 0; i < size; i++)
            {
                byte[] b1 = ((MapNode) mapNodes.get(i)).storeNodeDetails();
                if (!pre22)
                    s.writeInt(b1.length);
                s.write(b1);
            }

            // This is the count of individual links, with groups expanded, even though the loop
            // below walks the top-level entries.
            s.writeInt(getTotalLinkCount());
            size = mapLinks.size();
            for (int i = 0; i < size; i++)
            {
                MapLink l = (MapLink) mapLinks.get(i);
                byte[] b2 = l.storeLinkDetails(pre22);
                if (!pre22)
                    s.writeInt(b2.length);
                s.write(b2);
            }

            s.writeLong(lastChanged);

            s.writeInt(defaultType);

            size = mapAnnotations.size();
            s.writeInt(size);
            // Each annotation is tried as a rectangle, then a circle, then text. Only the cast
            // that succeeds sets details, and entries of any other type write nothing.
            for (int i = 0; i < size; i++)
            {
                byte[] details = null;

                try
                {
                    details = ((MapRectangle) mapAnnotations.get(i)).storeDetails();
                }
                catch (ClassCastException e)
                {
                }
                try
                {
                    details = ((MapCircle) mapAnnotations.get(i)).storeDetails();
                }
                catch (ClassCastException e)
                {
                }
                try
                {
                    details = ((MapText) mapAnnotations.get(i)).storeDetails();
                }
                catch (ClassCastException e)
                {
                }
                if (details != null)
                {
                    if (!pre22)
                        s.writeInt( details.length );
                    s.write( details );
                }
            }

            s.close();
            buf.close();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            // Any write failure gives null rather than a partial buffer.
            return null;
        }
        return buf.toByteArray();
    }

    public void loadMapDetails( byte[] buf )
    {
        ByteArrayInputStream b = new ByteArrayInputStream( buf );
        DataInputStream s = new DataInputStream( b );

        try
        {
            int formatVersion = s.readInt();
            // The format version read here decides how every following record is parsed.
            name = MainOptions.getConfigString(s);

            int size = s.readInt();
            DataInputStream stemp;
            int linklength;
            byte linkbuf[];

            for ( int i = 0 ; i < size ; i++ )
            {
                MapNode mn;
                // From version 14 on, each node is length-prefixed and parsed from its own buffer,
                // so a short read inside one node cannot throw the outer stream out of step. A
                // length that is negative or larger than the remaining bytes ends the node
                // section.
                if (formatVersion >= 14)
                {
                    linklength = s.readInt();
                    if (linklength < 0 || linklength > s.available()) // record cannot extend past the end of the data
                        break;
                    linkbuf = new byte[linklength];
                    s.readFully(linkbuf);
                    mn = new MapNode( formatVersion, new DataInputStream(new ByteArrayInputStream(linkbuf)) );
                }
                else
                    mn = new MapNode( formatVersion, s );
                // Type 0 names are upper-cased, which matches findMapNode comparing them without
                // regard to case.
                if (mn.nodeType == 0)
                    mn.name = mn.name.toUpperCase();
                mapNodes.add(mn);
            }

            size = s.readInt();
            for ( int i = 0 ; i < size ; i++ )
            {
                MapLink ml = null;
                stemp = s;
                // stemp points at whichever stream holds this link: its own buffer from version 14
                // on, or the main stream before that. The subclass constructors below continue
                // reading from that same stream.
                if (formatVersion >= 14)
                {
                    linklength = s.readInt();
                    if (linklength < 0 || linklength > 10000) // crude check but anything longer obviously corrupt
                        break;
                    linkbuf = new byte[linklength];
                    s.readFully(linkbuf);
                    stemp = new DataInputStream(new ByteArrayInputStream(linkbuf));
                    ml = new MapLink( formatVersion, stemp );
                }
                else
                    ml = new MapLink( formatVersion, stemp );
                // Endpoints are resolved by exact name against the nodes loaded above, so nodes
                // must be read before links.
                ml.fromNode = findMapNode( ml.from );
                ml.toNode = findMapNode( ml.to );
                switch (ml.type)
                {
                    case 1:
                        ml = new MapLinkSubnet( ml, formatVersion, stemp );
                        break;
                    case 2:
                        ml = new MapLinkEthernet( ml, formatVersion, stemp );
                        break;
                    case 3:
                        ml = new MapLinkTrunk( ml, formatVersion, stemp );
                        break;
                    case 4:
                        ml = new MapLinkATM( ml, formatVersion, stemp );
                        break;
                }
                // Only links whose from and to names are present are kept. The fromNode and toNode
                // lookups may still be null.
                if (ml.from != null && ml.to != null)
                    mapLinks.add(ml);
            }

            // Fields added in later versions are read only when the stored version is high enough,
            // and older files keep the defaults.
            if (formatVersion >= 2)
            {
                lastChanged = s.readLong();
            }
            if (formatVersion >= 4)
            {
                defaultType = s.readInt();
            }
            if (formatVersion >= 8)
            {
                size = s.readInt();
                for (int i = 0; i < size; i++)
                {
                    MapAnnotation a = null;
                    int type = -1;
                    stemp = s;
                    // From version 15 on, each annotation has its own length-prefixed buffer. Its
                    // first int is the annotation kind: 0 for rectangle, 1 for circle, 2 for text.
                    // Any other kind is skipped.
                    if (formatVersion >= 15)
                    {
                        linklength = s.readInt();
                        if (linklength < 0 || linklength > 10000) // crude check but anything longer obviously corrupt
                            break;
                        linkbuf = new byte[linklength];
                        s.readFully(linkbuf);
                        stemp = new DataInputStream(new ByteArrayInputStream(linkbuf));
                        type = stemp.readInt();
                    }
                    else
                        type = stemp.readInt();

                    switch (type)
                    {
                        case 0:
                            a = new MapRectangle( formatVersion, stemp );
                            break;
                        case 1:
                            a = new MapCircle( formatVersion, stemp );
                            break;
                        case 2:
                            a = new MapText( formatVersion, stemp );
                            break;
                    }
                    if (a != null)
                        mapAnnotations.add( a );
                }
            }

        }
        catch ( IOException e )
        {
        }

        // Runs even after a read error, because the IOException is swallowed, so whatever was
        // loaded is still regrouped.
        discoverLinkGroups();
    }


    public int getNodeCount()
    {
        return mapNodes.size();
    }

    public MapNode getNode(int index)
    {
        return (MapNode)mapNodes.get(index);
    }

    /**
     * Unlike findMapNode, this ignores case for every node type.
     */
    public MapNode getNode(String name)
    {
        MapNode foundNode;
        int len = mapNodes.size();
        for (int j = 0; j < len; j++)
        {
            foundNode = (MapNode)mapNodes.get(j);
            if (foundNode.name.compareToIgnoreCase(name) == 0)
                return foundNode;
        }
        return null;
    }

    public int compareTo(Object obj)
    {
        // A different class sorts first. A null obj throws NullPointerException.
        if (obj.getClass() != this.getClass())
            return -1;
        MapInfo map2 = (MapInfo) obj;
        return name.compareTo(map2.name);
    }

    // moves all non-text annotations to the front, keeping text on top
    public void reorderAnnotations()
    {
        // Each non-text entry is removed and reinserted at index, which is never past i, so the
        // entries already visited shift right by one. For example, [T1, R, T2, C] becomes [R, T1,
        // T2, C] and then [R, C, T1, T2]. Both groups keep their relative order.
        int size = mapAnnotations.size();
        int index = 0;

        Object a;
        for (int i = 0; i < size; i++)
        {
            a = mapAnnotations.get(i);
            if (a.getClass() != MapText.class)
            {
                mapAnnotations.remove(i);
                mapAnnotations.insertElementAt(a, index);
                index++;
            }
        }
    }

    // implementation of Transferable interface

    public Object getTransferData( DataFlavor dataFlavor )
            throws UnsupportedFlavorException, IOException
    {
        if ( dataFlavor.equals( flavor ) )
            return this;
        throw new UnsupportedFlavorException( dataFlavor );
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return flavors;
    }

    public boolean isDataFlavorSupported( DataFlavor dataFlavor )
    {
        return dataFlavor.equals( flavor );
    }

    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {
        stream.defaultReadObject();
        // Streams without the flags array leave it null. In that case it is rebuilt with every
        // flag false, and only defaultType is enabled unless that is 5.
        if (selectedLinkTypes == null)
        {
            selectedLinkTypes = new boolean[MapLink.typeNames.length];
            if (defaultType != 5)
                selectedLinkTypes[defaultType] = true;
        }
    }

}
