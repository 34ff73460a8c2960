package com.tallato.eem.service.dataengine.ejb;

import com.tallato.eem.gui.datasource.DataFieldInfo;
import com.tallato.eem.gui.datasource.RecordHandle;
import java.rmi.RemoteException;
import java.util.Properties;
import javax.ejb.EJBObject;

/** The data source session bean (DataSourceImpl) seen from another process. */
public interface DataSourceSession extends EJBObject {
    Properties getConnectionProperties(String driverID) throws RemoteException;
    boolean connect(String driverID, Properties properties) throws RemoteException;
    boolean disconnect() throws RemoteException;
    RecordHandle getRecord(RecordHandle rHandle, String dataReference, int taskID) throws RemoteException;
    RecordHandle getRecord(RecordHandle rHandle, String dataReference, String[] fieldNames, int taskID) throws RemoteException;
    RecordHandle[] getTable(RecordHandle rHandle, String dataReference, String[] fieldNames, int taskID) throws RemoteException;
    DataFieldInfo[] getFieldDefinition(RecordHandle rHandle, String[] names, int taskID) throws RemoteException;
    DataFieldInfo[] getFieldValue(RecordHandle rHandle, String[] names, int taskID) throws RemoteException;
    boolean setFieldValue(RecordHandle rHandle, String[] names, Object[] values, int taskID) throws RemoteException;
    RecordHandle FindRecordByName(String className, String instanceName, int taskID) throws RemoteException;
    RecordHandle createNewRecord(String dataReference, int taskID) throws RemoteException;
    RecordHandle commitNewRecord(RecordHandle rHandle, int taskID) throws RemoteException;
    boolean deleteNewRecord(RecordHandle rHandle, int taskID) throws RemoteException;
    void deleteInstance(RecordHandle rHandle, int taskID) throws RemoteException;
    void discardTempCache(int taskID) throws RemoteException;
    void discardClassFromTempCache(String className, boolean withAssoc, int taskID) throws RemoteException;
    void discardInstanceFromCache(RecordHandle rHandle, int taskID) throws RemoteException;
    void discardPropertyFromCache(RecordHandle rHandle, String propertyName, int taskID) throws RemoteException;
    String getDataSourceID() throws RemoteException;
    void setDataSourceID(String dataSourceID) throws RemoteException;
    DataFieldInfo[] invokeMethod(RecordHandle rHandle, String methodName, DataFieldInfo[] parameters, int taskID) throws RemoteException;
    DataFieldInfo[] invokeMethod(String className, String methodName, DataFieldInfo[] parameters, int taskID) throws RemoteException;
    DataFieldInfo[] getMethodParameters(RecordHandle rHandle, String methodName) throws RemoteException;
    DataFieldInfo[] getMethodParameters(String className, String methodName) throws RemoteException;
    RecordHandle[] getInstances(String className, String[] propertyList, int taskID) throws RemoteException;
    RecordHandle[] getInstanceNames(String className, int taskID) throws RemoteException;
    RecordHandle constructRecordHandle(String constructString) throws RemoteException;
    String hasSideEffect(String dataReference) throws RemoteException;
    void startSchemaSanityTest() throws RemoteException;
    void stopSchemaSanityTest() throws RemoteException;
}
