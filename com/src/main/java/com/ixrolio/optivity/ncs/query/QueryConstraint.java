package com.ixrolio.optivity.ncs.query;

/** A constraint of a directory query. */
public interface QueryConstraint {
}
