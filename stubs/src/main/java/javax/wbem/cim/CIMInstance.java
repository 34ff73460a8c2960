/*
 * Stand-in for the CIM client API (javax.wbem.cim.CIMInstance): class name and properties; the key
 * properties are those with a Key qualifier. setDeviceKey is the device API's addition.
 */
package javax.wbem.cim;

import java.util.Vector;

public class CIMInstance {

    private String className;
    private String alias;
    private Vector properties = new Vector();
    private Vector qualifiers = new Vector();
    private String deviceKey;

    public CIMInstance() {
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Vector getProperties() {
        return properties;
    }

    public void setProperties(Vector properties) {
        this.properties = properties == null ? new Vector() : properties;
    }

    public Vector getQualifiers() {
        return qualifiers;
    }

    public void setQualifiers(Vector qualifiers) {
        this.qualifiers = qualifiers;
    }

    public CIMProperty getProperty(String name) {
        for (int i = 0; i < properties.size(); i++) {
            CIMProperty p = (CIMProperty) properties.elementAt(i);
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public CIMProperty getProperty(String name, String originClass) {
        CIMProperty p = getProperty(name);
        if (p != null && originClass != null && !originClass.equalsIgnoreCase(p.getOriginClass())) return null;
        return p;
    }

    public void setProperty(String name, CIMValue value) throws CIMException {
        CIMProperty p = getProperty(name);
        if (p == null) properties.addElement(new CIMProperty(name, value));
        else p.setValue(value);
    }

    public void updatePropertyValue(CIMProperty property) throws CIMException {
        CIMProperty p = getProperty(property.getName());
        if (p == null) throw new CIMException(CIMException.CIM_ERR_NO_SUCH_PROPERTY, property.getName());
        p.setValue(property.getValue());
    }

    public void updatePropertyValues(Vector props) throws CIMException {
        for (int i = 0; i < props.size(); i++) updatePropertyValue((CIMProperty) props.elementAt(i));
    }

    public Vector getKeyValuePairs() {
        Vector keys = new Vector();
        for (int i = 0; i < properties.size(); i++) {
            CIMProperty p = (CIMProperty) properties.elementAt(i);
            if (p.isKey()) keys.addElement(p);
        }
        return keys;
    }

    public CIMObjectPath getObjectPath() {
        CIMObjectPath path = new CIMObjectPath(className, getKeyValuePairs());
        path.setDeviceKey(deviceKey);
        return path;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String toMOF() {
        StringBuilder sb = new StringBuilder("instance of " + className + " {\n");
        for (int i = 0; i < properties.size(); i++) {
            CIMProperty p = (CIMProperty) properties.elementAt(i);
            if (p.getValue() != null) sb.append("    ").append(p.getName()).append(" = ").append(p.getValue()).append(";\n");
        }
        return sb.append("};\n").toString();
    }

    public String toString() {
        return toMOF();
    }
}
