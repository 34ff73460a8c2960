package com.tallato.eem.config.events;

import com.ixrolio.optivity.ncs.*;
import com.ixrolio.optivity.ncs.events.CustomEvent;

/** A flag (enabled, visible, valid, required) of an attribute changed. */
public class ChangeAttributeFlagsEventImpl implements CustomEvent {

    private DirectoryEntry _entry;
    private AttributeID _attributeID;
    private RowID _rowID;
    private Progress _progress;

    public ChangeAttributeFlagsEventImpl(DirectoryEntry entry, AttributeID attributeID, Progress progress) {
        _entry = entry;
        _attributeID = attributeID;
        _progress = progress;
    }

    public ChangeAttributeFlagsEventImpl(DirectoryEntry entry, AttributeID attributeID, RowID rowID, Progress progress) {
        _entry = entry;
        _attributeID = attributeID;
        _rowID = rowID;
        _progress = progress;
    }

    public DirectoryEntry getEntry() {
        return _entry;
    }

    public AttributeID getAttributeID() {
        return _attributeID;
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
