package garrovo;

import garrovo.batch.BatchJobManager;
import garrovo.batch.ScriptExpiredException;
import garrovo.node.NodeFailedException;
import garrovo.node.NodeManager;
import garrovo.term2.Terminal;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Vector;
import javax.swing.JOptionPane;

public class Controller implements Runnable, CLITab {
    // Default tab name
    public String controllerTabName = "No nodes";
    public MainFrame mainFrame;
    public MainOptions options;
    public Terminal term;
    
    protected boolean nativeTablesRequested = false;
    
    public boolean watching = false;
    
    // Data that are available to plugins
    public DisplayTableModel cliTable = new DisplayTableModel();
    
    // Batch job manager
    public BatchJobManager bjm = new BatchJobManager(this);
    private int batchFileLength = 0;
    
    // Plugin data
    public boolean parsingScript = false;
    public boolean runningPlugin = false;
    
    // CLI table data
    private boolean processingWildcard = false;
    private boolean buildingExtendedTable = false;
    public PluginControl pluginControl = null;
    private boolean allowAllRestrictedCommands = false;
    private String extraInfoString = "";
    private boolean storedSummariesAllowed = false;
    
    // Error messages collected from failed node connections
    private String errorString = "";

    //access to NodeManager
    public NodeManager nodeManager;
    
    //The prompt displayed in the terminal window
    public String promptString = "";

    /**
     * Counts only the lines after the last line starting with "endprompts" or ";commands" (any
     * case), since either marker resets the count. For example, 3 prompt lines, then "endprompts",
     * then 4 commands gives 4. Leaves the same value in batchFileLength.
     */
    public int countBatchJobLines() throws IOException, FileNotFoundException, PasswordRequiredException, PasswordIncorrectException, ScriptExpiredException{
        batchFileLength=0;
        BufferedReader batchFile = new BufferedReader(new InputStreamReader(bjm.getBatchStream()));
        String line = "";
        while(batchFile != null && line != null){
            line = batchFile.readLine();
            if(line != null){
                batchFileLength++;
                if(line.toLowerCase().startsWith("endprompts") || line.toLowerCase().startsWith(";commands")){
                    batchFileLength = 0;
                }
            }
        }
        batchFile.close();
        return batchFileLength;
        
    }
        
    public void startPlugin(int pluginIndex, String args)
		throws IllegalAccessException, InstantiationException {
	startPlugin((Class) options.plugins.get(pluginIndex), args);
    }


    /**
     * The previous runningPlugin value is saved and put back so that a plugin started from inside
     * another plugin does not end the outer run. Restricted commands stay allowed until the
     * outermost plugin returns.
     */
    public void startPlugin(Class plugin, String args)
		throws IllegalAccessException, InstantiationException {
	boolean wasRunningPlugin = runningPlugin;
	boolean wasEchoOn = term.getEcho();
	runningPlugin = true;

	Plugin p;
	
	p = (Plugin) plugin.newInstance();
	
	if (pluginControl == null)
	    pluginControl = new PluginControl(this);
	
	p.start(pluginControl, args);
	
	// Only after the outermost plugin finishes does runningPlugin become false, and only then is
	// an "Allow All" choice cleared.
	runningPlugin = wasRunningPlugin;

	if (!runningPlugin)
	    allowAllRestrictedCommands = false;
	    
	if (term.getEcho())
	    term.println();
	
	// Echo goes back to what it was before the plugin, whatever the plugin set it to.
	term.setEcho(wasEchoOn);
    }
    

    /**
     * Returns true only when the user picks Deny. Once "Allow All" has been chosen, every later
     * check passes without a dialog until the outermost plugin ends.
     */
    public boolean checkForRestrictedCommand(String verb, String fullCommand) {
        if(allowAllRestrictedCommands == true)
            return false;
	    
	if(!options.restrictedCommandsEnabled) return false;
	    
	int restrictedCount = options.restrictedCommands.size();
	    
	for (int index = 0; index < restrictedCount; index++) {
	    String commandCheck = options.restrictedCommands.get(index).toString();
		
		int checkLength = commandCheck.length();

		// The leading uppercase letters of a restricted entry set the shortest abbreviation that
		// matches. For example, "DISplay" gives 3, so "dis" and "displ" match but "di" does not.
		int capCount;
		for (capCount = 0; (capCount < checkLength) && Character.isUpperCase(commandCheck.charAt(capCount)); capCount++);

		// An entry with no leading capital must be matched over its full length.
		if (capCount == 0)
		    capCount = checkLength;
		    
		if (Utils.significantMatch(verb, commandCheck, capCount)) {
                    // This local array hides the options field inside this block. The dialog
                    // buttons are built from it.
                    Object[] options = {"Allow", "Allow All", "Deny"};
                    String scriptType = "plugin";
                    if(parsingScript) scriptType = "batch job";
                    int option =
                         JOptionPane.showOptionDialog(
                            mainFrame,
                            "<html><font face=\"SansSerif\" size=2><b>The "+scriptType+
                            " is attempting to run<br>" +
                            "the restricted command '" + commandCheck + "':</b>" +
                            "<ul>" + fullCommand +
                            "</ul>" +
                            "</font></html>",
                            "Restricted Command",
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            null,
                            options,
                            null);
                    // Button indexes: 0 Allow, 1 Allow All, 2 Deny
                    if(option == 2) return true;
                    if(option == 0) return false;
                    if(option == 1){
                        allowAllRestrictedCommands = true;
                        return false;
                    }
                }
            }
            return false;
	}

    
    /**
     * Must be paired with endExtendedTable for the same command. The summary-allowed flag saved
     * here is restored there.
     */
    public void startExtendedTable(String command) {
	buildingExtendedTable = true;
	
        boolean cliTableMode = false;
	// Table mode is decided again in endExtendedTable with the same test, so both calls agree only
	// if options and the command do not change in between.
	if (options.clitablesEnabled && !Utils.isNotab(command))
	    cliTableMode = nodeManager.isCLITableSupported(command, !nativeTablesRequested);
	
	if (cliTableMode) {
	    // A stored table for this command and prompt is reused. Otherwise a new one is started.
	    if (cliTable.lookupStoredTable(command, promptString) == false)
		cliTable.resetTable(command, promptString);
	    cliTable.resetCLITable();
	    cliTable.setCLITerminalWidth(mainFrame.getCLIWidth());
            cliTable.tableDate = new Date();
	}
	
	extraInfoString = "";
	
	if (cliTableMode)
	    cliTable.clearUpdatedFlags();
	
	// Save the table-summary-allowed value so it can be restored later
	storedSummariesAllowed = cliTable.getSummaryAllowed();
        
	if (nodeManager.isTableSummaryAllowed(command) == false)
	    cliTable.setSummaryAllowed(false);
    }

    
    public void endExtendedTable(String command) {
	buildingExtendedTable = false;
	
        boolean cliTableMode = false;
        if (options.clitablesEnabled && !Utils.isNotab(command))
            cliTableMode = nodeManager.isCLITableSupported(command, !nativeTablesRequested);
	
	if (cliTableMode) {
	    cliTable.finishCLITable();
	    cliTable.setTableTitle(nodeManager.tableTitle());
	    
	    // Extra info goes above the table normally, but below it when the table overflowed the
	    // terminal width.
	    if (cliTable.cliTableOverflow == false)
		term.println(extraInfoString);

            try {
		printCLITable();
            } catch (TableException exc) {
                term.print(exc.getMessage());
            }

	    if (cliTable.cliTableOverflow == true)
		term.println(extraInfoString);
	}
	
	// Restore the summaries allowed boolean saved earlier
	cliTable.setSummaryAllowed(storedSummariesAllowed);
    }
    
    
    public void refreshCommandLog(CommandLogTable log) {
	log.setNodeLabel("Retrieving logs...");
	log.show();
	nodeManager.getCommandLog(log);
	log.updateEntryCount();
	log.getDefaultDateFilter();
	log.filterByLast();
	log.sortByColumn(0, 1);
	log.setNodeLabel(controllerTabName);
    }
    
    
    // Selects the connected nodes named at the start of the command and
    // returns the command without those node names.
    public String parseCommandNodenames(String command) {
	// Node names are only taken from the front while each one is followed by a space and names a
	// connected node. For example, "n1 n2 d card" selects n1 and n2 and returns "d card". A final
	// word with no space after it is never taken as a node name.
	if (command.indexOf(' ') != -1 && nodeManager.isConnected(command.substring(0, command.indexOf(' ')))) {
	    // Any previous selection is replaced, not added to.
	    nodeManager.deselectAll();
	    
	    boolean pastNodenames = false;
	    
	    while (pastNodenames == false) {
		if (command.indexOf(' ') != -1) {
		    String nodenameCheck = command.substring(0, command.indexOf(' '));
		    if (nodeManager.isConnected(nodenameCheck)) {
			nodeManager.selectNode(nodenameCheck);
			command = command.substring(command.indexOf(' ') + 1).trim();
		    } else
			pastNodenames = true;
		} else
		    pastNodenames = true;
	    }
	}
	
	// The prompt is rebuilt even when no node names were found.
	buildPrompt();

	return command;
    }
    
    
    public void processSpecialWildcard(String command) {
	
	// Wildcards are only expanded when the selected node type is 0.
	if (nodeManager.getSelectedNodeType() != 0) {
	    return;
	}
	
	if (command.indexOf(' ') == -1) {
	    term.println("CLI*manager: No verb in command.");
	    return;
	}
	
	if (command.indexOf('*') == -1) {
	    term.println("CLI*manager: No wildcard in command.");
	    return;
	}

	// The selection is saved here and restored on every exit path below, because
	// parseCommandNodenames changes it.
	nodeManager.saveSelection();

	command = parseCommandNodenames(command);
	
	String verb = stripOffNodenames(command).substring(0, stripOffNodenames(command).indexOf(' '));
	
	// Determine if wildcard is part of a 'd' command or some other command
	boolean isWildcardDisplay = false;
	if ((options.wildcardExpansionEnabled == true) &&
	    (Utils.significantMatch(verb, "display", 1) == true))
	    isWildcardDisplay = true;
	
	// Extract the command arguments following the last wildcard character
	String afterWildcards = command.substring(command.lastIndexOf('*') + 1).trim();
	
	String componentsListed;
	
	// With no '/' after the last '*', or for "add", the component list ends at the last '*'.
	// Otherwise the whole rest of the command is kept.
	if ((command.indexOf('/', command.lastIndexOf('*')) == -1) ||
	    (verb.compareToIgnoreCase("add") == 0)) {
	    componentsListed = command.substring(command.indexOf(' ') + 1,
						 command.lastIndexOf('*') + 1).trim();
	} else {
	    componentsListed = command.substring(command.indexOf(' ') + 1).trim();
	    afterWildcards = command.substring(command.lastIndexOf('*') + 1).trim();
	}
	
	String listOptions = "";
	String commandOptions = "";
	
	// Leading "-" options are moved to commandOptions. For a display, -operational, -provisioning
	// and -current are also passed to the list command.
	while (componentsListed.startsWith("-")) {
	    String checkOption = componentsListed.substring(0,componentsListed.indexOf(' '));
		componentsListed = componentsListed.substring(componentsListed.indexOf(' ')).trim();
		commandOptions = commandOptions + checkOption + ' ';
		if (isWildcardDisplay && (Utils.significantMatch(checkOption, "-operational", 2) ||
					  Utils.significantMatch(checkOption, "-provisioning", 2) ||
					  Utils.significantMatch(checkOption, "-current", 2))) {
		    listOptions = listOptions + checkOption;
		}
	}
	
	// For example, "d -op shelf*" lists with "l -op shelf*". Each matched component is then
	// displayed separately.
	String listCommand = "l " + listOptions + ' ' + componentsListed.substring(0, componentsListed.lastIndexOf('*') + 1);
	if (isWildcardDisplay)
	    listCommand = listCommand + ' ' + afterWildcards;
	
	boolean wasechoing = term.getEcho();
	
	term.setEcho(false);
	
	// CLI tables are forced on, and echo off, for the hidden list command, because the matches are
	// read back from cliTable.
	boolean storedCLITablesEnabled = options.clitablesEnabled;
	
	options.clitablesEnabled = true;
	
	processingWildcard = true;
	
	processCommand(listCommand);
	
	options.clitablesEnabled = storedCLITablesEnabled;
	
	term.setEcho(wasechoing);
	
	// The match test only looks at whether the first node's last command succeeded.
	if ((cliTable.getComponentCount() == 0) || !(nodeManager.wasLastCommandOk(cliTable.getNodeName(0)))) {
	    
	    if (!isWildcardDisplay) {
		term.println("CLI*manager: No wildcard matches were found.");
		nodeManager.recallSelection();
		return;
	    }
	    
	    
	    // If this is a wildcard display command, retry the l command without
	    // the filter
	    
	    listCommand = "l " + listOptions + ' ' + componentsListed;
	    term.setEcho(false);
	    processCommand(listCommand);
	    term.setEcho(true);
	    if ((cliTable.getComponentCount() == 0) || !(nodeManager.wasLastCommandOk(cliTable.getNodeName(0)))) {
		term.println("CLI*manager: No wildcard matches were found.");
		nodeManager.recallSelection();
		return;
	    }
	} else if (isWildcardDisplay) {
	    // The filter already went into the list command, so it is not added again to each display.
	    afterWildcards = "";
	}
	
	
	int componentCount = cliTable.getComponentCount();

	int attributeCount = cliTable.getAttributeCount();

	int wildcardCommandCount = 0;
	
	
	if (isWildcardDisplay == false) {
	    
	    for (int comp = 0; comp < componentCount; comp++) {
		String nodename = cliTable.getNodeName(comp);
		
		// Nodes whose last response contains "Component has no" are skipped.
		if (nodeManager.getLastResponseFrom(nodename).indexOf("Component has no") != -1)
		    continue;
		
		for (int attrib = 0; attrib < attributeCount; attrib++) {
		    String newComponent = cliTable.getTableValue(comp, attrib);
		    
		    if (newComponent.length() > 0) {
			String newCommand = nodename + ' ' + verb + ' ' + commandOptions + newComponent + ' ' + afterWildcards;

			term.print(nodename + ' ');
			
			processCommand(newCommand);
			
			wildcardCommandCount++;
			if (!nodeManager.wasLastCommandOk(nodename)) {
			    String lr = nodeManager.getLastResponseFrom(nodename);
                            // A disabled or missing component does not stop the run. Any other
                            // error, or a null response, stops all further wildcard commands.
                            if ( (lr != null) &&
                                 (! ((lr.indexOf("Component is disabled") != -1) ||
                                     (lr.indexOf("does not exist") != -1)))) {
				term.printlnerror("\nCLI*manager: Wildcard command stopped because of error.");
                                nodeManager.recallSelection();
                                return;
                            }
			}
		    }
		}
	    }

	    
	} else if (componentCount > 0) {
	    // For a display, each command is built first so the count is known for the progress
	    // percentage.
	    Vector plannedCommands = new Vector();
	    
	    for (int comp = 0; comp < componentCount; comp++) {
		String nodename = cliTable.getNodeName(comp);
		
		if (nodeManager.getLastResponseFrom(nodename).indexOf("Component has no") != -1)
		    continue;
		
		for (int attrib = 0; attrib < attributeCount; attrib++) {
		    String newComponent = cliTable.getTableValue(comp, attrib);
		    
		    if (newComponent.length() > 0) {
			plannedCommands.add(nodename + ' ' + "d " + commandOptions + newComponent + ' ' + afterWildcards);
			wildcardCommandCount++;
		    }
		}
	    }
	    
	    startExtendedTable(command);
	    
	    if(!watching){
		for (int i = 0; i < plannedCommands.size(); i++) {
		    // The percentage is i out of the total. For example, i=1 of 4 shows 25%. It never
		    // reaches 100.
		    term.printTemporaryString("Building table...  " + (int) (((float) i / (float) plannedCommands.size()) * 100) + "%");
		}
	    }
	    
	    endExtendedTable(command);
	}
	
	if (wildcardCommandCount == 0) {
	    term.printlnerror("CLI*manager: No wildcard matches were found.");
	}
	
	processingWildcard = false;
	
	nodeManager.recallSelection();
    }
    
    
    private void processCharacterCommand(char c) {
	setPromptingForCommand(false);
	
	nodeManager.sendToAllActive(c);
	nodeManager.setAutoFlush(true);
	
	nodeManager.gotoFirstNode();

        String responseLine;

        boolean responseFromPrinted;
	while (nodeManager.getNextActiveNode()) {
	    responseFromPrinted = false;
	    // The bold "Response from" header (ANSI escape codes) is only printed when more than one
	    // node is selected.
	    if (nodeManager.numberSelected > 1) {
		if (responseFromPrinted == false) {
		    term.println("\033[1mResponse from " + nodeManager.nodeName + ":" + "\033[m");
		    responseFromPrinted = true;
		}

            }
		    
	    
            try {
		while ((responseLine = nodeManager.getPrintableResponseLine()) != null) {
                    String output = "\033[m"+responseLine;
                    term.print(output);
                }
            } catch (NodeFailedException exc) {
                // Note error and update connection status (to show connection failed)
                errorString += exc.getMessage() + "\r\n";
                updateConnectionStatus();
            }
	}
	
	// Auto flush is only on while a single character is being sent and read back.
	nodeManager.setAutoFlush(false);
	setPromptingForCommand(true);
    }
    
    
    
    
    public void processCommand(String command) {
	// -1 is passed as the third argument whenever the caller gives none.
	processCommand(command, "RESPONSE", -1);
    }

    
    public void processCommand(String command, String defaultHeader) {
	processCommand(command, defaultHeader, -1);
    }
}
