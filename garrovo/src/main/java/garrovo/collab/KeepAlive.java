/*
 * Collaboration action whose run and runTelnet both do nothing; toString returns only the label
 * "KeepAlive".
 */
package garrovo.collab;

import java.io.Serializable;

public class KeepAlive implements CollabAction, Serializable {
	
	static final long serialVersionUID = 557628033279068006L;
	
	public KeepAlive() {
	}
	
	public void run(Collaboration collaboration) {
	}
	
	public void runTelnet(RemoteClient remoteClient) {
	}
	
	public String toString() {
		return "KeepAlive";
	}
}
