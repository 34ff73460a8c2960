package garrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The start in script mode: GarroVoMain with -script runs the script unattended (the code runs
 * script mode without licence validation), after the settings, the default address book and the
 * script index are loaded.
 */
public class CoreStartTest {

    @Test(timeout = 90000)
    public void scriptModeStartRunsTheScriptAndQuits() throws Exception {
        File dir = CoreTestSupport.folder("start");
        FileWriter w = new FileWriter(new File(dir, "hello.js"));
        w.write("println(\"hello from \" + getdefaultaddressbookname());\n");
        w.close();

        CoreTestSupport.Result r = CoreTestSupport.run(dir, null, "garrovo.GarroVoMain",
            "-script", "hello.js", "-user", "corestart" + System.nanoTime(), "-log", "run.log");

        assertEquals(r.output, 0, r.exitCode);
        String log = new String(Files.readAllBytes(new File(dir, "run.log").toPath()), "ISO-8859-1");
        assertTrue(log, log.indexOf("Loading address books") != -1);
        assertTrue(r.output, r.output.indexOf("hello from GarroVo") != -1);
        // the first start of a user makes the default book, protected by the built-in password
        AddressBook book = new AddressBook(new File(dir, "GarroVo.abk").getPath(), AddressBook.staticpassword);
        book.load(AddressBook.staticpassword);
        assertEquals(0, book.getNodeCount());
    }
}
