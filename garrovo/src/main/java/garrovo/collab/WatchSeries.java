/*
 * Announces a watch graph series to collaborators: run adds it to the controller's watch graph
 * panel by name, id and starting value with a null first argument, while color is only carried and
 * printed.
 */
package garrovo.collab;

import java.awt.Color;
import java.io.Serializable;

public class WatchSeries implements CollabAction, Serializable {

	static final long serialVersionUID = 304323460864984027L;
	
	public String name;
	public int id;
	public Color color;
	public long startingValue;

	public WatchSeries(String name, int id, Color color, long startingValue) {
		
		this.name=name;
		this.id=id;
		this.color=color;
		this.startingValue=startingValue;
	}
	public void run(Collaboration c) {
		c.controller.watchGraphPanel.addSeries(null,name,id,startingValue);
	}
	public void runTelnet(RemoteClient rc) {
	}
	public String toString() {
		return "WatchSeries: {name=\"" +name+ "\"; id=" +id+ "; color=" +color+ "; startingValue=" +startingValue+ "}";
	}
	
}
