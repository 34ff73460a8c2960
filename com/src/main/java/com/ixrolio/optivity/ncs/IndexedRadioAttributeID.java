package com.ixrolio.optivity.ncs;

/** Identifies a table column of this kind. */
public class IndexedRadioAttributeID extends IndexedAttributeID {
    public IndexedRadioAttributeID(String table, String column) {
        super(table, column);
    }
}
