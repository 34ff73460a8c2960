package com.tallato.eem.data.nml;

import java.io.Serializable;

/** Flag bits of an entry: 1 deletable, 2 renamable, 32768 core object. */
public class ModelFlags implements DataElement, Serializable {

    protected long _flags;

    public ModelFlags() {
        this(0L);
    }

    public ModelFlags(long flags) {
        _flags = flags;
    }

    public long getAsLong() {
        return _flags;
    }

    public boolean isSet(long flag) {
        return (_flags & flag) == flag;
    }

    public void setFlag(long flag) {
        _flags |= flag;
    }

    public void unsetFlag(long flag) {
        _flags &= ~flag;
    }

    public boolean visit(DataElementVisitor visitor, Object arg) throws Exception {
        return visitor.visitModelFlags(this, arg);
    }
}
