package com.ixrolio.optivity.ncs;

/** The entries from the root down to an entry. */
public interface DirectoryEntryPath {
    boolean hasMoreElements();
    DirectoryEntry nextElement();
    int size();
}
