package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.AttributeRange;
import com.ixrolio.optivity.ncs.TableRange;
import java.io.Serializable;

/** A range of values or rows. */
public class Range implements AttributeRange, TableRange, Serializable {

    private long _min;
    private long _max;

    public Range(long min, long max) {
        _min = min;
        _max = max;
    }

    public long getMin() {
        return _min;
    }

    public long getMax() {
        return _max;
    }

    public void set(long min, long max) {
        _min = min;
        _max = max;
    }
}
