package com.tallato.eem.data.nml;

import java.io.Serializable;

/** A child that a new entry of a model gets at once. */
public class DefaultObject implements Serializable {

    private String _className;

    public DefaultObject(String className) {
        _className = className;
    }

    public String getClassName() {
        return _className;
    }
}
