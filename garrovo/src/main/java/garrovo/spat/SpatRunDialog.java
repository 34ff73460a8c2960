/*
 * Lets the user pick target nodes and a SPAT module or text file from a local directory tree, then
 * runs it by sending a command to the main frame's controller and closing. The node names live in
 * a list model, seeded from the main frame's selected nodes and extended by a node chooser or a
 * recent-connections combo box. A tree model mirrors the configured module directory on disk and
 * is rebuilt from preferences whenever settings are reloaded. The tree selection drives which of
 * the Folder, New, Edit, Delete and Start buttons are enabled, and those buttons create, edit or
 * delete files on disk and patch the tree to match. Widgets are built lazily by getters, so
 * initialize must run before loadSettings, which reads several of them.
 */
package garrovo.spat;

import garrovo.HelpFramePlain;
import garrovo.MainFrame;
import garrovo.NodeChooser;
import garrovo.SessionInfo;
import garrovo.commandbutton.CommandButton;
import garrovo.commandbutton.CommandButtonListener;
import garrovo.commandbutton.CommandButtonPanel;
import garrovo.commandbutton.ScriptButton;
import garrovo.commandbutton.UserButton;
import garrovo.node.NodeInfo;
import garrovo.texteditor.TextEditorFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Modal or modeless dialog whose node list and module tree together decide the command that
 * startSpat issues; most widget fields stay null until their getter first runs during initialize.
 */
public class SpatRunDialog extends JDialog {

	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JSplitPane splitPane = null;
	private JPanel nodePanel = null;
	private JPanel modulePanel = null;
	private JPanel jPanel1 = null;
	private JScrollPane jScrollPane = null;
	private JList nodeList = null;
	private JButton addButton = null;
	private JButton removeButton = null;
	private JScrollPane jScrollPane1 = null;
	private JTree moduleTree = null;
	private JPanel jPanel2 = null;
	private JTextArea jTextArea = null;
	private JPanel jPanel3 = null;
	private JButton startButton = null;
	private JButton cancelButton = null;
	private JPanel jPanel4 = null;
	private JButton configButton = null;

	private MainFrame mainFrame;
	private String localSpatDirectory = null;
	private String script1 = null;
	private String script2 = null;
	/**
	 * Hidden root of the module tree; it is never shown because the tree's root is invisible, so
	 * its children appear as top-level entries.
	 */
	private DefaultMutableTreeNode top = new DefaultMutableTreeNode();
	private DefaultTreeModel dtm = new DefaultTreeModel(top);
	/**
	 * Holds plain node-name strings; the add, remove and combo handlers keep it free of
	 * duplicates, and startSpat joins its entries with spaces.
	 */
	private DefaultListModel nodeListModel = new DefaultListModel();
	/**
	 * Current top-level directory node, kept so loadSettings can remove it before inserting a
	 * fresh one and so updateModuleTree can expand it.
	 */
	private DefaultMutableTreeNode localRootNode = null;

	private DefaultMutableTreeNode script1RootNode = null;

	private DefaultMutableTreeNode script2RootNode = null;
	private JPanel jPanel5 = null;
	private JButton newButton = null;
	private JButton editButton = null;
	private JButton deleteButton = null;
	/**
	 * Alias of this dialog for use as a parent inside anonymous listeners, where plain this would
	 * refer to the listener object.
	 */
	private JDialog thisDialog = this;
	private JButton folderButton = null;
	private JPanel jPanel6 = null;
	private JCheckBox logCheckBox = null;
	private JComboBox nodeComboBox = null;
	private JPanel jPanel7 = null;
	private JButton helpButton = null;

	private CommandButtonPanel scriptPanel = null;
	private JPanel jPanel8 = null;
	private JSpinner nodesPerModuleSpinner = null;
	private JPanel jPanel9 = null;
	private JLabel jLabel = null;
	/**
	 * Preferences node named spat under the application's preferences; it must be set before any
	 * getter that reads it, which is why initialize assigns it first.
	 */
	private Preferences prefs = null;

	public SpatRunDialog(MainFrame owner, boolean modal) {
		// Order matters here: initialize builds the widgets and prefs that loadSettings reads, so
		// swapping the two calls would dereference null fields.
		super(owner, modal);

		this.mainFrame = owner;
		initialize();
		setLocationRelativeTo(mainFrame);

		loadSettings();

		// Seeds the target list with the nodes already selected in the main frame, so the dialog
		// opens ready to run against them.
		String[] selectedNodes = mainFrame.controller.nodeManager.getSelectedNodeList();
		for (int i = 0; i < selectedNodes.length; i++) {
			nodeListModel.addElement(selectedNodes[i]);
		}
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Assigned before the content pane is built because getScriptPanel reads the button
		// directory from prefs while the pane is assembled.
		prefs = mainFrame.options.getPreferences().node("spat");
		this.setSize(388, 346);
		this.setTitle("SPAT");
		this.setContentPane(getJContentPane());
		// pack resizes the dialog to its components' preferred sizes, so the earlier setSize only
		// acts as a starting value.
		pack();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Building the content pane pulls in every other getter in turn, so after this call all
		// widget fields are non-null.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jContentPane.add(getJPanel(), java.awt.BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap(5);
			jPanel = new JPanel();
			jPanel.setLayout(borderLayout);
			jPanel.add(getJTextArea(), java.awt.BorderLayout.NORTH);
			jPanel.add(getSplitPane(), java.awt.BorderLayout.CENTER);
			jPanel.add(getJPanel4(), java.awt.BorderLayout.SOUTH);
		}
		return jPanel;
	}

	/**
	 * This method initializes splitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getSplitPane() {
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPane.setDividerSize(5);
			// Gives the node panel on top a quarter of any extra height and the module panel below
			// the remaining three quarters.
			splitPane.setResizeWeight(0.25D);
			splitPane.setBottomComponent(getModulePanel());
			splitPane.setTopComponent(getNodePanel());
		}
		return splitPane;
	}

	/**
	 * This method initializes nodePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getNodePanel() {
		if (nodePanel == null) {
			BorderLayout borderLayout6 = new BorderLayout();
			borderLayout6.setVgap(5);
			nodePanel = new JPanel();
			nodePanel.setLayout(borderLayout6);
			nodePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			nodePanel.add(getJPanel1(), java.awt.BorderLayout.NORTH);
			nodePanel.add(getJScrollPane(), java.awt.BorderLayout.CENTER);
		}
		return nodePanel;
	}

	/**
	 * This method initializes modulePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getModulePanel() {
		if (modulePanel == null) {
			BorderLayout borderLayout4 = new BorderLayout();
			borderLayout4.setVgap(5);
			modulePanel = new JPanel();
			modulePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			modulePanel.setLayout(borderLayout4);
			modulePanel.add(getJPanel5(), java.awt.BorderLayout.NORTH);
			modulePanel.add(getJScrollPane1(), java.awt.BorderLayout.CENTER);
			modulePanel.add(getScriptPanel(), java.awt.BorderLayout.SOUTH);
		}
		return modulePanel;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			BorderLayout borderLayout5 = new BorderLayout();
			borderLayout5.setHgap(5);
			jPanel1 = new JPanel();
			jPanel1.setLayout(borderLayout5);
			jPanel1.add(getJPanel8(), java.awt.BorderLayout.CENTER);
			jPanel1.add(getJPanel2(), java.awt.BorderLayout.WEST);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setPreferredSize(new java.awt.Dimension(350, 51));
			jScrollPane.setViewportView(getNodeList());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes nodeList
	 * 
	 * @return javax.swing.JList
	 */
	private JList getNodeList() {
		if (nodeList == null) {
			nodeList = new JList();
			nodeList.setModel(nodeListModel);
			nodeList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
				public void valueChanged(javax.swing.event.ListSelectionEvent e) {
					// Keeps Remove usable only while at least one row is selected;
					// getSelectedIndex returns -1 when nothing is.
					removeButton.setEnabled(nodeList.getSelectedIndex() != -1);
				}
			});
		}
		return nodeList;
	}

	/**
	 * This method initializes addButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setText("");
			addButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/family.gif")));
			addButton.setToolTipText("Choose target nodes for the SPAT module");
			addButton.setMargin(new Insets(0, 0, 0, 0));
			addButton.setMnemonic(java.awt.event.KeyEvent.VK_N);
			addButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The chooser is modal, so show blocks until the user closes it and the
					// selected nodes can be read right after.
					NodeChooser nodeChooser = new NodeChooser(thisDialog, mainFrame, true);
					nodeChooser.show();
					NodeInfo[] selectedNodes = nodeChooser.getSelectedNodes();
					for (int i = 0; i < selectedNodes.length; i++) {
						// Skips names already in the list, so choosing the same node twice leaves
						// a single entry.
						if (!nodeListModel.contains(selectedNodes[i].name)) nodeListModel
							.addElement(selectedNodes[i].name);
					}
					checkForStartEnabled();
				}
			});
		}
		return addButton;
	}

	/**
	 * This method initializes removeButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton();
			removeButton.setText("");
			removeButton.setEnabled(false);
			removeButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
			removeButton.setToolTipText("Remove selected target nodes");
			removeButton.setMargin(new Insets(0, 0, 0, 0));
			removeButton.setMnemonic(java.awt.event.KeyEvent.VK_R);
			removeButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Removing shifts every later row up by one, so each removal subtracts the
					// count already removed; getSelectedIndices is ascending, so for selected rows
					// 1 and 3 this removes row 1, then row 2, which now holds the old row 3.
					int[] selectedNodes = nodeList.getSelectedIndices();
					for (int i = 0; i < selectedNodes.length; i++) {
						nodeListModel.remove(selectedNodes[i] - i);
					}
					// Selection is cleared by the removals, so Remove is disabled until the user
					// selects again.
					removeButton.setEnabled(false);
					checkForStartEnabled();
				}
			});
		}
		return removeButton;
	}

	/**
	 * This method initializes jScrollPane1
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setPreferredSize(new java.awt.Dimension(81, 200));
			jScrollPane1.setViewportView(getModuleTree());
		}
		return jScrollPane1;
	}

	/**
	 * This method initializes moduleTree
	 * 
	 * @return javax.swing.JTree
	 */
	private JTree getModuleTree() {
		if (moduleTree == null) {
			moduleTree = new JTree();
			moduleTree.setRootVisible(false);
			moduleTree.setShowsRootHandles(true);
			moduleTree.setModel(dtm);
			moduleTree.setCellRenderer(new SpatTreeRenderer());
			moduleTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
				public void valueChanged(javax.swing.event.TreeSelectionEvent e) {
					checkForStartEnabled();
				}
			});
			moduleTree.addTreeExpansionListener(new javax.swing.event.TreeExpansionListener() {
				public void treeExpanded(javax.swing.event.TreeExpansionEvent e) {
				}

				public void treeCollapsed(javax.swing.event.TreeExpansionEvent e) {
				}
			});
			moduleTree.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					// A double-click starts the run only when Start is enabled, which
					// checkForStartEnabled allows only for a module or text file, so clicking a
					// folder just toggles it.
					if (e.getClickCount() == 2 && startButton.isEnabled()) {
						startSpat();
					}
				}
			});

			// Single selection means getSelectionPath always names exactly the one item the button
			// handlers act on.
			DefaultTreeSelectionModel dtsm = new DefaultTreeSelectionModel();
			dtsm.setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
			moduleTree.setSelectionModel(dtsm);
		}
		return moduleTree;
	}

	/**
	 * This method initializes jPanel2
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			gridLayout.setHgap(5);
			jPanel2 = new JPanel();
			jPanel2.setLayout(gridLayout);
			jPanel2.add(getAddButton(), null);
			jPanel2.add(getRemoveButton(), null);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
			jTextArea.setOpaque(false);
			jTextArea.setWrapStyleWord(true);
			jTextArea.setLineWrap(true);
			jTextArea
				.setText("SPAT (Status and Provisioning Analysis Tool) is an external utility that "
					+ "can be integrated with CLI*manager.");
			jTextArea.setEditable(false);
		}
		return jTextArea;
	}

	/**
	 * This method initializes jPanel3
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			BorderLayout borderLayout1 = new BorderLayout();
			borderLayout1.setHgap(2);
			jPanel3 = new JPanel();
			jPanel3.setLayout(borderLayout1);
			jPanel3.add(getStartButton(), java.awt.BorderLayout.WEST);
			jPanel3.add(getCancelButton(), java.awt.BorderLayout.EAST);
		}
		return jPanel3;
	}

	/**
	 * This method initializes startButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getStartButton() {
		if (startButton == null) {
			startButton = new JButton();
			startButton.setText("Start");
			startButton.setMnemonic(java.awt.event.KeyEvent.VK_S);
			startButton.setEnabled(false);
			startButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Start is only enabled while an item is selected, so the selection path is
					// non-null here; the type check repeats the rule checkForStartEnabled applies.
					SpatTreeLeaf leaf = (SpatTreeLeaf) ((DefaultMutableTreeNode) moduleTree.getSelectionPath()
						.getLastPathComponent()).getUserObject();
					if (leaf.type == SpatTreeLeaf.SPAT_MODULE || leaf.type == SpatTreeLeaf.TEXT_FILE) {
						startSpat();
					}
				}
			});
		}
		return startButton;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Hides then disposes, releasing the dialog's native resources; nothing is
					// written to prefs on cancel.
					hide();
					dispose();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * This method initializes jPanel4
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			BorderLayout borderLayout2 = new BorderLayout();
			borderLayout2.setVgap(5);
			jPanel4 = new JPanel();
			jPanel4.setLayout(borderLayout2);
			jPanel4.add(getJPanel3(), java.awt.BorderLayout.EAST);
			jPanel4.add(getJPanel6(), java.awt.BorderLayout.NORTH);
			jPanel4.add(getJPanel7(), java.awt.BorderLayout.WEST);
		}
		return jPanel4;
	}

	/**
	 * This method initializes configButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getConfigButton() {
		if (configButton == null) {
			configButton = new JButton();
			configButton.setText("Configure");
			configButton.setToolTipText("Set up SPAT directories");
			configButton.setMnemonic(java.awt.event.KeyEvent.VK_C);
			configButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					SpatConfigDialog scd = new SpatConfigDialog(mainFrame, true);
					// The config dialog is modal, so loadSettings runs only after it closes and
					// picks up any directory changes it saved.
					scd.show();
					loadSettings();
				}
			});
		}
		return configButton;
	}

	/**
	 * Reapplies saved settings to the widgets: the log checkbox, the module tree rooted at the
	 * local directory, and the script button panel. Safe to call again after configuration,
	 * because it replaces the previous root node instead of adding a second one; if no local
	 * directory is stored, any existing tree is left as it is.
	 */
	private void loadSettings() {
		logCheckBox.setSelected(prefs.getBoolean("secondarylogfile", false));

		localSpatDirectory = prefs.get("localmoduledirectory", null);
		if (localSpatDirectory != null) {
			// Drops the old root so that a changed directory replaces the previous tree instead of
			// appearing beside it.
			if (localRootNode != null) dtm.removeNodeFromParent(localRootNode);
			SpatTreeLeaf localRootLeaf = new SpatTreeLeaf(SpatTreeLeaf.SPAT_LOCAL_ROOT, "SPAT Files");
			localRootLeaf.file = new File(localSpatDirectory);
			localRootNode = new DefaultMutableTreeNode(localRootLeaf);
			// Goes through the tree model rather than the node so the JTree is notified of the
			// insertion.
			dtm.insertNodeInto(localRootNode, top, top.getChildCount());
			updateModuleTree(localRootNode, localSpatDirectory, true);
		}

		File buttonDirectory = null;
		String buttonDirectoryName = prefs.get("buttondirectory", null);
		if (buttonDirectoryName != null) {
			buttonDirectory = new File(buttonDirectoryName);
		}
		// A null directory is passed through when no button directory is saved.
		scriptPanel.setButtonDirectory(buttonDirectory);

		// Hides the script panel entirely when it has no categories, so an empty panel takes no
		// space.
		scriptPanel.setVisible(scriptPanel.getCategoryCount() > 0);
	}

	private void checkForStartEnabled() {
		// Determine which buttons should be enabled for the selected leaf type
		// (0 = root folder, 2 = folder, 3 = SPAT module, 4 = text file)
		int type = -1;
		// Type stays -1 when nothing is selected, which matches no leaf type and so disables every
		// button below.
		if (moduleTree.getSelectionCount() != 0) {
			type = ((SpatTreeLeaf) ((DefaultMutableTreeNode) moduleTree.getSelectionPath().getLastPathComponent())
				.getUserObject()).type;
		}
		// Folders and the root can hold new items, so Folder and New need one of those selected as
		// the parent.
		folderButton.setEnabled(type == SpatTreeLeaf.SPAT_DIR || type == SpatTreeLeaf.SPAT_LOCAL_ROOT);
		newButton.setEnabled(type == SpatTreeLeaf.SPAT_DIR || type == SpatTreeLeaf.SPAT_LOCAL_ROOT);
		editButton.setEnabled(type == SpatTreeLeaf.SPAT_MODULE);
		deleteButton.setEnabled(type == SpatTreeLeaf.SPAT_MODULE || type == SpatTreeLeaf.SPAT_DIR);
		startButton.setEnabled(type == SpatTreeLeaf.SPAT_MODULE || type == SpatTreeLeaf.TEXT_FILE);
		// Making Start the default button lets Enter run the selection, and Enter does nothing
		// while Start is disabled.
		getRootPane().setDefaultButton(startButton);
	}

	/**
	 * Fills node from the directory and then tells the model its whole subtree changed, so the
	 * JTree redraws it in one step. A null dirname does nothing. The expand always targets
	 * localRootNode, whatever node was passed.
	 */
	private void updateModuleTree(DefaultMutableTreeNode node, String dirname, boolean spatonly) {
		if (dirname != null) {
			updateLocalDirectory(node, new File(dirname), spatonly);
			dtm.nodeStructureChanged(node);
			moduleTree.expandPath(new TreePath(localRootNode.getPath()));
		}
	}

	/**
	 * Recursively adds a tree node for each subdirectory and matching file under dir, sorted
	 * within each folder. With spatonly it keeps .spat files, otherwise .txt files; directories
	 * are kept either way so nested files are reached.
	 */
	private void updateLocalDirectory(DefaultMutableTreeNode parent, File dir, boolean spatonly) {
		// A path naming an existing file is replaced by its parent directory, so the listing still
		// covers the folder that holds it.
		if (dir.exists() && !dir.isDirectory()) {
			dir = dir.getParentFile();
		}
		File[] files = null;
		if (spatonly) {
			files = dir.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return pathname.getName().endsWith(".spat") || pathname.isDirectory();
				}
			});
		}
		else {
			files = dir.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return pathname.getName().endsWith(".txt") || pathname.isDirectory();
				}
			});
		}
		Vector treenodes = new Vector();

		// listFiles returns null when dir does not exist or cannot be read, in which case parent
		// simply gets no children.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				SpatTreeLeaf newleaf = null;
				// The filter already limited files to one suffix; the checks here pick the leaf
				// type, and matching is case-sensitive, so a file ending in .SPAT is not listed.
				if (files[i].isFile()) {
					if (files[i].getName().endsWith(".spat")) {
						newleaf = new SpatTreeLeaf(SpatTreeLeaf.SPAT_MODULE, files[i]);
					}
					else if (files[i].getName().endsWith(".txt")) {
						newleaf = new SpatTreeLeaf(SpatTreeLeaf.TEXT_FILE, files[i]);
					}
				}
				else if (files[i].isDirectory()) {
					newleaf = new SpatTreeLeaf(SpatTreeLeaf.SPAT_DIR, files[i]);
				}
				if (newleaf != null) {
					treenodes.add(newleaf);
				}
			}
			// Sorts with the leaves' own ordering, so the tree order per folder does not depend on
			// the order listFiles returns.
			Collections.sort(treenodes);
			for (int i = 0; i < treenodes.size(); i++) {
				DefaultMutableTreeNode newnode = new DefaultMutableTreeNode(treenodes.get(i));
				dtm.insertNodeInto(newnode, parent, parent.getChildCount());
				if (((SpatTreeLeaf) newnode.getUserObject()).type == SpatTreeLeaf.SPAT_DIR) {
					// Recurses with the same filter, so the whole directory tree below the root is
					// loaded at once.
					updateLocalDirectory(newnode, ((SpatTreeLeaf) newnode.getUserObject()).file, spatonly);
				}
			}
		}
	}

	/**
	 * Runs the selected item against the listed nodes and closes the dialog. A module becomes a
	 * runspat command carrying the nodes itself; a text file first needs a connection to the nodes
	 * and then runs as a script command.
	 */
	private void startSpat() {
		// Saves the checkbox state each run so the next dialog opens with the same choice.
		prefs.putBoolean("secondarylogfile", logCheckBox.isSelected());

		String modulename = "";
		Object[] path = moduleTree.getSelectionPath().getPath();
		// Starts at index 2 to skip the hidden top node and the root folder, giving a path
		// relative to the root; for top > SPAT Files > sub > check.spat the name is sub, a
		// separator, then check.spat.
		for (int i = 2; i < path.length; i++) {
			SpatTreeLeaf leaf = (SpatTreeLeaf) ((DefaultMutableTreeNode) path[i]).getUserObject();
			if (modulename.length() > 0) modulename += File.separator;
			modulename += leaf.name;
		}
		String tempCommand = "";
		if (modulename.endsWith("spat")) {
			tempCommand = "runspat ";
			int nodesPerModule = (Integer) nodesPerModuleSpinner.getValue();
			// A spinner value of 1 adds no flag; with 3, name my mod.spat and nodes a and b the
			// command becomes runspat -3 "my mod.spat" a b.
			if (nodesPerModule > 1) tempCommand += "-" + nodesPerModule + " ";
			// Quotes the name only when it contains a space, so the command parser sees it as one
			// argument.
			tempCommand += (modulename.indexOf(' ') != -1) ? '"' + modulename + '"' : modulename;
			for (int i = 0; i < nodeListModel.size(); i++) {
				tempCommand += " " + nodeListModel.get(i);
			}
		}
		else {
			// Not a SPAT module, so just run the script
			String nodelist = "";
			for (int i = 0; i < nodeListModel.size(); i++) {
				nodelist += " " + nodeListModel.get(i);
			}
			// On a connection error the dialog stays open and no command is sent.
			String error = mainFrame.controller.connect(nodelist, true);
			if (error != null) {
				JOptionPane.showMessageDialog(mainFrame, error, "Unable to Connect", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// path[1] is the root folder, whose file is the configured directory, so joining it
			// with the relative name gives the absolute script path in quotes.
			SpatTreeLeaf leaf = (SpatTreeLeaf) ((DefaultMutableTreeNode) path[1]).getUserObject();
			tempCommand = "script \"" + leaf.file.getAbsolutePath() + File.separator + modulename + '"';
		}
		// The command goes to the controller first, then the terminal scrolls to show its output,
		// and only then does the dialog close.
		mainFrame.controller.issueCommand(tempCommand);
		mainFrame.controller.termPanel.scrollToBottomLater();
		hide();
		dispose();
	}

	/**
	 * This method initializes jPanel5
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel5() {
		if (jPanel5 == null) {
			FlowLayout flowLayout3 = new FlowLayout();
			flowLayout3.setVgap(0);
			jPanel5 = new JPanel();
			jPanel5.setLayout(flowLayout3);
			jPanel5.add(getFolderButton(), null);
			jPanel5.add(getNewButton(), null);
			jPanel5.add(getEditButton(), null);
			jPanel5.add(getDeleteButton(), null);
		}
		return jPanel5;
	}

	/**
	 * This method initializes newButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getNewButton() {
		if (newButton == null) {
			newButton = new JButton();
			newButton.setText("New");
			newButton.setMnemonic(java.awt.event.KeyEvent.VK_W);
			newButton.setEnabled(false);
			newButton.setToolTipText("Create a new SPAT module");
			newButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/New16.gif")));
			newButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (moduleTree.getSelectionCount() == 0) return;
					// Returns quietly on cancel, where the input dialog gives null.
					String filename = JOptionPane.showInputDialog(thisDialog, "Enter a name for the new SPAT module:",
						"New SPAT Module", JOptionPane.QUESTION_MESSAGE);
					if (filename == null) return;
					filename = filename.trim();
					// The suffix check ignores case, so names ending in .SPAT keep their suffix;
					// an empty entry becomes just .spat.
					if (!filename.toLowerCase().endsWith(".spat")) filename += ".spat";

					DefaultMutableTreeNode parentnode = (DefaultMutableTreeNode) moduleTree.getSelectionPath()
						.getLastPathComponent();
					// New is only enabled for a folder or the root, so the selected leaf's file is
					// the directory to create in.
					File dir = ((SpatTreeLeaf) parentnode.getUserObject()).file;
					File f = new File(dir, filename);
					try {
						// createNewFile returns false when the file already exists, which takes
						// the error branch instead of overwriting it.
						if (f.createNewFile()) {
							DefaultMutableTreeNode newnode = new DefaultMutableTreeNode(new SpatTreeLeaf(SpatTreeLeaf.SPAT_MODULE, f));
							// Appends at the end rather than in sorted order, and the model is
							// told the index so the tree shows the node without a full reload.
							parentnode.insert(newnode, parentnode.getChildCount());
							dtm.nodesWereInserted(parentnode, new int[] { parentnode.getChildCount() - 1 });
							moduleTree.setSelectionPath(new TreePath(newnode.getPath()));
							// The new file is selected and opened in the editor straight away so
							// the user can fill it in.
							TextEditorFrame editor = new TextEditorFrame(mainFrame, f);
							editor.setTitle("CLI*manager Text Editor");
							editor.show();
						}
						else {
							JOptionPane.showMessageDialog(thisDialog,
								"The specified file already exists:\n" + f.getAbsolutePath(), "New SPAT Module",
								JOptionPane.ERROR_MESSAGE);
						}
					}
					catch (Exception exc) {
						// Shows I/O or permission failures from file creation as a message instead
						// of letting them escape the handler.
						JOptionPane.showMessageDialog(thisDialog, exc.getMessage(), "New SPAT Module",
							JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		}
		return newButton;
	}

	/**
	 * This method initializes editButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getEditButton() {
		if (editButton == null) {
			editButton = new JButton();
			editButton.setText("Edit");
			editButton.setMnemonic(java.awt.event.KeyEvent.VK_E);
			editButton.setEnabled(false);
			editButton.setToolTipText("Edit the selected SPAT module");
			editButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif")));
			editButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (moduleTree.getSelectionCount() != 0) {
						SpatTreeLeaf leaf = (SpatTreeLeaf) ((DefaultMutableTreeNode) moduleTree.getSelectionPath()
							.getLastPathComponent()).getUserObject();
						// Entries without a file are skipped, so Edit on such an item does
						// nothing.
						if (leaf.file != null) {
							TextEditorFrame editor = new TextEditorFrame(mainFrame, leaf.file);
							editor.setTitle("CLI*manager Text Editor");
							editor.show();
						}
					}
				}
			});
		}
		return editButton;
	}

	/**
	 * This method initializes deleteButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton();
			deleteButton.setText("Delete");
			deleteButton.setMnemonic(java.awt.event.KeyEvent.VK_D);
			deleteButton.setEnabled(false);
			deleteButton.setToolTipText("Delete the selected item");
			deleteButton
				.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
			deleteButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (moduleTree.getSelectionCount() == 0) return;
					DefaultMutableTreeNode treenode = (DefaultMutableTreeNode) moduleTree.getSelectionPath()
						.getLastPathComponent();
					SpatTreeLeaf leaf = (SpatTreeLeaf) treenode.getUserObject();
					if (leaf.file != null) {
						String type = "File";
						// Picks the word used in the prompt and titles; any other file type is
						// labelled File.
						if (leaf.type == SpatTreeLeaf.SPAT_DIR) type = "Directory";
						else if (leaf.type == SpatTreeLeaf.SPAT_MODULE) type = "SPAT Module";
						if (JOptionPane.showConfirmDialog(thisDialog, "Are you sure that you want to delete this "
							+ type + "?\n" + leaf.file.getAbsolutePath(), "Delete " + type,
							JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
							try {
								// The index is taken before removal because the removed-nodes
								// event needs the child's former position, which getIndex can no
								// longer give afterwards.
								TreeNode parentnode = treenode.getParent();
								int index = parentnode.getIndex(treenode);
								// File.delete only removes empty directories, so deleting a folder
								// with contents fails and shows the error, leaving the tree
								// unchanged.
								if (leaf.file.delete()) {
									treenode.removeFromParent();
									dtm.nodesWereRemoved(parentnode, new int[] { index }, new Object[] { treenode });
								}
								else {
									JOptionPane.showMessageDialog(thisDialog,
										"Unable to delete " + leaf.file.getAbsolutePath(), "Delete " + type,
										JOptionPane.ERROR_MESSAGE);
								}
							}
							catch (Exception exc) {
								JOptionPane.showMessageDialog(thisDialog, exc.getMessage(), "Delete " + type,
									JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			});
		}
		return deleteButton;
	}

	/**
	 * This method initializes folderButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getFolderButton() {
		if (folderButton == null) {
			folderButton = new JButton();
			folderButton.setText("Folder");
			folderButton.setMnemonic(java.awt.event.KeyEvent.VK_F);
			folderButton.setEnabled(false);
			folderButton.setToolTipText("Create a new sub-folder");
			folderButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/NewFolder.gif")));
			folderButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (moduleTree.getSelectionCount() == 0) return;
					DefaultMutableTreeNode parentnode = (DefaultMutableTreeNode) moduleTree.getSelectionPath()
						.getLastPathComponent();
					SpatTreeLeaf parentleaf = (SpatTreeLeaf) parentnode.getUserObject();
					// Entries without a directory file cannot hold a new folder, so the handler
					// stops.
					if (parentleaf.file == null) return;

					String dirname = JOptionPane.showInputDialog(thisDialog,
						"Enter a name for the new SPAT folder:", "New SPAT Folder", JOptionPane.QUESTION_MESSAGE);
					if (dirname == null) return;
					try {
						File dir = new File(parentleaf.file, dirname);
						// mkdir returns false when the folder exists or its parent is missing, and
						// both cases show the same error.
						if (dir.mkdir()) {
							DefaultMutableTreeNode newnode = new DefaultMutableTreeNode(new SpatTreeLeaf(SpatTreeLeaf.SPAT_DIR, dir));
							// Appended at the end like new modules, then selected so that Folder
							// or New can act on it next.
							parentnode.insert(newnode, parentnode.getChildCount());
							dtm.nodesWereInserted(parentnode, new int[] { parentnode.getChildCount() - 1 });
							moduleTree.setSelectionPath(new TreePath(newnode.getPath()));
						}
						else {
							JOptionPane.showMessageDialog(thisDialog, "Unable to create new folder:\n"
								+ dir.getAbsolutePath(), "New SPAT Folder", JOptionPane.ERROR_MESSAGE);
						}
					}
					catch (Exception exc) {
						JOptionPane.showMessageDialog(thisDialog, exc.getMessage(), "New SPAT Folder",
							JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		}
		return folderButton;
	}

	/**
	 * This method initializes jPanel6
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel6() {
		if (jPanel6 == null) {
			FlowLayout flowLayout1 = new FlowLayout();
			flowLayout1.setHgap(0);
			flowLayout1.setAlignment(java.awt.FlowLayout.RIGHT);
			flowLayout1.setVgap(0);
			jPanel6 = new JPanel();
			jPanel6.setLayout(flowLayout1);
			jPanel6.add(getLogCheckBox(), null);
		}
		return jPanel6;
	}

	/**
	 * This method initializes logCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getLogCheckBox() {
		if (logCheckBox == null) {
			logCheckBox = new JCheckBox();
			logCheckBox.setText("Generate secondary log file");
		}
		return logCheckBox;
	}

	/**
	 * This method initializes nodeComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getNodeComboBox() {
		if (nodeComboBox == null) {
			nodeComboBox = new JComboBox();
			nodeComboBox.setToolTipText("Recent Connections");
			nodeComboBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Index 0 is the blank first entry, so choosing it, or the selection the first
					// addItem makes, adds nothing.
					if (nodeComboBox.getSelectedIndex() > 0) {
						String item = nodeComboBox.getSelectedItem().toString();
						// A recent-connection entry may list several nodes separated by
						// whitespace; each is added once, skipping names already present.
						StringTokenizer tok = new StringTokenizer(item);
						while (tok.hasMoreTokens()) {
							String nodename = tok.nextToken();
							if (nodeListModel.indexOf(nodename) == -1) {
								nodeListModel.addElement(nodename);
							}
							checkForStartEnabled();
						}
					}
				}
			});
			nodeComboBox.addItem("");
			// Walks the list from its end so the last entry appears first, and only entries from
			// the address book are offered.
			for (int i = mainFrame.options.recentConnections.size() - 1; i >= 0; i--) {
				SessionInfo si = mainFrame.options.recentConnections.get(i);
				if (si.isFromAddressBook()) {
					nodeComboBox.addItem(si.toString());
				}
			}
		}
		return nodeComboBox;
	}

	/**
	 * This method initializes jPanel7
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel7() {
		if (jPanel7 == null) {
			BorderLayout borderLayout3 = new BorderLayout();
			borderLayout3.setHgap(2);
			jPanel7 = new JPanel();
			jPanel7.setLayout(borderLayout3);
			jPanel7.add(getConfigButton(), java.awt.BorderLayout.WEST);
			jPanel7.add(getHelpButton(), java.awt.BorderLayout.EAST);
		}
		return jPanel7;
	}

	/**
	 * This method initializes helpButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getHelpButton() {
		if (helpButton == null) {
			helpButton = new JButton();
			helpButton.setText("Help");
			helpButton.setMnemonic(java.awt.event.KeyEvent.VK_H);
			helpButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Opens the help page bundled as a classpath resource, owned by this dialog.
					new HelpFramePlain(thisDialog, "SPAT Help", "/garrovo/spat/spathelp.htm").show();
				}
			});
		}
		return helpButton;
	}

	/**
	 * This method initializes scriptPanel
	 * 
	 * @return garrovo.commandbutton.CommandButtonPanel
	 */
	private JPanel getScriptPanel() {
		if (scriptPanel == null) {
			File buttonDirectory = null;
			String buttonDirectoryName = prefs.get("buttondirectory", null);
			if (buttonDirectoryName != null) {
				buttonDirectory = new File(buttonDirectoryName);
			}
			// Built with the same saved button directory that loadSettings later reapplies, so the
			// panel reflects the settings from the start.
			scriptPanel = new CommandButtonPanel(mainFrame, buttonDirectory, false, false, false);
			scriptPanel.addCommandButtonListener(new CommandButtonListener() {
				public void commandButtonPressed(UserButton button) {
					// Command and script buttons close the dialog after they run; other button
					// kinds leave it open.
					if (button instanceof CommandButton || button instanceof ScriptButton) {
						hide();
						dispose();
					}
				}
			});
			scriptPanel.setVisible(scriptPanel.getCategoryCount() > 0);
			// Loading may finish after construction, so visibility is checked again once the panel
			// reports its buttons have loaded.
			scriptPanel.addButtonPanelLoadedListener(new Runnable() {
				public void run() {
					scriptPanel.setVisible(scriptPanel.getCategoryCount() > 0);
				}
			});
		}
		return scriptPanel;
	}

	private void runScript(String filename) {
		String nodelist = "";
		for (int i = 0; i < nodeListModel.size(); i++) {
			nodelist += " " + nodeListModel.get(i);
		}
		String error = mainFrame.controller.connect(nodelist, true);
		if (error != null) {
			JOptionPane.showMessageDialog(mainFrame, error, "Unable to Connect", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String tempCommand = "script " + filename;
		mainFrame.controller.issueCommand(tempCommand);
		mainFrame.controller.termPanel.scrollToBottomLater();
		hide();
		dispose();
	}

	/**
	 * This method initializes jPanel8	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel8() {
		if (jPanel8 == null) {
			jPanel8 = new JPanel();
			jPanel8.setLayout(new BorderLayout(5, 0));
			jPanel8.add(getNodeComboBox(), java.awt.BorderLayout.CENTER);
			jPanel8.add(getJPanel9(), java.awt.BorderLayout.EAST);
		}
		return jPanel8;
	}

	/**
	 * This method initializes nodesPerModuleSpinner	
	 * 	
	 * @return javax.swing.JSpinner	
	 */
	private JSpinner getNodesPerModuleSpinner() {
		if (nodesPerModuleSpinner == null) {
			nodesPerModuleSpinner = new JSpinner();
			// Starts at 1 and allows 1 to 50 in steps of 1; values above 1 add a flag to the
			// runspat command.
			nodesPerModuleSpinner.setModel(new SpinnerNumberModel(1, 1, 50, 1));
		}
		return nodesPerModuleSpinner;
	}

	/**
	 * This method initializes jPanel9	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel9() {
		if (jPanel9 == null) {
			jLabel = new JLabel();
			jLabel.setText("Nodes / module:");
			jPanel9 = new JPanel();
			jPanel9.setLayout(new BorderLayout());
			// Label on the left and spinner on the right, placed east of the recent-connections
			// combo box in the node panel header.
			jPanel9.add(jLabel, java.awt.BorderLayout.WEST);
			jPanel9.add(getNodesPerModuleSpinner(), java.awt.BorderLayout.EAST);
		}
		return jPanel9;
	}

}
