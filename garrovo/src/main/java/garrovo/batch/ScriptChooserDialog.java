/*
 * Lets the user pick a script in one of three ways and starts it: a file chooser, a URL typed in
 * and previewed as HTML, or a list of recent scripts read from preferences. Three radio buttons at
 * the top switch the cards of a CardLayout panel, and each card has its own buttons. All Run and
 * Debug handlers lead to runPressed, which saves the chosen directory, records the script as
 * recent, closes the dialog and passes the script to the controller. Components are built lazily
 * by the getX methods, and the constructor builds the whole tree before anything is shown. Because
 * listeners reach sibling fields directly, those fields must exist before any event fires. After
 * the dialog closes, callers read the public flags canceled and debugPressed.
 */
package garrovo.batch;

import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.ScriptController;
import garrovo.texteditor.TextEditorDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

// Dialog Box to Choose a Batch File
public class ScriptChooserDialog
		extends JDialog {

	private JPanel jContentPane = null;
	private JFileChooser jFileChooser = null;
	private JPanel bottomFilePanel = null;
	private JPanel bottomRightPanel = null;
	private JButton runButton = null;
	private JButton cancelButton = null;
	private JButton editButton = null;
	/**
	 * Parent frame; supplies the preferences, the controller that runs scripts and the frame
	 * manager passed to the editor.
	 */
	private MainFrame mainFrame = null;
	/**
	 * Stays true unless runPressed runs, so Cancel, the window close box or a failed dispatch
	 * before this point all leave it true.
	 */
	public boolean canceled = true;
	/**
	 * Set to true only by the two Debug buttons, just before they call runPressed; it is never set
	 * back to false here.
	 */
	public boolean debugPressed = false;
	private JPanel topPanel = null;
	private JRadioButton filemodeRadioButton = null;
	private JRadioButton urlmodeRadioButton = null;
	private JRadioButton recentRadioButton = null;
	private JPanel cardPanel = null;
	private JPanel filePanel = null;
	private JPanel urlPanel = null;
	private JPanel recentPanel = null;
	private ButtonGroup runmodeButtonGroup = null;
	private JPanel recentBottomPanel = null;
	private JPanel recentButtonPanel = null;
	private JButton recentRunButton = null;
	private JButton recentEditButton = null;
	private JButton recentCancelButton = null;
	private JPanel urlCenterPanel = null;
	private JPanel urlAddressPanel = null;
	private JLabel addressLabel = null;
	private JTextField urlTextField = null;
	private JPanel recentCenterPanel = null;
	private JScrollPane recentScrollPane = null;
	/**
	 * Entries are the path strings loaded from preferences; an entry may end in " [debug]", which
	 * every handler strips before using it as a file name.
	 */
	private JList recentList = null;
	private JPanel urlBottomPanel = null;
	private JPanel urlButtonPanel = null;
	private JButton urlRunButton = null;
	private JButton urlCancelButton = null;
	private JScrollPane urlScrollPane = null;
	private JEditorPane urlEditorPane = null;
	private JButton urlgoButton = null;
	private JLabel urlerrorLabel = null;
	/**
	 * Filled once, when getRecentList first builds the list; later runs do not add to it while
	 * this dialog is open.
	 */
	private DefaultListModel recentListModel = null;
	private JButton debugButton = null;
	private JButton recentDebugButton = null;

	/**
	 * Creates the dialog and centers it on its parent.
	 *
	 * @param parent
	 * @param modal
	 */
	public ScriptChooserDialog(MainFrame parent, boolean modal) {
		super(parent, modal);
		this.mainFrame = parent;
		initialize();
		// pack runs after initialize so the preferred sizes of the full component tree are known,
		// and centering runs after pack so it uses the final size.
		pack();
		this.setLocationRelativeTo(parent);
	}


	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setTitle("Run Script");
		// Building the content pane calls every lazy getter in turn, so all buttons, lists and the
		// chooser exist once this returns.
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The radio row sits in NORTH and the card panel takes the rest of the space in CENTER.
		if (this.jContentPane == null) {
			this.jContentPane = new JPanel();
			this.jContentPane.setLayout(new BorderLayout());
			this.jContentPane.add(getTopPanel(), BorderLayout.NORTH);
			this.jContentPane.add(getCardPanel(), BorderLayout.CENTER);
		}
		return this.jContentPane;
	}

	/**
	 * This method initializes jFileChooser
	 *
	 * @return javax.swing.JFileChooser
	 */
	private JFileChooser getJFileChooser() {
		if (this.jFileChooser == null) {
			this.jFileChooser = new JFileChooser();
			// The chooser's own Open/Cancel buttons are hidden because each card supplies its own
			// Run, Debug, Edit and Cancel buttons.
			this.jFileChooser.setControlButtonsAreShown(false);
			// show only script files
			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File f) {
					String fileName = f.getName();
					// A file is listed only if it is a directory or its name ends in one of the
					// suffixes below.
					return f.isDirectory() ||
							fileName.endsWith(".batch") ||
							fileName.endsWith(".js") ||
							fileName.endsWith(".cbj") ||
							fileName.endsWith(".txt") ||
							fileName.endsWith(".cli") ||
							fileName.endsWith(".pas");
				}

				@Override
				public String getDescription() {
					return "CLI*manager Scripts (*.js, *.batch, *.txt, *.cli, *.pas, *.cbj)";
				}
			};
			// The filter's getDescription text is what the chooser shows in its filter box.
			this.jFileChooser.setFileFilter(filter);

			// determine the default directory;
			Preferences prefs = ScriptChooserDialog.this.mainFrame.options.getPreferences();
			this.jFileChooser.setCurrentDirectory(new File(prefs.get("batchjobpath", new File(MainOptions.workingDirectory,
					"Batch").getAbsolutePath())));

			// Keeps the file card's buttons in step with the selection. Run and Edit are enabled
			// only when the selected file exists, and Debug only when the script type is detected
			// as CLISCRIPT2. Clearing the selection disables all three. The listener runs only on
			// later user actions, after getFilePanel has also built the bottom buttons it refers
			// to.
			this.jFileChooser.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (evt.getPropertyName().equals("SelectedFileChangedProperty")) {
						File f = ScriptChooserDialog.this.jFileChooser.getSelectedFile();
						if (f != null) {
							ScriptChooserDialog.this.runButton.setEnabled(f.exists());
							ScriptChooserDialog.this.editButton.setEnabled(f.exists());
							// enable debug button only for debuggable script types
							try {
								// The path is wrapped in double quotes, the same quoting that
								// runPressed uses for the script command. Any exception while
								// building or detecting just disables Debug.
								ScriptController sc = new ScriptController(ScriptChooserDialog.this.mainFrame.controller, "\""
										+ f.getPath() + "\"", true);
								ScriptChooserDialog.this.debugButton.setEnabled(sc.detectScriptType() == ScriptController.CLISCRIPT2);
							} catch (Exception e) {
								ScriptChooserDialog.this.debugButton.setEnabled(false);
							}
						} else {
							ScriptChooserDialog.this.runButton.setEnabled(false);
							ScriptChooserDialog.this.editButton.setEnabled(false);
							ScriptChooserDialog.this.debugButton.setEnabled(false);
						}
						// Makes Enter trigger Run after each selection change, even when Run is
						// disabled.
						ScriptChooserDialog.this.getRootPane().setDefaultButton(ScriptChooserDialog.this.runButton);
					} else if (evt.getPropertyName().equals("SelectedFileChangedProperty")) {
					}
				}

			});

			// Although its buttons are hidden, the chooser still fires APPROVE_SELECTION when it
			// approves a file, for example on a double-click. That takes the same path as the Run
			// button, with debugPressed unchanged.
			this.jFileChooser.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (e.getActionCommand().equals(JFileChooser.APPROVE_SELECTION)) {
						ScriptChooserDialog.this.runPressed(ScriptChooserDialog.this.jFileChooser.getSelectedFile().getPath(),
								ScriptChooserDialog.this.jFileChooser.getSelectedFile().getParent());
					}
				}
			});

		}
		return this.jFileChooser;
	}

	/**
	 * This method initializes bottomFilePanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getBottomFilePanel() {
		if (this.bottomFilePanel == null) {
			this.bottomFilePanel = new JPanel();
			this.bottomFilePanel.setLayout(new BorderLayout());
			// Empty border of 10 on the left and bottom and 5 on the right; the same border is
			// used on the recent and URL bottom panels so the three cards line up.
			this.bottomFilePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 5));
			this.bottomFilePanel.add(getBottomRightPanel(), BorderLayout.EAST);
		}
		return this.bottomFilePanel;
	}

	/**
	 * This method initializes bottomRightPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getBottomRightPanel() {
		if (this.bottomRightPanel == null) {
			// Zero vertical gap keeps the button row flush against the panel border; the buttons
			// appear in the order Run, Debug, Edit, Cancel.
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setVgap(0);
			this.bottomRightPanel = new JPanel();
			this.bottomRightPanel.setLayout(flowLayout);
			this.bottomRightPanel.add(getRunButton(), null);
			this.bottomRightPanel.add(getDebugButton(), null);
			this.bottomRightPanel.add(getEditButton(), null);
			this.bottomRightPanel.add(getCancelButton(), null);
		}
		return this.bottomRightPanel;
	}

	/**
	 * This method initializes runButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getRunButton() {
		if (this.runButton == null) {
			this.runButton = new JButton();
			this.runButton.setText("Run");
			// Starts disabled; the chooser's property listener enables it once an existing file is
			// selected.
			this.runButton.setEnabled(false);
			this.runButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/runbatch.gif")));
			this.runButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Passes the full path and its parent directory. The non-null parent is what
					// makes runPressed save the directory as the new default.
					ScriptChooserDialog.this.runPressed(ScriptChooserDialog.this.jFileChooser.getSelectedFile().getPath(),
							ScriptChooserDialog.this.jFileChooser.getSelectedFile().getParent());
				}
			});
		}
		return this.runButton;
	}

	/**
	 * Shared end point of every Run and Debug action. path is non-null only from the file card;
	 * the URL and recent cards pass null, so only file-mode runs update "batchjobpath". The
	 * directory saved is the chooser's current selection's parent, not the path argument.
	 */
	private void runPressed(String filename, String path) {

		// record directory as new default
		if (path != null) {
			Preferences prefs = this.mainFrame.options.getPreferences();
			prefs.put("batchjobpath", this.jFileChooser.getSelectedFile().getParent());
		}

		// add to recent scripts
		ScriptController.addRecentScript(ScriptChooserDialog.this.mainFrame.controller, filename, this.debugPressed);

		// Set before the dialog is hidden. For a modal dialog, the caller's setVisible call
		// returns once the dialog hides, and it must already see false.
		this.canceled = false;
		// forward the task
		this.closeDialog(null);

		// The command runs the filename argument as passed by the caller, so in recent mode the
		// " [debug]" suffix that the caller stripped from the entry is not sent.
		String chosenFile = filename;
		// Example: file C:\s\a.js with debugPressed true gives the command script -debug
		// "C:\s\a.js"; without debug it gives script "C:\s\a.js".
		String options = "";
		if (this.debugPressed) {
			options = "-debug ";
		}
		// With a plain telnet controller present and multi-node use not allowed, the script goes
		// straight to that controller with the debug flag. Otherwise it is issued as a text
		// command through the main controller.
		if (this.mainFrame.controller.plainTelnetController != null
				&& !this.mainFrame.controller.nodeManager.isMultiNodeAllowed()) {
			this.mainFrame.controller.plainTelnetController.startScript(chosenFile, this.debugPressed);
		} else {
			this.mainFrame.controller.issueCommand("script " + options + "\"" + chosenFile + "\"");
		}
	}

	/**
	 * This method initializes cancelButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton() {
		if (this.cancelButton == null) {
			this.cancelButton = new JButton();
			this.cancelButton.setText("Cancel");
			this.cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ScriptChooserDialog.this.cancelPressed();
				}
			});
		}
		return this.cancelButton;
	}

	/**
	 * Closes without touching canceled, so it stays true for the caller.
	 */
	private void cancelPressed() {
		this.closeDialog(null);
	}

	/**
	 * This method initializes editButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getEditButton() {
		if (this.editButton == null) {
			this.editButton = new JButton();
			this.editButton.setText("Edit");
			this.editButton.setEnabled(false);
			this.editButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif")));
			this.editButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ScriptChooserDialog.this.editPressed(ScriptChooserDialog.this.jFileChooser.getSelectedFile());
				}
			});
		}
		return this.editButton;
	}

	private void editPressed(File f) {
		// Opens the text editor on the given file, with the main frame as its parent; the file
		// card only enables Edit for an existing file.
		TextEditorDialog editor = new TextEditorDialog(this.mainFrame, true, f, this.mainFrame.frameManager);
		editor.setTitle("CLI*manager Text Editor");
		editor.show();
	}


	/**
	 * Reports the choice for whichever radio button is selected: the chooser's path, the raw URL
	 * text, or the recent entry exactly as listed. Unlike the run handlers, the recent case keeps
	 * any " [debug]" suffix. It returns null only if no radio button is selected.
	 */
	public String getSelectedFile() {
		if (this.filemodeRadioButton.isSelected()) {
			return this.jFileChooser.getSelectedFile().getPath();
		}
		if (this.urlmodeRadioButton.isSelected()) {
			return this.urlTextField.getText();
		}
		if (this.recentRadioButton.isSelected()) {
			return this.recentList.getSelectedValue().toString();
		}
		return null;
	}

	/**
	 * Hides and disposes the dialog.
	 *
	 * @param evt
	 */
	private void closeDialog(WindowEvent evt) {
		// Hiding first releases a caller blocked on the modal dialog; dispose then frees its
		// native window resources.
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * This method initializes topPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getTopPanel() {
		if (this.topPanel == null) {
			// One row of three equal cells holds the three mode buttons side by side.
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			gridLayout.setColumns(3);
			this.topPanel = new JPanel();
			this.topPanel.setLayout(gridLayout);
			// Outer empty border for spacing, inner raised etched border around the mode buttons.
			this.topPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10),
					BorderFactory.createEtchedBorder(EtchedBorder.RAISED)));
			this.topPanel.add(getFilemodeRadioButton(), null);
			this.topPanel.add(getUrlmodeRadioButton(), null);
			this.topPanel.add(getRecentRadioButton(), null);
			// The group is created after the three getters have set their fields, so adding them
			// here makes the modes mutually exclusive.
			this.runmodeButtonGroup = new ButtonGroup();
			this.runmodeButtonGroup.add(this.filemodeRadioButton);
			this.runmodeButtonGroup.add(this.urlmodeRadioButton);
			this.runmodeButtonGroup.add(this.recentRadioButton);

		}
		return this.topPanel;
	}

	/**
	 * This method initializes filemodeRadioButton
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getFilemodeRadioButton() {
		if (this.filemodeRadioButton == null) {
			this.filemodeRadioButton = new JRadioButton();
			this.filemodeRadioButton.setText("Run Script from File");
			// With focus requests on click disabled, the grabFocus call in the handler is what
			// decides where focus lands, here the chooser.
			this.filemodeRadioButton.setRequestFocusEnabled(false);
			// Selected at start to match the card panel, which shows its first-added card, the
			// file panel, by default.
			this.filemodeRadioButton.setSelected(true);
			this.filemodeRadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					((CardLayout) ScriptChooserDialog.this.cardPanel.getLayout()).show(ScriptChooserDialog.this.cardPanel,
							"filePanel");
					ScriptChooserDialog.this.getRootPane().setDefaultButton(ScriptChooserDialog.this.runButton);
					ScriptChooserDialog.this.jFileChooser.grabFocus();
				}
			});
		}
		return this.filemodeRadioButton;
	}

	/**
	 * This method initializes urlmodeRadioButton
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getUrlmodeRadioButton() {
		if (this.urlmodeRadioButton == null) {
			this.urlmodeRadioButton = new JRadioButton();
			this.urlmodeRadioButton.setText("Run Script from URL");
			this.urlmodeRadioButton.setRequestFocusEnabled(false);
			this.urlmodeRadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					((CardLayout) ScriptChooserDialog.this.cardPanel.getLayout()).show(ScriptChooserDialog.this.cardPanel,
							"urlPanel");
					// In URL mode Enter first loads the preview through the go button; running
					// needs the separate Run button.
					ScriptChooserDialog.this.getRootPane().setDefaultButton(ScriptChooserDialog.this.urlgoButton);
					ScriptChooserDialog.this.urlTextField.grabFocus();
				}
			});
		}
		return this.urlmodeRadioButton;
	}

	/**
	 * This method initializes recentRadioButton
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getRecentRadioButton() {
		if (this.recentRadioButton == null) {
			this.recentRadioButton = new JRadioButton();
			this.recentRadioButton.setText("Run Recent Script");
			this.recentRadioButton.setRequestFocusEnabled(false);
			this.recentRadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					((CardLayout) ScriptChooserDialog.this.cardPanel.getLayout()).show(ScriptChooserDialog.this.cardPanel,
							"recentPanel");
					// Enter runs the selected recent entry; recentRunButton stays disabled until
					// an entry is selected.
					ScriptChooserDialog.this.getRootPane().setDefaultButton(ScriptChooserDialog.this.recentRunButton);
					ScriptChooserDialog.this.recentList.grabFocus();

				}
			});
		}
		return this.recentRadioButton;
	}

	/**
	 * This method initializes cardPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getCardPanel() {
		// Each card is registered under its component name, which the radio handlers use to switch
		// cards. Adding the file panel first makes it the card shown initially.
		if (this.cardPanel == null) {
			this.cardPanel = new JPanel();
			this.cardPanel.setLayout(new CardLayout());
			this.cardPanel.add(getFilePanel(), getFilePanel().getName());
			this.cardPanel.add(getUrlPanel(), getUrlPanel().getName());
			this.cardPanel.add(getRecentPanel(), getRecentPanel().getName());
		}
		return this.cardPanel;
	}

	/**
	 * This method initializes filePanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getFilePanel() {
		if (this.filePanel == null) {
			this.filePanel = new JPanel();
			this.filePanel.setLayout(new BorderLayout());
			this.filePanel.setName("filePanel");
			// Adding the chooser before the bottom panel means the chooser's listeners exist
			// before the Run, Debug and Edit buttons they update.
			this.filePanel.add(getJFileChooser(), BorderLayout.CENTER);
			this.filePanel.add(getBottomFilePanel(), BorderLayout.SOUTH);
		}
		return this.filePanel;
	}

	/**
	 * This method initializes urlPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getUrlPanel() {
		if (this.urlPanel == null) {
			this.urlPanel = new JPanel();
			this.urlPanel.setLayout(new BorderLayout());
			this.urlPanel.setName("urlPanel");
			this.urlPanel.add(getUrlCenterPanel(), BorderLayout.CENTER);
			this.urlPanel.add(getUrlBottomPanel(), BorderLayout.SOUTH);
		}
		return this.urlPanel;
	}

	/**
	 * This method initializes recentPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getRecentPanel() {
		if (this.recentPanel == null) {
			this.recentPanel = new JPanel();
			this.recentPanel.setLayout(new BorderLayout());
			this.recentPanel.setName("recentPanel");
			this.recentPanel.add(getRecentCenterPanel(), BorderLayout.CENTER);
			this.recentPanel.add(getRecentBottomPanel(), BorderLayout.SOUTH);
		}
		return this.recentPanel;
	}

	/**
	 * This method initializes recentBottomPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getRecentBottomPanel() {
		if (this.recentBottomPanel == null) {
			this.recentBottomPanel = new JPanel();
			this.recentBottomPanel.setLayout(new BorderLayout());
			this.recentBottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 5));
			// Only EAST is used, so the buttons are pushed to the right edge.
			this.recentBottomPanel.add(getRecentButtonPanel(), BorderLayout.EAST);
		}
		return this.recentBottomPanel;
	}

	/**
	 * This method initializes recentButtonPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getRecentButtonPanel() {
		if (this.recentButtonPanel == null) {
			FlowLayout recentFlowLayout = new FlowLayout();
			recentFlowLayout.setVgap(0);
			this.recentButtonPanel = new JPanel();
			this.recentButtonPanel.setLayout(recentFlowLayout);
			// Same button order as the file card: Run, Debug, Edit, Cancel.
			this.recentButtonPanel.add(getRecentRunButton(), null);
			this.recentButtonPanel.add(getRecentDebugButton(), null);
			this.recentButtonPanel.add(getRecentEditButton(), null);
			this.recentButtonPanel.add(getRecentCancelButton(), null);
		}
		return this.recentButtonPanel;
	}

	/**
	 * This method initializes recentRunButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getRecentRunButton() {
		if (this.recentRunButton == null) {
			this.recentRunButton = new JButton();
			// Enabled by the list selection listener once an entry is selected.
			this.recentRunButton.setEnabled(false);
			this.recentRunButton.setText("Run");
			this.recentRunButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/runbatch.gif")));
			this.recentRunButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Strips a trailing marker before running. Example: "C:\s\a.js [debug]"
					// becomes "C:\s\a.js". indexOf tests whether the marker is present, and
					// lastIndexOf cuts at its last occurrence.
					String filename = ScriptChooserDialog.this.recentList.getSelectedValue().toString();
					// check whether it is in debug mode - remove the [debug] part
					// before executing
					if (filename.indexOf(" [debug]") != -1) {
						filename = filename.substring(0, filename.lastIndexOf(" [debug]"));
					}
					// Passing null as the path keeps a recent run from changing the saved default
					// directory.
					ScriptChooserDialog.this.runPressed(filename, null);
				}
			});
		}
		return this.recentRunButton;
	}

	/**
	 * This method initializes recentEditButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getRecentEditButton() {
		if (this.recentEditButton == null) {
			this.recentEditButton = new JButton();
			this.recentEditButton.setEnabled(false);
			this.recentEditButton.setText("Edit");
			this.recentEditButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif")));
			this.recentEditButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Stripping the marker gives a real file path, so the editor opens the script
					// itself.
					String filename = ScriptChooserDialog.this.recentList.getSelectedValue().toString();
					// edit the script file itself, without the [debug] marker
					if (filename.indexOf(" [debug]") != -1) {
						filename = filename.substring(0, filename.lastIndexOf(" [debug]"));
					}
					File f = new File(filename);
					ScriptChooserDialog.this.editPressed(f);
				}
			});
		}
		return this.recentEditButton;
	}

	/**
	 * This method initializes recentCancelButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getRecentCancelButton() {
		if (this.recentCancelButton == null) {
			this.recentCancelButton = new JButton();
			this.recentCancelButton.setText("Cancel");
			this.recentCancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ScriptChooserDialog.this.cancelPressed();
				}
			});
		}
		return this.recentCancelButton;
	}

	/**
	 * This method initializes urlCenterPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getUrlCenterPanel() {
		if (this.urlCenterPanel == null) {
			BorderLayout urlBorderLayout = new BorderLayout();
			urlBorderLayout.setVgap(10);
			this.urlCenterPanel = new JPanel();
			this.urlCenterPanel.setLayout(urlBorderLayout);
			this.urlCenterPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			this.urlCenterPanel.add(getUrlAddressPanel(), BorderLayout.NORTH);
			this.urlCenterPanel.add(getUrlScrollPane(), BorderLayout.CENTER);
		}
		return this.urlCenterPanel;
	}

	/**
	 * This method initializes urlAddressPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getUrlAddressPanel() {
		if (this.urlAddressPanel == null) {
			this.addressLabel = new JLabel();
			this.addressLabel.setText("Address:");
			BorderLayout addressLayout = new BorderLayout();
			addressLayout.setHgap(5);
			addressLayout.setVgap(5);
			this.urlAddressPanel = new JPanel();
			this.urlAddressPanel.setLayout(addressLayout);
			this.urlAddressPanel.add(this.addressLabel, BorderLayout.WEST);
			this.urlAddressPanel.add(getUrlTextField(), BorderLayout.CENTER);
			this.urlAddressPanel.add(getUrlgoButton(), BorderLayout.EAST);
		}
		return this.urlAddressPanel;
	}

	/**
	 * This method initializes urlTextField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getUrlTextField() {
		if (this.urlTextField == null) {
			this.urlTextField = new JTextField();
			this.urlTextField.addCaretListener(new CaretListener() {
				@Override
				public void caretUpdate(CaretEvent e) {
					try {
						new URL(ScriptChooserDialog.this.urlTextField.getText());
						ScriptChooserDialog.this.urlRunButton.setEnabled(true);
						ScriptChooserDialog.this.urlgoButton.setEnabled(true);
						// On valid text Enter loads the preview; invalid text leaves the default
						// button as it was.
						ScriptChooserDialog.this.getRootPane().setDefaultButton(ScriptChooserDialog.this.urlgoButton);
					} catch (Exception exc) {
						ScriptChooserDialog.this.urlRunButton.setEnabled(false);
						ScriptChooserDialog.this.urlgoButton.setEnabled(false);
					}

				}
			});
		}
		return this.urlTextField;
	}

	/**
	 * This method initializes recentCenterPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getRecentCenterPanel() {
		if (this.recentCenterPanel == null) {
			this.recentCenterPanel = new JPanel();
			this.recentCenterPanel.setLayout(new BorderLayout());
			this.recentCenterPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			this.recentCenterPanel.add(getRecentScrollPane(), BorderLayout.CENTER);
		}
		return this.recentCenterPanel;
	}

	/**
	 * This method initializes recentScrollPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getRecentScrollPane() {
		if (this.recentScrollPane == null) {
			this.recentScrollPane = new JScrollPane();
			this.recentScrollPane.setViewportView(getRecentList());
		}
		return this.recentScrollPane;
	}

	/**
	 * This method initializes recentList
	 *
	 * @return javax.swing.JList
	 */
	private JList getRecentList() {
		if (this.recentList == null) {
			this.recentList = new JList();
			// Updates the recent card's buttons for the selected entry, after stripping any "
			// [debug]" marker. When the selection is cleared, getSelectedValue gives null and
			// toString throws, so the outer catch disables all three buttons.
			this.recentList.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					try {
						String filename = ScriptChooserDialog.this.recentList.getSelectedValue().toString();
						// check whether it is in debug mode - remove the [debug] part
						// before executing
						if (filename.indexOf(" [debug]") != -1) {
							filename = filename.substring(0, filename.lastIndexOf(" [debug]"));
						}
						File f = new File(filename);
						// Run is enabled for any selected entry, so entries recorded from URL runs
						// can still be run. Edit needs the stripped path to name an existing local
						// file.
						ScriptChooserDialog.this.recentRunButton.setEnabled(f != null);
						ScriptChooserDialog.this.recentEditButton.setEnabled(f != null && f.exists());
						ScriptChooserDialog.this.getRootPane().setDefaultButton(ScriptChooserDialog.this.recentRunButton);
						// enable debug button only for debuggable script types
						try {
							// Same CLISCRIPT2 check as the file card, with the path quoted the
							// same way; any failure just disables Debug.
							ScriptController sc = new ScriptController(ScriptChooserDialog.this.mainFrame.controller, "\""
									+ f.getPath() + "\"", true);
							ScriptChooserDialog.this.recentDebugButton.setEnabled(sc.detectScriptType() == ScriptController.CLISCRIPT2);
						} catch (Exception e2) {
							ScriptChooserDialog.this.recentDebugButton.setEnabled(false);
						}
					} catch (Exception exc) {
						ScriptChooserDialog.this.recentRunButton.setEnabled(false);
						ScriptChooserDialog.this.recentEditButton.setEnabled(false);
						ScriptChooserDialog.this.recentDebugButton.setEnabled(false);
					}
				}
			});
			this.recentList.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// A double-click runs the entry as the Run button does, so a " [debug]" suffix
					// is removed first, and it does not change debugPressed.
					if (e.getClickCount() == 2 && ScriptChooserDialog.this.recentRunButton.isEnabled()) {
						ScriptChooserDialog.this.recentRunButton.doClick();
					}
				}
			});
			// Each child node under "batchjobs" adds its "path" value, in the order childrenNames
			// returns them. Children without a path are skipped. If the children cannot be read,
			// the list stays empty.
			this.recentListModel = new DefaultListModel();
			Preferences prefs = this.mainFrame.options.getPreferences();
			Preferences batchNode = prefs.node("batchjobs");
			try {
				String[] jobs = batchNode.childrenNames();
				for (int i = 0; i < jobs.length; i++) {
					Preferences child = batchNode.node(jobs[i]);
					String path = child.get("path", "");
					if (path.length() > 0) {
						this.recentListModel.addElement(path);
					}
				}
			} catch (BackingStoreException e) {
			}
			// The model is attached only after loading, so the list is never shown half-filled.
			// Single selection means getSelectedValue names the one chosen entry.
			this.recentList.setModel(this.recentListModel);
			this.recentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return this.recentList;
	}

	/**
	 * This method initializes urlBottomPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getUrlBottomPanel() {
		if (this.urlBottomPanel == null) {
			this.urlerrorLabel = new JLabel();
			// Starts empty; the preview handlers set a message here when a page cannot be loaded.
			this.urlerrorLabel.setText("");
			this.urlBottomPanel = new JPanel();
			this.urlBottomPanel.setLayout(new BorderLayout());
			this.urlBottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 5));
			// Buttons go on the right and the error message on the left, sharing one row.
			this.urlBottomPanel.add(getUrlButtonPanel(), BorderLayout.EAST);
			this.urlBottomPanel.add(this.urlerrorLabel, BorderLayout.WEST);
		}
		return this.urlBottomPanel;
	}

	/**
	 * This method initializes urlButtonPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getUrlButtonPanel() {
		if (this.urlButtonPanel == null) {
			FlowLayout urlFlowLayout = new FlowLayout();
			urlFlowLayout.setVgap(0);
			// A 5-pixel gap between Run and Cancel; zero vertical gap as on the other cards.
			urlFlowLayout.setHgap(5);
			this.urlButtonPanel = new JPanel();
			this.urlButtonPanel.setLayout(urlFlowLayout);
			this.urlButtonPanel.add(getUrlRunButton(), null);
			this.urlButtonPanel.add(getUrlCancelButton(), null);
		}
		return this.urlButtonPanel;
	}

	/**
	 * This method initializes urlRunButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getUrlRunButton() {
		if (this.urlRunButton == null) {
			this.urlRunButton = new JButton();
			// Enabled by the address field's caret listener once its text parses as a URL.
			this.urlRunButton.setEnabled(false);
			this.urlRunButton.setText("Run");
			this.urlRunButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/runbatch.gif")));
			this.urlRunButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Runs the address text as typed, not the page showing in the preview, and
					// passes null so the saved directory is left unchanged.
					ScriptChooserDialog.this.runPressed(ScriptChooserDialog.this.urlTextField.getText(), null);
				}
			});
		}
		return this.urlRunButton;
	}

	/**
	 * This method initializes urlCancelButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getUrlCancelButton() {
		if (this.urlCancelButton == null) {
			this.urlCancelButton = new JButton();
			this.urlCancelButton.setText("Cancel");
			this.urlCancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ScriptChooserDialog.this.cancelPressed();
				}
			});
		}
		return this.urlCancelButton;
	}

	/**
	 * This method initializes urlScrollPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getUrlScrollPane() {
		if (this.urlScrollPane == null) {
			this.urlScrollPane = new JScrollPane();
			this.urlScrollPane.setViewportView(getUrlEditorPane());
		}
		return this.urlScrollPane;
	}

	/**
	 * This method initializes urlEditorPane
	 *
	 * @return javax.swing.JEditorPane
	 */
	private JEditorPane getUrlEditorPane() {
		if (this.urlEditorPane == null) {
			this.urlEditorPane = new JEditorPane();
			// Read-only HTML display, so links fire hyperlink events instead of being edited.
			this.urlEditorPane.setEditable(false);
			this.urlEditorPane.setContentType("text/html");
			// Follows activated links inside the preview. Frame links are handled by the HTML
			// document in place, and other links load the new page. Either way the address field
			// shows the link's URL, so Run uses the page the user navigated to. Any failure,
			// including a cast or load error, only sets the error message.
			this.urlEditorPane.addHyperlinkListener(new HyperlinkListener() {
				@Override
				public void hyperlinkUpdate(HyperlinkEvent e) {
					if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						try {
							if (e instanceof HTMLFrameHyperlinkEvent) {
								HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
								HTMLDocument doc = (HTMLDocument) ScriptChooserDialog.this.urlEditorPane.getDocument();
								doc.processHTMLFrameHyperlinkEvent(evt);
								ScriptChooserDialog.this.urlTextField.setText(evt.getURL().toString());
							} else {
								ScriptChooserDialog.this.urlEditorPane.setPage(e.getURL());
								ScriptChooserDialog.this.urlTextField.setText(e.getURL().toString());
							}
						} catch (Throwable t) {
							ScriptChooserDialog.this.urlerrorLabel.setText("Unable to load page.");
						}
					}
				}
			});
		}
		return this.urlEditorPane;
	}

	/**
	 * This method initializes urlgoButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getUrlgoButton() {
		if (this.urlgoButton == null) {
			this.urlgoButton = new JButton();
			// Zero margins keep the icon-only button no wider than its icon beside the address
			// field.
			this.urlgoButton.setMargin(new Insets(0, 0, 0, 0));
			// Starts disabled until the address text parses as a URL.
			this.urlgoButton.setEnabled(false);
			this.urlgoButton.setRequestFocusEnabled(false);
			this.urlgoButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Play16.gif")));
			this.urlgoButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Loads the typed address into the preview and clears the error message
						// only when the load call returns without throwing.
						ScriptChooserDialog.this.urlEditorPane.setPage(ScriptChooserDialog.this.urlTextField.getText());
						ScriptChooserDialog.this.urlerrorLabel.setText("");
					} catch (Throwable t) {
						ScriptChooserDialog.this.urlerrorLabel.setText("Unable to load page.");
					}

				}
			});
		}
		return this.urlgoButton;
	}

	/**
	 * This method initializes debugButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getDebugButton() {
		if (this.debugButton == null) {
			this.debugButton = new JButton();
			this.debugButton.setText("Debug");
			this.debugButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Debug.gif")));
			// Enabled by the chooser listener only for files detected as CLISCRIPT2.
			this.debugButton.setEnabled(false);
			this.debugButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The flag must be set before runPressed so that both the recorded recent
					// entry and the issued command carry the debug option.
					ScriptChooserDialog.this.debugPressed = true;
					ScriptChooserDialog.this.runPressed(ScriptChooserDialog.this.jFileChooser.getSelectedFile().getPath(),
							ScriptChooserDialog.this.jFileChooser.getSelectedFile().getParent());
				}
			});
		}
		return this.debugButton;
	}

	/**
	 * This method initializes recentDebugButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getRecentDebugButton() {
		if (this.recentDebugButton == null) {
			this.recentDebugButton = new JButton();
			// Enabled by the list selection listener only for entries detected as CLISCRIPT2.
			this.recentDebugButton.setEnabled(false);
			this.recentDebugButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Debug.gif")));
			this.recentDebugButton.setText("Debug");
			this.recentDebugButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// As on the file card, the flag is set first. The marker is stripped below, so
					// the plain path is what runPressed sends with -debug.
					ScriptChooserDialog.this.debugPressed = true;
					String filename = ScriptChooserDialog.this.recentList.getSelectedValue().toString();
					// check whether it is in debug mode - remove the [debug] part
					// before executing
					if (filename.indexOf(" [debug]") != -1) {
						filename = filename.substring(0, filename.lastIndexOf(" [debug]"));
					}
					ScriptChooserDialog.this.runPressed(filename, null);
				}
			});
		}
		return this.recentDebugButton;
	}

}
