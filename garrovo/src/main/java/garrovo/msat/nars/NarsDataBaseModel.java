/*
 * Looks up a site by key through SiteInfoQuery and turns the returned string tables into
 * NarsRecord objects. It also sends contact, data line and switch updates or deletions as
 * URL-encoded queries. One shared instance is built on the first getInstance call, which reads the
 * lookup base URLs and host from Preferences. Each query call rebuilds records: first one record
 * per site row, then, for a single match only, misc info, contacts and data lines are merged into
 * that one record.
 */
package garrovo.msat.nars;

import garrovo.msat.Preferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

public class NarsDataBaseModel 
{
    /**
     * Shared instance, created on the first getInstance call and reused by every later call.
     */
    private static NarsDataBaseModel model = null;
    private SiteInfoQuery narsQuery = null;
    private Preferences msatPrefs = null;
    /**
     * Records from the latest query. The Vector is replaced rather than cleared, so a Vector
     * returned earlier keeps its contents.
     */
    private Vector records = new Vector();
    /**
     * The constructor always replaces this with the WebQueryserver.address preference.
     */
    private String narsHost = "nars-host.example";
    
    /**
     * Only the four lookup URLs are set here; the update and delete base URLs are set on each call
     * of the methods below.
     */
    protected NarsDataBaseModel()
    {
        msatPrefs = Preferences.getInstance();
        narsQuery = new SiteInfoQuery();
        narsQuery.setSiteNameQuery(msatPrefs.getProperty("HttpSearch.NARS.SiteNameLookupQuery"));
       	narsQuery.setMiscInfoQuery(msatPrefs.getProperty("HttpSearch.NARS.MiscInfoLookupQuery"));
        narsQuery.setContactsQuery(msatPrefs.getProperty("HttpSearch.NARS.ContactsLookupQuery"));
        narsQuery.setDataLineQuery(msatPrefs.getProperty("HttpSearch.NARS.DataLineLookupQuery"));
        
        narsHost = msatPrefs.getProperty("WebQueryserver.address");
    }
    
    public static NarsDataBaseModel getInstance()
    {
        if (model == null)
        {
            model = new NarsDataBaseModel();
        }
        
        // Every getInstance call replaces records with an empty Vector, even when the instance
        // already existed.
        model.records = new Vector();
        return model;
    }
    
    
    /**
     * Returns one record per site row. Misc info, contacts and data lines are fetched only when
     * exactly one site matched, and they are attached to the first record.
     */
    public Vector query(String key) throws IOException
    {
        records = new Vector();
        // Each row returned by siteNameQuery has three cells, because it asks SiteInfoQuery.query
        // for three columns; the result is null when no SITE element came back.
        String[][] siteInfo = narsQuery.siteNameQuery(key);
        setSiteInfo(siteInfo);
        if (siteInfo != null)
        {
            // A null or empty site result skips the detail queries, since setMiscInfo, setContacts
            // and setDataLines read records.elementAt(0), which throws when no site record was
            // added.
            if (siteInfo.length == 1)
            {
                // Details are only fetched for a single switch
                
                // Get the misc info
                String[][] miscInfo = narsQuery.miscInfoQuery(key);
                setMiscInfo(miscInfo);
                
                // Get the contacts
                String[][] contacts = narsQuery.contactsQuery(key);
                setContacts(contacts);
                
                // Get the data lines
                String[][] datalines = narsQuery.dataLineQuery(key);
                setDataLines(datalines);
            }
        }
        return records;
    }
    
    
    /**
     * Builds one NarsRecord per row, matching column j against the constants, so any column past
     * NORTELID (2) is ignored. Cells the response did not fill are null in the array and replace
     * the "" defaults.
     */
    private void setSiteInfo(String[][] siteInfo)
    {
        if (siteInfo != null)
        {
            for (int i = 0; i < siteInfo.length; i++)
            {
                NarsRecord record = new NarsRecord();
                
                for (int j = 0; j < siteInfo[i].length; j++)
                {
                    
                    switch(j)
                    {
                        case NarsRecord.CLLI:
                            record.clli = siteInfo[i][NarsRecord.CLLI];
                            break;
                            
                        case NarsRecord.SITENAME:
                            record.siteName = siteInfo[i][NarsRecord.SITENAME];
                            break;
                            
                        case NarsRecord.NORTELID:
                            record.jalnovelID = siteInfo[i][NarsRecord.NORTELID];
                            break;
                    }
                }
                
                records.add(record);
            }
        }
    }
    
    
    /**
     * Reads only the first row and merges it into the first record; the six columns from
     * miscInfoQuery map one to one onto indices 0 to 5.
     */
    private void setMiscInfo(String[][] miscInfo)
    {
        if (miscInfo != null)
        {
            NarsRecord record = (NarsRecord) records.elementAt(0);
                for (int j = 0; j < miscInfo[0].length; j++)
                {
                    
                    switch(j)
                    {
                        case NarsRecord.MARKET:
                            record.market = miscInfo[0][NarsRecord.MARKET];
                            break;
                            
                        case NarsRecord.LOADSTAT:
                            record.loadStat = miscInfo[0][NarsRecord.LOADSTAT];
                            break;
                            
                        case NarsRecord.BCSLEVEL:
                            record.bcsLevel = miscInfo[0][NarsRecord.BCSLEVEL];
                            break;
                            
                        case NarsRecord.SITEKEY:
                            record.siteKey = miscInfo[0][NarsRecord.SITEKEY];
                            break;
                            
                        case NarsRecord.FCCREP:
                            record.fccReportable = miscInfo[0][NarsRecord.FCCREP];
                            break;
                        
                        case NarsRecord.TARGET:
                            // TARGET is the last case, so the absence of a break here changes
                            // nothing.
                            record.target = miscInfo[0][NarsRecord.TARGET];
                    }
                }
        }
    }
    
    
    /**
     * Each contact row becomes a Contact appended to the first record's contacts, in response
     * order.
     */
    private void setContacts(String[][] contacts)
    {
        if (contacts != null)
        {
            NarsRecord record = (NarsRecord) records.elementAt(0);
            for (int i = 0; i < contacts.length; i++)
            {
                Contact contact = new Contact();
                for (int j = 0; j < contacts[i].length; j++)
                {
                    
                    // NAME and NUMBER have no break. At j = 0 control sets number, then runs on to
                    // set type. At j = 1 only type is set. At j = 2 it sets name and then repeats
                    // number and type. Each field still ends up taken from its own column.
                    switch(j)
                    {
                        case Contact.NAME:
                            contact.name = contacts[i][Contact.NAME];
                            
                        case Contact.NUMBER:
                            contact.number = contacts[i][Contact.NUMBER];
                            
                        case Contact.TYPE:
                            contact.type = contacts[i][Contact.TYPE];
                            break;
                    }
                }
                
                record.contacts.add(contact);
            }
        }
    }
    
    
    /**
     * Adds column 0 of each data line row to the first record's dialNumbers, in order;
     * dataLineQuery asks for only one column.
     */
    private void setDataLines(String[][] datalines)
    {
        if (datalines != null)
        {
            NarsRecord record = (NarsRecord) records.elementAt(0);
            for (int j = 0; j < datalines.length; j++)
            {
                record.dialNumbers.add(datalines[j][0]);
            }
        }
    }
    
    /**
     * The base URL is joined straight to narsHost with no slash, so the configured address must
     * end with one. Arguments are URL-encoded before they are added to the query string.
     */
    public void updateContact(String clli, String contact)
        throws java.net.MalformedURLException, java.io.IOException
    {
    	// The base URL is rebuilt on every call from narsHost. For example, clli "AB CD" and
    	// contact "x&y" give ...?target=AB+CD&target2=x%26y.
    	narsQuery.setUpdateContactsQuery("http://" + narsHost + "nars_update_contact.pl?target=");
    	narsQuery.contactsUpdate( encode(clli) + "&target2=" + encode(contact));
    }
    
    public void updateDataLine(String clli, String line)
        throws java.net.MalformedURLException, java.io.IOException
    {
    	// Follows the same pattern as updateContact but for a data line; the String[][] returned
    	// by the call is discarded.
    	narsQuery.setUpdateDatelineQuery("http://" + narsHost + "nars_update_dataline_list.pl?target=");
    	narsQuery.dateLineUpdate( encode(clli) + "&target2=" + encode(line));
    }
    
    public void updateClliDetails(String clli, String siteKey, String target, String bcsLevel, String siteName) 
        throws java.net.MalformedURLException, java.io.IOException
    {
    	// Sends target through target6 in order; target4 is always sent empty and is the only
    	// parameter not encoded.
    	narsQuery.setswitchInsertUpdateQuery("http://" + narsHost + "nars_update_switch_info.pl?target=");
    	narsQuery.switchInsertUpdate( encode(clli) + "&target2=" + encode(siteKey) +
    	                              "&target3=" + encode(target) + "&target4=" + "" 
    	                              + "&target5=" + encode(bcsLevel) + "&target6=" + encode(siteName));    
    }
    
    
     /**
      * Uses the same two-parameter form as updateDataLine, sent to the delete script.
      */
     public void deleteDataLine(String clli, String line)
        throws java.net.MalformedURLException, java.io.IOException
    {
    	narsQuery.setDeleteDatelineQuery("http://" + narsHost + "nars_delete_dataline_list.pl?target=");
    	narsQuery.deleteDataLine( encode(clli) + "&target2=" + encode(line));
   	    
    }
    
     /**
      * Uses the same two-parameter form as updateContact, sent to the contact delete script.
      */
     public void deleteContact(String clli, String contact)
        throws java.net.MalformedURLException, java.io.IOException
    {
    	narsQuery.setDeleteContactsURLQuery("http://" + narsHost + "nars_delete_contact.pl?target=");
    	narsQuery.deleteContacts(encode(clli) + "&target2=" + encode(contact));
    }

    /**
     * String.valueOf turns a null argument into the text "null", so a null value is sent as that
     * word rather than failing. Spaces become "+" under URLEncoder's rules.
     */
    private static String encode(String value) throws UnsupportedEncodingException
    {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

}
