/*
 * Provides a Swing dialog for creating, editing and deleting proxy definitions kept either in a
 * chosen address book or in a local proxy archive shared by all books. Selecting a proxy in the
 * left list loads its name, method, logout mode and modem-pool flag, rebuilds the argument rows
 * for that method, and then copies saved values into the rows by variable name. The inner ArgModel
 * keeps a vector of FieldEntry rows in step with a label column and an input column; for script
 * methods, row 0 is a combo of stored scripts whose text is tokenized to add more rows. A shared
 * changed flag, set by caret and combo events, decides whether the user is asked to save before
 * the selection moves, a new proxy starts or OK closes the dialog. Saving writes the controls back
 * into the current Proxy, stores it in the book or the archive, rebuilds the list and reselects
 * the saved entry.
 */
package garrovo.proxy;

import garrovo.AddressBook;
import garrovo.AddressBookInvalidException;
import garrovo.AddressBookRenderer;
import garrovo.BadAddressbookPasswordException;
import garrovo.ClipboardMouseAdapter;
import garrovo.FileServerProfile;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.Utils;
import garrovo.filesynch.FileSyncher;
import garrovo.filesynch.SynchItem;
import garrovo.node.Proxy;
import garrovo.node.ScriptVariable;
import garrovo.texteditor.TextEditorPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Proxy Setup GUI.
 */
public class ProxyConfigDialog extends JDialog {
	/**
	 * Backs proxyList. buildList clears it and refills it from either currentBook.proxies or
	 * proxyArchive, so an index in this model is an index in the list shown.
	 */
	private DefaultListModel listModel = new DefaultListModel(); //list of proxies
	private MainOptions options;
	private final String addButtonText = "Add";
	private final String replaceButtonText = "Save";

	/**
	 * Set when a list entry is selected and reset to null when the selection empties. The Save
	 * handler uses it to choose replaceProxy over addProxy in book mode.
	 */
	private Proxy lastSelectedProxy = null; //used to hold reference to item selected in proxy list

	/**
	 * Row i of argModel.fields is always component i of argLabelPanel and of argFieldPanel,
	 * because every add and remove in ArgModel touches all three.
	 */
	ArgModel argModel = new ArgModel(); //model which handles the input fields for proxy methods

	String editingValue = ""; //used to hold current value of field which has been double clicked

	AddressBook currentBook = null;
	private MainFrame parent;
	private Proxy proxy = new Proxy();

	/**
	 * Method id of the method combo's current choice, set by proxyMethodComboBoxActionPerformed
	 * before that handler adds rows, and -1 before it first runs. parseScriptVariables,
	 * updateProxyScriptButtons and the script editor read it to decide which script syntax
	 * applies.
	 */
	private int tempProxyMethod = -1;  //holds proxy method which hasn't been saved yet


	private ClipboardMouseAdapter clipboardAdapter;
	private DefaultComboBoxModel proxyMethodModel = null;

	private TextEditorPanel textEditor = null;
	private JTabbedPane scriptTabPane = null;
	/**
	 * Dirty flag. Caret updates on the name and text fields and changes to the logout combo set
	 * it; the selection listener, New and Save clear it. Only checkforsave reads it.
	 */
	private boolean changed = false;
	private JDialog thisDialog = this;
	/**
	 * True only while the Save handler reselects the entry it just stored, so the selection
	 * listener does not ask to save that entry again.
	 */
	private boolean skipCheckForSave = false;

	/**
	 * Loaded the first time buildList runs in archive mode and kept afterwards. It stays null if
	 * archive mode is never shown, and OK writes the archive only when it is non-null.
	 */
	private Vector<Proxy> proxyArchive = null;
	/**
	 * Encrypted file name of the book that getBooks selects and loads when the dialog opens. It is
	 * compared with AddressBook.encryptedFilename.
	 */
	private String defaultBookName = null;

	/** Creates new form ProxyConfigDialog */
	public ProxyConfigDialog(MainFrame parent, boolean modal, MainOptions newOptions) {
		// Passes no book name, so the stored default book from the options is used.
		this(parent, modal, newOptions, null);
	}

	public ProxyConfigDialog(MainFrame parent, boolean modal, MainOptions newOptions, String selectedBook) {
		super(parent, modal);
		this.parent = parent;
		// A book name given by the caller wins over the stored default. This must be assigned
		// before initComponents, because initComponents calls getBooks, which reads it.
		defaultBookName = selectedBook != null
					? selectedBook : newOptions.defaultBookName;

		options = newOptions;
		// Combo entries pair a Proxy method id with its label, in display order. The selection
		// listener finds a proxy's entry by comparing method ids, so a proxy whose method is
		// missing here leaves the combo on its previous choice.
		proxyMethodModel = new DefaultComboBoxModel(new ProxySetup[]{
					new ProxySetup(Proxy.WORKSTATION_TELNET, "Remote Workstation Telnet"),
					new ProxySetup(Proxy.PROXY_SSH, "Remote Workstation SSH"),
					new ProxySetup(Proxy.PROXY_CLISCRIPT, "CLI*script"),
					new ProxySetup(Proxy.PROXY_SCRIPT, "Proxy Script"),
					new ProxySetup(Proxy.PROXY_NODE, "Device in Address Book"),
					new ProxySetup(Proxy.PROXY_MULTIHOP, "Multiple Hops"),
					new ProxySetup(Proxy.PROXY_SSHTUNNEL, "SSH Tunnel"),
					new ProxySetup(Proxy.PROXY_NMC, "NMC Remote Access"),
					new ProxySetup(Proxy.PROXY_USERATHOST, "User@IP_Address"),
					new ProxySetup(Proxy.PROXY_GATEWAY_WS, "Gateway to Workstation"),
					new ProxySetup(Proxy.PROXY_MODEM_WORKSTATION, "Modem to Workstation"),
					new ProxySetup(Proxy.PROXY_COMPLETE, "Existing Connection")
				});

		// initComponents installs proxyMethodModel into the method combo and loads the default
		// book through getBooks, so the model above must exist first. clipboardAdapter is created
		// only afterwards, but it is read only when rows are built later.
		initComponents();
		// The download button starts hidden. Its enabled state is copied from its visibility, so
		// it is also disabled.
		downloadPoolButton.setVisible(false);
		downloadPoolButton.setEnabled(downloadPoolButton.isVisible());
		clipboardAdapter = new ClipboardMouseAdapter();

		proxyNameField.addMouseListener(clipboardAdapter);
		proxyMethodComboBox.setMaximumRowCount(15);
		jScrollPane3.getVerticalScrollBar().setUnitIncrement(16);
		argLabelPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
		argFieldPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
		argLabelPanel.setBackground(Color.gray);
		argLabelPanel.setOpaque(true);
		bookComboBox.setRenderer(new AddressBookRenderer());
		// Fills the list for the source chosen by the radio buttons, which is the book mode by
		// default.
		buildList();

		//check for list select change
		proxyList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					ListSelectionModel selection = proxyList.getSelectionModel();

					public void valueChanged(ListSelectionEvent e) {
						// By the time this runs, the fields still hold the previous entry and
						// proxy still points to it. A Yes answer therefore saves those edits into
						// the old proxy before it is replaced below.
						if (!skipCheckForSave)
							checkforsave();
						if (!selection.isSelectionEmpty()) {
							addButton.setText(replaceButtonText);
							proxy = (Proxy) proxyList.getSelectedValue();
							proxyNameField.setText(proxy.name);
							//set combo box value
							for (int i = 0; i < proxyMethodModel.getSize(); i++) {
								if (((ProxySetup) proxyMethodModel.getElementAt(i)).method == proxy.method) {
									proxyMethodComboBox.setSelectedIndex(i);
									break;
								}
							}
							// Only indexes 0 and 1 exist in the logout combo. Any other stored
							// value, for example 5 or -1, shows as index 0, "Drop Connection".
							if (proxy.onlogout < 2 && proxy.onlogout >= 0)
								onLogoutComboBox.setSelectedIndex(proxy.onlogout);
							else
								onLogoutComboBox.setSelectedIndex(0);
							modemPoolCheckBox.setSelected(proxy.modempool);
							removeButton.setEnabled(true);
							lastSelectedProxy = (Proxy) proxyList.getSelectedValue();
							//update argpanel
							proxyMethodComboBoxActionPerformed(null);
							// For script methods, row 0 is pointed at the proxy's stored script,
							// and the rows are then rebuilt from the proxy's own saved copy of the
							// script text.
							if (proxy.isProxyScript()) {
								argModel.setProxyScript(proxy.storedScript);
								parseScriptVariables(proxy.storedProxyScript);
							}

							//populate fields
							for (int i = 0; i < proxy.fields.size(); i++) {
								ScriptVariable field = proxy.getField(i);
								argModel.setArg(field.name, field.value);
							}
						} else {
							// An empty selection puts the form back into Add mode with a blank
							// form, so both Save and Delete are disabled.
							addButton.setText(addButtonText);
							clearFields();
							removeButton.setEnabled(false);
							addButton.setEnabled(false);
							lastSelectedProxy = null;
						}
						// Hides the argument area when the method has no rows, for example
						// "Existing Connection".
						argPanel.setVisible(argModel.getRowCount() > 0);
						// Cleared last because filling the fields above fires caret updates, which
						// set changed to true.
						changed = false; //changed flag based on user actions
					}
				});
		// No entry is selected yet, so this builds the rows for the method combo's first entry.
		proxyMethodComboBoxActionPerformed(null);

		// Restores the size and position stored under "proxyconfig", the same key that closeDialog
		// writes.
		Utils.recallWindowBounds(MainOptions.prefsNode, "proxyconfig", this);
		getRootPane().setDefaultButton(okButton); //default active button

		// Clears the flag set by caret events fired while the constructor filled the controls.
		changed = false; //only changed if user makes changes

	}


	/**
	 * setSelected does not fire the radio button's action listener, so this repeats that handler's
	 * work: rebuilding the list and reloading the script combo. Book mode is locked out for the
	 * rest of the dialog's life.
	 */
	public void setArchiveMode() {
		proxyArchiveRadioButton.setSelected(true);
		bookProxyRadioButton.setEnabled(false); //don't let user add proxy to a book (assume user wants archive)
		bookComboBox.setEnabled(false);
		buildList();

		reloadProxyScriptComboBox();
	}


	/**
	 * Asks only when all of these hold: changed is true, the trimmed name is non-empty, and Save
	 * is enabled, which means every required row is answered. Yes saves through the Save handler.
	 * No leaves the edits only in the controls, where the caller then overwrites them.
	 */
	public void checkforsave() {
		if ((changed)) {
			//changed since last save

			//make sure there is a proxy name
			if (proxyNameField.getText().trim().length() > 0) {
				if (addButton.isEnabled()) {
					//prompt user to save if proxy is valid to save
					if (javax.swing.JOptionPane.showConfirmDialog(
								thisDialog,
								"Save changes to proxy \"" + proxyNameField.getText() + "\"?",
								"Save Changes",
						javax.swing.JOptionPane.YES_NO_OPTION,
								javax.swing.JOptionPane.QUESTION_MESSAGE) == javax.swing.JOptionPane.YES_OPTION) {
						//save
						addButtonActionPerformed(null);
					}
				}
			}
		}
	}

	/**
	 * rebuilds list based on address book
	 */
	public void buildList() {
		//rebuild list here
		listModel.clear();

		// In book mode the list shows the current book's proxies directly, in the book's own
		// order.
		if (!proxyArchiveRadioButton.isSelected()) {
			//using address book
			Vector proxies = currentBook.proxies;

			for (int i = 0; i < proxies.size(); i++)
				listModel.addElement(proxies.get(i));
		} else {
			//using global proxy archive
			if (proxyArchive == null)
				proxyArchive = MainOptions.getArchiveAndFileProxies();

			if (proxyArchive != null) {
				for (int i = 0; i < proxyArchive.size(); i++)
					listModel.addElement(proxyArchive.get(i));
			} else {
				proxyArchive = new Vector<Proxy>();
			}
		}
	}


	public void clearFields() {
		proxyNameField.setText("");
		argModel.clearFields();
		proxyList.clearSelection();

		//reset button text
		addButton.setText(addButtonText);
		onLogoutComboBox.setSelectedIndex(0);
	}

	/**
	 * Builds the script combo's contents from two sources: .js and .txt files in the proxy script
	 * folder, and, in book mode only, the book's embedded scripts. Returns null in book mode when
	 * no book is loaded. The result is sorted, so StoredScript must be comparable.
	 */
	public Vector<StoredScript> getProxyScripts() {

		AddressBook book = currentBook;
		if ((book == null) && bookProxyRadioButton.isSelected())
			return null; //can't get proxy scripts

		Vector<StoredScript> data = new Vector<StoredScript>();

		//scan local directory for existing proxy scripts
		File dir = MainOptions.getProxyScriptFolder();
		File[] localscripts = dir.listFiles(new FilenameFilter() {
					//find all files ending in .js or .txt
					String lower;

					public boolean accept(File dir, String name) {
						// The name is lower-cased into lower within the first test and reused by
						// the second. So "Login.JS" and "hop.TXT" pass, while "login.jsx" does
						// not.
						return (lower = name.toLowerCase()).endsWith(".js") || lower.endsWith(".txt");
					}
				});

		//populate data with local scripts
		for (int i = 0; i < localscripts.length; i++) {
			data.add(new StoredScript(localscripts[i]));
		}

		if (bookProxyRadioButton.isSelected()) {
			//using address book - pull local embedded scripts
			for (int i = 0; i < book.proxyScripts.size(); i++) {
				StoredScript script = book.proxyScripts.get(i);

				//make sure there isn't a local script with same name
				boolean found = false;
				// An embedded script whose name equals a local file's script name, ignoring case,
				// is skipped, so the local file wins.
				for (int j = 0; j < data.size(); j++) {
					if (data.get(j).name.equalsIgnoreCase(script.name)) {
						found = true;
						break;
					}
				}

				if (!found) {
					//add to list
					script.updateFromFile();
					data.add(script);

					// Only scripts with no file on disk can be marked unused, and only when no
					// proxy in the book refers to them. The delete button is shown only for unused
					// scripts.
					if ((script.file == null) || !script.fileExists()) {
						//see if script it is used by any proxies
						boolean unused = true;

						for (int j = 0; j < book.proxies.size(); j++) {
							//don't delete if any proxies point to this script
							Proxy p = book.proxies.get(j);
							if (p.storedScript != null) {
								if (p.storedScript.equals(script)) {
									unused = false;
									break;
								}
							}
						}

						script.unused = unused;
					} else {
						//from local file
						script.unused = false;
					}
				}
			}
		}

		// Refreshes row 0's edit and delete buttons, which can also reparse the selected script
		// and rebuild rows, before the list is sorted and returned.
		argModel.updateProxyScriptButtons();
		Collections.sort(data);
		return data;
	}

	/**
	 * Thin wrappers over proxyList, so callers can read or move the selection. Moving it runs the
	 * selection listener, save prompt included.
	 */
	public int getSelectedIndex() {
		return proxyList.getSelectedIndex();
	}

	public Object getSelectedItem() {
		return proxyList.getSelectedValue();
	}

	public void setSelectedIndex(int index) {
		proxyList.setSelectedIndex(index);
	}

	public void setSelectedItem(Object o) {
		proxyList.setSelectedValue(o, true);
	}

	/**
	 * Keeps row 0, the script combo, and rebuilds every later row from the script text. Each line
	 * yields at most one row. For a Proxy Script, the line textarg "Host Password" hostpw adds a
	 * text row labelled "Host Password:" named hostpw; passwordarg makes it a password row. For a
	 * CLI*script, the form is proxyarg("Label", var) or proxypassword(...).
	 */
	public void parseScriptVariables(String text) {
		try {
			argModel.removeFields(1);

			if (text == null)
				return;

			BufferedReader scriptReader =
						new BufferedReader(new StringReader(text));

			if (scriptReader == null)
				return;

			StreamTokenizer script = new StreamTokenizer(scriptReader);
			// Line ends become tokens so that the skip loop below can stop at the end of the
			// current line.
			script.eolIsSignificant(true);
			// Numbers become TT_NUMBER tokens, not words. In textarg "Port" 23, the variable token
			// is a number, so it is pushed back and no row is added.
			script.parseNumbers();
			script.slashSlashComments(true);
			script.slashStarComments(true);
			// Makes underscore a word character, so a variable name such as host_ip reads as one
			// word token.
			script.wordChars('_', '_');

			while (script.nextToken() != StreamTokenizer.TT_EOF) {
				if (script.ttype == StreamTokenizer.TT_WORD) {
					//word found
					String verb = script.sval;

					// Proxy Script verbs are matched without regard to case. The CLI*script branch
					// below uses equals, so there "ProxyArg" is not recognised.
					if (tempProxyMethod == Proxy.PROXY_SCRIPT) {
						if ((verb.compareToIgnoreCase("textarg") == 0) ||
									verb.compareToIgnoreCase("passwordarg") == 0) {
							//textarg "label" variable
							script.nextToken();
							// A '"' type means a quoted string, and sval holds its contents
							// without the quotes.
							if (script.ttype == '"') {
								String label = script.sval;
								script.nextToken();
								if (script.ttype == StreamTokenizer.TT_WORD) {
									String variableName = script.sval;
									//add to screen
									argModel.addField(label + ":", variableName,
												verb.compareToIgnoreCase("passwordarg") == 0,
												false, false, false);
								} else
									script.pushBack();
							} else
								//not quoted
								script.pushBack();
						}
					} else if (tempProxyMethod == Proxy.PROXY_CLISCRIPT && ((verb.equals("proxyarg")) || (verb.equals("proxypassword")))) {
						//proxyarg(label,variable) - on a mismatch continue with the next token
						script.nextToken();
						// continue bypasses the end-of-line loop, so scanning resumes with the
						// token after the mismatch on the same line.
						if (script.ttype != '(')
							continue;
						script.nextToken();
						// The label may be quoted or a bare word. For example, proxyarg(User,
						// user) gives a row labelled "User:" named user.
						if (script.ttype != '"' && script.ttype != StreamTokenizer.TT_WORD)
							continue;
						String label = script.sval;
						script.nextToken();
						if (script.ttype != ',')
							continue;
						script.nextToken();
						if (script.ttype != '"' && script.ttype != StreamTokenizer.TT_WORD)
							continue;
						String variableName = script.sval;
						//add to screen
						argModel.addField(label + ":", variableName,
									verb.compareToIgnoreCase("proxypassword") == 0,
									false, false, false);
					}
				}
				//go back to the end of the line
				while ((script.ttype != StreamTokenizer.TT_EOL) && (script.ttype != StreamTokenizer.TT_EOF))
					script.nextToken();
			}
			// Reading a StringReader raises no file errors. Any I/O exception is swallowed, and
			// the rows parsed so far remain.
			scriptReader.close();
		} catch (FileNotFoundException exc) {
		} catch (IOException exc) {
		}
	    //enable the add button if all fields are populated
	    //these fields must be populated to add the script
		addButton.setEnabled(((proxyNameField.getText().length() > 0) && argModel.allAnswered()));
	}

	/**
	 * Model used for proxy screen.
	 *
	 */
	public class ArgModel {

		Vector<FieldEntry> fields = new Vector<FieldEntry>();

		//return number of fields.
		public int getRowCount() {
			return fields.size();
		}

		public Object getFieldValue(int row) {
			return fields.get(row);
		}

		//return length of data in fields
		public int getLength(int row) {
			return fields.get(row).getLength();
		}

		//add text, password or script field
		public void addField(String label, String name, boolean password, boolean script, boolean ssh, boolean ask) {
			// After each add, both grids are reset to one column of fields.size() rows. The third
			// row added, for example, gives GridLayout(3, 1), so every row keeps one cell of equal
			// height.
			FieldEntry newField = new FieldEntry(label, name, password, script, ssh, ask);
			fields.add(newField);
			JLabel newlabel = new JLabel(label);
			newlabel.setForeground(Color.white);
			argLabelPanel.add(newlabel);
			argLabelPanel.setLayout(new GridLayout(fields.size(), 1, 1, 2));
			argFieldPanel.add(newField.getComponent());
			argFieldPanel.setLayout(new GridLayout(fields.size(), 1, 1, 2));
			jScrollPane3.validate();
		}

		/**
		 * Row holding a combo of fixed choices. Its value is read back as the selected item's
		 * text.
		 */
		public void addField(String label, String name, String options[], boolean editable) {
			FieldEntry newField = new FieldEntry(label, name, options, editable);
			fields.add(newField);
			JLabel newlabel = new JLabel(label);
			newlabel.setForeground(Color.white);
			argLabelPanel.add(newlabel);
			argLabelPanel.setLayout(new GridLayout(fields.size(), 1, 1, 2));
			argFieldPanel.add(newField.getComponent());
			argFieldPanel.setLayout(new GridLayout(fields.size(), 1, 1, 2));
			argPanel.validate();
		}

		/**
		 * Row holding a lone checkbox. Its value is stored as "true" or "false".
		 */
		public void addField(String label, String name, boolean checkBoxSelected) {
			FieldEntry newField = new FieldEntry(label, name, checkBoxSelected);
			fields.add(newField);
			JLabel newlabel = new JLabel(label);
			newlabel.setForeground(Color.white);
			argLabelPanel.add(newlabel);
			argLabelPanel.setLayout(new GridLayout(fields.size(), 1, 1, 2));
			argFieldPanel.add(newField.getComponent());
			argFieldPanel.setLayout(new GridLayout(fields.size(), 1, 1, 2));
			argPanel.validate();
		}

		//empty content of all fields
		public void clearFields() {
			for (int i = 0; i < fields.size(); i++) {
				FieldEntry field = fields.get(i);
				field.setText("");
				if (field.scriptField) field.chooserPath = "";
			}
		}

		//removes all fields
		private void removeFields() {
			removeFields(0);
		}

		//removes fields starting at specified index
		private void removeFields(int start) {
			int fieldsSize = fields.size();

			for (int i = start; i < fieldsSize; i++) {
				argLabelPanel.remove(start);
				argFieldPanel.remove(start);
				fields.remove(start);
				argPanel.validate();
			}
		}

		//sets the value of every field with the given name
		public void setArg(String name, String value) {
			for (int i = 0; i < fields.size(); i++) {
				if (fields.get(i).name.compareTo(name) == 0) {
					setFieldText(i, value);

					//enable save button
					addButton.setEnabled(((proxyNameField.getText().length() > 0) && argModel.allAnswered()));
				}
			}
		}

		/**
		 * Assumes row 0 is the script combo, which holds only for the two script methods.
		 */
		public void setProxyScript(StoredScript storedScript) {
			//sets the stored script for the proxy method
			if (fields.size() > 0) {
				fields.get(0).combo.setSelectedItem(storedScript);
				updateProxyScriptButtons();
			}
		}

		/**
		 * Row 0's panel holds the combo as component 0 and the button box as component 1; the box
		 * holds new, edit and delete at indexes 0, 1 and 2. Edit shows whenever a script is
		 * selected, delete only for an unused one. The parse then rebuilds rows, so saved values
		 * are applied again afterwards.
		 */
		public void updateProxyScriptButtons() {
			if (fields.size() > 0 && ((tempProxyMethod == Proxy.PROXY_CLISCRIPT) ||
						(tempProxyMethod == Proxy.PROXY_SCRIPT))) {
				StoredScript storedScript = (StoredScript) fields.get(0).combo.getSelectedItem();

				//set the state of the delete button
				((JPanel) (fields.get(0).panel.getComponent(1))).getComponent(2).setVisible(
							(storedScript != null) && storedScript.unused);

				//set the state of the edit button
				((JPanel) (fields.get(0).panel.getComponent(1))).getComponent(1).setVisible(
							storedScript != null);

				((JPanel) (fields.get(0).panel.getComponent(1))).getComponent(2).setEnabled(
							(storedScript != null) && storedScript.unused);

				((JPanel) (fields.get(0).panel.getComponent(1))).getComponent(1).setEnabled(
							storedScript != null);

				if (storedScript != null && storedScript.scriptText != null) {
					//only update if script has been loaded into memory
					parseScriptVariables(storedScript.scriptText);
				}

				//populate fields
				for (int i = 0; i < proxy.fields.size(); i++) {
					ScriptVariable field = proxy.getField(i);
					argModel.setArg(field.name, field.value);
				}

				argLabelPanel.setLayout(new GridLayout(fields.size(), 1, 1, 2));
				argFieldPanel.setLayout(new GridLayout(fields.size(), 1, 1, 2));
				argPanel.validate();

			}
		}

		//gets stored scrpt from combo box returns null if it isn't there
		public StoredScript getProxyScript() {
			if (fields.size() > 0) {
				try {
					Object item = fields.get(0).combo.getSelectedItem();
					if (!(item instanceof StoredScript)) return null;
					return (StoredScript) item;
				} catch (Exception e) {
				}
			}

			return null;
		}

		/**
		 * Password rows may always be blank. Other methods need every other row non-empty.
		 * Multiple Hops uses groups of three rows: address, user, password. An empty non-password
		 * row passes if it is an address (i % 3 == 0), follows an empty row, or has Prompt ticked.
		 * Address 1 (i = 0) must always be filled. User 2 (i = 4) may be blank when Address 2 (i =
		 * 3) is blank, but User 1 cannot be blank after a filled Address 1.
		 */
		public boolean allAnswered() {
			if (((ProxySetup) proxyMethodComboBox.getSelectedItem()).method != Proxy.PROXY_MULTIHOP) {
				for (int i = 0; i < fields.size(); i++) {
					if (argModel.getLength(i) == 0 &&
							!(fields.get(i).field instanceof JPasswordField)) {
						return false;
					}
				}
			} else {
				//special logic for multihop proxy method since passwords can be blank
				//and user names can be set to prompt
				for (int i = 0; i < fields.size(); i++) {
					if (argModel.getLength(i) == 0 &&
								!(fields.get(i).field instanceof JPasswordField)) {
						//nothing in here
						if (i > 0 && (i % 3 == 0 || argModel.getLength(i - 1) == 0 || ((JCheckBox) ((JPanel) argFieldPanel.getComponent(i)).getComponent(1)).isSelected())) {
							continue;
						}
						return false;
					}
				}
			}

			return true;
		}

		/**
		 * Ignores indexes past the last row, and ignores script rows.
		 */
		private void setFieldText(int index, String text) {
			//make sure combo exists in row
			//does NOT work with script fields
			if (index < fields.size()) {
				FieldEntry field = fields.get(index);


				if (!field.scriptField) {
					//not a script field
					field.setText(text);
				}
			}
		}
	}

	/**
	 * Gets list of AddressBook objects.
	 */
	public void getBooks() {
		// Clears the combo first, so the two calls from initComponents do not list each book
		// twice.
		bookComboBox.removeAllItems();
		Object[] books = options.getBooks();

		//sort books
		List bookList = Arrays.asList(books);
		Comparator c = new AddressBook();
		Collections.sort(bookList, c);

		//populate combo
		for (int i = 0; i < books.length; i++) {
			bookComboBox.addItem(books[i]);
			if (defaultBookName != null) {
				if (((AddressBook) books[i]).encryptedFilename.compareTo(defaultBookName) == 0) {
					//select this item
					bookComboBox.setSelectedIndex(i);
					currentBook = (AddressBook) books[i];
					// The matching book is loaded with the stored preference credentials. A bad
					// password or an invalid book is ignored, and the book stays current without
					// its contents.
					try {
						currentBook.load(MainOptions.prefsUser, MainOptions.prefsPassword);
						bookComboBoxActionPerformed(null);
					} catch (BadAddressbookPasswordException e) {
					} catch (AddressBookInvalidException e) {
					}
				}
			}
		}

		// With no match, the first sorted book becomes current but is not loaded here.
		if (currentBook == null && books.length > 0)
			currentBook = (AddressBook) books[0];

		bookComboBox.revalidate();
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		proxySourceButtonGroup = new ButtonGroup();
		jPanel11 = new JPanel();
		jSplitPane1 = new JSplitPane();
		jPanel12 = new JPanel();
		jScrollPane2 = new JScrollPane();
		proxyList = new JList();
		jPanel2 = new JPanel();
		jPanel9 = new JPanel();
		addButton = new JButton();
		newButton = new JButton();
		removeButton = new JButton();
		jPanel3 = new JPanel();
		jPanel4 = new JPanel();
		jPanel5 = new JPanel();
		proxyNameLabel = new JLabel();
		methodLabel = new JLabel();
		jLabel1 = new JLabel();
		jPanel6 = new JPanel();
		jPanel7 = new JPanel();
		proxyNameField = new JTextField();
		jPanel8 = new JPanel();
		proxyMethodComboBox = new JComboBox();
		jPanel14 = new JPanel();
		onLogoutComboBox = new JComboBox();
		jPanel13 = new JPanel();
		jScrollPane3 = new JScrollPane();
		argPanel = new JPanel();
		argSubPanel = new JPanel();
		argLabelPanel = new JPanel();
		argFieldPanel = new JPanel();
		modemPoolCheckBox = new JCheckBox();
		jPanel1 = new JPanel();
		downloadPoolButton = new JButton();
		okButton = new JButton();
		cancelButton = new JButton();
		jPanel15 = new JPanel();
		jLabel2 = new JLabel();
		jPanel17 = new JPanel();
		bookProxyRadioButton = new JRadioButton();
		bookComboBox = new JComboBox();
		proxyArchiveRadioButton = new JRadioButton();

		setTitle("Proxy Configuration");
		addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent evt) {
						closeDialog(evt);
					}

					public void windowOpened(java.awt.event.WindowEvent evt) {
						formWindowOpened(evt);
					}
				});

		jPanel11.setLayout(new java.awt.BorderLayout(0, 10));

		jPanel11.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jPanel12.setLayout(new java.awt.BorderLayout());

		jScrollPane2.setMinimumSize(new java.awt.Dimension(150, 22));
		jScrollPane2.setPreferredSize(new java.awt.Dimension(150, 250));
		proxyList.setModel(listModel);
		jScrollPane2.setViewportView(proxyList);

		jPanel12.add(jScrollPane2, java.awt.BorderLayout.CENTER);

		jSplitPane1.setLeftComponent(jPanel12);

		jPanel2.setLayout(new java.awt.BorderLayout(0, 5));

		jPanel2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jPanel9.setLayout(new java.awt.GridLayout(0, 3, 2, 5));

		// Save starts disabled. Caret updates and row changes enable it once a name is given and
		// every row is answered.
		addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Save16.gif")));
		addButton.setText(addButtonText);
		addButton.setEnabled(false);
		addButton.setMargin(new Insets(2, 5, 2, 5));
		addButton.setVerticalAlignment(SwingConstants.TOP);
		addButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						addButtonActionPerformed(evt);
					}
				});

		jPanel9.add(addButton);

		newButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/New16.gif")));
		newButton.setText("New");
		newButton.setMargin(new Insets(2, 5, 2, 5));
		newButton.setVerticalAlignment(SwingConstants.TOP);
		newButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						newButtonActionPerformed(evt);
					}
				});

		jPanel9.add(newButton);

		removeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
		removeButton.setText("Delete");
		removeButton.setEnabled(false);
		removeButton.setMargin(new Insets(2, 5, 2, 5));
		removeButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						removeButtonActionPerformed(evt);
					}
				});

		jPanel9.add(removeButton);

		jPanel2.add(jPanel9, java.awt.BorderLayout.NORTH);

		jPanel3.setLayout(new java.awt.BorderLayout(0, 5));

		jPanel4.setLayout(new java.awt.BorderLayout(3, 0));

		jPanel5.setLayout(new java.awt.GridLayout(3, 0, 0, 2));

		jPanel5.setBackground(java.awt.Color.lightGray);
		jPanel5.setMinimumSize(new java.awt.Dimension(67, 42));
		jPanel5.setOpaque(false);
		proxyNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		proxyNameLabel.setText(" Proxy Name:");
		proxyNameLabel.setAlignmentY(0.0F);
		jPanel5.add(proxyNameLabel);

		methodLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		methodLabel.setText(" Method:");
		methodLabel.setAlignmentY(0.0F);
		jPanel5.add(methodLabel);

		jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel1.setText("On Logout:");
		jPanel5.add(jLabel1);

		jPanel4.add(jPanel5, java.awt.BorderLayout.WEST);

		jPanel6.setLayout(new java.awt.GridLayout(3, 0, 0, 2));

		jPanel6.setMinimumSize(new java.awt.Dimension(158, 42));
		// Runs before the method combo gets its model and before the book combo gets its listener.
		// It loads the default book and fills the list, which needs listModel and the radio
		// buttons created above.
		getBooks();

		jPanel7.setLayout(new java.awt.BorderLayout());

		// Typing in the name marks the form changed and re-gates Save.
		proxyNameField.addCaretListener(new javax.swing.event.CaretListener() {
					public void caretUpdate(javax.swing.event.CaretEvent evt) {
						fieldCaretUpdate(evt);
					}
				});

		jPanel7.add(proxyNameField, java.awt.BorderLayout.CENTER);

		jPanel6.add(jPanel7);

		jPanel8.setLayout(new java.awt.BorderLayout());

		proxyMethodComboBox.setModel(proxyMethodModel);

		proxyMethodComboBox.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						proxyMethodComboBoxActionPerformed(evt);
					}
				});

		jPanel8.add(proxyMethodComboBox, java.awt.BorderLayout.CENTER);

		jPanel6.add(jPanel8);

		jPanel14.setLayout(new java.awt.BorderLayout());

		// The index chosen here is what Proxy.onlogout stores: 0 drops the connection, 1 acts as a
		// dumb terminal.
		onLogoutComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Drop Connection", "Act as Dumb Terminal"}));
		onLogoutComboBox.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						onLogoutComboBoxActionPerformed(evt);
					}
				});

		jPanel14.add(onLogoutComboBox, java.awt.BorderLayout.CENTER);

		jPanel6.add(jPanel14);

		jPanel4.add(jPanel6, java.awt.BorderLayout.CENTER);

		jPanel3.add(jPanel4, java.awt.BorderLayout.NORTH);

		// Card panel with the single card "card2", which proxyMethodComboBoxActionPerformed shows.
		jPanel13.setLayout(new java.awt.CardLayout());

		argPanel.setLayout(new java.awt.BorderLayout());

		argSubPanel.setLayout(new java.awt.BorderLayout());

		argLabelPanel.setLayout(new java.awt.GridLayout(1, 0));

		argSubPanel.add(argLabelPanel, java.awt.BorderLayout.WEST);

		argFieldPanel.setLayout(new java.awt.GridLayout(1, 0));

		argSubPanel.add(argFieldPanel, java.awt.BorderLayout.CENTER);

		argPanel.add(argSubPanel, java.awt.BorderLayout.NORTH);

		jScrollPane3.setViewportView(argPanel);

		jPanel13.add(jScrollPane3, "card2");

		jPanel3.add(jPanel13, java.awt.BorderLayout.CENTER);

		modemPoolCheckBox.setText("Connects through a modem pool");
		modemPoolCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		modemPoolCheckBox.setMargin(new Insets(0, 0, 0, 0));
		jPanel3.add(modemPoolCheckBox, java.awt.BorderLayout.SOUTH);

		jPanel2.add(jPanel3, java.awt.BorderLayout.CENTER);

		jSplitPane1.setRightComponent(jPanel2);

		jPanel11.add(jSplitPane1, java.awt.BorderLayout.CENTER);

		jPanel1.setLayout(new java.awt.GridBagLayout());

		downloadPoolButton.setText("Download Modem Pools");
		downloadPoolButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						downloadPoolButtonActionPerformed(evt);
					}
				});

		GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		jPanel1.add(downloadPoolButton, gridBagConstraints);

		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						okButtonActionPerformed(evt);
					}
				});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		jPanel1.add(okButton, gridBagConstraints);

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						cancelButtonActionPerformed(evt);
					}
				});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		jPanel1.add(cancelButton, gridBagConstraints);

		jPanel11.add(jPanel1, java.awt.BorderLayout.SOUTH);

		jPanel15.setLayout(new java.awt.GridBagLayout());

		jLabel2.setText("Proxies from:");
		jPanel15.add(jLabel2, new java.awt.GridBagConstraints());

		jPanel17.setLayout(new java.awt.BorderLayout(2, 0));

		proxySourceButtonGroup.add(bookProxyRadioButton);
		// Book mode is the default source, so buildList starts from currentBook.
		bookProxyRadioButton.setSelected(true);
		bookProxyRadioButton.setText("Address Book:");
		bookProxyRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		bookProxyRadioButton.setMargin(new Insets(0, 5, 0, 0));
		bookProxyRadioButton.setRequestFocusEnabled(false);
		bookProxyRadioButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						bookProxyRadioButtonActionPerformed(evt);
					}
				});

		jPanel17.add(bookProxyRadioButton, java.awt.BorderLayout.WEST);

		bookComboBox.setMaximumRowCount(15);
		// Second fill of the book combo. The listener is added only after it, so the fill itself
		// does not trigger bookComboBoxActionPerformed.
		getBooks();
		bookComboBox.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						bookComboBoxActionPerformed(evt);
					}
				});

		jPanel17.add(bookComboBox, java.awt.BorderLayout.CENTER);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		jPanel15.add(jPanel17, gridBagConstraints);

		proxySourceButtonGroup.add(proxyArchiveRadioButton);
		proxyArchiveRadioButton.setText("Local Proxy Archive (available to all address books)");
		proxyArchiveRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		proxyArchiveRadioButton.setMargin(new Insets(0, 0, 0, 0));
		proxyArchiveRadioButton.setRequestFocusEnabled(false);
		proxyArchiveRadioButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						proxyArchiveRadioButtonActionPerformed(evt);
					}
				});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 5, 0, 0);
		jPanel15.add(proxyArchiveRadioButton, gridBagConstraints);

		jPanel11.add(jPanel15, java.awt.BorderLayout.NORTH);

		getContentPane().add(jPanel11, java.awt.BorderLayout.CENTER);

		// Sizes the dialog from its contents. The constructor may then replace the size with
		// stored bounds.
		pack();
	}//GEN-END:initComponents

	private void downloadPoolButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_downloadPoolButtonActionPerformed
		// After confirmation, registers a URL file-server profile and a sync item for it, syncs
		// once, adds the item to the syncher and saves the syncher, then rebuilds the list. Any
		// exception prints a stack trace and shows a failure message.
		if (JOptionPane.showConfirmDialog(this,
					"This will download a full set of proxies for Examplecorp's modem pools,\nand set up a file synchronization to keep this list of proxies up to date.",
					"Examplecorp Modem Pools", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.OK_OPTION) {
			//get proxy set
			try {
				String profilename = "Examplecorp Modem Pools";
				//create profile
				FileServerProfile p = new FileServerProfile(profilename, "http://garrovo.examplecorp.example:9090/garrovo/config/examplecorp_modempools.htm", FileServerProfile.URL);
				options.saveFTPProfile(p);

				//set up file sync
				SynchItem synchItem = new SynchItem(profilename, "", null, 2, true, false, 1);
				FileSyncher fs = MainOptions.getFileSyncher();
				fs.synchItem(synchItem, false);
				fs.add(synchItem);
				fs.save();

				//rebuild archive
				buildList();

				// Records in preferences that the sync was added, then hides and disables the
				// button.
				MainOptions.prefsNode.putBoolean("nortelfilesynchadded", true);
				downloadPoolButton.setVisible(false);
				downloadPoolButton.setEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, "Download failed.", "Examplecorp Modem Pool Proxies", JOptionPane.ERROR_MESSAGE);
			}
		}
	}//GEN-LAST:event_downloadPoolButtonActionPerformed

	private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened

		// Puts the cursor in the name field when the window first opens.
		proxyNameField.requestFocus();
	}//GEN-LAST:event_formWindowOpened

	private void bookProxyRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bookProxyRadioButtonActionPerformed
		// Both radio handlers run the same body. The book combo is usable only in book mode, and
		// the script combo is reloaded because embedded scripts are listed only in book mode.
		// Reloading also clears the fields.
		bookComboBox.setEnabled(bookProxyRadioButton.isSelected());
		buildList();
		reloadProxyScriptComboBox();
	}//GEN-LAST:event_bookProxyRadioButtonActionPerformed

	private void proxyArchiveRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_proxyArchiveRadioButtonActionPerformed
		bookComboBox.setEnabled(bookProxyRadioButton.isSelected());
		buildList();
		reloadProxyScriptComboBox();
	}//GEN-LAST:event_proxyArchiveRadioButtonActionPerformed

	private void onLogoutComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onLogoutComboBoxActionPerformed
		// Marks the form dirty so that leaving the entry asks to save.
		changed = true;
	}//GEN-LAST:event_onLogoutComboBoxActionPerformed

	private void bookComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bookComboBoxActionPerformed
		// The chosen book becomes both current and the options' default, and is loaded with the
		// stored preference credentials. Load errors are ignored and the list is rebuilt anyway.
		currentBook = (AddressBook) bookComboBox.getSelectedItem();
		options.setDefaultBook(currentBook);

		try {
			currentBook.load(MainOptions.prefsUser, MainOptions.prefsPassword);
		} catch (BadAddressbookPasswordException e) {
		} catch (AddressBookInvalidException e) {
		}

		buildList();
	}//GEN-LAST:event_bookComboBoxActionPerformed

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
		// Closes without asking to save and without writing the archive.
		closeDialog(null);
	}//GEN-LAST:event_cancelButtonActionPerformed

	private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed

		// In archive mode, removes the first entry whose name equals the trimmed name field,
		// compared with case.
		if (!bookProxyRadioButton.isSelected()) {
			//delete from archive

			for (int i = 0; i < proxyArchive.size(); i++) {
				if (proxyArchive.get(i).name.equals(proxyNameField.getText().trim())) {
					proxyArchive.remove(i);
					break;
				}
			}
		} else {
			//delete from address book
			//make sure no connections use proxy

			int proxyReferences = currentBook.getProxyReferences(proxyNameField.getText().trim());

			if (proxyReferences > 0) {
				JOptionPane.showMessageDialog(this, "The proxy " + proxyNameField.getText().trim() + " cannot be deleted\nbecause it is used by " + proxyReferences + " connection(s).", "Delete Proxy", JOptionPane.ERROR_MESSAGE);
				return;
			}

			//prevent default login proxy (if set) from being deleted

			if (currentBook.defaultProxy != null) {
				if (currentBook.defaultProxy.name.compareTo(proxyNameField.getText().trim()) == 0) {
					//can't delete
					JOptionPane.showMessageDialog(this, "The proxy " + proxyNameField.getText().trim() + " cannot be deleted\nbecause it is part of the default login.", "Delete Proxy", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			currentBook.removeProxy(proxyNameField.getText().trim());
		}

		// Rebuilding the list and reloading the scripts also clears the form, and the Delete
		// button is disabled once the selection empties.
		buildList();
		reloadProxyScriptComboBox();
	}//GEN-LAST:event_removeButtonActionPerformed

	/**
	 * Repopulates content of combo box, updates fields.
	 */
	private void reloadProxyScriptComboBox() {
		// Clears the form and the list selection. For script methods, row 0's combo then gets a
		// fresh list, because the available scripts depend on the source and the book.
		clearFields();
		if (tempProxyMethod == Proxy.PROXY_SCRIPT || tempProxyMethod == Proxy.PROXY_CLISCRIPT) {
			if (argModel.fields.size() > 0) {
				argModel.fields.get(0).combo.setModel(
							new DefaultComboBoxModel(getProxyScripts()));
			}
		}

		updateProxyScriptFields();
	}

	private void updateProxyScriptFields() {
		// Only the two script methods have a script row. For them, the buttons are refreshed and
		// the selected script's text is parsed into rows.
		if (tempProxyMethod == Proxy.PROXY_SCRIPT || tempProxyMethod == Proxy.PROXY_CLISCRIPT) {
			argModel.updateProxyScriptButtons();
			try {
				// With nothing selected, the cast value is null and the NullPointerException is
				// caught, which skips the parse. Null script text makes parseScriptVariables drop
				// the extra rows and return.
				parseScriptVariables(((StoredScript) argModel.
							fields.get(0).combo.getSelectedItem()).
							scriptText);
			} catch (NullPointerException npe) {
			}

			//populate fields
			for (int i = 0; i < proxy.fields.size(); i++) {
				ScriptVariable field = proxy.getField(i);
				argModel.setArg(field.name, field.value);
			}
			addButton.setEnabled(((proxyNameField.getText().length() > 0) && argModel.allAnswered()));
		}
	}

	private void newButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newButtonActionPerformed

		// Asks about pending edits first. The flag is then cleared so that the selection listener,
		// run by clearFields, does not ask a second time.
		checkforsave();
		changed = false;
		// A new Proxy object, together with the cleared selection (which sets lastSelectedProxy to
		// null), makes the next Save an add, not a replace.
		proxy = new Proxy();
		clearFields();
		// Rebuilds empty rows for whatever method the combo still shows.
		proxyMethodComboBoxActionPerformed(null);
	}//GEN-LAST:event_newButtonActionPerformed

	private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed
		//update object here
		changed = false;

		// The method is set from tempProxyMethod and then from the combo's selection, so the
		// combo's value is the one stored.
		proxy.method = tempProxyMethod;
		proxy.name = proxyNameField.getText();
		proxy.method = ((ProxySetup) proxyMethodComboBox.getSelectedItem()).method;
		proxy.onlogout = onLogoutComboBox.getSelectedIndex();
		proxy.modempool = modemPoolCheckBox.isSelected();
		// Old values are dropped first, so rows removed by a method change are not stored again.
		// Only non-script rows are saved, each as its name and getText value.
		proxy.removeAllFields();
		FieldEntry field;
		for (int i = 0; i < argModel.getRowCount(); i++) {
			field = (FieldEntry) argModel.getFieldValue(i);
			if (!field.scriptField) {
				proxy.addField(field.name, field.getText());
			}
		}

		// For script methods, the selected stored script and its current text are saved with the
		// proxy.
		if (proxy.isProxyScript()) {
			proxy.storedScript = argModel.getProxyScript();
			// The Add button is enabled only when all rows are answered, and a script row counts
			// as answered only when a script is selected.
			proxy.storedProxyScript = proxy.storedScript.scriptText;
		}

		int newIndex;

		// In book mode, a proxy that was selected is replaced in place, and any other proxy is
		// added.
		if (bookProxyRadioButton.isSelected()) {
			if (lastSelectedProxy == null)
				currentBook.addProxy(proxy);
			else
				currentBook.replaceProxy(lastSelectedProxy, proxy);

			newIndex = listModel.indexOf(proxy);
		} else {
			//using archive

			//remove existing
			proxyArchive.remove(proxy);
			//add new proxy
			proxyArchive.add(proxy);
			//sort
			Collections.sort(proxyArchive);
			newIndex = proxyArchive.indexOf(proxy);
		}

		buildList();
		// The index is taken from the rebuilt list model, because the entry's position can move
		// after sorting or replacement.
		newIndex = listModel.indexOf(proxy);

		// Rebuilds the rows for the saved method before reselecting.
		proxyMethodComboBoxActionPerformed(null);

		//update list based on selection
		skipCheckForSave = true;
		// Selecting runs the listener, which reloads every control from the saved proxy and clears
		// changed. skipCheckForSave keeps it from asking to save.
		proxyList.getSelectionModel().setSelectionInterval(newIndex, newIndex);
		skipCheckForSave = false;
		// Only book mode saves here. The archive is written when OK is pressed.
		if (bookProxyRadioButton.isSelected())
			currentBook.save();
	}//GEN-LAST:event_addButtonActionPerformed

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed

		//make sure changes are saved

		checkforsave();

		// The archive is written only if it was loaded during this dialog's life, so deletes and
		// adds in archive mode persist only through OK.
		if (proxyArchive != null) {
			//save global proxy archive
			MainOptions.getInstance().saveProxyArchive(proxyArchive);
		}

		closeDialog(null);
	}//GEN-LAST:event_okButtonActionPerformed

	/**
	 * Called for the name field and for every text and password row. The method handler calls it
	 * with evt null, which also sets changed, so switching the method counts as an edit.
	 */
	private void fieldCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_fieldCaretUpdate
		changed = true;

		addButton.setEnabled(((proxyNameField.getText().length() > 0) && argModel.allAnswered()));

		if (evt != null) {
			// Filling a password row from saved data disables its show toggle (component 1).
			// Clearing the field enables it again, so only a newly typed password can be unmasked.
			if ((evt.getSource() instanceof JPasswordField)) {
				//re-enable the show button once the password is empty
				if (((JTextField) evt.getSource()).getText().length() == 0) {
					((JTextField) evt.getSource()).getParent().getComponent(1).setEnabled(true);
				}
			}
		}
	}//GEN-LAST:event_fieldCaretUpdate

	/**
	 * One input row of the proxy configuration arguments panel.
	 */
	private class FieldEntry {
		String label;
		String name;
		boolean password = false;
		boolean scriptField = false;
		boolean ssh = false;

		/**
		 * Empty string for script rows and null otherwise. clearFields resets it for script rows.
		 */
		String chooserPath = null;
		JPanel panel = new JPanel();
		JTextField field = null;

		JComboBox combo = null;
		JCheckBox sshCheckbox = null;
		JCheckBox askCheckbox = null;
		JCheckBox generalCheckBox = null;

		boolean ask = false;

		//constructor for general boolean value entry field
		public FieldEntry(String label, String name, boolean checkBoxSelected) {
			this.label = label;
			this.name = name;
			panel.setLayout(new BorderLayout(2, 0));
			generalCheckBox = new JCheckBox();
			generalCheckBox.setSelected(checkBoxSelected);
			panel.add(generalCheckBox);
		}

		//constructor for combo box
		public FieldEntry(String label, String name, String options[], boolean editable) {
			this.label = label;
			this.name = name;
			panel.setLayout(new BorderLayout(2, 0));
			combo = new JComboBox(options);
			combo.setBackground(Color.white);
			combo.setEditable(editable);
			panel.add(combo);
		}

		//constructor for regular field
		public FieldEntry(String label, String name, boolean password, boolean script, boolean ssh, boolean ask) {
			this.label = label;
			this.name = name;

			this.password = password;
			scriptField = script;
			this.ssh = ssh;
			this.ask = ask;

			if (script)
				chooserPath = "";

			//show text field for non-scripts
			if (!script) {
				panel.setLayout(new BorderLayout(2, 0));
				if (!password)
					field = new JTextField();
				else
					field = new JPasswordField();

				// Shares the dialog's clipboard mouse adapter with the name field.
				field.addMouseListener(clipboardAdapter);
				field.addCaretListener(new javax.swing.event.CaretListener() {
							public void caretUpdate(javax.swing.event.CaretEvent evt) {
								fieldCaretUpdate(evt);
							}
						});
				panel.add(field, BorderLayout.CENTER);
			}

			//optional checkbox to prompt for the value instead of storing it
			if (ask) {
				askCheckbox = new JCheckBox("Prompt");
				panel.add(askCheckbox, BorderLayout.EAST);
				askCheckbox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								//make sure field is shown as disabled (greyed out) if Ask box is checked
								field.setEnabled(!((JToggleButton) evt.getSource()).isSelected());
								field.setOpaque(field.isEnabled());

								//recheck enabled state of add button
								addButton.setEnabled(
											((proxyNameField.getText().length() > 0) && argModel.allAnswered()));
							}
						});
			} else if (password) {
				JToggleButton passwordButton = new JToggleButton();
				passwordButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Zoom16.gif")));
				passwordButton.setMargin(new Insets(0, 0, 0, 0));
				passwordButton.setPreferredSize(new Dimension(20, 20));
				passwordButton.setRequestFocusEnabled(false);
				passwordButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								if (((JToggleButton) evt.getSource()).isSelected())
									((JPasswordField) field).setEchoChar((char) 0); //show chars
								else
									((JPasswordField) field).setEchoChar('*');
							}
						});
				panel.add(passwordButton, BorderLayout.EAST);
			}

			// Fills the combo through getProxyScripts, which depends on the current source and
			// book. The proxy's stored script is preselected only when it is in the list.
			if (script) {
				Vector<StoredScript> list = getProxyScripts();
				combo = new JComboBox(list);

				//see if proxy contains stored script
				if (proxy.storedScript != null && list.contains(proxy.storedScript))
					combo.setSelectedItem(proxy.storedScript);

				// Small preferred width, so long script names do not widen the row. The CENTER
				// slot stretches the combo to the space left.
				combo.setPreferredSize(new Dimension(50, 10));
				// Any selection change parses the newly chosen script into rows and applies saved
				// values again.
				combo.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent arg0) {
								updateProxyScriptFields();
							}
						});

				panel.setLayout(new BorderLayout(2, 0));
				panel.add(combo, BorderLayout.CENTER);

				JPanel east = new JPanel();
				east.setLayout(new BoxLayout(east, BoxLayout.X_AXIS));
				JButton newbutton = new JButton(new ImageIcon(getClass().getResource("/garrovo/images/New16.gif")));
				newbutton.setMargin(new Insets(0, 0, 0, 0));
				newbutton.setToolTipText("Create New Proxy Script");
				// Disabled in archive mode, since new scripts are embedded in the current book.
				newbutton.setEnabled(!proxyArchiveRadioButton.isSelected()); //embedded scripts not available in archive
				newbutton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								//create a new proxy script file
								String newname = JOptionPane.showInputDialog(thisDialog, "Enter a name for the new proxy script", "Create New Proxy Script", JOptionPane.QUESTION_MESSAGE);
								// A cancelled or blank name does nothing. Otherwise the new script
								// is embedded in the book, the combo is reloaded and pointed at
								// it, and the editor opens.
								if (newname != null) {
									if (newname.trim().length() > 0) {
										StoredScript storedScript = new StoredScript(newname);
										currentBook.addProxyScript(storedScript);
										Vector<StoredScript> list = getProxyScripts();
										combo.setModel(new DefaultComboBoxModel(list));
										combo.setSelectedItem(storedScript);
										editProxyScript();
									}
								}
							}
						});

				east.add(newbutton);

				JButton editbutton = new JButton(new ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif")));
				editbutton.setMargin(new Insets(0, 0, 0, 0));
				editbutton.setToolTipText("Edit Script");
				// Edit and delete start hidden and disabled. updateProxyScriptButtons reveals them
				// according to the selection.
				editbutton.setVisible(false);
				editbutton.setEnabled(false);
				editbutton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								editProxyScript();
							}
						});

				east.add(editbutton);

				JButton deletebutton = new JButton(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
				deletebutton.setMargin(new Insets(0, 0, 0, 0));
				deletebutton.setToolTipText("Delete Script");
				deletebutton.setVisible(false);
				deletebutton.setEnabled(false);
				deletebutton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								//remove script from book

								StoredScript storedScript = (StoredScript) combo.getSelectedItem();
								if (JOptionPane.showConfirmDialog(thisDialog,
											"The script \"" + storedScript.name + "\" is not used by any proxies.\n" +
											"Delete from the address book?", "Delete Script", JOptionPane.YES_NO_OPTION,
											JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
									currentBook.proxyScripts.remove(storedScript);
									combo.setModel(new DefaultComboBoxModel(getProxyScripts()));
									currentBook.changed = true;
									argModel.updateProxyScriptButtons();
								}
							}
						});
				east.add(deletebutton);

				panel.add(east, BorderLayout.EAST);
			}

			argLabelPanel.setVisible(true);

			// The SSH checkbox occupies the east slot, so the row's text is stored with ":22" when
			// it is ticked.
			if (ssh) {
				sshCheckbox = new JCheckBox("SSH");
				panel.add(sshCheckbox, BorderLayout.EAST);
			}
		}

		/**
		 * Loads the selected script's text from its file, then opens the script editor on it. When
		 * the editor is not cancelled, its file and text are written back and saved, rows are
		 * rebuilt from the new text, and saved values are applied again. In book mode, the book is
		 * marked changed.
		 */
		public void editProxyScript() {
			//show proxyscript dialog

			StoredScript storedScript = (StoredScript) combo.getSelectedItem();
			//populate script text before showing dialog
			storedScript.updateFromFile();

			ProxyScriptDialog psd = new ProxyScriptDialog(parent, (StoredScript) combo.getSelectedItem(), tempProxyMethod);
			psd.show();
			if (!psd.canceled) {
				//user pressed save
				storedScript.setFile(psd.getFile());
				storedScript.scriptText = psd.getText();
				storedScript.saveToFile();

				//parse up new text
				parseScriptVariables(storedScript.scriptText);

				//populate fields
				for (int i = 0; i < proxy.fields.size(); i++) {
					ScriptVariable field = proxy.getField(i);
					argModel.setArg(field.name, field.value);
				}

				if (bookProxyRadioButton.isSelected())
					currentBook.changed = true;
				argModel.updateProxyScriptButtons();
			}
		}

		/**
		 * Inverse of getText. A checkbox is ticked only for "true". An SSH row given "host:22"
		 * ticks SSH and shows "host". A Prompt row given the prompt marker ticks Prompt and greys
		 * the field. A combo row selects the value.
		 */
		public void setText(String value) {
			if (scriptField)
				return;

			if (generalCheckBox != null) {
				generalCheckBox.setSelected(value.equals("true"));
			} else if (combo == null) {
				if (!ask) {
					if (ssh) {
						//set ssh checkbox (since port was 22)
						if (value.indexOf(":22") != -1) {
							sshCheckbox.setSelected(true);
							value = value.substring(0, value.indexOf(":22"));
						}
					}

					field.setText(value);
					// Disables the show toggle after a password is filled in; fieldCaretUpdate
					// enables it again once the field is emptied.
					if (password)
						panel.getComponent(1).setEnabled(false);
				} else {
					if (value.equals("###promptforvalue###")) {
						//ask from user
						askCheckbox.setSelected(true);
						field.setEnabled(false);
						field.setOpaque(false);
					} else {
						//provided
						field.setText(value);
					}
				}
			} else {
				combo.setSelectedItem(value);
			}
		}


		public void setChooserPath(String value) {
			chooserPath = value;
		}

		/**
		 * Used as "is answered": combo, checkbox and a ticked Prompt count as 1, and a script row
		 * counts as 1 only when a script is selected. The password copy is overwritten after its
		 * length is read.
		 */
		public int getLength() {
			if (combo != null)
				return (scriptField && !(combo.getSelectedItem() instanceof StoredScript)) ? 0 : 1;

			if (generalCheckBox != null)
				return 1;

			if (ask) {
				if (askCheckbox != null) {
					if (askCheckbox.isSelected())
						return 1;
				}
			}

			if (password) {
				char[] pw = ((JPasswordField) field).getPassword();

				//store length so the password array can be wiped
				int len = pw.length;

				//wipe out password array
				Arrays.fill(pw, 'x');

				return len;
			}

			if (scriptField)
				return 1;

			return field.getText().length();
		}

		/**
		 * Values come back as stored strings: the selected item's text for combos, the prompt
		 * marker when Prompt is ticked, "true" or "false" for checkboxes, and for SSH rows the
		 * text plus ":22", so "host" with SSH ticked gives "host:22". Password rows return their
		 * characters as a String.
		 */
		public String getText() {
			if (combo != null) {
				return combo.getSelectedItem().toString();
			} else {
				if (!scriptField) {
					if (ask) {
						if (askCheckbox.isSelected())
							return "###promptforvalue###";
					}
					if (generalCheckBox != null) {
						return generalCheckBox.isSelected() ? "true" : "false";
					} else if (!password) {
						String text = field.getText();

						if (ssh) {
							if (sshCheckbox.isSelected())
								text += ":22";
						}

						return text;
					} else {
						return new String(((JPasswordField) field).getPassword());
					}
				} else {
					//script field
					return textEditor.getText();
				}
			}
		}

		public JPanel getComponent() {
			return panel;
		}

		@Override
		public String toString() {
			// The row's text form is its current value.
			return getText();
		}
	}

	/**
	 * Sets the page to be shown based on the proxy method specified.
	 */
	private void proxyMethodComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_proxyMethodComboBoxActionPerformed
		//remember the script selected before the fields are rebuilt
		StoredScript scriptBefore = argModel.getProxyScript();

		argModel.removeFields();

		tempProxyMethod = ((ProxySetup) proxyMethodComboBox.getSelectedItem()).method;

		//enable onlogout
		onLogoutComboBox.setEnabled(true);

		//add fields
		switch (tempProxyMethod) {
			case Proxy.PROXY_COMPLETE:
				//existing connection
				onLogoutComboBox.setSelectedIndex(0);
				onLogoutComboBox.setEnabled(false); //no option
				break;
			case Proxy.WORKSTATION_TELNET:
				//telnet to remote station
				argModel.addField("Address:", "address", false, false, false, false);
				argModel.addField("User Name:", "user", false, false, false, false);
				argModel.addField("Password:", "password", true, false, false, false);
				break;
			case Proxy.PROXY_SSH:
				//ssh to remote station
				argModel.addField("Address:", "address", false, false, false, false);
				argModel.addField("User Name:", "user", false, false, false, false);
				argModel.addField("Password:", "password", true, false, false, false);
				break;
			case Proxy.PROXY_NMC:
				//NMC remote access
				argModel.addField("Gateway 1:", "gw1", false, false, false, false);
				argModel.addField("Gateway 2:", "gw2", false, false, false, false);
				argModel.addField("User Name:", "user", false, false, false, false);
				argModel.addField("Password:", "password", true, false, false, false);
				argModel.addField("Access Code:", "access", false, false, false, false);
				break;
			case Proxy.PROXY_USERATHOST:
				//single username/password/address
				argModel.addField("Address:", "gateway", false, false, false, false);
				argModel.addField("User Name:", "user", false, false, false, false);
				argModel.addField("Password:", "password", true, false, false, false);
				break;
			case Proxy.PROXY_GATEWAY_WS:
				//NMController gateway to remote workstation
				argModel.addField("Gateway:", "gateway", false, false, false, false);
				argModel.addField("User:", "gwuser", false, false, false, false);
				argModel.addField("Password:", "gwpassword", true, false, false, false);
				argModel.addField("Workstation:", "workstation", false, false, false, false);
				argModel.addField("User:", "wsuser", false, false, false, false);
				argModel.addField("Password:", "wspassword", true, false, false, false);
				break;

			case Proxy.PROXY_SCRIPT:
				//select script
				argModel.addField("Proxy Script:", "script", false, true, false, false);
				argModel.updateProxyScriptButtons(); //change state of edit and delete buttons
				if (scriptBefore != null) {
					//was a script selected before?
					argModel.setProxyScript(scriptBefore);
				}
				break;


			case Proxy.PROXY_SSHTUNNEL:
				//ssh tunnel host with user and password
				argModel.addField("SSH Host:", "host", false, false, false, false);
				// The tunnel's user and password rows have a Prompt box, so their values can be
				// asked for at connect time.
				argModel.addField("Host User:", "hostuser", false, false, false, true);
				argModel.addField("Host Password:", "hostpassword", true, false, false, true);
				break;
			case Proxy.PROXY_NODE:
				//use node as proxy
				argModel.addField("Device Name:", "proxynode", false, false, false, false);
				break;
			case Proxy.PROXY_MODEM_WORKSTATION:
				//modem to workstation
				argModel.addField("Phone Number:", "phonenumber", false, false, false, false);
				// Serial speed accepts typed values; serial settings must be one of the two
				// listed.
				argModel.addField("Serial Speed:", "serialspeed", new String[]{"115200", "38400", "19200", "9600", "2400", "1200"}, true);
				argModel.addField("Serial Settings:", "serialsettings", new String[]{"8-None-1", "7-Even-1"}, false);
				// Checkbox rows are stored as "true" or "false".
				argModel.addField("Xon/Xoff", "xonxoff", false);
				argModel.addField("RTS/CTS", "rtscts", false);
				argModel.addField("User:", "user", false, false, false, false);
				argModel.addField("Password:", "password", true, false, false, false);
				break;
			case Proxy.PROXY_MULTIHOP:
				//multiple devices to build up command
				//each device takes up 3 fields
				for (int i = 1; i <= 10; i++) {
					argModel.addField("Address " + i + ":", "address" + i, false, false, true, false);
					//login and password fields can be set to prompt
					argModel.addField("User Name:", "user" + i, false, false, false, true);
					argModel.addField("Password:", "password" + i, true, false, false, true);
				}
				break;

			case Proxy.PROXY_CLISCRIPT:
				//select script
				argModel.addField("CLI*script:", "script", false, true, false, false);
				argModel.updateProxyScriptButtons(); //change state of edit and delete buttons
				if (scriptBefore != null) {
					//was a script selected before?
					argModel.setProxyScript(scriptBefore);
				}
		}

		// Puts the scroll pane back on the card panel if it has been moved elsewhere, then shows
		// its card.
		if (jScrollPane3.getParent() != jPanel13) {
			jPanel13.add(jScrollPane3, "card2");
			jPanel13.validate();
		}

		((java.awt.CardLayout) jPanel13.getLayout()).show(jPanel13, "card2");

		// Re-gates Save for the new rows. It also marks the form changed; callers that load an
		// entry clear the flag afterwards.
		fieldCaretUpdate(null); //update add button state
		argPanel.setVisible(argModel.getRowCount() > 0);
	}//GEN-LAST:event_proxyMethodComboBoxActionPerformed

	/**
	 * Closes the dialog.
	 */
	private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
		// Bounds are stored before disposal under the same key the constructor restores. Window
		// close, Cancel and OK all end here.
		Utils.storeWindowBounds(MainOptions.prefsNode, "proxyconfig", this);

		setVisible(false);
		dispose();
	}//GEN-LAST:event_closeDialog

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton addButton;
	private javax.swing.JPanel argFieldPanel;
	private javax.swing.JPanel argLabelPanel;
	private javax.swing.JPanel argPanel;
	private javax.swing.JPanel argSubPanel;
	/**
	 * Its items are AddressBook objects, sorted by getBooks.
	 */
	private javax.swing.JComboBox bookComboBox;
	private javax.swing.JRadioButton bookProxyRadioButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JButton downloadPoolButton;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel11;
	private javax.swing.JPanel jPanel12;
	private javax.swing.JPanel jPanel13;
	private javax.swing.JPanel jPanel14;
	private javax.swing.JPanel jPanel15;
	private javax.swing.JPanel jPanel17;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JPanel jPanel6;
	private javax.swing.JPanel jPanel7;
	private javax.swing.JPanel jPanel8;
	private javax.swing.JPanel jPanel9;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JSplitPane jSplitPane1;
	private javax.swing.JLabel methodLabel;
	private javax.swing.JCheckBox modemPoolCheckBox;
	private javax.swing.JButton newButton;
	private javax.swing.JButton okButton;
	private javax.swing.JComboBox onLogoutComboBox;
	private javax.swing.JRadioButton proxyArchiveRadioButton;
	/**
	 * Its entries are Proxy objects from listModel.
	 */
	private javax.swing.JList proxyList;
	private javax.swing.JComboBox proxyMethodComboBox;
	private javax.swing.JTextField proxyNameField;
	private javax.swing.JLabel proxyNameLabel;
	private javax.swing.ButtonGroup proxySourceButtonGroup;
	private javax.swing.JButton removeButton;
	// End of variables declaration//GEN-END:variables


	/**
	 * Used to map values to proxy method ID's.
	 */

	private class ProxySetup {
		/**
		 * Pairs a Proxy method id with its label. toString supplies the text shown in the combo,
		 * and allAnswered and the Save handler cast the selected item to this class to read the
		 * id.
		 */
		int method;
		String name;

		public ProxySetup(int method, String name) {
			this.method = method;
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}

}
