package com.ixrolio.optivity.ncs;

import java.io.Serializable;

/**
 * Identifies a directory entry. The factory tag names where the key came from ("temp" for
 * entries that are never stored); keys are equal when tag and id are.
 */
public abstract class DirectoryEntryKey implements Serializable {

    protected long _id;

    protected DirectoryEntryKey(long id) {
        _id = id;
    }

    public abstract String getFactoryTag();

    public boolean equals(Object x) {
        if (!(x instanceof DirectoryEntryKey)) {
            return false;
        }
        DirectoryEntryKey other = (DirectoryEntryKey)x;
        return other._id == _id && other.getFactoryTag().equals(getFactoryTag());
    }

    public int hashCode() {
        return (int)(_id ^ (_id >>> 32));
    }

    public String toString() {
        return "" + _id;
    }
}
