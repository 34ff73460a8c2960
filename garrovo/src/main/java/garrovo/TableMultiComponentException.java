package garrovo;

/**
 * Extends Exception directly, not TableException, so it must be caught on its own.
 */
public class TableMultiComponentException extends Exception {
	
/**
 * exception thrown when the user tried to change multiple components, but the variable was set not to allow that.
 */
	
	public TableMultiComponentException() {
		super();
	}  // end Constructor
		
	public TableMultiComponentException(String msg) {
		super(msg);
	}  // end Constructor
	
}  // end TableMultiComponentException
