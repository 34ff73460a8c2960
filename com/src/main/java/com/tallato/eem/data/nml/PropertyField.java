package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.AttributeID;
import java.io.Serializable;

/**
 * A field of a model property, and of an entry: in an entry the id is "property__field.row"
 * (row 0 for scalar properties). Setting a value keeps the one before as the old value.
 */
public abstract class PropertyField implements DataElement, Cloneable, Serializable {

    private String _id;
    private String _value;
    private String _defaultValue;
    private String _oldValue;
    private String _displayText;
    private FieldFlags _flags = new FieldFlags(28L);

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getFieldValue() {
        return _value;
    }

    public void setFieldValue(String value) {
        _oldValue = _value;
        _value = value;
    }

    /** Sets value and old value as stored (decoder, model loader). */
    void setStoredValues(String value, String oldValue) {
        _value = value;
        _oldValue = oldValue;
    }

    public String getDefaultFieldValue() {
        return _defaultValue;
    }

    public void setDefaultFieldValue(String value) {
        _defaultValue = value;
    }

    public String getOldFieldValue() {
        return _oldValue;
    }

    public String getDisplayText() {
        return _displayText;
    }

    void setDisplayText(String text) {
        _displayText = text;
    }

    public FieldFlags getFlags() {
        return _flags;
    }

    void setFlags(FieldFlags flags) {
        _flags = flags;
    }

    /** The attribute id of this (model) field in the given property. */
    public abstract AttributeID makeAttributeID(String propertyId, boolean isTable);

    public Object clone() {
        try {
            PropertyField clone = (PropertyField)super.clone();
            clone._flags = (FieldFlags)_flags.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
