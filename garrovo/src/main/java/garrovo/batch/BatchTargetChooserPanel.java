/*
 * Provides a Swing panel where the user picks target nodes from an address book, picks a script,
 * and runs that script on every target. A run uses either the single owning controller or several
 * idle controllers, each working through one target at a time. The BatchTargetModel in btm serves
 * as the right-hand table's model and also records each target's status, bound controller and
 * return values. availTableModel lists address-book nodes but hides those already in btm. Start
 * switches the UI to its running state through setStarted, and runJobInMultipleTabs then hands
 * targets to controllers on a worker thread that polls until listener callbacks have used up the
 * target list.
 */
package garrovo.batch;

import garrovo.AbstractControllerListener;
import garrovo.AddressBook;
import garrovo.AddressBookDialog;
import garrovo.AddressBookInvalidException;
import garrovo.AddressBookRenderer;
import garrovo.ArgRunnable;
import garrovo.BadAddressbookPasswordException;
import garrovo.ClipboardMouseAdapter;
import garrovo.ConnectTableModel;
import garrovo.Controller;
import garrovo.ControllerListener;
import garrovo.FrameManager;
import garrovo.MainOptions;
import garrovo.PasswordIncorrectException;
import garrovo.PasswordPromptDialog;
import garrovo.PasswordRequiredException;
import garrovo.ScriptController;
import garrovo.Utils;
import garrovo.node.NodeManager;
import garrovo.texteditor.TextEditorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Holds both the target-selection widgets and the run state. The panel is hosted either in a
 * dialog supplied through shownAsDialog or in a JFrame it builds itself, and the tack toggle moves
 * it between the two. The window bounds, nodes-per-run, run-on-selected and tack settings are read
 * from Preferences at construction and written back in shutdown.
 */
public class BatchTargetChooserPanel extends JPanel {

	/**
	 * Model for the left-hand node table. Its exclude filter is set to btm.targets in the
	 * constructor, so nodes already chosen as targets are hidden from the available list.
	 */
	public ConnectTableModel	availTableModel	= new ConnectTableModel();
	public boolean				cancelled		= false;

	private NodeManager nodeManager;
	private AddressBook			currentBook		= null;
	MainOptions					options			= null;
	JFrame						parentFrame		= null;
	Controller					controller		= null;
	/**
	 * Target list and results model, also the model of selectedTable. It is never null after
	 * construction, because a null argument is replaced with an empty model.
	 */
	BatchTargetModel			btm;

	DefaultComboBoxModel		batchComboBoxModel = new DefaultComboBoxModel();

	private boolean				initializing	= true;
	/**
	 * True between setStarted(true) and setStarted(false). It is assigned inside the runnable that
	 * setStarted posts to the event thread, so it changes only once that runnable has run, not
	 * when setStarted is called.
	 */
	boolean						started			= false;
	/**
	 * Set by Stop and reset by Start. The worker loop and both multi-tab listener callbacks read
	 * it to stop handing out new targets and to mark rows STOPPED instead of COMPLETED or FAILED.
	 */
	boolean						batchJobCanceled	= false;

	/**
	 * Row indexes into btm that the current multi-tab run visits, in order. It holds either the
	 * table's selected rows or every row, and it is fixed once the run has started.
	 */
	int[]						selectedTargets	= null;
	/**
	 * Position in selectedTargets of the target handed out most recently. getNextTarget
	 * pre-increments it, so it is primed to controllers.length - 1 after the first round of
	 * assignments.
	 */
	int							targetIndex		= 0;

	Controller[]				controllers		= null;

	/**
	 * Number of controllers still working on a target. It rises once per initial assignment and
	 * falls when a controller finds no next target or is stopped. The worker thread treats zero as
	 * the end of the run.
	 */
	int							controllersRunning	= 0;

	/**
	 * When true, separateTabCheckBox stays checked and disabled, and setStarted keeps it disabled
	 * even after a run ends.
	 */
	boolean						multitabForced	= true;

	// Tack On Top/Frame:
	JFrame						frame			= null;
	/**
	 * Host window for the tacked-on-top mode. It is supplied by shownAsDialog, and
	 * tackButtonActionPerformed uses it in both branches.
	 */
	JDialog						dialog			= null;

	FrameManager				frameManager;

	/**
	 * Split-pane divider position saved when the node chooser is hidden and restored when it is
	 * shown again.
	 */
	private int					lastDividerLocation	= 222;

	private String				windowTitle	= "Script Director";
	/**
	 * Title set through setTitle by a running script. updateWindowTitle discards it whenever no
	 * run is active.
	 */
	private String				customWindowTitle	= null;

	/**
	 * Serialises the multi-tab listener callbacks with the initial assignment loop, so that
	 * targetIndex, row statuses and controllersRunning change together.
	 */
	private Object				lockobj			= new Object();

	/**
	 * When this is non-null at the end of a multi-tab run, the target log files are zipped to this
	 * path and the field is cleared.
	 */
	String						zipTargetLogFilename	= null;

	/**
	 * Requires a non-null controller and fm, because nodeManager and options are read from them at
	 * once. initComponents must run before any widget is touched, since every component field is
	 * null until then. getBooks is called inside initComponents, so currentBook is already chosen
	 * when getExistingNodeTypes runs at the end.
	 */
	public BatchTargetChooserPanel(JFrame parent, BatchTargetModel btm, boolean framemode, FrameManager fm, Controller controller) {

		super();
		frameManager = fm;
		parentFrame = parent;
		this.controller = controller;
		this.nodeManager = controller.nodeManager;
		options = fm.options;

		if (btm != null) {
			this.btm = btm;
		}
		else {
			this.btm = new BatchTargetModel();
		}

		// Done before the tables are built, so the available list never offers a node already
		// present in btm.targets.
		availTableModel.setExcludeFilter(this.btm.targets);

		// Init Components:
		initComponents();

		// Use clipboard support for combobox and text fields:
		ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter();
		((JTextField) jobComboBox.getEditor().getEditorComponent()).addMouseListener(clipboardAdapter);
		nameFilter.addMouseListener(clipboardAdapter);

		// Adjust targets table autoresize mode
		if (this.btm.returnValueColumns.size() > 0) {
			// Return-value columns widen the table. Turning auto-resize off lets the scroll pane
			// scroll sideways instead of squeezing every column into the view.
			selectedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}

		// A preloaded target list hides the node chooser, so the window opens as a run view. An
		// empty list shows the chooser with the divider at 222 pixels.
		if (this.btm.getRowCount() > 0) {
			leftPanel.setVisible(false);
			chooseTargetsButton.setSelected(false);
		}
		else {
			jSplitPane1.setDividerLocation(222);
		}

		updateNodeCount();

		clearButton.setEnabled(true);
		stopButton.setVisible(false);
		progressBar.setVisible(false);

		Preferences prefs = options.getPreferences();

		// Node count:
		((javax.swing.SpinnerNumberModel) nodesPerRunSpinner.getModel()).setValue(new Integer(prefs.getInt("batchnodesperrun", 5)));
		// The per-node tab mode is forced on and the checkbox hidden, so
		// startButtonActionPerformed takes the runJobInMultipleTabs branch. setMultitabForced can
		// only enable the checkbox; it never clears it.
		separateTabCheckBox.setSelected(true);
		separateTabCheckBox.setVisible(false);

		// Set up models:
		selectedTable.setModel(this.btm);
		availTable.setModel(availTableModel);
		bookComboBox.setRenderer(new AddressBookRenderer());
		// Clears the fixed sizes set in initComponents, so both tables size themselves from their
		// models and the surrounding layout.
		availTable.setMinimumSize(null);
		availTable.setPreferredSize(null);
		availTable.setMaximumSize(null);
		selectedTable.setMinimumSize(null);
		selectedTable.setPreferredSize(null);
		selectedTable.setMaximumSize(null);
		availTable.getColumn("Type").setPreferredWidth(70);

		// Called with null to bring the add and remove buttons in line with the empty initial
		// selections; a null event never triggers the double-click action.
		selectedTableMouseClicked(null);
		availTableMouseClicked(null);

		// Last used batch scripts:
		Preferences batchNode = prefs.node("batchjobs");
		// Each child of the batchjobs preference node stores one recent script under "path". A
		// trailing " [debug]" marker is cut off, and empty or duplicate paths are skipped. For
		// example, entries "a.cli" and "a.cli [debug]" give a single combo item "a.cli". A
		// BackingStoreException leaves the list as far as it got.
		try {
			String jobs[] = batchNode.childrenNames();
			for (int i = 0; i < jobs.length; i++) {
				Preferences child = batchNode.node(jobs[i]);
				String path = child.get("path", "");
				if (path.endsWith(" [debug]")) {
					path = path.substring(0, path.lastIndexOf(" [debug]"));
				}
				if (path.length() > 0 && batchComboBoxModel.getIndexOf(path) == -1) {
					batchComboBoxModel.addElement(path);
				}
			}
		}
		catch (BackingStoreException e) {
		}

		// Listener to control enablement of Start button:
		selectedTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			// Any selection change in the target table can change whether Start, up, down and the
			// run-on-selected option apply.
			public void valueChanged(ListSelectionEvent e) {
				checkforStartEnabled();
			}
		});

		// "Run on selected targets only" checkbox
		runonselectedCheckBox.setSelected(prefs.getBoolean("batchtargetsselectedonly", true));

		// In frame mode the tack toggle is disabled and hidden, so the panel never moves into a
		// dialog. Otherwise the tack state is restored from preferences, defaulting to on top.
		if (!framemode) {
			tackButton.setSelected(prefs.getBoolean("batchtargetsontop", true));
		}
		tackButton.setEnabled(!framemode);
		tackButton.setVisible(!framemode);

		getExistingNodeTypes();
		initializing = false;

	}

	/**
	 * Takes effect only during a run, because updateWindowTitle resets the custom title to null
	 * while started is false.
	 */
	public void setTitle(String title) {
		this.customWindowTitle = title;
		updateWindowTitle();
	}

	/**
	 * Uses the custom title if a running script set one. Otherwise the title is "Script Director",
	 * plus the script's file name while running; for example, /scripts/backup.cli gives "Script
	 * Director: backup.cli". Both the dialog and the frame are updated, because either one may be
	 * the visible host.
	 */
	private void updateWindowTitle() {

		if (!started) {
			customWindowTitle = null;
		}

		if (customWindowTitle == null) {

			// Window title:
			windowTitle = "Script Director";
			if (started && jobComboBox.getSelectedItem() != null) {
				File f = new File(jobComboBox.getSelectedItem().toString());
				windowTitle += ": " + f.getName();
			}

		}
		else {

			// Custom
			windowTitle = customWindowTitle;

		}

		if (dialog != null) {
			dialog.setTitle(windowTitle);
		}

		if (frame != null) {
			frame.setTitle(windowTitle);
		}

	}

	/**
	 * Restores saved bounds only when all four values were saved (each defaults to -1) and the
	 * top-left corner lies more than 100 pixels inside the right and bottom screen edges. For
	 * example, on a 1920x1080 screen, x must be below 1820 and y below 980. Width and height are
	 * applied as stored.
	 */
	public void recallLastPosition(Component c) {

		Preferences prefs = options.getPreferences();
		int x = prefs.getInt("batchtargetwindowx", -1);
		int y = prefs.getInt("batchtargetwindowy", -1);
		int width = prefs.getInt("batchtargetwindowwidth", -1);
		int height = prefs.getInt("batchtargetwindowheight", -1);

		java.awt.Dimension screensize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();

		if (x != -1 && y != -1 && width != -1 && height != -1 && x < screensize.width - 100 && y < screensize.height - 100) {

			// don't restore a position that would put the window off-screen
			c.setBounds(x, y, width, height);

		}

	}

	/**
	 * Puts the UI into its running layout and hides the chooser toggle, leaving the target table
	 * as a view of results.
	 */
	public void setResultsOnlyMode(boolean resultsOnly) {
		setStarted(true);
		chooseTargetsButton.setVisible(false);
	}

	/**
	 * Listener for the single-controller path. When the controller reports that all targets are
	 * done, the UI returns to idle and the cancel flag is cleared. The listener then removes
	 * itself, so the next single run can register it again without getting duplicate callbacks.
	 */
	private ControllerListener singleControllerListener = new AbstractControllerListener() {

		@Override
		public void allBatchTargetsCompleted(Controller c) {
			setStarted(false);
			controller.scriptCanceled = false;
			controller.removeControllerListener(singleControllerListener);
		}

	};

	/**
	 * Shared by the single controller and by every multi-tab worker controller. It feeds return
	 * values into btm, collects related scripts, and forwards title changes to the window.
	 */
	BatchJobListener	batchJobListener	= new BatchJobListener() {

												public void returnValueChanged(String nodename, String varname, String varvalue) {
													btm.setReturnValue(nodename, varname, varvalue);
													// Each return value can add a column to btm, so
													// auto-resize is turned off to keep the new columns
													// readable through horizontal scrolling.
													selectedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
												}

												// Synchronized because several worker controllers
												// may report related jobs at the same time. The
												// index check keeps each job in the combo only once.
												public synchronized void relatedJobAdded(BatchJobInfo job) {
													relatedJobsPanel.setVisible(true);
													if (((DefaultComboBoxModel) relatedJobsComboBox.getModel()).getIndexOf(job) == -1) {
														relatedJobsComboBox.addItem(job);
													}
												}

												public void targetTitleChanged(String title) {
													setTitle(title);
												}
											};

	/**
	 * Must be called once the host dialog exists. It stores the dialog and runs the tack handler,
	 * which places the panel in the dialog when the tack is on or moves it into a new frame when
	 * it is off. Start becomes the dialog's default button for the Enter key.
	 */
	public void shownAsDialog(JDialog dialog) {
		this.dialog = dialog;
		tackButtonActionPerformed(null);
		dialog.getRootPane().setDefaultButton(startButton);
	}

	/**
	 * Saves settings using the bounds of whichever window hosts the panel: the dialog when the
	 * tack is enabled and selected, otherwise the frame. It then disposes the frame, if any, and
	 * clears the main frame's reference to this chooser so the next request builds a new one.
	 */
	public void shutdown() {

		Component window = dialog;
		if (!tackButton.isEnabled() || !tackButton.isSelected()) {
			window = frame;
		}

		Preferences prefs = options.getPreferences();
		prefs.putInt("batchnodesperrun", ((Integer) nodesPerRunSpinner.getValue()).intValue());
		prefs.putBoolean("batchmultipletabs", separateTabCheckBox.isSelected());
		prefs.putInt("batchtargetwindowx", window.getX());
		prefs.putInt("batchtargetwindowy", window.getY());
		prefs.putInt("batchtargetwindowwidth", window.getWidth());
		prefs.putInt("batchtargetwindowheight", window.getHeight());
		prefs.putBoolean("batchtargetsselectedonly", runonselectedCheckBox.isSelected());
		prefs.putBoolean("batchtargetsontop", tackButton.isSelected());

		if (frame != null) {
			frame.setVisible(false);
			frame.dispose();
		}
		controller.mainFrame.scriptTargetChooser = null;

	}

	public void setSelectedJob(String job) {
		jobComboBox.setSelectedItem(job);
	}

	/**
	 * Forcing the mode also checks the box. Releasing it only re-enables the box and leaves it
	 * checked.
	 */
	public void setMultitabForced(boolean forced) {
		multitabForced = forced;
		if (forced) {
			separateTabCheckBox.setSelected(true);
		}
		separateTabCheckBox.setEnabled(!forced);
	}

	/**
	 * Refills the related-scripts combo from the batch group's peers of the selected job. It skips
	 * duplicates and selects the entry whose filename equals the job path. The panel shows only
	 * when there are two or more entries, so a job whose only peer is itself shows nothing. With
	 * no job or no peers, the combo keeps its old items and only the visibility is updated.
	 */
	public void lookupPeersForJob() {

		String job = (String) jobComboBox.getSelectedItem();

		if (job != null) {
			BatchJobInfo[] peers = options.batchGroup.getPeersForJob(job);

			if (peers != null) {
				relatedJobsComboBox.removeAllItems();
				for (int i = 0; i < peers.length; i++) {
					if (((DefaultComboBoxModel) relatedJobsComboBox.getModel()).getIndexOf(peers[i]) == -1) {
						relatedJobsComboBox.addItem(peers[i]);
						if (peers[i].filename.equals(job)) {
							relatedJobsComboBox.setSelectedIndex(i);
						}
					}
				}
			}

		}

		relatedJobsPanel.setVisible(relatedJobsComboBox.getItemCount() > 1);

	}

	/**
	 * Reloads the book combo from options. The book whose encrypted filename matches
	 * defaultBookName is selected, made current and loaded through bookComboBoxActionPerformed
	 * with a null event, so a bad password gives no prompt here. When no book matches and none is
	 * current yet, the first book becomes currentBook without being loaded.
	 */
	public void getBooks() {
		bookComboBox.removeAllItems();
		// Add books:
		Object books[] = options.getBooks();
		for (int i = 0; i < books.length; i++) {

			bookComboBox.addItem(books[i]);

			// Default?
			if (options.defaultBookName != null && ((AddressBook) books[i]).encryptedFilename.compareTo(options.defaultBookName) == 0) {
				bookComboBox.setSelectedIndex(i);
				currentBook = (AddressBook) books[i];
				bookComboBoxActionPerformed(null);
			}

		}
		if (currentBook == null && books.length > 0) {
			currentBook = (AddressBook) books[0];
		}
	}

	/**
	 * Maps the type combo's selection to a NodeManager type code. It returns -1 while
	 * nodeTypeComboBox has not been assigned yet.
	 */
	private int getFilter() {
		if (nodeTypeComboBox != null) {
			return NodeManager.getNodeType(nodeTypeComboBox.getSelectedItem());
		}
		else {
			return -1;
		}
	}

	/**
	 * Rebuilds the type filter with "All Node Types" at index 0, followed by the current book's
	 * types, so types[i] sits at combo index i + 1. If the previous choice is still present it is
	 * selected again; for example, a previous "Router" at types[2] gives index 3. The method does
	 * nothing until a book is current.
	 */
	private void getExistingNodeTypes() {

		if (currentBook == null)
			return;

		Object currentFilter = nodeTypeComboBox.getSelectedItem();

		nodeTypeComboBox.removeAllItems();
		nodeTypeComboBox.addItem("All Node Types");

		// Add the node types present in the address book, keeping the current filter selected:
		String types[] = currentBook.getExistingNodeTypes();
		for (int i = 0; i < types.length; i++) {
			nodeTypeComboBox.addItem(types[i]);
			// A null entry in types would make equals throw here, so the catch skips reselection
			// for that entry and keeps the item.
			try {
				if (types[i].equals(currentFilter)) {
					nodeTypeComboBox.setSelectedIndex(i + 1);
				}
			}
			catch (NullPointerException e) {
			}
		}

		// Revalidate:
		nodeTypeComboBox.revalidate();

	}

	/**
	 * Moves name to the front of the recent list, removing any earlier copy, and selects it. It
	 * then trims the list to 10 entries and records the name as a recent script. For example,
	 * adding a new name to 10 entries gives 11, and the loop drops the oldest one at index 10.
	 * Null or empty names are ignored.
	 */
	public void setBatchFile(String name) {
		if (name != null && name.length() > 0) {

			// Move it to the top of the list:
			batchComboBoxModel.removeElement(name);
			batchComboBoxModel.insertElementAt(name, 0);
			jobComboBox.setSelectedItem(name);

			// We only want 10 elements in the combo box model:
			while (batchComboBoxModel.getSize() > 10) {
				batchComboBoxModel.removeElementAt(10);
			}

			ScriptController.addRecentScript(controller, name, false);

		}
	}

	private void checkforStartEnabled() {
		// getSelectedItem is null when no script is chosen. The NullPointerException that follows
		// is swallowed, and every control keeps its previous state, because the exception is
		// raised before the first setEnabled call.
		try {
			// Start needs an idle panel, at least one target and a script name that is not blank.
			// Up needs the selection to begin below row 0, and Down needs it to end above the last
			// row. For example, with 5 rows, a selection of rows 1-3 enables both, while rows 3-4
			// disable Down.
			startButton.setEnabled(!started && btm.getRowCount() > 0 && jobComboBox.getSelectedItem().toString().trim().length() > 0);
			int min = selectedTable.getSelectionModel().getMinSelectionIndex();
			int max = selectedTable.getSelectionModel().getMaxSelectionIndex();
			int count = btm.getRowCount();

			upButton.setEnabled(min > 0 && count > 0);
			downButton.setEnabled(min >= 0 && max < count - 1 && count > 0);
			// The run-on-selected option appears, and can be changed, only while some target row
			// is selected.
			runonselectedPanel.setVisible(min != -1);
			runonselectedCheckBox.setEnabled(min != -1);

		}
		catch (NullPointerException e) {
		}
	}

	/**
	 * Reached from the job combo's overridden selectedItemChanged, so every change of selection
	 * re-checks whether Start applies.
	 */
	private void selectedJobChanged() {
		checkforStartEnabled();
	}

	/**
	 * Only the count in the border title changes. The explicit repaint is needed because setting a
	 * TitledBorder's title does not repaint the panel by itself.
	 */
	private void updateNodeCount() {
		// Node count in table title:
		((javax.swing.border.TitledBorder) jPanel1.getBorder()).setTitle("Target Nodes (" + btm.getRowCount() + ")");
		jPanel1.repaint();
	}

	/**
	 * Work is posted to the event thread because the runJobInMultipleTabs worker and controller
	 * callbacks call this from other threads. ArgRunnable carries the flag into the runnable,
	 * where started is also assigned. Separate tab mode stays disabled while multitabForced holds,
	 * whether or not a run is active.
	 */
	public void setStarted(boolean running) {

		SwingUtilities.invokeLater(new ArgRunnable(running) {

			@Override
			public void run() {

				boolean running = getBoolean();
				started = running;
				startButton.setEnabled(!running);
				startButton.setVisible(!running);
				stopButton.setEnabled(running);
				stopButton.setVisible(running);
				clearButton.setVisible(!running);
				clearButton.setEnabled(!running);
				progressBar.setVisible(running);
				nodesPerRunSpinner.setEnabled(!running);

				jobComboBox.setEnabled(!running);
				chooserButton.setEnabled(!running);
				editButton.setEnabled(!running);
				separateTabCheckBox.setEnabled(!running && !multitabForced);
				runonselectedCheckBox.setEnabled(!running);
				exportButton.setVisible(!running);
				exportButton.setEnabled(!running);
				selectedTable.setEnabled(!running);
				chooseTargetsButton.setEnabled(!running);
				leftbottomPanel.setVisible(!running);
				relatedJobsComboBox.setEnabled(!running);

				if (running) {
					statusLabel.setText("Running");
					addButton.setEnabled(false);
					removeButton.setEnabled(false);
					upButton.setEnabled(false);
					downButton.setEnabled(false);
					// The bar stays indeterminate until runJobInMultipleTabs knows how many
					// targets there are and switches it to count completed targets.
					progressBar.setIndeterminate(true);
					progressBar.setString("Initializing");
					progressBar.setStringPainted(true);
				}
				else {
					statusLabel.setText("");
					// On returning to idle, the button states are recomputed from the current
					// selections in both tables rather than all being enabled.
					addButton.setEnabled(availTable.getSelectionModel().getMinSelectionIndex() != -1);
					int min = selectedTable.getSelectionModel().getMinSelectionIndex();
					int max = selectedTable.getSelectionModel().getMaxSelectionIndex();
					int count = btm.getRowCount();
					removeButton.setEnabled(min != -1);
					upButton.setEnabled(min > 0 && count > 0);
					downButton.setEnabled(min >= 0 && max < count - 1 && count > 0);
				}

			}
		});

	}

	/**
	 * Synchronized pre-increment, so two controllers finishing together never receive the same
	 * index. Callers compare the result with selectedTargets.length to tell whether any targets
	 * remain.
	 */
	public synchronized int getNextTarget() {
		return ++targetIndex;
	}

	/**
	 * Runs the whole multi-tab job on a new named thread, so the event thread stays free for
	 * prompts and progress updates. The order is: resolve the script password, parse the script
	 * and prompt for variables, fix the target list, fetch up to nodes-per-run idle controllers,
	 * and give each its first target. It then polls until the listener has handed out every
	 * target, and finally cleans up, zips logs if requested and detaches all listeners.
	 */
	public void runJobInMultipleTabs() {

		new Thread(new Runnable() {

			public void run() {

				controller.options.resetCounters();

				Controller firstController = controller;
				// The owning controller parses the script and collects the prompt answers. The
				// resulting variable names and values are later copied into every worker
				// controller.
				firstController.batchDialog = new BatchParameterDialog(parentFrame, true, firstController.bjm, frameManager);

				// Batch Job Password:
				char[] batchJobPassword = null;

				firstController.batchDialog.resetBatchJob((String) jobComboBox.getSelectedItem(), true, true);

				// Check to see if file is encrypted:
				firstController.bjm.setBatchJobPassword(null);
				try {
					BufferedReader batchFile = new BufferedReader(new InputStreamReader(firstController.bjm.getBatchStream()));
					batchFile.close();
				}
				catch (PasswordIncorrectException e) {
				}
				catch (IOException e) {
				}
				catch (PasswordRequiredException try1) {
					// The second attempt uses the shared static password, so scripts encrypted
					// with it start without any prompt.
					try {
						firstController.bjm.setBatchJobPassword(AddressBook.staticpassword); // Try static password
						BufferedReader batchFile = new BufferedReader(new InputStreamReader(firstController.bjm.getBatchStream()));
						batchFile.close();
						batchJobPassword = AddressBook.staticpassword;
					}
					catch (FileNotFoundException e2) {
					}
					catch (IOException e2) {
					}
					catch (PasswordRequiredException e2) {
					}
					catch( PasswordIncorrectException exc2 ) {
						
						// Reached only when the static password is refused. A wrong typed password
						// clears bjm's password, shows an error and ends the run. If the prompt is
						// cancelled, the run continues with batchJobPassword still null.
						PasswordPromptDialog d = new PasswordPromptDialog(null, true);
						d.setLocationRelativeTo(parentFrame);
						d.setNoPasswordAllowed(true);
						d.setTitle("Encrypted Script");
						d.setMessage("Enter a password to decrypt this script:");
						d.show();
						if (d.wasCanceled() == false) {
							firstController.bjm.setBatchJobPassword(d.getPassword());
							try {
								BufferedReader batchFile = new BufferedReader(new InputStreamReader(firstController.bjm.getBatchStream()));
								batchFile.close();
								batchJobPassword = d.getPassword();
							}
							catch (FileNotFoundException e3) {
							}
							catch (IOException e3) {
							}
							catch (PasswordRequiredException e3) {
							}
							catch (PasswordIncorrectException e3) {
								firstController.bjm.setBatchJobPassword(null);
								JOptionPane.showMessageDialog(parentFrame, "Incorrect password for encrypted script.", "Password Incorrect", JOptionPane.ERROR_MESSAGE);
								setStarted(false);
								return;
							}
							catch (ScriptExpiredException e3) {
								// Every expiry path shows the exception's message, resets the UI
								// and returns before any worker controller has been fetched, so
								// there is nothing else to undo.
								JOptionPane.showMessageDialog(parentFrame, e3.getMessage(), "Script Expired", JOptionPane.ERROR_MESSAGE);
								setStarted(false);
								return;
							}
						}

					}
					catch( ScriptExpiredException exc2 ) {
						JOptionPane.showMessageDialog(parentFrame, exc2.getMessage(), "Script Expired", JOptionPane.ERROR_MESSAGE);
						setStarted(false);
						return;
					}
					
				}
				catch( ScriptExpiredException e ) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Script Expired", JOptionPane.ERROR_MESSAGE);
					setStarted(false);
					return;
				}

				if (frame != null) {
					frame.toFront();
				}

				firstController.batchDialog.resetBatchJob((String) jobComboBox.getSelectedItem(), true, true);

				// Parse to get the variables and prompts:
				ScriptController sc = new ScriptController(firstController, "-noprompts \"" + firstController.bjm.batchFileName + "\"", true);
				if (sc.detectScriptType() == ScriptController.CLISCRIPT || sc.detectScriptType() == ScriptController.CLISCRIPT2) {
					firstController.parseCLIScript2(true, null, true, firstController.bjm.batchFileName, false);
				}
				else {
					firstController.parseBatchFile(true, null, true);
				}

				// Do we need to prompt for any variables?
				if (firstController.batchDialog.getNumberOfPrompts() > 0) {
					firstController.batchDialog.setModal(true);
					firstController.batchDialog.noMoreFields();
					firstController.batchDialog.setVisible(true);

					if (firstController.bjm.canceled) {
						setStarted(false);
						firstController.printPrompt();
						return;
					}

				}

				// Read once and shared by all worker controllers, so every target runs with the
				// same answers.
				String varnames[] = firstController.bjm.getVariableNames();
				String varvalues[] = firstController.bjm.getVariableValues();

				firstController.batchDialog.resetBatchJob((String) jobComboBox.getSelectedItem(), true);

				// Update the selected target array (selectedTargets):
				selectedTargets = selectedTable.getSelectedRows();
				if (selectedTargets.length == 0 || !runonselectedCheckBox.isSelected()) {
					selectedTargets = new int[btm.getRowCount()];
					for (int i = 0; i < selectedTargets.length; i++) {
						selectedTargets[i] = i;
					}
				}

				if (frame != null) {
					frame.toFront();
				}

				updateWindowTitle();

				// Progress text is changed on the event thread, like every other widget update
				// from this worker.
				SwingUtilities.invokeLater(new ArgRunnable("Starting Controllers") {

					@Override
				public void run() {
						progressBar.setString(getString());
					}

				});

				// Asks for no more controllers than there are targets; for example, 5 nodes per
				// run with 3 targets fetches 3. Every later loop uses controllers.length rather
				// than the number requested.
				controllers = controller.controllerManager.fetchIdleCLIControllers(Math.min(btm.getNodesPerRun(), selectedTargets.length));

				for (int i = 0; i < controllers.length; i++) {
					// Target logging starts before any target is connected, so each controller's
					// log files cover its whole share of the run.
					controllers[i].startTargetLogFiles();
				}

				controllersRunning = 0;

				// Controller listener:
				ControllerListener multipleControllerListener = new AbstractControllerListener() {

					// Finished-target count for the progress bar. It is incremented under lockobj
					// and read on the event thread.
					private int	targetsComplete	= 0;

					// Acts only on a row in CONNECTING, that is, after the "* name" command that
					// brings a target into the controller. If the controller ends up with no
					// selected nodes, the target is marked UNREACHABLE and the controller moves to
					// the next target. If Stop was pressed, the controller logs out and the row is
					// marked STOPPED. Otherwise the row is marked RUNNING and the script command
					// is sent.
					public void commandComplete(Controller c) {

						synchronized (lockobj) {

							int row = btm.getTargetForController(c);
							if (row != -1 && btm.getStatus(row) == BatchTargetModel.CONNECTING) {

								final boolean nextJob;

								// No selected nodes in this tab: move on to the next target
								if (c.nodeManager.getSelectedNodeCount() == 0) {

									btm.setStatus(row, BatchTargetModel.UNREACHABLE);
									btm.setController(row, null);
									nextJob = true;

								}
								else {
									nextJob = false;
								}

								if (nextJob) {

									// Send next job to this controller:
									int rowIndex = getNextTarget();
									// When no target is left, or the run was cancelled, this
									// controller stops taking work, so the running count drops by
									// one.
									if (rowIndex < selectedTargets.length && !batchJobCanceled) {
										row = selectedTargets[rowIndex];
										btm.setStatus(row, BatchTargetModel.CONNECTING);
										btm.setController(row, c);
										// Sending "* name" puts the row back into CONNECTING, so
										// the completion of this command re-enters commandComplete
										// for the new target.
										c.issueCLICommand("* " + btm.getName(row));
									}
									else {
										// No more tabs to run
										controllersRunning--;
									}

								}
								else if (batchJobCanceled) {

									// Batch job was canceled
									if (row != -1) {
										c.nodeManager.logoutFromSelected();
										c.updateConnectionStatus();
										btm.setController(row, null);
										btm.setStatus(row, BatchTargetModel.STOPPED);
									}
									controllersRunning--;

								}
								else {

									// Nodes are connected: send the script
									btm.setStatus(row, BatchTargetModel.RUNNING);
									// The script path is quoted so that a path with spaces stays a
									// single argument.
									c.issueCLICommand("script -nop \"" + jobComboBox.getSelectedItem() + "\"");

								}

							}
						}

					}

					// Called when a controller finishes the script on its current target. It
					// counts the target for the progress bar and marks the row STOPPED, FAILED or
					// COMPLETED. It then logs out, unbinds the row, and either starts the next
					// target on the same controller or lowers controllersRunning.
					public void batchJobDone(final Controller c) {

						synchronized (lockobj) {

							targetsComplete++;

							SwingUtilities.invokeLater(new Runnable() {

								public void run() {
									progressBar.setValue(targetsComplete);
								}
							});

							int row = btm.getTargetForController(c);

							if (row != -1) {

								if (batchJobCanceled) {
									btm.setStatus(row, BatchTargetModel.STOPPED);
								}
								else {

									// The node's own failedBatchJob flag decides first. When no
									// node is found under the row's address-book name, the lookup
									// throws NullPointerException and the controller-wide
									// bjm.failed flag decides instead.
									try {
										if (c.nodeManager.findNodeByAddressBookName(btm.getName(row)).failedBatchJob) {
											btm.setStatus(row, BatchTargetModel.FAILED);
										}
										else {
											btm.setStatus(row, BatchTargetModel.COMPLETED);
										}
									}
									catch (NullPointerException e) {
										if (c.bjm.failed) {
											btm.setStatus(row, BatchTargetModel.FAILED);
										}
										else {
											btm.setStatus(row, BatchTargetModel.COMPLETED);
										}
									}

								}

							}

							// Logout of all nodes in this tab:
							c.nodeManager.logoutFromSelected();
							c.updateConnectionStatus();
							if (row != -1) {
								btm.setController(row, null);
							}
							int rowIndex = getNextTarget();

							// Send the next job to this controller:
							if (rowIndex < selectedTargets.length && !batchJobCanceled) {
								row = selectedTargets[rowIndex];
								btm.setStatus(row, BatchTargetModel.CONNECTING);
								btm.setController(row, c);
								c.issueCLICommand("* " + btm.getName(row));
							}
							else {
								// No more tabs to run
								controllersRunning--;
							}

						}
					}

				};

				// Set up controllers:
				for (int i = 0; i < controllers.length; i++) {
					controllers[i].addControllerListener(multipleControllerListener);
					controllers[i].bjm.addBatchJobListener(batchJobListener);
					controllers[i].bjm.setVariableNames(varnames);
					controllers[i].bjm.setParameters(varvalues);
					controllers[i].bjm.setBatchJobPassword(batchJobPassword);
					controllers[i].runningFromBatchTargets = true;
					controllers[i].runningFromMultipleTabs = true;
				}

				// The loop below hands out the first controllers.length targets, so the next
				// getNextTarget returns controllers.length. For example, 3 controllers take
				// targets 0-2, and the first to finish receives index 3.
				targetIndex = controllers.length - 1;
				// Held so that a fast callback cannot run between a row's status update and the
				// matching controllersRunning increment.
				synchronized (lockobj) {
					for (int i = 0; i < controllers.length; i++) {
						btm.setStatus(btm.getName(selectedTargets[i]), BatchTargetModel.CONNECTING);
						btm.setController(selectedTargets[i], controllers[i]);
						controllers[i].issueCLICommand("* " + btm.getName(selectedTargets[i]));
						controllersRunning++;
					}
				}

				// Initialize progressbar:
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						// Once the targets are assigned, the bar counts finished targets out of
						// selectedTargets.length.
						progressBar.setMaximum(selectedTargets.length);
						progressBar.setValue(0);
						progressBar.setIndeterminate(false);
						progressBar.setString(null);
					}
				});

				// Wait for all tabs to be finished:
				while (controllersRunning > 0 && !batchJobCanceled) {
					try {
						Thread.sleep(500);
					}
					catch (InterruptedException e) {
					}
				}

				// After Stop, each worker's script is stopped, and the thread then waits until the
				// callbacks bring controllersRunning to zero.
				if (batchJobCanceled) {

					// force all controllers to stop
					for (int i = 0; i < controllers.length; ++i)
						controllers[i].stopScript();

					// wait for them to stop
					while (controllersRunning > 0) {
						try {
							Thread.sleep(500);
						}
						catch (InterruptedException e) {
						}
					}

				}

				// The owning controller's script2 decides whether cleanup runs. The cleanup itself
				// goes through the first worker's script2, with all controllers passed in, and
				// errors from it are ignored.
				if (controller.script2 != null) {

					// finish cleanup:
					try {

						try {
							controllers[0].script2.cleanup(true, controllers);
						}
						catch (Exception e) {
						}

						controller.cli.scrollToCaret();
						controller.printPrompt();

					}
					catch (Exception e) {
					}

				}

				// Logs are closed before zipping, so the archived files are complete.
				for (int i = 0; i < controllers.length; i++) {
					controllers[i].stopTargetLogFiles();
				}

				if (zipTargetLogFilename != null) {
					// The window argument would only parent a file prompt, which is skipped here
					// because a file name is given.
					zipTargetLogFiles(zipTargetLogFilename, controller.mainFrame.scriptTargetChooser, controllers);
					zipTargetLogFilename = null;
				}

				// Detaching the listeners and clearing the run flags returns the pooled
				// controllers to normal use.
				for (int i = 0; i < controllers.length; i++) {
					controllers[i].removeControllerListener(multipleControllerListener);
					controllers[i].bjm.removeBatchJobListener(batchJobListener);
					controllers[i].runningFromBatchTargets = false;
					controllers[i].runningFromMultipleTabs = false;
				}

				setStarted(false);
				updateWindowTitle();

			}
		}, "BatchTargetChooserPanel.runJobInMultipleTabs").start();

	}

	/**
	 * With a null name, the user picks the path, and a null window or a cancelled chooser returns
	 * false. Every controller's target log files are gathered and their logging stopped. Each file
	 * then goes into the zip under its own name. A file that is gone is looked for as name.gz and
	 * expanded to a temporary file first, and a file missing in both forms is skipped. Errors on
	 * one file skip only that file. The method returns false only when no output path is chosen.
	 */
	public static boolean zipTargetLogFiles(String zipfilename, Window window, Controller[] controllers) {

		File zipfile = null;
		if (zipfilename == null) {

			// Prompt user:
			if (window == null)
				return false;
			String path = Utils.getPathFromChooser(window, JFileChooser.FILES_ONLY, "Zip Log Files To...", null, "Zip Files (*.zip)", ".zip");

			if (path == null)
				return false;
			// The test ignores case, so "Logs.ZIP" is kept as it is while "logs" becomes
			// "logs.zip".
			if (!path.toLowerCase().endsWith(".zip")) {
				path += ".zip";
			}
			zipfile = new File(path);

		}
		else {
			zipfile = new File(zipfilename.toString());
		}

		Vector targetLogfiles = new Vector();
		for (int i = 0; i < controllers.length; i++) {
			File fileset[] = controllers[i].getTargetLogFiles();
			if (fileset != null) {
				for (int j = 0; j < fileset.length; j++) {
					targetLogfiles.add(fileset[j]);
				}
			}
			controllers[i].stopTargetLogFiles();
		}

		try {

			File temp = null;
			// One 4096-byte buffer serves both the gzip expansion and the copy into the zip.
			byte[] data = new byte[4096];
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipfile));

			for (int i = 0; i < targetLogfiles.size(); i++) {

				try {

					File f = (File) targetLogfiles.get(i);
					String name = f.getName();

					// name was taken before the switch to the .gz file, so a log stored as
					// run.log.gz still appears in the zip as run.log.
					if (!f.exists()) {
						f = new File(f.getPath() + ".gz");
						if (!f.exists())
							continue;
						// The temporary copy is deleted right after use, and deleteOnExit removes
						// it anyway if the copy into the zip throws first.
						temp = File.createTempFile("CLI_log_file", null);
						temp.deleteOnExit();
						GZIPInputStream gin = new GZIPInputStream(new FileInputStream(f));
						FileOutputStream fout = new FileOutputStream(temp);
						int count;
						while ((count = gin.read(data)) != -1) {
							fout.write(data, 0, count);
						}
						gin.close();
						fout.flush();
						fout.close();
						f = temp;
					}

					zip.putNextEntry(new ZipEntry(name));

					FileInputStream fin = new FileInputStream(f);

					int count;
					while ((count = fin.read(data)) != -1) {
						zip.write(data, 0, count);
					}

					fin.close();

					zip.closeEntry();

					// temp is reset so that a later plain file does not delete a file still in
					// use.
					if (temp != null) {
						temp.delete();
						temp = null;
					}

				}
				catch (Exception e) {
				}

			}

			zip.close();

			return true;

		}
		catch (Exception e) {
			return true;
		}

	}

	/**
	 * Builds and lays out every component and wires each event to its handler. getBooks runs
	 * partway through, after nodeTypeComboBox exists but before bookComboBox has its action
	 * listener. The initial book choice therefore goes only through the direct call inside
	 * getBooks.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        popupMenu = new JPopupMenu();
        selectAllMenuItem = new JMenuItem();
        selectCompleteMenuItem = new JMenuItem();
        selectIncompleteMenuItem = new JMenuItem();
        deselectAllMenuItem = new JMenuItem();
        jPanel12 = new JPanel();
        jPanel11 = new JPanel();
        jPanel10 = new JPanel();
        jPanel14 = new JPanel();
        jLabel1 = new JLabel();
        jLabel3 = new JLabel();
        jPanel23 = new JPanel();
        jPanel13 = new JPanel();
        // Overriding selectedItemChanged re-checks Start on every selection change, including text
        // committed in the editable combo.
        jobComboBox = new JComboBox() {
            protected void selectedItemChanged() {
                selectedJobChanged();
            }
        };
        jPanel25 = new JPanel();
        jPanel19 = new JPanel();
        chooserButton = new JButton();
        editButton = new JButton();
        tackButton = new JToggleButton();
        jPanel24 = new JPanel();
        jPanel5 = new JPanel();
        nodesPerRunSpinner = new JSpinner();
        jSeparator2 = new JSeparator();
        separateTabCheckBox = new JCheckBox();
        relatedJobsPanel = new JPanel();
        jLabel2 = new JLabel();
        relatedJobsComboBox = new JComboBox();
        jSplitPane1 = new JSplitPane();
        leftPanel = new JPanel();
        jPanel8 = new JPanel();
        jPanel2 = new JPanel();
        jPanel18 = new JPanel();
        jPanel7 = new JPanel();
        jPanel9 = new JPanel();
        // An empty selectedItemChanged also stops this combo from firing ItemEvents. Book changes
        // are handled only through its action listener.
        bookComboBox = new JComboBox() {
            protected void selectedItemChanged() {}
        };
        bookButton = new JButton();
        // A type change refilters using an empty name filter rather than the current nameFilter
        // text; the next caret update in nameFilter applies that text again.
        nodeTypeComboBox = new JComboBox() {
            protected void selectedItemChanged() {
                availTableModel.filterSwitches( getFilter(), "" );
                availTableModel.fireTableDataChanged();
            }
        };
        jPanel22 = new JPanel();
        nameFilter = new JTextField();
        jScrollPane21 = new JScrollPane();
        jScrollPane21.getViewport().setBackground( Color.white );
        availTable = new JTable();
        jPanel6 = new JPanel();
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        jPanel20 = new JPanel();
        addButton = new JButton();
        removeButton = new JButton();
        jPanel41 = new JPanel();
        jPanel21 = new JPanel();
        upButton = new JButton();
        downButton = new JButton();
        rightPanel = new JPanel();
        jPanel1 = new JPanel();
        jScrollPane2 = new JScrollPane();
        jScrollPane2.getViewport().setBackground( Color.white );
        selectedTable = new JTable();
        runonselectedPanel = new JPanel();
        runonselectedCheckBox = new JCheckBox();
        jPanel16 = new JPanel();
        leftbottomPanel = new JPanel();
        chooseTargetsButton = new JToggleButton();
        jPanel15 = new JPanel();
        statusLabel = new JLabel();
        startButton = new JButton();
        stopButton = new JButton();
        exportButton = new JButton();
        clearButton = new JButton();
        jSeparator1 = new JSeparator();
        progressBar = new JProgressBar();

        selectAllMenuItem.setMnemonic('a');
        selectAllMenuItem.setText("Select All");
        selectAllMenuItem.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectAllMenuItemActionPerformed( evt );
            }
        } );

        popupMenu.add(selectAllMenuItem);

        selectCompleteMenuItem.setMnemonic('c');
        selectCompleteMenuItem.setText("Select Complete");
        selectCompleteMenuItem.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectCompleteMenuItemActionPerformed( evt );
            }
        } );

        popupMenu.add(selectCompleteMenuItem);

        selectIncompleteMenuItem.setMnemonic('i');
        selectIncompleteMenuItem.setText("Select Incomplete");
        selectIncompleteMenuItem.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectIncompleteMenuItemActionPerformed( evt );
            }
        } );

        popupMenu.add(selectIncompleteMenuItem);

        deselectAllMenuItem.setMnemonic('d');
        deselectAllMenuItem.setText("Deselect All");
        deselectAllMenuItem.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deselectAllMenuItemActionPerformed( evt );
            }
        } );

        popupMenu.add(deselectAllMenuItem);

        setLayout(new BorderLayout());

        jPanel12.setLayout(new BorderLayout(0, 5));

        jPanel12.setBorder(new EmptyBorder(new Insets(0, 0, 5, 0)));
        jPanel11.setLayout(new BorderLayout(0, 10));

        jPanel11.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        jPanel11.setOpaque(false);
        jPanel10.setLayout(new BorderLayout(5, 0));

        jPanel14.setLayout(new GridLayout(2, 0, 0, 2));

        jLabel1.setFont(jLabel1.getFont().deriveFont(Font.BOLD));
        jLabel1.setText("Script:");
        jPanel14.add(jLabel1);

        jLabel3.setFont(jLabel3.getFont().deriveFont(Font.BOLD));
        jLabel3.setText("Nodes/Run:");
        jPanel14.add(jLabel3);

        jPanel10.add(jPanel14, BorderLayout.WEST);

        jPanel23.setLayout(new GridLayout(2, 0, 0, 2));

        jPanel13.setLayout(new BorderLayout(5, 0));

        jobComboBox.setEditable(true);
        jobComboBox.setModel(batchComboBoxModel);
        jobComboBox.setMinimumSize(new Dimension(31, 21));
        jobComboBox.setPreferredSize(new Dimension(31, 21));
        jobComboBox.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jobComboBoxActionPerformed( evt );
            }
        } );

        jPanel13.add(jobComboBox, BorderLayout.CENTER);

        jPanel25.setLayout(new BorderLayout(5, 0));

        jPanel19.setLayout(new GridLayout(1, 0, 2, 0));

        chooserButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
        chooserButton.setToolTipText("Choose File");
        chooserButton.setMargin(new Insets(0, 0, 0, 0));
        chooserButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chooserButtonActionPerformed( evt );
            }
        } );

        jPanel19.add(chooserButton);

        editButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif")));
        editButton.setToolTipText("Edit File");
        editButton.setMargin(new Insets(0, 0, 0, 0));
        editButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editButtonActionPerformed( evt );
            }
        } );

        jPanel19.add(editButton);

        jPanel25.add(jPanel19, BorderLayout.CENTER);

        tackButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Tack16.gif")));
        tackButton.setSelected(true);
        tackButton.setToolTipText("Keep On Top");
        tackButton.setMargin(new Insets(0, 0, 0, 0));
        tackButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tackButtonActionPerformed( evt );
            }
        } );

        jPanel25.add(tackButton, BorderLayout.EAST);

        jPanel13.add(jPanel25, BorderLayout.EAST);

        jPanel23.add(jPanel13);

        jPanel24.setLayout(new BorderLayout(20, 0));

        jPanel5.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // Allows 1 to 50 nodes per run. The constructor then applies the saved value, which
        // defaults to 5.
        nodesPerRunSpinner.setModel(new SpinnerNumberModel(1, 1, 50, 1));
        nodesPerRunSpinner.setPreferredSize(new Dimension(40, 24));
        jPanel5.add(nodesPerRunSpinner);

        jSeparator2.setPreferredSize(new Dimension(10, 0));
        jPanel5.add(jSeparator2);

        separateTabCheckBox.setSelected(true);
        separateTabCheckBox.setText("Separate tab for each node");
        jPanel5.add(separateTabCheckBox);

        jPanel24.add(jPanel5, BorderLayout.WEST);

        relatedJobsPanel.setLayout(new BorderLayout(5, 0));

        // Hidden until lookupPeersForJob or a related-job callback finds more than one related
        // script.
        relatedJobsPanel.setVisible(false);
        jLabel2.setFont(jLabel2.getFont().deriveFont(Font.BOLD));
        jLabel2.setText("Related Scripts:");
        relatedJobsPanel.add(jLabel2, BorderLayout.WEST);

        relatedJobsComboBox.setBackground(Color.white);
        relatedJobsComboBox.setRequestFocusEnabled(false);
        relatedJobsComboBox.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                relatedJobsComboBoxActionPerformed( evt );
            }
        } );

        relatedJobsPanel.add(relatedJobsComboBox, BorderLayout.CENTER);

        jPanel24.add(relatedJobsPanel, BorderLayout.CENTER);

        jPanel23.add(jPanel24);

        jPanel10.add(jPanel23, BorderLayout.CENTER);

        jPanel11.add(jPanel10, BorderLayout.NORTH);

        jSplitPane1.setDividerSize(5);
        leftPanel.setLayout(new BorderLayout());

        leftPanel.setOpaque(false);
        jPanel8.setLayout(new BorderLayout(0, 2));

        jPanel8.setBorder(new TitledBorder("Node Finder"));
        jPanel8.setOpaque(false);
        jPanel2.setLayout(new BorderLayout(0, 2));

        jPanel18.setLayout(new BorderLayout());

        jPanel7.setLayout(new GridLayout(3, 0, 0, 2));

        jPanel9.setLayout(new BorderLayout());

        bookComboBox.setBackground(Color.white);
        bookComboBox.setMaximumRowCount(15);
        bookComboBox.setToolTipText("Address Book");
        bookComboBox.setMinimumSize(new Dimension(31, 20));
        bookComboBox.setPreferredSize(new Dimension(31, 20));
        bookComboBox.setRequestFocusEnabled(false);
        // Filled before the action listener is attached. The default book is loaded by the direct
        // call inside getBooks, not by a combo event.
        getBooks();
        bookComboBox.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bookComboBoxActionPerformed( evt );
            }
        } );

        jPanel9.add(bookComboBox, BorderLayout.CENTER);

        bookButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/AddressBook16.gif")));
        bookButton.setFocusPainted(false);
        bookButton.setMargin(new Insets(2, 2, 2, 2));
        bookButton.setMinimumSize(new Dimension(20, 20));
        bookButton.setPreferredSize(new Dimension(20, 20));
        bookButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bookButtonActionPerformed( evt );
            }
        } );

        jPanel9.add(bookButton, BorderLayout.EAST);

        jPanel7.add(jPanel9);

        nodeTypeComboBox.setBackground(Color.white);
        nodeTypeComboBox.setModel(new DefaultComboBoxModel(new String[] { "All Node Types" }));
        nodeTypeComboBox.setMinimumSize(new Dimension(101, 20));
        nodeTypeComboBox.setPreferredSize(new Dimension(101, 20));
        nodeTypeComboBox.setRequestFocusEnabled(false);
        jPanel7.add(nodeTypeComboBox);

        jPanel22.setLayout(new BorderLayout());

        nameFilter.setMinimumSize(new Dimension(100, 20));
        nameFilter.setPreferredSize(new Dimension(100, 20));
        nameFilter.addCaretListener( new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                nameFilterCaretUpdate( evt );
            }
        } );

        // Space is rejected in the name filter with a beep, so the filter text never contains a
        // space.
        nameFilter.addKeyListener( new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                nameFilterKeyTyped( evt );
            }
        } );

        jPanel22.add(nameFilter, BorderLayout.CENTER);

        jPanel7.add(jPanel22);

        jPanel18.add(jPanel7, BorderLayout.CENTER);

        jPanel2.add(jPanel18, BorderLayout.NORTH);

        jScrollPane21.setPreferredSize(new Dimension(180, 200));
        availTable.setIntercellSpacing(new Dimension(0, 1));
        availTable.setMaximumSize(new Dimension(200, 200));
        availTable.setMinimumSize(new Dimension(100, 100));
        availTable.setPreferredScrollableViewportSize(new Dimension(200, 300));
        availTable.setPreferredSize(new Dimension(80, 100));
        availTable.setShowHorizontalLines(false);
        availTable.setShowVerticalLines(false);
        availTable.addMouseListener( new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                availTableMouseReleased( evt );
            }
            public void mouseClicked(MouseEvent evt) {
                availTableMouseClicked( evt );
            }
        } );

        jScrollPane21.setViewportView(availTable);

        jPanel2.add(jScrollPane21, BorderLayout.CENTER);

        jPanel8.add(jPanel2, BorderLayout.CENTER);

        leftPanel.add(jPanel8, BorderLayout.CENTER);

        jPanel6.setLayout(new BorderLayout());

        jPanel3.setLayout(new GridLayout(2, 0, 0, 10));

        jPanel3.setBorder(new EmptyBorder(new Insets(30, 5, 1, 5)));
        jPanel3.setOpaque(false);
        jPanel4.setLayout(new BorderLayout());

        jPanel4.setOpaque(false);
        jPanel20.setLayout(new GridLayout(2, 0, 0, 2));

        addButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/expandright.gif")));
        addButton.setToolTipText("Add Target Nodes");
        addButton.setHorizontalTextPosition(SwingConstants.LEFT);
        addButton.setMargin(new Insets(0, 0, 0, 0));
        addButton.setEnabled(false);
        addButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed( evt );
            }
        } );

        jPanel20.add(addButton);

        removeButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/expandleft.gif")));
        removeButton.setToolTipText("Remove Target Nodes");
        removeButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        removeButton.setMargin(new Insets(0, 0, 0, 0));
        removeButton.setEnabled(false);
        removeButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed( evt );
            }
        } );

        jPanel20.add(removeButton);

        jPanel4.add(jPanel20, BorderLayout.SOUTH);

        jPanel3.add(jPanel4);

        jPanel41.setLayout(new BorderLayout());

        jPanel41.setOpaque(false);
        jPanel21.setLayout(new GridLayout(2, 0, 0, 2));

        upButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Up16.gif")));
        upButton.setToolTipText("Move Up");
        upButton.setMargin(new Insets(0, 0, 0, 0));
        upButton.setEnabled(false);
        upButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                upButtonActionPerformed( evt );
            }
        } );

        jPanel21.add(upButton);

        downButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Down16.gif")));
        downButton.setToolTipText("Move Down");
        downButton.setMargin(new Insets(0, 0, 0, 0));
        downButton.setEnabled(false);
        downButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                downButtonActionPerformed( evt );
            }
        } );

        jPanel21.add(downButton);

        jPanel41.add(jPanel21, BorderLayout.NORTH);

        jPanel3.add(jPanel41);

        jPanel6.add(jPanel3, BorderLayout.CENTER);

        leftPanel.add(jPanel6, BorderLayout.EAST);

        jSplitPane1.setLeftComponent(leftPanel);

        rightPanel.setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout(0, 2));

        jPanel1.setBorder(new TitledBorder("Target Nodes"));
        jPanel1.setOpaque(false);
        jScrollPane2.setPreferredSize(new Dimension(300, 200));
        // The scroll pane has its own popup listener, so a right-click in the empty area below the
        // rows also opens the selection menu.
        jScrollPane2.addMouseListener( new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                maybeShowPopup( evt );
            }
            public void mouseReleased(MouseEvent evt) {
                maybeShowPopup( evt );
            }
            public void mouseClicked(MouseEvent evt) {
                maybeShowPopup( evt );
            }
        } );

        selectedTable.setIntercellSpacing(new Dimension(0, 1));
        selectedTable.setMaximumSize(new Dimension(200, 200));
        selectedTable.setMinimumSize(new Dimension(100, 100));
        selectedTable.setPreferredScrollableViewportSize(new Dimension(200, 300));
        selectedTable.setPreferredSize(new Dimension(80, 100));
        selectedTable.setShowHorizontalLines(false);
        selectedTable.setShowVerticalLines(false);
        // isPopupTrigger fires on press on some platforms and on release on others, so both
        // handlers check it; release also refreshes the remove button.
        selectedTable.addMouseListener( new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                maybeShowPopup( evt );
            }
            public void mouseReleased(MouseEvent evt) {
                selectedTableMouseReleased( evt );
            }
            public void mouseClicked(MouseEvent evt) {
                selectedTableMouseClicked( evt );
            }
        } );

        jScrollPane2.setViewportView(selectedTable);

        jPanel1.add(jScrollPane2, BorderLayout.CENTER);

        rightPanel.add(jPanel1, BorderLayout.CENTER);

        runonselectedPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        // Shown only while a target row is selected; checkforStartEnabled toggles it.
        runonselectedPanel.setVisible(false);
        runonselectedCheckBox.setSelected(true);
        runonselectedCheckBox.setText("Run on selected nodes only");
        runonselectedCheckBox.setEnabled(false);
        runonselectedPanel.add(runonselectedCheckBox);

        rightPanel.add(runonselectedPanel, BorderLayout.SOUTH);

        jSplitPane1.setRightComponent(rightPanel);

        jPanel11.add(jSplitPane1, BorderLayout.CENTER);

        jPanel12.add(jPanel11, BorderLayout.CENTER);

        jPanel16.setLayout(new BorderLayout(10, 0));

        jPanel16.setBorder(new EmptyBorder(new Insets(0, 5, 0, 5)));
        leftbottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

        chooseTargetsButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/sidebaron.gif")));
        chooseTargetsButton.setSelected(true);
        chooseTargetsButton.setText("Choose Nodes");
        chooseTargetsButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chooseTargetsButtonActionPerformed( evt );
            }
        } );

        leftbottomPanel.add(chooseTargetsButton);

        jPanel16.add(leftbottomPanel, BorderLayout.WEST);

        jPanel15.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        jPanel15.add(statusLabel);

        startButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/runbatch.gif")));
        startButton.setText("Start");
        // Disabled until checkforStartEnabled sees a target and a script name.
        startButton.setEnabled(false);
        startButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startButtonActionPerformed( evt );
            }
        } );

        jPanel15.add(startButton);

        stopButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Stop16.gif")));
        stopButton.setText("Stop");
        stopButton.setEnabled(false);
        stopButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopButtonActionPerformed( evt );
            }
        } );

        jPanel15.add(stopButton);

        exportButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Logcsv16.gif")));
        exportButton.setText("Export");
        exportButton.setEnabled(false);
        exportButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportButtonActionPerformed( evt );
            }
        } );

        jPanel15.add(exportButton);

        clearButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Clear16.gif")));
        clearButton.setText("Clear");
        clearButton.setEnabled(false);
        clearButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearButtonActionPerformed( evt );
            }
        } );

        jPanel15.add(clearButton);

        jSeparator1.setPreferredSize(new Dimension(0, 0));
        jPanel15.add(jSeparator1);

        jPanel16.add(jPanel15, BorderLayout.EAST);

        jPanel16.add(progressBar, BorderLayout.CENTER);

        jPanel12.add(jPanel16, BorderLayout.SOUTH);

        add(jPanel12, BorderLayout.CENTER);

    }//GEN-END:initComponents

	/**
	 * Moves the panel between the host dialog and a standalone frame, copying the current bounds
	 * so the window appears in the same place. The frame is built once and reused, and closing it
	 * runs shutdown. dialog must already be set, because both branches read it.
	 */
	private void tackButtonActionPerformed(ActionEvent evt) {

		if (tackButton.isSelected()) {

			if (frame != null) {
				dialog.setBounds(frame.getBounds());
				frame.setVisible(false);
				frame.setTitle(windowTitle);
			}
			dialog.getContentPane().add(this, BorderLayout.CENTER);
			dialog.setVisible(true);

		}
		else {

			if (frame == null) {
				frame = new JFrame();
				frame.getContentPane().setLayout(new BorderLayout(5, 5));
				frame.setTitle(windowTitle);
				frame.setIconImage(new ImageIcon(getClass().getResource("/garrovo/images/BatchTarget16.gif")).getImage());
				frame.addWindowListener(new WindowAdapter() {

					public void windowClosing(WindowEvent evt) {
						shutdown();
					}
				});
			}

			frame.setBounds(dialog.getBounds());
			dialog.setVisible(false);
			frame.getContentPane().add(this, BorderLayout.CENTER);
			frame.show();

		}

	}

	private void jobComboBoxActionPerformed(ActionEvent evt) {
		lookupPeersForJob();
	}

	/**
	 * Writes btm to a CSV file, adding ".csv" when it is missing and asking before overwriting.
	 * The chooser starts in options.logChooserPath when that exists, and the chosen file's path is
	 * stored back there. A FileNotFoundException from the write is ignored.
	 */
	private void exportButtonActionPerformed(ActionEvent evt) {

		JFileChooser chooser = new JFileChooser();
		FileFilter csvFilter = new FileFilter() {
			public boolean accept(File f) {
				String fileName = f.getName();
				return fileName.endsWith(".csv") || f.isDirectory();
			}

			public String getDescription() {
				return "CSV Files (*.csv)";
			}
		};
		chooser.addChoosableFileFilter(csvFilter);
		chooser.setDialogTitle("Export to CSV...");
		if (new File(options.logChooserPath).exists()) {
			chooser.setCurrentDirectory(new File(options.logChooserPath));
		}
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setSelectedFile(null);

		int returnVal = chooser.showDialog(this, "Export");

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			options.logChooserPath = chooser.getSelectedFile().getPath();

			// Make sure the file has a .csv extension
			String fullPath = chooser.getSelectedFile().getAbsolutePath();
			if (!fullPath.endsWith(".csv")) {
				fullPath += ".csv";
			}

			File outfile = new File(fullPath);

			// Are we overwriting a preexisting file?
			if (outfile.exists()) {
				// Any answer other than OK, including closing the confirm box, cancels the export.
				if (JOptionPane.showConfirmDialog(this, "Are you sure you want to overwrite the existing file?\n" + fullPath, "Export to CSV", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != 0) {
					return;
				}
			}

			// Write to file:
			try {
				btm.saveToCSV(outfile, false);
			}
			catch (FileNotFoundException e) {
			}

		}

	}

	private void deselectAllMenuItemActionPerformed(ActionEvent evt) {
		selectedTable.clearSelection();
	}

	/**
	 * Once the rows are gone, columns can fit the width again, so auto-resize is restored.
	 */
	private void clearButtonActionPerformed(ActionEvent evt) {
		btm.clear();

		// Reset table auto resize mode
		selectedTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
	}

	/**
	 * Hiding the chooser saves the divider position and shrinks the divider to zero so that the
	 * target table fills the pane. Showing it restores both.
	 */
	private void chooseTargetsButtonActionPerformed(ActionEvent evt) {

		boolean b = chooseTargetsButton.isSelected();

		if (b) {
			jSplitPane1.setDividerLocation(lastDividerLocation);
			jSplitPane1.setDividerSize(5);
		}
		else {
			lastDividerLocation = jSplitPane1.getDividerLocation();
			jSplitPane1.setDividerSize(0);
		}

		// Change the visibility of the left side:
		leftPanel.setVisible(b);

	}

	private void relatedJobsComboBoxActionPerformed(ActionEvent evt) {
		try {
			// Is this dialog shown?
			if ((tackButton.isSelected() && isShowing()) || !tackButton.isSelected() && frame != null && frame.isShowing()) {
				BatchJobInfo job = (BatchJobInfo) relatedJobsComboBox.getSelectedItem();
				if (job != null && job != jobComboBox.getSelectedItem()) {
					jobComboBox.setSelectedItem(job.filename);
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * A null event, as passed by several callers, never shows the menu.
	 */
	private void maybeShowPopup(MouseEvent evt) {
		if (evt != null && evt.isPopupTrigger()) {
			popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}

	/**
	 * Selects every row whose status is not COMPLETED, so failed, stopped, unreachable and
	 * not-started rows are all picked, ready for a rerun with run-on-selected.
	 */
	private void selectIncompleteMenuItemActionPerformed(ActionEvent evt) {
		selectedTable.clearSelection();
		for (int i = 0; i < btm.getRowCount(); i++) {
			if (btm.getStatus(i) != BatchTargetModel.COMPLETED) {
				selectedTable.getSelectionModel().addSelectionInterval(i, i);
			}
		}
		checkforStartEnabled();
		selectedTableMouseClicked(null);
	}

	private void selectCompleteMenuItemActionPerformed(ActionEvent evt) {
		selectedTable.clearSelection();
		for (int i = 0; i < btm.getRowCount(); i++) {
			if (btm.getStatus(i) == BatchTargetModel.COMPLETED) {
				selectedTable.getSelectionModel().addSelectionInterval(i, i);
			}
		}
		checkforStartEnabled();
		selectedTableMouseClicked(null);
	}

	private void selectAllMenuItemActionPerformed(ActionEvent evt) {
		selectedTable.selectAll();
		checkforStartEnabled();
		selectedTableMouseClicked(null);
	}

	/**
	 * Every caret movement refilters the available list by the current type and the text typed so
	 * far.
	 */
	private void nameFilterCaretUpdate(CaretEvent evt) {
		availTableModel.filterSwitches(getFilter(), nameFilter.getText());
	}

	/**
	 * After the modal address-book dialog closes, the books are reloaded, since books may have
	 * been added or changed.
	 */
	private void bookButtonActionPerformed(ActionEvent evt) {
		AddressBookDialog d = new AddressBookDialog(parentFrame, true, options, frameManager);
		d.show();
		getBooks();
	}

	/**
	 * Moves the selected range down one row and shifts the selection with it; for example, rows
	 * 2-4 become 3-5. The Down button is enabled only when max is below the last row, which keeps
	 * max + 1 in range.
	 */
	private void downButtonActionPerformed(ActionEvent evt) {
		int min = selectedTable.getSelectionModel().getMinSelectionIndex();
		int max = selectedTable.getSelectionModel().getMaxSelectionIndex();
		btm.moveDown(min, max);
		min++;
		max++;
		selectedTable.getSelectionModel().setSelectionInterval(min, max);
		selectedTable.scrollRectToVisible(selectedTable.getCellRect(min, 0, true));
	}

	/**
	 * Moves the selected range up one row and shifts the selection; for example, rows 2-4 become
	 * 1-3. The Up button needs min above 0, which keeps min - 1 in range.
	 */
	private void upButtonActionPerformed(ActionEvent evt) {
		int min = selectedTable.getSelectionModel().getMinSelectionIndex();
		int max = selectedTable.getSelectionModel().getMaxSelectionIndex();
		btm.moveUp(min, max);
		min--;
		max--;
		selectedTable.getSelectionModel().setSelectionInterval(min, max);
		selectedTable.scrollRectToVisible(selectedTable.getCellRect(min, 0, true));
	}

	/**
	 * An empty script name opens an empty editor. After the modal editor closes, the file it saved
	 * last becomes the selected script.
	 */
	private void editButtonActionPerformed(ActionEvent evt) {
		String filename = jobComboBox.getSelectedItem().toString();
		TextEditorDialog editor;
		if (filename.length() > 0) {
			editor = new TextEditorDialog(parentFrame, true, new File(jobComboBox.getSelectedItem().toString()), frameManager);
		}
		else {
			editor = new TextEditorDialog(parentFrame, true, frameManager);
		}
		editor.setTitle("CLI*manager Text Editor");
		editor.show();

		String lastSavedFilename = editor.getLastSavedFilename();
		if (lastSavedFilename != null) {
			jobComboBox.setSelectedItem(lastSavedFilename);
		}

	}

	/**
	 * Only sets flags. The worker thread and the listener callbacks see batchJobCanceled and wind
	 * down, and their setStarted(false) restores the buttons. controller.scriptCanceled serves the
	 * single-controller path.
	 */
	private void stopButtonActionPerformed(ActionEvent evt) {
		if (started) {
			controller.scriptCanceled = true;
			batchJobCanceled = true;
			statusLabel.setText("Stopping...");
			stopButton.setEnabled(false);
		}
	}

	/**
	 * The chooser starts in the saved batchjobpath folder, or in Batch under the working
	 * directory. On OK, the chosen file's folder is saved and the file moves to the top of the
	 * recent list.
	 */
	private void chooserButtonActionPerformed(ActionEvent evt) {
		JFileChooser chooser = new JFileChooser();
		FileFilter filter = new FileFilter() {
			public boolean accept(File f) {
				String fileName = f.getName();
				return f.isDirectory() || fileName.endsWith(".batch") || fileName.endsWith(".cbj") || fileName.endsWith(".txt") || fileName.endsWith(".cli") || fileName.endsWith(".pas");
			}

			public String getDescription() {
				return "CLI*manager Scripts (*.cbj, *.batch, *.txt, *.cli, *.pas)";
			}
		};
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Choose a Script...");
		Preferences prefs = options.getPreferences();
		String batchChooserPath = prefs.get("batchjobpath", new File(MainOptions.workingDirectory, "Batch").getAbsolutePath());
		chooser.setCurrentDirectory(new File(batchChooserPath));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int returnVal = chooser.showDialog(this, "OK");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			prefs.put("batchjobpath", chooser.getSelectedFile().getParent());
			setBatchFile(chooser.getSelectedFile().getAbsolutePath());
		}
	}

	/**
	 * Loads the selected book, retrying while it stays unloaded. On a bad password, the user is
	 * prompted only when evt is non-null; calls with null, such as from getBooks, give up at once.
	 * A stored password other than the static one is prefilled. The book's nodes and types are
	 * then shown even if loading was cancelled, and the book becomes the default.
	 */
	private void bookComboBoxActionPerformed(ActionEvent evt) {

		this.currentBook = (AddressBook) bookComboBox.getSelectedItem();
		if (this.currentBook == null) {
			return;
		}

		boolean canceled = false;

		while (!currentBook.loaded && !canceled) {
			try {
				currentBook.load(MainOptions.prefsUser, MainOptions.prefsPassword);
			}
			catch (BadAddressbookPasswordException e) {
				if (evt != null) {

					PasswordPromptDialog ppd = new PasswordPromptDialog(parentFrame, true, "The password for the \"" + this.currentBook + "\" address book is not known.");
					if (this.currentBook.encryptionPassword != null && !new String(this.currentBook.encryptionPassword).equals(new String(AddressBook.staticpassword))) {
						ppd.setPassword(this.currentBook.encryptionPassword);
					}
					ppd.show();

					if (!ppd.wasCanceled()) {
						if (ppd.getPassword() == null) {
							canceled = true;
						}
						else {
							this.currentBook.setStoredPassword(ppd.getPassword(), MainOptions.prefsUser, MainOptions.prefsPassword);
						}
					}
					else {
						canceled = true;
					}

				}
				else {
					canceled = true;
				}

			}
			catch (AddressBookInvalidException e) {
				canceled = true;
			}
		}

		availTableModel.setNodeList(currentBook.nodeInformation);

		// Default address book
		this.options.defaultBookName = this.currentBook.encryptedFilename;

		getExistingNodeTypes();

	}

	/**
	 * Ignored while a run is active. Hides the chooser, saves nodes-per-run into btm and records
	 * the script in the history. It then resets status and last-job for all rows or only the
	 * selected ones, before taking the multi-tab or single-controller path.
	 */
	private void startButtonActionPerformed(ActionEvent evt) {

		if (!started) {
			leftPanel.setVisible(false);
			chooseTargetsButton.setSelected(false);

			initializing = true;
			batchJobCanceled = false;

			// Batch node count:
			try {
				btm.setNodesPerRun(Integer.parseInt(nodesPerRunSpinner.getValue().toString()));
			}
			catch (NumberFormatException e) {
			}

			// Make sure it is in the history list:
			setBatchFile(jobComboBox.getSelectedItem().toString());

			initializing = false;

			// Clear the status column (all rows, or only the selected ones)
			ListSelectionModel sm = selectedTable.getSelectionModel();
			int max = sm.getMaxSelectionIndex();
			// With no selection, or with run-on-selected off, every row is reset. Otherwise only
			// selected rows are marked; for example, selecting rows 1 and 3 of 4 resets those two
			// and leaves rows 0 and 2 with their old status.
			if (max == -1 || !runonselectedCheckBox.isSelected()) {
				btm.setAllSelected(true);
				btm.setStatusAll(BatchTargetModel.NOTSTARTED);
				btm.setLastJobAll(new File(jobComboBox.getSelectedItem().toString()).getName());
			}
			else {
				btm.setAllSelected(false);
				for (int i = sm.getMinSelectionIndex(); i <= max; i++) {
					if (sm.isSelectedIndex(i)) {
						btm.setSelected(i, true);
						btm.setStatus(i, BatchTargetModel.NOTSTARTED);
						btm.setLastJob(i, new File(jobComboBox.getSelectedItem().toString()).getName());
					}
				}
			}

			setStarted(true);

			// Multiple tabs?
			if (separateTabCheckBox.isSelected()) {
				runJobInMultipleTabs();
			}
			else {

				// Both listeners are registered before issueBatchFromTargets, so no completion is
				// missed. singleControllerListener removes itself when all targets finish.
				if (controller.batchDialog == null) {
					controller.batchDialog = new BatchParameterDialog(parentFrame, true, controller.bjm, frameManager);
				}
				controller.batchDialog.resetBatchJob(jobComboBox.getSelectedItem().toString(), true);
				controller.addControllerListener(singleControllerListener);

				controller.bjm.addBatchJobListener(batchJobListener);

				controller.issueBatchFromTargets();

			}

		}

	}

	private void selectedTableMouseReleased(MouseEvent evt) {
		maybeShowPopup(evt);
		selectedTableMouseClicked(null);
	}

	private void availTableMouseReleased(MouseEvent evt) {
		availTableMouseClicked(null);
	}

	/**
	 * Adds every selected available node to btm, then refilters availTableModel so the added nodes
	 * drop out of the list. The buttons and the node count are refreshed afterwards.
	 */
	private void addButtonActionPerformed(ActionEvent evt) {
		ListSelectionModel sm = availTable.getSelectionModel();
		int max = sm.getMaxSelectionIndex();
		for (int i = sm.getMinSelectionIndex(); i <= max; i++) {
			if (sm.isSelectedIndex(i)) {
				btm.add(availTableModel.getSwitch(i));
			}
		}
		availTable.clearSelection();
		availTableModel.filterSwitches();
		availTableMouseClicked(null);
		selectedTableMouseClicked(null);
		checkforStartEnabled();
		updateNodeCount();
	}

	private void removeButtonActionPerformed(ActionEvent evt) {
		ListSelectionModel sm = selectedTable.getSelectionModel();
		int max = sm.getMaxSelectionIndex();
		// After each removal, i steps back so the same index is checked again, because later rows
		// move up by one.
		for (int i = sm.getMinSelectionIndex(); i <= max; i++) {
			if (sm.isSelectedIndex(i)) {
				btm.remove(i);
				i--;
			}
		}
		availTableModel.filterSwitches();
		selectedTable.clearSelection();
		selectedTableMouseClicked(null);
		availTableMouseClicked(null);
		checkforStartEnabled();
		updateNodeCount();
	}

	/**
	 * A double-click removes the row only while the chooser side is visible, so a double-click in
	 * the run view changes nothing.
	 */
	private void selectedTableMouseClicked(MouseEvent evt) {
		maybeShowPopup(evt);
		removeButton.setEnabled(selectedTable.getSelectionModel().getMinSelectionIndex() != -1);
		if (evt != null && evt.getClickCount() == 2 && leftPanel.isVisible()) {
			removeButtonActionPerformed(null);
		}
	}

	/**
	 * A double-click adds the selected node at once, as if the add button had been pressed.
	 */
	private void availTableMouseClicked(MouseEvent evt) {
		addButton.setEnabled(availTable.getSelectionModel().getMinSelectionIndex() != -1);
		if (evt != null && evt.getClickCount() == 2) {
			addButtonActionPerformed(null);
		}
	}

	private void nameFilterKeyTyped(KeyEvent evt) {
		if (evt.getKeyChar() == ' ') {
			Toolkit.getDefaultToolkit().beep();
			evt.consume();
		}
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
    private JMenuItem deselectAllMenuItem;
    private JMenuItem selectAllMenuItem;
    private JMenuItem selectCompleteMenuItem;
    private JMenuItem selectIncompleteMenuItem;
    private JPopupMenu popupMenu;
    private JButton addButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel2;
    private JPanel jPanel23;
    private JPanel jPanel24;
    private JPanel jPanel25;
    private JScrollPane jScrollPane21;
    private JPanel jPanel1;
    private JLabel jLabel3;
    private JPanel jPanel9;
    private JPanel relatedJobsPanel;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JToggleButton tackButton;
    private JPanel jPanel13;
    /**
     * Editable. Its items are script paths, and its current text is the script that Start runs.
     */
    private JComboBox jobComboBox;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JButton downButton;
    private JTextField nameFilter;
    private JPanel rightPanel;
    private JButton editButton;
    private JCheckBox runonselectedCheckBox;
    private JPanel runonselectedPanel;
    private JPanel jPanel18;
    /**
     * Shows btm. Its selection drives run-on-selected, the up and down moves, and remove.
     */
    private JTable selectedTable;
    private JButton upButton;
    private JSeparator jSeparator1;
    private JButton exportButton;
    private JPanel jPanel41;
    private JCheckBox separateTabCheckBox;
    private JPanel jPanel19;
    private JPanel jPanel20;
    private JComboBox relatedJobsComboBox;
    private JPanel jPanel21;
    private JPanel jPanel22;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    /**
     * Shows availTableModel. Its row indexes are the ones passed to getSwitch when nodes are
     * added.
     */
    private JTable availTable;
    private JPanel jPanel6;
    private JScrollPane jScrollPane2;
    private JToggleButton chooseTargetsButton;
    private JSplitPane jSplitPane1;
    private JSeparator jSeparator2;
    private JButton bookButton;
    private JButton chooserButton;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JButton startButton;
    private JComboBox bookComboBox;
    private JPanel leftbottomPanel;
    private JPanel leftPanel;
    private JComboBox nodeTypeComboBox;
    private JButton stopButton;
    /**
     * The value is copied into btm at Start and saved to preferences in shutdown.
     */
    private JSpinner nodesPerRunSpinner;
    private JButton removeButton;
    private JButton clearButton;
    private JProgressBar progressBar;
    private JLabel statusLabel;
    // End of variables declaration//GEN-END:variables

}
