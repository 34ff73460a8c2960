/*
 * A text entry tagged with a style that sorts and compares by its plain value alone. Style and the
 * indented form do not affect order or equality.
 */
package garrovo;

public class AutotextEntry
        implements Comparable {

    int style;
    String value;
    String valueIndented;

    public AutotextEntry(int newStyle, String newValue,
            boolean indented) {
        style = newStyle;
        value = newValue;
        if (!indented) {
            valueIndented = newValue;
        } else {
            // Only the indented form gets the three leading spaces; toString still returns the
            // plain value.
            valueIndented = "   " + newValue;
        }
    }

    public AutotextEntry(int newStyle, String newValue) {
        style = newStyle;
        value = newValue;
        valueIndented = newValue;
    }

    public String toString() {
        return value;
    }

    public int compareTo(Object obj) {
        return value.compareTo(((AutotextEntry) obj).value);
    }

    public boolean equals(Object o) {
        try {
            // A null or non-AutotextEntry argument throws inside the try and ends in false.
            return (((AutotextEntry) o).value.equals(value));
        } catch (Exception e) {
        }
        return false;
    }

}
