/*
 * Lets the user edit the default login settings that an address book stores, which the dialog's
 * own text says are used for nodes not found in any address book. The constructor builds the
 * widgets, fills the book chooser from the options, picks the default book and copies that book's
 * stored default values into the fields. Choosing a book loads it with the preferences
 * credentials, and prompts for its password only when the user made the choice. Choosing a switch
 * type relabels, shows and hides rows, and the checkbox enables or grays the rows that depend on
 * it. OK writes every field back into currentBook's default members and saves it, while Cancel and
 * closing the window only dispose the dialog.
 */
package garrovo;

import garrovo.node.NodeManager;
import garrovo.node.Proxy;
import garrovo.proxy.ProxyConfigDialog;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DefaultLoginDialog extends javax.swing.JDialog {
   MainFrame mainFrame;
   Controller controller;
   MainOptions options;
   /**
    * Book whose default members the dialog shows and edits; it is null until getBooks picks one,
    * and it stays null if options.getBooks() returns no books.
    */
   AddressBook currentBook = null;

   // Maps between stored switch types and positions in the switch type combo box
   int switchTypeToComboBox[] =  { 0, 1, 2, 3, 4, -1, 5 };
   /**
    * Each combo box position maps to a stored switch type, and the line above maps back. Stored
    * type 6 shows at position 5, and position 5 stores type 6. Stored type 5 maps to -1, which is
    * not a valid combo box index. Keep both tables in step with the order that
    * getNodeTypeStrings(false) returns.
    */
   int comboBoxToSwitchType[] = {0, 1, 2, 3, 4, 6, -1};
    
    /** Creates the default login dialog */
    public DefaultLoginDialog(MainFrame parent, boolean modal ) {
        super( parent, modal );
	mainFrame = parent;
	controller = mainFrame.controller;
	options = controller.options;
        // initComponents must come first because initExtraComponents and the listeners use its
        // widgets, and both must finish before any listener fires, since those listeners touch
        // proxyComboBox, proxyButton and proxyChooserPanel.
        initComponents();
	initExtraComponents();
	setLocationRelativeTo( parent );
	// Pressing Enter anywhere in the dialog triggers OK.
	getRootPane().setDefaultButton(okButton);
	// getBooks sets currentBook, which updateFields reads, so the order of these two calls
	// matters.
	getBooks();
	updateFields();
    }
    
    /**
     * Copies the current book's stored defaults into the widgets. Setting the switch-type index
     * fires that combo's action listener, which lays out the rows for that type before the text is
     * filled in. The method is called again after every successful book load, so it replaces
     * values rather than adding to them.
     */
    public void updateFields() {
      // Put stored values in...
	switchTypeComboBox.setSelectedIndex( switchTypeToComboBox[ currentBook.defaultSwitchType ] );
	userField.setText( currentBook.defaultUser );
	passwordField.setText( currentBook.defaultPassword );
	requiredCheckbox.setSelected( currentBook.defaultBool1 );
	// setSelected does not fire ActionEvents, so each action listener is called directly with a
	// null event to enable or gray the dependent fields to match the stored flag.
	java.awt.event.ActionListener requiredListeners[] = requiredCheckbox.getActionListeners();
	for(int i=0; i<requiredListeners.length; i++) requiredListeners[i].actionPerformed( null );
	addressField.setText( currentBook.defaultString1 );
	proxyPasswordField.setText( currentBook.defaultString2 );
	proxyPasswordFieldSecret.setText( currentBook.defaultString3 );
	slotField.setText( currentBook.defaultString4 );
	// The proxy names belong to currentBook, so the list is rebuilt here and a book change never
	// keeps the previous book's names.
	getAvailableProxies();
	// For stored type 0 with the box checked, defaultString1 holds a proxy name rather than an
	// address, because that is how okButtonActionPerformed stores it. A stored name "edge", for
	// example, selects the proxy named edge, or nothing if the book has no proxy of that name.
	if(currentBook.defaultSwitchType == 0) {
	  if(currentBook.defaultBool1)
	     selectProxy( currentBook.defaultString1 );
	}
    }
    
    /**
     * Toggles the five optional rows together, label and field. It toggles addressField rather
     * than addressPanel, so the proxy chooser that case 0 puts into addressPanel is not affected
     * here.
     */
    private void setOptionalFieldsVisible(boolean visible ) {
	optionLabel.setVisible( visible );
	requiredCheckbox.setVisible( visible );

	addressLabel.setVisible( visible );
	addressField.setVisible( visible );

	proxyUserLabel.setVisible( visible );
	proxyPasswordField.setVisible( visible );
	proxyPasswordLabel.setVisible( visible );
	proxyPasswordFieldSecret.setVisible( visible );

	slotLabel.setVisible( visible );
	slotField.setVisible( visible );
    }

    /**
     * Proxy picker built in code; the switch-type listener swaps it into addressPanel for type 0.
     */
    private JPanel proxyChooserPanel;
    private JComboBox proxyComboBox;
    private JButton proxyButton;

    private void initExtraComponents() {
    // proxy chooser elements
	proxyChooserPanel = new JPanel();
	proxyComboBox = new JComboBox();
	proxyButton = new JButton();

	//ComboBox 
	    proxyChooserPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

	    proxyComboBox.setBackground(java.awt.Color.white);
	    proxyComboBox.setFont(new java.awt.Font("SansSerif", 0, 11));
	    proxyComboBox.setPreferredSize(new java.awt.Dimension(130, 21));
	    proxyComboBox.setMinimumSize(new java.awt.Dimension(126, 21));
	    proxyComboBox.setMaximumSize(new java.awt.Dimension(32767, 21));
	    proxyChooserPanel.add(proxyComboBox);


	    //Proxy Button 
	    proxyButton.setText("...");
	    proxyButton.setPreferredSize(new java.awt.Dimension(19, 21));
	    proxyButton.setMaximumSize(new java.awt.Dimension(19, 21));
	    proxyButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
	    proxyButton.setMinimumSize(new java.awt.Dimension(19, 21));
	    // The "..." button opens the proxy configuration for the current selection.
	    proxyButton.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent evt) {
			proxyButtonActionPerformed(evt);
		    }
		});
	    proxyButton.setFocusPainted( false );

	    proxyChooserPanel.add(proxyButton);

    }

  /**
   * Opens the proxy dialog at the current combo position. After setVisible returns, the list is
   * rebuilt and the index the dialog reports is selected, rather than the old position.
   */
  private void proxyButtonActionPerformed(java.awt.event.ActionEvent evt) {
    ProxyConfigDialog proxyDialog = new ProxyConfigDialog(mainFrame, true, options );
    proxyDialog.setSelectedIndex( proxyComboBox.getSelectedIndex() );
    proxyDialog.setLocationRelativeTo(this);
    proxyDialog.setVisible(true);
    // removeAllItems clears the selection, so the index has to be set again on the next line.
    getAvailableProxies();
    proxyComboBox.setSelectedIndex( proxyDialog.getSelectedIndex() );
  }

  /**
   * Fills the combo from currentBook.proxies in list order, so combo index i is proxies index i;
   * selectProxy and the proxy dialog's index both rely on this. Clearing first avoids duplicate
   * entries on repeated calls.
   */
  private void getAvailableProxies() {
    proxyComboBox.removeAllItems();
    int proxyCount;
    proxyCount = currentBook.proxies.size();
    for(int i=0; i < proxyCount; i++) {
      proxyComboBox.addItem(currentBook.proxies.get(i).name);
    }
  }

   /**
    * Exact name match by linear scan. With duplicate names the last match wins; with no match, or
    * a null name, the index stays -1, which clears the combo selection.
    */
   public void selectProxy(String proxyName) {
    // set the proxy chooser to the proxy contained in the proxyName string
      int proxyCount;
     proxyCount = currentBook.proxies.size();
     int foundIndex = -1;
     for(int i=0; i < proxyCount; i++) {
       if(currentBook.proxies.get(i).name.equals(proxyName))
	 foundIndex = i;
     }
     proxyComboBox.setSelectedIndex( foundIndex );
   }

    
  /**
   * Rebuilds the book list and sets currentBook to the stored default book, falling back to the
   * first book.
   */
  public void getBooks() {
    /// Populate the bookComboBox with the possible address books
    bookComboBox.removeAllItems();
    Object books[] = options.getBooks();
    String defaultBookName = options.defaultBookName;
    for(int i=0; i<books.length; i++) {
       bookComboBox.addItem( books[i] );
       // Books are matched by encryptedFilename against options.defaultBookName; a null default
       // name skips matching entirely.
       if( (defaultBookName != null ) &&
	   ((AddressBook)(books[i])).encryptedFilename.compareTo( defaultBookName ) == 0 ) {
	 bookComboBox.setSelectedIndex( i );
	 currentBook = (AddressBook)(books[i]);
	 // The null event tells the handler the change is programmatic, so a wrong password opens no
	 // prompt while the dialog is being built.
	 bookComboBoxActionPerformed( null );
       }
    }

    // Fallback used when no book matched the default; with zero books currentBook stays null.
    if( currentBook == null && books.length > 0 ) currentBook = (AddressBook)(books[0]);
  }

    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds the layout: a header at the top, a label column (jPanel25) and a field column
        // (jPanel26) side by side, and OK and Cancel at the bottom.
        jPanel24 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jTextArea1 = new javax.swing.JTextArea();
        jPanel25 = new javax.swing.JPanel();
        jLabel251 = new javax.swing.JLabel();
        jLabel25 = new javax.swing.JLabel();
        jLabel23 = new javax.swing.JLabel();
        jLabel24 = new javax.swing.JLabel();
        optionLabel = new javax.swing.JLabel();
        addressLabel = new javax.swing.JLabel();
        proxyUserLabel = new javax.swing.JLabel();
        proxyPasswordLabel = new javax.swing.JLabel();
        slotLabel = new javax.swing.JLabel();
        jPanel26 = new javax.swing.JPanel();
        bookComboBox = new javax.swing.JComboBox();
        switchTypeComboBox = new javax.swing.JComboBox();
        userField = new javax.swing.JTextField();
        passwordField = new javax.swing.JPasswordField();
        requiredCheckbox = new javax.swing.JCheckBox();
        addressPanel = new javax.swing.JPanel();
        addressField = new javax.swing.JTextField();
        proxyPasswordField = new javax.swing.JTextField();
        proxyPasswordFieldSecret = new javax.swing.JPasswordField();
        slotField = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setResizable(false);
        // Closing from the window frame goes through closeDialog like Cancel, so nothing is saved.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel24.setLayout(new java.awt.BorderLayout(3, 5));

        jPanel2.setLayout(new java.awt.BorderLayout(5, 5));

        jPanel2.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 5, 1, 5)));
        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/icon32.gif")));
        jLabel2.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jPanel2.add(jLabel2, java.awt.BorderLayout.WEST);

        jPanel3.setLayout(new java.awt.BorderLayout());

        jLabel1.setText("Default Login");
        jLabel1.setPreferredSize(new java.awt.Dimension(74, 32));
        jPanel3.add(jLabel1, java.awt.BorderLayout.NORTH);

        jTextArea1.setEditable(false);
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(2);
        jTextArea1.setText("These settings will be used for connecting to nodes that cannot be found in any address book.");
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setPreferredSize(new java.awt.Dimension(300, 32));
        jTextArea1.setRequestFocusEnabled(false);
        jTextArea1.setOpaque(false);
        jPanel3.add(jTextArea1, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel3, java.awt.BorderLayout.CENTER);

        jPanel24.add(jPanel2, java.awt.BorderLayout.NORTH);

        // Both columns use GridLayout(13, 1), so row n of labels lines up with row n of fields.
        // Nine rows are filled on each side in the same order, and a new row must be added to both
        // columns at the same position.
        jPanel25.setLayout(new java.awt.GridLayout(13, 1));

        jPanel25.setBackground(java.awt.Color.gray);
        jPanel25.setBorder(new javax.swing.border.EtchedBorder());
        jLabel251.setFont(new java.awt.Font("SansSerif", 0, 11));
        jLabel251.setForeground(java.awt.Color.white);
        jLabel251.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel251.setText("Address Book: ");
        jPanel25.add(jLabel251);

        jLabel25.setFont(new java.awt.Font("SansSerif", 0, 11));
        jLabel25.setForeground(java.awt.Color.white);
        jLabel25.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel25.setText("Switch Type: ");
        jPanel25.add(jLabel25);

        jLabel23.setFont(new java.awt.Font("SansSerif", 0, 11));
        jLabel23.setForeground(java.awt.Color.white);
        jLabel23.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel23.setText("User Name: ");
        jPanel25.add(jLabel23);

        jLabel24.setFont(new java.awt.Font("SansSerif", 0, 11));
        jLabel24.setForeground(java.awt.Color.white);
        jLabel24.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel24.setText("Password: ");
        jPanel25.add(jLabel24);

        optionLabel.setFont(new java.awt.Font("SansSerif", 0, 11));
        optionLabel.setForeground(java.awt.Color.white);
        optionLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        optionLabel.setText("Proxy? ");
        jPanel25.add(optionLabel);

        addressLabel.setFont(new java.awt.Font("SansSerif", 0, 11));
        addressLabel.setForeground(java.awt.Color.white);
        addressLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        addressLabel.setText("Proxy Address: ");
        jPanel25.add(addressLabel);

        proxyUserLabel.setFont(new java.awt.Font("SansSerif", 0, 11));
        proxyUserLabel.setForeground(java.awt.Color.white);
        proxyUserLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        proxyUserLabel.setText("Proxy User: ");
        jPanel25.add(proxyUserLabel);

        proxyPasswordLabel.setFont(new java.awt.Font("SansSerif", 0, 11));
        proxyPasswordLabel.setForeground(java.awt.Color.white);
        proxyPasswordLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        proxyPasswordLabel.setText("Proxy Password: ");
        jPanel25.add(proxyPasswordLabel);

        slotLabel.setFont(new java.awt.Font("SansSerif", 0, 11));
        slotLabel.setForeground(java.awt.Color.white);
        slotLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        slotLabel.setText("Slot (7-10): ");
        jPanel25.add(slotLabel);

        jPanel24.add(jPanel25, java.awt.BorderLayout.WEST);

        // Field column; its add order must mirror the label order above.
        jPanel26.setLayout(new java.awt.GridLayout(13, 1));

        jPanel26.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(3, 1, 1, 1)));
        jPanel26.setMinimumSize(new java.awt.Dimension(147, 100));
        bookComboBox.setBackground(java.awt.Color.white);
        bookComboBox.setMinimumSize(new java.awt.Dimension(31, 20));
        bookComboBox.setPreferredSize(new java.awt.Dimension(31, 20));
        bookComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bookComboBoxActionPerformed(evt);
            }
        });

        jPanel26.add(bookComboBox);

        switchTypeComboBox.setBackground(java.awt.Color.white);
        switchTypeComboBox.setMinimumSize(new java.awt.Dimension(31, 20));
        switchTypeComboBox.setPreferredSize(new java.awt.Dimension(31, 20));
        {
	   // Items are added before the action listener is attached, so the automatic selection of the
	   // first item runs no layout code; the first layout happens when updateFields selects the
	   // stored type.
	   Object nodeTypes[] = controller.nodeManager.getNodeTypeStrings( false );
	   for(int i=0; i<nodeTypes.length; i++)
	     switchTypeComboBox.addItem( nodeTypes[i] );
	}
        switchTypeComboBox.addActionListener(new java.awt.event.ActionListener() {
	     public void actionPerformed(java.awt.event.ActionEvent e) {
		// Show the fields that apply to the selected switch type
		int index = NodeManager.getNodeType( switchTypeComboBox.getSelectedItem() );
		switch( index ) {
		  // Type 0 uses only the checkbox and the chooser panel, which replaces addressField in
		  // addressPanel. The other optional labels and fields are hidden again right after
		  // setOptionalFieldsVisible(true).
		  case 0:
		    userField.setVisible( true );
		    userField.setEnabled( true );
		    setOptionalFieldsVisible( true );
		    optionLabel.setText("Proxy? ");
		    requiredCheckbox.setText("Required");
		    addressPanel.removeAll();
		    addressPanel.add(proxyChooserPanel, java.awt.BorderLayout.CENTER );

		    addressLabel.setVisible( false );
		    proxyUserLabel.setVisible( false );
		    proxyPasswordField.setVisible( false );
		    proxyPasswordLabel.setVisible( false );
		    proxyPasswordFieldSecret.setVisible( false );
		    slotLabel.setVisible( false );
		    slotField.setVisible( false );
		    break;
		  // Type 1 shows all optional rows and renames them, and it resets the option and checkbox
		  // text that cases 0 and 3 change.
		  case 1:
		    userField.setVisible( true );
		    userField.setEnabled( true );
		    setOptionalFieldsVisible( true );
		    optionLabel.setText("NP Punch-Through? ");
		    requiredCheckbox.setText("Required");

		    addressLabel.setText("Shelf Name: ");
		    proxyUserLabel.setText("NP User: ");
		    proxyPasswordLabel.setText("NP Password: ");
		    slotLabel.setText("Slot (7-10): ");

		    addressPanel.removeAll();
		    // addressPanel uses BorderLayout, so adding without a constraint puts addressField in
		    // CENTER, replacing the proxy chooser left there by case 0.
		    addressPanel.add( addressField );
		    break;
		  case 2:
		    userField.setVisible( true );
		    userField.setEnabled( true );
		    setOptionalFieldsVisible(false);
		    addressPanel.removeAll();
		    addressPanel.add( addressField );
		    break;
		  // Hides every optional row and then shows only the checkbox row with BCC wording, so for
		  // this type defaultBool1 records that choice.
		  case 3:
		    userField.setVisible( true );
		    userField.setEnabled( true );
		    setOptionalFieldsVisible(false);
		    optionLabel.setText("BCC Mode? ");
		    optionLabel.setVisible( true );
		    requiredCheckbox.setVisible( true );
		    requiredCheckbox.setText("Automatic on login");
		    addressPanel.removeAll();
		    addressPanel.add( addressField );
		    break;
	      // Type 4 hides and disables the user name field while the password row stays visible.
	      case 4:
		setOptionalFieldsVisible(false);
		userField.setVisible( false );
		userField.setEnabled( false );
		addressPanel.removeAll();
		addressPanel.add( addressField );
		break;
	      case 5:
		setOptionalFieldsVisible(false);
		userField.setVisible( true );
		userField.setEnabled( true );
		addressPanel.removeAll();
		addressPanel.add(  addressField );
		break;
	      default:
		break;
	   }
	}
	});

        jPanel26.add(switchTypeComboBox);

        jPanel26.add(userField);

        jPanel26.add(passwordField);

        requiredCheckbox.setFont(new java.awt.Font("SansSerif", 0, 11));
        requiredCheckbox.setText("Required");
        requiredCheckbox.setFocusPainted(false);
        requiredCheckbox.setPreferredSize(new java.awt.Dimension(68, 20));
        requiredCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Reads the checkbox state rather than the event, which is why updateFields can
                // call this with null.
                if(requiredCheckbox.isSelected()) {
		  addressField.setEnabled(true);
		  proxyPasswordField.setEnabled(true);
		  proxyPasswordFieldSecret.setEnabled(true);
		  slotField.setEnabled(true);
		  // proxyComboBox and proxyButton come from initExtraComponents, which must have run
		  // before this listener fires.
		  proxyComboBox.setEnabled(true);
		  proxyButton.setEnabled(true);

		  proxyComboBox.setBackground(java.awt.Color.white);
		  addressField.setBackground(java.awt.Color.white);
		  proxyPasswordField.setBackground(java.awt.Color.white);
		  proxyPasswordFieldSecret.setBackground(java.awt.Color.white);
		  slotField.setBackground(java.awt.Color.white);
		} else {
		  addressField.setEnabled(false);
		  proxyPasswordField.setEnabled(false);
		  proxyPasswordFieldSecret.setEnabled(false);
		  slotField.setEnabled(false);
		  proxyComboBox.setEnabled(false);
		  proxyButton.setEnabled(false);

		  // Disabled fields are also tinted light gray. okButtonActionPerformed tests
		  // proxyComboBox.isEnabled() to find out whether the box is checked.
		  proxyComboBox.setBackground(java.awt.Color.lightGray);
		  addressField.setBackground(java.awt.Color.lightGray);
		  proxyPasswordField.setBackground(java.awt.Color.lightGray);
		  proxyPasswordFieldSecret.setBackground(java.awt.Color.lightGray);
		  slotField.setBackground(java.awt.Color.lightGray);
		}
	    }
	});

        jPanel26.add(requiredCheckbox);

        addressPanel.setLayout(new java.awt.BorderLayout());

        // Initial content; the switch-type listener may replace it with the proxy chooser.
        addressPanel.add(addressField, java.awt.BorderLayout.CENTER);

        jPanel26.add(addressPanel);

        jPanel26.add(proxyPasswordField);

        jPanel26.add(proxyPasswordFieldSecret);

        jPanel26.add(slotField);

        jPanel24.add(jPanel26, java.awt.BorderLayout.CENTER);

        okButton.setFont(new java.awt.Font("Dialog", 0, 12));
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel1.add(okButton);

        cancelButton.setFont(new java.awt.Font("Dialog", 0, 12));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel1.add(cancelButton);

        jPanel24.add(jPanel1, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel24, java.awt.BorderLayout.NORTH);

        pack();
    }

    /**
     * Makes the chosen book current, remembers it as the default, and loads it with the stored
     * preferences credentials. A wrong password prompts the user only when the change came from a
     * real event. A book that cannot be read is reported, and OK is off until a book loads.
     */
    private void bookComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        // The combo holds only the AddressBook objects that getBooks added, so the cast matches
        // them.
        currentBook = (AddressBook) bookComboBox.getSelectedItem();

	// store the name of the default book
	mainFrame.options.setDefaultBook( currentBook );
	try {
	    // The stored preferences credentials unlock the book. On success every field is refreshed
	    // and OK is turned back on after any earlier failure.
	    currentBook.load( MainOptions.prefsUser, MainOptions.prefsPassword );
	    updateFields();
	    okButton.setEnabled( true );
	} catch( BadAddressbookPasswordException e ) {
	    // Without an event (the call from getBooks), a bad password leaves the book unloaded and
	    // the fields unchanged, with no prompt.
	    if( evt != null ) {
	      // The action was user-invoked
	      boolean canceled = false;
	      // Retries the load until the book reports loaded or the user gives up; each failed try
	      // opens a prompt, so a wrong entry simply asks again.
	      while( !currentBook.loaded && !canceled ) {
		try { currentBook.load( MainOptions.prefsUser, MainOptions.prefsPassword ); } catch( BadAddressbookPasswordException e2 ) {
		  // Open password prompt dialog
		  PasswordPromptDialog ppd = new PasswordPromptDialog(mainFrame,
		     true, "Password for " + currentBook + " address book.");
		  ppd.show();
		  // A null password means the prompt was cancelled; continue re-tests the loop condition,
		  // which now ends the loop.
		  if( ppd.getPassword() == null ) {
                      canceled = true;
		      continue;
                  }
		  // Stores the typed password with the preferences credentials so the next load in the
		  // loop can use it.
		  currentBook.setStoredPassword( ppd.getPassword(), MainOptions.prefsUser, MainOptions.prefsPassword );
		  bookComboBox.setSelectedItem(currentBook);
		} catch (AddressBookInvalidException abie) {
		  // An unreadable book also ends the loop, with OK disabled.
		  canceled = true;
		  okButton.setEnabled( false );
		  JOptionPane.showMessageDialog( this, "ERROR: " + abie.getMessage(), "Invalid Address Book", JOptionPane.ERROR_MESSAGE );
	        }
	      }
	    }
	} catch (AddressBookInvalidException e) {
	    // The fields still hold another book's values, so OK stays off until a book loads.
	    okButton.setEnabled( false );
	    JOptionPane.showMessageDialog( this, "ERROR: " + e.getMessage(), "Invalid Address Book", JOptionPane.ERROR_MESSAGE );
	}


    }

    /**
     * Cancel writes nothing to currentBook; a book switch already passed to setDefaultBook is not
     * undone.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        closeDialog(null);
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {

	// defaultString1 to defaultString4 hold the address or proxy name, the Proxy User row, the
	// Proxy Password row and the slot, in the order updateFields reads them back.
	currentBook.defaultString1 = addressField.getText();
	currentBook.defaultString2 = proxyPasswordField.getText();
	currentBook.defaultString3 = String.valueOf(proxyPasswordFieldSecret.getPassword());
	currentBook.defaultUser = userField.getText();
	currentBook.defaultPassword = String.valueOf( passwordField.getPassword() );
	// Combo position is converted back to a stored type; position 2, for example, stores type 2.
	currentBook.defaultSwitchType = comboBoxToSwitchType[ switchTypeComboBox.getSelectedIndex() ];
	currentBook.defaultBool1 = requiredCheckbox.isSelected();
	currentBook.defaultString4 = slotField.getText();

	// Position 0 maps to stored type 0, and proxyComboBox is enabled only while the checkbox is
	// checked, so this block runs only for a type-0 login that requires a proxy.
	if(switchTypeComboBox.getSelectedIndex() == 0 && proxyComboBox.isEnabled()) {
	  // Default login uses a proxy: store the proxy name field too:
	  try{
	    // Replaces the typed address with the proxy name. With nothing selected, getSelectedItem
	    // returns null, the NullPointerException is caught, and defaultString1 keeps the address
	    // text.
	    currentBook.defaultString1 = proxyComboBox.getSelectedItem().toString();
	    currentBook.defaultProxy = currentBook.findProxy( currentBook.defaultString1 );
	  } catch( NullPointerException e ) { }
	}

	// Saves the whole book on every OK, even when no field changed.
	currentBook.save();

        closeDialog(null);
    }
    
    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        // Every close path (OK, Cancel and the window close button) ends here; dispose releases
        // the window's native resources after it is hidden.
        setVisible(false);
        dispose();
    }
    
    // Variables declaration
    private javax.swing.JPanel jPanel26;
    private javax.swing.JPanel jPanel25;
    private javax.swing.JPanel jPanel24;
    private javax.swing.JPanel jPanel3;
    /**
     * Sits in the Proxy User row (NP User for type 1) and is stored as defaultString2.
     */
    private javax.swing.JTextField proxyPasswordField;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JTextField slotField;
    private javax.swing.JLabel proxyUserLabel;
    private javax.swing.JLabel slotLabel;
    private javax.swing.JTextField userField;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel optionLabel;
    private javax.swing.JLabel jLabel25;
    private javax.swing.JLabel jLabel24;
    private javax.swing.JLabel jLabel23;
    private javax.swing.JComboBox bookComboBox;
    private javax.swing.JLabel jLabel251;
    /**
     * Holds either addressField or the proxy chooser panel, swapped by the switch-type listener.
     */
    private javax.swing.JPanel addressPanel;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JTextField addressField;
    /**
     * Masked field in the Proxy Password row, stored as defaultString3.
     */
    private javax.swing.JPasswordField proxyPasswordFieldSecret;
    private javax.swing.JLabel addressLabel;
    private javax.swing.JLabel proxyPasswordLabel;
    private javax.swing.JTextArea jTextArea1;
    private javax.swing.JButton cancelButton;
    private javax.swing.JComboBox switchTypeComboBox;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel1;
    /**
     * Its meaning follows the switch type (proxy required, NP punch-through or BCC mode), and it
     * is stored as defaultBool1.
     */
    private javax.swing.JCheckBox requiredCheckbox;
    // End of variables declaration
    
}
