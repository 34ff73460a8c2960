package garrovo;
import garrovo.collab.Collaboration;
import garrovo.command.protocols.DumbTerminalScriptContext;
import garrovo.command.script.SCRIPT;
import garrovo.log.Log;
import garrovo.node.ConsoleOutputStream;
import garrovo.node.NodeManager;
import garrovo.term2.TermArea;
import garrovo.term2.Terminal;
import garrovo.term2.TerminalErrorStream;
import garrovo.term2.TerminalOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.rmi.server.UID;
import java.util.Timer;
import java.util.TimerTask;

public class Controller implements Runnable, CLITab {
	public MainFrame mainFrame;
	public MainOptions options;
	public TermArea cli;
	public Terminal term;
	public String userCommand = "";
	public ContextDialog contextDialog = null;
	public Collaboration collaboration;
	NodeTreePanel nodeTreePanel = null;
	public Timer scriptPauseTimer = null;
	public TimerTask scriptPauseTimerTask = null;
	public boolean scriptPaused = false;
	public boolean scriptCanceled = false;
	public boolean watchInterrupt = false;
	public boolean watchAutoPaused = false;
	String cliscriptSnippet = null;

	private Log alarmLogFile = null;
	public Timer autopauseTimer = null;
	public TimerTask autopauseTimerTask;
	public long autopauseTime = -1L;
	Timer beepTimer = null;
	public NodeManager nodeManager;

	public boolean stopping = false;
	private boolean cleaningUp = false;

	UID id = null;

	public void updateHistory(String newUserCommand) {
		if (mainFrame != null)
			cli.addToHistory(newUserCommand);
	}

	public void parseCommand(String s) {
		userCommand = s;
		// In dumb terminal mode only SCRIPT is recognised; any other command is silently ignored.
		if (isDumbTerminalMode()) {
			String[] tokens = s.split("\\s+", 2);
			String command = null;
			String parms = null;
			for (int i = 0; i < tokens.length; i++) {
				switch (i) {
				case 0:
					command = tokens[0];
					break;
				case 1:
					parms = tokens[1];
					break;
				default:
				}
			}
			// command is never null here because split always returns at least one token, but for
			// an empty or whitespace-led line it is an empty string and nothing runs.
			if (command.equalsIgnoreCase("SCRIPT")) {
				runScriptDumbTerminal(parms);
			}
		} else {
			parseCommand();
		}
	}

	private void runScriptDumbTerminal(String parms) {
		File tempfile = null;
		try {
			// Script state travels by the id key rather than by arguments; the SCRIPT thread looks
			// up context, streams and owner objects under this id, so every put must be done
			// before the thread starts.
			DumbTerminalScriptContext script_context = new DumbTerminalScriptContext(id);
			OutputStream terminal_out = new TerminalOutputStream(term);
			OutputStream error_out = new TerminalErrorStream(term);
			OutputStream console_out = new ConsoleOutputStream(nodeManager.consoleHandler);
			ResourceBundles.put(id, "SCRIPTCONTEXT", script_context);
			ResourceBundles.put(id, "TERMINAL", cli);
			ResourceBundles.put(id, "CONTROLLER", this);
			ResourceBundles.put(id, "MAINFRAME", mainFrame);
			ResourceBundles.put(id, "COLLABORATION", collaboration);
			ResourceBundles.put(id, "MAINOPTIONS", options);
			ResourceBundles.put(id, "OUTPUTSTREAM", terminal_out);
			ResourceBundles.put(id, "ERRORSTREAM", error_out);
			ResourceBundles.put(id, "CONSOLESTREAM", console_out);
			if (parms != null) {
				ResourceBundles.put(id, "ARGS", parms);
			} else {
				if (cliscriptSnippet ==  null) {
					throw new Exception("ERROR: You must specify a script filename.");
				}
				// No arguments: run the pending snippet from a temporary file
				tempfile =  File.createTempFile("cliscriptsnippet_", ".txt");
				tempfile.deleteOnExit();
				PrintWriter pw = new PrintWriter(new FileOutputStream(tempfile));
				pw.print(cliscriptSnippet);
				pw.close();
				// The path is wrapped in double quotes so a temp directory containing spaces
				// reaches SCRIPT as one argument.
				ResourceBundles.put(id, "ARGS", '"' + tempfile.getAbsolutePath() + '"');
			}
			Thread commandProcess = new Thread(new Runnable() {
				public void run() {
					SCRIPT script = new SCRIPT();
					script.execute(id);
				}
			}, "SCRIPT PROCESS");
			commandProcess.start();
		} catch (Exception e) {
		    TerminalErrorStream err = new TerminalErrorStream(term);
		    PrintStream ps = new PrintStream(err);
			e.printStackTrace(ps);
			err.flush();
		} finally {
			if (tempfile != null) {
				tempfile.delete();
			}
			// The snippet is consumed on every attempt, successful or not, so a later bare SCRIPT
			// without a filename reports an error instead of rerunning it.
			cliscriptSnippet = null;
		}
	}

	@Override
	public void cleanup(boolean save) {
		cleaningUp = true;
		setTabString("Logging out...");
		if (nodeManager.nodesInGroup > 0) {
			nodeManager.logoutFromAll();
		}
		if (mainFrame != null) {
			if (mainFrame.watchControlPanel != null) {
				mainFrame.watchControlPanel.cancelAutoPause();
			}
			if (contextDialog != null) {
				contextDialog.setVisible(false);
				contextDialog.dispose();
			}
			if (save) {
				options.windowX  = mainFrame.getX();
				options.windowWidth = mainFrame.getWidth();
				options.windowY = mainFrame.getY();
				options.windowHeight = mainFrame.getHeight();
				options.commandHistory = cli.getHistory();
				// Tree visibility is taken from whether the panel exists, not from whether it is
				// shown.
				options.treeVisible = nodeTreePanel != null;
				if (options.treeVisible) {
					options.treeWindowWidth = mainFrame.getNodeTreeDividerLocation();
				}
				if (mainFrame.mapPanel != null) {
					options.mapVisible = mainFrame.mapPanel.isVisible();
					if (options.mapVisible) {
						options.mapWindowWidth = mainFrame.getMapPanelDividerLocation();
					}
					options.mapZoom = mainFrame.mapPanel.getZoomIndex();
					if (mainFrame.mapPanel.mapInfo != null) {
						options.mapName = mainFrame.mapPanel.mapInfo.name;
					}
					options.mapX = (int) mainFrame.mapPanel.getMapPosition().getX();
					options.mapY = (int) mainFrame.mapPanel.getMapPosition().getY();
					mainFrame.mapPanel.saveMerged();
				}
			}
		}
		// Cancel and interrupt flags are raised before the connection closes so running scripts
		// and watches stop instead of reacting to the dropped link.
		scriptCanceled = true;
		scriptPaused = false;
		setWatching(false);
		watchInterrupt = true;
		watchAutoPaused = false;
		autopauseTime = -1;
		closeConnection();
		// Each timer may never have been created; a NullPointerException here just means there was
		// nothing to cancel.
		try {
			autopauseTimerTask.cancel();
		} catch (NullPointerException e) {
		}
		try {
			autopauseTimer.cancel();
		} catch (NullPointerException e) {
		}
		autopauseTimer = null;
		try {
			beepTimer.cancel();
		} catch (NullPointerException e) {
		}
		beepTimer = null;
		try {
			 nodeTreePanel.cleanup();
		} catch (Exception e) {
		}
		cli.cleanup();
		try {
			scriptPauseTimerTask.cancel();
		} catch (NullPointerException e) {
		}
		try {
			scriptPauseTimer.cancel();
		} catch (NullPointerException e) {
		}
		if (save) {
			options.saveConfiguration();
		}
		if (collaboration != null) {
			collaboration.dropAllClients();
			collaboration.stopServer();
		}
		closeLogFile(0, true);
		closeLogFile(1, true);
		if (alarmLogFile != null) {
			MainOptions.logManager.closeAlarmLogFile(alarmLogFile);
			try {
				alarmLogFile.compress();
			} catch (IOException e) {
			}
		}
		// stopping is set last so anything polling it sees a fully cleaned-up controller.
		stopping = true;
	}

}
