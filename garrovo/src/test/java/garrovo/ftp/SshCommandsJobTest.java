package garrovo.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import garrovo.MainFrame;
import garrovo.MainWindowTest;
import garrovo.term2.TerminalOutputListener;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * "sftp" and "scp" typed in a tab with no node selected (under xvfb-run), against sshd on port 22
 * of the host in the system property ssh22.host (default 127.0.0.1) with the account of
 * FTPJobTest. The host key question and the password are answered by typing into the terminal.
 */
public class SshCommandsJobTest {

    static final String HOST = System.getProperty("ssh22.host", "127.0.0.1");
    static MainFrame frame;
    static final StringBuffer shown = new StringBuffer();

    @BeforeClass
    public static void setUp() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        frame = MainWindowTest.openMainWindow("-noab", "-log", "ssh-test.log", "-script", "none");
        frame.controller.term.addTerminalOutputListener(new TerminalOutputListener() {
            public void print(String str) {
                shown.append(str);
            }
        });
    }

    @AfterClass
    public static void tearDown() throws Exception {
        if (frame != null)
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.dispose();
                }
            });
    }

    static void waitFor(String what, Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + "; terminal shows:\n" + shown);
            Thread.sleep(50);
        }
    }

    static void waitForText(final String text, final int from) throws Exception {
        waitFor("\"" + text + "\"", new Callable<Boolean>() {
            public Boolean call() {
                return shown.indexOf(text, from) != -1;
            }
        });
    }

    /** Types a line into the tab's terminal as the user would. */
    static void type(final String line) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (char c : (line + "\n").toCharArray())
                    frame.controller.cli.keyTyped(new KeyEvent(frame.controller.cli, KeyEvent.KEY_TYPED,
                            System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
            }
        });
    }

    /** Answers the host key question (first contact only) and the password prompt. */
    static void login(int from) throws Exception {
        waitFor("a login prompt", new Callable<Boolean>() {
            public Boolean call() {
                return shown.indexOf("[Yes/No]") != -1 || shown.indexOf("assword") != -1;
            }
        });
        if (shown.indexOf("[Yes/No]", from) != -1) {
            type("yes");
        }
        waitForText("assword", from);
        type(FTPJobTest.PASSWORD);
    }

    /** Runs one sftp command and waits for the next prompt; returns where its output starts. */
    static int sftp(String command) throws Exception {
        final int from = shown.length();
        type(command);
        waitForText("sftp> ", from);
        return from;
    }

    @Test(timeout = 120000)
    public void scpBothWaysAndSftpSession() throws Exception {
        File work = Files.createTempDirectory("scpwork").toFile();
        byte[] data = new byte[20000];
        new Random(4).nextBytes(data);
        File local = new File(work, "local.bin");
        Files.write(local.toPath(), data);
        String remote = "scp-test-" + System.nanoTime() + ".bin";

        int from = shown.length();
        frame.controller.issueCommand("scp " + local.getPath() + " " + FTPJobTest.USER + "@" + HOST + ":" + remote);
        login(from);
        waitForText("Copy complete.", from);

        from = shown.length();
        File back = new File(work, "back.bin");
        frame.controller.issueCommand("scp " + FTPJobTest.USER + "@" + HOST + ":" + remote + " " + back.getPath());
        login(from);
        waitForText("Copy complete.", from);
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));

        from = shown.length();
        frame.controller.issueCommand("sftp " + FTPJobTest.USER + "@" + HOST);
        login(from);
        waitForText("sftp> ", from);
        from = sftp("pwd");
        assertTrue(shown.substring(from), shown.indexOf("Remote working directory: /", from) != -1);
        String listed = "(?s).*-rw[^\n]* " + remote.replace(".", "\\.") + ".*";
        from = sftp("ls " + remote);
        assertTrue(shown.substring(from), shown.substring(from).matches(listed));
        sftp("rm " + remote);
        from = sftp("ls " + remote);
        assertTrue(shown.substring(from), !shown.substring(from).matches(listed));
        type("exit");

        local.delete();
        back.delete();
        work.delete();
    }

    /** Waits until no sftp session holds the tab's input any more. */
    static void waitForSftpEnd() throws Exception {
        final java.lang.reflect.Field f = frame.controller.cli.getClass().getDeclaredField("subShell");
        f.setAccessible(true);
        waitFor("the end of sftp", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return f.get(frame.controller.cli) == null;
            }
        });
    }

    @Test(timeout = 120000)
    public void sftpPutAndGetCopyWholeFiles() throws Exception {
        waitForSftpEnd();
        File work = Files.createTempDirectory("sftpwork").toFile();
        byte[] data = new byte[300000];
        new Random(5).nextBytes(data);
        File local = new File(work, "up.bin");
        Files.write(local.toPath(), data);
        File back = new File(work, "back.bin");
        String remote = "sftp-test-" + System.nanoTime() + ".bin";

        int from = shown.length();
        frame.controller.issueCommand("sftp " + FTPJobTest.USER + "@" + HOST);
        login(from);
        waitForText("sftp> ", from);
        sftp("put " + local.getPath() + " " + remote);
        sftp("get " + remote + " " + back.getPath());
        sftp("rm " + remote);
        type("exit");
        waitForSftpEnd();
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));

        local.delete();
        back.delete();
        work.delete();
    }
}
