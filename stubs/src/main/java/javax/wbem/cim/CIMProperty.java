/*
 * Stand-in for the CIM client API (javax.wbem.cim.CIMProperty): name, typed value, qualifiers,
 * origin class, key flag (a Key qualifier) and the device API's dirty flag (set by setValue).
 */
package javax.wbem.cim;

import java.util.Vector;

public class CIMProperty {

    private String name;
    private CIMValue value;
    private CIMDataType type;
    private String originClass = "";
    private Vector qualifiers = new Vector();
    private boolean dirty = false;

    public CIMProperty() {
    }

    public CIMProperty(String name, CIMValue value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CIMValue getValue() {
        return value;
    }

    public void setValue(CIMValue value) {
        this.value = value;
        dirty = true;
    }

    public CIMDataType getType() {
        if (type != null) return type;
        return value == null ? null : value.getType();
    }

    public void setType(CIMDataType type) {
        this.type = type;
    }

    public String getOriginClass() {
        return originClass;
    }

    public void setOriginClass(String originClass) {
        this.originClass = originClass;
    }

    public boolean isReference() {
        CIMDataType t = getType();
        return t != null && t.isReferenceType();
    }

    public boolean isKey() {
        return CIMQualifier.isSet(qualifiers, "Key");
    }

    public Vector getQualifiers() {
        return qualifiers;
    }

    public void setQualifiers(Vector qualifiers) {
        this.qualifiers = qualifiers;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** A copy with the same name, type, qualifiers and origin, holding the given value. */
    public CIMProperty copy(CIMValue newValue) {
        CIMProperty p = new CIMProperty(name, newValue);
        p.type = getType();
        p.originClass = originClass;
        p.qualifiers = new Vector(qualifiers);
        return p;
    }

    public String toString() {
        return name + " = " + value;
    }
}
