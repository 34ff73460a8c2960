package garrovo.hyperlink;

/**
 * The Class HyperlinkAction.
 */
public class HyperlinkAction
{
    
    /** The label. */
    public String label;
    
    /** The command. */
    public String command;

    /**
     * Instantiates a new hyperlink action.
     */
    public HyperlinkAction() {}

    /**
     * Instantiates a new hyperlink action.
     *
     * @param label the label
     * @param command the command
     */
    public HyperlinkAction(String label, String command)
    {
        this.label=label;
        this.command=command;
    }
}
