package garrovo.batch;

/**
 * Listener for events of a running batch job. Subclasses override only what they need.
 */
public abstract class BatchJobListener {
    public void returnValueChanged(String nodename, String varname, String varvalue) {
    }

    public void relatedJobAdded(BatchJobInfo job) {
    }

    public void targetTitleChanged(String title) {
    }
}
