/*
 * Stand-in for the CIM client API (javax.wbem.cim.CIMMethod): a method of a CIM class.
 */
package javax.wbem.cim;

import java.util.Vector;

public class CIMMethod {

    private final String name;
    private final CIMDataType type;
    private String originClass;
    private String overridingMethod;
    private Vector qualifiers = new Vector();
    private Vector parameters = new Vector();

    public CIMMethod(String name, CIMDataType type, Vector qualifiers, Vector parameters) {
        this.name = name;
        this.type = type;
        if (qualifiers != null) this.qualifiers = qualifiers;
        if (parameters != null) this.parameters = parameters;
    }

    public String getName() {
        return name;
    }

    public CIMDataType getType() {
        return type;
    }

    public String getOriginClass() {
        return originClass;
    }

    public void setOriginClass(String originClass) {
        this.originClass = originClass;
    }

    public String getOverridingMethod() {
        return overridingMethod;
    }

    public void setOverridingMethod(String overridingMethod) {
        this.overridingMethod = overridingMethod;
    }

    public Vector getQualifiers() {
        return qualifiers;
    }

    public Vector getParameters() {
        return parameters;
    }
}
