package garrovo.cliscript2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Running a script unattended: GarroVoMain -script file [args], with -datafile, -log and -quiet,
 * in a JVM of its own whose working directory and preferences are a temporary folder.
 */
public class ScriptJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String run(String... args) throws Exception {
        return JavaProcess.runMain(tmp.getRoot(), args);
    }

    private static String read(File f) throws Exception {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    @Test
    public void scriptRunsWithArgumentsAndLogs() throws Exception {
        File result = new File(tmp.getRoot(), "result.txt");
        File script = write("job.js", "// cliscript2\n"
                + "var f = new File(args[0]);\n"
                + "f.open(); f.writeln('args=' + args.length + ' second=' + args[1]); f.close();\n"
                + "println('script finished');\n");
        File log = new File(tmp.getRoot(), "run.log");
        String out = run("-script", script.getPath(), result.getPath(), "two", "-log", log.getPath());
        assertEquals(out, "args=2 second=two\n", read(result));
        assertTrue(out, out.contains("script finished") && out.contains("CLI*SCRIPT COMPLETE"));
        assertTrue(read(log), read(log).contains("Loading settings"));
    }

    @Test
    public void dataFileRunsTheJobOncePerRecord() throws Exception {
        File job = write("names.job", ";prompts\nName <name>\n;commands\nhello <name>\n");
        File data = write("data.txt", "name\nalpha\nbeta\n");
        String out = run("-script", job.getPath(), "-quiet", "-datafile", data.getPath());
        assertTrue(out, out.indexOf("hello alpha") != -1 && out.indexOf("hello beta") > out.indexOf("hello alpha"));
    }

    @Test
    public void scriptErrorIsReported() throws Exception {
        File script = write("bad.js", "// cliscript2\nvar x = ;\n");
        String out = run("-script", script.getPath());
        assertTrue(out, out.toLowerCase().contains("error"));
    }
}
