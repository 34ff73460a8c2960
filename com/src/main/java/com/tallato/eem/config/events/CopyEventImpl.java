package com.tallato.eem.config.events;

import com.ixrolio.optivity.ncs.*;
import com.ixrolio.optivity.ncs.events.CustomEvent;

/** An entry was copied. */
public class CopyEventImpl implements CustomEvent {

    private DirectoryEntry _copy;
    private DirectoryEntry _source;
    private DirectoryEntry _originator;
    private Progress _progress;

    public CopyEventImpl(DirectoryEntry copy, DirectoryEntry source, DirectoryEntry originator, Progress progress) {
        _copy = copy;
        _source = source;
        _originator = originator;
        _progress = progress;
    }

    public DirectoryEntry getCopy() {
        return _copy;
    }

    public DirectoryEntry getSource() {
        return _source;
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
