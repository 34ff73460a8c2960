package garrovo.cliscript2;

import garrovo.Controller;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.audit.AuditHashtable;
import garrovo.cliscript2.scriptwindow.ScriptWindowObject;
import garrovo.debugger.DebugDialog;
import garrovo.node.Node;
import garrovo.term2.TerminalErrorStream;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;
import org.mozilla.javascript.tools.debugger.Main;

/**
 * Represents a CLI*Script script that is ready to run on a target.
 */
public class CLIScript2 implements Debugger {
    public Controller controller;

    /**
     * The name of the script file.
     */
    public String filename;

    /**
     * Set when the script ends normally; run() and debug() then leave error unset for a later
     * exception.
     */
    public boolean ended = false;

    /**
     * Like ended, an explicit failure keeps a later exception from also marking the run as an
     * error.
     */
    public boolean failed = false;

    /**
     * Set only when run() or debug() catches a throwable while neither ended nor failed is set.
     */
    public boolean error = false;

    /**
     * <code>CLIScript</code> is running normally.
     */
    public int promptMode = NORMAL;

    /* CLIScript prompt modes */
    public static final int NORMAL = 0;
    /**
     * PROMPTSONLY is used by runPromptsOnly(), which switches to it for one run and then restores
     * the previous mode.
     */
    public static final int PROMPTSONLY = 1;
    public static final int NOPROMPTS = 2;

    /**
     * The reader. The parsed script.
     */
    private BufferedReader scriptReader; // the parsed script

    /**
     * Why the script file could not be opened, or null.
     */
    private Exception openError = null;

    /**
     * Hash tables for keeping track of variables during the provisioning run.
     */
    Vector auditDatasets = null; // AuditHashtable

    /**
     * Static, so it is shared by every script instance in the JVM.
     */
    static Vector tempAuditDatasets = new Vector();

    public boolean debugMode = false;
    public Context cx = null;
    private AbstractScriptContext script_context = null;
    public DebugDialog debugFrame = null;
    public String failMessage = null;

    public String[] parameters;

    public Controller[] targetControllers = null;

    private boolean originalAutoconfirm;
    private boolean tftpServerRunningBefore;

    /**
     * If not null, this proxy should be used for connections.
     */
    public Node proxyNode = null;

    /**
     * If script options are preset, they'll be in this hashtable after they've been parsed
     */
    public Hashtable predefinedVariables = null;

    /**
     * Stays -1 until run() or debug() has reached the point of evaluating the script.
     */
    public long scriptStartTime = -1;

// -----------------------------------------------------
// section: constructors
// -----------------------------------------------------

    public CLIScript2(Controller controller, String filename, String[] parameters) {
        // With no reader, setScriptReader opens filename as a file.
        this(controller, null, filename, parameters);
    }

    public CLIScript2(Controller controller, BufferedReader scriptReader, String description, String[] parameters) {
        this(controller, scriptReader, description, parameters, null);
    }

    public CLIScript2(Controller controller, BufferedReader scriptReader, String description, String[] parameters, AbstractScriptContext script_context) {
        setController(controller);
        setFileName(description);
        setScriptReader(scriptReader);
        setParameters(parameters);
        setScriptContext(script_context);

        // Captured at construction so cleanup() can restore the autoconfirm setting and decide
        // whether the TFTP server was started by this script.
        originalAutoconfirm = controller.options.autoconfirmProvisioning;
        tftpServerRunningBefore = controller.options.tftpServerRunning();
    }

    /**
     * Sets {@link #controller}
     *
     * @param controller
     */
    private void setController(Controller controller) {
        if (controller == null) {
            throw new IllegalArgumentException("Controller cannot be null.");
        }
        this.controller = controller;
    }

    /**
     * Sets parameters for the specified Script
     *
     * @param parameters <code>String[]</code> - list of parameters for the specified Script
     */
    private void setParameters(String[] parameters) {
        this.parameters = parameters;
    }

    /**
     * Sets the filename for this <code>CLIScript</code>
     *
     * @param filename <code>String</code> - the name of this <code>CLIScript</code>
     */
    private void setFileName(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("File name cannot be null.");
        }
        this.filename = filename;
    }

    /**
     * If opening the file fails, this.scriptReader stays null and the failure is kept, to be
     * thrown where run() or debug() would read the script.
     */
    private void setScriptReader(BufferedReader scriptReader) {
        /* A reader was specified, so use this */
        if (scriptReader != null) {
            this.scriptReader = scriptReader;
        }
        /* A reader was not specified, so open this as a file */
        else { // cliscriptreader==null
            try {
                this.scriptReader = new BufferedReader(new FileReader(filename));
            }
            catch (Exception e) {
                openError = e;
            }
        }
    }

    /**
     * A null context is replaced by a default CLIScriptContext; a supplied one is bound back to
     * this script, so the two always refer to each other.
     */
    public void setScriptContext(AbstractScriptContext script_context) {
        if (script_context == null) {
            script_context = new CLIScriptContext(this);
        }
        else {
            script_context.setCLIScript(this);
        }

        this.script_context = script_context;
    }

    /**
     * Sets the <code>promptMode</code> for this <code>CLIScript</code>
     *
     * @param promptMode <code>int</code> - one of NORMAL, PROMPTSONLY or NOPROMPTS
     */
    public void setPromptMode(int promptMode) {
        this.promptMode = promptMode;
    }

    /**
     * This is a special case of running a script where only the prompts are run.
     */
    public void runPromptsOnly() {
        int lastmode = promptMode;
        promptMode = PROMPTSONLY;

        // Any CLIScriptException is swallowed here, but an EcmaError still propagates and then
        // skips restoring promptMode.
        try {
            run();
        }
        catch (CLIScriptException e) {
            // Do nothing (don't want this exception seen)
        }

        promptMode = lastmode;
    }

    public void addPredefinedVariable(String name, String value) {
        if (predefinedVariables == null) {
            predefinedVariables = new Hashtable();
        }

        predefinedVariables.put(name, value);

        // The variable is also pushed into a context that already exists, so it is visible even if
        // added after construction.
        if (script_context != null) {
            ScriptableObject.putProperty(script_context, name, value);
        }
    }

    private PropertyChangeListener hangupListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            String name = evt.getPropertyName();
            Object value = evt.getNewValue();
            if (name.equals(MainFrame.PROP_HANGING_UP)) {
                // Only an explicit true cancels; false or null leave the script running.
                if (new Boolean(true).equals(value)) {
                    // Cancel the script when the connection is hanging up
                    controller.scriptCanceled = true;
                }
            }
        }
    };

// -----------------------------------------------------
// section: public methods
// -----------------------------------------------------

    /**
     * This method is what actually does all the work. This is called in any mode to run and execute
     * the script.
     *
     * @throws CLIScriptException
     * @throws EcmaError
     */
    public void run() throws CLIScriptException, EcmaError {
        try {
            // The listener is removed in the finally block, so every exit from run() detaches it.
            controller.addPropertyChangeListener(hangupListener);
            controller.term.setExemptFromMore(true);

            cx = Context.enter();
            // Level -1 makes Rhino interpret rather than compile, which its debugger hooks
            // require.
            cx.setOptimizationLevel(-1);

            // Get the top-level scope (a.k.a. root scope)
            ScriptableObject root_scope = cx.initStandardObjects();

            // Set the parent scope to the top-level scope
            script_context.setParentScope(root_scope);

            // Are we running in debug mode?
            if (debugMode) {
                // Get an instance of the debug dialog
                debugFrame = new DebugDialog(controller, filename, script_context);

                // Show the debug dialog
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        debugFrame.show();
                    }
                });

                // Wire up the debugger
                cx.setDebugger(this, null);

            }
            else {
                // Disable debugging
                cx.setDebugger(null, null);
            }

            if (openError != null) throw openError;

            // Run the script
            scriptStartTime = new Date().getTime();
            // Line numbers are given from 0, so error messages below add 1 to report 1-based
            // lines.
            cx.evaluateReader(script_context, scriptReader, filename, 0, null);
        }
        catch (NoClassDefFoundError e) {
            exceptionHandler(e);
            controller.term.println();
            controller.term.println("ERROR: An optional library is missing that is required for this script to run.");
            // A missing class is reported to the terminal and wrapped, so callers see only
            // CLIScriptException.
            throw new CLIScriptException(e.getMessage());
        }
        catch (EcmaError e) {
            exceptionHandler(e);
            // EcmaError is rethrown unchanged and does not set error.
            throw e;
        }
        catch (RhinoException e) {
            exceptionHandler(e);
            if (!ended && !failed) error = true;

            String errormessage;
            if (e.getCause() != null) {
                // The cause's message is preferred when present, e.g. "x at test.js:5" for a Rhino
                // line number of 4.
                errormessage = e.getCause().getMessage() + " at " + e.sourceName() + ":" + (e.lineNumber() + 1);
            }
            else {
                errormessage = e.details() + " at " + e.sourceName() + ":" + (e.lineNumber() + 1);
            }

            throw new CLIScriptException(errormessage);
        }
        catch (Throwable e) {
            exceptionHandler(e);
            if (!ended && !failed) error = true;

            throw new CLIScriptException(e.getMessage());
        }
        finally {
            controller.removePropertyChangeListener(hangupListener);
            script_context.cleanup();

            // Every Context.enter() in run() is matched here, even on failure.
            Context.exit();
        }
    }

    /**
     * Stack traces go to the terminal only when the global option is on; otherwise the exception
     * is silent here.
     */
    private void exceptionHandler(Throwable e) {
        if (MainOptions.getInstance().showJavaExceptionsInScript) {
            PrintWriter err = new PrintWriter(new TerminalErrorStream(controller.term));
            e.printStackTrace(err);
            err.flush();
        }
    }

    /**
     * Runs the script in the Rhino debugger window.
     *
     * @throws CLIScriptException
     * @throws EcmaError
     */
    public void debug() throws CLIScriptException, EcmaError {
        try {
            // Uses the Rhino shell's own debugger window, unlike run(), which uses the
            // DebugDialog.
            Main main = new Main("CLI*Script Debugger: " + new File(filename).getName());
            main.doBreak();
            main.setExitAction(null);

            // Get the shell context factory
            ContextFactory factory = org.mozilla.javascript.tools.shell.Main.shellContextFactory;

            // Attach the main debugger to this context factory
            main.attachTo(factory);

            // Enter the Rhino context
            cx = factory.enter();

            // Attach the global scope to the main debugger
            main.setScope(script_context);

            // Open the main debugger window
            main.pack();
            main.setSize(600, 460);
            main.setVisible(true);

            if (openError != null) throw openError;

            // Compile the script
            Script script = cx.compileReader(scriptReader, filename, 1, null);

            // Run the script
            scriptStartTime = new Date().getTime();
            // Unlike run(), this path does not remove the hangup listener or call
            // script_context.cleanup(), and factory.exit() is skipped when an exception is thrown.
            org.mozilla.javascript.tools.shell.Main.evaluateScript(script, cx, script_context);

            // Exit the Rhino context and factory
            factory.exit();
            main.detach();

        }
        catch (NoClassDefFoundError e) {
            controller.term.println();
            controller.term.println("ERROR: An optional library is missing that is required for this script to run.");
            throw new CLIScriptException(e.getMessage());
        }
        catch (EcmaError e) {
            throw e;
        }
        catch (Throwable e) {
            // Mirrors run(): a throwable marks an error unless the script already ended or failed.
            if (!ended && !failed) error = true;
            throw new CLIScriptException(e.getMessage());
        }
    }

    public void cleanup(boolean multithread) throws CLIScriptException {
        cleanup(multithread, null);
    }

    /**
     * Runs the script's finish handler (ontargetsfinished() in multithread mode, onfinish()
     * otherwise) and releases the resources held by the script.
     * 
     * @param multithread
     * @param targetControllers
     * @throws CLIScriptException
     */
    public void cleanup(boolean multithread, Controller[] targetControllers) throws CLIScriptException {
        // Check to see if we're running
        if (cx == null) return;

        // Save who we're supposed to clean up after
        this.targetControllers = targetControllers;

        // RUN ONFINISH
        Exception exception = null;
        // A null cx means neither run() nor debug() ever started, so there is nothing to finish or
        // release.
        try {
            cx = Context.enter();
            // cleaningUp is true only while the finish handler runs, so script code can tell it is
            // in that phase.
            cleaningUp = true;
            if (multithread) {
                cx.evaluateString(script_context, "ontargetsfinished()", "ontargetsfinished", 0, null);
            }
            else {
                cx.evaluateString(script_context, "onfinish()", "ontargetsfinished", 0, null);
            }
        }
        catch (Exception e) {
            // The finish-handler exception is held back until resources are released, then
            // rethrown at the end.
            exception = e;
        }
        finally {
            cleaningUp = false;
            Context.exit();
        }

        // Close the trace file
        if (script_context.traceWriter != null) {
            script_context.traceWriter.close();
            script_context.traceWriter = null;
        }

        // CLOSE SCRIPT FILE
        try {
            // Any close failure, including a null reader, is ignored so the remaining cleanup
            // still runs.
            scriptReader.close();
        }
        catch (Exception e) {
        }

        // Save all datasets
        if (auditDatasets != null) {
            for (int i = 0; i < auditDatasets.size(); i++) {
                // Each dataset is saved independently; one failure does not stop the others.
                try {
                    ((AuditHashtable) auditDatasets.get(i)).save(MainOptions.getDataFolder().getAbsolutePath());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Restore the autoconfirm provisioning state
        controller.options.autoconfirmProvisioning = originalAutoconfirm;
        // Script input is switched off regardless of how the script ended.
        controller.cli.setScriptUserInputAllowed(false);

        // Stop the TFTP server if it was started while the script ran
        if (!tftpServerRunningBefore && controller.options.tftpServerRunning() && controller.options.tftpmode == 0 && controller.options.tftpScriptAllowed) {
            // The TFTP server is stopped only if it was off at construction, is now on, mode is 0,
            // and scripts may control it.
            controller.options.stopTFTPServer();
        }

        // Cleanup the script windows (only if they're not showing)
        for (int i = 0; i < scriptWindows.size(); i++) {
            ScriptWindowObject window = (ScriptWindowObject) scriptWindows.get(i);
            // Windows still on screen are not cleaned up, but every window is dropped from the
            // list.
            if (window.isShowing() == false) {
                window.cleanup();
            }
        }
        scriptWindows.removeAllElements();

        // FIRE SCRIPT STOPPED EVENT
        fireScriptStopped();

        // Throw the exception thrown by onfinish()
        if (exception != null) {
            throw new CLIScriptException(exception.getMessage());
        }
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

// -----------------------------------------------------
// section: Implementation of methods declared in interface <code>Debugger</code>
// -----------------------------------------------------

    public DebugFrame getFrame(Context cx, DebuggableScript fnOrScript) {
        // Let the debug dialog track the new frame and act as its DebugFrame
        debugFrame.newDebugFrame(cx, fnOrScript);

        return debugFrame;
    }

    public void handleCompilationDone(
            Context cx,
            DebuggableScript fnOrScript,
            String source) {
        // Do nothing
    }

    /**
     * Check the <code>Reader</code>'s syntax.
     *
     * @param r <code>Reader</code> - the script source
     */
    public static void checkSyntax(Reader r) {
        Context context = Context.enter();
        try {
            context.compileReader(r, "Syntax Check", 1, null);
            System.out.println("Syntax check successful");
        }
        catch (RhinoException e) {
            System.out.println("Error: " + e.details() + " on line " + e.lineNumber() + " column " + e.columnNumber());
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    private boolean cleaningUp = false;

    public boolean isCleaningUp() {
        return cleaningUp;
    }

    public Vector scriptWindows = new Vector();

    public void setProxyNode(Node proxyNode) {
        this.proxyNode = proxyNode;
    }

    public void addScriptWindow(ScriptWindowObject window) {
        scriptWindows.add(window);
    }

    private Vector cliscriptListeners = new Vector();

    public void addCLIScriptListener(CLIScriptListener listener) {
        cliscriptListeners.add(listener);
    }

    public void removeCLIScriptListener(CLIScriptListener listener) {
        cliscriptListeners.remove(listener);
    }

    public void fireScriptStarted() {
        for (int i = 0; i < cliscriptListeners.size(); i++) {
            ((CLIScriptListener)cliscriptListeners.get(i)).scriptStarted();
        }
    }

    public void fireScriptStopped() {
        for (int i = 0; i < cliscriptListeners.size(); i++) {
            ((CLIScriptListener)cliscriptListeners.get(i)).scriptStopped();
        }
    }
}
