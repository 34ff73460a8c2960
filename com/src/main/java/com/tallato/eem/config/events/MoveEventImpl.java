package com.tallato.eem.config.events;

import com.ixrolio.optivity.ncs.*;
import com.ixrolio.optivity.ncs.events.CustomEvent;

/** An entry moved to another parent. */
public class MoveEventImpl implements CustomEvent {

    private DirectoryEntry _entry;
    private DirectoryEntry _oldParent;
    private DirectoryEntry _newParent;
    private Progress _progress;

    public MoveEventImpl(DirectoryEntry entry, DirectoryEntry oldParent, DirectoryEntry newParent, Progress progress) {
        _entry = entry;
        _oldParent = oldParent;
        _newParent = newParent;
        _progress = progress;
    }

    public DirectoryEntry getEntry() {
        return _entry;
    }

    public DirectoryEntry getOldParent() {
        return _oldParent;
    }

    public DirectoryEntry getNewParent() {
        return _newParent;
    }

    public Progress getProgress() {
        return _progress;
    }

    public boolean isInteractive() {
        return false;
    }
}
