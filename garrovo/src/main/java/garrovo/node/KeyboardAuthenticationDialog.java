package garrovo.node;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Modal dialog for SSH keyboard-interactive authentication: shows the
 * server's instruction and one field per prompt (a password field where the
 * server asks for no echo).
 */
public class KeyboardAuthenticationDialog extends javax.swing.JDialog {

	private String[] prompt;
	private boolean[] echo;
	/** The answers, or null if the dialog was cancelled. */
	private String[] answer = null;

	private JTextArea instructionArea;
	private JPanel promptPanel;
	private JTextComponent[] fields;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;

	public KeyboardAuthenticationDialog(Frame owner, String destination, String name,
			String instruction, String[] prompt, boolean[] echo) {
		super(owner, true);
		this.prompt = prompt;
		this.echo = echo;
		initComponents();
		setTitle(destination + (name != null && name.length() > 0 ? ": " + name : ""));
		instructionArea.setText(instruction);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(owner);
	}

	private void initComponents() {
		instructionArea = new JTextArea();
		promptPanel = new JPanel();
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		instructionArea.setEditable(false);
		instructionArea.setOpaque(false);
		instructionArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		getContentPane().add(instructionArea, BorderLayout.NORTH);

		promptPanel.setLayout(new GridBagLayout());
		promptPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		fields = new JTextComponent[prompt.length];
		for (int i = 0; i < prompt.length; i++) {
			gbc.gridx = 0;
			gbc.gridy = i;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.NONE;
			promptPanel.add(new JLabel(prompt[i]), gbc);
			if (echo != null && i < echo.length && echo[i])
				fields[i] = new JTextField(20);
			else
				fields[i] = new JPasswordField(20);
			gbc.gridx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			promptPanel.add(fields[i], gbc);
		}
		getContentPane().add(promptPanel, BorderLayout.CENTER);

		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				answer = new String[fields.length];
				for (int i = 0; i < fields.length; i++)
					answer[i] = fields[i].getText();
				setVisible(false);
				dispose();
			}
		});
		buttonPanel.add(okButton);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				answer = null;
				setVisible(false);
				dispose();
			}
		});
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/** Returns the answers in prompt order, or null if cancelled. */
	public String[] getAnswer() {
		return answer;
	}
}
