package garrovo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.log.LogFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Test;

import cliserver.CLIServerStandIn;

/**
 * The alarm viewer pages through an alarm log longer than a page: it opens on the newest
 * alarms, pages back and forth with the viewer's scroll bar (Page Up/Down, Home) and returns to
 * the newest with Scroll to New Alarms; a click on the Node header sorts the whole log (more
 * alarms than one sort chunk, so sorted chunks are merged) and it pages from the first. Alarms come from a CLI server stand-in on loopback and are logged as alarm collection
 * logs them. Runs under xvfb.
 */
public class AlarmPagingTest {

    private static final int ALARMS = 1001;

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

    @Test(timeout = 120000)
    public void pagesThroughAndSortsALongAlarmLog() throws Exception {
        standIn = new CLIServerStandIn(0, "ops", "secret");
        standIn.start();
        // node names out of order, so sorting by node changes the order
        List<String> nodes = new ArrayList<String>();
        for (int i = 0; i < ALARMS; i++) {
            nodes.add(String.format("n%04d", i * 10 % ALARMS));
            standIn.raiseAlarm(nodes.get(i), "LP " + i, "set", "major", "70110000", "card failed");
        }
        frame = AlarmViewerTest.openInLogViewer(AlarmViewerTest.logActiveAlarms(standIn, "alarmpaging", false));
        // it opens on the newest alarms, as many as the laid-out table shows in full
        List<String> last = waitForPage(null);
        for (long end = System.currentTimeMillis() + 20000; last.size() != fullRows(); Thread.sleep(100)) {
            assertTrue("page not laid out: " + last, System.currentTimeMillis() < end);
            last = waitForPage(null);
        }
        int rows = last.size();
        assertTrue(last.toString(), rows > 5 && rows < ALARMS);
        assertEquals(nodes.subList(ALARMS - rows, ALARMS), last);
        // the page before joins it without a gap
        List<String> page = scroll("negativeBlockIncrement", last);
        int first = nodes.indexOf(page.get(0));
        assertEquals(nodes.subList(first, first + page.size()), page);
        assertTrue(page.toString(), first < ALARMS - rows && first + page.size() >= ALARMS - rows);
        // Home shows the oldest; a page down goes on with the next alarm
        List<String> top = scroll("minScroll", page);
        assertEquals(nodes.subList(0, top.size()), top);
        page = scroll("positiveBlockIncrement", top);
        assertEquals(nodes.subList(top.size(), top.size() + page.size()), page);
        // Scroll to New Alarms, off and on again, goes back to the newest
        page = scrollToNewAlarms(page);
        assertEquals(last, page);

        // a click on the Node header sorts the whole log; it opens on the first page
        final JTableHeader header = table().getTableHeader();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Rectangle r = header.getHeaderRect(header.getColumnModel().getColumnIndex("Node"));
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 3, r.y + 3, 1, false));
            }
        });
        List<String> sorted = new ArrayList<String>(nodes);
        Collections.sort(sorted);
        page = waitForPage(page);
        assertEquals(sorted.subList(0, page.size()), page);
        page = scrollToNewAlarms(page);
        assertEquals(sorted.subList(ALARMS - page.size(), ALARMS), page);
    }

    /** Clicks the Scroll to New Alarms toggle off and on. */
    private List<String> scrollToNewAlarms(List<String> before) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                AbstractButton b = (AbstractButton) find(frame.getContentPane(), AbstractButton.class, "Scroll to New Alarms");
                b.doClick();
                b.doClick();
            }
        });
        return waitForPage(before);
    }

    private List<String> scroll(final String action, List<String> before) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JScrollBar bar = bar(frame.getContentPane());
                bar.getActionMap().get(action).actionPerformed(new ActionEvent(bar, ActionEvent.ACTION_PERFORMED, action));
            }
        });
        return waitForPage(before);
    }

    /** The node names the alarm table shows, once they differ from before. */
    private List<String> waitForPage(List<String> before) throws Exception {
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
            if (rows.size() > 0 && !rows.equals(before)) return rows;
        }
        throw new AssertionError("page unchanged: " + rows);
    }

    private int fullRows() throws Exception {
        final int[] n = new int[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                n[0] = table().getParent().getHeight() / table().getRowHeight();
            }
        });
        return n[0];
    }

    private JTable table() {
        return (JTable) find(frame.getContentPane(), JTable.class, null);
    }

    /** The viewer's own scroll bar (not one of a scroll pane). */
    private static JScrollBar bar(Container c) {
        for (Component x : c.getComponents()) {
            if (x instanceof JScrollBar && !(x.getParent() instanceof JScrollPane) && x.isShowing()) return (JScrollBar) x;
            if (x instanceof Container && bar((Container) x) != null) return bar((Container) x);
        }
        return null;
    }

    /** The first showing component of the type under c (a button by its tool tip). */
    private static Component find(Container c, Class<?> type, String tip) {
        for (Component x : c.getComponents()) {
            if (type.isInstance(x) && x.isShowing() && (tip == null || tip.equals(((AbstractButton) x).getToolTipText()))) return x;
            if (x instanceof Container && find((Container) x, type, tip) != null) return find((Container) x, type, tip);
        }
        return null;
    }
}
