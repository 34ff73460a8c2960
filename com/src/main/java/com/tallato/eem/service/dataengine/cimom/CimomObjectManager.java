package com.tallato.eem.service.dataengine.cimom;

import com.tallato.eem.cartridge.DeviceDataAdaptor;
import com.tallato.eem.cartridge.DeviceDataAdaptorException;
import com.tallato.eem.data.mof.MofInstance;
import com.tallato.eem.service.dataengine.impl.DataEntryObjectFactoryHandle;
import com.tallato.eem.data.pub.DataEntryProperty;
import java.util.Hashtable;
import java.util.Vector;
import javax.wbem.cim.CIMArgument;
import javax.wbem.cim.CIMClass;
import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMMethod;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMQualifier;
import javax.wbem.cim.CIMQualifierType;
import javax.wbem.cim.CIMValue;
import org.wbemservices.wbem.cimom.ServerSecurity;

/**
 * The data engine's object manager: serves CIMOM-style calls from the device data adaptors of a
 * cartridge. Each class is served by the first adaptor that names it. Classes and instances read
 * from the device are kept in a cache until discarded or changed. The device's schema is the
 * cartridge's: classes, qualifier types and name spaces cannot be created or changed here.
 * Association calls look through the instances of the classes that have reference properties.
 */
public class CimomObjectManager {

    public static final int STANDALONE = 1;
    public static final int ENTERPRISEBEAN = 2;

    private static final String NOT_SUPPORTED = "CIM_ERR_NOT_SUPPORTED";

    private DataEntryObjectFactoryHandle _handle;
    private DeviceDataAdaptor[] _adaptors;
    private int _mode;
    private String _driverID;

    private Hashtable _classAdaptors = new Hashtable();
    private Hashtable _classCache = new Hashtable();
    private Hashtable _instanceCache = new Hashtable();

    public CimomObjectManager() {
        this(null, new DeviceDataAdaptor[0], STANDALONE, "");
    }

    public CimomObjectManager(DataEntryObjectFactoryHandle handle, DeviceDataAdaptor[] adaptors, int mode, String driverID) {
        _handle = handle;
        _adaptors = adaptors == null ? new DeviceDataAdaptor[0] : adaptors;
        _mode = mode;
        _driverID = driverID;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    private static CIMException failed(DeviceDataAdaptorException e) {
        return new CIMException(CIMException.CIM_ERR_FAILED, e.getMessage());
    }

    private DeviceDataAdaptor adaptor(String className) throws CIMException, DeviceDataAdaptorException {
        DeviceDataAdaptor a = (DeviceDataAdaptor)_classAdaptors.get(lower(className));
        if (a == null) {
            for (int i = 0; i < _adaptors.length && a == null; i++) {
                String[] names = _adaptors[i].getClassNames();
                for (int j = 0; j < names.length; j++) {
                    if (names[j].equalsIgnoreCase(className)) {
                        a = _adaptors[i];
                    }
                }
            }
            if (a == null) {
                throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS, className);
            }
            _classAdaptors.put(lower(className), a);
        }
        return a;
    }

    private Vector classNames() throws CIMException, DeviceDataAdaptorException {
        Vector names = new Vector();
        for (int i = 0; i < _adaptors.length; i++) {
            String[] n = _adaptors[i].getClassNames();
            for (int j = 0; j < n.length; j++) {
                names.addElement(n[j]);
            }
        }
        return names;
    }

    private CIMClass cimClass(String className) throws CIMException, DeviceDataAdaptorException {
        CIMClass c = (CIMClass)_classCache.get(lower(className));
        if (c == null) {
            c = adaptor(className).getCIMClass(className);
            _classCache.put(lower(className), c);
        }
        return c;
    }

    private CIMInstance instance(CIMObjectPath path) throws CIMException, DeviceDataAdaptorException {
        String id = lower(path.toString());
        CIMInstance ci = (CIMInstance)_instanceCache.get(id);
        if (ci == null) {
            ci = adaptor(path.getObjectName()).getInstance(path, null);
            if (path.getDeviceKey() != null) {
                ci.setDeviceKey(path.getDeviceKey());
            }
            _instanceCache.put(id, ci);
        }
        return ci;
    }

    private Vector instances(String className, String[] propertyList) throws CIMException, DeviceDataAdaptorException {
        return adaptor(className).enumerateInstances(className, propertyList);
    }

    // classes

    public CIMClass getClass(String version, CIMNameSpace ns, CIMObjectPath path, Boolean localOnly, Boolean includeQualifiers,
                             Boolean includeClassOrigin, String[] propertyList, ServerSecurity security) throws CIMException {
        try {
            return cimClass(path.getObjectName());
        } catch (DeviceDataAdaptorException e) {
            throw failed(e);
        }
    }

    /** The classes below the path's class (all classes for an empty name), deep or one level. */
    public Vector enumerateClasses(String version, CIMNameSpace ns, CIMObjectPath path, Boolean deep, Boolean localOnly,
                                   Boolean includeQualifiers, Boolean includeClassOrigin, ServerSecurity security) throws CIMException {
        try {
            String base = path == null ? "" : lower(path.getObjectName());
            Vector result = new Vector();
            Vector names = classNames();
            for (int i = 0; i < names.size(); i++) {
                CIMClass c = cimClass((String)names.elementAt(i));
                if (isBelow(c, base, deep == null || deep.booleanValue())) {
                    result.addElement(c);
                }
            }
            return result;
        } catch (DeviceDataAdaptorException e) {
            throw failed(e);
        }
    }

    private boolean isBelow(CIMClass c, String base, boolean deep) throws CIMException, DeviceDataAdaptorException {
        String parent = lower(c.getSuperClass());
        if (base.length() == 0) {
            return deep || parent.length() == 0;
        }
        if (parent.equals(base)) {
            return true;
        }
        return deep && parent.length() > 0 && isBelow(cimClass(parent), base, true);
    }

    public Vector enumerateClassNames(String version, CIMNameSpace ns, CIMObjectPath path, Boolean deep, ServerSecurity security) throws CIMException {
        Vector classes = enumerateClasses(version, ns, path, deep, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, security);
        Vector result = new Vector();
        for (int i = 0; i < classes.size(); i++) {
            result.addElement(new CIMObjectPath(((CIMClass)classes.elementAt(i)).getName(), ns == null ? null : ns.getNameSpace()));
        }
        return result;
    }

    public void createClass(String version, CIMNameSpace ns, CIMObjectPath path, CIMClass cc, ServerSecurity security) throws CIMException {
        throw new CIMException(NOT_SUPPORTED, "the device schema is fixed: " + path);
    }

    public void setClass(String version, CIMNameSpace ns, CIMObjectPath path, CIMClass cc, ServerSecurity security) throws CIMException {
        throw new CIMException(NOT_SUPPORTED, "the device schema is fixed: " + path);
    }

    public void deleteClass(String version, CIMNameSpace ns, CIMObjectPath path, ServerSecurity security) throws CIMException {
        throw new CIMException(NOT_SUPPORTED, "the device schema is fixed: " + path);
    }

    public void createNameSpace(CIMNameSpace parent, CIMNameSpace ns) throws CIMException {
        throw new CIMException(NOT_SUPPORTED, "the device has one name space");
    }

    public CIMQualifierType getQualifierType(String version, CIMNameSpace ns, CIMObjectPath path, ServerSecurity security) throws CIMException {
        throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, path.getObjectName());
    }

    public Vector enumQualifierTypes(String version, CIMNameSpace ns, CIMObjectPath path, ServerSecurity security) throws CIMException {
        return new Vector();
    }

    public void createQualifierType(String version, CIMNameSpace ns, CIMObjectPath path, CIMQualifierType qt, ServerSecurity security) throws CIMException {
        throw new CIMException(NOT_SUPPORTED, "the device schema is fixed: " + path);
    }

    public void setQualifierType(String version, CIMNameSpace ns, CIMObjectPath path, CIMQualifierType qt, ServerSecurity security) throws CIMException {
        throw new CIMException(NOT_SUPPORTED, "the device schema is fixed: " + path);
    }

    /** The number of adaptors that serve the class, read anew. */
    public int updateCapability(String className) throws CIMException {
        _classAdaptors.remove(lower(className));
        _classCache.remove(lower(className));
        int count = 0;
        try {
            for (int i = 0; i < _adaptors.length; i++) {
                String[] names = _adaptors[i].getClassNames();
                for (int j = 0; j < names.length; j++) {
                    if (names[j].equalsIgnoreCase(className)) {
                        count++;
                    }
                }
            }
        } catch (DeviceDataAdaptorException e) {
            throw failed(e);
        }
        return count;
    }

    // instances

    public CIMInstance getInstance(String version, CIMNameSpace ns, CIMObjectPath path, Boolean localOnly, Boolean includeQualifiers,
                                   Boolean includeClassOrigin, String[] propertyList, ServerSecurity security) throws CIMException {
        try {
            return instance(path);
        } catch (DeviceDataAdaptorException e) {
            throw failed(e);
        }
    }

    public Vector enumerateInstanceNames(String version, CIMNameSpace ns, CIMObjectPath path, ServerSecurity security) throws CIMException {
        Vector instances = enumerateInstances(version, ns, path, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, null, security);
        Vector result = new Vector();
        for (int i = 0; i < instances.size(); i++) {
            result.addElement(((CIMInstance)instances.elementAt(i)).getObjectPath());
        }
        return result;
    }

    public Vector enumerateInstances(String version, CIMNameSpace ns, CIMObjectPath path, Boolean deep, Boolean localOnly,
                                     Boolean includeQualifiers, Boolean includeClassOrigin, String[] propertyList,
                                     ServerSecurity security) throws CIMException {
        try {
            return instances(path.getObjectName(), propertyList);
        } catch (DeviceDataAdaptorException e) {
            throw failed(e);
        }
    }

    /** The instances of a class as data entries. */
    public Vector enumInstances(String version, CIMNameSpace ns, CIMObjectPath path, boolean deep, String[] propertyList)
        throws CIMException, DeviceDataAdaptorException {
        Vector instances = instances(path.getObjectName(), propertyList);
        Vector result = new Vector();
        for (int i = 0; i < instances.size(); i++) {
            result.addElement(new MofInstance((CIMInstance)instances.elementAt(i)));
        }
        return result;
    }

    public CIMObjectPath createInstance(String version, CIMNameSpace ns, CIMObjectPath path, CIMInstance ci, ServerSecurity security) throws CIMException {
        try {
            String className = ci.getClassName() != null ? ci.getClassName() : path.getObjectName();
            return adaptor(className).createInstance(path, ci);
        } catch (DeviceDataAdaptorException e) {
            throw failed(e);
        }
    }

    public void setInstance(String version, CIMNameSpace ns, CIMObjectPath path, CIMInstance ci, ServerSecurity security) throws CIMException {
        try {
            adaptor(path.getObjectName()).setInstance(path, ci);
        } catch (DeviceDataAdaptorException e) {
            throw failed(e);
        } finally {
            discardInstanceFromCache(path);
        }
    }

    /** Sets only the listed properties (all for null). */
    public void setInstance(String version, CIMNameSpace ns, CIMObjectPath path, CIMInstance ci, boolean includeQualifiers,
                            String[] propertyList, ServerSecurity security) throws CIMException {
        if (propertyList != null) {
            CIMInstance part = new CIMInstance();
            part.setClassName(ci.getClassName());
            for (int i = 0; i < propertyList.length; i++) {
                CIMProperty p = ci.getProperty(propertyList[i]);
                if (p != null) {
                    part.setProperty(p.getName(), p.getValue());
                }
            }
            ci = part;
        }
        setInstance(version, ns, path, ci, security);
    }

    public void deleteInstance(String version, CIMNameSpace ns, CIMObjectPath path, ServerSecurity security) throws CIMException {
        try {
            adaptor(path.getObjectName()).deleteInstance(path);
        } catch (DeviceDataAdaptorException e) {
            throw failed(e);
        } finally {
            discardInstanceFromCache(path);
        }
    }

    // properties

    public CIMValue getProperty(String version, CIMNameSpace ns, CIMObjectPath path, String propertyName, ServerSecurity security) throws CIMException {
        try {
            CIMProperty p = instance(path).getProperty(propertyName);
            if (p == null) {
                throw new CIMException(CIMException.CIM_ERR_NO_SUCH_PROPERTY, propertyName);
            }
            return p.getValue();
        } catch (DeviceDataAdaptorException e) {
            throw failed(e);
        }
    }

    public DataEntryProperty[] getDataEntryProperty(String version, CIMNameSpace ns, CIMObjectPath path, String[] propertyNames,
                                                    ServerSecurity security) throws CIMException, DeviceDataAdaptorException {
        CIMInstance ci = instance(path);
        DataEntryProperty[] result = new DataEntryProperty[propertyNames.length];
        for (int i = 0; i < propertyNames.length; i++) {
            CIMProperty p = ci.getProperty(propertyNames[i]);
            if (p == null) {
                throw new CIMException(CIMException.CIM_ERR_NO_SUCH_PROPERTY, propertyNames[i]);
            }
            result[i] = new DataEntryProperty(p);
        }
        return result;
    }

    public CIMQualifier[] getPropertyQualifiers(String version, CIMNameSpace ns, CIMObjectPath path, String propertyName,
                                                ServerSecurity security) throws CIMException {
        try {
            CIMProperty p = cimClass(path.getObjectName()).getProperty(propertyName);
            if (p == null) {
                throw new CIMException(CIMException.CIM_ERR_NO_SUCH_PROPERTY, propertyName);
            }
            CIMQualifier[] result = new CIMQualifier[p.getQualifiers().size()];
            p.getQualifiers().copyInto(result);
            return result;
        } catch (DeviceDataAdaptorException e) {
            throw failed(e);
        }
    }

    public CIMObjectPath setProperty(String version, CIMNameSpace ns, CIMObjectPath path, String propertyName, CIMValue value) throws CIMException {
        return setProperties(version, ns, path, new String[] {propertyName}, new CIMValue[] {value});
    }

    public CIMObjectPath setProperty(String version, CIMNameSpace ns, CIMObjectPath path, String propertyName, CIMValue value,
                                     ServerSecurity security) throws CIMException {
        return setProperty(version, ns, path, propertyName, value);
    }

    public CIMObjectPath setProperties(String version, CIMNameSpace ns, CIMObjectPath path, String[] propertyNames, CIMValue[] values) throws CIMException {
        CIMInstance change = new CIMInstance();
        change.setClassName(path.getObjectName());
        for (int i = 0; i < propertyNames.length; i++) {
            change.setProperty(propertyNames[i], values[i]);
        }
        setInstance(version, ns, path, change, null);
        return path;
    }

    public CIMProperty cloneProperty(CIMProperty property) {
        return property.copy(property.getValue());
    }

    // methods

    /** Calls a method: the first result is the return value, the others the output arguments. */
    public CIMArgument[] invokeMethod(CIMNameSpace ns, CIMObjectPath path, String methodName, CIMArgument[] in)
        throws CIMException, DeviceDataAdaptorException {
        CIMMethod method = cimClass(path.getObjectName()).getMethod(methodName);
        if (method == null) {
            throw new CIMException(CIMException.CIM_ERR_METHOD_NOT_FOUND, path.getObjectName() + "." + methodName);
        }
        CIMArgument[] out = new CIMArgument[method.getParameters().size()];
        CIMValue value = adaptor(path.getObjectName()).invokeMethod(path, methodName, in == null ? new CIMArgument[0] : in, out);
        discardInstanceFromCache(path);
        Vector result = new Vector();
        result.addElement(new CIMArgument("ReturnValue", value));
        for (int i = 0; i < out.length; i++) {
            if (out[i] != null) {
                result.addElement(out[i]);
            }
        }
        CIMArgument[] answer = new CIMArgument[result.size()];
        result.copyInto(answer);
        return answer;
    }

    // associations

    private static boolean samePath(Object a, CIMObjectPath b) {
        return (a instanceof CIMObjectPath) && lower(a.toString()).equals(lower(b.toString()));
    }

    /** The association instances (of assocClass, if given) that refer to path (in role, if given). */
    private Vector referencing(CIMObjectPath path, String assocClass, String role) throws CIMException, DeviceDataAdaptorException {
        Vector result = new Vector();
        Vector names = classNames();
        for (int i = 0; i < names.size(); i++) {
            String name = (String)names.elementAt(i);
            if (assocClass != null && !name.equalsIgnoreCase(assocClass)) {
                continue;
            }
            Vector props = cimClass(name).getProperties();
            boolean association = false;
            for (int j = 0; j < props.size(); j++) {
                association |= ((CIMProperty)props.elementAt(j)).isReference();
            }
            if (!association) {
                continue;
            }
            Vector instances = instances(name, null);
            for (int k = 0; k < instances.size(); k++) {
                CIMInstance ci = (CIMInstance)instances.elementAt(k);
                Vector ps = ci.getProperties();
                for (int j = 0; j < ps.size(); j++) {
                    CIMProperty p = (CIMProperty)ps.elementAt(j);
                    if ((role == null || p.getName().equalsIgnoreCase(role)) && p.getValue() != null
                        && samePath(p.getValue().getValue(), path)) {
                        result.addElement(ci);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /** The paths the associations of path lead to. */
    private Vector associated(CIMObjectPath path, String assocClass, String resultClass, String role, String resultRole)
        throws CIMException, DeviceDataAdaptorException {
        Vector result = new Vector();
        Vector assocs = referencing(path, assocClass, role);
        for (int i = 0; i < assocs.size(); i++) {
            Vector ps = ((CIMInstance)assocs.elementAt(i)).getProperties();
            for (int j = 0; j < ps.size(); j++) {
                CIMProperty p = (CIMProperty)ps.elementAt(j);
                Object v = p.getValue() == null ? null : p.getValue().getValue();
                if (v instanceof CIMObjectPath && !samePath(v, path)
                    && (resultRole == null || p.getName().equalsIgnoreCase(resultRole))
                    && (resultClass == null || ((CIMObjectPath)v).getObjectName().equalsIgnoreCase(resultClass))) {
                    result.addElement(v);
                }
            }
        }
        return result;
    }

    public Vector associatorNames(String version, CIMNameSpace ns, CIMObjectPath path, String assocClass, String resultClass,
                                  String role, String resultRole, ServerSecurity security) throws CIMException {
        try {
            return associated(path, assocClass, resultClass, role, resultRole);
        } catch (DeviceDataAdaptorException e) {
            throw failed(e);
        }
    }

    public Vector associators(String version, CIMNameSpace ns, CIMObjectPath path, String assocClass, String resultClass,
                              String role, String resultRole, Boolean includeQualifiers, Boolean includeClassOrigin,
                              String[] propertyList, ServerSecurity security) throws CIMException {
        try {
            Vector paths = associated(path, assocClass, resultClass, role, resultRole);
            Vector result = new Vector();
            for (int i = 0; i < paths.size(); i++) {
                result.addElement(instance((CIMObjectPath)paths.elementAt(i)));
            }
            return result;
        } catch (DeviceDataAdaptorException e) {
            throw failed(e);
        }
    }

    public Vector references(String version, CIMNameSpace ns, CIMObjectPath path, String resultClass, String role,
                             Boolean includeQualifiers, Boolean includeClassOrigin, String[] propertyList,
                             ServerSecurity security) throws CIMException {
        try {
            return referencing(path, resultClass, role);
        } catch (DeviceDataAdaptorException e) {
            throw failed(e);
        }
    }

    public Vector referenceNames(String version, CIMNameSpace ns, CIMObjectPath path, String resultClass, String role,
                                 ServerSecurity security) throws CIMException {
        Vector refs = references(version, ns, path, resultClass, role, Boolean.FALSE, Boolean.FALSE, null, security);
        Vector result = new Vector();
        for (int i = 0; i < refs.size(); i++) {
            result.addElement(((CIMInstance)refs.elementAt(i)).getObjectPath());
        }
        return result;
    }

    /** associators as data entries. */
    public Vector intassociators(CIMNameSpace ns, CIMObjectPath path, String assocClass, String resultClass, String role,
                                 String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
        throws CIMException, DeviceDataAdaptorException {
        Vector paths = associated(path, assocClass, resultClass, role, resultRole);
        Vector result = new Vector();
        for (int i = 0; i < paths.size(); i++) {
            result.addElement(new MofInstance(instance((CIMObjectPath)paths.elementAt(i))));
        }
        return result;
    }

    /** references as data entries. */
    public Vector intreferences(CIMNameSpace ns, CIMObjectPath path, String resultClass, String role, boolean includeQualifiers,
                                boolean includeClassOrigin, String[] propertyList) throws CIMException, DeviceDataAdaptorException {
        Vector refs = referencing(path, resultClass, role);
        Vector result = new Vector();
        for (int i = 0; i < refs.size(); i++) {
            result.addElement(new MofInstance((CIMInstance)refs.elementAt(i)));
        }
        return result;
    }

    // caches

    public void discardTempCache() {
        _classCache.clear();
        _instanceCache.clear();
    }

    /** Drops a class and its instances (withAssoc: all cached instances, associations included). */
    public void discardClassFromTempCache(String className, boolean withAssoc) {
        _classCache.remove(lower(className));
        if (withAssoc) {
            _instanceCache.clear();
            return;
        }
        Vector keys = new Vector(_instanceCache.keySet());
        for (int i = 0; i < keys.size(); i++) {
            String key = (String)keys.elementAt(i);
            if (key.equals(lower(className)) || key.startsWith(lower(className) + ".")) {
                _instanceCache.remove(key);
            }
        }
    }

    public void discardClassFromTempCache(CIMObjectPath path, boolean objectNeedsRefresh) {
        discardInstanceFromCache(path);
    }

    public void discardInstanceFromCache(CIMObjectPath path) {
        _instanceCache.remove(lower(path.toString()));
    }

    public void discardPropertyFromCache(CIMObjectPath path, String propertyName) {
        discardInstanceFromCache(path);
    }
}
