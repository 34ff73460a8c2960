package garrovo;
import garrovo.batch.BatchJobManager;
import garrovo.batch.BatchParameterDialog;
import garrovo.cliscript2.AbstractScriptContext;
import garrovo.cliscript2.CLIScript2;
import garrovo.cliscript2.CLIScriptException;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;
import garrovo.node.PlainTelnetController;
import garrovo.term2.Terminal;
import garrovo.term2.TerminalOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import org.mozilla.javascript.EcmaError;

public class Controller implements Runnable, CLITab {
	public MainFrame mainFrame;
	public FrameManager frameManager;

	public MainOptions options;

	public Terminal term;

	public CLIScript2 script2 = null;

	public boolean fullscreenMode = false;

	public BatchParameterDialog batchDialog;
	public BatchJobManager bjm = new BatchJobManager(this);
	private int batchLineNumber = 0;
	private int batchFileLength = 0;
	public boolean scriptPaused = false;
	public boolean scriptCanceled = false;
	public String scriptStatusLabel = null;
	public String lastScriptMessage = null;

	public boolean runningFromScript = false;
	public boolean runningFromBatchTargets = false;

	public boolean passThroughMode = true;

	public boolean controlCCaught = false;

	public PlainTelnetController plainTelnetController = null;
	public String defaultSessionUser = null;
	public String defaultSessionPassword = null;
	public int defaultSessionType = -1;

	private String errorString = "";

	public NodeManager nodeManager;

	private boolean managedCLI = false;

	/**
	 * Same as the three-argument form with useExistingConnection false: never connects through an
	 * existing connection.
	 */
	public String connect(String nodelist, boolean quiet) {
		return connect(nodelist, quiet, false);
	}

	/**
	 * Connects a space-separated list of node names. Returns null on success, otherwise the
	 * collected error text. With quiet false, errors go to the terminal as well, so the returned
	 * text may be shorter. A blank list does nothing and returns null.
	 */
	public String connect(String nodelist, boolean quiet, boolean useExistingConnection) {
		String errorstring = "";
		passThroughMode = false;
		nodelist = nodelist.trim();
		if (nodelist.length() > 0) {
			// The null test cannot fail here, because trim above would already have thrown on a
			// null list.
			if (nodelist != null && !nodeManager.areAllConnected(nodelist)) {
				if (!quiet) term.println("Connecting...");
				setTabString("Connecting");
			}

			nodeManager.clearError();
			Vector<String> nameList = new Vector<String>();
			StringTokenizer commandTokens = new StringTokenizer(nodelist);

			while (commandTokens.hasMoreTokens()) {
				String commandToken = commandTokens.nextToken();
				// Names that are already connected are only reselected. Every name is still passed
				// to findNodes below.
				if (nodeManager.isConnected(commandToken)) nodeManager.selectNode(commandToken);
				nameList.add(commandToken);
			}
			// Pass-through is set while findNodes runs only when nothing is selected yet, and
			// cleared again afterwards if still nothing is selected.
			if (nodeManager.getSelectedNodeCount() == 0) {
				passThroughMode = true;
			}
			controlCCaught = false;

			NodeInfo nodes[] = options.findNodes(nameList, this);

			if (nodeManager.getSelectedNodeCount() == 0) {
				passThroughMode = false;
			}

			if (options.errorString.length() > 0) {
				if (!quiet)
					term.printlnerror(options.errorString);
				else {
					errorstring += options.errorString;
				}
			}

			// The nodes came from the name list, so fromBook is true and a successful connect is
			// recorded as a recent connection.
			String result = connect(nodes, quiet, true, useExistingConnection);

			if (result != null) errorstring += result;
		}
		if (errorstring.length() > 0) return errorstring;
		return null;
	}

	public String connect(NodeInfo nodes[], boolean quiet, boolean fromBook) {
		return connect(nodes, quiet, fromBook, false);
	}

	/**
	 * Connects each node that is not connected yet and selects the ones that are. Then it logs in
	 * to all of them. An @ connect through an existing connection allows exactly one target and at
	 * most one selected session. With quiet false, those two refusals print and return null
	 * instead of the message.
	 */
	public String connect(NodeInfo nodes[], boolean quiet, boolean fromBook, boolean useExistingConnection) {
		errorString = "";
		passThroughMode = false;

		if (useExistingConnection && nodes.length > 1) {
			errorString = "ERROR: Cannot @ connect to multiple nodes from an existing connection.";
			if (!quiet) {
				term.printlnerror(errorString);
				return null;
			} else {
				return errorString;
			}
		}
		if (useExistingConnection && nodeManager.getSelectedNodeCount() > 1) {
			errorString = "ERROR: There are multiple existing connections. Cannot @ connect from here.";
			if (!quiet) {
				term.printlnerror(errorString);
				return null;
			} else {
				return errorString;
			}
		}

		// For a node with no user, no password and type 0, a default type of 0 fills in the
		// default credentials and marks them as external. They are wiped again after login.
		for (NodeInfo node : nodes) {
			if (!nodeManager.isConnected(node)) {
				boolean nodeCanceled = false;
// Default login info already supplied from a previous node?
				if (node.user.length() == 0 &&
						node.password.length() == 0 &&
						node.nodeType == 0 &&
						defaultSessionType == node.nodeType) {
					node.usingExternalLogin = true;
					node.user = defaultSessionUser;
					node.password = defaultSessionPassword;
				}

// For serial sessions we have to pull the port info from the options
				if (node.connectType != 0) {
					Preferences prefs = MainOptions.prefsNode;
					if (node.connectType == 2) {
						node.serialport = prefs.get("modemport", null);
						node.modeminit = prefs.get("modeminit", "");
						if (node.serialport == null) {
							if (!quiet)
								term.printError("No modem port defined in the Options.");
							else {
								errorString += "No modem port defined in the Options.";
							}
						}
					}
					if (node.connectType == 1) {
						node.serialport = prefs.get("localport", null);
						if (node.serialport == null) {
							if (!quiet)
								term.printError("No local port defined in the Options.");
							else {
								errorString += "No local port defined in the Options.";
							}
						}

					}
				}

// Fall back to the node name when no address is given.
				if (node.address.length() == 0) node.address = node.name;

				// nodeCanceled is never set to true here, so every unconnected node is added.
				if (!nodeCanceled) {
					node.interactive = !runningFromScript && !runningFromBatchTargets;
					node.callFromExistingConnection = useExistingConnection;
					nodeManager.addNode(node);
					if (!quiet) {
						term.printError(nodeManager.errorString);
					} else {
						errorString += nodeManager.errorString;
					}
					nodeManager.errorString = "";
				}
			} else {
				nodeManager.selectNode(node);
			}
		}

		// Login happens once, after all nodes are added, rather than per node.
		nodeManager.loginToAll();

		if (nodeManager.getSelectedNodeCount() > 0 && fromBook) {
			options.addRecentConnection(nodeManager.getSessionInfo());
		}

// Externally supplied credentials are not kept on the nodes. If such a node did not
// connect, the default session type is reset so those defaults are no longer used.
		for (NodeInfo node : nodes) {
			// A failed node that used the defaults sets defaultSessionType back to -1, so later
			// nodes stop receiving those credentials.
			if (node.usingExternalLogin) {
				if (!nodeManager.isConnected(node.name)) {
					defaultSessionType = -1;
				}
				node.user = "";
				node.password = "";
			}
		}

		// When no error was collected, this takes the manager's text. In quiet mode that text is
		// appended again below, so it can appear twice.
		if (errorString == null || errorString.length() == 0)
			errorString = nodeManager.errorString;

		if (!quiet) {
			term.printError("\r\n" + nodeManager.errorString);
		} else {
			errorString += nodeManager.errorString;
		}
		updateConnectionStatus();

		if (errorString.length() > 0) return errorString;
		return null;
	}


	private boolean dumbTerminalMode = false;

	public void setDumbTerminalMode(boolean b) {
		dumbTerminalMode = b;
	}

	public boolean isDumbTerminalMode() {
		return dumbTerminalMode;
	}

	/**
	 * True when any of these holds: fullscreen, a detected telnet session, a plain telnet
	 * controller outside managed CLI, or dumb terminal mode.
	 */
	public boolean doingTelnet() {
		return fullscreenMode
				|| nodeManager.isTelnetDetected()
				|| (plainTelnetController != null && !managedCLI)
				|| dumbTerminalMode
				;
	}

	public void getAutotextChoices(AutotextPanel autotext, String command) {
		// Commands holding '#', other than those starting with '~', get table numbers filled in
		// first. If that fill-in returns null, no choices are offered.
		if (command.indexOf('#') != -1 && !command.startsWith("~")) {
			String commandToCheck = fillInTableNumbers(command, false);
			if (commandToCheck != null) {
				nodeManager.getAutotextChoices(autotext, stripOffNodenames(stripOffOptions(commandToCheck)) + ' ');
			}
		} else {
			nodeManager.getAutotextChoices(autotext, stripOffNodenames(stripOffOptions(command)));
		}
	}

	public boolean parseCLIScript2(boolean parsePrompts, String[] parameters, boolean promptsOnly, String description, boolean debug) {
		return parseCLIScript2(parsePrompts, parameters, promptsOnly, description, debug, null);
	}

	/**
	 * Builds a script from the batch stream and runs it. Returns true only when it neither failed
	 * nor raised an error. If promptsOnly is set, it only runs the prompts and returns true.
	 */
	public boolean parseCLIScript2(boolean parsePrompts, String[] parameters, boolean promptsOnly, String description, boolean debug, AbstractScriptContext script_context) {

		{
			try {
				script2 = new CLIScript2(this, new BufferedReader(new InputStreamReader(bjm.getBatchStream())), description, parameters, script_context);
			} catch (NoClassDefFoundError e) {
				term.println();
				term.println("ERROR: An optional library is missing that is required for this script to run.");
				return false;
			} catch (Exception e) {
				if (!promptsOnly) {
					TerminalOutputStream term_out = new TerminalOutputStream(term);
					e.printStackTrace(new PrintStream(term_out));
					term_out.flush();
				}
				return false;
			}
		}

		if (promptsOnly) {
			script2.runPromptsOnly();
			return true;
		}

		if (!parsePrompts) {
			// Prompt mode 2 when prompts are not parsed, 0 when they are.
			script2.setPromptMode(2);
		} else {
			script2.setPromptMode(0);
		}

		runningFromScript = true;
		setParsingScript(true);
		if (mainFrame != null) mainFrame.updateScriptControls();

		// With a UI and no batch targets, the dialog resets the job. Otherwise the manager resets
		// it directly.
		if (mainFrame != null && !runningFromBatchTargets) {
			batchDialog = new BatchParameterDialog(mainFrame, true, bjm, frameManager);
			batchDialog.resetBatchJob(script2.filename, true, true);
		} else {
			bjm.resetBatchJob(script2.filename, parsePrompts);
		}
		bjm.cliScriptMode = true;
		lastScriptMessage = null;

		String message = null;

		script2.setDebugMode(debug);

		try {
			script2.run();
		} catch (CLIScriptException e) {
			term.setEcho(true);
			lastScriptMessage = e.getMessage();
			if (script2.error || script2.failed) {
				nodeManager.failBatchJobForAllSelected();
			}
			// A failure or an ended script shows failMessage. An error overrides that with the
			// exception text, or a generic text naming the script file.
			if (script2.failed || script2.ended) {
				message = lastScriptMessage = script2.failMessage;
			}
			if (script2.error) {
				message = e.getMessage();
				if (message == null) {
					message = "Unknown error while running script \"" + (new File(script2.filename)).getName() + "\"";
				}
			}
		} catch (EcmaError e) {
			script2.failed = true;
			term.setEcho(true);
			lastScriptMessage = e.getErrorMessage();

			int col = e.columnNumber();
			String source = e.lineSource();
			if (source != null) {
				// lineNumber is shown plus one. A caret is padded by columnNumber spaces so it
				// sits under the failing column of the source line.
				message =
						e.getName() + " on line " + (e.lineNumber() + 1) + " of " + e.sourceName() + "\r\n";
				message += e.getErrorMessage() + "\r\n"
						+ source + "\r\n";
				for (int i = 0; i < col; i++) {
					message += " ";
				}
				message += "^\r\n";
			} else {
				message =
						e.getName() + " on line " + (e.lineNumber() + 1) + " of " + e.sourceName() + "\r\n";
				message += e.getErrorMessage() + "\r\n";
			}

		} catch (Exception e) {
			script2.failed = true;
			term.setEcho(true);
			lastScriptMessage = e.getMessage();
			if (e.getMessage() != null) {
				message = e.getMessage();
			}
		}
		term.setEcho(true);

		try {
			// Cleanup failures are ignored so the summary and the done event still happen.
			script2.cleanup(false);
		} catch (Exception e) {
		}
		boolean failed = script2.failed || script2.error;

		// With batch targets the script object is kept for the next run.
		if (!runningFromBatchTargets) {
			script2 = null;
		}

		printBatchSummary(!failed, message);
		runningFromScript = false;
		setParsingScript(false);
		if (mainFrame != null) mainFrame.updateScriptControls();

		fireBatchJobDone();

		return !failed; //returns true if success
	}

	/**
	 * Returns the next trimmed line, or null at end of input, with no reader, or when canceled
	 * with a UI. While paused it polls once a second. The status label shows lines done over
	 * total, for example "4/10" before reading line 5.
	 */
	public String getBatchLine(BufferedReader batchFile) throws IOException {
		String batchLine = null;

		if (batchFile != null && (mainFrame == null || !scriptCanceled)) {
			if (scriptPaused && !scriptCanceled) {
				while (scriptPaused && !scriptCanceled) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException exc) {
					}
				}
			}
			if (mainFrame == null || !scriptCanceled) {
				batchLineNumber++;
				if (mainFrame != null) {
					scriptStatusLabel = (batchLineNumber - 1) + "/" + batchFileLength;
					mainFrame.updateScriptControls();
				}
				batchLine = batchFile.readLine();
			}
		}

		// Strip leading and trailing whitespace
		if (batchLine != null) batchLine = batchLine.trim();
		return batchLine;
	}

	/**
	 * Echo is forced on so the error shows, then restored to its previous state.
	 */
	public void printBatchError(String message) {
		boolean echoWasOn = term.getEcho();
		term.setEcho(true);
		term.println();
		term.printlnerror("ERROR on line " + batchLineNumber + ": " + message.trim());
		term.println("Batch job aborted.");
		term.setEcho(echoWasOn);
	}

	public boolean parseBatchFile(boolean parsePrompts) {
		return parseBatchFile(parsePrompts, null, false);
	}

}
