/*
 * Rebuilds a saved chart from SAX parse events by creating items and connectors as their elements
 * open, then joining them when the root element closes. Each item or connector element yields a
 * new object whose attributes are copied in, and text attributes are URL-decoded. Items are added
 * to the draw panel at once, while connectors only record the ids of their end items. When the
 * flowchart element ends, those ids are matched against every parsed item, so an item may appear
 * before or after the connectors that name it. Numeric attributes go through Integer.parseInt, so
 * a non-numeric value throws out of the handler.
 */
package garrovo.flowchart;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.XMLFilterImpl;

public class FlowchartContentHandler extends XMLFilterImpl {

	/**
	 * Scratch references to the element being built, reused as loop variables while linking in
	 * endElement.
	 */
	private FlowchartItem item;
	private FlowchartConnector con;
	private int attrsLength;
	private FlowchartDrawPanel drawPanel;
	/**
	 * Every connector and item parsed so far, kept until the closing flowchart tag links them by
	 * id.
	 */
	private Vector connectors;
	private Vector items;

	public FlowchartContentHandler(FlowchartDrawPanel drawPanel) {
		this.drawPanel = drawPanel;
		items = new Vector();
		connectors = new Vector();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {
		if (localName.equalsIgnoreCase("flowchart")) {

				// Only the password attribute is read from the root; any other attribute on it is
				// ignored.
				attrsLength = attributes.getLength();
				for (int i = 0; i < attrsLength; i++) {
					if (attributes.getLocalName(i).equalsIgnoreCase("password"))
						drawPanel.chartPassword = attributes.getValue(i);
				}

		} else if (localName.equalsIgnoreCase("item")) {
			item = new FlowchartItem(drawPanel);

			attrsLength = attributes.getLength();
			for (int i = 0; i < attrsLength; i++) {

				if (attributes.getLocalName(i).equalsIgnoreCase("id")) {
					item.id = Integer.parseInt(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equalsIgnoreCase("type")) {
					item.setType(Integer.parseInt(attributes.getValue(i)));
				} else if (attributes.getLocalName(i).equalsIgnoreCase("x")) {
					item.setX(Integer.parseInt(attributes.getValue(i)));
				} else if (attributes.getLocalName(i).equalsIgnoreCase("y")) {
					item.setY(Integer.parseInt(attributes.getValue(i)));
				} else if (attributes.getLocalName(i).equalsIgnoreCase("actiontype")) {
					item.setAction(Integer.parseInt(attributes.getValue(i)), drawPanel.parentFrame);
				} else if (attributes.getLocalName(i).equalsIgnoreCase("linkedchart")) {
					item.setLinkedChart(URLDecoder.decode(attributes.getValue(i)), drawPanel.parentFrame);
				} else if (attributes.getLocalName(i).equalsIgnoreCase("shortlabel")) {
					try {
						item.setShortLabel(URLDecoder.decode(attributes.getValue(i), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("description")) {
					try {
						item.setDescription(URLDecoder.decode(attributes.getValue(i), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
					}
				} else if (attributes.getLocalName(i).equalsIgnoreCase("commands")) {
					try {
						item.commands = URLDecoder.decode(attributes.getValue(i), "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
				}

			}
			// The item is registered with the panel as soon as its tag opens, before any connector
			// is linked to it.
			drawPanel.addItem(item);
			items.add(item);
		} else if (localName.equalsIgnoreCase("connector")) {
			con = new FlowchartConnector(drawPanel);
			attrsLength = attributes.getLength();
			for (int i = 0; i < attrsLength; i++) {

				// Ids are stored rather than resolved here because the matching item may not have
				// been parsed yet. Attributes missing from the tag leave fromid and toid at -1 and
				// both anchors at 0, which is ANCHOR_NONE.
				if (attributes.getLocalName(i).equalsIgnoreCase("fromitem"))
					con.fromid = Integer.parseInt(attributes.getValue(i));
				if (attributes.getLocalName(i).equalsIgnoreCase("fromanchor"))
					con.fromAnchor = Integer.parseInt(attributes.getValue(i));
				if (attributes.getLocalName(i).equalsIgnoreCase("toitem"))
					con.toid = Integer.parseInt(attributes.getValue(i));
				if (attributes.getLocalName(i).equalsIgnoreCase("toanchor"))
					con.toAnchor = Integer.parseInt(attributes.getValue(i));
				if (attributes.getLocalName(i).equalsIgnoreCase("label")) {
					try {
						con.setLabel(URLDecoder.decode(attributes.getValue(i), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
					}
				}
			}

			connectors.add(con);
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) {
		if (localName.equalsIgnoreCase("flowchart")) {
			for (int i = 0; i < connectors.size(); i++) { //for each flowchart connector
				con = (FlowchartConnector) connectors.get(i);
				for (int j = 0; j < items.size(); j++) { //check each flowchart item to find matches
					item = (FlowchartItem) items.get(j);
					// The source item takes the connector through addConnector, and the target
					// item takes it through addFromConnector.
					if (item.id == con.fromid) {
						con.fromItem = item;
						item.addConnector(con);
					} else if (item.id == con.toid) {
						con.toItem = item;
						item.addFromConnector(con);
					}
				}
			}
			//decide where to display each item's description.
			for (int i = 0; i < items.size(); i++) {
				// Runs only after every connector has been linked.
				item = (FlowchartItem) items.get(i);
				item.decideDescriptionPosition();
			}
		}
	}

}
