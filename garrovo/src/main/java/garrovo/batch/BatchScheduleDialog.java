/*
 * Lays out a job-scheduling dialog: a read-only, single-selection table of scheduled jobs sits
 * above a "Scheduled Job" form with script, parameters, start time and recurrence controls. The
 * constructor calls initComponents to create and wire every widget, then replaces the spinner
 * models and the time-zone text. The two radio buttons share one group, and their listeners switch
 * the recurrence count and unit on or off. The dialog closes through closeDialog on OK, Cancel or
 * the window's close box; callers read isCancelled afterwards, and only the OK path reports false.
 */
package garrovo.batch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

public class BatchScheduleDialog extends JDialog
{
    /**
     * Starts true so that every way of closing except OK (Cancel, the window close box) reports a
     * cancelled dialog; okButtonActionPerformed is the only place that clears it.
     */
    private boolean cancelled = true;
    private JPanel jPanel9;
    private JPanel jPanel8;
    private JButton deleteButton;
    private JPanel jPanel7;
    private JSpinner recurringSpinner;
    private JButton parametersButton;
    private JPanel jPanel6;
    private JPanel jPanel5;
    private JPanel jPanel4;
    private JPanel jPanel3;
    private JPanel jPanel2;
    private JTable scheduleTable;
    private JPanel jPanel1;
    private JPanel jPanel61;
    private JPanel jPanel81;
    private JButton newButton;
    private JScrollPane jScrollPane1;
    private JButton okButton;
    private JButton batchJobChooserButton;
    private JTextField batchJobTextField;
    private JLabel jLabel21;
    private ButtonGroup buttonGroup1;
    private JRadioButton runEveryRadioButton;
    private JPanel jPanel13;
    private JLabel timeZoneLabel;
    private JPanel jPanel12;
    private JComboBox recurringComboBox;
    private JPanel jPanel11;
    private JPanel jPanel10;
    private JLabel jLabel6;
    private JButton cancelButton;
    private JSpinner dateSpinner;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private JTextField parametersTextField;
    private JRadioButton runOnceRadioButton;
    private JButton applyButton;

    /**
     * initComponents must run first, because every following statement dereferences fields that it
     * creates.
     */
    public BatchScheduleDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        // The default SpinnerDateModel starts at the current date and time and has no lower or
        // upper bound.
        dateSpinner.setModel(new SpinnerDateModel());
        // Initial value 1, minimum 1, no maximum, step 1, so the recurrence count can never go
        // below one.
        recurringSpinner.setModel(new SpinnerNumberModel(new Integer(1),
                new Integer(1), null, new Integer(1)));
        // Pressing Enter anywhere in the dialog triggers OK, which clears the cancelled flag.
        getRootPane().setDefaultButton(okButton);
        // Runs after pack() in initComponents, so the dialog already has its final size when it is
        // centred over the parent.
        setLocationRelativeTo(parent);
        // Overwrites the "local time" text set in initComponents with the short name of the JVM's
        // default time zone, formatted for the current moment, so the label also reflects whether
        // daylight time is in effect.
        timeZoneLabel.setText(
            (new SimpleDateFormat("z")).format(new Date()));
        // Restricts the table to at most one selected schedule row at a time.
        scheduleTable.getSelectionModel().setSelectionMode(
            ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Meaningful once the dialog has closed: it returns false only if OK was pressed.
     */
    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Initialize GUI objects.
     */
    private void initComponents()
    {
        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        jPanel3 = new JPanel();
        jScrollPane1 = new JScrollPane();
        scheduleTable = new JTable();
        jPanel4 = new JPanel();
        jPanel5 = new JPanel();
        jPanel6 = new JPanel();
        jLabel3 = new JLabel();
        jLabel21 = new JLabel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel6 = new JLabel();
        jPanel61 = new JPanel();
        jPanel9 = new JPanel();
        batchJobTextField = new JTextField();
        batchJobChooserButton = new JButton();
        jPanel12 = new JPanel();
        parametersTextField = new JTextField();
        parametersButton = new JButton();
        jPanel10 = new JPanel();
        dateSpinner = new JSpinner();
        timeZoneLabel = new JLabel();
        jPanel7 = new JPanel();
        runOnceRadioButton = new JRadioButton();
        jPanel8 = new JPanel();
        runEveryRadioButton = new JRadioButton();
        jPanel11 = new JPanel();
        recurringSpinner = new JSpinner();
        jPanel13 = new JPanel();
        recurringComboBox = new JComboBox<String>();
        jPanel81 = new JPanel();
        newButton = new JButton();
        deleteButton = new JButton();
        applyButton = new JButton();

        setTitle("Batch Job Scheduler");
        // Closing through the window frame goes through closeDialog without touching the flag, so
        // it counts as a cancel.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                BatchScheduleDialog.this.closeDialog(evt);
            }
        });

        // jPanel1 is the root panel: the OK/Cancel row goes SOUTH and the table plus form
        // (jPanel3) go CENTER.
        jPanel1.setLayout(new BorderLayout(0, 10));

        jPanel1.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        });

        jPanel2.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel2.add(cancelButton);

        jPanel1.add(jPanel2, BorderLayout.SOUTH);

        jPanel3.setLayout(new BorderLayout(10, 10));

        // With horizontal scrolling turned off, the table's columns are squeezed to fit the
        // 400-pixel preferred width instead of extending sideways.
        jScrollPane1.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setPreferredSize(new Dimension(400, 150));
        // The table starts with four empty rows under three columns. The overriding model makes
        // every cell read-only; because isCellEditable indexes canEdit by column, it handles only
        // columns 0 to 2.
        scheduleTable.setModel(new DefaultTableModel(
            new Object[][] { { null, null, null }, { null, null, null },
                { null, null, null }, { null, null, null } },
            new String[] { "Time", "Name", "Status" }) 
        {
            boolean[] canEdit = new boolean[] { false, false, false };

            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                return canEdit[columnIndex];
            }
        });

        jScrollPane1.setViewportView(scheduleTable);
        jPanel3.add(jScrollPane1, BorderLayout.CENTER);

        jPanel4.setLayout(new BorderLayout(0, 5));

        jPanel5.setLayout(new BorderLayout(5, 5));

        // A titled border around a small inner margin frames the editing area for one schedule
        // entry.
        jPanel5.setBorder(new CompoundBorder(new TitledBorder("Scheduled Job"),
                new EmptyBorder(new Insets(2, 2, 2, 2))));
        // The label column uses five grid rows, matching the five rows of jPanel61, so each label
        // lines up with one editor row: Script, Parameters, When, then "Recurring:" beside the
        // run-once row.
        jPanel6.setLayout(new GridLayout(5, 0, 0, 2));
        jPanel6.setBackground(Color.gray);
        jPanel6.setBorder(new CompoundBorder(new LineBorder(new Color(0, 0, 0),
                1, true), new EmptyBorder(new Insets(2, 2, 2, 2))));
        jLabel3.setForeground(Color.white);
        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText("Script:");
        jPanel6.add(jLabel3);

        jLabel21.setForeground(Color.white);
        jLabel21.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel21.setText("Parameters:");
        jPanel6.add(jLabel21);

        jLabel1.setForeground(Color.white);
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("When:");
        jPanel6.add(jLabel1);

        jLabel2.setForeground(Color.white);
        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText("Recurring:");
        jPanel6.add(jLabel2);

        // jLabel6 is given no text, so it fills the fifth grid cell with a blank beside the "Run
        // every" row and keeps the two columns aligned.
        jPanel6.add(jLabel6);

        jPanel5.add(jPanel6, BorderLayout.WEST);

        // The editor column adds its rows in the same order as the labels: script chooser,
        // parameters, date, run once, run every.
        jPanel61.setLayout(new GridLayout(5, 0, 0, 2));

        jPanel61.setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));
        jPanel9.setLayout(new BorderLayout(2, 0));

        jPanel9.add(batchJobTextField, BorderLayout.CENTER);

        // The icon is loaded as a classpath resource, so the image must be packaged under
        // /garrovo/images for the button to build.
        batchJobChooserButton.setIcon(
            new ImageIcon(
                getClass().getResource("/garrovo/images/Open16.gif")));
        batchJobChooserButton.setMargin(new Insets(0, 0, 0, 0));
        batchJobChooserButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                batchJobChooserButtonActionPerformed(evt);
            }
        });

        jPanel9.add(batchJobChooserButton, BorderLayout.EAST);

        jPanel61.add(jPanel9);

        jPanel12.setLayout(new BorderLayout(2, 0));

        // The parameters text cannot be typed into directly; the adjacent button is the only
        // control wired to this row.
        parametersTextField.setEditable(false);
        jPanel12.add(parametersTextField, BorderLayout.CENTER);

        parametersButton.setIcon(
            new ImageIcon(
                getClass().getResource("/garrovo/images/Preferences16.gif")));
        parametersButton.setMargin(new Insets(0, 0, 0, 0));
        parametersButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                parametersButtonActionPerformed(evt);
            }
        });

        jPanel12.add(parametersButton, BorderLayout.EAST);

        jPanel61.add(jPanel12);

        jPanel10.setLayout(new BorderLayout(5, 0));

        // The date spinner keeps its preferred width on the left, and the time-zone label takes
        // the remaining space to its right.
        jPanel10.add(dateSpinner, BorderLayout.WEST);

        timeZoneLabel.setText("local time");
        jPanel10.add(timeZoneLabel, BorderLayout.CENTER);

        jPanel61.add(jPanel10);

        jPanel7.setLayout(new BorderLayout());

        // Run-once is the initial choice, which matches the recurrence spinner and unit combo
        // starting out disabled further down.
        runOnceRadioButton.setSelected(true);
        runOnceRadioButton.setText("Run only once");
        // Adding both radio buttons to buttonGroup1 makes them mutually exclusive, so selecting
        // one fires the listener that enables or disables the recurrence controls.
        buttonGroup1.add(runOnceRadioButton);
        runOnceRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                runOnceRadioButtonActionPerformed(evt);
            }
        });

        jPanel7.add(runOnceRadioButton, BorderLayout.WEST);

        jPanel61.add(jPanel7);

        jPanel8.setLayout(new BorderLayout(5, 0));

        runEveryRadioButton.setText("Run every");
        buttonGroup1.add(runEveryRadioButton);
        runEveryRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                runEveryRadioButtonActionPerformed(evt);
            }
        });

        jPanel8.add(runEveryRadioButton, BorderLayout.WEST);

        jPanel11.setLayout(new BorderLayout(5, 0));

        // Fixes the count spinner at a compact 50 by 24 pixels so the unit combo fits beside it.
        recurringSpinner.setPreferredSize(new Dimension(50, 24));
        recurringSpinner.setEnabled(false);
        jPanel11.add(recurringSpinner, BorderLayout.WEST);

        jPanel13.setLayout(new BorderLayout(5, 0));

        recurringComboBox.setModel(
            new DefaultComboBoxModel<String>(new String[] { "minutes", "hours",
                "days", "weeks" }));
        // Index 2 in the list minutes, hours, days, weeks is "days", so a recurring schedule
        // defaults to days.
        recurringComboBox.setSelectedIndex(2);
        recurringComboBox.setEnabled(false);
        jPanel13.add(recurringComboBox, BorderLayout.WEST);

        jPanel11.add(jPanel13, BorderLayout.CENTER);

        jPanel8.add(jPanel11, BorderLayout.CENTER);

        jPanel61.add(jPanel8);

        jPanel5.add(jPanel61, BorderLayout.CENTER);

        // Because the row count is fixed at one, GridLayout ignores the column count and lays the
        // three action buttons out in equal widths.
        jPanel81.setLayout(new GridLayout(1, 4, 2, 0));

        newButton.setIcon(
            new ImageIcon(
                getClass().getResource("/garrovo/images/monthly.gif")));
        newButton.setText("New");
        newButton.setMargin(new Insets(2, 2, 2, 2));
        newButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                newButtonActionPerformed(evt);
            }
        });

        jPanel81.add(newButton);

        deleteButton.setIcon(
            new ImageIcon(
                getClass().getResource("/garrovo/images/Delete16.gif")));
        deleteButton.setText("Delete");
        deleteButton.setMargin(new Insets(2, 2, 2, 2));
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                deleteButtonActionPerformed(evt);
            }
        });

        jPanel81.add(deleteButton);

        applyButton.setIcon(
            new ImageIcon(
                getClass().getResource("/garrovo/images/Save16.gif")));
        applyButton.setText("Apply");
        applyButton.setMargin(new Insets(2, 2, 2, 2));
        applyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                applyButtonActionPerformed(evt);
            }
        });

        jPanel81.add(applyButton);

        // The New/Delete/Apply row sits above the form fields inside the titled panel, and the
        // whole form sits below the table.
        jPanel5.add(jPanel81, BorderLayout.NORTH);

        jPanel4.add(jPanel5, BorderLayout.NORTH);

        jPanel3.add(jPanel4, BorderLayout.SOUTH);

        jPanel1.add(jPanel3, BorderLayout.CENTER);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // Sizes the dialog to its preferred layout; the constructor's setLocationRelativeTo
        // depends on this size already being set.
        pack();
    }

    /**
     * Recurrence count and unit are editable only while "Run every" is selected; their values are
     * kept while they are disabled.
     */
    private void runEveryRadioButtonActionPerformed(ActionEvent evt)
    {
        recurringSpinner.setEnabled(true);
        recurringComboBox.setEnabled(true);
    }

    /**
     * Greys out the recurrence controls again without resetting their values, so switching back to
     * "Run every" restores the previous count and unit.
     */
    private void runOnceRadioButtonActionPerformed(ActionEvent evt)
    {
        recurringSpinner.setEnabled(false);
        recurringComboBox.setEnabled(false);
    }

    private void parametersButtonActionPerformed(ActionEvent evt)
    {
    }

    private void batchJobChooserButtonActionPerformed(ActionEvent evt)
    {
    }

    private void newButtonActionPerformed(ActionEvent evt)
    {
    }

    private void deleteButtonActionPerformed(ActionEvent evt)
    {
    }

    private void applyButtonActionPerformed(ActionEvent evt)
    {
    }

    /**
     * Closes without touching the flag, so isCancelled still returns true.
     */
    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        closeDialog(null);
    }

    /**
     * The flag is cleared before the dialog closes, so a caller blocked on a modal
     * setVisible(true) sees false once it resumes.
     */
    private void okButtonActionPerformed(ActionEvent evt)
    {
        cancelled = false;
        closeDialog(null);
    }

    /**
     * Hides and then disposes the window. The event argument is not used, which is why the button
     * handlers pass null.
     */
    private void closeDialog(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }
}
