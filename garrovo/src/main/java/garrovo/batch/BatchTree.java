package garrovo.batch;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/** This class displays the loaded/shown/worked on batch job tree.
 * @see garrovo.batch.BatchItem
 * @see garrovo.batch.BatchJobRenderer
 */
public class BatchTree
extends JTree
implements TreeSelectionListener,
           DragGestureListener,
           DropTargetListener,
           DragSourceListener,
           Autoscroll {
    
    // the model used by the tree
    private DefaultTreeModel dtm = null;
    /**
     * Lead path of the latest selection event.
     */
    private TreePath selectedTreePath = null;
    
    // top node
    private BatchJobGroup top = null;
    
    // hold on to the selected node
    private BatchItem selectedNode = null;
    
    ////DnD related stuff
    private DragSource dragSource = DragSource.getDefaultDragSource();
    /**
     * An 8-pixel band inside each visible edge triggers autoscroll while dragging.
     */
    private static final Insets scrollInsets = new Insets(8, 8, 8, 8);
    
    public BatchTree(BatchJobGroup group) {
        top = group;
        dtm = new DefaultTreeModel(top.treenode);
        setModel(dtm);
        dtm.reload();
        
        // expand the root node
        expandPath(new TreePath(top.treenode.getPath()));
        
        // catch tree selection events
        addTreeSelectionListener(this);
        
        // set up drag and drop
        dragSource = DragSource.getDefaultDragSource();
        DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
        // Clears bit 4 from the allowed source actions, leaving only move.
        dgr.setSourceActions(dgr.getSourceActions() & ~4);
        DropTarget dropTarget = new DropTarget(this, this);
        dropTarget.setDefaultActions(DnDConstants.ACTION_MOVE);
        
        // only allow 1 node to be selected at a time
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setCellRenderer(new BatchJobRenderer());
    }
    
    /** Manage the order of children within a node.
     */
    public void sortBranch(BatchJobGroup node) {
        // Sorts children by their Comparable order and moves only those that are out of place.
        Vector children = new Vector();
        int childCount = node.treenode.getChildCount();
        for(int i=0; i<childCount; i++)
            children.add(((DefaultMutableTreeNode)node.treenode.getChildAt(i)).getUserObject());
        
        Collections.sort(children);
        
        for(int i=0; i<childCount; i++) {
            BatchItem newChild = (BatchItem)children.get(i);
            // Compares the sorted entry with the user object at the current position to skip
            // children already in place.
            if(newChild==((DefaultMutableTreeNode)node.treenode.getChildAt(i)).getUserObject())
                continue;
            
            // We need to resort the child, so remove it and re-add it
            int oldIndex = -1;
            // Keeps the last match, scanning only positions after i.
            for(int j=i+1; j<childCount; j++)
                if(node.treenode.getChildAt(j)==newChild.treenode) {
                    // found the node to resort
                    oldIndex = j;
                }
                
            // insert detaches the node from its old position first, so the removal and insertion
            // events are then fired by hand.
            node.treenode.insert(newChild.treenode,i);
            dtm.nodesWereRemoved(node.treenode, new int[] {oldIndex}, new Object[] {newChild});
            dtm.nodesWereInserted(node.treenode, new int[] {i});
        }
    }
    
    /**
     * Add a child to this node.
     */
    public void add(BatchItem job) {
        BatchItem parentnode = getSelectedNode();
        // Only an exact BatchJobGroup selection may receive children; subclasses are rejected too.
        if(parentnode==null || parentnode.getClass()!=BatchJobGroup.class)
            return;
        
        // we need to find the right place to put the new node
        int len = parentnode.treenode.getChildCount();
        int newIndex = len;
        // Inserts before the first child that sorts after job, keeping the children ordered; if
        // none does, the job goes at the end.
        for(int i=0; i<len; i++) {
            if(((Comparable)((DefaultMutableTreeNode)parentnode.treenode.getChildAt(i)).getUserObject()).compareTo(job)>0) {
                newIndex = i;
                break;
            }
        }
        
        dtm.insertNodeInto(job.treenode, parentnode.treenode, newIndex);
        dtm.nodeStructureChanged(parentnode.treenode);
    }
    
    /** Delete the specified child from this node.
     */
    public void delete(BatchItem job) {
        dtm.removeNodeFromParent(job.treenode);
    }
    
    public void reload(BatchJobGroup group) {
        dtm.nodeStructureChanged(group.treenode);
    }
    
    public BatchItem getSelectedNode() {
        TreePath path = getSelectionPath();
        if(path!=null)
            return((BatchItem)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject());
        else
            return(null);
    }
    
    ////TreeSelectionListener interface stuff
    public void valueChanged(TreeSelectionEvent evt) {
        
        // keep track of the most recent one
        selectedTreePath = evt.getNewLeadSelectionPath();
        // Cleared when the selection empties.
        if(selectedTreePath==null) {
            selectedNode = null;
            return;
        }
        
        selectedNode = (BatchItem)((DefaultMutableTreeNode)selectedTreePath.getLastPathComponent()).getUserObject();
    }
    
    ////DragGestureListener interface stuff
    public void dragGestureRecognized(DragGestureEvent evt) {
        BatchItem dragNode = getSelectedNode();
        
        // if the node can't be dragged or isn't moveable, do nothing
        if(dragNode==null || dragNode.fromurl)
            return;
        
        // otherwise, set up a new transfer
        try {
            dragSource.startDrag(evt, null, dragNode, this);
        }
        catch (InvalidDnDOperationException e2) {
            e2.printStackTrace();
        }
    }
    
    ////DropTargetListener interface stuff
    public void dragOver(DropTargetDragEvent evt) {
        Point cursorLocationBis = evt.getLocation();
        BatchItem destinationNode;
        
        try {
            // A missing path or an empty selectedNode throws NullPointerException, which is caught
            // below and rejects the drag.
            destinationNode = (BatchItem)((DefaultMutableTreeNode)
            getPathForLocation(cursorLocationBis.x, cursorLocationBis.y).getLastPathComponent()).getUserObject();
            
            // if the destination is not a JobGroup, don't accept the drag
            if(destinationNode.fromurl || destinationNode.getClass()!=BatchJobGroup .class ||
                    selectedNode.treenode.isNodeDescendant(destinationNode.treenode))
                evt.rejectDrag();
            else
                evt.acceptDrag(DnDConstants.ACTION_MOVE);
        }
        catch (NullPointerException e) {
            evt.rejectDrag();
        }
    }
    public void drop(DropTargetDropEvent evt) {
        // we're going to have to figure out what the destination is manually, unfortunately...
        Point loc = evt.getLocation();
        BatchItem movingNode, newParent;
        TreePath destinationPath = getPathForLocation(loc.x, loc.y);
        
        // if there isn't anything there, then we're dropping onto blank space, which
        // should count as dropping at the very top node
        if(destinationPath==null)
            destinationPath = new TreePath(top.treenode.getPath());
        
        // we have our destination, so grab the selected node
        newParent = (BatchItem)((DefaultMutableTreeNode)destinationPath.getLastPathComponent()).getUserObject();
        // Items marked fromurl never accept drops.
        if(!newParent.isDataFlavorSupported(BatchItem .flavor) || newParent.fromurl) {
            evt.rejectDrop();
        }
        else {
            try {
                // The node is detached before the ordered position is searched, so it is not
                // compared against itself.
                movingNode = selectedNode;
                
                // update the tree model
                // remove it from the old parent node
                dtm.removeNodeFromParent(selectedNode.treenode);
                
                // we need to find the right place to put the new node
                int len = newParent.treenode.getChildCount();
                int newIndex = len;
                for(int i=0; i<len; i++) {
                    if(((BatchItem)((DefaultMutableTreeNode)newParent.treenode.getChildAt(i)).getUserObject()).compareTo(movingNode)>0) {
                        newIndex = i;
                        break;
                    }
                }
                
                // add it to the new parent node
                dtm.insertNodeInto(movingNode.treenode, newParent.treenode, newIndex);
                dtm.nodeStructureChanged(newParent.treenode);
                
                // confirm the drop to the DnD subsystem...
                evt.acceptDrop(DnDConstants.ACTION_MOVE);
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
                evt.rejectDrop();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
                evt.rejectDrop();
            }
            catch (NullPointerException e) {
                e.printStackTrace();
                evt.rejectDrop();
            }
            
            // notify the DnD subsystem that the drop/move completed
            evt.getDropTargetContext().dropComplete(true);
        }
    }
    public void dragEnter(DropTargetDragEvent arg0) {
    }
    public void dragEnter(DragSourceDragEvent arg0) {
    }
    ////DragSourceListener interface stuff
    
    public void dragExit(DragSourceEvent arg0) {
    }
    public void dragExit(DropTargetEvent arg0) {
    }
    public void dragDropEnd(DragSourceDropEvent arg0) {
    }
    public void dropActionChanged(DropTargetDragEvent arg0) {
    }
    public void dropActionChanged(DragSourceDragEvent arg0) {
    }
    public void dragOver(DragSourceDragEvent evt) {
    }
    
    ////Autoscroll interface stuff
    public Insets getAutoscrollInsets() {
        Rectangle r = getVisibleRect();
        Dimension size = getSize();
        // Each inset equals the hidden part of the tree on that side plus 8, so the autoscroll
        // zone follows the visible area as it scrolls.
        Insets i = new Insets(r.y + scrollInsets.top, r.x + scrollInsets.left,
        size.height - r.y - r.height + scrollInsets.bottom, size.width - r.x - r.width + scrollInsets.right);
        return i;
    }
    /**
     * Scrolls by one unit toward any edge whose inset band contains the point; nothing happens
     * outside a JScrollPane.
     */
    public void autoscroll(Point point) {
        // we have to look up the two adjacent scroll bars by hand
        JScrollPane scroller = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        if(scroller != null) {
            JScrollBar hBar = scroller.getHorizontalScrollBar();
            JScrollBar vBar = scroller.getVerticalScrollBar();
            
            Rectangle r = getVisibleRect();
            
            if(point.x <= r.x + scrollInsets.left)
                hBar.setValue(hBar.getValue()-hBar.getUnitIncrement(-1));
            
            if (point.y <= r.y + scrollInsets.top)
                vBar.setValue(vBar.getValue()-vBar.getUnitIncrement(-1));
            
            if (point.x >= r.x + r.width - scrollInsets.right)
                hBar.setValue(hBar.getValue()+hBar.getUnitIncrement(1));
            
            if (point.y >= r.y + r.height - scrollInsets.bottom)
                vBar.setValue(vBar.getValue()+vBar.getUnitIncrement(1));
        }
    }
    
    public void scrollRectToVisible(Rectangle rect) {
        // Keeps horizontal scrolling at the left edge whenever the tree scrolls a path into view;
        // the caller's rectangle is changed in place.
        rect.x = 0;
        super.scrollRectToVisible(rect);
    }
    
}
