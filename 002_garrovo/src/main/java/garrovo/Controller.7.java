package garrovo;

import garrovo.node.MutableString;
import garrovo.node.NodeFailedException;
import garrovo.node.NodeManager;
import garrovo.node.ParsedValue;
import garrovo.term2.TermArea;
import garrovo.term2.Terminal;
import java.awt.Toolkit;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

public class Controller implements Runnable, CLITab {

    public MainFrame mainFrame;

    public MainOptions options;

    public TermArea cli;

    public Terminal term;

    public String userCommand = "";

    protected boolean nativeTablesRequested = false;

    boolean nostopRangeRequested = false;

    boolean shutdownControllerPending = false;

    public boolean watching = false;

    public DisplayTableModel cliTable = new DisplayTableModel();

    public boolean cliTableMode = false;

    public boolean runningFromScript = false;

    public boolean parsingScript = false;

    public boolean runningPlugin = false;
    
    private boolean processingWildcard = false;

    public boolean temporaryConversionFactor = false;

    private boolean buildingExtendedTable = false;

    public MutableString lastResponse = new MutableString(256);

    protected boolean responsePrinted = false;

    private String extraInfoString = "";

    private boolean storedSummariesAllowed = false;

    public boolean passThroughMode = true;

    public boolean controlCCaught = false;

    protected Pattern findPattern = null;

    protected int findBeforeLines = 0;

    protected int findAfterLines = 0;

    public int okCount = 0;

    public int failedCount = 0;

    private int rangeSpan = -1;

    private boolean rangeAll = false;

    private Vector<String> rangeBlock = new Vector<String>();

    private boolean runningRangeBlock = false;

    private String errorString = "";

    Timer beepTimer = null;

    public TimerTask beepTimerTask;

    boolean beepTimerExpired = false;

    public NodeManager nodeManager;

    public String promptString = "";

    private boolean cleaningUp = false;

    // Process a command by parsing it for ranges and separate components,
    // sending it to connected and selected nodes, and returning and
    // processing the results.

    public void processCommand(String command, String defaultHeader,
            int responseTimeout) {
        String responseLine = null;
        Vector<String> commandSegment = new Vector<String>(); // Array: strings between ranges
        Vector<Integer> rangeStart = new Vector<Integer>(); // Array: starting indexes of ranges
        Vector<Integer> rangeSize = new Vector<Integer>(); // Array: sizes of individual ranges
        Vector<Integer> rangeStep = new Vector<Integer>(); // Array: steps of individual ranges
        Vector<Integer> instanceDigits = new Vector<Integer>();

        boolean addLeadingZeros = false;
        rangeSpan = -1;
        errorString = "";
        boolean parseError = false;
        boolean helpCommand = false;

        int sentToNodes = 0;
        boolean usingExtendedSyntax = nodeManager
                .isExtendedSyntaxAllowed(command);
        boolean trimmingRangeHeaders = nodeManager
                .getTrimRangeHeaders(command);
        boolean headerTrimmed = false;
        boolean trimmingHeader = false;
        int responseLineIndex = 0;
        Vector<String> headerLines = new Vector<String>();

        String thisInstance = "";

        cliTableMode = false;
        okCount = 0;
        failedCount = 0;

        // Clear the last response string when running a plugin or parsing
        // a script.
        if (runningPlugin || parsingScript)
            lastResponse.clear(256);

        controlCCaught = false;
        beepTimerExpired = false;

        if ((options.beeperSeconds > 0) && !runningFromScript
                && !runningPlugin && !watching
                && !nodeManager.exemptFromCommandBeep(command)) {
            beepTimerTask = new TimerTask() {

                public void run() {
                    beepTimerExpired = true;
                }
            };

            if (mainFrame != null) {
                if (beepTimer == null) {
                    beepTimer = new Timer(true);
                }
                try {
                    beepTimer.schedule(beepTimerTask, options.beeperSeconds
                            * 1000);
                } catch (IllegalStateException exc) {
                }
            }
        }

        if (command.startsWith("~")
                && nodeManager.getFirstSelectedNode().tildeInterceptionAllowed()) {
            nodeManager.sendToAllActive(command.substring(1));
            nodeManager.setAutoFlush(true);
            nodeManager.gotoFirstNode();
            while (nodeManager.getNextActiveNode()) {
                boolean responseFromPrinted = false;
                if ((nodeManager.numberSelected > 1) && !responseFromPrinted) {
                    term.println("\u001b[1m" + "Response from "
                            + nodeManager.nodeName + ":" + "\u001b[m");
                    responseFromPrinted = true;
                }

                try {
                    while ((responseLine = nodeManager
                            .getPrintableResponseLine()) != null) {
                        term.print("\u001b[m" + responseLine);
                    }
                } catch (NodeFailedException exc) {
                    errorString += exc.getMessage() + "\r\n";
                    updateConnectionStatus();
                }
            }
            nodeManager.setAutoFlush(false);
        } else {
            // remember the current node selection
            nodeManager.saveSelection();

            // handle node names given in the command
            command = parseCommandNodenames(command);

            // check if cli table mode will be used.
            if (options.clitablesEnabled && !Utils.isNotab(command)) {
                cliTableMode = nodeManager.isCLITableSupported(command,
                        !nativeTablesRequested);

                // if a cli table is desired, no responses should be printed
                // from any node
                if (cliTableMode)
                    passThroughMode = false;
            }

            // in cli table mode, d commands are sent with the -notab option
            if ((cliTableMode) && (command.toLowerCase().startsWith("d"))) {
                command = "d  -notab "
                        + command.substring(command.indexOf(' ') + 1);
            }

            // check whether this is a help request
            if (nodeManager.selectedNodeType == 0) {
                if (command.toLowerCase().startsWith("h ")
                        || command.toLowerCase().startsWith("help ")) {
                    helpCommand = true;
                }
            }

            // Prepare the table for this command, reusing a stored table
            // if one exists.
            if (cliTableMode && !buildingExtendedTable) {
                if (term.getEcho() && !watching) {
                    term.printTemporaryString("Building table...");
                }

                boolean tableForSameCommand = cliTable.isTableFor(command,
                        promptString);

                if (!cliTable.lookupStoredTable(command, promptString)) {
                    cliTable.resetTable(command, promptString);
                }

                cliTable.resetCLITable();
                if (mainFrame != null)
                    cliTable.setCLITerminalWidth(mainFrame.getCLIWidth());

                cliTable.tableDate = new Date();

                if (tableForSameCommand) {
                    cliTable.lastNativeTimestamp = cliTable.nativeTimestamp;
                } else {
                    cliTable.lastNativeTimestamp = "";
                }

                extraInfoString = "";
            }

            // clear the updated flags of the table
            if (!buildingExtendedTable && cliTableMode) {
                cliTable.clearUpdatedFlags();
            }

            // Store the summary setting and turn summaries off where the
            // command doesn't allow them
            storedSummariesAllowed = cliTable.getSummaryAllowed();
            if (!nodeManager.isTableSummaryAllowed(command))
                cliTable.setSummaryAllowed(false);

            // must check for instance placeholder before parsing ranges
            int plusInstances = 0;
            int plusIndex = -1;
            if (usingExtendedSyntax) {
                plusIndex = command.indexOf('+', 1);
                while (plusIndex != -1) {
                    int thisPlusInstances = 1;
                    while ((plusIndex < command.length())
                            && (command.charAt(plusIndex) != ' ')) {
                        if (command.charAt(plusIndex) == '+') {
                            thisPlusInstances++;
                        }
                        plusIndex++;
                    }
                    if (thisPlusInstances != plusInstances) {
                        if (plusInstances == 0) {
                            plusInstances = thisPlusInstances;
                        } else {
                            errorString = "CLI*manager: Instances have different numbers of \"+\" members.";
                            parseError = true;
                        }
                    }
                    plusIndex = command.indexOf('+', plusIndex);

                }
            }
            if (plusInstances == 0)
                plusInstances = 1;

            if (!parseError) {
                for (int plusInstance = 0; plusInstance < plusInstances; plusInstance++) {
                    String plusCommand = "";
                    plusIndex = command.indexOf('+', 1);
                    int scanIndex = plusIndex - 1;
                    int parseIndex = 0;

                    // if one or more "+" placeholders are detected, the
                    // command is stripped of them up to the nth instance
                    if ((plusIndex != -1) && usingExtendedSyntax) {
                        while (plusIndex != -1) {
                            // seek backwards to the start of the word
                            while ((scanIndex > parseIndex)
                                    && (command.charAt(scanIndex) != ' ')
                                    && (command.charAt(scanIndex) != '=')
                                    && ((nodeManager.selectedNodeType != 0) || (command
                                            .charAt(scanIndex) != '/'))
                                    && (command.charAt(scanIndex) != '"')) {
                                scanIndex--;
                            }

                            // afterwards, add the non-variable part of command
                            plusCommand += command.substring(parseIndex,
                                    scanIndex + 1);

                            scanIndex++;
                            int thisPlusInstance = 0;
                            char scanChar = 'x';
                            while ((scanIndex < command.length())
                                    && (scanChar != ' ')) {
                                scanChar = command.charAt(scanIndex);
                                if (scanChar == '+') {
                                    thisPlusInstance++;
                                } else if (thisPlusInstance == plusInstance) {
                                    // only the current instance is kept
                                    if (scanChar != ' ')
                                        plusCommand += scanChar;
                                }
                                scanIndex++;
                            }
                            // backup to a space for future search
                            if (scanChar == ' ')
                                scanIndex--;

                            // fill in the remainder of the command if this was
                            // the last "+"
                            if (command.indexOf('+', scanIndex) == -1) {
                                plusCommand += ' '
                                        + command.substring(scanIndex).trim();
                            }

                            // seek for next "+"
                            parseIndex = scanIndex;
                            plusIndex = command.indexOf('+', parseIndex);
                            scanIndex = plusIndex;
                        }
                    } else {
                        plusCommand = command;
                    }

                    commandSegment.clear(); // Array: strings between ranges
                    rangeStart.clear(); // Array: starting indexes of ranges
                    rangeSize.clear(); // Array: sizes of individual ranges
                    rangeStep.clear(); // Array: steps of individual ranges
                    instanceDigits.clear();
                    rangeSpan = -1;

                    // parse the command for ranged instances
                    if (usingExtendedSyntax && options.rangesEnabled
                            && (plusCommand.indexOf('-') > 0)) {
                        parseIndex = 0;
                        int dashIndex = plusCommand.indexOf('-', 1);
                        // variable to keep track of whereabouts to skip to
                        // end in a boundary case
                        int lastDashIndex = -1;
                        while ((dashIndex != -1)
                                && (dashIndex < plusCommand.length() - 1)) {
                            char before = plusCommand.charAt(dashIndex - 1);
                            char after = plusCommand.charAt(dashIndex + 1);
                            boolean doubleDash = false;
                            if ((after == '-')
                                    && (dashIndex + 2 < plusCommand.length())) {
                                doubleDash = true;
                                after = plusCommand.charAt(dashIndex + 2);
                            }
                            if (((before >= '0') && (before <= '9'))
                                    && ((after >= '0') && (after <= '9'))) {
                                // found a range, determine instances and
                                // build arrays
                                // seek forwards to top end of instance

                                // flag to handle complicated branches
                                boolean rangeAborted = false;
                                scanIndex = dashIndex + 2;
                                int endOfInstance = plusCommand.length() - 1;
                                boolean finishedScanning = false;
                                int step = 1;
                                while (!finishedScanning
                                        && (scanIndex < plusCommand.length())
                                        && !rangeAborted) {
                                    char scanChar = plusCommand
                                            .charAt(scanIndex);

                                    // found the end of the number
                                    if ((scanChar < '0') || (scanChar > '9')
                                            || (scanChar == ')')
                                            || (scanChar == 's')) {
                                        endOfInstance = scanIndex - 1;
                                        finishedScanning = true;
                                    }
                                    if ((scanChar == '-') || (scanChar == '@')) {
                                        // two ranges on one line, abort the
                                        // scan
                                        if (scanIndex > dashIndex + 2) {
                                            rangeAborted = true;
                                            dashIndex = scanIndex + 1;
                                        } else {
                                            // step over the double dash or @
                                            // symbol
                                            dashIndex++;
                                        }
                                    }
                                    if (scanChar == 's') {
                                        // handle a range step
                                        scanIndex++;
                                        scanChar = '0';
                                        while ((scanIndex < plusCommand
                                                .length())
                                                && (scanChar >= '0')
                                                && (scanChar <= '9')) {
                                            scanChar = plusCommand
                                                    .charAt(scanIndex);
                                            scanIndex++;
                                        }
                                        if (scanIndex < plusCommand.length())
                                            scanIndex--;
                                        try {
                                            step = Integer
                                                    .parseInt(plusCommand
                                                            .substring(
                                                                    endOfInstance + 2,
                                                                    scanIndex));
                                            // remove the step from the command
                                            plusCommand = plusCommand
                                                    .substring(0,
                                                            endOfInstance + 1)
                                                    + plusCommand
                                                            .substring(scanIndex);

                                        } catch (NumberFormatException exc) {
                                            errorString = "CLI*manager: Invalid range step '"
                                                    + plusCommand
                                                            .substring(
                                                                    endOfInstance + 2,
                                                                    scanIndex)
                                                    + "'.";
                                            parseError = true;
                                        }
                                    }
                                }

                                // abort if no digits follow the dash
                                if (!rangeAborted
                                        && (endOfInstance + 1 <= dashIndex + 1)) {
                                    rangeAborted = true;
                                    dashIndex = scanIndex + 1;
                                }

                                if (!rangeAborted) {
                                    // found the end of the range, now seek
                                    // backwards to bottom end of instance
                                    int rangeTop = -1;

                                    int significantRangeDigits = endOfInstance
                                            - dashIndex;
                                    try {
                                        if (!doubleDash) {
                                            rangeTop = new Integer(plusCommand
                                                    .substring(dashIndex + 1,
                                                            endOfInstance + 1))
                                                    .intValue();
                                        } else {
                                            rangeTop = new Integer(plusCommand
                                                    .substring(dashIndex + 2,
                                                            endOfInstance + 1))
                                                    .intValue();
                                        }
                                    } catch (NumberFormatException exc) {
                                        try {
                                            rangeTop = new Integer(plusCommand
                                                    .substring(
                                                            endOfInstance - 6
                                                                    + 1,
                                                            endOfInstance + 1))
                                                    .intValue();

                                            addLeadingZeros = true;
                                            significantRangeDigits = 6;
                                        } catch (StringIndexOutOfBoundsException exc2) {
                                            errorString = "CLI*manager: Unrecognized range syntax.";
                                            rangeTop = -1;
                                            parseError = true;
                                            rangeAborted = true;
                                        } catch (NumberFormatException exc2) {
                                            errorString = "CLI*manager: Invalid range instances.";
                                            rangeTop = -1;
                                            parseError = true;
                                            rangeAborted = true;
                                        }
                                    }

                                    scanIndex = dashIndex - 2;
                                    int startOfInstance = parseIndex + 1;
                                    finishedScanning = false;
                                    while (!finishedScanning && (scanIndex > parseIndex)
                                            && !rangeAborted) {
                                        char scanChar = plusCommand
                                                .charAt(scanIndex);
                                        // found the end of the number, or
                                        // an open paren on a port range
                                        if ((scanChar < '0') || (scanChar > '9')
                                                || (scanChar == '(')
                                                || (scanIndex < dashIndex
                                                        - significantRangeDigits)) {
                                            startOfInstance = scanIndex + 1;
                                            finishedScanning = true;
                                        }
                                        if (scanChar == '-') {
                                            if (scanIndex < dashIndex - 2) { // two
                                                // dashes
                                                // on a
                                                // line
                                                rangeAborted = true;
                                                // change start of scanner to
                                                // end and find next dash,
                                                // then search until next
                                                // space and start there
                                                dashIndex = scanIndex - 1;
                                                int nextspace = plusCommand
                                                        .indexOf(' ',
                                                                dashIndex + 1);
                                                if (nextspace != -1) {
                                                    dashIndex = nextspace;
                                                } else {
                                                    dashIndex = plusCommand
                                                            .length() - 1;
                                                }
                                            } else {
                                                // step back over the dash
                                                dashIndex--;
                                            }
                                        }
                                        if ((scanChar == '.')
                                                && (plusCommand.indexOf(' ') != -1)
                                                && (plusCommand.lastIndexOf(
                                                        '.', scanIndex - 1) > plusCommand
                                                        .lastIndexOf(' ',
                                                                scanIndex - 1))
                                                && !doubleDash) {
                                            // found a dot in the middle of
                                            // a non-number
                                            // on a long line, so it's not
                                            // part of the range
                                            rangeAborted = true;
                                        }
                                        if ((plusCommand.indexOf(' ') != -1)
                                                && (plusCommand.lastIndexOf('-',
                                                        scanIndex - 1) > plusCommand
                                                        .lastIndexOf(' ',
                                                                scanIndex - 1))
                                                && (nodeManager.selectedNodeType == 6)) {
                                            // found a hyphen in an
                                            // identifier on a long line, so
                                            // it's not part of the range
                                            rangeAborted = true;
                                        }
                                        if (plusCommand.lastIndexOf(' ',
                                                scanIndex + 1) != -1) {
                                            String wordbefore = plusCommand
                                                    .substring(plusCommand
                                                            .lastIndexOf(' ',
                                                                    scanIndex + 1) + 1,
                                                            scanIndex + 1);
                                            if (wordbefore.equalsIgnoreCase("ver")) {
                                                // numbers after "ver" are not
                                                // a range
                                                rangeAborted = true;
                                            }
                                        }
                                        if (!rangeAborted
                                                && (scanChar == '(')
                                                && (endOfInstance + 1 < plusCommand
                                                        .length())
                                                && (plusCommand
                                                        .charAt(endOfInstance + 1) == ')')) {
                                            // strip the parentheses around
                                            // the range
                                            String newPlusCommand = plusCommand
                                                    .substring(
                                                            0,
                                                            endOfInstance + 1)
                                                    + plusCommand
                                                            .substring(endOfInstance + 2);
                                            plusCommand = newPlusCommand;
                                            newPlusCommand = plusCommand
                                                    .substring(0,
                                                            startOfInstance - 1)
                                                    + plusCommand
                                                            .substring(startOfInstance);
                                            plusCommand = newPlusCommand;
                                            startOfInstance--;
                                            endOfInstance--;
                                            dashIndex--;

                                        }
                                    }

                                    // abort if the range has no bottom or
                                    // a minus sign directly precedes it
                                    if (!rangeAborted && (dashIndex <= startOfInstance)) {
                                        rangeAborted = true;
                                        dashIndex += 1;
                                    }
                                    if (!rangeAborted && (scanIndex >= 0)
                                            && (scanIndex < dashIndex)
                                            && (plusCommand.charAt(scanIndex) == '-')) {
                                        rangeAborted = true;
                                    }

                                    if (!rangeAborted) {
                                        int rangeBottom = -1;

                                        try {
                                            rangeBottom = new Integer(
                                                    plusCommand.substring(
                                                            startOfInstance,
                                                            dashIndex))
                                                    .intValue();

                                            instanceDigits
                                                    .add(new Integer(
                                                            endOfInstance
                                                                    - dashIndex));
                                        } catch (NumberFormatException exc) {
                                            errorString = "CLI*manager: Invalid range endpoint.";
                                            parseError = true;
                                        }

                                        if (!parseError) {
                                            // add the text before the range to
                                            // the segment vector
                                            commandSegment
                                                    .add(plusCommand
                                                            .substring(
                                                                    parseIndex,
                                                                    startOfInstance));

                                            if ((plusCommand
                                                    .charAt(startOfInstance) == '0')
                                                    && (dashIndex
                                                            - startOfInstance > 1)) {
                                                addLeadingZeros = true;
                                            }

                                            rangeStart.add(new Integer(
                                                    plusCommand.substring(
                                                            startOfInstance,
                                                            dashIndex)));
                                            rangeStep.add(new Integer(step));

                                            // since there can only be one range
                                            // span, the first range processed
                                            // determines it

                                            if ((rangeSpan != -1)
                                                    && (((rangeTop - rangeBottom) / step) != rangeSpan)
                                                    && !rangeAll) {
                                                errorString = "CLI*manager: Ranges specified do not match.\r\n"
                                                        + "One range spans "
                                                        + (rangeSpan + 1)
                                                        + " elements, and another spans "
                                                        + (((rangeTop - rangeBottom)
                                                                / step + 1))
                                                        + " elements.";
                                                parseError = true;
                                            } else {
                                                if (!rangeAll) {
                                                    rangeSpan = (rangeTop - rangeBottom)
                                                            / step;
                                                } else {
                                                    if (rangeSpan == -1) {
                                                        rangeSpan = (rangeTop - rangeBottom)
                                                                / step + 1;
                                                    } else {
                                                        rangeSpan *= (rangeTop - rangeBottom)
                                                                / step + 1; // product
                                                                // of
                                                                // range
                                                                // sizes
                                                    }
                                                    rangeSize
                                                            .add(new Integer(
                                                                    (rangeTop - rangeBottom)
                                                                            / step + 1));
                                                }
                                                // signals bottom range value
                                                // is
                                                // higher
                                                if (rangeSpan < 0) {
                                                    errorString = "CLI*manager: Invalid top of range ("
                                                            + rangeTop
                                                            + " is less than "
                                                            + rangeBottom + ").";
                                                    parseError = true;
                                                }
                                            }
                                        }
                                        parseIndex = endOfInstance + 1;
                                        dashIndex = plusCommand.indexOf('-',
                                                parseIndex);
                                    } else {
                                        // abort the range, look for next one
                                        dashIndex = plusCommand.indexOf('-',
                                                dashIndex + 1);
                                    }
                                } else {
                                    // abort the range, look for next one
                                    dashIndex = plusCommand
                                            .indexOf('-', dashIndex + 1);
                                }
                            } else {
                                // abort the range, look for next one
                                dashIndex = plusCommand.indexOf('-',
                                        dashIndex + 1);
                            }
                            // abort the range if the scanner can't detect
                            // position,
                            // step over to the next dash
                            if ((dashIndex == lastDashIndex) && (dashIndex != -1))
                                dashIndex++;
                            lastDashIndex = dashIndex;
                        }

                        // add the last segment
                        if (parseIndex < plusCommand.length()) {
                            commandSegment.add(plusCommand.substring(parseIndex));
                        }

                        // end scanning for ranges
                    } else {
                        // command without ranges is a single segment
                        commandSegment.add(plusCommand);
                    }

                    if (rangeSpan == -1) {
                        rangeSpan = 0;
                    }

                    // don't allow a range on help
                    if (helpCommand) {
                        rangeSpan = 0;
                    }

                    // ranges parsed, the range can be executed
                    if (parseError) {
                        term.printlnerror(errorString);
                        errorString = "";
                    } else {
                        // error flag was not set, so proceed with command (send
                        // to nodes)

                        for (int rangeIndex = 0; rangeIndex <= rangeSpan; rangeIndex++) {
                            String subCommand = "";
                            int rangeDivisor = 1;
                            for (int segment = 0; segment < commandSegment
                                    .size(); segment++) {
                                subCommand += commandSegment.get(segment);
                                if (segment < rangeStart.size()) { // check to
                                    // make sure
                                    // this
                                    // isn't
                                    // the
                                    // final
                                    // string
                                    // segment

                                    // if no rangeAll flag is set, consists of
                                    // two
                                    // ranges of the same size: just increment
                                    // both by rangeIndex
                                    // if rangeAll flag is set, increment
                                    // segment 0 every time, segment 1 every
                                    // rangeSize(0) times,
                                    // segment 2 every rangeSize(0)*rangeSize(1)
                                    // times, etc.
                                    thisInstance = "";
                                    if (!rangeAll) {
                                        thisInstance += (rangeStart
                                                .get(segment).intValue() + (rangeIndex * rangeStep
                                                        .get(segment)
                                                        .intValue()));
                                    } else {
                                        thisInstance += (rangeStart
                                                .get(segment).intValue() + (((rangeIndex
                                                        * rangeStep.get(segment)
                                                                .intValue()) / rangeDivisor) % rangeSize
                                                        .get(segment).intValue()));
                                        rangeDivisor *= rangeSize.get(segment)
                                                .intValue();
                                    }

                                    if (addLeadingZeros) {
                                        while (thisInstance.length() < instanceDigits
                                                .get(segment).intValue()) {
                                            thisInstance = "0" + thisInstance;
                                        }
                                    }

                                    subCommand += thisInstance;
                                }
                            }

                            // check for extended syntax &
                            if (usingExtendedSyntax
                                    && (subCommand.indexOf('&', 1) != -1)
                                    && (subCommand.indexOf("/&") == -1)) {
                                // build one command per node from the
                                // "&"-separated alternatives

                                int nodeNumber = 0;
                                boolean nodesLeft = true;
                                while (nodesLeft) {
                                    parseIndex = 0;
                                    String nodeCommand = "";
                                    int ampersandIndex = subCommand.indexOf('&',
                                            parseIndex);
                                    while (ampersandIndex != -1) {
                                        // seek for leftmost edge of word
                                        for (scanIndex = ampersandIndex - 1; (scanIndex > parseIndex)
                                                && (subCommand.charAt(scanIndex) != ' ')
                                                && (subCommand.charAt(scanIndex) != '.')
                                                && ((nodeManager.selectedNodeType != 0) || (subCommand
                                                        .charAt(scanIndex) != '/'))
                                                && (subCommand.charAt(scanIndex) != '"'); scanIndex--)
                                            ;

                                        // if this is the edge of an address,
                                        // replace scanIndex to the & edge
                                        int periodCount = 0;
                                        int periodScan = scanIndex;

                                        if (subCommand.charAt(scanIndex) == '.') {
                                            while ((periodScan > parseIndex)
                                                    && (subCommand
                                                            .charAt(periodScan) != ' ')
                                                    && ((nodeManager.selectedNodeType != 0) || (subCommand
                                                            .charAt(periodScan) != '/'))
                                                    && (subCommand
                                                            .charAt(periodScan) != '"')) {
                                                if (subCommand
                                                        .charAt(periodScan) == '.') {
                                                    periodCount++;
                                                }
                                                periodScan--;
                                            }
                                        }

                                        // require 3 periods to treat as
                                        // address
                                        boolean fullAddressDetected = false;
                                        if (periodCount == 3) {
                                            int periodScanForward = subCommand
                                                    .indexOf('&', scanIndex) + 1;
                                            char scanChar = 'x';
                                            while ((periodScanForward < subCommand
                                                    .length())
                                                    && ((scanChar = subCommand
                                                            .charAt(periodScanForward)) != '.')
                                                    && (scanChar != '&')
                                                    && (scanChar != ' ')) {
                                                periodScanForward++;
                                            }
                                            if (scanChar == '.') {
                                                fullAddressDetected = true;
                                            }
                                        }
                                        if (fullAddressDetected)
                                            scanIndex = periodScan;

                                        // add the non-extended part of
                                        // the
                                        // command
                                        nodeCommand += subCommand.substring(
                                                parseIndex, scanIndex + 1);

                                        // seek for get contents of current
                                        // node in
                                        // sequence
                                        scanIndex++;
                                        int thisNodeNumber = 0;
                                        char scanChar = 'x';
                                        boolean finishedScanning = false;
                                        while ((scanIndex < subCommand.length())
                                                && (scanChar != ' ')
                                                && !finishedScanning) {
                                            if ((scanChar == '.')
                                                    && !fullAddressDetected) {
                                                finishedScanning = true;
                                            } else {
                                                scanChar = subCommand
                                                        .charAt(scanIndex);
                                                if (scanChar == '&') {
                                                    thisNodeNumber++;
                                                } else if (thisNodeNumber == nodeNumber) {
                                                    if ((scanChar != '.')
                                                            || fullAddressDetected) {
                                                        nodeCommand += scanChar;
                                                    }
                                                    nodesLeft = false;
                                                } else {
                                                    nodesLeft = true;
                                                }
                                                scanIndex++;
                                            }
                                        }
                                        // check string for more & characters
                                        if (scanChar == ' ')
                                            scanIndex--;
                                        if (scanChar == '.')
                                            scanIndex--;
                                        if (subCommand.indexOf('&', scanIndex) == -1) {
                                            if (scanChar == ' ') {
                                                nodeCommand += ' ';
                                            }
                                            nodeCommand += subCommand.substring(
                                                    scanIndex).trim();
                                        }

                                        parseIndex = scanIndex;
                                        ampersandIndex = subCommand.indexOf('&',
                                                parseIndex);
                                        scanIndex = ampersandIndex;
                                    }
                                    // finished building the current extended
                                    // subcommand, send it to the node
                                    nodeManager.sendToActiveNode(nodeNumber,
                                            nodeCommand);
                                    nodeNumber++;
                                    sentToNodes++;
                                    if (scanIndex == -1)
                                        nodesLeft = false; // break out of loop,
                                    // no more &s
                                }
                                // deselect the nth and above nodes as they
                                // don't
                                // qualify
                                if (sentToNodes < nodeManager.numberSelected) {
                                    nodeManager.deselectAllAfter(sentToNodes - 1);
                                }
                            } else {
                                // no node alternatives: send to all selected
                                // and activated nodes.
                                nodeManager.sendToAllActive(subCommand);
                            }

                            nodeManager.gotoFirstNode();
                            if (!cliTableMode) {
                                // command is not using CLI tables, so use
                                // character passthrough
                                // retrieve each line from the nodes as the node
                                // specifies
                                nodeManager.setAutoFlush(true);
                                boolean atFirstNode = true;
                                while (nodeManager.getNextActiveNode()) {
                                    boolean responseFromPrinted = false;
                                    Vector<String> beforeLines = null;
                                    int afterLines = 0;
                                    boolean printingAfterLines = false;
                                    if (findBeforeLines > 0) {
                                        beforeLines = new Vector<String>();
                                    }
                                    try {
                                        responseLineIndex = 0;
                                        trimmingHeader = trimmingRangeHeaders;
                                        while ((responseLine = nodeManager
                                                .getPrintableResponseLine()) != null) {
                                            // realign a "^" error marker on
                                            // the first line by the prompt
                                            // length
                                            if ((responseLineIndex == 0)
                                                    && (nodeManager.currentNode != null)
                                                    && nodeManager.currentNode
                                                            .usesHatErrorMarkers()
                                                    && responseLine.trim()
                                                            .equals("^")) {
                                                StringBuffer buf = new StringBuffer();
                                                int len = responseLine.length()
                                                        + promptString.length()
                                                        - 5;
                                                if (nodeManager.currentNode.lastDetectedPrompt != null)
                                                    len -= nodeManager.currentNode.lastDetectedPrompt
                                                            .length();
                                                for (int i = 0; i < len; i++) {
                                                    buf.append(' ');
                                                }
                                                responseLine = buf.toString()
                                                        + "^\r\n";
                                            }
                                            responsePrinted = true;
                                            if ((nodeManager.numberSelected > 1)
                                                    && !responseFromPrinted
                                                    && (userCommand.length() > 0)) {
                                                // blank line between the
                                                // responses of several nodes
                                                if (!atFirstNode)
                                                    term.println();
                                                term.print("Response from "
                                                        + nodeManager.nodeName);
                                                if (findPattern != null) {
                                                    term.print(" (filtered for \""
                                                            + findPattern
                                                                    .pattern()
                                                            + "\")");
                                                }
                                                term.println(":");
                                                responseFromPrinted = true;
                                                headerLines.clear();
                                            }
                                            if (usingExtendedSyntax && trimmingRangeHeaders) {
                                                headerTrimmed = false;
                                                if ((rangeIndex == 0)
                                                        && (plusInstance == 0)) {
                                                    // first instance of command
                                                    // returned
                                                    // store lines to match
                                                    headerLines.add(responseLine);
                                                } else
                                                // headerlines returned, check if
                                                // lines match
                                                // stored lines
                                                if (trimmingHeader) {
                                                    try {
                                                        if (headerLines
                                                                .get(responseLineIndex)
                                                                .equals(
                                                                        responseLine)) {
                                                            headerTrimmed = true;
                                                        } else {
                                                            // fail to match; no
                                                            // longer
                                                            // worry about
                                                            // trimming header
                                                            trimmingHeader = false;
                                                        }
                                                    } catch (ArrayIndexOutOfBoundsException exc) {
                                                        // response lines
                                                        // returned
                                                        // exceeded first
                                                        // instance
                                                        trimmingHeader = false;
                                                    }
                                                }
                                            }
                                            if (!headerTrimmed
                                                    && ((findPattern == null)
                                                            || findPattern
                                                                    .matcher(
                                                                            responseLine)
                                                                    .matches() || printingAfterLines)) {
                                                // print this line if it
                                                // matches the filter or
                                                // follows a match
                                                if (findBeforeLines > 0) {
                                                    if (findBeforeLines > 0) {
                                                        // a before-line filter
                                                        // exists
                                                        // print any lines from
                                                        // the
                                                        // before-line buffer
                                                        int start = beforeLines
                                                                .size()
                                                                - findBeforeLines;
                                                        if (start < 0)
                                                            start = 0;

                                                        for (int i = start; i < beforeLines
                                                                .size(); i++) {
                                                            // lines of a failed
                                                            // command are
                                                            // printed as errors
                                                            if (!nodeManager
                                                                    .getLastCommandFailed()) {
                                                                term.print("\u001b[m"
                                                                        + beforeLines
                                                                                .get(i)
                                                                                .toString());
                                                            } else {
                                                                term
                                                                        .printError(beforeLines
                                                                                .get(
                                                                                        i)
                                                                                .toString());
                                                            }
                                                        }
                                                    }
                                                }
                                                if (options.hideTimestamps
                                                        && (rangeSpan > 0)
                                                        && (nodeManager.selectedNodeType == 0)
                                                        && (responseLine
                                                                .startsWith("ok ") || responseLine
                                                                .startsWith("command failed"))) {
                                                    // hide the status lines of
                                                    // a ranged command
                                                } else {
                                                    // lines of a failed
                                                    // command are printed
                                                    // in red
                                                    if (!nodeManager
                                                            .getLastCommandFailed()) {
                                                        term.print("\u001b[m"
                                                                + responseLine);
                                                    } else {
                                                        term
                                                                .print("\u001b[m"
                                                                        + "\u001b[31m"
                                                                        + responseLine
                                                                        + "\u001b[m");
                                                    }
                                                }
                                                if (findBeforeLines > 0) {
                                                    // clear the before-line
                                                    // buffer
                                                    beforeLines.clear();
                                                }
                                                if (findAfterLines > 0) {
                                                    if (!printingAfterLines) {
                                                        printingAfterLines = true;
                                                        afterLines = 0;
                                                    } else if (!findPattern
                                                            .matcher(
                                                                    responseLine)
                                                            .matches()) {
                                                        afterLines++;
                                                        if (afterLines >= findAfterLines)
                                                            printingAfterLines = false;
                                                    } else {
                                                        afterLines = 0;
                                                    }
                                                }
                                            } else {
                                                if (findBeforeLines > 0) {
                                                    // in before-line filter
                                                    // mode:
                                                    // add all lines to a
                                                    // vector, removing
                                                    // lines as
                                                    // space is needed
                                                    beforeLines
                                                            .add(responseLine);
                                                    while (beforeLines.size() > findBeforeLines) {
                                                        beforeLines.remove(0);
                                                    }
                                                }
                                            }
                                            CLIButton b;
                                            if (!watching
                                                    && ((b = nodeManager.getEmbeddedButton()) != null)) {
                                                cli.addCLIButton(b);
                                                term.println();
                                                term.println();
                                            }

                                            if ((rangeSpan > 0)
                                                    && !nostopRangeRequested
                                                    && ((responseLine
                                                            .indexOf("Invalid syntax:") != -1) || (responseLine
                                                            .indexOf("You must be in provisioning ") != -1))) {
                                                rangeSpan = -1;
                                                errorString += "\r\nRanged command stopped because of errors.";
                                            }

                                            try {
                                                Thread.sleep(0);
                                            } catch (InterruptedException exc) {
                                            }
                                            
                                            responseLineIndex++;
                                        }

                                    } catch (NodeFailedException exc) {
                                        String nodeName = nodeManager.nodeName;
                                        if (nodeManager.alternateNodeName != null)
                                            nodeName = nodeManager.alternateNodeName;
                                        String message;
                                        if (exc.getMessage() != null) {
                                            message = exc.getMessage();
                                        } else {
                                            // exception was generic, report
                                            // generically
                                            message = "Connection to "
                                                    + nodeName + " closed.";
                                        }
                                        if ((nodeManager.currentNode != null)
                                                && nodeManager.currentNode
                                                        .errorWhenFailed(userCommand)) {
                                            errorString += message
                                                    + "  ("
                                                    + "\u0004"
                                                    + "\u0003"
                                                    + "<connect href=\""
                                                    + nodeName + "\">"
                                                    + "Reconnect?"
                                                    + "\u0004"
                                                    + "\u0001"
                                                    + "\u0004"
                                                    + "\u0006"
                                                    + ")";
                                        } else {
                                            term.println(message);
                                        }
                                        updateConnectionStatus();
                                    }
                                    atFirstNode = false;
                                }
                                nodeManager.setAutoFlush(false);

                            } else {

                                // build or rebuild the table to be displayed

                                // lower this thread's priority while the
                                // table is built
                                Thread.currentThread().setPriority(
                                        Thread.NORM_PRIORITY);
                                while (nodeManager.getNextActiveNode()) {
                                    try {
                                        boolean finishedResponse = false;
                                        boolean droppedConnection = false;
                                        boolean extraInfoRangeFound = false;
                                        String startOfExtraInfoRange = "";
                                        int lastRangeInstanceIndex = -1;
                                        int startOfRangeLineIndex = 0;
                                        int rangeEnd = -1;

                                        nodeManager.resetParser();

                                        String fetchSubcomponentsFor = null;
                                        while (!finishedResponse) {
                                            // retrieve each line from the
                                            // node and parse it.

                                            String response = nodeManager
                                                    .getPrintableResponseLine(responseTimeout);
                                            if (response == null) {
                                                // no more information to
                                                // retrieve
                                                finishedResponse = true;
                                                // stop the range if the
                                                // command response was an
                                                // Invalid syntax
                                                if ((rangeSpan > 0)
                                                        && !nostopRangeRequested
                                                        && (nodeManager
                                                                .getLastResponse()
                                                                .indexOf(
                                                                        "Invalid syntax:") != -1)) {
                                                    rangeSpan = -1;
                                                    errorString += "Ranged command stopped because of syntax error.";
                                                }

                                                // an unresponsive node ends
                                                // watching unless waiting
                                                // goes on
                                                if (watching
                                                        && nodeManager
                                                                .isCurrentNodeUnresponsive()) {
                                                    if (shouldWatchKeepWaiting()) {
                                                        finishedResponse = false; // start
                                                        // waiting for
                                                        // more
                                                        // response
                                                    } else {
                                                        nodeManager
                                                                .hangupFromCurrentNode();
                                                        droppedConnection = true;
                                                        watching = false;
                                                    }
                                                }
                                            }

                                            if ((response != null)
                                                    && !droppedConnection
                                                    && nodeManager
                                                            .isStartOfNewComponent(response)) {
                                                // add parsed values to the
                                                // table, collecting extra info
                                                // lines
                                                ParsedValue parsedValue = nodeManager
                                                        .parseNextValue();
                                                while (parsedValue != null) {
                                                    if (!parsedValue.isExtraInfo) {
                                                        cliTable.add(
                                                                parsedValue);
                                                    } else {
                                                        String newInfoString = parsedValue.nodeName
                                                                + ' '
                                                                + parsedValue.componentName
                                                                + ' '
                                                                + parsedValue.value;

                                                        if (parsedValue.value
                                                                .indexOf("DENY") != -1)
                                                            newInfoString = parsedValue.value;

                                                        if (parsedValue.value
                                                                .indexOf("no operational data") != -1)
                                                            fetchSubcomponentsFor = parsedValue.componentName;
                                                        if ((parsedValue.value
                                                                .indexOf("no provisioned data") != -1)
                                                                || (parsedValue.value
                                                                        .indexOf("is not a provisioned one") != -1))
                                                            fetchSubcomponentsFor = cliTable
                                                                    .getCommandAfterOptions();
                                                        if (parsedValue.value
                                                                .indexOf(" is disabled.") != -1)
                                                            fetchSubcomponentsFor = parsedValue.componentName;

                                                        // collapse consecutive
                                                        // component instances
                                                        // into a range
                                                        newInfoString += "\r\n";
                                                        if (extraInfoString.indexOf('\n') > 0) {
                                                            int startOfLastLine = extraInfoString
                                                                    .lastIndexOf((char) '\n',
                                                                            extraInfoString.length() - 2) + 1;

                                                            String lastLine = extraInfoString
                                                                    .substring(startOfLastLine);
                                                            int rangeInstanceIndex;

                                                            // check for
                                                            // component
                                                            // number proximity & that we are
                                                            // continuing the
                                                            // same range
                                                            // size
                                                            if (((rangeInstanceIndex = cliTable
                                                                    .checkForConsecutives(
                                                                            lastLine,
                                                                            newInfoString)) > 0)
                                                                    && ((rangeInstanceIndex == lastRangeInstanceIndex) || (lastRangeInstanceIndex == -1))) {
                                                                lastRangeInstanceIndex = rangeInstanceIndex;
                                                                rangeEnd = Integer
                                                                        .parseInt(cliTable
                                                                                .getInstance(
                                                                                        newInfoString,
                                                                                        rangeInstanceIndex - 1));
                                                                if (!extraInfoRangeFound) {
                                                                    // first bottom-range value found in one or more sequence
                                                                    startOfExtraInfoRange = lastLine;
                                                                    startOfRangeLineIndex = startOfLastLine;

                                                                    extraInfoRangeFound = true;
                                                                }
                                                            } else {
                                                                if (extraInfoRangeFound) {
                                                                    // end of a
                                                                    // range
                                                                    // found
                                                                    // replace
                                                                    // the
                                                                    // middle
                                                                    // of
                                                                    // the
                                                                    // range
                                                                    extraInfoString = extraInfoString
                                                                            .substring(
                                                                                    0,
                                                                                    startOfRangeLineIndex)
                                                                            + cliTable
                                                                                    .buildRangeString(
                                                                                            startOfExtraInfoRange,
                                                                                            rangeEnd,
                                                                                            lastRangeInstanceIndex - 1);
                                                                    extraInfoRangeFound = false;
                                                                }
                                                                lastRangeInstanceIndex = -1;
                                                            }
                                                        }

                                                        extraInfoString = Utils.lf2crlf(newInfoString);
                                                    }

                                                    if (cliTable
                                                            .isStartOfNewComponent()) {
                                                        if (cliTable.printingAdditionalRows) {
                                                            term
                                                                    .print(cliTable
                                                                            .getAdditionalRow());
                                                            if (cliTable.cliTableOverflow)
                                                                cliTable
                                                                        .removeOverflowRow();
                                                        }
                                                        if (!cliTable.printingAdditionalRows
                                                                && !cliTable
                                                                        .isFlipped()) {
                                                            cliTable
                                                                    .calculateCLIColumns();
                                                        }
                                                        if (((cliTable
                                                                .getComponentCount() > 500 && !cliTable.cliTableOverflow) || (!cliTable.printingAdditionalRows
                                                                && cliTable
                                                                        .isFlipped() && cliTable
                                                                .getComponentCount() > 32))
                                                                && !cliTable.printingAdditionalRows) {
                                                            // print the table
                                                            // so far and go on
                                                            // row by row
                                                            cliTable
                                                                    .finishCLITable();
                                                            cliTable.cliTableFinished = false;
                                                            cliTable.printingAdditionalRows = true;
                                                            if (!watching) {
                                                                term
                                                                        .print(extraInfoString);
                                                                extraInfoString = "";
                                                                startOfRangeLineIndex = 0;
                                                            }
                                                            try {
                                                                printCLITable(true);
                                                            } catch (TableException exc) {
                                                                term
                                                                        .print(exc
                                                                                .getMessage());
                                                            }

                                                        }
                                                        try {
                                                            // yield to other
                                                            // threads
                                                            Thread.sleep(1);
                                                        } catch (InterruptedException exc) {
                                                        }
                                                    }
                                                    if (cliTableMode)
                                                        parsedValue = nodeManager
                                                                .parseNextValue();
                                                }
                                            }

                                            // set values for timestamps
                                            String tstamp = nodeManager
                                                    .getParsedTimestamp();
                                            if (tstamp != null) {
                                                cliTable.nativeTimestamp = tstamp;
                                                if (cliTable.startNativeTimestamp == null)
                                                    cliTable.startNativeTimestamp = tstamp;
                                            }

                                            if (extraInfoRangeFound) {
                                                extraInfoString = extraInfoString
                                                        .substring(
                                                                0,
                                                                startOfRangeLineIndex)
                                                        + cliTable
                                                                .buildRangeString(
                                                                        startOfExtraInfoRange,
                                                                        rangeEnd,
                                                                        lastRangeInstanceIndex - 1);
                                            }
                                        }

                                        if (cliTable.printingAdditionalRows) { // print
                                            // the
                                            // last
                                            // additional
                                            // row
                                            term.print(cliTable
                                                    .getLastAdditionalRow());

                                            if (cliTable.cliTableOverflow)
                                                cliTable.removeOverflowRow();
                                        }

                                        if (options.subcompHyperlinks
                                                && !runningFromScript
                                                && !parsingScript
                                                && !runningPlugin
                                                && !watching
                                                && options.clitablesEnabled
                                                && (fetchSubcomponentsFor != null)
                                                && (cliTable.getRowCount() == 0)) {
                                            cliTable
                                                    .setOverrideTableComponent(fetchSubcomponentsFor);
                                            try {
                                                nodeManager
                                                        .getTableSubcomponents(
                                                                cliTable.subcomponents,
                                                                fetchSubcomponentsFor,
                                                                -1);
                                            } catch (NodeFailedException exc) {
                                                errorString += exc.getMessage()
                                                        + "\r\n";
                                                updateConnectionStatus();
                                            }
                                        }
                                    } catch (NodeFailedException exc) {
                                        errorString += exc.getMessage() + "\r\n";
                                        updateConnectionStatus();
                                    } catch (TableException exc) {
                                        term.printError(exc.getMessage());
                                    }
                                }

                                // raise this thread's priority again
                                Thread.currentThread().setPriority(
                                        Thread.MAX_PRIORITY);
                            }

                            // fetch subcomponents for the table's hyperlinks
                            if (options.subcompHyperlinks
                                    && (nodeManager.getSelectedNodeType() == 0)
                                    && !runningFromScript
                                    && !parsingScript
                                    && !runningPlugin
                                    && !watching
                                    && !processingWildcard
                                    && options.clitablesEnabled
                                    && (cliTable.getRowCount() > 0)) {
                                if ((command.indexOf('*') == -1)
                                        && (rangeSpan <= 0)) { // no wildcard
                                    // and no range
                                    try {
                                        nodeManager.getTableSubcomponents(
                                                cliTable.subcomponents,
                                                cliTable.getComponentDepth());
                                    } catch (NodeFailedException exc) {
                                        errorString += exc.getMessage() + "\r\n";
                                        updateConnectionStatus();
                                    }
                                } else if (cliTableMode) {
                                    String fetchSubcomponentsFor = cliTable
                                            .getComponent(0);
                                    if (fetchSubcomponentsFor != null) {
                                        try {
                                            nodeManager
                                                    .getTableSubcomponents(
                                                            cliTable.subcomponents,
                                                            fetchSubcomponentsFor,
                                                            -1);
                                        } catch (NodeFailedException exc) {
                                            errorString += exc.getMessage()
                                                    + "\r\n";
                                            updateConnectionStatus();
                                        }
                                    }
                                }
                            }

                            // add the OK and FAILED counts of this command
                            okCount += nodeManager.getLastOkCount();
                            failedCount += nodeManager.getLastFailedCount();

                            // check to see if the Ctrl-C char is received
                            if (controlCCaught && (rangeSpan > 0)) {
                                rangeSpan = -1; // end any further range
                                // processing
                                errorString += "Ranged command stopped by user.";
                            }

                            // run the range block for this range instance
                            if ((rangeBlock.size() > 0) && !runningRangeBlock) {
                                runningRangeBlock = true;
                                for (int block = 0; block < rangeBlock.size(); block++) {

                                    // a line without range variables
                                    if (rangeBlock.get(block).toLowerCase()
                                            .indexOf("<range") == -1) {
                                        processCommand(rangeBlock.get(block));
                                    } else {
                                        // this is a range block line
                                        int rangeNumber = 0;
                                        String s = rangeBlock.get(block);
                                        int start = 0;
                                        try {
                                            // replace each <rangeN> with the
                                            // current instance of range N
                                            while ((start = s.toLowerCase()
                                                    .indexOf("<range", start)) != -1) {
                                                char rangeNumberChar = s
                                                        .charAt(start + 6);

                                                if (rangeNumberChar != '>') {
                                                    rangeNumber = Integer
                                                            .parseInt(""
                                                                    + rangeNumberChar) - 1;
                                                }

                                                thisInstance = "";
                                                thisInstance += (rangeStart
                                                        .get(rangeNumber).intValue() + (rangeIndex * rangeStep
                                                        .get(rangeNumber)
                                                        .intValue()));

                                                if (addLeadingZeros) {
                                                    while (thisInstance.length() < 6) {
                                                        thisInstance = "0"
                                                                + thisInstance;
                                                    }
                                                }

                                                s = s.substring(0, start)
                                                        + thisInstance
                                                        + s.substring(s.indexOf(
                                                                '>', start) + 1);
                                            }
                                            processCommand(s);
                                        } catch (Exception exc) {
                                            rangeSpan = -1; // end further
                                            // processing,
                                            // exception
                                            // was thrown
                                            errorString += "Illegal variable in range block.";
                                        }
                                    }
                                }
                                runningRangeBlock = false;
                            }
                        }
                    }

                }

            }
            if ((errorString.length() > 0) && !shutdownControllerPending &&
                    !cleaningUp) {
                playFailureSound();
                term.printlnerror(errorString);
            }

            if (cliTableMode && !buildingExtendedTable) {
                cliTable.finishCLITable();
                cliTable.setTableTitle(nodeManager.tableTitle());
                if (!watching && !cliTable.cliTableOverflow && (extraInfoString.length() > 0)) {
                    term.println(extraInfoString);
                }
                try {
                    printCLITable();
                } catch (TableException exc) {
                    term.print(exc.getMessage());
                }
                if (cliTable.cliTableOverflow) {
                    term.println(extraInfoString);
                }

            }

            nodeManager.cancelCommandInterruptionRequest();
            nodeManager.recallSelection();
            if (!watching && temporaryConversionFactor) {
                setConversionFactor(1.0f);
                temporaryConversionFactor = false;
            }

            // log out from inactive nodes
            nodeManager.logoutFromInactiveNodes();

            // reset command display mode to character passthrough
            cliTable.setSummaryAllowed(storedSummariesAllowed);
            passThroughMode = true;
            cliTableMode = false;
        }

        if (beepTimerTask != null)
            beepTimerTask.cancel();

        if (beepTimerExpired)
            Toolkit.getDefaultToolkit().beep();
    }

}
