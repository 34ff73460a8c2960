/*
 * Gathers what is needed to join a remote collaboration server (an address from an editable list
 * of recent addresses, a port, the user's name and a password) and enables Connect only while
 * those fields hold usable values. If any enabled CLI server with collaboration turned on reports
 * collaboration servers, they appear in a table, and picking a row fills in the address and port.
 * Connect does not open a connection here: it saves the address and port to the options, copies
 * the values into the controller's pending fields, and sets controller.collaborationPending. The
 * status field then keeps Connect disabled until a caller passes true to setConnectEnabled.
 */
package garrovo.collab;

import garrovo.CLIServer;
import garrovo.ClipboardMouseAdapter;
import garrovo.Controller;
import garrovo.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXHeader;

public class CollaborateDialog extends JDialog {

	MainFrame mainFrame;
	Controller controller;

	ServerDetailModel tableModel = null;

	/**
	 * IDLE and CONNECTING are the two values of status; a Connect click sets CONNECTING, and only
	 * setConnectEnabled(true) puts it back to IDLE.
	 */
	private static int IDLE = 0;
	private static int CONNECTING = 1;
	private int status = IDLE; // indicates whether we are trying to connect

	/**
	 * The order matters. initComponents creates the widgets; getServerList may then install a
	 * model and show the server table; pack runs after that so the dialog is sized to include the
	 * table when it is shown.
	 */
	public CollaborateDialog(Frame parent, boolean modal) {
		super(parent, modal);
		this.mainFrame = (MainFrame) parent;
		this.controller = mainFrame.controller;

		initComponents();

		getServerList ();
		pack();

		// One adapter is shared by all four text inputs. The address combo box is not a text field
		// itself, so the adapter goes on its editor component.
		ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter ();
		yourNameField.addMouseListener(clipboardAdapter);
		((JTextField) addressField.getEditor().getEditorComponent()).addMouseListener(clipboardAdapter);
		portField.addMouseListener(clipboardAdapter);
		password.addMouseListener(clipboardAdapter);

		serverTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With single selection, the lowest selected index is the one chosen row. tableModel is
		// non-null whenever a row can be chosen, because the default model left in place when no
		// servers are found has no rows.
		serverTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged (ListSelectionEvent e) {
				if (!serverTable.getSelectionModel().isSelectionEmpty()) {
					int index = serverTable.getSelectionModel().getMinSelectionIndex();
					ServerDetail server = tableModel.getServer(index);
					// Configure the dialog from the selected server
					addressField.setSelectedItem (server.address);
					// server.port must not be null, or toString throws here.
					portField.setText (server.port.toString());
				}
			}
		});
		
		// Fills the address list and port from the options and runs checkFields once, so Connect
		// starts in the correct state.
		updateRecentAddresses();
		yourNameField.setText (mainFrame.options.collaborationIdentification);
		getRootPane().setDefaultButton(connectButton);
	}
	
	/**
	 * Merges the collaboration server lists of every CLI server that is both enabled and marked
	 * for collaboration. indexOf uses equals, so a server reported by two CLI servers appears
	 * once; for example, lists [A, B] and [B, C] give the rows A, B, C. Collections.sort needs the
	 * entries to be mutually comparable. When nothing is found, the table stays hidden and
	 * tableModel stays null.
	 */
	public void getServerList () {
		Vector serverList = new Vector();
		for (int i=0; i<mainFrame.options.cliServers.size(); i++) {
			CLIServer curserver = (CLIServer) mainFrame.options.cliServers.get(i);
			if (curserver.enabled && curserver.collaboration) {
				ServerDetail[] splist = curserver.getCollaborationServerList();
				if (splist!=null) {
					for (int i2=0; i2<splist.length; i2++) {
						if (serverList.indexOf(splist[i2])==-1) {
							serverList.add(splist[i2]);
						}
					}
				}
			}
		}

		if (serverList.size()>0) {
			Collections.sort(serverList);
			serverTable.setModel(tableModel = new ServerDetailModel(serverList));
			serverTableScrollPane.setPreferredSize(new Dimension(400,150));
			// Columns are looked up by their names, so the widths 80, 240 and 80 rely on the three
			// column names being distinct.
			serverTable.getColumn (tableModel.getColumnName(0)).setPreferredWidth(80);
			serverTable.getColumn (tableModel.getColumnName(1)).setPreferredWidth(240);
			serverTable.getColumn (tableModel.getColumnName(2)).setPreferredWidth(80);
			serverTableScrollPane.setVisible(true);
			// The dialog becomes resizable only when the server table is shown.
			setResizable(true);
		} else {
			serverTableScrollPane.setVisible(false);
		}
	}

	public void setMessage (String newMessage) {
		message.setText(newMessage);
		message.repaint();
	}

	// Centers this dialog over its parents frame
	public void centerDialog () {
		// Example: a parent at x=100 with width 800 and a dialog 400 wide gives x = 100 + 400 -
		// 200 = 300; y is worked out the same way.
		setLocation(mainFrame.getX() + mainFrame.getWidth()/2 - this.getWidth()/2, mainFrame.getY() + mainFrame.getHeight()/2 - this.getHeight()/2);
	}

	/**
	 * Passing false only disables the button and leaves status alone. Passing true first clears
	 * CONNECTING, so the button is enabled without running the field checks in checkFields.
	 */
	public void setConnectEnabled (boolean b) {
		if (b) { // always allow control to be reset from caller
			status = IDLE;
		}
		connectButton.setEnabled(b && status != CONNECTING);
	}

	/**
	 * Rebuilds the address list from the options while keeping the current choice. The previous
	 * item is selected again only when the options return that same object, since the match uses
	 * ==, not equals.
	 */
	public void updateRecentAddresses () {
		Object originalAddress = addressField.getSelectedItem();
		// The "updating" command makes checkFields return at once while removeAllItems and addItem
		// fire events on the half-built list.
		addressField.setActionCommand("updating"); // stop events from being responded to
		addressField.removeAllItems();
		Object[] recentCollaborations = mainFrame.options.getRecentCollaborations();
		for (int i=0; i<recentCollaborations.length; i++) {
			addressField.addItem(recentCollaborations[i]);
			if (recentCollaborations[i] == originalAddress) {
				addressField.setSelectedIndex(i);
			}
		}
		// Clearing the marker lets checkFields run again. The last port is then restored and the
		// fields are checked once.
		addressField.setActionCommand("");
		portField.setText (mainFrame.options.getLastCollaborationPort());
		checkFields();
	}

	/**
	 * Connect is enabled only when the name, address and port are non-blank, the port parses to a
	 * value from 1 to 65535, and status is not CONNECTING. Examples: "8080" passes; "0" and
	 * "70000" fail the range; "abc" throws NumberFormatException and disables the button. An empty
	 * address list makes getSelectedItem return null, and the resulting NullPointerException also
	 * disables it. The && chain short-circuits, so port is parsed only after the blank checks pass
	 * and is assigned before the range test uses it.
	 */
	public void checkFields () {
		// do nothing while the address list is being rebuilt
		if (addressField.getActionCommand().equals("updating")) return;

		try {
			int port;
			connectButton.setEnabled (
					yourNameField.getText().trim().length()>0 &&
					addressField.getSelectedItem().toString().trim().length()>0 &&
					portField.getText().trim().length()>0 &&
					(port = Integer.parseInt(portField.getText().trim()))>0 &&
					port<=65535 && status != CONNECTING);
		} catch (NumberFormatException e) {
			connectButton.setEnabled(false);
		} catch (NullPointerException e) {
			connectButton.setEnabled(false);
		}
	}

	/**
	 * Four right-aligned captions (address, name, password, status) sit in a four-row grid to the
	 * left of a matching four-row grid that holds the address and port, the name, the password
	 * with its reveal toggle, and the read-only status message.
	 */
	private void initComponents () {//GEN-BEGIN:initComponents
        jXHeader1 = new JXHeader();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jLabel3 = new JLabel();
        jLabel12 = new JLabel();
        jLabel1 = new JLabel();
        jLabel11 = new JLabel();
        jPanel4 = new JPanel();
        jPanel12 = new JPanel();
        addressField = new JComboBox();
        jPanel13 = new JPanel();
        jLabel5 = new JLabel();
        portField = new JTextField();
        yourNameField = new JTextField();
        jPanel6 = new JPanel();
        password = new JPasswordField();
        jPanel8 = new JPanel();
        showPasswordButton = new JToggleButton();
        message = new JTextField();
        serverTableScrollPane = new JScrollPane();
        serverTable = new JTable();
        jPanel7 = new JPanel();
        connectButton = new JButton();
        cancelButton = new JButton();

        setTitle("Collaborate");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }

            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        jXHeader1.setDescription("Any number of users can collaborate by sharing live sessions\nwith each other, typing on the same command-line.");
        jXHeader1.setTitle("Connet to Remote Collaboration Server");
        getContentPane().add(jXHeader1, BorderLayout.NORTH);

        jPanel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel1.setLayout(new BorderLayout(0, 10));

        jPanel2.setLayout(new BorderLayout(2, 5));

        jPanel3.setBackground(Color.gray);
        jPanel3.setBorder(BorderFactory.createCompoundBorder(new LineBorder(new Color(0, 0, 0), 1, true), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        jPanel3.setLayout(new GridLayout(4, 1, 0, 5));

        jLabel3.setForeground(Color.white);
        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText("Remote Address:");
        jPanel3.add(jLabel3);

        jLabel12.setForeground(Color.white);
        jLabel12.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel12.setText("Your Name:");
        jPanel3.add(jLabel12);

        jLabel1.setForeground(Color.white);
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("Server Password:");
        jPanel3.add(jLabel1);

        jLabel11.setForeground(Color.white);
        jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel11.setText("Status:");
        jPanel3.add(jLabel11);

        jPanel2.add(jPanel3, BorderLayout.WEST);

        jPanel4.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        jPanel4.setLayout(new GridLayout(4, 1, 0, 5));

        jPanel12.setLayout(new BorderLayout(10, 0));

        // The address combo box is editable, so the user can type an address that is not among the
        // recent ones; its action events rerun checkFields.
        addressField.setEditable(true);
        addressField.setPreferredSize(new Dimension(31, 20));
        addressField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addressFieldActionPerformed(evt);
            }
        });
        addressField.addInputMethodListener(new InputMethodListener() {
            public void caretPositionChanged(InputMethodEvent evt) {
                addressFieldCaretPositionChanged(evt);
            }
            public void inputMethodTextChanged(InputMethodEvent evt) {
            }
        });
        jPanel12.add(addressField, BorderLayout.CENTER);

        jPanel13.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        jLabel5.setText("Port:");
        jPanel13.add(jLabel5);

        portField.setPreferredSize(new Dimension(50, 20));
        // Every caret move in the port field reruns checkFields, so the button follows each
        // keystroke.
        portField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                checkFields(evt);
            }
        });
        jPanel13.add(portField);

        jPanel12.add(jPanel13, BorderLayout.EAST);

        jPanel4.add(jPanel12);

        yourNameField.setPreferredSize(new Dimension(250, 20));
        yourNameField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                checkFields(evt);
            }
        });
        jPanel4.add(yourNameField);

        jPanel6.setLayout(new BorderLayout(2, 0));

        // The password has no listener and checkFields never reads it, so an empty password does
        // not block Connect.
        password.setPreferredSize(new Dimension(100, 20));
        jPanel6.add(password, BorderLayout.CENTER);

        jPanel8.setLayout(new BorderLayout());

        showPasswordButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Zoom16.gif")));
        showPasswordButton.setMargin(new Insets(0, 0, 0, 0));
        showPasswordButton.setPreferredSize(new Dimension(20, 20));
        showPasswordButton.setRequestFocusEnabled(false);
        showPasswordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showPasswordButtonActionPerformed(evt);
            }
        });
        jPanel8.add(showPasswordButton, BorderLayout.WEST);

        jPanel6.add(jPanel8, BorderLayout.EAST);

        jPanel4.add(jPanel6);

        message.setEditable(false);
        message.setText("Ready to connect...");
        jPanel4.add(message);

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        jPanel1.add(jPanel2, BorderLayout.NORTH);

        serverTableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        serverTableScrollPane.setPreferredSize(new Dimension(200, 80));
        // Hidden until getServerList finds at least one server.
        serverTableScrollPane.setVisible(false);
        serverTableScrollPane.setViewportView(serverTable);

        jPanel1.add(serverTableScrollPane, BorderLayout.CENTER);

        jPanel7.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        connectButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Collaborate16.gif")));
        connectButton.setText("Connect");
        // Starts disabled; checkFields enables it once the fields are valid.
        connectButton.setEnabled(false);
        connectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                connectButtonActionPerformed(evt);
            }
        });
        jPanel7.add(connectButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        jPanel7.add(cancelButton);

        jPanel1.add(jPanel7, BorderLayout.SOUTH);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

	/**
	 * An echo character of 0 shows the password as plain text; '*' masks it again.
	 */
	private void showPasswordButtonActionPerformed (ActionEvent evt) {//GEN-FIRST:event_showPasswordButtonActionPerformed
		if (showPasswordButton.isSelected()){
			password.setEchoChar((char)0);
		} else {
			password.setEchoChar('*');
		}
	}//GEN-LAST:event_showPasswordButtonActionPerformed

	private void addressFieldActionPerformed (ActionEvent evt) {//GEN-FIRST:event_addressFieldActionPerformed
		checkFields ();
	}//GEN-LAST:event_addressFieldActionPerformed

	private void addressFieldCaretPositionChanged (InputMethodEvent evt) {//GEN-FIRST:event_addressFieldCaretPositionChanged
		checkFields ();
	}//GEN-LAST:event_addressFieldCaretPositionChanged

	private void checkFields (CaretEvent evt) {//GEN-FIRST:event_checkFields
		checkFields ();
	}//GEN-LAST:event_checkFields

	/**
	 * Checks the fields again once the window is on screen.
	 */
	private void formWindowOpened (WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
		checkFields ();
	}//GEN-LAST:event_formWindowOpened

	/**
	 * Checks the name and address again. The address is not trimmed here, so an address of only
	 * spaces gets past this test, though checkFields would have kept the button disabled. status
	 * is set to CONNECTING before setConnectEnabled(false), so the button stays disabled until a
	 * caller passes true.
	 */
	private void connectButtonActionPerformed (ActionEvent evt) {//GEN-FIRST:event_connectButtonActionPerformed
		if (yourNameField.getText().trim().length()==0) {
			setMessage ("Enter your name");
		} else if (addressField.getSelectedItem().toString().length()==0) {
			setMessage ("Enter an address");
		} else {
			status = CONNECTING;
			setMessage ("Connecting...");
			setConnectEnabled(false);
			// add address to recently used
			mainFrame.options.addRecentCollaboration(addressField.getSelectedItem().toString());
			mainFrame.options.setLastCollaborationPort(portField.getText());
			// Rebuilds the list so the new address appears in it. The checkFields run inside it
			// sees CONNECTING and leaves Connect disabled.
			updateRecentAddresses();
			// set session vars
			mainFrame.options.collaborationIdentification = yourNameField.getText();
			controller = mainFrame.controller;
			controller.pendingCollaborationAddress = addressField.getSelectedItem().toString();
			controller.pendingCollaborationPort = portField.getText();
			// getPassword returns a char array; String.valueOf turns it into a String for the
			// controller's pending field.
			controller.pendingCollaborationPassword = String.valueOf(password.getPassword());
			// The flag is set only after the address, port and password have been stored on the
			// controller.
			controller.collaborationPending = true;
		}
	}//GEN-LAST:event_connectButtonActionPerformed

	/**
	 * Cancel changes no options and no controller fields.
	 */
	private void cancelButtonActionPerformed (ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
		setVisible(false);
		dispose();
	}//GEN-LAST:event_cancelButtonActionPerformed

	/**
	 * Closing the window behaves like Cancel.
	 */
	private void closeDialog (WindowEvent evt) {//GEN-FIRST:event_closeDialog
		setVisible(false);
		dispose();
	}//GEN-LAST:event_closeDialog

	/**
	 * Each component field is created in initComponents and stays null before that method runs.
	 */
	private javax.swing.JComboBox addressField;
		private javax.swing.JButton cancelButton;
		private javax.swing.JButton connectButton;
		private javax.swing.JLabel jLabel1;
		private javax.swing.JLabel jLabel11;
		private javax.swing.JLabel jLabel12;
		private javax.swing.JLabel jLabel3;
		private javax.swing.JLabel jLabel5;
		private javax.swing.JPanel jPanel1;
		private javax.swing.JPanel jPanel12;
		private javax.swing.JPanel jPanel13;
		private javax.swing.JPanel jPanel2;
		private javax.swing.JPanel jPanel3;
		private javax.swing.JPanel jPanel4;
		private javax.swing.JPanel jPanel6;
		private javax.swing.JPanel jPanel7;
		private javax.swing.JPanel jPanel8;
		private org.jdesktop.swingx.JXHeader jXHeader1;
		private javax.swing.JTextField message;
		private javax.swing.JPasswordField password;
		private javax.swing.JTextField portField;
		private javax.swing.JTable serverTable;
		private javax.swing.JScrollPane serverTableScrollPane;
		private javax.swing.JToggleButton showPasswordButton;
		private javax.swing.JTextField yourNameField;

}
