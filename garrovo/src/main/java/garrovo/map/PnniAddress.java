/*
 * Holds one PNNI address seen on an ATM interface of a node, marked LOCAL or REMOTE, and can pair
 * a local entry with the remote entry that refers to the same address and port.
 */
package garrovo.map;

/*
* Helper class
*/ 
public class PnniAddress extends MapElement
{
	/*
	* Constructor
	*/
	public PnniAddress() {super();}
	
	/*
	* Constructor
	*/
	public PnniAddress(
		String nodename,
		int type, 
		String address, 
		int atmif, 
		int portid) 
	{
		super();
		this.nodename=nodename;
		this.type=type;
		this.address=address;
		this.atmif=atmif;
		this.portid=portid;
	}

	/*
	* Member functions
	*/
	public boolean matchesWith(PnniAddress pnnia) 
	{
		// Two entries match only when they are of opposite types, share the address text ignoring
		// case, and have equal portid; an empty address on this side never matches anything.
		if (address.length()>0) {
			return
				pnnia.type!=type &&
				pnnia.address.equalsIgnoreCase(address) &&
				pnnia.portid == portid;
		}
		return false;
	}

	/*
	* Constants
	*/
	public static final int LOCAL=0;
	public static final int REMOTE=1;
	
	/*
	* MEMBERS
	*/
	int type = 0; // 0=local, 1=remote
	String address = "";
	int atmif = -1;
	int portid = -1;
	
	public String toString() 
	{
		if (type==LOCAL) {
			return nodename+" AtmIf/"+atmif+" LOCAL PNNI address "+address+" portid="+portid;
		}
		return nodename+" AtmIf/"+atmif+" REMOTE PNNI address "+address+" portid="+portid;
	}
}
