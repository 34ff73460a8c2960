package garrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Backing up the settings to a file and restoring them, as the Options dialog's backup and
 * restore buttons do through BackupSetupDialog; under Xvfb, the restored settings are what the
 * next start reads, though OK in Options and Exit came between.
 */
public class SettingsBackupTest {

    private File work;
    private String savedWorkingDirectory;
    private Preferences root = Preferences.userNodeForPackage(GarroVo.class);

    @Before
    public void setUp() throws Exception {
        work = Files.createTempDirectory("backupwork").toFile();
        savedWorkingDirectory = MainOptions.workingDirectory;
        MainOptions.workingDirectory = work.getPath();
    }

    @After
    public void tearDown() throws Exception {
        MainOptions.workingDirectory = savedWorkingDirectory;
        Preferences.userNodeForPackage(GarroVo.class).node("backuptest").removeNode(); // root is gone when a test opened the main window
    }

    @Test(timeout = 180000)
    public void restoredSettingsAreWhatTheNextStartReads() throws Exception {
        MainWindowDialogsTest.setUp();
        MainFrame frame = MainWindowDialogsTest.frame;
        setOptions(77, 33, true, null);
        final File zip = new File(work, "settings.zip");
        OptionsDialog d = MainWindowDialogsTest.open("Options...", OptionsDialog.class);
        AddressBookDialogTest.press(d, "Backup");
        AddressBookDialogTest.pressAndWait(AddressBookDialogTest.waitTitled("Security Warning"), "Yes");
        AddressBookDialogTest.press(AddressBookDialogTest.waitWindow(BackupSetupDialog.class), "Back Up...");
        AddressBookDialogTest.chooseFile(zip);
        AddressBookDialogTest.pressAndWait(AddressBookDialogTest.waitTitled("Back Up Settings"), "OK");
        setOptions(55, 44, false, d);

        d = MainWindowDialogsTest.open("Options...", OptionsDialog.class);
        AddressBookDialogTest.press(d, "Restore");
        AddressBookDialogTest.chooseFile(zip);
        AddressBookDialogTest.pressAndWait(AddressBookDialogTest.waitTitled("Load CLI*manager Preferences"), "Yes");
        AddressBookDialogTest.pressAndWait(AddressBookDialogTest.waitWindow(BackupSetupDialog.class), "Restore");
        AddressBookDialogTest.pressAndWait(AddressBookDialogTest.waitTitled("Restore Settings"), "OK");
        AddressBookDialogTest.pressAndWait(d, "OK");

        final FrameManager fm = frame.frameManager;
        final int running = fm.getFramesRunning();
        MainWindowExitTest.click(frame, "Exit");
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fm.getFramesRunning() < running;
            }
        });
        MainOptions next = new MainOptions(MainOptions.prefsUser);
        next.loadConfiguration();
        assertEquals(77, next.historySize);
        assertEquals(33, next.beeperSeconds);
        assertTrue(MainOptions.historyPopupEnabled);
    }

    /** Options: "Store N recent commands", the beep seconds, the history popup, OK (in an open Options dialog, or a new one). */
    private static void setOptions(int n, int beep, final boolean popup, OptionsDialog d) throws Exception {
        if (d == null) d = MainWindowDialogsTest.open("Options...", OptionsDialog.class);
        for (JLabel l : MainWindowTest.find(d.getContentPane(), JLabel.class)) {
            if (" recent commands in the history buffer".equals(l.getText())) {
                AddressBookDialogTest.set(MainWindowTest.find(l.getParent(), JTextField.class).get(0), String.valueOf(n));
            }
            if (" seconds".equals(l.getText())) AddressBookDialogTest.set(MainWindowTest.find(l.getParent(), JTextField.class).get(0), String.valueOf(beep));
        }
        final AbstractButton box = MainWindowDialogsTest.button(d, "Show command history popup");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                box.setSelected(popup);
            }
        });
        AddressBookDialogTest.pressAndWait(d, "OK");
        assertEquals(n, MainOptions.getInstance().historySize);
    }

    @Test
    public void zipBackupRestoresSettingsAndDataFiles() throws Exception {
        root.node("backuptest").put("colour", "green");
        File data = new File(MainOptions.getDataFolder(), "buttons/group.btn");
        data.getParentFile().mkdirs();
        write(data, "saved buttons");
        File zip = new File(work, "backup.zip");

        BackupSetupDialog.backup(zip, true);

        root.node("backuptest").put("colour", "red");
        root.node("backuptest").put("added", "later");
        data.delete();

        // settings only: the data file stays away
        BackupSetupDialog.restore(zip, true, false);
        assertEquals("green", root.node("backuptest").get("colour", null));
        assertFalse(data.exists());

        BackupSetupDialog.restore(zip, false, true);
        assertEquals("saved buttons", new String(Files.readAllBytes(data.toPath())));
    }

    @Test
    public void xmlBackupHoldsTheSettingsOnly() throws Exception {
        root.node("backuptest").put("colour", "blue");
        write(new File(MainOptions.getDataFolder(), "notes.txt"), "x");
        File xml = new File(work, "backup.xml");

        BackupSetupDialog.backup(xml, true);
        assertTrue(new String(Files.readAllBytes(xml.toPath())).startsWith("<?xml"));

        root.node("backuptest").put("colour", "grey");
        BackupSetupDialog.restore(xml, true, true);
        assertEquals("blue", root.node("backuptest").get("colour", null));
    }

    private static void write(File f, String s) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(s);
        w.close();
    }
}
