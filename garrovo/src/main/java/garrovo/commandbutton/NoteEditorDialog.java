/*
 * Edits the notes text of a NotesButton in a dialog with a toolbar for clipboard copy, cut and
 * paste, undo and redo, and running text as CLI commands. The constructor builds the components
 * lazily through the get methods, loads the button's notes and restores the last saved window
 * bounds from preferences. Every document edit passes through one UndoManager, whose state drives
 * the enabled flags of the undo and redo buttons. Closing the window writes the text back through
 * setNotes, stores the bounds under the same four preference keys and disposes the dialog.
 */
package garrovo.commandbutton;

import garrovo.ClipboardMouseAdapter;
import garrovo.MainFrame;

import com.jgoodies.looks.HeaderStyle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

public class NoteEditorDialog extends JDialog {

	/**
	 * Reference to the dialog itself, used as the parent of the run confirmation from inside the
	 * anonymous listener.
	 */
	private NoteEditorDialog thisdialog = null;
	private JPanel jContentPane = null;
	private JScrollPane scrollPane = null;
	private JTextPane textPane = null;
	private NotesButton button;
	private MainFrame mainFrame;
	private JToolBar toolBar = null;
	private JButton copyButton = null;
	private JButton cutButton = null;
	private JButton pasteButton = null;
	private JButton runButton = null;
	private UndoManager undo = null;
	private UndoableEditListener undoListener = null;
	private JButton undoButton = null;
	private JButton redoButton = null;

	public NoteEditorDialog(MainFrame parent, NotesButton button, boolean modal) {
		super(parent, modal);
		thisdialog = this;
		this.button = button;
		mainFrame = parent;
		// initialize must run before the notes are loaded, because setText fires undoable edits
		// and the undo listener touches the undo and redo buttons, which exist only once the
		// toolbar is built.
		initialize();
		String notes = button.getNotes();
		setTitle("Notes: " + button.getLabel());
		if (notes != null) {
			textPane.setText(notes);
		}
		// Drops the edits recorded while loading the notes, so the first undo cannot wipe the
		// loaded text, and resets both buttons to disabled.
		undo.discardAllEdits();
		undoButton.setEnabled(false);
		redoButton.setEnabled(false);
		Preferences prefs = mainFrame.options.getPreferences();
		int x = prefs.getInt("notewindowx", -1);
		int y = prefs.getInt("notewindowy", -1);
		int width = prefs.getInt("notewindowwidth", -1);
		int height = prefs.getInt("notewindowheight", -1);
		// A value of -1 marks a key that was never stored. The saved bounds are used only when all
		// four exist; otherwise the dialog is centred on the main frame.
		if (x != -1 && y != -1 && width != -1 && height != -1) {
			// keep the saved window bounds on screen
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			// For example, on a 1920 by 1080 screen a saved x of 1800 with width 300 becomes 1620.
			// A window larger than the screen goes negative here and is then clamped to 0 below.
			if (x + width > d.width) {
				x = d.width - width;
			}
			if (y + height > d.height) {
				y = d.height - height;
			}
			if (x < 0) x = 0;
			if (y < 0) y = 0;
			setBounds(x, y, width, height);
		} else {
			setLocationRelativeTo(parent);
		}
	} 

	private void initialize() {
		this.setSize(300, 200);
		this.setTitle("Button Notes");
		this.setContentPane(getJContentPane());
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Notes reach the button only here, on closing, and setNotes also saves the
				// button's group when it has one.
				button.setNotes(textPane.getText());
				Preferences prefs = mainFrame.options.getPreferences();
				prefs.putInt("notewindowx", NoteEditorDialog.this.getX());
				prefs.putInt("notewindowy", NoteEditorDialog.this.getY());
				prefs.putInt("notewindowwidth", NoteEditorDialog.this.getWidth());
				prefs.putInt("notewindowheight", NoteEditorDialog.this.getHeight());
				NoteEditorDialog.this.dispose();
			}
		});
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getScrollPane(), BorderLayout.CENTER);
			jContentPane.add(getToolBar(), BorderLayout.NORTH);
		}
		return jContentPane;
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setViewportView(getTextPane());
		}
		return scrollPane;
	}

	private JTextPane getTextPane() {
		if (textPane == null) {
			textPane = new JTextPane();
			textPane.addMouseListener(new ClipboardMouseAdapter());
			textPane.setFont(mainFrame.controller.cli.getFont());
			// Calling getUndoListener here also creates the UndoManager, so undo exists as soon as
			// the text pane does.
			textPane.getDocument().addUndoableEditListener(getUndoListener());
		}
		return textPane;
	}

	/**
	 * Lazily creates both the UndoManager and the listener on the first call, and later calls
	 * return the same listener.
	 */
	private UndoableEditListener getUndoListener () {
		if (undoListener == null) {
			undo = new UndoManager();
			undoListener = new UndoableEditListener() {
				public void undoableEditHappened(UndoableEditEvent e) {
					// Each recorded edit refreshes both buttons. A new edit made after an undo
					// clears the redo history, so redo turns off.
					undo.addEdit(e.getEdit());
					undoButton.setEnabled(undo.canUndo());
					redoButton.setEnabled(undo.canRedo());
				}
			};
		}
		return undoListener;
	}
	
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			toolBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
			toolBar.add(getCopyButton());
			toolBar.add(getCutButton());
			toolBar.add(getPasteButton());
			toolBar.addSeparator();
			toolBar.add(getUndoButton());
			toolBar.add(getRedoButton());
			toolBar.addSeparator();
			toolBar.add(getRunButton());
		}
		return toolBar;
	}

	private JButton getCopyButton() {
		if (copyButton == null) {
			copyButton = new JButton();
			copyButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Copy16.gif")));
			copyButton.setToolTipText("Copy");
			// Toolbar buttons do not take focus when clicked, so the text pane keeps its selection
			// for the copy, cut, paste and run actions.
			copyButton.setRequestFocusEnabled(false);
			copyButton.setMargin(new Insets(0, 0, 0, 0));
			copyButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Equal selection start and end means nothing is selected, so the clipboard is
					// left unchanged.
					if (textPane.getSelectionStart() != textPane.getSelectionEnd()) {
						StringSelection contents = new StringSelection(textPane.getSelectedText());
						// The StringSelection serves as both the clipboard contents and its owner.
						Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
					}
				}
			});
		}
		return copyButton;
	}
	
	private JButton getCutButton() {
		if (cutButton == null) {
			cutButton = new JButton();
			cutButton.setMargin(new Insets(0, 0, 0, 0));
			cutButton.setToolTipText("Cut");
			cutButton.setRequestFocusEnabled(false);
			cutButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Cut16.gif")));
			cutButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (textPane.getSelectionStart() != textPane.getSelectionEnd()) {
						StringSelection contents = new StringSelection(textPane.getSelectedText());
						Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
						// Replacing the selection with null deletes it after the copy.
						textPane.replaceSelection(null);
					}
				}
			});
		}		
		return cutButton;
	}

	private JButton getPasteButton() {
		if (pasteButton == null) {
			pasteButton = new JButton();
			pasteButton.setMargin(new Insets(0, 0, 0, 0));
			pasteButton.setToolTipText("Paste");
			pasteButton.setRequestFocusEnabled(false);
			pasteButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Paste16.gif")));
			pasteButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					try {
						// Clipboard content that cannot be read as a string raises
						// UnsupportedFlavorException and is ignored, leaving the text unchanged. A
						// paste made while text is selected replaces that selection.
						if (clipboard.getContents(null) != null) {
							String pasteBuffer = clipboard.getContents(null).getTransferData(DataFlavor.stringFlavor).toString();
							textPane.replaceSelection(pasteBuffer);
						}
					} catch (IOException ex) {
					} catch (UnsupportedFlavorException ex) {
					}
				}
			});
		}
		return pasteButton;
	}

	private JButton getRunButton() {
		if (runButton == null) {
			runButton = new JButton();
			runButton.setMargin(new Insets(0, 0, 0, 0));
			runButton.setToolTipText("Run Selected Text");
			runButton.setRequestFocusEnabled(false);
			runButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/runbatch.gif")));				
			runButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					String cmd = textPane.getSelectedText();
					// With no selection the whole trimmed note is run, but only after the user
					// confirms. An empty note returns at once without asking.
					if (cmd == null) {
						cmd = textPane.getText().trim();
						if (cmd.length() == 0) {
							return;
						}
						if (JOptionPane.showConfirmDialog(thisdialog, "Run all text in this note as commands?", "Run Note", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
							return;
						}
					}
					// Skips a selection made only of whitespace; otherwise the CLI is focused and
					// receives the text as a command.
					if (cmd.trim().length() > 0) {
						mainFrame.controller.cli.grabFocus();
						mainFrame.controller.issueCLICommand(cmd);
					}
				}  
			});
		}
		return runButton;
	}

	private JButton getUndoButton() {
		if (undoButton == null) {
			undoButton = new JButton();
			undoButton.setMargin(new Insets(0, 0, 0, 0));
			undoButton.setEnabled(false);
			undoButton.setToolTipText("Undo");
			undoButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Undo16.gif")));
			undoButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Undo and redo can only be triggered while their buttons are enabled, and
					// these flags keep the buttons in step with canUndo and canRedo.
					undo.undo();
					undoButton.setEnabled(undo.canUndo());
					redoButton.setEnabled(undo.canRedo());
				}
			});
		}
		return undoButton;
	}

	private JButton getRedoButton() {
		if (redoButton == null) {
			redoButton = new JButton();
			redoButton.setMargin(new Insets(0, 0, 0, 0));
			redoButton.setEnabled(false);
			redoButton.setToolTipText("Redo");
			redoButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Redo16.gif")));
			redoButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					undo.redo();
					undoButton.setEnabled(undo.canUndo());
					redoButton.setEnabled(undo.canRedo());
				}
			});
		}
		return redoButton;
	}

}
