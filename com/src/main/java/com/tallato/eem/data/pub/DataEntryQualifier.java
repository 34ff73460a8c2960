package com.tallato.eem.data.pub;

import java.io.Serializable;
import javax.wbem.cim.CIMQualifier;

/** A qualifier of a class, property or method. */
public class DataEntryQualifier implements Serializable {

    private CIMQualifier _qualifier;

    public DataEntryQualifier(CIMQualifier qualifier) {
        _qualifier = qualifier;
    }

    public String getName() {
        return _qualifier.getName();
    }

    public DataEntryValue getValue() {
        return _qualifier.getValue() == null ? null : new DataEntryValue(_qualifier.getValue());
    }

    public CIMQualifier getCIMQualifier() {
        return _qualifier;
    }
}
