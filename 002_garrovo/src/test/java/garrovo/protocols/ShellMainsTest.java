package garrovo.protocols;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * The shells' own main()s, each in a JVM of its own with the terminal on stdin/stdout:
 * TelnetShell against the device stand-in, Ssh2Shell against sshd on 127.0.0.1:22 (the account
 * garftp / garftp-pw1 that .ci/services.sh sets up).
 */
public class ShellMainsTest {

    /** Runs a shell's main, typing the lines with pauses, and returns what it printed. */
    static String shell(String className, String[] lines, String... args) throws Exception {
        String[] cmd = new String[5 + args.length];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot");
        cmd[2] = "-cp";
        cmd[3] = System.getProperty("java.class.path");
        cmd[4] = className;
        System.arraycopy(args, 0, cmd, 5, args.length);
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
        assertTrue("shell did not end", p.waitFor(20, TimeUnit.SECONDS));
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
}
