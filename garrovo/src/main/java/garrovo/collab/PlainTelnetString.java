package garrovo.collab;

import java.io.IOException;
import java.io.Serializable;

public class PlainTelnetString implements CollabAction, Serializable {
	  
	static final long serialVersionUID = 8672443495038549309L;
	
	public String string = null;

	/**
	 * Sends the string to the plain telnet controller of each client.
	 */
	public PlainTelnetString(String str) {
		string = str;
	}

	/**
	 * Only prints locally; runTelnet writes the same string to a telnet client.
	 */
	public void run(Collaboration collaboration) {
		try {
			collaboration.controller.plainTelnetController.print(string);
		} catch (NullPointerException e) { //this catches when plainTelnetController is null, which shouldn't be fatal -- just some minor confusion for collaborators
			e.printStackTrace();
		}
		
	}

	public void runTelnet(RemoteClient remoteClient) throws IOException {
		// Encodes with the platform default charset; a null string throws NullPointerException
		// here, which is not caught.
		remoteClient.outStream.write(string.getBytes());
		remoteClient.outStream.flush();
	}

	public String toString() {
		return "PlainTelnetString: {str=\""+string+"\"}";
	}
}
