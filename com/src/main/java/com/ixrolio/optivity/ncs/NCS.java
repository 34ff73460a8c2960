package com.ixrolio.optivity.ncs;

import com.ixrolio.optivity.ncs.events.EventMonitor;
import com.tallato.eem.data.DataService;

/** Entry point to the event monitor and the temporary folder. */
public class NCS {

    private static EventMonitor _monitor = new EventMonitor();

    public static EventMonitor getEventMonitor() {
        return _monitor;
    }

    /** A new temp folder to copy entries into (never stored). */
    public static DirectoryEntry getTemporaryFolder() {
        try {
            return DataService.getCurrent().createTempFolder();
        } catch (Exception e) {
            throw new DirectoryEntryException(e.getMessage());
        }
    }
}
