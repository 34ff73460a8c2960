/*
 * A table model over a Vector of FileEntry objects, with Name, Size and Modified columns.
 * Subclasses fill the vector through getFileList and handle directory changes, the path list and
 * existence checks. Column 0 returns the whole entry rather than its name.
 */
package garrovo.ftp.ftpgui;

import garrovo.ftp.FTPException;
import garrovo.ftp.FileEntry;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public abstract class FTPTableModel extends AbstractTableModel
{
	public PathEntry dir;
	public String separator = "/";
	
	protected Vector files = new Vector();
	private String [] colnames = { "Name", "Size", "Modified" };
	
	public int getColumnCount()
	{
		return 3;
	}
	
	public int getRowCount()
	{
		return files.size();
	}
	
	public Object getValueAt( int row, int col )
	{
		try
		{
			FileEntry file = (FileEntry) files.get(row);
			switch( col )
			{
				case 0: return file;
				case 1: return file.size;
				case 2: return file.modified;
				default: return null;
			}
		}	
		catch( ArrayIndexOutOfBoundsException e )
		{
			return null;
		}
	}
	
	public String getColumnName( int col )
	{
		return colnames[col];
	}

	public abstract void getFileList();
	public FileEntry getFile( int row )
	{
		return (FileEntry) files.get(row);
	}
	
	public abstract PathEntry [] getPaths();
	
	public void clear()
	{
		files.clear();
		// Listening tables are told the whole row set changed, so they redraw as empty.
		fireTableDataChanged();
	}

	public abstract void cwd( PathEntry dir ) throws FTPException;
	
	public abstract boolean fileExists( String fname );
}
