/*
 * Base for runnable toolbar buttons with a label, optional tooltip and owning group. Subclasses
 * supply run as the button's action.
 */
package garrovo.commandbutton;

import garrovo.MainFrame;

import java.io.Serializable;

public abstract class UserButton implements Runnable, Serializable {
	static final long serialVersionUID = -751299359639715684L;
	/**
	 * Transient, so a deserialized button has no frame until one is assigned again.
	 */
	protected transient MainFrame mainFrame;
    public String label;
    public String tooltip = null;
    public ButtonCategory group = null;
    
    public void setLabel(String label) { this.label = label; }
    public String getLabel() { return label; }
    public void setToolTip(String s) { tooltip = s; }
    public String getToolTip() { 
        // An empty tooltip is reported as null, the same as none.
        if (tooltip == null || tooltip.length() <= 0)
            return null;
        else
            return tooltip;
    }
    public void setGroup(ButtonCategory group) { this.group = group; }
    /**
     * True by default; subclasses may override it.
     */
    public boolean isSharable() { return true; }
}
