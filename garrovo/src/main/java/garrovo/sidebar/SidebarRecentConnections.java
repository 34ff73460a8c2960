/*
 * Shows the MainOptions recent-connections vector as a list in reverse order, so its last element
 * is the first row, and hands a double-clicked entry to the subclass's connect method. A Runnable
 * registered with MainOptions re-applies the list model whenever it runs, and cleanup unregisters
 * it.
 */
package garrovo.sidebar;

import garrovo.MainOptions;
import garrovo.SessionInfo;

import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * SidebarRecentConnections displays the recent connections in a sidebar, newest first.
 */
public abstract class SidebarRecentConnections extends SidebarListPanel {

    private Vector<SessionInfo> data = new Vector<SessionInfo>();
    private Runnable recentConnectionListener = null;

    public SidebarRecentConnections() {
        // The field holds the MainOptions vector object itself, so the rows follow later changes
        // to it.
        this.data = MainOptions.getInstance().recentConnections;
        setModel(new AbstractListModel() {
            public int getSize() {
                return SidebarRecentConnections.this.data.size();
            }
            public Object getElementAt(int row) {
                // Row 0 maps to the last index: with 3 entries, rows 0, 1 and 2 read indices 2, 1
                // and 0.
                SessionInfo si = SidebarRecentConnections.this.data.get(SidebarRecentConnections.this.data.size() - 1 - row);
                return si.toString();
            }
            public SessionInfo getSession(int row) {
                return SidebarRecentConnections.this.data.get(SidebarRecentConnections.this.data.size() - 1 - row);
            }
        });
        
        MainOptions.getInstance().addRecentConnectionListener(recentConnectionListener = new Runnable(){
            public void run() {
                setModel(model);
            }
        });
    }
    
    @Override
    protected void rowDoubleClicked(int row) {
        // Uses the same reversed index as the model, so the clicked row and the session passed to
        // connect match.
        connect(data.get(data.size() - 1 - row));
    }
    
    public abstract void connect(SessionInfo session);

    /**
     * Must be called when the panel is discarded, or the listener stays registered with the
     * MainOptions singleton and keeps this panel reachable.
     */
    public void cleanup() {
        MainOptions.getInstance().removeRecentConnectionListener(recentConnectionListener);
    }
    
}
