package com.tallato.eem.config.events;

import com.ixrolio.optivity.ncs.*;
import com.ixrolio.optivity.ncs.events.CustomEvent;

/** An entry was created. */
public class CreateEventImpl implements CustomEvent {

    private DirectoryEntry _entry;
    private Progress _progress;

    public CreateEventImpl(DirectoryEntry entry, Progress progress) {
        _entry = entry;
        _progress = progress;
    }

    public DirectoryEntry getEntry() {
        return _entry;
    }

    public Progress getProgress() {
        return _progress;
    }

    public boolean isInteractive() {
        return false;
    }
}
