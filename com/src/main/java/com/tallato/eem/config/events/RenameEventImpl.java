package com.tallato.eem.config.events;

import com.ixrolio.optivity.ncs.*;
import com.ixrolio.optivity.ncs.events.CustomEvent;

/** An entry was renamed. */
public class RenameEventImpl implements CustomEvent {

    private DirectoryEntry _entry;
    private String _newName;
    private String _oldName;
    private Progress _progress;

    public RenameEventImpl(DirectoryEntry entry, String newName, String oldName, Progress progress) {
        _entry = entry;
        _newName = newName;
        _oldName = oldName;
        _progress = progress;
    }

    public DirectoryEntry getEntry() {
        return _entry;
    }

    public String getNewName() {
        return _newName;
    }

    public String getOldName() {
        return _oldName;
    }

    public Progress getProgress() {
        return _progress;
    }

    public boolean isInteractive() {
        return false;
    }
}
