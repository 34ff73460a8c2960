package garrovo.commandparser;

/**
 * Implement this interface if you're interested in being notified when
 * a command has finished running.
 */
public interface SessionListener {
	/**
	 * Called from the command's worker thread after the command finishes, whether or not it threw.
	 */
	void commandComplete();
}
