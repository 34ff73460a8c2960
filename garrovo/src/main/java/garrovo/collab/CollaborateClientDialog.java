/*
 * Shows the state of this session's link to a collaboration server: the server address and port, a
 * table of the connected clients, and buttons to close the dialog or drop the connection. The
 * address and port come from controller.collaboration once, during construction. The table reads
 * controller.collaboration.userList through a ClientTableModel. The model must exist before
 * initComponents runs, because initComponents gives it to the table; the OK button must exist
 * before it is made the default button. Disconnect tells the collaboration to drop its server and
 * then closes the dialog the same way OK does.
 */
package garrovo.collab;

import garrovo.Controller;
import garrovo.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class CollaborateClientDialog extends JDialog {

	MainFrame mainFrame;
	Controller controller;
	private ClientTableModel model;

    /**
     * The parent must be a MainFrame, since it is cast to one to reach the controller; any other
     * Frame throws ClassCastException here.
     */
    public CollaborateClientDialog(Frame parent, boolean modal) {
        super(parent, modal);
        this.mainFrame = (MainFrame) parent;
        this.controller = mainFrame.controller;
        // Built before initComponents, because initComponents passes this model to jTable1 and
        // would pass null if this ran later.
        model = new ClientTableModel(controller);
		initComponents();
		pack();
		// Runs after initComponents has created okButton, so pressing Enter anywhere in the dialog
		// activates OK and closes it.
		getRootPane().setDefaultButton(okButton);

		// Read once at construction, so these two labels do not follow a change of server while
		// the dialog stays open.
		addressLabel.setText (controller.collaboration.getConnectedServer());
		portLabel.setText (controller.collaboration.getConnectedPort());
	}

	/**
	 * Lays out an icon heading at the top, then the explanation text, the address and port rows
	 * and the client table, then Disconnect on the left and OK on the right along the bottom.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        jPanel9 = new JPanel();
        jPanel7 = new JPanel();
        iconLabel = new JLabel();
        mainPanel = new JPanel();
        instructions = new JTextArea();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jPanel4 = new JPanel();
        addressLabel = new JLabel();
        portLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jPanel5 = new JPanel();
        jPanel1 = new JPanel();
        jPanel10 = new JPanel();
        jPanel11 = new JPanel();
        disconnectButton = new JButton();
        okButton = new JButton();

        getContentPane().setLayout(new BorderLayout(5, 5));

        setTitle("Collaboration Status");
        setFont(new Font("SansSerif", Font.PLAIN,  12));
        setResizable(false);
        // Closing the window goes through the same closeDialog path as the OK button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel9.setLayout(new BorderLayout(0, 5));

        jPanel9.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel7.setLayout(new BorderLayout());

        jPanel7.setBorder(new EmptyBorder(new Insets(0, 0, 0, 5)));
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/collaborate.gif")));
        iconLabel.setText("Connected to a Server");
        iconLabel.setIconTextGap(0);
        iconLabel.setPreferredSize(new Dimension(41, 38));
        jPanel7.add(iconLabel, BorderLayout.CENTER);

        jPanel9.add(jPanel7, BorderLayout.NORTH);

        mainPanel.setLayout(new BorderLayout(0, 10));

        mainPanel.setBorder(new EmptyBorder(new Insets(0, 0, 10, 0)));
        // A read-only, transparent, word-wrapped text area two rows high, so the sentence wraps
        // like a multi-line label.
        instructions.setBackground(Color.lightGray);
        instructions.setEditable(false);
        instructions.setLineWrap(true);
        instructions.setRows(2);
        instructions.setText("This session is connected with a CLI*manager collaboration server at:");
        instructions.setWrapStyleWord(true);
        instructions.setOpaque(false);
        mainPanel.add(instructions, BorderLayout.NORTH);

        jPanel2.setLayout(new BorderLayout(5, 5));

        // jPanel3 and jPanel4 are both two-row grids, so each caption on the left sits level with
        // its value on the right.
        jPanel3.setLayout(new GridLayout(2, 1));

        jLabel3.setForeground(Color.black);
        jLabel3.setText("Remote Address: ");
        jPanel3.add(jLabel3);

        jLabel4.setForeground(Color.black);
        jLabel4.setText("Remote Port: ");
        jPanel3.add(jLabel4);

        jPanel2.add(jPanel3, BorderLayout.WEST);

        jPanel4.setLayout(new GridLayout(2, 1));

        jPanel4.setBorder(new EmptyBorder(new Insets(0, 0, 0, 5)));
        addressLabel.setFont(new Font("Dialog", Font.PLAIN,  12));
        addressLabel.setForeground(Color.black);
        addressLabel.setText("1.2.3.4");
        addressLabel.setPreferredSize(new Dimension(150, 16));
        jPanel4.add(addressLabel);

        portLabel.setFont(new Font("Dialog", Font.PLAIN,  12));
        portLabel.setForeground(Color.black);
        portLabel.setText("4322");
        jPanel4.add(portLabel);

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        mainPanel.add(jPanel2, BorderLayout.CENTER);

        jScrollPane1.setPreferredSize(new Dimension(299, 60));
        // The table only displays rows; with row selection off, clicking a client selects nothing.
        jTable1.setModel(model);
        jTable1.setRowSelectionAllowed(false);
        jScrollPane1.setViewportView(jTable1);

        mainPanel.add(jScrollPane1, BorderLayout.SOUTH);

        jPanel9.add(mainPanel, BorderLayout.CENTER);

        jPanel5.setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout());

        jPanel10.setLayout(new BorderLayout());

        jPanel11.setLayout(new BorderLayout());

        disconnectButton.setFont(new Font("Dialog", Font.PLAIN,  12));
        disconnectButton.setText("Disconnect");
        disconnectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                disconnectButtonActionPerformed(evt);
            }
        });

        jPanel11.add(disconnectButton, BorderLayout.WEST);

        okButton.setFont(new Font("Dialog", Font.PLAIN,  12));
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel11.add(okButton, BorderLayout.EAST);

        jPanel10.add(jPanel11, BorderLayout.CENTER);

        jPanel1.add(jPanel10, BorderLayout.SOUTH);

        jPanel5.add(jPanel1, BorderLayout.SOUTH);

        jPanel9.add(jPanel5, BorderLayout.SOUTH);

        getContentPane().add(jPanel9, BorderLayout.CENTER);

    }//GEN-END:initComponents

	/**
	 * Drops the server connection first and then hides and disposes the dialog.
	 */
	private void disconnectButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_disconnectButtonActionPerformed
		controller.collaboration.dropConnectedServer();
		closeDialog(null);
	}//GEN-LAST:event_disconnectButtonActionPerformed

	private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
		closeDialog(null);
	}//GEN-LAST:event_okButtonActionPerformed

	/** Closes the dialog */
	private void closeDialog(WindowEvent evt) {//GEN-FIRST:event_closeDialog
		// Hidden first, then disposed, so the dialog's window resources are released.
		setVisible(false);
        dispose();
	}//GEN-LAST:event_closeDialog

		/**
		 * Each component field is assigned in initComponents and stays null until that method has
		 * run.
		 */
		private JPanel jPanel9;
		private JPanel jPanel7;
		private JPanel jPanel5;
		private JLabel iconLabel;
		private JPanel jPanel4;
		private JPanel jPanel3;
		private JPanel jPanel2;
		private JPanel jPanel1;
		private JLabel portLabel;
		private JScrollPane jScrollPane1;
		private JButton okButton;
		private JButton disconnectButton;
		private JTable jTable1;
		private JTextArea instructions;
		private JLabel addressLabel;
		private JPanel jPanel11;
		private JPanel jPanel10;
		private JPanel mainPanel;
		private JLabel jLabel4;
		private JLabel jLabel3;
	
}
