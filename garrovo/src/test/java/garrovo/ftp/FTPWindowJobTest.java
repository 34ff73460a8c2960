package garrovo.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import garrovo.FrameManager;
import garrovo.GarroVo;
import garrovo.LAFSetup;
import garrovo.MainFrame;
import garrovo.ftp.ftpgui.DragFtpTable;
import garrovo.ftp.ftpgui.FTPDropHandler;
import garrovo.ftp.ftpgui.FTPFrame;
import garrovo.ftp.ftpgui.FTPProgressDialog;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tools > FTP/SFTP window under Xvfb (xvfb-run): a manual FTP connection to vsftpd (see
 * FTPJobTest), a double-click into a folder, then a file is dragged from the local pane to the
 * remote pane and back, each transfer running in the progress dialog; Cancel in that dialog stops
 * the files not yet sent.
 */
public class FTPWindowJobTest {

    static GarroVo garrovo;
    static MainFrame main;
    static FTPFrame frame;
    static File local;

    @BeforeClass
    public static void setUp() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        garrovo = new GarroVo(new String[] {"-noab", "-log", "ftpgui-test.log", "-script", "none"});
        garrovo.options.runBatchJobAndQuit = false;
        FrameManager.guiMode = true;
        garrovo.options.setGuiMode(true);
        LAFSetup.lafSetup();
        local = Files.createTempDirectory("ftpgui").toFile().getCanonicalFile();
        garrovo.options.getPreferences().node("ftpgui").put("localpath", local.getPath());
        final AtomicReference<MainFrame> m = new AtomicReference<MainFrame>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                m.set(new MainFrame(garrovo));
            }
        });
        main = m.get();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (frame != null)
                    frame.dispose();
                if (main != null)
                    main.dispose();
            }
        });
        garrovo.options.getPreferences().node("ftpgui").removeNode();
        if (local != null) {
            for (File f : local.listFiles())
                f.delete();
            local.delete();
        }
    }

    static Object field(String name) throws Exception {
        Field f = FTPFrame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(frame);
    }

    static void waitFor(String what, Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!c.call()) {
            if (System.currentTimeMillis() > end) {
                String shown = "";
                for (java.awt.Window w : java.awt.Window.getWindows())
                    if (w.isShowing())
                        shown += " [" + w.getClass().getSimpleName() + (w instanceof java.awt.Dialog ? " " + ((java.awt.Dialog) w).getTitle() : "")
                                + (w instanceof java.awt.Frame ? " " + ((java.awt.Frame) w).getTitle() : "") + "]";
                throw new AssertionError("timed out waiting for " + what + "; windows:" + shown);
            }
            Thread.sleep(100);
        }
    }

    static int row(final JTable table, final String name) throws Exception {
        final int[] r = { -1 };
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < table.getRowCount(); i++)
                    if (((FileEntry) table.getValueAt(i, 0)).name.equals(name))
                        r[0] = i;
            }
        });
        return r[0];
    }

    /** Drags a table row with the mouse onto an empty part of the other pane. */
    static void drag(final JTable table, final int row, final JComponent target) throws Exception {
        final Point[] p = new Point[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Rectangle cell = table.getCellRect(row, 0, true);
                Point s = new Point(cell.x + 20, cell.y + cell.height / 2);
                SwingUtilities.convertPointToScreen(s, table);
                Point t = new Point(target.getWidth() / 2, target.getHeight() - 20);
                SwingUtilities.convertPointToScreen(t, target);
                p[0] = s;
                p[1] = t;
            }
        });
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        robot.mouseMove(p[0].x, p[0].y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 20; i++)
            robot.mouseMove(p[0].x + (p[1].x - p[0].x) * i / 20, p[0].y + (p[1].y - p[0].y) * i / 20);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    /**
     * Double-clicks a table row: the press selects the row and the second click reaches the
     * table's mouse listeners as a double-click (sent on the event thread, so a loaded X server
     * can't split it into two single clicks).
     */
    static void doubleClick(final JTable table, final int row) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Rectangle cell = table.getCellRect(row, 0, true);
                int x = cell.x + 20, y = cell.y + cell.height / 2;
                long now = System.currentTimeMillis();
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 2, false, MouseEvent.BUTTON1));
            }
        });
    }

    /**
     * Drags the named row onto the target until the transfer shows (a press that lands while a
     * listing refresh moves the rows starts no drag, so the gesture is repeated).
     */
    static void dragUntil(JTable table, String name, JComponent target, String what, Callable<Boolean> done) throws Exception {
        for (int attempt = 0; attempt < 4; attempt++) {
            // the FTP window stays above the main window, whatever order a loaded X server mapped them in
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.toFront();
                }
            });
            new Robot().waitForIdle();
            drag(table, row(table, name), target);
            long end = System.currentTimeMillis() + 8000;
            while (System.currentTimeMillis() < end) {
                if (done.call())
                    return;
                Thread.sleep(100);
            }
        }
        waitFor(what, done);
    }

    /**
     * Drops the named file from the other pane on the given table (its drop handler, with the
     * given row selected as a drop on it leaves it, -1 for none) and closes the "File Exists"
     * question with the window's close button; returns when the drop has ended.
     */
    static void dropAndCloseQuestion(String table, final String name, final int row) throws Exception {
        final JTable target = (JTable) field(table);
        Field f = DragFtpTable.class.getDeclaredField("dropHandlers");
        f.setAccessible(true);
        final FTPDropHandler handler = (FTPDropHandler) ((Vector<?>) f.get(target)).get(0);
        final AtomicBoolean done = new AtomicBoolean();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (row == -1)
                    target.clearSelection();
                else
                    target.setRowSelectionInterval(row, row);
                handler.files = new FileEntry[] { new FileEntry(name, "50000", "", false) };
                handler.run();
                done.set(true);
            }
        });
        final Dialog[] question = new Dialog[1];
        waitFor("the question", new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof Dialog && "File Exists".equals(((Dialog) w).getTitle()))
                        question[0] = (Dialog) w;
                return question[0] != null || done.get();
            }
        });
        assertNotNull("asked before replacing " + name, question[0]);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                question[0].dispatchEvent(new WindowEvent(question[0], WindowEvent.WINDOW_CLOSING));
            }
        });
        waitFor("the drop to end", new Callable<Boolean>() {
            public Boolean call() {
                return done.get();
            }
        });
    }

    @Test(timeout = 60000)
    public void cancelStopsTheFilesNotYetSent() throws Exception {
        final Vector<String> sent = new Vector<String>();
        final FTPProgressDialog[] dialog = new FTPProgressDialog[1];
        // the first upload is canceled in the progress dialog while it runs, as by its Cancel button
        final SFTPClient client = new SFTPClient() {
            public long sendFile(String local, String remote, FTPProgressListener progress) {
                sent.add(remote);
                dialog[0].cancelTransfer();
                return 0;
            }
        };
        final FileEntry[] files = { new FileEntry("a.bin", "10", "", false), new FileEntry("b.bin", "10", "", false) };
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog[0] = new FTPProgressDialog(main, FTPProgressDialog.MODE_SENDING, files, client, local.getPath() + "/", "up/");
                dialog[0].setVisible(true);
            }
        });
        waitFor("the canceled dialog to close", new Callable<Boolean>() {
            public Boolean call() {
                return sent.size() > 0 && !dialog[0].isShowing();
            }
        });
        // the batch holds the client until it ends
        synchronized (client) {
            assertEquals("[up/a.bin]", sent.toString());
        }
    }

    @Test(timeout = 180000)
    public void connectAndDragBothWays() throws Exception {
        final String name = "drag-" + System.nanoTime() + ".bin";
        byte[] data = new byte[50000];
        new Random(11).nextBytes(data);
        Files.write(new File(local, name).toPath(), data);

        final String folder = "gui-" + System.nanoTime();
        FTPClient ftp = new FTPClient();
        ftp.connectTo("127.0.0.1:" + FTPJobTest.FTP_PORT, FTPJobTest.USER, FTPJobTest.PASSWORD);
        ftp.mkdir(folder);
        ftp.disconnect();

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new FTPFrame(main);
                frame.setBounds(50, 50, 900, 600);
                frame.setVisible(true);
            }
        });
        final JTable localTable = (JTable) field("localTable");
        final JTable remoteTable = (JTable) field("remoteTable");
        waitFor("the local listing", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return row(localTable, name) != -1;
            }
        });
        // a Ctrl double-click that unselects the row leaves no row selected: nothing is entered
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                localTable.clearSelection();
                localTable.dispatchEvent(new MouseEvent(localTable, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, 20, 5, 2, false, MouseEvent.BUTTON1));
            }
        });

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    ((AbstractButton) field("manualRadioButton")).doClick();
                    ((JTextComponent) field("addressTextField")).setText("127.0.0.1:" + FTPJobTest.FTP_PORT);
                    ((JTextComponent) field("usernameTextField")).setText(FTPJobTest.USER);
                    ((JTextComponent) field("passwordField")).setText(FTPJobTest.PASSWORD);
                    ((AbstractButton) field("manualConnectButton")).doClick();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        waitFor("the remote listing", new Callable<Boolean>() {
            public Boolean call() {
                return remoteTable.isShowing() && remoteTable.getRowCount() > 0;
            }
        });

        // change into an empty folder made for this test
        waitFor("the test folder", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return row(remoteTable, folder) != -1;
            }
        });
        doubleClick(remoteTable, row(remoteTable, folder));
        waitFor("the empty folder", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return row(remoteTable, folder) == -1 && remoteTable.getRowCount() == 0;
            }
        });

        // upload: local row onto the remote pane
        dragUntil(localTable, name, (JComponent) field("remoteScrollPane"), "the upload in the remote listing", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return row(remoteTable, name) != -1;
            }
        });

        // download: remote row back onto the local pane, after the local copy is removed
        new File(local, name).delete();
        ((AbstractButton) field("localRefreshButton")).doClick();
        waitFor("the local file to go", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return row(localTable, name) == -1;
            }
        });
        dragUntil(remoteTable, name, (JComponent) field("localScrollPane"), "the download", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return new File(local, name).length() == 50000;
            }
        });
        assertArrayEquals(data, Files.readAllBytes(new File(local, name).toPath()));

        // dropping it again either way asks first; closing that question keeps both copies as they are
        byte[] kept = "kept".getBytes("UTF-8");
        Files.write(new File(local, name).toPath(), kept);
        dropAndCloseQuestion("localTable", name, -1);
        assertArrayEquals(kept, Files.readAllBytes(new File(local, name).toPath()));
        // so does a drop on a local folder row that holds the file
        final File sub = new File(local, "sub");
        sub.mkdir();
        Files.write(new File(sub, name).toPath(), kept);
        ((AbstractButton) field("localRefreshButton")).doClick();
        waitFor("the local folder", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return row(localTable, "sub") != -1;
            }
        });
        dropAndCloseQuestion("localTable", name, row(localTable, "sub"));
        assertArrayEquals(kept, Files.readAllBytes(new File(sub, name).toPath()));
        new File(sub, name).delete();
        dropAndCloseQuestion("remoteTable", name, -1);
        ftp = new FTPClient();
        ftp.connectTo("127.0.0.1:" + FTPJobTest.FTP_PORT, FTPJobTest.USER, FTPJobTest.PASSWORD);
        ftp.cwd(folder);
        for (FileEntry e : ftp.listFiles())
            if (e.name.equals(name))
                assertEquals("50000", e.size);
        ftp.disconnect();
    }
}
