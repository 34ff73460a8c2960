package garrovo.connect.addressserver;

import garrovo.ArgRunnable;
import garrovo.Controller;
import garrovo.MainOptions;
import garrovo.connect.norpass.NorpassProtectedServer;
import garrovo.node.NodeInfo;

import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The class which implements CLI address server functionality.
 */
public class AddressServer implements Comparable<AddressServer>
{

	public String name = null;

	public String address = null;

	// Holds the last query, to prevent redundant queries from being processed
	public String lastQuery = null;

	/**
	 * Use an HTTP GET request to access the server.
	 */
	public static final int HTTP_GET = 0;

	/**
	 * Use an HTTP POST request to access the server.
	 */
    public static final int HTTP_POST = 1;

	/**
	 * Use a web service request to access the server.
	 */
    public static final int WEBSERVICE = 2;

	/**
	 * The way to access the server - see the HTTP_GET, HTTP_POST, and WEBSERVICE constants
	 */
    public int mode = HTTP_GET;

	/**
	 * A Hashtable of device NodeInfo objects that have been retrieved from the server,
	 * indexed by the node names.
	 */
    protected Hashtable<String, NodeInfo> cachedNodeInfo = null;

	// A Vector of objects that that wish to be notified when information from the server
	// becomes available
	private Vector listeners = new Vector();

	// The frame from which the server request is made.
	private Window parentFrame = null;

	// The number of server requests currently in progress.
	private int inProgressCount = 0;

	// A counter that assigns an ID to each request.
	private int queryIndex = 0;

	// The ID of the most recent list query, assigned by the queryIndex variable above,
	// used to ignore the results of older list queries.
	private int lastListQueryIndex = -1;

	// A similar index used to keep track of filter-related queries
	private int lastFilterQueryIndex = -1;

	private File filterFile = null;

	// An object used to force serial processing of queries, so that a more recent query
	// result cannot be overwritten by an older one
	private Object queryLockObject = new Object();

	/**
	 * Empty constructor
	 */
	public AddressServer()
	{
	}

	/**
	 * Constructor allowing the server name and address to be set
	 */
	public AddressServer(String name, String address)
    {
        this.name = name;
        this.address = address;
    }

	/**
	 * Constructor allowing the server address to be set.
	 */
    public AddressServer(String address)
    {
        this.address = address;
    }

	/**
	 * Constructor allowing the server address and a parent frame to be set.
	 */
    public AddressServer(String address, Frame parentFrame)
    {
        this.address = address;
        this.parentFrame = parentFrame;
    }

	/**
	 * Add an AddressServerListener object that will be notified when data becomes
	 * available.
	 */
    public void addAddressServerListener(AddressServerListener csl)
    {
        listeners.add(csl);
    }

	/**
	 * Remove an AddressServerListener object from the list of those that are notified
	 * of available data.
	 */
    public void removeAddressServerListener(AddressServerListener csl)
    {
        listeners.remove(csl);
    }

	/**
	 * Set the server address
	 */
    public void setAddress(String address)
    {
        this.address = address;
    }

	/**
	 * Set a frame to be used for future server calls.
	 */
    public void setParentFrame(Window parentFrame)
    {
        this.parentFrame = parentFrame;
    }

	/**
	 * Cache a NodeInfo object, so that findNode need not ask the server for it.
	 */
    public void addCachedNodeInfo(NodeInfo ni)
    {
        // The table is created on first use. Its key is ni.name, so a later node with the same
        // name replaces the earlier one, and Hashtable rejects a null name with a
        // NullPointerException.
        if (cachedNodeInfo == null)
        {
            cachedNodeInfo = new Hashtable<String, NodeInfo>();
        }
        // The node is stamped with this server's name so that nodes found later can be traced back
        // to this server.
        ni.addressServerName = this.name;
        cachedNodeInfo.put(ni.name, ni);
    }

	/**
	 * Deletes the cached filter file.
	 */
    public void clearFilterCache()
    {
        if(filterFile != null)
        {
            // The reference is kept after deletion, but canRead then fails, so the next getFilters
            // call asks the server again.
            filterFile.delete();
        }
    }

	/**
	 * Looks up and returns a NodeInfo object for a particular node name.
	 * First, the in-mem cache is checked.  If no match is found there,
	 * the server is accessed.
	 */
	public NodeInfo findNode(String name, Controller controller)
	{
		// A cache hit returns at once with no server call, so an entry added through
		// addCachedNodeInfo takes precedence over what the server would return for that name.
		if( cachedNodeInfo != null )
		{
			NodeInfo ni = cachedNodeInfo.get(name);
			if(ni != null)
			{
				return ni;
			}
		}

		// Unlike listDevices, this lookup runs on the caller's thread and is not serialized by
		// queryLockObject.
		NorpassProtectedServer norpassProtectedServer = new NorpassProtectedServer();
		norpassProtectedServer.setParentFrame(controller.mainFrame);
		norpassProtectedServer.setDefaultUserid( MainOptions.prefsNode.get("norpassglobalid", "") );

		try    {
			String result = norpassProtectedServer.call(address+"?action=list&name="+name);

			// A canceled login returns null without any dialog. A null result, a parse failure or
			// an empty device list also end in a null return.
			if(!norpassProtectedServer.loginCanceled)
			{
				if(result != null)
				{
					try    {
						ServerContentHandler ch = new ServerContentHandler();

						SAXParserFactory spf = SAXParserFactory.newInstance();
						spf.setNamespaceAware(true);
						// Do not resolve external entities in the server response
						spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						SAXParser saxParser = spf.newSAXParser();
						XMLReader xmlReader = saxParser.getXMLReader();
						xmlReader.setContentHandler(ch);

						// Parse the xml

						InputSource is = new InputSource( new StringReader(result) );
						xmlReader.parse(is);

						if(ch.devices.size() > 0)
						{
							((NodeInfo)ch.devices.get(0)).addressServerName = this.name;
							return (NodeInfo)ch.devices.get(0);
						}
					}
					catch(Exception e)
					{
                        e.printStackTrace();
					}

				}
				else
				{
					showErrorMessage("Login Incorrect");
				}
			}
		} catch(IOException ioe)  { ioe.printStackTrace(); }

		// Could not find anything
		return null;

	}

	/**
	 * Lists all nodes matching the supplied search parameters.
	 *
	 * @param name Device/node name
	 * @param type Device type to search
	 * @param book Book/section to search
	 * @param region Region to search
	 * @param site Site to search
	 *
	 */
	public void listDevices(final String name, final String type, final String book, final String region, final String site)
	{
		if(address == null)
		{
			return;
		}

		// Parameter values are appended exactly as given. Empty or null values are left out, so a
		// call with no filters lists without restriction.
		StringBuffer query = new StringBuffer(address+"?action=list");
		if((name != null)&&(name.length() > 0))
            query.append("&name="+name);
		if((type != null)&&(type.length() > 0))
			query.append("&type="+type);
		if((book != null)&&(book.length() > 0))
            query.append("&book="+book);
		if((region != null)&&(region.length() > 0))
            query.append("&region="+region);
		if((site != null)&&(site.length() > 0))
            query.append("&site="+site);

		// Skip a query identical to the last one.
		if((lastQuery != null)&&(lastQuery.equals(query.toString())))
        {
            return;
        }
		lastQuery = query.toString();


		new Thread(
            new ArgRunnable(lastQuery)
            {
                public void run()
                {
                    // Only allow one query at a time, otherwise a new query might be overwritten by an older one from
                    // another thread
                    synchronized(queryLockObject)
                    {

                        // The counter is changed only while queryLockObject is held in this
                        // method.
                        inProgressCount++;  // Count the queries in progress, so that listeners can inform the user
                                            // that something is going on.
                        queryInProgress(true, "Searching");

                        // The index is sent with the request and echoed back in the response. It
                        // is read as ch.queryIndex and only delivered when it still equals
                        // lastListQueryIndex.
                        queryIndex++;
                        lastListQueryIndex = queryIndex;

                        NorpassProtectedServer norpassProtectedServer = new NorpassProtectedServer();
                        norpassProtectedServer.setParentFrame(parentFrame);
                        norpassProtectedServer.setDefaultUserid(MainOptions.prefsNode.get("norpassglobalid", ""));

                        try
                        {
                            // getString() returns the query string passed to ArgRunnable, which is
                            // lastQuery as it was when the thread was created, not its current
                            // value.
                            String result = norpassProtectedServer.call(getString()+"&queryIndex="+queryIndex);

                            if(!norpassProtectedServer.loginCanceled)
                            {
                                if(result != null)
                                {
                                    try    {
                                        ServerContentHandler ch = new ServerContentHandler();

                                        SAXParserFactory spf = SAXParserFactory.newInstance();
                                        spf.setNamespaceAware(true);
                                        // Do not resolve external entities in the server response
                                        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                        SAXParser saxParser = spf.newSAXParser();
                                        XMLReader xmlReader = saxParser.getXMLReader();
                                        xmlReader.setContentHandler(ch);

                                        // Parse the xml
                                        InputSource is = new InputSource( new StringReader(result) );
                                        xmlReader.parse(is);

                                        // Only handle the result of the most recent request, so that older
                                        // results cannot overwrite newer ones.
                                        if(ch.queryIndex == lastListQueryIndex)
                                        {
                                            Iterator iter = listeners.iterator();
                                            while(iter.hasNext())
                                            {
                                                AddressServerListener csl = (AddressServerListener)iter.next();
                                                csl.updateDevices(ch.devices);
                                                csl.setTruncated(ch.truncated);
                                            }
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    // A null result with the login not canceled is treated as a
                                    // failed login.
                                    showErrorMessage("Login Incorrect");
                                }
                            }

                        }
                        catch(IOException ioe)
                        {
                            ioe.printStackTrace();
                        }

                        // Listeners get queryInProgress(false) only when the count drops to zero.
                        // Runs that overlap, such as a cached getFilters call that never enters
                        // the lock, keep the indicator on.
                        inProgressCount--;
                        queryInProgress((inProgressCount > 0), "");

                    }
                }
            },
            "List Devices from Server"
        ).start();


	}

	/**
	 * Request filter information (books, types, regions, and sites) from the server.
	 */
	public void getFilters()
	{
		if(address == null)
		{
			return;
		}

        new Thread(
            new Runnable()
            {
                public void run()
                {
                    // A cached response skips the lock, the counter and the server entirely.
                    // parseFilters still compares the index stored in that response with
                    // lastFilterQueryIndex, so listeners are updated only when the two match.
                    if((filterFile != null) && filterFile.canRead())
                    {
                        try
                        {
                            StringBuffer buf = new StringBuffer();
                            String line;

                            BufferedReader br = new BufferedReader(new FileReader(filterFile));
                            while ((line = br.readLine()) != null)
                            {
                                buf.append(line);
                                buf.append('\n');
                            }
                            br.close();

                            parseFilters(buf.toString());
                            return;
                        }
                        catch(Exception e)
                        {
                            // Any failure here, including a SAX error or an index mismatch that
                            // throws, discards the cache and falls through to a live request.
                            filterFile.delete();    // If the cached file can't be used, delete it and ask the server.
                        }
                    }

                    // Only allow one query at a time, otherwise a new query might be overwritten by an older one from
                    // another thread

                    synchronized(queryLockObject)
                    {
                        inProgressCount++;  // Count the queries in progress, so that listeners can inform the user
                                            // that something is going on.
                        queryInProgress(true, "Connecting");

                        queryIndex++;
                        lastFilterQueryIndex = queryIndex;
                        // Clearing lastQuery makes the next listDevices call go to the server even
                        // if it repeats the previous search.
                        lastQuery = null;

                        NorpassProtectedServer norpassProtectedServer = new NorpassProtectedServer();
                        norpassProtectedServer.setParentFrame(parentFrame);
                        norpassProtectedServer.setDefaultUserid( MainOptions.prefsNode.get("norpassglobalid", ""));

                        try
                        {
                            String result = norpassProtectedServer.call(address+"?action=getfilters&queryIndex="+queryIndex);

                            if(!norpassProtectedServer.loginCanceled)
                            {
                                if(result != null)
                                {
                                    try
                                    {
                                        // The temporary file is written only after parsing
                                        // succeeds, so the cache never holds a response that
                                        // failed to parse. Failing to write it is ignored, and the
                                        // filters are simply fetched again next time.
                                        parseFilters(result);

                                        try
                                        {
                                            filterFile = File.createTempFile("cliaddressserver", ".tmp");
                                            // Each successful fetch creates a new temporary file.
                                            // Only the newest is referenced by filterFile, and all
                                            // of them are removed when the JVM exits.
                                            filterFile.deleteOnExit();
                                            BufferedWriter fos = new BufferedWriter(new FileWriter(filterFile));
                                            fos.write(result);
                                            fos.close();
                                        }
                                        catch(IOException ioe)
                                        {
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        showErrorMessage("Invalid response from Address Server");
                                    }
                                }
                                else
                                {
                                    showErrorMessage("Login Incorrect");
                                }
                            }
                            // The chosen user id is stored whenever one is returned, even after a
                            // canceled login or an error, so it becomes the default user for later
                            // calls.
                            String globalid = norpassProtectedServer.getChosenUser();
                            if(globalid != null)
                            {
                                MainOptions.prefsNode.put("norpassglobalid", globalid );
                            }
                        }
                        catch(IOException ioe)
                        {
                            ioe.printStackTrace();
                        }

                        inProgressCount--;
                        queryInProgress((inProgressCount > 0), "");
                    }
                }
            },
            "Get Device Filters from Server"
        ).start();
	}

	/**
	 * This is shared by the live and cached paths. Parse errors propagate to the caller, which
	 * decides whether to show a dialog or drop the cache.
	 */
	private void parseFilters(String filters)
        throws
            SAXException,
            ParserConfigurationException,
            IOException
    {
        ServerContentHandler ch = new ServerContentHandler();

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        // Do not resolve external entities in the server response
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser saxParser = spf.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        xmlReader.setContentHandler(ch);

        // Parse the xml
        InputSource is = new InputSource( new StringReader(filters) );
        xmlReader.parse(is);

        // Only handle the result of the most recent request, so that older
        // results cannot overwrite newer ones.
        if(ch.queryIndex == lastFilterQueryIndex)
        {
            Iterator iter = listeners.iterator();
            while(iter.hasNext())
            {
                AddressServerListener csl = (AddressServerListener) iter.next();
                csl.updateBooks(ch.books);
                csl.updateTypes(ch.types);
                csl.updateRegions(ch.regions);
                csl.updateSites(ch.sites);
            }
        }
    }

	// Displays an error message dialog, with an appropriate frame and title
    private void showErrorMessage(String message)
    {
        JOptionPane.showMessageDialog(parentFrame, message, "Server Error", JOptionPane.ERROR_MESSAGE);
    }

	// Get the String to display for this server
	public String toString()
	{
		// When no name is set the address is shown instead, which can also be null.
		if(name != null)
		{
			return name;
		}

		return address;
	}


    /**
     * Listeners are called on the worker thread that made the request, not on the Swing event
     * thread.
     */
    private void queryInProgress(boolean inProgress, String status)
    {
        Iterator iter = listeners.iterator();
        while(iter.hasNext())
        {
            AddressServerListener csl = (AddressServerListener) iter.next();
            csl.queryInProgress(inProgress, status);
        }
    }

    public int compareTo(AddressServer other)
    {
        // Ordering is by name alone, ignoring case. A server with a null name, on either side,
        // throws a NullPointerException.
        return name.compareToIgnoreCase(other.name);
    }


}
