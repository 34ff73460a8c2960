/*
 * Puts the CIMOMHandle client interface in front of a CimomObjectManager. Each delegating method
 * adds the fixed version string, a default namespace built from "localhost" and the
 * serverSecutrity field, boxes the boolean flags into Boolean objects, and turns each returned
 * collection into an Enumeration through its elements() method. Only getQualifierType and
 * createClass first rewrite the path into the \root\cimv2 namespace through fixAbsObjectPath;
 * every other call passes the caller's path unchanged. No method changes the handle's fields, so
 * calls can come in any order once a manager is set.
 */
package com.tallato.eem.service.dataengine.cimom;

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

public class CimomHandle implements CIMOMHandle{
    /**
     * Every delegated operation goes to this manager; one of the two constructors sets it.
     */
    CimomObjectManager _comp =null;
    /**
     * Passed as the namespace argument on every delegated call; the caller's path goes alongside
     * it, rewritten only where fixAbsObjectPath is applied.
     */
    CIMNameSpace defaultNameSpace = new CIMNameSpace("localhost");
    /**
     * The version sent with every delegated call.
     */
    String defaultVersion="2.0";
    /**
     * Starts null and no method here assigns it, so each call passes whatever the field holds at
     * that moment.
     */
    ServerSecurity serverSecutrity = null;
    /**
     * Builds its own manager; if that throws, the trace is printed and the handle is still
     * constructed.
     */
    public CimomHandle(){
  	 try {
	      _comp = new CimomObjectManager();
	} catch (Exception e) {
	      e.printStackTrace();
	}
    }
    /**
     * Lets callers supply an existing manager, so several handles can share one.
     */
    public CimomHandle(CimomObjectManager comp){
	  _comp = comp;
    }
    public void createNameSpace(CIMNameSpace ns) throws CIMException {
  	  _comp.createNameSpace(new CIMNameSpace("127.0.0.1"), ns);
   }

    /**
     * Returns at once; the manager is not closed or released here.
     */
    public void close() throws CIMException {
	  	  return ;
    }

    
    public void deleteNameSpace(CIMNameSpace ns) throws CIMException {
		
    }
    
	public void deleteClass(CIMObjectPath path) throws CIMException {
		// The class path goes through as given, unlike createClass, which rewrites it into
		// \root\cimv2.
		_comp.deleteClass(defaultVersion, defaultNameSpace, path, serverSecutrity);
	}
	
	public void deleteInstance(CIMObjectPath path) throws CIMException {
		_comp.deleteInstance(defaultVersion, defaultNameSpace, path,  serverSecutrity);
	}

	public void deleteQualifierType(CIMObjectPath path) throws CIMException {
	}

	public Enumeration enumNameSpace(CIMObjectPath path, boolean deep)
			throws CIMException {
		return null;
	}

	public Enumeration enumerateClassNames(CIMObjectPath path, boolean deep)
			throws CIMException {
		// deep is boxed because the manager takes Boolean objects, and the result is handed back
		// through its elements() enumeration.
		return _comp.enumerateClassNames(defaultVersion, defaultNameSpace, path, new Boolean(deep), serverSecutrity).elements();
	}

	public Enumeration enumerateClasses(CIMObjectPath path, boolean deep,
			boolean localOnly, boolean includeQualifiers,
			boolean includeClassOrigin) throws CIMException {
		// The four flags are boxed in the order the manager expects: deep, localOnly,
		// includeQualifiers, includeClassOrigin.
		return _comp.enumerateClasses(defaultVersion, defaultNameSpace, path, new Boolean(deep), new Boolean(localOnly), 
							new Boolean(includeQualifiers),  new Boolean(includeClassOrigin), serverSecutrity).elements();
	}

	public Enumeration enumerateInstances(CIMObjectPath path, boolean deep,
			boolean localOnly, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList)
			throws CIMException {
		// propertyList is passed through untouched, including when it is null.
		return _comp.enumerateInstances(defaultVersion, defaultNameSpace, path, new Boolean(deep), new Boolean(localOnly), 
							new Boolean(includeQualifiers),  new Boolean(includeClassOrigin), propertyList,  serverSecutrity).elements();
	}

	public Enumeration enumerateInstanceNames(CIMObjectPath path)
			throws CIMException {
		return _comp.enumerateInstanceNames(defaultVersion, defaultNameSpace, path,  serverSecutrity).elements();
	}

	public Enumeration enumQualifierTypes(CIMObjectPath path)
			throws CIMException {
		return _comp.enumQualifierTypes(defaultVersion, defaultNameSpace, path, serverSecutrity).elements();
	}

	public CIMValue invokeMethod(CIMObjectPath op, String methodName, Vector inParams, Vector outParams)
			throws CIMException {
		return null;
	}

	public CIMValue invokeMethod(CIMObjectPath name, String methodName,
			CIMArgument[] inArgs, CIMArgument[] outArgs) throws CIMException {
		return null;
	}

	public CIMQualifierType getQualifierType(CIMObjectPath name)
			throws CIMException {
		// The lookup uses a copy in \root\cimv2 whatever namespace the caller gave; the caller's
		// path object is not modified.
		CIMObjectPath absname = fixAbsObjectPath( name );
		return _comp.getQualifierType(defaultVersion, defaultNameSpace, absname, serverSecutrity);
	}

	public void setQualifierType(CIMObjectPath name, CIMQualifierType qt)
			throws CIMException {
		 // The path is not rewritten here, unlike getQualifierType, so a write and a read with the
		 // same path can reach the manager with different namespaces.
		 _comp.setQualifierType(defaultVersion, defaultNameSpace, name, qt, serverSecutrity);
	}

	public void createQualifierType(CIMObjectPath name, CIMQualifierType qt)
			throws CIMException {
		_comp.createQualifierType(defaultVersion, defaultNameSpace, name, qt, serverSecutrity);
	}

	public CIMClass getClass(CIMObjectPath name, boolean localOnly,
			boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) throws CIMException {
		return _comp.getClass(defaultVersion, defaultNameSpace, name, new Boolean(localOnly), 
						new Boolean(includeQualifiers), new Boolean(includeClassOrigin), propertyList, serverSecutrity);
	}

	public CIMInstance getInstance(CIMObjectPath name, boolean localOnly,
			boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) throws CIMException {
		return _comp.getInstance(defaultVersion, defaultNameSpace, name, new Boolean(localOnly), 
				new Boolean(includeQualifiers), new Boolean(includeClassOrigin), propertyList, serverSecutrity);
	}

	public void setClass(CIMObjectPath name, CIMClass cc) throws CIMException {
		_comp.setClass(defaultVersion, defaultNameSpace, name, cc, serverSecutrity);
	}

	public void createClass(CIMObjectPath name, CIMClass cc)
			throws CIMException {
		// Only class creation rewrites the path; getClass, setClass and deleteClass pass the
		// caller's path as given.
		CIMObjectPath absname = fixAbsObjectPath( name );
		_comp.createClass(defaultVersion, defaultNameSpace, absname, cc, serverSecutrity);
	}

	public void setInstance(CIMObjectPath name, CIMInstance ci)
			throws CIMException {
		_comp.setInstance(defaultVersion, defaultNameSpace, name, ci, serverSecutrity);
	}

	public void setInstance(CIMObjectPath name, CIMInstance ci,
			boolean includeQualifiers, String[] propertyList)
			throws CIMException {
		// includeQualifiers reaches the manager as a primitive here, not boxed as in the read
		// operations.
		_comp.setInstance(defaultVersion, defaultNameSpace, name, ci, includeQualifiers, 
								propertyList, serverSecutrity);
	}

	public CIMObjectPath createInstance(CIMObjectPath name, CIMInstance ci)
			throws CIMException {
		// The manager's object path for the new instance is returned unchanged.
		return _comp.createInstance(defaultVersion, defaultNameSpace, name, ci, serverSecutrity);
	}

	public CIMValue getProperty(CIMObjectPath name, String propertyName)
			throws CIMException {
		return _comp.getProperty(defaultVersion, defaultNameSpace, name, propertyName, serverSecutrity);
	}

	public void setProperty(CIMObjectPath name, String propertyName, CIMValue cv)
			throws CIMException {
		_comp.setProperty(defaultVersion, defaultNameSpace, name, propertyName, cv, serverSecutrity);
	}

	public void setProperty(CIMObjectPath name, String propertyName)
			throws CIMException {
		// Setting a property needs a value in this handle; this overload always throws.
		throw new CIMException("Why set a NULL property?");
	}

	public Enumeration execQuery(CIMObjectPath name, String query,
			String queryLanguage) throws CIMException {
		return null;
	}

	public Enumeration associators(CIMObjectPath name) throws CIMException {
		return null;
	}

	public Enumeration associators(CIMObjectPath objectName, String assocClass,
			String resultClass, String role, String resultRole,
			boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) throws CIMException {
		// The flags are boxed, while the class, role and result filters pass through as strings.
		return _comp.associators(defaultVersion, defaultNameSpace, objectName, assocClass, resultClass, role, resultRole,
							new Boolean(includeQualifiers), new Boolean(includeClassOrigin), propertyList, serverSecutrity).elements();
	}

	public Enumeration associatorNames(CIMObjectPath object_name)
			throws CIMException {
		return null;
	}

	public Enumeration associatorNames(CIMObjectPath objectName, String assocClass,
			String resultClass, String role, String resultRole)
			throws CIMException {
		// The result filters go through as given, with no flags to box.
		return _comp.associatorNames(defaultVersion, defaultNameSpace, objectName, assocClass, resultClass, role, resultRole
									, serverSecutrity).elements();
	}

	public Enumeration references(CIMObjectPath name) throws CIMException {
		return null;
	}

	public Enumeration references(CIMObjectPath objectName, String resultClass, String role,
			boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) throws CIMException {
		return _comp.references(defaultVersion, defaultNameSpace, objectName, resultClass, role, new Boolean(includeQualifiers),
							new Boolean(includeClassOrigin), propertyList, serverSecutrity).elements();
	}

	public Enumeration referenceNames(CIMObjectPath name) throws CIMException {
		return null;
	}

	public Enumeration referenceNames(CIMObjectPath name, String resultClass, String role)
			throws CIMException {
		return _comp.referenceNames(defaultVersion, defaultNameSpace, name, resultClass, role, serverSecutrity).elements();
	}

	public void addCIMListener(CIMListener l) throws CIMException {
		// This handle doesn't support listeners or encryption: this method and the two after it
		// always throw CIMException.
		throw new CIMException("DataEntryObjectFactoryHandle why call this func: addCIMListener");
	}

	public void removeCIMListener(CIMListener l) throws CIMException {
		throw new CIMException("DataEntryObjectFactoryHandle why call this func: removeCIMListener");
	}

	public String encryptData(String clearData) throws CIMException {
		throw new CIMException("DataEntryObjectFactoryHandle why call this func: encryptData");
	}

	public BatchResult performBatchOperations(BatchHandle bc)
			throws CIMException {
		return null;
	}


	public CIMInstance getIndicationHandler(CIMListener cl)
			throws CIMException {
		return null;
	}

	// copies the path with the \root\cimv2 namespace
	private CIMObjectPath fixAbsObjectPath( CIMObjectPath op ){
		String hostname_str ="\\root\\cimv2";
		// Vector.clone makes a shallow copy, so the new path's key list can change without
		// touching the caller's, though the key objects are shared. For example, name CIM_Foo,
		// host h1 and namespace \interop give a path with name CIM_Foo, the same keys, host h1 and
		// namespace \root\cimv2.
		CIMObjectPath rtop = new CIMObjectPath( op.getObjectName(), ( Vector ) op.getKeys().clone() );
		rtop.setHost(op.getHost());
		rtop.setNameSpace(hostname_str);
		return rtop;
	}
}
