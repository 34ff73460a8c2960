package garrovo.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The Download Manager dialog (a bare window in the first commit) opens under Xvfb with its
 * device table.
 */
public class DownloadDialogTest {

    @Test(timeout = 30000)
    public void opens() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        final AtomicReference<DownloadDialog> d = new AtomicReference<DownloadDialog>();
        final AtomicReference<JTable> table = new AtomicReference<JTable>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                d.set(new DownloadDialog());
                d.get().setVisible(true);
                table.set(find(d.get().getContentPane()));
            }
        });
        assertTrue(d.get().isShowing());
        assertEquals(0, table.get().getRowCount());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                d.get().dispose();
            }
        });
    }

    private static JTable find(java.awt.Container c) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JTable)
                return (JTable) child;
            if (child instanceof java.awt.Container) {
                JTable t = find((java.awt.Container) child);
                if (t != null)
                    return t;
            }
        }
        return null;
    }
}
