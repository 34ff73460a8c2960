package com.tallato.eem.config.events;

import com.ixrolio.optivity.ncs.*;
import com.ixrolio.optivity.ncs.events.CustomEvent;

/** A shortcut is being deleted. */
public class DeleteReferenceEventImpl implements CustomEvent {

    private DirectoryEntry _reference;
    private DirectoryEntry _originator;
    private Progress _progress;

    public DeleteReferenceEventImpl(DirectoryEntry reference, DirectoryEntry originator, Progress progress) {
        _reference = reference;
        _originator = originator;
        _progress = progress;
    }

    public DirectoryEntry getReference() {
        return _reference;
    }

    public DirectoryEntry getOriginator() {
        return _originator;
    }

    public Progress getProgress() {
        return _progress;
    }

    public boolean isInteractive() {
        return false;
    }
}
