package garrovo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import garrovo.GarroVo;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.node.NodeInfo;
import garrovo.node.NodeTypeInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Nodes of the address book dragged from the map's "Add Nodes to Map..." table and dropped on
 * the map (the table's own drag payload handed to the map panel's drop target, without a real
 * mouse gesture), and a text annotation placed and edited through the map's text dialog. Main
 * window started as in script mode with -gui; runs under xvfb.
 */
public class MapDropAndTextTest {

    private MainFrame mf;
    private MapPanel mp;

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows())
                    if (w instanceof MapNodeAddDialog || w instanceof MapTextDialog) w.dispose();
                if (mf != null) mf.dispose();
            }
        });
    }

    @Test(timeout = 120000)
    public void dropNodesFromTheTableAndAddText() throws Exception {
        File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "mapdrop").toFile();
        MainOptions.workingDirectory = dir.getAbsolutePath();
        MainOptions.logManager = null;
        final GarroVo g = new GarroVo(new String[] { "-script", "unused", "-gui", "x" });
        g.setupAddressBookHandlerNOGUI();
        onEdt(new Runnable() {
            public void run() {
                mf = new MainFrame(g);
                mf.setVisible(true);
                mf.setMapOpened(true);
                mp = mf.mapPanel;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mf.frameReady && mp.isShowing();
            }
        });
        // the book is kept in target/ (shared with the other map tests): drop what an earlier run left
        for (int i = mp.currentBook.nodeInformation.size() - 1; i >= 0; i--)
            if (mp.currentBook.nodeInformation.get(i).name.matches("D1|D2")) mp.currentBook.nodeInformation.remove(i);
        mp.currentBook.nodeInformation.add(entry("D1"));
        mp.currentBook.nodeInformation.add(entry("D2"));
        final File importFile = new File(dir, "import.txt");
        Files.write(importFile.toPath(), "map\tDropped\n".getBytes());
        onEdt(new Runnable() {
            public void run() {
                mp.deleteMap("Dropped");
                try {
                    mp.importFromTextFile(importFile, false, false, false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                mp.selectMap("Dropped");
            }
        });
        assertEquals(0, mp.mapNodes.size());

        // Map > Add Nodes to Map... opens the table to drag from
        final JMenuItem add = (JMenuItem) find(mf.getJMenuBar(), JMenuItem.class, "Add Nodes to Map...");
        assertTrue(add.isEnabled());
        onEdt(new Runnable() {
            public void run() {
                add.doClick();
            }
        });
        final DndNodeTable[] table = new DndNodeTable[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows())
                    if (w instanceof MapNodeAddDialog && w.isShowing()) table[0] = (DndNodeTable) find(w, DndNodeTable.class, null);
                return table[0] != null;
            }
        });

        final MapDrawPanel drawPanel = (MapDrawPanel) find(mp, MapDrawPanel.class, null);
        final DropTarget target = drawPanel.getDropTarget();
        Transferable dragged = drag(table[0], "D1", "D2");
        final boolean[] accepted = { false };
        final DataFlavor[] flavors = dragged.getTransferDataFlavors();
        onEdt(new Runnable() {
            public void run() {
                target.dragOver(new DropTargetDragEvent(target.getDropTargetContext(), new Point(120, 80), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
                    public DataFlavor[] getCurrentDataFlavors() {
                        return flavors;
                    }

                    public void acceptDrag(int action) {
                        accepted[0] = true;
                    }
                });
            }
        });
        assertTrue(accepted[0]);
        final double scale = mp.scale;
        drop(target, dragged, new Point(120, 80));
        MapNode d1 = mp.mapInfo.findMapNode("D1");
        MapNode d2 = mp.mapInfo.findMapNode("D2");
        assertNotNull(d1);
        assertNotNull(d2);
        assertEquals(new Point((int) (120 / scale), (int) (80 / scale)), d1.rect.getLocation());
        assertEquals(new Point((int) (120 / scale) + 40, (int) (80 / scale) + 40), d2.rect.getLocation());
        assertEquals(2, mp.mapNodes.size());
        // a node already on the map is not added again
        drop(target, drag(table[0], "D1"), new Point(300, 200));
        assertEquals(2, mp.mapNodes.size());

        // Shapes > Text, then a press on the map opens the text dialog; its text becomes an annotation
        onEdt(new Runnable() {
            public void run() {
                ((AbstractButton) find(mp, AbstractButton.class, "tip:Shapes")).doClick();
            }
        });
        final JMenuItem[] textItem = new JMenuItem[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<Component> all = new ArrayList<Component>();
                for (Window w : Window.getWindows())
                    if (w.isShowing()) collect(w, all);
                for (Component x : all)
                    if (x instanceof JMenuItem && x.isShowing() && "Text".equals(((JMenuItem) x).getText())) textItem[0] = (JMenuItem) x;
                return textItem[0] != null;
            }
        });
        onEdt(new Runnable() {
            public void run() {
                textItem[0].doClick();
            }
        });
        final Point at = new Point((int) (d1.rect.x * mp.scale) + 200, (int) (d1.rect.y * mp.scale) + 150);
        answerTextDialog(drawPanel, at, 1, null, "Core site\nrack 4");
        final MapText text = (MapText) mp.mapAnnotations.get(mp.mapAnnotations.size() - 1);
        assertEquals("Core site\nrack 4", text.getText());

        // a double-click on the text opens the dialog filled with it; a blank text changes nothing
        Point inside = new Point((int) ((text.getRect().x + 2) * mp.scale), (int) ((text.getRect().y + 2) * mp.scale));
        answerTextDialog(drawPanel, inside, 2, "Core site\nrack 4", "Core site\nrack 5");
        assertEquals("Core site\nrack 5", text.getText());
        answerTextDialog(drawPanel, inside, 2, "Core site\nrack 5", "  ");
        assertEquals("Core site\nrack 5", text.getText());
    }

    private static NodeInfo entry(String name) {
        NodeInfo ni = new NodeInfo();
        ni.name = name;
        ni.nodeType = NodeTypeInterface.PASSPORT;
        ni.address = "127.0.0.1";
        return ni;
    }

    /** Selects the named rows and returns what the table hands to the drag it starts. */
    private static Transferable drag(final DndNodeTable table, final String... names) throws Exception {
        final Transferable[] t = new Transferable[1];
        onEdt(new Runnable() {
            public void run() {
                table.clearSelection();
                for (int r = 0; r < table.getRowCount(); r++)
                    for (String n : names)
                        if (n.equals(((garrovo.ConnectTableModel) table.getModel()).getNodeInfo(r).name)) table.addRowSelectionInterval(r, r);
                DragGestureRecognizer dgr = new DragGestureRecognizer(DragSource.getDefaultDragSource(), table) {
                    protected void registerListeners() {
                    }

                    protected void unregisterListeners() {
                    }
                };
                MouseEvent press = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false);
                table.dragGestureRecognized(new DragGestureEvent(dgr, DnDConstants.ACTION_MOVE, new Point(5, 5), Collections.singletonList(press)) {
                    public void startDrag(Cursor c, Transferable tr, DragSourceListener l) {
                        t[0] = tr;
                    }
                });
            }
        });
        assertEquals(names.length, ((DndNodeInfoGroup) t[0]).size());
        return t[0];
    }

    private static void drop(final DropTarget target, final Transferable t, final Point p) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                target.drop(new DropTargetDropEvent(target.getDropTargetContext(), p, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
                    public Transferable getTransferable() {
                        return t;
                    }
                });
            }
        });
    }

    /** Presses on the map, waits for the modal text dialog, checks its text, types the new one and confirms. */
    private static void answerTextDialog(final Component panel, final Point p, final int clicks, String shown, final String typed) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, p.x, p.y, clicks, false, MouseEvent.BUTTON1));
            }
        });
        final MapTextDialog[] d = new MapTextDialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows())
                    if (w instanceof MapTextDialog && w.isShowing()) d[0] = (MapTextDialog) w;
                return d[0] != null;
            }
        });
        final JTextArea area = (JTextArea) find(d[0], JTextArea.class, null);
        if (shown != null) assertEquals(shown, area.getText());
        onEdt(new Runnable() {
            public void run() {
                area.setText(typed);
                ((AbstractButton) find(d[0], AbstractButton.class, "OK")).doClick();
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !d[0].isShowing();
            }
        });
        onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    /** The first component of the type under c; for buttons and items with that text (or "tip:" tool tip). */
    private static Component find(Container c, Class<?> type, String text) {
        List<Component> all = new ArrayList<Component>();
        collect(c, all);
        for (Component x : all) {
            if (!type.isInstance(x)) continue;
            if (text == null) return x;
            AbstractButton b = (AbstractButton) x;
            if (text.startsWith("tip:") ? text.substring(4).equals(b.getToolTipText()) : text.equals(b.getText())) return x;
        }
        return null;
    }

    private static void collect(Container c, List<Component> all) {
        Component[] children = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents() : c.getComponents();
        for (Component x : children) {
            all.add(x);
            if (x instanceof Container) collect((Container) x, all);
        }
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 25000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
