/*
 * Plots numeric series over time as a line graph with a legend. Data arrives live through a
 * Controller, or is replayed from a saved watch file through load. Each incoming value is appended
 * to a temp file through tempout as a fixed 28-byte record holding batch index, series, time,
 * value and rate, and raf reads that file back in pages of up to maxSamples rows; a record with
 * batch index 0 starts a new row. rafAccess is synchronized and dispatches paging, footer reload
 * and the export actions. It sets startRafIndex and endRafIndex, which drive a scrollbar measured
 * in bytes, and paintGraph draws whatever page the model holds. A serialized GraphInfo footer
 * followed by an 8-byte offset is appended when data is saved as a watch file or handed to the log
 * manager in cleanup.
 */
package garrovo.watch;

import garrovo.Controller;
import garrovo.DisplayTableModel;
import garrovo.ImageSelection;
import garrovo.MainOptions;
import garrovo.Utils;
import garrovo.log.Log;
import garrovo.log.LogManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Panel holding the graph, hover overlay, scrollbar and legend. It is a ClipboardOwner so
 * copyImage can put the rendered graph on the system clipboard, and an Observer whose update
 * reloads the file footer and the current page.
 */
public class WatchGraphPanel extends JPanel implements ClipboardOwner, Observer {
    /**
     * Holds the series list and the samples of the visible page, and also serves as legendTable's
     * TableModel, so legend rows and graph lines come from the same series objects.
     */
    private WatchGraphModel model = new WatchGraphModel();
    /**
     * Its font metrics are handed to the model in setup so legend cell widths are computed with
     * the font the renderer actually draws.
     */
    private GraphLegendRenderer legendRenderer = new GraphLegendRenderer();
    /**
     * Starts at -1 because getNextColor increments before reading, so the first series gets
     * palette entry 0; clearGraph resets it to -1.
     */
    private int colorIndex = -1;
    /**
     * Origin last pushed to the overlay border, so paintGraph calls updateOverlayPanel only when
     * the width of the value labels changes.
     */
    private int lastOriginX = 0;
    /**
     * Plot origin in pixels, recomputed on each paint; detailHover reads originX and originY so
     * its hit math matches the last drawn frame.
     */
    private int originX = 0;
    private int originY = 0;
    /**
     * Multiplies only the axis label text in paintGraph; line positions and stored values are not
     * scaled.
     */
    private float conversionFactor = 1.0f;
    private Color gridColor = new Color(0.8f, 0.8f, 0.8f);
    /**
     * Used for time-axis labels and for the time column of the text export; the pattern has no
     * date part.
     */
    private SimpleDateFormat secondFormat = new SimpleDateFormat("H:mm:ss");
    /**
     * strokes[k] is k+1 pixels wide, and paintGraph indexes it by lineWidth for the shadow pass
     * and by lineWidth - 1 for the coloured pass.
     */
    private BasicStroke stroke1 = new BasicStroke(1);
    private BasicStroke stroke2 = new BasicStroke(2);
    private BasicStroke stroke3 = new BasicStroke(3);
    private BasicStroke stroke4 = new BasicStroke(4);
    private BasicStroke stroke5 = new BasicStroke(5);
    private BasicStroke stroke6 = new BasicStroke(6);
    private BasicStroke[] strokes = {stroke1, stroke2, stroke3, stroke4, stroke5, stroke6};
    /**
     * Grouped whole numbers, for example 12345.6 prints as 12,346; used for value-axis labels and
     * for measuring originX.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#,###");
    /**
     * Reused inside paintGraph: first as time spacing in milliseconds, then overwritten with value
     * spacing in data units.
     */
    private float majorTick = 5000;
    private float minorTick = 1000;
    /**
     * currentfile is the file raf reads; it starts as the temp file and is replaced by the file
     * passed to load.
     */
    private File tempfile = null;
    private File currentfile = null;
    /**
     * raf reads records back while tempout appends them to the same temp file. Because tempout has
     * no buffer, each record is in the file as soon as storeLogValue returns.
     */
    private RandomAccessFile raf = null;
    private DataOutputStream tempout = null;
    /**
     * Arguments of saveToTextFile and saveToWatchFile, parked in fields so the export actions can
     * run inside rafAccess, which takes only a function code.
     */
    private File saveFile = null;
    private boolean saveCSVMode = false;
    /**
     * Primary plot modes stored in mode and passed to the model.
     */
    public static final int MODE_RATE = 0;
    public static final int MODE_VALUE = 1;
    public static final int MODE_CHANGE = 2;
    public static final int MODE_NONE = -1;
    /**
     * Secondary modes use their own numbering, which overlaps the primary values; they are only
     * stored in secondaryMode by setMode.
     */
    public static final int MODE_MAXRATE = 0;
    public static final int MODE_MINRATE = 1;
    public static final int MODE_MAXVALUE = 2;
    public static final int MODE_MINVALUE = 3;
    public static final int MODE_AVGRATE = 4;
    public static final int MODE_AVGVALUE = 5;
    /**
     * Pending single-click legend toggle; a second click cancels it before it runs.
     */
    private java.util.TimerTask legendClickTimerTask = null;

    // Delayed lookup of the sample under the mouse pointer.
    private java.util.TimerTask detailHoverTask = null;
    /**
     * Set by the DisplayTableModel overload of addValues; while true, legend clicks toggle at once
     * and double-click renaming is off.
     */
    public boolean clitablemode = false;
    /**
     * Cleared by load; legend click delay and renaming apply only while it is true.
     */
    public boolean livedata = true;
    /**
     * When true, a series is created only once its rate is non-zero, and paintGraph's waiting
     * message says it waits for changing data.
     */
    public boolean changingOnly = true;
    /**
     * Created lazily by the first showDetails call and added to popupPanel.
     */
    private WatchDetailPanel watchDetailPanel = null;
    /**
     * Pointer position captured on each mouse move and read later by detailHover on the timer
     * thread.
     */
    private int hoverx = 0;
    private int hovery = 0;
    /**
     * In live mode this is the controller's own vector; in review mode it comes from the loaded
     * footer. The text export lists it as its header.
     */
    public Vector watchCommands = null;
    /**
     * First-sample values of attributes that never became a series. They are written to the footer
     * in cleanup and listed at the end of the text export.
     */
    private Hashtable<String, Object> initialValues = new Hashtable<String, Object>();
    /**
     * Function codes for rafAccess; UPDATEGRAPHINFO deliberately falls through into UPDATEMODEL.
     */
    private static final int SCROLLTOEND = 0;
    private static final int UPDATEMODEL = 1;
    private static final int SAVETEXTFILE = 2;
    private static final int SAVEWATCHFILE = 3;
    private static final int UPDATEGRAPHINFO = 4;
    /**
     * Index into strokes. setLineWidth accepts 1 to 4, so the shadow pass's strokes[lineWidth]
     * stays within the six entries.
     */
    private int lineWidth;
    /**
     * Number of rows (batches with batch index 0) loaded per page and kept in the model when
     * trimming.
     */
    private int maxSamples = 100;
    /**
     * Zero while the scrollbar is hidden. A non-zero value also acts as the flag that paging is
     * active, both in valuesAdded and in the scrollbar listener.
     */
    private int scrollbarHeight = 0;
    /**
     * Byte offset in the file where the next page should start; moved by SCROLLTOEND.
     */
    private long lastPageStartIndex = 0;
    /**
     * startRafIndex and endRafIndex are byte offsets that bound the records currently loaded into
     * the model; updateScrollBar uses them as the scrollbar value and extent.
     */
    private long startRafIndex = 0;
    private long endRafIndex = 0;
    /**
     * True when the loaded page reaches the end of the data. addValue appends to the model and
     * valuesAdded trims only while it holds.
     */
    private boolean scrollToEnd = true;
    /**
     * False after UPDATEMODEL loads a page that stops short of the end; SCROLLTOEND then
     * recomputes the last page by walking backward instead of stepping one row forward.
     */
    private boolean atEnd = true;
    /**
     * Bytes per record as written by storeLogValue: int 4 + int 4 + long 8 + long 8 + float 4 =
     * 28.
     */
    private int logRecordSize = 28;
    /**
     * Offset where the GraphInfo footer starts, or 0 when no footer has been read. footerLength is
     * the number of bytes from there to the end, excluded from the scrollable data.
     */
    private long graphInfoPosition = 0;
    private long footerLength = 0;
    /**
     * Ratio of rows kept to rows read while paging. zoomcounter accumulates zoom per row, and a
     * row's values are added once it reaches 1.
     */
    private float zoom = 1;
    private float zoomcounter = 0;
    int mode = MODE_RATE;
    int secondaryMode = MODE_NONE;
    /**
     * Null in review mode; many live-only paths test it before using the collaboration session or
     * options.
     */
    Controller controller = null;
    /**
     * Per-record index within the current batch, written into each record and reset to 0 by
     * valuesAdded, so the next record starts a new row.
     */
    private int seriescount = 0;
    /**
     * Shared by the hover lookup and the delayed legend toggle; cleanup cancels it, after which
     * schedule throws IllegalStateException, which both callers catch.
     */
    private Timer timer = new Timer();
    private java.awt.Window parentWindow;
    private Preferences prefs;
    

    /** Creates new form WatchGraphPanel for reviewing watch files */
    public WatchGraphPanel(java.awt.Window parent, Preferences prefs) {
        parentWindow = parent;
        this.prefs = prefs;
        // Default width 2 gives a 3-pixel black shadow under a 2-pixel coloured line.
        this.lineWidth = prefs.getInt("graphlinewidth", 2);
        setup();
    }

    /** Creates new form WatchGraphPanel for Watch window value display */
    public WatchGraphPanel(Controller controller) {
        this.controller = controller;
        parentWindow = controller.mainFrame;
        Preferences prefs = controller.options.getPreferences();
        // Keeps a reference to the controller's vector rather than a copy, so commands the
        // controller adds later are seen here.
        watchCommands = controller.currentWatchCommands;
        this.prefs = prefs;
        this.lineWidth = prefs.getInt("graphlinewidth", 2);
        this.changingOnly = prefs.getBoolean("watchchanging", true);
        // Rows per page; the zoom menu overwrites it later.
        this.maxSamples = prefs.getInt("watchgraphsamples", 100);
        setup();
    }

    /**
     * Shared by both constructors: builds the components, hides the controls that are off by
     * default and opens the temp file. If the temp file can't be created, raf and currentfile are
     * left null, and tempout stays null too.
     */
    private void setup() {
        initComponents();
        // The zoom menu and the separator above it are hidden and disabled, so the zoom handler is
        // not reachable from the popup.
        zoomMenu.setVisible(false);
        zoomMenu.setEnabled(false);
        jSeparator2.setVisible(false);
        updateOverlayPanel();
        // Hidden until trimToCount first drops old rows or load opens a file; scrollbarHeight
        // stays 0 until then.
        scrollBar.setVisible(false);
        legendTable.setDefaultRenderer(Object.class, legendRenderer);
        legendTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With no table header, the scroll pane may have no column header view; addSeries hides it
        // later and catches the null case.
        legendTable.setTableHeader(null);
        hideNearZeroCheckBoxMenuItem.setVisible(false);
        model.setMetrics(legendRenderer.getFontMetrics(legendRenderer.getFont()));
        // Fixes the bar's height at 11 pixels; that height becomes scrollbarHeight and is reserved
        // below the time axis in paintGraph.
        scrollBar.setPreferredSize(new Dimension(100, 11));
        try {
            // A fresh empty file with the prefix "watch" and suffix ".txt", removed at JVM exit
            // unless cleanup hands it off first.
            tempfile = currentfile = File.createTempFile("watch", ".txt");
            tempfile.deleteOnExit();
            raf = new RandomAccessFile(tempfile, "rw");
            // FileOutputStream truncates and writes from offset 0, while raf opened on the same
            // file reads independently of tempout's position.
            tempout = new DataOutputStream(new FileOutputStream(tempfile));
        } catch(IOException e) {
            currentfile = null;
            raf = null;
        }
    }

    /**
     * Switches to review mode for a saved file. It opens the file with raf, reads the footer if
     * there is room for one, loads the first page from offset 0 and shows the scrollbar.
     * IOException from opening or from the footer read is passed to the caller.
     */
    public void load(File f) throws IOException {
        livedata = false;
        currentfile = f;
        raf = new RandomAccessFile(f, "rw");
        // A footer ends with an 8-byte offset, so a file of 8 bytes or less cannot carry one and
        // is read as bare records.
        if (raf.length() > 8) {
            loadGraphInfo(true);
        }
        // Offset 0 loads the first page. In review mode, records whose series index is past the
        // known series add that series on the fly.
        rafAccess(UPDATEMODEL, new Integer(0));

        scrollBar.setVisible(true);
        // Setting scrollbarHeight here enables scrollBarAdjustmentValueChanged, which ignores
        // events while it is 0.
        scrollbarHeight = scrollBar.getPreferredSize().height;
        updateScrollBar();
    }

    /**
     * Reads the serialized GraphInfo that sits between the record data and the final 8 bytes. With
     * forced false, the model and commands are replaced only when the footer's command list
     * differs from the current one. InvalidClassException from the class filter is an IOException
     * and leaves through the throws clause, while ClassNotFoundException and
     * StreamCorruptedException are ignored.
     */
    private void loadGraphInfo(boolean forced) throws IOException {
        // Read graph footer.
        raf.seek(raf.length() - 8);
        // The trailing long is the footer's start offset, written as watchDataLength when the
        // footer was appended; for example, 2800 bytes of records put the footer at 2800.
        graphInfoPosition = raf.readLong();
        footerLength = raf.length() - graphInfoPosition;
        FileInputStream fis = new FileInputStream(currentfile);
        // Reads the object only if the stream could skip to the footer start; otherwise the file
        // keeps its current graph info.
        if (fis.skip(graphInfoPosition) == graphInfoPosition) {
            ObjectInputStream objIn = new ObjectInputStream(fis) {
                protected Class<?> resolveClass(ObjectStreamClass desc)
                                throws IOException, ClassNotFoundException {
                    // Class filter for deserialization: every class in the footer's object graph
                    // must pass isGraphInfoClass, or reading stops with InvalidClassException.
                    if (!isGraphInfoClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(),
                                        "Unexpected class in watch file");
                    }
                    return super.resolveClass(desc);
                }

                // Dynamic proxy classes are refused outright, whatever interfaces they name.
                protected Class<?> resolveProxyClass(String[] interfaces)
                                throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unexpected proxy class in watch file");
                }
            };

            try {
                GraphInfo graphInfo = (GraphInfo) objIn.readObject();
                // The forced load always applies the footer. On an update, re-applying is skipped
                // when the command lists are equal, which keeps the user's series names and
                // enabled flags.
                if (forced || !graphInfo.watchCommands.equals(watchCommands)) {
                    model.setGraphInfo(graphInfo);
                    watchCommands = graphInfo.watchCommands;
                    initialValues = graphInfo.initialValues;

                    // The legend layout depends on the current scroll pane width, so it is
                    // recomputed with the new series before revalidating.
                    model.setTableWidth(legendScrollPane.getWidth());
                    model.recalculateLegend();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            revalidate();
                        }
                    });
                }
            } catch (ClassNotFoundException e) {
            } catch (StreamCorruptedException e) {
                // Whatever was at the end of the file is not a GraphInfo object.  Ignore it.
            }
            objIn.close();
        }
        fis.close();
    }

    /**
     * Accepts garrovo classes and classes directly in java.lang, java.util or java.awt,
     * including arrays of them. For example, "[Ljava.util.Vector;" strips to "java.util.Vector"
     * and is accepted, and "[I" is a primitive array and is accepted. Subpackages such as
     * java.util.concurrent are rejected because only the exact package name is compared.
     */
    private static boolean isGraphInfoClass(String name) {
        // Graph info footers hold the program's own classes plus basic JDK types.
        String n = name;
        while (n.startsWith("[")) {
            n = n.substring(1);
        }
        // Taken only when leading '[' characters were removed, that is for array types; what
        // remains must be one primitive letter or an L...; class name.
        if (n.length() != name.length()) {
            if (n.length() == 1) {
                // Array of a primitive type.
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            } else {
                return false;
            }
        }
        if (n.startsWith("garrovo.")) {
            return true;
        }
        // A class in the default package gets an empty package string here and is rejected.
        int dot = n.lastIndexOf('.');
        String pkg = dot == -1 ? "" : n.substring(0, dot);
        return pkg.equals("java.lang") || pkg.equals("java.util")
                        || pkg.equals("java.awt");
    }

    /**
     * Registers a series with the next palette colour and returns the model's index for it, which
     * callers store as the series number in each record. In live mode the name, id, colour and
     * starting value are also sent to the collaboration session, and the legend is laid out again.
     */
    public int addSeries(WatchCommand wc, String name, int id, long startingValue) {
        // Make sure to hide the header
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // The header is hidden on the event thread; the NullPointerException case
                    // covers a scroll pane that has no column header view.
                    legendScrollPane.getColumnHeader().setVisible(false);
                } catch (NullPointerException e) {}
            }
        });
        // getNextColor runs before the model call, so colorIndex advances even for series that
        // later share a colour through the 18-entry wraparound.
        int returnValue = model.addSeries(wc, name, id, getNextColor(), startingValue);
        if (controller != null) {
            // Share with the collaboration session.
            controller.collaboration.sendWatchSeries(name, id, model.getSeries(returnValue).color, startingValue);
        }
        // The legend needs the current width before recalculating how many cells fit per row; the
        // divider is moved afterwards on the event thread.
        model.setTableWidth(legendScrollPane.getWidth());
        model.recalculateLegend();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                resizeLegend();
            }
        });
        return returnValue;
    }

    /**
     * Gives the legend its preferred height plus 5, capped at 60 pixels, by placing the split
     * divider from the bottom. For example, a 400-pixel split and a 40-pixel table give 400 - 2 -
     * 45 = 353.
     */
    private void resizeLegend() {
        int newHeight = 60;
        if (legendTable != null) {
            newHeight = legendTable.getPreferredSize().height + 5;
        }
        jSplitPane1.setDividerLocation(jSplitPane1.getHeight() - 2 - Math.min(newHeight, 60));
        revalidate();
        updateOverlayPanel();
    }

    /**
     * The value reaches the visible model only while the page is pinned to the end, so scrolling
     * back in history does not mix live values into an old page. It is still forwarded to the
     * collaboration session.
     */
    public void addValue(int series, long value, float rate, long time) {
        if (scrollToEnd) {
            model.addValue(series, value, rate, time);
        }
        if (controller != null) {
            // Share with the collaboration session.
            controller.collaboration.sendWatchValue(series, value, rate, time);
        }
    }

    /**
     * Appends one 28-byte record in the fixed order int, int, long, long, float. readLogValue must
     * read the fields in the same order. Write errors are dropped, so a failed write leaves a
     * short file rather than an exception.
     */
    private void storeLogValue(int seriescount, int series, long time, long value, float rate) {
        try {
            tempout.writeInt(seriescount);
            tempout.writeInt(series);
            tempout.writeLong(time);
            tempout.writeLong(value);
            tempout.writeFloat(rate);
        } catch(IOException e) {}
    }

    /**
     * Reads the next 28-byte record at raf's current position. At the end of the file it throws
     * EOFException, which several paging loops rely on to stop.
     */
    private WatchLogRecord readLogValue() throws EOFException, IOException {
        return new WatchLogRecord(raf.readInt(), raf.readInt(),
                raf.readLong(), raf.readLong(), raf.readFloat());
    }

    /**
     * Feeds one batch of table values, one candidate series per component and attribute. A value
     * seen only once is remembered in initialValues. From the second sample on, a series is
     * created, unless changingOnly is set and the rate is 0. Each accepted value is logged and
     * graphed with its own timestamp.
     */
    public void addValues(WatchCommand wc, DisplayTableModel dtm) {
        clitablemode = true;
        for (int i = 0; i < dtm.getComponentCount(); i++) {
            // The series name is the node name, component and attribute joined with spaces, and
            // findSeries matches on that full string.
            String componentName = dtm.getNodeName(i) + " " + dtm.getComponent(i);
            for (int j = 0; j < dtm.getAttributeCount(); j++) {
                DisplayTableModel.TableValue val = dtm.getValue(i, j);
                if (val != null && val.stats != null) {
                    String seriesName = componentName + " " + dtm.getAttribute(j);
                    int foundSeries = model.findSeries(seriesName);
                    // On the first sample, only the starting value is kept, so attributes that
                    // never change still appear in the export's initial values list.
                    if (val.stats.numSamples == 1) {
                        initialValues.put(seriesName, val.value);
                    }
                    // A series needs more than one sample, so a rate exists before anything is
                    // plotted.
                    if (foundSeries == -1 && val.stats.numSamples > 1) {
                        // Only add the series if we don't need to skip
                        // no-change values.
                        if (!changingOnly || val.stats.rate != 0) {
                            // Add series.
                            foundSeries = val.graphId = addSeries(wc, seriesName, 0, val.stats.startValue);
                            val.graphColor = model.getSeries(foundSeries).color;

                            // Series is no longer initial value.
                            initialValues.remove(seriesName);
                        }
                    }
                    // Values with a NaN or infinite rate are neither logged nor plotted. They also
                    // do not advance seriescount, so the next value in the batch takes their place
                    // in the numbering.
                    if (foundSeries != -1 && !Float.isNaN(val.stats.rate)
                                    && !Float.isInfinite(val.stats.rate)) {
                        storeLogValue(seriescount, foundSeries, val.nowDate.getTime(), val.stats.current, val.stats.rate);
                        // Numbers this record within the current batch; valuesAdded resets the
                        // count to 0 when the batch ends.
                        seriescount++;
                        // Add value.
                        addValue(foundSeries, val.stats.current, val.stats.rate, val.nowDate.getTime());
                    }
                }
            }
        }
    }

    /**
     * Feeds one batch of watch values, where the vector index is the series id. Inactive entries
     * are skipped. Series creation follows the same rules as the table overload, and the timestamp
     * is taken from the local clock.
     */
    public void addValues(Vector v) {
        for (int i = 0; i < v.size(); i++) {
            WatchValue val = (WatchValue) v.get(i);
            if (val.active) {
                // Lookup is by numeric id rather than by name, because these series are added with
                // an empty name and id i.
                int foundSeries = model.findSeries(i);
                if (foundSeries == -1 && val.numSamples > 1) {
                    if (!changingOnly || val.rate != 0) {
                        // Add Series
                        foundSeries = val.graphId = addSeries(val.watchCommand, "", i, val.startValue);
                        val.graphColor = model.getSeries(foundSeries).color;
                    }
                }
                if (foundSeries != -1 && !Float.isNaN(val.rate)
                                && !Float.isInfinite(val.rate)) {
                    // Use normal date here.
                    long now = new Date().getTime();
                    storeLogValue(seriescount, foundSeries, now, val.current, val.rate);
                    seriescount++;
                    // Add Value
                    addValue(foundSeries, val.current, val.rate, now);
                }
            }
        }
    }

    /**
     * Ends a batch after one or more addValues calls. It trims the model, hides near-zero series,
     * then either pages to the end of the file or just refreshes the scrollbar. Last, it resets
     * seriescount, so the next record written starts a new row.
     */
    public void valuesAdded() {
        if (scrollToEnd) {
            trimToCount();
        }
        // Cull near zero series.
        model.hideNearZeroSeries();
        
        try {
            // With the scrollbar shown, the page slides by re-reading from the file. Before that,
            // the model already holds everything and only the scrollbar range needs updating.
            if (scrollToEnd && scrollbarHeight != 0) {
                rafAccess(SCROLLTOEND, null);
            } else {
                // Still necessary to update the scrollbar.
                endRafIndex = raf.length();
                updateScrollBar();
                if (scrollToEnd) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            graphPanel.repaint();
                        }
                    });
                }
            }
        } catch(IOException e) {}
        // Must run after the batch, because a record with batch index 0 is what marks a row
        // boundary for paging and for the text export.
        seriescount = 0;
    }

    /**
     * Every raf seek sequence for paging, footer reload and the two exports goes through this
     * synchronized switch, so they cannot interleave when called from the event thread and from
     * the Observer. IOException from the exports propagates, while the read loop in UPDATEMODEL
     * swallows its own.
     */
    private synchronized void rafAccess(int function, Object obj) throws IOException {
        switch (function) {
            case SCROLLTOEND:
                if (!atEnd) {
                    // Read <maxSamples> from the end of the file.
                    raf.seek(raf.length() - logRecordSize - footerLength);
                    // Java evaluates getFilePointer before readLogValue advances the pointer, so
                    // the step is taken from the record's own offset. A record with batch index 2
                    // moves the start back (2 + 1) * 28 = 84 bytes.
                    lastPageStartIndex = raf.getFilePointer() - (readLogValue().seriescount + 1) * logRecordSize;

                    // Walks back roughly maxSamples / zoom rows, one batch per step; with
                    // maxSamples 100 and zoom 1 that is 99 further steps.
                    for (int i = 1; i < (maxSamples / zoom); i++) {
                        raf.seek(lastPageStartIndex - logRecordSize);
                        lastPageStartIndex -= (readLogValue().seriescount + 1) * logRecordSize;
                    }
                    atEnd = true;
                } else {
                    // Read a page after this one.
                    raf.seek(lastPageStartIndex);
                    // Read one.
                    WatchLogRecord record = readLogValue();
                    lastPageStartIndex += logRecordSize;

                    // If the file ends before another row starts, readLogValue throws EOFException
                    // and the method exits before the page bounds and scrollbar are updated.
                    while((record = readLogValue()).seriescount != 0) {
                        lastPageStartIndex += logRecordSize;
                    }
                }

                // The page now spans from the computed start to the end of the record data,
                // excluding any footer.
                startRafIndex = lastPageStartIndex;
                endRafIndex = raf.length() - footerLength;
                updateScrollBar();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        graphPanel.repaint();
                    }
                });
                break;
            // Reloads the footer without forcing it. If the view is pinned to the end and the
            // model already holds a full page, it re-anchors to the last page, then falls through
            // to reload the model from startRafIndex.
            case UPDATEGRAPHINFO:
                loadGraphInfo(false);
                // Only a full, pinned page is re-anchored; otherwise the reload below keeps the
                // start offset the caller passed in obj.
                if (scrollToEnd && model.getSampleCount() >= maxSamples) {
                    // Read the last samples from the end of the file.
                    raf.seek(raf.length() - logRecordSize - footerLength);
                    lastPageStartIndex = raf.getFilePointer() - (readLogValue().seriescount + 1) * logRecordSize;

                    for (int i = 1; i < (maxSamples / zoom); i++) {
                        raf.seek(lastPageStartIndex - logRecordSize);
                        lastPageStartIndex -= (readLogValue().seriescount + 1) * logRecordSize;
                    }
                    atEnd = true;

                    startRafIndex = lastPageStartIndex;
                    endRafIndex = raf.length() - footerLength;
                    // Replaces the caller's offset so the fall-through reload starts at the
                    // freshly computed last page.
                    obj = new Integer((int) startRafIndex);
                }
                // Fall through to UPDATEMODEL to update the page data.
            case UPDATEMODEL:
                // obj must be an Integer byte offset here; every caller of UPDATEMODEL and
                // UPDATEGRAPHINFO passes one.
                int start = ((Integer)obj).intValue();
                // Rounds down to a record boundary so reads stay aligned; a scrollbar value of 100
                // becomes 100 - 100 % 28 = 84.
                startRafIndex = start - start % logRecordSize;
                raf.seek(startRafIndex);
                model.clearVisibleData();

                // Figure out how far through the current data series we are.
                if (model.getSeriesCount() > 0) {
                    // Sets the phase of zoom sampling from the row position. At zoom 1 this is
                    // always 0. At zoom 0.5 with 2 series and a start at record 20, (20 / 2) % 2 /
                    // 2 = 0.
                    zoomcounter = (startRafIndex / logRecordSize / model.getSeriesCount()) % (1 / zoom) / (1 / zoom);
                } else {
                    zoomcounter = 0;
                }
                try {
                    int samplesRead = 0;
                    WatchLogRecord record;

                    // Stops after maxSamples counted rows or at the footer. In live data
                    // graphInfoPosition stays 0, so the end of the file ends the loop through
                    // EOFException caught below.
                    while (samplesRead < maxSamples && (graphInfoPosition == 0 || raf.getFilePointer() < graphInfoPosition)) {
                        record = readLogValue();
                        // Only in review mode (no controller), a record for a series the model
                        // does not have yet adds a placeholder series with the record's value as
                        // starting value.
                        if (controller == null && record.series >= model.getSeriesCount()) {
                            // Missed series. Add it now (we're reviewing)
                            addSeries(null, "", 0, record.value);
                        }
                        // At zoom 1, every record is added and each record with batch index 0
                        // counts one row.
                        if (zoom == 1) {
                            if (record.seriescount == 0) {
                                samplesRead++;
                            }
                            model.addValue(record.series, record.value, record.rate, record.time);
                        } else {
                            // Need to adjust to accept number of samples.
                            if (record.seriescount == 0) {
                                // At other zooms, each new row adds zoom to the counter and
                                // consumes 1 when it reaches 1, so with zoom 0.5 only every second
                                // row is counted and plotted.
                                if (zoomcounter >= 1) {
                                    zoomcounter--;
                                    samplesRead++;
                                }
                                zoomcounter += zoom;
                            }
                            if (zoomcounter >= 1) {
                                model.addValue(record.series, record.value, record.rate, record.time);
                            }
                        }
                    }
                    // A page that started past offset 0 but came up more than one row short must
                    // be at the tail, so the view is re-anchored to a full last page on the event
                    // thread.
                    if (startRafIndex > 0 && samplesRead < maxSamples - 1) {
                        // If we didn't load a full page, then we must be at the end.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    atEnd = false;
                                    rafAccess(SCROLLTOEND, null);
                                } catch (IOException e) {}
                            }
                        });
                    }
                } catch (IOException e) {}
                // The page ends where reading stopped, including a record partly read before EOF.
                endRafIndex = raf.getFilePointer();
                // The view counts as pinned to the end only when the page reached the last data
                // byte. Live addValue calls reach the model only while this holds.
                scrollToEnd = endRafIndex == raf.length() - footerLength;
                // This fixes the case where we filled up the page, then added MORE data.
                if (!scrollToEnd) {
                    // Data kept arriving after the page filled, so the next SCROLLTOEND must walk
                    // back from the end rather than slide forward one row.
                    atEnd = false;
                }
                updateScrollBar();
                // Update the graph.
                model.findLimits();
                graphPanel.repaint();
                break;
            case SAVETEXTFILE:
                saveToTextFileAction();
                break;
            case SAVEWATCHFILE:
                saveToWatchFileAction();
                break;
        }
    }

    /**
     * Maps file offsets onto the scrollbar on the event thread: value = page start, extent = page
     * bytes, maximum = data bytes without the footer. For example, a page from 0 to 8400 in a
     * 28000-byte file shows about 30% of the track, and arrow clicks move by 840 bytes.
     */
    private void updateScrollBar() {
        // Update the scrollbar
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    scrollBar.setValues((int) startRafIndex, (int) (endRafIndex - startRafIndex), 0, (int)(raf.length() - footerLength));
                } catch(IOException e) {}
                scrollBar.setUnitIncrement((int) (endRafIndex - startRafIndex) / 10);
                scrollBar.setBlockIncrement((int) (endRafIndex - startRafIndex));
            }
        });
    }

    /**
     * Drops the visible samples and forgets any footer, so later paging treats the whole file as
     * data; the next series gets palette colour 0 again.
     */
    public void clearGraph() {
        model.clearVisibleData();
        colorIndex = -1;
        graphInfoPosition = 0;
        footerLength = 0;
    }

    /**
     * Lets the model drop rows beyond maxSamples. The first time the model reports true, the
     * scrollbar appears and scrollbarHeight becomes non-zero, which switches valuesAdded to
     * file-based paging.
     */
    public void trimToCount() {
        if (model.trimToCount(maxSamples)) {
            // Showed scrollbar.
            if (scrollbarHeight == 0) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        scrollBar.setVisible(true);
                    }
                });
                // Read right away instead of in the deferred task, because the preferred size is
                // already set in setup and does not depend on visibility.
                scrollbarHeight = scrollBar.getPreferredSize().height;
            }
        }
    }

    /**
     * Maps a menu index to a primary and secondary mode. For example, 3 gives value mode with
     * MODE_MINVALUE, and any unknown index falls back to rate with no secondary. Only the primary
     * mode goes to the model, and a repaint happens only when it changes.
     */
    public void setMode(int m) {
        int lastMode = mode;
        switch (m) {
            case 0: mode = MODE_RATE; secondaryMode = MODE_NONE; break;
            case 1: mode = MODE_RATE; secondaryMode = MODE_MINRATE; break;
            case 2: mode = MODE_RATE; secondaryMode = MODE_MAXRATE; break;
            case 3: mode = MODE_VALUE; secondaryMode = MODE_MINVALUE; break;
            case 4: mode = MODE_VALUE; secondaryMode = MODE_MAXVALUE; break;
            case 5: mode = MODE_CHANGE; secondaryMode = MODE_NONE; break;
            case 6: mode = MODE_VALUE; secondaryMode = MODE_AVGVALUE; break;
            case 7: mode = MODE_RATE; secondaryMode = MODE_AVGRATE; break;
            case 8: mode = MODE_VALUE; secondaryMode = MODE_NONE; break;
            default: mode = MODE_RATE; secondaryMode = MODE_NONE;
        }
        model.setMode(mode);
        if (mode != lastMode) {
            graphPanel.repaint();
        }
    }

    /**
     * Takes effect at the next repaint; nothing here triggers one.
     */
    public void setConversionFactor(float newFactor) {
        this.conversionFactor = newFactor;
    }

    /**
     * Keeps widths 1 to 4 so strokes[lineWidth] for the shadow stays inside the six strokes. It
     * returns the argument even when the width was rejected.
     */
    public int setLineWidth(int width) {
        if (width > 0 && width < 5) {
            lineWidth = width;
        }
        return width;
    }

    /**
     * Trims at once, so lowering the count drops the oldest rows from the model now rather than on
     * the next batch.
     */
    public void setMaxSamples(int samples) {
        maxSamples = samples;
        trimToCount();
    }

    public int getMaxSamples() {
        return maxSamples;
    }

    /**
     * Renders the current page. It picks mode-dependent spans and scales, draws time ticks with
     * labels, value ticks with grid lines and labels, the axes and zero line, then every enabled
     * series twice: a wider black shadow, then the coloured line. With no series or no samples
     * (minTime of -1) it shows a waiting message instead.
     */
    public void paintGraph(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        FontMetrics metrics = g2.getFontMetrics();
        int stringHeight = metrics.getHeight();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Background
        g2.setPaint(Color.white);
        Dimension dim = graphPanel.getSize();
        int w = (int) dim.getWidth();
        int h = (int) dim.getHeight();
        g2.fillRect(0, 0, w, h);
        // The message wording follows changingOnly, because in that mode series appear only once a
        // rate moves.
        if (model.getSeriesCount() == 0 || model.minTime == -1) {
            g2.setPaint(Color.black);
            String message;
            if (changingOnly) {
                message = "Waiting for changing graph data...";
            } else {
                message = "Waiting for graph data...";
            }
            g2.setFont(new Font("Dialog", Font.BOLD, 16));
            int stringWidth = (int) g2.getFontMetrics().getStringBounds(message, g).getWidth();
            g2.drawString(message, w / 2 - stringWidth / 2, h / 2);
            // Nothing to graph.
            return;
        }
        // Vertical span per mode: values, changes relative to each series' start, or rates.
        long timespan = model.maxTime - model.minTime;
        long valuespan = model.maxValue - model.minValue;
        if (mode == MODE_CHANGE) {
            valuespan = model.maxChange - model.minChange;
        }
        float ratespan = model.maxRate - model.minRate;
        float scaley;
        if (mode == MODE_VALUE) {
            // originX leaves room for the wider of the top and bottom labels plus 10 pixels, so
            // labels drawn right-aligned at originX - 7 fit.
            originX = Math.max(metrics.stringWidth(decimalFormat.format(
                            model.maxValue * conversionFactor)) + 10,
                            metrics.stringWidth(decimalFormat.format(
                            model.minValue * conversionFactor)) + 10);
            // Plot height excludes 25 pixels for time labels, the scrollbar and a 10-pixel top
            // margin. With h = 300 and an 11-pixel scrollbar, 254 pixels cover a span of 508,
            // giving 0.5 pixels per unit.
            scaley = (h - (25.0f + scrollbarHeight) - 10.0f) / valuespan;
        } else if (mode == MODE_CHANGE) {
            originX = Math.max(metrics.stringWidth(decimalFormat.format(
                            model.maxChange * conversionFactor)) + 10,
                            metrics.stringWidth(decimalFormat.format(
                            model.minChange * conversionFactor)) + 10);
            scaley = (h - (25.0f + scrollbarHeight) - 10.0f) / valuespan;
        } else {
            originX = Math.max(metrics.stringWidth(decimalFormat.format(
                            model.maxRate * conversionFactor)) + 10,
                            metrics.stringWidth(decimalFormat.format(
                            model.minRate * conversionFactor)) + 10);
            scaley = (h - (25 + scrollbarHeight) - 10) / ratespan;
        }
        // Horizontal pixels per millisecond across the plot width minus the origin and a 10-pixel
        // right margin.
        float scalex = (w - originX - 10) / (float) timespan;
        // Time zero of the page sits 25 pixels plus the scrollbar height above the bottom, and y
        // grows downward from there.
        originY = h - (25 + scrollbarHeight);
        // The overlay border follows originX only while the scrollbar is visible, so the bar lines
        // up with the plot's left edge.
        if (originX != lastOriginX && scrollbarHeight != 0) {
            updateOverlayPanel();
            lastOriginX = originX;
        }

        // Picks tick spacing from the page's time span; for example, a 90-second span gives
        // 30-second labelled ticks and 5-second minor ticks.
        if (timespan > 24 * 60 * 60 * 1000) { // > 24 hours
            majorTick = 12 * 60 * 60 * 1000; // 12 hours
            minorTick = 60 * 60 * 1000; // 1 hours
        } else if (timespan > 1 * 60 * 60 * 1000) { // > 1 hour
            // 30 minutes, 1 minute
            majorTick = 30 * 60 * 1000;
            minorTick = 1 * 60 * 1000;
        } else if (timespan > 10 * 60 * 1000) { // > 10 minutes
            majorTick = 5 * 60 * 1000;
            minorTick = 60 * 1000;
        } else if (timespan > 3 * 60 * 1000) { // > 3 minutes
            // 1 minute, 30 seconds
            majorTick = 60 * 1000;
            minorTick = 30 * 1000;
        } else if (timespan > 1 * 60 * 1000) { // >  1 minute
            // 30 seconds, 5 seconds
            majorTick = 30 * 1000;
            minorTick = 5 * 1000;
        } else if (timespan > 30 * 1000) { // > 30 seconds
            // 10 seconds, 1 second
            majorTick = 10 * 1000;
            minorTick = 1 * 1000;
        } else if (timespan > 10 * 1000) { // >  10 seconds
            // 5 seconds, 1 second
            majorTick = 5 * 1000;
            minorTick = 1 * 1000;
        } else { // < 10 seconds
            minorTick = 1 * 1000;
            majorTick = 1 * 1000;
        }

        // Draw minor time markers.
        g2.setPaint(Color.black);
        g2.setStroke(stroke1);

        // Starts at the first multiple of minorTick past minTime: with minTime 12,345 ms and 1000
        // ms ticks, 12,345 + 1000 - 345 = 13,000. A minTime already on a multiple starts one tick
        // later.
        for (long i = model.minTime
                        + (long)minorTick
                        - model.minTime
                            % (long)minorTick;
                        i < model.maxTime;
                        i += (long) minorTick) {
            // Time ticks hang 4 pixels below the axis, past the scrollbar band.
            g2.drawLine((int) (originX + (i - model.minTime) * scalex), originY + scrollbarHeight, (int) (originX + (i - model.minTime) * scalex), originY + scrollbarHeight + 4);
        }
        // Draw major time markers, and time labels.
        g2.setStroke(stroke2);
        for (long i = model.minTime
                        + (long)majorTick
                        - model.minTime
                            % (long)majorTick;
                        i < model.maxTime;
                        i += (long) majorTick) {
            Date markDate = new Date(i);
            String markString = secondFormat.format(markDate);
            int stringWidth = metrics.stringWidth(markString);
            g2.drawLine((int) (originX + (i - model.minTime) * scalex), originY + scrollbarHeight, (int) (originX + (i - model.minTime) * scalex), originY + scrollbarHeight + 4);
            // Labels are centred under their tick and placed one text height below it.
            g2.drawString(markString, (int) (originX + (i - model.minTime) * scalex - stringWidth / 2), originY + scrollbarHeight + 2 + stringHeight);
        }


        long topValue;
        long bottomValue;
        if (mode == MODE_VALUE || mode == MODE_CHANGE) {
            // Aims for about ten labelled value ticks across the span.
            majorTick = valuespan / 10.0f;
            // If ten ticks would crowd the labels, spacing is widened to fit one label every text
            // height plus 2 pixels. For example, a span of 10,000 over 254 pixels with 15-pixel
            // text gives 10,000 / (254 / 17) ≈ 669.
            if (majorTick * scaley < stringHeight) {
                // Make our major tick take up at least the number of labels necessary.
                majorTick = valuespan / ((h - 25.0f - 10) / (stringHeight + 2));
            }
            minorTick = majorTick / 2;
            if (mode == MODE_VALUE) {
                topValue = model.maxValue;
                bottomValue = model.minValue;
            } else {
                topValue = model.maxChange;
                bottomValue = model.minChange;
            }
        } else {
            majorTick = ratespan / 10.0f;
            if (majorTick * scaley < stringHeight) {
                // Make our major tick take up at least the number of labels necessary.
                majorTick = ratespan / ((h - 25.0f - 10) / (stringHeight + 2));
            }
            minorTick = majorTick / 2;
            topValue = (long) model.maxRate;
            bottomValue = (long) model.minRate;
        }

        // A zero spacing, from an all-equal span, would make the loops below add 0 forever, so
        // fixed fallbacks are used.
        if (majorTick == 0) majorTick = 2;
        if (minorTick == 0) minorTick = 1;

        // Draw minor value markers.
        g2.setStroke(stroke1);
        // Starts at the first multiple of minorTick at or below the bottom value, then skips ticks
        // below the range in the body.
        for (float i = (float) Math.floor(bottomValue / minorTick) * minorTick;
                        i < topValue;
                        i += minorTick) {
            // Only ticks inside the range are drawn; each mode converts the tick value relative to
            // its own minimum.
            if (i >= bottomValue) {
                if (mode == MODE_VALUE) {
                    g2.drawLine(originX, (int) (originY - (i - model.minValue) * scaley), originX - 5, (int) (originY - (i - model.minValue) * scaley));
                }
                if (mode == MODE_CHANGE) {
                    g2.drawLine(originX, (int) (originY - (i - model.minChange) * scaley), originX - 5, (int) (originY - (i - model.minChange) * scaley));
                }
                if (mode == MODE_RATE) {
                    g2.drawLine(originX, (int) (originY - (i - model.minRate) * scaley), originX - 5, (int) (originY - (i - model.minRate) * scaley));
                }
            }
        }

        // Draw major value markers and value labels.
        for (float i = (float) Math.floor(bottomValue / majorTick) * majorTick;
                        i < topValue + minorTick;
                        i += majorTick) {
            // The major loop runs until half a major tick past the top value, so a label at or
            // just above the top can still be drawn.
            if (i >= bottomValue) {
                String markString = decimalFormat.format(i * conversionFactor);
                int stringWidth = metrics.stringWidth(markString);
                if (mode == MODE_VALUE) {
                    // The value-0 grid line is skipped because the zero line is drawn separately
                    // after the loops.
                    if (i != 0) {
                        g2.setPaint(gridColor);
                        g2.setStroke(stroke1);
                        g2.drawLine(originX, (int) (originY - (i - model.minValue) * scaley), w - 10, (int) (originY - (i - model.minValue) * scaley));
                    }
                    g2.setPaint(Color.black);
                    g2.setStroke(stroke2);
                    g2.drawLine(originX, (int) (originY - (i - model.minValue) * scaley), originX - 5, (int) (originY - (i - model.minValue) * scaley));
                    g2.drawString(markString, (originX - 7 - stringWidth), originY - (i - model.minValue) * scaley + stringHeight / 2 - 3);
                }
                if (mode == MODE_CHANGE) {
                    if (i != 0) {
                        g2.setPaint(gridColor);
                        g2.setStroke(stroke1);
                        g2.drawLine(originX, (int) (originY - (i - model.minChange) * scaley), w - 10, (int) (originY - (i - model.minChange) * scaley));
                    }
                    g2.setPaint(Color.black);
                    g2.setStroke(stroke2);
                    g2.drawLine(originX, (int) (originY - (i - model.minChange) * scaley), originX - 5, (int) (originY - (i - model.minChange) * scaley));
                    g2.drawString(markString, (originX - 7 - stringWidth), originY - (i - model.minChange) * scaley + stringHeight / 2 - 3);
                }
                if (mode == MODE_RATE) {
                    if (i != 0) {
                        g2.setPaint(gridColor);
                        g2.setStroke(stroke1);
                        g2.drawLine(originX, (int) (originY - (i - model.minRate) * scaley), w - 10, (int) (originY - (i - model.minRate) * scaley));
                    }
                    g2.setPaint(Color.black);
                    g2.setStroke(stroke2);
                    g2.drawLine(originX, (int) (originY - (i - model.minRate) * scaley), originX - 5, (int) (originY - (i - model.minRate) * scaley));
                    g2.drawString(markString, (originX - 7 - stringWidth), originY - (i - model.minRate) * scaley + stringHeight / 2 - 3);
                }
            }
        }

        // Draw 0 axis.
        g2.setStroke(stroke1);
        // Vertical axis from the top margin down to the time axis, then the time axis across the
        // plot.
        g2.drawLine(originX, 10, originX, h - 25 - scrollbarHeight);
        g2.drawLine(originX, h - 25 - scrollbarHeight, w - 10, h - 25 - scrollbarHeight);
        // Zero line: value 0 lies minValue * scaley pixels below or above the origin, depending on
        // sign, and falls outside the plot when 0 is outside the range.
        if (mode == MODE_VALUE) {
            g2.drawLine(originX, (int) (originY + model.minValue * scaley), w - 10, (int) (originY + model.minValue * scaley));
        }
        if (mode == MODE_CHANGE) {
            g2.drawLine(originX, (int) (originY + model.minChange * scaley), w - 10, (int) (originY + model.minChange * scaley));
        }
        if (mode == MODE_RATE) {
            g2.drawLine(originX, (int) (originY + model.minRate * scaley), w - 10, (int) (originY + model.minRate * scaley));
        }

        // Iterate through all the series here.
        for (int i = 0; i < model.getSeriesCount(); i++) {
            WatchGraphSeries series = model.getSeries(i);
            if (!series.enabled) {
                continue;
            }

            // Pass 0 draws every segment of the series in black one pixel wider; pass 1 draws the
            // coloured line over it, giving each line an outline.
            for (int pass = 0; pass < 2; pass++) {
                for (int j = 0; j < series.getSampleCount() - 1; j++) {
                    WatchGraphSample sample = series.getSample(j);
                    WatchGraphSample nextSample = series.getSample(j + 1);
                    if (mode == MODE_VALUE) {
                        if (pass == 0) {
                            // shadow pass only.
                            g2.setPaint(Color.black);
                            g2.setStroke(strokes[lineWidth]);
                            g2.drawLine((int) (originX + (sample.time - model.minTime) * scalex),
                                    (int) (originY - (sample.value - model.minValue) * scaley),
                                    (int) (originX + (nextSample.time - model.minTime) * scalex),
                                    (int) (originY - (nextSample.value - model.minValue) * scaley));
                        } else {
                            // Real pass only.
                            g2.setPaint(series.color);
                            g2.setStroke(strokes[lineWidth - 1]);
                            g2.drawLine((int) (originX + (sample.time - model.minTime) * scalex),
                                    (int) (originY - (sample.value - model.minValue) * scaley),
                                    (int) (originX + (nextSample.time - model.minTime) * scalex),
                                    (int) (originY - (nextSample.value - model.minValue) * scaley));
                        }
                    }
                    // Change mode plots each sample minus its series' starting value, against the
                    // page's change range.
                    if (mode == MODE_CHANGE) {
                        // Draw the graph line
                        if (pass == 0) {
                            // shadow pass only.
                            g2.setPaint(Color.black);
                            g2.setStroke(strokes[lineWidth]);
                            g2.drawLine((int) (originX + (sample.time - model.minTime) * scalex),
                                    (int) (originY - (sample.value - series.startingValue - model.minChange) * scaley),
                                    (int) (originX + (nextSample.time - model.minTime) * scalex),
                                    (int) (originY - (nextSample.value - series.startingValue - model.minChange) * scaley));
                        } else {
                            // Real pass only.
                            g2.setPaint(series.color);
                            g2.setStroke(strokes[lineWidth - 1]);
                            g2.drawLine((int) (originX + (sample.time - model.minTime) * scalex),
                                    (int) (originY - (sample.value - series.startingValue - model.minChange) * scaley),
                                    (int) (originX + (nextSample.time - model.minTime) * scalex),
                                    (int) (originY - (nextSample.value - series.startingValue - model.minChange) * scaley));
                        }
                    }
                    // In rate mode, a segment whose starting sample has rate -999 is drawn only
                    // when it is not at the page's first timestamp.
                    if (mode == MODE_RATE && (sample.rate != -999 || sample.time > model.minTime)) {
                        // Draw the graph line, and starting value breakpoint
                        if (pass == 0) {
                            // shadow pass only.
                            g2.setPaint(Color.black);
                            g2.setStroke(strokes[lineWidth]);
                            g2.drawLine((int) (originX + (sample.time - model.minTime) * scalex),
                                    (int) (originY - (sample.rate - model.minRate) * scaley),
                                    (int) (originX + (nextSample.time - model.minTime) * scalex),
                                    (int) (originY - (nextSample.rate - model.minRate) * scaley));
                        } else {
                            // Real pass only.
                            g2.setPaint(series.color);
                            g2.setStroke(strokes[lineWidth - 1]);
                            g2.drawLine((int) (originX + (sample.time - model.minTime) * scalex),
                                    (int) (originY - (sample.rate - model.minRate) * scaley),
                                    (int) (originX + (nextSample.time - model.minTime) * scalex),
                                    (int) (originY - (nextSample.rate - model.minRate) * scaley));
                        }
                    }
                }
            }
        }
    }

    /**
     * Palette of 18 colours: six primaries and secondaries, six mixed shades, six browns.
     */
    public static final Color[] graphColors = new Color[] {
        new Color(0xff, 0x00, 0x00),
        new Color(0x00, 0xff, 0x00),
        new Color(0x00, 0x00, 0xff),
        new Color(0xff, 0x00, 0xff),
        new Color(0xff, 0xff, 0x00),
        new Color(0x00, 0xff, 0xff),
        // Second shades
        new Color(0x00, 0xb2, 0xeb),
        new Color(0x00, 0xeb, 0xb2),
        new Color(0xb2, 0x00, 0xeb),
        new Color(0xeb, 0x00, 0xb2),
        new Color(0xeb, 0xb2, 0x00),
        new Color(0xb2, 0xeb, 0x00),
        // Browns
        new Color(0x8C, 0x66, 0x36),
        new Color(0x8C, 0x36, 0x66),
        new Color(0x66, 0x8C, 0x36),
        new Color(0x36, 0x8C, 0x66),
        new Color(0x66, 0x36, 0x8C),
        new Color(0x36, 0x66, 0x8C),
    };

    /**
     * Wraps around the palette, so index 19 gives the same colour as index 1; a negative index
     * would fail.
     */
    public static Color getColor(int index) {
        return graphColors[index % 18];
    }

    /**
     * Advances colorIndex and, in live mode, skips any colour equal to the configured background
     * or foreground by recursing to the next entry.
     */
    private Color getNextColor() {
        colorIndex++;
        Color c = getColor(colorIndex);
        // Avoid background and foreground colors by default
        if (controller != null
                        && (c.equals(controller.options.backgroundColor)
                            || c.equals(controller.options.foregroundColor))) {
            return getNextColor();
        }
        return c;
    }

    /**
     * Any open detail popup is hidden before the context menu opens at the event position.
     */
    public void maybeShowNodePopup(MouseEvent evt) {
        hidePopup();
        graphPopup.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Draws the graph through graphPanel.paint into an off-screen image the size of the panel,
     * then places it on the system clipboard with this panel as owner.
     */
    public void copyImage() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Image i = createImage(graphPanel.getWidth(), graphPanel.getHeight());
        graphPanel.paint(i.getGraphics());
        Transferable transferable = new ImageSelection(i);
        if (transferable != null) {
            clipboard.setContents(transferable, WatchGraphPanel.this);
        }
    }

    /**
     * Nothing is held after losing the clipboard, so there is nothing to release.
     */
    public void lostOwnership(Clipboard clipboard, Transferable transferable) {}

    /**
     * The JLayeredPane has no layout manager, so the graph and overlay are sized to it by hand.
     * The left border of originX aligns the scrollbar with the plot area.
     */
    public void updateOverlayPanel() {
        Dimension size = layeredPane.getSize();
        overlayPanel.setSize(size);
        graphPanel.setSize(size);
        jPanel1.setBorder(new EmptyBorder(0, originX, 0, 8));
        overlayPanel.revalidate();
    }

    /**
     * Runs on the timer thread after the pointer rests. It maps the pointer to a time and a
     * fraction of plot height. For each enabled series, top-most first, it finds the two samples
     * around that time and interpolates between them. It shows the nearer sample if the pointer
     * lies within 5% of the maximum of the interpolated value; otherwise the detail panel is
     * hidden.
     */
    private void detailHover() {
        // Find the sample of an enabled series near the hover position and show its details.
        int x = hoverx;
        int y = hovery;
        // With a 500-pixel panel and originX 50, the plot spans 440 pixels, so x = 270 gives ratio
        // 0.5.
        float ratio = (x - originX) / ((float) graphPanel.getWidth() - originX - 10);
        float ratioy = (originY - y) / ((float) originY - 10 - scrollbarHeight);

        // Starting guess for the sample index, assuming samples are evenly spaced in time; the
        // walk below corrects it.
        int sampleindex = Math.round(ratio * model.getSampleCount());
        long time = Math.round(ratio * (model.maxTime - model.minTime)) + model.minTime;
        WatchGraphSample sample = null;
        WatchGraphSample lastsample = null;
        WatchGraphSample earliersample = null;
        WatchGraphSample latersample = null;
        // Walking from the last series down picks the line drawn on top where lines overlap.
        for (int i = model.getSeriesCount() - 1; i >= 0; i--) {
            WatchGraphSeries series = model.getSeries(i);
            if (!series.enabled) {
                continue;
            }
            boolean done = false;
            int checkindex = sampleindex;
            int increment;
            try {
                sample = series.getSample(checkindex);
                // The walk heads toward the target time: backward if the guessed sample is later,
                // forward otherwise.
                if (sample.time > time) {
                    increment = -1;
                } else {
                    increment = 1;
                }
            } catch (IndexOutOfBoundsException e) {
                // Seek to the end.
                checkindex = series.getSampleCount() - 1;
                increment = -1;
                try {
                    sample = series.getSample(checkindex);
                } catch (IndexOutOfBoundsException e2) {
                    done = true;
                }
            }

            try {
                // Steps one sample at a time until two neighbours bracket the target time; running
                // off either end throws and moves on to the next series.
                while (!done) {
                    lastsample = sample;
                    checkindex += increment;
                    sample = series.getSample(checkindex);
                    if (increment == 1) {
                        if (lastsample.time <= time && sample.time >= time) {
                            // Hit.
                            done = true;
                            // Re-used as the position of the target time between the two samples:
                            // 0 at the earlier sample, 1 at the later one.
                            ratio = (float) (time - lastsample.time) / (float) (sample.time - lastsample.time);
                            earliersample = lastsample;
                            latersample = sample;
                        }
                    } else {
                        if (lastsample.time >= time && sample.time <= time) {
                            // Hit.
                            done = true;
                            ratio = (float) (time - sample.time) / (float) (lastsample.time - sample.time);
                            earliersample = sample;
                            latersample = lastsample;
                        }
                    }

                    if (done) {
                        long foundvalue;
                        if (mode == MODE_RATE) {
                            // Linear interpolation between the bracketing rates; for example,
                            // rates 10 and 20 at ratio 0.3 give 13.
                            foundvalue = (long)((latersample.rate - earliersample.rate) * ratio + earliersample.rate);
                            // Accepts the hit when the pointer height, scaled to the maximum rate,
                            // lies within ±5% of that maximum around the interpolated rate.
                            if (ratioy * model.maxRate > foundvalue - model.maxRate * 0.05
                                            && ratioy * model.maxRate < foundvalue + model.maxRate * 0.05) {
                                // The sample closer in time to the pointer is the one shown.
                                if (ratio < 0.5) {
                                    showDetails(series, earliersample, x, y);
                                }else{
                                    showDetails(series, latersample, x, y);
                                }
                                return;
                            }
                        }
                        if (mode == MODE_VALUE) {
                            foundvalue = (long)((latersample.value - earliersample.value) * ratio + earliersample.value);
                            if (ratioy * model.maxValue > foundvalue - model.maxValue * 0.05
                                            && ratioy * model.maxValue < foundvalue + model.maxValue * 0.05) {
                                if (ratio < 0.5) {
                                    showDetails(series, earliersample, x, y);
                                }else{
                                    showDetails(series, latersample, x, y);
                                }
                                return;
                            }
                        }
                        if (mode == MODE_CHANGE) {
                            foundvalue = (long)((latersample.value - earliersample.value - series.startingValue + earliersample.value) * ratio);
                            if (ratioy * model.maxValue > foundvalue - model.maxValue * 0.05
                                            && ratioy * model.maxValue < foundvalue + model.maxValue * 0.05) {
                                if (ratio < 0.5) {
                                    showDetails(series, earliersample, x, y);
                                }else{
                                    showDetails(series, latersample, x, y);
                                }
                                return;
                            }
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
        // No series was close enough, so any detail panel still showing is hidden.
        if (watchDetailPanel != null) {
            // Hide watchDetailPanel
            watchDetailPanel.setVisible(false);
        }
    }

    /**
     * Fills the detail panel for one sample and places it next to the pointer. It opens to the
     * left when the pointer is in the right half and upward when it is in the lower half, so the
     * panel stays inside the graph. It is made visible later on the event thread.
     */
    private void showDetails(WatchGraphSeries series, WatchGraphSample sample, int x, int y) {
        if (watchDetailPanel == null) {
            // Initialize and add panel.
            watchDetailPanel = new WatchDetailPanel(this);
            watchDetailPanel.validate();
            watchDetailPanel.setVisible(false);
            popupPanel.add(watchDetailPanel);
        }
        watchDetailPanel.setDetails(mode, series, sample);
        watchDetailPanel.validate();
        Dimension size = watchDetailPanel.getPreferredSize();
        // The 2-pixel offsets leave the pointer just inside the panel's near corner.
        if (x > getWidth() / 2) {
            // Draw starting from x to the left.
            x -= size.width - 2;
        } else {
            // Draw starting from x to the right.
            x -= 2;
        }
        if (y > (getHeight() - scrollbarHeight) / 2) {
            // Draw starting from y to the top.
            y -= size.height - 2;
        } else {
            // Draw starting from y to the bottom.
            y -= 2;
        }
        watchDetailPanel.setBounds(x, y, size.width, size.height);
        
        // Shown later on the event thread, after its bounds are set.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                watchDetailPanel.setVisible(true);
            }
        });
        
    }

    /**
     * Hiding is queued on the event thread; nothing happens if the panel was never created.
     */
    public void hidePopup() {
        if (watchDetailPanel != null) {
            // Hide watchDetailPanel
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    watchDetailPanel.setVisible(false);
                }
            });
        }
    }

    /**
     * Live-mode shutdown. It stops the timer and closes the temp file's streams, then appends a
     * GraphInfo footer holding the current commands and initial values, followed by the data
     * length. The result is copied into a new log file, which is compressed and uploaded. Any
     * exception is swallowed, and review mode only stops the timer and hides the popup.
     */
    public void cleanup() {
        // After this, timer.schedule throws IllegalStateException, which both scheduling sites
        // catch.
        timer.cancel();
        hidePopup();
        if (raf != null && controller != null) {
            try {
                raf.close();
                tempout.close();
                if (tempfile != null) {
                    // Piggyback the graph info footer to the existing temp file.
                    long watchDataLength = tempfile.length();
                    GraphInfo graphInfo = model.getGraphInfo();
                    for (int i = 0; i < controller.currentWatchCommands.size(); i++) {
                        graphInfo.addWatchCommand(controller.currentWatchCommands.get(i));
                    }
                    graphInfo.initialValues = initialValues;
                    ObjectOutputStream objOut = new ObjectOutputStream(
                                    new FileOutputStream(tempfile, true));
                    objOut.writeObject(graphInfo);
                    objOut.writeLong(watchDataLength);
                    objOut.close();

                    // Copy the watch data into a log file, then compress and upload it.
                    Log watchlog = MainOptions.logManager.openLogFile(
                            controller.logfilename[0].substring(0,
                                    controller.logfilename[0].lastIndexOf('.') + 1)
                                    + new SimpleDateFormat("HHmmss").format(new Date())
                                    + ".WATCH.wat");
                    // The log name keeps the first log file name up to and including its last dot,
                    // then adds the current time and ".WATCH.wat"; "session.log" at 14:23:05
                    // becomes "session.142305.WATCH.wat".
                    try {
                        BufferedInputStream in = new BufferedInputStream(new FileInputStream(tempfile));
                        int len;
                        byte[] buf = new byte[4096];
                        len = in.read(buf);
                        while (len != -1) {
                            watchlog.write(buf, 0, len);
                            len = in.read(buf);
                        }
                        watchlog.close();
                        // The upload happens only when compression returned a file name.
                        String gzFilename = watchlog.compress();
                        if (gzFilename != null) {
                            LogManager.uploadLog(gzFilename, true);
                        }
                        in.close();
                        // The temp file is removed only after a full copy; if the copy fails,
                        // deleteOnExit still applies.
                        tempfile.delete();
                    } catch(IOException e) {}
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Narrows the legend to series matching the controller's current command filter; live mode
     * only, since it reads the controller.
     */
    public void filterLegendForCommand() {
        model.filterLegendForCommand(controller.currentWatchCommandFilter);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        graphPopup = new javax.swing.JPopupMenu();
        showAllMenuItem = new javax.swing.JMenuItem();
        hideAllMenuItem = new javax.swing.JMenuItem();
        hideNearZeroCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        zoomMenu = new javax.swing.JMenu();
        zoom25MenuItem = new javax.swing.JRadioButtonMenuItem();
        zoom33MenuItem = new javax.swing.JRadioButtonMenuItem();
        zoom50MenuItem = new javax.swing.JRadioButtonMenuItem();
        zoom75MenuItem = new javax.swing.JRadioButtonMenuItem();
        zoomNormalMenuItem = new javax.swing.JRadioButtonMenuItem();
        zoom150MenuItem = new javax.swing.JRadioButtonMenuItem();
        zoom200MenuItem = new javax.swing.JRadioButtonMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        copyImageMenuItem = new javax.swing.JMenuItem();
        saveMenuItem = new javax.swing.JMenuItem();
        zoomButtonGroup = new javax.swing.ButtonGroup();
        jSplitPane1 = new javax.swing.JSplitPane();
        jPanel3 = new javax.swing.JPanel();
        layeredPane = new javax.swing.JLayeredPane();
        // Painting is taken over entirely by paintGraph, which fills its own background.
        graphPanel = new javax.swing.JPanel() {
            public void paint(Graphics g) {
                paintGraph(g);
            }
        }
        ;
        overlayPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        scrollbarPanel = new javax.swing.JPanel();
        scrollBar = new javax.swing.JScrollBar();
        popupPanel = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        // Reports a preferred height of the legend table plus 5, capped at 60 pixels,
        // recalculating the legend layout each time it is asked.
        legendScrollPane = new javax.swing.JScrollPane() {
            public Dimension getPreferredSize() {
                model.recalculateLegend();
                int newHeight = 60;
                if (legendTable != null) {
                    newHeight = legendTable.getPreferredSize().height + 5;
                }
                return new Dimension(100, Math.min(newHeight, 60));
            }
        };
        legendTable = new javax.swing.JTable();

        showAllMenuItem.setMnemonic('s');
        showAllMenuItem.setText("Show All Lines");
        showAllMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showAllMenuItemActionPerformed(evt);
            }
        });

        graphPopup.add(showAllMenuItem);

        hideAllMenuItem.setMnemonic('h');
        hideAllMenuItem.setText("Hide All Lines");
        hideAllMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hideAllMenuItemActionPerformed(evt);
            }
        });

        graphPopup.add(hideAllMenuItem);

        hideNearZeroCheckBoxMenuItem.setText("Hide Near-Zero Lines");
        hideNearZeroCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hideNearZeroCheckBoxMenuItemActionPerformed(evt);
            }
        });

        graphPopup.add(hideNearZeroCheckBoxMenuItem);

        graphPopup.add(jSeparator2);

        zoomMenu.setMnemonic('z');
        zoomMenu.setText("Zoom");
        zoomMenu.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Zoom16.gif")));
        zoom25MenuItem.setText("25%");
        zoomButtonGroup.add(zoom25MenuItem);
        zoom25MenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        });

        zoomMenu.add(zoom25MenuItem);

        zoom33MenuItem.setText("33%");
        zoomButtonGroup.add(zoom33MenuItem);
        zoom33MenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        });

        zoomMenu.add(zoom33MenuItem);

        zoom50MenuItem.setText("50%");
        zoomButtonGroup.add(zoom50MenuItem);
        zoom50MenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        });

        zoomMenu.add(zoom50MenuItem);

        zoom75MenuItem.setText("75%");
        zoomButtonGroup.add(zoom75MenuItem);
        zoom75MenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        });

        zoomMenu.add(zoom75MenuItem);

        zoomNormalMenuItem.setSelected(true);
        zoomNormalMenuItem.setText("Normal");
        zoomButtonGroup.add(zoomNormalMenuItem);
        zoomNormalMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        });

        zoomMenu.add(zoomNormalMenuItem);

        zoom150MenuItem.setText("150%");
        zoomButtonGroup.add(zoom150MenuItem);
        zoom150MenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        });

        zoomMenu.add(zoom150MenuItem);

        zoom200MenuItem.setText("200%");
        zoomButtonGroup.add(zoom200MenuItem);
        zoom200MenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMenuItemActionPerformed(evt);
            }
        });

        zoomMenu.add(zoom200MenuItem);

        graphPopup.add(zoomMenu);

        graphPopup.add(jSeparator1);

        copyImageMenuItem.setMnemonic('c');
        copyImageMenuItem.setText("Copy Image");
        copyImageMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Copy16.gif")));
        copyImageMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyImageMenuItemActionPerformed(evt);
            }
        });

        graphPopup.add(copyImageMenuItem);

        saveMenuItem.setMnemonic('a');
        saveMenuItem.setText("Save As...");
        saveMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/SaveAs16.gif")));
        saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveMenuItemActionPerformed(evt);
            }
        });

        graphPopup.add(saveMenuItem);

        setLayout(new java.awt.BorderLayout());

        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        jSplitPane1.setDividerSize(3);
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 1 gives all extra height to the graph, leaving the legend at its
        // divider-set size.
        jSplitPane1.setResizeWeight(1.0);
        jPanel3.setLayout(new java.awt.BorderLayout());

        layeredPane.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                layeredPaneComponentResized(evt);
            }
        });

        graphPanel.setMinimumSize(new Dimension(10, 50));
        graphPanel.setPreferredSize(new Dimension(453, 300));
        graphPanel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                WatchGraphPanel.this.mousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                WatchGraphPanel.this.mouseReleased(evt);
            }
        });

        // Placeholder bounds; updateOverlayPanel sets the real size whenever the layered pane
        // resizes.
        graphPanel.setBounds(0, 0, -1, -1);
        layeredPane.add(graphPanel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        overlayPanel.setLayout(new java.awt.BorderLayout());

        overlayPanel.setPreferredSize(new Dimension(453, 300));
        // The overlay is transparent so the graph below shows through; only the scrollbar and
        // detail panel are drawn on it.
        overlayPanel.setOpaque(false);
        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel1.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        jPanel1.setPreferredSize(new Dimension(100, 36));
        jPanel1.setOpaque(false);
        scrollbarPanel.setLayout(new java.awt.BorderLayout());

        scrollbarPanel.setOpaque(false);
        scrollbarPanel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                scrollbarPanelMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                scrollbarPanelMouseEntered(evt);
            }
        });

        scrollBar.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
        scrollBar.setPreferredSize(new Dimension(61, 11));
        scrollBar.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
                scrollBarAdjustmentValueChanged(evt);
            }
        });
        scrollBar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                scrollBarMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                scrollBarMouseEntered(evt);
            }
        });

        scrollbarPanel.add(scrollBar, java.awt.BorderLayout.CENTER);

        jPanel1.add(scrollbarPanel, java.awt.BorderLayout.NORTH);

        overlayPanel.add(jPanel1, java.awt.BorderLayout.SOUTH);

        // Null layout because showDetails positions the detail panel with explicit bounds.
        popupPanel.setLayout(null);

        popupPanel.setOpaque(false);
        popupPanel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                popupPanelMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                popupPanelMouseReleased(evt);
            }
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                popupPanelMouseClicked(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                popupPanelMouseExited(evt);
            }
        });

        popupPanel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                popupPanelMouseMoved(evt);
            }
        });

        overlayPanel.add(popupPanel, java.awt.BorderLayout.CENTER);

        overlayPanel.setBounds(0, 0, -1, -1);
        // PALETTE_LAYER sits above DEFAULT_LAYER, so the overlay receives mouse events first,
        // which is why hover and popup handling live on popupPanel.
        layeredPane.add(overlayPanel, javax.swing.JLayeredPane.PALETTE_LAYER);

        jPanel3.add(layeredPane, java.awt.BorderLayout.CENTER);

        jSplitPane1.setLeftComponent(jPanel3);

        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel2.setMinimumSize(new Dimension(82, 16));
        legendScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        legendScrollPane.setPreferredSize(new Dimension(453, 75));
        legendScrollPane.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                legendScrollPaneComponentResized(evt);
            }
        });

        legendScrollPane.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                WatchGraphPanel.this.mousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                WatchGraphPanel.this.mouseReleased(evt);
            }
        });

        legendTable.setBackground(new java.awt.Color(204, 204, 204));
        legendTable.setModel(model);
        legendTable.setRequestFocusEnabled(false);
        legendTable.setShowHorizontalLines(false);
        legendTable.setShowVerticalLines(false);
        legendTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                legendTableMouseClicked(evt);
            }
        });

        legendScrollPane.setViewportView(legendTable);

        jPanel2.add(legendScrollPane, java.awt.BorderLayout.CENTER);

        jSplitPane1.setRightComponent(jPanel2);

        add(jSplitPane1, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

    /**
     * Sets rows per page from the menu text: "Normal" gives 100 and resets zoom to 1, and "25%"
     * gives 10000 / 25 = 400, so a smaller percentage shows more rows. The page then reloads from
     * the current start offset.
     */
    private void zoomMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_zoomMenuItemActionPerformed
    {
        String cmd = evt.getActionCommand();
        if (cmd.equals("Normal")) {
            maxSamples = 100;
            zoom = 1;
        } else {
            cmd = cmd.substring(0, cmd.indexOf('%'));
            int percent = Integer.parseInt(cmd);
            maxSamples = 10000 / percent;
        }
        long scrollpos = startRafIndex;
        if (scrollpos + maxSamples * logRecordSize > scrollBar.getMaximum()) {
            scrollpos = scrollBar.getMaximum() - maxSamples * logRecordSize;
        }

        try {
            // Reloads at the same start so the new row count applies without jumping.
            rafAccess(UPDATEMODEL, new Integer((int) startRafIndex));
        } catch(Exception e) {}

    }//GEN-LAST:event_zoomMenuItemActionPerformed

    private void saveMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_saveMenuItemActionPerformed
    {//GEN-HEADEREND:event_saveMenuItemActionPerformed
        save();
    }//GEN-LAST:event_saveMenuItemActionPerformed

    /**
     * The popup trigger fires on press on some platforms and on release on others, so press,
     * release and click all check it.
     */
    private void popupPanelMouseReleased(MouseEvent evt)//GEN-FIRST:event_popupPanelMouseReleased
    {//GEN-HEADEREND:event_popupPanelMouseReleased
        if (evt.isPopupTrigger()) {
            maybeShowNodePopup(evt);
        }
    }//GEN-LAST:event_popupPanelMouseReleased

    private void popupPanelMousePressed(MouseEvent evt)//GEN-FIRST:event_popupPanelMousePressed
    {//GEN-HEADEREND:event_popupPanelMousePressed
        if (evt.isPopupTrigger()) {
            maybeShowNodePopup(evt);
        }
    }//GEN-LAST:event_popupPanelMousePressed

    private void popupPanelMouseClicked(MouseEvent evt)//GEN-FIRST:event_popupPanelMouseClicked
    {//GEN-HEADEREND:event_popupPanelMouseClicked
        if (evt.isPopupTrigger()) {
            maybeShowNodePopup(evt);
        }
    }//GEN-LAST:event_popupPanelMouseClicked

    /**
     * Leaving the overlay cancels any pending hover lookup; a panel already shown stays until the
     * next move.
     */
    private void popupPanelMouseExited(MouseEvent evt)//GEN-FIRST:event_popupPanelMouseExited
    {//GEN-HEADEREND:event_popupPanelMouseExited
        if (detailHoverTask != null) {
            detailHoverTask.cancel();
        }
    }//GEN-LAST:event_popupPanelMouseExited

    /**
     * Restarts the 500 ms hover delay on every move, so the lookup runs only once the pointer
     * rests. Moving inside a visible detail panel leaves it open.
     */
    private void popupPanelMouseMoved(MouseEvent evt)//GEN-FIRST:event_popupPanelMouseMoved
    {//GEN-HEADEREND:event_popupPanelMouseMoved
        if (watchDetailPanel != null && watchDetailPanel.isVisible()
                        && watchDetailPanel.getBounds().contains(evt.getPoint())) {
            return;
        }
        if (detailHoverTask != null) {
            detailHoverTask.cancel();
        }
        if (watchDetailPanel != null) {
            watchDetailPanel.setVisible(false);
        }
        hoverx = evt.getX();
        hovery = evt.getY();
        detailHoverTask = new java.util.TimerTask() {
            public void run() {
                detailHover();
            }
        }
        ;
        try {
            // Fails after cleanup cancels the shared timer; the exception is ignored.
            timer.schedule(detailHoverTask, 500);
        } catch (IllegalStateException e) {
            // Timer might die during use.
        }
    }//GEN-LAST:event_popupPanelMouseMoved

    private void scrollBarMouseExited(MouseEvent evt)//GEN-FIRST:event_scrollBarMouseExited
    {//GEN-HEADEREND:event_scrollBarMouseExited
    }//GEN-LAST:event_scrollBarMouseExited

    private void scrollBarMouseEntered(MouseEvent evt)//GEN-FIRST:event_scrollBarMouseEntered
    {//GEN-HEADEREND:event_scrollBarMouseEntered
    }//GEN-LAST:event_scrollBarMouseEntered

    private void scrollbarPanelMouseExited(MouseEvent evt)//GEN-FIRST:event_scrollbarPanelMouseExited
    {//GEN-HEADEREND:event_scrollbarPanelMouseExited
    }//GEN-LAST:event_scrollbarPanelMouseExited

    private void scrollbarPanelMouseEntered(MouseEvent evt)//GEN-FIRST:event_scrollbarPanelMouseEntered
    {//GEN-HEADEREND:event_scrollbarPanelMouseEntered
    }//GEN-LAST:event_scrollbarPanelMouseEntered

    /**
     * Dragging the scrollbar loads the page at the new byte offset; events are ignored while the
     * bar is hidden, including those from programmatic setValues before paging starts.
     */
    private void scrollBarAdjustmentValueChanged(AdjustmentEvent evt)//GEN-FIRST:event_scrollBarAdjustmentValueChanged
    {//GEN-HEADEREND:event_scrollBarAdjustmentValueChanged
        if (scrollbarHeight == 0) {
            return;
        }
        try {
            rafAccess(UPDATEMODEL, new Integer(evt.getValue()));
        } catch(IOException e) {}
    }//GEN-LAST:event_scrollBarAdjustmentValueChanged

    /**
     * Keeps the overlay and graph sized to the layered pane, which has no layout manager.
     */
    private void layeredPaneComponentResized(ComponentEvent evt)//GEN-FIRST:event_layeredPaneComponentResized
    {//GEN-HEADEREND:event_layeredPaneComponentResized
        updateOverlayPanel();
    }//GEN-LAST:event_layeredPaneComponentResized

    private void copyImageMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_copyImageMenuItemActionPerformed
    {//GEN-HEADEREND:event_copyImageMenuItemActionPerformed
        copyImage();
    }//GEN-LAST:event_copyImageMenuItemActionPerformed

    /**
     * Switches near-zero hiding in the model; the menu item itself is hidden in setup.
     */
    private void hideNearZeroCheckBoxMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_hideNearZeroCheckBoxMenuItemActionPerformed
    {//GEN-HEADEREND:event_hideNearZeroCheckBoxMenuItemActionPerformed
        model.setHideNearZero(hideNearZeroCheckBoxMenuItem.isSelected());
        graphPanel.repaint();
    }//GEN-LAST:event_hideNearZeroCheckBoxMenuItemActionPerformed

    private void hideAllMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_hideAllMenuItemActionPerformed
    {//GEN-HEADEREND:event_hideAllMenuItemActionPerformed
        model.setAllEnabled(false);
        graphPanel.repaint();
    }//GEN-LAST:event_hideAllMenuItemActionPerformed

    private void showAllMenuItemActionPerformed(ActionEvent evt)//GEN-FIRST:event_showAllMenuItemActionPerformed
    {//GEN-HEADEREND:event_showAllMenuItemActionPerformed
        model.setAllEnabled(true);
        graphPanel.repaint();
    }//GEN-LAST:event_showAllMenuItemActionPerformed

    private void mouseReleased(MouseEvent evt)//GEN-FIRST:event_mouseReleased
    {//GEN-HEADEREND:event_mouseReleased
        if (evt.isPopupTrigger()) {
            maybeShowNodePopup(evt);
        }
    }//GEN-LAST:event_mouseReleased

    private void mousePressed(MouseEvent evt)//GEN-FIRST:event_mousePressed
    {//GEN-HEADEREND:event_mousePressed
        if (evt.isPopupTrigger()) {
            maybeShowNodePopup(evt);
        }
    }//GEN-LAST:event_mousePressed

    /**
     * A width change can change how many legend cells fit per row, and so the legend height.
     */
    private void legendScrollPaneComponentResized(ComponentEvent evt)//GEN-FIRST:event_legendScrollPaneComponentResized
    {//GEN-HEADEREND:event_legendScrollPaneComponentResized
        model.setTableWidth(legendScrollPane.getWidth());
        model.recalculateLegend();
        resizeLegend();
    }//GEN-LAST:event_legendScrollPaneComponentResized

    private void formComponentShown(ComponentEvent evt)//GEN-FIRST:event_formComponentShown
    {//GEN-HEADEREND:event_formComponentShown
        model.setTableWidth(legendScrollPane.getWidth());
        model.recalculateLegend();
        resizeLegend();
    }//GEN-LAST:event_formComponentShown

    /**
     * A single click toggles the clicked series. In live watch mode the toggle waits 300 ms so a
     * double click can cancel it and open the rename dialog instead. In table mode or review mode
     * it toggles at once and double clicks do nothing more. Each click first cancels any pending
     * toggle.
     */
    private void legendTableMouseClicked(MouseEvent evt)//GEN-FIRST:event_legendTableMouseClicked
    {//GEN-HEADEREND:event_legendTableMouseClicked
        if (evt.isPopupTrigger()) {
            maybeShowNodePopup(evt);
            return;
        }

        if (legendClickTimerTask != null) {
            legendClickTimerTask.cancel();
        }
        if (evt.getClickCount() == 1) {
            if (!clitablemode && livedata) {
                // Delay the toggle so that a double click can cancel it.
                legendClickTimerTask = new java.util.TimerTask() {
                    public void run() {
                        toggleSelectedLegend();
                    }
                }
                ;
                try {
                    timer.schedule(legendClickTimerTask, 300);
                } catch (IllegalStateException e) {}
            } else {
                toggleSelectedLegend();
            }
        } else if (evt.getClickCount() == 2) {
            if (!clitablemode && livedata) {
                // Display the dialog.
                int row = legendTable.getSelectedRow();
                int col = legendTable.getSelectedColumn();
                WatchGraphSeries series = model.getSeries(row, col);
                promptForSeriesName(series);
            }
        }
    }//GEN-LAST:event_legendTableMouseClicked

    /**
     * Opens a dialog prefilled with the series' current name and its colour as icon. Cancelling
     * returns null and leaves the name unchanged, while an empty string is accepted as a name. The
     * legend is then re-laid out.
     */
    public void promptForSeriesName(WatchGraphSeries series) {
        // Called by legendTableMouseClicked.
        if (series != null) {
            String name = (String) JOptionPane.showInputDialog(WatchGraphPanel.this,
                            "Enter a custom label for this graph series:",
                            "Custom Graph Label",
                            JOptionPane.QUESTION_MESSAGE,
                            new LegendIcon(series.color, 32, 32),
                            null,
                            series.name);
            if (name != null) {
                // Only if name is defined
                series.name = name;
                model.recalculateLegend();
                resizeLegend();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        revalidate();
                    }
                });
            }
        }
    }

    /**
     * Row -1 means no cell is selected, so nothing toggles; the selection is cleared so it does
     * not stay highlighted over the toggled cell.
     */
    private void toggleSelectedLegend() {
        int row = legendTable.getSelectedRow();
        int col = legendTable.getSelectedColumn();
        if (row != -1) {
            model.toggleSeriesEnabled(row, col);
            legendTable.clearSelection();
            graphPanel.repaint();
        }
    }

    /**
     * The text after the last dot is passed to ImageIO as the format name, so "graph.png" gives
     * "png". The panel is rendered through its paint override into an RGB image of its current
     * size.
     */
    public void saveToImageFile(File f) throws IOException {
        String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1);
        BufferedImage image = new BufferedImage(graphPanel.getWidth(),
                        graphPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        graphPanel.paint(g2);
        ImageIO.write(image, ext, f);
        image.flush();
    }

    /**
     * A live temp file has no footer, so one is built by the copy action inside rafAccess. A
     * loaded file already ends with its footer and is copied byte for byte.
     */
    public void saveToWatchFile(File f) throws IOException {
        if (livedata) {
            // Save to live temp file.
            saveFile = f;
            rafAccess(SAVEWATCHFILE, null);
        } else {
            Utils.copyFile(currentfile, f);
        }
    }

    /**
     * Copies every byte raf can read, then appends a GraphInfo footer holding the controller's
     * current commands, then the data length. It reads the controller, so it belongs to live mode,
     * and it moves raf's pointer, so it is meant to run inside rafAccess.
     */
    public void saveToWatchFileAction() throws IOException {
        // Save simple copy of file.
        FileOutputStream fos = new FileOutputStream(saveFile);
        byte[] buf = new byte[4096];
        int i = 0;
        raf.seek(0);
        while ((i = raf.read(buf)) != -1) {
            fos.write(buf, 0, i);
        }
        fos.close();
        
        // Append the graph info footer.
        long watchDataLength = saveFile.length();
        GraphInfo graphInfo = model.getGraphInfo();
        for (i = 0; i < controller.currentWatchCommands.size(); i++) {
            graphInfo.addWatchCommand(controller.currentWatchCommands.get(i));
        }

        ObjectOutputStream objOut = new ObjectOutputStream(
                        new FileOutputStream(saveFile, true));
        objOut.writeObject(graphInfo);
        objOut.writeLong(watchDataLength);
        objOut.close();
    }

    /**
     * Parks the target and separator choice in fields, then runs the export inside rafAccess so it
     * does not race page loads on raf.
     */
    public void saveToTextFile(File f, boolean csv) throws IOException {
        saveFile = f;
        saveCSVMode = csv;
        rafAccess(SAVETEXTFILE, null);
    }

    /**
     * Writes the command list and mode, a header row of enabled series names, then one line per
     * row of records. Each line starts with the row's time, then one column per enabled series,
     * left empty where the row has no value. In rate mode the rate is written; in any other mode,
     * the raw value. The initial values of unplotted attributes come last.
     */
    public void saveToTextFileAction() throws IOException {
        PrintWriter out = new PrintWriter(new FileWriter(saveFile));
        char separator;
        if (saveCSVMode) {
            separator = ',';
        } else {
            separator = '\t';
        }
        for (int i = 0; i < watchCommands.size(); i++) {
            out.print("Command: ");
            out.println(watchCommands.get(i));
        }
        out.print("Mode: ");
        if (mode == MODE_RATE) {
            out.println("Rate/s");
        } else {
            out.println("Value");
        }
        out.println();
        GraphInfo graphInfo = model.getGraphInfo();
        out.print("Time");
        for (int i = 0; i < graphInfo.seriesInfo.size(); i++) {
            WatchGraphSeries series = (WatchGraphSeries)
                            graphInfo.seriesInfo.get(i);
            if (series.enabled) {
                // Fill in a column for each enabled series.
                out.print(separator);
                out.print(series.name);
            }
        }
        // col tracks the next series column to fill in the current line and restarts at 0 on each
        // new row.
        int col = 0;
        raf.seek(0);
        long pos = 0;
        // Stops at the footer when one was loaded; a live temp file has none, so the whole file is
        // records.
        long end = graphInfoPosition;
        if (end == 0) {
            end = raf.length();
        }
        while (pos < end) {
            WatchLogRecord record = readLogValue();
            pos += logRecordSize;
            // A record with batch index 0 starts a new output line headed by its time in H:mm:ss.
            if (record.seriescount == 0) {
                out.println();
                out.print(secondFormat.format(new Date(record.time)));
                col = 0;
            }

            // Leave empty columns for series without a value in this row.
            while (col < record.series) {
                // Pads skipped series. With series 0, 1 and 2 enabled and a row holding series 0 =
                // 5 and series 2 = 7, the tab line reads "12:00:01", 5, empty, 7.
                WatchGraphSeries series = (WatchGraphSeries)
                                graphInfo.seriesInfo.get(col);
                if (series.enabled) {
                    out.print(separator);
                }
                col++;
            }

            WatchGraphSeries series = (WatchGraphSeries)
                            graphInfo.seriesInfo.get(record.series);

            if (series.enabled) {
                out.print(separator);
                if (mode == MODE_RATE) {
                    out.print(record.rate);
                } else {
                    out.print(record.value);
                }
            }
            // Disabled series still advance col even though nothing is printed for them.
            col++;
        }
        out.println();

        // Each entry goes on its own line as name, separator, value.
        if (initialValues != null && initialValues.size() > 0) {
            out.println();
            out.println("Initial values of other attributes:");
            Enumeration e = initialValues.keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                out.print(key);
                out.print(separator);
                out.println(initialValues.get(key));
            }
        }
        out.close();
    }

    /** Brings up the dialog.
     */
    public void save() {
        FileFilter tabdelFileFilter = null;
        FileFilter csvFileFilter = null;
        FileFilter jpgFileFilter = null;
        FileFilter pngFileFilter = null;
        FileFilter watFileFilter = null;

        // Each filter is kept in a variable so the chosen one can be matched by identity after the
        // dialog closes.
        JFileChooser chooser = new JFileChooser();
        // The catch-all filter is off, so a filter is always selected and decides the format.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(watFileFilter = new FileFilter() {
                    public boolean accept(File f) {
                        String fileName = f.getName();
                        return fileName.toLowerCase().endsWith(".wat")
                                        || f.isDirectory();
                    }

                    public String getDescription() {
                        return "CLI*manager WATCH File (*.wat)";
                    }
        });
        chooser.addChoosableFileFilter(jpgFileFilter = new FileFilter() {
                    public boolean accept(File f) {
                        String fileName = f.getName();
                        return fileName.toLowerCase().endsWith(".jpg")
                                        || f.isDirectory();
                    }

                    public String getDescription() {
                        return "JPEG Image (*.jpg)";
                    }
        });
        chooser.addChoosableFileFilter(pngFileFilter = new FileFilter() {
                    public boolean accept(File f) {
                        String fileName = f.getName();
                        return fileName.toLowerCase().endsWith(".png")
                                        || f.isDirectory();
                    }

                    public String getDescription() {
                        return "PNG Image (*.png)";
                    }
        });
        chooser.addChoosableFileFilter(tabdelFileFilter = new FileFilter() {
                    public boolean accept(File f) {
                        String fileName = f.getName();
                        return fileName.toLowerCase().endsWith(".txt")
                                        || f.isDirectory();
                    }

                    public String getDescription() {
                        return "Tab-Delimited Text File (*.txt)";
                    }
        });
        chooser.addChoosableFileFilter(csvFileFilter = new FileFilter() {
                    public boolean accept(File f) {
                        String fileName = f.getName();
                        return fileName.toLowerCase().endsWith(".csv")
                                        || f.isDirectory();
                    }

                    public String getDescription() {
                        return "CSV File (*.csv)";
                    }
        });

        chooser.setDialogTitle("Save Watch Data As...");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setSelectedFile(null);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        // Starts in the directory last used for saving, remembered under "logviewersavepath".
        String logviewersavepath = prefs.get("logviewersavepath", null);
        if (logviewersavepath != null) {
            chooser.setCurrentDirectory(new File(logviewersavepath));
        }
        int returnVal = chooser.showDialog(this, "OK");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getPath();
            String savedirectory = chooser.getSelectedFile().getParent();
            FileFilter filter = chooser.getFileFilter();
            // Save the directory in the preferences.
            prefs.put("logviewersavepath", savedirectory);
            // Adds the extension that belongs to the chosen filter when the typed name lacks it,
            // so "graph" saved as PNG becomes "graph.png".
            if (filter == tabdelFileFilter && !filename.toLowerCase()
                            .endsWith(".txt")) {
                filename += ".txt";
            }
            else if (filter == csvFileFilter && !filename.toLowerCase()
                            .endsWith(".csv")) {
                filename += ".csv";
            }
            else if (filter == jpgFileFilter && !filename.toLowerCase()
                            .endsWith(".jpg")) {
                filename += ".jpg";
            }
            else if (filter == pngFileFilter && !filename.toLowerCase()
                            .endsWith(".png")) {
                filename += ".png";
            }
            else if (filter == watFileFilter && !filename.toLowerCase()
                            .endsWith(".wat")) {
                filename += ".wat";
            }

            // Check if the file exists.
            File f = new File(filename);
            // Declining the overwrite prompt ends the save without writing anything.
            if (f.exists()) {
                if (JOptionPane.showConfirmDialog(this,
                                                  "The file already exists.  Do you want to replace it?\n" +
                        f.getAbsolutePath(), "File Exists",
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)
                    != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                try {
                    // Dispatches on the filter, not the file name, so the format always matches
                    // what was picked in the dialog.
                    if (filter == tabdelFileFilter || filter == csvFileFilter) {
                        saveToTextFile(f, filter == csvFileFilter);
                    } else if (filter == jpgFileFilter || filter == pngFileFilter) {
                        saveToImageFile(f);
                    } else if (filter == watFileFilter) {
                        saveToWatchFile(f);
                    }
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(this, e.getMessage(),
                            "Save Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Closes the reader only; exceptions, including a null raf when temp file creation failed, are
     * ignored.
     */
    public void close() {
        try {
            raf.close();
        } catch (Exception e) {
            // Don't care.
        }
    }

    // Implements Observer
    public void update(Observable o, Object arg) {
        try {
            // Reloads the footer and the page at the current start. When the view is pinned to the
            // end with a full page, it re-anchors to the last page. Errors are ignored.
            rafAccess(UPDATEGRAPHINFO, new Integer((int) startRafIndex));
        } catch (Exception e) {
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel scrollbarPanel;
    private javax.swing.JPopupMenu graphPopup;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel popupPanel;
    private javax.swing.JLayeredPane layeredPane;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JMenuItem hideAllMenuItem;
    private javax.swing.JRadioButtonMenuItem zoom200MenuItem;
    private javax.swing.JMenuItem saveMenuItem;
    private javax.swing.JRadioButtonMenuItem zoom33MenuItem;
    private javax.swing.JRadioButtonMenuItem zoom75MenuItem;
    private javax.swing.JRadioButtonMenuItem zoom50MenuItem;
    private javax.swing.ButtonGroup zoomButtonGroup;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JMenuItem copyImageMenuItem;
    private javax.swing.JPanel graphPanel;
    private javax.swing.JMenuItem showAllMenuItem;
    private javax.swing.JPanel overlayPanel;
    private javax.swing.JMenu zoomMenu;
    private javax.swing.JRadioButtonMenuItem zoomNormalMenuItem;
    private javax.swing.JRadioButtonMenuItem zoom150MenuItem;
    private javax.swing.JRadioButtonMenuItem zoom25MenuItem;
    private javax.swing.JCheckBoxMenuItem hideNearZeroCheckBoxMenuItem;
    private javax.swing.JScrollBar scrollBar;
    private javax.swing.JScrollPane legendScrollPane;
    private javax.swing.JTable legendTable;
    // End of variables declaration//GEN-END:variables

}
