package garrovo.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InterruptedIOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

/**
 * The uuencode/uudecode steps of FTP through a UNIX proxy: the encoder leaves the connection open,
 * the decoder stops at "end" on a live stream and gives up when the stream stays silent.
 */
public class UUCodecTest {

    @Test
    public void roundTripThroughLiveStream() throws Exception {
        byte[] data = new byte[5000];
        new Random(7).nextBytes(data);
        ByteArrayOutputStream encoded = new ByteArrayOutputStream() {
            public void close() {
                fail("the connection must stay open");
            }
        };
        new UUEncoder("x.bin").encode(new ByteArrayInputStream(data), encoded);
        String text = encoded.toString("US-ASCII");
        assertTrue(text.startsWith("begin 644 x.bin"));
        assertTrue(text.trim().endsWith("end"));

        // the proxy session keeps running after the encoded text: a prompt follows, no EOF
        PipedInputStream in = new PipedInputStream(100000);
        PipedOutputStream out = new PipedOutputStream(in);
        out.write(text.replace("\n", "\r\n").getBytes("US-ASCII"));
        out.write("ftp> ".getBytes());
        File f = File.createTempFile("uutest", ".bin");
        try {
            new UUDecoder().decode(in, f, 2000);
            assertArrayEquals(data, Files.readAllBytes(f.toPath()));
        } finally {
            f.delete();
            out.close();
        }
    }

    @Test(timeout = 5000)
    public void silentStreamTimesOut() throws Exception {
        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);
        out.write("begin 644 x\n".getBytes());
        File f = File.createTempFile("uutest", ".bin");
        try {
            new UUDecoder().decode(in, f, 300);
            fail("expected a timeout");
        } catch (InterruptedIOException expected) {
        } finally {
            f.delete();
            out.close();
        }
    }
}
