package com.tallato.eem.data.nml;

/** A property with one value per field. */
public class RowProperty extends Property {

    public RowProperty(String id, String group, String text) {
        super(id, group, text);
    }

    public boolean visit(DataElementVisitor visitor, Object arg) throws Exception {
        return visitor.visitRowProperty(this, arg);
    }
}
