package garrovo.log;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The tree of the Log Viewer; each log shows its file path as a tool tip.
 */
public class LogTree extends JTree {

	public LogTree(LogFrame logFrame) {
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	public String getToolTipText(MouseEvent evt) {
		TreePath path = getPathForLocation(evt.getX(), evt.getY());
		if (path == null) return null;
		Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (o instanceof LogTreeLeaf && ((LogTreeLeaf) o).file != null)
			return ((LogTreeLeaf) o).file.getAbsolutePath();
		return null;
	}
}
