package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.Justification;
import java.io.Serializable;

/** Flag bits of a field: 1 secret, 2 disabled, 4 valid, 8 visible, 16 not required. */
public class FieldFlags implements DataElement, Serializable, Cloneable {

    private long _flags;

    public FieldFlags(long flags) {
        _flags = flags;
    }

    public long getAsLong() {
        return _flags;
    }

    public boolean isSet(long flag) {
        return (_flags & flag) == flag;
    }

    public void setFlag(long flag, Justification justification) {
        _flags |= flag;
    }

    public void unsetFlag(long flag, Justification justification) {
        _flags &= ~flag;
    }

    public Object clone() {
        return new FieldFlags(_flags);
    }

    public boolean visit(DataElementVisitor visitor, Object arg) throws Exception {
        return visitor.visitFieldFlags(this, arg);
    }
}
