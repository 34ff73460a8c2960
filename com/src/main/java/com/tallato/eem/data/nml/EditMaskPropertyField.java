package com.tallato.eem.data.nml;

/** A text field entered through an edit mask. */
public class EditMaskPropertyField extends TextPropertyField {

    private String _editMask;

    public String getEditMask() {
        return _editMask;
    }

    void setEditMask(String mask) {
        _editMask = mask;
    }

    public boolean visit(DataElementVisitor visitor, Object arg) throws Exception {
        return visitor.visitEditMaskPropertyField(this, arg);
    }
}
