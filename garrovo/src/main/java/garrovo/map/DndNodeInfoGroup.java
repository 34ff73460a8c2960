package garrovo.map;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

/**
 * Drag-and-drop payload: a Vector of NodeInfo that transfers itself as its own single flavor, so
 * drops only work within this JVM.
 */
public class DndNodeInfoGroup extends Vector implements Transferable
{
	public static final DataFlavor flavor = new DataFlavor(DndNodeInfoGroup.class, "DndNodeInfoGroup");
	
	public static final DataFlavor [] flavors = { flavor };

	public Object getTransferData( DataFlavor flavor )
		throws UnsupportedFlavorException, IOException
	{
		if( flavor.equals(DndNodeInfoGroup.flavor) )
			return this;
		else
			throw new UnsupportedFlavorException(flavor);
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}

	public boolean isDataFlavorSupported( DataFlavor flavor )
	{
		return flavor.equals(DndNodeInfoGroup.flavor);
	}

}
