package garrovo.sidebar;

import garrovo.MainOptions;
import garrovo.SessionInfo;

import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * Represents a list model for recent connections, newest first.
 */
public class RecentConnectionsListModel 
    extends AbstractListModel {
    // The actual list of recent connections.
    private Vector<SessionInfo> data=new Vector<SessionInfo>();

    /** Creates new list model */
    public RecentConnectionsListModel() {
        // This shares the live options vector rather than copying it, so additions appear without
        // rebuilding the model. No change events are fired, though.
        data=MainOptions.getInstance().recentConnections;
    }
    
    public int getColumnCount() {
        return 3;
    }
    
    public int getSize() {
        return data.size();
    }
    
    public Object getElementAt(int row) {
        // Rows are reversed so that the last entry in the vector, the newest, shows as row 0. With
        // 5 entries, row 0 maps to index 4.
        SessionInfo si=data.get(data.size()-1-row);
        return si.toString();
    }
    
    public SessionInfo getSession(int row) {
        return data.get(data.size()-1-row);
    }
}
