package garrovo.cliscript2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The script function encryptFile (OpenPGP through BouncyCastle): a file encrypted for a public
 * key exported by GnuPG is decrypted by GnuPG with the secret key. Needs the gpg program.
 */
public class BCEncryptFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void gpg(File home, String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = "gpg";
        cmd[1] = "--homedir";
        cmd[2] = home.getPath();
        cmd[3] = "--batch";
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    @Test
    public void encryptedFileDecryptsWithTheSecretKey() throws Exception {
        File home = tmp.newFolder("gnupg");
        home.setReadable(true, true);
        home.setWritable(true, true);
        home.setExecutable(true, true);
        gpg(home, "--passphrase", "", "--quick-gen-key", "tester@localhost", "rsa2048", "encrypt", "never");
        File pub = new File(tmp.getRoot(), "pub.asc");
        gpg(home, "--armor", "--output", pub.getPath(), "--export", "tester@localhost");

        File plain = tmp.newFile("report.txt");
        FileWriter w = new FileWriter(plain);
        w.write("secret report\n");
        w.close();

        assertTrue(BCEncryptFile.encryptFile(plain.getPath(), pub.getPath(), true, true));
        File encrypted = new File(plain.getPath() + ".asc");
        assertTrue(new String(Files.readAllBytes(encrypted.toPath())).startsWith("-----BEGIN PGP MESSAGE-----"));
        File decrypted = new File(tmp.getRoot(), "out.txt");
        gpg(home, "--output", decrypted.getPath(), "--decrypt", encrypted.getPath());
        assertEquals("secret report\n", new String(Files.readAllBytes(decrypted.toPath())));
    }

    @Test(expected = java.io.FileNotFoundException.class)
    public void missingKeyFileFails() throws Exception {
        File plain = tmp.newFile("x.txt");
        BCEncryptFile.encryptFile(plain.getPath(), new File(tmp.getRoot(), "none.asc").getPath(), false, false);
    }
}
