package com.ixrolio.optivity.ncs;

/** Identifies a table column of this kind. */
public class IndexedIntegralAttributeID extends IndexedAttributeID {
    public IndexedIntegralAttributeID(String table, String column) {
        super(table, column);
    }
}
