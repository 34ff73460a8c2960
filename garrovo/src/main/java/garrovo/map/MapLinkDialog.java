/*
 * Shows one map link, or a group of links, in a dialog and writes the edited labels and type back
 * to that link on Ok. The constructor builds the Swing components and fills the type combo, then
 * calls setLink. setLink picks one of two cards in detailPanel: an editable detail card for a
 * single link, or a list card for a MapLinkGroup. In the list card, selecting an entry enables
 * Delete, and a double click opens a further non-modal dialog for that sub-link. Delete changes
 * mapInfo.mapLinks directly, has mapInfo rebuild its groups and then repaints the parent frame.
 */
package garrovo.map;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MapLinkDialog extends JDialog {

    /**
     * The link on show. setLink replaces it, and the Ok and Delete handlers read it again to
     * choose between single-link and group behaviour.
     */
    MapLink link;
    MapInfo mapInfo;
    /**
     * Only the Cancel button sets this to true; closing through Ok, Delete or the window close box
     * leaves it false.
     */
    boolean cancelled = false;

    /**
     * Kept so that Delete can repaint the map and a double click can open nested dialogs over the
     * same frame.
     */
    Frame parent;
    private MapLinkGroup tempLinkGroup = new MapLinkGroup();

    /**
    * Creates new form MapLinkDialog
    */
    public MapLinkDialog(Frame parent, boolean modal, MapLink link, MapInfo mapInfo) {
        // Order matters here: initComponents must run before any field is used, and the type names
        // must be in the combo before setLink selects one. pack runs last so the size reflects
        // what setLink hid or resized.
        super(parent, modal);
        this.parent = parent;
        this.mapInfo = mapInfo;
        initComponents();
        // Pressing Enter in any field triggers Ok.
        getRootPane().setDefaultButton(okButton);

        // Items are added in typeNames order, so a combo index equals the link's type code; the Ok
        // handler relies on this when it stores getSelectedIndex as link.type.
        for (int i=0; i<MapLink.typeNames.length; i++) {
            typeComboBox.addItem(MapLink.typeNames[i]);
        }

        groupList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Delete is usable only while a list entry is selected, so the group branch of the
                // Delete handler has a selected link to remove.
                deleteButton.setEnabled(groupList.getMinSelectionIndex() != -1);
            }});

        setLink(link);
        pack();
    }

    public void setLink(MapLink link) {
        this.link = link;

        // Compares the exact class, so only a MapLinkGroup itself takes the group branch. first()
        // shows linkPanel because it was added to detailPanel before groupPanel.
        if (link.getClass() != MapLinkGroup.class) {
            ((CardLayout)detailPanel.getLayout()).first(detailPanel);
            cancelButton.setVisible(true);

            // populate all the labels with the existing values
            if (link.fromEndpoint != null) {
                // An endpoint name, when set, takes precedence over the connected node's name;
                // endpoint labels override the plain labels below in the same way.
                fromNode.setText(link.fromEndpoint);
            }
            else {
                fromNode.setText(link.fromNode.name);
            }
            if (link.toEndpoint != null) {
                toNode.setText(link.toEndpoint);
            }
            else {
                toNode.setText(link.toNode.name);
            }
            if (link.fromEndpointLabel != null) {
                fromLabel.setText(link.fromEndpointLabel);
            }
            else {
                fromLabel.setText(link.fromLabel);
            }
            if (link.toEndpointLabel != null) {
                toLabel.setText(link.toEndpointLabel);
            }
            else {
                toLabel.setText(link.toLabel);
            }
            linkLabel.setText(link.normalLabel);

            // Auto-detected links are read-only here, and because the Ok handler checks isEditable
            // and isEnabled, their labels and type are also never written back.
            autodetectLabel.setVisible(link.autoDetected);
            if (link.autoDetected) {
                fromLabel.setEditable(false);
                toLabel.setEditable(false);
                linkLabel.setEditable(false);
                typeComboBox.setEnabled(false);
            }

            // -1 marks an unknown value and leaves the label blank; a util of 42 shows as "42 %"
            // and a delay of 7 as "7 ms".
            if (link.util != -1) {
                utilLabel.setText(link.util+" %");
            }
            if (link.delay != -1) {
                delayLabel.setText(link.delay+" ms");
            }

            // Each type relabels the two value columns. MANUAL keeps the default headers but hides
            // the second column, and it does not set the combo selection.
            switch (link.type) {
                case MapLink.MANUAL:
                    col2Header.setVisible(false);
                    fromExtra1.setVisible(false);
                    toExtra1.setVisible(false);
                    break;
                case MapLink.SUBNET:
                    typeComboBox.setSelectedItem(MapLink.typeNames[link.type]);
                    linkLabelLabel.setText("Network");
                    col1Header.setText("Address");
                    col2Header.setText("Mask");

                    // The subnet fields live on MapLinkSubnet. If the link is not that class, the
                    // cast fails and the from/to fields keep the label text set above.
                    try {
                        fromLabel.setText(((MapLinkSubnet)link).fromAddress);
                        toLabel.setText(((MapLinkSubnet)link).toAddress);
                        fromExtra1.setText(((MapLinkSubnet)link).fromMask);
                        toExtra1.setText(((MapLinkSubnet)link).toMask);
                    }
                    catch (ClassCastException ex) {}
                    break;
                case MapLink.L2_DIRECT:
                    typeComboBox.setSelectedItem(MapLink.typeNames[link.type]);
                    col1Header.setText("Port");
                    col2Header.setText("VLANs");

                    // The VLAN lists live on MapLinkEthernet. If the cast fails, the second-column
                    // fields keep their current text.
                    try {
                        fromExtra1.setText(((MapLinkEthernet)link).fromVlans);
                        toExtra1.setText(((MapLinkEthernet)link).toVlans);
                    }
                    catch (ClassCastException ex) {}
                    break;
                case MapLink.PASSPORT_TRUNK:
                    typeComboBox.setSelectedItem(MapLink.typeNames[link.type]);
                    col1Header.setText("Trunk");
                    col2Header.setVisible(false);
                    fromExtra1.setVisible(false);
                    toExtra1.setVisible(false);
                    break;
                case MapLink.ATM:
                    typeComboBox.setSelectedItem(MapLink.typeNames[link.type]);
                    col1Header.setText("Port");
                    col2Header.setVisible(false);
                    fromExtra1.setVisible(false);
                    toExtra1.setVisible(false);
                    break;
            }
        }
        else { // is a group
            MapLinkGroup group = (MapLinkGroup)link;
            // last() below shows groupPanel, the second card. Cancel and its spacer are hidden
            // because the group card has nothing to discard.
            int count = group.getLinkCount();
            ((CardLayout)detailPanel.getLayout()).last(detailPanel);
            groupCountLabel.setText("Group of "+count+" Links");
            cancelButton.setVisible(false);
            jSeparator2.setVisible(false);
            // Set before the constructor calls pack, so the list card opens at 400 by 200.
            jPanel1.setPreferredSize(new Dimension(400,200));
            // Starts disabled because the new model has no selection; the selection listener
            // enables it again.
            deleteButton.setEnabled(false);

            // A new model is built on every call and filled in group order, so the list shows the
            // group's links as they were when setLink ran.
            DefaultListModel model = new DefaultListModel();
            groupList.setModel(model);
            for (int i=0; i<count; i++) {
                model.addElement(group.getLink(i));
            }
        }
    }

    /**
    * This method is called from within the constructor to
    * initialize the form.
    */
    private void initComponents()
    {
        // Builds the component tree: jPanel1 holds detailPanel in the centre and the button row at
        // the bottom, with Delete on the left. No link data is read here.
        jPanel1 = new javax.swing.JPanel();
        detailPanel = new javax.swing.JPanel();
        linkPanel = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jLabel21 = new javax.swing.JLabel();
        jLabel211 = new javax.swing.JLabel();
        linkLabelLabel = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jPanel8 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        fromNode = new javax.swing.JLabel();
        toNode = new javax.swing.JLabel();
        jPanel10 = new javax.swing.JPanel();
        col1Header = new javax.swing.JLabel();
        col2Header = new javax.swing.JLabel();
        fromLabel = new javax.swing.JTextField();
        fromExtra1 = new javax.swing.JTextField();
        toLabel = new javax.swing.JTextField();
        toExtra1 = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        linkLabel = new javax.swing.JTextField();
        jPanel6 = new javax.swing.JPanel();
        typeComboBox = new javax.swing.JComboBox();
        autodetectLabel = new javax.swing.JLabel();
        delayLabel = new javax.swing.JLabel();
        utilLabel = new javax.swing.JLabel();
        groupPanel = new javax.swing.JPanel();
        groupCountLabel = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        groupList = new javax.swing.JList();
        jPanel4 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JSeparator();
        cancelButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jPanel11 = new javax.swing.JPanel();
        deleteButton = new javax.swing.JButton();

        setTitle("Link Details");
        // Moves focus to the label field each time the dialog is shown.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        // The close box only hides and disposes, so nothing is written back and cancelled stays
        // false.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout(0, 5));

        jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        // Cards are switched with first() and last(), so the order in which linkPanel and
        // groupPanel are added below decides which card each call shows.
        detailPanel.setLayout(new java.awt.CardLayout());

        linkPanel.setLayout(new java.awt.BorderLayout());

        jPanel7.setLayout(new java.awt.BorderLayout(2, 2));

        // Eight caption rows: a blank row level with the column headers, then From, To, Label,
        // Type, Note, Delay and Util. They line up with the 3 rows of jPanel9 and jPanel10 plus
        // the 5 rows of jPanel2 (3 + 5 = 8).
        jPanel3.setLayout(new java.awt.GridLayout(8, 0, 0, 2));

        jPanel3.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 5, 0, 5)));
        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3.setRequestFocusEnabled(false);
        jPanel3.add(jLabel3);

        jLabel21.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel21.setText("From:");
        jLabel21.setPreferredSize(new java.awt.Dimension(40, 20));
        jLabel21.setRequestFocusEnabled(false);
        jPanel3.add(jLabel21);

        jLabel211.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel211.setText("To:");
        jLabel211.setPreferredSize(new java.awt.Dimension(40, 20));
        jLabel211.setRequestFocusEnabled(false);
        jPanel3.add(jLabel211);

        linkLabelLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        linkLabelLabel.setText("Label:");
        jPanel3.add(linkLabelLabel);

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel4.setText("Type:");
        jPanel3.add(jLabel4);

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel5.setText("Note:");
        jPanel3.add(jLabel5);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel1.setText("Delay:");
        jPanel3.add(jLabel1);

        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel6.setText("Util:");
        jPanel3.add(jLabel6);

        jPanel7.add(jPanel3, java.awt.BorderLayout.WEST);

        jPanel8.setLayout(new java.awt.BorderLayout(2, 0));

        jPanel9.setLayout(new java.awt.GridLayout(3, 0, 0, 2));

        jLabel2.setForeground(java.awt.Color.black);
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel2.setText("Node");
        jLabel2.setRequestFocusEnabled(false);
        jPanel9.add(jLabel2);

        fromNode.setFont(new java.awt.Font("Dialog", 0, 12));
        // setLink overwrites this text with the endpoint or node name.
        fromNode.setText("tBRWrr22");
        fromNode.setRequestFocusEnabled(false);
        jPanel9.add(fromNode);

        toNode.setFont(new java.awt.Font("Dialog", 0, 12));
        toNode.setText("tBRWrr29");
        toNode.setRequestFocusEnabled(false);
        jPanel9.add(toNode);

        jPanel8.add(jPanel9, java.awt.BorderLayout.WEST);

        // Three rows of two columns: the headers, the from-side pair, then the to-side pair.
        jPanel10.setLayout(new java.awt.GridLayout(3, 2, 3, 2));

        col1Header.setForeground(java.awt.Color.black);
        col1Header.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        col1Header.setText("Label");
        col1Header.setRequestFocusEnabled(false);
        jPanel10.add(col1Header);

        col2Header.setForeground(java.awt.Color.black);
        col2Header.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        col2Header.setText("VLANs");
        col2Header.setMaximumSize(new java.awt.Dimension(33, 16));
        col2Header.setPreferredSize(new java.awt.Dimension(33, 16));
        col2Header.setRequestFocusEnabled(false);
        jPanel10.add(col2Header);

        fromLabel.setBackground(new java.awt.Color(255, 255, 255));
        jPanel10.add(fromLabel);

        // The second-column fields are display-only, and the Ok handler never reads them.
        fromExtra1.setEnabled(false);
        jPanel10.add(fromExtra1);

        toLabel.setBackground(new java.awt.Color(255, 255, 255));
        jPanel10.add(toLabel);

        toExtra1.setEnabled(false);
        jPanel10.add(toExtra1);

        jPanel8.add(jPanel10, java.awt.BorderLayout.CENTER);

        jPanel2.setLayout(new java.awt.GridLayout(5, 0, 0, 2));

        linkLabel.setBackground(new java.awt.Color(255, 255, 255));
        linkLabel.setPreferredSize(new java.awt.Dimension(150, 20));
        jPanel2.add(linkLabel);

        jPanel6.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jPanel6.add(typeComboBox);

        jPanel2.add(jPanel6);

        autodetectLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        autodetectLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        autodetectLabel.setText("This link was auto-detected.");
        // setLink hides this unless link.autoDetected is set.
        jPanel2.add(autodetectLabel);

        delayLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        jPanel2.add(delayLabel);

        utilLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        jPanel2.add(utilLabel);

        jPanel8.add(jPanel2, java.awt.BorderLayout.SOUTH);

        jPanel7.add(jPanel8, java.awt.BorderLayout.CENTER);

        linkPanel.add(jPanel7, java.awt.BorderLayout.NORTH);

        detailPanel.add(linkPanel, "card2");

        groupPanel.setLayout(new java.awt.BorderLayout(5, 5));

        groupCountLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // setLink replaces this with the real count in group mode.
        groupCountLabel.setText("Group of 3 Links");
        groupPanel.add(groupCountLabel, java.awt.BorderLayout.NORTH);

        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // Single selection keeps Delete and double click acting on exactly one link.
        groupList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        groupList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                groupListMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(groupList);

        groupPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        detailPanel.add(groupPanel, "card3");

        jPanel1.add(detailPanel, java.awt.BorderLayout.CENTER);

        jPanel4.setLayout(new java.awt.BorderLayout(0, 5));

        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 0));

        okButton.setText("Ok");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel5.add(okButton);

        jSeparator2.setPreferredSize(new java.awt.Dimension(5, 0));
        jPanel5.add(jSeparator2);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel5.add(cancelButton);

        jPanel4.add(jPanel5, java.awt.BorderLayout.CENTER);

        jPanel4.add(jSeparator1, java.awt.BorderLayout.NORTH);

        jPanel11.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        deleteButton.setText("Delete");
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        jPanel11.add(deleteButton);

        jPanel4.add(jPanel11, java.awt.BorderLayout.WEST);

        jPanel1.add(jPanel4, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

    }

/**
 * For a single link, removes it from the map and closes the dialog. For a group, removes the
 * selected entry from the group, from the map list and from the list model, then stays open so
 * that more entries can be deleted. In both cases discoverLinkGroups runs after the removal so the
 * grouping matches the remaining links.
 */
private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt)
{
    int answer = JOptionPane.showConfirmDialog(this, "Do you want to delete the selected link?","Delete Link",JOptionPane.YES_NO_OPTION , JOptionPane.WARNING_MESSAGE);

    if (answer == JOptionPane.YES_OPTION) {
        if (link.getClass() != MapLinkGroup.class) {
            mapInfo.mapLinks.remove(link);
            mapInfo.discoverLinkGroups();
            parent.repaint();
            closeDialog(null);
        }
        else {
            MapLink selectedLink = (MapLink)groupList.getSelectedValue();

            ((MapLinkGroup)link).removeLink(selectedLink);
            mapInfo.mapLinks.remove(selectedLink);
            ((DefaultListModel)groupList.getModel()).removeElement(selectedLink);

            mapInfo.discoverLinkGroups();
            parent.repaint();
        }
    }
}

private void groupListMouseClicked(java.awt.event.MouseEvent evt)
{
    int index = groupList.getSelectedIndex();

    // Needs a double click on a selected entry. The child dialog is non-modal, so this dialog
    // stays usable; it opens at this dialog's origin plus the click offset, 50 pixels lower.
    if (evt.getClickCount() == 2 && index >= 0) {
        MapLink subLink = (MapLink)groupList.getSelectedValue();
        MapLinkDialog dialog = new MapLinkDialog(parent, false, subLink, mapInfo);
        dialog.setLocation(this.getX()+evt.getX(), this.getY()+evt.getY()+50);
        dialog.show();
    }
}

private void formComponentShown(java.awt.event.ComponentEvent evt)
{
    linkLabel.grabFocus();
}

private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
{
    // Set before closing so the flag is already true once the dialog is hidden.
    cancelled = true;
    closeDialog(null);
}

private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
{
    // The group view has no editable fields, so Ok only closes it.
    if (link.getClass() == MapLinkGroup.class) {
        closeDialog(null);
        return;
    }
    // node type 5 keeps its own labels
    if (link.fromNode.nodeType != 5 && fromLabel.isEditable()) {
        link.fromLabel = fromLabel.getText();
    }
    if (link.toNode.nodeType != 5 && toLabel.isEditable()) {
        link.toLabel = toLabel.getText();
    }
    if (linkLabel.isEditable()) {
        link.normalLabel = linkLabel.getText();
    }
    // Stores the combo index as the type code, which matches the order in which the constructor
    // added typeNames.
    if (typeComboBox.isEnabled()) {
        link.type = typeComboBox.getSelectedIndex();
    }

    closeDialog(null);
}

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        // evt is ignored, and every caller except the window listener passes null.
        setVisible(false);
        dispose();
    }

    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JButton deleteButton;
    private javax.swing.JList groupList;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JTextField toExtra1;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JLabel linkLabelLabel;
    private javax.swing.JTextField toLabel;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JComboBox typeComboBox;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JPanel detailPanel;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel delayLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JTextField fromExtra1;
    private javax.swing.JTextField fromLabel;
    private javax.swing.JPanel linkPanel;
    private javax.swing.JLabel jLabel21;
    private javax.swing.JLabel jLabel211;
    private javax.swing.JLabel col2Header;
    private javax.swing.JLabel col1Header;
    private javax.swing.JLabel toNode;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JTextField linkLabel;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JLabel utilLabel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel fromNode;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel groupPanel;
    private javax.swing.JLabel groupCountLabel;
    private javax.swing.JLabel autodetectLabel;

}
