package com.ixrolio.optivity.ncs.events;

/** What a listener answers to an event. */
public final class ListenerResult {

    private String _name;

    public ListenerResult(String name) {
        _name = name;
    }

    public String toString() {
        return _name;
    }
}
