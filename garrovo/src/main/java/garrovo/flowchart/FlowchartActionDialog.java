/*
 * Modal editor for one flowchart item's short label, action type and command text, which writes
 * the results back to the item only when OK is pressed. initialize builds the UI through lazily
 * created getters: the content pane holds a GridBag form (jPanel3) above a button row (jPanel1).
 * OK copies the trimmed text into the item, takes the item's current button out of the draw panel,
 * calls setAction when item.type is nonzero, adds whatever button the item then returns, and asks
 * the panel to resize and mark itself changed. Cancel and the window close box only hide and
 * dispose the dialog, leaving the item untouched.
 */
package garrovo.flowchart;

import garrovo.LineNumber;
import garrovo.Utils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

public class FlowchartActionDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private FlowchartItem item;

	private JPanel jContentPane = null;

	private JPanel jPanel1 = null;

	private JButton okButton = null;

	private JButton cancelButton = null;

	private JPanel jPanel2 = null;

	private JTextField shortLabelTextField = null;

	private JComboBox actionComboBox = null;

	private JPanel actionPanel = null;

	private JScrollPane commandScrollPane = null;

	private JTextPane commandTextArea = null;

	private FlowchartDrawPanel drawPanel;

	/**
	 * The owner frame, passed to item.setAction when OK applies the chosen action.
	 */
	public FlowchartFrame parentFrame = null;

	private JPanel jPanel3 = null;

	private JLabel jLabel3 = null;

	private JLabel jLabel = null;

	public FlowchartActionDialog(FlowchartFrame owner,
			FlowchartDrawPanel drawPanel, FlowchartItem item) {
		super(owner);

		this.parentFrame = owner;
		this.drawPanel = drawPanel;
		this.item = item;

		initialize();

		// Lets Enter trigger OK, which commits the edits.
		getRootPane().setDefaultButton(okButton);

		// Runs after the pack inside initialize, so centring uses the dialog's final size.
		setLocationRelativeTo(owner);
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setModal(true);
		this.setTitle("Flowchart Action");
		this.setContentPane(getJContentPane());
		// Sends the close box through closeDialog so it behaves exactly like Cancel and also
		// disposes the window.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				closeDialog();
			}
		});
		// Sizes the window from preferred sizes, for example the 350x84 command pane plus the form
		// rows and buttons.
		this.pack();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap(5);
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10,
					10));
			jContentPane.add(getJPanel3(), java.awt.BorderLayout.CENTER);
			jContentPane.add(getJPanel1(), java.awt.BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			// The empty jPanel2 at gridx 0 has weightx 1 and fills horizontally, so it takes all
			// the spare width and pushes OK (gridx 1, 15 pixel gap) and Cancel (gridx 2, 5 pixel
			// gap) to the right edge.
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.insets = new Insets(0, 15, 0, 0);
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.gridy = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints1.gridx = 2;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getJPanel2(), gridBagConstraints4);
			jPanel1.add(getOkButton(), gridBagConstraints5);
			jPanel1.add(getCancelButton(), gridBagConstraints1);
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
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Trimming means a label of only spaces is stored as an empty string.
					item.setShortLabel(shortLabelTextField.getText().trim());
					item.setCommands(commandTextArea.getText().trim());

					// The old button is removed before setAction runs, and getButton is called
					// again afterwards, because the item may report a different button once its
					// action changes; the null checks cover items that have no button before or
					// after.
					JButton button = item.getButton();
					if (button != null) {
						drawPanel.remove(button);
					}

					// For items whose type is 0 the combo selection is not applied, although the
					// label and commands above are still saved.
					if (item.type != 0) {
						item.setAction(actionComboBox.getSelectedIndex(),
								parentFrame);
					}

					button = item.getButton();
					if (button != null) {
						drawPanel.add(button);
					}

					// The panel's size is recalculated after the button swap so that it takes in
					// the newly added component before it is marked as changed.
					drawPanel.recalculateSize();
					drawPanel.setChanged();
					closeDialog();
				}
			});
		}
		return okButton;
	}

	/**
	 * Shared by OK, Cancel and the close box, so every exit path both hides and releases the
	 * dialog.
	 */
	private void closeDialog() {
		setVisible(false);
		dispose();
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
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					closeDialog();
				}
			});
		}
		return cancelButton;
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
		}
		return jPanel2;
	}

	/**
	 * This method initializes shortLabelTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getShortLabelTextField() {
		if (shortLabelTextField == null) {
			shortLabelTextField = new JTextField();
			// The field starts with the item's current short label; setDefaultShortLabel may fill
			// it later if it is blank.
			shortLabelTextField.setText(item.shortLabel);
			shortLabelTextField.setPreferredSize(new java.awt.Dimension(100, 21));
		}
		return shortLabelTextField;
	}

	/**
	 * This method initializes actionComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getActionComboBox() {
		if (actionComboBox == null) {
			// The index order must match item.actionType, with index 0 meaning no action;
			// setSelectedIndex throws if actionType is outside 0 to 2.
			actionComboBox = new JComboBox(new String[] { "No action",
					"Run batch commands", "Run a CLI*script" });
			actionComboBox.setSelectedIndex(item.actionType);
			// The listener is added after the initial selection, and getJPanel3 builds this combo
			// before the command pane, so commandTextArea is still null at that moment; adding the
			// listener first would make setSelectedIndex fire it against null.
			actionComboBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Any choice other than "No action" makes the command pane editable and
					// opaque; a non-opaque pane lets the background show through, which marks it
					// as inactive.
					commandTextArea.setEditable(actionComboBox.getSelectedIndex() > 0);
					commandTextArea.setOpaque(actionComboBox.getSelectedIndex() > 0);
				}
			});
		}
		return actionComboBox;
	}

	/**
	 * This method initializes actionPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getActionPanel() {
		if (actionPanel == null) {
			actionPanel = new JPanel();
			actionPanel.setLayout(new CardLayout());
			// CardLayout holds one card keyed by the scroll pane's name "jScrollPane1"; both
			// getter calls return the same instance because of the null guard.
			actionPanel.add(getCommandScrollPane(), getCommandScrollPane()
					.getName());
		}
		return actionPanel;
	}

	/**
	 * This method initializes commandScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getCommandScrollPane() {
		if (commandScrollPane == null) {
			commandScrollPane = new JScrollPane();
			commandScrollPane.setName("jScrollPane1");
			commandScrollPane.setPreferredSize(new java.awt.Dimension(350, 84));
			commandScrollPane.setViewportView(getCommandTextArea());
			// The row header is a LineNumber built on this same scroll pane.
			commandScrollPane.setRowHeaderView(new LineNumber(commandScrollPane));
		}
		return commandScrollPane;
	}

	/**
	 * This method initializes commandTextArea
	 * 
	 * @return javax.swing.JTextPane
	 */
	private JTextPane getCommandTextArea() {
		if (commandTextArea == null) {
			commandTextArea = new JTextPane();
			// The starting state follows the same rule as the combo listener: editable and opaque
			// only when item.actionType is nonzero.
			commandTextArea.setEditable(item.actionType != 0);
			commandTextArea.setOpaque(item.actionType != 0);
			commandTextArea.setFont(Utils.getDefaultMonospacedFont());
			commandTextArea.setText(item.commands);
			// A caret at 0 keeps the first command line in view when the dialog opens.
			commandTextArea.setCaretPosition(0);
		}
		return commandTextArea;
	}

	/**
	 * Only valid after construction, since the field is created during initialize; it replaces
	 * blank text only, so "  " becomes the label while "A" is kept.
	 */
	public void setDefaultShortLabel(String label) {
		if (shortLabelTextField.getText().trim().length() == 0) {
			shortLabelTextField.setText(label);
		}
	}

	/**
	 * This method initializes jPanel3
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			// Layout: row 0 holds "Short Label:" and the text field, row 1 holds "Action Type:"
			// and the combo, and row 2 has the action panel spanning two columns with fill BOTH
			// and weighty 1, so it takes the extra height when the dialog grows.
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.anchor = GridBagConstraints.EAST;
			gridBagConstraints10.gridy = 1;
			jLabel = new JLabel();
			jLabel.setText("Action Type:");
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints9.gridx = -1;
			// A gridx and gridy of -1 (RELATIVE) place the text field right after the component
			// added before it, which is jLabel3 at column 0, row 0.
			gridBagConstraints9.gridy = -1;
			gridBagConstraints9.weightx = 1.0D;
			gridBagConstraints9.fill = GridBagConstraints.VERTICAL;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.anchor = GridBagConstraints.EAST;
			gridBagConstraints8.gridy = 0;
			jLabel3 = new JLabel();
			jLabel3.setText("Short Label:");
			jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.BOTH;
			gridBagConstraints7.gridwidth = 2;
			gridBagConstraints7.gridx = -1;
			gridBagConstraints7.gridy = 2;
			gridBagConstraints7.weighty = 1.0D;
			gridBagConstraints7.insets = new Insets(5, 0, 0, 0);
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(2, 5, 0, 0);
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.gridy = 1;
			gridBagConstraints6.weightx = 1.0D;
			gridBagConstraints6.fill = GridBagConstraints.VERTICAL;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridx = -1;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.insets = new Insets(2, 0, 0, 0);
			jPanel3 = new JPanel();
			jPanel3.setLayout(new GridBagLayout());
			// The add order matters because of the relative constraints: the text field has to
			// follow jLabel3 directly to land beside it on row 0.
			jPanel3.add(jLabel3, gridBagConstraints8);
			jPanel3.add(getShortLabelTextField(), gridBagConstraints9);
			jPanel3.add(getActionComboBox(), gridBagConstraints6);
			jPanel3.add(getActionPanel(), gridBagConstraints7);
			jPanel3.add(jLabel, gridBagConstraints10);
		}
		return jPanel3;
	}

}
