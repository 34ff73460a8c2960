/*
 * Stand-in for the CIM client API (javax.wbem.cim.CIMQualifier): a named qualifier value.
 */
package javax.wbem.cim;

public class CIMQualifier {

    private String name;
    private CIMValue value;

    public CIMQualifier(String name, CIMValue value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public CIMValue getValue() {
        return value;
    }

    public String toString() {
        return name + (value == null ? "" : "(" + value + ")");
    }

    /** The qualifier of that name in the Vector, or null. */
    static CIMQualifier find(java.util.Vector qualifiers, String name) {
        for (int i = 0; i < qualifiers.size(); i++) {
            CIMQualifier q = (CIMQualifier) qualifiers.elementAt(i);
            if (q.getName().equalsIgnoreCase(name)) return q;
        }
        return null;
    }

    /** Whether a boolean qualifier of that name is present and not false. */
    static boolean isSet(java.util.Vector qualifiers, String name) {
        CIMQualifier q = find(qualifiers, name);
        return q != null && !Boolean.FALSE.equals(q.getValue() == null ? null : q.getValue().getValue());
    }
}
