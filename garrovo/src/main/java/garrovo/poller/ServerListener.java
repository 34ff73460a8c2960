/*
 * Callback adapter with empty defaults; subclasses override only the events they need.
 */
package garrovo.poller;

public abstract class ServerListener {

    public void pollerStopped(){}
    public void entryUpdated(String targetName, String lastUpdate, String nextUpdate, String status){}

}
