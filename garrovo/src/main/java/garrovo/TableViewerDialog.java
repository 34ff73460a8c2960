/*
 * Shows a DisplayTableModel in a Swing dialog: a main JTable, a second JTable used as the scroll
 * pane's row header, an editable combo of stored table commands, a statistic-mode combo, and
 * refresh, flip and save buttons. The combos and buttons either change the model directly (mode,
 * flip, save) or send a command string through mainFrame.controller.issueTableViewerCommand. When
 * the model reports a stored-table change, storedTableListener re-syncs both combos. While that
 * sync runs, the updatingMode and updatingStoredTables flags stop the combos' own action handlers
 * from echoing the change back. autosizeTable measures text with FontMetrics to set column widths,
 * then wraps text to set header and row heights. Window size and position are read from the
 * "tableviewer" preferences node in the constructor and written back in closeDialog.
 */
package garrovo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;

/*
 * TableViewerDialog.java
 *
 * Dialog for viewing and manipulating tables.
 *
 */
public class TableViewerDialog
	extends JDialog
{
	/**
	 * Shared by the table, the row header, every handler and the autosize code; setModel swaps it
	 * out.
	 */
	DisplayTableModel model = null;
	/**
	 * Its rows are kept the same height as the main table's rows by resizeTableHeights, so the row
	 * labels stay level with their cells.
	 */
	private JTable tableRowHeader;
	private MainFrame mainFrame;
	/**
	 * Both flags are true only while code, not the user, is changing a combo, so the action
	 * listeners that those changes fire do nothing.
	 */
	private boolean updatingStoredTables = false;
	private boolean updatingMode = false;
	/**
	 * Pixel padding added to every measured text width; resizeTableHeights subtracts it again to
	 * get the width text actually wraps within.
	 */
	private int totalMargin = 20;
	private Preferences prefs;
	private Preferences viewerPrefs;

	/**
	 * Added to the model in the constructor and removed in closeDialog. updateMode runs at once,
	 * but updateStoredTables defers its work to the event thread.
	 */
	private Runnable storedTableListener = new Runnable()
			{
				@Override
                public void run()
				{
					updateMode();
					updateStoredTables();
				}
			};

	// statistic mode for each entry of the mode combo box
	int[] modeMatrix = new int[]
	{
		8,
		0,
		1,
		2,
		3,
		4,
		6,
		7
	};

	/**
	 * Command suffix for each mode-combo index, used by refreshButtonActionPerformed; it runs
	 * parallel to modeMatrix and the combo labels (8 entries each). For example, index 1
	 * ("Rate/s") turns "foo" into "foo -rate", and index 0 ("Value") adds nothing.
	 */
	String[] modeOptions = new String[]
	{
		"",
		" -rate",
		" -minrate",
		" -maxrate",
		" -min",
		" -max",
		" -avg",
		" -avrate"
	};
	
	private JButton flipButton;
	private JPanel jPanel4;
	private JPanel jPanel3;
	private JPanel jPanel2;
	private JPanel jPanel1;
	private JButton refreshButton;
	private JPopupMenu popupMenu;
	private JMenuItem copyMenuItem;
	private JComboBox modeComboBox;
	private JScrollPane scrollPane;
	private JButton saveButton;
	private JTable table;
	private JComboBox tableComboBox;

	/** Creates new form TableViewerDialog */
	public TableViewerDialog(MainFrame parent, boolean modal, DisplayTableModel newModel)
	{
		super(parent, modal);

		prefs = MainOptions.prefsNode;
		
		// The model must be assigned before initComponents, because initComponents passes it to
		// table.setModel.
		model = newModel;
		mainFrame = parent;
		initComponents();
		// Must come after initComponents, since the overridden setEnabled touches combos and
		// buttons that only exist once it has run; controls start disabled while the controller is
		// watching.
		setEnabled(!mainFrame.controller.watching);

		table.getTableHeader().setDefaultRenderer(new CLITableCellRenderer(1));
		table.getTableHeader().setReorderingAllowed(false);
		// An out-of-range column index yields a new, unattached TableColumn instead of throwing.
		// Lookups by index therefore still succeed when the column count has just changed.
		table.setColumnModel(new DefaultTableColumnModel()
			{
				@Override
                public TableColumn getColumn(int columnIndex)
				{
					try
					{
						return super.getColumn(columnIndex);
					}
					catch(ArrayIndexOutOfBoundsException exc)
					{
						return new TableColumn();
					}
				}
			});

		table.setDefaultRenderer(java.lang.Object.class, new CLITableCellRenderer());
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		tableRowHeader = new JTable(model.rowHeaderModel);
		tableRowHeader.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		tableRowHeader.setBackground(this.getBackground());
		tableRowHeader.setSelectionBackground(new Color(0x9999cc));
		tableRowHeader.setBorder(new EmptyBorder(0, 10, 0, 10));
		// This is only the starting width; autosizeTable later sets the row header's preferred
		// width from its widest label.
		tableRowHeader.setPreferredScrollableViewportSize(tableRowHeader.getPreferredSize());
		tableRowHeader.setRequestFocusEnabled(false);
		tableRowHeader.setDefaultRenderer(java.lang.Object.class, new CLITableCellRenderer(2));
		scrollPane.setRowHeaderView(tableRowHeader);

		model.addStoredTableListener(storedTableListener);

		// Makes the table rebuild its columns from the model before updateStoredTables fills the
		// combo and autosizes.
		model.fireTableStructureChanged();
		updateStoredTables();

		viewerPrefs = prefs.node("tableviewer");

		// The default is 700x500, centred on the parent. The centring uses this.getWidth(), which
		// already reflects the size just set; for example, a parent at x=100 and 1000 wide with a
		// 700-wide dialog gives x = 100 + 500 - 350 = 250.
		setSize(viewerPrefs.getInt("windowwidth", 700), viewerPrefs.getInt("windowheight", 500));
		setLocation(viewerPrefs.getInt(
            "windowx", parent.getX() + parent.getWidth() / 2 - this.getWidth() / 2), viewerPrefs.getInt(
                "windowy", parent.getY() + parent.getHeight() / 2 - this.getHeight() / 2));

		// Ctrl+C on the table runs the same copy routine as the popup menu's Copy item.
		InputMap map = table.getInputMap();
		ActionMap act = table.getActionMap();
		//this line make it when 'CTRL + c' is pressed
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, java.awt.Event.CTRL_MASK), "CtrlC");
		//then perform the copy action
		act.put("CtrlC", new AbstractAction("CtrlC")
			{
				@Override
                public void actionPerformed(ActionEvent e)
				{
					copyMenuItemActionPerformed(e);
				}
			});
	}

	/**
	 * Points both tables at the new model and its row header model, then resyncs the combos.
	 * storedTableListener is not moved here; it stays registered where the constructor put it.
	 */
	public void setModel(DisplayTableModel dtm)
	{
		model = dtm;
		table.setModel(model);
		tableRowHeader.setModel(model.rowHeaderModel);

		updateStoredTables();
		updateMode();
	}

	/**
	 * Toggles only the five controls and does not call super, so the dialog and the table stay
	 * usable (selection, copy, popup) while the controls are disabled.
	 */
	@Override
    public void setEnabled(boolean b)
	{
		tableComboBox.setEnabled(b);
		modeComboBox.setEnabled(b);
		refreshButton.setEnabled(b);
		flipButton.setEnabled(b);
		saveButton.setEnabled(b);
	}

	public void updateStoredTables()
	{
		// The combo is rebuilt later on the event thread. The flag is set inside that task, so it
		// covers exactly the removeAllItems, addItem and setSelectedItem calls that fire action
		// events.
		SwingUtilities.invokeLater(new Runnable()
			{
				@Override
                public void run()
				{
					updatingStoredTables = true;
					tableComboBox.removeAllItems();
					// If the stored-table count shrinks during the loop, the index exception ends
					// filling early and the entries added so far stay in the list.
					int count = model.getStoredTableCount();

					try
					{
						for(int i = 0; i < count; i++)
						{
							// Both the list entries and the current command below go through
							// Utils.stripNotab, so setSelectedItem can match a list entry by
							// equality.
							String command = Utils.stripNotab(model.getStoredTableCommand(i));
							tableComboBox.addItem(command);
						}
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
					}
					;

					// The combo is editable, so the current command is shown even if it is not in
					// the list; the widths are then recomputed for the new contents.
					tableComboBox.setSelectedItem(Utils.stripNotab(model.tableCommand));
					autosizeTable();
					updatingStoredTables = false;
				}
			});
	}

	/**
	 * Runs synchronously on the caller's thread. It finds the combo index whose modeMatrix entry
	 * equals the model's mode; for example, mode 8 selects index 0 ("Value") and mode 6 selects
	 * index 6 ("Average"). A mode absent from modeMatrix leaves the selection unchanged.
	 */
	public void updateMode()
	{
		updatingMode = true;
		int mode = model.getStatisticMode();

		for(int i = 0; i < modeMatrix.length; i++)
		{
			if(modeMatrix[i] == mode)
			{
				modeComboBox.setSelectedIndex(i);

				break;
			}
		}

		updatingMode = false;
	}

	/**
	 * Unlike the flip button, this does not call autosizeTable afterwards.
	 */
	public void setTableFlipped(boolean b)
	{
		model.setFlipped(b);
	}

	/**
	 * The work is deferred to the event thread and runs in this order: row header width, natural
	 * column widths, shrinking when too wide, then heights, which depend on the final widths.
	 */
	public void autosizeTable()
	{
		SwingUtilities.invokeLater(new Runnable()
			{
				@Override
			public void run()
				{
					int totalWidth = 0;
					int totalMinWidth = 0;
					int numberOfRows = table.getRowCount();
					int numberOfColumns = table.getColumnCount();

					// Each column's narrowest usable width (widest single word plus margin),
					// stored in column order and read back by the same index in the shrink pass.
					Vector minColumnWidths = new Vector();

					FontMetrics fm = table.getFontMetrics(table.getFont());
					int maxwidth = 0;
					int rowIndex;

					// Calculate row header size

					for(rowIndex = 0; rowIndex < numberOfRows; rowIndex++)
					{
						// The row header's width becomes its widest label plus totalMargin; for
						// example, a widest label of 80 px gives 100. Null labels are skipped.
						Object thisValue = tableRowHeader.getModel().getValueAt(rowIndex, 0);

						if(thisValue != null)
						{
							int thiswidth = fm.stringWidth(thisValue.toString());

							if(thiswidth > maxwidth)
								maxwidth = thiswidth;
						}
					}

					scrollPane.getRowHeader().setPreferredSize(new Dimension(maxwidth + totalMargin, 0));

					// Calculate all column sizes

					Enumeration cols = table.getColumnModel().getColumns();
					int columnIndex;

					// For each column, maxwidth starts at the widest header line and grows to the
					// widest line of any cell, while minwidth tracks the widest word. The
					// enumeration is advanced in step with columnIndex, so the column model and
					// the model have to agree on the column count.
					for(columnIndex = 0; columnIndex < numberOfColumns; columnIndex++)
					{
						TableColumn col = (TableColumn)cols.nextElement();
						maxwidth = getMaxWidth(col.getHeaderValue().toString(), fm) + totalMargin;

						int minwidth = 0;

						for(rowIndex = 0; rowIndex < numberOfRows; rowIndex++)
						{
							Object thisValue = table.getModel().getValueAt(rowIndex, columnIndex);

							if(thisValue != null)
							{
								int thiswidth = getMaxWidth(thisValue.toString(), fm) + totalMargin;

								if(thiswidth > maxwidth)
									maxwidth = thiswidth;

								int thisminwidth = getMinWidth(thisValue.toString(), fm) + totalMargin;

								if(thisminwidth > minwidth)
									minwidth = thisminwidth;
							}

							// These setters run once per row, so the last row leaves the overall
							// maximum in place. With zero rows they never run and each column
							// keeps its previous width.
							col.setMinWidth(maxwidth);
							col.setMaxWidth(maxwidth);
							col.setPreferredWidth(maxwidth);
							col.setWidth(maxwidth);
						}

						minColumnWidths.add(new Integer(minwidth));
						// maxwidth already contains totalMargin, so each column counts its margin
						// twice in the total; for example, 100 px of text gives a maxwidth of 120
						// and adds 140.
						totalWidth += maxwidth + totalMargin;
						totalMinWidth += minwidth;
					}

					columnIndex = 0;

					// The width the columns can use is the viewport width minus the row header's
					// new preferred width.
					int availableWidth =
					    scrollPane.getViewport().getExtentSize().width
					        - scrollPane.getRowHeader().getPreferredSize().width;

					// Shrink columns towards their minimum widths when the table is too wide to fit
					if((totalWidth > availableWidth) && (totalMinWidth < availableWidth))
					{
						// Shrinking happens only when the full widths overflow but the minimum
						// widths fit. Each column gets the larger of its minimum and an equal
						// share, and only if that is narrower than its current width. For example,
						// 600 px over 4 columns gives a share of 150 + 20 = 170, so a column at
						// 300 with a minimum of 90 drops to 170, while a column already at 120
						// stays.
						int newWidth = (availableWidth / model.getColumnCount()) + totalMargin;

						cols = table.getColumnModel().getColumns();

						while(cols.hasMoreElements())
						{
							TableColumn col = (TableColumn)cols.nextElement();

							int thisWidth = ((Integer)minColumnWidths.get(columnIndex)).intValue();

							if(thisWidth < newWidth)
								thisWidth = newWidth;

							if(thisWidth < col.getPreferredWidth())
							{
								col.setMaxWidth(thisWidth);
								col.setMinWidth(thisWidth);
								col.setPreferredWidth(thisWidth);
								col.setWidth(thisWidth);
							}

							columnIndex++;
						}
					}

					// Called last, inside the same deferred task, because wrapping depends on the
					// widths set above.
					resizeTableHeights();
				}
			});
	}

	/**
	 * Returns the pixel width of the widest line. Each segment ends just after a newline that
	 * follows a non-newline, so "ab\ncd" measures "ab\n" and "cd". Because lastChar carries over
	 * between segments, extra consecutive newlines join the next segment. An empty string gives 0.
	 */
	private int getMaxWidth(String string, FontMetrics fm)
	{
		int maxWidth = 0;
		int length = string.length();
		char lastChar = 'x';
		int searchIndex;

		for(int startIndex = 0; startIndex < length; startIndex = searchIndex)
		{
			searchIndex = startIndex;

			boolean searching = true;

			while((searchIndex < length) && searching)
			{
				char foundChar = string.charAt(searchIndex);

				if((foundChar == '\n') && (lastChar != '\n'))
					searching = false;

				lastChar = foundChar;
				searchIndex++;
			}

			int foundWidth = fm.stringWidth(string.substring(startIndex, searchIndex));

			if(foundWidth > maxWidth)
				maxWidth = foundWidth;
		}

		return maxWidth;
	}

	/**
	 * Same scan as getMaxWidth, but a segment ends after the first space, comma or newline that
	 * follows a non-separator. For example, "a, bb" splits into "a," and " bb", so the result is
	 * the widest word together with its attached separators.
	 */
	private int getMinWidth(String casString, FontMetrics fm)
	{
		int minWidth = 0;
		int length = casString.length();
		char lastChar = 'x';
		int searchIndex;

		for(int startIndex = 0; startIndex < length; startIndex = searchIndex)
		{
			searchIndex = startIndex;

			boolean searching = true;

			while((searchIndex < length) && searching)
			{
				char foundChar = casString.charAt(searchIndex);

				if(((foundChar == ' ') || (foundChar == '\n') || (foundChar == ','))
				    && ((lastChar != ' ') && (lastChar != '\n') && (lastChar != ',')))
					searching = false;

				lastChar = foundChar;
				searchIndex++;
			}

			int foundWidth = fm.stringWidth(casString.substring(startIndex, searchIndex));

			if(foundWidth > minWidth)
				minWidth = foundWidth;
		}

		return minWidth;
	}

	private void resizeTableHeights()
	{
		// First, the column header height is set to the tallest header name wrapped at its
		// column's width minus the margin.
		int totalRows = model.getRowCount();
		int columnIndex = 0;
		int maxHeight = 0;

		columnIndex = 0;

		Enumeration cols = table.getColumnModel().getColumns();

		while(cols.hasMoreElements())
		{
			TableColumn col = (TableColumn)cols.nextElement();
			int thisHeight = getHeight(model.getColumnName(columnIndex), col.getWidth() - totalMargin);

			if(thisHeight > maxHeight)
				maxHeight = thisHeight;

			columnIndex++;
		}

		// Both the preferred size and the current size of the header viewport are set to the new
		// height.
		scrollPane.getColumnHeader().setPreferredSize(new Dimension(0, maxHeight));
		scrollPane.getColumnHeader().setSize(new Dimension(0, maxHeight));

		for(int rowIndex = 0; rowIndex < totalRows; rowIndex++)
		{
			// The height starts at 1 for each row because JTable.setRowHeight rejects heights
			// below 1.
			maxHeight = 1;
			columnIndex = 0;

			cols = table.getColumnModel().getColumns();

			while(cols.hasMoreElements())
			{
				TableColumn col = (TableColumn)cols.nextElement();
				int thisHeight =
				    getHeight(model.getValueAt(rowIndex, columnIndex).toString(), col.getPreferredWidth() - totalMargin);

				if(thisHeight > maxHeight)
					maxHeight = thisHeight;

				columnIndex++;
			}

			// Both tables receive the same height, keeping the row labels aligned with their
			// cells.
			table.setRowHeight(rowIndex, maxHeight);
			tableRowHeader.setRowHeight(rowIndex, maxHeight);
		}
	}

	private int getHeight(String text, int width)
	{
		// The metrics come from the dialog's font, not the table's, so heights follow the dialog
		// font.
		FontMetrics fm = table.getFontMetrics(this.getFont());

		int numLines = 1;
		// The Segment covers the whole text. Each pass asks getBreakLocation how many characters
		// fit, moves offset past them and counts one more line. Empty text stays at 1 line, so the
		// result is at least one font height.
		Segment s = new Segment(text.toCharArray(), 0, 0);
		s.count = s.array.length;

		TabExpander te = new MyTabExpander(fm);
		// count the lines the text wraps into at the given width
		int breaks = getBreakLocation(s, fm, 0, width, te, 0);

		while((breaks + s.offset) < s.array.length)
		{
			s.offset += breaks;
			s.count = s.array.length - s.offset;
			numLines++;

			breaks = getBreakLocation(s, fm, 0, width, te, 0);
		}

		return numLines * fm.getHeight();
	}

	/**
	 * Walks the characters, adding each one's width starting from x0. It returns how many
	 * characters lie before pixel x, or stops at a newline (returning that newline's index) or
	 * just after a carriage return. For example, with 10 px characters and x=25, the third
	 * character spans 20 to 30, so the result is 2, or 3 when round is set. If x is never reached,
	 * the result is s.count.
	 */
	private int getTabbedTextOffset(Segment s, FontMetrics metrics, int x0, int x, TabExpander e, int startOffset,
	                                boolean round)
	{
		int currX = x0;
		int nextX = currX;
		char[] txt = s.array;
		int n = s.offset + s.count;

		for(int i = s.offset; i < n; i++)
		{
			if(txt[i] == '\t')
			{
				if(e != null)
					nextX = (int)e.nextTabStop((float)nextX, startOffset + i - s.offset);
				else
					nextX += metrics.charWidth(' ');
			}
			else if(txt[i] == '\n')
				return i - s.offset;
			else if(txt[i] == '\r')
				return i + 1 - s.offset;
			else
				nextX += metrics.charWidth(txt[i]);

			if((x >= currX) && (x < nextX))
			{
				// found the hit position... return the appropriate side
				if(round && ((x - currX) >= (nextX - x)))
					return i + 1 - s.offset;
				else
					return i - s.offset;
			}

			currX = nextX;
		}

		return s.count;
	}

	/**
	 * When the fit point falls short of the end of the text, this scans back to the nearest
	 * whitespace and breaks just after it. A newline at the fit point is itself whitespace, so it
	 * is consumed. With no whitespace, the hard character offset is kept and the word is split.
	 */
	public int getBreakLocation(Segment s, FontMetrics metrics, int x0, int x, TabExpander e, int startOffset)
	{
		int index = getTabbedTextOffset(s, metrics, x0, x, e, startOffset, false);

		// now check backwards for a break
		// back up until a whitespace char is found...

		if((s.offset + index) < s.array.length)
		{
			for(int i = s.offset + Math.min(index, s.count - 1); i >= s.offset; i--)
			{
				char ch = s.array[i];

				if(Character.isWhitespace(ch))
				{
					index = i - s.offset + 1;

					break;
				}
			}
		}

		return index;
	}

	class MyTabExpander
		implements TabExpander
	{
		int tabSize;

		public MyTabExpander(FontMetrics metrics)
		{
			// Tab stops are fixed every five widths of 'm'; for example, with 'm' at 8 px they
			// fall every 40 px, so x=45 jumps to 80.
			tabSize = 5 * metrics.charWidth('m');
		}

		@Override
        public float nextTabStop(float x, int offset)
		{
			int ntabs = (int)x / tabSize;

			return (ntabs + 1) * tabSize;
		}
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{
		// Layout: jPanel3 holds a top strip (jPanel1) and the scroll pane. The strip puts the
		// editable command combo in its centre (jPanel4) and the mode combo and buttons on its
		// right (jPanel2).
		popupMenu = new JPopupMenu();
		copyMenuItem = new JMenuItem();
		jPanel3 = new JPanel();
		jPanel1 = new JPanel();
		jPanel2 = new JPanel();
		modeComboBox = new JComboBox<>();
		refreshButton = new JButton();
		flipButton = new JButton();
		saveButton = new JButton();
		jPanel4 = new JPanel();
		tableComboBox = new JComboBox<>();
		scrollPane = new JScrollPane();
		table = new CustomTable();

		// The accelerator labels the Copy item with the same Ctrl+C that the constructor binds on
		// the table.
		copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, java.awt.Event.CTRL_MASK));
		copyMenuItem.setText("Copy");
		copyMenuItem.addActionListener(new java.awt.event.ActionListener()
			{
				@Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					copyMenuItemActionPerformed(evt);
				}
			});

		popupMenu.add(copyMenuItem);

		setTitle("Table Viewer");
		setName("Table Viewer");
		addWindowListener(new java.awt.event.WindowAdapter()
			{
				@Override
            public void windowClosing(java.awt.event.WindowEvent evt)
				{
					closeDialog(evt);
				}
			});

		jPanel3.setLayout(new java.awt.BorderLayout(0, 5));

		jPanel3.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
		jPanel1.setLayout(new java.awt.BorderLayout());

		jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

		// Label order must match modeMatrix and modeOptions, which are indexed by the same combo
		// index.
		modeComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]
		{
			"Value", "Rate/s", "Min Rate/s", "Max Rate/s", "Min Value", "Max Value", "Average", "Average/s"
		}));
		modeComboBox.setRequestFocusEnabled(false);
		modeComboBox.addActionListener(new java.awt.event.ActionListener()
			{
				@Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					modeComboBoxActionPerformed(evt);
				}
			});

		jPanel2.add(modeComboBox);

		refreshButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/refresh16.gif")));
		refreshButton.setToolTipText("Refresh");
		refreshButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
		refreshButton.setRequestFocusEnabled(false);
		refreshButton.setRolloverEnabled(true);
		refreshButton.addActionListener(new java.awt.event.ActionListener()
			{
				@Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					refreshButtonActionPerformed(evt);
				}
			});

		jPanel2.add(refreshButton);

		flipButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Flip16.gif")));
		flipButton.setToolTipText("Flip");
		flipButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
		flipButton.setRequestFocusEnabled(false);
		flipButton.setRolloverEnabled(true);
		flipButton.addActionListener(new java.awt.event.ActionListener()
			{
				@Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					flipButtonActionPerformed(evt);
				}
			});

		jPanel2.add(flipButton);

		saveButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Save16.gif")));
		saveButton.setToolTipText("Save As...");
		saveButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
		saveButton.setRequestFocusEnabled(false);
		saveButton.setRolloverEnabled(true);
		saveButton.addActionListener(new java.awt.event.ActionListener()
			{
				@Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					saveButtonActionPerformed(evt);
				}
			});

		jPanel2.add(saveButton);

		jPanel1.add(jPanel2, java.awt.BorderLayout.EAST);

		jPanel4.setLayout(new java.awt.BorderLayout());

		jPanel4.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(2, 0, 0, 0)));
		// Being editable lets the user type a new table command, which is then issued by
		// tableComboBoxActionPerformed.
		tableComboBox.setEditable(true);
		tableComboBox.addActionListener(new java.awt.event.ActionListener()
			{
				@Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					tableComboBoxActionPerformed(evt);
				}
			});

		jPanel4.add(tableComboBox, java.awt.BorderLayout.NORTH);

		jPanel1.add(jPanel4, java.awt.BorderLayout.CENTER);

		jPanel3.add(jPanel1, java.awt.BorderLayout.NORTH);

		scrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setRequestFocusEnabled(false);
		table.setModel(model);
		// Auto-resize is off, so the widths set by autosizeTable are kept and the horizontal
		// scroll bar takes any overflow.
		table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
		table.setCellSelectionEnabled(true);
		table.addMouseListener(new java.awt.event.MouseAdapter()
			{
				@Override
            public void mousePressed(java.awt.event.MouseEvent evt)
				{
					tableMousePressed(evt);
				}

				@Override
            public void mouseReleased(java.awt.event.MouseEvent evt)
				{
					tableMouseReleased(evt);
				}

				@Override
            public void mouseClicked(java.awt.event.MouseEvent evt)
				{
					tableMouseClicked(evt);
				}
			});

		scrollPane.setViewportView(table);

		jPanel3.add(scrollPane, java.awt.BorderLayout.CENTER);

		getContentPane().add(jPanel3, java.awt.BorderLayout.CENTER);

		pack();
	}

	private void tableMouseReleased(java.awt.event.MouseEvent evt)
	{
		// The popup trigger is checked on press, release and click because platforms differ on
		// which mouse event carries it.
		if(evt.isPopupTrigger())
			popupMenu.show(table, evt.getX(), evt.getY());
	}

	private void tableMousePressed(java.awt.event.MouseEvent evt)
	{
		if(evt.isPopupTrigger())
			popupMenu.show(table, evt.getX(), evt.getY());
    }
    
	private void copyMenuItemActionPerformed(ActionEvent evt)
	{
        // Copies the cross product of the selected rows and selected columns as tab-separated
        // text. The header line starts with a tab to leave room for the row names, and there is no
        // newline after the last row; for example, "\tA\tB\nr1\t1\t2\nr2\t3\t4". With no selected
        // rows, nothing is copied.
        int[] rows = table.getSelectedRows();
        int[] cols = table.getSelectedColumns();
        
        if(rows.length > 0)
		{
            String s = "";
            for(int i=0;i<cols.length;i++) {
                s+="\t";
                s+=model.getColumnName(cols[i]);
            }
            s+="\n";
            for(int i = 0; i < rows.length; i++)
			{
				s += model.getRowName(rows[i]);
                for(int j=0;j<cols.length;j++) {
                    s+="\t";
                    s+=model.getValueAt(rows[i], cols[j]);
                }
				if(i < (rows.length - 1))
					s += '\n';
			}
            
			StringSelection contents = new StringSelection(s);
			// The StringSelection is passed both as the contents and as the clipboard owner.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
		}
	}

	private void tableMouseClicked(java.awt.event.MouseEvent evt)
	{
        if(evt.isPopupTrigger())
        {
			popupMenu.show(table, evt.getX(), evt.getY());

			return;
		}

		// Clicking a cell acts only when contextHyperlinks is on and the cell's value is a
		// TableValue marked hyperlink; a non-TableValue cell ends in the swallowed
		// ClassCastException and nothing happens.
		if(mainFrame.controller.options.contextHyperlinks)
		{
			int row = table.rowAtPoint(evt.getPoint());
			int col = table.columnAtPoint(evt.getPoint());

			if((row != -1) && (col != -1))
			{
				try
				{
					DisplayTableModel.TableValue value = (DisplayTableModel.TableValue)model.getValueAt(row, col);

					if(value.hyperlink)
					{
						String verb;

						// The verb is "d" unless the value contains '*', in which case it is "l".
						// A flag is appended when the model's isProv disagrees with whether
						// tableNodeState contains "PROV)". For example, "abc*" in a non-prov model
						// whose state contains "PROV)" issues "l -o -c abc*".
						if(value.toString().indexOf('*') == -1)
							verb = "d";
						else
							verb = "l";
						
						// check whether we're in PROV mode or not already
						if(model.isProv() && model.tableNodeState.indexOf("PROV)") == -1)
							verb += " -p";
						// check whether we're in OPER mode
						if(!model.isProv() && model.tableNodeState.indexOf("PROV)") != -1)
							verb += " -o -c";
						
						String command = verb + ' ' + value.toString();

						mainFrame.controller.issueTableViewerCommand(command);
					}
				}
				catch(ClassCastException e)
				{
				}
			}
		}
	}

	private void modeComboBoxActionPerformed(ActionEvent evt)
	{
		// Sets the mode directly on the model without issuing a command. A selected index of -1
		// throws the swallowed index exception, so nothing changes.
		if(!updatingMode)
		{
			try
			{
				model.setStatisticMode(modeMatrix[modeComboBox.getSelectedIndex()]);
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
			}
			;
		}
	}

	private void saveButtonActionPerformed(ActionEvent evt)
	{
		final JFileChooser chooser = new JFileChooser();
		FileFilter txtFilter = new FileFilter()
			{
				@Override
			    public boolean accept(File f)
				{
					String fileName = f.getName();

					return fileName.endsWith(".txt") || f.isDirectory();
				}

				@Override
			    public String getDescription()
				{
					return "Tab-delimited Text Files (*.txt)";
				}
			};
			
			FileFilter csvFilter = new FileFilter()
			{
				@Override
			    public boolean accept(File f)
				{
					String fileName = f.getName();

					return fileName.endsWith(".csv") || f.isDirectory();
				}

				@Override
			    public String getDescription()
				{
					return "CSV Files (*.csv)";
				}
			};


		chooser.addChoosableFileFilter(txtFilter);
		chooser.addChoosableFileFilter(csvFilter);
		chooser.setDialogTitle("Log to file...");

		// The stored path is a file path; JFileChooser uses the parent directory when it is given
		// a file.
		if((new File(mainFrame.options.logChooserPath)).exists())
			chooser.setCurrentDirectory(new File(mainFrame.options.logChooserPath));

		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setSelectedFile(null);

		int returnVal = chooser.showDialog(this, "Save");

		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			mainFrame.options.logChooserPath = chooser.getSelectedFile().getPath();

			String fullPath = chooser.getSelectedFile().getAbsolutePath();
			boolean csvMode = false;

			// The extension is appended according to the chosen filter. Only the CSV filter turns
			// on csvMode; any other filter, including the chooser's accept-all filter, saves as
			// text, and the accept-all filter keeps the path exactly as typed.
			FileFilter filter = chooser.getFileFilter();

			if(filter == txtFilter && !fullPath.endsWith(".txt"))
				fullPath += ".txt";
				
			if(filter == csvFilter)
			{
				csvMode = true;
				
				if(!fullPath.endsWith(".csv"))
					fullPath += ".csv";
			}


			File outfile = new File(fullPath);

			// Any answer other than OK, including closing the box, cancels the save.
			if(outfile.exists()
			    && (JOptionPane.showConfirmDialog(this,
			        "Are you sure you want to overwrite the existing file?\n" + fullPath, "Save Table",
			        JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION))
				return;

			try
			{
				// Only FileNotFoundException is reported to the user here.
				model.saveToFile(outfile, csvMode, true);
			}
			catch(java.io.FileNotFoundException e)
			{
				JOptionPane.showMessageDialog(this, "Unable to save the table to:\n" + fullPath, "Save Table",
				    JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void refreshButtonActionPerformed(ActionEvent evt)
	{
		try
		{
			// The command is the combo text plus the current mode's suffix, for example "foo
			// -rate". An index of -1 makes the lookup throw, and no command is sent.
			String command = tableComboBox.getSelectedItem() + modeOptions[modeComboBox.getSelectedIndex()];

			mainFrame.controller.issueTableViewerCommand(command);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
		}
		;
    }
    
	private void flipButtonActionPerformed(ActionEvent evt)
	{
		// Sizes are recomputed after toggling so the widths and heights fit the flipped layout.
		model.toggleFlipped();
		autosizeTable();
	}

	private void tableComboBoxActionPerformed(ActionEvent evt)
	{
		// Programmatic repopulation also fires this listener, and the flag keeps it from resending
		// the same command.
		if(!updatingStoredTables)
		{
			// Whatever the combo shows, chosen from the list or typed, is sent as a table command.
			mainFrame.controller.issueTableViewerCommand(tableComboBox.getSelectedItem().toString());

			// Select the entered text so a new table name can be typed over it.
			if(tableComboBox.hasFocus())
				tableComboBox.getEditor().selectAll();
		}
	}

	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent evt)
	{
		// Detaching storedTableListener stops the model from calling back into this dialog. The
		// saved geometry is what the constructor reads on the next open.
		mainFrame.setTableViewerCheckBox(false);
		model.removeStoredTableListener(storedTableListener);

		viewerPrefs.putInt("windowx", this.getX());
		viewerPrefs.putInt("windowy", this.getY());
		viewerPrefs.putInt("windowwidth", this.getWidth());
		viewerPrefs.putInt("windowheight", this.getHeight());

		setVisible(false);
		dispose();
    }
    
}
