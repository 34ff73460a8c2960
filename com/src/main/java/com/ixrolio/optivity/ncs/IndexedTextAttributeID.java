package com.ixrolio.optivity.ncs;

/** Identifies a table column of this kind. */
public class IndexedTextAttributeID extends IndexedAttributeID {
    public IndexedTextAttributeID(String table, String column) {
        super(table, column);
    }
}
