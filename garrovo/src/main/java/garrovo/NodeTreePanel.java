/*
 * Shows a lazily filled JTree of components, one tree per selected node from the node manager and
 * one per text file loaded from disk, and turns clicks and popup-menu choices into commands sent
 * through the controller. Each tree is cached in a StoredTree keyed by name and id, and the combo
 * box chooses which cached model the JTree shows. A node that has not been fetched yet carries a
 * single marker child holding the shared dummy object; expanding it calls getTreeBranch, which
 * either records the pending fields and asks the controller for an update or scans the file and
 * fills the branch at once. The one-argument addTreeBranch fills pendingParent from those pending
 * fields, and collapsing a node resets it to the marker so the next expansion fetches it again.
 */
package garrovo;

import garrovo.node.Node;
import garrovo.node.NodeManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class NodeTreePanel extends JPanel {

    MainFrame mainFrame;
    Controller controller;
    
    NodeManager nodeManager;
    /**
     * StoredTree entries, one per node name and id pair and one per loaded file; the shown code
     * only ever adds to this list.
     */
    Vector trees = new Vector();
    /**
     * Name of the tree being shown. It starts empty so updateNodeList adopts the first selected
     * node, and it becomes null when no node is selected outside file mode.
     */
    String activeNode = "";
    /**
     * Paired with activeNode as the key for getTree; it must not be null because getTree compares
     * it with compareTo.
     */
    String activeId = "";
    /**
     * Parallel to activeIdList: the name at index i goes with the tree identifier at index i,
     * which the combo box handler relies on.
     */
    Vector activeNodeList = new Vector();
    Vector activeIdList = new Vector();

    /**
     * Shared marker object; a tree node whose only child holds it has not been fetched yet.
     */
    Object dummy = new Object();
    ActionListener popupActionListener;
    
    // state of the pending tree update request
    String pendingSwitchname;
    /**
     * Component string from getComponent for the branch being requested.
     */
    String pendingComponent;
    /**
     * Node that the one-argument addTreeBranch fills.
     */
    DefaultMutableTreeNode pendingParent;
    /**
     * Path expanded after a branch is filled, and the starting point for expandAll().
     */
    TreePath pendingPath;
    
    /**
     * Daemon timer that clears ignoreDoubleClicks; each call to ignoreDoubleClicksFor creates a
     * new one, and cleanup cancels the latest.
     */
    private Timer ignoreTimer = null;
    /**
     * Set while the combo box is rebuilt so the items added and removed there do not run the
     * selection handler and switch trees.
     */
    private boolean refreshingNodeList = false;
    private boolean ignoreDoubleClicks = false;
    /**
     * The popup fields are captured in maybeShowPopup and read later by the popup menu handlers.
     */
    private String popupComponent = null;
    private TreePath popupPath = null;
    private DefaultMutableTreeNode popupNode = null;
    /**
     * While true, treeWillExpand skips the lazy fetch, so expansions made during an expand-all do
     * not start further requests.
     */
    private boolean expandingAll = false;
    
    // file load members
    private boolean fileMode = false;
    /**
     * Icon for leaves whose twig flag is set, which the file parser sets on values taken from
     * "set" lines.
     */
    private ImageIcon attributeIcon = new ImageIcon(getClass().getResource("/garrovo/images/bluetab.gif"));

    /**
     * Empty model shown, with its root hidden, when no node is selected and no file tree is
     * active.
     */
    DefaultMutableTreeNode top = new DefaultMutableTreeNode();
    DefaultTreeModel dtm = new DefaultTreeModel(top);
    DefaultListModel listModel = new DefaultListModel();
    
    /** Creates new form NodeTreePanel
     * @param controller
     * @param parent
     */
    public NodeTreePanel(MainFrame parent, Controller controller) {
        // Has to run first because the renderer, popup and combo box fields are created there.
        initComponents();
            
        popupMenu.putClientProperty("jgoodies.noIcons", Boolean.TRUE);
        
        // Root nodes hold a String label and marker nodes hold the dummy object, so the cast fails
        // with ClassCastException and the tooltip is cleared. The top field's root has a null user
        // object, which makes userobject.twig throw the NullPointerException that is ignored.
        nodeTree.setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                          boolean expanded, boolean leaf, int row, boolean hasFocus)
            {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                try {
                    NodeTreeLeaf userobject = (NodeTreeLeaf)((DefaultMutableTreeNode)value).getUserObject();
                    // Leaves without twig keep the icon chosen by the superclass call.
                    if (userobject.twig) {
                        setIcon(attributeIcon);
                    }
                    setToolTipText(userobject.toolTip);
                } catch (ClassCastException e) {
                    setToolTipText(null);
                } catch (NullPointerException e) {
                }
                return this;
            }
        });
        
        mainFrame = parent;
        this.controller = controller;
        // Must be set before updateNodeList, which walks nodeManager.firstNode.
        this.nodeManager = this.controller.nodeManager;
        
        // Fills the combo box and chooses the first active node.
        updateNodeList();
    }

    /**
     * Cancels the double-click ignore timer.
     */
    public void cleanup() {
        if (ignoreTimer != null) {
            ignoreTimer.cancel();
        }
    }
    
    /** Does nothing; the toggle button group is hidden.
     * @param b
     */
    public void setTogglesEnabled(boolean b) {
    }

    /** Enables or disables the node tree and the refresh button
     * @param b
     */
    public void setTreeEnabled(boolean b) {
        // getTreeBranch disables both while a request to the node is pending.
        nodeTree.setEnabled(b);
        refreshButton.setEnabled(b);
    }

    public boolean getFileMode() {
        return fileMode;
    }
    
    /** Updates the list of valid nodenames.
     */    
    public void updateNodeList() {
        // Raised before the combo box is cleared, because removeAllItems and addItem would
        // otherwise fire selectedNodeComboBoxActionPerformed.
        refreshingNodeList = true;
        activeNodeList.removeAllElements();
        activeIdList.removeAllElements();
        selectedNodeComboBox.removeAllItems();
        
        // Add the file trees to the combo box first
        for (int i = 0; i < trees.size(); i++) {
            // File trees are listed first and stay across refreshes because they live only in
            // trees, not in the node manager; if one is active it is reselected by its index.
            if (((StoredTree)trees.get(i)).file != null) {
                try {
                    selectedNodeComboBox.addItem(((StoredTree)trees.get(i)).nodename);
                    if (activeNode != null && activeNode.equals(((StoredTree)trees.get(i)).nodename)) {
                        selectedNodeComboBox.setSelectedIndex(selectedNodeComboBox.getItemCount() - 1);
                    }
                } catch (Exception e) { /* ignore failure */ }
            }
        }
        
        // now write the node names to the combo box
        Node refreshingNode = nodeManager.firstNode;
        // Remember the first selected node as a fallback when the active node has been deselected.
        String firstNodeFound = null;
        String firstIdFound = null;
        boolean activeNodeFound = false;
        // Walks the node manager's linked list via nextNode; unselected nodes are skipped.
        while (refreshingNode != null) {
            if (refreshingNode.selected) {
                String name;
                activeNodeList.add((name = refreshingNode.name));
                String treeid;
                activeIdList.add((treeid = refreshingNode.getTreeIdentifier()));
                try {
                    selectedNodeComboBox.addItem(name);
                } catch (Exception e) { /* ignore failure */ }
                // initialize activeNode to be either the first node found, or
                // the active node, if it is in the list
                if (firstNodeFound == null) {
                    firstNodeFound = name;
                    firstIdFound = treeid;
                }
                
                // The active node is still selected, so it stays active.
                if (activeNode != null && activeNode.equals(name)) {
                    activeNodeFound = true;
                    if (!fileMode) {    // don't deselect the file node
                        selectedNodeComboBox.setSelectedItem(name);
                    }
                // no active node yet: use this node
                } else if (activeNode == null || activeNode.equals("")) {
                    activeNodeFound = true;
                    activeNode = name;
                    activeId = treeid;
                }
            }
            
            refreshingNode = refreshingNode.nextNode;
        }
        
        // Example: the active node A was deselected and B and C are selected, so B becomes active.
        // With no selected node at all, activeNode becomes null.
        if (!activeNodeFound && !fileMode) {
            activeNode = firstNodeFound;
            activeId = firstIdFound;
        }

        // No selected node: live mode falls back to the empty model. In file mode the file tree is
        // shown with its root visible.
        if (nodeManager.getSelectedNodeCount() == 0) {
            if (!fileMode) {
                nodeTree.setModel(dtm);
                nodeTree.setRootVisible(false);
            }
            else {  // node still exists, even when unselected, update the tree
                nodeTree.setModel(getTree(activeNode, activeId).dtm);
                nodeTree.setRootVisible(true);                   
            }
        }
        else if (!fileMode) {
            // refresh the tree identifier of the active node
            activeId = nodeManager.findNode(activeNode).getTreeIdentifier();
            // A null identifier is turned into "" so the compareTo inside getTree does not throw.
            if (activeId == null) activeId = "";
            // Switches to the cached tree for the active node, or builds it and requests its root
            // branch.
            initializeTree();
        }
        refreshingNodeList = false;
    }
    
    /**
     * Wraps leaf in a tree node and appends it under root through StoredTree.add, which adds a
     * marker child unless noChildren is set. The tree is looked up with activeId, and null is
     * returned when no tree matches.
     */
    public DefaultMutableTreeNode addLeaf(String nodename, String id,
                      DefaultMutableTreeNode root, NodeTreeLeaf leaf, boolean noChildren)
    {
        StoredTree tree = getTree(nodename, activeId);
        if (tree == null) return null;
  
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(leaf);
        
        tree.add(root, node, noChildren);
        return node;
    }
    
    /**
     * Linear search that needs an exact match on both name and id; both arguments must be
     * non-null, since String.compareTo throws on null.
     */
    public StoredTree getTree(String nodename, String id) {
        for (int i = 0; i < trees.size(); i++) {
            StoredTree tree = (StoredTree)trees.get(i);
            if (tree.nodename.compareTo(nodename) == 0 &&
                tree.id.compareTo(id) == 0)
            {
                return tree;
            }
        }
        return null;
    }
    
    /**
     * On the first visit it creates the StoredTree and requests the whole root branch. The path's
     * only element is an empty node, so getComponent returns "". Later visits just reuse the
     * cached model.
     */
    public void initializeTree() {
        if (activeNode != null) {
            StoredTree tree = getTree(activeNode, activeId);
            if (tree == null) {
                tree = new StoredTree(activeNode, activeId);
                trees.add(tree);
                nodeTree.setModel(tree.dtm);
                
                DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)tree.dtm.getRoot();
                getTreeBranch(tree, rootNode, new TreePath(new DefaultMutableTreeNode("")));
            } else {    // select the tree
                nodeTree.setModel(tree.dtm);
            }
            // fileMode follows whether the chosen tree is backed by a file.
            fileMode = (tree.file != null);
            nodeTree.setRootVisible(true);
        }
    }
    
    /**
     * Chooses the lowest unused "File n" name. Example: with "File 1" and "File 3" present, the
     * loop tries 1 (taken), then 2 (free), and names the tree "File 2".
     */
    public void loadTreeFromFile(File f) {
        fileMode = true;
        int index = 0;
        boolean found = true;
        String treename = null;
        while (found) {
            index++;
            treename = "File " + index;
            found = false;
            for (int i = 0; i < trees.size(); i++) {
                if (((StoredTree)trees.get(i)).nodename.equals(treename)) {
                    found = true;
                    break;
                }
            }
        }
        StoredTree tree = new StoredTree(treename, f);
        trees.add(tree);
        nodeTree.setModel(tree.dtm);
        
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)tree.dtm.getRoot();
        // Must be set before getTreeBranch, because addTreeBranch adds leaves through addLeaf,
        // which finds the tree by activeNode and activeId.
        activeNode = treename;
        activeId = "";
        getTreeBranch(tree, rootNode, new TreePath(new DefaultMutableTreeNode("")));
        tree.dtm.nodeStructureChanged(rootNode);
        // Rebuilds the combo box, which lists the new file tree and selects it because it is now
        // the active node.
        updateNodeList();
    }
    
    public void getTreeBranch(StoredTree tree, DefaultMutableTreeNode parent, TreePath path) {
        
        // Live tree: the pending fields store where the answer belongs, and the controller is
        // asked for the branch. The tree stays disabled from this point on.
        if (tree.file == null) {
            // request the tree branch from the node
            setTreeEnabled(false);
            pendingComponent = getComponent(path);
            pendingSwitchname = activeNode;
            pendingParent = parent;
            pendingPath = path;
            controller.issueNodeTreeUpdateRequest();
        } else {
            // find the components in the file
            String comp = getComponent(path);
            try {
                Vector newLeaves = new Vector();
                boolean star = comp.endsWith("/*");
                if (star) comp = comp.substring(0, comp.length()-2);
                String componentSearch = "add " + comp;
                String attributeSearch = "set " + comp;
                // Without a star, a trailing space keeps only direct children. Example: for comp
                // "shelf" the prefix is "add shelf ", so "add shelf slot/1" matches but "add
                // shelfx a" does not. At the root, comp is "", so the prefix is "add ".
                if (!star && comp.length() > 0) componentSearch += ' ';
                String ignore = null;
                BufferedReader bis = new BufferedReader(new FileReader(tree.file));
                for (String line = bis.readLine(); line != null; line = bis.readLine()) {
                    if (line.startsWith(componentSearch)) {
                        int scan = componentSearch.length();
                        // Only lines with exactly one token after the prefix are direct children;
                        // deeper lines have another space and are skipped.
                        if (line.indexOf(' ', scan) == -1) {
                            // add it if it is in the scope
                            if (line.indexOf('/', line.lastIndexOf(' ')) != -1) {
                                if (star) {
                                    newLeaves.add(new NodeTreeLeaf(line.substring(line.lastIndexOf(' ')+1)));
                                } else {
                                    // ignore holds the last group prefix, such as "add shelf
                                    // slot/", so only the first line of a run of lines that share
                                    // it adds the group leaf.
                                    if (ignore == null || !line.startsWith(ignore)) {
                                        newLeaves.add(new NodeTreeLeaf(line.substring(line.lastIndexOf(' ')+1, line.lastIndexOf('/')+1) + '*'));
                                        ignore = line.substring(0, line.lastIndexOf('/')+1);
                                    }
                                }
                            } else {
                                newLeaves.add(new NodeTreeLeaf(line.substring(line.lastIndexOf(' ')+1)));
                            }
                        }
                    }
                    else if (line.startsWith(attributeSearch)) {
                        String attributes = line.substring(attributeSearch.length()).trim();
                        // Only a value list that begins with a lowercase letter is split into
                        // attribute leaves.
                        if (attributes.length() > 0 && Character.isLowerCase(attributes.charAt(0))) {
                            int len = attributes.length();
                            int start = 0;
                            boolean quoted = false;
                            // Splits at commas outside double quotes, so commas inside a quoted
                            // value stay in that piece. Only a piece that ends at an unquoted
                            // comma becomes a leaf.
                            for (int scan = 0; scan < len; scan++) {
                                switch (attributes.charAt(scan)) {
                                    case '\"':
                                        quoted = !quoted;
                                        break;
                                    case ',':
                                        if (!quoted) {
                                            String value = attributes.substring(start, scan);
                                            // The first space becomes " = ", so the piece "speed
                                            // 100" is shown as "speed = 100".
                                            if (value.indexOf(' ') != -1) {
                                                value = value.substring(0, value.indexOf(' ')) + " = " +
                                                        value.substring(value.indexOf(' ')+1);
                                            }
                                            NodeTreeLeaf leaf = new NodeTreeLeaf(value, true);
                                            // Makes the renderer show attributeIcon for this leaf.
                                            leaf.twig = true;
                                            newLeaves.add(leaf);
                                            start = scan + 1;
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
                bis.close();
                // Sorting uses the natural ordering of NodeTreeLeaf.
                if (!star) Collections.sort(newLeaves);
                // A file branch is filled at once, unlike the live request path above. On an
                // IOException this line is not reached and the parent keeps its previous children.
                addTreeBranch(parent, newLeaves.toArray());
            } catch (IOException e) { /* Fail Silently */ }
        }
    }
    
    public boolean isBranchPopulated(String switchname, String component)
    {
        return false;
    }
    
    /**
     * Same pending setup as getTreeBranch. A live tree asks the controller for every subcomponent;
     * a file tree is filled recursively right away and then re-enabled.
     */
    public void getFullTreeBranch(DefaultMutableTreeNode parent, TreePath path) {
        setTreeEnabled(false);
        pendingComponent = getComponent(path);
        pendingSwitchname = activeNode;
        pendingParent = parent;
        pendingPath = path;
        if (!fileMode) controller.issueNodeTreeUpdateAllSubcomponentsRequest();
        else {
            expandAllFromFile(path);
            setTreeEnabled(true);
        }
    }
    
    /**
     * Fills node from the file, then recurses into each child that was just added. The recursion
     * ends where a search finds no entries, because addTreeBranch leaves such a node without
     * children. pendingPath is reset at each level so addTreeBranch expands the node being filled.
     */
    private void expandAllFromFile(TreePath path) {
        pendingPath = path;
        StoredTree tree = getTree(activeNode, activeId);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        getTreeBranch(tree, node, path);
        // Read after the fill, so it counts the new children rather than the marker.
        int childcount = node.getChildCount();
        for (int i = 0; i < childcount; i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
            TreePath childpath = new TreePath(child.getPath());
            getTreeBranch(tree, child, childpath);
            expandAllFromFile(childpath);
        }
    }
        
    /**
     * Relies on pendingParent having been set by getTreeBranch or getFullTreeBranch before the
     * leaves arrive.
     */
    public DefaultMutableTreeNode[] addTreeBranch(Object[] leaves) {
        return addTreeBranch(pendingParent, leaves);
    }
    
    /**
     * Replaces all of parent's children, including the marker, with the given leaves, each of
     * which must be a NodeTreeLeaf. Returns null when parent or leaves is null, since the
     * resulting NullPointerException is caught.
     */
    public DefaultMutableTreeNode[] addTreeBranch(Object parent, Object[] leaves) {
        DefaultMutableTreeNode[] newnodes = null;
        try {
            newnodes = new DefaultMutableTreeNode[leaves.length];
            ((DefaultMutableTreeNode)parent).removeAllChildren();
            ((DefaultTreeModel)nodeTree.getModel()).nodeStructureChanged((DefaultMutableTreeNode)parent);
            
            for (int i = 0; i < leaves.length; i++) {
                NodeTreeLeaf leaf = ((NodeTreeLeaf)leaves[i]);
                newnodes[i] = addLeaf(activeNode, activeId, (DefaultMutableTreeNode)parent, leaf, leaf.noChildren);
            }
            
            // Keeps the root open, then opens the requested node. Because that node now has real
            // children, treeWillExpand does not fetch it again.
            nodeTree.expandRow(0);
            nodeTree.expandPath(pendingPath);
            return newnodes;
        } catch (NullPointerException e) {
            return null;
        }
    }
    
    public String getComponent(TreePath path) {
        Object[] pathObjects = path.getPath();
        String component = "";
        for (int i = 1; i < pathObjects.length; i++) {
            if (pathObjects[i].toString().indexOf('*') == -1 || i == pathObjects.length-1) {
                component += " " + pathObjects[i];
            }
        }
        return component.trim();
    }
    
    /**
     * Breadth-first, case-insensitive search of the nodes loaded so far; the first match is
     * selected and scrolled into view, and nothing happens when no node matches.
     */
    public void selectTreePath(String leaf) {
        StoredTree tree = getTree(activeNode, activeId);
        Enumeration e = tree.top.breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode element = (DefaultMutableTreeNode)e.nextElement();
            if (element.toString().compareToIgnoreCase(leaf) == 0) {
                TreePath path = new TreePath(element.getPath());
                nodeTree.getSelectionModel().setSelectionPath(path);
                nodeTree.scrollPathToVisible(path);
                return;
            }
        }
    }
   
    /** Stores information about a subtree in the JTree
     */
    private class StoredTree {
        
        /**
         * For live trees, nodename and id together form the key that getTree matches on.
         */
        String nodename;
        String id = "";
        DefaultMutableTreeNode top;
        DefaultTreeModel dtm;
        File file = null;
        
        /**
         * The root label adds the id in parentheses when it is non-empty; for example "sw1" with
         * id "A" gives "sw1(A)". getComponent never includes the root label.
         */
        public StoredTree(String nodename, String id) {
            this.nodename = nodename;
            this.id = id;
            String topLabel = nodename;
            if (id != null && id.length() > 0) {
                topLabel += '(' + id + ')';
            }
            top = new DefaultMutableTreeNode(topLabel);
            dtm = new DefaultTreeModel(top);
        }
        
        /**
         * The id is "" so the combo box handler, which finds no identifier for a file entry, still
         * matches this tree in getTree.
         */
        public StoredTree(String treename, File f) {
            nodename = treename;
            id = "";
            file = f;
            top = new DefaultMutableTreeNode(treename);
            dtm = new DefaultTreeModel(top);
        }
        
        /**
         * Inserting through the model fires the insert events. The marker child gives the new node
         * an expand handle without fetching its contents.
         */
        public void add(DefaultMutableTreeNode root, DefaultMutableTreeNode leaf, boolean noChildren) {
            dtm.insertNodeInto(leaf, root, root.getChildCount());
            if (!noChildren) dtm.insertNodeInto(new DefaultMutableTreeNode(dummy), leaf, 0);
        }
        
        public void removeAllChildren(DefaultMutableTreeNode node) {
            removeAllChildren(node, true);
        }
            
        /**
         * With addDummy the node returns to the unfetched state, so the next expansion fetches it
         * again. Without it the node stays empty until the branch arrives.
         */
        public void removeAllChildren(DefaultMutableTreeNode node, boolean addDummy) {
            node.removeAllChildren();
            if (addDummy) node.add(new DefaultMutableTreeNode(dummy));
            dtm.nodeStructureChanged(node);
        }
    }
    
    /**
     * Raises the flag at once; a daemon timer clears it after the given delay on the timer's own
     * thread, and being a daemon it does not keep the JVM running.
     */
    public void ignoreDoubleClicksFor(long milliseconds) {
        ignoreDoubleClicks = true;
        ignoreTimer = new Timer(true);
        TimerTask ignoreTimerTask = new TimerTask() {
            public void run() {
                ignoreDoubleClicks = false;
            }
        };
        ignoreTimer.schedule(ignoreTimerTask, milliseconds);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        popupMenu = new JPopupMenu();
        displayMenuItem = new JMenuItem();
        displayProvMenuItem = new JMenuItem();
        displayOperMenuItem = new JMenuItem();
        listMenuItem = new JMenuItem();
        jSeparator1 = new JSeparator();
        saveComponentMenuItem = new JMenuItem();
        jSeparator2 = new JSeparator();
        expandAllMenuItem = new JMenuItem();
        refreshMenuItem = new JMenuItem();
        buttonGroup1 = new ButtonGroup();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        selectedNodeComboBox = new JComboBox();
        jPanel1 = new JPanel();
        jToggleButton1 = new JToggleButton();
        jToggleButton11 = new JToggleButton();
        jToolBar1 = new JToolBar();
        asciiButton = new JButton();
        refreshButton = new JButton();
        closeButton = new JButton();
        jScrollPane1 = new JScrollPane();
        nodeTree = new JTree();

        displayMenuItem.setText("Display");
        // The action command becomes the start of the command sent by popupCommandPerformed; for
        // example "d -p" plus the component "shelf" is sent as "d -p shelf".
        displayMenuItem.setActionCommand("d");
        displayMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popupCommandPerformed(evt);
            }
        });

        popupMenu.add(displayMenuItem);

        displayProvMenuItem.setText("Display -prov");
        displayProvMenuItem.setActionCommand("d -p");
        displayProvMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popupCommandPerformed(evt);
            }
        });

        popupMenu.add(displayProvMenuItem);

        displayOperMenuItem.setText("Display -o -c");
        displayOperMenuItem.setActionCommand("d -o -c");
        displayOperMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popupCommandPerformed(evt);
            }
        });

        popupMenu.add(displayOperMenuItem);

        listMenuItem.setText("List");
        listMenuItem.setActionCommand("l");
        listMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popupCommandPerformed(evt);
            }
        });

        popupMenu.add(listMenuItem);

        popupMenu.add(jSeparator1);

        // No action command is set here because this item has its own handler, which builds the
        // command itself.
        saveComponentMenuItem.setText("Save Component...");
        saveComponentMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveComponentMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(saveComponentMenuItem);

        popupMenu.add(jSeparator2);

        expandAllMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/plus.gif")));
        expandAllMenuItem.setText("Expand All");
        expandAllMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                expandAllMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(expandAllMenuItem);

        refreshMenuItem.setText("Refresh");
        refreshMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/refresh16.gif")));
        refreshMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                refreshMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(refreshMenuItem);

        setLayout(new BorderLayout(0, 2));

        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        jPanel2.setLayout(new BorderLayout(2, 0));

        jPanel3.setLayout(new BorderLayout());

        selectedNodeComboBox.setPreferredSize(new Dimension(31, 22));
        selectedNodeComboBox.setRequestFocusEnabled(false);
        selectedNodeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectedNodeComboBoxActionPerformed(evt);
            }
        });

        jPanel3.add(selectedNodeComboBox, BorderLayout.CENTER);

        jPanel1.setLayout(new FlowLayout(0, 2, 0));

        // The panel holding the toggle buttons is hidden, which is why setTogglesEnabled has
        // nothing to do.
        jPanel1.setVisible(false);
        buttonGroup1.add(jToggleButton1);
        jToggleButton1.setSelected(true);
        jToggleButton1.setText("Oper");
        jToggleButton1.setMargin(new Insets(0, 2, 0, 2));
        jToggleButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleButtonActionPerformed(evt);
            }
        });

        jPanel1.add(jToggleButton1);

        buttonGroup1.add(jToggleButton11);
        jToggleButton11.setText("Prov");
        jToggleButton11.setMargin(new Insets(0, 2, 0, 2));
        jToggleButton11.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleButtonActionPerformed(evt);
            }
        });

        jPanel1.add(jToggleButton11);

        jPanel3.add(jPanel1, BorderLayout.EAST);

        jPanel2.add(jPanel3, BorderLayout.CENTER);

        jToolBar1.setBorder(null);
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        asciiButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/asciitree.gif")));
        asciiButton.setToolTipText("Open ASCII");
        asciiButton.setMargin(new Insets(0, 0, 0, 0));
        asciiButton.setRequestFocusEnabled(false);
        asciiButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                asciiButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(asciiButton);

        refreshButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/refresh16.gif")));
        refreshButton.setToolTipText("Refresh");
        refreshButton.setMargin(new Insets(0, 0, 0, 0));
        refreshButton.setRequestFocusEnabled(false);
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                refreshButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(refreshButton);

        closeButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/closewindow.gif")));
        closeButton.setToolTipText("Close");
        closeButton.setMargin(new Insets(0, 0, 0, 0));
        closeButton.setMaximumSize(new Dimension(22, 22));
        closeButton.setMinimumSize(new Dimension(22, 22));
        closeButton.setPreferredSize(new Dimension(22, 22));
        closeButton.setRequestFocusEnabled(false);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(closeButton);

        jPanel2.add(jToolBar1, BorderLayout.EAST);

        add(jPanel2, BorderLayout.NORTH);

        jScrollPane1.setPreferredSize(new Dimension(250, 200));
        nodeTree.setMaximumSize(new Dimension(78, 1000));
        nodeTree.setModel(dtm);
        nodeTree.setRequestFocusEnabled(false);
        nodeTree.setRootVisible(false);
        // A toggle count of 0 stops double clicks from expanding or collapsing rows, so
        // nodeTreeMouseClicked can use them instead.
        nodeTree.setToggleClickCount(0);
        nodeTree.putClientProperty("JTree.lineStyle", "Angled");
        // Needed for the tooltips that the renderer sets per row to appear.
        ToolTipManager.sharedInstance().registerComponent(nodeTree);
        nodeTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                nodeTreeMouseClicked(evt);
            }

            // The popup trigger is checked on both press and release because platforms differ in
            // which of the two events reports it.
            public void mousePressed(MouseEvent evt) {
                maybeShowPopup(evt);
            }

            public void mouseReleased(MouseEvent evt) {
                maybeShowPopup(evt);
            }
        });

        nodeTree.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                nodeTreeMouseMoved(evt);
            }
        });

        nodeTree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeCollapsed(TreeExpansionEvent evt) {
                nodeTreeTreeCollapsed(evt);
            }

            public void treeExpanded(TreeExpansionEvent evt) {
            }
        });

        nodeTree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillCollapse(TreeExpansionEvent evt) throws ExpandVetoException {
            }

            // Runs before expansion and may veto it to start a lazy fetch.
            public void treeWillExpand(TreeExpansionEvent evt) throws ExpandVetoException {
                nodeTreeTreeWillExpand(evt);
            }
        });

        jScrollPane1.setViewportView(nodeTree);

        add(jScrollPane1, BorderLayout.CENTER);

    }//GEN-END:initComponents

    /**
     * An empty component means the root was right-clicked, so the whole switch would be saved; the
     * user has to confirm that first.
     */
    private void saveComponentMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveComponentMenuItemActionPerformed
        if (popupComponent == null) return;
        if (popupComponent.trim().length() == 0) {
            if (JOptionPane.showConfirmDialog(mainFrame,
                    "Generation of provisioning commands for an entire switch\n" +
                    "can take a very long time, especially if the configuration\n" +
                    "is large or the connection is slow.\n\n" +
                    "Do you wish to continue?","Save Entire Switch", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
            {
                return;
            }
        }
        String file = Utils.getPathFromChooser(mainFrame,
                            0,
                            "Save Component Provisioning As",
                            null,
                            "Text Files (*.txt)",
                            ".txt");
        if (file != null) {
            // ".txt" is appended only when the name contains no dot at all; for example "out"
            // becomes "out.txt" while "out.cfg" is kept.
            if (file.indexOf(".") == -1) file += ".txt";
            if (popupComponent.trim().length() > 0) {
                controller.issueCLICommand("savecomponent -comp \"" + popupComponent + "\" -file \"" + file + "\"");
            }
            else controller.issueCLICommand("savecomponent -all -file \"" + file + "\"");
        }
    }//GEN-LAST:event_saveComponentMenuItemActionPerformed

    private void asciiButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_asciiButtonActionPerformed
        // Browse for and open an ascii file
        String asciiFile = Utils.getPathFromChooser(mainFrame, 0,
                                    "Open ASCII Provisioning File", null, null, null);
        if (asciiFile != null) {
            // Each file opened becomes a new tree, even if the same file was loaded before.
            loadTreeFromFile(new File(asciiFile));
        }
    }//GEN-LAST:event_asciiButtonActionPerformed

    private void maybeShowPopup(MouseEvent evt) {//GEN-FIRST:event_maybeShowPopup
        if (evt.isPopupTrigger()) {
            // Right-clicking also selects the nearest row, so the selection and the popup fields
            // refer to the same node.
            popupPath = nodeTree.getClosestPathForLocation(evt.getX(), evt.getY());
            nodeTree.getSelectionModel().setSelectionPath(popupPath);
            popupComponent = getComponent(popupPath);
            popupNode = (DefaultMutableTreeNode)popupPath.getLastPathComponent();
            // Expand All is offered only below the root, where the path has more than one element.
            expandAllMenuItem.setEnabled(popupPath.getPathCount() > 1);
            expandAllMenuItem.setVisible(popupPath.getPathCount() > 1);
            // Display and List send commands to a node, so in file mode they are hidden along with
            // their separator.
            displayMenuItem.setVisible(!fileMode);
            displayMenuItem.setEnabled(!fileMode);
            displayProvMenuItem.setVisible(!fileMode);
            displayProvMenuItem.setEnabled(!fileMode);
            displayOperMenuItem.setVisible(!fileMode);
            displayOperMenuItem.setEnabled(!fileMode);
            listMenuItem.setVisible(!fileMode);
            listMenuItem.setEnabled(!fileMode);
            jSeparator1.setVisible(!fileMode);
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }//GEN-LAST:event_maybeShowPopup

    private void expandAllMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_expandAllMenuItemActionPerformed
        TreePath path = nodeTree.getSelectionPath();
        if (path != null && path.getPathCount() > 1) {
            // Stays true only while getFullTreeBranch runs, so the expansions made during that
            // call are not vetoed or fetched again.
            expandingAll = true;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            getFullTreeBranch(node, path);
            expandingAll = false;
        }
    }//GEN-LAST:event_expandAllMenuItemActionPerformed
    
    /**
     * Expands path and then, recursively, every child already in the model; it does not read the
     * file or contact a node itself.
     */
    public void expandAll(TreePath path) {
        nodeTree.expandPath(path);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        int childcount = node.getChildCount();
        for (int i = 0; i < childcount; i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
            expandAll(new TreePath(child.getPath()));
        }
    }

    public void expandAll() {
        // Starts from pendingPath, the path of the last branch request.
        expandAll(pendingPath);
    }

    private void refreshButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_refreshButtonActionPerformed
        if (activeNode != null) {
            StoredTree tree = getTree(activeNode, activeId);
            // Clears the root without adding a marker and fetches the whole tree again; for a file
            // tree this rereads the file.
            tree.removeAllChildren(tree.top, false);
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)tree.dtm.getRoot();
            getTreeBranch(tree, rootNode, new TreePath(new DefaultMutableTreeNode("")));
        }                    
    }//GEN-LAST:event_refreshButtonActionPerformed

    private void formComponentResized(ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        // Stores the divider position from the main frame in the options whenever the panel is
        // resized.
        mainFrame.options.treeWindowWidth = mainFrame.getNodeTreeDividerLocation();
    }//GEN-LAST:event_formComponentResized

    private void closeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        mainFrame.closeNodeTree();
        // Recorded in the options so the tree can stay closed.
        mainFrame.options.treeVisible = false;
    }//GEN-LAST:event_closeButtonActionPerformed

    private void selectedNodeComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectedNodeComboBoxActionPerformed
        // Skipped while updateNodeList rebuilds the list.
        if (!refreshingNodeList) {
            try {
                activeNode = selectedNodeComboBox.getSelectedItem().toString();
                int index = activeNodeList.indexOf(activeNode);
                // File trees are not in activeNodeList, so index -1 gives an id of "", which
                // matches their StoredTree.
                activeId = (index >= 0 && activeIdList.get(index) != null) ? (String)activeIdList.get(index) : "";
                initializeTree();
            } catch (NullPointerException e) { /* ignore */ }
        }
    }//GEN-LAST:event_selectedNodeComboBoxActionPerformed

    private void nodeTreeMouseMoved(MouseEvent evt) {//GEN-FIRST:event_nodeTreeMouseMoved
        // Forwarding each move as an enter event makes the tooltip manager refresh the tooltip for
        // the row under the pointer.
        ToolTipManager.sharedInstance().mouseEntered(evt);
    }//GEN-LAST:event_nodeTreeMouseMoved

    private void toggleButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_toggleButtonActionPerformed
        mainFrame.grabCLIFocus(); // return focus to the CLI Command box
    }//GEN-LAST:event_toggleButtonActionPerformed

    private void refreshMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_refreshMenuItemActionPerformed
        // Clears the right-clicked node without a marker and fetches its branch again.
        StoredTree tree = getTree(activeNode, activeId);
        tree.removeAllChildren(popupNode, false);
        getTreeBranch(tree, popupNode, popupPath);

    }//GEN-LAST:event_refreshMenuItemActionPerformed

    private void popupCommandPerformed(ActionEvent evt) {//GEN-FIRST:event_popupCommandPerformed
        // The item's action command and the right-clicked component are joined with one space.
        controller.issueCLICommand(evt.getActionCommand() + ' ' + popupComponent);
    }//GEN-LAST:event_popupCommandPerformed

    private void nodeTreeTreeCollapsed(TreeExpansionEvent evt) {//GEN-FIRST:event_nodeTreeTreeCollapsed
        // A double click that collapses a row must not also send a command, so double clicks are
        // ignored for 1000 ms.
        ignoreDoubleClicksFor(1000);    //  set ignore duration
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)evt.getPath().getLastPathComponent();
        StoredTree tree = getTree(activeNode, activeId);
        // Collapsing discards the loaded children and puts back the marker, so the branch is
        // fetched again on the next expansion.
        tree.removeAllChildren(node);
    }//GEN-LAST:event_nodeTreeTreeCollapsed

    private void componentListComponentResized(ComponentEvent evt) {//GEN-FIRST:event_componentListComponentResized
        
    }//GEN-LAST:event_componentListComponentResized

    private void nodeTreeTreeWillExpand(TreeExpansionEvent evt) throws ExpandVetoException {//GEN-FIRST:event_nodeTreeTreeWillExpand
        // During an expand-all the branches are being filled already, so no lazy fetch is started.
        if (expandingAll) return;
        
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)evt.getPath().getLastPathComponent();
        // A single marker child means the node has not been fetched yet.
        if (node.getChildCount() == 1 && ((DefaultMutableTreeNode)node.getChildAt(0)).getUserObject() == dummy) {
            ignoreDoubleClicksFor(1000);
            StoredTree tree = getTree(activeNode, activeId);
            getTreeBranch(tree, node, evt.getPath());
            // A file branch is filled within getTreeBranch, so that expansion goes ahead.
            if (tree.file == null) {
                // veto the expansion; the branch is filled in by the pending update request
                throw new ExpandVetoException(evt);
            }
        }
    }//GEN-LAST:event_nodeTreeTreeWillExpand

    private void componentListMouseClicked(MouseEvent evt) {//GEN-FIRST:event_componentListMouseClicked
        
    }//GEN-LAST:event_componentListMouseClicked

    private void nodeTreeMouseClicked(MouseEvent evt) {//GEN-FIRST:event_nodeTreeMouseClicked
        // if the user double clicks a leaf of the tree, set it on the
        // command line
        maybeShowPopup(evt);
        // Acts only on double clicks that are not popup triggers, outside the ignore window, and
        // not in file mode.
        if (!evt.isPopupTrigger() && evt.getClickCount()==2 && !ignoreDoubleClicks && !fileMode)
        { // ignore double-clicks while expanding
            TreePath clickPath = nodeTree.getClosestPathForLocation(evt.getX(), evt.getY());
            String clickNode = getComponent(clickPath);
            // getRowForLocation gives 0 on the root row and -1 below the last row, so a click in
            // empty space takes the component branch using the closest path.
            if (nodeTree.getRowForLocation(evt.getX(), evt.getY()) != 0) {
                // With an empty command line the node manager builds the whole command for the
                // component; otherwise the component is appended to the command already typed.
                if (controller.cli.getCommand().trim().length() == 0) {
                    controller.issueCLICommand(controller.nodeManager.getTreeCommand(clickNode));
                }
                else {
                    controller.cli.addComponentToCommand(clickNode.toString());
                }
            } else {
                controller.issueCLICommand("d mod nodename");
            }
        }
        // Runs on every click, single or double.
        mainFrame.grabCLIFocus(); // return focus to the CLI Command box
    }//GEN-LAST:event_nodeTreeMouseClicked
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton asciiButton;
    private ButtonGroup buttonGroup1;
    private JButton closeButton;
    private JMenuItem displayMenuItem;
    private JMenuItem displayOperMenuItem;
    private JMenuItem displayProvMenuItem;
    private JMenuItem expandAllMenuItem;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JToggleButton jToggleButton1;
    private JToggleButton jToggleButton11;
    private JToolBar jToolBar1;
    private JMenuItem listMenuItem;
    private JTree nodeTree;
    private JPopupMenu popupMenu;
    private JButton refreshButton;
    private JMenuItem refreshMenuItem;
    private JMenuItem saveComponentMenuItem;
    private JComboBox selectedNodeComboBox;
    // End of variables declaration//GEN-END:variables

}
