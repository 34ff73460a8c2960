/*
 * Base for listeners registered with MainOptions; the no-argument form registers nowhere, so
 * remove() does nothing.
 */
package garrovo;

public abstract class AddressBookListener {
    MainOptions options = null;
    public AddressBookListener() { }
    public AddressBookListener (MainOptions options) {
        this.options = options;
        options.addAddressBookListener(this);
    }
    public void remove() {
        if (options != null) options.removeAddressBookListener(this);
    }
    public void bookStructureChanged() { };
}
