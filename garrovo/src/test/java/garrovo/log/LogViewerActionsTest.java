package garrovo.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The Log Viewer's file actions on logs selected in its tree: ZIP (compressed logs stored
 * unpacked under their name without ".gz"), Save As (the open compressed log exported as plain
 * text), Copy (the selected files put on the clipboard as a file list) and Ctrl+A/Ctrl+C in the
 * text (the open log read from its file). The file choosers are answered as a user would. Runs
 * under xvfb.
 */
public class LogViewerActionsTest {

    private LogFrame frame;

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (frame != null) frame.dispose();
            }
        });
    }

    @Test(timeout = 60000)
    public void zipSaveAsAndCopySelectedLogs() throws Exception {
        File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "logactions").toFile();
        final File session = new File(dir, "031524.142530.1.log");
        FileOutputStream out = new FileOutputStream(session);
        out.write("Log started\n".getBytes());
        out.close();
        final File deviceLog = new File(dir, "031524.142530.1.142531.pp1.1.log.gz");
        GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(deviceLog));
        gz.write("pp1> show version\nVersion 7.1\n".getBytes());
        gz.close();
        File outDir = new File(dir, "out");
        outDir.mkdir();

        final Preferences prefs = Preferences.userRoot().node("garrovotest/logactions");
        prefs.put("logfiledirectory", dir.getAbsolutePath());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new LogFrame(null, prefs, null);
                frame.show();
            }
        });
        final int[] selected = { 0 };
        while (selected[0] < 2) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (frame.top.getChildCount() == 0) return;
                    frame.selectFiles(new File[] { session, deviceLog });
                    selected[0] = ((javax.swing.JTree) findByClass(frame.getContentPane(), javax.swing.JTree.class)).getSelectionCount();
                }
            });
        }

        // ZIP: both logs, the compressed one unpacked
        clickAndChoose(findButton(frame.getContentPane(), "ZIP..."), new File(outDir, "logs"));
        ZipFile zip = new ZipFile(new File(outDir, "logs.zip"));
        ZipEntry plain = zip.getEntry(session.getName());
        ZipEntry unpacked = zip.getEntry("031524.142530.1.142531.pp1.1.log");
        assertTrue(plain != null && unpacked != null);
        assertEquals("pp1> show version\nVersion 7.1\n", new String(readAll(zip, unpacked)));
        assertEquals("Log started\n", new String(readAll(zip, plain)));
        zip.close();

        // Copy: the selected files as a file list on the clipboard
        final Object[] copyItem = new Object[1];
        java.lang.reflect.Field f = LogFrame.class.getDeclaredField("copyMenuItem");
        f.setAccessible(true);
        copyItem[0] = f.get(frame);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((AbstractButton) copyItem[0]).doClick();
            }
        });
        List files = (List) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.javaFileListFlavor);
        assertEquals(2, files.size());
        assertTrue(files.contains(session) && files.contains(deviceLog));

        // Save As: the open compressed log is written as plain text
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.selectFiles(new File[] { deviceLog });
            }
        });
        clickAndChoose(findButton(frame.getContentPane(), "Save As..."), new File(outDir, "export"));
        assertEquals("pp1> show version\nVersion 7.1\n", new String(Files.readAllBytes(new File(outDir, "export.txt").toPath())));

        // Ctrl+A, Ctrl+C in the text: the whole open log, read from the file, on the clipboard
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTextArea text = (JTextArea) findByClass(frame.getContentPane(), JTextArea.class);
                text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED));
                text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_C, KeyEvent.CHAR_UNDEFINED));
            }
        });
        assertEquals("pp1> show version\nVersion 7.1\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    /** Clicks the button, then answers the file chooser it opens with the given file. */
    private static void clickAndChoose(final AbstractButton button, final File choice) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        final boolean[] done = { false };
        while (!done[0]) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    Window[] windows = Window.getWindows();
                    for (int i = 0; i < windows.length; i++) {
                        if (!windows[i].isShowing()) continue;
                        JFileChooser chooser = (JFileChooser) findByClass(windows[i], JFileChooser.class);
                        if (chooser != null) {
                            chooser.setSelectedFile(choice);
                            chooser.approveSelection();
                            done[0] = true;
                            return;
                        }
                    }
                }
            });
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {} // the action has finished once the event thread is free again
        });
    }

    private static byte[] readAll(ZipFile zip, ZipEntry e) throws Exception {
        java.io.InputStream in = zip.getInputStream(e);
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1;) b.write(c);
        in.close();
        return b.toByteArray();
    }

    private static AbstractButton findButton(Container c, String tip) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (child instanceof AbstractButton && tip.equals(((AbstractButton) child).getToolTipText())) return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton b = findButton((Container) child, tip);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static Component findByClass(Container c, Class type) {
        if (type.isInstance(c)) return c;
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (type.isInstance(child)) return child;
            if (child instanceof Container) {
                Component found = findByClass((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
