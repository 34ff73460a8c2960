package com.tallato.eem.gui.datasource;

import java.io.Serializable;

/** A field of a record or a method argument: name, type name ("string", "uint16", ...) and value. */
public class DataFieldInfo implements Serializable {

    private String _name;
    private String _type;
    private Object _value;

    public DataFieldInfo(String name, String type, Object value) {
        _name = name;
        _type = type;
        _value = value;
    }

    public String getName() {
        return _name;
    }

    public String getType() {
        return _type;
    }

    public Object getValue() {
        return _value;
    }

    public String toString() {
        return _name + "=" + _value;
    }
}
