/*
 * Backs a file table with the local file system. The constructor picks a starting directory,
 * getFileList reads the directory held in the inherited dir field into the shared files list, and
 * getPaths builds a list of shortcuts, drive roots and the current directory's ancestors. cwd only
 * stores the chosen entry, so callers must call getFileList afterwards to see the new directory.
 */
package garrovo.ftp.ftpgui;

import garrovo.ftp.FTPException;
import garrovo.ftp.FileEntry;

import java.io.File;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The Class LocalFSTableModel.
 */
public class LocalFSTableModel extends FTPTableModel
{
    
    /** The dateformat. */
    private DateFormat dateformat=DateFormat.getDateInstance(DateFormat.SHORT);

    /**
     * Instantiates a new local fs table model.
     *
     * @param initialpath the initialpath
     */
    public LocalFSTableModel(String initialpath)
    {
        separator=File.separator;
        File pwd;
        // Falls back to the home directory when initialpath is null or is not an existing
        // directory.
        if(initialpath!=null && new File(initialpath).isDirectory())
        {
            pwd=new File(initialpath);
        }
        else
        {
            String home=System.getProperty("user.home");
            pwd=new File(home);
            // A Desktop folder under home is preferred over home itself when it exists.
            File desktop=new File(home,"Desktop");
            if(desktop.isDirectory())
                pwd=desktop;
        }
        dir=new PathEntry(pwd.getName(),pwd.getAbsolutePath(),0,PathEntry.FOLDER);
    }

    /* (non-Javadoc)
     * @see garrovo.ftp.ftpgui.FTPTableModel#getFileList()
     */
    public void getFileList()
    {
        files.clear();
        File f=new File(dir.absolutePath);
        // Adds a ".." entry only when the directory has a parent, so a root shows no way up; its
        // size is blank and its date is the parent's modification time.
        if(f.getParent()!=null)
        {
            File parent=f.getParentFile();
            files.add(new FileEntry("..","",dateformat.format(new Date(parent.lastModified())),true));
        }
        // listFiles returns null if the path is not a readable directory; the list then holds at
        // most the ".." entry.
        File[] filelist=f.listFiles();
        if(filelist != null)
        {
            for(int i = 0;i < filelist.length;i++)
            {
                if(filelist[i].isHidden())
                    continue;
                if(filelist[i].getName().equals("."))
                    continue;
                // Directories get an empty size string, and files get their byte length as a
                // decimal string.
                files.add(new FileEntry(filelist[i].getName(),filelist[i].isDirectory()?"":""+filelist[i].length(),
                        dateformat.format(new Date(filelist[i].lastModified())),filelist[i].isDirectory()));
            }
        }

        // Sorted by FileEntry's own ordering, after the ".." entry has been added.
        Collections.sort(files);
        // The table is notified on the Swing event thread, so this method may be called from a
        // worker thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                fireTableDataChanged();
            }
        });
    }

    /* (non-Javadoc)
     * @see garrovo.ftp.ftpgui.FTPTableModel#getPaths()
     */
    public PathEntry[] getPaths()
    {
        // Entries are added in this order: Desktop, or Home when there is no Desktop; then My
        // Documents if present; then each root, followed by the current directory's ancestors.
        Vector paths=new Vector();
        String home=System.getProperty("user.home");
        File homefile=new File(home);
        File desktop=new File(home,"Desktop");
        if(desktop.isDirectory())
            paths.add(new PathEntry("Desktop",desktop.getAbsolutePath(),0,PathEntry.DESKTOP));
        else if(homefile.isDirectory())
            paths.add(new PathEntry("Home",homefile.getAbsolutePath(),0,PathEntry.HOME));
        File mydocs=new File(home,"My Documents");
        if(mydocs.isDirectory())
            paths.add(new PathEntry("My Documents",mydocs.getAbsolutePath(),0,PathEntry.MYDOCUMENTS));

        File[] roots=File.listRoots();
        int level;
        for(int i = 0;i < roots.length;i++)
        {
            paths.add(new PathEntry(roots[i].getAbsolutePath(),roots[i].getAbsolutePath(),0,PathEntry.DRIVE));
            // Ancestors are listed only under the root that prefixes dir, and not when dir is the
            // root itself.
            if(dir!=null && dir.absolutePath.startsWith(roots[i].getAbsolutePath()) && !dir.absolutePath.equals(roots[i].getAbsolutePath()))
            {
                StringTokenizer tok= new StringTokenizer(dir.absolutePath,File.separator);
                level=1;
                String path="";
                // The first token becomes the path prefix without an entry of its own. For
                // C:\Users\ann this gives Users (C:\Users, level 1) and ann (C:\Users\ann, level
                // 2).
                if(tok.hasMoreElements())
                    path=tok.nextElement().toString();
                while(tok.hasMoreTokens())
                {
                    String entry=tok.nextToken();
                    path=path + File.separator + entry;
                    paths.add(new PathEntry(entry,path,level,PathEntry.FOLDER));
                    level++;
                }
            }

        }
        return (PathEntry[])paths.toArray(new PathEntry[0]);
    }

    /* (non-Javadoc)
     * @see garrovo.ftp.ftpgui.FTPTableModel#cwd(garrovo.ftp.ftpgui.PathEntry)
     */
    public void cwd(PathEntry path) throws FTPException
    {
        // The path is stored without any check that it exists.
        dir=path;
    }

    /* (non-Javadoc)
     * @see garrovo.ftp.ftpgui.FTPTableModel#fileExists(java.lang.String)
     */
    public boolean fileExists(String filename)
    {
        // The name is checked as given; a relative name resolves against the process working
        // directory, not against dir.
        return new File(filename).exists();
    }

}
