package com.ixrolio.optivity.ncs;

/** An operation over directory entries was interrupted. */
public class DriverInterruptedException extends Exception {
    public DriverInterruptedException(String message) {
        super(message);
    }
}
