package com.tallato.eem.data.nml;

/** A property holding rows of its fields, between a least and a most number of rows. */
public class TableProperty extends Property {

    private int _minRows;
    private int _maxRows;

    public TableProperty(String id, String group, String text, int minRows, int maxRows) {
        super(id, group, text);
        _minRows = minRows;
        _maxRows = maxRows;
    }

    public int getMinRows() {
        return _minRows;
    }

    public int getMaxRows() {
        return _maxRows;
    }

    public boolean visit(DataElementVisitor visitor, Object arg) throws Exception {
        return visitor.visitTableProperty(this, arg);
    }
}
