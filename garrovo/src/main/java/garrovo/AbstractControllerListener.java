package garrovo;

/**
 * Controller listener implementation with all methods stubbed out.
 */
public class AbstractControllerListener implements ControllerListener {

    /**
     * Callers subclass this and override only the events they need; every method here does
     * nothing.
     */
    public void commandIssued(Controller c, String command) {
    }

    public void commandComplete(Controller c) {
    }

    public void batchJobDone(Controller c) {
    }

    public void allBatchTargetsCompleted(Controller c) {
    }
}
