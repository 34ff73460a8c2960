/*
 * Shows the current license details in a dialog and lets the user replace them, either by picking
 * a license file or by fetching one from the server. Every displayed value is read from static
 * License getters, so setLicense can be rerun after the file or server path has changed that
 * shared state, and the labels follow. The constructor builds the widgets, fills them, then picks
 * which buttons to show depending on whether the parent is exactly a MainFrame. When a new license
 * is accepted, its expiry date and internal flag are also copied into the parent's frameManager so
 * the main window sees them.
 */
package garrovo.licensing;

import garrovo.GarroVo;
import garrovo.MainFrame;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * All widgets are built in initComponents; the numbered fields are layout containers and caption
 * labels, while the descriptively named labels hold the license values.
 */
public class LicenseDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Owner frame, kept for the renew thread's input prompt and for the casts that push renewed
	 * license data into the main window.
	 */
	private Frame parent;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JLabel usernameLabel;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JLabel versionLabel;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JSeparator jSeparator11;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JLabel emailLabel;
    private javax.swing.JLabel companyLabel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JButton exitButton;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JButton renewButton;
    private javax.swing.JButton updateButton;
    private javax.swing.JTextArea commentTextArea;
    private javax.swing.JLabel renewStatusLabel;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel hostnameLabel;
    private javax.swing.JLabel expiryLabel;
    
    /** Creates new form LicenseDialog */
    public LicenseDialog(java.awt.Frame parent, boolean modal) {
        // Precondition: parent must be non-null, since its class is compared below.
        super(parent, modal);
        // Widgets must exist before setLicense writes to them, so this call has to come first.
        initComponents();
        
        this.parent = parent;
        
        setLicense();

		// The comparison is on the exact class, so a subclass of MainFrame takes the else branch
		// and gets the Exit button instead of OK.
		if((parent.getClass()==MainFrame.class)) {
			okButton.setEnabled(true);
			okButton.setVisible(true);
			exitButton.setEnabled(false);
			exitButton.setVisible(false);
			
			// The short-circuit skips the connection probe when License already reports being
			// connected, so Renew appears only when a server is reachable.
			if(License.isConnected() || License.checkConnectionToServer()) {
				renewButton.setEnabled(true);
				renewButton.setVisible(true);
			} else {
				renewButton.setEnabled(false);
				renewButton.setVisible(false);
			}
		} else {
			// Outside the main window the Renew button is left as built, visible and enabled, and
			// OK stays as setLicense left it.
			exitButton.setEnabled(true);
			exitButton.setVisible(true);
		}
		
		// Packing after the visibility changes sizes the dialog to the buttons that are actually
		// shown.
		pack();
		setLocationRelativeTo(parent);
    }
    
	/**
	 * Copies the static License state into the labels and picks the status banner colour. Invalid
	 * and not required gives red, invalid and required gives blue, valid gives green, and valid
	 * but expiring soon overrides that with yellow.
	 */
	public void setLicense() {
		// set field values based on current license info
		commentTextArea.setVisible(false);
		versionLabel.setText(License.getVersion());
		// With no expiry date the label keeps whatever text it had, so a refresh does not clear an
		// older date.
		if (License.getExpiryDate() != null) {
			// "MMMMM" prints the full month name and "d" an unpadded day.
			expiryLabel.setText(new SimpleDateFormat("MMMMM d, yyyy")
					.format(License.getExpiryDate()));
		}
		hostnameLabel.setText(License.getHostname());
		usernameLabel.setText(License.getCustName());
		emailLabel.setText(License.getContactEmail());
		companyLabel.setText(License.getCompany());
		ipAddressLabel.setText(License.getIpAddress());
		custIDLabel.setText(License.getCustID());
		userIDLabel.setText(License.getUserID());
		if(License.isInternal()) {
			licTypeLabel.setText("Internal");
		} else {
			licTypeLabel.setText("External");
		}
		if(!License.isValid()) {
			statusLabel.setText(License.getStatusText());
			if (!License.isLicenseRequired()) {
				jPanel4.setBackground(java.awt.Color.red);
			} else {
				jPanel4.setBackground(java.awt.Color.blue);
			}
			statusLabel.setForeground(java.awt.Color.white);
			// An invalid license hides OK; only the expiring-soon block below shows it again, and
			// that block requires a valid license.
			okButton.setEnabled(false);
			okButton.setVisible(false);
		} else {
			jPanel4.setBackground(java.awt.Color.green);
			statusLabel.setText("The current license key is valid.\n");
			statusLabel.setForeground(java.awt.Color.black);
		}
		
		// deriveFont returns a bold copy of the current font, so repeated calls leave it bold.
		statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD));
		
		// Runs after the valid/invalid choice so that a valid but soon-expiring license replaces
		// the green banner and text with the yellow warning.
		if(License.isValid() && License.isExpiresSoon()) {
			jPanel4.setBackground(java.awt.Color.yellow);
			statusLabel.setForeground(java.awt.Color.black);
			statusLabel.setText("Your CLI*manager license key will expire soon.");
			okButton.setEnabled(true);
			okButton.setVisible(true);
		}
		
		// The comment area is shown when the license is invalid or expiring soon, or when it is
		// valid, belongs to one specific company name and has a non-empty comment; otherwise it
		// stays hidden from the first line of this method.
		if (!License.isValid() || License.isExpiresSoon() || (License.isValid() 
				&& (License.getCompany() != null && License.getCompany().equalsIgnoreCase("Jalnovel")) 
				&& (License.getCommentText() != null && License.getCommentText().length() > 0))) {
			commentTextArea.setText(License.getCommentText());
			commentTextArea.setVisible(true);
		}
		
		// When a license is required, both detail panels are hidden, leaving just the status
		// banner, the comment area and the buttons.
		if (License.isLicenseRequired()) {
			jPanel6.setVisible(false);
			jPanel7.setVisible(false);
		} 
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
		// These four value labels and their four captions are declared at the bottom of the class
		// and must be created here, before setLicense writes to them.
		licTypeLabel = new JLabel();
		licTypeLabel.setText("");
		userIDLabel = new JLabel();
		userIDLabel.setText("");
		custIDLabel = new JLabel();
		custIDLabel.setText("");
		ipAddressLabel = new JLabel();
		ipAddressLabel.setText("");
		jLabel9 = new JLabel();
		jLabel9.setText("License Type");
		jLabel9.setForeground(java.awt.Color.white);
		jLabel8 = new JLabel();
		jLabel8.setText("User ID");
		jLabel8.setForeground(java.awt.Color.white);
		jLabel1 = new JLabel();
		jLabel1.setText("Customer ID");
		jLabel1.setForeground(java.awt.Color.white);
		jLabel = new JLabel();
		jLabel.setText("IP Address");
		jLabel.setForeground(java.awt.Color.white);
		// With zero columns, GridLayout derives the column count from the row count; setRows(10)
		// raises it from six to ten rows, so ten components fill a single column of ten cells.
		GridLayout gridLayout1 = new GridLayout(6, 0, 0, 5);
		gridLayout1.setRows(10);
		GridLayout gridLayout = new GridLayout(6, 0, 0, 5);
		gridLayout.setRows(10);
		jPanel1 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        statusLabel = new javax.swing.JLabel();
        jPanel5 = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jPanel7 = new javax.swing.JPanel();
        expiryLabel = new javax.swing.JLabel();
        versionLabel = new javax.swing.JLabel();
        usernameLabel = new javax.swing.JLabel();
        emailLabel = new javax.swing.JLabel();
        companyLabel = new javax.swing.JLabel();
        hostnameLabel = new javax.swing.JLabel();
        commentTextArea = new javax.swing.JTextArea();
        jPanel2 = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        updateButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        renewButton = new javax.swing.JButton();
        jSeparator11 = new javax.swing.JSeparator();
        renewStatusLabel = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();

        setTitle("CLI*manager License Key");
        setResizable(false);
        // Closing through the title bar only hides and disposes the dialog; it does not end the
        // program like the Exit button.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout(0, 10));

        jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
        jPanel4.setBackground(java.awt.Color.white);
        jPanel4.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)));
        // Placeholder text that setLicense replaces when the constructor calls it.
        statusLabel.setText("The current license key is valid.\n");
        jPanel4.add(statusLabel);

        jPanel1.add(jPanel4, "North");

        jPanel5.setLayout(new java.awt.BorderLayout(10, 10));

        // Captions go into jPanel6 and values into jPanel7 in the same order, so the Nth caption
        // sits beside the Nth value; adding or reordering one side without the other misaligns the
        // rows.
        jPanel6.setLayout(gridLayout);

        jPanel6.setBackground(java.awt.Color.gray);
        jPanel6.setBorder(new javax.swing.border.CompoundBorder(
        	new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)),
                new javax.swing.border.EmptyBorder(new java.awt.Insets(4, 4, 4, 4))));
        jLabel2.setForeground(java.awt.Color.white);
        jLabel2.setText("Expiry Date");
        jPanel6.add(jLabel2);

        jLabel6.setForeground(java.awt.Color.white);
        jLabel6.setText("Version");
        jPanel6.add(jLabel6);

        jLabel7.setForeground(java.awt.Color.white);
        jLabel7.setText("Contact Name");
        jPanel6.add(jLabel7);

        jLabel4.setForeground(java.awt.Color.white);
        jLabel4.setText("Contact Email");
        jPanel6.add(jLabel4);

        jLabel5.setForeground(java.awt.Color.white);
        jLabel5.setText("Company");
        jPanel6.add(jLabel5);

        jLabel3.setForeground(java.awt.Color.white);
        jLabel3.setText("Host Name");
        jPanel6.add(jLabel3);

		// These four captions pair with ipAddressLabel, custIDLabel, userIDLabel and licTypeLabel,
		// added to jPanel7 in the same order.
		jPanel6.add(jLabel, null);
		jPanel6.add(jLabel1, null);
		jPanel6.add(jLabel8, null);
		jPanel6.add(jLabel9, null);

		jPanel5.add(jPanel6, "West");

        jPanel7.setLayout(gridLayout1);

        jPanel7.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        jPanel7.add(expiryLabel);

        jPanel7.add(versionLabel);

        jPanel7.add(usernameLabel);

        jPanel7.add(emailLabel);

        jPanel7.add(companyLabel);

        jPanel7.add(hostnameLabel);

		jPanel7.add(ipAddressLabel, null);
		jPanel7.add(custIDLabel, null);
		jPanel7.add(userIDLabel, null);
		jPanel7.add(licTypeLabel, null);
		jPanel5.add(jPanel7, "Center");

		// Read-only and transparent, so the comment reads as part of the panel rather than as an
		// input field.
		commentTextArea.setEditable(false);
		commentTextArea.setOpaque(false);

		jPanel5.add(commentTextArea, "South");

		jPanel1.add(jPanel5, "Center");

		jPanel2.setLayout(new java.awt.BorderLayout(10, 0));

		// FlowLayout alignment 1 is CENTER with no gaps; the 5-pixel separators below supply the
		// spacing between the buttons and the renew status text.
		jPanel8.setLayout(new java.awt.FlowLayout(1, 0, 0));

		updateButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
		updateButton.setMnemonic('u');
		updateButton.setText("Update License Key");
		updateButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				updateButtonActionPerformed(evt);
			}
		});

		jPanel8.add(updateButton);

        jSeparator1.setPreferredSize(new java.awt.Dimension(5, 0));
        jPanel8.add(jSeparator1);

        renewButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/refresh16.gif")));
        renewButton.setText("Renew");
        renewButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                renewButtonActionPerformed(evt);
            }
        });

        jPanel8.add(renewButton);

        jSeparator11.setPreferredSize(new java.awt.Dimension(5, 0));
        jPanel8.add(jSeparator11);

        jPanel8.add(renewStatusLabel);

        jPanel2.add(jPanel8, "West");

        // Alignment 2 is RIGHT, pushing OK and Exit to the right edge of the button row.
        jPanel3.setLayout(new java.awt.FlowLayout(2, 0, 0));

        okButton.setMnemonic('o');
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel3.add(okButton);

        exitButton.setMnemonic('x');
        exitButton.setText("Exit");
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });

        jPanel3.add(exitButton);

        jPanel2.add(jPanel3, "Center");

        jPanel1.add(jPanel2, "South");

        getContentPane().add(jPanel1, "Center");

    }
    
    // Let the client renew the license from the server
    private void renewButtonActionPerformed(ActionEvent evt) {
		// The server request and the preferences lookup run on this new thread rather than on the
		// event thread that invoked the button.
		Thread requestThread = new Thread("LicenseDialog.renewButtonActionPerformed") {
			public void run() {
				renewStatusLabel.setText("Contacting server");
				// Inside the anonymous Thread, getClass() is still in package
				// garrovo.licensing, so the node is that package's user node.
				Preferences prefs = Preferences.userNodeForPackage(getClass());
			    // The Global-ID is cached in user preferences after the first prompt that is not
			    // cancelled, whether or not the server then accepts it, so later renewals do not
			    // ask again.
			    String gid = prefs.get("licenseglobalid", null);
			    if(gid == null) {
			    	gid = JOptionPane.showInputDialog(parent, "Enter your Acme Global-ID:", "Renew License", JOptionPane.INFORMATION_MESSAGE);
			    	// A cancelled prompt returns null and ends the thread without contacting the
			    	// server; the status label still reads "Contacting server".
			    	if(gid == null) {
			    		return;
			    	}
			    	prefs.put("licenseglobalid", gid);
			    }

		    	License license = new License();
				// On success the static License state holds the server's license, so setLicense
				// redraws from it and the frame manager receives the new expiry and internal flag.
				if(license.retrieveLicenseFromServer(gid)) {
					setLicense();
					try {
						((GarroVo) ((MainFrame) parent).frameManager).expiryDate = License.getExpiryDate();
						((MainFrame) parent).frameManager.internalLicense = License.isInternal();
					} catch (ClassCastException cce) {
						// Parent is not a MainFrame; nothing to update.
					}
					// Packing again is needed because the refreshed labels and comment area can
					// change the dialog's preferred size.
					pack();
					renewStatusLabel.setText("License renewed");
				} else {
					// On failure the previous license display is left untouched.
					renewStatusLabel.setText("Failed");
				}				
			}
		};
		// server request runs in a background thread
		requestThread.start();
    }
	
    
    /**
     * Ends the whole JVM; the constructor shows this button only when the parent is not exactly a
     * MainFrame.
     */
    private void exitButtonActionPerformed(java.awt.event.ActionEvent evt) {
		System.exit(0);
	}

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// closeDialog ignores its event argument, so null is passed.
		closeDialog(null);
	}
	
    /**
     * Validates the chosen file first and copies it over the active license file only if it
     * passes; the checks read static License getters, relying on launchLicenseValidation to have
     * set them for the new file.
     */
    private void updateButtonActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
		// limit to licence files only
        FileFilter filter = new FileFilter() {
            public boolean accept(File f) {
                String fileName = f.getName();
                // The match is case-insensitive, so "GarroVo_site.LIC" is accepted. Directories
                // are accepted so the user can navigate into them.
                return f.isDirectory() || (fileName.toLowerCase().startsWith("garrovo") && fileName.toLowerCase().endsWith(".lic"));
            }
            public String getDescription() {
                return "CLI*manager License Files (garrovo*.lic)";
            }
        };
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Update CLI*manager License File...");
        // FILES_ONLY stops a directory from being approved, even though the filter lists
        // directories for navigation.
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = chooser.showDialog(this, "Update");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Validation happens before any copy, so a rejected file never overwrites the
            // installed license.
            License newLicense = new License(chooser.getSelectedFile().getAbsolutePath(), true);
            newLicense.launchLicenseValidation();
			// The first matching reason wins: expired, then wrong version, then not opened, then
			// wrong host; if none match, the generic message stays. An expired message includes
			// the date, with a two-digit day, when one is known.
			if(!License.isValid()) {
				String message = "The specified license file is invalid.";
				if(License.isExpired()) {
					message = "The specified license file ";
                    if(License.getExpiryDate()!=null) {
 						message += "expired on " + (new SimpleDateFormat("MMMMM dd, yyyy")).format(License.getExpiryDate()) + ".";
                   	} else
						message += "is expired.";
				} else if (!License.isCorrectVersion()) {
					message = "The specified license file is for the wrong version (" + License.getVersion() + ").";
				} else if (!License.isOpened()) {
					message = "The license file could not be opened.";
				} else if (License.isWronghost()) {
					message = "The specified license file is for the wrong hostname (" + License.getHostname() +")."; 
				}
				JOptionPane.showMessageDialog(this, message, "License Update Aborted", JOptionPane.ERROR_MESSAGE);
				return;
			}
            try {
                int c=0;
                // Each write uses only the c bytes that read returned, so a final short chunk is
                // not padded with stale buffer data; the destination file is truncated and
                // overwritten.
                byte[] data = new byte[4096];

                FileInputStream fis = new FileInputStream(chooser.getSelectedFile());
                FileOutputStream fos = new FileOutputStream(License.getLicenseFilename());
                while((c = fis.read(data)) != -1) {
                    fos.write(data, 0, c);
                }
                fis.close();
                fos.flush();
                fos.close();
				// The new file has passed validation, so the static expiry and internal values
				// describe it and can be pushed to the main window.
				try {
					((GarroVo)((MainFrame)parent).frameManager).expiryDate = License.getExpiryDate();
					((MainFrame)parent).frameManager.internalLicense = License.isInternal();
				} catch(ClassCastException cce) {
					// Parent is not a MainFrame; nothing to update.
				}
                JOptionPane.showMessageDialog(this, "Your CLI*manager license has been updated successfully.", "License Updated", JOptionPane.INFORMATION_MESSAGE);
				closeDialog(null);
            } catch(Exception e) {
                // Any exception during the copy or the push is reported here, and the dialog stays
                // open so the user can pick another file.
                JOptionPane.showMessageDialog(this, "Problem updating license file.", "License Update", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        // Hiding first releases a blocked modal caller, and dispose then frees the window's native
        // resources.
        setVisible(false);
        dispose();
    }

    /**
     * Declared here as null and assigned in initComponents, so the constructor must run
     * initComponents before setLicense reads them.
     */
    private javax.swing.JLabel jLabel = null;
    private javax.swing.JLabel jLabel1 = null;
    private javax.swing.JLabel jLabel8 = null;
    private javax.swing.JLabel jLabel9 = null;
	private JLabel ipAddressLabel = null;
	private JLabel custIDLabel = null;
	private JLabel userIDLabel = null;
	private JLabel licTypeLabel = null;
}
