/*
 * Holds one trunk between a named node and a remote passport, with its trunk numbers and its delay
 * and util values, and prints them as one readable line.
 */
package garrovo.map;

/*
* Helper class
*/ 
public class PassportTrunk extends MapElement 
{
	/*
	* Constructor
	*/
	public PassportTrunk() {super();}
	
	/*
	* Constructor
	*/
	public PassportTrunk(
		String nodename, 
		int trk, 
		String remotePassport, 
		int remoteTrk, 
		int delay, 
		int util) 
	{
		super();
		this.nodename=nodename;
		this.trk=trk;
		this.remotePassport=remotePassport;
		this.remoteTrk=remoteTrk;
		this.delay=delay;
		this.util=util;
	}

	/*
	* MEMBERS
	*/
	int trk=-1;
	/**
	 * Integer fields start at -1 and the remote name at null, so a no-argument instance shows
	 * these in toString until set.
	 */
	String remotePassport=null;
	int remoteTrk=-1;
	int delay=-1;
	int util=-1;
	
	public boolean keepDetails() { return false;}
	
	public String toString() 
	{
		return nodename+" Trk/"+trk+" to "+remotePassport+" Trk/"+remoteTrk+" delay="+delay+" util="+util;
	}
}
