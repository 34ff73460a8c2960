package com.ixrolio.optivity.ncs.events;

import com.ixrolio.optivity.ncs.Progress;

/** An event sent through the event monitor. */
public interface CustomEvent {
    Progress getProgress();
    boolean isInteractive();
}
