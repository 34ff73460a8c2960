package garrovo;

import java.awt.event.WindowEvent;

/**
 * Asks for the user and password of a node whose login was given as "!" when connecting.
 * getUser() and getPassword() return null when the dialog was cancelled.
 */
public class PasswordDialog extends javax.swing.JDialog {

    private String user = null;
    private String password = null;

    /** Creates new form PasswordDialog */
    public PasswordDialog(MainFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(parent);
    }

    public void setUser(String user) {
        userField.setText(user);
        // with the user known, typing starts in the password field
        passwordField.requestFocus();
    }

    public void setHeaderTitle(String title) {
        headerLabel.setText(title);
        pack();
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        headerLabel = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        userLabel = new javax.swing.JLabel();
        passwordLabel = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        userField = new javax.swing.JTextField();
        passwordField = new javax.swing.JPasswordField();
        jPanel5 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setTitle("Login");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout(0, 10));

        jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
        headerLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        headerLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Security.gif")));
        headerLabel.setText("Logging in");
        jPanel1.add(headerLabel, java.awt.BorderLayout.NORTH);

        jPanel2.setLayout(new java.awt.BorderLayout(5, 0));

        jPanel3.setLayout(new java.awt.GridLayout(2, 1, 0, 5));

        userLabel.setText("User");
        jPanel3.add(userLabel);

        passwordLabel.setText("Password");
        jPanel3.add(passwordLabel);

        jPanel2.add(jPanel3, java.awt.BorderLayout.WEST);

        jPanel4.setLayout(new java.awt.GridLayout(2, 1, 0, 5));

        userField.setColumns(15);
        userField.addMouseListener(new ClipboardMouseAdapter());
        jPanel4.add(userField);

        passwordField.setColumns(15);
        jPanel4.add(passwordField);

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        jPanel1.add(jPanel2, java.awt.BorderLayout.CENTER);

        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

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

        jPanel1.add(jPanel5, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        user = userField.getText();
        password = new String(passwordField.getPassword());
        closeDialog(null);
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        closeDialog(null);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel headerLabel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JButton okButton;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JLabel passwordLabel;
    private javax.swing.JTextField userField;
    private javax.swing.JLabel userLabel;
}
