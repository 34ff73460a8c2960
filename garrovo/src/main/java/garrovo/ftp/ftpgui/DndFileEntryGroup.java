/*
 * A Vector that acts as its own drag-and-drop Transferable. It offers exactly one flavor, built
 * from its own class. For that flavor it hands back the same group object rather than a copy, and
 * any other flavor is refused.
 */
package garrovo.ftp.ftpgui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

public class DndFileEntryGroup extends Vector implements Transferable
{
	public static final DataFlavor flavor = new DataFlavor(DndFileEntryGroup.class, "DndFileEntryGroup");
	
	public static final DataFlavor [] flavors = { flavor };

	public Object getTransferData( DataFlavor flavor )
		throws UnsupportedFlavorException, IOException
	{
		// Comparing against the static flavor is what rejects every foreign flavor with
		// UnsupportedFlavorException.
		if( flavor.equals(DndFileEntryGroup.flavor) )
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
		return flavor.equals(DndFileEntryGroup.flavor);
	}

}
