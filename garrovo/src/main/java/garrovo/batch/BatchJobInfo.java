package garrovo.batch;

import java.awt.datatransfer.DataFlavor;

/**
 * A script entry of the Script menu: its name, file (or URL) and flags.
 */
public class BatchJobInfo extends BatchItem {
    public String filename;
    public boolean enabled = true;
    /** Listed at startup in the terminal. */
    public boolean startup = false;
    /** Run through the target chooser. */
    public boolean targets = false;
    public String targetTitle;

    public BatchJobInfo() {
    }

    public BatchJobInfo(String name, String filename) {
        this.name = name;
        this.filename = filename;
    }

    /** A script takes no children, so nothing can be dropped on it. */
    public boolean isDataFlavorSupported(DataFlavor f) {
        return false;
    }

    public boolean equals(Object o) {
        if (!(o instanceof BatchJobInfo))
            return false;
        BatchJobInfo other = (BatchJobInfo) o;
        return filename == null ? other.filename == null : filename.equals(other.filename);
    }

    public int hashCode() {
        return filename == null ? 0 : filename.hashCode();
    }
}
