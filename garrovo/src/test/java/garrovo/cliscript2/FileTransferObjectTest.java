package garrovo.cliscript2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The FTP and SFTP script classes against vsftpd and sshd on loopback (the services and account
 * the ftp tests use: system properties ftp.port, sftp.port, ftp.user, ftp.password; defaults
 * 22121, 22122, garftp, garftp-pw1).
 */
public class FileTransferObjectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 120000)
    public void scriptTransfersFilesWithFtpAndSftp() throws Exception {
        String user = System.getProperty("ftp.user", "garftp");
        String password = System.getProperty("ftp.password", "garftp-pw1");
        String[][] servers = { { "FTP", System.getProperty("ftp.port", "22121") }, { "SFTP", System.getProperty("sftp.port", "22122") } };
        File up = new File(tmp.getRoot(), "up.txt");
        Files.write(up.toPath(), "transfer test\n".getBytes());
        File result = new File(tmp.getRoot(), "result.txt");
        String remote = "garrovo-object-" + System.nanoTime();
        StringBuffer js = new StringBuffer("// cliscript2\nvar out = [];\n");
        for (int i = 0; i < servers.length; i++) {
            String kind = servers[i][0];
            js.append("var c = new " + kind + "('127.0.0.1:" + servers[i][1] + "', '" + user + "', '" + password + "');\n"
                    + "out.push(c.connect());\n"
                    + "out.push(c.put('" + up.getPath() + "', '" + remote + kind + "'));\n"
                    + "var names = c.list(), listed = false;\n"
                    + "for (var j = 0; j < names.length; j++) if (names[j] == '" + remote + kind + "') listed = true;\n"
                    + "out.push(listed);\n"
                    + "out.push(c.get('" + remote + kind + "', '" + new File(tmp.getRoot(), "down" + kind).getPath() + "'));\n"
                    + "out.push(c.cd('/no-such-folder-" + System.nanoTime() + "') + '/' + (c.error() != ''));\n"
                    + "out.push(c.disconnect());\n"
                    + "var bad = new " + kind + "('127.0.0.1:" + servers[i][1] + "', '" + user + "', 'wrong');\n"
                    + "out.push(bad.connect() + '/' + (bad.error() != ''));\n");
        }
        js.append("var f = new File('" + result.getPath() + "'); f.open(); f.writeln(out.join(' ')); f.close();\n");
        File script = new File(tmp.getRoot(), "transfer.js");
        FileWriter w = new FileWriter(script);
        w.write(js.toString());
        w.close();

        String out = JavaProcess.runMain(tmp.getRoot(), "-script", script.getPath());
        String expected = "true true true true false/true true false/true";
        assertEquals(out, expected + " " + expected + "\n", result.exists() ? new String(Files.readAllBytes(result.toPath())) : "");
        for (int i = 0; i < servers.length; i++)
            assertEquals("transfer test\n", new String(Files.readAllBytes(new File(tmp.getRoot(), "down" + servers[i][0]).toPath())));
    }
}
