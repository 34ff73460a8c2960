package com.ixrolio.optivity.ncs;

/** Progress of a long operation. */
public interface Progress {
}
