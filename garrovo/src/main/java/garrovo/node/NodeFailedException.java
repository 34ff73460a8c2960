package garrovo.node;

/**
 * <P> Title: GarroVo </P>
 * <P> Description: This class is a more general exception to indicate that the node experienced an error
 * which forces it to stop executing whatever its currently doing.   Typically this will involve some problems
 * either with the node itself, or the connection channel
 */
public class NodeFailedException extends NodeException {
    /**
     * A subtype of NodeException for failures that stop the node's current action.
     */
    public NodeFailedException() {
    }

    public NodeFailedException(String s) {
        super(s);
    }

    public NodeFailedException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
