/*
 * Shows a Swing dialog that collects a new password and, when enabled, an old password and a
 * retyped copy of the new one. A caller builds it, adjusts it through the setters, shows it, and
 * after it closes reads wasCanceled, getPassword and getOldPassword. Key listeners on the new and
 * retyped fields recompute whether OK is enabled after each keystroke, and the OK handler repeats
 * the checks in order: old password against the expected one, new against retyped, then non-empty.
 * Only a fully accepted OK copies the fields into the result arrays and clears canceled; every
 * other way of closing leaves canceled true.
 */
package garrovo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * A dialog to prompt for a password. Has a JPasswordField to enter the
 * password, and another for a retyped password. Has two buttons,
 * an OK button and a Cancel button.
 */
public class PasswordPromptDialog extends javax.swing.JDialog {

    /**
     * The password in the password fields.
     * Remains null if the dialog was canceled.
     */
    private char[] password = null;

    /**
     * The old password in the old password field.
     */
    private char[] oldpassword = null;

    /** The expected old password, if this is a password change. */

    private char[] expectedOldPassword = null;

    /**
     * Whether this dialog allows for a null password.
     */
    private boolean noPasswordAllowed = true;

    /**
     * The value from the retyped password field.
     * No longer used.
     */
    private char[] retypepassword = null;

    /**
     * Whether the dialog was canceled.
     */
    private boolean canceled = true;

    /**
     * All components are created in initComponents, so each constructor must call it before any
     * setter touches these fields, which are null until then.
     */
    private JPanel retypePasswordPanel;
	private JPanel jPanel5;
	private JPanel jPanel3;
	private JPanel jPanel2;
	private JPasswordField oldPasswordField;
	private JToggleButton showOldPasswordButton;
	private JPanel jPanel1;
	private JSeparator jSeparator1;
	private JPasswordField retypePasswordField;
	private JLabel oldPasswordLabel;
	private JButton okButton;
	private JTextArea messageLabel;
	private JLabel retypePasswordLabel;
	private JPanel passwordPanel;
	private JToggleButton showRetypedPasswordButton;
	private JPasswordField passwordField;
	private JLabel passwordLabel;
	private JButton cancelButton;
	private JToggleButton showPasswordButton;
	private JLabel jLabel1;
	private JPanel oldPasswordPanel;


    /**
     * Constructs a new instance of PasswordPromptDialog without a message.
     */
    public PasswordPromptDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // Must run before the listener, default-button and pack calls below, which all use
        // components it creates.
        initComponents();

        // The one adapter instance is shared by the new and retyped fields; the old password field
        // does not get it.
        ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter();
        passwordField.addMouseListener(clipboardAdapter);
        retypePasswordField.addMouseListener(clipboardAdapter);
        // With OK as the default button, Enter in any field triggers OK whenever OK is enabled.
        getRootPane().setDefaultButton(okButton);

        // pack sizes the dialog from its components' preferred sizes first, so
        // setLocationRelativeTo can center the final size over the parent.
        pack();
        setLocationRelativeTo(parent);
        // Focus starts on the new password field; setOldPasswordVisible or setOldPassword may move
        // it later.
        passwordField.grabFocus();
    }

    /**
     * Constructs a new instance of PasswordPromptDialog with a message.
     */
    public PasswordPromptDialog(Frame parent, boolean modal, String message) {
        super(parent, modal);

        initComponents();
        getRootPane().setDefaultButton(okButton);

        // setMessage resizes the dialog to fit the text, and this constructor then packs and
        // centers it the same way as the other one.
        setMessage(message);

        pack();
        setLocationRelativeTo(parent);
        passwordField.grabFocus();
    }

    /**
     * Whether the dialog was canceled, that is, if OK did not close it.
     * @return true if the dialog was canceled, false if OK closed it.
     */
    public boolean wasCanceled() {
        // canceled starts true and only okButtonActionPerformed sets it false, so a dialog never
        // shown, or closed in any other way, reports true.
        return canceled;
    }

    /**
     * The password which the user entered in the password field.
     * @return the password from the password field.
     */
    public char[] getPassword() {
        // Returns the stored array itself: null until OK succeeds or setPassword receives a
        // non-null value. If setPassword was called and the dialog is then canceled, the preset
        // array is still returned, so check wasCanceled first.
        return password;
    }

    /**
     * The password which the user entered in the old password field.
     * @return the old password from the old password field.
     */
    public char[] getOldPassword() {
        // After a successful OK this is the old password field's content, an empty array when that
        // field was left empty or hidden without a preset; otherwise it is whatever setOldPassword
        // last stored, possibly null.
        return oldpassword;
    }

    /**
     * Sets the message on this password prompt.
     * This message should tell the user what the password is for.
     */
    public void setMessage(String message) {
        // New text can change the preferred height, so pack resizes the dialog to fit it.
        messageLabel.setText(message);
        pack();
    }

    /**
     * Sets the password in the password field to the specified password.
     */
    public void setPassword(char[] newPassword) {
        // A null argument is ignored, leaving both the field and the stored password as they were.
        if (newPassword != null) {
            passwordField.setText(new String(newPassword));
            // Locks the reveal button so the preset text cannot be shown; passwordFieldCaretUpdate
            // enables it again once the field becomes empty.
            showPasswordButton.setEnabled(false);
            this.password = newPassword;
        }
    }

    /**
     * Sets whether or not this password prompt dialog with allow the user
     * to enter a null or zero-length password.
     */
    public void setNoPasswordAllowed(boolean allowed) {
        // Only the false case recomputes OK now; setting true leaves OK as it is until the next
        // keystroke runs passwordFieldKeyHandler.
        noPasswordAllowed = allowed;
        if (!allowed) {
            char[] password = passwordField.getPassword();
            char[] password2 = retypePasswordField.getPassword();
            // OK stays disabled unless the password is non-empty and matches the retyped field,
            // when that field is enabled.
            okButton.setEnabled(password.length > 0 &&
                (!retypePasswordField.isEnabled() || Arrays.equals(password, password2)));
            getRootPane().setDefaultButton(okButton);
            // The arrays from getPassword are needed only for the comparison above, so they are
            // overwritten here; the fields' own text is not changed.
            Arrays.fill(password, '*'); // Blank out the array
            Arrays.fill(password2, '*'); // Blank out the array
        }
    }

    /**
     * Sets whether or not the "old password" field is visible.
     * Initially, it is not visible. It should be visible when you are
     * changing passwords.
     */
    public void setOldPasswordVisible(boolean visible) {
        // The enabled flag, not visibility, is what okButtonActionPerformed checks before
        // comparing against the expected old password.
        oldPasswordPanel.setVisible(visible);
        oldPasswordField.setEnabled(visible);
        if (visible) {
            passwordLabel.setText("New Password:");
            // The label becomes "New Password:", so the labels are resized to keep the fields
            // aligned before packing.
            adjustLabelSizes();
            // If setOldPassword already made the field read-only, focus stays where setOldPassword
            // put it.
            if (oldPasswordField.isEditable()) {
                oldPasswordField.grabFocus();
            }
            pack();
        }
        else {
            passwordLabel.setText("Password:");
            pack();
        }
    }

    /**
     * A non-null value is shown in a read-only old field with its reveal button locked, and focus
     * moves to the new password; null re-enables the reveal button and focuses the old field. The
     * value is kept as oldpassword, which a successful OK replaces with the field content.
     */
    public void setOldPassword(char[] oldPassword) {
        oldpassword = oldPassword;
        if (oldPassword != null) {
            oldPasswordField.setText(new String(oldPassword));
            oldPasswordField.setEditable(false);
            showOldPasswordButton.setEnabled(false);
            passwordField.grabFocus();
        } else {
            showOldPasswordButton.setEnabled(true);
            oldPasswordField.grabFocus();
        }
    }

    /**
     * The array is stored as given; okButtonActionPerformed compares against it only while it is
     * non-null and the old password field is enabled.
     */
    public void setExpectedOldPassword(char[] expectedPassword) {
        expectedOldPassword = expectedPassword;
    }

    /**
     * Sets whether or not the "retype password" field is visible.
     * Initially, it is not visible.
     */
    public void setRetypePasswordVisible(boolean visible) {
        // Enabling the field is what makes passwordFieldKeyHandler and okButtonActionPerformed
        // require a match; visibility alone does not.
        retypePasswordPanel.setVisible(visible);
        retypePasswordField.setEnabled(visible);
        adjustLabelSizes();
        pack();
    }

    /**
     * Sets an icon at the top of this dialog.
     * By default, no icon is visible at the top of the dialog.
     */
    public void setTopIcon(Icon icon) {
        // iconLabel and topIconPanel exist because initComponents built them through getJPanel.
        // Once pack has grown the dialog, it is centered over the parent again.
        iconLabel.setIcon(icon);
        topIconPanel.setVisible(true);
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * Sets whether the key icon is visible on the left side of the dialog.
     * Default is visible.
     */
    public void setKeyIconVisible(boolean visible) {
        // Unlike the other setters this does not pack, so the dialog keeps its current size.
        jLabel1.setVisible(visible);
    }

    /**
     * Finds the widest preferred label size among the password label and whichever of the retype
     * and old labels are visible, then gives it to the labels so the fields line up. For example,
     * if the visible retype label is 110 pixels wide and the password label 60, the password label
     * is set to 110 as well.
     */
    private void adjustLabelSizes() {
        Dimension labelsize = passwordLabel.getPreferredSize();
        if (retypePasswordPanel.isVisible() &&
        retypePasswordLabel.getPreferredSize().getWidth() > labelsize.getWidth()) {
            labelsize = retypePasswordLabel.getPreferredSize();
        }
        if (oldPasswordPanel.isVisible() &&
        oldPasswordLabel.getPreferredSize().getWidth() > labelsize.getWidth()) {
            labelsize = oldPasswordLabel.getPreferredSize();
        }
        retypePasswordLabel.setPreferredSize(labelsize);
        retypePasswordLabel.setPreferredSize(labelsize);
        retypePasswordLabel.setMinimumSize(labelsize);
        retypePasswordLabel.setMaximumSize(labelsize);
        retypePasswordLabel.setSize(labelsize);
        passwordLabel.setPreferredSize(labelsize);
        passwordLabel.setMinimumSize(labelsize);
        passwordLabel.setMaximumSize(labelsize);
        passwordLabel.setSize(labelsize);
        // The old label gets only a preferred size, which is the width its BorderLayout WEST slot
        // uses.
        oldPasswordLabel.setPreferredSize(labelsize);
    }

    /**
     * Compares two passwords.
     */
    public static boolean comparePasswords(char[] first, char[] second) {
        // Equal only with the same length and the same char at every index; all positions are
        // checked even after a difference. Example: abc and abd both have length 3 but differ at
        // index 2, giving false. A null argument throws NullPointerException at the length read.
        boolean equal = true;
        if (first.length != second.length) {
            equal = false;
        }
        else {
            for (int i=0; i<first.length; i++) {
                if (first[i] != second[i]) {
                    equal = false;
                }
            }
        }
        return equal;
    }


    /**
     * Builds the component tree: the content pane jPanel3 holds the key icon on the west, jPanel1
     * with the message and the three field rows in the center, the OK and Cancel row on the south,
     * and the top icon panel on the north. The old and retyped rows start hidden, with their
     * fields disabled.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        BorderLayout borderLayout = new BorderLayout();
        // This layout's 2 pixel vertical gap separates the three field rows inside jPanel5.
        borderLayout.setVgap(2);

        jPanel3 = new JPanel();
        jPanel1 = new JPanel();
        messageLabel = new JTextArea();
        jPanel5 = new JPanel();
        oldPasswordPanel = new JPanel();
        oldPasswordLabel = new JLabel();
        oldPasswordField = new JPasswordField();
        showOldPasswordButton = new JToggleButton();
        passwordPanel = new JPanel();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        showPasswordButton = new JToggleButton();
        retypePasswordPanel = new JPanel();
        retypePasswordLabel = new JLabel();
        retypePasswordField = new JPasswordField();
        showRetypedPasswordButton = new JToggleButton();
        jLabel1 = new JLabel();
        jPanel2 = new JPanel();
        okButton = new JButton();
        jSeparator1 = new JSeparator();
        cancelButton = new JButton();

        setTitle("Address Book Password"); //NOI18N
        setContentPane(jPanel3);
        setResizable(false);
        // The window close button goes straight to closeDialog, which leaves canceled true.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel3.setLayout(new java.awt.BorderLayout(5, 10));

        jPanel3.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        jPanel1.setLayout(new java.awt.BorderLayout(0, 10));

        messageLabel.setEditable(false);
        messageLabel.setMargin(new java.awt.Insets(0, 0, 0, 0));
        messageLabel.setText("This address book has been locked with a password.");
        messageLabel.setWrapStyleWord(true);
        messageLabel.setOpaque(false);
        jPanel1.add(messageLabel, java.awt.BorderLayout.NORTH);

        oldPasswordPanel.setLayout(new java.awt.BorderLayout(5, 0));

        oldPasswordPanel.setVisible(false);
        oldPasswordLabel.setText("Old Password:");
        oldPasswordPanel.add(oldPasswordLabel, java.awt.BorderLayout.WEST);

        // Tab order runs from old to new, new to retyped, and retyped to OK.
        oldPasswordField.setNextFocusableComponent(passwordField);
        oldPasswordField.setPreferredSize(new java.awt.Dimension(200, 20));
        oldPasswordField.setEnabled(false);
        oldPasswordPanel.add(oldPasswordField, java.awt.BorderLayout.CENTER);

        showOldPasswordButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Zoom16.gif")));
        showOldPasswordButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        showOldPasswordButton.setPreferredSize(new java.awt.Dimension(20, 22));
        // Clicking a reveal button does not take focus away from the field being typed in.
        showOldPasswordButton.setRequestFocusEnabled(false);
        showOldPasswordButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showOldPasswordButtonActionPerformed(evt);
            }
        });

        oldPasswordPanel.add(showOldPasswordButton, java.awt.BorderLayout.EAST);

        jPanel5.setLayout(borderLayout);

        jPanel5.add(oldPasswordPanel, java.awt.BorderLayout.NORTH);

        passwordPanel.setLayout(new java.awt.BorderLayout(5, 0));

        passwordLabel.setText("Password:");
        passwordPanel.add(passwordLabel, java.awt.BorderLayout.WEST);

        passwordField.setNextFocusableComponent(retypePasswordField);
        passwordField.setPreferredSize(new java.awt.Dimension(200, 20));
        // Only the new password field reports caret changes; passwordFieldCaretUpdate uses them to
        // re-enable its reveal button.
        passwordField.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                passwordFieldCaretUpdate(evt);
            }
        });
        // All three key events rerun the same check; the release event comes after the typed
        // character is in the field, so OK reflects the current text.
        passwordField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                passwordFieldKeyHandler(evt);
            }
            public void keyPressed(java.awt.event.KeyEvent evt) {
                passwordFieldKeyHandler(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                passwordFieldKeyHandler(evt);
            }
        });

        passwordPanel.add(passwordField, java.awt.BorderLayout.CENTER);

        showPasswordButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Zoom16.gif")));
        showPasswordButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        showPasswordButton.setPreferredSize(new java.awt.Dimension(20, 22));
        showPasswordButton.setRequestFocusEnabled(false);
        showPasswordButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showPasswordButtonActionPerformed(evt);
            }
        });

        passwordPanel.add(showPasswordButton, java.awt.BorderLayout.EAST);

        jPanel5.add(passwordPanel, java.awt.BorderLayout.CENTER);

        retypePasswordPanel.setLayout(new java.awt.BorderLayout(5, 0));

        retypePasswordPanel.setVisible(false);
        retypePasswordLabel.setText("Retype Password:");
        retypePasswordPanel.add(retypePasswordLabel, java.awt.BorderLayout.WEST);

        retypePasswordField.setNextFocusableComponent(okButton);
        retypePasswordField.setPreferredSize(new java.awt.Dimension(200, 20));
        retypePasswordField.setEnabled(false);
        // The retyped field shares the handler, so editing either field re-evaluates the match.
        retypePasswordField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                passwordFieldKeyHandler(evt);
            }
            public void keyPressed(java.awt.event.KeyEvent evt) {
                passwordFieldKeyHandler(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                passwordFieldKeyHandler(evt);
            }
        });

        retypePasswordPanel.add(retypePasswordField, java.awt.BorderLayout.CENTER);

        showRetypedPasswordButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Zoom16.gif")));
        showRetypedPasswordButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        showRetypedPasswordButton.setPreferredSize(new java.awt.Dimension(20, 22));
        showRetypedPasswordButton.setRequestFocusEnabled(false);
        showRetypedPasswordButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showRetypedPasswordButtonActionPerformed(evt);
            }
        });

        retypePasswordPanel.add(showRetypedPasswordButton, java.awt.BorderLayout.EAST);

        jPanel5.add(retypePasswordPanel, java.awt.BorderLayout.SOUTH);

        jPanel1.add(jPanel5, java.awt.BorderLayout.CENTER);

        jPanel3.add(jPanel1, java.awt.BorderLayout.CENTER);

        // The key icon on the west side, which setKeyIconVisible shows or hides.
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Security.gif")));
        jLabel1.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLabel1.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        jPanel3.add(jLabel1, java.awt.BorderLayout.WEST);

        // Right-aligned with no gaps; the 5 pixel wide separator added below is the only space
        // between OK and Cancel.
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 0));

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel2.add(okButton);

        jSeparator1.setPreferredSize(new java.awt.Dimension(5, 0));
        jPanel2.add(jSeparator1);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel2.add(cancelButton);

        jPanel3.add(jPanel2, java.awt.BorderLayout.SOUTH);

        // getJPanel builds the top icon panel hidden; setTopIcon makes it visible.
        jPanel3.add(getJPanel(), java.awt.BorderLayout.NORTH);

    }//GEN-END:initComponents

	/**
	 * With the retyped field enabled, OK is on only when the two fields are equal and, if empty
	 * passwords are disallowed, non-empty; for example abc and ab disable it, while two empty
	 * fields enable it only when empty passwords are allowed. Without the retyped field, OK is on
	 * when empty passwords are allowed or the field has text.
	 */
	private void passwordFieldKeyHandler(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_passwordFieldKeyHandler
		if (retypePasswordField.isEnabled()) {
			char[] password = passwordField.getPassword();
			char[] password2 = retypePasswordField.getPassword();
			if (!noPasswordAllowed && password.length == 0) {
				okButton.setEnabled(false);
			} else {
                okButton.setEnabled(Arrays.equals(password, password2));
			}
			// Setting the default button again after the enabled change keeps Enter bound to OK.
			getRootPane().setDefaultButton(okButton);
            Arrays.fill(password, '*'); // Blank out the array
			Arrays.fill(password2, '*'); // Blank out the array
		} else {
			okButton.setEnabled(noPasswordAllowed ||
				passwordField.getPassword().length > 0);
        }
	}//GEN-LAST:event_passwordFieldKeyHandler

    private void showRetypedPasswordButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_showRetypedPasswordButtonActionPerformed
        if (showRetypedPasswordButton.isSelected()) {
            // An echo char of zero makes the field show its text as typed; '*' masks it again.
            retypePasswordField.setEchoChar('\0');
        }
        else {
            retypePasswordField.setEchoChar('*');
        }
    }//GEN-LAST:event_showRetypedPasswordButtonActionPerformed

    private void showOldPasswordButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_showOldPasswordButtonActionPerformed
        if (showOldPasswordButton.isSelected()) {
            // Same reveal toggle as for the retyped field, applied to the old password.
            oldPasswordField.setEchoChar('\0');
        }
        else {
            oldPasswordField.setEchoChar('*');
        }
    }//GEN-LAST:event_showOldPasswordButtonActionPerformed

    private void passwordFieldCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_passwordFieldCaretUpdate
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                char[] password = passwordField.getPassword();
                int len = password.length;
                if (len != password.length) {
                    char[] newpassword = new char[len];
                    System.arraycopy(password, 0, newpassword, 0, len);
                    password = newpassword;
                    passwordField.setText(new String(password));
                }
            }
        }
        );

        // An empty field has nothing left to hide, so the reveal button locked by setPassword is
        // enabled again; nothing here ever disables it.
        if (passwordField.getPassword().length == 0) {
            showPasswordButton.setEnabled(true);
        }
    }//GEN-LAST:event_passwordFieldCaretUpdate

    private void showPasswordButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_showPasswordButtonActionPerformed
        if (showPasswordButton.isSelected()) {
            passwordField.setEchoChar('\0');
        }
        else {
            passwordField.setEchoChar('*');
        }
    }//GEN-LAST:event_showPasswordButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Reasserts canceled before closing so wasCanceled reports true.
        canceled = true;
        closeDialog(null);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Checks run in a fixed order, old password, match, then non-empty, and each failure shows an
     * error and returns with the dialog still open and canceled still true. For example, with
     * expected old password secret and old field text secreT, comparePasswords returns false and
     * the user stays in the dialog.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        if (expectedOldPassword != null && oldPasswordField.isEnabled()) {
            char[] temp_oldPassword = oldPasswordField.getPassword();
            boolean oldpasswordCorrect = comparePasswords(temp_oldPassword, expectedOldPassword);
            // The compared copy is zeroed before any return, so a failed check does not leave the
            // typed text in this array.
            for (int i=0; i<temp_oldPassword.length; i++) {
                temp_oldPassword[i] = '\0'; // Blank out array
            }
            if (oldpasswordCorrect == false) {
                JOptionPane.showMessageDialog(this, "The old password is incorrect.", "Password Incorrect", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        if (retypePasswordField.isEnabled()) {
            char[] tempPassword = passwordField.getPassword();
            char[] retypePassword = retypePasswordField.getPassword();
            boolean match = comparePasswords(tempPassword, retypePassword);
            for (int i=0; i<tempPassword.length; i++) {
                tempPassword[i] = '\0'; // Blank out array
            }
            for (int i=0; i<retypePassword.length; i++) {
                retypePassword[i] = '\0'; // Blank out array
            }
            if (match == false) {
                JOptionPane.showMessageDialog(this, "The password and retyped password do not match.", "Password Mismatch", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // Runs after the match check, so with empty new and retyped fields and empty passwords
        // disallowed, the user sees this message rather than a mismatch.
        if (noPasswordAllowed == false && passwordField.getPassword().length == 0) {
            JOptionPane.showMessageDialog(this, "You must specify a password.", "Missing Password", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Taken even when the old field is hidden, giving an empty array then unless
        // setOldPassword put text in it.
        oldpassword = oldPasswordField.getPassword();
        password = passwordField.getPassword();
        // canceled is cleared only here, so a rejected OK followed by closing the window still
        // reports a cancel.
        canceled = false;
        closeDialog(null);
    }//GEN-LAST:event_okButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {//GEN-FIRST:event_closeDialog
        // Window closing also comes here without touching canceled, so closing the window counts
        // as a cancel.
        setVisible(false);
        // Instance fields survive dispose, so the getters still work after the dialog closes; for
        // a modal dialog, hiding it returns control to the caller of setVisible(true).
        dispose();
    }//GEN-LAST:event_closeDialog


	/**
	 * These initializers run before the constructor body, so initComponents can create the panel
	 * through getJPanel without it being reset to null afterwards.
	 */
	private JPanel topIconPanel = null;

	private javax.swing.JLabel iconLabel = null;

	/**
	 * Creates the top icon panel and its bordered label once, hidden, and returns the same panel
	 * on later calls.
	 */
	private JPanel getJPanel() {
		if (topIconPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setHgap(0);
            flowLayout.setVgap(0);
            iconLabel = new javax.swing.JLabel();
            iconLabel.setText("");
            iconLabel.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
			topIconPanel = new JPanel();
			topIconPanel.setLayout(flowLayout);
            topIconPanel.add(iconLabel, null);
            topIconPanel.setVisible(false);
		}
		return topIconPanel;
	}

}
