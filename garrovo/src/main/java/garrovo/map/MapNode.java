/*
 * Holds one node on the map: its name, type, bounding rectangle and center offset. It also has
 * transient drawing and lookup state. addHash and getLabelPosition work as a pair: each link
 * direction marks a side as taken, and the first free side is chosen for the label. tempMapDetails
 * collects MapElement details during a build and is searched by the find methods. storeNodeDetails
 * writes the fields in the order the stream constructor reads them; width and height are not
 * written but rebuilt from tables by type.
 */
package garrovo.map;

import garrovo.MainOptions;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class MapNode implements MapVisibleElement, Serializable
{
    static final long serialVersionUID = 9218202084330021559L;
    public int nodeType;
    public int nodeSubType = 0;
    public String name;
    public Rectangle rect;
    public int centerx, centery;
    /**
     * Transient fields are skipped by Java serialization, so images, label state and temporary
     * details start at their defaults after deserialization.
     */
    public transient Image image = null;
    public transient Image darkimage = null;
    transient String onswitchName;
    transient int labelPosition = 0;
    transient int labelHash = 0;
    transient int labelHash2 = 0;
    transient int lastx, lasty;
    transient boolean selected = false;
    transient boolean connected = false;
    /**
     * Created lazily by addTempDetail; until then, clearTempDetails and the find methods treat it
     * as empty.
     */
    transient Vector tempMapDetails = null;

    public static final int NORTH = 1;
    public static final int SOUTH = 2;
    public static final int EAST = 4;
    public static final int WEST = 8;

    public MapNode()
    {
    }

    /**
     * Each dimension above 20 shrinks by 10: w 60 gives width 50 and centerx 25, while w 20 stays
     * 20 with centerx 10.
     */
    public MapNode(String name, int nodeType, int nodeSubType, int x, int y, int w, int h)
    {
        this.name = name;
        this.nodeType = nodeType;
        this.nodeSubType = nodeSubType;
        if (w > 20)
            w -= 10;
        if (h > 20)
            h -= 10;
        rect = new Rectangle(x, y, w, h);
        centerx = w / 2;
        centery = h / 2;
    }
    
    public MapNode(int version, DataInputStream in)
    {
        try
        {
            // Read and discarded; storeNodeDetails writes a placeholder in this position.
            in.readInt(); //junk image index
            nodeType = in.readInt();
            name = MainOptions.getConfigString(in);
            int x = in.readInt();
            int y = in.readInt();
            int width[] =
            { 79, 25, 63, 58, 73, 47, 62, 80, 59, 78, 81, 70, 37, 79, 93, 76, 25, 96, 78, 73, 66, 104, 95, 63 };
            int height[] =
            { 90, 76, 82, 48, 35, 47, 64, 41, 43, 72, 58, 60, 66, 27, 59, 95, 76, 77, 83, 63, 58, 45, 81, 63 };
            // Width and height come from fixed 24-entry tables indexed by nodeType, so a nodeType
            // outside 0 to 23 throws ArrayIndexOutOfBoundsException. An IOException earlier on
            // leaves rect null.
            rect = new Rectangle(x, y, width[nodeType], height[nodeType]);
            centerx = rect.width / 2;
            centery = rect.height / 2;
        } catch (IOException e)
        {
        }
    }
    
    /**
     * Keeps the old center: with x 100 and width 50 the center is 125, so a new w of 30 gives x
     * 110. The cached images are dropped for the new type.
     */
    public void setType(int nodeType, int nodeSubType, int w, int h)
    {
        rect = new Rectangle(rect.x + rect.width / 2 - w / 2, rect.y + rect.height / 2
                - h / 2, w, h);
        this.nodeType = nodeType;
        this.nodeSubType = nodeSubType;
        centerx = w / 2;
        centery = h / 2;
        image = null;
        darkimage = null;
    }

    public void setSelected(boolean b)
    {
        selected = b;
    }
    
    public boolean isSelected()
    {
        return selected;
    }
    
    public void toggleSelection()
    {
        selected = !selected;
    }
    
    /**
     * Another MapNode must match both the name, ignoring case, and nodeType. A String is compared
     * to the name only.
     */
    public boolean equals(Object obj)
    {
        if (obj.getClass() == getClass())
            return ((MapNode) obj).name.compareToIgnoreCase(name) == 0 && ((MapNode)obj).nodeType == nodeType;
        else if (obj.getClass() == String.class)
            return ((String) obj).compareToIgnoreCase(name) == 0;
        else
            return false;
    }
    
    public Rectangle getRectangle()
    {
        return rect;
    }
    
    public void clearHash()
    {
        labelHash = 0;
        labelHash2 = 0;
    }
    
    /**
     * Marks the side a link leaves through. Steeper-than-diagonal links mark NORTH or SOUTH.
     * Others mark WEST or EAST, and they also mark labelHash2 when they are nearly flat. dx 10, dy
     * -3 marks EAST in both, since 0.3 < 0.5; dx 0 with dy 0 marks EAST only.
     */
    public void addHash(float dx, float dy)
    {
        if (Math.abs(dy) > Math.abs(dx))
            if (dy < 0)
                labelHash |= NORTH;
            else
                labelHash |= SOUTH;
        else if (dx < 0)
        {
            labelHash |= WEST;
            if (Math.abs(dy/dx) < 0.5)
                labelHash2 |= WEST;
        }
        else
        {
            labelHash |= EAST;
            if (Math.abs(dy/dx) < 0.5)
                labelHash2 |= EAST;
        }
    }
    
    /**
     * Tries each side in the order NORTH, SOUTH, WEST, EAST. If all four are taken, it tries WEST
     * and EAST again, this time blocked only by nearly flat links. It returns -1 when none is
     * free.
     */
    public int getLabelPosition()
    {
        if ((labelHash & NORTH) == 0)
            return NORTH;
        else if ((labelHash & SOUTH) == 0)
            return SOUTH;
        else if ((labelHash & WEST) == 0)
            return WEST;
        else if ((labelHash & EAST) == 0)
            return EAST;
        else if ((labelHash2 & WEST) == 0)
            return WEST;
        else if ((labelHash2 & EAST) == 0)
            return EAST;
        else
            return -1;
    }
    
    /**
     * A NullPointerException here only means no details were ever added.
     */
    public void clearTempDetails()
    {
        try
        {
            tempMapDetails.clear();
        } catch (NullPointerException e)
        {
        }
    }
    
    public void addTempDetail(MapElement e)
    {
        if (tempMapDetails == null)
            tempMapDetails = new Vector();
        tempMapDetails.add(e);
    }
    
    /**
     * Scans for the first PnniAddress that matches pnni, skipping elements of other types through
     * the cast exception. Returns null when there is no match or no list yet.
     */
    public PnniAddress findPnniMatchFor(PnniAddress pnni)
    {
        try
        {
            int size = tempMapDetails.size();
            for (int i = 0; i < size; i++)
                try
                {
                    PnniAddress tempPnni = (PnniAddress) tempMapDetails.get(i);
                    if (pnni.matchesWith(tempPnni))
                        return tempPnni;
                } catch (ClassCastException e)
                {
                }
            return null;
        } catch (NullPointerException e)
        {
            return null;
        }
    }

    public IpPort findSubnetFor(IpPort ip)
    {
        try
        {
            int size = tempMapDetails.size();
            for (int i = 0; i < size; i++)
                try
                {
                    IpPort tempIp = (IpPort) tempMapDetails.get(i);
                    // Excludes ip itself, so only another port in the same subnet is returned.
                    if (!ip.equals(tempIp) && tempIp.inSameSubnetAs(ip))
                        return tempIp;
                } catch (ClassCastException e)
                {
                }
            return null;
        } catch (NullPointerException e)
        {
            return null;
        }
    }

    public MacAddress findMac(MacAddress mac)
    {
        try
        {
            int size = tempMapDetails.size();
            for (int i = 0; i < size; i++)
                try
                {
                    MacAddress tempMac = (MacAddress) tempMapDetails.get(i);
                    if (tempMac.equals(mac))
                        return tempMac;
                } catch (ClassCastException e)
                {
                }
            return null;
        } catch (NullPointerException e)
        {
            return null;
        }
    }

    /**
     * Writes a placeholder int, nodeType, the name with a trailing newline, then x and y, which is
     * the order the stream constructor reads back. Returns null on an IOException.
     */
    byte[] storeNodeDetails()
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOut);
        try
        {
            out.writeInt(1); //junk image index
            out.writeInt(nodeType);
            out.writeBytes(name);
            out.writeByte('\n');
            out.writeInt(rect.x);
            out.writeInt(rect.y);
        } catch (IOException e)
        {
            return null;
        }
        return byteOut.toByteArray();
    }

    public String toString()
    {
        return name;
    }

}
