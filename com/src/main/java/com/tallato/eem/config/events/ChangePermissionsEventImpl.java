package com.tallato.eem.config.events;

import com.ixrolio.optivity.ncs.*;
import com.ixrolio.optivity.ncs.events.CustomEvent;

/** The permissions of an entry changed. */
public class ChangePermissionsEventImpl implements CustomEvent {

    private DirectoryEntry _entry;
    private Progress _progress;

    public ChangePermissionsEventImpl(DirectoryEntry entry, Progress progress) {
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
