/*
 * Shows a modal dialog that asks the user to pick a node type and subtype for the current
 * connection. The same choices can be shown either as a tree or as a flat list inside one scroll
 * pane, and two grouped toggle buttons switch between them through changeCards. OK is enabled only
 * while the visible view has a selection. Pressing it clears the cancelled flag, stores the chosen
 * type and subtype in preferences and closes the dialog. Components are built lazily by getter
 * methods that create each one on first call, starting from getJContentPane. Callers then read
 * isCancelled, getNewNodeType and getNewNodeSubType, which return -1 when the dialog was cancelled
 * or nothing is selected.
 */
package garrovo;

import garrovo.node.NodeType;
import garrovo.node.NodeTypeInterface;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JTree;

public class ChangeTypeDialog extends JDialog {

    private JPanel jContentPane = null;
    private JPanel jPanel4 = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JTextArea jTextArea = null;
    private MainFrame mainFrame;
    /**
     * True until the OK button's handler runs; both getters below return -1 while it is set.
     */
    private boolean cancelled = true;
    private int currentType = NodeTypeInterface.NOTYPE;
    private int currentSubType = 0;
    private JScrollPane scrollPane = null;
    private NodeTypeTree tree = null;
    private JPanel jPanel = null;
    private JPanel jPanel1 = null;
    private JToggleButton treeToggleButton = null;
    private JToggleButton listToggleButton = null;
    private ButtonGroup treeButtonGroup = null;
    private JPanel nodeTypePanel = null;
    private NodeTypeList list = null;
    private JPanel jPanel2 = null;
    private JPanel jPanel3 = null;

    public ChangeTypeDialog(MainFrame parent, int currentType, int currentSubType) {
        super(parent);
        mainFrame = parent;
        this.currentType = currentType;
        this.currentSubType = currentSubType;
        initialize();
        pack();
        pack();
        setLocationRelativeTo(parent);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Reads the selection from whichever view's toggle is selected, so a choice left in the hidden
     * view is ignored; returns -1 if the dialog was cancelled or the visible view has no
     * selection.
     */
    public int getNewNodeType() {
        if (cancelled)
            return -1;

        NodeType nodeType;
        if (treeToggleButton.isSelected())
            nodeType = tree.getNodeType();
        else
            nodeType = list.getNodeType();

        if (nodeType == null)
            return -1;
        else
            return nodeType.type;
    }

    /**
     * Works like getNewNodeType but returns the subtype of the same selected entry, with the same
     * -1 cases.
     */
    public int getNewNodeSubType() {
        if (cancelled)
            return -1;

        NodeType nodeType;
        if (treeToggleButton.isSelected())
            nodeType = tree.getNodeType();
        else
            nodeType = list.getNodeType();

        if (nodeType == null)
            return -1;
        else
            return nodeType.subtype;
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Modal, so the code that shows the dialog waits until it closes before reading the
        // result.
        this.setModal(true);
        this.setTitle("Set Device Type");
        this.setContentPane(getJContentPane());
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeDialog();
            }
        });

        // okButton is only created while the content pane is built, when getJContentPane reaches
        // getOkButton through getJPanel and getJPanel4, so this line must follow setContentPane or
        // null would be set as the default button.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        // Each getter builds its component on the first call and returns the same instance
        // afterwards; this one assembles the dialog, with the text at the top, the tree and list
        // scroll pane in the centre, and the toggle and OK/Cancel row at the bottom.
        if (jContentPane == null) {
            java.awt.BorderLayout borderLayout4 = new java.awt.BorderLayout();
            jContentPane = new JPanel();
            jContentPane.setLayout(borderLayout4);
            jContentPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            borderLayout4.setVgap(10);
            jContentPane.add(getJTextArea(), BorderLayout.NORTH);
            jContentPane.add(getScrollPane(), java.awt.BorderLayout.CENTER);
            jContentPane.add(getJPanel(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    /**
     * This method initializes jPanel4
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel4() {
        if (jPanel4 == null) {
            java.awt.BorderLayout borderLayout = new java.awt.BorderLayout();
            borderLayout.setHgap(2);
            jPanel4 = new JPanel();
            jPanel4.setLayout(borderLayout);
            jPanel4.add(getOkButton(), java.awt.BorderLayout.WEST);
            jPanel4.add(getCancelButton(), java.awt.BorderLayout.EAST);
        }
        return jPanel4;
    }

    /**
     * This method initializes okButton
     *
     * @return javax.swing.JButton
     */
    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton();
            okButton.setText("Set Device Type");
            // Starts disabled; the tree and list selection listeners and changeCards enable it
            // only when the visible view has a node type selected.
            okButton.setEnabled(false);
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    // Must be cleared before the getters are called, because they return -1 while
                    // cancelled is true; the chosen type and subtype are then saved as the last
                    // changed values.
                    cancelled = false;
                    Preferences prefs = MainOptions.prefsNode;
                    prefs.putInt("lastchangednodetype", getNewNodeType());
                    prefs.putInt("lastchangednodesubtype", getNewNodeSubType());

                    closeDialog();
                }
            });
        }
        return okButton;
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
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Leaves cancelled true, so both getters return -1.
                    closeDialog();
                }
            });
        }
        return cancelButton;
    }

    /**
     * This method initializes jTextArea
     *
     * @return javax.swing.JTextArea
     */
    private JTextArea getJTextArea() {
        if (jTextArea == null) {
            jTextArea = new JTextArea();
            jTextArea.setText("The current connection is in a generic mode.  To enable enhanced CLI*manager features, identify the connected device type below.");
            jTextArea.setEditable(false);
            // Read-only, transparent and word-wrapped, so the text area looks like a multi-line
            // label.
            jTextArea.setOpaque(false);
            jTextArea.setWrapStyleWord(true);
            jTextArea.setLineWrap(true);
        }
        return jTextArea;
    }

    private void closeDialog() {
        setVisible(false);
        dispose();
    }

    /**
     * This method initializes scrollPane
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            // A fixed preferred size for the viewport, so a long tree or list scrolls instead of
            // growing the dialog.
            scrollPane.setPreferredSize(new java.awt.Dimension(300,200));
            scrollPane.setViewportView(getNodeTypePanel());
        }
        return scrollPane;
    }

    /**
     * This method initializes tree
     *
     * @return javax.swing.JTree
     */
    private JTree getTree() {
        if (tree == null) {
            tree = new NodeTypeTree();
            tree.setName("tree");
            tree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
                public void valueChanged(javax.swing.event.TreeSelectionEvent e) {
                    // Each view enables OK from its own selection only; switching views resets the
                    // button from the newly shown view.
                    okButton.setEnabled(tree.getNodeType() != null);
                }
            });
        }
        return tree;
    }

    /**
     * This method initializes jPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel() {
        if (jPanel == null) {
            jPanel = new JPanel();
            jPanel.setLayout(new BorderLayout());
            jPanel.add(getJPanel4(), java.awt.BorderLayout.EAST);
            jPanel.add(getJPanel1(), java.awt.BorderLayout.WEST);
        }
        return jPanel;
    }

    /**
     * This method initializes jPanel1
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel1() {
        if (jPanel1 == null) {
            GridLayout gridLayout = new GridLayout();
            gridLayout.setRows(1);
            gridLayout.setHgap(2);
            gridLayout.setColumns(2);
            jPanel1 = new JPanel();
            jPanel1.setLayout(gridLayout);
            jPanel1.add(getTreeToggleButton(), null);
            jPanel1.add(getListToggleButton(), null);
            // Called only after both toggle buttons exist, because the group adds whatever the
            // fields hold; once grouped, selecting one button deselects the other.
            this.getTreeButtonGroup();
        }
        return jPanel1;
    }

    /**
     * This method initializes treeToggleButton
     *
     * @return javax.swing.JToggleButton
     */
    private JToggleButton getTreeToggleButton() {
        if (treeToggleButton == null) {
            treeToggleButton = new JToggleButton();
            // The tree view starts selected, matching the list being hidden in getList.
            treeToggleButton.setSelected(true);
            treeToggleButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Tree16.gif")));
            treeToggleButton.setRequestFocusEnabled(false);
            treeToggleButton.setMargin(new java.awt.Insets(2,2,2,2));
            treeToggleButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    changeCards();
                }
            });
        }
        return treeToggleButton;
    }

    /**
     * Shows the view whose toggle is selected, hides the other and recomputes OK from the shown
     * view only; for example, picking an entry in the tree and then switching to a list with no
     * selection disables OK.
     */
    private void changeCards() {
        if (treeToggleButton.isSelected()) {
            tree.setVisible(true);
            list.setVisible(false);
            okButton.setEnabled(tree.getNodeType() != null);
        } else {
            tree.setVisible(false);
            list.setVisible(true);
            okButton.setEnabled(list.getNodeType() != null);
        }
    }

    /**
     * This method initializes treeButtonGroup
     *
     * @return javax.swing.ButtonGroup
     */
    private ButtonGroup getTreeButtonGroup() {
        if (treeButtonGroup == null) {
            treeButtonGroup = new ButtonGroup();
            treeButtonGroup.add(treeToggleButton);
            treeButtonGroup.add(listToggleButton);
        }
        return treeButtonGroup;
    }

    /**
     * This method initializes listToggleButton
     *
     * @return javax.swing.JToggleButton
     */
    private JToggleButton getListToggleButton() {
        if (listToggleButton == null) {
            listToggleButton = new JToggleButton();
            listToggleButton.setMargin(new java.awt.Insets(2,2,2,2));
            listToggleButton.setRequestFocusEnabled(false);
            listToggleButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/AlignJustify16.gif")));
            listToggleButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    changeCards();
                }
            });
        }
        return listToggleButton;
    }

    /**
     * This method initializes nodeTypePanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getNodeTypePanel() {
        if (nodeTypePanel == null) {
            nodeTypePanel = new JPanel();
            // BoxLayout needs its target container; nodeTypePanel is already assigned on the line
            // above, so this nested getter call returns it instead of building a second panel.
            nodeTypePanel.setLayout(new BoxLayout(getNodeTypePanel(), BoxLayout.Y_AXIS));
            nodeTypePanel.add(getJPanel2(), null);
            nodeTypePanel.add(getJPanel3(), null);
        }
        return nodeTypePanel;
    }

    /**
     * This method initializes list
     *
     * @return NodeTypeList
     */
    private NodeTypeList getList() {
        if (list == null) {
            list = new NodeTypeList();
            list.setName("list");
            list.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
                public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                    okButton.setEnabled(list.getNodeType() != null);
                }
            });
            // Hidden at start because the tree toggle is the one selected.
            list.setVisible(false);
        }
        return list;
    }

    /**
     * This method initializes jPanel2
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel2() {
        if (jPanel2 == null) {
            jPanel2 = new JPanel();
            jPanel2.setLayout(new BorderLayout());
            // Each view sits at NORTH of its own BorderLayout panel, so it keeps its preferred
            // height inside the vertical box.
            jPanel2.add(getTree(), java.awt.BorderLayout.NORTH);
        }
        return jPanel2;
    }

    /**
     * This method initializes jPanel3
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel3() {
        if (jPanel3 == null) {
            jPanel3 = new JPanel();
            jPanel3.setLayout(new BorderLayout());
            jPanel3.add(getList(), java.awt.BorderLayout.NORTH);
        }
        return jPanel3;
    }

}
