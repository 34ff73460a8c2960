/*
 * Checked exception with an optional message; TableAttributeNotFoundException extends it.
 */
package garrovo;

public class TableException extends Exception {

	public TableException() {
		super();
	}

	public TableException(String msg) {
		super(msg);
	}
}
