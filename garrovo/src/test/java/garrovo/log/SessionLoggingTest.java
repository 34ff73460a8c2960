package garrovo.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.Controller;
import garrovo.GarroVo;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.node.DeviceTestSupport;
import garrovo.protocols.telnet.TelnetHandler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * Session logging typed in a tab of a main window (started as script mode with -gui starts it):
 * LOGTOFILE to a chosen file and OFF, CSVLOG on and off, and the log of a telnet session. Runs under xvfb.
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

    @Test(timeout = 60000)
    public void twoWindowsLogToTheSameFileName() throws Exception {
        final File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "sessionlog").toFile();
        MainOptions.workingDirectory = dir.getAbsolutePath();
        MainOptions.logManager = null;
        final GarroVo g = new GarroVo(new String[] { "-script", "unused", "-gui", "x" });
        g.setupAddressBookHandlerNOGUI();
        final Controller[] windows = new Controller[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                windows[0] = new MainFrame(g).controller;
                windows[1] = new MainFrame(g).controller;
            }
        });
        windows[0].issueCommandAndWait("logtofile -p " + dir.getPath() + " shared");
        // the file is locked by the first window, so the second logs to the next free name
        windows[1].issueCommandAndWait("logtofile -p " + dir.getPath() + " shared");
        assertTrue(new File(dir, "shared_2.log").exists());
        windows[1].issueCommandAndWait("logtofile off");
        windows[0].issueCommandAndWait("logtofile off");
    }

    @Test(timeout = 20000)
    public void telnetConnectionPassesDataAsItIs() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        TelnetHandler telnet = new TelnetHandler("127.0.0.1", "" + server.getLocalPort());
        telnet.open();
        Socket peer = server.accept();
        try {
            // bytes go out unconverted, the IAC byte doubled
            telnet.write(new byte[] { 'c', (byte) 0xe9, (byte) 0xff });
            byte[] got = new byte[4];
            new DataInputStream(peer.getInputStream()).readFully(got);
            assertArrayEquals(new byte[] { 'c', (byte) 0xe9, (byte) 0xff, (byte) 0xff }, got);
            // a packet that ends in a command (WILL ECHO) gives just its data
            peer.getOutputStream().write(new byte[] { 'h', 'i', (byte) 0xff, (byte) 0xfb, 1 });
            assertEquals("hi", telnet.read());
            // a doubled IAC is the data byte 255
            peer.getOutputStream().write(new byte[] { 'a', (byte) 0xff, (byte) 0xff, 'b' });
            assertEquals(new String(new byte[] { 'a', (byte) 0xff, 'b' }), telnet.read());
        } finally {
            telnet.close();
            peer.close();
            server.close();
        }
    }

    @Test(timeout = 60000)
    public void typedTelnetSessionLogIsFinished() throws Exception {
        DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("unix", null), "admin", "secret");
        Controller tab = DeviceTestSupport.tab();
        File logs = new File(tab.nodeManager.logfileDirectory[0]);
        List<String> before = Arrays.asList(logs.list());
        try {
            tab.issueCommand("telnet 127.0.0.1 " + device.listen(0));
            DeviceTestSupport.type(tab, "admin", "Password:");
            DeviceTestSupport.type(tab, "secret", "$ ");
            DeviceTestSupport.type(tab, "exit", "bye");
        } finally {
            device.close();
        }
        // the session's log (named after the host) is finished as the program's other raw logs: gzipped
        File log = null, plain = null;
        for (long end = System.currentTimeMillis() + 20000; log == null || plain != null; Thread.sleep(50)) {
            assertTrue(Arrays.toString(logs.list()), System.currentTimeMillis() < end);
            log = plain = null;
            for (String name : logs.list()) {
                if (!before.contains(name) && name.endsWith(".127.0.0.1.1.log.gz")) log = new File(logs, name);
                if (!before.contains(name) && name.endsWith(".127.0.0.1.1.log")) plain = new File(logs, name);
            }
        }
        String logged = new Scanner(new GZIPInputStream(new FileInputStream(log))).useDelimiter("\\A").next();
        assertTrue(logged, logged.indexOf("Last login") != -1);
    }
}
