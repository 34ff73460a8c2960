/*
 * Checked exception class with optional message; no thrower appears here.
 */
package garrovo;

public class AddressBookMultinodeException extends Exception {
    public AddressBookMultinodeException () { super(); }
    public AddressBookMultinodeException (String msg) { super(msg); }
}
