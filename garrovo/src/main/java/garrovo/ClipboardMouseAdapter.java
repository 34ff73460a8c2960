package garrovo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows a cut/copy/paste popup on text fields when the platform's popup trigger is clicked.
 */
public class ClipboardMouseAdapter extends MouseAdapter {
    private ClipboardPopup popup;

    public ClipboardMouseAdapter() {
        this(null);
    }

    public ClipboardMouseAdapter(ClipboardPopup popup) {
        this.popup = popup;
    }

    public void mousePressed(MouseEvent evt) {
        showPopup(evt);
    }

    public void mouseReleased(MouseEvent evt) {
        showPopup(evt);
    }

    private void showPopup(MouseEvent evt) {
        if (evt.isPopupTrigger()) {
            if (popup == null) popup = new ClipboardPopup();
            popup.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }
}
