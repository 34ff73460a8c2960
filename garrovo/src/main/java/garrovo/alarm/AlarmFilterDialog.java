/*
 * Shows a Swing dialog for picking, editing, creating and deleting alarm filter profiles, and
 * saves the user-defined ones to a Preferences subtree. Each profile has a name, a type, a
 * Show/Hide direction, five severity flags and an optional list of node names. The constructors
 * store the parent and the Preferences root, then call initialize. initialize builds the widgets,
 * fills a sorted list with two built-in profiles plus every profile read from the "alarmprofiles"
 * node, adds one checkbox per known node name and loads the requested profile into the form.
 * Selecting a list entry copies it into the form through loadProfile, and node, type, severity and
 * All/None edits clear that selection again. Apply and OK turn the form into a profile with
 * getSelectedProfile and insert it with addProfile, but only OK rewrites the Preferences subtree
 * and sets canceled to false.
 */
package garrovo.alarm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * After the dialog closes, canceled tells whether OK ended it. closeDialog only hides and disposes
 * the window, so getSelectedProfile and getSelectedNodes can still be called afterwards.
 */
public class AlarmFilterDialog extends JDialog {

	/**
	 * Holds AlarmFilterProfile objects kept in compareTo order by addProfile. The list's selected
	 * index is used directly as an index into this model.
	 */
	private DefaultListModel listModel;
	/**
	 * Starts true and is set false only on the OK path, so closing through Cancel or the window's
	 * close box leaves it true.
	 */
	public boolean canceled;
	/**
	 * The node names passed to initialize; one checkbox is built per entry, in this order.
	 */
	private String[] nodenames;
	/**
	 * Used only to centre the dialog once initialize finishes.
	 */
	private Window parentWindow;
	/**
	 * Root under which the "alarmprofiles" subtree is read in initialize and rewritten by OK.
	 */
	private Preferences prefs;

    /**
     * Both constructors differ only in the parent type. prefs must be set before initialize runs,
     * because initialize reads profiles from it.
     */
    public AlarmFilterDialog(JFrame parent, boolean modal, String[] nodenames, AlarmFilterProfile profile, Preferences prefs) {
        super(parent, modal);
        this.listModel = new DefaultListModel();
        this.canceled = true;
        this.parentWindow = parent;
        this.prefs = prefs;
        this.initialize(nodenames, profile);
    }

    public AlarmFilterDialog(JDialog parent, boolean modal, String[] nodenames, AlarmFilterProfile profile, Preferences prefs) {
        super(parent, modal);
        this.listModel = new DefaultListModel();
        this.canceled = true;
        this.parentWindow = parent;
        this.prefs = prefs;
        this.initialize(nodenames, profile);
    }

    /**
     * Order matters here. Widgets are created first. The selection listener is attached before any
     * profile is added, so selecting the requested profile later loads it into the form. The node
     * checkboxes must exist before loadProfile runs, because it matches profiles against their
     * labels.
     */
    public void initialize(String[] nodenames, AlarmFilterProfile profile) {
        this.nodenames = nodenames;
        this.initComponents();
        this.profileList.setModel(this.listModel);
        // 0 is ListSelectionModel.SINGLE_SELECTION, so getSelectedIndex names the one entry that
        // this listener and Delete act on.
        this.profileList.setSelectionMode(0);
        this.profileList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // clearSelection calls from the form handlers also fire this listener; the
                // empty-selection check keeps them from loading anything.
                if (!AlarmFilterDialog.this.profileList.getSelectionModel().isSelectionEmpty()) {
                    AlarmFilterProfile profile = (AlarmFilterProfile)AlarmFilterDialog.this.listModel.get(AlarmFilterDialog.this.profileList.getSelectedIndex());
                    AlarmFilterDialog.this.loadProfile(profile);
                }

            }
        });
        // The two entries differ only in the third constructor argument. Apply and OK refuse these
        // names, and Delete and the save loop skip any profile whose builtin flag is set.
        this.addProfile(new AlarmFilterProfile("All Alarms", null, 0, null, true));
        this.addProfile(new AlarmFilterProfile("All Alarms (Active)", null, 1, null, true));
        // node() creates the subtree if it is absent, so a first run finds no children and lists
        // only the two entries above.
        Preferences profilesNode = this.prefs.node("alarmprofiles");

        try {
            // The order of childrenNames does not matter, because addProfile sorts each profile
            // into place.
            String[] profiles = profilesNode.childrenNames();

            int i;
            for (i = 0; i < profiles.length; ++i) {
                Preferences profileNode = profilesNode.node(profiles[i]);
                AlarmFilterProfile loadprofile = new AlarmFilterProfile();
                loadprofile.name = profileNode.get("name", "");
                loadprofile.type = profileNode.getInt("type", 0);
                loadprofile.direction = profileNode.getInt("direction", 0);
                // Severity slots map as 0 info, 1 minor, 2 major, 3 critical and 4 clear, the same
                // order used by loadProfile, getSelectedProfile and the save loop. A missing key
                // defaults to ticked.
                loadprofile.severity = new boolean[] {true, true, true, true, true};
                loadprofile.severity[3] = profileNode.getBoolean("critical", true);
                loadprofile.severity[2] = profileNode.getBoolean("major", true);
                loadprofile.severity[1] = profileNode.getBoolean("minor", true);
                loadprofile.severity[0] = profileNode.getBoolean("info", true);
                loadprofile.severity[4] = profileNode.getBoolean("clear", true);
                // Each child of "nodes" holds one node name under "name"; for example, children
                // node0 = A and node1 = B give a list holding A and B.
                Preferences nodelistNode = profileNode.node("nodes");
                String[] nodes = nodelistNode.childrenNames();
                Vector nodelist = new Vector();

                for (int j = 0; j < nodes.length; ++j) {
                    Preferences node = nodelistNode.node(nodes[j]);
                    nodelist.add(node.get("name", ""));
                }

                // An empty or missing node list is not assigned, so the field keeps the
                // no-argument constructor's value. OK writes a "nodes" child only when the list is
                // non-null.
                if (nodelist.size() > 0) {
                    loadprofile.selectedNodes = ((String[])nodelist.toArray(new String[0]));
                }

                this.addProfile(loadprofile);
            }
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }

        // Sets the initial tick state. If the requested profile has a node list, only the named
        // nodes are ticked; otherwise all are. For example, nodes A, B, C with selectedNodes [B]
        // tick only B. When a profile is given, loadProfile below sets these ticks again.
        for (int i = 0; i < nodenames.length; ++i) {
            boolean selected;
            if (profile != null && profile.selectedNodes != null) {
                selected = false;

                for (int j = 0; j < profile.selectedNodes.length; ++j) {
                    if (nodenames[i].equals(profile.selectedNodes[j])) {
                        selected = true;
                    }
                }
            } else {
                selected = true;
            }

            JCheckBox checkbox = new JCheckBox(nodenames[i], selected);
            this.checkboxPanel.add(checkbox);
            // The shared listener keeps the All toggle and the list selection in step with manual
            // ticks.
            checkbox.addActionListener(this.checkBoxActionListener);
        }

        // indexOf uses equals. A profile equal to a listed entry is selected and loaded through
        // the selection listener. One that is not listed is loaded directly, and no entry is
        // highlighted.
        if (profile != null) {
            if (this.listModel.indexOf(profile) != -1) {
                this.profileList.setSelectedIndex(this.listModel.indexOf(profile));
            } else {
                this.loadProfile(profile);
            }
        }

        // Setting the rows to the box count stacks the boxes in one column, since the layout was
        // created with zero columns. With no boxes the rows are set to 1, because GridLayout
        // rejects zero rows together with zero columns.
        if (this.checkboxPanel.getComponentCount() > 0) {
            ((GridLayout)this.checkboxPanel.getLayout()).setRows(this.checkboxPanel.getComponentCount());
        } else {
            ((GridLayout)this.checkboxPanel.getLayout()).setRows(1);
        }

        // Packing after the boxes are added sizes the dialog to fit them.
        this.pack();
        this.profileList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click acts as OK, saving and closing with whatever the first click
                // loaded into the form.
                if (e.getClickCount() == 2) {
                    AlarmFilterDialog.this.okButtonActionPerformed((ActionEvent)null);
                }

            }
        });
        // Pressing Enter in the dialog triggers OK.
        this.getRootPane().setDefaultButton(this.okButton);
        this.setLocationRelativeTo(this.parentWindow);
    }

    /**
     * Keeps the model sorted by compareTo. First, any element equal to the new profile is removed,
     * which is how Apply and OK replace an older copy. The scan then stops at the first entry that
     * compares above the new profile, and the profile is inserted there. For example, if entries 0
     * and 1 compare at or below it and entry 2 compares above, it goes in at index 2.
     */
    public void addProfile(AlarmFilterProfile profile) {
        this.listModel.removeElement(profile);
        int len = this.listModel.size();

        int index;
        for (index = 0; index < len && ((AlarmFilterProfile)this.listModel.get(index)).compareTo(profile) <= 0; ++index) {
        }

        this.listModel.add(index, profile);
    }

    /**
     * Copies a profile into the form without changing the list selection. Node ticks are matched
     * by checkbox label. Each profile node with no checkbox gets an extra box tagged with the
     * action command "flagged", and flagged boxes from an earlier load are removed first.
     */
    public void loadProfile(AlarmFilterProfile profile) {
        this.nameField.setText(profile.name);
        if (profile.type == AlarmFilterProfile.ACTIVE) {
            this.activeRadioButton.setSelected(true);
        } else {
            this.logRadioButton.setSelected(true);
        }

        if (profile.direction == AlarmFilterProfile.EXCLUDE) {
            this.excludeRadioButton.setSelected(true);
        } else {
            this.includeRadioButton.setSelected(true);
        }

        // The All/None row is shown only in Show mode; in Hide mode the ticked boxes are the nodes
        // to hide.
        this.jPanel14.setVisible(profile.direction == AlarmFilterProfile.INCLUDE);
        // A null node list is what stands for all nodes, so the All toggle follows it.
        this.allButton.setSelected(profile.selectedNodes == null);
        boolean modified = false;
        int count = this.checkboxPanel.getComponentCount();

        int i;
        for (i = 0; i < count; ++i) {
            // Decrementing i and count after a removal keeps the loop on the box that shifted into
            // the freed slot. For example, with boxes [A, flagged X, B], removing X at i = 1 moves
            // B to index 1 and makes count 2.
            if (((JCheckBox)this.checkboxPanel.getComponent(i)).getActionCommand().equals("flagged")) {
                this.checkboxPanel.remove(i);
                modified = true;
                --i;
                --count;
            }
        }

        // These indexes only drive scrolling: the first matching box and the latest later match.
        int firstSelectedIndex = -1;
        int lastSelectedIndex = -1;

        int j;
        for (i = 0; i < count; ++i) {
            // With no node list, every box is ticked.
            if (profile.selectedNodes == null) {
                ((JCheckBox)this.checkboxPanel.getComponent(i)).setSelected(true);
                firstSelectedIndex = 0;
            } else {
                boolean found = false;

                for (j = 0; j < profile.selectedNodes.length; ++j) {
                    if (profile.selectedNodes[j].equals(((JCheckBox)this.checkboxPanel.getComponent(i)).getText())) {
                        ((JCheckBox)this.checkboxPanel.getComponent(i)).setSelected(true);
                        found = true;
                        if (firstSelectedIndex == -1) {
                            firstSelectedIndex = i;
                        } else {
                            lastSelectedIndex = i;
                        }
                    }
                }

                if (!found) {
                    ((JCheckBox)this.checkboxPanel.getComponent(i)).setSelected(false);
                }
            }
        }

        // Adds a ticked, flagged box for each profile node not among the current boxes. count
        // still holds the number of unflagged boxes, so the first added box sits at index count.
        if (profile.selectedNodes != null) {
            for (j = 0; j < profile.selectedNodes.length; ++j) {
                boolean found = false;

                for (i = 0; i < count; ++i) {
                    if (profile.selectedNodes[j].equals(((JCheckBox)this.checkboxPanel.getComponent(i)).getText())) {
                        found = true;
                    }
                }

                if (!found) {
                    JCheckBox checkbox = new JCheckBox(profile.selectedNodes[j], true);
                    checkbox.setActionCommand("flagged");
                    this.checkboxPanel.add(checkbox);
                    checkbox.addActionListener(this.checkBoxActionListener);
                    modified = true;
                    if (firstSelectedIndex == -1) {
                        firstSelectedIndex = count;
                    } else {
                        // count + j can lie past the last box. The bounds check below then skips
                        // that scroll.
                        lastSelectedIndex = count + j;
                    }
                }
            }
        }

        // Rows are reset only if boxes were added or removed. The panel is then revalidated so the
        // new rows get laid out.
        if (modified) {
            ((GridLayout)this.checkboxPanel.getLayout()).setRows(this.checkboxPanel.getComponentCount());
            this.checkboxPanel.revalidate();
        }

        // The later scroll call wins, so scrolling to the last match and then to the first leaves
        // the first ticked box in view.
        if (lastSelectedIndex != -1 && lastSelectedIndex < this.checkboxPanel.countComponents()) {
            this.checkboxPanel.scrollRectToVisible(((JCheckBox)this.checkboxPanel.getComponent(lastSelectedIndex)).getBounds());
        }

        if (firstSelectedIndex != -1) {
            this.checkboxPanel.scrollRectToVisible(((JCheckBox)this.checkboxPanel.getComponent(firstSelectedIndex)).getBounds());
        }

        // A null severity array ticks all five severity boxes.
        if (profile.severity != null) {
            this.criticalCheckBox.setSelected(profile.severity[3]);
            this.majorCheckBox.setSelected(profile.severity[2]);
            this.minorCheckBox.setSelected(profile.severity[1]);
            this.infoCheckBox.setSelected(profile.severity[0]);
            this.clearCheckBox.setSelected(profile.severity[4]);
        } else {
            this.criticalCheckBox.setSelected(true);
            this.majorCheckBox.setSelected(true);
            this.minorCheckBox.setSelected(true);
            this.infoCheckBox.setSelected(true);
            this.clearCheckBox.setSelected(true);
        }

    }

    /**
     * Builds a new profile from the form, with the name trimmed. The node list is not assigned
     * only in Show mode with All on. In Hide mode, or in Show mode without All, it holds the
     * ticked labels in panel order and may be empty. For example, Hide with only B ticked yields
     * [B].
     */
    public AlarmFilterProfile getSelectedProfile() {
        AlarmFilterProfile profile = new AlarmFilterProfile();
        profile.name = this.nameField.getText().trim();
        profile.type = this.activeRadioButton.isSelected() ? AlarmFilterProfile.ACTIVE : AlarmFilterProfile.LOG;
        profile.direction = this.excludeRadioButton.isSelected() ? AlarmFilterProfile.EXCLUDE : AlarmFilterProfile.INCLUDE;
        profile.severity = new boolean[] {true, true, true, true, true};
        profile.severity[3] = this.criticalCheckBox.isSelected();
        profile.severity[2] = this.majorCheckBox.isSelected();
        profile.severity[1] = this.minorCheckBox.isSelected();
        profile.severity[0] = this.infoCheckBox.isSelected();
        profile.severity[4] = this.clearCheckBox.isSelected();
        if (profile.direction == AlarmFilterProfile.EXCLUDE || !this.allButton.isSelected()) {
            Vector nodenames = new Vector();
            int count = this.checkboxPanel.getComponentCount();

            for (int i = 0; i < count; ++i) {
                JCheckBox box = (JCheckBox)this.checkboxPanel.getComponent(i);
                if (box.isSelected()) {
                    nodenames.add(box.getText());
                }
            }

            profile.selectedNodes = ((String[])nodenames.toArray(new String[0]));
        }

        return profile;
    }

    /**
     * Returns the labels of every ticked box, flagged ones included, whatever the Show/Hide or All
     * state. An empty panel gives an empty array.
     */
    public String[] getSelectedNodes() {
        Vector selectedNodes = new Vector();

        for (int i = 0; i < this.checkboxPanel.getComponentCount(); ++i) {
            if (((JCheckBox)this.checkboxPanel.getComponent(i)).isSelected()) {
                selectedNodes.add(((JCheckBox)this.checkboxPanel.getComponent(i)).getText());
            }
        }

        return (String[])selectedNodes.toArray(new String[0]);
    }

    /**
     * Shared by every node checkbox, flagged ones included. Unticking a box while All is on turns
     * All off, but ticking never turns it back on. Any tick change clears the list selection,
     * because the form no longer matches the highlighted profile.
     */
    public ActionListener checkBoxActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            if (AlarmFilterDialog.this.allButton.isSelected() && !((JCheckBox)evt.getSource()).isSelected()) {
                AlarmFilterDialog.this.allButton.setSelected(false);
            }

            AlarmFilterDialog.this.profileList.clearSelection();
        }
    };
    /**
     * Widgets created and laid out in initComponents. jPanel14 holds the All and None buttons.
     */
    private JPanel jPanel9;
    private JPanel jPanel8;
    private JPanel jPanel7;
    private JButton deleteButton;
    private JCheckBox majorCheckBox;
    private JPanel jPanel6;
    private ButtonGroup nodesButtonGroup;
    private JPanel jPanel5;
    private JPanel jPanel4;
    private JPanel jPanel3;
    private JCheckBox minorCheckBox;
    private JPanel jPanel2;
    private JPanel jPanel1;
    private JPanel jPanel121;
    private JScrollPane jScrollPane2;
    /**
     * A toggle rather than a plain button. getSelectedProfile and Apply read its selected state to
     * decide whether the node list is left unassigned or checked for emptiness.
     */
    private JToggleButton allButton;
    private JScrollPane jScrollPane1;
    private JButton newButton;
    private JCheckBox infoCheckBox;
    private JTextField nameField;
    private JButton okButton;
    private JRadioButton logRadioButton;
    private JList profileList;
    private JRadioButton activeRadioButton;
	private JCheckBox criticalCheckBox;
    private JPanel jPanel14;
    private JPanel jPanel13;
    private JPanel jPanel12;
    private JPanel jPanel11;
    private JPanel jPanel10;
    private JRadioButton excludeRadioButton;
    private ButtonGroup typeButtonGroup;
	private JCheckBox clearCheckBox;
    private JButton cancelButton;
    private JButton noneButton;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private JRadioButton includeRadioButton;
    /**
     * Every component in this panel is cast to JCheckBox, so it may hold nothing else.
     */
    private JPanel checkboxPanel;
    private JButton applyButton;

    /**
     * Resets the form to an unnamed Show-all profile with every severity ticked. Calling
     * allButtonActionPerformed after turning All on ticks every node box and clears the list
     * selection.
     */
    public void clearFields() {
        this.nameField.setText("");
        this.logRadioButton.setSelected(true);
        this.allButton.setSelected(true);
        this.includeRadioButton.setSelected(true);
        this.allButtonActionPerformed((ActionEvent)null);
        this.criticalCheckBox.setSelected(true);
        this.majorCheckBox.setSelected(true);
        this.minorCheckBox.setSelected(true);
        this.infoCheckBox.setSelected(true);
        this.clearCheckBox.setSelected(true);
        this.profileList.clearSelection();
    }

    /**
     * Flips every node box, flagged ones included. The Show/Hide handlers use it to turn a shown
     * set into the matching hidden set.
     */
    public void invertSelectedNodes() {
        for (int i = 0; i < this.checkboxPanel.getComponentCount(); ++i) {
            ((JCheckBox)this.checkboxPanel.getComponent(i)).setSelected(!((JCheckBox)this.checkboxPanel.getComponent(i)).isSelected());
        }

    }

    /**
     * Ticks or unticks every node box without changing the All toggle.
     */
    public void setAllNodesSelected(boolean b) {
        for (int i = 0; i < this.checkboxPanel.getComponentCount(); ++i) {
            ((JCheckBox)this.checkboxPanel.getComponent(i)).setSelected(b);
        }

    }

    /**
     * Builds the widget tree. OK and Cancel sit along the bottom and the profile list on the far
     * right. The centre holds the New, Delete and Apply row above the Profile Details panel. That
     * panel has name and type at the top, Show/Hide with the scrolling node boxes and All/None in
     * the middle, and the severity boxes on the right.
     */
    private void initComponents() {
        this.typeButtonGroup = new ButtonGroup();
        this.nodesButtonGroup = new ButtonGroup();
        this.jPanel2 = new JPanel();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.jPanel6 = new JPanel();
        this.jPanel3 = new JPanel();
        this.jPanel8 = new JPanel();
        this.newButton = new JButton();
        this.deleteButton = new JButton();
        this.applyButton = new JButton();
        this.jPanel7 = new JPanel();
        this.jPanel9 = new JPanel();
        this.jPanel10 = new JPanel();
        this.jLabel1 = new JLabel();
        this.jLabel2 = new JLabel();
        this.jPanel11 = new JPanel();
        this.nameField = new JTextField();
        this.jPanel12 = new JPanel();
        this.logRadioButton = new JRadioButton();
        this.activeRadioButton = new JRadioButton();
        this.jPanel13 = new JPanel();
        this.jPanel121 = new JPanel();
        this.includeRadioButton = new JRadioButton();
        this.excludeRadioButton = new JRadioButton();
        this.jScrollPane1 = new JScrollPane();
        this.jPanel4 = new JPanel();
        this.checkboxPanel = new JPanel();
        this.jPanel14 = new JPanel();
        this.allButton = new JToggleButton();
        this.noneButton = new JButton();
        this.jPanel1 = new JPanel();
        this.jPanel5 = new JPanel();
        this.criticalCheckBox = new JCheckBox();
        this.majorCheckBox = new JCheckBox();
        this.minorCheckBox = new JCheckBox();
        this.infoCheckBox = new JCheckBox();
        this.clearCheckBox = new JCheckBox();
        this.jScrollPane2 = new JScrollPane();
        this.profileList = new JList<>();
        this.setTitle("Alarm Filters");
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                AlarmFilterDialog.this.closeDialog(evt);
            }
        });
        this.okButton.setText("OK");
        this.okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AlarmFilterDialog.this.okButtonActionPerformed(evt);
            }
        });
        this.jPanel2.add(this.okButton);
        this.cancelButton.setText("Cancel");
        this.cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AlarmFilterDialog.this.cancelButtonActionPerformed(evt);
            }
        });
        this.jPanel2.add(this.cancelButton);
        this.getContentPane().add(this.jPanel2, "South");
        this.jPanel6.setLayout(new BorderLayout(10, 0));
        this.jPanel6.setBorder(new EmptyBorder(new Insets(10, 10, 5, 10)));
        this.jPanel3.setLayout(new BorderLayout(10, 5));
        this.jPanel8.setLayout(new GridLayout(1, 4, 2, 0));
        // getResource returns null when the image is not on the class path at this location.
        this.newButton.setIcon(new ImageIcon(this.getClass().getResource("/garrovo/images/Filter16.gif")));
        this.newButton.setText("New");
        this.newButton.setMargin(new Insets(2, 2, 2, 2));
        this.newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AlarmFilterDialog.this.newButtonActionPerformed(evt);
            }
        });
        this.jPanel8.add(this.newButton);
        this.deleteButton.setIcon(new ImageIcon(this.getClass().getResource("/garrovo/images/Delete16.gif")));
        this.deleteButton.setText("Delete");
        this.deleteButton.setMargin(new Insets(2, 2, 2, 2));
        this.deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AlarmFilterDialog.this.deleteButtonActionPerformed(evt);
            }
        });
        this.jPanel8.add(this.deleteButton);
        this.applyButton.setText("Apply >>");
        this.applyButton.setMargin(new Insets(2, 2, 2, 2));
        this.applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AlarmFilterDialog.this.applyButtonActionPerformed(evt);
            }
        });
        this.jPanel8.add(this.applyButton);
        this.jPanel3.add(this.jPanel8, "North");
        this.jPanel7.setLayout(new BorderLayout(5, 5));
        this.jPanel7.setBorder(new CompoundBorder(new TitledBorder("Profile Details"), new EmptyBorder(new Insets(2, 2, 2, 2))));
        this.jPanel9.setLayout(new BorderLayout(5, 0));
        this.jPanel10.setLayout(new GridLayout(2, 0));
        this.jPanel10.setBackground(Color.gray);
        this.jPanel10.setBorder(new CompoundBorder(new LineBorder(new Color(0, 0, 0), 1, true), new EmptyBorder(new Insets(2, 2, 2, 2))));
        this.jLabel1.setForeground(Color.white);
        // 4 is SwingConstants.RIGHT, aligning each label against its field.
        this.jLabel1.setHorizontalAlignment(4);
        this.jLabel1.setText("Name:");
        this.jPanel10.add(this.jLabel1);
        this.jLabel2.setForeground(Color.white);
        this.jLabel2.setHorizontalAlignment(4);
        this.jLabel2.setText("Type:");
        this.jPanel10.add(this.jLabel2);
        this.jPanel9.add(this.jPanel10, "West");
        this.jPanel11.setLayout(new GridLayout(2, 0));
        this.jPanel11.setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));
        // The handler this forwards to does nothing, so typing a name does not clear the list
        // selection.
        this.nameField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                AlarmFilterDialog.this.nameFieldCaretUpdate(evt);
            }
        });
        this.jPanel11.add(this.nameField);
        this.jPanel12.setLayout(new BorderLayout(5, 0));
        // The type starts on the log button, the same default clearFields restores.
        this.logRadioButton.setSelected(true);
        this.logRadioButton.setText("All");
        this.typeButtonGroup.add(this.logRadioButton);
        this.logRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AlarmFilterDialog.this.typeRadioButtonActionPerformed(evt);
            }
        });
        this.jPanel12.add(this.logRadioButton, "West");
        this.activeRadioButton.setText("Active");
        this.typeButtonGroup.add(this.activeRadioButton);
        this.activeRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AlarmFilterDialog.this.typeRadioButtonActionPerformed(evt);
            }
        });
        this.jPanel12.add(this.activeRadioButton, "Center");
        this.jPanel11.add(this.jPanel12);
        this.jPanel9.add(this.jPanel11, "Center");
        this.jPanel7.add(this.jPanel9, "North");
        this.jPanel13.setLayout(new BorderLayout(0, 2));
        this.jPanel13.setBorder(new TitledBorder("Nodes"));
        this.jPanel121.setLayout(new BorderLayout(5, 0));
        this.includeRadioButton.setSelected(true);
        this.includeRadioButton.setText("Show");
        this.nodesButtonGroup.add(this.includeRadioButton);
        this.includeRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AlarmFilterDialog.this.includeRadioButtonActionPerformed(evt);
            }
        });
        this.jPanel121.add(this.includeRadioButton, "West");
        this.excludeRadioButton.setText("Hide");
        this.nodesButtonGroup.add(this.excludeRadioButton);
        this.excludeRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AlarmFilterDialog.this.excludeRadioButtonActionPerformed(evt);
            }
        });
        this.jPanel121.add(this.excludeRadioButton, "Center");
        this.jPanel13.add(this.jPanel121, "North");
        // 31 is ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, so the node list scrolls only
        // vertically.
        this.jScrollPane1.setHorizontalScrollBarPolicy(31);
        this.jScrollPane1.setPreferredSize(new Dimension(125, 150));
        this.jPanel4.setLayout(new BorderLayout());
        // One row and zero columns here; initialize and loadProfile reset the row count to the
        // number of boxes.
        this.checkboxPanel.setLayout(new GridLayout(1, 0));
        this.checkboxPanel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        // Putting the boxes in the North slot keeps them at their preferred height instead of
        // stretching them over the viewport.
        this.jPanel4.add(this.checkboxPanel, "North");
        this.jScrollPane1.setViewportView(this.jPanel4);
        this.jPanel13.add(this.jScrollPane1, "Center");
        this.jPanel14.setLayout(new GridLayout(1, 2));
        this.allButton.setSelected(true);
        this.allButton.setText("All");
        this.allButton.setMargin(new Insets(0, 0, 0, 0));
        this.allButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AlarmFilterDialog.this.allButtonActionPerformed(evt);
            }
        });
        this.jPanel14.add(this.allButton);
        this.noneButton.setText("None");
        this.noneButton.setMargin(new Insets(0, 0, 0, 0));
        this.noneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AlarmFilterDialog.this.noneButtonActionPerformed(evt);
            }
        });
        this.jPanel14.add(this.noneButton);
        this.jPanel13.add(this.jPanel14, "South");
        this.jPanel7.add(this.jPanel13, "Center");
        this.jPanel1.setLayout(new BorderLayout());
        this.jPanel5.setLayout(new GridLayout(5, 0));
        this.jPanel5.setBorder(new TitledBorder("Severity"));
        this.criticalCheckBox.setSelected(true);
        this.criticalCheckBox.setText("Critical");
        this.criticalCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AlarmFilterDialog.this.severityCheckBoxActionPerformed(evt);
            }
        });
        this.jPanel5.add(this.criticalCheckBox);
        this.majorCheckBox.setSelected(true);
        this.majorCheckBox.setText("Major");
        this.majorCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AlarmFilterDialog.this.severityCheckBoxActionPerformed(evt);
            }
        });
        this.jPanel5.add(this.majorCheckBox);
        this.minorCheckBox.setSelected(true);
        this.minorCheckBox.setText("Minor");
        this.minorCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AlarmFilterDialog.this.severityCheckBoxActionPerformed(evt);
            }
        });
        this.jPanel5.add(this.minorCheckBox);
        this.infoCheckBox.setSelected(true);
        this.infoCheckBox.setText("Info");
        this.infoCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AlarmFilterDialog.this.severityCheckBoxActionPerformed(evt);
            }
        });
        this.jPanel5.add(this.infoCheckBox);
        this.clearCheckBox.setSelected(true);
        this.clearCheckBox.setText("Clear");
		this.clearCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				AlarmFilterDialog.this.severityCheckBoxActionPerformed(evt);
			}
		});
		this.jPanel5.add(this.clearCheckBox);
        
        this.jPanel1.add(this.jPanel5, "North");
        this.jPanel7.add(this.jPanel1, "East");
        this.jPanel3.add(this.jPanel7, "Center");
        this.jPanel6.add(this.jPanel3, "Center");
        // In the East slot only the preferred width matters; BorderLayout stretches the height.
        this.jScrollPane2.setPreferredSize(new Dimension(150, 0));
        this.jScrollPane2.setViewportView(this.profileList);
        this.jPanel6.add(this.jScrollPane2, "East");
        this.getContentPane().add(this.jPanel6, "Center");
    }

    private void nameFieldCaretUpdate(CaretEvent evt) {
    }

    /**
     * Like the severity and node handlers, this clears the list selection so no entry stays
     * highlighted once the form changes.
     */
    private void typeRadioButtonActionPerformed(ActionEvent evt) {
        this.profileList.clearSelection();
    }

    private void severityCheckBoxActionPerformed(ActionEvent evt) {
        this.profileList.clearSelection();
    }

    /**
     * Switching to Hide turns a Show selection into its complement. For example, Show with A
     * ticked among A, B, C becomes Hide with B and C ticked. With All on, every box is unticked.
     * The All/None row is hidden in this mode.
     */
    private void excludeRadioButtonActionPerformed(ActionEvent evt) {
        this.jPanel14.setVisible(this.includeRadioButton.isSelected());
        if (!this.allButton.isSelected()) {
            this.invertSelectedNodes();
        } else {
            this.setAllNodesSelected(false);
        }

        this.profileList.clearSelection();
    }

    /**
     * The reverse of the Hide handler: the ticked set is inverted, or every box is ticked when All
     * is on.
     */
    private void includeRadioButtonActionPerformed(ActionEvent evt) {
        this.jPanel14.setVisible(this.includeRadioButton.isSelected());
        if (!this.allButton.isSelected()) {
            this.invertSelectedNodes();
        } else {
            this.setAllNodesSelected(true);
        }

        this.profileList.clearSelection();
    }

    /**
     * Turning All on ticks every box; turning it off leaves the ticks as they are.
     */
    private void allButtonActionPerformed(ActionEvent evt) {
        if (this.allButton.isSelected()) {
            int count = this.checkboxPanel.getComponentCount();

            for (int i = 0; i < count; ++i) {
                ((JCheckBox)this.checkboxPanel.getComponent(i)).setSelected(true);
            }
        }

        this.profileList.clearSelection();
    }

    /**
     * Unticks every box and turns All off, so getSelectedProfile then records an explicit, empty
     * node list.
     */
    private void noneButtonActionPerformed(ActionEvent evt) {
        int count = this.checkboxPanel.getComponentCount();

        for (int i = 0; i < count; ++i) {
            ((JCheckBox)this.checkboxPanel.getComponent(i)).setSelected(false);
        }

        this.allButton.setSelected(false);
        this.profileList.clearSelection();
    }

    /**
     * Only clears the form. A profile enters the list when Apply or OK is pressed with a name.
     */
    private void newButtonActionPerformed(ActionEvent evt) {
        this.clearFields();
    }

    /**
     * Built-in profiles cannot be deleted. The removal affects only the list; Preferences change
     * only when OK rewrites them.
     */
    private void deleteButtonActionPerformed(ActionEvent evt) {
        if (!this.profileList.getSelectionModel().isSelectionEmpty() && !((AlarmFilterProfile)this.listModel.get(this.profileList.getSelectedIndex())).builtin) {
            this.listModel.remove(this.profileList.getSelectedIndex());
            this.clearFields();
        }

    }

    /**
     * Checks the form, then inserts it as a profile without saving or closing. The checks run in
     * order: the name must not be blank, must not be one of the built-in names (compared
     * untrimmed), and, when All is off, at least one node must be ticked. For example, Show mode
     * after pressing None fails the third check.
     */
    private void applyButtonActionPerformed(ActionEvent evt) {
        try {
            if (this.nameField.getText().trim().length() == 0) {
                // Message type 0 is JOptionPane.ERROR_MESSAGE.
                JOptionPane.showMessageDialog(this, "You must specify a name for the profile.", "Invalid Alarm Profile", 0);
                return;
            }

            if (this.nameField.getText().equals("All Alarms") || this.nameField.getText().equals("All Alarms (Active)")) {
                JOptionPane.showMessageDialog(this, "The built-in \"All Alarms\" profiles cannot be changed.", "Invalid Alarm Profile", 0);
                return;
            }

            AlarmFilterProfile profile = this.getSelectedProfile();
            if ((profile.selectedNodes == null || profile.selectedNodes.length == 0) && !this.allButton.isSelected()) {
                JOptionPane.showMessageDialog(this, "No nodes have been selected.", "Invalid Alarm Profile", 0);
                return;
            }

            this.addProfile(profile);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "The specified port number is invalid.", "Invalid Server", 0);
        }

    }

    /**
     * Requires a non-blank name. If the name equals a built-in name, nothing is added, but the
     * dialog still closes with canceled set to false. Otherwise the form is added as a profile.
     * The whole "alarmprofiles" subtree is then removed and rewritten from the list, so deleted
     * profiles are gone from storage.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        if (this.nameField.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(this, "No profile name has been selected.", "Invalid Alarm Profile", 0);
        } else {
            if (!this.nameField.getText().equals("All Alarms") && !this.nameField.getText().equals("All Alarms (Active)")) {
                this.addProfile(this.getSelectedProfile());
            }

            this.canceled = false;
            Preferences profilesNode = this.prefs.node("alarmprofiles");

            try {
                // Removing the node first drops profileN and nodeN children left by a longer
                // earlier list. removeNode invalidates the old handle, which is why node() is
                // called again.
                profilesNode.removeNode();
                profilesNode = this.prefs.node("alarmprofiles");
                int size = this.listModel.size();
                // profileIndex counts only saved profiles, so the names run profile0, profile1 and
                // so on with no gaps. For example, a list of two built-ins followed by X and Y
                // saves X as profile0 and Y as profile1.
                int profileIndex = 0;

                for (int i = 0; i < size; ++i) {
                    AlarmFilterProfile profile = (AlarmFilterProfile)this.listModel.get(i);
                    if (!profile.builtin) {
                        Preferences profileNode = profilesNode.node("profile" + profileIndex);
                        profileNode.put("name", profile.name);
                        profileNode.putInt("type", profile.type);
                        profileNode.putInt("direction", profile.direction);
						// Same slot order as loading: 3 critical, 2 major, 1 minor, 0 info, 4
						// clear.
						profileNode.putBoolean("critical", profile.severity[3]);
						profileNode.putBoolean("major", profile.severity[2]);
                        profileNode.putBoolean("minor", profile.severity[1]);
                        profileNode.putBoolean("info", profile.severity[0]);
                        profileNode.putBoolean("clear", profile.severity[4]);
                        // A null list writes no "nodes" child, which loading leaves unassigned.
                        if (profile.selectedNodes != null) {
                            Preferences nodelistNode = profileNode.node("nodes");

                            for (int j = 0; j < profile.selectedNodes.length; ++j) {
                                Preferences nodelistNodeEntry = nodelistNode.node("node" + j);
                                nodelistNodeEntry.put("name", profile.selectedNodes[j]);
                            }
                        }

                        ++profileIndex;
                    }
                }
            } catch (BackingStoreException e) {
                e.printStackTrace();
            }

            this.closeDialog((WindowEvent)null);
        }
    }

    /**
     * Leaves canceled true and writes nothing to Preferences.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        this.closeDialog((WindowEvent)null);
    }

    /**
     * Used by OK, Cancel and the window's close box. dispose releases the window's native
     * resources, but the Java fields remain readable.
     */
    private void closeDialog(WindowEvent evt) {
        this.setVisible(false);
        this.dispose();
    }
}
