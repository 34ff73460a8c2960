package com.tallato.eem.service.dataengine.impl;

import com.tallato.eem.cartridge.DeviceCartridge;
import com.tallato.eem.cartridge.DeviceDataAdaptorException;
import com.tallato.eem.data.mof.MofClass;
import com.tallato.eem.data.mof.MofObjectFactory;
import com.tallato.eem.data.pub.DataEntryDataType;
import com.tallato.eem.data.pub.DataEntryException;
import com.tallato.eem.data.pub.DataEntryKey;
import com.tallato.eem.data.pub.DataEntryMethodArgument;
import com.tallato.eem.data.pub.DataEntryProperty;
import com.tallato.eem.data.pub.DataEntryValue;
import com.tallato.eem.gui.datasource.DataFieldInfo;
import com.tallato.eem.gui.datasource.DataSourceException;
import com.tallato.eem.gui.datasource.RecordHandle;
import com.tallato.eem.service.cartridge.mbean.CartridgeManager;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;
import javax.wbem.cim.CIMDataType;
import javax.wbem.cim.CIMMethod;
import javax.wbem.cim.CIMParameter;

/**
 * The data source session: the view engine's record calls carried out by the data engine
 * (MofObjectFactory) of a cartridge. A record handle holds the record's DataEntryKey. A data
 * reference is a class name for top-level records and tables, a reference property for a record
 * reached from a record, and an association class for a table reached from a record. Failures
 * are RemoteExceptions whose message is "#level#provider#adaptor#message" (EMPTY for a blank).
 * The engine runs standalone when lambda.viewengine.standalone is "true".
 */
public class DataSourceImpl {

    private String _dataSourceID;
    private String _preLoadCartridge;
    private String _driverID;
    private MofObjectFactory _factory;
    private boolean _schemaTest = false;

    public DataSourceImpl(String dataSourceID) {
        _dataSourceID = dataSourceID;
    }

    private static String part(String s) {
        return (s == null || s.length() == 0) ? "EMPTY" : s;
    }

    private static RemoteException error(String level, String provider, String adaptor, String message) {
        return new RemoteException("#" + part(level) + "#" + part(provider) + "#" + part(adaptor) + "#" + part(message));
    }

    private static RemoteException error(DataEntryException e) {
        return error(e.getLevel() == null ? "Data Engine" : e.getLevel(), e.getProviderName(), e.getAdaptorName(), e.getMessage());
    }

    private MofObjectFactory factory() throws RemoteException {
        if (_factory == null) {
            throw error("Data Engine", null, null, "not connected");
        }
        return _factory;
    }

    private static DataEntryKey key(RecordHandle rHandle) throws RemoteException {
        if (rHandle == null || !(rHandle.getActualHandle() instanceof DataEntryKey)) {
            throw error(DataSourceException.ERROR_IN_VIEWENGINE, null, null, DataSourceException.WRONG_DATA_REF);
        }
        return (DataEntryKey)rHandle.getActualHandle();
    }

    private static RecordHandle handle(DataEntryKey key) {
        if (key == null) {
            return null;
        }
        return new RecordHandle(key, key.getElementName() != null ? key.getElementName() : key.toString());
    }

    private static RecordHandle[] handles(DataEntryKey[] keys) {
        if (keys == null) {
            return new RecordHandle[0];
        }
        RecordHandle[] result = new RecordHandle[keys.length];
        for (int i = 0; i < keys.length; i++) {
            result[i] = handle(keys[i]);
        }
        return result;
    }

    private DeviceCartridge cartridge(String driverID) throws RemoteException {
        DeviceCartridge cartridge = (DeviceCartridge)CartridgeManager.getCurrent().getDriver(driverID);
        if (cartridge == null) {
            throw error("Data Engine", null, null, "Can not find the cartridge " + driverID);
        }
        return cartridge;
    }

    public void setpreLoadCartridge(String cartridgeName) {
        _preLoadCartridge = cartridgeName;
    }

    public Properties getConnectionProperties(String driverID) throws RemoteException {
        try {
            return cartridge(driverID == null ? _preLoadCartridge : driverID).getConnectionProperties();
        } catch (DeviceDataAdaptorException e) {
            throw error(e.getLevel(), e.getProviderName(), e.getAdaptorName(), e.getMessage());
        }
    }

    public boolean connect(String driverID, Properties properties) throws RemoteException {
        _driverID = driverID == null ? _preLoadCartridge : driverID;
        MofObjectFactory factory = new MofObjectFactory(_driverID);
        int mode = "true".equals(System.getProperty("lambda.viewengine.standalone")) ? factory.STANDALONE : factory.ENTERPRISEBEAN;
        try {
            factory.initialization(cartridge(_driverID), mode);
        } catch (DataEngineException e) {
            throw error("Data Engine", null, null, e.getMessage());
        }
        _factory = factory;
        return true;
    }

    public boolean disconnect() throws RemoteException {
        if (_factory != null) {
            _factory.cleanup();
            _factory = null;
        }
        return true;
    }

    public RecordHandle getRecord(RecordHandle rHandle, String dataReference, int taskID) throws RemoteException {
        return getRecord(rHandle, dataReference, null, taskID);
    }

    /** The first record of a class, or the record a reference property of rHandle names. */
    public RecordHandle getRecord(RecordHandle rHandle, String dataReference, String[] fieldNames, int taskID) throws RemoteException {
        try {
            if (rHandle == null) {
                DataEntryKey[] keys = factory().enumInstances(dataReference, fieldNames, taskID);
                return (keys == null || keys.length == 0) ? null : handle(keys[0]);
            }
            DataEntryProperty p = factory().getProperty(key(rHandle), dataReference, false, taskID);
            if (p == null || p.getValue() == null || !(p.getValue().getValue() instanceof DataEntryKey)) {
                return new RecordHandle(null, DataSourceException.WRONG_DATA_REF);
            }
            return handle((DataEntryKey)p.getValue().getValue());
        } catch (DataEntryException e) {
            throw error(e);
        }
    }

    /** The records of a class, or those associated with rHandle through an association class. */
    public RecordHandle[] getTable(RecordHandle rHandle, String dataReference, String[] fieldNames, int taskID) throws RemoteException {
        try {
            if (rHandle == null) {
                return handles(factory().enumInstances(dataReference, fieldNames, taskID));
            }
            return handles(factory().associatorNames(key(rHandle), dataReference, null, null, null));
        } catch (DataEntryException e) {
            throw error(e);
        }
    }

    private void checkFields(DataEntryKey key, String[] names) throws RemoteException, DataEntryException {
        if (!_schemaTest) {
            return;
        }
        MofClass c = (MofClass)factory().getClass(key.getClassName(), null);
        for (int i = 0; i < names.length; i++) {
            String name = names[i].indexOf('[') > 0 ? names[i].substring(0, names[i].indexOf('[')) : names[i];
            if (c.getProperty(name) == null) {
                throw error(DataSourceException.ERROR_IN_VIEWSPEC, null, null, DataSourceException.MISMATCH_VIEWSPEC_MOF + " " + names[i]);
            }
        }
    }

    private String typeName(DataEntryKey key, String name) throws RemoteException, DataEntryException {
        DataEntryDataType type = factory().getPropertyType(key, name);
        return type == null ? null : DataEntryDataType.getTypeName(type.getType());
    }

    public DataFieldInfo[] getFieldDefinition(RecordHandle rHandle, String[] names, int taskID) throws RemoteException {
        DataEntryKey key = key(rHandle);
        try {
            checkFields(key, names);
            DataFieldInfo[] result = new DataFieldInfo[names.length];
            for (int i = 0; i < names.length; i++) {
                result[i] = new DataFieldInfo(names[i], typeName(key, names[i]), null);
            }
            return result;
        } catch (DataEntryException e) {
            throw error(e);
        }
    }

    public DataFieldInfo[] getFieldValue(RecordHandle rHandle, String[] names, int taskID) throws RemoteException {
        DataEntryKey key = key(rHandle);
        try {
            checkFields(key, names);
            DataEntryProperty[] props = factory().getProperties(key, names, taskID);
            DataFieldInfo[] result = new DataFieldInfo[names.length];
            for (int i = 0; i < names.length; i++) {
                DataEntryProperty p = props == null ? null : props[i];
                Object value = (p == null || p.getValue() == null) ? null : p.getValue().getValue();
                result[i] = new DataFieldInfo(names[i], p == null ? null : DataEntryDataType.getTypeName(p.getType().getType()), value);
            }
            return result;
        } catch (DataEntryException e) {
            throw error(e);
        }
    }

    public boolean setFieldValue(RecordHandle rHandle, String[] names, Object[] values, int taskID) throws RemoteException {
        DataEntryKey key = key(rHandle);
        try {
            DataEntryValue[] dvalues = new DataEntryValue[names.length];
            for (int i = 0; i < names.length; i++) {
                DataEntryDataType type = factory().getPropertyType(key, names[i]);
                dvalues[i] = new DataEntryValue(values[i], type == null ? CIMDataType.STRING : type.getType());
            }
            DataEntryKey newKey = factory().setProperties(key, names, dvalues, taskID);
            if (newKey == null) {
                return false;
            }
            if (!key.isTempObject()) {
                rHandle.setActualHandle(newKey);
            }
            return true;
        } catch (DataEntryException e) {
            throw error(e);
        }
    }

    public RecordHandle FindRecordByName(String className, String instanceName, int taskID) throws RemoteException {
        try {
            return handle(factory().FindRecordByName(className, instanceName, taskID));
        } catch (DataEntryException e) {
            throw error(e);
        }
    }

    public RecordHandle createNewRecord(String dataReference, int taskID) throws RemoteException {
        try {
            return handle(factory().createTempInstance(dataReference, taskID));
        } catch (DataEntryException e) {
            throw error(e);
        }
    }

    public RecordHandle commitNewRecord(RecordHandle rHandle, int taskID) throws RemoteException {
        try {
            return handle(factory().commitNewRecord(key(rHandle), taskID));
        } catch (DataEntryException e) {
            throw error(e);
        }
    }

    public boolean deleteNewRecord(RecordHandle rHandle, int taskID) throws RemoteException {
        return factory().deleteNewRecord(key(rHandle), taskID);
    }

    public void deleteInstance(RecordHandle rHandle, int taskID) throws RemoteException {
        try {
            factory().deleteInstance(key(rHandle), taskID);
        } catch (DataEntryException e) {
            throw error(e);
        }
    }

    public void discardTempCache(int taskID) {
        if (_factory != null) {
            _factory.discardTempCache(taskID);
        }
    }

    public void discardClassFromTempCache(String className, boolean withAssoc, int taskID) {
        if (_factory != null) {
            _factory.discardClassFromTempCache(className, withAssoc, taskID);
        }
    }

    public void discardInstanceFromCache(RecordHandle rHandle, int taskID) {
        if (_factory != null && rHandle != null && rHandle.getActualHandle() instanceof DataEntryKey) {
            _factory.discardInstanceFromCache((DataEntryKey)rHandle.getActualHandle());
        }
    }

    public void discardPropertyFromCache(RecordHandle rHandle, String propertyName, int taskID) {
        if (_factory != null && rHandle != null && rHandle.getActualHandle() instanceof DataEntryKey) {
            _factory.discardPropertyFromCache((DataEntryKey)rHandle.getActualHandle(), propertyName);
        }
    }

    public String getDataSourceID() {
        return _dataSourceID;
    }

    public void setDataSourceID(String dataSourceID) {
        _dataSourceID = dataSourceID;
    }

    private CIMMethod method(String className, String methodName) throws RemoteException, DataEntryException {
        CIMMethod m = ((MofClass)factory().getClass(className, null)).getCIMClass().getMethod(methodName);
        if (m == null) {
            throw error(DataSourceException.ERROR_IN_VIEWSPEC, null, null, "no method " + className + "." + methodName);
        }
        return m;
    }

    private DataFieldInfo[] invoke(DataEntryKey key, String methodName, DataFieldInfo[] parameters, int taskID) throws RemoteException {
        try {
            CIMMethod m = method(key.getClassName(), methodName);
            DataEntryMethodArgument[] in = new DataEntryMethodArgument[parameters == null ? 0 : parameters.length];
            for (int i = 0; i < in.length; i++) {
                int type = parameters[i].getType() == null ? CIMDataType.STRING : CIMDataType.findType(parameters[i].getType());
                Vector params = m.getParameters();
                for (int j = 0; j < params.size(); j++) {
                    CIMParameter p = (CIMParameter)params.elementAt(j);
                    if (p.getName().equalsIgnoreCase(parameters[i].getName())) {
                        type = p.getType().getType();
                    }
                }
                in[i] = new DataEntryMethodArgument(parameters[i].getName(), new DataEntryValue(parameters[i].getValue(), type));
            }
            DataEntryMethodArgument[] out = factory().invokeMethod(key, methodName, in, taskID);
            DataFieldInfo[] result = new DataFieldInfo[out == null ? 0 : out.length];
            for (int i = 0; i < result.length; i++) {
                DataEntryValue v = out[i].getValue();
                result[i] = new DataFieldInfo(out[i].getName(), v == null ? null : DataEntryDataType.getTypeName(v.getType()),
                                              v == null ? null : v.getValue());
            }
            return result;
        } catch (DataEntryException e) {
            throw error(e);
        }
    }

    public DataFieldInfo[] invokeMethod(RecordHandle rHandle, String methodName, DataFieldInfo[] parameters, int taskID) throws RemoteException {
        return invoke(key(rHandle), methodName, parameters, taskID);
    }

    public DataFieldInfo[] invokeMethod(String className, String methodName, DataFieldInfo[] parameters, int taskID) throws RemoteException {
        return invoke(DataEntryKey.constructDataEntryKey(className), methodName, parameters, taskID);
    }

    private DataFieldInfo[] parameters(String className, String methodName) throws RemoteException {
        try {
            Vector params = method(className, methodName).getParameters();
            DataFieldInfo[] result = new DataFieldInfo[params.size()];
            for (int i = 0; i < result.length; i++) {
                CIMParameter p = (CIMParameter)params.elementAt(i);
                result[i] = new DataFieldInfo(p.getName(), DataEntryDataType.getTypeName(p.getType().getType()), null);
            }
            return result;
        } catch (DataEntryException e) {
            throw error(e);
        }
    }

    public DataFieldInfo[] getMethodParameters(RecordHandle rHandle, String methodName) throws RemoteException {
        return parameters(key(rHandle).getClassName(), methodName);
    }

    public DataFieldInfo[] getMethodParameters(String className, String methodName) throws RemoteException {
        return parameters(className, methodName);
    }

    public RecordHandle[] getInstances(String className, String[] propertyList, int taskID) throws RemoteException {
        try {
            return handles(factory().enumInstances(className, propertyList, taskID));
        } catch (DataEntryException e) {
            throw error(e);
        }
    }

    public RecordHandle[] getInstanceNames(String className, int taskID) throws RemoteException {
        try {
            return handles(factory().enumInstanceNames(className, taskID));
        } catch (DataEntryException e) {
            throw error(e);
        }
    }

    public RecordHandle constructRecordHandle(String constructString) throws RemoteException {
        return handle(DataEntryKey.constructDataEntryKey(constructString));
    }

    /**
     * What reading a data reference does: "method" for a method call ("name()"), which may change
     * the device; "class:Name" for a class; "property" otherwise.
     */
    public String hasSideEffect(String dataReference) throws RemoteException {
        if (dataReference.endsWith("()")) {
            return "method";
        }
        try {
            factory().getClass(dataReference, null);
            return "class:" + dataReference;
        } catch (DataEntryException e) {
            return "property";
        }
    }

    public void startSchemaSanityTest() {
        _schemaTest = true;
    }

    public void stopSchemaSanityTest() {
        _schemaTest = false;
    }
}
