package com.tallato.eem.config.events;

import com.ixrolio.optivity.ncs.*;
import com.ixrolio.optivity.ncs.events.CustomEvent;

/** An entry is being deleted. */
public class DeleteEventImpl implements CustomEvent {

    private DirectoryEntry _entry;
    private DirectoryEntry _originator;
    private DirectoryEntry _replacedBy;
    private Progress _progress;

    public DeleteEventImpl(DirectoryEntry entry, DirectoryEntry originator, DirectoryEntry replacedBy, Progress progress) {
        _entry = entry;
        _originator = originator;
        _replacedBy = replacedBy;
        _progress = progress;
    }

    public DirectoryEntry getEntry() {
        return _entry;
    }

    public DirectoryEntry getOriginator() {
        return _originator;
    }

    public DirectoryEntry getReplacedBy() {
        return _replacedBy;
    }

    public Progress getProgress() {
        return _progress;
    }

    public boolean isInteractive() {
        return false;
    }
}
