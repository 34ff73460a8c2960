package garrovo.msat.scpatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.FrameManager;
import garrovo.GarroVo;
import garrovo.LAFSetup;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.ResourceBundles;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.device.DeviceStandIn;
import standin.patchserver.PatchServerStandIn;

/**
 * Tools > DMS Patching Tools under Xvfb (xvfb-run): Send Single Patch and the Patch Calculator,
 * opened as the Tools menu opens them on a main window whose tab runs a telnet session to a
 * device, send patches through the patch server stand-in (named by Data/MSAT.prop in the working
 * directory) into that session; the tools' own main()s, with no device, report their errors.
 * The program is set up behind the licence check, as GarroVo(args) does in script mode.
 */
public class PatchToolsJobTest {

    static GarroVo garrovo;
    static MainFrame frame;
    static PatchServerStandIn server;
    static DeviceStandIn device;
    static File db;

    @BeforeClass
    public static void setUp() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        File wd = new File("patchtools").getAbsoluteFile();
        db = new File(wd, "db");
        new File(wd, "Data").mkdirs();
        db.mkdirs();
        write(new File(db, "ab01.patch"), "echo AB01 applied\n");
        write(new File(db, "cd02.patch"), "echo CD02 applied\n");
        write(new File(db, "site1.sif"), "AB01\nCD02\nEF03\n");
        server = new PatchServerStandIn(0, db);
        write(new File(wd, "Data/MSAT.prop"), "msat.ScpSocketServer=127.0.0.1\nmsat.ScpSocketServerPort="
                + server.getPort() + "\nmsat.ScpRegion=\n");

        garrovo = new GarroVo(new String[] {"-noab", "-log", "patch-test.log", "-script", "none"});
        garrovo.options.runBatchJobAndQuit = false;
        FrameManager.guiMode = true;
        garrovo.options.setGuiMode(true);
        LAFSetup.lafSetup();
        MainOptions.workingDirectory = wd.getPath();
        final AtomicReference<MainFrame> f = new AtomicReference<MainFrame>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                f.set(new MainFrame(garrovo));
                f.get().setVisible(true);
            }
        });
        frame = f.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return frame.frameReady && frame.isShowing();
            }
        });

        // the tab's telnet session to the device, logged in as its user would type
        device = new DeviceStandIn(DeviceStandIn.profile("cli", null), "admin", "secret");
        final int port = device.listen(0);
        Thread telnet = new Thread() {
            public void run() {
                frame.controller.parseCommand("telnet 127.0.0.1 " + port);
            }
        };
        telnet.setDaemon(true);
        telnet.start();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return frame.controller.isConnected();
            }
        });
        OutputStream keys = (OutputStream) ResourceBundles.get(frame.controller.getUID()).get("KEYBOARD_OUT");
        keys.write("admin\rsecret\r".getBytes());
        keys.flush();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        if (server != null)
            server.close();
        if (device != null)
            device.close();
    }

    @Test(timeout = 90000)
    public void sendSinglePatch() throws Exception {
        final AtomicReference<SendSinglePatchDialog> d = new AtomicReference<SendSinglePatchDialog>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                d.set(new SendSinglePatchDialog(frame));
                d.get().setController(frame.controller);
                d.get().setVisible(true);
            }
        });
        set(d.get(), "patchIDField", "AB01");
        click(d.get(), "addButton");
        final JList list = (JList) get(d.get(), "patchList");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getModel().getSize() == 1;
            }
        });
        assertEquals(new File(db, "ab01.patch").getPath() + " SFDEV", list.getModel().getElementAt(0));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                list.setSelectedIndex(0);
            }
        });
        assertEquals("AB01$PATCH", ((JTextComponent) get(d.get(), "patchRemoteNameField")).getText());
        // An entry added for another device: each device gets its own entries' patches.
        set(d.get(), "remoteDeviceField", "OTHER");
        set(d.get(), "patchIDField", "CD02");
        click(d.get(), "addButton");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getModel().getSize() == 2;
            }
        });
        click(d.get(), "sendPatchesButton");
        endOfSession("Patch transfer for ");
        String log = ((JTextComponent) get(d.get(), "statusLogTextArea")).getText();
        assertTrue(log, log.indexOf("Sending|ab01|to SFDEV") != -1);
        assertTrue(log, log.indexOf("Sending|cd02|to OTHER") != -1);
        assertTrue(log, log.indexOf("ab01|sent|") != -1);
        assertTrue(server.getDeviceReplies(), server.getDeviceReplies().indexOf("\nAB01 applied") != -1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((AbstractButton) get(d.get(), "sendPatchesButton")).isEnabled();
            }
        });
        close(d.get());
    }

    /** A patch list file opened in Send Single Patch: each found patch keeps its own ID. */
    @Test(timeout = 90000)
    public void sendSinglePatchFromListFile() throws Exception {
        final File listFile = new File(db, "list.txt");
        write(listFile, "ZZ99\nAB01\n");
        final AtomicReference<SendSinglePatchDialog> d = new AtomicReference<SendSinglePatchDialog>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                d.set(new SendSinglePatchDialog(frame));
                d.get().setController(frame.controller);
                d.get().setVisible(true);
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((AbstractButton) get(d.get(), "openButton")).doClick();
            }
        });
        final AtomicReference<JFileChooser> chooser = new AtomicReference<JFileChooser>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Window[] all = Window.getWindows();
                for (int i = 0; i < all.length; i++)
                    if (all[i] instanceof JDialog && all[i].isShowing()
                            && ((JDialog) all[i]).getContentPane().getComponent(0) instanceof JFileChooser)
                        chooser.set((JFileChooser) ((JDialog) all[i]).getContentPane().getComponent(0));
                return chooser.get() != null;
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.get().setSelectedFile(listFile);
                chooser.get().approveSelection();
            }
        });
        waitForLog(d.get(), "ZZ99 not found in database");
        final JList list = (JList) get(d.get(), "patchList");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getModel().getSize() == 1;
            }
        });
        assertEquals(new File(db, "ab01.patch").getPath() + " SFDEV", list.getModel().getElementAt(0));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                list.setSelectedIndex(0);
            }
        });
        assertEquals("AB01$PATCH", ((JTextComponent) get(d.get(), "patchRemoteNameField")).getText());
        close(d.get());
    }

    @Test(timeout = 90000)
    public void patchCalculator() throws Exception {
        final AtomicReference<SendCalculatedPatchesDialog> d = new AtomicReference<SendCalculatedPatchesDialog>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                d.set(new SendCalculatedPatchesDialog(frame));
                d.get().setRemoteSite("SITE1");
                d.get().setController(frame.controller);
                d.get().setVisible(true);
            }
        });
        final JList list = (JList) get(d.get(), "patchList");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getModel().getSize() == 3 && ((AbstractButton) get(d.get(), "executeButton")).isEnabled();
            }
        });
        assertEquals("[AB01, CD02, EF03]", ((DefaultListModel) list.getModel()).toString());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                list.setSelectedIndex(1);
                ((AbstractButton) get(d.get(), "removePatchButton")).doClick();
                ((AbstractButton) get(d.get(), "sendAllRadioButton")).doClick();
            }
        });
        assertEquals("[AB01, EF03]", ((DefaultListModel) list.getModel()).toString());
        click(d.get(), "executeButton");
        endOfSession("Patch session for ");
        String log = ((JTextComponent) get(d.get(), "statusLogTextArea")).getText();
        assertTrue(log, log.indexOf("SIF exists for site1") != -1);
        assertTrue(log, log.indexOf("Step 1 done\n") != -1 && log.indexOf("Step 0 done\n") != -1);
        assertTrue(log, log.indexOf("Sending ab01 to SFDEV") != -1);
        assertTrue(log, log.indexOf("ef03 not found in database") != -1);
        assertTrue(log, log.indexOf("cd02") == -1);
        // after the session the list is fetched again
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getModel().getSize() == 3 && ((AbstractButton) get(d.get(), "executeButton")).isEnabled();
            }
        });
        close(d.get());
    }

    /** The tools' own main()s run with no device: unknown patches and sending are refused. */
    @Test(timeout = 90000)
    public void mainsWithoutDevice() throws Exception {
        SendSinglePatchDialog.main(new String[0]);
        final SendSinglePatchDialog single = (SendSinglePatchDialog) window(SendSinglePatchDialog.class);
        set(single, "patchIDField", "ZZ99");
        click(single, "addButton");
        waitForLog(single, "ZZ99 not found in database");
        assertEquals(0, ((JList) get(single, "patchList")).getModel().getSize());

        SendCalculatedPatchesDialog.main(new String[0]);
        final SendCalculatedPatchesDialog calc = (SendCalculatedPatchesDialog) window(SendCalculatedPatchesDialog.class);
        set(calc, "sifLocatorTextField", "site1");
        set(calc, "remoteSiteField", "site1");
        click(calc, "locateSIFOnServerButton");
        final JList list = (JList) get(calc, "patchList");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getModel().getSize() == 3 && ((AbstractButton) get(calc, "executeButton")).isEnabled();
            }
        });
        click(calc, "executeButton");
        waitForLog(calc, "Not connected to a device.");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((AbstractButton) get(calc, "executeButton")).isEnabled();
            }
        });
        close(single);
        close(calc);
    }

    // ---- helpers

    static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    static void waitFor(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!c.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    static Object get(Object o, String name) {
        try {
            Class<?> c = o.getClass();
            while (true) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(final Object o, final String name, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextComponent) get(o, name)).setText(text);
            }
        });
    }

    static void click(final Object o, final String name) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((AbstractButton) get(o, name)).doClick();
            }
        });
    }

    static void waitForLog(final Object dialog, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                JTextComponent log = (JTextComponent) get(dialog, "statusLogTextArea");
                return log != null && log.getText().indexOf(text) != -1;
            }
        });
    }

    static Window window(final Class<?> type) throws Exception {
        final AtomicReference<Window> w = new AtomicReference<Window>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Window[] all = Window.getWindows();
                for (int i = 0; i < all.length; i++)
                    if (type.isInstance(all[i]) && all[i].isShowing())
                        w.set(all[i]);
                return w.get() != null;
            }
        });
        return w.get();
    }

    /** Waits for the end-of-session notice the tool shows and closes it as its user would. */
    static void endOfSession(final String title) throws Exception {
        final AtomicReference<JDialog> notice = new AtomicReference<JDialog>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Window[] all = Window.getWindows();
                for (int i = 0; i < all.length; i++)
                    if (all[i] instanceof JDialog && all[i].isShowing()
                            && ((JDialog) all[i]).getTitle().startsWith(title))
                        notice.set((JDialog) all[i]);
                return notice.get() != null;
            }
        });
        // the tool shows it from the message thread, which must be waiting on it first
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                notice.get().dispose();
            }
        });
    }

    static void close(final SCPatchDialog d) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                d.closeActionPerformed();
            }
        });
    }
}
