package garrovo.ftp.ftpgui;

import garrovo.ftp.FileEntry;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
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
import java.util.Vector;

import javax.swing.JTable;

/**
 * A file table that drags its selected rows as a DndFileEntryGroup and hands entries dropped
 * on it from another table to its drop handlers. Dragging over a folder row selects it, so the
 * drop goes into that folder.
 */
public class DragFtpTable extends JTable implements DragGestureListener, DragSourceListener, DropTargetListener
{
	/** The table the current (or last) drag started from. */
	public static Object lastDragSource = null;

	private DragSource dragSource = DragSource.getDefaultDragSource();
	private Vector dropHandlers = new Vector();

	public DragFtpTable()
	{
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, this);
		DropTarget dropTarget = new DropTarget(this, this);
		dropTarget.setDefaultActions(DnDConstants.ACTION_COPY);
	}

	public void addFTPDropHandler(FTPDropHandler h)
	{
		dropHandlers.add(h);
	}

	/**
	 * Starts a drag with the selected file entries, except "." and "..".
	 */
	public void dragGestureRecognized(DragGestureEvent dge)
	{
		int[] rows = getSelectedRows();
		DndFileEntryGroup group = new DndFileEntryGroup();
		for (int i = 0; i < rows.length; i++)
		{
			FileEntry entry = (FileEntry) getModel().getValueAt(rows[i], 0);
			if (entry != null && !entry.name.equals(".") && !entry.name.equals(".."))
				group.add(entry);
		}
		if (group.size() == 0)
			return;
		lastDragSource = this;
		dge.startDrag(DragSource.DefaultCopyDrop, group, this);
	}

	public void dragEnter(DragSourceDragEvent dsde)
	{
	}

	public void dragOver(DragSourceDragEvent dsde)
	{
	}

	public void dropActionChanged(DragSourceDragEvent dsde)
	{
	}

	public void dragExit(DragSourceEvent dse)
	{
	}

	public void dragDropEnd(DragSourceDropEvent dsde)
	{
		lastDragSource = null;
	}

	public void dragEnter(DropTargetDragEvent dtde)
	{
		dragOver(dtde);
	}

	public void dragExit(DropTargetEvent dte)
	{
		clearSelection();
	}

	public void dropActionChanged(DropTargetDragEvent dtde)
	{
	}

	public void dragOver(DropTargetDragEvent dtde)
	{
		if (!dtde.isDataFlavorSupported(DndFileEntryGroup.flavor) || lastDragSource == this)
		{
			dtde.rejectDrag();
			return;
		}
		dtde.acceptDrag(DnDConstants.ACTION_COPY);
		selectFolderAt(dtde.getLocation());
	}

	private void selectFolderAt(Point p)
	{
		int row = rowAtPoint(p);
		FileEntry entry = row == -1 ? null : (FileEntry) getModel().getValueAt(row, 0);
		if (entry != null && entry.isdirectory && !entry.name.equals(".") && !entry.name.equals(".."))
			setRowSelectionInterval(row, row);
		else
			clearSelection();
	}

	public void drop(DropTargetDropEvent dtde)
	{
		if (!dtde.isDataFlavorSupported(DndFileEntryGroup.flavor) || lastDragSource == this)
		{
			dtde.rejectDrop();
			return;
		}
		try
		{
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			DndFileEntryGroup list = (DndFileEntryGroup) dtde.getTransferable().getTransferData(DndFileEntryGroup.flavor);
			selectFolderAt(dtde.getLocation());
			dtde.dropComplete(true);
			for (int i = 0; i < dropHandlers.size(); i++)
			{
				FTPDropHandler handler = (FTPDropHandler) dropHandlers.get(i);
				handler.files = (FileEntry[]) list.toArray(new FileEntry[0]);
				handler.run();
			}
			clearSelection();
		}
		catch (Exception e)
		{
			dtde.rejectDrop();
		}
	}
}
