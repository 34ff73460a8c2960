package com.tallato.eem.service.dataengine.cimom;

import com.tallato.eem.data.pub.DataEntryClass;
import com.tallato.eem.service.dataengine.impl.DataEntryObjectFactoryHandle;

/** A class of a cartridge's data model ("<model path>.<class>bean"). */
public interface DataModelBean {
    void setDataEngineHandle(DataEntryObjectFactoryHandle handle);
    String[] getSubClassNames();
    DataEntryClass getDataEntryClass();
}
