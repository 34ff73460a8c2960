package com.tallato.eem.data;

/** A directory entry could not be created or loaded. */
public class DirectoryEntryCreateException extends Exception {
    public DirectoryEntryCreateException(String message) {
        super(message);
    }
}
