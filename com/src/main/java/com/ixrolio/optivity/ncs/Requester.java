package com.ixrolio.optivity.ncs;

/** Marks who asks for a change. */
public interface Requester {
}
