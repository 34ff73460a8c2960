/*
 * Stand-in for the CIM client API (javax.wbem.cim.CIMValue): a value with its CIM type. Arrays are
 * Vectors; toString gives the MOF form (strings quoted).
 */
package javax.wbem.cim;

import java.util.Vector;

public class CIMValue {

    private final Object value;
    private final CIMDataType type;

    public CIMValue(Object value) {
        this(value, typeOf(value));
    }

    public CIMValue(Object value, CIMDataType type) {
        this.value = value;
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public CIMDataType getType() {
        return type;
    }

    static CIMDataType typeOf(Object v) {
        if (v instanceof Vector) {
            Vector vec = (Vector) v;
            int t = vec.isEmpty() ? CIMDataType.STRING : typeOf(vec.firstElement()).getType();
            return new CIMDataType(t + CIMDataType.ARRAY_OFFSET);
        }
        if (v instanceof CIMObjectPath) return new CIMDataType(((CIMObjectPath) v).getObjectName());
        int t = CIMDataType.STRING;
        if (v instanceof UnsignedInt8) t = CIMDataType.UINT8;
        else if (v instanceof UnsignedInt16) t = CIMDataType.UINT16;
        else if (v instanceof UnsignedInt32) t = CIMDataType.UINT32;
        else if (v instanceof Byte) t = CIMDataType.SINT8;
        else if (v instanceof Short) t = CIMDataType.SINT16;
        else if (v instanceof Integer) t = CIMDataType.SINT32;
        else if (v instanceof Long) t = CIMDataType.SINT64;
        else if (v instanceof Boolean) t = CIMDataType.BOOLEAN;
        else if (v instanceof Float) t = CIMDataType.REAL32;
        else if (v instanceof Double) t = CIMDataType.REAL64;
        else if (v instanceof Character) t = CIMDataType.CHAR16;
        return new CIMDataType(t);
    }

    public boolean equals(Object o) {
        if (!(o instanceof CIMValue)) return false;
        Object other = ((CIMValue) o).value;
        return value == null ? other == null : value.equals(other);
    }

    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    public String toString() {
        return toMOF(value);
    }

    static String toMOF(Object v) {
        if (v == null) return "null";
        if (v instanceof String) {
            return "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        if (v instanceof Vector) {
            StringBuilder sb = new StringBuilder("{");
            Vector vec = (Vector) v;
            for (int i = 0; i < vec.size(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(toMOF(vec.elementAt(i)));
            }
            return sb.append("}").toString();
        }
        return v.toString();
    }
}
