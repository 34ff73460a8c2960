package garrovo;

import java.io.FileOutputStream;

/**
 * internal object used to keep track of unique files (logged sessions)
 */

public class UniqueFile {
    /**
     * Pairs the log file name with its open stream; whoever creates it owns closing fos.
     */
    public String filename;
    public FileOutputStream fos;
    
    public UniqueFile(String filename, FileOutputStream fos) {
        this.filename = filename;
        this.fos = fos;
    }
}
