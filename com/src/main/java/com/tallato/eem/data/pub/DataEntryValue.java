package com.tallato.eem.data.pub;

import java.io.Serializable;
import java.util.Vector;
import javax.wbem.cim.CIMDataType;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMValue;

/** A value with its CIM type code; references are DataEntryKeys, arrays Vectors. */
public class DataEntryValue implements Serializable {

    private Object _value;
    private int _type;

    public DataEntryValue(Object value, int type) {
        _value = value instanceof CIMObjectPath ? new DataEntryKey((CIMObjectPath)value) : value;
        _type = type;
    }

    public DataEntryValue(CIMValue value) {
        this(value.getValue(), value.getType() == null ? CIMDataType.STRING : value.getType().getType());
    }

    public Object getValue() {
        return _value;
    }

    public int getType() {
        return _type;
    }

    /** An array value as an array (String[] when all elements are strings). */
    public Object getArrayValue() {
        if (!(_value instanceof Vector)) {
            return _value;
        }
        Vector v = (Vector)_value;
        boolean strings = true;
        for (int i = 0; i < v.size(); i++) {
            strings &= v.elementAt(i) instanceof String;
        }
        Object[] result = strings ? new String[v.size()] : new Object[v.size()];
        v.copyInto(result);
        return result;
    }

    public CIMValue getCIMValue() {
        Object value = _value instanceof DataEntryKey ? ((DataEntryKey)_value).getCIMObjectPath() : _value;
        if (value instanceof Object[]) {
            Vector v = new Vector();
            Object[] a = (Object[])value;
            for (int i = 0; i < a.length; i++) {
                v.addElement(a[i]);
            }
            value = v;
        }
        if (value instanceof CIMObjectPath) {
            return new CIMValue(value, new CIMDataType(((CIMObjectPath)value).getObjectName()));
        }
        return new CIMValue(value, new CIMDataType(_type));
    }

    public String toString() {
        return String.valueOf(_value);
    }
}
