package com.ixrolio.optivity.ncs;

/** Identifies a column of a table attribute; the table is the property. */
public abstract class IndexedAttributeID extends AttributeID {

    protected IndexedAttributeID(String table, String column) {
        super(table, column);
    }

    public TableID getTableID() {
        return new TableID(getTable());
    }
}
