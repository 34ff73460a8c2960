package com.tallato.eem.data.pub;

import java.io.Serializable;
import java.util.Vector;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMQualifier;
import javax.wbem.cim.CIMValue;

/** A property of a data entry; changes go to the CIM property it wraps. */
public class DataEntryProperty implements Serializable {

    private CIMProperty _property;

    public DataEntryProperty(CIMProperty property) {
        _property = property;
    }

    public String getName() {
        return _property.getName();
    }

    public DataEntryValue getValue() {
        return _property.getValue() == null ? null : new DataEntryValue(_property.getValue());
    }

    public void setValue(DataEntryValue value) {
        _property.setValue(value.getCIMValue());
    }

    /** Sets one element of an array property. */
    public void setValue(DataEntryValue value, int index) {
        Vector v = new Vector();
        if (_property.getValue() != null && _property.getValue().getValue() instanceof Vector) {
            v.addAll((Vector)_property.getValue().getValue());
        }
        while (v.size() <= index) {
            v.addElement(null);
        }
        v.setElementAt(value.getCIMValue().getValue(), index);
        _property.setValue(new CIMValue(v, _property.getType()));
    }

    /** Marks the property as changed (the value is set again). */
    public void setIsDirty(boolean dirty) {
        if (dirty) {
            _property.setValue(_property.getValue());
        }
    }

    public boolean isDirty() {
        return _property.isDirty();
    }

    public DataEntryDataType getType() {
        return new DataEntryDataType(_property.getType());
    }

    public DataEntryQualifier[] getQualifiers() {
        Vector q = _property.getQualifiers();
        DataEntryQualifier[] result = new DataEntryQualifier[q.size()];
        for (int i = 0; i < q.size(); i++) {
            result[i] = new DataEntryQualifier((CIMQualifier)q.elementAt(i));
        }
        return result;
    }

    public DataEntryQualifier getQualifier(String name) {
        Vector q = _property.getQualifiers();
        for (int i = 0; i < q.size(); i++) {
            if (((CIMQualifier)q.elementAt(i)).getName().equalsIgnoreCase(name)) {
                return new DataEntryQualifier((CIMQualifier)q.elementAt(i));
            }
        }
        return null;
    }

    public CIMProperty getCIMProperty() {
        return _property;
    }
}
