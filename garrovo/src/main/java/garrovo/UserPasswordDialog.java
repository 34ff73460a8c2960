package garrovo;

import java.awt.event.WindowEvent;

/**
 * Asks for a user and password, for a relogin or a node whose login is not known.
 * The values can also be set without showing the dialog; getCancelled() is true only
 * when the dialog was shown and cancelled or closed.
 */
public class UserPasswordDialog extends javax.swing.JDialog {

    private boolean cancelled = false;

    /** Creates new form UserPasswordDialog */
    public UserPasswordDialog(MainFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(parent);
    }

    public void setMessage(String message) {
        messageLabel.setText(message);
        messageLabel.setVisible(true);
        pack();
    }

    public void setUser(String user) {
        userField.setText(user);
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public String getUser() {
        return userField.getText();
    }

    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    public boolean getCancelled() {
        return cancelled;
    }

    public boolean getUseForFuture() {
        return useForFutureCheckBox.isSelected();
    }

    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        messageLabel = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        userLabel = new javax.swing.JLabel();
        passwordLabel = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        userField = new javax.swing.JTextField();
        passwordField = new javax.swing.JPasswordField();
        jPanel6 = new javax.swing.JPanel();
        useForFutureCheckBox = new javax.swing.JCheckBox();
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
        messageLabel.setVisible(false);
        jPanel1.add(messageLabel, java.awt.BorderLayout.NORTH);

        jPanel2.setLayout(new java.awt.BorderLayout(5, 5));

        jPanel3.setLayout(new java.awt.GridLayout(2, 1, 0, 5));

        userLabel.setText("User");
        jPanel3.add(userLabel);

        passwordLabel.setText("Password");
        jPanel3.add(passwordLabel);

        jPanel2.add(jPanel3, java.awt.BorderLayout.WEST);

        jPanel4.setLayout(new java.awt.GridLayout(2, 1, 0, 5));

        userField.setColumns(15);
        jPanel4.add(userField);

        passwordField.setColumns(15);
        jPanel4.add(passwordField);

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        jPanel6.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        useForFutureCheckBox.setText("Use this login for other nodes of this type in this tab");
        jPanel6.add(useForFutureCheckBox);

        jPanel2.add(jPanel6, java.awt.BorderLayout.SOUTH);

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
                closeDialog(null);
            }
        });
        jPanel5.add(cancelButton);

        jPanel1.add(jPanel5, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        cancelled = false;
        setVisible(false);
        dispose();
    }

    /** Closes the dialog without accepting the login */
    private void closeDialog(WindowEvent evt) {
        cancelled = true;
        setVisible(false);
        dispose();
    }

    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JLabel passwordLabel;
    private javax.swing.JCheckBox useForFutureCheckBox;
    private javax.swing.JTextField userField;
    private javax.swing.JLabel userLabel;
}
