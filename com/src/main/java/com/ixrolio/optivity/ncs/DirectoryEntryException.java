package com.ixrolio.optivity.ncs;

/** A directory entry operation failed. */
public class DirectoryEntryException extends RuntimeException {
    public DirectoryEntryException(String message) {
        super(message);
    }
}
