/*
 * Turns this object into the Rhino scope that scripts run in and holds the fallback for every
 * script function. setCLIScript must be called first. It stores the engine and controller and
 * registers the public methods of this class and of the runtime subclass as script functions. It
 * then adds "args", the predefined variables, any batch prompt values, and the host objects.
 * Almost every function here only throws a CLIScriptException naming itself as unsupported, so a
 * subclass overrides the ones it supports. checkState is the shared gate: it enforces the prompt
 * mode and blocks while paused, and it throws once the run is canceled or stopping.
 */
package garrovo.cliscript2;

import garrovo.AddressBookInvalidException;
import garrovo.AddressBookMultinodeException;
import garrovo.BadAddressbookPasswordException;
import garrovo.Controller;
import garrovo.FrameManager;
import garrovo.MainOptions;
import garrovo.cliscript2.scriptwindow.ScriptWindowObject;
import garrovo.node.NodeManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.NoSuchProviderException;
import java.util.Enumeration;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * This class serves as the parent class of the ScriptContext class and peforms
 * basic initialization functionality.  Classes that inherit from this class will
 * typically implement all of the scripting engine functions, and provide a 
 * setCLIScript implementation that calls the setCLIScript in this class.
 * 
 */
public abstract class AbstractScriptContext extends ScriptableObject implements ScriptInterface {
	/**
	 * ScriptableObject is Serializable, so a fixed id keeps the serialized form stable across
	 * recompiles.
	 */
	private static final long	serialVersionUID = 1951667999362829222L;
	/** Controler that owns the CLI*script instance. */
	public Controller controller;
	/** Reference to the CLI*script instance (that owns this context). */
	public CLIScript2 cliscript2;
	/** Controller options. */
	protected MainOptions options;
	/** Stored reference to the undefined value. */
	protected Object undefined = Context.getUndefinedValue();
	/** Writer for tracing (if enabled). */
	protected PrintWriter traceWriter = null;

	/**
	 * Method used to supply this class (and the subclass) with a reference to
	 * the CLIScript2 engine that owns this context.  This method automatically
	 * picks up all script functions and makes them available to the scripting
	 * engine. This method initializes script properties such as "args" and
	 * provides access to edits performed via the "Prompt for Variables" feature.
	 * @param cliscript The CLIScript for which this Context applies.
	 */
	public void setCLIScript(CLIScript2 cliscript) {
		// The check runs before any field is assigned, so a rejected call leaves the context
		// untouched; the controller lookup on the next lines would otherwise dereference null.
		if (cliscript == null)
			throw new IllegalArgumentException("CLIScript2 cannot be null.");
		this.cliscript2 = cliscript;
		// controller and options are filled only here, so checkState, getVariablesFromPromptWindow
		// and switchnodetype all depend on setCLIScript having run.
		controller = cliscript2.controller;
		options = MainOptions.getInstance();
		// The first pass registers methods declared on this base class, including every stub, so
		// each name in ScriptInterface resolves to a function even when the subclass does not
		// override it.
		java.lang.reflect.Method[] methods = AbstractScriptContext.class
		.getDeclaredMethods();
		// add all of our methods to the script object
		for (int i = 0; i < methods.length; i++) {
			String name;
			// name is assigned inside the condition, and && short-circuits, so it is set only
			// after isPublic passes; the underscore test relies on that assignment. A leading
			// underscore keeps a public method out of scripts, and getClassName and setCLIScript
			// are excluded by name.
			if ((java.lang.reflect.Modifier.isPublic(methods[i].getModifiers()))
					&& (!(name = methods[i].getName()).equals("getClassName"))
					&& (!(name = methods[i].getName()).equals("setCLIScript"))
					&& (!name.startsWith("_"))) {
				// create the constructor and put it in our scope property
				FunctionObject f = new FunctionObject(name, methods[i], this);
				// DONTENUM keeps the function out of for-in enumeration of the scope; each
				// FunctionObject binds the Java method with this object as its scope.
				defineProperty(this, name, f, ScriptableObject.DONTENUM);
			}
		}
		// getDeclaredMethods returns only methods declared on the runtime class itself. Overrides
		// there are defined after the base stubs under the same name and so replace them.
		methods = this.getClass().getDeclaredMethods();
		// add all of our user methods to the script object
		for (int i = 0; i < methods.length; i++) {
			String name;
			// The filter must stay identical to the first pass, or a subclass could export a name
			// the base hides or the reverse.
			if ((java.lang.reflect.Modifier.isPublic(methods[i].getModifiers()))
					&& (!(name = methods[i].getName()).equals("getClassName"))
					&& (!(name = methods[i].getName()).equals("setCLIScript"))
					&& (!name.startsWith("_"))) {
				// create the constructor and put it in our scope property
				FunctionObject f = new FunctionObject(name, methods[i], this);
				defineProperty(this, name, f, ScriptableObject.DONTENUM);
			}
		}

		// args is always an array. With two parameters "a" and "b", args[0] is "a" and args.length
		// is 2, and with none args.length is 0 rather than undefined.
		if (cliscript2.parameters != null)
			putProperty(this, "args", new NativeArray(cliscript2.parameters));
		else
			putProperty(this, "args", new NativeArray(new String[0]));

		// add the variables that were predefined in the script text
		if (cliscript2.predefinedVariables != null) {
			// Each key becomes a top-level property holding its value cast to String. They are
			// written after args, so a predefined variable named args replaces the array, and
			// before the batch prompt values, which overwrite any matching name.
			Enumeration vars = cliscript2.predefinedVariables.keys();
			while (vars.hasMoreElements()) {
				String var = (String) vars.nextElement();
				putProperty(this, var, (String) cliscript2.predefinedVariables.get(var));
			}
		}

		// If running from the batch window, pull any variables that the user put
		// into the text fields in the batch window, and make them available to
		// the script.
		if (controller.runningFromBatchTargets == true)
			getVariablesFromPromptWindow();

		// expose File, Database, and FTP classes.
		try {
			// Each host object is set up in its own try block with the exception discarded. A
			// failure in one leaves that name unset but lets the others register. defineClass also
			// registers the class with Rhino so the scope can build further instances.
			CLIScriptFileObject obj = new CLIScriptFileObject();
			defineProperty(this, "File", obj, ScriptableObject.DONTENUM);
			// separator is set on the shared instance, so scripts read the platform value through
			// File.separator, for example "/" on Unix-like systems.
			obj.putProperty(obj, "separator", File.separator);
			defineClass(this, CLIScriptFileObject.class);
		} catch (Exception e) { }
		try {
			// FTP and SFTP are registered separately, so one can be available while the other
			// failed to set up.
			FTPObject obj = new FTPObject();
			defineProperty(this, "FTP", obj, ScriptableObject.DONTENUM);
			defineClass(this, FTPObject.class);
		} catch (Exception e) { }
		try {
			SFTPObject obj = new SFTPObject();
			defineProperty(this, "SFTP", obj, ScriptableObject.DONTENUM);
			defineClass(this, SFTPObject.class);
		} catch (Exception e) { }
		try {
			ScriptWindowObject obj = new ScriptWindowObject();
			defineProperty(this, "ScriptWindow", obj, ScriptableObject.DONTENUM);
			defineClass(this, ScriptWindowObject.class);
		} catch (Exception e) { }
		try {
			// Queryresult is registered before Database, so the result class is already defined
			// when database objects are created.
			CLIScriptDatabaseQueryResultObject dbObject = new CLIScriptDatabaseQueryResultObject();
			defineProperty(this, "Queryresult", dbObject, ScriptableObject.DONTENUM);
			defineClass(this, CLIScriptDatabaseQueryResultObject.class);
		} catch (Exception e) { }
		try {
			CLIScriptDatabaseObject dbObject = new CLIScriptDatabaseObject();
			defineProperty(this, "Database", dbObject, ScriptableObject.DONTENUM);
			defineClass(this, CLIScriptDatabaseObject.class);
		} catch (Exception e) { }
		try {
			// BCM follows the same pattern, so a failure here only leaves BCM unset.
			BCMObject bcmObject = new BCMObject();
			defineProperty(this, "BCM", bcmObject, ScriptableObject.DONTENUM);
			defineClass(this, BCMObject.class);
		} catch (Exception e) { }
		// windows-only classes
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1) {
			try {
				// Only runs when the lowercased os.name contains "windows". Throwable is caught
				// here rather than Exception, so errors such as a missing native library are
				// swallowed as well.
				WindowsComponentObject obj = new WindowsComponentObject();
				defineProperty(this, "WindowsComponent", obj, ScriptableObject.DONTENUM);
				defineClass(this, WindowsComponentObject.class);
			} catch (Throwable e) { }
		}
	}

	/**
	 * Grab the variable names and values from the "Enter Node-specific Values"
	 * dialog box and insert them into the script scope.
	 */
	@SuppressWarnings("unchecked")
	protected void getVariablesFromPromptWindow() {
		// Reads each name and value the user entered in the batch prompt window from
		// controller.bjm and writes them into the scope, turning digit strings into numbers and
		// "name$index" entries into array elements.
		String[] variables = controller.bjm.getVariableNames();
		NativeArray arrayObject = null;
		for (int i = 0; i < variables.length; i++) {
			// The casts that follow require each value to be a String.
			Object value = controller.bjm.getValue(variables[i]);
			// pull out integer values if we can
			if ((!((String)value).startsWith("0")) 
					|| ((String)value).equals("0")) {
				// Conversion is tried only when the text has no leading zero or is exactly "0".
				// "42" becomes 42 and "0" becomes 0, but "007" stays the string "007" so its zeros
				// survive. Text that does not parse, such as "abc" or "1.5", stays a String
				// because the exception is discarded.
				try {
					value = new Integer((String) value);
				} catch (Exception e) { }
			}

			// see if this variable is an arraay element
			int slot = -1;
			// If there is a dollar sign in the middle then an array variable.  If
			// there's a $ at the very end then it is not keyed/indexed.
			if (variables[i].indexOf('$') > 0) {
				// Only a $ after the first character counts, and the slot is parsed before
				// anything else. "hosts$2" gives slot 2 and name "hosts". "port$" and "a$b" fail
				// to parse, leave slot at -1 and are stored whole as plain properties, and "x$-1"
				// parses to -1 and is stored the same way.
				try {
					slot = Integer.parseInt(variables[i].substring(variables[i].indexOf('$') + 1));
					String varname = variables[i].substring(0, variables[i].indexOf('$'));
					// An existing NativeArray under the base name is reused, so "hosts$0" and
					// "hosts$1" fill one array. Any other value under that name, or none, is
					// replaced by a new empty array.
					Object varcheck = getProperty(this, varname);
					if ((varcheck != null) && (varcheck != undefined)
							&& (varcheck instanceof NativeArray)) {
						if (varcheck instanceof NativeArray)
							arrayObject = (NativeArray) varcheck;
					} else
						putProperty(this, varname, arrayObject = new NativeArray(0));
				} catch (Exception e) { }
			}
			// The element is written at index slot. For example "hosts$2" alone sets hosts[2],
			// leaves indices 0 and 1 unset, and gives hosts.length 3.
			if (slot >= 0)
				arrayObject.put(slot, arrayObject, value);
			else
				putProperty(this, variables[i], value);
		}
	}

	/* These methods are the script methods that can be called through Javascript.
	 * @see garrovo.cliscript2.ScriptInterface
	 */

	public boolean checkState() throws CLIScriptException {
		// Non-prompt functions use this form: it throws when the mode is prompts-only and
		// otherwise applies the pause and stop rules.
		return checkState(false);
	}

	/**
	 * Order matters: the mode checks come first, then the GUI check, then the pause wait, then the
	 * stop check. In prompts-only mode the first non-prompt function throws with a null message,
	 * so the script runs only up to that point.
	 */
	protected boolean checkState(boolean isprompt) throws CLIScriptException {
		// Check to see if the script gets to run at all (1: prompts only, 2: no prompts)
		if (!isprompt && cliscript2.promptMode == CLIScript2.PROMPTSONLY)
			throw new CLIScriptException(null);
		// A prompt in no-prompts mode returns false before the GUI check, so the caller skips the
		// prompt instead of failing in a non-GUI run.
		if (isprompt && cliscript2.promptMode == CLIScript2.NOPROMPTS)
			return false;

		// check for non-gui environment
		if (isprompt && (!FrameManager.guiMode))
			throw new CLIScriptException("User prompts are not allowed in this environment.");

		// Check to see if we're paused.  We need the parent.mainFrame check
		// to know what mode we are in.
		if (controller.mainFrame != null) {
			// Pausing applies only when a main frame exists. The loop polls once a second, so a
			// resume, cancel or stop takes effect up to about a second later, and the stop check
			// below then decides what happens.
			if ((controller.scriptPaused) && (controller.scriptCanceled == false)
					&& (controller.stopping == false)) {
				// Go into a sleep until we are unpaused
				while ((controller.scriptPaused) && (controller.scriptCanceled == false)
						&& (controller.stopping == false)) {
					try {
						// The interrupt is ignored and the loop keeps polling, so an interrupt
						// alone never ends a pause.
						Thread.sleep(1000);
					} catch (InterruptedException exc) {
					}
				}
			}
		}

		// Have the thread finish if we are stopping
		if (((controller.scriptCanceled == false) && (controller.stopping == false))
				|| (cliscript2.isCleaningUp())) {
			// While the engine is cleaning up, calls keep returning true even after cancel or
			// stop, so cleanup code can still call script functions.
			return true;
		} else
		{
			// ended and failMessage are set on the engine before the throw; the exception itself
			// carries a null message.
			cliscript2.ended = true;
			cliscript2.failMessage = "CLI*script stopped by user.";
			throw new CLIScriptException(null);
		}
	}
	/**
	 * Call from a method that is not yet supported in this context.
	 * @throws CLIScriptException
	 */
	private void throwStandardException() throws CLIScriptException {
		// A throwaway Exception supplies the stack: element 0 is this method and element 1 its
		// direct caller, the stub. A call to zip gives "The function \"zip\" is not supported in
		// this context." The method is private, so setCLIScript never exports it.
		Exception e = new Exception();
		StackTraceElement[] stack = e.getStackTrace();
		String function = stack[1].getMethodName();
		throw new CLIScriptException("The function \"" + function
				+ "\" is not supported in this context.");
	}

	// The functions below are unsupported in this context
	public void addaddressbookprompt(String label, String varname)
	throws CLIScriptException {
		// Each stub calls throwStandardException directly as its only real statement, which is
		// what makes the message carry the stub's own name; putting a helper in between would name
		// the helper instead.
		throwStandardException();
	}
	public void addcheckboxprompt(Object label, String varname, String text,
			String onvalue, String offvalue, String defaultvalue) throws CLIScriptException {
		throwStandardException();
	}
	public void addfileprompt(String label, String varname)
	throws CLIScriptException {
		throwStandardException();
	}
	public void addnumberprompt(Object label, String varname, int min, int max)
	throws CLIScriptException {
		throwStandardException();
	}
	public void addselectprompt(Object label, String varname, Object values)
	throws CLIScriptException {
		throwStandardException();
	}
	public void addtextprompt(Object label, String varname, boolean optional, String defaultText,
			boolean editable)
	throws CLIScriptException {
		throwStandardException();
	}
	public void addpasswordprompt(Object label, String varname, boolean optional,
			String defaultText, boolean editable)
	throws CLIScriptException {
		throwStandardException();
	}
	public void addtopdescription(String message)
	throws CLIScriptException {
		throwStandardException();
	}
	public void addbottomdescription(String message)
	throws CLIScriptException {
		throwStandardException();
	}
	public void clearpromptwindow()
	throws CLIScriptException {
		throwStandardException();
	}

	public void setaddressbook(String book) throws CLIScriptException {
		throwStandardException();
	}

	@Override
	public String getdefaultaddressbookname() throws CLIScriptException {
		throwStandardException();
		// Java needs this return even though it is never reached, because throwStandardException
		// always throws; the same holds for every placeholder return below.
		return "";
	}

	public void addnode(ScriptableObject someObject, String book, String dname,
			String ip, String username,	String password, String type, boolean ssh,
			String proxyName)
	throws CLIScriptException {
		throwStandardException();
	}

	public void removenode(String dname, String book) 
	throws AddressBookMultinodeException, IOException,
	AddressBookInvalidException,
	BadAddressbookPasswordException,
	CLIScriptException {
		// The extra checked exceptions in the throws clause let an override pass address-book and
		// I/O errors straight through.
		throwStandardException();
	}

	public void addproxy(String proxyName, String nodeName, String book)
	throws CLIScriptException {
		throwStandardException();
	}

	public void removeproxy(String proxyName, String book)
	throws CLIScriptException {
		throwStandardException();
	}

	public void cmd(String s, Object prompt1, Object answer1, Object prompt2, Object answer2,
			Object prompt3, Object answer3, Object prompt4, Object answer4, Object prompt5,
			Object answer5, Object prompt6, Object answer6, Object prompt7, Object answer7,
			Object prompt8, Object answer8, Object prompt9, Object answer9,	Object prompt10,
			Object answer10)
	throws CLIScriptException {
		// The prompts and answers are Object, so a script can pass any value, including undefined
		// for the pairs it leaves out.
		throwStandardException();
	}
	public boolean terminalcmd(String startcommand, Object prompts, Object answers,
			Object endstrings, int timeout)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean confirm(String message, String customPos, String customNeg)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public NativeArray connect(Object s, Object type, Object username,
			Object password, Object ssh)
	throws CLIScriptException {
		throwStandardException();
		// An empty NativeArray is only a placeholder and is never returned here.
		return new NativeArray(0);
	}
	public void countstatus(boolean trackokfailedcounts)
	throws CLIScriptException {
		throwStandardException();
	}
	public boolean startswdld(String nodename)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public String gethostaddress(String hostname)
	throws CLIScriptException {
		throwStandardException();
		return "";
	}
	public void end(Object message)
	throws CLIScriptException {
		throwStandardException();
	}
	public void expectedprompts(String prompt1, String prompt2, String prompt3,
			String prompt4, String prompt5, String prompt6, 
			String prompt7, String prompt8, String prompt9, String prompt10)
	throws CLIScriptException {
		throwStandardException();
	}
	public void fail(Object message)
	throws CLIScriptException {
		throwStandardException();
	}
	public void failwherefound(String s)
	throws CLIScriptException {
		throwStandardException();
	}
	public void failwherenotfound(String s)
	throws CLIScriptException {
		throwStandardException();
	}
	public Object fetchnodedata(String datasetname, String arg1, Object arg2, boolean arg3)
	throws CLIScriptException {
		throwStandardException();
		return new Object();
	}
	public String findline(String s, String match, int wordnumber, Object delim)
	throws CLIScriptException {
		throwStandardException();
		return "";
	}
	public boolean found(String s, boolean ignorecase)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean ftpget(String nodename, String remotefile, Object localfilename, Object type,
			Object username, Object password)
	throws CLIScriptException {
		// The FTP helpers take Object for type and credentials, so an override can tell a value
		// the script left out from one it supplied.
		throwStandardException();
		return false;
	}
	public boolean ftpmget(String nodename, NativeArray remotefiles, String localdirname,
			Object type, Object username, Object password)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean ftpput(String nodename, String localfile, String remotefile, Object type,
			Object username, Object password)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public String getftperror()
	throws CLIScriptException {
		throwStandardException();
		return "";
	}
	public boolean starttftpserver()
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public String gettftpdirectory()
	throws CLIScriptException {
		throwStandardException();
		return "";
	}
	public void stoptftpserver()
	throws CLIScriptException {
		throwStandardException();
	}
	public NativeArray getlocalipaddresses()
	throws CLIScriptException {
		throwStandardException();
		return new NativeArray(0);
	}
	public NativeArray getbooknodes(String bookname)
	throws CLIScriptException {
		throwStandardException();
		return new NativeArray(0);
	}
	public String getdatestamp()
	throws CLIScriptException {
		throwStandardException();
		return "";
	}
	public String getlastresponse()
	throws CLIScriptException {
		throwStandardException();
		return "";
	}
	public String getlastresponse_raw(Object nodename)
	throws CLIScriptException {
		throwStandardException();
		return "";
	}
	public Object getnodeinfo(String nodename)
	throws CLIScriptException {
		throwStandardException();
		return new Object();
	}
	public NativeArray getproperties()
	throws CLIScriptException {
		throwStandardException();
		return new NativeArray(0);
	}
	public Object getproperty(String key)
	throws CLIScriptException {
		throwStandardException();
		return new Object();
	}
	public NativeArray getpropertynames()
	throws CLIScriptException {
		throwStandardException();
		return new NativeArray(0);
	}
	public Object getoption(String key)
	throws CLIScriptException {
		throwStandardException();
		return new Object();
	}
	public String[] getoptionkeys() throws CLIScriptException {
		throwStandardException();
		return new String[0];
	}
	public String getscriptpath()
	throws CLIScriptException {
		throwStandardException();
		return "";
	}
	public int getselectednodecount()
	throws CLIScriptException {
		throwStandardException();
		// The -1 is a placeholder, since the throw above always happens first.
		return -1;
	}
	public NativeArray getselectednodes()
	throws CLIScriptException {
		throwStandardException();
		return new NativeArray(0);
	}
	public NativeArray getcallednodes()
	throws CLIScriptException {
		throwStandardException();
		return new NativeArray(0);
	}
	public Object gettablestatistic(String attributename, String statname)
	throws CLIScriptException {
		throwStandardException();
		return new Object();
	}
	public NativeArray gettablestatistics(String attributename, String statname)
	throws CLIScriptException {
		throwStandardException();
		return new NativeArray(0);
	}
	public Object gettablevalue(String attributename)
	throws CLIScriptException {
		throwStandardException();
		return new Object();
	}
	public NativeArray gettablevalues(String attributename)
	throws CLIScriptException {
		throwStandardException();
		return new NativeArray(0);
	}
	public String gettimestamp()
	throws CLIScriptException {
		throwStandardException();
		return "";
	}
	public String getword(String text, int wordnum, Object delimiters)
	throws CLIScriptException {
		throwStandardException();
		return "";
	}
	public void hide(Object s)
	throws CLIScriptException {
		throwStandardException();
	}
	public void include(String scriptname)
	throws CLIScriptException {
		throwStandardException();
	}
	public void logout()
	throws CLIScriptException {
		throwStandardException();
	}
	public String makelogfilename(String s)
	throws CLIScriptException {
		throwStandardException();
		return "";
	}
	public boolean mapadd(String arg0, Object arg1)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean mapaddlink(String fromname, String toname, Object linkType, String label1,
			Object label2, Object label3)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean mapaddnode(String nodename, int x, int y)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean mapsave(String directoryname, String map, String formatname, String type1,
			String type2, String type3, String type4, String type5)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean mapsaveall(String directoryname, String map, String formatname, String type1,
			String type2, String type3, String type4, String type5)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean mapsaveweb(String directoryname, String map, String formatname, String type1,
			String type2, String type3, String type4, String type5)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean mapselect(String arg0, Object arg1)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean mapselectbook(String bookname)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public void newlogfile(Object s)
	throws CLIScriptException {
		throwStandardException();
	}
	public int next_counter_value(String varname, int increment)
	throws CLIScriptException {
		throwStandardException();
		return -1;
	}
	public void okwindow(String message)
	throws CLIScriptException {
		throwStandardException();
	}
	public Object openpassthrough(String nodename)
	throws CLIScriptException {
		throwStandardException();
		return new Object();
	}
	public void parallelprocess(String scriptfile, NativeArray devices,
			Object multithreadcount)
	throws CLIScriptException {
		// multithreadcount is Object, so an override can accept a number or a value the script
		// left out.
		throwStandardException();
	}
	public void pause(int seconds)
	throws CLIScriptException {
		throwStandardException();
	}
	public void print(String s)
	throws CLIScriptException {
		throwStandardException();
	}
	public void println(Object s)
	throws CLIScriptException {
		throwStandardException();
	}
	public void removenodedata(String datasetname, Object arg1, Object arg2, boolean arg3)
	throws CLIScriptException {
		throwStandardException();
	}
	public void returnvalue(String varname, String value)
	throws CLIScriptException {
		throwStandardException();
	}
	public void runcommandfile(String filename)
	throws CLIScriptException {
		throwStandardException();
	}
	public NativeArray runmultiple(String scriptname, NativeArray targets,
			int threadcount)
	throws CLIScriptException {
		throwStandardException();
		return new NativeArray(0);
	}
	public NativeArray runmultiplewithargs(String scriptname, NativeArray targets,
			int threadcount, NativeArray args) throws CLIScriptException {
		throwStandardException();
		return new NativeArray(0);
	}
	public void stopmultiple() throws CLIScriptException {
		throwStandardException();
	}
	public void savelogfile(String filename, Object nodename)
	throws CLIScriptException {
		throwStandardException();
	}
	public void send(String s)
	throws CLIScriptException {
		throwStandardException();
	}
	public boolean sendemail(String hostname, String from, String to, String subject, String text,
			Object attachment)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean sendpassword(String nodename)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean encryptFile(String fileName, String pubKey, boolean armor,
			boolean withIntegrityCheck)
	throws CLIScriptException, IOException, NoSuchProviderException {
		// The name is camelCase but public and not underscored, so scripts call it as encryptFile;
		// its throws clause also lets an override surface I/O and provider errors.
		throwStandardException();
		return false;
	}
	public boolean fileencrypt(String passphrase, String sinputFile, String soutputFile)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean filedecrypt(String passphrase, String sinputFile, String soutputFile)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public void setclitablesenabled(boolean b)
	throws CLIScriptException {
		throwStandardException();
	}
	@Override
	public void setalarmsenabled(boolean b)
			throws CLIScriptException {
		throwStandardException();
	}
	@Override
	public void setautoconfirmenabled(boolean b)
			throws CLIScriptException {
		throwStandardException();
	}
	public void setecho(boolean enabled)
	throws CLIScriptException {
		throwStandardException();
	}
	public void settablabel(String label)
	throws CLIScriptException {
		throwStandardException();
	}
	public void settargettitle(String title)
	throws CLIScriptException {
		throwStandardException();
	}
	public void setuserinputallowed(boolean b)
	throws CLIScriptException {
		throwStandardException();
	}
	public String getclishelllevel()
	throws CLIScriptException {
		throwStandardException();
		return "";
	}
	public void showpromptwindow(String promptTitle, boolean hideSaveCheckBox)
	throws CLIScriptException {
		throwStandardException();
	}
	public void storenodedata(String datasetname, String arg1, String arg2, Object arg3, boolean arg4)
	throws CLIScriptException {
		throwStandardException();
	}
	public void trace(String s)
	throws CLIScriptException {
		throwStandardException();
	}
	public void settracetologfile(boolean b) throws CLIScriptException {
		// Like every stub, a script call here throws; only a subclass override makes this function
		// usable.
		throwStandardException();
	}
	public boolean waitfor(Object s, Object timeout, boolean checkForPrompts, Object print)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public void setwaitfortimeout(int timeout) throws CLIScriptException {
		throwStandardException();
	}
	public void setwaitforprint(boolean print) throws CLIScriptException {
		throwStandardException();
	}
	public void ziptargetlogfiles(Object zipfilename)
	throws CLIScriptException {
		throwStandardException();
	}
	public boolean zip(Object infilenames, String outfilename)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean runvbscript(String filename, Object arg1, Object arg2,
			Object arg3, Object arg4, Object arg5, Object arg6, Object arg7,
			Object arg8, Object arg9) 
	throws CLIScriptException {
		// runvbscript takes up to nine Object arguments, so a script may pass fewer.
		throwStandardException();
		return false;
	}
	public boolean call(String address, Object port) 
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean callssh(String address, String user, String password)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean calllocal(Object speed, Object serialSettings) 
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean callmodem(Object speed, Object serialSettings, Object phoneNumber) 
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public void setcrlf(boolean b)
	throws CLIScriptException {
		throwStandardException();
	}
	public void proxyarg(String label, String variablename)
	throws CLIScriptException {
		throwStandardException();
	}
	public void proxypassword(String label, String variablename)
	throws CLIScriptException {
		throwStandardException();
	}
	public void proxyloggedin()
	throws CLIScriptException {
		throwStandardException();
	}
	public void allowmanualfallback()
	throws CLIScriptException {
		throwStandardException();
	}
	public boolean issilentfor(int milliseconds)
	throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public boolean waitforsilence(int milliseconds) throws CLIScriptException {
		// All timing arguments here are in milliseconds, as the parameter names state.
		throwStandardException();
		return false;
	}
	public boolean isbreakneededtologin() throws CLIScriptException {
		throwStandardException();
		return false;
	}
	public void openbrowser(String url) throws CLIScriptException {
		throwStandardException();
	}
	public void startdumbterminalmode() throws CLIScriptException {
		throwStandardException();
	}
	public boolean pdtlogin() throws CLIScriptException {
		throwStandardException();
		return false;
	}

	public void setwaitforsilence(int period) throws CLIScriptException {
		throwStandardException();
	}

	public void switchnodetype(String typeString, String subTypeString) throws CLIScriptException {
		// The only scripting function with a real body in this class. It calls checkState first,
		// so pause, cancel and prompt mode apply before anything changes.
		checkState();
		// Both strings are trimmed right away, so both must be non-null, and extra spaces around a
		// type name do not affect the lookups.
		typeString = typeString.trim();
		subTypeString = subTypeString.trim();

		// The type and subtype are each looked up twice: getNodeTypeInteger and
		// getNodeSubTypeInteger first, then getNodeType and getNodeSubType only when the first
		// returns -1.
		int type = NodeManager.getNodeTypeInteger(typeString);

		int subtype = NodeManager.getNodeSubTypeInteger(subTypeString);

		// check for validity of parameters. If the type is invalid, change nothing.
		if (type == -1) {
			type = NodeManager.getNodeType(typeString);
			// If both type lookups return -1, the method returns without touching the controller,
			// so an unknown type changes nothing.
			if (type == -1)
				return;
		}

		if (subtype == -1) {
			// Unlike the type, the subtype is passed to issueChangeNodeType with whatever the
			// second lookup returns, with no -1 check.
			subtype = NodeManager.getNodeSubType(subTypeString);
		}

		// Perform the change.
		controller.issueChangeNodeType(type, subtype);
	}

	public String getcurrentnodetype() throws CLIScriptException {
		throwStandardException();
		return "";
	}

	@Override
	public String getClassName() {
		// Uses the runtime class, so Rhino sees the subclass's simple name. setCLIScript excludes
		// this name, so scripts cannot call it.
		return getClass().getSimpleName();
	}

	@Override
	public void cleanup() throws CLIScriptException {
		// This throws its own fixed message rather than using throwStandardException. Because
		// cleanup is public, it is exported, and a script calling it on a subclass without an
		// override gets this error.
		throw new CLIScriptException("The cleanup() method must be implemented by subclasses.");
	}

	@Override
	public void addlogger(ScriptableObject logFile) throws CLIScriptException {
		// The logger functions take a script object rather than a name, so an override works on
		// the object the script passes in.
		throwStandardException();
	}

	@Override
	public void removelogger(ScriptableObject logFile) throws CLIScriptException {
		throwStandardException();
	}
}
