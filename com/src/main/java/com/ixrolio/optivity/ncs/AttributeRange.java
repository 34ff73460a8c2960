package com.ixrolio.optivity.ncs;

/** Allowed values of an integral attribute. */
public interface AttributeRange {
    long getMin();
    long getMax();
}
