package com.tallato.eem.data.nml;

import java.io.Serializable;

/** What an entry keeps about one of its properties. */
public abstract class PropertyInfo implements DataElement, Cloneable, Serializable {

    private String _id;
    private String _group;
    private String _text;

    protected PropertyInfo(String id, String group, String text) {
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

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
