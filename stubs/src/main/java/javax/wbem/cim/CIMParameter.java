/*
 * Stand-in for the CIM client API (javax.wbem.cim.CIMParameter): a method parameter.
 */
package javax.wbem.cim;

import java.util.Vector;

public class CIMParameter {

    private final String name;
    private final CIMDataType type;
    private final int size;
    private Vector qualifiers = new Vector();

    public CIMParameter(String name, CIMDataType type, int size, Vector qualifiers) {
        this.name = name;
        this.type = type;
        this.size = size;
        if (qualifiers != null) this.qualifiers = qualifiers;
    }

    public String getName() {
        return name;
    }

    public CIMDataType getType() {
        return type;
    }

    /** The fixed array size, or -1. */
    public int getSize() {
        return size;
    }

    public Vector getQualifiers() {
        return qualifiers;
    }
}
