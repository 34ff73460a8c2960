/*
 * Serves the MainOptions recent-connections list as a three-column table of name, type and
 * last-connect time. The rows are shown in reverse list order, so row 0 is the last element of the
 * list.
 */
package garrovo.connect;

import garrovo.MainOptions;
import garrovo.SessionInfo;

import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class RecentConnectionsTableModel extends AbstractTableModel {
	private Vector<SessionInfo> data = new Vector<SessionInfo>();
	private MainOptions options;
	private SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm a");
	
	public RecentConnectionsTableModel(MainOptions options) {
		this.options = options;
		// Replaces the empty Vector from the field initializer with options.recentConnections, so
		// the rows read that same Vector object.
		data = options.recentConnections;
	}
	
	public int getColumnCount() {
		return 3;
	}

	public int getRowCount() {
		return data.size();
	}

	public Object getValueAt(int row, int col) {
		// Reverses the order of the list. With 5 sessions, row 0 reads index 4 and row 4 reads
		// index 0; getSession uses the same mapping.
		SessionInfo si = data.get(data.size() - 1 - row);
		
		switch (col) {
		case 0:
			return si.toString();
			
		case 1:
			return si.getTypeString();
			
		case 2:
			// A null timestamp gives an empty cell. Otherwise the time is formatted as an
			// abbreviated month, day, 12-hour time and an AM/PM marker.
			return si.timestamp != null ? sdf.format(si.timestamp) : null;
		}
		
		return null;
	}
	
	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return "Name";
		
		case 1:
			return "Type";
		
		case 2:
			return "Last Connect";
		}
		
		return null;
	}

	public SessionInfo getSession(int row) {
		return data.get(data.size() - 1 - row);
	}
}
