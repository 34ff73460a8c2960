/*
 * Draws each node of a batch job tree as a label whose icon depends on the node's BatchItem type.
 * Groups get an open or closed folder, servers a server icon, and other items a web or file icon
 * according to their url flag.
 */
package garrovo.batch;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class BatchJobRenderer extends JLabel implements TreeCellRenderer {
    private ImageIcon treeOpenIcon = new ImageIcon(getClass().getResource("/garrovo/images/TreeOpen.gif"));
    private ImageIcon treeClosedIcon = new ImageIcon(getClass().getResource("/garrovo/images/TreeClosed.gif"));
    private ImageIcon fileIcon = new ImageIcon(getClass().getResource("/garrovo/images/File.gif"));
    private ImageIcon urlIcon = new ImageIcon(getClass().getResource("/garrovo/images/WebComponent16.gif"));
    private ImageIcon serverIcon = new ImageIcon(getClass().getResource("/garrovo/images/RemoteFolder.gif"));
	private Color selcolor = new Color(204,204,255);

    public BatchJobRenderer() {
	super();
    // A JLabel is transparent by default, so without this the selection background would not show.
    this.setOpaque(true);
    }

    public Component getTreeCellRendererComponent(JTree tree,Object value,boolean sel,boolean expanded,boolean leaf, int row,boolean hasFocus) {
        // Each node must be a DefaultMutableTreeNode holding a BatchItem, or a ClassCastException
        // follows.
        BatchItem item = (BatchItem) ((DefaultMutableTreeNode)value).getUserObject();
	// The class is compared exactly, so subclasses of BatchJobGroup or BatchServer fall through to
	// the file or URL branch.
	if (item.getClass()==BatchJobGroup.class) {
	    if (expanded)
                this.setIcon(treeOpenIcon);
	    else
		this.setIcon(treeClosedIcon);
	}
	else if(item.getClass()==BatchServer.class){
		this.setIcon(serverIcon);
	}
	else {
	    if (item.url)
			this.setIcon(urlIcon);
	    else
			this.setIcon(fileIcon);
	}

        this.setText(value.toString());

        if (sel)
            this.setBackground(selcolor);
		else
			setBackground(tree.getBackground());

        // The same label is returned for every cell, so icon, text and background are set on each
        // call.
        return this;
    }
}
