package garrovo.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command translator: per node type rewriting, order, enabling, and its file. */
public class TranslatorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commandsAreTranslatedPerNodeTypeAndSurviveTheFile() throws Exception {
        Translator translator = new Translator();
        translator.addDefaultTranslations();
        translator.addTranslation(5, "uptime <host>", "show uptime -n <host>");
        assertEquals("ping -ip(10.0.0.1) vr/0 ip icmp", translator.translate(0, "ping 10.0.0.1"));
        assertEquals("ping -p -n 10.0.0.1", translator.translate(3, "traceroute 10.0.0.1"));
        assertEquals("show uptime -n r1", translator.translate(5, "uptime r1"));
        assertEquals("uptime r1", translator.translate(0, "uptime r1"));

        File f = tmp.newFile("translations.dat");
        translator.save(f);
        Translator loaded = new Translator();
        loaded.load(f);
        assertEquals(translator.getRowCount(), loaded.getRowCount());
        assertEquals("show uptime -n r1", loaded.translate(5, "uptime r1"));

        loaded.setEnabled(false);
        assertEquals("uptime r1", loaded.translate(5, "uptime r1"));
    }

    @Test
    public void ruleMayRepeatAVariable() {
        Translation t = new Translation(0, "ping <ip host>", "ping <host> <host>");
        assertTrue(t.checkValidity());
        assertEquals("ping 10.0.0.1 10.0.0.1", t.translate(0, "ping 10.0.0.1"));
    }
}
