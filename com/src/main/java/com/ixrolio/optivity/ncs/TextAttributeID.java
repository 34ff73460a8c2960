package com.ixrolio.optivity.ncs;

/** Identifies a scalar attribute of this kind. */
public class TextAttributeID extends AttributeID {
    public TextAttributeID(String table, String column) {
        super(table, column);
    }
}
