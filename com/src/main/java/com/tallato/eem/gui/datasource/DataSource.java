package com.tallato.eem.gui.datasource;

import java.util.Properties;

/**
 * Where the view engine reads and writes records: records and tables by data reference, their
 * field values and definitions, new records, methods. Records are named by RecordHandles.
 */
public abstract class DataSource {

    public abstract Properties getConnectionProperties(String driverID) throws DataSourceException;
    public abstract boolean connect(String driverID, Properties properties) throws DataSourceException;
    public abstract boolean disconnect() throws DataSourceException;
    public abstract RecordHandle getRecord(RecordHandle rHandle, String dataReference, int taskID) throws DataSourceException;
    public abstract RecordHandle getRecord(RecordHandle rHandle, String dataReference, String[] fieldNames, int taskID) throws DataSourceException;
    public abstract RecordHandle[] getTable(RecordHandle rHandle, String dataReference, int taskID) throws DataSourceException;
    public abstract RecordHandle[] getTable(RecordHandle rHandle, String dataReference, String[] fieldNames, int taskID) throws DataSourceException;
    public abstract DataFieldInfo[] getFieldDefinition(RecordHandle rHandle, String[] names, int taskID) throws DataSourceException;
    public abstract DataFieldInfo[] getFieldValue(RecordHandle rHandle, String[] names, int taskID) throws DataSourceException;
    public abstract boolean setFieldValue(RecordHandle rHandle, String[] names, Object[] value, int taskID) throws DataSourceException;
    public abstract RecordHandle FindRecordByName(String className, String instanceName, int taskID) throws DataSourceException;
    public abstract RecordHandle createNewRecord(String dataReference, int taskID) throws DataSourceException;
    public abstract boolean commitNewRecord(RecordHandle rHandle, int taskID) throws DataSourceException;
    public abstract boolean deleteNewRecord(RecordHandle rHandle, int taskID) throws DataSourceException;
    public abstract void discardTempCache(int taskID);
    public abstract void discardClassFromTempCache(String className, boolean withAssoc, int taskID);
    public abstract void discardInstanceFromCache(RecordHandle rHandle, int taskID);
    public abstract void discardPropertyFromCache(RecordHandle rHandle, String propertyName, int taskID);
    public abstract void setDataSourceID(String dataSourceID);
    public abstract String getDataSourceID();
    public abstract DataFieldInfo[] invokeMethod(RecordHandle rHandle, String methodName, DataFieldInfo[] parameters, int taskID) throws DataSourceException;
    public abstract DataFieldInfo[] getMethodParameters(RecordHandle rHandle, String methodName) throws DataSourceException;
    public abstract void deleteInstance(RecordHandle rHandle, int taskID) throws DataSourceException;
    public abstract RecordHandle[] getInstances(String className, String[] propertyList, int taskID);
    public abstract RecordHandle[] getInstanceNames(String className, int taskID);
    public abstract RecordHandle constructRecordHandle(String constructString) throws DataSourceException;
    public abstract String hasSideEffect(String dataReference) throws DataSourceException;

    /** The cartridge (driver) this source reads through, if it has one. */
    public String getCartridgeID() {
        return null;
    }

    public void startSchemaTest() throws DataSourceException {
    }

    public void stopSchemaTest() throws DataSourceException {
    }

    public void finishTask(int taskID) throws DataSourceException {
    }
}
