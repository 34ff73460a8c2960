/*
 * Shows a dialog for editing a tree of script items (jobs, folders and remote servers) whose root
 * is the BatchJobGroup passed in, displayed through a BatchTree. Every selection change re-enables
 * or disables the buttons according to the selected item's exact class and its fromurl and url
 * flags. The buttons and a double-click lead to property dialogs, to add and delete calls on the
 * BatchTree, to ZIP import and export on a group, or to a text editor for a job's file. On close,
 * the parent frame rebuilds its script menu and the root group is saved to batchindex.xml in the
 * Batch folder under the working directory; if that save fails, the user can cancel to keep the
 * dialog open.
 */
package garrovo.batch;

import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.texteditor.TextEditorDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

// organizes batch scripts, groups, and servers
public class BatchOrganizerDialog extends JDialog {
	/**
	 * Root of the tree shown here. The BatchTree is built from it, and closeDialog saves it.
	 */
	BatchJobGroup group;
	/**
	 * Owner of every child dialog, the source of frameManager for the editor, and the frame whose
	 * script menu is rebuilt on close.
	 */
	private MainFrame parent;

	/**
	 * initComponents must run before the listeners are attached, because batchTree is created
	 * there.
	 */
	public BatchOrganizerDialog(MainFrame parent, boolean modal, BatchJobGroup group) {
		super(parent, modal);

		this.parent = parent;
		this.group = group;

		initComponents();

		// Every selection change re-runs batchSelectionChanged, so button states always follow the
		// selected item.
		batchTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				batchSelectionChanged(e);
			}
		});

		// double click an item to show its properties
		MouseListener ml = new MouseAdapter() {
			// getRowForLocation returns -1 when the click falls outside every row, and in that
			// case selPath would be null, so the row check protects the cast below. The user
			// object is assumed to be a BatchItem.
			public void mousePressed(MouseEvent e) {
				int selRow = batchTree.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = batchTree.getPathForLocation(e.getX(), e.getY());
				if (selRow != -1) {
					if (e.getClickCount() == 2) {
						showProperties((BatchItem) ((DefaultMutableTreeNode) selPath.getLastPathComponent()).getUserObject());
						e.consume();
					}
				}
			}
		};
		batchTree.addMouseListener(ml);
		// A toggle count of 3 stops a double-click from expanding or collapsing a node, leaving
		// double-click free to open properties.
		batchTree.setToggleClickCount(3);

		// This overrides the setRootVisible(false) in initComponents. Selecting row 0 (the root)
		// fires the selection listener, which gives the buttons their first states.
		batchTree.setRootVisible(true);
		batchTree.setSelectionInterval(0, 0);

		setLocationRelativeTo(parent);
		// Pressing Enter in the dialog activates Properties.
		getRootPane().setDefaultButton(propertiesButton);
	} // constructor for BatchOrganizerDialog

	// shows the properties of an item
	public void showProperties(BatchItem batchitem) {
		// Dispatch compares exact classes with getClass() ==, so a subclass of these types matches
		// no branch and nothing happens. The job and server branches call nodeChanged after their
		// modal dialog returns, so the tree redraws the node with any edited values.
		if (batchitem == null) {
			return;
		} else if (batchitem.getClass() == BatchJobInfo.class) {
			BatchPropertiesDialog bpd = new BatchPropertiesDialog(parent, true, (BatchJobInfo) batchitem);
			bpd.show();
			((DefaultTreeModel) batchTree.getModel()).nodeChanged(batchitem.treenode);
		} else if (batchitem.getClass() == BatchJobGroup.class && !batchitem.fromurl) {
			// Only local folders (fromurl false) can be renamed. showInputDialog returns null on
			// Cancel, which leaves the name unchanged, while an empty entry is accepted as a name.
			Object value = JOptionPane.showInputDialog(this, "Script Folder:", "Folder Properties", JOptionPane.PLAIN_MESSAGE, null, null, ((BatchJobGroup) batchitem).name);
			if (value != null) {
				((BatchJobGroup) batchitem).name = value.toString();
				((DefaultTreeModel) batchTree.getModel()).nodeChanged(batchitem.treenode);
			}
		} else if (batchitem.getClass() == BatchServer.class) {
			BatchServerDialog bsd = new BatchServerDialog(parent, true, (BatchServer) batchitem);
			bsd.show();
			((DefaultTreeModel) batchTree.getModel()).nodeChanged(batchitem.treenode);
		}
	} // showProperties

	// called when the selection of jobs changes
	public void batchSelectionChanged(TreeSelectionEvent e) {
		// get the selected node
		TreePath path = e.getPath();
		// Stays null when the event has no path, and every enable test below checks this first.
		BatchItem batchitem = null;
		if (path != null) {
			batchitem = (BatchItem) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		} // if
		// enable/disable controls
		addJobButton.setEnabled(path != null && batchitem != null && batchitem.getClass() == BatchJobGroup.class && !batchitem.fromurl);
		addFolderButton.setEnabled(path != null && batchitem != null && batchitem.getClass() == BatchJobGroup.class && !batchitem.fromurl);
		addServerButton.setEnabled(path != null && batchitem != null && batchitem.getClass() == BatchJobGroup.class && !batchitem.fromurl);
		propertiesButton.setEnabled(path != null && batchitem != null);
		importButton.setEnabled(path != null && batchitem != null && batchitem.getClass() == BatchJobGroup.class && !batchitem.fromurl);
		exportButton.setEnabled(path != null && batchitem != null && batchitem.getClass() == BatchJobGroup.class && !batchitem.fromurl);
		deleteButton.setEnabled(path != null && batchitem != null && !batchitem.fromurl);
		editButton.setEnabled(path != null && batchitem != null && batchitem.getClass() == BatchJobInfo.class && !batchitem.fromurl && !batchitem.url);
	} // batchSelectionChanged

	/**
	 * Builds the layout: six action buttons in a grid at the top (GridLayout(2, 0) with six
	 * buttons gives 2 rows of 3), the tree in the center, Properties and Edit at the bottom left,
	 * and Close at the bottom right.
	 */
	private void initComponents() {

		jPanel1 = new JPanel();
		jScrollPane1 = new JScrollPane();
                // The tree is declared as a JTree but is always a BatchTree, which is why the
                // handlers cast it.
                batchTree = new BatchTree(group);
		jPanel2 = new JPanel();
		jPanel4 = new JPanel();
		propertiesButton = new JButton();
		jSeparator1 = new JSeparator();
		editButton = new JButton();
		closeButton = new JButton();
		jPanel5 = new JPanel();
		jPanel3 = new JPanel();
		addJobButton = new JButton();
		addFolderButton = new JButton();
		addServerButton = new JButton();
		importButton = new JButton();
		exportButton = new JButton();
		deleteButton = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Organize Script Menu");
		// The window close box goes through closeDialog too, so the menu rebuild and the save also
		// happen on that path.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});

		jPanel1.setLayout(new BorderLayout(0, 10));

		jPanel1.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		// pack() uses this preferred size, so the tree area starts at 400 by 200 pixels.
		jScrollPane1.setPreferredSize(new Dimension(400, 200));
    // Hidden here, but the constructor shows the root again once this method returns.
    batchTree.setRootVisible(false);
		jScrollPane1.setViewportView(batchTree);

		jPanel1.add(jScrollPane1, BorderLayout.CENTER);

		jPanel2.setLayout(new BorderLayout());

		jPanel4.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		propertiesButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Preferences16.gif")));
		propertiesButton.setMnemonic('p');
		propertiesButton.setText("Properties");
		propertiesButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				propertiesButtonActionPerformed(evt);
			}
		});

		jPanel4.add(propertiesButton);

		jSeparator1.setPreferredSize(new Dimension(5, 0));
		jPanel4.add(jSeparator1);

		editButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif")));
		editButton.setMnemonic('e');
		editButton.setText("Edit");
		editButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				editButtonActionPerformed(evt);
			}
		});

		jPanel4.add(editButton);

		jPanel2.add(jPanel4, BorderLayout.WEST);

		closeButton.setMnemonic('c');
		closeButton.setText("Close");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeButtonActionPerformed(evt);
			}
		});

		jPanel2.add(closeButton, BorderLayout.EAST);

		jPanel1.add(jPanel2, BorderLayout.SOUTH);

		jPanel5.setLayout(new BorderLayout(5, 0));

		jPanel3.setLayout(new GridLayout(2, 0, 2, 2));

		addJobButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/New16.gif")));
		addJobButton.setMnemonic('j');
		addJobButton.setText("Add Script");
		addJobButton.setMargin(new Insets(2, 2, 2, 2));
		addJobButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addJobButtonActionPerformed(evt);
			}
		});

		jPanel3.add(addJobButton);

		addFolderButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/NewFolder.gif")));
		addFolderButton.setMnemonic('f');
		addFolderButton.setText("Folder");
		addFolderButton.setMargin(new Insets(2, 2, 2, 2));
		addFolderButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addFolderButtonActionPerformed(evt);
			}
		});

		jPanel3.add(addFolderButton);

		addServerButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/RemoteFolder.gif")));
		addServerButton.setMnemonic('r');
		addServerButton.setText("Remote Folder");
		addServerButton.setMargin(new Insets(2, 2, 2, 2));
		addServerButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addServerButtonActionPerformed(evt);
			}
		});

		jPanel3.add(addServerButton);

		importButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Import16.gif")));
		importButton.setMnemonic('i');
		importButton.setText("Import");
		importButton.setMargin(new Insets(2, 2, 2, 2));
		importButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				importButtonActionPerformed(evt);
			}
		});

		jPanel3.add(importButton);

		exportButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Export16.gif")));
		exportButton.setMnemonic('x');
		exportButton.setText("Export");
		exportButton.setMargin(new Insets(2, 2, 2, 2));
		exportButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportButtonActionPerformed(evt);
			}
		});

		jPanel3.add(exportButton);

		deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
		deleteButton.setMnemonic('d');
		deleteButton.setText("Delete");
		deleteButton.setMargin(new Insets(2, 2, 2, 2));
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteButtonActionPerformed(evt);
			}
		});

		jPanel3.add(deleteButton);

		jPanel5.add(jPanel3, BorderLayout.CENTER);

		jPanel1.add(jPanel5, BorderLayout.NORTH);

		getContentPane().add(jPanel1, BorderLayout.CENTER);

		// Sizes the dialog to its components' preferred sizes. The constructor centers the dialog
		// only after this call, so centering uses the packed size.
		pack();
	}//GEN-END:initComponents

	private void editButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editButtonActionPerformed
	{//GEN-HEADEREND:event_editButtonActionPerformed
		// Opens the selected job's file, taken from its filename field, in a modal text editor. If
		// the selection is not a job, the method returns without doing anything.
		BatchItem selectednode = ((BatchTree) batchTree).getSelectedNode();
		if ((selectednode.getClass() != BatchJobInfo.class))
			return;
		TextEditorDialog editor = new TextEditorDialog(parent, true, new File(((BatchJobInfo) selectednode).filename), parent.frameManager);
		editor.setTitle("CLI*manager Text Editor");
		editor.show();
	}//GEN-LAST:event_editButtonActionPerformed

	private void exportButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_exportButtonActionPerformed
	{//GEN-HEADEREND:event_exportButtonActionPerformed
		// Export works only on a folder and passes that same folder as both the receiver and the
		// argument of exportToZip.
		BatchItem parentnode = ((BatchTree) batchTree).getSelectedNode();

		if (parentnode == null || parentnode.getClass() != BatchJobGroup.class)
			return;

		JFileChooser chooser = new JFileChooser();
		// Accepts directories so the user can browse into them, plus any name ending in .zip in
		// any letter case.
		javax.swing.filechooser.FileFilter zipfilter = new javax.swing.filechooser.FileFilter() {
			public boolean accept(File f) {
				String fileName = f.getName();
				return f.isDirectory() || (fileName.toLowerCase().endsWith(".zip"));
			}

			public String getDescription() {
				return "ZIP Files (*.zip)";
			}
		}; // zipfilter
		chooser.addChoosableFileFilter(zipfilter);
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setDialogTitle("Export Scripts to Archive...");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int returnVal = chooser.showDialog(this, "Export");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				File selectedFile = chooser.getSelectedFile();
				String filename = selectedFile.getAbsolutePath();

				// The .zip extension is added only while the ZIP filter is active: "scripts"
				// becomes "scripts.zip", while "scripts.zip" stays unchanged. The check is
				// case-sensitive.
				if (chooser.getFileFilter() == zipfilter) {
					if (!filename.endsWith(".zip"))
						filename += ".zip";
					selectedFile = new File(filename);
				}

				// The short-circuit means the overwrite question appears only when the target
				// already exists. Answering No skips the export without any message.
				if (!selectedFile.exists() || JOptionPane.showConfirmDialog(this, "The export file already exists:\n" + selectedFile.getAbsolutePath() + "\n\nDo you want to overwrite it?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					((BatchJobGroup) parentnode).exportToZip(selectedFile, (BatchJobGroup) parentnode);
				}
			} catch (Exception e) {
				// Any exception from the export is reported with its message, and the dialog stays
				// open.
				JOptionPane.showMessageDialog(this, "Failed export to file.\n" + e.getMessage(), "Export Failed", JOptionPane.ERROR_MESSAGE);
			} // try/catch
		} // if it's ok
	}//GEN-LAST:event_exportButtonActionPerformed

	private void importButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_importButtonActionPerformed
	{//GEN-HEADEREND:event_importButtonActionPerformed
		// Import runs into the selected local folder. The Batch folder under the working directory
		// is passed to importFromZip together with the archive.
		BatchItem parentnode = ((BatchTree) batchTree).getSelectedNode();

		if (parentnode == null || parentnode.getClass() != BatchJobGroup.class)
			return;

		JFileChooser chooser = new JFileChooser();
		javax.swing.filechooser.FileFilter filter = new javax.swing.filechooser.FileFilter() {
			public boolean accept(File f) {
				String fileName = f.getName();
				return f.isDirectory() || (fileName.toLowerCase().endsWith(".zip"));
			}

			public String getDescription() {
				return "ZIP Files (*.zip)";
			}
		}; // filter
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Import Scripts from Archive...");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int returnVal = chooser.showDialog(this, "Import");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
				File selectedFile = chooser.getSelectedFile();
				try {
					((BatchJobGroup) parentnode).importFromZip(selectedFile, new File(MainOptions.workingDirectory, "Batch"));
					((BatchTree) batchTree).reload((BatchJobGroup) parentnode);
					// parentnode's toString supplies the folder label shown in the message.
					JOptionPane.showMessageDialog(this, "Script information has been imported into \"" + parentnode + "\".\n", "Import Successful", JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, "Failed to import from file.\n" + e.getMessage(), "Import Failed", JOptionPane.ERROR_MESSAGE);
				} // try/catch
		} // if it's ok
	}//GEN-LAST:event_importButtonActionPerformed

	private void addServerButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_addServerButtonActionPerformed
	{//GEN-HEADEREND:event_addServerButtonActionPerformed
		BatchServerDialog bsd = new BatchServerDialog(parent, true);
		bsd.show();
		// A cancelled dialog or a null server adds nothing. load() runs before the server is added
		// to the tree.
		if (!bsd.canceled) {
			BatchServer server = bsd.getServer();
			if (server != null) {
				server.load();
				((BatchTree) batchTree).add(server);
				// The selection path is read from treenode after the add call, so that order must
				// be kept. Selecting the new node also refreshes the buttons through the selection
				// listener.
				batchTree.setSelectionPath(new TreePath(server.treenode.getPath()));
			}
		}
	}//GEN-LAST:event_addServerButtonActionPerformed

	private void addFolderButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_addFolderButtonActionPerformed
	{//GEN-HEADEREND:event_addFolderButtonActionPerformed
		// Cancel returns null and creates nothing. An empty name still creates a folder.
		Object value = JOptionPane.showInputDialog(this, "Enter a name for the new script folder:", "Folder Properties", JOptionPane.PLAIN_MESSAGE);
		if (value != null) {
			// This local variable hides the group field. The new folder is handed to
			// BatchTree.add, and the root field is not touched directly.
			BatchJobGroup group = new BatchJobGroup(value.toString());
			((BatchTree) batchTree).add(group);
			batchTree.setSelectionPath(new TreePath(group.treenode.getPath()));
		}
	}//GEN-LAST:event_addFolderButtonActionPerformed

	private void addJobButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_addJobButtonActionPerformed
	{//GEN-HEADEREND:event_addJobButtonActionPerformed
		BatchPropertiesDialog bpd = new BatchPropertiesDialog(parent, true);
		bpd.show();
		// A null job means nothing is added. Otherwise the new job is added and selected, as for
		// servers.
		BatchJobInfo job = bpd.getJob();
		if (job != null) {
			((BatchTree) batchTree).add(job);
			batchTree.setSelectionPath(new TreePath(job.treenode.getPath()));
		}
	}//GEN-LAST:event_addJobButtonActionPerformed

	private void propertiesButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_propertiesButtonActionPerformed
	{//GEN-HEADEREND:event_propertiesButtonActionPerformed
		// The Properties button and a double-click both go through showProperties, so they behave
		// the same way.
		showProperties(((BatchTree) batchTree).getSelectedNode());
	}//GEN-LAST:event_propertiesButtonActionPerformed

	private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_deleteButtonActionPerformed
	{//GEN-HEADEREND:event_deleteButtonActionPerformed
		// Deletion happens only after a Yes answer, and it applies to whatever node is currently
		// selected.
		if (JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this item from the Script menu?", "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			((BatchTree) batchTree).delete(((BatchTree) batchTree).getSelectedNode());
		}
	}//GEN-LAST:event_deleteButtonActionPerformed

	private void closeButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_closeButtonActionPerformed
	{//GEN-HEADEREND:event_closeButtonActionPerformed
		// The Close button passes a null event, so closeDialog must not depend on its argument.
		closeDialog(null);
	}//GEN-LAST:event_closeButtonActionPerformed

	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent evt)//GEN-FIRST:event_closeDialog
	{//GEN-HEADEREND:event_closeDialog
		// The parent's menu is rebuilt from the current tree before the save is attempted, so the
		// menu reflects edits even when saving fails.
		parent.addBatchMenuItems();

		try {
			// Writes the whole root group, not only the selected branch, to batchindex.xml in the
			// Batch folder.
			group.save(new File(new File(MainOptions.workingDirectory, "Batch"), "batchindex.xml"));
		} catch (java.io.IOException e) {
			// Cancel returns and keeps the dialog open for another try. OK, or closing the message
			// box, goes on to hide and dispose the dialog without saving.
			if (JOptionPane.showConfirmDialog(this, "Unable to save your script settings:\n" + e.getMessage(), "Script Settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.CANCEL_OPTION)
				return;
		}

		// Hides the dialog and then releases its window resources.
		setVisible(false);
		dispose();
	}//GEN-LAST:event_closeDialog

	private javax.swing.JButton deleteButton;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel2;
	/**
	 * Declared as a JTree but always holds a BatchTree, so the handlers must keep their casts.
	 */
	private javax.swing.JTree batchTree;
	private javax.swing.JButton importButton;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JButton addJobButton;
	private javax.swing.JButton editButton;
	private javax.swing.JButton addServerButton;
	private javax.swing.JButton closeButton;
	private javax.swing.JButton exportButton;
	private javax.swing.JButton propertiesButton;
	private javax.swing.JButton addFolderButton;
	// End of variables declaration//GEN-END:variables

}
// class BatchOrganizerDialog
