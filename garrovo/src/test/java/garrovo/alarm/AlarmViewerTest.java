package garrovo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.CLIServer;
import garrovo.GarroVo;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.log.AlarmViewerPanel;
import garrovo.log.Log;
import garrovo.log.LogFrame;
import garrovo.log.LogManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import cliserver.CLIServerStandIn;

/**
 * The alarm viewer: alarms of a CLI server (stand-in on loopback) written to an alarm log as
 * alarm collection writes them, then opened in the Log Viewer, which lists one table row per
 * alarm with its node and severity. Runs under xvfb.
 */
public class AlarmViewerTest {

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

    @Test(timeout = 30000)
    public void alarmLogOpensAsAlarmTable() throws Exception {
        standIn = new CLIServerStandIn(0, "ops", "secret");
        standIn.start();
        standIn.raiseAlarm("pp1", "SHELF 0 CARD 3", "set", "major", "70110000", "card failed");
        standIn.raiseAlarm("pp2", "LP 4", "set", "critical", "70120000", "link down");

        frame = openInLogViewer(logActiveAlarms(standIn, "alarmviewer", true));

        final String[] rows = new String[1];
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JTable table = findTable(frame.getContentPane());
                    rows[0] = null;
                    if (table == null || table.getRowCount() < 2) return;
                    String s = "";
                    for (int r = 0; r < table.getRowCount(); r++) {
                        for (int c = 0; c < table.getColumnCount(); c++)
                            s += table.getValueAt(r, c) + "|";
                        s += "\n";
                    }
                    rows[0] = s;
                }
            });
            if (rows[0] != null) break;
        }
        assertTrue(String.valueOf(rows[0]), rows[0] != null);
        assertEquals(rows[0], 2, rows[0].split("\n").length);
        assertTrue(rows[0], rows[0].indexOf("pp1") != -1 && rows[0].indexOf("pp2") != -1);
        assertTrue(rows[0], rows[0].indexOf("70120000") != -1);

        // a search filters the table down to the matching alarm
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                findViewer(frame.getContentPane()).setSearchString("LP/4");
            }
        });
        final int[] count = { 0 };
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && count[0] != 1; Thread.sleep(100))
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JTable table = findTable(frame.getContentPane());
                    count[0] = table.getRowCount();
                    String row = "";
                    for (int c = 0; count[0] == 1 && c < table.getColumnCount(); c++) row += table.getValueAt(0, c);
                    if (count[0] == 1 && row.indexOf("pp2") == -1) count[0] = -1;
                }
            });
        assertEquals(1, count[0]);
    }

    private static AlarmViewerPanel findViewer(Container c) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (child instanceof AlarmViewerPanel) return (AlarmViewerPanel) child;
            if (child instanceof Container) {
                AlarmViewerPanel v = findViewer((Container) child);
                if (v != null) return v;
            }
        }
        return null;
    }

    /**
     * The live alarm window (alarm button with the alarm window enabled) lists the alarms a CLI
     * server sends while it is open.
     */
    @Test(timeout = 60000)
    public void liveAlarmWindowShowsNewAlarms() throws Exception {
        standIn = new CLIServerStandIn(0, "ops", "secret");
        standIn.start();
        File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "alarmwindow").toFile();
        MainOptions.workingDirectory = dir.getPath();
        // a log manager left by an earlier test in this JVM would keep that test's settings
        MainOptions.logManager = null;
        final GarroVo g = new GarroVo(new String[] { "-script", "unused", "-gui", "x" });
        g.setupAddressBookHandlerNOGUI();
        final MainFrame[] mf = new MainFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                mf[0] = new MainFrame(g);
            }
        });
        CLIServer server = new CLIServer("lab", "127.0.0.1", standIn.getPort(), "ops", "secret");
        server.alarmsOn = true;
        mf[0].options.cliServers.add(server);
        mf[0].options.alarmWindowAlwaysEnabled = true;
        MainOptions.logManager.startAlarmServers();

        final AlarmPanel[] panel = new AlarmPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                AlarmPanel.showAlarmWindow(mf[0]);
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    if (windows[i] instanceof AlarmFrame && windows[i].isShowing())
                        panel[0] = (AlarmPanel) ((AlarmFrame) windows[i]).getContentPane().getComponent(0);
            }
        });
        assertTrue(mf[0].options.alarmsVisible);
        while (!server.isAlarmLogOpen()) Thread.sleep(100);
        standIn.raiseAlarm("pp3", "LP 7", "set", "minor", "70130000", "fan");
        while (panel[0].getAlarmCount() < 1) Thread.sleep(100);
        MainOptions.logManager.stop();
    }

    private static JTable findTable(Container c) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (child instanceof JTable && child.isShowing()) return (JTable) child;
            if (child instanceof Container) {
                JTable t = findTable((Container) child);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Node filters from the viewer's popup menu: "Filter: <node>" keeps the alarms of the node
     * clicked, "Filter: All Nodes" shows all again, and "Filter: Hide <node>" leaves that node out;
     * the alarm log itself is kept.
     */
    @Test(timeout = 60000)
    public void filterKeepsOrHidesTheNodeClicked() throws Exception {
        standIn = new CLIServerStandIn(0, "ops", "secret");
        standIn.start();
        standIn.raiseAlarm("pp1", "LP 1", "set", "major", "70110000", "card failed");
        standIn.raiseAlarm("pp2", "LP 4", "set", "critical", "70120000", "link down");
        standIn.raiseAlarm("pp1", "LP 2", "set", "minor", "70130000", "fan");
        File file = logActiveAlarms(standIn, "alarmfilter", true);
        frame = openInLogViewer(file);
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

    /** The alarm filter dialog opens in a Log Viewer that has no main window. */
    @Test(timeout = 60000)
    public void filterDialogOpensWithoutAMainWindow() throws Exception {
        standIn = new CLIServerStandIn(0, "ops", "secret");
        standIn.start();
        standIn.raiseAlarm("pp1", "LP 1", "set", "major", "70110000", "card failed");
        frame = openInLogViewer(logActiveAlarms(standIn, "alarmfilterdialog", true));
        assertEquals("[pp1]", waitForRows(1).toString());
        final Boolean[] chosen = new Boolean[1];
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                chosen[0] = findViewer(frame.getContentPane()).showAlarmFilterDialog();
            }
        });
        final AlarmFilterDialog[] d = new AlarmFilterDialog[1];
        for (long end = System.currentTimeMillis() + 20000; d[0] == null; Thread.sleep(100)) {
            assertTrue("no filter dialog", System.currentTimeMillis() < end);
            for (Window w : Window.getWindows())
                if (w instanceof AlarmFilterDialog && w.isShowing()) d[0] = (AlarmFilterDialog) w;
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JButton) find(d[0].getContentPane(), JButton.class, "Cancel")).doClick();
            }
        });
        while (chosen[0] == null) Thread.sleep(100);
        assertEquals(Boolean.FALSE, chosen[0]);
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

    /** The first showing component of the type under c (a button or menu item by its text). */
    private static Component find(Container c, Class<?> type, String text) {
        for (Component x : c.getComponents()) {
            if (type.isInstance(x) && x.isShowing() && (text == null || text.equals(((AbstractButton) x).getText()))) return x;
            if (x instanceof Container && find((Container) x, type, text) != null) return find((Container) x, type, text);
        }
        return null;
    }

    /**
     * Logs the stand-in's active alarms as alarm collection does, into a new alarm log in a folder
     * of the user's own that the Log Viewer lists.
     */
    static File logActiveAlarms(CLIServerStandIn standIn, String user, boolean checkDuplicates) throws Exception {
        File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), user).toFile();
        MainOptions.workingDirectory = dir.getPath();
        MainOptions options = new MainOptions(user);
        LogManager logManager = new LogManager(options);
        File file = new File(dir, "121226.235959.ala");
        Log log = new Log(file);
        CLIServer server = new CLIServer("lab", "127.0.0.1", standIn.getPort(), "ops", "secret");
        assertTrue(server.openActiveAlarmList());
        for (String alarm; (alarm = server.getActiveAlarm()) != null;)
            logManager.logAlarm(log, alarm, checkDuplicates);
        server.closeActiveAlarmLog();
        log.close();
        options.getPreferences().put("logfiledirectory", dir.getPath());
        return file;
    }

    /** Opens the log in the Log Viewer. */
    static LogFrame openInLogViewer(final File file) throws Exception {
        final LogFrame[] frame = new LogFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame[0] = new LogFrame(null, MainOptions.prefsNode, null);
                frame[0].show();
                frame[0].load(file);
            }
        });
        return frame[0];
    }
}
