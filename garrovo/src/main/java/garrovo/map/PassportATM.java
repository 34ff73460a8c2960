package garrovo.map;

/*
* Helper class: an ATM interface of a Passport and the far end it reports
*/ 
public class PassportATM extends MapElement 
{
	/*
	* Constructor
	*/
	public PassportATM() {super();}
	
	/*
	* Constructor
	*/
	public PassportATM(
		String nodename, 
		int atmif, 
		String remotePassport, 
		String remoteAtmif, 
		String interfaceType, 
		int util) 
	{
		super();
		this.nodename=nodename;
		this.atmif=atmif;
		this.remotePassport=remotePassport;
		this.remoteAtmif=remoteAtmif;
		this.interfaceType=interfaceType;
		this.util=util;
	}

	/*
	* MEMBERS
	*/
	int atmif=-1;
	String remotePassport=null;
	String remoteAtmif=null;
	String interfaceType=null;
	int util=-1;
	
	public String toString() 
	{
		return nodename+" AtmIf/"+atmif+" to "+remotePassport+" "+remoteAtmif+" type="+interfaceType+" util="+util;
	}
}
