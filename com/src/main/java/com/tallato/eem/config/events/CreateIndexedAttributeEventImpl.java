package com.tallato.eem.config.events;

import com.ixrolio.optivity.ncs.*;
import com.ixrolio.optivity.ncs.events.CustomEvent;

/** A table row was inserted. */
public class CreateIndexedAttributeEventImpl implements CustomEvent {

    private DirectoryEntry _entry;
    private TableID _tableID;
    private RowID _rowID;
    private Progress _progress;

    public CreateIndexedAttributeEventImpl(DirectoryEntry entry, TableID tableID, RowID rowID, Progress progress) {
        _entry = entry;
        _tableID = tableID;
        _rowID = rowID;
        _progress = progress;
    }

    public DirectoryEntry getEntry() {
        return _entry;
    }

    public TableID getTableID() {
        return _tableID;
    }

    public RowID getRowID() {
        return _rowID;
    }

    public Progress getProgress() {
        return _progress;
    }

    public boolean isInteractive() {
        return false;
    }
}
