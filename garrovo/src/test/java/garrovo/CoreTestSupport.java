package garrovo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Folders under the working directory and runs of the program's mains in a separate JVM, for
 * the core tests.
 */
class CoreTestSupport {
    static {
        if (System.getProperty("java.util.prefs.userRoot") == null) {
            System.setProperty("java.util.prefs.userRoot", new File("prefs").getAbsolutePath());
        }
    }

    /** An empty folder under the working directory. */
    static File folder(String name) {
        File f = new File(System.getProperty("user.dir"), "coretest/" + name).getAbsoluteFile();
        delete(f);
        f.mkdirs();
        return f;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        f.delete();
    }

    static class Result {
        int exitCode;
        String output;
    }

    /** Runs a main class in cwd with the test's preferences, bounded to 60 s. */
    static Result run(File cwd, List<String> jvmOptions, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-Djava.awt.headless=true");
        cmd.add("-Djava.util.prefs.userRoot=" + new File(System.getProperty("java.util.prefs.userRoot")).getAbsolutePath());
        if (jvmOptions != null) cmd.addAll(jvmOptions);
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(cwd);
        pb.redirectErrorStream(true);
        Process p = pb.start();
        p.getOutputStream().close();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long end = System.currentTimeMillis() + 60000;
        byte[] buf = new byte[4096];
        while (true) {
            while (in.available() > 0) {
                int n = in.read(buf);
                if (n > 0) out.write(buf, 0, n);
            }
            if (!p.isAlive()) break;
            if (System.currentTimeMillis() > end) {
                p.destroyForcibly();
                throw new AssertionError("timed out: " + cmd + "\n" + out);
            }
            Thread.sleep(50);
        }
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        p.waitFor(5, TimeUnit.SECONDS);
        Result r = new Result();
        r.exitCode = p.exitValue();
        r.output = out.toString("ISO-8859-1");
        return r;
    }
}
