package garrovo.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import garrovo.MainOptions;
import garrovo.ftp.ftpgui.PathEntry;
import garrovo.ftp.ftpgui.RemoteFSTableModel;
import garrovo.node.NodeInfo;
import garrovo.node.Proxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tools > FTP/SFTP as the FTP window drives its clients: connect to a node, list, change
 * folder, make a folder, upload and download with progress; cancel an SFTP upload; FTP through
 * an SSH tunnel proxy; a wrong password is reported; a manual connection's first listing; a
 * download whose two replies arrive together. FTP goes to vsftpd and SFTP
 * to sshd on loopback (ports and account from the system properties ftp.port, sftp.port,
 * ftp.user, ftp.password; defaults 22121, 22122, garftp, garftp-pw1).
 */
public class FTPJobTest {

    public static final String USER = System.getProperty("ftp.user", "garftp");
    public static final String PASSWORD = System.getProperty("ftp.password", "garftp-pw1");
    public static final String FTP_PORT = System.getProperty("ftp.port", "22121");
    public static final String SFTP_PORT = System.getProperty("sftp.port", "22122");

    private OptionsSandbox sandbox;
    private File work;
    private MainOptions options;

    @Before
    public void setUp() throws Exception {
        sandbox = new OptionsSandbox("ftptest");
        work = sandbox.work;
        options = sandbox.options;
        MainOptions.prefsNode.putBoolean("sshconfirminitialkeys", false);
    }

    @After
    public void tearDown() throws Exception {
        sandbox.close();
    }

    private static NodeInfo node(String port, String password) {
        NodeInfo ni = new NodeInfo();
        ni.name = "loopback";
        ni.address = "127.0.0.1:" + port;
        ni.user = USER;
        ni.password = password;
        return ni;
    }

    private void session(IFTPClient client, String port) throws Exception {
        client.connectTo(node(port, PASSWORD), options);
        RemoteFSTableModel remote = new RemoteFSTableModel();
        remote.setFtpClient(client);

        String folder = "garrovo-test-" + System.nanoTime();
        if (client instanceof FTPClient)
            ((FTPClient) client).mkdir(folder);
        else
            ((SFTPClient) client).mkdir(folder);
        remote.cwd(new PathEntry(folder, folder, 0, 0));
        assertTrue(client.pwd(), client.pwd().endsWith("/" + folder));

        byte[] data = new byte[70000];
        new Random(9).nextBytes(data);
        File up = new File(work, "up.bin");
        Files.write(up.toPath(), data);
        final long[] progress = { 0 };
        FTPProgressListener listener = new FTPProgressListener() {
            public void setValue(long value) {
                progress[0] = value;
            }

            public void setIndeterminate(boolean indeterminate, String message) {
            }
        };
        client.addProgressListener(listener);
        client.sendFile(up.getPath(), "up.bin", listener);
        assertEquals(data.length, progress[0]);

        remote.getFileList();
        assertTrue(remote.fileExists("up.bin"));
        boolean found = false;
        for (int i = 0; i < remote.getRowCount(); i++)
            if (remote.getFile(i).name.equals("up.bin") && !remote.getFile(i).isdirectory)
                found = found || remote.getFile(i).size.trim().equals(String.valueOf(data.length));
        assertTrue("listing shows the upload with its size", found);

        File down = new File(work, "down.bin");
        client.getFile(down.getPath(), "up.bin", listener);
        assertArrayEquals(data, Files.readAllBytes(down.toPath()));
        client.disconnect();
    }

    @Test(timeout = 60000)
    public void ftpSession() throws Exception {
        session(new FTPClient(), FTP_PORT);
    }

    @Test(timeout = 60000)
    public void sftpSession() throws Exception {
        session(new SFTPClient(), SFTP_PORT);
    }

    @Test(timeout = 60000)
    public void sftpTransferStopsOnCancel() throws Exception {
        final SFTPClient client = new SFTPClient();
        client.connectTo(node(SFTP_PORT, PASSWORD), options);
        File up = new File(work, "big.bin");
        Files.write(up.toPath(), new byte[1000000]);
        String remote = "cancel-" + System.nanoTime() + ".bin";
        // the progress dialog's Cancel button calls cancelTransfer while the file is moving
        FTPProgressListener cancel = new FTPProgressListener() {
            public void setValue(long value) {
                client.cancelTransfer();
            }

            public void setIndeterminate(boolean indeterminate, String message) {
            }
        };
        assertTrue(client.sendFile(up.getPath(), remote, cancel) < 1000000);
        // the next transfer is not canceled
        assertEquals(1000000, client.sendFile(up.getPath(), remote, null));
        client.disconnect();
    }

    @Test(timeout = 60000)
    public void manualConnectionFirstListingShowsEveryEntry() throws Exception {
        // the FTP window's manual connection parses with a node of type 2, whose LIST has no "."
        NodeInfo ni = node(FTP_PORT, PASSWORD);
        ni.nodeType = 2;
        FTPClient client = new FTPClient();
        client.connectTo(ni, options);
        String folder = "listing-" + System.nanoTime();
        client.mkdir(folder);
        client.cwd(folder);
        client.mkdir("aa-dir");
        client.mkdir("dd-dir");
        File f = new File(work, "f.txt");
        Files.write(f.toPath(), new byte[] { 'x' });
        client.sendFile(f.getPath(), "bb.txt");
        client.sendFile(f.getPath(), "cc.txt");
        String shown = "";
        for (FileEntry e : client.listFiles())
            shown += " " + e.name + (e.isdirectory ? "/" : "");
        assertEquals(" aa-dir/ dd-dir/ bb.txt cc.txt", shown);
        client.disconnect();
    }

    @Test(timeout = 60000)
    public void quickDownloadWhoseTwoRepliesArriveTogether() throws Exception {
        // a server that has sent a small file before the client reads "150" sends "226" with it
        final ServerSocket control = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final ServerSocket data = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        data.setSoTimeout(5000);
        final byte[] file = "quick file\n".getBytes("US-ASCII");
        new Thread() {
            public void run() {
                try (Socket s = control.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
                    OutputStream out = s.getOutputStream();
                    out.write("220 ready\r\n".getBytes("US-ASCII"));
                    for (String line; (line = in.readLine()) != null;) {
                        String reply = line.startsWith("USER") ? "331 password" : line.startsWith("PASS") ? "230 in" : "200 ok";
                        if (line.startsWith("PASV"))
                            reply = "227 Entering Passive Mode (127,0,0,1," + data.getLocalPort() / 256 + "," + data.getLocalPort() % 256 + ")";
                        if (line.startsWith("RETR")) {
                            try (Socket d = data.accept()) {
                                d.getOutputStream().write(file);
                            }
                            reply = "150 sending\r\n226 sent";
                        }
                        out.write((reply + "\r\n").getBytes("US-ASCII"));
                    }
                } catch (IOException e) {
                }
            }
        }.start();
        FTPClient client = new FTPClient();
        client.connectTo("127.0.0.1:" + control.getLocalPort(), USER, PASSWORD);
        File down = new File(work, "quick.txt");
        client.getFile(down.getPath(), "quick.txt", null);
        assertArrayEquals(file, Files.readAllBytes(down.toPath()));
        control.close();
        data.close();
    }

    @Test(timeout = 60000)
    public void ftpThroughSshTunnelProxy() throws Exception {
        // proxy method 10: an SSH tunnel through sshd to the FTP server
        NodeInfo ni = node(FTP_PORT, PASSWORD);
        ni.proxy = new Proxy();
        ni.proxy.method = 10;
        ni.proxy.addField("host", "127.0.0.1:" + SFTP_PORT);
        ni.proxy.addField("hostuser", USER);
        ni.proxy.addField("hostpassword", PASSWORD);
        FTPClient client = new FTPClient();
        client.connectTo(ni, options);
        assertTrue(client.isConnected());
        assertTrue(client.pwd().startsWith("/"));
        client.listFiles();
        client.disconnect();
    }

    @Test(timeout = 60000)
    public void wrongPasswordIsReported() throws Exception {
        try {
            new FTPClient().connectTo(node(FTP_PORT, "wrong"), options);
            fail("FTP accepted a wrong password");
        } catch (FTPException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("530") != -1 || e.getMessage().toLowerCase().indexOf("login") != -1);
        }
        try {
            new SFTPClient().connectTo(node(SFTP_PORT, "wrong"), options);
            fail("SFTP accepted a wrong password");
        } catch (FTPException e) {
            assertTrue(e.getMessage(), e.getMessage().toLowerCase().indexOf("auth") != -1);
        }
    }
}
