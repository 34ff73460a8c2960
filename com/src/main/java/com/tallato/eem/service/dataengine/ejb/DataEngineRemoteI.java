package com.tallato.eem.service.dataengine.ejb;

import com.tallato.eem.data.pub.DataEntryDataType;
import com.tallato.eem.data.pub.DataEntryException;
import com.tallato.eem.data.pub.DataEntryKey;
import com.tallato.eem.data.pub.DataEntryMethodArgument;
import com.tallato.eem.data.pub.DataEntryNameSpace;
import com.tallato.eem.data.pub.DataEntryProperty;
import com.tallato.eem.data.pub.DataEntryQualifier;
import com.tallato.eem.data.pub.DataEntryQualifierType;
import com.tallato.eem.data.pub.DataEntryValue;
import com.tallato.eem.service.dataengine.impl.DataEngineException;
import java.util.Properties;
import java.util.Vector;

/** The data engine's calls (remote interface of the data engine bean). */
public interface DataEngineRemoteI {
    void initDataEngine();
    void cleanup();
    boolean authenticate(Properties properties) throws java.rmi.RemoteException;
    DataEntryKey createInstance(String className, int taskID) throws java.rmi.RemoteException;
    DataEntryProperty getProperty (DataEntryKey objectKey, String propertyName, int taskID) throws java.rmi.RemoteException;
    DataEntryQualifier[] getPropertyQualifiers (DataEntryKey objectKey, String propertyName, int taskID) throws java.rmi.RemoteException;
    DataEntryKey[] enumInstances(String className, int taskID) throws java.rmi.RemoteException;
    DataEntryKey setProperty(DataEntryKey instanceKey, String propertyName, DataEntryValue value, int taskID) throws java.rmi.RemoteException;
    DataEntryProperty[] getProperties (DataEntryKey instanceKey, String[] propertyNames, int taskID) throws java.rmi.RemoteException;
    DataEntryQualifierType getQualifierType(DataEntryKey objectKey) throws java.rmi.RemoteException;
    void setDriverID(String driverID) throws java.rmi.RemoteException;
    Properties getConnectionProperties() throws java.rmi.RemoteException;
    void startDataEngine() throws DataEngineException;
    void connect (java.util.Properties p) throws DataEngineException;
    void disconnect() throws DataEngineException;
    DataEntryDataType getPropertyType(DataEntryKey instanceKey, String propertyName);
    DataEntryKey[] associatorNames(DataEntryKey objectKey, String assocClass, String resultClass, String role, String resultRole);
    DataEntryKey[] references ( String version, DataEntryNameSpace nameSpace, DataEntryKey objectName, String resultClass, String role, Boolean includeQualifiers, Boolean includeClassOrigin, String [] propertyList ) throws DataEntryException;
    DataEntryKey[] referenceNames(DataEntryKey objectKey, String assocClass, String role);
    Vector invokeMethod(DataEntryKey key, String methodName, DataEntryMethodArgument[] inParams, int taskID) throws DataEntryException;
    DataEntryKey FindRecordByName(String className, String instanceName, int taskID) throws DataEntryException;
    void discardTempCache(int taskID);
    void discardClassFromTempCache(String classname, boolean withAssoc, int taskID);
    DataEntryKey createTempInstance(String name, int taskID) throws DataEntryException;
    boolean deleteNewRecord(DataEntryKey key, int taskID) throws DataEntryException;
    DataEntryKey commitNewRecord(DataEntryKey key, int taskID) throws DataEntryException;
}
