package garrovo.cliscript2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Running a script unattended: GarroVoMain -script file [args], with -datafile, -log and -quiet,
 * in a JVM of its own whose working directory and preferences are a temporary folder.
 */
public class ScriptJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String run(String... args) throws Exception {
        return JavaProcess.runMain(tmp.getRoot(), args);
    }

    private static String read(File f) throws Exception {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    @Test
    public void scriptRunsWithArgumentsAndLogs() throws Exception {
        File result = new File(tmp.getRoot(), "result.txt");
        File script = write("job.js", "// cliscript2\n"
                + "var f = new File(args[0]);\n"
                + "f.open(); f.writeln('args=' + args.length + ' second=' + args[1]); f.close();\n"
                + "println('script finished');\n");
        File log = new File(tmp.getRoot(), "run.log");
        String out = run("-script", script.getPath(), result.getPath(), "two", "-log", log.getPath());
        assertEquals(out, "args=2 second=two\n", read(result));
        assertTrue(out, out.contains("script finished") && out.contains("CLI*SCRIPT COMPLETE"));
        assertTrue(read(log), read(log).contains("Loading settings"));
    }

    @Test
    public void dataFileRunsTheJobOncePerRecord() throws Exception {
        // a script line in the job leaves the job's data-file state to the lines and records after it
        File side = write("side.js", "// cliscript2\nprintln('side ran');\n");
        File job = write("names.job", ";prompts\nName <name>\n;commands\nhello <name>\nscript " + side.getPath() + "\necho after <name>\n");
        File data = write("data.txt", "name\nalpha\nbeta\n");
        String out = run("-script", job.getPath(), "-quiet", "-datafile", data.getPath());
        assertTrue(out, out.indexOf("hello alpha") != -1 && out.indexOf("hello beta") > out.indexOf("after alpha"));
        assertTrue(out, out.indexOf("after beta") > out.indexOf("hello beta"));
    }

    @Test
    public void scriptErrorIsReported() throws Exception {
        File script = write("bad.js", "// cliscript2\nvar x = ;\n");
        String out = run("-script", script.getPath());
        assertTrue(out, out.toLowerCase().contains("error"));
    }
    @Test
    public void addnodeWithoutAKnownBookUsesTheDefaultBook() throws Exception {
        File result = new File(tmp.getRoot(), "nodes.txt");
        File script = write("nodes.js", "// cliscript2\n"
                + "addnode({}, undefined, 'NOBOOK', '127.0.0.1:1', 'u', 'p', 'UNIX', false, '');\n"
                + "addnode({}, 'no such book', 'UNKNOWNBOOK', '127.0.0.1:2', 'u', 'p', 'UNIX', false, '');\n"
                + "var nodes = getbooknodes(getdefaultaddressbookname());\n"
                + "var names = [];\n"
                + "for (var i = 0; i < nodes.length; i++) names.push(nodes[i].name);\n"
                + "var f = new File('" + result.getPath() + "');\n"
                + "f.open(); f.writeln(names.sort().join(' ')); f.close();\n");
        String out = run("-script", script.getPath());
        assertEquals(out, "NOBOOK UNKNOWNBOOK\n", read(result));
    }

    @Test(timeout = 120000)
    public void scriptApiAgainstADevice() throws Exception {
        standin.device.DeviceStandIn device = new standin.device.DeviceStandIn(
                standin.device.DeviceStandIn.profile("unix", null), "admin", "secret");
        try {
            String address = "127.0.0.1:" + device.listen(0);
            File result = new File(tmp.getRoot(), "api.txt");
            File plain = write("plain.txt", "device report\n");
            File script = write("api.js", "// cliscript2\n"
                    + "addnode({}, getdefaultaddressbookname(), 'DEV1', '" + address + "', 'admin', 'secret', 'UNIX', false, '');\n"
                    + "connect('DEV1');\n"
                    + "cmd('echo hello device');\n"
                    + "send('echo second line');\n"
                    + "var waited = waitfor('second line', 10);\n"
                    + "var dir = '" + tmp.getRoot().getPath() + "/';\n"
                    + "var enc = fileencrypt('pass phrase', dir + 'plain.txt', dir + 'plain.enc');\n"
                    + "fileencrypt('pass phrase', dir + 'plain.txt', dir + 'again.enc');\n"
                    + "var dec = filedecrypt('pass phrase', dir + 'plain.enc', dir + 'plain.dec');\n"
                    + "var bad = filedecrypt('wrong', dir + 'plain.enc', dir + 'plain.bad');\n"
                    + "var none = fileencrypt('pass phrase', dir + 'missing.txt', dir + 'missing.enc');\n"
                    + "var zipped = zip([dir + 'plain.txt'], dir + 'plain.zip');\n"
                    + "var f = new File('" + result.getPath() + "');\n"
                    + "f.open(); f.writeln([waited, enc, dec, bad, none, zipped].join(' ')); f.close();\n");
            String out = run("-script", script.getPath());
            assertTrue(out, out.contains("hello device"));
            assertEquals(out, "true true true false false true\n", read(result));
            assertEquals("device report\n", read(new File(tmp.getRoot(), "plain.dec")));
            // a random salt: the same file and passphrase do not encrypt to the same bytes
            assertFalse(Arrays.equals(Files.readAllBytes(new File(tmp.getRoot(), "again.enc").toPath()),
                    Files.readAllBytes(new File(tmp.getRoot(), "plain.enc").toPath())));
            assertFalse(new File(tmp.getRoot(), "plain.bad").exists());
            assertTrue(new File(tmp.getRoot(), "plain.zip").length() > 0);
        } finally {
            device.close();
        }
    }

    @Test(timeout = 30000)
    public void teasSendsANegativeInputAsTwosComplement() throws Exception {
        final DatagramSocket device = new DatagramSocket(4321, InetAddress.getByName("127.0.0.1"));
        try {
            final DatagramPacket request = new DatagramPacket(new byte[100], 100);
            Thread reply = new Thread() {
                public void run() {
                    try {
                        device.receive(request);
                        byte[] answer = new byte[40];
                        answer[2] = 69;  // the message id, status 0 and no output
                        device.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                    } catch (Exception e) {
                    }
                }
            };
            reply.start();
            assertEquals(0, new TeasFunction().teas("127.0.0.1", "cmd", new Object[] {Double.valueOf(-1)}).length);
            reply.join();
            // the 36-byte header, command 42, then the INT32 big-endian
            assertArrayEquals(new byte[] {42, -1, -1, -1, -1}, Arrays.copyOfRange(request.getData(), 36, request.getLength()));
        } finally {
            device.close();
        }
    }
}
