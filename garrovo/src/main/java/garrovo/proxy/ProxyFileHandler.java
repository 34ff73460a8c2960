package garrovo.proxy;

import garrovo.node.Proxy;

import java.io.File;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.XMLFilterImpl;

public class ProxyFileHandler extends XMLFilterImpl
{
	/**
	 * Stays null in single-proxy mode, so getProxySet then returns null.
	 */
	private Vector proxyset = null;
	private Proxy proxy = null;
	
	private int attrsLength;
	
	private boolean foundProxy = false;
	private boolean fetchingAll = false;
	private boolean done = false;
	
	/**
	* Constructor for fetching all proxies.
	*/
	public ProxyFileHandler()
	{
		proxyset = new Vector();
		fetchingAll = true;
	}
	
	/**
	* Constructor for fetching only the specified proxy.
	*
	* @param proxy Proxy The Proxy to search for.  The Proxy.name field is
	* required to be populated.
	*/
	public ProxyFileHandler(Proxy proxy)
	{
		this.proxy = proxy;
	}
	
	/**
	* Get the set of proxies parsed from the file.
	*
	* @returns Vector The Vector contains Proxy objects.
	*/
	public Vector getProxySet()
	{
		return proxyset;
	}
	
	/**
	 * Fills proxy fields from proxy, argument and baudrates elements; once done is set, every
	 * later element is ignored.
	 */
	public void startElement(String namespaceURI, String localName,
    String qName, Attributes attributes)
	{
		if (done)
		{
			return;
		}
		
		attrsLength = attributes.getLength();
		
		if (localName.equalsIgnoreCase("proxyset") && proxyset == null && fetchingAll)
		{
			// nothing to do for the root element
		}
		else if (localName.equalsIgnoreCase("proxy"))
		{
			if (fetchingAll)
			{
				// add a new proxy to the set
				proxy = new Proxy();
			}
			else
			{
				// get all of the attribute values
				for (int i = 0; i < attrsLength; i++)
				{
					if (attributes.getLocalName(i).equalsIgnoreCase("name"))
					{
						// Comparison is case sensitive, unlike the element and attribute names.
						if (attributes.getValue(i).equals(proxy.name))
						{
							foundProxy = true;
						}
					}
				}
				
				// In single-proxy mode nothing is read from a non-matching proxy element.
				if (!foundProxy)
				{
					return;
				}
			}
			
			// get all of the attribute values
			for (int i = 0; i < attrsLength; i++)
			{
				if (attributes.getLocalName(i).equalsIgnoreCase("name"))
				{
					proxy.name = attributes.getValue(i);
				}
				else if (attributes.getLocalName(i).equalsIgnoreCase("method"))
				{
					try
					{
						// A non-numeric method or onlogout value is ignored and the previous value
						// kept.
						proxy.method = Integer.parseInt(attributes.getValue(i));
					}
					catch (NumberFormatException e)
					{
					}
				}
				else if (attributes.getLocalName(i).equalsIgnoreCase("onlogout"))
				{
					try
					{
						proxy.onlogout = Integer.parseInt(attributes.getValue(i));
					}
					catch (NumberFormatException e)
					{
					}
				}
				else if (attributes.getLocalName(i).equalsIgnoreCase("scriptfile"))
				{
					proxy.scriptFileName = attributes.getValue(i);
				}
				else if (attributes.getLocalName(i).equalsIgnoreCase("modempool"))
				{
					if (attributes.getValue(i).equalsIgnoreCase("true"))
					{
						proxy.modempool = true;
					}
				}
			}
		}
		else if (localName.equalsIgnoreCase("argument") && (foundProxy || fetchingAll))
		{
			String label = null;
			String variable = null;
			String value = "";
			boolean overwrite = false;
			
			// get all of the attribute values
			for (int i = 0; i < attrsLength; i++)
			{
				if (attributes.getLocalName(i).equalsIgnoreCase("label"))
				{
					label = attributes.getValue(i);
				}
				else if (attributes.getLocalName(i).equalsIgnoreCase("variable"))
				{
					variable = attributes.getValue(i);
				}
				else if (attributes.getLocalName(i).equalsIgnoreCase("value"))
				{
					value = attributes.getValue(i);
				}
				else if (attributes.getLocalName(i).equalsIgnoreCase("overwrite"))
				{
					// an existing field with the same variable gets replaced
					if (attributes.getValue(i).equalsIgnoreCase("true"))
					{
						overwrite = true;
					}
				}
			}
			
			if (label != null && variable != null)
			{
				if (overwrite)
				{
					proxy.removeField(variable);
				}
				
				proxy.addField(label, variable, value);
			}
		}
		else if (localName.equalsIgnoreCase("baudrates") && (foundProxy || fetchingAll))
		{
			// Defaults are applied first so a baudrates element with no speed attribute still
			// resets the list.
			proxy.setModemSpeeds(Proxy.defaultModemSpeeds);
			
			// get all of the attribute values
			for (int i = 0; i < attrsLength; i++)
			{
				if (attributes.getLocalName(i).equalsIgnoreCase("speed"))
				{	
					String speedList = attributes.getValue(i);
					
					if (speedList.equalsIgnoreCase("MSAT"))
					{
						proxy.setModemSpeeds(Proxy.msatModemSpeeds);
					}
					else if (speedList.equalsIgnoreCase("DEFAULT"))
					{
						proxy.setModemSpeeds(Proxy.defaultModemSpeeds);
					}
					else
					{
						// split it on the comma
						String[] speedArray = speedList.split("\\s*,\\s*");
						
						if (speedArray.length < 1)
						{
							proxy.setModemSpeeds(Proxy.defaultModemSpeeds);
						}
						else
						{
							proxy.setModemSpeeds(speedArray);
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * In single-proxy mode proxy is never null, so this runs at every proxy end tag, but nothing
	 * is added and done is set only after the match.
	 */
	public void endElement(String namespaceURI, String localName, String qName)
	{
		if (localName.equalsIgnoreCase("proxy") && proxy != null)
		{
			if (proxy.scriptFileName != null)
			{
				// get the proxy script text, too
				proxy.storedScript = new StoredScript(new File(garrovo.MainOptions.getProxyScriptFolder(), proxy.scriptFileName));
				proxy.getProxyScriptText();
			}
			
			// it will not automatically be added, even if foundProxy
			// so add it manually if fetching all
			if (fetchingAll && proxyset != null)
			{
				proxyset.add(proxy);
			}
			
			// if it is fetching only a single proxy and this is the one,
			// then halt the handler
			if (foundProxy && !fetchingAll)
			{
				done = true;
			}
		}
	}
}
