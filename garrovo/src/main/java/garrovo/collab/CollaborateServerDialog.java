/*
 * Shows and edits the settings of a local collaboration server in a Swing dialog, and lets the
 * user drop clients that are connected to it. The constructor builds the form, fills it from the
 * controller's options and collaboration object, and registers a listener so the form is refreshed
 * whenever the collaboration state changes. Most widget handlers write straight back into
 * controller.options as the user types or clicks. The status radio buttons start or stop the
 * server. Closing the dialog, through OK or the window, must remove that listener before
 * disposing.
 */
package garrovo.collab;

import garrovo.ClipboardMouseAdapter;
import garrovo.Controller;
import garrovo.MainFrame;

import java.awt.Frame;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

public class CollaborateServerDialog extends JDialog {
    /**
     * The parent frame, cast to MainFrame; the dialog reaches the controller through it.
     */
    MainFrame mainFrame;
    Controller controller;
    /**
     * Registered with controller.collaboration at construction and removed again in closeDialog;
     * it only reschedules updateCollaborationState.
     */
    Runnable stateChangeListener;
    /**
     * Set true once the constructor has registered the state-change listener.
     */
    private boolean started = false;
    /**
     * Backs clientTable; it must exist before initComponents runs, because initComponents installs
     * it as the table model.
     */
    private ClientTableModel model;

    public CollaborateServerDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // The parent must be a MainFrame, or this cast throws ClassCastException before any widget
        // exists.
        this.mainFrame = (MainFrame) parent;
        this.controller = mainFrame.controller;
        model = new ClientTableModel(controller);
        initComponents();
        pack();
        // One adapter instance is shared by the three editable text fields; the read-only fields
        // do not get it.
        ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter();
        portField.addMouseListener(clipboardAdapter);
        passwordField.addMouseListener(clipboardAdapter);
        yourNameField.addMouseListener(clipboardAdapter);

        // Pressing Enter anywhere in the dialog activates OK, which closes it.
        getRootPane().setDefaultButton(okButton);

        // Runs after initComponents because it touches the widgets; its work is queued with
        // invokeLater, so the fields are filled only after the constructor returns to the event
        // thread.
        updateCollaborationState();

        // Drop Selected starts disabled and is enabled only while at least one table row is
        // selected.
        clientTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            ListSelectionModel listSelection = clientTable.getSelectionModel();

            public void valueChanged(ListSelectionEvent e) {
                dropSelectedButton.setEnabled(!listSelection.isSelectionEmpty());
            }
        });

        // Every state change from the collaboration object leads back to updateCollaborationState.
        stateChangeListener = new Runnable() {
            public void run() {
                updateCollaborationState();
            }
        };
        controller.collaboration.addStateChangeListener(stateChangeListener);
        started = true;

        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            String addressList = "";
            int addressCount = 0;
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) interfaces.nextElement();
                Enumeration addresses = ni.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = (InetAddress) addresses.nextElement();
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        // addressCount only controls the separator, so the first address is not
                        // preceded by ", ".
                        if (addressCount > 0) {
                            addressList += ", ";
                        }

                        addressList += address.getHostAddress();
                        addressCount++;
                    }
                }
            }

            localAddressLabel.setText(addressList);
        } catch (SocketException ex) {
        }
    }

    /**
     * Copies controller state into the widgets. The work is posted to the event dispatch thread,
     * so the state-change listener can call this from any thread, and the changes appear only
     * after the posted task runs.
     */
    public void updateCollaborationState() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                yourNameField.setText(controller.options.collaborationIdentification);

                // The header title and the Enabled/Disabled buttons follow the real server state,
                // not the last button the user clicked.
                if (!controller.collaboration.isServerRunning()) {
                    offButton.setSelected(true);
                    header.setTitle("Local Server Disabled");
                } else {
                    onButton.setSelected(true);
                    header.setTitle("Local Server Enabled");
                }

                // A stored port of 0 means auto mode. getServerPort is compared against -1, which
                // this code treats as "no port known".
                int port = controller.collaboration.getServerPort();
                if (controller.options.collaborationServerPort == 0) {
                    autoRadioButton.setSelected(true);
                    // The auto port is shown only when the server is on and reports a real port,
                    // for example 49152; otherwise the field is blank.
                    if (offButton.isSelected()) {
                        autoPortLabel.setText("");
                    } else if (port != -1) {
                        autoPortLabel.setText("" + port);
                        jPanel17.validate();
                        jPanel17.validate();
                    } else {
                       autoPortLabel.setText("");
                    }
                    portField.setText("");
                    portField.setEditable(false);
                    autoRadioButton.setEnabled(true);
                    // Switching between auto and fixed is allowed only while the server is off, so
                    // the mode cannot change under a running server.
                    fixedRadioButton.setEnabled(offButton.isSelected());
                } else {
                    fixedRadioButton.setSelected(true);
                    autoPortLabel.setText("");
                    // In fixed mode the running port wins over the stored option. With the option
                    // at 5000 and the server off, getServerPort gives -1 and the field shows 5000.
                    if (port != -1) {
                        portField.setText("" + port);
                    } else {
                        portField.setText("" + controller.options.collaborationServerPort);
                    }
                    portField.setEditable(true);
                    autoRadioButton.setEnabled(offButton.isSelected());
                    fixedRadioButton.setEnabled(true);
                }
                // Whatever the branches above set, this line leaves the port field editable only
                // while the server is off.
                portField.setEditable(offButton.isSelected());

                // Only the password case is pushed into the buttons here. Calling the permission
                // handler with null also updates the password field's editability, and the handler
                // never reads its event argument.
                if (controller.options.collaborationPasswordMode) {
                    passwordRadioButton.setSelected(true);
                    permissionActionPerformed(null);
                }

                passwordField.setText(controller.options.collaborationPassword);
                // The reveal button is disabled on every refresh, whatever state it had before.
                showPasswordButton.setEnabled(false);

                // Refreshes the client table on each state change, so connects and drops show up
                // without reopening the dialog.
                model.refresh();

                // Drop All is usable only when the collaboration object reports at least one
                // client.
                dropAllButton.setEnabled(controller.collaboration.getClientCount() > 0);
            }
        });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        buttonGroup3 = new javax.swing.ButtonGroup();
        // This title is a placeholder; updateCollaborationState replaces it with the real status.
        header = new org.jdesktop.swingx.JXHeader();
        jPanel5 = new javax.swing.JPanel();
        jPanel13 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jLabel31 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel41 = new javax.swing.JLabel();
        jLabel311 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        onButton = new javax.swing.JRadioButton();
        offButton = new javax.swing.JRadioButton();
        jPanel16 = new javax.swing.JPanel();
        jPanel17 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        autoRadioButton = new javax.swing.JRadioButton();
        autoPortLabel = new javax.swing.JTextField();
        jPanel9 = new javax.swing.JPanel();
        fixedRadioButton = new javax.swing.JRadioButton();
        portField = new javax.swing.JTextField();
        jPanel8 = new javax.swing.JPanel();
        jPanel12 = new javax.swing.JPanel();
        promptRadioButton = new javax.swing.JRadioButton();
        passwordRadioButton = new javax.swing.JRadioButton();
        passwordField = new javax.swing.JPasswordField();
        showPasswordButton = new javax.swing.JToggleButton();
        yourNameField = new javax.swing.JTextField();
        localAddressLabel = new javax.swing.JTextField();
        jPanel14 = new javax.swing.JPanel();
        jPanel15 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        clientTable = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();
        jPanel10 = new javax.swing.JPanel();
        jPanel11 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        jPanel111 = new javax.swing.JPanel();
        dropSelectedButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        dropAllButton = new javax.swing.JButton();

        setTitle("Collaboration Server");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        getContentPane().setLayout(new java.awt.BorderLayout(0, 10));

        header.setDescription("The collaboration server allows remote CLI*manager and telnet clients to\nshare live sessions with each other.");
        header.setTitle("Local Server Enabled");
        getContentPane().add(header, java.awt.BorderLayout.NORTH);

        jPanel5.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 10, 10));
        jPanel5.setLayout(new java.awt.BorderLayout(0, 5));

        jPanel13.setLayout(new java.awt.BorderLayout(0, 10));

        jPanel2.setLayout(new java.awt.BorderLayout(5, 5));

        jPanel3.setBackground(java.awt.Color.gray);
        jPanel3.setBorder(javax.swing.BorderFactory.createCompoundBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 1, true), javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        // Five rows, one per caption. The control grid in jPanel4 also has five rows, so each
        // caption lines up with the control added in the same position there: status, port, accept
        // method, name, addresses. Adding a row means changing both grids.
        jPanel3.setLayout(new java.awt.GridLayout(5, 1, 0, 3));

        jLabel31.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel31.setText("Server Status:");
        jLabel31.setForeground(java.awt.Color.white);
        jPanel3.add(jLabel31);

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3.setText("Server Port: ");
        jLabel3.setForeground(java.awt.Color.white);
        jPanel3.add(jLabel3);

        jLabel41.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel41.setText("Accept Method:");
        jLabel41.setForeground(java.awt.Color.white);
        jPanel3.add(jLabel41);

        jLabel311.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel311.setText("Your Name:");
        jLabel311.setForeground(java.awt.Color.white);
        jPanel3.add(jLabel311);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText("Local Addresses:");
        jLabel2.setForeground(java.awt.Color.white);
        jPanel3.add(jLabel2);

        jPanel2.add(jPanel3, java.awt.BorderLayout.WEST);

        jPanel4.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 3, 3, 5));
        jPanel4.setLayout(new java.awt.GridLayout(5, 1, 0, 3));

        jPanel6.setLayout(new java.awt.BorderLayout(5, 0));

        // onButton and offButton share buttonGroup1 and the same handler; the handler reads which
        // one is selected rather than the event source.
        buttonGroup1.add(onButton);
        onButton.setSelected(true);
        onButton.setText("Enabled");
        onButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                statusActionPerformed(evt);
            }
        });

        jPanel6.add(onButton, java.awt.BorderLayout.WEST);

        buttonGroup1.add(offButton);
        offButton.setText("Disabled");
        offButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                statusActionPerformed(evt);
            }
        });

        jPanel6.add(offButton, java.awt.BorderLayout.CENTER);

        jPanel4.add(jPanel6);

        jPanel16.setLayout(new java.awt.BorderLayout());

        jPanel17.setLayout(new java.awt.GridLayout(1, 2, 10, 0));

        jPanel7.setLayout(new javax.swing.BoxLayout(jPanel7, javax.swing.BoxLayout.LINE_AXIS));

        // The auto and fixed buttons share buttonGroup3 and portRadioButtonActionPerformed, which
        // only toggles the port field's editability.
        buttonGroup3.add(autoRadioButton);
        autoRadioButton.setText("Auto:");
        autoRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                portRadioButtonActionPerformed(evt);
            }
        });

        jPanel7.add(autoRadioButton);

        // This read-only text field displays the port the server picked in auto mode.
        autoPortLabel.setEditable(false);
        jPanel7.add(autoPortLabel);

        jPanel17.add(jPanel7);

        jPanel9.setLayout(new java.awt.BorderLayout());

        buttonGroup3.add(fixedRadioButton);
        // These defaults (fixed port, prompt mode) stand only until updateCollaborationState
        // applies the stored options.
        fixedRadioButton.setSelected(true);
        fixedRadioButton.setText("Fixed:");
        fixedRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                portRadioButtonActionPerformed(evt);
            }
        });

        jPanel9.add(fixedRadioButton, java.awt.BorderLayout.WEST);

        portField.setEditable(false);
        portField.setPreferredSize(new java.awt.Dimension(50, 20));
        portField.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                portFieldCaretUpdate(evt);
            }
        });

        jPanel9.add(portField, java.awt.BorderLayout.CENTER);

        jPanel17.add(jPanel9);

        jPanel16.add(jPanel17, java.awt.BorderLayout.CENTER);

        jPanel4.add(jPanel16);

        jPanel8.setLayout(new java.awt.BorderLayout());

        jPanel12.setMinimumSize(new java.awt.Dimension(199, 30));
        jPanel12.setLayout(new java.awt.BorderLayout(5, 0));

        // Prompt and Password share buttonGroup2; permissionActionPerformed stores the chosen mode
        // in the options.
        buttonGroup2.add(promptRadioButton);
        promptRadioButton.setSelected(true);
        promptRadioButton.setText("Prompt");
        promptRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                permissionActionPerformed(evt);
            }
        });

        jPanel12.add(promptRadioButton, java.awt.BorderLayout.WEST);

        buttonGroup2.add(passwordRadioButton);
        passwordRadioButton.setText("Password:");
        passwordRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                permissionActionPerformed(evt);
            }
        });

        jPanel12.add(passwordRadioButton, java.awt.BorderLayout.CENTER);

        jPanel8.add(jPanel12, java.awt.BorderLayout.WEST);

        // Starts read-only; it becomes editable only when Password mode is chosen.
        passwordField.setEditable(false);
        passwordField.setPreferredSize(new java.awt.Dimension(60, 20));
        passwordField.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                passwordFieldCaretUpdate(evt);
            }
        });

        jPanel8.add(passwordField, java.awt.BorderLayout.CENTER);

        // The icon is loaded from the classpath, so the image must be present at this resource
        // path.
        showPasswordButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Zoom16.gif")));
        showPasswordButton.setEnabled(false);
        showPasswordButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        showPasswordButton.setPreferredSize(new java.awt.Dimension(20, 22));
        showPasswordButton.setRequestFocusEnabled(false);
        showPasswordButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showPasswordButtonActionPerformed(evt);
            }
        });

        jPanel8.add(showPasswordButton, java.awt.BorderLayout.EAST);

        jPanel4.add(jPanel8);

        // Caret events fire on every edit and every caret move, so the name in the options tracks
        // each keystroke.
        yourNameField.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                yourNameFieldCaretUpdate(evt);
            }
        });

        jPanel4.add(yourNameField);

        localAddressLabel.setEditable(false);
        jPanel4.add(localAddressLabel);

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        jPanel13.add(jPanel2, java.awt.BorderLayout.NORTH);

        jPanel14.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 5));
        jPanel14.setLayout(new java.awt.BorderLayout(5, 0));

        jPanel15.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel1.setText("Connected Clients:");
        jPanel15.add(jLabel1);

        jPanel14.add(jPanel15, java.awt.BorderLayout.NORTH);

        // The vertical scrollbar is always shown, so the table width does not change as clients
        // come and go.
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setPreferredSize(new java.awt.Dimension(150, 100));
        // The table shows the same model object that the drop handler uses to map row indexes to
        // client ids.
        clientTable.setModel(model);
        jScrollPane1.setViewportView(clientTable);

        jPanel14.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel13.add(jPanel14, java.awt.BorderLayout.CENTER);

        jPanel5.add(jPanel13, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel10.setLayout(new java.awt.BorderLayout());

        jPanel11.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel11.add(okButton);

        jPanel10.add(jPanel11, java.awt.BorderLayout.CENTER);

        jPanel111.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 5));

        dropSelectedButton.setText("Drop Selected");
        // Both drop buttons start disabled. The selection listener and updateCollaborationState
        // enable them later.
        dropSelectedButton.setEnabled(false);
        dropSelectedButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dropSelectedButtonActionPerformed(evt);
            }
        });

        jPanel111.add(dropSelectedButton);

        jSeparator1.setPreferredSize(new java.awt.Dimension(5, 0));
        jPanel111.add(jSeparator1);

        dropAllButton.setText("Drop All");
        dropAllButton.setEnabled(false);
        dropAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dropAllButtonActionPerformed(evt);
            }
        });

        jPanel111.add(dropAllButton);

        jPanel10.add(jPanel111, java.awt.BorderLayout.WEST);

        jPanel1.add(jPanel10, java.awt.BorderLayout.SOUTH);

        jPanel5.add(jPanel1, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel5, java.awt.BorderLayout.CENTER);

        // The constructor calls pack again after this method returns.
        pack();
    }//GEN-END:initComponents

    private void dropAllButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dropAllButtonActionPerformed
        // Drops clients through the collaboration object; the table updates only if that triggers
        // a state change.
        controller.collaboration.dropAllClients();
    }//GEN-LAST:event_dropAllButtonActionPerformed

    private void dropSelectedButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dropSelectedButtonActionPerformed
        // Only the lowest selected row is used, so with several rows selected just one client is
        // dropped.
        ListSelectionModel listSelection = clientTable.getSelectionModel();
        int index = listSelection.getMinSelectionIndex();
        int id = model.getClientId(index);
        // A -1 id from the model means no client for that row, and nothing is dropped.
        if (id != -1)
            controller.collaboration.server.dropClient(id);
    }//GEN-LAST:event_dropSelectedButtonActionPerformed

    private void showPasswordButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_showPasswordButtonActionPerformed
        // An echo char of 0 makes JPasswordField show the typed text as is, and '*' masks it
        // again.
        if (showPasswordButton.isSelected()) {
            passwordField.setEchoChar((char) 0);
        } else {
            passwordField.setEchoChar('*');
        }
    }//GEN-LAST:event_showPasswordButtonActionPerformed

    private void yourNameFieldCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_yourNameFieldCaretUpdate
        // Also runs when updateCollaborationState sets the text programmatically, which writes the
        // same value back into the options.
        controller.options.collaborationIdentification = yourNameField.getText();
    }//GEN-LAST:event_yourNameFieldCaretUpdate

    private void portRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_portRadioButtonActionPerformed
        // Only fixed mode allows typing a port; this does not change the stored port option.
        portField.setEditable(fixedRadioButton.isSelected());
    }//GEN-LAST:event_portRadioButtonActionPerformed

    private void statusActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_statusActionPerformed
        // The port is saved only when turning the server on. Turning it off leaves the stored port
        // as it was.
        if (onButton.isSelected()) {
            if (autoRadioButton.isSelected()) {
                controller.options.collaborationServerPort = 0;
            } else {
                try {
                    // Non-numeric text such as "abc" makes parseInt throw. The server is then
                    // switched back to Disabled in the UI, an error is shown, and setServerEnabled
                    // is never called.
                    controller.options.collaborationServerPort = Integer.parseInt(portField.getText());
                } catch (NumberFormatException ex) {
                    offButton.setSelected(true);
                    JOptionPane.showMessageDialog(this, "Invalid port number for collaboration server.", "Server Configuration", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
        // While the server runs, the port field and both port-mode buttons are locked. They unlock
        // once it is disabled.
        portField.setEditable(offButton.isSelected());
        autoRadioButton.setEnabled(offButton.isSelected());
        fixedRadioButton.setEnabled(offButton.isSelected());
        // Runs last, after the port option is stored, so the server starts with the port chosen
        // above.
        controller.collaboration.setServerEnabled(onButton.isSelected());
    }//GEN-LAST:event_statusActionPerformed

        private void passwordFieldCaretUpdate(javax.swing.event.CaretEvent evt) {// GEN-FIRST:event_passwordFieldCaretUpdate
            // Every caret event copies the whole password into the options as a String, so the
            // stored value follows each edit.
            if (passwordField.getPassword().length == 0) {
                showPasswordButton.setEnabled(true);
            }
            controller.options.collaborationPassword = new String(passwordField.getPassword());
        }// GEN-LAST:event_passwordFieldCaretUpdate

        /**
         * The port text is read only when the server is turned on in statusActionPerformed, so
         * nothing happens here per edit.
         */
        private void portFieldCaretUpdate(javax.swing.event.CaretEvent evt) {// GEN-FIRST:event_portFieldCaretUpdate
        }// GEN-LAST:event_portFieldCaretUpdate

        private void permissionActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_permissionActionPerformed
            // Called both by the Prompt and Password buttons and with null from
            // updateCollaborationState. The mode flag and the editability of the password field
            // always change together.
            if (passwordRadioButton.isSelected()) {
                passwordField.setEditable(true);
                showPasswordButton.setEnabled(passwordField.getPassword().length == 0);
                controller.options.collaborationPasswordMode = true;
            } else { // Prompt
                controller.options.collaborationPasswordMode = false;
                passwordField.setEditable(false);
                showPasswordButton.setEnabled(false);
            }
        }// GEN-LAST:event_permissionActionPerformed

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // OK and the window close box both go through closeDialog, so the listener is removed on
        // either path.
        closeDialog(null);
    }//GEN-LAST:event_okButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        // Removing the listener first stops later state changes from queuing updates for a dialog
        // that has already been disposed.
        controller.collaboration.removeStateChangeListener(stateChangeListener);
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JTextField autoPortLabel;
    private javax.swing.JRadioButton autoRadioButton;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.ButtonGroup buttonGroup3;
    private javax.swing.JTable clientTable;
    private javax.swing.JButton dropAllButton;
    private javax.swing.JButton dropSelectedButton;
    private javax.swing.JRadioButton fixedRadioButton;
    private org.jdesktop.swingx.JXHeader header;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel31;
    private javax.swing.JLabel jLabel311;
    private javax.swing.JLabel jLabel41;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel111;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel15;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JTextField localAddressLabel;
    private javax.swing.JRadioButton offButton;
    private javax.swing.JButton okButton;
    private javax.swing.JRadioButton onButton;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JRadioButton passwordRadioButton;
    private javax.swing.JTextField portField;
    private javax.swing.JRadioButton promptRadioButton;
    private javax.swing.JToggleButton showPasswordButton;
    private javax.swing.JTextField yourNameField;
    // End of variables declaration//GEN-END:variables
}
