/*
 * Builds a dialog for sharing button groups through a chosen file server profile. It lists folders
 * and .btn files on an FTP server or in a directory on disk, or it shows a web page whose links
 * lead to .btn files, and it can download a chosen group or upload the current one. Choosing a
 * profile, editing the path, double-clicking a folder, the up and refresh buttons and a finished
 * upload all set remotePath and call getRemoteButtons, which lists on a background thread while
 * the controls are disabled. Downloads go through getButtonFile, which replaces buttonCategory
 * with the downloaded group and saves it locally; groupChanged reports whether any was saved.
 */
package garrovo.commandbutton;

import garrovo.FileServerProfile;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.Utils;
import garrovo.ftp.FTPClient;
import garrovo.ftp.FTPException;
import garrovo.ftp.FTPProfileDialog;
import garrovo.ftp.FileEntry;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.StreamCorruptedException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Widgets are built lazily by the getX methods. The fields that the listing thread touches, such
 * as getButton and cardPanel, exist only after initialize has built the whole tree through
 * getJContentPane.
 */
public class GetButtonDialog extends javax.swing.JDialog {

	private JPanel jContentPane = null;
	private JPanel topPanel = null;
	private JScrollPane scrollPane = null;
	private JComboBox profileComboBox = null;
	private JButton profileButton = null;
	private JPanel bottomPanel = null;
	private JButton getButton = null;
	private JButton cancelButton = null;
	private JPanel jPanel = null;
	private JCheckBox autoCheckBox = null;
	private JList buttonList = null;
	private javax.swing.DefaultComboBoxModel profileModel;
	private javax.swing.DefaultListModel buttonListModel = null;
	private MainFrame mainFrame = null;
	private JPanel jPanel1 = null;
	private JTextField directoryTextField = null;
	private JPanel jPanel2 = null;
	private JButton sendButton = null;
	/**
	 * The group the dialog works on: the one passed in, or the last one downloaded, since
	 * getButtonFile replaces it. Send uploads its local file and Done copies the checkbox into it.
	 */
	private ButtonCategory buttonCategory = null;
	/**
	 * Set once a downloaded group is saved locally and never cleared; groupChanged returns it.
	 */
	private boolean changed = false;
	/**
	 * Guards against starting a second listing while one runs. It is volatile because the listing
	 * thread clears it in its finally block while the event thread reads it.
	 */
	private volatile boolean gettingRemoteButtons = false;
	private JButton refreshButton = null;
	private JPanel jPanel3 = null;
	private JPanel jPanel4 = null;
	private JPanel jPanel5 = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	/**
	 * The location to list next. Null means start from the profile: its directory for FTP, or its
	 * address for URL and MAP. Changing the profile resets it, and navigation sets it to a path or
	 * URL.
	 */
	private String remotePath = null;
	private JPanel jPanel6 = null;
	private JButton folderUpButton = null;
	private JLabel statusLabel = null;
	private JPanel cardPanel = null;
	private JScrollPane urlScrollPane = null;
	private JEditorPane urlEditorPane = null;

	/**
	 * buttonCategory is set before initialize because getAutoCheckBox reads it for the checkbox's
	 * start state. getProfiles must come after initialize because profileModel is created while
	 * the combo box is built.
	 */
	public GetButtonDialog(MainFrame parent, boolean modal, ButtonCategory cat) {
		super(parent, modal);
		mainFrame = parent;
		buttonCategory = cat;
		initialize();
		getProfiles();
	}
	
	/**
	 * Refills the combo box with a leading placeholder string followed by the saved profiles. The
	 * placeholder is not a FileServerProfile, so code that casts the selected item treats it as no
	 * profile.
	 */
	public void getProfiles() {
		Object[] profiles = MainOptions.getFTPProfiles();
		profileModel.removeAllElements();
		profileModel.addElement("Choose a file server profile...");
		for (int i=0; i<profiles.length; i++) {
			profileModel.addElement(profiles[i]);
		}
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setTitle("Share Button Groups");
		this.setContentPane(getJContentPane());
		// Closing from the window frame skips the Done handler, so on this path the checkbox state
		// is not copied into buttonCategory.
		this.addWindowListener(new java.awt.event.WindowAdapter() { 
			public void windowClosing(java.awt.event.WindowEvent e) {
				closeDialog();
			}
		});
		pack();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap(10);
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			jContentPane.add(getJPanel1(), BorderLayout.CENTER);
			jContentPane.add(getBottomPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes topPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTopPanel() {
		if (topPanel == null) {
			BorderLayout borderLayout1 = new BorderLayout();
			borderLayout1.setHgap(5);
			topPanel = new JPanel();
			topPanel.setLayout(borderLayout1);
			topPanel.add(getProfileComboBox(), BorderLayout.CENTER);
			topPanel.add(getProfileButton(), BorderLayout.EAST);
		}
		return topPanel;
	}

	/**
	 * This method initializes scrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setPreferredSize(new java.awt.Dimension(300, 200));
			scrollPane.setName("scrollPane");
			scrollPane.setViewportView(getButtonList());
		}
		return scrollPane;
	}

	/**
	 * This method initializes profileComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getProfileComboBox() {
		if (profileComboBox == null) {
			profileComboBox = new JComboBox();
			profileModel = new javax.swing.DefaultComboBoxModel();
			profileComboBox.setModel(profileModel);
			// Every selection change restarts browsing at the new profile's own start location.
			profileComboBox.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					remotePath = null;
					getRemoteButtons();
				}
			});
		}
		return profileComboBox;
	}
	
	/**
	 * Entry point for every listing. The flag is checked and set on the calling thread, so a
	 * request made while a listing runs is dropped rather than queued. The listing thread clears
	 * the flag when it finishes.
	 */
	private void getRemoteButtons() {
		if (gettingRemoteButtons) {
			return;
		}
		gettingRemoteButtons = true;
		getRemoteButtons2();
	}

	/**
	 * Disables the controls and clears the list on the caller's thread, then lists on a new
	 * thread. getButton is not re-enabled by the listing; only a new list selection enables it,
	 * through updateGetButton.
	 */
	private synchronized void getRemoteButtons2() {
		getButton.setEnabled(false);
		sendButton.setEnabled(false);
		directoryTextField.setEnabled(false);
		folderUpButton.setEnabled(false);
		refreshButton.setEnabled(false);
		buttonList.setEnabled(false);
		buttonListModel.clear();
		statusLabel.setText("Listing files...");
		new Thread(new Runnable() {
			public void run() {
				try {
				FileServerProfile profile = null;
				try {
					// The placeholder entry fails this cast, so listing stops here; the outer
					// finally block still clears the flag.
					profile = (FileServerProfile)profileComboBox.getSelectedItem();
				} catch (Exception e) {
					statusLabel.setText("");
					return;
				}
				// method 1 browses web pages in the editor pane, the others list files
				if (profile.method != FileServerProfile.URL) {
					((CardLayout)cardPanel.getLayout()).show(cardPanel, "scrollPane");
					jLabel3.setText("Directory:");
					folderUpButton.setVisible(true);
					refreshButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/refresh16.gif")));
					getButton.setVisible(true);
					sendButton.setVisible(true);
				} else {
					((CardLayout)cardPanel.getLayout()).show(cardPanel, "urlScrollPane");
					jLabel3.setText("URL:");
					folderUpButton.setVisible(false);
					// For URL profiles the refresh button shows a play icon and acts as go,
					// reloading remotePath, which is the last URL typed or followed.
					refreshButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Play16.gif")));
					getButton.setVisible(false);
					sendButton.setVisible(false);
				}
				// Each branch fills the path field and either the list or the editor pane, and it
				// reports a failure by putting the exception's message in the status label.
				switch (profile.method) {
					case FileServerProfile.FTP: {
						FTPClient ftp = new FTPClient();
						try {
							// A fresh connection is made for each listing and closed in the
							// finally block, so no FTP session outlives one listing.
							ftp.connectTo(profile.address, profile.username, profile.password);
							if (ftp.isConnected()) {
								// A null remotePath means a fresh profile: change to its
								// configured directory if one is set, otherwise stay where the
								// login lands. Example: a directory of /pub/buttons gives a cwd to
								// that path, and pwd then fills the field with the server's form
								// of it.
								if (remotePath == null) {
									if (profile.directory != null && profile.directory.length() > 0) {
										ftp.cwd(profile.directory);
									}
								} else {
									ftp.cwd(remotePath);
								}
								directoryTextField.setText(ftp.pwd());
								// Only names are listed, and this branch adds no ".." entry, so
								// moving up uses the folder-up button, which trims the path in the
								// field.
								FileEntry[] files = ftp.listFiles("btn");
								buttonListModel.clear();
								for (int i=0; i<files.length; i++) {
									buttonListModel.addElement(files[i].name);
								}
							}
							statusLabel.setText("");
						} catch (Exception e) {
							statusLabel.setText(e.getMessage());
						} finally {
							try {
								if (ftp.isConnected())
									ftp.disconnect();
							} catch (Exception exc) {}
						}
						break;
					}
					case FileServerProfile.URL: {
						String path;
						if (remotePath == null) {
							path = profile.address;
						} else {
							path = remotePath;
						}
						directoryTextField.setText(path);
						try {
							if (!path.toLowerCase().endsWith(".btn"))
								urlEditorPane.setPage(path);
							else
								getButtonFile(profile, path);
							statusLabel.setText("");
						} catch (Exception e) {
							statusLabel.setText(e.getMessage());
						}
						break;
					}
					case FileServerProfile.MAP: {
						File dir;
						if (remotePath == null) {
							dir = new File(profile.address);
						} else {
							dir = new File(remotePath);
						}
						try {
							// A path naming a file is replaced by its parent directory, so
							// pointing the profile at a .btn file lists the folder that holds it.
							if (!dir.isDirectory()) {
								dir = dir.getParentFile();
							}
							// Keeps subfolders and files whose names end in .btn in any case.
							File[] files = dir.listFiles(new FileFilter() {
								public boolean accept(File f) {
									return f.isDirectory() || f.getName().toLowerCase().endsWith(".btn");
								}
							});
							// The canonical path collapses ".." steps. Double-clicking ".." in
							// /data/groups builds /data/groups/.., and the next listing shows
							// /data.
							directoryTextField.setText(dir.getCanonicalPath());
							buttonListModel.clear();
							// ".." is offered only when the directory has a parent, so a root
							// directory lists no way up.
							if (dir.getParent() != null)
								buttonListModel.addElement("..");
							for (int i=0; i<files.length; i++) {
								buttonListModel.addElement(files[i].getName());
							}
							statusLabel.setText("");
						} catch (Exception e) {
							statusLabel.setText(e.getMessage());
						}
						break;
					}
				}
				// getButton is left out here; its state follows the list selection through
				// updateGetButton.
				sendButton.setEnabled(true);
				directoryTextField.setEnabled(true);
				folderUpButton.setEnabled(true);
				refreshButton.setEnabled(true);
				buttonList.setEnabled(true);
				} finally {
					// Cleared in finally, so a failed or aborted listing does not block later
					// ones.
					gettingRemoteButtons = false;
				}
			}
		}, "GetButtonDialog.getRemoteButtons2").start();
	}

	/**
	 * This method initializes profileButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getProfileButton() {
		if (profileButton == null) {
			profileButton = new JButton();
			profileButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Ftp16.gif")));
			profileButton.setMargin(new java.awt.Insets(0,0,0,0));
			profileButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					// The profile editor opens with the current profile preselected; the cast
					// fails quietly for the placeholder. The dialog is modal, so the lines after
					// show run once it closes: the profile list is reloaded and the profile the
					// editor reports as selected is chosen in the combo box.
					FTPProfileDialog d = new FTPProfileDialog(mainFrame, true, mainFrame.frameManager);
					try {
						d.selectProfile((FileServerProfile)profileComboBox.getSelectedItem());
					} catch (Exception exc) {}
					d.show();
					getProfiles();
					if (d.getSelectedProfile() != null) {
						profileComboBox.setSelectedItem(d.getSelectedProfile());
					}
					updateGetButton();
				}
			});
		}
		return profileButton;
	}
	
	/**
	 * Get is allowed only for an entry ending in .btn, compared with case, so folders and ".."
	 * never enable it.
	 */
	public void updateGetButton() {
		Object o = buttonList.getSelectedValue();
		if (o == null) {
			getButton.setEnabled(false);
			return;
		}
		getButton.setEnabled(o.toString().endsWith(".btn"));
	}

	/**
	 * This method initializes bottomPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			// The status label is created here, while the content pane is built, before any
			// listing or button action can write to it.
			statusLabel = new JLabel();
			statusLabel.setText("");
			BorderLayout borderLayout2 = new BorderLayout();
			borderLayout2.setHgap(5);
			bottomPanel = new JPanel();
			bottomPanel.setLayout(borderLayout2);
			bottomPanel.add(getJPanel(), BorderLayout.EAST);
			bottomPanel.add(statusLabel, BorderLayout.WEST);
		}
		return bottomPanel;
	}

	/**
	 * This method initializes getButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getGetButton() {
		if (getButton == null) {
			getButton = new JButton();
			getButton.setText("Get");
			getButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Download16.gif")));
			getButton.setEnabled(false);
			getButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					statusLabel.setText("Getting file...");
					// The selection and profile are read on the new thread. A missing or non-.btn
					// selection, or the placeholder profile, ends the thread without a message.
					new Thread(new Runnable() {
						public void run() {
							Object o = buttonList.getSelectedValue();
							if (o == null || !o.toString().endsWith(".btn")) {
								return;
							}
							FileServerProfile profile;
							try {
								profile = (FileServerProfile)profileComboBox.getSelectedItem();
							} catch (Exception exc) {
								return;
							}
							char sep = File.separatorChar;
							// Starts from the platform separator, switches to a backslash if the
							// path has one, then to a forward slash if it has one, so a slash wins
							// when both appear. Example: C:\groups gives a backslash; /pub/buttons
							// gives a slash, and the file becomes /pub/buttons/tools.btn.
							if (directoryTextField.getText().indexOf("\\") != -1)
								sep = '\\';
							if (directoryTextField.getText().indexOf("/") != -1)
								sep = '/';
							try {
								getButtonFile(profile, directoryTextField.getText()+sep+o.toString());
									statusLabel.setText("");
							} catch (Exception exc) {
								statusLabel.setText(exc.getMessage());
							}
						}
					}, "GetButtonDialog.getGetButton").start();
				}
			});
		}
		return getButton;
	}
	
	/**
	 * Downloads filename through the profile into a new group and records where it came from for
	 * automatic updates. It saves the group locally unless a local file with its name exists and
	 * the user declines to overwrite it. It is called from the Get thread, the listing thread and
	 * the hyperlink listener, and exceptions from the download or save reach the caller, which
	 * shows the message.
	 */
	private void getButtonFile(FileServerProfile profile, String filename)
			throws FTPException, IOException,
			ClassNotFoundException, InvalidClassException,
			StreamCorruptedException
	{
		statusLabel.setText("Getting file...");
		ButtonCategory newCategory = ButtonCategory.download(profile, filename);
		newCategory.setMainFrame(mainFrame);
		newCategory.autoDownloadProfile = profile;
		newCategory.autoDownloadFilename = filename;
		newCategory.autodownload = autoCheckBox.isSelected();
		// buttonCategory is replaced before the overwrite question, so even a declined download
		// becomes the group that Done and Send act on.
		buttonCategory = newCategory;
		// Short-circuit evaluation asks only when the local file already exists; a missing file is
		// saved without asking.
		if (!newCategory.getButtonFile().exists() ||
			 JOptionPane.showConfirmDialog(mainFrame,
				"Do you want to overwrite the existing button group?\n"+
				newCategory.getButtonFile().getAbsolutePath(), "File Exists",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
		{
			newCategory.save();
			statusLabel.setText("");
			changed = true;
		} else {
			statusLabel.setText("");
		}
	}

	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Done");
			cancelButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					// Done copies the checkbox into whichever group is current, the passed one or
					// the last downloaded, then closes.
					if (buttonCategory != null) {
						buttonCategory.autodownload = autoCheckBox.isSelected();
					}
					closeDialog();
				}
			});
		}
		return cancelButton;
	}
	
	/**
	 * Hides and then disposes, releasing the dialog's native resources; Done and the window's
	 * close box both end here.
	 */
	private void closeDialog() {
		hide();
		dispose();
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			gridLayout.setHgap(5);
			jPanel = new JPanel();
			jPanel.setLayout(new FlowLayout());
			jPanel.add(getGetButton(), null);
			jPanel.add(getSendButton(), null);
			jPanel.add(getCancelButton(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes autoCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getAutoCheckBox() {
		if (autoCheckBox == null) {
			autoCheckBox = new JCheckBox();
			// Starts checked when the group passed to the constructor already downloads
			// automatically; a null group starts unchecked.
			autoCheckBox.setSelected(buttonCategory != null && buttonCategory.autodownload);
			autoCheckBox.setText("Automatically download updates");
			autoCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		}
		return autoCheckBox;
	}

	/**
	 * This method initializes buttonList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getButtonList() {
		if (buttonList == null) {
			buttonList = new JList();
			buttonListModel = new javax.swing.DefaultListModel();
			buttonList.setModel(buttonListModel);
			buttonList.setCellRenderer(new ButtonFileRenderer());
			buttonList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			buttonList.addListSelectionListener(new javax.swing.event.ListSelectionListener() { 
				public void valueChanged(javax.swing.event.ListSelectionEvent e) {    
					updateGetButton();
				}
			});
			// A double-click on a folder or ".." entry descends into it by appending the name to
			// the path in the field. Double-clicking a .btn entry does nothing, so downloading
			// needs Get.
			buttonList.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {
					if (e.getClickCount() != 2)
						return;
					Object o = buttonList.getSelectedValue();
					if (o == null || o.toString().endsWith(".btn")) {
						return;
					}
					char sep = File.separatorChar;
					if (directoryTextField.getText().indexOf("\\") != -1)
						sep = '\\';
					if (directoryTextField.getText().indexOf("/") != -1)
						sep = '/';
					// Example: /pub with a slash and groups gives /pub/groups. In a MAP list, ".."
					// gives a path whose canonical form is the parent.
					remotePath = directoryTextField.getText()+sep+o.toString();
					getRemoteButtons();
				}
			});
		}
		return buttonList;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			BorderLayout borderLayout3 = new BorderLayout();
			borderLayout3.setVgap(5);
			jPanel1 = new JPanel();
			jPanel1.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(null, "Remote Button Groups", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), Color.black), 
					BorderFactory.createEmptyBorder(10,10,5,10)));
			jPanel1.setLayout(borderLayout3);
			jPanel1.add(getJPanel3(), BorderLayout.NORTH);
			jPanel1.add(getCardPanel(), BorderLayout.CENTER);
			jPanel1.add(getAutoCheckBox(), BorderLayout.SOUTH);
		}
		return jPanel1;
	}
	
	/**
	 * Draws each entry with a button icon when its text ends in .btn, compared with case, and with
	 * a folder icon otherwise, which also covers "..". One label is reused for every cell.
	 */
	private class ButtonFileRenderer extends JLabel implements javax.swing.ListCellRenderer {
		private ImageIcon folderIcon = new ImageIcon(getClass().getResource("/garrovo/images/Folder16.gif"));
		private ImageIcon buttonIcon = new ImageIcon(getClass().getResource("/garrovo/images/CommandButtons16.gif"));
		private String name;
		public ButtonFileRenderer() {
			super();
			setFont(getFont().deriveFont(Font.PLAIN));
			setOpaque(true);
		}
		/**
		 * The opaque label takes the list's selection colours for selected rows and the list's own
		 * colours otherwise, since a reused label keeps the last colours set.
		 */
		public Component getListCellRendererComponent(JList list, Object obj, int index, boolean isSelected, boolean cellHasFocus) {
			name = obj.toString();
			setText(name);
			if (name.endsWith(".btn")) {
				setIcon(buttonIcon);
			} else {
				setIcon(folderIcon);
			}
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			return this;
		}
	}

	/**
	 * This method initializes directoryTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getDirectoryTextField() {
		if (directoryTextField == null) {
			directoryTextField = new JTextField();
			directoryTextField.setEnabled(false);
			// Pressing Enter lists whatever path or URL was typed, starting from it instead of the
			// profile's default.
			directoryTextField.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					remotePath = directoryTextField.getText();
					getRemoteButtons();
				}
			});
		}
		return directoryTextField;
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			BorderLayout borderLayout4 = new BorderLayout();
			borderLayout4.setHgap(5);
			jPanel2 = new JPanel();
			jPanel2.setLayout(borderLayout4);
			jPanel2.add(getDirectoryTextField(), BorderLayout.CENTER);
			jPanel2.add(getJPanel6(), BorderLayout.EAST);
		}
		return jPanel2;
	}

	/**
	 * This method initializes sendButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSendButton() {
		if (sendButton == null) {
			sendButton = new JButton();
			sendButton.setText("Send");
			sendButton.setEnabled(false);
			sendButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Upload16.gif")));
			sendButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					new Thread(new Runnable() {
						public void run() {
							FileServerProfile profile = (FileServerProfile)profileComboBox.getSelectedItem();
							if (profile == null)
								return;
							// The default remote name is the group's name passed through
							// Utils.cleanupFilename with .btn appended. Cancelling the prompt
							// returns null and stops the upload before anything is opened.
							String remoteFilename = Utils.cleanupFilename(buttonCategory.name)+".btn";
							Object obj = JOptionPane.showInputDialog(mainFrame, "Remote filename for new shared button group:", "Remote Filename", JOptionPane.QUESTION_MESSAGE, null, null, remoteFilename);
							if (obj == null) {
								return;
							}
							statusLabel.setText("Sending...");
							remoteFilename = obj.toString();
							try {
								// Copies the group's local button file in 4096-byte chunks; read
								// returns -1 at the end, and each write sends only the len bytes
								// just read. A URL profile matches no case below, but its Send
								// button is hidden.
								FileInputStream fis = new FileInputStream(buttonCategory.getButtonFile());
								byte[] buf = new byte[4096];
								DataOutputStream output;
								int len;
								switch (profile.method) {
									case FileServerProfile.FTP: {
										FTPClient ftp = new FTPClient();
										ftp.setConsoleHandler(mainFrame.controller.nodeManager.consoleHandler);
										// The upload goes into the directory shown in the field.
										// closeFile follows the stream's close to end the transfer
										// before disconnecting.
										ftp.connectTo(profile);
										ftp.cwd(directoryTextField.getText());
										output = ftp.sendFile(remoteFilename);
										while ((len=fis.read(buf)) != -1) {
											output.write(buf, 0, len);
										}
										output.close();
										ftp.closeFile();
										ftp.disconnect();
										break; 
									}
									case FileServerProfile.MAP: {
										File dir = new File(directoryTextField.getText());
										// Writes straight into the shown directory;
										// FileOutputStream replaces any existing file with that
										// name.
										File mapfile = new File(dir, remoteFilename);
										output = new DataOutputStream(new FileOutputStream(mapfile));
										while ((len=fis.read(buf)) != -1) {
											output.write(buf, 0, len);
										}
										output.close();
										break;
									}
								}
								fis.close();
								// Same separator rule as Get, so the recorded path matches the
								// form the field already uses.
								char sep = File.separatorChar;
								if (directoryTextField.getText().indexOf("\\") != -1)
									sep = '\\';
								if (directoryTextField.getText().indexOf("/") != -1)
									sep = '/';
								// After an upload the current group records the uploaded path as
								// its source for automatic updates, and the list is refreshed to
								// show the new file.
								buttonCategory.autoDownloadProfile = profile;
								buttonCategory.autoDownloadFilename = directoryTextField.getText()+sep+remoteFilename;
								buttonCategory.autodownload = autoCheckBox.isSelected();
								getRemoteButtons();
							} catch (Exception exc) {
								statusLabel.setText("");
								JOptionPane.showMessageDialog(mainFrame, exc.getMessage(), "Failed to Send Button Group", JOptionPane.ERROR_MESSAGE);
							}
						}
					}, "GetButtonDialog.getSendButton").start();
				}
			});
		}
		return sendButton;
	}

	/**
	 * @return Returns the changed.
	 */
	public boolean groupChanged() {
		return changed;
	}

	/**
	 * This method initializes refreshButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getRefreshButton() {
		if (refreshButton == null) {
			refreshButton = new JButton();
			refreshButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/refresh16.gif")));
			refreshButton.setEnabled(false);
			refreshButton.setMargin(new java.awt.Insets(0,0,0,0));
			refreshButton.addActionListener(new java.awt.event.ActionListener() { 
				// Refresh keeps remotePath, so it relists the current location rather than the
				// profile's start.
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					getRemoteButtons();
				}
			});
		}
		return refreshButton;
	}

	/**
	 * This method initializes jPanel3	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			BorderLayout borderLayout5 = new BorderLayout();
			borderLayout5.setHgap(5);
			jPanel3 = new JPanel();
			jPanel3.setLayout(borderLayout5);
			// The labels sit in a two-row grid at the west and the fields in a matching two-row
			// grid in the centre, so Profile lines up with the combo box and Directory with the
			// path field.
			jPanel3.add(getJPanel4(), BorderLayout.WEST);
			jPanel3.add(getJPanel5(), BorderLayout.CENTER);
		}
		return jPanel3;
	}

	/**
	 * This method initializes jPanel4	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			jLabel3 = new JLabel();
			jLabel3.setText("Directory:");
			jLabel2 = new JLabel();
			jLabel2.setText("Profile:");
			GridLayout gridLayout1 = new GridLayout();
			gridLayout1.setRows(2);
			gridLayout1.setVgap(2);
			jPanel4 = new JPanel();
			jPanel4.setLayout(gridLayout1);
			jPanel4.add(jLabel2, null);
			jPanel4.add(jLabel3, null);
		}
		return jPanel4;
	}

	/**
	 * This method initializes jPanel5	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel5() {
		if (jPanel5 == null) {
			GridLayout gridLayout2 = new GridLayout();
			gridLayout2.setRows(2);
			gridLayout2.setVgap(2);
			jPanel5 = new JPanel();
			jPanel5.setLayout(gridLayout2);
			jPanel5.add(getTopPanel(), null);
			jPanel5.add(getJPanel2(), null);
		}
		return jPanel5;
	}

	/**
	 * This method initializes jPanel6	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel6() {
		if (jPanel6 == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setVgap(0);
			flowLayout.setHgap(0);
			jPanel6 = new JPanel();
			jPanel6.setLayout(flowLayout);
			jPanel6.add(getFolderUpButton(), null);
			jPanel6.add(getRefreshButton(), null);
		}
		return jPanel6;
	}

	/**
	 * This method initializes folderUpButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getFolderUpButton() {
		if (folderUpButton == null) {
			folderUpButton = new JButton();
			folderUpButton.setMargin(new java.awt.Insets(0,0,0,0));
			folderUpButton.setEnabled(false);
			folderUpButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/help/images/FolderUp16.gif")));
			folderUpButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					// Cuts the path in the field just after its last separator. Example:
					// /pub/buttons gives /pub/, and C:\groups\tools gives C:\groups\. A path with
					// no separator is left alone and nothing is listed.
					char sep = File.separatorChar;
					if (directoryTextField.getText().indexOf("\\") != -1)
						sep = '\\';
					if (directoryTextField.getText().indexOf("/") != -1)
						sep = '/';
					String dirname = directoryTextField.getText();
					if (dirname.indexOf(sep) == -1)
						return;
					remotePath = dirname.substring(0, dirname.lastIndexOf(sep)+1);
					getRemoteButtons();
				}
			});
		}
		return folderUpButton;
	}

	/**
	 * This method initializes cardPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getCardPanel() {
		// Cards are keyed by the scroll panes' names, "scrollPane" and "urlScrollPane", which
		// getRemoteButtons2 passes to show, so renaming a pane changes which card it can select.
		if (cardPanel == null) {
			cardPanel = new JPanel();
			cardPanel.setLayout(new CardLayout());
			cardPanel.add(getScrollPane(), getScrollPane().getName());
			cardPanel.add(getUrlScrollPane(), getUrlScrollPane().getName());
		}
		return cardPanel;
	}

	/**
	 * This method initializes urlScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getUrlScrollPane() {
		if (urlScrollPane == null) {
			urlScrollPane = new JScrollPane();
			urlScrollPane.setName("urlScrollPane");
			urlScrollPane.setViewportView(getUrlEditorPane());
		}
		return urlScrollPane;
	}

	/**
	 * This method initializes urlEditorPane	
	 * 	
	 * @return javax.swing.JEditorPane	
	 */
	private JEditorPane getUrlEditorPane() {
		if (urlEditorPane == null) {
			urlEditorPane = new JEditorPane();
			// The pane is read-only because JEditorPane fires hyperlink activation only when not
			// editable; the listener ignores every event but ACTIVATED.
			urlEditorPane.setEditable(false);
			urlEditorPane.setContentType("text/html");
			urlEditorPane.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent e) {
					if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						// A link whose file part ends in .btn, compared without case, is
						// downloaded. Other links are followed in the pane and become remotePath,
						// so refresh returns to them.
						if (!e.getURL().getFile().toLowerCase().endsWith(".btn")) {
							try {
								remotePath = e.getURL().toString();
								// A link aimed at a frame is handed to the HTMLDocument, which
								// loads it into that frame instead of replacing the whole page.
								if (e instanceof HTMLFrameHyperlinkEvent) {
									HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
									HTMLDocument doc = (HTMLDocument)urlEditorPane.getDocument();
									doc.processHTMLFrameHyperlinkEvent(evt);
									directoryTextField.setText(remotePath);
								} else {
									urlEditorPane.setPage(e.getURL());
									directoryTextField.setText(remotePath);
								}
							} catch (Throwable t) {
								statusLabel.setText("Unable to load page.");
							}
						} else {
							// Hyperlink events arrive on the event thread, so this download and
							// any overwrite prompt run there, and the dialog does not respond
							// until they finish.
							directoryTextField.setText(e.getURL().toString());
							try {
								getButtonFile((FileServerProfile)profileComboBox.getSelectedItem(), e.getURL().toString());
							} catch (Exception exc) {
								statusLabel.setText(exc.getMessage());
							}
						}
					}
				}
			});
		}
		return urlEditorPane;
	}

}
