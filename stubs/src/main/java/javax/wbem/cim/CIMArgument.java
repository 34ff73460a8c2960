/*
 * Stand-in for the CIM client API (javax.wbem.cim.CIMArgument): a named method argument.
 */
package javax.wbem.cim;

public class CIMArgument {

    private final String name;
    private final CIMValue value;

    public CIMArgument(String name, CIMValue value) {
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
        return name + " = " + value;
    }
}
