/*
 * A Swing dialog for viewing and editing a Translator's ordered list of translations, shown in a
 * JTable that uses the Translator itself as its model. The constructor builds the components,
 * copies the translator's enabled flag into the checkbox, and installs a selection listener that
 * turns Edit, Delete, Up and Down on or off from the selected interval and whether it holds
 * builtin rows. Each button handler reads the selection's min and max indexes and hands the change
 * to the translator. Add and Edit open a modal TranslationEditDialog and apply its result unless
 * it was cancelled. Import and Export get a path from Utils.getPathFromChooser and show any
 * IOException in a message box.
 */
package garrovo.translator;

import garrovo.MainFrame;
import garrovo.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TranslateDialog extends JDialog {
    
    /**
     * Both the table model and the target of every edit in this dialog; package-private, unlike
     * the other fields.
     */
    Translator translator;
    private MainFrame parent;
    private ListSelectionModel selectionModel;
    
    /**
     * Mnemonics the Edit button swaps between when its label changes to View for a builtin row and
     * back.
     */
    private char viewMnemonic = 'v';
    private char editMnemonic = 'e';
    
    public TranslateDialog (MainFrame parent, boolean modal, Translator t) {
        super(parent, modal);
        this.translator = t;
        this.parent = parent;
        initComponents();
        // Enter presses OK, which only closes the dialog.
        this.getRootPane().setDefaultButton(okButton);
        // initComponents leaves the checkbox selected, so it is overwritten with the translator's
        // state. The handler is then called directly (it ignores its event) so the table colour
        // and buttons match, and it also writes the same value back through translator.setEnabled.
        this.enabledCheckBox.setSelected(translator.enabled);
        enabledCheckBoxActionPerformed(null);
        // Taken after initComponents, because the table does not exist before that call.
        this.selectionModel = translationTable.getSelectionModel();
        this.translationTable.setDefaultRenderer(Object.class, new TranslationRenderer());
        // getColumn looks columns up by identifier, so the model must name one column "" (the
        // 16-pixel enable column) and one "Node Type"; otherwise these calls throw
        // IllegalArgumentException.
        this.translationTable.getColumn("").setPreferredWidth(16);
        this.translationTable.getColumn("").setMaxWidth(16);
        this.translationTable.getTableHeader().setReorderingAllowed(false);
        this.translationTable.getTableHeader().setPreferredSize(new Dimension(100, 16));
        // Measured in the table's font plus 4 pixels of padding, then used as both the preferred
        // and maximum width, so the column stays just wide enough for that text.
        int nodetypeWidth = translationTable.getFontMetrics(translationTable.getFont()).stringWidth("Node Type") + 4;
        this.translationTable.getColumn("Node Type").setPreferredWidth(nodetypeWidth);
        this.translationTable.getColumn("Node Type").setMaxWidth(nodetypeWidth);
        // A single interval means min..max is the whole selection, which the move and remove
        // handlers rely on when they pass that range to the translator.
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        selectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged (ListSelectionEvent evt) {
                int i;
                boolean builtinAbove;
                boolean builtinBelow;
                boolean hasBuiltin;
                // Both are -1 when nothing is selected, for example after clearSelection in the
                // enable handler.
                int min = selectionModel.getMinSelectionIndex();
                int max = selectionModel.getMaxSelectionIndex();
                int count = translator.getRowCount();
                hasBuiltin = false;
                // Scans every selected row; one builtin row anywhere in the interval is enough to
                // set hasBuiltin.
                if (min >= 0 && max >= 0) {
                    for (i = min; i<=max; i++) {
                        if (translator.getTranslation(i).builtin)
                            hasBuiltin = true;
                    }
                }
                // Edit is offered only for exactly one selected row.
                editButton.setEnabled(min != -1 && min == max);
                // A single builtin row relabels the button View, but it still runs the same edit
                // handler.
                if (editButton.isEnabled() && hasBuiltin) {
                    editButton.setText("View");
                    editButton.setMnemonic(viewMnemonic);
                } else {
                    editButton.setText("Edit");
                    editButton.setMnemonic(editMnemonic);
                }
                // True at the top of the list and when nothing is selected (min is -1). Example:
                // rows B0, B1, U2 with B0 and B1 builtin and B1 selected gives builtinAbove true,
                // so Up is disabled below.
                builtinAbove = (min <= 0 ? true : translator.getTranslation(min - 1).builtin);
                // True when the selection ends on the last row, false when nothing is selected.
                builtinBelow = (min >= 0 ? (max == count - 1 ? true : translator.getTranslation(max + 1).builtin) : false);
                // Rows containing any builtin entry can never be deleted.
                removeButton.setEnabled(min != -1 && !hasBuiltin);
                // A selection containing a builtin row cannot move up past another builtin row,
                // but a selection with no builtin row can. In the B0, B1, U2 example, selecting U2
                // enables Up and U2 can pass B1.
                upButton.setEnabled(min > 0 && count > 0 && !(hasBuiltin && builtinAbove));
                // Mirror of the Up rule: max must be below the last index, and a builtin selection
                // cannot pass a builtin row underneath.
                downButton.setEnabled(min >= 0 && max < count - 1 && count > 0 && !(hasBuiltin && builtinBelow));
            }
        });
    }
    
    /**
     * Lets other code switch the translator on or off through the same handler, so the checkbox,
     * table and buttons stay in step.
     */
    public void setTranslationsEnabled (boolean b) {
        this.enabledCheckBox.setSelected(b);
        this.enabledCheckBoxActionPerformed(null);
    }
    
    /**
     * jPanel8 is the padded root. Its north holds the icon label, the explanatory text and the
     * enable checkbox; its centre holds the table with the button row above it; its south holds
     * Export and Import on the left and OK on the right.
     */
    private void initComponents () {
        jPanel8 = new JPanel();
        jPanel1 = new JPanel();
        topLabel = new JLabel();
        jPanel6 = new JPanel();
        jTextArea1 = new JTextArea();
        jPanel2 = new JPanel();
        topLabel1 = new JLabel();
        jPanel3 = new JPanel();
        enabledCheckBox = new JCheckBox();
        jPanel4 = new JPanel();
        jScrollPane1 = new JScrollPane();
        translationTable = new JTable();
        jPanel5 = new JPanel();
        addButton = new JButton();
        removeButton = new JButton();
        editButton = new JButton();
        upButton = new JButton();
        downButton = new JButton();
        jPanel9 = new JPanel();
        okButton = new JButton();
        jPanel7 = new JPanel();
        exportButton = new JButton();
        importButton = new JButton();
        getContentPane().setLayout(new BorderLayout(0, 10));
        setTitle("Translation Setup");
        // Closing the window takes the same path as OK.
        addWindowListener(new WindowAdapter() {
            public void windowClosing (WindowEvent evt) {
                closeDialog(evt);
            }
        });
        jPanel8.setLayout(new BorderLayout(0, 10));
        jPanel8.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel1.setLayout(new BorderLayout(5, 0));
        topLabel.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/translate.gif")));
        topLabel.setText("Translation Setup");
        topLabel.setVerticalAlignment(SwingConstants.TOP);
        topLabel.setPreferredSize(new Dimension(53, 43));
        jPanel1.add(topLabel, BorderLayout.WEST);
        jPanel6.setLayout(new BorderLayout());
        jTextArea1.setBackground(Color.lightGray);
        jTextArea1.setEditable(false);
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(2);
        jTextArea1.setText("Translations convert from one syntax to another.  They will be checked in the order shown, and the first match will be applied.  Bold entries are pre-defined and cannot be changed, only disabled.");
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setMargin(new Insets(0, 0, 0, 1));
        jTextArea1.setOpaque(false);
        jPanel6.add(jTextArea1, BorderLayout.CENTER);
        jPanel2.setLayout(new BorderLayout());
        topLabel1.setText("Translation Setup");
        topLabel1.setPreferredSize(new Dimension(41, 38));
        jPanel2.add(topLabel1, BorderLayout.CENTER);
        jPanel3.setLayout(new GridLayout(1, 0));
        // Only an initial value; the constructor replaces it with the translator's flag.
        enabledCheckBox.setSelected(true);
        enabledCheckBox.setText("Enable Translator");
        enabledCheckBox.setFocusPainted(false);
        enabledCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);
        enabledCheckBox.setMargin(new Insets(0, 2, 0, 2));
        enabledCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                enabledCheckBoxActionPerformed(evt);
            }
        });
        jPanel3.add(enabledCheckBox);
        jPanel2.add(jPanel3, BorderLayout.EAST);
        jPanel6.add(jPanel2, BorderLayout.NORTH);
        jPanel1.add(jPanel6, BorderLayout.CENTER);
        jPanel8.add(jPanel1, BorderLayout.NORTH);
        jPanel4.setLayout(new BorderLayout(0, 5));
        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setPreferredSize(new Dimension(400, 175));
        // The table reads its rows and columns straight from the translator; no separate copy is
        // kept.
        translationTable.setModel(translator);
        // A press toggles the enable column, while a double click opens the editor; the two are
        // kept apart by column index.
        translationTable.addMouseListener(new MouseAdapter() {
            public void mousePressed (MouseEvent evt) {
                translationTableMousePressed(evt);
            }
            public void mouseClicked (MouseEvent evt) {
                translationTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(translationTable);
        jPanel4.add(jScrollPane1, BorderLayout.CENTER);
        // One row of five equal-width cells with 3-pixel gaps, so all buttons get the same width.
        jPanel5.setLayout(new GridLayout(1, 5, 3, 0));
        addButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Add16.gif")));
        addButton.setMnemonic('a');
        addButton.setText("Add");
        addButton.setMargin(new Insets(2, 2, 2, 2));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        jPanel5.add(addButton);
        removeButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
        removeButton.setMnemonic('d');
        removeButton.setText("Delete");
        removeButton.setMargin(new Insets(2, 2, 2, 2));
        // Delete, Edit, Up and Down start disabled, and only the selection listener turns them on.
        removeButton.setEnabled(false);
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });
        jPanel5.add(removeButton);
        editButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif")));
        editButton.setMnemonic('e');
        editButton.setText("Edit");
        editButton.setMargin(new Insets(2, 2, 2, 2));
        editButton.setEnabled(false);
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });
        jPanel5.add(editButton);
        upButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Up16.gif")));
        upButton.setMnemonic('u');
        upButton.setText("Up");
        upButton.setMargin(new Insets(2, 2, 2, 2));
        upButton.setEnabled(false);
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });
        jPanel5.add(upButton);
        downButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Down16.gif")));
        downButton.setMnemonic('d');
        downButton.setText("Down");
        downButton.setMargin(new Insets(2, 2, 2, 2));
        downButton.setEnabled(false);
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                downButtonActionPerformed(evt);
            }
        });
        jPanel5.add(downButton);
        jPanel4.add(jPanel5, BorderLayout.NORTH);
        jPanel8.add(jPanel4, BorderLayout.CENTER);
        jPanel9.setLayout(new BorderLayout());
        okButton.setMnemonic('o');
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        jPanel9.add(okButton, BorderLayout.EAST);
        jPanel7.setLayout(new BorderLayout(2, 0));
        exportButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Export16.gif")));
        exportButton.setMnemonic('x');
        exportButton.setText("Export");
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                exportButtonActionPerformed(evt);
            }
        });
        jPanel7.add(exportButton, BorderLayout.WEST);
        importButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Import16.gif")));
        importButton.setMnemonic('i');
        importButton.setText("Import");
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                importButtonActionPerformed(evt);
            }
        });
        jPanel7.add(importButton, BorderLayout.EAST);
        jPanel9.add(jPanel7, BorderLayout.WEST);
        jPanel8.add(jPanel9, BorderLayout.SOUTH);
        getContentPane().add(jPanel8, BorderLayout.CENTER);
        // Sizes the dialog from the preferred sizes set above, such as 400 by 175 for the table's
        // scroll pane.
        pack();
    }
    
    private void importButtonActionPerformed (ActionEvent evt) {
        // If the chooser is cancelled it returns null, and nothing is imported.
        String path = Utils.getPathFromChooser(this, FileDialog.LOAD, "Import Translations", null, "Translation Files (*.translation)", ".translation");
        if (path == null)
            return;
        try {
            // On failure the message box shows the exception's message and the dialog stays open
            // with the list as it was before the load call.
            translator.load(new File(path));
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(this, ioe.getMessage(), "Import Failed", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    private void exportButtonActionPerformed (ActionEvent evt) {
        // Uses the same chooser call as import; the result is null when cancelled.
        String path = Utils.getPathFromChooser(this, FileDialog.LOAD, "Export Translations", null, "Translation Files (*.translation)", ".translation");
        if (path == null)
            return;
        // Adds the extension only when it is missing, so "rules" becomes "rules.translation" and
        // "rules.translation" stays as it is.
        if (!path.endsWith(".translation"))
            path += ".translation";
        try {
            translator.save(new File(path));
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(this, ioe.getMessage(), "Export Failed", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    private void translationTableMousePressed (MouseEvent evt) {
        // Reads the table's current selection rather than the point that was pressed.
        int row = translationTable.getSelectedRow();
        int col = translationTable.getSelectedColumn();
        // Column 0 is the narrow enable column; a press there flips that row's enabled flag in the
        // translator.
        if (col == 0)
            translator.toggleEnabled(row);
    }
    
    private void enabledCheckBoxActionPerformed (ActionEvent evt) {
        // The event is ignored, so the constructor and setTranslationsEnabled can pass null.
        boolean b = enabledCheckBox.isSelected();
        translator.setEnabled(b);
        translationTable.setEnabled(b);
        addButton.setEnabled(b);
        // Disabling clears the selection, which fires the listener with min -1. When the table is
        // enabled again only Add is turned on, and the other buttons wait for a new selection.
        if (!b) {
            removeButton.setEnabled(false);
            editButton.setEnabled(false);
            upButton.setEnabled(false);
            downButton.setEnabled(false);
            translationTable.clearSelection();
        }
        if (b)
            translationTable.setBackground(Color.white);
        else
            translationTable.setBackground(Color.lightGray);
    }
    
    private void addButtonActionPerformed (ActionEvent evt) {
        // Modal, so show() blocks until the editor closes, and userCancelled can then be checked.
        TranslationEditDialog ted = new TranslationEditDialog(parent, true);
        ted.setLocationRelativeTo(this);
        ted.show();
        // Only a confirmed editor result is added; a cancel leaves the list untouched.
        if (!ted.userCancelled())
            translator.addTranslation(ted.getTranslation());
    }
    
    private void editButtonActionPerformed (ActionEvent evt) {
        TranslationEditDialog ted = new TranslationEditDialog(parent, true);
        ted.setLocationRelativeTo(this);
        // Edit is enabled only for a single row, so min is that row's index.
        int min = translationTable.getSelectionModel().getMinSelectionIndex();
        // The editor is prefilled with the current entry, and its result replaces the entry at the
        // same index.
        ted.setTranslation(translator.getTranslation(min));
        ted.show();
        if (!ted.userCancelled())
            translator.replaceTranslation(min, ted.getTranslation());
    }
    
    private void translationTableMouseClicked (MouseEvent evt) {
        int col = translationTable.getSelectedColumn();
        // A double click in any column except the enable column opens the editor, but only while
        // Edit is enabled (a single selected row and translations switched on).
        if (evt.getClickCount() == 2 && col > 0 && editButton.isEnabled())
            editButtonActionPerformed(null);
    }
    
    private void downButtonActionPerformed (ActionEvent evt) {
        int min = translationTable.getSelectionModel().getMinSelectionIndex();
        int max = translationTable.getSelectionModel().getMaxSelectionIndex();
        // The button is enabled only when max is below the last row, so the range can shift down
        // by one.
        translator.moveTranslationsDown(min, max);
        // The selection is moved with the rows so that the same entries stay selected. For
        // example, rows 2..3 become 3..4, and row 3 is scrolled into view.
        min++;
        max++;
        translationTable.getSelectionModel().setSelectionInterval(min, max);
        translationTable.scrollRectToVisible(translationTable.getCellRect(min, 0, true));
    }
    
    private void upButtonActionPerformed (ActionEvent evt) {
        int min = translationTable.getSelectionModel().getMinSelectionIndex();
        int max = translationTable.getSelectionModel().getMaxSelectionIndex();
        // The button is enabled only when min is above 0, so the range can shift up by one.
        translator.moveTranslationsUp(min, max);
        // The selection follows the rows: 2..3 becomes 1..2.
        min--;
        max--;
        translationTable.getSelectionModel().setSelectionInterval(min, max);
        translationTable.scrollRectToVisible(translationTable.getCellRect(min, 0, true));
    }
    
    private void removeButtonActionPerformed (ActionEvent evt) {
        int answer;
        // The count only changes the wording of the confirmation.
        int rowcount = translationTable.getSelectedRowCount();
        if (rowcount > 1)
            answer = JOptionPane.showConfirmDialog(parent, "Are you sure want to delete the " + rowcount + " selected translations?", "Remove Translations", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        else
            answer = JOptionPane.showConfirmDialog(parent, "Are you sure want to delete the selected translation?", "Remove Translation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Any answer other than Yes, including closing the box, deletes nothing.
        if (answer == JOptionPane.YES_OPTION) {
            // The selection is a single interval, so min..max inclusive is exactly the selected
            // rows.
            int min = translationTable.getSelectionModel().getMinSelectionIndex();
            int max = translationTable.getSelectionModel().getMaxSelectionIndex();
            translator.removeTranslations(min, max);
        }
    }
    
    private void okButtonActionPerformed (ActionEvent evt) {
        // OK has no apply step; every change has already gone to the translator as it was made.
        closeDialog(null);
    }
    
    private void closeDialog (WindowEvent evt) {
        // Hides and then releases the window; the event argument is unused, so null is passed from
        // OK.
        setVisible(false);
        dispose();
    }
    
    /**
     * Every component is created in initComponents, and none may be used before that call.
     */
    private JPanel jPanel9;
    private JPanel jPanel8;
    private JPanel jPanel7;
    private JPanel jPanel6;
    private JPanel jPanel5;
    private JPanel jPanel4;
    private JPanel jPanel3;
    private JPanel jPanel2;
    private JButton importButton;
    private JPanel jPanel1;
    private JButton downButton;
    private JButton addButton;
    private JScrollPane jScrollPane1;
    private JLabel topLabel1;
    private JButton okButton;
    private JButton upButton;
    private JLabel topLabel;
    private JTable translationTable;
    private JButton editButton;
    private JButton removeButton;
    private JTextArea jTextArea1;
    private JButton exportButton;
    private JCheckBox enabledCheckBox;
}
