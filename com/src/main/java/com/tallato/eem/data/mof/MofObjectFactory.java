/*
 * Adapts a CIM object manager to the DataEntry interfaces. Most query methods wrap a key or value
 * as a CIM path, call the manager with the fixed version "2.0" and a default namespace, and wrap
 * what comes back as DataEntryKey, DataEntryProperty and related types. initialization must run
 * first, since it stores the cartridge, asks it for adaptors and builds the manager that most
 * methods dereference. New records live in a local table under a random key until commitNewRecord
 * sends them to the manager, and any key flagged temporary is served from that table. CIMException
 * and adaptor exceptions become DataEntryException through two private helpers; the adaptor helper
 * also posts device events.
 */
package com.tallato.eem.data.mof;

import com.ixrolio.optivity.ncs.NCS;
import com.tallato.eem.cartridge.DeviceCartridge;
import com.tallato.eem.cartridge.DeviceDataAdaptor;
import com.tallato.eem.cartridge.DeviceDataAdaptorCouldNotConnectException;
import com.tallato.eem.cartridge.DeviceDataAdaptorException;
import com.tallato.eem.cartridge.DeviceDataAdaptorLostConnectionException;
import com.tallato.eem.cartridge.DeviceDataAdaptorTimeoutException;
import com.tallato.eem.data.DataEntry;
import com.tallato.eem.data.pub.DataEntryClass;
import com.tallato.eem.data.pub.DataEntryDataType;
import com.tallato.eem.data.pub.DataEntryException;
import com.tallato.eem.data.pub.DataEntryKey;
import com.tallato.eem.data.pub.DataEntryMethod;
import com.tallato.eem.data.pub.DataEntryMethodArgument;
import com.tallato.eem.data.pub.DataEntryProperty;
import com.tallato.eem.data.pub.DataEntryQualifier;
import com.tallato.eem.data.pub.DataEntryQualifierType;
import com.tallato.eem.data.pub.DataEntryValue;
import com.tallato.eem.events.DeviceConnectionLostLambdaEvent;
import com.tallato.eem.events.DeviceTimeoutLambdaEvent;
import com.tallato.eem.gui.datasource.DataSourceException;
import com.tallato.eem.service.cartridge.mbean.CartridgeManager;
import com.tallato.eem.service.dataengine.cimom.CimomObjectManager;
import com.tallato.eem.service.dataengine.cimom.DataModelBean;
import com.tallato.eem.service.dataengine.impl.DataEngineException;
import com.tallato.eem.service.dataengine.impl.DataEntryObjectFactoryHandle;
import com.tallato.eem.util.StringUtilities;
import com.tallato.eem.util.locale.MessageCatalog;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.wbem.cim.CIMArgument;
import javax.wbem.cim.CIMClass;
import javax.wbem.cim.CIMDataType;
import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMQualifier;
import javax.wbem.cim.CIMQualifierType;
import javax.wbem.cim.CIMValue;

import org.wbemservices.wbem.cimom.ServerSecurity;

public class MofObjectFactory implements DataEntryObjectFactoryHandle {
	private String DEFAULT_CIM_NAME_SPACE_NAME = "localhost";
	/**
	 * Passed as the namespace argument to nearly every manager call; getQualifierType(String)
	 * writes its namespace, and since the object is shared by this instance that write is seen by
	 * every later call.
	 */
	private CIMNameSpace DEFAULT_CIM_NAME_SPACE = new CIMNameSpace(DEFAULT_CIM_NAME_SPACE_NAME, "/root/cimv2");
	/**
	 * Null until initialization or setObjectManager runs and set back to null by cleanup; almost
	 * every method dereferences it, so calls made in those gaps throw NullPointerException.
	 */
	private CimomObjectManager _comp = null;
	private String DEFAULT_CIM_VERSION = "2.0";
	/**
	 * Forwarded to CartridgeManager, MessageCatalog and the object manager so that they resolve
	 * classes and messages for this cartridge's driver.
	 */
	private String _driverID = "";
	/**
	 * Holds uncommitted records from createTempInstance, keyed by the random string stored as the
	 * key's temp key; entries leave only through deleteNewRecord, which commitNewRecord and
	 * deleteInstance both call.
	 */
	private Hashtable _tempInstanceCache = null;
	private DeviceCartridge _cartridge = null;
	private DeviceDataAdaptor[] _adaptors = null;

	/**
	 * initialization and loadDataModel branch on _runningMode; ENTERPRISEBEAN is the default and
	 * is used for any value other than STANDALONE.
	 */
	public final int STANDALONE = 1;
	public final int ENTERPRISEBEAN = 2;
	private int _runningMode = ENTERPRISEBEAN;
	/**
	 * Source of the temp keys that createTempInstance puts into _tempInstanceCache.
	 */
	private SecureRandom _random = null;

	public MofObjectFactory(String driverID) {
		_driverID = driverID;
		_tempInstanceCache = new Hashtable<>();
		_random = new SecureRandom();
	}

	// Take DataEntryValue as input and return DataEntryKey out
	public DataEntryKey compositeDataEntryKey(DataEntryValue deValue) {
		// Only values holding a CIMObjectPath produce a key; every other value yields null.
		Object cimo = deValue.getCIMValue().getValue();

		if (cimo instanceof CIMObjectPath) {
			CIMObjectPath cimobjectpath = (CIMObjectPath) cimo;
			cimobjectpath.getObjectName();
			DataEntryKey key = new DataEntryKey(cimobjectpath);
			// A path without a device key is flagged temporary, so later get and set calls look it
			// up in _tempInstanceCache instead of asking the manager.
			if (cimobjectpath.getDeviceKey() == null) {
				key.setIsTempObject(true);
			}
			return key;
		} else {
			return null;
		}
	}

	@Override
	public void setObjectManager(CimomObjectManager comp) {
		_comp = comp;
	}

	@Override
	public boolean hasDataModel(String classname) {
		if (_cartridge == null)
			return false;

		// Builds a lowercased name from the model path and the class name, with no "bean" suffix:
		// model path "a.b" and class "Disk" give "a.b.disk". Without a cartridge the answer is
		// false.
		String fullName = new String(_cartridge.getDataModelPath() + "." + classname).toLowerCase();

		Class dataModelClass = null;

		try {

			// A ClassNotFoundException and a null class both count as "no model"; only a loaded
			// class gives true.
			dataModelClass = CartridgeManager.getCurrent().loadClass(fullName, _driverID);
		} catch (ClassNotFoundException e) {

			return false;
		}

		if (dataModelClass == null)
			return false;

		return true;
	}

	public void setDriverID(String driverID) {
		_driverID = driverID;
	}

	/**
	 * Only the driver ID and manager are cleared; the cartridge, adaptors and temp records stay,
	 * and the manager must be set again before further queries.
	 */
	public void cleanup() {
		_driverID = "";
		_comp = null;
	}

	/**
	 * Must precede all other use. Any failure, including one from the cartridge, is rethrown as
	 * DataEngineException carrying only the original's toString text, with no chained cause.
	 */
	public void initialization(DeviceCartridge cartridge, int runningMode) throws DataEngineException {

		try {
			_runningMode = runningMode;
			_cartridge = cartridge;
			// Adaptors get this factory as their handle and are then shared with the manager built
			// below.
			_adaptors = cartridge.createDeviceDataAdaptor(this);

			if (_runningMode == STANDALONE) {

				_comp = new CimomObjectManager(this, _adaptors, CimomObjectManager.STANDALONE, _driverID);
			} else {
				_comp = new CimomObjectManager(this, _adaptors, CimomObjectManager.ENTERPRISEBEAN, _driverID);
			}
		} catch (Exception e) {
			throw new DataEngineException("MofObjectFactory can not be initialized. Error: " + e.toString());
		}
	}

	@Override
	public DeviceCartridge getCartridge() {
		return _cartridge;
	}

	@Override
	public InputStream loadResource(String resourceName) {
		InputStream stream = null;
		// Resolves through the cartridge's own class loader so that resources packaged with the
		// cartridge are found; needs initialization first, and any exception from the lookup
		// yields null.
		ClassLoader loader = _cartridge.getClass().getClassLoader();

		try {
			stream = loader.getResourceAsStream(resourceName);
		} catch (Exception e) {
		}
		return stream;
	}

	@Override
	public DeviceDataAdaptor[] getAdaptors() {
		return _adaptors;
	}

	public DataEntryKey[] enumInstanceNames(String className, int taskID) throws DataEntryException {
		// The path carries only the class name; the namespace is passed separately to the manager.
		CIMObjectPath cimObjectPath = new CIMObjectPath(className);

		CIMObjectPath[] cimInstanceObjectPathes;
		Vector cimInstanceObjectPathv;
		ServerSecurity cimSecurity = null;
		try {
			cimInstanceObjectPathv = _comp.enumerateInstanceNames(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE,
					cimObjectPath, cimSecurity);
		} catch (CIMException e) {
			throw handleCIMException(e);
		}

		// An empty result gives an empty array, never null.
		cimInstanceObjectPathes = new CIMObjectPath[cimInstanceObjectPathv.size()];

		cimInstanceObjectPathv.copyInto(cimInstanceObjectPathes);
		DataEntryKey[] Keys = new DataEntryKey[cimInstanceObjectPathv.size()];

		for (int i = 0; i < cimInstanceObjectPathv.size(); i++) {
			// Every returned path is overwritten with the backslash namespace form before being
			// wrapped.
			cimInstanceObjectPathes[i].setNameSpace("\\root\\cimv2");
			Keys[i] = new DataEntryKey(cimInstanceObjectPathes[i]);

		}
		return Keys;
	}

	public DataEntryProperty getProperty(DataEntryKey objectKey, String propertyName, boolean typeInfoOnly, int taskID)
			throws DataEntryException {
		ServerSecurity s = null;
		DataEntryProperty[] result = null;
		// Type-only requests first ask for the class definition filtered to this one property; if
		// the class lookup throws, null is returned rather than the exception.
		if (typeInfoOnly) {
			String[] classproperty = { propertyName };
			DataEntryClass cc = null;
			try {
				cc = getClass(objectKey.getClassName(), classproperty);
			} catch (DataEntryException e) {
				return null;
			}
			DataEntryProperty prop = cc.getProperty(propertyName);
			if (prop != null) {
				return prop;
			} // otherwise fall through and ask the object manager for the property
		}

		// Temporary keys never reach the manager: the property comes from the cached record, or
		// null when no record is stored under the temp key.
		if (objectKey.isTempObject()) {
			DataEntry nci = (DataEntry) _tempInstanceCache.get(objectKey.getTempKey());

			if (nci != null) {
				return nci.getProperty(propertyName);
			} else {
				return null;
			}
		}

		try {
			CIMObjectPath cp = objectKey.getCIMObjectPath();
			// The path's missing device key is filled from the key's own device key, and an empty
			// namespace is set to the default, before the manager is asked.
			if (cp.getDeviceKey() == null) {
				cp.setDeviceKey(objectKey.getDeviceKey());
			}

			if (cp.getNameSpace().length() == 0)
				cp.setNameSpace(DEFAULT_CIM_NAME_SPACE.getNameSpace());

			String[] propertyNames = { propertyName };
			result = _comp.getDataEntryProperty(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, cp, propertyNames, s);
		} catch (CIMException e) {
			throw handleCIMException(e);
		} catch (DeviceDataAdaptorException de) {
			throw handleDeviceDataAdaptorException(de);
		}

		// Only the first property of the manager's answer is returned, since just one name was
		// requested.
		if (result != null)
			return result[0];
		else
			return null;
	}

	public DataEntryQualifier[] getPropertyQualifiers(DataEntryKey objectKey, String propertyName, int taskID)
			throws DataEntryException {
		ServerSecurity s = null;
		DataEntryQualifier[] result = null;
		String real = propertyName;
		// An indexed name is reduced to its base property: "Ports[3]" becomes "Ports". Qualifiers
		// belong to the whole property, not one element.
		if (propertyName.endsWith("]")) {
			real = new String(propertyName.substring(0, propertyName.indexOf("[")));
		}

		if (objectKey.isTempObject()) {
			DataEntry nci = (DataEntry) _tempInstanceCache.get(objectKey.getTempKey());

			if (nci == null)
				return null;

			DataEntryProperty p = nci.getProperty(real);
			result = p.getQualifiers();
			return result;
		}

		try {
			CIMObjectPath cp = objectKey.getCIMObjectPath();

			if (cp.getNameSpace().length() == 0)
				cp.setNameSpace(DEFAULT_CIM_NAME_SPACE.getNameSpace());

			// Each CIM qualifier is wrapped in the same order the manager returned it.
			CIMQualifier[] cqs = _comp.getPropertyQualifiers(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, cp, real, s);
			result = new DataEntryQualifier[cqs.length];
			for (int i = 0; i < cqs.length; i++) {
				result[i] = new DataEntryQualifier(cqs[i]);
			}
			return result;
		} catch (CIMException e) {
			throw handleCIMException(e);
		}
	}

	public DataEntryKey setProperty(DataEntryKey objectKey, String propertyName, DataEntryValue value, int taskID)
			throws DataEntryException {

		// A temporary record is changed in place and marked dirty, which is what makes
		// commitNewRecord include it; the same key is returned.
		if (objectKey.isTempObject()) {
			DataEntry nci = (DataEntry) _tempInstanceCache.get(objectKey.getTempKey());

			if (nci != null) {
				DataEntryProperty p = nci.getProperty(propertyName);
				p.setValue(value);
				p.setIsDirty(true);
				return objectKey;
			} else {
				return null;
			}
		}

		try {
			CIMObjectPath cimObjectPath = objectKey.getCIMObjectPath();
			CIMValue cimvalue = value.getCIMValue();
			// The manager may hand back a different path after the update, so a new key is built
			// from it and given the old key's device key.
			CIMObjectPath newCIMKey = _comp.setProperty(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, cimObjectPath,
					propertyName, cimvalue);
			DataEntryKey newDataEntryKey = new DataEntryKey(newCIMKey);
			newDataEntryKey.SetDeviceKey(objectKey.getDeviceKey());
			return newDataEntryKey;
		} catch (CIMException e) {
			throw handleCIMException(e);
		}
	}

	public DataEntryKey setProperties(DataEntryKey objectKey, String[] propertyNames, DataEntryValue[] values,
			int taskID) throws DataEntryException {

		if (objectKey.isTempObject()) {
			DataEntry nci = (DataEntry) _tempInstanceCache.get(objectKey.getTempKey());

			if (nci != null) {
				for (int i = 0; i < propertyNames.length; i++) {
					String realName = propertyNames[i];
					int index = 0;
					// An indexed name sets one element: "Ports[3]" gives realName "Ports" and
					// index 3, so values[i] goes into element 3. A non-numeric index throws
					// NumberFormatException.
					if (realName.indexOf("[") > -1) {
						realName = new String(propertyNames[i].substring(0, propertyNames[i].indexOf("[")));
						String indexS = new String(propertyNames[i].substring(propertyNames[i].indexOf("[") + 1,
								propertyNames[i].indexOf("]")));

						index = (new Integer(indexS)).intValue();
						DataEntryProperty p = nci.getProperty(realName);

						p.setValue(values[i], index);
						p.setIsDirty(true);
					} else {
						DataEntryProperty p = nci.getProperty(realName);
						p.setValue(values[i]);
						p.setIsDirty(true);
					}
				}
				return objectKey;
			} else {
				return null;
			}
		}

		try {
			CIMObjectPath cimObjectPath = objectKey.getCIMObjectPath();
			// Names and values are paired by position; the conversion loop runs over values, so
			// both arrays must have the same length.
			CIMValue[] cimvalues = new CIMValue[values.length];
			for (int i = 0; i < values.length; i++) {
				cimvalues[i] = values[i].getCIMValue();
			}
			CIMObjectPath newCIMKey = _comp.setProperties(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, cimObjectPath,
					propertyNames, cimvalues);
			DataEntryKey newDataEntryKey = new DataEntryKey(newCIMKey);
			newDataEntryKey.SetDeviceKey(objectKey.getDeviceKey());
			return newDataEntryKey;
		} catch (CIMException e) {
			throw handleCIMException(e);
		}
	}

	public DataEntry createInstance(String className, String[] propertyList) throws DataEntryException {
		CIMInstance ci = new CIMInstance();
		ci.setClassName(className);
		CIMObjectPath cimObjectPath = new CIMObjectPath(className, DEFAULT_CIM_NAME_SPACE.getNameSpace());
		ServerSecurity s = null;
		CIMClass c = null;
		try {
			// Fetches the class definition restricted to propertyList (null means no restriction),
			// so the new instance has only those properties.
			c = _comp.getClass(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, cimObjectPath, new Boolean(false),
					new Boolean(true), new Boolean(true), propertyList, s);

		} catch (CIMException e) {
			throw handleCIMException(e);
		}
		Vector properties = c.getProperties();

		// clone every property of the class
		Vector clonedProps = new Vector();
		for (int i = 0; i < properties.size(); i++) {

			CIMProperty cp = (CIMProperty) properties.elementAt(i);

			// For a reference property, the path held in its value is given the backslash
			// namespace and the referenced class name before the property is cloned.
			if (cp.isReference()) {
				CIMValue cv = cp.getValue();
				CIMObjectPath cop = (CIMObjectPath) cv.getValue();
				cop.setNameSpace("\\root\\cimv2");
				cop.setObjectName(cv.getType().getRefClassName());
			}

			// Each property goes through the manager's cloneProperty before it is attached to the
			// new instance.
			clonedProps.addElement(_comp.cloneProperty(cp));
		}
		ci.setProperties(clonedProps);
		ci.setQualifiers(c.getQualifiers());

		// The key comes from the instance's own path and is not flagged temporary;
		// createTempInstance adds that flag.
		DataEntryKey key = new DataEntryKey(ci.getObjectPath());
		return new MofInstance(key, ci);
	}

	@Override
	public DataEntryClass getDataEntryClass(String className) throws DataEntryException {
		CIMObjectPath cimObjectPath = new CIMObjectPath(className, DEFAULT_CIM_NAME_SPACE.getNameSpace());
		ServerSecurity s = null;
		CIMClass c = null;
		String[] propertyList = null;
		try {
			// Same class fetch as createInstance but with no property filter, so the MofClass
			// holds every property.
			c = _comp.getClass(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, cimObjectPath, new Boolean(false),
					new Boolean(true), new Boolean(true), propertyList, s);

		} catch (CIMException e) {
			throw handleCIMException(e);
		}
		return new MofClass(c);
	}

	@Override
	public DataEntry createDataEntry(String className, String[] propertyList) throws DataEntryException {
		DataEntry ci = null;
		ci = createInstance(className, propertyList);
		return ci;
	}

	@Override
	public String getDriverID() {
		return _driverID;
	}

	public DataEntryProperty[] getProperties(DataEntryKey instanceKey, String[] propertyNames, int taskID)
			throws DataEntryException {
		ServerSecurity s = null;
		DataEntryProperty[] result = null;

		// For a temporary record, the result has one slot per requested name; names not found stay
		// null, and found properties are marked dirty.
		if (instanceKey.isTempObject()) {
			DataEntry nci = (DataEntry) _tempInstanceCache.get(instanceKey.getTempKey());

			if (nci == null)
				return null;

			result = new DataEntryProperty[propertyNames.length];
			for (int i = 0; i < propertyNames.length; i++) {
				result[i] = nci.getProperty(propertyNames[i]);
				if (result[i] != null)
					result[i].setIsDirty(true);
			}
			return result;
		}

		try {
			CIMObjectPath cp = instanceKey.getCIMObjectPath();

			if (cp.getNameSpace().length() == 0)
				cp.setNameSpace(DEFAULT_CIM_NAME_SPACE.getNameSpace());

			result = _comp.getDataEntryProperty(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, cp, propertyNames, s);
		} catch (DeviceDataAdaptorTimeoutException er) {
			// retry once after a timeout
			try {
				CIMObjectPath cp = instanceKey.getCIMObjectPath();

				if (cp.getNameSpace().length() == 0)
					cp.setNameSpace(DEFAULT_CIM_NAME_SPACE.getNameSpace());

				result = _comp.getDataEntryProperty(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, cp, propertyNames, s);
			} catch (CIMException e) {
				throw handleCIMException(e);
			} catch (DeviceDataAdaptorException de) {
				throw handleDeviceDataAdaptorException(de);
			}
		} catch (CIMException e) {
			throw handleCIMException(e);
		} catch (DeviceDataAdaptorException de) {
			throw handleDeviceDataAdaptorException(de);
		}

		return result;
	}

	public void discardPropertyFromCache(DataEntryKey key, String propertyName) {
		// For a temporary record, the property array is rebuilt without every property whose name
		// equals propertyName exactly (case-sensitive).
		if (key.isTempObject()) {
			DataEntry nci = (DataEntry) _tempInstanceCache.get(key.getTempKey());

			if (nci != null) {
				DataEntryProperty[] props = nci.getProperties();
				Vector temp = new Vector();
				for (int i = 0; i < props.length; i++) {
					DataEntryProperty prop = props[i];

					if (!prop.getName().equals(propertyName)) {
						temp.addElement(prop);
					}
				}
				DataEntryProperty[] newProps = new DataEntryProperty[temp.size()];
				temp.copyInto(newProps);
				nci.setProperties(newProps);
			}
			return;
		}

		CIMObjectPath cp = key.getCIMObjectPath();

		// Non-temporary keys get the default namespace if theirs is empty, as the manager lookups
		// elsewhere do.
		if (cp.getNameSpace().length() == 0)
			cp.setNameSpace(DEFAULT_CIM_NAME_SPACE.getNameSpace());

		_comp.discardPropertyFromCache(cp, propertyName);
	}

	public DataEntryQualifierType getQualifierType(DataEntryKey objectKey) throws DataEntryException {
		// Unlike the String overload, the key's path is used as given and the shared namespace is
		// not touched.
		CIMObjectPath opath = objectKey.getCIMObjectPath();
		ServerSecurity s = null;
		CIMQualifierType cqType = null;
		try {
			cqType = _comp.getQualifierType(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, opath, s);
		} catch (CIMException e) {
			throw handleCIMException(e);
		}
		return new DataEntryQualifierType(cqType);
	}

	/**
	 * the propertyName is composed like following: propertyname[index-number] MOF provider should not invoke this
	 * method when the property is not in the defined list. or else it will throw DataEntryException.
	 */
	public DataEntryDataType getPropertyType(DataEntryKey objectKey, String propertyName) throws DataEntryException {
		CIMObjectPath opath = objectKey.getCIMObjectPath();
		ServerSecurity s = null;
		String realName = null;
		boolean indexed = false;
		// "Ports[3]" is looked up as "Ports" and flagged indexed; a name without a trailing "]" is
		// used whole.
		if (propertyName.endsWith("]")) {
			realName = new String(propertyName.substring(0, propertyName.indexOf("[")));
			indexed = true;
		} else {
			realName = propertyName;
		}
		String[] properties = { realName };
		CIMClass cclass = null;
		try {
			cclass = _comp.getClass(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, opath, new Boolean(false),
					new Boolean(false), new Boolean(false), properties, s);

			// A null class answer gives null, but a class lacking the property throws with level
			// "View Spec".
			if (cclass == null)
				return null;

			CIMProperty cp = cclass.getProperty(realName);

			if (cp == null) {
				DataEntryException e = new DataEntryException(
						"Can not find the property required by the data reference from data schema.  Property name is "
								+ propertyName,
						"View Spec");
				throw e;
			}

			CIMDataType cimtype = cp.getType();
			CIMDataType realtype = null;
			// For an indexed name the element's simple type is returned instead of the array type,
			// so an array property read at one index reports a scalar type.
			if (indexed) {
				realtype = new CIMDataType(CIMDataType.findSimpleType(cimtype.getType()));
			} else {
				realtype = cimtype;
			}
			return new DataEntryDataType(realtype);
		} catch (CIMException e) {
			throw handleCIMException(e);
		}
	}

	public DataEntryMethodArgument[] invokeMethod(DataEntryKey objectKey, String methodName,
			DataEntryMethodArgument[] inParams, int taskID) throws DataEntryException {
		// Methods cannot run on unsaved temporary records; null is returned without calling the
		// manager.
		if (objectKey.isTempObject())
			return null;

		CIMArgument[] inputs = null;
		if (inParams != null) {
			inputs = new CIMArgument[inParams.length];
			for (int i = 0; i < inParams.length; i++) {
				inputs[i] = inParams[i].getCIMArgument();
			}
		}

		CIMArgument[] cimReturn = null;
		CIMObjectPath path = null;
		String className = null;
		// A qualified name targets another class: "Disk.Reset" gives class "Disk" and method
		// "Reset".
		if (methodName.indexOf(".") > -1) {
			className = new String(methodName.substring(0, methodName.indexOf(".")));
			methodName = new String(methodName.substring(methodName.indexOf(".") + 1));
		} else {
			className = objectKey.getClassName();
		}
		// The instance path is used only when the target class equals the key's class; otherwise a
		// class-only path in "/root/cimv2" is built, so the call is not bound to this instance.
		if (className.equals(objectKey.getClassName())) {
			path = objectKey.getCIMObjectPath();
		} else {
			path = new CIMObjectPath(className, "/root/cimv2");
		}

		try {
			cimReturn = _comp.invokeMethod(DEFAULT_CIM_NAME_SPACE, path, methodName, inputs);
		} catch (CIMException e) {
			throw handleCIMException(e);
		} catch (DeviceDataAdaptorException e) {
			throw handleDeviceDataAdaptorException(e);
		}

		DataEntryMethodArgument[] result = null;
		// Slot 0 of the answer is flagged as the return code and the remaining slots as output
		// parameters. A null or empty answer leaves the result null.
		if (cimReturn != null) {
			if (cimReturn.length > 0) {
				result = new DataEntryMethodArgument[cimReturn.length];
				CIMArgument cimMethodReturn = cimReturn[0];
				DataEntryMethodArgument deargu = new DataEntryMethodArgument(cimMethodReturn);
				deargu.setIsReturncode(true);
				result[0] = deargu;
			}
			for (int i = 1; i < cimReturn.length; i++) {
				CIMArgument outparam = cimReturn[i];
				DataEntryMethodArgument deargu = new DataEntryMethodArgument(outparam);
				deargu.setIsReturncode(false);
				result[i] = deargu;
			}
		}
		return result;
	}

	public DataEntryKey[] associatorNames(DataEntryKey objectKey, String assocClass, String resultClass, String role,
			String resultRole) throws DataEntryException {
		// Temporary records have no associations in the manager, so null is returned.
		if (objectKey.isTempObject())
			return null;

		CIMObjectPath opath = null;
		if (objectKey != null)
			opath = objectKey.getCIMObjectPath();

		ServerSecurity s = null;
		Vector objectPaths = null;
		DataEntryKey[] keys = null;
		try {
			objectPaths = _comp.associatorNames(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, opath, assocClass,
					resultClass, role, resultRole, s);
		} catch (CIMException e) {
			throw handleCIMException(e);
		}

		// A null answer from the manager yields null, not an empty array.
		if (objectPaths != null) {
			keys = new DataEntryKey[objectPaths.size()];
			for (int i = 0; i < keys.length; i++) {
				CIMObjectPath temppaths = (CIMObjectPath) (objectPaths.elementAt(i));
				keys[i] = new DataEntryKey(temppaths);
			}
		}

		return keys;
	}

	public DataEntryKey[] referenceNames(DataEntryKey objectKey, String resultClass, String role)
			throws DataEntryException {
		// Same handling as associatorNames: temporary keys give null and a null vector gives null
		// keys.
		if (objectKey.isTempObject())
			return null;

		CIMObjectPath opath = null;
		if (objectKey != null)
			opath = objectKey.getCIMObjectPath();

		ServerSecurity s = null;
		Vector objectPaths = null;
		DataEntryKey[] keys = null;
		try {
			objectPaths = _comp.referenceNames(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, opath, resultClass, role,
					s);
		} catch (CIMException e) {
			throw handleCIMException(e);
		}

		if (objectPaths != null) {
			keys = new DataEntryKey[objectPaths.size()];
			for (int i = 0; i < keys.length; i++) {
				CIMObjectPath temppaths = (CIMObjectPath) (objectPaths.elementAt(i));
				keys[i] = new DataEntryKey(temppaths);
			}
		}
		return keys;
	}

	public DataEntryClass getClass(String className, String[] propertyList) throws DataEntryException {
		DataEntryClass result = null;
		ServerSecurity s = null;
		// A null class answer gives null rather than an exception.
		CIMObjectPath opath = new CIMObjectPath(className, "/root/cimv2");
		try {
			CIMClass cclass = _comp.getClass(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, opath, new Boolean(false),
					new Boolean(true), new Boolean(true), propertyList, s);
			if (cclass != null) {
				result = new MofClass(cclass);
			}
			return result;
		} catch (CIMException e) {
			throw handleCIMException(e);
		}
	}

	public DataEntryKey[] enumClassNames(DataEntryKey className) throws DataEntryException {
		DataEntryKey[] result = null;
		ServerSecurity s = null;
		CIMObjectPath opath = className.getCIMObjectPath();
		try {
			// Each returned path becomes one key, in the manager's order.
			Vector cclassV = _comp.enumerateClassNames(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, opath,
					new Boolean(true), s);
			result = new DataEntryKey[cclassV.size()];
			for (int i = 0; i < cclassV.size(); i++) {
				result[i] = new DataEntryKey((CIMObjectPath) cclassV.elementAt(i));
			}
			return result;
		} catch (CIMException e) {
			throw handleCIMException(e);
		}
	}

	@Override
	public DataEntryQualifierType getQualifierType(String typeName) throws DataEntryException {
		CIMObjectPath opath = new CIMObjectPath(typeName);
		ServerSecurity s = null;
		CIMQualifierType cqType = null;
		// Overwrites the namespace on the shared default object, which every later call that
		// passes DEFAULT_CIM_NAME_SPACE will see.
		DEFAULT_CIM_NAME_SPACE.setNameSpace("/root/cimv2");
		try {
			cqType = _comp.getQualifierType(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, opath, s);
		} catch (CIMException e) {
			throw handleCIMException(e);
		}
		return new DataEntryQualifierType(cqType);
	}

	public void discardTempCache(int taskID) {
		// taskID is ignored here; the manager's whole temp cache is cleared.
		_comp.discardTempCache();
	}

	public void discardClassFromTempCache(String classname, boolean withAssoc, int taskID) {
		_comp.discardClassFromTempCache(classname, withAssoc);
	}

	public void discardInstanceFromTempCache(DataEntryKey key, boolean objectNeedsRefresh, int taskID) {
		if (key != null) {
			// Passes the key's path and the refresh flag on to the manager; a null key does
			// nothing.
			_comp.discardClassFromTempCache(key.getCIMObjectPath(), objectNeedsRefresh);
		}
	}

	public void discardInstanceFromCache(DataEntryKey key) {
		if (key != null) {
			_comp.discardInstanceFromCache(key.getCIMObjectPath());
		}
	}

	public DataEntryKey createTempInstance(String name, int taskID) throws DataEntryException {
		// Builds a blank instance with every property of the class, then marks its key temporary
		// and files it under a fresh random string.
		DataEntry nic = createInstance(name, null);
		DataEntryKey key = nic.getKey();

		// The random int is stored in decimal text, e.g. -123456 becomes "-123456"; if the same
		// number came up again, put would replace the earlier record under that key.
		String gKey = (new Integer(_random.nextInt())).toString();
		key.setTempKey(gKey);
		if (key != null) {
			key.setIsTempObject(true);
			_tempInstanceCache.put(gKey, nic);
		}
		return key;

	}

	public boolean deleteNewRecord(DataEntryKey key, int taskID) {
		if (key == null)
			return false;

		// True only when an entry was actually removed; keys never stored return false.
		if (_tempInstanceCache.remove(key.getTempKey()) != null)
			return true;

		return false;
	}

	public void deleteInstance(DataEntryKey key, int taskID) throws DataEntryException {
		// A temporary record is only dropped locally; any other key is deleted through the
		// manager.
		if (key.isTempObject()) {
			deleteNewRecord(key, taskID);
		} else {
			ServerSecurity s = null;
			CIMObjectPath cimObjectPath = key.getCIMObjectPath();
			try {
				_comp.deleteInstance(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, cimObjectPath, s);
			} catch (CIMException e) {
				throw handleCIMException(e);
			}
		}
		// Both branches then clear the key from the manager's temp cache, without requesting a
		// refresh.
		discardInstanceFromTempCache(key, false, taskID);
	}

	public DataEntryKey commitNewRecord(DataEntryKey key, int taskID) throws DataEntryException {
		// Only temporary keys can be committed; any other key yields null.
		if (key.isTempObject() == false)
			return null;

		ServerSecurity s = null;

		MofInstance nci = (MofInstance) _tempInstanceCache.get(key.getTempKey());
		CIMObjectPath cp = key.getCIMObjectPath();

		if (cp.getNameSpace().length() == 0)
			cp.setNameSpace(DEFAULT_CIM_NAME_SPACE.getNameSpace());

		CIMInstance ci = nci.getCIMInstance();
		CIMObjectPath op = ci.getObjectPath();

		// Only dirty properties and key properties that hold a value are sent. For example, a key
		// Name with a value, a dirty Speed and an untouched Desc send Name and Speed. This
		// replaces the cached instance's own property list.
		Vector propertiesV = ci.getProperties();
		CIMProperty[] properties = new CIMProperty[propertiesV.size()];
		propertiesV.copyInto(properties);
		propertiesV = new Vector();
		for (int i = 0; i < properties.length; i++) {
			if (properties[i].isDirty()) {
				propertiesV.add(properties[i]);
			} else {
				// key properties that hold a value are sent even when not dirty
				if (properties[i].isKey() && properties[i].getValue() != null) {
					propertiesV.add(properties[i]);
				}
			}
		}
		ci.setProperties(propertiesV);
		CIMObjectPath newop = null;
		try {
			// The instance's own path is sent, not the key's path that was namespace-defaulted
			// above.
			newop = _comp.createInstance(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, op, ci, s);
		} catch (CIMException e) {
			throw handleCIMException(e);
		}

		// The local record is dropped only after the create succeeds, so if the create throws, it
		// stays cached and can be committed again.
		deleteNewRecord(key, taskID);
		if (newop == null) {
			return null;
		} else {
			return new DataEntryKey(newop);
		}
	}

	public DataEntryKey FindRecordByName(String className, String instanceName, int taskID) throws DataEntryException {
		// The class-only key makes invokeMethod run FindByInstanceName at class level, since its
		// class name matches className.
		CIMObjectPath cpath = new CIMObjectPath(className, "/root/cimv2");
		DataEntryKey tempKey = new DataEntryKey(cpath);

		// transform the instance name from the device name to the key name

		try {
			DataEntryClass deClass = getClass(className, null);
			// The class must declare FindByInstanceName; without it the error carries the
			// view-spec error code.
			DataEntryMethod demethod = deClass.getMethod("FindByInstanceName");
			if (demethod == null) {
				throw new DataEntryException("Required method is not defined in class of " + className,
						DataSourceException.ERROR_IN_VIEWSPEC);
			}

			// The qualifier names a property whose Values and ValueMap qualifiers translate a
			// display name into the name the method expects; without that chain the name is passed
			// unchanged.
			DataEntryQualifier qualifer = demethod.getQualifier("InstanceNameProperty");
			if (qualifer != null) {
				String propertyName = (String) qualifer.getValue().getValue();

				DataEntryProperty instanceProperty = deClass.getProperty(propertyName);

				if (instanceProperty != null) {
					DataEntryQualifier valuesQ = instanceProperty.getQualifier("Values");
					DataEntryQualifier valueMapsQ = instanceProperty.getQualifier("ValueMap");

					if ((valuesQ != null) && (valueMapsQ != null)) {
						String[] values = (String[]) valuesQ.getValue().getArrayValue();
						String[] valueMaps = (String[]) valueMapsQ.getValue().getArrayValue();

						if ((values != null) && (valueMaps != null)) {
							// localize the Values entries
							for (int j = 0; j < values.length; j++) {
								String valueValue = values[j];
								String loValue = "";
								if (valueValue.indexOf("#") > -1) {
									StringTokenizer tokens = new StringTokenizer(valueValue, "#");
									while (tokens.hasMoreTokens()) {
										String token = tokens.nextToken();
										String loToken = MessageCatalog.getCurrent().resolve(true, token, _driverID);
										if (loToken != null) {
											loValue = loValue + loToken;
										} else {
											loValue = loValue + token;
										}
									}
								} else {
									loValue = valueValue;
								}
								values[j] = loValue;
							}

							// The first match wins. An entry ending in "*" matches on the text
							// before ":", and its ValueMap prefix replaces the caller's prefix:
							// Values "Port:*", ValueMap "P:*" and name "Port:7" give "P:7". Other
							// entries must match whole, ignoring case, and are replaced by their
							// ValueMap entry.
							if (instanceName != null) {
								for (int i = 0; i < values.length; i++) {
									String valueName = values[i];
									if (valueName.endsWith("*")) {
										String prefix = new String(valueName.substring(0, valueName.indexOf(":")));

										String valuePrefix = new String(
												instanceName.substring(0, instanceName.indexOf(":")));
										String valueContent = new String(
												instanceName.substring(instanceName.indexOf(":") + 1));

										String mapPrefix = new String(
												valueMaps[i].substring(0, valueMaps[i].indexOf(":")));

										if (valuePrefix.equals(prefix)) {

											instanceName = new String(mapPrefix + ":" + valueContent);
											break;
										}
									} else if (valueName.equalsIgnoreCase(instanceName)) {

										instanceName = valueMaps[i];
										break;
									}
								}
							}
						}
					}
				}
			}

			// The possibly translated name is passed as the single string argument "InstanceName".
			DataEntryMethodArgument inName = new DataEntryMethodArgument("InstanceName",
					new DataEntryValue(instanceName, DataEntryDataType.STRING_TYPE));
			DataEntryMethodArgument[] inParas = { inName };
			DataEntryMethodArgument[] methodReturn = null;

			methodReturn = invokeMethod(tempKey, "FindByInstanceName", inParas, taskID);

			if (methodReturn == null) {
				return null;
			}

			DataEntryMethodArgument returncode = methodReturn[0];
			if (returncode.isReturncode()) {
				// the return code value is not checked
			}

			// The found instance is expected in the first output argument, whose value holds a
			// DataEntryKey; an answer with only a return code gives null.
			DataEntryMethodArgument reference = methodReturn.length > 1 ? methodReturn[1] : null;

			if (reference == null) {
				return null;
			} else {
				DataEntryValue referenceData = reference.getValue();
				DataEntryKey key = (DataEntryKey) referenceData.getValue();
				if (key != null) {
					return key;
				}
			}
		} catch (DataEntryException e) {
			throw e;
		}
		return null;
	}

	public DataEntryKey[] enumInstances(String className, String[] fieldNames, int taskID) throws DataEntryException {

		DataEntry[] entries = null;
		CIMObjectPath cimObjectPath = new CIMObjectPath(className);

		Vector dataEntryV = null;
		try {
			// Fetches whole entries limited to fieldNames, which lets each key carry its display
			// name without a second request.
			dataEntryV = _comp.enumInstances(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, cimObjectPath, true,
					fieldNames);
		} catch (CIMException e) {
			throw this.handleCIMException(e);
		} catch (DeviceDataAdaptorException e) {
			throw this.handleDeviceDataAdaptorException(e);
		}

		DataEntryKey[] Keys = null;
		if (dataEntryV != null) {
			Keys = new DataEntryKey[dataEntryV.size()];
			entries = new DataEntry[dataEntryV.size()];
			dataEntryV.copyInto(entries);
			// Keys keep the manager's order; a key gets an element name only when its entry has an
			// ElementName property.
			for (int i = 0; i < entries.length; i++) {
				Keys[i] = entries[i].getKey();
				DataEntryProperty p = entries[i].getProperty("ElementName");
				if (p != null) {
					Keys[i].setElementName((String) p.getValue().getValue());
				}
			}
		}
		return Keys;
	}

	/**
	 * a) load data model b) provide a mean to load the sub-class data model class.
	 **/
	@Override
	public DataEntryClass[] loadDataModel(String classname)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		DataEntryClass[] result = null;

		if (_cartridge == null)
			return result;
		String modelPath = _cartridge.getDataModelPath();
		// Data model classes carry a "bean" suffix and are lowercased with English rules: path
		// "a.b" and class "Disk" give "a.b.diskbean". Without a cartridge the result is null.
		String fullName = StringUtilities.toEnglishLowerCase(modelPath + "." + classname + "bean");
		Class dataModelClass = null;
		// In enterprise mode the class comes from CartridgeManager for this driver; in standalone
		// mode it comes from this factory's own class loader.
		if (_runningMode == ENTERPRISEBEAN) {
			dataModelClass = CartridgeManager.getCurrent().loadClass(fullName, _driverID);
		} else
		{
			dataModelClass = this.getClass().getClassLoader().loadClass(fullName);
		}

		DataModelBean datamodel = (DataModelBean) dataModelClass.newInstance();
		// Each model bean gets this factory as its data engine handle before its class is read.
		datamodel.setDataEngineHandle(this);
		String[] allSubClassNames = datamodel.getSubClassNames();
		// Slot 0 holds the requested class. Slots 1 to n are filled only for "NameSpace_top" and
		// stay null otherwise.
		result = new DataEntryClass[allSubClassNames.length + 1];
		result[0] = datamodel.getDataEntryClass();

		// only the terminated class "NameSpace_top" needs to load its subclasses
		if (classname.equals("NameSpace_top")) {
			for (int i = 0; i < allSubClassNames.length; i++) {
				String subClassFullname = new String(modelPath + "." + allSubClassNames[i] + "bean").toLowerCase();
				if (!subClassFullname.startsWith("CIM_")) {
					Class subDataModelClass = null;
					if (_runningMode == ENTERPRISEBEAN) {
						subDataModelClass = CartridgeManager.getCurrent().loadClass(subClassFullname, _driverID);
					} else {
						subDataModelClass = this.getClass().getClassLoader().loadClass(subClassFullname);
					}
					// If a subclass bean cannot be created, the exception is dropped and its slot
					// stays null; a class-loading failure, however, propagates.
					try {
						DataModelBean subDataModel = (DataModelBean) subDataModelClass.newInstance();
						subDataModel.setDataEngineHandle(this);
						result[i + 1] = subDataModel.getDataEntryClass();
					} catch (Exception e) {
						e.toString();
					}
				}
			}
		}
		return result;
	}

	public DataEntryKey[] references(DataEntryKey objectKey, String resultClass, String role, String[] propertyList,
			int taskID) throws DataEntryException {
		// A null key is allowed and sends a null path to the manager; a temporary key returns
		// null.
		CIMObjectPath opath = null;
		if (objectKey != null) {
			if (objectKey.isTempObject())
				return null;
			opath = objectKey.getCIMObjectPath();
		}

		DataEntryKey[] keys = null;
		Vector dataEntryV = null;
		try {
			dataEntryV = _comp.intreferences(DEFAULT_CIM_NAME_SPACE, opath, resultClass, role, true, true,
					propertyList);
		} catch (CIMException e) {
			throw this.handleCIMException(e);
		} catch (DeviceDataAdaptorException e) {
			throw this.handleDeviceDataAdaptorException(e);
		}

		// As in enumInstances, each key takes its ElementName value as element name when that
		// property exists.
		if (dataEntryV != null) {
			keys = new DataEntryKey[dataEntryV.size()];
			DataEntry[] entries = new DataEntry[dataEntryV.size()];
			dataEntryV.copyInto(entries);
			for (int i = 0; i < entries.length; i++) {
				keys[i] = entries[i].getKey();
				DataEntryProperty p = entries[i].getProperty("ElementName");
				if (p != null) {
					keys[i].setElementName((String) p.getValue().getValue());
				}
			}
		}
		return keys;

	}

	public String associatorClasses(String associationName, String resultRole, int taskID) throws DataEntryException {
		ServerSecurity ss = null;
		String result = null;

		// this CIMObject path is for calling getClass(CIMObjectPath) of the CIMOM
		CIMObjectPath op = new CIMObjectPath(associationName, "root/cimv2");
		CIMClass cc = null;
		try {
			cc = _comp.getClass(DEFAULT_CIM_VERSION, DEFAULT_CIM_NAME_SPACE, op, new Boolean(false), new Boolean(true),
					new Boolean(true), null, ss);
		} catch (CIMException e) {

			throw this.handleCIMException(e);
		}

		CIMProperty pp = null;
		Vector psV = cc.getProperties();
		CIMProperty[] ps = new CIMProperty[psV.size()];
		psV.copyInto(ps);

		// Scans the property declarations in order for a reference property named resultRole and
		// returns the class it refers to, or null if there is none. The loop stops at the first
		// name match even when its type is not a reference type.
		for (int i = 0; i < ps.length; i++) {
			if (ps[i].isReference()) {
				// use the class referenced by the first reference property named resultRole
				if (ps[i].getName().equals(resultRole)) {
					CIMDataType type = ps[i].getValue().getType();
					if (type.isReferenceType()) {
						result = type.getRefClassName();
					}
					break;
				}
			}
		}

		return result;

	}

	public DataEntryKey[] associators(DataEntryKey objectKey, String associationName, String matchRole,
			String resultRole, String[] propertyList, int taskID) throws DataEntryException {
		CIMObjectPath opath = null;
		if (objectKey != null) {
			if (objectKey.isTempObject())
				return null;
			opath = objectKey.getCIMObjectPath();
		}
		// Unlike references, a null key gives null instead of querying with a null path.
		if (opath == null)
			return null;

		DataEntryKey[] keys = null;
		Vector dataEntryV = null;
		try {
			dataEntryV = _comp.intassociators(DEFAULT_CIM_NAME_SPACE, opath, associationName, null, matchRole,
					resultRole, true, true, propertyList);
		} catch (CIMException e) {
			throw this.handleCIMException(e);
		} catch (DeviceDataAdaptorException de) {
			throw handleDeviceDataAdaptorException(de);
		} catch (Exception e) {
			throw new DataEntryException(e.getMessage());
		}

		if (dataEntryV != null) {
			keys = new DataEntryKey[dataEntryV.size()];
			DataEntry[] entries = new DataEntry[dataEntryV.size()];
			dataEntryV.copyInto(entries);
			for (int i = 0; i < entries.length; i++) {
				keys[i] = entries[i].getKey();
				DataEntryProperty p = entries[i].getProperty("ElementName");
				if (p != null) {
					keys[i].setElementName((String) p.getValue().getValue());
				}
			}
		}
		return keys;
	}

	private DataEntryException handleDeviceDataAdaptorException(DeviceDataAdaptorException de) {
		// Copies the message, level, adaptor name and provider name, and chains the original as
		// the cause; callers throw the returned exception.
		DataEntryException result = new DataEntryException(de.getMessage(), de.getLevel());
		result.setAdaptorName(de.getAdaptorName());
		result.setProviderName(de.getProviderName());
		result.initCause(de);

		// As a side effect, timeouts post a timeout event with the device address. Lost
		// connections and failed connects both post a connection-lost event, and other adaptor
		// failures post none.
		if (de instanceof DeviceDataAdaptorTimeoutException) {
			String address = ((DeviceDataAdaptorTimeoutException) de).getAddress();

			NCS.getEventMonitor().sendEvent(new DeviceTimeoutLambdaEvent(address, de.getMessage()));
		}
		else if (de instanceof DeviceDataAdaptorLostConnectionException) {
			String address = ((DeviceDataAdaptorLostConnectionException) de).getAddress();

			NCS.getEventMonitor().sendEvent(new DeviceConnectionLostLambdaEvent(address, de.getMessage()));
		}
		else if (de instanceof DeviceDataAdaptorCouldNotConnectException) {
			String address = ((DeviceDataAdaptorCouldNotConnectException) de).getAddress();

			NCS.getEventMonitor().sendEvent(new DeviceConnectionLostLambdaEvent(address, de.getMessage()));
		}
		return result;
	}

	private DataEntryException handleCIMException(CIMException e) {
		String message = e.getMessage();
		String localMessage = message;
		Object[] paras = e.getParams();
		String level = "Data Engine";
		String providerName = "";
		String adaptorName = "";
		// A message of the form "#L#P#A#M" splits into "", "L", "P", "A" and "M"; the leading
		// empty part is skipped. Missing trailing parts keep the defaults: level "Data Engine",
		// empty provider and adaptor names, and the full message.
		if (message.startsWith("#")) {
			// message format: #level#provider#adaptor#message
			String[] comps = message.split("#");
			int index = 0;
			if (message.startsWith("#")) {
				index++;
			}
			if (comps.length > index) {
				level = comps[index++];
			}

			if (comps.length > index) {
				providerName = comps[index++];
			}

			if (comps.length > index) {
				adaptorName = comps[index++];
			}

			if (comps.length > index) {
				localMessage = comps[index++];
			}
		}
		else if (message.equals("CIM_ERR_NOT_FOUND") || message.equals("CIM_ERR_NO_SUCH_PROPERTY")) {
			localMessage = DataSourceException.MISMATCH_VIEWSPEC_MOF;

			for (int i = 0; i < paras.length; i++) {
				localMessage = localMessage + " " + paras[i].toString();
			}
			level = "View Engine";
		}

		DataEntryException result = new DataEntryException(localMessage, level);
		result.setAdaptorName(adaptorName);
		result.setProviderName(providerName);
		return result;
	}

	public int updateCapability(String className) throws DataEntryException {
		int result = 0;
		try {
			// Returns the manager's value unchanged; 0 is returned only if no call happens.
			result = _comp.updateCapability(className);
		} catch (CIMException e) {
			throw handleCIMException(e);
		}

		return result;
	}

	public DataEntryKey constructDataEntryKey(String DataEntryKeyStr) {
		// Parsing the string is left entirely to DataEntryKey's static factory.
		return DataEntryKey.constructDataEntryKey(DataEntryKeyStr);
	}
}
