package garrovo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import garrovo.node.ResponsePrinter;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.junit.Assume;
import org.junit.Test;

/**
 * The program's own (sign-in) password: setting and changing it re-encrypts the stored book
 * passwords; a start with a wrong or no password leaves them locked until UNLOCKCLI; closing the
 * Tools menu's password dialog after a refused OK changes nothing.
 */
public class CorePasswordTest {

    @Test
    public void changingThePasswordKeepsTheStoredBookPasswords() throws Exception {
        File dir = CoreTestSupport.folder("password-change");
        String user = "corepw" + System.nanoTime();
        MainOptions options = new MainOptions(user);
        assertSame("a new user has no password", AddressBook.staticpassword, MainOptions.prefsPassword);
        AddressBook book = new AddressBook(new File(dir, "lab.abk").getPath(), "labpass".toCharArray());
        book.saveForced(user, MainOptions.prefsPassword);

        options.changeStoredPasswordEncryptionKey("first-pass".toCharArray());
        options.changeStoredPasswordEncryptionKey("second-pass".toCharArray());
        assertTrue(options.checkStoredPasswordEncryptionKey(user, "second-pass".toCharArray()));
        assertFalse(options.checkStoredPasswordEncryptionKey(user, "first-pass".toCharArray()));
        assertFalse(options.checkStoredPasswordEncryptionKey(user, AddressBook.staticpassword));

        new MainOptions(user, "second-pass".toCharArray());
        assertArrayEquals("second-pass".toCharArray(), MainOptions.prefsPassword);
        new AddressBook(book.encryptedFilename, null).load(user, MainOptions.prefsPassword);

        MainOptions wrong = new MainOptions(user, "first-pass".toCharArray());
        assertNull(MainOptions.prefsPassword);
        assertTrue(wrong.startupErrorMessages.indexOf("login incorrect") != -1);
        new MainOptions(user);
        assertNull("no password given: stored passwords stay locked", MainOptions.prefsPassword);

        // back to single-user mode: no password, the built-in key
        new MainOptions(user, "second-pass".toCharArray()).changeStoredPasswordEncryptionKey(AddressBook.staticpassword);
        new MainOptions(user);
        assertSame(AddressBook.staticpassword, MainOptions.prefsPassword);
        new AddressBook(book.encryptedFilename, null).load(user, MainOptions.prefsPassword);
    }

    @Test
    public void theLoginBannerChecksThePasswordTheSettingsUse() throws Exception {
        String user = "corebanner" + System.nanoTime();
        new MainOptions(user).changeStoredPasswordEncryptionKey("banner-pass".toCharArray());
        java.util.prefs.Preferences root = java.util.prefs.Preferences.userNodeForPackage(GarroVo.class);
        String previousDefault = root.get("defaultuser", null);
        LoginBanner.setDefaultUsername(user);
        LoginBanner banner;
        try {
            banner = new LoginBanner();
        } finally {
            if (previousDefault == null) root.remove("defaultuser");
            else root.put("defaultuser", previousDefault);
        }
        assertTrue(banner.isPasswordRequired());
        assertEquals(user, banner.getUsername());
        assertFalse(banner.checkPassword("wrong-pass".toCharArray()));
        assertTrue(banner.checkPassword("banner-pass".toCharArray()));

        new MainOptions(banner.getUsername(), "banner-pass".toCharArray());
        assertArrayEquals("banner-pass".toCharArray(), MainOptions.prefsPassword);
    }

    @Test(timeout = 120000)
    public void closingThePasswordDialogAfterARefusedOkKeepsThePassword() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        if (MainOptions.getPreferences("corepwgui") != null) MainOptions.getPreferences("corepwgui").removeNode();
        MainWindowDialogsTest.frame = AddressBookDialogTest.frame = MainWindowTest.openMainWindow("-user", "corepwgui", "-log", "garrovo-test.log", "-script", "none");
        // a password, then the Tools menu builds its items (when first opened), the password item among them
        MainWindowDialogsTest.frame.options.changeStoredPasswordEncryptionKey("keep-pass".toCharArray());
        final JMenu tools = AddressBookDialogTest.toolsMenu();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (MenuListener l : tools.getMenuListeners()) l.menuSelected(new MenuEvent(tools));
            }
        });

        final PasswordPromptDialog d = MainWindowDialogsTest.open("CLI*manager Password...", PasswordPromptDialog.class);
        List<JPasswordField> fields = MainWindowTest.find(d.getContentPane(), JPasswordField.class);
        AddressBookDialogTest.set(fields.get(0), "wrong-pass");
        AddressBookDialogTest.set(fields.get(1), "new-pass");
        AddressBookDialogTest.set(fields.get(2), "new-pass");
        AddressBookDialogTest.press(d, "OK");
        AddressBookDialogTest.pressAndWait(AddressBookDialogTest.waitTitled("Password Incorrect"), "OK");
        // the close box
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertTrue(MainOptions.getInstance().checkStoredPasswordEncryptionKey("corepwgui", "keep-pass".toCharArray()));
        assertArrayEquals("keep-pass".toCharArray(), MainOptions.prefsPassword);
        MainWindowDialogsTest.tearDown();
    }

    @Test(timeout = 60000)
    public void unlockcliUnlocksTheStoredPasswords() throws Exception {
        String user = "coreunlock" + System.nanoTime();
        new MainOptions(user).changeStoredPasswordEncryptionKey("unlock-pass".toCharArray());
        GarroVo g = new GarroVo(new String[] {"-script", "job.js", "-user", user,
            "-log", new File(CoreTestSupport.folder("password-unlock"), "garrovo.log").getPath()});
        assertNull(MainOptions.prefsPassword);

        Controller c = new Controller(g, new ResponsePrinter());
        c.issueCommandAndWait("unlockcli " + user + " wrong-pass");
        assertNull(MainOptions.prefsPassword);

        c.issueCommandAndWait("unlockcli " + user + " unlock-pass");
        assertArrayEquals("unlock-pass".toCharArray(), MainOptions.prefsPassword);
    }
}
