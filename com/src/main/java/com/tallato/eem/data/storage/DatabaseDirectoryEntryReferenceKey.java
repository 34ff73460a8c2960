package com.tallato.eem.data.storage;

/** Key of a stored shortcut; equal to the entry key of the same row id. */
public class DatabaseDirectoryEntryReferenceKey extends DatabaseDirectoryEntryKey {

    public DatabaseDirectoryEntryReferenceKey(long id) {
        super(id);
    }
}
