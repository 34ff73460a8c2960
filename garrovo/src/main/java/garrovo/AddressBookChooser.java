package garrovo;

import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;

// Presents a dialog to choose an address book file.  It can operate in one of three modes: creating a new file, opening a file which does exist, or choosing a file for saving.

public class AddressBookChooser extends PasswordFileChooser {

	/**
	 * Stays null unless the accept action completes; callers use null to detect a cancel.
	 */
	public AddressBook addressBook = null;
	int mode;

	private JFrame mainFrame;
	private FrameManager frameManager;

	/**
	 * Values for setMode; any other value leaves the title and button text unchanged.
	 */
	public static final int CREATE = 0;		// modes
	public static final int OPEN = 1;
	public static final int SAVEAS = 2;

        public AddressBookChooser(javax.swing.JFrame parent, boolean modal, int mode, FrameManager fm) {
        	super (parent, modal);
		mainFrame = parent;
		frameManager = fm;
		setMode(mode);
		chooser.setFileFilter(bookFilter);
		chooser.setAcceptAllFileFilterUsed(false);
		setAcceptAction(customAcceptAction);
        }
	public void setMode (int mode) {
		this.mode = mode;
		switch (mode) {
			case CREATE:
				setTitle("Create a New Address Book");
				acceptButton.setText("Create Book");
				break;
			case OPEN:
				setTitle("Add Existing Address Book");
				acceptButton.setText("Add");
				break;
			case SAVEAS:
				setTitle("Save Address Book As...");
				acceptButton.setText("Save");
				break;
		}
	}
	public AddressBook getAddressBook() { return addressBook; }
	/**
	 * Runs when the accept button is pressed; it returns early and leaves the dialog open when the
	 * user declines to overwrite, the password is wrong or the book is invalid.
	 */
	private Runnable customAcceptAction = new Runnable() {
		public void run() {
			
			// If the chooser uses a BasicFileChooserUI, invoke its approve-selection action directly; no event is available, so null is passed.
			if (chooser.getUI() instanceof BasicFileChooserUI) {
				BasicFileChooserUI ui = (BasicFileChooserUI)chooser.getUI();
				// Commits any file name typed into the chooser's text field, so getSelectedFile
				// reflects it.
				ui.getApproveSelectionAction().actionPerformed(null);
			}

			switch (mode) {
				case CREATE:
				case SAVEAS:
					String filename = chooser.getSelectedFile().getAbsolutePath();
					// Example: "books/main" becomes "books/main.abk", while "Main.ABK" is kept as
					// is because the check ignores case.
					if (!filename.toLowerCase().endsWith(".abk")) filename = filename + ".abk";	// append file extension if not already present
					if (new File(filename).exists()) {		// check for file existing
						int response = JOptionPane.showConfirmDialog (mainFrame, "Do you want to replace the existing file?\n" + filename, "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						if (response != JOptionPane.YES_OPTION) return;		// if the user says 'no', abort this operation
					}
					// Only builds the object; no file is written here.
					addressBook = new AddressBook(filename, passwordField.getPassword());
					break;
				case OPEN:
					// The file name is used as picked; no extension is added in OPEN mode.
					addressBook = new AddressBook(chooser.getSelectedFile().getAbsolutePath(), passwordField.getPassword());
					try {
						addressBook.load(true, true, MainOptions.prefsUser, MainOptions.prefsPassword);
					} catch (BadAddressbookPasswordException e) {
						showError("Unable to Open Address Book", "Invalid Password");
						addressBook = null;
						return;
					} catch (AddressBookInvalidException e) {
						// An invalid book leaves the dialog open, with addressBook cleared.
						showError("Invalid Address Book", "ERROR: " + e.getMessage());
						addressBook = null;
						return;
					}
					break;
			}
			closeDialog(null);
		}
	};
	FileFilter bookFilter = new FileFilter() {
		public boolean accept (File f) {
			String fileName = f.getName();
			// Directories are accepted so the user can browse into them.
			return (fileName.toLowerCase().endsWith(".abk") || f.isDirectory());
		}
		public String getDescription() {
			return "CLI*manager Address Books (*.abk)";
		}
	};
	/** Closes the dialog */
	private void closeDialog(WindowEvent evt) {
		setVisible(false);
		dispose();
	}
}
