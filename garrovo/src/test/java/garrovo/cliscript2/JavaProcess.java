package garrovo.cliscript2;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts a main class of the program in a JVM of its own, with the test class path, its working
 * directory and preferences in the given folder, headless.
 */
public class JavaProcess {
    public final Process process;
    public final File output;

    public JavaProcess(File dir, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Djava.awt.headless=true",
                "-Djava.util.prefs.userRoot=" + new File(dir, "prefs").getAbsolutePath(),
                mainClass));
        cmd.addAll(Arrays.asList(args));
        output = File.createTempFile("out", ".txt", dir);
        process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(output).start();
    }

    /** Waits for the process to end (killing it after the timeout) and returns its output. */
    public String finish(int seconds) throws Exception {
        if (!process.waitFor(seconds, java.util.concurrent.TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
            throw new AssertionError("timed out:\n" + output());
        }
        return output();
    }

    public String output() throws Exception {
        return new String(Files.readAllBytes(output.toPath()), "UTF-8");
    }

    /** Runs GarroVoMain with the arguments and returns its output. */
    public static String runMain(File dir, String... args) throws Exception {
        return new JavaProcess(dir, "garrovo.GarroVoMain", args).finish(120);
    }
}
