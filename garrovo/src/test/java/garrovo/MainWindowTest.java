package garrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.Robot;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window under Xvfb, started behind the licence check the way GarroVo.run() starts it
 * (the program is set up in script mode, which the code runs without validation, and then given
 * its main window): menus, tool bars, the first tab with its terminal, the tab commands, and the
 * licence message and splash screen when the window opens.
 */
public class MainWindowTest {

    static GarroVo garrovo;
    static MainFrame frame;

    /** Sets the program up as GarroVo(args) does in script mode and opens a main window. */
    static MainFrame openMainWindow() throws Exception {
        // set up again when another test has made its own settings since
        if (garrovo == null || MainOptions.getInstance() != garrovo.options) {
            if (garrovo == null) java.util.prefs.Preferences.userRoot().node("garrovo").removeNode(); // start from no settings
            return openMainWindow("-log", "garrovo-test.log", "-script", "none");
        }
        return showMainWindow();
    }

    /** Starts the program with these arguments and opens its main window, as openMainWindow() does. */
    public static MainFrame openMainWindow(String... args) throws Exception {
        garrovo = new GarroVo(args);
        garrovo.options.runBatchJobAndQuit = false;
        FrameManager.guiMode = true;
        garrovo.options.setGuiMode(true);
        LAFSetup.lafSetup();
        return showMainWindow();
    }

    private static MainFrame showMainWindow() throws Exception {
        final AtomicReference<MainFrame> f = new AtomicReference<MainFrame>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                f.set(new MainFrame(garrovo));
                f.get().setVisible(true);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.get().frameReady && f.get().isShowing();
            }
        });
        return f.get();
    }

    @BeforeClass
    public static void setUp() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        frame = openMainWindow();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        if (frame != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.dispose();
                }
            });
        }
    }

    @Test
    public void mainWindowHasMenusToolBarsTabAndTerminal() throws Exception {
        JMenuBar bar = frame.getJMenuBar();
        List<String> menus = new ArrayList<String>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if (bar.getMenu(i).isVisible()) menus.add(bar.getMenu(i).getText());
        }
        assertEquals("[File, Edit, View, Scripts, Tools, Help]", menus.toString());

        // every item of the menus is labelled and does something
        for (int i = 0; i < bar.getMenuCount(); i++) {
            for (JMenuItem item : items(bar.getMenu(i))) {
                assertTrue(item.getText(), item.getText().length() > 0);
                assertTrue(item.getText(), item.getActionListeners().length > 0);
            }
        }
        // the Tools menu fills itself when opened
        JMenu toolsMenu = null;
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if ("Tools".equals(bar.getMenu(i).getText())) toolsMenu = bar.getMenu(i);
        }
        final JMenu tools = toolsMenu;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (MenuListener l : tools.getMenuListeners()) l.menuSelected(new MenuEvent(tools));
            }
        });
        assertNotNull(findItem(tools, "Options..."));

        List<JToolBar> toolBars = find(frame.getContentPane(), JToolBar.class);
        assertTrue(toolBars.size() >= 4);
        int buttons = 0;
        for (JToolBar tb : toolBars) {
            for (Component c : tb.getComponents()) {
                if (c instanceof AbstractButton && c.isVisible() && ((AbstractButton) c).getIcon() != null) buttons++;
            }
        }
        assertTrue(buttons >= 10);

        CLITabbedPane tabs = find(frame.getContentPane(), CLITabbedPane.class).get(0);
        assertEquals(1, tabs.getTabCount());
        assertEquals("No nodes", tabs.getTitleAt(0));
        assertTrue(frame.controller.termPanel.isShowing());
        assertTrue(frame.controller.termPanel.getWidth() > 200 && frame.controller.termPanel.getHeight() > 100);

        // the status bar settles with the updates queued while the window opened
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        Rectangle r = frame.getBounds();
        ImageIO.write(new Robot().createScreenCapture(r), "png", new File("mainwindow.png"));
    }

    @Test
    public void tabsNewNextSplitLinkClose() throws Exception {
        final CLITabbedPane tabs = find(frame.getContentPane(), CLITabbedPane.class).get(0);
        click("New Tab");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // each tab shows its own terminal
                return tabs.getTabCount() == 2 && frame.controllerManager.size() == 2
                        && frame.controller.termPanel.isShowing();
            }
        });
        assertEquals(1, tabs.getSelectedIndex());
        assertTrue(frame.controllerManager.get(1) == frame.controller);

        click("Next Tab");
        assertEquals(0, tabs.getSelectedIndex());
        click("Previous Tab");
        assertEquals(1, tabs.getSelectedIndex());

        click("Split Tabs");
        assertEquals(2, tabs.getSelectedControllers().length);
        assertTrue(frame.controllerManager.get(0).getComponent().isShowing() && frame.controllerManager.get(1).getComponent().isShowing());

        click("Link CLI Tabs");
        assertNotNull(findItem(frame.getJMenuBar().getMenu(0), "Unlink CLI Tabs"));
        assertTrue(frame.tabsLinked());
        click("Unlink CLI Tabs");
        assertTrue(!frame.tabsLinked());

        // a plain click on a tab ends the split (as CLITabbedPane.tabPressed does), and Close Tab
        // removes the current one
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                tabs.setSelectedIndex(1);
                tabs.clearMultipleTabs();
                frame.setTabLinkEnabled(false);
                frame.tabPaneStateChanged();
            }
        });
        click("Close Tab");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the remaining tab's terminal shows once the EDT has laid it out
                return tabs.getTabCount() == 1 && frame.controllerManager.size() == 1
                        && frame.controller.termPanel.isShowing();
            }
        });
    }

    @Test
    public void exitAnsweredNoWhileATransferWindowIsOpenKeepsTheWindow() throws Exception {
        // a file transfer window bound to the tab, as the transfer dialogs bind themselves
        final AtomicReference<ContextDialog> transfer = new AtomicReference<ContextDialog>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                transfer.set(new ContextDialog(frame) {
                    public javax.swing.ImageIcon getIcon() {
                        return null;
                    }
                });
                transfer.get().setController(frame.controller);
                transfer.get().setVisible(true);
            }
        });
        try {
            final JMenuItem exit = findItem(frame.getJMenuBar(), "Exit");
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    exit.doClick(0);
                }
            });
            AddressBookDialogTest.pressAndWait(AddressBookDialogTest.waitTitled("Exit CLI*manager"), "No");
            assertTrue(frame.isShowing());
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    transfer.get().dispose();
                }
            });
        }
    }

    @Test
    public void openingTheWindowShowsTheLicenceMessageAndHidesTheSplash() throws Exception {
        // as GarroVo(args) and run() do: the splash is up, the frame is added, then shown
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                garrovo.banner = new LoginBanner();
                garrovo.banner.showBanner();
            }
        });
        final Window splash = SwingUtilities.getWindowAncestor(garrovo.banner);
        assertTrue(splash.isShowing());
        garrovo.licenseMessage = "Your licence expires in 5 days.";
        final AtomicReference<MainFrame> second = new AtomicReference<MainFrame>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                second.set(new MainFrame(garrovo));
                garrovo.addFrame(second.get());
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                second.get().setVisible(true);
            }
        });
        final AtomicReference<JOptionPane> message = new AtomicReference<JOptionPane>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && !find(w, JOptionPane.class).isEmpty()) message.set(find(w, JOptionPane.class).get(0));
                }
                return message.get() != null;
            }
        });
        assertEquals("Your licence expires in 5 days.", message.get().getMessage());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                message.get().setValue(JOptionPane.OK_OPTION);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return garrovo.banner == null;
            }
        });
        assertFalse(splash.isShowing());
        assertNull(garrovo.licenseMessage);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                second.get().dispose();
                garrovo.removeFrame(second.get());
            }
        });
    }

    // ---- helpers shared with the dialog tests ----

    static void click(final String label) throws Exception {
        final JMenuItem item = findItem(frame.getJMenuBar(), label);
        assertNotNull(label, item);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                item.doClick(0);
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    static JMenuItem findItem(Container menu, String label) {
        List<JMenuItem> all = new ArrayList<JMenuItem>();
        if (menu instanceof JMenuBar) {
            for (int i = 0; i < ((JMenuBar) menu).getMenuCount(); i++) all.addAll(items(((JMenuBar) menu).getMenu(i)));
        } else {
            all.addAll(items((JMenu) menu));
        }
        for (JMenuItem item : all) {
            if (label.equals(item.getText())) return item;
        }
        return null;
    }

    static List<JMenuItem> items(JMenu menu) {
        List<JMenuItem> list = new ArrayList<JMenuItem>();
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenu) list.addAll(items((JMenu) c));
            else if (c instanceof JMenuItem) list.add((JMenuItem) c);
        }
        return list;
    }

    static <T> List<T> find(Container root, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) list.add(type.cast(c));
            if (c instanceof Container) list.addAll(find((Container) c, type));
        }
        return list;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
