/*
 * Builds a Swing dialog, frame or step wizard from an XML layout description and exposes it to
 * Rhino JavaScript as a host object. The constructor finds the enclosing script context and reads
 * the XML, either inline or from a file next to the script. A SAX content handler then creates
 * components as elements open, tracks the current insertion container, pops it as containers
 * close, and registers every element carrying an id as a property of this object. show() sizes and
 * centres the window, applies required-field and table-filter setup, and displays it. For
 * interactive non-modal windows it then keeps the script thread in a loop that evaluates queued
 * action strings until the window closes, after which cleanup() deletes temporary files and
 * cancels the timer.
 */
package garrovo.cliscript2.scriptwindow;

import garrovo.AddressBook;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.NodeChooserField;
import garrovo.NodeChooserPanel;
import garrovo.TableSorter;
import garrovo.cliscript2.AbstractScriptContext;
import garrovo.cliscript2.CLIScriptException;
import garrovo.licensing.License;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.RootPaneContainer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Rhino host object whose private fields are filled by the nested content handler during parsing
 * and then read by show(), the js functions and cleanup(); component wrappers are attached as
 * named properties so scripts reach them by their XML id.
 */
public class ScriptWindowObject extends ScriptableObject {

    /**
     * Root window created by the dialog, window or wizard element, or by checkWindow when the
     * first component appears without one; it stays null if construction returned early, and every
     * js function below needs it to be set.
     */
    private Window window = null;
    private MainFrame mainFrame = null;
    /**
     * Sizes in pixels from the root element's width and height attributes; -1 means not given, and
     * show() then keeps that dimension from pack().
     */
    private int fixedWidth = -1, fixedHeight = -1;
    /**
     * Action command of the standard dialog button that closed the window, which defaults to its
     * text, for example "OK" or "No"; only addButton sets it, so it stays null for window and
     * wizard roots or when a dialog is closed another way.
     */
    private String buttonAction = null;
    /**
     * Script context found by walking up the parent scopes in the constructor; it supplies the
     * controller, the script runner and the scope in which action strings are evaluated.
     */
    public AbstractScriptContext cliscriptContext;
    /**
     * Created lazily by getTimer and cancelled by cleanup().
     */
    private Timer timer;
    /**
     * Maps radio group names to their ButtonGroup; created by setupButtonGroup the first time a
     * grouped radio appears.
     */
    private Hashtable buttonGroups = null;
    /**
     * Files registered through addTemporaryFile and deleted by cleanup().
     */
    private Vector temporaryFiles = null;
    /**
     * When true and the window is not modal, show() blocks and evaluates actionList until the
     * window closes; for a window root it is true only for interactive="true", and a wizard
     * defaults to true.
     */
    public boolean interactive = false;
    /**
     * Set only by the dialog element; a modal dialog blocks inside setVisible, so show() needs no
     * wait loop for it.
     */
    public boolean modal = false;
    /**
     * Script source strings that show() evaluates, in order, each time it is woken by a notify on
     * this object, clearing the list after each batch.
     */
    public Vector actionList = new Vector();
    /**
     * Alias of this that anonymous inner classes can use, where a bare this would mean the inner
     * instance; it is also the monitor for the wait/notify hand-off between show() and the close
     * listener.
     */
    private ScriptWindowObject thisScriptWindowObject = this;
    /**
     * Set to true under the monitor by the close listener thread; show()'s wait loop ends when it
     * sees it.
     */
    private boolean windowClosing = false;
    /**
     * RequiredField entries added while parsing; checkRequiredFields scans them to tint empty text
     * fields and gate the OK or Next buttons.
     */
    private Vector requiredFields = new Vector();
    /**
     * Bottom row of standard buttons, built only for a dialog whose buttons attribute is not
     * "none"; checkRequiredFields enables and disables its buttons.
     */
    private JPanel buttonPanel = null;
    /**
     * TableFilter components collected while parsing; setupTableFilters binds each to its table
     * when show() runs and then empties the list.
     */
    private Vector tableFilters = new Vector();
    /**
     * Pale tint painted behind a required text field that is empty or holds only whitespace.
     */
    private final Color requiredMissingColor = new Color(254, 242, 232);

    /**
     * Called by Rhino for new ScriptWindow(xml); an undefined or null argument leaves an object
     * with no window, as do a missing AbstractScriptContext among the parent scopes and a
     * controller without a main frame, in which case the method returns before parsing.
     */
    public void jsConstructor(Object xml) throws SAXException, IOException {

        if (xml == Context.getUndefinedValue() || xml == null) return;

        // Climbs the scope chain until the first scope that is an AbstractScriptContext, or null
        // at the top.
        Scriptable scope = getParentScope();
        while (scope != null && !(scope instanceof AbstractScriptContext))
            scope = scope.getParentScope();
        if (scope == null) return;
        cliscriptContext = (AbstractScriptContext) scope;

        mainFrame = cliscriptContext.controller.mainFrame;
        if (mainFrame == null) return;

        // Registration comes before reading the XML, so the object is registered with the script
        // runner even if opening or parsing the document throws below.
        cliscriptContext.cliscript2.addScriptWindow(this);

        // create a reader for xml document
        String xmlString = xml.toString().trim();
        Reader reader;
        // After trimming, a value starting with '<' is inline XML and anything else is a path; for
        // example "form.xml" in a script loaded from scripts/main.js opens scripts/form.xml
        // through getRelativeFile.
        if (xmlString.startsWith("<")) {
            reader = new StringReader(xmlString);
        } else {
            reader = new BufferedReader(new FileReader(getRelativeFile(xmlString)));
        }

        // create an XML factory
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // The handler matches elements by localName, which SAX fills in reliably only when the
        // parser is namespace aware.
        spf.setNamespaceAware(true);
        // do not resolve external entities
        try {
            // Turns off resolution of external general and parameter entities; a parser that does
            // not recognise either feature throws, which is ignored so parsing continues with its
            // defaults.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
        }
        // SAXException and IOException from parse propagate to the script; only
        // ParserConfigurationException is swallowed, which leaves the object without a window.
        try {
            // create an XMLReader
            XMLReader xmlReader = spf.newSAXParser().getXMLReader();
            // set up the handler for the xml parser
            xmlReader.setContentHandler(new ScriptWindowContentHandler(this));

            // parse the xml file
            InputSource source = new InputSource(reader);
            // parse calls startElement and endElement synchronously on this thread, so the whole
            // component tree exists once it returns.
            xmlReader.parse(source);

        } catch (ParserConfigurationException e) {
        }
    }


    /**
     * Name under which Rhino exposes this host class, so scripts write new ScriptWindow(...).
     */
    public String getClassName() {
        return "ScriptWindow";
    }


    /**
     * Displays the window and returns buttonAction; for a modal dialog the call returns only after
     * the dialog closes, for an interactive non-modal window only after it closes and all queued
     * actions have run, and otherwise as soon as the window is visible.
     */
    public String jsFunction_show() throws CLIScriptException {

        cliscriptContext.checkState();

        // A missing license stops show() before any listener is added or the window is sized.
        if (!License.isValid())
            throw new CLIScriptException("The ScriptWindow feature requires a valid CLI*manager license.");

        {
            window.addWindowListener(new WindowAdapter() {
                // windowClosed fires after dispose(), which DISPOSE_ON_CLOSE and the built-in
                // Close and dialog buttons all trigger; the work moves to a new thread because
                // show()'s loop holds the monitor while it evaluates actions, so taking it on the
                // event thread could freeze the UI until those scripts finish.
                public void windowClosed(WindowEvent e) {

                    // on window close, wake up from wait method to pick up action statements
                    new Thread(new Runnable() {
                        public void run() {

                            // With no wait loop running (non-interactive or modal) the cleanup
                            // happens here; otherwise the flag and notify wake show(), which runs
                            // cleanup itself after leaving its loop.
                            if (!interactive || modal) {
                                cleanup();

                            } else {
                                synchronized(thisScriptWindowObject) {
                                    windowClosing = true;
                                    thisScriptWindowObject.notify();
                                }
                            }
                        }
                    }).start();
                }
            });
        }

        // show window
        window.pack();
        // Fixed sizes override the packed size per dimension: packed 300x250 with only width="400"
        // becomes 400x250, with only height="500" becomes 300x500, and with both given becomes
        // exactly width by height.
        if (fixedWidth != -1 && fixedHeight != -1) {
            window.setSize(new Dimension(fixedWidth, fixedHeight));
        } else {
            if (fixedWidth != -1)
                window.setSize(new Dimension(fixedWidth, window.getHeight()));
            if (fixedHeight != -1)
                window.setSize(new Dimension(window.getWidth(), fixedHeight));
        }
        // Centres the window over the main frame.
        window.setLocationRelativeTo(mainFrame);

        // Sets the initial tint and button state before the user sees the window, since the caret
        // and selection listeners only fire on later changes.
        checkRequiredFields();
        // Runs here rather than during parsing because a filter names its table by id, and that
        // table may appear later in the XML than the filter.
        setupTableFilters();

        try {
            // setVisible runs on the event dispatch thread; for a modal dialog it blocks until the
            // dialog is hidden, so invokeAndWait returns only then, while for non-modal windows it
            // returns at once; any exception is ignored.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    window.setVisible(true);
                }
            });
        } catch (Exception e) {
        }

        // Only an interactive non-modal window keeps the script thread here; the monitor is
        // released inside wait() so the close listener thread can get it.
        if (interactive && !modal) {

            try {
                synchronized(thisScriptWindowObject) {
                    while (!windowClosing) {

                        thisScriptWindowObject.wait();

                        if (actionList.size() > 0) {
                            for (int i = 0; i < actionList.size(); i++) {
                                cliscriptContext.cliscript2.cx.evaluateString(
                                        cliscriptContext, actionList.get(i).toString(), "ScriptWindow Handler", 0, null);
                            }
                            // Clearing after the batch means each queued action runs exactly once.
                            actionList.removeAllElements();
                        }
                    }
                    // Still inside the synchronized block, so cleanup cannot overlap another batch
                    // of actions.
                    cleanup();
                }
            } catch (InterruptedException e) {
                // Interruption while waiting becomes a CLIScriptException carrying the same
                // message, and cleanup is not reached on this path.
                throw new CLIScriptException(e.getMessage());
            }
        }
        // For a dialog this is the pressed button's text, for example "Cancel"; for window and
        // wizard roots it is null.
        return jsFunction_getButtonAction();
    }


    /**
     * Hiding does not dispose, so windowClosed is not fired and no cleanup runs.
     */
    public void jsFunction_hide() {
        window.setVisible(false);
    }


    /**
     * Disposing fires windowClosed, which runs cleanup or ends show()'s wait loop.
     */
    public void jsFunction_dispose() {
        window.dispose();
    }


    /**
     * Wizard and checkWindow's default dialog are JDialogs at runtime, so the first branch covers
     * them; any other window type is left unchanged.
     */
    public void jsFunction_setTitle(String title) {
        if (window instanceof JDialog) {
            ((JDialog) window).setTitle(title);
        } else if (window instanceof JFrame) {
            ((JFrame) window).setTitle(title);
        }
    }


    public String jsFunction_getButtonAction() {
        return buttonAction;
    }


    /**
     * Scripts count steps from 1 while the wizard's index starts at 0, so the first step reports
     * 1; -1 means the window is not a wizard.
     */
    public int jsFunction_getCurrentStep() {
        if (window instanceof Wizard) {
            return ((Wizard) window).getCurrentStep() + 1;
        } else {
            return -1;
        }
    }


    /**
     * Converts the script's one-based step to the wizard's zero-based index: step 2 becomes
     * setStep(1).
     */
    public void jsFunction_setCurrentStep(int step) {
        if (window instanceof Wizard) {
            ((Wizard) window).setStep(step - 1);
        }
    }


    /**
     * Step must be between 1 and the number of wizard steps, or the array access throws.
     */
    public void jsFunction_setStepSkipped(int step, boolean skipped) {
        if (window instanceof Wizard) {
            ((Wizard) window).steps[step - 1].skipped = skipped;
        }
    }


    /**
     * updateNextState re-reads the flag at once, so the Next button reflects it without waiting
     * for a navigation event.
     */
    public void jsFunction_setNextAllowed(int step, boolean allowed) {
        if (window instanceof Wizard) {
            ((Wizard) window).steps[step - 1].nextAllowed = allowed;
            ((Wizard) window).updateNextState();
        }
    }


    /**
     * One timer per window, shared by all callers; cleanup() cancels it and nulls the field, so a
     * later call creates a fresh one.
     */
    public Timer getTimer() {
        if (timer == null)
            timer = new Timer();
        return timer;
    }


    public boolean isShowing() {
        return window.isShowing();
    }


    /**
     * Registered files are deleted by cleanup(), which runs when the window closes.
     */
    public void addTemporaryFile(File f) {
        if (temporaryFiles == null)
            temporaryFiles = new Vector();
        temporaryFiles.add(f);
    }


    private void runHandler(String s) {

    }


    /**
     * Absolute paths are returned unchanged; relative ones are resolved against the directory of
     * the running script file, and if that file name has no parent directory File treats the
     * result as the bare relative name.
     */
    private File getRelativeFile(String filename) {

        File f = new File(filename);

        if (f.isAbsolute())
            return f;

        return new File(new File(cliscriptContext.cliscript2.filename).getParent(), filename);
    }


    /**
     * Scans required fields until the first missing one, sets the missing flag, then applies it to
     * the wizard step or to the dialog buttons; fields after the first missing one are not
     * re-tinted in that pass.
     */
    private void checkRequiredFields() {

        boolean missing = false;
        for (int i = 0; !missing && i < requiredFields.size(); i++) {

            RequiredField rf = (RequiredField) requiredFields.get(i);

            // In a wizard only the fields recorded for the current step count, comparing their
            // stored step with the zero-based current step plus one; outside a wizard every field
            // counts.
            if (!(window instanceof Wizard) || (rf.step == ((Wizard) window).getCurrentStep() + 1)) {
                if (rf.comp instanceof JTextComponent) {
                    JTextComponent text = (JTextComponent) rf.comp;
                    // Empty and whitespace-only both count as missing: "  " has document length 2
                    // but trims to length 0.
                    missing = text.getDocument().getLength() == 0 || text.getText().trim().length() == 0;
                    if (missing) {
                        text.setBackground(requiredMissingColor);
                    } else {
                        text.setBackground(Color.WHITE);
                    }
                } else if (rf.comp instanceof NodeChooserPanel) {
                    // A device chooser panel is missing when nothing is selected; it is not
                    // tinted.
                    missing = ((NodeChooserPanel) rf.comp).getSelectedNodeCount() == 0;
                }
            }
        }

        // A wizard stores the flag on its current step and lets updateNextState decide the Next
        // button; a dialog instead enables or disables its standard buttons directly.
        if (window instanceof Wizard) {
            Wizard wizard = (Wizard) window;
            wizard.steps[wizard.getCurrentStep()].missingRequiredFields = missing;
            wizard.updateNextState();

        } else if (buttonPanel != null) {

            // Every standard button except Cancel is disabled while a field is missing, so the
            // user can still back out; non-button children would fail the cast and are skipped.
            for (int i = 0; i < buttonPanel.getComponentCount(); i++) {
                try {
                    JButton button = (JButton) buttonPanel.getComponent(i);
                    if (button.getText() != "Cancel")
                        ((JButton) buttonPanel.getComponent(i)).setEnabled(!missing);
                } catch (ClassCastException e) {
                }
            }
        }
    }

    /**
     * Pairs a required component with the wizard step count at the moment it was parsed (0 outside
     * a wizard), which checkRequiredFields compares with the one-based current step.
     */
    private class RequiredField {
        public int step;
        public JComponent comp;

        public RequiredField(int step, JComponent comp) {
            this.step = step;
            this.comp = comp;
        }
    }


    /**
     * Binds each collected filter to its table: the id is looked up as a property of this object,
     * the JTable is unwrapped from its TableObject, and the ScriptTableModel is taken from behind
     * the TableSorter.
     */
    private void setupTableFilters() {
        Vector models = new Vector();
        for (int i = 0; i < tableFilters.size(); i++) {
            TableFilter tableFilter = (TableFilter) tableFilters.get(i);
            // Filters missing a table id or a field name are skipped, and any failure in the
            // lookup chain, such as an id that names no table, silently drops that one filter.
            if (tableFilter.tableId != null && tableFilter.tableField != null) {
                try {
                    TableObject tableObject = (TableObject) ScriptableObject.getProperty(this, tableFilter.tableId);
                    tableFilter.table = (JTable) tableObject.field;
                    tableFilter.tableModel = (ScriptTableModel) ((TableSorter) tableFilter.table.getModel()).getTableModel();
                    // The model maps the filter's field name to its column index before the filter
                    // is attached.
                    tableFilter.col = tableFilter.tableModel.getColumnForField(tableFilter.tableField);
                    tableFilter.tableModel.addFilter(tableFilter);
                    models.add(tableFilter.tableModel);
                } catch (Exception e) {
                }
            }
        }
        // Clearing the list makes a second show() bind nothing again; each model is then refreshed
        // once per filter attached to it, so a model with two filters is refreshed twice.
        tableFilters.removeAllElements();
        for (int i = 0; i < models.size(); i++) {
            ((ScriptTableModel) models.get(i)).updateTableFilterValues();
        }
    }

    /**
     * Nulling both fields after the work means a second call does nothing, and lets getTimer
     * create a new timer afterwards.
     */
    public void cleanup() {

        // delete any temporary files that have been previously been marked for deletion
        if (temporaryFiles != null) {
            for (int i = 0; i < temporaryFiles.size(); i++) {
                try {
                    ((File) temporaryFiles.get(i)).delete();
                } catch (Exception e) {
                }
            }
            temporaryFiles = null;
        }

        // stop timer, if applicable
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Lets the user copy the controller's first log file to a chosen text file, remembering the
     * last directory across sessions.
     */
    private void saveCurrentLogAs() {

        JFileChooser chooser = new JFileChooser();
        // Turning off the accept-all filter leaves only .txt files and directories visible in the
        // chooser.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileFilter() {
            public boolean accept(File f) {
                String fileName = f.getName();
                return (fileName.toLowerCase().endsWith(".txt") || f.isDirectory());
            }

            public String getDescription() {
                return "Text Files (*.txt)";
            }
        });
        chooser.setDialogTitle("Save Log As...");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setSelectedFile(null);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);

        // The last save directory is stored in the application preferences under
        // "logviewersavepath" and used as the chooser's start directory when present.
        Preferences prefs = MainOptions.prefsNode;
        String logviewersavepath = prefs.get("logviewersavepath", null);
        if (logviewersavepath != null) {
            chooser.setCurrentDirectory(new File(logviewersavepath));
        }

        int returnVal = chooser.showDialog(mainFrame, "Save");

        if (returnVal == JFileChooser.APPROVE_OPTION) {

            String filename = chooser.getSelectedFile().getPath();
            String savedirectory = chooser.getSelectedFile().getParent();
            // The directory is remembered as soon as the user approves, even if the overwrite
            // prompt then cancels the save.
            prefs.put("logviewersavepath", savedirectory);

            // A name without a .txt ending, in any case, gets one appended: "run1" becomes
            // "run1.txt", while "RUN1.TXT" is kept.
            if (!filename.toLowerCase().endsWith(".txt")) {
                filename += ".txt";
            }

            // if file exists, confirm overwrite
            File f = new File(filename);
            // Answering anything but Yes to the replace prompt, including closing it, abandons the
            // save.
            if (f.exists() && (javax.swing.JOptionPane.showConfirmDialog(mainFrame,
                    "The file already exists.  Do you want to replace it?\n" + f.getAbsolutePath(),
                    "File Exists", javax.swing.JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE) != javax.swing.JOptionPane.YES_OPTION)) {
                return;
            }

            try {
                BufferedReader br = new BufferedReader(new FileReader(cliscriptContext.controller.logfile[0]));
                PrintWriter pw = new PrintWriter(new FileWriter(f));
                String line;
                // Copies line by line, so each line ends with the platform line separator whatever
                // the source used.
                while ((line = br.readLine()) != null) {
                    pw.println(line);
                }
                pw.flush();
                pw.close();
                br.close();
            } catch (IOException e) {
                // Read or write failures are shown in an error dialog instead of reaching the
                // script; the streams are closed only on the success path.
                JOptionPane.showMessageDialog(mainFrame, e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * SAX handler that builds the Swing tree while the document is parsed, writing into the
     * enclosing object's fields; parent acts as a stack top, pushed by containers in startElement
     * and popped with getParent() in endElement.
     */
    private class ScriptWindowContentHandler extends XMLFilterImpl {


        /**
         * Scratch holder for the attribute being examined; each lookup overwrites it.
         */
        private String attrValue;
        /**
         * Container that the next component or container is added to.
         */
        private Container parent;
        /**
         * Label and field columns of the form currently open; non-null only between a form's start
         * and end tags, and parent equal to formright means items go into that form.
         */
        private JPanel formleft = null, formright = null;
        /**
         * Select box whose nested item elements are being read; cleared at its end tag so stray
         * items elsewhere are ignored.
         */
        private JComboBox selectbox = null;
        /**
         * Table and model whose nested column elements are being read; both are cleared at the
         * table's end tag.
         */
        private JTable table = null;
        private ScriptTableModel tableModel = null;
        private ScriptWindowObject scriptWindowObject;
        private String defaultWindowTitle = "CLI*script Window";

        public ScriptWindowContentHandler(ScriptWindowObject scriptWindowObject) {
            this.scriptWindowObject = scriptWindowObject;
        }


        /**
         * Dispatches on the element's local name, ignoring case; unknown names are ignored. Root
         * elements create the window, and the other elements go through addContainer or
         * addComponent, which create a default dialog first when no root element came before.
         */
        public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {

            if (localName.equalsIgnoreCase("dialog")) {

                // A dialog is both modal and interactive, so show() blocks in setVisible and the
                // close listener runs cleanup.
                interactive = modal = true;
                window = new JDialog(mainFrame, true);
                ((JDialog) window).setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                // Content goes into a padded BorderLayout panel that becomes the first parent; the
                // standard buttons go in the content pane's south region below it.
                JPanel panel = new JPanel(new BorderLayout(10, 10));
                panel.setBorder(new EmptyBorder(10, 10, 10, 10));
                ((JDialog) window).getContentPane().add(panel, BorderLayout.CENTER);
                parent = panel;

                String buttons = null;

                if ((attrValue = attributes.getValue("title")) != null) {
                    ((JDialog) window).setTitle(attrValue);
                } else {
                    ((JDialog) window).setTitle(defaultWindowTitle);
                }
                if ((attrValue = attributes.getValue("resizable")) != null) {
                    ((JDialog) window).setResizable(attrValue.equalsIgnoreCase("true"));
                }
                if ((attrValue = attributes.getValue("width")) != null) {
                    try {
                        fixedWidth = Integer.parseInt(attrValue);
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("height")) != null) {
                    try {
                        fixedHeight = Integer.parseInt(attrValue);
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("buttons")) != null) {
                    buttons = attrValue;
                }

                // setup buttons
                if (buttons == null || !buttons.equalsIgnoreCase("none")) {
                    // buttons absent or "ok" gives OK, "okcancel" gives OK and Cancel, "yesno"
                    // gives Yes and No, "yesnocancel" gives all three, "none" gives no button row,
                    // and any other value gives an empty row.
                    buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
                    buttonPanel.setBorder(new EmptyBorder(0, 10, 10, 10));
                    ((JDialog) window).getContentPane().add(buttonPanel, BorderLayout.SOUTH);

                    if (buttons == null || buttons.equalsIgnoreCase("ok")) {
                        addButton(buttonPanel, "OK");

                    } else if (buttons.equalsIgnoreCase("okcancel")) {
                        addButton(buttonPanel, "OK");
                        addButton(buttonPanel, "Cancel");
                    } else if (buttons.equalsIgnoreCase("yesno")) {
                        addButton(buttonPanel, "Yes");
                        addButton(buttonPanel, "No");
                    } else if (buttons.equalsIgnoreCase("yesnocancel")) {
                        addButton(buttonPanel, "Yes");
                        addButton(buttonPanel, "No");
                        addButton(buttonPanel, "Cancel");
                    }
                    // The first button becomes the default, so Enter presses it; an empty row gets
                    // no default button.
                    if (buttonPanel.getComponentCount() > 0)
                        ((JDialog) window).getRootPane().setDefaultButton((JButton) buttonPanel.getComponent(0));
                }


            } else if (localName.equalsIgnoreCase("window")) {

                // use a dialog unless alwaysontop is explicitly set to something other than true
                if ((attrValue = attributes.getValue("alwaysontop")) != null && !attrValue.equalsIgnoreCase("true")) {

                    // A JFrame has no owner, unlike the dialog branch, whose JDialog is owned by
                    // the main frame and so stays above it.
                    window = new JFrame();

                    if ((attrValue = attributes.getValue("title")) != null) {
                        ((JFrame) window).setTitle(attrValue);
                    } else {
                        ((JFrame) window).setTitle(defaultWindowTitle);
                    }
                    if ((attrValue = attributes.getValue("resizable")) != null) {
                        ((JFrame) window).setResizable(attrValue.equalsIgnoreCase("true"));
                    }
                    ((JFrame) window).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

                } else {

                    window = new JDialog(mainFrame, false);

                    if ((attrValue = attributes.getValue("title")) != null) {
                        ((JDialog) window).setTitle(attrValue);
                    } else {
                        ((JDialog) window).setTitle(defaultWindowTitle);
                    }
                    if ((attrValue = attributes.getValue("resizable")) != null) {
                        ((JDialog) window).setResizable(attrValue.equalsIgnoreCase("true"));
                    }
                    ((JDialog) window).setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                }

                // Only the exact lowercase "true" turns this on, unlike the other boolean
                // attributes here, which ignore case.
                interactive = (attrValue = attributes.getValue("interactive")) != null && attrValue.equals("true");

                JPanel panel = new JPanel(new BorderLayout(10, 10));
                panel.setBorder(new EmptyBorder(10, 10, 10, 10));
                ((RootPaneContainer) window).getContentPane().add(panel, BorderLayout.CENTER);
                parent = panel;

                if ((attrValue = attributes.getValue("width")) != null) {
                    try {
                        fixedWidth = Integer.parseInt(attrValue);
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("height")) != null) {
                    try {
                        fixedHeight = Integer.parseInt(attrValue);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if (localName.equalsIgnoreCase("wizard")) {
                window = new Wizard(mainFrame);

                if ((attrValue = attributes.getValue("title")) != null) {
                    ((JDialog) window).setTitle(attrValue);
                } else {
                    ((JDialog) window).setTitle(defaultWindowTitle);
                }

                if ((attrValue = attributes.getValue("resizable")) != null) {
                    ((JDialog) window).setResizable(attrValue.equalsIgnoreCase("true"));
                }
                ((JDialog) window).setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                // wizard is interactive unless the attribute is set to something other than true
                interactive = (attrValue = attributes.getValue("interactive")) == null || attrValue.equals("true");

                // Steps are added straight into the wizard's right panel, which addContainer and
                // addComponent treat as the card stack of steps.
                parent = ((Wizard) window).getRightPanel();

                if ((attrValue = attributes.getValue("width")) != null) {
                    try {
                        fixedWidth = Integer.parseInt(attrValue);
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("height")) != null) {
                    try {
                        fixedHeight = Integer.parseInt(attrValue);
                    } catch (NumberFormatException e) {
                    }
                }
                // Slot numbers follow the attribute names: back is 0, next is 1, finish is 2 and
                // close is 3.
                if ((attrValue = attributes.getValue("next")) != null) {
                    ((Wizard) window).addHandler(1, new ScriptWindowHandler(thisScriptWindowObject, attrValue));
                }
                if ((attrValue = attributes.getValue("back")) != null) {
                    ((Wizard) window).addHandler(0, new ScriptWindowHandler(thisScriptWindowObject, attrValue));
                }
                if ((attrValue = attributes.getValue("finish")) != null) {
                    ((Wizard) window).addHandler(2, new ScriptWindowHandler(thisScriptWindowObject, attrValue));
                }
                if ((attrValue = attributes.getValue("close")) != null) {
                    ((Wizard) window).addHandler(3, new ScriptWindowHandler(thisScriptWindowObject, attrValue));
                }

                // Re-checks required fields after Next and Back, registered after any script
                // handler for those slots, so the step just shown gets its own tint and Next
                // state.
                Runnable requiredHandler = new Runnable() {
                    public void run() {
                        checkRequiredFields();
                    }
                };
                ((Wizard) window).addHandler(1, requiredHandler);
                ((Wizard) window).addHandler(0, requiredHandler);

            } else if (localName.equalsIgnoreCase("grid")) {

                // Defaults of one row and zero columns give a single row with as many columns as
                // children; rows="0" cols="2" instead gives two columns and as many rows as
                // needed. Values that do not parse keep the defaults.
                int rows = 1, cols = 0, hgap = 2, vgap = 2;
                if ((attrValue = attributes.getValue("rows")) != null) {
                    try {
                        rows = Integer.parseInt(attrValue);
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("cols")) != null) {
                    try {
                        cols = Integer.parseInt(attrValue);
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("hgap")) != null) {
                    try {
                        hgap = Integer.parseInt(attrValue);
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("vgap")) != null) {
                    try {
                        vgap = Integer.parseInt(attrValue);
                    } catch (NumberFormatException e) {
                    }
                }

                addContainer(new GridLayout(rows, cols, hgap, vgap), attributes);

                // addContainer has already made the new panel the parent, so the id is bound to
                // the grid itself rather than its surroundings.
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new ContainerObject((JPanel) parent));
                }

            } else if (localName.equalsIgnoreCase("box")) {

                int hgap = 2, vgap = 2;
                if ((attrValue = attributes.getValue("hgap")) != null) {
                    try {
                        hgap = Integer.parseInt(attrValue);
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("vgap")) != null) {
                    try {
                        vgap = Integer.parseInt(attrValue);
                    } catch (NumberFormatException e) {
                    }
                }

                addContainer(new BorderLayout(hgap, vgap), attributes);

                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new ContainerObject((JPanel) parent));
                }

            } else if (localName.equalsIgnoreCase("hbox")) {

                // BoxLayout needs the panel it lays out, so the panel is created without a layout
                // and given one once it exists.
                addContainer(null, attributes);
                parent.setLayout(new BoxLayout(parent, BoxLayout.X_AXIS));

                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new ContainerObject((JPanel) parent));
                }

            } else if (localName.equalsIgnoreCase("vbox")) {

                addContainer(null, attributes);
                parent.setLayout(new BoxLayout(parent, BoxLayout.Y_AXIS));

                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new ContainerObject((JPanel) parent));
                }

            } else if (localName.equalsIgnoreCase("flow")) {

                // Defaults to centred rows with a 5 pixel horizontal and no vertical gap; align
                // accepts only "left" or "right", and any other value keeps centre.
                int hgap = 5, vgap = 0, align = FlowLayout.CENTER;
                if ((attrValue = attributes.getValue("hgap")) != null) {
                    try {
                        hgap = Integer.parseInt(attrValue);
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("vgap")) != null) {
                    try {
                        vgap = Integer.parseInt(attrValue);
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("align")) != null) {
                    if (attrValue.equalsIgnoreCase("left")) {
                        align = FlowLayout.LEFT;
                    } else if (attrValue.equalsIgnoreCase("right")) {
                        align = FlowLayout.RIGHT;
                    }
                }

                addContainer(new FlowLayout(align, hgap, vgap), attributes);

                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new ContainerObject((JPanel) parent));
                }

            } else if (localName.equalsIgnoreCase("cardstack")) {

                addContainer(null, attributes);
                // Children then go through the CardLayout branch of addContainer, where each card
                // is keyed by its id or label, so a script can switch cards by those names.
                parent.setLayout(new CardLayout());
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new CardStackObject((JPanel) parent));
                }

            } else if (localName.equalsIgnoreCase("tabpane")) {

                // The tab pane is added as a component rather than through addContainer, so it
                // must make sure a window exists itself.
                checkWindow();

                JTabbedPane tabpane = new JTabbedPane();
                addComponent(tabpane, attributes);
                setupField(tabpane, attributes);

                // The tab pane becomes the parent; children added without a constraint get their
                // name, taken from their id or label, as the tab title.
                parent = tabpane;
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new ContainerObject((JComponent) parent));
                }
                // Only top, bottom, left and right, in any case, change the placement; any other
                // value leaves the default.
                if ((attrValue = attributes.getValue("tabPlacement")) != null) {
                    int placement = -1;
                    if (attrValue.equalsIgnoreCase("top")) {
                        placement = JTabbedPane.TOP;
                    } else if (attrValue.equalsIgnoreCase("bottom")) {
                        placement = JTabbedPane.BOTTOM;
                    } else if (attrValue.equalsIgnoreCase("left")) {
                        placement = JTabbedPane.LEFT;
                    } else if (attrValue.equalsIgnoreCase("right")) {
                        placement = JTabbedPane.RIGHT;
                    }
                    if (placement != -1) {
                        tabpane.setTabPlacement(placement);
                    }
                }

            } else if (localName.equalsIgnoreCase("form")) {

                // A form is a BorderLayout panel with a label column on the west and a field
                // column in the centre; its end tag lays out both columns as grids.
                addContainer(new BorderLayout(5, 5), attributes);
                formleft = new JPanel();
                formright = new JPanel();
                formleft.setOpaque(false);
                formright.setOpaque(false);
                parent.add(formleft, BorderLayout.WEST);
                parent.add(formright, BorderLayout.CENTER);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new ContainerObject((JPanel) parent));
                }
                // Items inside the form now go into the field column, and each one adds its label,
                // or an empty placeholder, to the label column so rows line up.
                parent = formright;

            } else if (localName.equalsIgnoreCase("label")) {

                JLabel label = new JLabel();
                addComponent(label, attributes);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new LabelObject(label));
                }
                if ((attrValue = attributes.getValue("text")) != null) {
                    // Wrapping in html tags makes the label render markup and wrap long text.
                    label.setText("<html>" + attrValue + "</html>");
                }
                if ((attrValue = attributes.getValue("halign")) != null) {
                    label.setHorizontalAlignment(parseHorizontalAlign(attrValue));
                }
                if ((attrValue = attributes.getValue("icon")) != null) {
                    // Icon paths are resolved like the XML path, relative to the script's
                    // directory unless absolute.
                    label.setIcon(new ImageIcon(getRelativeFile(attrValue).getAbsolutePath()));
                }
                setupField(label, attributes);

            } else if (localName.equalsIgnoreCase("textfield")) {

                JTextField field = new JTextField();
                addComponent(field, attributes);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new TextObject(field));
                }
                if ((attrValue = attributes.getValue("text")) != null) {
                    field.setText(attrValue);
                }
                // A read-only text field is also made unfocusable, so tabbing skips it.
                if ((attrValue = attributes.getValue("editable")) != null) {
                    field.setEditable(attrValue.equalsIgnoreCase("true"));
                    field.setFocusable(attrValue.equalsIgnoreCase("true"));
                }
                if ((attrValue = attributes.getValue("halign")) != null) {
                    field.setHorizontalAlignment(parseHorizontalAlign(attrValue));
                }
                if ((attrValue = attributes.getValue("required")) != null && attrValue.equalsIgnoreCase("true")) {
                    addRequiredField(field);
                }
                setupField(field, attributes);

            } else if (localName.equalsIgnoreCase("passwordfield")) {

                JPasswordField field = new JPasswordField();
                addComponent(field, attributes);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new TextObject(field));
                }
                if ((attrValue = attributes.getValue("text")) != null) {
                    field.setText(attrValue);
                }
                // Unlike the text field, a read-only password field stays focusable.
                if ((attrValue = attributes.getValue("editable")) != null) {
                    field.setEditable(attrValue.equalsIgnoreCase("true"));
                }
                if ((attrValue = attributes.getValue("required")) != null && attrValue.equalsIgnoreCase("true")) {
                    addRequiredField(field);
                }
                setupField(field, attributes);

            } else if (localName.equalsIgnoreCase("filechooserfield")) {

                // Its id, text, editable and required attributes act on the inner text component,
                // and change fires on caret movement in it.
                FileChooserField field = new FileChooserField(cliscriptContext);
                addComponent(field, attributes);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new FileChooserFieldObject(field));
                }
                if ((attrValue = attributes.getValue("text")) != null) {
                    field.setText(attrValue);
                }
                if ((attrValue = attributes.getValue("buttonText")) != null) {
                    field.setButtonText(attrValue);
                }
                if ((attrValue = attributes.getValue("editable")) != null) {
                    field.setEnabled(attrValue.equalsIgnoreCase("true"));
                }
                if ((attrValue = attributes.getValue("directory")) != null) {
                    field.setDefaultDirectory(attrValue);
                }
                if ((attrValue = attributes.getValue("required")) != null && attrValue.equalsIgnoreCase("true")) {
                    // The requirement is checked on the inner text field, the part the user types
                    // into.
                    addRequiredField(field.getTextFieldComponent());
                }
                if ((attrValue = attributes.getValue("chooserMode")) != null) {
                    field.setChooserMode(attrValue);
                }
                if ((attrValue = attributes.getValue("filter")) != null) {
                    field.ext = attrValue;
                }
                if ((attrValue = attributes.getValue("filterLabel")) != null) {
                    field.extLabel = attrValue;
                }
                if ((attrValue = attributes.getValue("change")) != null) {
                    field.addCaretListener(new ScriptWindowHandler(thisScriptWindowObject, attrValue));
                }
                setupField(field, attributes);

            } else if (localName.equalsIgnoreCase("textarea")) {

                // Word-wrapping text area that is always added inside a scroll pane, because the
                // flag is still true at the addComponent call.
                JTextArea field = new JTextArea();
                field.setLineWrap(true);
                field.setWrapStyleWord(true);
                boolean scrollable = true;

                addComponent(field, attributes, scrollable);

                if ((attrValue = attributes.getValue("text")) != null) {
                    field.setText(attrValue);
                }
                if ((attrValue = attributes.getValue("editable")) != null) {
                    field.setEditable(attrValue.equalsIgnoreCase("true"));
                    // Any editable value, true or false, also forces a white background.
                    field.setBackground(Color.white);
                }
                if ((attrValue = attributes.getValue("rows")) != null) {
                    try {
                        field.setRows(Integer.parseInt(attrValue));
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("scrollable")) != null) {
                    scrollable = attrValue.equalsIgnoreCase("true");
                }
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new TextObject(field));
                }
                if ((attrValue = attributes.getValue("required")) != null && attrValue.equalsIgnoreCase("true")) {
                    addRequiredField(field);
                }
                setupField(field, attributes);

            } else if (localName.equalsIgnoreCase("timerfield")) {

                // The type attribute is passed through and may be null when absent.
                TimerField field = new TimerField(scriptWindowObject, cliscriptContext.cliscript2, attributes.getValue("type"));
                field.setEditable(false);
                field.setFocusable(false);
                addComponent(field, attributes);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new TimerFieldObject(field));
                }
                setupField(field, attributes);

            } else if (localName.equalsIgnoreCase("statusfield")) {

                StatusField field = new StatusField(cliscriptContext.cliscript2);
                field.setEditable(false);
                field.setFocusable(false);
                addComponent(field, attributes);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new TextObject(field));
                }
                if ((attrValue = attributes.getValue("runningColor")) != null) {
                    field.setRunningColor(attrValue);
                }
                if ((attrValue = attributes.getValue("stoppedColor")) != null) {
                    field.setStoppedColor(attrValue);
                }
                setupField(field, attributes);

            } else if (localName.equalsIgnoreCase("resultpanel")) {

                // setupField runs before the id is bound here, which makes no difference since
                // neither step reads the other.
                ScriptResultPanel field = new ScriptResultPanel(scriptWindowObject);
                addComponent(field, attributes);
                setupField(field, attributes);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new ScriptResultPanelObject(field));
                }

            } else if (localName.equalsIgnoreCase("checkbox")) {

                JCheckBox field = new JCheckBox();
                // Clicking does not take keyboard focus away from the current component.
                field.setRequestFocusEnabled(false);
                addComponent(field, attributes);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new ButtonObject(field));
                }
                if ((attrValue = attributes.getValue("text")) != null) {
                    field.setText(attrValue);
                }
                if ((attrValue = attributes.getValue("selected")) != null) {
                    field.setSelected(attrValue.equalsIgnoreCase("true"));
                }
                if ((attrValue = attributes.getValue("enabled")) != null) {
                    field.setEnabled(attrValue.equalsIgnoreCase("true"));
                }
                if ((attrValue = attributes.getValue("change")) != null) {
                    field.addActionListener(new ScriptWindowHandler(thisScriptWindowObject, attrValue));
                }
                if ((attrValue = attributes.getValue("visible")) != null) {
                    field.setVisible(attrValue.equalsIgnoreCase("true"));
                }
                setupField(field, attributes);

            } else if (localName.equalsIgnoreCase("radio")) {

                JRadioButton field = new JRadioButton();
                field.setRequestFocusEnabled(false);
                addComponent(field, attributes);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new ButtonObject(field));
                }
                if ((attrValue = attributes.getValue("text")) != null) {
                    field.setText(attrValue);
                }
                if ((attrValue = attributes.getValue("selected")) != null) {
                    field.setSelected(attrValue.equalsIgnoreCase("true"));
                }
                if ((attrValue = attributes.getValue("enabled")) != null) {
                    field.setEnabled(attrValue.equalsIgnoreCase("true"));
                }
                // The first radio parsed for a group name creates the group and is selected;
                // ButtonGroup then keeps at most one button of the group selected.
                if ((attrValue = attributes.getValue("group")) != null) {
                    if (!setupButtonGroup(attrValue, field)) {
                        field.setSelected(true);
                    }
                } else {
                    // A radio with no group is always selected, whatever its selected attribute
                    // said.
                    field.setSelected(true);
                }
                if ((attrValue = attributes.getValue("change")) != null) {
                    field.addActionListener(new ScriptWindowHandler(thisScriptWindowObject, attrValue));
                }
                if ((attrValue = attributes.getValue("visible")) != null) {
                    field.setVisible(attrValue.equalsIgnoreCase("true"));
                }
                setupField(field, attributes);

            } else if (localName.equalsIgnoreCase("selectbox")) {

                // Kept in a field so nested item elements know which box to fill; the end tag
                // clears it.
                selectbox = new JComboBox();
                addComponent(selectbox, attributes);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new SelectBoxObject(selectbox));
                }
                if ((attrValue = attributes.getValue("enabled")) != null) {
                    selectbox.setEnabled(attrValue.equalsIgnoreCase("true"));
                }
                if ((attrValue = attributes.getValue("change")) != null) {
                    selectbox.addActionListener(new ScriptWindowHandler(thisScriptWindowObject, attrValue));
                }
                setupField(selectbox, attributes);

            } else if (localName.equalsIgnoreCase("item") && selectbox != null) {

                String value = attributes.getValue("value");
                String text = attributes.getValue("text");

                // text and value stand in for each other: value="x" alone gives text "x", and an
                // item with neither attribute is skipped.
                if (text == null) {
                    text = value;
                }
                if (value == null) {
                    value = text;
                }
                if (value != null) {
                    selectbox.addItem(new SelectBoxObject.SelectBoxItem(text, value));
                }

            } else if (localName.equalsIgnoreCase("button")) {

                JButton field = null;
                String text = attributes.getValue("text");
                String type = attributes.getValue("type");
                // type="close" hides and disposes the window, which fires windowClosed;
                // type="savelog" opens the log save dialog; any other type is a plain button whose
                // text defaults to empty.
                if (type != null && type.equalsIgnoreCase("close")) {
                    field = new JButton((text != null) ? text : "Close");
                    field.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            window.setVisible(false);
                            window.dispose();
                        }
                    });
                } else if (type != null && type.equalsIgnoreCase("savelog")) {
                    field = new JButton((text != null) ? text : "Save Log");
                    field.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            saveCurrentLogAs();
                        }
                    });
                } else {
                    field = new JButton((text != null) ? text : "");
                }
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new ButtonObject(field));
                }
                if ((attrValue = attributes.getValue("icon")) != null) {
                    field.setIcon(new ImageIcon(getRelativeFile(attrValue).getAbsolutePath()));
                }
                // A script action is added in addition to any built-in close or save behaviour,
                // not instead of it.
                if ((attrValue = attributes.getValue("action")) != null) {
                    field.addActionListener(new ScriptWindowHandler(thisScriptWindowObject, attrValue));
                }
                addComponent(field, attributes);

            } else if (localName.equalsIgnoreCase("table")) {

                tableModel = new ScriptTableModel();
                table = new ScriptWindowTable();

                // The ScriptTableModel sits behind a TableSorter, which setupTableFilters unwraps
                // later; sorting is on unless sortable is given as something other than "true".
                TableSorter sortedConnectTableModel = new TableSorter(tableModel, table.getTableHeader(),
                        (((attrValue = attributes.getValue("sortable")) == null) || attrValue.equalsIgnoreCase("true")));

                table.setModel(sortedConnectTableModel);
                // Columns cannot be dragged into a new order.
                table.getTableHeader().setReorderingAllowed(false);

                // Tables always go inside a scroll pane, so setupField sizes the scroll pane
                // rather than the table.
                addComponent(table, attributes, true);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new TableObject(table, tableModel));
                }
                // Without the attribute the table allows one row at a time; "multiple" allows
                // several ranges, and any other value leaves JTable's own default mode.
                if ((attrValue = attributes.getValue("selectionMode")) != null) {
                    if (attrValue.equalsIgnoreCase("multiple")) {
                        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    }
                } else {
                    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                }
                if ((attrValue = attributes.getValue("selectionChanged")) != null) {
                    table.getSelectionModel().addListSelectionListener(
                            new ScriptWindowHandler(thisScriptWindowObject, attrValue));
                }
                if ((attrValue = attributes.getValue("cellSelection")) != null) {
                    table.setCellSelectionEnabled(attrValue.equalsIgnoreCase("true"));
                }
                // Unknown values and a missing attribute both give the subsequent-columns resize
                // mode.
                if ((attrValue = attributes.getValue("resizeMode")) != null) {
                    if (attrValue.equalsIgnoreCase("off")) {
                        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                    } else if (attrValue.equalsIgnoreCase("all")) {
                        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                    } else if (attrValue.equalsIgnoreCase("subsequent")) {
                        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
                    } else if (attrValue.equalsIgnoreCase("next")) {
                        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
                    } else if (attrValue.equalsIgnoreCase("last")) {
                        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
                    } else {
                        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
                    }
                } else {
                    table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
                }
                setupField(table, attributes);

            } else if (localName.equalsIgnoreCase("column") && tableModel != null) {

                // Columns join the table currently open; prepareColumns applies them to the table
                // at its end tag.
                String heading = attributes.getValue("heading");
                String field = attributes.getValue("field");
                if ((attrValue = attributes.getValue("width")) == null) {
                    tableModel.addColumn(heading, field);
                } else {
                    tableModel.addColumn(heading, field, Integer.parseInt(attrValue));
                }

            } else if (localName.equalsIgnoreCase("tablefilter")) {

                // Any exception while creating or adding the filter drops the element silently; on
                // success it is queued for binding when show() runs.
                try {
                    TableFilter field = new TableFilter(attributes.getValue("table"),
                            attributes.getValue("field"),
                            attributes.getValue("type"),
                            attributes.getValue("maxItems"));
                    addComponent(field, attributes);
                    if ((attrValue = attributes.getValue("id")) != null) {
                        ScriptableObject.putProperty(scriptWindowObject, attrValue, new TableFilterObject(field));
                    }
                    if ((attrValue = attributes.getValue("caseSensitive")) != null) {
                        field.caseSensitive = attrValue.equalsIgnoreCase("true");
                    }
                    setupField(field, attributes);
                    tableFilters.add(field);

                } catch (Exception e) {
                }

            } else if (localName.equalsIgnoreCase("addressbookfield")) {

                // Fills the box with address book names in alphabetical order and selects the
                // entry whose name equals the default book's name; if none matches, the box keeps
                // its first entry selected.
                JComboBox field = new JComboBox();
                AddressBook[] books = MainOptions.getInstance().getAlphaSortedBooks();
                String defaultBookName = (MainOptions.getInstance().defaultBook != null) ? MainOptions.getInstance().defaultBook.toString() : "";
                for (int i = 0; i < books.length; i++) {
                    field.addItem(new SelectBoxObject.SelectBoxItem(books[i].toString()));
                    if (books[i].toString().equals(defaultBookName)) {
                        field.setSelectedIndex(i);
                    }
                }

                addComponent(field, attributes);

                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new SelectBoxObject(field));
                }
                if ((attrValue = attributes.getValue("enabled")) != null) {
                    field.setEnabled(attrValue.equalsIgnoreCase("true"));
                }
                setupField(field, attributes);

            } else if (localName.equalsIgnoreCase("devicechooser")) {

                NodeChooserPanel field = new NodeChooserPanel(mainFrame);
                addComponent(field, attributes);
                setupField(field, attributes);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new DeviceChooserObject(field));
                }
                if ((attrValue = attributes.getValue("multiple")) != null) {
                    field.setMultipleSelectionAllowed(attrValue.equalsIgnoreCase("true"));
                }
                // The panel counts as missing while it has no selection, rechecked on each
                // selection change.
                if ((attrValue = attributes.getValue("required")) != null && attrValue.equalsIgnoreCase("true")) {
                    addRequiredField(field);
                }

            } else if (localName.equalsIgnoreCase("devicechooserfield")) {

                // Receives the window current at this moment, which is null when this is the first
                // element and no root element came before it.
                NodeChooserField field = new NodeChooserField(window, mainFrame);
                addComponent(field, attributes);
                setupField(field, attributes);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new DeviceChooserFieldObject(field));
                }
                if ((attrValue = attributes.getValue("multiple")) != null) {
                    field.setMultipleSelectionAllowed(attrValue.equalsIgnoreCase("true"));
                }
                // The requirement is tracked on the field's text component, through its caret
                // events.
                if ((attrValue = attributes.getValue("required")) != null && attrValue.equalsIgnoreCase("true")) {
                    addRequiredField(field.getTextField());
                }
                if ((attrValue = attributes.getValue("buttonLabel")) != null) {
                    field.setButtonLabel(attrValue);
                }
                if ((attrValue = attributes.getValue("change")) != null) {
                    field.addCaretListener(new ScriptWindowHandler(thisScriptWindowObject, attrValue));
                }

            } else if (localName.equalsIgnoreCase("progressbar")) {

                JProgressBar field = new JProgressBar();
                addComponent(field, attributes);
                setupField(field, attributes);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new ProgressBarObject(field));
                }
                // Maximum comes before value so the value is not clamped by the default maximum of
                // 100: max="500" value="250" gives 250, while the reverse order would clamp 250 to
                // 100.
                if ((attrValue = attributes.getValue("max")) != null) {
                    try {
                        field.setMaximum(Integer.parseInt(attrValue));
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("value")) != null) {
                    try {
                        field.setValue(Integer.parseInt(attrValue));
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("indeterminate")) != null) {
                    field.setIndeterminate(attrValue.equalsIgnoreCase("true"));
                }
                if ((attrValue = attributes.getValue("text")) != null) {
                    field.setString(attrValue);
                }
                if ((attrValue = attributes.getValue("textVisible")) != null) {
                    field.setStringPainted(attrValue.equalsIgnoreCase("true"));
                }

            } else if (localName.equalsIgnoreCase("numberspinner")) {

                SpinnerNumberModel numberModel = new SpinnerNumberModel();
                // Minimum defaults to 0 with no maximum; later attributes override the bounds, and
                // the value is applied last.
                numberModel.setMinimum(new Integer(0));
                JSpinner field = new JSpinner(numberModel);

                addComponent(field, attributes);

                setupField(field, attributes);
                if ((attrValue = attributes.getValue("id")) != null) {
                    ScriptableObject.putProperty(scriptWindowObject, attrValue, new NumberSpinnerObject(field));
                }
                if ((attrValue = attributes.getValue("max")) != null) {
                    try {
                        numberModel.setMaximum(new Integer(attrValue));
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("min")) != null) {
                    try {
                        numberModel.setMinimum(new Integer(attrValue));
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("step")) != null) {
                    try {
                        numberModel.setStepSize(new Integer(attrValue));
                    } catch (NumberFormatException e) {
                    }
                }
                if ((attrValue = attributes.getValue("value")) != null) {
                    try {
                        field.setValue(new Integer(attrValue));
                    } catch (NumberFormatException e) {
                    }
                }

            }
        }

        /**
         * Closing a container pops parent back to the container's own parent; form, select box,
         * table and wizard tags also finish their deferred work here.
         */
        public void endElement(String namespaceURI, String localName, String qName) {

            if (localName.equalsIgnoreCase("grid") ||
                    localName.equalsIgnoreCase("box") ||
                    localName.equalsIgnoreCase("vbox") ||
                    localName.equalsIgnoreCase("hbox") ||
                    localName.equalsIgnoreCase("form") ||
                    localName.equalsIgnoreCase("cardstack") ||
                    localName.equalsIgnoreCase("flow") ||
                    localName.equalsIgnoreCase("formitem") ||
                    localName.equalsIgnoreCase("tabpane")) {
                parent = parent.getParent();
            }
            if (localName.equalsIgnoreCase("form")) {
                // Each column becomes a one-wide grid with a row per child and a 3 pixel gap:
                // three labelled items give GridLayout(3, 1, 0, 3) on both sides, so labels align
                // with their fields.
                formleft.setLayout(new GridLayout(formleft.getComponentCount(), 1, 0, 3));
                formright.setLayout(new GridLayout(formright.getComponentCount(), 1, 0, 3));
                // Overrides the generic pop, which only reached the form panel, so parent returns
                // to the container holding the form.
                parent = formright.getParent().getParent();
                formright = formleft = null;
            } else if (localName.equalsIgnoreCase("selectbox")) {
                selectbox = null;
            } else if (localName.equalsIgnoreCase("table")) {
                // Columns are applied only now, after all column elements were read; clearing the
                // fields makes later column tags outside a table ignored.
                tableModel.prepareColumns(table);
                table = null;
                tableModel = null;
            } else if (localName.equalsIgnoreCase("wizard")) {
                ((Wizard) window).buildSteps();
            }

            // climb out of any scrollpanes
            while (parent instanceof JScrollPane)
                parent = parent.getParent();
        }

        /**
         * Creates a panel with the given layout, sizes and names it, adds it to the current parent
         * according to that parent's kind, and makes it the new parent until its end tag.
         */
        private void addContainer(LayoutManager layout, Attributes attributes) {
            checkWindow();
            JPanel panel = new JPanel(layout);

            // The name comes from id, but a label attribute overrides it just below; the name is
            // the tab title, card key or wizard step key.
            if ((attrValue = attributes.getValue("id")) != null)
                panel.setName(attrValue);

            // The panel has no parent yet, so the scroll pane case never applies here; since
            // setPreferredSize fixes both dimensions, the other one is taken from the still-empty
            // panel.
            if ((attrValue = attributes.getValue("width")) != null) {

                JComponent c = panel;
                if (panel.getParent() instanceof JViewport && panel.getParent().getParent() instanceof JScrollPane)
                    c = (JComponent) panel.getParent().getParent();

                try {
                    c.setPreferredSize(new Dimension(Integer.parseInt(attrValue), c.getPreferredSize().height));
                } catch (NumberFormatException e) {
                }
            }
            if ((attrValue = attributes.getValue("height")) != null) {

                JComponent c = panel;
                if (panel.getParent() instanceof JViewport && panel.getParent().getParent() instanceof JScrollPane)
                    c = (JComponent) panel.getParent().getParent();

                try {
                    c.setPreferredSize(new Dimension(c.getPreferredSize().width, Integer.parseInt(attrValue)));
                } catch (NumberFormatException e) {
                }
            }

            String label = attributes.getValue("label");
            if (label != null)
                panel.setName(label);

            // Inside a form the label goes into the left column, or an empty placeholder keeps the
            // rows aligned, and the panel goes into the right column.
            if (parent == formright) {

                if ((attrValue = attributes.getValue("label")) != null)
                    formleft.add(new JLabel(attrValue));
                else
                    formleft.add(new JLabel()); // placeholder

                parent.add(panel);

            } else if ((window instanceof Wizard) && parent == ((Wizard) window).getRightPanel()) {
                // A wizard step is keyed by its label, or else named from its position: an
                // unlabeled panel added when two steps exist becomes "Step 3".
                if (label != null) {
                    parent.add(panel, label);
                } else {
                    panel.setName("Step " + (parent.getComponentCount() + 1));
                    parent.add(panel, panel.getName());
                }
            } else {
                // BorderLayout parents take a direction; a tab pane ignores it so the tab still
                // gets its title from the name.
                if (!(parent.getLayout() instanceof CardLayout)) {
                    String direction = attributes.getValue("direction");
                    if (direction != null && !(parent instanceof JTabbedPane))
                        parent.add(panel, parseDirection(direction));
                    else
                        parent.add(panel);

                } else {
                    // CardLayout requires a string key, so children of a card stack need an id or
                    // label.
                    parent.add(panel, panel.getName());
                }
            }

            // Pushes the new panel; endElement pops it with getParent().
            parent = panel;

        }

        private void addComponent(Component c, Attributes attributes) {
            addComponent(c, attributes, false);
        }

        /**
         * Adds a leaf component to the current parent, first wrapping it in a one-row BorderLayout
         * container when the parent is a form's field column, and in a scroll pane when asked.
         */
        private void addComponent(Component c, Attributes attributes, boolean scrollable) {

            checkWindow();

            boolean addedToForm = false;
            // addContainer both adds the form label to the left column and makes the new row
            // container the parent, so the component lands in its centre.
            if (addedToForm = (parent == formright)) {
                addContainer(new BorderLayout(5, 5), attributes);
            }
            // The scroll pane replaces the component for placement and naming, so setupField later
            // finds the component's parent to be a viewport.
            if (scrollable) {
                c = new JScrollPane(c);
            }

            // Label overrides id as the name, matching addContainer.
            if ((attrValue = attributes.getValue("id")) != null)
                c.setName(attrValue);

            String label = attributes.getValue("label");
            if (label != null)
                c.setName(label);

            // Direct children of the wizard's step panel are keyed like steps in addContainer, by
            // label or "Step N".
            if ((window instanceof Wizard) && parent == ((Wizard) window).getRightPanel()) {
                if (label != null) {
                    parent.add(c, label);
                } else {
                    c.setName("Step " + (parent.getComponentCount() + 1));
                    parent.add(c, c.getName());
                }
            } else {
                // Without a direction the add uses the parent's default placement, which is the
                // centre for the BorderLayout row container of a form.
                String direction = attributes.getValue("direction");
                if (direction != null)
                    parent.add(c, parseDirection(direction));
                else
                    parent.add(c);
            }

            if (parent == formright && formleft.getComponentCount() != formright.getComponentCount()) {
                formleft.add(new JLabel()); // placeholder
            }

            // Restores the form's field column as parent so the next item also gets its own row
            // container.
            if (addedToForm)
                parent = formright;
        }

        /**
         * Create-once guard: the default is a non-modal dialog owned by the main frame, and
         * interactive and modal stay false, so show() returns at once and the close listener runs
         * cleanup.
         */
        private void checkWindow() {
            if (window != null) return;

            // create window if the xml file did not include a dialog or window element
            window = new JDialog(mainFrame);
            JPanel panel = new JPanel(new BorderLayout(10, 10));
            panel.setBorder(new EmptyBorder(10, 10, 10, 10));
            ((JDialog) window).getContentPane().add(panel, BorderLayout.CENTER);
            parent = panel;
        }

        /**
         * Maps the five compass words, in any case, to BorderLayout constraints; other strings
         * come back unchanged and go to the layout as they are.
         */
        private String parseDirection(String direction) {
            if (direction != null) {
                if (direction.equalsIgnoreCase("north")) {
                    direction = BorderLayout.NORTH;
                } else if (direction.equalsIgnoreCase("south")) {
                    direction = BorderLayout.SOUTH;
                } else if (direction.equalsIgnoreCase("west")) {
                    direction = BorderLayout.WEST;
                } else if (direction.equalsIgnoreCase("east")) {
                    direction = BorderLayout.EAST;
                } else if (direction.equalsIgnoreCase("center")) {
                    direction = BorderLayout.CENTER;
                }
            }
            return direction;
        }

        /**
         * Left is the default; "right" and "center", in any case, are the only other values
         * recognised.
         */
        private int parseHorizontalAlign(String align) {
            int orientation = JTextField.LEFT;
            if (align != null) {

                if (align.equalsIgnoreCase("right")) {
                    orientation = JTextField.RIGHT;
                }
                if (align.equalsIgnoreCase("center")) {
                    orientation = JTextField.CENTER;
                }
            }
            return orientation;
        }

        /**
         * Each standard button records its action command, which is its text, then hides and
         * disposes the window; disposal fires windowClosed, and show() returns the recorded text.
         */
        private void addButton(JPanel buttonPanel, final String text) {
            JButton button = new JButton(text);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    buttonAction = evt.getActionCommand();
                    window.setVisible(false);
                    window.dispose();
                }
            });
            buttonPanel.add(button);
        }

        /**
         * Applies width, height, colours and a change handler shared by most elements; it must run
         * after addComponent, because a wrapped field is recognised by its viewport parent.
         */
        private void setupField(JComponent field, Attributes attributes) {

            if ((attrValue = attributes.getValue("width")) != null) {

                JComponent c = field;
                // For a field wrapped in a scroll pane the size goes on the scroll pane: a text
                // area with width="300" gives the pane a preferred width of 300 and keeps its
                // current preferred height.
                if (field.getParent() instanceof JViewport && field.getParent().getParent() instanceof JScrollPane)
                    c = (JComponent) field.getParent().getParent();

                try {
                    c.setPreferredSize(new Dimension(Integer.parseInt(attrValue), c.getPreferredSize().height));
                } catch (NumberFormatException e) {
                }
            }
            if ((attrValue = attributes.getValue("height")) != null) {

                JComponent c = field;
                if (field.getParent() instanceof JViewport && field.getParent().getParent() instanceof JScrollPane)
                    c = (JComponent) field.getParent().getParent();

                try {
                    c.setPreferredSize(new Dimension(c.getPreferredSize().width, Integer.parseInt(attrValue)));
                } catch (NumberFormatException e) {
                }
            }
            // Colours that _parseColor cannot read come back null and leave the field unchanged.
            if ((attrValue = attributes.getValue("background")) != null) {
                Color c = AbstractScriptWindowComponent._parseColor(attrValue);
                if (c != null) {
                    field.setBackground(AbstractScriptWindowComponent._parseColor(attrValue));
                }
            }
            if ((attrValue = attributes.getValue("foreground")) != null) {
                Color c = AbstractScriptWindowComponent._parseColor(attrValue);
                if (c != null) {
                    field.setForeground(AbstractScriptWindowComponent._parseColor(attrValue));
                }
            }
            // On text components, change fires on every caret update, which includes each typed or
            // deleted character as well as plain caret moves.
            if ((field instanceof JTextComponent) && (attrValue = attributes.getValue("change")) != null) {
                final ScriptWindowHandler handler = new ScriptWindowHandler(thisScriptWindowObject, attrValue);
                ((JTextComponent) field).addCaretListener(new CaretListener() {
                    public void caretUpdate(CaretEvent e) {
                        handler.run();
                    }
                });
            }
        }

        /**
         * Adds the button to the named group, creating the group on first use; returns false
         * exactly when the group was created by this call.
         */
        private boolean setupButtonGroup(String groupname, AbstractButton button) {

            boolean found = true;
            if (buttonGroups == null)
                buttonGroups = new Hashtable();

            // look for existing group which matches the name
            ButtonGroup group = (ButtonGroup) buttonGroups.get(groupname);
            if (group == null) {
                found = false;
                group = new ButtonGroup();
                buttonGroups.put(groupname, group);
            }

            // add button to the group
            group.add(button);

            return found;
        }

        /**
         * Records the component with the current wizard step count (0 outside a wizard) and
         * rechecks all required fields whenever its text caret or its selection changes.
         */
        private void addRequiredField(JComponent c) {
            requiredFields.add(new RequiredField((window instanceof Wizard) ? ((Wizard) window).getStepCount() : 0, c));
            if (c instanceof JTextComponent) {
                ((JTextComponent) c).addCaretListener(new CaretListener() {
                    public void caretUpdate(CaretEvent e) {
                        checkRequiredFields();
                    }
                });
            } else if (c instanceof NodeChooserPanel) {
                ((NodeChooserPanel) c).addSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        checkRequiredFields();
                    }
                });
            }
        }

    }

}
