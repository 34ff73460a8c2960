/*
 * Checked exception for an address book judged invalid, optionally with a message.
 */
package garrovo;

public class AddressBookInvalidException extends Exception {
    public AddressBookInvalidException () { super(); }
    public AddressBookInvalidException (String msg) { super(msg); }
}
