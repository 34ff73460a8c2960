package com.ixrolio.optivity.ncs;

/** Chooses the entries a search returns. */
public interface DirectoryEntryFilter {
    boolean accepts(DirectoryEntry entry);
}
