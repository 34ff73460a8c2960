package com.ixrolio.optivity.ncs;

/** Identifies a scalar attribute of this kind. */
public class RadioAttributeID extends AttributeID {
    public RadioAttributeID(String table, String column) {
        super(table, column);
    }
}
