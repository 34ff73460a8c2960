package garrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Backing up the settings to a file and restoring them, as the Options dialog's backup and
 * restore buttons do through BackupSetupDialog.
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
        root.node("backuptest").removeNode();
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
