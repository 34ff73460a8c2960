/*
 * Shared state and listener handling for the FTP clients: canceled and connected flags for
 * subclasses, a console handler, and a list of progress listeners. cancelTransfer only raises the
 * canceled flag for subclass code to read, while setProgress and setIndeterminate forward each
 * call to every registered listener in the order they were added.
 */
package garrovo.ftp;

import garrovo.node.ConsoleHandler;

import java.util.Vector;

public abstract class AbstractFTPClient implements IFTPClient {
	protected boolean canceled = false;
	protected boolean connected = false;
	private String lastError = null;
	protected ConsoleHandler consoleHandler = null;
	Vector progressListeners = new Vector();

	public void cancelTransfer() {
		canceled = true;
	}

	public String getLastErrorMessage() {
		return lastError;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Duplicates are kept, so a listener added twice gets each update twice; remove drops only the
	 * first copy.
	 */
	public void addProgressListener(FTPProgressListener listener) {
		progressListeners.add(listener);
	}
	public void removeProgressListener(FTPProgressListener listener) {
		progressListeners.remove(listener);
	}
	
	public void setProgress(long value) {
		for (int i = 0; i < progressListeners.size(); i++) {
			((FTPProgressListener) progressListeners.get(i))
					.setValue(value);
		}
	}
	public void setIndeterminate(boolean b, String message) {
		for (int i = 0; i < progressListeners.size(); i++) {
			((FTPProgressListener) progressListeners.get(i))
					.setIndeterminate(b,message);
		}
		
	}

	public void setConsoleHandler(ConsoleHandler ch) {
		consoleHandler = ch;
	}

}
