package garrovo.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import garrovo.MainOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Check for Upgrade behind the licence check: the upgrade XML comes from a local HTTP server,
 * the offered version is downloaded with its MD5-checked component and installed into a
 * throw-away working folder.
 */
public class UpgradeJobTest {

    private HttpServer http;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private File work;
    private String savedWorkingDirectory;
    private byte[] jar, lib;

    @Before
    public void setUp() throws Exception {
        work = Files.createTempDirectory("upgradework").toFile();
        savedWorkingDirectory = MainOptions.workingDirectory;
        MainOptions.workingDirectory = work.getPath();

        Random r = new Random(5);
        jar = new byte[150000];
        r.nextBytes(jar);
        lib = "library bytes".getBytes();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(zip);
        zos.putNextEntry(new ZipEntry("GarroVo.jar"));
        zos.write(jar);
        zos.close();
        files.put("/GarroVo.zip", zip.toByteArray());
        files.put("/lib/extra.jar", lib);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                byte[] body = files.get(ex.getRequestURI().getPath());
                ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    OutputStream os = ex.getResponseBody();
                    os.write(body);
                    os.close();
                }
                ex.close();
            }
        });
        http.start();
    }

    @After
    public void tearDown() {
        http.stop(0);
        MainOptions.workingDirectory = savedWorkingDirectory;
        for (File f : work.listFiles())
            f.delete();
        work.delete();
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void publish(String checksum) {
        String xml = "<upgrades><package name=\"pkg\">"
                + "<multipartversion name=\"4.3.0\" url=\"" + base() + "/GarroVo.zip\" status=\"release\" size=\"10\" date=\"2026-12-01\">"
                + "<component url=\"" + base() + "/lib/extra.jar\" size=\"13\" checksum=\"" + checksum + "\"/>"
                + "<b>Fixes</b></multipartversion>"
                + "<multipartversion name=\"4.1.0\" url=\"" + base() + "/old.zip\"/>"
                + "</package></upgrades>";
        files.put("/upgrade.xml", xml.getBytes());
    }

    @Test(timeout = 30000)
    public void listDownloadCheckAndInstall() throws Exception {
        publish(UpgradeComponent.getChecksum(MessageDigest.getInstance("MD5").digest(lib)));
        UpgradeClient uc = new UpgradeClient(base() + "/upgrade.xml");
        UpgradeVersion[] versions = uc.getVersions("pkg", "4.2.0", false);
        assertEquals(1, versions.length);
        assertEquals("4.3.0", versions[0].versionString);
        assertTrue(versions[0].notes.indexOf("<b>Fixes</b>") != -1);

        final int[] progress = { 0 };
        uc.addUpgradeListener(new UpgradeListener() {
            public void upgradeProgress(int bytes) {
                progress[0] = bytes;
            }
        });
        uc.getUpgrade(versions[0], "user=test");
        assertTrue(progress[0] > 100000);
        assertTrue(uc.installComponents());
        assertArrayEquals(jar, Files.readAllBytes(new File(work, "GarroVo.jar").toPath()));
        assertArrayEquals(lib, Files.readAllBytes(new File(work, "extra.jar").toPath()));

        // once installed, the component is no longer offered
        assertEquals(0, new UpgradeClient(base() + "/upgrade.xml").getVersions("pkg", "4.2.0", false)[0].subcomponents.size());
    }

    @Test(timeout = 30000)
    public void wrongChecksumFailsTheUpgrade() throws Exception {
        publish("00000000000000000000000000000000");
        UpgradeClient uc = new UpgradeClient(base() + "/upgrade.xml");
        UpgradeVersion[] versions = uc.getVersions("pkg", "4.2.0", false);
        try {
            uc.getUpgrade(versions[0], "");
            fail("expected a checksum failure");
        } catch (UpgradeException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Invalid checksum") != -1);
        }
        assertTrue(!new File(work, "GarroVo.jar").exists());
    }

    @Test(timeout = 30000)
    public void anUnreadableUpgradeDocumentFailsTheCheck() throws Exception {
        try {
            new UpgradeClient(base() + "/upgrade.xml").getVersions("pkg", "4.2.0", false);
            fail("a missing document was taken for no newer versions");
        } catch (UpgradeException expected) {
        }
        files.put("/upgrade.xml", "<upgrades><package name=\"pkg\">".getBytes());
        try {
            new UpgradeClient(base() + "/upgrade.xml").getVersions("pkg", "4.2.0", false);
            fail("a broken document was taken for no newer versions");
        } catch (UpgradeException expected) {
        }
    }
}
