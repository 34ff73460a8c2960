package com.tallato.eem.data;

import com.tallato.eem.data.pub.DataEntryKey;
import com.tallato.eem.data.pub.DataEntryProperty;
import com.tallato.eem.data.pub.DataEntryQualifier;
import com.tallato.eem.data.pub.DataEntryValue;
import java.util.List;
import javax.wbem.cim.CIMInstance;

/** A device data record (a CIM instance) seen as a directory entry. */
public interface DataEntry extends TransactedDirectoryEntry {
    DataEntryKey getKey();
    void setKey(DataEntryKey key);
    DataEntryProperty[] getProperties();
    DataEntryProperty getProperty(String name);
    DataEntryProperty getProperty(String name, String originClass);
    void setProperties(DataEntryProperty[] properties);
    void setProperty(String name, DataEntryValue value);
    DataEntryQualifier[] getQualifiers();
    void setQualifiers(DataEntryQualifier[] qualifiers);
    DataEntryProperty[] getKeyProperties();
    String getAlias();
    void setAlias(String alias);
    String getClassName();
    void setClassName(String className);
    String toMOF();
    void updatePropertyValue(DataEntryProperty property);
    void updatePropertyValues(DataEntryProperty[] properties);
    DataEntry filterProperties(String[] propertyList, boolean includeQualifier, boolean includeClassOrigin);
    DataEntry localElements();
    DataEntry localElements(List className);
    void setEISDataEntryKey(DataEntryKey key);
    CIMInstance getCIMInstance();
}
