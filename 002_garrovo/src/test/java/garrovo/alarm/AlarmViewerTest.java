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
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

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

        File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "alarmviewer").toFile();
        MainOptions.workingDirectory = dir.getPath();
        MainOptions options = new MainOptions("alarmviewer");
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
}
