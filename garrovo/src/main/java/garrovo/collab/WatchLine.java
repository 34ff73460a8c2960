/*
 * Sends one line of watch output to collaborators: run prints it on the controller's terminal in
 * the collaboration's current style, runTelnet writes nothing, and toString shows docIndex.
 */
package garrovo.collab;

import java.io.Serializable;

public class WatchLine implements CollabAction, Serializable {

	static final long serialVersionUID = -8766662269587508347L;
	
	public String line;
	public int docIndex;
	
	public WatchLine(String line, int docIndex)
	{
		this.line = line;
		this.docIndex = docIndex;
	}
	public void run(Collaboration c)
	{
		c.controller.term.print(line, c.currentStyle);
	}
	public void runTelnet(RemoteClient rc)
	{
	}
	
	public String toString() {
		return "WatchLine: {line=\"" +line+ "\"; docIndex=" +docIndex+ "}";
	}
}
