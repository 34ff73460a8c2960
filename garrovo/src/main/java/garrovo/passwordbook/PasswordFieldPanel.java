package garrovo.passwordbook;

import garrovo.ClipboardMouseAdapter;

import javax.swing.JPasswordField;

/**
 * A password field with a toggle button that shows or hides the password, used to edit and view
 * the password cells of a password book.
 */
public class PasswordFieldPanel extends javax.swing.JPanel {

    private char defaultEchoChar;

    private ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter();

    /** Creates new form PasswordFieldPanel */
    public PasswordFieldPanel() {
        initComponents();
        defaultEchoChar = passwordField.getEchoChar();
        passwordField.addMouseListener(clipboardAdapter);
    }

    public JPasswordField getPasswordField() {
        return passwordField;
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public boolean isPasswordShown() {
        return showButton.isSelected();
    }

    public void setPasswordShown(boolean b) {
        showButton.setSelected(b);
        passwordField.setEchoChar(b ? (char) 0 : defaultEchoChar);
    }

    /**
     * Takes the copy/paste popup off the password field.
     */
    public void removeClipBoardAdapter() {
        passwordField.removeMouseListener(clipboardAdapter);
    }

    private void initComponents() {
        passwordField = new javax.swing.JPasswordField();
        showButton = new javax.swing.JToggleButton();

        setLayout(new java.awt.BorderLayout());

        passwordField.setBorder(null);
        add(passwordField, java.awt.BorderLayout.CENTER);

        showButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Zoom16.gif")));
        showButton.setToolTipText("Show Password");
        showButton.setFocusable(false);
        showButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        showButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showButtonActionPerformed(evt);
            }
        });
        add(showButton, java.awt.BorderLayout.EAST);
    }

    private void showButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setPasswordShown(showButton.isSelected());
    }

    private javax.swing.JPasswordField passwordField;
    private javax.swing.JToggleButton showButton;
}
