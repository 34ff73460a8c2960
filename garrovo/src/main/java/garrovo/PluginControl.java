package garrovo;

import garrovo.batch.BatchTargetChooserDialog;
import garrovo.batch.BatchTargetModel;
import garrovo.node.Node;
import garrovo.node.NodeInfo;
import garrovo.node.NodeManager;
import garrovo.node.NodeType;
import garrovo.spat.SPATSession;

import java.io.IOException;
import java.util.prefs.Preferences;

/**
 * This class provides a number of methods which plugins can call to work with
 * the terminal, the selected nodes, the CLI table, scripts and SPAT modules.
 */

public class PluginControl {
    /**
     * Every terminal and node operation goes through this controller, and it must not be null.
     */
    private Controller controller;
    private boolean printed = false;
    private String spatError = null;
    
    public PluginControl(Controller parent) {
        controller = parent;
    }
    
    /** This method will print a String to the terminal, no carriage return */
    public void print(String s) {
        // Records that the plugin wrote output. Only send() clears the flag, after the next
        // command it issues.
        printed = true;
        boolean wasEcho = controller.term.getEcho();
        
        // Echo is forced on only for the print itself and then turned off again, so a plugin that
        // had echo off keeps it off.
        if (!wasEcho)
            controller.term.setEcho(true);
        
        controller.cli.print(s);
        
        if (!wasEcho)
            controller.term.setEcho(wasEcho);
    }
    
    /** This method will print a String to the terminal followed by a carriage return */
    public void println(String s) {
        printed = true;
        // The previous echo state is restored after the line is written, so printing never changes
        // the echo state the plugin chose.
        boolean oldEcho = controller.term.getEcho();
        controller.term.setEcho(true);
        controller.term.println(s);
        controller.term.setEcho(oldEcho);
    }
    
    /** This method will add an listener for Controller events */
    public void addControllerListener(ControllerListener cl) {
        controller.addControllerListener(cl);
    }
    
    /** This method will remove an listener for Controller events */
    public void removeControllerListener(ControllerListener cl) {
        controller.removeControllerListener(cl);
    }
    
    /** This method will print a carriage return on the console device */
    public void println() {
        printed = true;
        boolean oldEcho = controller.term.getEcho();
        controller.term.setEcho(true);
        controller.term.println();
        controller.term.setEcho(oldEcho);
    }
    
    /** This method sets the echo on or off on the terminal */
    public void setEcho(boolean b) {
        controller.term.setEcho(b);
    }
    
    /**
     * This method connects CLI Manager to the specified node based on specified inputs
     * @param name String representing the CLI Manager name for the node
     * @param address String representing the network address for the node
     * @param user String representing the remote login name for the device
     * @param password String representing the remote login password for the device
     * @param type String representing the imported node type for the connection
     * @param ssh boolean representing the use of ssh as the terminal type
     * @return boolean specifying whether a connection was established or not
     */
    public boolean connect(String name, String address, String user, String password, String type, boolean ssh) {
        // Builds a single-entry node list. bool1 carries the ssh choice, so the terminal type
        // follows the ssh argument.
        NodeInfo ni = new NodeInfo();
        ni.name = name;
        ni.address = address;
        ni.user = user;
        ni.password = password;
        ni.bool1 = ssh;
        
        NodeType nt = NodeManager.getImportedNodeType(type);
        
        // An unknown imported type name gives up before any output, without printing or touching
        // the node manager.
        if (nt != null) {
            ni.nodeType = nt.type;
            ni.nodeSubType = nt.subtype;
        }
        else {
            return false;
        }
        
        NodeInfo[] nodes = {ni};
        controller.term.println();
        controller.term.println("\033[mConnecting to " + ni.name + "...");
        // The error string is cleared first so that a message left by an earlier connect attempt
        // is not reported again.
        controller.nodeManager.errorString = "";
        String message = controller.connect(nodes, false, false);
        controller.printPrompt();
        // The controller returns null on success, so any message at all counts as a failed
        // connection.
        return message == null;
    }
    
    /** This method performs a send on a controller supplying the String as the command to send */
    public void send(String command) {
        // The prompt and command are written to the log first so that the log shows them ahead of
        // the response.
        controller.term.printToLogfile("\n" + controller.cli.getPrompt() + command);
        controller.issueCommandAndWait(command);
        printed = false;
    }

    /** This method issues the String as a CLI command without waiting for the response */
    public void issueCommand(String command) {
        controller.issueCLICommand(command);
    }
    
    /** This method gets the last response */
    public String getLastResponse() {
        String lastResponse = controller.nodeManager.currentNode.lastResponse.toString();
        int promptIndex;
        
        // Text from the first "PLUGIN:" onward is cut off. A match at index 0 is not cut, so the
        // whole response is returned.
        if ((promptIndex = lastResponse.indexOf("PLUGIN:")) > 0)
            return lastResponse.substring(0, promptIndex).trim();
        else    
            return lastResponse;
    }
    
    /** This method will get the list of nodes currently selected */
    public String[] getSelectedNodes() {
        return controller.nodeManager.getSelectedNodeList();
    }
    
    public String getConnectedNodeType() {
        // Assumes at least one node is selected. With none, n[0] throws.
        Node[] n = controller.nodeManager.getSelectedNodes();
        String name, shortname, longname;
        name = n[0].name;
        longname = NodeManager.getLongNodeTypeString(n[0].getNodeInfo().nodeType, n[0].getNodeInfo().nodeSubType);
        shortname = NodeManager.getShortNodeTypeString(n[0].getNodeInfo().nodeType, n[0].getNodeInfo().nodeSubType);
        // The result has three lines: node name, short type string, long type string.
        return name + "\n" + shortname + "\n" + longname;
    }
        
    /** This method will return the count of the nodes currently selected */
    public int getSelectedNodeCount() {
        return controller.nodeManager.getSelectedNodeCount();
    }
    
    /** This method will return a string representing the value associated with the component
     *  and attribute specified by the integers specified
     *  @param requestedComponent is the component to use for lookup
     *  @param requestedAttribute is the attribute to use for lookup, based on the table definition
     */
    public String getTableValue(int requestedComponent, int requestedAttribute) {
        return controller.cliTable.getTableValue(requestedComponent, requestedAttribute);
    }
    
    /** This method will return a string representation of the value associated with the method component
     *  and attribute specified by the integers and string specified
     *  @param requestedComponent is the component value used for lookup
     *  @param requestedAttribute is the attribute name used for lookup
     */
    public String getTableValue(int requestedComponent, String requestedAttribute) {
        return controller.cliTable.getTableValue(requestedComponent, requestedAttribute);
    }
    
    /** This method will return an object containing an array of the full node names in the table */
    public Object[] getTableNodeNames() {
        return controller.cliTable.getTableNodeNames();
    }
    
    /** This method will return an object containing an array of the attribute set */
    public Object[] getTableAttributes() {
        return controller.cliTable.getTableAttributes();
    }
    
    /** This method will return an object containing an array of the component set */
    public Object[] getTableComponents() {
        return controller.cliTable.getTableComponents();
    }
    
    public void startBatchTargets(String resource) {
        // The batch target model is created once on first use and then shared with later dialogs.
        if (controller.mainFrame.batchTargetModel == null)
            controller.mainFrame.batchTargetModel = new BatchTargetModel();
        BatchTargetChooserDialog btc = new BatchTargetChooserDialog(controller.mainFrame, controller.mainFrame.batchTargetModel, false);
        btc.setSelectedJob(resource);
        btc.show();
    }
    
    public boolean runScript(String resource) {
        // The resource is wrapped in double quotes so that a path containing spaces is passed as
        // one argument.
        ScriptController scriptcontroller = new ScriptController(controller, '"'+ resource + '"', true);
        return scriptcontroller.run();
    }
    
    public String getScriptMessage() {
        return controller.lastScriptMessage;
    }
    
    /**
     * Runs the module on one node, giving it a single node per module.
     */
    public boolean runSpat(String nodename, String module) {
        return this.runSpat(new String[] {nodename}, module, 1);
    }
    
    public boolean runSpat(String[] nodenames, String module, int nodesPerModule) {
        Preferences prefs = controller.options.getPreferences().node("spat");
        String perlExecutable = prefs.get("perlexecutable", null);
        String spatInterpreter = prefs.get("spatinterpreter", null);
        String localSpatDirectory = prefs.get("localmoduledirectory", null);
        
        // Older settings kept perl and the interpreter in one "localspatcommand" value. The first
        // space splits it, for example "perl spat.pl -x" becomes "perl" and "spat.pl -x". A value
        // with no space is left as it is.
        if ((perlExecutable == null) && (spatInterpreter == null)) {
            // migrate the older single start command setting into the separate settings
            String startCommand = prefs.get("localspatcommand", null);
            if ((startCommand != null) && (startCommand.trim().indexOf(' ') != -1)) {
                startCommand = startCommand.trim();
                perlExecutable = startCommand.substring(0, startCommand.indexOf(' '));
                spatInterpreter = startCommand.substring(startCommand.indexOf(' ')+1).trim();
                prefs.put("perlexecutable", perlExecutable);
                prefs.put("spatinterpreter", spatInterpreter);
                prefs.remove("localspatcommand");
            }
        }
        
        // All three settings are needed. If any is missing, the run ends with spatError set and
        // nothing is connected.
        if ((perlExecutable != null) && (spatInterpreter != null) && (localSpatDirectory != null)) {
            try {
                SPATSession spatSession = new SPATSession(perlExecutable + ' ' + spatInterpreter, localSpatDirectory, module, nodesPerModule);
                spatSession.setControllerMode(controller);
                // The current selection is saved so that it can be reconnected after the module
                // has run on the given nodes.
                String originalNodeList = controller.nodeManager.getSelectedNodeString();
                controller.nodeManager.deselectAll();
                String nodelist = "";
                for (int i = 0; i < nodenames.length; i++) {
                    // Node names are joined with spaces, for example {"a","b"} gives "a b ".
                    nodelist += nodenames[i] + " ";
                }
                controller.connect(nodelist.trim(), false);
                Node[] nodes = controller.nodeManager.getSelectedNodes();
                if (nodes.length > 0) {
                    for (int i = 0; i < nodes.length; i++) {
                        spatSession.addTargetNode(nodes[i]);
                    }
                }
                // The controller is marked as script-driven while the session runs, and these
                // flags are reset afterwards, even when run() throws.
                controller.runningFromScript = true;
                controller.setParsingScript(true);
                controller.scriptStatusLabel = module;
                if (controller.mainFrame != null)
                    controller.mainFrame.updateScriptControls();
                try {
                    spatSession.run();
                }
                finally {
                    if (nodes.length > 0) {
                        for (int i = 0; i < nodes.length; i++) {
                            // Alarms are turned back on for every target node. A failure on one node
                            // is ignored so the rest are still processed.
                            try {
                                nodes[i].setAlarmsEnabled(true);
                            }
                            catch (Exception e) {}
                        }
                    }
                    controller.runningFromScript = false;
                    controller.setParsingScript(false);
                    controller.scriptStatusLabel = null;
                    if (controller.mainFrame != null)
                        controller.mainFrame.updateScriptControls();
                    // Clears the module's nodes first so that only the original selection is
                    // reconnected.
                    controller.nodeManager.deselectAll();
                    controller.connect(originalNodeList, false);
                    controller.updateConnectionStatus();
                }
                return true;
            }
            catch (IOException e) {
                spatError = "Unable to open log port for SPAT module.";
                return false;
            }
        }
        else {
            spatError = "SPAT is not configured.";
            return false;
        }
    }
    
}
