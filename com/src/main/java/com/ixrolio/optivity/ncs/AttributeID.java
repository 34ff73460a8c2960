package com.ixrolio.optivity.ncs;

import java.io.Serializable;

/**
 * Identifies an attribute of a directory entry: a field ("column") of a property ("table").
 * The string form is "property__field".
 */
public abstract class AttributeID implements Serializable {

    private String _table;
    private String _column;

    protected AttributeID(String table, String column) {
        _table = table;
        _column = column;
    }

    public String getTable() {
        return _table;
    }

    public String getColumn() {
        return _column;
    }

    public boolean equals(Object x) {
        return x != null && x.getClass() == getClass() && x.toString().equals(toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return _table + "__" + _column;
    }
}
