package garrovo.flowchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.MainOptions;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Flowcharts (a window: run under xvfb-run): a chart drawn with a command item linked to another
 * item is saved as .flw and opened again unchanged.
 */
public class FlowchartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static FlowchartDrawPanel panel(FlowchartFrame frame) throws Exception {
        Field f = FlowchartFrame.class.getDeclaredField("chartPanel");
        f.setAccessible(true);
        return (FlowchartDrawPanel) f.get(frame);
    }

    private String workingDirectory;

    @Before
    public void setUp() {
        workingDirectory = MainOptions.workingDirectory;
        MainOptions.workingDirectory = tmp.getRoot().getPath();
    }

    @After
    public void tearDown() {
        MainOptions.workingDirectory = workingDirectory;
    }

    @Test(timeout = 60000)
    public void chartIsSavedAndOpenedAgain() throws Exception {
        new MainOptions("flowcharttest");
        final File first = new File(tmp.getRoot(), "first.flw");
        final File second = new File(tmp.getRoot(), "second.flw");
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    FlowchartFrame frame = new FlowchartFrame(null);
                    FlowchartDrawPanel dp = panel(frame);
                    FlowchartItem start = new FlowchartItem(dp, 2, 100, 60);
                    start.shortLabel = "Check";
                    start.actionType = FlowchartItem.ACTION_COMMANDS;
                    start.commands = "show version";
                    FlowchartItem next = new FlowchartItem(dp, 1, 100, 200);
                    next.shortLabel = "Done";
                    dp.addItem(start);
                    dp.addItem(next);
                    start.addConnector(new FlowchartConnector(dp, "ok", start, 2, next, 0));
                    assertTrue(dp.save(first));

                    frame.open(first, false);
                    assertEquals("show version", panel(frame).getRootSymbol().commands);
                    assertTrue(panel(frame).save(second));
                    frame.dispose();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null) throw failure[0];
        String saved = new String(Files.readAllBytes(first.toPath()));
        assertTrue(saved, saved.contains("commands=\"show+version\"") && saved.contains("Done"));
        assertEquals(saved, new String(Files.readAllBytes(second.toPath())));
    }

    @Test(timeout = 60000)
    public void itemWithoutShortLabelIsSaved() throws Exception {
        new MainOptions("flowcharttest");
        final File chart = new File(tmp.getRoot(), "plain.flw");
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    FlowchartFrame frame = new FlowchartFrame(null);
                    FlowchartDrawPanel dp = panel(frame);
                    FlowchartItem start = new FlowchartItem(dp, 2, 100, 60);
                    start.actionType = FlowchartItem.ACTION_COMMANDS;
                    start.commands = "show clock";
                    dp.addItem(start);
                    assertTrue(dp.save(chart));

                    frame.open(chart, false);
                    assertEquals("show clock", panel(frame).getRootSymbol().commands);
                    frame.dispose();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null) throw failure[0];
    }
}
