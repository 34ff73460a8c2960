/*
 * Runs a Swing debugger window for scripts by acting as the Rhino debug frame for every nested
 * call, and keeps one FrameInfo per active call on a stack. newDebugFrame pushes a frame and a
 * stack-list row, onEnter records the frame's scope and this, onLineChange moves the line marker
 * and blocks the script thread while paused, and onExit pops back to the caller and passes the
 * pause state up to it. Toolbar and text-field handlers run on the Swing event thread and only set
 * shared flags (resumed, stopping, breakpointsOff, evalExpression, expressionAdded and the current
 * frame's stepping fields); the waiting loop in onLineChange polls and acts on them. Window
 * layout, breakpoints and watched expressions are read from preferences in the constructor and
 * written back in cleanup.
 */
package garrovo.debugger;

import garrovo.ClipboardMouseAdapter;
import garrovo.Controller;
import garrovo.MainOptions;
import garrovo.Utils;
import garrovo.cliscript2.CLIScriptContext;
import garrovo.cliscript2.CLIScriptException;
import garrovo.cliscript2.CLIScriptRuntimeException;
import garrovo.texteditor.TextEditorPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Stack;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;

/**
 * One dialog instance serves as the debug frame for every call depth, so per-call state lives in
 * FrameInfo entries on the stack field and not in separate DebugFrame objects.
 */
public class DebugDialog extends JDialog implements DebugFrame {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JSplitPane vSplitPane = null;
	private DebugEditorPanel editorPanel = null;
	private Controller controller = null;
	private Preferences prefs = null;
	/**
	 * The function or script most recently passed to newDebugFrame; it is not restored when a
	 * frame exits.
	 */
	private DebuggableScript fnOrScript;
	/**
	 * Path of the script opened in the editor when the dialog is built.
	 */
	private String scriptFile = null;
	private JPanel breakpointPanel = null;
	private JScrollPane breakpointScrollPane = null;
	private JList breakpointList = null;
	
	private JScrollPane varScrollPane = null;
	private JToolBar breakpointToolBar = null;
	private JButton deleteAllBreakpointsButton = null;
	private JButton deleteBreakpointButton = null;
	private JTree varTree = null;
	/**
	 * Shared list model: the breakpoint JList and the editor panel both use it, and its data
	 * events keep the delete buttons in sync.
	 */
	private BreakpointManager breakpointManager;
	private JToolBar toolBar = null;
	private JButton stopButton = null;
	private JButton stepIntoButton = null;
	private JButton stepOverButton = null;
	private JButton stopOutButton = null;
	/**
	 * Innermost frame; after every push and pop it equals stack.lastElement().
	 */
	private FrameInfo frameInfo = null;
	/**
	 * Set by Resume and by cleanup's continue choice, cleared by Pause and by a breakpoint hit;
	 * while true, onLineChange neither refreshes the views nor waits.
	 */
	private boolean resumed = false;
	/**
	 * FrameInfo stack whose bottom entry is the paused sentinel pushed in the constructor, so a
	 * size of 1 means no script frame is active.
	 */
	private Stack stack;
	/**
	 * Top-level scope given at construction; console evaluation runs against it, and the stop path
	 * casts it to CLIScriptContext.
	 */
	private Scriptable scope;
	private JScrollPane expressionsScrollPane = null;
	private JScrollPane stackScrollPane = null;
	private JList stackList = null;
	private JToolBar expressionsToolBar = null;
	private JButton addExpressionButton = null;
	private JButton deleteExpressionButton = null;
	private JButton deleteAllExpressionsButton = null;
	private JToggleButton disableBreakpointsToggleButton = null;
	private boolean breakpointsOff = false;
	private VariableTreeModel varTreeModel = null;
	private ExpressionTreeModel expTreeModel = null;
	private JPanel detailPanel = null;
	private JPanel detailTopPanel = null;
	private JPanel detailMainPanel = null;
	private JTabbedPane detailTabbedPane = null;
	private JPanel detailToolbarPanel = null;
	private JToolBar variablesToolBar = null;
	private JToolBar traceToolBar = null;
	private JToolBar stackToolBar = null;
	/**
	 * Set by Stop or by cleanup's "Stop Script" choice; the next onLineChange then throws to end
	 * the run.
	 */
	private boolean stopping = false;
	private JTree expressionsTree = null;
	/**
	 * Tells the waiting loop to re-evaluate the expressions, because evaluation needs the current
	 * frame's context and is only done on the script thread.
	 */
	private boolean expressionAdded = false;
	/**
	 * False while a script frame is active; cleanup shows its prompt only in that case.
	 */
	private boolean complete = true;
	private JScrollPane expressionValueScrollPane = null;
	private JSplitPane expressionSplitPane = null;
	private JTextArea expTextArea = null;
	private JSplitPane varSplitPane = null;
	private JScrollPane varValueScrollPane = null;
	private JTextArea varTextArea = null;
	private JScrollPane consoleScrollPane = null;
	private JTextArea consoleTextArea = null;
	/**
	 * Row 0 is the innermost frame; rows are added and removed together with stack pushes and
	 * pops, so the list mirrors the stack without its sentinel.
	 */
	private DefaultListModel stackListModel = null;
	private JPanel consolePanel = null;
	private JPanel evalPanel = null;
	private JLabel evalLabel = null;
	private JTextField evalTextField = null;
	/**
	 * Console expression handed from the text field to the waiting loop; null when nothing is
	 * pending.
	 */
	private String evalExpression = null;
	private JButton clearConsoleButton = null;
	private ClipboardMouseAdapter clipboardAdapter = null;
	private JToggleButton resumeToggleButton = null;
	private JToggleButton pauseToggleButton = null;
	private JButton saveConsoleButton = null;
	
	/**
	 * Models, breakpointManager, the stack and clipboardAdapter must exist before initialize(),
	 * because the lazy getters it triggers read them directly.
	 */
	public DebugDialog(Controller c, String scriptFile, Scriptable scope) {
		super(c.mainFrame);
		this.controller = c;
		this.scriptFile = scriptFile;
		this.scope = scope;
		this.prefs = MainOptions.prefsNode;
		this.breakpointManager = new BreakpointManager();
		this.stack = new Stack();
		this.frameInfo = new FrameInfo();
		// Starting the sentinel paused makes the first script frame paused too, since
		// newDebugFrame gives a new frame (steppingIn || paused) && !steppingOver from the caller,
		// which here is true.
		this.frameInfo.paused = true;
		this.stack.push(frameInfo);
		this.varTreeModel = new VariableTreeModel(new DefaultMutableTreeNode());
		this.expTreeModel = new ExpressionTreeModel(new DefaultMutableTreeNode());
		this.clipboardAdapter = new ClipboardMouseAdapter();
		// Builds every component, including stackListModel and the split panes that the restore
		// code below uses.
		initialize();
		this.setLocationRelativeTo(c.mainFrame);
		// Any failure while restoring preferences is swallowed, so the dialog keeps its default
		// layout and whatever entries were restored before the failure.
		try {
			// restore saved info
			Preferences debugNode = prefs.node("debugger");
			int x = debugNode.getInt("windowx", -1);
			int y = debugNode.getInt("windowy", -1);
			int width = debugNode.getInt("windowwidth", -1);
			int height = debugNode.getInt("windowheight", -1);
			Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
			// Bounds are restored only when all four values were stored and the top-left corner
			// lies at least 100 pixels inside the screen; on a 1920x1080 screen an x of 1850 is
			// rejected and the centred default is kept.
			if (x != -1 && y != -1 && width != -1 && height != -1 && x < screensize.width - 100 && y < screensize.height - 100) {
				setBounds(x, y, width, height);
			}
			int dividerpos = debugNode.getInt("dividerpos", -1);
			// A stored divider position of 10 or less is ignored, so the editor pane is never
			// restored nearly collapsed.
			if (dividerpos > 10) {
				vSplitPane.setDividerLocation(dividerpos);
			}
			int vardividerpos = debugNode.getInt("vardividerpos", -1);
			if (vardividerpos != -1) {
				varSplitPane.setDividerLocation(vardividerpos);
			}
			int expdividerpos = debugNode.getInt("expdividerpos", -1);
			if (expdividerpos != -1) {
				expressionSplitPane.setDividerLocation(expdividerpos);
			}
			// breakpoints
			Preferences breakpointsNode = debugNode.node("breakpoints");
			// Each child node holds one breakpoint as a "script" path and a "line"; a child
			// without a script value makes new File throw, which ends the restore here, before the
			// expressions are read.
			String breakpointChildren[] = breakpointsNode.childrenNames();
			for (int i = 0; i < breakpointChildren.length; i++) {
				Preferences breakpoint = breakpointsNode.node(breakpointChildren[i]);
				breakpointManager.addBreakpoint(new File(breakpoint.get("script", null)), breakpoint.getInt("line", -1));
			}
			// expressions
			Preferences expressionsNode = debugNode.node("expressions");
			// Each key of the expressions node holds one expression text, as written by cleanup.
			String expressions[] = expressionsNode.keys();
			for (int i = 0; i < expressions.length; i++) {
				expTreeModel.addExpression(expressionsNode.get(expressions[i], null));
			}
		}
		catch (Exception e) {	
		}
		// Breakpoints can also change from the editor panel, so any change to the model
		// re-evaluates which delete buttons are enabled.
		breakpointManager.addListDataListener(new ListDataListener() {
			public void contentsChanged(ListDataEvent e) {
				setEnabledButtons();				
			}
			public void intervalAdded(ListDataEvent e) {
				setEnabledButtons();				
			}
			public void intervalRemoved(ListDataEvent e) {
				setEnabledButtons();										
			}			
		});
		// Sets the initial button state for the restored breakpoints and expressions.
		setEnabledButtons();
		editorPanel.setPreferences(prefs);
		// The debugger only shows source; edits are blocked.
		editorPanel.setEditable(false);
	}

	/**
	 * Pushes a new frame for the given function or script. It inherits the caller's file and
	 * starts paused when the caller was paused or stepping in, unless the caller is stepping over.
	 * Example: after Step Over the callee starts unpaused and runs to completion unless it hits a
	 * breakpoint, while after Step Into it starts paused and stops at its first line.
	 */
	public void newDebugFrame(Context cx, DebuggableScript fnOrScript) {
		FrameInfo newFrameInfo = new FrameInfo();		
		newFrameInfo.paused = (frameInfo.steppingIn || frameInfo.paused) && !frameInfo.steppingOver;
		// Inheriting the file keeps frames that have no source name showing the caller's file.
		newFrameInfo.file = frameInfo.file;
		newFrameInfo.cx = cx;
		Stack stack = this.stack;
		frameInfo = newFrameInfo;
		stack.push(frameInfo);
		// A frame is now active, so closing the window must ask whether the script continues.
		complete = false;
		this.fnOrScript = fnOrScript;
		// Only a non-empty source name switches files; an editor tab is added only when it differs
		// from the inherited file.
		if (fnOrScript.getSourceName() != null && fnOrScript.getSourceName().length() > 0) {
			File newSourceFile = new File(fnOrScript.getSourceName());
			if (frameInfo.file == null || !frameInfo.file.equals(newSourceFile)) {
				// Load new editor tab (topmost one).
				TextEditorPanel.EditorTab tab = editorPanel.addTab(newSourceFile);
				tab.colorSyntax();				
				frameInfo.file = newSourceFile;
			}
		}
		if (fnOrScript.getFunctionName() != null) {
			int[] lines = fnOrScript.getLineNumbers();
			Arrays.sort(lines);
			stackListModel.add(0, new StackItem(fnOrScript.getFunctionName() + "() : " + frameInfo.file.getName(), 0));
		}
		else {
			stackListModel.add(0, new StackItem(frameInfo.file.getName(), 0));			
		}
	}

	/**
	 * Stores the activation scope and this so that updateVariables, the watched expressions and
	 * console evaluation see this call; it has to run before the frame's first onLineChange, which
	 * reads frameInfo.scope.
	 */
	public void onEnter(Context cx, Scriptable activation, Scriptable thisObj, Object[] args) {		
		frameInfo.cx = cx;
		frameInfo.scope = activation;
		frameInfo.thisObj = thisObj;
	}

	/**
	 * Thrown exceptions need no action from the debugger.
	 */
	public void onExceptionThrown(Context cx, Throwable ex) {
	}

	/**
	 * Pops the finished frame and makes the caller current. When only the sentinel remains, the
	 * whole script has ended: complete is set first so cleanup saves preferences without
	 * prompting, and then the dialog closes.
	 */
	public void onExit(Context cx, boolean byThrow, Object resultOrException) {
		stack.pop();
		if (stack.size() == 1) {
			complete = true;
			cleanup();
			dispose();
			hide();
		}
		// Keeps the stack list in step with the stack by dropping the row of the frame that just
		// ended.
		stackListModel.removeElementAt(0);
		FrameInfo fromFrameInfo = frameInfo;
		frameInfo = (FrameInfo)stack.lastElement();
		// When the caller is in a different file, the line marker is cleared (-1) in the file
		// being left.
		if (frameInfo.file != fromFrameInfo.file && frameInfo != null && frameInfo.file != null) {
			editorPanel.setLineNumber(fromFrameInfo.file, -1);
		}
		// Shows the caller's file again, but only if it exists on disk.
		if (frameInfo.file != null && frameInfo.file.exists()) {
			editorPanel.addTab(frameInfo.file);
		}
		// This is how stepping ends in the caller. Example: Step Out sets steppingOut and clears
		// paused, so the callee runs its remaining lines freely; on its exit steppingOut is true,
		// so the caller is paused and stops at its next line. A callee that was paused, or left
		// during a step-over, pauses the caller the same way.
		if (fromFrameInfo.steppingOut || fromFrameInfo.steppingOver || fromFrameInfo.paused) {
			frameInfo.paused = true;
		}
	}

	public void onLineChange(Context cx, int lineNumber) {	
		// Stops here to allow user stepping through script or to run to the next breakpoint.
		if (!breakpointsOff && breakpointManager.isBreakpoint(frameInfo.file, lineNumber + 1)) {
			// A breakpoint hit while running selects Pause so the toolbar shows the new state, and
			// clearing resumed makes the loop below wait even if Resume was pressed earlier.
			if (!frameInfo.paused) {
				pauseToggleButton.setSelected(true);
				frameInfo.paused = true;
			}
			resumed = false;
		}
		// Any pending step-over or step-into request has now reached a new line, so those flags
		// are cleared before waiting again. Step-out is kept until the frame exits or pauses.
		frameInfo.steppingOver = false;
		frameInfo.steppingIn = false;
		if (frameInfo.paused) {
			frameInfo.steppingOut = false;
		}
		// Moves the editor's current-line marker in this frame's file.
		editorPanel.setLineNumber(frameInfo.file, lineNumber);
		((StackItem)stackListModel.get(0)).lineNumber = lineNumber + 1;
		// Setting row 0 to itself fires a contentsChanged event, so the JList repaints the updated
		// line number.
		stackListModel.set(0, stackListModel.get(0));
		// The views are refreshed only when not resumed, so a free-running script does not rebuild
		// the variable tree on every line.
		if (!resumed) {
			updateVariables();
			updateExpressions();
		}
		// stuck in while loop until resume, step in, or step over button is pressed
		while (frameInfo.paused && !resumed && !controller.scriptCanceled && !frameInfo.steppingOver && !frameInfo.steppingIn && !stopping) {
			try {
				// Flags are polled every 100 ms; an interrupted sleep just starts the next poll.
				Thread.sleep(100);
			}
			catch (Exception e) {				
			}
			// Check for expression eval and expression add
			if (expressionAdded) {
				expressionAdded = false;				
				// Evaluation happens here, on the thread that runs frameInfo.cx, and not in the
				// button handler.
				expTreeModel.updateValues(frameInfo.cx, frameInfo.scope, frameInfo.thisObj);				
			}
			if (evalExpression != null) {
				String value = "";
				try {
					Callable script = (Callable)frameInfo.cx.compileString(evalExpression, "", 0, null);
					Object result = script.call(frameInfo.cx, scope, frameInfo.thisObj, ScriptRuntime.emptyArgs);
					if (result != null) {
						// NativeArray is tested before ScriptableObject because it is itself a
						// ScriptableObject; for example an array of 3 elements prints "Array
						// (length = 3)". A result of any type not listed here leaves value as "",
						// which prints a blank line.
						if (result instanceof Number || result instanceof String || result instanceof Boolean) {
							value = result.toString();
						}
						else if (result instanceof NativeArray) {
							value = "Array (length = " + ((NativeArray)result).getLength() + ")";
						}
						else if (result instanceof ScriptableObject) {
							value = "Object";
						}
						else if (result instanceof NativeJavaObject) {
							value = ((NativeJavaObject)result).unwrap().toString();
						}
						else if (result == Context.getUndefinedValue()) {
							value = "undefined";
						}
					}
					else {
						value = "null";
					}
				}
				catch (Throwable t) {
					// Compile and runtime errors are shown by message; a null message is skipped
					// by appendToConsole.
					value = t.getMessage();
				}
				appendToConsole(value);				
				// Cleared after use so each entered expression is evaluated once.
				evalExpression = null;
			}
		}
		// stop button pressed
		if (stopping) {
			resumed = true;
			breakpointsOff = true;
			try {
				((CLIScriptContext)scope).end(Context.getUndefinedValue());
			}
			catch (CLIScriptException e) {				
			}
			throw new CLIScriptRuntimeException("Debugging session stopped.");
		}
	}
	
	/**
	 * Rebuilds the variable tree from scratch using the ids the current frame scope reports,
	 * reading each value from that scope, and then fires a single structure change.
	 */
	public void updateVariables() {
		varTreeModel.removeAll();
		Object[] ids = frameInfo.scope.getIds();
		for (int i = 0; i < ids.length; i++) {
			varTreeModel.addVariable(ids[i].toString(), frameInfo.scope.get(ids[i].toString(), frameInfo.scope));
		}
		varTreeModel.nodeStructureChanged();
	}

	/**
	 * Re-evaluates every watched expression against the current frame's context, scope and this.
	 */
	public void updateExpressions() {
		expTreeModel.updateValues(frameInfo.cx, frameInfo.scope, frameInfo.thisObj);		
	}
	
	/**
	 * Returns the innermost frame's file; this is the sentinel's file, null, when no script frame
	 * is active.
	 */
	public File getCurrentScriptFile() {
		if (frameInfo == null) {
			return null;
		}
		return frameInfo.file;
	}
	
	/**
	 * Returns the displayed line of the innermost frame, which is 0 before its first line change,
	 * or -1 when the stack list is empty and get(0) throws.
	 */
	public int getCurrentLineNumber() {
		try {
			return ((StackItem)stackListModel.get(0)).lineNumber;
		}
		catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Inside anonymous listeners this refers to the listener, so dialogs use this accessor to get
	 * the window as their parent.
	 */
	private JDialog getThisDialog() {
		return this;
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
    this.setSize(538, 500);
    this.setContentPane(getJContentPane());
    this.setTitle("CLI*script Debugger");
    // Closing the window runs cleanup, which may prompt and then saves the layout.
    this.addWindowListener(new java.awt.event.WindowAdapter() {
    	@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
    		cleanup();
    	}
    });
	}
	
	/**
	 * When a frame is still active, asks whether the script should go on. Choice 0 sets resumed
	 * and breakpointsOff so the waiting loop exits and no breakpoint stops the script again; any
	 * other result, including closing the prompt, sets stopping so the next onLineChange ends the
	 * script.
	 */
	private void cleanup() {
		if (!complete) {
			if (JOptionPane.showOptionDialog(this, "The debugger is disconnecting from the script.\nShould the script continue running?", "Disconnecting Debugger", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[] {"Continue without Debugger", "Stop Script"}, null) == 0) { //Resume without Debugger
				resumed = true;
				breakpointsOff = true;				
			}
			else {
				stopping = true;
			}
		}
		try {
			// save info for next time the debugger is opened.
			Preferences debugNode = prefs.node("debugger");
			debugNode.putInt("windowx", getX());
			debugNode.putInt("windowy", getY());
			debugNode.putInt("windowwidth", getWidth());
			debugNode.putInt("windowheight", getHeight());
			debugNode.putInt("dividerpos", vSplitPane.getDividerLocation());
			debugNode.putInt("vardividerpos", varSplitPane.getDividerLocation());
			debugNode.putInt("expdividerpos", expressionSplitPane.getDividerLocation());
			// breakpoints
			Preferences breakpointsNode = debugNode.node("breakpoints");
			// The node is removed and recreated so breakpoints deleted in this session do not
			// linger; the children are written as breakpoint0 to breakpointN-1.
			breakpointsNode.removeNode();
			breakpointsNode = debugNode.node("breakpoints");
			for (int i = 0; i < breakpointManager.getSize(); i++) {
				Breakpoint breakpoint = (Breakpoint)breakpointManager.getElementAt(i);
				Preferences breakpointNode = breakpointsNode.node("breakpoint" + i);
				breakpointNode.put("script", breakpoint.file.getPath());
				breakpointNode.putInt("line", breakpoint.linenumber);								
			}
			// expressions
			Preferences expressionsNode = debugNode.node("expressions");
			// Replaced the same way as the breakpoints, with keys expression0 to expressionN-1.
			expressionsNode.removeNode();
			expressionsNode = debugNode.node("expressions");
			for (int i = 0; i < expTreeModel.expressions.size(); i++) {
				Expression expression = ((Expression)expTreeModel.expressions.get(i));
				expressionsNode.put("expression" + i, expression.expression);				
			}
		}
		catch (Exception e) {
			// A failed save is only printed, and the editor cleanup below still runs.
			e.printStackTrace();			
		}
		editorPanel.cleanup();
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		// Toolbar above, and the editor/detail split filling the rest.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getToolBar(), BorderLayout.NORTH);
			jContentPane.add(getVSplitPane(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes vSplitPane	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getVSplitPane() {
		if (vSplitPane == null) {
			vSplitPane = new JSplitPane();
			vSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			// A resize weight of 1.0 gives all extra height to the editor, so the detail pane
			// keeps its size when the dialog grows.
			vSplitPane.setResizeWeight(1.0);
			vSplitPane.setDividerSize(4);
			vSplitPane.setBottomComponent(getDetailPanel());
			vSplitPane.setTopComponent(getEditorPanel());
		}
		return vSplitPane;
	}

	/**
	 * This method initializes editorPanel	
	 * 	
	 * @return garrovo.debugger.DebugEditorPanel	
	 */
	private DebugEditorPanel getEditorPanel() {
		if (editorPanel == null) {
	  	Preferences editorprefs = prefs.node("texteditor");
			// The editor reads the "texteditor" preferences node and shares breakpointManager, so
			// breakpoints toggled in the editor appear in the Breakpoints tab.
			editorPanel = new DebugEditorPanel(editorprefs, new File(scriptFile), breakpointManager);
			editorPanel.setToolbarVisible(false);
		}
		return editorPanel;
	}

	/**
	 * This method initializes breakpointPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBreakpointPanel() {
		if (breakpointPanel == null) {
			breakpointPanel = new JPanel();
			breakpointPanel.setLayout(new BorderLayout());
			breakpointPanel.setName("Breakpoints");
			breakpointPanel.add(getBreakpointScrollPane(), BorderLayout.CENTER);
		}
		return breakpointPanel;
	}

	/**
	 * This method initializes breakpointScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getBreakpointScrollPane() {
		if (breakpointScrollPane == null) {
			breakpointScrollPane = new JScrollPane();
			breakpointScrollPane.setViewportView(getBreakpointList());
			breakpointScrollPane.setPreferredSize(new Dimension(75, 80));
		}
		return breakpointScrollPane;
	}

	/**
	 * This method initializes breakpointList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getBreakpointList() {
		if (breakpointList == null) {			
			// The list views breakpointManager directly, so it updates as breakpoints are added or
			// removed.
			breakpointList = new JList(breakpointManager);
			breakpointList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					setEnabledButtons();
				}
			});
		}
		return breakpointList;
	}

	/**
	 * This method initializes varScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getVarScrollPane() {
		if (varScrollPane == null) {
			varScrollPane = new JScrollPane();
			varScrollPane.setPreferredSize(new Dimension(75, 80));
			varScrollPane.setName("Variables");
			varScrollPane.setViewportView(getVarTree());
		}
		return varScrollPane;
	}

	/**
	 * This method initializes breakpointToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getBreakpointToolBar() {
		if (breakpointToolBar == null) {
			breakpointToolBar = new JToolBar();
			breakpointToolBar.setFloatable(false);
			breakpointToolBar.setName("Breakpoints");
			// Right-to-left orientation places the first-added button, Delete All, at the far
			// right.
			breakpointToolBar.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
			breakpointToolBar.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
			breakpointToolBar.add(getDeleteAllBreakpointsButton());
			breakpointToolBar.add(getDeleteBreakpointButton());
      breakpointToolBar.addSeparator();
			breakpointToolBar.setRollover(true);
		}
		return breakpointToolBar;
	}

	/**
	 * This method initializes deleteAllBreakpointsButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getDeleteAllBreakpointsButton() {
		if (deleteAllBreakpointsButton == null) {
			deleteAllBreakpointsButton = new JButton();
			deleteAllBreakpointsButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/DeleteAll16.gif")));
			deleteAllBreakpointsButton.setToolTipText("Remove All Breakpoints");
			deleteAllBreakpointsButton.setEnabled(false);
			deleteAllBreakpointsButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
			deleteAllBreakpointsButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Clearing the model fires its data listener, which refreshes the button
					// states.
					breakpointManager.removeAllBreakpoints();
				}
			});
		}
		return deleteAllBreakpointsButton;
	}

	/**
	 * This method initializes deleteBreakpointButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getDeleteBreakpointButton() {
		if (deleteBreakpointButton == null) {
			deleteBreakpointButton = new JButton();
			deleteBreakpointButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
			deleteBreakpointButton.setEnabled(false);
			deleteBreakpointButton.setToolTipText("Remove Breakpoint");
			deleteBreakpointButton.setMargin(new Insets(0, 0, 0, 0));
			deleteBreakpointButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Enabled only while a row is selected, so the selected value is the
					// breakpoint to remove.
					breakpointManager.removeBreakpoint((Breakpoint)breakpointList.getSelectedValue());
					setEnabledButtons();
				}
			});
		}
		return deleteBreakpointButton;
	}

	/**
	 * This method initializes varTree	
	 * 	
	 * @return javax.swing.JTree	
	 */
	private JTree getVarTree() {
		if (varTree == null) {
			varTree = new JTree();
			varTree.setRootVisible(false);
			varTree.setShowsRootHandles(true);
			varTree.setModel(varTreeModel);
			varTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
				public void valueChanged(javax.swing.event.TreeSelectionEvent e) {
				  // Shows the selected node's full value text in the area beside the tree; a null
				  // value shows as empty.
				  TreePath path = varTree.getSelectionPath();
				  if (path != null) {
				  	DefaultMutableTreeNode treenode = (DefaultMutableTreeNode)path.getLastPathComponent();
				  	if (treenode != null) {
				  		String value = ((DebugValue)treenode.getUserObject()).getValue();
				  		varTextArea.setText(value != null ? value : "");
				  	}
				  }
				}
				
			});
		}
		return varTree;
	}

	/**
	 * This method initializes toolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.add(getResumeToggleButton());
			toolBar.add(getPauseToggleButton());
			// The group makes Resume and Pause exclusive; Pause starts selected, matching the
			// paused sentinel frame.
			ButtonGroup buttons = new ButtonGroup();
			buttons.add(resumeToggleButton);
			buttons.add(pauseToggleButton);
			toolBar.add(getStopButton());
			toolBar.addSeparator();
			toolBar.add(getStepIntoButton());
			toolBar.add(getStepOverButton());
			toolBar.add(getStopOutButton());
			toolBar.addSeparator();
			toolBar.add(getDisableBreakpointsToggleButton());			
			toolBar.setRollover(true);
			toolBar.putClientProperty("jgoodies.headerStyle", com.jgoodies.looks.HeaderStyle.SINGLE);
		}
		return toolBar;
	}

	/**
	 * This method initializes stopButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getStopButton() {
		if (stopButton == null) {
			stopButton = new JButton();
			stopButton.setToolTipText("Stop");
			stopButton.setMargin(new Insets(0, 0, 0, 0));
			stopButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/stopbatch16.gif")));
			stopButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Only sets the flag; it takes effect when the script thread next runs
					// onLineChange, within 100 ms if it is already waiting there.
					stopping = true;
				}
			});
		}
		return stopButton;
	}

	/**
	 * This method initializes stepIntoButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getStepIntoButton() {
		if (stepIntoButton == null) {
			stepIntoButton = new JButton();
			stepIntoButton.setMargin(new Insets(0, 0, 0, 0));
			stepIntoButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/StepInto.gif")));
			stepIntoButton.setToolTipText("Step Into Function");
			stepIntoButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Releases the wait with the frame still paused, so the next line stops again;
					// a call on that line starts paused through newDebugFrame.
					frameInfo.steppingIn = true;
				}
			});
		}
		return stepIntoButton;
	}

	/**
	 * This method initializes stepOverButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getStepOverButton() {
		if (stepOverButton == null) {
			stepOverButton = new JButton();
			stepOverButton.setMargin(new Insets(0, 0, 0, 0));
			stepOverButton.setToolTipText("Step Over Function");
			stepOverButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/StepOver.gif")));
			stepOverButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Releases the wait with the frame still paused; a call on the next line
					// starts unpaused, and the caller stops at its own next line.
					frameInfo.steppingOver = true;
				}
			});
		}
		return stepOverButton;
	}

	/**
	 * This method initializes stopOutButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getStopOutButton() {
		if (stopOutButton == null) {
			stopOutButton = new JButton();
			stopOutButton.setMargin(new Insets(0, 0, 0, 0));
			stopOutButton.setToolTipText("Step Out of Function");
			stopOutButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/StepOut.gif")));
			stopOutButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Unpausing this frame lets it run its remaining lines without waiting; onExit
					// then pauses the caller because steppingOut is set.
					frameInfo.steppingOut = true;
					frameInfo.paused = false;
				}
			});
		}
		return stopOutButton;
	}

	/**
	 * Debug state of one call. paused makes onLineChange wait in this frame; the stepping flags
	 * are set by the step buttons and read by onLineChange, newDebugFrame and onExit.
	 */
	private class FrameInfo {
		private File file = null;
		private Context cx = null;
		private Scriptable scope = null;
		private Scriptable thisObj = null;
		private boolean paused = false;
		private boolean steppingOver = false;
		private boolean steppingIn = false;
		private boolean steppingOut = false;
	}
	
	private class StackItem {
		private String label = null;
		private int lineNumber = -1;
		public StackItem(String label, int lineNumber) {
			this.label = label;
			this.lineNumber = lineNumber;
		}
		@Override
		public String toString() {
			return label + ", Line " + lineNumber;
		}		
	}

	/**
	 * This method initializes expressionsScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getExpressionsScrollPane() {
		if (expressionsScrollPane == null) {
			expressionsScrollPane = new JScrollPane();
			expressionsScrollPane.setName("expressionsScrollPane");
			expressionsScrollPane.setViewportView(getExpressionsTree());
		}
		return expressionsScrollPane;
	}

	/**
	 * This method initializes stackScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getStackScrollPane() {
		if (stackScrollPane == null) {
			stackScrollPane = new JScrollPane();
			stackScrollPane.setName("Stack");
			stackScrollPane.setViewportView(getStackList());
		}
		return stackScrollPane;
	}

	/**
	 * This method initializes stackList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getStackList() {
		if (stackList == null) {
			stackList = new JList();
			// stackListModel is created here, inside initialize(), which newDebugFrame relies on.
			stackListModel = new DefaultListModel();
			stackList.setModel(stackListModel);
		}
		return stackList;
	}

	/**
	 * This method initializes expressionsToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getExpressionsToolBar() {
		if (expressionsToolBar == null) {
			expressionsToolBar = new JToolBar();
			expressionsToolBar.setName("Expressions");
			// Right-to-left orientation places Delete All at the far right and Add at the left of
			// the three.
			expressionsToolBar.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
			expressionsToolBar.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
			expressionsToolBar.add(getDeleteAllExpressionsButton());
			expressionsToolBar.add(getDeleteExpressionButton());
			expressionsToolBar.add(getAddExpressionButton());
			expressionsToolBar.setRollover(true);
		}
		return expressionsToolBar;
	}

	/**
	 * This method initializes addExpressionButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getAddExpressionButton() {
		if (addExpressionButton == null) {
			addExpressionButton = new JButton();
			addExpressionButton.setMargin(new Insets(0, 0, 0, 0));
			addExpressionButton.setToolTipText("Add Expression");
			addExpressionButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Add16.gif")));
			addExpressionButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String expression = null;	
					// A cancelled input returns null and adds nothing; an empty string is still
					// added.
					if ((expression = JOptionPane.showInputDialog(getThisDialog(), "Enter a CLI*script expression:", "Add Expression", JOptionPane.PLAIN_MESSAGE)) != null) {
						expTreeModel.addExpression(expression);
						// Lets a waiting script thread evaluate the new expression; if the script
						// is not waiting, it is evaluated at the next updateExpressions.
						expressionAdded = true;
						setEnabledButtons();
					}
				}
			});
		}
		return addExpressionButton;
	}

	/**
	 * This method initializes deleteExpressionButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getDeleteExpressionButton() {
		if (deleteExpressionButton == null) {
			deleteExpressionButton = new JButton();
			deleteExpressionButton.setMargin(new Insets(0, 0, 0, 0));
			deleteExpressionButton.setToolTipText("Remove Expression");
			deleteExpressionButton.setEnabled(false);
			deleteExpressionButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
			deleteExpressionButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Enabled only when a top-level expression is selected, so the selection path
					// exists here.
					expTreeModel.remove((DefaultMutableTreeNode)expressionsTree.getSelectionPath().getLastPathComponent());
					setEnabledButtons();
				}
			});
		}
		return deleteExpressionButton;
	}

	/**
	 * This method initializes deleteAllExpressionsButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getDeleteAllExpressionsButton() {
		if (deleteAllExpressionsButton == null) {
			deleteAllExpressionsButton = new JButton();
			deleteAllExpressionsButton.setMargin(new Insets(0, 0, 0, 0));
			deleteAllExpressionsButton.setToolTipText("Remove All Expressions");
			deleteAllExpressionsButton.setEnabled(false);
			deleteAllExpressionsButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/DeleteAll16.gif")));
			deleteAllExpressionsButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					expTreeModel.removeAll();
				}
			});
		}
		return deleteAllExpressionsButton;
	}

	/**
	 * This method initializes disableBreakpointsToggleButton	
	 * 	
	 * @return javax.swing.JToggleButton	
	 */
	private JToggleButton getDisableBreakpointsToggleButton() {
		if (disableBreakpointsToggleButton == null) {
			disableBreakpointsToggleButton = new JToggleButton();
			disableBreakpointsToggleButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/BreakpointsOff.gif")));
			disableBreakpointsToggleButton.setMargin(new Insets(0, 0, 0, 0));
			disableBreakpointsToggleButton.setToolTipText("Skip All Breakpoints");
			disableBreakpointsToggleButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Read by onLineChange on every line, so the toggle takes effect at once; the
					// list is greyed out while breakpoints are skipped.
					breakpointsOff = disableBreakpointsToggleButton.isSelected();
					breakpointList.setEnabled(!breakpointsOff);
				}
			});
		}
		return disableBreakpointsToggleButton;
	}

	/**
	 * This method initializes detailPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getDetailPanel() {
		if (detailPanel == null) {
			detailPanel = new JPanel();
			detailPanel.setLayout(new BorderLayout());
			detailPanel.setPreferredSize(new Dimension(452, 300));
			// The 100-pixel minimum height keeps the divider from collapsing the detail area
			// completely.
			detailPanel.setMinimumSize(new Dimension(78, 100));
			detailPanel.add(getDetailTopPanel(), BorderLayout.NORTH);
			detailPanel.add(getDetailMainPanel(), BorderLayout.CENTER);
		}
		return detailPanel;
	}

	/**
	 * This method initializes detailTopPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getDetailTopPanel() {
		if (detailTopPanel == null) {
      java.awt.BorderLayout borderLayout = new BorderLayout();
			detailTopPanel = new JPanel();
			detailTopPanel.setLayout(borderLayout);
			detailTopPanel.add(getDetailTabbedPane(), BorderLayout.CENTER);
			detailTopPanel.add(getDetailToolbarPanel(), BorderLayout.EAST);
		}
		return detailTopPanel;
	}

	/**
	 * This method initializes detailMainPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getDetailMainPanel() {
		if (detailMainPanel == null) {
			detailMainPanel = new JPanel();
			detailMainPanel.setLayout(new CardLayout());
			// Cards are keyed by component name, and those names must equal the tab titles, since
			// the tab listener shows cards by title.
			detailMainPanel.add(getVarSplitPane(), getVarSplitPane().getName());
			detailMainPanel.add(getExpressionSplitPane(), getExpressionSplitPane().getName());
			detailMainPanel.add(getBreakpointPanel(), getBreakpointPanel().getName());
			detailMainPanel.add(getConsolePanel(), getConsolePanel().getName());
			detailMainPanel.add(getStackScrollPane(), getStackScrollPane().getName());
		}
		return detailMainPanel;
	}

	/**
	 * This method initializes detailTabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getDetailTabbedPane() {
		if (detailTabbedPane == null) {
			detailTabbedPane = new JTabbedPane();
			detailTabbedPane.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
			detailTabbedPane.setRequestFocusEnabled(false);
			// At this point the pane has not been laid out yet.
			detailTabbedPane.setPreferredSize(detailTabbedPane.getSize());
			detailTabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
				public void stateChanged(javax.swing.event.ChangeEvent e) {
					try {
						((CardLayout)detailMainPanel.getLayout()).show(detailMainPanel, detailTabbedPane.getTitleAt(detailTabbedPane.getSelectedIndex()));
						((CardLayout)detailToolbarPanel.getLayout()).show(detailToolbarPanel, detailTabbedPane.getTitleAt(detailTabbedPane.getSelectedIndex()));
					}
					catch (Exception exc) {
					}
				}
			});
			// Tabs have no content of their own; only their titles are used to switch the two card
			// panels.
			detailTabbedPane.addTab("Variables", null);
			detailTabbedPane.addTab("Expressions", null);
			detailTabbedPane.addTab("Breakpoints", null);
			detailTabbedPane.addTab("Console", null);
			detailTabbedPane.addTab("Stack", null);
		}
		return detailTabbedPane;
	}

	/**
	 * This method initializes detailToolbarPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getDetailToolbarPanel() {
		if (detailToolbarPanel == null) {
			detailToolbarPanel = new JPanel();
			detailToolbarPanel.setLayout(new CardLayout());
			// Toolbar cards use the same keys as the tabs; the Variables and Stack toolbars are
			// empty.
			detailToolbarPanel.add(getVariablesToolBar(), getVariablesToolBar().getName());
			detailToolbarPanel.add(getExpressionsToolBar(), "Expressions");
			detailToolbarPanel.add(getTraceToolBar(), getTraceToolBar().getName());
			detailToolbarPanel.add(getStackToolBar(), getStackToolBar().getName());
			detailToolbarPanel.add(getBreakpointToolBar(), "Breakpoints");
		}
		return detailToolbarPanel;
	}

	/**
	 * This method initializes variablesToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getVariablesToolBar() {
		if (variablesToolBar == null) {
			variablesToolBar = new JToolBar();
			variablesToolBar.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
			variablesToolBar.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
			variablesToolBar.setName("Variables");
		}
		return variablesToolBar;
	}

	/**
	 * This method initializes traceToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getTraceToolBar() {
		if (traceToolBar == null) {
			traceToolBar = new JToolBar();
			traceToolBar.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
			traceToolBar.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
			// Named "Console" so that the clear and save buttons appear with the Console tab.
			traceToolBar.setName("Console");
			traceToolBar.setFloatable(false);
			traceToolBar.add(getClearConsoleButton());
			traceToolBar.add(getSaveConsoleButton());
			traceToolBar.setRollover(true);
			traceToolBar.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		}
		return traceToolBar;
	}

	/**
	 * This method initializes stackToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getStackToolBar() {
		if (stackToolBar == null) {
			stackToolBar = new JToolBar();
			stackToolBar.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
			stackToolBar.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
			stackToolBar.setName("Stack");
		}
		return stackToolBar;
	}

	/**
	 * This method initializes expressionsTree	
	 * 	
	 * @return javax.swing.JTree	
	 */
	private JTree getExpressionsTree() {
		if (expressionsTree == null) {
			expressionsTree = new JTree();
			expressionsTree.setModel(expTreeModel);
			expressionsTree.setShowsRootHandles(true);
			expressionsTree.setRootVisible(false);
			DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
			// Single selection keeps getSelectionPath meaningful for the delete button.
			selectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
			expressionsTree.setSelectionModel(selectionModel);
			expressionsTree.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					TreePath path = expressionsTree.getSelectionPath();
					if (path != null) {
					  DefaultMutableTreeNode treenode = (DefaultMutableTreeNode)path.getLastPathComponent();
					  if (treenode != null) {
					  	String value = ((DebugValue)treenode.getUserObject()).getValue();
					  	expTextArea.setText(value != null ? value : "");
					  }
					}
					// Selection changes decide whether Remove Expression is enabled.
					setEnabledButtons();
				}
			});
		}
		return expressionsTree;
	}

	/**
	 * This method initializes expressionValueScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getExpressionValueScrollPane() {
		if (expressionValueScrollPane == null) {
			expressionValueScrollPane = new JScrollPane();
			expressionValueScrollPane.setViewportView(getExpTextArea());
		}
		return expressionValueScrollPane;
	}

	/**
	 * This method initializes expressionSplitPane	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getExpressionSplitPane() {
		if (expressionSplitPane == null) {
			expressionSplitPane = new JSplitPane();
			expressionSplitPane.setName("Expressions");
			// A resize weight of 0.5 shares extra width equally between the tree and the value
			// text.
			expressionSplitPane.setResizeWeight(0.5);
			expressionSplitPane.setDividerSize(4);
			expressionSplitPane.setRightComponent(getExpressionValueScrollPane());
			expressionSplitPane.setLeftComponent(getExpressionsScrollPane());
		}
		return expressionSplitPane;
	}

	/**
	 * This method initializes expTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getExpTextArea() {
		if (expTextArea == null) {
			expTextArea = new JTextArea();
			// Uses the same font as the controller's cli component.
			expTextArea.setFont(controller.cli.getFont());
			expTextArea.setEditable(false);
			expTextArea.addMouseListener(clipboardAdapter);
		}
		return expTextArea;
	}

	/**
	 * This method initializes varSplitPane	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getVarSplitPane() {
		if (varSplitPane == null) {
			varSplitPane = new JSplitPane();
			varSplitPane.setName("Variables");
			varSplitPane.setDividerSize(4);
			// A resize weight of 0.5 shares extra width equally between the tree and the value
			// text.
			varSplitPane.setResizeWeight(0.5);
			varSplitPane.setRightComponent(getVarValueScrollPane());
			varSplitPane.setLeftComponent(getVarScrollPane());
		}
		return varSplitPane;
	}

	/**
	 * This method initializes varValueScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getVarValueScrollPane() {
		if (varValueScrollPane == null) {
			varValueScrollPane = new JScrollPane();
			varValueScrollPane.setViewportView(getVarTextArea());
		}
		return varValueScrollPane;
	}

	/**
	 * This method initializes varTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getVarTextArea() {
		if (varTextArea == null) {
			varTextArea = new JTextArea();
			varTextArea.setFont(controller.cli.getFont());
			varTextArea.setEditable(false);
			varTextArea.addMouseListener(clipboardAdapter);
		}
		return varTextArea;
	}

	/**
	 * This method initializes consoleScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getConsoleScrollPane() {
		if (consoleScrollPane == null) {
			consoleScrollPane = new JScrollPane();
			consoleScrollPane.setName("Console");
			consoleScrollPane.setViewportView(getConsoleTextArea());
		}
		return consoleScrollPane;
	}

	/**
	 * This method initializes consoleTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getConsoleTextArea() {
		if (consoleTextArea == null) {
			consoleTextArea = new JTextArea();
			consoleTextArea.setEditable(false);
			consoleTextArea.setFont(controller.cli.getFont());
			consoleTextArea.addMouseListener(clipboardAdapter);
		}
		return consoleTextArea;
	}
	
	private void setEnabledButtons() {
		// Called from listeners only after initialize(), since it reads the buttons, the list and
		// the tree directly.
		deleteBreakpointButton.setEnabled(breakpointManager.getSize() > 0 && breakpointList.getSelectedIndex() != -1);
		deleteAllBreakpointsButton.setEnabled(breakpointManager.getSize() != 0);
		deleteExpressionButton.setEnabled(!expTreeModel.isEmpty() && 
				                              expressionsTree.getSelectionCount() != 0 && 
				                              expressionsTree.getSelectionPath().getPathCount() == 2); // only expressions can be deleted
		deleteAllExpressionsButton.setEnabled(!expTreeModel.isEmpty());
	}

	/**
	 * This method initializes consolePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getConsolePanel() {
		if (consolePanel == null) {
      java.awt.BorderLayout borderLayout2 = new BorderLayout();
			borderLayout2.setVgap(0);
			consolePanel = new JPanel();
			consolePanel.setLayout(borderLayout2);
			consolePanel.setName("Console");
			consolePanel.add(getConsoleScrollPane(), BorderLayout.CENTER);
			consolePanel.add(getEvalPanel(), BorderLayout.SOUTH);
		}
		return consolePanel;
	}

	/**
	 * This method initializes evalPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getEvalPanel() {
		if (evalPanel == null) {
      // The label sits left of the input field with a 5-pixel gap.
      java.awt.BorderLayout borderLayout1 = new BorderLayout();
			borderLayout1.setHgap(5);
			evalLabel = new JLabel();
			evalLabel.setText("Evaluate:");
			evalPanel = new JPanel();
			evalPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 0));
			evalPanel.setLayout(borderLayout1);
			evalPanel.add(evalLabel, BorderLayout.WEST);
			evalPanel.add(getEvalTextField(), BorderLayout.CENTER);
		}
		return evalPanel;
	}

	/**
	 * This method initializes evalTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getEvalTextField() {
		if (evalTextField == null) {
			evalTextField = new JTextField();
			evalTextField.addMouseListener(clipboardAdapter);
			evalTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Enter hands the trimmed text to the waiting loop, and blank input is
					// ignored; the text is evaluated only while the script thread waits in
					// onLineChange, and a second entry before then replaces the first.
					String expression = evalTextField.getText().trim();
					if (expression.length() > 0) {
						evalExpression = expression;
					}
					// The field is cleared whether or not an expression was queued.
					evalTextField.setText("");
				}
			});
		}
		return evalTextField;
	}
	
	/**
	 * Appends one line; null is skipped, so an error without a message prints nothing.
	 */
	public void appendToConsole(String s) {
		if (s != null) {
			consoleTextArea.append(s);
			consoleTextArea.append("\n");
			// Scrolling is deferred so it runs after the text area has grown to its new height.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					consoleTextArea.scrollRectToVisible(new Rectangle(1, consoleTextArea.getHeight(), 10, 64));
				}
			});
		}
	}

	/**
	 * This method initializes clearConsoleButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getClearConsoleButton() {
		if (clearConsoleButton == null) {
			clearConsoleButton = new JButton();
			clearConsoleButton.setToolTipText("Clear Console");
			clearConsoleButton.setMargin(new Insets(0, 0, 0, 0));
			clearConsoleButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Clear16.gif")));
			clearConsoleButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					consoleTextArea.setText("");
				}
			});
		}
		return clearConsoleButton;
	}

	/**
	 * This method initializes resumeToggleButton	
	 * 	
	 * @return javax.swing.JToggleButton	
	 */
	private JToggleButton getResumeToggleButton() {
		if (resumeToggleButton == null) {
			resumeToggleButton = new JToggleButton();
			resumeToggleButton.setMnemonic(KeyEvent.VK_UNDEFINED);
			resumeToggleButton.setMargin(new Insets(0, 0, 0, 0));
			resumeToggleButton.setToolTipText("Resume");
			resumeToggleButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Play16.gif")));
			resumeToggleButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Clicking Resume also sets resumed, so later lines neither refresh the views
					// nor wait until a breakpoint clears it.
					if (resumeToggleButton.isSelected()) {
						resumed = true;
						frameInfo.paused = false;
					}
				}
			});
		}
		return resumeToggleButton;
	}

	/**
	 * This method initializes pauseToggleButton	
	 * 	
	 * @return javax.swing.JToggleButton	
	 */
	private JToggleButton getPauseToggleButton() {
		if (pauseToggleButton == null) {
			pauseToggleButton = new JToggleButton();
			pauseToggleButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/pause16.gif")));
			pauseToggleButton.setSelected(true);
			pauseToggleButton.setToolTipText("Pause");
			pauseToggleButton.setMargin(new Insets(0, 0, 0, 0));
			pauseToggleButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Pauses the current frame so the script stops at that frame's next line;
					// calls made from it inherit the pause.
					if (pauseToggleButton.isSelected()) {
						resumed = false;
						frameInfo.paused = true;
					}
				}
			});
		}
		return pauseToggleButton;
	}

	/**
	 * This method initializes saveConsoleButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getSaveConsoleButton() {
		if (saveConsoleButton == null) {
			saveConsoleButton = new JButton();
			saveConsoleButton.setMargin(new Insets(0, 0, 0, 0));
			saveConsoleButton.setToolTipText("Save Console");
			saveConsoleButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Save16.gif")));
			saveConsoleButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String path = Utils.getPathFromChooser(getThisDialog(), JFileChooser.FILES_ONLY, "Save Console As...", null, "Text Files (*.txt)", ".txt");
					if (path != null) {
						// Adds the extension when missing, so "log" is saved as "log.txt".
						if (!path.endsWith(".txt")) {
							path = path + ".txt";
						}
						try {
							consoleTextArea.write(new FileWriter(new File(path)));
						}
						catch (Exception exc) {
							// Any write error is reported in a message dialog, and the console
							// text is kept.
							JOptionPane.showMessageDialog(getThisDialog(), exc.getMessage(), "Save Console Failed", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
		}
		return saveConsoleButton;
	}
}
