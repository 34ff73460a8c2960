/*
 * Edits the log-file settings stored in a Preferences node. The constructor loads the stored
 * filename, suffix, mode and two flags into the form. Every radio button, checkbox and caret
 * change goes through checkFields, which keeps the enabled state of the controls and of OK in step
 * with the selected mode. OK writes everything back only when checkFields passes. Callers read the
 * public canceled flag after the dialog closes; it stays true unless OK stored the settings.
 */
package garrovo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class LogToFileDialog extends JDialog {
    /**
     * Starts true in the constructor and becomes false only in the OK handler after the prefs are
     * written, so closing by Cancel or the window box reports a cancel.
     */
    public boolean canceled;
    
    /**
     * Node read in the constructor and written in the OK handler, with the same keys used both
     * ways.
     */
    private Preferences prefs;
    
    private ButtonGroup buttonGroup1;
    private JButton cancelButton;
    private JCheckBox appendCheckBox;
    private JCheckBox tableCheckBox;
    private JRadioButton filePerNodeRadioButton;
    private JRadioButton oneFileRadioButton;
    private JTextArea instructionsTextArea;
    private JTextField suffixTextField;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JButton logViewerButton;
    private JRadioButton noLogRadioButton;
    private JPanel jPanel12;
    private JButton okButton;
    private JTextField filenameTextField;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel8;
    private JPanel jPanel9;
    
    /** Creates new form LogToFileDialog */
    public LogToFileDialog(MainFrame parent, boolean modal) {
        super(parent, modal);
        // Set before the form is built so that any close path that skips OK leaves the dialog
        // marked canceled.
        canceled = true;
        initComponents();
        // Enter triggers OK, which still runs checkFields and does nothing while the fields are
        // invalid.
        getRootPane().setDefaultButton(okButton);
        
        // Read prefs into form
        prefs = MainOptions.prefsNode;
        // Overwrites the garrovo.log text set by initComponents; with no stored value the field
        // becomes empty.
        filenameTextField.setText(prefs.get("logfilename", ""));
        suffixTextField.setText(prefs.get("logfilesuffix", ""));
        // Only ONEFILE and NODEFILES select a button, compared ignoring case; NOLOG, an unknown
        // value or the empty default leave the no-log button that initComponents selected.
        String logfilemode = prefs.get("logfilemode", "");
        if (logfilemode.equalsIgnoreCase("ONEFILE"))
            this.oneFileRadioButton.setSelected(true);
        if (logfilemode.equalsIgnoreCase("NODEFILES"))
            this.filePerNodeRadioButton.setSelected(true);
        // The stored flag is the inverse of the checkbox: logfilenative true means tables
        // unchecked, and the default false leaves tables checked.
        tableCheckBox.setSelected(!prefs.getBoolean("logfilenative",false));
        appendCheckBox.setSelected(prefs.getBoolean("logfileappend", true));
        // Runs once after loading so enabled states and OK match the loaded mode; for example,
        // ONEFILE with an empty stored name opens with OK disabled.
        checkFields();
        // Show Form
        this.pack();
        setLocationRelativeTo(parent);
    }

    // Updates and Checks field data, returns true if fields are correct
    protected boolean checkFields() {
        // Only one case makes the form invalid: one-file mode with a filename that is empty after
        // trimming, so "   " fails; no-log and per-node modes always pass.
        boolean returnValue = true;
        String logFilename = filenameTextField.getText().trim();
        // Ensure mandatory fields have values
        if (oneFileRadioButton.isSelected() && logFilename.length()==0)
            returnValue = false;
        
        // Enable fields
        filenameTextField.setEnabled(oneFileRadioButton.isSelected());
        // The suffix and table options apply only to per-node files and the filename only to
        // one-file mode, so switching modes greys out the other mode's inputs without clearing
        // them.
        suffixTextField.setEnabled(filePerNodeRadioButton.isSelected());
        tableCheckBox.setEnabled(filePerNodeRadioButton.isSelected());
        
        // Finish
        okButton.setEnabled(returnValue);
        // OK tracks validity, and the result is also returned so the OK handler can refuse to
        // save.
        return returnValue;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds a framed seven-row grid of mode choices and options under a grey instruction
        // banner, plus a bottom bar with Log Viewer on the left and OK/Cancel on the right. All
        // three radio buttons share buttonGroup1, so exactly one mode is selected at a time.
        buttonGroup1 = new ButtonGroup();
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        jPanel5 = new JPanel();
        noLogRadioButton = new JRadioButton();
        oneFileRadioButton = new JRadioButton();
        jPanel6 = new JPanel();
        filenameTextField = new JTextField();
        jLabel2 = new JLabel();
        filePerNodeRadioButton = new JRadioButton();
        jPanel8 = new JPanel();
        jLabel4 = new JLabel();
        suffixTextField = new JTextField();
        jPanel9 = new JPanel();
        tableCheckBox = new JCheckBox();
        appendCheckBox = new JCheckBox();
        instructionsTextArea = new JTextArea();
        jPanel1 = new JPanel();
        jPanel12 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        jPanel2 = new JPanel();
        logViewerButton = new JButton();

        setTitle("Log File Settings");
        setResizable(false);
        // Closing the window goes through closeDialog without touching canceled, so it counts as a
        // cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel3.setLayout(new BorderLayout());

        jPanel3.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        jPanel4.setLayout(new BorderLayout(0, 10));

        jPanel4.setBorder(new CompoundBorder(new EmptyBorder(new Insets(10, 10, 10, 10)), new CompoundBorder(new EtchedBorder(), new EmptyBorder(new Insets(10, 10, 10, 10)))));
        // The seven rows are no-log, one-file, the filename row, per-node, the suffix row, the
        // tables row and append.
        jPanel5.setLayout(new GridLayout(7, 0));

        // This is the default mode; the constructor changes it only for a stored ONEFILE or
        // NODEFILES.
        noLogRadioButton.setSelected(true);
        noLogRadioButton.setText("No log file.");
        buttonGroup1.add(noLogRadioButton);
        noLogRadioButton.setMargin(new Insets(0, 0, 0, 0));
        noLogRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                noLogRadioButtonActionPerformed(evt);
            }
        });

        jPanel5.add(noLogRadioButton);

        oneFileRadioButton.setText("Log the whole session to one file:");
        buttonGroup1.add(oneFileRadioButton);
        oneFileRadioButton.setMargin(new Insets(0, 0, 0, 0));
        oneFileRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                oneFileRadioButtonActionPerformed(evt);
            }
        });

        jPanel5.add(oneFileRadioButton);

        jPanel6.setLayout(new BorderLayout(5, 0));

        // The 24-pixel left inset indents each sub-option row under its radio button; the suffix
        // and tables rows use the same inset.
        jPanel6.setBorder(new EmptyBorder(new Insets(0, 24, 0, 0)));
        filenameTextField.setText("garrovo.log");
        // Caret events fire on each edit and cursor move, so OK becomes enabled as soon as a name
        // is typed.
        filenameTextField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                filenameTextFieldCaretUpdate(evt);
            }
        });

        jPanel6.add(filenameTextField, BorderLayout.CENTER);

        jLabel2.setText("File Name:");
        jPanel6.add(jLabel2, BorderLayout.WEST);

        jPanel5.add(jPanel6);

        filePerNodeRadioButton.setText("Log the session for each node to its own file.");
        buttonGroup1.add(filePerNodeRadioButton);
        filePerNodeRadioButton.setMargin(new Insets(0, 0, 0, 0));
        filePerNodeRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                filePerNodeRadioButtonActionPerformed(evt);
            }
        });

        jPanel5.add(filePerNodeRadioButton);

        jPanel8.setLayout(new BorderLayout(5, 0));

        jPanel8.setBorder(new EmptyBorder(new Insets(0, 24, 0, 0)));
        jLabel4.setText("Suffix (optional):");
        jPanel8.add(jLabel4, BorderLayout.WEST);

        jPanel8.add(suffixTextField, BorderLayout.CENTER);

        jPanel5.add(jPanel8);

        jPanel9.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        jPanel9.setBorder(new EmptyBorder(new Insets(0, 24, 0, 0)));
        tableCheckBox.setText("Include CLI Tables, when applicable.");
        tableCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tableCheckBoxActionPerformed(evt);
            }
        });

        jPanel9.add(tableCheckBox);

        jPanel5.add(jPanel9);

        // Preselected here, then overwritten from logfileappend, whose own default is also true.
        appendCheckBox.setSelected(true);
        appendCheckBox.setText("Append to existing log files.");
        appendCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                appendCheckBoxActionPerformed(evt);
            }
        });

        jPanel5.add(appendCheckBox);

        jPanel4.add(jPanel5, BorderLayout.CENTER);

        instructionsTextArea.setBackground(Color.gray);
        instructionsTextArea.setEditable(false);
        instructionsTextArea.setForeground(Color.white);
        instructionsTextArea.setLineWrap(true);
        instructionsTextArea.setText("All sessions are automatically stored in the Log Viewer.  This window opens extra files.");
        instructionsTextArea.setWrapStyleWord(true);
        instructionsTextArea.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(new Insets(3, 3, 3, 3))));
        jPanel4.add(instructionsTextArea, BorderLayout.NORTH);

        jPanel3.add(jPanel4, BorderLayout.CENTER);

        jPanel1.setLayout(new BorderLayout());

        jPanel1.setBorder(new EmptyBorder(new Insets(0, 10, 0, 5)));
        jPanel12.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel12.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel12.add(cancelButton);

        jPanel1.add(jPanel12, BorderLayout.EAST);

        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));

        logViewerButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Logviewer.gif")));
        logViewerButton.setText("Log Viewer");
        logViewerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                logViewerButtonActionPerformed(evt);
            }
        });

        jPanel2.add(logViewerButton);

        jPanel1.add(jPanel2, BorderLayout.WEST);

        jPanel3.add(jPanel1, BorderLayout.SOUTH);

        getContentPane().add(jPanel3, BorderLayout.CENTER);

        pack();
    }

    private void logViewerButtonActionPerformed(ActionEvent evt) {
    }

    private void tableCheckBoxActionPerformed(ActionEvent evt) {
        checkFields();
    }

    private void appendCheckBoxActionPerformed(ActionEvent evt) {
        checkFields();
    }

    private void noLogRadioButtonActionPerformed(ActionEvent evt) {
        // Re-validates after the mode change; for example, leaving one-file mode with an empty
        // name re-enables OK.
        checkFields();
        filenameTextField.setEnabled(false);
    }

    private void filenameTextFieldCaretUpdate(CaretEvent evt) {
        checkFields();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        closeDialog(null);
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        // Checks again because OK can be reached by Enter; invalid input leaves the dialog open
        // and stores nothing.
        if (!checkFields())
            return;
        
        // Store prefs
        prefs.put("logfilename", filenameTextField.getText());
        prefs.put("logfilesuffix", suffixTextField.getText());
        // These strings must match the ones the constructor compares against; NOLOG is written
        // here but is read back only as the unmatched default.
        if (noLogRadioButton.isSelected()) prefs.put("logfilemode", "NOLOG");
        else if (oneFileRadioButton.isSelected()) prefs.put("logfilemode", "ONEFILE");
        else if (filePerNodeRadioButton.isSelected()) prefs.put("logfilemode", "NODEFILES");
        prefs.putBoolean("logfilenative", !tableCheckBox.isSelected());
        prefs.putBoolean("logfileappend", appendCheckBox.isSelected());

        // Set only after every put, so a caller that sees canceled false can read the complete
        // settings.
        canceled = false;
        closeDialog(null);
    }

    private void oneFileRadioButtonActionPerformed(ActionEvent evt) {
        checkFields();
        filenameTextField.setEnabled(true);
    }

    private void filePerNodeRadioButtonActionPerformed(ActionEvent evt) {
        checkFields();
        filenameTextField.setEnabled(false);
    }
    
    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        // Hides, then disposes, and leaves canceled as it is, so this one path serves OK, Cancel
        // and window close.
        setVisible(false);
        dispose();
    }
    
}
