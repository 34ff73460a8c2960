package garrovo.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.MainOptions;
import garrovo.node.NodeInfo;
import garrovo.node.Proxy;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * FTP through a UNIX proxy node: the client logs into sshd (port sftp.port) and the proxy's shell
 * runs the command-line ftp to vsftpd (port ftp.port), moving files with uuencode/uudecode
 * (Debian packages ftp and sharutils). Account and ports as in FTPJobTest.
 */
public class FTPProxyJobTest {

    private OptionsSandbox sandbox;

    @Before
    public void setUp() throws Exception {
        sandbox = new OptionsSandbox("ftpproxytest");
        MainOptions.prefsNode.putBoolean("sshconfirminitialkeys", false);
    }

    @After
    public void tearDown() throws Exception {
        sandbox.close();
    }

    @Test(timeout = 120000)
    public void listUploadAndDownloadThroughProxy() throws Exception {
        NodeInfo ni = new NodeInfo();
        ni.name = "proxied";
        ni.address = "127.0.0.1:" + FTPJobTest.FTP_PORT;
        ni.user = FTPJobTest.USER;
        ni.password = FTPJobTest.PASSWORD;
        ni.proxy = new Proxy();
        ni.proxy.method = Proxy.PROXY_SSH;
        ni.proxy.addField("address", "127.0.0.1:" + FTPJobTest.SFTP_PORT);
        ni.proxy.addField("user", FTPJobTest.USER);
        ni.proxy.addField("password", FTPJobTest.PASSWORD);
        FTPClient client = new FTPClient();
        client.connectTo(ni, sandbox.options);
        assertTrue(client.isConnected());

        byte[] data = new byte[6000];
        new Random(7).nextBytes(data);
        File up = new File(sandbox.work, "up.bin");
        Files.write(up.toPath(), data);
        String name = "proxy-" + System.nanoTime() + ".bin";
        assertTrue(client.getLastErrorMessage(), client.sendFile(up.getPath(), name));

        boolean listed = false;
        for (FileEntry e : client.listFiles())
            listed = listed || (e.name.equals(name) && !e.isdirectory);
        assertTrue("listing shows the upload", listed);

        File down = new File(sandbox.work, "down.bin");
        assertEquals(data.length, client.getFile(down.getPath(), name, null));
        assertArrayEquals(data, Files.readAllBytes(down.toPath()));
        client.disconnect();
    }
}
