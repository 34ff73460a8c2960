package com.tallato.eem.service.dataengine.gui;

import com.tallato.eem.gui.datasource.DataFieldInfo;
import com.tallato.eem.gui.datasource.DataSource;
import com.tallato.eem.gui.datasource.DataSourceException;
import com.tallato.eem.gui.datasource.RecordHandle;
import com.tallato.eem.service.dataengine.ejb.DataSourceSession;
import com.tallato.eem.service.dataengine.ejb.DataSourceSessionHome;
import com.tallato.eem.util.StringUtilities;
import com.tallato.eem.util.locale.MessageCatalog;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * GUI DataSource for retrieving data from the DataEngine.
 */

public class DataEngineDataSource extends DataSource
{
  /**
   * This field is set lazily by getSession, and only getConnectionProperties and connect create
   * it. All other methods dereference it directly, so one of those two must run first.
   */
  DataSourceSession _session = null;
  private String _driverID = null;
  private MessageCatalog _globalizer = MessageCatalog.getCurrent();
  
  /**
   * Contact the server to retrieve information about the driver's connection
   * properties.
   * 
   * @param driverID is the name of the Data Engine Driver Provider.
   * 
   * 
   * @return a properties object containing the connection properties for the driver.
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public Properties getConnectionProperties(String driverID) throws DataSourceException
  {    
    // The id is stored before the remote call, so getCartridgeID reports it even when this lookup
    // fails.
    _driverID = driverID;
    
    Properties result = null;
    try
    {
      // getSession returns null when lookup or creation fails, which is reported here as a
      // DataSourceException.
      DataSourceSession session = getSession(driverID);
      if (session == null)
        throw new DataSourceException("Data engine session could not be obtained.");
      result = session.getConnectionProperties(driverID);
    }
    catch(RemoteException e) 
    { throw handleRemoteException(e, null, false); }

    return result;
  }

  /**
   * Override the DataSource#getCatridgeID method to return the 
   * _driverID value.
   * 
   * @return the original driverID name used in the getConnectionProperties method.
   */
  public String getCartridgeID()
  { return _driverID; }
  
  /**
   * Starts the test to check if attribute names are valid or not in class definition.
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public void startSchemaTest() throws DataSourceException
  { 
  	try {
  		// This call relies on a session that was already opened by connect or
  		// getConnectionProperties.
  		_session.startSchemaSanityTest();
}
	catch (RemoteException e) {
		throw handleRemoteException(e, null, false);
	}
  }
  
  /**
   * Stops the test to check if attribute names are valid or not in class definition.
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public void stopSchemaTest() throws DataSourceException
  {
  	try {
  		_session.stopSchemaSanityTest();
  	}
  	catch (RemoteException e) {
  		throw handleRemoteException(e, null, false);
  	}
  }
  
  /**
   * Connect to the Data Engine Driver.
   * 
   * @param driverID is the name of the Data Engine Driver Provider.
   * @param properties is one or more properties the driver uses to identify itself.
   * 
   * @return true if the connection was successfully made.
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public boolean connect(String driverID, Properties properties) throws DataSourceException
  {
    boolean result = false;
    try
    {
      DataSourceSession session = getSession(driverID);
      if (session == null)
        throw new DataSourceException("Data engine session could not be obtained.");
      result = session.connect(driverID , properties);
    }
    catch(RemoteException e) 
    { throw handleRemoteException(e, null, false); }
    return result;
  }
  
  /**
   * Clear the EJB Information.
   * 
   * @return a boolean value indicating if the call was successful or not.
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public boolean disconnect() throws DataSourceException
  {
    boolean result = true;
    try
    {
    	// Disconnecting with no session is a no-op that reports success.
    	if( _session != null)
    	{
      	// The disconnect result is taken before the bean is removed. The field is cleared
      	// afterwards, so a later getSession creates a new one.
      	result = _session.disconnect();
      	_session.remove();
      	_session = null;
    	}
    }
    catch(RemoteException e) 
    { throw handleRemoteException(e, null, false); }
    catch(RemoveException e)
    { throw new DataSourceException(e.getMessage()); }

    return result;
  }

  /**
   * Finish the given task.  Tasks represent a user's session.  Tasks are used on shared 
   * data sources that require connections, such as database adaptors.
   * 
   * @param taskID is the id of the task to finish.
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public void finishTask(int taskID) throws DataSourceException
  {
    //TBD
  }
  
  /**
   * Retrieves the properties of a data source.  In the Data Engine, the dataReference
   * is assumed to be the class name.
   * 
   * @param rHandle is a RecordHandle representing an instance of the class.  This
   * value is expected to be null in this implementation.
   * @param dataReference is the name of the Data Engine class to describe 
   * (e.g. Route with an optional advanced query (e.g. Route WHERE Route.RouteOriginDestination = 'ASD'.)
   * 
   * @return the record containing the Data Engine instances for the queried data.  Null
   * is returned if no information is found with given dataReference
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public RecordHandle getRecord(RecordHandle rHandle, String dataReference, int taskId) 
    throws DataSourceException 
  {     
    RecordHandle result = null;
    try
    { result = _session.getRecord(rHandle, dataReference, taskId); }
    catch(RemoteException e) 
    { throw handleRemoteException(e, null, false); }
      
    return result;
  }

  /**
   * Retrieves the properties of a data source.  In the Data Engine, the dataReference
   * is assumed to be the class name.
   * 
   * @param rHandle is a RecordHandle representing an instance of the class.  This
   * value is expected to be null in this implementation.
   * @param dataReference is the name of the Data Engine class to describe 
   * (e.g. Route with an optional advanced query (e.g. Route WHERE Route.RouteOriginDestination = 'ASD'.)
   * @param fieldNames is the list of field names that is used in the view spec.  Data engine doesn't use
   * this parameter, because it does the type smart mapping.
   * 
   * @return the record containing the Data Engine instances for the queried data.  Null
   * is returned if no information is found with given dataReference
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public RecordHandle getRecord(RecordHandle rHandle, String dataReference, String[] fieldNames, int taskID) 
    throws DataSourceException 
  {    
    RecordHandle result = null;
    try
    { result = _session.getRecord(rHandle, dataReference, fieldNames, taskID); }
    catch(RemoteException e) 
    { throw handleRemoteException(e, null, false); }

    return result;
  }
  
  /**
   * Retrieve the table of instances that match the incoming class name.
   * This is true for parameter-less queries.  If the dataReference includes an 
   * advanced query (e.g. Route WHERE Route.RouteOriginDestination = 'ASD'
   * Returns all the Route objects that matches the given condition in the advanced query.)
   * 
   * @param rHandle is a RecordHandle representing an instance of the class.  This
   * value is expected to be null in this implementation.
   * @param dataReference is the name of the Data Engine class to describe 
   * (e.g. "Route" with an optional advanced query (e.g. Route WHERE Route.RouteOriginDestination = 'ASD'.)
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public RecordHandle[] getTable(RecordHandle rHandle, String dataReference, int taskID) 
    throws DataSourceException 
  {     
    RecordHandle[] result = null;
    try
    { result = _session.getTable(rHandle, dataReference, null, taskID); }
    catch(RemoteException e) 
    { throw handleRemoteException(e, null, false); }
    return result;
  }

  /**
   * Retrieves the properties of a data source.  In the Data Engine, the dataReference
   * is assumed to be the class name.
   * 
   * @param rHandle is a RecordHandle representing an instance of the class.  This
   * value is expected to be null in this implementation.
   * @param dataReference is the name of the Data Engine class to describe 
   * (e.g. "Route" with an optional advanced query (e.g. Route WHERE Route.RouteOriginDestination = 'ASD'.)
   * @param fieldNames is the list of field names that is used in the view spec.  Data engine doesn't use
   * this parameter, because it does the type smart mapping.
   * 
   * @return the array of RecordHandles containing the Data Engine Class instances.  Null
   * is returned if no information is found with given dataReference.
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public RecordHandle[] getTable(RecordHandle rHandle, String dataReference, String[] fieldNames, int taskID)
    throws DataSourceException 
  {    
    RecordHandle[] result = null;
    try
    { result = _session.getTable(rHandle, dataReference, fieldNames, taskID); }
    catch(RemoteException e) 
    { throw handleRemoteException(e, null, false); }
    return result;
  }
  
  /**
   * Get the definition for the given names.
   * 
   * @param rHandle is a RecordHandle representing an instance of the class.
   * @param names is the array of property names that need to have their definitions 
   * identified.
   * 
   * @return an array of DataFieldInfo objects containing information about the
   * given property names.
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public DataFieldInfo[] getFieldDefinition(RecordHandle rHandle, String[] names, int taskID) throws DataSourceException
  {
  	// Only a null handle is rejected here. Unlike getFieldValue, a handle with no actual handle is
  	// passed on to the session.
  	if (rHandle == null)
  	{
  		DataSourceException de = new DataSourceException(
  				"View engine uses a null rhandle to query data in getFieldDefinition operation.",
  				DataSourceException.WRONG_DATA_REF);
  		de.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
  		throw de;
  	}
  	
    DataFieldInfo[] result = null;
  	try
  	{
  		result = _session.getFieldDefinition(rHandle, names, taskID);
  	}
  	catch(RemoteException e) 
    { throw handleRemoteException(e, null, false); }
  	
    return result;
  }

  /**
   * Get the attribute value for the given names.
   * 
   * @param rHandle is a RecordHandle representing an instance of the class.
   * @param names is the array of attribute names that need to have their values 
   * identified.
   * 
   * @return an array of DataFieldInfo objects containing information about the
   * given attribute names.
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public DataFieldInfo[] getFieldValue(RecordHandle rHandle, String[] names, int taskID)
    throws DataSourceException 
  {
  	// These guards fail locally, tagged as a view engine error, without a remote call.
  	if (rHandle == null || rHandle.getActualHandle() == null)
  	{
  		DataSourceException de = new DataSourceException(
  				"View engine uses a null rhandle to query data in getFieldValue operation.",
  				DataSourceException.WRONG_DATA_REF);
  		de.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
  		throw de;
  	}
  	
  	// Views may pass back a handle whose instance name is the wrong-data-ref marker left by an
  	// earlier failure such as a failed commit. Routing it through the remote-exception path with a
  	// "#View Spec#" prefix sets the location to "View Spec".
  	if (rHandle.getInstanceName().equals(DataSourceException.WRONG_DATA_REF)) //views maybe using previous throwed exception such as commit failed
  		throw handleRemoteException(new RemoteException("#View Spec#" + _globalizer.resolve("DEG_error_wrongKeyForCommit")), null, false);  		
  	
    DataFieldInfo[] result = null;
  	try
  	{
  		result = _session.getFieldValue(rHandle, names, taskID);
  	}
  	catch(RemoteException e) 
    { throw handleRemoteException(e, null, false); }
  	
    return result;
  }
  
  /**
   * Set the attribute value for the given value.
   * 
   * @param rHandle is a RecordHandle representing an instance of the class.
   * @param names is the array of attribute names that need to have their values 
   * set.
   * @param value is the array of attribute values that correspond to the names
   * that need to be set.
   * 
   * @return true indicates the set call was successful.
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public boolean setFieldValue(RecordHandle rHandle, String[] names, Object[] value, int taskID) throws DataSourceException 
  {
  	if (rHandle == null || rHandle.getActualHandle() == null)
  	{
  		DataSourceException de = new DataSourceException(
  				"View engine uses a null rhandle to query data in setFieldValue operation.",
  				DataSourceException.WRONG_DATA_REF);
  		de.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
  		throw de;
  	}
  	
  	if (rHandle.getInstanceName().equals(DataSourceException.WRONG_DATA_REF)) //views maybe using previous throwed exception such as commit failed
  		throw handleRemoteException(new RemoteException("#View Spec#" + _globalizer.resolve("DEG_error_wrongKeyForCommit")), null, false);
  	
  	boolean result = false;
    try
    {
    	result = _session.setFieldValue(rHandle, names, value, taskID);
    }
    catch(RemoteException e) 
    { throw handleRemoteException(e, value[0], true); }
    
    return result;
  }

  /**
   * Obtain the EJB for data source, if already obtained, simply return the reference.
   * 
   * @param driverID is the name of the Data Engine Driver Provider; not used for the lookup.
   * 
   * @return the DataSourceSession which has the reference to the data source.  Null is
   * returned if the information cannot be retrieved.
   */
  private DataSourceSession getSession(String driverID)
  {
    try
    {
      if (_session != null)
        return _session;
      else {
        InitialContext context = new InitialContext();
        // The session home is found by this JNDI name. The driverID argument plays no part in the
        // lookup.
        DataSourceSessionHome home = (DataSourceSessionHome)context.lookup("DataEngineDataSourceSession");
        DataSourceSession manager = home.create();
        _session = manager;
        return manager;
      }
    }
    catch(NamingException e)
    { e.printStackTrace(); }
    catch(CreateException e)
    { e.printStackTrace(); }
    catch(RemoteException e)
    { e.printStackTrace(); }
    // Naming, creation and remote failures are printed and then turned into null, which callers
    // report as a DataSourceException.
    return null;
  }

  /**
   * Finds a record by name.
   * 
   * @param className is the name of the class of objects we're interested in.
   * @param InstanceName is the name of the instance of the class.
   * 
   * @return the RecordHandle containing all information retrieved. 
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public RecordHandle FindRecordByName(String className, String InstanceName, int taskID) throws DataSourceException
  {
    RecordHandle result = null;
    try
    { result = _session.FindRecordByName(className, InstanceName, taskID); }
    catch(RemoteException e) 
    { throw handleRemoteException(e, InstanceName, true); }

    return result;
  }

  /**
   * Creates a new record for the given dataReference.
   * 
   * @param dataReference is the name of the Data Engine class to create 
   * (e.g. Route with an optional advanced query (e.g. Route WHERE Route.RouteOriginDestination = 'ASD'.)
   * @return the RecordHandle containing all information retrieved.
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public RecordHandle createNewRecord(String dataReference, int taskID) throws DataSourceException {    
    RecordHandle result = null;
    try
    { result = _session.createNewRecord(dataReference, taskID); }
    catch(RemoteException e)
    { throw handleRemoteException(e, null, false); }

    return result;
  }

  /**
   * Write the attributes of the record instance to "disk".
   * 
   * @param rHandle is a RecordHandle that refers to the instance of the object.
   * @return true indicates the commit was successful.
   * 
   * @exception DataSourceException if an error occurs during the operation.
   */
  public boolean commitNewRecord(RecordHandle rHandle, int taskID) throws DataSourceException {
		// This already rejects a missing actual handle, so the later check at 460 can never be
		// true.
		if (rHandle == null || rHandle.getActualHandle() == null || rHandle.getInstanceName().equals(DataSourceException.WRONG_DATA_REF)) {
			DataSourceException de = new DataSourceException("View engine uses a null rhandle to query data in commitNewRecord operation.", DataSourceException.WRONG_DATA_REF);
			de.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
			throw de;
		}

		RecordHandle updatedRecordHandle = null;
    if (rHandle.getActualHandle() == null) //views may duplicated commit table interfaces, in this case, the rhandle should throw an exception as no real instance
    	throw handleRemoteException(new RemoteException("#View Spec#" + _globalizer.resolve("DEG_error_wrongKeyForCommit")), null, true);
    
    try {
    	updatedRecordHandle = _session.commitNewRecord(rHandle, taskID);
    	} 
		catch (RemoteException e) { throw handleRemoteException(e, null, true); }
    // A null result from the server is reported as an unsuccessful commit, not as an error.
    if (updatedRecordHandle == null) {
        return false;
    } else { //update the incoming rhandle so that UI can perform refresh accordingly
        // The caller's handle is updated in place so that the UI can refresh against the committed
        // instance.
        rHandle.setActualHandle(updatedRecordHandle.getActualHandle());
        return true;
    }
  }

  /**
   * Delete the newly created record referred to by the given RecordHandle.
   *
   * @param rHandle is a RecordHandle that refers to the instance to be deleted.
   * @return true indicates the deletion was successful.
   *
   * @exception DataSourceException if an error occurs during the operation.
   */
  public boolean deleteNewRecord(RecordHandle rHandle, int taskID) throws DataSourceException {
  	if (rHandle == null || rHandle.getActualHandle() == null || rHandle.getInstanceName().equals(DataSourceException.WRONG_DATA_REF)) {
  		DataSourceException de = new DataSourceException("View engine uses a null rhandle to query data in deleteNewRecord operation.", DataSourceException.WRONG_DATA_REF);
  		de.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
  		throw de;
  	}

  	boolean result = false;
  	try {
  		result = _session.deleteNewRecord(rHandle, taskID);
  	} 
  	catch (RemoteException e) { throw handleRemoteException(e, null, false); }

  	return result;
  }
  
  /**
   * Cache discards are best effort: remote failures are dropped silently and nothing is reported
   * to the caller.
   */
  public void discardTempCache(int taskID) {
      try {
          _session.discardTempCache(taskID);
      } catch (RemoteException e) {}
  }
  
	public void discardClassFromTempCache(String className, boolean withAssoc, int taskID) {
      try {
          _session.discardClassFromTempCache(className, withAssoc, taskID);
      } catch (RemoteException e) {}
	}
  
  public void discardInstanceFromCache(RecordHandle rHandle, int taskID) {
      try {
          _session.discardInstanceFromCache(rHandle, taskID);
      } catch (RemoteException e) {}
  }
  
  public void discardPropertyFromCache(RecordHandle rHandle, String propName, int taskID) {
      try {
          _session.discardPropertyFromCache(rHandle, propName, taskID);
      } catch (RemoteException e) {}
  }
  
  public void setDataSourceID(String dataSourceID) {
      try {
          _session.setDataSourceID(dataSourceID);
      } catch (RemoteException e) {}
  }
  
  /**
   * A remote failure is printed and null is returned, so null cannot be told apart from an unset
   * id.
   */
  public String getDataSourceID() {
      String dataSourceID = null;
      try {
          dataSourceID =  _session.getDataSourceID();
      } catch (RemoteException e) {
          e.printStackTrace();
      }
      return dataSourceID;
  }
  
  /**
   * Invokes the method for the given RecordHandle with the provided parameters.
   * If rHandle is null, methodName must be of the form ClassName.methodName.
   * 
   * @param rHandle is the object upon which to invoke the given method name.
   * @param methodName is the name of the method to be executed.
   * @param parameters is an array of DataFieldInfo objects representing parameters
   * to a method call.
   * 
   * @return the results of the method invocation.
   * 
   * @exception DataSourceException.
   */
  public DataFieldInfo[] invokeMethod(RecordHandle rHandle, String methodName, DataFieldInfo[] parameters, int taskID) throws DataSourceException {
    DataFieldInfo[] result = null;
    
    // A trailing "()" is stripped, so "Route.find()" and "Route.find" are handled the same way.
    if (methodName.endsWith("()")) {
        methodName = new String(methodName.substring(0, methodName.length() - 2));
    }
    
    if (rHandle == null) {
    		// With no handle the name must be "Class.method". A dot at index 0 or a missing dot is
    		// rejected, because there would be no class name.
    		if (methodName.indexOf('.') <= 0) {
    			DataSourceException de = new DataSourceException("View engine uses a null rhandle to query data in invokeMethod operation.", DataSourceException.WRONG_DATA_REF);
    			de.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
    			throw de;
    		}
        // The split is at the first dot. For example, "A.b.c" gives class "A" and method "b.c".
        String className = methodName.substring(0, methodName.indexOf('.'));
        String realMethodName = methodName.substring(methodName.indexOf('.') + 1);
        try { // must be a static method, invoke the method by class name
            result = _session.invokeMethod(className, realMethodName, parameters, taskID);
        } catch (RemoteException e) { throw handleRemoteException(e, null, false); }
    } else {
      // A non-null handle still needs a real instance, and it must not carry the wrong-data-ref
      // marker.
      if (rHandle.getActualHandle() == null || rHandle.getInstanceName().equals(DataSourceException.WRONG_DATA_REF)) {
    		DataSourceException de = new DataSourceException("View engine uses a null rhandle to query data in invokeMethod operation.", DataSourceException.WRONG_DATA_REF);
    		de.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
      	throw de;
      } //views may duplicated commit table interface, in this case, the rhandle should throw an exception as no real instance
    
      try { // must be non static method, invoke instance with given rhandle
        result = _session.invokeMethod(rHandle, methodName, parameters, taskID);
      } catch (RemoteException e) { throw handleRemoteException(e, null, false); }
    }
    
    return result;
  }

  /**
   * Get the parameters used by the given method.  If the rHandle
   * is null, this method can be used to obtain static parameters, in which
   * case methodName must be of the form ClassName.methodName.
   * 
   * @param rHandle is an optional parameter.  If not provided, this value
   * is null.
   * @param methodName is the name of the method to obtain parameters from.
   * 
   * @return DataFieldInfo[] with the parameter information.
   * 
   * @exception DataSourceException.
   */
  public DataFieldInfo[] getMethodParameters(RecordHandle rHandle, String methodName) throws DataSourceException {
    DataFieldInfo[] result = null;
    // A null handle is allowed here, since it selects the static lookup below.
    if (rHandle != null && rHandle.getActualHandle() == null) {
    		DataSourceException de = new DataSourceException("View engine uses a null rhandle to query data in getMethodParameters operation.", DataSourceException.WRONG_DATA_REF);
    		de.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
    		throw de;
    }

    // The marker handle is reported through the remote-exception path so that its location reads
    // "View Spec".
    if (rHandle != null && rHandle.getInstanceName().equals(DataSourceException.WRONG_DATA_REF)) {
    	throw handleRemoteException(new RemoteException("#View Spec#" + _globalizer.resolve("DEG_error_wrongKeyForCommit")), null, false);
    } //views may duplicated commit table interface, in this case, the rhandle should throw an exception as no real instance

    if (rHandle == null) { //static methods, referenced by class name
	    	// The same first-dot split as in invokeMethod is used, and a dot at index 0 is
	    	// rejected.
	    	if (methodName.indexOf('.') > 0) {
	    		String className = methodName.substring(0, methodName.indexOf('.'));
	    		String realMethodName = methodName.substring(methodName.indexOf('.') + 1);
	    		try { // must be a static method, get method parameters from class name
	    			result = _session.getMethodParameters(className, realMethodName);
	    		} catch (RemoteException e) { throw handleRemoteException(e, null, false); }
	    	} else {
	    		DataSourceException de = new DataSourceException("View engine uses a null rhandle to query data in getMethodParameters operation.", DataSourceException.WRONG_DATA_REF);
	    		de.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
	    		throw de;
	    	}
    } else try { // must be non static method, get method parameter with given rhandle info
        result = _session.getMethodParameters(rHandle, methodName);
    } catch (RemoteException e) { throw handleRemoteException(e, null, false); }
    
    return result;
  }

  /**
   * Delete the object instance with given rHandle
   * 
   * @param rHandle
   * @param taskID
   * @throws DataSourceException
   */
  public void deleteInstance(RecordHandle rHandle, int taskID) throws DataSourceException
  {
  	if (rHandle == null || rHandle.getActualHandle() == null)
  	{
  		DataSourceException de =
  			new DataSourceException(
  				"View engine uses a null rhandle to query data in deleteInstance operation.",
  				DataSourceException.WRONG_DATA_REF);
  		de.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
  		throw de;
  	}
  	
  	// A handle that still carries the failure marker from an earlier commit is refused before the
  	// delete is sent.
  	if (rHandle.getInstanceName().equals(DataSourceException.WRONG_DATA_REF)) //views may duplicated commit table interface, in this case, the rhandle should throw an exception as no real instance
  		throw handleRemoteException(new RemoteException("#View Spec#" + _globalizer.resolve("DEG_error_wrongKeyForCommit")), null, false);
  	
  	try
  	{
  		_session.deleteInstance(rHandle, taskID);
  	}
  	catch (RemoteException e) 
    { throw handleRemoteException(e, null, false); }
  }


  /**
   * Retrieves the instances of the class.
   * 
   * @param className is the name of the class of objects we're interested in.
   * @param propertyList is a list of properties for the given class.
   * 
   * @return the RecordHandle containing all information retrieved.
   */
  public RecordHandle[] getInstances(String className, String[] propertyList, int taskID)
  {
    // A remote failure yields null rather than an exception, the same as when no instances are
    // found.
    RecordHandle[] result = null;
    try
    { result = _session.getInstances(className, propertyList, taskID); }
    catch(RemoteException e)
    { }
    return result;
  }
  
  /**
   * Retrieves only the instance names of the class.
   * 
   * @param className is the name of the class of objects we're interested in.
   * 
   * @return the array of RecordHandles containing all information retrieved.
   */
  public RecordHandle[] getInstanceNames(String className, int taskID)
  {
    RecordHandle[] result = null;
    try
    { result = _session.getInstanceNames(className, taskID); }
    catch(RemoteException e)
    { }
    return result;
  }
  
  /**
   * Converts a RemoteException into a DataSourceException.  A DataSourceException cause
   * is returned as is; otherwise the "#"-separated location, provider, adaptor and
   * description are parsed from the message.
   * 
   * @param e is the remote exception to convert.
   * @param incomingData is the input value related to the failure, or null.
   * @param checkInputValidity indicates whether a general error is reported as invalid input.
   * @return the DataSourceException describing the failure.
   */
  private DataSourceException handleRemoteException(RemoteException e, Object incomingData, boolean checkInputValidity) {
      // A DataSourceException already carried as the cause is handed back unchanged, so its id,
      // layer and provider survive the remote hop; every other cause is parsed from the message
      // text.
      Throwable t = e.getCause();
      if (t != null && t instanceof DataSourceException)
          return (DataSourceException)t;
      final String EXCEPTION_SPLITTER = "; nested exception";
      
      String message = e.getMessage();
      if (message == null) message = "";
      
      // RemoteException appends the cause's text after this marker. Cutting it off keeps the
      // leading "#" parse and the substring tests below confined to the server's own message.
      if (message.indexOf(EXCEPTION_SPLITTER) > -1) //remove nested exception details
          message = new String(message.substring(0, message.indexOf(EXCEPTION_SPLITTER)));
      
      String exceptionLocation = "Data engine";
      String providerName = "";
      String adaptorName = "";

      String description = message;
      //message format: #location#provider#adaptor#description, "EMPTY" marks an empty part
	  	final String ERROR_LOCATION_SEPARATOR = "#";
	  	// Only a message that starts with "#" is split into parts; any other message becomes the
	  	// whole description, with location "Data engine" and empty provider and adaptor.
	  	if (message.startsWith(ERROR_LOCATION_SEPARATOR)) {
		  	// StringTokenizer skips empty tokens, so an empty part would shift every later part
		  	// left. That is why "EMPTY" stands in for an empty part. For example, "#EMPTY#p#a#d"
		  	// gives location "", provider "p", adaptor "a" and description "d".
		  	StringTokenizer st = new StringTokenizer(message, ERROR_LOCATION_SEPARATOR);
		  	if (st.hasMoreElements()) {
		  		exceptionLocation = (String)st.nextElement();
		  		if (exceptionLocation.equals("EMPTY")) exceptionLocation = "";
		  	}
          
		  	if (st.hasMoreElements())
		  	{
		  		providerName = (String)st.nextElement();
		  		if (providerName.equals("EMPTY")) providerName = "";
			  }
		  	
	      if (st.hasMoreElements())
	      {
	      	adaptorName = (String)st.nextElement();
	      	if (adaptorName.equals("EMPTY")) adaptorName = "";
	      }

	      // Only the fourth token is taken, so a description that itself holds "#" loses
	      // everything after its first "#".
	      if (st.hasMoreElements())
	      {
	      	description = (String)st.nextElement();
	      	if (description.equals("EMPTY")) description = "";
	      }
	      
	  	} 
      
      DataSourceException de = null; //exception to be thrown to DEG
      boolean incomingExist = false;
      // The check is a plain substring match on the server's English text. It is case sensitive,
      // so a reworded server message falls through to the generic error.
      if (description.indexOf("requested object could not be found") > -1)
      {
      	// Without incoming data the description is kept as is and the object-not-found id is not
      	// set.
      	if (incomingData != null)
      	{
      		incomingExist = true;
      		description = _globalizer.resolve("DEG_error_INVALIDINPUT", incomingData.toString());
      	}
      }
      else if (description.indexOf("general error") > -1 && checkInputValidity)
      {
      	incomingExist = true;
      	if (incomingData != null)
      	{
      		description = _globalizer.resolve("DEG_error_INVALIDINPUT", incomingData.toString());
      	}
      	else
      	{
      		description = _globalizer.resolve("DEG_error_INVALIDUSERINPUT");
      	}
      }
      
      String errorMessage;
      // Every branch builds the same text. Only an empty location also copies the bare description
      // onto the exception.
      if (exceptionLocation.length() > 0)
      {
      	if (providerName.length() > 0)
      		errorMessage = "Error happened.  Error Detail: " + description;
      	else if (adaptorName.length() > 0)
      		errorMessage = "Error happened.  Error Detail: " + description;
      	else	
      	errorMessage = "Error happened.  Error Detail: " + description;
      	
      	de = new DataSourceException(errorMessage);
      }
      else
      {
	      errorMessage = "Error happened.  Error Detail: " + description;
      	de = new DataSourceException(errorMessage);
      	de.setDescription(description);
      }
      
      // Tagging the exception as object-not-found lets the caller tell a rejected input value
      // apart from other server faults.
      if (incomingExist)
      	de.setId(DataSourceException.ERROR_OBJECT_NOT_FOUND);
      
      de.setLayerOnError(exceptionLocation);
      de.setProviderName(providerName);
      de.setAdaptorName(adaptorName);
      
      // initCause throws if a cause is already set, and such a failure is ignored so that the
      // exception is still returned.
      if (t != null)
          try {
              de.initCause(t);
          } catch (Exception ee) {}

      return de;
	}

  /**
   * Builds a RecordHandle from the given construct string.  Null is returned
   * if the remote call fails.
   * 
   * @exception DataSourceException
   */
	public RecordHandle constructRecordHandle(String constructString) throws DataSourceException {
     RecordHandle result = null;
     // A remote failure is swallowed and null is returned, although the signature declares
     // DataSourceException.
     try
     { result = _session.constructRecordHandle(constructString); }
     catch(RemoteException e) 
     { }
    return result;
	}
	
	public String hasSideEffect(String dataReference) throws DataSourceException
	{
		// The empty default is returned if the remote call fails.
		String result = "";
		// The English lower-case conversion keeps the "class" prefix test independent of the
		// default locale.
		try
		{ result = StringUtilities.toEnglishLowerCase(_session.hasSideEffect(dataReference)); }
    catch(RemoteException e) 
    { }

    // Any reply of the form "class:..." is collapsed to just "class", so callers compare against a
    // single value.
    if (result.startsWith("class") && result.indexOf(":") > -1)
    	result = "class";

    return result;
	}
}
