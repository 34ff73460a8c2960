package garrovo.commandbutton;

import garrovo.node.NodeManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/** 
 * TableModel that displays all available ButtonGroups
 */
public class ButtonGroupTableModel extends AbstractTableModel {

	/** store information about a buttongroup */
	private Vector groups = new Vector();

	/** local user name */
	private String user;
	
	/**
	 * Lists files in buttonfolder that start with the user name and end in .btn. A file that
	 * cannot be read or deserialized is skipped, so it gives no row.
	 */
	public ButtonGroupTableModel(File buttonfolder, String username) {
		user = username;

		/** get all relevant button group files */
		File[] files = buttonfolder.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.getName().endsWith(".btn") && pathname.getName().startsWith(user)) {
					return true;
				}
				return false;
			}
		});

		// listFiles returns null when the folder is missing or unreadable; that counts as no
		// groups.
		if (files == null) {
			files = new File[0];
		}

		/** read the buttongroup data to get the group name and other infos */
		for (int i = 0; i < files.length; i++) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(files[i]));
				ButtonCategory cat = (ButtonCategory) in.readObject();
		
				GroupInfo gi = new GroupInfo();

				gi.name = cat.name;

				/** check if we have a nodetype category */
				if (cat instanceof NodeTypeCategory) {
					gi.type = GroupInfo.NODETYPE;

					/** try to read the node type from the filename */
					String name = files[i].getName();

					try {
						// For "user_x_3_7.btn", index1 is the second '_', index2 the third and
						// index3 the '.', giving nodetype 3 and subtype 7. Any parse failure
						// leaves context "".
						int index1 = name.indexOf('_', name.indexOf('_') + 1);
						int index2 = name.indexOf('_', index1 + 1);
						int index3 = name.indexOf('.', index2 + 1);

						int nodetype = Integer.parseInt(name.substring(index1 + 1, index2));
						int subtype = Integer.parseInt(name.substring(index2 + 1, index3));

						gi.context = NodeManager.getShortNodeTypeString(nodetype, subtype);
					} catch (Exception ex) {}
				} else if (cat instanceof NodeCategory) { /** otherwise we have a node */
					gi.type = GroupInfo.NODE;

					/** try to read the node from the filename */
					String name = files[i].getName();

					try {
						// For "user_x_node1.btn" the context is "node1". A name with fewer than
						// two underscores keeps context "".
						int index1 = name.indexOf('_', name.indexOf('_') + 1);

						if (index1 != -1) {
							int index2 = name.indexOf('.', index1 + 1);

							gi.context = name.substring(index1 + 1, index2);
						}
					} catch (Exception ex) {}
				}

				// A category of neither subtype keeps type GENERAL and an empty context.
				groups.add(gi);

				in.close();
			} catch (ClassNotFoundException cnfe) {
			} catch (IOException e) {
			}
		}

		/** sort the entries */
		Collections.sort(groups);
	}


	
	public int getColumnCount() {
		return 2;
	}

	public int getRowCount() {
		return groups.size();
	}

	public Object getValueAt(int row, int col) {
		GroupInfo gi = (GroupInfo) groups.get(row);

		switch (col) {
			case 0:
				// Context-sensitive groups show a fixed label instead of their stored name.
				switch (gi.type) {
					case GroupInfo.NODETYPE:
						return "Current Type";
					case GroupInfo.NODE:
						return "Current Device";
					case GroupInfo.GENERAL:
						return gi.name;
				}

				break;
			case 1:
				return gi.context;
		}

		return null;
	}

	public String getColumnName(int col) {
		switch (col) {
			case 0:
				return "Group Name";
			case 1:
				return "Context";
		}

		return null;
	}

	/**
	 * Used to store information about a buttongroup
	 */
	private class GroupInfo implements Comparable {

		/** buttongroup is context sensitive */
		public static final int NODETYPE = 0;
		/** buttongroup is context sensitive */
		public static final int NODE = 1;
		/** buttongroup is context insensitive */
		public static final int GENERAL = 2;

		/** group name */
		String name = null;
		/** general, node, nodetype */
		int type = GENERAL;


		/** extra infos that could be displayed */
		String context = "";

		/**
		 * Ordering is descending: GENERAL before NODE before NODETYPE, then context in reverse
		 * case-insensitive order.
		 */
		public int compareTo(Object o) {
			try {
				GroupInfo other = (GroupInfo)o;

				if (other.type < type) {
					return -1;
				} else if (other.type > type) {
					return 1;
				} else {
					try {
						return other.context.compareToIgnoreCase(context);
					} catch (NullPointerException npe) {
						return -1;
					}
				}
			} catch (Exception e) {
				return -1;
			}
		}
	}
}
