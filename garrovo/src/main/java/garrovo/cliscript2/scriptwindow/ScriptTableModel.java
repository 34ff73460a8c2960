package garrovo.cliscript2.scriptwindow;

import garrovo.ArgRunnable;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * This is the table model for the ScriptTable. This allows data items to be
 * added and removed during script processing. 
 * 
 */
public class ScriptTableModel extends AbstractTableModel
{
    private Vector data=new Vector();
    
    /**
     * This starts as the same Vector as data and stays so until filter() runs with at least one
     * filter. Without filters the table shows data directly.
     */
    private Vector filteredData=data;
      
    private String[] headings=new String[0];
    private String[] fields=new String[0];
    
    private Vector columnInfo=new Vector();
    
    private Vector tableFilters=new Vector();

    public int getColumnCount()
    {
	return headings.length;
    } // getColumnCount

    public int getRowCount()
    {
	return filteredData.size();
    } // getRowCount for filtered data
    
    public int getUnfilteredRowCount()
    {
	return data.size();
    } // getUnfilteredRowCount
    
    // Return the entry from item & column for filtered
   public Object getValueAt(int row, int col)
   {
       // Rows created before the last prepareColumns may have fewer values than there are columns.
       // Their missing cells come back as null here.
       try {
   	TableItem item=(TableItem)filteredData.get(row);
       	return item.values[col];
       } catch (ArrayIndexOutOfBoundsException e)
       {
           return null;
       }
   } // getValueAt
   
    // Return the entry from item & column for unfiltered value
   public Object getUnfilteredValueAt(int row, int col)
   {
       TableItem item=(TableItem)data.get(row);
       return item.values[col];
   } // getValueAt

   public String getColumnName(int col)
   {
      return headings[col];
   } // getColumnName

   public void addColumn(String heading,String field)
   {
       // A null heading or field is ignored without notice.
       if ((heading==null)||(field==null))
   	return;
       columnInfo.add(new ColumnInfo(heading,field));
   }
    
   /**
    * Add a column with the specified width
    */
   public void addColumn(String heading,String field,int w)
   {
       if ((heading==null)||(field==null))
   	return;
       columnInfo.add(new ColumnInfo(heading,field,w));
   }
       
   /**
    * Set up the headings and fields from the columns added so far and
    * apply the column widths to the specified table.
    */
   public void prepareColumns(JTable table)
   {
       // Added columns take effect only here. Each TableItem sizes its values by the headings
       // count at the time it is created.
       headings=new String[columnInfo.size()];
       fields=new String[columnInfo.size()];
       for (int i=0;i<columnInfo.size();i++)
       {
	   ColumnInfo info=(ColumnInfo)columnInfo.get(i);
	   headings[i]=info.heading;
	   fields[i]=info.field;
       }
       
       // Fired before the widths are set, because JTable by default rebuilds its columns from the
       // model on a structure change and would discard widths set earlier.
       fireTableStructureChanged();
       
       for (int i=0;i<columnInfo.size();i++)
       {
	   ColumnInfo info=(ColumnInfo)columnInfo.get(i);
	   if (info.width>0) {
	        // When auto-resize is on, minimum and maximum are pinned to the width so resizing
	        // cannot change the column. With AUTO_RESIZE_OFF only the preferred and current widths
	        // are set.
	        if (table.getAutoResizeMode()!=JTable.AUTO_RESIZE_OFF)
	        {
		    // Columns are looked up by heading, so if two headings are equal, the first matching
		    // column gets the width.
		    table.getColumn(info.heading).setMinWidth(info.width);
		    table.getColumn(info.heading).setMaxWidth(info.width); 
	        }
		table.getColumn(info.heading).setPreferredWidth(info.width);
		
		table.getColumn(info.heading).setWidth(info.width);
		
		
	   }
       }
   }
   
   /**
    * Add a table item to the model. The fields from the object
    * must be defined by addColumn items.
    */
   public void addItem(ScriptableObject obj)
   {
	   
       TableItem item=new TableItem();
       
       for (int i=0;i<fields.length;i++)
       {
           // A property that is missing, null or undefined leaves the cell null.
           Object value=ScriptableObject.getProperty(obj,fields[i]);
	   if ((value!=null)&&(value != ScriptableObject.NOT_FOUND)
		   &&(value!=Context.getUndefinedValue()))
	       item.values[i]=checkNumberValue(value);
       }
       
       // The order is: store the row, mark the filters stale, rebuild the view, then notify. The
       // event is deferred to the Swing event thread because scripts call this from their own
       // thread.
       data.add(item);
       updateTableFilterValues();
       filter();
       
       SwingUtilities.invokeLater(new Runnable() {
            public void run() {
        	fireTableDataChanged();
            }
        });
   }
   
   /**
    * Remove the first item from the model that matches this filter
    */
   public void removeItem(Object obj)
   {
        int i,j,k;
 	
   	if (obj instanceof ScriptableObject)
   	{
   	    ScriptableObject filterObject=(ScriptableObject)obj;
   	    
   	    // A row matches when every table field named in the filter object equals the row's cell
   	    // after number normalisation. Properties that are not table fields are ignored, and an
   	    // empty filter object matches the first row.
   	    Object[] filterFields=ScriptableObject.getPropertyIds(filterObject);
   	
   	    // Search the model to see if an item with matching items exists
   
   	    for (i=0;i<data.size();i++)
   	    {
   		TableItem item=(TableItem)data.get(i);
   		    
   		boolean match=true;
   		
   		// check all fields
   		for (j=0;(match)&&(j<fields.length);j++)
   		{
   		    // try to find a field in the filter object that matches 
   		    // the field name
   		    
   		    for (k=0;(match)&&(k<filterFields.length);k++)
   		    {
   			if (fields[j].equals(filterFields[k]))
   			{
   			    // found a field - see if the value matches
   			    
   			    if (!checkNumberValue(ScriptableObject.getProperty(filterObject,filterFields[k].toString()))
   				.equals(item.values[j]))
   				match=false;
   			    // The field name was found, so that column is done whether or not it matched.
   			    break;
   			}
   		    }
   		} // for j
   
   		// Only the first matching row is removed.
   		if (match) {
   		    data.remove(i);
   		    if (tableFilters.size()>0) { updateTableFilterValues(); filter(); } else
   		        // i is not final, so the index reaches the deferred runnable through ArgRunnable.
   		        SwingUtilities.invokeLater(new ArgRunnable(i) {
   		                public void run() {
   		            	fireTableRowsDeleted(getInt(),getInt());
   		            }
   		        });
   		    break;
   		}
   	    }
   	}
   	else if (obj instanceof Number)
   	{
   	    // A number is an index into the unfiltered data, not into the displayed rows.
   	    i=((Number)obj).intValue();
   	    if (i<data.size())
   	    {
   		data.remove(i);
   		if (tableFilters.size()>0) { updateTableFilterValues(); filter(); } else
   		SwingUtilities.invokeLater(new ArgRunnable(i) {
                    public void run() {
                	fireTableRowsDeleted(getInt(),getInt());
                    }
                });
   	    }
   	    
   	}
   }
   
   /**
    * Set the matching item column value to the specified 
    * value. Return true if a field was changed. The first argument in 
    * the filter, the it must match the specified object. If the first
    * argument is a number, it will use that row.
    */
   public boolean setValue(Object filter,Object field,Object value)
   {
	   // Matching works as in removeItem, but every matching row is updated. Returns true if any
	   // cell was set.
	   int i,j,k;
	 boolean b=false;
      if (filter instanceof ScriptableObject)
      {
         ScriptableObject filterObject=(ScriptableObject)filter;
         
         Object[] filterFields=ScriptableObject.getPropertyIds(filterObject);
         
         // Search the model to see if an item with matching items exists
         
         for (i=0;i<data.size();i++)
         {
      	    TableItem item=(TableItem)data.get(i);
      	        
      	    boolean match=true;
      	    
      	    // check all fields
      	    for (j=0;(match)&&(j<fields.length);j++)
      	    {
           	// try to find a field in the filter object that matches 
           	// the field name
           	
           	for (k=0;(match)&&(k<filterFields.length);k++)
           	{
           	    if (fields[j].equals(filterFields[k]))
           	    {
           		// found a field - see if the value matches
           		
           		if (!checkNumberValue(ScriptableObject.getProperty(filterObject,filterFields[k].toString()))
           			.equals(item.values[j]))
           		    match=false;
           		break;
           	    }
           	}
      	    } // for j
      	    
      	    if ((match)&&(setFieldValue(item,i,field,value)))
      	        b=true;
         }
      }
      else if (filter instanceof Number)
      {
          i=((Number)filter).intValue();
          if (i<data.size())
          {
              TableItem item=(TableItem)data.get(i);
              if (setFieldValue(item,i,field,value))
                  b=true;
          }
      }
      return b;
   }
   
   /**
    * Set a particular field item. The field can be either an number
    * representing the table model index, or a string representing the
    * name of the field. If the table does not have a field of the 
    * specified name or index does not exist, the result is false. 
    */
   private boolean setFieldValue(TableItem item,int row,Object field,Object value)
   {
       boolean b=false;
       if (field instanceof String)
       {
    	   int j;
           for (j=0;j<fields.length;j++)
              if (fields[j].equals(field))
              {
        	   b=true;
        	   // Rows created before the columns were prepared have shorter arrays. For example,
        	   // length 0 with j=2 is grown to length 3.
        	   if (j>=item.values.length)
        	       item.values=Arrays.copyOf(item.values,j+1);
                   item.values[j]=checkNumberValue(value);
                   // The row and column are packed into an int[] for the deferred cell event.
                   SwingUtilities.invokeLater(new ArgRunnable(new int[] { row,j }) {
                       public void run() {
           	    	fireTableCellUpdated(((int[])getObject())[0],((int[])getObject())[1]);
           	    }
           	});
                  break;
              }
       }
       else
       {
           // Any field that is not a String must be a Number, or the cast fails.
           int j=((Number)field).intValue();
           if (j<fields.length)
           {
      	       if (j>=item.values.length)
      	           item.values=Arrays.copyOf(item.values,j+1);
               item.values[j]=checkNumberValue(value);
                   SwingUtilities.invokeLater(new ArgRunnable(new int[] { row,j }) {
                       public void run() {
          	    	fireTableCellUpdated(((int[])getObject())[0],((int[])getObject())[1]);
          	    }
               });
                   b=true;
           }
       }
       return b;
   }
   
    /**
     * Whole numbers lose their fraction, so 3.0 becomes "3" while 2.5 stays "2.5". This keeps
     * script numbers equal to stored text when filters are compared.
     */
    private String checkNumberValue(Object value)
    {
	// whole numbers are shown without a decimal place
	if (value instanceof Number)
	{
	    double d=((Number)value).doubleValue();
	    if (d-Math.round(d)==0)
		return ""+(long)Math.floor(d);
	    return value.toString();
	}
	else
	    return value.toString();
    }

    // Return a script object using the fields of the specified selected item. 
    public ScriptableObject getItemAt(int row)
    {
        ScriptableObject obj=new ScriptableObject()
        {
            public String getClassName() {return "SelectedTableItem"; }
        };
        try { 
            // row is an index into the filtered, displayed rows.
            TableItem item=(TableItem)filteredData.get(row);
            for (int i=0;i<fields.length;i++)
    	        if (fields[i]!=null)
    	            ScriptableObject.putProperty(obj,fields[i],item.values[i]);
            return obj;
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }
    
    // Return the index position of the column that has the specified field
    public int getColumnForField(String s)
    {
	// Returns the first column with this field, or -1 if there is none.
	for (int i=0;i<fields.length;i++)
	    if (fields[i].equals(s))
	        return i;
	return -1;
    }

    /**
     * values has a fixed length, set from the headings count at construction. setFieldValue grows
     * it when needed.
     */
    public class TableItem
    {
        public String[] values;
        
        public TableItem()
        {
            values=new String[headings.length];
        }
    }
    
    private class ColumnInfo
    {
	public String heading;
	public String field;
	public int width;
	
	public ColumnInfo(String heading, String field)
	{
	    this.heading=heading;
	    this.field=field;
	    this.width=-1;
	}
	
	public ColumnInfo(String heading, String field,int width)
	{
	    this.heading=heading;
	    this.field=field;
	    this.width=width;
	}
    }
    
    /**
     * Add the filter to this table model 
     */
    public void addFilter(TableFilter filter)
    {
        tableFilters.add(filter);
    }
    
    /**
     * Let the table filters know that the table values
     * have changed each items must be recompiled also. 
     */
    public void updateTableFilterValues()
    {
        // Marks each filter stale so its per-item state is rebuilt before the next matches call.
        if (tableFilters.size()==0)
            return;
        for (int i=0;i<tableFilters.size();i++)
            ((TableFilter)tableFilters.get(i)).updateRequired=true;
    }
    
    /**
     * Update the list of filtered values
     */
    public void filter()
    {
        if (tableFilters.size()==0)
            return;
        
        // The alias to data must be broken before clearing. Otherwise clear() would empty the
        // model's own rows.
        if (data==filteredData)
            filteredData=new Vector();
        filteredData.clear();

        for (int i=0;i<data.size();i++)
        {
            TableItem item=(TableItem)data.get(i);
            // Here match means some filter rejected the item. An item is shown only when every
            // filter accepts it.
            boolean match=false;
            for (int j=0;j<tableFilters.size();j++)
            {
        	TableFilter filter=(TableFilter)tableFilters.get(j);
        	if (!filter.matches(item))
        	{
        	    match=true;
        	    break;
        	}
            }
            if (!match)
        	filteredData.add(item);
        }
        
        SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		fireTableDataChanged();
	    }
        });
    }
}
