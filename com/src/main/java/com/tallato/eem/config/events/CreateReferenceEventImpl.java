package com.tallato.eem.config.events;

import com.ixrolio.optivity.ncs.*;
import com.ixrolio.optivity.ncs.events.CustomEvent;

/** A shortcut was created. */
public class CreateReferenceEventImpl implements CustomEvent {

    private DirectoryEntry _reference;
    private Progress _progress;

    public CreateReferenceEventImpl(DirectoryEntry reference, Progress progress) {
        _reference = reference;
        _progress = progress;
    }

    public DirectoryEntry getReference() {
        return _reference;
    }

    public Progress getProgress() {
        return _progress;
    }

    public boolean isInteractive() {
        return false;
    }
}
