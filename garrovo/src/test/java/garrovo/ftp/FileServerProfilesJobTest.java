package garrovo.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import garrovo.FileServerProfile;
import garrovo.MainOptions;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Tools > File Server Profiles (run under xvfb-run): a profile is created, renamed, made a mapped
 * path and deleted through the profile list and its editor; the list hands back the chosen
 * profile, and the options offer the stored profiles to the dialogs that use them.
 */
public class FileServerProfilesJobTest {

    private OptionsSandbox sandbox;
    private File work;
    private MainOptions options;

    @Before
    public void setUp() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        sandbox = new OptionsSandbox("proftest");
        work = sandbox.work;
        options = sandbox.options;
    }

    @After
    public void tearDown() throws Exception {
        if (sandbox != null)
            sandbox.close();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static <T> T onEdt(final Callable<T> c) throws Exception {
        final Object[] r = new Object[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    r[0] = c.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) r[0];
        return t;
    }

    private static void click(final Object dialog, final String button) throws Exception {
        final AbstractButton b = (AbstractButton) field(dialog, button);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    private static Window waitFor(Class<?> type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return w;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static void type(final Object dialog, final String field, final String text) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JTextComponent) field(dialog, field)).setText(text);
                return null;
            }
        });
    }

    private static void answerYes() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (final Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    onEdt(new Callable<Object>() {
                        public Object call() {
                            ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.YES_OPTION);
                            return null;
                        }
                    });
                    return;
                }
            Thread.sleep(50);
        }
        throw new AssertionError("no question shown");
    }

    private static void waitShown(Window w) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!w.isShowing() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue(w.isShowing());
    }

    @Test(timeout = 60000)
    public void createEditDelete() throws Exception {
        final FTPProfileDialog list = onEdt(new Callable<FTPProfileDialog>() {
            public FTPProfileDialog call() {
                return new FTPProfileDialog(null, true, options);
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                list.show();
            }
        });
        waitShown(list);

        click(list, "newButton");
        Window editor = waitFor(FTPPropertiesDialog.class);
        type(editor, "profilenameField", "lab ftp");
        type(editor, "addressField", "127.0.0.1:22121");
        type(editor, "usernameField", "garftp");
        type(editor, "passwordField", "garftp-pw1");
        assertTrue(((JButton) field(editor, "okButton")).isEnabled());
        click(editor, "okButton");
        long end = System.currentTimeMillis() + 10000;
        while (MainOptions.getFTPProfile("lab ftp") == null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        FileServerProfile p = MainOptions.getFTPProfile("lab ftp");
        assertEquals("127.0.0.1:22121", p.address);
        assertEquals("garftp-pw1", p.password);
        assertEquals(FileServerProfile.FTP, p.method);

        // edit: rename it and make it a mapped path
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JList) field(list, "profileList")).setSelectedIndex(0);
                return null;
            }
        });
        click(list, "editButton");
        editor = waitFor(FTPPropertiesDialog.class);
        type(editor, "profilenameField", "lab share");
        click(editor, "mappedRadioButton");
        type(editor, "mapField", work.getPath());
        click(editor, "okButton");
        end = System.currentTimeMillis() + 10000;
        while (MainOptions.getFTPProfile("lab share") == null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertNull(MainOptions.getFTPProfile("lab ftp"));
        assertEquals(FileServerProfile.MAP, MainOptions.getFTPProfile("lab share").method);
        assertEquals(work.getPath(), MainOptions.getFTPProfile("lab share").address);
        assertEquals(1, MainOptions.getFTPProfiles().length);

        // delete, confirmed
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                ((JList) field(list, "profileList")).setSelectedIndex(0);
                return null;
            }
        });
        click(list, "deleteButton");
        answerYes();
        end = System.currentTimeMillis() + 10000;
        while (MainOptions.getFTPProfiles().length > 0 && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(0, MainOptions.getFTPProfiles().length);

        click(list, "closeButton");
        end = System.currentTimeMillis() + 10000;
        while (list.isShowing() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertNull(list.getSelectedProfile());
    }

    @Test(timeout = 60000)
    public void listHandsBackTheSelectedProfile() throws Exception {
        options.saveFTPProfile(new FileServerProfile("a", "http://127.0.0.1/a", FileServerProfile.URL));
        options.saveFTPProfile(new FileServerProfile("b", "/tmp", FileServerProfile.MAP));
        final FTPProfileDialog list = onEdt(new Callable<FTPProfileDialog>() {
            public FTPProfileDialog call() {
                FTPProfileDialog d = new FTPProfileDialog(null, true, options);
                d.selectProfile(MainOptions.getFTPProfile("b"));
                return d;
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                list.show();
            }
        });
        waitShown(list);
        click(list, "closeButton");
        long end = System.currentTimeMillis() + 10000;
        while (list.isShowing() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertNotNull(list.getSelectedProfile());
        assertEquals("b", list.getSelectedProfile().name);
    }

    @Test(timeout = 60000)
    public void objectDownloadReadsOnlyProgramObjects() throws Exception {
        Object[] stored = {new FileServerProfile("a", "/tmp", FileServerProfile.MAP), new ArrayList()};
        for (int i = 0; i < stored.length; i++) {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(work, i + ".obj")));
            out.writeObject(stored[i]);
            out.close();
        }
        FileServerProfile share = new FileServerProfile("share", work.getPath(), FileServerProfile.MAP);
        Object[] got = share.copyObjectsFrom(new String[] {"0.obj", "1.obj"});
        assertEquals("a", ((FileServerProfile) got[0]).name);
        assertNull(got[1]);
        assertNotNull(share.copyErrorMessage);
    }
}
