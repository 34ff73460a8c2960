/*
 * Holds a variable's name and value together with a one-line label for display.
 */
package garrovo.debugger;

public class DebugValue {
    String name;
    String value;
    String shortform;
    public DebugValue(String name, String value, boolean isString) {
        this.name = name;
        this.value = value;
        // A multi-line value shows only its first line plus " ...", quoted for strings; e.g. name
        // x, string value "a\nb" gives x = "a ...". A null value shows just the name.
        if(value != null) {
            if(value.indexOf('\n') != -1) {
                shortform = value.substring(0,value.indexOf('\n')) + " ...";
            } else {
                shortform = value;
            }
            if(isString) shortform = "\"" + shortform + "\"";
            shortform = name + " = " + shortform;
        } else {
            shortform = name;
        }
    }
    public String toString() {
        return shortform;
    }

    public String getValue() {
        return value;
    }
}
