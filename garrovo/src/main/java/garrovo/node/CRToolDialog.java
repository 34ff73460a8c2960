package garrovo.node;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Tools menu dialog: works out the response to a debug-login challenge, or
 * the password of a day, with CRStr.
 */
public class CRToolDialog extends javax.swing.JDialog {

	private JPanel mainPanel;
	private JLabel challengeLabel;
	private JTextField challengeField;
	private JLabel dateLabel;
	private JTextField dateField;
	private JLabel responseLabel;
	private JTextField responseField;
	private JPanel buttonPanel;
	private JButton calculateButton;
	private JButton closeButton;

	public CRToolDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		getRootPane().setDefaultButton(calculateButton);
		dateField.setText(new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
		pack();
		setLocationRelativeTo(parent);
	}

	private void initComponents() {
		mainPanel = new JPanel();
		challengeLabel = new JLabel();
		challengeField = new JTextField();
		dateLabel = new JLabel();
		dateField = new JTextField();
		responseLabel = new JLabel();
		responseField = new JTextField();
		buttonPanel = new JPanel();
		calculateButton = new JButton();
		closeButton = new JButton();

		setTitle("Challenge/Response");
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		mainPanel.setLayout(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.WEST;

		challengeLabel.setText("Challenge:");
		gbc.gridx = 0; gbc.gridy = 0; gbc.fill = GridBagConstraints.NONE;
		mainPanel.add(challengeLabel, gbc);
		challengeField.setColumns(12);
		challengeField.setToolTipText("Leave empty for the password of the day");
		gbc.gridx = 1; gbc.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(challengeField, gbc);

		dateLabel.setText("Date (yyyy/mm/dd):");
		gbc.gridx = 0; gbc.gridy = 1; gbc.fill = GridBagConstraints.NONE;
		mainPanel.add(dateLabel, gbc);
		dateField.setColumns(12);
		gbc.gridx = 1; gbc.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(dateField, gbc);

		responseLabel.setText("Response:");
		gbc.gridx = 0; gbc.gridy = 2; gbc.fill = GridBagConstraints.NONE;
		mainPanel.add(responseLabel, gbc);
		responseField.setColumns(12);
		responseField.setEditable(false);
		gbc.gridx = 1; gbc.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(responseField, gbc);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		calculateButton.setText("Calculate");
		calculateButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				calculate();
			}
		});
		buttonPanel.add(calculateButton);
		closeButton.setText("Close");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setVisible(false);
				dispose();
			}
		});
		buttonPanel.add(closeButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/** Fills the response field from the challenge, or from the date when
	 *  no challenge is given. */
	void calculate() {
		CRStr cr = CRStr.getInstance(null);
		String challenge = challengeField.getText().trim();
		try {
			if (challenge.length() != 0) {
				responseField.setText(cr.getChallengeResponse(challenge));
			} else {
				String[] date = dateField.getText().trim().split("[/\\-.]");
				if (date.length != 3) {
					responseField.setText("Date must be yyyy/mm/dd");
					return;
				}
				responseField.setText(cr.getPasswordOfTheDay(date[0], date[1], date[2]));
			}
		} catch (NoSuchAlgorithmException e) {
			responseField.setText(e.getMessage());
		}
	}
}
