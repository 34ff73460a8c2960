/*
 * Edits background polling entries in a modal dialog with three modes: a blank new entry, one
 * existing entry, or several entries at once. The constructor picks the mode. initialize builds
 * the widget tree lazily through getter methods. The Data, Schedule, Results and Triggers tabs map
 * onto an entry's devices and commands, its ScheduleProfile, its ResultsProfile and its triggers.
 * Listeners funnel into updateEnabledStates, which cascades enabled and visible states, and into
 * checkFields, which validates the form and gates the OK and Test buttons. In single mode
 * getDataCollectionEntry builds a fresh entry from the widgets; in multi mode, shared values are
 * shown, mixed ones are greyed, and updateEntries writes back only the components recorded in
 * changedFields.
 */
package garrovo.poller;

import garrovo.ClipboardMouseAdapter;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.NodeChooser;
import garrovo.Utils;
import garrovo.node.NodeInfo;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

/**
 * Every component is created on first request by its own getter and cached in a field, so a getter
 * can be called many times and still returns one widget. The constructors rely on this: initialize
 * must run before any field is read.
 */
public class BackgroundPollerEntryDialog extends JDialog
{

    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JPanel topLeftPanel = null;
    private JPanel topRightPanel = null;
    private JLabel devicesLabel = null;
    private JPanel devicePanel = null;
    private JTextField deviceTextField = null;
    private JButton deviceButton = null;
    private JPanel bottomPanel = null;
    private JButton testButton = null;
    private JPanel bottomRightPanel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private MainFrame mainFrame = null;
    private JLabel statusLabel = null;
    /**
     * Starts true and is cleared only by the OK button, so closing the window or pressing Cancel
     * both report a cancel through wasCanceled.
     */
    private boolean canceled = true;
    private JLabel nameLabel = null;
    private JTextField nameTextField = null;
    /**
     * The button groups are created by the panel getters after their radio buttons exist;
     * FormListener and updateMultipleRadioButton walk them to treat a pair of radios as one
     * setting.
     */
    private ButtonGroup filterTypeButtonGroup = null;
    private ButtonGroup csvTypeButtonGroup = null;
    private ButtonGroup csvFilenameTypeButtonGroup = null;
    private ButtonGroup startOnButtonGroup = null;
    private ButtonGroup neweveryRadioButtonGroup = null;
    /**
     * These three values have no widgets. They are copied from the edited entry, or keep these
     * defaults for a new one, and getDataCollectionEntry puts them back into the entry it builds
     * so editing does not reset them.
     */
    private boolean entryEnabled = true;
    private String entryPollTime = "";
    private String entryStatus = "";
    private JPanel startPanel = null;
    private JLabel jLabel1 = null;
    private JPanel topPanel = null;
    private JPanel jPanel = null;
    private JPanel jPanel1 = null;
    private JPanel jPanel3 = null;
    private JPanel jPanel4 = null;
    private JComboBox repeatComboBox = null;
    private JPanel jPanel5 = null;
    private JPanel dailyPanel = null;
    private JLabel everyLabel = null;
    private JLabel jLabel5 = null;
    private JPanel jPanel6 = null;
    private JSpinner dailySpinner = null;
    private JPanel weeklyPanel = null;
    private JPanel jPanel61 = null;
    private JLabel jLabel41 = null;
    private JSpinner weeklySpinner = null;
    private JLabel jLabel51 = null;
    private JCheckBox sunCheckBox = null;
    private JCheckBox monCheckBox = null;
    private JCheckBox tueCheckBox = null;
    private JCheckBox wedCheckBox = null;
    private JCheckBox thuCheckBox = null;
    private JCheckBox friCheckBox = null;
    private JCheckBox satCheckBox = null;
    private JPanel minutePanel = null;
    private JPanel jPanel62 = null;
    private JLabel jLabel42 = null;
    private JSpinner minuteSpinner = null;
    private JLabel jLabel52 = null;
    private JPanel hourlyPanel = null;
    private JPanel jPanel621 = null;
    private JLabel jLabel421 = null;
    private JSpinner hourlySpinner = null;
    private JLabel jLabel521 = null;
    private JPanel intervalPanel = null;
    private JSpinner stopAfterSpinner = null;
    private JComboBox stopAfterUnitsComboBox = null;
    private JPanel jPanel7 = null;
    private JComboBox intervalUnitsComboBox = null;
    private JPanel jPanel8 = null;
    private JSpinner intervalSpinner = null;
    private JCheckBox stopCheckBox = null;
    private JPanel jPanel2 = null;
    private JCheckBox repeatCheckBox = null;
    private JPanel jPanel9 = null;
    private JCheckBox saveAsWatCheckBox = null;
    private JPanel jPanel10 = null;
    private JCheckBox saveAsCSVCheckBox = null;
    private JPanel jPanel11 = null;
    private JCheckBox runProgramCheckBox = null;
    private JPanel jPanel111 = null;
    private JPanel jPanel121 = null;
    private JCheckBox openNewCheckBox = null;
    private JSpinner openNewSpinner = null;
    private JComboBox openNewUnitsComboBox = null;
    private JTextField runProgramTextField = null;
    private JButton runProgramButton = null;
    private JSpinner timeSpinner = null;
    private JLabel jLabel2 = null;
    private JLabel jLabel3 = null;
    private JLabel jLabel7 = null;
    private JPanel jPanel12 = null;
    private JPanel jPanel13 = null;
    private JRadioButton rateRadioButton = null;
    private JRadioButton rawvalueRadioButton = null;
    private BackgroundPollerDialog backgroundPollerDialog = null;
    /**
     * The single entry being edited, or null for a new one. checkFields compares against it so the
     * entry's own description is not reported as a duplicate, and the table getters read its
     * commands and triggers while the tables are built.
     */
    private BackgroundPollerEntry loadedEntry = null;
    /**
     * The entries edited together in multi mode. Entry 0 is the reference value that every other
     * entry is compared against when deciding whether a setting is shared.
     */
    private BackgroundPollerEntry[] loadedEntries = null;
    /**
     * Switches on multi-edit behaviour: relaxed validation, a Test button that stays disabled,
     * change tracking through FormListener, and write-back through updateEntries.
     */
    private boolean multipleEntries = false;
    private JDateChooser startDateChooser = null;
    private JLabel jLabel4 = null;
    private JPanel jPanel14 = null;
    private JPanel jPanel15 = null;
    private JPanel jPanel17 = null;
    private JPanel jPanel19 = null;
    private JLabel jLabel6 = null;
    private JTabbedPane tabPane = null;
    private JPanel jPanel16 = null;
    private JPanel jPanel18 = null;
    private JPanel jPanel20 = null;
    private JPanel jPanel25 = null;
    private JLabel jLabel8 = null;
    private JTextField csvDirectoryTextField = null;
    private JButton csvButton = null;
    private JPanel jPanel26 = null;
    private JLabel jLabel9 = null;
    private JPanel jPanel23 = null;
    private JPanel jPanel24 = null;
    private JRadioButton autoCSVFilenameRadioButton = null;
    private JRadioButton manualCSVFilenameRadioButton = null;
    private JTextField csvFilenameTextField = null;
    /**
     * Set at the end of initialize. checkFields returns early until then, because action and caret
     * listeners can fire while the widget tree is still being built and the fields it reads may
     * still be null.
     */
    private boolean initialized = false;
    /**
     * A single adapter instance is shared by every editable text field in the dialog.
     */
    private ClipboardMouseAdapter clipboardAdapter;
    private JPanel triggerPanel = null;
    private JPanel jPanel21 = null;
    private JPanel jPanel22 = null;
    private JButton addTriggerButton = null;
    private JScrollPane triggerScrollPane = null;
    private JTable triggerTable = null;
    private JButton deleteTriggerButton = null;
    private JButton duplicateTriggerButton = null;
    /**
     * Created inside getCommandTable and getTriggerTable; they hold the command and trigger
     * vectors that getDataCollectionEntry and updateEntries hand to entries.
     */
    private CommandTableModel commandTableModel = null;
    private TriggerTableModel triggerTableModel = null;
    /**
     * Lets anonymous listener classes pass the dialog as owner of the child command and trigger
     * dialogs, where a bare this would refer to the listener object.
     */
    private BackgroundPollerEntryDialog thisDialog = null;
    private JPanel jPanel27 = null;
    private JPanel jPanel28 = null;
    private JButton addCommandButton = null;
    private JButton deleteCommandButton = null;
    private JScrollPane commandScrollPane = null;
    private JTable commandTable = null;
    private JPanel jPanel29 = null;
    private JCheckBox logoutBetweenCheckBox = null;
    private JPanel jPanel30 = null;
    private JPanel jPanel31 = null;
    private JPanel jPanel32 = null;
    private JLabel jLabel10 = null;
    private JRadioButton startOnDateRadioButton = null;
    private JPanel jPanel33 = null;
    private JRadioButton startOnStartupRadioButton = null;
    private JPanel jPanel34 = null;
    private JPanel jPanel35 = null;
    private JPanel jPanel36 = null;
    private JRadioButton midnightRadioButton = null;
    private JRadioButton everyRadioButton = null;
    /**
     * Lazily filled by their getters with a Custom placeholder followed by the owner's profiles.
     */
    private DefaultComboBoxModel resultsProfileComboBoxModel = null;
    private DefaultComboBoxModel scheduleProfileComboBoxModel = null;
    private JPanel jPanel39 = null;
    private JCheckBox csvTempFileCheckBox = null;
    /**
     * Multi mode only: the components the user has entered or changed. FormListener and the CSV
     * directory chooser fill it, and updateEntries reads it. It stays null in the other modes, so
     * every use is guarded by multipleEntries.
     */
    private Vector changedFields = null;
    /**
     * Set when a command is added. In multi mode, only then does the whole command list replace
     * each entry's list, and only then does an empty command table fail validation.
     */
    private boolean commandAdded = false;
    /**
     * The trigger counterpart of commandAdded, read by updateEntries.
     */
    private boolean triggerAdded = false;

    /**
     * This is the constructor for new entries
     *
     * @param backgroundPollerDialog this is the owner
     * @param mainFrame this is the main frame
     */
    public BackgroundPollerEntryDialog(BackgroundPollerDialog backgroundPollerDialog, MainFrame mainFrame)
    {
        // The owner dialog becomes the JDialog parent, so the modal window belongs to and is
        // centred over it.
        super(backgroundPollerDialog);
        this.backgroundPollerDialog = backgroundPollerDialog;
        this.mainFrame = mainFrame;
        this.thisDialog = this;
        // Must come first because every widget touched below is created inside initialize.
        initialize();
        try {
            // The CSV directory last saved by getDataCollectionEntry is offered as the default.
            // Any failure reading the preferences is ignored and leaves the field empty.
            Preferences datacollectionNode = MainOptions.prefsNode.node("datacollection");
            csvDirectoryTextField.setText(datacollectionNode.get("defaultcsvdirectory", ""));
        } catch (Exception ex  ) {
        }
        // New entries start as soon as the poller runs. Because the On radio is therefore not
        // selected, updateEnabledStates disables the date chooser and the time spinner.
        startOnStartupRadioButton.setSelected(true);
        // Sets the status line and the button states (the blank description fails first).
        // updateEnabledStates runs checkFields again after the enable cascade.
        checkFields();
        updateEnabledStates();

        // Placed after pack has fixed the size, so the centring uses the final dimensions.
        setLocationRelativeTo(backgroundPollerDialog);
    }

    /**
     * This is the constructor for editing an existing entry
     *
     * @param backgroundPollerDialog this is the owner
     * @param mainFrame this is the main frame
     */
    public BackgroundPollerEntryDialog(BackgroundPollerDialog backgroundPollerDialog, MainFrame mainFrame,
            BackgroundPollerEntry entry)
    {
        super(backgroundPollerDialog);
        this.backgroundPollerDialog = backgroundPollerDialog;
        this.mainFrame = mainFrame;
        // Assigned before initialize because getCommandTable and getTriggerTable read loadedEntry
        // while the tables are built; a later assignment would leave both tables empty.
        this.loadedEntry = entry;
        this.thisDialog = this;
        initialize();
        // The caret listeners on these fields run checkFields as the text is set, which is
        // harmless now that initialized is true.
        nameTextField.setText(entry.name);
        deviceTextField.setText(entry.devices);

        // Kept for getDataCollectionEntry, since no widget shows these values.
        entryEnabled = entry.enabled;
        entryPollTime = entry.lastPollTime;
        entryStatus = entry.status;
        // Passing a real profile takes the single-entry branch of each loader; null would select
        // the multi-entry comparison path.
        updateScheduleSettingsFromProfile(entry.sprofile);
        updateResultSettingsFromProfile(entry.rprofile);
        // Runs after loading because the cascade reads the checkboxes and radios that were just
        // set from the profiles.
        updateEnabledStates();
        // updateResultSettingsFromProfile fills the directory only when the stored path or its
        // parent exists on disk, so an outdated path falls back to the saved default here.
        if (csvDirectoryTextField.getText().trim().length() == 0) {
            try {
                Preferences datacollectionNode = MainOptions.prefsNode.node("datacollection");
                csvDirectoryTextField.setText(datacollectionNode.get("defaultcsvdirectory", ""));
            } catch (Exception ex  ) {
            }
        }

        setLocationRelativeTo(backgroundPollerDialog);
    }

    /**
     * This is the constructor for editing multiple existing entries
     *
     * @param backgroundPollerDialog this is the owner
     * @param mainFrame this is the main frame
     */
    public BackgroundPollerEntryDialog(BackgroundPollerDialog backgroundPollerDialog, MainFrame mainFrame,
            BackgroundPollerEntry[] entries)
    {
        super(backgroundPollerDialog);
        this.backgroundPollerDialog = backgroundPollerDialog;
        this.mainFrame = mainFrame;
        // All multi-mode state is set before initialize, because the table getters compare the
        // entries' commands and triggers while building the tables, and changedFields must exist
        // before any FormListener fires.
        this.loadedEntries = entries;
        this.changedFields = new Vector();
        this.multipleEntries = true;
        this.thisDialog = this;
        initialize();
        // Several entries cannot share one description, so the field shows a count and is
        // disabled. Being non-empty, the placeholder passes the empty-description check.
        nameTextField.setText("(Editing " + entries.length + " entries)");
        nameTextField.setEnabled(false);

        // Shows the devices string only when every entry has the same one; otherwise the field is
        // greyed and left empty until the user types into it.
        setMultipleText("devices", deviceTextField);
        // null makes both loaders compare the loaded entries field by field instead of copying one
        // profile.
        updateScheduleSettingsFromProfile(null);
        updateResultSettingsFromProfile(null);
        updateEnabledStates();

        setLocationRelativeTo(backgroundPollerDialog);
    }

    /**
     * Reads a public top-level field of every loaded entry by reflection, shows it when shared,
     * and registers change tracking. The value is returned so callers can branch on whether it was
     * shared.
     */
    private Object setMultipleText(String fieldname, JTextComponent component)
    {
        Object value = getMultiple(fieldname);
        updateMultipleText(value, component);
        return value;
    }

    /**
     * Same as the one-level form, but for a field nested inside the object named by objectname,
     * for example ("rprofile", "csvDumpProgram").
     */
    private Object setMultipleText(String objectname, String fieldname, JTextComponent component)
    {
        Object value = getMultiple(objectname, fieldname);
        updateMultipleText(value, component);
        return value;
    }

    /**
     * A null value means the entries differ or all hold null. The light grey background marks the
     * field as mixed until FormListener clears it on focus.
     */
    private void updateMultipleText(Object value, JTextComponent component)
    {
        if (value != null) {
            component.setText(value.toString());
        } else {
            component.setBackground(Color.LIGHT_GRAY);
        }

        // Focus marks the component as changed, so updateEntries writes only the text fields the
        // user actually entered.
        component.addFocusListener(new FormListener(component));
    }

    /**
     * Spinner version of the multi-entry loader: compares the nested field and fills or greys the
     * spinner.
     */
    private Object setMultipleSpinner(String objectname, String fieldname, JSpinner spinner)
    {
        Object value = getMultiple(objectname, fieldname);
        updateMultipleSpinner(value, spinner);
        return value;
    }

    /**
     * A spinner's visible colour belongs to its editor's text field, so the mixed marker is
     * applied there rather than to the spinner.
     */
    private void updateMultipleSpinner(Object value, JSpinner spinner)
    {
        if (value != null) {
            spinner.setValue(value);
        } else {
            ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setBackground(Color.LIGHT_GRAY);
        }

        // A change listener rather than a focus listener, so clicking the arrows without entering
        // the text also marks the spinner changed.
        spinner.addChangeListener(new FormListener(spinner));
    }

    /**
     * Stored values become combo indexes by adding offset. repeatUnits and csvDumpIntervalUnits
     * are stored from 1 and use an offset of -1: a shared repeatUnits of 3 selects index 2,
     * "daily". The value is cast to Integer, so the field must be an int.
     */
    private Object setMultipleComboBoxIndex(String objectname, String fieldname, JComboBox combo, int offset)
    {
        Object value;
        if ((value = getMultiple(objectname, fieldname)) != null) {
            combo.setSelectedIndex(((Integer) value).intValue() + offset);
        } else {
            // For a mixed value no item is selected and the combo is greyed; entering it restores
            // the background.
            combo.setBackground(Color.LIGHT_GRAY);
            combo.setSelectedItem(null);
        }

        combo.addFocusListener(new FormListener(combo));

        return value;
    }

    /**
     * The value is cast to Boolean, so fieldname must name a boolean field. A mixed value leaves
     * the box in its default state with grey text.
     */
    private Object setMultipleCheckBox(String objectname, String fieldname, JCheckBox checkbox)
    {
        Object value;
        if ((value = getMultiple(objectname, fieldname)) != null) {
            checkbox.setSelected(((Boolean) value).booleanValue());
        } else {
            checkbox.setForeground(Color.GRAY);
        }

        checkbox.addFocusListener(new FormListener(checkbox));

        return value;
    }

    /**
     * Marks a component as edited in multi mode. On focus, or on a spinner change, it adds the
     * component to changedFields and restores normal colours, undoing the mixed-value grey set by
     * the setMultiple helpers. With a ButtonGroup, focusing any radio marks every button in the
     * group, because choosing one radio also changes the others.
     */
    private class FormListener implements FocusListener, ChangeListener
    {

        JComponent component;
        ButtonGroup group;

        private FormListener(JComponent component)
        {
            this.component = component;
        }

        private FormListener(JComponent component, ButtonGroup group)
        {
            this.component = component;
            this.group = group;
        }

        @Override
        public void focusGained(FocusEvent e)
        {
            // Vector.contains keeps each component in the list once, even though it can gain focus
            // many times.
            if (!changedFields.contains(component)) {
                changedFields.add(component);
            }
            component.setForeground(Color.black);
            if (component instanceof JTextField) {
                component.setBackground(Color.white);
            } else if (component instanceof JSpinner) {
                ((JSpinner.DefaultEditor) ((JSpinner) component).getEditor()).getTextField().setBackground(
                        Color.WHITE);
            } else if (component instanceof JComboBox) {
                // Combos get the dialog's background rather than white, matching their normal
                // look.
                component.setBackground(getBackground());
            } else if (component instanceof JRadioButton) {
                // Radios are tracked as a group: every button is recoloured and recorded, so
                // updateEntries sees the pair as changed whichever one was entered.
                if (group != null) {
                    Enumeration elem = group.getElements();
                    while (elem.hasMoreElements()) {
                        JRadioButton button = (JRadioButton) elem.nextElement();
                        button.setForeground(Color.BLACK);
                        if (!changedFields.contains(button)) {
                            changedFields.add(button);
                        }
                    }
                }
            }
        }

        /**
         * Losing focus keeps the change mark; once entered, a component stays recorded until the
         * dialog closes.
         */
        @Override
        public void focusLost(FocusEvent e)
        {
        }

        @Override
        public void stateChanged(ChangeEvent e)
        {
            // A spinner value change is handled as if the spinner had gained focus. The null event
            // is safe because focusGained never reads its argument.
            focusGained(null);
        }
    }

    /**
     * Compares a boolean field across entries and applies it to a radio and its group.
     */
    private Object setMultipleRadioButton(String objectname, String fieldname, JRadioButton radio,
            ButtonGroup group)
    {
        Object value = getMultiple(objectname, fieldname);
        updateMultipleRadioButton(value, radio, group);
        return value;
    }

    /**
     * Suits two-button groups. A shared true selects radio and sets every other button to false; a
     * shared false does the reverse. For example, a shared ratemode of false ends with "Store Raw
     * Values" selected. A mixed value greys every button's label and leaves the selections as they
     * were.
     */
    private void updateMultipleRadioButton(Object value, JRadioButton radio, ButtonGroup group)
    {
        if (value != null) {
            radio.setSelected(((Boolean) value).booleanValue());

            if (group != null) {
                Enumeration e = group.getElements();
                while (e.hasMoreElements()) {
                    JRadioButton button = (JRadioButton) e.nextElement();
                    if (button != radio) {
                        button.setSelected(!((Boolean) value).booleanValue());
                    }
                    // Each button gets a listener that knows the group, so entering either radio
                    // marks both.
                    button.addFocusListener(new FormListener(button, group));
                }
            }
        } else {
            radio.setForeground(Color.GRAY);

            if (group != null) {
                Enumeration e = group.getElements();
                while (e.hasMoreElements()) {
                    JRadioButton button = (JRadioButton) e.nextElement();
                    button.setForeground(Color.GRAY);
                    button.addFocusListener(new FormListener(button, group));
                }
            }
        }
    }

    /**
     * Handles one element of a boolean array field, used for the seven repeat-day boxes with index
     * 0 for Sunday through 6 for Saturday. The box is tracked like any other checkbox.
     */
    private void setMultipleCheckBoxFromArray(String objectname, String fieldname, JCheckBox checkbox, int index)
    {
        checkbox.setSelected(setMultipleFromArray(objectname, fieldname, checkbox, index));
        checkbox.addFocusListener(new FormListener(checkbox));
    }

    /**
     * Reads a public field of BackgroundPollerEntry by reflection from every loaded entry. It
     * returns the first entry's value when all are equal, otherwise null. Null therefore means
     * both "values differ" and "all values are null". Reflection failures are printed and also
     * give null.
     */
    private Object getMultiple(String fieldname)
    {
        try {
            Class c = BackgroundPollerEntry.class;
            Field field = c.getField(fieldname);
            Object firstvalue = field.get(loadedEntries[0]);
            boolean same = true;
            // The loop starts at index 1 because entry 0 supplies the reference value, and it
            // stops at the first mismatch.
            for (int i = 1; i < loadedEntries.length; i++) {
                Object value = field.get(loadedEntries[i]);
                if ((value == null && firstvalue != null) || (value != null && firstvalue == null)
                        || !value.equals(firstvalue)) {
                    same = false;
                    break;
                }
            }
            if (same) {
                return firstvalue;
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Two-level lookup: objectname names a field on the entry, such as sprofile, and fieldname a
     * field of that object. The inner field is resolved on the runtime class of the first entry's
     * object. An entry whose object is null counts as holding null. For example, pollInterval
     * values of 5, 5 and 10 return null, while 5, 5 and 5 return 5.
     */
    private Object getMultiple(String objectname, String fieldname)
    {
        try {
            Class c = BackgroundPollerEntry.class;
            Field parentfield = c.getField(objectname);
            Class parentclass = parentfield.get(loadedEntries[0]).getClass();
            Field field = parentclass.getField(fieldname);
            Object firstvalue = null;
            boolean same = true;
            Object parentobject = parentfield.get(loadedEntries[0]);
            if (parentobject != null) {
                firstvalue = field.get(parentobject);
            }
            for (int i = 1; i < loadedEntries.length; i++) {
                parentobject = parentfield.get(loadedEntries[i]);
                Object value;
                if (parentobject != null) {
                    value = field.get(parentobject);
                } else {
                    value = null;
                }
                // Uses equals, so boxed numbers, Booleans and strings compare by value rather than
                // by identity.
                if ((value == null && firstvalue != null) || (value != null && firstvalue == null)
                        || (value != null && firstvalue != null && !value.equals(firstvalue))) {
                    same = false;
                    break;
                }
            }
            if (same) {
                return firstvalue;
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Compares one element of a boolean array field across entries. It returns that element when
     * every entry agrees; otherwise it greys component and returns false. A null array in any
     * entry also counts as mixed. For example, repeatDays[1] of true, true and false gives false
     * and a grey Mon label.
     */
    private boolean setMultipleFromArray(String objectname, String fieldname, JComponent component,
            int index)
    {
        try {
            Class c = BackgroundPollerEntry.class;
            Field parentfield = c.getField(objectname);
            Class parentclass = parentfield.get(loadedEntries[0]).getClass();
            Field field = parentclass.getField(fieldname);
            Object firstvalue = null;
            boolean same = true;
            Object parentobject = parentfield.get(loadedEntries[0]);
            if (parentobject != null) {
                firstvalue = field.get(parentobject);
            }
            for (int i = 1; i < loadedEntries.length; i++) {
                parentobject = parentfield.get(loadedEntries[i]);
                Object value;
                if (parentobject != null) {
                    value = field.get(parentobject);
                } else {
                    value = null;
                }
                // The arrays are indexed without a length check, so every entry's array must have
                // more than index elements.
                if ((value == null) || (firstvalue == null) || (((boolean[]) value)[index] != ((boolean[]) firstvalue)[index])) {
                    same = false;
                    break;
                }
            }
            if (same) {
                return ((boolean[]) firstvalue)[index];
            }
            if (component != null) {
                component.setForeground(Color.GRAY);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * A non-null profile is copied straight into the Schedule widgets. null takes the multi-entry
     * path, where each widget is filled from getMultiple and wired to FormListener. repeatUnits is
     * stored as 1 to 4 (minutes, hourly, daily, weekly) and each unit has its own spinner, so only
     * the spinner of the stored unit receives repeatInterval.
     */
    private void updateScheduleSettingsFromProfile(ScheduleProfile sprofile)
    {
        if (sprofile != null) {
            startOnStartupRadioButton.setSelected(sprofile.startNow);
            // Both radios are set explicitly so the group ends with exactly the stored choice
            // selected.
            startOnDateRadioButton.setSelected(!sprofile.startNow);
            // A null startTime leaves both pickers at their construction default, the current
            // time.
            if (sprofile.startTime != null) {
                startDateChooser.setDate(sprofile.startTime);
                timeSpinner.setValue(sprofile.startTime);
            }
            intervalSpinner.setValue(new Integer(sprofile.pollInterval));
            intervalUnitsComboBox.setSelectedIndex(sprofile.pollIntervalUnits);
            logoutBetweenCheckBox.setSelected(sprofile.logoutBetween);
            stopCheckBox.setSelected(sprofile.autoStop);
            stopAfterSpinner.setValue(new Integer(sprofile.stopAfter));
            stopAfterUnitsComboBox.setSelectedIndex(sprofile.stopAfterUnits);
            repeatCheckBox.setSelected(sprofile.repeat);
            // Stored units count from 1 and combo indexes from 0, so units 3 selects index 2,
            // "daily"; the combo's action listener then switches the detail card.
            repeatComboBox.setSelectedIndex(sprofile.repeatUnits - 1);
            switch (sprofile.repeatUnits) {
                case 1:
                    minuteSpinner.setValue(new Integer(sprofile.repeatInterval));
                    break;
                case 2:
                    hourlySpinner.setValue(new Integer(sprofile.repeatInterval));
                    break;
                case 3:
                    dailySpinner.setValue(new Integer(sprofile.repeatInterval));
                    // Days apply only to the daily unit; index 0 is Sunday and 6 is Saturday.
                    sunCheckBox.setSelected(sprofile.repeatDays[0]);
                    monCheckBox.setSelected(sprofile.repeatDays[1]);
                    tueCheckBox.setSelected(sprofile.repeatDays[2]);
                    wedCheckBox.setSelected(sprofile.repeatDays[3]);
                    thuCheckBox.setSelected(sprofile.repeatDays[4]);
                    friCheckBox.setSelected(sprofile.repeatDays[5]);
                    satCheckBox.setSelected(sprofile.repeatDays[6]);
                    break;
                case 4:
                    weeklySpinner.setValue(new Integer(sprofile.repeatInterval));
                    break;
            }
        } else {
            // Only the startNow flag is compared; its group partner receives the opposite state
            // and shares the focus tracking.
            setMultipleRadioButton("sprofile", "startNow", startOnStartupRadioButton, startOnButtonGroup);
            // One shared start time feeds both the time spinner and the date chooser. A mixed time
            // greys the spinner and leaves today in the chooser.
            Object value = getMultiple("sprofile", "startTime");
            updateMultipleSpinner(value, timeSpinner);
            if (value != null) {
                startDateChooser.setDate((Date) value);
            }
            // The date chooser reports edits through its "date" bound property rather than through
            // focus, so its changes are routed into the same change marking.
            final FormListener dateListener = new FormListener(startDateChooser);
            startDateChooser.addPropertyChangeListener("date", new PropertyChangeListener()
                    {
                        @Override
                        public void propertyChange(PropertyChangeEvent e)
                        {
                            dateListener.focusGained(null);
                        }
                    });
            // The spinner change listener also fires for the value being set here; the Vector
            // order is not significant, and updateEntries only checks membership.
            setMultipleSpinner("sprofile", "pollInterval", intervalSpinner);
            setMultipleComboBoxIndex("sprofile", "pollIntervalUnits", intervalUnitsComboBox, 0);
            setMultipleCheckBox("sprofile", "logoutBetween", logoutBetweenCheckBox);
            setMultipleCheckBox("sprofile", "autoStop", stopCheckBox);
            setMultipleSpinner("sprofile", "stopAfter", stopAfterSpinner);
            setMultipleComboBoxIndex("sprofile", "stopAfterUnits", stopAfterUnitsComboBox, 0);
            setMultipleCheckBox("sprofile", "repeat", repeatCheckBox);
            // Stored repeatUnits runs from 1, so an offset of -1 yields combo indexes 0 to 3.
            setMultipleComboBoxIndex("sprofile", "repeatUnits", repeatComboBox, -1);
            // Which spinner shows the interval depends on the shared unit. With mixed units all
            // interval widgets stay at their defaults.
            value = getMultiple("sprofile", "repeatUnits");
            if (value != null) {
                switch (((Integer) value).intValue()) {
                    case 1:
                        setMultipleSpinner("sprofile", "repeatInterval", minuteSpinner);
                        break;
                    case 2:
                        setMultipleSpinner("sprofile", "repeatInterval", hourlySpinner);
                        break;
                    case 3:
                        setMultipleSpinner("sprofile", "repeatInterval", dailySpinner);
                        setMultipleCheckBoxFromArray("sprofile", "repeatDays", sunCheckBox, 0);
                        setMultipleCheckBoxFromArray("sprofile", "repeatDays", monCheckBox, 1);
                        setMultipleCheckBoxFromArray("sprofile", "repeatDays", tueCheckBox, 2);
                        setMultipleCheckBoxFromArray("sprofile", "repeatDays", wedCheckBox, 3);
                        setMultipleCheckBoxFromArray("sprofile", "repeatDays", thuCheckBox, 4);
                        setMultipleCheckBoxFromArray("sprofile", "repeatDays", friCheckBox, 5);
                        setMultipleCheckBoxFromArray("sprofile", "repeatDays", satCheckBox, 6);
                        break;
                    case 4:
                        setMultipleSpinner("sprofile", "repeatInterval", weeklySpinner);
                        break;
                }
            } else {
                // With mixed units every interval spinner and day box is still registered, so
                // touching any of them marks it changed and makes updateEntries rewrite the whole
                // repeat group.
                minuteSpinner.addFocusListener(new FormListener(minuteSpinner));
                hourlySpinner.addFocusListener(new FormListener(hourlySpinner));
                dailySpinner.addFocusListener(new FormListener(dailySpinner));
                weeklySpinner.addFocusListener(new FormListener(weeklySpinner));
                sunCheckBox.addFocusListener(new FormListener(sunCheckBox));
                monCheckBox.addFocusListener(new FormListener(monCheckBox));
                tueCheckBox.addFocusListener(new FormListener(tueCheckBox));
                wedCheckBox.addFocusListener(new FormListener(wedCheckBox));
                thuCheckBox.addFocusListener(new FormListener(thuCheckBox));
                friCheckBox.addFocusListener(new FormListener(friCheckBox));
                satCheckBox.addFocusListener(new FormListener(satCheckBox));
            }
        }
    }

    /**
     * Writes every Schedule widget into sprofile, overwriting all of its fields. The start instant
     * takes its day from the date chooser and its hour and minute from the time spinner, with
     * seconds and milliseconds zeroed; a spinner showing 2:30 PM gives 14:30:00.000 on the chosen
     * day. startTime is kept only when the On radio is selected.
     */
    private void updateScheduleProfileFromSettings(ScheduleProfile sprofile)
    {
        Calendar start = Calendar.getInstance();
        start.setTime(startDateChooser.getDate());
        Calendar time = Calendar.getInstance();
        time.setTime((Date) timeSpinner.getValue());
        start.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        start.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        start.set(Calendar.SECOND, 0);
        // Zeroing the smaller fields makes the start fall exactly on the minute instead of
        // carrying over the seconds of whenever the spinner was created.
        start.set(Calendar.MILLISECOND, 0);

        sprofile.startNow = startOnStartupRadioButton.isSelected();
        if (startOnDateRadioButton.isSelected()) {
            sprofile.startTime = start.getTime();
        } else {
            sprofile.startTime = null;
        }
        sprofile.pollInterval = ((Integer) intervalSpinner.getValue()).intValue();
        sprofile.pollIntervalUnits = intervalUnitsComboBox.getSelectedIndex();
        sprofile.logoutBetween = logoutBetweenCheckBox.isSelected();
        sprofile.autoStop = stopCheckBox.isSelected();
        sprofile.stopAfter = ((Integer) stopAfterSpinner.getValue()).intValue();
        sprofile.stopAfterUnits = stopAfterUnitsComboBox.getSelectedIndex();
        sprofile.repeat = repeatCheckBox.isSelected();
        // Converts the combo index back to stored units: index 0 "in minutes" becomes 1, index 3
        // "weekly" becomes 4.
        sprofile.repeatUnits = repeatComboBox.getSelectedIndex() + 1;
        switch (sprofile.repeatUnits) {
            case 1: // minutes
                sprofile.repeatInterval = ((Integer) minuteSpinner.getValue()).intValue();
                break;
            case 2: // hourly
                sprofile.repeatInterval = ((Integer) hourlySpinner.getValue()).intValue();
                break;
            case 3: // daily
                sprofile.repeatInterval = ((Integer) dailySpinner.getValue()).intValue();
                // The days are written into the profile's existing array, which must already hold
                // seven elements.
                sprofile.repeatDays[0] = sunCheckBox.isSelected();
                sprofile.repeatDays[1] = monCheckBox.isSelected();
                sprofile.repeatDays[2] = tueCheckBox.isSelected();
                sprofile.repeatDays[3] = wedCheckBox.isSelected();
                sprofile.repeatDays[4] = thuCheckBox.isSelected();
                sprofile.repeatDays[5] = friCheckBox.isSelected();
                sprofile.repeatDays[6] = satCheckBox.isSelected();
                break;
            case 4: // weekly
                sprofile.repeatInterval = ((Integer) weeklySpinner.getValue()).intValue();
                break;
        }

    }

    /**
     * The single-entry path copies the ResultsProfile into the Results widgets. csvFilename holds
     * either a directory, which means automatic naming, or a full file path. It is split back into
     * the directory and file-name fields by checking the file system, so a path whose parent no
     * longer exists fills neither field.
     */
    private void updateResultSettingsFromProfile(ResultsProfile rprofile)
    {
        if (rprofile != null) {
            saveAsWatCheckBox.setSelected(rprofile.saveAsWAT);
            saveAsCSVCheckBox.setSelected(rprofile.saveAsCSV);
            rateRadioButton.setSelected(rprofile.ratemode);
            rawvalueRadioButton.setSelected(!rprofile.ratemode);
            autoCSVFilenameRadioButton.setSelected(rprofile.autoCsvFilename);
            manualCSVFilenameRadioButton.setSelected(!rprofile.autoCsvFilename);
            // A path that is itself a directory fills only the directory field; the file-name
            // field keeps its current text.
            File f = new File(rprofile.csvFilename);
            if (f.isDirectory()) {
                csvDirectoryTextField.setText(f.getPath());
            } else if (f.getParentFile() != null && f.getParentFile().exists()) {
                csvDirectoryTextField.setText(f.getParent());
                csvFilenameTextField.setText(f.getName());
            }
            csvTempFileCheckBox.setSelected(rprofile.cacheCSV);
            openNewCheckBox.setSelected(rprofile.csvDump);
            // A csvDumpInterval of -1 means midnight and a positive value selects Every. For
            // example, 6 with units 2 selects Every 6 hours.
            everyRadioButton.setSelected(rprofile.csvDumpInterval > 0);
            if (rprofile.csvDumpInterval != -1) {
                // -1 is a marker with no spinner meaning, so the spinner keeps its default of 1.
                openNewSpinner.setValue(new Integer(rprofile.csvDumpInterval));
            }
            // Units are stored from 1 (1 minutes, 2 hours), one above the combo index.
            openNewUnitsComboBox.setSelectedIndex(rprofile.csvDumpIntervalUnits - 1);
            runProgramCheckBox.setSelected(rprofile.csvDumpRunProgram);
            runProgramTextField.setText(rprofile.csvDumpProgram);
        } else {
            // The multi-entry branch compares each ResultsProfile field across the loaded entries.
            setMultipleCheckBox("rprofile", "saveAsWAT", saveAsWatCheckBox);
            setMultipleCheckBox("rprofile", "saveAsCSV", saveAsCSVCheckBox);
            setMultipleRadioButton("rprofile", "ratemode", rateRadioButton, csvTypeButtonGroup);
            setMultipleRadioButton("rprofile", "autoCsvFilename", autoCSVFilenameRadioButton,
                    csvFilenameTypeButtonGroup);
            Object value;
            // The path is compared as a whole string. When shared, it is split like the single
            // path, and both parts go through updateMultipleText so they are tracked.
            if ((value = getMultiple("rprofile", "csvFilename")) != null) {
                File f = new File(value.toString());
                if (f.isDirectory()) {
                    updateMultipleText(f.getPath(), csvDirectoryTextField);
                } else if (f.getParentFile() != null && f.getParentFile().exists()) {
                    updateMultipleText(f.getParent(), csvDirectoryTextField);
                    updateMultipleText(f.getName(), csvFilenameTextField);
                }
            }
            else {
                // Mixed paths grey both fields. The saved default directory is then placed in the
                // directory field, which stays grey and unrecorded until the user enters it.
                updateMultipleText(null, csvDirectoryTextField);
                updateMultipleText(null, csvFilenameTextField);
                try {
                    Preferences datacollectionNode = MainOptions.prefsNode.node("datacollection");
                    csvDirectoryTextField.setText(datacollectionNode.get("defaultcsvdirectory", ""));
                } catch (Exception ex  ) {
                }
            }
            setMultipleCheckBox("rprofile", "cacheCSV", csvTempFileCheckBox);
            setMultipleCheckBox("rprofile", "csvDump", openNewCheckBox);
            // A shared interval drives the midnight/Every pair: a positive value selects Every,
            // anything else selects midnight. -1 has no count to show, so the spinner is greyed.
            if ((value = getMultiple("rprofile", "csvDumpInterval")) != null) {
                int interval = (Integer) value;
                updateMultipleRadioButton(new Boolean(interval > 0), everyRadioButton, neweveryRadioButtonGroup);
                if (interval != -1) {
                    updateMultipleSpinner(new Integer(interval), openNewSpinner);
                } else {
                    updateMultipleSpinner(null, openNewSpinner);
                }
            } else {
                updateMultipleRadioButton(null, everyRadioButton, neweveryRadioButtonGroup);
                updateMultipleSpinner(null, openNewSpinner);
            }
            // Units are stored from 1, so the -1 offset maps 1 and 2 to "minutes" and "hours".
            setMultipleComboBoxIndex("rprofile", "csvDumpIntervalUnits", openNewUnitsComboBox, -1);
            setMultipleCheckBox("rprofile", "csvDumpRunProgram", runProgramCheckBox);
            setMultipleText("rprofile", "csvDumpProgram", runProgramTextField);
        }
    }

    /**
     * Writes the Results widgets into rprofile. With a directory, csvFilename becomes the
     * directory joined with the cleaned custom name, or the directory alone in Auto mode, where
     * the empty child leaves just the directory path. Without a directory, the path is empty.
     */
    private void updateResultsProfileFromSettings(ResultsProfile rprofile)
    {
        rprofile.saveAsWAT = saveAsWatCheckBox.isSelected();
        rprofile.saveAsCSV = saveAsCSVCheckBox.isSelected();
        rprofile.ratemode = rateRadioButton.isSelected();
        rprofile.autoCsvFilename = autoCSVFilenameRadioButton.isSelected();
        if (csvDirectoryTextField.getText().trim().length() > 0) {
            // The suffix is added to the text field itself, so the visible name changes too, even
            // in Auto mode. For example, "out" becomes "out.csv", while "data.CSV" is left alone
            // because the test ignores case.
            if (!csvFilenameTextField.getText().toLowerCase().endsWith(".csv")) {
                csvFilenameTextField.setText(csvFilenameTextField.getText() + ".csv");
            }
            File f = new File(csvDirectoryTextField.getText(), autoCSVFilenameRadioButton.isSelected() ? "" : Utils.cleanupFilename(
                    csvFilenameTextField.getText()));
            rprofile.csvFilename = f.toString();
        } else {
            rprofile.csvFilename = "";
        }
        rprofile.cacheCSV = csvTempFileCheckBox.isSelected();
        rprofile.csvDump = openNewCheckBox.isSelected();
        if (everyRadioButton.isSelected()) {
            // Every stores the spinner's count; midnight is stored as -1, matching how the loaders
            // read it back.
            rprofile.csvDumpInterval = ((Integer) openNewSpinner.getValue()).intValue();
        } else {
            rprofile.csvDumpInterval = -1;
        }
        // The combo index plus 1 gives the stored units: "minutes" becomes 1 and "hours" becomes
        // 2.
        rprofile.csvDumpIntervalUnits = openNewUnitsComboBox.getSelectedIndex() + 1;
        rprofile.csvDumpRunProgram = runProgramCheckBox.isSelected();
        rprofile.csvDumpProgram = runProgramTextField.getText();
    }

    /**
     * This method initializes this
     *
     */
    private void initialize()
    {
        // The order matters: the clipboard adapter must exist before getJContentPane builds the
        // text fields that attach it, and initialized is set last so checkFields stays inert until
        // every component exists.
        setTitle("Background Polling Item");
        setResizable(false);
        // Modal, so the call that shows the dialog returns only after OK, Cancel or the window
        // close hides it; wasCanceled is meaningful only after that.
        setModal(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        clipboardAdapter = new ClipboardMouseAdapter();
        setContentPane(getJContentPane());
        // pack sizes the dialog to the preferred sizes of the fully built tree; the dialog is then
        // fixed, because resizing is turned off.
        pack();
        initialized  = true;
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane()
    {
        // Lays out the dialog as the description row at the top, the four tabs in the centre and
        // the status and buttons at the bottom, each with a 10-pixel margin.
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            jContentPane.add(getTopPanel(), BorderLayout.NORTH);
            jContentPane.add(getTabPane(), BorderLayout.CENTER);
            jContentPane.add(getBottomPanel(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    /**
     * This method initializes topLeftPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getTopLeftPanel()
    {
        if (topLeftPanel == null) {
            // The "Device(s)" label; the mnemonic V moves focus to the device field it is linked
            // to.
            devicesLabel = new JLabel();
            devicesLabel.setText("Device(s)");
            devicesLabel.setLabelFor(getDeviceTextField());
            devicesLabel.setDisplayedMnemonic(KeyEvent.VK_V);
            GridLayout gridLayout = new GridLayout();
            gridLayout.setRows(1);
            gridLayout.setVgap(5);
            topLeftPanel = new JPanel();
            topLeftPanel.setOpaque(false);
            topLeftPanel.setLayout(gridLayout);
            topLeftPanel.add(devicesLabel, null);
        }
        return topLeftPanel;
    }

    /**
     * This method initializes topRightPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getTopRightPanel()
    {
        if (topRightPanel == null) {
            GridLayout gridLayout1 = new GridLayout();
            gridLayout1.setRows(1);
            gridLayout1.setVgap(5);
            topRightPanel = new JPanel();
            topRightPanel.setOpaque(false);
            topRightPanel.setLayout(gridLayout1);
            topRightPanel.add(getDevicePanel(), null);
        }
        return topRightPanel;
    }

    /**
     * This method initializes devicePanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getDevicePanel()
    {
        // Puts the device text field in the stretching centre and the Choose button at its right
        // edge, 2 pixels apart.
        if (devicePanel == null) {
            BorderLayout borderLayout = new BorderLayout();
            borderLayout.setHgap(2);
            devicePanel = new JPanel();
            devicePanel.setOpaque(false);
            devicePanel.setLayout(borderLayout);
            devicePanel.add(getDeviceTextField(), BorderLayout.CENTER);
            devicePanel.add(getDeviceButton(), BorderLayout.EAST);
        }
        return devicePanel;
    }

    /**
     * This method initializes deviceTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getDeviceTextField()
    {
        if (deviceTextField == null) {
            deviceTextField = new JTextField();
            deviceTextField.addMouseListener(clipboardAdapter);
            // Every caret move revalidates, so "No devices" appears and disappears while the user
            // types.
            deviceTextField.addCaretListener(new CaretListener()
                    {
                        @Override
                        public void caretUpdate(CaretEvent e)
                        {
                            checkFields();
                        }
                    });
        }
        return deviceTextField;
    }

    /**
     * This method initializes deviceButton
     *
     * @return javax.swing.JButton
     */
    private JButton getDeviceButton()
    {
        if (deviceButton == null) {
            deviceButton = new JButton();
            deviceButton.setMnemonic(KeyEvent.VK_O);
            deviceButton.setText("Choose");
            deviceButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // The node chooser is shown modally. The names of the selected nodes
                            // are appended, comma-separated, to whatever the field already holds:
                            // "a" plus nodes b and c gives "a, b, c".
                            NodeChooser nodeChooser = new NodeChooser(getThis(), mainFrame, true);
                            nodeChooser.show();
                            if (!nodeChooser.isCanceled()) {
                                NodeInfo[] selectedNodes = nodeChooser.getSelectedNodes();
                                String devicelist = deviceTextField.getText().trim();
                                for (int i = 0; i < selectedNodes.length; i++) {
                                    if (devicelist.length() > 0) {
                                        devicelist = devicelist + ", ";
                                    }
                                    devicelist = devicelist + selectedNodes[i].name;
                                }
                                deviceTextField.setText(devicelist);
                                // Revalidates explicitly after the new list is set, so the status
                                // and OK state reflect it at once.
                                checkFields();
                            }
                        }
                    });
        }
        return deviceButton;
    }

    /**
     * Runs the checks in a fixed order and shows only the first failure in the status line; a
     * blank description, for example, hides a missing device. OK is enabled only when every check
     * passes, and Test also needs single mode. In multi mode, the device, command and CSV
     * directory checks apply only once the user has touched that field or added a command, so
     * mixed values left blank do not block saving.
     */
    private void checkFields()
    {
        if (!initialized) {
            return;
        }
        boolean ok = true;
        String status = "";
        File csvdir = null;
        // The directory and program paths are turned into File objects up front, and only when
        // their widgets are active, so the existence checks below never look at inactive settings.
        if (saveAsCSVCheckBox.isEnabled() && csvDirectoryTextField.getText().trim().length() > 0) {
            csvdir = new File(csvDirectoryTextField.getText().trim());
        }
        File program = null;
        if (runProgramCheckBox.isEnabled() && runProgramCheckBox.isSelected() && runProgramTextField.getText().trim().length() > 0) {
            program = new File(runProgramTextField.getText().trim());
        }
        // findEntry looks up the trimmed description among the owner's entries. A match with the
        // entry being edited is not a duplicate; for a new entry loadedEntry is null, so any match
        // is.
        BackgroundPollerEntry duplicateEntry = backgroundPollerDialog.findEntry(nameTextField.getText().trim());
        if (nameTextField.getText().trim().length() == 0) {
            ok = false;
            status = "Empty description";
        } else if (duplicateEntry != null && duplicateEntry != loadedEntry) {
            ok = false;
            status = "Duplicate description";
        } else if (deviceTextField.getText().trim().length() == 0
                && (!multipleEntries || changedFields.contains(deviceTextField))) {
            ok = false;
            status = "No devices";
        } else if (commandTableModel.getRowCount() == 0
                && (!multipleEntries || commandAdded)) {
            ok = false;
            status = "No commands";
        } else if (saveAsCSVCheckBox.isEnabled() && saveAsCSVCheckBox.isSelected()
                && csvDirectoryTextField.getText().trim().length() <= 0
                && (!multipleEntries || changedFields.contains(csvDirectoryTextField))) {
            ok = false;
            status = "No CSV directory";
        } else if (saveAsCSVCheckBox.isEnabled() && csvDirectoryTextField.getText().trim().length() > 0
                && csvdir != null && !csvdir.exists()) {
            ok = false;
            status = "CSV directory does not exist";
        } else if (saveAsCSVCheckBox.isEnabled() && saveAsCSVCheckBox.isSelected()
                && manualCSVFilenameRadioButton.isSelected()
                && csvFilenameTextField.getText().trim().length() <= 0) {
            ok = false;
            status = "No CSV file name";
        } else if (runProgramButton.isEnabled() && runProgramCheckBox.isSelected()
                && runProgramTextField.getText().trim().length() <= 0) {
            ok = false;
            status = "No CSV program";
        } else if (runProgramButton.isEnabled() && runProgramCheckBox.isSelected()
                && program != null && !program.exists()) {
            ok = false;
            status = "CSV program does not exist";
        } else if (!saveAsWatCheckBox.isSelected() && !saveAsCSVCheckBox.isSelected()) {
            ok = false;
            status = "No result format";
        }
        statusLabel.setText(status);
        okButton.setEnabled(ok);
        // Test builds and runs a single entry, so it stays off in multi mode even when the form is
        // valid.
        testButton.setEnabled(ok && !multipleEntries);
        if (ok) {
            // Once the form is valid, Enter in any field activates OK.
            getRootPane().setDefaultButton(okButton);
        }

    }

    /**
     * This method initializes bottomPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getBottomPanel()
    {
        if (bottomPanel == null) {
            BorderLayout borderLayout6 = new BorderLayout();
            borderLayout6.setHgap(10);
            statusLabel = new JLabel();
            statusLabel.setText("");
            bottomPanel = new JPanel();
            // A 10-pixel top gap separates the status line, which takes the centre, from the tabs;
            // the buttons sit at its right.
            bottomPanel.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
            bottomPanel.setLayout(borderLayout6);
            bottomPanel.add(statusLabel, BorderLayout.CENTER);
            bottomPanel.add(getBottomRightPanel(), BorderLayout.EAST);
        }
        return bottomPanel;
    }

    /**
     * This method initializes testButton
     *
     * @return javax.swing.JButton
     */
    private JButton getTestButton()
    {
        if (testButton == null) {
            testButton = new JButton();
            testButton.setText("Test");
            // Disabled until checkFields finds the form valid.
            testButton.setEnabled(false);
            testButton.setMnemonic(KeyEvent.VK_T);
            testButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Run the test in another thread
                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Built from the current widgets, so unsaved settings can be
                                    // tried. It has the same side effects as any
                                    // getDataCollectionEntry call, including saving the CSV
                                    // directory as the default.
                                    BackgroundPollerEntry entry = getDataCollectionEntry();

                                    statusLabel.setText("Test in progress...");
                                    testButton.setEnabled(false);
                                    // A null result means the test collected nothing; entry.status
                                    // then may carry the error text.
                                    String testresult = entry.test(mainFrame.options);
                                    int messagetype = JOptionPane.INFORMATION_MESSAGE;
                                    if (testresult == null) {
                                        testresult = "Test failed:";
                                        // An empty status or "Success" carries no detail, so the
                                        // generic "No data collected." is shown instead.
                                        if (entry.status != null && entry.status.length() > 0 && !entry.status.equals("Success")) {
                                            testresult += "\n" + entry.status;
                                        } else {
                                            testresult += " No data collected.";
                                        }
                                        messagetype = JOptionPane.ERROR_MESSAGE;
                                        statusLabel.setText("Test failed");
                                    } else {
                                        testresult = "Data collected during the test:\n\n" + testresult.trim();
                                        statusLabel.setText("Test successful");
                                    }
                                    // Re-enabled only in single mode, matching checkFields.
                                    testButton.setEnabled(!multipleEntries);
                                    // Long results are cut at the sixteenth newline: the text
                                    // before it is kept, then a "..." line and the final line.
                                    // With the two-line header, a 40-line result shows the header,
                                    // the blank line, 14 data lines, "..." and the last data line.
                                    int start = -1;
                                    int newlinecount = 0;
                                    while ((start = testresult.indexOf('\n', start + 1)) != -1) {
                                        if (++newlinecount > 15) {
                                            testresult = testresult.substring(0, start) + "\n..."
                                                    + testresult.substring(testresult.lastIndexOf("\n"));
                                            break;
                                        }
                                    }

                                    // The message box is parented to this dialog, which getThis
                                    // supplies from inside the anonymous class.
                                    JOptionPane.showMessageDialog(getThis(), testresult, "Polling Test", messagetype);
                                }
                            }).start();
                        }
                    });
        }
        return testButton;
    }

    /**
     * This method initializes bottomRightPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getBottomRightPanel()
    {
        if (bottomRightPanel == null) {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            // OK uses default constraints at column 0; Test and Cancel follow in columns 1 and 2,
            // each with a 5-pixel left inset.
            gridBagConstraints.insets = new Insets(0, 5, 0, 0);
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridx = 1;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.insets = new Insets(0, 5, 0, 0);
            gridBagConstraints2.gridx = 2;
            bottomRightPanel = new JPanel();
            bottomRightPanel.setLayout(new GridBagLayout());
            bottomRightPanel.add(getOkButton(), new GridBagConstraints());
            bottomRightPanel.add(getTestButton(), gridBagConstraints);
            bottomRightPanel.add(getCancelButton(), gridBagConstraints2);
        }
        return bottomRightPanel;
    }

    /**
     * This method initializes okButton
     *
     * @return javax.swing.JButton
     */
    private JButton getOkButton()
    {
        if (okButton == null) {
            okButton = new JButton();
            okButton.setText("OK");
            // Disabled until the first successful checkFields.
            okButton.setEnabled(false);
            okButton.setMnemonic(KeyEvent.VK_O);
            okButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Cleared only here, so OK is the only way wasCanceled can return
                            // false.
                            canceled = false;
                            closeDialog();
                        }
                    });
        }
        return okButton;
    }

    /**
     * Builds a new entry from the current widgets and carries over enabled, last poll time and
     * status from the loaded entry. The commands and triggers are the table models' own vectors.
     * When CSV output is configured, the directory is also stored in the preferences as the
     * default for the next new entry.
     */
    public BackgroundPollerEntry getDataCollectionEntry()
    {
        BackgroundPollerEntry entry = new BackgroundPollerEntry(nameTextField.getText(), deviceTextField.getText());
        entry.enabled = entryEnabled;
        entry.lastPollTime = entryPollTime;
        entry.status = entryStatus;
        entry.commands = commandTableModel.getAllCommands();
        updateScheduleProfileFromSettings(entry.sprofile);
        updateResultsProfileFromSettings(entry.rprofile);
        entry.triggers = triggerTableModel.getAllTriggers();
        // The directory field is enabled only while Save as CSV is checked, so a directory left
        // over from an unchecked CSV option is not saved as the default.
        if (csvDirectoryTextField.isEnabled() && csvDirectoryTextField.getText().trim().length() > 0) {
            Preferences datacollectionNode = MainOptions.prefsNode.node("datacollection");
            datacollectionNode.put("defaultcsvdirectory", csvDirectoryTextField.getText().trim());
        }
        return entry;
    }

    /**
     * Applies multi-mode edits to every loaded entry and does nothing in the other modes. Each
     * setting is written only when one of its components is in changedFields. Settings built from
     * several widgets are rewritten whole when any part changed: the start time, the repeat group,
     * the CSV path and the file interval.
     */
    public void updateEntries()
    {
        BackgroundPollerEntry entry;
        Calendar start;
        Calendar time;

        if (multipleEntries) {
            for (int i = 0; i < loadedEntries.length; i++) {
                entry = loadedEntries[i];
                // # Data tab #
                if (commandAdded) {
                    entry.commands = commandTableModel.getAllCommands();
                }
                if (changedFields.contains(deviceTextField)) {
                    entry.devices = deviceTextField.getText();
                }
                // # Schedule tab #
                if (changedFields.contains(startOnStartupRadioButton)) {
                    entry.sprofile.startNow = startOnStartupRadioButton.isSelected();
                }
                // The start instant is rebuilt as in updateScheduleProfileFromSettings, from the
                // chooser's day and the spinner's hour and minute with seconds zeroed, then kept
                // only in On mode.
                if (changedFields.contains(startDateChooser)
                        || changedFields.contains(timeSpinner)
                        || changedFields.contains(startOnDateRadioButton)) {
                    start = Calendar.getInstance();
                    start.setTime(startDateChooser.getDate());
                    time = Calendar.getInstance();
                    time.setTime((Date) timeSpinner.getValue());
                    start.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                    start.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
                    start.set(Calendar.SECOND, 0);
                    start.set(Calendar.MILLISECOND, 0);
                    if (startOnDateRadioButton.isSelected()) {
                        entry.sprofile.startTime = start.getTime();
                    } else {
                        entry.sprofile.startTime = null;
                    }
                }
                if (changedFields.contains(intervalSpinner)) {
                    entry.sprofile.pollInterval = ((Integer) intervalSpinner.getValue()).intValue();
                }
                if (changedFields.contains(intervalUnitsComboBox)) {
                    entry.sprofile.pollIntervalUnits = intervalUnitsComboBox.getSelectedIndex();
                }
                if (changedFields.contains(logoutBetweenCheckBox)) {
                    entry.sprofile.logoutBetween = logoutBetweenCheckBox.isSelected();
                }
                if (changedFields.contains(stopCheckBox)) {
                    entry.sprofile.autoStop = stopCheckBox.isSelected();
                }
                if (changedFields.contains(stopAfterSpinner)) {
                    entry.sprofile.stopAfter = ((Integer) stopAfterSpinner.getValue()).intValue();
                }
                if (changedFields.contains(stopAfterUnitsComboBox)) {
                    entry.sprofile.stopAfterUnits = stopAfterUnitsComboBox.getSelectedIndex();
                }
                if (changedFields.contains(repeatCheckBox)) {
                    entry.sprofile.repeat = repeatCheckBox.isSelected();
                }
                // Any repeat widget marks the whole group. The unit, the interval of the chosen
                // unit and, for daily, all seven days are written together, because they are read
                // as a set.
                if (changedFields.contains(repeatComboBox)
                        || changedFields.contains(minuteSpinner)
                        || changedFields.contains(hourlySpinner)
                        || changedFields.contains(dailySpinner)
                        || changedFields.contains(weeklySpinner)
                        || changedFields.contains(sunCheckBox)
                        || changedFields.contains(monCheckBox)
                        || changedFields.contains(tueCheckBox)
                        || changedFields.contains(wedCheckBox)
                        || changedFields.contains(thuCheckBox)
                        || changedFields.contains(friCheckBox)
                        || changedFields.contains(satCheckBox)) {
                    entry.sprofile.repeatUnits = repeatComboBox.getSelectedIndex() + 1;
                    switch (entry.sprofile.repeatUnits) {
                        case 1: // minutes
                            entry.sprofile.repeatInterval = ((Integer) minuteSpinner.getValue()).intValue();
                            break;
                        case 2: // hourly
                            entry.sprofile.repeatInterval = ((Integer) hourlySpinner.getValue()).intValue();
                            break;
                        case 3: // daily
                            entry.sprofile.repeatInterval = ((Integer) dailySpinner.getValue()).intValue();
                            entry.sprofile.repeatDays[0] = sunCheckBox.isSelected();
                            entry.sprofile.repeatDays[1] = monCheckBox.isSelected();
                            entry.sprofile.repeatDays[2] = tueCheckBox.isSelected();
                            entry.sprofile.repeatDays[3] = wedCheckBox.isSelected();
                            entry.sprofile.repeatDays[4] = thuCheckBox.isSelected();
                            entry.sprofile.repeatDays[5] = friCheckBox.isSelected();
                            entry.sprofile.repeatDays[6] = satCheckBox.isSelected();
                            break;
                        case 4: // weekly
                            entry.sprofile.repeatInterval = ((Integer) weeklySpinner.getValue()).intValue();
                            break;
                    }
                }
                // # Results tab #
                if (changedFields.contains(saveAsWatCheckBox)) {
                    entry.rprofile.saveAsWAT = saveAsWatCheckBox.isSelected();
                }
                if (changedFields.contains(saveAsCSVCheckBox)) {
                    entry.rprofile.saveAsCSV = saveAsCSVCheckBox.isSelected();
                }
                // Only rateRadioButton is checked; focusing either CSV type radio records both.
                if (changedFields.contains(rateRadioButton)) {
                    entry.rprofile.ratemode = rateRadioButton.isSelected();
                }
                if (changedFields.contains(autoCSVFilenameRadioButton)) {
                    entry.rprofile.autoCsvFilename = autoCSVFilenameRadioButton.isSelected();
                }
                // The path is rebuilt from directory, name and naming mode whenever any of them
                // changed, with the same .csv suffix rule as the single-entry path.
                if (changedFields.contains(csvDirectoryTextField)
                        || changedFields.contains(csvFilenameTextField)
                        || changedFields.contains(autoCSVFilenameRadioButton)) {
                    if (csvDirectoryTextField.getText().trim().length() > 0) {
                        if (!csvFilenameTextField.getText().toLowerCase().endsWith(".csv")) {
                            csvFilenameTextField.setText(csvFilenameTextField.getText() + ".csv");
                        }
                        File f = new File(csvDirectoryTextField.getText(), autoCSVFilenameRadioButton.isSelected() ? ""
                                : Utils.cleanupFilename(csvFilenameTextField.getText()));
                        entry.rprofile.csvFilename = f.toString();
                    } else {
                        entry.rprofile.csvFilename = "";
                    }
                }
                if (changedFields.contains(csvTempFileCheckBox)) {
                    entry.rprofile.cacheCSV = csvTempFileCheckBox.isSelected();
                }
                if (changedFields.contains(openNewCheckBox)) {
                    entry.rprofile.csvDump = openNewCheckBox.isSelected();
                }
                // The every radio or its spinner decides the interval; midnight stores -1 as in
                // the single-entry path.
                if (changedFields.contains(everyRadioButton)
                        || changedFields.contains(openNewSpinner)) {
                    if (everyRadioButton.isSelected()) {
                        entry.rprofile.csvDumpInterval = ((Integer) openNewSpinner.getValue()).intValue();
                    } else {
                        entry.rprofile.csvDumpInterval = -1;
                    }
                }
                // The combo index plus 1 gives the stored units.
                if (changedFields.contains(openNewUnitsComboBox)) {
                    entry.rprofile.csvDumpIntervalUnits = openNewUnitsComboBox.getSelectedIndex() + 1;
                }
                if (changedFields.contains(runProgramCheckBox)) {
                    entry.rprofile.csvDumpRunProgram = runProgramCheckBox.isSelected();
                }
                if (changedFields.contains(runProgramTextField)) {
                    entry.rprofile.csvDumpProgram = runProgramTextField.getText();
                }
                // # Triggers tab #
                if (triggerAdded) {
                    entry.triggers = triggerTableModel.getAllTriggers();
                }
            }
        }
    }

    /**
     * This method initializes cancelButton
     *
     * @return javax.swing.JButton
     */
    private JButton getCancelButton()
    {
        if (cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.setText("Cancel");
            cancelButton.setMnemonic(KeyEvent.VK_C);
            // Closes without clearing canceled, so the owner sees a cancel.
            cancelButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            closeDialog();
                        }
                    });
        }
        return cancelButton;
    }

    /**
     * Read after the modal dialog closes; true unless OK was pressed.
     */
    public boolean wasCanceled()
    {
        return canceled;
    }

    /**
     * Hiding releases the modal wait; dispose then frees the window's native resources.
     */
    private void closeDialog()
    {
        setVisible(false);
        dispose();
    }

    /**
     * Returns the dialog for use inside anonymous classes, where this refers to the listener.
     */
    private BackgroundPollerEntryDialog getThis()
    {
        return this;
    }

    /**
     * This method initializes nameTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getNameTextField()
    {
        if (nameTextField == null) {
            nameTextField = new JTextField();
            nameTextField.addMouseListener(clipboardAdapter);
            // Revalidates on every caret move, so empty and duplicate descriptions are reported
            // while the user types.
            nameTextField.addCaretListener(new CaretListener()
                    {
                        @Override
                        public void caretUpdate(CaretEvent e)
                        {
                            checkFields();
                        }
                    });
        }
        return nameTextField;
    }

    /**
     * This method initializes startPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getStartPanel()
    {
        // Builds the "On <date> at <time>" row. It also creates the "Collect samples every" label,
        // which getJPanel15 adds to the interval row, so this getter must run before that one.
        if (startPanel == null) {
            jLabel6 = new JLabel();
            jLabel6.setText(" ");
            jLabel4 = new JLabel();
            jLabel4.setText(" at ");
            jLabel2 = new JLabel();
            jLabel2.setText(" ");
            jLabel1 = new JLabel();
            jLabel1.setText("Collect samples every ");
            jLabel1.setLabelFor(getIntervalSpinner());
            startPanel = new JPanel();
            // BoxLayout needs its target container. startPanel is already assigned, so the nested
            // getter call returns it instead of recursing; the same pattern recurs in the other
            // BoxLayout getters.
            startPanel.setLayout(new BoxLayout(getStartPanel(), BoxLayout.X_AXIS));
            startPanel.setOpaque(false);
            startPanel.add(getStartOnDateRadioButton(), null);
            startPanel.add(getStartDateChooser(), null);
            startPanel.add(jLabel4, null);
            startPanel.add(getTimeSpinner(), null);
            startPanel.add(jLabel6, null);
        }
        return startPanel;
    }

    /**
     * This method initializes topPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getTopPanel()
    {
        if (topPanel == null) {
            BorderLayout borderLayout3 = new BorderLayout();
            borderLayout3.setHgap(5);
            topPanel = new JPanel();
            topPanel.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
            topPanel.setLayout(borderLayout3);
            nameLabel = new JLabel();
            nameLabel.setText("Description");
            nameLabel.setLabelFor(getNameTextField());
            // The mnemonic D moves focus to the description field.
            nameLabel.setDisplayedMnemonic(KeyEvent.VK_D);
            topPanel.add(nameLabel, BorderLayout.WEST);
            topPanel.add(getNameTextField(), BorderLayout.CENTER);
        }
        return topPanel;
    }

    /**
     * This method initializes jPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel()
    {
        if (jPanel == null) {
            BorderLayout borderLayout5 = new BorderLayout();
            borderLayout5.setHgap(10);
            // The devices row of the Data tab: label on the left, field and button filling the
            // rest, 10 pixels apart.
            jPanel = new JPanel();
            jPanel.setOpaque(false);
            jPanel.setLayout(borderLayout5);
            jPanel.add(getTopLeftPanel(), BorderLayout.WEST);
            jPanel.add(getTopRightPanel(), BorderLayout.CENTER);
        }
        return jPanel;
    }

    /**
     * This method initializes jPanel1
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel1()
    {
        if (jPanel1 == null) {
            BorderLayout borderLayout2 = new BorderLayout();
            borderLayout2.setHgap(10);
            jPanel1 = new JPanel();
            jPanel1.setOpaque(false);
            jPanel1.setLayout(borderLayout2);
            // Wraps the Schedule column so getStopCheckBox has a panel to scroll into view.
            jPanel1.add(getJPanel3(), BorderLayout.CENTER);
        }
        return jPanel1;
    }

    /**
     * This method initializes jPanel3
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel3()
    {
        if (jPanel3 == null) {
            jPanel3 = new JPanel();
            jPanel3.setLayout(new BoxLayout(getJPanel3(), BoxLayout.Y_AXIS));
            jPanel3.setOpaque(false);
            // Schedule rows from top to bottom: start options, sample interval, logout, stop
            // after, repeat, and the repeat detail cards. getJPanel8 must come before getJPanel14,
            // because the start panel getter creates the label that jPanel15 adds.
            jPanel3.add(getJPanel8(), null);
            jPanel3.add(getJPanel14(), null);
            jPanel3.add(getJPanel29(), null);
            jPanel3.add(getJPanel7(), null);
            jPanel3.add(getJPanel4(), null);
            jPanel3.add(getJPanel5(), null);
        }
        return jPanel3;
    }

    /**
     * This method initializes jPanel4
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel4()
    {
        if (jPanel4 == null) {
            BorderLayout borderLayout4 = new BorderLayout();
            borderLayout4.setHgap(5);
            jPanel4 = new JPanel();
            // Indented 30 pixels so the repeat row sits under the stop option it depends on.
            jPanel4.setBorder(BorderFactory.createEmptyBorder(0, 30, 5, 0));
            jPanel4.setOpaque(false);
            jPanel4.setLayout(borderLayout4);
            jPanel4.add(getJPanel2(), BorderLayout.WEST);
        }
        return jPanel4;
    }

    /**
     * This method initializes repeatComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getRepeatComboBox()
    {
        if (repeatComboBox == null) {
            // The item order fixes the stored units: index + 1 gives 1 minutes, 2 hourly, 3 daily,
            // 4 weekly.
            repeatComboBox = new JComboBox<>(new String[]{"in minutes", "hourly", "daily", "weekly"});
            // Daily is selected before the listener is attached, so this default does not run
            // updateEnabledStates during construction.
            repeatComboBox.setSelectedIndex(2);
            repeatComboBox.setEnabled(false);
            // Each selection switches the detail card and refreshes enabled states.
            repeatComboBox.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            updateEnabledStates();
                        }
                    });
        }
        return repeatComboBox;
    }

    /**
     * This method initializes jPanel5
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel5()
    {
        if (jPanel5 == null) {
            jPanel5 = new JPanel();
            // Holds one card per repeat unit, each registered under its panel's name.
            // updateEnabledStates shows a card by those names, so the names and the switch there
            // must match.
            jPanel5.setLayout(new CardLayout());
            jPanel5.setBorder(BorderFactory.createEmptyBorder(0, 60, 0, 0));
            jPanel5.setOpaque(false);
            jPanel5.add(getMinutePanel(), getMinutePanel().getName());
            jPanel5.add(getHourlyPanel(), getHourlyPanel().getName());
            jPanel5.add(getDailyPanel(), getDailyPanel().getName());
            jPanel5.add(getWeeklyPanel(), getWeeklyPanel().getName());
        }
        return jPanel5;
    }

    /**
     * This method initializes dailyPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getDailyPanel()
    {
        if (dailyPanel == null) {
            // The labels are created before getJPanel6 runs, because that getter adds them to its
            // row.
            jLabel5 = new JLabel();
            jLabel5.setText(" days on  ");
            jLabel5.setEnabled(false);
            everyLabel = new JLabel();
            everyLabel.setText("Every ");
            everyLabel.setEnabled(false);
            dailyPanel = new JPanel();
            dailyPanel.setLayout(new BorderLayout());
            // The card name that updateEnabledStates shows for index 2.
            dailyPanel.setName("dailyPanel");
            dailyPanel.setOpaque(false);
            dailyPanel.add(getJPanel6(), BorderLayout.WEST);
        }
        return dailyPanel;
    }

    /**
     * This method initializes jPanel6
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel6()
    {
        if (jPanel6 == null) {
            jPanel6 = new JPanel();
            jPanel6.setLayout(new BoxLayout(getJPanel6(), BoxLayout.X_AXIS));
            jPanel6.setOpaque(false);
            jPanel6.add(everyLabel, null);
            jPanel6.add(getDailySpinner(), null);
            jPanel6.add(jLabel5, null);
            jPanel6.add(getSunCheckBox(), null);
            jPanel6.add(getMonCheckBox(), null);
            jPanel6.add(getTueCheckBox(), null);
            jPanel6.add(getWedCheckBox(), null);
            jPanel6.add(getThuCheckBox(), null);
            jPanel6.add(getFriCheckBox(), null);
            jPanel6.add(getSatCheckBox(), null);
        }
        return jPanel6;
    }

    /**
     * This method initializes dailySpinner
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner getDailySpinner()
    {
        if (dailySpinner == null) {
            dailySpinner = new JSpinner();
            dailySpinner.setPreferredSize(new Dimension(40, 20));
            dailySpinner.setEnabled(false);
            // Every 1 to 7 days, starting at 1.
            dailySpinner.setModel(new SpinnerNumberModel(1, 1, 7, 1));
        }
        return dailySpinner;
    }

    /**
     * This method initializes weeklyPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getWeeklyPanel()
    {
        if (weeklyPanel == null) {
            weeklyPanel = new JPanel();
            weeklyPanel.setLayout(new BorderLayout());
            weeklyPanel.setName("weeklyPanel");
            weeklyPanel.setOpaque(false);
            // Pinned to the west edge, so the row keeps its natural width inside the card.
            weeklyPanel.add(getJPanel61(), BorderLayout.WEST);
        }
        return weeklyPanel;
    }

    /**
     * This method initializes jPanel61
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel61()
    {
        if (jPanel61 == null) {
            jLabel51 = new JLabel();
            jLabel51.setText(" weeks");
            jLabel51.setEnabled(false);
            jLabel41 = new JLabel();
            jLabel41.setText("Every ");
            jLabel41.setEnabled(false);
            jPanel61 = new JPanel();
            // Builds the "Every n weeks" row; the labels start disabled like the rest of the
            // repeat detail.
            jPanel61.setLayout(new BoxLayout(getJPanel61(), BoxLayout.X_AXIS));
            jPanel61.setOpaque(false);
            jPanel61.add(jLabel41, null);
            jPanel61.add(getWeeklySpinner(), null);
            jPanel61.add(jLabel51, null);
        }
        return jPanel61;
    }

    /**
     * This method initializes weeklySpinner
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner getWeeklySpinner()
    {
        if (weeklySpinner == null) {
            weeklySpinner = new JSpinner();
            weeklySpinner.setPreferredSize(new Dimension(40, 20));
            weeklySpinner.setEnabled(false);
            // Every 1 to 52 weeks, starting at 1.
            weeklySpinner.setModel(new SpinnerNumberModel(1, 1, 52, 1));
        }
        return weeklySpinner;
    }

    /**
     * This method initializes sunCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getSunCheckBox()
    {
        if (sunCheckBox == null) {
            sunCheckBox = new JCheckBox();
            sunCheckBox.setText("Sun");
            sunCheckBox.setEnabled(false);
            // All seven day boxes start checked, so a daily repeat runs on every day unless boxes
            // are cleared.
            sunCheckBox.setSelected(true);
            // A 5-pixel right margin spaces the day boxes along the row.
            sunCheckBox.setMargin(new Insets(2, 0, 2, 5));
        }
        return sunCheckBox;
    }

    /**
     * This method initializes monCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getMonCheckBox()
    {
        if (monCheckBox == null) {
            monCheckBox = new JCheckBox();
            monCheckBox.setText("Mon");
            monCheckBox.setEnabled(false);
            monCheckBox.setSelected(true);
            monCheckBox.setMargin(new Insets(2, 0, 2, 5));
        }
        return monCheckBox;
    }

    /**
     * This method initializes tueCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getTueCheckBox()
    {
        if (tueCheckBox == null) {
            tueCheckBox = new JCheckBox();
            tueCheckBox.setText("Tue");
            tueCheckBox.setEnabled(false);
            tueCheckBox.setSelected(true);
            tueCheckBox.setMargin(new Insets(2, 0, 2, 5));
        }
        return tueCheckBox;
    }

    /**
     * This method initializes wedCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getWedCheckBox()
    {
        if (wedCheckBox == null) {
            wedCheckBox = new JCheckBox();
            wedCheckBox.setText("Wed");
            wedCheckBox.setEnabled(false);
            wedCheckBox.setSelected(true);
            wedCheckBox.setMargin(new Insets(2, 0, 2, 5));
        }
        return wedCheckBox;
    }

    /**
     * This method initializes thuCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getThuCheckBox()
    {
        if (thuCheckBox == null) {
            thuCheckBox = new JCheckBox();
            thuCheckBox.setText("Thu");
            thuCheckBox.setEnabled(false);
            thuCheckBox.setSelected(true);
            thuCheckBox.setMargin(new Insets(2, 0, 2, 5));
        }
        return thuCheckBox;
    }

    /**
     * This method initializes friCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getFriCheckBox()
    {
        if (friCheckBox == null) {
            friCheckBox = new JCheckBox();
            friCheckBox.setText("Fri");
            friCheckBox.setEnabled(false);
            friCheckBox.setSelected(true);
            friCheckBox.setMargin(new Insets(2, 0, 2, 5));
        }
        return friCheckBox;
    }

    /**
     * This method initializes satCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getSatCheckBox()
    {
        if (satCheckBox == null) {
            satCheckBox = new JCheckBox();
            satCheckBox.setText("Sat");
            satCheckBox.setEnabled(false);
            satCheckBox.setSelected(true);
            satCheckBox.setMargin(new Insets(2, 0, 2, 5));
        }
        return satCheckBox;
    }

    /**
     * This method initializes minutePanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getMinutePanel()
    {
        if (minutePanel == null) {
            minutePanel = new JPanel();
            minutePanel.setLayout(new BorderLayout());
            // The card name that updateEnabledStates shows for index 0.
            minutePanel.setName("minutePanel");
            minutePanel.setOpaque(false);
            minutePanel.add(getJPanel62(), BorderLayout.WEST);
        }
        return minutePanel;
    }

    /**
     * This method initializes jPanel62
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel62()
    {
        if (jPanel62 == null) {
            jLabel52 = new JLabel();
            jLabel52.setText(" minutes");
            jLabel52.setEnabled(false);
            jLabel42 = new JLabel();
            jLabel42.setText("Every ");
            jLabel42.setEnabled(false);
            jPanel62 = new JPanel();
            // Builds the "Every n minutes" row shown for the minute unit.
            jPanel62.setLayout(new BoxLayout(getJPanel62(), BoxLayout.X_AXIS));
            jPanel62.setOpaque(false);
            jPanel62.add(jLabel42, null);
            jPanel62.add(getMinuteSpinner(), null);
            jPanel62.add(jLabel52, null);
        }
        return jPanel62;
    }

    /**
     * This method initializes minuteSpinner
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner getMinuteSpinner()
    {
        if (minuteSpinner == null) {
            minuteSpinner = new JSpinner();
            minuteSpinner.setPreferredSize(new Dimension(40, 20));
            minuteSpinner.setEnabled(false);
            // Every 1 to 1440 minutes, at most one day.
            minuteSpinner.setModel(new SpinnerNumberModel(1, 1, 1440, 1));
        }
        return minuteSpinner;
    }

    /**
     * This method initializes hourlyPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getHourlyPanel()
    {
        if (hourlyPanel == null) {
            hourlyPanel = new JPanel();
            hourlyPanel.setLayout(new BorderLayout());
            // The card name that updateEnabledStates shows for index 1.
            hourlyPanel.setName("hourlyPanel");
            hourlyPanel.setOpaque(false);
            hourlyPanel.add(getJPanel621(), BorderLayout.WEST);
        }
        return hourlyPanel;
    }

    /**
     * This method initializes jPanel621
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel621()
    {
        if (jPanel621 == null) {
            jLabel521 = new JLabel();
            jLabel521.setText(" hours");
            jLabel521.setEnabled(false);
            jLabel421 = new JLabel();
            jLabel421.setText("Every ");
            jLabel421.setEnabled(false);
            jPanel621 = new JPanel();
            // Builds the "Every n hours" row shown for the hourly unit.
            jPanel621.setLayout(new BoxLayout(getJPanel621(), BoxLayout.X_AXIS));
            jPanel621.setOpaque(false);
            jPanel621.add(jLabel421, null);
            jPanel621.add(getHourlySpinner(), null);
            jPanel621.add(jLabel521, null);
        }
        return jPanel621;
    }

    /**
     * This method initializes hourlySpinner
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner getHourlySpinner()
    {
        if (hourlySpinner == null) {
            hourlySpinner = new JSpinner();
            hourlySpinner.setPreferredSize(new Dimension(40, 20));
            hourlySpinner.setEnabled(false);
            // Every 1 to 24 hours, starting at 1.
            hourlySpinner.setModel(new SpinnerNumberModel(1, 1, 24, 1));
        }
        return hourlySpinner;
    }

    /**
     * This method initializes intervalPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getIntervalPanel()
    {
        if (intervalPanel == null) {
            jLabel3 = new JLabel();
            jLabel3.setText(" ");
            intervalPanel = new JPanel();
            // Builds the "Stop collecting after n units" row.
            intervalPanel.setLayout(new BoxLayout(getIntervalPanel(), BoxLayout.X_AXIS));
            intervalPanel.setOpaque(false);
            intervalPanel.add(getStopCheckBox(), null);
            intervalPanel.add(getStopAfterSpinner(), null);
            intervalPanel.add(jLabel3, null);
            intervalPanel.add(getStopAfterUnitsComboBox(), null);
        }
        return intervalPanel;
    }

    /**
     * This method initializes stopAfterSpinner
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner getStopAfterSpinner()
    {
        if (stopAfterSpinner == null) {
            stopAfterSpinner = new JSpinner();
            stopAfterSpinner.setPreferredSize(new Dimension(50, 20));
            stopAfterSpinner.setEnabled(false);
            // Defaults to 15, which together with the minutes default of the units combo means 15
            // minutes; the range is 1 to 1440.
            stopAfterSpinner.setModel(new SpinnerNumberModel(15, 1, 1440, 1));
        }
        return stopAfterSpinner;
    }

    /**
     * This method initializes stopAfterUnitsComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getStopAfterUnitsComboBox()
    {
        if (stopAfterUnitsComboBox == null) {
            // The index is stored directly: 0 seconds, 1 minutes, 2 hours. Minutes is the default.
            stopAfterUnitsComboBox = new JComboBox<>(new String[]{"seconds", "minutes", "hours"});
            stopAfterUnitsComboBox.setSelectedIndex(1);
            stopAfterUnitsComboBox.setEnabled(false);
        }
        return stopAfterUnitsComboBox;
    }

    /**
     * This method initializes jPanel7
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel7()
    {
        if (jPanel7 == null) {
            jPanel7 = new JPanel();
            jPanel7.setLayout(new BorderLayout());
            // A 5-pixel bottom gap separates the stop row from the repeat row.
            jPanel7.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
            jPanel7.setOpaque(false);
            jPanel7.add(getIntervalPanel(), BorderLayout.WEST);
        }
        return jPanel7;
    }

    /**
     * This method initializes intervalUnitsComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getIntervalUnitsComboBox()
    {
        if (intervalUnitsComboBox == null) {
            // The sampling units use the same direct index as the stop units, 0 seconds to 2
            // hours, and this combo is always enabled.
            intervalUnitsComboBox = new JComboBox<>(new String[]{"seconds", "minutes", "hours"});
            intervalUnitsComboBox.setSelectedIndex(1);
        }
        return intervalUnitsComboBox;
    }

    /**
     * This method initializes jPanel8
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel8()
    {
        if (jPanel8 == null) {
            // A zero-gap left-aligned flow keeps the start block at its natural size at the top of
            // the tab.
            FlowLayout flowLayout1 = new FlowLayout();
            flowLayout1.setHgap(0);
            flowLayout1.setAlignment(FlowLayout.LEFT);
            flowLayout1.setVgap(0);
            jPanel8 = new JPanel();
            jPanel8.setLayout(flowLayout1);
            jPanel8.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
            jPanel8.setOpaque(false);
            jPanel8.add(getJPanel30(), null);
        }
        return jPanel8;
    }

    /**
     * This method initializes intervalSpinner
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner getIntervalSpinner()
    {
        if (intervalSpinner == null) {
            intervalSpinner = new JSpinner();
            // The sampling interval runs from 1 to 1440 and starts at 1, so a new entry samples
            // once a minute.
            intervalSpinner.setModel(new SpinnerNumberModel(1, 1, 1440, 1));
        }
        return intervalSpinner;
    }

    /**
     * This method initializes stopCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getStopCheckBox()
    {
        if (stopCheckBox == null) {
            stopCheckBox = new JCheckBox();
            stopCheckBox.setText("Stop collecting after");
            stopCheckBox.setMnemonic(KeyEvent.VK_A);
            // Checking the box enables the stop widgets and the repeat option, then asks any
            // enclosing scroll pane to reveal the schedule panel.
            stopCheckBox.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            updateEnabledStates();
                            if (stopCheckBox.isSelected()) {
                                jPanel1.scrollRectToVisible(jPanel1.getBounds());
                            }
                        }
                    });
        }
        return stopCheckBox;
    }

    /**
     * This method initializes jPanel2
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel2()
    {
        if (jPanel2 == null) {
            jPanel2 = new JPanel();
            // Places the repeat checkbox and its unit combo side by side.
            jPanel2.setLayout(new BoxLayout(getJPanel2(), BoxLayout.X_AXIS));
            jPanel2.setOpaque(false);
            jPanel2.add(getRepeatCheckBox(), null);
            jPanel2.add(getRepeatComboBox(), null);
        }
        return jPanel2;
    }

    /**
     * This method initializes repeatCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getRepeatCheckBox()
    {
        if (repeatCheckBox == null) {
            repeatCheckBox = new JCheckBox();
            repeatCheckBox.setText("Repeat this collection ");
            // Stays disabled until Stop collecting after is checked, because updateEnabledStates
            // enables it from that box.
            repeatCheckBox.setEnabled(false);
            repeatCheckBox.setMnemonic(KeyEvent.VK_R);
            repeatCheckBox.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            updateEnabledStates();
                        }
                    });
        }
        return repeatCheckBox;
    }

    /**
     * This method initializes jPanel9
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel9()
    {
        if (jPanel9 == null) {
            jPanel9 = new JPanel();
            // Results rows from top to bottom: graph data, CSV, directory, file name, rate or raw,
            // timestamped files, cache, run program, and program path.
            jPanel9.setLayout(new BoxLayout(getJPanel9(), BoxLayout.Y_AXIS));
            jPanel9.setOpaque(false);
            jPanel9.add(getJPanel17(), null);
            jPanel9.add(getJPanel10(), null);
            jPanel9.add(getJPanel25(), null);
            jPanel9.add(getJPanel26(), null);
            jPanel9.add(getJPanel12(), null);
            jPanel9.add(getJPanel111(), null);
            jPanel9.add(getJPanel39(), null);
            jPanel9.add(getJPanel11(), null);
            jPanel9.add(getJPanel19(), null);
        }
        return jPanel9;
    }

    /**
     * This method initializes saveAsWatCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getSaveAsWatCheckBox()
    {
        if (saveAsWatCheckBox == null) {
            saveAsWatCheckBox = new JCheckBox();
            saveAsWatCheckBox.setText("Save as CLI*manager graph data, to be shown in Log Viewer");
            saveAsWatCheckBox.setMnemonic(KeyEvent.VK_S);
            // Selected by default, so a new entry already has one result format and passes the "No
            // result format" check.
            saveAsWatCheckBox.setSelected(true);
            saveAsWatCheckBox.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Only validation is needed here, since no other widget depends on
                            // this box.
                            checkFields();
                        }
                    });
        }
        return saveAsWatCheckBox;
    }

    /**
     * This method initializes jPanel10
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel10()
    {
        if (jPanel10 == null) {
            BorderLayout borderLayout7 = new BorderLayout();
            jPanel10 = new JPanel();
            jPanel10.setOpaque(false);
            jPanel10.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
            jPanel10.setLayout(borderLayout7);
            jPanel10.add(getSaveAsCSVCheckBox(), BorderLayout.WEST);
        }
        return jPanel10;
    }

    /**
     * This method initializes saveAsCSVCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getSaveAsCSVCheckBox()
    {
        if (saveAsCSVCheckBox == null) {
            saveAsCSVCheckBox = new JCheckBox();
            saveAsCSVCheckBox.setText("Save in CSV comma-separated format, for access by other applications");
            saveAsCSVCheckBox.setMnemonic(KeyEvent.VK_V);
            saveAsCSVCheckBox.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Enables or disables the whole CSV block, reveals it when turned on,
                            // then revalidates.
                            updateEnabledStates();
                            if (saveAsCSVCheckBox.isSelected()) {
                                jPanel9.scrollRectToVisible(jPanel9.getBounds());
                            }
                            checkFields();

                        }
                    });
        }
        return saveAsCSVCheckBox;
    }

    /**
     * This method initializes jPanel11
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel11()
    {
        if (jPanel11 == null) {
            BorderLayout borderLayout8 = new BorderLayout();
            borderLayout8.setHgap(5);
            jPanel11 = new JPanel();
            jPanel11.setOpaque(false);
            jPanel11.setLayout(borderLayout8);
            // Indented 60 pixels under the timestamped-files option that enables it.
            jPanel11.setBorder(BorderFactory.createEmptyBorder(0, 60, 0, 0));
            jPanel11.add(getRunProgramCheckBox(), BorderLayout.WEST);
        }
        return jPanel11;
    }

    /**
     * This method initializes runProgramCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getRunProgramCheckBox()
    {
        if (runProgramCheckBox == null) {
            runProgramCheckBox = new JCheckBox();
            runProgramCheckBox.setText("Run a program when each file is closed...");
            runProgramCheckBox.setMnemonic(KeyEvent.VK_P);
            // Enabled only while timestamped CSV files are on.
            runProgramCheckBox.setEnabled(false);
            runProgramCheckBox.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Turning it on enables the program path and its browse button; the
                            // program checks in checkFields then apply.
                            updateEnabledStates();
                            if (runProgramCheckBox.isSelected()) {
                                jPanel9.scrollRectToVisible(jPanel9.getBounds());
                            }
                        }
                    });
        }
        return runProgramCheckBox;
    }

    /**
     * This method initializes jPanel111
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel111()
    {
        if (jPanel111 == null) {
            FlowLayout flowLayout2 = new FlowLayout();
            flowLayout2.setHgap(0);
            flowLayout2.setAlignment(FlowLayout.LEFT);
            flowLayout2.setVgap(0);
            jPanel111 = new JPanel();
            jPanel111.setLayout(flowLayout2);
            // Indented 30 pixels under the CSV checkbox.
            jPanel111.setBorder(BorderFactory.createEmptyBorder(0, 30, 5, 0));
            jPanel111.setOpaque(false);
            jPanel111.add(getJPanel34(), null);
        }
        return jPanel111;
    }

    /**
     * This method initializes jPanel121
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel121()
    {
        if (jPanel121 == null) {
            jLabel7 = new JLabel();
            jLabel7.setText(" ");
            jLabel7.setOpaque(false);
            jPanel121 = new JPanel();
            // Builds the "Every n units" row; the spinner and units are hidden while repeat is on.
            jPanel121.setLayout(new BoxLayout(getJPanel121(), BoxLayout.X_AXIS));
            jPanel121.setOpaque(false);
            jPanel121.add(getEveryRadioButton(), null);
            jPanel121.add(getOpenNewSpinner(), null);
            jPanel121.add(jLabel7, null);
            jPanel121.add(getOpenNewUnitsComboBox(), null);
        }
        return jPanel121;
    }

    /**
     * This method initializes openNewCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getOpenNewCheckBox()
    {
        if (openNewCheckBox == null) {
            openNewCheckBox = new JCheckBox();
            openNewCheckBox.setText("Open new timestamped files ");
            openNewCheckBox.setMnemonic(KeyEvent.VK_O);
            // Checked but disabled by default: the option takes effect once CSV output is turned
            // on.
            openNewCheckBox.setSelected(true);
            openNewCheckBox.setEnabled(false);
            openNewCheckBox.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            updateEnabledStates();
                            if (openNewCheckBox.isSelected()) {
                                jPanel111.scrollRectToVisible(jPanel111.getBounds());
                            }
                        }
                    });
        }
        return openNewCheckBox;
    }

    /**
     * This method initializes openNewSpinner
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner getOpenNewSpinner()
    {
        if (openNewSpinner == null) {
            openNewSpinner = new JSpinner();
            openNewSpinner.setPreferredSize(new Dimension(40, 20));
            openNewSpinner.setEnabled(false);
            // A count of 1 to 1440, starting at 1.
            openNewSpinner.setModel(new SpinnerNumberModel(1, 1, 1440, 1));
            // Hidden at first; updateEnabledStates shows it whenever repeat is off.
            openNewSpinner.setVisible(false);
        }
        return openNewSpinner;
    }

    /**
     * This method initializes openNewUnitsComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getOpenNewUnitsComboBox()
    {
        if (openNewUnitsComboBox == null) {
            // The stored units are the index + 1: 1 minutes, 2 hours. Hours is the default.
            openNewUnitsComboBox = new JComboBox<>(new String[]{"minutes", "hours"});
            openNewUnitsComboBox.setSelectedIndex(1);
            openNewUnitsComboBox.setEnabled(false);
            openNewUnitsComboBox.setVisible(false);
        }
        return openNewUnitsComboBox;
    }

    /**
     * This method initializes runProgramTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getRunProgramTextField()
    {
        if (runProgramTextField == null) {
            runProgramTextField = new JTextField();
            runProgramTextField.addMouseListener(clipboardAdapter);
            runProgramTextField.setEnabled(false);
            runProgramTextField.setPreferredSize(new Dimension(100, 20));
            // Revalidates as the user types, so "No CSV program" and "CSV program does not exist"
            // stay current.
            runProgramTextField.addCaretListener(new CaretListener()
                    {
                        @Override
                        public void caretUpdate(CaretEvent e)
                        {
                            checkFields();
                        }
                    });
        }
        return runProgramTextField;
    }

    /**
     * This method initializes runProgramButton
     *
     * @return javax.swing.JButton
     */
    private JButton getRunProgramButton()
    {
        if (runProgramButton == null) {
            runProgramButton = new JButton();
            runProgramButton.setMargin(new Insets(0, 0, 0, 0));
            runProgramButton.setEnabled(false);
            // The icon is loaded from the classpath resource /garrovo/images/Open16.gif.
            runProgramButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
            runProgramButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Opens a files-only chooser starting from the current text. A null
                            // result means the chooser was cancelled, and the field is left
                            // unchanged.
                            String filename = Utils.getPathFromChooser(mainFrame, JFileChooser.FILES_ONLY,
                                    "Choose Program", runProgramTextField.getText(), null, null);
                            if (filename != null) {
                                runProgramTextField.setText(filename);
                            }
                        }
                    });
        }
        return runProgramButton;
    }

    /**
     * This method initializes timeSpinner
     *
     * @return javax.swing.JSpinner
     */
    private JSpinner getTimeSpinner()
    {
        if (timeSpinner == null) {
            timeSpinner = new JSpinner();
            SpinnerDateModel model = new SpinnerDateModel();
            model.setCalendarField(Calendar.HOUR_OF_DAY);
            // A date model that steps by hour, starts at the current time and has no bounds. Only
            // the hour and minute are read when the start time is built.
            timeSpinner.setModel(new SpinnerDateModel(new Date(), null, null, Calendar.HOUR_OF_DAY));
            // Shows a 12-hour time with an AM/PM marker, for example 2:30 PM.
            timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner, "h:mm aa"));
            Dimension d = timeSpinner.getPreferredSize();
            // Widened by 10 pixels beyond the preferred size.
            d.width += 10;
            timeSpinner.setPreferredSize(d);
        }
        return timeSpinner;
    }

    /**
     * Derives each dependent widget's state from its controlling widget, checking both selection
     * and enabled state, so disabling a parent also disables its children even if they stay
     * checked. Schedule chain: stop box, repeat box, repeat combo, then every interval widget and
     * label. Results chain: Save as CSV, then directory, naming, rate or raw and timestamped
     * files, then midnight, Every, cache and run program, then spinner, units and program path. It
     * ends with checkFields, because enabled state decides which checks apply.
     */
    private void updateEnabledStates()
    {
        // Schedule Tab
        startDateChooser.setEnabled(startOnDateRadioButton.isSelected());
        ((Component) startDateChooser.getDateEditor()).setBackground(Color.white);
        // The date and time pickers are active only in On mode.
        timeSpinner.setEnabled(startOnDateRadioButton.isSelected());
        stopAfterSpinner.setEnabled(stopCheckBox.isSelected());
        stopAfterUnitsComboBox.setEnabled(stopCheckBox.isSelected());
        repeatCheckBox.setEnabled(stopCheckBox.isSelected());
        // Requires both selection and enabled state, so unchecking Stop also disables the repeat
        // detail even if Repeat stays checked.
        repeatComboBox.setEnabled(repeatCheckBox.isSelected() && repeatCheckBox.isEnabled());
        everyLabel.setEnabled(repeatComboBox.isEnabled());
        dailySpinner.setEnabled(repeatComboBox.isEnabled());
        jLabel5.setEnabled(repeatComboBox.isEnabled());
        jLabel42.setEnabled(repeatComboBox.isEnabled());
        minuteSpinner.setEnabled(repeatComboBox.isEnabled());
        jLabel52.setEnabled(repeatComboBox.isEnabled());
        jLabel421.setEnabled(repeatComboBox.isEnabled());
        hourlySpinner.setEnabled(repeatComboBox.isEnabled());
        jLabel521.setEnabled(repeatComboBox.isEnabled());
        jLabel41.setEnabled(repeatComboBox.isEnabled());
        weeklySpinner.setEnabled(repeatComboBox.isEnabled());
        jLabel51.setEnabled(repeatComboBox.isEnabled());
        sunCheckBox.setEnabled(repeatComboBox.isEnabled());
        monCheckBox.setEnabled(repeatComboBox.isEnabled());
        tueCheckBox.setEnabled(repeatComboBox.isEnabled());
        wedCheckBox.setEnabled(repeatComboBox.isEnabled());
        thuCheckBox.setEnabled(repeatComboBox.isEnabled());
        friCheckBox.setEnabled(repeatComboBox.isEnabled());
        satCheckBox.setEnabled(repeatComboBox.isEnabled());

        // The card follows the combo index even while the combo is disabled, so the stored unit's
        // detail stays visible in grey.
        switch (repeatComboBox.getSelectedIndex()) {
            case 0: // minutes
                ((CardLayout) jPanel5.getLayout()).show(jPanel5, "minutePanel");
                break;
            case 1: // hourly
                ((CardLayout) jPanel5.getLayout()).show(jPanel5, "hourlyPanel");
                break;
            case 2: // daily
                ((CardLayout) jPanel5.getLayout()).show(jPanel5, "dailyPanel");
                break;
            case 3: // weekly
                ((CardLayout) jPanel5.getLayout()).show(jPanel5, "weeklyPanel");
                break;
        }

        // Results Tab
        csvDirectoryTextField.setEnabled(saveAsCSVCheckBox.isSelected());
        // The directory browse button is on exactly when Save as CSV is checked.
        csvButton.setEnabled(saveAsCSVCheckBox.isSelected());
        jLabel8.setEnabled(saveAsCSVCheckBox.isSelected());
        jLabel9.setEnabled(saveAsCSVCheckBox.isSelected());
        autoCSVFilenameRadioButton.setEnabled(saveAsCSVCheckBox.isSelected());
        manualCSVFilenameRadioButton.setEnabled(saveAsCSVCheckBox.isSelected());
        // The custom name field is editable only with Custom naming.
        csvFilenameTextField.setEnabled(saveAsCSVCheckBox.isSelected() && manualCSVFilenameRadioButton.isSelected());
        rateRadioButton.setEnabled(saveAsCSVCheckBox.isSelected());
        rawvalueRadioButton.setEnabled(saveAsCSVCheckBox.isSelected());
        openNewCheckBox.setEnabled(saveAsCSVCheckBox.isSelected());
        midnightRadioButton.setEnabled(openNewCheckBox.isSelected() && openNewCheckBox.isEnabled());
        everyRadioButton.setEnabled(openNewCheckBox.isSelected() && openNewCheckBox.isEnabled());
        csvTempFileCheckBox.setEnabled(openNewCheckBox.isSelected() && openNewCheckBox.isEnabled());
        // The spinner and units follow Every, and only while Every itself is enabled.
        openNewSpinner.setEnabled(everyRadioButton.isSelected() && everyRadioButton.isEnabled());
        openNewUnitsComboBox.setEnabled(everyRadioButton.isSelected() && everyRadioButton.isEnabled());
        runProgramCheckBox.setEnabled(openNewCheckBox.isSelected() && openNewCheckBox.isEnabled());
        runProgramTextField.setEnabled(runProgramCheckBox.isSelected() && runProgramCheckBox.isEnabled());
        runProgramButton.setEnabled(runProgramCheckBox.isSelected() && runProgramCheckBox.isEnabled());

        // With repeat off, Every shows its own count and units. With repeat on, it is relabelled
        // "Every repeat" and the count, spacer and units are hidden.
        if (!repeatCheckBox.isSelected()) {
            everyRadioButton.setText("Every ");
            openNewSpinner.setVisible(true);
            jLabel7.setVisible(true);
            openNewUnitsComboBox.setVisible(true);
        } else {
            everyRadioButton.setText("Every repeat");
            openNewSpinner.setVisible(false);
            jLabel7.setVisible(false);
            openNewUnitsComboBox.setVisible(false);
        }

        // Revalidates, because the enabled states just set decide which checks apply.
        checkFields();
    }

    /**
     * This method initializes jPanel12
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel12()
    {
        if (jPanel12 == null) {
            jPanel12 = new JPanel();
            jPanel12.setLayout(new BorderLayout());
            jPanel12.setBorder(BorderFactory.createEmptyBorder(0, 30, 5, 0));
            jPanel12.setOpaque(false);
            jPanel12.add(getJPanel13(), BorderLayout.WEST);
        }
        return jPanel12;
    }

    /**
     * This method initializes jPanel13
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel13()
    {
        if (jPanel13 == null) {
            jPanel13 = new JPanel();
            jPanel13.setLayout(new BoxLayout(getJPanel13(), BoxLayout.X_AXIS));
            jPanel13.setOpaque(false);
            // The group is created after both radio getters have built their buttons, because
            // adding a null button to a group is not possible.
            csvTypeButtonGroup = new ButtonGroup();
            jPanel13.add(getRateRadioButton(), null);
            jPanel13.add(getRawvalueRadioButton(), null);
            csvTypeButtonGroup.add(rateRadioButton);
            csvTypeButtonGroup.add(rawvalueRadioButton);
        }
        return jPanel13;
    }

    /**
     * This method initializes rateRadioButton
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getRateRadioButton()
    {
        if (rateRadioButton == null) {
            rateRadioButton = new JRadioButton();
            rateRadioButton.setText("Store Rate/s Values  ");
            rateRadioButton.setEnabled(false);
            rateRadioButton.setMnemonic(KeyEvent.VK_R);
            // Rate mode is the default, matching ratemode true in a fresh profile.
            rateRadioButton.setSelected(true);
        }
        return rateRadioButton;
    }

    /**
     * This method initializes rawvalueRadioButton
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getRawvalueRadioButton()
    {
        if (rawvalueRadioButton == null) {
            rawvalueRadioButton = new JRadioButton();
            rawvalueRadioButton.setText("Store Raw Values");
            rawvalueRadioButton.setMnemonic(KeyEvent.VK_W);
            rawvalueRadioButton.setEnabled(false);
        }
        return rawvalueRadioButton;
    }

    /**
     * This method initializes startDateChooser
     *
     * @return com.toedter.calendar.JDateChooser
     */
    private JDateChooser getStartDateChooser()
    {
        if (startDateChooser == null) {
            startDateChooser = new JDateChooser();
            // Starts on the current day; combined with the time spinner, this makes a new On start
            // default to now.
            startDateChooser.setDate(new Date());
            Dimension d = startDateChooser.getPreferredSize();
            // Widened by 10 pixels beyond the preferred size.
            d.width += 10;
            startDateChooser.setPreferredSize(d);
        }
        return startDateChooser;
    }

    /**
     * This method initializes jPanel14
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel14()
    {
        if (jPanel14 == null) {
            jPanel14 = new JPanel();
            jPanel14.setLayout(new BorderLayout());
            // A 5-pixel bottom gap separates the interval row from the logout option.
            jPanel14.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
            jPanel14.setOpaque(false);
            jPanel14.add(getJPanel15(), BorderLayout.WEST);
        }
        return jPanel14;
    }

    /**
     * This method initializes jPanel15
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel15()
    {
        if (jPanel15 == null) {
            jPanel15 = new JPanel();
            jPanel15.setLayout(new BoxLayout(getJPanel15(), BoxLayout.X_AXIS));
            jPanel15.setOpaque(false);
            // This label is created by getStartPanel, which runs first through getJPanel8.
            jPanel15.add(jLabel1, null);
            jPanel15.add(getIntervalSpinner(), null);
            jPanel15.add(jLabel2, null);
            jPanel15.add(getIntervalUnitsComboBox(), null);
        }
        return jPanel15;
    }

    /**
     * This method initializes jPanel17
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel17()
    {
        if (jPanel17 == null) {
            jPanel17 = new JPanel();
            jPanel17.setLayout(new BorderLayout());
            jPanel17.setOpaque(false);
            jPanel17.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
            jPanel17.add(getSaveAsWatCheckBox(), BorderLayout.WEST);
        }
        return jPanel17;
    }

    /**
     * This method initializes jPanel19
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel19()
    {
        if (jPanel19 == null) {
            BorderLayout borderLayout10 = new BorderLayout();
            borderLayout10.setHgap(2);
            jPanel19 = new JPanel();
            jPanel19.setLayout(borderLayout10);
            // Indented 76 pixels so the program path sits under its checkbox; the browse button is
            // on the right.
            jPanel19.setBorder(BorderFactory.createEmptyBorder(0, 76, 0, 0));
            jPanel19.setOpaque(false);
            jPanel19.add(getRunProgramTextField(), BorderLayout.CENTER);
            jPanel19.add(getRunProgramButton(), BorderLayout.EAST);
        }
        return jPanel19;
    }

    /**
     * This method initializes tabPane
     *
     * @return javax.swing.JTabbedPane
     */
    private JTabbedPane getTabPane()
    {
        if (tabPane == null) {
            tabPane = new JTabbedPane();
            // The tab getters run in this order, so each tab's widgets exist before the next tab
            // is built.
            tabPane.addTab("Data to Collect", null, getJPanel16(), null);
            tabPane.addTab("Collection Schedule", null, getJPanel18(), null);
            tabPane.addTab("Results", null, getJPanel20(), null);
            tabPane.addTab("Triggers", null, getTriggerPanel(), null);
        }
        return tabPane;
    }

    /**
     * This method initializes jPanel16
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel16()
    {
        if (jPanel16 == null) {
            BorderLayout borderLayout13 = new BorderLayout();
            borderLayout13.setVgap(10);
            jPanel16 = new JPanel();
            jPanel16.setLayout(borderLayout13);
            // The Data tab: devices row on top, command buttons and table filling the rest, with a
            // 10-pixel margin.
            jPanel16.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            jPanel16.add(getJPanel(), BorderLayout.NORTH);
            jPanel16.add(getJPanel27(), BorderLayout.CENTER);
        }
        return jPanel16;
    }

    /**
     * This method initializes jPanel18
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel18()
    {
        if (jPanel18 == null) {
            jPanel18 = new JPanel();
            jPanel18.setLayout(new BorderLayout());
            // The Schedule tab's column is placed at the top so it keeps its natural height.
            jPanel18.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            jPanel18.add(getJPanel1(), BorderLayout.NORTH);
        }
        return jPanel18;
    }

    /**
     * This method initializes jPanel20
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel20()
    {
        if (jPanel20 == null) {
            jPanel20 = new JPanel();
            jPanel20.setLayout(new BorderLayout());
            // The Results tab's column is placed at the top so it keeps its natural height.
            jPanel20.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            jPanel20.add(getJPanel9(), BorderLayout.NORTH);
        }
        return jPanel20;
    }

    /**
     * This method fills jPanel24
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel24()
    {
        if (jPanel24 == null) {
            csvFilenameTypeButtonGroup = new ButtonGroup();
            jPanel24.add(getAutoCSVFilenameRadioButton(), null);
            jPanel24.add(getManualCSVFilenameRadioButton(), null);
            csvFilenameTypeButtonGroup.add(autoCSVFilenameRadioButton);
            csvFilenameTypeButtonGroup.add(manualCSVFilenameRadioButton);
        }
        return jPanel24;
    }

    /**
     * This method initializes jPanel25
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel25()
    {
        if (jPanel25 == null) {
            BorderLayout borderLayout9 = new BorderLayout();
            borderLayout9.setHgap(2);
            jLabel8 = new JLabel();
            jLabel8.setText("Directory: ");
            jLabel8.setEnabled(false);
            jPanel25 = new JPanel();
            jPanel25.setLayout(borderLayout9);
            // The directory row: label, stretching text field and browse button, indented 30
            // pixels.
            jPanel25.setBorder(BorderFactory.createEmptyBorder(0, 30, 5, 0));
            jPanel25.add(jLabel8, BorderLayout.WEST);
            jPanel25.add(getCsvDirectoryTextField(), BorderLayout.CENTER);
            jPanel25.add(getCsvButton(), BorderLayout.EAST);
        }
        return jPanel25;
    }

    /**
     * This method initializes csvDirectoryTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getCsvDirectoryTextField()
    {
        if (csvDirectoryTextField == null) {
            csvDirectoryTextField = new JTextField();
            csvDirectoryTextField.setEnabled(false);
            csvDirectoryTextField.addMouseListener(clipboardAdapter);
            // Revalidates on each caret move, so "CSV directory does not exist" updates while the
            // user types.
            csvDirectoryTextField.addCaretListener(new CaretListener()
                    {
                        @Override
                        public void caretUpdate(CaretEvent e)
                        {
                            checkFields();
                        }
                    });
        }
        return csvDirectoryTextField;
    }

    /**
     * This method initializes csvButton
     *
     * @return javax.swing.JButton
     */
    private JButton getCsvButton()
    {
        if (csvButton == null) {
            csvButton = new JButton();
            csvButton.setEnabled(false);
            csvButton.setMargin(new Insets(0, 0, 0, 0));
            csvButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
            csvButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Opens a directories-only chooser starting from the current text; null means
                    // cancelled.
                    String directory = Utils.getPathFromChooser(mainFrame, JFileChooser.DIRECTORIES_ONLY,
                            "Choose CSV Results Directory", csvDirectoryTextField.getText(), null, null);
                    if (directory != null) {
                        csvDirectoryTextField.setText(directory);
                        // Setting text from the chooser does not give the field focus, so in multi
                        // mode the field is recorded here, or updateEntries would skip the chosen
                        // directory.
                        if (multipleEntries && !changedFields.contains(csvDirectoryTextField)) {
                            changedFields.add(csvDirectoryTextField);
                        }
                    }
                }
            });
        }
        return csvButton;
    }

    /**
     * This method initializes jPanel26
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel26()
    {
        if (jPanel26 == null) {
            jLabel9 = new JLabel();
            jLabel9.setText("File Name: ");
            jLabel9.setEnabled(false);
            jPanel26 = new JPanel();
            jPanel26.setLayout(new BorderLayout());
            // The file-name row: label, the Auto and Custom radios, then the custom name field.
            jPanel26.setBorder(BorderFactory.createEmptyBorder(0, 30, 5, 0));
            jPanel26.add(jLabel9, BorderLayout.WEST);
            jPanel26.add(getJPanel23(), BorderLayout.CENTER);
        }
        return jPanel26;
    }

    /**
     * This method initializes jPanel23
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel23()
    {
        if (jPanel23 == null) {
            jPanel23 = new JPanel();
            jPanel23.setLayout(new BorderLayout());
            // The radios stay at their natural width and the custom name field stretches.
            jPanel23.add(getJPanel242(), BorderLayout.WEST);
            jPanel23.add(getCsvFilenameTextField(), BorderLayout.CENTER);
        }
        return jPanel23;
    }

    /**
     * This method initializes jPanel24
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel242()
    {
        // Builds the Auto and Custom radios and their group. The nested getter call inside the
        // BoxLayout constructor returns the panel just assigned.
        if (jPanel24 == null) {
            jPanel24 = new JPanel();
            csvFilenameTypeButtonGroup = new ButtonGroup();
            jPanel24.setLayout(new BoxLayout(getJPanel242(), BoxLayout.X_AXIS));
            jPanel24.add(getAutoCSVFilenameRadioButton(), null);
            jPanel24.add(getManualCSVFilenameRadioButton(), null);
            csvFilenameTypeButtonGroup.add(autoCSVFilenameRadioButton);
            csvFilenameTypeButtonGroup.add(manualCSVFilenameRadioButton);
        }
        return jPanel24;
    }

    /**
     * This method initializes autoCSVFilenameRadioButton
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getAutoCSVFilenameRadioButton()
    {
        if (autoCSVFilenameRadioButton == null) {
            autoCSVFilenameRadioButton = new JRadioButton();
            // Auto naming is the default, so a new entry stores only the directory as its CSV
            // path.
            autoCSVFilenameRadioButton.setSelected(true);
            autoCSVFilenameRadioButton.setEnabled(false);
            autoCSVFilenameRadioButton.setText("Auto  ");
            autoCSVFilenameRadioButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Switching the naming mode enables or disables the custom name field
                            // and revalidates.
                            updateEnabledStates();
                        }
                    });
        }
        return autoCSVFilenameRadioButton;
    }

    /**
     * This method initializes manualCSVFilenameRadioButton
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getManualCSVFilenameRadioButton()
    {
        if (manualCSVFilenameRadioButton == null) {
            manualCSVFilenameRadioButton = new JRadioButton();
            manualCSVFilenameRadioButton.setText("Custom: ");
            manualCSVFilenameRadioButton.setEnabled(false);
            manualCSVFilenameRadioButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Choosing Custom enables the name field, which checkFields then
                            // requires to be non-empty.
                            updateEnabledStates();
                        }
                    });
        }
        return manualCSVFilenameRadioButton;
    }

    /**
     * This method initializes csvFilenameTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getCsvFilenameTextField()
    {
        if (csvFilenameTextField == null) {
            csvFilenameTextField = new JTextField();
            csvFilenameTextField.setEnabled(false);
            csvFilenameTextField.addMouseListener(clipboardAdapter);
            csvFilenameTextField.addCaretListener(new CaretListener()
                    {
                        @Override
                        public void caretUpdate(CaretEvent e)
                        {
                            // Revalidates as the user types, so "No CSV file name" stays current.
                            checkFields();
                        }
                    });
        }
        return csvFilenameTextField;
    }

    /**
     * This method initializes triggerPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getTriggerPanel()
    {
        if (triggerPanel == null) {
            triggerPanel = new JPanel();
            triggerPanel.setLayout(new BorderLayout());
            // The Triggers tab: the button row on top and the table filling the rest, with a
            // 10-pixel margin.
            triggerPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            triggerPanel.add(getJPanel21(), BorderLayout.CENTER);
        }
        return triggerPanel;
    }

    /**
     * This method initializes jPanel21
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel21()
    {
        if (jPanel21 == null) {
            BorderLayout borderLayout11 = new BorderLayout();
            borderLayout11.setVgap(10);
            jPanel21 = new JPanel();
            jPanel21.setLayout(borderLayout11);
            jPanel21.add(getJPanel22(), BorderLayout.NORTH);
            jPanel21.add(getTriggerScrollPane(), BorderLayout.CENTER);
        }
        return jPanel21;
    }

    /**
     * This method initializes jPanel22
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel22()
    {
        if (jPanel22 == null) {
            // Three buttons in one row: Add at column 0, Duplicate at 1 and Delete at 2, each
            // filling its cell horizontally.
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.gridx = 1;
            gridBagConstraints5.insets = new Insets(0, 5, 0, 0);
            gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints5.gridy = 0;
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.insets = new Insets(0, 5, 0, 0);
            gridBagConstraints4.gridy = 0;
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.gridx = 2;
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            gridBagConstraints3.gridy = 0;
            jPanel22 = new JPanel();
            jPanel22.setLayout(new GridBagLayout());
            jPanel22.add(getAddTriggerButton(), gridBagConstraints3);
            jPanel22.add(getDuplicateTriggerButton(), gridBagConstraints5);
            jPanel22.add(getDeleteTriggerButton(), gridBagConstraints4);
        }
        return jPanel22;
    }

    /**
     * This method initializes addTriggerButton
     *
     * @return javax.swing.JButton
     */
    private JButton getAddTriggerButton()
    {
        if (addTriggerButton == null) {
            addTriggerButton = new JButton();
            addTriggerButton.setText("Add Trigger");
            addTriggerButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Add16.gif")));
            addTriggerButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Opens the trigger editor modally. A null result means it was
                            // cancelled.
                            TriggerDialog td = new TriggerDialog(thisDialog);
                            td.show();
                            Trigger t;
                            if ((t = td.getNewTrigger()) != null) {
                                triggerTableModel.addTrigger(t);
                                // Adding a trigger clears the grey mixed-value marker and sets
                                // triggerAdded, so in multi mode the shown list replaces every
                                // entry's triggers.
                                triggerScrollPane.getViewport().setBackground(getBackground());
                                triggerAdded = true;
                            }
                        }
                    });
        }
        return addTriggerButton;
    }

    /**
     * This method initializes triggerScrollPane
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getTriggerScrollPane()
    {
        if (triggerScrollPane == null) {
            triggerScrollPane = new JScrollPane();
            // triggerScrollPane is assigned before getTriggerTable runs, so the table getter can
            // set the viewport colour.
            triggerScrollPane.setViewportView(getTriggerTable());
        }
        return triggerScrollPane;
    }

    /**
     * This method initializes triggerTable
     *
     * @return javax.swing.JTable
     */
    private JTable getTriggerTable()
    {
        if (triggerTable == null) {
            triggerTable = new JTable();
            triggerTable.setPreferredScrollableViewportSize(new Dimension(200, 50));
            triggerTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            triggerTableModel = new TriggerTableModel();
            // A single entry with triggers hands its own vector to the model. In multi mode, the
            // first entry's list is shown when every list equals it; otherwise the table starts
            // empty on a grey viewport.
            if (loadedEntry != null && loadedEntry.triggers.size() > 0) {
                triggerTableModel.addTriggers(loadedEntry.triggers);
            } else if (multipleEntries) {
                boolean same = true;
                for (int i = 1; i < loadedEntries.length; i++) {
                    if (!loadedEntries[i].triggers.equals(loadedEntries[0].triggers)) {
                        same = false;
                        break;
                    }
                }
                if (same) {
                    triggerTableModel.addTriggers(loadedEntries[0].triggers);
                } else {
                    triggerScrollPane.getViewport().setBackground(Color.LIGHT_GRAY);
                }
            }
            triggerTable.setModel(triggerTableModel);
            triggerTable.addMouseListener(new MouseAdapter()
                    {
                        @Override
                        public void mouseClicked(MouseEvent e)
                        {
                            // A double-click edits the selected trigger in place in the trigger
                            // dialog, then repaints its row.
                            if (e.getClickCount() == 2) {
                                int row = triggerTable.getSelectedRow();
                                TriggerDialog td = new TriggerDialog(thisDialog, triggerTableModel.getTriggerAt(row));
                                td.show();
                                triggerTableModel.fireTableRowsUpdated(row, row);
                            }
                        }
                    });

            // Selection changes enable or disable Duplicate and Delete.
            triggerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
                    {
                        @Override
                        public void valueChanged(ListSelectionEvent e)
                        {
                            updateTriggerButtonStates();
                        }

                    });
        }
        return triggerTable;
    }

    /**
     * This method initializes deleteTriggerButton
     *
     * @return javax.swing.JButton
     */
    private JButton getDeleteTriggerButton()
    {
        if (deleteTriggerButton == null) {
            deleteTriggerButton = new JButton();
            deleteTriggerButton.setText("Delete Trigger");
            // Disabled until a row is selected, so the model is never asked to delete row -1.
            deleteTriggerButton.setEnabled(false);
            deleteTriggerButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
            deleteTriggerButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // The model removes the row; the following call refreshes the buttons
                            // for whatever the selection is now.
                            triggerTableModel.deleteTrigger(triggerTable.getSelectedRow());
                            updateTriggerButtonStates();
                        }
                    });
        }
        return deleteTriggerButton;
    }

    /**
     * Duplicate and Delete both act on the selected row, so both are enabled exactly when a row is
     * selected.
     */
    private void updateTriggerButtonStates()
    {
        duplicateTriggerButton.setEnabled(triggerTable.getSelectedRow() != -1);
        deleteTriggerButton.setEnabled(triggerTable.getSelectedRow() != -1);
    }

    /**
     * This method initializes duplicateTriggerButton
     *
     * @return javax.swing.JButton
     */
    private JButton getDuplicateTriggerButton()
    {
        if (duplicateTriggerButton == null) {
            duplicateTriggerButton = new JButton();
            duplicateTriggerButton.setText("Duplicate Trigger");
            duplicateTriggerButton.setEnabled(false);
            duplicateTriggerButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Copy16.gif")));
            duplicateTriggerButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Appends a copy of the selected trigger as a new last row.
                            triggerTableModel.duplicateTrigger(triggerTable.getSelectedRow());
                            updateTriggerButtonStates();
                        }
                    });
        }
        return duplicateTriggerButton;
    }

    /**
     * Backs the command table: column 0 is an editable enabled checkbox, columns 1 and 2 show the
     * command and filter text. Every change calls checkFields, so the "No commands" check follows
     * the table.
     */
    private class CommandTableModel extends AbstractTableModel
    {
        private Vector commands = null;

        public CommandTableModel()
        {
            commands = new Vector();
        }

        @Override
        public int getColumnCount()
        {
            // Three columns: the enabled flag, the command and the filter.
            return 3;
        }

        @Override
        public int getRowCount()
        {
            return commands.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            PollCommand command = (PollCommand) commands.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    // Boxed so the Boolean column class renders it as a checkbox.
                    return new Boolean(command.enabled);
                case 1:
                    return command.command;
                case 2:
                    return command.filter;
                default:
                    return null;
            }
        }

        @Override
        public void setValueAt(Object value, int row, int col)
        {
            PollCommand command = (PollCommand) commands.get(row);
            // Only column 0 is editable, so the value is always the checkbox Boolean and sets the
            // command's enabled flag.
            command.setEnabled(((Boolean) value).booleanValue());
            fireTableCellUpdated(row, col);
            checkFields();
        }

        @Override
        public String getColumnName(int col)
        {
            switch (col) {
                case 0:
                    // A blank header keeps the checkbox column narrow. getCommandTable finds the
                    // column by this exact string.
                    return " ";
                case 1:
                    return "Command";
                case 2:
                    return "Filter";
            }
            return null;
        }

        @Override
        public Class getColumnClass(int col)
        {
            if (col == 0) {
                // Declaring Boolean makes JTable render and edit the column as a checkbox.
                return Boolean.class;
            }
            return String.class;
        }

        @Override
        public boolean isCellEditable(int row, int col)
        {
            // Command and filter are changed only through the command dialog opened by a
            // double-click.
            return col == 0;
        }

        public void addCommand(PollCommand c)
        {
            commands.add(c);
            // Reports the new last row, so the table adds one row without a full refresh.
            fireTableRowsInserted(commands.size() - 1, commands.size() - 1);
            checkFields();
        }

        public void addCommands(Vector v)
        {
            // The given vector is taken as it is, not copied, so later adds and deletes change
            // that list directly.
            commands = v;
            fireTableDataChanged();
            checkFields();
        }

        public void deleteCommand(int row)
        {
            commands.remove(row);
            fireTableRowsDeleted(row, row);
            checkFields();
        }

        public PollCommand getCommandAt(int row)
        {
            return (PollCommand) commands.get(row);
        }

        /**
         * Returns the model's own vector, which getDataCollectionEntry and updateEntries assign to
         * entries.
         */
        public Vector getAllCommands()
        {
            return commands;
        }

        /**
         * Counts only commands whose enabled flag is set; for example, three commands with one
         * unchecked give 2.
         */
        public int getEnabledCommandCount()
        {
            int count = 0;
            for (int i = 0; i < commands.size(); i++) {
                if (((PollCommand) commands.get(i)).enabled) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Backs the trigger table: attribute, a readable condition, and the action name. Column 1
     * shows thresholds with their mode for greater-than and less-than triggers, and the value list
     * for the other types.
     */
    private class TriggerTableModel extends AbstractTableModel
    {
        private Vector triggers = null;

        public TriggerTableModel()
        {
            triggers = new Vector();
        }

        @Override
        public int getColumnCount()
        {
            return 3;
        }

        @Override
        public int getRowCount()
        {
            return triggers.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Trigger trigger = (Trigger) triggers.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return trigger.attribute;
                case 1:
                    // A GREATERTHAN trigger with threshold 100 in rate mode shows "> 100
                    // (rate/s)"; in any other mode it shows "> 100 (raw value)".
                    if (trigger.triggertype == Trigger.GREATERTHAN_TYPE) {
                        if (trigger.thresholdmode == Trigger.RATEMODE) {
                            return "> " + trigger.threshold + " (rate/s)";
                        } else {
                            return "> " + trigger.threshold + " (raw value)";
                        }
                    } else if (trigger.triggertype == Trigger.LESSTHAN_TYPE) {
                        if (trigger.thresholdmode == Trigger.RATEMODE) {
                            return "< " + trigger.threshold + " (rate/s)";
                        } else {
                            return "< " + trigger.threshold + " (raw value)";
                        }
                    } else {
                        switch (trigger.triggertype) {
                            case Trigger.EQUALTO_TYPE:
                                return "= " + trigger.value;
                            case Trigger.NOTEQUALTO_TYPE:
                                return "!= " + trigger.value;
                            // A ONEOF trigger with value "a,b" shows "one of (a,b)".
                            case Trigger.ONEOF_TYPE:
                                return "one of (" + trigger.value + ")";
                            case Trigger.NOTONEOF_TYPE:
                                return "not one of (" + trigger.value + ")";
                            // Any other type shows the raw value.
                            default:
                                return trigger.value;
                        }
                    }
                case 2:
                    return trigger.actionName;
                default:
                    return null;
            }
        }

        @Override
        public String getColumnName(int col)
        {
            switch (col) {
                case 0:
                    return "Attribute";
                case 1:
                    return "Trigger";
                case 2:
                    return "Action";
            }
            return null;
        }

        public void addTrigger(Trigger t)
        {
            triggers.add(t);
            fireTableRowsInserted(triggers.size() - 1, triggers.size() - 1);
        }

        public void addTriggers(Vector v)
        {
            // Adopts the given vector as it is, so trigger changes edit that list directly.
            triggers = v;
            fireTableDataChanged();
        }

        public void duplicateTrigger(int row)
        {
            Trigger t = (Trigger) triggers.get(row);
            // The clone is appended as a new last row.
            addTrigger((Trigger) t.clone());
        }

        public void deleteTrigger(int row)
        {
            // The row index must be valid; the Delete button is enabled only while a row is
            // selected.
            triggers.remove(row);
            fireTableRowsDeleted(row, row);
        }

        public Trigger getTriggerAt(int row)
        {
            return (Trigger) triggers.get(row);
        }

        /**
         * Returns the model's own vector, which is assigned to entries.
         */
        public Vector getAllTriggers()
        {
            return triggers;
        }
    }

    /**
     * This method initializes jPanel27
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel27()
    {
        if (jPanel27 == null) {
            BorderLayout borderLayout12 = new BorderLayout();
            // A 10-pixel vertical gap between the command buttons and the command table.
            borderLayout12.setVgap(10);
            jPanel27 = new JPanel();
            jPanel27.setLayout(borderLayout12);
            jPanel27.add(getJPanel28(), BorderLayout.NORTH);
            jPanel27.add(getCommandScrollPane(), BorderLayout.CENTER);
        }
        return jPanel27;
    }

    /**
     * This method initializes jPanel28
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel28()
    {
        if (jPanel28 == null) {
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            // The Add button uses default constraints; Delete follows with a 5-pixel left inset.
            gridBagConstraints6.insets = new Insets(0, 5, 0, 0);
            jPanel28 = new JPanel();
            jPanel28.setLayout(new GridBagLayout());
            jPanel28.add(getAddCommandButton(), new GridBagConstraints());
            jPanel28.add(getDeleteCommandButton(), gridBagConstraints6);
        }
        return jPanel28;
    }

    /**
     * This method initializes addCommandButton
     *
     * @return javax.swing.JButton
     */
    private JButton getAddCommandButton()
    {
        if (addCommandButton == null) {
            addCommandButton = new JButton();
            addCommandButton.setText("Add Command");
            addCommandButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Add16.gif")));
            addCommandButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Opens the command editor modally. A null result means it was
                            // cancelled.
                            CommandDialog cd = new CommandDialog(thisDialog);
                            cd.show();
                            PollCommand c;
                            if ((c = cd.getNewCommand()) != null) {
                                commandTableModel.addCommand(c);
                                // Adding a command clears the grey mixed-value marker and sets
                                // commandAdded, which in multi mode enables the "No commands"
                                // check and the list write-back.
                                commandScrollPane.getViewport().setBackground(getBackground());
                                commandAdded = true;
                            }
                        }
                    });
        }
        return addCommandButton;
    }

    /**
     * This method initializes deleteCommandButton
     *
     * @return javax.swing.JButton
     */
    private JButton getDeleteCommandButton()
    {
        if (deleteCommandButton == null) {
            deleteCommandButton = new JButton();
            deleteCommandButton.setText("Delete Command");
            deleteCommandButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
            deleteCommandButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            int row = commandTable.getSelectedRow();
                            // Nothing to delete when no row is selected
                            if (row != -1) {
                                commandTableModel.deleteCommand(row);
                            }
                        }
                    });
        }
        return deleteCommandButton;
    }

    /**
     * This method initializes commandScrollPane
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getCommandScrollPane()
    {
        if (commandScrollPane == null) {
            commandScrollPane = new JScrollPane();
            // The preferred height of 70 pixels keeps the Data tab compact; the table scrolls
            // beyond that.
            commandScrollPane.setPreferredSize(new Dimension(200, 70));
            commandScrollPane.setViewportView(getCommandTable());
        }
        return commandScrollPane;
    }

    /**
     * This method initializes commandTable
     *
     * @return javax.swing.JTable
     */
    private JTable getCommandTable()
    {
        if (commandTable == null) {
            commandTable = new JTable();
            commandTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            commandTableModel = new CommandTableModel();
            // A single entry with commands hands its own vector to the model. In multi mode, the
            // first entry's list is shown when every list equals it; otherwise the table starts
            // empty on a grey viewport.
            if (loadedEntry != null && loadedEntry.commands.size() > 0) {
                commandTableModel.addCommands(loadedEntry.commands);
            } else if (multipleEntries) {
                boolean same = true;
                for (int i = 1; i < loadedEntries.length; i++) {
                    if (!loadedEntries[i].commands.equals(loadedEntries[0].commands)) {
                        same = false;
                        break;
                    }
                }
                if (same) {
                    commandTableModel.addCommands(loadedEntries[0].commands);
                } else {
                    commandScrollPane.getViewport().setBackground(Color.LIGHT_GRAY);
                }
            }
            commandTable.setModel(commandTableModel);
            commandTable.addMouseListener(new MouseAdapter()
                    {
                        @Override
                        public void mouseClicked(MouseEvent e)
                        {
                            // A double-click edits the selected command in place in the command
                            // dialog, then repaints its row.
                            if (e.getClickCount() == 2) {
                                int row = commandTable.getSelectedRow();
                                CommandDialog cd = new CommandDialog(thisDialog, commandTableModel.getCommandAt(row));
                                cd.show();
                                commandTableModel.fireTableRowsUpdated(row, row);
                            }
                        }
                    });
            // The columns are looked up by the header names from getColumnName. The checkbox
            // column is fixed at the width of one row height, and the text columns start at 300
            // pixels each.
            commandTable.getColumn(" ").setResizable(false);
            commandTable.getColumn(" ").setPreferredWidth(commandTable.getRowHeight());
            commandTable.getColumn("Command").setPreferredWidth(300);
            commandTable.getColumn("Filter").setPreferredWidth(300);
        }
        return commandTable;
    }

    /**
     * This method initializes jPanel29
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel29()
    {
        if (jPanel29 == null) {
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setVgap(0);
            flowLayout.setAlignment(FlowLayout.LEFT);
            flowLayout.setHgap(0);
            jPanel29 = new JPanel();
            jPanel29.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
            jPanel29.setLayout(flowLayout);
            // A zero-gap left-aligned flow keeps the logout checkbox at its natural size.
            jPanel29.add(getLogoutBetweenCheckBox(), null);
        }
        return jPanel29;
    }

    /**
     * This method initializes logoutBetweenCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getLogoutBetweenCheckBox()
    {
        if (logoutBetweenCheckBox == null) {
            logoutBetweenCheckBox = new JCheckBox();
            logoutBetweenCheckBox.setText("Logout between collections");
        }
        return logoutBetweenCheckBox;
    }

    /**
     * This method initializes jPanel30
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel30()
    {
        if (jPanel30 == null) {
            jPanel30 = new JPanel();
            jPanel30.setLayout(new BorderLayout());
            jPanel30.add(getJPanel31(), BorderLayout.WEST);
            jPanel30.add(getJPanel32(), BorderLayout.CENTER);
        }
        return jPanel30;
    }

    /**
     * This method initializes jPanel31
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel31()
    {
        if (jPanel31 == null) {
            jLabel10 = new JLabel();
            jLabel10.setText("Start ");
            GridLayout gridLayout2 = new GridLayout();
            // A two-row grid with the label in the first row lines up "Start" with the first
            // option in the two-row grid beside it.
            gridLayout2.setRows(2);
            jPanel31 = new JPanel();
            jPanel31.setLayout(gridLayout2);
            jPanel31.add(jLabel10, null);
        }
        return jPanel31;
    }

    /**
     * This method initializes jPanel32
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel32()
    {
        if (jPanel32 == null) {
            GridLayout gridLayout3 = new GridLayout();
            gridLayout3.setRows(2);
            jPanel32 = new JPanel();
            jPanel32.setLayout(gridLayout3);
            jPanel32.add(getJPanel33(), null);
            jPanel32.add(getStartPanel(), null);
            // The start group is created after getJPanel33 and getStartPanel have built both
            // radios.
            startOnButtonGroup = new ButtonGroup();
            startOnButtonGroup.add(startOnDateRadioButton);
            startOnButtonGroup.add(startOnStartupRadioButton);
        }
        return jPanel32;
    }

    /**
     * This method initializes startOnDateRadioButton
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getStartOnDateRadioButton()
    {
        if (startOnDateRadioButton == null) {
            startOnDateRadioButton = new JRadioButton();
            startOnDateRadioButton.setText("On ");
            // Choosing On enables the date and time pickers and revalidates.
            startOnDateRadioButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            updateEnabledStates();
                        }
                    });
        }
        return startOnDateRadioButton;
    }

    /**
     * This method initializes jPanel33
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel33()
    {
        if (jPanel33 == null) {
            jPanel33 = new JPanel();
            jPanel33.setLayout(new BoxLayout(getJPanel33(), BoxLayout.X_AXIS));
            // The first start option, alone in the top row of the two-row start grid.
            jPanel33.add(getStartOnStartupRadioButton(), null);
        }
        return jPanel33;
    }

    /**
     * This method initializes startOnStartupRadioButton
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getStartOnStartupRadioButton()
    {
        if (startOnStartupRadioButton == null) {
            startOnStartupRadioButton = new JRadioButton();
            startOnStartupRadioButton.setText("Now, or as soon as the poller is started");
            // Choosing this option disables the date and time pickers, so startTime is saved as
            // null.
            startOnStartupRadioButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            updateEnabledStates();
                        }
                    });
        }
        return startOnStartupRadioButton;
    }

    /**
     * This method initializes jPanel34
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel34()
    {
        if (jPanel34 == null) {
            jPanel34 = new JPanel();
            jPanel34.setLayout(new BorderLayout());
            // Sets the timestamped-files checkbox beside its two options, midnight and Every.
            jPanel34.add(getJPanel35(), BorderLayout.WEST);
            jPanel34.add(getJPanel36(), BorderLayout.CENTER);
        }
        return jPanel34;
    }

    /**
     * This method initializes jPanel35
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel35()
    {
        if (jPanel35 == null) {
            GridLayout gridLayout4 = new GridLayout();
            // A two-row grid with the checkbox in the first row lines it up with the midnight
            // option.
            gridLayout4.setRows(2);
            jPanel35 = new JPanel();
            jPanel35.setLayout(gridLayout4);
            jPanel35.add(getOpenNewCheckBox(), null);
        }
        return jPanel35;
    }

    /**
     * This method initializes jPanel36
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel36()
    {
        if (jPanel36 == null) {
            GridLayout gridLayout5 = new GridLayout();
            // The midnight option on top, the Every row below; both rows match the checkbox grid's
            // height.
            gridLayout5.setRows(2);
            jPanel36 = new JPanel();
            jPanel36.setLayout(gridLayout5);
            jPanel36.add(getMidnightRadioButton(), null);
            jPanel36.add(getJPanel121(), null);
            // The pair is grouped after both radios exist; updateMultipleRadioButton walks this
            // group in multi mode.
            neweveryRadioButtonGroup = new ButtonGroup();
            neweveryRadioButtonGroup.add(midnightRadioButton);
            neweveryRadioButtonGroup.add(everyRadioButton);
        }
        return jPanel36;
    }

    /**
     * This method initializes midnightRadioButton
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getMidnightRadioButton()
    {
        if (midnightRadioButton == null) {
            midnightRadioButton = new JRadioButton();
            midnightRadioButton.setText("At midnight every night");
            midnightRadioButton.setEnabled(false);
            // Midnight is the default, which is stored as a csvDumpInterval of -1.
            midnightRadioButton.setSelected(true);
            midnightRadioButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            updateEnabledStates();
                        }
                    });
        }
        return midnightRadioButton;
    }

    /**
     * This method initializes everyRadioButton
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getEveryRadioButton()
    {
        if (everyRadioButton == null) {
            everyRadioButton = new JRadioButton();
            everyRadioButton.setText("Every ");
            everyRadioButton.setEnabled(false);
            everyRadioButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Selecting Every enables its count and units, which are visible only
                            // while repeat is off.
                            updateEnabledStates();
                        }
                    });
        }
        return everyRadioButton;
    }

    private DefaultComboBoxModel getResultsProfileComboBoxModel()
    {
        // A "Custom" profile is placed first, followed by the owner's results profiles.
        // Collections.sort puts the returned vector into the profiles' natural order in place.
        if (resultsProfileComboBoxModel == null) {
            resultsProfileComboBoxModel = new DefaultComboBoxModel<>();
            resultsProfileComboBoxModel.addElement(new ResultsProfile("Custom"));
            Vector profiles = backgroundPollerDialog.getResultsProfiles();
            Collections.sort(profiles);
            for (int i = 0; i < profiles.size(); i++) {
                resultsProfileComboBoxModel.addElement(profiles.get(i));
            }
        }
        return resultsProfileComboBoxModel;
    }

    private DefaultComboBoxModel getScheduleProfileComboBoxModel()
    {
        // The schedule counterpart: "Custom" first, then the owner's schedule profiles sorted in
        // place by their natural order.
        if (scheduleProfileComboBoxModel == null) {
            scheduleProfileComboBoxModel = new DefaultComboBoxModel<>();
            scheduleProfileComboBoxModel.addElement(new ScheduleProfile("Custom"));
            Vector profiles = backgroundPollerDialog.getScheduleProfiles();
            Collections.sort(profiles);
            for (int i = 0; i < profiles.size(); i++) {
                scheduleProfileComboBoxModel.addElement(profiles.get(i));
            }
        }
        return scheduleProfileComboBoxModel;
    }

    /**
     * This method initializes jPanel39
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel39()
    {
        if (jPanel39 == null) {
            jPanel39 = new JPanel();
            jPanel39.setLayout(new BorderLayout());
            // Indented 60 pixels, like the run-program option, under the timestamped-files option
            // that enables it.
            jPanel39.setBorder(BorderFactory.createEmptyBorder(0, 60, 5, 0));
            jPanel39.add(getCsvTempFileCheckBox(), BorderLayout.CENTER);
        }
        return jPanel39;
    }

    /**
     * This method initializes csvTempFileCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getCsvTempFileCheckBox()
    {
        if (csvTempFileCheckBox == null) {
            csvTempFileCheckBox = new JCheckBox();
            csvTempFileCheckBox.setText("Cache results temporarily until each file is closed");
            // Enabled only while timestamped CSV files are on; its state is stored as cacheCSV.
            csvTempFileCheckBox.setEnabled(false);
        }
        return csvTempFileCheckBox;
    }

}
