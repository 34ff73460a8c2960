package garrovo.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovo.FileServerProfile;
import garrovo.MainOptions;
import garrovo.ftp.FTPClient;
import garrovo.node.NodeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Log upload: a finished device log is compressed and sent through the upload queue to the FTP
 * profile chosen for log upload, named by the clilog.xml on the server; a log type the file
 * turns off is not sent, a near-empty log is dropped, and old logs are removed.
 * Needs vsftpd on loopback (ftp.port / ftp.user / ftp.password, defaults 22121, garftp,
 * garftp-pw1), as the FTP window's tests do.
 */
public class LogUploadTest {

    static final String USER = System.getProperty("ftp.user", "garftp");
    static final String PASSWORD = System.getProperty("ftp.password", "garftp-pw1");
    static final String FTP_ADDRESS = "127.0.0.1:" + System.getProperty("ftp.port", "22121");

    private File work;

    @Before
    public void setUp() throws Exception {
        work = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "uploadtest").toFile();
        MainOptions.workingDirectory = work.getPath();
    }

    @After
    public void tearDown() throws Exception {
        MainOptions.uploadLogs = false;
        MainOptions.logManager = null;
        MainOptions.prefsNode.removeNode();
    }

    private static File write(File f, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes());
        out.close();
        return f;
    }

    @Test(timeout = 60000)
    public void finishedLogsAreCompressedAndUploadedByTheServersNamingRules() throws Exception {
        MainOptions options = new MainOptions("uploadtest");
        File logdir = new File(work, "Log");
        logdir.mkdir();
        options.getPreferences().put("logfiledirectory", logdir.getPath());
        MainOptions.logManager = new LogManager(options);

        // the server folder with its naming rules
        String folder = "garrovo-logs-" + System.nanoTime();
        File xml = write(new File(work, "clilog.xml"),
            "<LogConfiguration subdirectoryFormat=\"other\" filenameFormat=\"{logtype}\">\n"
            + "  <DeviceLog subdirectoryFormat=\"{region}/{devicename}\" filenameFormat=\"{devicename}_{yyyyMMdd}\"/>\n"
            + "  <AlarmLog enabled=\"false\"/>\n"
            + "</LogConfiguration>\n");
        FTPClient ftp = new FTPClient();
        ftp.connectTo(FTP_ADDRESS, USER, PASSWORD);
        ftp.mkdir(folder);
        ftp.sendFile(xml.getPath(), folder + "/clilog.xml", null);
        // profiles name their folder by its full path (the queue changes to it after connecting,
        // as connecting to a profile already does)
        String home = ftp.pwd();
        ftp.disconnect();

        FileServerProfile profile = new FileServerProfile("logs", FTP_ADDRESS, USER, PASSWORD);
        profile.directory = home + (home.endsWith("/") ? "" : "/") + folder;
        options.saveFTPProfile(profile);
        MainOptions.prefsNode.put("uploadlogprofile", "logs");
        MainOptions.uploadLogs = true;

        final int[] uploads = { 0 };
        LogManager.uploadQueue.addUploadCompleteListener(new Runnable() {
            public void run() {
                synchronized (uploads) {
                    uploads[0]++;
                    uploads.notifyAll();
                }
            }
        });

        NodeInfo ni = new NodeInfo();
        ni.name = "pp1";
        ni.region = "east";
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 20; i++) text.append("pp1> show shelf " + i + "\n");
        File deviceLog = write(new File(logdir, "031524.142530.1.142531.pp1.1.log"), text.toString());
        File alarmLog = write(new File(logdir, "031524.142530.1.1.ala"), text.toString());
        File tiny = write(new File(logdir, "031524.142530.1.log"), "Log started\n");

        LogManager.finishLogFile(tiny, true, true);
        assertFalse(tiny.exists());
        assertFalse(new File(tiny.getPath() + ".gz").exists());

        LogManager.finishLogFile(deviceLog, true, true, ni);
        waitForUploads(uploads, 1);
        assertFalse(deviceLog.exists());
        File gz = new File(deviceLog.getPath() + ".gz");
        assertTrue(gz.exists());

        LogManager.finishLogFile(alarmLog, false, true, ni);
        waitForUploads(uploads, 2);
        assertEquals("Not needed", LogManager.uploadQueue.getValueAt(0, 1));
        assertEquals("Done", LogManager.uploadQueue.getValueAt(1, 1));

        File back = new File(work, "back.gz");
        ftp = new FTPClient();
        ftp.connectTo(FTP_ADDRESS, USER, PASSWORD);
        ftp.getFile(back.getPath(), folder + "/east/pp1/pp1_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".gz", null);
        ftp.disconnect();
        BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(back))));
        assertEquals("pp1> show shelf 0", in.readLine());
        in.close();

        // logs older than the days kept are removed
        options.getPreferences().putBoolean("logfileremove", true);
        options.getPreferences().putInt("logfileremovedays", 7);
        gz.setLastModified(System.currentTimeMillis() - 10 * 86400000L);
        File recent = write(new File(logdir, "121226.090000.1.log"), "Log started\n");
        MainOptions.logManager.removeOldLogs();
        while (gz.exists()) Thread.sleep(50);
        assertTrue(recent.exists());
    }

    @Test(timeout = 60000)
    public void mappedPathWithoutNamingRulesTakesEveryLogToTheUsersFolder() throws Exception {
        MainOptions options = new MainOptions("uploadtest");
        File logdir = new File(work, "Log");
        logdir.mkdir();
        options.getPreferences().put("logfiledirectory", logdir.getPath());
        MainOptions.logManager = new LogManager(options);
        File share = new File(work, "share");
        share.mkdir();

        LogManager.uploadQueue.add(write(new File(logdir, "031524.142530.1.log.gz"), "first"));
        LogManager.uploadQueue.add(write(new File(logdir, "031524.150000.1.log.gz"), "second"));
        assertTrue(LogManager.uploadQueue.upload(new FileServerProfile("share", share.getPath(), 2)));

        File userFolder = new File(share, MainOptions.prefsUser);
        assertTrue(new File(userFolder, "031524.142530.1.log.gz").exists());
        assertTrue(new File(userFolder, "031524.150000.1.log.gz").exists());
    }

    private static void waitForUploads(int[] uploads, int n) throws InterruptedException {
        synchronized (uploads) {
            while (uploads[0] < n) uploads.wait();
        }
    }
}
