/*
 * Represents a connection drawn between two map nodes. It holds per-end labels, keys and optional
 * endpoint overrides, link metrics, and transient drawing state. Links are built directly, through
 * createLink factories that pick a subclass by type, by copying another link, or by reading a
 * versioned stream whose layout storeLinkDetails writes back out. The equality and matching
 * methods treat a link as undirected, accepting either end order, and prefer endpoint names and
 * labels over node names when those are set. The group fields and the slope must be set before
 * calculateGroupOffsets spreads parallel links apart.
 */
package garrovo.map;

import garrovo.MainOptions;

import java.awt.Polygon;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class MapLink implements MapVisibleElement, Serializable, Cloneable {
	static final long serialVersionUID = 1683051321138523396L;
	public MapNode fromNode, toNode;
	public String linkLabel = "";
	public String fromLabel = "";
	public String toLabel = "";
	public String fromKey = "";
	public String toKey = "";
	public int type = 0;
	public boolean autoDetected = false;				// Was this link part of an autodiscovery or drawn manually?
	public String interfaceType = "";
	/**
	 * Both delay and util start at -1 and stay there when the stream version is older than 12.
	 */
	public int delay = -1;
	public int util = -1;
	/**
	 * Starts as LINK_UP.
	 */
	public int linkState = 1;
	public String from, to;		// used for resolving link relationships when reading map file
	public String normalLabel = "";

	/**
	 * linksInGroup and groupIndex place this link among parallel links for calculateGroupOffsets;
	 * neither update nor the stream constructor sets them.
	 */
	public int linksInGroup = 1;
	public int groupIndex = 0;
	public boolean forSubmap = false;
	public String fromEndpoint = null;
	public String fromEndpointLabel = null;
	public String toEndpoint = null;
	public String toEndpointLabel = null;
	transient boolean deletePending = false;
	transient Polygon polygon;
	/**
	 * The slope is set by setSlope, and the perpendicular shift is derived from it by
	 * calculateGroupOffsets.
	 */
	transient float dx = 0, dy = 0;
	transient float offsetx = 0, offsety = 0;
	transient boolean broadcastMedium = false;
	transient boolean selected = false;
	transient boolean highlighted = false;
	transient MapLinkColor color = MapLinkColor.normal;
	
	public static final int MANUAL = 0;
	public static final int SUBNET = 1;
	public static final int L2_DIRECT = 2;
	public static final int PASSPORT_TRUNK = 3;
	public static final int ATM = 4;
	public static final int MULTIPLE = 5;
	/**
	 * typeNames is indexed by the type constants MANUAL through ATM.
	 */
	public static final String[] typeNames = {"Other", "IP Subnets", "Ethernet", "Trunks", "ATM"};
	public static final int NORMAL = 0;
	public static final int LINKSPEED = 1;
	public static final int UTILIZATION = 2;
	public static final int LINK_DOWN = 0;
	public static final int LINK_UP = 1;
      
	public MapLink() { }
	
	/**
	 * Leaves type at its default 0 (MANUAL), and subclass constructors overwrite it. Both nodes
	 * must be non-null because their names are copied into from and to.
	 */
	public MapLink(MapNode _fromNode, MapNode _toNode) { 
		fromNode = _fromNode;
		toNode = _toNode;
		from = fromNode.name;
		to = toNode.name;
	}
	
	/**
	 * update is a virtual call, so a subclass override such as MapLinkATM's runs here, before the
	 * subclass constructor body sets type.
	 */
	public MapLink(MapNode _fromNode, MapNode _toNode, MapElement fromInfo, MapElement toInfo) {
		clear();
		fromNode = _fromNode;
		toNode = _toNode;
		from = fromNode.name;
		to = toNode.name;
		update(fromInfo, toInfo);
	}
	
	/**
	 * Reads fields in the order storeLinkDetails writes them, gating later fields on version: type
	 * from 3, interface type from 11, delay and util from 12, and link state from 15. Nodes stay
	 * null and only their names are read. If reading fails part way, the fields already read keep
	 * their values and the rest keep their defaults.
	 */
	public MapLink(int version, DataInputStream in) {
		try {
			in.readInt();		// leading int is not used
			from = MainOptions.getConfigString(in);
			to = MainOptions.getConfigString(in);
			fromLabel = MainOptions.getConfigString(in);
			toLabel = MainOptions.getConfigString(in);
			linkLabel = MainOptions.getConfigString(in);
			normalLabel = linkLabel;
			autoDetected = in.readBoolean();
			if(version >= 3)
				type = in.readInt();
			if(version >= 11)
				interfaceType = MainOptions.getConfigString(in);
			if(version >= 12) {
				delay = in.readInt();
				util = in.readInt();
			}
			if(version >= 15)
				linkState = in.readInt();
		}
		catch (IOException ex) { }		
	}
	
	/**
	 * Copies through update(MapLink), so transient drawing state and the group fields start at
	 * their defaults.
	 */
	public MapLink(MapLink _map) {
		update(_map);
	}
	
	public void clear() {
		// do nothing
	}
	
	/**
	 * normalLabel is taken from the source's linkLabel, not from its normalLabel. Selection,
	 * polygon, offsets, grouping and forSubmap are not copied.
	 */
	public void update(MapLink _map) {
		deletePending = false;
		fromNode = _map.fromNode;
		toNode = _map.toNode;
		from = _map.from;
		to = _map.to;
		linkLabel = _map.linkLabel;
		normalLabel = _map.linkLabel;
		fromLabel = _map.fromLabel;
		toLabel = _map.toLabel;
		fromKey = _map.fromKey;
		toKey = _map.toKey;
		type = _map.type;
		autoDetected = _map.autoDetected;
		interfaceType = _map.interfaceType;
		delay = _map.delay;
		util = _map.util;
		linkState = _map.linkState;
		fromEndpoint = _map.fromEndpoint;
		fromEndpointLabel = _map.fromEndpointLabel;
		toEndpoint = _map.toEndpoint;
		toEndpointLabel = _map.toEndpointLabel;
	}
	
	/**
	 * A null element leaves the matching name as it was; in every case the link is marked
	 * auto-detected.
	 */
	public void update(MapElement fromInfo, MapElement toInfo) {
		deletePending = false;
		if(fromInfo != null)
			from = fromInfo.nodename;
		if(toInfo != null)
			to = toInfo.nodename;
		autoDetected = true;
	}
	
	/**
	 * Always returns a plain MapLink, even for a subclass instance, with type copied from this
	 * one.
	 */
	public Object clone() { 
		return new MapLink(this);
	}
		
	/**
	 * MANUAL, MULTIPLE and any unknown code fall through to the base class.
	 */
	public static MapLink createLink(int type, MapNode _fromNode, MapNode _toNode, MapElement fromInfo, MapElement toInfo) {
		switch(type) {
		case SUBNET:
			return new MapLinkSubnet(_fromNode, _toNode, fromInfo, toInfo);
		case L2_DIRECT:
			return new MapLinkEthernet(_fromNode, _toNode, fromInfo, toInfo);
		case PASSPORT_TRUNK:
			return new MapLinkTrunk(_fromNode, _toNode, fromInfo, toInfo);
		case ATM:
			return new MapLinkATM(_fromNode, _toNode, fromInfo, toInfo);
		default:
			return new MapLink(_fromNode, _toNode, fromInfo, toInfo);
		}
	}
		
	/**
	 * A base link built here keeps type 0 whatever code was passed, because the base constructor
	 * does not set type.
	 */
	public static MapLink createLink(int type, MapNode _from, MapNode _to) {
		switch(type) {
		case SUBNET:
			return new MapLinkSubnet(_from, _to);
		case L2_DIRECT:
			return new MapLinkEthernet(_from, _to);
		case PASSPORT_TRUNK:
			return new MapLinkTrunk(_from, _to);
		case ATM:
			return new MapLinkATM(_from, _to);
		default:
			return new MapLink(_from, _to);
		}
	}
	
	public void setSelected(boolean b) {
		selected = b;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void toggleSelection() {
		selected = !selected;
	}
		
	/**
	 * Prefers the endpoint name and label at each end. Without a from endpoint the name is
	 * followed by an extra space, so label "L", from "a", fromLabel "p", to "b" and toLabel "q"
	 * give "L a  p to b q".
	 */
	public String toString() {
		String s = normalLabel + " ";
		if(fromEndpoint != null)
			s += fromEndpoint;
		else
			s += from + " ";
		if(fromEndpointLabel != null)
			s += " " + fromEndpointLabel;
		else
			s += " " + fromLabel;
		if(toEndpoint != null)
			s += " to " + toEndpoint;
		else
			s += " to " + to;
		if(toEndpointLabel != null)
			s += " " + toEndpointLabel;
		else
			s += " " + toLabel;
		return s;
	}
	
	public void setSlope(float dx, float dy) {
		this.dx = dx;
		this.dy = dy;
	}
	
	/**
	 * The factor (linksInGroup-1) - ((linksInGroup-1)/2 + groupIndex) reduces to
	 * (linksInGroup-1)/2 - groupIndex, which centres the group: three links get 1, 0 and -1. The
	 * offset is (-dy, dx) scaled by linewidth and that factor, so it runs perpendicular to the
	 * slope. For example, dx=1, dy=0, linewidth 2 and index 0 give an offset of (0, 2).
	 */
	public void calculateGroupOffsets(float linewidth) {
		offsetx = -dy * linewidth * ((float) (linksInGroup - 1) - ((linksInGroup - 1) / 2f + groupIndex));
		offsety = dx * linewidth * ((float) (linksInGroup - 1) - ((linksInGroup - 1) / 2f + groupIndex));
	}
	
	/**
	 * Swaps every per-end field so the link points the other way, while the link label, type and
	 * metrics stay put. Calling it twice restores the original.
	 */
	public void flipEnds() {
		MapNode oNode = toNode;
		String oLabel = toLabel;
		String oKey = toKey;
		String oShort = to;
		toNode = fromNode;
		fromNode = oNode;
		toLabel = fromLabel;
		fromLabel = oLabel;
		toKey = fromKey;
		fromKey = oKey;
		to = from;
		from = oShort;
		String oEndpoint = fromEndpoint;
		String oEndpointLabel = fromEndpointLabel;
		fromEndpoint = toEndpoint;
		fromEndpointLabel = toEndpointLabel;
		toEndpoint = oEndpoint;
		toEndpointLabel = oEndpointLabel;
	}
	
	/**
	 * Two links are in the same group when they join the same two node objects in either order.
	 * They must also share a type, or have both types flagged in selectedtypes, which must be
	 * indexable by both type codes.
	 */
	public boolean inSameGroupAs(MapLink link, boolean[] selectedtypes) {
		return ((link.type == type || (selectedtypes[type] && selectedtypes[link.type])) && ((link.fromNode == fromNode && link.toNode == toNode) || (link.toNode == fromNode && link.fromNode == toNode)));
	}
	
	public boolean inSameGroupAs(MapLink link) {
		return (link.type == type && ((link.fromNode == fromNode && link.toNode == toNode) || (link.toNode == fromNode && link.fromNode == toNode)));
	}
	
	/**
	 * Writes a leading int 1, which the stream constructor skips. Then come the newline-terminated
	 * node names, end labels and normalLabel, the auto-detected flag and the type. Unless pre22 is
	 * set, the interface type, delay, util and link state follow. writeBytes keeps only the low
	 * byte of each char. Both nodes must be set, and the method returns null if writing fails.
	 */
	byte[] storeLinkDetails(boolean pre22) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);
		
		try {
			out.writeInt(1);
			out.writeBytes(fromNode.name);
			out.writeByte('\n');
			out.writeBytes(toNode.name);
			out.writeByte('\n');
			out.writeBytes(fromLabel);
			out.writeByte('\n');
			out.writeBytes(toLabel);
			out.writeByte('\n');
			out.writeBytes(normalLabel);
			out.writeByte('\n');
			out.writeBoolean(autoDetected);
			out.writeInt(type);
			if(!pre22) {
				out.writeBytes(interfaceType);
				out.writeByte('\n');
				out.writeInt(delay);
				out.writeInt(util);
				out.writeInt(linkState);
			}
		}
		catch (IOException e) { return null; }
		return byteOut.toByteArray();
	}
	
	/**
	 * Matches when both links join equal nodes with the same labels in the same direction, or in
	 * reverse with from and to labels swapped. normalLabel must match in either case. It compares
	 * nodes, not endpoint overrides.
	 */
	public boolean matchingPorts(MapLink otherLink) {
		return ((otherLink.fromNode.equals(fromNode) && otherLink.toNode.equals(toNode)) && otherLink.fromLabel.compareTo(fromLabel) == 0 && otherLink.toLabel.compareTo(toLabel) == 0 && otherLink.normalLabel.compareTo(normalLabel) == 0) ||
		((otherLink.toNode.equals(fromNode) && otherLink.fromNode.equals(toNode)) && otherLink.fromLabel.compareTo(toLabel) == 0 && otherLink.toLabel.compareTo(fromLabel) == 0 && otherLink.normalLabel.compareTo(normalLabel) == 0);
	} 
	
	/**
	 * Needs both keys on this link. In the same direction, a match on either end's key is enough.
	 * Reversed, the other link's from key is compared with this link's to key, and the other way
	 * round. Empty keys on the other link never count.
	 */
	public boolean matchingKeys(MapLink otherLink) {
		return fromKey.length() > 0 && toKey.length() > 0 && ((getFromName().equals(otherLink.getFromName()) && getToName().equals(otherLink.getToName()) &&
			(otherLink.fromKey.length() != 0 && otherLink.fromKey.compareTo(fromKey) == 0 || (otherLink.toKey.length() != 0 && otherLink.toKey.compareTo(toKey) == 0))) ||
			(getFromName().equals(otherLink.getToName()) && getToName().equals(otherLink.getFromName()) &&
			(otherLink.fromKey.length() != 0 && otherLink.fromKey.compareTo(toKey) == 0 || (otherLink.toKey.length() != 0 && otherLink.toKey.compareTo(fromKey) == 0))));
	}
	
	/**
	 * Only auto-detected Ethernet links with an MLT-prefixed label at either end can match. Ends
	 * are resolved endpoint first. The other link must have an MLT-prefixed label equal to the
	 * label at the corresponding end, in either orientation.
	 */
	public boolean matchingMLT(MapLink otherLink) {
		if(type == L2_DIRECT && autoDetected) {
			if(fromLabel.startsWith("MLT") || toLabel.startsWith("MLT")) {
				String tmpFrom = fromNode.name;
				String tmpTo = toNode.name;
				String tmpFrom2 = otherLink.fromNode.name;
				String tmpTo2 = otherLink.toNode.name;
				if(fromEndpoint != null)
					tmpFrom = fromEndpoint;
				if(toEndpoint != null)
					tmpTo = toEndpoint;
				if(otherLink.fromEndpoint != null)
					tmpFrom2 = otherLink.fromEndpoint;
				if(otherLink.toEndpoint != null)
					tmpTo2 = otherLink.toEndpoint;
				return (tmpFrom.equals(tmpFrom2) && tmpTo.equals(tmpTo2) &&
					(otherLink.fromLabel.startsWith("MLT") && otherLink.fromLabel.compareTo(fromLabel) == 0 ||
					otherLink.toLabel.startsWith("MLT") && otherLink.toLabel.compareTo(toLabel) == 0)) ||
					(tmpFrom.equals(tmpTo2) && tmpTo.equals(tmpFrom2) &&
					(otherLink.fromLabel.startsWith("MLT") && otherLink.fromLabel.compareTo(toLabel) == 0 ||
					otherLink.toLabel.startsWith("MLT") && otherLink.toLabel.compareTo(fromLabel) == 0));
			}
		}
		return false;
	}
	
	/**
	 * The endpoint overrides the node name; without an endpoint, fromNode must be set.
	 */
	public String getFromName() {
		if(fromEndpoint != null)
			return fromEndpoint;
		
		return fromNode.name;
	}
	
	/**
	 * Returns an empty string when both the endpoint label and fromLabel are null.
	 */
	public String getFromLabel() {
		if(fromEndpointLabel != null)
			return fromEndpointLabel;
		else if(fromLabel != null)
			return fromLabel;
		else
			return "";
	}
	
	public String getToName() {
		if(toEndpoint != null)
			return toEndpoint;
		else
			return toNode.name;
	}
	
	public String getToLabel() {
		if(toEndpointLabel != null)
			return toEndpointLabel;
		else if(toLabel != null)
			return toLabel;
		else
			return "";
	}
	
	public void setLinkLabel(String s) {
		linkLabel = s;
		normalLabel = s;
	}

	/**
	 * Requires the exact same class and type. It then accepts any of three matches: the same
	 * normal label with endpoint-aware names and labels matching in either orientation, a matching
	 * MLT pair, or matching keys.
	 */
	public boolean equals(Object o) {
		if(o == null || o.getClass() != getClass())
			return false;
		MapLink otherLink = (MapLink) o;
		
		if(type != otherLink.type)
			return false;

		if(otherLink.normalLabel.equals(normalLabel) && ((getFromName().equals(otherLink.getFromName()) && getToName().equals(otherLink.getToName()) &&
			getFromLabel().equals(otherLink.getFromLabel()) && getToLabel().equals(otherLink.getToLabel())) ||
			(getFromName().equals(otherLink.getToName()) && getToName().equals(otherLink.getFromName()) &&
			getFromLabel().equals(otherLink.getToLabel()) && getToLabel().equals(otherLink.getFromLabel()))))
			return true;
		if(type == L2_DIRECT && autoDetected && ((fromLabel.startsWith("MLT") || toLabel.startsWith("MLT")) && matchingMLT(otherLink)))
			return true;
		if(fromKey.length() > 0 && toKey.length() > 0 && matchingKeys(otherLink))
			return true;

		return false;
	}
}
