package garrovo.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.prefs.Preferences;
import java.util.zip.GZIPOutputStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Test;

/**
 * The Log Viewer as its own main() starts it (no main window): the log folder is shown as a tree
 * by day with each device log under its session, and a selected log (compressed here) opens.
 * Runs under xvfb.
 */
public class LogViewerTest {

    private LogFrame frame;

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (frame != null) frame.dispose();
            }
        });
    }

    private static void write(File f, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes());
        out.close();
    }

    @Test(timeout = 30000)
    public void treeByDayAndOpenCompressedLog() throws Exception {
        File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "logviewer").toFile();
        write(new File(dir, "031524.142530.1.log"), "Log started\n");
        write(new File(dir, "031524.235959.ala"), "");
        write(new File(dir, "031424.090000.1.log"), "Log started\n");
        final File deviceLog = new File(dir, "031524.142530.1.142531.pp1.1.log.gz");
        GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(deviceLog));
        gz.write("pp1> show version\nVersion 7.1\n".getBytes());
        gz.close();
        // a device log whose session log is gone shows under its day, and logs after it still show
        write(new File(dir, "031524.080000.1.080001.pp2.1.log"), "pp2> \n");

        final Preferences prefs = Preferences.userRoot().node("garrovotest/logviewer");
        prefs.put("logfiledirectory", dir.getAbsolutePath());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new LogFrame(null, prefs, null);
                frame.show();
            }
        });

        final int[] counts = new int[4];
        final String[] names = new String[4];
        while (counts[0] < 2) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    counts[0] = frame.top.getChildCount();
                    if (counts[0] < 2) return;
                    DefaultMutableTreeNode day1 = (DefaultMutableTreeNode) frame.top.getChildAt(0);
                    DefaultMutableTreeNode day2 = (DefaultMutableTreeNode) frame.top.getChildAt(1);
                    counts[1] = day1.getChildCount();
                    counts[2] = day2.getChildCount();
                    DefaultMutableTreeNode session = (DefaultMutableTreeNode) day1.getChildAt(0);
                    counts[3] = session.getChildCount();
                    names[0] = ((LogTreeLeaf) day1.getUserObject()).toString();
                    names[1] = ((LogTreeLeaf) session.getUserObject()).filename;
                    names[2] = session.getChildCount() > 0 ? ((LogTreeLeaf) ((DefaultMutableTreeNode) session.getChildAt(0)).getUserObject()).filename : null;
                }
            });
        }
        assertEquals("Fri Mar 15, 2024", names[0]);
        assertEquals(3, counts[1]); // the session, the day's alarm log, the device log without a session
        assertEquals("031524.142530.1.log", names[1]);
        assertEquals(1, counts[3]);
        assertEquals(deviceLog.getName(), names[2]);
        assertEquals(1, counts[2]);

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.selectFiles(new File[] { deviceLog });
            }
        });
        String shown = "";
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && shown.indexOf("Version 7.1") == -1; Thread.sleep(100))
            shown = textIn(frame.getContentPane());
        assertTrue(shown, shown.indexOf("pp1> show version\nVersion 7.1") != -1);
    }

    @Test(timeout = 30000)
    public void searchDownWrapsToAMatchPastTheFirstBlock() throws Exception {
        File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "logsearch").toFile();
        StringBuffer text = new StringBuffer();
        while (text.length() < 5000) text.append("pp1> show shelf\n");
        final long first = text.length();
        text.append("alarm 7\n");
        while (text.length() < 9000) text.append("pp1> show shelf\n");
        final long second = text.length();
        text.append("alarm 7\npp1> \n");
        final File log = new File(dir, "031524.142530.1.log");
        write(log, text.toString());

        final Preferences prefs = Preferences.userRoot().node("garrovotest/logsearch");
        prefs.put("logfiledirectory", dir.getAbsolutePath());
        final long[] found = new long[3];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    frame = new LogFrame(null, prefs, null);
                    frame.show();
                    frame.load(log);
                    java.lang.reflect.Field field = LogFrame.class.getDeclaredField("searchTextField");
                    field.setAccessible(true);
                    ((javax.swing.JTextField) field.get(frame)).setText("alarm 7");
                    field = LogFrame.class.getDeclaredField("searchStart");
                    field.setAccessible(true);
                    for (int i = 0; i < 3; i++) {
                        frame.search(LogFrame.DOWN);
                        found[i] = field.getLong(frame);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals(first, found[0]);
        assertEquals(second, found[1]);
        assertEquals(first, found[2]); // past the end, the search wraps to the top
    }

    private static String textIn(Container c) {
        String s = "";
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (child instanceof JTextArea) s += ((JTextArea) child).getText();
            if (child instanceof Container) s += textIn((Container) child);
        }
        return s;
    }
}
