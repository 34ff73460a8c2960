package garrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import garrovo.node.NodeInfo;

import org.junit.Test;

/**
 * GarroVo's command-line options, read the way the program reads them (script mode, which starts
 * without licence validation).
 */
public class CoreCommandLineTest {

    private static String log() {
        return new File(CoreTestSupport.folder("cmdline"), "garrovo.log").getPath();
    }

    @Test(timeout = 90000)
    public void helpAndUnknownOptionsPrintTheUsage() throws Exception {
        File dir = CoreTestSupport.folder("cmdline-usage");
        CoreTestSupport.Result r = CoreTestSupport.run(dir, null, "garrovo.GarroVoMain", "-help");
        assertEquals(0, r.exitCode);
        assertTrue(r.output, r.output.indexOf("Command formats:") != -1);

        r = CoreTestSupport.run(dir, null, "garrovo.GarroVoMain", "-nosuchoption");
        assertEquals(0, r.exitCode);
        assertTrue(r.output, r.output.indexOf("Command formats:") != -1);

        r = CoreTestSupport.run(dir, null, "garrovo.GarroVoMain", "-ab", "missing");
        assertTrue(r.output, r.output.indexOf("Address book not found: missing.abk") != -1);
    }

    @Test(timeout = 60000)
    public void optionsAfterGuiAndScriptArgumentsAreRead() {
        GarroVo g = new GarroVo(new String[] {"-script", "job.js", "-gui", "-readonly", "-quiet",
            "-user", "corecmd", "-log", log(), "first", "second"});
        assertEquals("job.js", g.requestedBatchJob);
        assertTrue(g.batchGuiMode);
        assertTrue("-readonly after -gui", g.readOnly);
        assertTrue(g.quietMode);
        assertEquals("first second", g.batchArguments);
        assertTrue(g.options.runBatchJobAndQuit);
    }

    @Test(timeout = 60000)
    public void addressBookOptionsChooseTheBooks() throws Exception {
        File dir = CoreTestSupport.folder("cmdline-ab");
        AddressBook book = new AddressBook(new File(dir, "site.abk").getPath(), "bookpass".toCharArray());
        NodeInfo ni = new NodeInfo();
        ni.name = "edge1";
        ni.address = "127.0.0.1";
        book.addSwitch(ni);
        book.loaded = true;
        book.save();

        GarroVo g = new GarroVo(new String[] {"-script", "job.js", "-user", "corecmd", "-log", log(),
            "-ab", book.encryptedFilename, "-abpw", "bookpass"});
        AddressBook[] books = g.options.getBooks();
        assertEquals(1, books.length);
        assertTrue(books[0].loaded);
        assertEquals("127.0.0.1", g.options.findNode("edge1").address);

        g = new GarroVo(new String[] {"-script", "job.js", "-user", "corecmd", "-log", log(), "-noab"});
        assertEquals(0, g.options.getBooks().length);

        // a final -ab without a book name is passed over
        g = new GarroVo(new String[] {"-script", "job.js", "-user", "corecmd", "-log", log(), "-ab"});
        assertEquals(null, g.options.defaultBookName);
    }
}
