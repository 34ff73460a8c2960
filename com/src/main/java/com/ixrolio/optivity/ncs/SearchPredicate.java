package com.ixrolio.optivity.ncs;

/** Chooses which entries a search visits next from a node. */
public interface SearchPredicate {
    DirectoryEntryEnumeration getNext(DirectoryEntry node);
}
