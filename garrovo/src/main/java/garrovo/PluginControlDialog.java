/*
 * Shows a list of plugin classes and, for the selected one, reads its public static fields (title,
 * version, author, command, onToolsMenu, onMenu, description) by reflection into labels and a text
 * area. After construction the caller must call setPluginList, which fills the list and selects
 * the first row. That selection fires the list listener, which fills in the details. The Enabled
 * and Disabled radio buttons write straight into the caller's status vector at the selected index.
 * The dialog has no cancel step, so changes are already in place when OK or the window close hides
 * and disposes it.
 */
package garrovo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PluginControlDialog extends JDialog {
    private JPanel jPanel9;
    private JPanel jPanel8;
    private JPanel jPanel7;
    private JLabel versionLabel;
    private JLabel titleLabel;
    private JPanel jPanel4;
    private JPanel jPanel3;
    private JPanel jPanel2;
    private JPanel jPanel1;
    private JSeparator jSeparator1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane1;
    private JList pluginList;
    private JButton okButton;
    private JTextArea descriptionArea;
    private JLabel commandLabel;
    private JLabel authorLabel;
    private JLabel jLabel21;
    private JLabel menuitemLabel;
    private JSplitPane jSplitPane1;
    private JRadioButton enabledButton;
    private JRadioButton disabledButton;
    private JLabel jLabel14;
    private JLabel jLabel13;
    private JLabel jLabel12;
    private JLabel jLabel11;
    private JLabel jLabel10;
    private ButtonGroup statusGroup;
    /**
     * Holds one title string per plugin whose title field could be read; setPluginList adds to it
     * and the JList displays it.
     */
    private DefaultListModel listModel;
    private ListSelectionModel selectionModel;
    /**
     * List row i is looked up as element i here and in pluginStatusVector. The two vectors are
     * parallel, and the status entries hold Boolean enabled flags.
     */
    private Vector pluginVector;
    private Vector pluginStatusVector;
    
    /** Creates new form PluginControlDialog */
    public PluginControlDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Pressing Enter in the dialog activates OK, which closes it.
        getRootPane().setDefaultButton(okButton);
        
        // Grouping the two radio buttons makes selecting one deselect the other, so exactly one
        // status shows as chosen.
        statusGroup = new ButtonGroup();
        statusGroup.add(enabledButton);
        statusGroup.add(disabledButton);
        getRootPane().setDefaultButton(okButton);
        
        // Cached so the listener and both radio handlers read the current row from one place.
        selectionModel = pluginList.getSelectionModel();
        
        pluginList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // An empty selection, such as before setPluginList runs, blanks the details panel.
                if (!selectionModel.isSelectionEmpty()) {
                    // The list allows only a single selection, so the minimum index is the one
                    // selected row.
                    int index = selectionModel.getMinSelectionIndex();
                    Class plugin = (Class)pluginVector.get(index);
                    try {
                        // Passing null to get reads a static field; a plugin lacking any of these
                        // fields throws NoSuchFieldException and the whole panel is cleared below.
                        titleLabel.setText(plugin.getField("title").get(null).toString());
                        versionLabel.setText(plugin.getField("version").get(null).toString());
                        authorLabel.setText(plugin.getField("author").get(null).toString());
                        // A null command field is shown as "No Command" instead of calling
                        // toString on null.
                        if (plugin.getField("command").get(null) != null)
                            commandLabel.setText(plugin.getField("command").get(null).toString());
                        else
                            commandLabel.setText("No Command");
                        // onToolsMenu is checked first, so a plugin with both flags true shows
                        // "Tools Menu"; both false shows "No Menu Item".
                        if (plugin.getField("onToolsMenu").getBoolean(null))
                            menuitemLabel.setText("Tools Menu");
                        else if (plugin.getField("onMenu").getBoolean(null))
                            menuitemLabel.setText("Plugin Menu");
                        else
                            menuitemLabel.setText("No Menu Item");
                        descriptionArea.setText(plugin.getField("description").get(null).toString());
                        // Moving the caret to 0 scrolls a long description back to its start after
                        // setText.
                        descriptionArea.getCaret().setDot(0);
                        enabledButton.setEnabled(true);
                        disabledButton.setEnabled(true);
                        // Both buttons are set from the stored flag, e.g. Boolean.FALSE selects
                        // Disabled and deselects Enabled.
                        enabledButton.setSelected(((Boolean)pluginStatusVector.get(index)).booleanValue());
                        disabledButton.setSelected(!((Boolean)pluginStatusVector.get(index)).booleanValue());
                    }
                    catch (NoSuchFieldException exc) {
                        clearPluginDetails();
                    }
                    catch (IllegalAccessException exc) {
                        clearPluginDetails();
                    }
                }
                else {
                    clearPluginDetails();
                }
            }
        });
        // Sizes the window from the preferred sizes set in initComponents.
        pack();
    }
    
    /** Sets the list of plugins in the dialog */
    public void setPluginList(Vector plugins, Vector pluginStatus) {
        // The vectors are kept by reference, not copied, so the radio handlers change the caller's
        // status vector directly.
        pluginVector = plugins;
        pluginStatusVector = pluginStatus;
        int pluginSize = plugins.size();
        for (int i = 0; i < pluginSize; i++) {
            Class plugin = (Class)plugins.get(i);
            try {
                // A plugin with no readable title is skipped here and adds no row, while it keeps
                // its place in pluginVector.
                listModel.addElement(plugin.getField("title").get(null).toString());
            }
            catch (NoSuchFieldException exc) {
                // Do nothing
            }
            catch (IllegalAccessException exc) {
                // Do nothing
            }
        }
        // Selecting row 0 triggers valueChanged, which shows the first plugin's details. With no
        // plugins the buttons stay disabled.
        if (listModel.getSize() > 0) {
            pluginList.getSelectionModel().setSelectionInterval(0,0);
        }
    }
    
    /** Clears the details shown for the current plugin */
    private void clearPluginDetails() {
        // Only the texts are blanked and the buttons disabled; the radio selection keeps its last
        // state.
        titleLabel.setText("");
        versionLabel.setText("");
        authorLabel.setText("");
        commandLabel.setText("");
        menuitemLabel.setText("");
        descriptionArea.setText("");
        enabledButton.setEnabled(false);
        disabledButton.setEnabled(false);
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel2 = new JPanel();
        jSplitPane1 = new JSplitPane();
        jScrollPane1 = new JScrollPane();
        // Created here so setPluginList can add titles to the model the list already displays.
        listModel = new DefaultListModel();
        pluginList = new JList();
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        jLabel10 = new JLabel();
        jLabel11 = new JLabel();
        jLabel12 = new JLabel();
        jLabel13 = new JLabel();
        jLabel14 = new JLabel();
        jLabel21 = new JLabel();
        jPanel7 = new JPanel();
        titleLabel = new JLabel();
        versionLabel = new JLabel();
        authorLabel = new JLabel();
        commandLabel = new JLabel();
        menuitemLabel = new JLabel();
        jPanel9 = new JPanel();
        enabledButton = new JRadioButton();
        jSeparator1 = new JSeparator();
        disabledButton = new JRadioButton();
        jScrollPane2 = new JScrollPane();
        descriptionArea = new JTextArea();
        jPanel8 = new JPanel();
        okButton = new JButton();

        getContentPane().setLayout(new BorderLayout(10, 10));

        setTitle("Plugin Control");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel2.setLayout(new BorderLayout(0, 10));

        jPanel2.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        // Places the divider 100 pixels from the left, which sets the list's width rather than the
        // scroll pane's tiny preferred width.
        jSplitPane1.setDividerLocation(100);
        jSplitPane1.setDividerSize(3);
        jSplitPane1.setPreferredSize(new Dimension(350, 200));
        jScrollPane1.setPreferredSize(new Dimension(3, 200));
        pluginList.setModel(listModel);
        pluginList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(pluginList);

        jSplitPane1.setLeftComponent(jScrollPane1);

        jPanel1.setLayout(new BorderLayout(10, 10));

        jPanel1.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        jPanel1.setPreferredSize(new Dimension(514, 500));
        jPanel3.setLayout(new BorderLayout(10, 0));

        // Six rows to match the six rows of jPanel7, so each caption lines up with its value on
        // the right.
        jPanel4.setLayout(new GridLayout(6, 1, 0, 4));

        jPanel4.setBackground(Color.gray);
        jPanel4.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(new Insets(0, 5, 0, 5))));
        jLabel10.setForeground(Color.white);
        jLabel10.setText(" Title:");
        jPanel4.add(jLabel10);

        jLabel11.setForeground(Color.white);
        jLabel11.setText(" Version:");
        jPanel4.add(jLabel11);

        jLabel12.setForeground(Color.white);
        jLabel12.setText(" Author:");
        jPanel4.add(jLabel12);

        jLabel13.setForeground(Color.white);
        jLabel13.setText(" Command:");
        jPanel4.add(jLabel13);

        jLabel14.setForeground(Color.white);
        jLabel14.setText(" Menu Item:");
        jPanel4.add(jLabel14);

        jLabel21.setForeground(Color.white);
        jLabel21.setText(" Status:");
        jPanel4.add(jLabel21);

        jPanel3.add(jPanel4, BorderLayout.WEST);

        // The sixth row of this grid is jPanel9 with the radio buttons, beside the " Status:"
        // caption.
        jPanel7.setLayout(new GridLayout(6, 1, 10, 4));

        jPanel7.setBorder(new EmptyBorder(new Insets(2, 0, 2, 0)));
        titleLabel.setForeground(Color.black);
        jPanel7.add(titleLabel);

        versionLabel.setForeground(Color.black);
        jPanel7.add(versionLabel);

        authorLabel.setForeground(Color.black);
        jPanel7.add(authorLabel);

        commandLabel.setForeground(Color.black);
        jPanel7.add(commandLabel);

        menuitemLabel.setForeground(Color.black);
        jPanel7.add(menuitemLabel);

        jPanel9.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // Enabled starts selected, but both buttons start disabled until a plugin with readable
        // fields is selected.
        enabledButton.setSelected(true);
        enabledButton.setText("Enabled");
        enabledButton.setMargin(new Insets(0, 0, 0, 2));
        enabledButton.setEnabled(false);
        enabledButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enabledButtonActionPerformed(evt);
            }
        });

        jPanel9.add(enabledButton);

        // A 5-pixel-wide separator acts as a gap between the two radio buttons.
        jSeparator1.setPreferredSize(new Dimension(5, 0));
        jPanel9.add(jSeparator1);

        disabledButton.setText("Disabled");
        disabledButton.setMargin(new Insets(0, 0, 0, 2));
        disabledButton.setEnabled(false);
        disabledButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                disabledButtonActionPerformed(evt);
            }
        });

        jPanel9.add(disabledButton);

        jPanel7.add(jPanel9);

        jPanel3.add(jPanel7, BorderLayout.CENTER);

        jPanel1.add(jPanel3, BorderLayout.NORTH);

        descriptionArea.setEditable(false);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        jScrollPane2.setViewportView(descriptionArea);

        jPanel1.add(jScrollPane2, BorderLayout.CENTER);

        jSplitPane1.setRightComponent(jPanel1);

        jPanel2.add(jSplitPane1, BorderLayout.CENTER);

        jPanel8.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel8.add(okButton);

        jPanel2.add(jPanel8, BorderLayout.SOUTH);

        getContentPane().add(jPanel2, BorderLayout.CENTER);

    }

    /** Handles the plugin being disabled */
    private void disabledButtonActionPerformed(ActionEvent evt) {
        // Selecting Disabled stores the inverse of its selected state, so a click records
        // Boolean.FALSE for the current row.
        pluginStatusVector.set(selectionModel.getMinSelectionIndex(), new Boolean(!disabledButton.isSelected()));
    }

    /** Handles the plugin being enabled */
    private void enabledButtonActionPerformed(ActionEvent evt) {
        // Stores Boolean.TRUE for the current row when Enabled is clicked.
        pluginStatusVector.set(selectionModel.getMinSelectionIndex(), new Boolean(enabledButton.isSelected()));
    }

    /** Closes the dialog */
    private void okButtonActionPerformed(ActionEvent evt) {
        // OK only closes, since each status change was already written as its button was clicked.
        closeDialog(null);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        // Hiding before dispose closes the window and releases its native resources; the status
        // vector stays with the caller.
        setVisible(false);
        dispose();
    }
    
}
