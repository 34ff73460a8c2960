package com.tallato.eem.data.nml;

/** A text field of several lines. */
public class MultiLineTextPropertyField extends TextPropertyField {

    public boolean visit(DataElementVisitor visitor, Object arg) throws Exception {
        return visitor.visitMultiLineTextPropertyField(this, arg);
    }
}
