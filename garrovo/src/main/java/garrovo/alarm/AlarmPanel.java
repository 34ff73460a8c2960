/*
 * Shows a scrolling table of alarm texts, one per row, coloured by severity and drawn either as a
 * two-line short form or in full, and manages how rows enter, age out and are filtered. Alarms
 * arrive through add, either from the server listener registered while the window is open or from
 * a background thread that parses an alarm file. add drops short texts and recent duplicates and
 * queues the rest in bufferedAlarms, which a runnable on the event thread drains into the model
 * unless display is paused. Each added row is trimmed against maxAlarms, sized for its format, and
 * may mark an older matching set alarm inactive. The popup menu, toolbar buttons and filter
 * profile all act on the same model, the table selection and the shared popupRow.
 */
package garrovo.alarm;

import garrovo.CLIServer;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.log.LogManager;

import com.jgoodies.looks.HeaderStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.TimerTask;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellRenderer;

/**
 * AlarmPanel - window for alarm monitoring
 */
public class AlarmPanel extends javax.swing.JPanel
{
    /**
     * Owner frame; its options supply the preferences, server list, log chooser path and
     * alarmsVisible flag, and its controller receives connect commands and supplies the CLI font
     * for NTP dialogs.
     */
    private MainFrame mainFrame;
    
    /** Alarm data model */
    AlarmTableModel alarmModel;
    
    /** Maximum number of alarms to keep in alarm window */
    protected int maxAlarms = 100;

    /** Use short format when creating new alarms (true) */
    protected boolean defaultShortFormat = true;

    /** Height of font in pixels */
    private int fontheight;
    
    /** Output stream for logging to file */
    private BufferedOutputStream logStream = null;

    /** Alarm cell border for unselected (BevelBorder) */
    private BevelBorder alarmBorder = new BevelBorder(BevelBorder.LOWERED);
    /** Alarm cell border for selected (LineBorder, black, 2 pixels) */
    private LineBorder alarmBorderSelected = new LineBorder(Color.black, 2);
    
    /** Opened alarm file to load */
    private java.io.File loadAlarmFile = null;
    
    /** Interrupt timertask */
    public TimerTask interruptTask;
    
    // Thread for active alarm retrieval
    private Thread alarmServerThread = null;
    
    /** Indicates if alarm window is opened */
    public boolean opened = false;
    
    /** Current alarm filter profile */
    private AlarmFilterProfile alarmFilterProfile = null;
    
    /** Alarm log file manager */
    private LogManager logManager;
    
    /** Buffered alarm list for fast processing */
    private Vector bufferedAlarms = new Vector();
    
    
    /**
     * Creates new form AlarmPanel
     */
    public AlarmPanel(MainFrame parent)
    {
    	// logManager is read once here from MainOptions; it is the object the server listener is
    	// attached to in windowOpened and detached from in windowClosed.
    	mainFrame = parent;
    	logManager = MainOptions.logManager;
    	
        // Builds every Swing component; each line below touches those fields, so this call has to
        // come first or they would still be null.
        initComponents();
        
        // Remove log to file
        logToFileButton.setVisible(false);
        // Hidden and disabled, so logToFileButtonActionPerformed cannot be triggered from the
        // toolbar even though its listener is registered.
        logToFileButton.setEnabled(false);

        // Remove load alarms
        loadAlarmsButton.setVisible(false);
        // Same treatment for loading, so this button never reaches
        // loadAlarmsButtonActionPerformed.
        loadAlarmsButton.setEnabled(false);
        
        // Disable focus painting
        tackButton.setRequestFocusEnabled(false);
		// Keeps the Keep On Top toggle from taking focus on click or drawing a focus ring.
		tackButton.setFocusPainted(false);
        
        // Set JToolBar header style
        jToolBar1.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
        jToolBar2.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
        jToolBar3.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
        
        // Line height of the table font, which initComponents sets to 11-point Courier New; every
        // row height is derived from it as lines*fontheight+4, e.g. a short-form row with a
        // 13-pixel font gets 2*13+4 = 30 pixels.
        fontheight = alarmTable.getFontMetrics(alarmTable.getFont()).getHeight();
        
        // Create model and set custom renderer
        alarmModel = new AlarmTableModel();
        // Model and renderer are installed before any alarm can arrive, because the renderer and
        // every handler read rows through alarmModel rather than through the table's value
        // argument.
        alarmTable.setModel(alarmModel);
        // Registered for Object.class so this renderer draws every cell; the header is hidden here
        // and the scroll pane's column header again in windowOpened.
        alarmTable.setDefaultRenderer(Object.class, new alarmTableRenderer());
        alarmTable.getTableHeader().setVisible(false);
        // Handles popup triggers and double-click format toggling. After this, if LogManager has a
        // global alarm log, the panel fills itself from that file through loadAlarms, which parses
        // on a background thread.
        alarmTable.addMouseListener(new PopupListener());
        
        // Populate from global alarm log
        if (LogManager.globalAlarmLog != null)
            loadAlarms(LogManager.globalAlarmLog.file);
    }
    
    
    /**
     * Handles alarms received from any server
     */
    private AlarmServerListener alarmServerListener = new AlarmServerListener()
    {
        // Callbacks made by the log manager while this listener is registered, between
        // windowOpened and windowClosed; setInfoString shows server information in the status
        // bar's server label.
        public void setInfoString(String info)
        {
            serverLabel.setText(info);
        }
        
        // Shows or hides the server panel together with the Show NTP popup item and its separator,
        // so NTP lookup is only offered while servers are reported active.
        public void serversAreActive(boolean isactive)
        {
            serverPanel.setVisible(isactive);
            alarmNTPMenuItem.setVisible(isactive);
            alarmNTPMenuItem.setEnabled(isactive);
            jSeparator3.setVisible(isactive);
        }
        
        // Start of an active-alarm refresh: the model marks current active alarms as pending, and
        // add clears the pending flag on any duplicate that arrives during the pull.
        public void startingActiveAlarmPull(String servername)
        {
            alarmModel.markAllActiveAsPending();
            statusLabel.setText("Retrieving active alarms from " + servername + "...");
        }
        
        // Clears the status text, asks the model to turn the alarms still flagged pending
        // inactive, then re-runs filterAlarms so the table, row heights and counter reflect the
        // new active states.
        public void activeAlarmPullFinished()
        {
            statusLabel.setText("");
            alarmModel.markAllPendingAsInactive();
            // Refilter entries to sink alarms with new active state
            filterAlarms();
        }
        
        // Server alarms take the same add path as loaded ones; checkforduplicates selects a search
        // of all rows instead of only the newest nine.
        public void alarmReceivedFromServer(int severity, String text, boolean checkforduplicates)
        {
            add(severity, text, checkforduplicates);
        }
    }; // End of alarmServerListener
    
    
    /**
     * Custom renderer for alarm text column
     */
    public class alarmTableRenderer extends JTextArea implements TableCellRenderer
    {
        /**
         * Unselected backgrounds per severity; the sel_ colours below are darker shades of the
         * same hues, used with white text and a black 2-pixel border for selected rows.
         */
        private Color defaultColor = new Color(153, 153, 255);
        private Color criticalColor = new Color(255, 100, 100);
        private Color majorColor = new Color(255, 200, 0);
        private Color minorColor = new Color(255, 255, 0);
        private Color clearColor = new Color(0, 255, 0);
        
        private Color sel_defaultColor = new Color(107, 107, 178);
        private Color sel_criticalColor = new Color(128, 50, 50);
        private Color sel_majorColor = new Color(128, 100, 0);
        private Color sel_minorColor = new Color(150, 150, 0);
        private Color sel_clearColor = new Color(0, 100, 0);
        
        // Constructor
        public alarmTableRenderer()
        {
            // Line wrap is off, so each stored line of text is one visual line, and the font
            // matches the table's, so heights computed from the table's fontheight fit the text
            // drawn here.
            super();
            
            setLineWrap(false);
            setOpaque(true);
            setBorder(new BevelBorder(BevelBorder.LOWERED));
            setFont(new Font("Courier New", Font.PLAIN, 11));
        }
        
        
        /**
         * Ignores value and fetches the row object from alarmModel directly, then fills this one
         * text area; the same instance is returned for every cell, so text, border and colours are
         * all reset on each call.
         */
        public Component getTableCellRendererComponent(JTable thetable, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            AlarmObject alarm = (AlarmObject)alarmModel.getValueAt(row, 0);
            
            if (alarm.shortFormat == false)
                setText(alarm.text);
            else
            {
                // Display short form
                try
                {
                    // Short form is two slices of the full text joined by a newline, e.g. bounds
                    // (0,20) and (40,70) give a 2-line cell that fits the 2*fontheight+4 row
                    // height.
                    setText(alarm.text.substring(alarm.shortformStart1, alarm.shortformEnd1)
                    + '\n' + alarm.text.substring(alarm.shortformStart2, alarm.shortformEnd2));
                }
                catch (StringIndexOutOfBoundsException e)
                {
                    // Bad slice bounds leave the cell blank and print the four bounds and the full
                    // text, so one malformed alarm does not stop the table from painting.
                    setText("");
                    System.out.println("Error in alarm: (" + alarm.shortformStart1 + "," + alarm.shortformEnd1 + " "
                    + alarm.shortformStart2 + "," + alarm.shortformEnd2 + ")\n" + alarm.text);
                    System.out.flush();
                    e.printStackTrace();
                }
            }
            
            // Set color based on severity and selection
            if (isSelected == false)
            {
                // Border instances shared from the outer class are reused for every cell;
                // severities other than the four listed fall to the default colour.
                setBorder(alarmBorder);
                setForeground(Color.black);
                
                switch (alarm.severity)
                {
                    default:
                        setBackground(defaultColor);
                        break;
                    case AlarmObject.sev_critical:
                        setBackground(criticalColor);
                        break;
                    case AlarmObject.sev_major:
                        setBackground(majorColor);
                        break;
                    case AlarmObject.sev_minor:
                        setBackground(minorColor);
                        break;
                    case AlarmObject.sev_clear:
                        setBackground(clearColor);
                        break;
                }
            }
            else // Set color for selected row
            {
                // Same severity mapping as the unselected branch, but with the darker sel_ colours
                // and a white foreground.
                setBorder(alarmBorderSelected);
                setForeground(Color.white);
                
                switch (alarm.severity)
                {
                    default:
                        setBackground(sel_defaultColor);
                        break;
                    case AlarmObject.sev_critical:
                        setBackground(sel_criticalColor);
                        break;
                    case AlarmObject.sev_major:
                        setBackground(sel_majorColor);
                        break;
                    case AlarmObject.sev_minor:
                        setBackground(sel_minorColor);
                        break;
                    case AlarmObject.sev_clear:
                        setBackground(sel_clearColor);
                        break;
                }
            }
            
            
            return this;
        }
    }; // end of alarmTableRenderer
    
    
    /**
     * Class for popup menu behavior
     */
    public class PopupListener extends MouseAdapter
    {
        /**
         * Popup handling runs first; a double-click then flips the selected rows to the opposite
         * of the clicked row's current format, e.g. double-clicking a short-form row expands every
         * selected row to full format, after which the selection is cleared.
         */
        public void mousePressed(MouseEvent e)
        {
            maybeShowPopup(e);
            
            // Perform alternate view toggle on double-click
            if (e.getClickCount() == 2)
            {
                int row = alarmTable.rowAtPoint(e.getPoint());
                AlarmObject alarm = (AlarmObject)alarmModel.getValueAt(row, 0);
                
                if (alarm.shortFormat == true)
                    fullAlarmMenuItemActionPerformed(null);
                else
                    shortformMenuItemActionPerformed(null);
                
                alarmTable.getSelectionModel().clearSelection();
            }
        }
        
        public void mouseReleased(MouseEvent e)
        {
            // Checked on both press and release because platforms differ in which of the two mouse
            // events reports isPopupTrigger.
            maybeShowPopup(e);
        }
        
        private void maybeShowPopup(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                // Update selection status
                ListSelectionModel selectionModel = alarmTable.getSelectionModel();
                // Stored in the outer field so the NTP, filter and hide handlers started from the
                // menu know which row was clicked; rowAtPoint gives -1 when the click is below the
                // last row.
                popupRow = alarmTable.rowAtPoint(e.getPoint());
                
                // Select source of popup if not in selection
                if ((popupRow != -1) && (!selectionModel.isSelectedIndex(popupRow)))
                {
                    // Only an unselected clicked row changes the selection: with an existing
                    // selection and Shift or Ctrl held it is added, otherwise it replaces the
                    // selection. Clicking an already selected row keeps the whole selection.
                    if ((selectionModel.getMinSelectionIndex() != -1) &&
                    (e.isShiftDown() || e.isControlDown()))
                        // Add cell to selection
                        selectionModel.addSelectionInterval(popupRow, popupRow);
                    else
                        // Single cell selection
                        selectionModel.setSelectionInterval(popupRow, popupRow);
                }
                
                // Check if cells are selected, disable copy item if empty
                if (selectionModel.getMinSelectionIndex() == -1)
                {
                    // With nothing selected the copy and both format items are disabled; the
                    // filter, NTP and connect items keep their state.
                    copyMenuItem.setEnabled(false);
                    fullAlarmMenuItem.setEnabled(false);
                    shortformMenuItem.setEnabled(false);
                }
                else
                {
                    copyMenuItem.setEnabled(true);
                    fullAlarmMenuItem.setEnabled(true);
                    shortformMenuItem.setEnabled(true);
                    
                    // The selection may have gaps, so the selected rows between min and max are
                    // counted one by one; e.g. rows 2, 4 and 5 selected gives min 2, max 5 and the
                    // label "Copy 3 Alarms".
                    int min = selectionModel.getMinSelectionIndex();
                    int max = selectionModel.getMaxSelectionIndex();
                    
                    if (min != max)
                    {
                        int selectedCount = 0;
                        
                        for (int i= min; i <= max; i++)
                            if (selectionModel.isSelectedIndex(i))
                                selectedCount++;
                        
                        copyMenuItem.setText("Copy " + selectedCount + " Alarms");
                    }
                    else
                        copyMenuItem.setText("Copy Alarm");
                    
                    if (popupRow != -1)
                    {
                        // Filter labels name the node of the clicked row, the same row the filter
                        // handlers later read through popupRow; with popupRow -1 they keep their
                        // previous text.
                        filterNodeMenuItem.setText("Filter: "
                        + ((AlarmObject)alarmModel.getValueAt(popupRow, 0)).nodename);
                        
                        hideNodeMenuItem.setText("Filter: Hide "
                        + ((AlarmObject)alarmModel.getValueAt(popupRow, 0)).nodename);
                    }
                }
                
                // The menu opens at the click point on the component that received the event.
                alarmPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }; // end of PopupListener
    
    
    /**
     * Load alarms from specified alarm file
     */
    public void loadAlarms(File file)
    {
        // Clear current model
        alarmModel.clear();
        // The model is cleared first, so a load always replaces what was shown; the file is kept
        // in a field because the anonymous thread below reads it.
        loadAlarmFile = file;
        
        // Create loading thread
        new Thread(
        new Runnable()
        {
            // Runs on its own thread named AlarmPanel.loadAlarms; rows reach the table only
            // through add, which buffers and leaves the model update to the event thread.
            public void run()
            {
                try
                {
                    // An IOException anywhere ends the load quietly, keeping whatever alarms were
                    // already passed to add.
                    BufferedReader reader = new BufferedReader(new FileReader(loadAlarmFile));
                    
                    String line;
                    int severity = AlarmObject.sev_info;
                    int linenum = 0;
                    String alarm = "";
                    
                    // Accumulates lines into alarm until a header line starts the next one; the
                    // text gathered so far is then passed to add, and the header line itself
                    // becomes the first line of the new alarm.
                    while ((line = reader.readLine()) != null)
                    {
                        // readLine strips the line break, so it is put back to keep the
                        // accumulated text multi-line. A header line has '-', ';' and ':' each
                        // first found at an index above 0: "x-y;z:" qualifies, "-a;b:" does not
                        // because '-' is at index 0.
                        line = line + '\n';
                        
                        // Search for beginning of new alarm
                        if ((line.indexOf('-') > 0) && (line.indexOf(';') > 0) && (line.indexOf(':') > 0))
                        {
                            // Strip any extra carriage returns
                            alarm = alarm.replaceAll("\r", "");
                            
                            // Strip final newlines
                            while (alarm.endsWith("\n"))
                                alarm = alarm.substring(0, alarm.length() - 1);
                            
                            // Carriage returns and trailing newlines are stripped first; at the
                            // first header the accumulated text is still empty, so add drops it as
                            // shorter than 100 characters.
                            add(severity, alarm);
                            // Resets the line counter so the next non-header line is checked for a
                            // severity, and resets severity to 0 for the alarm that starts here.
                            linenum = severity = 0;
                            alarm = "";
                        }
                        else
                            // Get severity from first line
                            if (++linenum == 1)
                            {
                                // Only the first line after a header, or the first line of the
                                // file, is checked, and the keyword must start at index 4: "xxx
                                // major ..." gives major, while "major" at index 0 matches nothing
                                // and the severity stays as it was. Both minor and warning map to
                                // sev_minor.
                                if (line.indexOf("major") == 4)
                                    severity = AlarmObject.sev_major;
                                else
                                    if (line.indexOf("critical") == 4)
                                        severity = AlarmObject.sev_critical;
                                    else
                                        if (line.indexOf("minor") == 4)
                                            severity = AlarmObject.sev_minor;
                                        else
                                            if (line.indexOf("warning") == 4)
                                                severity = AlarmObject.sev_minor;
                                            else
                                                if (line.indexOf("cleared") == 4)
                                                    severity = AlarmObject.sev_clear;
                            }
                        
                        // Every line, header or not, is appended after the checks above.
                        alarm += line;
                    }
                    
                    // Strip any extra carriage returns
                    alarm = alarm.replaceAll("\r", "");
                    
                    // Strip final newlines
                    while (alarm.endsWith("\n"))
                        alarm = alarm.substring(0, alarm.length() - 1);
                    
                    // The last alarm has no following header, so it is added here after the same
                    // cleanup, but only when longer than 100 characters.
                    if (alarm.length() > 100)
                        add(severity, alarm);
                    
                    reader.close();
                }
                catch(IOException exc)
                {};
                
            }
        }, "AlarmPanel.loadAlarms"
        ).start();
    }
    
    
    /**
     * Scrolls alarm table to bottom
     */
    public void scrollTableToBottom()
    {
        // Deferred with invokeLater so it runs on the event thread after the row additions and
        // height changes queued before it, which also lets it be called from any thread.
        SwingUtilities.invokeLater(
        new Runnable()
        {
            public void run()
            {
                // Targets the last row; with an empty model the row index passed is -1.
                Rectangle lastAlarmRect = alarmTable.getCellRect(alarmModel.getRowCount()-1, 0, true);
                
                if (lastAlarmRect != null)
                    alarmTable.scrollRectToVisible(lastAlarmRect);
            }
        });
    }
    
    
    /** The open live alarm window, if any */
    private static Window alarmWindow = null;

    /**
     * Opens the live alarm window, or brings it to the front when it is open: a dialog kept above
     * the main window when "Keep On Top" was chosen last time, else a frame of its own.
     */
    public static void showAlarmWindow(MainFrame mainFrame)
    {
        // Only one alarm window at a time: a window that is still displayable is brought forward
        // instead of a new panel being built.
        if (alarmWindow != null && alarmWindow.isDisplayable())
        {
            alarmWindow.toFront();
            return;
        }
        // alarmsVisible is set here and reset by windowClosed.
        mainFrame.options.alarmsVisible = true;
        AlarmPanel alarmPanel = new AlarmPanel(mainFrame);
        // Restores the Keep On Top choice saved under "alarmsontop" by windowClosed; the window
        // type below is chosen once, here, from this value.
        alarmPanel.setOnTopButtonSelected(mainFrame.options.getPreferences().getBoolean("alarmsontop", false));
        // Keep On Top selected gives an AlarmDialog created with mainFrame and false; otherwise an
        // AlarmFrame. Both receive the panel through setPanel.
        if (alarmPanel.keepWindowUp())
        {
            AlarmDialog alarmDialog = new AlarmDialog(mainFrame, false);
            alarmDialog.setPanel(alarmPanel);
            alarmWindow = alarmDialog;
        }
        else
        {
            AlarmFrame alarmFrame = new AlarmFrame(mainFrame);
            alarmFrame.setPanel(alarmPanel);
            alarmWindow = alarmFrame;
        }
        // The static field is assigned before showing, so a second call made while the window is
        // displayable finds it and only brings it forward.
        alarmWindow.setLocationRelativeTo(mainFrame);
        alarmWindow.setVisible(true);
    }
    
    
    /**
     * Set default location
     */
    public void gotoDefaultLocation() {}
    
    
    /**
     * Set maximum number of alarms to keep in alarm window
     */
    public void setMaxAlarms(int max)
    {
        // Values of zero or less are ignored, but trimming still runs against the unchanged limit.
        if (max > 0)
            maxAlarms = max;
        
        trimAlarms();
    }
    
    
    /**
     * Get the maximum number of alarms to keep in alarm window
     */
    public int getMaxAlarms()
    {
        return maxAlarms;
    }
    
    
    /**
     * Trim alarms to specified limit, with inactive alarms pruned first
     */
    public void trimAlarms()
    {
        // Two-pass trim: first scan from the oldest row, removing inactive alarms until the count
        // fits maxAlarms; only if that scan reaches the end still over the limit are the oldest
        // rows removed regardless. E.g. maxAlarms 100 and 103 rows with only row 10 inactive: row
        // 10 goes, the scan ends at 102 rows, then rows 0 and 1 go. The warning light then shows
        // while activeCount exceeds 75% of maxAlarms, i.e. above 75 for 100.
        int index = 0;
        int count = alarmModel.getRowCount();
        
        // First remove cleared alarms
        while ((count > maxAlarms) && index < count)
            if (((AlarmObject)alarmModel.getValueAt(index, 0)).active == false)
            {
                // index is not advanced after a removal, because the following row has shifted
                // into the same position.
                alarmModel.removeRow(index);
                count--;
            }
            else
                index++;
        
        // Remove active/all alarm if still full
        if (index == count)
            while (count > maxAlarms)
            {
                // Reached only when every remaining row is active, so each removal also lowers the
                // model's active count.
                alarmModel.removeRow(0);
                alarmModel.activeCount--;
                count--;
            }
        
        // Warn if over 75% full
        warningPanel.setVisible(alarmModel.activeCount > maxAlarms * .75);
    }
    
    
    /**
     * Adds specified alarm to alarm panel without checking for duplicates
     */
    public void add(int severity, String text)
    {
        // Used by loadAlarms, so file alarms are only compared with the newest nine rows.
        add(severity, text, false);
    }
    
    
    /**
     * Adds specified alarm to this alarm panel
     * @param severity  severity of the alarm
     * @param text      alarm text
     * @param searchAll search all alarms for duplicates
     */
    public void add(int severity, String text, boolean searchAll)
    {
        // Null text is ignored outright.
        if (text == null)
            return;
        
        // Strip any extra carriage returns
        StringBuffer buf = new StringBuffer(text);		
        // Removes every '\r' in place; index only advances when nothing was deleted, so runs of
        // consecutive '\r' characters are all removed.
        int index = 0;
        
        while (index < buf.length())
            if (buf.charAt(index) == '\r')
                buf.deleteCharAt(index);
            else
                index++;
        
        // Texts shorter than 100 characters after this cleanup are dropped without being buffered.
        text = buf.toString();
        
        // Skip short lines
        if (text.length() < 100)
            return;
        
        // Create alarm and check duplicates
        AlarmObject alarm = new AlarmObject(severity, text, defaultShortFormat);
        // The new object is built in the current default format so it renders like the rest of the
        // table.
        int count = alarmModel.getRowCount();
        boolean duplicate = false;
        
        // Scans from the newest row backwards: without searchAll the condition i > count-10 stops
        // it after nine rows, e.g. count 20 checks rows 19 down to 11; with searchAll every row is
        // checked. Alarms still in bufferedAlarms are not compared.
        for (int i = count-1; i >= 0 && (searchAll || i > count-10); i--)
            try
            {
                // The model's row object is compared with equals; an out-of-range index, possible
                // if rows are removed while this loop runs, is caught and that row skipped.
                if (alarmModel.getValueAt(i, 0).equals(alarm))
                {
                    ((AlarmObject)alarmModel.getValueAt(i, 0)).pending = false;
                    // A matching row keeps its place and is not re-added; only its pending flag is
                    // cleared, the flag the active-alarm pull callbacks work with.
                    duplicate = true;
                    break;
                }
            }
            catch (ArrayIndexOutOfBoundsException e) {}
        
        if (!duplicate)
        {
            // Buffer alarm and queue it for processing on the event thread
            bufferedAlarms.add(alarm);
            // One runnable is queued per buffered alarm; the first to run drains the whole buffer,
            // and later ones find it empty and do nothing.
            SwingUtilities.invokeLater(addAlarmsRunnable);
        }
    }
    /**
     * Runs on the event thread and, apart from pauseButtonActionPerformed, is where buffered
     * alarms enter the model.
     */
    private Runnable addAlarmsRunnable = new Runnable()
    {
        public void run()
        {
            // len is fixed up front, so alarms another thread adds during the loop stay buffered
            // for the next queued run.
            int len = bufferedAlarms.size();
            
            if (len > 0)
            {
                // Keep buffering while paused, resume if sufficiently many incoming alarms
                if (pauseButton.isSelected())
                {
                    // While paused the buffer only grows; once it holds half of maxAlarms, e.g. 50
                    // for 100, pause is released and pauseButtonActionPerformed flushes the buffer
                    // through addProcessedAlarm.
                    if (len >= maxAlarms/2)
                    {
                        // Resume display
                        pauseButton.setSelected(false);
                        pauseButtonActionPerformed(null);
                    }
                }
                else
                    for (int i = 0; i < len; i++)
                    {
                        // Always takes the head of the buffer, so alarms are processed in arrival
                        // order.
                        addProcessedAlarm((AlarmObject)bufferedAlarms.get(0));
                        bufferedAlarms.remove(0);
                    }
                
                // Refreshes the counter in both branches so the (+n) buffered count stays visible
                // while paused.
                updateAlarmCounter();
            }
        }
    };
    
    
    /**
     * Processes specified alarm in alarm panel without buffering
     */
    private void addProcessedAlarm(AlarmObject alarm)
    {
        // Add alarm to model
        try
        {
            // An index exception from the model is swallowed so trimming, sizing and clearing
            // still run.
            alarmModel.addRow(alarm);
        }
        catch (ArrayIndexOutOfBoundsException e) {}
        
        // Remove extra alarms and display
        trimAlarms();
        // Trimming runs before sizing so the index of the last row is taken after any removals.
        int newRowCount = alarmModel.getRowCount();
        
        // Set height based corresponding to short or full form
        if (defaultShortFormat == true)
            alarmTable.setRowHeight(newRowCount-1, 2*fontheight+4);
        else
            alarmTable.setRowHeight(newRowCount-1, alarm.fullHeight*fontheight+4);
        
        // Update alarm counter
        updateAlarmCounter();
        // Scroll panel to bottom
        scrollTableToBottom();
        
        // Look for previous alarm that's still ACTIVE if alarm is set or cleared
        if ((alarm.set == true) || (alarm.severity == AlarmObject.sev_clear))
        {
            // Set alarms and clears look for an older set alarm on the same component: the
            // component key is the text from shortformStart1 to componentEnd, compared ignoring
            // case, together with an equal alarmCode.
            String clearedComponent = alarm.text.substring(alarm.shortformStart1, alarm.componentEnd);
            AlarmObject checkAlarm;
            
            // Compare alarms from newest (biggest) to oldest (smallest)
            for (int i = alarmModel.getRowCount()-2; i >= 0; i--)
            {
                // First look for active alarm with same code
                checkAlarm = ((AlarmObject)alarmModel.getValueAt(i, 0));
                
                // Starts at the second-to-last row to skip the alarm just added; thanks to the
                // break only the newest match is handled.
                if ((checkAlarm.set == true) && (checkAlarm.alarmCode.equals(alarm.alarmCode)))
                    // Now make sure component codes are the same otherwise continue
                    if (checkAlarm.text.substring(checkAlarm.shortformStart1, checkAlarm.componentEnd).equalsIgnoreCase(clearedComponent))
                    {
                        // The older alarm is marked inactive and the model's active count lowered;
                        // under an ACTIVE filter profile it is also hidden and the counter
                        // refreshed.
                        checkAlarm.active = false;
                        alarmModel.activeCount--;
                        
                        // Remove active alarm from visible window if active filter enabled
                        if (alarmFilterProfile != null && alarmFilterProfile.type == AlarmFilterProfile.ACTIVE)
                        {
                            alarmModel.hideAlarm(checkAlarm);
                            updateAlarmCounter();
                        }
                        break;
                    }
            }
        }
    }
    
    
    /**
     * Udate alarm counter text in lower-right corner
     */
    public void updateAlarmCounter()
    {
        // Update alarm counter
        int buffered = bufferedAlarms.size();
        // Format is visible rows / unfiltered rows, e.g. 40 and 120 with 5 buffered reads "40/120
        // (+5) Alarms", and "40/120 Alarms" with an empty buffer.
        if (buffered == 0)
            alarmCounter.setText(alarmModel.getRowCount() + "/" +
            alarmModel.getUnfilteredRowCount() + " Alarms");
        else
            alarmCounter.setText(alarmModel.getRowCount() + "/" +
            alarmModel.getUnfilteredRowCount() + " " +
            "(+" + buffered + ") " + "Alarms");
    }
    
    
    /**
     * Get the number of alarms in this panel
     */
    public int getAlarmCount()
    {
        // Returns the model's getRowCount, the same figure shown first in the counter.
        return alarmModel.getRowCount();
    }
    
    
    /**
     * Returns state of Keep alarm window on top
     */
    public boolean keepWindowUp()
    {
        // Read by showAlarmWindow to pick the window type and saved by windowClosed.
        return tackButton.isSelected();
    }
    
    
    /**
     * Set current alarm filter profile
     */
    public void setFilterProfile(AlarmFilterProfile profile)
    {
        // Null means no filter; the button shows the profile name or "All Alarms", and the table
        // is refiltered at once.
        alarmFilterProfile = profile;
        
        if (alarmFilterProfile != null)
            nodeFilterButton.setText(alarmFilterProfile.name);
        else
            nodeFilterButton.setText("All Alarms");
        
        filterAlarms();
    }
    
    
    /**
     * Apply the active filter profile to alarm list
     */
    public void filterAlarms()
    {
        // After the model refilters, row heights are reapplied through the selected format
        // button's handler, because heights are set per table row index and the rows at each index
        // change with the filter.
        alarmModel.filter(alarmFilterProfile);
        
        // Update alarm formatting based on button selection
        if (shortFormatButton.isSelected())
            shortFormatButtonActionPerformed(null);
        else
            longFormatButtonActionPerformed(null);
        
        // Counter and scroll position follow the new set of visible rows.
        updateAlarmCounter();
        scrollTableToBottom();
    }
    
    
    /**
     * Callback function after this window is opened
     */
    public void windowOpened(Window parentWindow)
    {
        // opened and the listener registration both last until windowClosed.
        opened = true;
        
        // Hide the column header
        try
        {
            // The column header view may be absent; a NullPointerException from it is ignored.
            jScrollPane1.getColumnHeader().setVisible(false);
        }
        catch (NullPointerException e) {};
        
        // Scrolls to the newest alarm before live alarms start arriving through the listener.
        scrollTableToBottom();
        
        // Listen for new alarms as long as window is opened
        logManager.addAlarmServerListener(alarmServerListener);
    }
    
    
    /**
     * Programmatically set Keep on Top
     */
    public void setOnTopButtonSelected(boolean b)
    {
        tackButton.setSelected(b);
    }
    
    
    /**
     * Callback function after this window is closed
     */
    public void windowClosed()
    {
        // Set window closed
        opened = false;
        // Reverses what showAlarmWindow and windowOpened set, the visible flag and the listener
        // registration, then stores Keep On Top under "alarmsontop" for the next showAlarmWindow.
        mainFrame.options.alarmsVisible = false;
        
        // Stop updating with new alarms
        logManager.removeAlarmServerListener(alarmServerListener);
        
        // Write settings
        Preferences prefs = mainFrame.options.getPreferences();
        prefs.putBoolean("alarmsontop", keepWindowUp());
    }
    
    
    /**
     * Creates and lays out every component: the popup menu, three toolbars in a left-aligned top
     * row, the alarm table in a scroll pane at the centre, and a bottom status bar with warning
     * light, counter, server label and status text. Icons load from the garrovo/images classpath
     * folder.
     */
    private void initComponents()
    {
        alarmPopupMenu = new JPopupMenu();
        filterNodeMenuItem = new JMenuItem();
        hideNodeMenuItem = new JMenuItem();
        clearFiltersMenuItem = new JMenuItem();
        jSeparator2 = new JSeparator();
        alarmNTPMenuItem = new JMenuItem();
        jSeparator3 = new JSeparator();
        connectMenuItem = new JMenuItem();
        jSeparator1 = new JSeparator();
        copyMenuItem = new JMenuItem();
        shortformMenuItem = new JMenuItem();
        fullAlarmMenuItem = new JMenuItem();
        formatButtonGroup = new ButtonGroup();
        jPanel1 = new JPanel();
        jToolBar1 = new JToolBar();
        tackButton = new JToggleButton();
        logToFileButton = new JToggleButton();
        loadAlarmsButton = new JButton();
        pauseButton = new JToggleButton();
        getactiveButton = new JButton();
        clearButton = new JButton();
        jToolBar2 = new JToolBar();
        shortFormatButton = new JToggleButton();
        longFormatButton = new JToggleButton();
        jToolBar3 = new JToolBar();
        nodeFilterButton = new JButton();
        jScrollPane1 = new JScrollPane();
        alarmTable = new JTable();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        warningPanel = new JPanel();
        warningLight = new JLabel();
        jPanel6 = new JPanel();
        alarmCounter = new JLabel();
        jPanel4 = new JPanel();
        serverPanel = new JPanel();
        serverLabel = new JLabel();
        jPanel5 = new JPanel();
        statusLabel = new JLabel();
        
        // Popup order is node filter, hide node, clear filters, NTP, connect, copy, short form and
        // full format, with separators between groups; each item forwards to its ActionPerformed
        // method.
        filterNodeMenuItem.setText("Filter: Node");
        filterNodeMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Filter16.gif")));
        filterNodeMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                filterNodeMenuItemActionPerformed(evt);
            }
        });
        
        alarmPopupMenu.add(filterNodeMenuItem);
        
        hideNodeMenuItem.setText("Filter: Hide Node");
        hideNodeMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Filter16.gif")));
        hideNodeMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                hideNodeMenuItemActionPerformed(evt);
            }
        });
        
        alarmPopupMenu.add(hideNodeMenuItem);
        
        clearFiltersMenuItem.setText("Filter: All Nodes");
        clearFiltersMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Filter16.gif")));
        clearFiltersMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                clearFiltersMenuItemActionPerformed(evt);
            }
        });
        
        alarmPopupMenu.add(clearFiltersMenuItem);
        
        alarmPopupMenu.add(jSeparator2);
        
        alarmNTPMenuItem.setMnemonic('n');
        alarmNTPMenuItem.setText("Show NTP");
        alarmNTPMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                alarmNTPMenuItemActionPerformed(evt);
            }
        });
        
        alarmPopupMenu.add(alarmNTPMenuItem);
        
        alarmPopupMenu.add(jSeparator3);
        
        connectMenuItem.setText("Connect");
        connectMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Connect16.gif")));
        connectMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                connectMenuItemActionPerformed(evt);
            }
        });
        
        alarmPopupMenu.add(connectMenuItem);
        
        alarmPopupMenu.add(jSeparator1);
        
        copyMenuItem.setText("Copy Alarm");
        copyMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Copy16.gif")));
        copyMenuItem.setEnabled(false);
        copyMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                copyMenuItemActionPerformed(evt);
            }
        });
        
        alarmPopupMenu.add(copyMenuItem);
        
        shortformMenuItem.setText("Show Shortform");
        shortformMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/alarm_short.gif")));
        shortformMenuItem.setEnabled(false);
        shortformMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                shortformMenuItemActionPerformed(evt);
            }
        });
        
        alarmPopupMenu.add(shortformMenuItem);
        
        fullAlarmMenuItem.setText("Show Full Format");
        fullAlarmMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/alarm_full.gif")));
        fullAlarmMenuItem.setEnabled(false);
        fullAlarmMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                fullAlarmMenuItemActionPerformed(evt);
            }
        });
        
        alarmPopupMenu.add(fullAlarmMenuItem);
        
        setLayout(new BorderLayout());
        
        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        tackButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Tack16.gif")));
        tackButton.setToolTipText("Keep On Top");
        tackButton.setMargin(new Insets(0, 0, 0, 0));
        tackButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                tackButtonActionPerformed(evt);
            }
        });
        
        jToolBar1.add(tackButton);
        
        logToFileButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Log16.gif")));
        logToFileButton.setToolTipText("Log to File");
        logToFileButton.setFocusPainted(false);
        logToFileButton.setMargin(new Insets(0, 0, 0, 0));
        logToFileButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                logToFileButtonActionPerformed(evt);
            }
        });
        
        jToolBar1.add(logToFileButton);
        
        loadAlarmsButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
        loadAlarmsButton.setToolTipText("Load from File");
        loadAlarmsButton.setFocusPainted(false);
        loadAlarmsButton.setMargin(new Insets(0, 0, 0, 0));
        loadAlarmsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                loadAlarmsButtonActionPerformed(evt);
            }
        });
        
        jToolBar1.add(loadAlarmsButton);
        
        pauseButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/pause16.gif")));
        pauseButton.setToolTipText("Pause");
        pauseButton.setFocusPainted(false);
        pauseButton.setMargin(new Insets(0, 0, 0, 0));
        pauseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                pauseButtonActionPerformed(evt);
            }
        });
        
        jToolBar1.add(pauseButton);
        
        getactiveButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Getactive16.gif")));
        getactiveButton.setToolTipText("Get Active Alarms");
        getactiveButton.setFocusPainted(false);
        getactiveButton.setMargin(new Insets(0, 0, 0, 0));
        // Hidden and disabled from the start, and its handler has an empty body.
        getactiveButton.setVisible(false);
        getactiveButton.setEnabled(false);
        getactiveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                getactiveButtonActionPerformed(evt);
            }
        });
        
        jToolBar1.add(getactiveButton);
        
        clearButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Clear16.gif")));
        clearButton.setToolTipText("Clear All");
        clearButton.setFocusPainted(false);
        clearButton.setMargin(new Insets(0, 0, 0, 0));
        clearButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                clearButtonActionPerformed(evt);
            }
        });
        
        jToolBar1.add(clearButton);
        
        jPanel1.add(jToolBar1);
        
        jToolBar2.setFloatable(false);
        jToolBar2.setRollover(true);
        shortFormatButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/alarm_short.gif")));
        // Selected at start to match defaultShortFormat = true; the button group keeps exactly one
        // of short and long selected.
        shortFormatButton.setSelected(true);
        shortFormatButton.setToolTipText("Short Format");
        formatButtonGroup.add(shortFormatButton);
        shortFormatButton.setMargin(new Insets(0, 0, 0, 0));
        shortFormatButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                shortFormatButtonActionPerformed(evt);
            }
        });
        
        jToolBar2.add(shortFormatButton);
        
        longFormatButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/alarm_full.gif")));
        longFormatButton.setToolTipText("Long Format");
        formatButtonGroup.add(longFormatButton);
        longFormatButton.setMargin(new Insets(0, 0, 0, 0));
        longFormatButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                longFormatButtonActionPerformed(evt);
            }
        });
        
        jToolBar2.add(longFormatButton);
        
        jPanel1.add(jToolBar2);
        
        jToolBar3.setFloatable(false);
        jToolBar3.setRollover(true);
        nodeFilterButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Filter16.gif")));
        nodeFilterButton.setText("All Alarms");
        nodeFilterButton.setToolTipText("Filter");
        nodeFilterButton.setFocusPainted(false);
        nodeFilterButton.setMargin(new Insets(0, 0, 0, 0));
        nodeFilterButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                nodeFilterButtonActionPerformed(evt);
            }
        });
        
        jToolBar3.add(nodeFilterButton);
        
        jPanel1.add(jToolBar3);
        
        add(jPanel1, BorderLayout.NORTH);
        
        // The vertical scroll bar is always shown, and the preferred size gives the panel its
        // initial 580x200 pixel size.
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setDoubleBuffered(true);
        jScrollPane1.setPreferredSize(new Dimension(580, 200));
        alarmTable.setFont(new Font("Courier New", Font.PLAIN, 11));
        alarmTable.setDoubleBuffered(true);
        jScrollPane1.setViewportView(alarmTable);
        
        add(jScrollPane1, BorderLayout.CENTER);
        
        jPanel2.setLayout(new BorderLayout());
        
        jPanel3.setLayout(new BorderLayout());
        
        jPanel3.setMinimumSize(new Dimension(48, 20));
        warningPanel.setLayout(new BorderLayout());
        
        warningPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        // Hidden until trimAlarms finds activeCount above 75% of maxAlarms.
        warningPanel.setVisible(false);
        warningLight.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/redtab.gif")));
        warningPanel.add(warningLight, BorderLayout.CENTER);
        
        
        jPanel3.add(warningPanel, BorderLayout.WEST);
        
        jPanel6.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 0));
        
        jPanel6.setBorder(new BevelBorder(BevelBorder.LOWERED));
        alarmCounter.setForeground(new Color(1, 0, 0));
        alarmCounter.setText("0/0 Alarms");
        jPanel6.add(alarmCounter);
        
        jPanel3.add(jPanel6, BorderLayout.CENTER);
        
        jPanel2.add(jPanel3, BorderLayout.EAST);
        
        jPanel4.setLayout(new BorderLayout());
        
        serverPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        
        serverPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        // Hidden until the server listener calls serversAreActive(true).
        serverPanel.setVisible(false);
        serverLabel.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Server16.gif")));
        serverLabel.setIconTextGap(2);
        serverPanel.add(serverLabel);
        
        jPanel4.add(serverPanel, BorderLayout.WEST);
        
        jPanel5.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        
        jPanel5.setBorder(new BevelBorder(BevelBorder.LOWERED));
        statusLabel.setFont(new Font("SansSerif", Font.PLAIN, 11));
        statusLabel.setForeground(new Color(1, 0, 0));
        statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
        jPanel5.add(statusLabel);
        
        jPanel4.add(jPanel5, BorderLayout.CENTER);
        
        jPanel2.add(jPanel4, BorderLayout.CENTER);
        
        add(jPanel2, BorderLayout.SOUTH);
    }
    
    /**
     * Runs the lookup on a thread named "Alarm NTP"; the row comes from popupRow as it stands when
     * the thread runs, and the fault code from that row's alarm.
     */
    private void alarmNTPMenuItemActionPerformed(ActionEvent evt)
    {
        new Thread(
        new Runnable()
        {
            public void run()
            {
                AlarmObject alarm = (AlarmObject)alarmModel.getValueAt(popupRow, 0);
                String faultcode = alarm.getFaultCode();
                boolean success = false;
                
                // Only servers with an open alarm log
                for (int i = 0; i < mainFrame.options.cliServers.size(); i++)
                {
                    CLIServer server = ((CLIServer)(mainFrame.options.cliServers.get(i)));
                    
                    // Only servers whose alarm log is open are asked; each gets a fresh dialog,
                    // and the first whose getAlarmNTP returns true has its dialog finished and
                    // shown, ending the search.
                    if (server.isAlarmLogOpen())
                    {
                        AlarmNTPDialog d = new AlarmNTPDialog(mainFrame, false);
                        d.setTitle("Alarm NTP: " + faultcode);
                        d.setNTPFont(mainFrame.controller.cli.getFont());
                        
                        // Check if this server has a match
                        if (server.getAlarmNTP(d, faultcode) == true)
                        {
                            d.finishText();
                            d.show();
                            success = true;
                            break;
                        }
                    }
                }
                
                // If no server matched, including when none has an open log, an error dialog names
                // the fault code.
                if (success == false)
                    JOptionPane.showMessageDialog(mainFrame,
                    "NTP not found for fault code " + faultcode + ".",
                    "Show NTP", JOptionPane.ERROR_MESSAGE);
            }
        }, "Alarm NTP").start();
    }
    
    private void getactiveButtonActionPerformed(ActionEvent evt)
    {
    }
    
    /**
     * Builds an EXCLUDE profile for the clicked row's node, keeping the current profile's type or
     * LOG when there is none; e.g. node N under an ACTIVE profile gives the name "Hide N
     * (Active)".
     */
    private void hideNodeMenuItemActionPerformed(ActionEvent evt)
    {
        // Hide a specific node, use type option of old profile
        int type = AlarmFilterProfile.LOG;
        
        if ((alarmFilterProfile != null))
            type = alarmFilterProfile.type;
        
		AlarmFilterProfile profile = new AlarmFilterProfile();
        AlarmObject alarm = (AlarmObject)alarmModel.getValueAt(popupRow, 0);
        profile.name = "Hide " + alarm.nodename;
        profile.type = type;
        profile.direction = AlarmFilterProfile.EXCLUDE;
        
        if (profile.type == AlarmFilterProfile.ACTIVE)
            profile.name += " (Active)";
        
        // A one-element node list; applying it through setFilterProfile also relabels the filter
        // button and refilters.
        profile.selectedNodes = new String[1];
        profile.selectedNodes[0] = alarm.nodename;
		setFilterProfile(profile);
    }
    
    /**
     * On resume, buffered alarms are added in arrival order and the buffer emptied; selecting
     * pause does nothing here, because buffering is decided in addAlarmsRunnable.
     */
    private void pauseButtonActionPerformed(ActionEvent evt)
    {
        // Process previously buffered alarms when resumed
        if (pauseButton.isSelected() == false)
        {
            for (int i = 0; i < bufferedAlarms.size(); i++)
                addProcessedAlarm((AlarmObject)bufferedAlarms.get(i));
            
            bufferedAlarms.clear();
            updateAlarmCounter();
        }
    }
    
    /**
     * Walks from the lowest to the highest selected index, skipping gaps; with no selection both
     * bounds are -1 and isSelectedIndex(-1) is false, so nothing changes. Each selected row gets
     * fullHeight lines times fontheight plus 4 and is flagged to render in full.
     */
    private void fullAlarmMenuItemActionPerformed(ActionEvent evt)
    {
        ListSelectionModel selectionModel = alarmTable.getSelectionModel();
        int maxSelection =  selectionModel.getMaxSelectionIndex();
        
        for (int i = selectionModel.getMinSelectionIndex(); i <= maxSelection; i++)
            if (selectionModel.isSelectedIndex(i) == true)
            {
                alarmTable.setRowHeight(i, ((AlarmObject)(alarmModel.getValueAt(i, 0))).fullHeight*fontheight+4);
                ((AlarmObject)alarmModel.getValueAt(i, 0)).shortFormat = false;
            }
    }
    
    /**
     * Mirror of the full-format handler: each selected row gets the two-line height 2*fontheight+4
     * and short rendering; defaultShortFormat is unchanged, so new alarms keep the toolbar's
     * format.
     */
    private void shortformMenuItemActionPerformed(ActionEvent evt)
    {
        ListSelectionModel selectionModel = alarmTable.getSelectionModel();
        int maxSelection =  selectionModel.getMaxSelectionIndex();
        
        for (int i = selectionModel.getMinSelectionIndex(); i <= maxSelection; i++)
            if (selectionModel.isSelectedIndex(i) == true)
            {
                alarmTable.setRowHeight(i, 2*fontheight+4);
                ((AlarmObject)alarmModel.getValueAt(i, 0)).shortFormat = true;
            }
    }
    
    /**
     * Copies the full text of every selected row, not the short form, each followed by a blank
     * line; the StringSelection also serves as its own clipboard owner.
     */
    private void copyMenuItemActionPerformed(ActionEvent evt)
    {
        ListSelectionModel selectionModel = alarmTable.getSelectionModel();
        int maxSelection =  selectionModel.getMaxSelectionIndex();
        
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        String alarmBuffer = "";
        for (int i = selectionModel.getMinSelectionIndex(); i <= maxSelection; i++)
            if (selectionModel.isSelectedIndex(i) == true)
                alarmBuffer += ((AlarmObject)(alarmModel.getValueAt(i, 0))).text + "\n\n";
        
        StringSelection alarmSelection = new StringSelection(alarmBuffer);
        clipboard.setContents(alarmSelection, alarmSelection);
    }
    
    /**
     * Collects the distinct node names of the selected rows in row order and, unless the
     * controller is watching, issues one command of "*" followed by the names; e.g. rows from
     * nodes A, B, A give "* A B".
     */
    private void connectMenuItemActionPerformed(ActionEvent evt)
    {
        Vector alarmNodes = new Vector();
        ListSelectionModel selectionModel = alarmTable.getSelectionModel();
        int max =  selectionModel.getMaxSelectionIndex();
        // Get selected nodes
        for (int i = selectionModel.getMinSelectionIndex(); i <= max; i++)
            if (selectionModel.isSelectedIndex(i) == true)
            {
                AlarmObject alarm = (AlarmObject)alarmModel.getValueAt(i, 0);
                if (alarmNodes.indexOf(alarm.nodename) == -1)
                    alarmNodes.add(alarm.nodename);
            }
        
        // Connect to selected nodes
        if ((alarmNodes.size() > 0) && (mainFrame.controller.watching == false))
        {
            String tempCommand = "*";
            
            for (int i = 0; i < alarmNodes.size(); i++)
                tempCommand += " " + alarmNodes.get(i);
            mainFrame.controller.issueCommand(tempCommand);
        }
        
    }
    
    /**
     * Under an ACTIVE profile, clearing keeps active-only filtering with a fresh ACTIVE profile
     * named "All Alarms (Active)" and no nodes set here; otherwise the filter is removed with
     * null.
     */
    private void clearFiltersMenuItemActionPerformed(ActionEvent evt)
    {
        // Handle special case of active nodes filter
        if (alarmFilterProfile != null && alarmFilterProfile.type == AlarmFilterProfile.ACTIVE)
        {
            // Retain alarm type, clear selected nodes
            AlarmFilterProfile profile = new AlarmFilterProfile();
            profile.type = AlarmFilterProfile.ACTIVE;
            profile.name = "All Alarms (Active)";
            setFilterProfile(profile);
        }
        else
            // Clear filter completely
            setFilterProfile(null);
    }
    
    /**
     * Like hideNodeMenuItemActionPerformed but without setting direction, so the new profile keeps
     * its default direction, and the name is just the node name, plus " (Active)" under an ACTIVE
     * type.
     */
    private void filterNodeMenuItemActionPerformed(ActionEvent evt)
    {
        // Select a specific node, use type option of old profile
        int type = AlarmFilterProfile.LOG;
        
        if ((alarmFilterProfile != null))
            type = alarmFilterProfile.type;
        
		AlarmFilterProfile profile = new AlarmFilterProfile();
        AlarmObject alarm = (AlarmObject)alarmModel.getValueAt(popupRow, 0);
        profile.name = alarm.nodename;
        profile.type = type;
        
        // Only matters for active filtering
        if (profile.type == AlarmFilterProfile.ACTIVE)
            profile.name += " (Active)";
        
        profile.selectedNodes = new String[1];
        profile.selectedNodes[0] = alarm.nodename;
        setFilterProfile(profile);
    }
    /**
     * Row under the last popup trigger, written by PopupListener and read by the menu handlers; -1
     * until a popup opens.
     */
    private int popupRow = -1;
    
    /**
     * Gathers the main frame's active nodes plus the node names from each enabled server's
     * getNodesFromHGDS, skipping names already present and null results, then sorts the list in
     * natural order.
     */
    private void nodeFilterButtonActionPerformed(ActionEvent evt)
    {
        // Get list of active nodes
        Vector nodelist = new Vector();
        String[] activenodes = mainFrame.getAllActiveNodes();
        for (int i = 0; i < activenodes.length; i++)
            nodelist.add(activenodes[i]);
        
        // Add HGDS nodes
        for (int i = 0; i < mainFrame.options.cliServers.size(); i++)
        {
            CLIServer server = ((CLIServer)(mainFrame.options.cliServers.get(i)));
            
            if (server.enabled == true)
            {
                // Get all nodenames
                String[] hgdsnodes = server.getNodesFromHGDS();
                
                if (hgdsnodes != null)
                    for (int j = 0; j < hgdsnodes.length; j++)
                        if (nodelist.indexOf(hgdsnodes[j]) == -1)
                            nodelist.add(hgdsnodes[j]);
            }
        }
        
        // Sort node list
        Collections.sort(nodelist);
    }
    
    /**
     * Switches the default and every row to full format; the local maxAlarms here is the row count
     * and shadows the field, which stays unchanged.
     */
    private void longFormatButtonActionPerformed(ActionEvent evt)
    {
        int maxAlarms = alarmModel.getRowCount();
        
        defaultShortFormat = false;
        for (int i = 0; i < maxAlarms; i++)
        {
            AlarmObject alarm = (AlarmObject)alarmModel.getValueAt(i, 0);
            alarmTable.setRowHeight(i, (alarm.fullHeight)*fontheight+4);
            alarm.shortFormat = false;
        }
        
        // Scroll panel to bottom
        SwingUtilities.invokeLater(
        new Runnable()
        {
            // Queued after the height changes so the scroll uses the new row geometry; same logic
            // as scrollTableToBottom.
            public void run()
            {
                Rectangle lastAlarmRect = alarmTable.getCellRect(alarmModel.getRowCount()-1, 0, true);
                
                if (lastAlarmRect != null)
                    alarmTable.scrollRectToVisible(lastAlarmRect);
            }
        });
    }
    
    /**
     * Sets every row and the default back to the two-line short form; unlike the long-format
     * handler it does not scroll.
     */
    private void shortFormatButtonActionPerformed(ActionEvent evt)
    {
        int maxAlarms = alarmModel.getRowCount();
        
        defaultShortFormat = true;
        for (int i = 0; i < maxAlarms; i++)
        {
            AlarmObject alarm = (AlarmObject)alarmModel.getValueAt(i, 0);
            alarmTable.setRowHeight(i, 2*fontheight+4);
            alarm.shortFormat = true;
        }
    }
    
    /**
     * Asks for confirmation only when rows exist; cancelling or closing the dialog leaves
     * everything as it was. The counter text is reset directly rather than through
     * updateAlarmCounter.
     */
    private void clearButtonActionPerformed(ActionEvent evt)
    {
        if (alarmModel.getRowCount() > 0)
            if (JOptionPane.showConfirmDialog(this,
            "WARNING: All alarms in this window will be erased.",
            "Confirm Clear", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION)
                return;
        
        alarmModel.clear();
        alarmCounter.setText("0/0 Alarms");
    }
    
    /**
     * Same confirmation as clearing, then a file chooser starting at options.logChooserPath with a
     * .txt filter plus the all-files filter; the chosen file goes to loadAlarms, which itself
     * clears the model.
     */
    private void loadAlarmsButtonActionPerformed(ActionEvent evt)
    {
        if (alarmModel.getRowCount() > 0)
            if (JOptionPane.showConfirmDialog(this,
            "WARNING: All alarms in this window will be erased.\nDo you still want to load?",
            "Confirm Load", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) != JOptionPane.OK_OPTION)
                return;
        
        JFileChooser chooser = new JFileChooser();
        FileFilter filter = new FileFilter()
        {
            public boolean accept(File file)
            {
                String fileName = file.getName();
                return (fileName.endsWith(".txt") || file.isDirectory());
            }
            
            public String getDescription()
            {
                return "Text Files (*.txt)";
            }
        };
        
        chooser.setFileFilter(filter);
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setDialogTitle("Open Alarm File...");
        chooser.setCurrentDirectory(new java.io.File(mainFrame.options.logChooserPath));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setSelectedFile(null);
        
        int returnVal = chooser.showDialog(this, "Open");
        if (returnVal == JFileChooser.APPROVE_OPTION)
            loadAlarms(chooser.getSelectedFile());
    }
    
    /**
     * Selecting the toggle asks for a target file, and deselecting closes any open stream; a
     * cancelled chooser or failed open unselects the toggle again.
     */
    private void logToFileButtonActionPerformed(ActionEvent evt)
    {
        if (logToFileButton.isSelected())
        {
            JFileChooser chooser = new JFileChooser();
            FileFilter filter = new FileFilter()
            {
                public boolean accept(File file)
                {
                    String fileName = file.getName();
                    return (fileName.endsWith(".txt") || file.isDirectory());
                }
                
                public String getDescription()
                {
                    return "Text Files (*.txt)";
                }
            };
            
            chooser.setFileFilter(filter);
            chooser.setDialogTitle("Log to file...");
            chooser.setCurrentDirectory(new java.io.File(mainFrame.options.logChooserPath));
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setSelectedFile(null);
            
            int returnVal = chooser.showDialog(this, "Open Log");
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                // Save lastly opened log path
                mainFrame.options.logChooserPath = chooser.getSelectedFile().getPath();
                
                // Create central logfile specified by chooser
                java.io.File chosenFile = chooser.getSelectedFile();
                // The chosen file's full path was already stored as logChooserPath, so the next
                // chooser opens there even if opening the stream fails.
                String fullPath = chosenFile.getAbsolutePath();
                String filename = chosenFile.getName();
                
                // A name whose fourth-last character is '.' is kept, e.g. "alarms.txt" or
                // "log.csv"; otherwise ".txt" is appended to both name and path, so "alarms"
                // becomes "alarms.txt" and "a.log2" becomes "a.log2.txt".
                if (filename.length() >= 4 && (filename.charAt(filename.length()-4) == '.'))
                {
                    try
                    {
                        // Opened in append mode, so existing content is kept; the status bar shows
                        // the short file name.
                        logStream = new BufferedOutputStream(new FileOutputStream(fullPath, true));
                        statusLabel.setText("Logging to \"" + filename + "\"");
                    }
                    catch (FileNotFoundException exc)
                    {
                        JOptionPane.showMessageDialog(mainFrame, "Unable to open log file '" + fullPath + "'.",
                        "Log to File Error", JOptionPane.ERROR_MESSAGE);
                        logToFileButton.setSelected(false);
                    }
                }
                else
                {
                    filename += ".txt";
                    fullPath += ".txt";
                    
                    try
                    {
                        logStream = new BufferedOutputStream(new FileOutputStream(fullPath, true));
                        statusLabel.setText("Logging to \"" + filename + "\"");
                    }
                    catch (FileNotFoundException exc)
                    {
                        JOptionPane.showMessageDialog(mainFrame, "Unable to open log file '" + fullPath + "'.",
                        "Log to File Error", JOptionPane.ERROR_MESSAGE);
                        logToFileButton.setSelected(false);
                    }
                }
            }
            else
                logToFileButton.setSelected(false);
        }
        else if (logStream != null)
        {
            // A close failure is only printed; the stream reference is dropped either way.
            try
            {
                logStream.close();
            }
            catch (IOException exc)
            {
                System.out.println("Problem closing file");
            }
            
            logStream = null;
        }
        
        // Covers deselection, cancel and failed opens: whenever the toggle ends unselected the
        // status text is cleared.
        if (logToFileButton.isSelected() == false)
            statusLabel.setText("");
    }
    
    private void tackButtonActionPerformed(ActionEvent evt)
    {
	}
    
    
    
    /**
     * Components created by initComponents; they are null until it runs, which is why the
     * constructor calls it before anything else.
     */
    private JTable alarmTable;
    private JPanel jPanel6;
    private JPanel jPanel5;
    private JPanel jPanel4;
    private JPanel jPanel3;
    private JSeparator jSeparator3;
    private JPanel jPanel2;
    private JPanel jPanel1;
    private JSeparator jSeparator2;
    private ButtonGroup formatButtonGroup;
    private JSeparator jSeparator1;
    private JMenuItem fullAlarmMenuItem;
    private JScrollPane jScrollPane1;
    private JMenuItem shortformMenuItem;
    private JLabel serverLabel;
    private JButton getactiveButton;
    private JButton nodeFilterButton;
    private JLabel alarmCounter;
    private JToggleButton tackButton;
    private JMenuItem copyMenuItem;
    private JToggleButton longFormatButton;
    private JToggleButton shortFormatButton;
    private JLabel statusLabel;
    private JMenuItem clearFiltersMenuItem;
    private JButton clearButton;
    private JMenuItem connectMenuItem;
    private JLabel warningLight;
    private JButton loadAlarmsButton;
    private JPopupMenu alarmPopupMenu;
    private JMenuItem hideNodeMenuItem;
    private JToggleButton logToFileButton;
    private JMenuItem filterNodeMenuItem;
    private JMenuItem alarmNTPMenuItem;
    private JPanel warningPanel;
    private JToggleButton pauseButton;
    private JToolBar jToolBar3;
    private JPanel serverPanel;
    private JToolBar jToolBar2;
    private JToolBar jToolBar1;
    
}
