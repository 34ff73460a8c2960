package com.ixrolio.optivity.ncs.events;

import java.util.Vector;

/**
 * Hands each event to the listeners registered for its class (or a superclass/interface of it).
 * The answer is VETO if any listener vetoes, else OK.
 */
public class EventMonitor {

    private Vector _listeners = new Vector();
    private Vector _classes = new Vector();

    public synchronized void addCustomListener(EventListener listener, Class eventClass) {
        _listeners.addElement(listener);
        _classes.addElement(eventClass);
    }

    public ListenerResult sendEvent(CustomEvent event) {
        Vector listeners = new Vector();
        synchronized (this) {
            for (int i = 0; i < _listeners.size(); i++) {
                if (((Class)_classes.elementAt(i)).isInstance(event)) {
                    listeners.addElement(_listeners.elementAt(i));
                }
            }
        }
        ListenerResult result = EventListener.OK;
        for (int i = 0; i < listeners.size(); i++) {
            if (((EventListener)listeners.elementAt(i)).handleEvent(event) == EventListener.VETO) {
                result = EventListener.VETO;
            }
        }
        return result;
    }
}
