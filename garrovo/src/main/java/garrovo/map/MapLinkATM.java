/*
 * Specializes a link for ATM connections, filling end labels, endpoints and metrics from
 * discovered elements. update decides which element describes which node, then tries each element
 * kind by cast, and a later successful cast overrides an earlier label. Every constructor except
 * the stream ones forces type to ATM; the single-stream constructor keeps the type the base class
 * read from the stream.
 */
package garrovo.map;

import java.io.DataInputStream;

public class MapLinkATM extends MapLink {
	static final long serialVersionUID = -3130024195004092117L;
	
	public MapLinkATM() { 
		type = ATM;
	}

	public MapLinkATM(MapLink link) {
		super(link);
		type = ATM;
	}
	
	public MapLinkATM(MapNode _fromNode, MapNode _toNode) {
		super(_fromNode, _toNode);
		type = ATM;
	}
	
	public MapLinkATM(MapNode _fromNode, MapNode _toNode, MapElement fromInfo, MapElement toInfo) {
		super(_fromNode, _toNode, fromInfo, toInfo);
		type = ATM;
	}
	
	public MapLinkATM(int version, DataInputStream in) {
		super(version, in);
	}
	
	public MapLinkATM(MapLink link, int version, DataInputStream in) {
		super(link);
	}

	/**
	 * Unlike the base version, fromInfo must be non-null and the link is not marked auto-detected.
	 * If fromInfo's node name matches neither node, nothing changes.
	 */
	public void update(MapElement fromInfo, MapElement toInfo) {
		// In this branch fromInfo describes fromNode's side and toInfo the far side.
		if(fromInfo.nodename.equals(fromNode.name)) {
			if(fromInfo instanceof PnniAddress)
				fromEndpoint = fromInfo.nodename;
			// Each inner cast applies only when the element is of that kind. A PassportATM label
			// is replaced by a PnniAddress one when the node type is not 5, and either is replaced
			// by an IpPort interface name. toLabel comes from the PassportATM's remote interface.
			try {
				try {
					fromLabel = "A" + ((PassportATM) fromInfo).atmif;
				}
				catch (ClassCastException e) { }
				if(fromNode.nodeType != 5) {
					try {
						fromLabel = "A" + ((PnniAddress) fromInfo).atmif;
					}
					catch (ClassCastException e) { }
				}
				try {
					fromLabel = ((IpPort) fromInfo).interfacename;
				}
				catch (ClassCastException e) { }
				try {
					fromEndpoint = ((PnniAddress) fromInfo).nodename;
					fromEndpointLabel = "A" + ((PnniAddress) fromInfo).atmif;
				}
				catch (ClassCastException e) { }
				try {
					toLabel = "A" + ((PassportATM) fromInfo).remoteAtmif;
				}
				catch (ClassCastException e) { }

				if(toNode.nodeType != 5) {
					try {
						toLabel = "A" + ((PnniAddress) toInfo).atmif;
					}
					catch (ClassCastException e) { }
				}
				try {
					toEndpoint = ((PnniAddress) toInfo).nodename;
					toEndpointLabel = "A" + ((PnniAddress) toInfo).atmif;
				}
				catch (ClassCastException e) { }
				try {
					toLabel = ((IpPort) toInfo).interfacename;
				}
				catch (ClassCastException e) { }
				// If fromInfo is not a PassportATM, this cast throws into the outer catch, leaving
				// interface type and util unchanged while the labels set above remain.
				interfaceType = ((PassportATM) fromInfo).interfaceType;
				util = ((PassportATM) fromInfo).util;
			}
			catch (ClassCastException e) {}
		}
		else if(fromInfo.nodename.equals(toNode.name)) {
			if(toInfo instanceof PnniAddress)
				fromEndpoint = toInfo.nodename;
			try {
				try {
					fromLabel = "A" + ((PassportATM) toInfo).atmif;
				}
				catch (ClassCastException e) { }
				if(fromNode.nodeType != 5) {
					try {
						fromLabel = "A" + ((PnniAddress) toInfo).atmif;
					}
					catch (ClassCastException e) { }
				}
				try {
					fromLabel = ((IpPort) toInfo).interfacename;
				}
				catch (ClassCastException e) { }
				try {
					fromEndpoint = ((PnniAddress) toInfo).nodename;
					fromEndpointLabel = "A" + ((PnniAddress) toInfo).atmif;
				}
				catch (ClassCastException e) { }
				try {
					toLabel = "A" + ((PassportATM) toInfo).remoteAtmif;
				}
				catch (ClassCastException e) { }
				if(toNode.nodeType != 5) {
					try {
						toLabel = "A" + ((PnniAddress) fromInfo).atmif;
					}
					catch (ClassCastException e) { }
				}
				try {
					toLabel = ((IpPort) fromInfo).interfacename;
				}
				catch (ClassCastException e) { }
				try {
					toEndpoint = ((PnniAddress) fromInfo).nodename;
					toEndpointLabel = "A" + ((PnniAddress) fromInfo).atmif;
				}
				catch (ClassCastException e) { }
				interfaceType = ((PassportATM) toInfo).interfaceType;
				util = ((PassportATM) toInfo).util;
			}
			catch (ClassCastException e) {}
		}
	}
	
	/**
	 * Shows the endpoints and their labels when a from endpoint is set, otherwise the names and
	 * end labels.
	 */
	public String toString() {
		if(fromEndpoint == null)
			return from + " " + fromLabel + " to " + to + " " + toLabel;
		else
			return fromEndpoint + " " + fromEndpointLabel + " to " + toEndpoint + " " + toEndpointLabel;
	}
	
	public void flipEnds() {
		super.flipEnds();
	}

}
