package garrovo.batch;

/**
 * This exception indicates that the expiry date on the script file has
 * passed.
 */
public class ScriptExpiredException extends Exception {

	/**
	 * The meta data of the expired script.
	 */
	private MetaData metaData = null;

	/**
	 * Constructor.
	 */
	public ScriptExpiredException(MetaData metaData) {
		this.metaData = metaData;
	}

	/**
	 * Get a message stating when the script expired.
	 * 
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage() {
		// The message is built on each call from the current expiry date; a null metaData throws
		// NullPointerException here.
		return "This script expired on " + metaData.getExpiryDate() + ".";
	}
}
