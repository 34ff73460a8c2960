/*
 * Stand-in for the CIM client API (javax.wbem.cim.CIMDataType): the CIM type codes as
 * compile-time constants (arrays are the simple code + ARRAY_OFFSET, REFERENCE is 28).
 */
package javax.wbem.cim;

public class CIMDataType {

    public static final int UINT8 = 0;
    public static final int SINT8 = 1;
    public static final int UINT16 = 2;
    public static final int SINT16 = 3;
    public static final int UINT32 = 4;
    public static final int SINT32 = 5;
    public static final int UINT64 = 6;
    public static final int SINT64 = 7;
    public static final int STRING = 8;
    public static final int BOOLEAN = 9;
    public static final int REAL32 = 10;
    public static final int REAL64 = 11;
    public static final int DATETIME = 12;
    public static final int CHAR16 = 13;
    public static final int ARRAY_OFFSET = 14;
    public static final int REFERENCE = 28;

    private static final String[] NAMES = { "uint8", "sint8", "uint16", "sint16", "uint32", "sint32",
            "uint64", "sint64", "string", "boolean", "real32", "real64", "datetime", "char16" };

    private final int type;
    private final String refClassName;

    public CIMDataType(int type) {
        this.type = type;
        this.refClassName = null;
    }

    /** A reference to the named class. */
    public CIMDataType(String refClassName) {
        this.type = REFERENCE;
        this.refClassName = refClassName;
    }

    public int getType() {
        return type;
    }

    public boolean isArrayType() {
        return type >= ARRAY_OFFSET && type < REFERENCE;
    }

    public boolean isReferenceType() {
        return type == REFERENCE;
    }

    public String getRefClassName() {
        return refClassName;
    }

    public static int findSimpleType(int type) {
        return type >= ARRAY_OFFSET && type < REFERENCE ? type - ARRAY_OFFSET : type;
    }

    public static CIMDataType getPredefinedType(int type) {
        return new CIMDataType(type);
    }

    /** The type code of a MOF type name ("uint16", "string", ...), or -1. */
    public static int findType(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    public boolean equals(Object o) {
        return o instanceof CIMDataType && ((CIMDataType) o).type == type;
    }

    public int hashCode() {
        return type;
    }

    public String toString() {
        if (type == REFERENCE) return refClassName + " REF";
        int simple = findSimpleType(type);
        String name = simple >= 0 && simple < NAMES.length ? NAMES[simple] : "null";
        return isArrayType() ? name + "[]" : name;
    }
}
