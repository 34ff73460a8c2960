/*
 * Stand-in for the CIM client API (javax.wbem.cim.UnsignedInt16): an unsigned 16-bit CIM value.
 */
package javax.wbem.cim;

public class UnsignedInt16 extends Number {

    private final long value;

    public UnsignedInt16(String s) {
        this(Long.parseLong(s.trim()));
    }

    public UnsignedInt16(long value) {
        if (value < 0 || value > 65535) throw new NumberFormatException("out of range for uint16: " + value);
        this.value = value;
    }

    public int intValue() { return (int) value; }
    public long longValue() { return value; }
    public float floatValue() { return value; }
    public double doubleValue() { return value; }

    public boolean equals(Object o) {
        return o instanceof UnsignedInt16 && ((UnsignedInt16) o).value == value;
    }

    public int hashCode() { return (int) value; }

    public String toString() { return Long.toString(value); }
}
