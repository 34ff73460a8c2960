/*
 * Parses an XML document from a given stream or by fetching a URL, and keeps the parsed root
 * element and the underlying stream. Index and lookup calls delegate to the root, and close shuts
 * the stream. The open overloads do nothing and return -1.
 */
package garrovo.msat.nars.xmlight;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Document extends DocumentParser
{
  Element		documentRoot;
  InputStream documentStream = null;
  
  public Document(InputStream inStream)
  {
    super(inStream);
    // parse runs straight after super, reading through the parser set up with this stream; unlike
    // the URL constructor, parseHeader is not called here.
    documentStream = inStream;
    documentRoot = parse();
  }
  
  public Document(String urlLoc) throws MalformedURLException, IOException
  {
	super(urlLoc);
	
    // The connection is opened only after super(urlLoc). The inherited in field must be set before
    // parseHeader and parse run, because both read from it.
    URL docUrl = new URL(urlLoc);
	URLConnection docConnection = docUrl.openConnection();
	documentStream = docConnection.getInputStream();
	
  	in = new BufferedInputStream(documentStream);
  	parseHeader();
  	documentRoot = parse();
  }
  
  public int open(URL url)
  {
  	return (-1);
  }
  
  public int open(String path,String file)
  {
  	return (-1);
  }

  public int open(String doctext)
  {
  	return (-1);
  }

  public int open(InputStream stream)
  {
  	return (-1);
  }
    
  /* Get / set the document root. */
  
  public Element getDocumentRoot()
  {
  	return (documentRoot);
  }
  
  
  public void setDocumentRoot(Element e)
  {
  	documentRoot = e;
  }
  
  /* Build an index into the elements. */
  
  public Hashtable buildIndex()
  {
  	Hashtable			index;
  	
  	if ((index = documentRoot.buildIndex()) != null)
  		return (index);
  	else
	  	return (null);
  }
  
  /* Convenience routine. */
  
  public Vector findIndexedElements(String tagName)
  {
  	Vector				elements;
  	
  	elements = documentRoot.findIndexedElements(tagName);
  	return (elements);
  }
  
  /**
   * Closes the raw connection stream or the stream that was passed in, not the buffered wrapper;
   * an IOException raised on close is ignored.
   */
  public void close() 
  {
	try
	{
		documentStream.close();
	}
	catch(IOException ioe)
	{
	}

  }
  
  /* Manual test: parse a sample document and print its SITEINFO data. */
  
  public static void main(String[] args)
  {
	// Manual check that prints the tag tree and, for each SITEINFO element, the data of its first
	// child's first child. It then waits for a key press before exiting.
	try
	{
		Document doc = new Document("http://203.0.113.10/cgi-bin/GWS/NARS/nars_switch_info.pl?target=LNNGMIMNDS0");
		Element root = doc.getDocumentRoot();
		System.out.println(root.getTagName());
		doc.treeprint(root, "");
		System.out.println("_________________________");
		Hashtable index = root.buildIndex();
		Vector tagged = (Vector) index.get("SITEINFO");
		Enumeration elements = tagged.elements();
		while (elements.hasMoreElements())
		{
			Element tagElement = (Element) elements.nextElement();
			System.out.println(((Element) ((Element) tagElement.getElementData().elementAt(0)).getElementData().elementAt(0))
					.getElementData());
		}
		try
		{
			System.in.read();
		}
		catch(IOException readError)
		{
		}
	}
	catch(MalformedURLException mue)
	{
		System.out.println("Malformed url exception:" + mue);
	}
	catch(IOException ioe)
	{
		System.out.println("IOException " + ioe);
	}
  }
}
