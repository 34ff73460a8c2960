package garrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import garrovo.node.NodeInfo;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Address Books dialog of the main window under Xvfb, the program started without -ab: a new
 * book, an import into it, a new password for it; its remote configuration (send to the loopback
 * vsftpd, get updates from there into another book), and a book set to take updates from a URL
 * profile updating itself when the books are loaded again, and Refresh reading a book again from
 * its file; Add opening a book from elsewhere with the typed password only, and listing it once
 * when added again.  Needs vsftpd on
 * loopback (ftp.port / ftp.user / ftp.password, defaults 22121, garftp, garftp-pw1).
 */
public class AddressBookDialogTest {

    static MainFrame frame;
    static File folder;

    @BeforeClass
    public static void setUp() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        frame = MainWindowTest.openMainWindow();
        MainWindowTest.frame = frame;
        MainWindowDialogsTest.frame = frame;
        // the Tools menu builds its items when it is first opened
        final JMenu tools = toolsMenu();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (MenuListener l : tools.getMenuListeners()) l.menuSelected(new MenuEvent(tools));
            }
        });
        frame.options.defaultBookName = null; // as started without -ab (another test may have set it)
        folder = CoreTestSupport.folder("abdialog");
        MainOptions.prefsNode.put("defaultbookfolder", folder.getPath());
        MainOptions.prefsNode.put("importfields", "nat");
    }

    static JMenu toolsMenu() {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            if ("Tools".equals(frame.getJMenuBar().getMenu(i).getText())) return frame.getJMenuBar().getMenu(i);
        }
        return null;
    }

    /** Closes the windows a failed test left open. */
    @After
    public void closeDialogs() throws Exception {
        for (Window w : Window.getWindows()) {
            if (w != frame && w.isShowing() && w instanceof javax.swing.JDialog) MainWindowDialogsTest.close(w);
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        if (frame != null) MainWindowDialogsTest.close(frame);
    }

    @Test(timeout = 120000)
    public void newBookImportAndPasswordChange() throws Exception {
        AddressBookDialog d = MainWindowDialogsTest.open("Address Books...", AddressBookDialog.class);
        // the default book is selected and its location shown
        final JTextField location = MainWindowTest.find(d.getContentPane(), JTextField.class).get(0);
        assertEquals(new File(options().defaultBook.encryptedFilename).getAbsolutePath(), location.getText());

        press(d, "Create");
        AddressBookNameDialog name = waitWindow(AddressBookNameDialog.class);
        set(MainWindowTest.find(name.getContentPane(), JTextField.class).get(0), "lab");
        set(MainWindowTest.find(name.getContentPane(), JPasswordField.class).get(0), "labpass1");
        pressAndWait(name, "OK");
        final File lab = new File(folder, "lab.abk");
        assertTrue(lab.exists());
        assertEquals(lab.getAbsolutePath(), location.getText());

        File txt = new File(folder, "devices.txt");
        FileWriter w = new FileWriter(txt);
        w.write("r1\t127.0.0.1\ttelnet\nr2\t127.0.0.2\tssh\n");
        w.close();
        press(d, "Import");
        chooseFile(txt);
        pressAndWait(waitWindow(AddressBookImportDialog.class), "OK");
        ScrollingMessageDialog results = waitWindow(ScrollingMessageDialog.class);
        MainWindowDialogsTest.close(results);
        assertEquals(2, open(lab, "labpass1").getNodeCount());

        press(d, "Password");
        PasswordPromptDialog pw = waitWindow(PasswordPromptDialog.class);
        java.util.List<JPasswordField> fields = MainWindowTest.find(pw.getContentPane(), JPasswordField.class);
        assertEquals("labpass1", new String(fields.get(0).getPassword()));
        set(fields.get(1), "labpass2");
        set(fields.get(2), "labpass2");
        pressAndWait(pw, "OK");
        assertEquals("127.0.0.2", open(lab, "labpass2").findNode("r2").address);
        try {
            open(lab, "labpass1");
            fail("the old password still opens the book");
        } catch (BadAddressbookPasswordException e) {
        }

        // OK registers the new book in the settings; the program's book list holds it, loaded
        // with the stored new password
        pressAndWait(d, "OK");
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return options().getBook("lab") != null;
            }
        });
        AddressBook listed = options().getBook("lab");
        assertTrue(listed.loaded);
        assertNotNull(listed.findNode("r1"));
    }

    @Test(timeout = 120000)
    public void remoteConfigSendsAndGetsUpdatesByFtp() throws Exception {
        String remote = "abdialog" + System.nanoTime() + ".abk";
        FileServerProfile profile = new FileServerProfile("loopftp", "127.0.0.1:" + System.getProperty("ftp.port", "22121"),
            System.getProperty("ftp.user", "garftp"), System.getProperty("ftp.password", "garftp-pw1"));
        options().saveFTPProfile(profile);
        // a book with one device, sent by FTP
        AddressBook src = new AddressBook(new File(folder, "src.abk").getAbsolutePath(), "srcpass".toCharArray());
        NodeInfo ni = new NodeInfo();
        ni.name = "sw9";
        ni.address = "127.0.0.9";
        src.addSwitch(ni);
        src.saveForced(MainOptions.prefsUser, MainOptions.prefsPassword);
        options().fireBookStructureChanged();

        AddressBookDialog d = MainWindowDialogsTest.open("Address Books...", AddressBookDialog.class);
        select(d, "src");
        press(d, "Send");
        RemoteConfigDialog send = waitWindow(RemoteConfigDialog.class);
        transfer(send, "loopftp", remote, "sharedpw", "Upload");
        final Window sent = send;
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !sent.isShowing();
            }
        });

        // the default book takes the device from the remote copy
        select(d, options().defaultBook.toString());
        press(d, "Get Updates");
        RemoteConfigDialog get = waitWindow(RemoteConfigDialog.class);
        transfer(get, "loopftp", remote, "sharedpw", "Download");
        pressAndWait(get, "OK");
        MainWindowDialogsTest.close(d);
        AddressBook def = new AddressBook(options().defaultBook.encryptedFilename, null);
        def.load(MainOptions.prefsUser, MainOptions.prefsPassword);
        assertEquals("127.0.0.9", def.findNode("sw9").address);
        assertEquals(remote, def.remoteConfigFile);
    }

    @Test(timeout = 120000)
    public void urlProfileUpdatesTheBookAgainAndRefreshRereadsIt() throws Exception {
        // a shared copy behind a file: URL, and a local book that takes updates from it
        File shared = new File(folder, "shared.abk");
        AddressBook remote = new AddressBook(shared.getAbsolutePath(), "sharedpw".toCharArray());
        NodeInfo ni = new NodeInfo();
        ni.name = "sw7";
        ni.address = "127.0.0.7";
        remote.addSwitch(ni);
        remote.saveForced(MainOptions.prefsUser, MainOptions.prefsPassword);
        new AddressBook(new File(folder, "auto.abk").getAbsolutePath(), "autopass".toCharArray())
            .saveForced(MainOptions.prefsUser, MainOptions.prefsPassword);
        options().saveFTPProfile(new FileServerProfile("loopurl", folder.toURI().toString(), FileServerProfile.URL));
        options().fireBookStructureChanged();

        AddressBookDialog d = MainWindowDialogsTest.open("Address Books...", AddressBookDialog.class);
        select(d, "auto");
        press(d, "Get Updates");
        final RemoteConfigDialog get = waitWindow(RemoteConfigDialog.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((javax.swing.JCheckBox) MainWindowDialogsTest.button(get, "Automatically download updates to this book")).setSelected(true);
            }
        });
        transfer(get, "loopurl", shared.toURI().toString(), "sharedpw", "Download");
        pressAndWait(get, "OK");
        MainWindowDialogsTest.close(d);
        assertNotNull(options().getBook("auto").findNode("sw7"));

        // a device added to the shared copy reaches the book when the books are loaded again
        ni = new NodeInfo();
        ni.name = "sw8";
        ni.address = "127.0.0.8";
        remote.addSwitch(ni);
        remote.save();
        options().fireBookStructureChanged();
        assertEquals("127.0.0.8", options().getBook("auto").findNode("sw8").address);

        // Refresh reads the selected book again from its file
        AddressBook other = open(new File(folder, "auto.abk"), "autopass");
        other.remove("sw7");
        other.save();
        final AddressBookDialog again = MainWindowDialogsTest.open("Address Books...", AddressBookDialog.class);
        select(again, "auto");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                MainWindowDialogsTest.button(again, "Refresh").doClick(0);
            }
        });
        assertEquals(1, options().getBook("auto").getNodeCount());
        assertEquals("127.0.0.8", options().getBook("auto").findNode("sw8").address);
        MainWindowDialogsTest.close(again);
    }

    @Test(timeout = 120000)
    public void addOpensAnExistingBookWithTheTypedPasswordOnly() throws Exception {
        // a book elsewhere, its password stored nowhere
        final File file = new File(CoreTestSupport.folder("abdialog-add"), "field.abk");
        AddressBook field = new AddressBook(file.getPath(), "fieldpass".toCharArray());
        field.loaded = true;
        field.save();

        AddressBookDialog d = MainWindowDialogsTest.open("Address Books...", AddressBookDialog.class);
        AddressBookChooser abc = addChoosing(d, file, "wrongpass");
        press(abc, "Add");
        pressAndWait(waitTitled("Unable to Open Address Book"), "OK");
        set(MainWindowTest.find(abc.getContentPane(), JPasswordField.class).get(0), "fieldpass");
        pressAndWait(abc, "Add");
        select(d, "field");
        // the same book added again stands in the list once
        pressAndWait(addChoosing(d, file, "fieldpass"), "Add");
        JTable table = MainWindowTest.find(d.getContentPane(), JTable.class).get(0);
        int listed = 0;
        for (int i = 0; i < table.getRowCount(); i++) {
            if ("field".equals(table.getValueAt(i, 0).toString())) listed++;
        }
        assertEquals(1, listed);

        // OK registers it with the typed password
        pressAndWait(d, "OK");
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return options().getBook("field") != null && options().getBook("field").loaded;
            }
        });
    }

    @Test(timeout = 120000)
    public void cancelAfterARefusedPasswordAddsNothing() throws Exception {
        File file = new File(CoreTestSupport.folder("abdialog-refused"), "refused.abk");
        AddressBook refused = new AddressBook(file.getPath(), "refusedpass".toCharArray());
        refused.loaded = true;
        refused.save();

        AddressBookDialog d = MainWindowDialogsTest.open("Address Books...", AddressBookDialog.class);
        JTable table = MainWindowTest.find(d.getContentPane(), JTable.class).get(0);
        int rows = table.getRowCount();
        AddressBookChooser abc = addChoosing(d, file, "wrongpass");
        press(abc, "Add");
        pressAndWait(waitTitled("Unable to Open Address Book"), "OK");
        pressAndWait(abc, "Cancel");
        assertFalse(new File(folder, "refused.abk").exists());
        assertEquals(rows, table.getRowCount());
        MainWindowDialogsTest.close(d);
    }

    @Test(timeout = 120000)
    public void addOfAFileThatIsNoBookAddsNothing() throws Exception {
        File file = new File(CoreTestSupport.folder("abdialog-invalid"), "notes.abk");
        java.nio.file.Files.write(file.toPath(), "shopping list\n".getBytes());

        AddressBookDialog d = MainWindowDialogsTest.open("Address Books...", AddressBookDialog.class);
        JTable table = MainWindowTest.find(d.getContentPane(), JTable.class).get(0);
        int rows = table.getRowCount();
        AddressBookChooser abc = addChoosing(d, file, "anypass");
        press(abc, "Add");
        pressAndWait(waitTitled("Invalid Address Book"), "OK");
        assertTrue(abc.isShowing());
        pressAndWait(abc, "Cancel");
        assertEquals(rows, table.getRowCount());
        assertFalse(new File(folder, "notes.abk").exists());
        MainWindowDialogsTest.close(d);
    }

    @Test(timeout = 120000)
    public void addOfABookInTheBookFolderKeepsItsDevices() throws Exception {
        File file = new File(folder, "infolder.abk");
        AddressBook book = new AddressBook(file.getPath(), "infolderpass".toCharArray());
        NodeInfo ni = new NodeInfo();
        ni.name = "sw5";
        ni.address = "127.0.0.5";
        book.addSwitch(ni);
        book.saveForced(MainOptions.prefsUser, MainOptions.prefsPassword);

        AddressBookDialog d = MainWindowDialogsTest.open("Address Books...", AddressBookDialog.class);
        pressAndWait(addChoosing(d, file, "infolderpass"), "Add");
        assertEquals("127.0.0.5", open(file, "infolderpass").findNode("sw5").address);
        MainWindowDialogsTest.close(d);
    }

    // ---- helpers ----

    /** Address Books > Add: picks the file and types the password in the chooser. */
    static AddressBookChooser addChoosing(AddressBookDialog d, final File file, String password) throws Exception {
        press(d, "Add");
        final AddressBookChooser abc = waitWindow(AddressBookChooser.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                MainWindowTest.find(abc.getContentPane(), JFileChooser.class).get(0).setSelectedFile(file);
            }
        });
        set(MainWindowTest.find(abc.getContentPane(), JPasswordField.class).get(0), password);
        return abc;
    }

    /** Waits for a file chooser dialog and chooses the file in it. */
    static void chooseFile(final File file) throws Exception {
        final AtomicReference<JFileChooser> chooser = new AtomicReference<JFileChooser>();
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof javax.swing.JDialog
                            && !MainWindowTest.find(((javax.swing.JDialog) w).getContentPane(), JFileChooser.class).isEmpty()) {
                        chooser.set(MainWindowTest.find(((javax.swing.JDialog) w).getContentPane(), JFileChooser.class).get(0));
                    }
                }
                return chooser.get() != null;
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                chooser.get().setSelectedFile(file);
                chooser.get().approveSelection();
            }
        });
    }

    /** Waits for a showing message box with that title. */
    static javax.swing.JDialog waitTitled(final String title) throws Exception {
        final AtomicReference<javax.swing.JDialog> found = new AtomicReference<javax.swing.JDialog>();
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof javax.swing.JDialog && title.equals(((javax.swing.JDialog) w).getTitle())
                            && !MainWindowTest.find(((javax.swing.JDialog) w).getContentPane(), javax.swing.JOptionPane.class).isEmpty()) found.set((javax.swing.JDialog) w);
                }
                return found.get() != null;
            }
        });
        return found.get();
    }

    /** The settings the main window and its dialogs run with. */
    static MainOptions options() {
        return frame.options;
    }

    static AddressBook open(File f, String password) throws Exception {
        AddressBook book = new AddressBook(f.getPath(), null);
        book.load(password.toCharArray());
        return book;
    }

    /** Fills the remote config form with the FTP profile, file and book password, and transfers. */
    static void transfer(final RemoteConfigDialog d, final String profile, final String file, final String password, String button) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JComboBox profiles = MainWindowTest.find(d.getContentPane(), JComboBox.class).get(0);
                for (int i = 0; i < profiles.getItemCount(); i++) {
                    if (profile.equals(((FileServerProfile) profiles.getItemAt(i)).name)) profiles.setSelectedIndex(i);
                }
                for (JTextField f : MainWindowTest.find(d.getContentPane(), JTextField.class)) {
                    if (f instanceof JPasswordField) f.setText(password);
                    else if (f.isShowing() && SwingUtilities.getAncestorOfClass(JComboBox.class, f) == null) f.setText(file);
                }
            }
        });
        final AbstractButton b = MainWindowDialogsTest.button(d, button);
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return b.isEnabled();
            }
        });
        press(d, button);
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status(d).indexOf(" Complete") != -1 || status(d).indexOf(" Failed") != -1;
            }
        });
        assertTrue(status(d), status(d).indexOf(" Complete") != -1);
    }

    /** The texts of the dialog's labels, showing or not (an upload closes its dialog). */
    static String status(RemoteConfigDialog d) {
        StringBuilder sb = new StringBuilder("|");
        for (JLabel l : MainWindowTest.find(d.getContentPane(), JLabel.class)) sb.append(l.getText()).append('|');
        return sb.toString();
    }

    static void select(AddressBookDialog d, final String book) throws Exception {
        final JTable table = MainWindowTest.find(d.getContentPane(), JTable.class).get(0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < table.getRowCount(); i++) {
                    if (book.equals(table.getValueAt(i, 0).toString())) table.setRowSelectionInterval(i, i);
                }
            }
        });
        assertEquals(book, table.getValueAt(table.getSelectedRow(), 0).toString());
    }

    /** Sets a field's text and lets its key listeners see it, as typing would. */
    static void set(final JTextField f, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                f.setText(text);
                f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    /** Clicks a button later, for buttons that open a modal dialog. */
    static void press(java.awt.Container w, String text) {
        final AbstractButton b = MainWindowDialogsTest.button(w, text);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick(0);
            }
        });
    }

    /** Clicks a button that closes its window, and waits for it to close. */
    static void pressAndWait(final Window w, String text) throws Exception {
        final AbstractButton b = MainWindowDialogsTest.button(w, text);
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return b.isEnabled();
            }
        });
        press(w, text);
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !w.isShowing();
            }
        });
        // the rest of the handler that opened the window runs before this
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** Waits for a showing window of that type. */
    static <T extends Window> T waitWindow(final Class<T> type) throws Exception {
        final AtomicReference<T> found = new AtomicReference<T>();
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && type.isInstance(w)) found.set(type.cast(w));
                }
                return found.get() != null;
            }
        });
        return found.get();
    }
}
