/*
 * Stand-in for the CIM client API (javax.wbem.cim.UnsignedInt8): an unsigned 8-bit CIM value.
 */
package javax.wbem.cim;

public class UnsignedInt8 extends Number {

    private final long value;

    public UnsignedInt8(String s) {
        this(Long.parseLong(s.trim()));
    }

    public UnsignedInt8(long value) {
        if (value < 0 || value > 255) throw new NumberFormatException("out of range for uint8: " + value);
        this.value = value;
    }

    public int intValue() { return (int) value; }
    public long longValue() { return value; }
    public float floatValue() { return value; }
    public double doubleValue() { return value; }

    public boolean equals(Object o) {
        return o instanceof UnsignedInt8 && ((UnsignedInt8) o).value == value;
    }

    public int hashCode() { return (int) value; }

    public String toString() { return Long.toString(value); }
}
