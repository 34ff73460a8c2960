/*
 * Modal Swing dialog that collects an SSH key type, bit length, comment and optional filename
 * suffix, then asks MainOptions to generate a key pair saved as a .ppk file in the working
 * directory. The constructor calls initialize, which builds the component tree through lazy
 * getters starting at getJContentPane. The generate button's listener locks the inputs and queues
 * the real work with invokeLater. That work confirms any overwrite, calls generateNewSSHKey, and
 * either closes the dialog with canceled set to false or re-enables the inputs with a status
 * message.
 */
package garrovo;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SSHKeyGenerationDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private JPanel 		jContentPane 			= null;
	
	private JLabel 		jLabel 					= null;
	private JLabel 		jLabel1 				= null;
	private JComboBox 	typeComboBox 			= null;
	private JComboBox 	lengthComboBox 			= null;
	private JPanel 		jPanel 					= null;
	private JPanel 		jPanel1 				= null;
	private JButton 	generateButton 			= null;
	private JTextArea 	jTextArea 				= null;
	private JLabel 		jLabel2 				= null;
	private JLabel 		jLabel3 				= null;
	private JTextField 	commentTextField 		= null;
	private JLabel 		jLabel4 				= null;
	private JLabel 		statusLabel 			= null;
	
	private MainOptions options;
	/**
	 * Starts true and is set false only after a key is generated successfully, so closing the
	 * window, declining an overwrite or a failed generation all leave it true.
	 */
	private boolean		canceled				= true;

	private JLabel 		jLabel5 				= null;
	private JTextField 	filenameTextField 		= null;
	
	public SSHKeyGenerationDialog(JDialog owner, MainOptions options)
	{
		super(owner);
		
		this.options = options;
		// initialize must run before pack and setDefaultButton: it creates generateButton, which
		// is still null until getJContentPane has built the tree. Setting it as the default button
		// makes Enter start generation.
		initialize();
		
        pack();
		getRootPane().setDefaultButton(generateButton);
		this.setLocationRelativeTo(owner);
	}
	
	private void initialize()
	{
		setTitle("SSH Key Generation");
		// Modal, so the owner dialog takes no input while this one is shown.
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		// Lazy creation. jLabel and jLabel1 are assigned here before getJPanel runs on the next
		// lines, because getJPanel adds them without creating them.
		if (jContentPane == null)
		{
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap(10);
			jLabel1 = new JLabel();
			jLabel1.setText("Key Length:");
			jLabel = new JLabel();
			jLabel.setText("Key Type:");
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jContentPane.add(getJTextArea(), BorderLayout.NORTH);
			jContentPane.add(getJPanel(), BorderLayout.CENTER);
			jContentPane.add(getJPanel1(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes typeComboBox
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getTypeComboBox()
	{
		if (typeComboBox == null)
		{
			// Index 0 must stay DSA and index 1 RSA: the generate listener maps the selected
			// index, not the text, to the key type code and to the DSA length check.
			typeComboBox = new JComboBox(new String[]{"DSA", "RSA"});
		}
		return typeComboBox;
	}

	/**
	 * This method initializes lengthComboBox
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getLengthComboBox()
	{
		if (lengthComboBox == null)
		{
			// Each entry is read back with Integer.parseInt in the generate listener, so every
			// entry must be a plain decimal integer.
			lengthComboBox = new JComboBox(new String[]{
				"1024",
				"2048"});
			// Index 0 makes "1024" the default length. If the list is reordered, this index must
			// change with it.
			lengthComboBox.setSelectedIndex(0);
		}
		return lengthComboBox;
	}

	/**
	 * This method initializes jPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			// Grid rows: 0 filename, 1 type, 2 length with "bits" in column 2, 3 comment, 4
			// status. Labels sit right-aligned in column 0. The filename and comment fields span
			// columns 1 and 2 with weightx 1, so they take up extra width.
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.weightx = 1.0;
			gridBagConstraints7.gridwidth = 2;
			gridBagConstraints7.insets = new Insets(0, 0, 2, 0);
			gridBagConstraints7.gridx = 1;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.insets = new Insets(0, 0, 2, 5);
			gridBagConstraints6.anchor = GridBagConstraints.EAST;
			gridBagConstraints6.gridy = 0;
			jLabel5 = new JLabel();
			jLabel5.setText("Filename:");
			GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
			gridBagConstraints51.gridx = 1;
			gridBagConstraints51.gridwidth = 2;
			gridBagConstraints51.anchor = GridBagConstraints.WEST;
			gridBagConstraints51.gridy = 4;
			statusLabel = new JLabel();
			statusLabel.setText("Ready to Generate");
			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.gridx = 0;
			gridBagConstraints41.anchor = GridBagConstraints.EAST;
			gridBagConstraints41.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints41.gridy = 4;
			jLabel4 = new JLabel();
			jLabel4.setText("Status:");
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints31.gridy = 3;
			gridBagConstraints31.gridwidth = 2;
			gridBagConstraints31.weightx = 1.0;
			gridBagConstraints31.insets = new Insets(0, 0, 2, 0);
			gridBagConstraints31.gridx = 1;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.anchor = GridBagConstraints.EAST;
			gridBagConstraints21.insets = new Insets(0, 0, 2, 5);
			gridBagConstraints21.gridy = 3;
			jLabel3 = new JLabel();
			jLabel3.setText("Comment:");
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 2;
			gridBagConstraints11.insets = new Insets(0, 2, 2, 0);
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.gridy = 2;
			jLabel2 = new JLabel();
			jLabel2.setText("bits");
			// No gridx is set here or for typeComboBox's constraints, so their column depends on
			// add order. jLabel is added first and takes column 0, and the combo box then takes
			// the next free column, 1.
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.anchor = GridBagConstraints.EAST;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.insets = new Insets(0, 0, 2, 5);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.EAST;
			gridBagConstraints2.insets = new Insets(0, 0, 2, 5);
			gridBagConstraints2.gridy = 2;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.insets = new Insets(0, 0, 2, 0);
			gridBagConstraints1.gridy = 2;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.insets = new Insets(0, 0, 2, 0);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
			// Keep jLabel added before getTypeComboBox, since their columns in row 1 come from add
			// order.
			jPanel.add(jLabel, gridBagConstraints3);
			jPanel.add(jLabel1, gridBagConstraints2);
			jPanel.add(getTypeComboBox(), gridBagConstraints);
			jPanel.add(getLengthComboBox(), gridBagConstraints1);
			jPanel.add(jLabel2, gridBagConstraints11);
			jPanel.add(jLabel3, gridBagConstraints21);
			jPanel.add(getCommentTextField(), gridBagConstraints31);
			jPanel.add(jLabel4, gridBagConstraints41);
			jPanel.add(statusLabel, gridBagConstraints51);
			jPanel.add(jLabel5, gridBagConstraints6);
			jPanel.add(getFilenameTextField(), gridBagConstraints7);
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1()
	{
		if (jPanel1 == null)
		{
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints4.gridx = 0;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getGenerateButton(), gridBagConstraints4);
		}
		return jPanel1;
	}

	/**
	 * This method initializes generateButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getGenerateButton()
	{
		if (generateButton == null)
		{
			generateButton = new JButton();
			generateButton.setText("Generate Key Pair");
			// The icon is loaded from the classpath, so the image must be packaged at this
			// resource path.
			generateButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Key.gif")));
			generateButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// The inputs and the button are disabled so the values read later cannot
					// change and a second click cannot queue another generation while one is
					// pending.
					filenameTextField.setEnabled(false);
					typeComboBox.setEnabled(false);
					lengthComboBox.setEnabled(false);
					commentTextField.setEnabled(false);
					generateButton.setEnabled(false);
					statusLabel.setText("Generating Keys...");

					// The work runs in a later event on the same event thread. This lets the
					// disabled controls and the "Generating Keys..." text be processed before the
					// call to generateNewSSHKey blocks the thread.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// The base name is MainOptions.prefsUser, extended by "_" and the
							// cleaned suffix when one is typed. For example, base "main" with
							// suffix "work" gives main_work.ppk, and an empty suffix gives
							// main.ppk. The name without ".ppk" is what generateNewSSHKey
							// receives.
							String filename = MainOptions.prefsUser;
							String suffix = filenameTextField.getText();
							if (suffix != null && suffix.length() > 0)
								filename += "_" + Utils.cleanupFilename(suffix);

							File file = new File(MainOptions.workingDirectory, filename + ".ppk");

							// The confirm dialog appears only when the file already exists,
							// because && short-circuits. Any answer other than Yes, including
							// closing the prompt, cancels and falls through to re-enable the
							// inputs.
							if (file.exists() && JOptionPane.showConfirmDialog(
									getThisDialog(), "Overwrite the existing \"" + filename + ".ppk\" key file?",
									"File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)
									!= JOptionPane.YES_OPTION)
							{
								statusLabel.setText("Key Generation Canceled");
							}
							else
							{
								// Key type: 1 for DSA, 2 for RSA
								Object id = options.generateNewSSHKey(filename,
										typeComboBox.getSelectedIndex() == 0 ? 1 : 2,
										Integer.parseInt(lengthComboBox.getSelectedItem().toString()),
										commentTextField.getText());

								// A null id counts as failure. On success the method returns
								// before the re-enable block, since the dialog has been disposed.
								if (id != null)
								{
									canceled = false;
									setVisible(false);
									dispose();
									return;
								}
								else
								{
									// The DSA-specific message is chosen only after a failure. For
									// example, DSA with 2048 reports "Maximum DSA length is 1024",
									// while DSA with 1024 or any RSA failure reports the generic
									// message.
									if (typeComboBox.getSelectedIndex() == 0 &&
											Integer.parseInt(lengthComboBox.getSelectedItem().toString()) > 1024)
										statusLabel.setText("Maximum DSA length is 1024");
									else
										statusLabel.setText("Key Generation Failed");
								}
							}

							// Reached on both the declined-overwrite and failure paths, so the
							// user can change the inputs and try again.
							filenameTextField.setEnabled(true);
							typeComboBox.setEnabled(true);
							lengthComboBox.setEnabled(true);
							commentTextField.setEnabled(true);
							generateButton.setEnabled(true);
						}
					});
				}
			});
		}
		return generateButton;
	}

	/**
	 * This method initializes jTextArea
	 *
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextArea()
	{
		if (jTextArea == null)
		{
			// Read-only instructions shown above the input grid, with two rows reserved.
			jTextArea = new JTextArea();
			jTextArea.setText("Choose a key type and length. Longer keys have\nbetter security.  Shorter keys are faster.");
			jTextArea.setEditable(false);
			jTextArea.setMargin(new Insets(0, 0, 0, 0));
			jTextArea.setRows(2);
		}
		return jTextArea;
	}

	/**
	 * This method initializes commentTextField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getCommentTextField()
	{
		if (commentTextField == null)
		{
			commentTextField = new JTextField();
		}
		return commentTextField;
	}

	/**
	 * This method initializes filenameTextField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getFilenameTextField()
	{
		if (filenameTextField == null)
		{
			filenameTextField = new JTextField();
		}
		return filenameTextField;
	}
	
	/**
	 * Inside the anonymous Runnable, this refers to the Runnable rather than the dialog. This
	 * helper supplies the dialog as the parent component for the overwrite confirmation.
	 */
	private JDialog getThisDialog()
	{
		return this;
	}
}
