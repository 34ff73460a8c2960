package garrovo.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;

import org.junit.Test;

/** Script files with signed metadata, as the editor saves them and the script runner reads them. */
public class BatchFileStreamTest {
    private static final String SCRIPT = "// cliscript2\nprintln(\"hello\");\n";

    private static String save(MetaData md, String script) throws Exception {
        BatchFileOutputStream bfos = new BatchFileOutputStream();
        bfos.setMetaData(md);
        Writer w = new OutputStreamWriter(bfos);
        w.write(script);
        w.flush();
        return new String(bfos.toCharArray());
    }

    private static String text(BatchFileInputStream in) throws Exception {
        Reader r = new InputStreamReader(in);
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = r.read()) != -1)
            sb.append((char) c);
        return sb.toString();
    }

    @Test
    public void signedMetadataIsReadBackAndStrippedFromTheScript() throws Exception {
        MetaData md = new MetaData();
        md.setAuthor("tester");
        md.setExpiryDate(new Date(System.currentTimeMillis() - 86400000L));
        String file = save(md, SCRIPT);
        assertTrue(file.startsWith(SCRIPT));

        BatchFileInputStream in = new BatchFileInputStream(new ByteArrayInputStream(file.getBytes()));
        assertEquals("tester", in.getMetaData().getAuthor());
        assertEquals(md.getExpiryDate(), in.getMetaData().getExpiryDate());
        assertEquals(SCRIPT, text(in));
    }

    @Test
    public void changedScriptOrMetadataLosesTheMetadata() throws Exception {
        MetaData md = new MetaData();
        md.setAuthor("tester");
        md.setExpiryDate(new Date(System.currentTimeMillis() - 86400000L));
        String file = save(md, SCRIPT);

        String editedScript = file.replace("hello", "bye");
        assertTrue(new BatchFileInputStream(new ByteArrayInputStream(editedScript.getBytes())).getMetaData().isDefaultMetaData());
        String editedMeta = file.replace("tester", "other");
        assertTrue(new BatchFileInputStream(new ByteArrayInputStream(editedMeta.getBytes())).getMetaData().isDefaultMetaData());
    }

    @Test
    public void defaultMetadataIsNotWritten() throws Exception {
        String file = save(new MetaData(), "send(\"x\");");
        assertEquals("send(\"x\");", file);
        assertFalse(file.contains("<java"));
    }
}
