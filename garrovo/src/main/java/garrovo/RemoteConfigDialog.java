/*
 * Moves address books between local files and a remote server chosen through file-server profiles,
 * in one of three modes: fetching updates into existing books, uploading books, or fetching new
 * books picked from a browsable list. A constructor stores the books and the mode, then setup
 * builds the widgets, fills the fields from the books and selects a profile; any field on which
 * several books disagree is shown greyed and non-opaque. Choosing a profile or folder runs
 * refreshFileList on a background thread, which fills the list model through invokeLater. The
 * Download/Upload button starts a transfer thread that records the books it handled in
 * changedbooks, while OK only writes the profile and options into the books and saves them.
 */
package garrovo;

import garrovo.ftp.FTPClient;
import garrovo.ftp.FTPException;
import garrovo.ftp.FTPProfileDialog;
import garrovo.ftp.FileEntry;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Also handles activated hyperlinks in the HTML pane: a link to an .abk file becomes the file
 * name, and any other link navigates the pane.
 */
public class RemoteConfigDialog extends javax.swing.JDialog implements HyperlinkListener
{

    JFrame parent;

    FrameManager frameManager;

    /**
     * Books the dialog configures; null when opened without books. In MODE_DOWNLOAD_NEW transfers
     * it is replaced by a fresh one-element array for each selected file, so afterwards it holds
     * only the last new book.
     */
    AddressBook books[] = null;

    /**
     * Set by the transfer thread to the books whose transfer and save finished without one of the
     * per-book errors it catches; it stays null until a transfer gets through its whole loop.
     */
    AddressBook changedbooks[] = null;

    File abfolder;

    /**
     * Set only by cancelButtonActionPerformed; closing through the window frame or through OK
     * leaves it false.
     */
    boolean canceled = false;

    /**
     * Backs fileList and is filled with remote file names, local directory entries or '..' by
     * refreshFileList; fileListSelectionChanged reads it by index.
     */
    DefaultListModel listModel = new DefaultListModel();

    /**
     * Holds the FileServerProfile objects shown in profileComboBox; getProfiles rebuilds it each
     * time it runs.
     */
    private DefaultComboBoxModel profileModel = new DefaultComboBoxModel();

    /**
     * True for the whole of setup, so profile selections made while the dialog is being filled
     * only recheck validity and do not reset the folders or start a refresh.
     */
    boolean initializing = true;

    private String title;

    /**
     * Folder the next refresh should open. Null means the FTP server's starting directory for
     * method 0, or whatever the folder combo already shows for methods 1 and 2.
     */
    private String targetPath = null;

    /**
     * Profile captured by the latest refresh, validity check or list click; its recent folders are
     * written to preferences when the profile changes and when the dialog closes.
     */
    private FileServerProfile lastSelectedProfile = null;

    /**
     * Folder text seen on the previous folder combo action, so picking the same folder again does
     * not start another refresh.
     */
    private String lastSelectedFolder = null;

    /**
     * Raised while the folder combo is rebuilt or reordered in code, during which the combo fires
     * its own action events.
     */
    private boolean ignoreFolderChange = false;

    /**
     * Read and written only while holding the profileComboBox monitor, so a single refresh thread
     * runs at a time; a refresh requested meanwhile exits at once instead of waiting.
     */
    private boolean refreshingFileList = false;

    /**
     * Names the refresh thread collects and hands to the event thread; the posted Runnable reads
     * the field when it runs, not when it is posted.
     */
    private String addingFiles[] = null;

    /**
     * Working directory reported by the FTP server, kept in a field so the Runnable posted to the
     * event thread can select it in the folder combo.
     */
    private String newPwd = null;

    /**
     * Values accepted by the constructors; they choose the labels, which options are shown, the
     * validation rules and which branch the transfer takes.
     */
    public static final int MODE_DOWNLOAD_UPDATE = 0, MODE_UPLOAD = 1,
            MODE_DOWNLOAD_NEW = 2;

    int mode;

    /**
     * Configures several books at once; the constructor only stores its arguments, and setup does
     * the rest.
     */
    public RemoteConfigDialog(JFrame parent, boolean modal, int mode,
            AddressBook[] books, FrameManager fm)
    {
        super(parent, modal);

        this.parent = parent;

        this.books = books;

        this.mode = mode;

        frameManager = fm;

        setup();
    }

    /**
     * Wraps the single book in a one-element array so every later loop handles it exactly like the
     * multi-book case.
     */
    public RemoteConfigDialog(JFrame parent, boolean modal, int mode,
            AddressBook book, FrameManager fm)
    {
        super(parent, modal);

        this.parent = parent;

        this.books = new AddressBook[] { book };

        this.mode = mode;

        frameManager = fm;

        setup();
    }

    /**
     * Opens without books; setup then skips the book-driven field filling, and getProfiles only
     * loads the profile list.
     */
    public RemoteConfigDialog(JFrame parent, boolean modal, int mode,
            FrameManager fm)
    {
        super(parent, modal);

        this.parent = parent;

        this.books = null;

        this.mode = mode;

        frameManager = fm;

        setup();
    }

    /**
     * The order of steps matters: the components must exist before listeners and sizes are set,
     * pack runs before the dialog is centred, the mode switch runs before the book values are
     * applied, and initializing is cleared only after getProfiles and the first validity check.
     * Otherwise those early selections would start refreshes.
     */
    private void setup()
    {

        initComponents();

        ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter();

        filenameField.addMouseListener(clipboardAdapter);

        folderComboBox.addMouseListener(clipboardAdapter);

        bookPasswordField.addMouseListener(clipboardAdapter);

        fileList.setCellRenderer(new AddressBookRenderer());

        // Passes on only the first changed index of the event; fileListMouseClicked repeats the
        // fill with the real selected index, because that index can differ.
        fileList.addListSelectionListener(new ListSelectionListener()
        {

            public void valueChanged(ListSelectionEvent e)
            {

                fileListSelectionChanged(e.getFirstIndex());
            }
        });

        profileComboBox.setModel(profileModel);

        // Copies the password label's current size so the left-hand labels line up in one column;
        // this relies on the pack at the end of initComponents having already sized that label.
        profileLabel.setPreferredSize(passwordLabel.getSize());

        folderLabel.setPreferredSize(passwordLabel.getSize());

        filelistLabel.setPreferredSize(passwordLabel.getSize());

        filelistLabel.setVisible(false);

        filenameLabel.setPreferredSize(passwordLabel.getSize());

        filenameChooserButton.setVisible(false);

        // Link clicks in the pane reach hyperlinkUpdate below; the content type is set to HTML so
        // pages and the error text render as markup.
        httpEditorPane.addHyperlinkListener(this);

        httpEditorPane.setFont(getFont());
        httpEditorPane.setContentType("text/html");

        pack();

        setLocationRelativeTo(parent);

        // Enter triggers Download (or Upload); setOkButton moves this default to OK when OK is
        // shown.
        getRootPane().setDefaultButton(downloadButton);

        switch (mode)
        {
        case MODE_DOWNLOAD_UPDATE:

            title = "Get Address Book Updates";

            iconLabel.setText(title);

            jTextArea1
                    .setText("Use this form to download updated address book information (addresses, passwords, maps, etc.) from a remote server.");

            // Update mode works from each book's stored file name, so the browsable list is
            // hidden, and OK is shown beside Download for saving the settings without a transfer.
            setFileListMode(false);

            okButton.setVisible(true);

            break;

        case MODE_UPLOAD:

            title = "Send Remote Address Book";

            iconLabel.setText(title);

            downloadButton.setText("Upload");

            iconLabel.setIcon(new ImageIcon(getClass().getResource(
                    "/garrovo/images/UploadConfig.gif")));

            jTextArea1
                    .setText("Use this form to send one of your local address books (addresses, passwords, maps, etc.) to a remote server.");

            // Upload drops the three download-only check boxes; both grids are then set to two
            // rows, which leaves the password and auto-upload rows.
            hideDownloadOptions();

            ((GridLayout) jPanel9.getLayout()).setRows(2);

            ((GridLayout) jPanel10.getLayout()).setRows(2);

            setFileListMode(false);

            break;

        case MODE_DOWNLOAD_NEW:

            title = "Get New Address Book";

            iconLabel.setText(title);

            jTextArea1
                    .setText("Use this form to download a new shared address book (addresses, passwords, maps, etc.) from a remote server.");

            // Discard starts checked, and multiple selection is enabled because the transfer loop
            // creates one new book for each selected file.
            discardCheckBox.setSelected(true);

            fileList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            setFileListMode(true);

            break;
        }

        // Book values are applied only when at least one book was given.
        if (books != null && books.length > 0)
        {

            for (int i = 0; i < books.length; i++)
            {

                AddressBook book = books[i];

                try
                {

                    // Loads each book with the stored preference credentials so its remote fields
                    // can be read; a wrong password or an invalid book is caught, and the loop
                    // moves on to the next book.
                    book.load(MainOptions.prefsUser,
                            MainOptions.prefsPassword);

                } catch (BadAddressbookPasswordException ex)
                {

                } catch (AddressBookInvalidException ex)
                {

                }
            }

            // Each flag starts true and is cleared as soon as any later book differs from the
            // first; with a single book the comparison loop does not run, so every flag stays
            // true.
            boolean sameRemoteConfigFile = true;

            boolean sameRemoteConfigPassword = true;

            boolean sameRemoteConfigBookPassword = true;

            boolean sameEncryptionPassword = true;

            boolean sameRemoteConfigOverwrite = true;

            boolean sameRemoteConfigDiscard = true;

            boolean sameRemoteConfigEnabled = true;

            boolean sameAutoUploadEnabled = true;

            for (int i = 1; i < books.length; i++)
            {

                if (!books[i].remoteConfigFile
                        .equals(books[0].remoteConfigFile))
                {

                    sameRemoteConfigFile = false;
                }

                if (!books[i].remoteConfigPassword
                        .equals(books[0].remoteConfigPassword))
                {

                    sameRemoteConfigPassword = false;
                }

                if (!books[i].remoteConfigBookPassword
                        .equals(books[0].remoteConfigBookPassword))
                {

                    sameRemoteConfigBookPassword = false;
                }

                // Arrays.equals compares the two char arrays by content and counts two nulls as
                // equal.
                if (!java.util.Arrays.equals(books[i].encryptionPassword,
                        books[0].encryptionPassword))
                    sameEncryptionPassword = false;

                if (books[i].remoteConfigOverwrite != books[0].remoteConfigOverwrite)
                {

                    sameRemoteConfigOverwrite = false;
                }

                if (books[i].remoteConfigDiscard != books[0].remoteConfigDiscard)
                {

                    sameRemoteConfigDiscard = false;
                }

                if (books[i].remoteConfigEnabled != books[0].remoteConfigEnabled)
                {

                    sameRemoteConfigEnabled = false;
                }

                if (books[i].autoUploadEnabled != books[0].autoUploadEnabled)
                {

                    sameAutoUploadEnabled = false;
                }
            }

            // Example: if two books name 'a.abk' and 'b.abk', the field is emptied and made
            // non-opaque. configureBookProfile and the transfer thread read that non-opaque state
            // as "mixed" and keep each book's own file.
            if (sameRemoteConfigFile)
            {

                if (books[0].remoteConfigFile.length() > 0)
                {

                    filenameField.setText(books[0].remoteConfigFile);

                } else
                {

                    // With no stored remote file, the book's display text plus .abk is offered; a
                    // book shown as Office gives Office.abk.
                    filenameField.setText(books[0].toString() + ".abk");
                }
            } else
            {

                filenameField.setText("");

                filenameField.setOpaque(false);
            }

            // The password field is filled only when the remote password, the remote book password
            // and the encryption password all match across the books.
            if (sameRemoteConfigPassword && sameRemoteConfigBookPassword
                    && sameEncryptionPassword)
            {

                if (books[0].remoteConfigPassword.length() > 0)
                {

                    // A remote password equal to AddressBook.staticpassword leaves the field blank
                    // instead of showing the remote book password.
                    if (!books[0].remoteConfigPassword
                            .equals(AddressBook.staticpassword))
                    {

                        bookPasswordField
                                .setText(books[0].remoteConfigBookPassword);
                    }

                } else if (books[0].encryptionPassword != null
                        && !books[0].encryptionPassword
                                .equals(AddressBook.staticpassword))
                {

                    // Without a remote password, the book's encryption password is shown when
                    // there is one and it is not the static password.
                    bookPasswordField
                            .setText(new String(books[0].encryptionPassword));
                }
            } else
            {

                bookPasswordField.setText("");

                bookPasswordField.setOpaque(false);
            }

            // Starts disabled; bookPasswordFieldCaretUpdate turns it on only after the field
            // becomes empty.
            showPasswordButton.setEnabled(false);

            if (sameRemoteConfigOverwrite)
            {

                overwriteCheckBox.setSelected(books[0].remoteConfigOverwrite);

            } else
            {

                // A non-opaque box with grey text means the books disagree on this option; the
                // box's action handler makes it opaque and black again once the user clicks it.
                overwriteCheckBox.setOpaque(false);

                overwriteCheckBox.setForeground(Color.gray);
            }

            if (sameRemoteConfigDiscard)
            {

                discardCheckBox.setSelected(books[0].remoteConfigDiscard);

            } else
            {

                discardCheckBox.setOpaque(false);

                discardCheckBox.setForeground(Color.gray);
            }

            if (sameRemoteConfigEnabled)
            {

                autodownloadCheckBox.setSelected(books[0].remoteConfigEnabled);

            } else
            {

                autodownloadCheckBox.setOpaque(false);

                autodownloadCheckBox.setForeground(Color.gray);
            }

            if (sameAutoUploadEnabled)
            {

                autouploadCheckBox.setSelected(books[0].autoUploadEnabled);

            } else
            {

                autouploadCheckBox.setOpaque(false);

                autouploadCheckBox.setForeground(Color.gray);
            }
        }

        // getProfiles may select a profile here; because initializing is still true, that
        // selection only rechecks validity.
        getProfiles();

        checkForValidFields(null);

        initializing = false;

        // In new-book mode the last profile used is selected again. This runs after initializing
        // is cleared, so the selection fills the folder combo and starts a list refresh.
        if (mode == MODE_DOWNLOAD_NEW)
        {

            Preferences prefs = MainOptions.prefsNode;

            Preferences ftpNode = prefs.node("ftpprofiles");

            // The lastprofile key is written by saveProfileFolders, and only in new-book mode.
            String defaultProfileName = ftpNode.get("lastprofile", null);

            if (defaultProfileName != null)
            {

                for (int i = 0; i < profileModel.getSize(); i++)
                {

                    FileServerProfile p = (FileServerProfile) profileModel
                            .getElementAt(i);

                    if (p.name.equals(defaultProfileName))
                    {

                        profileComboBox.setSelectedIndex(i);

                        break;
                    }
                }
            }
        }
    }

    /**
     * Reloads the combo from MainOptions.getFTPProfiles, then tries to select a profile whose
     * address, user and directory match the books. When a book with an address has no matching
     * profile, one is built from that book, saved through the options, added and selected. If the
     * books disagree, or the last book ends up with no profile, the selection is cleared and focus
     * moves to the combo so the user must choose one.
     */
    public void getProfiles()
    {
        Object profiles[] = MainOptions.getFTPProfiles();

        profileModel.removeAllElements();

        boolean bookProfileFound = false, sameProfile = true;

        FileServerProfile p;

        for (int i = 0; i < profiles.length; i++)
            profileModel.addElement(profiles[i]);

        if (books != null)
        {

            // The books share a profile only if the address, user, password and method all equal
            // the first book's; the loop stops at the first mismatch. The matching below compares
            // the address, user and directory only.
            for (int i = 1; i < books.length && sameProfile; i++)
            {

                if (!(books[0].remoteConfigAddress.equals(books[i].remoteConfigAddress)
                        && books[0].remoteConfigUser
                                .equals(books[i].remoteConfigUser)
                        && books[0].remoteConfigPassword
                                .equals(books[i].remoteConfigPassword)
                        && books[0].remoteConfigMethod == books[i].remoteConfigMethod))
                    sameProfile = false;
            }

            // When the books disagree, the matching is skipped, so each book with a non-empty
            // address reaches the creation branch below.
            for (int j = 0; j < books.length; j++)
            {

                bookProfileFound = false;

                if (sameProfile)
                {

                    for (int i = 0; i < profiles.length; i++)
                    {

                        p = (FileServerProfile) profiles[i];

                        // Directories match when both are null or empty, or when both are non-null
                        // and equal; for example a profile with directory '' matches a book whose
                        // directory is null.
                        if (p.address.compareTo(books[j].remoteConfigAddress) == 0
                                && p.username.compareTo(
                                        books[j].remoteConfigUser) == 0
                                && ((p.directory == null
                                        || p.directory.length() == 0)
                                        && (books[j].remoteConfigDirectory == null
                                                || books[j].remoteConfigDirectory
                                                        .length() == 0)
                                        || (p.directory != null
                                                && books[j].remoteConfigDirectory != null
                                                && p.directory.compareTo(books[j].remoteConfigDirectory) == 0)))
                        {

                            bookProfileFound = true;

                            // Every match is selected in turn, so when several profiles match, the
                            // last one in the list ends up selected.
                            profileComboBox.setSelectedItem(p);
                        }
                    }
                }

                // A book with an empty address gets no new profile.
                if (!bookProfileFound
                        && books[j].remoteConfigAddress.length() > 0)
                {

                    String profileName = null;

                    profileName = books[j].remoteConfigAddress;

                    boolean bookNameFound = false;

                    for (int i = 0; i < profiles.length; i++)
                    {

                        p = (FileServerProfile) profiles[i];

                        // Checks whether an existing profile already uses the bare address as its
                        // name.
                        if (p.name.compareTo(profileName) == 0)
                        {

                            bookNameFound = true;
                        }
                    }

                    if (bookNameFound)
                    {

                        // On a name clash the user is added, so address files.local with user ann
                        // gives 'files.local (ann)'; this second name is not checked again.
                        profileName = books[j].remoteConfigAddress + " ("
                                + books[j].remoteConfigUser + ")";
                    }

                    // The profile is built from the name, address, user and password only; the
                    // book's directory and method are not passed to this constructor.
                    p = new FileServerProfile(profileName,
                            books[j].remoteConfigAddress,
                            books[j].remoteConfigUser,
                            books[j].remoteConfigPassword);

                    frameManager.options.saveFTPProfile(p);

                    profileModel.addElement(p);

                    profileComboBox.setSelectedItem(p);

                    bookProfileFound = true;
                }
            }
        }

        // bookProfileFound holds the outcome for the last book only, so an earlier book's match is
        // not enough on its own.
        if (!bookProfileFound || !sameProfile)
        {

            profileComboBox.setSelectedItem(null);

            profileComboBox.grabFocus();
        }
    }

    /**
     * Switches between the browsable list (true) and a typed file name (false). Only list mode
     * lets the dialog be resized, and pack refits it after the panels are swapped.
     */
    public void setFileListMode(boolean b)
    {

        filelistPanel.setVisible(b);

        fileList.setEnabled(b);

        refreshButton.setEnabled(b);

        filenamePanel.setVisible(!b);

        filenameField.setEnabled(!b);

        this.setResizable(b);

        this.pack();
    }

    /**
     * Removes the three download-only check boxes and cuts the label and control grids from five
     * rows to two; setup sets the same row counts again right after calling this.
     */
    public void hideDownloadOptions()
    {

        ((GridLayout) jPanel9.getLayout()).setRows(2);

        jPanel10.remove(overwriteCheckBox);

        jPanel10.remove(discardCheckBox);

        jPanel10.remove(autodownloadCheckBox);

        ((GridLayout) jPanel10.getLayout()).setRows(2);

        pack();
    }

    /**
     * Shows either OK or Download but not both, and makes OK the Enter-key default when it is
     * shown. With OK hidden, a finished transfer closes the dialog.
     */
    public void setOkButton(boolean b)
    {

        okButton.setVisible(b);

        downloadButton.setVisible(!b);

        if (b)
            getRootPane().setDefaultButton(okButton);
    }

    /**
     * Gives every book that lacks a console handler the one from the options, so transfer output
     * goes to the shared console; a book that has its own handler keeps it.
     */
    public void setupBookConsoleHandler()
    {

        if (books != null)
        {

            for (int i = 0; i < books.length; i++)
            {

                if (books[i].consoleHandler == null)
                {

                    books[i].consoleHandler = frameManager.options.consoleHandler;
                }
            }
        }
    }

    /**
     * Refreshes with no target path, which for FTP means the server's starting directory.
     */
    public void refreshFileList()
    {

        refreshFileList(null);
    }

    /**
     * targetPath is stored before the thread starts, so a call made while another refresh is
     * running still replaces targetPath, even though its own thread then exits at once.
     */
    public void refreshFileList(String path)
    {
        this.targetPath = path;
        new Thread("refreshFileList")
        {

            public void run()
            {

                // The test and the set happen under one lock so two threads cannot both get
                // through; the same lock is taken again at the end to clear the flag.
                synchronized (profileComboBox)
                {
                    if (refreshingFileList)
                        return;

                    refreshingFileList = true;
                }

                statusLabel.setText("Loading...");

                // The clearing is posted rather than done here so it runs on the event thread
                // ahead of the additions this thread posts later, since invokeLater keeps posting
                // order.
                SwingUtilities.invokeLater(new Runnable()
                {

                    public void run()
                    {

                        listModel.removeAllElements();
                    }
                });

                // Records which profile is being listed, so later folder saves go to that profile.
                FileServerProfile profile = lastSelectedProfile = (FileServerProfile) profileComboBox
                        .getSelectedItem();

                if (profile != null)
                {

                    // Method 1 shows the HTML pane card and labels the folder as a URL; the other
                    // methods show the file list card and clear the pane.
                    if (profile.method == 1)
                    {

                        listModel.removeAllElements();

                        folderLabel.setText("Remote URL:");

                        ((CardLayout) jPanel4.getLayout()).show(jPanel4,
                                "card3");

                        fileList.setEnabled(false);

                    } else
                    {

                        httpEditorPane.setText("");

                        folderLabel.setText("Remote Folder:");

                        ((CardLayout) jPanel4.getLayout()).show(jPanel4,
                                "card2");

                        fileList.setEnabled(true);
                    }

                    // The local file chooser button is shown only for method 2, whose folders are
                    // read as local File paths.
                    if (profile.method == 2)
                    {

                        filenameChooserButton.setEnabled(true);

                        filenameChooserButton.setVisible(true);

                    } else
                    {

                        filenameChooserButton.setEnabled(false);

                        filenameChooserButton.setVisible(false);
                    }

                    checkForValidFields(null);

                    switch (profile.method)
                    {

                    // Connects through FTPClient, changes to targetPath when one is set, reports
                    // the resulting working directory back into the folder combo, and lists the
                    // names given by listFiles("abk"). A failed cwd keeps the server's current
                    // directory, and a failed pwd leaves the combo as it was. An FTPException
                    // while connecting or listing puts its message in the status label.
                    case 0:

                        filenamePanel.setVisible(false);

                        filenameField.setEnabled(false);

                        try
                        {

                            FTPClient ftp = new FTPClient();

                            ftp.setConsoleHandler(
                                    frameManager.options.consoleHandler);

                            ftp.connectTo(profile);

                            try
                            {

                                if (targetPath != null)
                                    ftp.cwd(targetPath);

                            } catch (FTPException e)
                            {

                            }

                            try
                            {

                                newPwd = ftp.pwd();

                                SwingUtilities
                                        .invokeLater(new Runnable()
                                        {

                                            public void run()
                                            {

                                                folderComboBox
                                                        .setSelectedItem(newPwd);
                                            }
                                        });

                            } catch (FTPException e)
                            {

                            }

                            FileEntry ftpfiles[] = ftp.listFiles("abk");

                            // The names are copied into their own array before posting, because
                            // the Runnable runs later on the event thread.
                            addingFiles = new String[ftpfiles.length];

                            for (int i = 0; i < ftpfiles.length; i++)
                            {

                                addingFiles[i] = ftpfiles[i].name;
                            }

                            SwingUtilities.invokeLater(new Runnable()
                            {

                                public void run()
                                {

                                    for (int i = 0; i < addingFiles.length; i++)
                                    {

                                        listModel.addElement(addingFiles[i]);
                                    }
                                }
                            });

                            ftp.disconnect();

                        } catch (FTPException e)
                        {

                            statusLabel.setText(e.getMessage());

                        } catch (ClassCastException e)
                        {

                        }

                        break;

                    // Shows the typed file name and loads the folder combo's value as a page in
                    // the editor pane; any failure shows an HTML error page that names that value
                    // instead.
                    case 1:

                        filenamePanel.setVisible(true);

                        filenameField.setEnabled(true);

                        if (targetPath != null)
                        {
                            // Selecting the item fires folderComboBoxActionPerformed; the refresh
                            // that handler asks for exits at once, because this thread still holds
                            // refreshingFileList.
                            folderComboBox.setSelectedItem(targetPath);
                        }

                        try
                        {
                            httpEditorPane.setPage(
                                    folderComboBox.getSelectedItem().toString());

                        } catch (Exception e)
                        {
                            httpEditorPane.setText("<h1>Error</h1>"
                                    + "Unable to load page from:<br>"
                                    + folderComboBox.getSelectedItem());
                        }

                        break;

                    // Lists a local directory: names ending in .abk plus any subdirectories, with
                    // '..' first when the folder has a parent.
                    case 2:

                        filenamePanel.setVisible(false);

                        filenameField.setEnabled(false);

                        if (targetPath != null)
                        {
                            // A path ending in '..' is resolved by dropping the two dots and
                            // taking the parent: '/data/books/sub/..' gives '/data/books/sub/',
                            // and its parent is '/data/books'.
                            if (targetPath.endsWith(".."))
                            {
                                File tempfile = new File(targetPath.substring(0,
                                        targetPath.length() - 2));

                                targetPath = tempfile.getParent();
                            }
                            folderComboBox.setSelectedItem(targetPath);
                        }

                        Object item = folderComboBox.getSelectedItem();

                        if (item != null)
                        {
                            File dir = new File(item.toString());

                            if (dir.isDirectory())
                            {
                                // The File object replaces the text item as the selection;
                                // getSelectedFolder turns it back into a path string through
                                // toString.
                                folderComboBox.setSelectedItem(dir);

                                listModel.removeAllElements();

                                // The filter gets the directory and each entry name, and also
                                // keeps subdirectories so the user can browse into them.
                                addingFiles = dir.list(new FilenameFilter()
                                {
                                    public boolean accept(File f, String s)
                                    {
                                        return (s.endsWith(".abk")
                                                || (new File(f, s))
                                                        .isDirectory());
                                    }
                                });

                                // '..' is posted before the names, so it appears at the top of the
                                // list.
                                if (dir.getParent() != null)
                                {
                                    SwingUtilities.invokeLater(new Runnable()
                                    {
                                        public void run()
                                        {
                                            listModel.addElement("..");
                                        }
                                    });
                                }

                                SwingUtilities.invokeLater(new Runnable()
                                {

                                    public void run()
                                    {

                                        for (int i = 0; i < addingFiles.length; i++)
                                        {

                                            listModel.addElement(
                                                    addingFiles[i]);
                                        }
                                    }
                                });
                            }
                        }

                        break;
                    }
                }

                // Clears the "Loading..." text on every path through the refresh, including after
                // an FTP error.
                statusLabel.setText("");

                synchronized (profileComboBox)
                {

                    refreshingFileList = false;
                }
            }
        }.start();
    }

    /**
     * Fills the file name from the list entry at index. An .abk entry gives folder + separator +
     * name; anything else, such as a directory or '..', empties the field. The separator is a
     * backslash only when the folder text has a backslash and no slash, otherwise '/'. For
     * example, folder 'C:\books' and entry 'a.abk' give 'C:\books\a.abk'. An index outside the
     * model is caught and changes nothing.
     */
    public void fileListSelectionChanged(int index)
    {

        try
        {

            String name = listModel.get(index).toString();

            char separator = '/';

            if (getSelectedFolder().indexOf('\\') != -1
                    && getSelectedFolder().indexOf('/') == -1)
                separator = '\\';

            if (name.toLowerCase().endsWith(".abk"))
            {
                filenameField.setText(getSelectedFolder() + separator + name);
            } else
            {
                filenameField.setText("");
            }

            checkForValidFields(null);

        } catch (NullPointerException e)
        {
        } catch (ArrayIndexOutOfBoundsException e)
        {
        }
    }

    /**
     * Returns the folder combo's selection as text, or "" when nothing is selected; in that case
     * it also resets lastSelectedFolder, so the next real folder counts as a change.
     */
    private String getSelectedFolder()
    {

        try
        {

            return folderComboBox.getSelectedItem().toString();

        } catch (NullPointerException e)
        {
            lastSelectedFolder = "";

            return "";
        }

    }

    /**
     * Writes the profile's recent folders under ftpprofiles/<profile name> as folder1, folder2 and
     * so on, in list order. In new-book mode it also stores the profile name as lastprofile, which
     * setup reads the next time the dialog opens. A null profile writes nothing.
     */
    private void saveProfileFolders(FileServerProfile profile)
    {

        if (profile != null)
        {

            Preferences prefs = MainOptions.prefsNode;

            Preferences ftpNode = prefs.node("ftpprofiles");

            if (mode == MODE_DOWNLOAD_NEW)
            {

                ftpNode.put("lastprofile", profile.name);
            }

            Preferences ftpChild = ftpNode.node(profile.name);

            for (int i = 0; i < profile.recentFolders.size(); i++)
            {

                ftpChild.put("folder" + (i + 1),
                        (String) profile.recentFolders.get(i));
            }
        }
    }

    /**
     * Handles activated links only. A link whose path ends in .abk goes into the file name field
     * as an absolute URL. Any other link navigates the pane, through the HTML document for frame
     * links, and is then put in the folder combo. Errors while navigating are caught, so a bad
     * link leaves the pane as it was.
     */
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {

            JEditorPane pane = (JEditorPane) e.getSource();

            URL url = e.getURL();

            if (url.getFile().toLowerCase().endsWith(".abk"))
            {

                filenameField.setText(url.toExternalForm());

            } else
            {

                try
                {

                    if (e instanceof HTMLFrameHyperlinkEvent)
                    {
                        HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
                        HTMLDocument doc = (HTMLDocument) pane.getDocument();

                        doc.processHTMLFrameHyperlinkEvent(evt);
                    } else
                    {
                        pane.setPage(url);
                    }

                    // Selecting the URL runs folderComboBoxActionPerformed, which moves its text
                    // to the top of the recent folders.
                    folderComboBox.setSelectedItem(url);

                } catch (Throwable t)
                {
                }
            }
        }
    }

    /**
     * Builds the dialog's components and layout.
     */
    private void initComponents()
    {//GEN-BEGIN:initComponents
        methodButtonGroup = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jPanel14 = new javax.swing.JPanel();
        jTextArea1 = new javax.swing.JTextArea();
        jPanel13 = new javax.swing.JPanel();
        iconLabel = new javax.swing.JLabel();
        statusLabel = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jPanel6 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jPanel16 = new javax.swing.JPanel();
        profileLabel = new javax.swing.JLabel();
        jPanel11 = new javax.swing.JPanel();
        ftpProfilePanel = new javax.swing.JPanel();
        profileComboBox = new javax.swing.JComboBox();
        profileChooserButton = new javax.swing.JButton();
        filelistPanel = new javax.swing.JPanel();
        filelistLabel = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel4 = new javax.swing.JPanel();
        fileList = new javax.swing.JList();
        httpEditorPane = new javax.swing.JEditorPane();
        refreshButton = new javax.swing.JButton();
        jPanel15 = new javax.swing.JPanel();
        folderLabel = new javax.swing.JLabel();
        folderComboBox = new javax.swing.JComboBox();
        filenamePanel = new javax.swing.JPanel();
        filenameLabel = new javax.swing.JLabel();
        filenameField = new javax.swing.JTextField();
        filenameChooserButton = new javax.swing.JButton();
        jPanel8 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        passwordLabel = new javax.swing.JLabel();
        jLabel102 = new javax.swing.JLabel();
        jPanel10 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        bookPasswordField = new javax.swing.JPasswordField();
        showPasswordButton = new javax.swing.JToggleButton();
        overwriteCheckBox = new javax.swing.JCheckBox();
        discardCheckBox = new javax.swing.JCheckBox();
        autodownloadCheckBox = new javax.swing.JCheckBox();
        autouploadCheckBox = new javax.swing.JCheckBox();
        jPanel7 = new javax.swing.JPanel();
        jPanel12 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        downloadButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setTitle("Remote Address Book");
        setResizable(false);
        // Closing from the window frame also goes through closeDialog, so recent folders are saved
        // on this path as well, while canceled stays false.
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                closeDialog(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt)
            {
                formWindowOpened(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 10, 10, 10));
        jPanel1.setLayout(new java.awt.BorderLayout(0, 10));

        jPanel14.setLayout(new java.awt.BorderLayout());

        jTextArea1.setBackground(java.awt.Color.lightGray);
        jTextArea1.setEditable(false);
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(2);
        jTextArea1.setText("Use this form to send one of your local address books (addresses, passwords, maps, etc.) to a remote server.");
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setOpaque(false);
        jPanel14.add(jTextArea1, java.awt.BorderLayout.CENTER);

        jPanel13.setLayout(new java.awt.BorderLayout());

        // The icon and text set here are defaults; setup replaces the text for every mode and the
        // icon for upload.
        iconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/RemoteConfig.gif")));
        iconLabel.setText("Get Remote Address Book");
        iconLabel.setPreferredSize(new java.awt.Dimension(41, 43));
        jPanel13.add(iconLabel, java.awt.BorderLayout.CENTER);

        jPanel13.add(statusLabel, java.awt.BorderLayout.EAST);

        jPanel14.add(jPanel13, java.awt.BorderLayout.NORTH);

        jPanel1.add(jPanel14, java.awt.BorderLayout.NORTH);

        jPanel2.setLayout(new java.awt.BorderLayout(0, 2));

        jPanel6.setLayout(new java.awt.BorderLayout(0, 2));

        jPanel3.setLayout(new java.awt.BorderLayout(5, 0));

        jPanel16.setLayout(new java.awt.GridLayout(1, 0, 0, 2));

        profileLabel.setText("Profile:");
        jPanel16.add(profileLabel);

        jPanel3.add(jPanel16, java.awt.BorderLayout.WEST);

        jPanel11.setLayout(new java.awt.GridLayout(1, 0, 0, 2));

        ftpProfilePanel.setLayout(new java.awt.BorderLayout(5, 0));

        profileComboBox.setPreferredSize(new java.awt.Dimension(31, 20));
        // Every selection change, including those made by getProfiles and setup, reaches
        // profileComboBoxActionPerformed.
        profileComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                profileComboBoxActionPerformed(evt);
            }
        });

        ftpProfilePanel.add(profileComboBox, java.awt.BorderLayout.CENTER);

        profileChooserButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Ftp16.gif")));
        profileChooserButton.setToolTipText("Define Profiles");
        profileChooserButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        profileChooserButton.setRequestFocusEnabled(false);
        profileChooserButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                profileChooserButtonActionPerformed(evt);
            }
        });

        ftpProfilePanel.add(profileChooserButton, java.awt.BorderLayout.EAST);

        jPanel11.add(ftpProfilePanel);

        jPanel3.add(jPanel11, java.awt.BorderLayout.CENTER);

        jPanel6.add(jPanel3, java.awt.BorderLayout.NORTH);

        filelistPanel.setLayout(new java.awt.BorderLayout(5, 2));

        filelistLabel.setText("Remote File:");
        filelistLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        filelistLabel.setMaximumSize(new java.awt.Dimension(69, 20));
        filelistLabel.setMinimumSize(new java.awt.Dimension(69, 20));
        filelistLabel.setPreferredSize(new java.awt.Dimension(69, 20));
        filelistPanel.add(filelistLabel, java.awt.BorderLayout.WEST);

        jScrollPane1.setBackground(java.awt.Color.white);
        jScrollPane1.setPreferredSize(new java.awt.Dimension(109, 200));
        // The scroll pane shows a card panel, so the same area holds either the file list (card2)
        // or the HTML pane (card3); refreshFileList switches between them by these names.
        jPanel4.setLayout(new java.awt.CardLayout());

        fileList.setModel(listModel);
        // Single selection and disabled by default; setup switches to multiple selection in
        // new-book mode, and setFileListMode enables the list.
        fileList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        fileList.setEnabled(false);
        fileList.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                fileListMouseClicked(evt);
            }
        });

        jPanel4.add(fileList, "card2");

        httpEditorPane.setEditable(false);
        jPanel4.add(httpEditorPane, "card3");

        jScrollPane1.setViewportView(jPanel4);

        filelistPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        refreshButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/refresh16.gif")));
        refreshButton.setFocusPainted(false);
        refreshButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        refreshButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                refreshButtonActionPerformed(evt);
            }
        });

        filelistPanel.add(refreshButton, java.awt.BorderLayout.EAST);

        jPanel15.setLayout(new java.awt.BorderLayout(5, 2));

        folderLabel.setText("Remote Folder:");
        jPanel15.add(folderLabel, java.awt.BorderLayout.WEST);

        // Editable, so a folder, URL or local path can be typed in; committing an edit fires the
        // action handler that refreshes the list.
        folderComboBox.setEditable(true);
        folderComboBox.setPreferredSize(new java.awt.Dimension(31, 20));
        folderComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                folderComboBoxActionPerformed(evt);
            }
        });

        jPanel15.add(folderComboBox, java.awt.BorderLayout.CENTER);

        filelistPanel.add(jPanel15, java.awt.BorderLayout.NORTH);

        jPanel6.add(filelistPanel, java.awt.BorderLayout.CENTER);

        filenamePanel.setLayout(new java.awt.BorderLayout(5, 0));

        filenameLabel.setText("Remote File:");
        filenamePanel.add(filenameLabel, java.awt.BorderLayout.WEST);

        // Each caret event reruns checkForValidFields, which also marks this field opaque again
        // and so ends its mixed state.
        filenameField.addCaretListener(new javax.swing.event.CaretListener()
        {
            public void caretUpdate(javax.swing.event.CaretEvent evt)
            {
                checkForValidFields(evt);
            }
        });

        filenamePanel.add(filenameField, java.awt.BorderLayout.CENTER);

        filenameChooserButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
        filenameChooserButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        filenameChooserButton.setEnabled(false);
        filenameChooserButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                filenameChooserButtonActionPerformed(evt);
            }
        });

        filenamePanel.add(filenameChooserButton, java.awt.BorderLayout.EAST);

        jPanel6.add(filenamePanel, java.awt.BorderLayout.SOUTH);

        jPanel2.add(jPanel6, java.awt.BorderLayout.CENTER);

        jPanel8.setLayout(new java.awt.BorderLayout(5, 0));

        // Five rows each in the label column and the control column; the upload path cuts both to
        // two.
        jPanel9.setLayout(new java.awt.GridLayout(5, 0));

        passwordLabel.setText("Book Password:");
        jPanel9.add(passwordLabel);

        jLabel102.setText("Options:");
        jPanel9.add(jLabel102);

        jPanel8.add(jPanel9, java.awt.BorderLayout.WEST);

        jPanel10.setLayout(new java.awt.GridLayout(5, 0));

        jPanel5.setLayout(new java.awt.BorderLayout(5, 0));

        bookPasswordField.setMinimumSize(new java.awt.Dimension(250, 20));
        bookPasswordField.setPreferredSize(new java.awt.Dimension(250, 20));
        // Each caret event posts the space-stripping step and may enable the show-password toggle.
        bookPasswordField.addCaretListener(new javax.swing.event.CaretListener()
        {
            public void caretUpdate(javax.swing.event.CaretEvent evt)
            {
                bookPasswordFieldCaretUpdate(evt);
            }
        });

        jPanel5.add(bookPasswordField, java.awt.BorderLayout.CENTER);

        showPasswordButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Zoom16.gif")));
        showPasswordButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        showPasswordButton.setRequestFocusEnabled(false);
        showPasswordButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                showPasswordButtonActionPerformed(evt);
            }
        });

        jPanel5.add(showPasswordButton, java.awt.BorderLayout.EAST);

        jPanel10.add(jPanel5);

        // The download options start checked, and setup overwrites them with the books' values
        // when the books agree.
        overwriteCheckBox.setSelected(true);
        overwriteCheckBox.setText("Overwrite existing entries in the local book");
        overwriteCheckBox.setPreferredSize(new java.awt.Dimension(76, 20));
        overwriteCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                overwriteCheckBoxActionPerformed(evt);
            }
        });

        jPanel10.add(overwriteCheckBox);

        discardCheckBox.setSelected(true);
        discardCheckBox.setText("Discard entries that are only in the local book");
        discardCheckBox.setPreferredSize(new java.awt.Dimension(68, 20));
        discardCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                discardCheckBoxActionPerformed(evt);
            }
        });

        jPanel10.add(discardCheckBox);

        autodownloadCheckBox.setSelected(true);
        autodownloadCheckBox.setText("Automatically download updates to this book");
        autodownloadCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        autodownloadCheckBox.setPreferredSize(new java.awt.Dimension(71, 20));
        // Upload mode hides this box here, before hideDownloadOptions removes it from the panel.
        if (mode == MODE_UPLOAD)
        {
            autodownloadCheckBox.setVisible(false);
        }
        autodownloadCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                autodownloadCheckBoxActionPerformed(evt);
            }
        });

        jPanel10.add(autodownloadCheckBox);

        // Starts unchecked unless setup copies a shared value from the books.
        autouploadCheckBox.setText("Automatically upload all changes to this book");
        autouploadCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                autouploadCheckBoxActionPerformed(evt);
            }
        });

        jPanel10.add(autouploadCheckBox);

        jPanel8.add(jPanel10, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel8, java.awt.BorderLayout.SOUTH);

        jPanel1.add(jPanel2, java.awt.BorderLayout.CENTER);

        jPanel7.setLayout(new java.awt.BorderLayout(0, 5));

        jPanel12.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

        okButton.setText("OK");
        // OK starts hidden; update mode shows it, and setOkButton switches between OK and
        // Download.
        okButton.setVisible(false);
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        });

        jPanel12.add(okButton);

        downloadButton.setText("Download");
        downloadButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                downloadButtonActionPerformed(evt);
            }
        });

        jPanel12.add(downloadButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel12.add(cancelButton);

        jPanel7.add(jPanel12, java.awt.BorderLayout.CENTER);

        jPanel1.add(jPanel7, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    /**
     * Clicking a mixed box makes it opaque and black again, which tells configureBookProfile and
     * the transfer thread to apply its value to every book.
     */
    private void autouploadCheckBoxActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_autouploadCheckBoxActionPerformed
        autouploadCheckBox.setOpaque(true);
        autouploadCheckBox.setForeground(Color.black);

    }//GEN-LAST:event_autouploadCheckBoxActionPerformed

    private void discardCheckBoxActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_discardCheckBoxActionPerformed
        discardCheckBox.setOpaque(true);
        discardCheckBox.setForeground(Color.black);

    }//GEN-LAST:event_discardCheckBoxActionPerformed

    private void overwriteCheckBoxActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_overwriteCheckBoxActionPerformed
        overwriteCheckBox.setOpaque(true);
        overwriteCheckBox.setForeground(Color.black);

    }//GEN-LAST:event_overwriteCheckBoxActionPerformed

    /**
     * Reachable only for method 2 profiles; it puts the absolute path of the chosen local file in
     * the name field, and the caret listener then rechecks validity.
     */
    private void filenameChooserButtonActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_filenameChooserButtonActionPerformed
        JFileChooser chooser = new JFileChooser();

        // The chooser is limited to .abk files and directories; because the filter is added, the
        // chooser's accept-all filter also stays in its list.
        chooser.addChoosableFileFilter(new javax.swing.filechooser.FileFilter()
        {
            public boolean accept(File f)
            {
                return (f.getName().toLowerCase().endsWith(".abk")
                        || f.isDirectory());
            }

            public String getDescription()
            {
                return "Address Book (*.abk)";
            }
        });

        chooser.setDialogTitle("Choose a Mapped File");

        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        int returnVal = chooser.showDialog(this, "Import");

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {

            filenameField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }//GEN-LAST:event_filenameChooserButtonActionPerformed

    /**
     * Rechecks validity because OK's enabled state depends on this box.
     */
    private void autodownloadCheckBoxActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_autodownloadCheckBoxActionPerformed
        checkForValidFields(null);

        autodownloadCheckBox.setOpaque(true);
        autodownloadCheckBox.setForeground(Color.black);

    }//GEN-LAST:event_autodownloadCheckBoxActionPerformed

    /**
     * Handles a chosen or typed folder. It moves the folder to the top of a recent list of at most
     * five, records it on the profile, and refreshes when it differs from the previous folder.
     * With items [a,b,c,d,e], choosing 'c' gives [c,a,b,d,e]; typing a new 'f' gives [f,a,b,c,d].
     */
    private void folderComboBoxActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_folderComboBoxActionPerformed
        Object folder = folderComboBox.getSelectedItem();

        if (folder != null)
        {

            String newfolder = folder.toString();

            // Blank or whitespace-only text is not added to the recent list.
            if (newfolder.trim().length() > 0)
            {

                ignoreFolderChange = true;

                folderComboBox.removeItem(newfolder);

                folderComboBox.insertItemAt(newfolder, 0);

                // Anything past index 4 is dropped, so the fifth most recent folder is the last
                // one kept.
                while (folderComboBox.getItemCount() > 5)
                {

                    folderComboBox.removeItemAt(5);
                }

                folderComboBox.setSelectedItem(newfolder);

                ignoreFolderChange = false;

                // addRecentFolder updates the profile in memory; saveProfileFolders below or on
                // close writes it to preferences.
                if (lastSelectedProfile != null)
                    lastSelectedProfile.addRecentFolder(getSelectedFolder());
            }

            // Refreshes only when the selection differs from the folder seen last time, and saves
            // the profile's folders right away.
            if (!ignoreFolderChange && !folderComboBox.getSelectedItem()
                    .equals(lastSelectedFolder))
            {
                fileList.grabFocus();
                refreshFileList(getSelectedFolder());
                saveProfileFolders(lastSelectedProfile);

            }

            lastSelectedFolder = getSelectedFolder();
        }
    }//GEN-LAST:event_folderComboBoxActionPerformed

    /**
     * A double click on an .abk entry starts the transfer as if Download were pressed; on a folder
     * or '..' it refreshes into folder + separator + name. The separator is '/' by default, the
     * platform separator for method 2, and a backslash when the folder text has backslashes and no
     * slash. A click with no selection or no profile ends in a caught NullPointerException.
     */
    private void fileListMouseClicked(MouseEvent evt)
    {//GEN-FIRST:event_fileListMouseClicked
        try
        {

            lastSelectedProfile = (FileServerProfile) profileComboBox
                    .getSelectedItem();

            // Runs the name fill again with the row actually selected, since the selection
            // listener passes the first changed index, which can differ.
            fileListSelectionChanged(fileList.getSelectedIndex());

            String name = fileList.getSelectedValue().toString();
            
            char separator = '/';
            
            if (lastSelectedProfile.method == 2)
                separator=File.separator.charAt(0);
            
            if (getSelectedFolder().indexOf('\\') != -1
                    && getSelectedFolder().indexOf('/') == -1)
                separator = '\\';

            if (evt.getClickCount() == 2)
            {
                if (name.toLowerCase().endsWith(".abk"))
                {
                    downloadButtonActionPerformed(null);
                } else
                {
                    refreshFileList(getSelectedFolder() + separator + name);
                }
            }

        } catch (NullPointerException e)
        {
        }
        
        
    }//GEN-LAST:event_fileListMouseClicked

    private void refreshButtonActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_refreshButtonActionPerformed
        // Reloads the current folder, passing it as targetPath.
        refreshFileList(getSelectedFolder());
    }//GEN-LAST:event_refreshButtonActionPerformed

    /**
     * In list mode, a change of profile saves the old profile's folders and loads the new one's
     * recent folders into the folder combo. It then selects the profile address for methods 1 and
     * 2, or empty text for method 0, and refreshes. targetPath is cleared so the refresh starts
     * from the newly selected folder, or from the FTP server's starting directory.
     */
    private void profileComboBoxActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_profileComboBoxActionPerformed
        if (!initializing)
        {

            if (filelistPanel.isVisible()
                    && (lastSelectedProfile != profileComboBox.getSelectedItem()))
            {

                saveProfileFolders(lastSelectedProfile);

                // Raised while the folder combo is emptied and refilled, since those calls fire
                // the combo's action events.
                ignoreFolderChange = true;

                folderComboBox.removeAllItems();

                FileServerProfile profile = (FileServerProfile) profileComboBox
                        .getSelectedItem();

                if (profile != null)
                {

                    for (int i = 0; i < profile.recentFolders.size(); i++)
                    {

                        folderComboBox.addItem(profile.recentFolders.get(i));
                    }

                    if (profile.method == 1
                            || profile.method == 2)
                    {
                        folderComboBox.setSelectedItem(profile.address);
                    } else
                    {
                        folderComboBox.setSelectedItem("");
                    }

                } else
                    folderComboBox.setSelectedItem("");

                ignoreFolderChange = false;

                targetPath = null;
                
                refreshFileList();
            }
        }

        // Runs on every selection, even during setup, so Download and OK follow whether a profile
        // is chosen.
        checkForValidFields(null);
    }//GEN-LAST:event_profileComboBoxActionPerformed

    private void bookPasswordFieldCaretUpdate(CaretEvent evt)
    {//GEN-FIRST:event_bookPasswordFieldCaretUpdate
        // The clean-up is posted with invokeLater, so it runs after the current caret event has
        // been handled.
        SwingUtilities.invokeLater(new Runnable()
        {

            public void run()
            {
                bookPasswordField.setOpaque(true);

                bookPasswordField.repaint();

                // Book passwords may not contain spaces
                char password[] = bookPasswordField.getPassword();

                char newpassword[];

                int len = password.length;

                // Each space found shifts the rest of the array one place to the left and shortens
                // len; for example, 'a b c' becomes 'abc' with len 3.
                for (int i = 0; i < password.length; i++)
                {

                    if (password[i] == ' ')
                    {

                        for (int j = i; j < password.length - 1; j++)
                        {

                            password[j] = password[j + 1];
                        }
                        len--;
                    }
                }

                // The field is rewritten only when something was removed, so ordinary typing
                // leaves it untouched.
                if (len != password.length)
                {

                    newpassword = new char[len];

                    System.arraycopy(password, 0, newpassword, 0, len);

                    password = newpassword;

                    bookPasswordField.setText(new String(password));
                }
            }
        });

        // Revealing the password becomes possible only after the field has been emptied, so a
        // password loaded from a book cannot be shown in clear.
        if (bookPasswordField.getPassword().length == 0)
            showPasswordButton.setEnabled(true);
    }//GEN-LAST:event_bookPasswordFieldCaretUpdate

    private void showPasswordButtonActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_showPasswordButtonActionPerformed
        // An echo char of 0 shows the text in clear; deselecting the toggle masks it again with
        // '*'.
        if (showPasswordButton.isSelected())
        {

            bookPasswordField.setEchoChar((char) 0);

        } else
        {

            bookPasswordField.setEchoChar('*');
        }

    }//GEN-LAST:event_showPasswordButtonActionPerformed

    /**
     * Opens the profile editor modally with the current profile preselected. show blocks until the
     * editor closes; the combo is then reloaded, and the editor's chosen profile, if any, is
     * selected.
     */
    private void profileChooserButtonActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_profileChooserButtonActionPerformed
        FTPProfileDialog d = new FTPProfileDialog(parent, true, frameManager);

        d.selectProfile((FileServerProfile) profileComboBox.getSelectedItem());

        d.show();

        // getProfiles rebuilds the combo so that profiles added or renamed in the editor appear.
        getProfiles();

        if (d.getSelectedProfile() != null)
            profileComboBox.setSelectedItem(d.getSelectedProfile());
    }//GEN-LAST:event_profileChooserButtonActionPerformed

    /**
     * Decides whether Download and OK are enabled. A file name is needed unless the field is mixed
     * (non-opaque), and a profile must be selected. Method 1 needs the name to parse as a URL.
     * Method 2 needs an existing file for downloads, and for uploads a target that is not an
     * existing directory and whose parent folder exists. Upload through a method 1 profile never
     * enables Download.
     */
    private void checkForValidFields(CaretEvent evt)
    {

        FileServerProfile profile;

        // A caret event from the file name field ends its mixed state, because the user has now
        // touched it.
        if (evt != null && evt.getSource() != null
                && evt.getSource().equals(filenameField))
        {

            filenameField.setOpaque(true);

            filenameField.repaint();
        }

        boolean valid = !filenameField.isOpaque()
                || filenameField.getText().trim().length() > 0;

        boolean http = false;

        if (valid)
        {

            // Also refreshes lastSelectedProfile, so every validity check keeps it in line with
            // the combo.
            lastSelectedProfile = (FileServerProfile) profileComboBox
                    .getSelectedItem();

            profile = lastSelectedProfile;

            if (profile == null)
            {

                valid = false;

            } else
            {

                if (profile.method == 1)
                {

                    http = true;

                    if (filenameField.isOpaque())
                    {

                        try
                        {

                            new URL(filenameField.getText());

                        } catch (MalformedURLException e)
                        {

                            valid = false;
                        }
                    }
                }

                if (profile.method == 2)
                {
                    if (filenameField.isOpaque())
                    {

                        if (mode != MODE_UPLOAD)
                        {
                            // Downloads from a mapped profile need the file to exist under the
                            // chosen folder for new books, or under the profile address for
                            // updates.
                            File f = new File(mode == MODE_DOWNLOAD_NEW
                                    ? getSelectedFolder() : profile.address,
                                    (new File(filenameField.getText()))
                                            .getName());

                            // Only the last element of the typed name is used; with folder
                            // '/data', a typed '/x/y/a.abk' checks '/data/a.abk', which must be an
                            // existing regular file.
                            if (!(f.exists() && f.isFile()))
                                   valid = false;
                        }
                        else
                        {
                            // For uploads the target is the folder combo value joined with the
                            // last element of the typed name; it is rejected when it is an
                            // existing directory or when its parent folder is missing.
                            File f = new File((String) folderComboBox.getSelectedItem(),
                                    (new File(filenameField.getText()))
                                            .getName());

                            File parentfile=f.getParentFile();

                            if (f.exists() && f.isDirectory() ||(parentfile!=null && !parentfile.exists()))
                                   valid = false;
                        }
                    }
                }

            }
        }

        // Download is disabled for upload through a method 1 profile, whatever the other checks
        // found.
        downloadButton.setEnabled(valid && !(http && mode == MODE_UPLOAD));

        // Once a profile is chosen, OK stays usable when auto-download is on or mixed, so
        // settings can be saved without naming a file.
        okButton.setEnabled(profileComboBox.getSelectedItem() != null && (
                valid || autodownloadCheckBox.isSelected()||!autodownloadCheckBox.isOpaque()));
    }

    /**
     * Applies the chosen profile and options to every book and saves each one, with no transfer,
     * then closes the dialog.
     */
    private void okButtonActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_okButtonActionPerformed
        if (books != null)
        {

            for (int i = 0; i < books.length; i++)
            {

                configureBookProfile(books[i]);
            }
        }

        closeDialog(null);
    }//GEN-LAST:event_okButtonActionPerformed

    /**
     * Copies the selected profile's address, user, password and directory into the book. It then
     * copies the fields the user did not leave mixed: the file name, the book password, and in the
     * download modes the overwrite, discard and auto-download choices. It ends with book.save().
     * It also runs after each download, from the transfer thread.
     */
    private void configureBookProfile(AddressBook book)
    {

        if (book != null)
        {

            FileServerProfile profile = (FileServerProfile) profileComboBox
                    .getSelectedItem();

            book.remoteConfigAddress = profile.address;
            book.remoteConfigUser = profile.username;
            book.remoteConfigPassword = profile.password;
            book.remoteConfigDirectory = profile.directory;

            if (filenameField.isOpaque())
            {

                // The typed name goes through AddressBook.checkAddressBookExtension before it is
                // stored.
                book.remoteConfigFile = AddressBook
                        .checkAddressBookExtension(filenameField.getText());
            }

            // New-book mode puts the folder the file was chosen from in front of the stored file
            // name.
            if (mode == MODE_DOWNLOAD_NEW && book.remoteConfigFile != null)
            {

                // Any failure here, such as no folder selected or a selection that is not text,
                // leaves the file name without a folder.
                try
                {
                    String folder = (String) folderComboBox.getSelectedItem();

                    // For mapped profiles the folder is made relative to the profile address and
                    // given a trailing separator but no leading one. With '/' as separator,
                    // address '/share' and folder '/share/team' give 'team/', and the stored file
                    // becomes 'team/a.abk'.
                    if (profile.method == 2)
                    {

                        if (folder.startsWith(profile.address))
                        {

                            folder = folder.substring(profile.address.length());
                        }

                        if (folder.length() > 0 && !folder.endsWith(File.separator))
                        {

                            folder = folder + File.separator;
                        }

                        if (folder.length() > 0 && folder.startsWith(File.separator))
                        {

                            folder = folder.substring(1);

                        }

                    } else
                    {

                        // Other methods keep the folder as it is, adding a copy of a leading slash
                        // or backslash at the end; '/pub/books' becomes '/pub/books/', giving
                        // '/pub/books/a.abk'.
                        if ((folder.startsWith("/") || folder.startsWith("\\"))
                                && !folder.endsWith(folder.substring(0, 1)))
                        {

                            folder = folder + folder.charAt(0);
                        }
                    }

                    book.remoteConfigFile = folder
                            + book.remoteConfigFile;

                } catch (Exception e)
                {
                }
            }

            if (bookPasswordField.isOpaque())
            {

                book.remoteConfigBookPassword = new String(
                        bookPasswordField.getPassword());
            }

            // The method is copied from the profile on every call, whatever state the other fields
            // are in.
            book.remoteConfigMethod = profile.method;

            // Upload mode leaves the three download options stored in the book unchanged.
            if (mode == MODE_DOWNLOAD_UPDATE || mode == MODE_DOWNLOAD_NEW)
            {

                if (overwriteCheckBox.isOpaque())
                {

                    book.remoteConfigOverwrite = overwriteCheckBox.isSelected();
                }

                if (discardCheckBox.isOpaque())
                {

                    book.remoteConfigDiscard = discardCheckBox.isSelected();
                }

                if (autodownloadCheckBox.isOpaque())
                {

                    book.remoteConfigEnabled = autodownloadCheckBox.isSelected();
                }
            }

            // autoUploadEnabled is gated on isOpaque, so a mixed (grey) checkbox leaves each
            // book's own value.
            if (autouploadCheckBox.isOpaque())
            {
                book.autoUploadEnabled = autouploadCheckBox.isSelected();
            }

            book.save();
        }
    }

    /**
     * Runs the transfer for Download or Upload. On the event thread it checks that an upload has a
     * password, normalises the file name, and in new-book mode asks before overwriting existing
     * local books. A background thread then downloads or uploads each book for each selected file,
     * saves the books, gathers errors, updates the title label, and closes the dialog unless OK is
     * shown.
     */
    private void downloadButtonActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_downloadButtonActionPerformed
        // An empty password blocks an upload only when the field is not mixed; a mixed field uses
        // each book's stored remote book password.
        if (mode == MODE_UPLOAD && bookPasswordField.getPassword().length == 0
                && bookPasswordField.isOpaque())
        {

            JOptionPane.showMessageDialog(this,
                    "You must specify a password when uploading an address book.",
                    title, JOptionPane.ERROR_MESSAGE);
            return;
        }

        Preferences prefs = MainOptions.prefsNode;

        String bookFolder = MainOptions.getBookFolder(prefs);

        filenameField.setText(
                AddressBook.checkAddressBookExtension(filenameField.getText()));

        // The local target is the book folder joined with the last element of the name; folder
        // '/home/u/books' and 'ftp/dir/a.abk' give '/home/u/books/a.abk'.
        String localFilename = (new File(bookFolder,
                (new File(filenameField.getText())).getName())).getAbsolutePath();

        if (mode == MODE_DOWNLOAD_NEW)
        {

            Object selectedfiles[] = fileList.getSelectedValues();

            boolean yestoall = false;

            // Each selected .abk whose local copy exists prompts the user, unless yestoall is
            // already set. Answer 0 cancels the whole transfer before anything starts, and answer
            // 2 sets yestoall so later files are not asked about.
            for (int i = 0; i < selectedfiles.length; i++)
            {

                if (((String) selectedfiles[i]).toLowerCase().endsWith(".abk"))
                {
                    File existingFile = AddressBook.checkForExistingAddressBook(
                            (new File(bookFolder,
                                    (new File((String) selectedfiles[i]))
                                            .getName())).getAbsolutePath());

                    if (existingFile != null && !yestoall)
                    {

                        localFilename = existingFile.getAbsolutePath();

                        ConfirmDialog cd = new ConfirmDialog(this,
                                "This download will overwrite your existing\n'"
                                        + localFilename + "' address book.",
                                "Overwrite Warning", true, false,
                                1);

                        cd.setDialogType(2);

                        cd.show();

                        if (cd.answer == 0)
                        {

                            return;
                        } else if (cd.answer == 2)
                            yestoall = true;
                    }
                }
            }
        }

        // The transfer runs on its own thread, and the Download button stays disabled from inside
        // it until the thread finishes.
        new Thread(new Runnable()
        {

            public void run()
            {

                boolean failure = false;

                String errorList = "";

                downloadButton.setEnabled(false);

                try
                {

                    FileServerProfile profile = (FileServerProfile) profileComboBox
                            .getSelectedItem();

                    Object selectedfiles[] = fileList.getSelectedValues();

                    // With nothing selected in the list, the typed file name becomes the only
                    // item; the list is hidden and disabled in update and upload modes.
                    if (selectedfiles.length == 0)
                    {

                        selectedfiles = new Object[] {
                                filenameField.getText() };
                    }

                    Vector<AddressBook> changedBooksVector = new Vector<>();

                    for (int i = 0; i < selectedfiles.length; i++)
                    {

                        String bookFolder = MainOptions
                                .getBookFolder(MainOptions.prefsNode);

                        String localFilename = (new File(bookFolder,
                                (new File((String) selectedfiles[i]))
                                        .getName())).getAbsolutePath();

                        // The field shows the item being processed, and in new-book mode it is
                        // also the name configureBookProfile stores.
                        filenameField.setText(selectedfiles[i].toString());

                        if (mode == MODE_DOWNLOAD_NEW)
                        {

                            // Each selected file gets a new book, bound to its local path and
                            // given the typed password as its encryption password.
                            books = new AddressBook[1];
                            books[0] = new AddressBook();
                            books[0].setEncryptionFilename(localFilename);
                            books[0].encryptionPassword = bookPasswordField
                                    .getPassword();
                        }

                        for (int j = 0; j < books.length; j++)
                        {

                            try
                            {
                                // When the name field is mixed, each book uses its own stored
                                // remote file instead of the shared item.
                                if ((mode == MODE_DOWNLOAD_UPDATE
                                        || mode == MODE_UPLOAD)
                                        && !filenameField.isOpaque())
                                {
                                    selectedfiles[i] = books[j].remoteConfigFile;
                                }

                                if (mode != MODE_DOWNLOAD_NEW
                                        && mode != MODE_DOWNLOAD_UPDATE)
                                {

                                    iconLabel.setText(title
                                            + "         Uploading " + books[j]);

                                } else
                                {

                                    iconLabel.setText(title
                                            + "         Downloading " + books[j]);
                                }

                                // As in configureBookProfile, this transfer path only applies
                                // auto-upload when the box is opaque.
                                if (autouploadCheckBox.isOpaque())
                                {
                                    books[j].autoUploadEnabled = autouploadCheckBox
                                            .isSelected();
                                }

                                // Both download modes go through the same per-method download
                                // calls; every other mode uploads.
                                if (mode == MODE_DOWNLOAD_NEW
                                        || mode == MODE_DOWNLOAD_UPDATE)
                                {

                                    books[j].loaded = true;

                                    setupBookConsoleHandler();

                                    switch (profile.method)
                                    {

                                    case 0:

                                        // The folder combo value, when non-empty, replaces the
                                        // profile's directory as the remote directory.
                                        String remotedir = profile.directory;

                                        Object item;

                                        if ((item = folderComboBox
                                                .getSelectedItem()) != null
                                                && item.toString()
                                                        .length() > 0)
                                        {
                                            remotedir = item.toString();
                                        }

                                        // Mixed fields fall back to the book's own values: the
                                        // password to its encryption password (or an empty array
                                        // when it has none), and overwrite and discard to its
                                        // stored flags. The other two methods use the same
                                        // fallbacks.
                                        books[j].downloadFTP(profile.address,
                                                profile.username,
                                                profile.password, remotedir,
                                                selectedfiles[i].toString(),
                                                bookPasswordField.isOpaque()
                                                        ? bookPasswordField
                                                                .getPassword()
                                                        : books[j].encryptionPassword != null
                                                                ? books[j].encryptionPassword
                                                                : "".toCharArray(),
                                                overwriteCheckBox.isOpaque()
                                                        ? overwriteCheckBox
                                                                .isSelected()
                                                        : books[j].remoteConfigOverwrite,
                                                discardCheckBox.isOpaque()
                                                        ? discardCheckBox
                                                                .isSelected()
                                                        : books[j].remoteConfigDiscard,
                                                MainOptions.prefsUser,
                                                MainOptions.prefsPassword);

                                        break;

                                    case 1:

                                        // The item itself is used as the URL, as checked by
                                        // checkForValidFields for method 1.
                                        books[j].downloadURL(
                                                selectedfiles[i].toString(),
                                                bookPasswordField.isOpaque()
                                                        ? bookPasswordField
                                                                .getPassword()
                                                        : books[j].encryptionPassword != null
                                                                ? books[j].encryptionPassword
                                                                : "".toCharArray(),
                                                overwriteCheckBox.isOpaque()
                                                        ? overwriteCheckBox
                                                                .isSelected()
                                                        : books[j].remoteConfigOverwrite,
                                                discardCheckBox.isOpaque()
                                                        ? discardCheckBox
                                                                .isSelected()
                                                        : books[j].remoteConfigDiscard,
                                                MainOptions.prefsUser,
                                                MainOptions.prefsPassword);

                                        break;

                                    case 2:

                                        // New-book mode reads from the chosen folder and updates
                                        // read from the profile address, each joined with the
                                        // platform separator; '/share' and 'a.abk' give
                                        // '/share/a.abk' on a system that uses '/'.
                                        books[j].downloadMAP(
                                                (mode == MODE_DOWNLOAD_NEW
                                                        ? (String) folderComboBox
                                                                .getSelectedItem()
                                                        : profile.address) + File.separator
                                                        + selectedfiles[i].toString(),
                                                bookPasswordField.isOpaque()
                                                        ? bookPasswordField
                                                                .getPassword()
                                                        : books[j].encryptionPassword != null
                                                                ? books[j].encryptionPassword
                                                                : "".toCharArray(),
                                                overwriteCheckBox.isOpaque()
                                                        ? overwriteCheckBox
                                                                .isSelected()
                                                        : books[j].remoteConfigOverwrite,
                                                discardCheckBox.isOpaque()
                                                        ? discardCheckBox
                                                                .isSelected()
                                                        : books[j].remoteConfigDiscard,
                                                MainOptions.prefsUser,
                                                MainOptions.prefsPassword);

                                        break;
                                    }

                                    // After a download the book takes the current profile and
                                    // options, and configureBookProfile saves it; it is saved once
                                    // more below.
                                    configureBookProfile(books[j]);

                                    books[j].changed = true;
                                } else
                                {

                                    setupBookConsoleHandler();

                                    // Upload uses the profile's directory, the typed name or the
                                    // book's stored file, and the typed password or the book's
                                    // stored remote book password.
                                    books[j].upload(profile.address,
                                            profile.username, profile.password,
                                            profile.directory,
                                            filenameField.isOpaque()
                                                    ? filenameField.getText()
                                                    : books[j].remoteConfigFile,
                                            bookPasswordField.isOpaque()
                                                    ? bookPasswordField
                                                            .getPassword()
                                                    : books[j].remoteConfigBookPassword
                                                            .toCharArray(),
                                            profile.method);
                                }

                                books[j].save();

                                // Only books that get this far are collected; a book that throws
                                // one of the errors caught below is left out, and its message is
                                // added to errorList.
                                changedBooksVector.add(books[j]);

                            } catch (BadAddressbookPasswordException e)
                            {

                                errorList += "\n   " + books[j].toString()
                                        + ": " + "Invalid book password";

                                failure = true;

                            } catch (FTPException e)
                            {

                                errorList += "\n   " + books[j].toString()
                                        + " FTP ERROR: " + e.getMessage();

                                failure = true;

                            } catch (FileNotFoundException e)
                            {
                                errorList += "\n   " + e.getMessage();

                                failure = true;
                            }
                        }
                    }

                    // Converted only after every file and book has been tried, so a failure caught
                    // by the outer handler leaves changedbooks as it was.
                    changedbooks = changedBooksVector
                            .toArray(new AddressBook[0]);

                } catch (Exception e)
                {

                    // Any other exception stops all remaining files and books, and its message is
                    // shown at once.
                    failure = true;

                    JOptionPane.showMessageDialog(parent,
                            e.getMessage().trim(), title,
                            JOptionPane.ERROR_MESSAGE);
                }

                if (!failure)
                {

                    if (mode != MODE_DOWNLOAD_NEW
                            && mode != MODE_DOWNLOAD_UPDATE)
                    {

                        iconLabel.setText(title + "         Upload Complete");

                    } else
                    {

                        iconLabel.setText(
                                title + "         Download Complete");
                    }

                } else
                {

                    if (mode != MODE_DOWNLOAD_NEW
                            && mode != MODE_DOWNLOAD_UPDATE)
                    {

                        iconLabel.setText(title + "         Upload Failed");

                    } else
                    {

                        iconLabel.setText(title + "         Download Failed");
                    }
                }

                // All per-book errors are shown together in one message after the loop.
                if (errorList.length() > 0)
                {

                    JOptionPane.showMessageDialog(parent,
                            "Errors during file transfer:" + errorList, title,
                            JOptionPane.ERROR_MESSAGE);
                }

                downloadButton.setEnabled(true);

                // Dialogs showing OK stay open after a transfer; all others close, which also
                // saves the profile's folders.
                if (!okButton.isVisible())
                    closeDialog(null);
            }
        }, "Address book file transfer").start();
    }//GEN-LAST:event_downloadButtonActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt)
    {//GEN-FIRST:event_cancelButtonActionPerformed
        // This is the only place canceled is set.
        canceled = true;
        closeDialog(null);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void formWindowOpened(WindowEvent evt)
    {//GEN-FIRST:event_formWindowOpened
        // Focus goes to the file name only when the field is not in the mixed state.
        if (filenameField.isOpaque())
            filenameField.grabFocus();
    }//GEN-LAST:event_formWindowOpened

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt)
    {//GEN-FIRST:event_closeDialog
        // Saves the current profile's recent folders before hiding and disposing; the close paths
        // all come through here.
        saveProfileFolders(lastSelectedProfile);
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox autodownloadCheckBox;

    private javax.swing.JCheckBox autouploadCheckBox;

    private javax.swing.JPasswordField bookPasswordField;

    private javax.swing.JButton cancelButton;

    private javax.swing.JCheckBox discardCheckBox;

    private javax.swing.JButton downloadButton;

    /**
     * Shows listModel; it is disabled for method 1, whose entries appear in the HTML pane instead.
     */
    private javax.swing.JList fileList;

    private javax.swing.JLabel filelistLabel;

    private javax.swing.JPanel filelistPanel;

    private javax.swing.JButton filenameChooserButton;

    /**
     * Its opacity acts as a flag: non-opaque means the books disagree on the remote file, and each
     * book keeps its own.
     */
    private javax.swing.JTextField filenameField;

    private javax.swing.JLabel filenameLabel;

    private javax.swing.JPanel filenamePanel;

    /**
     * Can hold text, URL or File items, set by the list refresh, the link handler and the profile
     * switch; getSelectedFolder reads them through toString.
     */
    private javax.swing.JComboBox folderComboBox;

    private javax.swing.JLabel folderLabel;

    private javax.swing.JPanel ftpProfilePanel;

    private javax.swing.JEditorPane httpEditorPane;

    private javax.swing.JLabel iconLabel;

    private javax.swing.JLabel jLabel102;

    private javax.swing.JPanel jPanel1;

    private javax.swing.JPanel jPanel10;

    private javax.swing.JPanel jPanel11;

    private javax.swing.JPanel jPanel12;

    private javax.swing.JPanel jPanel13;

    private javax.swing.JPanel jPanel14;

    private javax.swing.JPanel jPanel15;

    private javax.swing.JPanel jPanel16;

    private javax.swing.JPanel jPanel2;

    private javax.swing.JPanel jPanel3;

    private javax.swing.JPanel jPanel4;

    private javax.swing.JPanel jPanel5;

    private javax.swing.JPanel jPanel6;

    private javax.swing.JPanel jPanel7;

    private javax.swing.JPanel jPanel8;

    private javax.swing.JPanel jPanel9;

    private javax.swing.JScrollPane jScrollPane1;

    private javax.swing.JTextArea jTextArea1;

    private javax.swing.ButtonGroup methodButtonGroup;

    private javax.swing.JButton okButton;

    private javax.swing.JCheckBox overwriteCheckBox;

    private javax.swing.JLabel passwordLabel;

    private javax.swing.JButton profileChooserButton;

    /**
     * Besides listing profiles, it is the lock object that guards refreshingFileList.
     */
    private javax.swing.JComboBox profileComboBox;

    private javax.swing.JLabel profileLabel;

    private javax.swing.JButton refreshButton;

    private javax.swing.JToggleButton showPasswordButton;

    private javax.swing.JLabel statusLabel;
    // End of variables declaration//GEN-END:variables

}
