/*
 * Builds a two-pane file window. The left pane lists local folders and files. The right pane shows
 * either a connect form or a remote listing, served by an FTP or SFTP client picked with a radio
 * button. Widgets are built lazily by getter methods that create their component on first call and
 * cache it in a field, and initialize pulls in the whole tree through getJContentPane. Connecting,
 * disconnecting and remote refreshes run on worker threads that hand UI changes to the event
 * thread, and dropping files on one pane starts a transfer in that direction and then lists that
 * side again. Window bounds, split position and the last local folder are saved in the "ftpgui"
 * preferences node when the window closes and read back by the constructor.
 */
package garrovo.ftp.ftpgui;

import garrovo.MainFrame;
import garrovo.NodeChooserPanel;
import garrovo.TableSorter;
import garrovo.Utils;
import garrovo.ftp.DragFTPScrollPane;
import garrovo.ftp.FTPClient;
import garrovo.ftp.FTPException;
import garrovo.ftp.FileEntry;
import garrovo.ftp.IFTPClient;
import garrovo.ftp.SFTPClient;
import garrovo.node.ConsoleHandler;
import garrovo.node.NodeInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/**
 * FTPGUI: simple dual-panel FTP/SFTP client for GarroVo
 */
public class FTPFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JSplitPane splitPane = null;

	/**
	 * Gets the same drop handler as localTable, so drops on the viewport around the rows are
	 * handled the same way as drops on the rows.
	 */
	private DragFTPScrollPane localScrollPane = null;

	private DragFTPScrollPane remoteScrollPane = null;

	private DragFtpTable localTable = null;

	private DragFtpTable remoteTable = null;

	private JPanel jPanel = null;

	private JPanel jPanel2 = null;

	private JToolBar remoteToolBar = null;

	private JPanel jPanel3 = null;

	private JPanel jPanel4 = null;

	private JComboBox remoteComboBox = null;

	private JButton remoteUpButton = null;

	private JToolBar localToolBar = null;

	private JComboBox localComboBox = null;

	private JButton localUpButton = null;

	private JPanel jPanel6 = null;

	private JPanel jPanel7 = null;

	private JButton disconnectButton = null;

	private JButton localRefreshButton = null;

	private JButton remoteRefreshButton = null;

	/**
	 * Holds the current local folder in dir and the path separator, which the drop handlers and
	 * updateLocalPaths read; the table shows it only through sortedFTPLocalTableModel, so view
	 * rows must be mapped with modelIndex before use here.
	 */
	private LocalFSTableModel localTableModel = null;

	/**
	 * Built without a client; startRemoteSession hands it the client with setFtpClient after each
	 * successful connect, and hideRemotePanel clears it.
	 */
	private RemoteFSTableModel remoteTableModel = null;

	private JPanel jPanel5 = null;

	private MainFrame mainFrame = null;

	private NodeChooserPanel nodeChooserPanel = null;

	/**
	 * Null until the first connect, then replaced by a new FTPClient or SFTPClient on every
	 * connect; it is also the lock object that makes a disconnect wait while a connect on the same
	 * client is still running.
	 */
	private IFTPClient ftpClient = null;

	private JPanel jPanel8 = null;

	/**
	 * Set by the address-book OK handler or by the manual Connect button before startRemoteSession
	 * runs; labels, window titles and error dialog titles read its name.
	 */
	private NodeInfo currentNode = null;

	/**
	 * A reference to this frame for use as the dialog parent inside the anonymous listeners, where
	 * this means the listener.
	 */
	private JFrame thisFrame = null;

	private JProgressBar remoteProgressBar = null;

	private DefaultComboBoxModel localComboBoxModel = null;

	private DefaultComboBoxModel remoteComboBoxModel = null;

	private PathEntryRenderer localPathEntryRenderer = null;

	private PathEntryRenderer remotePathEntryRenderer = null;

	private JLabel localLabel = null;

	private JLabel remoteLabel = null;

	private JPanel jPanel9 = null;

	private JPanel jPanel10 = null;

	/**
	 * True while either path combo box is being refilled, so the combo action listeners skip the
	 * selection events that the refill fires and do not change folder again; one flag serves both
	 * combos.
	 */
	private boolean updatingPaths = false;

	/**
	 * The local folder saved in preferences, or null when none was saved; it must be set before
	 * initialize runs, because getLocalTableModel builds the local model from it.
	 */
	private String initialPath = null;
	private int bytesTransferred = 0;

	private JPanel jPanel1 = null;

	private JToggleButton consoleToggleButton = null;

	private JSplitPane consoleSplitPane = null;

	private JScrollPane consoleScrollPane = null;

	private JTextArea consoleTextArea = null;

	/**
	 * Created at the end of the constructor and passed to each new client in startRemoteSession;
	 * it writes client output into consoleDocument.
	 */
	private ConsoleHandler consoleHandler = null;

	/**
	 * Cached in getConsoleTextArea so consoleHandler can insert and trim text without going
	 * through the text area.
	 */
	private Document consoleDocument = null;

	private JPopupMenu consolePopupMenu = null;

	private JMenuItem clearConsoleMenuItem = null;

	private JMenuItem copyConsoleMenuItem = null;

	private JPanel jPanel11 = null;

	private JPanel jPanel12 = null;

	private JRadioButton ftpRadioButton = null;

	private JRadioButton sftpRadioButton = null;

	private JLabel jLabel = null;

	private JLabel jLabel1 = null;

	private JPanel jPanel13 = null;

	private JPanel jPanel14 = null;

	private JPanel jPanel15 = null;

	private JRadioButton addressBookRadioButton = null;

	private JRadioButton manualRadioButton = null;

	private JLabel jLabel2 = null;

	private JTextField addressTextField = null;

	private JLabel jLabel3 = null;

	private JLabel jLabel4 = null;

	private JTextField usernameTextField = null;

	private JPasswordField passwordField = null;

	private JPanel jPanel16 = null;

	private JPanel jPanel17 = null;

	private JButton manualConnectButton = null;

	private JButton manualCancelButton = null;

	/**
	 * Wraps remoteTableModel for the remote table; view rows must be passed through its modelIndex
	 * before reading remoteTableModel.
	 */
	private TableSorter sortedFTPRemoteTableModel = null;

	/**
	 * Wraps localTableModel for the local table, in the same way as sortedFTPRemoteTableModel does
	 * for the remote side.
	 */
	private TableSorter sortedFTPLocalTableModel = null;

	/**
	 * Creates the FTP window for the given main frame
	 */
	public FTPFrame(MainFrame mainFrame) {
	    
		super();

		this.mainFrame = mainFrame;
		this.thisFrame = this;

		// Preferences are read first because initialPath must be known before initialize builds
		// the local file model.
		Preferences prefs = this.mainFrame.options.getPreferences();
		Preferences ftpguiPrefs = prefs.node("ftpgui");
		this.initialPath = ftpguiPrefs.get("localpath", null);

		this.initialize();
		// pack gives the window its preferred size. Saved bounds, when usable, replace that size
		// below.
		this.pack();

		// restore position and size of window

		int x = ftpguiPrefs.getInt("windowx", -1);
		int y = ftpguiPrefs.getInt("windowy", -1);
		int width = ftpguiPrefs.getInt("windowwidth", -1);
		int height = ftpguiPrefs.getInt("windowheight", -1);

		// Saved geometry is used only if all four values exist (none is the -1 default) and the
		// top-left corner is more than 100 pixels from the right and bottom screen edges. For
		// example, on a 1280 by 800 screen a saved x of 1200 fails the test because 1200 >= 1180,
		// so the window is centred on the main frame instead. The divider position is restored
		// only together with the bounds.
		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		if (x == -1 || y == -1 || width == -1 || height == -1
				|| x >= (screensize.width - 100)
				|| y >= (screensize.height - 100)) {
			this.setLocationRelativeTo(mainFrame);
		} else {
			this.setBounds(x, y, width, height);
			int split = ftpguiPrefs.getInt("dividerloc",
					-1);
			// -1 means no divider position was saved, so the initial value of 300 set in
			// getSplitPane is kept.
			if (split != -1) {
				this.splitPane.setDividerLocation(split);
			}
		}

		// The focus call is queued on the event thread so it runs after the constructor returns
		// and the panel is in place.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				FTPFrame.this.nodeChooserPanel.grabFilterFocus();
			}
		});

		// Appends client output to the console document and keeps at most 500 lines. Insertion and
		// trimming run on the calling thread, while the caret move that scrolls to the end is
		// queued to the event thread.
		this.consoleHandler = new ConsoleHandler() {
			// Holds the most recent line count, read from the root element, which has one child
			// per line.
			int numberOfLines;

			public void addText(final String newText) {
				try {
					// Text always goes at the end of the document. Any exception from inserting or
					// trimming is caught and dropped, so console trouble does not reach the
					// caller.
					FTPFrame.this.consoleDocument.insertString(
							FTPFrame.this.consoleDocument.getLength(), newText,
							null);
					// The line count is checked only when the new text holds a newline, because
					// only such text can add lines.
					if (newText != null && newText.indexOf('\n') != -1) {
						// limit to 500 lines
						this.numberOfLines = FTPFrame.this.consoleDocument
								.getDefaultRootElement().getElementCount();
						if (this.numberOfLines > 500) {
							FTPFrame.this.consoleDocument.remove(0,
									FTPFrame.this.consoleDocument
											.getDefaultRootElement()
											.getElement(
													this.numberOfLines - 500)
											.getStartOffset());
						}
					}
					// scroll to end
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Placing the caret one character before the end makes the text area
							// scroll its last line into view.
							FTPFrame.this.consoleTextArea
									.setCaretPosition(FTPFrame.this.consoleDocument
											.getLength() - 1);
						}
					});
				} catch (Exception exc) {
				}
			}
		};
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Asking for the content pane builds the whole lazy component tree, including both tables,
		// their models and the console.
		this.setContentPane(this.getJContentPane());
		this.setTitle("FTP/SFTP");
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(
				getClass().getResource("/garrovo/images/Ftpgui16.gif")));
		// Closing runs in two steps: windowClosing calls closeWindow, which disposes the frame,
		// and disposal then fires windowClosed, which disconnects and saves the preferences.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				try {
					// An exception from disconnect, including the one thrown when no client was
					// ever created, is dropped so the preferences below are still written.
					FTPFrame.this.ftpClient.disconnect();
				} catch (Exception exc) {
				}

				Preferences prefs = FTPFrame.this.mainFrame.options
						.getPreferences();
				Preferences ftpguiPrefs = prefs
						.node("ftpgui");
				ftpguiPrefs.putInt("windowx", FTPFrame.this
						.getX());
				ftpguiPrefs.putInt("windowy", FTPFrame.this
						.getY());
				ftpguiPrefs.putInt("windowwidth",
						FTPFrame.this.getWidth());
				ftpguiPrefs.putInt("windowheight",
						FTPFrame.this.getHeight());
				ftpguiPrefs.putInt("dividerloc",
						FTPFrame.this.splitPane.getDividerLocation());
				// The current local folder is stored here and read back as initialPath by the next
				// FTPFrame constructor.
				ftpguiPrefs.put("localpath",
						FTPFrame.this.localTableModel.dir.absolutePath);
			}

			public void windowClosing(java.awt.event.WindowEvent e) {
				FTPFrame.this.closeWindow(e);
			}
		});
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The console split pane fills the centre and holds the file panes, and a fixed hint label
		// sits along the bottom.
		if (this.jContentPane == null) {
			this.jContentPane = new JPanel();
			this.jContentPane.setLayout(new BorderLayout());
			this.jContentPane.add(this.getConsoleSplitPane(),
					java.awt.BorderLayout.CENTER);
			this.jContentPane.add(new JLabel(
					"Drag files to copy them between Local and Remote.",
					JLabel.CENTER), BorderLayout.SOUTH);
		}
		return this.jContentPane;
	}

	/**
	 * This method initializes splitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getSplitPane() {
		// The local pane goes on the left and the remote pane on the right. A resize weight of .5
		// shares extra width equally, and the divider at 300 may be replaced by a saved value in
		// the constructor.
		if (this.splitPane == null) {
			this.splitPane = new JSplitPane();
			this.splitPane.setDividerLocation(300);
			this.splitPane.setResizeWeight(.5);
			this.splitPane.setLeftComponent(this.getJPanel2());
			this.splitPane.setRightComponent(this.getJPanel());
		}
		return this.splitPane;
	}

	/**
	 * This method initializes localScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getLocalScrollPane() {
		// The preferred size of 300 by 420 sets the initial size of the window when pack runs.
		if (this.localScrollPane == null) {
			this.localScrollPane = new DragFTPScrollPane();
			this.localScrollPane.setPreferredSize(new Dimension(300, 420));
			// localScrollPane is assigned before getLocalTable is called, because getLocalTable
			// registers its drop handler on this.localScrollPane; swapping the two would leave
			// that field null at that point.
			this.localScrollPane.setViewportView(this.getLocalTable());
			this.localScrollPane.getViewport().setBackground(Color.white);

		}
		return this.localScrollPane;
	}

	/**
	 * This method initializes remoteScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getRemoteScrollPane() {
		if (this.remoteScrollPane == null) {
			this.remoteScrollPane = new DragFTPScrollPane();
			this.remoteScrollPane.setPreferredSize(new Dimension(300, 420));
			// As on the local side, the scroll pane field must be set before getRemoteTable runs,
			// since that method adds the upload drop handler to it.
			this.remoteScrollPane.setViewportView(this.getRemoteTable());
			this.remoteScrollPane.getViewport().setBackground(Color.white);
		}
		return this.remoteScrollPane;
	}

	/**
	 * This method initializes localTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getLocalTable() {
		// Builds the local table with multiple selection and no horizontal grid lines, opens
		// folders on double-click and starts downloads on drop.
		if (this.localTable == null) {
			this.localTable = new DragFtpTable();
			this.localTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			this.localTable.setShowHorizontalLines(false);
			// The table is given the sorter, not the raw model, so row indices from the table are
			// view indices.
			sortedFTPLocalTableModel = new TableSorter(this.getLocalTableModel(), this.localTable.getTableHeader()); 
			this.localTable.setModel(sortedFTPLocalTableModel);
			this.localTable.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					if (e.getClickCount() == 2) {
						// The selected view row is turned into a model row through the
						// TableSorter. A double-click with nothing selected passes -1, which
						// finds no entry.
						FileEntry entry = (FileEntry) FTPFrame.this.localTableModel
								.getValueAt(
										sortedFTPLocalTableModel.modelIndex(FTPFrame.this.localTable.getSelectedRow()),
										0);
						// Only folder entries react to a double-click; files and empty hits are
						// ignored.
						if (entry != null && entry.isdirectory) {
							// The new path is the current folder plus the entry name, then made
							// canonical, which resolves dot segments and links. For example,
							// folder /home/a with entry sub becomes /home/a/sub.
							File dir = new File(
									FTPFrame.this.localTableModel.dir.absolutePath,
									entry.name);
							try {
								dir = dir.getCanonicalFile();
								String label = dir.getName();
								if (label.length() == 0) {
									label = dir.getAbsolutePath();
								}
								// The model changes folder first; then refreshLocal lists it on a
								// worker thread and updateLocalPaths queues the combo box rebuild
								// on the event thread.
								FTPFrame.this.localTableModel.cwd(new PathEntry(
										dir.getName(), dir.getCanonicalPath(),
										0, PathEntry.FOLDER));
								FTPFrame.this.refreshLocal();
								FTPFrame.this.updateLocalPaths();
							} catch (Exception exc) {
								// Failures from canonicalising or changing folder are only
								// printed, and the table stays where it was.
								exc.printStackTrace();
							}
						}
					}
				}
			});
			// file drag & drop download
			FTPDropHandler ftpDropHandler = new FTPDropHandler() {
				// Download handler: this.files holds the dropped remote entries. It works out the
				// local target folder and the remote source folder, asks before overwriting, runs
				// the transfer dialog and then lists the local side again.
				public void run() {
					String localDirectory, remoteDirectory;
					// With no local row selected, files go to the current folder. Otherwise the
					// selected row's name is added. For example, folder /home/a, separator / and
					// selected row docs give /home/a/docs/.
					if (FTPFrame.this.localTable.getSelectedRow() == -1) {
						localDirectory = FTPFrame.this.localTableModel.dir.absolutePath
								+ FTPFrame.this.localTableModel.separator;
					} else {
						localDirectory = FTPFrame.this.localTableModel.dir.absolutePath
								+ FTPFrame.this.localTableModel.separator
								+ ((FileEntry) FTPFrame.this.localTableModel
										.getValueAt(
												sortedFTPLocalTableModel.modelIndex(FTPFrame.this.localTable
														.getSelectedRow()), 0)).name
								+ FTPFrame.this.localTableModel.separator;
					}
					// The remote source folder normally gets a trailing separator, so /pub becomes
					// /pub/. The else branch uses the path unchanged.
					if (FTPFrame.this.remoteTableModel.dir.absolutePath != FTPFrame.this.remoteTableModel.separator) {
						remoteDirectory = FTPFrame.this.remoteTableModel.dir.absolutePath
								+ FTPFrame.this.remoteTableModel.separator;
					} else {
						remoteDirectory = FTPFrame.this.remoteTableModel.dir.absolutePath;
					}
					// Counts the dropped names that already exist in the local target and builds
					// an indented list of them for the confirm dialog.
					int existingCount = 0;
					String existingList = "";
					for (int i = 0; i < this.files.length; i++) {
						// Existing files are checked in the target folder, the selected subfolder as
						// well as the current directory.
						if (FTPFrame.this.localTableModel
								.fileExists(localDirectory
										+ this.files[i].name)) {
							existingCount++;
							existingList = existingList + "        "
									+ this.files[i].name + "\n";
						}
					}
					if (existingCount > 0) {
						// The wording and title switch between singular and plural on the count.
						// For example, two conflicts give "Replace these existing files?" under
						// "Files Exist".
						int result = JOptionPane
								.showConfirmDialog(FTPFrame.this.thisFrame,
										existingCount > 1 ? "Replace these existing files?\n"
												+ existingList
												: "Replace this existing file?\n"
														+ existingList,
										existingCount > 1 ? "Files Exist"
												: "File Exists",
										JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE);
						// Only an explicit Yes goes ahead: No, or closing the dialog, aborts the drop.
						if (result != JOptionPane.YES_OPTION) {
							return;
						}
					}
					// The dialog gets the dropped entries, the shared client and both folders in
					// receiving mode; refreshLocal runs once show() returns.
					new FTPProgressDialog(FTPFrame.this.thisFrame,
							FTPProgressDialog.MODE_RECEIVING, this.files,
							FTPFrame.this.ftpClient, localDirectory,
							remoteDirectory).show();
					FTPFrame.this.refreshLocal();
				}
			};
			// The same handler instance is registered on the table and on its scroll pane, so both
			// accept drops.
			this.localTable.addFTPDropHandler(ftpDropHandler);
			this.localScrollPane.addFTPDropHandler(ftpDropHandler);

			// The column is looked up by its header text. JTable.getColumn throws
			// IllegalArgumentException if the model has no column named "Name".
			this.localTable.getColumn("Name").setPreferredWidth(150);
			this.localTable.getColumn("Name").setCellRenderer(
					new FileRenderer());
		}
		return this.localTable;
	}

	/**
	 * This method initializes remoteTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getRemoteTable() {
		// Builds the remote table the same way as the local one; double-click changes the remote
		// folder and a drop starts an upload.
		if (this.remoteTable == null) {
			this.remoteTable = new DragFtpTable();
			this.remoteTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			this.remoteTable.setShowHorizontalLines(false);
			sortedFTPRemoteTableModel = new TableSorter(this.getRemoteTableModel(), this.remoteTable.getTableHeader());
			this.remoteTable.setModel(sortedFTPRemoteTableModel);
			this.remoteTable
					.addMouseListener(new java.awt.event.MouseAdapter() {
						public void mouseClicked(java.awt.event.MouseEvent e) {
							if (e.getClickCount() == 2) {
								// Same as the local table: the selected view row is turned into
								// a model row through the TableSorter.
								FileEntry entry = (FileEntry) FTPFrame.this.remoteTableModel
										.getValueAt(
												sortedFTPRemoteTableModel.modelIndex(FTPFrame.this.remoteTable
														.getSelectedRow()), 0);
								// The entry name serves as both the label and the path of the
								// PathEntry, so cwd gets a name relative to the current remote
								// folder. The paths update is queued before the listing thread
								// starts.
								if (entry != null && entry.isdirectory) {
									try {
										FTPFrame.this.remoteTableModel
												.cwd(new PathEntry(entry.name,
														entry.name, 0, PathEntry.FOLDER));
										FTPFrame.this.updateRemotePaths();
										FTPFrame.this.refreshRemote();
									} catch (FTPException exc) {
										// FTP errors while changing folder are shown in a dialog
										// titled with the connected node's name, and the listing
										// is not refreshed.
										JOptionPane
												.showMessageDialog(
														FTPFrame.this.thisFrame,
														exc.getMessage(),
														FTPFrame.this.currentNode.name
																+ " FTP Error",
														JOptionPane.ERROR_MESSAGE);
									}
								}
							}
						}
					});
			// file drag & drop upload
			FTPDropHandler ftpDropHandler = new FTPDropHandler() {
				// Upload handler: this.files holds the dropped local entries. It checks for name
				// clashes, works out the remote target, runs the transfer dialog in sending mode
				// and then lists the remote side again.
				public void run() {
					String localDirectory, remoteDirectory;
					int existingCount = 0;
					String existingList = "";
					for (int i = 0; i < this.files.length; i++) {
						// Clashes are checked only when no remote row is selected, that is when
						// the drop targets the current remote folder, and only against that
						// folder's listing.
						if (FTPFrame.this.remoteTable.getSelectedRow() == -1
								&& FTPFrame.this.remoteTableModel
										.fileExists(this.files[i].name)) {
							existingCount++;
							existingList = existingList + "        "
									+ this.files[i].name + "\n";
						}
					}
					if (existingCount > 0) {
						int result = JOptionPane
								.showConfirmDialog(FTPFrame.this.thisFrame,
										existingCount > 1 ? "Replace these existing files?\n"
												+ existingList
												: "Replace this existing file?\n"
														+ existingList,
										existingCount > 1 ? "Files Exist"
												: "File Exists",
										JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE);
						// As with downloads, only an explicit Yes goes on; any other answer drops
						// the whole upload.
						if (result != JOptionPane.YES_OPTION) {
							return;
						}
					}
					// The local source folder is always the current local folder with a trailing
					// separator, e.g. /home/a/.
					localDirectory = FTPFrame.this.localTableModel.dir.absolutePath
							+ FTPFrame.this.localTableModel.separator;
					// An empty remote target means the client's current folder. With a row
					// selected, the target is that row's name plus the separator, e.g. incoming/.
					if (FTPFrame.this.remoteTable.getSelectedRow() == -1) {
						remoteDirectory = "";
					} else {
						remoteDirectory = ((FileEntry) FTPFrame.this.remoteTableModel
								.getValueAt(
										sortedFTPRemoteTableModel.modelIndex(FTPFrame.this.remoteTable
												.getSelectedRow()), 0)).name
								+ FTPFrame.this.remoteTableModel.separator;
					}
					new FTPProgressDialog(FTPFrame.this.thisFrame,
							FTPProgressDialog.MODE_SENDING, this.files,
							FTPFrame.this.ftpClient, localDirectory,
							remoteDirectory).show();
					// Runs once the dialog's show() returns, so the remote list is fetched again
					// after the transfer.
					FTPFrame.this.refreshRemote();
				}
			};
			this.remoteTable.addFTPDropHandler(ftpDropHandler);
			this.remoteScrollPane.addFTPDropHandler(ftpDropHandler);
			this.remoteTable.getColumn("Name").setPreferredWidth(150);
			this.remoteTable.getColumn("Name").setCellRenderer(
					new FileRenderer());
		}
		return this.remoteTable;
	}

	/**
	 * The model starts in initialPath and is listed once at once. updateLocalPaths only queues its
	 * work, so the combo box and up button it touches exist by the time it runs.
	 */
	private FTPTableModel getLocalTableModel() {
		if (this.localTableModel == null) {
			this.localTableModel = new LocalFSTableModel(this.initialPath);
			this.localTableModel.getFileList();
			this.updateLocalPaths();
		}
		return this.localTableModel;
	}

	private FTPTableModel getRemoteTableModel() {
		// No client is set here; until a connect succeeds, the remote model has nothing to list.
		if (this.remoteTableModel == null) {
			this.remoteTableModel = new RemoteFSTableModel();
		}
		return this.remoteTableModel;
	}

	/**
	 * Right-hand pane: a status row with the remote label and progress bar on top, and the card
	 * panel that switches between connect form and file list below. remoteLabel is created before
	 * getJPanel10 runs, since that method adds it to a panel.
	 */
	private JPanel getJPanel() {
		if (this.jPanel == null) {
			this.remoteLabel = new JLabel();
			this.remoteLabel.setText("Remote: Not Connected");
			this.setTitle("FTP/SFTP");
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setHgap(5);
			borderLayout.setVgap(5);
			this.jPanel = new JPanel();
			this.jPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			this.jPanel.setLayout(borderLayout);
			this.jPanel.add(this.getJPanel10(), java.awt.BorderLayout.NORTH);
			this.jPanel.add(this.getJPanel5(), java.awt.BorderLayout.CENTER);
		}
		return this.jPanel;
	}

	/**
	 * Left-hand pane. getJPanel8 must run before getJPanel9, because getJPanel8 creates localLabel
	 * and getJPanel9 adds it.
	 */
	private JPanel getJPanel2() {
		if (this.jPanel2 == null) {
			BorderLayout borderLayout2 = new BorderLayout();
			borderLayout2.setVgap(5);
			borderLayout2.setHgap(5);
			this.jPanel2 = new JPanel();
			this.jPanel2.setBorder(BorderFactory
					.createEmptyBorder(5, 5, 5, 5));
			this.jPanel2.setLayout(borderLayout2);
			this.jPanel2.add(this.getJPanel8(), java.awt.BorderLayout.CENTER);
			this.jPanel2.add(this.getJPanel9(), java.awt.BorderLayout.NORTH);
		}
		return this.jPanel2;
	}

	/**
	 * The console toggle and the disconnect button sit on this toolbar, so they are only reachable
	 * while the remote card is showing.
	 */
	private JToolBar getRemoteToolBar() {
		if (this.remoteToolBar == null) {
			this.remoteToolBar = new JToolBar();
			this.remoteToolBar.setFloatable(false);
			this.remoteToolBar.setBorder(BorderFactory.createEmptyBorder(0, 0,
					0, 0));
			this.remoteToolBar.setRollover(true);
			this.remoteToolBar.add(this.getRemoteUpButton());
			this.remoteToolBar.add(this.getRemoteRefreshButton());
			this.remoteToolBar.add(this.getConsoleToggleButton());
			this.remoteToolBar.add(this.getDisconnectButton());
		}
		return this.remoteToolBar;
	}

	/**
	 * The remote card: path combo and toolbar on top, the remote file table filling the rest.
	 */
	private JPanel getJPanel3() {
		if (this.jPanel3 == null) {
			BorderLayout borderLayout1 = new BorderLayout();
			borderLayout1.setVgap(5);
			this.jPanel3 = new JPanel();
			this.jPanel3.setName("jPanel3");
			this.jPanel3.setLayout(borderLayout1);
			this.jPanel3.add(this.getJPanel7(), java.awt.BorderLayout.NORTH);
			this.jPanel3.add(this.getJPanel4(), java.awt.BorderLayout.CENTER);
		}
		return this.jPanel3;
	}

	private JPanel getJPanel4() {
		if (this.jPanel4 == null) {
			BorderLayout borderLayout5 = new BorderLayout();
			borderLayout5.setVgap(5);
			this.jPanel4 = new JPanel();
			this.jPanel4.setLayout(borderLayout5);
			this.jPanel4.add(this.getRemoteScrollPane(),
					java.awt.BorderLayout.CENTER);
		}
		return this.jPanel4;
	}

	/**
	 * Lists the remote path entries built by updateRemotePaths; picking one changes the remote
	 * folder unless updatingPaths marks the selection as coming from a refill.
	 */
	private JComboBox getRemoteComboBox() {
		if (this.remoteComboBox == null) {
			this.remoteComboBox = new JComboBox();
			this.remoteComboBox.setEditable(false);
			this.remoteComboBox.setRequestFocusEnabled(false);
			this.remoteComboBoxModel = new DefaultComboBoxModel();
			this.remoteComboBox.setModel(this.remoteComboBoxModel);
			this.remoteComboBox
					.setRenderer(this.remotePathEntryRenderer = new PathEntryRenderer());
			this.remoteComboBox
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							if (!FTPFrame.this.updatingPaths) {
								try {
									FTPFrame.this.remoteTableModel
											.cwd((PathEntry) FTPFrame.this.remoteComboBox
													.getSelectedItem());
									// Unlike the double-click path, the listing starts before the
									// combo refill is queued.
									FTPFrame.this.refreshRemote();
									FTPFrame.this.updateRemotePaths();
								} catch (FTPException exc) {
									JOptionPane
											.showMessageDialog(
													FTPFrame.this.thisFrame,
													exc.getMessage(),
													FTPFrame.this.currentNode.name
															+ " FTP Error",
													JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					});
			this.remoteComboBox
					.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
						// The renderer indents entries only while the drop-down list is open, so
						// the closed box shows the chosen folder flush left; a cancelled popup
						// also repaints the box to drop the indent.
						public void popupMenuCanceled(
								javax.swing.event.PopupMenuEvent e) {
							FTPFrame.this.remotePathEntryRenderer
									.setIndent(false);
							FTPFrame.this.remoteComboBox.repaint();
						}

						public void popupMenuWillBecomeInvisible(
								javax.swing.event.PopupMenuEvent e) {
							FTPFrame.this.remotePathEntryRenderer
									.setIndent(false);
						}

						public void popupMenuWillBecomeVisible(
								javax.swing.event.PopupMenuEvent e) {
							FTPFrame.this.remotePathEntryRenderer.setIndent(true);
						}
					});
		}
		return this.remoteComboBox;
	}

	/**
	 * Starts disabled; updateRemotePaths enables it once there is more than one path entry.
	 */
	private JButton getRemoteUpButton() {
		if (this.remoteUpButton == null) {
			this.remoteUpButton = new JButton();
			this.remoteUpButton
					.setIcon(new ImageIcon(
							getClass()
									.getResource(
											"/garrovo/images/FolderUp16.gif")));
			this.remoteUpButton.setToolTipText("Parent Folder");
			this.remoteUpButton.setEnabled(false);
			this.remoteUpButton.setRequestFocusEnabled(false);
			this.remoteUpButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
			this.remoteUpButton
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							try {
								// Goes up by changing to ".." relative to the current remote
								// folder. Any exception, not only FTPException, ends in an error
								// dialog.
								FTPFrame.this.remoteTableModel.cwd(new PathEntry(
										"..", "..", 0, PathEntry.FOLDER));
								FTPFrame.this.refreshRemote();
								FTPFrame.this.updateRemotePaths();
							} catch (Exception exc) {
								JOptionPane
										.showMessageDialog(
												FTPFrame.this.thisFrame,
												exc.getMessage(),
												FTPFrame.this.currentNode.name
														+ " FTP Error",
												JOptionPane.ERROR_MESSAGE);
							}
						}
					});
		}
		return this.remoteUpButton;
	}

	/**
	 * Unlike the remote toolbar, this one has only the up and refresh buttons.
	 */
	private JToolBar getLocalToolBar() {
		if (this.localToolBar == null) {
			this.localToolBar = new JToolBar();
			this.localToolBar.setFloatable(false);
			this.localToolBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0,
					0));
			this.localToolBar.add(this.getLocalUpButton());
			this.localToolBar.add(this.getLocalRefreshButton());
			this.localToolBar.setRollover(true);
		}
		return this.localToolBar;
	}

	/**
	 * Local counterpart of the remote path combo: a non-editable list of PathEntry items whose
	 * selection changes the local folder.
	 */
	private JComboBox getLocalComboBox() {
		if (this.localComboBox == null) {
			this.localComboBox = new JComboBox();
			this.localComboBox.setEditable(false);
			this.localComboBox.setRequestFocusEnabled(false);
			this.localComboBoxModel = new DefaultComboBoxModel();
			this.localComboBox.setModel(this.localComboBoxModel);
			this.localComboBox
					.setRenderer(this.localPathEntryRenderer = new PathEntryRenderer());
			this.localComboBox
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							if (!FTPFrame.this.updatingPaths) {
								try {
									FTPFrame.this.localTableModel
											.cwd((PathEntry) FTPFrame.this.localComboBox
													.getSelectedItem());
									FTPFrame.this.refreshLocal();
									FTPFrame.this.updateLocalPaths();
								} catch (FTPException exc) {
									// The error dialog title uses currentNode, which is set only
									// after a connect has been started.
									JOptionPane
											.showMessageDialog(
													FTPFrame.this.thisFrame,
													exc.getMessage(),
													FTPFrame.this.currentNode.name
															+ " FTP Error",
													JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					});
			this.localComboBox
					.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
						public void popupMenuCanceled(
								javax.swing.event.PopupMenuEvent e) {
							FTPFrame.this.localPathEntryRenderer.setIndent(false);
							FTPFrame.this.localComboBox.repaint();
						}

						public void popupMenuWillBecomeInvisible(
								javax.swing.event.PopupMenuEvent e) {
							FTPFrame.this.localPathEntryRenderer.setIndent(false);
						}

						public void popupMenuWillBecomeVisible(
								javax.swing.event.PopupMenuEvent e) {
							FTPFrame.this.localPathEntryRenderer.setIndent(true);
						}
					});
		}
		return this.localComboBox;
	}

	/**
	 * Starts disabled; updateLocalPaths enables it only when the current folder has a parent.
	 */
	private JButton getLocalUpButton() {
		if (this.localUpButton == null) {
			this.localUpButton = new JButton();
			this.localUpButton
					.setIcon(new ImageIcon(
							getClass()
									.getResource(
											"/garrovo/images/FolderUp16.gif")));
			this.localUpButton.setToolTipText("Parent Folder");
			this.localUpButton.setEnabled(false);
			this.localUpButton.setRequestFocusEnabled(false);
			this.localUpButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
			this.localUpButton
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							try {
								// The parent comes from java.io.File. For example, /home/a gives
								// /home, and it is made canonical before cwd. If there is no
								// parent, newdir is null, and the resulting exception is dropped
								// by the empty catch.
								File newdir = new File(
										FTPFrame.this.localTableModel.dir.absolutePath)
										.getParentFile();
								FTPFrame.this.localTableModel.cwd(new PathEntry(
										newdir.getName(),
										newdir.getCanonicalPath(), 0, PathEntry.FOLDER));
								FTPFrame.this.refreshLocal();
								FTPFrame.this.updateLocalPaths();
							} catch (Exception exc) {
							}
						}
					});
		}
		return this.localUpButton;
	}

	private JPanel getJPanel6() {
		if (this.jPanel6 == null) {
			BorderLayout borderLayout4 = new BorderLayout();
			this.jPanel6 = new JPanel();
			this.jPanel6.setLayout(borderLayout4);
			this.jPanel6
					.add(this.getLocalComboBox(), java.awt.BorderLayout.CENTER);
			this.jPanel6.add(this.getLocalToolBar(), java.awt.BorderLayout.EAST);
		}
		return this.jPanel6;
	}

	private JPanel getJPanel7() {
		if (this.jPanel7 == null) {
			BorderLayout borderLayout3 = new BorderLayout();
			this.jPanel7 = new JPanel();
			this.jPanel7.setLayout(borderLayout3);
			this.jPanel7.add(this.getRemoteComboBox(),
					java.awt.BorderLayout.CENTER);
			this.jPanel7.add(this.getRemoteToolBar(),
					java.awt.BorderLayout.EAST);
		}
		return this.jPanel7;
	}

	/**
	 * Disconnects on a named worker thread so the event thread is not blocked by the network.
	 */
	private JButton getDisconnectButton() {
		if (this.disconnectButton == null) {
			this.disconnectButton = new JButton();
			this.disconnectButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
			this.disconnectButton.setToolTipText("Disconnect");
			this.disconnectButton.setRequestFocusEnabled(false);
			this.disconnectButton
					.setIcon(new ImageIcon(
							getClass().getResource("/garrovo/images/Logout16.gif")));
			this.disconnectButton
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							new Thread(new Runnable() {
								public void run() {
									// Locking the client makes this wait for a connect still
									// inside startRemoteSession's synchronized block on the same
									// client.
									synchronized (FTPFrame.this.ftpClient) {
										SwingUtilities.invokeLater(new Runnable() {
											public void run() {
												FTPFrame.this.remoteProgressBar
														.setIndeterminate(true);
												FTPFrame.this.remoteProgressBar
														.setVisible(true);
												FTPFrame.this.remoteLabel
														.setText("Remote: Disconnecting "
																+ FTPFrame.this.currentNode.name);
											}
										});
										try {
											// A failing disconnect is ignored; the pane switches
											// back to the chooser either way.
											FTPFrame.this.ftpClient.disconnect();
										} catch (FTPException exc) {
										}
										SwingUtilities.invokeLater(new Runnable() {
											public void run() {
												FTPFrame.this.remoteProgressBar
														.setVisible(false);
											}
										});
										// hideRemotePanel queues its own work on the event thread,
										// so it can be called from this worker; it shows the
										// chooser, clears the remote list and resets the label and
										// title.
										FTPFrame.this.hideRemotePanel();
									}
								}
							}, "FTP Disconnect Button Handler").start();
						}
					});
		}
		return this.disconnectButton;
	}

	/**
	 * Lists the current local folder again through refreshLocal, without changing folder.
	 */
	private JButton getLocalRefreshButton() {
		if (this.localRefreshButton == null) {
			this.localRefreshButton = new JButton();
			this.localRefreshButton
					.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/refresh16.gif")));
			this.localRefreshButton.setToolTipText("Refresh");
			this.localRefreshButton.setRequestFocusEnabled(false);
			this.localRefreshButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
			this.localRefreshButton
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							FTPFrame.this.refreshLocal();
						}
					});
		}
		return this.localRefreshButton;
	}

	/**
	 * refreshRemote does nothing while the client reports it is not connected.
	 */
	private JButton getRemoteRefreshButton() {
		if (this.remoteRefreshButton == null) {
			this.remoteRefreshButton = new JButton();
			this.remoteRefreshButton
					.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/refresh16.gif")));
			this.remoteRefreshButton.setToolTipText("Refresh");
			this.remoteRefreshButton.setRequestFocusEnabled(false);
			this.remoteRefreshButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
			this.remoteRefreshButton
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							FTPFrame.this.refreshRemote();
						}
					});
		}
		return this.remoteRefreshButton;
	}

	/**
	 * Card panel with "remote" for the file list and "chooser" for the connect form. The
	 * hideRemotePanel call queues a switch to the chooser, so the window opens on the connect
	 * form.
	 */
	private JPanel getJPanel5() {
		if (this.jPanel5 == null) {
			this.jPanel5 = new JPanel();
			this.jPanel5.setLayout(new java.awt.CardLayout());
			this.jPanel5.add(this.getJPanel3(), "remote");
			this.jPanel5.add(this.getJPanel11(), "chooser");
			this.hideRemotePanel();
		}
		return this.jPanel5;
	}

	/**
	 * Address-book chooser set to a single selection with a "Connect" button; Cancel closes the
	 * window.
	 */
	private JPanel getNodeChooserPanel() {
		if (this.nodeChooserPanel == null) {
			this.nodeChooserPanel = new NodeChooserPanel(this.mainFrame);
			this.nodeChooserPanel.setMultipleSelectionAllowed(false);
			this.nodeChooserPanel.setOkLabel("Connect");
			this.nodeChooserPanel.setCancelHandler(new Runnable() {
				public void run() {
					FTPFrame.this.closeWindow(null);
				}
			});
			this.nodeChooserPanel.setOkHandler(new Runnable() {
				public void run() {
					NodeInfo[] nodes = FTPFrame.this.nodeChooserPanel
							.getSelectedNodes();
					// An OK with nothing selected does nothing. Otherwise the first selected node
					// becomes currentNode and a session starts for it.
					if (nodes.length > 0) {
						FTPFrame.this
								.startRemoteSession(FTPFrame.this.currentNode = nodes[0]);
					}
				}
			});
			this.nodeChooserPanel.setBorder(null);
			this.nodeChooserPanel.setName("nodeChooserPanel");
		}
		return this.nodeChooserPanel;
	}

	/**
	 * Runs on the event thread. It shows the remote card with a busy bar, then connects on the
	 * "FTP Connect" thread, so a slow server does not freeze the window.
	 */
	private void startRemoteSession(final NodeInfo ni) {
		this.showRemotePanel();
		this.remoteProgressBar.setIndeterminate(true);
		this.remoteProgressBar.setVisible(true);

		new Thread(new Runnable() {
			public void run() {
				try {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							FTPFrame.this.remoteLabel.setText("Remote: "
									+ FTPFrame.this.currentNode.name);
						}
					});
					// set up FTP Client, either traditional FTP or SSH-based 
					// SFTP
					if (FTPFrame.this.ftpRadioButton.isSelected()) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								FTPFrame.this.setTitle("FTP: "
										+ FTPFrame.this.currentNode.name);
							}
						});
						FTPFrame.this.ftpClient = new FTPClient();
						((FTPClient) FTPFrame.this.ftpClient)
								.setController(FTPFrame.this.mainFrame.controller);
						((FTPClient) FTPFrame.this.ftpClient)
								.setParentFrame(FTPFrame.this.thisFrame);
					} else {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								FTPFrame.this.setTitle("SFTP: "
										+ FTPFrame.this.currentNode.name);
							}
						});
						FTPFrame.this.ftpClient = new SFTPClient();
						((SFTPClient) FTPFrame.this.ftpClient)
								.setController(FTPFrame.this.mainFrame.controller);
						((SFTPClient) FTPFrame.this.ftpClient)
								.setParentFrame(FTPFrame.this.thisFrame);
					}
					// The lock is taken on the new client. The console handler is set before
					// connectTo, so output produced while connecting reaches the console.
					synchronized (FTPFrame.this.ftpClient) {
						FTPFrame.this.ftpClient
								.setConsoleHandler(FTPFrame.this.consoleHandler);
						FTPFrame.this.ftpClient.connectTo(
								FTPFrame.this.currentNode,
								FTPFrame.this.mainFrame.options);
						// The model gets the client only after connectTo has returned without
						// throwing; refreshRemote then lists on its own thread and the combo
						// refill is queued.
						FTPFrame.this.remoteTableModel
								.setFtpClient(FTPFrame.this.ftpClient);
						FTPFrame.this.refreshRemote();
						FTPFrame.this.updateRemotePaths();
					}
				} catch (FTPException e) {
					// On failure, a switch to the chooser is queued, then a switch back to the
					// remote card is queued and waited for, so the remote card shows while the
					// error message is up. The chooser is queued again afterwards.
					FTPFrame.this.hideRemotePanel();
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								FTPFrame.this.showRemotePanel();
							}
						});
					} catch (Exception exc) {
					}
					JOptionPane.showMessageDialog(FTPFrame.this.thisFrame,
							e.getMessage(), FTPFrame.this.currentNode.name
									+ " FTP Error", JOptionPane.ERROR_MESSAGE);
					FTPFrame.this.hideRemotePanel();
					FTPFrame.this.remoteProgressBar.setIndeterminate(false);
					FTPFrame.this.remoteProgressBar.setVisible(false);
				}
			}
		}, "FTP Connect").start();
	}

	/**
	 * The method lock covers only starting the thread; getFileList runs on the "FTP Refresh Local"
	 * thread after this method has returned.
	 */
	private synchronized void refreshLocal() {
		new Thread(new Runnable() {
			public void run() {
				FTPFrame.this.localTableModel.getFileList();
			}
		}, "FTP Refresh Local").start();
	}

	private void refreshRemote() {
		// Skips the listing entirely when the client says it is not connected.
		if (this.ftpClient.isConnected()) {
			new Thread(new Runnable() {
				public void run() {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							FTPFrame.this.remoteProgressBar.setIndeterminate(true);
							FTPFrame.this.remoteProgressBar.setVisible(true);
						}
					});
					// The listing runs on this worker thread between two queued UI updates: the
					// busy bar is turned on before it and off after it.
					FTPFrame.this.remoteTableModel.getFileList();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							FTPFrame.this.remoteLabel.setText("Remote: "
									+ FTPFrame.this.currentNode.name);
							// The title prefix follows the client's class: SFTP for SFTPClient,
							// FTP for any other.
							if (FTPFrame.this.ftpClient != null
									&& FTPFrame.this.ftpClient instanceof SFTPClient) {
								FTPFrame.this.setTitle("SFTP: "
										+ FTPFrame.this.currentNode.name);
							} else {
								FTPFrame.this.setTitle("FTP: "
										+ FTPFrame.this.currentNode.name);
							}
							FTPFrame.this.remoteProgressBar
									.setIndeterminate(false);
							FTPFrame.this.remoteProgressBar.setVisible(false);
						}
					});
				}
			}, "FTP Refresh Remote").start();
		}
	}

	/**
	 * Queued on the event thread, so callers on any thread can use it; it only switches the card.
	 */
	private void showRemotePanel() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((java.awt.CardLayout) FTPFrame.this.jPanel5.getLayout()).show(
						FTPFrame.this.jPanel5, "remote");
			}
		});
	}

	/**
	 * Besides switching to the chooser card, clears the remote list and resets the label and
	 * title, so nothing from the old session stays on screen.
	 */
	private void hideRemotePanel() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((java.awt.CardLayout) FTPFrame.this.jPanel5.getLayout()).show(
						FTPFrame.this.jPanel5, "chooser");
				FTPFrame.this.remoteTableModel.clear();
				FTPFrame.this.remoteLabel.setText("Remote: Not Connected");
				FTPFrame.this.setTitle("FTP");
			}
		});
	}

	/**
	 * dispose fires windowClosed, which disconnects the client and stores window and folder
	 * preferences.
	 */
	private void closeWindow(WindowEvent evt) {
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Creates localLabel as a side effect; getJPanel9 depends on it already existing.
	 */
	private JPanel getJPanel8() {
		if (this.jPanel8 == null) {
			this.localLabel = new JLabel();
			this.localLabel.setText("Local");
			BorderLayout borderLayout6 = new BorderLayout();
			borderLayout6.setVgap(5);
			this.jPanel8 = new JPanel();
			this.jPanel8.setLayout(borderLayout6);
			this.jPanel8.add(this.getJPanel6(), java.awt.BorderLayout.NORTH);
			this.jPanel8.add(this.getLocalScrollPane(),
					java.awt.BorderLayout.CENTER);
		}
		return this.jPanel8;
	}

	/**
	 * Hidden until a connect, disconnect or remote refresh shows it in indeterminate mode.
	 */
	private JProgressBar getRemoteProgressBar() {
		if (this.remoteProgressBar == null) {
			this.remoteProgressBar = new JProgressBar();
			this.remoteProgressBar.setPreferredSize(new Dimension(50, 14));
			this.remoteProgressBar.setBackground(Color.white);
			this.remoteProgressBar.setVisible(false);
		}
		return this.remoteProgressBar;
	}

	private void updateLocalPaths() {
		// we must run this way in event thread to avoid interleaving with
		// combo box
		// action events
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				FTPFrame.this.updatingPaths = true;
				FTPFrame.this.localComboBoxModel.removeAllElements();
				// The combo box is emptied and refilled from the model's path chain. The entry
				// equal to dir replaces dir, so the model and the combo selection hold the same
				// object.
				PathEntry[] paths = FTPFrame.this.localTableModel.getPaths();
				for (int i = 0; i < paths.length; i++) {
					FTPFrame.this.localComboBoxModel.addElement(paths[i]);
					if (paths[i].equals(FTPFrame.this.localTableModel.dir)) {
						FTPFrame.this.localTableModel.dir = paths[i];
					}
				}
				// enable up button if we're not at root
				FTPFrame.this.localUpButton.setEnabled(new File(
						FTPFrame.this.localTableModel.dir.absolutePath)
						.getParent() != null);
				FTPFrame.this.localComboBox
						.setSelectedItem(FTPFrame.this.localTableModel.dir);
				// Cleared only after setSelectedItem, so the action event fired by that call is
				// ignored by the combo listener.
				FTPFrame.this.updatingPaths = false;
			}
		});
	}

	private void updateRemotePaths() {
		// we must run this way in event thread to avoid interleaving with
		// combo box
		// action events
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				FTPFrame.this.updatingPaths = true;
				FTPFrame.this.remoteComboBoxModel.removeAllElements();
				// Same refill as on the local side, using the remote model's path chain.
				PathEntry[] paths = FTPFrame.this.remoteTableModel.getPaths();
				for (int i = 0; i < paths.length; i++) {
					FTPFrame.this.remoteComboBoxModel.addElement(paths[i]);
					if (paths[i].equals(FTPFrame.this.remoteTableModel.dir)) {
						FTPFrame.this.remoteTableModel.dir = paths[i];
					}
				}
				// enable up button if we're not at root
				FTPFrame.this.remoteUpButton.setEnabled(paths.length > 1);
				FTPFrame.this.remoteComboBox
						.setSelectedItem(FTPFrame.this.remoteTableModel.dir);
				FTPFrame.this.updatingPaths = false;
			}
		});
	}

	/**
	 * Holds only localLabel, on the left; the label must already exist when this runs.
	 */
	private JPanel getJPanel9() {
		if (this.jPanel9 == null) {
			this.jPanel9 = new JPanel();
			this.jPanel9.setLayout(new BorderLayout());
			this.jPanel9.add(this.localLabel, BorderLayout.WEST);
		}
		return this.jPanel9;
	}

	/**
	 * Status row of the remote pane: remoteLabel takes the free width and the progress bar sits to
	 * its right.
	 */
	private JPanel getJPanel10() {
		if (this.jPanel10 == null) {
			this.jPanel10 = new JPanel();
			this.jPanel10.setLayout(new BorderLayout());
			this.jPanel10.add(this.remoteLabel, BorderLayout.CENTER);
			this.jPanel10.add(this.getJPanel1(), BorderLayout.EAST);
		}
		return this.jPanel10;
	}

	private JPanel getJPanel1() {
		if (this.jPanel1 == null) {
			this.jPanel1 = new JPanel();
			this.jPanel1.setLayout(new BorderLayout());
			this.jPanel1.add(this.getRemoteProgressBar(),
					java.awt.BorderLayout.CENTER);
		}
		return this.jPanel1;
	}

	/**
	 * Shows or hides the console below the file panes.
	 */
	private JToggleButton getConsoleToggleButton() {
		if (this.consoleToggleButton == null) {
			this.consoleToggleButton = new JToggleButton();
			this.consoleToggleButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
			this.consoleToggleButton.setToolTipText("FTP Console");
			this.consoleToggleButton
					.setIcon(new ImageIcon(
							getClass().getResource("/garrovo/images/Console16.gif")));
			this.consoleToggleButton
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// When shown, the divider becomes 7 pixels wide and is placed at 80
							// percent of the height, leaving the lower fifth to the console.
							if (FTPFrame.this.consoleToggleButton.isSelected()) {
								// select, show the console presentation area
								FTPFrame.this.consoleScrollPane.setVisible(true);
								FTPFrame.this.consoleSplitPane
										.setDividerSize(7);
								FTPFrame.this.consoleSplitPane
										.setDividerLocation(0.8);
							} else {
								// unselect, hide the console presentation area
								FTPFrame.this.consoleScrollPane
										.setVisible(false);
								FTPFrame.this.consoleSplitPane
										.setDividerSize(0);
								FTPFrame.this.consoleSplitPane
										.setDividerLocation(1);
							}
						}
					});
		}
		return this.consoleToggleButton;
	}

	/**
	 * Vertical split with the file panes on top and the console below. It starts with a zero-width
	 * divider and a hidden console, and a resize weight of 1.0 gives all extra height to the file
	 * panes.
	 */
	private JSplitPane getConsoleSplitPane() {
		if (this.consoleSplitPane == null) {
			this.consoleSplitPane = new JSplitPane();
			this.consoleSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			this.consoleSplitPane.setDividerSize(0);
			this.consoleSplitPane.setResizeWeight(1.0);
			this.consoleSplitPane.setBottomComponent(this
					.getConsoleScrollPane());
			this.consoleSplitPane.setTopComponent(this.getSplitPane());
		}
		return this.consoleSplitPane;
	}

	/**
	 * Starts invisible; only the console toggle button shows it.
	 */
	private JScrollPane getConsoleScrollPane() {
		if (this.consoleScrollPane == null) {
			this.consoleScrollPane = new JScrollPane();
			this.consoleScrollPane.setVisible(false);
			this.consoleScrollPane.setViewportView(this.getConsoleTextArea());
		}
		return this.consoleScrollPane;
	}

	/**
	 * Read-only monospaced text area. The popup check runs on press, release and click, because
	 * platforms differ in which mouse event reports isPopupTrigger. Its document is cached in
	 * consoleDocument for consoleHandler.
	 */
	private JTextArea getConsoleTextArea() {
		if (this.consoleTextArea == null) {
			this.consoleTextArea = new JTextArea();
			this.consoleTextArea.setAutoscrolls(false);
			this.consoleTextArea.setEditable(false);
			this.consoleTextArea.setBackground(Color.white);
			this.consoleTextArea.setFont(Utils.getDefaultMonospacedFont());
			this.consoleTextArea
					.addMouseListener(new java.awt.event.MouseAdapter() {
						public void mouseReleased(java.awt.event.MouseEvent e) {
							FTPFrame.this.maybeShowConsolePopup(e);
						}

						public void mousePressed(java.awt.event.MouseEvent e) {
							FTPFrame.this.maybeShowConsolePopup(e);
						}

						public void mouseClicked(java.awt.event.MouseEvent e) {
							FTPFrame.this.maybeShowConsolePopup(e);
						}
					});
			this.consoleDocument = this.consoleTextArea.getDocument();
		}
		return this.consoleTextArea;
	}

	/**
	 * Shows the copy and clear menu at the mouse position only for events that the platform treats
	 * as a popup trigger.
	 */
	private void maybeShowConsolePopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			this.getConsolePopupMenu().show(e.getComponent(), e.getX(),
					e.getY());
		}
	}

	/**
	 * Built on first use, with Copy listed before Clear Console.
	 */
	private JPopupMenu getConsolePopupMenu() {
		if (this.consolePopupMenu == null) {
			this.consolePopupMenu = new JPopupMenu();
			this.consolePopupMenu.add(this.getCopyConsoleMenuItem());
			this.consolePopupMenu.add(this.getClearConsoleMenuItem());
		}
		return this.consolePopupMenu;
	}

	private JMenuItem getClearConsoleMenuItem() {
		if (this.clearConsoleMenuItem == null) {
			this.clearConsoleMenuItem = new JMenuItem();
			this.clearConsoleMenuItem.setText("Clear Console");
			this.clearConsoleMenuItem
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// Empties the document; the line count of consoleHandler is read again
							// on its next newline, so the 500-line limit starts over.
							FTPFrame.this.consoleTextArea.setText("");
						}
					});
		}
		return this.clearConsoleMenuItem;
	}

	private JMenuItem getCopyConsoleMenuItem() {
		if (this.copyConsoleMenuItem == null) {
			this.copyConsoleMenuItem = new JMenuItem();
			this.copyConsoleMenuItem.setText("Copy");
			this.copyConsoleMenuItem
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// With no selection (start equal to end), everything is selected
							// first, so Copy takes the whole console.
							FTPFrame.this.consoleTextArea.grabFocus();
							if (FTPFrame.this.consoleTextArea
									.getSelectionStart() == FTPFrame.this.consoleTextArea
									.getSelectionEnd()) {
								FTPFrame.this.consoleTextArea.selectAll();
							}
							// Start and end are put in order with min and max; on an empty console
							// both are 0, and nothing is copied.
							int start = Math
									.min(FTPFrame.this.consoleTextArea
											.getSelectionStart(),
											FTPFrame.this.consoleTextArea
													.getSelectionEnd());
							int end = Math.max(FTPFrame.this.consoleTextArea
									.getSelectionStart(),
									FTPFrame.this.consoleTextArea
											.getSelectionEnd());
							if (end > start) {
								// NUL characters are removed from the text before it goes to the
								// system clipboard. The StringSelection serves as both the
								// contents and the clipboard owner.
								String cleanText = FTPFrame.this.consoleTextArea
										.getSelectedText().replaceAll("\0", "");
									Clipboard clipboard = Toolkit
											.getDefaultToolkit()
											.getSystemClipboard();
									StringSelection selection = new StringSelection(
											cleanText);
									clipboard.setContents(selection, selection);
							}
						}
					});
		}
		return this.copyConsoleMenuItem;
	}

	/**
	 * This method initializes jPanel11
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel11() {
		// The connect form: the mode and login rows on top, with the address book or the manual
		// fields below.
		if (this.jPanel11 == null) {
			BorderLayout borderLayout7 = new BorderLayout();
			borderLayout7.setVgap(10);
			this.jPanel11 = new JPanel();
			this.jPanel11.setLayout(borderLayout7);
			this.jPanel11.setName("jPanel11");
			this.jPanel11.add(this.getJPanel12(), BorderLayout.NORTH);
			this.jPanel11.add(this.getJPanel13(), BorderLayout.CENTER);
		}
		return this.jPanel11;
	}

	/**
	 * This method initializes jPanel12
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel12() {
		// Grid with the "Mode" label and the FTP and SFTP buttons in row 0; SFTP has weightx 1, so
		// it takes the spare width. Row 1 holds the "Login" label and the address-book and manual
		// pair spanning two columns.
		if (this.jPanel12 == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.gridwidth = 2;
			gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints4.gridy = 1;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints11.insets = new java.awt.Insets(2, 0, 0, 0);
			gridBagConstraints11.gridy = 1;
			this.jLabel1 = new JLabel();
			this.jLabel1.setText("Login");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.insets = new java.awt.Insets(0, 3, 0, 0);
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints2.gridx = 2;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 2);
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 2);
			gridBagConstraints.gridy = 0;
			gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints.gridx = 0;
			this.jLabel = new JLabel();
			this.jLabel.setText("Mode");
			this.jPanel12 = new JPanel();
			this.jPanel12.setLayout(new GridBagLayout());
			this.jPanel12.add(this.jLabel, gridBagConstraints);
			this.jPanel12.add(this.getFtpRadioButton(), gridBagConstraints1);
			this.jPanel12.add(this.getSftpRadioButton(), gridBagConstraints2);
			this.jPanel12.add(this.jLabel1, gridBagConstraints11);
			this.jPanel12.add(this.getJPanel15(), gridBagConstraints4);
			// Grouping makes FTP and SFTP exclusive; startRemoteSession reads only whether FTP is
			// selected.
			ButtonGroup g = new ButtonGroup();
			g.add(ftpRadioButton);
			g.add(sftpRadioButton);
		}
		return this.jPanel12;
	}

	/**
	 * This method initializes ftpRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getFtpRadioButton() {
		if (this.ftpRadioButton == null) {
			this.ftpRadioButton = new JRadioButton();
			this.ftpRadioButton.setText("FTP");
			this.ftpRadioButton.setRequestFocusEnabled(false);
			// FTP is the default mode until SFTP is picked.
			this.ftpRadioButton.setSelected(true);
		}
		return this.ftpRadioButton;
	}

	/**
	 * This method initializes sftpRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getSftpRadioButton() {
		if (this.sftpRadioButton == null) {
			this.sftpRadioButton = new JRadioButton();
			this.sftpRadioButton.setText("SFTP");
			this.sftpRadioButton.setRequestFocusEnabled(false);
		}
		return this.sftpRadioButton;
	}

	/**
	 * This method initializes jPanel13
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel13() {
		// Card panel holding the address-book chooser and the manual form. CardLayout shows the
		// first card added, so the address book is shown first, matching the preselected radio
		// button.
		if (this.jPanel13 == null) {
			this.jPanel13 = new JPanel();
			this.jPanel13.setLayout(new CardLayout());
			this.jPanel13.add(this.getNodeChooserPanel(), "nodechooser");
			this.jPanel13.add(this.getJPanel16(), "manualchooser");
		}
		return this.jPanel13;
	}

	/**
	 * This method initializes jPanel14
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel14() {
		// Manual form: labels in column 0, with the address, user name and password fields in
		// column 1, filling their cells and taking all extra width. Row 3 holds the Connect and
		// Cancel buttons across both columns with a 10-pixel gap above.
		if (this.jPanel14 == null) {
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.gridwidth = 2;
			gridBagConstraints13.insets = new java.awt.Insets(10, 0, 0, 0);
			gridBagConstraints13.gridy = 3;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints12.gridy = 2;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.insets = new java.awt.Insets(2, 5, 0, 0);
			gridBagConstraints12.gridx = 1;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints10.gridy = 1;
			gridBagConstraints10.weightx = 1.0;
			gridBagConstraints10.insets = new java.awt.Insets(2, 5, 0, 0);
			gridBagConstraints10.gridx = 1;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.insets = new java.awt.Insets(2, 0, 0, 0);
			gridBagConstraints9.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints9.gridy = 2;
			this.jLabel4 = new JLabel();
			this.jLabel4.setText("Password:");
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.insets = new java.awt.Insets(2, 0, 0, 0);
			gridBagConstraints8.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints8.gridy = 1;
			this.jLabel3 = new JLabel();
			this.jLabel3.setText("User Name:");
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.weightx = 1.0;
			gridBagConstraints7.insets = new java.awt.Insets(0, 5, 0, 0);
			gridBagConstraints7.gridx = 1;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints6.gridy = 0;
			this.jLabel2 = new JLabel();
			this.jLabel2.setText("Address:");
			this.jPanel14 = new JPanel();
			this.jPanel14.setLayout(new GridBagLayout());
			this.jPanel14.setName("manualchooser");
			this.jPanel14.add(this.jLabel2, gridBagConstraints6);
			this.jPanel14.add(this.getAddressTextField(), gridBagConstraints7);
			this.jPanel14.add(this.jLabel3, gridBagConstraints8);
			this.jPanel14.add(this.jLabel4, gridBagConstraints9);
			this.jPanel14.add(this.getUsernameTextField(), gridBagConstraints10);
			this.jPanel14.add(this.getPasswordField(), gridBagConstraints12);
			this.jPanel14.add(this.getJPanel17(), gridBagConstraints13);
		}
		return this.jPanel14;
	}

	/**
	 * This method initializes jPanel15
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel15() {
		// Grouping makes the address-book and manual choices exclusive; their action listeners
		// switch the card in jPanel13.
		if (this.jPanel15 == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new java.awt.Insets(2, 5, 0, 0);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.insets = new java.awt.Insets(2, 3, 0, 0);
			this.jPanel15 = new JPanel();
			this.jPanel15.setLayout(new GridBagLayout());
			this.jPanel15.add(this.getAddressBookRadioButton(),
					gridBagConstraints5);
			this.jPanel15.add(this.getManualRadioButton(), gridBagConstraints3);
			ButtonGroup g = new ButtonGroup();
			g.add(this.addressBookRadioButton);
			g.add(this.manualRadioButton);
		}
		return this.jPanel15;
	}

	/**
	 * This method initializes addressBookRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getAddressBookRadioButton() {
		if (this.addressBookRadioButton == null) {
			this.addressBookRadioButton = new JRadioButton();
			this.addressBookRadioButton.setText("Address Book");
			// Preselected to match the first card of jPanel13.
			this.addressBookRadioButton.setSelected(true);
			this.addressBookRadioButton
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							((CardLayout) FTPFrame.this.jPanel13.getLayout())
									.show(FTPFrame.this.jPanel13,
											"nodechooser");
						}
					});
		}
		return this.addressBookRadioButton;
	}

	/**
	 * This method initializes manualRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getManualRadioButton() {
		if (this.manualRadioButton == null) {
			this.manualRadioButton = new JRadioButton();
			this.manualRadioButton.setText("Manual");
			this.manualRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					((CardLayout) FTPFrame.this.jPanel13.getLayout()).show(
							FTPFrame.this.jPanel13, "manualchooser");
					// Making Connect the default button lets Enter in the manual fields start the
					// connection.
					FTPFrame.this.getRootPane().setDefaultButton(
							FTPFrame.this.manualConnectButton);
				}
			});
		}
		return this.manualRadioButton;
	}

	/**
	 * This method initializes addressTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getAddressTextField() {
		if (this.addressTextField == null) {
			this.addressTextField = new JTextField();
		}
		return this.addressTextField;
	}

	/**
	 * This method initializes usernameTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getUsernameTextField() {
		if (this.usernameTextField == null) {
			this.usernameTextField = new JTextField();
		}
		return this.usernameTextField;
	}

	/**
	 * This method initializes passwordField
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getPasswordField() {
		if (this.passwordField == null) {
			this.passwordField = new JPasswordField();
		}
		return this.passwordField;
	}

	/**
	 * This method initializes jPanel16
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel16() {
		if (this.jPanel16 == null) {
			this.jPanel16 = new JPanel();
			this.jPanel16.setLayout(new BorderLayout());
			this.jPanel16.setName("jPanel16");
			this.jPanel16.add(this.getJPanel14(), java.awt.BorderLayout.NORTH);
		}
		return this.jPanel16;
	}

	/**
	 * This method initializes jPanel17
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel17() {
		if (this.jPanel17 == null) {
			java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
			flowLayout.setAlignment(java.awt.FlowLayout.RIGHT);
			flowLayout.setVgap(0);
			this.jPanel17 = new JPanel();
			this.jPanel17.setLayout(flowLayout);
			this.jPanel17.add(this.getManualConnectButton(), null);
			this.jPanel17.add(this.getManualCancelButton(), null);
		}
		return this.jPanel17;
	}

	/**
	 * This method initializes manualConnectButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getManualConnectButton() {
		if (this.manualConnectButton == null) {
			this.manualConnectButton = new JButton();
			this.manualConnectButton.setText("Connect");
			this.manualConnectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Builds a node from the form with no checks: the address text serves as both
					// name and address, and empty fields go through as empty strings. The password
					// array is turned into a String.
					FTPFrame.this.currentNode = new NodeInfo();
					FTPFrame.this.currentNode.name = FTPFrame.this.currentNode.address = FTPFrame.this.addressTextField
							.getText();
					FTPFrame.this.currentNode.user = FTPFrame.this.usernameTextField
							.getText();
					FTPFrame.this.currentNode.password = new String(
							FTPFrame.this.passwordField.getPassword());
					FTPFrame.this.currentNode.nodeType = 2;
					// Uses the same session path as the address book, so the FTP or SFTP choice
					// applies here too.
					FTPFrame.this.startRemoteSession(FTPFrame.this.currentNode);
				}
			});
		}
		return this.manualConnectButton;
	}

	/**
	 * This method initializes manualCancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getManualCancelButton() {
		if (this.manualCancelButton == null) {
			this.manualCancelButton = new JButton();
			this.manualCancelButton.setText("Cancel");
			this.manualCancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Same as closing the window: disposal saves the preferences and disconnects
					// any client.
					FTPFrame.this.closeWindow(null);
				}
			});
		}
		return this.manualCancelButton;
	}

}
