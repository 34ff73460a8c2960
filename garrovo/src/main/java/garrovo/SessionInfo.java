/*
 * Records a terminal session that was opened as a timestamped list of entries so it can be shown
 * and turned back into a command. The list holds one or more address-book nodes, one plain list of
 * node names, or one direct connection (telnet, ssh, rlogin, modem pool, serial or local modem).
 * Each constructor seeds the list with one entry of its kind, and add appends more node entries.
 * getCommand rebuilds a command line from the first entry, and equals compares two sessions by
 * that text. The book lookups cast each entry to SessionInfoNode and return "" or null when the
 * list is empty or an entry of another kind is reached.
 */
package garrovo;

import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;
import garrovo.node.Proxy;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * holds information about a terminal session that was created.  used for automation purposes.  each SessionInfo object may hold one or more
 * SessionInfoEntry objects.  each entry will hold information about the connection, whether it is to a specific node, a plain text entry from a logging window,
 * or a dumb terminal.  if this SessionInfo holds more than one entry, then anything in this list is implicitly from the node list instead of from a logging window.
 */


public class SessionInfo implements Serializable {
    /**
     * Must stay fixed so that sessions already serialized still deserialize; each nested entry
     * class keeps its own value for the same reason.
     */
    static final long serialVersionUID = 2637285384719718491L;

	/**
	 * Set when the object is built; the plain-list constructor sets it back to null.
	 */
	public Date timestamp = null;
	/**
	 * Order matters: the entry at index 0 alone decides the kind of session for getCommand,
	 * getTypeString and isFromAddressBook.
	 */
	public Vector<SessionInfoEntry> data;
	
	/**
	 * Connection type codes stored in SessionInfoDumbTerminal.type and switched on by getCommand,
	 * getTypeString and the entry toString methods. An unknown code gives "" from the first two
	 * and the bare address from toString.
	 */
	public static final int DUMB_TELNET = 0;
	public static final int DUMB_SSH = 1;
	public static final int DUMB_RLOGIN = 2;
	public static final int DUMB_MODEMPOOL = 3;
	public static final int DUMB_SERIAL = 4;
	public static final int DUMB_MODEM = 5;
	
	/**
	 * Every other constructor chains here first, so data is non-null before it adds its entry.
	 */
	public SessionInfo() {
	    data = new Vector<SessionInfoEntry>();
		timestamp = new Date();
	}
	
	public SessionInfo(NodeInfo ni) {
	    this();
		timestamp = new Date();
	    data.add(new SessionInfoNode(ni));
	}  // end Constructor (single node)
	
	public SessionInfo(String name, String address, String user, int type, Proxy proxy) {
	    this();
		timestamp = new Date();
	    // Only the proxy's name is kept, or null when there is no proxy.
	    data.add(new SessionInfoDumbTerminal(name, address, type, user, (proxy!=null)?proxy.name:null));
	}  // end Constructor (dumb terminal)

	public SessionInfo(String name, String address, String user, int type, Proxy proxy, String serialSpeed, String serialSettings) {
	    this();
		timestamp = new Date();
		data.add(new SessionInfoDumbModemPool(name, address, type, user, (proxy!=null)?proxy.name:null, serialSpeed, serialSettings));
	}  // end constructor (modem pool)

	public SessionInfo(String name, String address, String user, int type, Proxy proxy, String serialSpeed, String serialSettings, String comport, String xonxoff, String rtscts) {
	    this();
		timestamp = new Date();
		// One class serves both DUMB_SERIAL and DUMB_MODEM; for a modem, getCommand uses the
		// address as the phone number.
		data.add(new SessionInfoSerial(name, address, type, user, (proxy!=null)?proxy.name:null, serialSpeed, serialSettings, comport, xonxoff, rtscts));
	}  // end constructor (serial)

	public SessionInfo(String s) {
	    this();
		// A plain list carries no timestamp.
		timestamp = null;
		data.add(new SessionInfoPlainList(s));
	}  // end Constructor (plain list)
	
	
	/**
	 * Each call appends one more node entry; getCommand then lists every node name.
	 */
	public void add(NodeInfo ni) {
	    data.add(new SessionInfoNode(ni));
	} // end add (node)
	
	  
	/**
	 * Reads only the first entry. For node entries it gives "* " plus all entry names, so nodes r1
	 * and r2 give "* r1 r2". A plain list gives "* " plus its stored string. An empty list, an
	 * unknown type code or an entry of the wrong subclass gives "".
	 */
	public String getCommand() {
	    if (data.size() > 0) {
	        if (data.get(0) instanceof SessionInfoNode) {
	            return "* " + toString();
	        } else if (data.get(0) instanceof SessionInfoDumbTerminal) {
	            SessionInfoDumbTerminal sidt = (SessionInfoDumbTerminal) data.get(0);
	            // The Java literal puts a backslash before each quote, so proxy gw becomes -proxy
	            // \"gw\" followed by a space.
	            String proxyarg = (sidt.proxyName!=null)?("-proxy \\\"" + sidt.proxyName + "\\\" "):"";
                switch (sidt.type) {
                    case DUMB_TELNET:
                        return "telnet " + proxyarg + sidt.address;
                    case DUMB_SSH:
                        // Example: user admin, proxy gw and address host1 give ssh -l admin -proxy
                        // \"gw\" host1; with a null user the -l part is dropped.
                        return "ssh " + ((sidt.user!=null)?("-l " + sidt.user + " "):"") + proxyarg + sidt.address;
                    case DUMB_RLOGIN:
                        return "rlogin " + ((sidt.user!=null)?("-l " + sidt.user + " "):"") + proxyarg + sidt.address;
                    case DUMB_MODEMPOOL:
                        try {
                            // A plain SessionInfoDumbTerminal built with this type code fails the
                            // cast; the break leaves the switch and the method returns "".
                            SessionInfoDumbModemPool sidmp = (SessionInfoDumbModemPool) sidt;
                            return "telnet " + proxyarg + "-speed " + sidmp.serialSpeed + " -bits " + sidmp.serialSettings + " " + sidt.address;
                        } catch (Exception e) {
                            break;
                        }
                    case DUMB_SERIAL:
                        try {
                            SessionInfoSerial sis = (SessionInfoSerial) sidt;
                            // A flag is written only when its value is non-empty, and an empty
                            // value then adds nothing. Example: port COM1, speed 9600 and the rest
                            // empty give callserial -port COM1 -speed 9600.
                            return "callserial -port " + sis.comport
                            + (("".equals(sis.serialSpeed)) ? "" : " -speed ") + sis.serialSpeed 
                            + (("".equals(sis.serialSettings)) ? "" : " -bits ") + sis.serialSettings
                            + (("".equals(sis.rtscts)) ? "" : " -rtscts ") + sis.rtscts 
                            + (("".equals(sis.xonxoff)) ? "" : " -xonxoff ") + sis.xonxoff;
                        } catch (Exception e) {
                            break;
                        }
                    case DUMB_MODEM:
                        try {
                            SessionInfoSerial sis = (SessionInfoSerial) sidt;
                            // Same text as the serial command, followed by the phone number taken
                            // from the entry's address.
                            return "callserial -port " + sis.comport
                            + (("".equals(sis.serialSpeed)) ? "" : " -speed ") + sis.serialSpeed 
                            + (("".equals(sis.serialSettings)) ? "" : " -bits ") + sis.serialSettings
                            + (("".equals(sis.rtscts)) ? "" : " -rtscts ") + sis.rtscts 
                            + (("".equals(sis.xonxoff)) ? "" : " -xonxoff ") + sis.xonxoff
                            + " -phone " + sis.address;
                        } catch (Exception e) {
                            break;
                        }
                    default:
                        break;
                }
	        } else if (data.get(0) instanceof SessionInfoPlainList) {
	            // name holds the whole string that was passed to the plain-list constructor.
	            return "* " + ((SessionInfoPlainList) data.get(0)).name;
	        }
	    }
	    return "";
	}  // end getCommand

	  
	/**
	 * For node sessions it joins the distinct short type strings in first-seen order with ", ", so
	 * types A, B, A give "A, B". A direct connection gives the label for its code. An empty list,
	 * or a node list that holds another kind of entry, throws inside the try and gives "".
	 */
	public String getTypeString() {
	    try {
	        Object si = data.get(0);
	        if (si instanceof SessionInfoNode) {
	        	SessionInfoNode sin = (SessionInfoNode) si;
	            Vector typelist = new Vector();
	            for (int i=0; i<data.size(); i++) {
    	        	sin = (SessionInfoNode) data.get(i);
    	        	String type = NodeManager.getShortNodeTypeString(sin.nodeType, sin.nodeSubtype);
    	        	// indexOf compares with equals, so a type string already in the list is
    	        	// skipped.
    	        	if (typelist.indexOf(type) == -1) {
    	        	    typelist.add(type);
    	        	}  // end if (type not currently in typelist)
    	        }  // end for i (all connections)
	            StringBuffer sb = new StringBuffer();
	            // typelist holds at least one item here, because the loop always handles index 0.
	            sb.append(typelist.get(0).toString());
	            for (int i=1; i<typelist.size(); i++) {
	                sb.append(", " + typelist.get(i).toString());
	            } // end for i (all items in list)
	            return sb.toString();

	        } else if (si instanceof SessionInfoDumbTerminal) {
	            SessionInfoDumbTerminal sid = (SessionInfoDumbTerminal) si;
                switch (sid.type) {
                    case DUMB_TELNET:
                        return "Telnet";
                    case DUMB_SSH:
                        return "SSH";
                    case DUMB_RLOGIN:
                        return "Rlogin";
                    case DUMB_MODEMPOOL:
                        return "Modem Pool";
                    case DUMB_SERIAL:
                        return "Serial";
                    case DUMB_MODEM:
                        return "Local Modem";
                    default:
                        break;
                }
	        }
    	    return "";
	    } catch (Exception e) {
	        // user must not have a single connection
	        return "";
	    }
	} // end getTypeString
	  

	/**
	 * returns the SessionInfoEntry representing the only session that made this SessionInfo, if there is only one entry, null otherwise
	 */
	
	public SessionInfoEntry getSingleConnection() {
	    if (data.size() == 1) {
	        return data.get(0);
	    } else {
	        return null;
	    }
	}  // end getSingleConnection
	  

	/**
	 * Returns the book name that every entry shares. It returns "" when the names differ, the list
	 * is empty or an entry is not a node. With one entry whose book name is null it returns null;
	 * with a null first name and more entries it returns "".
	 */
	public String getBookName() {
	    try {
	        SessionInfoNode sin = (SessionInfoNode) data.get(0);
	        String firstbook = sin.bookname;
	        for (int i=1; i<data.size(); i++) {
	            sin = (SessionInfoNode) data.get(i);
	            if (! sin.bookname.equals(firstbook)) {
	                return "";
	            }
	        }
	        return firstbook;
	    } catch (Exception e) {
	        return "";
	    }
	}  // end getBookName
	  
	  
	/**
	 * Walks the entries in order and returns the first book that options.getBook finds for a
	 * non-empty book name. It returns null when no name resolves, the list is empty, or a non-node
	 * entry is reached first.
	 */
	public AddressBook getBook(MainOptions options) {
	    try {
	        SessionInfoNode sin = (SessionInfoNode) data.get(0);
	        for (int i=0; i<data.size(); i++) {
    	        sin = (SessionInfoNode) data.get(i);
    	        if (sin.bookname!=null && sin.bookname.length() > 0) {
    	            AddressBook book = options.getBook(sin.bookname);
    	            if (book != null) {
    	                return book;
    	            }
    	        }
	        }
	    } catch (Exception e) {
	        // probably no nodes in list
	    }
	    return null;
	}  // end getBook
	  

	public boolean isFromAddressBook() {
	    // True for node lists and plain lists; direct connections and empty sessions give false.
	    return (data.size() > 0 && (data.get(0) instanceof SessionInfoNode || data.get(0) instanceof SessionInfoPlainList));
	}  // end isFromAddressBook
	  

	/**
	 * Joins the names of all entries with single spaces and gives "" when the list is empty;
	 * getCommand puts "* " in front of this text for node sessions.
	 */
	public String toString() {
	    StringBuffer sb = new StringBuffer();
	    if (data.size() > 0) {
	        sb.append(data.get(0).name);
	    }
	    for (int i=1; i<data.size(); i++) {
	        sb.append(' ');
	        sb.append(data.get(i).name);
	    }
	    return sb.toString();
	}  // end toString
	
	
	/**
	 * Shows at most two names: one entry gives "a", two give "a b", and three or more give "a b
	 * ...".
	 */
	public String getShortString() {
	    StringBuffer sb = new StringBuffer();
        if (data.size() > 0) {
            sb.append(data.get(0).name);
	        if (data.size() > 1) {
	            sb.append(" " + data.get(1).name);
			    if (data.size() > 2) {
			        sb.append(" ...");
			    }
			}
		}
        return sb.toString();
	}  // end getShortString
	

	/**
	 * Equality rests only on the command text, so two telnet sessions to the same address through
	 * the same proxy are equal even when their names or timestamps differ.
	 */
	public boolean equals(Object o) {
	    return ((SessionInfo) o).getCommand().equals(getCommand());
	}  // end equals
	
	
	/**
	 * Inner, non-static classes, so each entry holds a reference to its enclosing SessionInfo, and
	 * serializing an entry also serializes that SessionInfo.
	 */
	public abstract class SessionInfoEntry implements Serializable {
	    static final long serialVersionUID = -7118443735496116712L;

	    public String name;
	    
	    public SessionInfoEntry(String name) {
	        this.name = name;
	    } // end Constructor
	}  // end class SessionInfoEntry
	
	
	public class SessionInfoNode extends SessionInfoEntry implements Serializable {
	    static final long serialVersionUID = 5540586630644764329L;

	    public int nodeType;
	    public int nodeSubtype;
	    public String bookname;
	    
	    public SessionInfoNode(NodeInfo ni) {
	        super(ni.name);
	        this.nodeType = ni.nodeType;
	        this.nodeSubtype = ni.nodeSubType;
	        // bookname is the book's toString value, or null when the node has no book.
	        this.bookname = (ni.book!=null)?ni.book.toString():null;
	    }  // end Constructor
	}  // end class SessionInfoNode
	
	
	public class SessionInfoDumbTerminal extends SessionInfoEntry implements Serializable {
	    static final long serialVersionUID = 3620374032143018884L;

	    public String address;
	    public int type;
	    public String user;
	    public String proxyName;
	    
	    public SessionInfoDumbTerminal(String name, String address, int type, String user, String proxyName) {
	        // When name is null the address is used instead, so toString and getShortString still
	        // have text to show.
	        super((name!=null)?name:address);
	        this.address = address;
	        this.type = type;
	        this.user = user;
	        this.proxyName = proxyName;
	    }  // end Constructor
	    

	    /**
	     * Example: host1 over ssh through proxy gw gives "host1 (ssh via gw)". The serial and
	     * modem types leave out the proxy, and an unknown type returns the bare address.
	     */
	    public String toString() {
	        String via = (this.proxyName!=null)?(" via " + this.proxyName):"";
	        String s = this.address;
            switch (this.type) {
                case DUMB_TELNET:
                    s += " (telnet" + via + ")";
                    break;
                case DUMB_SSH:
                    s += " (ssh" + via + ")";
                    break;
                case DUMB_RLOGIN:
                    s += " (rlogin" + via + ")";
                    break;
                case DUMB_MODEMPOOL:
                    s += " (modem" + via + ")";
                    break;
                case DUMB_SERIAL:
                    s += " (serial)";
                    break;
                case DUMB_MODEM:
                    s += " (modem)";
                    break;
                default:
                    break;
            }
	        return s;
	    }  // end toString
	}  // end class SessionInfoDumbTerminal
	
	
    public class SessionInfoDumbModemPool extends SessionInfoDumbTerminal implements Serializable {
        static final long serialVersionUID = 7151547701053764592L;

        public String serialSpeed;
        public String serialSettings;
        
        public SessionInfoDumbModemPool(String name, String address, int type, String user, String proxyName, String serialSpeed, String serialSettings) {
            super(name, address, type, user, proxyName);
            this.serialSpeed = serialSpeed;
            this.serialSettings = serialSettings;
        }  // end Constructor
        
        public String toString() {
	        // Shows the proxy name in parentheses, so host1 through gw gives "host1 (gw)"; with no
	        // proxy it shows "(null)".
	        return this.address + " (" + this.proxyName + ")";
	    }  // end toString
    }  // end class SessionInfoDumbModemPool
	  
	  
	public class SessionInfoSerial extends SessionInfoDumbTerminal implements Serializable {
        static final long serialVersionUID = -6627997719735054099L;

        public String serialSpeed;
        public String serialSettings;
        public String comport;
        public String xonxoff;
        public String rtscts;
	    
	    public SessionInfoSerial(String name, String address, int type, String user, String proxyName, String serialSpeed, String serialSettings, String comport, String xonxoff, String rtscts) {
	        super(name, address, type, user, proxyName);
	        this.comport = comport;
	        this.serialSpeed = serialSpeed;
	        this.serialSettings = serialSettings;
	        this.xonxoff = xonxoff;
	        this.rtscts = rtscts;
	    }  // end SessionInfoSerial (constructor)
	    

	    public String toString() {
	        // Shows only the port, for example "Local COM1", instead of the parent's text built
	        // from the address.
	        return "Local " + comport;
	    }  // end toString
	}  // end class SessionInfoSerial
	  
	  
    public class SessionInfoPlainList extends SessionInfoEntry implements Serializable {
        static final long serialVersionUID = -7408042086090458682L;

        public SessionInfoPlainList(String nodenames) {
            super(nodenames);
        }  // end Constructor
    }  // end class SessionInfoPlainList

}  // end SessionInfo
