/*
 * Callbacks a Controller can notify about issued commands, completed commands and batch job
 * progress.
 */
package garrovo;

public interface ControllerListener {

    public void commandIssued(Controller c, String command);
    public void commandComplete(Controller c);
    public void batchJobDone(Controller c);
    public void allBatchTargetsCompleted(Controller c);

}
