/*
 * Dialog for arranging maps in a tree, adding, renaming and deleting them, toggling whether submap
 * links are built, and jumping to a chosen map. The constructor builds the widgets and then wires
 * the tree's selection model, so every selection change re-runs mapSelectionChanged to enable or
 * disable buttons. Show and OK copy the checkbox into the address book, rebuild the map panel's
 * inter-map links and move the panel to the selected map; OK then closes. Tree edits go to the
 * MapTree, and a deletion is then also passed to the MapPanel.
 */
package garrovo.map;

import garrovo.AddressBook;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Map management dialog box
 **/
public class MapDialog extends JDialog {

    /**
     * The same object as mapJTree, typed as MapTree so its map-handling methods can be called.
     */
    private MapTree mapTree;
    /**
     * Last selected map, refreshed by mapSelectionChanged; rename and add read the selection again
     * themselves.
     */
    private MapInfo targetMap;
    private AddressBook book;
    private MapPanel mapPanel;

    // Variables declaration
    private JButton deleteButton;
    private JPanel jPanel5;
    private JPanel jPanel4;
    private JPanel jPanel3;
    private JPanel jPanel2;
    private JSeparator jSeparator2;
    private JPanel jPanel1;
    private JSeparator jSeparator1;
    private JButton addSubmapButton;
    private JButton okButton;
    private JTree mapJTree;
    private JScrollPane scrollPane;
    private JButton renameButton;
    private JButton showButton;
    private JCheckBox buildLinksCheckbox;
    private JLabel jLabel1;
    // End of variables declaration

    /**
     * Creates new form MapDialog
     */
    public MapDialog(Frame parent, boolean modal, AddressBook book, MapPanel mapPanel) {
        super(parent, modal);
        this.book = book;
        this.mapPanel = mapPanel;

        // Must run before the cast below, because mapJTree is created here; it also packs, so the
        // centering that follows knows the dialog's size.
        initComponents();
        setLocationRelativeTo(parent);

        // The cast holds because initComponents constructs mapJTree as a MapTree.
        mapTree = (MapTree) mapJTree;
        mapTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                mapSelectionChanged();
            }
        });

        // Called once directly so the buttons start in the right state before any selection event
        // fires.
        mapSelectionChanged();

        // Pressing Enter activates OK.
        getRootPane().setDefaultButton(okButton);
    }

    private void mapSelectionChanged() {
        targetMap = mapTree.getSelectedMap();
        addSubmapButton.setEnabled(targetMap != null);
        renameButton.setEnabled(targetMap != null);
        // Delete needs a node with a parent, so a map at the top of the tree, or one with no tree
        // node, cannot be deleted from here.
        deleteButton.setEnabled(targetMap != null && targetMap.mapTreeNode != null && targetMap.mapTreeNode.getParent() != null);
        showButton.setEnabled(targetMap != null);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jPanel5 = new JPanel();
        scrollPane = new JScrollPane();
        // Built from the address book and map panel, which the constructor stores before calling
        // initComponents.
        mapJTree = new MapTree(book, mapPanel);
        jPanel3 = new JPanel();
        addSubmapButton = new JButton();
        deleteButton = new JButton();
        renameButton = new JButton();
        jPanel4 = new JPanel();
        jSeparator2 = new JSeparator();
        buildLinksCheckbox = new JCheckBox();
        jPanel2 = new JPanel();
        showButton = new JButton();
        jSeparator1 = new JSeparator();
        okButton = new JButton();

        setTitle("Map Tree");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new BorderLayout(10, 5));

        jPanel1.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        // Style 0 is Font.PLAIN.
        jLabel1.setFont(new Font("Dialog", 0, 12));
        jLabel1.setText("Click and drag the maps below to organize them into trees.");
        jPanel1.add(jLabel1, "North");

        jPanel5.setLayout(new BorderLayout(10, 5));

        scrollPane.setPreferredSize(new Dimension(200, 200));
        scrollPane.setAutoscrolls(true);
        // No indentation, because the JTree already shows depth itself.
        mapJTree.setCellRenderer(new MapCellRenderer(false));
        mapJTree.setAutoscrolls(true);
        mapJTree.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent evt) {
                mapJTreeMouseDragged(evt);
            }
        });

        scrollPane.setViewportView(mapJTree);

        jPanel5.add(scrollPane, "Center");

        jPanel3.setLayout(new GridLayout(1, 3));

        addSubmapButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Add16.gif")));
        addSubmapButton.setText("Add");
        addSubmapButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addSubmapButtonActionPerformed(evt);
            }
        });

        jPanel3.add(addSubmapButton);

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        jPanel3.add(deleteButton);

        renameButton.setText("Rename");
        renameButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                renameButtonActionPerformed(evt);
            }
        });

        jPanel3.add(renameButton);

        jPanel5.add(jPanel3, "South");

        jPanel1.add(jPanel5, "Center");

        jPanel4.setLayout(new BorderLayout(0, 5));

        jPanel4.add(jSeparator2, "North");

        // The checkbox starts from the book's setting and is written back only by Show or OK;
        // closing the window leaves the book unchanged.
        buildLinksCheckbox.setSelected(book.buildSubmaps);
        buildLinksCheckbox.setText("Build submap links");
        jPanel4.add(buildLinksCheckbox, "West");

        // Alignment 2 is FlowLayout.RIGHT, so Show and OK sit at the right edge.
        jPanel2.setLayout(new FlowLayout(2, 0, 0));

        showButton.setText("Show");
        showButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showButtonActionPerformed(evt);
            }
        });

        jPanel2.add(showButton);

        jSeparator1.setPreferredSize(new Dimension(5, 0));
        jPanel2.add(jSeparator1);

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel2.add(okButton);

        jPanel4.add(jPanel2, "East");

        jPanel1.add(jPanel4, "South");

        getContentPane().add(jPanel1, "Center");

        pack();
    }

    private void mapJTreeMouseDragged(MouseEvent evt) {
    }

    private void showButtonActionPerformed(ActionEvent evt) {
        // The book is flagged as changed only when the value really differs, so pressing Show with
        // the checkbox untouched does not mark it modified.
        if (book.buildSubmaps != buildLinksCheckbox.isSelected()) {
            book.buildSubmaps = buildLinksCheckbox.isSelected();
            book.changed = true;
        }
        // Links are rebuilt on every Show, whether or not the setting changed.
        mapPanel.updateIntermapLinks();
        MapTreeNode targetNode = mapTree.getSelectedNode();
        // The panel is moved by map name; with nothing selected, only the links are updated.
        if (targetNode != null)
            mapPanel.moveToMap(((MapInfo) targetNode.getUserObject()).name);
    }

    private void deleteButtonActionPerformed(ActionEvent evt) {
        MapTreeNode targetNode = mapTree.getSelectedNode();
        // A map with submaps is refused outright; otherwise the user must confirm before it is
        // removed.
        if (targetNode.getChildCount() == 0) {
            if (JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the \"" + targetNode + "\" map?", "Delete Map", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                // The tree node is removed first, then the panel drops the map named by the node's
                // user object.
                mapTree.deleteMap(targetNode);
                mapPanel.deleteMap(targetNode.getUserObject().toString());
            }
        } else
            JOptionPane.showMessageDialog(this, "This map cannot be deleted because it has submaps.", "Delete Denied", JOptionPane.ERROR_MESSAGE);
    }

    private void renameButtonActionPerformed(ActionEvent evt) {
        MapInfo targetMap = mapTree.getSelectedMap();
        MapTreeNode targetNode = mapTree.getSelectedNode();
        if (targetMap != null && targetNode != null) {
            String newname = JOptionPane.showInputDialog(this, "Enter a new name for the \"" + targetMap + "\" map.", targetMap.toString());
            // A cancelled prompt returns null and nothing happens; any other text, even empty, is
            // passed to renameMap.
            if (newname != null)
                mapTree.renameMap(targetNode, newname);
        }
    }

    private void okButtonActionPerformed(ActionEvent evt)
    {
        // OK applies exactly what Show does and then closes.
        showButtonActionPerformed(evt);
        closeDialog(null);
    }

    private void addSubmapButtonActionPerformed(ActionEvent evt)
    {
        MapInfo targetMap = mapTree.getSelectedMap();
        MapTreeNode targetNode = mapTree.getSelectedNode();
        if (targetMap != null && targetNode != null) {
            String newname = JOptionPane.showInputDialog(this, "Enter a name for the new submap of \"" + targetMap + "\".", "Add Submap", JOptionPane.QUESTION_MESSAGE);
            if (newname != null)
                mapTree.addMap(targetNode, newname);
        }
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        // The window's close box also comes here, so closing that way skips the Show steps;
        // dispose releases the dialog's native resources.
        setVisible(false);
        dispose();
    }
}
