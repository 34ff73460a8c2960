package com.tallato.eem.service.dataengine.impl;

import com.tallato.eem.cartridge.DeviceCartridge;
import com.tallato.eem.cartridge.DeviceDataAdaptorException;
import com.tallato.eem.data.mof.MofObjectFactory;
import com.tallato.eem.data.pub.DataEntryDataType;
import com.tallato.eem.data.pub.DataEntryException;
import com.tallato.eem.data.pub.DataEntryKey;
import com.tallato.eem.data.pub.DataEntryMethodArgument;
import com.tallato.eem.data.pub.DataEntryNameSpace;
import com.tallato.eem.data.pub.DataEntryProperty;
import com.tallato.eem.data.pub.DataEntryQualifier;
import com.tallato.eem.data.pub.DataEntryQualifierType;
import com.tallato.eem.data.pub.DataEntryValue;
import com.tallato.eem.service.cartridge.mbean.CartridgeManager;
import com.tallato.eem.service.dataengine.ejb.DataEngineRemoteI;
import com.tallato.eem.service.logging.EEMLoggerI;
import com.tallato.eem.service.logging.LogService;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

import javax.ejb.EJBException;

/**
 * DataEngine is the data abstraction layer for EJB data components.
 * An EJB which needs to access data from a device driver must use is
 * services.
 * It is the responsibility of the client to close the connection to
 * the data engine when it is finished.
 * It should be assumed that all methods can be delayed.
 */

public class DataEngineImpl implements DataEngineRemoteI
{
  private MofObjectFactory _factory = null;
  public String _driverID = null;
  public String _deviceAdaptorID = "";
  private boolean _profile = false;
  private transient EEMLoggerI _log = null;


  /**
   * Constructor with driver ID.
   * @param driverID        the id of the driver.
   */

  public DataEngineImpl(String driverID)
  {
    _factory = new MofObjectFactory(driverID);
    _driverID = driverID;

    //  Let's use property lambda.dataengine.performance.profile to set the profile info
    //  true or false
    String profile = System.getProperty("lambda.dataengine.performance.profile");
    if (profile != null)
    {
      if (profile.equals("true"))
        _profile = true;
      _log = LogService.getCurrentService().getEEMLogger ("DataEngine");   //  use the dataengine category
      _log.debug(new String("DataEngine has nitialized with driver " + driverID));
    }
  }

  public void initDataEngine()
  {

    try
    {
      if (_driverID.length() > 0)
      {
        _factory = new MofObjectFactory(_driverID);
        _factory.initialization((DeviceCartridge)CartridgeManager.getCurrent().getDriver(_driverID), 2);
      }

    }
    catch (Exception e)
    {
      throw new EJBException (new String ("Data Engine can not be initiated.  Exception:" + e.toString()));
    }
  }

  public void cleanup()
  {
  }

  /**
   * Authenticate the user with the device.  Every request is currently accepted.
   * @param properties a properties list of authentication information.  The list will include the
   * following elements:<br>
   * <ul>
   * <li><b>user</b> override of default user name
   * <li><b>password</b> override of default password for user
   * </ul>
   * @exception RemoteException
   * @return always true
   */
  public boolean authenticate(Properties properties) throws java.rmi.RemoteException
  {
    return true;
  }

  /**
   * Creating instances is not supported.
   * @param className  The type of instance to instide.
   * @exception RemoteException
   * @return always null
   */
  public DataEntryKey createInstance(String className, int taskID)
    throws java.rmi.RemoteException
  {
    return null;
  }

  /**
   * Issue a request to a specific object for a property value.
   * The characteristics of this property are specified in the return property element.
   * @param objectKey the instance object which the property belongs
   * @param propertyName the name of the property to discover
   * @exception RemoteException
   * @return a DataEntryKey property object referenced within the object
   */
  public DataEntryProperty getProperty (DataEntryKey objectKey, String propertyName,
                                         int taskID)
    throws java.rmi.RemoteException
  {
    long ps = System.currentTimeMillis();

    DataEntryProperty result = null;
    try
    {
      result = _factory.getProperty(objectKey, propertyName, false, taskID);
    }
    catch (DataEntryException e)
    {
      e.printStackTrace();
    }

    if (_profile)
    {
      long pe = System.currentTimeMillis();
      _log.debug(new String("DataEngine.getProperty() on " + objectKey.toString() +
                            " property=" + propertyName +
                            " response time=" + (pe - ps)));
    }
    return result;
  }

  /**
   * Issue a request to a specific object for a qualifier values.
   * @param objectKey the instance object which the property belongs
   * @param propertyName the name of the property to discover
   * @exception RemoteException
   * @return DataEntryQualifier qualifiers on property
   */
  public DataEntryQualifier[] getPropertyQualifiers (DataEntryKey objectKey, String propertyName,
      int taskID)
    throws java.rmi.RemoteException
  {
    try
    {
      return  _factory.getPropertyQualifiers (objectKey, propertyName, taskID);
    }
    catch (DataEntryException e)
    {
      e.printStackTrace();
    }
    return null;
  }
  /**
   * Return a list of instances for the requested class.
   * @param className  The type of instances to instide.
   * @exception RemoteException
   * @return an array of object references.
   */
  public DataEntryKey[] enumInstances(String className, int taskID)
    throws java.rmi.RemoteException
  {
    long ps = System.currentTimeMillis();

    DataEntryKey[] result = new DataEntryKey[0];
    try
    {
    result = _factory.enumInstanceNames(className, taskID);
    }

    catch (DataEntryException  e)
    {
      e.printStackTrace();
    }

    if (_profile)
    {
      long pe = System.currentTimeMillis();
      _log.debug(new String("DataEngine.enumInstanceNames() on " + className + " response time=" + (pe - ps)));
    }
    return result;
  }

  /**
   * Set the value of a writable property.
   * @param instanceKey the instance object which the property belongs
   * @param propertyName the name of the property to set
   * @param value the new value of the property
   * @exception RemoteException
   * @return the objectKey if successful, null otherwise
   */
  public DataEntryKey setProperty(DataEntryKey instanceKey, String propertyName,
                                     DataEntryValue value, int taskID)
    throws java.rmi.RemoteException
  {
    long ps = System.currentTimeMillis();

    DataEntryKey result = null;
    try
    {
      result = _factory.setProperty(instanceKey, propertyName, value, taskID);
    }
    catch (DataEntryException e)
    {
      e.printStackTrace();
    }

    if (_profile)
    {
      long pe = System.currentTimeMillis();
      _log.debug(new String("DataEngine.setProperty() on " + instanceKey.toString() +
                            " propertyName=" + propertyName +
                            " response time=" + (pe - ps)));
    }

    return result;
  }

  /**
   * Get a list of values (properties) from a requested object
   * @param instanceKey the instance object which the properties belongs
   * @param propertyNames a collection of property names to retrive
   * @exception RemoteException
   * @return a collection of DataEntryProperty elements
   */
  public DataEntryProperty[] getProperties (DataEntryKey instanceKey, String[] propertyNames,
                                            int taskID)
    throws java.rmi.RemoteException
  {
    long ps = System.currentTimeMillis();

    DataEntryProperty[] result = new DataEntryProperty[0];
    try
    {
      result = _factory.getProperties(instanceKey, propertyNames, taskID);
    }
    catch (DataEntryException e)
    {
      e.printStackTrace();
    }

    if (_profile)
    {
      long pe = System.currentTimeMillis();
      _log.debug(new String("DataEngine.getProperties() on " + instanceKey.toString() +
                            " response time=" + (pe - ps)));
    }

    return result;
  }

  /**
   * Get the qualifier type of the given object.
   * @param objectKey the object of interest
   * @exception RemoteException
   */

  public DataEntryQualifierType getQualifierType(DataEntryKey objectKey) throws java.rmi.RemoteException
  {
      try
      {
          return _factory.getQualifierType(objectKey);
      }
      catch (DataEntryException de)
      {
          throw new RemoteException (de.getMessage());
      }
  }

  public void setDriverID(String driverID) throws java.rmi.RemoteException
  {
    _driverID = driverID;
    _factory.setDriverID(driverID);

  }

  /**
   * Get the properties which are required to connect to the device.
   * @return Properties a properties list of connection information.
   * @exception RemoteException
   */
  public Properties getConnectionProperties() throws java.rmi.RemoteException
  {
      CartridgeManager cartridgeManager = CartridgeManager.getCurrent();
      DeviceCartridge cartridge = (DeviceCartridge)cartridgeManager.getDriver(_driverID) ;

      if (cartridge != null)
      {
          try
          {
              return cartridge.getConnectionProperties();
          }
          catch (DeviceDataAdaptorException e)
          {
              throw new RemoteException ("Can not get the connection properties.  Error Code: " + e.toString());
          }
      }
      else
      {
          throw new RemoteException ("Can not find the cartridge.");
      }
  }



  public void startDataEngine() throws DataEngineException
  {
      _factory.initialization((DeviceCartridge)CartridgeManager.getCurrent().getDriver(_driverID), 2);
  }

  public void connect (java.util.Properties p) throws DataEngineException
  {
      startDataEngine();
      try
      {
          authenticate(p);
      }
      catch (java.rmi.RemoteException re)
      {
          throw new DataEngineException (re.getMessage());
      }
  }

  public void disconnect() throws DataEngineException
  {
      CartridgeManager cartridgeManager = CartridgeManager.getCurrent();
      DeviceCartridge cartridge = (DeviceCartridge)cartridgeManager.getDriver(_driverID);
  }


  /**
   * Get the type of data a given property. If the property type has an
   * enumeration the some detailed information is available
   * @param instanceKey the instance object which the properties belongs
   * @param propertyName the property name which the information should be derived
   * @return a DataEntryDataType element or null if the element does not belong to the provided name.
   */
  public DataEntryDataType getPropertyType(DataEntryKey instanceKey, String propertyName)
  {
    long ps = System.currentTimeMillis();

    DataEntryDataType result = null;
    try
    {
      result = _factory.getPropertyType(instanceKey, propertyName);
    }
    catch (DataEntryException e)
    {
      e.printStackTrace();
    }

    if (_profile)
    {
      long pe = System.currentTimeMillis();
      _log.debug(new String("DataEngine.getPropertyType() on " + instanceKey.toString() +
                            " propertyName=" + propertyName +
                            " response time=" + (pe - ps)));
    }

    return result;
  }

  /**
   * Get a collection of objectName which relate to the base object by some
   * association.
   * @param objectKey the key of interest
   * @param assocClass the association of interest
   * @param resultClass  the desired type to return
   * @param role  the objectName must participate in this role of the association
   * @param resultRole participation of the returned objectName in this associaion
   * @return an array of object keys
   */

  public DataEntryKey[] associatorNames(DataEntryKey objectKey,
                                    String assocClass,
                                    String resultClass,
                                    String role,
                                    String resultRole)
  {
    long ps = System.currentTimeMillis();

    DataEntryKey[] result = new DataEntryKey[0];
    try
    {
      result = _factory.associatorNames(objectKey,
                                     assocClass,
                                     resultClass,
                                     role,
                                     resultRole) ;
    }
    catch (DataEntryException e)
    {
      e.printStackTrace();
    }

    if (_profile)
    {
      long pe = System.currentTimeMillis();
      _log.debug(new String("DataEngine.associatorNames() on " + objectKey.toString() +
                            " assocClass" + assocClass +
                            " resultClass" + resultClass +
                            " role" + role +
                            " resultRole" + resultRole +
                            " response time=" + (pe - ps)));
    }

    return result;
  }

  public DataEntryKey[] references
        ( String version,
          DataEntryNameSpace nameSpace,
          DataEntryKey objectName,
          String resultClass,
          String role,
          Boolean includeQualifiers,
          Boolean includeClassOrigin,
          String [] propertyList
        )  throws DataEntryException
    {
        return null;
    }

  /**
   * Get a collection of objectName which relate to the base object by some
   * association.
   * @param objectKey the key of interest
   * @param assocClass the association of interest
   * @param role the objectName must participate in this role of the association
   * @return an array of object keys
   */

  public DataEntryKey[] referenceNames(DataEntryKey objectKey,
                                    String assocClass,
                                    String role)
  {
    long ps = System.currentTimeMillis();

    DataEntryKey[] result = new DataEntryKey[0];
    try
    {
      result = _factory.referenceNames(objectKey,
                                     assocClass,
                                     role) ;
    }
    catch (DataEntryException e)
    {
      e.printStackTrace();
    }

    if (_profile)
    {
      long pe = System.currentTimeMillis();
      _log.debug(new String("DataEngine.referenceNames() on " + objectKey.toString() +
                            " assocClass" + assocClass +
                            " role" + role +
                            " response time=" + (pe - ps)));
    }

    return result;
  }


  public Vector invokeMethod(DataEntryKey key, String methodName,
                                DataEntryMethodArgument[] inParams,  int taskID)
                                throws DataEntryException
  {
      Vector result = new Vector();

      long ps = System.currentTimeMillis();
      DataEntryMethodArgument[] arguments =
                _factory.invokeMethod(key, methodName, inParams, taskID);

      if (_profile)
      {
          long pe = System.currentTimeMillis();
          _log.debug(new String("DataEngine.invokeMethod() on " + key.toString() +
                                " methodName" + methodName +
                                " response time=" + (pe - ps)));
      }

      for (int i=0;i<arguments.length; i++)
          result.add(arguments[i]);
      return result;
  }

  public DataEntryKey FindRecordByName(String className, String instanceName, int taskID)
    throws DataEntryException
  {
      return _factory.FindRecordByName(className, instanceName, taskID);
  }

  public void discardTempCache(int taskID)
  {
      _factory.discardTempCache(taskID);
  }

  public void discardClassFromTempCache(String classname, boolean withAssoc, int taskID)
  {
      _factory.discardClassFromTempCache(classname, withAssoc, taskID);
  }

  public DataEntryKey createTempInstance(String name, int taskID)
          throws DataEntryException
  {
      return _factory.createTempInstance(name, taskID);
  }

  public boolean deleteNewRecord(DataEntryKey key, int taskID)
          throws DataEntryException
  {
      return _factory.deleteNewRecord(key, taskID);
  }

  public DataEntryKey commitNewRecord(DataEntryKey key, int taskID)
          throws DataEntryException
  {
      return _factory.commitNewRecord(key, taskID);
  }

}
