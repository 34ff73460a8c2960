package garrovo;
import garrovo.collab.Collaboration;
import garrovo.hyperlink.Hyperlink;
import garrovo.log.Log;
import garrovo.map.MapInfo;
import garrovo.map.MapListener;
import garrovo.node.AlarmHandler;
import garrovo.node.IntermediatePromptHandler;
import garrovo.node.MutableString;
import garrovo.node.Node;
import garrovo.node.NodeManager;
import garrovo.node.ResponsePrinter;
import garrovo.term2.DefaultTerminalListener;
import garrovo.term2.TermArea;
import garrovo.term2.TermPanel;
import garrovo.term2.Terminal;
import garrovo.term2.TerminalOutputListener;
import garrovo.texteditor.TextEditorFrame;
import garrovo.watch.WatchGraphPanel;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;
import javax.swing.JFrame;

/**
 * Controller of one CLI tab: sets up its terminal, its listeners for
 * commands, alarms and responses, and its map, collaboration and memory
 * handling.
 */
public class Controller implements Runnable, CLITab {

	public int cIndex; // index given by MainFrame

	public Controller thisController = this;
	public String controllerTabName = "No nodes";
	public MainFrame mainFrame;
	public JFrame parentFrame = null;
	public FrameManager frameManager;
	public MainOptions options;
	public TermPanel termPanel;
	public TermArea cli;
	public Terminal term;
	public boolean fullscreenMode = false;
	public Collaboration collaboration;
	public boolean watching = false;
	public String typeAheadBuffer = "";
	public DisplayTableModel cliTable = new DisplayTableModel();
	public WatchGraphPanel watchGraphPanel = null;
	public boolean scriptPaused = false;
	public boolean runningFromScript = false;
	public boolean parsingScript = false;
	public boolean runningPlugin = false;
	public MutableString lastResponse = new MutableString(256);
	String ontreechange = null;

	protected boolean responsePrinterEnabled = true;

	public String[] logfilename = { null, null };
	private Log alarmLogFile = null;
	protected Pattern findPattern = null;
	public NodeManager nodeManager;
	public Vector<Runnable> invokeLaterBuffer = null;
	private MapInfo map = null;

	/**
	 * This is the main Constructor.
	 */
	public Controller(MainFrame parent, int index) {

		// The no-argument constructor runs first, before the fields below are set.
		this();

		// constructor variables
		mainFrame = parent;
		parentFrame = parent;
		cIndex = index;

		// link to mainFrame
		frameManager = mainFrame.frameManager;

		// take in options from frameManager
		options = frameManager.options = mainFrame.options;

		// set up and start the CLIs in the GUI
		termPanel = new TermPanel();
		cli = termPanel.getTermArea();
		term = cli.getTerminal();
		setupTerminalOutputListener();
		cli.setHistory(options.commandHistory);
		cli.setCLIBackgroundColor(options.backgroundColor);
		cli.setCLIForegroundColor(options.foregroundColor);
		termPanel.addTerminalListener(new DefaultTerminalListener() {
			@Override
			public void executeCommand(String command) {
				// commandStarting is called only when this tab executes commands itself; a
				// collaborating tab that does not execute locally still forwards the line.
				if (!collaboration.isCollaborating()
						|| collaboration.localExecution()) {
					cli.commandStarting();
				}
				issueCommandLine();
			}

			@Override
			public void tabStatusChanged() {
				mainFrame.updateTabStatus(thisController);
			}

			@Override
			public void sendKeyTypedToLinkedTabs(KeyEvent e) {
				mainFrame.fireKeyTypedOnLinkedTabs(e);
			}

			@Override
			public void updateLinkedTabs() {
				mainFrame.updateLinkedTabs();
			}

			@Override
			public void stopCommandInProgress() {
				nodeManager.stopCommandInProgress();
			}

			@Override
			public boolean isRecordingHistory() {
				// Commands issued from a running or parsing script are kept out of the command
				// history.
				return !runningFromScript && !parsingScript;
			}

			@Override
			public void scrollBackLinesExceeded() {
				termPanel.scrollBackLinesExceeded();
			}

			@Override
			public void hyperlinkClicked(Hyperlink hyperlink) {
				if (hyperlink.edit) {
					TextEditorFrame editor = new TextEditorFrame(mainFrame, new File(hyperlink.reference));
					editor.setTitle("CLI*manager Text Editor");
					editor.setVisible(true);
				} else if (hyperlink.batch) {
		            if (collaboration.localExecution()) {
		            	// Local execution quotes the reference so paths with spaces stay one
		            	// argument. The collaboration line sends it unquoted.
		            	cli.executeCommand("script \""+hyperlink.reference+"\"");
		            	cli.moveCaretToEnd();
					} else {
		            	cli.setCommand("script \""+hyperlink.reference+"\"");
		            	cli.moveCaretToEnd();
						collaboration.sendCommandLine("script "+hyperlink.reference, cli.getPromptIndex());
						collaboration.issueServerCommand();
					}
				} else if (hyperlink.cliscript) {
		            if (collaboration.localExecution()) {
		            	cli.executeCommand("script \""+hyperlink.reference+"\"");
		            	cli.moveCaretToEnd();
					} else {
		            	cli.setCommand("script \""+hyperlink.reference+"\"");
		            	cli.moveCaretToEnd();
						collaboration.sendCommandLine("script "+hyperlink.reference, cli.getPromptIndex());
						collaboration.issueServerCommand();
					}
				} else {
					if (hyperlink.ontreechange != null) {
						setOnTreeChange(hyperlink.ontreechange);
					}
					if (hyperlink.connect) {
			            if (collaboration.localExecution()) {
			            	cli.executeCommand("* "+hyperlink.reference);
			            	cli.moveCaretToEnd();
						} else {
			            	cli.setCommand("* "+hyperlink.reference);
			            	cli.moveCaretToEnd();
							collaboration.sendCommandLine("* "+hyperlink.reference, cli.getPromptIndex());
							collaboration.issueServerCommand();
						}
					} else {
						hyperlink.run();
						if (hyperlink.command != null) {
							if (hyperlink.autorun) {
					            if (collaboration.localExecution()) {
					            	cli.executeCommand(hyperlink.command);
					            	cli.moveCaretToEnd();
								} else {
					            	cli.setCommand(hyperlink.command);
					            	cli.moveCaretToEnd();
									collaboration.sendCommandLine(hyperlink.command, cli.getPromptIndex());
									collaboration.issueServerCommand();
								}
							} else {
								if (collaboration.localExecution()) {
					            	// Without autorun, the command is only placed on the line,
					            	// with a trailing space so the user can type arguments before
					            	// running it.
					            	cli.setCommand(hyperlink.command+" ");
					            	cli.moveCaretToEnd();
					            	cli.getCaret().setVisible(true);
								} else {
									collaboration.sendCommandLine(hyperlink.command, cli.getPromptIndex());
								}
							}
						}
					}
				}
			}

			@Override
			public void issueCommandCompletionRequest() {
				if (!nodeManager.isCommandCompletionSupported()) {
					return;
				}
				thisController.issueCommandCompletionRequest();
			}

			@Override
			public void getAutotextChoices(AutotextPanel autotext, String command) {
				thisController.getAutotextChoices(autotext, command);
			}

			public boolean isHistoryPopupEnabled() {
				return MainOptions.historyPopupEnabled;
			}

			@Override
			public void lookupCommandHistory(String command) {
				// For node type 0, node names and the first word are dropped. If an option (" -x")
				// is followed by a further word, everything up to that word is dropped too. So
				// "show -v abc" adds "abc", and "show abc" adds "abc".
				if (nodeManager.getSelectedNodeType() == 0) {
					command = stripOffNodenames(command);
					if (command.indexOf(' ') != -1) {
						command = command.substring(command.indexOf(' '));
						if (nodeManager.getSelectedNodeType() == 0 &&
							command.indexOf(" -") != -1 &&
							command.indexOf(' ', command.lastIndexOf(" -")+1) != -1) {
							command = command.substring(command.indexOf(' ', command.lastIndexOf(" -")+1));
						}
						command = command.trim();
						cli.addComponentToCommand(command);
					}
				}
			}

			@Override
			public boolean processSpecialControlCharacters(char c) {
				return nodeManager.processSpecialControlCharacters(c);
			}

            @Override
            public void setLocalEcho(boolean on) { }
		});
		mainFrame.setStatusMessage("Starting Controller");

		// raise the priority of the current thread
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		cliTable.setGuiMode(true);
		nodeManager = new NodeManager(this);
		nodeManager.setOptions(options);
		nodeManager.setAlarmHandler(new AlarmHandler() {

			@Override
			public void alarmReceived(Node node, int severity, String alarmText) {
				try {
					MainOptions.logManager.addToGlobalAlarmLog(alarmText);
					if (alarmLogFile == null) {
						// The tab's alarm log path is the tab's first log file name with its
						// extension replaced by ".ala", so "session.log" becomes "session.ala". It
						// is opened once and reused; any failure here, such as a null name or one
						// without a dot, lands in the outer catch and drops the whole alarm.
						alarmLogFile = MainOptions.logManager.openLogFile(logfilename[0].substring(0,logfilename[0].lastIndexOf('.'))+".ala");
					}
					addTargetLogFile(alarmLogFile.file);
					if (node.alarmLog == null) {
						node.alarmLog = MainOptions.logManager.openLogFile(node.logfilename[0].substring(0,node.logfilename[0].lastIndexOf('.'))+".ala");
					}
					MainOptions.logManager.logAlarm(alarmLogFile, alarmText, true);
					MainOptions.logManager.logAlarm(node.alarmLog, alarmText, false);
					mainFrame.turnOnAlarmLight(severity);
					if (options.cliAlarmsEnabled) {
						// interrupt current typing and display the alarm message on its own line in the command line
						setEditable(false);
						// The partial command is captured before the prompt is removed, so it can
						// be put back after the alarm is printed.
						String partialCommand = cli.getCommand();
						if (cli.isPrompting()) {
							cli.removePrompt();
						}
						// turn off current color/attributes
						term.print("\u001b[m");
						if (options.cliAlarmColoringEnabled) {
							// set background color appropriately
							switch (severity) {
							case 0:
								term.print("\u001b[46;30m");	// Cyan
								break;
							case 1:
								term.print("\u001b[103;30m");	// Bright yellow
								break;
							case 2:
								term.print("\u001b[43;30m");	// Yellow
								break;
							case 3:
								term.print("\u001b[101;30m");	// Bright red
								break;
							case 4:
								term.print("\u001b[42;30m");	// Green
								break;
							}
						}
						try {
							// get the node and subnode (if any) for the alarm marker
							String nodename = alarmText.substring(0,alarmText.indexOf(';')).trim();
							String subnodename = "";
							int space = nodename.indexOf(' ');
							if (space != -1) {
								subnodename = nodename.substring(space+1);
								nodename = nodename.substring(0, space);
							}
							cli.startAlarmMarker(nodename, subnodename);
						} catch (Exception e) {
						}
						term.storeLfVerticalOnly();
						term.setLfVerticalOnly(false);
						if (options.cliAlarmColoringEnabled) {
							// pad out with spaces
							term.println(Utils.padWidth(alarmText,80));
						} else {
							term.println(alarmText);
						}
						term.storeLfVerticalOnly();
						cli.endAlarmMarker();
						// turn off current color/attributes
						term.print("\u001b[m");
						term.println();  // extra blank line
						// The prompt is redrawn only if the CLI was prompting. It gets back the
						// interrupted text plus any type-ahead gathered meanwhile, and editing is
						// re-enabled only in this branch.
						if (cli.isPrompting()) {
							printPrompt();
							cli.setCommand(partialCommand+typeAheadBuffer);
							termPanel.autoScroll();
							setEditable(true);
						}
					}
				} catch (Exception e) {}
			}
		});
		nodeManager.setResponsePrinter(new ResponsePrinter() {
			@Override
			public void print(String s) {
				if (!responsePrinterEnabled) {
					return;
				}
				// When a find pattern is set, only chunks the whole pattern matches are shown;
				// others are dropped silently.
				if (findPattern == null || findPattern.matcher(s).matches()) {
					term.print(Utils.lf2crlf(s));
				}
			}
			@Override
			public void print(String s, boolean insertCR) {
				// always use \r\n endings in the command line
				print(s);
			}
			@Override
			public void println(String s) {
				if (findPattern == null || findPattern.matcher(s).matches()) {
					term.println(Utils.lf2crlf(s));
				}
			}
			@Override
			public void erase(int numberOfChars) {
				if (!responsePrinterEnabled) {
					return;
				}
				String bs = "";
				for (int i=0; i<numberOfChars; i++) {
					bs += "\b \b";
				}
				term.print(bs);
			}
			@Override
			public void typeAhead(String s) {
				for (int i=0;i<s.length();i++) {
					if (Character.isISOControl(s.charAt(i))) {
						s = s.substring(0, i)+s.substring(i+1);
						i--;  // recheck the character that moved into this position
					}
				}
				int ctrlCIndex;
				// A literal two-character "^C" is also dropped, repeatedly, so "ls^C^Cx" becomes
				// "lsx". The result is trimmed before it is appended to the buffer.
				while ((ctrlCIndex = s.indexOf("^C")) >= 0) {
					s = s.substring(0, ctrlCIndex)+s.substring(ctrlCIndex+2);
				}
				typeAheadBuffer += s.trim();
			}
			@Override
			public void clearTypeAhead() {
				typeAheadBuffer = "";
			}
		});
		nodeManager.setIntermediatePromptHandler(new IntermediatePromptHandler() {
			@Override
			public String getUserResponse(String prompt) {
				// No intermediate prompt is answered interactively; null is always returned.
				return null;
			}
		});

		mainFrame.addCLISizeListener(cliSizeListener);

		// set default font
		String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		String fontname = "Monospaced";
		int fontsize = 12;
		// favor "Courier New" over default "Monospaced" on platforms that include it
		for (int i=0; i<families.length; i++) {
			// "Courier New" replaces "Monospaced" only if the platform lists that exact family
			// name.
			if (families[i].compareTo("Courier New") == 0) {
				fontname = "Courier New";
			}
		}
		// load font settings from preferences
		Preferences ThisUserNode = MainOptions.prefsNode;
		// Saved preferences override the detected default; the result is written back so the next
		// start finds an entry.
		fontname = ThisUserNode.get("clifontname", fontname);
		fontsize = ThisUserNode.getInt("clifontsize", fontsize);
		cli.setFont(fontname, fontsize);
		termPanel.setScrollbackLines(options.scrollbackLines);
		// store the font settings in preferences
		ThisUserNode.put("clifontname", fontname);
		ThisUserNode.putInt("clifontsize", fontsize);

	}

    private void setupTerminalOutputListener() {
		cli.term.addTerminalOutputListener(new TerminalOutputListener() {
			@Override
			public void addToLastResponse(String s) {
				// The last response is accumulated only while a plugin or script is running, so it
				// can be read back afterwards.
				if (runningPlugin || parsingScript) {
					lastResponse.append(s);
				}
			}
			@Override
			public boolean isLoggingSkipped() {
				// Output is not logged while watching or while the CLI shows its prompt.
				return watching || cli.isPrompting();
			}
			@Override
			public void logNodesToFile(int type, String s) {
			}
			@Override
			public void setLoggingEnabled(boolean enabled) {

			}
		});
    }

	// memory accounting
	public void checkMemory() {
		if (frameManager.memoryModel == 0) {
			Runtime rt = Runtime.getRuntime();
			// This switches to model 1 once the heap in use passes 90% of the maximum, e.g. 920 MB
			// of 1000 MB gives 0.92. Only model 0 is re-evaluated here, so once it is 1 this
			// method leaves it unchanged.
			if ( (float)rt.totalMemory()/ (float)rt.maxMemory() > 0.90 ) {
				frameManager.memoryModel = 1;
			} else {
				frameManager.memoryModel = 0;
			}
			if (frameManager.memoryModel != 0) {
				mainFrame.clearMemory(frameManager.memoryModel);
			}
		}
	}
	@Override
	public void clearMemory() {
		// Stored tables are capped at 2 and graph samples at 50 to release memory. When no watch
		// graph exists, the NullPointerException is swallowed so table trimming still counts.
		cliTable.maxStoredTables = 2;
		cliTable.trimStoredTables();
		try {
			if (watchGraphPanel.getMaxSamples() > 50) {
				watchGraphPanel.setMaxSamples(50);
				watchGraphPanel.trimToCount();
			}
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public int getControllerStatus() {
	    if (collaboration.isCollaborationClient()) return 2;
	    else if (watching) return 3;
	    else if (fullscreenMode) return 4;
		else if (doingTelnet()) return 4;
	    else if (controllerTabName.equals("Connecting")) {
	        return 7;
	    }
		else if (nodeManager.numberSelected == 0) {
	        return 0;
	    } else if (cli.isPrompting() && !scriptPaused) return 1;
	    else if (term.isPromptingForMore()) return 5;
        else return 6;
	}

	public void startMapListener() {
		if (mainFrame.mapPanel == null) return;
		nodeManager.setMapListener(new MapListener(mainFrame.mapPanel) {
			@Override
			public boolean isMapActive() {
				// Map updates apply only when this tab is the main frame's current controller and
				// the map panel is visible.
				return mainFrame.controller == thisController && mainFrame.mapPanel.isVisible();
			}
		});
	}

    public MapInfo getMap() {
        return map;
    }
    public void setMap(MapInfo map) {
        // A null map is ignored, so the previous map stays set.
        if (map != null) {
            this.map = map;
        }
    }

	public void startCollaborationServers() {
		collaboration = new Collaboration(this);
		collaboration.startServer();
	}
	@Override
	public void registerCollaborationServer() {
		if (collaboration != null) {
			collaboration.registerCollaborationServer();
		}
	}

	/**
	 * Synchronized so callers on different threads cannot race on creating the buffer or adding to
	 * it.
	 */
	public synchronized void invokeLater(Runnable r) {
		if (invokeLaterBuffer == null) {
			invokeLaterBuffer = new Vector<Runnable>();
		}
		invokeLaterBuffer.add(r);
	}
}
