/*
 * Sent by the controlling client; running it stops the client's background poller.
 */
package garrovo.poller;

import java.io.Serializable;

public class StopAction implements PollerAction, Serializable {
	static final long serialVersionUID = 1103065413906338314L;

	public void run(RemoteClient rc){
		rc.poller.stop();
	}	
	
}
