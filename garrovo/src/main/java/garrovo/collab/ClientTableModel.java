package garrovo.collab;

import garrovo.Controller;

import javax.swing.table.AbstractTableModel;

// A model of remote clients connected to a session
public class ClientTableModel extends AbstractTableModel {

	String [] columnNames = { 
		"Name",
		"Address" };

	Controller controller;

	private String empty = ""; // returned when no client matches the requested row

	public ClientTableModel (Controller controller) {
		this.controller = controller;
	}

	public int getColumnCount() { 
		return 2; 
	}

	/**
	 * Counts only non-null slots, so the row count can be smaller than the array length when
	 * entries in the middle are empty.
	 */
	public int getRowCount() { 
		if (controller.collaboration.userList==null) return 0;
		int l = controller.collaboration.userList.length;
		int count = 0;
		try {
			for (int c=0; c<l; c++) {
				if (controller.collaboration.userList[c]!=null) count++;
			}
		} catch (IndexOutOfBoundsException e) {}
		return count;
	}

	/**
	 * Row r maps to the r'th non-null slot, counted from zero. For {A, null, B}, row 1 gives B.
	 */
	public Object getValueAt(int row, int col) {
		CollabUser user = null;
		int l = controller.collaboration.userList.length;

		// find the row'th valid entry in the client list
		int count = -1;
		try {
			for (int c=0; c<l; c++) {
				user = controller.collaboration.userList[c];
				if (user!=null) count++;
				if (count == row) break;
			}
		} catch (IndexOutOfBoundsException e) {
			user = null;
		}
		
		// If no slot matches the row, user holds the last slot read and may not be the requested
		// row. An empty array or an all-null array gives the empty string.
		if (user!=null) {
			// Any column other than 0 returns the address.
			if (col==0) return user.username;
			else return user.address;
		} else {
			return empty;
		}
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * Uses the same row mapping as getValueAt. Returns -1 when no non-null entry has that index.
	 */
	public int getClientId(int index) {
		CollabUser user = null;
		int id = -1;
		int l = controller.collaboration.userList.length;

		// find the index'th valid entry in the client list
		int count = -1;
		try {
			for (int c=0; c<l; c++) {
				user = controller.collaboration.userList[c];
				if (user!=null) count++;
				if (count == index) {
					id = user.id;
					break;
				}
			}
		} catch (IndexOutOfBoundsException e) {}

		return id;
	}

	public void refresh () {
		fireTableDataChanged();
	}
}
