/*
 * Starts watch mode on a collaborator: run hands the command string to the controller, and
 * runTelnet clears a telnet client's screen and homes the cursor with ANSI sequences.
 */
package garrovo.collab;

import java.io.IOException;
import java.io.Serializable;

public class WatchStart implements CollabAction, Serializable {

	static final long serialVersionUID = -1537923743418116015L;
	
	public String command;
	
	public WatchStart(String command)
	{
		this.command = command;
	}
	public void run(Collaboration c)
	{
		c.controller.startWatchMode(command);
	}
	
	public void runTelnet(RemoteClient rc) throws IOException
	{
		rc.outStream.write("\u001b[2J\u001b[0;0H".getBytes());
	}
	
	public String toString() {
		return "WatchStart: {command=\"" +command+ "\"}";
	}
	
}
