package garrovo.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import garrovo.AddressBook;
import garrovo.FrameManager;
import garrovo.GarroVo;
import garrovo.LAFSetup;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.device.DeviceStandIn;

/**
 * The Script menu's dialogs in the main window under Xvfb (set up behind the licence check as in
 * script mode, then given its main window; the working folder is a temporary one): Script Targets
 * runs a script on two device stand-ins, Organize Scripts moves a script to another group by drag
 * and drop and saves Batch/batchindex.xml, and the Scheduler's handler opens its dialog.
 */
public class ScriptMenuDialogsJobTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static String savedWorkingDirectory = MainOptions.workingDirectory;
    static DeviceStandIn dev1, dev2;
    static MainFrame frame;
    static File script;

    @BeforeClass
    public static void setUp() throws Exception {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        MainOptions.workingDirectory = tmp.getRoot().getPath();
        dev1 = new DeviceStandIn(DeviceStandIn.profile("unix", new String[] {"name=DEV1"}), "admin", "secret");
        dev2 = new DeviceStandIn(DeviceStandIn.profile("unix", new String[] {"name=DEV2"}), "admin", "secret");
        AddressBook book = new AddressBook(tmp.newFile("targets.abk").getPath(), "bookpass".toCharArray());
        book.addSwitch(node("DEV1", dev1.listen(0)));
        book.addSwitch(node("DEV2", dev2.listen(0)));
        book.loaded = true;
        book.save();

        // the Script menu: "Check" in group Daily, and an empty group Weekly
        script = tmp.newFile("check.js");
        FileWriter w = new FileWriter(script);
        w.write("// cliscript2\nsend('show version');\nreturnvalue('answered', waitfor('(unix stand-in)', 10));\n");
        w.close();
        BatchJobGroup root = new BatchJobGroup("Scripts");
        BatchJobGroup daily = new BatchJobGroup("Daily");
        daily.treenode.add(new BatchJobInfo("Check", script.getPath()).treenode);
        root.treenode.add(daily.treenode);
        root.treenode.add(new BatchJobGroup("Weekly").treenode);
        root.save(new File(MainOptions.getScriptFolder(), "batchindex.xml"));

        final GarroVo garrovo = new GarroVo(new String[] {"-log", new File(tmp.getRoot(), "menu.log").getPath(),
            "-ab", book.encryptedFilename, "-abpw", "bookpass", "-script", "none"});
        garrovo.options.runBatchJobAndQuit = false;
        FrameManager.guiMode = true;
        garrovo.options.setGuiMode(true);
        LAFSetup.lafSetup();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new MainFrame(garrovo);
                frame.setVisible(true);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return frame.frameReady && frame.isShowing();
            }
        });
    }

    @AfterClass
    public static void tearDown() throws Exception {
        if (frame != null)
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.dispose();
                }
            });
        if (dev1 != null) dev1.close();
        if (dev2 != null) dev2.close();
        MainOptions.workingDirectory = savedWorkingDirectory;
    }

    private static NodeInfo node(String name, int port) {
        NodeInfo ni = new NodeInfo();
        ni.name = name;
        ni.address = "127.0.0.1:" + port;
        ni.user = "admin";
        ni.password = "secret";
        ni.nodeType = NodeManager.getNodeTypeInteger("UNIX");
        ni.nodeSubType = NodeManager.getNodeSubTypeInteger("UNIX");
        return ni;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out: " + condition, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static JMenuItem menuItem(Container menu, String label) {
        for (Component c : menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents()) {
            if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
            JMenuItem found = c instanceof JMenu ? menuItem((JMenu) c, label) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the handlers of the menu item as a click on it does. */
    static void choose(String label) throws Exception {
        final JMenuItem item = menuItem(frame.getJMenuBar(), label);
        assertNotNull(label, item);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (ActionListener l : item.getActionListeners()) l.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getText()));
            }
        });
    }

    static <T> T window(final Class<T> type) throws Exception {
        final AtomicReference<T> found = new AtomicReference<T>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows())
                    if (type.isInstance(w) && w.isShowing()) found.set(type.cast(w));
                return found.get() != null;
            }
        });
        return found.get();
    }

    static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) return type.cast(c);
            T found = c instanceof Container ? find((Container) c, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int row(JTree tree, String name) {
        for (int i = 0; i < tree.getRowCount(); i++)
            if (name.equals(tree.getPathForRow(i).getLastPathComponent().toString())) return i;
        throw new AssertionError(name + " not in the tree");
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Test(timeout = 120000)
    public void targetsDialogRunsTheScriptOnEachTarget() throws Exception {
        choose("Script Targets...");
        final BatchTargetChooserDialog dialog = window(BatchTargetChooserDialog.class);
        // the chooser fills in once the event thread has built it and read the book
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                BatchTargetChooserPanel p = find(dialog, BatchTargetChooserPanel.class);
                return p != null && ((JTable) field(p, "availTable")).getRowCount() == 2;
            }
        });
        final BatchTargetChooserPanel panel = find(dialog, BatchTargetChooserPanel.class);
        final JTable avail = (JTable) field(panel, "availTable");
        onEdt(new Runnable() {
            public void run() {
                try {
                    ((JComboBox) field(panel, "jobComboBox")).setSelectedItem(script.getPath());
                    // both devices selected, the last with a click
                    avail.selectAll();
                    avail.dispatchEvent(new MouseEvent(avail, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
                    ((AbstractButton) field(panel, "addButton")).doClick();
                    ((AbstractButton) field(panel, "startButton")).doClick();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // each target ran the script and reported its return value
        final BatchTargetModel targets = panel.btm;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return targets.getRowCount() == 2 && targets.getStatus(0) == BatchTargetModel.COMPLETED
                        && targets.getStatus(1) == BatchTargetModel.COMPLETED && targets.getColumnCount() == 4
                        && "true".equals(targets.getValueAt(0, 3)) && "true".equals(targets.getValueAt(1, 3));
            }

            public String toString() {
                StringBuilder sb = new StringBuilder("targets");
                for (int i = 0; i < targets.getRowCount(); i++) sb.append(' ').append(targets.getStatus(i));
                return sb.toString();
            }
        });
        assertEquals("answered", targets.getColumnName(3));
        onEdt(new Runnable() {
            public void run() {
                dialog.dispose();
            }
        });
    }

    /** Data typed into the batch data editor, with no file picked, reaches the job from its first row. */
    @Test(timeout = 60000)
    public void editedBatchDataStartsAtTheFirstRow() throws Exception {
        final BatchJobManager bjm = new BatchJobManager(frame.controller);
        bjm.addField("name");
        final AtomicReference<BatchDataChooserDialog> chooser = new AtomicReference<BatchDataChooserDialog>();
        onEdt(new Runnable() {
            public void run() {
                try {
                    chooser.set(new BatchDataChooserDialog(frame, false, frame.frameManager, bjm.vars));
                    // the user types in the first row, adds a row after it and types there
                    JTable table = (JTable) field(chooser.get(), "editTable");
                    table.setValueAt("alpha", 0, 0);
                    table.setRowSelectionInterval(0, 0);
                    ((AbstractButton) field(chooser.get(), "insertAfterButton")).doClick();
                    table.setValueAt("beta", 1, 0);
                    ((AbstractButton) field(chooser.get(), "openButton2")).doClick();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertTrue(chooser.get().getApproved());
        bjm.setDataFile(chooser.get().getSelectedFile().getPath());
        assertTrue(bjm.openDataFile());
        assertTrue(bjm.parseNextRecord());
        assertEquals("alpha", bjm.getValue("name"));
        bjm.closeDataFile();
    }

    /** Rows added to a picked data file stay in the editor after a look at the file tab. */
    @Test(timeout = 60000)
    public void editedBatchDataSurvivesATabSwitch() throws Exception {
        final BatchJobManager bjm = new BatchJobManager(frame.controller);
        bjm.addField("name");
        final File data = tmp.newFile("names.txt");
        FileWriter w = new FileWriter(data);
        w.write("name\nalpha\n");
        w.close();
        onEdt(new Runnable() {
            public void run() {
                try {
                    BatchDataChooserDialog chooser = new BatchDataChooserDialog(frame, false, frame.frameManager, bjm.vars);
                    ((JCheckBox) field(chooser, "skipHeaderCheckBox")).setSelected(true);
                    ((JFileChooser) field(chooser, "fileChooser")).setSelectedFile(data);
                    JTabbedPane tabs = (JTabbedPane) field(chooser, "tabbedPane");
                    tabs.setSelectedIndex(1);
                    JTable table = (JTable) field(chooser, "editTable");
                    assertEquals("alpha", table.getValueAt(0, 0));
                    // the user adds a row, looks at the file tab and comes back
                    table.setRowSelectionInterval(0, 0);
                    ((AbstractButton) field(chooser, "insertAfterButton")).doClick();
                    table.setValueAt("beta", 1, 0);
                    tabs.setSelectedIndex(0);
                    tabs.setSelectedIndex(1);
                    assertEquals(2, table.getRowCount());
                    assertEquals("beta", table.getValueAt(1, 0));
                    chooser.dispose();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test(timeout = 60000)
    public void organizerMovesAScriptToAnotherGroupAndSavesTheIndex() throws Exception {
        choose("Organize Scripts...");
        final BatchOrganizerDialog dialog = window(BatchOrganizerDialog.class);
        final BatchTree tree = find(dialog, BatchTree.class);
        onEdt(new Runnable() {
            public void run() {
                for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
                // the user drags Check onto Weekly
                tree.setSelectionRow(row(tree, "Check"));
                Rectangle target = tree.getRowBounds(row(tree, "Weekly"));
                Point at = new Point(target.x + 5, target.y + target.height / 2);
                tree.getDropTarget().drop(new DropTargetDropEvent(tree.getDropTarget().getDropTargetContext(), at,
                        DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE));
                try {
                    ((AbstractButton) field(dialog, "closeButton")).doClick();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        BatchJobGroup saved = new BatchJobGroup();
        saved.load(new File(MainOptions.getScriptFolder(), "batchindex.xml").toURI().toString(), true);
        BatchItem daily = (BatchItem) ((DefaultMutableTreeNode) saved.treenode.getChildAt(0)).getUserObject();
        BatchItem weekly = (BatchItem) ((DefaultMutableTreeNode) saved.treenode.getChildAt(1)).getUserObject();
        assertEquals("Daily", daily.getName());
        assertEquals(0, daily.treenode.getChildCount());
        assertEquals("Check", ((BatchItem) ((DefaultMutableTreeNode) weekly.treenode.getChildAt(0)).getUserObject()).getName());
        // the Script menu is rebuilt with the script under its new group
        assertNotNull(menuItem((JMenu) menuItem(frame.getJMenuBar(), "Weekly"), "Check"));
    }

    @Test(timeout = 60000)
    public void schedulerItemOpensItsDialog() throws Exception {
        // the menu hides and disables the item; its handler still opens the dialog
        choose("Script Scheduler...");
        final BatchScheduleDialog dialog = window(BatchScheduleDialog.class);
        assertEquals("Batch Job Scheduler", dialog.getTitle());
        onEdt(new Runnable() {
            public void run() {
                dialog.dispose();
            }
        });
    }
}
