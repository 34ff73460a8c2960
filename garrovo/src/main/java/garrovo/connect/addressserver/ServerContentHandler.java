package garrovo.connect.addressserver;

import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an address server reply:
 * <pre>
 * &lt;response queryIndex="3" truncated="false"&gt;
 *   &lt;device name="..." address="..." type="..." user="..." site="..." region="..." siteid="..." connect="ssh"/&gt;
 *   &lt;book name="..."/&gt; &lt;type name="..."/&gt; &lt;region name="..."/&gt; &lt;site name="..."/&gt;
 * &lt;/response&gt;
 * </pre>
 * A list query is answered with devices, a filter query with books, types, regions and sites.
 */
public class ServerContentHandler extends DefaultHandler
{
	/** The devices found, as NodeInfo objects. */
	public Vector devices = new Vector();

	public Vector books = new Vector();

	public Vector types = new Vector();

	public Vector regions = new Vector();

	public Vector sites = new Vector();

	/** Whether the server cut the device list short. */
	public boolean truncated = false;

	/** The query index the server echoes back, -1 if it sent none. */
	public int queryIndex = -1;

	public ServerContentHandler()
	{
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
	{
		if (localName.equalsIgnoreCase("response"))
		{
			String index = attributes.getValue("queryIndex");
			if (index != null)
			{
				try
				{
					queryIndex = Integer.parseInt(index.trim());
				}
				catch (NumberFormatException e)
				{
				}
			}
			truncated = "true".equalsIgnoreCase(attributes.getValue("truncated"));
		}
		else if (localName.equalsIgnoreCase("device"))
		{
			NodeInfo ni = new NodeInfo();
			ni.name = attributes.getValue("name");
			ni.address = attributes.getValue("address");
			ni.user = attributes.getValue("user");
			ni.site = attributes.getValue("site");
			ni.region = attributes.getValue("region");
			ni.siteid = attributes.getValue("siteid");
			if (attributes.getValue("type") != null)
			{
				ni.nodeType = NodeManager.getNodeType(attributes.getValue("type"));
				ni.nodeSubType = NodeManager.getNodeSubType(attributes.getValue("type"));
			}
			if ("ssh".equalsIgnoreCase(attributes.getValue("connect")))
			{
				ni.connectType = NodeInfo.CONNECT_SSH;
			}
			devices.add(ni);
		}
		else if (localName.equalsIgnoreCase("book"))
		{
			books.add(attributes.getValue("name"));
		}
		else if (localName.equalsIgnoreCase("type"))
		{
			types.add(attributes.getValue("name"));
		}
		else if (localName.equalsIgnoreCase("region"))
		{
			regions.add(attributes.getValue("name"));
		}
		else if (localName.equalsIgnoreCase("site"))
		{
			sites.add(attributes.getValue("name"));
		}
	}
}
