package garrovo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.CLIServer;
import garrovo.MainOptions;
import garrovo.log.Log;
import garrovo.log.LogFrame;
import garrovo.log.LogManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import cliserver.CLIServerStandIn;

/**
 * Node filters from the alarm viewer's popup menu: "Filter: <node>" keeps the alarms of the node
 * clicked, "Filter: All Nodes" shows all again, and "Filter: Hide <node>" leaves that node out; the
 * alarm log itself is kept. Alarms come from a CLI server stand-in on loopback, logged as alarm
 * collection logs them. Runs under xvfb.
 */
public class AlarmFilterTest {

    private CLIServerStandIn standIn;
    private LogFrame frame;

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (frame != null) frame.dispose();
            }
        });
        if (standIn != null) standIn.stop();
    }

    @Test(timeout = 60000)
    public void filterKeepsOrHidesTheNodeClicked() throws Exception {
        standIn = new CLIServerStandIn(0, "ops", "secret");
        standIn.start();
        standIn.raiseAlarm("pp1", "LP 1", "set", "major", "70110000", "card failed");
        standIn.raiseAlarm("pp2", "LP 4", "set", "critical", "70120000", "link down");
        standIn.raiseAlarm("pp1", "LP 2", "set", "minor", "70130000", "fan");
        File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "alarmfilter").toFile();
        MainOptions.workingDirectory = dir.getPath();
        MainOptions options = new MainOptions("alarmfilter");
        LogManager logManager = new LogManager(options);
        final File file = new File(dir, "121226.235959.ala");
        Log log = new Log(file);
        CLIServer server = new CLIServer("lab", "127.0.0.1", standIn.getPort(), "ops", "secret");
        assertTrue(server.openActiveAlarmList());
        for (String alarm; (alarm = server.getActiveAlarm()) != null;)
            logManager.logAlarm(log, alarm, true);
        server.closeActiveAlarmLog();
        log.close();

        options.getPreferences().put("logfiledirectory", dir.getPath());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new LogFrame(null, MainOptions.prefsNode, null);
                frame.show();
                frame.load(file);
            }
        });
        assertEquals("[pp1, pp2, pp1]", waitForRows(3).toString());
        popup(0, "Filter: pp1");
        assertEquals("[pp1, pp1]", waitForRows(2).toString());
        popup(0, "Filter: All Nodes");
        assertEquals("[pp1, pp2, pp1]", waitForRows(3).toString());
        popup(1, "Filter: Hide pp2");
        assertEquals("[pp1, pp1]", waitForRows(2).toString());
        // the filtered copies are dropped, the alarm log itself stays
        assertTrue(file.exists());
    }

    /** Right-clicks the row and picks the item of the popup menu. */
    private void popup(final int row, final String item) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTable t = table();
                Rectangle r = t.getCellRect(row, 0, true);
                t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                        r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
            }
        });
        final JMenuItem[] found = new JMenuItem[1];
        for (long end = System.currentTimeMillis() + 20000; found[0] == null; Thread.sleep(100)) {
            assertTrue("no popup item " + item, System.currentTimeMillis() < end);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window w : Window.getWindows())
                        if (w.isShowing() && found[0] == null) found[0] = (JMenuItem) find(w, JMenuItem.class, item);
                }
            });
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                found[0].doClick();
            }
        });
    }

    /** The node column of the table once it has n rows. */
    private List<String> waitForRows(final int n) throws Exception {
        final List<String> rows = new ArrayList<String>();
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    rows.clear();
                    JTable t = table();
                    for (int r = 0; t != null && r < t.getRowCount(); r++)
                        rows.add(String.valueOf(t.getValueAt(r, t.getColumnModel().getColumnIndex("Node"))));
                }
            });
            if (rows.size() == n) return rows;
        }
        return rows;
    }

    private JTable table() {
        return (JTable) find(frame.getContentPane(), JTable.class, null);
    }

    /** The first showing component of the type under c (a menu item by its text). */
    private static Component find(Container c, Class<?> type, String text) {
        for (Component x : c.getComponents()) {
            if (type.isInstance(x) && x.isShowing() && (text == null || text.equals(((JMenuItem) x).getText()))) return x;
            if (x instanceof Container && find((Container) x, type, text) != null) return find((Container) x, type, text);
        }
        return null;
    }
}
