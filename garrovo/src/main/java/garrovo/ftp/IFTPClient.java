/*
 * Declares what a file-server client offers: connecting with NodeInfo and MainOptions, working
 * with the remote directory, sending and fetching files with progress listeners, cancelling a
 * transfer and disconnecting. Failures are reported as FTPException, and getLastErrorMessage
 * returns the error text.
 */
package garrovo.ftp;

import garrovo.MainOptions;
import garrovo.node.ConsoleHandler;
import garrovo.node.NodeInfo;

public interface IFTPClient {
    public void addProgressListener(FTPProgressListener listener);
    public void removeProgressListener(FTPProgressListener listener);

    public void setProgress(long progress);
    public void setIndeterminate(boolean indeterminate, String description);

    public boolean isConnected();
    
    public long sendFile(String source, String dest, FTPProgressListener listener)
            throws FTPException;

    public long getFile(String source, String dest, FTPProgressListener listener)
            throws FTPException;

    public String getLastErrorMessage();

    public void cancelTransfer();

    public void disconnect() throws FTPException;

    public void setConsoleHandler(ConsoleHandler handler);

    public void connectTo(NodeInfo nodeInfo,
            MainOptions options)
            throws FTPException;

    /**
     * Returns FileEntry objects, which sort with directories first.
     */
    public FileEntry[] listFiles() throws FTPException;
    
    public String pwd() throws FTPException;
    
    public void cwd(String dir) throws FTPException;
}
