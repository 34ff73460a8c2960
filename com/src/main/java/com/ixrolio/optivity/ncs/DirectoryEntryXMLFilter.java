package com.ixrolio.optivity.ncs;

/** Chooses what toXML writes. */
public interface DirectoryEntryXMLFilter {
}
