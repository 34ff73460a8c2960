package garrovo.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.Controller;
import garrovo.GarroVo;
import garrovo.MainFrame;
import garrovo.MainOptions;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Session logging typed in a tab of a main window (started as script mode with -gui starts it):
 * LOGTOFILE to a chosen file and OFF, and CSVLOG on and off. Runs under xvfb.
 */
public class SessionLoggingTest {

    private Controller controller;

    @Test(timeout = 60000)
    public void logToChosenFileAndCsvLog() throws Exception {
        final File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "sessionlog").toFile();
        MainOptions.workingDirectory = dir.getAbsolutePath();
        // a log manager left by an earlier test in this JVM would keep that test's settings
        MainOptions.logManager = null;
        final GarroVo g = new GarroVo(new String[] { "-script", "unused", "-gui", "x" });
        g.setupAddressBookHandlerNOGUI();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                controller = new MainFrame(g).controller;
            }
        });
        File text = new File(dir, "in.txt");
        String lines = "";
        for (int i = 0; i < 10; i++) lines += "hello from the log test, line " + i + "\n";
        // a finished log of 100 bytes or less is dropped, so the text is longer than that
        Files.write(text.toPath(), lines.getBytes());

        controller.issueCommandAndWait("logtofile -p " + dir.getPath() + " mylog");
        controller.issueCommandAndWait("clicat " + text.getPath());
        controller.issueCommandAndWait("logtofile off");
        File log = new File(dir, "mylog.log");
        assertTrue(log.exists());
        String logged = new String(Files.readAllBytes(log.toPath()));
        assertTrue(logged, logged.indexOf("hello from the log test, line 9") != -1);

        // CSVLOG adds ".csv" and appends to a file already there
        File csv = new File(dir, "tables.csv");
        Files.write(csv.toPath(), "old\n".getBytes());
        controller.issueCommandAndWait("csvlog " + new File(dir, "tables").getPath());
        assertEquals("old\n", new String(Files.readAllBytes(csv.toPath())));
        controller.issueCommandAndWait("csvlog off");
    }
}
