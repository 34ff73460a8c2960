package garrovo.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovo.MainOptions;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The built-in TFTP server, started and stopped through the options as the TFTP settings and the
 * script functions do, serving the Debian tftp client on a port above 1024.
 */
public class TFTPJobTest {

    private OptionsSandbox sandbox;
    private File work, dir;
    private MainOptions options;
    private int port;

    @Before
    public void setUp() throws Exception {
        sandbox = new OptionsSandbox("tftptest");
        options = sandbox.options;
        work = sandbox.work;
        dir = new File(work, "tftp");
        DatagramSocket probe = new DatagramSocket(0);
        port = probe.getLocalPort();
        probe.close();
        MainOptions.prefsNode.putInt("tftpport", port);
        MainOptions.prefsNode.put("tftpbuiltindirectory", dir.getPath());
        options.loadTftpSettings();
    }

    @After
    public void tearDown() throws Exception {
        options.stopTFTPServer();
        sandbox.close();
    }

    private int tftp(String command) throws Exception {
        Process p = new ProcessBuilder("tftp", "127.0.0.1", String.valueOf(port), "-m", "binary", "-c", command.split(" ")[0],
                command.split(" ")[1], command.split(" ")[2]).directory(work).redirectErrorStream(true).start();
        assertTrue("tftp did not finish", p.waitFor(20, TimeUnit.SECONDS));
        return p.exitValue();
    }

    @Test(timeout = 60000)
    public void getAndPutWithTheTftpClient() throws Exception {
        assertEquals(dir.getPath(), options.getTFTPDirectory());
        assertTrue(options.startTFTPServer());
        assertTrue(dir.isDirectory());

        byte[] config = new byte[1300];
        new Random(2).nextBytes(config);
        Files.write(new File(dir, "router.cfg").toPath(), config);
        tftp("get router.cfg fetched.cfg");
        assertArrayEquals(config, Files.readAllBytes(new File(work, "fetched.cfg").toPath()));

        // a device uploads into a file prepared in the TFTP folder
        byte[] backup = new byte[1024];
        new Random(3).nextBytes(backup);
        Files.write(new File(work, "backup.cfg").toPath(), backup);
        Files.write(new File(dir, "upload.cfg").toPath(), new byte[0]);
        tftp("put backup.cfg upload.cfg");
        long end = System.currentTimeMillis() + 5000;
        while (new File(dir, "upload.cfg").length() < backup.length && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertArrayEquals(backup, Files.readAllBytes(new File(dir, "upload.cfg").toPath()));

        options.stopTFTPServer();
        end = System.currentTimeMillis() + 5000;
        while (options.tftpServerRunning() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertFalse(options.tftpServerRunning());
    }

    @Test(timeout = 60000)
    public void refusesNewFilesAndPathsOutsideTheFolder() throws Exception {
        assertTrue(options.startTFTPServer());
        Files.write(new File(work, "local.cfg").toPath(), "x".getBytes());
        tftp("put local.cfg new.cfg");
        assertFalse(new File(dir, "new.cfg").exists());

        Files.write(new File(work, "secret.txt").toPath(), "secret".getBytes());
        tftp("get ../secret.txt stolen.txt");
        File stolen = new File(work, "stolen.txt");
        assertTrue(!stolen.exists() || stolen.length() == 0);
    }
}
