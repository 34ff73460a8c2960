/*
 * Stand-in for the CIM client API (javax.wbem.cim.CIMClass): a class with its superclass ("" for a
 * root class), qualifiers, properties (inherited ones included) and methods.
 */
package javax.wbem.cim;

import java.util.Vector;

public class CIMClass {

    private final String name;
    private String superClass = "";
    private Vector qualifiers = new Vector();
    private Vector properties = new Vector();
    private Vector methods = new Vector();

    public CIMClass(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getSuperClass() {
        return superClass;
    }

    public void setSuperClass(String superClass) {
        this.superClass = superClass == null ? "" : superClass;
    }

    public Vector getQualifiers() {
        return qualifiers;
    }

    public Vector getProperties() {
        return properties;
    }

    public Vector getMethods() {
        return methods;
    }

    public CIMProperty getProperty(String propName) {
        for (int i = 0; i < properties.size(); i++) {
            CIMProperty p = (CIMProperty) properties.elementAt(i);
            if (p.getName().equalsIgnoreCase(propName)) return p;
        }
        return null;
    }

    public CIMMethod getMethod(String methodName) {
        for (int i = 0; i < methods.size(); i++) {
            CIMMethod m = (CIMMethod) methods.elementAt(i);
            if (m.getName().equalsIgnoreCase(methodName)) return m;
        }
        return null;
    }

    public Vector getKeys() {
        Vector keys = new Vector();
        for (int i = 0; i < properties.size(); i++) {
            CIMProperty p = (CIMProperty) properties.elementAt(i);
            if (p.isKey()) keys.addElement(p);
        }
        return keys;
    }
}
