package com.tallato.eem.data.pub;

import java.io.Serializable;
import javax.wbem.cim.CIMNameSpace;

/** A CIM name space. */
public class DataEntryNameSpace implements Serializable {

    private CIMNameSpace _nameSpace;

    public DataEntryNameSpace(CIMNameSpace nameSpace) {
        _nameSpace = nameSpace;
    }

    public CIMNameSpace getCIMNameSpace() {
        return _nameSpace;
    }
}
