package com.ixrolio.optivity.ncs;

/** Identifies a table column of this kind. */
public class IndexedBooleanAttributeID extends IndexedAttributeID {
    public IndexedBooleanAttributeID(String table, String column) {
        super(table, column);
    }
}
