package garrovo.collab;

import java.io.IOException;

// an action that can be run locally or as a command to be typed to a telnet window
public interface CollabAction {
	/**
	 * Interface fields are implicitly static and final, so this is a single constant shared by
	 * every implementation.
	 */
	public static final boolean isUserAction = false;
	public void run (Collaboration collaboration);
	/**
	 * Runs the same action for one remote client over its telnet connection. Write failures
	 * propagate to the caller.
	 */
	public void runTelnet (RemoteClient client) throws IOException;
}
