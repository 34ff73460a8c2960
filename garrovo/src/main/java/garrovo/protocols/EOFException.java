package garrovo.protocols;

import java.io.IOException;

/**
 * This provides a specific exception that indicates one common
 * error condition, that is, a connection has been closed.
 */
public class EOFException extends IOException {

    /**
     * Shown by the reader thread to the attached streams when the connection closes.
     */
    private static final String DEFAULT_MESSAGE = "Connection closed. Returning to CLI*manager mode.";

    public EOFException() {
        super(DEFAULT_MESSAGE);
    }
}
