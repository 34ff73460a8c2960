/*
 * Parses a script start-up command line and locates the script and any data file, as a URL or a
 * local path. It also checks the FTP options and an encrypted job's password, and records the
 * outcome in public flags that later calls read. Each constructor first snapshots the controller's
 * current batch-job state and then parses, so a ScriptController must be built before run, debug
 * or runFirstPrompts is called. run detects the script type when it is still unknown and hands the
 * file to the batch, script or node-script runner. For a script started from inside another one,
 * run puts the snapshot back afterwards, and the recent-scripts list is kept in user Preferences.
 */
package garrovo;

import garrovo.batch.BatchParameterDialog;
import garrovo.batch.ScriptExpiredException;
import garrovo.cliscript2.AbstractScriptContext;
import garrovo.cliscript2.CLIScript2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class ScriptController {
    public Controller controller;
    /**
     * Holds one of the five constants below. UNKNOWN also means "not yet detected", so run and
     * runFirstPrompts call detectScriptType lazily, and setScriptType lets a caller skip
     * detection.
     */
    public int scriptType = UNKNOWN;
    public String filename = null;
    public String dataFileName = null;
    public String ftpuser = null;
    public String ftppassword = null;
    public String ftpaddress = null;
    /**
     * Holds the words after the filename, which are handed to the runner as prompt responses. It
     * is filled only when the script is valid and no data file was named; otherwise it stays null.
     */
    public String[] parameters = null;
    /**
     * Set by processStartupString once the script URL opens, or once the local file exists and is
     * not a directory. It is cleared again when the encrypted-job password check fails, and run
     * refuses to start while it is false.
     */
    public boolean validScriptFile = false;
    /**
     * Set when an -FTP profile is unknown or when host, user and password are only partly given.
     * It blocks the start even when the script itself is valid.
     */
    public boolean error = false;
    /**
     * True whenever a data file was named, even if it could not be opened, so a bad data file
     * blocks the start instead of being ignored.
     */
    public boolean usingDataFile = false;
    public boolean validDataFile = false;
    /**
     * Inverted into the "ask for prompts" argument passed to resetBatchJob and to the runners.
     */
    public boolean noprompts = false;
    public boolean debugMode = false;
    public boolean silent = false;

    /**
     * Passed on to parseCLIScript2 only when running without a data file; it may be null.
     */
    private AbstractScriptContext script_context;
    // the running script's job state, taken before this one resets the job
    private String outerFileName;
    private String outerBatchFileName;
    private Hashtable outerUserVariables;
    private Hashtable outerReturnValues;
    private boolean outerCliScriptMode;
    private int outerBatchLineNumber;
    private Vector outerVars;
    private boolean outerReadingFromFile;
    private boolean outerGettingPromptsFromUser;
    private String outerDataFileName;

    /**
     * Zero is also the initial value of scriptType and the result for invalid or unrecognised
     * files.
     */
    public static final int UNKNOWN = 0;
    public static final int BATCHJOB = 1;
    public static final int CLISCRIPT = 2;
    public static final int PROXYSCRIPT = 3;
    public static final int CLISCRIPT2 = 4;

    public ScriptController(Controller controller, String startupString) {
        this(controller, startupString, false);
    }

    /**
     * Delegates with a null script context.
     */
    public ScriptController(Controller controller, String startupString, boolean silent) {
        this(controller, startupString, silent, null);
    }

    /**
     * The copies are taken before processStartupString, because that call resets the controller's
     * batch job. The Hashtables and the Vector are copied into new containers, so later changes to
     * the job's own containers do not alter the snapshot that run puts back for nested scripts.
     * setSilent comes first so that every message printed while parsing honours it.
     */
    public ScriptController(Controller controller, String startupString, boolean silent, AbstractScriptContext script_context) {
        setSilent(silent);
        this.controller = controller;
        outerFileName = controller.bjm.originalFileName;
        outerBatchFileName = controller.bjm.batchFileName;
        outerUserVariables = new Hashtable(controller.bjm.userVariables);
        outerReturnValues = new Hashtable(controller.bjm.returnValues);
        outerCliScriptMode = controller.bjm.cliScriptMode;
        outerBatchLineNumber = controller.batchLineNumber;
        outerVars = new Vector(controller.bjm.vars);
        outerReadingFromFile = controller.bjm.readingFromFile;
        outerGettingPromptsFromUser = controller.bjm.gettingPromptsFromUser;
        outerDataFileName = controller.bjm.dataFileName;
        this.script_context = script_context;
        // A successful parse records the script in the recent list, and the debug flag is passed
        // so that debug runs appear as their own entries.
        if (processStartupString(startupString)) {
            if (filename.indexOf("cliscriptsnippet_") == -1) {
                //Don't add snippets to recent scripts list.
                addRecentScript(controller, filename, debugMode);
            }
        }
    }

    /**
     * Returns true only when the arguments parse, no FTP error was found, the script is valid, any
     * named data file is valid, and the password check leaves the script valid. Every other path
     * falls through to the run-and-quit check at the end.
     */
    private boolean processStartupString(String startupString) {
        ArgumentParser ap = new ArgumentParser();
        ap.setMultiwordRemainderMustBeQuoted(false);
        ap.defineArgument("-Datafile", "datafile", true);
        ap.defineArgument("-FTP", "profile", true);
        ap.defineArgument("-Username", "username", true);
        ap.defineArgument("-Password", "password", true);
        ap.defineArgument("-Host", "host", true);
        ap.defineArgument("-NOPrompts", true);
        ap.defineArgument("-DEBUG", true);
        ap.defineArgument("filename", false);
        if (ap.parse(startupString)) {
            filename = ap.getArgument("filename");
            dataFileName = ap.getArgument("datafile");
            ftpuser = ap.getArgument("username");
            ftppassword = ap.getArgument("password");
            ftpaddress = ap.getArgument("host");
            String profileName = ap.getArgument("profile");
            // These two options are bare switches, so presence is tested by a non-null value.
            noprompts = (ap.getArgument("-NOPrompts") != null);
            debugMode = (ap.getArgument("-DEBUG") != null);
            URL url;
            boolean urlScript = false;
            boolean urlData = false;
            // A plain path makes the URL constructor throw MalformedURLException, which is ignored
            // so the local lookup below handles the name. Once the name parses as a URL, urlScript
            // stays true even if opening fails, so both the local lookup and the later "not found"
            // message are skipped.
            try {
                url = new URL(filename);
                urlScript = true;
                url.openStream();
                validScriptFile = true;
            } catch (MalformedURLException ex) {
            } catch (FileNotFoundException ex) {
                if (!silent) {
                    controller.term.printlnerror("URL not found: " + filename);
                }
            } catch (IOException ex) {
                if (!silent) {
                    controller.term.printlnerror("Unable to open URL " + filename);
                }
            }
            // With no data file or a non-URL name, the constructor throws MalformedURLException
            // and both flags stay false. usingDataFile is set before opening, so an unreachable
            // data URL still marks a data file as in use but invalid.
            try {
                url = new URL(dataFileName);
                usingDataFile = true;
                urlData = true;
                url.openStream();
                validDataFile = true;
            } catch (MalformedURLException ex) {
            } catch (FileNotFoundException ex) {
                if (!silent) {
                    controller.term.printlnerror("URL not found: " + dataFileName);
                }
            } catch (IOException ex) {
                if (!silent) {
                    controller.term.printlnerror("Unable to open URL " + dataFileName);
                }
            }
            // A local data file is only checked for existence here.
            if (dataFileName != null && !urlData) {
                usingDataFile = true;
                if (new File(dataFileName).exists()) {
                    validDataFile = true;
                } else if (!silent) {
                    controller.term.printlnerror("Data file '" + dataFileName + "' not found.");
                }
            }
            // A known profile replaces any host, user and password given with -h, -u and -p.
            if (profileName != null) {
                FileServerProfile profile = MainOptions.getFTPProfile(profileName);
                if (profile != null) {
                    ftpaddress = profile.address;
                    ftpuser = profile.username;
                    ftppassword = profile.password;
                } else {
                    if (!silent) {
                        controller.term.printlnerror("ERROR: Unknown FTP profile '" + profileName + "'.");
                    }
                    error = true;
                }
            }
            // All-or-none rule: for example "-h server script" sets only ftpaddress, so error is
            // set and the start is refused.
            if (ftpaddress != null || ftpuser != null || ftppassword != null) {
                if (ftpaddress == null || ftpuser == null || ftppassword == null) {
                    error = true;
                    if (!silent) {
                        controller.term.printlnerror("ERROR: Missing option.  Use -ftp <profile>, or specify all of:");
                        controller.term.printlnerror("       -h <host> -u <user> -p <password>");
                    }
                }
            }
            // Only a bare name with no separator is searched for. Extensions form the outer loop
            // and directories the inner one, so for "deploy" the order is Script/deploy,
            // Batch/deploy, deploy, then Script/deploy.js and so on, and an extensionless match in
            // any directory wins over a .js file. The empty directory entry stands for the working
            // directory itself. When nothing matches, the name is prefixed with the working
            // directory so that the check below and the error message use that path.
            if (!urlScript) {
                if (filename.indexOf(File.separatorChar) == -1) {
                    if (!new File(filename).exists()) {
                        String[] scriptDirectories = new String[]{"Script", "Batch", ""};
                        String[] scriptExtensions = new String[]{"", ".js", ".cbj", ".batch", ".txt", ".cli", ".pas"};
                        String userdir = MainOptions.workingDirectory;
                        boolean found = false;
                        for (int i = 0; i < scriptExtensions.length && !found; i++) {
                            for (int j = 0; j < scriptDirectories.length && !found; j++) {
                                File f = new File(new File(userdir, scriptDirectories[j]), filename + scriptExtensions[i]);
                                if (f.exists()) {
                                    filename = f.getAbsolutePath();
                                    found = true;
                                }
                            }
                        }
                        if (!found) {
                            filename = MainOptions.workingDirectory + File.separatorChar + filename;
                        }
                    }
                }
                // Directories are rejected even when the path exists.
                if (new File(filename).exists() && !new File(filename).isDirectory()) {
                    validScriptFile = true;
                }
            }
            if (!error && validScriptFile && (!usingDataFile || validDataFile)) {
                // With a main window, the dialog resets the job through itself; headless runs and
                // runs from batch targets reset the controller's job directly.
                if (controller.mainFrame != null && !controller.runningFromBatchTargets) {
                    controller.batchDialog = new BatchParameterDialog(controller.mainFrame, true, controller.bjm, controller.frameManager);
                    controller.batchDialog.resetBatchJob(filename, !noprompts);
                } else {
                    controller.bjm.resetBatchJob(filename, !noprompts);
                }
                //Make sure we have a password if needed.
                try {
                    // Password handling escalates in three steps: the job's current password, then
                    // AddressBook.staticpassword, then a dialog when a main window exists. I/O
                    // errors are swallowed at each step and leave validScriptFile true. An
                    // incorrect password or an expired script clears validScriptFile.
                    controller.countBatchJobLines();
                } catch (FileNotFoundException fe) {
                } catch (java.io.IOException ie) {
                } catch (PasswordIncorrectException ri) {
                    // The wrong password is cleared so that it is not kept on the job.
                    controller.bjm.setBatchJobPassword(null);
                    if (!silent) {
                        controller.term.println("Incorrect password for encrypted batch job.");
                    }
                    validScriptFile = false;
                } catch (PasswordRequiredException r) {
                    try {
                        controller.bjm.setBatchJobPassword(AddressBook.staticpassword);
                        controller.countBatchJobLines();
                    } catch (FileNotFoundException fe) {
                    } catch (java.io.IOException ie) {
                    } catch (PasswordRequiredException re) {
                    } catch (PasswordIncorrectException ri) {
                        if (controller.mainFrame != null) {
                            // Canceling the dialog changes nothing, so validScriptFile keeps its
                            // current value.
                            PasswordPromptDialog d = new PasswordPromptDialog(null, true);
                            d.setLocationRelativeTo(controller.mainFrame);
                            d.setNoPasswordAllowed(true);
                            d.setTitle("Encrypted Batch Job");
                            d.setMessage("Enter a password to decrypt this batch job:");
                            d.show();
                            if (!d.wasCanceled()) {
                                controller.bjm.setBatchJobPassword(d.getPassword());
                                try {
                                    controller.countBatchJobLines();
                                } catch (FileNotFoundException fe) {
                                } catch (java.io.IOException ie) {
                                } catch (PasswordRequiredException pr) {
                                } catch (PasswordIncorrectException re) {
                                    controller.bjm.setBatchJobPassword(null);
                                    if (!silent) {
                                        controller.term.println("Incorrect password for encrypted batch job.");
                                    }
                                    validScriptFile = false;
                                } catch (ScriptExpiredException sa) {
                                    if (!silent) {
                                        controller.term.println(sa.getMessage());
                                    }
                                    validScriptFile = false;
                                }
                            }
                        } else {
                            // Without a window there is nobody to ask, so the start is refused.
                            if (!silent) {
                                controller.term.print("The password is not known for this encrypted batch job.");
                            }
                            validScriptFile = false;
                        }
                    } catch (ScriptExpiredException sa) {
                        if (!silent) {
                            controller.term.println(sa.getMessage());
                        }
                        validScriptFile = false;
                    }
                } catch (ScriptExpiredException sa) {
                    if (!silent) {
                        controller.term.println(sa.getMessage());
                    }
                    validScriptFile = false;
                }
                // With a data file, the prompt answers come from that file, so parameters stays
                // null.
                if (validScriptFile) {
                    if (!usingDataFile) {
                        parameters = ap.remainderWords;
                    }
                    return true;
                } else {
                    // A failed password check still tells listeners the job is done and refreshes
                    // the script controls.
                    controller.fireBatchJobDone();
                    if (controller.mainFrame != null) {
                        controller.mainFrame.updateScriptControls();
                    }
                }
            } else if (!validScriptFile && !urlScript) {
                if (!silent) {
                    controller.term.printlnerror("Script '" + filename + "' not found.");
                }
                controller.fireBatchJobDone();
            }
        } else {
            // The parser rejected the line, so the usage text is printed instead.
            if (!silent) {
                controller.term.println("Syntax error.  Expected arguments are:");
                controller.term.println("   [<options>] <filename> [<param1> [<param2>] ...]");
                controller.term.println();
                controller.term.println("Note that <filename> can also be a URL for access to remote batch files.");
                controller.term.println("Parameters after the filename will be passed to the batch job as prompt");
                controller.term.println("responses in the order that they appear in the batch file.");
                controller.term.println();
                controller.term.println("Accepted options are:");
                controller.term.println("   -d <datafile>       Specifies a data file or URL for job parameters");
                controller.term.println("   -ftp <profilename>  Gets the script from a predefined FTP profile");
                controller.term.println("   -h <address>        Specifies an FTP host");
                controller.term.println("   -u <user>           Specifies an FTP user");
                controller.term.println("   -p <password>       Specifies an FTP password");
            }
        }

        // Reached on every failure path. In run-and-quit mode a failed start ends the process
        // instead of returning, unless it was started from inside a running script.
        if (controller.options.runBatchJobAndQuit && !controller.parsingScript) {
            controller.issueCommand("quit cli");
            controller.cleanup(true);
            System.out.println("\n"); //Leave blank line at end of program
            System.exit(0);
        }
        return false;
    }

    /**
     * Checks run in order: an invalid script is UNKNOWN, then the case-sensitive suffixes .js,
     * .spat and .xml decide. Only otherwise is the content sniffed from
     * controller.bjm.getBatchStream(). Any exception while opening or reading gives UNKNOWN, and
     * the result is both stored in scriptType and returned.
     */
    public int detectScriptType() {
        if (!validScriptFile) {
            scriptType = UNKNOWN;
            return scriptType;
        }
        if (filename != null && filename.endsWith(".js")) {
            scriptType = CLISCRIPT2;
            return scriptType;
        }
        if (filename != null && filename.endsWith(".spat")) {
            //SPAT files are not treated as a runnable script type.
            scriptType = UNKNOWN;
            return scriptType;
        }
        if (filename != null && filename.endsWith(".xml")) {
            //XML files are not treated as a runnable script type.
            scriptType = UNKNOWN;
            return scriptType;
        }
        try {
            scriptType = detectScriptType(new InputStreamReader(controller.bjm.getBatchStream()));
            return scriptType;
        } catch (Exception e) {
            scriptType = UNKNOWN;
            return scriptType;
        }
    }

    /**
     * Reads trimmed, lower-cased lines until a decisive one. A line starting with a comment marker
     * only sets CLISCRIPT2 tentatively and reading goes on, so later lines can still override it.
     * For example "// notes" followed by ";prompts" ends as BATCHJOB, while "// notes" followed by
     * "send(x);" ends as CLISCRIPT2. Reaching the end without a decisive line gives BATCHJOB
     * unless a comment line was seen, so an empty stream is BATCHJOB; any exception gives UNKNOWN.
     */
    public static int detectScriptType(Reader r) {
        int scriptType = UNKNOWN;
        try {
            BufferedReader reader = new BufferedReader(r);
            String line = reader.readLine();
            int linenumber = 0;
            while (line != null) {
                line = line.toLowerCase().trim();
                // Checked first on every line, so a section marker wins even on the first line.
                if (line.indexOf(";prompts") != -1 || line.indexOf(";commands") != -1) {
                    scriptType = BATCHJOB;
                    break;
                }
                // The explicit version markers count only on the very first line.
                if (linenumber == 0) {
                    if (line.startsWith("// cliscript2") || line.startsWith("// cliscript 2")) {
                        scriptType = CLISCRIPT2;
                        break;
                    } else if (line.startsWith("// cliscript1") || line.startsWith("// cliscript 1")) {
                        scriptType = CLISCRIPT;
                        break;
                    }
                }
                // Checked before the proxy keywords, so a line such as call "x"); is taken as
                // CLISCRIPT2.
                if (line.startsWith("var ") || line.startsWith("cmd(") || line.startsWith("send(")
                        || line.startsWith("proxyarg(") || line.endsWith("{") || line.endsWith(");")) {
                    scriptType = CLISCRIPT2;
                    break;
                } else if (line.startsWith("/*") || line.startsWith("//")) {
                    scriptType = CLISCRIPT2;
                }
                if (line.startsWith("call \"") || line.startsWith("callmodem \"")
                        || line.startsWith("textarg \"") || line.startsWith("passwordarg \"")) {
                    scriptType = PROXYSCRIPT;
                    break;
                }
                line = reader.readLine();
                linenumber++;
            }
            // A null line means the loop ended without any break.
            if (line == null) {
                if (scriptType != CLISCRIPT2) {
                    //Anything not otherwise recognized is treated as a batch job.
                    scriptType = BATCHJOB;
                }
            }
            reader.close();
            return scriptType;
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

    public void setScriptType(int scriptType) {
        this.scriptType = scriptType;
    }

    /**
     * Keeps up to nine paths under the "batchjobs" node as children file0, file1 and so on,
     * treating the first child name as the newest. The new path goes first, followed by the stored
     * paths in child order with duplicates dropped; the node is then removed and rewritten. For
     * example, stored a, b, c plus a new c gives c, a, b. Backing-store and state errors are
     * ignored.
     */
    public static void addRecentScript(Controller c, String filename, boolean debug) {
        if (debug) {
            //Flag debug files as different for the recent scripts list.
            filename += " [debug]";
        }
        Preferences prefs = c.options.getPreferences();
        Preferences batchNode = prefs.node("batchjobs");
        try {
            String[] children = batchNode.childrenNames();
            if (children.length > 0) {
                //Check if this is the most recently added item.  If so, do nothing.
                Preferences tempNode = batchNode.node(children[0]);
                if (tempNode.get("path", "").equals(filename)) {
                    return;
                }
            }
            Vector recent = new Vector();
            recent.add(filename);
            for (int i = 0; i < children.length; i++) {
                Preferences tempNode = batchNode.node(children[i]);
                String temp = tempNode.get("path", null);
                if (temp != null) {
                    if (recent.indexOf(temp) == -1) {
                        recent.add(temp);
                    }
                }
            }
            batchNode.removeNode();
            batchNode = prefs.node("batchjobs");
            int len = recent.size();
            // When the combined list has ten entries, the oldest one is dropped.
            if (len > 9) {
                len = 9;
            }
            for (int i = 0; i < len; i++) {
                Preferences tempNode = batchNode.node("file" + i);
                tempNode.put("path", (String) recent.get(i));
            }
        } catch (BackingStoreException ex) {
        } catch (IllegalStateException e) {
        } //Ignore errors.
    }

    /**
     * Returns false without running when the file syncher refuses to start reading; every started
     * read is paired with finishedReading in the finally block. nested decides both the state
     * restore and the quit check below.
     */
    public boolean run() {
        // A script started from inside a running script returns to it instead of quitting, and
        // the running script's state is put back when it ends.
        boolean nested = controller.parsingScript;
        // Saved so that the outer script object can be restored after a nested run.
        CLIScript2 outerScript = controller.script2;
        if (controller.mainFrame != null) {
            if (!MainOptions.getFileSyncher().startReading(controller.mainFrame, 1)) {
                return false;
            }
        }
        boolean success = true;
        try {
            controller.scriptCanceled = false;
            controller.scriptStatusLabel = null;
            if (!controller.runningFromBatchTargets) {
                // Counters are reset on each run, except for runs from batch targets.
                controller.options.resetCounters();
            }
            if (scriptType == UNKNOWN) {
                detectScriptType();
            }
            if (scriptType != UNKNOWN && validScriptFile) {
                if (!usingDataFile) {
                    switch (scriptType) {

                        case BATCHJOB:
                            if (controller.plainTelnetController == null) {
                                success = controller.parseBatchFile(!noprompts, parameters, false);
                            } else {
                                controller.term.printlnerror("ERROR: Batch Jobs cannot be run in plain terminal mode.");
                                success = false;
                            }
                            break;
                        case CLISCRIPT:
                        case CLISCRIPT2:
                            success = controller.parseCLIScript2(!noprompts, parameters, false, filename, debugMode, script_context);
                            break;
                        // A node script always leaves success true, and the node manager's
                        // errorString is printed unconditionally.
                        case PROXYSCRIPT:
                            controller.nodeManager.runNodeScript(filename);
                            controller.term.println(controller.nodeManager.errorString);
                            break;
                    }

                } else {
                    // With a data file, the runner is prepared with no parameters, then the data
                    // file is attached and runBatchJobFromFile(true) is called. A PROXYSCRIPT has
                    // no case here but still reaches those two calls.
                    switch (scriptType) {
                        case BATCHJOB:
                            if (controller.plainTelnetController == null) {
                                success = controller.parseBatchFile(true, null, true);
                            } else {
                                controller.term.printlnerror("ERROR: Batch Jobs cannot be run in plain terminal mode.");
                                success = false;
                            }
                            break;
                        case CLISCRIPT:
                        case CLISCRIPT2:
                            // The empty filename and the false debug flag mean that debugMode and
                            // the script context are not passed on in this path.
                            success = controller.parseCLIScript2(true, null, true, "", false);
                            break;
                    }
                    controller.bjm.setDataFile(dataFileName);
                    controller.runBatchJobFromFile(true);
                }
            } else {
                // An undetectable or invalid script fires the done event and reports failure.
                controller.fireBatchJobDone();
                success = false;
            }
            if (controller.mainFrame != null) {
                controller.mainFrame.updateScriptControls();
            }
            // Run-and-quit ends the process here for a top-level run; a nested run returns to its
            // caller instead.
            if (controller.options.runBatchJobAndQuit && !controller.runningFromBatchTargets && !nested) {
                System.out.flush();
                controller.issueCommand("quit cli");
                controller.cleanup(true);
                System.out.println("\n"); //Leave blank line at end of program
                System.exit(0);
            }
        } finally {
            // Runs even when the script throws: it restores the outer script object and the
            // snapshot from construction, then marks the controller as parsing again.
            if (nested) {
                controller.script2 = outerScript;
                controller.bjm.originalFileName = outerFileName;
                controller.bjm.batchFileName = outerBatchFileName;
                controller.bjm.userVariables = outerUserVariables;
                controller.bjm.returnValues = outerReturnValues;
                controller.bjm.cliScriptMode = outerCliScriptMode;
                controller.batchLineNumber = outerBatchLineNumber;
                controller.bjm.vars = outerVars;
                controller.bjm.readingFromFile = outerReadingFromFile;
                controller.bjm.gettingPromptsFromUser = outerGettingPromptsFromUser;
                controller.bjm.dataFileName = outerDataFileName;
                controller.setParsingScript(true);
            }
            if (controller.mainFrame != null) {
                MainOptions.getFileSyncher().finishedReading(1);
            }
        }
        return success;
    }

    /**
     * Uses the argument pattern of the data-file runs for batch jobs and scripts, but passes the
     * script's filename. Node scripts are not handled, and unlike run there is no file-syncher
     * guard, counter reset or state restore.
     */
    public void runFirstPrompts() {
        if (scriptType == UNKNOWN) {
            detectScriptType();
        }
        if (scriptType != UNKNOWN && validScriptFile) {
            switch (scriptType) {

                case BATCHJOB:
                    controller.parseBatchFile(true, null, true);
                    break;
                case CLISCRIPT:
                case CLISCRIPT2:
                    controller.parseCLIScript2(true, null, true, filename, false);
                    break;
            }
        }
    }

    /**
     * debugMode stays set afterwards, and it reaches the runner only in the no-data-file path.
     */
    public void debug() {
        debugMode = true;
        run();
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }


}
