package garrovo.cliscript2;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.device.DeviceStandIn;

/**
 * An unattended run (GarroVoMain -script file, in a JVM of its own) of a script that runs other
 * scripts with the script command: each ends by returning to the outer script (a missing one
 * too), which goes on to its own end; only then does the process quit.
 */
public class NestedScriptTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    @Test
    public void nestedScriptsReturnToTheOuterScript() throws Exception {
        File result = new File(tmp.getRoot(), "outer.txt");
        File inner = write("inner.js", "// cliscript2\nprintln('inner ran');\n");
        File outer = write("outer.js", "// cliscript2\n"
                + "cmd('script \"" + inner.getPath() + "\"');\n"
                + "cmd('script missing.js');\n"
                + "cmd('script \"" + inner.getPath() + "\"');\n"
                + "var f = new File('" + result.getPath() + "');\n"
                + "f.open(); f.writeln('outer went on'); f.close();\n");
        String out = JavaProcess.runMain(tmp.getRoot(), "-script", outer.getPath());
        assertEquals(out, "outer went on\n", result.exists() ? new String(Files.readAllBytes(result.toPath()), "UTF-8") : "");
        // both inner scripts and the outer one end with their summary
        assertEquals(out, 3, out.split("CLI\\*SCRIPT COMPLETE", -1).length - 1);
        // the outer script's summary names the outer file
        String last = out.substring(out.lastIndexOf("CLI*SCRIPT COMPLETE"));
        assertTrue(out, last.contains("outer.js") && !last.contains("inner.js"));
    }

    @Test(timeout = 120000)
    public void outerScriptKeepsItsReturnValues() throws Exception {
        DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("unix", null), "admin", "secret");
        try {
            File inner = write("inner.js", "// cliscript2\nprintln('inner ran');\n");
            File outer = write("outer.js", "// cliscript2\n"
                    + "addnode({}, getdefaultaddressbookname(), 'DEV1', '127.0.0.1:" + device.listen(0) + "', 'admin', 'secret', 'UNIX', false, '');\n"
                    + "cmd('* DEV1');\nreturnvalue('before', 'kept');\n"
                    + "cmd('script \"" + inner.getPath() + "\"');\n"
                    + "returnvalue('after', 'also');\n");
            String out = JavaProcess.runMain(tmp.getRoot(), "-script", outer.getPath());
            assertTrue(out, out.contains("Results from DEV1:\n   after = also\n   before = kept"));
        } finally {
            device.close();
        }
    }
}
