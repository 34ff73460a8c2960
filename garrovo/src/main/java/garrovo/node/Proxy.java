package garrovo.node;

import garrovo.MainOptions;
import garrovo.proxy.ProxyFileHandler;
import garrovo.proxy.StoredScript;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Stores information about a particular proxy connection.
 */
public class Proxy implements Serializable, Comparable, Cloneable
{

	static final long serialVersionUID = -3978791194747885131L;

	// The name that this proxy is referenced by.
	public String name;
	
	// The type of the proxy; e.g PROXY_NMC.
	public int method;
	
	// the action to take on logout.
	public int onlogout = ON_LOGOUT_HANGUP;
	
	// Script variables used when connecting through this proxy.
	public Vector fields;
	
	// The text of the script that is being used to manage connecting
	// through this proxy.
	public String storedProxyScript = "";
	
	/**
	 * In some cases the script is sourced from a file.
	 */
	public StoredScript storedScript = null;
	
	/**
	 * The filename containing the data for this Proxy.
	 */
	public String updateFilename = null;
	
	/**
	 * Whether this proxy is a modem pool.
	 */
	public boolean modempool = false;
	
	private Vector cachedValues;
	
	// Used to record when the proxy was last changed.
	transient long lastChanged = 0;
	
	// Used to indicate the object has been changed.
	transient boolean changed = false;
	transient boolean updatedFromFile = false;
	
	/**
	 * keeps track of the name of the filename used to store the script, or null if the script is not in
	 * a file version stored.
	 */
	transient public String scriptFileName = null;
	
	// Constants for the proxy types.
	public static final int WORKSTATION_TELNET	 	= 0;

	// Login to an NMC proxy using the proxy-name.
	public static final int PROXY_NMC = 1;
	
	// Login to an NMS and then telnet to an address: user@host.
	public static final int PROXY_USERATHOST = 2;
	// Login to an NMS and then hardware engineering simulator proxy.
	public static final int PROXY_GATEWAY_WS = 3;
	
	// Use a proxy script.
	public static final int PROXY_SCRIPT = 4;
	// Usable to connect to a dedicated SSH system.
	public static final int PROXY_SSH = 5;
	
	/**
	 * Method codes are stored as plain ints by storeProxyDetails and read back the same way, so
	 * the existing values must stay fixed.
	 */
	public static final int PROXY_MODEM_WORKSTATION = 6;
	
	public static final int PROXY_NODE = 7;
	
	public static final int PROXY_MULTIHOP = 8;
	
	public static final int PROXY_CLISCRIPT = 9;
	
	public static final int PROXY_SSHTUNNEL = 10;
	
	public static final int PROXY_COMPLETE = 11;

	// Constants for the onLogout action.
	public static final int ON_LOGOUT_HANGUP = 0;
	public static final int ON_LOGOUT_TELNET = 1;

	// Used in places where a value for a field can be prompted for.
	public static final String promptIndicator = "###promptforvalue###";

	/*
	 * If this is filled then it overrides the modem-speeds used when connecting.
	 * The values will be read in from a proxy file definition.
	 */
	private String[] modemSpeeds = null;
	
	/*
	 * The default modem-speeds for various bits of equipment.
	 */
	static public final String[] defaultModemSpeeds =
	{
	"921600",
	"460800",
	"230400",
	"115200",
	"57600",
	"38400",
	"19200",
	"9600",
	"4800",
	"2400",
	"1200",
	"600",
	"300",
	"150",
	};
	
	static public final String[] msatModemSpeeds =
	{
	"AUTO",
	"33600",
	"28800",
	"14400",
	"9600",
	"4800",
	"2400",
	"1200",
	"300",
	};

	public Proxy()
	{
		this.fields = new Vector();
		this.cachedValues = new Vector();
	}
	
	public Proxy(String updateFilename)
	{
		this();
		this.updateFilename = updateFilename;
		updateFromFile();
	}

	/**
	 * Duplicates are detected with ScriptVariable.equals; an existing field is kept.
	 */
	public void addField(ScriptVariable field)
	{
		if (fields.indexOf(field) == -1)
			fields.add(field);
	}
	
	/**
	 * When an equal variable already exists, its value is updated by name and the existing
	 * instance is returned.
	 */
	public ScriptVariable addField(String name, String value)
	{
		ScriptVariable newvar = new ScriptVariable(name, value);
		if (fields.indexOf(newvar) == -1)
		{
			fields.add(newvar);
			return newvar;
		}
		else
		{
			setField(name, value);
			return (ScriptVariable) fields.get(fields.indexOf(newvar));
		}
	}

	/**
	 * Unlike the two-argument form, this leaves an existing field's value unchanged.
	 */
	public ScriptVariable addField(String label, String name, String value)
	{
		ScriptVariable newvar = new ScriptVariable(label, name, value);
		if (fields.indexOf(newvar) == -1)
		{
			fields.add(newvar);
			return newvar;
		}
		else
		{
			return (ScriptVariable) fields.get(fields.indexOf(newvar));
		}
	}

	public ScriptVariable getField(int index)
	{
		return (ScriptVariable) fields.get(index);
	}
	
	public String getField(String name)
	{
		for (int i = 0; i < fields.size(); i++)
		{
			ScriptVariable field = (ScriptVariable) fields.get(i);
			// Name matching is case-sensitive, and the first match wins.
			if (field.name.compareTo(name) == 0)
				return field.value;
		}
		return null;
	}
	
	/**
	 * Updates every field with that name, not just the first.
	 */
	public void setField(String name, String value)
	{
		for (int i = 0; i < fields.size(); i++)
		{
			ScriptVariable field = (ScriptVariable) fields.get(i);
			if (field.name.compareTo(name) == 0)
			{
				field.value = value;
			}
		}
	}
	
	public void removeAllFields()
	{
		fields.removeAllElements();
	}

	public void removeField(String name)
	{
		for (int i = 0; i < fields.size(); i++)
		{
			ScriptVariable field = (ScriptVariable) fields.get(i);
			if (field.name.equals(name))
			{
				fields.remove(i);
				// Steps back so the element shifted into slot i is also checked.
				i--;
			}
		}
	}

	public BufferedReader getScriptReader()
	{
		if (method == Proxy.PROXY_SCRIPT || method == Proxy.PROXY_CLISCRIPT)
			return new BufferedReader(new StringReader(getProxyScriptText()));
		else
			return null;
	}
	
	/**
	 * A stored script is re-read from its file on every call. A null text becomes "", so callers
	 * never get null.
	 */
	public String getProxyScriptText()
	{
		if (storedScript != null)
		{
			storedScript.updateFromFile();
			storedProxyScript = storedScript.scriptText;
		}
		
		if (storedProxyScript == null)
			storedProxyScript = "";
		return storedProxyScript;
	}
	
	public boolean scriptFileExists()
	{
		return scriptFileExists(null);
	}
	
	/**
	 * An empty or null filename falls back to the "script" field. Returns false for methods other
	 * than the two script types.
	 */
	public boolean scriptFileExists(String filename)
	{
		if (method == PROXY_SCRIPT || method == PROXY_CLISCRIPT)
		{
			String scriptfile = filename;
			if (scriptfile == null || scriptfile.length() == 0)
				scriptfile = getField("script");
			if (scriptfile != null)
				return (new File(scriptfile)).exists();
		}
		return false;
	}

	// Marks the proxy as changed and records the time of the change.
	public void setChanged()
	{
		changed = true;
		
		lastChanged = (new java.util.Date()).getTime();
	}
	
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		
		// A Proxy may be compared against a plain String name.
		if (o instanceof String)
			return name.equals((String) o);
		else
			return name.equals(((Proxy) o).name);
	}

	public int compareTo(Proxy otherProxy)
	{
		return otherProxy.name.compareToIgnoreCase(name);
	}

	public String toString()
	{
		return name;
	}
			
	/**
	 * Layout: name, newline (10), method as a 4-byte int, field count, then each field's name and
	 * value, each ending with a newline. writeBytes keeps only the low byte of each char.
	 */
	public byte[] storeProxyDetails()
	{
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);
		
		try
		{
			out.writeBytes(this.name);
			out.writeByte(10);
			out.writeInt(this.method);
			out.writeInt(this.fields.size());
			
			for (int i = 0; i < this.fields.size(); i++)
			{
				ScriptVariable field = this.getField(i);

				out.writeBytes(field.name);
				out.writeByte(10);
				out.writeBytes(field.value);
				out.writeByte(10);
			}
		}
		catch (IOException e)
		{
			// Returns null on failure instead of a partial buffer.
			return null;
		}
		
		return byteOut.toByteArray();
	}
	
	// Function to extract the details of the proxy from the result string.
	public void loadProxyDetails(byte[] buf)
	{
		// Reads the layout written by storeProxyDetails. A read error stops the loop and keeps the
		// fields read so far.
		ByteArrayInputStream byteIn = new ByteArrayInputStream(buf);
		DataInputStream in = new DataInputStream(byteIn);
		
		try
		{
			this.name 	= MainOptions.getConfigString(in);
			this.method	= in.readInt();
			int size = in.readInt();

			for (int i = 0; i < size; i++)
			{
				ScriptVariable newField = new ScriptVariable();
				
				newField.name 	= MainOptions.getConfigString(in);
				newField.value	= MainOptions.getConfigString(in);
				
				this.addField(newField);
			}
		}
		catch (IOException e)
		{}
	}
	
	public void addCachedValue(String name, String value)
	{
		ScriptVariable sv = new ScriptVariable(name, value);
		
		int svindex;
		
		// Cached values are unique by ScriptVariable equality; a repeat overwrites the existing
		// value.
		if ((svindex = this.cachedValues.indexOf(sv)) == -1)
		{
			this.cachedValues.add(sv);
		}
		else
		{
			sv = (ScriptVariable) this.cachedValues.get(svindex);
			sv.setValue(value);
		}
	}
	
	public String getCachedValue(String name)
	{
		for (int i = 0; i < this.cachedValues.size(); i++)
		{
			ScriptVariable sv = (ScriptVariable) this.cachedValues.get(i);
			
			if (sv.name.compareTo(name) == 0)
				return sv.value;
		}
		
		return null;
	}
	
	public boolean isProxyScript()
	{
		if (method == Proxy.PROXY_CLISCRIPT || method == PROXY_SCRIPT)
			return true;
		else
			return false;
	}

	// function is overridden in order to initialise the
	// cached values list, which is not serialized
	
	private void readObject(ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// The cache is rebuilt empty after deserialization, so cached values never survive
		// serialization.
		this.cachedValues = new Vector();
	}

	public int compareTo(Object o)
	{
		try
		{
			// Case-sensitive, unlike compareTo(Proxy), which ignores case and reverses the order.
			// Any exception yields 0.
			return name.compareTo(((Proxy)o).name);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	/**
	 * Updates all the fields from the specified file.
	 */
	public boolean updateFromFile()
	{
		// Returns false when there is no filename, the file is missing, or parsing fails.
		if (updateFilename == null)
			return false;
		
		File f = new File(MainOptions.getProxyScriptFolder(), updateFilename);
		if (!f.exists())
			return false;
		
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// External entities are disabled so parsing reads only the given file.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			XMLReader xmlReader = spf.newSAXParser().getXMLReader();
			xmlReader.setContentHandler(new ProxyFileHandler(this));

			InputSource is = new InputSource(new FileInputStream(f));
			xmlReader.parse(is);

			// scriptFileName is set by the handler during the parse, so the script can only be
			// loaded afterwards.
			if (scriptFileName != null)
			{
				storedScript = new StoredScript(new File(MainOptions.getProxyScriptFolder(), scriptFileName));
				getProxyScriptText();
			}
			
			updatedFromFile = true;
			
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Returns the proxies corresponding to the specified file
	 * @param f the xml file
	 * @return the proxies stored in the file or null if the file does not contain valid data
	 */
	public static Vector getProxiesFromFile(File f)
	{
		if (!f.exists())
			return null;

		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			XMLReader xmlReader = spf.newSAXParser().getXMLReader();
			ProxyFileHandler pfh = new ProxyFileHandler();
			xmlReader.setContentHandler(pfh); 

			InputSource is = new InputSource(new FileInputStream(f));
			xmlReader.parse(is);

			// Each proxy remembers its source file so updateFromFile can reload it later.
			Vector proxySet = pfh.getProxySet();
			for (int i = 0; i < proxySet.size(); i++)
			{
				((Proxy) proxySet.get(i)).updateFilename = f.getName();
			}
			
			return proxySet;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Sets the modem speeds, unless the given array is empty.
	 * @param speeds the modem speeds
	 */
	public void setModemSpeeds(String[] speeds)
	{
		// An empty array leaves the previous speeds in place.
		if (speeds.length > 0)
			this.modemSpeeds = speeds;
	}

	/**
	 * Returns all the possible modem-speeds to use when connecting.
	 * @return all the modem-speeds
	 */
	public String[] getModemSpeeds()
	{
		// Loads the speeds from the file on demand. Returns null when the file does not supply
		// any.
		if (this.modemSpeeds == null)
			this.updateFromFile();
		
		return this.modemSpeeds;
	}

	public Object clone()
	{
		Proxy clone = new Proxy();
		
		// deep copy all the strings
		
		clone.name = name == null ? null : new String(name);
		clone.method = method;
		clone.onlogout = onlogout;
		// The field and cache vectors are new, but their ScriptVariable elements are shared with
		// the original.
		clone.fields = fields == null ? null : (Vector) fields.clone();
		clone.storedProxyScript = storedProxyScript == null ? null : new String(storedProxyScript);
		clone.storedScript = storedScript == null ? null : (StoredScript) storedScript.clone();
		clone.updateFilename = updateFilename == null ? null : new String(updateFilename);
		clone.modempool = modempool;
		clone.cachedValues = cachedValues == null ? null : (Vector) cachedValues.clone();
		clone.lastChanged = lastChanged;
		clone.changed = changed;
		clone.updatedFromFile = updatedFromFile;
		clone.scriptFileName = scriptFileName == null ? null : new String(scriptFileName);
		
		String[] clonedModemSpeeds = modemSpeeds == null ? null : new String[modemSpeeds.length];
		if (clonedModemSpeeds != null)
		{
			for (int i = 0; i < clonedModemSpeeds.length; i++)
			{
				clonedModemSpeeds[i] = modemSpeeds[i] == null ? null : new String(modemSpeeds[i]);
			}
		}
		clone.modemSpeeds = clonedModemSpeeds;
		
		return clone;
	}
}
