package garrovo.ftp.ftpgui;

import garrovo.ftp.FileEntry;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the "Name" column of the file tables: a folder or file icon and the entry's name.
 */
public class FileRenderer extends DefaultTableCellRenderer
{
	private ImageIcon foldericon, fileicon;

	public FileRenderer()
	{
		foldericon = new ImageIcon(getClass().getResource("/garrovo/images/Folder16.gif"));
		fileicon = new ImageIcon(getClass().getResource("/garrovo/images/File.gif"));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof FileEntry)
		{
			FileEntry entry = (FileEntry) value;
			setText(entry.name);
			setIcon(entry.isdirectory ? foldericon : fileicon);
		}
		else
			setIcon(null);
		return this;
	}
}
