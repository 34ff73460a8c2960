package garrovo;

/**
 * Raised when an address book cannot be decrypted with the given password.
 */
public class BadAddressbookPasswordException extends Exception {
    public BadAddressbookPasswordException () { super(); }
    public BadAddressbookPasswordException (String msg) { super(msg); }
}
