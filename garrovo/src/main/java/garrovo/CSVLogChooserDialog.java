/*
 * Shows a dialog for choosing the CSV file that CLI table results are logged to, with an editable
 * combo box of recently used paths, a browse button and an Append check box. The constructor
 * restores the append flag and the recent paths from the csvlogfiles preferences node. The OK
 * button is enabled only while the editor text is non-empty, and key, action and caret listeners
 * all recheck this. Accepting moves the chosen path to the top of the list, keeps ten entries,
 * rewrites the preferences subtree and clears the canceled flag. After the dialog closes, callers
 * read isCanceled, getFilename and appendSelected.
 */
package garrovo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

public class CSVLogChooserDialog extends JDialog {

    /**
     * Stays true unless the OK handler runs to the end, so closing the window or pressing Cancel
     * both count as cancelling.
     */
    boolean canceled = true;
    /**
     * Null until OK is accepted; it then holds the selected path, which is also saved first in the
     * recent-files preferences.
     */
    String chosenFilename = null;
    private MainFrame mainFrame;
    private JPanel jPanel7;
    private JPanel jPanel6;
    private JSeparator jSeparator11;
    private JPanel jPanel5;
    private JPanel jPanel4;
    private JPanel jPanel3;
    private JPanel jPanel2;
    private JPanel jPanel1;
    private JButton okButton;
    private JCheckBox appendCheckBox;
    private JTextArea jTextArea1;
    private JButton chooserButton;
    private JButton cancelButton;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private JComboBox filenameComboBox;

    /**
     * Creates new form CSVLogChooserDialog
     */
    public CSVLogChooserDialog(MainFrame parent, boolean modal) {
        super(parent, modal);
        mainFrame = parent;

        // actually create the swing dialog components
        initComponents();
        // set some default stuff
        setLocationRelativeTo(parent);

        // Making OK the root pane's default button lets Enter accept the dialog, but only while
        // checkForValidFields has it enabled.
        getRootPane().setDefaultButton(okButton);

        // Sets OK's state from the editor text before any recent paths are added, so the dialog
        // opens with OK matching an empty field.
        checkForValidFields();

        // restore the append setting
        Preferences prefs = MainOptions.prefsNode;
        // Defaults to appending when nothing has been saved yet; the OK handler writes the box's
        // state back under the same key.
        appendCheckBox.setSelected (prefs.getBoolean("csvlogappend", true));

        Preferences csvNode = prefs.node("csvlogfiles");
        // Populate with the previously used log files
        try {
            // Each child of csvlogfiles holds one path under the key path, written by the OK
            // handler with the names file0, file1 and so on; children with an empty path are
            // skipped.
            String[] jobs = csvNode.childrenNames();
            for (int i = 0; i < jobs.length; i++) {
                Preferences child = csvNode.node(jobs[i]);
                String path = child.get ("path", "");

                if (path.length() > 0)
                    filenameComboBox.addItem (path);
            }
        } catch (BackingStoreException e) {
            // don't worry about this
        }
        // Adding items to a combo box selects the first one, so the selection is cleared to leave
        // the editor empty; the user must type or pick a path before OK is enabled.
        filenameComboBox.setSelectedItem(null);

        // Install some key listeners so we do the "Valid Fields" check which disables the OK button
        // when the file name is empty
        filenameComboBox.getEditor().getEditorComponent().addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent e) {
                checkForValidFields();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                checkForValidFields();
            }

            @Override
            public void keyTyped(KeyEvent e) {
                checkForValidFields();
            }
        });

        pack();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean appendSelected() {
        return appendCheckBox.isSelected();
    }

    /**
     * Reads the editor's current text, enables OK only when it is non-empty and returns the
     * result, so the OK handler can use the same test as a guard; text "" disables OK and returns
     * false, "a.csv" enables it and returns true.
     */
    private boolean checkForValidFields() {
        String s = (String)filenameComboBox.getEditor().getItem();
        okButton.setEnabled(s.length() > 0);

        return okButton.isEnabled();
    }

    public String getFilename() {
        return chosenFilename;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        jPanel6 = new JPanel();
        jPanel7 = new JPanel();
        jLabel2 = new JLabel();
        jTextArea1 = new JTextArea();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jPanel3 = new JPanel();
        filenameComboBox = new JComboBox();
        chooserButton = new JButton();
        jPanel5 = new JPanel();
        jPanel4 = new JPanel();
        okButton = new JButton();
        jSeparator11 = new JSeparator();
        cancelButton = new JButton();
        appendCheckBox = new JCheckBox();

        setResizable(false);
        // Closing the window from its frame goes through the same closeDialog as Cancel, so
        // canceled stays true.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new BorderLayout(0, 10));

        jPanel1.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel6.setLayout(new BorderLayout(0, 10));

        jPanel7.setLayout(new BorderLayout(0, 5));

        jLabel2.setText("Log Tables to CSV");
        jPanel7.add(jLabel2, BorderLayout.NORTH);

        jTextArea1.setEditable(false);
        jTextArea1.setLineWrap(true);
        jTextArea1.setText("Use this feature to log results from all CLI Table commands to a CSV file.  CSV is a comma-separated file format that can be loaded directly into most spreadsheet applications.");
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setOpaque(false);
        jPanel7.add(jTextArea1, BorderLayout.CENTER);

        jPanel6.add(jPanel7, BorderLayout.NORTH);

        jPanel2.setLayout(new GridLayout(2, 0));

        jLabel1.setText("Enter a file name for the CSV log:");
        jPanel2.add(jLabel1);

        jPanel3.setLayout(new BorderLayout(2, 0));

        // Editable so a new path can be typed as well as picked from the recent list; its action
        // events recheck the OK state.
        filenameComboBox.setEditable(true);
        filenameComboBox.setPreferredSize(new Dimension(300, 25));
        filenameComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filenameComboBoxActionPerformed(evt);
            }
        });
        // Only caret movement is forwarded to the validity check; input method text changes are
        // ignored here.
        filenameComboBox.addInputMethodListener(new InputMethodListener() {
            public void inputMethodTextChanged(InputMethodEvent evt){}
            public void caretPositionChanged(InputMethodEvent evt) {
                filenameComboBoxCaretPositionChanged(evt);
            }
        });

        jPanel3.add(filenameComboBox, BorderLayout.CENTER);

        chooserButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
        chooserButton.setMargin(new Insets(0, 0, 0, 0));
        chooserButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooserButtonActionPerformed(evt);
            }
        });

        jPanel3.add(chooserButton, BorderLayout.EAST);

        jPanel2.add(jPanel3);

        jPanel6.add(jPanel2, BorderLayout.CENTER);

        jPanel1.add(jPanel6, BorderLayout.NORTH);

        jPanel5.setLayout(new BorderLayout());

        jPanel4.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel4.add(okButton);

        jSeparator11.setPreferredSize(new Dimension(5, 0));
        jPanel4.add(jSeparator11);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel4.add(cancelButton);

        jPanel5.add(jPanel4, BorderLayout.EAST);

        // A default only; the constructor overwrites it from the saved csvlogappend preference.
        appendCheckBox.setSelected(true);
        appendCheckBox.setText("Append");
        jPanel5.add(appendCheckBox, BorderLayout.WEST);

        jPanel1.add(jPanel5, BorderLayout.SOUTH);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
    }

    private void filenameComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        checkForValidFields();
    }

    private void filenameComboBoxCaretPositionChanged(InputMethodEvent evt) {
        checkForValidFields();
    }

    /**
     * Lets the user browse for a file; the chosen absolute path is placed in the combo box, where
     * the OK handler reads it.
     */
    private void chooserButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Pop open the file chooser

        JFileChooser chooser = new JFileChooser();

        // Lists directories so the user can navigate, plus names ending in lower-case .csv; this
        // match is case-sensitive, so DATA.CSV is hidden, while the suffix check below ignores
        // case.
        FileFilter filter = new FileFilter() {
            public boolean accept(java.io.File f) {
                String filename = f.getName();
                return f.isDirectory() ||
                    filename.endsWith(".csv");
            }

            public String getDescription() {
                return "CSV Text Files (*.csv)";
            }
        };
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open a CSV File...");
        Preferences prefs = MainOptions.prefsNode;
        // Starts in the directory saved under logfiledirectory, or in the Log folder under the
        // working directory when none is saved; this dialog only reads that key.
        String chooserPath = prefs.get("logfiledirectory",
            new File(MainOptions.workingDirectory, "Log").getAbsolutePath());
        chooser.setCurrentDirectory(new File(chooserPath));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = chooser.showDialog(this, "Open");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String newfilename = chooser.getSelectedFile().getAbsolutePath();
            // Adds the extension only when missing: choosing run1 gives run1.csv, while RUN.CSV is
            // kept as is because the test lower-cases the name first.
            if (!newfilename.toLowerCase().endsWith(".csv"))
                newfilename += ".csv";

            filenameComboBox.setSelectedItem(newfilename);
        }
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        closeDialog(null);
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Make sure the fields have something in them
        if (!checkForValidFields())
            return;

        chosenFilename = (String)filenameComboBox.getSelectedItem();
        // Update the preferences
        // Place the new entry at the top of the recent list
        filenameComboBox.removeItem(chosenFilename);
        // The removeItem just above drops any existing copy, so choosing b again in [a, b, c]
        // gives [b, a, c] instead of a duplicate.
        filenameComboBox.insertItemAt(chosenFilename, 0);
        // Remove old log files after 10
        while (filenameComboBox.getItemCount() > 10)
            filenameComboBox.removeItemAt(10);

        // At most ten paths remain here: inserting into a full list of ten makes eleven, and the
        // loop above drops index 10, the oldest.
        Preferences prefs = MainOptions.prefsNode;
        prefs.putBoolean("csvlogappend", appendCheckBox.isSelected());
        Preferences csvNode = prefs.node("csvlogfiles");
        // Delete all the children and start over
        try {
            // Removing the whole node clears every earlier child, so only the current list is
            // saved; a removed Preferences node cannot be used again, which is why it is fetched
            // anew below.
            csvNode.removeNode();
        } catch (BackingStoreException e) {
            // don't care
        }

        csvNode = prefs.node("csvlogfiles");
        // Children are written as file0 upward in list order, so the most recent path gets file0.
        for (int i = 0; i < filenameComboBox.getItemCount(); i++) {
            Preferences newnode = csvNode.node("file" + i);
            newnode.put("path", (String)filenameComboBox.getItemAt(i));
        }

        // Cleared only after the preferences are written; every other way out of the dialog leaves
        // canceled true.
        canceled = false;
        closeDialog(null);
    }

    /**
     * Closes the dialog
     */
    private void closeDialog(WindowEvent evt) {

        // Hides and then releases the dialog; the event argument is not read, so callers pass
        // null.
        setVisible(false);
        dispose();
    }
}
