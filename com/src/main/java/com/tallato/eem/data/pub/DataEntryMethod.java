package com.tallato.eem.data.pub;

import java.io.Serializable;
import java.util.Vector;
import javax.wbem.cim.CIMMethod;
import javax.wbem.cim.CIMQualifier;

/** A method of a data entry class. */
public class DataEntryMethod implements Serializable {

    private CIMMethod _method;

    public DataEntryMethod(CIMMethod method) {
        _method = method;
    }

    public String getName() {
        return _method.getName();
    }

    public DataEntryQualifier getQualifier(String name) {
        Vector q = _method.getQualifiers();
        for (int i = 0; i < q.size(); i++) {
            if (((CIMQualifier)q.elementAt(i)).getName().equalsIgnoreCase(name)) {
                return new DataEntryQualifier((CIMQualifier)q.elementAt(i));
            }
        }
        return null;
    }

    public CIMMethod getCIMMethod() {
        return _method;
    }
}
