package com.ixrolio.optivity.ncs;

/** Identifies a scalar attribute of this kind. */
public class ListAttributeID extends AttributeID {
    public ListAttributeID(String table, String column) {
        super(table, column);
    }
}
