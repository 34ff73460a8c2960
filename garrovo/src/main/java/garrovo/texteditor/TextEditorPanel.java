/*
 * Provides a multi-tab text and script editor panel with File, Edit and Tools menus, a toolbar, a
 * script-type combo box, a syntax-help sidebar, find/replace, a recent-files list kept in
 * Preferences, plain or encrypted saving, and Run/Debug hooks that pass scripts to a RunHandler.
 * The field tab is the current EditorTab, and almost every action works on it; addTab, closeTab
 * and tabbedPaneStateChanged keep it in step with the tab pane. Each EditorTab wraps a JTextPane
 * over a SyntaxDocument. Every insert or remove schedules an IdleTask on the shared idleTimer, and
 * when edits stop for a second the task recolors the text, folds the cached edits into one undo
 * step and rechecks syntax with Rhino. Constructors must call initComponents before extraInit, and
 * both before the first tab is created, because the tabs and the listeners use the widgets that
 * those two methods build.
 */
package garrovo.texteditor;

import garrovo.AddressBook;
import garrovo.ClipboardMouseAdapter;
import garrovo.LineNumber;
import garrovo.PasswordFileChooser;
import garrovo.RunHandler;
import garrovo.ScriptController;
import garrovo.SearchDialog;
import garrovo.batch.MetaData;
import garrovo.beaneditor.BeanPropertyEditorDialog;
import garrovo.debugger.DebugEditorPanel;
import garrovo.licensing.License;
import garrovo.texteditor.colorer.Colorer;
import garrovo.texteditor.colorer.DocumentReader;
import garrovo.texteditor.helper.HelpItem;
import garrovo.texteditor.helper.HelperContentHandler;

import com.jgoodies.looks.HeaderStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.swing.undo.UndoManager;

/**
 * Text Editor Panel.
 *
 */
public class TextEditorPanel extends javax.swing.JPanel {

	
	/** Tab attached to this editor pane (in tabbed mode, the currently selected tab) */
	protected EditorTab tab = null;
	
	/**
	 * Absolute path of the last file written by an unencrypted save; encrypted saves leave it as
	 * it was.
	 */
	private String lastSavedFilename = null;

	/** Whether we are currently in "No File" mode */
	private boolean noFileMode = false;
	
	/** Text that is displayed when a file is not open */
	private String noFileText = null;
	
	/** Run handler (for running CLI*script and batch) */
	private RunHandler runHandler = null;

	/** Editor preferences */
	private Preferences editorPrefs = null;

	/** Vector of recently opened files */
	private Vector recentFiles = new Vector();
	
	/** Number of menu items in File menu (before recent files are added) */
	private int fileMenuSizeBeforeRecentFiles = 0;

	/** Bytes that appear in an encrypted file to identify it as an encrypted file */
	public static final byte[] encryptionHeader = "encryptedfile\n".getBytes();

	/**
	 * Runnables run in insertion order by exitForm once every tab has closed and the panel is
	 * hidden.
	 */
	private Vector exitListeners = new Vector();
	
	/**
	 * Owner for the property editor and encrypted-save dialogs and anchor for the search dialog;
	 * the Save Encrypted action does nothing while it is null.
	 */
	public javax.swing.JFrame frame;

	/** The tree model for the syntax helper tree */
	private DefaultTreeModel syntaxTreeModel = null;
	
	/** The tree root for the syntax helper tree */
	private DefaultMutableTreeNode syntaxTreeRoot;
	
	/** Last search string */
	private String searchString = null;
	
	/** Search backwards? */
	private boolean searchBackwards = false;

	/** Perform case sensitive search? */
	private boolean searchCaseSensitive = false;

	/**
	 * Rebuilt on every Find/Replace action; the search, replace and replace-all runnables read
	 * their options back from it.
	 */
	private SearchDialog searchDialog = null;

	/**
	 * Copied into each new editor pane by createEditorPane; setEditable also pushes it to the
	 * panes that already exist.
	 */
	private boolean editable = true;

	/**
	 * Lets validateScriptHelpForm restore the saved sidebar toggle on its first call only.
	 */
	private boolean dividersSet = false;
	
	/**
	 * One java.util.Timer shared by all tabs, running a background thread until exitForm cancels
	 * it; after that, SyntaxDocument.change catches the IllegalStateException that schedule
	 * throws.
	 */
	private Timer idleTimer;
	
	/** Whether to validate script syntax */
	private boolean validateSyntax = true;
	
	/** Whether to display color-coded syntax */
	private boolean colorSyntax = true;
	
	/**
	 * When false, setTabsVisible has moved the only tab out of tabbedPane, so
	 * tabbedPaneStateChanged stops reassigning the current tab.
	 */
	private boolean tabsVisible = true;
	
	/**
	 * When false, the syntax-help button stays hidden and scriptHelpButtonActionPerformed does
	 * nothing.
	 */
	private boolean sidebarAllowed = true;
	
	/**
	 * When set, file dialogs open here instead of in the current file's folder or the saved
	 * "lastpath".
	 */
	private File defaultSaveDirectory = null;

	/**
	 * Runnables fired by EditorTab.fireEditorListeners after a save and after Open.
	 */
	private Vector editorListeners = new Vector();
	
    /** Style for normal syntax */
    public static SimpleAttributeSet normalStyle = new SimpleAttributeSet();

    /** Style for reserved words */
    public static SimpleAttributeSet reservedStyle = new SimpleAttributeSet();
    
    /** Style for quoted strings */
    public static SimpleAttributeSet quotedStyle = new SimpleAttributeSet();
    
    /** Style for built-in objects */
    public static SimpleAttributeSet builtinStyle = new SimpleAttributeSet();
    
    /** Style for line comments */
    public static SimpleAttributeSet commentStyle = new SimpleAttributeSet();
    
    /** Style for return keyword */
    public static SimpleAttributeSet returnStyle = new SimpleAttributeSet();
    
    /** Style for unterminated string literal */
    public static SimpleAttributeSet unterminatedStyle = new SimpleAttributeSet();

    /** Style for JavaScript variables in proxy scripts */
    public static SimpleAttributeSet variableStyle = new SimpleAttributeSet();

    /**
     * The index is a script type number and the value is a modeComboBox index, so types 0..4 are
     * the only valid inputs to setScriptType. Types 2 and 4 both show as index 1 ("CLI*script").
     * Reverse lookups scan upward and take the first match, so index 1 maps back to type 2 and
     * never to 4, and index 2 ("Batch Job") maps back to type 1.
     */
    private final int[] scriptTypeMap = new int[] {0, 2, 1, 3, 1};
    
	/** Creates new form TextEditorPanel */
	public TextEditorPanel(Preferences editorPrefs) {
		// Preferences are stored first because extraInit reads the syntax flags from them and the
		// new tab's createEditorPane reads "scripttype". Recent files are loaded last, once the
		// File menu and its fixed item count exist.
		this.editorPrefs = editorPrefs;
		initComponents();
		extraInit();
		addTab();
		recallRecentFiles();
	}

	/**
	 * Builds the panel and opens f as its first tab. Recent files are recalled first, so addTab(f)
	 * moves f to the front of the list that was already loaded. If f cannot be read, addTab(f)
	 * reports the error and falls back to an empty tab.
	 */
	public TextEditorPanel(Preferences editorPrefs, File f) {
		this.editorPrefs = editorPrefs;
		initComponents();
		extraInit();
		recallRecentFiles();
		addTab(f);
	}

	/**
	 * Builds a single-document editor that shows noFileText as the current tab's content, with the
	 * given script type. The New, Open and Close menu items, the Run item, the New button and the
	 * mode combo are hidden and disabled, and the Open, Save and Save As buttons get text labels.
	 * setText fires document inserts that mark the tab changed, so the flag is cleared straight
	 * afterwards.
	 */
	public TextEditorPanel(Preferences editorPrefs, String noFileText, int scriptType) {
		this.editorPrefs = editorPrefs;
		initComponents();
		extraInit();
		addTab();
		noFileMode = true;
		this.noFileText = noFileText;
		tab.setScriptType(scriptType);
		tab.editorPane.setText(noFileText);
		tab.changed = false;
		newMenuItem.setVisible(false);
		newMenuItem.setEnabled(false);
		openMenuItem.setVisible(false);
		openMenuItem.setEnabled(false);
		closeMenuItem.setVisible(false);
		closeMenuItem.setEnabled(false);
		runBatchMenuItem.setVisible(false);
		runBatchMenuItem.setEnabled(false);
		newButton.setVisible(false);
		newButton.setEnabled(false);
		openButton.setText("Open");
		saveAsButton.setText("Save As");
		saveButton.setText("Save");
		modeComboBox.setVisible(false);
		modeComboBox.setEnabled(false);
	}
	
	/**
	 * With null preferences, nothing is read from or written to Preferences: syntax flags keep
	 * their defaults and recent files are neither loaded nor stored.
	 */
	public TextEditorPanel() {
		this(null);
	}

	private void extraInit() {
		checkLicense();
		idleTimer = new Timer();
		// Taken after initComponents has added the fixed File items, so every menu component past
		// this count is a recent-file entry that updateRecentFiles can remove and rebuild.
		fileMenuSizeBeforeRecentFiles = fileMenu.getMenuComponentCount();
		if (editorPrefs != null) {
			validateSyntax = editorPrefs.getBoolean("validatescriptsyntax", true);
    		colorSyntax = editorPrefs.getBoolean("colorscriptsyntax", true);
		}
		// These styles are static, so every panel's extraInit sets attributes on the same objects
		// that all open panels share.
		StyleConstants.setBold(reservedStyle, true);
        StyleConstants.setBold(builtinStyle, true);
        StyleConstants.setForeground(reservedStyle, Color.blue);
        StyleConstants.setForeground(builtinStyle, new Color(0, 128, 0));
        StyleConstants.setForeground(quotedStyle, Color.magenta);
        StyleConstants.setForeground(commentStyle, new Color(63, 127, 95));
        StyleConstants.setForeground(returnStyle, new Color (127, 0, 85));
        StyleConstants.setForeground(unterminatedStyle, Color.red);
        StyleConstants.setBold(unterminatedStyle, true);
        StyleConstants.setForeground(variableStyle, Color.orange);
		// The help pane renders HTML; the added rule makes body text use the panel's own font, so
		// a 12-point font produces "font-size: 12pt".
		syntaxTextPane.setContentType("text/html");
        StyleSheet sheet = ((HTMLEditorKit)syntaxTextPane.getEditorKit()).getStyleSheet();
		sheet.addRule("body {font-family: " + getFont().getFamily() + "; font-size: " + getFont().getSize() + "pt}");
		// A selected node's help is looked up by its name and its parent's name. When the parent
		// holds no HelpItem, such as the root whose user object is the Integer script type, an
		// empty HelpItem supplies the parent name. The pane shows the item's syntax as a heading
		// above the help text, or goes blank when there is none.
		syntaxTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				TreePath path = syntaxTree.getSelectionPath();
				if (path != null) {
					DefaultMutableTreeNode syntaxnode = (DefaultMutableTreeNode) path.getLastPathComponent();
					if (syntaxnode != null) {
						HelpItem helpItem = (HelpItem) syntaxnode.getUserObject();
						DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) syntaxnode.getParent();
						Object parentObject = parentNode.getUserObject();
						HelpItem parentHelpItem = new HelpItem();
						if (parentObject instanceof HelpItem) {
							parentHelpItem = (HelpItem) parentObject;
						}
						String help = (new HelperContentHandler(tab.scriptType)).getDescription(helpItem.name, parentHelpItem.name);
						syntaxTextPane.setText(help != null ? "<h3>" + helpItem.syntax + "</h3>\n" + help : "");
						// The scroll back to the top is queued so that it runs after the new HTML
						// has been laid out; run directly, it would act on the old content.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								syntaxTextPane.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
							}
						});
					}
				}
			}
		});
		// getRowForLocation returns -1 for a click below the last row or beside the nodes, so only
		// a double-click on an actual row inserts that item.
		syntaxTree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int selRow = syntaxTree.getRowForLocation(e.getX(), e.getY());
				if (selRow != -1) {
					if (e.getClickCount() == 2) {
						insertSyntax((HelpItem) ((DefaultMutableTreeNode) syntaxTree.getPathForLocation(e.getX(), e.getY()).getLastPathComponent()).getUserObject());
					}
				}
			}
		});
		syntaxTextPane.addMouseListener(new ClipboardMouseAdapter());
		// Single selection guarantees that getSelectionPath names the one item that the Insert
		// button acts on.
		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		syntaxTree.setSelectionModel(selectionModel);
		// Keeps the Insert button enabled exactly while a node is selected, which
		// insertSyntaxButtonActionPerformed depends on.
		syntaxTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				insertSyntaxButton.setEnabled(syntaxTree.getSelectionPath() != null);
			}
		});
	}
	
	private void checkLicense() {
		if (!License.isInternal()) {
			// Only the menu entry is removed; the item stays constructed, and
			// editPropertiesMenuItemListener still toggles its enabled state.
			toolsMenu.remove(editPropertiesMenuItem);
		}
	}
	
	/**
	 * @param helpItem  Item to insert (double clicked on in tree).
	 */
	public void insertSyntax(HelpItem helpItem) {
		// Objects, chapters and text entries are headings with nothing to type, so only other item
		// types are inserted at the caret.
		if (helpItem.type != HelpItem.OBJECT &&
			helpItem.type != HelpItem.CHAPTER &&
			helpItem.type != HelpItem.TEXT) {
			String insert = helpItem.name;
			// Append parentheses when the item has none
			if (helpItem.type == HelpItem.FUNCTION &&
				!helpItem.name.endsWith(")")) {
				// For example, a function named "print" becomes "print()"; EditorTab.insertText
				// then selects the empty span between the parentheses, which leaves the caret
				// inside them.
				insert += "()";
			}
			tab.insertText(insert);
		}
	}

	public void setPreferences(Preferences prefs) {
		// recallRecentFiles appends the files listed in the new preferences to the current list,
		// then rebuilds the menu and writes the list back to them.
		this.editorPrefs = prefs;
		recallRecentFiles();
	}
	
	/**
	 * Allow subclasses to override and turn off syntax checking.
	 */
	protected boolean syntaxCheckAllowed() {
		// Returning false from an override makes checkSyntax return false on every tab, so no
		// script is compiled and setScriptType clears the error label.
		return true;
	}
	
	public void setNoTabText(String s) {
		// Puts the panel into no-file mode: save() will then copy the text back into noFileText.
		// The changed flag is reset last because setText itself marks the tab changed.
		noFileMode = true;
		noFileText = s;
		tab.editorPane.setText(s);
		tab.editorPane.setCaretPosition(0);
		tab.changed = false;
	}

	public void setNoFileMode(boolean b) {
		noFileMode = b;
	}
	
	public void setDefaultSaveDirectory(File f) {
		defaultSaveDirectory = f;
	}
	
	public void insertText(String s) {
		try {
			// Appends at the end of the current tab's document regardless of caret or selection,
			// unlike EditorTab.insertText, and ignores any failure.
			tab.editorPane.getStyledDocument().insertString(tab.editorPane.getStyledDocument().getLength(), s, null);
        } catch (Exception e) {
        }
	}
	
	public void setScriptTypeVisible(boolean b) {
		modeComboBox.setVisible(b);
	}

	public int getSelectedScriptType() {
		// Reverse lookup through scriptTypeMap; returns -1 when no combo item is selected, because
		// getSelectedIndex is then -1.
		for (int i = 0; i < scriptTypeMap.length; i++) {
			if (scriptTypeMap[i] == modeComboBox.getSelectedIndex()) {
				return i;
			}
		}
		return -1;
	}
	
	public void setScriptType(int type) {
		// The combo's action listener, modeComboBoxActionPerformed, passes the type on to the
		// current tab. A type outside 0..4 throws ArrayIndexOutOfBoundsException.
		modeComboBox.setSelectedIndex(scriptTypeMap[type]);
	}
	
	public void addCaretListener(CaretListener cl) {
		// Attached only to the current tab's pane; tabs created later do not get the listener.
		tab.editorPane.addCaretListener(cl);
	}

	public void addEditorListener(Runnable r) {
		editorListeners.add(r);
	}
	
	public void removeEditorListener(Runnable r) {
		editorListeners.remove(r);
	}
	
	public void setTabChanged(boolean b) {
		tab.changed = b;
	}
	
	public boolean getTabChanged() {
		return tab.changed;
	}
	
    protected LineNumber makeLineNumberer(EditorTab tab) {
		// Hook for subclasses; createEditorPane calls it once per tab to build the row-header
		// view.
		return new LineNumber(tab);
	}
    
    public JMenuBar getMenuBar() {
    	return menuBar;
    }
    
    public void setToolbarVisible(boolean b) {
    	// jPanel5 holds the toolbar and the mode combo. Hiding it also hides the sidebar and
    	// removes the divider, and later sidebar checks test jPanel5's visibility, so the sidebar
    	// stays hidden.
    	jPanel5.setVisible(b);
    	jPanel5.setEnabled(b);
    	if (!b) {
    		syntaxPanel.setVisible(false);
    		hSplitPane.setDividerSize(0);
    	}
    }

    public void setTabsVisible(boolean b) {
    	tabsVisible = b;
    	if (!b) {
    		// A component can have only one parent, so setting the first tab as the split pane's
    		// left side removes it from tabbedPane. This requires at least one tab to exist.
    		hSplitPane.setLeftComponent(tabbedPane.getComponent(0));
    	} else if (!hSplitPane.getLeftComponent().equals(tabbedPane)) {
    		// The local tab shadows the field. The tab that was moved out is put back under its
    		// file name, or "Untitled" when it has none.
    		EditorTab tab = (EditorTab) hSplitPane.getLeftComponent();
    		tabbedPane.addTab(tab.file != null ? tab.file.getName() : "Untitled", tab);
    		hSplitPane.setLeftComponent(tabbedPane);
    	}
    }
    
    public void setClipboardButtonsVisible(boolean b) {
    	copyButton.setVisible(b);
    	cutButton.setVisible(b);
    	pasteButton.setVisible(b);
    	findButton.setVisible(b);
    	// With the clipboard buttons hidden, Run and Debug get text labels; with them shown, those
    	// two buttons are icon-only.
    	if (!b) {
    		runButton.setText("Run");
    		debugButton.setText("Debug");
    	} else {
    		runButton.setText("");
    		debugButton.setText("");
    	}
    }
    
    public void setSidebarAllowed(boolean b) {
    	sidebarAllowed = b;
    }
    
	public boolean fileChanged() {
		return tab.changed;
	}

	public void setSaveVisible(boolean b) {
		saveButton.setVisible(b);
		saveButton.setEnabled(b);
		if (b) {
			saveButton.setText("Save");
		}
	}

	public void setEditable(boolean b) {
		editable = b;
		// Existing panes are updated here; panes built later read the stored flag in
		// createEditorPane.
		for (int i = 0; i < tabbedPane.getComponentCount(); i++) {
			EditorTab et = (EditorTab) tabbedPane.getComponent(i);
			et.editorPane.setEditable(b);
		}
	}
	
	public void addExitListener(Runnable r) {
		exitListeners.add(r);
	}
	
	public void removeExitListener(Runnable r) {
		exitListeners.remove(r);
	}
	
	public void addRunHandler(RunHandler r) {
		this.runHandler = r;
		// Run is shown for every script type. Debug is shown only when the current tab holds
		// CLISCRIPT or CLISCRIPT2, and EditorTab.setScriptType recomputes that when the type
		// changes.
		runButton.setVisible(true);
		runButton.setEnabled(true);
		debugButton.setVisible(tab.scriptType == ScriptController.CLISCRIPT || tab.scriptType == ScriptController.CLISCRIPT2);
		debugButton.setEnabled(tab.scriptType == ScriptController.CLISCRIPT || tab.scriptType == ScriptController.CLISCRIPT2);
	}
	
	private void addRecentFile(File f) {
		// Removes any earlier entry equal to f, then puts f in front and trims the list to ten.
		// For example, [a, b, c] with b added becomes [b, a, c].
		recentFiles.remove(f);
		recentFiles.insertElementAt(f, 0);
		while (recentFiles.size() > 10) {
			recentFiles.remove(10);
		}
	}
	
	private void updateRecentFiles() {
		// Removes the old recent-file items past the fixed menu entries before adding the new
		// ones, so entries never pile up.
		while (fileMenu.getMenuComponentCount() > fileMenuSizeBeforeRecentFiles) {
			fileMenu.remove(fileMenuSizeBeforeRecentFiles);
		}
		for (int i = 0; i < recentFiles.size(); i++) {
			JMenuItem tempMenuItem = new JMenuItem();
			tempMenuItem.setText((i + 1) + " " + ((File) recentFiles.get(i)).getName());
			// The mnemonic is the first digit of the entry number, so entry 10 shares '1' with
			// entry 1.
			tempMenuItem.setMnemonic(Integer.toString(i + 1).charAt(0));
			// The action command holds the file's path, which the listener turns back into a File
			// to open.
			tempMenuItem.setActionCommand(recentFiles.get(i).toString());
			tempMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Blank16.gif")));
			tempMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					addTab(new File(evt.getActionCommand()));
				}
			});
			fileMenu.add(tempMenuItem);
		}
		String recentFileList = "";
		for (int i = 0; i < recentFiles.size() && i < 10; i++) {
			if (i > 0) {
				recentFileList += '\t';
			}
			recentFileList += ((File) recentFiles.get(i)).getAbsolutePath();
		}
		// Preferences rejects values longer than Preferences.MAX_VALUE_LENGTH, so whole paths are
		// dropped from the end until the list fits. A single path longer than the limit is kept,
		// because the loop needs a tab separator to cut at.
		while (recentFileList.length() > Preferences.MAX_VALUE_LENGTH &&
			   recentFileList.indexOf('\t') != -1) {
			recentFileList = recentFileList.substring(0, recentFileList.lastIndexOf('\t'));
		}
		if (editorPrefs != null) {
			editorPrefs.put("recentfiles", recentFileList);
		}
	}

	private void recallRecentFiles() {
		if (editorPrefs != null) {
			// Paths are tab-separated, as updateRecentFiles writes them. Missing files are
			// skipped, and the menu rebuild then stores the list without them.
			StringTokenizer tok = new StringTokenizer(editorPrefs.get("recentfiles", ""), "\t");
			while (tok.hasMoreTokens()) {
				File f = new File(tok.nextToken());
				if (f.exists()) {
					recentFiles.add(f);
				}
			}
			updateRecentFiles();
		}
	}
	
	private String getSelectedText() {
		// Returns the selection, or the whole text when nothing is selected. With no current tab,
		// the NullPointerException is caught and an empty string is returned.
		try {
			String s = tab.editorPane.getSelectedText();
			if (s == null) {
				s = tab.editorPane.getText();
			}
			return s;
		} catch (NullPointerException e) {
		}
		return "";
	}
    
	public EditorTab addTab() {
    	// The EditorTab constructor already sets the field tab. The listener is attached only
    	// after construction, so it does not see the script-type event that the tab fires while
    	// building itself.
    	tab = new EditorTab();
    	tab.addPropertyChangeListener(editPropertiesMenuItemListener);
    	tabbedPane.addTab("Untitled", tab);
    	tabbedPane.setSelectedComponent(tab);
    	tab.editorPane.requestFocus();
    	checkState();
    	return tab;
    }
    
	public EditorTab addTab(File f) {
    	// A file that is already open is not opened twice; its tab is selected and returned.
    	for (int i = 0; i < tabbedPane.getComponentCount(); i++) {
    		EditorTab et = (EditorTab) tabbedPane.getComponent(i);
    		if (et.file != null &&
    			et.file.equals(f)) {
    			tabbedPane.setSelectedIndex(i);
    			return et;
    		}
    	}
    	// Files over 500000 bytes ask for confirmation, except in a DebugEditorPanel. OK_OPTION
    	// and YES_OPTION are both 0, so only Yes continues; No or closing the dialog returns null
    	// without creating a tab. For example, a 600000-byte file is reported as "600,000" with
    	// the default DecimalFormat grouping in an English locale.
    	if (f.length() > 500000 &&
    		!(this instanceof DebugEditorPanel) &&
			JOptionPane.showConfirmDialog(this,
				"WARNING: This file is " + (new DecimalFormat().format(f.length())) + " bytes in size, and will consume\n" +
				"a large amount of memory.  If you only need to view the file\n" +
				"(not edit), you should use the Log Viewer instead.\n\n" +
				"Do you want to continue?\n",
				"Large File Warning",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION) {
    		return null;
    	}
		// An untitled, untouched tab is closed first, so the opened file takes its place instead
		// of sitting beside a blank tab.
		if (tab != null && tab.file == null && tab.changed == false) {
			closeTab(false);
		}
    	try {
        	// The listener is passed to the constructor so it is registered before the
        	// constructor's setScriptType fires the script-type event, which lets the Properties
        	// item reflect the detected type.
        	tab = new EditorTab(f, new PropertyChangeListener[] {editPropertiesMenuItemListener});
        	tabbedPane.addTab(f.getName(), tab);
        	tabbedPane.setSelectedComponent(tab);
        	tab.editorPane.grabFocus();			
        	// The file is moved to the front of the recent list, and the menu and preferences are
        	// then rewritten.
        	addRecentFile(f);
        	updateRecentFiles();
    	} catch (IOException e) {
        	if (!(this instanceof DebugEditorPanel)) {
        		JOptionPane.showMessageDialog(this, e.getMessage(), "Unable to Open", JOptionPane.ERROR_MESSAGE);
        	}
        	// The EditorTab constructor assigned itself to tab before reading failed, and that tab
        	// was never added, so the current tab is read back from the pane, or a blank tab is
        	// made when none is left.
        	tab = (EditorTab) tabbedPane.getSelectedComponent();
        	if (tab == null) {
        		addTab();
        	}
    	}
    	checkState();
    	return tab;
	}
	
	/**
	 * A field initializer, so it exists before any constructor body calls addTab. Properties is
	 * enabled only for CLISCRIPT, CLISCRIPT2 and BATCHJOB, and events for other property names are
	 * ignored.
	 */
	private PropertyChangeListener editPropertiesMenuItemListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent pce) {
			int st = 0;
			if (pce.getPropertyName().equals(EditorTab.PROP_NAME_SCRIPT_TYPE)) {
				st = ((Integer) pce.getNewValue()).intValue();
				editPropertiesMenuItem.setEnabled(st == ScriptController.CLISCRIPT || st == ScriptController.CLISCRIPT2 || st == ScriptController.BATCHJOB);
			}
		}
	};

    /**
     * Widgets assigned in initComponents, which every constructor runs before anything else
     * touches them.
     */
    private JMenuItem closeMenuItem;
    private JButton closeSyntaxButton;
    private JButton copyButton;
    private JMenuItem copyMenuItem;
    private JButton cutButton;
    private JMenuItem cutMenuItem;
    private JButton debugButton;
    private JMenu editMenu;
    private JMenuItem editPropertiesMenuItem;
    private JMenuItem exitMenuItem;
    private JMenu fileMenu;
    private JButton findButton;
    private JSplitPane hSplitPane;
    private JButton insertSyntaxButton;
    private JPanel jPanel1;
    private JPanel jPanel2;
    /**
     * Row holding the toolbar and the mode combo; its visibility decides whether the help button
     * and the sidebar may appear.
     */
    private JPanel jPanel5;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JSeparator jSeparator6;
    private JToolBar jToolBar1;
    private JMenuBar menuBar;
    private JComboBox modeComboBox;
    private JButton newButton;
    private JMenuItem newMenuItem;
    private JButton openButton;
    private JMenuItem openMenuItem;
    private JButton pasteButton;
    private JMenuItem pasteMenuItem;
    private JMenuItem redoMenuItem;
    private JMenuItem replaceMenuItem;
    private JMenuItem runBatchMenuItem;
    private JButton runButton;
    private JButton saveAsButton;
    private JMenuItem saveAsMenuItem;
    private JButton saveButton;
    private JMenuItem saveEncryptedMenuItem;
    private JMenuItem saveMenuItem;
    private JToggleButton scriptHelpButton;
    private JLabel syntaxCheckLabel;
    private JPanel syntaxPanel;
    private JTextPane syntaxTextPane;
    private JToolBar syntaxToolBar;
    private JTree syntaxTree;
    private JTabbedPane tabbedPane;
    private JMenu toolsMenu;
    private JMenuItem undoMenuItem;
    private JSplitPane vSplitPane;
	
    public File getFile() {
    	return tab.file;
    }
    
    public void setFile(File f) {
    	tab.file = f;
    }
    
    /**
     * Besides returning the tab open on f, selects it in the pane; returns null when f is not
     * open.
     */
    protected EditorTab getTabForFile(File f) {
    	for (int i = 0; i < tabbedPane.getComponentCount(); i++) {
    		EditorTab et = (EditorTab) tabbedPane.getComponent(i);
    		if (et.file != null &&
    			et.file.equals(f)) {
    			tabbedPane.setSelectedIndex(i);
    			return et;
    		}
    	}
    	return null;
    }
   
    protected boolean closeAllTabs(boolean cancelAllowed) {
		// Each successful closeTab moves the field tab to the next selected tab, or to null after
		// the last one. A refusal, a cancel or a failed save stops the loop and returns false.
		while (tab != null) {
			if (!closeTab(tab, cancelAllowed)) {
				return false;
			}
		}
		return true;
    }
    
    public boolean closeTab(boolean cancelAllowed) {
    	return closeTab(tab, cancelAllowed);
    }

    /**
     * The parameter shadows the field. A changed tab prompts to save, except in a
     * DebugEditorPanel. Cancel is offered only when cancelAllowed is true. No, or closing the
     * dialog, which returns CLOSED_OPTION, falls to the default case and discards the edits.
     */
    protected boolean closeTab(EditorTab tab, boolean cancelAllowed) {
    	if (tab == null) {
    		return false;
    	}
		if (tab.changed &&
			!(this instanceof DebugEditorPanel)) {
			int answer;
			int choices = JOptionPane.YES_NO_OPTION;
			if (cancelAllowed == true) {
				choices = JOptionPane.YES_NO_CANCEL_OPTION;
			}
			if (tab.file != null) {
				answer = JOptionPane.showConfirmDialog(this, "Save changes to " + tab.file.getName() + "?", "Text Editor",
													   choices, JOptionPane.QUESTION_MESSAGE);
			} else {
				answer = JOptionPane.showConfirmDialog(this, "Save changes?", "Text Editor",
													   choices, JOptionPane.QUESTION_MESSAGE);
			}
			switch (answer) {
				case JOptionPane.YES_OPTION:
					// save() acts on the current tab; if it fails or its Save As dialog is
					// cancelled, the tab stays open.
					if (!save()) {
						return false;
					}
					break;
				case JOptionPane.CANCEL_OPTION:
					return false;
				default:
			}
		}
		if (colorSyntax) {
			// A colorer exists only when coloring is on, so it is stopped only then.
			tab.colorer.stop();
		}
		// The tab to the left of the selected one is chosen before removal. For example, with [A,
		// B, C] and B selected, index 0 picks A. With A selected, -1 becomes 0, which picks B once
		// A is gone. Removing the last tab leaves nothing selected, and the field tab becomes
		// null.
		int index = tabbedPane.getSelectedIndex() - 1;
		tabbedPane.remove(tab);
		if (index < 0 && tabbedPane.getTabCount() > 0) {
			index = 0;
		}
		if (index >= 0) {
			tabbedPane.setSelectedIndex(index);
		}
		this.tab = (EditorTab) tabbedPane.getSelectedComponent();
    	checkState();
    	return true;
    }
    
    private void checkState() {
    	// Items that need a document are disabled whenever no tab remains.
    	closeMenuItem.setEnabled(tab != null);
    	saveMenuItem.setEnabled(tab != null);
		saveEncryptedMenuItem.setEnabled(tab != null);
		saveAsMenuItem.setEnabled(tab != null);
		editMenu.setEnabled(tab != null);
		toolsMenu.setEnabled(tab != null);
    }
    
    public String getText() {
    	return tab.editorPane.getText();
    }
    
    /**
	 * Save As...
	 */
    public boolean saveAs() {
		// Offers replacing an existing file; any answer but Yes abandons the save and returns
		// false.
		File f = showFileDialog("Save As...", "Save");
		if (f != null) {
			if (f.exists() &&
				JOptionPane.showConfirmDialog(this,
											  "Do you want to replace the existing file?",
											  "File exists",
											  JOptionPane.YES_NO_OPTION,
											  JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION) {
				return false;
			}
			return save(f, null);
		}
		return false;
    }
    
    /**
	 * Plain Save.
	 */
    public boolean save() {
    	boolean result;
    	// An untitled tab goes through Save As to get a file.
    	if (tab.file == null) {
    		result = saveAs();
		} else {
			result = save(tab.file, null);
		}
    	// In no-file mode the stored text follows the editor and the changed flag is cleared,
    	// whatever the save returned.
    	if (noFileMode) {
    		noFileText = tab.editorPane.getText();
    		tab.changed = false;
    	}
		return result;
    }
    
	/**
	 *  Save file, optionally encrypted with the given password.
	 */
	public boolean save(File f, char[] encryptionPassword) {
		try {
			// A null password means a plain save: the tab takes f as its file, is marked
			// unchanged, is retitled and joins the recent list. An encrypted save leaves the tab's
			// file, its changed flag and the recent list untouched.
			if (encryptionPassword == null) {
				tab.writeFile(f, encryptionPassword);
				tab.file = f;
				tab.changed = false;
		    	lastSavedFilename = f.getAbsolutePath();
				try {
					// indexOfComponent returns -1 when the tab is not inside tabbedPane, such as
					// after setTabsVisible(false); the exception from setTitleAt is ignored.
					tabbedPane.setTitleAt(tabbedPane.indexOfComponent(tab), f.getName());
				} catch (Exception e) {
				}
				addRecentFile(f);
				updateRecentFiles();
			} else {
				if (f.exists()) {
					// Overwriting an existing file with encrypted output needs an explicit Yes.
					int answer = JOptionPane.showConfirmDialog(this, "This will overwrite the existing file with an unreadable encrypted file.\nDo you really want to save?",
															   "Text Editor", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if (answer != JOptionPane.YES_OPTION) {
						return false;
					}
				}
				tab.writeFile(f, encryptionPassword);
			}
			// Both branches notify editor listeners after a successful write.
			tab.fireEditorListeners();
			return true;
		} catch (java.io.IOException e) {
			// Any write error is reported in a dialog and the save returns false; nothing is
			// rethrown.
			JOptionPane.showMessageDialog(this, e.getMessage(), "Unable to Save", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public String getLastSavedFilename() {
		return lastSavedFilename;
	}
	
	/**
	 * Show an Open or Save dialog.
	 */
	private File showFileDialog(String title, String action) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		FileFilter filter = new FileFilter () {
			public boolean accept (File f) {
				String fileName = f.getName();
				return (f.isDirectory() ||
						fileName.endsWith(".js") || fileName.endsWith(".batch") ||
						fileName.endsWith(".cbj") || fileName.endsWith(".cli") || fileName.endsWith(".txt"));
			}
			public String getDescription() {
				return "Text Files (*.js, *.cbj, *.batch, *.cli, *.txt)";
			}
		};
		chooser.setFileFilter(filter);
		// The starting folder is chosen in this order: defaultSaveDirectory, then the current
		// tab's file, then the stored "lastpath". JFileChooser uses a non-directory's parent
		// folder. When both preferences and the default directory are null, the chooser keeps its
		// own default.
		if (editorPrefs != null || defaultSaveDirectory != null) {
			String lastPath = editorPrefs != null ? editorPrefs.get("lastpath", null) : null;
			try {
				if (defaultSaveDirectory == null) {
					if (tab.file != null) {
						chooser.setCurrentDirectory(tab.file);
					} else if (lastPath != null) {
						chooser.setCurrentDirectory(new File(lastPath));
					}
				} else {
					chooser.setCurrentDirectory(defaultSaveDirectory);
				}
			} catch (NullPointerException e) {
			}
		}
		int returnVal = chooser.showDialog(this, action);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();
			// Saving with this class's own filter adds ".txt" to a name without a dot, so "notes"
			// becomes "notes.txt" while "a.b" is kept. A chosen "All Files" filter skips this
			// step.
			if (action.equalsIgnoreCase("Save")) {
				if (chooser.getFileFilter() == filter) {
					if (f.getName().indexOf('.') == -1) {
						f = new File(f.getAbsolutePath() + ".txt");
					}
				}
			}
			if (editorPrefs != null) {
				// Stores the chosen file's path, not its folder; later dialogs rely on the
				// parent-folder handling noted above.
				editorPrefs.put("lastpath", f.getPath());
			}
			return f;
		}
		return null;
	}
	
    public boolean searchFor(String s, boolean backwards, boolean caseSensitive) {
    	// Stores the options so that search(), which has no parameters, can read them.
    	searchString = s;
    	searchBackwards = backwards;
    	searchCaseSensitive = caseSensitive;
    	return search();
    }

	private boolean search() {
		boolean found = false;
		JTextPane textpane = tab.editorPane;
		Document currentDoc = textpane.getDocument();
		Element rootElement = currentDoc.getDefaultRootElement();
		int startingElement = 1;
		int searchIncrement = 1;
		int characterOffset = -1;
		int caretPosition = textpane.getCaretPosition();
		int markPosition  = textpane.getCaret().getMark();

		// The search starts from the lower end of the selection, whichever of caret and mark that
		// is.
		if (markPosition < caretPosition) {
			caretPosition = markPosition;
		}
		// Paragraph elements of the root are lines; the search runs one line at a time from the
		// start line, downward or upward.
		startingElement	= rootElement.getElementIndex(caretPosition);
		characterOffset = caretPosition - rootElement.getElement(startingElement).getStartOffset();

		if (searchBackwards) {
			searchIncrement = -1;
		}
		if (!searchCaseSensitive) {
			// The stored search string itself is lowercased, and each line is lowercased too, so
			// case-insensitive matches compare lowercase with lowercase.
			searchString = searchString.toLowerCase();
		}
		for (int i = startingElement; i >= 0 && i < rootElement.getElementCount() && !found; i += searchIncrement) {
			Element element = rootElement.getElement(i);
			try {
				String line = currentDoc.getText(element.getStartOffset(),element.getEndOffset() - element.getStartOffset());
				if (!searchCaseSensitive) {
					line = line.toLowerCase();
				}
				int foundPosition;
				if (searchBackwards) {
					// On the start line only, the search begins one character past the anchor, or
					// ends one before it, so a match already selected at the anchor is not found
					// again. In "abcabc" with "abc" selected at 0, forward search gives
					// indexOf("abc", 1) = 3. With the anchor at 3, backward search gives
					// lastIndexOf("abc", 2) = 0.
					if (characterOffset != -1) {
						foundPosition = line.lastIndexOf(searchString, characterOffset - 1);
					} else {
						foundPosition = line.lastIndexOf(searchString);
					}
				} else {
					if (characterOffset != -1) {
						foundPosition = line.indexOf(searchString, characterOffset + 1);
					} else {
						foundPosition = line.indexOf(searchString);
					}
				}
				if (foundPosition != -1) {
					// Selecting the match moves the anchor, so the next search continues from it.
					textpane.select(element.getStartOffset() + foundPosition, element.getStartOffset() + foundPosition + searchString.length());
					found = true;
				} else {
					// Later lines are searched in full.
					characterOffset = -1;
				}
			} catch (BadLocationException exc) {
			}
		}
		if (!found) {
			// When nothing is found, a message appears, focus returns to the editor and the stored
			// search string is cleared.
			JOptionPane.showMessageDialog(this, "Finished searching.", "Search...", JOptionPane.INFORMATION_MESSAGE);
			textpane.grabFocus();
			searchString = null;
		}
		return found;
	}
	
	/**
	 * This method is useful for forms that use Script Help but would like to
	 * pass the editor type (script type) to the editor by some means other than
	 * the scriptHelpButtonActionPerformed() method. 
	 */
	public void validateScriptHelpForm() {
		// Restores the sidebar toggle from "scripthelp", defaulting to on, only once per panel.
		if (!dividersSet) {
			dividersSet = true;
			if (editorPrefs != null) {
				scriptHelpButton.setSelected(editorPrefs.getBoolean("scripthelp", true));
				scriptHelpButtonActionPerformed(null);
			}
		}
		// Syncing the combo to the tab's type runs modeComboBoxActionPerformed, which updates the
		// help button and the sidebar.
		modeComboBox.setSelectedIndex(scriptTypeMap[tab.scriptType]);
		if (syntaxPanel.isVisible()) {
			hSplitPane.setDividerLocation(0.7);
			vSplitPane.setDividerLocation(getHeight()/2);
		}
	}
	
    public void replace(String s) {
		JTextPane textpane = tab.editorPane;
    	// Replaces only a non-empty selection, then reselects the inserted text so the next search
    	// anchors at its start. For example, "foo" selected at 10 and replaced with "barbaz"
    	// leaves 10..16 selected.
    	if (textpane.getSelectionStart() != textpane.getSelectionEnd()) {
    		int selstart = textpane.getSelectionStart();
    		textpane.replaceSelection(s);
    		textpane.select(selstart, selstart + s.length());
    		tab.changed = true;
    	}		
    }
    
    private void initComponents() {
		menuBar = new JMenuBar();
		// Client property read by the JGoodies Looks menu bar to choose its header style.
		menuBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);

		fileMenu = new JMenu();
		newMenuItem = new JMenuItem();
		openMenuItem = new JMenuItem();
		closeMenuItem = new JMenuItem();
		jSeparator2 = new JSeparator();
		saveMenuItem = new JMenuItem();
		saveAsMenuItem = new JMenuItem();
		saveEncryptedMenuItem = new JMenuItem();
		jSeparator1 = new JSeparator();
		exitMenuItem = new JMenuItem();
		jSeparator4 = new JSeparator();
		editMenu = new JMenu();
		undoMenuItem = new JMenuItem();
		redoMenuItem = new JMenuItem();
		jSeparator6 = new JSeparator();
		cutMenuItem = new JMenuItem();
		copyMenuItem = new JMenuItem();
		pasteMenuItem = new JMenuItem();
		jSeparator3 = new JSeparator();
		replaceMenuItem = new JMenuItem();
		toolsMenu = new JMenu();
		runBatchMenuItem = new JMenuItem();
		editPropertiesMenuItem = new JMenuItem();

		jPanel5 = new JPanel();
		jToolBar1 = new JToolBar();
		newButton = new JButton();
		openButton = new JButton();
		saveButton = new JButton();
		saveAsButton = new JButton();
		cutButton = new JButton();
		copyButton = new JButton();
		pasteButton = new JButton();
		findButton = new JButton();
		runButton = new JButton();
		debugButton = new JButton();
		scriptHelpButton = new JToggleButton();
		jPanel1 = new JPanel();
		jPanel2 = new JPanel();
		modeComboBox = new JComboBox();
		syntaxCheckLabel = new JLabel();
		hSplitPane = new JSplitPane();
		tabbedPane = new JTabbedPane();
		syntaxPanel = new JPanel();
		syntaxToolBar = new JToolBar();
		insertSyntaxButton = new JButton();
		closeSyntaxButton = new JButton();
		vSplitPane = new JSplitPane();
		jScrollPane1 = new JScrollPane();
		syntaxTree = new JTree();
		jScrollPane2 = new JScrollPane();
		syntaxTextPane = new JTextPane();

		fileMenu.setMnemonic('f');
		fileMenu.setText("File");

		// CTRL_MASK accelerators such as Ctrl+N work while focus is anywhere in the window that
		// holds this menu bar.
		newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
		newMenuItem.setMnemonic('n');
		newMenuItem.setText("New...");
		newMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/New16.gif")));
		newMenuItem.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				newMenuItemActionPerformed(evt);
		    }
		});

		fileMenu.add(newMenuItem);

		openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
		openMenuItem.setMnemonic('o');
		openMenuItem.setText("Open...");
		openMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
		openMenuItem.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				openMenuItemActionPerformed(evt);
		    }
		});

		fileMenu.add(openMenuItem);

		closeMenuItem.setMnemonic('c');
		closeMenuItem.setText("Close");
		closeMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Blank16.gif")));
		closeMenuItem.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				closeMenuItemActionPerformed(evt);
		    }
		});

		fileMenu.add(closeMenuItem);

		fileMenu.add(jSeparator2);

		saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
		saveMenuItem.setMnemonic('s');
		saveMenuItem.setText("Save");
		saveMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Save16.gif")));
		saveMenuItem.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
				saveMenuItemActionPerformed(evt);
	    }
		});

		fileMenu.add(saveMenuItem);

		saveAsMenuItem.setMnemonic('a');
		saveAsMenuItem.setText("Save As...");
		saveAsMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/SaveAs16.gif")));
		saveAsMenuItem.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				saveAsMenuItemActionPerformed(evt);
		    }
		});

		fileMenu.add(saveAsMenuItem);

		saveEncryptedMenuItem.setMnemonic('e');
		saveEncryptedMenuItem.setText("Save Encrypted As...");
		saveEncryptedMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/SavePassword16.gif")));
		saveEncryptedMenuItem.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				saveEncryptedMenuItemActionPerformed(evt);
		    }
		});

		fileMenu.add(saveEncryptedMenuItem);

		fileMenu.add(jSeparator1);

		exitMenuItem.setMnemonic('x');
		exitMenuItem.setText("Exit");
		exitMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Blank16.gif")));
		exitMenuItem.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				exitMenuItemActionPerformed(evt);
		    }
		});

		fileMenu.add(exitMenuItem);
		// This last separator counts among the fixed File items that extraInit records; recent
		// files are appended after it.
		fileMenu.add(jSeparator4);

		menuBar.add(fileMenu);

		editMenu.setMnemonic('e');
		editMenu.setText("Edit");

		undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
		undoMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Undo16.gif")));
		undoMenuItem.setMnemonic('u');
		undoMenuItem.setText("Undo");
		undoMenuItem.setEnabled(false);
		undoMenuItem.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				undoMenuItemActionPerformed(evt);
		    }
		});

		editMenu.add(undoMenuItem);

		redoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK));
		redoMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Redo16.gif")));
		redoMenuItem.setMnemonic('r');
		redoMenuItem.setText("Redo");
		redoMenuItem.setEnabled(false);
		redoMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				redoMenuItemActionPerformed(evt);
		    }
		});

		editMenu.add(redoMenuItem);

		editMenu.add(jSeparator6);

		cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
		cutMenuItem.setMnemonic('t');
		cutMenuItem.setText("Cut");
		cutMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Cut16.gif")));
		cutMenuItem.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				cutMenuItemActionPerformed(evt);
		    }
		});

		editMenu.add(cutMenuItem);

		copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
		copyMenuItem.setMnemonic('c');
		copyMenuItem.setText("Copy");
		copyMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Copy16.gif")));
		copyMenuItem.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				copyMenuItemActionPerformed(evt);
		    }
		});

		editMenu.add(copyMenuItem);

		pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
		pasteMenuItem.setMnemonic('p');
		pasteMenuItem.setText("Paste");
		pasteMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Paste16.gif")));
		pasteMenuItem.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				pasteMenuItemActionPerformed(evt);
		    }
		});
		editMenu.add(pasteMenuItem);

		editMenu.add(jSeparator3);

		// Ctrl+F opens the combined Find/Replace dialog.
		replaceMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK));
		replaceMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Replace16.gif")));
		replaceMenuItem.setMnemonic('f');
		replaceMenuItem.setText("Find/Replace");
		replaceMenuItem.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				replaceMenuItemActionPerformed(evt);
		    }
		});

		editMenu.add(replaceMenuItem);

		menuBar.add(editMenu);

		toolsMenu.setMnemonic('t');
		toolsMenu.setText("Tools");


		runBatchMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK));
		runBatchMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/runbatch.gif")));
		runBatchMenuItem.setMnemonic('r');
		runBatchMenuItem.setText("Run");
		runBatchMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				runBatchMenuItemActionPerformed(evt);
			}
		});

		toolsMenu.add(runBatchMenuItem);

		editPropertiesMenuItem.setMnemonic('p');
		editPropertiesMenuItem.setText("Properties");
		editPropertiesMenuItem.setToolTipText("Edit the properties of a script or batch job");
		editPropertiesMenuItem.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				editPropertiesMenuItemActionPerformed(evt);
		    }
		});

		toolsMenu.add(editPropertiesMenuItem);

		menuBar.add(toolsMenu);

		setLayout(new BorderLayout());

		// Focus given to the panel itself is passed on to the current editor pane.
		addFocusListener(new FocusAdapter() {
		    public void focusGained(FocusEvent evt) {
				formFocusGained(evt);
		    }
		});

		jPanel5.setLayout(new BorderLayout(5, 0));

		jToolBar1.setBorder(null);
		jToolBar1.setFloatable(false);
		jToolBar1.setRollover(true);
		jToolBar1.setRequestFocusEnabled(false);
		newButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/New16.gif")));
		newButton.setToolTipText("New");
		newButton.setMargin(new Insets(0, 0, 0, 0));
		// Toolbar buttons do not take focus on click, so the editor keeps its selection for Cut,
		// Copy and Find.
		newButton.setRequestFocusEnabled(false);
		newButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				newMenuItemActionPerformed(evt);
		    }
		});

		jToolBar1.add(newButton);

		openButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
		openButton.setToolTipText("Open");
		openButton.setMargin(new Insets(0, 0, 0, 0));
		openButton.setRequestFocusEnabled(false);
		openButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				openMenuItemActionPerformed(evt);
		    }
		});

		jToolBar1.add(openButton);

		saveButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Save16.gif")));
		saveButton.setToolTipText("Save");
		saveButton.setMargin(new Insets(0, 0, 0, 0));
		saveButton.setRequestFocusEnabled(false);
		saveButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
				saveMenuItemActionPerformed(evt);
	    }
		});

		jToolBar1.add(saveButton);

		saveAsButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/SaveAs16.gif")));
		saveAsButton.setToolTipText("Save As...");
		saveAsButton.setMargin(new Insets(0, 0, 0, 0));
		saveAsButton.setRequestFocusEnabled(false);
		saveAsButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				saveAsButtonsaveMenuItemActionPerformed(evt);
		    }
		});

		jToolBar1.add(saveAsButton);

		jToolBar1.addSeparator();

		cutButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Cut16.gif")));
		cutButton.setToolTipText("Cut");
		cutButton.setMargin(new Insets(0, 0, 0, 0));
		cutButton.setRequestFocusEnabled(false);
		cutButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				cutMenuItemActionPerformed(evt);
		    }
		});

		jToolBar1.add(cutButton);

		copyButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Copy16.gif")));
		copyButton.setToolTipText("Copy");
		copyButton.setMargin(new Insets(0, 0, 0, 0));
		copyButton.setRequestFocusEnabled(false);
		copyButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				copyMenuItemActionPerformed(evt);
		    }
		});

		jToolBar1.add(copyButton);

		pasteButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Paste16.gif")));
		pasteButton.setToolTipText("Paste");
		pasteButton.setMargin(new Insets(0, 0, 0, 0));
		pasteButton.setRequestFocusEnabled(false);
		pasteButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				pasteMenuItemActionPerformed(evt);
		    }
		});

		jToolBar1.add(pasteButton);

		findButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Replace16.gif")));
		findButton.setToolTipText("Find/Replace");
		findButton.setMargin(new Insets(0, 0, 0, 0));
		findButton.setRequestFocusEnabled(false);
		findButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				replaceMenuItemActionPerformed(evt);
		    }
		});

		jToolBar1.add(findButton);
		jToolBar1.addSeparator();

		runButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/runbatch.gif")));
		runButton.setToolTipText("Run");
		runButton.setMargin(new Insets(0, 0, 0, 0));
		runButton.setRequestFocusEnabled(false);
		// Run and Debug stay hidden until addRunHandler supplies a handler to call.
		runButton.setVisible(false);
		runButton.setEnabled(false);
		runButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				runBatchMenuItemActionPerformed(evt);
		    }
		});

		jToolBar1.add(runButton);

		debugButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Debug.gif")));
		debugButton.setToolTipText("Debug");
		debugButton.setMargin(new Insets(0, 0, 0, 0));
		debugButton.setRequestFocusEnabled(false);
		debugButton.setVisible(false);
		debugButton.setEnabled(false);
		debugButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				debugButtonActionPerformed(evt);
		    }
		});

		jToolBar1.add(debugButton);

		scriptHelpButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/scripthelp.gif")));
		scriptHelpButton.setToolTipText("Syntax Helper");
		// Hidden and disabled until modeComboBoxActionPerformed sees a mode other than Plain Text.
		scriptHelpButton.setEnabled(false);
		scriptHelpButton.setRequestFocusEnabled(false);
		scriptHelpButton.setVisible(false);
		scriptHelpButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				scriptHelpButtonActionPerformed(evt);
		    }
		});

		jToolBar1.add(scriptHelpButton);

		jPanel5.add(jToolBar1, BorderLayout.WEST);

		jPanel1.setLayout(new BorderLayout(10, 0));

		jPanel2.setLayout(new GridBagLayout());

		// The order of these items is the index space that scriptTypeMap points into.
		modeComboBox.setModel(new DefaultComboBoxModel<>(new String[] {"Plain Text", "CLI*script", "Batch Job", "Proxy Script"}));
		modeComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				modeComboBoxActionPerformed(evt);
			}
		});

		jPanel2.add(modeComboBox, new GridBagConstraints());

		jPanel1.add(jPanel2, BorderLayout.WEST);

		jPanel1.add(syntaxCheckLabel, BorderLayout.CENTER);

		jPanel5.add(jPanel1, BorderLayout.CENTER);

		add(jPanel5, BorderLayout.NORTH);

		// No divider is shown while the sidebar is hidden; scriptHelpButtonActionPerformed sets it
		// to 5 when the sidebar appears.
		hSplitPane.setDividerSize(0);
		hSplitPane.setResizeWeight(0.5);
		tabbedPane.setPreferredSize(new Dimension(700, 500));
		tabbedPane.setRequestFocusEnabled(false);
		tabbedPane.addChangeListener(new ChangeListener() {
		    public void stateChanged(ChangeEvent evt) {
				tabbedPaneStateChanged(evt);
		    }
		});

		hSplitPane.setLeftComponent(tabbedPane);

		syntaxPanel.setLayout(new BorderLayout());

		syntaxPanel.setVisible(false);
		syntaxToolBar.setFloatable(false);
		syntaxToolBar.setRollover(true);
		syntaxToolBar.add(Box.createGlue());
		insertSyntaxButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/InsertSyntax16.gif")));
		insertSyntaxButton.setToolTipText("Insert");
		insertSyntaxButton.setEnabled(false);
		insertSyntaxButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				insertSyntaxButtonActionPerformed(evt);
		    }
		});

		syntaxToolBar.add(insertSyntaxButton);

		closeSyntaxButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/closewindow.gif")));
		// Sized like the Run button so the sidebar toolbar matches the main toolbar.
		closeSyntaxButton.setPreferredSize(runButton.getPreferredSize());
		closeSyntaxButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
				closeSyntaxButtonActionPerformed(evt);
		    }
		});

		syntaxToolBar.add(closeSyntaxButton);

		syntaxPanel.add(syntaxToolBar, BorderLayout.NORTH);

		vSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		syntaxTree.setRootVisible(false);
		syntaxTree.setVisibleRowCount(5);
		jScrollPane1.setViewportView(syntaxTree);

		vSplitPane.setLeftComponent(jScrollPane1);

		syntaxTextPane.setEditable(false);
		jScrollPane2.setViewportView(syntaxTextPane);

		vSplitPane.setRightComponent(jScrollPane2);

		syntaxPanel.add(vSplitPane, BorderLayout.CENTER);

		hSplitPane.setRightComponent(syntaxPanel);

		add(hSplitPane, BorderLayout.CENTER);
    }

	private void saveAsButtonsaveMenuItemActionPerformed(ActionEvent evt) {
		saveAsMenuItemActionPerformed(evt);
	}

	private void editPropertiesMenuItemActionPerformed(ActionEvent evt) {
		MetaData metaData = tab.getMetaData();
		// Needs both metadata and a file; getMetaData fills an empty author with the OS user name.
		// The modal dialog is owned by frame, which may be null.
		if (metaData != null && tab.file != null) {
			BeanPropertyEditorDialog beanEditor = new BeanPropertyEditorDialog(frame, true, metaData, tab.file.getName());
			beanEditor.setTitle(tab.file.getName());
			beanEditor.setLocationRelativeTo(this);
			beanEditor.show();
		}
	}

	private void debugButtonActionPerformed(ActionEvent evt) {
		// An empty document does nothing. Unsaved edits are saved first, and a failed or cancelled
		// save stops the debug. This assumes addRunHandler has set runHandler, which is also what
		// makes the button visible.
		if (tab.editorPane.getDocument().getLength() == 0) {
			return;
		}
		String title, message;
		if (tab.changed) {
			title = "Save and Debug Script";
			message = "Save this script and debug it in the current CLI tab?";
		} else {
			title = "Debug Script";
			message = "Debug this script in the current CLI tab?";
		}
		if (JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION &&
			(!tab.changed || save())) {
			runHandler.debug(tab.file);
		}
	}

	private void insertSyntaxButtonActionPerformed(ActionEvent evt) {
		// Requires a selected node; the selection listener in extraInit enables the button only
		// then.
		insertSyntax((HelpItem) ((DefaultMutableTreeNode) syntaxTree.getSelectionPath().getLastPathComponent()).getUserObject());
	}

	private void redoMenuItemActionPerformed(ActionEvent evt) {
		// Pending cached edits become one step first, so the edits typed since the last idle pass
		// redo or undo as a unit.
		tab.flushUndoCache();
		tab.undo.redo();
		undoMenuItem.setEnabled(tab.undo.canUndo());
		redoMenuItem.setEnabled(tab.undo.canRedo());
		if (validateSyntax) {
			tab.checkSyntax();
		}
	}

	private void undoMenuItemActionPerformed(ActionEvent evt) {
		// Same order as redo: flush, step back, refresh both items, then recheck the script.
		tab.flushUndoCache();
		tab.undo.undo();
		undoMenuItem.setEnabled(tab.undo.canUndo());
		redoMenuItem.setEnabled(tab.undo.canRedo());
		if (validateSyntax) {
			tab.checkSyntax();
		}
	}

	private void closeSyntaxButtonActionPerformed(ActionEvent evt) {
		// Deselects the toggle, then lets scriptHelpButtonActionPerformed hide the panel and zero
		// the divider.
		scriptHelpButton.setSelected(false);
		scriptHelpButtonActionPerformed(null);
	}

	private void modeComboBoxActionPerformed(ActionEvent evt) {
		// Maps the combo index back to a script type by first match; the tab may still be null
		// while no tab exists.
		for (int i = 0; i < scriptTypeMap.length; i++) {
			if (scriptTypeMap[i] == modeComboBox.getSelectedIndex()) {
				if (tab != null) {
					tab.setScriptType(i);
				}
				break;
			}
		}
		// The help button appears only when the sidebar is allowed, the toolbar row is visible and
		// the mode is not Plain Text (index 0).
		scriptHelpButton.setVisible(sidebarAllowed && this.jPanel5.isVisible() && modeComboBox.getSelectedIndex() > 0);
		scriptHelpButton.setEnabled(scriptHelpButton.isVisible());
		scriptHelpButtonActionPerformed(null);
	}

	private void scriptHelpButtonActionPerformed(ActionEvent evt) {
		if (sidebarAllowed) {
			boolean wasvisible = syntaxPanel.isVisible();
			// The sidebar shows only when the toolbar row is visible and the help button is both
			// enabled and selected.
			syntaxPanel.setVisible(this.jPanel5.isVisible() && scriptHelpButton.isEnabled() && scriptHelpButton.isSelected());
			hSplitPane.setDividerSize(syntaxPanel.isVisible() ? 5 : 0);
			// Dividers are placed only when the panel first appears: 70% of the width for the
			// editor and half the height for the tree.
			if (!wasvisible && syntaxPanel.isVisible()) {
				hSplitPane.setDividerLocation(0.7);
				vSplitPane.setDividerLocation(getHeight()/2);
			}
			if (syntaxPanel.isVisible()) {
				loadSyntaxTree();
			}
		}
	}

	private void loadSyntaxTree() {
		// The root's user object is the Integer script type the tree was built for, so the tree is
		// rebuilt only on first use or when the current tab's type differs.
		if (syntaxTreeModel == null || ((Integer) syntaxTreeRoot.getUserObject()).intValue() != tab.scriptType) {
			this.syntaxTreeRoot = new DefaultMutableTreeNode(new Integer(tab.scriptType));
			(new HelperContentHandler(tab.scriptType)).loadSyntaxList(syntaxTreeRoot);
			syntaxTreeModel = new DefaultTreeModel(syntaxTreeRoot);
			syntaxTree.setModel(syntaxTreeModel);
		}
	}

	private void replaceMenuItemActionPerformed(ActionEvent evt) {
		Window window = SwingUtilities.getWindowAncestor(this);
		// Needs a JDialog or JFrame ancestor to own the non-modal dialog; otherwise nothing opens.
		if (window instanceof JDialog) {
			searchDialog = new SearchDialog((JDialog) window, false, true);
		} else if (window instanceof JFrame) {
			searchDialog = new SearchDialog((JFrame) window, false, true);
		} else {
			return;
		}
		tab.editorPane.requestFocus();
		searchDialog.setSearchAction(new Runnable() {
			public void run() {
				if (searchDialog.getOkPressed()) {
					// Replace is enabled only while the last Find has selected a match, because
					// replace() acts on the selection.
					searchDialog.setReplaceEnabled(searchFor(searchDialog.getSearchString(), searchDialog.getBackwards(), searchDialog.getCaseSensitive()));
				}
			}
		});
		searchDialog.setReplaceAction(new Runnable() {
			public void run() {
				if (searchDialog.getOkPressed()) {
					replace(searchDialog.getReplaceString());
				}
			}
		});
		searchDialog.setReplaceAllAction(new Runnable() {
			public void run() {
				try {
					// Moving the caret one place before the selection lets a match that is already
					// selected be found on the first pass, since forward search starts one past
					// the anchor. At offset 0 the move throws IllegalArgumentException and the
					// caret stays put.
					tab.editorPane.setCaretPosition(tab.editorPane.getSelectionStart()-1);
				} catch (IllegalArgumentException exc) {
				}
				// Each pass finds the next match and replaces it. The caret is then moved past the
				// replacement in the search direction, so text that was just inserted is not
				// matched again.
				while (searchFor(searchDialog.getSearchString(), searchDialog.getBackwards(), searchDialog.getCaseSensitive())) {
					replace(searchDialog.getReplaceString());
					if (searchDialog.getBackwards()) {
						tab.editorPane.setCaretPosition(tab.editorPane.getSelectionStart());
					} else {
						// For example, replacing "a" with "aa" at 5 leaves 5..7 selected; the
						// caret goes to 6, and the next search starts at 7. The loop ends when
						// searchFor fails, which also shows "Finished searching.".
						tab.editorPane.setCaretPosition(Math.max(0, tab.editorPane.getSelectionEnd() - 1));
					}
				}
				searchDialog.setReplaceEnabled(false);
			}
		});
		searchDialog.setTitle("Find/Replace...");
		searchDialog.setSearchButtonText("Find");
		searchDialog.setLocationRelativeTo(frame);
		// Prefills the search field with the current selection, which is null when nothing is
		// selected.
		searchDialog.setSearchStringField(tab.getSelectedText());
		searchDialog.setVisible(true);
	}

	private void saveEncryptedMenuItemActionPerformed(ActionEvent evt) {
		if (frame == null) {
			return;
		}
		PasswordFileChooser pfc = new PasswordFileChooser(frame, true);
		pfc.setTitle("Save Encrypted As...");
		pfc.setPredefinedAllowed(true);
		pfc.setRetypeRequired(true);
		// Dialog type passed to PasswordFileChooser as given.
		pfc.setDialogType(1);
		pfc.setFileFilter(new FileFilter () {
			public boolean accept (File f) {
				String fileName = f.getName();
				return (fileName.toLowerCase().endsWith(".cbj") ||
						fileName.toLowerCase().endsWith(".batch") ||
						fileName.toLowerCase().endsWith(".txt") ||
						f.isDirectory());
			}
			public String getDescription() {
				return "CLI*manager Batch Jobs (*.cbj, *.batch, *.txt)";
			}
		});
		if (editorPrefs != null) {
			String lastpath = editorPrefs.get("lastpath", null);
			if (lastpath != null) {
				File path = new File(lastpath);
				// "lastpath" may hold a file path, as showFileDialog stores it, so its parent
				// folder is used instead.
				if (path.isFile()) {
					path = path.getParentFile();
				}
				pfc.setFolder(path);
			}
		}
		pfc.show();
		if (!pfc.canceled) {
			if (editorPrefs != null) {
				editorPrefs.put("lastpath", pfc.getFolder().getPath());
			}
			File f = pfc.getFile();
			// A name without a dot gets ".txt", as in showFileDialog.
			if (f.getName().indexOf(".") == -1) {
				f = new File(f.getAbsolutePath() + ".txt");
			}
			// The key passed on is the typed password followed by the characters of
			// AddressBook.staticpassword; save() then takes its encrypted branch.
			save(f, (new String(pfc.getPassword()) + new String(AddressBook.staticpassword)).toCharArray());
		}
	}

    private void formFocusGained(FocusEvent evt) {
		tab.editorPane.requestFocus();
	}

    private void tabbedPaneStateChanged(ChangeEvent evt) {
    	try {
    		if (tabsVisible) {
    			// The current tab follows the pane's selection only while the tabs are inside the
    			// pane; undo and redo then reflect that tab. A selected component that is not an
    			// EditorTab throws ClassCastException, which is ignored.
    			tab = (EditorTab) tabbedPane.getSelectedComponent();
    			if (tab != null) {
    				undoMenuItem.setEnabled(tab.undo.canUndo());
    				redoMenuItem.setEnabled(tab.undo.canRedo());
    			}
    		}
    	} catch (ClassCastException e) {
    	}
	}

	private void runBatchMenuItemActionPerformed(ActionEvent evt) {
		if (tab.editorPane.getDocument().getLength() == 0) {
			return;
		}
		// A non-empty selection is sent as commands with the tab's script type, without saving.
		// Otherwise the whole file is saved if needed and run, as in Debug.
		if (tab.editorPane.getSelectionStart() != tab.editorPane.getSelectionEnd()) {
			if (JOptionPane.showConfirmDialog(this,
											  "Run text in the selected script segment in the current CLI tab?",
											  "Run Script",
											  JOptionPane.YES_NO_OPTION,
											  JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
				runHandler.runCommands(tab.scriptType, getSelectedText());
			}
		} else {
			String title, message;
			if (tab.changed) {
				title = "Save and Run Script";
				message = "Save this script and run it in the current CLI tab?";
			} else {
				title = "Run Script";
				message = "Run this script in the current CLI tab?";
			}
			if (JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION &&
				(!tab.changed || save())) {
				runHandler.run(tab.file);
			}
		}
    }

    private void pasteMenuItemActionPerformed(ActionEvent evt) {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		try {
			// Only string content is pasted; an IOException or an unsupported flavor, such as an
			// image on the clipboard, is ignored.
			if (clipboard.getContents(null) != null) {
				String pasteBuffer = clipboard.getContents(null).getTransferData(DataFlavor.stringFlavor).toString();
				tab.editorPane.replaceSelection(pasteBuffer);
			}
		} catch (IOException e) {
		} catch (java.awt.datatransfer.UnsupportedFlavorException exc) {
		}
    }

    private void copyMenuItemActionPerformed(ActionEvent evt) {
    	if (tab.editorPane.getSelectionStart() != tab.editorPane.getSelectionEnd()) {
    		StringSelection contents = new StringSelection(tab.editorPane.getSelectedText());
    		// The StringSelection is both the contents and the clipboard owner.
    		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
    	}
    }

    private void cutMenuItemActionPerformed(ActionEvent evt) {
    	if (tab.editorPane.getSelectionStart() != tab.editorPane.getSelectionEnd()) {
        	StringSelection contents = new StringSelection(tab.editorPane.getSelectedText());
        	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
        	// Replacing the selection with null deletes it after the copy.
        	tab.editorPane.replaceSelection(null);
    	}
    }

    private void exitMenuItemActionPerformed(ActionEvent evt) {
		// Each tab may cancel the exit, and a failed save also stops it; exitForm runs only after
		// every tab has closed.
		while (tab != null) {
			if (!closeTab(true)) {
				return;
			}
		}
		exitForm(null);
    }

    private void saveAsMenuItemActionPerformed(ActionEvent evt) {
		saveAs();
    }

    private void saveMenuItemActionPerformed(ActionEvent evt) {
		save();
    }

    private void closeMenuItemActionPerformed(ActionEvent evt) {
    	closeTab(true);
    }

    private void openMenuItemActionPerformed(ActionEvent evt) {
		File f = showFileDialog("Open File...", "Open");
		if (f != null) {
			// When noFileText is set, the file replaces the current tab's document instead of
			// opening a new tab; editor listeners fire in both cases.
			if (noFileText == null) {
				addTab(f);
			} else {
				tab.replaceWithFile(f);
			}
			tab.fireEditorListeners();
		}
    }
    
    private void newMenuItemActionPerformed(ActionEvent evt) {
		addTab();
    }

    public void exitForm(WindowEvent evt) {
		// The timer is cancelled first so no idle task is queued for tabs that are being torn
		// down.
		idleTimer.cancel();
		int lastscripttype = -1;
		// closeTab(false) still prompts Yes/No for changed tabs, without Cancel. The type of the
		// last tab closed is remembered.
		while (tab != null) {
			lastscripttype = tab.scriptType;
			closeTab(false);
		}
		setVisible(false);
		for (int i = 0; i < exitListeners.size(); i++) {
			((Runnable) exitListeners.get(i)).run();
		}
		if (editorPrefs != null) {
			// Saves the sidebar toggle and the last script type; createEditorPane reads
			// "scripttype" as the type for new blank tabs.
			editorPrefs.putBoolean("scripthelp", scriptHelpButton.isSelected());
			if (lastscripttype != -1) {
				editorPrefs.putInt("scripttype", lastscripttype);
			}
		}
    }

	/**
	 * A scroll pane around a panel that holds the JTextPane, with a LineNumber row header. Each
	 * tab owns its document, colorer, undo managers, metadata and script type, and it reaches the
	 * outer panel's widgets and flags directly.
	 */
	public class EditorTab extends JScrollPane {
		public File file = null;
		private JPanel wrapPanel;
		public JTextPane editorPane;
		/**
		 * Set by every document insert or remove through SyntaxDocument.change, and cleared after
		 * loading or a plain save.
		 */
		boolean changed = false;
		private JTable tableRowHeader;
		/**
		 * Edits collect in undocache; flushUndoCache closes the cache and adds it to undo as a
		 * single step.
		 */
		UndoManager undo = null;
		UndoManager undocache = null;
		DefaultHighlighter highlighter = null;
		private DefaultHighlighter.DefaultHighlightPainter highlightPainter = null;
		private LineNumber lineNumber = null;
		private DefaultStyledDocument doc;
		private Colorer colorer = null;
		private Object documentLock = new Object();
		int scriptType = ScriptController.UNKNOWN;
		/**
		 * No code here assigns it, so every script-type event reports -1 as the old value.
		 * firePropertyChange drops events whose old and new values are equal, so the event fires
		 * for every type other than -1.
		 */
		int oldScriptType = -1;
		/**
		 * Number of edits whose IdleTask has not yet run; only the task that brings it to zero
		 * does the idle work.
		 */
		private int idleEdits = 0;
		/**
		 * Created once over doc and reset for each syntax check.
		 */
		private garrovo.texteditor.colorer.DocumentReader syntaxReader = null;
		/**
		 * Read from a script or batch file, or created when the tab is set to such a type; written
		 * back on plain script saves.
		 */
		private garrovo.batch.MetaData metaData = null;
		
		public EditorTab() {
			// The outer field must point at this tab before createEditorPane, because
			// setScriptType and loadSyntaxTree read tab.scriptType.
			tab = this;
			createEditorPane();
			setPreferredSize(new Dimension(200, 100));
			setViewportView(wrapPanel);
			setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
			getVerticalScrollBar().setUnitIncrement(16);
			// The undo listener is attached after the content exists, so the initial load is not
			// undoable.
			init();
		}
	
		public EditorTab(File f, PropertyChangeListener[] listeners) throws IOException {
			tab = this;
			// Listeners go on first so they receive the script-type event that createEditorPane
			// fires.
			addPropertyChangeListeners(listeners);
			// Files with these extensions are opened as plain text
			if (f.getName().endsWith(".spat")) {
				scriptType = ScriptController.UNKNOWN;
			} else if (f.getName().endsWith(".xml")) {
				scriptType = ScriptController.UNKNOWN;
			} else {
				// The type is detected before reading because getFileReader uses it to choose the
				// metadata-aware script reader.
				scriptType = ScriptController.detectScriptType(new FileReader(f));
			}
			debugButton.setEnabled((scriptType == ScriptController.CLISCRIPT || scriptType == ScriptController.CLISCRIPT2) && runHandler != null);
			debugButton.setVisible((scriptType == ScriptController.CLISCRIPT || scriptType == ScriptController.CLISCRIPT2) && runHandler != null);
			createEditorPane(f);
			setViewportView(wrapPanel);
			setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
			getVerticalScrollBar().setUnitIncrement(16);
			init();
			// Syncing the combo lets modeComboBoxActionPerformed apply the type as read back
			// through scriptTypeMap.
			modeComboBox.setSelectedIndex(scriptTypeMap[scriptType]);
		}
	
		public void addPropertyChangeListeners(PropertyChangeListener[] listeners) {
			for (int i = 0; i < listeners.length; i++) {
				addPropertyChangeListener(listeners[i]);
			}
		}
	
		private void init() {
			undo = new UndoManager();
			undocache = new UndoManager();
			editorPane.getDocument().addUndoableEditListener(new UndoableEditListener() {
				public void undoableEditHappened(UndoableEditEvent e) {
					// Coloring produces "style change" edits; skipping them makes undo replay text
					// changes only.
					if (e.getEdit().getPresentationName().equals("style change")) {
						return;
					}
					undocache.addEdit(e.getEdit());
				}
			});
			highlighter = new DefaultHighlighter();
			highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.RED);
			editorPane.setHighlighter(highlighter);
			editorPane.addCaretListener(new CaretListener() {
				public void caretUpdate(CaretEvent e) {
					// While the sidebar is open, the word next to the caret selects its help
					// entry.
					if (syntaxPanel.isVisible()) {
						try {
							String token = null;
							// pos is the character before the caret. For "abc foo(" with the caret
							// at 7, start scans back to the space at 3 and end stops at the '(' at
							// 7, so the token is getText(4, 3) = "foo".
							int pos = e.getDot()-1;
							int start = pos;
							int end = pos;
							synchronized (doc) {
								while (start > 0 &&
									   Character.isLetterOrDigit(doc.getText(start, 1).charAt(0))) {
									start--;
								}
								while (end >= 0 && end < doc.getLength()-1 &&
									   Character.isLetterOrDigit(doc.getText(end, 1).charAt(0))) {
									end++;
								}
								
								if (start != end) {
									token = doc.getText(start+1, end - start - 1).trim();
								}
							}
							if (token != null) {
								// Breadth-first walk over the help tree. Names lose any "(...)"
								// part, and commands also lose everything after the first space.
								// Commands match ignoring case, while other items must match
								// exactly. The first hit is selected and scrolled to, and that
								// selection also shows its help.
								Enumeration en = syntaxTreeRoot.breadthFirstEnumeration();
								while (en.hasMoreElements()) { 
									DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
									if (node != syntaxTreeRoot) {
										HelpItem hi = (HelpItem) node.getUserObject();
										if (hi == null) {
											continue;
										}
										String name = hi.name.trim();
										if (name.indexOf('(') != -1) {
											name = name.substring(0, name.indexOf('('));
										}
										if (hi.type == HelpItem.COMMAND &&
											name.indexOf(" ") != -1) {
											name = name.substring(0, name.indexOf(" "));
										}
										if (name.equals(token) ||
											(hi.type == HelpItem.COMMAND && name.equalsIgnoreCase(token))) {
											TreePath path = new TreePath(node.getPath());
											syntaxTree.setSelectionPath(path);
											syntaxTree.scrollPathToVisible(path);
											break;
										}
									}
								}
							}
						} catch (Exception exc) {exc.printStackTrace();
						}	
					}
				}
			});
		}
		
		private void createEditorPane() {
			try {
				createEditorPane(null);
				if (editorPrefs != null) {
					// A blank tab takes the last type stored by exitForm, defaulting to 0.
					setScriptType(editorPrefs.getInt("scripttype", 0));
				}
			} catch (IOException e) {
				// should never happen
			}
		}

		private void setTabs(int charactersPerTab) {
			FontMetrics fm = this.editorPane.getFontMetrics(this.editorPane.getFont());
			// Tab width is the pixel width of 'w' times the character count; with 'w' at 8 pixels
			// and 4 characters, the ten stops fall at 32, 64, ... 320.
			int charWidth = fm.charWidth('w');
			int tabWidth = charWidth * charactersPerTab;
			TabStop[] tabs = new TabStop[10];
			for (int j = 0; j < tabs.length; j++) {
				int tab = j + 1;
				tabs[j] = new TabStop(tab * tabWidth);
			}
			TabSet tabSet = new TabSet(tabs);
			SimpleAttributeSet attributes = new SimpleAttributeSet();
			StyleConstants.setTabSet(attributes, tabSet);
			int length = doc.getLength();
			// Applied as paragraph attributes over the whole current document.
			doc.setParagraphAttributes(0, length, attributes, false);
		}
		
		private void createEditorPane(File f) throws IOException {
			wrapPanel = new JPanel(new BorderLayout());
			editorPane = new JTextPane();
			wrapPanel.add(editorPane, BorderLayout.CENTER);
			editorPane.setEditable(editable);
			editorPane.setFont(garrovo.Utils.getDefaultMonospacedFont());
			editorPane.addMouseListener(new ClipboardMouseAdapter());
			doc = new SyntaxDocument();
			if (f != null) {
				// The file is read into the new document before it is attached to the pane.
				EditorKit kit = editorPane.getUI().getEditorKit(editorPane);
				try {
					this.file = f;
					kit.read(getFileReader(f), doc, 0);
				} catch (BadLocationException e) {
					throw new IOException(e.getMessage());
				}
			}
			editorPane.setDocument(doc);
			// Starts coloring and syntax checking for the loaded text, and creates metadata for
			// script types.
			setScriptType(scriptType);
			lineNumber = makeLineNumberer(this);
			setRowHeaderView(lineNumber);
			setTabs(4);
			// The read fires inserts whose change() marks the tab changed; clearing the flag
			// afterwards on the Swing thread lets a freshly loaded tab start unchanged.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					changed = false;
				}
			});
		}

		public void replaceWithFile(File f) {
			// On a read failure the old document and file are restored; the pane still shows the
			// old document, because setDocument runs only after a successful read.
			DefaultStyledDocument oldDoc = this.doc;
			File oldFile = this.file;
			try {
				this.doc = new SyntaxDocument();
				if (f != null) {
					EditorKit kit = editorPane.getUI().getEditorKit(editorPane);
					try {
						this.file = f;
						// Read with the tab's current script type, which picks the reader.
						kit.read(getFileReader(f), this.doc, 0);
					} catch (BadLocationException e) {
						throw new IOException(e.getMessage());
					}
				}
				tab.editorPane.setDocument(this.doc);
				fireEditorListeners();
			} catch (IOException e) {
				this.doc = oldDoc;
				this.file = oldFile;
				JOptionPane.showMessageDialog(TextEditorPanel.this, e.getMessage(), "Unable to Open", JOptionPane.ERROR_MESSAGE);
			}
		}
		
		protected void fireEditorListeners() {
			for (int i = 0; i < editorListeners.size(); i++) {
				((Runnable) editorListeners.get(i)).run();
			}
		}
		
		private Reader getFileReader(File f) throws java.io.FileNotFoundException {
			// CLI*script and batch files go through BatchFileInputStream, which captures their
			// metadata; all other types read as plain text.
			if (scriptType == ScriptController.CLISCRIPT ||
				scriptType == ScriptController.CLISCRIPT2 ||
				scriptType == ScriptController.BATCHJOB) {
				return getScriptFileReader(f);
			} else {
				return getTextFileReader(f);
			}
		}
		
		private Reader getScriptFileReader(File f) throws java.io.FileNotFoundException {
			garrovo.batch.BatchFileInputStream bfis = new garrovo.batch.BatchFileInputStream(f);
			// The stream's metadata is kept for the Properties dialog and for writing back, and is
			// linked to its file.
			metaData = bfis.getMetaData();
			metaData.setScriptFile(f);
			return new java.io.InputStreamReader(bfis);
		}
		
		private Reader getTextFileReader(File f) throws java.io.FileNotFoundException {
			return new FileReader(f);
		}
		
		public void writeFile(File f, char[] encryptionPassword) throws java.io.FileNotFoundException, java.io.IOException {
			if (scriptType == ScriptController.CLISCRIPT ||
				scriptType == ScriptController.CLISCRIPT2 ||
				scriptType == ScriptController.BATCHJOB) {
				writeScriptFile(f, encryptionPassword);
			} else {
				writeTextFile(f, encryptionPassword);
			}
		}
	
		private void writeScriptFile(File f, char[] encryptionPassword) throws java.io.FileNotFoundException, java.io.IOException {
			// null means a plain save; otherwise encrypted output.
			if (encryptionPassword == null) {
				writeScriptFileNormal(f);
			} else {
				writeScriptFileEncrypted(f, encryptionPassword);
			}
		}
	
		private void writeTextFile(File f, char[] encryptionPassword) throws java.io.FileNotFoundException, java.io.IOException {
			if (encryptionPassword == null) {
				writeTextFileNormal(f);
			} else {
				writeTextFileEncrypted(f, encryptionPassword);
			}
		}
		
		private void writeScriptFileNormal(File f) throws java.io.FileNotFoundException, java.io.IOException {
			garrovo.batch.BatchFileOutputStream bfos = new garrovo.batch.BatchFileOutputStream();
			bfos.setMetaData(metaData);
			// The pane's text passes through BatchFileOutputStream with the tab's metadata, and
			// the resulting characters are then written to f.
			editorPane.write(new java.io.OutputStreamWriter(bfos));
			java.io.FileWriter fw = new java.io.FileWriter(f);
			fw.write(bfos.toCharArray());
			fw.flush();
			fw.close();
			return;
		}
		
		private void writeScriptFileEncrypted(File f, char[] encryptionPassword) throws java.io.FileNotFoundException, java.io.IOException {
			java.io.FileOutputStream fos = new java.io.FileOutputStream(f);
			// Layout: the header bytes in the clear, then an encrypted stream holding the header
			// again and the script with its metadata.
			fos.write(encryptionHeader);
			fos.flush();
			javax.crypto.Cipher cipher = AddressBook.buildCipher(javax.crypto.Cipher.ENCRYPT_MODE, encryptionPassword);
			javax.crypto.CipherOutputStream cos = new javax.crypto.CipherOutputStream(fos, cipher);
			java.io.OutputStreamWriter osw2 = new java.io.OutputStreamWriter(cos);
			java.io.BufferedWriter bw = new java.io.BufferedWriter(osw2);
			bw.write(new String(encryptionHeader));
			garrovo.batch.BatchFileOutputStream bfos = new garrovo.batch.BatchFileOutputStream();
			bfos.setMetaData(tab.getMetaData());
			java.io.OutputStreamWriter osw = new java.io.OutputStreamWriter(bfos);
			editorPane.write(osw);
			bw.write(bfos.toCharArray());
			bw.flush();
			// Closing the writer closes the cipher stream, which finishes the cipher's final
			// block, and then the file.
			bw.close();
		}
		
		private void writeTextFileNormal(File f) throws java.io.FileNotFoundException, java.io.IOException {
			java.io.FileWriter fw = new java.io.FileWriter(f);
			editorPane.write(fw);
			fw.close();
			return;
		}
		
		private void writeTextFileEncrypted(File f, char[] encryptionPassword) throws java.io.FileNotFoundException, java.io.IOException {
			java.io.FileOutputStream fos = new java.io.FileOutputStream(f);
			// Same layout as the encrypted script, with the plain pane text after the encrypted
			// header.
			fos.write(encryptionHeader);
			fos.flush();
			javax.crypto.Cipher cipher = AddressBook.buildCipher(javax.crypto.Cipher.ENCRYPT_MODE, encryptionPassword);
			javax.crypto.CipherOutputStream cos = new javax.crypto.CipherOutputStream(fos, cipher);
			java.io.OutputStreamWriter osw = new java.io.OutputStreamWriter(cos);
			java.io.BufferedWriter bw = new java.io.BufferedWriter(osw);
			bw.write(new String(encryptionHeader));
			editorPane.write(bw);
			bw.flush();
			bw.close();
			return;
		}
		
		public void setScriptType(int scriptType) {
			// The old colorer is stopped before the type changes; when coloring is on, a new one
			// colors the whole document and keeps running.
			if (colorer != null) {
				colorer.stop();
			}
			this.scriptType = scriptType;
			if (colorSyntax) {
				colorer = new Colorer(doc, scriptType, doc);
				colorer.editor = this;
				colorer.color(0, doc.getLength());
				colorer.start();
			}
			if (validateSyntax) {
				// A false result means the check does not apply, so any stale error text and line
				// highlight are cleared.
				if (!checkSyntax()) {
					syntaxCheckLabel.setText("");
					if (lineNumber != null) {
						lineNumber.setHighlightLineNumber(-1);
					}
				}
			}
			if (syntaxPanel.isVisible()) {
				loadSyntaxTree();
			}
			debugButton.setEnabled((scriptType == ScriptController.CLISCRIPT || scriptType == ScriptController.CLISCRIPT2) && runHandler != null);
			debugButton.setVisible((scriptType == ScriptController.CLISCRIPT || scriptType == ScriptController.CLISCRIPT2) && runHandler != null);
			if (scriptType == ScriptController.CLISCRIPT ||
				scriptType == ScriptController.CLISCRIPT2 ||
				scriptType == ScriptController.BATCHJOB) {
				// Script and batch types always have metadata, so Properties and plain script
				// saves have something to use.
				if (metaData == null) {
					metaData = new MetaData();
				}
			}
			firePropertyChange(PROP_NAME_SCRIPT_TYPE, new Integer(oldScriptType), new Integer(scriptType));
		}
		
		public MetaData getMetaData() {
			// An empty author is filled with the OS user name on every read; null is returned for
			// tabs that never had a script or batch type.
			if (metaData != null && metaData.getAuthor().equals("")) {
				metaData.setAuthor(System.getProperty("user.name"));
			}
			return metaData;
		}

		public boolean checkSyntax() {
			// Only CLISCRIPT and CLISCRIPT2 are compiled. The method returns false when checking
			// is off, not allowed or not applicable, and true whenever a check ran, even if it
			// found errors.
			if (!validateSyntax || !syntaxCheckAllowed() || (scriptType != ScriptController.CLISCRIPT && scriptType != ScriptController.CLISCRIPT2)) {
				return false;
			}
			if (syntaxReader == null) {
				syntaxReader = new DocumentReader(doc);
			} else {
				syntaxReader.resetRange();
			}
			org.mozilla.javascript.Context context = org.mozilla.javascript.Context.enter();
			try {
				// Rhino compiles the document as JavaScript with line numbers starting at 1, so a
				// reported error line equals the editor line that LineNumber highlights.
				context.compileReader(syntaxReader, null, 1, null);
				syntaxCheckLabel.setText("");
				if (lineNumber != null) {
					lineNumber.setHighlightLineNumber(-1);
				}
			} catch (org.mozilla.javascript.RhinoException e) {
				syntaxCheckLabel.setText("Line " + e.lineNumber() + ": " + e.details());
				if (lineNumber != null) {
					lineNumber.setHighlightLineNumber(e.lineNumber());
				}
			} catch (Exception e) {
				// Other failures show their message and clear the line highlight.
				syntaxCheckLabel.setText(e.getMessage());
				if (lineNumber != null) {
					lineNumber.setHighlightLineNumber(-1);
				}
			}
			return true;
		}
	
		public void insertText(String s) {
			try {
				synchronized (doc) {
					int start = editorPane.getSelectionStart();
					int end = editorPane.getSelectionEnd();
					// The selection is removed first, so the caret sits at its start and the text
					// is inserted there.
					if (start != end) {
						doc.remove(Math.min(start, end), Math.abs(end-start));
					}
					doc.insertString(editorPane.getCaretPosition(), s, null);
				}
				// After the insert, the text between the parentheses, or between the first two
				// quotes, is selected for overtyping. For cmd "x" (length 7, quotes at 4 and 6)
				// the selection runs from pos-2 to pos-1, covering x.
				if (s.endsWith(")") && s.indexOf('(') != -1) {
					int pos = editorPane.getCaretPosition();
					editorPane.setSelectionStart(pos - s.length() + s.indexOf('(')+1);
					editorPane.setSelectionEnd(pos-1);
				} else if (s.indexOf("\"") != -1 && s.indexOf('\"') != s.lastIndexOf('\"')) {
					int pos = editorPane.getCaretPosition();
					editorPane.setSelectionStart(pos - s.length() + s.indexOf('\"')+1);
					editorPane.setSelectionEnd(pos - s.length() + s.indexOf('\"', s.indexOf('\"')+1));
				}
				editorPane.grabFocus();
			} catch (BadLocationException e2) {
			}
		}
	
		public void flushUndoCache() {
			if (undocache == null) {
				return;
			}
			synchronized (doc) {
				// Typing "abc" between idle passes leaves three edits in the cache; after the
				// flush a single Undo removes all three letters.
				if (undocache.canUndo()) {
					undocache.end();
					undo.addEdit(undocache);
					undocache = new UndoManager();
				}
			}
		}
		
		public void colorSyntax() {
			// The colorer exists only when coloring is on.
			if (colorSyntax) {
				colorer.color();
			}
		}
		
		public LineNumber getLineNumber() {
			return lineNumber;
		}
		
		public void selectLine(int linenumber) {
			try {
				// Line numbers are 1-based, and the newline is left out of the selection; an
				// out-of-range number yields a null element and is ignored.
				Element line = editorPane.getDocument().getDefaultRootElement().getElement(linenumber - 1);
				editorPane.grabFocus();
				editorPane.select(line.getStartOffset(), line.getEndOffset()-1);
			} catch (Exception e) {
			}
		}
		
		public void selectLines(int fromline, int toline) {
			try {
				Element line1 = editorPane.getDocument().getDefaultRootElement().getElement(fromline - 1);
				Element line2 = editorPane.getDocument().getDefaultRootElement().getElement(toline - 1);
				// Accepts the two lines in either order.
				if (line1.getStartOffset() < line2.getStartOffset()) {
					editorPane.select(line1.getStartOffset(), line2.getEndOffset()-1);
				} else {
					editorPane.select(line2.getStartOffset(), line1.getEndOffset()-1);
				}
			} catch (Exception e) {
			}
		}

		public void highlightLine(int linenumber) {
			try {
				Element line;
				synchronized (doc) {
					line = editorPane.getDocument().getDefaultRootElement().getElement(linenumber - 1);
				}
				// The highlighter runs without the document's monitor: its repaint on the Swing
				// thread takes the document's read lock, which synchronizes on the document.
				highlighter.removeAllHighlights();
				// Replaces any earlier highlight; the end offset includes the newline, so the
				// whole line is marked.
				highlighter.addHighlight(line.getStartOffset(), line.getEndOffset(), highlightPainter);
			} catch (Exception e) {
			}
		}

		public String getSelectedText() {
			return editorPane.getSelectedText();
		}
				
		public void removeAllHighlights() {
			try {
				highlighter.removeAllHighlights();
			} catch (Exception e) {
			}
		}
		
		private class SyntaxDocument extends DefaultStyledDocument {
			/**
			 * After the document's listeners have been told of an insert or remove, the tab is
			 * marked changed and an idle check is scheduled one second later.
			 */
			protected void fireInsertUpdate(javax.swing.event.DocumentEvent e) {
				super.fireInsertUpdate(e);
				synchronized (doc) {
					change(e.getOffset(), e.getLength());
				}
			}
	
			protected void fireRemoveUpdate(javax.swing.event.DocumentEvent e) {
				super.fireRemoveUpdate(e);
				synchronized (doc) {
					change(e.getOffset(), e.getLength());
				}
			}
			
			private void change(int offs, int len) {
				changed = true;
				idleEdits++;
				try {
					// One task is scheduled per edit; after exitForm cancels the timer, schedule
					// throws IllegalStateException, which is ignored.
					idleTimer.schedule(new IdleTask(), 1000);
				} catch (IllegalStateException e) {
				}
			}
		}
		
		public void highlightMarkers() {
			// Replaces the current highlights with a one-character red mark at each position the
			// colorer reports; positions that fail are skipped.
			highlighter.removeAllHighlights();
			Integer[] tokens = colorer.getTokenPositions();
			for (int i = 0; i < tokens.length; i++) {
				int pos = tokens[i].intValue();
				try {
					highlighter.addHighlight(pos, pos+1, highlightPainter);
				} catch (Exception e){
				}
			}
		}

		/**
		 * Each task cancels out one edit. With three quick edits, the first two tasks lower the
		 * count to 2 and 1 and do nothing; the third reaches 0 and recolors, flushes undo and
		 * checks syntax. Fires on the Timer thread and hands its work to the Swing thread.
		 */
		private class IdleTask extends TimerTask {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						runIdle();
					}
				});
			}

			private void runIdle() {
				idleEdits--;
				// Clamped at zero so a count that drops below zero cannot block later idle passes.
				if (idleEdits <= 0) {
					idleEdits = 0;
					try {
						if (colorSyntax) {
							// A coloring error is ignored so the undo flush and syntax check still
							// run.
							colorer.colorAll();
						}
					} catch (Exception e) {
					}
					try {
						flushUndoCache();
						undoMenuItem.setEnabled(undo.canUndo());
						redoMenuItem.setEnabled(undo.canRedo());
					} catch (Exception e) {
					}
					checkSyntax();
				}
			}
		}
		
		/**
		 * Name of the property that setScriptType fires and that editPropertiesMenuItemListener
		 * watches.
		 */
		public static final String PROP_NAME_SCRIPT_TYPE = "scriptType";
	}

}
