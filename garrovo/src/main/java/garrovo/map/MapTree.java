package garrovo.map;

import garrovo.AddressBook;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree of the maps of an address book. Every map of the book is placed in the tree: when the
 * book has no tree yet, its first map becomes the root, and maps outside the tree are put under
 * the root. A map dragged onto another map becomes its submap.
 */
public class MapTree extends JTree {

    private AddressBook book;
    private MapPanel mapPanel;
    private DefaultTreeModel model;
    private MapTreeNode dragNode = null;

    public MapTree(AddressBook book, MapPanel mapPanel) {
        this.book = book;
        this.mapPanel = mapPanel;

        Vector maps = book.mapInfoGroup;
        MapInfo root = null;
        for (int i = 0; i < maps.size() && root == null; i++) {
            MapInfo mi = (MapInfo) maps.get(i);
            if (mi.mapTreeNode != null && mi.mapTreeNode.getParent() == null)
                root = mi;
        }
        if (root == null && maps.size() > 0) {
            root = (MapInfo) maps.get(0);
            root.mapTreeNode = new MapTreeNode(root);
            book.changed = true;
        }
        for (int i = 0; i < maps.size(); i++) {
            MapInfo mi = (MapInfo) maps.get(i);
            if (mi.mapTreeNode == null) {
                mi.mapTreeNode = new MapTreeNode(mi);
                root.mapTreeNode.add(mi.mapTreeNode);
                book.changed = true;
            }
        }

        model = new DefaultTreeModel(root != null ? root.mapTreeNode : null);
        setModel(model);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        for (int i = 0; i < getRowCount(); i++)
            expandRow(i);
        if (mapPanel.mapInfo != null && mapPanel.mapInfo.mapTreeNode != null && mapPanel.mapInfo.mapTreeNode.getRoot() == model.getRoot())
            setSelectionPath(new TreePath(mapPanel.mapInfo.mapTreeNode.getPath()));

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                TreePath path = getPathForLocation(evt.getX(), evt.getY());
                dragNode = path != null ? (MapTreeNode) path.getLastPathComponent() : null;
            }

            public void mouseReleased(MouseEvent evt) {
                TreePath path = getPathForLocation(evt.getX(), evt.getY());
                if (dragNode != null && path != null)
                    moveMap(dragNode, (MapTreeNode) path.getLastPathComponent());
                dragNode = null;
            }
        });
    }

    /**
     * Makes a map a submap of another. The root, and moves that would put a map under itself or
     * under one of its own submaps, are refused.
     */
    void moveMap(MapTreeNode node, MapTreeNode newParent) {
        if (node.getParent() == null || node.getParent() == newParent || node.isNodeDescendant(newParent))
            return;
        model.removeNodeFromParent(node);
        model.insertNodeInto(node, newParent, newParent.getChildCount());
        changed();
        setSelectionPath(new TreePath(node.getPath()));
    }

    /** Adds a new map as a submap of parent */
    public void addMap(MapTreeNode parent, String name) {
        MapInfo mi = mapPanel.addMap(name);
        if (mi == null)
            return;
        if (mi.mapTreeNode == null)
            mi.mapTreeNode = new MapTreeNode(mi);
        mi.mapTreeNode.removeFromParent();
        parent.add(mi.mapTreeNode);
        model.nodeStructureChanged(parent);
        changed();
        setSelectionPath(new TreePath(mi.mapTreeNode.getPath()));
    }

    /** Takes the map out of the tree; the caller deletes the map itself */
    public void deleteMap(MapTreeNode node) {
        if (node.getParent() != null)
            model.removeNodeFromParent(node);
    }

    public void renameMap(MapTreeNode node, String name) {
        if (mapPanel.checkNewMapName(name)) {
            MapInfo mi = (MapInfo) node.getUserObject();
            mi.name = name;
            mi.setChanged();
            model.nodeChanged(node);
            changed();
        }
    }

    private void changed() {
        book.changed = true;
        mapPanel.updateIntermapLinks();
        mapPanel.checkForSaveAllowed();
    }

    /** Returns the map of the selected node, or null */
    public MapInfo getSelectedMap() {
        MapTreeNode node = getSelectedNode();
        return node != null ? (MapInfo) node.getUserObject() : null;
    }

    /** Returns the selected node, or null */
    public MapTreeNode getSelectedNode() {
        TreePath path = getSelectionPath();
        return path != null ? (MapTreeNode) path.getLastPathComponent() : null;
    }
}
