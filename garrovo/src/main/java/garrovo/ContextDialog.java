/*
 * Base for dialogs bound to one Controller tab. setController links both ways: it sets the
 * controller's contextDialog to this dialog, refreshes the main frame's context-sensitive items
 * and tab status, and makes the controller's cli read-only. When the window closes, the listener
 * added in init undoes that link and makes the cli editable again, unless the dialog was only
 * hidden through setTemporarilyHidden.
 */
package garrovo;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

public abstract class ContextDialog extends JDialog {
    protected boolean temporarilyHidden = false;
    protected Controller controller = null;
    protected boolean busy = false;

    public ContextDialog(Frame owner) {
        super(owner);
        init();
    }

    public ContextDialog(Dialog owner) {
        super(owner);
        init();
    }

    public void init() {
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                if (controller != null && !temporarilyHidden) {
                    controller.contextDialog = null;
                    controller.mainFrame.updateContextSensitiveItems();
                    controller.mainFrame.updateTabStatus(controller);
                    controller.cli.setEditable(true);
                }
            }
        });
    }

    public void setController(Controller controller) {
        this.controller = controller;
        if (controller != null) {
            controller.contextDialog = this;
            controller.mainFrame.updateContextSensitiveItems();
            controller.mainFrame.updateTabStatus(controller);
            controller.cli.setEditable(false);
        }
    }

    public void setTemporarilyHidden(boolean b) {
        temporarilyHidden = b;
        setVisible(!b);
    }

    /**
     * A controller must already be set, since the tab status refresh goes through it.
     */
    public void setBusy(boolean b) {
        busy = b;
        controller.mainFrame.updateTabStatus(controller);
    }

    public boolean isBusy() {
        return busy;
    }

    public abstract ImageIcon getIcon();
}
