package garrovo.collab;

/**
 * A <code>ServerDetail</code> is a naive holder class that allows for comparison
 * between <code>ServerDetail</code>s that could hold information for the same server
 * with a different name. 
 *
 */
public class ServerDetail implements Comparable {
	
	public String name, address;
	public Integer port;
	
	public ServerDetail (String name, String address, int port) {
		this.name = name;
		this.address = address;
		this.port = new Integer (port);
	}
	
	/*
	 * A ServerDetail needs a name, an address, and a positive
	 * port number.
	 */
	public boolean isValid() {
		return ( name.length() > 0 &&
					address.length() > 0 &&
					port.intValue() > 0 );
	}
	
	public boolean equals (Object o) {
		// Throws NullPointerException on a null argument. hashCode is not overridden to match.
		if (o.getClass() != getClass()) return false;
		return ( address.equals(((ServerDetail)o).address) && port.equals(((ServerDetail)o).port) );
	}
	
	public String toString() {
		return name;
	}
	
	public int compareTo (Object o) {
		// An object of another class compares as 0, which means equal.
		if (o.getClass() != getClass()) return 0;
		return name.compareToIgnoreCase (((ServerDetail)o).name);
	}
	
}
