package garrovo.cliscript2.scriptwindow;

import garrovo.ArgRunnable;
import garrovo.TableSorter;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script wrapper for a table; rows passed in are view indices and are mapped through the sorter to
 * the unsorted model.
 */
public class TableObject extends AbstractScriptWindowComponent {
	private TableSorter model;
	private ScriptTableModel unsortedModel;
	
	public TableObject(JTable field, ScriptTableModel unsortedModel) {
		this.field = field;
		model = (TableSorter)field.getModel();
		this.unsortedModel = unsortedModel;
	}
	
	public String getClassName() {
		return "TableObject";
	}
	
	// TableItem is a scriptable object
	public void addItem(Object obj) {
		if (obj == null) return;
		if (obj instanceof ScriptableObject) {
			unsortedModel.addItem((ScriptableObject)obj);
		}
	}
	
	/**
	 * Add a column to the table
	 */
	public void addColumn(String heading, String datafield, Object width) {
		// Width omitted in the script call uses the default column width.
		if (width == Context.getUndefinedValue()) {
			unsortedModel.addColumn(heading,datafield);
		} else {
			int w = -1;
			try {
				w = Integer.parseInt(width.toString());
			} catch (NumberFormatException exc) {
				try {
					// Accepts fractional numbers such as "80.0", truncated to 80; unparseable
					// widths fall back to the default.
					w = (int)Double.parseDouble(width.toString());
				} catch (NumberFormatException exc2) { }
			} 
			if (w != -1) {
				unsortedModel.addColumn(heading,datafield,w);
			} else {
				unsortedModel.addColumn(heading,datafield);
			}
		}
		// Column settings are reapplied to the JTable after every added column.
		unsortedModel.prepareColumns((JTable)field);
	}
	
	/**
	 * Returns the TableItem object at the specified row, or null if row is out of bounds 
	 */
	public ScriptableObject getItemAt(int row) {
		try {
			// Converts the view row to the model row so sorting does not change which item is
			// returned.
			return unsortedModel.getItemAt(model.modelIndex(row));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the value at the specified column and row. Returns null if out of bounds.
	 */
	public Object getValueAt(int row, int col) {
		try {
		// Uses view coordinates through the sorter, unlike getItemAt which maps to the model.
		return model.getValueAt(row, col);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns the currently selected item or null if there is none
	 */
	public ScriptableObject getSelectedItem() {
		int row = ((JTable)field).getSelectedRow();
		if (row == -1) return null;
		return unsortedModel.getItemAt(model.modelIndex(row));
	}
	
	/**
	 * Returns the currently selected items
	 */
	public ScriptableObject[] getSelectedItems() {
		Vector<ScriptableObject> v = new Vector<ScriptableObject>();
		
		int[] rows = ((JTable)field).getSelectedRows();
		
		for (int i=0;i<rows.length;i++) {
			ScriptableObject item =  unsortedModel.getItemAt(model.modelIndex(rows[i]));
		    if (item != null) v.add(item);
		}
		
		// Selected rows whose item is null are left out, so the array may be shorter than the
		// selection.
		return v.toArray(new ScriptableObject[0]);
	}
	
	//Shortcut to get the value of the selected row and column, quite useful for tables
	//with only one column
	public Object getSelectedValue() {
		int row = getSelectedRow();
		int col = getSelectedColumn();
		
		if (row == -1 || col == -1) return null;
		
		return model.getValueAt(row, col);
	}
	
	public int getSelectedRow() {
		return ((JTable)field).getSelectedRow();
	}
	
	public int getSelectedColumn() {
		return ((JTable)field).getSelectedColumn();
	}
	
	//row is in view coordinates
	public void setSelectedRow(int row) {
	        // Deferred to the Swing event thread; the row is carried via ArgRunnable since the
	        // anonymous class reads it with getInt().
	        SwingUtilities.invokeLater(new ArgRunnable(row) {
				public void run() {
			        JTable table = (JTable)field;
			        table.getSelectionModel().setSelectionInterval(getInt(), getInt());
			        table.scrollRectToVisible(table.getCellRect(getInt(), 0, true));				
				}
	        });
	}
	
	public boolean setValue(Object filter, Object fieldname, Object value) {
		return unsortedModel.setValue(filter, fieldname, value);
	}
	
	public void removeItem(Object item) {
		unsortedModel.removeItem(item);
	}
	
	public int getRowCount() {
		// Counts rows of the unsorted model, which may differ from the visible row count.
		return unsortedModel.getRowCount();
	}
	
	public int getColumnCount() {
		return unsortedModel.getColumnCount();
	}
	
	public void adjustRowHeights() {
		((ScriptWindowTable)field).adjustRowHeights();
	}
}
