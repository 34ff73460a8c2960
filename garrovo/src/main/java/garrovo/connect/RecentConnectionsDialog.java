/*
 * Shows a dialog that lists recent connections in a single-selection table backed by
 * RecentConnectionsTableModel. Pressing Connect, picking one of its menu items, or double-clicking
 * a row issues the selected session's stored command through a controller and then closes the
 * dialog. Connect is enabled only while a row is selected. Components are created lazily by getter
 * methods, starting from initialize in the constructor. The table's listeners refer to
 * connectButton, which getJPanel creates after the table, before any user event can reach them.
 */
package garrovo.connect;

import garrovo.Controller;
import garrovo.MainFrame;
import garrovo.SessionInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RecentConnectionsDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private MainFrame mainFrame;
	private JPanel jContentPane = null;
	private JPanel recentPanel = null;
	private JScrollPane recentScrollPane = null;
	private JTable recentTable = null;
	private JPanel jPanel = null;
	private ConnectButton connectButton = null;
	private JButton cancelButton = null;

	public RecentConnectionsDialog(MainFrame owner) {
		super(owner);
		mainFrame = owner;
		initialize();

		// Positioned after initialize has set the size, so that centering over the owner uses the
		// final dialog size.
		setLocationRelativeTo(owner);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(380, 410);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setTitle("Recent Connections");
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 	
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout(0, 5));
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jContentPane.add(getRecentPanel(), BorderLayout.CENTER);
			jContentPane.add(getJPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes recentPanel
	 * 	
	 * @return javax.swing.JPanel
	 */
	private JPanel getRecentPanel() {
		if (recentPanel == null) {
			recentPanel = new JPanel();
			recentPanel.setLayout(new BorderLayout());
			recentPanel.add(getRecentScrollPane(), BorderLayout.CENTER);
		}
		return recentPanel;
	}

	/**
	 * This method initializes recentScrollPane
	 * 	
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getRecentScrollPane() {
		if (recentScrollPane == null) {
			recentScrollPane = new JScrollPane();
			recentScrollPane.setViewportView(getRecentTable());
			recentScrollPane.getViewport().setBackground(Color.white);
		}
		return recentScrollPane;
	}

	/**
	 * This method initializes recentTable
	 * 	
	 * @return javax.swing.JTable
	 */
	private JTable getRecentTable() {
		if (recentTable == null) {
			recentTable = new JTable();

			// The model takes its rows from the main frame's options.
			RecentConnectionsTableModel rctm = new RecentConnectionsTableModel(mainFrame.options);
			recentTable.setModel(rctm);

			recentTable.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// A double-click connects only while Connect is enabled, which is only while a
					// row is selected, so it obeys the same rule as the button.
					if (e.getClickCount() == 2 && connectButton.isEnabled()) {
						connect();
					}
				}
			});

			// Single selection means getSelectedRow in connect stands for the one session the user
			// chose.
			recentTable.getSelectionModel().setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
			recentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Each selection change re-checks whether Connect may be used.
					checkForConnectEnabled();
				}
			});
		}
		return recentTable;
	}

	/**
	 * This method does the connect.
	 */
	private void connect() {
		// get new tab if needed
		if (connectButton.getConnectInNewTab()) {
			// The new tab is added and selected before mainFrame.controller is read below, so that
			// the command is issued to the controller of the selected tab.
			Controller newController = mainFrame.addCLITab(false);
			mainFrame.controllerManager.selectTabFor(newController);
		}
		
		// get controller for selected tab
		Controller controller = mainFrame.controller;
		
		// build command you need to issue to relaunch the selected session
		int row = recentTable.getSelectedRow();
		// A row of -1 means nothing is selected; in that case no command is issued, but the dialog
		// still closes.
		if (row != -1) {
			// The view row is passed to getSession, which maps it to the stored list in reverse
			// order.
			SessionInfo si = ((RecentConnectionsTableModel) recentTable.getModel()).getSession(row);
			controller.issueCommand(si.getCommand());
		}
		
		// finish up
		closeDialog();
		// Reads mainFrame.controller again after closing rather than reusing the local controller.
		mainFrame.controller.cli.getCaret().setVisible(true);
	}

	/**
	 * This method will close this dialog.
	 */
	private void closeDialog() {
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * This method will call setEnabled() on the Connect button, depending on whether or not there is a selected row in the table.
	 */
	private void checkForConnectEnabled() {
		connectButton.setEnabled(recentTable.getSelectedRow() != -1);
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			// Connect sits in grid column 0 and Cancel in column 1, with a 5-pixel left inset and
			// anchored east.
			gridBagConstraints1.gridx = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints.gridx = 1;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getConnectButton(), gridBagConstraints1);
			jPanel.add(getCancelButton(), gridBagConstraints);
		}
		return jPanel;
	}

	/**
	 * This method initializes connectButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getConnectButton() {
		if (connectButton == null) {
			connectButton = new ConnectButton();
			// Only the this-tab item and the new-tab item are offered here. The new-tab item is
			// already visible from the ConnectButton constructor.
			connectButton.setAddToCurrentAllowed(false);
			connectButton.setThisTabAllowed(true);
			connectButton.setSeparateTabsAllowed(false);
			// Actions from the button and from its menu items all reach connect. Because connect
			// runs inside the event, getConnectInNewTab still holds the chosen value.
			connectButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					connect();
				}
			});
		}
		return connectButton;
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
				@Override
				public void actionPerformed(ActionEvent e) {
					// Cancel closes the dialog without issuing any command.
					closeDialog();
				}
			});
		}
		return cancelButton;
	}
}
