package garrovo.msat.nars;

import garrovo.msat.nars.xmlight.Document;
import garrovo.msat.nars.xmlight.Element;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Thin wrapper that appends a key to a configured script URL, fetches the XML reply and returns
 * the text of matching elements as a rows-by-columns array.
 */
public class SiteInfoQuery
{
	/* Variables. */
	String			siteNameQueryURL;
	String			miscInfoQueryURL;
	String			dataLineQueryURL;
	String			contactsQueryURL;
	
	String			contactsUpdateURL;
	String			datelineUpdateURL;
	String			switchInsertUpdateURL;
	String			deleteContactsURL;
	String	        deleteDateLineURL;
	
	/* Constructors. */
	public SiteInfoQuery()
	{	
	}
	
	
	public SiteInfoQuery(String siteNameQueryURL,
							String miscInfoQueryURL,
							String dataLineQueryURL,
							String contactsQueryURL)
	{
		this.siteNameQueryURL = siteNameQueryURL;
		this.miscInfoQueryURL = miscInfoQueryURL;
		this.dataLineQueryURL = dataLineQueryURL;
		this.contactsQueryURL = contactsQueryURL;
	}
	
	/* Each query appends its argument to the matching base URL
	   and collects the data of the elements with the given tag. */
	
	public String[][] siteNameQuery(String clliCode)
			throws MalformedURLException, IOException
	{
		// Each matching element yields one row with up to cols child values, so cols must match
		// what the callers index.
		return query(siteNameQueryURL, "SITE", clliCode, 3);
	}
	
	public String[][] miscInfoQuery(String clliCode)
			throws MalformedURLException, IOException
	{
		return query(miscInfoQueryURL, "SITEINFO", clliCode, 6);
	}
	
	public String[][] dataLineQuery(String clliCode)
			throws MalformedURLException, IOException
	{
		return query(dataLineQueryURL, "DIALNUMBERS", clliCode, 1);
	}
	
	public String[][] contactsQuery(String clliCode)
			throws MalformedURLException, IOException
	{
		return query(contactsQueryURL, "CONTACT", clliCode, 3);
	}
	
	/**
	 * Update and delete calls reuse query for the request. Their parsed result is returned but
	 * ignored by NarsDataBaseModel.
	 */
	public String[][] contactsUpdate(String clliCode)
	throws MalformedURLException, IOException
	{
		return query(contactsUpdateURL, "UPDATECONTACT", clliCode, 1);
	}
	
	public String[][] dateLineUpdate(String clliCode)
	throws MalformedURLException, IOException
	{
		return query(datelineUpdateURL, "UPDATEDATALINE", clliCode, 1);
	}
	
	public String[][] switchInsertUpdate(String clliCode)
	   throws MalformedURLException, IOException
	{
	    	return query(switchInsertUpdateURL, "UPDATEDATALINE", clliCode, 1);
	}
	
	public String[][] deleteContacts(String clliCode)
	  throws MalformedURLException, IOException
	{
	    	return query(deleteContactsURL, "UPDATEDATALINE", clliCode, 1);
	}
	
	public String[][] deleteDataLine(String clliCode)
	 throws MalformedURLException, IOException
	{
		return query(deleteDateLineURL, "UPDATEDATALINE", clliCode, 1);
	}
	
	/* These set the base URLs of the query scripts. */
	
	public void setSiteNameQuery(String newQuery)
	{
		siteNameQueryURL = newQuery;
	}
	
	public void setMiscInfoQuery(String newQuery)
	{
		miscInfoQueryURL = newQuery;
	}
	
	public void setDataLineQuery(String newQuery)
	{
		dataLineQueryURL = newQuery;
	}
	
	public void setContactsQuery(String newQuery)
	{
		contactsQueryURL = newQuery;
	}
	
	public void setUpdateContactsQuery(String newQuery)
	{
		contactsUpdateURL = newQuery;	
	}
	
	public void setUpdateDatelineQuery(String newQuery)
	{
		datelineUpdateURL = newQuery;	
	}
	
	public void setswitchInsertUpdateQuery(String newQuery)
	{
		switchInsertUpdateURL = newQuery;	
	}
	
	public void setDeleteContactsURLQuery(String newQuery)
	{
		deleteContactsURL = newQuery;	
	}
	
	public void setDeleteDatelineQuery(String newQuery)
	{
		deleteDateLineURL = newQuery;	
	}
	
	// Functions : protected String[][] query(...)
	// This function is being called by all the other functions
	// present in this class----------------------
	protected String[][] query(String queryString, String tag, String key, int cols)
			throws MalformedURLException, IOException
	{
		/* Variables. */
	
		Document					doc;
		String						results[][] = null;
		Element						root, tagElement, child;
		Vector						tagged;
		Hashtable					index;
		int							numResults;
	
		/* Fetch and parse the document. */
		doc = new Document(queryString + key);
		
		
		/* Get the root, and build the index. */
	
		root = doc.getDocumentRoot();
		
		index = root.buildIndex();
	
		/* Find all the tagged <tag> elements. */
	
		tagged = (Vector) index.get(tag);
	
		/* Set the number of results and create the return array. */
	
		if (tagged != null)
		{
			numResults = tagged.size();
			// For example, 2 CONTACT elements with cols 3 give a 2x3 array; extra children past
			// the third are skipped by the m < cols bound.
			results = new String[numResults][cols];
		
			/* Get all the data. */
			/*----- here check the child---
				if is a text element
					get the data from the vector.
				else if data is present
					get the child.
					check if its a text element
					if is get the data into the vector.
					else set it to an empty string
				-------------*/
			for (int i = 0; i < numResults; i++)
			{
				tagElement = (Element) tagged.elementAt(i);
		
				/* Get the data of each child. */
		
				int m = 0;
				while(tagElement.getElementData() != null && tagElement.getElementData().size() > m && m < cols) 
				{
					child = (Element)tagElement.getElementData().elementAt(m);
					// A child is either direct text or a wrapper whose first child holds the text.
					// Any other shape, or an empty wrapper, gives "".
					if (child.isTextElement()) 
					{
						results[i][m] = (String) (child.getElementData().elementAt(0));
					} else if(child.getElementData().size() > 0) {
						child = (Element) child.getElementData().elementAt(0);
						if(child.isTextElement()) {
							if(child.getElementData().size() > 0){
								results[i][m] = (String) (child.getElementData().elementAt(0));
							} else {
								results[i][m] = "";
							}
						} else {
							results[i][m] = "";
						}
					} else {
						results[i][m] = "";
					}
				m++;
				} //while loop ends
			} // for loop ends
		} // if tagged != null closes
		
		// Closing happens only on the normal path; an exception from parsing or indexing leaves
		// the stream open.
		doc.close();
		doc = null;
		root = null;
		return results;	
	}
}
