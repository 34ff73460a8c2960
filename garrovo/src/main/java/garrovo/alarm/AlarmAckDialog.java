package garrovo.alarm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
*   This class makes up a dialog that will ask the user to acknowledge or unacknowledge
*   alarms with an associated text to enter acknowledgement reasons.
*
*/
public class AlarmAckDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel centerPanel = null;
	private JLabel componentLabel = null;
	private JLabel reasonLabel = null;
	private JTextField reasonTextField = null;
	private JTextField componentTextField = null;
	private JLabel nodeLabel = null;
	private JTextField nodeTextField = null;
	private JPanel bottomPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JTextArea topTextArea = null;
	/**
	 * One of ACK, UNACK, AUTOACK or AUTOACKOFF. It sets the title, the top text, and whether the
	 * reason can be typed in.
	 */
	private int ackType = ACK;
	private String nodename;
	private String component;
	/**
	 * Stays true unless OK is pressed. Cancel and the window close button both leave it true, so
	 * callers read it after the modal dialog returns.
	 */
	public boolean canceled = true;
	// this type to display an ACK dialog
	public static final int ACK = 0;
	// this type to display an UNACK dialog
	public static final int UNACK = 1;
	// this type to display an auto-Acknowledgement dialog
	public static final int AUTOACK = 2;
	// this type to disable auto-Acknowledgement
	public static final int AUTOACKOFF = 3;

	/**
	 * The fields are assigned before initialize() because the lazy getters read ackType, nodename
	 * and component while building the widgets.
	 */
	public AlarmAckDialog(Frame owner, int ackType, String nodename, String component)
	{
		super(owner);
		this.ackType = ackType;
		this.nodename = nodename;
		this.component = component;
		initialize();
		// Pack once the content exists so sizes are real, then centre on the owner using that
		// final size.
		pack();
		setLocationRelativeTo(owner);
		// okButton only exists after initialize(). Making it the default button lets Enter confirm
		// the dialog.
		getRootPane().setDefaultButton(okButton);
		// The reason field takes focus only when it is editable. For UNACK and AUTOACKOFF the OK
		// button takes focus instead.
		if (ackType == ACK || ackType == AUTOACK) reasonTextField.grabFocus();
		else okButton.grabFocus();
	}

	/**
	 * For UNACK and AUTOACKOFF the field is not editable, so the user cannot enter a reason.
	 */
	public String getReason()
	{
		return reasonTextField.getText();
	}

	/**
	* This method initializes this
	*   Build the entire dialog
	*/
	private void initialize()
	{
		// Being modal, setVisible(true) blocks the caller until OK or Cancel disposes the dialog.
		// After that, canceled and getReason() can be read.
		this.setModal(true);
		this.setResizable(false);
		// Closing the window disposes without touching canceled, so it counts as a cancel.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setContentPane(getJContentPane());
		// An ackType other than the four constants leaves the title unset.
		if (ackType == ACK) this.setTitle("Acknowledge Alarms");
		else if (ackType == UNACK) this.setTitle("Unacknowledge Alarms");
		else if (ackType == AUTOACK) this.setTitle("Auto-Acknowledge Alarms");
		else if (ackType == AUTOACKOFF) this.setTitle("Auto-Acknowledge Off");
	}

	/**
	* This method initializes jContentPane
	*   Build content pane and add the three sub-panels
	*
	* @return a panel that makes up the content pane for the dialog
	*/
	private JPanel getJContentPane()
	{
		// Each getter builds its widget once and returns the same instance afterwards.
		if (jContentPane == null)
		{
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap(5);
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jContentPane.add(getTopTextArea(), BorderLayout.NORTH);
			jContentPane.add(getCenterPanel(), BorderLayout.CENTER);
			jContentPane.add(getBottomPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	* This method initializes centerPanel
	*   Build the center panel with all three input fields in it
	*
	* @return the center panel that holds the 3 input fields: node, component,
	* and reason text field
	*/
	private JPanel getCenterPanel()
	{
		if (centerPanel == null)
		{
			// Grid layout: row 0 is node, row 1 is component, row 2 is reason. Labels sit in
			// column 0 and fields in column 1. The numeric suffixes of the constraint names do not
			// follow the row order. weightx 1.0 gives all spare width to the fields.
			GridBagConstraints textFieldConstraints3 = new GridBagConstraints();
			textFieldConstraints3.fill = GridBagConstraints.BOTH;
			textFieldConstraints3.gridy = 0;
			textFieldConstraints3.weightx = 1.0D;
			textFieldConstraints3.insets = new Insets(0, 0, 2, 0);
			textFieldConstraints3.gridx = 1;
			GridBagConstraints labelConstraints3 = new GridBagConstraints();
			labelConstraints3.gridx = 0;
			labelConstraints3.insets = new Insets(0, 0, 0, 5);
			labelConstraints3.anchor = GridBagConstraints.WEST;
			labelConstraints3.gridy = 0;
			nodeLabel = new JLabel();
			nodeLabel.setText("Node");
			GridBagConstraints textFieldConstraints2 = new GridBagConstraints();
			textFieldConstraints2.fill = GridBagConstraints.BOTH;
			textFieldConstraints2.gridy = 1;
			textFieldConstraints2.weightx = 1.0D;
			textFieldConstraints2.insets = new Insets(0, 0, 2, 0);
			textFieldConstraints2.gridx = 1;
			GridBagConstraints textFieldConstraints1 = new GridBagConstraints();
			textFieldConstraints1.fill = GridBagConstraints.BOTH;
			textFieldConstraints1.gridy = 2;
			textFieldConstraints1.weightx = 1.0D;
			textFieldConstraints1.insets = new Insets(0, 0, 2, 0);
			textFieldConstraints1.gridx = 1;
			GridBagConstraints labelConstraints2 = new GridBagConstraints();
			labelConstraints2.gridx = 0;
			labelConstraints2.insets = new Insets(0, 0, 0, 5);
			labelConstraints2.anchor = GridBagConstraints.WEST;
			labelConstraints2.gridy = 2;
			reasonLabel = new JLabel();
			reasonLabel.setText("Reason");
			GridBagConstraints labelConstraints = new GridBagConstraints();
			labelConstraints.gridx = 0;
			labelConstraints.insets = new Insets(0, 0, 0, 5);
			labelConstraints.anchor = GridBagConstraints.WEST;
			labelConstraints.gridy = 1;
			componentLabel = new JLabel();
			componentLabel.setText("Component");
			centerPanel = new JPanel();
			centerPanel.setLayout(new GridBagLayout());
			centerPanel.add(nodeLabel, labelConstraints3);
			centerPanel.add(getNodeTextField(), textFieldConstraints3);
			centerPanel.add(componentLabel, labelConstraints);
			centerPanel.add(getComponentTextField(), textFieldConstraints2);
			centerPanel.add(reasonLabel, labelConstraints2);
			centerPanel.add(getReasonTextField(), textFieldConstraints1);
		}
		return centerPanel;
	}

	/**
	* This method initializes reasonTextField
	*   Create the reason text field - only editable on acknowledge
	*
	* @return the text field
	*/
	private JTextField getReasonTextField()
	{
		if (reasonTextField == null)
		{
			reasonTextField = new JTextField();
			// The reason can be typed only for ACK and AUTOACK.
			reasonTextField.setEditable((ackType == ACK || ackType == AUTOACK)?true:false);
			reasonTextField.setRequestFocusEnabled((ackType == ACK || ackType == AUTOACK)?true:false);
		}
		return reasonTextField;
	}

	/**
	* This method initializes componentTextField
	*   Create the component text field - not editable
	*
	* @return the text field
	*/
	private JTextField getComponentTextField()
	{
		if (componentTextField == null)
		{
			componentTextField = new JTextField();
			componentTextField.setEditable(false);
			componentTextField.setRequestFocusEnabled(false);
			componentTextField.setText(component);
		}
		return componentTextField;
	}

	/**
	* This method initializes nodeTextField
	*   Create the node text field - not editiable
	*
	* @return the text field
	*/
	private JTextField getNodeTextField()
	{
		if (nodeTextField == null)
		{
			nodeTextField = new JTextField();
			nodeTextField.setEditable(false);
			nodeTextField.setRequestFocusEnabled(false);
			nodeTextField.setText(nodename);
		}
		return nodeTextField;
	}

	/**
	* This method initializes bottomPanel
	*   Create the bottom panel that has the OK and Cancel buttons in it
	*
	* @return the bottom panel with OK and Cancel buttons
	*/
	private JPanel getBottomPanel()
	{
		if (bottomPanel == null)
		{
			// OK comes first, with a 5 pixel gap to the left of Cancel.
			GridBagConstraints cancelButtonConstraints = new GridBagConstraints();
			cancelButtonConstraints.insets = new Insets(0, 5, 0, 0);
			bottomPanel = new JPanel();
			bottomPanel.setLayout(new GridBagLayout());
			bottomPanel.add(getOkButton(), new GridBagConstraints());
			bottomPanel.add(getCancelButton(), cancelButtonConstraints);
		}
		return bottomPanel;
	}

	/**
	* This method initializes okButton
	*   Create the ok button
	*
	* @return the ok button
	*/
	private JButton getOkButton()
	{
		if (okButton == null)
		{
			okButton = new JButton();
			okButton.setText("OK");
			okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// canceled is cleared before dispose(), so the caller sees the confirmation
					// once the modal call returns.
					canceled = false;
					dispose();
				}
			});
		}
		return okButton;
	}

	/**
	* This method initializes cancelButton
	*   Create the cancel button
	*
	* @return the cancel button
	*/
	private JButton getCancelButton()
	{
		if (cancelButton == null)
		{
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// canceled is left untouched, so it stays true.
					dispose();
				}
			});
		}
		return cancelButton;
	}

	/**
	* This method initializes topTextArea
	*   Build the text area that describes the action and make proper text to relate
	*   what type of action the dialog is set up for
	*
	* @return the text area
	*/
	private JTextArea getTopTextArea()
	{
		if (topTextArea == null)
		{
			topTextArea = new JTextArea();
			// Disabling the area keeps it out of focus and editing. The black disabled text colour
			// and the non-opaque background make it look like a plain label.
			topTextArea.setEnabled(false);
			topTextArea.setDisabledTextColor(Color.black);
			topTextArea.setMargin(new Insets(0, 0, 0, 0));
			// An unknown ackType leaves the text empty.
			if (ackType == ACK) topTextArea.setText("This will acknowledge ALL currently active alarms on the selected component.");
			else if (ackType == UNACK) topTextArea.setText("This will unacknowledge ALL alarms on the selected component.");
			else if (ackType == AUTOACK) topTextArea.setText("This will automatically acknowledge future alarms on the selected component.");
			else if (ackType == AUTOACKOFF) topTextArea.setText("This will stop auto-acknowledgeing future alarms on the selected component.");
			topTextArea.setOpaque(false);
		}
		return topTextArea;
	}
}
