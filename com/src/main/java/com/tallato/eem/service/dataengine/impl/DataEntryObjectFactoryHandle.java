package com.tallato.eem.service.dataengine.impl;

import com.tallato.eem.cartridge.DeviceCartridge;
import com.tallato.eem.cartridge.DeviceDataAdaptor;
import com.tallato.eem.data.DataEntry;
import com.tallato.eem.data.pub.DataEntryClass;
import com.tallato.eem.data.pub.DataEntryException;
import com.tallato.eem.data.pub.DataEntryQualifierType;
import com.tallato.eem.service.dataengine.cimom.CimomObjectManager;
import java.io.InputStream;

/** What the object manager, adaptors and data model beans may ask of the data engine's factory. */
public interface DataEntryObjectFactoryHandle {
    void setObjectManager(CimomObjectManager objectManager);
    boolean hasDataModel(String className);
    DeviceCartridge getCartridge();
    InputStream loadResource(String resourceName);
    DeviceDataAdaptor[] getAdaptors();
    DataEntryClass getDataEntryClass(String className) throws DataEntryException;
    DataEntry createDataEntry(String className, String[] propertyList) throws DataEntryException;
    String getDriverID();
    DataEntryQualifierType getQualifierType(String typeName) throws DataEntryException;
    DataEntryClass[] loadDataModel(String className) throws InstantiationException, IllegalAccessException, ClassNotFoundException;
}
