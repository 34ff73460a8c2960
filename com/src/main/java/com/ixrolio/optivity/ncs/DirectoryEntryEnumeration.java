package com.ixrolio.optivity.ncs;

/** Enumerates directory entries. */
public interface DirectoryEntryEnumeration {
    boolean hasMoreElements();
    DirectoryEntry nextElement();
}
