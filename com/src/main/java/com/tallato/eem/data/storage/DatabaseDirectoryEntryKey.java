package com.tallato.eem.data.storage;

import com.ixrolio.optivity.ncs.DirectoryEntryKey;

/** Key of a stored entry: its row id in the database. */
public class DatabaseDirectoryEntryKey extends DirectoryEntryKey {

    public DatabaseDirectoryEntryKey(long id) {
        super(id);
    }

    public String getFactoryTag() {
        return "db";
    }
}
