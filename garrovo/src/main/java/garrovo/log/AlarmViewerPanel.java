/*
 * Shows a large alarm log one screen at a time instead of loading it whole. A RandomAccessFile
 * stays open on the shown file, the custom vertical scroll bar holds a byte offset, and view()
 * seeks there and parses just enough alarms to fill the table model. Filtering, searching and
 * sorting each write a temporary file, built from the raw log or from the file being shown, and
 * then show it through load(). As an Observer, update() receives the offset of newly written log
 * data, extends the shown file or the page-end list, and follows new alarms to the last page.
 * Selection is kept as two file offsets, alarmMark and alarmDot, so it survives paging. Popup and
 * toolbar actions filter, connect, copy, acknowledge or show NTP text for the clicked or detailed
 * alarm.
 */
package garrovo.log;

import garrovo.CLIServer;
import garrovo.ClipboardMouseAdapter;
import garrovo.DropDownButton;
import garrovo.MainFrame;
import garrovo.TableSorter;
import garrovo.alarm.AlarmAckDialog;
import garrovo.alarm.AlarmFilterDialog;
import garrovo.alarm.AlarmFilterProfile;
import garrovo.alarm.AlarmNTPDialog;

import com.jgoodies.looks.HeaderStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class AlarmViewerPanel extends JPanel implements Observer {

	private JScrollPane tableScrollPane = null;
	private JTable alarmTable = null;
	private JPanel jPanel2 = null;
	private JSplitPane jSplitPane = null;
	private JPanel detailPanel = null;
	private JTextArea detailTextArea = null;
	private JScrollPane detailScrollPane = null;
	private JPanel jPanel3 = null;
	private JScrollBar jScrollBar = null;
	private JPanel bottomHeaderPanel = null;
	private JButton bottomCloseButton = null;
	/**
	 * Null means no node filter; alarmMatch() consults it, and load() of the raw log reroutes
	 * through filterAlarms() whenever it or searchString is set.
	 */
	public AlarmFilterProfile alarmFilterProfile = null;
	/**
	 * Tracked set and not yet cleared alarms, at most one per node, component and code key; it is
	 * null until the first filterAlarms() call.
	 */
	private Vector activeAlarms = null;
	/**
	 * Kept lowercased by setSearchString(), and null rather than empty, so alarmMatch() can test
	 * it against lowercased alarm text.
	 */
	private String searchString = null;
		
	private LogFrame logFrame;
	private LogManager logManager;
	private MainFrame mainFrame;
	/**
	 * Pixel height of the detail pane, saved by closeDetails() and restored by openDetails().
	 */
	private int detailheight = 160;
		
	/**
	 * currentFile is what raf reads; unfilteredFile is the raw log; filteredFile is the last
	 * filter output, which update() appends to; activeAlarmFile is the rebuilt active-alarm list.
	 */
	private File currentFile = null;
	private File filteredFile = null;
	private File unfilteredFile = null;
	private File activeAlarmFile = null;
	/**
	 * Absolute path of the last loaded file, so reloading the same path keeps the scroll position.
	 */
	private String lastFilename = null;
	/**
	 * When true, closeCurrentFile() deletes currentFile.
	 */
	private boolean temporaryFile = false;
	private RandomAccessFile raf;
	/**
	 * visibleTop is the offset of the first shown alarm's header; visibleBottom is the file
	 * pointer after the last shown alarm. Their difference is one page in bytes and sets the
	 * scroll increments.
	 */
	private long visibleTop = 0;
	private long visibleBottom = 0;
	/**
	 * True until load() opens raf; view() does nothing while it holds.
	 */
	private boolean closed = true;
	private LoggedAlarmTableModel alarmmodel = null;	
	private int rowheight = 16;
	/**
	 * Number of alarms rendered per page, set by detectRowCount().
	 */
	private int visiblerows = 32;
	private boolean scrollToNewAlarms = true;
	/**
	 * Newest-first list of 100 offsets, each just after an alarm's header line, filled by
	 * markEndPositions() and addEndPosition(); unused slots hold -1.
	 */
	private long[] endpositions = null;
	/**
	 * Offset of a render that has been requested and not yet run; viewRunnable sets it to -1 once
	 * it starts.
	 */
	private long viewpos = 0;
	/**
	 * Latest offset pushed into endpositions; view() compares visibleBottom with it.
	 */
	private long lastalarmpos = 0;
	private boolean viewpending = false;
		
	private Timer activeAlarmTimer = null;
	private TimerTask activeAlarmTask = null;
	
	/**
	 * Row and alarm under the last popup trigger; menu actions such as filter, NTP and acknowledge
	 * read popupAlarm.
	 */
	private int popupRow = 0;
	private LoggedAlarm popupAlarm = null;
	/**
	 * Alarm at the lead selection, shown in the detail area and used by the detail toolbar
	 * buttons.
	 */
	private LoggedAlarm detailAlarm = null;
	private TableSorter tableSorter;
	/**
	 * Per-column sort status last acted on; only a change to it starts a re-sort.
	 */
	private int[] sortingStatus;
	/**
	 * Sort directives copied from the TableSorter, in priority order, and read by
	 * Alarm.compareTo().
	 */
	private List sortColumns = new ArrayList();
	/**
	 * alarmMark is the offset of the selection anchor, set by a plain press; alarmDot is the
	 * offset of the moving end, set by shift-press, drag and release.
	 */
	private long alarmMark = 0L;
	private long alarmDot = 0L;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Sort rank for each severity value, used by Alarm.compareTo() in place of the raw severity
	 * numbers.
	 */
	private int[] severityMap = { 0, 2, 3, 4, 1 };
	
	
	/**
	 * This method initializes tableScrollPane
	 *
	 * @return javax.swing.JScrollPane        
	 */
	private JScrollPane getTableScrollPane() {
		// Lazily built; the vertical bar is turned off because vertical movement comes from
		// jScrollBar over byte offsets, and the table only ever holds one page.
		if (tableScrollPane == null) {
			tableScrollPane = new JScrollPane();
			tableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			tableScrollPane.setViewportView(getAlarmTable());
			
			tableScrollPane.addComponentListener(new ComponentAdapter() {
				// Recomputes the page size and re-renders at the current offset. If the view was
				// following new alarms before the resize, it is pinned back to the last page and
				// the log frame's scroll-to-bottom state is updated.
				public void componentResized(ComponentEvent e) {
					boolean lastScrollToNewAlarms = scrollToNewAlarms;
					detectRowCount();
					view(jScrollBar.getValue());
					if (lastScrollToNewAlarms) {
						setScrollToNewAlarms(true);
						if (logFrame != null)
							logFrame.setScrollToBottom(scrollToNewAlarms);
						showLastPage();
					}
				}
			});
			
			// The default wheel listeners are removed so the wheel cannot scroll the viewport; the
			// listener below moves jScrollBar instead.
			MouseWheelListener mwl[] = tableScrollPane.getMouseWheelListeners();
			for (int i = 0; i < mwl.length; i++)
				tableScrollPane.removeMouseWheelListener(mwl[i]);
				
	        tableScrollPane.addMouseWheelListener(new MouseWheelListener() {
	            public void mouseWheelMoved(MouseWheelEvent evt)
	            {
					// One notch moves one page of bytes. For example, a page spanning offsets 1000
					// to 3400 gives 2400, and a rotation of 2 adds 4800 to the scroll value. 256
					// is used when no page has been measured yet.
					int increment = (int)(visibleBottom - visibleTop);
					if (increment == 0)
						increment = 256;
					jScrollBar.setValue(jScrollBar.getValue() + increment * evt.getWheelRotation());
	            }
	        });
		}
		
		return tableScrollPane;
	}

	/**
	 * This method initializes alarmTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getAlarmTable() {

		// Lazily builds the table, its mouse handling, column widths, selection-to-detail link and
		// sort hook.
		if (alarmTable == null) {
			alarmTable = new JTable();
			// With auto-resize off, the wide Description column produces horizontal scrolling
			// instead of squeezing the other columns.
			alarmTable.setAutoResizeMode(alarmTable.AUTO_RESIZE_OFF);
			alarmTable.setAutoscrolls(false);
			alarmTable.setShowVerticalLines(false);			
			alarmTable.setIntercellSpacing(new Dimension(0,1));
			alarmTable.setModel(getAlarmmodel());
			alarmTable.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// A double-click opens the detail pane only while it is hidden.
					if ((e.getClickCount()==2) && (!detailPanel.isVisible())) {
						openDetails();
					}
				}
				
				public void mousePressed(MouseEvent e) {
					// A plain left press sets the anchor offset and a shift-press moves only the
					// dot. Right-clicks and popup triggers leave both offsets alone, so opening
					// the menu does not alter the stored range.
					int row = alarmTable.rowAtPoint(new Point(e.getX(), e.getY()));
					if (row != -1) {
						if (!e.isPopupTrigger() && !SwingUtilities.isRightMouseButton(e)) {
							if ((e.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
								alarmMark = alarmmodel.getAlarmPosition(row);
							} else {
								alarmDot = alarmmodel.getAlarmPosition(row);
							}
						}
					}
					maybeShowPopup(e);
				}
				
				public void mouseReleased(MouseEvent e) {
					// Release sets the dot, so press, drag and release span from the anchor to the
					// release row.
					int row = alarmTable.rowAtPoint(new Point(e.getX(), e.getY()));
					if (row != -1) {
						if (!e.isPopupTrigger() && !SwingUtilities.isRightMouseButton(e)) {
							alarmDot = alarmmodel.getAlarmPosition(row);
						}
					}
					maybeShowPopup(e);
				}
			});
			alarmTable.addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseDragged(MouseEvent e) {
					// Dragging below the table scrolls forward by 30 scroll units per pixel past
					// the edge and puts the dot on the last row. For example, 10 pixels below adds
					// 300. Dragging above scrolls back the same way and puts the dot on row 0.
					if (e.getY() > alarmTable.getHeight()) {
						if (alarmDot == visibleBottom) {
							return;
						} else {
							jScrollBar.setValue(jScrollBar.getValue() + (e.getY() - alarmTable.getHeight()) * 30);
							int row = alarmmodel.getRowCount() - 1;
							if (row < 0) {
								row = 0;
							}
							if (alarmmodel.getRowCount() > 0) {
								alarmDot = alarmmodel.getAlarmPosition(alarmmodel.getRowCount() - 1);
							}
						}
					} else if (e.getY() < 0) {
						jScrollBar.setValue(jScrollBar.getValue() + e.getY() * 30);
						alarmDot = alarmmodel.getAlarmPosition(0);
					} else {
						int row = alarmTable.rowAtPoint(new Point(e.getX(), e.getY()));
						if (row != -1) {
							alarmDot = alarmmodel.getAlarmPosition(row);
						}
					}
				}
			});
			
			alarmTable.getTableHeader().setReorderingAllowed(false);
			((DefaultTableCellRenderer)alarmTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
			// Preferred widths come from the pixel width of sample text plus 5 pixels of padding.
			// getColumn() looks columns up by header name, so these names must match the model's
			// headers.
			FontMetrics metrics = alarmTable.getFontMetrics(alarmTable.getFont());
			Graphics graphics = alarmTable.getGraphics();
			alarmTable.getColumn("Sev").setPreferredWidth((int)metrics.getStringBounds("Critical", graphics).getWidth() + 5);
			alarmTable.getColumn("Date").setPreferredWidth((int)metrics.getStringBounds("SSS 99/99", graphics).getWidth() + 5);
			alarmTable.getColumn("Time").setPreferredWidth((int)metrics.getStringBounds("99:99:99.99", graphics).getWidth() + 5);
			alarmTable.getColumn("Node").setPreferredWidth((int)metrics.getStringBounds("MMMMMMMM", graphics).getWidth() + 5);
			alarmTable.getColumn("Component").setPreferredWidth((int)metrics.getStringBounds("LP/13 SONET/0 PATH/0", graphics).getWidth() + 5);
			alarmTable.getColumn("Code").setPreferredWidth((int)metrics.getStringBounds("00000000", graphics).getWidth() + 5);
			// Description takes the rest of the width; with auto-resize off, 1000 pixels gives it
			// room to scroll.
			alarmTable.getColumn("Description").setPreferredWidth(1000);
			
			// Loads the lead row's alarm into the detail area, puts the caret at 0 to show its
			// top, and resets horizontal scrolling. A lookup that raises
			// ArrayIndexOutOfBoundsException leaves the detail text unchanged.
			alarmTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				ListSelectionModel listSelection = alarmTable.getSelectionModel();
				public void valueChanged(ListSelectionEvent e) {
					try {
						detailAlarm = alarmmodel.getAlarm(listSelection.getLeadSelectionIndex());
						String text = detailAlarm.text;
						if (text != null) {
							detailTextArea.setText(text);
							detailTextArea.setCaretPosition(0);
						}
						tableScrollPane.getHorizontalScrollBar().setValue(0);
					} catch (ArrayIndexOutOfBoundsException ae) {
					}
				}
			});
			
			alarmTable.setDefaultRenderer(Object.class, new AlarmRenderer(alarmmodel));
			// A single interval matches the one mark-to-dot range that viewRunnable restores.
			alarmTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			
			JTableHeader tableHeader = alarmTable.getTableHeader();
			tableSorter = new TableSorter(alarmmodel, tableHeader) {
				// Runs after the sorter updates its header state. The current status of each
				// column is captured, and sortColumns is copied before sorting because
				// Alarm.compareTo() reads it. Only a change from the last status re-sorts.
				public void sortingStatusChanged() {
					super.sortingStatusChanged();

					int[] newSortingStatus = new int[alarmTable.getColumnCount()];
					for (int i = 0; i < alarmTable.getColumnCount(); i ++) {
						newSortingStatus[i] = getSortingStatus(i);
					}
					sortColumns = sortingColumns;
					
					if (!Arrays.equals(sortingStatus, newSortingStatus)) {
						sortingStatus = newSortingStatus;

						try {
							File sortedFile = sortCurrentAlarmFile();
							// When there are no sort columns, sortCurrentAlarmFile() returns the
							// raw log. Loading that as unfiltered lets load() reapply any filter
							// or search; any other result is loaded as a filtered temporary file.
							load(sortedFile, sortedFile != unfilteredFile);
							if (temporaryFile) {
								// A sorted temporary file is shown from its start instead of its
								// end.
								showFirstPage();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			};
		}
		
		return alarmTable;
	}

	/**
	 * This method initializes jPanel2	
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		// Holds the table panel; built once and reused.
		if (jPanel2 == null) {
			jPanel2 = new JPanel();
			jPanel2.setLayout(new BorderLayout());
			jPanel2.add(getJPanel3(), BorderLayout.CENTER);
		}
		
		return jPanel2;
	}

	/**
	 * This method initializes jSplitPane
	 *
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			// Table on top, detail pane below; the 0.8 resize weight gives 80 percent of any extra
			// height to the table.
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			// A width of 5 is the shown state; closeDetails() sets it to 0 to hide the divider.
			jSplitPane.setDividerSize(5);
			jSplitPane.setResizeWeight(.8);
			jSplitPane.setOneTouchExpandable(false);
			jSplitPane.setBottomComponent(getDetailPanel());
			jSplitPane.setTopComponent(getJPanel2());
		}
		
		return jSplitPane;
	}

	/**
	 * This method initializes detailPanel	
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getDetailPanel() {
		// Detail pane: toolbar header with a close button above the scrollable alarm text.
		if (detailPanel == null) {
			detailPanel = new JPanel();
			detailPanel.setLayout(new BorderLayout());
			detailPanel.add(getBottomHeaderPanel(), BorderLayout.NORTH);
			detailPanel.add(getDetailScrollPane(), BorderLayout.CENTER);
		}
		
		return detailPanel;
	}

	/**
	 * This method initializes detailTextArea	
	 *
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getDetailTextArea() {
		if (detailTextArea == null) {
			detailTextArea = new JTextArea();
			detailTextArea.setEditable(false);
			// Courier New keeps column-aligned alarm text aligned; the default size is kept.
			detailTextArea.setFont(new Font("Courier New", Font.PLAIN, detailTextArea.getFont().getSize()));
			detailTextArea.addMouseListener(new ClipboardMouseAdapter());
			detailTextArea.setBackground(Color.WHITE);
		}
		
		return detailTextArea;
	}	

	/**
	 * This method initializes detailScrollPane	
	 *
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getDetailScrollPane() {
		// Built once and reused.
		if (detailScrollPane == null) {
			detailScrollPane = new JScrollPane();
			detailScrollPane.setViewportView(getDetailTextArea());
		}
		
		return detailScrollPane;
	}

	/**
	 * Creates the panel for the given log frame
	 */
	public AlarmViewerPanel(LogFrame logFrame) {
		// Fields are copied from the log frame before initialize() builds the components, then the
		// row count is measured and the detail pane starts hidden.
		super();
		
		this.logFrame = logFrame;
		this.mainFrame = logFrame.mainFrame;
		this.logManager = logFrame.logManager;
		initialize();
		detectRowCount();
		closeDetails();
	}
	
	public AlarmViewerPanel() {
		// The no-argument form leaves logFrame, mainFrame and logManager null, so load() skips
		// log-file observation and the row count is not measured here.
		super();
		
		initialize();
	}
	
	public void setMainFrame(MainFrame mainFrame) {
		// The NTP button's visibility was fixed when it was built, possibly with a null main
		// frame, so it is recomputed here from the options flag.
		this.mainFrame = mainFrame;
		ntpButton.setVisible(mainFrame != null ? mainFrame.options.alarmWindowAlwaysEnabled : false);
		ntpButton.setEnabled(mainFrame != null ? mainFrame.options.alarmWindowAlwaysEnabled : false);
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
        // Everything hangs off the split pane; the fixed size is only an initial size until a
        // parent layout resizes the panel.
        this.setLayout(new BorderLayout());
        this.setSize(381, 303);
        this.add(getJSplitPane(), java.awt.BorderLayout.CENTER);
	}
	
	public void detectRowCount()
	{
		// Viewport height over row height, plus one for a partly shown row. For example, 500
		// pixels at 16 per row gives 31 + 1 = 32. Before layout the height is 0, giving 1.
		visiblerows = tableScrollPane.getViewport().getHeight() / alarmTable.getRowHeight() + 1;
	}

	private JPanel getJPanel3() {
		// Table in the center, with the byte-offset scroll bar at the east edge in place of the
		// table's own vertical bar.
		if (jPanel3 == null) {
			jPanel3 = new JPanel();
			jPanel3.setLayout(new BorderLayout());
			jPanel3.add(getTableScrollPane(), BorderLayout.CENTER);
			jPanel3.add(getJScrollBar(), BorderLayout.EAST);
		}
		return jPanel3;
	}

	/**
	 * This method initializes jScrollBar	
	 *
	 * @return javax.swing.JScrollBar
	 */
	private JScrollBar getJScrollBar() {
		// Built once and reused.
		if (jScrollBar == null) {
			jScrollBar = new JScrollBar();
			jScrollBar.addAdjustmentListener(new AdjustmentListener() {
				// Every change of value, whether by drag, wheel or setValue(), renders the page
				// starting at that byte offset.
				public void adjustmentValueChanged(AdjustmentEvent e) {
					view(e.getValue());
				}
			});
		}
		return jScrollBar;
	}

	public void load(File f, boolean filtered) {
		// The previous file is closed first, which also deletes it when it was a temporary copy.
		closeCurrentFile();
		
		if (!filtered) {
			// For the raw log with a filter or search active, the path is recorded and
			// filterAlarms() takes over; it calls back into load() with filtered set to true.
			unfilteredFile = f;
			if (alarmFilterProfile != null || searchString != null) {
				filterAlarms();
				return;
			}
		}
		
		currentFile = f;
		
		long scrollpos = 0;
		// Reloading the same path keeps the current scroll value instead of jumping to the top.
		if (lastFilename != null && f.getAbsolutePath().equals(lastFilename))
			scrollpos = jScrollBar.getValue();
		lastFilename = f.getAbsolutePath();
		
		// The raw log is never a temporary copy, so closing it must not delete it.
		temporaryFile = filtered && f != unfilteredFile;
		// Only the raw log is not temporary, so showing it clears the sort state in the header.
		if (!temporaryFile)
			tableSorter.cancelSorting();
		try {
			visibleBottom = 0;
			visibleTop = 0;
			raf = new RandomAccessFile(currentFile, "r");
			jScrollBar.setMinimum(0);
			// The scroll range is the file length, so each scroll value is a byte offset.
			jScrollBar.setMaximum((int)raf.length());
			closed = false;
			// The page-end list must be filled before getTopOfLastPage() is used just below.
			markEndPositions();
			if (scrollToNewAlarms) {
				scrollpos = getTopOfLastPage();
			}
			// setValue() fires the adjustment listener only when the value changes, so view() is
			// also called directly to render when it does not.
			jScrollBar.setValue((int)scrollpos);
			view(scrollpos);
			if (logManager != null) {
				// The raw log is observed even when a filtered or sorted file is shown, because
				// new alarms arrive there and update() copies them across.
				logManager.observeLogFile(unfilteredFile, this);
			}
		} catch (IOException e) {
			// On failure closed stays true, so later view() calls do nothing.
			JOptionPane.showMessageDialog(this, e.getMessage(), "Log File",
				JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void showFirstPage() {
		// Setting the value may already render via the listener; the direct view() covers a value
		// that was already 0.
		jScrollBar.setValue(0);
		view(0L);
	}
	
	private void showLastPage() {
		// Same pattern as showFirstPage(), at the top of the last page.
		long pos = getTopOfLastPage();
		jScrollBar.setValue((int)pos);
		view(pos);
	}
	
	private void markEndPositions() {
		try {
			// Only the last 50000 bytes are scanned. When the scan starts mid-file, the first
			// partial line is discarded.
			long pos = raf.length() - 50000;
			if (pos < 0)
				pos = 0;
			raf.seek(pos);
			if (pos != 0)
				raf.readLine();
			// Slot 0 starts as 0 and is shifted down as offsets are added. With few alarms, 0
			// stays in the list after the real entries. For example, three alarms give p3, p2, p1,
			// 0, then -1 slots.
			endpositions = new long[100];
			Arrays.fill(endpositions, -1);
			endpositions[0] = 0;
			String line = "";
			while (line != null) {
				// The header test, shared with loadAlarm(): "; " or ':' after the first character,
				// no '=' or '|', the last ':' after the last space, and a '-' after the first
				// character.
				while (line != null && ((line.indexOf("; ") <= 0 && line.indexOf(':') <= 0) ||
						line.indexOf('=') != -1 || line.indexOf('|') != -1 ||
						line.lastIndexOf(':') <= line.lastIndexOf(' ') ||
						line.indexOf('-') <= 0)) {
					line = raf.readLine();
				}
				if (line != null) {
					// Records the pointer just after the header line. view() skips one line from
					// there, so a page starting at this entry begins with the next alarm.
					lastalarmpos = raf.getFilePointer();
					addEndPosition(lastalarmpos);
					line = raf.readLine();
				}
			}
		} catch (IOException e) {
		}
	}
	
	private void addEndPosition(long pos) {
		// A repeat of the newest offset is ignored. Otherwise every entry shifts one slot toward
		// the end, dropping the oldest, and the new one takes slot 0.
		if (endpositions[0] == pos)
			return;
		System.arraycopy(endpositions, 0, endpositions, 1, endpositions.length - 1);
		endpositions[0] = pos;
	}
	
	private long getTopOfLastPage() {
		// Takes the entry visiblerows - 1 back, clamped to the list. Because view() starts one
		// alarm after an entry, the last page shows visiblerows - 1 alarms ending with the newest.
		// For example, with visiblerows 32 and only three alarms, slot 31 is -1, the walk down
		// stops at slot 3 which holds 0, and the file is shown from its start.
		long pos = 0;
		if (endpositions != null) {
			int row = visiblerows - 1;
			if (row < 0) {
				row = 0;
			}
			if (row > endpositions.length - 1) {
				row = endpositions.length - 1;
			}
			pos = endpositions[row];
			if (pos == -1) {
				while (row > 0 && endpositions[row] == -1) {
					row--;
				}
				pos = endpositions[row];
			}
			if (pos < 0)
				pos = 0;
		}
		return pos;
	}

	public void view(long pos) {
		// Nothing is open yet, or the file was closed.
		if (closed) {
			return;
		}
		// viewpos still equals pos only while a queued render for that offset has not run. A
		// repeat request is dropped then, unless the page reaches the newest alarm or the offset
		// is 0.
		if (viewpos == pos && visibleBottom < lastalarmpos && pos > 0) {
			return;
		}
		viewpos = pos;
		viewpending = false;
		// Rendering runs at once on the event thread; from other threads it is queued there,
		// because it updates the table model and scroll bar.
		if (SwingUtilities.isEventDispatchThread())
			viewRunnable.run();
		else
			SwingUtilities.invokeLater(viewRunnable);
	}
	
	private Runnable viewRunnable = new Runnable() {
		public void run() {
			// -1 means this render was already done by an earlier run.
			if (viewpos == -1) {
				return;
			}
			try {
				raf.seek(viewpos);
				// Offsets from the scroll bar can fall mid-line, so the rest of the line is
				// skipped. loadAlarm() then scans forward to the next header.
				if (viewpos != 0)
					raf.readLine();
				
				Alarm alarm;
				int rows = 0;
				// Cleared before reading, so a later request for the same offset is not taken for
				// a pending one.
				viewpos = -1;
				
				alarmmodel.clear();
				// No alarm is read past the page, so visibleBottom ends at the last alarm shown and a
				// page down starts with the next one.
				while (rows < visiblerows && (alarm = loadAlarm(raf)) != null) {
					if (rows == 0) {
						visibleTop = alarm.topPosition;
					}
					alarmmodel.addAlarm(alarm.alarmSeverity, alarm.nodename, alarm.component, alarm.date, alarm.time, alarm.type, alarm.alarmCode, alarm.description, alarm.text, alarm.topPosition);
					rows++;
				}
				visibleBottom = raf.getFilePointer();
				// The block increment is one page in bytes and the unit increment about an
				// eleventh of a page. For example, a 2200-byte page gives 2200 and 200.
				jScrollBar.setBlockIncrement((int)(visibleBottom - visibleTop));
				jScrollBar.setUnitIncrement((int)(visibleBottom - visibleTop) / 11);
				
				// When the mark-to-dot range touches this page, its offsets are mapped back to
				// rows. An offset before the page maps to row 0, one after it maps to visiblerows,
				// and one on the page maps to the row whose alarm starts there. Otherwise the
				// selection is left as it is.
				if ((alarmMark >= visibleTop || alarmDot >= visibleTop) &&
								(alarmMark <= visibleBottom || alarmDot <= visibleBottom)) {
					int startrow = 0;
					
					if (alarmMark < visibleTop) {
						startrow = 0;
					} else if (alarmMark > visibleBottom) {
						startrow = visiblerows;
					} else {
						while (startrow < visiblerows &&
							alarmmodel.getAlarmPosition(startrow) != alarmMark) {
							startrow++;
						}
					}
					
					int endrow = 0;
					if (alarmDot < visibleTop) {
						endrow = 0;
					} else if (alarmDot > visibleBottom) {
						endrow = visiblerows;
					} else {
						while (endrow < visiblerows &&
							alarmmodel.getAlarmPosition(endrow) != alarmDot) {
							endrow++;
						}
					}
					alarmTable.getSelectionModel().setSelectionInterval(startrow, endrow);
				}
			} catch (Exception e) {
			}
		}
	};
	
	private JPopupMenu popupMenu = null;
	private JMenuItem filterMenuItem = null;
	private JMenuItem filterHideMenuItem = null;
	private JMenuItem filterAllMenuItem = null;
	private JMenuItem ntpMenuItem = null;
	private JMenuItem connectMenuItem = null;
	private JMenuItem copyMenuItem = null;
	private JSeparator jSeparator = null;
	private JMenuItem fullAlarmMenuItem = null;
	private JSeparator jSeparator111 = null;
	private JMenuItem connectNewTabMenuItem = null;
	private javax.swing.JToolBar detailToolBar = null;
	private DropDownButton filterAlarmButton = null;
	private JPanel jPanel = null;
	private JPopupMenu filterPopupMenu = null;
	private JMenuItem filterAlarmMenuItem = null;
	private JMenuItem filterHideAlarmMenuItem = null;
	private DropDownButton connectButton = null;
	private javax.swing.JButton copyButton = null;
	private javax.swing.JButton ntpButton = null;
	private JPopupMenu connectPopupMenu = null;
	private JMenuItem connectMenuItem2 = null;
	private JMenuItem connectNewTabMenuItem2 = null;
	private JMenuItem filterAllMenuItem2 = null;
	private JMenuItem acknowledgeMenuItem = null;
	private JMenuItem unacknowledgeMenuItem = null;
	private JSeparator jSeparator2 = null;
	private JMenuItem autoAcknowledgeMenuItem = null;
	private JMenuItem autoAcknowledgeOffMenuItem = null;

	public void setScrollToNewAlarms(boolean b) {
		// Turning following back on from off jumps to the last page at once.
		if (!scrollToNewAlarms)
			showLastPage();
		scrollToNewAlarms = b;
	}

	public void closeCurrentFile() {
		// Nothing to do when nothing is open or it is already closed, so repeated calls are
		// harmless.
		if (currentFile == null || closed) {
			return;
		}
		
		if (logManager != null)
			logManager.stopObservingLogFile(currentFile, this);
		try {
			// Close errors are ignored so the file is still marked closed and a temporary copy is
			// still deleted.
			raf.close();
		} catch (Exception e) {
		}
		closed = true;
		
		if (temporaryFile) {
			try {
				currentFile.delete();
			} catch (Exception e) {
			}
		}
	}

	private LoggedAlarmTableModel getAlarmmodel() {
		// Created once and shared by the table, the renderer and the sorter.
		if (alarmmodel == null) {
			alarmmodel = new LoggedAlarmTableModel();
		}
		
		return alarmmodel;
	}

	/**
	 * This method initializes bottomHeaderPanel	
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getBottomHeaderPanel() {
		// Holds the detail toolbar on the left and the close button on the right.
		if (bottomHeaderPanel == null) {
			bottomHeaderPanel = new JPanel();
			bottomHeaderPanel.setLayout(new BorderLayout());
			bottomHeaderPanel.add(getJPanel(), BorderLayout.CENTER);
			bottomHeaderPanel.add(getBottomCloseButton(), BorderLayout.EAST);
		}
		
		return bottomHeaderPanel;
	}

	/**
	 * This method initializes bottomCloseButton	
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBottomCloseButton() {
		// Built once and reused.
		if (bottomCloseButton == null) {
			bottomCloseButton = new JButton();
			bottomCloseButton.setMargin(new Insets(0, 0, 0, 0));
			bottomCloseButton.setToolTipText("Close Details");
			bottomCloseButton.setPreferredSize(new Dimension(16, 16));
			bottomCloseButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/closewindow.gif")));
			bottomCloseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeDetails();
				}
			});
		}
		
		return bottomCloseButton;
	}

	private void openDetails() {
		// The follow-new-alarms flag is captured before the layout change. After the split pane
		// has re-laid out, a queued task recomputes the rows and re-pins the last page, because
		// the new viewport height is not known until then.
		final boolean lastScrollToNewAlarms = scrollToNewAlarms;
		detailPanel.setVisible(true);
		jSplitPane.setDividerSize(5);
		// Restores the saved detail height measured from the bottom of the split pane.
		jSplitPane.setDividerLocation(jSplitPane.getHeight() - detailheight);
		if (lastScrollToNewAlarms) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					detectRowCount();
					setScrollToNewAlarms(true);
					logFrame.setScrollToBottom(scrollToNewAlarms);
					showLastPage();
				}
			});
		}
	}
	
	private void closeDetails() {
		final boolean lastScrollToNewAlarms = scrollToNewAlarms;
		// The detail height is saved only when the table viewport has been laid out. Otherwise the
		// split pane size is not yet meaningful.
		if (tableScrollPane.getViewport().getHeight() > 0)
			detailheight = jSplitPane.getHeight() - jSplitPane.getDividerLocation();
		detailPanel.setVisible(false);
		// A zero divider hides the divider, leaving the table the full height.
		jSplitPane.setDividerSize(0);
		detectRowCount();
		if (lastScrollToNewAlarms) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					detectRowCount();
					setScrollToNewAlarms(true);
					logFrame.setScrollToBottom(scrollToNewAlarms);
					showLastPage();
				}
			});
		}
	}
	
	public void update(Observable o, Object arg) {
		// Called by the log manager. arg is a Long file offset of new data in the raw log, and -1
		// means the log file was removed. Any exception, including a non-Long arg, is swallowed.
		long pos;
		
		try {
			pos = ((Long)arg).longValue();
			if (pos != -1) {
				if (currentFile == unfilteredFile) {
					// For the raw log the reported offset itself becomes the newest page-end
					// entry; 0 is not added.
					if (pos > 0) {
						addEndPosition(lastalarmpos = pos);
					}
				} else {
					// The filtered file's length is read before appending, because that is where
					// the first newly copied alarm will start.
					long previousSize = filteredFile.length();
					if (addFilteredAlarms(filteredFile, pos)) {
						addEndPosition(lastalarmpos = previousSize);
					}
					// Active-alarm view, type 1. Bursts of updates are merged, so one rebuild runs
					// 2 seconds after the last change, on the event thread.
					if (alarmFilterProfile != null && alarmFilterProfile.type == AlarmFilterProfile.ACTIVE) {
						if (activeAlarmTimer == null) {
							activeAlarmTimer = new Timer();
						}
						if (activeAlarmTask != null) {
							activeAlarmTask.cancel();
						}
						// reload the active alarm view 2 seconds after the last change
						activeAlarmTimer.schedule(activeAlarmTask = new TimerTask() {
								public void run() {
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											if (AlarmViewerPanel.this.alarmFilterProfile.type == AlarmFilterProfile.ACTIVE) {
												AlarmViewerPanel.this.loadActiveAlarms();
											}
										}
									});
								}
							}, 2 * 1000);
						return;
					}
				}
				// raf reads the growing file directly, so only the scroll range and the optional
				// jump to the last page need updating.
				jScrollBar.setMaximum((int)raf.length());
				if (scrollToNewAlarms) {
					showLastPage();
				}
			} else {
				// log file was removed: reopen the global alarm log after 10 seconds
				closeCurrentFile();
				// activeAlarmTimer is created here if the active-alarm branch above has not
				// created it yet.
				if (activeAlarmTimer == null) {
					activeAlarmTimer = new Timer();
				}
				// After 10 seconds the log frame refreshes its file list and selects the global
				// alarm log, on the event thread.
				activeAlarmTimer.schedule(new TimerTask() {
					public void run() {
						try {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									AlarmViewerPanel.this.logFrame.getLogFiles();
									AlarmViewerPanel.this.logFrame.selectFiles(new File[] { LogManager.globalAlarmLog.file });
								}
							});
						} catch (Exception e) {
						}
					}
				}, 10 * 1000);
			}
		} catch (Exception e) {
		}
	}

	public boolean showAlarmFilterDialog() {
        // The node list combines the main frame's active nodes with nodes reported by each enabled
        // CLI server. Duplicates are skipped and the list is sorted; without a main frame it stays
        // empty.
        Vector nodelist = new Vector();
        if (mainFrame != null) {
            String activenodes[] = mainFrame.getAllActiveNodes();
            for (int i = 0; i < activenodes.length; i++)
                nodelist.add(activenodes[i]);
            for (int i = 0; i < mainFrame.options.cliServers.size(); i++) {
                CLIServer server = (CLIServer)mainFrame.options.cliServers.get(i);
                if (server.enabled) {
                    String hgdsnodes[] = server.getNodesFromHGDS();
                    if (hgdsnodes != null)
                        for (int j = 0; j < hgdsnodes.length; j++)
                            if (nodelist.indexOf(hgdsnodes[j]) == -1)
                                nodelist.add(hgdsnodes[j]);
                }
            }
            java.util.Collections.sort(nodelist);
        }
		// Without a main frame the profiles are kept where the log frame reads them.
		Preferences prefs = mainFrame != null ? mainFrame.options.getPreferences() : logFrame.prefs;
		// The selected profile is stored even when the dialog was canceled; the return value
		// reports whether it was canceled.
		AlarmFilterDialog afd = new AlarmFilterDialog(logFrame, true, (String[])(nodelist.toArray(new String[0])), alarmFilterProfile, prefs);
		afd.show();
		alarmFilterProfile = afd.getSelectedProfile();
		
		return !afd.canceled;
	}
	
	private Alarm loadAlarm(RandomAccessFile alarmReader) throws IOException {
		String datetime, line;
		String nodename, component, type, date, time, description, alarmCode;
		int alarmSeverity;
		Alarm alarm = null;
		
		// The header's start offset becomes the alarm's topPosition; non-header lines before it
		// are skipped and move it forward.
		long topPosition = alarmReader.getFilePointer();
		line = alarmReader.readLine();
		// skip ahead to the next alarm header line
		while (line != null &&
					((line.indexOf("; ") <= 0 && line.indexOf(':') <= 0) ||
						line.indexOf('=') != -1 || line.indexOf('|') != -1 ||
						line.lastIndexOf(':') <= line.lastIndexOf(' ') ||
						line.indexOf('-') <= 0)) {
			topPosition = alarmReader.getFilePointer();
			line = alarmReader.readLine();
		}
		if (line == null) {
			return null;
		}
		// The header splits at the first ';'. Before it is the node name and, after the first
		// space, the component; after it are the date and time, split at the first space. For
		// example, "N1 C/0; 2001-02-03 04:05:06" gives node N1, component C/0, date 2001-02-03 and
		// time 04:05:06. A header with no space before ';' gives an empty component.
		component = line.substring(0, line.indexOf(';')).trim();
		if (component.indexOf(' ') > 0) {
			nodename = component.substring(0, component.indexOf(' '));
			component = component.substring(component.indexOf(' ') + 1);
		} else {
			nodename = component;
			component = "";
		}
		datetime = line.substring(line.indexOf(';') + 1).trim();
		date = datetime.substring(0, datetime.indexOf(' '));
		time = datetime.substring(datetime.indexOf(' ') + 1);
		
		type = null;
		alarmSeverity = LoggedAlarm.INFO;
		description = null;
		alarmCode = null;
		// The full alarm text, header included, is kept with newlines, for the detail view and for
		// copying into filtered and sorted files.
		StringBuffer alarmBuf = new StringBuffer(line);
		alarmBuf.append('\n');
		int lineNumber = 0;
		boolean collectingCom = false;
		boolean endOfAlarm = false;
		while (!endOfAlarm && (line = alarmReader.readLine()) != null) {
			lineNumber++;
			alarmBuf.append(line);
			alarmBuf.append('\n');
			// The first body line gives the type (text up to the first space, such as SET or CLR)
			// and the severity keyword at column 4. For example, "SET major ..." is MAJOR, and
			// "warning" also maps to MINOR. Lines over 40 characters give the last 8 characters as
			// the alarm code.
			if (lineNumber == 1) {
				type = line.substring(0, line.indexOf(' '));
				if (line.indexOf("major") == 4)
					alarmSeverity = LoggedAlarm.MAJOR;
				else if (line.indexOf("critical") == 4)
					alarmSeverity = LoggedAlarm.CRITICAL;
				else if (line.indexOf("minor") == 4)
					alarmSeverity = LoggedAlarm.MINOR;
				else if (line.indexOf("warning") == 4)
					alarmSeverity = LoggedAlarm.MINOR;
				else if (line.indexOf("cleared") == 4)
					alarmSeverity = LoggedAlarm.CLEAR;
				else
					alarmSeverity = LoggedAlarm.INFO;
				if (line.length() > 40)
					alarmCode = line.substring(line.length() - 8);
			}
			// An "Int:" line ends the alarm. The following line is kept only when a run of nine
			// spaces starts in its first three columns; otherwise the reader seeks back so the
			// next read starts on that line.
			if (line.indexOf("Int:") > 0 && (line.indexOf("; ") > 0 || line.indexOf(':') > 0)) {
				endOfAlarm = true;
				long endOfIntLine = alarmReader.getFilePointer();
				line = alarmReader.readLine();
				int extraindex;
				if (line != null && (extraindex = line.indexOf("         ")) != -1 && extraindex <= 2) {
					alarmBuf.append(line);
					alarmBuf.append('\n');
				} else {
					alarmReader.seek(endOfIntLine);
				}
				alarm = new Alarm(topPosition, nodename, component, date, time, type, alarmSeverity, description, alarmCode, alarmBuf.toString());
			} else {
				// Lines after a "  Com: " line are appended to the description. This check runs
				// before the Com test so the Com line itself is not added twice.
				if (collectingCom)
					description += " " + line.trim();
				if (line.indexOf("  Com: ") != -1) {
					description = line.substring(line.indexOf("  Com: ") + 7);
					collectingCom = true;
				}
			}
		}
		
		// Null at end of file, both when no header is found and when the file ends before an
		// "Int:" line.
		return alarm;
	}
	
	private boolean addFilteredAlarms(File filteredFile, long startposition) {
        // Appends to the file, so update() can extend an existing filtered file. Every CLR clears
        // its active entry whether or not it matches the filter; only matching SET alarms are
        // tracked. Returns whether anything was written; errors are printed and end the copy.
        boolean alarmsAdded = false;
		try {
			PrintWriter tempWriter = new PrintWriter(new FileWriter(filteredFile, true));
			RandomAccessFile alarmReader = new RandomAccessFile(unfilteredFile, "r");
			alarmReader.seek(startposition);
			Alarm alarm = loadAlarm(alarmReader);
			while (alarm != null) {
				if (alarm.type.equals("CLR"))
					clearActiveAlarm(alarm.nodename, alarm.component, alarm.alarmCode);
				if (alarmMatch(alarm)) {
					if (alarm.type.equals("SET"))
						trackActiveAlarm(alarm.nodename, alarm.component, alarm.alarmCode, alarm.topPosition);
					tempWriter.print(alarm.text);
					alarmsAdded = true;
				}
				alarm = loadAlarm(alarmReader);
			}
			tempWriter.close();
			alarmReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return alarmsAdded;
	}
	
	private boolean alarmMatch(Alarm alarm) {
		// Both the profile and the search must pass; a null one passes. The search is a substring
		// test on the lowercased full alarm text.
		if ((alarmFilterProfile == null || alarmFilterProfile.match(alarm.nodename, alarm.alarmSeverity, true)) &&
			(searchString == null || alarm.text.toLowerCase().indexOf(searchString) != -1)) {
			return true;
		}
		return false;
	}
	
	private void loadActiveAlarms() {
		// Rebuilds the active-alarm view: the previous list file is deleted and a new temporary
		// file gets, in tracked order, the full text of each active alarm, re-read from the raw
		// log at its stored offset. The result is then shown as a filtered file.
		try {
			PrintWriter tempWriter;
			RandomAccessFile in;
			
			if (activeAlarmFile != null)
				try {
					activeAlarmFile.delete();
				} catch (Exception e){}
			activeAlarmFile = File.createTempFile("clilogfileactive", ".ala");
			activeAlarmFile.deleteOnExit();
			tempWriter = new PrintWriter(new FileWriter(activeAlarmFile, true));
			
			in = new RandomAccessFile(unfilteredFile, "r");
			
			int len = activeAlarms.size();
			for (int i = 0; i < len; i++) {
				ActiveAlarm aa = (ActiveAlarm)activeAlarms.get(i);
				in.seek(aa.position);
				Alarm alarm = loadAlarm(in);
				if (alarm != null) {
					tempWriter.print(alarm.text);
				}
			}
			tempWriter.flush();
			tempWriter.close();
			in.close();
			load(activeAlarmFile, true);
		} catch (Exception e) {
		}
	}
	
    public void filterAlarms() {
        // Starts a new filtered file and an empty active list, then copies every matching alarm
        // from the start of the raw log. For an active-type profile the active list is shown
        // instead of the full filtered file.
        try {
            File tempFile = filteredFile = File.createTempFile("clilogfilefiltered", ".ala");
            tempFile.deleteOnExit();
            if (activeAlarms != null) {
				activeAlarms.clear();
			} else {
				activeAlarms = new Vector();
			}
			addFilteredAlarms(tempFile, 0);
            
            if (alarmFilterProfile != null && alarmFilterProfile.type == AlarmFilterProfile.ACTIVE) {
				loadActiveAlarms();
            } else {
				load(tempFile, true);
			}
        } catch (Exception e) {
        }				
    }
	
	private class Alarm implements Comparable {
		String nodename, component, date, time, type, description, alarmCode;
		int alarmSeverity;
		String text;
		long topPosition;
		
		public Alarm(long topPosition, String nodename, String component, String date, String time, String type, int alarmSeverity, String description, String alarmCode, String text) {
			this.topPosition = topPosition;
			this.nodename = nodename;
			this.component = component;
			this.date = date;
			this.time = time;
			this.type = type;
			this.alarmSeverity = alarmSeverity;
			this.description = description;
			this.alarmCode = alarmCode;
			this.text = text;
		}

		/**
		 * Walks the sort directives in priority order; the first column that differs decides. For
		 * severity, a positive direction puts the higher severityMap rank first. Columns 1 and 2
		 * both compare the parsed date and time, and an unparseable value moves on to the next
		 * directive. Equal on every directive gives 0.
		 */
		public int compareTo(Object o) {
			Alarm a = (Alarm)o;
			int result;
			
			for (int i = 0; i < sortColumns.size(); i++) {
				TableSorter.Directive d = (TableSorter.Directive)sortColumns.get(i);
				
				switch (d.column) {
					case 0:
						if (severityMap[alarmSeverity] > severityMap[a.alarmSeverity])
							return -d.direction;
						else if (severityMap[alarmSeverity] < severityMap[a.alarmSeverity])
							return d.direction;
						break;
					case 1:
					case 2:
						try {
							result = sdf.parse(date + " " + time).compareTo(sdf.parse(a.date + " " + a.time));
							if (result != 0)
								return d.direction * result;
						} catch (ParseException pe) {
						}
						break;
					case 3:
						result = nodename.compareTo(a.nodename);
						if (result != 0)
							return d.direction * result;
						break;
					case 4:
						result = component.compareTo(a.component);
						if (result != 0)
							return d.direction * result;
						break;
					case 5:
						result = alarmCode.compareTo(a.alarmCode);
						if (result != 0)
							return d.direction * result;
						break;
					case 6:
						result = description.compareTo(a.description);
						if (result != 0)
							return d.direction * result;
						break;
				}
			}
			return 0;
		}
	}
	
    private class ActiveAlarm {
        /**
         * Identity of an active alarm is node, component and alarm code; position is the offset of
         * its header in the raw log.
         */
        private String nodename;
        private String component;
        private String alarmCode;
        private long position;

        public ActiveAlarm(String nodename, String component, String alarmCode, long position) {
            this.nodename = nodename;
            this.component = component;
            this.alarmCode = alarmCode;
            this.position = position;
        }
    }

    private void trackActiveAlarm(String nodename, String component, String alarmCode, long pos) {
        // Any earlier entry with the same key is removed first, so the list holds at most one
        // entry per key, with the newest offset.
        clearActiveAlarm(nodename, component, alarmCode);
        activeAlarms.add(new ActiveAlarm(nodename, component, alarmCode, pos));
    }

    private void clearActiveAlarm(String nodename, String component, String alarmCode) {
        // After a removal, both the index and the length step back so the element that moved into
        // slot i is still checked.
        int len = activeAlarms.size();
        for (int i = 0; i < len; i++) {
            ActiveAlarm a = (ActiveAlarm)activeAlarms.get(i);
            if (a.nodename.equals(nodename) && a.component.equals(component) && a.alarmCode.equals(alarmCode)) {
                activeAlarms.remove(i);
                len--;
                i--;
            }
        }
    }

	private JPopupMenu getPopupMenu() {
		// Built once; items for missing features are hidden each time by maybeShowPopup() rather
		// than left out here.
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			popupMenu.add(getAcknowledgeMenuItem());
			popupMenu.add(getUnacknowledgeMenuItem());
			popupMenu.add(getAutoAcknowledgeMenuItem());
			popupMenu.add(getAutoAcknowledgeOffMenuItem());
			popupMenu.add(getJSeparator2());
			popupMenu.add(getFilterMenuItem());
			popupMenu.add(getFilterHideMenuItem());
			popupMenu.add(getFilterAllMenuItem());
			popupMenu.add(getJSeparator());
			popupMenu.add(getConnectMenuItem());
			popupMenu.add(getConnectNewTabMenuItem());
			popupMenu.add(getJSeparator111());
			popupMenu.add(getFullAlarmMenuItem());
			popupMenu.add(getCopyMenuItem());
			popupMenu.add(getNtpMenuItem());
			popupMenu.validate();
		}
		
		return popupMenu;
	}

	/**
	 * This method initializes filterMenuItem	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFilterMenuItem() {
		// Built once and reused; the label is rewritten with the node name when the popup opens.
		if (filterMenuItem == null) {
			filterMenuItem = new JMenuItem();
			filterMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Filter16.gif")));
			filterMenuItem.setMnemonic(KeyEvent.VK_F);
			filterMenuItem.setText("Filter:");
			filterMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					filterForNode(popupAlarm);
				}
			});
		}
	
		return filterMenuItem;
	}
	
	private void filterForNode(LoggedAlarm alarm) {
		// Builds a profile that selects only this alarm's node and keeps the current profile's
		// type, or LOG when there is none. For the active type the name gets " (Active)". The log
		// frame applies it.
		int type = AlarmFilterProfile.LOG;
		if (alarmFilterProfile != null) {
			type = alarmFilterProfile.type;
		}
		AlarmFilterProfile profile = new AlarmFilterProfile();
		profile.name = alarm.nodename;
		profile.type = type;
		if (profile.type == AlarmFilterProfile.ACTIVE)
			profile.name = profile.name + " (Active)";
		profile.selectedNodes = new String[] { alarm.nodename };
		logFrame.setAlarmFilter(profile);
	}

	/**
	 * This method initializes filterHideMenuItem	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFilterHideMenuItem() {
		// Built once and reused; the label is rewritten with the node name when the popup opens.
		if (filterHideMenuItem == null) {
			filterHideMenuItem = new JMenuItem();
			filterHideMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Filter16.gif")));
			filterHideMenuItem.setMnemonic(KeyEvent.VK_H);
			filterHideMenuItem.setText("Filter: Hide");
			filterHideMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					filterHideNode(popupAlarm);
				}
			});
		}
	
		return filterHideMenuItem;
	}
	
	private void filterHideNode(LoggedAlarm alarm) {
		// Same as filterForNode(), but with the EXCLUDE direction so the node is hidden and the
		// rest are kept.
		int type = AlarmFilterProfile.LOG;
		if (alarmFilterProfile != null) {
			type = alarmFilterProfile.type;
		}
		AlarmFilterProfile profile = new AlarmFilterProfile();
		profile.name = "Hide " + alarm.nodename;
		profile.type = type;
		profile.direction = AlarmFilterProfile.EXCLUDE;
		if (profile.type == AlarmFilterProfile.ACTIVE)
			profile.name = profile.name + " (Active)";
		profile.selectedNodes = new String[] { alarm.nodename };
		logFrame.setAlarmFilter(profile);
	}

	/**
	 * This method initializes filterAllMenuItem	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFilterAllMenuItem() {
		// Built once and reused.
		if (filterAllMenuItem == null) {
			filterAllMenuItem = new javax.swing.JMenuItem();
			filterAllMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Filter16.gif")));
			filterAllMenuItem.setMnemonic(KeyEvent.VK_A);
			filterAllMenuItem.setText("Filter: All Nodes");
			filterAllMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					filterAll();
				}
			});
		}
	
		return filterAllMenuItem;
	}
	
	private void filterAll() {
		// The active type is kept when the current profile has it; otherwise the new profile uses
		// type 0. Neither lists nodes.
		if (alarmFilterProfile != null && alarmFilterProfile.type == AlarmFilterProfile.ACTIVE) {
			AlarmFilterProfile profile = new AlarmFilterProfile();
			profile.type = AlarmFilterProfile.ACTIVE;
			profile.name = "All Alarms (Active)";
			logFrame.setAlarmFilter(profile);
		} else {
			AlarmFilterProfile profile = new AlarmFilterProfile();
			profile.type = 0;
			profile.name = "All Alarms";
			logFrame.setAlarmFilter(profile);
		}
	}

	/**
	 * This method initializes ntpMenuItem	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getNtpMenuItem() {
		// Starts hidden and disabled; maybeShowPopup() shows it only when the alarm-window option
		// is set.
		if (ntpMenuItem == null) {
			ntpMenuItem = new JMenuItem();
			ntpMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Log.gif")));
			ntpMenuItem.setMnemonic(KeyEvent.VK_N);
			ntpMenuItem.setText("Show NTP");
			ntpMenuItem.setEnabled(false);
			ntpMenuItem.setVisible(false);
			ntpMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Runs on its own thread so querying the servers does not block the event
					// thread.
					new Thread(new Runnable() {
						public void run() {
							showNTP(popupAlarm);
						}
					}, "Alarm NTP").start();
				}
			});
		}
	
		return ntpMenuItem;
	}
	
	private void showNTP(LoggedAlarm alarm) {
		boolean success = false;
		// Each CLI server with an open alarm log is asked in turn, and the first one that fills
		// the dialog wins. If none does, an error names the alarm code.
		for (int i = 0; i < mainFrame.options.cliServers.size(); i++) {
			CLIServer server = (CLIServer)mainFrame.options.cliServers.get(i);
			if (server.isAlarmLogOpen()) {
				AlarmNTPDialog d = new AlarmNTPDialog(logFrame, false);
				d.setTitle("Alarm NTP: " + alarm.alarmcode);
				d.setNTPFont(mainFrame.controller.cli.getFont());
				if (server.getAlarmNTP(d, alarm.alarmcode)) {
					d.finishText();
					d.show();
					success = true;
					break;
				}
			}
		}

		if (!success) {
			JOptionPane.showMessageDialog(logFrame, "NTP not found for fault code " + alarm.alarmcode + ".", "Show NTP", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * This method initializes connectMenuItem	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getConnectMenuItem() {
		// Built once and reused.
		if (connectMenuItem == null) {
			connectMenuItem = new javax.swing.JMenuItem();
			connectMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Connect16.gif")));
			connectMenuItem.setMnemonic(KeyEvent.VK_C);
			connectMenuItem.setText("Connect");
			connectMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					connect(null, false);
				}
			});
		}
	
		return connectMenuItem;
	}
	
	private void connect(String nodename, boolean newtab) {
		Vector alarmNodes = new Vector();
		
		// Without a node name, the distinct node names (column 3) of all selected rows are
		// collected in row order. The command is "*" followed by the names, so nodes A and B give
		// "* A B". A new CLI tab is opened when asked for, or when the controller is watching.
		if (nodename == null) {
			ListSelectionModel selectionModel = alarmTable.getSelectionModel();
			int max = selectionModel.getMaxSelectionIndex();
			for (int i = selectionModel.getMinSelectionIndex(); i <= max; i++) {
				if (selectionModel.isSelectedIndex(i)) {
					nodename = (String)alarmmodel.getValueAt(i, 3);
					if (alarmNodes.indexOf(nodename) == -1)
						alarmNodes.add(nodename);
				}
			}
		} else {
			alarmNodes.add(nodename);
		}
		if (alarmNodes.size() > 0) {
			String tempCommand = "*";
			for (int i = 0; i < alarmNodes.size(); i++) {
				tempCommand += " " + alarmNodes.get(i);
			}
			if (newtab || mainFrame.controller.watching) {
				mainFrame.addCLITab(true);
			}
			mainFrame.controller.issueCommand(tempCommand);
		}
	}
	
	
	/**
	 * This method initializes copyMenuItem	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getCopyMenuItem() {
		// Built once; its label changes between singular and plural with the selection.
		if (copyMenuItem == null) {
			copyMenuItem = new javax.swing.JMenuItem();
			copyMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Copy16.gif")));
			copyMenuItem.setMnemonic(KeyEvent.VK_Y);
			copyMenuItem.setText("Copy Alarm");
			copyMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Copies the alarms from the lower to the higher of mark and dot, read from
					// the shown file. When they are equal, the end is moved one past so the single
					// alarm there is read. For example, mark and dot both at 1200 read from 1200
					// until the pointer passes 1201.
					long start = Math.min(alarmDot, alarmMark);
					long end = Math.max(alarmDot, alarmMark);
					if (end == start) {
						end = start + 1;
					}
					StringBuffer buf = new StringBuffer();
					try {
						RandomAccessFile copyraf = new RandomAccessFile(currentFile, "r");
						copyraf.seek(start);
						while (copyraf.getFilePointer() <= end) {
							Alarm alarm = loadAlarm(copyraf);
							buf.append(alarm.text);
							buf.append("\n");
						}
						copyraf.close();
					} catch (Exception exc) {
					}
					
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					StringSelection alarmSelection = new StringSelection(buf.toString());
					clipboard.setContents(alarmSelection, alarmSelection);
				}
			});
		}
	
		return copyMenuItem;
	}

	/**
	 * This method initializes jSeparator	
	 *
	 * @return javax.swing.JSeparator
	 */
	private JSeparator getJSeparator() {
		// Built once and reused.
		if (jSeparator == null) {
			jSeparator = new javax.swing.JSeparator();
		}
	
		return jSeparator;
	}

	private void maybeShowPopup(MouseEvent e) {
		// Right-clicking an unselected row selects it, or adds it with shift or control when
		// something is already selected. The items are then relabeled and shown or hidden by what
		// is available: acknowledge needs an alarm CLI server, NTP needs the option flag, and
		// connect needs a main frame.
		if (e.isPopupTrigger()) {
			boolean hasAlarmServer = mainFrame != null ? mainFrame.options.checkForAlarmCLIServers() : false;
			if (popupMenu == null)
				getPopupMenu();
			ListSelectionModel selectionModel = alarmTable.getSelectionModel();
			popupRow = alarmTable.rowAtPoint(e.getPoint());
			popupAlarm = alarmmodel.getAlarm(popupRow);
			if (popupRow != -1 && !selectionModel.isSelectedIndex(popupRow)) {
				if (selectionModel.getMinSelectionIndex() != -1 && (e.isShiftDown() || e.isControlDown())) {
					selectionModel.addSelectionInterval(popupRow, popupRow);
				} else {
					selectionModel.setSelectionInterval(popupRow, popupRow);
				}
			}
			if (selectionModel.getMinSelectionIndex() == -1) {
				copyMenuItem.setEnabled(false);
			} else {
				copyMenuItem.setEnabled(true);
				int min = selectionModel.getMinSelectionIndex();
				int max = selectionModel.getMaxSelectionIndex();
				if (min != max) {
					int selectedCount = 0;
					for (int i = min; i <= max; i++) {
						if (selectionModel.isSelectedIndex(i))
							selectedCount++;
					}
					copyMenuItem.setText("Copy Alarms");
				} else {
					copyMenuItem.setText("Copy Alarm");
				}
				if (popupRow != -1) {
					filterMenuItem.setText("Filter: " + alarmmodel.getValueAt(popupRow, 3));
					filterHideMenuItem.setText("Filter: Hide " + alarmmodel.getValueAt(popupRow, 3));
				}
			}
			acknowledgeMenuItem.setEnabled(hasAlarmServer);
			acknowledgeMenuItem.setVisible(hasAlarmServer);
			unacknowledgeMenuItem.setEnabled(hasAlarmServer);
			unacknowledgeMenuItem.setVisible(hasAlarmServer);
			jSeparator2.setVisible(hasAlarmServer);
			ntpMenuItem.setEnabled(mainFrame != null ? mainFrame.options.alarmWindowAlwaysEnabled : false);
			ntpMenuItem.setVisible(mainFrame != null ? mainFrame.options.alarmWindowAlwaysEnabled : false);
			connectMenuItem.setEnabled(mainFrame != null);
			connectMenuItem.setVisible(mainFrame != null);
			connectNewTabMenuItem.setEnabled(mainFrame != null);
			connectNewTabMenuItem.setVisible(mainFrame != null);
			jSeparator111.setVisible(mainFrame != null);
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * This method initializes fullAlarmMenuItem	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFullAlarmMenuItem() {
		// Built once and reused.
		if (fullAlarmMenuItem == null) {
			fullAlarmMenuItem = new javax.swing.JMenuItem();
			fullAlarmMenuItem.setText("Show Alarm Detail");
			fullAlarmMenuItem.setMnemonic(java.awt.event.KeyEvent.VK_D);
			fullAlarmMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/alarm_full.gif")));
			fullAlarmMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					openDetails();
				}
			});
		}
	
		return fullAlarmMenuItem;
	}
	
	public void setSearchString(String s) {
		// An empty string counts as no search. The text is lowercased to match alarmMatch(), and
		// the filter is rerun at once.
		searchString = s;
		if (searchString != null && searchString.length() == 0) {
			searchString = null;
		}
		if (searchString != null) {
			searchString = searchString.toLowerCase();
		}
		filterAlarms();
	}
	
	public void savePreferences(Preferences prefs) {
		// The Sev column width is not stored; any failure, such as a missing column, skips the
		// rest.
		try {
			prefs.putInt("logalarmdatewidth", alarmTable.getColumn("Date").getPreferredWidth());
			prefs.putInt("logalarmtimewidth", alarmTable.getColumn("Time").getPreferredWidth());
			prefs.putInt("logalarmnodewidth", alarmTable.getColumn("Node").getPreferredWidth());
			prefs.putInt("logalarmcompwidth", alarmTable.getColumn("Component").getPreferredWidth());
			prefs.putInt("logalarmcodewidth", alarmTable.getColumn("Code").getPreferredWidth());
			prefs.putInt("logalarmdescwidth", alarmTable.getColumn("Description").getPreferredWidth());
		} catch (Exception e) {
		}
	}
	
	public void loadPreferences(Preferences prefs) {
		int width;
		
		// -1 marks a width never stored, which keeps the width computed from the sample text.
		width = prefs.getInt("logalarmdatewidth", -1);
		if (width != -1)
			alarmTable.getColumn("Date").setPreferredWidth(width);
		width = prefs.getInt("logalarmtimewidth", -1);
		if (width != -1)
			alarmTable.getColumn("Time").setPreferredWidth(width);
		width = prefs.getInt("logalarmnodewidth", -1);
		if (width != -1)
			alarmTable.getColumn("Node").setPreferredWidth(width);
		width = prefs.getInt("logalarmcompwidth", -1);
		if (width != -1)
			alarmTable.getColumn("Component").setPreferredWidth(width);
		width = prefs.getInt("logalarmcodewidth", -1);
		if (width != -1)
			alarmTable.getColumn("Code").setPreferredWidth(width);
		width = prefs.getInt("logalarmdescwidth", -1);
		if (width != -1)
			alarmTable.getColumn("Description").setPreferredWidth(width);
	}

	/**
	 * This method initializes jSeparator111	
	 *
	 * @return javax.swing.JSeparator
	 */
	private JSeparator getJSeparator111() {
		// Built once and reused.
		if (jSeparator111 == null) {
			jSeparator111 = new javax.swing.JSeparator();
		}
	
		return jSeparator111;
	}

	/**
	 * This method initializes connectNewTabMenuItem	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getConnectNewTabMenuItem() {
		// Built once and reused.
		if (connectNewTabMenuItem == null) {
			connectNewTabMenuItem = new javax.swing.JMenuItem();
			connectNewTabMenuItem.setText("Connect in New Tab");
			connectNewTabMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Connect16.gif")));
			connectNewTabMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					connect(null, true);
				}
			});
		}
	
		return connectNewTabMenuItem;
	}


	/**
	 * This method initializes detailToolBar	
	 *
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getDetailToolBar() {
		// The header style is a client property read by the JGoodies look and feel.
		if (detailToolBar == null) {
			detailToolBar = new javax.swing.JToolBar();
			detailToolBar.setFloatable(false);
			detailToolBar.setRollover(true);
			detailToolBar.add(getConnectButton());
			detailToolBar.add(getCopyButton());
			detailToolBar.add(getNtpButton());
			detailToolBar.add(getFilterAlarmButton());
	        detailToolBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
		}
	
		return detailToolBar;
	}

	/**
	 * This method initializes filterAlarmButton	
	 *
	 * @return garrovo.DropDownButton
	 */
	private DropDownButton getFilterAlarmButton() {
		// Its own action filters to the alarm in the detail pane; the attached popup holds the
		// other filter choices.
		if (filterAlarmButton == null) {
			filterAlarmButton = new DropDownButton();
			filterAlarmButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Filter16.gif")));
			filterAlarmButton.setRequestFocusEnabled(false);
			filterAlarmButton.setToolTipText("Filter");
			filterAlarmButton.setMargin(new Insets(0, 0, 0, 0));
			filterAlarmButton.setPopup(getFilterPopupMenu());
			filterAlarmButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					filterForNode(detailAlarm);
				}
			});
		}
	
		return filterAlarmButton;
	}

	/**
	 * This method initializes jPanel	
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		// A left-aligned flow with no gaps keeps the toolbar at its preferred size at the left of
		// the header.
		if (jPanel == null) {
			FlowLayout flowLayout = new java.awt.FlowLayout();
			flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout.setVgap(0);
			flowLayout.setHgap(0);
			jPanel = new javax.swing.JPanel();
			jPanel.setLayout(flowLayout);
			jPanel.add(getDetailToolBar(), null);
		}
	
		return jPanel;
	}

	/**
	 * This method initializes filterPopupMenu	
	 *
	 * @return javax.swing.JPopupMenu
	 */
	private JPopupMenu getFilterPopupMenu() {
		// Built once and reused.
		if (filterPopupMenu == null) {
			filterPopupMenu = new javax.swing.JPopupMenu();
			filterPopupMenu.add(getFilterAlarmMenuItem());
			filterPopupMenu.add(getFilterHideAlarmMenuItem());
			filterPopupMenu.add(getFilterAllMenuItem2());
		}
	
		return filterPopupMenu;
	}

	/**
	 * This method initializes filterAlarmMenuItem	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFilterAlarmMenuItem() {
		// Built once and reused.
		if (filterAlarmMenuItem == null) {
			filterAlarmMenuItem = new javax.swing.JMenuItem();
			filterAlarmMenuItem.setText("Only This Node");
			filterAlarmMenuItem.setMnemonic(java.awt.event.KeyEvent.VK_O);
			filterAlarmMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					filterForNode(detailAlarm);
				}
			});
		}
	
		return filterAlarmMenuItem;
	}

	/**
	 * This method initializes filterHideAlarmMenuItem	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFilterHideAlarmMenuItem() {
		// Built once and reused.
		if (filterHideAlarmMenuItem == null) {
			filterHideAlarmMenuItem = new javax.swing.JMenuItem();
			filterHideAlarmMenuItem.setText("Hide This Node");
			filterHideAlarmMenuItem.setMnemonic(java.awt.event.KeyEvent.VK_H);
			filterHideAlarmMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					filterHideNode(detailAlarm);
				}
			});
		}
	
		return filterHideAlarmMenuItem;
	}

	/**
	 * This method initializes connectButton	
	 *
	 * @return garrovo.DropDownButton
	 */
	private DropDownButton getConnectButton() {
		// Its own action connects to the detail alarm's node in the current tab; the attached
		// popup offers a new tab.
		if (connectButton == null) {
			connectButton = new DropDownButton();
			connectButton.setRequestFocusEnabled(false);
			connectButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Connect16.gif")));
			connectButton.setMargin(new Insets(0, 0, 0, 0));
			connectButton.setToolTipText("Connect");
			connectButton.setPopup(getConnectPopupMenu());
			connectButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					connect(detailAlarm.nodename, false);
				}
			});
		}
	
		return connectButton;
	}

	/**
	 * This method initializes copyButton	
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getCopyButton() {
		// Copies the whole detail text, unlike the popup copy, which re-reads a range of alarms
		// from the file.
		if (copyButton == null) {
			copyButton = new JButton();
			copyButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
			copyButton.setRequestFocusEnabled(false);
			copyButton.setToolTipText("Copy Alarm");
			copyButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Copy16.gif")));
			copyButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					StringSelection alarmSelection = new StringSelection(detailTextArea.getText());
					clipboard.setContents(alarmSelection, alarmSelection);
				}
			});
		}
	
		return copyButton;
	}

	/**
	 * This method initializes ntpButton	
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getNtpButton() {
		// Built once; setMainFrame() recomputes its visibility from the alarm-window option.
		if (ntpButton == null) {
			ntpButton = new JButton();
			ntpButton.setRequestFocusEnabled(false);
			ntpButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Log.gif")));
			ntpButton.setMargin(new Insets(0, 0, 0, 0));
			ntpButton.setToolTipText("NTP");
			ntpButton.setVisible(mainFrame != null ? mainFrame.options.alarmWindowAlwaysEnabled : false);
			ntpButton.setEnabled(mainFrame != null ? mainFrame.options.alarmWindowAlwaysEnabled : false);
			ntpButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					showNTP(detailAlarm);
				}
			});
		}
	
		return ntpButton;
	}

	/**
	 * This method initializes connectPopupMenu	
	 *
	 * @return javax.swing.JPopupMenu
	 */
	private JPopupMenu getConnectPopupMenu() {
		// Built once and reused.
		if (connectPopupMenu == null) {
			connectPopupMenu = new javax.swing.JPopupMenu();
			connectPopupMenu.add(getConnectMenuItem2());
			connectPopupMenu.add(getConnectNewTabMenuItem2());
		}
	
		return connectPopupMenu;
	}

	/**
	 * This method initializes connectMenuItem2	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getConnectMenuItem2() {
		// Built once and reused.
		if (connectMenuItem2 == null) {
			connectMenuItem2 = new javax.swing.JMenuItem();
			connectMenuItem2.setMnemonic(java.awt.event.KeyEvent.VK_C);
			connectMenuItem2.setText("Connect");
			connectMenuItem2.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					connect(detailAlarm.nodename, false);
				}
			});
		}
	
		return connectMenuItem2;
	}

	/**
	 * This method initializes connectNewTabMenuItem2	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getConnectNewTabMenuItem2() {
		// Built once and reused.
		if (connectNewTabMenuItem2 == null) {
			connectNewTabMenuItem2 = new javax.swing.JMenuItem();
			connectNewTabMenuItem2.setText("Connect in New Tab");
			connectNewTabMenuItem2.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					connect(detailAlarm.nodename, true);
				}
			});
		}
	
		return connectNewTabMenuItem2;
	}

	/**
	 * This method initializes filterAllMenuItem2	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFilterAllMenuItem2() {
		// Built once and reused.
		if (filterAllMenuItem2 == null) {
			filterAllMenuItem2 = new javax.swing.JMenuItem();
			filterAllMenuItem2.setText("Show All Nodes");
			filterAllMenuItem2.setMnemonic(java.awt.event.KeyEvent.VK_A);
			filterAllMenuItem2.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					filterAll();
				}
			});
		}
	
		return filterAllMenuItem2;
	}
	
	public void cleanup() {
		// Cancels the timer shared by the active-view rebuild and the log reopen, dropping any
		// pending tasks.
		if (activeAlarmTimer != null)
			activeAlarmTimer.cancel();
	}
	
	/**
	 * External merge sort of the file currently shown using the current sort columns. It returns the raw log
	 * unchanged when there are none, the single chunk file when one chunk is enough, and otherwise
	 * a new merged temporary file.
	 */
	public File sortCurrentAlarmFile() throws IOException {
		int BUFSIZE = 1000;
		boolean allAlarmsRead = false;
		Vector buf = new Vector();
		Vector tempFiles = new Vector();
		Alarm alarm;
		
		// With no sort columns the raw log is returned as is and marked non-temporary, so closing
		// it later will not delete it.
		if (sortColumns.size() == 0 && unfilteredFile != null) {
			temporaryFile = false;
			return unfilteredFile;
		}
		
		// Reads the shown file when there is one, so a filtered view is sorted rather than the
		// whole raw log.
		RandomAccessFile sortraf = new RandomAccessFile((currentFile != null ? currentFile : unfilteredFile), "r");
		
		// sort the alarms in chunks of BUFSIZE into separate temporary files
		while (!allAlarmsRead) {
			buf.clear();
			// Alarms are sorted in chunks of up to 1000, each written to its own temporary file.
			// For example, 2500 alarms give chunks of 1000, 1000 and 500.
			while (buf.size() < BUFSIZE && !allAlarmsRead) {
				alarm = loadAlarm(sortraf);
				if (alarm != null) {
					buf.add(alarm);
				} else {
					allAlarmsRead = true;
				}
			}
			if (buf.size() > 0) {
				Collections.sort(buf);
				File tempFile = File.createTempFile("CLIAlarms", null);
				tempFile.deleteOnExit();
				PrintWriter tempWriter = new PrintWriter(new FileWriter(tempFile));
				for (int i = 0; i < buf.size(); i++) {
					tempWriter.print(((Alarm)buf.get(i)).text);
				}
				tempWriter.close();
				tempFiles.add(tempFile);
			}
		}
		
		sortraf.close();
		
		// A single chunk is already fully sorted and is returned directly.
		if (tempFiles.size() == 1)
			return (File)tempFiles.get(0);
		
		// merge the sorted chunk files into one file
		int len = tempFiles.size();
		// K-way merge: one reader and one current head alarm per chunk file.
		RandomAccessFile tempraf[] = new RandomAccessFile[tempFiles.size()];
		for (int i = 0; i < len; i++) {
			tempraf[i] = new RandomAccessFile((File)tempFiles.get(i), "r");
		}
		
		Alarm alarm2[] = new Alarm[len];
		for (int i = 0; i < len; i++) {
			alarm2[i] = loadAlarm(tempraf[i]);
		}
		
		File tempFile = File.createTempFile("CLIAlarms", null);
		tempFile.deleteOnExit();
		PrintWriter tempWriter = new PrintWriter(new FileWriter(tempFile));
		
		int mincol = 0;
		int remainingFiles = len;
		// Each round writes the smallest head and reads the next alarm from that chunk. Strict
		// less-than keeps ties on the lower chunk index. The loop ends when every chunk is
		// exhausted; with no chunks at all it never runs and an empty file is returned.
		while (remainingFiles > 0) {
			mincol = 0;
			Alarm minalarm = alarm2[0];
			for (int i = 1; i < len; i++) {
				if (alarm2[i] != null &&
					(minalarm == null || alarm2[i].compareTo(minalarm) < 0)) {
					minalarm = alarm2[i];
					mincol = i;
				}
			}
			if (minalarm != null) {
				tempWriter.print(minalarm.text);
				alarm2[mincol] = loadAlarm(tempraf[mincol]);
				if (alarm2[mincol] == null) {
					remainingFiles--;
				}
			} else {
				remainingFiles = 0;
			}
		}
		
		tempWriter.close();
		
		// The chunk files are closed and deleted once merged; only the merged file remains.
		for (int i = 0; i < len; i++) {
			tempraf[i].close();
			((File)tempFiles.get(i)).delete();
		}
		
		return tempFile;
	}

	/**
	 * This method initializes acknowledgeMenuItem	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getAcknowledgeMenuItem() {
		// Built once; it is shown only when an alarm CLI server exists.
		if (acknowledgeMenuItem == null) {
			acknowledgeMenuItem = new javax.swing.JMenuItem();
			acknowledgeMenuItem.setText("Acknowledge");
			acknowledgeMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/CheckFile16.gif")));
			acknowledgeMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					ackAlarm(0);
				}
			});
		}
	
		return acknowledgeMenuItem;
	}

	/**
	 * This method initializes unacknowledgeMenuItem	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getUnacknowledgeMenuItem() {
		// Built once; it is shown only when an alarm CLI server exists.
		if (unacknowledgeMenuItem == null) {
			unacknowledgeMenuItem = new javax.swing.JMenuItem();
			unacknowledgeMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Blank16.gif")));
			unacknowledgeMenuItem.setText("Unacknowledge");
			unacknowledgeMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					ackAlarm(1);
				}
			});
		}
	
		return unacknowledgeMenuItem;
	}
	
	private void ackAlarm(int ackType) {
		// ackType is 0 to 3 for acknowledge, unacknowledge, auto-acknowledge and auto-ack off.
		// After the dialog, and unless it was canceled, the node, component and reason are sent
		// through the options to the CLI servers.
		if (popupAlarm != null) {
			AlarmAckDialog d = new AlarmAckDialog(logFrame, ackType, popupAlarm.nodename, popupAlarm.component);
			d.show();
			if (!d.canceled) {
				mainFrame.options.ackAlarmsInCLIServers(popupAlarm.nodename, popupAlarm.component, d.getReason(), ackType);
			}
		}
	}

	/**
	 * This method initializes jSeparator2	
	 *
	 * @return javax.swing.JSeparator
	 */
	private JSeparator getJSeparator2() {
		// Built once; hidden along with the acknowledge items when there is no alarm CLI server.
		if (jSeparator2 == null) {
			jSeparator2 = new javax.swing.JSeparator();
		}
	
		return jSeparator2;
	}

	/**
	 * This method initializes autoAcknowledgeMenuItem	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getAutoAcknowledgeMenuItem() {
		// Built once and reused.
		if (autoAcknowledgeMenuItem == null) {
			autoAcknowledgeMenuItem = new javax.swing.JMenuItem();
			autoAcknowledgeMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Blank16.gif")));
			autoAcknowledgeMenuItem.setText("Auto-Acknowledge");
			autoAcknowledgeMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					ackAlarm(2);
				}
			});
		}
	
		return autoAcknowledgeMenuItem;
	}

	/**
	 * This method initializes autoAcknowledgeOffMenuItem	
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getAutoAcknowledgeOffMenuItem() {
		// Built once and reused.
		if (autoAcknowledgeOffMenuItem == null) {
			autoAcknowledgeOffMenuItem = new javax.swing.JMenuItem();
			autoAcknowledgeOffMenuItem.setText("Auto-Ack Off");
			autoAcknowledgeOffMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Blank16.gif")));
			autoAcknowledgeOffMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					ackAlarm(3);
				}
			});
		}
	
		return autoAcknowledgeOffMenuItem;
	}

}
