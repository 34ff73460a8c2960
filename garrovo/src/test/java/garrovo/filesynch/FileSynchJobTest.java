package garrovo.filesynch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovo.FileServerProfile;
import garrovo.MainOptions;
import garrovo.ftp.OptionsSandbox;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Tools > File Synch: script and flowchart folders are copied from a file server profile (a
 * mapped path here) into the local folders, all items once a day; an unknown profile or files in
 * use stop an item.
 */
public class FileSynchJobTest {

    private OptionsSandbox sandbox;
    private File work, server;
    private MainOptions options;
    private FileSyncher syncher;

    @Before
    public void setUp() throws Exception {
        sandbox = new OptionsSandbox("synchtest");
        options = sandbox.options;
        work = sandbox.work;
        server = new File(work, "server");
        new File(server, "scripts/sub").mkdirs();
        new File(server, "charts").mkdirs();
        Files.write(new File(server, "scripts/check.js").toPath(), "print(1)".getBytes());
        Files.write(new File(server, "scripts/sub/deep.txt").toPath(), "show".getBytes());
        Files.write(new File(server, "scripts/notes.doc").toPath(), "skip".getBytes());
        Files.write(new File(server, "charts/flow.flw").toPath(), "chart".getBytes());
        options.saveFTPProfile(new FileServerProfile("share", server.getPath(), FileServerProfile.MAP));
        syncher = MainOptions.getFileSyncher();
    }

    @After
    public void tearDown() throws Exception {
        while (syncher.getRowCount() > 0)
            syncher.remove(0);
        syncher.cleanup();
        sandbox.close();
    }

    @Test(timeout = 30000)
    public void copiesFoldersOncePerDay() throws Exception {
        SynchItem scripts = new SynchItem("share", "scripts", null, SynchItem.SYNCH_SCRIPT, true, true, 5);
        SynchItem charts = new SynchItem("share", "charts", null, SynchItem.SYNCH_FLOWCHART, true, false, 1);
        assertTrue(syncher.add(scripts));
        assertTrue(syncher.add(charts));

        syncher.synchAllOnceToday(false);
        assertEquals(SynchItem.STATE_SUCCESS, scripts.state);
        assertEquals(2, scripts.fileCount);
        assertTrue(new File(MainOptions.getScriptFolder(), "check.js").exists());
        assertTrue(new File(MainOptions.getScriptFolder(), "sub/deep.txt").exists());
        assertFalse(new File(MainOptions.getScriptFolder(), "notes.doc").exists());
        assertTrue(new File(MainOptions.getChartFolder(), "flow.flw").exists());

        // the day's synch is done: a new server file waits for tomorrow or a manual synch
        Files.write(new File(server, "scripts/new.js").toPath(), "print(2)".getBytes());
        syncher.synchAllOnceToday(false);
        assertFalse(new File(MainOptions.getScriptFolder(), "new.js").exists());
        syncher.synchItem(scripts, false);
        assertTrue(new File(MainOptions.getScriptFolder(), "new.js").exists());
    }

    /** Closing the dialog from its title bar saves the items and detaches it from the status. */
    @Test(timeout = 30000)
    public void titleBarCloseSavesAndDetachesTheDialog() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        assertTrue(syncher.add(new SynchItem("share", "scripts", null, SynchItem.SYNCH_SCRIPT, true, false, 1)));
        final FileSynchDialog[] dialog = new FileSynchDialog[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog[0] = new FileSynchDialog(null);
                dialog[0].setVisible(true);
                dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
            }
        });
        assertTrue(FileSyncher.getDataFile().exists());
        syncher.setStatus("after closing");
        final Field label = FileSynchDialog.class.getDeclaredField("statusLabel");
        label.setAccessible(true);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertFalse("after closing".equals(((JLabel) label.get(dialog[0])).getText()));
    }

    @Test(timeout = 60000)
    public void copiesFromAnFtpProfile() throws Exception {
        // the server folder is filled through the program's FTP client (vsftpd, see FTPJobTest)
        String folder = "synch-" + System.nanoTime();
        garrovo.ftp.FTPClient ftp = new garrovo.ftp.FTPClient();
        ftp.connectTo("127.0.0.1:" + garrovo.ftp.FTPJobTest.FTP_PORT, garrovo.ftp.FTPJobTest.USER, garrovo.ftp.FTPJobTest.PASSWORD);
        ftp.mkdir(folder);
        ftp.cwd(folder);
        ftp.sendFile(new File(server, "scripts/check.js").getPath(), "remote.js");
        ftp.sendFile(new File(server, "scripts/notes.doc").getPath(), "notes.doc");
        ftp.disconnect();
        options.saveFTPProfile(new FileServerProfile("ftpserver", "127.0.0.1:" + garrovo.ftp.FTPJobTest.FTP_PORT,
                garrovo.ftp.FTPJobTest.USER, garrovo.ftp.FTPJobTest.PASSWORD));

        SynchItem scripts = new SynchItem("ftpserver", folder, null, SynchItem.SYNCH_SCRIPT, true, false, 1);
        syncher.synchItem(scripts, false);
        assertEquals(FileSyncher.status, SynchItem.STATE_SUCCESS, scripts.state);
        assertEquals(1, scripts.fileCount);
        assertEquals("print(1)", new String(Files.readAllBytes(new File(MainOptions.getScriptFolder(), "remote.js").toPath())));
        assertFalse(new File(MainOptions.getScriptFolder(), "notes.doc").exists());
    }

    @Test(timeout = 30000)
    public void unknownProfileAndFilesInUseFailTheItem() throws Exception {
        SynchItem missing = new SynchItem("nosuch", "", null, SynchItem.SYNCH_SCRIPT, true, false, 1);
        syncher.synchItem(missing, false);
        assertEquals(SynchItem.STATE_FAILED, missing.state);

        SynchItem scripts = new SynchItem("share", "scripts", null, SynchItem.SYNCH_SCRIPT, true, false, 1);
        assertTrue(syncher.startReading(SynchItem.SYNCH_SCRIPT));
        syncher.synchItem(scripts, false);
        assertEquals(SynchItem.STATE_FAILED, scripts.state);
        assertFalse(new File(MainOptions.getScriptFolder(), "check.js").exists());
        syncher.finishedReading(SynchItem.SYNCH_SCRIPT);
        syncher.synchItem(scripts, false);
        assertEquals(SynchItem.STATE_SUCCESS, scripts.state);
    }
}
