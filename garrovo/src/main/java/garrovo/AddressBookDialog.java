/*
 * Lets the user manage the list of registered address books: create, add, download, reorder,
 * delete, change a password, import into a book, save a book under a new name, and send or fetch
 * updates. The Vector books is the one list behind the table. BookTableModel reads it for every
 * cell, and its add and remove methods both change the vector and notify the table, so edits go
 * through the model. Most editing actions set structureChanged; only when it is true does OK write
 * the list, in order, to the "books" preferences node on a background thread before closing.
 * Actions that need a book's contents first go through ensureBookLoaded, which may ask for a
 * password, and window and column sizes are read from preferences here and written back on every
 * close.
 */
package garrovo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.security.auth.login.LoginException;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/** The address book GUI configuration dialog. */
public class AddressBookDialog extends JDialog
{
	/**
	 * Set by actions that change which books are listed or their order; OK checks it to decide
	 * whether the list must be written to preferences, and the save thread checks it again before
	 * announcing the change.
	 */
	boolean structureChanged = false;
	JFrame parent;
	/**
	 * Raw Vector of AddressBook objects, cast on each read; row i of the table shows element i.
	 */
	java.util.Vector books = new java.util.Vector();
	/**
	 * Model over books; its mutators change the vector and fire the matching table event.
	 */
	BookTableModel tableModel = new BookTableModel();
	MainOptions options;
	FrameManager frameManager;
	/**
	 * Lets the anonymous save thread in okButtonActionPerformed reach the dialog, since inside
	 * that thread this refers to the Thread.
	 */
	AddressBookDialog thisdialog = this;

    /** Creates new form AddressBookDialog */
    public AddressBookDialog(JFrame parent, boolean modal, MainOptions options, FrameManager fm)
	{
		super(parent, modal);
		this.options = options;
		this.parent = parent;
		frameManager = fm;
        // Widgets must exist first because every following step uses bookTable or the buttons.
        initComponents();
		
		// The table is filled before the selection listener is attached, so selecting the default
		// book's row here triggers no listener call.
		refreshBookList();
		
		// Column 0 reports AddressBook as its class in getColumnClass, so this renderer draws the
		// book name cells.
		bookTable.setDefaultRenderer(AddressBook.class, new AddressBookRenderer());
		
		bookTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					selectedBookChanged();
				}
			});
		
		this.getRootPane().setDefaultButton(okButton);
		
		// set window location and size
		
		this.setLocationRelativeTo(parent);
		
		// Called directly so the buttons match the selection made earlier, before the listener
		// existed.
		selectedBookChanged();

		Preferences prefs = MainOptions.prefsNode;
		// -1 is the default for a key never written and means no saved size; the dialog then keeps
		// the size from pack. Both width and height must be stored for either to be applied.
		int width = prefs.getInt("addressbookwindowwidth", -1);
		int height = prefs.getInt("addressbookwindowheight", -1);
		if (width != -1 && height != -1) {
			this.setSize(width, height);
		}
		
		int colwidth = prefs.getInt("addressbookcolumnwidth", -1);
		if (colwidth != -1) {
			// The column is found by its header text, which must match the string from
			// getColumnName.
			bookTable.getColumn("Book Name").setPreferredWidth(colwidth);
		}
		
		int datewidth = prefs.getInt("addressbookdatewidth", -1);
		if (datewidth != -1) {
			bookTable.getColumn("Last Modified").setPreferredWidth(datewidth);
		}
    }

    
    public Object[] getBooks()
    {
		// Reads from frameManager.options rather than the options field; refreshBookList replaces
		// the table content with this array.
		return frameManager.options.getBooks();
	}
    
    /** Refresh the list of address books shown in the main table. */
    public void refreshBookList()
    {
		// Rebuilding from the options list drops any local additions or reordering that were not
		// written back there.
		Object[] books = getBooks();
		
		tableModel.removeAllElements();
		
		for (int i = 0; i < books.length; i++)
		{
			tableModel.add(books[i]);
		
			// Identity compare, so only the exact object held as defaultBook gets selected and
			// scrolled to.
			if (options.defaultBook == books[i])
			{
				bookTable.getSelectionModel().setSelectionInterval(i, i);
				bookTable.scrollRectToVisible(bookTable.getCellRect(i, i, true));
			}
		}
    }
    
    /** Called when the user clicks on a different set of rows in the main
     *  list of address books.  Updates all buttons to reflect availability
     *  of actions on the newly selected book set.
     */
    public void selectedBookChanged()
    {
		// Selected rows come back ascending. Up needs the first one above row 0, down needs the
		// last one above the final row; with 4 books and rows {1,3}, up is enabled and down is
		// not.
		int[] rows = bookTable.getSelectedRows();
		
		removeButton.setEnabled(rows.length > 0);
		upButton.setEnabled(rows.length > 0 && rows[0] > 0);
		downButton.setEnabled(rows.length > 0 && rows[rows.length - 1] < books.size() - 1);
		// These three need exactly one row because their handlers act on getSelectedRow alone.
		passwordButton.setEnabled(rows.length == 1);
		saveasButton.setEnabled(rows.length == 1);
		importButton.setEnabled(rows.length == 1);
		
		for (int i = 0; i < rows.length; i++) {
			// Delete is turned off when any selected book's absolute path equals the stored
			// default book name, so a multi-row selection that includes that book cannot be
			// deleted at all.
			if (options.defaultBookName != null && new File(((AddressBook)books.get(rows[i])).encryptedFilename).getAbsolutePath().compareTo(options.defaultBookName) == 0) {
				removeButton.setEnabled(false);
			}
		}
		
		// With several rows selected the location field shows only the first one's file.
		if (rows.length > 0) {
			AddressBook book = (AddressBook)books.get(rows[0]);
			locationField.setText(new File(book.encryptedFilename).getAbsolutePath());
		} else {
			locationField.setText("");
		}
    }
    
    /** If the given address book is loaded, does nothing. Otherwise, tries to load
     *  the book using stored passwords.  If no workable password can be found
     *  and promptForPassword=true, prompts the user for a password.  Returns
     *  true if the book is loaded, or false if the user canceled or the
     *  book could not be loaded.
     */
    public boolean ensureBookLoaded(AddressBook book, boolean promptForPassword)
    {
		// Loops until the book is loaded or the attempt is abandoned; with prompting on, a wrong
		// typed password just leads to another failed load and another prompt.
		boolean canceled = false;
		while (!book.loaded && !canceled) {
			try {
				// Stored passwords are looked up under the profile user and password held in
				// MainOptions.
				book.load(true, false, MainOptions.prefsUser, MainOptions.prefsPassword);
			
			} catch (BadAddressbookPasswordException baex) {
				if (promptForPassword) {
					PasswordPromptDialog ppd = new PasswordPromptDialog(parent, true,
						"The password for the \"" + book + "\" address book is not known.");
					ppd.show();
					if (!ppd.wasCanceled()) {
						// A non-canceled prompt with a null password is also treated as giving up;
						// setting canceled ends the loop at the next check.
						if (ppd.getPassword() == null) {
							canceled = true;
							continue;  // restart the loop, with canceled=true
						}
						// The typed password is stored for the book so the next pass of the loop
						// can load with it.
						book.setStoredPassword(ppd.getPassword(), MainOptions.prefsUser, MainOptions.prefsPassword);
					} else {
						canceled = true;
					}
				} else {
					// no prompting requested, so give up on this book
					canceled = true;
				}
			} catch (AddressBookInvalidException abex) {
				// the book could not be loaded
				canceled = true;
			}
		}
		
		// Returns the book's state rather than the canceled flag, so a book already loaded on
		// entry yields true without any load attempt.
		return book.loaded;
	}
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel1 = new javax.swing.JPanel();
        jPanel12 = new javax.swing.JPanel();
        newButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        downloadNewButton = new javax.swing.JButton();
        refreshButton = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        bookTable = new javax.swing.JTable();
        jPanel4 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        upButton = new javax.swing.JButton();
        jPanel9 = new javax.swing.JPanel();
        downButton = new javax.swing.JButton();
        jPanel11 = new javax.swing.JPanel();
        locationField = new javax.swing.JTextField();
        jPanel17 = new javax.swing.JPanel();
        downloadButton = new javax.swing.JButton();
        uploadButton = new javax.swing.JButton();
        importButton = new javax.swing.JButton();
        passwordButton = new javax.swing.JButton();
        saveasButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        statusLabel = new javax.swing.JLabel();
        jPanel14 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JSeparator();
        cancelButton = new javax.swing.JButton();

        // Nested panels: jPanel1 holds the Create/Add/Get New/Refresh row at the top, the table
        // with up and down arrows plus the location field and action buttons in the centre, and
        // the status label with OK and Cancel at the bottom.
        getContentPane().setLayout(new java.awt.BorderLayout(5, 0));

        setTitle("Address Books");
        // Closing from the window frame runs closeDialog like Cancel, so sizes are saved either
        // way.
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout(0, 5));

        jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 1, 5)));
        // One row of four equal cells gives the top buttons equal widths.
        jPanel12.setLayout(new java.awt.GridLayout(1, 4, 2, 0));

        newButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/New16.gif")));
        newButton.setText("Create");
        newButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        newButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                newButtonActionPerformed(evt);
            }
        });

        jPanel12.add(newButton);

        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Add16.gif")));
        addButton.setText("Add");
        addButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        addButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                addButtonActionPerformed(evt);
            }
        });

        jPanel12.add(addButton);

        downloadNewButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/DownloadNew16.gif")));
        downloadNewButton.setText("Get New");
        downloadNewButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        downloadNewButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                downloadNewButtonActionPerformed(evt);
            }
        });

        jPanel12.add(downloadNewButton);

        refreshButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/refresh16.gif")));
        refreshButton.setText("Refresh");
        refreshButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        refreshButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                refreshButtonActionPerformed(evt);
            }
        });

        jPanel12.add(refreshButton);

        jPanel1.add(jPanel12, java.awt.BorderLayout.NORTH);

        jPanel3.setLayout(new java.awt.BorderLayout(5, 5));

        jPanel8.setLayout(new java.awt.BorderLayout(5, 0));

        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setPreferredSize(new java.awt.Dimension(300, 150));
        // tableModel is created as a field initializer, so it already exists when the table is
        // built.
        bookTable.setModel(tableModel);
        bookTable.setGridColor(java.awt.Color.white);
        jScrollPane1.setViewportView(bookTable);

        jPanel8.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // Two stacked cells: the up arrow is pinned to the bottom of the upper cell and the down
        // arrow to the top of the lower one, so the two sit together near the middle.
        jPanel4.setLayout(new java.awt.GridLayout(2, 0, 0, 3));

        jPanel4.setRequestFocusEnabled(false);
        jPanel5.setLayout(new java.awt.BorderLayout());

        upButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Up16.gif")));
        upButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        upButton.setRequestFocusEnabled(false);
        upButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                upButtonActionPerformed(evt);
            }
        });

        jPanel5.add(upButton, java.awt.BorderLayout.SOUTH);

        jPanel4.add(jPanel5);

        jPanel9.setLayout(new java.awt.BorderLayout());

        downButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Down16.gif")));
        downButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        downButton.setRequestFocusEnabled(false);
        downButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                downButtonActionPerformed(evt);
            }
        });

        jPanel9.add(downButton, java.awt.BorderLayout.NORTH);

        jPanel4.add(jPanel9);

        jPanel8.add(jPanel4, java.awt.BorderLayout.EAST);

        jPanel3.add(jPanel8, java.awt.BorderLayout.CENTER);

        jPanel11.setLayout(new java.awt.BorderLayout(0, 5));

        locationField.setEditable(false);
        jPanel11.add(locationField, java.awt.BorderLayout.NORTH);

        // Two rows with the column count derived: the six action buttons form two rows of three.
        jPanel17.setLayout(new java.awt.GridLayout(2, 0, 2, 2));

        downloadButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Download16.gif")));
        downloadButton.setText("Get Updates");
        downloadButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                downloadButtonActionPerformed(evt);
            }
        });

        jPanel17.add(downloadButton);

        uploadButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Upload16.gif")));
        uploadButton.setText("Send");
        uploadButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                uploadButtonActionPerformed(evt);
            }
        });

        jPanel17.add(uploadButton);

        importButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Import16.gif")));
        importButton.setText("Import");
        importButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                importButtonActionPerformed(evt);
            }
        });

        jPanel17.add(importButton);

        passwordButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Password16.gif")));
        passwordButton.setText("Password");
        passwordButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                passwordButtonActionPerformed(evt);
            }
        });

        jPanel17.add(passwordButton);

        saveasButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Save16.gif")));
        saveasButton.setText("Save As...");
        saveasButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                saveasButtonActionPerformed(evt);
            }
        });

        jPanel17.add(saveasButton);

        removeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
        removeButton.setText("Delete");
        removeButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                removeButtonActionPerformed(evt);
            }
        });

        jPanel17.add(removeButton);

        jPanel11.add(jPanel17, java.awt.BorderLayout.CENTER);

        jPanel3.add(jPanel11, java.awt.BorderLayout.SOUTH);

        jPanel1.add(jPanel3, java.awt.BorderLayout.CENTER);

        jPanel2.setLayout(new java.awt.BorderLayout(0, 5));

        jPanel2.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 0, 5, 0)));
        jPanel2.add(jSeparator1, java.awt.BorderLayout.NORTH);

        jPanel2.add(statusLabel, java.awt.BorderLayout.CENTER);

        // Alignment value 1 is FlowLayout.CENTER.
        jPanel14.setLayout(new java.awt.FlowLayout(1, 0, 0));

        okButton.setText("OK");
        okButton.setRequestFocusEnabled(false);
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        });

        jPanel14.add(okButton);

        jSeparator2.setPreferredSize(new java.awt.Dimension(5, 0));
        jPanel14.add(jSeparator2);

        cancelButton.setText("Cancel");
        cancelButton.setRequestFocusEnabled(false);
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel14.add(cancelButton);

        jPanel2.add(jPanel14, java.awt.BorderLayout.EAST);

        jPanel1.add(jPanel2, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog from preferred sizes; a saved size applied in the constructor
        // replaces it.
        pack();
    }//GEN-END:initComponents


	private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_refreshButtonActionPerformed
	{//GEN-HEADEREND:event_refreshButtonActionPerformed
		// Selected books are remembered as objects, because their rows may differ after the list
		// is rebuilt.
		Vector selectedbooks = new Vector();
		int[] rows = bookTable.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			selectedbooks.add(books.get(rows[i]));
		}
		refreshBookList();
		// Drops any default-book selection that refreshBookList made, so only the remembered books
		// end up selected.
		bookTable.clearSelection();
		// Each remembered book is reselected, matched by equals, at its new row; a book no longer
		// listed is just left out.
		for (int i = 0; i < books.size(); i++) {
			for (int j = 0; j < selectedbooks.size(); j++) {
				if (selectedbooks.get(j).equals(books.get(i))) {
					bookTable.addRowSelectionInterval(i, i);
					// Only books that were loaded are cleared and read again, prompting if stored
					// passwords fail; unloaded books stay unloaded.
					if (((AddressBook)books.get(i)).loaded) {
						((AddressBook)books.get(i)).clear();
						ensureBookLoaded(((AddressBook)books.get(i)), true);
					}
				}
			}
		}
	}//GEN-LAST:event_refreshButtonActionPerformed
	
	private void uploadButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_uploadButtonActionPerformed
	{//GEN-HEADEREND:event_uploadButtonActionPerformed
		// Nothing selected means nothing to send.
		if (bookTable.getSelectedRowCount() == 0) {
			return;
		}
		AddressBook[] selectedBooks = getSelectedBooks();
		
		// ensure that all selected books are loaded
		boolean allLoaded = true;
		
		for (int i = 0; i < selectedBooks.length; i++) {
			// evt is null only when called from code, in which case loading never prompts. Every
			// selected book is tried even after one fails.
			if (!ensureBookLoaded(selectedBooks[i], evt != null))
				allLoaded = false;
		}
		
		// The send dialog opens only if every selected book loaded; otherwise the action ends
		// without a message.
		if (allLoaded) {
			RemoteConfigDialog dialog = new RemoteConfigDialog(parent, true, RemoteConfigDialog.MODE_UPLOAD, selectedBooks, frameManager);
			dialog.setVisible(true);
		}
	}//GEN-LAST:event_uploadButtonActionPerformed
	
	private void downloadButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_downloadButtonActionPerformed
	{//GEN-HEADEREND:event_downloadButtonActionPerformed
		if (bookTable.getSelectedRowCount() == 0) {
			return;
		}
		AddressBook[] selectedBooks = getSelectedBooks();
		
		// ensure that all selected books are loaded
		boolean allLoaded = true;
		
		for (int i = 0; i < selectedBooks.length; i++) {
			if (!ensureBookLoaded(selectedBooks[i], evt != null))
				allLoaded = false;
		}
		
		if (allLoaded) {
			RemoteConfigDialog dialog = new RemoteConfigDialog(parent, true, RemoteConfigDialog.MODE_DOWNLOAD_UPDATE, selectedBooks, frameManager);
			dialog.setVisible(true);
			
			// An accepted update is announced to option listeners right away; structureChanged is
			// not touched here.
			if (!dialog.canceled)
				options.fireBookStructureChanged ();
		}
	}//GEN-LAST:event_downloadButtonActionPerformed
	
	private AddressBook[] getSelectedBooks()
	{
		// Returns the books in ascending row order, or an empty array when nothing is selected.
		int[] rows = bookTable.getSelectedRows();
	
		AddressBook[] selectedBooks = new AddressBook[rows.length];
		for (int i = 0; i < rows.length; i++)
		{
			selectedBooks[i] = (AddressBook)books.get(rows[i]);
		}
		
		return selectedBooks;
	}

	private void downloadNewButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_downloadNewButtonActionPerformed
	{//GEN-HEADEREND:event_downloadNewButtonActionPerformed
		RemoteConfigDialog dialog = new RemoteConfigDialog(parent, true, RemoteConfigDialog.MODE_DOWNLOAD_NEW, frameManager);
		dialog.setVisible(true);
		
		if (!dialog.canceled)
		{
			// The list is rebuilt from options first so it includes whatever the download
			// registered.
			refreshBookList();
			if (dialog.changedbooks != null)
			{
				for (int i = 0; i < dialog.changedbooks.length; i++)
				{
					// Each changed book is moved to the end, dropping any equal entry first, and
					// its last row is selected; since setSelectionInterval replaces the selection,
					// only the last changed book stays selected.
					AddressBook book = dialog.changedbooks[i];
					tableModel.removeElement(book);
					tableModel.add(book);
					bookTable.getSelectionModel().setSelectionInterval(books.size() - 1, books.size() - 1);
				}
			}
			structureChanged = true;
		}
	}//GEN-LAST:event_downloadNewButtonActionPerformed

	private void removeButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_removeButtonActionPerformed
	{//GEN-HEADEREND:event_removeButtonActionPerformed
		// deletedBooks counts rows removed so far; subtracting it maps each original row to its
		// current one. With rows {1,3}, deleting row 1 shifts the book at 3 to 2, and 3 - 1 = 2
		// finds it. A declined or failed delete leaves the count, so later rows keep the right
		// offset.
		int[] indices = bookTable.getSelectedRows();
		int deletedBooks = 0;
		
		for (int i = 0; i < indices.length; i++)
		{
			if (JOptionPane.showConfirmDialog(this, "Are you sure you want to permanently delete this file?\n" + ((AddressBook)books.get(indices[i] - deletedBooks)).encryptedFilename, "Delete Address Book", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
			{
				// The file on disk goes first; the row is removed only if File.delete reports
				// success.
				if (new File(((AddressBook)books.get(indices[i] - deletedBooks)).encryptedFilename).delete())
				{
					tableModel.remove(indices[i] - deletedBooks);
					deletedBooks++;
				}
				else
				{
					JOptionPane.showMessageDialog(parent, "Failed to delete the file\n" + ((AddressBook)books.get(indices[i] - deletedBooks)).encryptedFilename, "Address Book Delete", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		// Set even when every deletion was declined.
		structureChanged = true;
	}//GEN-LAST:event_removeButtonActionPerformed

	private void passwordButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_passwordButtonActionPerformed
	{//GEN-HEADEREND:event_passwordButtonActionPerformed
		// The prompt requires a password and a retyped copy of it.
		PasswordPromptDialog d = new PasswordPromptDialog(parent, true);
		d.setNoPasswordAllowed(false);
		d.setRetypePasswordVisible(true);
		d.setTitle("Change Address Book Password");
		AddressBook book = (AddressBook)books.get(bookTable.getSelectedRow());
		// When stored passwords open the book, only the new password is asked for, with the
		// current one filled in as the old password when the book has one.
		if (ensureBookLoaded(book, false)) {
			d.setMessage("Enter a new password for this address book:");
			if (book.encryptionPassword != null) {
				d.setOldPassword(book.encryptionPassword);
				d.setOldPasswordVisible(true);
			}
			d.show();
			
			if (!d.wasCanceled())
			{
				// The new password is stored for the profile, set on the book, and the book is
				// written again with it.
				book.setStoredPassword(d.getPassword(), MainOptions.prefsUser, MainOptions.prefsPassword);
				book.encryptionPassword = d.getPassword();
				book.save();
			}
		} else {
			// Otherwise the user must supply the old password, which is put on the book before
			// loading is tried again without prompting.
			d.setMessage("The current password for this book is not known.");
			d.setOldPasswordVisible(true);
			d.show();
			if (!d.wasCanceled()) 
			{
				book.encryptionPassword = d.getOldPassword();
				// On failure nothing is changed or saved and an error is shown.
				if (ensureBookLoaded(book, false))
				{
					book.setStoredPassword(d.getPassword(), MainOptions.prefsUser, MainOptions.prefsPassword);
					book.encryptionPassword = d.getPassword();
					book.save();
				}
				else
				{
					JOptionPane.showMessageDialog(this, "Invalid old address book password.", "Password Change", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}//GEN-LAST:event_passwordButtonActionPerformed

	private void importButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_importButtonActionPerformed
	{//GEN-HEADEREND:event_importButtonActionPerformed
		if (bookTable.getSelectedRowCount() == 0)
			return;
	
		// getSelectedRow returns the first selected row; the button is only enabled with exactly
		// one row selected.
		AddressBook book = (AddressBook)books.get(bookTable.getSelectedRow());
		if (ensureBookLoaded(book, true))
		{		
			JFileChooser chooser = new JFileChooser();
			chooser.setAcceptAllFileFilterUsed(true);
			chooser.addChoosableFileFilter(new javax.swing.filechooser.FileFilter()
				{
					public boolean accept(File f)
					{
						String fileName = f.getName();
						// Directories pass the filter so the chooser can still browse into them.
						return fileName.toLowerCase().endsWith(".txt") || f.isDirectory();
					}
					
					public String getDescription()
					{
						return "Tab-delimited Text Files (*.txt)";
					}
				}
			);
			chooser.setDialogTitle("Choose an Import File");
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// Starts in the folder of the last import when that folder still exists.
			if (options.importChooserPath != null && (new File(options.importChooserPath).exists()))
				chooser.setCurrentDirectory(new File(options.importChooserPath));
			
			int returnVal = chooser.showDialog(this, "Import");
			
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				try
				{
					// Remembers the chosen file's folder for the next import.
					options.importChooserPath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
					
					AddressBookImportDialog abid = new AddressBookImportDialog(parent, true, options);
					abid.show();
					
					String format = abid.getImportFormat();
					
					// Nothing is imported when the format dialog returns no format.
					if (format != null)
					{
						ABImport.ImportResult result = ABImport.importFromFile(book, chooser.getSelectedFile(), format.toCharArray(), true);
						
						// The book is saved only when at least one entry was imported; the results
						// list is shown either way.
						if (result.imported > 0)
						{
							book.save();
							structureChanged = true;
						}
						
						ScrollingMessageDialog smd = new ScrollingMessageDialog(parent, true, "Import Results", result.results);
						smd.show();
					}
				}
				catch (IOException e)
				{
					// Any IOException raised in the import steps ends up here and is reported with
					// the chosen file's path.
					JOptionPane.showMessageDialog(parent, "Problem reading import file:\n" + chooser.getSelectedFile(), "Import File Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}//GEN-LAST:event_importButtonActionPerformed

	private void saveasButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_saveasButtonActionPerformed
	{//GEN-HEADEREND:event_saveasButtonActionPerformed
		// Nothing selected means nothing to copy.
		if (bookTable.getSelectedRowCount() == 0)
		{
			return;
		}
		
		AddressBook book = (AddressBook)books.get(bookTable.getSelectedRow());
		if (ensureBookLoaded(book, true))
		{
		
			AddressBookNameDialog abn = new AddressBookNameDialog(parent, true, new File(book.encryptedFilename));
			abn.show();
			
			AddressBook newbook = abn.getAddressBook();
			if (newbook != null)
			{
				// The name dialog supplies a new book carrying only a file name and password.
				// These are set aside because updateFrom copies the source book into it, and put
				// back afterwards so the copy is written to the new file with the new password.
				String newbookname = newbook.encryptedFilename;
				char[] newbookpassword = newbook.encryptionPassword;
				
				newbook.updateFrom(book, true, true, false);
				newbook.encryptedFilename = newbookname;
				newbook.encryptionPassword = newbookpassword;
				// Marking it loaded makes later ensureBookLoaded calls return at once without
				// reading the file.
				newbook.loaded = true;
				
				// Written in the format chosen in the name dialog.
				newbook.save(abn.getFormat());
				
				// make the new book the default book
				options.defaultBook = newbook;
				
				newbook.setStoredPassword(newbookpassword, MainOptions.prefsUser, MainOptions.prefsPassword);
				
				// Removing first, by equals, keeps the book from being listed twice.
				books.remove(newbook);
				books.add(newbook);
				// refreshBookList replaces books with the options list and selects the row holding
				// options.defaultBook, which is now the new book.
				refreshBookList();
				
				newbook.setStoredPassword(newbookpassword, MainOptions.prefsUser, MainOptions.prefsPassword);
				
				structureChanged = true;
			}
		}
	}//GEN-LAST:event_saveasButtonActionPerformed

	private void addButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_addButtonActionPerformed
	{//GEN-HEADEREND:event_addButtonActionPerformed
		AddressBookChooser abc = new AddressBookChooser(parent, true, 1, frameManager);
		abc.show();
		AddressBook book = abc.getAddressBook();
		
		if (book != null && !abc.canceled)
		{
			try
			{
				// The target is a file of the same name in the book folder. The copy is skipped
				// when the chosen file already is that file; canonical paths make different
				// spellings of one path compare equal.
				File newfile = new File(options.getBookFolder(), new File(book.encryptedFilename).getName());
				if (!newfile.getCanonicalFile().equals(new File(book.encryptedFilename).getCanonicalFile()))
					Utils.copyFile(new File(book.encryptedFilename), newfile);
				// A fresh AddressBook for the target path, keeping the chosen password; the table
				// lists this object, not the one from the chooser.
				book = new AddressBook(newfile.getAbsolutePath(), book.encryptionPassword);
			}
			catch (IOException e)
			{
				// A failed copy is reported and the action returns without setting
				// structureChanged.
				JOptionPane.showMessageDialog(this, e.getMessage() + "\nUnable to copy from " + book.encryptedFilename + "\nto " + new File(options.addressBookFolder, new File(book.encryptedFilename).getName()), "Failed to Add Address Book", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// Remove-then-add moves an equal entry to the end instead of listing it twice; the new
			// last row is then selected.
			tableModel.removeElement(book);
			tableModel.add(book);
			bookTable.getSelectionModel().setSelectionInterval(books.size() - 1, books.size() - 1);
		}
		
		// Set even when the chooser was canceled.
		structureChanged = true;
	}//GEN-LAST:event_addButtonActionPerformed

	
	private void newButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_newButtonActionPerformed
	{//GEN-HEADEREND:event_newButtonActionPerformed

		AddressBookNameDialog abn = new AddressBookNameDialog(parent, true, "Enter a name and password for the new address book.");
		abn.setFolder(options.getBookFolder());
		abn.setTitle("New Address Book");
		abn.show();
		
		AddressBook book = abn.getAddressBook();
		if (book != null)
		{
			// The new book is written to disk, with its password stored, before it is listed.
			book.saveForced(MainOptions.prefsUser, MainOptions.prefsPassword);
			tableModel.removeElement(book);
			tableModel.add(book);
			bookTable.getSelectionModel().setSelectionInterval(books.size() - 1, books.size() - 1);
		}
		
		structureChanged = true;
	}//GEN-LAST:event_newButtonActionPerformed

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_okButtonActionPerformed
	{//GEN-HEADEREND:event_okButtonActionPerformed
		// Disabling the dialog blocks further edits while the save runs.
		setEnabled(false);
		
		// Without changes there is nothing to write, so the dialog just closes.
		if (structureChanged)
		{
			// save the address book structure in a background thread
			new Thread("saveaddressbookstructure")
			{
				public void run()
				{
					statusLabel.setText("Saving changes...");
					Preferences prefs = MainOptions.prefsNode;
					Preferences bookNode = prefs.node("books");
					
					// look up stored passwords, keeping the current one if none is found
					try
					{
						// Before anything is written, each book's password is refreshed from
						// stored passwords; when lookup leaves it null, the password held before
						// the lookup is put back.
						for (int i = 0; i < books.size(); i++)
						{
							AddressBook book = (AddressBook)books.get(i);
							char[] pw1 = book.encryptionPassword;
							book.lookup(MainOptions.prefsUser, MainOptions.prefsPassword);
							if (book.encryptionPassword == null)
							{
								book.encryptionPassword = pw1;
							}
						}
						
						// save all address book registrations in the preferences
						for (int i = 0; i < books.size(); i++)
						{
							AddressBook book = (AddressBook)books.get(i);
							String bookname = book.encryptedFilename;
							// Books are written to child nodes book0, book1 and so on in table
							// order, with order equal to the index, so a reordering survives. A
							// node left over from an earlier save at the same index is
							// overwritten.
							Preferences newnode = bookNode.node("book" + i);
							newnode.put("path", bookname);
							book.setStoredPassword(newnode, book.encryptionPassword, MainOptions.prefsUser, MainOptions.prefsPassword);
							newnode.putBoolean("badpassword", book.badPassword);
							newnode.putBoolean("opened", book.openedBefore);
							newnode.put("lastautoupdate", book.lastAutoUpdate);
							newnode.putBoolean("autoupdatefailed", book.autoupdateFailed);
							newnode.putInt("order", i);
							// Any old preferredmap key is dropped from each written node.
							newnode.remove("preferredmap");
						}
						
						// remove nodes of books beyond the current list
						try
						{
							// Nodes left from a longer earlier list are deleted: with 5 books now
							// listed, book5 and above go. Names whose suffix after "book" is not a
							// number are skipped, and store failures are ignored.
							String[] booknodenames = bookNode.childrenNames();
							for (int i = 0; i < booknodenames.length; i++)
							{
								if (booknodenames[i].startsWith("book"))
								{
									try
									{
										int num = Integer.parseInt(booknodenames[i].substring(4));
										if (num >= books.size())
										{
											try
											{
												bookNode.node(booknodenames[i]).removeNode();
											}
											catch (BackingStoreException e)
											{
											}
										}
									}
									catch (NumberFormatException e)
									{
									}
								}
							}
						}
						catch (BackingStoreException bex)
						{
						}
						
						try
						{
							// flush pushes pending changes to the backing store and sync then
							// merges in changes from it; failures are ignored.
							bookNode.flush();
							bookNode.sync();
						}
						catch (BackingStoreException bex)
						{
						}
					
						// Listeners are told only after the preferences are written.
						if (structureChanged)
							options.fireBookStructureChanged();
					}
					catch (LoginException le)
					{
						// A LoginException from the password steps stops the save partway, reports
						// it and re-enables the dialog, which stays open so the user can cancel or
						// try again.
						JOptionPane.showConfirmDialog(thisdialog, "Unable to save changes because this profile's password is not known.", "Save Book Changes", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
						thisdialog.setEnabled(true);
						return;
					}
					
					// Closes only when the whole save ran.
					closeDialog(null);
				}
			}.start();
		}
		else
		{
			closeDialog(null);
		}
	}//GEN-LAST:event_okButtonActionPerformed

	private void downButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_downButtonActionPerformed
	{//GEN-HEADEREND:event_downButtonActionPerformed
		// Rows are moved starting from the last selected one, so a selected row below has already
		// moved out of the way. With rows {2,3}, the book at 3 goes to 4, then the book at 2 goes
		// to 3, keeping their order; going forward would move 2 into 3 and then move that same
		// book again.
		int[] indices = bookTable.getSelectedRows();
		for (int i = indices.length - 1; i >= 0; i--)
		{
			Object book = books.get(indices[i]);
			tableModel.remove(indices[i]);
			tableModel.add(indices[i] + 1, book);
		}
		
		// Each selected index moves down by one and is added to the selection, scrolling so the
		// moved rows are visible.
		for (int i = 0; i < indices.length; i++)
		{
			indices[i] += 1;
			bookTable.scrollRectToVisible(bookTable.getCellRect(indices[i], 0, true));
			bookTable.getSelectionModel().addSelectionInterval(indices[i], indices[i]);
		}
		
		structureChanged = true;
	}//GEN-LAST:event_downButtonActionPerformed

	private void upButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_upButtonActionPerformed
	{//GEN-HEADEREND:event_upButtonActionPerformed
		int[] indices = bookTable.getSelectedRows();
		// Mirror of the down move, starting from the first selected row: with {2,3}, the book at 2
		// goes to 1, then the book at 3 goes to 2.
		for (int i = 0; i < indices.length; i++)
		{
			Object book = books.get(indices[i]);
			tableModel.remove(indices[i]);
			tableModel.add(indices[i] - 1, book);
		}
		
		for (int i = 0; i < indices.length; i++)
		{
			indices[i] -= 1;
			bookTable.scrollRectToVisible(bookTable.getCellRect(indices[i], 0, true));
			bookTable.getSelectionModel().addSelectionInterval(indices[i], indices[i]);
		}
		
		// Moving is only enabled when every moved row stays in range, as checked in
		// selectedBookChanged.
		structureChanged = true;
	}//GEN-LAST:event_upButtonActionPerformed

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cancelButtonActionPerformed
	{//GEN-HEADEREND:event_cancelButtonActionPerformed
		// Closes without writing the list, so reordering and list edits are not saved; files
		// already deleted, created or copied stay as they are.
		closeDialog(null);
	}//GEN-LAST:event_cancelButtonActionPerformed
	
	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent evt)//GEN-FIRST:event_closeDialog
	{
		// Every close path saves the window size and the two column widths that the constructor
		// reads back.
		Preferences prefs = MainOptions.prefsNode;
		prefs.putInt("addressbookwindowwidth", this.getWidth());
		prefs.putInt("addressbookwindowheight", this.getHeight());
		prefs.putInt("addressbookcolumnwidth", bookTable.getColumn("Book Name").getWidth());
		prefs.putInt("addressbookdatewidth", bookTable.getColumn("Last Modified").getWidth());
		
		setVisible(false);
		// dispose releases the dialog's native window resources after it is hidden.
		dispose();
	}//GEN-LAST:event_closeDialog
	
	
	/**
	 * Table view over books; it keeps no rows of its own, so every read reflects the vector at
	 * that moment.
	 */
	private class BookTableModel extends AbstractTableModel
	{
		/**
		 * Pattern used to show the file's modification time in the second column.
		 */
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm aaa");
		
		public int getColumnCount()
		{
			// Columns are the book itself and its file's last modification time.
			return 2;
		}
		
		public int getRowCount()
		{
			// The row count is the vector's current size.
			return books.size();
		}
		
		public Object getValueAt(int row, int col)
		{
			// Column 0 gives the book object to the renderer. Column 1 reads the file's
			// modification time on each call, and File.lastModified returns 0 for a missing file,
			// so such a row shows the epoch time.
			if (col == 0)
				return books.get(row);
			else
				return df.format(new Date(new File(((AddressBook)books.get(row)).encryptedFilename).lastModified()));
		}
		
		public Class getColumnClass(int columnIndex)
		{
			// AddressBook as the class of column 0 selects the renderer registered in the
			// constructor.
			if (columnIndex == 0)
				return AddressBook.class;
			else
				return Object.class;
		}
		
		public String getColumnName(int col)
		{
			switch(col)
			{
				case 0:
					return "Book Name";
				case 1:
					return "Last Modified";
				default:
					// Only two columns exist, so any other index has no name.
					return null;
			}
		}
		
		
		
		public void add(Object o)
		{
			books.add(o);
			// Appending fires an insert for the new last row only.
			fireTableRowsInserted(books.size()-1, books.size()-1);
		}
		
		public void add(int index, Object o)
		{
			books.add(index, o);
			// Inserting shifts later rows down one; the event covers just the inserted row.
			fireTableRowsInserted(index, index);
		}
		
		public void removeElement(Object o)
		{
			books.remove(o);
			// A full data change is fired because the removed row's index is not known here; the
			// event fires even when no equal element was present.
			fireTableDataChanged();
		}
		
		public void remove(int index)
		{
			books.remove(index);
			// Vector.remove(int) shifts later rows up by one, which the row-deleted event reports.
			fireTableRowsDeleted(index, index);
		}
		
		public void removeAllElements()
		{
			// Empties the list the table shows; refreshBookList then fills it again.
			books.removeAllElements();
			fireTableDataChanged();
		}
	}
	
	
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton saveasButton;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JPanel jPanel4;
    /**
     * Row i of this table shows element i of books through tableModel.
     */
    private javax.swing.JTable bookTable;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton newButton;
    private javax.swing.JTextField locationField;
    private javax.swing.JButton downloadNewButton;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JButton downloadButton;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JButton upButton;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JButton okButton;
    private javax.swing.JButton refreshButton;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JButton uploadButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JButton downButton;
    private javax.swing.JButton importButton;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JButton addButton;
    private javax.swing.JButton passwordButton;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JButton removeButton;
    
}
