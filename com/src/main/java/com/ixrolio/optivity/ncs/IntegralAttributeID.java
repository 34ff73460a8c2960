package com.ixrolio.optivity.ncs;

/** Identifies a scalar attribute of this kind. */
public class IntegralAttributeID extends AttributeID {
    public IntegralAttributeID(String table, String column) {
        super(table, column);
    }
}
