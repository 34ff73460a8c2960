package garrovo.log;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

/**
 * A group of log files put on the clipboard as a file list, so they can be pasted into a file
 * manager.
 */
public class LogGroupTransferable extends Vector implements Transferable
{
	private static final DataFlavor [] flavors = { DataFlavor.javaFileListFlavor };

	public Object getTransferData( DataFlavor flavor )
		throws UnsupportedFlavorException, IOException
	{
		if( flavor.equals(DataFlavor.javaFileListFlavor) )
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
		return flavor.equals(DataFlavor.javaFileListFlavor);
	}
}
