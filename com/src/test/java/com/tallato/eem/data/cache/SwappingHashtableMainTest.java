package com.tallato.eem.data.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * Job 4: SwappingHashtable's interactive main, run in a temp folder (it fills ./mydata with the
 * 100000 entries it swaps out): put, get (also of an entry swapped to disk), remove, keys, exit.
 */
public class SwappingHashtableMainTest {

    @Test(timeout = 300000)
    public void mainSwapsToDiskAndReadsBack() throws Exception {
        File dir = Files.createTempDirectory("swap").toFile();
        try {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "com.tallato.eem.data.cache.SwappingHashtable").directory(dir).redirectErrorStream(true).start();
            OutputStream in = p.getOutputStream();
            in.write("put alpha\nget alpha\nget file7\nremove file5\nget file5\nkeys\nexit\n".getBytes("UTF-8"));
            in.close();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            StringBuffer head = new StringBuffer();
            int keys = 0;
            boolean file5Listed = false;
            for (String line; (line = out.readLine()) != null; ) {
                if (line.contains("SwappingHashtable: file")) {
                    keys++;
                    file5Listed |= line.endsWith(": file5");
                } else {
                    head.append(line).append('\n');
                }
            }
            assertTrue(p.waitFor(60, TimeUnit.SECONDS));
            String text = head.toString();
            assertTrue(text, text.contains("found: alpha\n"));
            assertTrue(text, text.contains("found: file7\n"));
            assertTrue(text, text.contains("removed: file5\n"));
            assertFalse(text, text.contains("found: file5"));
            assertFalse(file5Listed);
            // the early entries were swapped out to disk, so keys lists them
            assertTrue("keys " + keys, keys > 90000);
            assertTrue(new File(dir, "mydata").isDirectory());
        } finally {
            com.tallato.eem.data.HostFixture.delete(dir);
        }
    }
}
