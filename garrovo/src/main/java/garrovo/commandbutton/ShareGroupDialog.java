/*
 * Lets the user choose a file-server profile and a remote file name for one button group, then
 * download the group over its current buttons (Get), upload the group's button file (Send), or
 * store those choices as the group's auto-download settings (Done). Every component is built
 * lazily by its getter during initialize, so the constructor's later calls to getProfiles and
 * checkForValidFields can rely on the combo box, text field and buttons already existing.
 * profileModel backs the combo box and is refilled from MainOptions whenever the profile list may
 * have changed. The changed flag records that a download was attempted and is read through
 * groupChanged.
 */
package garrovo.commandbutton;

import garrovo.FileServerProfile;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.ftp.FTPClient;
import garrovo.ftp.FTPProfileDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class ShareGroupDialog extends JDialog {

	private JPanel jContentPane = null;
	private JPanel middlePanel = null;
	private JPanel bottomPanel = null;
	private JButton getButton = null;
	private JButton sendButton = null;
	private JButton doneButton = null;
	private JPanel labelPanel = null;
	private JPanel fieldPanel = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JPanel jPanel = null;
	private JComboBox profileComboBox = null;
	private JButton profileButton = null;
	private JTextField remoteFileTextField = null;
	private JCheckBox autodownloadCheckBox = null;
	/**
	 * Group being shared; the Get and Done actions and the initial field values do nothing with it
	 * when null.
	 */
	private ButtonCategory buttonCategory = null;
	private DefaultComboBoxModel profileModel = new DefaultComboBoxModel();
	
	private MainFrame mainFrame = null;
	/**
	 * Set by the Get action once the user confirms, so a caller of groupChanged learns the group
	 * may have been overwritten.
	 */
	private boolean changed = false;
	
	public ShareGroupDialog(MainFrame parent, boolean modal, ButtonCategory cat) {
		super(parent, modal);
		mainFrame = parent;
		buttonCategory = cat;
		initialize();
		getProfiles();
		checkForValidFields();
		// Pressing Enter triggers Done, which saves the settings when they are valid.
		jContentPane.getRootPane().setDefaultButton(doneButton);
		pack();
		setLocationRelativeTo(parent);
	}

	private void initialize() {
		this.setTitle("Share Button Group: " + buttonCategory.getName());
		this.setContentPane(getJContentPane());
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeDialog();
			} 
		});
	}
	
	private void closeDialog(){
		// The dialog is hidden and then disposed, both from the Done action and when the window is
		// closed.
		this.hide();
		this.dispose();
	}
	
	public void getProfiles() {
		Object[] profiles = MainOptions.getFTPProfiles();
		// Clears the model first so that calling this again after editing profiles does not
		// duplicate entries.
		profileModel.removeAllElements();
		for (int i = 0; i < profiles.length; i++) {
			// An empty DefaultComboBoxModel selects its first added element, so the first profile
			// stays selected unless a later one equals the group's autoDownloadProfile.
			profileModel.addElement(profiles[i]);
			FileServerProfile p = (FileServerProfile) profiles[i];
			if (buttonCategory != null)
				if (p.equals(buttonCategory.autoDownloadProfile)) profileComboBox.setSelectedItem(p);
		}
	}
	
	public boolean groupChanged() { return changed; }
	
	public boolean checkForValidFields() {
		// The && stops the cast below from seeing a null item: with no selection, valid is false
		// and the cast is skipped. Example: a URL-method profile with remote file "Tools.btn"
		// enables Get but not Send.
		boolean valid = profileComboBox.getSelectedIndex() != -1 && remoteFileTextField.getText().length() > 0;
		getButton.setEnabled(valid);
		sendButton.setEnabled(valid && ((FileServerProfile)profileComboBox.getSelectedItem()).method != FileServerProfile.URL);
		return valid;
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap(10);
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jContentPane.add(getMiddlePanel(), BorderLayout.CENTER);
			jContentPane.add(getBottomPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	private JPanel getMiddlePanel() {
		if (middlePanel == null) {
			BorderLayout borderLayout1 = new BorderLayout();
			borderLayout1.setHgap(10);
			middlePanel = new JPanel();
			middlePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			middlePanel.setLayout(borderLayout1);
			middlePanel.add(getLabelPanel(), BorderLayout.WEST);
			middlePanel.add(getFieldPanel(), BorderLayout.CENTER);
		}
		return middlePanel;
	}

	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel();
			bottomPanel.add(getGetButton(), null);
			bottomPanel.add(getSendButton(), null);
			JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
			// Zero-height separator used only as a 16-pixel horizontal gap between Send and Done.
			sep.setPreferredSize(new Dimension(16, 0));
			bottomPanel.add(sep);
			bottomPanel.add(getDoneButton(), null);
		}
		return bottomPanel;
	}

	private JButton getGetButton() {
		if (getButton == null) {
			getButton = new JButton();
			getButton.setText("Get");
			getButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Download16.gif")));
			getButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (buttonCategory != null) {
						// Nothing happens unless the user picks OK in this confirmation.
						if (JOptionPane.showConfirmDialog(mainFrame, "WARNING: This will overwrite all existing buttons and settings in the " + buttonCategory.getName() + " button group.", "Overwrite Button Group", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
							try {
								// Set before the download, so it stays true even when
								// downloadUpdates returns false or throws.
								changed = true;
								if (buttonCategory.downloadUpdates())
									JOptionPane.showMessageDialog(mainFrame, "The button group has been downloaded successfully.", "Download Button Group", JOptionPane.INFORMATION_MESSAGE);
								else
									JOptionPane.showMessageDialog(mainFrame, "Download failed.", "Failed to Download Button Group", JOptionPane.ERROR_MESSAGE);
							} catch (Exception exc) {
								// Errors thrown during the download are shown to the user with the
								// exception message.
								JOptionPane.showMessageDialog(mainFrame, exc.getMessage(), "Failed to Download Button Group", JOptionPane.ERROR_MESSAGE);
							}
						}
						
					}
				}
			});
		}
		return getButton;
	}

	private JButton getSendButton() {
		if (sendButton == null) {
			sendButton = new JButton();
			sendButton.setText("Send");
			sendButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Upload16.gif")));
			sendButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					FileServerProfile profile = (FileServerProfile) profileComboBox.getSelectedItem();
					if (profile != null) {
						try {
							// The local button file is read in 4096-byte chunks and copied to the
							// chosen destination.
							FileInputStream fis = new FileInputStream(buttonCategory.getButtonFile());
							byte[] buf = new byte[4096];
							DataOutputStream output;
							int len;
							switch (profile.method) {
								case FileServerProfile.FTP:    //FTP
									FTPClient ftp = new FTPClient();
									ftp.setConsoleHandler(mainFrame.controller.nodeManager.consoleHandler);
									ftp.connectTo(profile);
									// A change of directory is made only when the profile names a
									// non-empty directory.
									if (profile.directory != null && profile.directory.length() > 0)
										ftp.cwd(profile.directory);
									// Only the last path element of the text field is used, e.g.
									// "shared/Tools.btn" uploads as "Tools.btn".
									output = ftp.sendFile(new File(remoteFileTextField.getText()).getName());
									while ((len = fis.read(buf)) != -1)
										output.write(buf, 0, len);
									output.close();
									// The data stream is closed before closeFile and disconnect,
									// so the transfer is finished before the session is ended.
									ftp.closeFile();
									ftp.disconnect();
									break;
								// URL profiles have no upload path; checkForValidFields keeps Send
								// disabled for them.
								case FileServerProfile.URL:    // sending not supported
									break;
								case FileServerProfile.MAP:
									//LOCAL
									File dir = new File(profile.address);
									File mapfile = new File(dir, new File(remoteFileTextField.getText()).getName());
									output = new DataOutputStream(new FileOutputStream(mapfile));
									while ((len = fis.read(buf)) != -1)
										output.write(buf, 0, len);
									output.close();
									break;
							}
							fis.close();
							JOptionPane.showMessageDialog(mainFrame, "The button group has been sent successfully.", "Send Button Group", JOptionPane.INFORMATION_MESSAGE);
						} catch (Exception exc) {
							JOptionPane.showMessageDialog(mainFrame, exc.getMessage(), "Failed to Send Button Group", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
		}
		return sendButton;
	}

	private JButton getDoneButton() {
		if (doneButton == null) {
			doneButton = new JButton();
			doneButton.setText("Done");
			doneButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (buttonCategory != null) {
						// Settings are stored only when a profile is selected and a remote name is
						// given; the dialog closes either way.
						if (checkForValidFields()) {
							buttonCategory.autoDownloadProfile = (FileServerProfile) profileComboBox.getSelectedItem();
							buttonCategory.autoDownloadFilename = remoteFileTextField.getText();
							buttonCategory.autodownload = autodownloadCheckBox.isSelected();
							try {buttonCategory.save();} catch (IOException exc){}
						}
					}
					closeDialog();
				}
			});
		}
		return doneButton;
	}

	private JPanel getLabelPanel() {
		if (labelPanel == null) {
			jLabel2 = new JLabel();
			jLabel2.setText("Options:");
			jLabel1 = new JLabel();
			jLabel1.setText("Remote File:");
			jLabel = new JLabel();
			jLabel.setText("Profile:");
			GridLayout gridLayout = new GridLayout();
			// Three rows, matching the three rows of the field panel so each label lines up with
			// its control.
			gridLayout.setRows(3);
			gridLayout.setVgap(2);
			labelPanel = new JPanel();
			labelPanel.setLayout(gridLayout);
			labelPanel.add(jLabel, null);
			labelPanel.add(jLabel1, null);
			labelPanel.add(jLabel2, null);
		}
		return labelPanel;
	}

	private JPanel getFieldPanel() {
		if (fieldPanel == null) {
			GridLayout gridLayout1 = new GridLayout();
			gridLayout1.setRows(3);
			gridLayout1.setVgap(2);
			fieldPanel = new JPanel();
			fieldPanel.setLayout(gridLayout1);
			fieldPanel.add(getJPanel(), null);
			fieldPanel.add(getRemoteFileTextField(), null);
			fieldPanel.add(getAutodownloadCheckBox(), null);
		}
		return fieldPanel;
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			BorderLayout borderLayout2 = new BorderLayout();
			borderLayout2.setHgap(5);
			jPanel = new JPanel();
			jPanel.setLayout(borderLayout2);
			jPanel.add(getProfileComboBox(), BorderLayout.CENTER);
			jPanel.add(getProfileButton(), BorderLayout.EAST);
		}
		return jPanel;
	}

	private JComboBox getProfileComboBox() {
		if (profileComboBox == null) {
			profileComboBox = new JComboBox();
			profileComboBox.setBackground(Color.white);
			profileComboBox.setModel(profileModel);
			profileComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkForValidFields();
				}
			});
		}
		return profileComboBox;
	}

	private JButton getProfileButton() {
		if (profileButton == null) {
			profileButton = new JButton();
			profileButton.setMargin(new Insets(0, 0, 0, 0));
			profileButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Ftp16.gif")));
			profileButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The profile dialog is modal and opens with the current profile preselected;
					// the code below runs after it closes.
					FTPProfileDialog d = new FTPProfileDialog(mainFrame, true, mainFrame.frameManager);
					d.selectProfile((FileServerProfile)profileComboBox.getSelectedItem());
					d.show();
					// Profiles may have been added, edited or removed, so the model is reloaded
					// before the dialog's selection is applied.
					getProfiles();
					if (d.getSelectedProfile() != null) profileComboBox.setSelectedItem(d.getSelectedProfile());
					checkForValidFields();
				}
			});
		}
		return profileButton;
	}  

	private JTextField getRemoteFileTextField() {
		if (remoteFileTextField == null) {
			remoteFileTextField = new JTextField();
			// Defaults to the group's saved file name, otherwise the group name plus ".btn", e.g.
			// group "Tools" gives "Tools.btn".
			if (buttonCategory != null)
				if (buttonCategory.autoDownloadFilename != null)
					remoteFileTextField.setText(buttonCategory.autoDownloadFilename);
				else
					remoteFileTextField.setText(buttonCategory.getName() + ".btn");
			remoteFileTextField.addCaretListener(new CaretListener() {
				// Each caret move, including every edit, re-runs validation so Get and Send track
				// whether the field is empty.
				public void caretUpdate(CaretEvent e) {
					checkForValidFields();
				}
			});
		}
		return remoteFileTextField;
	}

	private JCheckBox getAutodownloadCheckBox() {
		if (autodownloadCheckBox == null) {
			autodownloadCheckBox = new JCheckBox();
			autodownloadCheckBox.setText("Automatically download updates");
			if (buttonCategory != null)
				autodownloadCheckBox.setSelected(buttonCategory.autodownload);
		}
		return autodownloadCheckBox;
	}

}
