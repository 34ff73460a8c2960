/*
 * Stand-in for the CIM client API (javax.wbem.cim.UnsignedInt32): an unsigned 32-bit CIM value.
 */
package javax.wbem.cim;

public class UnsignedInt32 extends Number {

    private final long value;

    public UnsignedInt32(String s) {
        this(Long.parseLong(s.trim()));
    }

    public UnsignedInt32(long value) {
        if (value < 0 || value > 4294967295L) throw new NumberFormatException("out of range for uint32: " + value);
        this.value = value;
    }

    public int intValue() { return (int) value; }
    public long longValue() { return value; }
    public float floatValue() { return value; }
    public double doubleValue() { return value; }

    public boolean equals(Object o) {
        return o instanceof UnsignedInt32 && ((UnsignedInt32) o).value == value;
    }

    public int hashCode() { return (int) value; }

    public String toString() { return Long.toString(value); }
}
