/*
 * Callback that asks for a book's new auto-update password and receives loaded books.
 */
package garrovo;

public interface AddressBookHandler {
    public char[] getNewAutoupdatePassword(AddressBook addressBook);
    public void addressbookLoaded(AddressBook addressBook);
}
