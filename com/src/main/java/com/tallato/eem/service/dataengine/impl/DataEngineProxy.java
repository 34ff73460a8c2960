package com.tallato.eem.service.dataengine.impl;

import com.tallato.eem.service.dataengine.cimom.CimomObjectManager;

import java.util.Enumeration;
import java.util.Vector;

import javax.wbem.cim.CIMArgument;
import javax.wbem.cim.CIMClass;
import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMQualifierType;
import javax.wbem.cim.CIMValue;
import javax.wbem.client.BatchHandle;
import javax.wbem.client.BatchResult;
import javax.wbem.client.CIMListener;
import javax.wbem.client.CIMOMHandle;

import org.wbemservices.wbem.cimom.ServerSecurity;

/**
 * Adapter that presents a CimomObjectManager as a CIMOMHandle. Supported calls are forwarded with
 * the fixed version, namespace and security fields added around the caller's arguments.
 * Unsupported calls either do nothing, return null or throw CIMException, so callers must be ready
 * for all three outcomes.
 */
public class DataEngineProxy implements CIMOMHandle
{
  CimomObjectManager _comp = null;
  /**
   * Used as the namespace argument of every forwarded call except createNameSpace, so the
   * namespace cannot be chosen per call through this class.
   */
  CIMNameSpace defaultNameSpace = new CIMNameSpace("localhost");
  /**
   * Version string passed as the first argument to every forwarded call.
   */
  String defaultVersion = "2.0";
  /**
   * Starts as null and is passed unchanged as the last argument of every forwarded call. Nothing
   * in this class assigns it.
   */
  ServerSecurity serverSecutrity =  null;


  public DataEngineProxy(CimomObjectManager comp)
  {
    // The reference is stored without a null check. A null comp shows up only later, as a
    // NullPointerException from the first forwarded call.
    _comp = comp;
  }
  /**
   * Creates a namespace in the CIM server's namespace hierarchy
   *
   *@param      ns <CODE>CIMNameSpace</CODE> - The name space
   *
   *@exception  <CODE>CIMException</CODE> -
   *@see        CIMNameSpace
   */
  public void createNameSpace(CIMNameSpace ns)  throws CIMException
  {
      // Unlike every other forwarded call, this one passes a freshly built CIMNameSpace, not
      // defaultNameSpace, as the first argument. ns is passed as the namespace to create.
      _comp.createNameSpace(new CIMNameSpace(),
                            ns);
  }

  /**
   * Closing is not needed; does nothing.
   *
   *@exception  <CODE>CIMException</CODE> -
   */
  public void close() throws CIMException
  {
  }

  /**
   * Deleting a namespace is not supported; does nothing.
   *
   *@param ns <CODE>CIMNameSpace</CODE> - The name space
   *@exception  <CODE>CIMException</CODE> -
   *@see        CIMNameSpace
   */
  public void deleteNameSpace(CIMNameSpace ns) throws CIMException
  {
  }

  /**
   * Deleting a class is not supported; does nothing.
   * @param     path a <CODE>CIMObjectPath</CODE>
   * @exception  <CODE>CIMException</CODE> -
   */
  public void deleteClass(CIMObjectPath path) throws CIMException
  {
  }
  /**
   * Deleting an instance is not supported; does nothing.
   *
   * @param     path a <CODE>CIMObjectPath</CODE>
   * @exception <CODE>CIMException</CODE> -
   */
  public void deleteInstance(CIMObjectPath path) throws CIMException
  {
  }

  /**
   * Deleting a qualifier type is not supported; does nothing.
   * @param     path a <CODE>CIMObjectPath</CODE>
   *
   *@exception  <CODE>CIMException</CODE> -
   *@see        CIMObjectPath
   */
  public void deleteQualifierType(CIMObjectPath path) throws CIMException
  {
  }

  /**
   * Listing namespaces is not supported.
   * @param    path a <CODE>CIMObjectPath</CODE>
   * @param    deep a boolean that flags whether or not all subnamespaces should
   * be listed
   *@return     always null
   *@exception  <CODE>CIMException</CODE> -
   *@see        CIMObjectPath
   */
  public Enumeration enumNameSpace(CIMObjectPath path, boolean deep) throws CIMException
  {
      // Callers get null, not an empty enumeration, so they must check for null before calling
      // hasMoreElements.
      return null;

  }

  /**
   *Return an enumeration of the class names in this namespace
   * @param    path a <CODE>CIMObjectPath</CODE>
   * @param    deep a boolean
   *@return  an enumeration of class names
   */
  public Enumeration enumerateClassNames(CIMObjectPath path, boolean deep)
         throws CIMException
  {
      // The manager's result is exposed through elements(), and every enumerating method below
      // does the same. If the manager returned null, this line would throw NullPointerException
      // instead of returning it.
      return _comp.enumerateClassNames(defaultVersion, defaultNameSpace , path,
                                       new Boolean(deep), serverSecutrity).elements();

  }

  /**
   *Enumerates the classes subclassed by this classname
   * @param    path a <CODE>CIMObjectPath</CODE>
   */
  public Enumeration enumerateClasses(CIMObjectPath path, boolean deep,
                                      boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin)
         throws CIMException
  {
      // The primitive flags are boxed with new Boolean for the manager's signature. The order
      // deep, localOnly, includeQualifiers, includeClassOrigin must match the manager's parameter
      // order, since swapping two Booleans still compiles.
      return _comp.enumerateClasses(defaultVersion, defaultNameSpace , path,
                                   new Boolean(deep),new Boolean(localOnly),
                                   new Boolean(includeQualifiers), new Boolean(includeClassOrigin), serverSecutrity).elements();
  }


  /**
   * Enumerates instances under the class specified by the classname
   * in the CIMObjectPath parameter
   * @param    path a <CODE>CIMObjectPath</CODE>
   */
  public Enumeration enumerateInstances(CIMObjectPath path,boolean deep,
                                        boolean localOnly,boolean includeQualifiers,
                                        boolean includeClassOrigin, String[] propertyList)
         throws CIMException
  {

      // propertyList is passed through exactly as given, including null.
      return _comp.enumerateInstances(defaultVersion, defaultNameSpace , path, new Boolean(deep),
                                      new Boolean(localOnly),
                                      new Boolean(includeQualifiers),
                                      new Boolean(includeClassOrigin), propertyList,
                                      serverSecutrity).elements();

  }

  /**
   * Enumerates the instance names of the class given in the path
   * @param    path contains the classname which is to be enumerated
   *@return  an enumeration of instances's name
   */
  public Enumeration enumerateInstanceNames(CIMObjectPath path) throws CIMException
  {
      return _comp.enumerateInstanceNames(defaultVersion, defaultNameSpace ,
                                          path,
                                          serverSecutrity).elements();

  }
  /**
   * Lists the qualifierTypes in the namespace specified within the classname
   * field of this <CODE>CIMObjectPath</CODE>
   * @param    path a <CODE>CIMObjectPath</CODE>
   *@return  an enumeration object of CIMQualifierTypes
   */
  public Enumeration enumQualifierTypes(CIMObjectPath path) throws CIMException
  {
      return _comp.enumQualifierTypes(defaultVersion, defaultNameSpace,
                                      path,
                                      serverSecutrity).elements();

  }

  /**
   * Invoking methods is not supported.
   *@return  always null
   */
   public CIMValue invokeMethod(CIMObjectPath name, String methodName,
                                Vector inParams, Vector outParams) throws CIMException
   {
       return null;
   }


  /**
   * Invoking methods is not supported.
   *
   * @return  always null
   */

  public CIMValue invokeMethod(CIMObjectPath name,
                               String methodName,
                               CIMArgument[] inArgs,
                               CIMArgument[] outArgs) throws CIMException
  {
    return null;
  }

  /**
   * Get a qualifier type from the Object Manager.
   * @param    name a <CODE>CIMObjectPath</CODE>
   * @return the qualifer object reference
   * @exception <CODE>CIMException</CODE> -
   */
  public CIMQualifierType getQualifierType(CIMObjectPath name) throws CIMException
  {
      return _comp.getQualifierType(defaultVersion, defaultNameSpace , name, serverSecutrity);
  }

  /**
   * Sets the qualifier type in this object manager.
   * @param    name a <CODE>CIMObjectPath</CODE>
   */
  public void setQualifierType(CIMObjectPath name, CIMQualifierType qt) throws CIMException
  {
      _comp.setQualifierType(defaultVersion, defaultNameSpace, name, qt, serverSecutrity);
  }

  /**
   * Create a qualifier type from the incoming CIMQualifier type.
   * @param    name a <CODE>CIMObjectPath</CODE>
   */
  public void createQualifierType(CIMObjectPath name, CIMQualifierType qt) throws CIMException
  {
      _comp.createQualifierType(defaultVersion, defaultNameSpace, name, qt, serverSecutrity);
  }

  /**
   * Get a class from the Object Manager and return it in CIMClass format.
   * @param name the name of the class to get
   * @param localOnly if set, only this level is provided.  No SuperClassElements
   * @param includeQualifiers if set, all qualifiers are present in the returned class
   * @param includeClassOrigin if set, the class origin attribute is present on all appropriate elements
   * @param propertyList if provided, will restrict the elements returned
   * @exception <CODE>CIMException</CODE> -
   * @return the class as a CIMClass
   */
  public CIMClass getClass(CIMObjectPath name,
                               boolean localOnly, boolean includeQualifiers,
                               boolean includeClassOrigin, String[] propertyList)
                               throws CIMException
  {
      return _comp.getClass(defaultVersion, defaultNameSpace, name, new Boolean(localOnly), new Boolean(includeQualifiers),
                            new Boolean(includeClassOrigin), propertyList,serverSecutrity);
  }

  /**
   * Get a instance from the Object Manager and return it in CIMInstance format.
   * @param name the name of the instance to get
   * @param localOnly if set, only this level is provided.  No SuperClassElements
   * @param includeQualifiers if set, all qualifiers are present in the returned instance
   * @param includeClassOrigin if set, the class origin attribute is present on all appropriate elements
   * @param propertyList if provided, will restrict the elements returned
   * @exception <CODE>CIMException</CODE> -
   * @return the instance as a CIMInstance
   */
  public CIMInstance getInstance(CIMObjectPath name,
                                 boolean localOnly,
                                 boolean includeQualifiers,
                                 boolean includeClassOrigin,
                                 String[] propertyList)
      throws CIMException
  {
    // The flags are boxed in the same order as in getClass: localOnly, includeQualifiers,
    // includeClassOrigin.
    return(
        _comp.getInstance(
                          defaultVersion,
                          defaultNameSpace,
                          name,
                          new Boolean(localOnly),
                          new Boolean(includeQualifiers),
                          new Boolean(includeClassOrigin),
                          propertyList,
                          serverSecutrity
                          )
        );
  }


  /**
   * Set a class in the current object manager using an incoming CIMClass
   * @param name a <CODE>CIMObjectPath</CODE>
   *
   */
  public void setClass(CIMObjectPath name, CIMClass cc) throws CIMException
  {
      _comp.setClass(defaultVersion, defaultNameSpace, name, cc, serverSecutrity);
  }

  /**
   * Create a class in the current object manager using an incoming CIMClass
   * @param name a <CODE>CIMObjectPath</CODE>
   *
   */
  public void createClass(CIMObjectPath name, CIMClass cc) throws CIMException
  {
      _comp.createClass(defaultVersion, defaultNameSpace, name, cc,
      serverSecutrity);

  }

  /**
   * Set an instance in the current object manager using an incoming CIMInstance
   * @param name a <CODE>CIMObjectPath</CODE>
   *
   */
  public void setInstance(CIMObjectPath name, CIMInstance ci) throws CIMException
  {
      _comp.setInstance(defaultVersion, defaultNameSpace, name, ci,
      serverSecutrity);

  }

  /**
   * Set an instance in the current object manager using an incoming CIMInstance
   * @param name a <CODE>CIMObjectPath</CODE>
   *
   */
  public void setInstance(CIMObjectPath name, CIMInstance ci,
                          boolean includeQualifiers, String[] propertyList)
         throws CIMException
  {
      // Unlike the other arguments in this class, includeQualifiers is passed without a new
      // Boolean wrapper.
      _comp.setInstance(defaultVersion, defaultNameSpace, name, ci,
                        includeQualifiers, propertyList,
                        serverSecutrity);
  }
  /**
   * Create an instance in the current object manager using an incoming CIMInstance
   * @param name a <CODE>CIMObjectPath</CODE>
   *
   */
  public CIMObjectPath createInstance(CIMObjectPath name, CIMInstance ci) throws CIMException
  {
      return _comp.createInstance(defaultVersion, defaultNameSpace, name, ci,
                                  serverSecutrity);

  }

  /**
   * Forwards a single-property read for the object at name to the manager, with the fixed version,
   * namespace and security.
   */
  public CIMValue getProperty(CIMObjectPath name, String propertyName) throws CIMException
  {
      return _comp.getProperty(defaultVersion, defaultNameSpace, name,
      propertyName,
      serverSecutrity);

  }

  /**
   * Set a property on the provided class and instance within the modelled
   * namespace.  The class and instance must be provided.
   * @param name a <CODE>CIMObjectPath</CODE>
   */
  public void setProperty(CIMObjectPath name, String propertyName, CIMValue cv) throws CIMException
  {
      _comp.setProperty(defaultVersion,
                        defaultNameSpace,
                        name,
                        propertyName,cv,
                        serverSecutrity);

  }



  /**
   * This overload carries no value, so it always fails with CIMException instead of forwarding.
   * Use the three-argument form to actually set a property.
   */
  public void setProperty(CIMObjectPath name, String propertyName) throws CIMException
  {
      throw new CIMException ("Why set a NULL property?");
  }

  /**
   * Queries are not supported.
   * @return always null
   */
  public Enumeration execQuery(CIMObjectPath name, String query, String queryLanguage) throws CIMException
  {
      return null;
  }

  /**
   * Not supported without further criteria.
   * @return always null
   */
  public Enumeration associators(CIMObjectPath objectName) throws CIMException
  {
      return null;
  }

  /**
   * Return the associators for this incoming class within the current namespace
   * for this specific class
   *@param    objectName a <CODE>CIMObjectPath</CODE>
   */
  public Enumeration associators(CIMObjectPath objectName, String assocClass, String resultClass,
                                 String role, String resultRole,
                                 boolean includeQualifiers,boolean includeClassOrigin, String[] propertyList)
         throws CIMException
  {
      // The three String filters and role names are passed through unchanged, so null filters
      // reach the manager as null.
      return _comp.associators(defaultVersion, defaultNameSpace,
                               objectName, assocClass, resultClass,
                               role, resultRole,
                               new Boolean(includeQualifiers),
                               new Boolean(includeClassOrigin), propertyList,
                               serverSecutrity).elements();

  }

  /**
   * Not supported without further criteria.
   * @return always null
   */
  public Enumeration associatorNames(CIMObjectPath objectName) throws CIMException
  {
      return null;
  }

  /**
   * Return the names of the associators for this object
   *@param    objectName a <CODE>CIMObjectPath</CODE>
   */
  public Enumeration associatorNames(CIMObjectPath objectName, String assocClass, String resultClass,
                                     String role, String resultRole)
         throws CIMException
  {
      return _comp.associatorNames(defaultVersion, defaultNameSpace,
                                   objectName, assocClass, resultClass,
                                   role, resultRole,
                                   serverSecutrity).elements();
  }

  /**
   * Not supported without further criteria.
   * @return always null
   */
  public Enumeration references(CIMObjectPath objectName) throws CIMException
  {
      return null;
  }

  /**
   * Return the association objects which refer to this object
   *@param    objectName a <CODE>CIMObjectPath</CODE>
   */
  public Enumeration references(CIMObjectPath objectName, String resultClass, String role,
                                boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
         throws CIMException
  {
      return _comp.references(defaultVersion, defaultNameSpace,
                              objectName, resultClass, role,
                              new Boolean(includeQualifiers),
                              new Boolean(includeClassOrigin), propertyList,
                              serverSecutrity).elements();
  }

  /**
   * Not supported without further criteria.
   * @return always null
   */
  public Enumeration referenceNames(CIMObjectPath objectName) throws CIMException
  {
      return null;
  }

  /**
   * Return the names of the association objects which refer to this object
   *@param    objectName a <CODE>CIMObjectPath</CODE>
   */
  public Enumeration referenceNames(CIMObjectPath objectName, String resultClass, String role)
         throws CIMException
  {
      return _comp.referenceNames(defaultVersion, defaultNameSpace,
                                  objectName, resultClass, role,
                                  serverSecutrity).elements();
  }

  /**
   * Listener registration is not offered. This always throws CIMException rather than silently
   * ignoring the listener.
   */
  public void	addCIMListener(CIMListener l) throws CIMException
  {
      throw new CIMException ("DataEntryObjectFactoryHandle why call this func: addCIMListener");
  }

  /**
   * Always throws CIMException, matching addCIMListener, so no listener is ever registered or
   * removed through this handle.
   */
  public void 	removeCIMListener(CIMListener l) throws CIMException
  {
      throw new CIMException ("DataEntryObjectFactoryHandle why call this func: removeCIMListener");
  }

  /**
   * Always throws CIMException, and clearData is never encrypted or returned through this handle.
   */
  public String 	encryptData(String clearData) throws CIMException
  {
      throw new CIMException ("DataEntryObjectFactoryHandle why call this func: encryptData");
  }

  /**
   * Always returns null, and none of the operations held in bc are performed.
   */
  public BatchResult performBatchOperations(BatchHandle bc) throws CIMException
  {
      return null;
  }

  /**
   * Always returns null, and no indication handler instance is created for cl.
   */
  public CIMInstance getIndicationHandler(CIMListener cl) throws CIMException
  {
      return null;
  }

}
