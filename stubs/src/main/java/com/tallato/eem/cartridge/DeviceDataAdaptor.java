/*
 * Part of the device cartridge stand-in: reads and writes the CIM classes and instances of some
 * classes of a device (a CIM provider for the data engine's object manager).
 */
package com.tallato.eem.cartridge;

import java.util.Vector;
import javax.wbem.cim.CIMArgument;
import javax.wbem.cim.CIMClass;
import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMValue;

public interface DeviceDataAdaptor {
    String getAdaptorName();
    String getProviderName();
    /** The names of the classes this adaptor serves. */
    String[] getClassNames() throws DeviceDataAdaptorException, CIMException;
    CIMClass getCIMClass(String className) throws DeviceDataAdaptorException, CIMException;
    /** The instances of a class (CIMInstance), with only the listed properties (null: all). */
    Vector enumerateInstances(String className, String[] propertyList) throws DeviceDataAdaptorException, CIMException;
    CIMInstance getInstance(CIMObjectPath path, String[] propertyList) throws DeviceDataAdaptorException, CIMException;
    void setInstance(CIMObjectPath path, CIMInstance instance) throws DeviceDataAdaptorException, CIMException;
    CIMObjectPath createInstance(CIMObjectPath path, CIMInstance instance) throws DeviceDataAdaptorException, CIMException;
    void deleteInstance(CIMObjectPath path) throws DeviceDataAdaptorException, CIMException;
    CIMValue invokeMethod(CIMObjectPath path, String method, CIMArgument[] in, CIMArgument[] out) throws DeviceDataAdaptorException, CIMException;
}
