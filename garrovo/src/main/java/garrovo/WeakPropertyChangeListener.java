package garrovo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

/**
 * Passes a controller's property changes on to a listener it holds only weakly; once the
 * listener is gone, the wrapper takes itself off the controller.
 */
public class WeakPropertyChangeListener implements PropertyChangeListener {
    private WeakReference listenerRef;
    private Controller controller;

    public WeakPropertyChangeListener(PropertyChangeListener listener, Controller controller) {
        listenerRef = new WeakReference(listener);
        this.controller = controller;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        PropertyChangeListener listener = (PropertyChangeListener) listenerRef.get();
        if (listener == null) controller.pcs.removePropertyChangeListener(this);
        else listener.propertyChange(evt);
    }
}
