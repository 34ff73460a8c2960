/*
 * Adapts the GUI DataSource contract to a DataSourceImpl session that runs in the same JVM rather
 * than over RMI. Each public operation forwards to that one session object and turns any
 * RemoteException it declares into a DataSourceException. The session is created lazily from the
 * stored data source ID and preload cartridge, so setters called before that moment shape it.
 * Record-handle operations first reject null or unresolved handles. Later methods pass remote
 * failures through handleRemoteException, which parses a '#'-delimited message into level,
 * provider and adaptor details.
 */
package com.tallato.eem.service.dataengine.gui;

import com.tallato.eem.gui.datasource.DataFieldInfo;
import com.tallato.eem.gui.datasource.DataSource;
import com.tallato.eem.gui.datasource.DataSourceException;
import com.tallato.eem.gui.datasource.RecordHandle;
import com.tallato.eem.service.dataengine.impl.DataSourceImpl;
import com.tallato.eem.util.StringUtilities;
import com.tallato.eem.util.locale.MessageCatalog;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * <p>Description: A wrapper class used to call methods on a local dataengine session</p>
 */

public class DataEngineDataSourceLocal extends DataSource {
  /**
   * System property name that the constructor sets to "true"; being a system property, it affects
   * the whole JVM, not just this instance.
   */
  public static String STANDALONE_MODE = "lambda.viewengine.standalone";
  private String _driverID = null;
  /**
   * Lazily created by getSession and shared by every operation; stays null until the first method
   * that goes through getSession runs.
   */
  DataSourceImpl _session = null;
  private String _dataSourceID = null;
  /**
   * Only read when the session is first built, so it has no effect on a session that already
   * exists.
   */
  private String _preLoadCartridge = null;

  /**
   * Sets the standalone flag before any session exists, so a DataSourceImpl built later already
   * sees it.
   */
  public DataEngineDataSourceLocal(String dataSourceID) {
    System.setProperty(STANDALONE_MODE, "true");
    _dataSourceID = dataSourceID;
  }

  /**
   * Often the first call made, and it goes through getSession, so it creates the session and
   * stores its ID and cartridge settings.
   */
  public Properties getConnectionProperties(String driverID) throws DataSourceException {
    _driverID = driverID;
    Properties result = null;

    try {
      result = this.getSession().getConnectionProperties(driverID);
    } catch (java.rmi.RemoteException e) {
      // Keeps only the message text, so the returned exception carries none of the level, provider
      // or adaptor fields that handleRemoteException fills in.
      throw new DataSourceException(e.getMessage());
    }
    return result;
  }

  public boolean connect(String driverID, Properties properties) throws DataSourceException {
    boolean result = false;
    try {
      result = this.getSession().connect(driverID, properties);
    }
    catch (java.rmi.RemoteException e) {
      throw new DataSourceException(e.getMessage());
    }
    return result;
  }

  /**
   * Does not create a session; if none was ever made it reports success (true) without doing
   * anything.
   */
  public boolean disconnect() throws DataSourceException {
    boolean result = true;
    try {
      if (_session != null) {
        result = _session.disconnect();
      }
    } catch (java.rmi.RemoteException e) {
      throw new DataSourceException(e.getMessage());
    }
    return result;

  }

  public RecordHandle getRecord(RecordHandle rHandle, String name, int taskID) throws DataSourceException {
    RecordHandle result = null;
    try {
      result = this.getSession().getRecord(rHandle, name, taskID);
    } catch (java.rmi.RemoteException e) {
      throw new DataSourceException(e.getMessage());
    }
    return result;
  }

  public RecordHandle getRecord(RecordHandle rHandle, String name, String[] fieldNames, int taskID) throws DataSourceException {
    RecordHandle result = null;
    try {
      result = this.getSession().getRecord(rHandle, name, fieldNames, taskID);
    } catch (java.rmi.RemoteException e) {
      throw new DataSourceException(e.getMessage());
    }
    return result;
  }

  /**
   * Same as the four-argument overload with null field names, leaving the choice of fields to the
   * session.
   */
  public RecordHandle[] getTable(RecordHandle rHandle, String name, int taskID) throws DataSourceException
  {
      RecordHandle[] result = null;
      try
      {
          result = this.getSession().getTable(rHandle, name, null, taskID);
      }
      catch (java.rmi.RemoteException e)
      {
          throw new DataSourceException(e.getMessage());
      }
      return result;
  }

  public RecordHandle[] getTable(RecordHandle rHandle, String name, String[] fieldNames, int taskID) throws DataSourceException {
    RecordHandle[] result = null;
    try {
      result = this.getSession().getTable(rHandle, name, fieldNames, taskID);
    }
    catch (java.rmi.RemoteException e) {
      String message = e.getMessage();
      DataSourceException ex = new DataSourceException(message);

      throw ex;
    }
    return result;

  }

  /**
   * Only checks the handle itself; unlike getFieldValue it does not inspect the actual handle or
   * the instance name.
   */
  public DataFieldInfo[] getFieldDefinition(RecordHandle rHandle, String[] names, int taskID) throws DataSourceException {
    if(rHandle == null){
        DataSourceException ex = new DataSourceException("View engine uses a null rhandle to query data in getFieldDefinition operation.",
                                                         DataSourceException.WRONG_DATA_REF);
        ex.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
        throw ex;
    }
    DataFieldInfo[] result = null;
    try {
      result = this.getSession().getFieldDefinition(rHandle, names, taskID);
    } catch (java.rmi.RemoteException e) {
      throw this.handleRemoteException(e);
    }
    return result;

  }

  /**
   * A missing handle or missing actual handle is reported as a view-engine WRONG_DATA_REF error
   * without touching the session.
   */
  public DataFieldInfo[] getFieldValue(RecordHandle rHandle, String[] names, int taskID) throws DataSourceException {
    if ((rHandle == null) || (rHandle.getActualHandle() == null)){
        DataSourceException ex = new DataSourceException("View engine uses a null rhandle to query data in getFieldValue operation.",
                                                         DataSourceException.WRONG_DATA_REF);
        ex.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
        throw ex;
    }
    // A handle whose instance name equals the WRONG_DATA_REF marker goes through
    // handleRemoteException with a "#View Spec#" prefix. The parsed level therefore reads "View
    // Spec" instead of "Data engine".
    if (rHandle.getInstanceName().equals(DataSourceException.WRONG_DATA_REF)){
      RemoteException re = new RemoteException("#View Spec#"+MessageCatalog.getCurrent().resolve("DEG_error_wrongKeyForCommit"));
      throw this.handleRemoteException(re);
    }
    DataFieldInfo[] result = null;
    try {
      result = this.getSession().getFieldValue(rHandle, names, taskID);
    } catch (java.rmi.RemoteException e) {
      throw this.handleRemoteException(e);
    }
    return result;
  }

  public boolean setFieldValue(RecordHandle rHandle, String[] names, Object[] value, int taskID) throws DataSourceException {
    if ((rHandle == null) || (rHandle.getActualHandle() == null)){
        DataSourceException ex = new DataSourceException("View engine uses a null rhandle to query data in setFieldValue operation.",
                                                         DataSourceException.WRONG_DATA_REF);
        ex.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
        throw ex;
    }
    if (rHandle.getInstanceName().equals(DataSourceException.WRONG_DATA_REF)){
      RemoteException re = new RemoteException("#View Spec#"+MessageCatalog.getCurrent().resolve("DEG_error_wrongKeyForCommit"));
      throw this.handleRemoteException(re);
    }
    boolean result = false;
    try {
      result = this.getSession().setFieldValue(rHandle, names, value, taskID);
    } catch (java.rmi.RemoteException e) {
      throw this.handleRemoteException(e);
    }
    return result;
  }

  /**
   * Must be called before the first session-creating call to take effect, because getSession
   * copies this value only once.
   */
  public void setpreLoadCartridge(String cartridgeName){
    this._preLoadCartridge = cartridgeName;
  }

  /**
   * Builds the session on first use with the current data source ID and cartridge, then returns
   * the same instance on every later call.
   */
  private DataSourceImpl getSession() {
    if (_session != null) {
      return _session;
    }
    _session = new DataSourceImpl(_dataSourceID);
    _session.setpreLoadCartridge(_preLoadCartridge);
    return _session;
  }

  public RecordHandle FindRecordByName(String className, String instanceName, int taskID) throws DataSourceException
  {
      RecordHandle result = null;
      try
      {
          // Uses _session directly rather than getSession(), so this needs a session already
          // created by an earlier call such as connect or getConnectionProperties; otherwise it
          // throws NullPointerException. The same holds for every method below that reads
          // _session without first checking it for null.
          result = _session.FindRecordByName(className, instanceName, taskID);
      }
      catch (java.rmi.RemoteException e)
      {
          throw this.handleRemoteException(e);
      }
      return result;
  }

  public RecordHandle createNewRecord(String name, int taskID) throws DataSourceException {
    RecordHandle result = null;
    try {
      result = _session.createNewRecord(name, taskID);
    } catch (java.rmi.RemoteException e) {
      throw this.handleRemoteException(e);
    }
    return result;
  }

  /**
   * Rejects a missing handle, a missing actual handle, or an instance name equal to WRONG_DATA_REF
   * in one step, all as a view-engine error.
   */
  public boolean commitNewRecord(RecordHandle rHandle, int taskID) throws DataSourceException {
    if ((rHandle == null) || (rHandle.getActualHandle() == null) ||
        rHandle.getInstanceName().equals(DataSourceException.WRONG_DATA_REF)){
        DataSourceException ex = new DataSourceException("View engine uses a null rhandle to query data in commitNewRecord operation.",
                                                         DataSourceException.WRONG_DATA_REF);
        ex.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
        throw ex;
    }
    RecordHandle result = null;
    if (rHandle.getActualHandle() == null){
      RemoteException re = new RemoteException("#View Spec#"+MessageCatalog.getCurrent().resolve("DEG_error_wrongKeyForCommit"));
      throw this.handleRemoteException(re);
    }
    try {
      result = _session.commitNewRecord(rHandle, taskID);
    } catch (java.rmi.RemoteException e) {
      throw this.handleRemoteException(e);
    }
    // A null result from the session means the commit produced no record and is reported as false
    // rather than as an exception.
    if (result == null) {
      return false;
    }
    else {
      // Updates the caller's handle in place, so after a successful commit it points at the
      // committed record's actual handle.
      rHandle.setActualHandle(result.getActualHandle());
      return true;
    }
  }

  /**
   * Same three-part handle check as commitNewRecord; the session's boolean is returned unchanged.
   */
  public boolean deleteNewRecord(RecordHandle rHandle, int taskID) throws DataSourceException {
    if ((rHandle == null) || (rHandle.getActualHandle() == null) ||
        rHandle.getInstanceName().equals(DataSourceException.WRONG_DATA_REF)){
        DataSourceException ex = new DataSourceException("View engine uses a null rhandle to query data in deleteNewRecord operation.",
                                                         DataSourceException.WRONG_DATA_REF);
        ex.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
        throw ex;
    }
    try {
      return _session.deleteNewRecord(rHandle, taskID);
    } catch (java.rmi.RemoteException e) {
      throw this.handleRemoteException(e);
    }
  }

  public void discardTempCache(int taskID) {
    _session.discardTempCache(taskID);
  }


  public void discardClassFromTempCache(String classname, boolean withAssoc, int taskID) {
    _session.discardClassFromTempCache(classname, withAssoc, taskID);
  }

  public void discardInstanceFromCache(RecordHandle rHandle, int taskID) {
    _session.discardInstanceFromCache(rHandle, taskID);
  }

  public void discardPropertyFromCache(RecordHandle rHandle, String propertyName, int taskID) {
    _session.discardPropertyFromCache(rHandle, propertyName, taskID);
  }

  /**
   * Keeps the local ID and any existing session in step, so a session created later also gets the
   * new ID.
   */
  public void setDataSourceID(String id) {
    _dataSourceID = id;
    if (_session != null) {
      _session.setDataSourceID(id);
    }
  }

  /**
   * Prefers the session's own ID once a session exists and falls back to the stored field before
   * that.
   */
  public String getDataSourceID() {
    String result = null;
    result = (_session != null) ? _session.getDataSourceID() : _dataSourceID;

    return result;
  }

  /**
   * Rejects bad handles the same way as commitNewRecord before the method name is looked at.
   */
  public DataFieldInfo[] invokeMethod(RecordHandle rHandle, String methodName, DataFieldInfo[] parameters, int taskID) throws DataSourceException {
    if ((rHandle == null) || (rHandle.getActualHandle() == null) ||
        rHandle.getInstanceName().equals(DataSourceException.WRONG_DATA_REF)){
        DataSourceException ex = new DataSourceException("View engine uses a null rhandle to query data in invokeMethod operation.",
                                                         DataSourceException.WRONG_DATA_REF);
        ex.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
        throw ex;
    }
    DataFieldInfo[] result = null;
    // Strips a trailing call suffix, for example "save()" becomes "save". A name without "()" is
    // passed unchanged.
    if (methodName.endsWith("()")){
      methodName = new String(methodName.substring(0, methodName.length()-2));
    }
    try {
      result = _session.invokeMethod(rHandle, methodName, parameters, taskID);
    } catch (java.rmi.RemoteException e) {
      throw this.handleRemoteException(e);
    }
    return result;
  }

  /**
   * Takes no task ID and forwards only the handle and method name to the session.
   */
  public DataFieldInfo[] getMethodParameters(RecordHandle rHandle, String methodName) throws DataSourceException {
    if ((rHandle == null) || (rHandle.getActualHandle() == null)){
        DataSourceException ex = new DataSourceException("View engine uses a null rhandle to query data in commitNewRecord operation.",
                                                         DataSourceException.WRONG_DATA_REF);
        ex.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
        throw ex;
    }
    if (rHandle.getInstanceName().equals(DataSourceException.WRONG_DATA_REF)){
      RemoteException re = new RemoteException("#View Spec#"+MessageCatalog.getCurrent().resolve("DEG_error_wrongKeyForCommit"));
      throw this.handleRemoteException(re);
    }
    DataFieldInfo[] result = null;
    try {
      result = _session.getMethodParameters(rHandle, methodName);
    } catch (java.rmi.RemoteException e) {
      throw this.handleRemoteException(e);
    }
    return result;
  }

  /**
   * Same handle checks as setFieldValue, then a void call to the session; only remote failures
   * surface, as parsed DataSourceExceptions.
   */
  public void deleteInstance(RecordHandle rHandle, int taskID) throws DataSourceException {
    if ((rHandle == null) || (rHandle.getActualHandle() == null)){
        DataSourceException ex = new DataSourceException("View engine uses a null rhandle to query data in deleteInstance operation.",
                                                         DataSourceException.WRONG_DATA_REF);
        ex.setLayerOnError(DataSourceException.ERROR_IN_VIEWENGINE);
        throw ex;
    }
    if (rHandle.getInstanceName().equals(DataSourceException.WRONG_DATA_REF)){
      RemoteException re = new RemoteException("#View Spec#"+MessageCatalog.getCurrent().resolve("DEG_error_wrongKeyForCommit"));
      throw this.handleRemoteException(re);
    }
    try {
      _session.deleteInstance(rHandle, taskID);
    } catch (java.rmi.RemoteException e) {
      throw this.handleRemoteException(e);
    }
  }

  /**
   * Declares no checked exception; on RemoteException it prints the stack trace and returns null.
   */
  public RecordHandle[] getInstances(String name, String[] propertyList, int taskID) {
    RecordHandle[] result = null;
    try {
      result = _session.getInstances(name, propertyList, taskID);
    }catch (java.rmi.RemoteException e){
        e.printStackTrace();
    }
    return result;
  }

  /**
   * On RemoteException it returns null and writes nothing, so callers cannot tell a failure from a
   * null result.
   */
  public RecordHandle[] getInstanceNames(String name, int taskID) {
    RecordHandle[] result = null;
    try {
      result = _session.getInstanceNames(name, taskID);
    }catch (java.rmi.RemoteException e){
    }
    return result;
  }

  public String test(String mofclassname, String ident) {
    return null;
  }

  /**
   * Builds a DataSourceException from a message in the form #level#provider#adaptor#message.
   * Without a leading '#', the level stays "Data engine" and the whole message is the detail.
   */
  private DataSourceException handleRemoteException(RemoteException e)
  {
    String message = e.getMessage();
    // check if the message has prefix: #level#provider#adaptor#message, "EMPTY" marks an empty part
    String level = "Data engine";
    String providerName = "";
    String adaptorName = "";
    String localMessage = message;
    if (message.startsWith("#"))
    {
      // StringTokenizer skips empty tokens, so "##" would shift later fields left; senders write
      // "EMPTY" to hold an empty place, and it is mapped back to "".
      StringTokenizer tokens = new StringTokenizer(message, "#");
      if (tokens.hasMoreElements())
      {
        level = (String)tokens.nextElement();
        if (level.equals("EMPTY"))
          level = "";
      }
      if (tokens.hasMoreElements())
      {
        providerName = (String)tokens.nextElement();
        if (providerName.equals("EMPTY"))
          providerName = "";
      }
      if (tokens.hasMoreElements())
      {
        adaptorName = (String)tokens.nextElement();
        if (adaptorName.equals("EMPTY"))
          adaptorName = "";
      }
      // Only the fourth token becomes the detail; text after a fourth '#' is dropped. With fewer
      // than four tokens the detail stays the full original message. For example, "#View
      // Spec#text" sets the level to "View Spec" and the provider to "text", and the detail keeps
      // the whole string.
      if (tokens.hasMoreElements())
      {
        localMessage = (String)tokens.nextElement();
        if (localMessage.equals("EMPTY"))
          localMessage = "";
      }
    }
    // The text chosen depends on which parts are present. The provider form also prints the
    // adaptor, even when it is empty. The adaptor form is used only when the provider is empty.
    // The short form is used when both are empty.
    DataSourceException de = null;
    if (level.length() > 0)
    {
      if (providerName.length() > 0)
        de = new DataSourceException("Error happened at "+level+
                                     " level. "+"Provider: "+providerName+". "+
                                     "Adaptor: "+adaptorName+". "+"Error Detail: "+
                                     localMessage);
      else if (adaptorName.length() > 0)
        de =
            new DataSourceException("Error happened at "+level+
                                    " level. "+"Adaptor: "+adaptorName+". "+"Error Detail: "+
                                    localMessage);
      else
        de = new DataSourceException("Error happened at "+level+
                                     " level. Error Detail: "+localMessage);
    }
    else
    {
      // Only reached when the level was given as "EMPTY"; just this branch also stores the bare
      // detail as the description.
      de = new DataSourceException("Error happened. "+" Error Detail: "+
                                   localMessage);
      de.setDescription(localMessage);
    }
    // The level, provider and adaptor are set on every returned exception, with "" for absent
    // parts, so callers can read them without null checks.
    de.setLayerOnError(level);
    de.setProviderName(providerName);
    de.setAdaptorName(adaptorName);
    return de;
  }

  /**
   * A RemoteException is dropped here and null is returned instead of a DataSourceException.
   */
  public RecordHandle constructRecordHandle(String constructString) throws DataSourceException {
    RecordHandle result = null;
    try {
      result = _session.constructRecordHandle(constructString);
    } catch (java.rmi.RemoteException e) {

    }
    return result;
  }

  /**
   * Starts from "", so a RemoteException leads to an empty-string result rather than null or an
   * exception.
   */
  public String hasSideEffect(String dataReference) throws DataSourceException {
    String result = "";
    try {
      result = StringUtilities.toEnglishLowerCase(_session.hasSideEffect(dataReference));
    } catch (java.rmi.RemoteException e) {

    }
    // Collapses any lower-cased answer that starts with "class" and contains a colon to plain
    // "class". For example, "Class:Order" becomes "class:order" and then "class"; "instance" is
    // returned as is.
    if (result.startsWith("class"))
      if (result.indexOf(":") > -1)
        result = "class";
    return result;
  }

}
