/*
 * Surface on which the map is drawn, and a drop target for dragged groups of nodes. dragOver
 * accepts a drag only when it offers the DndNodeInfoGroup flavor. drop adds each dropped node
 * whose name is not yet on the map, placing it at the drop point. If anything was added, the panel
 * is checked for saving, autofitted and repainted.
 */
package garrovo.map;

import garrovo.node.NodeInfo;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.JPanel;

/**
 * This class represents the panel on which all of the map nodes and other
 * objects are rendered. The MapPanel object keeps a reference to this object.
 **/
public class MapDrawPanel extends JPanel implements DropTargetListener {

  private MapPanel mapPanel;

  public MapDrawPanel(MapPanel mapPanel) {

    this.mapPanel = mapPanel;

    DropTarget dropTarget = new DropTarget(this,this);
    // Drops default to a move rather than a copy.
    dropTarget.setDefaultActions(DnDConstants.ACTION_MOVE);
  }

  public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {}

  public void dragExit(DropTargetEvent dropTargetEvent) {}

  public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {}

  public void dragOver(DropTargetDragEvent dropTargetDragEvent) {

    DataFlavor[] flavors = dropTargetDragEvent.getCurrentDataFlavors();

    for (int i=0; i<flavors.length; i++) {
      // Compared by identity, so only the exact DataFlavor instance held by DndNodeInfoGroup is
      // accepted.
      if (flavors[i]==DndNodeInfoGroup.flavor) {
        dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_MOVE);
        return;
      }
    }

    dropTargetDragEvent.rejectDrag();
  }

  public void drop(DropTargetDropEvent dropTargetDropEvent) {

    // Extract list of dropped nodes from event
    Transferable tr = dropTargetDropEvent.getTransferable();
    DndNodeInfoGroup group;

    try {

      group = (DndNodeInfoGroup) tr.getTransferData(DndNodeInfoGroup.flavor);

    } catch (UnsupportedFlavorException e) {

      // Data that cannot be read in the group flavor is rejected and nothing is added.
      dropTargetDropEvent.rejectDrop();
      return;

    } catch (IOException e) {

      dropTargetDropEvent.rejectDrop();
      return;
    }

    // The location is in panel pixels and is divided by the map scale below to get map
    // coordinates.
    Point loc = dropTargetDropEvent.getLocation();

    boolean changed = false;
    int nodesAdded = 0;

    // Copy NodeInfo's to map and create labels
    for (int i=0; i<group.size(); i++) {

      NodeInfo n = (NodeInfo)group.get(i);

      // Check if node already in map
      boolean found = false;
      int maplen = mapPanel.mapNodes.size();

      for (int j=0; j<maplen; j++) {
        // Names are matched without regard to case, so "Gateway" and "gateway" count as the same
        // node.
        if (((MapNode)mapPanel.mapNodes.get(j)).name.compareToIgnoreCase(n.name)==0) {

          found = true;
          break;
        }
      }

      if (!found) {

        // Each added node is offset 40 units down and right of the one before; a drop at (200,100)
        // with scale 2 puts the first node at (100,50) and the second at (140,90).
        mapPanel.addNode(n.name, n.nodeType, n.nodeSubType,
          (int)(loc.getX()/mapPanel.scale+(nodesAdded*40)), (int)(loc.getY()/mapPanel.scale+(nodesAdded*40)));

        // Only added nodes advance the offset, so skipped duplicates leave no gap.
        nodesAdded++;
        changed = true;
      }
    }

    // Changes have been made, refresh panel
    if (changed) {

      mapPanel.checkForSaveAllowed();
      mapPanel.mapAutofit();
      repaint();
      dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_MOVE);
    }

    // Reports success only when at least one node was added.
    dropTargetDropEvent.getDropTargetContext().dropComplete(changed);
  }
}
