package garrovo.ftp;

/**
 * Receives the progress of a file transfer: the bytes moved so far of the current file, or a
 * busy state with a message while the size is unknown (proxy transfers).
 */
public interface FTPProgressListener
{
	public void setValue(long value);

	public void setIndeterminate(boolean indeterminate, String message);
}
