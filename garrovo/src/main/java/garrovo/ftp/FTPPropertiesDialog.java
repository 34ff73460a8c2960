/*
 * Shows a Swing dialog that creates or edits a FileServerProfile using one of three access
 * methods: FTP (address, user name, password, directory), URL download, or a mapped filesystem
 * path. Picking a radio button makes a CardLayout show that method's panel. Every caret change in
 * the checked text fields re-runs caretUpdate, which enables OK only when the profile name and the
 * selected method's required fields are filled. OK copies the fields into the profile, creating
 * one if none was passed in, and closes the dialog. Cancel or the window's close button only
 * disposes it, and the caller then reads the result from getProfile.
 */
package garrovo.ftp;

import garrovo.ClipboardMouseAdapter;
import garrovo.FileServerProfile;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

public class FTPPropertiesDialog extends JDialog {

    /**
     * Null for a new profile until OK is pressed. In edit mode it is the caller's own object, and
     * OK changes that object in place.
     */
    FileServerProfile profile = null;
    
    /**
     * Builds the dialog for a new profile. The FTP button is preselected and the FTP card is the
     * first one added, so the FTP fields show first.
     */
    public FTPPropertiesDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        ClipboardMouseAdapter cAdapter = new ClipboardMouseAdapter();
        
        profilenameField.addMouseListener(cAdapter);
        addressField.addMouseListener(cAdapter);
        usernameField.addMouseListener(cAdapter);
        passwordField.addMouseListener(cAdapter);
        directoryField.addMouseListener(cAdapter);
        httpField.addMouseListener(cAdapter);
        mapField.addMouseListener(cAdapter);
        
        // Lets Enter in a text field trigger the OK button.
        getRootPane().setDefaultButton(okButton);
        // Runs after pack in initComponents, so the dialog is centred using its final size.
        setLocationRelativeTo(parent);
        // Every field starts empty, so OK stays off until caretUpdate finds the required values.
        okButton.setEnabled(false);
    }
    
    /**
     * Builds the dialog filled from an existing profile, which must not be null because its fields
     * are read at once.
     */
    public FTPPropertiesDialog(java.awt.Frame parent, boolean modal, FileServerProfile profile) {
        super(parent, modal);
        this.profile = profile;
        initComponents();
        
        ClipboardMouseAdapter cAdapter = new ClipboardMouseAdapter();
        
        profilenameField.addMouseListener(cAdapter);
        addressField.addMouseListener(cAdapter);
        usernameField.addMouseListener(cAdapter);
        passwordField.addMouseListener(cAdapter);
        directoryField.addMouseListener(cAdapter);
        httpField.addMouseListener(cAdapter);
        mapField.addMouseListener(cAdapter);
        
        profilenameField.setText(profile.name);
        
        // 0 = FTP, 1 = URL download, 2 = mapped path
        switch(profile.method) {
            case FileServerProfile.FTP:
                addressField.setText(profile.address);
                break;
            case FileServerProfile.URL:
                httpField.setText(profile.address);
                // setSelected does not fire the radio button's ActionListener, so methodChanged is
                // called here to switch the card. The FTP case needs no call because the FTP card
                // and button are already the defaults.
                urlRadioButton.setSelected(true);
                methodChanged(null);
                break;
            case FileServerProfile.MAP:
                mapField.setText(profile.address);
                mappedRadioButton.setSelected(true);
                methodChanged(null);
                break;
            // Any other method value leaves FTP selected with an empty address field.
            default:
                break;
        }
        // These are loaded whatever the method is, so they stay in place if the user switches back
        // to FTP.
        usernameField.setText(profile.username);
        passwordField.setText(profile.password);
        directoryField.setText(profile.directory);
        getRootPane().setDefaultButton(okButton);
        
        // Recomputes OK's state from the loaded values, so a complete profile can be confirmed
        // without editing anything.
        caretUpdate(null);
        
        //hide the show-password button when editing an existing profile
        showPasswordButton.setEnabled(false);
        // The password field therefore keeps its masked echo for the whole time this dialog is
        // open.
        showPasswordButton.setVisible(false);
        
        setLocationRelativeTo(parent);
    }
    
    /**
     * Returns null when a new-profile dialog was cancelled or closed. When a profile was passed
     * in, this is that same object, changed only if OK was pressed.
     */
    public FileServerProfile getProfile() {
        return profile;
    }
    
    /**
     * Builds the component tree. The top area holds the name and method rows, the centre holds the
     * card panel with cards "ftpcard", "urlcard" and "mapcard", and the bottom holds OK and
     * Cancel. The constructors and handlers use these fields, so it must run before anything
     * touches them.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        methodButtonGroup = new ButtonGroup();
        jPanel1 = new JPanel();
        jPanel6 = new JPanel();
        jPanel7 = new JPanel();
        jLabel1 = new JLabel();
        jLabel11 = new JLabel();
        jPanel9 = new JPanel();
        profilenameField = new JTextField();
        jPanel17 = new JPanel();
        ftpRadioButton = new JRadioButton();
        urlRadioButton = new JRadioButton();
        mappedRadioButton = new JRadioButton();
        methodsPanel = new JPanel();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jLabel61 = new JLabel();
        jLabel62 = new JLabel();
        jLabel63 = new JLabel();
        jLabel2 = new JLabel();
        jPanel4 = new JPanel();
        addressField = new JTextField();
        usernameField = new JTextField();
        jPanel8 = new JPanel();
        passwordField = new JPasswordField();
        showPasswordButton = new JToggleButton();
        directoryField = new JTextField();
        jPanel15 = new JPanel();
        jPanel11 = new JPanel();
        jTextArea1 = new JTextArea();
        jPanel13 = new JPanel();
        jLabel3 = new JLabel();
        jPanel14 = new JPanel();
        httpField = new JTextField();
        jPanel151 = new JPanel();
        jPanel111 = new JPanel();
        jTextArea11 = new JTextArea();
        jPanel131 = new JPanel();
        jLabel31 = new JLabel();
        jPanel141 = new JPanel();
        jPanel10 = new JPanel();
        mapField = new JTextField();
        mapPathButton = new JButton();
        jPanel5 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        // Closing with the window button goes through closeDialog, so the profile is left as it
        // was.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Profile Properties");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new BorderLayout(0, 10));

        jPanel1.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel6.setLayout(new BorderLayout(5, 0));

        // Two rows to match the two-row field column in jPanel9, so each label lines up with its
        // field.
        jPanel7.setLayout(new GridLayout(2, 0, 0, 2));

        jLabel1.setText("Profile Name:");
        jPanel7.add(jLabel1);

        jLabel11.setText("Method:");
        jPanel7.add(jLabel11);

        jPanel6.add(jPanel7, BorderLayout.WEST);

        jPanel9.setLayout(new GridLayout(2, 0, 0, 2));

        // Each checked text field forwards its caret events to caretUpdate, so OK follows every
        // edit. directoryField is the one field with no listener, and caretUpdate does not read
        // it.
        profilenameField.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                FTPPropertiesDialog.this.caretUpdate(evt);
            }
        });

        jPanel9.add(profilenameField);

        jPanel17.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        ftpRadioButton.setSelected(true);
        ftpRadioButton.setText("FTP");
        // The group keeps exactly one method selected, which the checks in caretUpdate and
        // okButtonActionPerformed rely on.
        methodButtonGroup.add(ftpRadioButton);
        ftpRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                methodChanged(evt);
            }
        });

        jPanel17.add(ftpRadioButton);

        urlRadioButton.setText("URL");
        methodButtonGroup.add(urlRadioButton);
        urlRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                methodChanged(evt);
            }
        });

        jPanel17.add(urlRadioButton);

        mappedRadioButton.setText("Mapped Path");
        methodButtonGroup.add(mappedRadioButton);
        mappedRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                methodChanged(evt);
            }
        });

        jPanel17.add(mappedRadioButton);

        jPanel9.add(jPanel17);

        jPanel6.add(jPanel9, BorderLayout.CENTER);

        jPanel1.add(jPanel6, BorderLayout.NORTH);

        // The cards are added under string names below, and methodChanged must use the same
        // strings to show them.
        methodsPanel.setLayout(new CardLayout());

        jPanel2.setLayout(new BorderLayout(5, 0));

        // Four rows to match the four-row field column in jPanel4.
        jPanel3.setLayout(new GridLayout(4, 0, 0, 2));

        jLabel61.setText("Address:");
        jPanel3.add(jLabel61);

        jLabel62.setText("User Name:");
        jPanel3.add(jLabel62);

        jLabel63.setText("Password:");
        jPanel3.add(jLabel63);

        jLabel2.setText("Directory:");
        jPanel3.add(jLabel2);

        jPanel2.add(jPanel3, BorderLayout.WEST);

        jPanel4.setLayout(new GridLayout(4, 0, 0, 2));

        // This preferred width feeds pack, which sets the size of the non-resizable dialog.
        addressField.setPreferredSize(new Dimension(300, 20));
        addressField.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                FTPPropertiesDialog.this.caretUpdate(evt);
            }
        });

        jPanel4.add(addressField);

        usernameField.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                FTPPropertiesDialog.this.caretUpdate(evt);
            }
        });

        jPanel4.add(usernameField);

        jPanel8.setLayout(new BorderLayout(2, 0));

        passwordField.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                FTPPropertiesDialog.this.caretUpdate(evt);
            }
        });

        jPanel8.add(passwordField, BorderLayout.CENTER);

        // The image is looked up from the classpath root and must be present, or building the icon
        // fails.
        showPasswordButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Zoom16.gif")));
        showPasswordButton.setMargin(new Insets(0, 0, 0, 0));
        // Clicking the toggle does not take focus away from the password field.
        showPasswordButton.setRequestFocusEnabled(false);
        showPasswordButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showPasswordButtonActionPerformed(evt);
            }
        });

        jPanel8.add(showPasswordButton, BorderLayout.EAST);

        jPanel4.add(jPanel8);

        jPanel4.add(directoryField);

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        methodsPanel.add(jPanel2, "ftpcard");

        jPanel15.setLayout(new BorderLayout());

        jPanel11.setLayout(new BorderLayout(5, 10));

        // A read-only, wrapping, non-opaque text area is used as a multi-line label on the panel
        // background.
        jTextArea1.setEditable(false);
        jTextArea1.setLineWrap(true);
        jTextArea1.setText("Use this method to download files from remote web servers.  File upload is not possible with this method.");
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setOpaque(false);
        jPanel11.add(jTextArea1, BorderLayout.NORTH);

        jPanel13.setLayout(new GridLayout(1, 0));

        jLabel3.setText("URL:");
        jPanel13.add(jLabel3);

        jPanel11.add(jPanel13, BorderLayout.WEST);

        jPanel14.setLayout(new GridLayout(1, 0));

        httpField.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                FTPPropertiesDialog.this.caretUpdate(evt);
            }
        });

        jPanel14.add(httpField);

        jPanel11.add(jPanel14, BorderLayout.CENTER);

        jPanel15.add(jPanel11, BorderLayout.NORTH);

        methodsPanel.add(jPanel15, "urlcard");

        jPanel151.setLayout(new BorderLayout());

        jPanel111.setLayout(new BorderLayout(5, 10));

        jTextArea11.setEditable(false);
        jTextArea11.setLineWrap(true);
        jTextArea11.setText("Use this method to copy files to and from a specific path on your filesystem.  The path can be a shared drive (E:, H:, etc), an NFS mounted filesystem, etc.");
        jTextArea11.setWrapStyleWord(true);
        jTextArea11.setOpaque(false);
        jPanel111.add(jTextArea11, BorderLayout.NORTH);

        jPanel131.setLayout(new GridLayout(1, 0));

        jLabel31.setText("Path:");
        jPanel131.add(jLabel31);

        jPanel111.add(jPanel131, BorderLayout.WEST);

        jPanel141.setLayout(new GridLayout(1, 0));

        jPanel10.setLayout(new BorderLayout(5, 0));

        mapField.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                FTPPropertiesDialog.this.caretUpdate(evt);
            }
        });

        jPanel10.add(mapField, BorderLayout.CENTER);

        // Opens a directory chooser that fills mapField.
        mapPathButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
        mapPathButton.setMargin(new Insets(0, 0, 0, 0));
        mapPathButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mapPathButtonActionPerformed(evt);
            }
        });

        jPanel10.add(mapPathButton, BorderLayout.EAST);

        jPanel141.add(jPanel10);

        jPanel111.add(jPanel141, BorderLayout.CENTER);

        jPanel151.add(jPanel111, BorderLayout.NORTH);

        methodsPanel.add(jPanel151, "mapcard");

        jPanel1.add(methodsPanel, BorderLayout.CENTER);

        // 1 equals FlowLayout.CENTER, so OK and Cancel are centred.
        jPanel5.setLayout(new FlowLayout(1, 5, 0));

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel5.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel5.add(cancelButton);

        jPanel1.add(jPanel5, BorderLayout.SOUTH);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // Sizes the dialog to its preferred layout. Both constructors centre it only after this
        // call.
        pack();
    }//GEN-END:initComponents

    private void mapPathButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mapPathButtonActionPerformed
        /**
         * Let the user browse for a path to remap
         */
        JFileChooser jfc = new JFileChooser();
        // Only directories can be picked. If mapField already holds non-blank text, that path is
        // preselected, and a cancelled chooser leaves the field unchanged.
        jfc.setDialogTitle("Choose a Mapped Path");
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        if(mapField.getText().trim().length()>0) {
            jfc.setSelectedFile(new File(mapField.getText()));
        }
        
        // "OK" labels the chooser's approve button, and only an approval writes the absolute path
        // back.
        int returnVal = jfc.showDialog(this, "OK");
        
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            mapField.setText(jfc.getSelectedFile().getAbsolutePath());
        }
    }//GEN-LAST:event_mapPathButtonActionPerformed

    /**
     * Switches the visible card and re-runs caretUpdate, so the OK button follows the required
     * fields of the newly selected method.
     */
    private void methodChanged(ActionEvent evt) {
        // The cast holds because initComponents gave methodsPanel a CardLayout.
        CardLayout cl = (CardLayout)(methodsPanel.getLayout());
        
        if(ftpRadioButton.isSelected()) {
            cl.show(methodsPanel, "ftpcard");
        }
        else if(urlRadioButton.isSelected()) {
            cl.show(methodsPanel, "urlcard");
        }
        else if(mappedRadioButton.isSelected()) {
            cl.show(methodsPanel, "mapcard");
        }
        // Each method has different required fields. For example, with name "Home" and only a URL
        // filled in, OK is on in URL mode but goes off after switching to FTP with an empty
        // address.
        caretUpdate(null);
    }
    
    /**
     * Copies every field into the profile whatever the method is, so username, password and
     * directory are kept even for URL or mapped profiles.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        //okay, get all our info
        if(profile == null) {
            profile = new FileServerProfile();
        }
        
        profile.name = profilenameField.getText();
        // This value is replaced below by the trimmed field of whichever method is selected.
        profile.address = addressField.getText();
        profile.username = usernameField.getText();
        // getPassword returns a char array, and a new String is built from it for the profile.
        profile.password = new String(passwordField.getPassword());
        // Surrounding spaces are removed, so "  /pub  " is stored as "/pub". The name and user
        // name are stored untrimmed.
        profile.directory = directoryField.getText().trim();
        
        if(ftpRadioButton.isSelected()) {
            profile.method = FileServerProfile.FTP;
            profile.address = addressField.getText().trim();
        }
        else if(urlRadioButton.isSelected()) {
            profile.method = FileServerProfile.URL;
            profile.address = httpField.getText().trim();
        }
        else if(mappedRadioButton.isSelected()) {
            profile.method = FileServerProfile.MAP;
            profile.address = mapField.getText().trim();
        }

        // The caller picks up the result through getProfile once the dialog is gone.
        closeDialog(null);
    }//GEN-LAST:event_okButtonActionPerformed
    
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        closeDialog(null);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * OK is enabled only if the trimmed name is non-blank and the selected method's fields are
     * filled. FTP needs address, user name and at least one password character; the password is
     * not trimmed, so a single space counts. For example, name "Backup" on FTP with address
     * "host", an empty user name and password "x" leaves OK disabled. evt is ignored, so calls
     * passing null are fine.
     */
    private void caretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_caretUpdate
        //okay, we can only save if the user has properly filled in all the fields
        okButton.setEnabled(
            profilenameField.getText().trim().length() > 0 &&
            (
            (
                ftpRadioButton.isSelected() && addressField.getText().trim().length() > 0 &&
                usernameField.getText().trim().length() > 0 && passwordField.getPassword().length > 0
            ) || (
                urlRadioButton.isSelected() && httpField.getText().trim().length() > 0
            ) || (
                mappedRadioButton.isSelected() && mapField.getText().trim().length() > 0
            )
            )
        );
    }//GEN-LAST:event_caretUpdate

    private void showPasswordButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_showPasswordButtonActionPerformed
        // An echo character of 0 shows the password as plain text. Turning the toggle off masks it
        // again with '*'.
        if(showPasswordButton.isSelected()) {
            passwordField.setEchoChar((char)0);
        }
        else {
            passwordField.setEchoChar('*');
        }
    }//GEN-LAST:event_showPasswordButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        // Hiding the dialog returns control to a caller blocked in a modal setVisible(true), and
        // dispose releases the window. evt is not read.
        setVisible(false);
        dispose();
    }
    /**
     * Components created by initComponents.
     */
    private javax.swing.JLabel jLabel2;
    private javax.swing.JTextField directoryField;
    private javax.swing.JRadioButton mappedRadioButton;
    private javax.swing.JPanel methodsPanel;
    private javax.swing.JLabel jLabel31;
    private javax.swing.JButton mapPathButton;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel141;
    private javax.swing.JPanel jPanel131;
    private javax.swing.JPanel jPanel15;
    private javax.swing.JPanel jPanel111;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel151;
    private javax.swing.JTextArea jTextArea11;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JTextArea jTextArea1;
    private javax.swing.JTextField httpField;
    private javax.swing.JTextField mapField;
    private javax.swing.JRadioButton urlRadioButton;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JRadioButton ftpRadioButton;
    private javax.swing.ButtonGroup methodButtonGroup;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JTextField usernameField;
    private javax.swing.JToggleButton showPasswordButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel jLabel63;
    private javax.swing.JLabel jLabel61;
    private javax.swing.JLabel jLabel62;
    private javax.swing.JButton cancelButton;
    private javax.swing.JTextField profilenameField;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JTextField addressField;
    // End of variables declaration
    
}
