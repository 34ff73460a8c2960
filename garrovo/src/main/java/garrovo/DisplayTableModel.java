package garrovo;

import garrovo.hyperlink.Hyperlink;
import garrovo.node.ParsedValue;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class DisplayTableModel extends AbstractTableModel implements Serializable
{
	private static final long serialVersionUID = -7273512800700101875L;

	/**
	 * Every Component here has a celldata list of the same length and order as attributes, so
	 * component i, attribute j is components.get(i).celldata.get(j); add, deleteNotUpdated and
	 * disableAttribute change both sides together to keep that true. Like the other fields up to
	 * startNativeTimestamp, this list is not transient, so saveTable writes it out.
	 */
	public Vector<DisplayTableModel.Component> components = new Vector<DisplayTableModel.Component>();
	/**
	 * Attribute names in arrival order; an attribute that arrived without a name is stored as an
	 * empty string and is later shown or matched by its 1-based position. disableAttribute moves
	 * names to the end, and the row and column counts leave off the last disabledAttributeCount
	 * entries.
	 */
	public Vector<String> attributes = new Vector<String>();
	/**
	 * One flag per attribute, index-aligned with attributes: add sets TRUE, clearUpdatedFlags sets
	 * FALSE, and deleteNotUpdated removes every attribute still FALSE.
	 */
	public Vector<Boolean> attributeUpdated = new Vector<Boolean>();
	/**
	 * When false, components are columns and attributes are rows; when true the roles swap. Every
	 * count, name and value getter branches on it.
	 */
	public boolean flipped = false;
	public String defaultVerb = "";
	public String tableCommand = "";
	public String tableNodeState = "";
	/**
	 * Set by resetTable and clearStatistics and when a stored or saved table is fetched; the
	 * console footer shows it when nativeTimestamp is null.
	 */
	public Date tableDate = null;
	/**
	 * Written by every TableValue.update with that cell's previous update time, so it ends up
	 * holding the previous time of whichever cell was updated last; the 1-step change label prints
	 * it.
	 */
	public Date lastTableDate = null;
	/**
	 * Start of the statistics period, reported by getStatisticLabel as 'since ...' when no
	 * startNativeTimestamp is set.
	 */
	public Date startTableDate = null;
	public String startNativeTimestamp = null;
	/**
	 * Upper bound on storedTables; addStoredTable calls trimStoredTables once the list grows past
	 * it.
	 */
	transient int maxStoredTables = 10;
	/**
	 * History of table snapshots; it is transient, so saveTable writes only the current table and
	 * never this history.
	 */
	private transient Vector<StoredTableEntry> storedTables = new Vector<StoredTableEntry>();
	/**
	 * Names shown as links on the console context line; getCLITableString maps each to a command
	 * in contextCommands.
	 */
	protected transient Vector<String> subcomponents = new Vector<String>();
	/**
	 * Short-word to command mappings built while the console header is printed and searched by
	 * getContextAction; resetTable and resetCLITable empty it.
	 */
	protected transient Vector<ContextCommand> contextCommands = new Vector<ContextCommand>();
	/**
	 * How many trailing entries of attributes have been hidden by disableAttribute; every visible
	 * count subtracts it.
	 */
	private transient int disabledAttributeCount = 0;
	private transient int disabledComponentCount = 0;
	/**
	 * Number of components hidden inside ranges by summarizeTable, added back into the footer's
	 * component count.
	 */
	private transient int summarizedComponentCount = 0;
	/**
	 * Separate one-column model for the row header, kept in step by firing the same row events as
	 * this model.
	 */
	transient rowHeaderModel rowHeaderModel = new rowHeaderModel();
	private transient boolean summaryAllowed = true;
	/**
	 * Compiled by setFindFilter and applied by applyFindFilter; null means no filter is in force.
	 */
	private transient Pattern findPattern = null;
	/**
	 * When allowed, calculateCLIColumns switches to plain list mode instead of flipping a table
	 * too wide for the terminal; isList also reports true while plainListMode is on.
	 */
	public transient boolean plainListModeAllowed = false;
	private transient boolean plainListMode = false;
	/**
	 * Next attribute position used by add for values that arrive without an attribute name; reset
	 * to zero whenever a different component starts arriving.
	 */
	private transient int autoAttributeIndex = 0;
	public transient boolean selectionFromAxis = true;
	/**
	 * Position in storedTables of the table now shown; addStoredTable sets it one past the last
	 * entry, and the fetch methods set it to the entry they load.
	 */
	transient int storedTableIndex = 0;
	/**
	 * True once the current table has a snapshot, so addStoredTable does not store the same table
	 * twice.
	 */
	transient boolean currentTableStored = false;
	/**
	 * Set by add when its value created a new component, read through isStartOfNewComponent.
	 */
	transient boolean startOfNewComponent = false;
	/**
	 * Node and component name of the previous add call, joined by a space, used to notice when the
	 * incoming component changes.
	 */
	transient String lastComponentAdded = null;
	/**
	 * Per-column print width from calculateCLIColumns, including one character of gap; dropped
	 * columns have width 0.
	 */
	private transient Vector<Integer> cliColumnWidth = new Vector<Integer>();
	/**
	 * Per-column flag from calculateCLIColumns telling the printers to skip a minor attribute.
	 */
	private transient Vector<Boolean> cliColumnDropped = new Vector<Boolean>();
	transient int columnsDropped = 0;
	/**
	 * Per-column character offset into the cell text being printed, advanced by getColumnLine so a
	 * wrapped cell continues where the previous physical line stopped.
	 */
	private transient Vector<Integer> cliColumnPrintIndex = new Vector<Integer>();
	/**
	 * Characters the console can show on one line; calculateCLIColumns compresses, flips or drops
	 * columns to stay within it.
	 */
	transient int cliTerminalWidth = 80;
	/**
	 * Set by finishCLITable; getCLITableString outputs nothing until this or
	 * printingAdditionalRows is true.
	 */
	public transient boolean cliTableFinished = false;
	transient boolean cliTableOverflow = false;
	transient boolean printingAdditionalRows = false;
	/**
	 * Keeps getCLITableString from repeating the title, notices and header lines on later calls
	 * for the same table.
	 */
	public transient boolean cliHeaderPrinted = false;
	/**
	 * Set by getColumnLine whenever a cell or header text has more to print, which makes the print
	 * loops emit another physical line.
	 */
	transient boolean cliHasColumnRemainder = false;
	/**
	 * When true the printers stop at numberOfCLIColumnsThatFit instead of printing every column.
	 */
	transient boolean cliTrimColumnsAllowed = false;
	/**
	 * Set by calculateCLIColumns as the last resort for flipped tables; minor attributes then get
	 * zero width and are skipped.
	 */
	transient boolean cliDroppingMinorAttributes = false;
	/**
	 * True after summarizeTable built at least one range; updateStoredTable then leaves the stored
	 * snapshot alone.
	 */
	transient boolean tableSummarized = false;
	transient int numberOfCLIColumnsThatFit = 0;
	/**
	 * Shared formatter giving one decimal place, so a rate of 2 prints as 2.0.
	 */
	static transient DecimalFormat decimal = new DecimalFormat("0.0");
	transient String tableTitle;
	/**
	 * Multiplier applied by TableValue.toString to numeric statistics; 1.0 means raw values, and
	 * any other factor is reported by getStatisticLabel.
	 */
	transient float conversionFactor = 1.0f;
	/**
	 * When false, each TableValue.toString first clears the cell's highlight and then recomputes
	 * it for the current render.
	 */
	public transient boolean preserveHighlighting = false;
	/**
	 * Count of columns in the last getTabDelimitedHeader result, including the leading Time
	 * column.
	 */
	transient int tabDelimitedColumns = 0;
	/**
	 * When false, graph color sequences are left out of console cells.
	 */
	transient boolean coloringEnabled = true;
	/**
	 * Set together with overrideTableComponent by setOverrideTableComponent; when present,
	 * getComponentCommand and getComponentDepth use them instead of tableCommand and the first
	 * component's name.
	 */
	private transient String overrideTableCommand = null;
	private transient String overrideTableComponent = null;
	/**
	 * Timestamps supplied by the node in its own text form; when present they replace the locally
	 * formatted dates in labels and in the footer.
	 */
	public transient String nativeTimestamp = null;
	public transient String lastNativeTimestamp = null;
	/**
	 * Runnables called synchronously, in order, by fireStoredTablesUpdated, on whichever thread
	 * fires the update.
	 */
	public transient Vector<Runnable> storedTableListeners = new Vector<Runnable>();
	/**
	 * Index of the last table row written to the console, -1 before any; printing resumes at the
	 * row after it.
	 */
	private transient int lastPrintedRow = -1;
	/**
	 * Rows already removed by removeOverflowRow; added to printed row identifiers and to the
	 * footer count so numbering continues past the removed rows.
	 */
	private transient int overflowRowCount = 0;
	/**
	 * Rule lines built by buildHeaderLine: one made only of '=' and one with column identifiers
	 * such as (A) or (1) set into it.
	 */
	private transient String headerLine = "";
	private transient String headerLineWithIdentifiers = "";
	/**
	 * Makes finishCLITable call saveTable; saveTable clears it, so it applies to one table.
	 */
	private transient boolean saveWhenFinished = false;
	/**
	 * Makes lookupStoredTable read a saved file instead of the in-memory history; loadSavedFile
	 * clears it, so it applies to one lookup.
	 */
	private transient boolean loadMode = false;
	private transient boolean guiMode = false;
	/**
	 * Line ending used in every console string and message; setLineSeparator replaces it.
	 */
	private transient String lineSep = "\r\n";

	public String toString()
	{
		return tableCommand;
	}
	
	public void setGuiMode(boolean b)
	{
		guiMode = b;
	}

	/**
	 * Visible columns: components when unflipped, attributes when flipped, less the matching
	 * disabled count.
	 */
	public int getColumnCount()
	{
		if (flipped == false)
		{
			return components.size() - disabledComponentCount;
		}
		else
		{
			return attributes.size() - disabledAttributeCount;
		}
	}

	public int getRowCount()
	{
		if (flipped == false)
		{
			return attributes.size() - disabledAttributeCount;
		}
		else
		{
			return components.size() - disabledComponentCount;
		}
	}

	/**
	 * Returns the TableValue itself rather than its text, so Swing renderers and the console
	 * printers call toString, which applies the current statisticMode and sets the highlight flag.
	 * An index outside the vectors makes Vector.get throw, and an empty string is returned
	 * instead.
	 */
	public Object getValueAt(int row, int col)
	{
		try
		{
			if (flipped == false)
			{
				return (components.get(col)).getAttributeValue(row);
			}
			else
			{
				return (components.get(row)).getAttributeValue(col);
			}
		}
		catch (ArrayIndexOutOfBoundsException exc)
		{
			return "";
		}
	}

	/**
	 * Column headers are 'node component' full names when unflipped and attribute names when
	 * flipped.
	 */
	public String getColumnName(int col)
	{
		try
		{
			if (flipped == false)
			{
				return (components.get(col)).getFullName();
			}
			else
			{
				return attributes.get(col);
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return "";
		}
	}

	/**
	 * Row names come from rowHeaderModel, which returns null past the end of its list; the
	 * resulting NullPointerException turns into an empty name.
	 */
	public String getRowName(int row)
	{
		try
		{
			return rowHeaderModel.getValueAt(row, 0).toString();
		}
		catch (NullPointerException e)
		{
			return "";
		}
	}

	/**
	 * Text of one cell addressed by component and attribute index regardless of flipping, rendered
	 * in the current statistic mode; bad indexes give an empty string.
	 */
	public String getTableValue(int requestedComponent, int requestedAttribute)
	{
		try
		{
			return (components.get(requestedComponent)).getAttributeValue(requestedAttribute).toString();
		}
		catch (ArrayIndexOutOfBoundsException exc)
		{
			return "";
		}
	}

	/**
	 * Same addressing as getTableValue, but returns the cell object itself, or null for bad
	 * indexes.
	 */
	public TableValue getValue(int component, int attribute)
	{
		try
		{
			return (components.get(component)).getAttributeValue(attribute);
		}
		catch (ArrayIndexOutOfBoundsException exc)
		{
			return null;
		}
	}

	/**
	 * Renders the cell with the given statistic mode instead of statisticMode; getTabDelimitedRow
	 * uses it to force rate or current values.
	 */
	public String getTableValue(int requestedComponent, int requestedAttribute, int statistic)
	{
		try
		{
			return (components.get(requestedComponent)).getAttributeValue(requestedAttribute).toString(statistic);
		}
		catch (ArrayIndexOutOfBoundsException exc)
		{
			return "";
		}
	}

	/**
	 * The attribute name must match exactly and case-sensitively; an unknown name gives null,
	 * while a bad component index gives an empty string.
	 */
	public String getTableValue(int requestedComponent, String requestedAttribute)
	{
		int attributeIndex = attributes.indexOf(requestedAttribute);

		if (attributeIndex != -1)
			return getTableValue(requestedComponent, attributeIndex);
		else
			return null;
	}

	public String[] getTableNodeNames()
	{
		String[] returnArray = new String[components.size()];
		for (int i = 0; i < components.size(); i++)
		{
			returnArray[i] = (components.get(i)).getNodeName();
		}
		return returnArray;
	}

	public Object[] getTableAttributes()
	{
		return attributes.toArray();
	}

	public Object[] getTableComponents()
	{
		Object[] returnArray = new Object[components.size()];
		for (int i = 0; i < components.size(); i++)
		{
			returnArray[i] = (components.get(i)).getName();
		}
		return returnArray;
	}

	public int getStoredTableCount()
	{
		return storedTables.size();
	}

	public String getStoredTableCommand(int index)
	{
		return storedTables.get(index).storedTableCommand;
	}

	public void setSummaryAllowed(boolean b)
	{
		summaryAllowed = b;
	}

	public void setSaveWhenFinished(boolean b)
	{
		saveWhenFinished = b;
	}

	public void setLoadMode(boolean b)
	{
		loadMode = b;
	}

	public boolean getSummaryAllowed()
	{
		return summaryAllowed;
	}

	/**
	 * compareMode only takes effect when compareAttributes runs during getCLITableString; the
	 * data-changed event just makes Swing views render again.
	 */
	public void setCompareMode(int mode)
	{
		compareMode = mode;

		if (guiMode == true)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					fireTableDataChanged();
				}
			});
		}
		else
		{
			fireTableDataChanged();
		}
	}

	public void setColoringEnabled(boolean b)
	{
		coloringEnabled = b;
	}

	public void setLineSeparator(String s)
	{
		lineSep = s;
	}

	/**
	 * With exact set, the filter is used as a regular expression as given and must match a whole
	 * cell text; otherwise it is wrapped in .* on both sides and matched ignoring case, so 'up'
	 * accepts 'Link Up'. A null filter, or one that is not a valid regular expression, leaves no
	 * filter in force.
	 */
	public void setFindFilter(String filter, boolean exact)
	{
		if (filter == null)
		{
			findPattern = null;
			return;
		}
		try
		{
			if (exact)
			{
				findPattern = Pattern.compile(filter, Pattern.DOTALL);
			}
			else
			{
				findPattern = Pattern.compile(".*" + filter + ".*", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			}
		}
		catch (PatternSyntaxException e)
		{
			findPattern = null;
		}
	}

	/**
	 * One node-and-component entry of the table; its celldata holds one TableValue per attribute,
	 * in the order of attributes. It is an inner class, so each instance keeps a reference to its
	 * table.
	 */
	public class Component implements Serializable
	{
		private static final long serialVersionUID = -7983073094026661816L;
		public String name;
		public String nodename;
		/**
		 * Set by setAttributeValue and setAttributeHyperlink, cleared by clearUpdatedFlags;
		 * components still false are deleted by deleteNotUpdated.
		 */
		public boolean updated = false;
		/**
		 * Cleared by disableComponent when summarizeTable folds this component into a range; such
		 * components are then removed from the list.
		 */
		public boolean enabled = true;
		/**
		 * Set on the first component of a range, which deleteNotUpdated keeps even when it was not
		 * updated.
		 */
		public boolean summarized = false;
		public Vector<TableValue> celldata;

		public Component()
		{
			celldata = new Vector<TableValue>();
		}

		public Component(String newname)
		{
			name = newname;
			celldata = new Vector<TableValue>();
		}

		public Component(String newname, String newnodename)
		{
			name = newname;
			nodename = newnodename;
			celldata = new Vector<TableValue>();
		}

		/**
		 * Copy used by summarizeTable: the cell list is new but holds the same TableValue objects,
		 * so a value written through either component is seen by both. The summarized flag is not
		 * copied and starts false.
		 */
		public Component(Component component)
		{
			name = component.getName();
			nodename = component.getNodeName();
			updated = component.isUpdated();
			enabled = component.isEnabled();
			celldata = new Vector<TableValue>(component.celldata);
		}

		public String getName()
		{
			return name;
		}

		public String getNodeName()
		{
			return nodename;
		}

		/**
		 * Joins node name and component name with one space; column headers, row names and
		 * tab-delimited headers all show this form.
		 */
		public String getFullName()
		{
			return nodename + ' ' + name;
		}

		public boolean isUpdated()
		{
			return updated;
		}

		public boolean isEnabled()
		{
			return enabled;
		}

		public boolean isSummarized()
		{
			return summarized;
		}

		public TableValue getAttributeValue(int index)
		{
			return celldata.get(index);
		}

		/**
		 * Despite the name, it appends count blank, uninitialized cells; add calls it for a new
		 * component so its celldata matches the number of attributes already known.
		 */
		public void clearAttributes(int count)
		{
			for (int i = 0; i < count; i++)
			{
				celldata.add(new TableValue());
			}
		}

		public void setName(String newname)
		{
			name = newname;
		}

		public void setUpdated(boolean b)
		{
			updated = b;
		}

		public void setEnabled(boolean b)
		{
			enabled = b;
		}

		public void setSummarized(boolean b)
		{
			summarized = b;
		}

		public void addAttribute()
		{
			celldata.add(new TableValue());
		}

		public void addAttribute(Object value)
		{
			celldata.add(new TableValue(value));
		}

		/**
		 * Goes through TableValue.update, so the old value becomes lastValue for highlighting and
		 * numeric cells feed their Statistics, then marks the component updated so
		 * deleteNotUpdated keeps it.
		 */
		public void setAttributeValue(Object value, int index)
		{
			(celldata.get(index)).update(value);
			setUpdated(true);
		}

		/**
		 * With lastValue null, toString has no previous text to compare against and so does not
		 * highlight a change; summarizeTable uses this after writing a range into a cell.
		 */
		public void setAttributeNotHighlighted(int index)
		{
			(celldata.get(index)).lastValue = null;
		}

		/**
		 * Also counts as an update of the component for deleteNotUpdated.
		 */
		public void setAttributeHyperlink(int index, boolean hyperlink)
		{
			(celldata.get(index)).hyperlink = hyperlink;
			setUpdated(true);
		}

		public void removeAttribute(int index)
		{
			celldata.removeElementAt(index);
		}

		/**
		 * Keeps the cell order in step with disableAttribute, which moves the matching name to the
		 * end of attributes.
		 */
		public void moveAttributeToEnd(int index)
		{
			TableValue value = celldata.get(index);

			celldata.removeElementAt(index);
			celldata.add(celldata.size(), value);
		}

		public String toString()
		{
			return name;
		}
	}

	/**
	 * One table cell holding the current and previous values and their times; when its first value
	 * starts with an integer it also gets a Statistics object, and toString then renders the
	 * figure named by the statistic mode. Rendering also decides the transient highlight flag. It
	 * reads statisticMode, conversionFactor and preserveHighlighting from its own outer table
	 * instance.
	 */
	public class TableValue implements Serializable
	{
		private static final long serialVersionUID = -7948831766055339770L;
		public boolean initialized;
		public Object value;
		/**
		 * Previous value, kept only once the cell has been initialized; toString highlights the
		 * cell when its text differs from the current value.
		 */
		public Object lastValue = null;
		/**
		 * Times of the latest and previous update; Statistics.update divides by their difference
		 * to get a rate.
		 */
		public Date nowDate = null;
		public Date lastDate = null;
		/**
		 * Created only on the first update, and only when that first value is numeric; a cell that
		 * starts as text never gains statistics.
		 */
		public Statistics stats = null;
		public transient boolean highlighted = false;
		public transient boolean hyperlink = false;
		/**
		 * Graph identifier and color, written as raw characters after a 0x04 0x05 pair when the
		 * console shows the cell; graphColor null means no graph marking.
		 */
		public transient int graphId = -1;
		public transient Color graphColor = null;

		/**
		 * Blank placeholder used when a row or column is added; its first update decides whether
		 * statistics are kept.
		 */
		public TableValue()
		{
			value = "";
			highlighted = false;
			initialized = false;
		}

		/**
		 * Marked initialized at once, so a later update records this value as lastValue but never
		 * creates Statistics for the cell.
		 */
		public TableValue(Object newValue)
		{
			value = newValue;
			initialized = true;
		}

		/**
		 * Goes through update, so a numeric first value does get Statistics here.
		 */
		public TableValue(Object newValue, boolean newHighlighted, boolean newHyperlink)
		{
			highlighted = newHighlighted;
			hyperlink = newHyperlink;
			update(newValue);
		}

		/**
		 * The time fields are shifted before stats.update runs because the rate uses nowDate minus
		 * lastDate. On the very first numeric value the Statistics constructor sets nowDate, so
		 * lastDate is non-null by the time the rate is computed; that first rate covers only the
		 * milliseconds between two Date objects and, with no change in value, comes out as 0 or
		 * NaN. The table-wide lastTableDate is overwritten with this cell's previous time on every
		 * update.
		 */
		public void update(Object newValue)
		{
			if ((!initialized) && (isNumber(newValue.toString())))
			{
				stats = new Statistics(newValue.toString());
			}
			lastTableDate = nowDate;
			lastDate = nowDate;
			nowDate = new Date();
			if (initialized)
				lastValue = value;
			initialized = true;
			value = newValue;
			if (stats != null)
				stats.update(value.toString());
		}

		/**
		 * Only the text before the first space has to parse as a long, so '42 pkts' counts as a
		 * number while '4.2', an empty string or text beginning with a space do not.
		 */
		private boolean isNumber(String checkValue)
		{
			int length = checkValue.indexOf(' ');

			if (length < 0)
				length = checkValue.length();
			if (length == 0)
				return false;
				
			try
			{
				@SuppressWarnings("unused")
				long testValue = Long.valueOf(checkValue.substring(0, length)).longValue();
			}
			catch (java.lang.NumberFormatException exc)
			{
				return false;
			}
			// If we got here, then it's a number.
			return true;
		}

		/**
		 * Renders with the table's current statisticMode.
		 */
		public String toString()
		{
			return toString(statisticMode);
		}

		/**
		 * Returns the cell text for one statistic mode and sets highlighted as a side effect,
		 * first clearing it unless preserveHighlighting is on. Any text after the first space of
		 * the raw value, such as a unit, is kept in afterspace and appended to numeric results.
		 * Cells without statistics, and statCurrent, highlight when the text differs from
		 * lastValue. Rate figures use -999 for unknown and print '--' for unknown or NaN values;
		 * an unrecognized mode returns an empty string.
		 */
		public String toString(int statisticMode)
		{
			String afterspace;

			if (preserveHighlighting == false)
				highlighted = false;
			
			if (stats == null)
			{
				if ((lastValue != null) && (value.toString().compareTo(lastValue.toString()) != 0))
				{
					highlighted = true;
				}
				return value.toString();
			}
			else
			{
				if (value.toString().indexOf(' ') != -1)
				{
					afterspace = value.toString().substring(value.toString().indexOf(' '));
				}
				else
				{
					afterspace = "";
				}
				switch (statisticMode)
				{
					// total and numSamples are integers, so the division is integral before it
					// becomes a float: samples 10 and 15 give 25 / 2 = 12. The cell is highlighted
					// when leaving out the latest sample would change the average; for 10 then 20
					// that is 15 against 10.
					case statAvg:
						if (stats.numSamples > 1)
						{
							float avg = stats.total / stats.numSamples;
							float excludeCurrent = (stats.total - stats.current) / (stats.numSamples - 1);

							if (avg != excludeCurrent)
							{
								highlighted = true;
							}
							return String.valueOf((int) (avg * conversionFactor));
						}
						else
						{
							return value.toString();
						}
					// Average of the recorded per-second rates; a change in it only highlights the
					// cell after more than two samples.
					case statAvgrate:
						if (stats.numSamples > 1)
						{
							float avgrate = stats.totalRate / stats.numSamples;
							float excludeRate = (stats.totalRate - stats.rate) / (stats.numSamples - 1);
							if ((avgrate != excludeRate) && (stats.numSamples > 2))
								highlighted = true;
							if (!Float.isNaN(avgrate * conversionFactor))
								return decimal.format(avgrate * conversionFactor) + afterspace;
							else
								return "--" + afterspace;
						}
						else
						{
							return "--" + afterspace;
						}
					// Total change since the statistics started or were cleared, current minus
					// startValue, scaled and truncated: 160 after a start of 100 gives 60.
					case statChange:
						if (stats.current != stats.lastCurrent)
						{
							highlighted = true;
						}
						return Long.toString((long) ((stats.current - stats.startValue) * conversionFactor)) + afterspace;
					// Change over the last update only, current minus lastCurrent.
					case statChange1:
						if (stats.current != stats.lastCurrent)
						{
							highlighted = true;
						}
						return Long.toString((long) ((stats.current - stats.lastCurrent) * conversionFactor)) + afterspace;
					// Raw text is returned when no conversion is set or the text is not numeric;
					// otherwise the leading number is scaled and shown with one decimal plus its
					// suffix.
					case statCurrent:
						if ((lastValue != null) && (value.toString().compareTo(lastValue.toString()) != 0))
						{
							highlighted = true;
						}
						if ((conversionFactor == 1.0f) || (isNumber(value.toString()) == false))
							return value.toString();
						else
							return decimal.format(stats.current * conversionFactor) + afterspace;
					// Extremes are scaled and truncated to whole numbers before printing.
					case statMax:
						if (stats.max != (stats.lastMax * conversionFactor))
							highlighted = true;
						return Long.toString((long) (stats.max * conversionFactor)) + afterspace;
					case statMaxrate:
						if ((stats.maxrate != stats.lastMaxrate) && (stats.numSamples > 2))
							highlighted = true;
						if (stats.maxrate != -999)
						{
							if (!Float.isNaN(stats.maxrate * conversionFactor))
								return decimal.format(stats.maxrate * conversionFactor) + afterspace;
							else
								return "--" + afterspace;
						}
						else
						{
							return "--" + afterspace;
						}
					case statMin:
						if (stats.min != (stats.lastMin * conversionFactor))
							highlighted = true;
						return Long.toString((long) (stats.min * conversionFactor)) + afterspace;
					case statMinrate:
						if ((stats.minrate != stats.lastMinrate) && (stats.numSamples > 2))
							highlighted = true;
						if (stats.minrate != -999)
						{
							if (!Float.isNaN(stats.minrate * conversionFactor))
								return decimal.format(stats.minrate * conversionFactor) + afterspace;
							else
								return "--" + afterspace;
						}
						else
						{
							return "--" + afterspace;
						}
					// Latest per-second rate; -999 means it could not be computed because the
					// value was not numeric.
					case statRate:
						if ((lastValue != null) && (stats.rate != stats.lastRate) && (stats.numSamples > 2))
							highlighted = true;
						if (stats.rate != -999)
						{
							if (!Float.isNaN(stats.rate * conversionFactor))
								return decimal.format(stats.rate * conversionFactor) + afterspace;
							else
								return "--" + afterspace;
						}
						else
						{
							return "--" + afterspace;
						}
					default:
						return "";
				}
			}
		}

		/**
		 * Running figures for one numeric cell, reading and writing the enclosing TableValue's
		 * nowDate, lastDate and highlighted fields. Rate fields start at -999, which toString
		 * reads as unknown, and the first update already counts as a sample.
		 */
		public class Statistics implements Serializable
		{
			private static final long serialVersionUID = 4016959575929980392L;
			public int numSamples = 0;
			public long startValue;
			public float rate = -999;
			public float lastRate = -999;
			public float minrate = -999;
			public float lastMinrate = -999;
			public float maxrate = -999;
			public float lastMaxrate = -999;
			/**
			 * Current and previous parsed values; a value that fails to parse is stored as -999.
			 */
			public long current, lastCurrent;
			public long min, lastMin;
			public long max, lastMax;
			public long total = 0;
			public float totalRate = 0;

			/**
			 * The value is cut at its first space before parsing, so a unit suffix is ignored;
			 * callers test isNumber first because a non-numeric value would make Long.valueOf
			 * throw. All baselines start at this value.
			 */
			public Statistics(String newValue)
			{
				if (newValue.indexOf(' ') != -1)
					newValue = newValue.substring(0, newValue.indexOf(' '));

				nowDate = new Date();
				current = Long.valueOf(newValue).longValue();
				min = current;
				max = current;
				lastMin = current;
				lastMax = current;
				startValue = current;
			}
			
			/**
			 * Restarts every figure from the current value, so change statistics read 0 and
			 * averages restart with the next update; the enclosing cell's highlight is cleared
			 * too.
			 */
			public void clear()
			{
				numSamples = 0;
				rate = -999;
				lastRate = -999;
				minrate = -999;
				maxrate = -999;
				lastMinrate = -999;
				lastMaxrate = -999;
				lastCurrent = current;
				total = 0;
				totalRate = 0;
				min = current;
				max = current;
				lastMin = current;
				lastMax = current;
				startValue = current;
				highlighted = false;
			}

			/**
			 * The rate is the change in value divided by the elapsed seconds between the cell's
			 * last two updates: from 100 to 160 over 30000 ms gives 60 / 30 = 2.0 per second.
			 * Equal dates with no change give 0/0, which is NaN and is kept out of minrate,
			 * maxrate and totalRate; a change with equal dates gives an infinity, which is not NaN
			 * and does enter them. A non-numeric value sets both rate and current to -999.
			 * Previous rate, min and max are saved first so toString can spot changes.
			 */
			public void update(String newValue)
			{
				float currentRate = 0;
				float msecDifference;

				if (newValue.indexOf(' ') != -1)
					newValue = newValue.substring(0, newValue.indexOf(' '));
				msecDifference = (nowDate.getTime() - lastDate.getTime());
				try
				{
					currentRate = (float) (Long.valueOf(newValue).longValue() - current) / (msecDifference / 1000.0f);
				}
				catch (java.lang.NumberFormatException exc)
				{
					// Not a number, so mark the rate as unknown.
					currentRate = -999;
				}
				lastRate = rate;
				rate = currentRate;
				lastMinrate = minrate;
				lastMaxrate = maxrate;
				if (!Float.isNaN(rate))
				{
					if ((rate < minrate) || (minrate == -999))
						minrate = rate;
					if ((rate > maxrate) || (maxrate == -999))
						maxrate = rate;
					// NaN rates are skipped here, but numSamples below still counts the update, so
					// the average rate divides by every sample.
					totalRate += rate;
				}
				lastCurrent = current;
				try
				{
					current = Long.valueOf(newValue).longValue();
				}
				catch (java.lang.NumberFormatException exc)
				{
					// If we got here, then it's not a number, so set to -999 for now.
					current = -999;
				}
				lastMin = min;
				if (current < min)
					min = current;
				lastMax = max;
				if (current > max)
					max = current;
				total += current;
				numSamples++;
			}
		}
	}

	/**
	 * One-column model for the table's row header: attribute names when unflipped, component full
	 * names when flipped. Its row count matches the main model, and rows past the end of the list
	 * return null.
	 */
	public class rowHeaderModel extends AbstractTableModel
	{
		public int getColumnCount()
		{
			return 1;
		}

		public int getRowCount()
		{
			if (flipped == false)
			{
				return attributes.size() - disabledAttributeCount;
			}
			else
			{
				return components.size() - disabledComponentCount;
			}
		}

		public Object getValueAt(int row, int col)
		{
			try
			{
				if (flipped == false)
				{
					if (row < attributes.size())
					{
						return attributes.get(row);
					}
					else
					{
						return null;
					}
				}
				else
				{
					if (row < components.size())
					{
						return (components.get(row)).getFullName();
					}
					else
					{
						return null;
					}
				}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				return null;
			}
		}
	}

	/******************************************************************************
	 * Class 'ContextCommand'
	 * 
	 * Maps a short user command to the full command it stands for.
	 */
	class ContextCommand
	{
		/**
		 * Short word the user types, compared by Utils.significantMatch against what they enter.
		 */
		String usercommand;
		/**
		 * Command returned when that word matches.
		 */
		String actioncommand;

		public ContextCommand(String usercommand, String actioncommand)
		{
			this.usercommand = usercommand;
			this.actioncommand = actioncommand;
		}
	}

	/******************************************************************************
	 * Method 'getContextAction'
	 * 
	 * Looks up the command that a short user entry refers to in the context of
	 * this table.
	 */
	public String getContextAction(String s)
	{
		// The result is null when nothing matches, otherwise a full command, often prefixed by
		// this table's command options.
		String action = null;

		// Entries that are null, empty or contain a space are never resolved; only single words
		// are looked up.
		if ((s == null) || (s.length() == 0) || (s.indexOf(' ') != -1) || (s.equalsIgnoreCase("")))
		{
			return null;
		}
		// Matching ignores case from here on: the entry is lowercased, and cell text is lowercased
		// before each substring test.
		s = s.toLowerCase();
		if (isList())
		{
			// In a list table whose command ends in '*', typing '*' repeats the listing with the
			// same options.
			if (s.equals("*") && (tableCommand != null) && tableCommand.endsWith("*"))
			{
				return ("" + getCommandOptions()).trim() + ' ' + getCommandAfterOptions();
			}
			try
			{
				Component comp = components.get(0);
				String listAction = null;

				// Otherwise the first component's values are searched in row order, and the first
				// one containing the entry becomes the command, placed after the table's options.
				for (int i = 0; (i < getRowCount()) && (listAction == null); i++)
				{
					String value = comp.getAttributeValue(i).toString();

					if (value.toLowerCase().indexOf(s) != -1)
					{
						listAction = value;
					}
				}
				if (listAction != null)
				{
					if (listAction.indexOf('*') == -1)
					{
						return ("" + getCommandOptions()).trim() + ' ' + listAction;
					}
					else
					{
						return ("" + getCommandOptions()).trim() + ' ' + listAction;
					}
				}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
			}
		}

		// Context commands are tried in the order they were added, and the first that
		// Utils.significantMatch accepts wins.
		int slen = s.length();
		int len = contextCommands.size();

		if (s.indexOf('/') == -1)
		{
			for (int i = 0; (i < len) && (action == null); i++)
			{
				if (Utils.significantMatch(s, (contextCommands.get(i)).usercommand, slen))
				{
					action = (contextCommands.get(i)).actioncommand;
				}
			}
		}
		else
		{
			String s2 = s.substring(0, s.indexOf('/') + 1) + '*';

			slen = s2.length();
			for (int i = 0; (i < len) && (action == null); i++)
			{
				if (Utils.significantMatch(s2, (contextCommands.get(i)).usercommand, slen))
				{
					action = (contextCommands.get(i)).actioncommand;
					action = "" + action.substring(action.indexOf(' ') + 1).trim();
					action = action.substring(0, action.lastIndexOf('/') + 1);
					action = action + s.substring(s.indexOf('/') + 1);
				}
			}
		}

		// Last resort: scan every visible cell, row by row, for a hyperlink whose text contains
		// the entry; the first hit wins and is prefixed with the command options.
		if (action == null)
		{
			// Look for a matching hyperlink in the table cells.
			int rows = getRowCount();
			int cols = getColumnCount();

			if (s.indexOf('/') == -1)
			{
				for (int row = 0; (row < rows) && (action == null); row++)
				{
					for (int col = 0; (col < cols) && (action == null); col++)
					{
						TableValue tv = (TableValue) getValueAt(row, col);

						if (tv.hyperlink && (tv.value.toString().toLowerCase().indexOf(s) != -1))
						{
							action = tv.value.toString();
						}
					}
				}
			}
			else
			{
				// With a slash, the cell text must contain the prefix followed by a literal '*',
				// and the typed instance replaces whatever follows the last slash of that text.
				String s2 = s.substring(0, s.indexOf('/') + 1) + '*';

				for (int row = 0; (row < rows) && (action == null); row++)
				{
					for (int col = 0; (col < cols) && (action == null); col++)
					{
						TableValue tv = (TableValue) getValueAt(row, col);

						if (tv.hyperlink && (tv.value.toString().toLowerCase().indexOf(s2) != -1))
						{
							action = tv.value.toString();
							action = action.substring(0, action.lastIndexOf('/') + 1);
							action = action + s.substring(s.indexOf('/') + 1);
						}
					}
				}
			}
			if (action != null)
			{
				if (action.indexOf('*') == -1)
				{
					return ("" + getCommandOptions()).trim() + ' ' + action;
				}
				else
				{
					return ("" + getCommandOptions()).trim() + ' ' + action;
				}
			}
		}
		// An action made only of whitespace is returned as an empty string rather than as spaces.
		if ((action != null) && action.trim().equalsIgnoreCase(""))
		{
			action = "";
		}
		return action;
	}

	public int getComponentCount()
	{
		return components.size() - disabledComponentCount;
	}

	/**
	 * Counts every attribute, hidden ones included, unlike getRowCount and getColumnCount.
	 */
	public int getAttributeCount()
	{
		return attributes.size();
	}

	public String getComponent(int index)
	{
		try
		{
			return (components.get(index)).getName();
		}
		catch (ArrayIndexOutOfBoundsException exc)
		{
			return null;
		}
	}

	public String getAttribute(int index)
	{
		try
		{
			return attributes.get(index).toString();
		}
		catch (ArrayIndexOutOfBoundsException exc)
		{
			return null;
		}
	}

	/**
	 * Number of words in the first component's name, or in the override component when one is set;
	 * -1 when the table has no components.
	 */
	public int getComponentDepth()
	{
		try
		{
			if (overrideTableComponent == null)
			{
				String c = (components.get(0)).name;
				return getComponentDepth(c);
			}
			else
			{
				return getComponentDepth(overrideTableComponent);
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return -1;
		}
	}

	/**
	 * Counts words as spaces plus one, so 'cell 3' gives 2 and an empty name gives 1; adjacent
	 * spaces each count.
	 */
	public static int getComponentDepth(String c)
	{
		int depth = 1;

		for (int i = 0; i < c.length(); i++)
		{
			if (c.charAt(i) == ' ')
			{
				depth++;
			}
		}
		return depth;
	}

	/**
	 * Builds overrideTableCommand from the part of tableCommand before its first word that follows
	 * a space and is not an option, then appends s. For 'show -all cell 3' that part is 'show -all
	 * ', so the override becomes 'show -all ' followed by s.
	 */
	public void setOverrideTableComponent(String s)
	{
		overrideTableComponent = s;
		int i = 1;
		boolean done = false;

		while ((i < tableCommand.length()) && (done == false))
		{
			if ((tableCommand.charAt(i - 1) == ' ') && (tableCommand.charAt(i) != '-') && (tableCommand.charAt(i) != ' '))
			{
				done = true;
			}
			overrideTableCommand += tableCommand.charAt(i);
			i++;
		}
		overrideTableCommand = tableCommand.substring(0, i - 1) + s;
	}

	/**
	 * Uses the same scan to return the rest of the command from the first non-option word on;
	 * 'show -all cell 3' gives 'cell 3'.
	 */
	public String getCommandAfterOptions()
	{
		int i = 1;
		boolean done = false;

		while ((i < tableCommand.length()) && (done == false))
		{
			if ((tableCommand.charAt(i - 1) == ' ') && (tableCommand.charAt(i) != '-') && (tableCommand.charAt(i) != ' '))
			{
				done = true;
			}
			i++;
		}
		return tableCommand.substring(i - 1);
	}

	/**
	 * Returns the option words between the command word and the first non-option word: for 'show
	 * -all cell' the text ' -all ' is passed to Utils.stripNotab and trimmed, and for 'show cell'
	 * only a space is, which trims to nothing. A null command or one without a space gives an
	 * empty string.
	 */
	public String getCommandOptions()
	{
		int endindex;
		String options;

		if (tableCommand == null)
		{
			return "";
		}
		if (tableCommand.indexOf(' ') == -1)
		{
			return "";
		}
		else
		{
			boolean done = false;

			endindex = tableCommand.indexOf(' ');
			endindex++;
			while ((endindex < tableCommand.length()) && (done == false))
			{
				if ((tableCommand.charAt(endindex - 1) == ' ') && (tableCommand.charAt(endindex) != ' ') && (tableCommand.charAt(endindex) != '-'))
				{
					done = true;
				}
				else
				{
					endindex++;
				}
			}
			options = tableCommand.substring(tableCommand.indexOf(' '), endindex);
			return (Utils.stripNotab(options)).trim();
		}
	}

	/******************************************************************************
	 * getComponentCommand()
	 * 
	 * Returns the component portion of this table.
	 * 
	 */
	public String getComponentCommand()
	{
		// The override set by setOverrideTableComponent, when present, takes the place of
		// tableCommand.
		if (overrideTableCommand == null)
		{
			return getComponentCommand(tableCommand);
		}
		else
		{
			return getComponentCommand(overrideTableCommand);
		}
	}

	/**
	 * Keeps the command word, any options and as many following words as the component depth
	 * allows, then passes the result through Utils.stripNotab. thisdepth counts words after the
	 * command from 0, any '-' resets it to 0, and the string is cut just before the first word
	 * whose count passes depth. With depth 1, 'show cell 3 x' is cut to 'show cell 3 '.
	 */
	public String getComponentCommand(String comp)
	{
		int i;
		int thisdepth = -1;
		int depth = getComponentDepth();

		/*
		 * With no components the depth is -1; treat it as zero.
		 */
		if (depth == -1)
		{
			depth = 0;
		}

		for (i = 1; i < comp.length(); i++)
		{
			if ((comp.charAt(i - 1) == ' ') && (comp.charAt(i) != ' ') && (comp.charAt(i) != '-'))
			{
				thisdepth++;
			}
			else if (comp.charAt(i) == '-')
			{
				thisdepth = 0;
			}
			if (thisdepth > depth)
			{
				comp = comp.substring(0, i);
			}
		}
		return Utils.stripNotab(comp);
	}

	/******************************************************************************
	 * Method 'getParentCommand'
	 * 
	 */
	public String getParentCommand()
	{
		// Drops the last word of the component command to name the parent level. A command with no
		// space gives null; one with a single space, or whose remaining last word is an option,
		// gives an empty string, which getCLITableString still treats as a parent because it is
		// not null.
		String comp = getComponentCommand();

		if (comp == null)
		{
			return null;
		}
		if (comp.indexOf(' ') == -1)
		{
			return null;
		}
		if (comp.indexOf(' ') != comp.lastIndexOf(' '))
		{
			comp = comp.substring(0, comp.lastIndexOf(' '));
			if (comp.lastIndexOf(" -") != comp.lastIndexOf(' '))
			{
				if ((comp.indexOf('*') == -1) && (comp.toLowerCase().startsWith("")))
				{
					return "" + comp.substring(comp.indexOf(' ') + 1);
				}
				else
				{
					return comp;
				}
			}
			else
			{
				return "";
			}
		}
		return "";
	}

	/******************************************************************************
	 * Method 'getChildrenCommand'
	 * 
	 */
	public String getChildrenCommand()
	{
		// List commands, recognised by a leading 'l' or 'L', have no children and give null;
		// otherwise the command from its first space on is returned, space included.
		String comp = getComponentCommand();

		if (Character.toLowerCase(comp.charAt(0)) == 'l')
		{
			return null;
		}
		return "" + comp.substring(comp.indexOf(' '));
	}

	/******************************************************************************
	 * Method 'getAttributeIndex'
	 * 
	 */
	public int getAttributeIndex(String attributeName)
	{
		// Searches only visible attributes, ignoring case; an unnamed attribute answers to its
		// 1-based position, so a third attribute with no name matches '3'. Returns -1 when nothing
		// matches.
		for (int i = 0; i < (attributes.size() - disabledAttributeCount); i++)
		{
			String foundAttribute = getAttribute(i);

			if (foundAttribute.length() == 0)
			{
				foundAttribute = "" + (i + 1);
			}
			if (foundAttribute.equalsIgnoreCase(attributeName))
			{
				return i;
			}
		}
		return -1;
	}

	/******************************************************************************
	 * Method 'getAttributeValueByPrefix'
	 * 
	 * Returns a vector holding the name of the node that has the specified
	 * attribute, followed by the value of the specified attribute for the
	 * specified component.
	 * 
	 */
	public Vector<String> getAttributeValueByPrefix(String prefix, int componentIndex) throws TableAttributeNotFoundException, TablePrefixNotUniqueException
	{
		// Matches the prefix against the start of each visible attribute name, ignoring case, with
		// unnamed attributes named by position as in getAttributeIndex. Each match adds the
		// component's node name and the cell text, and a second match in the live table throws
		// TablePrefixNotUniqueException. With no live match, stored tables are searched and the
		// newest matching table by storedTableDate supplies the pair, with componentIndex used
		// unchanged as an index into that table's components. No match anywhere throws
		// TableAttributeNotFoundException.
		Vector<String> returnValue = new Vector<String>();
		int matchesFound = 0;

		for (int i = 0; i < (attributes.size() - disabledAttributeCount); i++)
		{
			String foundAttribute = getAttribute(i);

			if (foundAttribute.length() == 0)
			{
				foundAttribute = "" + (i + 1);
			}
			// Names shorter than the prefix can never match.
			if (foundAttribute.length() >= prefix.length())
			{
				foundAttribute = foundAttribute.substring(0, prefix.length());
				if (foundAttribute.compareToIgnoreCase(prefix) == 0)
				{
					matchesFound++;
					returnValue.add((components.get(componentIndex)).getNodeName());
					returnValue.add(((components.get(componentIndex)).getAttributeValue(i)).toString());
				}
			}
		}

		if (matchesFound > 1)
		{
			throw new TablePrefixNotUniqueException();
		}

		/*
		 * Check the stored tables.
		 */
		if (matchesFound == 0)
		{
			Date newestTableDate = null;

			for (int tableIndex = 0; tableIndex < storedTables.size(); tableIndex++)
			{
				StoredTableEntry ste = storedTables.get(tableIndex);
				int matchesFoundInThisTable = 0;

				for (int i = 0; i < ste.storedAttributes.size(); i++)
				{
					String foundAttribute = ste.storedAttributes.get(i).toString();

					if (foundAttribute.length() == 0)
					{
						foundAttribute = "" + (i + 1);
					}
					if (foundAttribute.length() >= prefix.length())
					{
						foundAttribute = foundAttribute.substring(0, prefix.length());
						if (foundAttribute.compareToIgnoreCase(prefix) == 0)
						{
							matchesFoundInThisTable++;
							Date thisDate = ste.storedTableDate;
							if ((newestTableDate == null) || (thisDate.after(newestTableDate)))
							{
								newestTableDate = thisDate;
								// A newer table replaces any pair taken from an older one.
								returnValue.clear();
								returnValue.add((ste.storedComponents.get(componentIndex)).getNodeName());
								returnValue.add(((ste.storedComponents.get(componentIndex)).getAttributeValue(i)).toString());
							}
						}
					}
				}
				matchesFound += matchesFoundInThisTable;
				if (matchesFoundInThisTable > 1)
				{
					throw new TablePrefixNotUniqueException();
				}
			}
		}

		if (matchesFound == 0)
		{
			throw new TableAttributeNotFoundException();
		}
		return returnValue;
	}

	public String getVisibleAttribute(int index)
	{
		try
		{
			// Unless minor attributes are being dropped, the index is used directly; when they
			// are, index counts only non-minor attributes, so index 1 names the second attribute
			// not listed by isMinorAttribute.
			if (cliDroppingMinorAttributes == false)
			{
				return attributes.get(index).toString();
			}
			else
			{
				int i;
				int visibleAttributes = -1;

				for (i = 0; i < attributes.size(); i++)
				{
					if (isMinorAttribute(getAttribute(i)) == false)
					{
						visibleAttributes++;
						if (visibleAttributes == index)
						{
							return attributes.get(i).toString();
						}
					}
				}
				return null;
			}
		}
		catch (ArrayIndexOutOfBoundsException exc)
		{
			return null;
		}
	}

	public String getNodeName(int index)
	{
		try
		{
			return (components.get(index)).getNodeName();
		}
		catch (ArrayIndexOutOfBoundsException exc)
		{
			return null;
		}
	}

	/******************************************************************************
	 * Method 'flipTable'
	 * 
	 */
	public void flipTable()
	{
		setFlipped(!flipped);
	}

	/******************************************************************************
	 * Method 'setFlipped'
	 * 
	 */
	public void setFlipped(boolean b)
	{
		// Does nothing when the orientation is unchanged. The stored snapshot is refreshed first
		// so it records the new orientation, then Swing is told the structure changed, on the
		// event thread in GUI mode.
		if (flipped != b)
		{
			flipped = b;
			updateStoredTable();
			if (guiMode == true)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						setFlippedUpdate();
					}
				});
			}
			else
			{
				setFlippedUpdate();
			}
		}
	}

	/**
	 * After the structure change, announces rows 0 to the visible count on both this model and the
	 * row header model so both views rebuild their rows.
	 */
	private void setFlippedUpdate()
	{
		fireTableStructureChanged();
		if (flipped == true)
		{
			fireTableRowsInserted(0, components.size() - disabledComponentCount);
			rowHeaderModel.fireTableRowsInserted(0, components.size() - disabledComponentCount);
		}
		else
		{
			fireTableRowsInserted(0, attributes.size() - disabledAttributeCount);
			rowHeaderModel.fireTableRowsInserted(0, attributes.size() - disabledAttributeCount);
		}
	}

	/******************************************************************************
	 * Method 'isFlipped'
	 * 
	 */
	public boolean isFlipped()
	{
		return flipped;
	}

	/******************************************************************************
	 * Method 'toggleFlipped'
	 * 
	 */
	public void toggleFlipped()
	{
		setFlipped(!flipped);
	}

	/******************************************************************************
	 * Method 'isProv'
	 * 
	 */
	public boolean isProv()
	{
		if (tableNodeState == null)
		{
			return false;
		}
		if (tableCommand.indexOf("") != -1)
		{
			return false;
		}
		else if (tableNodeState.indexOf("PROV)") != -1)
		{
			return true;
		}
		else if (tableCommand.indexOf("") != -1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/******************************************************************************
	 * Method 'isList'
	 * 
	 */
	public boolean isList()
	{
		return isList(tableCommand);
	}

	/**
	 * A table is a list when plain list mode is on or the command begins with 'l' in either case;
	 * an empty command makes charAt throw and counts as not a list.
	 */
	public boolean isList(String command)
	{
		try
		{
			return (plainListMode || (Character.toLowerCase(command.charAt(0)) == 'l'));
		}
		catch (StringIndexOutOfBoundsException e)
		{
			return false;
		}
	}

	public void autoFlip()
	{
		// Flips only from the normal orientation, once there are at least as many visible
		// components as visible attributes, so the longer side runs down the screen: 5 components
		// and 3 attributes become 5 rows of 3 columns. It never flips back, and it sets flipped
		// directly, so no stored snapshot is refreshed.
		if ((flipped == false) && ((components.size() - disabledComponentCount) >= (attributes.size() - disabledAttributeCount)))
		{
			flipped = true;
			if (guiMode == true)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						fireTableStructureChanged();
						fireTableRowsInserted(0, components.size() - disabledComponentCount);
						rowHeaderModel.fireTableRowsInserted(0, components.size() - disabledComponentCount);
					}
				});
			}
			else
			{
				fireTableStructureChanged();
				fireTableRowsInserted(0, components.size() - disabledComponentCount);
				rowHeaderModel.fireTableRowsInserted(0, components.size() - disabledComponentCount);
			}
		}
	}

	public void add(ParsedValue parsedValue)
	{
		// A parsed value carries no verb and no axis flag, so those are given as an empty string
		// and false.
		add(parsedValue.nodeName, parsedValue.componentName, parsedValue.attributeName, parsedValue.value, "", false, parsedValue.hyperlink);
	}

	public void add(String nodeName, String componentName, String attributeName, String newValue)
	{
		add(nodeName, componentName, attributeName, newValue, "", false, false);
	}

	public void add(String nodeName, String componentName, String attributeName, String newValue, String newVerb, boolean newFromAxis, boolean hyperlink)
	{
		int componentIndex;
		Component searchComponent;
		boolean componentFound;
		int attributeIndex;

		// defaultVerb and selectionFromAxis take the values of the latest add, whatever component
		// it touches.
		defaultVerb = newVerb;
		selectionFromAxis = newFromAxis;
		// A change of component restarts unnamed-attribute numbering, so each component's unnamed
		// values fill positions 0, 1, 2 in the order they arrive.
		if ((lastComponentAdded != null) && (lastComponentAdded.compareTo(nodeName + " " + componentName) != 0))
		{
			autoAttributeIndex = 0;
		}
		lastComponentAdded = nodeName + " " + componentName;

		/*
		 * Find this component in the table.  If
		 * you don't find it, then add it.	
		 */
		componentIndex = 0;
		// Linear search by component and node name, both compared exactly; each value costs one
		// comparison per existing component.
		componentFound = false;
		while ((componentFound == false) && (componentIndex < components.size()))
		{
			searchComponent = components.get(componentIndex);
			if ((searchComponent.getName().compareTo(componentName) == 0) && (searchComponent.getNodeName().compareTo(nodeName) == 0))
			{
				componentFound = true;
			}
			else
			{
				componentIndex++;
			}
		}
		if (componentFound == false)
		{
			// A new component is appended, padded with one blank cell per known attribute so the
			// parallel lists stay aligned, and announced to the views.
			startOfNewComponent = true;
			Component newComponent = new Component(componentName, nodeName);
			components.add(newComponent);
			componentIndex = components.size() - 1;
			newComponent.clearAttributes(attributes.size());
			/*
			 * We're starting a new component, so reset the automatic attribute index
			 * so that we can keep adding individual attributes in the same order you
			 * got them initially.
			 */
			autoAttributeIndex = 0;
			rowsInserted(componentIndex, componentIndex);
		}
		else
		{
			startOfNewComponent = false;
		}

		/*
		 * Find this attribute in the table.  If
		 * you don't find it, then add it.	
		 */
		attributeIndex = -1;
		// Named attributes are matched exactly; a new name adds a blank cell to every component
		// and an update flag whose null placeholder becomes TRUE at the end of this call.
		if (attributeName.length() != 0)
		{
			attributeIndex = attributes.indexOf(attributeName);
			if (attributeIndex == -1)
			{
				attributeIndex = attributes.size();
				for (int i = 0; i < components.size(); i++)
				{
					(components.get(i)).addAttribute();
				}
				/*
				 * We need an update flag for each individual attribute that comes in.
				 */
				attributes.add(attributeName);
				attributeUpdated.add(attributeIndex, null);
				rowsInserted(attributeIndex, attributeIndex);
			}
		}
		else
		{
			/*
			 * There's no attribute name, so use the next attribute position,
			 * adding a new attribute if we run past the end.
			 */
			attributeIndex = autoAttributeIndex;
			// Unnamed values take the next position, and the table only grows when that position
			// passes the end. With attributes [a, b] and autoAttributeIndex 2, the value goes to
			// index 2, the counter becomes 3, and an unnamed attribute is inserted at 2; at
			// position 0 the value lands in attribute a.
			autoAttributeIndex++;
			if (autoAttributeIndex > attributes.size())
			{
				for (int i = 0; i < components.size(); i++)
				{
					(components.get(i)).addAttribute();
				}
				attributes.add(attributeIndex, "");
				attributeUpdated.add(attributeIndex, null);
				rowsInserted(attributeIndex, attributeIndex);
			}
		}

		{
			/*
			 * Add this value to the appropriate table entry.
			 */
			(components.get(componentIndex)).setAttributeValue(newValue, attributeIndex);
			(components.get(componentIndex)).setAttributeHyperlink(attributeIndex, hyperlink);
			// Marking the attribute updated protects it from deleteNotUpdated; the component was
			// already marked by setAttributeValue.
			attributeUpdated.setElementAt(new Boolean(true), attributeIndex);
		}
	}

	/******************************************************************************
	 * Method 'rowsInserted'
	 * 
	 * Some rows have been inserted, and we now need to indicate that to the
	 * table model.
	 * 
	 */
	private void rowsInserted(final int row1, final int row2)
	{
		// If we are in GUI mode, then perform the GUI operations on the 
		// Swing event thread.
		if (guiMode == true)
		{
			// The row numbers travel to the event thread inside the ArgRunnable and are read back
			// through getObject.
			SwingUtilities.invokeLater(new ArgRunnable(new int[] { row1, row2 })
			{
				public void run()
				{
					int[] a = (int[]) getObject();
					rowsInserted2(a[0], a[1]);
				}
			});
		}
		else
		{
			rowsInserted2(row1, row2);
		}
	}

	/**
	 * Unflipped, the new entries are rows and a row-insert event is enough; flipped, they may be
	 * columns, so the whole structure is reported as changed.
	 */
	private void rowsInserted2(int row1, int row2)
	{
		if (!flipped)
		{
			fireTableRowsInserted(row1, row2);
			rowHeaderModel.fireTableRowsInserted(row1, row2);
		}
		else
		{
			fireTableStructureChanged();
		}
	}

	/******************************************************************************
	 * Method 'isStartOfNewComponent'
	 * 
	 * Returns 'true' if we just started a new component.
	 * 
	 */
	public boolean isStartOfNewComponent()
	{
		return startOfNewComponent;
	}

	/******************************************************************************
	 * Method 'clearUpdatedFlags'
	 * 
	 */
	public void clearUpdatedFlags()
	{
		// Begins a refresh cycle: afterwards only components and attributes written by add are
		// marked updated, and deleteNotUpdated removes the rest.
		int numComponents = components.size();

		// Clear the flag that indicates whether this component has been updated.
		for (int i = 0; i < numComponents; i++)
		{
			(components.get(i)).setUpdated(false);
		}

		// Clear the flag that indicates whether this attribute has been updated.
		int numAttributes = attributes.size();

		for (int i = 0; i < numAttributes; i++)
		{
			attributeUpdated.set(i, new Boolean(false));
		}
	}

	/******************************************************************************
	 * Method 'deleteNotUpdated'
	 *
	 * Iterate through all the components and attributes.  If a component or
	 * attribute was not updated in the last fetch, then delete it.
	 * 
	 */
	public void deleteNotUpdated()
	{
		// Summarized components, the first of each range, survive even when not updated. After
		// each removal the index steps back and the count shrinks, so the element that moved into
		// position i is examined too. Removing a component changes columns when unflipped, so the
		// whole structure is reported; removing an attribute also removes cell i from every
		// component, keeping the lists parallel.
		int numComponents = components.size();

		for (int i = 0; i < numComponents; i++)
		{
			if (((components.get(i)).isUpdated() == false) && ((components.get(i)).isSummarized() == false))
			{
				components.remove(i);
				numComponents--;
				if (flipped == false)
				{
					_fireTableStructureChanged();
				}
				else
				{
					fireTableRowsDeleted(i, i);
				}
				i--;
			}
		}
		int numAttributes = attributes.size();

		for (int i = 0; i < numAttributes; i++)
		{
			if (attributeUpdated.get(i).booleanValue() == false)
			{
				attributes.remove(i);
				attributeUpdated.remove(i);
				for (int compIndex = 0; compIndex < components.size(); compIndex++)
				{
					(components.get(compIndex)).removeAttribute(i);
				}
				numAttributes--;
				if (flipped == false)
				{
					fireTableRowsDeleted(i, i);
				}
				else
				{
					_fireTableStructureChanged();
				}
				i--;
			}
		}
	}

	public void resetTable(String newTableCommand, String newTableNodeState)
	{
		// The outgoing table is stored first so it can be fetched again from history.
		addStoredTable();
		tableTitle = null;
		tableDate = new Date();
		lastTableDate = null;
		startTableDate = (Date) tableDate.clone();
		nativeTimestamp = null;
		lastNativeTimestamp = null;
		startNativeTimestamp = null;
		disabledAttributeCount = 0;
		disabledComponentCount = 0;
		tableSummarized = false;
		// Fresh lists matter here: after fetchStoredTable the current lists are the very lists
		// held by a stored entry, and clearing them would empty that entry.
		components = new Vector<Component>();
		attributes = new Vector<String>();
		subcomponents.clear();
		contextCommands.clear();
		
		// We need an update flag for each single attribute.
		attributeUpdated = new Vector<Boolean>();
		defaultVerb = new String("");
		tableCommand = new String(newTableCommand);
		tableNodeState = new String(newTableNodeState);
		flipped = false;
		currentTableStored = false;
		cliTableFinished = false;
		lastComponentAdded = null;
		// In GUI mode the events run later on the event thread, and _fireTableStructureChanged
		// defers its event once more; the remaining resets below happen at once either way.
		if (guiMode == true)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					_fireTableStructureChanged();
					rowHeaderModel.fireTableStructureChanged();
				}
			});
		}
		else
		{
			fireTableStructureChanged();
			rowHeaderModel.fireTableStructureChanged();
		}
		autoAttributeIndex = 0;
		plainListMode = false;
		overrideTableCommand = null;
		overrideTableComponent = null;
	}

	/**
	 * Returns 'true' if our display table matches this command and node name.
	 */
	public boolean isTableFor(String command, String nodeState)
	{
		// Both command and node state are compared ignoring case, whereas lookupStoredTable
		// compares them exactly.
		if (command.equalsIgnoreCase(tableCommand) && (tableNodeState.equalsIgnoreCase(nodeState)))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/******************************************************************************
	 * Method 'addStoredTable'
	 * 
	 * Save the current table state into the array of stored tables.
	 * 
	 * @return Returns 'true' if the max number of stored tables has been exceeded
	 * and the list has therefore been scrolled.
	 */
	public boolean addStoredTable()
	{
		// Stores a snapshot only when the current table is not stored yet and has at least one
		// attribute, so an empty table is never kept. Either way storedTableIndex ends one past
		// the last entry, so hasPreviousStoredTable is true whenever history exists and
		// updateStoredTable finds no entry at that index.
		boolean scrolled = false;

		if ((currentTableStored == false) && (attributes.size() > 0))
		{
			if (attributes.size() > 0)
			{
				storedTables.add(new StoredTableEntry());
				if (storedTables.size() > maxStoredTables)
				{
					trimStoredTables();
					scrolled = true;
				}
				currentTableStored = true;
			}
			fireStoredTablesUpdated();
		}
		storedTableIndex = storedTables.size();
		return scrolled;
	}

	/******************************************************************************
	 * Method 'trimStoredTables'
	 * 
	 * There are too many stored tables, so remove the oldest entries until only
	 * the maximum number of stored tables is left.
	 */
	public void trimStoredTables()
	{
		// Removes the entry with the earliest storedTableDate rather than the first in the list;
		// fetchStoredTable refreshes that date, so recently viewed tables outlive those not viewed
		// for longest.
		while (storedTables.size() > maxStoredTables)
		{
			int max = storedTables.size();
			StoredTableEntry ste;
			Date minDate = (storedTables.get(0)).storedTableDate;
			int oldestIndex = 0;

			for (int i = max - 1; i >= 0; i--)
			{
				ste = storedTables.get(i);

				Date thisDate = ste.storedTableDate;

				if (thisDate.compareTo(minDate) < 0)
				{
					minDate = thisDate;
					oldestIndex = i;
				}
			}
			storedTables.remove(oldestIndex);
		}
	}

	/******************************************************************************
	 * Method 'updateStoredTable'
	 * 
	 * If a table for this command has been stored, update it.
	 */
	public void updateStoredTable()
	{
		// Rewrites the entry at storedTableIndex from the current table. It is skipped while the
		// table is summarized, which leaves in place the unsummarized copy that summarizeTable
		// stored, and an index past the end, as left by addStoredTable, makes it do nothing.
		if ((currentTableStored) && (tableSummarized == false))
		{
			try
			{
				(storedTables.get(storedTableIndex)).update();
				fireStoredTablesUpdated();
			}
			catch (ArrayIndexOutOfBoundsException exc)
			{
			}
		}
	}
	
	public void addStoredTableListener(Runnable r)
	{
		storedTableListeners.add(r);
	}

	public void removeStoredTableListener(Runnable r)
	{
		storedTableListeners.remove(r);
	}

	public void fireStoredTablesUpdated()
	{
		// Listeners run one after another on the current thread; one that throws stops those after
		// it.
		for (int i=0; i < storedTableListeners.size(); i++)
		{
			storedTableListeners.get(i).run();
		}
	}

	/******************************************************************************
	 * Method 'fireTableStructureChanged'
	 *
	 * Also tell the stored table listeners that something changed.
	 * 
	 */
	public void fireTableStructureChanged()
	{
		// Every structure change also tells stored-table listeners, so history views refresh
		// whenever the table's shape changes.
		super.fireTableStructureChanged();
		fireStoredTablesUpdated();
	}

	/******************************************************************************
	 * Method '_fireTableStructureChanged'
	 * 
	 * If we need a table view refreshed, do it on the event-handling thread.
	 * 
	 */
	public void _fireTableStructureChanged()
	{
		// Wraps fireTableStructureChanged so that in GUI mode it runs on the Swing event thread.
		if (guiMode == true)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					fireTableStructureChanged();
				}
			});
		}
		else
		{
			fireTableStructureChanged();
		}
	}

	/******************************************************************************
	 * Method 'fetchStoredTable'
	 * 
	 */
	public void fetchStoredTable(int index)
	{
		/*
		 * If the current table isn't stored, that means the last thing we pulled off
		 * the screen needs to be stored.  This effectively adds an entry to the array,
		 * so when we are told to return the nth stored table, we need to return one less.
		 */
		if (addStoredTable())
		{
			// addStoredTable returns true only when storing the current table pushed the list past
			// maxStoredTables and an entry was trimmed; the requested index is then moved down by
			// one.
			index--;
		}

		// The entry's date is refreshed so trimStoredTables treats it as recently used. Its lists
		// are adopted as they are, so later changes to the current table also change this entry
		// until updateStoredTable rewrites it or resetTable replaces the lists.
		StoredTableEntry ste = storedTables.get(index);
		ste.storedTableDate = new Date();
		defaultVerb = ste.storedDefaultVerb;
		tableCommand = ste.storedTableCommand;
		tableNodeState = ste.storedTableNodeState;
		flipped = ste.storedFlipped;
		components = ste.storedComponents;
		attributes = ste.storedAttributes;
		attributeUpdated = ste.storedAttributeUpdated;
		storedTableIndex = index;
		tableDate = ste.storedTableDate;
		lastTableDate = ste.storedLastTableDate;
		startTableDate = ste.storedStartTableDate;
		startNativeTimestamp = ste.storedStartNativeTimestamp;
		if (guiMode == true)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					fireStoredTablesUpdated();
					fireTableStructureChanged();
					fireTableDataChanged();
				}
			});
		}
		else
		{
			fireStoredTablesUpdated();
			fireTableStructureChanged();
			fireTableDataChanged();
		}
	}

	/******************************************************************************
	 * Method 'lookupStoredTable'
	 * 
	 * Returns 'true' if a stored table for this command has been found.
	 */
	public boolean lookupStoredTable(String usercommand, String nodeState)
	{
		// List commands are looked up fresh every time.
		if (isList(usercommand) == true)
		{
			/*
			 * List commands never use stored tables.
			 */
			return false;
		}
		// The current table is stored before the search, so it can itself be found.
		addStoredTable();

		if (loadMode == false)
		{
			// The first entry whose command and node state equal the request exactly, in list
			// order, is fetched.
			int maxtable = storedTableCount();

			for (int i = 0; i < maxtable; i++)
			{
				StoredTableEntry check = storedTables.get(i);

				if ((check.storedTableCommand.compareTo(usercommand) == 0) && (check.storedTableNodeState.compareTo(nodeState) == 0))
				{
					fetchStoredTable(i);
					return true;
				}
			}
			return false;
		}
		else
		{
			// In load mode the saved file replaces the history search for this one lookup.
			return loadSavedFile(usercommand, nodeState);
		}
	}

	/******************************************************************************
	 * Method 'hasPreviousStoredTable'
	 * 
	 * Returns 'true' if there is an index lower than this one in the list of
	 * stored tables.
	 */
	public boolean hasPreviousStoredTable()
	{
		// storedTableIndex sits one past the end after addStoredTable, so any history at all
		// counts as previous.
		if (storedTableIndex > 0)
		{
			return true;
		}
		return false;
	}

	public void fetchPreviousStoredTable()
	{
		if (hasPreviousStoredTable())
		{
			storedTableIndex--;
			fetchStoredTable(storedTableIndex);
		}
	}

	/**
	 * A negative index, or one at or past the last entry, has no next table.
	 */
	public boolean hasNextStoredTable()
	{
		/*
		 * True if there is an index higher than this one in the list of
		 * stored tables.
		 */
		if ((storedTableIndex >= 0) && (storedTableIndex < (storedTables.size() - 1)))
		{
			return true;
		}
		return false;
	}

	public void fetchNextStoredTable()
	{
		if (hasNextStoredTable())
		{
			storedTableIndex++;
			fetchStoredTable(storedTableIndex);
		}
	}

	/******************************************************************************
	 * Method 'storedTableCount'
	 *  
	 * Returns how many stored tables there are.  Includes the current table if 
	 * it is stored, of course.
	 */
	public int storedTableCount()
	{
		return storedTables.size();
	}

	/**
	 * Snapshot of one table. Its lists are new Vectors holding the same Component objects, so
	 * adding or removing components in the live table does not change it, but values written into
	 * shared cells do. Dates are cloned and strings copied.
	 */
	private class StoredTableEntry
	{
		Vector<Component> storedComponents;
		Vector<String> storedAttributes;
		Vector<Boolean> storedAttributeUpdated;
		boolean storedFlipped;
		String storedDefaultVerb;
		String storedTableCommand;
		String storedTableNodeState;
		Date storedTableDate;
		Date storedLastTableDate;
		Date storedStartTableDate;
		String storedLastNativeTimestamp;
		String storedStartNativeTimestamp;

		public StoredTableEntry()
		{
			update();
		}
		
		/**
		 * Method 'update'
		 * 
		 * Copy the current table into our variables.
		 */
		public void update()
		{
			// Called by the constructor and by updateStoredTable to capture the current table.
			storedComponents = new Vector<Component>(components);
			storedAttributes = new Vector<String>(attributes);
			storedAttributeUpdated = new Vector<Boolean>(attributeUpdated);
			storedFlipped = flipped;
			storedDefaultVerb = new String(defaultVerb);
			storedTableCommand = new String(tableCommand);
			storedTableNodeState = new String(tableNodeState);
			if (tableDate != null)
			{
				storedTableDate = (Date) tableDate.clone();
			}
			else
			{
				storedTableDate = null;
			}
			if (lastTableDate != null)
			{
				storedLastTableDate = (Date) lastTableDate.clone();
			}
			else
			{
				storedLastTableDate = null;
			}
			if (startTableDate != null)
			{
				storedStartTableDate = (Date) startTableDate.clone();
			}
			else
			{
				storedStartTableDate = null;
			}
			if (startNativeTimestamp != null)
			{
				storedStartNativeTimestamp = startNativeTimestamp;
			}
			else
			{
				storedStartNativeTimestamp = null;
			}
		}

		public String toString()
		{
			return storedTableCommand + "" + storedTableNodeState;
		}
	}

	/******************************************************************************
	 * Method 'resetCLITable'
	 * 
	 * Reset the table to the 'empty' condition, so we are ready to start adding
	 * rows in for this command.
	 */
	public void resetCLITable()
	{
		// Clears only console state and per-table flags; components, attributes and stored tables
		// are untouched, and flipped is set false without any event.
		cliHeaderPrinted = false;
		cliTableFinished = false;
		cliTableOverflow = false;
		printingAdditionalRows = false;
		cliHasColumnRemainder = false;
		cliTrimColumnsAllowed = false;
		cliDroppingMinorAttributes = false;
		lastPrintedRow = -1;
		overflowRowCount = 0;
		numberOfCLIColumnsThatFit = 0;
		columnsDropped = 0;
		flipped = false;
		autoAttributeIndex = 0;
		disabledAttributeCount = 0;
		disabledComponentCount = 0;
		overrideTableCommand = null;
		overrideTableComponent = null;
		subcomponents.clear();
		contextCommands.clear();
		startOfNewComponent = false;
	}

	/******************************************************************************
	 * Method 'setCLITerminalWidth'
	 * 
	 * Call this to set the number of characters that will fit on the user's
	 * terminal screen horizontally before wrapping.
	 */
	public void setCLITerminalWidth(int newWidth)
	{
		cliTerminalWidth = newWidth;
	}

	/******************************************************************************
	 * Method 'finishCLITable'
	 *  
	 * Perform cleanup and tidy-up stuff after this table is finished.
	 */
	public void finishCLITable()
	{
		// Order matters: stale entries are removed before ranges are built, so summaries use only
		// values from the latest fetch, and the save comes last so the file holds the finished
		// table. summarizeTable itself stores the unsummarized table first.
		cliTableFinished = true;
		deleteNotUpdated();
		if (summaryAllowed)
		{
			summarizeTable();
		}
		else
		{
			tableSummarized = false;
		}

		// If a save-mode is in effect, save the table now that it is finished.
		//
		if (saveWhenFinished == true)
		{
			saveTable();
		}
	}

	/******************************************************************************
	 * Method 'getStatisticLabel'
	 * 
	 * Return a string describing the mode the table is in.
	 */
	public String getStatisticLabel()
	{
		// The 'since' part prefers the node's own startNativeTimestamp over the local start date;
		// the minimum-rate label uses only the local date, the plain rate label has no 'since',
		// and the 1-step change uses the previous timestamp, omitted when that timestamp is empty.
		// A conversion factor other than 1 is appended.
		String modeString = "";

		switch (statisticMode)
		{
			case statCurrent:
				modeString = "Current Value";
				break;
			case statAvg:
				modeString = "Average Value";
				if (startNativeTimestamp != null)
				{
					modeString += " since " + startNativeTimestamp;
				}
				else if (startTableDate != null)
				{
					modeString += " since " + new SimpleDateFormat("MMM dd/yy HH:mm:ss").format(startTableDate);
				}
				break;
			case statMax:
				modeString = "Maximum Value";
				if (startNativeTimestamp != null)
				{
					modeString += " since " + startNativeTimestamp;
				}
				else if (startTableDate != null)
				{
					modeString += " since " + new SimpleDateFormat("MMM dd/yy HH:mm:ss").format(startTableDate);
				}
				break;
			case statMaxrate:
				modeString = "Maximum Rate per Second";
				if (startNativeTimestamp != null)
				{
					modeString += " since " + startNativeTimestamp;
				}
				else if (startTableDate != null)
				{
					modeString += " since " + new SimpleDateFormat("MMM dd/yy HH:mm:ss").format(startTableDate);
				}
				break;
			case statMin:
				modeString = "Minimum Value";
				if (startNativeTimestamp != null)
				{
					modeString += " since " + startNativeTimestamp;
				}
				else if (startTableDate != null)
				{
					modeString += " since " + new SimpleDateFormat("MMM dd/yy HH:mm:ss").format(startTableDate);
				}
				break;
			case statMinrate:
				modeString = "Minimum Rate per Second";
				if (startTableDate != null)
				{
					modeString += " since " + new SimpleDateFormat("MMM dd/yy HH:mm:ss").format(startTableDate);
				}
				break;
			case statRate:
				modeString = "Rate per Second";
				break;
			case statChange:
				modeString = "Total Change";
				if (startNativeTimestamp != null)
				{
					modeString += " since " + startNativeTimestamp;
				}
				else if (startTableDate != null)
				{
					modeString += " since " + new SimpleDateFormat("MMM dd/yy HH:mm:ss").format(startTableDate);
				}
				break;
			case statAvgrate:
				modeString = "Average Rate per Second";
				if (startNativeTimestamp != null)
				{
					modeString += " since " + startNativeTimestamp;
				}
				else if (startTableDate != null)
				{
					modeString += " since " + new SimpleDateFormat("MMM dd/yy HH:mm:ss").format(startTableDate);
				}
				break;
			case statChange1:
				modeString = "1-Step Change";
				if (lastNativeTimestamp != null)
				{
					if (lastNativeTimestamp.length() > 0)
					{
						modeString += " since " + lastNativeTimestamp;
					}
				}
				else if (lastTableDate != null)
				{
					modeString += " since " + new SimpleDateFormat("MMM dd/yy HH:mm:ss").format(lastTableDate);
				}
				break;
		}
		if (conversionFactor != 1.0f)
		{
			modeString += ", multiplied by " + conversionFactor;
		}
		return modeString;
	}

	
	/******************************************************************************
	 * Method 'isMinorAttribute'
	 * 
	 * Returns 'true' if we are to consider this a "minor" attribute that can be
	 * discarded if we have limited screen space.
	 */
	private boolean isMinorAttribute(String attribute)
	{
		// Matches ten fixed attribute names, ignoring case; calculateCLIColumns hides these when a
		// flipped table is still too wide.
		if ((attribute.compareToIgnoreCase("usageState") == 0)
				|| (attribute.compareToIgnoreCase("availabilityStatus") == 0)
				|| (attribute.compareToIgnoreCase("proceduralStatus") == 0)
				|| (attribute.compareToIgnoreCase("selfTestFault") == 0)
				|| (attribute.compareToIgnoreCase("controlStatus") == 0)
				|| (attribute.compareToIgnoreCase("alarmStatus") == 0)
				|| (attribute.compareToIgnoreCase("standbyStatus") == 0)
				|| (attribute.compareToIgnoreCase("unknownStatus") == 0)
				|| (attribute.compareToIgnoreCase("sparingConnectionStatus") == 0)
				|| (attribute.compareToIgnoreCase("snmpOperStatus") == 0))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/******************************************************************************
	 * Method 'getLeftHeaderWidth'
	 * 
	 * Returns the number of characters across that we reserve for the left row
	 * header for the table.
	 * 
	 */
	private int getLeftHeaderWidth()
	{
		// Width of the widest row identifier: digits of the row count when unflipped, as 120 rows
		// need 3, and letters when flipped, as 28 rows end at 'AB' and need 2.
		if (flipped == false)
		{
			return ("" + getRowCount()).length();
		}
		else
		{
			return getIdentifierLetters(getRowCount()).length();
		}
	}

	/******************************************************************************
	 * Method 'calculateCLIColumns'
	 * 
	 * Runs through the table and determines how wide each column needs to be for
	 * the CLI.  Also tells how many columns will fit in the current terminal
	 * window size.
	 */
	public void calculateCLIColumns()
	{
		// Measures each column at its widest cell plus one space. If the total passes
		// cliTerminalWidth, the columns are sized again in two passes, each no narrower than its
		// longest unbreakable word. If that is still too wide, an unflipped table flips, or
		// switches to plain list mode when allowed, and a flipped table then drops minor
		// attributes; each step calls this method again, and the flag set before each call stops
		// the recursion.
		int widestCell = 0;
		int leftHeaderWidth = getLeftHeaderWidth();

		// Row identifiers get at least 3 characters.
		if (leftHeaderWidth < 3)
		{
			leftHeaderWidth = 3;
		}
		plainListMode = false;
		numberOfCLIColumnsThatFit = getColumnCount();
		cliColumnWidth.clear();
		cliColumnDropped.clear();
		
		// Fixed part of each line: widest row name, one space and the identifier area.
		int totalWidth = getWidestCLIRowName() + 1 + leftHeaderWidth;
		
		for (int col = 0; col < getColumnCount(); col++)
		{
			widestCell = getWidestCLICell(col) + 1;
			totalWidth += widestCell;
			cliColumnWidth.add(new Integer(widestCell));
			cliColumnDropped.add(new Boolean(false));
		}
		if (totalWidth > cliTerminalWidth)
		{
			int totalCompressedWidth = 0;
			int estimatedNumberOfCLIColumnsThatFit = 0;
			int estimatedColumnsDropped = 0;
			
			/*
			 * We used up the entire screen, and we need to see even more.  First 
			 * calculate how many columns will fit.  This will tell us the screen
			 * width divided equally among all columns.
			 */
			for (int pass = 0; pass < 2; pass++)
			{
				// Pass 0 shares the free width equally among all columns: 80 terminal columns less
				// a 12-character row name, 1 space and 3 for identifiers leave 64, or 8 each for 8
				// columns. Pass 1 shares it among the columns pass 0 found to fit, less the
				// dropped ones, which gives wider columns.
				totalCompressedWidth = getWidestCLIRowName() + 1 + leftHeaderWidth;
				cliColumnWidth.clear();
				cliColumnDropped.clear();
				
				columnsDropped = 0;
				numberOfCLIColumnsThatFit = 0;
				
				for (int col = 0; col < getColumnCount(); col++)
				{
					boolean notDropped = true;
					
					// When minor attributes are being dropped, notDropped records whether this
					// column survives; a dropped column gets width 0 and the dropped flag.
					if (cliDroppingMinorAttributes == false || (cliDroppingMinorAttributes &&
							(notDropped = !isMinorAttribute(getAttribute(col)))))
					{
						int tempColumnWidth;
						
						/*
						 * For the first pass, divide by the total number of columns.  After
						 * that, use the first estimate to determine the greater number of
						 * column dividers.
						 */
						if (pass == 0)
						{
							tempColumnWidth = (cliTerminalWidth - getWidestCLIRowName() - 1 - leftHeaderWidth) / getColumnCount();
						}
						else
						{
							if (estimatedNumberOfCLIColumnsThatFit != estimatedColumnsDropped)
							{
								tempColumnWidth  = (cliTerminalWidth - getWidestCLIRowName() - 1 - leftHeaderWidth) / 
										(estimatedNumberOfCLIColumnsThatFit - estimatedColumnsDropped);
							}
							else
							{
								tempColumnWidth  = cliTerminalWidth - getWidestCLIRowName() - 1 - leftHeaderWidth;
							}
						}
						widestCell = getWidestCompressedCLICell(col) + 1;
						// A column is never narrower than its longest word plus one, so a long
						// word can push the total past the terminal.
						if (tempColumnWidth < widestCell)
						{
							tempColumnWidth = widestCell;
						}
						totalCompressedWidth += tempColumnWidth;
						cliColumnWidth.add(new Integer(tempColumnWidth));
						cliColumnDropped.add(new Boolean(false));
					}
					if (notDropped == false)
					{
						cliColumnDropped.add(new Boolean(true));
						cliColumnWidth.add(new Integer(0));
					}
					// Because the running total only grows, this counts the leading columns that
					// fit; a dropped column adds nothing and counts as fitting.
					if (totalCompressedWidth <= cliTerminalWidth)
					{
						numberOfCLIColumnsThatFit++;
						if (notDropped == false)
						{
							columnsDropped++;
						}
					}
				}
				if (pass == 0)
				{
					estimatedNumberOfCLIColumnsThatFit = numberOfCLIColumnsThatFit;
					estimatedColumnsDropped = columnsDropped;
				}
			}
			if (isFlipped() == false)
			{
				if (plainListModeAllowed == false)
				{
					/*
					 * Flip the view so that there will be fewer columns.
					 */
					if (totalCompressedWidth > cliTerminalWidth)
					{
						// Flipping turns many components into rows; trimming is then allowed so
						// printing stops at the columns that fit.
						setFlipped(true);
						cliTrimColumnsAllowed = true;
						calculateCLIColumns();
					}
				}
				else
				{
					// Plain list mode prints values line by line and needs no columns.
					plainListMode = true;
				}
			}
			else
			{
				if ((plainListMode == false) && (cliDroppingMinorAttributes == false))
				{
					/*
					 * Turn off columns that are usually not that exciting.
					 */
					cliDroppingMinorAttributes = true;
					calculateCLIColumns();
				}
			}
		}
	}

	public void setConversionFactor(float newFactor)
	{
		conversionFactor = newFactor;
	}

	public void setTableTitle(String newTitle)
	{
		if (newTitle != null)
		{
			tableTitle = new String(newTitle);
		}
		else
		{
			tableTitle = null;
		}
	}

	/**
	 * Compare modes for compareAttributes: show every attribute, only those that differ between
	 * components, or only those equal in all.
	 */
	public static final int SHOW_ALL = 0;
	public static final int SHOW_DIFFERENT = 1;
	public static final int SHOW_SAME = 2;

	/**
	 * Method 'compareAttributes'
	 * 
	 * Check each attribute for equality across all components, and turn
	 * attributes off according to the compare mode.
	 */
	public String compareAttributes()
	{
		// Compares each attribute's rendered text, in the current statistic mode, between the
		// first component and each other one, so the table needs at least one component.
		// Attributes the mode rejects are hidden by disableAttribute, which moves them to the end,
		// so the index steps back to look at the attribute now in that place and the loop bound
		// shrinks. The returned text explains the outcome and is printed in the header.
		int attrib;
		boolean identical;
		String returnString = "";
		int comp;
		int attributeCount = attributes.size();
		int componentCount = components.size();
		TableValue firstAttributeValue;
		TableValue value;

		for (attrib = 0; attrib < attributeCount; attrib++)
		{
			identical = true;
			firstAttributeValue = components.get(0).getAttributeValue(attrib);
			// Clearing lastValue stops change highlighting for the cells being compared.
			firstAttributeValue.lastValue = null;
			for (comp = 1; identical && (comp < componentCount); comp++)
			{
				value = components.get(comp).getAttributeValue(attrib);
				value.lastValue = null;
				if (value.toString().compareTo(firstAttributeValue.toString()) != 0)
				{
					identical = false;
				}
			}
			if (((identical == true) && (compareMode == SHOW_DIFFERENT)) ||
					((identical == false) && (compareMode == SHOW_SAME)))
			{
				disableAttribute(attrib);
				attributeCount--;
				attrib--;
			}
		}
		// With one or no visible component there is nothing to compare; a single summarized
		// component means the whole range was identical.
		if (getComponentCount() <= 1)
		{
			if ((getComponentCount() == 1) && ((components.get(0)).isSummarized()))
			{
				if (compareMode == SHOW_DIFFERENT)
				{
					/*
					 * Everything in the range is now identical.
					 */
					returnString += "All components in the ramge are identical." + lineSep;
				}
			}
			else
			{
				returnString += "Nothing to compare." + lineSep;
			}
			return returnString;
		}
		if (compareMode == SHOW_DIFFERENT)
		{
			// The message depends on whether all, some or none of the attributes were hidden.
			if (disabledAttributeCount == attributes.size())
			{
				returnString += "No attributes are different." + lineSep;
				return returnString;
			}
			else if (disabledAttributeCount > 0)
			{
				returnString += "Showing only attributes that have differing values." + lineSep;
			}
			else
			{
				returnString += "All attributes are different." + lineSep;
			}
		}

		if (compareMode == SHOW_SAME)
		{
			if (disabledAttributeCount == attributes.size())
			{
				returnString += "No attributes are the same." + lineSep;
				return returnString;
			}
			else if (disabledAttributeCount > 0)
			{
				returnString += "Showing only attributes that have identical values." + lineSep;
			}
			else
			{
				returnString += "All attributes are the same." + lineSep;
			}
		}

		return returnString;
	}

	/**
	 * Removes, rather than hides, every component with no cell whose rendered text the find
	 * pattern matches in full. Only the live list changes; stored snapshots keep their own lists.
	 * An empty result adds a not-found message quoting the pattern.
	 */
	public String applyFindFilter()
	{
		int comp;
		int attributeCount;
		int componentCount;
		String returnString = "";
		int attrib;
		TableValue value;
		boolean found;

		if (findPattern != null)
		{
			attributeCount = attributes.size();
			componentCount = components.size();
	
			for (comp = 0; comp < componentCount; comp++)
			{
				found = false;
				for (attrib = 0; (attrib < attributeCount) && (found == false); attrib++)
				{
					value = components.get(comp).getAttributeValue(attrib);
					if (findPattern.matcher(value.toString()).matches())
					{
						found = true;
					}
				}
				if (found == false)
				{
					components.removeElementAt(comp);
					comp--;
					componentCount--;
				}
			}
	
			if (getComponentCount() == 0)
			{
				returnString += "Search string '" + findPattern.pattern() + "' not found." + lineSep;
			}
		}
		return returnString;
	}

	/******************************************************************************
	 * Method 'disableAttribute'
	 * 
	 * Turn off the specified attribute.
	 */
	protected void disableAttribute(int index)
	{
		// Hiding works by position: the name and each component's cell move to the end and the
		// counter grows, so the visible counts stop before them.
		disabledAttributeCount++;
		String attributeName = attributes.get(index);
		
		attributes.removeElementAt(index);
		attributes.add(attributeName);
		for (int compIndex = 0; compIndex < components.size(); compIndex++)
		{
			(components.get(compIndex)).moveAttributeToEnd(index);
		}
	}

	/******************************************************************************
	 * Method 'disableComponent'
	 * 
	 * Turn off the specified component
	 */
	protected void disableComponent(int index)
	{
		(components.get(index)).setEnabled(false);
	}

	/**
	 * Returns the text after the index-th slash up to the next space or the end, or null when
	 * there are fewer slashes. The search starts after position 0, so a leading slash is not
	 * counted. For 'a/1 b/2', index 1 gives '1' and index 2 gives '2'; for 'x/1/2', index 1 gives
	 * '1/2' because only a space ends an instance.
	 */
	public String getInstance(String s, int index)
	{
		int instanceIndex = 0;
		int slashPosition = 0;

		while ((slashPosition = s.indexOf('/', slashPosition + 1)) != -1)
		{
			instanceIndex++;
			if (instanceIndex == index)
			{
				if (s.indexOf(' ', slashPosition) != -1)
				{
					return s.substring(slashPosition + 1, s.indexOf(' ', slashPosition));
				}
				else
				{
					return s.substring(slashPosition + 1);
				}
			}
		}
		return null;
	}

	/******************************************************************************
	 * Method 'buildRangeString'
	 * 
	 * Build a range string from a component name, such as 'RadioA/1/2-4'.  The
	 * '-to' part is inserted after the instance number that follows the
	 * 'instanceIndex'th slash; if there is no such instance, it is appended.
	 */
	public String buildRangeString(String from, int to, int instanceIndex)
	{
		// For 'a/1 b/2 c' with to 4 and instanceIndex 2, the second slash is found and '-4' goes
		// before the following space, giving 'a/1 b/2-4 c'.
		int searchIndex = 0;
		int slashPosition = 0;

		while ((slashPosition = from.indexOf('/', slashPosition + 1)) != -1)
		{
			searchIndex++;
			if (searchIndex == instanceIndex)
			{
				if (from.indexOf(' ', slashPosition) != -1)
				{
					return from.substring(0, from.indexOf(' ', slashPosition)) + '-' + to + from.substring(from.indexOf(' ', slashPosition));
				}
				else
				{
					return from + '-' + to;
				}
			}
		}
		return from + '-' + to;
	}

	/******************************************************************************
	 * Method 'checkForConsecutives'
	 * 
	 * Check two strings to see if all numbers in the strings are the same, except
	 * the one that is different shows that one is an instance number and the other
	 * is one greater.  If we should not summarize the strings with a 'range'
	 * identifier, then return -1.  Only one set of consecutive instance numbers is
	 * allowed.
	 */
	public int checkForConsecutives(String s1, String s2)
	{
		// The returned position is one more than the number of the slash holding the consecutive
		// value, because instanceIndex is advanced before comparing; callers subtract one. For
		// 'a/1 b/2' and 'a/1 b/3' the first instance is equal and the second goes up by one, so
		// the result is 3.
		String numberString1;
		String numberString2;
		int instanceIndex;
		int returnValue = -1;
		int consecutiveCount = 0;

		if (returnValue == -1)
		{
			instanceIndex = 1;
			numberString1 = "";
			numberString2 = "";

			/*
			 * Names containing periods are never turned into ranges.
			 */
			if ((s1.indexOf('.') != -1) || (s2.indexOf('.') != -1))
			{
				return -1;
			}
			numberString1 = getInstance(s1, instanceIndex);
			numberString2 = getInstance(s2, instanceIndex);
			// Text that is not numeric must match exactly; a number that neither matches nor goes
			// up by one ends the check.
			while ((numberString1 != null) && (numberString2 != null))
			{
				instanceIndex++;

				/*
				 * Do this string comparison in a 'try' block.  If either of the strings
				 * isn't an integer, then the comparison will fail, and that's OK.
				 */
				try
				{
					/*
					 * The numbers will be the same at higher levels until we reach the
					 * instance number.
					 */
					if (Integer.parseInt(numberString2) == (Integer.parseInt(numberString1) + 1))
					{
						// Each consecutive position is counted; more than one makes the pair
						// unusable.
						returnValue = instanceIndex;
						consecutiveCount++;
					}
					else if (Integer.parseInt(numberString1) == Integer.parseInt(numberString2))
					{
						// Equal numbers in this position; keep scanning.
					}
					else
					{
						/*
						 * The number in this digit position is different for sure, 
						 * so there is no chance that these numbers can be turned
						 * into a range.
						 */
						return -1;
					}
				}
				catch (java.lang.NumberFormatException exc)
				{
					/*
					 * One or more of the strings in this position isn't a number.  See
					 * if the strings are identical in this position.
					 */
					if (numberString1.compareTo(numberString2) != 0)
					{
						return -1;
					}
				}
				numberString1 = getInstance(s1, instanceIndex);
				numberString2 = getInstance(s2, instanceIndex);
			}
			// Names with different numbers of instances are never a range.
			if (((numberString1 != null) && (numberString2 == null)) || ((numberString1 == null) && (numberString2 != null)))
			{
				returnValue = -1;
			}
		}
		if (consecutiveCount > 1)
		{
			returnValue = -1;
		}
		return returnValue;
	}

	/******************************************************************************
	 * Method 'compareComponents'
	 * 
	 * Returns an instance of a CompareResult object that indicates whether the
	 * components passed in differ in at most one attribute, and only by
	 * consecutive instance numbers.
	 */
	private CompareResult compareComponents(int comp1, int comp2)
	{
		// Compares the rendered text of every attribute of two components. The first difference
		// must be consecutive instance numbers in the sense of checkForConsecutives, and a second
		// difference fails at once. A failed result keeps its defaults, with identical false and
		// attribute -1, and summarizeTable reads exactly that pair as failure.
		CompareResult result = new CompareResult();
		int consecutiveIndex = -1;
		int consecutiveInstance = -1;
		int attr;
		int attributeCount = getAttributeCount();
		String string1 = "";
		String string2 = "";
		boolean identical = true;

		for (attr = 0; attr < attributeCount; attr++)
		{
			string1 = getTableValue(comp1, attr);
			string2 = getTableValue(comp2, attr);
			if (string1.compareTo(string2) != 0)
			{
				identical = false;
				if (consecutiveIndex != -1)
				{
					/*
					 * More than one attribute differs, so no match.
					 */
					return result;
				}
				consecutiveInstance = checkForConsecutives(string1, string2);
				if (consecutiveInstance == -1)
				{
					/*
					 * The differing values aren't consecutive, so no match.
					 */
					return result;
				}
				consecutiveIndex = attr;
			}
		}
		/*
		 * All attributes are identical, or exactly one differs by a consecutive
		 * instance number.
		 */
		result.setMatchFound(true);
		result.setConsecutiveAttributeInstance(consecutiveInstance);
		result.setIdentical(identical);
		result.setConsecutiveAttribute(consecutiveIndex);
		return result;
	}

	/******************************************************************************
	 * Class CompareResult
	 * 
	 * Holds the results of compareComponents().
	 */
	private class CompareResult
	{
		/**
		 * The defaults describe a failed comparison.
		 */
		private boolean matchFound = false;
		private boolean identical = false;
		private int consecutiveAttribute = -1;
		private int consecutiveAttributeInstance = -1;

		public CompareResult()
		{
		}
		public void setMatchFound(boolean newStatus)
		{
			matchFound = newStatus;
		}
		public void setIdentical(boolean newIdentical)
		{
			identical = newIdentical;
		}
		public void setConsecutiveAttribute(int attrib)
		{
			consecutiveAttribute = attrib;
		}
		public void setConsecutiveAttributeInstance(int index)
		{
			consecutiveAttributeInstance = index;
		}
		public boolean getMatchFound()
		{
			return matchFound;
		}
		public boolean isIdentical()
		{
			return identical;
		}
		public int getConsecutiveAttribute()
		{
			return consecutiveAttribute;
		}
		public int getConsecutiveAttributeInstance()
		{
			return consecutiveAttributeInstance;
		}
	}
	
	/******************************************************************************
	 * Method 'summarizeTable'
	 * 
	 * Search each component name and see if a component name can be used to create
	 * a range.  For example:
	 * 
	 *   Utran Node Cell RadioA/1/2
	 *   Utran Node Cell RadioA/1/3
	 *   Utran Node Cell RadioA/1/4
	 * 
	 * Could be made into
	 * 
	 *   Utran Node Cell RadioA/1/2-4
	 * 
	 * Note that this requires consecutive components to be next to each other
	 * in the table.
	 */
	public boolean summarizeTable()
	{
		int matchInstanceIndex = 0;
		int matchAttributeIndex = -1;
		int lastValidMatchAttributeIndex = -1;
		int matchingAttributeInstanceIndex = -1;
		boolean rangeFound = false;
		int startIndex = -1;
		int endIndex = 0;
		int baseIndex;
		Component baseComponent;
		int checkIndex;
		int previousIndex;
		String baseNode;
		String checkNode;
		boolean rangeDone;
		CompareResult compareResult;
		int lastMatchInstanceIndex = -2;

		/*
		 * If this table isn't currently saved, then save it now.
		 */
		addStoredTable();

		// Components are copied before any is renamed or disabled, so the Component objects held
		// by the stored snapshot keep their original names; the cells themselves are still shared.
		Vector<Component> newComponents = new Vector<Component>();
		for (int newcomp = 0; newcomp < getComponentCount(); newcomp++)
		{
			newComponents.add(new DisplayTableModel.Component(components.get(newcomp)));
		}
		components = newComponents;
		tableSummarized = false;
		summarizedComponentCount = 0;
		// Each enabled component in turn serves as the base of a possible range.
		for (int comp = 1; comp < getComponentCount(); comp++)
		{
			if ((components.get(comp - 1)).isEnabled() == false)
			{
				// This component was already part of a range, so skip to the next.
				continue;
			}
			checkIndex = comp;
			baseIndex = checkIndex - 1;
			previousIndex = checkIndex - 1;
			baseNode = getNodeName(previousIndex);
			checkNode = getNodeName(checkIndex);
			rangeFound = false;
			rangeDone = false;
			lastMatchInstanceIndex = -2;
			startIndex = -1;
			
			// Clear out the variables from the last run.
			// 
			endIndex = 0;
			matchAttributeIndex = -1;
			lastValidMatchAttributeIndex = -1;
			matchingAttributeInstanceIndex = -1;
			startIndex = -1;

			// Extends the range one component at a time: the next component with the same node
			// name is found, its name must be consecutive with the previous member at the same
			// instance position as earlier steps, and its attributes must agree apart from at most
			// one consecutive attribute. Components of other nodes in between are skipped over.
			while (!rangeDone)
			{
				checkNode = getNodeName(checkIndex);
				/*
				 * Start at the base index and search for as many components as we can
				 * after the last match.
				 */
				while ((checkIndex < getComponentCount()) && (baseNode.compareTo(checkNode) != 0))
				{
					checkIndex++;
					if (checkIndex < getComponentCount())
					{
						checkNode = getNodeName(checkIndex);
					}
				}
				if (checkIndex >= getComponentCount())
				{
					rangeDone = true;
				}
				if ((rangeDone == false) && (baseNode.compareTo(checkNode) == 0))
				{
					/*
					 * Since base and component names match, we might have found a match.
					 * Let's give each node name a number and see if that number can be incremented.
					 */
					matchInstanceIndex = checkForConsecutives((components.get(previousIndex)).toString(), (components.get(checkIndex)).toString());
					// lastMatchInstanceIndex -2 means no step of this range has matched yet, so
					// any position is accepted first.
					if ((matchInstanceIndex != -1) && ((matchInstanceIndex == lastMatchInstanceIndex) || (lastMatchInstanceIndex == -2)))
					{
						compareResult = compareComponents(previousIndex, checkIndex);
						// matchAttributeIndex will be -1 if there was no differing attribute
						// to make this range out of.  In this case, all attribute values are
						// equal.
						matchAttributeIndex = compareResult.getConsecutiveAttribute();
						if ((matchAttributeIndex == -1) && (compareResult.isIdentical() == false))
						{
							/*
							 * The range can't be made larger, so mark the end of this range
							 * and find or try to find others.
							 */
							rangeDone = true;
						}
						else
						{
							if (matchAttributeIndex != -1)
							{
								matchingAttributeInstanceIndex = compareResult.getConsecutiveAttributeInstance();
								lastValidMatchAttributeIndex = matchAttributeIndex;
							}
							lastMatchInstanceIndex = matchInstanceIndex;
							// endIndex is the instance number of the newest member, read from the
							// instance before the returned position; startIndex is set once, to
							// one less than the first match. For 'a/1 b/2', 'a/1 b/3', 'a/1 b/4'
							// this gives start 2 and end 4.
							endIndex = Integer.parseInt(getInstance((components.get(checkIndex)).toString(), matchInstanceIndex - 1));
							if (startIndex == -1)
							{
								startIndex = endIndex - 1;
							}
							// Members are disabled rather than removed here, so indexes stay
							// stable while scanning; they are removed below.
							disableComponent(checkIndex);
							previousIndex = checkIndex;
							rangeFound = true;
						}
					}
					else
					{
						/*
						 * The range can't be made larger, so mark the end of this range
						 * and find or try to find others.
						 */
						rangeDone = true;
					}
				}
				else
				{
					/*
					 * The range can't be made larger, so mark the end of this range
					 * and find or try to find others.
					 */
					rangeDone = true;
				}
				checkIndex++;
			}
			if (rangeFound == true)
			{
				tableSummarized = true;
				// Adds the number of components hidden by this range, 4 - 2 = 2 in the example, to
				// the footer count.
				summarizedComponentCount += endIndex - startIndex;
				baseComponent = (components.get(baseIndex));
				baseComponent.setSummarized(true);
				// The base takes the range name, 'a/1 b/2-4' in the example.
				baseComponent.setName(buildRangeString(baseComponent.toString(), endIndex, lastMatchInstanceIndex - 1));
				// If one attribute differed consecutively, its text becomes a range as well,
				// ending at the last member's instance; an instance that is not an integer leaves
				// the text as it was.
				if (lastValidMatchAttributeIndex >= 0)
				{
					/*
					 * If we changed an attribute, then update it to show a range as well.
					 */
					try
					{
						baseComponent.setAttributeValue(buildRangeString(baseComponent.getAttributeValue(lastValidMatchAttributeIndex).toString(),
									Integer.parseInt(getInstance((components.get(previousIndex)).getAttributeValue(lastValidMatchAttributeIndex).toString(),
									matchingAttributeInstanceIndex - 1)), matchingAttributeInstanceIndex - 1), lastValidMatchAttributeIndex);
						baseComponent.setAttributeNotHighlighted(lastValidMatchAttributeIndex);
					}
					catch (java.lang.NumberFormatException exc)
					{
					}
				}
				// Deletes the disabled members between the base and the scan position, moving the
				// scan position back with each deletion.
				for (int i = baseIndex + 1; (i < checkIndex) && (i < components.size()); i++)
				{
					if ((components.get(i)).isEnabled() == false)
					{
						components.removeElementAt(i);
						i--;
						checkIndex--;
					}
				}
				// The new shape is laid out again from an unflipped start, with column trimming
				// and minor-attribute dropping reset before calculateCLIColumns.
				setFlipped(false);
				cliTrimColumnsAllowed = false;
				cliDroppingMinorAttributes = false;
				calculateCLIColumns();
				_fireTableStructureChanged();
			}
		}
		return tableSummarized;
	}

	/*
	 * Control sequences used in the strings below (0x04 followed by a code):
	 * 
	 *   0x04 0x01 - end of special formatting
	 *   0x04 0x02 - highlighted value
	 *   0x04 0x03 - hyperlink
	 *   0x04 0x04 - node response header
	 *   0x04 0x05 - graph color: graph id, red, green, blue
	 */
	/******************************************************************************
	 * Method 'getCLITableString'
	 * 
	 * Returns a string suitable for user display at the console for a text table.
	 * The string also contains some special characters that the text console 
	 * display code will use to know where to highlight some text.
	 */
	public String getCLITableString(boolean context, boolean ignoreLastRow) throws TableException
	{
		int i;
		int tempWidth;
		int maxrow;
		int col;
		boolean rowNamePrinted;
		int row;
		StringBuffer returnString = new StringBuffer();
		String filterResult = "";

		// Compare filtering runs only once the table is finished and a compare mode is set.
		if ((cliTableFinished == true) && (compareMode != SHOW_ALL))
		{
			filterResult = compareAttributes();
		}
		// Column layout is recomputed on every call and may flip the table or turn on plain list
		// mode.
		calculateCLIColumns();
		
		// One more than the identifier width, to make room for the '|' after the identifier.
		int leftHeaderWidth = getLeftHeaderWidth() + 1;
		
		if (leftHeaderWidth < 3)
		{
			leftHeaderWidth = 3;
		}
		
		// Nothing is printed until the table is finished or extra rows are being printed.
		if (printingAdditionalRows || (cliTableFinished == true))
		{
			int maxcol;

			if (findPattern != null)
			{
				// See if we find the pattern.
				filterResult += applyFindFilter();
			}

			// Tabular output; the list-mode branch below writes bare values.
			if (plainListMode == false)
			{
				maxrow = this.getRowCount();
				// ignoreLastRow leaves the last row unprinted so a later call can print it.
				if (ignoreLastRow == true)
				{
					maxrow--;
				}
				maxcol = this.getColumnCount();
				if (cliTrimColumnsAllowed == true)
				{
					maxcol = numberOfCLIColumnsThatFit;
				}
				// When compare or find filtering left nothing to show, only the filter's message
				// is returned.
				if ((maxcol == 0) || (maxrow == 0))
				{
					if ((compareMode != SHOW_ALL) || (findPattern != null))
					{
						return filterResult;
					}
				}
				cliColumnPrintIndex.clear();
				for (col = 0; col < maxcol; col++)
				{
					cliColumnPrintIndex.add(new Integer(0));
				}
				// Title, notices, context line and column headers are printed once per table.
				if (cliHeaderPrinted == false)
				{
					cliHeaderPrinted = true;
					
					if (tableTitle != null)
					{
						returnString.append(tableTitle);
						returnString.append(lineSep);						
					}
					
					returnString.append(filterResult);
					
					// Put the statistic mode in the header so folks will know what's up.
					if ((statisticMode != statCurrent) || (conversionFactor != 1.0f))
					{
						returnString.append(getStatisticLabel());
						returnString.append(lineSep);
					}
					// The hidden-columns notice appears when trimming cut off columns or minor
					// attributes were dropped.
					if ((cliTrimColumnsAllowed && (maxcol < getColumnCount())) || (columnsDropped > 0))
					{
						returnString.append("Some columns are hidden.  Widen your window");
						if (compareMode == SHOW_ALL)
						{
							returnString.append(", or use -notab");
						}
						returnString.append("." + lineSep);
					}
					if (findPattern != null)
					{
						if ((findPattern.flags() & Pattern.CASE_INSENSITIVE) != 0)
						{
							if (findPattern.pattern().length() < 12)
								returnString.append("Showing only components with attributes equal to '" + findPattern.pattern() + "'." + lineSep);
							else
								returnString.append("Showing only components with attributes equal to the specified string." + lineSep);

						}
						else
						{
							if (findPattern.pattern().length() < 12)
								returnString.append("Showing only components containing '" + findPattern.pattern() + "'." + lineSep);
							else
								returnString.append("Showing only components containing the specified text." + lineSep);
						}
					}
					if ((tableSummarized) && (findPattern == null))
					{
						returnString.append("Identical components are summarized with ranges.  Use -nosum to see all." + lineSep);
					}
					String command = null;
					String parent = getParentCommand();
	
					/*
					 * Each hyperlink in the context line is opened with 0x04 0x03 and
					 * closed with 0x04 0x01.
					 */
					if (context && ((subcomponents.size() > 0) || (parent != null)))
					{
						// '.' maps to this table's component command and '..' to the parent, so
						// getContextAction can resolve them later; these entries are added each
						// time the header is printed.
						returnString.append("Context: ");
						contextCommands.add(new ContextCommand(".", this.getComponentCommand()));
						if (parent != null)
						{
							returnString.append('\004');
							returnString.append('\003');
							returnString.append("<autorun href=\"" + parent + "\">");
							returnString.append("");
							contextCommands.add(new ContextCommand("..", parent));
						}
						if ((isList() == false) && (isProv() == false))
						{
							command = tableCommand.trim();
							if (command.indexOf(' ') != -1)
							{
								command = this.getCommandAfterOptions();
								if ((tableNodeState != null) && (tableNodeState.indexOf("PROV)") != -1))
								{
									command = "" + command;
								}
								else
								{
									command = "" + command;
								}
								returnString.append('\004');
								returnString.append('\003');
								returnString.append("<autorun href=\"" + command + "\">");
								returnString.append("");
								contextCommands.add(new ContextCommand("-prov", command));
								command = this.getCommandAfterOptions();
							}
						}
						if ((isList() == false) && (isProv() == true))
						{
							command = this.getCommandAfterOptions().trim();
							if ((tableNodeState != null) && (tableNodeState.indexOf("PROV)") == -1))
							{
								command = "" + command;
							}
							else
							{
								command = "" + command;
							}
							returnString.append('\004');
							returnString.append('\003');
							returnString.append("<autorun href=\"" + command + "\">");
							returnString.append("");
							contextCommands.add(new ContextCommand("-oper", command));
						}
						// Each subcomponent becomes a link prefixed by the component command;
						// names with '*' use the command without its first word.
						for (i = 0; i < subcomponents.size(); i++)
						{
							command = getComponentCommand();
							if (command != null)
							{
								command = command.trim();
								returnString.append('\004');
								returnString.append('\003');
								if ((subcomponents.get(i)).indexOf('*') == -1)
								{
									returnString.append("<autorun prefix=\"" + command + "\">");
									contextCommands.add(new ContextCommand(subcomponents.get(i), command + ' ' + subcomponents.get(i)));
								}
								else
								{
									if (command.indexOf(' ') != -1)
									{
										command = "" + command.substring(command.indexOf(' ')).trim();
									}
									returnString.append("<autorun prefix=\"" + command + "\">");
									contextCommands.add(new ContextCommand(subcomponents.get(i), command + ' ' + subcomponents.get(i)));
								}
								returnString.append(subcomponents.get(i));
								returnString.append('\004');
								returnString.append('\001');
								if (i < subcomponents.size() - 1)
									returnString.append(" ");
							}
						}
						returnString.append(lineSep);
					}
					// The rule lines are built now from the column widths found above.
					buildHeaderLine();
					if (maxrow > 0)
					{
						returnString.append(headerLine);
					}
					tempWidth = getWidestCLIRowName() + 1;
					cliHasColumnRemainder = true;

					if (maxrow > 0)
					{
						// Column names go through getColumnLine, which wraps long names; this loop
						// writes header lines until no column has text left.
						while (cliHasColumnRemainder)
						{
							cliHasColumnRemainder = false;
							returnString.append("          ".substring(0, leftHeaderWidth - 1));
							returnString.append("|");
							tempWidth = getWidestCLIRowName() + 1;
							for (i = 0; i < tempWidth; i++)
							{
								returnString.append(' ');
							}
							for (col = 0; col < maxcol; col++)
							{
								if ((cliColumnDropped.get(col)).booleanValue() == false)
								{
									returnString.append(getColumnLine(col, getColumnName(col)));
								}
							}
							returnString.append(lineSep);
						}
						returnString.append(headerLineWithIdentifiers);
					}
				}
				// Starts after the last printed row, so repeated calls print only rows added
				// since.
				for (row = lastPrintedRow + 1; row < maxrow; row++)
				{
					lastPrintedRow = row;
					cliHasColumnRemainder = true;
					cliColumnPrintIndex.clear();
					for (col = 0; col < maxcol; col++)
					{
						cliColumnPrintIndex.add(new Integer(0));
					}
					rowNamePrinted = false;
					String rowidString = "  |";

					while (cliHasColumnRemainder)
					{
						cliHasColumnRemainder = false;
						if (rowNamePrinted == false)
						{
							// Row identifiers are right-aligned in leftHeaderWidth characters by
							// padding and taking the tail: with width 4, row 7 gives '  7|'. They
							// are numbers when unflipped and letters when flipped, shifted by
							// overflowRowCount.
							if (flipped == false)
							{
								rowidString = "          " + ((row + 1 + overflowRowCount) + "|");
								returnString.append(rowidString.substring(rowidString.length() - leftHeaderWidth));
							}
							else
							{
								rowidString = "          " + ((getIdentifierLetters(row + 1 + overflowRowCount)) + "|");
								returnString.append(rowidString.substring(rowidString.length() - leftHeaderWidth));
							}
							returnString.append(this.getRowName(row));
							rowNamePrinted = true;
							tempWidth = getWidestCLIRowName() - getRowName(row).length();
						}
						else
						{
							// Continuation lines of a wrapped row have a blank identifier area
							// ending in '|'.
							returnString.append("          |".substring(11 - leftHeaderWidth));
							tempWidth = getWidestCLIRowName();
						}
						for (i = 0; i < (tempWidth + 1); i++)
						{
							returnString.append(' ');
						}
						for (col = 0; col < maxcol; col++)
						{
							if ((cliColumnDropped.get(col)).booleanValue() == false)
							{
								TableValue cellValue = (TableValue) getValueAt(row, col);
								
								// A cell can open a highlight, a hyperlink and a graph-color
								// sequence before its text; one end marker after the text closes
								// them.
								if (cellValue.highlighted)
								{
									returnString.append('\004');
									returnString.append('\002');
								}
								if (cellValue.hyperlink)
								{
									returnString.append('\004');
									returnString.append('\003');
									String verb;
									if (cellValue.toString().indexOf('*') == -1)
									{
										verb = "";
									}
									else
									{
										verb = "";
									}
									if (isProv() && (tableNodeState.indexOf("PROV)") == -1))
									{
										verb = verb + "";
									}
									if ((isProv() == false) && (tableNodeState.indexOf("PROV)") != -1))
									{
										verb = verb + "";
									}
									// Hyperlink.buildDescriptor turns the cell text and verb into
									// the link description that follows the 0x04 0x03 pair.
									String descriptor = Hyperlink.buildDescriptor(cellValue.toString(), verb, true);
									returnString.append(descriptor);
								}
								if ((cellValue.graphColor != null) && (coloringEnabled == true))
								{
									returnString.append('\004');
									returnString.append('\005');
									// The identifier and the three color components are each
									// written as a single character.
									returnString.append((char) cellValue.graphId);
									returnString.append((char) cellValue.graphColor.getRed());
									returnString.append((char) cellValue.graphColor.getGreen());
									returnString.append((char) cellValue.graphColor.getBlue());
								}
								returnString.append(getColumnLine(col, cellValue.toString()));
								if (cellValue.hyperlink || cellValue.highlighted || (cellValue.graphColor != null))
								{
									returnString.append('\004');
									returnString.append('\001');
								}
							}
						}
						returnString.append(lineSep);
					}
				}

				// Closing rule, then a status line: the component count on the left when there is
				// more than one component and it fits, and the date right-aligned.
				if ((cliTableFinished == true) && (maxrow > 0))
				{
					buildHeaderLine();
					returnString.append(headerLine);
					String compCountString = "";
					String dateString = nativeTimestamp;
					if (dateString == null)
					{
						dateString = new SimpleDateFormat("").format(tableDate);
					}
					// The count adds components hidden in ranges and rows removed as overflow, so
					// it reports every component received.
					if ((getComponentCount() + summarizedComponentCount) > 1)
					{
						compCountString = (getComponentCount() + summarizedComponentCount + overflowRowCount) + " components";
					}

					int printIndex = 0;

					if (compCountString.length() < (headerLine.length() - dateString.length() - 2))
					{
						returnString.append(compCountString);
						printIndex = compCountString.length();
					}
					// Pads so the date ends where the rule's text ends, not counting the line
					// separator.
					for (i = printIndex; i < (headerLine.length() - dateString.length() - lineSep.length()); i++)
						returnString.append(' ');
					returnString.append(dateString);
					returnString.append(lineSep);
				}
			}
			else
			{
				/*
				 * This is the list mode.  Just output the attributes that were
				 * sent from the box.
				 */
				int numberOfComponents;
				int numberOfAttributes;
				int j;
				String value;
				String nodename = "";
				Component comp;

				// Plain list output: a node header wrapped in 0x04 0x04 and 0x04 0x01 whenever the
				// node name changes, then each non-empty value on its own line in attribute order.
				numberOfComponents = this.components.size();
				for (i = 0; i < numberOfComponents; i++)
				{
					comp = components.get(i);
					if (comp.nodename.compareTo(nodename) != 0)
					{
						returnString.append('\004');
						returnString.append('\004');
						returnString.append("Response from ");
						returnString.append(comp.nodename);
						returnString.append(":" + lineSep);
						returnString.append('\004');
						returnString.append('\001');
						nodename = comp.nodename;
					}
					numberOfAttributes = this.attributes.size();
					for (j = 0; j < numberOfAttributes; j ++)
					{
						value = comp.getAttributeValue(j).toString();
						if (value.length() > 0)
						{
							returnString.append(value);
							returnString.append(lineSep);
						}
					}
				}
			}
		}
		// Views are refreshed because filtering and layout may have changed the table.
		_fireTableStructureChanged();
		return returnString.toString();
	}

	public String getAdditionalRow()
	{
		// Prints the second-to-last component as a row, the same component removeOverflowRow
		// deletes.
		return getAdditionalRow(components.size() - 2);
	}

	public String getLastAdditionalRow()
	{
		// Prints the last component unless it was already the last row printed, otherwise returns
		// an empty string.
		if (lastPrintedRow != components.size() - 1)
			return getAdditionalRow(components.size() - 1);
		else
			return "";
	}

	public String getAdditionalRow(int row)
	{
		StringBuffer returnString = new StringBuffer();
		int col;
		int tempWidth;
		int i;
		int maxcol;
		boolean rowNamePrinted;

		// Rows here are components, so only a flipped table can print one; unflipped, the result
		// is empty and lastPrintedRow stays as it was.
		if (flipped == false)
		{
			return "";
		}
		else
		{
			maxcol = this.getColumnCount();
			if (cliTrimColumnsAllowed == true)
			{
				maxcol = numberOfCLIColumnsThatFit;
			}

			int leftHeaderWidth = getLeftHeaderWidth();
			
			if (leftHeaderWidth < 3)
			{
				leftHeaderWidth = 3;
			}
			// Same cell layout and markers as the row loop in getCLITableString.
			cliHasColumnRemainder = true;
			cliColumnPrintIndex.clear();
			for (col = 0; col < maxcol; col++)
			{
				cliColumnPrintIndex.add(new Integer(0));
			}
			rowNamePrinted = false;
			String rowidString = "  |";

			while (cliHasColumnRemainder)
			{
				cliHasColumnRemainder = false;
				if (rowNamePrinted == false)
				{
					if (flipped == false)
					{
						rowidString = "          " + ((row + 1 + overflowRowCount) + "|");
						returnString.append(rowidString.substring(rowidString.length() - leftHeaderWidth));
					}
					else
					{
						rowidString = "          " + ((getIdentifierLetters(row + 1 + overflowRowCount)) + "|");
						returnString.append(rowidString.substring(rowidString.length() - leftHeaderWidth));
					}
					returnString.append(this.getRowName(row));
					rowNamePrinted = true;
					tempWidth = getWidestCLIRowName() - getRowName(row).length();
				}
				else
				{
					returnString.append("          |".substring(11 - leftHeaderWidth));
					tempWidth = getWidestCLIRowName();
				}
				for (i = 0; i < (tempWidth + 1); i++)
				{
					returnString.append(' ');
				}
				for (col = 0; col < maxcol; col++)
				{
					if ((cliColumnDropped.get(col)).booleanValue() == false)
					{
						TableValue cellValue = (TableValue) getValueAt(row, col);
						
						if (cellValue.highlighted)
						{
							returnString.append('\004');
							returnString.append('\002');
						}
						if (cellValue.hyperlink)
						{
							returnString.append('\004');
							returnString.append('\003');
							String verb;
							if (cellValue.toString().indexOf('*') == -1)
							{
								verb = "";
							}
							else
							{
								verb = "";
							}
							if (isProv() && (tableNodeState.indexOf("PROV)") == -1))
							{
								verb = verb + "";
							}
							if ((isProv() == false) && (tableNodeState.indexOf("PROV)") != -1))
							{
								verb = verb + "";
							}
							String descriptor = Hyperlink.buildDescriptor(cellValue.toString(), verb, true);
							returnString.append(descriptor);
						}
						if ((cellValue.graphColor != null) && (coloringEnabled == true))
						{
							returnString.append('\004');
							returnString.append('\005');
							returnString.append((char) cellValue.graphId);
							returnString.append((char) cellValue.graphColor.getRed());
							returnString.append((char) cellValue.graphColor.getGreen());
							returnString.append((char) cellValue.graphColor.getBlue());
						}
						returnString.append(getColumnLine(col, cellValue.toString()));
						if (cellValue.hyperlink || cellValue.highlighted || (cellValue.graphColor != null))
						{
							returnString.append('\004');
							returnString.append('\001');
						}
					}
				}
				returnString.append(lineSep);
			}
		}
		// Recorded so getLastAdditionalRow and later calls know what was printed.
		lastPrintedRow = row;
		return returnString.toString();
	}

	public void removeOverflowRow()
	{
		// Delete the second to last row from the array.
		int row = components.size() - 2;
		// The count lets later row identifiers and the footer count continue past the removed
		// rows.
		components.remove(row);
		fireTableRowsDeleted(row, row);
		overflowRowCount++;
	}

	/******************************************************************************
	 * Method 'buildHeaderLine'
	 * 
	 * Build a header line for the table, so we can print this to the screen and make
	 * the columns as wide as they need to be.
	 */
	private void buildHeaderLine()
	{
		// Builds both rule lines from cliColumnWidth and cliColumnDropped, so calculateCLIColumns
		// must have run first. Shown columns get identifiers counted from 1, skipping dropped
		// columns: numbers when flipped and letters when unflipped, the opposite of the row
		// identifiers. An identifier longer than its column runs past it.
		String columnIdentifier;
		int i;
		int characterIndex;
		int tempWidth;
		int col;
		int columnsShown = 0;
		int maxcol;

		headerLineWithIdentifiers = "";
		headerLine = "";
		int leftHeaderWidth = getLeftHeaderWidth();
			
		if (leftHeaderWidth < 3)
		{
			leftHeaderWidth = 3;
		}
		// Identifier area, widest row name and one space, all filled with '='.
		headerLine += "==========".substring(0, leftHeaderWidth - 1);
		headerLine += "|";
		
		tempWidth = getWidestCLIRowName() + 1;
		for (i = 0; i < tempWidth; i++)
			headerLine += ('=');
		headerLineWithIdentifiers = "" + headerLine;

		if (cliTrimColumnsAllowed == true)
		{
			maxcol = numberOfCLIColumnsThatFit;
		}
		else
		{
			maxcol = this.getColumnCount();
		}
		for (col = 0; col < maxcol; col++)
		{
			if ((cliColumnDropped.get(col)).booleanValue() == false)
			{
				tempWidth = (cliColumnWidth.get(col)).intValue();
				columnsShown++;
				if (flipped)
				{
					columnIdentifier = "(" + columnsShown + ")";
					headerLineWithIdentifiers += columnIdentifier;
					characterIndex = columnIdentifier.length();
				}
				else
				{
					columnIdentifier = "(" + (getIdentifierLetters(columnsShown)) + ")";
					headerLineWithIdentifiers += columnIdentifier;
					characterIndex = columnIdentifier.length();
				}
				for (i = characterIndex; i < tempWidth; i++)
					headerLineWithIdentifiers += ('=');
				for (i = 0; i < tempWidth; i++)
					headerLine += ('=');
			}
		}
		headerLine += lineSep;
		headerLineWithIdentifiers += lineSep;
	}

	/******************************************************************************
	 * Method 'getTabDelimitedHeader'
	 *
	 * Returns a tab-separated string for all column names.
	 * 
	 */
	public String getTabDelimitedHeader(boolean rateMode, int indexList[])
	{
		// Header for one line per sample: 'Time', then one column per component and attribute,
		// named 'node component attribute'. When indexList is given, only those attribute indexes
		// are used, in that order. tabDelimitedColumns counts every column, Time included.
		StringBuffer s = new StringBuffer("Time\t");
		int componentCount = getComponentCount();
		int attributeCount = getAttributeCount();
		tabDelimitedColumns = 1;
		
		for (int c = 0; c < componentCount; c++)
		{
			if (indexList == null)
			{
				/*
				 * We aren't just interested in a couple of the attributes.
				 * Put them all onto one line, separated by tabs.
				 */
				for (int a = 0; a < attributeCount; a++)
				{
					s.append(components.get(c).getFullName());
					s.append(' ');
					s.append(getAttribute(a));
					if (a < (attributeCount - 1))
					{
						s.append('\t');
					}
					tabDelimitedColumns++;
				}
			}
			else
			{
				/*
				 * We are only interested in a couple of the attributes.
				 * Put just those ones onto one line, separated by tabs.
				 */
				for (int a = 0; a < indexList.length; a++)
				{
					s.append(components.get(c).getFullName());
					s.append(' ');
					s.append(getAttribute(indexList[a]));
					if (a < (indexList.length - 1))
					{
						s.append('\t');
					}
					tabDelimitedColumns++;
				}
			}
			if (c < (componentCount - 1))
			{
				s.append('\t');
			}
		}
		return s.toString();
	}
	
	/******************************************************************************
	 * Method 'getTabDelimitedRow'
	 * 
	 * Returns a tab-separated string for the values in this table.  This is a value
	 * that might be put in a row by itself.
	 */
	public String getTabDelimitedRow(boolean rateMode, int indexList[])
	{
		// Values follow the same component and attribute order as getTabDelimitedHeader, so each
		// line's columns line up with it; rateMode selects rate figures instead of current values.
		StringBuffer s = new StringBuffer(new SimpleDateFormat("").format(new Date()));
		s.append('\t');
		int componentCount = getComponentCount();
		int attributeCount = getAttributeCount();
		
		for (int c = 0; c < componentCount; c++)
		{
			if (indexList == null)
			{
				/*
				 * We aren't just interested in some of the attributes.
				 * Put them all onto one line, separated by tabs.
				 */
				for (int a = 0; a < attributeCount; a++)
				{
					if (rateMode)
					{
						s.append(getTableValue(c, a, statRate));
					}
					else
					{
						s.append(getTableValue(c, a, statCurrent));
					}
					if (a < (attributeCount - 1))
					{
						s.append('\t');
					}
				}
			}
			else
			{
				/*
				 * We are only interested in some of the attributes.
				 * Put just those ones onto one line, separated by tabs.
				 */
				for (int a = 0; a < indexList.length; a++)
				{
					if (rateMode)
					{
						s.append(getTableValue(c, indexList[a], statRate));
					}
					else
					{
						s.append(getTableValue(c, indexList[a], statCurrent));
					}
					if (a < (indexList.length - 1))
					{
						s.append('\t');
					}
				}
			}
			if (c < (componentCount - 1))
			{
				s.append('\t');
			}
		}
		return s.toString();
	}

	/**
	 * Returns the next piece of a cell's text that fits its column, padded with spaces to the
	 * column width, and remembers in cliColumnPrintIndex where the next piece starts. When text
	 * remains it sets cliHasColumnRemainder so the caller prints another line. One character of
	 * the width is kept as a gap.
	 */
	private String getColumnLine(int col, String string)
	{
		String returnValue = "";
		int startOfSegment;
		int breakPosition;
		int width;
		int i;
		int nextStartOfSegment;
		int newlineIndex;

		width = (cliColumnWidth.get(col)).intValue();
		startOfSegment = (cliColumnPrintIndex.get(col)).intValue();
		nextStartOfSegment = string.length();
		newlineIndex = string.indexOf('\n', startOfSegment);
		breakPosition = startOfSegment + width - 1;
		// A newline inside the piece ends it, and the next piece starts after the newline.
		if ((newlineIndex != -1) && (newlineIndex < breakPosition))
		{
			breakPosition = newlineIndex;
			nextStartOfSegment = newlineIndex + 1;
		}
		if (breakPosition >= string.length())
		{
			/*
			 * We found the end of the current string in this segment, so no
			 * further rows will be required.
			 */
			breakPosition = string.length();
		}
		else
		{
			// When the text is too long, the piece is cut at the rightmost space or newline, or
			// before the rightmost capital that follows a non-capital. With width 6, 'HelloWorld'
			// prints 'Hello ' and then 'World '; a cut at a space drops the space, while a cut at
			// a capital keeps it for the next piece.
			int scanIndex = breakPosition;
			char scanchar;
			char previouschar;
			int newBreakPosition = -1;
			int newNextStartOfSegment = -1;
			
			/*
			 * We didn't find the end of the line yet.  Search to the left from the
			 * end of the column to the beginning looking for whitespace, or for a
			 * capital letter that starts a word.
			 */
			while ((scanIndex > startOfSegment) && (newBreakPosition == -1))
			{
				scanchar = string.charAt(scanIndex);
				if ((scanchar == ' ') || (scanchar == '\n'))
				{
					newBreakPosition = scanIndex;
					newNextStartOfSegment = scanIndex + 1;
				}
				previouschar = string.charAt(scanIndex - 1);
				/*
				 * Break before a capital letter that starts a word.
				 */
				if ((scanchar >= 'A') && (scanchar <= 'Z') && ((previouschar < 'A') || (previouschar > 'Z')))
				{
					newBreakPosition = scanIndex;
					newNextStartOfSegment = scanIndex;
				}
				scanIndex--;
			}
			if (newBreakPosition != -1)
			{
				/*
				 * We had success finding a break point, so do that.
				 */
				if (newNextStartOfSegment > string.length())
				{
					newNextStartOfSegment = string.length();
				}
				breakPosition = newBreakPosition;
				nextStartOfSegment = newNextStartOfSegment;
			}
			/*
			 * If we didn't move forwards, then we need to forcibly truncate the string
			 * so the next segment makes progress.
			 */
			if (scanIndex == startOfSegment)
			{
				nextStartOfSegment = breakPosition;
				if (startOfSegment == nextStartOfSegment)
				{
					nextStartOfSegment = startOfSegment + width - 1;
				}
			}
		}
		try
		{
			returnValue = string.substring(startOfSegment, breakPosition);
		}
		catch (StringIndexOutOfBoundsException e)
		{
			returnValue = "";
		}
		// Pads from the piece's length up to the column width.
		for (i = breakPosition - startOfSegment; i < width; i++)
		{
			returnValue = returnValue + (' ');
		}
		cliColumnPrintIndex.set(col, new Integer(nextStartOfSegment));
		if (breakPosition < string.length())
		{
			cliHasColumnRemainder = true;
		}
		return returnValue;
	}

	/**
	 * Longest row name, used for the row-name area of every line.
	 */
	private int getWidestCLIRowName()
	{
		int widest = 0;
		int tempWidth;
		int numrows;
		int row;

		numrows = this.getRowCount();
		for (row = 0; row < numrows; row++)
		{
			tempWidth = getRowName(row).length();
			if (tempWidth > widest)
				widest = tempWidth;
		}
		return widest;
	}

	/**
	 * Natural width of a column: its header or its longest cell, where a cell with newlines is
	 * measured by its longest line.
	 */
	private int getWidestCLICell(int col)
	{
		int widest;
		int tempWidth;
		int numrows;
		int row;
		String cellValue;

		widest = (this.getColumnName(col)).length();
		numrows = this.getRowCount();
		for (row = 0; row < numrows; row++)
		{
			cellValue = this.getValueAt(row, col).toString();
			if (cellValue.indexOf('\n') == -1)
			{
				tempWidth = cellValue.length();
			}
			else
			{
				tempWidth = 0;
				int tempWidth2 = 0;
				for (int scanIndex = 0; scanIndex < cellValue.length(); scanIndex++)
				{
					if (cellValue.charAt(scanIndex) == '\n')
					{
						if (tempWidth2 > tempWidth)
							tempWidth = tempWidth2;
						tempWidth2 = 0;
					}
					else
						tempWidth2++;
				}
				if (tempWidth2 > tempWidth)
					tempWidth = tempWidth2;
			}
			if (tempWidth > widest)
				widest = tempWidth;
		}
		return widest;
	}

	/**
	 * Narrowest width this column can wrap to: its longest piece between spaces, newlines and
	 * breaks before capitals, as getColumnLine would cut it. Row -1 stands for the column header.
	 * 'HelloWorld' gives 5.
	 */
	private int getWidestCompressedCLICell(int col)
	{
		int widest = 0;
		int tempWidth;
		int numrows;
		int row;
		int i;
		String cellValue;

		numrows = this.getRowCount();
		for (row = -1; row < numrows; row++)
		{
			if (row == -1)
				cellValue = this.getColumnName(col);
			else
				cellValue = this.getValueAt(row, col).toString();
			tempWidth = 0;
			for (i = 0; i < cellValue.length(); i++)
			{
				char cellChar = cellValue.charAt(i);
				char previousCellChar;
				if (i > 0)
					previousCellChar = cellValue.charAt(i - 1);
				else
					previousCellChar = ' ';
				if ((cellChar == ' ') || (cellChar == '\n'))
				{
					if (tempWidth > widest)
						widest = tempWidth - 1;
					tempWidth = 0;
					i++;
				}
				if ((cellChar >= 'A') && (cellChar <= 'Z') && ((previousCellChar < 'A') || (previousCellChar > 'Z')))
				{
					if (tempWidth > widest)
					{
						widest = tempWidth;
					}
					tempWidth = 1;
				}
				else
				{
					tempWidth++;
				}
			}
			if (tempWidth > widest)
			{
				widest = tempWidth;
			}
		}
		return widest;
	}

	/**
	 * Spreadsheet-style letters, base 26 without a zero digit: 1 is A, 26 is Z, 27 is AA, and 28
	 * is AB, from (28 - 1) % 26 = 1 for B and then 27 / 26 = 1 for A. Zero or a negative number
	 * gives an empty string.
	 */
	public static String getIdentifierLetters(int number)
	{
		String returnvalue = "";

		while (number > 0)
		{
			returnvalue = ((char) (((number - 1) % 26) + 65)) + returnvalue;
			number = (number - 1) / 26;
		}
		return returnvalue;
	}

	/**
	 * Method 'getTableSaveFile'
	 * 
	 * Use a digest of the user command, plus the node that the command was sent
	 * to, to create a unique identifier for this table.
	 */
	private File getTableSaveFile(String usercommand, String nodeState) throws NoSuchAlgorithmException
	{
		byte[] digest;
		// The key is the node state, an underscore and the command, encoded with the platform's
		// default charset, so the same pair maps to the same file name.
		byte[] key = (nodeState + "_" + usercommand).getBytes();

		MessageDigest md5 = MessageDigest.getInstance("");
		md5.update(key, 0, key.length);
		digest = md5.digest();
		StringBuffer sb = new StringBuffer();
		// Each digest byte becomes two lowercase hex digits: adding 0x100 forces three digits and
		// the first is dropped, so 0x0a gives '10a' and then '0a'.
		for (int i = 0; i < digest.length; i++)
		{
			sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
		}
		// Files sit in MainOptions.getDataFolder() with the extension '.table'.
		return new File(MainOptions.getDataFolder(), sb.toString() + ".table");
	}
	
	public void saveTable()
	{
		ObjectOutputStream out;

		// Cleared first, so a failed save is not retried by the next finishCLITable.
		saveWhenFinished = false;
		try
		{
			// Serializes the whole model; transient fields such as stored tables and console state
			// are left out. Any exception is swallowed, so a failed save leaves no report.
			out = new ObjectOutputStream(new FileOutputStream(getTableSaveFile(this.tableCommand, this.tableNodeState), false));
			out.writeObject(this);
			out.close();
		}
		catch (Exception e)
		{
		}
	}

	public boolean loadSavedFile(String usercommand, String nodeState)
	{
		ObjectInputStream in;
		DisplayTableModel table;

		// Cleared first, so load mode applies to one lookup even when loading fails.
		loadMode = false;
		try
		{
			in = new ObjectInputStream(new FileInputStream(getTableSaveFile(usercommand, nodeState)));
			// Only the non-transient fields are copied into this model; a failure to open or read
			// the file returns false before anything is copied.
			table = (DisplayTableModel) in.readObject();
			in.close();
			defaultVerb = table.defaultVerb;
			tableCommand = table.tableCommand;
			tableNodeState = table.tableNodeState;
			flipped = table.flipped;
			components = table.components;
			attributes = table.attributes;
			attributeUpdated = table.attributeUpdated;
			tableDate = table.tableDate;
			lastTableDate = table.lastTableDate;
			startTableDate = table.startTableDate;
			startNativeTimestamp = table.startNativeTimestamp;
			// The loaded cells are inner objects of the loaded table and read its statisticMode,
			// conversionFactor and preserveHighlighting when rendered. Those fields are transient
			// and came back as 0, 0.0 and false; 0 is statRate and a factor of 0 would zero every
			// figure, so this model's settings are copied across.
			table.preserveHighlighting = this.preserveHighlighting;
			table.conversionFactor = this.conversionFactor;
			table.statisticMode = this.statisticMode;
			if (guiMode)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						fireStoredTablesUpdated();
						fireTableStructureChanged();
						fireTableDataChanged();
					}
				});
			}
			else
			{
				fireStoredTablesUpdated();
				fireTableStructureChanged();
				fireTableDataChanged();
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/*
	 * Statistic modes for the values in this table.
	 */
	public static final int statCurrent = 8;
	/**
	 * Statistic mode numbers used as switch labels in TableValue.toString and getStatisticLabel.
	 */
	public static final int statAvg = 6;
	public static final int statAvgrate = 7;
	public static final int statChange = 5;
	public static final int statChange1 = 9;
	public static final int statMax = 4;
	public static final int statMaxrate = 2;
	public static final int statMin = 3;
	public static final int statMinrate = 1;
	public static final int statRate = 0;
	/**
	 * The first matching test wins, so the order of the tests decides what an abbreviation means,
	 * and 'change1' is tested exactly before the 'change' abbreviation. No match returns -1, which
	 * TableValue.toString renders as an empty string.
	 */
	public static int lookupStatisticMode(String statname)
	{
		if (Utils.significantMatch(statname, "rate", 2))
		{
			return statRate;
		}
		else if (Utils.significantMatch(statname, "minrate", 4))
		{
			return statMinrate;
		}
		else if (Utils.significantMatch(statname, "maxrate", 4))
		{
			return statMaxrate;
		}
		else if (Utils.significantMatch(statname, "avrate", 3))
		{
			return statAvgrate;
		}
		else if (Utils.significantMatch(statname, "min", 3))
		{
			return statMin;
		}
		else if (Utils.significantMatch(statname, "max", 3))
		{
			return statMax;
		}
		else if (Utils.significantMatch(statname, "", 2))
		{
			return statAvg;
		}
		else if (statname.equalsIgnoreCase("change1") || statname.equalsIgnoreCase(""))
		{
			return statChange1;
		}
		else if (Utils.significantMatch(statname, "change", 2))
		{
			return statChange;
		}
		else if (Utils.significantMatch(statname, "value", 1))
		{
			return statCurrent;
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Read by every cell's toString through its outer table; transient, so it is not saved.
	 */
	protected transient int statisticMode = statCurrent;
	/**
	 * Applied by compareAttributes when the console table is printed.
	 */
	protected transient int compareMode = SHOW_ALL;

	/**
	 * Method 'setStatisticMode'
	 * 
	 * Tell the table model to switch statistics modes.  All the models will update
	 * themselves the next time 'toString' happens for each cell.
	 */
	public void setStatisticMode(int newMode)
	{
		// Cells keep no rendered text, so a data-changed event is enough for Swing to show the new
		// mode.
		statisticMode = newMode;
		if (guiMode == true)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					fireTableDataChanged();
				}
			});
		}
		else
		{
			fireTableDataChanged();
		}
	}

	/**
	 * Method 'getStatisticMode'
	 * 
	 * Allow the caller to inspect the current statistics mode.
	 */
	public int getStatisticMode()
	{
		return statisticMode;
	}

	/**
	 * Method 'clearStatistics'
	 * 
	 * Reset all stats on the whole table so they reset and continue chugging
	 * away at their job.
	 */
	public void clearStatistics()
	{
		// Every numeric cell restarts its statistics from its current value; cells without
		// statistics are skipped.
		for (int i = 0; i < attributes.size(); i++)
		{
			for (int j = 0; j < components.size(); j++)
			{
				TableValue value = components.get(j).getAttributeValue(i);
				if ((value != null) && (value.stats != null))
				{
					value.stats.clear();
				}
			}
		}
		// Start dates restart now, so the 'since' labels name this moment; the stored snapshot is
		// then refreshed.
		tableDate = new Date();
		lastTableDate = null;
		lastNativeTimestamp = null;
		startTableDate = (Date) tableDate.clone();
		startNativeTimestamp = null;
		updateStoredTable();
	}

	/**
	 * Method 'saveToFile'
	 * 
	 * Append this table to a file in a tab-delimited text format.
	 * 
	 */
	public void saveToFile(File f) throws FileNotFoundException
	{
		// Tab-delimited and appended to any existing content.
		saveToFile(f, false, true);
	}

	/**
	 * Method 'saveToFile'
	 * 
	 * Write this table to the filesystem in a tab-delimited or CSV text format.
	 * 
	 */
	public void saveToFile(File f, boolean csv, boolean append) throws FileNotFoundException
	{
		// Writes a line of column names, then one line per row, each starting with its row name.
		// For the export the table is set flipped without events, so rows are components and
		// columns are attributes, and the previous orientation is restored afterwards, also when
		// the file cannot be opened. CSV output starts with command and timestamp lines and puts
		// quotes around any name or value containing a comma. PrintWriter reports no write errors,
		// so a file that cannot be opened is the case that raises FileNotFoundException.
		int i;
		int j;
		int colcount;
		int rowcount;
		PrintWriter out;
		boolean wasFlipped = flipped;

		try
		{
			out = new PrintWriter(new BufferedOutputStream(new FileOutputStream(f, append)));
			if (flipped == false)
			{
				flipped = true;
			}
			if (csv == true)
			{
				out.println("*** Command: " + tableCommand);
				out.println("*** Timestamp: " + new SimpleDateFormat("MMM d/yy HH:mm:ss").format(new Date()));
				out.println();
			}
			colcount = getColumnCount();
			for (i = 0; i < colcount; i++)
			{
				// Each header name is preceded by a separator, which leaves the first field empty
				// above the row names.
				if (csv == false)
				{
					out.print("\t");
				}
				else
				{
					out.print(",");
				}
				if ((csv == true) && (getColumnName(i).indexOf(",") != -1))
				{
					out.print("\"");
				}
				out.print(getColumnName(i));
				if ((csv == true) && (getColumnName(i).indexOf(",") != -1))
				{
					out.print("\"");
				}
			}
			out.println();
			rowcount = getRowCount();
			for (i = 0; i < rowcount; i++)
			{
				out.print(getRowName(i));
				for (j = 0; j < colcount; j++)
				{
					if (csv == false)
					{
						out.print("\t");
					}
					else
					{
						out.print(",");
					}
					if ((csv == true) && (getValueAt(i, j).toString().indexOf(",") != -1))
					{
						out.print("\"");
					}
					out.print(getValueAt(i, j));
					if ((csv == true) && (getValueAt(i, j).toString().indexOf(",") != -1))
					{
						out.print("\"");
					}
				}
				out.println();
			}
			out.println();
			out.close();
		}
		catch (FileNotFoundException e)
		{
			flipped = wasFlipped;
			throw e;
		}
		flipped = wasFlipped;
	}
}
