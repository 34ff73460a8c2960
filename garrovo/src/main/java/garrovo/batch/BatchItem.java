package garrovo.batch;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * An entry of the Script menu tree: a folder (BatchJobGroup), a remote index (BatchServer) or a
 * script (BatchJobInfo). Each item owns the tree node that holds it as user object, and is the
 * Transferable that is dragged in the organizer tree.
 */
public abstract class BatchItem implements Transferable, Comparable {
    public static DataFlavor flavor = new DataFlavor(BatchItem.class, "BatchItem");

    public String name;
    public DefaultMutableTreeNode treenode = new DefaultMutableTreeNode(this);
    /** Loaded from a remote index: shown read-only and never saved in the local index. */
    public boolean fromurl = false;
    /** The script is named by a URL rather than a local file. */
    public boolean url = false;

    public String getName() {
        return name;
    }

    public String toString() {
        return getName();
    }

    /** Folders come before scripts; then by name, ignoring case. */
    public int compareTo(Object o) {
        BatchItem other = (BatchItem) o;
        boolean group = this instanceof BatchJobGroup;
        if (group != other instanceof BatchJobGroup)
            return group ? -1 : 1;
        String a = getName() == null ? "" : getName();
        String b = other.getName() == null ? "" : other.getName();
        return a.compareToIgnoreCase(b);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { flavor };
    }

    public boolean isDataFlavorSupported(DataFlavor f) {
        return flavor.equals(f);
    }

    public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
        if (!flavor.equals(f))
            throw new UnsupportedFlavorException(f);
        return this;
    }
}
