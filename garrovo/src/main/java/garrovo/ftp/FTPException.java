/*
 * Checked exception for FTP failures, with an optional message.
 */
package garrovo.ftp;

public class FTPException extends Exception {
    public FTPException() {
        super();
    }

    public FTPException(String msg) {
        super(msg);
    }
}
