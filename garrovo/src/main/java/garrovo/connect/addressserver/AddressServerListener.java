package garrovo.connect.addressserver;

import java.util.Vector;

/**
 * Told by an AddressServer when its queries start and end and when their results arrive. The
 * calls come on the thread that made the query.
 */
public interface AddressServerListener
{
    /** A query started (true) or the last one ended (false), with a short status text. */
    public void queryInProgress(boolean inProgress, String status);

    /** The devices (NodeInfo objects) found by a list query. */
    public void updateDevices(Vector devices);

    /** Whether the server cut the device list short. */
    public void setTruncated(boolean truncated);

    /** The book names the server offers as a filter. */
    public void updateBooks(Vector books);

    /** The device type names the server offers as a filter. */
    public void updateTypes(Vector types);

    /** The region names the server offers as a filter. */
    public void updateRegions(Vector regions);

    /** The site names the server offers as a filter. */
    public void updateSites(Vector sites);
}
