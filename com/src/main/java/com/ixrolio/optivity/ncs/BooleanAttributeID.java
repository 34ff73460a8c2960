package com.ixrolio.optivity.ncs;

/** Identifies a scalar attribute of this kind. */
public class BooleanAttributeID extends AttributeID {
    public BooleanAttributeID(String table, String column) {
        super(table, column);
    }
}
