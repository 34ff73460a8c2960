package garrovo.commandparser;

import garrovo.term2.Terminal;

import java.util.Vector;

/**
 * The terminal a local command runs against, and the listeners told when
 * the command has finished.
 */
public class CLISession {

	/** The terminal the command prints to. */
	public Terminal cli;

	private Vector listeners = new Vector();

	public void addSessionListener(SessionListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/** Tells every listener that the command has finished. */
	public void fireCommandComplete() {
		for (int i = 0; i < listeners.size(); i++)
			((SessionListener) listeners.get(i)).commandComplete();
	}
}
