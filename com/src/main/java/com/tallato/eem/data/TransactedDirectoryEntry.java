package com.tallato.eem.data;

import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryKey;

/**
 * A directory entry that takes part in a cache transaction: its access object, child keys and
 * parent are changed directly by the cache.
 */
public interface TransactedDirectoryEntry extends DirectoryEntry {
    DirectoryEntry addChild(DirectoryEntry directoryEntry);
    void addChildKey(DirectoryEntryKey directoryEntryKey);
    Access getAccessObject();
    void markContextForRollback();
    void removeChild(DirectoryEntry directoryEntry);
    void removeChildKey(DirectoryEntryKey directoryEntryKey);
    void setAccessObject(Access access);
    void setParent(DirectoryEntry directoryEntry);
}
