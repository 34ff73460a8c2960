package com.ixrolio.optivity.ncs;

/** Allowed number of rows of a table attribute. */
public interface TableRange {
    long getMin();
    long getMax();
    void set(long min, long max);
}
