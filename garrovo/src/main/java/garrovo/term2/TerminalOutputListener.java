package garrovo.term2;

/**
 * <code>TerminalOutputListener</code> - a base class with no-op defaults for an output processor of a
 * terminal style interface. Contains the methods associated with capturing terminal responses.
 */
public class TerminalOutputListener {

	/**
	 * Whether output logging is skipped.
	 * @return false by default.
	 */
	public boolean isLoggingSkipped() {
		// Subclasses override this to skip logging; by default output is always logged.
		return false;
	}

	/**
	 * adds text to last response
	 */
	public void addToLastResponse(String str) {}

	/**
	 * Log nodes to a file typically.
	 */
	public void logNodesToFile(int logtype, String text) {}

	/**
	 * Turns logging of commands on/off
	 */
	public void setLoggingEnabled(boolean isEnabled) {}
	
	/**
	 * Processes printing of an output string.
	 */
	public void print(String str) {}
	
}
