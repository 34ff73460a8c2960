/*
 * Keeps the list of remote-copy jobs as a Swing table model, saves it to a per-user data file, and
 * runs the copies under a per-type reader/writer lock. The item list and its loaded flag are
 * static, so every instance shares one list that is read from disk once; the lock counters, timer
 * and status listeners belong to each instance. A synch takes the type's monitor, then a write
 * lock through lockFileSynch, copies through the server profile and releases the write lock in a
 * finally block. Readers pair startReading with finishedReading, and may wait in a
 * FileSynchProgressDialog.
 */
package garrovo.filesynch;

import garrovo.ArgRunnable;
import garrovo.FileServerProfile;
import garrovo.MainOptions;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FileSyncher extends AbstractTableModel {

  /**
   * Shared by every instance and replaced wholesale by load; it is re-sorted with
   * SynchItem.compareTo after each add or replace.
   */
  private static Vector data = new Vector();
  public static String status = null;
  private static boolean loaded = false;

  // Filetype support.  This is used to lock a file type during a file synch.
  // if only readers are accessing the files other readers are allowed but a
  // writer locks everybody out until completion, giving the updating process
  // an exclusive lock.  Each file type can read and write independently of
  // each other.
  private final int MAXTYPE  = 10;
  private String[] typenames = new String[0];
  private Object   fileLock  = new Object();
  private Object[] synchLock;
  /**
   * Indexed directly by SynchItem type, so types must lie in 0 to MAXTYPE-1. lockFileSynch refuses
   * a reader while writing is set and a writer while any reader is counted.
   */
  private int[]     readers  = new int[MAXTYPE];
  private boolean[] writing  = new boolean[MAXTYPE];
  private File filelock = null;
  /**
   * Set by every edit and by each synch attempt; save does nothing while it is false.
   */
  private boolean changed = false;
  private boolean stopSynch = false;
  private Vector statusChangeListeners = new Vector();
  private static SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm:ss");
  private static SimpleDateFormat dayformat = new SimpleDateFormat("MMM dd/yy");
  private Timer timer = null;
  /**
   * Keyed by object identity rather than SynchItem.equals, so each item object has at most one
   * pending periodic task of its own.
   */
  private Map periodicTasks = Collections.synchronizedMap(new IdentityHashMap());

  private final int STARTREAD  = 0;
  private final int ENDREAD    = 1;
  private final int STARTWRITE = 2;
  private final int ENDWRITE   = 3;

  public FileSyncher() {
    // Only the first instance in the JVM reads the data file; later instances reuse the static
    // list.
    if (!loaded) {
      load();
      loaded = true;
    }
    synchLock = new Object[MAXTYPE];
    for (int i=0; i<MAXTYPE; i++)
      synchLock[i] = new Object();
  }

  public int getColumnCount()     {return 5;}
  public int getRowCount()        {return data.size();}
  /**
   * Column 0 gives the state as an Integer rather than text, column 3 formats lastSynch with the
   * MMM dd HH:mm:ss pattern, and column 4 gives the file count as a string.
   */
  public Object getValueAt(int row, int col) {
    SynchItem item = (SynchItem)data.get(row);
    switch (col) {
      case 0: return new Integer(item.state);
      case 1: return item.getTypeName();
      case 2: return item.serverName;
      case 3: return item.lastSynch!=null?sdf.format(item.lastSynch):null;
      case 4: return ""+item.fileCount;
      default: return null;
    }
  }
  public String  getColumnName(int col) {
    switch (col) {
      case 0: return " ";
      case 1: return "File Type";
      case 2: return "File Server";
      case 3: return "Last Copy";
      case 4: return "Files";
      default: return super.getColumnName(col);
    }
  }

  public SynchItem getSynchItem(int row) {
    return (SynchItem)data.get(row);
  }

  public SynchItem getSynchItem(String name) {
    for (int i=0; i<data.size(); i++)
      if (((SynchItem)data.get(i)).serverName.equals(name))
        return (SynchItem)data.get(i);
    return null;
  }

  /**
   * The replacement goes in at the old row and the list is then re-sorted, so the item may move to
   * another row. That is why a full data-changed event is fired rather than a single-row update.
   */
  public void replaceItem(int row, SynchItem item) {
    changed = true;
    data.remove(row);
    data.insertElementAt(item, row);
    Collections.sort(data);
    fireTableDataChanged();
  }

  public boolean add(SynchItem item) {
    return add(item, true);
  }

  /**
   * When duplicates are not allowed, indexOf compares using SynchItem.equals. An item with the
   * same server name, remote directory and type is then refused, and false is returned.
   */
  public boolean add(SynchItem item, boolean duplicatesAllowed) {
    boolean added = false;
    if (duplicatesAllowed || data.indexOf(item) == -1) {
      changed = true;
      data.add(item);
      added = true;
      Collections.sort(data);
      fireTableDataChanged();
    }
    return added;
  }

  public void remove(int row) {
    changed = true;
    data.remove(row);
    fireTableRowsDeleted(row, row);
  }

  /**
   * Marks the list as changed even when the item is not present.
   */
  public void remove(SynchItem item) {
    changed = true;
    int index = data.indexOf(item);
    if (index != -1) {
      data.remove(item);
      fireTableRowsDeleted(index, index);
    }
  }

  /**
   * The state changes at once, but the row event is posted to the Swing event thread because
   * synchs run on background threads. The row index is captured now, before any later re-sort.
   */
  public void setState(SynchItem item, int state) {
    item.state = state;
    int index = indexOf(item);
    if (index != -1)
      SwingUtilities.invokeLater(new ArgRunnable(index) {
        public void run() {
          fireTableRowsUpdated(getInt(), getInt());
        }
      });
  }

  public int indexOf(SynchItem item) {
    return data.indexOf(item);
  }

  /**
   * Writes the whole list as one serialized Vector while holding the on-disk lock file. On failure
   * the stack trace is printed and changed stays true, so a later save tries again; the lock file
   * is deleted either way.
   */
  public void save() {
    if (!changed)
      return;
    synchronized(fileLock) {
      try {
        getFileLock(20);
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getDataFile()));
        out.writeObject(data);
        out.close();
        changed = false;
      }
      catch (Exception exc) {
        exc.printStackTrace();
      }
      releaseFileLock();
    }
  }

  /**
   * Any failure, including a missing file, is ignored and leaves the current list as it was.
   * Unlike save, load does not take the lock file.
   */
  public void load() {
    synchronized(fileLock) {
      try {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(getDataFile()));
        data = (Vector)in.readObject();
        in.close();
        fireTableDataChanged();
        changed = false;
      }
      catch (Exception exc) {}
    }
  }

  public static File getDataFile() {
    return getDataFile(MainOptions.prefsUser);
  }

  public static File getDataFile(String username) {
    return new File(MainOptions.getDataFolder(), username + "_filesynch.dat");
  }

  /**
   * Creating the file is the test-and-set step: createNewFile succeeds only if the file does not
   * exist yet. Attempts come 100 ms apart. Once the counter passes overrideTimeout seconds (20
   * from save, so 20,000 ms, about 200 tries), each pass deletes the file so that the next attempt
   * can succeed.
   */
  private void getFileLock(int overrideTimeout) {
    int  lockTimer = 0;
    boolean lockGained = false;
    filelock = new File(MainOptions.getDataFolder(), MainOptions.prefsUser + "_filesynchlock.dat");
    // deleteOnExit removes a leftover lock file if the JVM exits while holding it.
    filelock.deleteOnExit();
    while (!lockGained) {
      try {
        lockGained = filelock.createNewFile();
        if (!lockGained)
          Thread.sleep(100);
        lockTimer += 100;
        if (lockTimer > (overrideTimeout * 1000))
          releaseFileLock();
      }
      catch (IOException exc) {}
      catch (InterruptedException exc) {}
    }
  }

  private void releaseFileLock() {
    if (filelock != null)
      filelock.delete();
  }

  public void setStatus(String s) {
    status = s;
    fireStatusChanged();
  }

  public void addStatusChangeListener(Runnable r) {
    statusChangeListeners.add(r);
  }

  public void removeStatusChangeListener(Runnable r) {
    statusChangeListeners.remove(r);
  }

  /**
   * A listener that throws is skipped so the rest still run; listeners read the new text from the
   * static status field.
   */
  private void fireStatusChanged() {
    for (int i = 0; i < statusChangeListeners.size(); i++)
      try { ((Runnable)statusChangeListeners.get(i)).run(); }
      catch (Exception exc) {}
  }

  public void synchAll(boolean newThread) {
    if (newThread)
      new Thread(new Runnable() {
        public void run() {
          synchAll();
        }
      }, "Remote File Synch").start();
    else
      synchAll();
  }

  /**
   * Compares today's date in MMM dd/yy form with the date stored by the last full run that was not
   * stopped, and starts a full synch only when they differ.
   */
  public void synchAllOnceToday(boolean newThread) {
    if (!dayformat.format(new Date()).equals(MainOptions.getInstance().getPreferences().get("lastfilesynchdate", "")))
      synchAll(newThread);
  }

  /**
   * Clears the stop flag, then walks the list until the end or a stop. The day is recorded only
   * for an unstopped run, so a stopped run is retried by synchAllOnceToday. The list is saved in
   * both cases.
   */
  public void synchAll() {
    stopSynch = false;
    for (int i=0; i<data.size() && !stopSynch; i++)
      synchItem((SynchItem)data.get(i));
    if (!stopSynch)
      MainOptions.getInstance().getPreferences().put("lastfilesynchdate", dayformat.format(new Date()));
    save();
  }

  public void synchItem(SynchItem item, boolean newThread) {
    if (newThread)
      new Thread(new SynchItemRunnable(item), "Remote File Synch").start();
    else
      synchItem(item);
  }

  private class SynchItemRunnable implements Runnable {
    private SynchItem item;
    public SynchItemRunnable(SynchItem item) {this.item = item;}
    public void run() {synchItem(item);}
  }

  public void stopSynch() {stopSynch = true;}

  public void  synchItem(SynchItem item) {
    // One monitor per type means two synchs of the same type wait for each other, while different
    // types can copy at the same time. STARTWRITE itself does not test writing, so this monitor is
    // what keeps two writers of one type apart.
    synchronized(synchLock[item.type]) {
      stopSynch = false;
      setStatus("Copying " + item.getTypeName() + " from " + item.serverName);
      setState(item, item.STATE_WORKING);

      // Retrieve the profile for the specified server.
      FileServerProfile profile = MainOptions.getFTPProfile(item.serverName);
      // An item whose server has no profile fails at once, before any lock is taken.
      if (profile == null) {
        setState(item, item.STATE_FAILED);
        setStatus("Undefined file server \"" + item.serverName + "\".");
        return;
      }

      // Obtain a file synch lock.
      if (lockFileSynch(item.type, STARTWRITE)) {
        try {
          // Attempt to copy all of the updated items from the file server.
          int count;
          String[] ext = item.getExtensions();
          String localdirectory = item.getLocalDirectory();
          // The time is stamped before copying, so lastSynch records the attempt even when the
          // copy fails.
          item.lastSynch = new Date();
          changed = true;
          
          // copyFrom returns -1 on failure; any other value is stored as the item's file count and
          // shown in the Files column.
          if ((count = profile.copyFrom(item.remoteDirectory, ext, localdirectory, item.overwrite, item.subdirectories, item.subdirectorydepth)) != -1) {
            item.fileCount = count;
            setState(item, item.STATE_SUCCESS);
            setStatus("Copy of " + item.getTypeName() + " successful from \"" + item.serverName + "\".");
            // Save the proxy archive with the updated proxy files.
            if (item.type==SynchItem.SYNCH_PROXY && MainOptions.getProxyFiles().size() > 0) {
              Vector proxies = MainOptions.getArchiveAndFileProxies();
              MainOptions.getInstance().saveProxyArchive(proxies);
            }
          }
          else {
            setState(item, item.STATE_FAILED);
            if (profile.copyErrorMessage != null)
              setStatus("Copy of " + item.getTypeName() + " failed: " + profile.copyErrorMessage);
            else
              setStatus("Copy of " + item.getTypeName() + " failed");
          }

          // Each run schedules the next run after periodicMinutes, replacing any run still pending.
          // For example, 60 minutes gives 3,600,000 ms. A periodic item therefore repeats until
          // cleanup cancels the timer.
          if (item.periodic) {
            if (timer == null)
              timer = new Timer();
            TimerTask pending = (TimerTask)periodicTasks.remove(item);
            if (pending != null)
              pending.cancel();
            TimerTask task = new SynchItemTimerTask(item);
            periodicTasks.put(item, task);
            timer.schedule(task, item.periodicMinutes*60*1000);
          }
        }
        finally {
          lockFileSynch(item.type, ENDWRITE);
        }
      }
      else {
        setStatus(SynchItem.getTypeName(item.type) + " are in use.  Synch aborted.");
        setState(item, SynchItem.STATE_FAILED);
      }
    }
  }

  private class SynchItemTimerTask extends TimerTask {
    private SynchItem item;
    public SynchItemTimerTask(SynchItem item) {this.item = item;}
    public void run() {synchItem(item);}
  }

  /**
   * Synchronized on the syncher itself rather than the per-type monitors, so readers can take or
   * drop locks while a copy is running. ENDREAD and ENDWRITE do no checks and must follow a
   * successful start. Any other mode returns false.
   */
  public synchronized boolean lockFileSynch(int type, int mode) {
    if (mode == STARTREAD) {
      if (writing[type])
        return false;
      readers[type]++;
      return true;
    }
    else if (mode == STARTWRITE) {
      if (readers[type] > 0)
        return false;
      writing[type] = true;
      return true;
    }
    else if (mode == ENDREAD) {
      readers[type]--;
      return true;
    }
    else if (mode == ENDWRITE) {
      writing[type] = false;
      return true;
    }
    return false;
  }

  public boolean startReading(int type) {return lockFileSynch(type, STARTREAD);}
  public void finishedReading(int type) {lockFileSynch(type, ENDREAD);}

  /**
   * Tries once without blocking. If a writer holds the type, a modal dialog blocks this thread
   * until the lock is taken or the user cancels. A true result means the caller holds a read lock
   * and must call finishedReading.
   */
  public boolean startReading(Frame owner, int type) {
    if (lockFileSynch(type, STARTREAD))
      return true;
    FileSynchProgressDialog fspd = new FileSynchProgressDialog(owner, type);
    fspd.show();
    return fspd.lockGained();
  }

  public boolean startReading(Dialog owner, int type) {
    if (lockFileSynch(type, STARTREAD))
      return true;
    FileSynchProgressDialog fspd = new FileSynchProgressDialog(owner, type);
    fspd.show();
    return fspd.lockGained();
  }

  /**
   * Returns the latest non-null lastSynch across all items, or null if no item has one. A null
   * date held from an earlier item is replaced by the next item's date.
   */
  public static Date getLastSynchDate() {
    Date latest = null;
    for (int i = 0; i < data.size(); i++) {
      SynchItem item = (SynchItem)data.get(i);
      if (latest == null)
        latest = item.lastSynch;
      else if (item.lastSynch != null && latest != null && item.lastSynch.after(latest))
        latest = item.lastSynch;
    }
    return latest;
  }

  
  /**
   * Cancelling the timer discards every pending periodic run. The stop flag ends a full synch loop
   * after its current item.
   */
  public void cleanup() {
    if (timer != null)
      timer.cancel();
    stopSynch();
  }
}
