package garrovo.map;

import garrovo.ConnectTableModel;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;

/**
 * A node table that drags its selected rows as a DndNodeInfoGroup, for dropping onto the map.
 */
public class DndNodeTable extends JTable implements MouseListener, DragGestureListener
{
	private DragSource dragSource = DragSource.getDefaultDragSource();

	public DndNodeTable()
	{
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
	}

	/**
	 * Starts a drag with the NodeInfo of each selected row.
	 */
	public void dragGestureRecognized(DragGestureEvent dge)
	{
		int[] rows = getSelectedRows();
		DndNodeInfoGroup group = new DndNodeInfoGroup();
		for (int i = 0; i < rows.length; i++)
			group.add(((ConnectTableModel) getModel()).getNodeInfo(rows[i]));
		if (group.size() == 0)
			return;
		dge.startDrag(DragSource.DefaultMoveDrop, group, new DragSourceAdapter() {});
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}
}
