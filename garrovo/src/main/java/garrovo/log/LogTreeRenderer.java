package garrovo.log;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws the Log Viewer tree: days as folders, and each log with the icon of its type.
 */
public class LogTreeRenderer extends DefaultTreeCellRenderer {
	private ImageIcon dayIcon = new ImageIcon(getClass().getResource("/garrovo/images/Folder16.gif"));
	private ImageIcon logIcon = new ImageIcon(getClass().getResource("/garrovo/images/Log16.gif"));
	private ImageIcon alarmIcon = new ImageIcon(getClass().getResource("/garrovo/images/bangicon.gif"));
	private ImageIcon spatIcon = new ImageIcon(getClass().getResource("/garrovo/images/spatlog.gif"));
	private ImageIcon watchIcon = new ImageIcon(getClass().getResource("/garrovo/images/watch16.gif"));
	private ImageIcon fileIcon = new ImageIcon(getClass().getResource("/garrovo/images/File.gif"));

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		Object o = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
		if (o instanceof LogTreeLeaf) {
			switch (((LogTreeLeaf) o).type) {
				case 3:
					setIcon(dayIcon);
					break;
				case 4:
					setIcon(alarmIcon);
					break;
				case 5:
					setIcon(spatIcon);
					break;
				case 6:
					setIcon(watchIcon);
					break;
				case 0:
				case 8:
					setIcon(fileIcon);
					break;
				default:
					setIcon(logIcon);
			}
		}
		return this;
	}
}
