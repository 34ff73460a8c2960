/*
 * A startup panel that shows a splash image with version and progress, and below it a card area
 * that runs the sign-in flow before the rest of the program continues. The constructor reads the
 * user entries under the "users" preferences node and decides between signing in automatically
 * with AddressBook.staticpassword and showing one of six cards: login, reset, new user, initial
 * user, existing password without a user, and startup-mode chooser. A password is verified by
 * decrypting a stored lockcheck value, and accounts are created as numbered child nodes; settings
 * stored at the root node are moved into the signed-in user's node, with password entries
 * re-encrypted. Shared state is the current mode, which picks the fields that getUsername and
 * getPassword read, and the validPassword flag that the event handlers set. The expected sequence
 * is construct, showBanner, then waitForPassword on a thread other than the event thread, which
 * polls that flag, then hideBanner.
 */
package garrovo;

import java.util.Arrays;

import javax.swing.JOptionPane;

/**
 * Card names used by setMode and the mode constants below must stay in step with the names given
 * to bottomPanel's cards in initComponents.
 */
public class LoginBanner extends javax.swing.JPanel implements StatusListener {
	/**
	 * Becomes true once a handler accepts a password or creates a user; waitForPassword spins
	 * until it does, and getUserPreferences clears it on each lookup.
	 */
	private boolean validPassword = false;
	/**
	 * Sorted usernames read once in the constructor; usernameExists checks only this list, so
	 * users created later in the same session are not in it.
	 */
	private String[] usernames = new String[0];
	/**
	 * False only after the constructor signs in automatically with the static password; showBanner
	 * then uses a borderless splash window instead of a closable frame.
	 */
	private boolean passwordRequired = true;
	/**
	 * When set, getUsername returns this instead of reading any card's field.
	 */
	private String overrideusername = null;
	/**
	 * When set, getPassword returns this array itself rather than a fresh copy from a field.
	 */
	private char[] overridepassword = null;
	private Runnable shutdownAction = null;
	/**
	 * Next value for the progress bar; it starts at 0 and rises by one per status message against
	 * a maximum of 3.
	 */
	private int progress = 0;
	private javax.swing.JWindow splashScreen = null;
	private javax.swing.JFrame splashScreenDialog = null;
	/**
	 * Filled with the sorted usernames in the constructor and backs the login card's combo box.
	 */
	private javax.swing.DefaultComboBoxModel usernameComboModel = new javax.swing.DefaultComboBoxModel ();
	/**
	 * The six values from LOGIN to MODECHOOSER index the cards; setMode maps each to a card name
	 * and getUsername and getPassword map each to its input fields.
	 */
	private final int LOGIN = 0;
	private final int RESET = 1;
	private final int NEWUSER = 2;
	private final int INITIALUSER = 3;
	private final int PASSNOUSER = 4;
	private final int MODECHOOSER = 5;

	/**
	 * Card to return to when the new-user card is cancelled; the New buttons set it before
	 * switching away.
	 */
	public int lastmode = LOGIN;
	/**
	 * The current card, which decides which fields getUsername and getPassword read.
	 */
	public int mode = LOGIN;

	public LoginBanner() {
		// Builds every widget; all later lines use these fields, so this call must come first.
		initComponents ();
		statusLabel.setText ("Initializing");
		bottomPanel.setVisible (true);
		// The bar reaches full after four status messages, since setStatusMessage writes 0, 1, 2
		// and then 3.
		progressBar.setMaximum (3);
		// Shows the login card and asks for focus in the password field.
		setMode (mode);

		// Set the initial username field.
		initialUsernameField.setText (System.getProperty ("user.name").toLowerCase ());
		// Selecting the whole name lets the first keystroke replace it.
		initialUsernameField.selectAll ();

		// Get the existing usernames.
		usernameComboBox.setModel (usernameComboModel);

		// Search for a default username.
		String defaultusername = getDefaultUsername ();
		// Package node for this class; users live under its "users" child and old-style settings
		// live directly on it.
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage (getClass ());

		// Get a list of the existing users.
		try {
			// node creates the "users" child if it does not exist, so a first run sees an empty
			// child list rather than an error.
			java.util.prefs.Preferences usersNode = prefs.node ("users");
			java.util.Vector usernameVector = new java.util.Vector ();
			String[] userNodeNames = usersNode.childrenNames ();
			for (int i = 0; i < userNodeNames.length; i++) {
				java.util.prefs.Preferences userNode = usersNode.node (userNodeNames[i]);
				String username;
				// Child nodes without a "username" key are skipped and never appear in the list.
				if ((username = userNode.get ("username", null)) != null) {
					usernameVector.add (username);
				}
			}

			// Sort the usernames.
			java.util.Collections.sort (usernameVector);

			// Fill the username list.
			usernames = (String[]) usernameVector.toArray (new String[0]);

			// Add the usernames into the combo box.
			for (int i = 0; i < usernames.length; i++) {
				usernameComboModel.addElement (usernames[i]);
			}

			// Set the default selection.
			if (defaultusername != null) {
				// The combo box is not made editable, so a name that is not in the list, such as
				// the OS account fallback from getDefaultUsername, leaves the selection unchanged.
				usernameComboBox.setSelectedItem (defaultusername);
			}
		} catch (java.util.prefs.BackingStoreException e) {
		}

		// Decide whether a password prompt is needed.
		if (usernames.length == 0) {
			// If there is no local user nodes, then see if a password has been set on the
			// root node.  This will indicate that an upgraded instance has occured.
			boolean usingStaticPassword = true;
			// Lockcheck stored on the root node rather than under a user.
			byte[] lockcheck = prefs.getByteArray ("lockcheck", null);
			// With no root lockcheck the flag stays true; with one it becomes true again only if
			// decrypting with the static password throws no exception.
			if (lockcheck != null) {
				usingStaticPassword = false;
				try {
					decrypt (AddressBook.staticpassword, lockcheck);
					usingStaticPassword = true;
				} catch (javax.crypto.IllegalBlockSizeException e) {
				} catch (javax.crypto.BadPaddingException e) {
				}
			}

			// If we're using the static password, automatically create the user based on the
			// system username variable.  This allows users to skip the initial login screen.
			if (usingStaticPassword) {
				// Setting both overrides here lets getUserPreferences and getPassword inside
				// importOldPreferences find the new user and the static key without reading any
				// field.
				createUser (overrideusername = System.getProperty ("user.name").toLowerCase (), overridepassword = AddressBook.staticpassword);
				// Moves the root settings into the new user node; old and new keys are both the
				// static password, so password entries keep the same key.
				importOldPreferences (AddressBook.staticpassword);
				// Hiding the card area leaves only the splash image and status line.
				bottomPanel.setVisible (false);
				passwordRequired = false;
			} else {
				// The root data is locked with another password, so the user must pick a name and
				// enter that password to import it.
				setMode (PASSNOUSER);
			}
		} else if (defaultusername != null) {
			// Check whether the user requires a password or not.
			overrideusername = defaultusername;
			// Succeeds when the default user's lockcheck opens with the static password;
			// validPassword is then already true, so waitForPassword returns at once.
			if (checkPassword (AddressBook.staticpassword)) {
				overridepassword = AddressBook.staticpassword;
				bottomPanel.setVisible (false);
				passwordRequired = false;
			} else {
				// Cleared on failure so getUsername falls back to the combo box; overridepassword
				// was never set on this path.
				overrideusername = null;
			}
		}
	}

	public void showBanner () {
		// Both branches center the window: a 400-pixel-wide window on a 1920-pixel screen is
		// placed at x = (1920 - 400) / 2 = 760.
		java.awt.Dimension screensize = java.awt.Toolkit.getDefaultToolkit ().getScreenSize ();
		if (! isPasswordRequired ()) {
			// Borderless window with no close control, used while no prompt is needed.
			splashScreen = new javax.swing.JWindow ();
			splashScreen.setContentPane (this);
			splashScreen.pack ();
			splashScreen.setLocation ((screensize.width - splashScreen.getSize ().width) / 2,
				(screensize.height - splashScreen.getSize ().height) / 2);
			splashScreen.show ();
		} else {
			// A decorated frame is used when a password is needed so the user can close it and
			// leave.
			splashScreenDialog = new javax.swing.JFrame ();
			splashScreenDialog.addWindowListener (new java.awt.event.WindowAdapter () {
				public void windowOpened (java.awt.event.WindowEvent evt) {
					// Calls setMode again once the frame is open so the current card's field gets
					// focus now that it can.
					setMode (mode);
				}

				// Closing after a valid password only closes the frame; before that it runs the
				// shutdown action and exits the JVM.
				public void windowClosing (java.awt.event.WindowEvent evt) {
					// Only allow close action before valid password.  This allows the dialog to close
					// after the user enters the password, but prohibits closure before.
					if (! isValidPassword ()) {
						// Run the shutdown action if one has been set.
						if (shutdownAction != null) {
							shutdownAction.run ();
						}
						// Close abruptly.
						System.exit (0);
					}
				}
			});
			splashScreenDialog.setResizable (false);
			splashScreenDialog.setTitle ("CLI*manager Startup");
			// The icon is loaded from the classpath; this line fails if the resource is absent
			// because getResource returns null.
			splashScreenDialog.setIconImage (new javax.swing.ImageIcon (getClass ().getResource ("/garrovo/images/icon16.gif")).getImage ());
			splashScreenDialog.setContentPane (this);
			splashScreenDialog.pack ();
			splashScreenDialog.setLocation ((screensize.width - splashScreenDialog.getSize ().width) / 2,
				(screensize.height - splashScreenDialog.getSize ().height) / 2);
			splashScreenDialog.show ();
			splashScreenDialog.toFront ();
		}
	}

	public void hideBanner () {
		// Each window is disposed and its field cleared, so a second call finds both null and does
		// nothing.
		if (splashScreen != null) {
			splashScreen.hide ();
			splashScreen.dispose ();
			splashScreen = null;
		}
		if (splashScreenDialog != null) {
			splashScreenDialog.hide ();
			splashScreenDialog.dispose ();
			splashScreenDialog = null;
		}
	}

	/**
	 * Runs only from the frame's close handler before a valid password; the Exit buttons call
	 * System.exit without it.
	 */
	public void setShutdownAction (Runnable r) {
		shutdownAction = r;
	}

	public void setMode (int mode) {
		// The mode is stored before the switch, so a value outside the six constants changes the
		// mode without changing the card.
		this.mode = mode;
		Object o;
		switch (mode) {
			case LOGIN:
				((java.awt.CardLayout) bottomPanel.getLayout ()).show (bottomPanel, "login");
				passwordField.grabFocus ();
				break;
			case RESET:
				// The reset card's name field is read-only and is filled here from the combo
				// selection, or emptied when nothing is selected.
				if ((o = usernameComboBox.getSelectedItem ()) != null) {
					resetUsernameField.setText (o.toString ());
				} else {
					resetUsernameField.setText ("");
				}
				((java.awt.CardLayout) bottomPanel.getLayout ()).show (bottomPanel, "reset");
				resetPasswordField.grabFocus ();
				break;
			case NEWUSER:
				((java.awt.CardLayout) bottomPanel.getLayout ()).show (bottomPanel, "newuser");
				newUsernameField.grabFocus ();
				break;
			case INITIALUSER:
				((java.awt.CardLayout) bottomPanel.getLayout ()).show (bottomPanel, "initialuser");
				initialUsernameField.grabFocus ();
				break;
			case PASSNOUSER:
				((java.awt.CardLayout) bottomPanel.getLayout ()).show (bottomPanel, "passnouser");
				passnouserUserField.grabFocus ();
				break;
			case MODECHOOSER:
				((java.awt.CardLayout) bottomPanel.getLayout ()).show (bottomPanel, "modechooser");
				break;
		}
	}

	public java.util.prefs.Preferences getUserPreferences () {
		// Uses the override name when set, otherwise the current card's field.
		String username = getUsername ();
		if (username == null) {
			return null;
		}
		// Always looks under the "users" child of this class's package node.
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage (getClass ());
		java.util.prefs.Preferences usersNode = prefs.node ("users");
		java.util.prefs.Preferences userNode;
		// Lookups clear the flag, so checkPassword starts from false each time it finds a
		// username.
		validPassword = false;
		try {
			String[] userNodeNames = usersNode.childrenNames ();
			for (int i = 0; i < userNodeNames.length; i++) {
				userNode = usersNode.node (userNodeNames[i]);
				// Case-insensitive and first-match: with nodes user0 = "Bob" and user1 = "bob",
				// asking for "BOB" returns user0 if childrenNames lists it first.
				if (username.equalsIgnoreCase (userNode.get ("username", null))) {
					return userNode;
				}
			}
		} catch (java.util.prefs.BackingStoreException e) {
			// A storage failure is reported the same way as an unknown user.
			return null;
		}
		return null;
	}

	public boolean checkPassword () {
		// getPassword returns the override array or a fresh copy from the current card's field.
		char[] password = getPassword ();
		boolean returnvalue = checkPassword (password);
		// Overwrites the returned array with '*' once the check is done.
		java.util.Arrays.fill (password, '*');
		return returnvalue;
	}

	public boolean checkPassword (char[] password) {
		try {
			// Check if a blank password has been passed in.  If so, set the value to the
			// static encryption password.
			if (password == null || password.length == 0) {
				// An empty or missing password is tested as the static password, so a user created
				// with that key signs in from an empty field.
				password = AddressBook.staticpassword;
			}

			// Validate the password.  First, check for an already configured password.
			java.util.prefs.Preferences userPreferences = getUserPreferences ();
			if (userPreferences != null) {
				// Now check for the user's lockcheck.
				byte[] lockcheck = userPreferences.getByteArray ("lockcheck", null);
				if (lockcheck != null) {
					// Try to decrypt the known clear text.
					try {
						// Decrypting alone is not taken as proof; the output must equal the fixed
						// check phrase byte for byte, with both sides from getBytes in the
						// platform charset.
						if (Arrays.equals (decrypt (password, lockcheck), "CLI*manager lock check".getBytes ())) {
							validPassword = true;
						}
					} catch (javax.crypto.IllegalBlockSizeException e) {
					} catch (javax.crypto.BadPaddingException e) {
					}
				}
			}
		} catch (NullPointerException e) {
			// Treat a missing username or value as an invalid password.
			validPassword = false;
		}

		// Return the status.
		return validPassword;
	}

	public static String getDefaultUsername () {
		// Uses the GarroVo class's package node, while the rest of this class uses its own class's
		// package node.
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage (GarroVo.class);
		// Order of choice: the saved "defaultuser" key, then the first child node's username, then
		// the OS account name.
		String defaultUsername = prefs.get ("defaultuser", null);
		if (defaultUsername == null) {
			// If the default user is not set, then just set the first user in the preferences.
			java.util.prefs.Preferences usersNode = prefs.node ("users");
			java.util.prefs.Preferences userNode;
			try {
				// childrenNames order is whatever the preferences store returns, not the sorted
				// order used for the combo box.
				String[] children = usersNode.childrenNames ();
				if (children.length > 0) {
					userNode = usersNode.node (children[0]);
					defaultUsername = userNode.get ("username", null);
				}
			} catch (java.util.prefs.BackingStoreException e) {
			}
		}
		if (defaultUsername == null) {
			// The result is not null unless the "user.name" property is absent.
			defaultUsername = System.getProperty ("user.name");
		}
		return defaultUsername;
	}

	public void setDefaultUsername () {
		// Saves whatever name the current card or override gives, so call it while the card used
		// for sign-in is still showing.
		String username = getUsername ();
		if (username != null) {
			setDefaultUsername (username);
		}
	}
	public static void setDefaultUsername (String username) {
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage (GarroVo.class);
		// Written to the same node that getDefaultUsername reads on the next start.
		prefs.put ("defaultuser", username);
	}

	public String getUsername () {
		// First, check for an overridden username.  This is set when no password prompt is required.
		if (overrideusername != null) {
			return overrideusername;
		}

		// Return the proper field based on the current mode.
		switch (mode) {
			case LOGIN:
				// Cast is needed because the combo model is untyped; all entries added to it are
				// Strings.
				return (String) usernameComboBox.getSelectedItem ();
			case RESET:
				return resetUsernameField.getText ();
			case NEWUSER:
				return newUsernameField.getText ();
			case INITIALUSER:
				return initialUsernameField.getText ();
			case PASSNOUSER:
				return passnouserUserField.getText ();
			case MODECHOOSER:
				// The mode chooser has no username field, so callers get null here.
				return null;
		}
		return null;
	}

	public char[] getPassword () {
		// First, check for an overridden password.
		if (overridepassword != null) {
			// Returns the shared array itself; a caller that overwrites it changes the override.
			return overridepassword;
		}

		// Return the proper field based on the current mode.
		switch (mode) {
			case LOGIN:
				// JPasswordField.getPassword returns a new array on each call, so each caller can
				// clear its copy without affecting the field.
				return passwordField.getPassword ();
			case RESET:
				return resetPasswordField.getPassword ();
			case NEWUSER:
				return newPasswordField.getPassword ();
			case INITIALUSER:
				return initialPasswordField.getPassword ();
			case PASSNOUSER:
				return passnouserPasswordField.getPassword ();
			case MODECHOOSER:
				return null;
		}
		return null;
	}

	public byte[] encrypt (char[] password, byte[] cleartext) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
		// AddressBook.buildCipher turns the password into a cipher for the given direction; a
		// wrong key on decrypt usually surfaces as BadPaddingException, which callers treat as
		// failure.
		javax.crypto.Cipher pbeCipher = AddressBook.buildCipher (javax.crypto.Cipher.ENCRYPT_MODE, password);
		return pbeCipher.doFinal (cleartext);
	}

	private byte[] decrypt (char[] password, byte[] ciphertext) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
		javax.crypto.Cipher pbeCipher = AddressBook.buildCipher (javax.crypto.Cipher.DECRYPT_MODE, password);
		return pbeCipher.doFinal (ciphertext);
	}

	public void setVersion (String version) {
		// Replaces the placeholder text set in initComponents.
		versionLabel.setText ("Version " + version);
	}

	public void setStatusMessage (String status) {
		// Update this asynchronously due to the fact that it may be set from a thread
		// other the event thread.
		javax.swing.SwingUtilities.invokeLater (new ArgRunnable (status) {
			public void run () {
				statusLabel.setText (getString ());
				// Post-increment: the first message sets 0 and the fourth sets 3, the maximum, so
				// the bar only fills on the fourth call.
				progressBar.setValue (progress++);
				// The bar is hidden until the first status message arrives.
				progressBar.setVisible (true);
			}
		});
	}

	public boolean isPasswordRequired () {
		return passwordRequired;
	}

	public boolean isValidPassword () {
		return validPassword;
	}

	public char[] waitForPassword () {
		// This queues a status update, so it also advances the progress bar by one.
		setStatusMessage ("Waiting for Password");
		// Blocks the calling thread, checking every 50 ms; called on the event thread it never
		// returns, because the handlers that set the flag also run there.
		while (! validPassword) {
			try {
				// An interrupt is ignored and the loop keeps waiting.
				Thread.sleep (50);
			} catch (InterruptedException e) {
			}
		}
		// Read after the flag flips, so it comes from the card that succeeded: the reset card
		// returns the new password, and the mode chooser returns null unless an override is set.
		char[] password = getPassword ();
		// An empty password becomes null, so callers cannot tell an empty field from the mode
		// chooser.
		if (password != null && password.length == 0) password = null;
		return password;
	}

	public void checkFields () {
		Object username = usernameComboBox.getSelectedItem ();
		char[] password = passwordField.getPassword ();
		// OK needs a non-blank user and a non-empty password; Reset needs only the user, so a
		// forgotten password can still be reset.
		okButton.setEnabled (username != null && username.toString ().trim ().length () > 0 && password.length > 0);
		resetButton.setEnabled (username != null && username.toString ().trim ().length () > 0);

		// Clear the text if necessary.
		if (passwordField.getSelectionStart () != 0) loginStatusLabel.setText ("");

		// Set this as the default.
		try { getRootPane ().setDefaultButton (okButton); } catch (NullPointerException e) {}

		// Clear the password from memory.
		Arrays.fill (password, '*');
	}

	public void checkResetFields () {
		char[] password = resetPasswordField.getPassword ();
		char[] password2 = resetPasswordField2.getPassword ();
		// Reset needs a name, at least 8 characters and an identical confirmation; "secret12"
		// against "secret13" keeps the button off.
		resetOkButton.setEnabled (resetUsernameField.getText ().length () > 0 && password.length >= 8 && Arrays.equals (password, password2));

		// Set this as the default button.
		getRootPane ().setDefaultButton (resetOkButton);

		// Clear the passwords from memory.
		Arrays.fill (password, '*');
		Arrays.fill (password2, '*');
	}

	public void checkNewUserFields () {
		String username = newUsernameField.getText ();
		char[] password = newPasswordField.getPassword ();
		char[] password2 = newPasswordField2.getPassword ();
		// The name must be non-blank after trimming and not already taken in any letter case, so
		// "Bob " is refused when "bob" exists.
		newuserOkButton.setEnabled (username.trim ().length () > 0 && ! usernameExists (username) && password.length >= 8 && Arrays.equals (password, password2));

		// Set this as the default button.
		getRootPane ().setDefaultButton (newuserOkButton);

		// Clear the passwords from memory.
		Arrays.fill (password, '*');
		Arrays.fill (password2, '*');
	}

	public void checkInitialUserFields () {
		String username = initialUsernameField.getText ();
		char[] password = initialPasswordField.getPassword ();
		char[] password2 = initialPasswordField2.getPassword ();
		// Same rules as the new-user card: a free non-blank name, at least 8 characters and a
		// matching confirmation.
		initialuserOkButton.setEnabled (username.trim ().length () > 0 && password.length >= 8 && ! usernameExists (username) && Arrays.equals (password, password2));

		// Set this as the default button.
		try { getRootPane ().setDefaultButton (initialuserOkButton); } catch (NullPointerException e) {}

		// Clear the passwords from memory.
		Arrays.fill (password, '*');
		Arrays.fill (password2, '*');
	}

	public void checkPassNoUserFields () {
		String username = passnouserUserField.getText ();
		char[] password = passnouserPasswordField.getPassword ();
		// No length minimum here because this card asks for the password already protecting the
		// root data, not a new one.
		passnouserOkButton.setEnabled (username.trim ().length () > 0 && password.length > 0 && ! usernameExists (username));

		// Clear the text if necessary.
		if (passnouserPasswordField.getSelectionStart () != 0) passnouserStatusLabel.setText ("");

		// Set this as the default button.
		try { getRootPane ().setDefaultButton (passnouserOkButton); } catch (NullPointerException e) {}

		// Clear the password from memory.
		Arrays.fill (password, '*');
	}

	public boolean usernameExists (String username) {
		// Only the input is trimmed; stored names are compared as saved, ignoring case, and a null
		// argument throws.
		username = username.trim ();
		for (int i = 0; i < usernames.length; i++) {
			if (username.equalsIgnoreCase (usernames[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets the password encryption key saved in the user's preferences.  Also removes
	 * the stored password from all of the user's book nodes.
	 */
	public void resetStoredPasswordEncryptionKey (char[] key) {
		if (key == null) {
			return;
		}
		// Resolves the user from the current card, which in reset mode is the read-only field
		// copied from the combo selection.
		java.util.prefs.Preferences userPreferences = getUserPreferences ();
		if (userPreferences == null) {
			return;
		}
		// node creates "books" if absent, so a user without books gets an empty child list.
		java.util.prefs.Preferences bookNode = userPreferences.node ("books");
		try {
			// Get the book nodes and clear their passwords.
			String[] books = bookNode.childrenNames ();
			java.util.prefs.Preferences bookChild;
			for (int i = 0; i < books.length; i++) {
				bookChild = bookNode.node (books[i]);
				// Each book's stored password was encrypted under the old key and could not be
				// read under the new one, so it is dropped.
				bookChild.remove ("password");
			}

			// Write a lock check to confirm the password later.
			userPreferences.putByteArray ("lockcheck", encrypt (key, "CLI*manager lock check".getBytes ()));
		} catch (java.util.prefs.BackingStoreException e) {
			// Failures are printed and the method returns normally, so the caller still treats the
			// reset as done.
			e.printStackTrace ();
		} catch (javax.crypto.BadPaddingException e) {
			e.printStackTrace ();
		} catch (javax.crypto.IllegalBlockSizeException e) {
			e.printStackTrace ();
		}
		return;
	}

	public boolean createUser (String username, char[] password) {
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage (getClass ());
		java.util.prefs.Preferences usersNode = prefs.node ("users");
		boolean success = false;
		try {
			java.util.prefs.Preferences userNode = null;
			int usernumber = 0;
			// The list is read once; the loop below only searches it and never rereads the store.
			String[] userNodeNames = usersNode.childrenNames ();
			// Find a node that can be set.
			while (userNode == null) {
				boolean alreadyexists = false;
				for (int i = 0; i < userNodeNames.length; i++) {
					if (userNodeNames[i].equals ("user" + usernumber)) {
						alreadyexists = true;
						break;
					}
				}
				if (! alreadyexists) {
					userNode = usersNode.node ("user" + usernumber);
				} else {
					usernumber++;
				}
			}

			// Set the values.
			userNode.put ("username", username);
			// The same check phrase that checkPassword compares against is encrypted under the new
			// password.
			userNode.putByteArray ("lockcheck", encrypt (password, "CLI*manager lock check".getBytes ()));
			// Success is set once both values are in place; flush and sync then write the node to
			// the backing store.
			success = true;
			userNode.flush ();
			userNode.sync ();
		} catch (java.util.prefs.BackingStoreException e) {
		} catch (javax.crypto.BadPaddingException e) {
		} catch (javax.crypto.IllegalBlockSizeException e) {
		}
		return success;
	}

	/**
	 * Imports settings from the old style root preferences into the current user's preferences.
	 */
	private void importOldPreferences (char[] oldpassword) {
		// Source is the GarroVo package node; the destination comes from the current username, so
		// createUser must have run first.
		java.util.prefs.Preferences rootPreferences = java.util.prefs.Preferences.userNodeForPackage (GarroVo.class);
		// The new key comes from getPassword inside the recursive call, so it is whatever the
		// current card or override supplies.
		importOldPreferences (rootPreferences, getUserPreferences (), oldpassword);

		// Flush the preferences.
		try {
			// Flushing the root pushes out the removals and moves the recursive walk made.
			rootPreferences.flush ();
			rootPreferences.sync ();
		} catch (java.util.prefs.BackingStoreException e) {
		}
	}

	// Recursively moves keys and child nodes, re-encrypting password entries.
	private void importOldPreferences (java.util.prefs.Preferences source, java.util.prefs.Preferences destination, char[] oldpassword) {
		// Transfer the keys.
		try {
			// Keys and child nodes are handled in two separate passes, each with its own catch, so
			// a failure reading keys still lets children move.
			String[] keys = source.keys ();
			String value;
			for (int i = 0; i < keys.length; i++) {
				// Every value is first read as a string; the password entry is read again as bytes
				// below.
				value = source.get (keys[i], null);
				if (value != null) {
					// If a password has been found, reencrypt it.
					if (keys[i].equals ("password")) {
						try {
							char[] newpassword = getPassword ();
							// getByteArray decodes the stored string into ciphertext; if that
							// fails it returns the given default of null.
							byte[] ciphertext = source.getByteArray (keys[i], null);
							byte[] cleartext = decrypt (oldpassword, ciphertext);
							byte[] newciphertext = encrypt (newpassword, cleartext);
							destination.putByteArray (keys[i], newciphertext);
							// The plain bytes are zeroed once the new ciphertext is stored.
							java.util.Arrays.fill (cleartext, (byte) 0);
							// The static password array is shared, so it is compared by identity
							// and left unchanged; any other array is a copy and is overwritten.
							if (newpassword != AddressBook.staticpassword) {
								java.util.Arrays.fill (newpassword, '*');
							}
						} catch (javax.crypto.IllegalBlockSizeException e) {
							e.printStackTrace ();
						} catch (javax.crypto.BadPaddingException e) {
							e.printStackTrace ();
						}
					} else if (keys[i].equals ("lockcheck") || keys[i].equals ("multipleinstancecheck")) {
						// Ignore these.
					} else {
						// All other keys are copied as strings.
						destination.put (keys[i], value);
					}
					// Remove the value.
					if (! keys[i].equals ("multipleinstancecheck")) {
						source.remove (keys[i]);
					}
				}
			}
		} catch (java.util.prefs.BackingStoreException e) {
		}

		// Transfer the children.
		try {
			String[] children = source.childrenNames ();
			java.util.prefs.Preferences sourceNode;
			java.util.prefs.Preferences newNode;
			for (int i = 0; i < children.length; i++) {
				// The "users" child holds the accounts themselves; walking it would copy every
				// user into this one and then delete them.
				if (children[i].equals ("users")) {
				} else {
					// Walk down for any node other than the users node.
					sourceNode = source.node (children[i]);
					newNode = destination.node (children[i]);
					importOldPreferences (sourceNode, newNode, oldpassword);
					// Removed only after its contents have been copied, depth-first, so the root
					// ends up without the migrated children.
					sourceNode.removeNode ();
				}
			}
		} catch (java.util.prefs.BackingStoreException e) {
		}
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		modeButtonGroup = new javax.swing.ButtonGroup();
		jPanel1 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		jPanel3 = new javax.swing.JPanel();
		versionLabel = new javax.swing.JLabel();
		statusLabel = new javax.swing.JLabel();
		jPanel12 = new javax.swing.JPanel();
		progressBar = new javax.swing.JProgressBar();
		// Holds the six cards in a CardLayout; card names here must match those shown by setMode.
		bottomPanel = new javax.swing.JPanel();
		passwordPanel = new javax.swing.JPanel();
		jTextArea11 = new javax.swing.JTextArea();
		jPanel8 = new javax.swing.JPanel();
		jLabel2 = new javax.swing.JLabel();
		jLabel21 = new javax.swing.JLabel();
		jPanel9 = new javax.swing.JPanel();
		jPanel11 = new javax.swing.JPanel();
		usernameComboBox = new javax.swing.JComboBox();
		passwordField = new javax.swing.JPasswordField();
		jPanel4 = new javax.swing.JPanel();
		jPanel2 = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();
		jSeparator1 = new javax.swing.JSeparator();
		resetButton = new javax.swing.JButton();
		jSeparator11 = new javax.swing.JSeparator();
		newButton = new javax.swing.JButton();
		jSeparator12 = new javax.swing.JSeparator();
		exitButton = new javax.swing.JButton();
		loginStatusLabel = new javax.swing.JLabel();
		resetPanel = new javax.swing.JPanel();
		jTextArea1 = new javax.swing.JTextArea();
		jPanel5 = new javax.swing.JPanel();
		jLabel31 = new javax.swing.JLabel();
		jLabel3 = new javax.swing.JLabel();
		jPanel51 = new javax.swing.JPanel();
		resetUsernameField = new javax.swing.JTextField();
		jPanel10 = new javax.swing.JPanel();
		resetPasswordField = new javax.swing.JPasswordField();
		jLabel5 = new javax.swing.JLabel();
		resetPasswordField2 = new javax.swing.JPasswordField();
		jPanel7 = new javax.swing.JPanel();
		jPanel6 = new javax.swing.JPanel();
		resetOkButton = new javax.swing.JButton();
		jSeparator2 = new javax.swing.JSeparator();
		resetCancelButton = new javax.swing.JButton();
		resetStatusLabel = new javax.swing.JLabel();
		newuserPanel = new javax.swing.JPanel();
		jTextArea12 = new javax.swing.JTextArea();
		jPanel52 = new javax.swing.JPanel();
		jLabel311 = new javax.swing.JLabel();
		jLabel32 = new javax.swing.JLabel();
		jPanel511 = new javax.swing.JPanel();
		newUsernameField = new javax.swing.JTextField();
		jPanel101 = new javax.swing.JPanel();
		newPasswordField = new javax.swing.JPasswordField();
		jLabel51 = new javax.swing.JLabel();
		newPasswordField2 = new javax.swing.JPasswordField();
		jPanel71 = new javax.swing.JPanel();
		jPanel61 = new javax.swing.JPanel();
		newuserOkButton = new javax.swing.JButton();
		jSeparator21 = new javax.swing.JSeparator();
		newuserCancelButton = new javax.swing.JButton();
		newuserStatusLabel = new javax.swing.JLabel();
		initialuserPanel = new javax.swing.JPanel();
		jTextArea121 = new javax.swing.JTextArea();
		jPanel521 = new javax.swing.JPanel();
		jLabel3111 = new javax.swing.JLabel();
		jLabel321 = new javax.swing.JLabel();
		jPanel5111 = new javax.swing.JPanel();
		initialUsernameField = new javax.swing.JTextField();
		jPanel1011 = new javax.swing.JPanel();
		initialPasswordField = new javax.swing.JPasswordField();
		jLabel511 = new javax.swing.JLabel();
		initialPasswordField2 = new javax.swing.JPasswordField();
		jPanel711 = new javax.swing.JPanel();
		jPanel611 = new javax.swing.JPanel();
		initialuserOkButton = new javax.swing.JButton();
		jSeparator211 = new javax.swing.JSeparator();
		initialuserExitButton = new javax.swing.JButton();
		initialStatusLabel = new javax.swing.JLabel();
		passnouserPanel = new javax.swing.JPanel();
		jTextArea111 = new javax.swing.JTextArea();
		jPanel81 = new javax.swing.JPanel();
		jLabel22 = new javax.swing.JLabel();
		jLabel211 = new javax.swing.JLabel();
		jPanel91 = new javax.swing.JPanel();
		jPanel111 = new javax.swing.JPanel();
		passnouserUserField = new javax.swing.JTextField();
		passnouserPasswordField = new javax.swing.JPasswordField();
		jPanel41 = new javax.swing.JPanel();
		jPanel21 = new javax.swing.JPanel();
		passnouserOkButton = new javax.swing.JButton();
		jSeparator13 = new javax.swing.JSeparator();
		passnouserNewButton = new javax.swing.JButton();
		jSeparator121 = new javax.swing.JSeparator();
		passnouserExitButton = new javax.swing.JButton();
		passnouserStatusLabel = new javax.swing.JLabel();
		modePanelPanel1 = new javax.swing.JPanel();
		jTextArea1111 = new javax.swing.JTextArea();
		jPanel811 = new javax.swing.JPanel();
		singleUserRadioButton = new javax.swing.JRadioButton();
		multipleUsersRadioButton = new javax.swing.JRadioButton();
		jPanel411 = new javax.swing.JPanel();
		jPanel211 = new javax.swing.JPanel();
		modeOkButton = new javax.swing.JButton();
		jSeparator131 = new javax.swing.JSeparator();
		modeExitButton = new javax.swing.JButton();
		passnouserStatusLabel1 = new javax.swing.JLabel();

		setLayout(new java.awt.BorderLayout());

		setBackground(java.awt.Color.black);
		setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.darkGray));
		jPanel1.setLayout(new java.awt.BorderLayout());

		jPanel1.setOpaque(false);
		jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		// The splash image comes from the classpath; this fails if the resource is missing.
		jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/splash.gif")));
		jPanel1.add(jLabel1, java.awt.BorderLayout.NORTH);

		jPanel3.setLayout(new java.awt.BorderLayout(10, 0));

		jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 0, 10));
		jPanel3.setOpaque(false);
		versionLabel.setFont(new java.awt.Font("Dialog", 1, 14));
		versionLabel.setForeground(java.awt.Color.white);
		versionLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		// Placeholder text that setVersion replaces.
		versionLabel.setText("Version 3.1b17");
		jPanel3.add(versionLabel, java.awt.BorderLayout.WEST);

		statusLabel.setFont(new java.awt.Font("Dialog", 0, 12));
		statusLabel.setForeground(java.awt.Color.white);
		statusLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		// Placeholder text that the constructor replaces with "Initializing" at once.
		statusLabel.setText("abc123");
		jPanel3.add(statusLabel, java.awt.BorderLayout.CENTER);

		jPanel12.setLayout(new java.awt.BorderLayout());

		jPanel12.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 0, 4, 0));
		jPanel12.setOpaque(false);
		progressBar.setFocusable(false);
		progressBar.setPreferredSize(new java.awt.Dimension(54, 10));
		progressBar.setRequestFocusEnabled(false);
		// Hidden until setStatusMessage first shows it.
		progressBar.setVisible(false);
		jPanel12.add(progressBar, java.awt.BorderLayout.EAST);

		jPanel3.add(jPanel12, java.awt.BorderLayout.EAST);

		jPanel1.add(jPanel3, java.awt.BorderLayout.SOUTH);

		add(jPanel1, java.awt.BorderLayout.CENTER);

		// CardLayout shows the first card added, the login card, until setMode picks another.
		bottomPanel.setLayout(new java.awt.CardLayout());

		passwordPanel.setLayout(new java.awt.BorderLayout(5, 5));

		passwordPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 5, 10));
		jTextArea11.setBackground(java.awt.Color.gray);
		jTextArea11.setEditable(false);
		jTextArea11.setForeground(java.awt.Color.white);
		jTextArea11.setLineWrap(true);
		jTextArea11.setText("Sign in to unlock your CLI*manager settings and address books.");
		jTextArea11.setWrapStyleWord(true);
		jTextArea11.setMargin(new java.awt.Insets(5, 5, 5, 5));
		passwordPanel.add(jTextArea11, java.awt.BorderLayout.NORTH);

		jPanel8.setLayout(new java.awt.GridLayout(2, 0, 0, 4));

		jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel2.setText("CLI*manager User:");
		jPanel8.add(jLabel2);

		jLabel21.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel21.setText("Password:");
		jPanel8.add(jLabel21);

		passwordPanel.add(jPanel8, java.awt.BorderLayout.WEST);

		jPanel9.setLayout(new java.awt.GridLayout(2, 0, 0, 4));

		jPanel11.setLayout(new java.awt.BorderLayout(5, 0));

		// Selecting a user re-runs checkFields so the OK and Reset buttons follow the selection.
		usernameComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				usernameComboBoxActionPerformed(evt);
			}
		});
		usernameComboBox.addInputMethodListener(new java.awt.event.InputMethodListener() {
			public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
			}
			public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
				usernameComboBoxCaretPositionChanged(evt);
			}
		});

		jPanel11.add(usernameComboBox, java.awt.BorderLayout.CENTER);

		jPanel9.add(jPanel11);

		// Enter in the password field runs the OK handler even while OK is disabled; an empty
		// field is then checked as the static password.
		passwordField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				passwordFieldActionPerformed(evt);
			}
		});
		// Every caret move re-runs checkFields, so the buttons track each keystroke.
		passwordField.addCaretListener(new javax.swing.event.CaretListener() {
			public void caretUpdate(javax.swing.event.CaretEvent evt) {
				passwordFieldCaretUpdate(evt);
			}
		});

		jPanel9.add(passwordField);

		passwordPanel.add(jPanel9, java.awt.BorderLayout.CENTER);

		jPanel4.setLayout(new java.awt.BorderLayout());

		jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 5));

		okButton.setText("OK");
		// Clicking the button does not move focus out of the password field.
		okButton.setRequestFocusEnabled(false);
		// Disabled until checkFields sees a user and a password.
		okButton.setEnabled(false);
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		jPanel2.add(okButton);

		jSeparator1.setPreferredSize(new java.awt.Dimension(5, 0));
		jPanel2.add(jSeparator1);

		resetButton.setText("Reset");
		resetButton.setRequestFocusEnabled(false);
		// Disabled until a user is selected.
		resetButton.setEnabled(false);
		resetButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				resetButtonActionPerformed(evt);
			}
		});

		jPanel2.add(resetButton);

		jSeparator11.setPreferredSize(new java.awt.Dimension(5, 0));
		jPanel2.add(jSeparator11);

		newButton.setText("New");
		newButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				newButtonActionPerformed(evt);
			}
		});

		jPanel2.add(newButton);

		jSeparator12.setPreferredSize(new java.awt.Dimension(5, 0));
		jPanel2.add(jSeparator12);

		exitButton.setText("Exit");
		exitButton.setRequestFocusEnabled(false);
		exitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exitButtonActionPerformed(evt);
			}
		});

		jPanel2.add(exitButton);

		jPanel4.add(jPanel2, java.awt.BorderLayout.CENTER);

		jPanel4.add(loginStatusLabel, java.awt.BorderLayout.WEST);

		passwordPanel.add(jPanel4, java.awt.BorderLayout.SOUTH);

		// The login card; setMode(LOGIN) shows it by this name.
		bottomPanel.add(passwordPanel, "login");

		resetPanel.setLayout(new java.awt.BorderLayout(5, 5));

		resetPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 5, 10));
		resetPanel.setVisible(false);
		jTextArea1.setBackground(java.awt.Color.gray);
		jTextArea1.setEditable(false);
		jTextArea1.setForeground(java.awt.Color.white);
		jTextArea1.setLineWrap(true);
		jTextArea1.setText("NOTE: Resetting the password will clear your cached book passwords.");
		jTextArea1.setWrapStyleWord(true);
		jTextArea1.setMargin(new java.awt.Insets(5, 5, 5, 5));
		resetPanel.add(jTextArea1, java.awt.BorderLayout.NORTH);

		jPanel5.setLayout(new java.awt.GridLayout(2, 0, 0, 4));

		jLabel31.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel31.setText("CLI*manager User:");
		jPanel5.add(jLabel31);

		jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel3.setText("New Password:");
		jPanel5.add(jLabel3);

		resetPanel.add(jPanel5, java.awt.BorderLayout.WEST);

		jPanel51.setLayout(new java.awt.GridLayout(2, 0, 0, 4));

		// Read-only because setMode(RESET) fills it from the login card's selection.
		resetUsernameField.setEditable(false);
		jPanel51.add(resetUsernameField);

		jPanel10.setLayout(new java.awt.GridBagLayout());

		// Both reset fields re-run checkResetFields on each caret move to keep the Reset button in
		// step.
		resetPasswordField.addCaretListener(new javax.swing.event.CaretListener() {
			public void caretUpdate(javax.swing.event.CaretEvent evt) {
				resetCaretUpdate(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 100.0;
		gridBagConstraints1.weighty = 100.0;
		jPanel10.add(resetPasswordField, gridBagConstraints1);

		jLabel5.setText("Confirm:");
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 5);
		jPanel10.add(jLabel5, gridBagConstraints1);

		resetPasswordField2.addCaretListener(new javax.swing.event.CaretListener() {
			public void caretUpdate(javax.swing.event.CaretEvent evt) {
				resetCaretUpdate(evt);
			}
		});

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 100.0;
		jPanel10.add(resetPasswordField2, gridBagConstraints1);

		jPanel51.add(jPanel10);

		resetPanel.add(jPanel51, java.awt.BorderLayout.CENTER);

		jPanel7.setLayout(new java.awt.BorderLayout());

		jPanel6.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 5));

		resetOkButton.setText("Reset");
		resetOkButton.setRequestFocusEnabled(false);
		// Disabled until checkResetFields sees a name and two matching passwords of at least 8
		// characters.
		resetOkButton.setEnabled(false);
		resetOkButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				resetOkButtonActionPerformed(evt);
			}
		});

		jPanel6.add(resetOkButton);

		jSeparator2.setPreferredSize(new java.awt.Dimension(5, 0));
		jPanel6.add(jSeparator2);

		resetCancelButton.setText("Cancel");
		resetCancelButton.setRequestFocusEnabled(false);
		resetCancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				resetCancelButtonActionPerformed(evt);
			}
		});

		jPanel6.add(resetCancelButton);

		jPanel7.add(jPanel6, java.awt.BorderLayout.EAST);

		// The 8-character rule stated here is the one the check methods enforce.
		resetStatusLabel.setText("(Passwords must be at least 8 characters.)");
		jPanel7.add(resetStatusLabel, java.awt.BorderLayout.CENTER);

		resetPanel.add(jPanel7, java.awt.BorderLayout.SOUTH);

		bottomPanel.add(resetPanel, "reset");

		newuserPanel.setLayout(new java.awt.BorderLayout(5, 5));

		newuserPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 5, 10));
		resetPanel.setVisible(false);
		jTextArea12.setBackground(java.awt.Color.gray);
		jTextArea12.setEditable(false);
		jTextArea12.setForeground(java.awt.Color.white);
		jTextArea12.setLineWrap(true);
		jTextArea12.setText("This will create a new CLI*manager user with default settings.");
		jTextArea12.setWrapStyleWord(true);
		jTextArea12.setMargin(new java.awt.Insets(5, 5, 5, 5));
		newuserPanel.add(jTextArea12, java.awt.BorderLayout.NORTH);

		jPanel52.setLayout(new java.awt.GridLayout(2, 0, 0, 4));

		jLabel311.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel311.setText("CLI*manager User:");
		jPanel52.add(jLabel311);

		jLabel32.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel32.setText("New Password:");
		jPanel52.add(jLabel32);

		newuserPanel.add(jPanel52, java.awt.BorderLayout.WEST);

		jPanel511.setLayout(new java.awt.GridLayout(2, 0, 0, 4));

		// All three new-user fields call newuserCaretUpdate, so any edit re-runs
		// checkNewUserFields.
		newUsernameField.addCaretListener(new javax.swing.event.CaretListener() {
			public void caretUpdate(javax.swing.event.CaretEvent evt) {
				newuserCaretUpdate(evt);
			}
		});

		jPanel511.add(newUsernameField);

		jPanel101.setLayout(new java.awt.GridBagLayout());

		newPasswordField.addCaretListener(new javax.swing.event.CaretListener() {
			public void caretUpdate(javax.swing.event.CaretEvent evt) {
				newuserCaretUpdate(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints2;
		gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints2.weightx = 100.0;
		gridBagConstraints2.weighty = 100.0;
		jPanel101.add(newPasswordField, gridBagConstraints2);

		jLabel51.setText("Confirm:");
		gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.insets = new java.awt.Insets(0, 5, 0, 5);
		jPanel101.add(jLabel51, gridBagConstraints2);

		newPasswordField2.addCaretListener(new javax.swing.event.CaretListener() {
			public void caretUpdate(javax.swing.event.CaretEvent evt) {
				newuserCaretUpdate(evt);
			}
		});

		gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints2.weightx = 100.0;
		jPanel101.add(newPasswordField2, gridBagConstraints2);

		jPanel511.add(jPanel101);

		newuserPanel.add(jPanel511, java.awt.BorderLayout.CENTER);

		jPanel71.setLayout(new java.awt.BorderLayout());

		jPanel61.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 5));

		newuserOkButton.setText("OK");
		newuserOkButton.setRequestFocusEnabled(false);
		// Disabled until checkNewUserFields passes.
		newuserOkButton.setEnabled(false);
		newuserOkButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				newuserOkButtonActionPerformed(evt);
			}
		});

		jPanel61.add(newuserOkButton);

		jSeparator21.setPreferredSize(new java.awt.Dimension(5, 0));
		jPanel61.add(jSeparator21);

		newuserCancelButton.setText("Cancel");
		newuserCancelButton.setRequestFocusEnabled(false);
		newuserCancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				newuserCancelButtonActionPerformed(evt);
			}
		});

		jPanel61.add(newuserCancelButton);

		jPanel71.add(jPanel61, java.awt.BorderLayout.EAST);

		newuserStatusLabel.setText("(Passwords must be at least 8 characters.)");
		jPanel71.add(newuserStatusLabel, java.awt.BorderLayout.CENTER);

		newuserPanel.add(jPanel71, java.awt.BorderLayout.SOUTH);

		bottomPanel.add(newuserPanel, "newuser");

		initialuserPanel.setLayout(new java.awt.BorderLayout(5, 5));

		initialuserPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 5, 10));
		resetPanel.setVisible(false);
		jTextArea121.setBackground(java.awt.Color.gray);
		jTextArea121.setEditable(false);
		jTextArea121.setForeground(java.awt.Color.white);
		jTextArea121.setLineWrap(true);
		jTextArea121.setText("Create a new CLI*manager account that will store your settings.");
		jTextArea121.setWrapStyleWord(true);
		jTextArea121.setMargin(new java.awt.Insets(5, 5, 5, 5));
		initialuserPanel.add(jTextArea121, java.awt.BorderLayout.NORTH);

		jPanel521.setLayout(new java.awt.GridLayout(2, 0, 0, 4));

		jLabel3111.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel3111.setText("CLI*manager User:");
		jPanel521.add(jLabel3111);

		jLabel321.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel321.setText("New Password:");
		jPanel521.add(jLabel321);

		initialuserPanel.add(jPanel521, java.awt.BorderLayout.WEST);

		jPanel5111.setLayout(new java.awt.GridLayout(2, 0, 0, 4));

		// All three initial-user fields re-run checkInitialUserFields on each caret move.
		initialUsernameField.addCaretListener(new javax.swing.event.CaretListener() {
			public void caretUpdate(javax.swing.event.CaretEvent evt) {
				initialuserCaretUpdate(evt);
			}
		});

		jPanel5111.add(initialUsernameField);

		jPanel1011.setLayout(new java.awt.GridBagLayout());

		initialPasswordField.addCaretListener(new javax.swing.event.CaretListener() {
			public void caretUpdate(javax.swing.event.CaretEvent evt) {
				initialuserCaretUpdate(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints3;
		gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints3.weightx = 100.0;
		gridBagConstraints3.weighty = 100.0;
		jPanel1011.add(initialPasswordField, gridBagConstraints3);

		jLabel511.setText("Confirm:");
		gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.insets = new java.awt.Insets(0, 5, 0, 5);
		jPanel1011.add(jLabel511, gridBagConstraints3);

		initialPasswordField2.addCaretListener(new javax.swing.event.CaretListener() {
			public void caretUpdate(javax.swing.event.CaretEvent evt) {
				initialuserCaretUpdate(evt);
			}
		});

		gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints3.weightx = 100.0;
		jPanel1011.add(initialPasswordField2, gridBagConstraints3);

		jPanel5111.add(jPanel1011);

		initialuserPanel.add(jPanel5111, java.awt.BorderLayout.CENTER);

		jPanel711.setLayout(new java.awt.BorderLayout());

		jPanel611.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 5));

		initialuserOkButton.setText("OK");
		initialuserOkButton.setRequestFocusEnabled(false);
		initialuserOkButton.setEnabled(false);
		initialuserOkButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				initialuserOkButtonActionPerformed(evt);
			}
		});

		jPanel611.add(initialuserOkButton);

		jSeparator211.setPreferredSize(new java.awt.Dimension(5, 0));
		jPanel611.add(jSeparator211);

		// Labelled Back: its handler shows the mode chooser instead of exiting.
		initialuserExitButton.setText("Back");
		initialuserExitButton.setRequestFocusEnabled(false);
		initialuserExitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				initialuserExitButtonActionPerformed(evt);
			}
		});

		jPanel611.add(initialuserExitButton);

		jPanel711.add(jPanel611, java.awt.BorderLayout.EAST);

		initialStatusLabel.setText("(Passwords must be at least 8 characters.)");
		jPanel711.add(initialStatusLabel, java.awt.BorderLayout.CENTER);

		initialuserPanel.add(jPanel711, java.awt.BorderLayout.SOUTH);

		bottomPanel.add(initialuserPanel, "initialuser");

		passnouserPanel.setLayout(new java.awt.BorderLayout(5, 5));

		passnouserPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 5, 10));
		jTextArea111.setBackground(java.awt.Color.gray);
		jTextArea111.setEditable(false);
		jTextArea111.setForeground(java.awt.Color.white);
		jTextArea111.setLineWrap(true);
		jTextArea111.setText("Choose a new CLI*manager username and enter your existing password.");
		jTextArea111.setWrapStyleWord(true);
		jTextArea111.setMargin(new java.awt.Insets(5, 5, 5, 5));
		passnouserPanel.add(jTextArea111, java.awt.BorderLayout.NORTH);

		jPanel81.setLayout(new java.awt.GridLayout(2, 0, 0, 4));

		jLabel22.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel22.setText("CLI*manager User:");
		jPanel81.add(jLabel22);

		jLabel211.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		jLabel211.setText("Password:");
		jPanel81.add(jLabel211);

		passnouserPanel.add(jPanel81, java.awt.BorderLayout.WEST);

		jPanel91.setLayout(new java.awt.GridLayout(2, 0, 0, 4));

		jPanel111.setLayout(new java.awt.BorderLayout(5, 0));

		// Both fields re-run checkPassNoUserFields on each caret move.
		passnouserUserField.addCaretListener(new javax.swing.event.CaretListener() {
			public void caretUpdate(javax.swing.event.CaretEvent evt) {
				passnouserCaretUpdate(evt);
			}
		});

		jPanel111.add(passnouserUserField, java.awt.BorderLayout.CENTER);

		jPanel91.add(jPanel111);

		passnouserPasswordField.addCaretListener(new javax.swing.event.CaretListener() {
			public void caretUpdate(javax.swing.event.CaretEvent evt) {
				passnouserCaretUpdate(evt);
			}
		});

		jPanel91.add(passnouserPasswordField);

		passnouserPanel.add(jPanel91, java.awt.BorderLayout.CENTER);

		jPanel41.setLayout(new java.awt.BorderLayout());

		jPanel21.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 5));

		passnouserOkButton.setText("OK");
		passnouserOkButton.setRequestFocusEnabled(false);
		passnouserOkButton.setEnabled(false);
		passnouserOkButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				passnouserOkButtonActionPerformed(evt);
			}
		});

		jPanel21.add(passnouserOkButton);

		jSeparator13.setPreferredSize(new java.awt.Dimension(5, 0));
		jPanel21.add(jSeparator13);

		passnouserNewButton.setText("New");
		passnouserNewButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				passnouserNewButtonActionPerformed(evt);
			}
		});

		jPanel21.add(passnouserNewButton);

		jSeparator121.setPreferredSize(new java.awt.Dimension(5, 0));
		jPanel21.add(jSeparator121);

		passnouserExitButton.setText("Exit");
		passnouserExitButton.setRequestFocusEnabled(false);
		passnouserExitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				passnouserExitButtonActionPerformed(evt);
			}
		});

		jPanel21.add(passnouserExitButton);

		jPanel41.add(jPanel21, java.awt.BorderLayout.CENTER);

		jPanel41.add(passnouserStatusLabel, java.awt.BorderLayout.WEST);

		passnouserPanel.add(jPanel41, java.awt.BorderLayout.SOUTH);

		bottomPanel.add(passnouserPanel, "passnouser");

		modePanelPanel1.setLayout(new java.awt.BorderLayout(5, 5));

		modePanelPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 5, 10));
		jTextArea1111.setBackground(java.awt.Color.gray);
		jTextArea1111.setEditable(false);
		jTextArea1111.setForeground(java.awt.Color.white);
		jTextArea1111.setLineWrap(true);
		jTextArea1111.setText("Choose a security model for your settings and address books.");
		jTextArea1111.setWrapStyleWord(true);
		jTextArea1111.setMargin(new java.awt.Insets(5, 5, 5, 5));
		modePanelPanel1.add(jTextArea1111, java.awt.BorderLayout.NORTH);

		jPanel811.setLayout(new java.awt.GridLayout(2, 0, 0, 4));

		// The group keeps one choice selected, and single-user mode is selected at start.
		modeButtonGroup.add(singleUserRadioButton);
		singleUserRadioButton.setSelected(true);
		singleUserRadioButton.setText("Single user, no password during startup.");
		jPanel811.add(singleUserRadioButton);

		modeButtonGroup.add(multipleUsersRadioButton);
		multipleUsersRadioButton.setText("Multiple users, password prompt during startup.");
		jPanel811.add(multipleUsersRadioButton);

		modePanelPanel1.add(jPanel811, java.awt.BorderLayout.WEST);

		jPanel411.setLayout(new java.awt.BorderLayout());

		jPanel211.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 5));

		// OK here stays enabled because a choice is always selected.
		modeOkButton.setText("OK");
		modeOkButton.setRequestFocusEnabled(false);
		modeOkButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				modeOkButtonActionPerformed(evt);
			}
		});

		jPanel211.add(modeOkButton);

		jSeparator131.setPreferredSize(new java.awt.Dimension(5, 0));
		jPanel211.add(jSeparator131);

		modeExitButton.setText("Exit");
		modeExitButton.setRequestFocusEnabled(false);
		modeExitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				modeExitButtonActionPerformed(evt);
			}
		});

		jPanel211.add(modeExitButton);

		jPanel411.add(jPanel211, java.awt.BorderLayout.CENTER);

		jPanel411.add(passnouserStatusLabel1, java.awt.BorderLayout.WEST);

		modePanelPanel1.add(jPanel411, java.awt.BorderLayout.SOUTH);

		// The mode chooser card; the initial-user card's Back button shows it.
		bottomPanel.add(modePanelPanel1, "modechooser");

		add(bottomPanel, java.awt.BorderLayout.SOUTH);

	}//GEN-END:initComponents

	private void modeExitButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_modeExitButtonActionPerformed
		// Leaves at once without running the shutdown action.
		System.exit (0);
	}//GEN-LAST:event_modeExitButtonActionPerformed

	private void modeOkButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_modeOkButtonActionPerformed
		// Writes "startupmode" to this class's package node.
		java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage (getClass ());
		if (singleUserRadioButton.isSelected ()) {
			prefs.put ("startupmode", "single");
			// If this is a single user mode, set the validPassword field to true so that the
			// application will continue.
			validPassword = true;
		} else {
			prefs.put ("startupmode", "multiple");
			// Records the chooser as the card to return to before switching to the initial-user
			// card.
			lastmode = MODECHOOSER;
			setMode (INITIALUSER);
		}
	}//GEN-LAST:event_modeOkButtonActionPerformed

	private void passnouserExitButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_passnouserExitButtonActionPerformed
		System.exit (0);
	}//GEN-LAST:event_passnouserExitButtonActionPerformed

	private void passnouserNewButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_passnouserNewButtonActionPerformed
		// Cancelling on the new-user card then returns to this card.
		lastmode = PASSNOUSER;
		setMode (NEWUSER);
	}//GEN-LAST:event_passnouserNewButtonActionPerformed

	// User has pressed OK in the passnouser panel, meaning that he/she has entered the existing password and a new username.
	private void passnouserOkButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_passnouserOkButtonActionPerformed
		// First, we check the validity of the password.
		java.util.prefs.Preferences oldPreferences = java.util.prefs.Preferences.userNodeForPackage (getClass ());
		// Read from the root node, where old-style settings keep their own lockcheck.
		byte[] lockcheck = oldPreferences.getByteArray ("lockcheck", null);
		boolean badpassword = false;
		// With no root lockcheck there is nothing to check, so any typed password is accepted.
		if (lockcheck != null) {
			char[] oldpassword = passnouserPasswordField.getPassword ();
			try {
				// Only whether decryption throws is tested; the output is not compared here.
				decrypt (oldpassword, lockcheck);
			} catch (javax.crypto.IllegalBlockSizeException e) {
				badpassword = true;
			} catch (javax.crypto.BadPaddingException e) {
				badpassword = true;
			}
			// This copy is overwritten once checked; later steps fetch fresh copies from the
			// field.
			java.util.Arrays.fill (oldpassword, '*');
		}

		// If the password is bad, throw up the warning.
		if (badpassword) {
			passnouserStatusLabel.setText ("Password incorrect");
			passnouserPasswordField.selectAll ();
			return;
		}

		// The password is valid, so we'll create the user.
		char[] password = passnouserPasswordField.getPassword ();
		// The typed name becomes a new user whose lockcheck is encrypted with the typed password.
		if (createUser (passnouserUserField.getText (), password)) {
			// Actually import the old preferences.
			char[] oldpassword = passnouserPasswordField.getPassword ();
			// In this mode getPassword also reads the same field, so entries are decrypted and
			// encrypted again with the same password while moving into the new node.
			importOldPreferences (oldpassword);
			// Saves the typed name as the default for the next start.
			setDefaultUsername ();
			// Disable the fields and buttons.
			passnouserUserField.setEnabled (false);
			passnouserPasswordField.setEnabled (false);
			passnouserOkButton.setEnabled (false);
			passnouserNewButton.setEnabled (false);
			passnouserExitButton.setEnabled (false);
			// Controls are locked before the flag is set so waitForPassword's caller sees a
			// finished card.
			validPassword = true;
			passnouserStatusLabel.setText ("New user created.  Signing in...");
		} else {
			passnouserStatusLabel.setText ("Problem creating new user.");
		}
		java.util.Arrays.fill (password, '*');
	}//GEN-LAST:event_passnouserOkButtonActionPerformed

	private void passnouserCaretUpdate (javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_passnouserCaretUpdate
		checkPassNoUserFields ();
	}//GEN-LAST:event_passnouserCaretUpdate

	private void initialuserOkButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_initialuserOkButtonActionPerformed
		char[] password = initialPasswordField.getPassword ();
		// The new user is keyed to the password typed on this card.
		if (createUser (initialUsernameField.getText (), password)) {
			// Root data was keyed to the static password, so import re-encrypts it under the new
			// user's password.
			char[] oldpassword = AddressBook.staticpassword;
			importOldPreferences (oldpassword);
			setDefaultUsername ();
			initialUsernameField.setEnabled (false);
			initialPasswordField.setEnabled (false);
			initialPasswordField2.setEnabled (false);
			initialuserOkButton.setEnabled (false);
			initialuserExitButton.setEnabled (false);
			validPassword = true;
			initialStatusLabel.setText ("New user created.  Signing in...");
		} else {
			initialStatusLabel.setText ("Problem creating new user.");
		}
		java.util.Arrays.fill (password, '*');
	}//GEN-LAST:event_initialuserOkButtonActionPerformed

	private void initialuserExitButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_initialuserExitButtonActionPerformed
		setMode (MODECHOOSER);
	}//GEN-LAST:event_initialuserExitButtonActionPerformed

	private void newButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newButtonActionPerformed
		lastmode = LOGIN;
		setMode (NEWUSER);
	}//GEN-LAST:event_newButtonActionPerformed

	private void initialuserCaretUpdate (javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_initialuserCaretUpdate
		checkInitialUserFields ();
	}//GEN-LAST:event_initialuserCaretUpdate

	private void newuserCaretUpdate (javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_newuserCaretUpdate
		checkNewUserFields ();
	}//GEN-LAST:event_newuserCaretUpdate

	private void newuserCancelButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newuserCancelButtonActionPerformed
		// Returns to the card recorded by whichever New button opened this one.
		setMode (lastmode);
	}//GEN-LAST:event_newuserCancelButtonActionPerformed

	private void newuserOkButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newuserOkButtonActionPerformed
		char[] password = newPasswordField.getPassword ();
		// Unlike the other creation paths, nothing is imported, so the new user starts with empty
		// settings.
		if (createUser (newUsernameField.getText (), password)) {
			// Saves this card's name as the default so the combo box selects it next time.
			setDefaultUsername ();
			newUsernameField.setEnabled (false);
			newPasswordField.setEnabled (false);
			newPasswordField2.setEnabled (false);
			newuserOkButton.setEnabled (false);
			newuserCancelButton.setEnabled (false);
			validPassword = true;
			newuserStatusLabel.setText ("New user created.  Signing in...");
		} else {
			newuserStatusLabel.setText ("Problem creating new user.");
		}
		java.util.Arrays.fill (password, '*');
	}//GEN-LAST:event_newuserOkButtonActionPerformed

	private void resetCaretUpdate (javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_resetCaretUpdate
		checkResetFields ();
	}//GEN-LAST:event_resetCaretUpdate

	private void usernameComboBoxActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_usernameComboBoxActionPerformed
		checkFields ();
	}//GEN-LAST:event_usernameComboBoxActionPerformed

	private void usernameComboBoxCaretPositionChanged (java.awt.event.InputMethodEvent evt) {//GEN-FIRST:event_usernameComboBoxCaretPositionChanged
		checkFields ();
	}//GEN-LAST:event_usernameComboBoxCaretPositionChanged

	private void passwordFieldCaretUpdate (javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_passwordFieldCaretUpdate
		checkFields ();
	}//GEN-LAST:event_passwordFieldCaretUpdate

	private void resetCancelButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_resetCancelButtonActionPerformed
		setMode (LOGIN);
	}//GEN-LAST:event_resetCancelButtonActionPerformed

	private void resetOkButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_resetOkButtonActionPerformed
		char[] p1 = resetPasswordField.getPassword ();
		char[] p2 = resetPasswordField2.getPassword ();
		boolean resetComplete = false;

		// Mismatch is checked first, then emptiness, then the user confirms before anything is
		// changed.
		if (! PasswordPromptDialog.comparePasswords (p1, p2)) {
			JOptionPane.showMessageDialog (this, "The password and retyped password do not match.", "Password Mismatch", JOptionPane.ERROR_MESSAGE);
		} else if (p1.length == 0) {
			JOptionPane.showMessageDialog (this, "The new password cannot be empty.", "Empty Password", JOptionPane.ERROR_MESSAGE);
		} else if (JOptionPane.showConfirmDialog (this,
				"Are you sure you want to reset your CLI*manager password?\n" +
				"All of your cached Address Book passwords will be lost.",
				"Confirm Password Reset", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) ==
				JOptionPane.YES_OPTION) {
			// At this point, we can actually change the password.
			resetStoredPasswordEncryptionKey (p1);
			resetComplete = true;
		}

		// The password encryption key may be reset.  Clear it from memory.
		if (! resetComplete) {
			// p1 is zeroed only when no reset took place; p2 is always zeroed.
			for (int i = 0; i < p1.length; i++) {
				p1[i] = 0;
			}
		}
		for (int i = 0; i < p2.length; i++) {
			p2[i] = 0;
		}

		if (resetComplete) {
			resetPasswordField.setEnabled (false);
			resetPasswordField2.setEnabled (false);
			resetOkButton.setEnabled (false);
			resetCancelButton.setEnabled (false);
			setDefaultUsername ();
			resetStatusLabel.setText ("Password reset.  Signing in...");
			// waitForPassword then returns a fresh copy of the new password from the reset field.
			validPassword = true;
		}
	}//GEN-LAST:event_resetOkButtonActionPerformed

	private void resetButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_resetButtonActionPerformed
		// The name to reset comes from the login card's current selection.
		setMode (RESET);
	}//GEN-LAST:event_resetButtonActionPerformed

	private void exitButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitButtonActionPerformed
		System.exit (0);
	}//GEN-LAST:event_exitButtonActionPerformed

	private void passwordFieldActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_passwordFieldActionPerformed
		okButtonActionPerformed (evt);
	}//GEN-LAST:event_passwordFieldActionPerformed

	private void okButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
		// Reads the login card's fields unless overrides are set; a correct password has already
		// set validPassword to true.
		if (! checkPassword ()) {
			loginStatusLabel.setText ("Password incorrect");
			// Selecting the whole field lets the next attempt replace the old text, and
			// checkFields clears the error once typing starts.
			passwordField.selectAll ();
		} else {
			// Only a successful sign-in updates the default user.
			setDefaultUsername ();
			loginStatusLabel.setText ("Password accepted.");
			usernameComboBox.setEnabled (false);
			passwordField.setEnabled (false);
			newButton.setEnabled (false);
			okButton.setEnabled (false);
			resetButton.setEnabled (false);
			exitButton.setEnabled (false);
		}
	}//GEN-LAST:event_okButtonActionPerformed

	// Variables declaration//GEN-BEGIN:variables
		private javax.swing.JPanel bottomPanel;
		private javax.swing.JButton exitButton;
		private javax.swing.JPasswordField initialPasswordField;
		private javax.swing.JPasswordField initialPasswordField2;
		private javax.swing.JLabel initialStatusLabel;
		private javax.swing.JTextField initialUsernameField;
		private javax.swing.JButton initialuserExitButton;
		private javax.swing.JButton initialuserOkButton;
		private javax.swing.JPanel initialuserPanel;
		private javax.swing.JLabel jLabel1;
		private javax.swing.JLabel jLabel2;
		private javax.swing.JLabel jLabel21;
		private javax.swing.JLabel jLabel211;
		private javax.swing.JLabel jLabel22;
		private javax.swing.JLabel jLabel3;
		private javax.swing.JLabel jLabel31;
		private javax.swing.JLabel jLabel311;
		private javax.swing.JLabel jLabel3111;
		private javax.swing.JLabel jLabel32;
		private javax.swing.JLabel jLabel321;
		private javax.swing.JLabel jLabel5;
		private javax.swing.JLabel jLabel51;
		private javax.swing.JLabel jLabel511;
		private javax.swing.JPanel jPanel1;
		private javax.swing.JPanel jPanel10;
		private javax.swing.JPanel jPanel101;
		private javax.swing.JPanel jPanel1011;
		private javax.swing.JPanel jPanel11;
		private javax.swing.JPanel jPanel111;
		private javax.swing.JPanel jPanel12;
		private javax.swing.JPanel jPanel2;
		private javax.swing.JPanel jPanel21;
		private javax.swing.JPanel jPanel211;
		private javax.swing.JPanel jPanel3;
		private javax.swing.JPanel jPanel4;
		private javax.swing.JPanel jPanel41;
		private javax.swing.JPanel jPanel411;
		private javax.swing.JPanel jPanel5;
		private javax.swing.JPanel jPanel51;
		private javax.swing.JPanel jPanel511;
		private javax.swing.JPanel jPanel5111;
		private javax.swing.JPanel jPanel52;
		private javax.swing.JPanel jPanel521;
		private javax.swing.JPanel jPanel6;
		private javax.swing.JPanel jPanel61;
		private javax.swing.JPanel jPanel611;
		private javax.swing.JPanel jPanel7;
		private javax.swing.JPanel jPanel71;
		private javax.swing.JPanel jPanel711;
		private javax.swing.JPanel jPanel8;
		private javax.swing.JPanel jPanel81;
		private javax.swing.JPanel jPanel811;
		private javax.swing.JPanel jPanel9;
		private javax.swing.JPanel jPanel91;
		private javax.swing.JSeparator jSeparator1;
		private javax.swing.JSeparator jSeparator11;
		private javax.swing.JSeparator jSeparator12;
		private javax.swing.JSeparator jSeparator121;
		private javax.swing.JSeparator jSeparator13;
		private javax.swing.JSeparator jSeparator131;
		private javax.swing.JSeparator jSeparator2;
		private javax.swing.JSeparator jSeparator21;
		private javax.swing.JSeparator jSeparator211;
		private javax.swing.JTextArea jTextArea1;
		private javax.swing.JTextArea jTextArea11;
		private javax.swing.JTextArea jTextArea111;
		private javax.swing.JTextArea jTextArea1111;
		private javax.swing.JTextArea jTextArea12;
		private javax.swing.JTextArea jTextArea121;
		private javax.swing.JLabel loginStatusLabel;
		private javax.swing.ButtonGroup modeButtonGroup;
		private javax.swing.JButton modeExitButton;
		/**
		 * Public, so other classes can reach this button directly.
		 */
		public javax.swing.JButton modeOkButton;
		private javax.swing.JPanel modePanelPanel1;
		private javax.swing.JRadioButton multipleUsersRadioButton;
		private javax.swing.JButton newButton;
		private javax.swing.JPasswordField newPasswordField;
		private javax.swing.JPasswordField newPasswordField2;
		private javax.swing.JTextField newUsernameField;
		private javax.swing.JButton newuserCancelButton;
		private javax.swing.JButton newuserOkButton;
		private javax.swing.JPanel newuserPanel;
		private javax.swing.JLabel newuserStatusLabel;
		/**
		 * Public like modeOkButton, so callers outside this class can reach the login OK button.
		 */
		public javax.swing.JButton okButton;
		private javax.swing.JButton passnouserExitButton;
		private javax.swing.JButton passnouserNewButton;
		/**
		 * Public, so other classes can reach this card's OK button.
		 */
		public javax.swing.JButton passnouserOkButton;
		private javax.swing.JPanel passnouserPanel;
		private javax.swing.JPasswordField passnouserPasswordField;
		private javax.swing.JLabel passnouserStatusLabel;
		private javax.swing.JLabel passnouserStatusLabel1;
		private javax.swing.JTextField passnouserUserField;
		private javax.swing.JPasswordField passwordField;
		private javax.swing.JPanel passwordPanel;
		private javax.swing.JProgressBar progressBar;
		private javax.swing.JButton resetButton;
		private javax.swing.JButton resetCancelButton;
		private javax.swing.JButton resetOkButton;
		private javax.swing.JPanel resetPanel;
		private javax.swing.JPasswordField resetPasswordField;
		private javax.swing.JPasswordField resetPasswordField2;
		private javax.swing.JLabel resetStatusLabel;
		private javax.swing.JTextField resetUsernameField;
		private javax.swing.JRadioButton singleUserRadioButton;
		private javax.swing.JLabel statusLabel;
		private javax.swing.JComboBox usernameComboBox;
		private javax.swing.JLabel versionLabel;
		// End of variables declaration//GEN-END:variables
}
