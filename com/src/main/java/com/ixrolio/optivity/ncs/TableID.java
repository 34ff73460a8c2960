package com.ixrolio.optivity.ncs;

import java.io.Serializable;

/** Identifies a table attribute by its property id. */
public class TableID implements Serializable {

    private String _id;

    public TableID(String id) {
        _id = id;
    }

    public String getID() {
        return _id;
    }

    public boolean equals(Object x) {
        return (x instanceof TableID) && ((TableID)x)._id.equals(_id);
    }

    public int hashCode() {
        return _id.hashCode();
    }

    public String toString() {
        return _id;
    }
}
