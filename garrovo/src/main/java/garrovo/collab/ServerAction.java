/*
 * Action run against a RemoteServer, or against a Server for one RemoteClient.
 */
package garrovo.collab;

import java.io.IOException;

public interface ServerAction {
	public void run (RemoteServer s) throws IOException;
	public void run (Server s, RemoteClient c) throws IOException;
}
