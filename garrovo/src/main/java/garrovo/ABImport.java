/*
 * Loads or creates an encrypted address book, applies a batch of requested changes to it, and
 * saves it only when something changed. run passes the arguments to processArgs, which fills the
 * public fields and queues; readprofile splits each line of a profile file into tokens and sends
 * them back through processArgs. startImport then uses that state in a fixed order: clears,
 * removals, proxies, proxy scripts, CLI*servers, auto-update settings, devices given as arguments,
 * then devices from a tab-separated input file. In list or count mode it instead loads each named
 * book, prints its contents or totals, and exits. The static importFromFile, createNode and
 * checkNode work on any already-loaded book and do not use instance state.
 */
package garrovo;

import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;
import garrovo.node.NodeType;
import garrovo.node.Proxy;
import garrovo.node.ProxyScript;
import garrovo.node.ProxyWorkstation;
import garrovo.proxy.StoredScript;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * Instances are filled by processArgs or by the setter methods, then consumed once by startImport.
 */
public class ABImport
{
	/**
	 * Taken from the first non-option argument, with ".abk" appended when missing; while it stays
	 * null, run shows help instead of importing, except in list or count mode.
	 */
	public String bookfilename = null;
	public String inputfilename = null;
	/**
	 * Required in every mode: run shows help while it is null, and it is used both to open the
	 * book and, unless newpassword differs, to save it.
	 */
	public String bookpassword = null;
	public String newpassword = null;
	/**
	 * Each character picks the meaning of one field in createNode, and the array length fixes how
	 * many fields -add consumes and how many tab-separated fields a file line must have.
	 */
	public char[] format = null;
	public Vector<Proxy> proxies = null;
	public Vector<StoredScript> proxyScripts = null;
	public Vector<CLIServer> cliservers = null;
	public FileServerProfile autoupdate = null;
	public boolean cleardevices = false;
	public boolean clearproxies = false;
	public boolean clearservers = false;
	public String profile = null;
	public boolean listmode = false;
	public boolean countmode = false;
	public boolean newmode = false;
	/**
	 * Filled only with positional arguments that arrive after -list or -count has been seen.
	 */
	private Vector<String> booknames = null;
	private String argerrors = "";
	// Each String[] in addNodes holds the fields of one device, in the order given by format
	protected Vector<String[]> addNodes = null;
	/**
	 * Device names handed to book.remove in startImport, which runs them before any device is
	 * added.
	 */
	protected Vector<String> removedNodes = null;

	/*** Constructor ***/

	/** Constructor **/
	public ABImport()
	{
		// The default order means name, user, password, address, type, site, region, per the help
		// text.
		format = "nupatsr".toCharArray();
		proxies = new Vector<Proxy>();
		proxyScripts = new Vector<StoredScript>();
		cliservers = new Vector<CLIServer>();
		addNodes = new Vector<String[]>();
		removedNodes = new Vector<String>();
		booknames = new Vector<String>();
	}

	/*** Main Methods ***/

	/** Main method for running ABImport **/
	public static void main(String[] args)
	{
		new ABImport().run(args);
	}

	/** Run ABImport with commandline arguments **/
	public void run(String[] args)
	{
		System.out.println("ABIMPORT (CLI*manager " + GarroVo.versionString + ")");

		// Help is shown when parsing failed, when no book file was named in normal mode, when no
		// books were named in list or count mode, or when -p never appeared.
		if(!processArgs(args)
				|| (!listmode && !countmode && bookfilename == null)
				|| ((listmode || countmode) && booknames.size() == 0)
				|| bookpassword == null)
		{
			if(argerrors.length() > 0)
			{System.out.println(argerrors);}
			printHelp(true);
		}
		else
			startImport();
	}

	/** Sets the address book filename and password **/
	public void setBook(String filename, String password)
	{
		bookfilename = filename;
		bookpassword = password;
	}

	/** Sets the password for saving the address book **/
	public void setNewPassword(String s)
	{
		newpassword = s;
	}

	/** Sets a string array of fields for a device that will be imported using this method **/
	public void addDevice(String[] fields)
	{
		// The array is stored as given, not copied. startImport reads it with the format current
		// at that time.
		addNodes.add(fields);
	}

	/** Sets the order and number of fields expected for each device imported **/
	public void setFormat(char[] format)
	{
		// Arrays already queued by -add keep the length of the format that was current when they
		// were parsed, but startImport interprets them with this one.
		this.format = format;
	}

	/** Adds a proxy workstation to the list of proxies **/
	public void addProxyWorkstation(String name, String address, String username, String password)
	{
		proxies.add(new ProxyWorkstation(name, address, username, password));
	}

	/** Adds an embedded proxy script to the list of proxies **/
	public boolean addProxyScript(String name, String filename)
	{
		try
		{
			// The script is queued twice: its StoredScript goes into proxyScripts and the
			// ProxyScript into proxies. So when startImport adds the proxies, it also marks the
			// book as changed on behalf of the scripts.
			ProxyScript p = new ProxyScript(filename);
			p.name = name;
			p.storedScript = new StoredScript(name, new File(filename));
			p.storedProxyScript = p.storedScript.scriptText;
			proxyScripts.add(p.storedScript);
			proxies.add(p);
		}
		catch(FileNotFoundException e)
		{
			System.out.println("Proxy script not found: " + filename);
			return false;
		}
		catch(Exception e)
		{
			System.out.println("Problem reading proxy script \"" + name + "\":");
			System.out.println(e.getMessage());
			return false;
		}

		return true;
	}

	/** Adds a CLI*server to the list of servers **/
	public void addCLIServer(String name, String address, int port, String password, boolean collab, boolean alarms)
	{
		// Unlike -serv on the command line, all options are set at once here.
		CLIServer server = new CLIServer(name, address, port);
		server.password = password;
		server.collaboration = collab;
		server.alarmsOn = alarms;
		cliservers.add(server);
	}

	/** Sets the remote config server information **/
	public void setFTPUpdate(String address, String username, String password, String directory)
	{
		autoupdate = new FileServerProfile("", address, username, password);
		autoupdate.directory = directory;
	}

	/** Sets overwrite mode on or off **/
	public void setOverwrite(boolean b)
	{
		newmode = b;
	}

	/** Turns on cleardevices mode, which clears existing devices before importing **/
	public void clearDevices()
	{
		cleardevices = true;
	}

	/** Turns on clearproxies mode, which clears existing proxies before importing **/
	public void clearProxies()
	{
		clearproxies = true;
	}

	/** Turns on clearservers mode, which clears existing CLI*servers before importing **/
	public void clearCLIServers()
	{
		clearservers = true;
	}

	/** Sets a device to be deleted **/
	public void removeDevice(String devicename)
	{
		removedNodes.add(devicename);
	}

	/** Reads a profile file to acquire import options **/
	public boolean readprofile(String filename) throws IOException
	{
		// Each line is processed separately and with fromprofile set, so an option and all its
		// values must share one line. A positional token such as a book file name is rejected as
		// an unrecognised option.
		BufferedReader in = new BufferedReader(new FileReader(new File(filename)));
		Vector<String> args = new Vector<String>();
		char[] buf;
		String line = in.readLine();

		while(line != null)
		{
			buf = line.trim().toCharArray();
			args.clear();
			int startindex = 0;
			boolean inquotes = false;

			// Splits on runs of spaces, and double quotes group words. For -p "a b" c, the space
			// at index 2 yields -p, the quote at 3 starts quoting, and the quote at 7 yields a b.
			// The final c is added after the loop.
			for(int scanindex=0; scanindex<buf.length; scanindex++)
				if((!inquotes && buf[scanindex] == ' ')
				   || (inquotes && buf[scanindex] == '\"'))
				{
					args.add(new String(buf, startindex, scanindex-startindex));
					if(inquotes) {scanindex++; inquotes = false;}
					while(scanindex<buf.length && buf[scanindex]==' ') {scanindex++;}
					if(scanindex<buf.length && buf[scanindex]=='\"')
						{inquotes = true; scanindex++;}
					startindex = scanindex;
				}

			// Add the last argument
			if(startindex < buf.length)
				args.add(new String(buf,startindex,buf.length-startindex));

			// Stops at the first bad line; settings from the lines before it stay applied.
			if(!processArgs(args.toArray(new String[0]), true))
				return false;

			line = in.readLine();
		}

		return true;
	}

	/** Starts the importing process by creating or opening the address book, parsing the text file, and saving the results back to the address book file **/
	public void startImport()
	{
		AddressBook book;

		// List mode: Create a list of all device names
		if(listmode || countmode)
		{
			int devicecount = 0;
			int bookcount = 0;

			for(int j=0; j<booknames.size(); j++)
			{
				book = new AddressBook(booknames.get(j).toString(), bookpassword.toCharArray());
				try
				{
					book.load(bookpassword.toCharArray());
					// Set by hand after a successful load, as the normal import path does too.
					book.loaded = true;

					if(listmode)
					{
						if(j>0) {System.out.println();}
						System.out.println("Listing of Address Book \"" + book.toString() + "\"");
						int len = book.proxies.size();
						NodeInfo ni;

						if(len > 0)
						{
							System.out.println("   Proxies" + " (" + len + ")");
							for(int i=0; i<len; i++)
								System.out.println("      " + book.proxies.get(i));
							System.out.println();
						}

						// Proxies and devices are read without a null check, but cliservers is
						// checked first.
						if(book.cliservers != null && (len = book.cliservers.size()) > 0)
						{
							System.out.println("   CLI*servers" + " (" + len + ")");
							for(int i=0; i<len; i++)
								System.out.println("      " + book.cliservers.get(i));
							System.out.println();
						}

						if((len = book.nodeInformation.size()) > 0)
						{
							System.out.println("   Devices" + " (" + len + ")");
							for(int i=0; i<len; i++)
							{
								ni = book.nodeInformation.get(i);
								System.out.print("      ");
								System.out.print(ni.name);
								System.out.println(" (" + NodeManager.getShortNodeTypeString(ni.nodeType, ni.nodeSubType) + ")");
							}
						}
						else
							System.out.println("   No devices found.");
					}
					// Only books that loaded without an exception reach this point, so the totals
					// cover readable books only.
					bookcount++;
					if(countmode)
						devicecount += book.nodeInformation.size();
					book = null;
				}
				catch(AddressBookInvalidException e)
					{System.out.println(book.toString() + ": " + e.getMessage());}
				catch(BadAddressbookPasswordException e)
					{System.out.println(book.toString() + ": Incorrect password for address book.");}
				catch(IOException e)
					{System.out.println(book.toString() + ": " + e.getMessage());}
			}

			if(countmode)
			{
				if(listmode)
				{System.out.println();}
				if(bookcount > 1)
				{System.out.println("Total book count: " + bookcount);}
				System.out.println("Total device count: " + devicecount);
			}
			// List and count mode never reach the import steps below.
			System.exit(0);
		}

		// Open existing address book or create new book
		book = new AddressBook(bookfilename, bookpassword.toCharArray());

		// An existing file is loaded unless -new was given; any load failure prints a message and
		// exits with -1. A missing file, or -new, keeps the newly constructed book without loading
		// it.
		if(new File(bookfilename).exists() && !newmode)
		{
			book = new AddressBook(bookfilename, bookpassword.toCharArray());
			try
			{
				book.load(bookpassword.toCharArray());
				book.loaded = true;
			}
			catch(AddressBookInvalidException e)
				{System.out.println(e.getMessage()); System.exit(-1);}
			catch(BadAddressbookPasswordException e)
				{System.out.println("Incorrect password for address book."); System.exit(-1);}
			catch(IOException e)
				{System.out.println(e.getMessage()); System.exit(-1);}
			System.out.println("Loaded address book: " + book.encryptedFilename);
		}
		else
		{
			if(listmode || countmode)
			{
				System.out.println("Address book not found: " + book.encryptedFilename);
				System.exit(-1);
			}
			book.loaded = true;
		}
		if(newmode) {System.out.print("Creating new book.\n");}

		// This is the section that imports information into the address book
		if(cleardevices)
		{
			book.nodeInformation.removeAllElements();
			System.out.println("   Removed all devices from book.");
			book.changed = true;
		}

		if(clearproxies)
		{
			book.proxies.removeAllElements();
			System.out.println("   Removed all proxies from book.");
			book.changed = true;
		}

		if(clearservers)
		{
			book.cliservers.removeAllElements();
			System.out.println("   Removed all CLI*servers from book.");
			book.changed = true;
		}

		// A name that book.remove reports as matching several devices prints that exception's
		// message and is left alone.
		for(int i=0; i<removedNodes.size(); i++)
		{
			try
			{
				if(book.remove(removedNodes.get(i)))
				{
					System.out.println("   Removed " + removedNodes.get(i));
					book.changed = true;
				}
				else
				{System.out.println("   Device " + removedNodes.get(i) + " not removed (not found).");}
			}
			catch(AddressBookMultinodeException e)
				{System.out.println(e.getMessage());}
		}

		// Proxies are added before any device is created, so a device's 'x' field can find, by
		// name, a proxy given with -ws in the same run.
		for(int i=0; i<proxies.size(); i++)
		{
			book.addProxy(proxies.get(i));
			book.changed = true;
			System.out.println("   Added proxy \"" + proxies.get(i) + "\"");
		}

		for(int i=0; i<proxyScripts.size(); i++)
		{
			// Removing first means an entry equal to the new script is replaced rather than
			// duplicated. The changed flag is already set by the proxies loop, which holds the
			// matching ProxyScript.
			book.proxyScripts.remove(proxyScripts.get(i));
			book.proxyScripts.add(proxyScripts.get(i));
			System.out.println("   Added proxy script \"" + proxyScripts.get(i) + "\"");
		}

		for(int i=0; i<cliservers.size(); i++)
		{
			book.addCLIServer(cliservers.get(i));
			book.changed = true;
			System.out.println("   Added CLI*server \"" + cliservers.get(i) + "\"");
		}

		// An auto-update setting always turns on remote config with overwrite and discard forced
		// on. It stores newpassword as the book password for remote use.
		if(autoupdate != null)
		{
			book.remoteConfigEnabled = true;
			book.remoteConfigOverwrite = true;
			book.remoteConfigDiscard = true;
			book.remoteConfigMethod = autoupdate.method;
			book.remoteConfigFile = autoupdate.directory;
			book.remoteConfigUser = autoupdate.username;
			book.remoteConfigPassword = autoupdate.password;
			book.remoteConfigAddress = autoupdate.address;
			book.remoteConfigBookPassword = newpassword;
			System.out.println("   Auto-update server \"" + autoupdate.address + "\" has been configured.");
			book.changed = true;
		}

		// A device rejected by checkNode is reported on the console, except one with an empty
		// name, which is dropped silently.
		for(int i=0; i<addNodes.size(); i++)
		{
			NodeInfo ni = createNode(addNodes.get(i), book, format);

			if(checkNode(ni, false))
			{
				book.addSwitch(ni);
				book.changed = true;
				System.out.println("   Added " + ni.name + " (" + NodeManager.getShortNodeTypeString(ni.nodeType, ni.nodeSubType) + ")");
			}
		}

		// File devices are imported after the argument devices; an I/O failure exits with -1
		// before anything is saved.
		if(inputfilename != null)
		{
			// Open the device text file and import devices into the memory address book
			File f = new File(inputfilename);

			try {importFromFile(book, f, format, false);}
			catch(IOException e) {System.out.println(e.getMessage()); System.exit(-1);}
		}

		// newpassword is set by -p, -np or setNewPassword, and stays null when none was used. It
		// differs from bookpassword only when -np or setNewPassword gave another value.
		if(newpassword != null && !newpassword.equals(bookpassword)){book.encryptionPassword = newpassword.toCharArray();
			// The new password takes effect at save time because encryptionPassword was replaced
			// above.
			System.out.println("Password changed for address book.");
			book.changed = true;
		}

		// Nothing is written when no step set changed, even with -new.
		if(book.changed == true)
		{
			if(newmode)
			{System.out.println("Overwriting existing file.");}
			book.save();
			System.out.println("Saved address book: " + book.encryptedFilename);
		}
		else {System.out.println("The address book was not changed.");}
	}

	/** Imports the devices stored in <f> according to <format> into an already-loaded <book> **/
	public static ImportResult importFromFile(AddressBook book, File f, char[] format, boolean quiet) throws IOException
	{
		// The buffer collects every message even in quiet mode, so callers can show the text
		// themselves from the returned ImportResult.
		StringBuffer results = new StringBuffer("Importing from file:\n   " + f.getAbsolutePath() + "\n\n");
		char[] chars;
		String line;
		int importcount = 0;
		// One array is reused for every line; the fill resets it so a short line cannot carry over
		// fields from the previous one.
		String[] fields = new String[format.length];
		BufferedReader in = new BufferedReader(new FileReader(f));

		// Read file line by line and create nodes based on the format information
		line = in.readLine();
		while(line != null)
		{
			chars = line.toCharArray();
			int start = 0, fieldcount = 0;
			Arrays.fill(fields, null);

			// Splitting stops once format.length fields are found. With the 7-letter default, a
			// line with 8 tabs keeps its first 7 fields and drops the rest, while a trailing tab
			// still yields a final empty field.
			for(int i=0; i<chars.length && fieldcount<fields.length; i++)
			{
				if(chars[i] == '\t')
				{
					fields[fieldcount] = line.substring(start,i);
					start = i+1;
					fieldcount++;
				}
			}
			if(fieldcount < fields.length)
			{
				fields[fieldcount] = line.substring(start);
				fieldcount++;
			}

			// If all fields are not found for this device, skip it (reported only when a name field was found)
			if(fieldcount != format.length)
			{
				for(int i=0; i<format.length; i++)
					if(format[i] == 'n' && fields[i] != null)
					{
						addResult(results, "   \"" + fields[i] + "\" skipped (not enough fields)", quiet);
						break;
					}
			}
			else
			{
				// The book passed in serves both to resolve proxy names and to receive the new
				// device.
				NodeInfo ni = createNode(fields, book, format);

				if(checkNode(ni, quiet))
				{
					book.addSwitch(ni);
					importcount++;
					book.changed = true;
					addResult(results, "   Added " + ni.name + " (" + NodeManager.getShortNodeTypeString(ni.nodeType, ni.nodeSubType) + ")", quiet);
				}
			}
			line = in.readLine();
		}

		// The reader is closed only when the whole file was read.
		in.close();
		results.append("\n" + importcount + " devices were imported successfully.");
		return new ImportResult(importcount, results.toString());
	}


	/*** Helper Methods ***/

	/** Adds the given string and a new line to a StringBuffer and optionally prints to console **/
	protected static void addResult(StringBuffer buf, String s, boolean quiet)
	{
		// The buffer may be null, as it is for the two-argument checkNode; only the stored copy is
		// trimmed, so the console keeps the indentation.
		if(buf != null)
		{buf.append(s.trim()); buf.append("\n");}

		if(!quiet)
			System.out.println(s);
	}

	/** Checks that the nodename, address, etc. are valid for the given node.  Messages are printed to the console unless quiet is true.  **/
	public static boolean checkNode(NodeInfo ni, boolean quiet)
		{return checkNode(ni, quiet, null);}

	/** Checks that the nodename, address, etc. are valid for the given node.  The results are added to results and optional printed to the console if quiet is not true.  **/
	public static boolean checkNode(NodeInfo ni, boolean quiet, StringBuffer results)
	{
		// An empty or null name fails without any message; this is how blank input lines
		// disappear.
		if(ni.name == null || ni.name.length() == 0)
			{return false;}

		// Connect type 0 (IP) needs an address
		if(ni.connectType == NodeInfo.CONNECT_IP && (ni.address == null || ni.address.length() == 0))
		{
			addResult(results, "   No address specified for " + ni.name, quiet);
			return false;
		}

		// createNode sets nodeType only when the 't' text is a recognised import name, so an
		// unknown name leaves the initial value in place.
		if(ni.nodeType == -1)
		{
			addResult(results, "   No type found for " + ni.name, quiet);
			return false;
		}

		return true;
	}

	/** Create a NodeInfo from the given field list in String[] <fields> and referencing proxies in AddressBook <book> **/
	public static NodeInfo createNode(String[] fields, AddressBook book, char[] format)
	{
		NodeInfo ni = new NodeInfo();

		// The loop stops at the first null field, so later fields are ignored. Letters the switch
		// does not list are skipped without error.
		for(int i=0; i<format.length && i<fields.length && fields[i]!=null; i++)
			switch(format[i])
			{
				case 'a': ni.address = fields[i]; break;
				case 'u': ni.user = fields[i]; break;
				case 'p': ni.password = fields[i]; break;
				case 's': ni.site = fields[i]; break;
				case 'i': ni.siteid = fields[i]; break;
				case '2': ni.siteid2 = fields[i]; break;
				case 'r': ni.region = fields[i]; break;
				case 'c': ni.aliases = fields[i]; break;
				// Looks the name up in the book, so only proxies already added to it can be found.
				case 'x': ni.proxy = book.findProxy(fields[i]); break;
				case '#': ni.phonenumber = fields[i]; break;
				case 'n':
					ni.name = fields[i];
					// Only the text before the first space is kept: core sw1 becomes core.
					if(ni.name.indexOf(' ') != -1)
						ni.name = ni.name.substring(0, ni.name.indexOf(' '));
					break;
				// Matching is case-insensitive; ip, an empty value, or any unknown word all give
				// the IP connect type.
				case 'm':
					// Connect types: 1=direct, 2=modem, 3=modem pool, 0=IP
					if(fields[i].equalsIgnoreCase("direct")) ni.connectType=NodeInfo.CONNECT_SERIAL;
					else if(fields[i].equalsIgnoreCase("modem")) ni.connectType=NodeInfo.CONNECT_MODEM;
					else if(fields[i].equalsIgnoreCase("modempool")) ni.connectType=NodeInfo.CONNECT_MODEMPOOL;
					else ni.connectType=NodeInfo.CONNECT_IP;
					break;
				case 'b': ni.serialSpeed = fields[i]; break;
				case 'd':
					// Only the exact text 7 selects 7-Even-1; any other value gives 8-None-1.
					if(fields[i].equals("7")) ni.serialSettings="7-Even-1";
					else ni.serialSettings = "8-None-1";
					break;
				// Only y or Y turns it on; any other text turns it off.
				case 'h': ni.bool1=fields[i].equalsIgnoreCase("y"); break;
				case 't':
					NodeType nt = NodeManager.getImportedNodeType(fields[i]);
					if(nt != null)
					{ni.nodeType = nt.type; ni.nodeSubType = nt.subtype;}
					break;
			}

		return ni;
	}


	/** Prints help info **/
	public void printHelp(boolean brief)
	{
		System.out.println("Syntax for command:");
		System.out.println("   abimport -p <bookpassword> [options] <bookfile> [<inputfile>]");
		// The brief form is what run prints after a syntax error.
		if(brief)
		{
			System.out.println("Type \"abimport -help\" for a list of available options.");
			return;
		}
		System.out.println();

		System.out.println("Available options:");
		System.out.println("  -p bookpassword");
		System.out.println("          Sets the password for opening the address book (and for saving the");
		System.out.println("          address book if the -np option is not used).  This is a required");
		System.out.println("          option for all abimport functions. Leave the bookpassword blank if");
		System.out.println("          the default address book (GarroVo.abk) is being opened and the");
		System.out.println("          password has not been set.");

		System.out.println("  -np newpassword");
		System.out.println("          Sets the password for saving the address book.  If this option is not");
		System.out.println("          found then the -p password will be used for both loading and saving.");

		System.out.println("  -format fieldorder");
		System.out.println("          Sets the order of fields expected for each device imported, using one");
		System.out.println("          letter per field and specified as one word.  If this option is not");
		System.out.println("          found then the default format is \"nupatsr\".");
		System.out.println("                    n   device name");
		System.out.println("                    u   user name");
		System.out.println("                    p   password");
		System.out.println("                    a   address");
		System.out.println("                    t   device type");
		System.out.println("                    s   site name");
		System.out.println("                    i   site ID");
		System.out.println("                    2   site ID 2");
		System.out.println("                    r   region name");
		System.out.println("                    c   comment");
		System.out.println("                    x   proxy name");
		System.out.println("                    h   ssh: y/n (default n)");
		System.out.println("                    m   method: ip/direct/modem (default ip)");
		System.out.println("                    #   modem phone number");
		System.out.println("                    b   serial baud rate (default 9600)");
		System.out.println("                    d   serial data bits: 7/8 (default 8)");

		System.out.println("  -new");
		System.out.println("          Creates a new address book.  If the book file already exists then");
		System.out.println("          it will be overwritten.");

		System.out.println("  -add <field1> [<field2> ...]");
		System.out.println("          Adds a single device to the address book.  The arguments following");
		System.out.println("          are expected to be fields that describe the device, with the order");
		System.out.println("          and number specified by -format.");

		System.out.println("  -ws proxyname address user password");
		System.out.println("          Adds a proxy workstation to the address book.");

		System.out.println("  -script proxyname filename");
		System.out.println("          Adds an embedded proxy script to the address book.");

		System.out.println("  -serv servername address port [-servp password] [-collab] [-alarms]");
		System.out.println("          Adds a CLI*server to the address book.");

		System.out.println("  -ftp address username password filename");
		System.out.println("          Sets an FTP auto-update server for this address book.");

		System.out.println("  -cd");
		System.out.println("          Clears all device information from the book before importing.");
		System.out.println("          If this option is not found then new devices will be appended to");
		System.out.println("          the address book.");

		System.out.println("  -cp");
		System.out.println("          Clears all proxy information from the book before importing.");
		System.out.println("          If this option is not found then new proxies will be appended to");
		System.out.println("          the address book.");

		System.out.println("  -cs");
		System.out.println("          Clears all CLI*server information from the book before importing.");
		System.out.println("          If this option is not found then new CLI*servers will be appended");
		System.out.println("          to the address book.");

		System.out.println("  -remove devicename");
		System.out.println("          Removes the specified device from the address book.");

		System.out.println("  -profile filename");
		System.out.println("          Specifies a profile filename that contains any/all of the options");
		System.out.println("          above.  This import method may be more secure because passwords in");
		System.out.println("          the options do not appear in process lists.  File permissions");
		System.out.println("          should be used to protect the profile file.");

		System.out.println("  -typenames");
		System.out.println("          Prints a list of device type-name abbreviations that can be used");
		System.out.println("          in the \"t\" field of the input file, then exits.");

		System.out.println("  -list");
		System.out.println("          Lists all device names in the address book, then exists. When this");
		System.out.println("          option is in effect, multiple <bookfile> names are allowed as long");
		System.out.println("          as they all have the same book password.");

		System.out.println("  -count");
		System.out.println("          Prints a count of devices in the address book, then exists. When");
		System.out.println("          this option is in effect, multiple <bookfile> names are allowed as");
		System.out.println("          long as they all have the same book password.");

		System.out.println("  -help");
		System.out.println("          Prints this help information, then exits.");
	}

	/** Processes commandline arguments **/
	protected boolean processArgs(String[] args)
	{return processArgs(args, false);}

	/** Processes commandline arguments with the option of treating <args> as a profile file **/
	protected boolean processArgs(String[] args, boolean fromprofile)
	{
		String arg;
		boolean validsyntax = true;

		// Parsing stops at the first invalid option; options already handled keep their effect.
		for(int i=0; i<args.length && validsyntax; i++)
		{
			arg = args[i];

			try
			{
				// Profile lines are always treated as options, so a token there is never taken as
				// a file name.
				if(fromprofile || arg.startsWith("-"))
				{
					if(arg.equalsIgnoreCase("-p"))
					{
						// When the next token is another option, the static default password is
						// used and that token is still parsed normally. When -p is the last
						// argument, the lookup throws and is reported as missing arguments.
						if(!args[i+1].startsWith("-"))
							bookpassword = args[++i];
						else
							// Use the default book password in place of one that wasn't specified
							bookpassword = String.valueOf(AddressBook.staticpassword);
						// Fills newpassword only when -np has not set it yet; a later -np
						// overrides it, so the two options work in either order.
						if(newpassword == null)
							newpassword = bookpassword;
					}
					else if(arg.equalsIgnoreCase("-np"))
						newpassword = args[++i];
					else if(arg.equalsIgnoreCase("-format"))
						format = args[++i].toLowerCase().toCharArray();
					else if(arg.equalsIgnoreCase("-new"))
						newmode = true;
					else if(arg.equalsIgnoreCase("-add"))
					{
						// Consumes exactly format.length following tokens, so -format must come
						// before -add to change how many are read.
						String[] fields = new String[format.length];
						for(int fieldcount=0; fieldcount<format.length; fieldcount++)
							fields[fieldcount] = args[++i];
						addDevice(fields);
					}
					else if(arg.equalsIgnoreCase("-ws"))
						proxies.add(new ProxyWorkstation(args[++i],args[++i],args[++i],args[++i]));
					else if(arg.equalsIgnoreCase("-script"))
					{
						String name = args[++i];
						String filename = args[++i];

						if(!addProxyScript(name, filename))
							{System.exit(-1);}
					}
					else if(arg.equalsIgnoreCase("-serv"))
					{
						// A non-numeric port throws NumberFormatException, which prints its
						// message and ends parsing.
						CLIServer server = new CLIServer(args[++i], args[++i], Integer.parseInt(args[++i]));
						String secondaryarg;

						// The trailing flags may come in any order; if -servp appears more than
						// once, the last password wins.
						while(i+1<args.length
								 && (args[i+1].equalsIgnoreCase("-servp")
								 || args[i+1].equalsIgnoreCase("-collab")
								 || args[i+1].equalsIgnoreCase("-alarms")))
						{
							i++;
							secondaryarg = args[i].toLowerCase();
							if(secondaryarg.equalsIgnoreCase("-servp"))
								{i++; server.password = args[i];}
							else if(secondaryarg.equalsIgnoreCase("-collab"))
								{server.collaboration = true;}
							else if(secondaryarg.equalsIgnoreCase("-alarms"))
								{server.alarmsOn = true;}
						}

						cliservers.add(server);
					}
					else if(arg.equalsIgnoreCase("-ftp"))
					{
						autoupdate = new FileServerProfile("", args[++i], args[++i], args[++i]);
						autoupdate.directory = args[++i];
					}
					else if(arg.equalsIgnoreCase("-cd"))
						cleardevices = true;
					else if(arg.equalsIgnoreCase("-cp"))
						clearproxies = true;
					else if(arg.equalsIgnoreCase("-cs"))
						clearservers = true;
					else if(arg.equalsIgnoreCase("-list"))
						listmode = true;
					else if(arg.equalsIgnoreCase("-count"))
						countmode = true;
					else if(arg.equalsIgnoreCase("-typenames"))
					{
						NodeType[] types = NodeManager.getNodeTypes();
						for(int j=0; j<types.length; j++)
						{
							String[] importStrings = types[j].importStrings;
							if(importStrings != null)
							{
								for(int k=0; k<importStrings.length; k++)
									if(importStrings[k].length() > 0)
									{
										System.out.print(types[j].importStrings[k]);
										// Pads each import name to 16 columns so the long names
										// line up.
										for(int x=types[j].importStrings[k].length(); x<16; x++)
											System.out.print(' ');
										System.out.println(types[j].longName);
									}
							}
						}
						System.exit(0);
					}
					else if(arg.equalsIgnoreCase("-remove"))
						removedNodes.add(args[++i]);
					else if(arg.equalsIgnoreCase("-profile"))
					{
						// A -profile line inside a profile is skipped together with its file name,
						// so profiles are never read inside each other.
						if(!fromprofile)
							{if(!readprofile(args[++i])) validsyntax=false;}
						else
							i++;
					}
					else if(arg.equalsIgnoreCase("-help"))
					{
						printHelp(false);
						System.exit(0);
					}
					else
					{
						System.out.println("Unrecognized option: " + arg);
						validsyntax = false;
					}
				}
				else if(!listmode && !countmode && bookfilename == null)
				{
					bookfilename = arg;
					if(!bookfilename.toLowerCase().endsWith(".abk"))
						bookfilename = bookfilename+".abk";
				}
				else if(!listmode && !countmode && inputfilename == null)
					inputfilename = arg;
				else if(listmode || countmode)
				{
					if(!arg.toLowerCase().endsWith(".abk"))
						arg = arg+".abk";
					booknames.add(arg);
				}
				else
					validsyntax = false;
			}
			catch(NumberFormatException e)
				{System.out.println(e.getMessage()); validsyntax = false;}
			catch(java.io.IOException e)
				{System.out.println(e.getMessage()); validsyntax = false;}
			catch(ArrayIndexOutOfBoundsException e)
				{System.out.println("Missing arguments."); validsyntax=false;}
			catch(SecurityException e)
				{System.out.println(e.getMessage()); validsyntax=false;}
		}

		return validsyntax;
	}


	/*** Structures ***/

	/** A small data class for storing import/check results **/
	public static class ImportResult
	{
		/** The number of imported nodes **/
		int imported = 0;
		/** Status text from importing **/
		String results = null;

		/** Creates a new container for import/check results **/
		public ImportResult(int imported, String results)
		{
			// Both values are package-private, so only code in this package can read them back.
			this.imported = imported;
			this.results = results;
		}
	}
}
