package com.tallato.eem.data.mof;

import com.tallato.eem.data.pub.DataEntryClass;
import com.tallato.eem.data.pub.DataEntryMethod;
import com.tallato.eem.data.pub.DataEntryProperty;
import javax.wbem.cim.CIMClass;
import javax.wbem.cim.CIMMethod;
import javax.wbem.cim.CIMProperty;

/** A CIM class as a data entry class. */
public class MofClass extends DataEntryClass {

    private CIMClass _class;

    public MofClass(CIMClass cimClass) {
        _class = cimClass;
    }

    public String getName() {
        return _class.getName();
    }

    public DataEntryProperty getProperty(String name) {
        CIMProperty p = _class.getProperty(name);
        return p == null ? null : new DataEntryProperty(p);
    }

    public DataEntryMethod getMethod(String name) {
        CIMMethod m = _class.getMethod(name);
        return m == null ? null : new DataEntryMethod(m);
    }

    public CIMClass getCIMClass() {
        return _class;
    }
}
