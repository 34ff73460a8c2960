package garrovo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.CLIServer;
import garrovo.GarroVo;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.log.Log;
import garrovo.log.LogFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import cliserver.CLIServerStandIn;

/**
 * Acknowledge and unacknowledge from the alarm viewer: the table's popup menu on an alarm opens
 * the acknowledge dialog, and its OK sends the alarm's node and component, the reason and the
 * ack flag to the CLI server (stand-in on loopback). Runs under xvfb.
 */
public class AlarmAckTest {

    private CLIServerStandIn standIn;
    private LogFrame frame;
    private MainFrame mainFrame;

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (frame != null) frame.dispose();
                if (mainFrame != null) mainFrame.dispose();
            }
        });
        if (standIn != null) standIn.stop();
    }

    @Test(timeout = 60000)
    public void ackAndUnackReachTheCLIServer() throws Exception {
        standIn = new CLIServerStandIn(0, "ops", "secret");
        standIn.start();
        standIn.raiseAlarm("pp2", "LP 4", "set", "critical", "70120000", "link down");

        File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "alarmack").toFile();
        MainOptions.workingDirectory = dir.getPath();
        MainOptions.logManager = null;
        final GarroVo g = new GarroVo(new String[] { "-script", "unused", "-gui", "x" });
        g.setupAddressBookHandlerNOGUI();
        final MainFrame[] mf = new MainFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                mf[0] = mainFrame = new MainFrame(g);
            }
        });
        CLIServer server = new CLIServer("lab", "127.0.0.1", standIn.getPort(), "ops", "secret");
        server.alarmsOn = true;
        mf[0].options.cliServers.add(server);

        // the alarm log as alarm collection writes it
        final File file = new File(dir, "121226.235959.ala");
        Log log = new Log(file);
        assertTrue(server.openActiveAlarmList());
        for (String alarm; (alarm = server.getActiveAlarm()) != null;)
            MainOptions.logManager.logAlarm(log, alarm, true);
        server.closeActiveAlarmLog();
        log.close();

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new LogFrame(mf[0], MainOptions.prefsNode, MainOptions.logManager);
                frame.show();
                frame.load(file);
            }
        });
        final JTable[] table = new JTable[1];
        while (table[0] == null) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JTable t = (JTable) find(frame.getContentPane(), JTable.class, null);
                    if (t != null && t.getRowCount() == 1) table[0] = t;
                }
            });
        }

        ackFromPopup(table[0], "Acknowledge", "seen by ops");
        List acks = waitForAcks(1);
        String[] ack = (String[]) acks.get(0);
        assertEquals("pp2 LP 4", ack[0]);
        assertEquals("seen by ops", ack[1]);
        assertEquals(System.getProperty("user.name"), ack[2]);
        assertEquals("true", ack[3]);

        ackFromPopup(table[0], "Unacknowledge", null);
        ack = (String[]) waitForAcks(2).get(1);
        assertEquals("pp2 LP 4", ack[0]);
        assertEquals("false", ack[3]);
    }

    private List waitForAcks(int n) throws InterruptedException {
        while (standIn.getAcknowledgements().size() < n) Thread.sleep(50);
        return standIn.getAcknowledgements();
    }

    /** Right-clicks the first alarm, picks the menu item, and confirms the dialog with the reason. */
    private static void ackFromPopup(final JTable table, final String item, final String reason) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Rectangle r = table.getCellRect(0, 0, true);
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_MASK, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
            }
        });
        final JMenuItem[] menuItem = new JMenuItem[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                JPopupMenu popup = (JPopupMenu) find(table, JPopupMenu.class, null);
                for (int i = 0; popup == null && i < windows.length; i++)
                    if (windows[i].isShowing()) popup = (JPopupMenu) find(windows[i], JPopupMenu.class, null);
                menuItem[0] = (JMenuItem) find(popup, JMenuItem.class, item);
            }
        });
        assertTrue(item, menuItem[0] != null && menuItem[0].isVisible() && menuItem[0].isEnabled());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                menuItem[0].doClick();
            }
        });
        final boolean[] done = { false };
        while (!done[0]) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    Window[] windows = Window.getWindows();
                    for (int i = 0; i < windows.length; i++) {
                        if (!(windows[i] instanceof AlarmAckDialog) || !windows[i].isShowing()) continue;
                        if (reason != null) {
                            // the reason is the only editable field
                            Component[] fields = all(windows[i], JTextField.class);
                            for (int k = 0; k < fields.length; k++)
                                if (((JTextField) fields[k]).isEditable()) ((JTextField) fields[k]).setText(reason);
                        }
                        ((AbstractButton) find(windows[i], AbstractButton.class, "OK")).doClick();
                        done[0] = true;
                    }
                }
            });
        }
    }

    private static Component find(Container c, Class type, String text) {
        Component[] found = all(c, type);
        for (int i = 0; i < found.length; i++)
            if (text == null || text.equals(((AbstractButton) found[i]).getText())) return found[i];
        return null;
    }

    private static Component[] all(Container c, Class type) {
        java.util.Vector v = new java.util.Vector();
        collect(c, type, v);
        return (Component[]) v.toArray(new Component[v.size()]);
    }

    private static void collect(Container c, Class type, java.util.Vector v) {
        if (type.isInstance(c)) v.add(c);
        Component[] children = c instanceof JPopupMenu || c instanceof javax.swing.JMenu
                ? ((c instanceof javax.swing.JMenu) ? ((javax.swing.JMenu) c).getMenuComponents() : c.getComponents())
                : c.getComponents();
        for (int i = 0; i < children.length; i++)
            if (children[i] instanceof Container) collect((Container) children[i], type, v);
    }
}
