/*
 * Button that can be dragged onto another button in the same container to move itself to that
 * position. init registers each button both as the source of move drags and as its own drop
 * target. When a drag gesture starts, the button itself is passed as the Transferable. On drop,
 * the target reinserts the dragged button into its parent at the target's index and then calls
 * buttonGroupReordered on the owning CommandButtonPanel. setDragable only stops drags from
 * starting; the button still handles drops.
 */
package garrovo.commandbutton;

import garrovo.batch.BatchItem;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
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
import java.io.IOException;

import javax.swing.JButton;

/**
 * JButton that support dragging so that the order can be changed using drag & drop
 */
public class DragableButton extends JButton 
	implements Transferable, DragGestureListener,
		DragSourceListener, DropTargetListener {
	
	public static final DataFlavor flavor =
		new DataFlavor(BatchItem.class, "DragableButton");

	public static final DataFlavor[] flavors = { flavor };

	/** CommandButtonPanel this button belongs to */
	private CommandButtonPanel commandButtonPanel = null;

	/** allow dragging */
	private boolean dragable = true;
			
	public DragableButton(CommandButtonPanel commandButtonPanel) {
		this.commandButtonPanel = commandButtonPanel;
		init();
	}
	
	public DragableButton(CommandButtonPanel commandButtonPanel, String s) {
		super(s);
		this.commandButtonPanel = commandButtonPanel;
		init();
	}
	
	private void init() {
		// The recognizer watches this button for drag gestures and reports them to
		// dragGestureRecognized.
		DragGestureRecognizer dgr =
			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
				this,
				DnDConstants.ACTION_MOVE,
				this);

		dgr.setSourceActions(dgr.getSourceActions() & ~4);
		
		// Constructing the DropTarget attaches it to this button, so drag-over and drop events
		// arrive at the DropTargetListener methods below.
		DropTarget dropTarget = new DropTarget(this, this);
		dropTarget.setDefaultActions(DnDConstants.ACTION_MOVE);
	}

	
	
	/** enable/disable dragging */
	public void setDragable(boolean b) {
		dragable = b;
	}

	
	/** Transferable */
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
   	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return false;
	}
   	
    public Object getTransferData(DataFlavor flavor)
    	throws UnsupportedFlavorException, IOException {
    	
    	if (flavor.equals(flavor)) {
    		return this;
    	}
    		
    	throw new UnsupportedFlavorException(flavor);
   	}

	
	
	/** DragGestureListener */
   	public void dragGestureRecognized(DragGestureEvent dge) {
   		// With dragging off, the gesture is ignored and no drag starts.
   		if (!dragable) {return;}
   		
   		try {
   			// A null cursor lets the drag source choose its default cursor. startDrag throws
   			// InvalidDnDOperationException when a drag cannot start, for example while another is
   			// in progress, and the gesture is then dropped without notice.
   			DragSource.getDefaultDragSource().startDrag(dge, null, this, this);
		} catch(InvalidDnDOperationException idoe) {}
   	}


   	/** DragSourceListener */
	public void dragEnter(DragSourceDragEvent dsde) {}
	public void dragOver(DragSourceDragEvent dsde) {}
	public void dropActionChanged(DragSourceDragEvent dsde) {}
	public void dragDropEnd(DragSourceDropEvent dsde) {}
	public void dragExit(DragSourceEvent dsde) {}

	
	/** DropTargetListener */
	public void dragEnter(DropTargetDragEvent dtde) {}
	public void dragOver(DropTargetDragEvent dtde) {
		Point loc = dtde.getLocation();
		
		// The location is in this button's coordinates, so a component is found while the pointer
		// is over the button and the move is accepted only there.
		Component c = getComponentAt(loc);
		
		if (c != null) {
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		} else {
			dtde.rejectDrag();
		}
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {}
	public void drop(DropTargetDropEvent dtde) {
		 if (!dtde.isDataFlavorSupported(flavor)) {
			dtde.rejectDrop();
			return;
		 }
		 
		 try {
			 DragableButton movedbutton = (DragableButton)dtde.getTransferable().getTransferData(flavor);
			 
			// The parent's child order is what the drop changes; this button's index in it is the
			// insertion point.
			Component[] components = getParent().getComponents();
			
			for (int i=0;i<components.length;i++) {
				if (components[i] == this) {
					// Adding a component to a container first removes it from its current parent.
					// For example, with A, B, C, dropping C onto A gives C, A, B.
					getParent().add(movedbutton, i);

					/** repaint panel and update tooltip text */
					movedbutton.setEnabled(false);
					movedbutton.setEnabled(true);
					
					dtde.acceptDrop(DnDConstants.ACTION_MOVE);
					// Called after the component order has changed, so the panel sees the new
					// order.
					commandButtonPanel.buttonGroupReordered();
					break;
				}
			}
		 } catch(Exception e) {
			 e.printStackTrace();
			 dtde.rejectDrop();
		 }

		 dtde.getDropTargetContext().dropComplete(true);
	}

	public void dragExit(DropTargetEvent dte) {}	
}
