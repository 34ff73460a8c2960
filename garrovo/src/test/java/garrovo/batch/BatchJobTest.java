package garrovo.batch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovo.AddressBook;
import garrovo.cliscript2.JavaProcess;
import garrovo.texteditor.TextEditorPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.device.DeviceStandIn;

/**
 * Legacy line-based batch jobs run unattended (GarroVoMain -script): the job language against a
 * device stand-in, encrypted jobs with the known and an unknown password, and an expired job.
 */
public class BatchJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    @Test(timeout = 120000)
    public void jobLanguageAgainstADevice() throws Exception {
        DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("unix", null), "admin", "secret");
        try {
            String address = "127.0.0.1:" + device.listen(0);
            JavaProcess.runMain(tmp.getRoot(), "-script", write("book.js", "// cliscript2\naddnode({}, getdefaultaddressbookname(), 'DEV1', '"
                    + address + "', 'admin', 'secret', 'UNIX', false, '');\n").getPath());
            // a '$' that is no table attribute (no " $" or "($") goes to the device as typed
            File job = write("job.txt", ";commands\n* DEV1\necho aaa-$((6*7))\n"
                    + "for i from 1 to 3\necho value <i>\niffound \"value 2\" then\necho found two\nendif\nendfor\n"
                    + "returnvalue last ok\nfail stopped here\necho after fail\n");
            String out = JavaProcess.runMain(tmp.getRoot(), "-script", job.getPath());
            assertTrue(out, out.indexOf("value 1") < out.indexOf("value 2") && out.indexOf("value 2") < out.indexOf("value 3"));
            assertTrue(out, out.contains("\naaa-$((6*7))"));
            assertTrue(out, out.contains("found two"));
            assertFalse(out, out.contains("after fail"));
            assertTrue(out, out.contains("last = ok") && out.contains("stopped here"));
        } finally {
            device.close();
        }
    }

    @Test(timeout = 120000)
    public void lineBeyondTheLastResponseGivesTheDefault() throws Exception {
        DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("unix", null), "admin", "secret");
        try {
            String address = "127.0.0.1:" + device.listen(0);
            JavaProcess.runMain(tmp.getRoot(), "-script", write("book.js", "// cliscript2\naddnode({}, getdefaultaddressbookname(), 'DEV1', '"
                    + address + "', 'admin', 'secret', 'UNIX', false, '');\n").getPath());
            // two neighbouring line numbers past the end, so a search that starts over from the
            // top would land on some earlier line for at least one of them
            File job = write("lines.txt", ";commands\n* DEV1\necho first\n"
                    + "echo got <lastresponse line 50 default \"none\">-<lastresponse line 51 default \"none\">\n");
            String out = JavaProcess.runMain(tmp.getRoot(), "-script", job.getPath());
            assertTrue(out, out.contains("got none-none"));
        } finally {
            device.close();
        }
    }

    @Test(timeout = 120000)
    public void forwardGotoRunsNothingBeforeItsLabel() throws Exception {
        String out = JavaProcess.runMain(tmp.getRoot(), "-script",
                write("goto.job", "goto jump\necho skipA\necho skipB\necho skipC\n;jump\necho three\n").getPath());
        assertTrue(out, out.contains("three"));
        assertFalse(out, out.contains("skip"));
    }

    @Test(timeout = 120000)
    public void jobGoesOnInItsOwnFileAfterScripts() throws Exception {
        File side = write("side.js", "// cliscript2\nprintln('side ran');\n");
        File sub = write("sub.job", ";commands\necho sub-1\necho sub-2\necho sub-3\necho sub-4\n");
        File job = write("a.job", ";commands\nbatchset colour = teal\nscript " + sub.getPath() + "\nscript " + side.getPath()
                + "\nfor n from 1 to 2\necho loop <n>\nendfor\ngoto landing\necho skipped\n;landing\necho landed <colour>\n");
        String out = JavaProcess.runMain(tmp.getRoot(), "-script", job.getPath());
        assertTrue(out, out.indexOf("sub-4") < out.indexOf("loop 1") && out.indexOf("loop 1") < out.indexOf("loop 2"));
        assertTrue(out, out.contains("landed teal"));
        assertFalse(out, out.contains("skipped"));
        assertTrue(out, out.contains("BATCH JOB COMPLETE\n" + job.getPath()));
    }

    /** An encrypted job as the editor saves it; the key is the password followed by the static suffix. */
    private File encrypted(String name, char[] password, String text) throws Exception {
        password = (new String(password) + new String(AddressBook.staticpassword)).toCharArray();
        File f = new File(tmp.getRoot(), name);
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(TextEditorPanel.encryptionHeader);
        Writer w = new OutputStreamWriter(new CipherOutputStream(fos, AddressBook.buildCipher(Cipher.ENCRYPT_MODE, password)));
        w.write(new String(TextEditorPanel.encryptionHeader) + text);
        w.close();
        return f;
    }

    @Test(timeout = 120000)
    public void encryptedJobsNeedTheirPassword() throws Exception {
        String out = JavaProcess.runMain(tmp.getRoot(), "-script",
                encrypted("shared.txt", AddressBook.staticpassword, ";commands\nhello shared\n").getPath());
        assertTrue(out, out.contains("SCRIPT:> hello shared"));
        out = JavaProcess.runMain(tmp.getRoot(), "-script",
                encrypted("own.txt", "other password".toCharArray(), ";commands\nhello own\n").getPath());
        assertTrue(out, out.contains("password is not known"));
        assertFalse(out, out.contains("hello own"));
    }

    @Test(timeout = 120000)
    public void expiredJobIsRefused() throws Exception {
        MetaData md = new MetaData();
        md.setExpiryDate(new Date(System.currentTimeMillis() - 86400000L));
        BatchFileOutputStream bfos = new BatchFileOutputStream();
        bfos.setMetaData(md);
        Writer w = new OutputStreamWriter(bfos);
        w.write(";commands\nhello expired\n");
        w.close();
        File job = write("expired.txt", new String(bfos.toCharArray()));
        String out = JavaProcess.runMain(tmp.getRoot(), "-script", job.getPath());
        assertTrue(out, out.contains("This script expired on"));
        assertFalse(out, out.contains("hello expired"));
    }
}
