package garrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import licenseserver.LicenseServerStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence check on a start that is not in script mode: without a licence confirmed by the
 * licence server the program does not start.  The licence server is the stand-in, which refuses.
 */
public class CoreLicenseTest {
    static LicenseServerStandIn server;
    static File sysRoot;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LicenseServerStandIn(0);
        sysRoot = CoreTestSupport.folder("license-sysprefs");
        File node = new File(sysRoot, ".systemPrefs/garrovo");
        node.mkdirs();
        FileWriter w = new FileWriter(new File(node, "prefs.xml"));
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
            + "<!DOCTYPE map SYSTEM \"http://java.sun.com/dtd/preferences.dtd\">\n"
            + "<map MAP_XML_VERSION=\"1.0\">\n"
            + "  <entry key=\"licenseserverloc\" value=\"" + server.getLocation() + "\"/>\n"
            + "</map>\n");
        w.close();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static CoreTestSupport.Result start(File dir) throws Exception {
        List<String> jvm = Arrays.asList("-Djava.util.prefs.systemRoot=" + sysRoot.getAbsolutePath());
        new FileWriter(new File(dir, "data.txt")).close();
        return CoreTestSupport.run(dir, jvm, "garrovo.GarroVoMain", "-datafile", "data.txt", "-user", "corelicense");
    }

    private static void writeLicense(File dir, String version, String expiry) throws Exception {
        FileWriter w = new FileWriter(new File(dir, "garrovo.lic"));
        w.write("license.key=0123456789\nlicense.version=" + version + "\nlicense.expiry=" + expiry
            + "\nlicense.hostname=" + InetAddress.getLocalHost().getHostName() + "\nlicense.custname=Test\n");
        w.close();
    }

    @Test(timeout = 90000)
    public void withoutLicenseTheProgramDoesNotStart() throws Exception {
        CoreTestSupport.Result r = start(CoreTestSupport.folder("license-none"));
        assertEquals(r.output, 1, r.exitCode);
        assertTrue(r.output, r.output.indexOf("GarroVo license: No license found") != -1);
    }

    @Test(timeout = 90000)
    public void aLicenseFileIsRefusedUnlessTheServerConfirmsIt() throws Exception {
        File dir = CoreTestSupport.folder("license-file");

        writeLicense(dir, "4.2", "2999/01/01");
        CoreTestSupport.Result r = start(dir);
        assertEquals(r.output, 1, r.exitCode);
        assertTrue(r.output, r.output.indexOf("License not confirmed by the license server") != -1);

        writeLicense(dir, "4.2", "2001/01/01");
        r = start(dir);
        assertEquals(r.output, 1, r.exitCode);
        assertTrue(r.output, r.output.indexOf("License expired") != -1);

        writeLicense(dir, "3.1", "2999/01/01");
        r = start(dir);
        assertEquals(r.output, 1, r.exitCode);
        assertTrue(r.output, r.output.indexOf("License is for the wrong version") != -1);
    }
}
