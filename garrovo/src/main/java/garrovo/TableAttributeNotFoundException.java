package garrovo;

/**
 * Subtype of TableException, so callers can catch both as TableException.
 */
public class TableAttributeNotFoundException extends TableException {

/**
 * this exception is thrown by the command table during command parsing when an exception has occured (probably unknown syntax or invalid characters in command)
 */

	public TableAttributeNotFoundException() {
		super();
	}  // end Constructor

	public TableAttributeNotFoundException(String msg) {
		super(msg);
	}  // end Constructor
}
