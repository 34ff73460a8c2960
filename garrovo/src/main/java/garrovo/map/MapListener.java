/*
 * Passes trunk selection and highlight requests to a MapPanel. startingNewHighlight makes the
 * first request after startNewHighlight clear the earlier selection or highlights, and later
 * requests then add to that result.
 */
package garrovo.map;

public class MapListener
{
    private MapPanel mapPanel;
    private boolean startingNewHighlight;
    
    public MapListener(MapPanel mapPanel)
    {
        startingNewHighlight = true;
        this.mapPanel = mapPanel;
    }

    public boolean isMapActive()
    {
        return true;
    }
    
    /**
     * The node name and address are not used; all highlights on the panel are cleared.
     */
    public void clearHighlights(String nodename, String address)
    {
        if (isMapActive())
            mapPanel.clearHighlights();
    }
    
    public void startNewHighlight()
    {
        startingNewHighlight = true;
    }

    public void selectTrunk(String nodename, int trk)
    {
        // The clearing happens even when isMapActive is false; only the selection itself is
        // guarded.
        if (startingNewHighlight)
            mapPanel.deselectAll();
        startingNewHighlight = false;
        if (isMapActive())
            mapPanel.selectTrunk(nodename, trk);
    }
            
    public void highlightTrunk(String nodename, int trk)
    {
        if (startingNewHighlight)
            mapPanel.clearHighlights();
        startingNewHighlight = false;
        if (isMapActive())
            mapPanel.highlightTrunk(nodename, trk);
    }
            
    public void highlightIPAddress(String nodename, String address)
    {
    }

    public void highlightL2Link(String nodename, String port)
    {
    }
}
