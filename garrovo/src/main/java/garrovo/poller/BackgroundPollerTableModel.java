package garrovo.poller;

import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

//***************************
// BackgroundPollerTableModel
//***************************

/**Table model used to store background polling data
*/
public class BackgroundPollerTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;
    
    /**The list of background polling entries
    */
    public Vector entries = new Vector();
    /**Date format for poll times
    */
    private SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm:ss");
    
    /**Updates all background polling entries using entries from the specified Vector.
    */
    public void updateAllEntries(Vector entries)
    {
        this.entries.clear();
        this.entries.addAll(entries);
        fireTableDataChanged();
    }
    /**Adds a background polling entry
    */
    public void addEntry(BackgroundPollerEntry entry)
    {
        entries.add(entry);
        fireTableRowsInserted(entries.size()-1, entries.size()-1);
    }
    /**Removes a background polling entry
    */
    public void deleteEntry(int rowIndex)
    {
        entries.remove(rowIndex);
        fireTableRowsDeleted(rowIndex, rowIndex);
    }
    /**Updates the status text for a background polling entry.
    */
    public void setStatus(int row, String status)
    {
        ((BackgroundPollerEntry)entries.get(row)).status = status;
        fireTableCellUpdated(row, 3);
        fireTableCellUpdated(row, 4);
    }
    /**Returns the background polling entry at the specified row.
    */
    public BackgroundPollerEntry getDataCollectionEntry(int row)
    {
        return (BackgroundPollerEntry)entries.get(row);
    }
    /**Returns an array of background polling entries for the specified rows
    */
   public BackgroundPollerEntry[] getDataCollectionEntries(int[] rows)
    {
        Vector v = new Vector();
        for (int i=0; i<rows.length; i++)
            v.add(entries.get(rows[i]));
        return (BackgroundPollerEntry[])v.toArray(new BackgroundPollerEntry[0]);
    }
    /**Modifies a background polling entry.
    */
    public void modifyEntry(int row, BackgroundPollerEntry changedEntry)
    {
        if (!entries.get(row).equals(changedEntry))
        {
            entries.remove(row);
            entries.insertElementAt(changedEntry, row);
            fireTableRowsUpdated(row, row);
        }
    }
    /**Returns the number of columns (5).
    */
    public int getColumnCount()
    {
        return 5;
    }
    /**Returns the number of entries in the table.
    */
    public int getRowCount()
    {
        return entries.size();
    }
    /**Returns the Java class for the specified column.
    */
    public Class getColumnClass(int col)
    {
        if (col==0)
            return Boolean.class;
        else
            return String.class;
    }
    /**Returns true only for columns that are editable; only the first (enabled) column is editable.
    */
    public boolean isCellEditable(int row, int col)
    {
        return col==0;
    }
    /**Returns the name of the specified column.
    */
    public String getColumnName(int col)
    {
        switch (col)
        {
            case 0:
                return " ";
            case 1:
                return "Name";
            case 2:
                return "Next Poll";
            case 3:
                return "Last Poll";
            case 4:
                return "Last Status";
        }
        return null;
    }
    /**Returns the object stored in the specified column in the table.
    */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        BackgroundPollerEntry entry = (BackgroundPollerEntry)entries.get(rowIndex);
        switch (columnIndex)
        {
            case 0:
                return new Boolean(entry.enabled);
            case 1:
                return entry.name;
            case 2:
                return entry.nextPollTime;
            case 3:
                return entry.lastPollTime;
            case 4:
                return entry.status;
        }
        return null;
    }
    /**Sets the value of the object stored in the specified column in the table.
    */
    public void setValueAt(Object value, int row, int col)
    {
        BackgroundPollerEntry entry = (BackgroundPollerEntry)entries.get(row);
        entry.setEnabled(((Boolean)value).booleanValue());
        fireTableCellUpdated(row, col);
    }
    /**Called to update the background polling status on this entry.
    */
    public void updateEntry(String name, String lastUpdate, String nextUpdate, String status)
    {
        int len = entries.size();
        for (int i=0; i<len; i++)
        {
            BackgroundPollerEntry entry = (BackgroundPollerEntry)entries.get(i);
            if (entry.name.equals(name))
            {
                entry.lastPollTime = lastUpdate;
                entry.nextPollTime = nextUpdate;
                entry.status = status;
                fireTableRowsUpdated(i, i);
                return;
            }
        }
    }
    /**Returns the number of enabled entries.
    */
    public int getEnabledEntryCount()
    {
        int count = 0;
        int len = entries.size();
        for (int i=0; i<len; i++)
            if (((BackgroundPollerEntry)entries.get(i)).enabled)
                count++;
        return count;
    }
}
