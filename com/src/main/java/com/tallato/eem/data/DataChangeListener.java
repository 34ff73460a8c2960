package com.tallato.eem.data;

import com.ixrolio.optivity.ncs.events.EventListener;

/** Listens for DataChangeEvents (the cache writes changed entries into its transaction). */
public interface DataChangeListener extends EventListener {
}
