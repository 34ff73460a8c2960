package com.tallato.eem.data.nml;

/** Info of a scalar property (nothing beyond its names). */
public class RowInfo extends PropertyInfo {

    public RowInfo(RowProperty property) {
        super(property.getId(), property.getGroup(), property.getText());
    }

    public boolean visit(DataElementVisitor visitor, Object arg) throws Exception {
        return visitor.visitRowInfo(this, arg);
    }
}
