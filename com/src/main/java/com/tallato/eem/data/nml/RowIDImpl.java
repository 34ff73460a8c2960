/*
 * Holds an int row id plus a deletable flag that stays true unless the two-argument constructor or
 * setDeletable changes it. setRowID is package-private, so only code in this package can renumber
 * a row.
 */
package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.RowID;

class RowIDImpl implements RowID {
    boolean _deletable=true;

    public RowIDImpl(int id) {
        _id = id;
    }

    public RowIDImpl(int id, boolean deletable) {
        _id = id;
        _deletable = deletable;
    }

    public int getRowID() {
        return _id;
    }

    void setRowID(int id) {
        _id = id;
    }

    public void setDeletable(boolean b) {
        _deletable = b;
    }
    
    public boolean isDeletable() {
        return _deletable;
    }

    /**
     * Only the id is compared: ids 7 and 7 with different flags are equal, and any other type is
     * unequal through the caught ClassCastException.
     */
    public boolean equals(Object out) {

        if (out == null)
            return false;
        try {
            return ( ((RowIDImpl)out)._id == _id );
        }
        catch (ClassCastException e) {
            return false;
        }
    }

    public int hashCode() {
        return _id;
    }

    public String toString() { return ""+_id; }

    private int _id;
}
