package garrovo.map;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/** MacAddress represents a 6 byte MAC address
 */
public class MacAddress extends MapElement
{
	/** MAC Address as an integer array.
	 * Each index of the array hold one byte of the MAC address,
	 * in the order the bytes are written */
	public int address[] = { -1, -1, -1, -1, -1, -1 };
	/** VLAN number the MAC is associated with */
	public int vlan = -1;
	/** Physical port on the switch that the MAC address is associated with */
	public String port = "";
	/** Status of the MAC Address as a LEARNED or LOCAL MAC */
	public int status = 0;
	/** Flag - true if all MAC addresses in the domain or true hub domain of the port,
	 *	false if only MAC address are known for the port. */
	public boolean broadcastMedium = true;
	/** IP address of this MAC if known */
	public String knownLocalIP = null;
	/** Bools to note if we should ignore the MAC address in searchs. Good for routers, local addresses */
	public boolean ignore = false;
	/** Type of the interface the MAC address is found on */
	public String interfaceType = "";

	/** <code>status</code> constants */
	final public static int LEARNED = 0;
	final public static int LOCAL = 1;
		
	/** MacAddress constructor for a MAC addressed referenced by nodename and its address
	 * as a colon seperated string of hex numbers
	 * e.g. "0:3b:69:b1:58:f2"
	 * @param nodename Nodename a MAC is found on
	 * @param address MAC Address written as a colon seperated hex string
	 */
	public MacAddress( String nodename, String address )
	{
		this.nodename = nodename;
		this.address = parseAddress( address );
	}

	/** MacAddress constructor for a MAC addressed referenced by nodename, its address
	 * as a colon seperated string of hex numbers, and the associated port/interface
	 * e.g. "0:3b:69:b1:58:f2"
	 * @param nodename Nodename a MAC is found on
	 * @param address MAC Address written as a seperated hex string
	 * @param port Port associated with the MAC address
	 */
	public MacAddress( String nodename, String address, String port )
	{
		this.nodename = nodename;
		this.address = parseAddress( address );
		this.port = port;
	}

	public MacAddress( String nodename, String address, String port, String interfaceType )
	{
		this.nodename = nodename;
		this.address = parseAddress( address );
		this.port = port;
		this.interfaceType = interfaceType;
	}
	
	/** MacAddress constructor for a MAC addressed referenced by nodename, its address
	 * as a colon seperated string of hex numbers, and its VLAN association
	 * e.g. "0:3b:69:b1:58:f2"
	 * @param nodename Nodename a MAC is found on
	 * @param address MAC Address written as a colon seperated hex string
	 * @param vlan VLAN the MAC address is associated or found on
	 */
	public MacAddress( String nodename, String address, int vlan )
	{
		this.nodename = nodename;
		this.address = parseAddress( address );
		this.vlan = vlan;
	}

	/** MacAddress constructor for a MAC addressed referenced by nodename, its address
	 * as a colon seperated string of hex numbers, its VLAN association, and its port association.
	 * e.g. "0:3b:69:b1:58:f2"
	 * @param nodename Nodename a MAC is found on
	 * @param address MAC Address written as a colon seperated hex string
	 * @param port Port associated with the MAC address
	 * @param vlan VLAN the MAC address is associated or found on
	 */
	public MacAddress( String nodename, String address, String port, int vlan )
	{
		this.nodename = nodename;
		this.address = parseAddress( address );
		this.port = port;
		this.vlan = vlan;
	}

	/**
	 * Picks the separator from the string itself: any '.' means dot-separated, else any '-' means
	 * dash-separated, else colon. Each field is read as hex, so "0:3b:69:b1:58:f2" gives {0, 59,
	 * 105, 177, 88, 242}.
	 */
	private int[] parseAddress( String address ) throws IllegalArgumentException
	{
		StringTokenizer tokens;

		if ( address.indexOf( '.' ) != -1 )
			tokens = new StringTokenizer( address, "." );
		else
			if ( address.indexOf( '-' ) != -1 )
				tokens = new StringTokenizer( address, "-" );
			else
				tokens = new StringTokenizer( address, ":" );

		// Fields the string does not supply stay -1, so a short string such as "0:3b" yields {0,
		// 59, -1, -1, -1, -1} rather than an exception.
		int ad[] = { -1, -1, -1, -1, -1, -1 };
		int index = 0;

		// A null address fails at indexOf before this block, so that NullPointerException reaches
		// the caller unchanged rather than as IllegalArgumentException.
		try {
			for ( index = 0; index < 6; index++ )
					ad[index] = Integer.parseInt( tokens.nextToken(), 16 );

		} catch ( NullPointerException e ) {
			throw new IllegalArgumentException( address ); 
		} catch ( NoSuchElementException e ) {
			// ignore, incorrect string format 
		} catch ( NumberFormatException e ) {
			// The message names the zero-based field that was not valid hex. Tokens beyond the
			// sixth are never read, so extra fields are silently dropped.
			throw new IllegalArgumentException( address + " field " + index );
		}
		 
		return ad;
	}	 

	/** Check to see if the two MacAddress are equal. Two MacAddress are considered equal if
	 * their nodenames and addresses are equal
	 * @param obj the object to compare
	 * @return true if both objects are the same class and have the same nodename and address
	 */
	public boolean equals( Object obj )
	{
		// Requires the exact same class, so a subclass instance never equals a plain MacAddress.
		// Port, vlan and status play no part in equality.
		if ( obj == null || obj.getClass() != this.getClass() ) {
			return false;
		}
		
		MacAddress mac = (MacAddress) obj;
		// Throws NullPointerException if either nodename is null.
		if ( mac.nodename.compareTo( this.nodename ) != 0 ) {
			return false; 
		}

		return sameAddressAs( mac );
	}

	/** Check to see if the two MacAddress have equivelent MAC addresses.
	 * @return true if their addresses are equal 
	 */
	public boolean sameAddressAs( MacAddress mac )
	{
		// Compares all six fields, so two addresses both left partly at -1 by short input can
		// match each other.
		for ( int i = 0; i < 6; i++ ) {
			if ( mac.address[i] != this.address[i] ) {
				return false;
			}
		}
		return true;
	}

	/** Check to see if the MacAddress and the given MAC address string are equivelent
	 * @param mac string representataion of a MAC hex address to compare
	 * @return true if their addresses are equal 
	 */
	public boolean sameAddressAs( String mac )
	{
		// Any string that parseAddress rejects counts as a different address instead of
		// propagating the exception.
		try {
			int newAddress[] = parseAddress( mac );
			for ( int i = 0; i < 6; i++ ) {
				if ( newAddress[i] != this.address[i] ) {
					return false;
				}
			}
		} catch ( IllegalArgumentException e ) {
			return false;
		}
		return true;
	}

	/** Check to see if the MAC address is known to be learned on the same port
	 * @param mac MacAddress to compare possible duplicate ports
	 * @return true if ports are equal strings
	 */
	public boolean samePortAs( MacAddress mac )
	{
		// An empty port never matches, even against another empty port. Throws
		// NullPointerException if either port is null.
		return ( mac.port.compareTo( port ) == 0 && mac.port.length() > 0 );
	}


	/** Compact representation of a MAC address as a colon seperated string, with no leading zeros
	 * e.g. 0:3b:69:b1:58:f2
	 * @return String representation of the MacAddress
	 */
	public String getAddress()
	{
		String mac = "";

		for ( int i = 0; i < 6; i++ ) {
			// Fields are written without padding, so a byte of 5 appears as "5" rather than "05".
			// A -1 field prints as "ffffffff".
			mac += Integer.toHexString( address[i] );
			if ( i != 5 ) {
				mac += ':';
			}
		}

		return mac;
	}
	
	/* Return some debugging information */
	public String toString()
	{
		String val = "NODE=" + nodename + " MAC=" + getAddress() + " VLAN=" + vlan +
			" PORT=" + port + " INT=" + interfaceType + " STATUS=";
		
		// Any status other than LOCAL, including unexpected values, prints as learned.
		if ( status == LOCAL ) { 
			val += "local";
		} else {
			val += "learned";
		}
		
			
		return val;
	}
}
