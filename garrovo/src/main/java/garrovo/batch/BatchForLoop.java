package garrovo.batch;

/**
 * An open "for" loop of a batch job: the line to return to, the loop variable and its range.
 */
public class BatchForLoop {
    public int lineNumber;
    public String var;
    public int start;
    public int end;
    public int step;

    public BatchForLoop(int lineNumber, String var, int start, int end, int step) {
        this.lineNumber = lineNumber;
        this.var = var;
        this.start = start;
        this.end = end;
        this.step = step;
    }
}
