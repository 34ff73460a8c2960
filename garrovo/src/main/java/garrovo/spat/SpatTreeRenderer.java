/*
 * Draws every SPAT tree row with one reused opaque label: the row's SpatTreeLeaf type picks one of
 * five icons loaded once in the constructor, the text comes from the node, and selection swaps the
 * colours. The same label instance is returned for each row.
 */
package garrovo.spat;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class SpatTreeRenderer extends JLabel implements TreeCellRenderer {
	private ImageIcon folderIcon;
	private ImageIcon localIcon;
	private ImageIcon moduleIcon;
	private ImageIcon serverIcon;
	private ImageIcon txtIcon;
	private Color selcolor;
	
	public SpatTreeRenderer() {
		super();
		folderIcon = new ImageIcon(getClass().getResource("/garrovo/images/Folder16.gif"));
		localIcon = new ImageIcon(getClass().getResource("/garrovo/images/Host16.gif"));
		moduleIcon = new ImageIcon(getClass().getResource("/garrovo/images/spatlog.gif"));
		serverIcon = new ImageIcon(getClass().getResource("/garrovo/images/Server16.gif"));
		txtIcon = new ImageIcon(getClass().getResource("/garrovo/images/Log.gif"));
		selcolor = new Color(10,36,106);
		// Opaque is needed for the background colour set per row to be painted.
		setOpaque(true);
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value,
		                                          boolean sel, boolean expanded, boolean leaf,
		                                          int row, boolean hasFocus) {
		// Assumes every node is a DefaultMutableTreeNode holding a SpatTreeLeaf; anything else
		// throws ClassCastException here.
		SpatTreeLeaf spatnode = (SpatTreeLeaf)((DefaultMutableTreeNode)value).getUserObject();
		// With no user object nothing is reset, so the label keeps the previous row's icon, text
		// and colours; an unrecognised type likewise keeps the previous icon.
		if (spatnode != null) {
			switch (spatnode.type) {
				case SpatTreeLeaf.SPAT_LOCAL_ROOT: setIcon(localIcon); break;
				case SpatTreeLeaf.SPAT_SERVER_ROOT: setIcon(serverIcon); break;
				case SpatTreeLeaf.SPAT_DIR: setIcon(folderIcon); break;
				case SpatTreeLeaf.SPAT_MODULE: setIcon(moduleIcon); break;
				case SpatTreeLeaf.TEXT_FILE: setIcon(txtIcon); break;
			}
			setText(value.toString());
			if (sel) {
				setBackground(selcolor);
				setForeground(Color.white);
			} else {
				setBackground(tree.getBackground());
				setForeground(Color.black);
			}
		}
		return this;
	}
	
}
