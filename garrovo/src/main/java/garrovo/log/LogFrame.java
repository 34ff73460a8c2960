/*
 * Implements a log viewer window with a tree of log files from a directory on the left and, on the
 * right, a card panel that shows a plain text log, an alarm viewer or a watch graph depending on
 * the file's suffix. getLogFiles scans the directory on a worker thread and builds the tree on the
 * event thread; a tree selection calls load, which decompresses .gz files to a temporary copy and
 * picks the viewer. Plain text logs are not loaded whole: view reads only the lines that fit in
 * the window from a RandomAccessFile, and a separate scroll bar's value is a byte offset into the
 * file. Selection, copy and search keep file byte offsets (textAreaMark, textAreaDot, searchStart,
 * searchEnd), which are mapped to text area offsets through visibleTop and rowStart. The shared
 * lock serialises load and view, which both use raf.
 */
package garrovo.log;

import garrovo.ArgRunnable;
import garrovo.GarroVo;
import garrovo.ClipboardMouseAdapter;
import garrovo.ClipboardPopup;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.Utils;
import garrovo.alarm.AlarmFilterProfile;
import garrovo.watch.WatchCommandDialog;
import garrovo.watch.WatchGraphPanel;

import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The main class for the CLI Log Viewer program.
 */

public class LogFrame extends javax.swing.JFrame implements TreeSelectionListener {
	/**
	 * Owning main window; null when started from main, in which case the constructor shows the
	 * folder chooser button and load hides the alarm filter controls.
	 */
	MainFrame mainFrame;
	/**
	 * Preference node for window geometry, fonts, the log directory, the save path and alarm
	 * profiles.
	 */
	Preferences prefs;
	/**
	 * Told when a watch file is opened and closed so it can feed the watch panel; may be null, and
	 * each use checks for that.
	 */
	LogManager logManager;
	/**
	 * Hidden root of the log tree; its children are the day nodes built by getLogFiles.
	 */
	DefaultMutableTreeNode top = new DefaultMutableTreeNode(new LogTreeLeaf(new Date()));
	DefaultTreeModel dtm = new DefaultTreeModel(top);
	String logdirname = null;
	/**
	 * Divider position remembered while the sidebar is hidden, so showing the sidebar again and
	 * saving preferences use the last visible position.
	 */
	int dividerloc = 100;
	/**
	 * File currently displayed; for a .gz file this is the decompressed temporary copy, so save
	 * and closeCurrentFile act on that copy.
	 */
	File currentFile = null;
	/**
	 * Absolute path of the last file passed to load (the original, not the temporary copy); load
	 * keeps the scroll offset when this same path is loaded again, and refresh reloads it.
	 */
	String lastFilename = null;
	/**
	 * Opened only for plain text logs and tracked by closed; view, copyText, search and the mouse
	 * handlers read from it by byte offset.
	 */
	RandomAccessFile raf;
	/**
	 * Number of whole text lines that fit in the visible scroll pane height; view reads this many
	 * lines and setByteMarks indexes byteMarks up to rows, so it must stay below 200.
	 */
	private int rows = 0;
	private boolean atBottom = false;
	/**
	 * When true, the next scroll bar adjustment event is ignored once and the flag is cleared;
	 * setByteMarks sets it only when it shows the scroll bar.
	 */
	private boolean isAdjusting = false;
	/**
	 * True while raf is not open; it starts true and only load clears it, after opening a plain
	 * text log.
	 */
	private boolean closed = true;
	/**
	 * Pixel height of one text line; getVisibleTextAreaRows divides the visible height by it.
	 */
	private int fontHeight = 10;
	/**
	 * True when currentFile is a temporary decompressed copy that closeCurrentFile deletes after
	 * closing raf.
	 */
	private boolean temporaryFile = false;
	private DefaultHighlighter highlighter;
	private DefaultHighlighter.DefaultHighlightPainter allMatchesHighlightPainter;
	private DefaultHighlighter.DefaultHighlightPainter currentMatchHighlightPainter;
	/**
	 * File offsets of the first byte shown in the text area and of the byte after the last line
	 * read; a text area offset plus visibleTop gives a file offset.
	 */
	private long visibleTop = 0;
	private long visibleBottom = 0;
	/**
	 * File offset of the current match and of its end (start plus search string length), or -1
	 * with no match; the next downward search starts at searchEnd + 1 and the next upward one at
	 * searchStart - 1.
	 */
	private long searchStart = -1;
	private long searchEnd = -1;
	/**
	 * Guards raf between load and view, so a load cannot close or replace the file while a view is
	 * reading it.
	 */
	private Object lock = new Object();
	/**
	 * Files passed to selectFiles while the tree was loading; getLogFiles selects them once the
	 * rebuild is done.
	 */
	private File[] preselectedFiles = null;
	/**
	 * Start offsets of the last rows lines of the file, filled backwards by setByteMarks, with
	 * byteMarks[rows] holding the file length and -1 in slots before the start of the file.
	 */
	private long[] byteMarks = new long[200];
	/**
	 * File offset of the start of each line currently shown, indexed by text area line;
	 * highlightSearchResults uses it to find the current match.
	 */
	private long[] rowStart = new long[200];
	/**
	 * Created on first use in load and then reused as cards of cardPanel.
	 */
	private AlarmViewerPanel alarmViewerPanel = null;
	private WatchGraphPanel watchViewerPanel = null;
	/**
	 * Selection ends kept as file offsets rather than text area offsets, so a selection can reach
	 * past the lines shown; copyText orders them and reads the bytes between from raf.
	 */
	private long textAreaMark = 0;
	private long textAreaDot = 0;

	/** Main method to create a Log Viewer window. */
	public static void main(String[] args) {
		// Installs the Plastic XP look and feel with popup drop shadows turned off; any failure is
		// ignored and the default look and feel stays.
		try {
			UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
			Options.setPopupDropShadowEnabled(false);
			UIManager.put("jgoodies.popupDropShadowEnabled", Boolean.FALSE);
		} catch (Exception e) {}

		// With no main frame, preferences or log manager the window runs on its own, using the
		// default preference node chosen in the constructor.
		new LogFrame(null, null, null).show();
	}

	/** Creates new form LogFrame, which is a Log Viewer frame. */
	public LogFrame(MainFrame mainFrame, Preferences prefs, LogManager logManager) {
		this.mainFrame = mainFrame;

		// A missing preference node falls back to the "logviewer" child of the package's user
		// node.
		if (prefs == null) {
			prefs = Preferences.userNodeForPackage(GarroVo.class);
			prefs = prefs.node("logviewer");
		}

		this.prefs = prefs;
		this.logManager = logManager;
		// initComponents must run first, since every step below configures components it creates.
		initComponents();

		// Only a standalone window enables and shows the folder chooser button, which
		// initComponents creates hidden and disabled.
		if (mainFrame == null) {
			chooseFolderButton.setEnabled(true);
			chooseFolderButton.setVisible(true);
		}

		alarmFilterComboBox.setRequestFocusEnabled(false);
		// Overrides the selected state set in initComponents, so searches start out
		// case-insensitive.
		caseSensitiveButton.setSelected(false);
		ImageIcon cornerIcon = new ImageIcon(getClass().getResource("/garrovo/images/Logviewer.gif"));
		setIconImage(cornerIcon.getImage());

		// Window size and position come from preferences, with defaults of 600 by 400 and a
		// position derived from the screen size; the divider defaults to 150.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = prefs.getInt("logviewerwidth", 600);
		int height = prefs.getInt("logviewerheight", 400);
		int locX = prefs.getInt("logviewerx", (screenSize.width - width) / 2);
		int locY = prefs.getInt("logviewery", (screenSize.width - height) / 2);
		dividerloc = prefs.getInt("logviewerdivider", 150);
		setBounds(locX, locY, width, height);
		splitPane.setDividerLocation(dividerloc);

		// Several nodes can be selected at once for copy, ZIP and delete.
		logTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		logTree.addTreeSelectionListener(this);
		logTree.setModel(dtm);
		logTree.setCellRenderer(new LogTreeRenderer());

		fileToolBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
		globalToolBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
		searchToolBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
		alarmToolBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
		watchToolBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
		// Only the toolbars for the loaded file type are shown; load switches them per file.
		alarmToolBar.setVisible(false);
		watchToolBar.setVisible(false);
		scrollBottomButton.setVisible(false);

		// Courier New is used when installed, otherwise the logical Monospaced font; a stored
		// clifontname or clifontsize overrides either.
		String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		String fontname = "Monospaced";
		int fontsize = 12;

		for (int i = 0; i < families.length; i++) {
			if (families[i].compareTo("Courier New") == 0) {
				fontname = "Courier New";
			}
		}

		fontname = prefs.get("clifontname", fontname);
		fontsize = prefs.getInt("clifontsize", fontsize);
		textArea.setFont(new Font(fontname, Font.PLAIN, fontsize));
		// fontHeight has to be set before getVisibleTextAreaRows divides by it.
		fontHeight = textArea.getFontMetrics(textArea.getFont()).getHeight();
		getVisibleTextAreaRows();

		// The text area holds only the visible lines, so the wheel moves the byte-offset scroll
		// bar directly: one notch moves by the number of characters shown, about one screenful of
		// bytes. With 30 lines of 80 characters that is about 2430 per notch; with an empty text
		// area the step is 256.
		scrollPane.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent evt) {
				int increment = textArea.getText().length();

				if (increment == 0) {
					increment = 256;
				}

				scrollBar.setValue(scrollBar.getValue() + (increment * evt.getWheelRotation()));
			}
		});

		ClipboardMouseAdapter clipboardmouseadapter = new ClipboardMouseAdapter(new ClipboardPopup() {
			protected void copy(ActionEvent evt) {
				copyButtonActionPerformed(evt);
			}
		});
		searchTextField.addMouseListener(clipboardmouseadapter);
		alarmSearchTextField.addMouseListener(clipboardmouseadapter);
		textArea.setBackground(Color.white);
		textArea.addMouseListener(clipboardmouseadapter);
		textArea.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Ctrl-A selects the whole file in file offsets (mark 0, dot at the file length)
				// instead of only the visible lines, so a following copy reads every byte from
				// raf.
				if (e.getKeyCode() == KeyEvent.VK_A
				    && (e.getModifiers() & KeyEvent.CTRL_MASK) != 0)
				{
					textAreaMark = 0;

					try {
						textAreaDot = raf.length();
					} catch (IOException exc) {}
				}

				// The test reads as VK_COPY, or Ctrl with C. Consuming the event keeps the text
				// area's own copy key binding from running, which would put only the visible lines
				// on the clipboard.
				if (textAreaMark != textAreaDot
				    && (e.getKeyCode() == KeyEvent.VK_COPY
				    || e.getKeyCode() == KeyEvent.VK_C
				    && (e.getModifiers() & KeyEvent.CTRL_MASK) != 0))
				{
					copyText();
					e.consume();
				}
			}
		});

		textArea.addMouseListener(new MouseAdapter() {
			// Right button presses, used for the clipboard popup, leave the selection alone. A
			// plain press sets the anchor textAreaMark; a Shift press sets textAreaDot instead and
			// keeps the earlier anchor. Both turn the caret offset into a file offset by adding
			// visibleTop.
			public void mousePressed(MouseEvent e) {
				if (e.getButton() != MouseEvent.BUTTON3) {
					if ((e.getModifiers() & MouseEvent.SHIFT_MASK) == 0) {
						textAreaMark = visibleTop + textArea.getCaret().getMark();
					} else {
						textAreaDot = visibleTop + textArea.getCaret().getMark();
					}
				}
			}

			// Releasing fixes the selection end from the caret's dot.
			public void mouseReleased(MouseEvent e) {
				if (e.getButton() != MouseEvent.BUTTON3) {
					textAreaDot = visibleTop + textArea.getCaret().getDot();
				}
			}
		});

		textArea.addMouseMotionListener(new MouseMotionAdapter() {
			// Dragging below the text area extends the dot past the visible text and scrolls down
			// by the same amount, using the pixel overshoot directly as a byte count: 20 pixels
			// below the edge puts the dot 20 bytes past visibleBottom and adds 20 to the scroll
			// bar value.
			public void mouseDragged(MouseEvent e) {
				if (e.getY() > textArea.getHeight()) {
					try {
						// Once the dot is at the file end and that end is already shown, dragging
						// further down changes nothing.
						if (textAreaDot == raf.length() && textAreaDot <= visibleBottom) {
							return; // no scrolling when past EOF
						}

						textAreaDot = visibleBottom + e.getY() - textArea.getHeight();

						if (textAreaDot > raf.length()) {
							textAreaDot = raf.length();
						}
					} catch (IOException exc) {}

					scrollBar.setValue(scrollBar.getValue() + e.getY() - textArea.getHeight());
				} else if (e.getY() < 0) {
					// Above the top edge, the negative y moves the dot back from visibleTop,
					// clamped at 0, and scrolls up by the same amount.
					textAreaDot = visibleTop + e.getY();

					if (textAreaDot < 0) {
						textAreaDot = 0;
					}

					scrollBar.setValue(scrollBar.getValue() + e.getY());
				} else {
					// Inside the area the dot follows the character under the pointer, clamped to
					// the file length.
					textAreaDot = visibleTop + textArea.viewToModel(new Point(e.getX(), e.getY()));

					try {
						if (textAreaDot >= raf.length()) {
							textAreaDot = raf.length(); // clamp the dot to the end of the file
						}
					} catch (IOException exc) {}
				}
			}
		});

		// One highlighter paints every match yellow and the current match green;
		// highlightSearchResults clears and repaints it on every view.
		highlighter = new DefaultHighlighter();
		allMatchesHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.yellow);
		currentMatchHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.green);
		textArea.setHighlighter(highlighter);
		// The default directory is Log under the working directory; when the stored directory is
		// missing the user is asked for one before the tree is built.
		logdirname = prefs.get("logfiledirectory", new File(MainOptions.workingDirectory, "Log").getAbsolutePath());

		if (!new File(logdirname).exists()) { // prompt user for a directory if the stored one doesn't exist
			chooseFolderButtonActionPerformed(null);
		}

		getLogFiles();
	}

	/**
	 * Copies the bytes between the two selection ends straight from the file, so the clipboard
	 * gets the whole selection even where it runs past the lines shown. The ends are ordered first
	 * because dragging upwards leaves the dot before the mark; the bytes become text in the
	 * platform default charset.
	 */
	private void copyText() {
		if (textAreaMark == textAreaDot) {
			return;
		}

		try {
			long start;
			long end;

			if (textAreaDot > textAreaMark) {
				start = textAreaMark;
				end = textAreaDot;
			} else {
				start = textAreaDot;
				end = textAreaMark;
			}

			byte[] buf = new byte[(int) (end - start)];
			raf.seek(start);
			raf.readFully(buf);
			StringSelection contents = new StringSelection(new String(buf));
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
		} catch (IOException exc) {}
	}

	/** Builds the tree of log files. Gets and displays the list of log files in the log directory. */
	public void getLogFiles() {
		// The progress bar stays visible while the tree is rebuilt; selectFiles checks it to
		// decide whether to defer a selection.
		loadingTreeProgressBar.setVisible(true);
		loadingTreeProgressBar.setIndeterminate(true);

		// Listing and sorting run on a worker thread named "Get Log Files"; every change to the
		// tree model is posted to the event thread with invokeLater.
		new Thread(new Runnable() {
			public void run() {
				LogTreeLeaf selectedLog = null;

				try {
					// The lead selection is remembered so the same log can be selected again after
					// the rebuild; with nothing selected the null path throws and selectedLog
					// stays null.
					selectedLog = (LogTreeLeaf) ((DefaultMutableTreeNode) logTree.getLeadSelectionPath().getLastPathComponent()).getUserObject();
				} catch (NullPointerException e) {}

				// Clearing is queued before the rebuild task posted later from this thread, so it
				// runs first.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						top.removeAllChildren();
						dtm.nodeStructureChanged(top);
					}
				});
				// The directory is read from preferences on every call, so a folder just chosen
				// with the folder button takes effect.
				logdirname = prefs.get("logfiledirectory", new File(MainOptions.workingDirectory, "Log").getAbsolutePath());
				File logdir = new File(logdirname);

				if (!logdir.exists() || !logdir.isDirectory()) {
					return;
				}

				Vector leaves = new Vector();
				File[] files = logdir.listFiles();

				for (int i = 0; i < files.length; i++) {
					// A file is listed when it ends in .log, .ala, .spt or .wat, plain or with
					// .gz, or when its name has more than four dot-separated fields and the fourth
					// is USER or TRACE; for example a.b.c.USER.d splits into five fields with USER
					// at index 3.
					String[] filenamefields = files[i].getName().split("\\.");

					if (files[i].getName().endsWith(".log")
					    || files[i].getName().endsWith(".log.gz")
					    || files[i].getName().endsWith(".ala")
					    || files[i].getName().endsWith(".ala.gz")
					    || files[i].getName().endsWith(".spt")
					    || files[i].getName().endsWith(".spt.gz")
					    || files[i].getName().endsWith(".wat")
					    || files[i].getName().endsWith(".wat.gz")
					    || filenamefields.length > 4 && filenamefields[3].equals("USER")
					    || filenamefields.length > 4 && filenamefields[3].equals("TRACE"))
					{
						leaves.add(new LogTreeLeaf(files[i]));
					}
				}

				// Sorting uses LogTreeLeaf's natural order. Below, a new day node is started
				// whenever a leaf's day differs from the previous leaf's, so one day gets a single
				// node only when the sort keeps its leaves together.
				Collections.sort(leaves);

				// ArgRunnable carries the sorted leaves and the remembered selection into the
				// event-thread task, read back through getObject as a two-element array.
				SwingUtilities.invokeLater(new ArgRunnable(new Object[] {leaves, selectedLog}) {
					public void run() {
						Object[] a = (Object[]) getObject();
						Vector leaves = (Vector) a[0];
						LogTreeLeaf selectedLog = (LogTreeLeaf) a[1];
						LogTreeLeaf leaf;
						int len = leaves.size();
						long day = -1;
						DefaultMutableTreeNode daynode = null;
						DefaultMutableTreeNode fullLogNode = null;

						// First pass: day nodes and top-level leaves. Types 0, 1, 7 and type 4
						// with file index 0 go straight under the current day node; every other
						// type waits for the second pass.
						for (int i = 0; i < len; i++) { // build the tree with the leaves vector
							leaf = (LogTreeLeaf) leaves.get(i);

							if (leaf.getDay() != day) {
								fullLogNode = null;
								daynode = new DefaultMutableTreeNode(new LogTreeLeaf(leaf.date));
								dtm.insertNodeInto(daynode, top, top.getChildCount());
								day = leaf.getDay();
							}

							switch (leaf.type) {
								case 0:
									dtm.insertNodeInto(new DefaultMutableTreeNode(leaf), daynode, daynode.getChildCount());

									break;
								case 1:
									fullLogNode = new DefaultMutableTreeNode(leaf);
									dtm.insertNodeInto(fullLogNode, daynode, daynode.getChildCount());

									break;
								case 4:
									if (leaf.fileindex == 0) {
										fullLogNode = new DefaultMutableTreeNode(leaf);
										dtm.insertNodeInto(fullLogNode, daynode, daynode.getChildCount());
									}

									break;
								case 7:
									fullLogNode = new DefaultMutableTreeNode(leaf);
									dtm.insertNodeInto(fullLogNode, daynode, daynode.getChildCount());

									break;
								default:
									break;
							}
						}

						DefaultMutableTreeNode fulllognode = null;
						LogTreeLeaf templeaf = null;

						// Second pass: types 2, 5, 6, 8, 9 and type 4 with a non-zero file index
						// go under the first node, in depth-first order, whose leaf contains them
						// by LogTreeLeaf.contains. templeaf and fulllognode keep the last
						// container found, so consecutive leaves of one container skip the tree
						// walk.
						for (int i = 0; i < len; i++) { // second pass to add child files
							leaf = (LogTreeLeaf) leaves.get(i);

							if (leaf.type == 2
							    || leaf.type == 5
							    || leaf.type == 6
							    || leaf.type == 8
							    || leaf.type == 9
							    || leaf.type == 4 && leaf.fileindex != 0)
							{
								if (templeaf == null || !templeaf.contains(leaf)) {
									DefaultMutableTreeNode datenode = null;
									fulllognode = null;

									// While walking, a type 3 node with the same date is kept as
									// the fallback parent.
									Enumeration e = top.depthFirstEnumeration();

									while (e.hasMoreElements()) {
										DefaultMutableTreeNode tempnode = (DefaultMutableTreeNode) e.nextElement();
										templeaf = (LogTreeLeaf) tempnode.getUserObject();

										if (templeaf.contains(leaf)) {
											fulllognode = tempnode;
											fulllognode.add(new DefaultMutableTreeNode(leaf));

											break;
										} else {
											if (templeaf.type == 3 && templeaf.date.equals(leaf.date)) { // date node of the same day
												datenode = tempnode;
											}
										}
									}

									// A leaf with no container goes under its day node.
									if (datenode != null) {
										datenode.add(new DefaultMutableTreeNode(leaf));
									}
								} else {
									fulllognode.add(new DefaultMutableTreeNode(leaf));
								}
							}
						}

						// nodeStructureChanged is fired before the reselection below, so the tree
						// repaints once with all the nodes added through add().
						dtm.nodeStructureChanged(top);

						// Reselects the node whose leaf equals the one selected before the
						// rebuild; a null selectedLog matches nothing.
						Enumeration e = top.preorderEnumeration();

						while (e.hasMoreElements()) {
							DefaultMutableTreeNode tempnode = (DefaultMutableTreeNode) e.nextElement();
							Object o = tempnode.getUserObject();

							if (o.equals(selectedLog)) {
								TreePath selectedpath = new TreePath(tempnode.getPath());
								logTree.setSelectionPath(selectedpath);

								break;
							}
						}

						// The progress bar is hidden in a later event, so the selectFiles call
						// below still sees it visible: it stores the files in preselectedFiles
						// again and clears them only when a matching node gets selected.
						SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								loadingTreeProgressBar.setVisible(false);
								loadingTreeProgressBar.setIndeterminate(false);
							}
						});

						File[] tempfiles = preselectedFiles;

						if (tempfiles != null) {
							selectFiles(tempfiles);
						}
					}
				});
			}
		}, "Get Log Files").start();
	}

	/** Responds to tree selection events.  Shows the contents of the selected file in the text area. */
	public void valueChanged(TreeSelectionEvent evt) {
		// A leaf without a filename only clears the text and sets the title; type 3 leaves also
		// disable the ZIP button.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) evt.getPath().getLastPathComponent();
		deleteButton.setEnabled(node != null);

		if (node == null) {
			setTitle("Log Viewer");
			return;
		}

		textArea.replaceRange("", 0, textArea.getDocument().getLength());
		LogTreeLeaf leaf = (LogTreeLeaf) node.getUserObject();
		setTitle("Log Viewer: " + leaf.toString());
		zipButton.setEnabled(leaf.type != 3);

		if (logdirname != null && leaf.filename != null) {
			// The file is found by the leaf's filename inside the current log directory.
			load(new File(logdirname, ((LogTreeLeaf) node.getUserObject()).filename));
		}
	}

	/** Loads the file and shows it in the viewer that matches its type. */
	public void load(File f) {
		synchronized (lock) { // other methods have to wait for access to the raf
			// Closing first releases the previous raf and deletes a previous temporary copy before
			// currentFile is replaced.
			closeCurrentFile();
			currentFile = f;
			int scrollpos = 0;

			// Reloading the same path, as refresh does, keeps the current scroll offset for the
			// text view; any other file opens at offset 0.
			if (lastFilename != null && f.getAbsolutePath().equals(lastFilename)) {
				scrollpos = scrollBar.getValue();
			}

			lastFilename = f.getAbsolutePath();
			textArea.replaceRange("", 0, textArea.getDocument().getLength());
			temporaryFile = false;

			try {
				// The temporary copy keeps the inner suffix (.ala, .wat, otherwise .txt) because
				// the branches below choose the viewer from currentFile's name. The copy is marked
				// for deletion at exit and flagged by temporaryFile.
				if (currentFile.getName().endsWith(".gz")) { // it's a GZIP file - uncompress into a temporary file
					byte[] data = new byte[4096];
					File tempFile;

					if (currentFile.getName().endsWith(".ala.gz")) {
						tempFile = File.createTempFile("clilogfile", ".ala");
					} else if (currentFile.getName().endsWith(".wat.gz")) {
						tempFile = File.createTempFile("clilogfile", ".wat");
					} else {
						tempFile = File.createTempFile("clilogfile", ".txt");
					}

					tempFile.deleteOnExit();
					GZIPInputStream gin = new GZIPInputStream(new FileInputStream(f));
					FileOutputStream fout = new FileOutputStream(tempFile);
					int count;

					while ((count = gin.read(data)) != -1) {
						fout.write(data, 0, count);
					}

					gin.close();
					fout.flush();
					fout.close();
					currentFile = tempFile;
					temporaryFile = true;
				}

				// The detail field is hidden here and shown again only for watch files that carry
				// watch commands.
				detailTextField.setVisible(false);

				if (currentFile.getName().endsWith(".ala")) { // an alarm log - open in alarm viewer
					searchToolBar.setVisible(false);

					if (alarmFilterComboBox.getItemCount() == 0) { // only load once, as required
						loadAlarmFilters();
					}

					alarmToolBar.setVisible(true);

					if (mainFrame == null) { // running without a main frame
						alarmFilterButton.setVisible(false);
						alarmFilterButton.setEnabled(false);
						alarmFilterComboBox.setVisible(false);
						alarmFilterComboBox.setEnabled(false);
					}

					watchToolBar.setVisible(false);
					copyButton.setVisible(false);
					scrollBottomButton.setVisible(true);

					if (alarmViewerPanel == null) { // don't load the view until needed
						alarmViewerPanel = new AlarmViewerPanel(this);
						alarmViewerPanel.loadPreferences(prefs);
						cardPanel.add(alarmViewerPanel, "alarms");
					}

					// The status label shows Active Alarm Mode or Log Mode from the alarm panel's
					// current filter profile before the alarm card is shown and the file is read.
					updateAlarmMode();
					((CardLayout) cardPanel.getLayout()).show(cardPanel, "alarms");
					alarmViewerPanel.detectRowCount();
					alarmViewerPanel.load(currentFile, false);
				} else if (currentFile.getName().endsWith(".wat")) {
					searchToolBar.setVisible(false);
					alarmToolBar.setVisible(false);
					watchToolBar.setVisible(true);
					scrollBottomButton.setVisible(false);
					copyButton.setVisible(false);
					searchStatusLabel.setText("");

					if (watchViewerPanel == null) { // load watch view on demand
						watchViewerPanel = new WatchGraphPanel(this, prefs);
						cardPanel.add(watchViewerPanel, "watch");
					} else {
						watchViewerPanel.clearGraph();
					}

					((CardLayout) cardPanel.getLayout()).show(cardPanel, "watch");
					watchViewerPanel.load(currentFile);
					if (logManager != null) {
						logManager.observeLogFile(currentFile, watchViewerPanel); // inform LogManager that we care about this log
					}

					// Watch commands from the file are joined with "; " into the read-only detail
					// field; commands A, B and C show as "A; B; C".
					if (watchViewerPanel.watchCommands != null && watchViewerPanel.watchCommands.size() > 0) { // watch commands to display at top
						String watchcommands = watchViewerPanel.watchCommands.get(0).toString();

						for (int i = 1; i < watchViewerPanel.watchCommands.size(); i++) {
							watchcommands += "; " + watchViewerPanel.watchCommands.get(i);
						}

						detailTextField.setText(watchcommands);
						detailTextField.setVisible(true);
						detailTextField.setBackground(Color.white);
					}
				} else { // plain log file, not alarm or watch - use the text area
					((CardLayout) cardPanel.getLayout()).show(cardPanel, "text");
					searchToolBar.setVisible(true);
					alarmToolBar.setVisible(false);
					watchToolBar.setVisible(false);
					searchStatusLabel.setText("");
					scrollBottomButton.setVisible(false);
					copyButton.setVisible(true);
					// Only this branch opens raf and clears closed, so view works only for plain
					// text logs.
					raf = new RandomAccessFile(currentFile, "r");
					closed = false;
					scrollBar.setMinimum(0);
					// setByteMarks may set isAdjusting, so the adjustment event fired by
					// setMaximum or setValue is swallowed and view is called directly at the end
					// instead. The search and selection offsets of the previous file are reset
					// first.
					setByteMarks();
					scrollBar.setMaximum((int) raf.length());
					scrollBar.setValue(scrollpos);
					searchEnd = -1;
					searchStart = -1;
					textAreaDot = 0;
					textAreaMark = 0;
					visibleBottom = 0;
					visibleTop = 0;
					view(scrollpos);
				}
			} catch (IOException e) {
				// An IOException without a message gets a generic text that names the file.
				String message = e.getMessage();

				if (message == null) {
					message = "Failed to load file\n" + f;
				}

				JOptionPane.showMessageDialog(this, message, "Log File", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Both panels, when created, are told to close what they show, and watch observation stops,
	 * whichever viewer was active. The raf part runs only while a plain text log is open, so a
	 * temporary copy of a .ala.gz or .wat.gz file is left for deleteOnExit.
	 */
	private void closeCurrentFile() {
		if (alarmViewerPanel != null) {
			alarmViewerPanel.closeCurrentFile();
		}

		if (watchViewerPanel != null) {
			watchViewerPanel.close();
		}

		if (currentFile != null && watchViewerPanel != null && logManager != null) {
			logManager.stopObservingLogFile(currentFile, watchViewerPanel);
		}

		if (currentFile == null || closed) {
			return;
		}

		try {
			raf.close();
			closed = true;

			if (temporaryFile) {
				currentFile.delete(); // we have ownership of temp files so OK to delete them
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getVisibleTextAreaRows() {
		// Counts whole lines only: a 400 pixel view with a 15 pixel line height gives 26 rows.
		rows = scrollPane.getVisibleRect().height / fontHeight;
	}

	private void setByteMarks() throws IOException {
		// Scans backwards one byte at a time from the file end and records the offset just after
		// each newline, filling byteMarks from index rows - 1 down to 0, with -1 for slots before
		// the file start. For "a\nbb\nc" (6 bytes) and rows 2: byteMarks[2] is 6, the newline at 4
		// gives byteMarks[1] = 5 and the one at 1 gives byteMarks[0] = 2. The read at offset 6
		// returns -1 and is skipped like any non-newline byte.
		if (closed) {
			return;
		}

		int i = rows - 1;
		long pos = raf.length();
		byteMarks[rows] = pos;
		int c = ' ';

		while (i >= 0) {
			if (pos >= 0) {
				raf.seek(pos);
				c = raf.read();

				if (c == '\n') {
					byteMarks[i--] = raf.getFilePointer();
				}
			} else {
				byteMarks[i--] = -1;
			}

			pos--;
		}

		isAdjusting = false;

		// byteMarks[0] of -1 means the file has fewer than rows newlines, so the scroll bar is
		// hidden; otherwise it is shown and isAdjusting swallows the next adjustment event.
		if (byteMarks[0] != -1) {
			isAdjusting = true;
			scrollBar.setVisible(true);
		} else {
			scrollBar.setVisible(false);
		}
	}

	/** Shows the visible portion of the currently selected file.
	 * Updates the position of the scrollbar and determines whether a search result should be highlighted. */
	public void view(long row) {
		synchronized (lock) { // don't allow file operations on a deleted file
			try {
				if (closed) {
					return;
				}

				// row is a byte offset taken from the scroll bar, not a line number; negative
				// offsets are clamped to the file start.
				if (row < 0) {
					row = 0;
				}

				raf.seek(row);

				if (byteMarks[0] <= raf.getFilePointer()) {
					atBottom = true;
				} else {
					atBottom = false;
				}

				if (row != 0) { // then we've got a partial line
					// For example view(3) on "a\nbb\nc" seeks into "bb", discards the "b" up to
					// the newline and starts the display at offset 5.
					raf.readLine(); // so read to the end and discard
				}

				visibleTop = raf.getFilePointer();
				textArea.setText("");
				String line = "";

				// Each line's start offset goes into rowStart before it is read. readLine drops
				// the line terminator and reads one character per byte, and one '\n' is appended
				// between lines, so with single-newline endings a text area offset plus visibleTop
				// equals the file offset.
				for (int i = 0; i < rows; i++) {
					rowStart[i] = raf.getFilePointer();
					line = raf.readLine();
					visibleBottom = raf.getFilePointer();

					// At end of file the scroll bar values below are not updated; the method
					// highlights and returns.
					if (line == null) {
						highlightSearchResults();

						return; // end of file
					}

					int length = textArea.getText().length();
					textArea.append(line);

					if (i != rows - 1) {
						textArea.append("\n");
					}

					textArea.setCaretPosition(length);
				}

				scrollPane.getHorizontalScrollBar().setValue(0);
				// The scroll bar value is the requested offset, the extent is the bytes shown and
				// the maximum is the file length. The block increment is one screenful of
				// characters and the unit increment about an eleventh of it: with 2200 characters
				// shown they are 2200 and 200.
				scrollBar.setValues((int) row, (int) (visibleBottom - visibleTop), 0, (int) raf.length());
				scrollBar.setBlockIncrement(textArea.getText().length());
				scrollBar.setUnitIncrement(textArea.getText().length() / 11);
			} catch (Exception e) {
				e.printStackTrace();
			}

			highlightSearchResults();
		}
	}

	/** Rebuild the tree with a list of log files and reload the current file. */
	public void refresh() {
		// getLogFiles returns at once and builds the tree on another thread, so the file is
		// reloaded before the rebuild has finished.
		getLogFiles();

		if (lastFilename != null) {
			load(new File(lastFilename));
		}
	}

	/** Searches up or down the currently open file in the direction specified by DOWN and UP constants
	 * looking for the next occurrence of the search string. */
	public void search(int direction) {
		searchStatusLabel.setText("");

		// Nothing is searched before a plain text log has been opened.
		if (raf == null) {
			return;
		}

		boolean searchCaseSensitive = caseSensitiveButton.isSelected();
		String searchString = searchTextField.getText();

		int blocksize = 4096; // total block size to read from the raf at a time
		if (searchString.length() * 2 > blocksize) {
			blocksize = searchString.length() * 2; // needs to be bigger for long search strings
		}
		int searchIncrement = blocksize - searchString.length(); // amount to move forward each time so blocks overlap by the search string length
		// A downward search starts one byte after searchEnd, or at 0 for the first search since
		// searchEnd is -1. For a 5-character string blocks are 4096 bytes and each step is 4091,
		// so consecutive downward blocks share 5 bytes; a 3000-character string gets 6000-byte
		// blocks with 3000-byte steps.
		long pos = searchEnd + 1;

		// An upward search starts one byte before the current match; the first upward search
		// starts at 0, which the loop below treats as the top and wraps to the last block.
		if (direction == UP) { // going up in the file
			pos = 0;

			if (searchStart != -1) { // not the first search
				pos = searchStart - 1;
			}
		}

		long initialPosition = pos;
		long lastPos = pos;

		// A case-insensitive search lowercases both the pattern and each block read.
		if (!searchCaseSensitive) {
			searchString = searchString.toLowerCase();
		}

		byte[] buf = new byte[blocksize];
		String bufstring = "";
		int bufindex = -1;
		boolean looped = false;
		int startofline = 0;
		boolean found = false;
		boolean notfound = false;

		try {
			while (!found && !notfound) { // repeat searches until we find a match, or give up on an unmatched search
				int readlength = blocksize;

				if (direction == UP) { // need to make sure we don't read off the ends of the raf
					if (pos == 0) { // we've already reached the top, jump back to the bottom
						// Wrapping puts pos at the last searchIncrement bytes of the file; if that
						// lies above the start point, pos moves just past the start point and the
						// read is shortened to end at the file end. lastPos marks where the upward
						// scan must stop.
						pos = raf.length() - searchIncrement;
						looped = true;
						searchStatusLabel.setText("Search wrapped.");

						if (pos < initialPosition) {
							pos = initialPosition + 1;
							readlength = (int) (raf.length() - pos);
						}

						lastPos = pos + 1;
					} else {
						pos -= searchIncrement; // usual case - go up one block
					}

					if (pos < 0) {
						pos = 0;
					}

					// After wrapping, reaching the start point or failing to move ends the search
					// without a match.
					if (looped && (pos <= initialPosition || pos == lastPos)) { // stop searching
						notfound = true;
					}

					if (pos + readlength > lastPos && !looped) {
						readlength = (int) (lastPos - pos); // don't re-read previously searched areas
					}
				}

				if (!notfound) {
					// lastPos records this block's start so the next upward block can stop short
					// of it.
					lastPos = pos;
					raf.seek(pos);
					int readcount = raf.read(buf, 0, readlength);

					// A read at EOF when searching down wraps to offset 0 once and carries on. When
					// searching up, or at EOF again after wrapping, it ends the search.
					if (readcount == -1) { // end of file
						if (direction == DOWN && !looped) {
							searchStatusLabel.setText("Search wrapped.");
							looped = true;
							pos = 0;
						} else {
							notfound = true;
						}
					} else {
						// Only the bytes returned by this read are turned into a string.
						bufstring = new String(buf, 0, readcount);

						if (!searchCaseSensitive) {
							bufstring = bufstring.toLowerCase();
						}

						if (direction == DOWN) {
							// indexOf takes the first match in the block, the nearest one below
							// pos. startofline is one byte before the newline preceding the match,
							// and view discards the partial line from there, so the match's line
							// becomes the top row: for a newline at offset 100, startofline is 99
							// and the display starts at 101.
							bufindex = bufstring.indexOf(searchString);

							if (bufindex != -1) {
								found = true;
								searchStart = pos + bufindex;
								searchEnd = searchStart + searchString.length();
								startofline = (int) (pos + bufstring.lastIndexOf("\n", bufindex)) - 1;

								// searchEnd + 1 equal to the start point means the search came
								// round to the match it started from.
								if (searchEnd + 1 == initialPosition) {
									searchStatusLabel.setText("No more matches.");
								}
							}

							// After wrapping, a block starting at or past the start point ends the
							// search.
							if (looped && pos >= initialPosition) {
								notfound = true;
							}

							pos += searchIncrement;
						} else { // UP
							// lastIndexOf takes the last match in the block, the nearest one
							// above. startofline goes 200 bytes further back than in the downward
							// case, so some text above the match line is shown as well.
							bufindex = bufstring.lastIndexOf(searchString);

							if (bufindex != -1) {
								found = true;
								searchStart = pos + bufindex;
								searchEnd = searchStart + searchString.length();
								startofline = (int) (pos + bufstring.lastIndexOf("\n", bufindex)) - 200;

								// searchStart - 1 equal to the start point means the same match
								// was found again.
								if (searchStart - 1 == initialPosition) {
									searchStatusLabel.setText("No more matches.");
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {}

		if (found) {
			// The view scrolls only when the match lies outside the lines shown; setting the
			// scroll bar fires its adjustment listener, which calls view.
			if (searchEnd < visibleTop || searchStart > visibleBottom) { // not currently visible
				if (startofline < 0) {
					startofline = 0;
				}

				scrollBar.setValue(startofline);
			}
		} else {
			// Without a match the stored positions are cleared, so the next search starts again
			// from offset 0 downwards or wraps from the end upwards.
			searchEnd = -1;
			searchStart = -1;
			searchStatusLabel.setText("Not found");
		}

		highlightSearchResults();
	}

	/** Resets the color of all search result highlights in the text area for the currently visible text. */
	public void highlightSearchResults() {
		// removeAllHighlights also drops the selection highlight, since the caret paints the
		// selection through the same highlighter; the caret is restored from textAreaMark and
		// textAreaDot at the end.
		highlighter.removeAllHighlights();
		String searchString = searchTextField.getText();

		if (searchString.length() > 0) {
			boolean searchCaseSensitive = caseSensitiveButton.isSelected();
			Document doc = textArea.getDocument();
			Element rootElement = doc.getDefaultRootElement();
			int characterOffset = -1;
			int foundPosition = -1;

			if (!searchCaseSensitive) {
				searchString = searchString.toLowerCase();
			}

			// Each line element is searched on its own, restarting one character after each hit,
			// so overlapping matches are all marked: "aa" in "aaa" is highlighted at 0 and 1.
			// characterOffset goes back to -1 when a line has no more matches, so the next line is
			// searched from its beginning.
			for (int i = 0; i < rootElement.getElementCount(); i++) {
				Element element = rootElement.getElement(i);

				try {
					int startoffset = element.getStartOffset();
					String line = doc.getText(startoffset, element.getEndOffset() - startoffset);

					if (!searchCaseSensitive) {
						line = line.toLowerCase();
					}

					foundPosition = 0;

					while (foundPosition != -1) {
						if (characterOffset != -1) {
							foundPosition = line.indexOf(searchString, characterOffset + 1);
						} else {
							foundPosition = line.indexOf(searchString);
						}

						if (foundPosition != -1) {
							DefaultHighlighter.DefaultHighlightPainter painter;

							// rowStart[i] plus the position within the line gives the match's file
							// offset; the one equal to searchStart is the current match.
							if (rowStart[i] + foundPosition != searchStart) { // not currently active
								painter = allMatchesHighlightPainter;
							} else {
								painter = currentMatchHighlightPainter;
							}

							highlighter.addHighlight(startoffset + foundPosition, startoffset + foundPosition + searchString.length(), painter);
							characterOffset = foundPosition;
						} else {
							characterOffset = -1;
						}
					}
				} catch (BadLocationException exc) {}
			}
		}

		// The selection is rebuilt in text area coordinates: each end has visibleTop subtracted
		// and is clamped to the shown text, so a selection running off screen is drawn up to the
		// edge.
		if (textAreaMark < visibleTop) {
			textArea.setCaretPosition(0);
		} else if (textAreaMark - visibleTop > textArea.getDocument().getLength()) {
			textArea.setCaretPosition(textArea.getDocument().getLength());
		} else {
			textArea.setCaretPosition((int) (textAreaMark - visibleTop));
		}

		if (textAreaDot < visibleTop) {
			textArea.moveCaretPosition(0);
		} else if (textAreaDot - visibleTop > textArea.getDocument().getLength()) {
			textArea.moveCaretPosition(textArea.getDocument().getLength());
		} else {
			textArea.moveCaretPosition((int) (textAreaDot - visibleTop));
		}
	}

	/** Sets whether the Alarm Viewer should scroll to new alarms. */
	public void setScrollToBottom(boolean b) {
		// setSelected fires no action event, so scrollBottomButtonActionPerformed does not run
		// here.
		scrollBottomButton.setSelected(b);
	}

	/** Selects the AlarmFilterProfile in the Alarm Filter combo box, adding it first if it isn't in the list. */
	public void setAlarmFilter(AlarmFilterProfile afp) {
		// Matching uses equals, so an equal profile already in the list is not added twice. The
		// handler is then called directly, so the filter is applied even when the selected item
		// did not change.
		if (afp != null) {
			int count = alarmFilterComboBox.getItemCount();
			boolean found = false;

			for (int i = 0; i < count; i++) {
				if (alarmFilterComboBox.getItemAt(i).equals(afp)) {
					// found an AlarmFilterProfile instance in the ComboBox that is equal to afp when compared
					found = true;

					break;
				}
			}

			if (!found) {
				alarmFilterComboBox.addItem(afp);
			}
		}

		alarmFilterComboBox.setSelectedItem(afp);
		alarmFilterComboBoxActionPerformed(null);
	}

	/** Loads the alarm filters into the alarm filter combo box. */
	public void loadAlarmFilters() {
		// The two built-in profiles come first and are not sorted; the stored ones follow in their
		// natural order.
		alarmFilterComboBox.removeAllItems();
		alarmFilterComboBox.addItem(new AlarmFilterProfile("All Alarms", null, 0, null, true));
		alarmFilterComboBox.addItem(new AlarmFilterProfile("All Active Alarms", null, 1, null, true));
		// Each child of "alarmprofiles" is one profile; missing keys give an empty name, type and
		// direction 0 and every severity enabled.
		Preferences profilesNode = prefs.node("alarmprofiles");

		try {
			Vector filters = new Vector();
			String[] profiles = profilesNode.childrenNames();

			for (int i = 0; i < profiles.length; i++) {
				Preferences profileNode = profilesNode.node(profiles[i]);
				AlarmFilterProfile loadprofile = new AlarmFilterProfile();
				loadprofile.name = profileNode.get("name", "");
				loadprofile.type = profileNode.getInt("type", 0);
				loadprofile.direction = profileNode.getInt("direction", 0);
				// Severity flags sit at fixed indexes: info 0, minor 1, major 2, critical 3, clear
				// 4.
				loadprofile.severity = new boolean[] {true, true, true, true, true};
				loadprofile.severity[3] = profileNode.getBoolean("critical", true);
				loadprofile.severity[2] = profileNode.getBoolean("major", true);
				loadprofile.severity[1] = profileNode.getBoolean("minor", true);
				loadprofile.severity[0] = profileNode.getBoolean("info", true);
				loadprofile.severity[4] = profileNode.getBoolean("clear", true);
				Preferences nodelistNode = profileNode.node("nodes");
				String[] nodes = nodelistNode.childrenNames();
				Vector nodelist = new Vector();

				// Node names come from the "name" key of each child of "nodes"; with no children
				// selectedNodes keeps its default.
				for (int j = 0; j < nodes.length; j++) {
					Preferences node = nodelistNode.node(nodes[j]);
					nodelist.add(node.get("name", ""));
				}

				if (nodelist.size() > 0) {
					loadprofile.selectedNodes = (String[]) nodelist.toArray(new String[0]);
				}

				filters.add(loadprofile);
			}

			Collections.sort(filters);

			for (int i = 0; i < filters.size(); i++) {
				alarmFilterComboBox.addItem(filters.get(i));
			}
		} catch (BackingStoreException e) {}
	}

	// updates the status of the alarm viewer panel when applying and removing filter profiles
	private void updateAlarmMode() {
		// Standalone windows leave the status label unchanged.
		if (mainFrame != null) {
			if (alarmViewerPanel.alarmFilterProfile != null && alarmViewerPanel.alarmFilterProfile.type == 1) {
				searchStatusLabel.setText("Active Alarm Mode");
			} else {
				searchStatusLabel.setText("Log Mode");
			}
		}
	}

	/** Select these files in the Log Viewer tree.  The Log Viewer will not select any node that is not currently being displayed
	    in the tree.  If the log list in the Log Viewer is currently in the process of building, then the files will be selected
	    again as soon as the log list has been completely built.  Files that cannot be found are silently ignored. */
	public void selectFiles(File[] files) {
		// While the tree is loading, the files are kept for getLogFiles to apply once it is built;
		// the search below still runs on the current tree.
		if (loadingTreeProgressBar.isVisible()) { // list is loading, save for later processing
			preselectedFiles = files;
		}

		logTree.clearSelection();

		// Every node is compared by its File with equals; each match is added to the selection and
		// expanded, and any match clears preselectedFiles.
		Enumeration e = top.depthFirstEnumeration();

		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			LogTreeLeaf leaf = (LogTreeLeaf) node.getUserObject();

			for (int i = 0; i < files.length; i++) {
				if (leaf.file != null && leaf.file.equals(files[i])) {
					TreePath path = new TreePath(node.getPath());
					logTree.addSelectionPath(path);
					logTree.expandPath(path); // ensure selected files are not hidden
					preselectedFiles = null;
				}
			}
		}
	}

	/** Shows or hides the sidebar. */
	public void setSidebarOpened(boolean b) {
		// setSelected fires no action event, so the handler is called directly to show or hide the
		// panel.
		sidebarButton.setSelected(b);
		sidebarButtonActionPerformed(null);
	}

	/* This method is called from within the constructor to initialize the form. */
	private void initComponents() {
		// Builds a toolbar row on top and a split pane with the log tree and its loading bar on
		// the left and a card panel on the right holding the text view as card "text"; load adds
		// the "alarms" and "watch" cards later.
		sidebarButtonGroup = new ButtonGroup();
		treePopupMenu = new JPopupMenu();
		saveAsMenuItem = new JMenuItem();
		copyMenuItem = new JMenuItem();
		zipMenuItem = new JMenuItem();
		jSeparator2 = new JSeparator();
		deleteMenuItem = new JMenuItem();
		jPanel1 = new JPanel();
		jPanel4 = new JPanel();
		toolbarPanel = new JPanel();
		fileToolBar = new JToolBar();
		sidebarButton = new JToggleButton();
		scrollBottomButton = new JToggleButton();
		refreshButton = new JButton();
		chooseFolderButton = new JButton();
		openButton = new JButton();
		saveButton = new JButton();
		zipButton = new JButton();
		deleteButton = new JButton();
		copyButton = new JButton();
		globalToolBar = new JToolBar();
		uploadButton = new JButton();
		alarmToolBar = new JToolBar();
		alarmSearchLabel = new JLabel();
		alarmSearchTextField = new JTextField();
		alarmSearchButton = new JButton();
		alarmFilterButton = new JButton();
		alarmFilterComboBox = new JComboBox<>();
		watchToolBar = new JToolBar();
		watchCommandButton = new JButton();
		watchModeComboBox = new JComboBox<>();
		searchToolBar = new JToolBar();
		searchLabel = new JLabel();
		searchTextField = new JTextField();
		searchDownButton = new JButton();
		searchUpButton = new JButton();
		caseSensitiveButton = new JToggleButton();
		jSeparator1 = new JSeparator();
		searchStatusLabel = new JLabel();
		detailTextField = new JTextField();
		splitPane = new JSplitPane();
		jPanel2 = new JPanel();
		loadingTreeProgressBar = new JProgressBar();
		loadingTreeProgressBar.setVisible(false);
		logScrollPane = new JScrollPane();
		logTree = new LogTree(this);
		viewerPanel = new JPanel();
		cardPanel = new JPanel();
		textPanel = new JPanel();
		scrollPane = new JScrollPane();
		textArea = new JTextArea();
		scrollBar = new JScrollBar();
		// The Ctrl-S and Delete accelerators shown on these items match the keys handled in
		// logTreeKeyPressed.
		saveAsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
		saveAsMenuItem.setMnemonic('s');
		saveAsMenuItem.setText("Save As...");
		saveAsMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Save16.gif")));
		saveAsMenuItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					saveAsMenuItemActionPerformed(evt);
				}
			});
		treePopupMenu.add(saveAsMenuItem);
		copyMenuItem.setMnemonic('c');
		copyMenuItem.setText("Copy");
		copyMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/CopyFile16.gif")));
		copyMenuItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					copyMenuItemActionPerformed(evt);
				}
			});
		treePopupMenu.add(copyMenuItem);
		zipMenuItem.setMnemonic('z');
		zipMenuItem.setText("ZIP...");
		zipMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Zip16.gif")));
		zipMenuItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					zipMenuItemActionPerformed(evt);
				}
			});
		treePopupMenu.add(zipMenuItem);
		treePopupMenu.add(jSeparator2);
		deleteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		deleteMenuItem.setMnemonic('d');
		deleteMenuItem.setText("Delete");
		deleteMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
		deleteMenuItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					deleteMenuItemActionPerformed(evt);
				}
			});
		treePopupMenu.add(deleteMenuItem);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Log Viewer");
		addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					exitForm(evt);
				}
			});
		jPanel1.setLayout(new BorderLayout());
		jPanel4.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		jPanel4.setLayout(new BorderLayout());
		toolbarPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		fileToolBar.setFloatable(false);
		fileToolBar.setRollover(true);
		sidebarButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/sidebaron.gif")));
		sidebarButton.setSelected(true);
		sidebarButton.setToolTipText("Sidebar On/Off");
		sidebarButton.setMargin(new Insets(0, 0, 0, 0));
		sidebarButton.setRequestFocusEnabled(false);
		sidebarButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					sidebarButtonActionPerformed(evt);
				}
			});
		fileToolBar.add(sidebarButton);
		scrollBottomButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/ScrollBottom16.gif")));
		scrollBottomButton.setSelected(true);
		scrollBottomButton.setToolTipText("Scroll to New Alarms");
		scrollBottomButton.setMargin(new Insets(0, 0, 0, 0));
		scrollBottomButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					scrollBottomButtonActionPerformed(evt);
				}
			});
		fileToolBar.add(scrollBottomButton);
		refreshButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/refresh16.gif")));
		refreshButton.setToolTipText("Refresh");
		refreshButton.setMargin(new Insets(0, 0, 0, 0));
		refreshButton.setRequestFocusEnabled(false);
		refreshButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					refreshButtonActionPerformed(evt);
				}
			});
		fileToolBar.add(refreshButton);
		chooseFolderButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Folder16.gif")));
		chooseFolderButton.setToolTipText("Choose Log Directory...");
		chooseFolderButton.setEnabled(false);
		chooseFolderButton.setMargin(new Insets(0, 0, 0, 0));
		chooseFolderButton.setVisible(false);
		chooseFolderButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					chooseFolderButtonActionPerformed(evt);
				}
			});
		fileToolBar.add(chooseFolderButton);
		openButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
		openButton.setToolTipText("Open File...");
		openButton.setMargin(new Insets(0, 0, 0, 0));
		openButton.setRequestFocusEnabled(false);
		openButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					openButtonActionPerformed(evt);
				}
			});
		fileToolBar.add(openButton);
		saveButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Save16.gif")));
		saveButton.setToolTipText("Save As...");
		saveButton.setMargin(new Insets(0, 0, 0, 0));
		saveButton.setRequestFocusEnabled(false);
		saveButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					saveButtonActionPerformed(evt);
				}
			});
		fileToolBar.add(saveButton);
		zipButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Zip16.gif")));
		zipButton.setToolTipText("ZIP...");
		zipButton.setEnabled(false);
		zipButton.setMargin(new Insets(0, 0, 0, 0));
		zipButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					zipButtonActionPerformed(evt);
				}
			});
		fileToolBar.add(zipButton);
		deleteButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
		deleteButton.setToolTipText("Delete File(s)");
		deleteButton.setMargin(new Insets(0, 0, 0, 0));
		deleteButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					deleteButtonActionPerformed(evt);
				}
			});
		fileToolBar.add(deleteButton);
		copyButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Copy16.gif")));
		copyButton.setToolTipText("Copy Text (Ctrl-C)");
		copyButton.setMargin(new Insets(0, 0, 0, 0));
		copyButton.setRequestFocusEnabled(false);
		copyButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					copyButtonActionPerformed(evt);
				}
			});
		fileToolBar.add(copyButton);
		toolbarPanel.add(fileToolBar);
		globalToolBar.setFloatable(false);
		globalToolBar.setRollover(true);
		uploadButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Export16.gif")));
		uploadButton.setToolTipText("Upload Queue");
		uploadButton.setMargin(new Insets(0, 0, 0, 0));
		uploadButton.setRequestFocusEnabled(false);
		uploadButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					uploadButtonActionPerformed(evt);
				}
			});
		globalToolBar.add(uploadButton);
		toolbarPanel.add(globalToolBar);
		alarmToolBar.setFloatable(false);
		alarmToolBar.setRollover(true);
		alarmSearchLabel.setText(" Search:");
		alarmToolBar.add(alarmSearchLabel);
		alarmSearchTextField.setPreferredSize(new Dimension(150, 20));
		alarmSearchTextField.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					alarmSearchTextFieldActionPerformed(evt);
				}
			});
		alarmToolBar.add(alarmSearchTextField);
		alarmSearchButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Find16.gif")));
		alarmSearchButton.setToolTipText("Find Alarms");
		alarmSearchButton.setMargin(new Insets(0, 0, 0, 0));
		alarmSearchButton.setRequestFocusEnabled(false);
		alarmSearchButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					alarmSearchButtonActionPerformed(evt);
				}
			});
		alarmToolBar.add(alarmSearchButton);
		alarmFilterButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Filter16.gif")));
		alarmFilterButton.setToolTipText("Edit Filters...");
		alarmFilterButton.setMargin(new Insets(0, 0, 0, 0));
		alarmFilterButton.setRequestFocusEnabled(false);
		alarmFilterButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					alarmFilterButtonActionPerformed(evt);
				}
			});
		alarmToolBar.add(alarmFilterButton);
		alarmFilterComboBox.setToolTipText("Alarm Filter");
		alarmFilterComboBox.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					alarmFilterComboBoxActionPerformed(evt);
				}
			});
		alarmToolBar.add(alarmFilterComboBox);
		toolbarPanel.add(alarmToolBar);
		watchToolBar.setFloatable(false);
		watchToolBar.setRollover(true);
		watchCommandButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/watch16.gif")));
		watchCommandButton.setToolTipText("Watch Commands");
		watchCommandButton.setMargin(new Insets(0, 0, 0, 0));
		watchCommandButton.setRequestFocusEnabled(false);
		watchCommandButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					watchCommandButtonActionPerformed(evt);
				}
			});
		watchToolBar.add(watchCommandButton);
		watchModeComboBox.setModel(new DefaultComboBoxModel<>(new String[] {"Rate per Second", "Raw Value"}));
		watchModeComboBox.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					watchModeComboBoxActionPerformed(evt);
				}
			});
		watchToolBar.add(watchModeComboBox);
		toolbarPanel.add(watchToolBar);
		searchToolBar.setFloatable(false);
		searchToolBar.setRollover(true);
		searchLabel.setText(" Search:");
		searchToolBar.add(searchLabel);
		searchTextField.setPreferredSize(new Dimension(150, 20));
		// Enter in the search field searches down; each caret change updates the button state and
		// the highlights.
		searchTextField.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					searchDownButtonActionPerformed(evt);
				}
			});
		searchTextField.addCaretListener(
			new CaretListener() {
				public void caretUpdate(CaretEvent evt) {
					searchTextFieldCaretUpdate(evt);
				}
			});
		searchToolBar.add(searchTextField);
		searchDownButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Down16.gif")));
		searchDownButton.setToolTipText("Search Down");
		searchDownButton.setMargin(new Insets(0, 0, 0, 0));
		searchDownButton.setRequestFocusEnabled(false);
		searchDownButton.setEnabled(false);
		searchDownButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					searchDownButtonActionPerformed(evt);
				}
			});
		searchToolBar.add(searchDownButton);
		searchUpButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Up16.gif")));
		searchUpButton.setToolTipText("Search Up");
		searchUpButton.setMargin(new Insets(0, 0, 0, 0));
		searchUpButton.setRequestFocusEnabled(false);
		searchUpButton.setEnabled(false);
		searchUpButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					searchUpButtonActionPerformed(evt);
				}
			});
		searchToolBar.add(searchUpButton);
		caseSensitiveButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/CaseSensitive.gif")));
		caseSensitiveButton.setSelected(true);
		caseSensitiveButton.setToolTipText("Case Sensitive");
		caseSensitiveButton.setMargin(new Insets(0, 0, 0, 0));
		caseSensitiveButton.setRequestFocusEnabled(false);
		caseSensitiveButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					caseSensitiveButtonActionPerformed(evt);
				}
			});
		searchToolBar.add(caseSensitiveButton);
		toolbarPanel.add(searchToolBar);
		jSeparator1.setPreferredSize(new Dimension(5, 0));
		toolbarPanel.add(jSeparator1);
		toolbarPanel.add(searchStatusLabel);
		jPanel4.add(toolbarPanel, BorderLayout.WEST);
		detailTextField.setEditable(false);
		detailTextField.setVisible(false);
		jPanel4.add(detailTextField, BorderLayout.CENTER);
		jPanel1.add(jPanel4, BorderLayout.NORTH);
		jPanel2.setLayout(new BorderLayout());
		loadingTreeProgressBar.setString("Loading...");
		loadingTreeProgressBar.setStringPainted(true);
		jPanel2.add(loadingTreeProgressBar, BorderLayout.SOUTH);
		logScrollPane.setPreferredSize(new Dimension(150, 200));
		logTree.setRootVisible(false);
		logTree.setShowsRootHandles(true);
		logTree.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent evt) {
					logTreeKeyPressed(evt);
				}
			});
		// The popup check runs on press, release and click because isPopupTrigger is true on
		// different ones depending on the platform.
		logTree.addMouseListener(
			new MouseAdapter() {
				public void mousePressed(MouseEvent evt) {
					doTreePopup(evt);
				}
				public void mouseReleased(MouseEvent evt) {
					doTreePopup(evt);
				}
				public void mouseClicked(MouseEvent evt) {
					doTreePopup(evt);
				}
			});
		logScrollPane.setViewportView(logTree);
		jPanel2.add(logScrollPane, BorderLayout.CENTER);
		splitPane.setLeftComponent(jPanel2);
		viewerPanel.setLayout(new BorderLayout());
		cardPanel.setLayout(new CardLayout());
		textPanel.setBorder(BorderFactory.createEtchedBorder());
		textPanel.setLayout(new BorderLayout());
		scrollPane.setBorder(null);
		// The pane never shows its own vertical bar; vertical movement goes through scrollBar,
		// whose range is the file size in bytes, while the horizontal bar still scrolls long
		// lines.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.setPreferredSize(new Dimension(400, 400));
		// Resizing recomputes rows and byte marks and redraws the view.
		scrollPane.addComponentListener(
			new ComponentAdapter() {
				public void componentResized(ComponentEvent evt) {
					scrollPaneComponentResized(evt);
				}
			});
		textArea.setEditable(false);
		scrollPane.setViewportView(textArea);
		textPanel.add(scrollPane, BorderLayout.CENTER);
		scrollBar.addAdjustmentListener(
			new AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent evt) {
					scrollBarAdjustmentValueChanged(evt);
				}
			});
		textPanel.add(scrollBar, BorderLayout.EAST);
		cardPanel.add(textPanel, "text");
		viewerPanel.add(cardPanel, BorderLayout.CENTER);
		splitPane.setRightComponent(viewerPanel);
		jPanel1.add(splitPane, BorderLayout.CENTER);
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		pack();
	}

	private void uploadButtonActionPerformed(ActionEvent evt) {
		new LogUploadDialog(this, mainFrame.options).show();
	}

	/**
	 * Delete without modifiers and Ctrl-S act on the tree selection like the popup menu items.
	 */
	private void logTreeKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_DELETE && evt.getModifiers() == 0) {
			deleteMenuItemActionPerformed(null);
		} else if (evt.getKeyCode() == KeyEvent.VK_S && evt.getModifiers() == KeyEvent.CTRL_MASK) {
			saveAsMenuItemActionPerformed(null);
		}
	}

	private void alarmSearchButtonActionPerformed(ActionEvent evt) {
		if (alarmViewerPanel != null) {
			alarmViewerPanel.setSearchString(alarmSearchTextField.getText());
		}
	}

	private void alarmSearchTextFieldActionPerformed(ActionEvent evt) {
		alarmSearchButtonActionPerformed(evt);
	}

	/**
	 * Cancelling the chooser leaves the directory unchanged. The new directory is stored before
	 * refresh because getLogFiles reads it from preferences.
	 */
	private void chooseFolderButtonActionPerformed(ActionEvent evt) {
		String dir = Utils.getPathFromChooser(this, JFileChooser.DIRECTORIES_ONLY, "Choose a Log Directory", logdirname, null, null);

		if (dir != null) {
			prefs.put("logfiledirectory", dir);
			refresh();
			logdirname = dir;
		}
	}

	private void deleteButtonActionPerformed(ActionEvent evt) {
		deleteMenuItemActionPerformed(evt);
	}

	private void zipButtonActionPerformed(ActionEvent evt) {
		zipMenuItemActionPerformed(evt);
	}

	/**
	 * Each selected node other than type 3 becomes one entry named after its file; a .gz file is
	 * decompressed to a temporary file and stored without .gz, so x.log.gz becomes entry x.log.
	 */
	private void zipMenuItemActionPerformed(ActionEvent evt) {
		TreePath[] paths = logTree.getSelectionPaths();

		if (paths == null || paths.length == 0) {
			return;
		}

		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(true);
		chooser.addChoosableFileFilter(new FileFilter() {
			public boolean accept(File f) {
				String fileName = f.getName();

				return fileName.toLowerCase().endsWith(".zip") || f.isDirectory();
			}

			public String getDescription() {
				return "ZIP Files (*.zip)";
			}
		});
		chooser.setDialogTitle("ZIP To...");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setSelectedFile(null);
		String logviewersavepath = prefs.get("logviewersavepath", null);

		if (logviewersavepath != null) {
			chooser.setCurrentDirectory(new File(logviewersavepath));
		}

		int returnVal = chooser.showDialog(this, "Create ZIP");

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String savedirectory = chooser.getSelectedFile().getParent(); // save the new "save as" directory to the preferences
			prefs.put("logviewersavepath", savedirectory);
			String filename = chooser.getSelectedFile().getPath();

			// A missing .zip suffix is added, and an existing file is replaced only after
			// confirmation.
			if (!filename.toLowerCase().endsWith(".zip")) {
				filename = filename + ".zip";
			}

			File f = new File(filename);

			if (f.exists()) {
				if (JOptionPane.showConfirmDialog(this, "The file already exists.  Do you want to replace it?\n"
				    + f.getAbsolutePath(), "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
				{
					return;
				}
			}

			try {
				ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
				byte[] data = new byte[4096]; // 4K at a time

				for (int i = 0; i < paths.length; i++) {
					LogTreeLeaf leaf = (LogTreeLeaf) ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();

					if (leaf.type != 3) { // skip date nodes
						File log = leaf.file;
						String name = log.getName();

						if (name.endsWith(".gz")) {
							name = name.substring(0, name.lastIndexOf(".gz"));
							log = File.createTempFile("clilog", ".tmp");
							log.deleteOnExit();
							GZIPInputStream gin = new GZIPInputStream(new FileInputStream(leaf.file));
							FileOutputStream fout = new FileOutputStream(log);
							int count;

							while ((count = gin.read(data)) != -1) {
								fout.write(data, 0, count);
							}

							gin.close();
							fout.flush();
							fout.close();
						}

						zip.putNextEntry(new ZipEntry(name));
						FileInputStream fin = new FileInputStream(log);
						int count;

						while ((count = fin.read(data)) != -1) {
							zip.write(data, 0, count);
						}

						fin.close();
						zip.closeEntry();

						if (log != leaf.file) {
							log.delete(); // remove the temporary uncompressed copy
						}
					}
				}

				zip.close();
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, e.getMessage(), "ZIP Failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void saveAsMenuItemActionPerformed(ActionEvent evt) {
		saveButtonActionPerformed(evt);
	}

	/**
	 * Puts the selected files themselves, not their text, on the clipboard as a
	 * LogGroupTransferable; type 3 nodes are skipped.
	 */
	private void copyMenuItemActionPerformed(ActionEvent evt) {
		TreePath[] paths = logTree.getSelectionPaths();

		if (paths == null || paths.length == 0) {
			return;
		}

		LogGroupTransferable logs = new LogGroupTransferable();

		for (int i = 0; i < paths.length; i++) {
			LogTreeLeaf leaf = (LogTreeLeaf) ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();

			if (leaf.type != 3) {
				logs.add(leaf.file);
			}
		}

		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(logs, null);
	}

	private void copyButtonActionPerformed(ActionEvent evt) {
		copyText();
	}

	/**
	 * The watch toolbar is visible only after a watch file has been loaded, so watchViewerPanel
	 * exists when this button is used.
	 */
	private void watchCommandButtonActionPerformed(ActionEvent evt) {
		WatchCommandDialog wcd = new WatchCommandDialog(this, true, prefs);
		wcd.setWatchCommands(watchViewerPanel.watchCommands, false);
		wcd.show();
	}

	/**
	 * Index 0 selects graph mode 0 and index 1 selects mode 8; other indexes change nothing.
	 */
	private void watchModeComboBoxActionPerformed(ActionEvent evt) {
		if (watchViewerPanel != null) {
			switch (watchModeComboBox.getSelectedIndex()) {
				case 0:
					watchViewerPanel.setMode(0);

					break;
				case 1:
					watchViewerPanel.setMode(8);

					break;
				default:
					break;
			}
		}
	}

	/**
	 * Collects the files of the selected nodes and of all their descendants, so deleting a day
	 * node deletes every file under it; contains keeps a descendant's file from being added twice
	 * in one walk.
	 */
	private void deleteMenuItemActionPerformed(ActionEvent evt) {
		TreePath[] paths = logTree.getSelectionPaths();

		if (paths == null || paths.length == 0) {
			return;
		}

		Vector files = new Vector();

		for (int i = 0; i < paths.length; i++) {
			DefaultMutableTreeNode treenode = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
			LogTreeLeaf leaf = (LogTreeLeaf) treenode.getUserObject();

			if (leaf.file != null) {
				files.add(leaf.file);
			}

			Enumeration children = treenode.depthFirstEnumeration();

			while (children.hasMoreElements()) {
				leaf = (LogTreeLeaf) ((DefaultMutableTreeNode) children.nextElement()).getUserObject();

				if (leaf.file != null && !files.contains(leaf.file)) {
					files.add(leaf.file);
				}
			}
		}

		String message;

		if (files.size() == 1) {
			message = "Are you sure that you want to delete this log file?";
		} else {
			message = "Are you sure that you want to delete these " + files.size() + " log files?";
		}

		if (JOptionPane.showConfirmDialog(this, message, "Confirm Delete", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
			// The current file is closed before deleting, releasing raf and any temporary copy,
			// and lastFilename is cleared so refresh does not reload a deleted file.
			try {
				logTree.clearSelection();
				closeCurrentFile();
				textArea.replaceRange("", 0, textArea.getDocument().getLength());
				lastFilename = null;

				for (int i = files.size() - 1; i >= 0; i--) {
					((File) files.get(i)).delete();
				}

				refresh();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), "Delete Failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Applies the selected profile to the alarm panel and refilters; does nothing before an alarm
	 * file has been loaded.
	 */
	private void alarmFilterComboBoxActionPerformed(ActionEvent evt) {
		if (alarmViewerPanel != null) {
			alarmViewerPanel.alarmFilterProfile = (AlarmFilterProfile) alarmFilterComboBox.getSelectedItem();
			updateAlarmMode();
			alarmViewerPanel.filterAlarms();
		}
	}

	/**
	 * Uses the row nearest the pointer, so clicks below the last row act on the last row. The ZIP
	 * item is hidden for type 3 nodes and no popup appears for types 3 and 0. Right-clicking
	 * inside the selection keeps it, and Save As is hidden when more than one node is selected.
	 */
	private void doTreePopup(MouseEvent evt) {
		int row = logTree.getClosestRowForLocation(evt.getX(), evt.getY());

		if (row != -1) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) logTree.getPathForRow(row).getLastPathComponent();

			if (node == null) {
				return;
			}

			LogTreeLeaf leaf = (LogTreeLeaf) node.getUserObject();
			zipMenuItem.setVisible(leaf.type != 3);
			zipMenuItem.setEnabled(leaf.type != 3);

			if (evt.isPopupTrigger() && leaf.type != 3 && leaf.type != 0) {
				if (!logTree.isRowSelected(row)) { // don't change the selection if user right clicks inside a selected range
					logTree.setSelectionRow(row);
				}

				boolean multiple = logTree.getSelectionCount() > 1;
				saveAsMenuItem.setVisible(!multiple);
				saveAsMenuItem.setEnabled(!multiple);
				treePopupMenu.show(logTree, evt.getX(), evt.getY());
			}
		}
	}

	/**
	 * When the filter dialog reports a change, the list is reloaded from preferences and the
	 * panel's profile is selected again through setAlarmFilter, which adds it if no equal entry is
	 * in the reloaded list.
	 */
	private void alarmFilterButtonActionPerformed(ActionEvent evt) {
		if (alarmViewerPanel != null && alarmViewerPanel.showAlarmFilterDialog()) {
			AlarmFilterProfile chosenProfile = alarmViewerPanel.alarmFilterProfile;
			loadAlarmFilters(); // name of this filter may have changed
			setAlarmFilter(chosenProfile);
		}
	}

	/**
	 * Tells the alarm panel whether to follow new alarms; before an alarm file is loaded only the
	 * toggle state changes.
	 */
	private void scrollBottomButtonActionPerformed(ActionEvent evt) {
		if (alarmViewerPanel != null) {
			alarmViewerPanel.setScrollToNewAlarms(scrollBottomButton.isSelected());
		}
	}

	/**
	 * Opens a file from anywhere without touching the tree, so the title is set here rather than
	 * by a tree selection.
	 */
	private void openButtonActionPerformed(ActionEvent evt) {
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(true);
		chooser.addChoosableFileFilter(new FileFilter() {
			public boolean accept(File f) {
				String fileName = f.getName();

				return fileName.endsWith(".txt")
				    || fileName.endsWith(".log")
				    || fileName.endsWith(".spt")
				    || fileName.endsWith(".wat")
				    || fileName.endsWith(".ala")
				    || fileName.endsWith(".gz")
				    || f.isDirectory();
			}

			public String getDescription() {
				return "All Log Files (*.txt, *.log, *.wat, *.ala, *.spt, *.gz)";
			}
		});
		chooser.setDialogTitle("Open Log File...");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setSelectedFile(null);
		int returnVal = chooser.showDialog(this, "Open");

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			setTitle("Log Viewer: " + chooser.getSelectedFile().getName());
			load(chooser.getSelectedFile());
		}
	}

	/**
	 * Toggling case sensitivity re-marks matches in the visible text without moving the current
	 * match.
	 */
	private void caseSensitiveButtonActionPerformed(ActionEvent evt) {
		highlightSearchResults();
	}

	/**
	 * Clearing isAdjusting after setByteMarks means the next scroll bar event is handled instead
	 * of swallowed; view then redraws from the current offset with the new row count.
	 */
	private void scrollPaneComponentResized(ComponentEvent evt) {
		getVisibleTextAreaRows();

		try {
			setByteMarks();
		} catch (IOException e) {}

		isAdjusting = false;
		view(scrollBar.getValue());
	}

	/**
	 * Every scroll bar change redraws from the new byte offset, except the single event swallowed
	 * after setByteMarks.
	 */
	private void scrollBarAdjustmentValueChanged(AdjustmentEvent evt) {
		if (isAdjusting) {
			isAdjusting = false;

			return;
		}

		view(evt.getValue());
	}

	/**
	 * The search buttons are enabled only while the field holds text.
	 */
	private void searchTextFieldCaretUpdate(CaretEvent evt) {
		boolean empty = searchTextField.getText().length() == 0;
		searchDownButton.setEnabled(!empty);
		searchUpButton.setEnabled(!empty);

		highlightSearchResults();
	}

	private void searchUpButtonActionPerformed(ActionEvent evt) {
		search(UP);
	}

	private void searchDownButtonActionPerformed(ActionEvent evt) {
		search(DOWN);
	}

	/**
	 * Hiding stores the divider position and collapses the divider to zero width; showing restores
	 * width 5 and the stored position.
	 */
	private void sidebarButtonActionPerformed(ActionEvent evt) {
		if (sidebarButton.isSelected()) {
			jPanel2.setVisible(true);
			splitPane.setDividerSize(5);
			splitPane.setDividerLocation(dividerloc);
		} else {
			dividerloc = splitPane.getDividerLocation();
			jPanel2.setVisible(false);
			splitPane.setDividerSize(0);
		}
	}

	/**
	 * Plain text and alarm logs are copied line by line from currentFile, which for a .gz file is
	 * the decompressed copy, so the saved .txt is uncompressed; println writes the platform line
	 * separator after each line.
	 */
	private void saveButtonActionPerformed(ActionEvent evt) {
		if (watchToolBar.isVisible()) { // watch logs are saved by the graph panel
			watchViewerPanel.save();

			return;
		}

		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.addChoosableFileFilter(new FileFilter() {
			public boolean accept(File f) {
				String fileName = f.getName();

				return fileName.toLowerCase().endsWith(".txt") || f.isDirectory();
			}

			public String getDescription() {
				return "Text Files (*.txt)";
			}
		});
		chooser.setDialogTitle("Save Log As...");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setSelectedFile(null);
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		String logviewersavepath = prefs.get("logviewersavepath", null);

		if (logviewersavepath != null) {
			chooser.setCurrentDirectory(new File(logviewersavepath));
		}

		int returnVal = chooser.showDialog(this, "Save");

		if (returnVal == JFileChooser.APPROVE_OPTION) { // save to this location
			String filename = chooser.getSelectedFile().getPath();
			String savedirectory = chooser.getSelectedFile().getParent(); // save the new "save as" directory to the preferences
			prefs.put("logviewersavepath", savedirectory);

			// A .txt suffix is added when missing, and an existing file is replaced only after
			// confirmation.
			if (!filename.toLowerCase().endsWith(".txt")) {
				filename = filename + ".txt";
			}

			File f = new File(filename);

			if (f.exists()) {
				if (JOptionPane.showConfirmDialog(this, "The file already exists.  Do you want to replace it?\n"
				    + f.getAbsolutePath(), "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
				{
					return;
				}
			}

			String line;

			try {
				BufferedReader br = new BufferedReader(new FileReader(currentFile));
				PrintWriter pw = new PrintWriter(new FileWriter(f));

				while ((line = br.readLine()) != null) {
					pw.println(line);
				}

				pw.flush();
				pw.close();
				br.close();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void refreshButtonActionPerformed(ActionEvent evt) {
		refresh();
	}

	/** Closes this window and cleans up. */
	public void cleanup() {
		exitForm(null);
	}

	/**
	 * Saves geometry and the divider before disposing; with the sidebar hidden the remembered
	 * dividerloc is stored instead of the live divider position. The alarm panel saves its own
	 * preferences before its cleanup, and the main frame, if any, is notified last.
	 */
	private void exitForm(WindowEvent evt) {
		prefs.putInt("logviewerwidth", getWidth());
		prefs.putInt("logviewerheight", getHeight());
		prefs.putInt("logviewerx", getX());
		prefs.putInt("logviewery", getY());

		if (jPanel2.isVisible()) {
			prefs.putInt("logviewerdivider", splitPane.getDividerLocation());
		} else {
			prefs.putInt("logviewerdivider", dividerloc); // sidebar hidden
		}

		if (alarmViewerPanel != null) {
			alarmViewerPanel.savePreferences(prefs);
			alarmViewerPanel.cleanup();
		}

		if (watchViewerPanel != null) {
			watchViewerPanel.cleanup();
		}

		// The file is closed after dispose, releasing raf and deleting a temporary copy.
		dispose();
		closeCurrentFile();

		if (mainFrame != null) {
			mainFrame.logframeClosed(this);
		}
	}

	// Variables declaration
	private JButton alarmFilterButton;
	private JComboBox alarmFilterComboBox;
	private JButton alarmSearchButton;
	private JLabel alarmSearchLabel;
	private JTextField alarmSearchTextField;
	private JToolBar alarmToolBar;
	private JPanel cardPanel;
	private JToggleButton caseSensitiveButton;
	private JButton chooseFolderButton;
	private JButton copyButton;
	private JMenuItem copyMenuItem;
	private JButton deleteButton;
	private JMenuItem deleteMenuItem;
	private JTextField detailTextField;
	private JToolBar fileToolBar;
	private JToolBar globalToolBar;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel4;
	private JSeparator jSeparator1;
	private JSeparator jSeparator2;
	private JProgressBar loadingTreeProgressBar;
	private JScrollPane logScrollPane;
	private JTree logTree;
	private JButton openButton;
	private JButton refreshButton;
	private JMenuItem saveAsMenuItem;
	private JButton saveButton;
	private JScrollBar scrollBar;
	private JToggleButton scrollBottomButton;
	private JScrollPane scrollPane;
	private JButton searchDownButton;
	private JLabel searchLabel;
	private JLabel searchStatusLabel;
	private JTextField searchTextField;
	private JToolBar searchToolBar;
	private JButton searchUpButton;
	private JToggleButton sidebarButton;
	private ButtonGroup sidebarButtonGroup;
	private JSplitPane splitPane;
	private JTextArea textArea;
	private JPanel textPanel;
	private JPanel toolbarPanel;
	private JPopupMenu treePopupMenu;
	private JButton uploadButton;
	private JPanel viewerPanel;
	private JButton watchCommandButton;
	private JComboBox watchModeComboBox;
	private JToolBar watchToolBar;
	private JButton zipButton;
	private JMenuItem zipMenuItem;
	// End of variables declaration

	/** Scroll up in the text document direction */
	public static final int UP = 1;

	/** Scroll down in the text document direction */
	public static final int DOWN = 0;
}
