package com.ixrolio.optivity.ncs;

import java.util.Vector;

/** Enumerates the entries of a vector in order. */
public class DirectoryEntryEnumerationImpl implements DirectoryEntryEnumeration {

    private Vector _entries;
    private int _index = 0;

    public DirectoryEntryEnumerationImpl(Vector entries) {
        _entries = entries;
    }

    public boolean hasMoreElements() {
        return _index < _entries.size();
    }

    public DirectoryEntry nextElement() {
        return (DirectoryEntry)_entries.elementAt(_index++);
    }
}
