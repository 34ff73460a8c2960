package com.tallato.eem.data.nml;

import java.io.Serializable;
import java.util.Vector;

/** A property of a model: an id, a display group and text, and its fields. */
public abstract class Property implements DataElement, Serializable {

    private String _id;
    private String _group;
    private String _text;
    private Vector _fields = new Vector();

    protected Property(String id, String group, String text) {
        _id = id;
        _group = group;
        _text = text;
    }

    public String getId() {
        return _id;
    }

    public String getGroup() {
        return _group;
    }

    public String getText() {
        return _text;
    }

    public Vector getFields() {
        return _fields;
    }
}
