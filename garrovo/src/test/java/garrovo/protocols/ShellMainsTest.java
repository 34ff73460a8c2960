package garrovo.protocols;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * The shells' own main()s, each in a JVM of its own with the terminal on stdin/stdout:
 * TelnetShell against the device stand-in, Ssh2Shell against sshd on 127.0.0.1:22 (the account
 * garftp / garftp-pw1 that .ci/services.sh sets up), RloginShell against the device stand-in
 * playing rlogin behind socat on port 513 of 127.0.0.2, SerialShell dialling the device stand-in
 * over a socat pseudo-terminal pair.
 */
public class ShellMainsTest {

    /** Runs a shell's main, typing the lines with pauses, and returns what it printed. */
    static String shell(String className, String[] lines, String... args) throws Exception {
        return shell(new String[0], true, className, lines, args);
    }

    /**
     * Runs a shell's main with the JVM options, typing the lines with pauses; when it is to end by
     * itself, waits for that, else stops it. Returns what it printed.
     */
    static String shell(String[] jvm, boolean ends, String className, String[] lines, String... args) throws Exception {
        String[] cmd = new String[5 + jvm.length + args.length];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot");
        System.arraycopy(jvm, 0, cmd, 2, jvm.length);
        cmd[2 + jvm.length] = "-cp";
        cmd[3 + jvm.length] = System.getProperty("java.class.path");
        cmd[4 + jvm.length] = className;
        System.arraycopy(args, 0, cmd, 5 + jvm.length, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        final InputStream in = p.getInputStream();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = new Thread() {
            public void run() {
                try {
                    for (int c; (c = in.read()) != -1; ) out.write(c);
                } catch (Exception e) {
                }
            }
        };
        reader.start();
        OutputStream keys = p.getOutputStream();
        for (String line : lines) {
            Thread.sleep(1500);
            keys.write(line.getBytes("UTF-8"));
            keys.flush();
        }
        if (ends) {
            assertTrue("shell did not end", p.waitFor(20, TimeUnit.SECONDS));
        } else {
            Thread.sleep(1500);
            p.destroy();
            p.waitFor(20, TimeUnit.SECONDS);
        }
        reader.join(5000);
        return out.toString("UTF-8");
    }

    @Test(timeout = 60000)
    public void telnetShellLogsInRunsACommandAndCloses() throws Exception {
        DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("unix", new String[0]), "admin", "secret");
        try {
            int port = device.listen(0);
            String out = shell("garrovo.protocols.telnet.TelnetShell",
                new String[] {"admin\r\n", "secret\r\n", "echo shell-ok\r\n", "exit\r\n"}, "127.0.0.1", "" + port);
            assertTrue(out, out.indexOf("login:") != -1 && out.indexOf("\nshell-ok") != -1);
            assertTrue(out, out.indexOf("Connection closed.") != -1);
        } finally {
            device.close();
        }
    }

    @Test(timeout = 60000)
    public void ssh2ShellLogsInWithAPassword() throws Exception {
        String out = shell("garrovo.protocols.ssh.Ssh2Shell", new String[] {"echo ssh-$((20+22))\n", "exit\n"},
            "127.0.0.1", System.getProperty("ftp.user", "garftp"), System.getProperty("ftp.password", "garftp-pw1"));
        assertTrue(out, out.indexOf("ssh-42") != -1);
        assertTrue(out, out.indexOf("Connection closed.") != -1);
    }

    @Test(timeout = 90000)
    public void rloginShellLogsInFromThePrivilegedPort() throws Exception {
        Assume.assumeTrue("rlogin binds local port 1023", "root".equals(System.getProperty("user.name")));
        Assume.assumeTrue("needs socat", new File("/usr/bin/socat").canExecute());
        DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("unix", new String[0]), "admin", "secret");
        // the shell calls port 513, which socat takes on a loopback address of its own
        Process socat = new ProcessBuilder("/usr/bin/socat", "TCP-LISTEN:513,bind=127.0.0.2,reuseaddr,fork",
            "TCP:127.0.0.1:" + device.listenRlogin(0)).redirectErrorStream(true).start();
        try {
            boolean listening = false;
            for (int i = 0; i < 100 && !listening; i++) {
                Thread.sleep(100);
                Assume.assumeTrue("socat could not take port 513 of 127.0.0.2", socat.isAlive());
                try {
                    new Socket("127.0.0.2", 513).close();
                    listening = true;
                } catch (IOException notYet) {
                }
            }
            String out = shell("garrovo.protocols.rlogin.RloginShell",
                new String[] {"secret\n", "echo rlogin-ok\n", "exit\n"}, "127.0.0.2", "admin");
            assertTrue(out, out.indexOf("Password:") != -1 && out.indexOf("\nrlogin-ok") != -1);
        } finally {
            socat.destroy();
            socat.waitFor(10, TimeUnit.SECONDS);
            device.close();
        }
    }

    @Test(timeout = 90000)
    public void serialShellDialsAndLogsIn() throws Exception {
        Assume.assumeTrue("needs socat", new File("/usr/bin/socat").canExecute());
        File dir = Files.createTempDirectory(new File(".").toPath(), "serialshell").toFile().getAbsoluteFile();
        Process socat = new ProcessBuilder("/usr/bin/socat", "pty,raw,echo=0,link=" + dir + "/local",
            "pty,raw,echo=0,link=" + dir + "/remote").start();
        try {
            for (int i = 0; i < 100 && !new File(dir, "remote").exists(); i++) Thread.sleep(100);
            String local = new File(dir, "local").toPath().toRealPath().toString();
            DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("unix", new String[0]), "admin", "secret");
            device.serveSerial(new File(dir, "remote").toPath().toRealPath().toString());
            String out = shell(new String[] {"-Dgnu.io.rxtx.SerialPorts=" + local}, false,
                "garrovo.protocols.serial.SerialShell",
                new String[] {"ATDT5551234\r", "admin\r", "secret\r", "echo serial-ok\r"}, local);
            assertTrue(out, out.indexOf("CONNECT") != -1 && out.indexOf("\nserial-ok") != -1);
        } finally {
            socat.destroy();
            socat.waitFor(10, TimeUnit.SECONDS);
            SshLoginTest.deleteTree(dir);
        }
    }
}
