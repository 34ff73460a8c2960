package garrovo.filesynch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovo.FileServerProfile;
import garrovo.MainOptions;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tools > File Synch: script and flowchart folders are copied from a file server profile (a
 * mapped path here) into the local folders, all items once a day; an unknown profile or files in
 * use stop an item.
 */
public class FileSynchJobTest {

    private File work, server;
    private MainOptions options;
    private FileSyncher syncher;

    @Before
    public void setUp() throws Exception {
        work = Files.createTempDirectory("synchwork").toFile();
        server = new File(work, "server");
        new File(server, "scripts/sub").mkdirs();
        new File(server, "charts").mkdirs();
        Files.write(new File(server, "scripts/check.js").toPath(), "print(1)".getBytes());
        Files.write(new File(server, "scripts/sub/deep.txt").toPath(), "show".getBytes());
        Files.write(new File(server, "scripts/notes.doc").toPath(), "skip".getBytes());
        Files.write(new File(server, "charts/flow.flw").toPath(), "chart".getBytes());
        MainOptions.workingDirectory = work.getPath();
        options = new MainOptions("synchtest");
        options.saveFTPProfile(new FileServerProfile("share", server.getPath(), FileServerProfile.MAP));
        syncher = MainOptions.getFileSyncher();
    }

    @After
    public void tearDown() throws Exception {
        while (syncher.getRowCount() > 0)
            syncher.remove(0);
        syncher.cleanup();
        MainOptions.prefsNode.removeNode();
        delete(work);
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null)
            for (File c : files)
                delete(c);
        f.delete();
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
