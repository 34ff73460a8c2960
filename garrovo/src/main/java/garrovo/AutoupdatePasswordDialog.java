package garrovo;

import java.awt.Frame;
import java.io.File;

/**
 * Asks for the password of an address book that was updated automatically from its server and
 * no longer opens with the password stored for it. getPassword() returns null when cancelled.
 */
public class AutoupdatePasswordDialog extends PasswordPromptDialog {

    public AutoupdatePasswordDialog(Frame parent, boolean modal, AddressBook book) {
        super(parent, modal, "The address book \"" + new File(book.encryptedFilename).getName() + "\" has been updated\n"
                + "and now has a different password. Enter its new password.");
        setTitle("Address Book Updated");
    }
}
