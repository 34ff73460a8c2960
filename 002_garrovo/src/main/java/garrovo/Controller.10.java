package garrovo;
import garrovo.batch.BatchJobInfo;
import garrovo.batch.BatchJobManager;
import garrovo.collab.Collaboration;
import garrovo.node.MutableString;
import garrovo.node.Node;
import garrovo.node.NodeManager;
import garrovo.node.PlainTelnetController;
import garrovo.node.PromptAnswer;
import garrovo.term2.TermArea;
import garrovo.term2.TermPanel;
import garrovo.term2.Terminal;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Controller implements Runnable, CLITab {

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

    public BatchJobManager bjm = new BatchJobManager(this);
    public boolean runningFromBatchTargets = false;

    public MutableString lastResponse = new MutableString(256);

    public PlainTelnetController plainTelnetController = null;

    public int batchOkCount = 0;
    public int batchFailedCount = 0;

    public Vector<PromptAnswer> promptAnswers = new Vector<PromptAnswer>();

    public NodeManager nodeManager;

    public String promptString = "";

    public void clearPromptAnswers() {
        nodeManager.clearPromptAnswers();
        promptAnswers.clear();
    }

    private void printBatchSummary(boolean successful, String message) {
        if (!frameManager.quietMode) {
            if (!isDumbTerminalMode()) {
                term.println();
            }

            StringWriter sw = new StringWriter(0);
            PrintWriter msg = new PrintWriter(sw);

            if (bjm.cliScriptMode) {
                msg.print("CLI*SCRIPT ");
            } else {
                msg.print("BATCH JOB ");
            }
            if (successful) {
                msg.print("COMPLETE");
            } else {
                msg.print("FAILED");
            }
            bjm.failed = !successful;
            if (message != null) {
                msg.println(": " + message);
            } else {
                msg.println();
            }
            if (!(new File(bjm.originalFileName).getName().startsWith("cliscriptsnippet"))) {
                if (runningFromBatchTargets == false) {
                    if (isDumbTerminalMode() == false) {
                        if (bjm.cliScriptMode == false) {
                            msg.println("" + bjm.originalFileName + "\">" + bjm.originalFileName + '\u0004' + '\u0001');
                        } else {
                            msg.println("" + bjm.originalFileName + "\">" + bjm.originalFileName + '\u0004' + '\u0001');
                        }
                    }
                } else {
                    msg.println("File: " + bjm.originalFileName);
                }
            }
            if (bjm.dataFileName != null) {
                msg.println("Data file: " + bjm.dataFileName);
                int entries = bjm.getDataFileLength();
                msg.println(entries + " Data file entries");
            }
            if (batchOkCount > 0) {
                String s;
                if (batchOkCount > 1) {
                    s = "";
                } else {
                    s = "";
                }
                msg.println(batchOkCount + " Command" + s + "");
            }
            if (batchFailedCount > 0) {
                String s;
                if (batchFailedCount > 1) {
                    s = "";
                } else {
                    s = "";
                }
                msg.println(batchFailedCount + " Command" + s + " failed");
            }
            if (bjm.returnValues.size() > 0) {
                Vector nodekeys = new Vector(bjm.returnValues.keySet());
                Collections.sort(nodekeys);
                msg.println();
                for (int i = 0; i < nodekeys.size(); i++) {
                    Object nodekey = nodekeys.get(i);
                    msg.println("Results from " + nodekey + ":");
                    Hashtable valuehashtable = (Hashtable) bjm.returnValues.get(nodekey);
                    Vector valuekeys = new Vector(((Hashtable) bjm.returnValues.get(nodekey)).keySet());
                    Collections.sort(valuekeys);
                    for (int j = 0; j < valuekeys.size(); j++) {
                        Object valuekey = valuekeys.get(j);
                        msg.println("   " + valuekey + " = " + valuehashtable.get(valuekey));
                    }
                }
            }
            if (bjm.relatedJobs.size() > 0) {
                msg.println();
                msg.print("Related job");
                if (bjm.relatedJobs.size() > 1) {
                    msg.print("");
                }
                msg.println(":");
                for (int i = 0; i < bjm.relatedJobs.size(); i++) {
                    BatchJobInfo job = (BatchJobInfo) bjm.relatedJobs.get(i);
                    msg.println("" + job.filename + "\">" + job.name + '\u0004' + '\u0001');
                }
            }
            if (!isDumbTerminalMode()) {
                term.print(sw.toString());
            } else {
                if (FrameManager.guiMode) {
                    JOptionPane.showMessageDialog(parentFrame, sw.toString(), controllerTabName, JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
        this.batchOkCount = 0;
        this.batchFailedCount = 0;
    }

    public void checkForNodeInterruptions(boolean reprintPrompt) {
        String startingPromptString = promptString;

        nodeManager.gotoFirstNode();
        while (nodeManager.getNextActiveNode()) {
            while (nodeManager.checkForInterruption()) {
                if (!watching) {
                    if (nodeManager.interruptionBuffer != null) {
                        boolean wasEditable = cli.isPrompting();
                        boolean wasExemptFromMore = cli.term.exemptFromMore;

                        setEditable(false);
                        cli.term.setExemptFromMore(true);
                        String partialCommand = null;
                        if (reprintPrompt) {
                            partialCommand = cli.getCommand();
                        }
                        collaborationUpdate();
                        if (collaboration != null) {
                            collaboration.startResponse();
                        }
                        cli.hideCommandPrompt();
                        if (nodeManager.numberSelected > 1) {
                            term.println("\033[m\r\nMessage from " + nodeManager.nodeName);
                        } else {
                            term.println();
                        }
                        term.print("" + nodeManager.interruptionBuffer);
                        if (reprintPrompt) {
                            printPrompt();
                        }
                        if (collaboration != null) {
                            collaboration.endResponse();
                        }
                        if (reprintPrompt) {
                            cli.setCommand(partialCommand + typeAheadBuffer);
                        }
                        termPanel.autoScroll();
                        nodeManager.clearAllInterruptions();

                        setEditable(wasEditable);
                        cli.term.setExemptFromMore(wasExemptFromMore);
                    } else {
                        if (reprintPrompt) {
                            if (!startingPromptString.equals(promptString)) {
                                buildPrompt();
                                printPrompt();
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean findInLastResponse(String s, boolean ignoreCase) {
        if (ignoreCase == false) {
            return (lastResponse.indexOf(s.trim()) != -1);
        } else {
            return (lastResponse.toString().toLowerCase().indexOf(s.trim().toLowerCase()) != -1);
        }
    }

    public void sendPassThrough(char c) {
        sendPassThrough(c, true);
    }

    public void sendPassThrough(char c, boolean linked) {
        if (nodeManager.isLocalEchoActive() == true) {
            if (c == '\b') {
                term.print("");
            } else {
                term.print("" + c);
            }
        }
        if (collaboration != null) {
            collaboration.sendPassThroughKeypress(c);
            collaboration.sendPlainTelnetKeypress(c);
        }
        if (plainTelnetController != null) {
            plainTelnetController.keyPress(c);
            return;
        }
        if (fullscreenMode == false) {
            nodeManager.sendToActiveNode(c);
        } else {
            nodeManager.sendToActiveFullscreenNodes(c);
        }
        if ((linked == true) && (mainFrame != null)) {
            mainFrame.sendPassThroughToLinkedTabs(c);
        }
    }

    public void sendPassThrough(String s) {
        sendPassThrough(s, true);
    }

    public void sendPassThrough(String s, boolean linked) {
        if (collaboration != null) {
            collaboration.sendPassThroughKeypress(s);
            collaboration.sendPlainTelnetKeypress(s);
        }
        if (plainTelnetController != null) {
            plainTelnetController.send(s.toCharArray());
            return;
        }
        if (fullscreenMode == false) {
            nodeManager.setSendWithNewline(false);
            nodeManager.sendToActiveNode(s, false);
            nodeManager.setSendWithNewline(true);
        } else {
            nodeManager.sendToActiveFullscreenNodes(s);
        }
        if ((linked == true) && (mainFrame != null)) {
            mainFrame.sendPassThroughToLinkedTabs(s);
        }
    }

    public String fillInTableValues(String rawCommand) {
        return fillInTableValues(rawCommand, false, true);
    }

    public String fillInTableValues(String rawCommand, boolean addQuotes, boolean execute) {
        int componentIndex = 0;   // COLUMN
        int nontableIndex = 0;
        boolean done = false;
        String targetNode = "";
        Vector<String> plannedCommands = new Vector<String>();

        while (done == false) {
            String newCommand = new String(rawCommand);
            while (true) {

                int spacedollar;
                int bracketdollar;
                int thisdollar;
                if (newCommand.indexOf(" $") != -1 || newCommand.indexOf("($") != -1) {
                    spacedollar = newCommand.indexOf(" $") + 1;
                    bracketdollar = newCommand.indexOf("($") + 1;
                    if (spacedollar == 0) {
                        spacedollar = 9999;
                    }
                    if (bracketdollar == 0) {
                        bracketdollar = 9999;
                    }
                    thisdollar = Math.min(spacedollar, bracketdollar);
                } else {
                    if (done != true) {
                        if (execute == true && nodeManager.isSelected(targetNode) == true) {
                            plannedCommands.add(targetNode + " " + newCommand);
                        } else {
                            plannedCommands.add(newCommand);
                        }
                    }
                    componentIndex++;
                    break;
                }
                String tempCommand = newCommand.substring(0, thisdollar);
                int removedTrailingChars = 0;

                int startOfPrefix, endOfPrefix;
                startOfPrefix = (thisdollar) + 1;
                if (startOfPrefix > newCommand.length()) {
                    term.printlnerror("Error: No '$' attribute specified.");
                    return null;
                }
                endOfPrefix = newCommand.indexOf(' ', startOfPrefix);

                // Calculate the end of the attribute prefix
                int nextDollarSign = newCommand.indexOf('$', startOfPrefix);
                int nextSlash = newCommand.indexOf('/', startOfPrefix);
                int nextComma = newCommand.indexOf(',', startOfPrefix);
                int nextQuote = newCommand.indexOf('"', startOfPrefix);
                int nextPrefixBracket = newCommand.indexOf("($", startOfPrefix);
                if (endOfPrefix == -1) {
                    endOfPrefix = newCommand.length();
                }
                if (nextDollarSign != -1 && nextDollarSign < endOfPrefix) {
                    endOfPrefix = nextDollarSign + 1;   // For $$
                }
                if (nextComma != -1 && nextComma < endOfPrefix) {
                    endOfPrefix = nextComma;
                }
                if (nextSlash != -1 && nextSlash < endOfPrefix) {
                    endOfPrefix = nextSlash;
                }
                if (nextPrefixBracket != -1 && nextPrefixBracket < endOfPrefix) {
                    endOfPrefix = nextPrefixBracket;
                }
                if (nextQuote != -1 && nextQuote < endOfPrefix) {
                    endOfPrefix = nextQuote;
                }

                if (startOfPrefix > 2 && newCommand.charAt(startOfPrefix - 2) == '(') {
                    int bracketLevel = 1;
                    for (int i = startOfPrefix; i < endOfPrefix; i++) {
                        switch (newCommand.charAt(i)) {
                            case '(':
                                bracketLevel++;
                                break;
                            case ')':
                                bracketLevel--;
                                if (bracketLevel == 0) {
                                    endOfPrefix = i;
                                    i = endOfPrefix;
                                }
                                break;
                        }
                    }
                    if (bracketLevel != 0) {
                        term.printlnerror("Error: Missing \")\" in $ notation");
                        return null;
                    }
                    tempCommand = newCommand.substring(0, startOfPrefix - 2);
                    removedTrailingChars = 1;
                }

                String attributePrefix = newCommand.substring(startOfPrefix, endOfPrefix);
                String rawValue;
                int bracketPosition, endbracketPosition;
                int wordNumber = -1;
                if ((bracketPosition = attributePrefix.indexOf('(')) != -1 &&
                        (endbracketPosition = attributePrefix.indexOf(')')) != -1 &&
                        endbracketPosition > bracketPosition &&
                        bracketPosition < attributePrefix.length()) {

                    try {
                        wordNumber = Integer.parseInt(attributePrefix.substring(bracketPosition + 1, endbracketPosition));
                    } catch (NumberFormatException exc) {
                        wordNumber = -1;
                    }
                    attributePrefix = attributePrefix.substring(0, bracketPosition);
                }
                rawValue = "";
                if (nodeManager.isTableModeSupported() && options.clitablesEnabled) {
                    try {
                        Vector value = cliTable.getAttributeValueByPrefix(attributePrefix, componentIndex);
                        targetNode = value.get(0).toString();
                        rawValue = value.get(1).toString();
                    } catch (TableAttributeNotFoundException exc) {
                        term.printlnerror("Error: Attribute $" + attributePrefix + " not found.");
                        return null;
                    } catch (TablePrefixNotUniqueException exc) {
                        term.printlnerror("Error: Attribute $" + attributePrefix + " is not unique.");
                        return null;
                    } catch (ArrayIndexOutOfBoundsException exc) {
                        done = true;
                    }
                } else {         // non-table: search the last response of the first selected node
                    targetNode = "";
                    Node firstNode = nodeManager.getFirstSelectedNode();
                    if (firstNode == null) {
                        term.printlnerror("Error: No nodes are selected.");
                        return null;
                    }
                    String lastResponseString = firstNode.lastResponse.toString();
                    if (lastResponseString.length() > 0) {
                        int len = lastResponseString.length();
                        int scanIndex;
                        if ((scanIndex = lastResponseString.indexOf(attributePrefix, nontableIndex)) > 0) {
                            int lineStart = scanIndex,
                                    lineEnd = scanIndex;
                            char c;
                            while (lineStart > 0 && ((c = lastResponseString.charAt(lineStart)) != '\n' && c != '\r')) {
                                lineStart--;
                            }
                            while (lineEnd < len && ((c = lastResponseString.charAt(lineEnd)) != '\n' && c != '\r')) {
                                lineEnd++;
                            }
                            rawValue = lastResponseString.substring(lineStart, lineEnd).trim();
                            nontableIndex = scanIndex + attributePrefix.length();
                        } else {
                            if (nontableIndex > 0) {
                                done = true;
                            } else {
                                term.printlnerror("Error: Attribute $" + attributePrefix + " not found.");
                                return null;
                            }
                        }
                    } else {    // No last response
                        term.printlnerror("Error: There is no response to search.");
                        return null;
                    }
                }

                if (wordNumber != -1) {
                    int startOfWord = 0,
                            foundWord = 1;
                    boolean replaced = false;

                    int i = 0;

                    while (i < rawValue.length()) {
                        if (rawValue.charAt(i) == ' ' || rawValue.charAt(i) == '/' || rawValue.charAt(i) == ',') {
                            foundWord++;
                            i++;
                            while (i < rawValue.length() && " /,".indexOf(rawValue.charAt(i)) != -1) {
                                i++;
                            }
                            if (foundWord == wordNumber) {
                                startOfWord = i;
                            }
                            if (foundWord == wordNumber + 1) {
                                rawValue = rawValue.substring(startOfWord, i - 1).trim();
                                replaced = true;
                            }
                        } else {
                            i++;
                        }
                    }
                    if (replaced == false && done != true) {
                        if (wordNumber != foundWord) {
                            term.printlnerror("Error: Field " + wordNumber + " does not exist in attribute $" + attributePrefix + ".");
                            return null;
                        } else {
                            rawValue = rawValue.substring(startOfWord).trim();
                        }
                    }
                }

                if (addQuotes == false) {
                    tempCommand = tempCommand + rawValue;
                } else {
                    tempCommand = tempCommand + '"' + rawValue + '"';
                }

                newCommand = tempCommand + newCommand.substring(endOfPrefix + removedTrailingChars);
            }
        }

        if (execute == true) {
            int plannedCommandCount = plannedCommands.size();
            if (plannedCommandCount > 0) {
                startExtendedTable(rawCommand);
                for (int i = 0; i < plannedCommandCount; i++) {
                    processCommand(plannedCommands.get(i).toString());
                }
                endExtendedTable(rawCommand);
            }
        }

        if (plannedCommands.size() > 0) {
            return plannedCommands.get(0).toString();
        } else {
            return null;
        }
    }

    public void fillInTableNumbers(String rawCommand) {
        fillInTableNumbers(rawCommand, true);
    }

    public String fillInTableNumbers(String rawCommand, boolean execute) {

        int row = 1,
                col;
        boolean done = false;
        boolean specificComponent = false;
        String columnNode = null;

        for (col = 1; done == false && specificComponent != true && col <= cliTable.getComponentCount(); col++) {
            String newCommand = new String(rawCommand);
            int identifiers = 0;

            while (true) {
                int identifierIndex;
                if (done == true) {
                    break;
                }
                if ((identifierIndex = newCommand.indexOf('#')) == -1) {    // No # present
                    break;
                }
                if (identifierIndex <= 0) {  // # not allowed at the beginning
                    break;
                }
                if (newCommand.charAt(identifierIndex - 1) != ' ' && newCommand.charAt(identifierIndex - 1) != ',') {
                    break;
                }
                if (Utils.isWithinQuotes(newCommand, identifierIndex)) {
                    break;
                }
                identifiers++;

                String tempCommand = newCommand.substring(0, identifierIndex),
                        identifier;
                if (newCommand.indexOf(' ', identifierIndex) != -1) {
                    identifier = newCommand.substring(identifierIndex + 1, newCommand.indexOf(' ', identifierIndex)).toUpperCase();
                } else {
                    identifier = newCommand.substring(identifierIndex + 1).toUpperCase();
                }

                if (identifier.length() == 0) {
                    if (execute == true) {
                        term.printlnerror("Invalid # notation");
                    }
                    done = true;
                    continue;
                }

                int identifierParseIndex = 0;
                if (Character.isLetter(identifier.charAt(0)) && identifier.length() > 1) {
                    specificComponent = true;
                    col = 0;
                    String letters = "";
                    char c;
                    int factor = 1;
                    while (identifierParseIndex < identifier.length()
                            && Character.isLetter(c = identifier.charAt(identifierParseIndex))) {
                        letters = letters + c;
                        identifierParseIndex++;
                    }
                    // Column letters (A, B, ..., AA, ...) to a 1-based column number
                    for (int i = identifierParseIndex - 1; i >= 0; i--) {
                        col = col + (letters.charAt(i) + 1 - 'A') * factor;
                        factor = factor * 26;
                    }
                }

                if (Character.isDigit(identifier.charAt(identifier.length() - 1)) == false) {
                    done = true;
                    if (execute == true) {
                        if (Character.isDigit(identifier.charAt(0))) {
                            term.printlnerror("Specify the letter first, as in #B2");
                        } else {
                            term.printlnerror("# notation cannot be applied to whole components");
                        }
                    }
                    continue;
                }

                try {
                    row = (new Integer(identifier.substring(identifierParseIndex))).intValue();
                } catch (NumberFormatException e) {
                    done = true;
                    if (execute == true) {
                        term.printlnerror("Invalid # notation: " + identifier.substring(identifierParseIndex));
                    }
                    continue;
                }

                if (done == true) {
                    continue;
                }

                if (identifiers == 1) {
                    columnNode = cliTable.getNodeName(col - 1);
                    if (columnNode != null) {
                        tempCommand = columnNode + " " + tempCommand;
                    } else {
                        if (execute == true) {
                            term.printlnerror("#" + identifier + " not found.");
                        }
                        done = true;
                        continue;
                    }
                } else {
                    if (specificComponent == true) {
                        if (execute == true) {
                            term.printlnerror("# notation supports only one letter-specified cell.");
                        }
                        done = true;
                        continue;
                    }
                }
                if (done != true && identifiers == 1) {
                    tempCommand = tempCommand + cliTable.getComponent(col - 1) + ' ';
                }
                if (done == false) {
                    String rowAttribute = cliTable.getVisibleAttribute(row - 1);
                    if (rowAttribute != null) {
                        tempCommand = tempCommand + rowAttribute;
                    } else {
                        if (execute == true) {
                            term.printlnerror("#" + identifier + " not found.");
                        }
                        done = true;
                        continue;
                    }
                }

                newCommand = tempCommand + newCommand.substring(identifierIndex + identifier.length() + 1);
            }
            if (done != true) {
                if (execute == false) {
                    return newCommand;
                } else {
                    term.print(columnNode + " ");
                    processCommand(newCommand);
                }
            }
        }
        return null;
    }

    public String stripOffNodenames(String rawCommand) {
        String returnedCommand = rawCommand;

        if (returnedCommand.indexOf(' ') == -1 || nodeManager.isConnected(returnedCommand.substring(0, returnedCommand.indexOf(' '))) != true) {
            return returnedCommand;
        }

        boolean pastNodenames = false;
        while (pastNodenames == false) {
            String nodenameCheck;
            if (returnedCommand.indexOf(' ') != -1) {
                nodenameCheck = returnedCommand.substring(0, returnedCommand.indexOf(' '));
            } else {
                pastNodenames = true;   // Only one "word" left, must be part of the command
                continue;
            }

            if (nodeManager.isConnected(nodenameCheck) == true) {
                returnedCommand = returnedCommand.substring(returnedCommand.indexOf(' ') + 1).trim();
            } else {
                pastNodenames = true;
                continue;
            }
        }
        return returnedCommand;
    }

    public String stripOffOptions(String rawCommand) {
        String returnedCommand = new String(rawCommand);
        int optionIndex;

        while ((optionIndex = returnedCommand.indexOf(" -")) != -1) {
            int optionEndIndex = returnedCommand.indexOf(' ', optionIndex + 1);

            if (optionEndIndex == -1) {
                optionEndIndex = returnedCommand.length();
            }
            returnedCommand = returnedCommand.substring(0, optionIndex) + returnedCommand.substring(optionEndIndex);
        }
        return returnedCommand;
    }

    public String getNodenamesFromCommand(String command) {
        int endIndex = 0;

        if (command.indexOf(' ') == -1 || nodeManager.isConnected(command.substring(0, command.indexOf(' '))) != true) {
            return command.substring(0, endIndex);
        }

        boolean pastNodenames = false;
        endIndex = 0;
        while (pastNodenames == false) {
            String nodenameCheck;
            if (command.indexOf(' ', endIndex) != -1) {
                nodenameCheck = command.substring(endIndex, command.indexOf(' ', endIndex));
            } else {
                pastNodenames = true;   // Only one "word" left, must be part of the command
                continue;
            }

            if (nodeManager.isConnected(nodenameCheck) == true) {
                endIndex = command.indexOf(' ', endIndex);
                while (endIndex < command.length() && command.charAt(endIndex) == ' ') {
                    endIndex++;
                }
            } else {
                pastNodenames = true;
                continue;
            }
        }
        return command.substring(0, endIndex);
    }

    public void printCLITable() throws TableException {
        printCLITable(false);
    }
}
