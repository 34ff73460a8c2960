package garrovo;

/**
 * Also extends Exception directly, so it is not caught as TableException.
 */
public class TablePrefixNotUniqueException extends Exception {

/**
 * either no commands have that prefix, or more than one command has that prefix.
 */

    public TablePrefixNotUniqueException() {
        super();
    }

    public TablePrefixNotUniqueException(String msg) {
        super(msg);
    }
}
