/*
 * Scroll pane that acts as a copy-only drop target for groups of FTP file entries. dragOver
 * accepts a drag only when it carries the DndFileEntryGroup flavor and did not start in this pane
 * or in the table it shows, so a listing cannot be dropped onto itself. On drop, the selection in
 * the shown table is cleared and the dropped entries are handed to each registered FTPDropHandler
 * in turn.
 */
package garrovo.ftp;

import garrovo.ftp.ftpgui.DndFileEntryGroup;
import garrovo.ftp.ftpgui.DragFtpTable;
import garrovo.ftp.ftpgui.FTPDropHandler;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;

/**
 * A JScrollPane that accepts dropped file entries and hands them to its drop handlers.
 * @see java.awt.dnd.DropTargetListener
 */
public class DragFTPScrollPane extends JScrollPane implements DropTargetListener {

    private int[] selectedRows = null;
	private DragSource dragSource=DragSource.getDefaultDragSource();
    private boolean canSelect=true;
    private	Vector dropHandlers=new Vector();
    private DropTarget dropTarget=null;

    public DragFTPScrollPane() {
		// Registers this pane as its own drop target listener, with copy as the default action.
		dropTarget=new DropTarget(this, this);
		dropTarget.setDefaultActions(DnDConstants.ACTION_COPY);
    }

    public void addFTPDropHandler(FTPDropHandler h) {
	    dropHandlers.add(h);	    
    }
    public void removeFTPDropHandler(FTPDropHandler h) {
	    dropHandlers.remove(h);	    
    }
   
    protected void processMouseMotionEvent(MouseEvent e) {
   		canSelect=e.getID()!=MouseEvent.MOUSE_DRAGGED;
   		super.processMouseMotionEvent(e);
           
    }
    protected void processMouseEvent(MouseEvent e) {
   		canSelect=e.getID()!=MouseEvent.MOUSE_DRAGGED;
   		super.processMouseEvent(e);
           
    }
    
    /**
     * !!code for DropTargetListener
     */
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    public void dragExit(DropTargetEvent dte) {
    }
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }
	
    public void dragOver(DropTargetDragEvent dtde) {
        if (dtde.isDataFlavorSupported(DndFileEntryGroup.flavor)&&DragFtpTable.lastDragSource!=this&&DragFtpTable.lastDragSource!=getViewport().getView()) {
            dtde.acceptDrag(DnDConstants.ACTION_COPY);
        }
        else {
            dtde.rejectDrag();
        }
    }

    public void drop(DropTargetDropEvent dtde) {
        if (dtde.isDataFlavorSupported(DndFileEntryGroup.flavor)) {
            Transferable t = dtde.getTransferable();
            try {
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                // The next lines read the data and cast the view to DragFtpTable; an exception
                // from either, or from a handler, ends in rejectDrop.
                DndFileEntryGroup list =
                    (DndFileEntryGroup) t.
                    			getTransferData(DndFileEntryGroup.flavor);
                ((DragFtpTable)(getViewport().getComponent(0))).clearSelection();
        		for (int i=0;i<dropHandlers.size();i++) {
	        		FTPDropHandler handler = (FTPDropHandler)dropHandlers.get(i);
	        		// Each handler gets a fresh array of the entries and is run directly on the
	        		// calling thread, in the order the handlers were added.
	        		handler.files=(FileEntry[])list.toArray(new FileEntry[0]);
	        		handler.run();
        		}
        		dtde.dropComplete(true);
            }
            catch(Exception e) {
                // A failure in any handler reaches this point too, even after the drop was
                // accepted.
                dtde.rejectDrop();
            }
        }
        else
            dtde.rejectDrop();
    }
}
