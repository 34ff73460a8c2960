package com.ixrolio.optivity.ncs.events;

/** Receives the events it was registered for; VETO asks to undo the change. */
public interface EventListener {
    ListenerResult OK = new ListenerResult("OK");
    ListenerResult VETO = new ListenerResult("VETO");

    ListenerResult handleEvent(CustomEvent event);
}
