package com.tallato.eem.data.pub;

import java.io.Serializable;
import javax.wbem.cim.CIMQualifierType;

/** The declaration of a qualifier. */
public class DataEntryQualifierType implements Serializable {

    private CIMQualifierType _type;

    public DataEntryQualifierType(CIMQualifierType type) {
        _type = type;
    }

    public CIMQualifierType getCIMQualifierType() {
        return _type;
    }
}
