/*
 * Builds a smaller modal yes/no dialog with an icon, a one-label message, a Yes and a No button
 * and a "don't ask again" check box. The constructors lay out the content, pick the icon and set
 * the text and title. They then pack, centre the dialog on the owner and make No the default. A
 * button press records 0 for Yes or 1 for No and disposes the dialog, after which the caller reads
 * getResponse and getDontAsk.
 */
package garrovo;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ConfirmDialog2 extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JLabel iconLabel = null;
	private JLabel mainLabel = null;
	private JPanel jPanel = null;
	private JButton yesButton = null;
	private JPanel jPanel1 = null;
	private JButton noButton = null;
	private JCheckBox checkBox = null;
	
	/**
	 * Yes stores 0 and No stores 1, the reverse of ConfirmDialog's YES and NO values; the frame's
	 * close box has no listener here, so closing that way leaves -1.
	 */
	private int response = -1; // Stays -1 if the dialog is closed without pressing a button
	
	public ConfirmDialog2(Frame owner, String message, String title, int type) {
		super(owner, true);
		setup(message, title, type);
	}
	
	public ConfirmDialog2(Dialog owner, String message, String title, int type) {
		super(owner, true);
		setup(message, title, type);
	}
	
	private void setup(String message, String title, int type) {
		initialize();
		
		// Type codes map 0 to error, 1 to information, 2 to warning and 3 to question, an order
		// unlike ConfirmDialog's constants; any other value shows no icon.
		switch(type) {
		case 0:
			iconLabel.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
			break;
		case 1:
			iconLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
			break;
		case 2:
			iconLabel.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
			break;
		case 3:
			iconLabel.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
			break;
		}
		mainLabel.setText(message);
		this.setTitle(title);
		// pack sizes the dialog to its content and must precede setLocationRelativeTo so the
		// centring uses the final size.
		this.pack();
		this.setLocationRelativeTo(this.getParent());
		// No is the Enter default and also asks for focus.
		getRootPane().setDefaultButton(noButton);
		
		noButton.grabFocus();
	}
	
	public int getResponse() {
		return response;
	}
	
	public boolean getDontAsk() {
		return checkBox.isSelected();
	}
	
	/**
	 * Controls both visibility and enabled state; the box is shown by default.
	 */
	public void setDontAskVisible(boolean visible) {
		checkBox.setEnabled(visible);
		checkBox.setVisible(visible);
	}
	
	private void closeDialog() {
		this.setVisible(false);
		this.dispose();
	}
	
	private void initialize() {
        // Fixed-size dialog; its size comes only from pack in setup.
        this.setResizable(false);
        this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setHgap(10);
			borderLayout.setVgap(10);
			mainLabel = new JLabel();
			iconLabel = new JLabel();
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jContentPane.add(iconLabel, java.awt.BorderLayout.WEST);
			jContentPane.add(mainLabel, java.awt.BorderLayout.CENTER);
			jContentPane.add(getJPanel(), java.awt.BorderLayout.SOUTH);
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
			BorderLayout borderLayout1 = new BorderLayout();
			// Check box to the left, button pair to the right, with Yes centred beside No inside
			// jPanel1.
			borderLayout1.setHgap(15);
			jPanel = new JPanel();
			jPanel.setLayout(borderLayout1);
			jPanel.add(getJPanel1(), java.awt.BorderLayout.EAST);
			jPanel.add(getCheckBox(), BorderLayout.WEST);
		}
		return jPanel;
	}

	/**
	 * This method initializes yesButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getYesButton() {
		if (yesButton == null) {
			yesButton = new JButton();
			yesButton.setText("Yes");
			yesButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					response = 0;
					closeDialog();
				}
			});
		}
		return yesButton;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setHgap(5);
			jPanel1 = new JPanel();
			jPanel1.setLayout(borderLayout);
			jPanel1.add(getYesButton(), java.awt.BorderLayout.CENTER);
			jPanel1.add(getNoButton(), java.awt.BorderLayout.EAST);
		}
		return jPanel1;
	}

	/**
	 * This method initializes noButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getNoButton() {
		if (noButton == null) {
			noButton = new JButton();
			noButton.setText("No");
			noButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					response = 1;
					closeDialog();
				}
			});
		}
		return noButton;
	}

	/**
	 * This method initializes checkBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCheckBox() {
		if (checkBox == null) {
			checkBox = new JCheckBox();
			checkBox.setText("Don't ask this question again");
			// Clicking the box does not pull focus to it, so focus stays where it was, such as on
			// No.
			checkBox.setRequestFocusEnabled(false);
		}
		return checkBox;
	}
}
