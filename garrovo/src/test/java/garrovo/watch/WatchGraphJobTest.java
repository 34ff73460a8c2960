package garrovo.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.GarroVo;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.log.LogFrame;
import garrovo.node.DeviceTestSupport;
import garrovo.node.NodeInfo;
import garrovo.node.NodeTypeInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * A watch typed in a tab of a main window (started as script mode with -gui, no licence check)
 * against the device stand-in: the graph panel samples the numbers of the response,
 * pauses, clears, saves a watch file, and the log viewer opens that file as a graph. Runs under xvfb.
 */
public class WatchGraphJobTest {

    private MainFrame mf;

    @Test(timeout = 120000)
    public void watchSamplesPausesClearsAndSaves() throws Exception {
        final File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "watchtest").toFile();
        MainOptions.workingDirectory = dir.getAbsolutePath();
        MainOptions.logManager = null;
        final GarroVo g = new GarroVo(new String[] { "-script", "unused", "-gui", "x" });
        g.setupAddressBookHandlerNOGUI();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                mf = new MainFrame(g);
            }
        });
        DeviceStandIn device = new DeviceStandIn(DeviceStandIn.profile("cli", null), "admin", "secret");
        try {
            String address = "127.0.0.1:" + device.listen(0);
            mf.controller.connect(new NodeInfo[] { DeviceTestSupport.entry("dev1", NodeTypeInterface.IOS, address, "admin", "secret") }, true, true);
            // graph values that don't change too: the numbers in "show version" of the stand-in
            mf.options.getPreferences().putBoolean("watchchanging", false);
            mf.controller.issueCommand("watch show version");
            WatchGraphModel model = null;
            while (model == null || model.getSampleCount() < 3) {
                Thread.sleep(200);
                if (mf.controller.watchGraphPanel != null) model = legend(mf.controller.watchGraphPanel);
            }
            assertTrue(model.getSeriesCount() > 0);

            // the Graph button shows the panel in the main window
            final WatchControlPanel controls = mf.getWatchControlPanel();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    controls.watchGraphButton.doClick();
                }
            });
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            assertTrue(SwingUtilities.isDescendingFrom(mf.controller.watchGraphPanel, mf));

            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    controls.pauseButton.doClick();
                }
            });
            assertTrue(mf.controller.watchPaused);
            // a pass under way when the button was pressed still ends
            Thread.sleep(1500);
            int paused = model.getSampleCount();
            Thread.sleep(2500);
            assertEquals(paused, model.getSampleCount());

            String counts = counts(model);
            File saved = new File(dir, "graph.wat");
            mf.controller.watchGraphPanel.saveToWatchFile(saved);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    controls.clearButton.doClick();
                }
            });
            assertEquals(0, model.getSampleCount());

            // stop the watch
            mf.stopWatch();
            for (int i = 0; i < 100 && mf.controller.watching; i++) Thread.sleep(100);
            assertTrue(!mf.controller.watching);

            final File f = saved;
            final LogFrame[] viewer = new LogFrame[1];
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    viewer[0] = new LogFrame(mf, MainOptions.prefsNode, MainOptions.logManager);
                    viewer[0].load(f);
                }
            });
            WatchGraphPanel review = find(viewer[0].getContentPane(), WatchGraphPanel.class);
            assertTrue(legend(review).getSeriesCount() > 0);
            assertTrue(legend(review).getSampleCount() >= 2);
            // the review holds every saved sample, the first record of the page too
            assertEquals(counts, counts(legend(review)));
            assertTrue(review.watchCommands.get(0).toString().startsWith("show version"));
            viewer[0].dispose();
        } finally {
            mf.options.getPreferences().remove("watchchanging");
            mf.controller.nodeManager.hangupFromSelected();
            device.close();
        }
    }

    @Test
    public void trimmedLimitsSkipMissingRates() {
        WatchGraphModel m = new WatchGraphModel();
        m.addSeries(null, "a", 0, Color.red, 0);
        m.addValue(0, 10, 1, 1);
        m.addValue(0, 20, -999, 2);
        m.addValue(0, 15, -2, 3);
        m.trimToCount(2);
        assertEquals(15, m.getSeries(0).minValue);
        m.addValue(0, 30, -999, 4);
        assertEquals(-2, m.getSeries(0).minRate, 0);
        assertEquals(-2, m.minRate, 0);
    }

    /** The detail popup of a change graph shows the sample's change and the series' limits. */
    @Test
    public void changeDetailsShowTheChange() throws Exception {
        final WatchGraphSeries s = new WatchGraphSeries(null, "a", 0, Color.red, 100);
        s.addValue(104, 0, 1);
        s.addValue(97, 0, 2);
        final WatchDetailPanel[] detail = new WatchDetailPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                detail[0] = new WatchDetailPanel(new WatchGraphPanel(null, Preferences.userRoot().node("watchtest")));
                detail[0].setDetails(WatchGraphPanel.MODE_CHANGE, s, s.getSample(1));
            }
        });
        assertEquals("-3", text(detail[0], "valueLabel"));
        assertEquals("4", text(detail[0], "maxLabel"));
        assertEquals("-3", text(detail[0], "minLabel"));
    }

    private static String text(Object o, String label) throws Exception {
        Field f = o.getClass().getDeclaredField(label);
        f.setAccessible(true);
        return ((JLabel) f.get(o)).getText();
    }

    private static WatchGraphModel legend(WatchGraphPanel p) {
        return (WatchGraphModel) find(p, JTable.class).getModel();
    }

    private static String counts(WatchGraphModel m) {
        String s = "";
        for (int i = 0; i < m.getSeriesCount(); i++) s += m.getSeries(i).getSampleCount() + " ";
        return s;
    }

    private static <T> T find(Container c, Class<T> type) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
