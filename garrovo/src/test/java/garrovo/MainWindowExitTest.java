package garrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Under Xvfb: the program runs its main window as GarroVo.run() does after validation (set up in
 * script mode, which the code runs without validation); File > New Window opens a second window,
 * File > Exit in each window closes them, run() ends, every frame is gone and the settings are
 * saved.
 */
public class MainWindowExitTest {

    @Test(timeout = 120000)
    public void newWindowThenExitSavesAndClosesAllFrames() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        if (MainOptions.getPreferences("exittest") != null) MainOptions.getPreferences("exittest").removeNode(); // no saved window size
        final GarroVo garrovo = new GarroVo(new String[] {"-noab", "-user", "exittest", "-log", "exit-test.log", "-script", "none"});
        garrovo.options.runBatchJobAndQuit = false;
        FrameManager.guiMode = true;
        garrovo.options.setGuiMode(true);
        LAFSetup.lafSetup();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                garrovo.banner = new LoginBanner();
                garrovo.banner.showBanner();
            }
        });
        Thread main = new Thread(new Runnable() {
            public void run() {
                garrovo.run();
            }
        }, "main");
        main.start();
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MainFrame f = garrovo.getFirstMainFrame();
                return f != null && f.frameReady && f.isShowing();
            }
        });
        final MainFrame first = garrovo.getFirstMainFrame();

        click(first, "New Window");
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return garrovo.getFrameCount() == 2 && ((MainFrame) garrovo.frames.get(1)).frameReady
                        && ((MainFrame) garrovo.frames.get(1)).isShowing();
            }
        });
        MainFrame second = (MainFrame) garrovo.frames.get(1);
        assertEquals(2, garrovo.getFramesRunning());

        // the user resizes the first window, which is closed last
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                first.setSize(913, 657);
            }
        });

        click(second, "Exit");
        MainWindowTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return garrovo.getFramesRunning() == 1;
            }
        });
        assertTrue(first.isShowing());
        assertFalse(second.isDisplayable());

        click(first, "Exit");
        main.join(30000);
        assertFalse("run() returns once the last window has closed", main.isAlive());
        assertEquals(0, garrovo.getFramesRunning());
        for (Frame f : Frame.getFrames()) {
            assertFalse(f.getClass().getName() + " " + f.getTitle(), f.isDisplayable());
        }
        assertEquals(913, MainOptions.getPreferences("exittest").getInt("windowwidth", 0));
        assertEquals(657, MainOptions.getPreferences("exittest").getInt("windowheight", 0));
    }

    static void click(MainFrame frame, String label) throws Exception {
        final JMenuItem item = MainWindowTest.findItem(frame.getJMenuBar(), label);
        assertNotNull(label, item);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                item.doClick(0);
            }
        });
    }
}
