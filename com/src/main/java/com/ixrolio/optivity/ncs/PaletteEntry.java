package com.ixrolio.optivity.ncs;

import com.tallato.eem.data.nml.DataElement;
import com.tallato.eem.data.nml.DataElementVisitor;
import java.io.Serializable;

/**
 * One kind of child an entry accepts: the child type, whether only shortcuts to it are
 * accepted, and the least and most children of that type (-1 for no limit).
 */
public class PaletteEntry implements DataElement, Cloneable, Serializable {

    private DirectoryEntryClass _class;
    private boolean _refOnly;
    private int _min;
    private int _max;

    public PaletteEntry(DirectoryEntryClass entryClass, boolean refOnly, int min, int max) {
        _class = entryClass;
        _refOnly = refOnly;
        _min = min;
        _max = max;
    }

    public DirectoryEntryClass getDirectoryEntryClass() {
        return _class;
    }

    public String getClassName() {
        return _class.toString();
    }

    public boolean getAcceptAsReferenceOnly() {
        return _refOnly;
    }

    public int getMinEntries() {
        return _min;
    }

    public int getMaxEntries() {
        return _max;
    }

    public Object clone() {
        return new PaletteEntry(_class, _refOnly, _min, _max);
    }

    public boolean equals(Object x) {
        if (!(x instanceof PaletteEntry)) {
            return false;
        }
        PaletteEntry p = (PaletteEntry)x;
        return p._class.toString().equals(_class.toString()) && p._refOnly == _refOnly
            && p._min == _min && p._max == _max;
    }

    public int hashCode() {
        return _class.toString().hashCode();
    }

    public boolean visit(DataElementVisitor visitor, Object arg) throws Exception {
        return visitor.visitPaletteEntry(this, arg);
    }
}
