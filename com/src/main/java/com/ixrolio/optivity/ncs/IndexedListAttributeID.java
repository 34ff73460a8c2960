package com.ixrolio.optivity.ncs;

/** Identifies a table column of this kind. */
public class IndexedListAttributeID extends IndexedAttributeID {
    public IndexedListAttributeID(String table, String column) {
        super(table, column);
    }
}
