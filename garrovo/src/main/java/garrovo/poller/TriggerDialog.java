/*
 * A modal Swing dialog for defining or editing one polling trigger whose action injects an alarm.
 * The trigger part reads as a sentence: an attribute, a comparison chosen from six, and either a
 * numeric threshold with a mode or a free-text value. The alarm part collects server, port, fault
 * code, severity, event, state and comment. All widgets are built lazily by getter methods,
 * starting from getJContentPane inside initialize. Caret listeners on the required text fields
 * call updateStatus, which enables OK only when each required field is non-blank. OK either writes
 * the form back into the passed trigger or, for a new one, lets getNewTrigger build an
 * MDMAlarmTrigger afterwards.
 */
package garrovo.poller;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JDialog;

/**
 * Callers construct it, call setVisible(true), which blocks because the dialog is modal, and then
 * read the outcome through getNewTrigger or the edited trigger.
 */
public class TriggerDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;

	private javax.swing.JPanel jContentPane = null;
	private javax.swing.JPanel jPanel32 = null;
	private javax.swing.JPanel jPanel28 = null;
	private javax.swing.JLabel jLabel10 = null;
	private javax.swing.JTextField attributeTextField = null;
	private javax.swing.JSpinner thresholdSpinner = null;
	private javax.swing.JPanel jPanel29 = null;
	private javax.swing.JPanel jPanel36 = null;
	private javax.swing.JPanel jPanel30 = null;
	private javax.swing.JLabel jLabel13 = null;
	private javax.swing.JComboBox actionComboBox = null;
	private javax.swing.JPanel jPanel31 = null;
	private javax.swing.JPanel alarmPanel = null;
	private javax.swing.JPanel jPanel34 = null;
	private javax.swing.JLabel jLabel14 = null;
	private javax.swing.JLabel jLabel15 = null;
	private javax.swing.JLabel jLabel16 = null;
	private javax.swing.JLabel jLabel17 = null;
	private javax.swing.JLabel jLabel18 = null;
	private javax.swing.JPanel jPanel35 = null;
	private javax.swing.JPanel jPanel37 = null;
	private javax.swing.JTextField faultcodeTextField = null;
	private javax.swing.JPanel jPanel38 = null;
	private javax.swing.JComboBox severityComboBox = null;
	private javax.swing.JPanel jPanel39 = null;
	private javax.swing.JComboBox eventComboBox = null;
	private javax.swing.JPanel jPanel40 = null;
	private javax.swing.JComboBox stateComboBox = null;
	private javax.swing.JTextField alarmcommentTextField = null;
	private javax.swing.JPanel jPanel = null;
	private javax.swing.JButton okButton = null;
	private javax.swing.JPanel jPanel1 = null;
	private javax.swing.JButton cancelButton = null;
	/**
	 * Starts true and only the OK listener sets it false, so closing through Cancel or the window
	 * frame counts as cancelled.
	 */
	private boolean canceled = true;
	/**
	 * Null when the dialog creates a new trigger; otherwise the trigger the OK listener overwrites
	 * in place.
	 */
	private Trigger trigger;
	private javax.swing.JLabel statusLabel = null;
	private javax.swing.JLabel jLabel = null;
	private javax.swing.JPanel jPanel2 = null;
	private javax.swing.JTextField serverTextField = null;
	private javax.swing.JLabel jLabel1 = null;
	private javax.swing.JTextField portTextField = null;
	private javax.swing.JPanel jPanel3 = null;
	private javax.swing.JComboBox thresholdModeComboBox = null;
	private javax.swing.JLabel jLabel2 = null;
	private javax.swing.JComboBox triggerTypeComboBox = null;
	private javax.swing.JLabel jLabel3 = null;
	private javax.swing.JPanel thresholdPanel = null;
	private javax.swing.JPanel greaterThanPanel = null;
	private javax.swing.JPanel valuePanel = null;
	private javax.swing.JTextField valueTextField = null;
	private javax.swing.JLabel commaLabel = null;
	private javax.swing.JLabel jLabel5 = null;
	
	/**
	 * Creation mode: trigger stays null, so the form starts with widget defaults and getNewTrigger
	 * builds a fresh MDMAlarmTrigger after OK.
	 */
	public TriggerDialog(JDialog owner) {
		super(owner, true);
		
		initialize();
		
		setLocationRelativeTo(owner);
	}
	
	/**
	 * Edit mode: the trigger must be an MDMAlarmTrigger because it is cast below; the form is
	 * filled only after initialize, since the widgets do not exist before then.
	 */
	public TriggerDialog(JDialog owner, Trigger trigger) {
		super(owner, true);
		
		this.trigger = trigger;
		
		initialize();
		
		attributeTextField.setText(trigger.attribute);
		// The stored type index is applied only if it fits the six-entry model, so an out-of-range
		// value leaves the default "greater than" selected; the other combo indices are applied
		// without such a check.
		if (trigger.triggertype < triggerTypeComboBox.getModel().getSize()) {
			triggerTypeComboBox.setSelectedIndex(trigger.triggertype);			
		}
		// The spinner model holds Double values, and the OK listener and getNewTrigger cast
		// getValue back to Double, so the value must be set as a Double here too.
		thresholdSpinner.setValue(new Double(trigger.threshold));
		thresholdModeComboBox.setSelectedIndex(trigger.thresholdmode);
		valueTextField.setText(trigger.value);
		
		MDMAlarmTrigger alarmTrigger = (MDMAlarmTrigger)trigger;

		// Server is stored as "host:port"
		if (alarmTrigger.server.indexOf(':') != -1) {
			serverTextField.setText(alarmTrigger.server.substring(0, alarmTrigger.server.indexOf(':')));
			portTextField.setText(alarmTrigger.server.substring(alarmTrigger.server.indexOf(':') + 1));
		} else {
			// With no colon the whole string goes into the server field and port stays empty, so
			// updateStatus keeps OK disabled until a port is typed. With "host:8080" the split
			// above gives "host" and "8080".
			serverTextField.setText(alarmTrigger.server);				
		}
		faultcodeTextField.setText(alarmTrigger.faultcode);
		// Severity, event and state are stored as plain combo indices, so their meaning depends on
		// the order of the string arrays in the matching getters.
		severityComboBox.setSelectedIndex(alarmTrigger.severity);
		eventComboBox.setSelectedIndex(alarmTrigger.event);
		stateComboBox.setSelectedIndex(alarmTrigger.state);
		alarmcommentTextField.setText(alarmTrigger.comment);
		
		setLocationRelativeTo(owner);
	}

	/**
	 * Returns null when the dialog was cancelled and also in edit mode, because there the OK
	 * listener has already written the changes into the existing trigger.
	 */
	public Trigger getNewTrigger() {
		if (canceled) {
			return null;
		}
		// Server and port are joined back into the "host:port" form that the edit constructor
		// splits.
		if (trigger == null) {
			MDMAlarmTrigger newTrigger = new MDMAlarmTrigger(
				attributeTextField.getText(), 
				triggerTypeComboBox.getSelectedIndex(), 
				((Double)thresholdSpinner.getValue()).doubleValue(), 					
				thresholdModeComboBox.getSelectedIndex(), 
				valueTextField.getText(), 
				serverTextField.getText()+":"+portTextField.getText(), 
				faultcodeTextField.getText(), 
				severityComboBox.getSelectedIndex(), 
				eventComboBox.getSelectedIndex(), 
				stateComboBox.getSelectedIndex(), 
				alarmcommentTextField.getText());
			return newTrigger;
		}
		
		// Reached only in edit mode after OK; callers see the edit through the trigger they passed
		// in.
		return null;
	}
	/**
	 * setContentPane(getJContentPane()) builds the whole widget tree, so okButton, statusLabel and
	 * every text field exist only after that call; the default-button and updateStatus calls rely
	 * on that order.
	 */
	private void initialize() {
    this.setSize(556, 325);
    this.setResizable(false);
    this.setTitle("Polling Trigger");
    this.setContentPane(getJContentPane());
    this.getRootPane().setDefaultButton(okButton);
		// Sets the initial status text and OK state; for an empty form this shows "Attribute
		// Required" with OK disabled.
		updateStatus();
		// pack resizes the dialog to the components' preferred sizes, so the earlier setSize value
		// does not decide the final size.
		pack();
	}
	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new javax.swing.JPanel();
			BorderLayout borderLayout = new java.awt.BorderLayout();
			borderLayout.setVgap(10);
			jContentPane.setLayout(borderLayout);
			jContentPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
			// The south panel is built first, and it is where statusLabel and okButton are
			// created.
			jContentPane.add(getJPanel(), java.awt.BorderLayout.SOUTH);
			jContentPane.add(getJPanel32(), java.awt.BorderLayout.CENTER);
		}
		return jContentPane;
	}
	/**
	 * This method initializes jPanel32	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel32() {
		if (jPanel32 == null) {
			jPanel32 = new javax.swing.JPanel();
			// The nested getJPanel32 call returns the panel just assigned instead of recursing,
			// because the field is no longer null.
			jPanel32.setLayout(new javax.swing.BoxLayout(getJPanel32(), javax.swing.BoxLayout.Y_AXIS));
			jPanel32.add(getJPanel28(), null);
			jPanel32.add(getJPanel29(), null);
		}
		return jPanel32;
	}
	/**
	 * This method initializes jPanel28	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel28() {
		if (jPanel28 == null) {
			// These labels must exist before getThresholdPanel runs, since getGreaterThanPanel
			// adds jLabel2 to its panel.
			jLabel5 = new javax.swing.JLabel();
			jLabel5.setText(" ");
			jLabel3 = new javax.swing.JLabel();
			jLabel3.setText(" is ");
			jLabel2 = new javax.swing.JLabel();
			jLabel2.setText(" ");
			jLabel10 = new javax.swing.JLabel();
			jLabel10.setText("If the attribute ");
			FlowLayout flowLayout1 = new java.awt.FlowLayout();
			flowLayout1.setHgap(0);
			flowLayout1.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout1.setVgap(0);
			jPanel28 = new javax.swing.JPanel();
			jPanel28.setLayout(flowLayout1);
			jPanel28.add(jLabel10, null);
			jPanel28.add(getAttributeTextField(), null);
			jPanel28.add(jLabel3, null);
			jPanel28.add(getTriggerTypeComboBox(), null);
			jPanel28.add(jLabel5, null);
			jPanel28.add(getThresholdPanel(), null);
		}
		return jPanel28;
	}
	/**
	 * This method initializes attributeTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private javax.swing.JTextField getAttributeTextField() {
		if (attributeTextField == null) {
			attributeTextField = new javax.swing.JTextField();
			attributeTextField.setPreferredSize(new java.awt.Dimension(125, 20));
			// Each caret move or text edit re-runs updateStatus, so the OK button tracks the field
			// contents as the user types.
			attributeTextField.addCaretListener(new javax.swing.event.CaretListener() {
				public void caretUpdate(javax.swing.event.CaretEvent e) {
					updateStatus();
				}
			});
		}
		return attributeTextField;
	}

	/**
	 * Checks the required fields in a fixed order and reports only the first blank one; the
	 * threshold and value fields are not checked. Text is trimmed only for the test, so a field
	 * holding just spaces counts as empty, but the stored text stays untrimmed.
	 */
	private void updateStatus() {
		if (attributeTextField.getText().trim().length() == 0) {
			statusLabel.setText("Attribute Required");
			okButton.setEnabled(false);
		} else if (serverTextField.getText().trim().length() == 0) {			
			statusLabel.setText("Server Required");
			okButton.setEnabled(false);
		} else if (portTextField.getText().trim().length() == 0) {			
			statusLabel.setText("Port Required");
			okButton.setEnabled(false);
		} else if (faultcodeTextField.getText().trim().length() == 0) {									
			statusLabel.setText("Fault Code Required");
			okButton.setEnabled(false);			
		} else if (alarmcommentTextField.getText().trim().length() == 0) {
			statusLabel.setText("Comment Required");
			okButton.setEnabled(false);						
		} else {
			statusLabel.setText("");
			okButton.setEnabled(true);
	    // When every required field is filled, okButton is registered again as the root pane's
	    // default button.
	    this.getRootPane().setDefaultButton(okButton);			
		}
	}
	
	/**
	 * This method initializes thresholdSpinner	
	 * 	
	 * @return javax.swing.JSpinner	
	 */
	private javax.swing.JSpinner getThresholdSpinner() {
		if (thresholdSpinner == null) {
			thresholdSpinner = new javax.swing.JSpinner();
			// Range spans every finite double, positive or negative, with a default of 1.0 and a
			// step of 1.
			thresholdSpinner.setModel(new javax.swing.SpinnerNumberModel(new Double(1.0), new Double(-Double.MAX_VALUE), new Double(Double.MAX_VALUE), new Double(1)));
			thresholdSpinner.setPreferredSize(new java.awt.Dimension(75, 20));
		}
		return thresholdSpinner;
	}
	/**
	 * This method initializes jPanel29	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel29() {
		if (jPanel29 == null) {
			BorderLayout borderLayout14 = new java.awt.BorderLayout();
			borderLayout14.setHgap(10);
			jPanel29 = new javax.swing.JPanel();
			jPanel29.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 0, 0, 0));
			jPanel29.setLayout(borderLayout14);
			// The action selector sits at the left and the alarm details fill the rest of the row.
			jPanel29.add(getJPanel36(), java.awt.BorderLayout.WEST);
			jPanel29.add(getJPanel31(), java.awt.BorderLayout.CENTER);
		}
		return jPanel29;
	}
	/**
	 * This method initializes jPanel36	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel36() {
		if (jPanel36 == null) {
			jPanel36 = new javax.swing.JPanel();
			jPanel36.setLayout(new java.awt.BorderLayout());
			jPanel36.add(getJPanel30(), java.awt.BorderLayout.NORTH);
		}
		return jPanel36;
	}
	/**
	 * This method initializes jPanel30	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel30() {
		if (jPanel30 == null) {
			java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
			gridBagConstraints3.anchor = java.awt.GridBagConstraints.CENTER;
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.fill = java.awt.GridBagConstraints.VERTICAL;
			java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
			gridBagConstraints4.anchor = java.awt.GridBagConstraints.CENTER;
			gridBagConstraints4.gridy = 1;
			gridBagConstraints4.gridx = 0;
			jLabel13 = new javax.swing.JLabel();
			jLabel13.setText("   then ");
			jPanel30 = new javax.swing.JPanel();
			jPanel30.setLayout(new java.awt.GridBagLayout());
			jPanel30.add(jLabel13, gridBagConstraints4);
			jPanel30.add(getActionComboBox(), gridBagConstraints3);
		}
		return jPanel30;
	}
	/**
	 * This method initializes actionComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private javax.swing.JComboBox getActionComboBox() {
		if (actionComboBox == null) {
			// Only one action is offered, and its index is neither read nor stored by this dialog.
			actionComboBox = new javax.swing.JComboBox(new String[] {"Inject an MDM Alarm"});
		}
		return actionComboBox;
	}
	/**
	 * This method initializes jPanel31	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel31() {
		if (jPanel31 == null) {
			jPanel31 = new javax.swing.JPanel();
			jPanel31.setLayout(new java.awt.CardLayout());
			// The card is registered under the panel's own name, "alarmPanel", which is the only
			// card in this layout.
			jPanel31.add(getAlarmPanel(), getAlarmPanel().getName());
		}
		return jPanel31;
	}
	/**
	 * This method initializes alarmPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getAlarmPanel() {
		if (alarmPanel == null) {
			alarmPanel = new javax.swing.JPanel();
			alarmPanel.setLayout(new java.awt.BorderLayout());
			alarmPanel.setName("alarmPanel");
			alarmPanel.add(getJPanel34(), java.awt.BorderLayout.WEST);
			alarmPanel.add(getJPanel35(), java.awt.BorderLayout.CENTER);
		}
		return alarmPanel;
	}
	/**
	 * This method initializes jPanel34	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel34() {
		if (jPanel34 == null) {
			jLabel = new javax.swing.JLabel();
			jLabel.setText("Server:");
			jLabel18 = new javax.swing.JLabel();
			jLabel18.setText("Comment:");
			jLabel17 = new javax.swing.JLabel();
			jLabel17.setText("State:");
			jLabel16 = new javax.swing.JLabel();
			jLabel16.setText("Event:");
			jLabel15 = new javax.swing.JLabel();
			jLabel15.setText("Severity:");
			jLabel14 = new javax.swing.JLabel();
			jLabel14.setText("Fault Code:");
			GridLayout gridLayout2 = new GridLayout();
			// Six rows to match the six field rows in getJPanel35, so each label lines up with its
			// field: Server, Fault Code, Severity, Event, State, Comment.
			gridLayout2.setRows(6);
			gridLayout2.setVgap(2);
			jPanel34 = new javax.swing.JPanel();
			jPanel34.setLayout(gridLayout2);
			jPanel34.add(jLabel, null);
			jPanel34.add(jLabel14, null);
			jPanel34.add(jLabel15, null);
			jPanel34.add(jLabel16, null);
			jPanel34.add(jLabel17, null);
			jPanel34.add(jLabel18, null);
		}
		return jPanel34;
	}
	/**
	 * This method initializes jPanel35	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel35() {
		if (jPanel35 == null) {
			GridLayout gridLayout3 = new GridLayout();
			gridLayout3.setRows(6);
			gridLayout3.setVgap(2);
			jPanel35 = new javax.swing.JPanel();
			jPanel35.setLayout(gridLayout3);
			jPanel35.add(getJPanel2(), null);
			jPanel35.add(getJPanel37(), null);
			jPanel35.add(getJPanel38(), null);
			jPanel35.add(getJPanel39(), null);
			jPanel35.add(getJPanel40(), null);
			// The comment field fills its grid cell directly, with no wrapping FlowLayout panel
			// like the combo rows have.
			jPanel35.add(getAlarmcommentTextField(), null);
		}
		return jPanel35;
	}
	/**
	 * This method initializes jPanel37	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel37() {
		if (jPanel37 == null) {
			FlowLayout flowLayout2 = new java.awt.FlowLayout();
			flowLayout2.setHgap(0);
			flowLayout2.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout2.setVgap(0);
			jPanel37 = new javax.swing.JPanel();
			jPanel37.setLayout(flowLayout2);
			jPanel37.add(getFaultcodeTextField(), null);
		}
		return jPanel37;
	}
	/**
	 * This method initializes faultcodeTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private javax.swing.JTextField getFaultcodeTextField() {
		if (faultcodeTextField == null) {
			faultcodeTextField = new javax.swing.JTextField();
			faultcodeTextField.setPreferredSize(new java.awt.Dimension(100, 20));
			faultcodeTextField.addCaretListener(new javax.swing.event.CaretListener() {
				public void caretUpdate(javax.swing.event.CaretEvent e) {
					updateStatus();
				}
			});
		}
		return faultcodeTextField;
	}
	/**
	 * This method initializes jPanel38	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel38() {
		if (jPanel38 == null) {
			FlowLayout flowLayout5 = new java.awt.FlowLayout();
			flowLayout5.setHgap(0);
			flowLayout5.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout5.setVgap(0);
			jPanel38 = new javax.swing.JPanel();
			jPanel38.setLayout(flowLayout5);
			jPanel38.add(getSeverityComboBox(), null);
		}
		return jPanel38;
	}
	/**
	 * This method initializes severityComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private javax.swing.JComboBox getSeverityComboBox() {
		if (severityComboBox == null) {
			// Stored as the selected index, 0 for "Indeterminate" through 5 for "Cleared".
			severityComboBox = new javax.swing.JComboBox(new String[] {"Indeterminate", "Critical", "Major", "Minor", "Warning", "Cleared"});
		}
		return severityComboBox;
	}
	/**
	 * This method initializes jPanel39	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel39() {
		if (jPanel39 == null) {
			FlowLayout flowLayout4 = new java.awt.FlowLayout();
			flowLayout4.setHgap(0);
			flowLayout4.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout4.setVgap(0);
			jPanel39 = new javax.swing.JPanel();
			jPanel39.setLayout(flowLayout4);
			jPanel39.add(getEventComboBox(), null);
		}
		return jPanel39;
	}
	/**
	 * This method initializes eventComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private javax.swing.JComboBox getEventComboBox() {
		if (eventComboBox == null) {
			// Stored as index 0 to 2.
			eventComboBox = new javax.swing.JComboBox(new String[] {"Message", "Set", "Clear"});
		}
		return eventComboBox;
	}
	/**
	 * This method initializes jPanel40	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel40() {
		if (jPanel40 == null) {
			FlowLayout flowLayout3 = new java.awt.FlowLayout();
			flowLayout3.setHgap(0);
			flowLayout3.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout3.setVgap(0);
			jPanel40 = new javax.swing.JPanel();
			jPanel40.setLayout(flowLayout3);
			jPanel40.add(getStateComboBox(), null);
		}
		return jPanel40;
	}
	/**
	 * This method initializes stateComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private javax.swing.JComboBox getStateComboBox() {
		if (stateComboBox == null) {
			// Stored as index 0 to 3.
			stateComboBox = new javax.swing.JComboBox(new String[] {"In Service", "In Service Troubled", "Out of Service", "Unknown"});
		}
		return stateComboBox;
	}
	/**
	 * This method initializes alarmcommentTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private javax.swing.JTextField getAlarmcommentTextField() {
		if (alarmcommentTextField == null) {
			alarmcommentTextField = new javax.swing.JTextField();
			alarmcommentTextField.addCaretListener(new javax.swing.event.CaretListener() {
				public void caretUpdate(javax.swing.event.CaretEvent e) {
					updateStatus();
				}
			});
		}
		return alarmcommentTextField;
	}
	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel() {
		if (jPanel == null) {
			// Created here, on the first branch getJContentPane builds, so updateStatus can write
			// to it.
			statusLabel = new javax.swing.JLabel();
			jPanel = new javax.swing.JPanel();
			jPanel.setLayout(new java.awt.BorderLayout());
			jPanel.add(getJPanel1(), java.awt.BorderLayout.EAST);
			jPanel.add(statusLabel, java.awt.BorderLayout.WEST);
		}
		return jPanel;
	}
	/**
	 * This method initializes okButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private javax.swing.JButton getOkButton() {
		if (okButton == null) {
			okButton = new javax.swing.JButton();
			okButton.setText("OK");
			// Disabled until updateStatus finds every required field filled.
			okButton.setEnabled(false);
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Cleared before closing so getNewTrigger sees the dialog as confirmed.
					canceled = false;
					if (trigger != null) {
						// Update this trigger with the parameters
						trigger.attribute = attributeTextField.getText();
						trigger.triggertype = triggerTypeComboBox.getSelectedIndex();
						trigger.threshold = ((Double)thresholdSpinner.getValue()).doubleValue();
						trigger.thresholdmode = thresholdModeComboBox.getSelectedIndex();
						trigger.value = valueTextField.getText();
						MDMAlarmTrigger alarmTrigger = (MDMAlarmTrigger)trigger;
						// Written back in the same "host:port" form the edit constructor parses.
						alarmTrigger.server = serverTextField.getText()+":"+portTextField.getText();
						alarmTrigger.faultcode = faultcodeTextField.getText();
						alarmTrigger.severity = severityComboBox.getSelectedIndex();
						alarmTrigger.event = eventComboBox.getSelectedIndex();
						alarmTrigger.state = stateComboBox.getSelectedIndex();
						alarmTrigger.comment = alarmcommentTextField.getText();						
					}
					// Closing makes the caller's modal setVisible(true) return.
					closeDialog();
				}
			});
		}
		return okButton;
	}
	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel1() {
		if (jPanel1 == null) {
			java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
			// The five-pixel left inset separates Cancel from OK.
			gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
			jPanel1 = new javax.swing.JPanel();
			jPanel1.setLayout(new java.awt.GridBagLayout());
			jPanel1.add(getOkButton(), new java.awt.GridBagConstraints());
			jPanel1.add(getCancelButton(), gridBagConstraints);
		}
		return jPanel1;
	}
	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private javax.swing.JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new javax.swing.JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// canceled stays true, so getNewTrigger returns null and an edited trigger
					// stays untouched.
					closeDialog();
				}
			});
		}
		return cancelButton;
	}
	
	/**
	 * Hides the dialog, which ends the modal wait, then releases its native window resources.
	 */
	private void closeDialog() {
        setVisible(false);
        dispose();		
	}
	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel2() {
		if (jPanel2 == null) {
			jLabel1 = new javax.swing.JLabel();
			// Created before getJPanel3 runs, because that method adds jLabel1 to its panel.
			jLabel1.setText(" port ");
			jPanel2 = new javax.swing.JPanel();
			jPanel2.setLayout(new java.awt.BorderLayout());
			jPanel2.add(getServerTextField(), java.awt.BorderLayout.CENTER);
			jPanel2.add(getJPanel3(), java.awt.BorderLayout.EAST);
		}
		return jPanel2;
	}
	/**
	 * This method initializes serverTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private javax.swing.JTextField getServerTextField() {
		if (serverTextField == null) {
			serverTextField = new javax.swing.JTextField();
			serverTextField.setPreferredSize(new java.awt.Dimension(100, 20));
			serverTextField.addCaretListener(new javax.swing.event.CaretListener() {
				public void caretUpdate(javax.swing.event.CaretEvent e) {
					updateStatus();
				}
			});
		}
		return serverTextField;
	}
	/**
	 * This method initializes portTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private javax.swing.JTextField getPortTextField() {
		if (portTextField == null) {
			portTextField = new javax.swing.JTextField();	
			portTextField.setPreferredSize(new java.awt.Dimension(50, 20));
			portTextField.addCaretListener(new javax.swing.event.CaretListener() {
				public void caretUpdate(javax.swing.event.CaretEvent e) {
					updateStatus();
				}
			});
		}
		return portTextField;
	}
	/**
	 * This method initializes jPanel3	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanel3() {
		if (jPanel3 == null) {
			jPanel3 = new javax.swing.JPanel();
			jPanel3.setLayout(new java.awt.BorderLayout());
			jPanel3.add(jLabel1, java.awt.BorderLayout.WEST);
			jPanel3.add(getPortTextField(), java.awt.BorderLayout.CENTER);
		}
		return jPanel3;
	}
	/**
	 * This method initializes thresholdModeComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private javax.swing.JComboBox getThresholdModeComboBox() {
		if (thresholdModeComboBox == null) {
			// Stored as index 0 for "Rate/s" and 1 for "Value".
			thresholdModeComboBox = new javax.swing.JComboBox(new String[] {"Rate/s", "Value"});
		}
		return thresholdModeComboBox;
	}
	/**
	 * This method initializes triggerTypeComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private javax.swing.JComboBox getTriggerTypeComboBox() {
		if (triggerTypeComboBox == null) {
			triggerTypeComboBox = new javax.swing.JComboBox();
			// The selected index is stored as triggertype, so entries must keep this order; 0 and
			// 5 compare numerically and 3 and 4 take a list.
			triggerTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] {"greater than", "equal to", "not equal to", "one of", "not one of", "less than"}));
			triggerTypeComboBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Index 0 ("greater than") and index 5 ("less than") show the spinner with its
					// mode; the other entries show the free-text value field.
					if ((triggerTypeComboBox.getSelectedIndex() == 0) || (triggerTypeComboBox.getSelectedIndex() == 5)) {
						((java.awt.CardLayout)thresholdPanel.getLayout()).show(thresholdPanel, "greaterThanPanel");
					} else {
						((java.awt.CardLayout)thresholdPanel.getLayout()).show(thresholdPanel, "valuePanel");
					}
					// Visible only for index 3 ("one of") and index 4 ("not one of"), the entries
					// that take a list; for example, index 2 gives false because it is not above
					// 2.
					commaLabel.setVisible(triggerTypeComboBox.getSelectedIndex() > 2 && triggerTypeComboBox.getSelectedIndex() != 5);
				}
			});
		}
		return triggerTypeComboBox;
	}
	/**
	 * This method initializes thresholdPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getThresholdPanel() {
		if (thresholdPanel == null) {
			thresholdPanel = new javax.swing.JPanel();
			thresholdPanel.setLayout(new java.awt.CardLayout());
			// Cards are keyed by each panel's setName value, which must match the strings the
			// trigger-type listener passes to show; the first card added is the one shown at
			// first.
			thresholdPanel.add(getGreaterThanPanel(), getGreaterThanPanel().getName());
			thresholdPanel.add(getValuePanel(), getValuePanel().getName());
		}
		return thresholdPanel;
	}
	/**
	 * This method initializes greaterThanPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getGreaterThanPanel() {
		if (greaterThanPanel == null) {
			java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
			gridBagConstraints1.fill = java.awt.GridBagConstraints.VERTICAL;
			gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints1.weightx = 1.0D;
			greaterThanPanel = new javax.swing.JPanel();
			greaterThanPanel.setLayout(new java.awt.GridBagLayout());
			// Must equal the "greaterThanPanel" key used in the trigger-type listener.
			greaterThanPanel.setName("greaterThanPanel");
			greaterThanPanel.add(getThresholdSpinner(), new java.awt.GridBagConstraints());
			greaterThanPanel.add(jLabel2, new java.awt.GridBagConstraints());
			greaterThanPanel.add(getThresholdModeComboBox(), gridBagConstraints1);
		}
		return greaterThanPanel;
	}
	/**
	 * This method initializes valuePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getValuePanel() {
		if (valuePanel == null) {
			commaLabel = new javax.swing.JLabel();
			commaLabel.setText(" (comma separated)");
			valuePanel = new javax.swing.JPanel();
			valuePanel.setLayout(new java.awt.BorderLayout());
			// Must equal the "valuePanel" key used in the trigger-type listener.
			valuePanel.setName("valuePanel");
			valuePanel.add(getValueTextField(), java.awt.BorderLayout.CENTER);
			valuePanel.add(commaLabel, java.awt.BorderLayout.EAST);
		}
		return valuePanel;
	}
	/**
	 * This method initializes valueTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private javax.swing.JTextField getValueTextField() {
		if (valueTextField == null) {
			valueTextField = new javax.swing.JTextField();
			// Unlike the required fields, this field has no caret listener, so its content never
			// affects the OK button.
			valueTextField.setPreferredSize(new java.awt.Dimension(125, 20));
		}
		return valueTextField;
	}
}
