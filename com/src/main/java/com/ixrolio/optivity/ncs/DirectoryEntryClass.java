package com.ixrolio.optivity.ncs;

/** The model type of a directory entry; toString() is the type name. */
public interface DirectoryEntryClass {
    Class getDirectoryEntryClass();
    String getName();
}
