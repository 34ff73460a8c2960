package com.tallato.eem.gui.datasource;

import java.io.Serializable;

/** A record a data source handed out: the source's own handle and the record's name. */
public class RecordHandle implements Serializable {

    private Object _actualHandle;
    private String _instanceName;

    public RecordHandle(Object actualHandle, String instanceName) {
        _actualHandle = actualHandle;
        _instanceName = instanceName;
    }

    public Object getActualHandle() {
        return _actualHandle;
    }

    public void setActualHandle(Object actualHandle) {
        _actualHandle = actualHandle;
    }

    public String getInstanceName() {
        return _instanceName;
    }

    public String toString() {
        return _instanceName;
    }
}
