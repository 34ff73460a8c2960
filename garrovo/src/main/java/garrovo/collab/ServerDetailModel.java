/*
 * Read-only Swing table model with three columns (name, address and port) over a caller-supplied
 * Vector of ServerDetail rows.
 */
package garrovo.collab;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ServerDetailModel extends AbstractTableModel {
	
	protected Vector details = new Vector();
	
	/**
	 * The constructor replaces the initializer's Vector with the argument, so the caller's Vector
	 * is shared and edits to it change the rows.
	 */
	public ServerDetailModel (Vector newdetails) {
		details = newdetails;
	}
	
	public int getColumnCount() { return 3; }
	public int getRowCount() { return details.size(); }
	public boolean isCellEditable (int row, int column) { return false; }
	public Object getValueAt (int row, int col) {
		ServerDetail sd = (ServerDetail) details.get(row);
		switch (col) {
			case 0: return sd.name;
			case 1: return sd.address;
			case 2: return sd.port;
		}
		return null; //never happens
	}
	public String getColumnName (int col) {
		switch (col) {
			case 0: return "Name";
			case 1: return "Address";
			case 2: return "Port";
		}
		return null; //never happens
	}
	
	public ServerDetail getServer (int row) {
		return (ServerDetail) details.get(row);
	}
	
	public void clear() {
		// The size is read before clearing so listeners get the removed range; 5 rows report 0..4.
		int size = details.size();
		details.clear();
		fireTableRowsDeleted (0, size-1);
	}
	
}
