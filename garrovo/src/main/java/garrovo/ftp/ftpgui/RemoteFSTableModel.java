/*
 * Backs the file table with a remote server through the client passed to setFtpClient. That method
 * must be called first, because every other method synchronizes on the client, and a null client
 * throws. getPaths asks the server for its working directory, updates the inherited dir and
 * separator fields, and builds the ancestor chain. cwd only sends the change-directory command.
 */
package garrovo.ftp.ftpgui;

import garrovo.ftp.FTPException;
import garrovo.ftp.FileEntry;
import garrovo.ftp.IFTPClient;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The Class RemoteFSTableModel.
 */
public class RemoteFSTableModel extends FTPTableModel
{
    
    /** The client. */
    private IFTPClient client;

    /**
     * Sets the ftp client.
     *
     * @param client the new ftp client
     */
    public void setFtpClient(IFTPClient client)
    {
        this.client=client;
    }

    /* (non-Javadoc)
     * @see garrovo.ftp.ftpgui.FTPTableModel#getFileList()
     */
    public void getFileList()
    {
        synchronized(client)
        {
            // The list is cleared before listing, so a failed listing leaves it empty and the
            // table is not notified.
            files.clear();
            FileEntry[] filelist;
            try
            {
                filelist=client.listFiles();
            }
            catch(FTPException e)
            {
                e.printStackTrace();
                return;
            }
            for(int i=0;i<filelist.length;i++)
                files.add(filelist[i]);
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    fireTableDataChanged();
                }
            });
        }

    }

    /* (non-Javadoc)
     * @see garrovo.ftp.ftpgui.FTPTableModel#getPaths()
     */
    public PathEntry[] getPaths()
    {
        Vector paths=new Vector();
        synchronized(client)
        {
            try
            {
                int level=0;
                String pwd=client.pwd();
                // dir and separator are refreshed here rather than in cwd.
                dir=new PathEntry(pwd,pwd,0,PathEntry.FOLDER);
                separator="/";
                int backslashindex=pwd.indexOf('\\');
                // A backslash is chosen when it appears before any slash: for C:\pub/x the
                // backslash at index 2 comes before the slash at index 7.
                if(backslashindex!=-1 && (pwd.indexOf('/')==-1 || backslashindex<pwd.indexOf('/')))
                    separator="\\";

                if(pwd.startsWith(separator))
                {
                    // A leading separator gets its own level-0 entry. For /pub/files this gives /
                    // (level 0), pub with path /pub (level 1), and files with path /pub/files
                    // (level 2).
                    paths.add(new PathEntry(separator,separator,0,PathEntry.FOLDER));
                    level++;
                }
                StringTokenizer tok= new StringTokenizer(pwd,separator);
                String path="";
                while(tok.hasMoreElements())
                {
                    String entry=tok.nextToken().toString();
                    path=path + separator + entry;
                    paths.add(new PathEntry(entry,path,level,PathEntry.FOLDER));
                    level++;
                }
            }
            catch(garrovo.ftp.FTPException e)
            {
                // On failure, the entries gathered so far are returned.
                e.printStackTrace();
            }
        }
        return (PathEntry[])paths.toArray(new PathEntry[0]);
    }

    /* (non-Javadoc)
     * @see garrovo.ftp.ftpgui.FTPTableModel#cwd(garrovo.ftp.ftpgui.PathEntry)
     */
    public void cwd(PathEntry path) throws FTPException
    {
        synchronized(client)
        {
            // Only the server is changed; dir is updated on the next getPaths call.
            client.cwd(path.absolutePath);
        }

    }

    /* (non-Javadoc)
     * @see garrovo.ftp.ftpgui.FTPTableModel#fileExists(java.lang.String)
     */
    public boolean fileExists(String filename)
    {
        // Checks only the listing loaded last, matching by FileEntry equality with a null size and
        // date.
        return files.indexOf(new FileEntry(filename,null,null,false))!=-1;
    }
}
