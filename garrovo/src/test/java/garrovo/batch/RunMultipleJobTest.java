package garrovo.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import garrovo.cliscript2.JavaProcess;
import garrovo.protocols.ConnectionHelper;
import garrovo.protocols.telnet.DefaultTelnetParameters;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.device.DeviceStandIn;

/**
 * A script run against several targets: runmultiple() in an unattended script hands a child
 * script to a tab per target, each connected to its own device stand-in.
 */
public class RunMultipleJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    private static String read(File f) throws Exception {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    private static DeviceStandIn device(String name) {
        return new DeviceStandIn(DeviceStandIn.profile("unix", new String[] {"name=" + name}), "admin", "secret");
    }

    @Test(timeout = 180000)
    public void scriptRunsOnEachTarget() throws Exception {
        DeviceStandIn dev1 = device("DEV1"), dev2 = device("DEV2");
        try {
            String a1 = "127.0.0.1:" + dev1.listen(0), a2 = "127.0.0.1:" + dev2.listen(0);
            String dir = tmp.getRoot().getPath() + "/";
            write("child.js", "// cliscript2\n"
                    + "send('show version');\n"
                    + "returnvalue('answered', waitfor('(unix stand-in)', 10));\n");
            File main = write("main.js", "// cliscript2\n"
                    + "addnode({}, getdefaultaddressbookname(), 'DEV1', '" + a1 + "', 'admin', 'secret', 'UNIX', false, '');\n"
                    + "addnode({}, getdefaultaddressbookname(), 'DEV2', '" + a2 + "', 'admin', 'secret', 'UNIX', false, '');\n"
                    + "var res = runmultiple('child.js', ['DEV1', 'NOSUCHBOX', 'DEV2'], 2);\n"
                    + "var s = [];\n"
                    + "for (var i = 0; i < res.length; i++) s.push(res[i].name + '=' + res[i].status);\n"
                    + "var f = new File('" + dir + "result.txt');\n"
                    + "f.open(); f.writeln(s.sort().join(' ')); f.close();\n");
            String out = JavaProcess.runMain(tmp.getRoot(), "-script", main.getPath());
            // each device answered the child script's command in its own tab, which reported back
            assertTrue(out, out.contains("Results from DEV1:\n   answered = true"));
            assertTrue(out, out.contains("Results from DEV2:\n   answered = true"));
            assertEquals(out, "DEV1=4 DEV2=4 NOSUCHBOX=2\n", read(new File(tmp.getRoot(), "result.txt")));
        } finally {
            dev1.close();
            dev2.close();
        }
    }

    /** runmultiplewithargs hands script values of any type to the child script as its args. */
    @Test(timeout = 180000)
    public void argumentsReachTheChildScript() throws Exception {
        DeviceStandIn dev1 = device("DEV1");
        try {
            String a1 = "127.0.0.1:" + dev1.listen(0);
            String dir = tmp.getRoot().getPath() + "/";
            write("child.js", "// cliscript2\n"
                    + "var f = new File('" + dir + "args.txt');\n"
                    + "var s = '';\n"
                    + "for (var i = 0; i < args.length; i++) s += (i ? ' ' : '') + args[i];\n"
                    + "f.open(); f.writeln(s); f.close();\n");
            File main = write("main.js", "// cliscript2\n"
                    + "addnode({}, getdefaultaddressbookname(), 'DEV1', '" + a1 + "', 'admin', 'secret', 'UNIX', false, '');\n"
                    + "var res = runmultiplewithargs('child.js', ['DEV1'], 1, [42, 'port']);\n"
                    + "println('status ' + res[0].status);\n");
            String out = JavaProcess.runMain(tmp.getRoot(), "-script", main.getPath());
            assertTrue(out, out.contains("status 4"));
            assertEquals(out, "42 port\n", read(new File(tmp.getRoot(), "args.txt")));
        } finally {
            dev1.close();
        }
    }

    /** Loads the protocol classes anew, so their shared parameter maps start empty. */
    static class FreshProtocols extends URLClassLoader {
        FreshProtocols() {
            super(new URL[] {ConnectionHelper.class.getProtectionDomain().getCodeSource().getLocation()}, FreshProtocols.class.getClassLoader());
        }

        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith("garrovo.protocols."))
                return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                return c != null ? c : findClass(name);
            }
        }
    }

    /** Two telnet connections set up at once (as two targets open together) both get their parameters. */
    @Test(timeout = 120000)
    public void concurrentTelnetSetups() throws Exception {
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        for (int round = 0; round < 500 && failure.get() == null; round++) {
            final Class<?> helper = Class.forName(ConnectionHelper.class.getName(), true, new FreshProtocols());
            final CyclicBarrier together = new CyclicBarrier(2);
            Thread[] threads = new Thread[2];
            for (int t = 0; t < threads.length; t++) {
                threads[t] = new Thread() {
                    public void run() {
                        try {
                            HashMap<String, Object[]> parms = new DefaultTelnetParameters();
                            parms.put("host", new Object[] {"127.0.0.1"});
                            together.await();
                            Object h = helper.getConstructor(int.class).newInstance(ConnectionHelper.TELNET);
                            helper.getMethod("setConnectionParameters", HashMap.class).invoke(h, parms);
                        } catch (Throwable e) {
                            failure.compareAndSet(null, e.getCause() != null ? e.getCause() : e);
                        }
                    }
                };
                threads[t].start();
            }
            for (Thread t : threads)
                t.join();
        }
        assertNull(String.valueOf(failure.get()), failure.get());
    }

    /** Runs BatchTargetChooserFrame's main() and prints whether its window is showing. */
    public static class FrameMain {
        public static void main(String[] args) throws Exception {
            BatchTargetChooserFrame.main(args);
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    for (Frame f : Frame.getFrames())
                        if (f instanceof BatchTargetChooserFrame && f.isShowing())
                            System.out.println("chooser frame showing");
                }
            });
            System.exit(0);
        }
    }

    @Test(timeout = 120000)
    public void chooserFrameMainStarts() throws Exception {
        org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        File out = new File(tmp.getRoot(), "frame.txt");
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Djava.util.prefs.userRoot=" + new File(tmp.getRoot(), "prefs").getAbsolutePath(),
                FrameMain.class.getName())
                .directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(out).start();
        if (!p.waitFor(90, TimeUnit.SECONDS)) p.destroyForcibly().waitFor();
        assertTrue(read(out), read(out).contains("chooser frame showing"));
    }
}
