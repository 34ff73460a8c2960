/*
 * Wraps one directory entry and a change code as a custom event, so listeners learn which entry
 * was created, deleted or updated; it reports no progress and is not interactive.
 */
package com.tallato.eem.data;

import com.ixrolio.optivity.ncs.Progress;
import com.ixrolio.optivity.ncs.events.CustomEvent;

public class DataChangeEvent implements CustomEvent {
    public static final int CREATE = 0;
    public static final int DELETE = 1;
    public static final int UPDATE = 2;

    private TransactedDirectoryEntry _entry;
    /**
     * Meant to hold CREATE, DELETE or UPDATE, but the constructor does not check it, so any int is
     * stored.
     */
    private int _change;

    public DataChangeEvent(TransactedDirectoryEntry entry, int change)
    {
        _entry = entry;
        _change = change;
    }

    public TransactedDirectoryEntry getTarget()
    {
        return _entry;
    }

    public int getChange()
    {
        return _change;
    }
    
    /* (non-Javadoc)
     * @see com.ixrolio.optivity.ncs.events.CustomEvent#getProgress()
     */
    public Progress getProgress() 
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ixrolio.optivity.ncs.events.CustomEvent#isInteractive()
     */
    public boolean isInteractive() 
    {
        return false;
    }
}
