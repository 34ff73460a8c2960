package garrovo.node;

/**
 * <P> Title: GarroVo </P>
 * <P> Description: This class is a nore general exception to indicate that the node experienced an error
 * which forces it to stop executing whatever its currently doing.   Typically this will involve some problems
 * either with the node itself, or the connection channel
 */
public class NodeException extends Exception {
    /**
     * Thrown when a node must stop its current action, usually because of the device or the
     * channel.
     */
    public NodeException() {
    }

    public NodeException(String s) {
        super(s);
    }

    public NodeException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
