/*
 * Holds every received AlarmObject in fulllist and the subset accepted by the current profile in
 * filteredlist, and exposes filteredlist as a one-column, read-only table whose single cell is the
 * AlarmObject itself. filter rebuilds the visible list from scratch, while addRow, hideAlarm and
 * removeRow change it one row at a time and fire matching row events. A refresh can first flag
 * active alarms as pending and then turn those still pending inactive.
 */
package garrovo.alarm;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class AlarmTableModel extends AbstractTableModel 
{
    protected Vector fulllist = new Vector();
    protected Vector filteredlist = new Vector();
    
    /**
     * Raised only by addRow for alarms active when added, and reset only by clear.
     */
    public int activeCount = 0;
    public AlarmFilterProfile profile = null;   

    
    public int getColumnCount() 
    {
        return 1;
    }


    public int getRowCount() 
    {
        return filteredlist.size();
    }


    public boolean isCellEditable(int row, int column) 
    {
        return false;
    }


    /** Clear both the full and the filtered list of alarms */
    public void clear() 
    {
        fulllist.clear();
        filteredlist.clear();
        activeCount = 0;
        fireTableDataChanged();
    }

	    
    public Object getValueAt(int row, int col) 
    {
        switch (col) 
        {
        	case 0:        		
        		return filteredlist.get(row);
        }
        
        return null;
    }

        
    public void filter(AlarmFilterProfile p) 
    {
        // The profile is kept so that later addRow calls apply the same test; null shows every
        // alarm.
        profile = p;
        filteredlist.clear();
        int size = fulllist.size();
        AlarmObject t;
        
        for (int i=0;i<size;i++)
        {
            t = (AlarmObject)fulllist.get(i);
            if (p != null)
            {
                if (p.match(t)) filteredlist.add(t);
            }
            else filteredlist.add(t);
        }
        
        fireTableDataChanged();
    }

      
    // remove a row and fire a row removal if it is in the filtered list
    public void hideAlarm(AlarmObject alarm)
    {
    	// indexOf and remove use AlarmObject.equals, which compares alarmId and nodename, so a
    	// different object with the same two values finds the shown row.
    	int index = filteredlist.indexOf(alarm);
    	if (index != -1)
    	{
    		filteredlist.remove(alarm);
    		fireTableRowsDeleted(index, index);
    	}
    }

    
    public int getUnfilteredRowCount() 
    {
        return fulllist.size();
    }
    
    
    public void addRow(AlarmObject alarm)
    {
        fulllist.add(alarm);
        if (alarm.active) activeCount++;
        if (profile != null)
        {
            if (profile.match(alarm))
            {
                filteredlist.add(alarm);
                // The new row was appended, so its index is size minus one; with three rows shown
                // the event covers row 3.
                fireTableRowsInserted(filteredlist.size()-1,  filteredlist.size()-1);
            }
        }
        else
        {
            filteredlist.add(alarm);
            fireTableRowsInserted(filteredlist.size()-1,  filteredlist.size()-1);
        }
    }

    
    /**
     * row indexes fulllist, not the displayed rows, so with a profile active it can differ from
     * the table's row number.
     */
    public void removeRow(int row)
    {
        Object o = fulllist.remove(row);
        if (o != null) 
        {
            int filteredindex = filteredlist.indexOf(o);
            if (filteredindex != -1) 
            {
                filteredlist.remove(o);
                fireTableRowsDeleted(filteredindex, filteredindex);
            }
        }
    }

    
    public void markAllActiveAsPending()
    {
        int size = fulllist.size();
        AlarmObject tempAlarm;
        for (int i=0; i<size; i++)
        {
            tempAlarm = (AlarmObject) fulllist.get(i);
            // Only alarms currently active are flagged; inactive ones are left untouched.
            if (tempAlarm.active) tempAlarm.pending = true;
        }
    }
        
    
    public void markAllPendingAsInactive()
    {
        int size = fulllist.size();
        AlarmObject tempAlarm;
        for (int i=0; i<size; i++)
        {
            tempAlarm = (AlarmObject) fulllist.get(i);
            // Alarms still flagged become inactive but stay in both lists and keep their rows.
            if (tempAlarm.pending)
            {
                tempAlarm.active = false;
                tempAlarm.pending = true;
            }
        }
    }
        
}
