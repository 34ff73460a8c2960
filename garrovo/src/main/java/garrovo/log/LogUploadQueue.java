/*
 * Keeps the queue of log files waiting for upload as a Swing table model and persists it with Java
 * serialization to a per-user file in the data folder. On creation it loads the saved queue and
 * drops finished entries older than a day. upload() walks the active entries and sends each to an
 * FTP server (method 0) or copies it to a directory path (method 2). Where clilog.xml exists at
 * the destination, its LogFormat decides the subfolder and file name. Each row gets a status code
 * and message as it goes; afterwards the queue is pruned, saved if changed, and every completion
 * listener is run. Saving goes through a lock file and merges in active entries found in the saved
 * file but missing from memory.
 */
package garrovo.log;

import garrovo.FileServerProfile;
import garrovo.MainOptions;
import garrovo.Utils;
import garrovo.ftp.FTPClient;
import garrovo.node.NodeInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class LogUploadQueue extends AbstractTableModel {
    /**
     * QueuedFile entries, newest first because add() inserts at index 0; the vector index is the
     * table row index.
     */
    private Vector queue;
    private SimpleDateFormat sdf;
    /**
     * Serializes loadQueue(), upload() and saveQueue() within this instance; saveQueue() calls
     * loadQueue() while holding it, which works because Java monitors are reentrant.
     */
    private Object lock;
    /**
     * The lock file created by getFileLock(); it stays null until the first save.
     */
    private File filelock = null;
    /**
     * Dirty flag set by add(), status changes and pruning, and cleared only by a successful
     * saveQueue(), so a failed save is retried after the next upload.
     */
    private boolean changed = false;
    
    private Vector uploadCompleteListeners = null;
    
    public LogUploadQueue() {
        // Formats the Time column as abbreviated month, day and 24-hour time, without a year.
        sdf = new SimpleDateFormat("MMM dd HH:mm:ss");
        // Must exist before loadQueue() runs, because loadQueue() synchronizes on it.
        lock = new Object();
        queue = loadQueue();
        removeOldInactive();
    }
    
    public void add(File f, NodeInfo nodeInfo) {
        // add() does not save; the new entry is written to disk at the end of the next upload()
        // because changed is now true.
        queue.add(0, new QueuedFile(f, nodeInfo));
        fireTableRowsInserted(0, 0);
        changed = true;
    }
    
    public void add(File f) {
        add(f, null);
    }
    
    public boolean hasActiveEntries() {
        try {
            // No lock is taken here, so the queue can shrink between size() and get(). The catch
            // turns that race into a false answer rather than an exception.
            for (int i=0; i<queue.size(); i++)
                if (((QueuedFile)queue.get(i)).isActive())
                    return true;
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }
    
    public void addUploadCompleteListener(Runnable r) {
        // The listener list is created lazily, and removal before any add is a no-op.
        if (uploadCompleteListeners==null)
            uploadCompleteListeners = new Vector();
        uploadCompleteListeners.add(r);
    }
    
    public void removeUploadCompleteListener(Runnable r) {
        if (uploadCompleteListeners==null) return;
        uploadCompleteListeners.remove(r);
    }
    
    private Vector loadQueue() {
        Vector temp = new Vector();
        synchronized (lock) {
            try {
                // Any failure, such as a missing file, a corrupt stream or an incompatible class,
                // is swallowed and leaves an empty queue.
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(getDataFile()));
                temp = (Vector)in.readObject();
                in.close();
                fireTableDataChanged();
            } catch (Exception e) {}
        }
        return temp;
    }
    
    /**
     * Returns true only if no entry failed and setup did not throw. One FTP connection and one
     * clilog.xml check are made per call and shared by every entry in it.
     */
    public boolean upload(FileServerProfile profile) {
        boolean success = true;
        synchronized (lock) {
            try {
                FTPClient ftp = null;
                // 4 KB copy buffer reused for every file in this call.
                byte[] buf = new byte[4096];
                LogFormat logFormat = null;
                boolean logFormatChecked = false;
                for (int i=0; i<queue.size(); i++) {
                    QueuedFile qf = (QueuedFile)queue.get(i);
                    if (qf.isActive()) {
                        if (qf.file.exists()) {
                            try {
                                // The input stream is opened before the row is marked as in
                                // progress (status 1). A file that vanished after the exists()
                                // check therefore lands in the FileNotFoundException handler.
                                FileInputStream fis = new FileInputStream(qf.file);
                                qf.date = new Date();
                                qf.status = 1;
                                fireTableRowsUpdated(i, i);
                                DataOutputStream output;
                                switch (profile.method) {
                                case 0:
                                    // Connects on the first active entry only, changes to
                                    // profile.directory when that is non-empty, and keeps the
                                    // connection for the rest of the loop.
                                    if (ftp==null) {
                                        ftp = new FTPClient();
                                        ftp.connectTo(profile);
                                        if (profile.directory!=null && profile.directory.length()>0)
                                            ftp.cwd(profile.directory);
                                    }
                                    if (logFormat==null && !logFormatChecked) {
                                        // Try to download a log format file from the server.  If there isn't
                                        // one then create a directory to store logs.
                                        logFormatChecked = true;
                                        // Temporary local copy named after the cleaned profile
                                        // name. deleteOnExit() removes it later if the delete
                                        // below is never reached.
                                        File logFormatFile = new File(MainOptions.getDataFolder(), "logformat_" + Utils.cleanupFilename(profile.name));
                                        logFormatFile.deleteOnExit();
                                        try {
                                            ftp.getFile(logFormatFile.getAbsolutePath(), "clilog.xml", null);
                                            logFormat = new LogFormat(logFormatFile);
                                            logFormatFile.delete();
                                        } catch (Exception e) {}
                                        if (logFormat == null || !logFormat.loaded) {
                                            // Without a usable format, every file in this call
                                            // goes into a folder named after
                                            // MainOptions.prefsUser, because logFormatChecked is
                                            // now true and this block will not run again.
                                            ftp.mkdir(MainOptions.prefsUser);
                                            ftp.cwd(MainOptions.prefsUser);
                                            logFormat = null;
                                        }
                                    }
                                    if (logFormat==null) {
                                        output = ftp.sendFile(qf.file.getName());
                                    } else {
                                        String dir = logFormat.getDirectory(qf);
                                        String filename = logFormat.getFilename(qf);
                                        // A null directory or file name from the format means this
                                        // entry needs no upload and gets status 4 below.
                                        if (dir!=null && filename!=null) {
                                            // Create the path if it does not exist
                                            StringTokenizer tok = new StringTokenizer(dir, "/\\");
                                            String path = "";
                                            while (tok.hasMoreTokens()) {
                                                path += (path.length()>0 ? "/" : "") + tok.nextToken();
                                                ftp.mkdir(path);
                                            }
                                            output = ftp.sendFile(path + (path.length()>0 ? "/" : "") + filename);
                                        } else {
                                            output = null;
                                        }
                                    }
                                    if (output != null) {
                                        int len;
                                        while ((len = fis.read(buf)) != -1)
                                            output.write(buf, 0, len);
                                        // The data stream is closed before ftp.closeFile(), and
                                        // only then is the entry marked successful (status 3).
                                        output.close();
                                        ftp.closeFile();
                                        qf.status = 3;
                                        qf.message = "Upload successful";
                                    } else {
                                        // Log is not required to be uploaded.
                                        qf.status = 4;
                                        qf.message = "Upload not required";
                                    }
                                    changed = true;
                                    fireTableRowsUpdated(i, i);
                                    break;
                                case 2:
                                    // Rebuilt for every entry, so the user subfolder has to be
                                    // applied again for later entries; the else-if below does that
                                    // when no format was loaded.
                                    File logdir = new File(profile.address);
                                    if (logFormat==null && !logFormatChecked) {
                                        // Try to load a log format file from the path.  If there isn't
                                        // one then create a directory to store logs.
                                        logFormatChecked = true;
                                        try {
                                            logFormat = new LogFormat(new File(logdir, "clilog.xml"));
                                        } catch (Exception e) {}
                                        if (logFormat == null || !logFormat.loaded) {
                                            // Create the path to the logs
                                            logdir = new File(logdir, MainOptions.prefsUser);
                                            if (!logdir.exists())
                                                logdir.mkdir();
                                            logFormat = null;
                                        }
                                    } else if (logFormat==null) {
                                        // Applies to the second and later entries of a call when
                                        // no clilog.xml was found. Example: address "D:\logs" and
                                        // prefsUser "bob" give "D:\logs\bob" for every such file.
                                        logdir = new File(logdir, MainOptions.prefsUser);
                                    }
                                    // False when the address does not exist or the user subfolder
                                    // could not be created; the entry then fails with status 2.
                                    if (logdir.exists()) {
                                        if (logFormat==null) {
                                            File f = new File(logdir, qf.file.getName());
                                            output = new DataOutputStream(new FileOutputStream(f));
                                        } else {
                                            String dir = logFormat.getDirectory(qf);
                                            String filename = logFormat.getFilename(qf);
                                            if (dir!=null && filename!=null) {
                                                // Create the path if it does not exist
                                                File newdir = new File(logdir, dir);
                                                // mkdirs() creates every missing level under logdir.
                                                // The exists() check right after catches the case
                                                // where creation failed.
                                                newdir.mkdirs();
                                                if (newdir.exists()) {
                                                    output = new DataOutputStream(new FileOutputStream(new File(newdir, filename)));
                                                } else {
                                                    output = null;
                                                    qf.status = 2;
                                                    qf.message = "Unable to open mapped path";
                                                }
                                            } else {
                                                output = null;
                                                qf.status = 4;
                                                qf.message = "Upload not required";
                                            }
                                        }
                                        if (output != null) {
                                            int len;
                                            while ((len = fis.read(buf)) != -1)
                                                output.write(buf, 0, len);
                                            output.close();
                                            qf.status = 3;
                                            qf.message = "Upload successful";
                                        }
                                    } else {
                                        qf.status = 2;
                                        qf.message = "Unable to open mapped path";
                                    }
                                    changed = true;
                                    fireTableRowsUpdated(i, i);
                                    break;
                                }
                                fis.close();
                            } catch (FileNotFoundException e) {
                                success = false;
                                qf.status = 2;
                                qf.message = "File not found";
                                fireTableRowsUpdated(i, i);
                            } catch (Exception e) {
                                success = false;
                                qf.status = 2;
                                // Takes the exception's own message, which may be null and then
                                // shows as an empty Result cell.
                                qf.message = e.getMessage();
                                fireTableRowsUpdated(i, i);
                            }
                        } else {
                            // The file has been deleted.  Stop trying to upload it
                            qf.message = "Local file no longer exists.";
                            qf.status = 4;
                            changed = true;
                            fireTableRowsUpdated(i, i);
                        }
                    }
                }
                // One disconnect after every entry is handled. If connecting or cwd throws, the
                // outer catch ends the loop and the remaining entries keep their status.
                if (ftp!=null) ftp.disconnect();
            } catch (Exception e) {
                success = false;
            }
        }
        // Pruning, saving and listeners run outside the lock; saveQueue() takes the lock itself,
        // and the listeners run on the thread that called upload().
        removeOldInactive();
        if (changed) saveQueue();
        if (uploadCompleteListeners!=null) {
            for (int i=0; i<uploadCompleteListeners.size(); i++)
                ((Runnable)uploadCompleteListeners.get(i)).run();
        }
        return success;
    }
    
    private void removeOldInactive() {
        // 1000*60*60*24 = 86,400,000 ms, one day, which still fits in an int. Inactive entries
        // whose date is more than a day old are dropped.
        Date cutoff = new Date((new Date()).getTime()-(1000*60*60*24));
        for (int i=0; i<queue.size(); i++) {
            QueuedFile qf = (QueuedFile)queue.get(i);
            if (!qf.isActive() && qf.date.before(cutoff)) {
                queue.remove(i);
                changed = true;
                fireTableRowsDeleted(i,i);
                // Steps back because remove(i) shifts the next entry into slot i, which would
                // otherwise be skipped.
                i--;
            }
        }
    }
    
    private boolean saveQueue() {
        boolean success = false;
        synchronized (lock) {
            try {
                // Allow 20 seconds for a file lock
                getFileLock(20);
                // Rereads the file under the file lock and appends active entries that are on disk
                // but not in memory. indexOf() matches by equals(), so entries already held are
                // not duplicated.
                Vector v = loadQueue();
                for (int i=0; i<v.size(); i++) {
                    QueuedFile qf = (QueuedFile)v.get(i);
                    if (qf.isActive() && queue.indexOf(qf)==-1)
                        queue.add(qf);
                }
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getDataFile()));
                out.writeObject(queue);
                out.close();
                success = true;
                changed = false;
            } catch (Exception e) {}
            // Runs after the try/catch, so the lock file is deleted whether or not writing
            // succeeded.
            releaseFileLock();
        }
        return success;
    }
    
    /**
     * Polls createNewFile(), which fails while the file exists, every 100 ms. Once the timer
     * passes overrideTimeout seconds (20 gives 20,000 ms, about 200 tries) it deletes the existing
     * lock and keeps trying. If createNewFile() itself throws IOException past that time, the loop
     * breaks and the caller goes on without the lock.
     */
    private void getFileLock(int overrideTimeout) {
        int lockTimer = 0;
        boolean lockGained = false;
        filelock = new File(MainOptions.getDataFolder(), MainOptions.prefsUser+"_uploadlock.dat");
        // The lock file is removed when the JVM exits, even if releaseFileLock() is never reached.
        filelock.deleteOnExit();
        while (!lockGained) {
            try {
                lockGained = filelock.createNewFile();
                if (!lockGained) Thread.sleep(100);
                lockTimer += 100;
                if (lockTimer > overrideTimeout*1000)
                    releaseFileLock();
            } catch (IOException exc) {
                lockTimer += 100;
                if (lockTimer > overrideTimeout*1000)
                    break;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {}
            } catch (InterruptedException exc) {}
        }
    }
    
    private void releaseFileLock() {
        // Does nothing until getFileLock() has set the lock file.
        if (filelock!=null)
            filelock.delete();
    }
    
    private File getDataFile() {
        // Queue file name is per user, matching the per-user lock file used in getFileLock().
        return new File(MainOptions.getDataFolder(), MainOptions.prefsUser+"_uploadqueue.dat");
    }
    
    /**
     * These names are also used by LogUploadDialog to look up the Time and Status columns.
     */
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return "Time";
            case 1:
                return "Status";
            case 2:
                return "Result";
            case 3:
                return "Description";
            default:
                return null;
        }
    }
    public int getColumnCount() {
        return 4;
    }
    public int getRowCount() {
        return queue.size();
    }
    public Object getValueAt(int row, int col) {
        // The row index is the vector index, so row 0 is the most recently added file.
        QueuedFile qf = (QueuedFile)queue.get(row);
        switch (col) {
            case 0:
                return sdf.format(qf.date);
            case 1:
                return qf.getStatusText();
            case 2:
                return qf.message;
            case 3:
                return qf.description;
            default:
                return null;
        }
    }
    
}
