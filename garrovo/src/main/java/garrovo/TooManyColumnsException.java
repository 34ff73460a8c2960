package garrovo;

/**
 * Checked exception that import code must declare or catch.
 */
public class TooManyColumnsException extends Exception {

/**
 * exception that is thrown when the user tries to import a file with more columns than are displayed
 */

    public TooManyColumnsException() {
        super();
    }

    public TooManyColumnsException(String msg) {
        super(msg);
    }
}
