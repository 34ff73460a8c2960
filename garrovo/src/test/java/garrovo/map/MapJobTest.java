package garrovo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import garrovo.GarroVo;
import garrovo.MainFrame;
import garrovo.MainOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The network map in a main window started as script mode with -gui starts it (no licence
 * check): import maps, nodes and links from a text file (and by Import Sites), align and
 * undo/redo, a rectangle annotation, moving a circle and undoing it, zoom, organise submaps with the map tree, hide a link type in the legend, and
 * MAPSELECT / MAPSAVE typed in the tab (XML, image and web page). Runs under xvfb.
 */
public class MapJobTest {

    private MapPanel mp;
    private MainFrame mf;

    @Test(timeout = 120000)
    public void importEditTreeAndSave() throws Exception {
        final File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "maptest").toFile();
        MainOptions.workingDirectory = dir.getAbsolutePath();
        // a log manager left by an earlier test in this JVM would keep that test's settings
        MainOptions.logManager = null;
        final GarroVo g = new GarroVo(new String[] { "-script", "unused", "-gui", "x" });
        g.setupAddressBookHandlerNOGUI();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                mf = new MainFrame(g);
                mf.setMapOpened(true);
                mp = mf.mapPanel;
            }
        });

        final File importFile = new File(dir, "import.txt");
        FileOutputStream out = new FileOutputStream(importFile);
        out.write(("map\tCore\n" + "map\tEdge\tCore\n" + "node\tr1\tCore\tAccelar\n" + "node\tr2\tCore\tAccelar\n"
            + "node\tr3\tEdge\tPassport\n" + "link\tethernet\tr1\t1/1\tr2\t1/2\n").getBytes());
        out.close();

        final Object[] r = new Object[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    r[0] = mp.importFromTextFile(importFile, false, false, false, mp.currentBook);
                } catch (Exception e) {
                    e.printStackTrace();
                    r[0] = e;
                }
            }
        });
        MapImportResult result = (MapImportResult) r[0];
        assertEquals(0, result.getErrorCount());
        MapInfo core = mp.findMap("Core");
        MapInfo edge = mp.findMap("Edge");
        assertSame(core.mapTreeNode, edge.mapTreeNode.getParent());

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                mp.selectMap("Core");
            }
        });
        // r1, r2 and the group node of the Edge submap
        assertEquals(3, mp.mapNodes.size());
        assertNotNull(core.findMapNode("Edge"));
        boolean linked = false;
        for (int i = 0; i < mp.mapLinks.size(); i++)
            linked |= mp.mapLinks.get(i) instanceof MapLinkEthernet;
        assertTrue(linked);

        // align the two nodes along their top, undo and redo it
        final MapNode n1 = core.findMapNode("r1");
        final MapNode n2 = core.findMapNode("r2");
        n1.rect.setLocation(100, 100);
        n2.rect.setLocation(300, 180);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                mp.deselectAll();
                n1.setSelected(true);
                n2.setSelected(true);
                mp.alignNodes(0);
            }
        });
        assertEquals(100, n2.rect.y);
        mp.undoManager.undo();
        assertEquals(180, n2.rect.y);
        mp.undoManager.redo();
        assertEquals(100, n2.rect.y);

        // a rectangle annotation added as one undoable step; redo puts it back unselected
        final MapRectangle box = new MapRectangle(new java.awt.Rectangle(50, 50, 80, 40));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                mp.startAddRemove();
                mp.addAnnotation(box);
                mp.endAddRemove();
            }
        });
        assertTrue(mp.mapAnnotations.contains(box));
        mp.undoManager.undo();
        assertTrue(!mp.mapAnnotations.contains(box));
        box.setSelected(true);
        mp.undoManager.redo();
        assertTrue(mp.mapAnnotations.contains(box) && !box.isSelected());

        // a circle moved with an arrow key goes back on undo and moves again on redo
        final MapCircle ring = new MapCircle(new java.awt.geom.Ellipse2D.Double(200, 50, 40, 40));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                mp.startAddRemove();
                mp.addAnnotation(ring);
                mp.endAddRemove();
                mp.deselectAll();
                ring.setSelected(true);
                mp.nodeShift(10, 0);
            }
        });
        assertEquals(210, ring.getRect().x);
        mp.undoManager.undo();
        assertEquals(200, ring.getRect().x);
        mp.undoManager.redo();
        assertEquals(210, ring.getRect().x);

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                mp.setZoom("50%");
            }
        });
        assertEquals(0.5, mp.scale, 0.0);

        // the map tree: add a submap, rename it, delete it
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                MapTree tree = new MapTree(mp.currentBook, mp);
                tree.addMap(core.mapTreeNode, "Access");
                MapInfo access = mp.findMap("Access");
                assertSame(core.mapTreeNode, access.mapTreeNode.getParent());
                tree.renameMap(access.mapTreeNode, "Access 2");
                assertEquals("Access 2", access.name);
                // a name in use is refused
                tree.renameMap(access.mapTreeNode, "Edge");
                assertEquals("Access 2", access.name);
                tree.deleteMap(access.mapTreeNode);
                mp.deleteMap("Access 2");
                assertNull(mp.findMap("Access 2"));
                assertEquals(1, core.mapTreeNode.getChildCount());
            }
        });

        // Map > Import Sites reads a file into the book shown
        final File sites = new File(dir, "sites.txt");
        Files.write(sites.toPath(), "node\tr4\tCore\tAccelar\n".getBytes());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    r[0] = mp.importFromTextFile(sites, false, false, false);
                } catch (Exception e) {
                    r[0] = e;
                }
            }
        });
        assertEquals(1, ((MapImportResult) r[0]).getNodeCount());
        assertNotNull(mp.findMap("Core").findMapNode("r4"));

        // the link legend shows and hides link types and runs the map's refresh
        final boolean[] types = core.selectedLinkTypes;
        final int[] refreshed = { 0 };
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                LinkLegendDialog legend = new LinkLegendDialog(mf, false, types, mf.options.linkColors);
                legend.setRefreshAction(new Runnable() {
                    public void run() {
                        refreshed[0]++;
                    }
                });
                findCheckBox(legend.getContentPane(), MapLink.typeNames[2]).doClick();
                legend.dispose();
            }
        });
        assertEquals(false, types[2]);
        assertEquals(1, refreshed[0]);

        // typed in the tab
        mf.controller.issueCommandAndWait("mapselect Core");
        assertSame(core, mp.mapInfo);
        // a node line with x y places the node's centre there; a line with only a new type changes it
        Files.write(new File(dir, "moved.txt").toPath(), "node\tr1\tCore\tAccelar\t400\t300\n".getBytes());
        mf.controller.issueCommandAndWait("mapimport " + new File(dir, "moved.txt").getPath());
        Files.write(new File(dir, "retyped.txt").toPath(), "node\tr2\tCore\tPassport\n".getBytes());
        mf.controller.issueCommandAndWait("mapimport " + new File(dir, "retyped.txt").getPath());
        mf.controller.issueCommandAndWait("mapsave -xml -d " + dir.getPath() + " -f core");
        mf.controller.issueCommandAndWait("mapsave -png -web -ip -d " + dir.getPath() + " -f core");
        final String[] files = { new File(dir, "core.xml").getPath(), new File(dir, "core_ip.png").getPath() };
        String xml = new String(Files.readAllBytes(new File(files[0]).toPath()));
        assertTrue(xml, xml.indexOf("\"r1\" type=\"Accelar\" x=\"400\" y=\"300\"") != -1 && xml.indexOf("\"r2\" type=\"Passport\"") != -1);
        assertNotNull(javax.imageio.ImageIO.read(new File(files[1])));
        String html = new String(Files.readAllBytes(new File(dir, "core_ip.htm").toPath()));
        assertTrue(html, html.indexOf("core_ip.png") != -1);
    }

    private static JCheckBox findCheckBox(Container c, String text) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (child instanceof JCheckBox && text.equals(((JCheckBox) child).getText())) return (JCheckBox) child;
            if (child instanceof Container) {
                JCheckBox b = findCheckBox((Container) child, text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
