package garrovo.poller;

import java.io.Serializable;

//******************
// EntryStatusMessage
//******************

/**Message that is sent to any remote clients to notify them when the status of
 * an entry has been changed in the poller.
*/
public class EntryStatusMessage extends PollerMessage implements Serializable
{
    private static final long serialVersionUID = -6028838143097618367L;
    
    /**Name of the background polling entry that was updated*/
    public String name;
    /**Time/date of the last poll*/
    public String lastUpdate;
    /**Time/date of the next scheduled poll*/
    public String nextUpdate;
    /**New status message of the poller*/
    public String status;
    
    /**
     * Copies the entry's fields now, so the message holds a snapshot that later changes to the
     * entry do not affect.
     */
    public EntryStatusMessage(BackgroundPollerEntry entry)
    {
        this.name = entry.name;
        this.lastUpdate = entry.lastPollTime;
        this.nextUpdate = entry.nextPollTime;
        this.status = entry.status;
    }
    /**
     * Passes on the copied values rather than the entry itself.
     */
    public void run(RemoteServer rs)
    {
        rs.fireEntryUpdated(name, lastUpdate, nextUpdate, status);
    }
}
