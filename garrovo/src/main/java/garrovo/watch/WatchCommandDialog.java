/*
 * Builds a dialog for editing a list of watch commands, each shown as one row with a command field
 * and a space-separated node list. The caller constructs it, optionally calls setMainFrame to
 * expose the OK and Add buttons, then calls setWatchCommands to fill the rows and size the dialog.
 * Every row is read back by component position: child 0 of a row holds the delete button and
 * command field, child 1 holds the node chooser button and node field. On OK a background thread
 * connects to every node named, hands the commands to the main frame's controller and closes the
 * dialog, whose size is saved to and restored from preferences.
 */
package garrovo.watch;

import garrovo.ClipboardMouseAdapter;
import garrovo.MainFrame;
import garrovo.NodeChooser;
import garrovo.node.NodeInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class WatchCommandDialog
	extends JDialog {

	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JPanel jPanel1 = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JScrollPane scrollPane = null;
	private JTextArea topTextArea = null;
	private JPanel inputPanel = null;
	private JPanel commandPanel = null;
	private JPanel jPanel7 = null;
	private JLabel statusLabel = null;
	private JButton addButton = null;
	private JFrame parentFrame;
	/**
	 * Null until setMainFrame is called; the OK handler and the node chooser both use it.
	 */
	private MainFrame mainFrame = null;
	/**
	 * Lets the anonymous listeners and the worker thread refer to the dialog itself.
	 */
	private WatchCommandDialog thisDialog = this;
	private Preferences prefs;
	ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter();

	public WatchCommandDialog(JFrame parentFrame, boolean modal, Preferences prefs) {

		super(parentFrame, modal);
		this.parentFrame = parentFrame;
		this.prefs = prefs;
		// The components must exist before the stored size is applied.
		initialize();
		recallSize();
		clipboardAdapter = new ClipboardMouseAdapter();

	}

	/**
	 * Applies the size saved by closeDialog; -1 marks a missing key, and the size is changed only
	 * when both width and height were stored.
	 */
	private void recallSize() {

		Preferences watchnode = prefs.node("watch");
		int w = watchnode.getInt("watchdialogwidth", -1);
		int h = watchnode.getInt("watchdialogheight", -1);
		if (w != -1 && h != -1) {
			this.setSize(w, h);
		}

	}

	/**
	 * Without this call the OK and Add buttons stay hidden, so the dialog can only show commands.
	 */
	public void setMainFrame(MainFrame mainFrame) {

		this.mainFrame = mainFrame;
		okButton.setVisible(true);
		addButton.setVisible(true);
		addButton.setEnabled(true);

	}

	private void initialize() {

		this.setTitle("Watch Commands");
		this.setContentPane(getJContentPane());
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeDialog();
			}
		});

	}

	/**
	 * Adds one row per WatchCommand in vector order; editable enables the delete button, command
	 * field and node chooser button of each row.
	 */
	public void setWatchCommands(Vector watchCommands, boolean editable) {

		int added = 0;

		// Fill dialog panels from watchCommands Vector
		for (int i = 0; i < watchCommands.size(); i++) {

			try {
				WatchCommand cmd = (WatchCommand) watchCommands.get(i);
				addNewCommand(cmd.command, cmd.nodenames, editable);
				added++;
			} catch (ArrayIndexOutOfBoundsException e) {
				// Do nothing
			}

		}

		// If watchCommands contains no entries, add an empty one for the user to start with
		if (added == 0) {
			addNewCommand();
		}

		checkForOkEnabled();
		// pack sets a natural size first; recallSize then replaces it with the saved size if one
		// exists.
		pack();
		recallSize();
		setLocationRelativeTo(parentFrame);

	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {

		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jContentPane.add(getJPanel(), BorderLayout.CENTER);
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
			jPanel.add(getJPanel1(), BorderLayout.SOUTH);
			jPanel.add(getScrollPane(), BorderLayout.CENTER);
			jPanel.add(getTopTextArea(), BorderLayout.NORTH);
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
			BorderLayout borderLayout2 = new BorderLayout();
			borderLayout2.setHgap(5);
			statusLabel = new JLabel();
			statusLabel.setText("");
			jPanel1 = new JPanel();
			jPanel1.setLayout(borderLayout2);
			jPanel1.add(getJPanel7(), BorderLayout.EAST);
			jPanel1.add(statusLabel, BorderLayout.CENTER);
			jPanel1.add(getAddButton(), BorderLayout.WEST);
		}
		return jPanel1;

	}

	/**
	 * This method initializes okButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton() {

		if (okButton == null) {

			okButton = new JButton();
			okButton.setText("OK");
			okButton.setEnabled(false);
			okButton.setVisible(false);

			okButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					// The connect and start work runs on its own named thread, so the button's
					// event handler returns at once.
					new Thread(new Runnable() {

						public void run() {

							Vector watchcommands = new Vector();
							String[] nodenames;

							Vector uniquenodes = new Vector();
							String errormessage;

							// Builds one WatchCommand per row in display order, reading the
							// trimmed command from child 0 and the nodes from child 1 of each row.
							int count = commandPanel.getComponentCount();
							for (int i = 0; i < count; i++) {

								JPanel panel = (JPanel) commandPanel.getComponent(i);

								nodenames = getNodesFromCommandPanel(panel);

								// Add to unique nodes
								for (int j = 0; j < nodenames.length; j++) {

									// Collects node names in first-seen order without repeats;
									// rows "a b" and "b c" give the list a, b, c.
									if (uniquenodes.indexOf(nodenames[j]) == -1) {
										uniquenodes.add(nodenames[j]);
									}

								}

								watchcommands.add(new WatchCommand(
									((JTextField) (((JPanel) panel.getComponent(0)).getComponent(1))).getText().trim(), nodenames));

							}

							// Joins the unique names with single spaces, so the example above
							// becomes "a b c"; the first element is read before the loop.
							String allnodes = (String) uniquenodes.get(0);
							for (int i = 1; i < uniquenodes.size(); i++) {
								allnodes += ' ' + (String) uniquenodes.get(i);
							}

							// Connect to all nodes used by the commands
							statusLabel.setText("Connecting...");
							errormessage = mainFrame.controller.connect(allnodes, true);
							statusLabel.setText("");

							// A non-null result is an error message; choosing OK in the confirm
							// dialog continues anyway, anything else returns and leaves this
							// dialog open.
							if (errormessage != null) {

								if (JOptionPane.showConfirmDialog(thisDialog,
									errormessage, "Connection Problems", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) != JOptionPane.OK_OPTION) {
									return;
								}

							}

							// Disable Logfiles
							mainFrame.controller.nodeManager.setLogfilesEnabled(false);

							// The new commands replace the controller's list before the watch is
							// started or the main frame's watched items are refreshed.
							mainFrame.controller.currentWatchCommands = watchcommands;

							if (!mainFrame.controller.watching) {
								mainFrame.controller.issueStartWatch();
							} else {
								mainFrame.setWatchedItems(mainFrame.controller.currentWatchCommands);
							}

							thisDialog.closeDialog();

						}

					}, "Watch Connect Thread").start();

				}

			});

		}
		return okButton;

	}

	/**
	 * Splits a row's node field on whitespace, the StringTokenizer default, so "  n1   n2 " yields
	 * {"n1", "n2"} and a blank field yields an empty array.
	 */
	private String[] getNodesFromCommandPanel(JPanel panel) {

		String nodenames;
		StringTokenizer tok;
		Vector nodesForThisCommand;
		String nodename;

		// Child 1 of the row is the node panel and its child 1 is the node text field, matching
		// the order built in addNewCommand.
		nodenames = ((JTextField) (((JPanel) panel.getComponent(1)).getComponent(1))).getText().trim();
		tok = new StringTokenizer(nodenames);
		nodesForThisCommand = new Vector();
		while (tok.hasMoreTokens()) {

			nodename = tok.nextToken();
			nodesForThisCommand.add(nodename);

		}

		return (String[]) nodesForThisCommand.toArray(new String[0]);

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
					closeDialog();
				}

			});

		}
		return cancelButton;

	}

	/**
	 * This method initializes scrollPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getScrollPane() {

		if (scrollPane == null) {

			scrollPane = new JScrollPane();
			scrollPane.setPreferredSize(new Dimension(325, 80));
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setViewportView(getInputPanel());

		}

		return scrollPane;

	}

	/**
	 * This method initializes topTextArea
	 *
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getTopTextArea() {
		if (topTextArea == null) {
			topTextArea = new JTextArea();
			topTextArea.setEditable(false);
			topTextArea.setWrapStyleWord(true);
			topTextArea.setLineWrap(true);
			topTextArea.setText("These commands will be sent during each refresh interval:");
			topTextArea.setOpaque(false);
		}
		return topTextArea;
	}

	/**
	 * This method initializes inputPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getInputPanel() {
		if (inputPanel == null) {
			BorderLayout borderLayout1 = new BorderLayout();
			borderLayout1.setHgap(5);
			borderLayout1.setVgap(2);
			inputPanel = new JPanel();
			inputPanel.setLayout(borderLayout1);
			inputPanel.add(getCommandPanel(), BorderLayout.NORTH);
		}
		return inputPanel;
	}

	/**
	 * This method initializes commandPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getCommandPanel() {
		if (commandPanel == null) {
			commandPanel = new JPanel();
			// getCommandPanel returns the panel just assigned here, so the layout targets
			// commandPanel itself.
			commandPanel.setLayout(new BoxLayout(getCommandPanel(), BoxLayout.Y_AXIS));
			commandPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
		return commandPanel;
	}

	/**
	 * This method initializes jPanel7
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel7() {

		if (jPanel7 == null) {
			BorderLayout borderLayout5 = new BorderLayout();
			borderLayout5.setHgap(2);
			jPanel7 = new JPanel();
			jPanel7.setLayout(borderLayout5);
			jPanel7.add(getOkButton(), BorderLayout.WEST);
			jPanel7.add(getCancelButton(), BorderLayout.EAST);
		}

		return jPanel7;

	}

	/**
	 * This method initializes addButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/WatchNew16.gif")));
			addButton.setVisible(false);
			addButton.setEnabled(false);
			addButton.setText("Add");
			addButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					String[] nodenames = null;

					// Prefills the new row with the nodes of the last row; with no rows nodenames
					// stays null and the node field starts empty.
					if (commandPanel.getComponentCount() > 0) {
						nodenames = getNodesFromCommandPanel(
							(JPanel) commandPanel.getComponent(commandPanel.getComponentCount() - 1));
					}

					addNewCommand(null, nodenames, true);
					checkForOkEnabled();

				}

			});
		}
		return addButton;
	}

	/**
	 * Adds an empty, editable row.
	 */
	private void addNewCommand() {

		addNewCommand(null, null, true);

	}

	/**
	 * Appends one row; the add order of its panels fixes the component indexes that
	 * getNodesFromCommandPanel, checkForOkEnabled and the OK handler rely on.
	 */
	private void addNewCommand(String command, String[] nodenames, boolean editable) {

		JPanel newPanel;
		JPanel newNodePanel;
		JPanel newCommandPanel;
		JTextField newCommandField;
		JTextField nodeField;
		JButton deleteButton;
		JButton nodeButton;
		BorderLayout borderLayout;
		BorderLayout borderLayout4;
		BorderLayout borderLayout5;

		borderLayout = new BorderLayout();
		borderLayout.setHgap(5);

		newPanel = new JPanel();
		newPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
		newPanel.setLayout(borderLayout);

		deleteButton = null;

		deleteButton = new JButton();
		deleteButton.setIcon(
			new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
		deleteButton.setToolTipText("Delete Command");
		deleteButton.setMargin(new Insets(0, 0, 0, 0));
		deleteButton.setEnabled(editable);

		deleteButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// The button's parent is the command panel and its parent is the whole row, which
				// is what gets removed.
				commandPanel.remove(((JButton) e.getSource()).getParent().getParent());
				commandPanel.revalidate();
				checkForOkEnabled();

			}

		});

		newCommandField = new JTextField();
		newCommandField.addMouseListener(clipboardAdapter);
		newCommandField.setMaximumSize(new Dimension(25, 20));
		newCommandField.setPreferredSize(new Dimension(25, 20));
		if (command != null) {
			newCommandField.setText(command);
		}
		// Keeps command text black when the field is disabled for a read-only list.
		newCommandField.setDisabledTextColor(Color.black);
		newCommandField.setEnabled(editable);

		// Every caret change re-checks whether OK may be enabled, so the button follows the field
		// as the user types.
		newCommandField.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent event) {
				checkForOkEnabled();
			}
		});

		borderLayout5 = new BorderLayout();
		borderLayout5.setHgap(2);

		newCommandPanel = new JPanel();
		newCommandPanel.setLayout(borderLayout5);

		newCommandPanel.add(deleteButton, BorderLayout.WEST);
		newCommandPanel.add(newCommandField, BorderLayout.CENTER);

		// Added first, so this command panel is child 0 of the row.
		newPanel.add(newCommandPanel, BorderLayout.CENTER);

		nodeButton = null;

		nodeButton = new JButton();
		nodeButton.setIcon(
			new ImageIcon(getClass().getResource("/garrovo/images/product.gif")));
		nodeButton.setToolTipText("Node Chooser");
		nodeButton.setMargin(new Insets(0, 0, 0, 0));
		nodeButton.setEnabled(editable);

		nodeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				NodeInfo[] selectedNodes;
				JTextField nodeField;
				String nodelist;

				// The chooser is created with modal set to true, and the result is read after
				// show.
				NodeChooser nodeChooser = new NodeChooser(thisDialog, mainFrame, true);
				nodeChooser.show();

				if (!nodeChooser.isCanceled()) {

					selectedNodes = nodeChooser.getSelectedNodes();
					// The button's parent is the node panel, whose child 1 is the node text field.
					nodeField = (JTextField) ((JButton) e.getSource()).getParent().getComponent(1);
					nodelist = "";

					// Joins the chosen node names with single spaces, for example three nodes give
					// "n1 n2 n3".
					for (int i = 0; i < selectedNodes.length; i++) {

						if (nodelist.length() > 0) {
							nodelist += ' ';
						}

						nodelist += selectedNodes[i].name;

					}

					// An empty selection leaves the existing node list unchanged.
					if (nodelist.length() > 0) {
						nodeField.setText(nodelist);
					}

				}

			}

		});

		nodeField = new JTextField();
		nodeField.setPreferredSize(new Dimension(100, 20));

		// Joins the given names with single spaces; a null or empty array leaves the field blank.
		if (nodenames != null && nodenames.length > 0) {

			String nodestring = nodenames[0];
			for (int i = 1; i < nodenames.length; i++) {
				nodestring += ' ' + nodenames[i];
			}

			nodeField.setText(nodestring);

		}

		// The node field is always disabled, so node lists change only through the chooser, the
		// Add button's prefill or setWatchCommands.
		nodeField.setEnabled(false);

		nodeField.setDisabledTextColor(Color.black);
		nodeField.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent event) {
				checkForOkEnabled();
			}
		});

		newNodePanel = new JPanel();
		borderLayout4 = new BorderLayout();
		borderLayout4.setHgap(2);
		newNodePanel.setLayout(borderLayout4);

		newNodePanel.add(nodeButton, BorderLayout.WEST);
		newNodePanel.add(nodeField, BorderLayout.CENTER);

		// Added second, so this node panel is child 1 of the row.
		newPanel.add(newNodePanel, BorderLayout.EAST);

		commandPanel.add(newPanel, null);
		commandPanel.revalidate();

	}

	/**
	 * OK is enabled only when there is at least one row and every row has a non-blank command and
	 * a non-blank node list; with two rows where the second has no nodes, the loop stops there and
	 * OK is disabled.
	 */
	private void checkForOkEnabled() {

		int count;
		boolean allFieldsFilled = true;
		JPanel panel;

		count = commandPanel.getComponentCount();
		for (int i = 0; i < count; i++) {

			panel = (JPanel) commandPanel.getComponent(i);

			if (((JTextField) (((JPanel) panel.getComponent(0)).getComponent(1))).getText().trim().length() == 0 ||
				((JTextField) (((JPanel) panel.getComponent(1)).getComponent(1))).getText().trim().length() ==
					0) {
				allFieldsFilled = false;
				break;
			}

		}

		okButton.setEnabled(count > 0 && allFieldsFilled);
		// Makes OK the default button, so Enter triggers it when it is enabled.
		this.getRootPane().setDefaultButton(okButton);

	}

	/**
	 * Stores the current width and height under the "watch" preferences node, where recallSize
	 * reads them the next time.
	 */
	private void closeDialog() {

		Preferences watchnode = prefs.node("watch");
		watchnode.putInt("watchdialogwidth", getWidth());
		watchnode.putInt("watchdialogheight", getHeight());

		hide();
		dispose();

	}

}
