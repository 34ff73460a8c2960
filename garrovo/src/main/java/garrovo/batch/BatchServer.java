package garrovo.batch;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Root of a remote script tree, loaded from the index at url. Its display name falls back to the
 * URL.
 */
public class BatchServer extends BatchJobGroup
{
    public String url;
    public boolean enabled = true;

    public BatchServer()
    {
        name = null;
    }

    public BatchServer(String name, String url)
    {
        this.name = name;
        this.url = url;
    }

    public void load()
    {
        // Clears the old children first, so calling load() again replaces the tree instead of
        // adding to it.
        treenode.removeAllChildren();
        BatchJobGroup newgroup = new BatchJobGroup(name);
        newgroup.load(url, false);

        // attempt to clean up -- load() is going to put a root group inside
        // this root group, which makes it especially ugly
        if (newgroup.treenode.getChildCount() > 0)
        {
            // Takes its name from the nested root group that load() creates.
            name = ((BatchItem) ((DefaultMutableTreeNode) newgroup.treenode.getChildAt(0)
                    ).getUserObject()).toString();
            int count;
            if ((count = newgroup.treenode.getChildAt(0).getChildCount()) > 0)
            {
                // Each add() moves the first child from the nested group into this node, which
                // removes it from the source. So index 0 is always the next one, and count is read
                // before the loop starts.
                for (int i = 0; i < count; i++)
                {
                    treenode.add((DefaultMutableTreeNode) newgroup.treenode
                            .getChildAt(0).getChildAt(0));
                }
            }
        }
    }

    /**
     * Only the URL is required; the name may be empty.
     */
    public boolean isValid()
    {
        return url != null;
    }

    /*
     * Falls back to the URL when no name is set.
     */
    public String getName()
    {
        if (name == null || name.trim().length() == 0)
        {
            return url;
        }
        else
        {
            return name;
        }
    }

    public String toString()
    {
        return getName();
    }
}
