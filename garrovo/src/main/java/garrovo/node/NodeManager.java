package garrovo.node;

import garrovo.AutotextPanel;
import garrovo.CLIButton;
import garrovo.CommandLogTable;
import garrovo.Controller;
import garrovo.DisplayTableModel;
import garrovo.MainOptions;
import garrovo.ResourceBundles;
import garrovo.SessionInfo;
import garrovo.TableException;
import garrovo.Utils;
import garrovo.hyperlink.HyperlinkAction;
import garrovo.map.BandwidthMatcher;
import garrovo.map.MapListener;
import garrovo.protocols.ConnectionHelper;
import garrovo.term2.TerminalKeyEvent;
import garrovo.term2.TerminalKeyListener;
import garrovo.term2.TerminalOutputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.rmi.server.UID;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** This class maintains a list of current connections to telnet sessions.  This
 *  class is the interface between the main class and the active nodes.
 */
public class NodeManager implements NodeTypeInterface,
									NodeSubTypeInterface,
									TerminalKeyListener {

	/** List of all the nodes. */
	public Node firstNode;
	/** Pointer to the current node.  This is the node that the next
	 * 	command will be sent to. */
	public Node currentNode;
	/** Current number of nodes selected. */
	public int numberSelected;
	/** Current number of nodes in the group. */
	public int nodesInGroup;
	/** Number of nodes that are running in fullscreen mode. */
	public int numberFullscreen;
	/** Current combination of node types selected. */
	public int selectedNodeType = NodeTypeInterface.NOTYPE;
	/** Current name of node being scanned. */
	public String nodeName;
	/** Current alternate name of node being scanned. */
	public String alternateNodeName;
	/** Text of error messages generated at login. */
	public String errorString;
	/** Information string about the node being scanned. */
	public String infoString;
	/** Identifier to match with the node's vendor to determine the node tree. */
	public String treeIdentifier;
	/** Holds a boolean value whether current node is currently selected. */
	public boolean selected;
	/** Holds a boolean value whether debug output is enabled for all nodes. */
	public boolean debugMode;

	boolean reachedEndOfNodes;
	/** Console output for this node. */
	public ConsoleHandler consoleHandler;
	/** Listener for mapping status information. */
	public MapListener mapListener = null;
	/** Facility to print lines directly to the user. */
	public ResponsePrinter responsePrinter = null;
	/** Handler for intermediate-prompt detection. */
	IntermediatePromptHandler intermediatePromptHandler;
	String [] savedSelection;

	MainOptions options=null;
	private boolean cancelOperation = false;

	private Vector hiddenStrings = new Vector();
	private boolean updateNodeNames = false;

	// Stuff for logging nodes to a file...
	/** File logging status.  There are two files that can be created -- the
	 * 	RAW log (index 0) and the USER log (index 1).
	 */
	public boolean [] loggingNodesToFile = { false, false };
	/** Holds a string representing the current directory of nodeLog files.  */
	public String [] logfileDirectory = { null, null };
	/** Holds the prefix prepended to log filenames. */
	public String [] logfilePrefix = { null, null };
	/** Holds the suffix appended to log filenames. */
	public String [] logfileSuffix = { null, null };
	/** Determines if the user log contains only 'native' (i.e. not
	 * 	exported) data.
	 */
	public boolean [] logfileNative = { true, true };
	/** Determines if the logfile is appended to (default) or
	 * 	overwritten by this instance. */
	public boolean [] logfileAppend = { true, true };
	/** Determines if logs use a datestamp in the filename. */
	public boolean [] loggingNodesToFileWithDatestamps = { false, false };

	private String overrideUser = null;
	private String overridePassword = null;
	private int overrideNodeType = -1;

	private Controller controller = null;

	/** Determines whether an interruption has occurred during processing
	 * 	of a command.  The value is 0 if it has not occurred.
	 */
	public int interruptionType = Node.intMessage;
	/** Stores additional data for the interruption
	 */
	public MutableString interruptionBuffer;
	/** Stores numeric severity for the interruption.
	 */
	public int alarmSeverity;

	// XML stuff
	/** Top pseudo node category */
	public static final NodeTypeCategory topCategory = new NodeTypeCategory("Top");
	/** Vector of all the NodeType Categories.  This is the Vector that will be
	 *	added to by the XML parser.
	 */
	public static Vector nodeCategories = new Vector();
	/** Array of all of the NodeType objects, filled in by parsing the XML file.
	 */
	public static NodeType [] nodeTypes = {};
	// Xml document information
	private static String xmlVersion = "0.0";
	private static String xmlProject = "CLI*manager";
	private static boolean customXML = false;
	static Logger xmlLogger = Logger.getLogger ("XMLPARSER");
	private String xmlPattern = "";
	private static String xmlCustomDir = MainOptions.workingDirectory + File.separator + "Data";
	private static String xmlFileName = "nodemanager.xml";
    private static String xmlLogFileName = "xmlParsingLog.log";



	/**
	 *	Static method to add a category to the categories hierarchy
	 *  @param categoryName defines the name of the category
	 *  @param categoryParent defines the parent category for this category
	 */
	public static void addCategory(String categoryName, String categoryParent) {
		// Top category should not be used to add a category
		if (categoryName != null &&
			!(categoryName.equalsIgnoreCase("top") || categoryName.equalsIgnoreCase("topCategory"))) {
			if (categoryParent == null ||
				(categoryParent.equalsIgnoreCase("top") || categoryParent.equalsIgnoreCase("topCategory"))) {
				// This is a top category if no parent defined or category is defined top level (by xml attribute)
				nodeCategories.add(new NodeTypeCategory(topCategory, categoryName));
			}
			else {
				boolean parentFound = false;
				NodeTypeCategory searchCategory = null;
				// Search through the categories for the parent
				for(int counter = 0; counter < nodeCategories.size(); counter++) {
					// If parent is found, get its object
					if(((NodeTypeCategory)nodeCategories.elementAt(counter)).name.equalsIgnoreCase(categoryParent)) {
						searchCategory = (NodeTypeCategory)nodeCategories.elementAt(counter);
						parentFound = true;
						break;
					}
				}
				if(parentFound) {
					nodeCategories.add(new NodeTypeCategory(searchCategory, categoryName));
				}
				else {
					nodeCategories.add(new NodeTypeCategory(topCategory, categoryName));
				}
			}
		}
	}

	/**
	 *	Static method use to get a node category
	 *  @param name defines the name of the node category
	 */
	public static NodeTypeCategory getCategory(String name){
		for(int counter = 0; counter < nodeCategories.size(); counter++) {
			// If field is found
			if(((NodeTypeCategory)nodeCategories.elementAt(counter)).name.equalsIgnoreCase(name)) {
				return (NodeTypeCategory)nodeCategories.elementAt(counter);
			}
		}
		return null;
	}

	/**
	 *	Static method use to set the project name
	 *  @param projectName defines the name of the project
	 */
	public static void setProject(String projectName){
		xmlProject = projectName;
	}

	/**
	 *	Static method use to set the version
	 *  @param versionName defines the project version
	 */
	public static void setVersion(String versionName){
		xmlVersion = versionName;
	}

	/**
	 *	Method use to get the project name
	 */
	public String getProject(){
		return xmlProject;
	}

	/**
	 *	Method use to get the version name
	 */
	public String getVersion(){
		return xmlVersion;
	}

	/**
	 *	Method use to determine if XML defined custom would be loaded or not
	 */
	public boolean getCustomXMLFlag(){
		return customXML;
	}


	/**
	 *	Method is used to handle nodes being morphed
	 */
	private NodeHandler nodeHandler = new NodeHandler() {
		public Node morph(Node fromnode, int type, int subtype) throws NodeFailedException {
			Class nodeClass = getNodeClass(type, subtype);
			if (nodeClass == null) return null;

			Node newNode;
			try {
				newNode = (Node) nodeClass.newInstance();
			} catch (InstantiationException e) {
				return null;
			} catch (IllegalAccessException e) {
				return null;
			}
			if (fromnode == firstNode) {
				firstNode = newNode;
			} else
			if (fromnode.previousNode != null)
				fromnode.previousNode.nextNode = newNode;
			if (fromnode.nextNode != null)
				fromnode.nextNode.previousNode = newNode;
			newNode.nextNode = fromnode.nextNode;
			newNode.previousNode = fromnode.previousNode;
			newNode.selected = fromnode.selected;
			return newNode;
		}

		public Node morph(Node newNode, Node oldNode) {
			if (oldNode == null) return null;

			if (newNode == firstNode) {
				firstNode = oldNode;
				NodeManager.this.currentNode = oldNode;
			} else
				newNode.previousNode.nextNode = oldNode;
			if (newNode.nextNode != null)
				newNode.nextNode.previousNode = oldNode;
			oldNode.nextNode = newNode.nextNode;
			oldNode.previousNode = newNode.previousNode;
			oldNode.selected = newNode.selected;
			return oldNode;
		}

		public Node demorph(Node oldNode, Node newNode) {
			Node demorphed = morph(oldNode, newNode);
			if (demorphed != null)
				demorphed.morphChild = null;
			return demorphed;
		}

	};

	public AlarmHandler alarmHandler = new AlarmHandler();

	/** Constructor allowing the passing in of a Controller object that contains
	 * 	information about the current CLI*manager session. */
	public NodeManager(Controller controller) {
		this();
		this.setUpdateNodeNames(MainOptions.getInstance().updateNodeNames);
		this.controller = controller;
		controller.cli.addTerminalKeyListener(this);
	}

	/** Constructor intializes all top level variables
	 */
	public NodeManager() {
		firstNode = null;
		currentNode = null;
		numberSelected = 0;
		numberFullscreen = 0;
		errorString = "";
		selected = false;
		debugMode = false;
		reachedEndOfNodes = false;
		// INITIALIZE THE XML LOGGING
		initializeXMLLogging();
		// PARSE THE NODES.XML FILE
		parseXMLFile();

	}

	public void initializeXMLLogging() {
    	// Initialization for XML logging
        xmlPattern = "";
		xmlPattern += "Location of log event: %l %n";
		xmlPattern += "Classname of caller: %C %n";
		xmlPattern += "Message: %m %n %n";
        PatternLayout xmlLayout = new PatternLayout(xmlPattern);
        FileAppender xmlAppender = null;

		if(xmlLogger.getAppender("XMLPARSER") == null) {
			try {
  				xmlAppender = new FileAppender(xmlLayout, xmlCustomDir + File.separator + xmlLogFileName, false);
                xmlAppender.setName("XMLPARSER");
  			} catch (Exception e) {
  				System.err.println("Unable to invoke usage logging.");
  			}
			xmlLogger.addAppender (xmlAppender);
			xmlLogger.setLevel (Level.DEBUG);
		}

	}

	private static boolean alreadyParsedXMLFile = false;
	/** Parses the custom nodemanager.xml file in the Data directory if it exists,
	 *	falling back to the built-in default file.  This is only done once.
	 */
	public static void parseXMLFile() {
		// If XML file has already been parsed, don't do it again just return
		if (alreadyParsedXMLFile)	return;

		NodeManagerXMLParser parser = new NodeManagerXMLParser();
		File f = new File(xmlCustomDir + File.separator + xmlFileName);
		if(f.exists()) {
			try {
				boolean passed = parser.parse(xmlCustomDir + File.separator + xmlFileName);
				if (!passed){
					xmlLogger.error("Custom XML Validation Failed, reverting to default");
					parseDefaultXMLFile(parser);
				}
			} catch (Exception e) {
				//error occured while parsing
				xmlLogger.error("Custom XML File Parsing Failed", e);
				parseDefaultXMLFile(parser);
			}
			customXML = true;
		}
		else {
			customXML = false;
			parseDefaultXMLFile(parser);

		}

		alreadyParsedXMLFile = true;
	}

	/**
	 *	Load and parse the default XML file.
	 *  @param parser defines the parser that will be used for loading and parsing
	 */
	public static void parseDefaultXMLFile(NodeManagerXMLParser parser) {
		 try
         {
             parser.parse( NodeManager.class.
                    getResourceAsStream("/garrovo/node/nodemanager.xml"));
         }
         catch (SAXParseException spe)
         {

             System.out.println("\n** Parsing error, line " + spe.getLineNumber() +
                                                ", uri " + spe.getSystemId());
             System.out.println("   " + spe.getMessage() );
             Exception x = spe;

             if (spe.getException() != null)
             	x = spe.getException();
             x.printStackTrace();
             xmlLogger.error("Default XML File Parsing Failed", x);
         }
         catch (ParserConfigurationException pce)
         {
         	 xmlLogger.error("Default XML File Parsing Failed", pce);
             pce.printStackTrace();
         }
         catch (SAXException sxe)
         {
             Exception x = sxe;

             if (sxe.getException() != null)
             	x = sxe.getException();

             xmlLogger.error("Default XML File Parsing Failed", x);
             x.printStackTrace();
         }
         catch (IOException ioe)
         {
         	 xmlLogger.error("Default XML File Parsing Failed", ioe);
             ioe.printStackTrace();
         }

	}

	/**
	 *	Private method used to make sure the nodetypes
	 * array has been initialized by parsing the XML
	 * file.
	 */
	private static void initNodeTypesArray() {
		if(nodeTypes.length == 0) {
			// Try to parse the xml file
			parseXMLFile();
		}
	}


	/** Returns the integer value of the given nodetype string.
	 * @param type
	 * @return int
	 */
	public static int getNodeTypeInteger(String type) {
		// Make sure nodetypes are loaded
		initNodeTypesArray();
		for (int i = 0; i < nodeTypes.length; i++) {
			if(nodeTypes[i].importStrings != null) {
				for(int j = 0; j<nodeTypes[i].importStrings.length; j++) {
					if (nodeTypes[i].importStrings[j].equals (type)) return nodeTypes[i].type;
				}
			}
		}
		return -1;
	}

	/** Returns the integer value of the given nodesubtype string.
	 * @param type
	 * @return int
	 */
	public static int getNodeSubTypeInteger(String type) {
		// Make sure nodetypes are loaded
		initNodeTypesArray();
		for (int i = 0; i < nodeTypes.length; i++) {
			if(nodeTypes[i].importStrings != null) {
				for(int j = 0; j<nodeTypes[i].importStrings.length; j++) {
					if (nodeTypes[i].importStrings[j].equals (type)) return nodeTypes[i].subtype;
				}
			}
		}
		return -1;
	}

	/** Returns the node type matching the given type and subtype
	 *  (any subtype if the given subtype is below 1), or null. */
	public static NodeType getNodeTypeObject(int type, int subtype) {
		// Make sure nodetypes are loaded
		initNodeTypesArray();
		for (int i = 0; i < nodeTypes.length; i++) {
			if(nodeTypes[i].type == type) {
				if(subtype < 1 || nodeTypes[i].subtype == subtype) {
					return nodeTypes[i];
				}
			}
		}
		return null;
	}

	public static NodeType[] getNodeTypes(){
		// Make sure nodetypes are loaded
		initNodeTypesArray();

		Vector types = new Vector();
		for(int counter = 0; counter < nodeTypes.length; counter++)
			types.add(nodeTypes[counter]);
		Collections.sort(types);
		return (NodeType[])types.toArray(new NodeType[0]);
	}

	/** Cancels the currently running command being processed by all nodes */
	public void cancel() {
		cancelOperation = true;
	}

	/** Sets the canceled state of this manager. */
	public void setCanceled(boolean canceled) {
		cancelOperation = canceled;
	}

	/** Returns if this manager is canceled. */
	public boolean isCanceled() {
		return cancelOperation;
	}

	/** Sets the MainOptions object associated with this manager
	 * @param newOptions
	 */
	public void setOptions(MainOptions newOptions) {
		options = newOptions;
	}

	/** Sets the <CODE>IntermediatePromptHandler</CODE> associated with this manager.
	 * @param intermediatePromptHandler
	 */
	public void setIntermediatePromptHandler(IntermediatePromptHandler intermediatePromptHandler) {
		this.intermediatePromptHandler = intermediatePromptHandler;
	}

	/** Sets the <CODE>MapListener</CODE> associated with this manager.
	 * @param _mapListener
	 */
	public void setMapListener(MapListener _mapListener) {
		mapListener = _mapListener;
	}

	/** Sets the <CODE>ResponsePrinter</CODE> associated with this manager.
	 * @param printer
	 */
	public void setResponsePrinter(ResponsePrinter printer) {
		responsePrinter = printer;
	}

	/** Sets the <CODE>AlarmHandler</CODE> associated with this manager and
	 * 	with the selected nodes.
	 * @param newHandler
	 */
	public void setAlarmHandler(AlarmHandler newHandler) {
		alarmHandler = newHandler;
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected)
				searchNode.alarmHandler = newHandler;
			searchNode = searchNode.nextNode;
		}
	}

	/** Sets the <CODE>ConsoleHandler</CODE> associated with this manager and all nodes.
	 * @param newHandler
	 */
	public void setConsoleHandler(ConsoleHandler newHandler) {
		consoleHandler = newHandler;
		Node searchNode = firstNode;
		while (searchNode != null) {
			searchNode.setConsoleHandler(newHandler);
			searchNode = searchNode.nextNode;
		}
	}

	/** Determines if this logout should cause us to revert to telnet mode
	 * 	automatically.  This only occurs if we're not multinoded and the
	 * 	node that's logging out is supposed to do so.
	 */
	public boolean revertToTelnetOnLogout () {
		Node searchNode = firstNode;
		int count = 0;
		boolean revert = false;
		while (searchNode != null) {
			if (searchNode.selected) {
				if ((searchNode.proxy != null) &&
					(searchNode.proxy.onlogout == Proxy.ON_LOGOUT_TELNET))
						revert = true;
				count++;
			}
			searchNode = searchNode.nextNode;
		}
		return revert && (count == 1);
	}

	/** Sets the boolean value which determines if we use the node name
	 * 	or the address to populate those fields whose names get saved to
	 * 	various address books.
	 */
	public void setUpdateNodeNames(boolean update) {
		updateNodeNames = update;
		Node searchNode = firstNode;
		while (searchNode != null) {
			searchNode.updateNodeName = update;
			if (update && (searchNode.alternateNodeName!=null) && (searchNode.nodeInfo!=null))
				searchNode.nodeInfo.name = searchNode.name;
			searchNode = searchNode.nextNode;
		}

	}

	/** Returns the 'address book' name that matches the given name, if any exists.
	 *  Returns the given name otherwise.
	 */
	public String getAlternateNodeName(String name) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.name.equals(name)) {
				if (searchNode.alternateNodeName!=null)
					return searchNode.alternateNodeName;
				else
					return name;
			}
			searchNode = searchNode.nextNode;
		}
		return name;
	}

	/** Sets the override account which is being used for this connection. */
	public void setOverrideAccount(String user, String password, int nodetype) {
		overrideUser = user;
		overridePassword = password;
		overrideNodeType = nodetype;
	}

	public void setPromptOffset(int offset) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			searchNode.promptOffset = offset;
			searchNode = searchNode.nextNode;
		}
	}
	/** Clears the override account setting if one was set. */
	public void clearOverrideAccount() {
		overrideUser = null;
		overridePassword = null;
		overrideNodeType = -1;
	}

	/** Sets a string that is to be hidden when previous command output is written to
	 * 	the screen.  This is used mainly to hide passwords.
	 */
	public void hideString(String text) {
		if (hiddenStrings.indexOf(text) == -1)
			hiddenStrings.add(text);
	}

	/** Clears the hidden string list. */
	public void clearHiddenStrings() {
		hiddenStrings.removeAllElements();
	}

	/** Removes 1 string from the hidden string vector. */
	public void unhideString (String text) {
		hiddenStrings.remove(text);
	}

	/** Replaces the first hidden string found in the passed parameter with asterisks. */
	public String stripHiddenStringsFrom (String text) {
		int start;

		if ((text == null) || (hiddenStrings == null)) return text;

		for (int i = 0; i < hiddenStrings.size(); i++) {
			if ((start = text.indexOf ((String) hiddenStrings.get(i))) != -1) {
				String temp = text.substring (0, start);
				for (int j = 0; j < hiddenStrings.get(i).toString().length(); j++)
					temp += '*';
				temp += text.substring (start + hiddenStrings.get(i).toString().length());
				text = temp;
				break;
			}
		}
		return text;
	}

	/** Sets whether each node in the group should send commands with only CR or the usual CR LF. */
	public void setSendWithNewline(boolean newline) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			searchNode.setSendWithNewline(newline);
			searchNode = searchNode.nextNode;
		}
	}

	/** Sets whether each node in the group should use telnet check mode or not. */
	public void setTelnetCheckMode(boolean telnetCheckMode) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			searchNode.setTelnetCheckMode(telnetCheckMode);
			searchNode = searchNode.nextNode;
		}
	}

	/** Returns whether telnet mode has been detected on the current node or not. */
	public boolean isTelnetDetected () {
		try {
			return ((currentNode.loggedIn) && (currentNode.telnetDetected));
		} catch (NullPointerException e) {
			return false;
		}
	}

	/** Sets whether each node in the group should use autoflush on their socket output streams. */
	public void setAutoFlush(boolean autoFlush) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			searchNode.autoFlush = autoFlush;
			searchNode = searchNode.nextNode;
		}
	}

	/** Indicates that a certain number of upcoming characters are only meant for
	 * 	telnet negotiation and not for display.
	 */
	public void addFastFlush(int chars) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected)
				searchNode.fastFlush += chars;
			searchNode = searchNode.nextNode;
		}
	}

	/** Resets the fastflush counter of the selected nodes. */
	public void cancelFastFlush() {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected)
				searchNode.fastFlush = 0;
			searchNode = searchNode.nextNode;
		}
	}

	/** Clears all (up-arrow/down-arrow) command lines for all nodes. */
	public void clearAllNodeCommandLines() {
		Node searchNode = firstNode;
		while (searchNode!=null) {
			searchNode.clearNodeCommandLine();
			searchNode = searchNode.nextNode;
		}
	}

	/** Returns the Node matched by the name parameter, or NULL if no match exists. */
	public Node getNodeByName(String name) {
		Node searchNode = firstNode;
		while (searchNode!=null) {
			if (searchNode.name.equalsIgnoreCase(name))
				return searchNode;
			searchNode = searchNode.nextNode;
		}
		return null;
	}


	/** Returns a pointer to the current node. */
	public Node getCurrentNode() {
		if (currentNode != null)
			return currentNode;
		else
			return getFirstSelectedNode();
	}

	/** Adds a node to the list of nodes.
	 * @param node An informational class about the node being added
	 */
	public Node addNode (NodeInfo node) {
		return addNode (node, true);
	}

	/** Adds a node to the list of nodes.
	 * @param node An informational class about the node being added
	 * @param autoLogin If we should automatically log in for this connection
	 */
	public Node addNode (NodeInfo node, boolean autoLogin) {

		Node returnValue = null;

		if (node != null) {
			switch (node.nodeType) {
				case 0:
					returnValue = addPassport(node.name, node.address,
							node.user, node.password, node.bool1, node.string1,
							node.string2, node.string3, node.proxy, node);
					break;
				case 1:
					returnValue = addIPT(node.name, node.address, node.user,
							node.password, node.bool1, node.string1,
							node.string2, node.string3, node.string4, autoLogin, node);
					break;
				case 2:
					returnValue = addAccelar(node.name, node.address, node.user,
							node.password, node.bool1, autoLogin, node);
					break;

				case 3:
					returnValue = addBN(node.name, node.address, node.user,
							node.password, node.bool1, autoLogin, node);
					break;
				case 4:
					returnValue = addAlteon(node.name, node.address,
								node.password, autoLogin, node);
					break;
				case 5:
					// Group: add each member node
					if (options != null) {
						StringTokenizer tok = new StringTokenizer (node.string1);
						while (tok.hasMoreTokens()) {
							NodeInfo tempNode = null;
							if ((tempNode = options.findNode (tok.nextToken())) != null) {
								addNode (tempNode);
							}
						}
					}
					returnValue = null;
					break;
				default:
					// Assigns a default generic node type.
					returnValue = addNodeGeneral(node);
					break;
			}

			if (returnValue != null) {
				// Link this node to the same controller we're using
				returnValue.setController(controller);
				returnValue.proxy = node.proxy;
				returnValue.debugMode = debugMode;
				returnValue.console_out = new ConsoleOutputStream(consoleHandler);
				returnValue.setHiddenStrings (hiddenStrings);
				returnValue.promptAnswers = controller != null ? controller.promptAnswers : null;
				returnValue.alarmHandler = alarmHandler;
				returnValue.mapListener = mapListener;
				returnValue.responsePrinter = responsePrinter;
				returnValue.nodeHandler = nodeHandler;
				if (options != null) {
					returnValue.translator = options.translator;
				}

				// Index 0 is the raw log, index 1 the user log
				for (int logtype = 0; logtype <= 1; logtype++)
					if (loggingNodesToFile[logtype]) {
						if (logtype == 0)
							returnValue.logToFile (logtype, logfileDirectory[logtype], logfilePrefix[logtype]);
						else
							returnValue.logToUserFile (logfileDirectory[1], logfileSuffix[1], loggingNodesToFileWithDatestamps[1], logfileAppend[1], logfileNative[1]);
					}
			}
		}
		return returnValue;
	}

	/**Adds a new node with the nodeInfo object associated with the node.
	 *	@param ni contains all the credentials and nodetype details for the node
	 */
	public Node addNodeGeneral(NodeInfo ni){
		Node newNode = null;

		if (!selectNode (ni.name)) {
			Class nodeClass = NodeManager.getNodeClass(ni.nodeType, ni.nodeSubType);
			if (nodeClass == null) return null;
			try {
				newNode = (Node) nodeClass.newInstance();
			} catch (InstantiationException e) {
				return null;
			} catch (IllegalAccessException e) {
				return null;
			}
			newNode.interactive = ni.interactive;
			if (firstNode == null) {
				firstNode = newNode;
				newNode.previousNode = null;
				newNode.selected = true;
			} else {
				Node searchNode = firstNode;
				while (searchNode.nextNode != null)
					searchNode = searchNode.nextNode;

				searchNode.nextNode = newNode;
				searchNode.nextNode.previousNode = searchNode;
			}

			newNode.setNodeInfo(ni);
			newNode.nextNode = null;

			newNode.nodeHandler = nodeHandler;

			newNode.console_out = new ConsoleOutputStream(consoleHandler);

			newNode.alarmHandler = alarmHandler;
			newNode.promptAnswers = controller != null ? controller.promptAnswers : null;

			newNode.updateNodeName = updateNodeNames;

			checkForProxyComplete(newNode);
		}
		countGroup();
		return newNode;
	}

	private Node establishedProxy = null;

	/** Returns the node in the chain at which the proxy has been completed.
	 *  This node should already be logged in.
	 */
	public Node getEstablishedProxy() {
		return establishedProxy;
	}

	/** If the given node ends in a complete proxy chain, remembers the current
	 *  first node as the established proxy and makes the given node the only
	 *  node in the list.
	 */
	private void checkForProxyComplete(Node newNode) {
		establishedProxy = null;
		if (isProxyCompleteAtEndOfProxyChain(newNode)) {
			establishedProxy = firstNode;
			newNode.previousNode = null;
			firstNode.nextNode = null;
			firstNode = newNode;
		}
	}

	/** Returns whether we've got a full proxy-chain or not, following
	 *  multihop proxies until a complete proxy is found.
	 */
	public static boolean isProxyCompleteAtEndOfProxyChain(Node someNode) {
		if (someNode == null) return false;
		if (someNode.proxy != null) {
			if (someNode.proxy.method == Proxy.PROXY_COMPLETE)
				return true;
			else if (someNode.proxy.method != Proxy.PROXY_NODE)
				return false;
			else {
				NodeInfo ni = MainOptions.getInstance().findNode(someNode.proxy.getField("proxynode"));
				if (ni == null) return false;
				Class nodeClass = NodeManager.getNodeClass(ni.nodeType, ni.nodeSubType);
				if (nodeClass == null) return false;
				Node newNode;
				try {
					newNode = (Node) nodeClass.newInstance();
					newNode.setNodeInfo(ni);
				} catch (InstantiationException e) {
					return false;
				} catch (IllegalAccessException e) {
					return false;
				}
				return isProxyCompleteAtEndOfProxyChain(newNode);
			}
		} else {
			return false;
		}
	}

	/** Morphs all selected nodes to the chosen type.
	 */
	public Node morphAllSelected(int type, int subtype) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected) {
				Class nodeClass = getNodeClass(type, subtype);
				if (nodeClass == null) return null;
				Node newNode;
				try {
					newNode = (Node) nodeClass.newInstance();
				} catch (InstantiationException e) {
					return null;
				} catch (IllegalAccessException e) {
					return null;
				}
				searchNode.morphChild = newNode;
				newNode.morphParent = searchNode;
				searchNode.stopImmediately = true;
				newNode.name = searchNode.name;
				newNode.address = searchNode.address;
				newNode.socket = searchNode.socket;
				newNode.in = searchNode.in;
				newNode.out = searchNode.out;
				newNode.sshModeForNode = searchNode.sshModeForNode;
				newNode.sshPassword = searchNode.sshPassword;
				newNode.sshTunnelSession = searchNode.sshTunnelSession;
				newNode.sshUser = searchNode.sshUser;
				newNode.sshUserInfo = searchNode.sshUserInfo;
				newNode.called = true;
				newNode.loggedIn();
				newNode.selected = true;
				newNode.morphed = true;
				newNode.translator = options.translator;
				newNode.console_out = searchNode.console_out;
				newNode.responsePrinter = responsePrinter;
				newNode.alarmHandler = alarmHandler;
				newNode.controller = controller;
				newNode.promptAnswers = controller != null ? controller.promptAnswers : null;
				newNode.nodeType = type;
				newNode.nodeSubType = subtype;
				newNode.sendWithCRLF = searchNode.sendWithCRLF;	// Make this consistent...
				newNode.nodeHandler = searchNode.nodeHandler;
				newNode.conn_helper = searchNode.conn_helper;
				newNode.connection = searchNode.connection;
				newNode.node_InputPOS = searchNode.node_InputPOS;
				newNode.node_OutputPOS = searchNode.node_OutputPOS;
				// add this to make sure the nodeInfo doesn't change
				newNode.nodeInfo = (NodeInfo) searchNode.nodeInfo.clone();
				if (searchNode == firstNode) {
					firstNode = newNode;
				} else
					searchNode.previousNode.nextNode = newNode;
				if (searchNode.nextNode != null)
					searchNode.nextNode.previousNode = newNode;
				newNode.nextNode = searchNode.nextNode;
				newNode.previousNode = searchNode.previousNode;
				try {
					newNode.postMorphSetup();
				} catch (NodeFailedException e) {
				}
				newNode.selected = true;
				// A node morphed to plain telnet or rlogin runs as a dumb terminal
				if( newNode instanceof PlainTelnet  || newNode instanceof Rlogin){
					OutputStream terminal_out = new TerminalOutputStream(controller.term);
					// Get UID so we can store data in the resource bundle
					UID id = controller.getUID();
					if (id == null) controller.setUID(id = new UID());
					// Add the the terminal output stream to the resource bundle
					ResourceBundles.put(id, "OUTPUTSTREAM",terminal_out);
					newNode.conn_helper.addConnectionListener(terminal_out);
					newNode.conn_helper.removeConnectionListener( newNode.node_OutputPOS);
					// 	change all the plaintelnet stuff
					controller.setDumbTerminalMode(true);
					controller.setTabString(newNode.address);
					controller.mainFrame.updateTabNames();
					if(controller.collaboration != null) {
						controller.collaboration.startPlainTelnetMode();
					}
					controller.mainFrame.updateContextSensitiveItems();
					// disable the GarroVo
					controller.cli.disableCommandPrompt();
				}
			}
			searchNode = searchNode.nextNode;
		}
		return firstNode;
	}

	/** Converts the given dumb terminal node to a usable node of the given
	 *  type, taking over its connection and sending a CR to get the prompt.
	 */
	public Node convertToNode(Node convertedNode, int type, int subtype) {

		// Take convertedNode out of dumb terminal mode
		convertedNode.convertFromDumbTerminal();

		// Deselect all the rest of the nodes.
		deselectAll();

		// create nodeinfo object
		NodeInfo ni = new NodeInfo();

		if( convertedNode.getNodeInfo() == null){
			// check if name is null then get to address also
			ni.name = (convertedNode.name==null)?convertedNode.address:convertedNode.name;
			ni.address = convertedNode.address;
			ni.nodeType = type;
			ni.nodeSubType = subtype;
		}else{
			ni = convertedNode.getNodeInfo();
			ni.nodeType = type;
			ni.nodeSubType = subtype;
		}
		convertedNode.setNodeInfo(ni);

		Node newNode = findNode (ni);
		if (newNode != null) logoutFrom (newNode);

		 newNode = addNodeGeneral(ni);

		// set node object
		newNode.in = convertedNode.in;
		newNode.out = convertedNode.out;

		newNode.called = true;
		newNode.loggedIn();
		newNode.selected = true;
		newNode.morphed = true;
		newNode.translator = options.translator;
		newNode.console_out = convertedNode.console_out;
		newNode.responsePrinter = responsePrinter;
		newNode.alarmHandler = alarmHandler;
		newNode.controller = controller;
		newNode.promptAnswers = controller != null ? controller.promptAnswers : null;
		newNode.lineMode = convertedNode.lineMode;
		newNode.localEcho = convertedNode.localEcho;
		newNode.sendWithCRLF = convertedNode.sendWithCRLF;
		newNode.proxy = convertedNode.proxy;
		newNode.port = convertedNode.port;

		// create to copy the logging stuffs
		newNode.logfilename = convertedNode.logfilename;
		newNode.logFileHandle = convertedNode.logFileHandle;
		newNode.logfileEnabled = convertedNode.logfileEnabled;

		// Take over the connection and piped streams
		newNode.conn_helper = convertedNode.conn_helper;
		newNode.connection = convertedNode.connection;
		newNode.node_InputPOS = convertedNode.node_InputPOS;
		newNode.node_OutputPOS = convertedNode.node_OutputPOS;

		// Set the global prompting for command
		if( controller != null)
			controller.setPromptingForCommand(true);

		// Send a CR (to get the prompt)
		newNode.send("");
		if (newNode instanceof OPTera)
			newNode.send('\n');
		if (newNode instanceof OpticalMultiserviceEdge6110)
			newNode.send(';');

		return newNode;
	}



	/** Converts the dumb terminal session of this controller into a node of
	 *  the given type, using the connection stored in its resource bundle. */
	public Node convertToNode(int type, int subtype) throws Exception {

		// Deselect all the rest of the nodes.
		deselectAll();

		// create nodeinfo object
		NodeInfo ni = new NodeInfo();

		Node newNode = null;
		//	get the current node reference
		UID process_id = controller.getUID();
		HashMap resources = ResourceBundles.get(process_id);
  		if( resources.get("HOST") != null){
  			ni.address = (String)resources.get("HOST");
  			ni.name = (String)resources.get("HOST");
  		}
  		if( resources.get("NODEINFO") != null){
  			// keep the old name
  			NodeInfo old_nodeinfo = (NodeInfo)resources.get("NODEINFO");
  			if( old_nodeinfo.name != null)
  				ni.name = old_nodeinfo.name;
  		}
		ni.nodeType = type;
		ni.nodeSubType = subtype;

		newNode = findNode (ni);
		if (newNode != null) {
			logoutFrom (newNode);
		}

		newNode = addNodeGeneral(ni);

		// Set the node properties
		newNode.called = true;
		newNode.selected = true;
		newNode.loggedIn();
		newNode.morphed = true;
		newNode.translator = options.translator;
		newNode.console_out = (ConsoleOutputStream)resources.get("CONSOLESTREAM");
		newNode.responsePrinter = responsePrinter;
		newNode.alarmHandler = alarmHandler;
		newNode.controller = controller;
		newNode.promptAnswers = controller != null ? controller.promptAnswers : null;

		// Set up the connection and piped streams
		newNode.conn_helper = (ConnectionHelper)resources.get("CONNECTIONHELPER");
		newNode.connection = newNode.conn_helper.getConnection();
		newNode.node_InputPOS = (PipedOutputStream)resources.get("KEYBOARD_OUT");
		newNode.out = new PrintWriter(newNode.node_InputPOS);
		PipedInputStream node_OutputPIS = new PipedInputStream();
		newNode.node_OutputPOS = new PipedOutputStream(node_OutputPIS);
		newNode.in = new BufferedInputStream(node_OutputPIS);

		if( newNode instanceof PlainTelnet || newNode instanceof Rlogin){
			// change all the plaintelnet stuff
			controller.setDumbTerminalMode(true);
			controller.setTabString(newNode.address);
			controller.mainFrame.updateTabNames();
			if(controller.collaboration != null) {
				controller.collaboration.startPlainTelnetMode();
			}
			controller.mainFrame.updateContextSensitiveItems();
			// disable the GarroVo
			controller.cli.disableCommandPrompt();
		}else{
			// reset to original to normal output stream
			controller.setDumbTerminalMode(false);
			// remove keboard connection listner and also add back to normal
			newNode.conn_helper.addConnectionListener(newNode.node_OutputPOS);
			newNode.conn_helper.removeConnectionListener((OutputStream)resources.get("OUTPUTSTREAM"));
			// remove terminal key listener
			controller.cli.removeTerminalKeyListener((TerminalKeyListener)resources.get("TERMINALKEYLISTENER"));
			// Set the global prompting for command
			if( controller != null)
				controller.setPromptingForCommand(true);
			// Refresh the nodes in the group
			this.countGroup();
		}
		if (newNode instanceof OPTera)
			newNode.send('\n');
		if (newNode instanceof OpticalMultiserviceEdge6110)
			newNode.send(';');

		return newNode;
	}

	/** Converts a real node to a dumb terminal. */
	public Node convertToDumbTerminal () {
		Node node = getFirstSelectedNode();
		if (node == null)
			return null;

		// Take out of the list...

		removeNode (node);

		// Go into dumb terminal mode...

		node.convertToDumbTerminal();

		if (node == currentNode) {
			currentNode = currentNode.previousNode;
			if ((currentNode == null) && (firstNode == null))
				reachedEndOfNodes = true;
		}

		// Update the menu stuff as needed...

		countGroup();

		return node;
	}

	/** Determines whether the current group of active node connections
	 * 	has morphed nodes or not.
	 */
	public boolean hasSelectedMorphedNodes() {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if ((searchNode.morphed) && (searchNode.selected))
				return true;
			searchNode = searchNode.nextNode;
		}
		return false;
	}

	private Vector loginResults = new Vector();

	/** Returns an array of the node objects being logged in to. */
	public Node [] getLoginResult() {
		return (Node []) loginResults.toArray(new Node[0]);
	}

	/** Logs in to all of the nodes in the list, removing those that
	 *  fail to log in.
	 */
	public void loginToAll() {
		Node searchNode = firstNode;

		loginResults = new Vector();

		while (searchNode != null) {
			loginResults.add (searchNode);
			searchNode = searchNode.nextNode;
		}

		errorString = "";

		if (countLoggingIn() > 1) {
			searchNode = firstNode;
			while (searchNode != null) {
				if (searchNode.loggingIn)
					searchNode.multinode = true;
				searchNode = searchNode.nextNode;
			}
		}

		// Provide up to 20 stages for multi-staged logins...

		for (int stage = 1; stage <= 20; stage++) {

			searchNode = firstNode;
			while ((searchNode != null) && (!cancelOperation)) {
				if (!searchNode.loggedIn) {
					if (searchNode.loginStages > 0) {
						// Only run if loginFailure is false for that node...

						if (!searchNode.loginFailure) {
							try {
								searchNode.stagedLogin (stage);
							} catch (NodeException exc) {
								searchNode.loginFailure = true;
								searchNode.errorString = exc.getMessage();
								try {
									searchNode.hangup ();
								} catch (Exception exc3) {
								}
							}
						}
					} else {
						if ((stage == 1) && (!searchNode.loggedIn) && (!searchNode.loginFailure)) {
							try {
								searchNode.login();
							} catch (NodeException exc) {
								searchNode.loginFailure = true;
								searchNode.errorString = exc.getMessage();
								try {
									searchNode.hangup ();
								} catch (Exception exc3) {
								}
							}
						}
					}
				}
				searchNode = searchNode.nextNode;
			}
		}

		cancelOperation = false;

		searchNode = firstNode;
		while ((searchNode != null) && (!cancelOperation)) {
			if (searchNode.loggingIn) {
				try {
					searchNode.runPostLogon();
				} catch (NodeFailedException exc) {
					searchNode.loginFailure = true;
					searchNode.errorString = "Connection dropped during post-logon commands.";
				}
			}
			searchNode = searchNode.nextNode;
		}

		// Adjust the prompt, if necessary...

		searchNode = firstNode;
		while (searchNode != null) {
			if ((searchNode.lastResponse != null) && (searchNode.nextPromptDetected)) {
				searchNode.lastDetectedPrompt = searchNode.lastResponse.toString().trim();
				if (searchNode.lastDetectedPrompt.indexOf ('\n') != -1)
					searchNode.lastDetectedPrompt = searchNode.lastDetectedPrompt.substring (searchNode.lastDetectedPrompt.lastIndexOf("\n") + 1).trim();
			}
			searchNode = searchNode.nextNode;
		}

		// Do final login adjustments for the node list, deleting those
		// that were not able to log in.

		searchNode = firstNode;
		boolean singleNodeMode = false;
		String singleNode = null;
		while (searchNode != null) {
			if (searchNode.loggingIn) {
				// Get rid of the node if it could not log in.

				if (searchNode.loginFailure) {
					searchNode.loggingIn = false;
					searchNode.loggedIn = false;
					if ((searchNode.errorString != null) && (searchNode.errorString.length() > 0))
						errorString = errorString + searchNode.name + ": " + searchNode.errorString + "\r\n";

					// If we are chained via a node with a complete proxy,
					// we do something different here

					if (isProxyCompleteAtEndOfProxyChain(searchNode)) {
						firstNode = getEstablishedProxy();
						firstNode.selected = true;
						if ((firstNode.conn_helper != null) &&
							(firstNode.conn_helper.getReader() != null) &&
							(firstNode.conn_helper.getWriter() != null)) {
							// Establishing a low-level proxy... do nothing
						} else {
							establishedProxy = null;
							firstNode = null;
						}
						break;
					} else {
						if (searchNode.previousNode != null) {
							searchNode.previousNode.nextNode = searchNode.nextNode;
							if (searchNode.nextNode != null)
								searchNode.nextNode.previousNode = searchNode.previousNode;
						} else {
							firstNode = searchNode.nextNode;
							if (searchNode.nextNode != null)
								searchNode.nextNode.previousNode = null;
						}
					}
				} else {
					if (!singleNodeMode) {
						if (!searchNode.multinodeAllowed()) {
							deselectAll();
							singleNodeMode = true;
							singleNode = searchNode.name;
						}
						searchNode.selected = true;
						searchNode.loggingIn = false;

						// If we are chained via a node with a complete proxy,
						// we do something different here

						if (isProxyCompleteAtEndOfProxyChain(searchNode) &&
							((searchNode.conn_helper == null) ||
							 (searchNode.conn_helper.getReader() == null) ||
							 (searchNode.conn_helper.getWriter() == null))) {
							establishedProxy = null;
							firstNode = null;
						}

						try {
							searchNode.nodeInfo.book.nodeLogger.loggedIn(searchNode);
						} catch (Exception exc) {
						}
					} else {
						errorString = searchNode.name + ": Unable to control simultaneously with " + singleNode + ".\r\n";
						searchNode.selected = false;
						searchNode.loggingIn = false;
					}
				}
			}
			searchNode = searchNode.nextNode;
		}

		// Consolidate additional error messages along the morph chain
		searchNode = firstNode;
		while (errorString.equals("") && (searchNode!=null)) {
			if ((searchNode.errorString != null) && (searchNode.errorString.length() > 0))
				errorString = errorString + searchNode.name + ": " + searchNode.errorString + "\r\n";
			searchNode = searchNode.morphChild;
		}

		countGroup();
	}

	/** Create a Passport node in the nodeList.
	 */
	public Node addPassport(String name, String address, String username, String password, boolean proxyRequired, String proxyAddress, String proxyUser, String proxyPassword, Proxy proxy, NodeInfo ni) {
		Passport newPassport = null;

		if (overrideUser != null) {
			if ((overrideNodeType == NodeTypeInterface.PASSPORT) || (overrideNodeType == NodeTypeInterface.MIXED)) {
				username = overrideUser;
				password = overridePassword;
			}
		}

		if (!selectNode (name)) {
			if (firstNode == null) {
				newPassport = new Passport();
				firstNode = newPassport;
				newPassport.previousNode = null;
			} else {
				Node searchNode = firstNode;
				while (searchNode.nextNode != null)
					searchNode = searchNode.nextNode;

				newPassport = new Passport();
				searchNode.nextNode = newPassport;
				searchNode.nextNode.previousNode = searchNode;
			}

			newPassport.setNodeInfo(ni);
			newPassport.nextNode = null;

			newPassport.name = name;
			newPassport.address = address;
			newPassport.username = username;
			newPassport.password = password;
			newPassport.nodeType = NodeTypeInterface.PASSPORT;
			newPassport.nodeSubType = ni.nodeSubType;
			newPassport.proxyRequired = proxyRequired;

			newPassport.proxy = proxy;

			newPassport.promptAnswers = controller != null ? controller.promptAnswers : null;

			newPassport.updateNodeName = updateNodeNames;
			newPassport.sshMode = ni.bool1;
			newPassport.sshModeForNode = ni.bool1;

			checkForProxyComplete(newPassport);
		}
		countGroup();
		return newPassport;
	}

	/** Creates an IPT node in the nodeList.  This node may be used in
	 * punchthrough mode.
	 */
	public Node addIPT(String name,
					   String address,
					   String username,
					   String password,
					   boolean punchThrough,
					   String punchShelf,
					   String punchUser,
					   String punchPassword,
					   String slotString,
					   boolean autoLogin,
					   NodeInfo ni) {
		IPT newIPT = null;

		if (overrideUser != null) {
			if ((overrideNodeType == NodeTypeInterface.OPE) || (overrideNodeType == NodeTypeInterface.MIXED)) {
				username = overrideUser;
				password = overridePassword;
			}
		}

		if (!selectNode (name)) {
			if (firstNode == null) {
				newIPT = new IPT();
				firstNode = newIPT;
				newIPT.previousNode = null;
			} else {
				Node searchNode = firstNode;
				while (searchNode.nextNode != null)
					searchNode = searchNode.nextNode;

				newIPT = new IPT();
				searchNode.nextNode = newIPT;
				searchNode.nextNode.previousNode = searchNode;
			}

			newIPT.setNodeInfo(ni);
			newIPT.console_out = new ConsoleOutputStream(consoleHandler);
			newIPT.promptAnswers = controller != null ? controller.promptAnswers : null;
			newIPT.name = name;
			newIPT.address = address;
			newIPT.username = username;
			newIPT.password = password;
			newIPT.nextNode = null;
			newIPT.nodeType = NodeTypeInterface.OPE;
			newIPT.updateNodeName = updateNodeNames;
			newIPT.nodeSubType = ni.nodeSubType;
			newIPT.punchThrough = punchThrough;
			newIPT.shelfName = punchShelf;
			newIPT.punchThroughAddress = address;
			newIPT.punchThroughUsername = punchUser;
			newIPT.punchThroughPassword = punchPassword;

			try {
				newIPT.slot = Integer.parseInt (slotString);
			} catch (NumberFormatException exc) {
				newIPT.slot = -1;
			}

			checkForProxyComplete(newIPT);

		}
		countGroup();
		return newIPT;
	}

	/** Creates an Accelar node in the list.  */
	public Node addAccelar(String name,
							String address,
							String username,
							String password,
							boolean ssh,
							boolean autoLogin,
							NodeInfo ni) {
		Node newAccelar = null;

		if (overrideUser != null) {
			if ((overrideNodeType == NodeTypeInterface.ACCELAR) || (overrideNodeType == NodeTypeInterface.MIXED)) {
				username = overrideUser;
				password = overridePassword;
			}
		}


		if (!selectNode (name)) {
			Class nodeClass = NodeManager.getNodeClass(ni.nodeType, ni.nodeSubType);
			if (nodeClass == null) return null;
			try {
				newAccelar = (Node) nodeClass.newInstance();
			} catch (InstantiationException e) {
				return null;
			} catch (IllegalAccessException e) {
				return null;
			}

			if (firstNode == null) {
				firstNode = newAccelar;
				newAccelar.previousNode = null;
			} else {
				Node searchNode = firstNode;
				while (searchNode.nextNode != null)
					searchNode = searchNode.nextNode;

				searchNode.nextNode = newAccelar;
				searchNode.nextNode.previousNode = searchNode;
			}

			newAccelar.setNodeInfo(ni);
			// Populate the node with data
			newAccelar.name = name;
			newAccelar.console_out = new ConsoleOutputStream(consoleHandler);
			newAccelar.promptAnswers = controller != null ? controller.promptAnswers : null;
			newAccelar.address = address;
			newAccelar.username = username;
			newAccelar.password = password;
			newAccelar.nextNode = null;
			newAccelar.nodeType = NodeTypeInterface.ACCELAR;
			newAccelar.nodeSubType = ni.nodeSubType;
			newAccelar.sshModeForNode = ssh;
			newAccelar.sshMode = ssh;
			newAccelar.updateNodeName = updateNodeNames;

			checkForProxyComplete(newAccelar);
		}
		countGroup();
		return newAccelar;
	}

	/** Creates an BN node in the list.  */
	public Node addBN(String name,
							String address,
							String username,
							String password,
							boolean bccMode,
							boolean autoLogin,
							NodeInfo ni) {
		BayRS newBN = null;

		if (overrideUser != null) {
			if ((overrideNodeType == NodeTypeInterface.BN) || (overrideNodeType == NodeTypeInterface.MIXED)) {
				username = overrideUser;
				password = overridePassword;
			}
		}

		if (!selectNode (name)) {

			if (firstNode == null) {
				newBN = new BayRS();
				firstNode = newBN;
				newBN.previousNode = null;
			} else {
				Node searchNode = firstNode;
				while (searchNode.nextNode != null)
					searchNode = searchNode.nextNode;

				newBN = new BayRS();
				searchNode.nextNode = newBN;
				searchNode.nextNode.previousNode = searchNode;
			}

			newBN.setNodeInfo(ni);
			// Populate the node with data
			newBN.name = name;
			newBN.console_out = new ConsoleOutputStream(consoleHandler);
			newBN.promptAnswers = controller != null ? controller.promptAnswers : null;
			newBN.address = address;
			newBN.username = username;
			newBN.password = password;
			newBN.nextNode = null;
			newBN.nodeType = NodeTypeInterface.BN;
			newBN.nodeSubType = ni.nodeSubType;
			newBN.bccMode = bccMode;
			newBN.updateNodeName = updateNodeNames;

			checkForProxyComplete(newBN);
		}
		countGroup();
		return newBN;
	}

	/** Creates an Alteon node in the nodeList.
	 */
	public Node addAlteon(String name,
							String address,
							String password,
							boolean autoLogin,
							NodeInfo ni) {
		Alteon newNode = null;

		if (overrideNodeType == NodeTypeInterface.ALTEON || overrideNodeType == NodeTypeInterface.MIXED) {
			password = overridePassword;
		}

		if (!selectNode (name)) {
			if (firstNode == null) {
				newNode = new Alteon();
				firstNode = newNode;
				newNode.previousNode = null;
			} else {
				Node searchNode = firstNode;
				while (searchNode.nextNode != null)
						searchNode = searchNode.nextNode;

				newNode = new Alteon();
				searchNode.nextNode = newNode;
				searchNode.nextNode.previousNode = searchNode;
			}

			newNode.setNodeInfo(ni);
			newNode.name = name;
			newNode.address = address;
			newNode.password = password;
			newNode.nextNode = null;
			newNode.nodeType = NodeTypeInterface.ALTEON;
			newNode.nodeSubType = ni.nodeSubType;
			newNode.console_out = new ConsoleOutputStream(consoleHandler);
			newNode.promptAnswers = controller != null ? controller.promptAnswers : null;
			newNode.updateNodeName = updateNodeNames;

			checkForProxyComplete(newNode);
		}
		countGroup();
		return newNode;
	}

	/** Send a single character to all active nodes.
	 */
	public void sendToAllActive(char sendChar){
		Node node = firstNode;
		while (node != null) {
			if ((node.loggedIn) && (node.selected)) {
				synchronized(node) {
					node.notify();
					node.send (sendChar);
				}
			}
			node = node.nextNode;
		}
	}

	/** Sends a command to all the logged in nodes.
	 * @param command The string to send to each node
	 */
	public void sendToAllActive(String command) {
		Node node = firstNode;

		while (node != null) {
			if ((node.loggedIn) && ((node.selected) || (node.isFullscreen()))) {
				synchronized(node){
					node.notify();
					node.send(command);

					// log sent command from the command line
					try {
						node.nodeInfo.book.nodeLogger.commandSent(node,command);
					}catch(Exception e) {
					}

				}
			}
			node = node.nextNode;
		}
	}

	/** Sends a command to the logged in node specified.
	 * @param command The string to send to the node
	 */
	public void sendToActiveNode(int nodeNumber, String command) {
		gotoFirstNode();
		getNextActiveNode();
		int thisNodeNumber = 0;
		while ((thisNodeNumber != nodeNumber) && (currentNode != null)) {
			getNextActiveNode();
			if (currentNode != null)
				thisNodeNumber++;
		}
		if ((thisNodeNumber == nodeNumber) && (currentNode != null))
			currentNode.send(command);
	}

	/** Sends the password for the the logged in node. */
	public void sendPasswordToAllActive() {
		Node node = firstNode;

		while (node != null) {
			if ((node.loggedIn) && ((node.selected) || (node.isFullscreen()))) {
				hideString(node.password);
				node.send(node.password);
			}
			node = node.nextNode;
		}
	}

	/** Checks all the selected special control nodes to see if a command in one
	 * 	of their special control keys was pressed. <br><br>
	 *
	 * 	If so, the controller is queried for whether or not a prompt is in
	 * 	progress.  If a prompt is in progress, the character (control character)
	 * 	is issued as a command.  If a prompt is not in progress, the control
	 * 	character is sent to the currently selected nodes. <br><br>
	 *
	 * 	Returns true or false depending on whether one of the
	 * 	special control keys was detected.
	 */
	public boolean processSpecialControlCharacters (char ch) {
		Node [] nodes = getSelectedNodes();
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof KeyInterceptor) {
				char [] specialControlKeys = ((KeyInterceptor) nodes[i]).getSpecialControlKeys();
				for (int j = 0; j < specialControlKeys.length; j++) {
					if (specialControlKeys[j] == ch) {
						if (controller != null) {
							if (controller.cli.isPrompting())
								controller.issueCommand (ch);
							else if (!controller.cli.isPrompting())
								sendToAllActive (ch);
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Returns true if the given string is found on all of the nodes before
	 * 	the timer expires.
	 */
	public boolean waitforFromAllActive (String text, int seconds) throws NodeFailedException {
		Node node = firstNode;
		boolean found = true;

		errorString = "";

		while (node != null) {
			if ((node.loggedIn) && ((node.selected) || (node.isFullscreen())))
				if (!node.waitfor (text, seconds)) found = false;
			node = node.nextNode;
		}
		return found;
	}

	/** Returns true if the given strings are found (any of them) on all of
	 * 	the nodes before the timer expires.
	 */
	public boolean waitforFromAllActive (String[] texts, int seconds) throws NodeFailedException {
		Node node = firstNode;
		boolean found = true;

		errorString = "";

		while (node != null) {
			if ((node.loggedIn) && ((node.selected) || (node.isFullscreen())))
				if (!node.waitfor (texts, seconds)) found = false;
			node = node.nextNode;
		}
		return found;
	}

	/** Obtains subcomponents at the given depth for the current display
	 *  command of each active node.
	 */
	public void getTableSubcomponents (Vector sub, int depth) throws NodeFailedException {
		Node node = firstNode;

		while (node != null) {
			if ((node.loggedIn) && ((node.selected) || (node.isFullscreen()))) {
				try {
					String verb = node.currentCommand.trim().substring(0, node.currentCommand.indexOf(' '));
					if (Utils.significantMatch(verb,"display",1)) {
						String comp = node.currentCommand.substring (verb.length());	// Includes entire null subcomponents
						comp = Utils.stripNotab(comp);

						// Cut the component off at the requested depth

						int thisdepth = -1;
						for (int i = 1; i < comp.length(); i++) {					// Start at the first component
							if ((comp.charAt(i-1) == ' ') && (comp.charAt(i) != ' ') && (comp.charAt(i) != '-'))
								thisdepth++;
							else if (comp.charAt(i) == '-')
								thisdepth = -1;
							if (thisdepth == depth)
								comp = comp.substring(0, i);
						}
						getTableSubcomponents(sub, comp, depth);
					}
				} catch (IndexOutOfBoundsException exc2) {
				} catch (NullPointerException exc3) {
				}
			}
			node = node.nextNode;
		}
	}

	/**
	 * Collects the subcomponents of the given component from the active nodes.
	 * @param sub The vector the subcomponents are added to.
	 * @param comp Component for which we are attempting to retrieve subcomponents
	 * @param depth The depth of the component we're passed; -1 to determine
	 *				it from the component automatically.
	 */

	public void getTableSubcomponents (Vector sub, String comp, int depth) throws NodeFailedException {
		if (comp.length() == 0) return;
		if (comp.endsWith("*")) return;		// Cannot expand subcomponents beyond _
		setLogfilesEnabled(false);

		String line;
		Node node = firstNode;
		Hashtable lastResponses = new Hashtable();


		// Provide a new lastResponse for the nodes...

		if (depth == -1)
			depth = DisplayTableModel.getComponentDepth(comp);

		node = firstNode;
		while (node != null) {
			if (node.lastResponse != null) {
				lastResponses.put (node.name, node.lastResponse);
				node.lastResponse = new MutableString();
			}
			if ((node.loggedIn) && ((node.selected) || (node.isFullscreen())))
				node.send (""+comp);
			node = node.nextNode;
		}

		node = firstNode;
		while (node != null) {
			if ((node.loggedIn) && ((node.selected) || (node.isFullscreen()))) {
				boolean error = false;
				while ((line = node.readResponseLine(7)) != null) {
					try {
						if (line.startsWith("") || line.startsWith("command failed") || line.startsWith("Invalid")) continue;
						else if (line.startsWith(" ")) {
							error = true;
						} else {
							int thisdepth = 0;
							for (int i = 0; i < line.length(); i++)
								if (line.charAt(i) == ' ') thisdepth++;
							if ((thisdepth >= depth) && (!error)) {
								comp = (line.trim().substring(line.lastIndexOf(' ')+1));	// Gets rid of the /ec/vcu/1/5, etc...
								if (!sub.contains(comp) && !comp.equals("*"))
									sub.add(comp);
							}
						}
					} catch (StringIndexOutOfBoundsException exc) {
					}
				}
			}
			node = node.nextNode;
		}
		node = firstNode;
		while (node != null) {
			node.lastResponse = (MutableString) lastResponses.get (node.name);
			node = node.nextNode;
		}

		setLogfilesEnabled(true);
	}

	/** Sends the given string to the current node without a newline. */
	public void sendToActiveNode (String text, boolean newline) {

		if (currentNode != null) {
			boolean saved = currentNode.sendWithNewline;
			currentNode.sendWithNewline = false;

			currentNode.send(text);
			currentNode.sendWithNewline = saved;
		}

	}
	
	/** Send a single character to current active node
	 */
	public void sendToActiveNode(char ch){
		if(currentNode != null)
			currentNode.send(ch);
	}

	/** Send a single character to the current node, or the first selected node
	 */
	public void sendToActiveNode2(char ch){
		if(getCurrentNode() != null)
			getCurrentNode().send(ch);
	}

	/** Send a string without a newline to all the selected fullscreen nodes.
	 */

	public void sendToActiveFullscreenNodes (String text) {
		Node checkNode = firstNode;
		while (checkNode != null) {
			if (checkNode.isFullscreen() && checkNode.selected) {
				checkNode.sendWithNewline = false;
				checkNode.send(text);
				checkNode.sendWithNewline = true;
			}
			checkNode = checkNode.nextNode;
		}
	}

	/** Send a break to all the selected nodes.
	 */
	public void sendBreakToActiveNodes () {
		Node checkNode = firstNode;
		while (checkNode != null) {
			if (checkNode.selected) {
				try {
					checkNode.sendBreak();
				} catch (java.io.IOException exc) {
					exc.printStackTrace();
				}
			}
			checkNode = checkNode.nextNode;
		}
	}

	/** Send a character to all the currently selected nodes if they are in fullscreen mode. */
	public void sendToActiveFullscreenNodes(char ch) {
		Node checkNode = firstNode;
		while (checkNode != null) {
			if (checkNode.isFullscreen() && checkNode.selected)
				checkNode.send(ch);
			checkNode = checkNode.nextNode;
		}
	}

	/** Log out from all selected fullscreen nodes.
	 */
	public void logoutFromSelectedFullscreens () {
		Node checkNode = firstNode;
		while (checkNode != null) {
			if (checkNode.isFullscreen() && checkNode.selected) {
				logoutFrom (checkNode);
			}
			checkNode = checkNode.nextNode;
		}
	}

	/** Logs out from unselected nodes that have been inactive for more
	 *  than 10 commands or that log out on deselection.
	 */
	public void logoutFromInactiveNodes () {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (!searchNode.selected) {
				searchNode.inactiveCommandCount ++;

				if (searchNode.inactiveCommandCount > 10 ||
					searchNode.logoutOnDeselect())
					logoutFrom(searchNode);
			} else {
				searchNode.inactiveCommandCount = 0;
			}
			searchNode = searchNode.nextNode;
		}
	}

	/** Logs out and then back in to all of the currently active nodes.
	 */
	public void reloginToActiveNodes (String newUser, String newPassword) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected) {
				logout (searchNode);
				// logout() hung up, which drops the node's console and log streams
				searchNode.console_out = new ConsoleOutputStream(consoleHandler);
				searchNode.setHiddenStrings (hiddenStrings);
				searchNode.logfile = new garrovo.log.LogStream[] { new garrovo.log.LogStream(), new garrovo.log.LogStream() };
				searchNode.username = newUser;
				searchNode.password = newPassword;
				searchNode.loggedIn = false;
				searchNode.loggingIn = true;
				searchNode.loginFailure = false;
				searchNode.called = false;
				if (searchNode.nodeType == NodeTypeInterface.PASSPORT)
					((Passport) searchNode).proxyPasswordSent = false;
			}
			searchNode = searchNode.nextNode;
		}
		loginToAll();
		countGroup();
	}

	/** Returns true if this node is currently connected. */
	public boolean isConnected(String node) {
		Node searchNode = firstNode;
		boolean found = false;

		if (node.indexOf (':') != -1)
			node = node.substring (node.indexOf(':') + 1);

		while ((searchNode != null) && (!found)) {
			if (((searchNode.name != null) && (searchNode.name.equalsIgnoreCase (node))) ||
			    ((searchNode.address != null) && (searchNode.address.equalsIgnoreCase (node))) ||
			    ((searchNode.alternateNodeName != null) && (searchNode.alternateNodeName.equalsIgnoreCase(node)))) {
				if (searchNode.loggedIn) found = true;
			}
			searchNode = searchNode.nextNode;
		}
		return found;
	}

	/** Returns true if this node is currently connected. */
	public boolean isConnected(NodeInfo node) {
		Node searchNode = firstNode;
		boolean found = false;

		while ((searchNode != null) && (!found)) {
			if (((searchNode.name != null) && (searchNode.name.compareToIgnoreCase (node.name) == 0)) ||
			    ((searchNode.address != null) && (searchNode.address.compareToIgnoreCase (node.address) == 0)) ||

			    // Compare with alternate node name

			    ((searchNode.alternateNodeName != null) && (searchNode.alternateNodeName.equalsIgnoreCase(node.name)))) {
				if (searchNode.loggedIn) {
					if ((node.proxy != null) && (node.proxy.method == Proxy.PROXY_COMPLETE))
						found = false;
					else
						found = true;
				}
			}
			searchNode = searchNode.nextNode;
		}
		return found;
	}

	/** Returns the proper prompt character to use as the end-of-message for
	 * 	all of the nodes.  If the prompt character is not the same for all
	 * 	selected nodes, return '>'.
	 */
	public char getPromptChar() {
		char promptChar = '>';
		Node searchNode = firstNode;
		boolean identical = true;

		while ((searchNode != null) && (identical)) {
			if (searchNode.selected) {
				if (searchNode == firstNode)
					promptChar = searchNode.getPromptChar();
				else if (searchNode.getPromptChar() != promptChar) {
					identical = false;
					break;
				}
			}
			searchNode = searchNode.nextNode;
		}
		if (!identical) promptChar = '>';
		return promptChar;
	}

	/** Returns true if this command should cause a logout for any
	 * 	of the selected nodes.
	 */
	public boolean isLogoutCommand (String command) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected) {
				if (searchNode.isLogoutCommand (command))
					return true;
			}
			searchNode = searchNode.nextNode;
		}
		return false;
	}

	/** Returns whether the last command on the named node was successful.
	 */
	public boolean wasLastCommandOk(String node) {
		Node searchNode = firstNode;

		while (searchNode != null) {
			if (searchNode.name.compareToIgnoreCase (node) == 0) {
				return searchNode.lastCommandOk;
			}
			searchNode = searchNode.nextNode;
		}
		return false;
	}

	/** Returns the number of selected nodes whose last command was ok. */

	public int getLastOkCount() {
		Node searchNode = firstNode;
		int count = 0;

		while (searchNode != null) {
			if ((searchNode.selected) && (searchNode.lastCommandOk))
				 count++;
			searchNode = searchNode.nextNode;
		}
		return count;
	}

	/** Returns the number of selected nodes whose last command failed. */

	public int getLastFailedCount() {
		Node searchNode = firstNode;
		int count = 0;

		while (searchNode != null) {
			if ((searchNode.selected) && (searchNode.lastCommandFailed))
				 count++;
			searchNode = searchNode.nextNode;
		}
		return count;
	}

	/** Gets whether the last command for the current node failed or not.  */

	public boolean getLastCommandFailed() {
		if (currentNode == null) return true;
		return currentNode.lastCommandFailed;
	}

	/** Gets whether the current node is unresponsive. */
	public boolean isCurrentNodeUnresponsive() {
		try {
			return currentNode.unresponsive;
		} catch (NullPointerException exc2) {
			return false;
		}
	}

	/** Checks for and hangs up unresponsive nodes. */
	public void hangupUnresponsiveNodes() {
		Node searchNode = firstNode;

		while (searchNode != null) {
			if (searchNode.unresponsive) {
				hangupFrom (searchNode);
			}
			searchNode = searchNode.nextNode;
		}
	}

	/** Returns true if all the nodes are connected.  The nodes are
	 * 	identified by a space-separated list of nodenames.
	 */
	public boolean areAllConnected (String nodes) {
		StringTokenizer nodeTokens = new StringTokenizer(nodes);
		while (nodeTokens.hasMoreTokens()) {
			String nodename = nodeTokens.nextToken();
			if (!isConnected(nodename)) return false;
		}
		return true;
	}

	/** Returns the next response line, with a CR appended if the current
	 * 	node requires it.
	 */
	public String getPrintableResponseLine(int timeout) throws NodeFailedException {
		try {
			String s = getResponseLine(timeout);
			if ((s != null) && (currentNode.shouldInsertCR()) && (!currentNode.artificialNewline))
				s += "\r";
			return s;
		} catch (NullPointerException exc) {
			return null;
		}
	}

	/** Convenience method for getPrintableResponseLine(-1).
	 */
	public String getPrintableResponseLine() throws NodeFailedException {
		return getPrintableResponseLine(-1);
	}

	/** Returns the next response line from the current node.  The timeout
		value determines how long we wait to receive characters from the node. */
	public String getResponseLine(int responseTimeout) throws NodeFailedException {
		String returnValue = null;

		try {
			if (currentNode != null) {
				try {
					returnValue = currentNode.readResponseLine(responseTimeout);
					// Answer an intermediate prompt, echoing the answer unless it is a password
					if (currentNode.receivedIntermediatePrompt()) {
						if (intermediatePromptHandler != null) {
							String promptResponse = intermediatePromptHandler.getUserResponse(currentNode.intermediatePrompt);
							if (currentNode.intermediatePrompt.indexOf("assword") == -1) {
								returnValue += promptResponse;
								returnValue += '\n';
							}
							currentNode.send(promptResponse);
						} else
							currentNode.hangupWithException("No intermediate prompt handler defined.");
					}
					// Alarms will have been logged, but not captured into the returnValue.
					// Handle that possibility here...
					while ((currentNode != null) && (currentNode.interruptionType == Node.intAlarm)) {
						alarmHandler.alarmReceived (currentNode, currentNode.alarmSeverity, currentNode.interruptionBuffer.toString());
						clearInterruption();
						returnValue = getResponseLine(responseTimeout);
					}
				} catch (NodeFailedException exc) {
					if ((currentNode != null) &&
							(currentNode.interruptionType == Node.intAlarm) &&
							(currentNode.interruptionBuffer.length() > 0)) {
						alarmHandler.alarmReceived (currentNode, currentNode.alarmSeverity, currentNode.interruptionBuffer.toString());
					}

					logoutFrom(currentNode);
					throw exc;
				}
			}
		} catch (NullPointerException exc) {
		}

		return returnValue;
	}

	/** Gets the last response for the active node. */
	public String getLastResponse() {
		try {
			return currentNode.lastResponse.toString();
		} catch (NullPointerException exc) {
			return "";
		}
	}

	/** Gets the last response for the node specified by the given node name. */
	public String getLastResponseFrom(String nodename) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.name.compareToIgnoreCase (nodename) == 0) {
				return searchNode.lastResponse.toString();
			}
			searchNode = searchNode.nextNode;
		}
		return null;
	}

	/** Gets all the last responses from all the nodes. */
	public String getLastResponseFromAll() {
		Node searchNode = firstNode;
		StringBuffer buffer = new StringBuffer();

		while (searchNode != null) {
			buffer.append(searchNode.lastResponse.toString());
			searchNode = searchNode.nextNode;
		}
		return buffer.toString();
	}

	/** Finds whether the passed in string is within all the nodes' most
	 *  recent responses */
	public boolean findString (String text) {
		Node searchNode = firstNode;

		if (searchNode == null)
			return false;
		while (searchNode != null) {
			if (searchNode.lastResponse.indexOf (text) == -1)
				return false;
			searchNode = searchNode.nextNode;
		}
		return true;
	}


	/** Cancels all pending command interruption requests for all of
	 * 	the nodes.
	 */
	public void cancelCommandInterruptionRequest() {
		Node searchNode = firstNode;
		while (searchNode != null) {
			searchNode.cancelCommandInterruptionRequest();
			searchNode = searchNode.nextNode;
		}
	}

	/** Requests a command interruption for all nodes.
	 */
	public void requestCommandInterruption () {
		Node searchNode = firstNode;
		while (searchNode != null) {
			searchNode.requestCommandInterruption();
			searchNode = searchNode.nextNode;
		}
	}

	/** Returns the parsed IP route output for all the currently selected nodes. */
	public String showIpRoute(String vr, InetAddress routeAddress) {
		String returnString = "";
		Node searchNode = firstNode;
		sendToAllActive ("" + vr + "");
		while (searchNode != null) {
			if (searchNode.selected) {
				if (numberSelected > 1) {
					returnString += "" + searchNode.name + ":" + "" + "\r\n";
				}
				returnString += searchNode.parseIpRoute(vr, routeAddress);
			}
			searchNode = searchNode.nextNode;
		}
		return returnString;
	}

	/** Looks for an INDUCED interruption only, and not a parse error while scanning the response. */
	public boolean checkForInterruption() {
		boolean interruptionDetected = false;
		try {
			if (currentNode != null) {
				if ((interruptionDetected = currentNode.checkForInterruption()) == false)
					return interruptionDetected;

				if (currentNode != null) {
					if (currentNode.interruptionType == Node.intAlarm) {
						alarmHandler.alarmReceived (currentNode, currentNode.alarmSeverity, currentNode.interruptionBuffer.toString());
						clearInterruption();
					} else {
						interruptionType = currentNode.interruptionType;
						interruptionBuffer = currentNode.interruptionBuffer;
						alarmSeverity = currentNode.alarmSeverity;
					}
				} else
					interruptionDetected = false;
			} else
				interruptionDetected = false;
		} catch (NodeFailedException exc) {
			try {
				if ((currentNode.interruptionBuffer != null) && (currentNode.interruptionBuffer.trim().length() > 0)) {
					interruptionType = Node.intMessage;
					interruptionBuffer = currentNode.interruptionBuffer;
					logoutFrom(currentNode);
					interruptionDetected = true;
				} else {
					logoutFrom(currentNode);
					interruptionDetected = false;
				}
			} catch (NullPointerException exc2) {
				interruptionDetected = false;
			}
		} catch (NullPointerException exc3) {
			interruptionDetected = false;
		}
		return interruptionDetected;
	}

	/** Clears the currentNode's interruption state. */
	public void clearInterruption() {
		clearInterruption(currentNode);
	}

	/** Clears the specified node's interruption state. */
	public void clearInterruption (Node clearingNode) {
		interruptionType = Node.intNone;
		interruptionBuffer = null;
		clearingNode.interruptionType = Node.intNone;
		clearingNode.interruptionBuffer = null;
	}

	/** Clears the interruption state of all the nodes. */
	public void clearAllInterruptions() {
		Node searchNode = firstNode;
		while (searchNode != null) {
			clearInterruption(searchNode);
			searchNode = searchNode.nextNode;
		}
	}

	/** Resets the intermediate-prompt handling for all nodes in the group. */
	public void clearPromptAnswers () {
		Node searchNode = firstNode;
		while (searchNode != null) {
			searchNode.promptAnswerIndex = 0;
			searchNode = searchNode.nextNode;
		}
	}

	/** Clears any special prompt string. */
	public void clearSpecialPrompt() {
		setSpecialPrompt(null);
	}

	/** Sets a special prompt for the selected nodes; an empty string clears it.
	 */
	public void setSpecialPrompt (String text) {
		Node searchNode = firstNode;
		if ((text != null) && (text.length() == 0)) text = null;
		while (searchNode != null) {
			if (searchNode.selected)
				searchNode.specialPromptString = text;
			searchNode = searchNode.nextNode;
		}
	}

	/** Sets the stopImmediately flag for all selected nodes. */
	public void setStopImmediately() {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected)
				searchNode.stopImmediately = true;
			searchNode = searchNode.nextNode;
		}
	}


	/** Set the window size for all the nodes */
	public void setWindowSize( int rows, int cols){
		Node searchNode = firstNode;
		while (searchNode != null) {
			try{
				searchNode.setWindowSize(rows,cols);
			}catch(java.io.IOException e){}
			searchNode = searchNode.nextNode;
		}

	}

	/** Fails the batch job for the selected nodes whose last response contains
	 * 	the given string (or, if inverse, does not contain it), deselecting them.
	 * 	Returns a comma-separated list of the failed node names.
	 */

	public String failBatchJobForNodesOn (String text, boolean inverse) {
		Node searchNode = firstNode;
		String failedForNodes = "";

		if ((text != null) && (text.length() == 0)) text = null;
		while (searchNode != null) {
			if (searchNode.selected)
				if (((!inverse) && (searchNode.lastResponse.indexOf(text) != -1)) ||
									((inverse) && (searchNode.lastResponse.indexOf(text) == -1))) {
					if (failedForNodes.length() > 0) failedForNodes += ", ";
					failedForNodes += searchNode.name;
					searchNode.failedBatchJob = true;
					searchNode.selected = false;
				}
			searchNode = searchNode.nextNode;
		}
		return failedForNodes;
	}

	/** Causes all the currently selected nodes to fail, giving them
	 * 	all the 'batch job failed' flag.
	 */
	public void failBatchJobForAllSelected() {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected)
				searchNode.failedBatchJob = true;
			searchNode = searchNode.nextNode;
		}
	}

	/** Locates the Node object corresponding to the nodename in the parameter. */
	public Node findNode(String name) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if ((name.compareToIgnoreCase (searchNode.name) == 0) ||
				(name.equalsIgnoreCase (searchNode.alternateNodeName)) ||
				(name.compareToIgnoreCase (searchNode.address) == 0))
				return searchNode;
			searchNode = searchNode.nextNode;
		}
		return null;
	}

	/** Locates the logged-in Node object matching the name or address
	 *  in the parameter. */
	public Node findNode(NodeInfo node) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (((searchNode.name.equalsIgnoreCase (node.name))
			  || (searchNode.address.equalsIgnoreCase (node.address)))
			  && (searchNode.loggedIn))
				return searchNode;
			searchNode = searchNode.nextNode;
		}
		return null;
	}

	/** Locates the Node object corresponding to the nodename in the
	 *  parameter, preferring 'alternate' names before 'default' names.
	 */
	public Node findNodeByAddressBookName(String name) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (name.equalsIgnoreCase(searchNode.alternateNodeName))
				return searchNode;
			searchNode = searchNode.nextNode;
		}
		searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.name.equalsIgnoreCase(name))
				return searchNode;
			searchNode = searchNode.nextNode;
		}
		return null;
	}

	/** Selects each of the given nodenames. */
	public void selectNodes (String nodelist[]) {
		for (int i = 0; i < nodelist.length; i++)
			selectNode (nodelist[i]);
	}

	/** Selects the logged-in node matching the given node's name or address.
	 */

	public boolean selectNode (NodeInfo node) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (((searchNode.name.compareToIgnoreCase (node.name) == 0)
			  || (searchNode.address.compareToIgnoreCase (node.address) == 0))
			  && (searchNode.loggedIn))
				return selectNode (searchNode.name);
			searchNode = searchNode.nextNode;
		}
		return false;
	}

	/** Selects a node for the list with the given name.
	 *  The selected node is moved to the end of the list, so the
	 *  order of the nodes follows their selection order.
	 */
	public boolean selectNode(String name) {
		boolean returnValue = false;
		Node searchNode = firstNode,
			 foundNode = null,
			 nextNode, lastNode = null;
		numberSelected = 0;

		while (searchNode != null) {
			nextNode = searchNode.nextNode;
			try {
				if ((name.compareToIgnoreCase (searchNode.name) == 0)
						|| (name.equalsIgnoreCase (searchNode.alternateNodeName))
						|| (name.compareToIgnoreCase (searchNode.address) == 0)) {
					searchNode.selected = true;
					foundNode = searchNode;

					returnValue = true;

					// Handle the sort function.

					if (searchNode.previousNode != null) {
						searchNode.previousNode.nextNode = searchNode.nextNode;
						if (searchNode.nextNode != null)
							searchNode.nextNode.previousNode = searchNode.previousNode;
						searchNode.nextNode = null;
					} else if (searchNode.nextNode != null) {
						firstNode = searchNode.nextNode;
						firstNode.previousNode = null;
					}
				}
			} catch (NullPointerException exc) {
			}

			if ((foundNode != null) && (!foundNode.loggedIn)) {
				removeNotLoggedIn();
				foundNode = null;
				returnValue = false;
			}

			if (searchNode.selected) numberSelected++;
			if (searchNode != foundNode)
				lastNode = searchNode;
			searchNode = nextNode;
		}
		if ((foundNode != null) && (lastNode != null) && (lastNode != foundNode)) {
			lastNode.nextNode = foundNode;
			foundNode.previousNode = lastNode;
			foundNode.nextNode = null;
		}
		return (returnValue);
	}

	/** Deselects a node in the list. */
	public void deselect (String name) {
		Node searchNode = firstNode;
		boolean done = false;
		while ((!done) && (searchNode != null)) {
			if ((name.compareToIgnoreCase(searchNode.address) == 0) ||
				(name.compareToIgnoreCase(searchNode.name) == 0)) {
				searchNode.selected = false;
				done = true;
			}
			searchNode = searchNode.nextNode;
		}
	}

	/** Deselects all selected nodes after the given (0-based) selected index. */
	public void deselectAllAfter (int index) {
		Node searchNode = firstNode;
		int foundNodes = -1;
		while (searchNode != null) {
			if (searchNode.selected)
				if (++foundNodes > index) searchNode.selected = false;
			searchNode = searchNode.nextNode;
		}
		countGroup();
	}

	/** Deselects all nodes in the selection list. */
	public void deselectAll() {
		Node deselectingNode = firstNode;
		while (deselectingNode != null) {
			deselectingNode.selected = false;
			deselectingNode = deselectingNode.nextNode;
		}
		numberSelected = 0;
	}

	/** Determines if the named node is currently selected. */
	public boolean isSelected(String node) {
		Node searchNode = firstNode;
		boolean found = false;
		while ((searchNode != null) && (!found)) {
			if ((searchNode.name.compareToIgnoreCase (node) == 0) && (searchNode.selected))
				found = true;
			searchNode = searchNode.nextNode;
		}
		return found;
	}

	/** Saves the current selection.
	 */
	public void saveSelection() {
		savedSelection = getSelectedNodeList();
	}

	/** Recalls the last saved selection.
	*/
	public void recallSelection() {
		if (savedSelection != null)
			for (int i = 0; i < savedSelection.length; i++)
				selectNode (savedSelection[i]);
	}

	/** Returns the names of the currently selected nodes in a single string. */
	public String getSelectedNodeString() {
		return getSelectedNodeString(false);
	}

	/** Returns the original names of the currently selected nodes in a single string.
	 * @param includeAlternate currently unused
	 */
	public String getSelectedNodeString(boolean includeAlternate) {
		Node searchNode = firstNode;
		String returnValue = "";
		while (searchNode != null) {
			if (searchNode.selected)
				returnValue += (searchNode.getOriginalNodeName() + " ");
			searchNode = searchNode.nextNode;
		}
		return returnValue.trim();
	}

	/** Returns the names of all connected nodes in a sorted array.
	 */
	public String [] getAllConnectedNodeNames() {
		Vector names = new Vector();
		Node searchNode = firstNode;
		while (searchNode != null) {
			names.add(searchNode.name);
			searchNode = searchNode.nextNode;
		}
		Collections.sort(names);
		return (String[]) names.toArray(new String[]{});
	}

	/** Returns all connected node objects in list order.
	 */
	public Node [] getAllConnectedNodes() {
		Vector nodes = new Vector();
		Node searchNode = firstNode;
		while (searchNode != null) {
			nodes.add(searchNode);
			searchNode = searchNode.nextNode;
		}
		return (Node[]) nodes.toArray(new Node[]{});
	}

	/** Returns an array of the names of all the selected nodes.
	 */
	public String[] getSelectedNodeList() {
		String [] nodeList = new String[numberSelected];
		Node searchNode = firstNode;
		int nodesAdded = 0;
		while (searchNode != null) {
			if (searchNode.selected) {
				if (searchNode.alternateNodeName == null)
					nodeList[nodesAdded] = searchNode.name;
				else
					nodeList[nodesAdded] = searchNode.alternateNodeName;
				nodesAdded ++;
			}
			searchNode = searchNode.nextNode;
		}
		return nodeList;
	}

	/** Returns a string array of the nodes that have been called but are
	 * 	not logged in.
	 */
	public String[] getCalledNodeList() {
		Vector nodeList = new Vector();
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.called && !searchNode.loggedIn) {
				if (searchNode.alternateNodeName == null)
					nodeList.add (searchNode.name);
				else
					nodeList.add (searchNode.alternateNodeName);
			}
			searchNode = searchNode.nextNode;
		}
		return (String []) nodeList.toArray(new String[nodeList.size()]);
	}

	/** Returns an array of the actual nodes that are currently selected.
	 */
	public Node[] getSelectedNodes() {
		Node[] nodes = new Node[numberSelected];
		Node searchNode = firstNode;
		int nodesAdded = 0;
		while (searchNode != null) {
			if (searchNode.selected) {
				if (searchNode.alternateNodeName == null)
					nodes[nodesAdded] = searchNode;
				else
					nodes[nodesAdded] = searchNode;
				nodesAdded ++;
			}
			searchNode = searchNode.nextNode;
		}
		return nodes;
	}

	/** Returns the session object for this process, which contains the list of
	 * 	all of the nodes currently selected.
	 */
	public SessionInfo getSessionInfo() {
		SessionInfo sessionInfo = new SessionInfo();

		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected) {
				NodeInfo ni = searchNode.getNodeInfo();

				if (searchNode.alternateNodeName != null)
					ni.name = searchNode.alternateNodeName;
				if (ni.addressServerName != null)
					ni.name = ni.addressServerName + ":" + ni.name;
				sessionInfo.add(ni);
			}
			searchNode = searchNode.nextNode;
		}

		return sessionInfo;
	}

	/** Returns the first selected node in the list. */
	public Node getFirstSelectedNode() {
		if (numberSelected > 0) {
			Node searchNode = firstNode;
			while (searchNode != null) {
				if (searchNode.selected)
					return searchNode;
				searchNode = searchNode.nextNode;
			}
		}
		return null;
	}

	/** Returns the first selected node of the given type in the list. */
	public Node getFirstSelectedNode(int type) {
		if (numberSelected > 0) {
			Node searchNode = firstNode;
			while (searchNode != null) {
				if (searchNode.selected && searchNode.nodeType == type)
					return searchNode;
				searchNode = searchNode.nextNode;
			}
		}
		return null;
	}

	/** Returns total number of connected nodes */
	public int getNodeCount() {
		int nodecount = 0;
		Node searchNode = firstNode;
		while (searchNode != null) {
			nodecount += 1;
			searchNode = searchNode.nextNode;
		}
		return nodecount;
	}

	/** Counts the selected nodes, updating numberSelected. */
	public int getSelectedNodeCount() {
		int newcount = 0;
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected)
				newcount += 1;
			searchNode = searchNode.nextNode;
		}
		numberSelected = newcount;
		return numberSelected;
	}

	/** Resets the node iteration to start before the first node. */
	public void gotoFirstNode() {
		currentNode = null;
		reachedEndOfNodes = false;
	}

	/** Goes from one node to the next */
	public boolean getNextNode() {
		boolean returnValue = false;
		if (reachedEndOfNodes) return false;
		if (currentNode == null)
			currentNode = firstNode;
		else
			currentNode = (currentNode.nextNode);
		if (currentNode != null) {
			nodeName = currentNode.name;
			alternateNodeName = currentNode.alternateNodeName;
			selected = currentNode.selected;
			infoString = currentNode.infoString;
			treeIdentifier = currentNode.getTreeIdentifier();
			returnValue = true;
		}
		return returnValue;
	}

	/** Keeps going from one node to the next until a logged in and fullscreen (or selected) is reached */
	public boolean getNextActiveNode() {
		boolean returnValue = false;
		if (reachedEndOfNodes) return false;
		getNextNode();
		while ((currentNode != null) && (!currentNode.loggedIn || (!currentNode.selected && !currentNode.isFullscreen()))) {
			getNextNode();
		}
		if (currentNode != null)
			returnValue = true;
		return returnValue;
	}

	/** Returns whether or not any of the logged in nodes have a
	 * 	fullscreen display or not
	 */
	public boolean hasFullscreenNodes() {
		Node checkNode = firstNode;
		while (checkNode != null) {
			if (checkNode.isFullscreen() && checkNode.loggedIn)
				return true;
			checkNode = checkNode.nextNode;
		}
		return false;
	}

	/** Returns the first fullscreen node, if any, that is currently selected. */
	public Node getFirstActiveFullscreenNode() {
		Node checkNode = firstNode;
		while (checkNode != null) {
			if (checkNode.isFullscreen() && checkNode.selected) return checkNode;
			checkNode = checkNode.nextNode;
		}
		return checkNode;
	}

	/** Looks for the next logged in fullscreen node */
	public Node getNextFullscreenNode() {
		if (reachedEndOfNodes) return null;
		getNextNode();
		while ((currentNode != null) && (!currentNode.loggedIn || !currentNode.isFullscreen())) {
			getNextNode();
		}
		return currentNode;
	}

	/** Returns the fullscreen node after the one referenced */
	public Node getFullscreenNodeAfter(Node n) {
		if (n == null) n = firstNode;
		else n = n.nextNode;
		while (n != null) {
			if (n.loggedIn && n.isFullscreen())
				return n;
			n = n.nextNode;
		}
		return n;
	}

	/** Returns the fullscreen node after the one referenced.  Skips over
	 *  unselected nodes. */
	public Node getSelectedFullscreenNodeAfter(Node n) {
		n = getFullscreenNodeAfter(n);
		while (n != null) {
			if (n.selected)
				return n;
			n = getFullscreenNodeAfter(n);
		}
		return n;
	}

	/** Sets whether or not the Nth fullscreen node (0-based) should
	 * 	be selected as a member of the currently active group.
	 */
	public void setFullscreenSelected(int index, boolean b) {
		Node checkNode = firstNode;
		int i = 0;
		while (checkNode != null) {
			if (checkNode.loggedIn && checkNode.isFullscreen()) {
				if (i == index) {
					checkNode.selected = b;
					return;
				}
				i++;
			}
			checkNode = checkNode.nextNode;
		}
	}

	/** Returns the number of nodes that are in this group that are
	* currently selected. */
	public int countGroup() {
		Node searchNode = firstNode;
		numberSelected = 0;
		nodesInGroup = 0;
		numberFullscreen = 0;
		while (searchNode != null) {
			if (searchNode.selected) numberSelected++;
			if (searchNode.isFullscreen()) numberFullscreen++;
			nodesInGroup++;
			searchNode = searchNode.nextNode;
		}
		selectedNodeType = getSelectedNodeType();	// Update the combination of active node types...
		return numberSelected;
	}

	/** Returns the number of nodes that are logging in */
	public int countLoggingIn() {
		int count = 0;
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.loggingIn)
				count++;
			searchNode = searchNode.nextNode;
		}
		return count;
	}

	/** Removes the given node from the list of current nodes.  This only removes the
	 * 	node.  It does not log out from the node.
	 */
	public void removeNode (Node nodeToRemove) {
		if (nodeToRemove.previousNode == null) {
			firstNode = nodeToRemove.nextNode;
			if (nodeToRemove.nextNode != null)
				nodeToRemove.nextNode.previousNode = null;
		} else {
			nodeToRemove.previousNode.nextNode = nodeToRemove.nextNode;
			if (nodeToRemove.nextNode != null)
				nodeToRemove.nextNode.previousNode = nodeToRemove.previousNode;
		}
	}

	/** Removes all nodes in the group that are not logged in.
	 */
	public void removeNotLoggedIn() {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (!searchNode.loggedIn)
				removeNode (searchNode);
			searchNode = searchNode.nextNode;
		}
		countGroup();
	}

	/** Hangs up from all nodes and clears the list */
	public void hangupFromCurrent() {
		Node searchNode = firstNode;
		while (searchNode != null) {
			searchNode.hangup();
			searchNode = searchNode.nextNode;
		}
		firstNode = null;
		currentNode = null;
		countGroup();
	}

	/** Hangs up from the selected nodes and removes them from the list. */
	public void hangupFromSelected() {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected) {
				searchNode.hangup();
				removeNode(searchNode);
				if (searchNode == currentNode) {
					currentNode = searchNode.previousNode;
					if ((currentNode == null))
						reachedEndOfNodes = true;
				}
			}
			searchNode = searchNode.nextNode;
		}
		countGroup();
	}

	/** Logs out from all nodes and clears the list */
	public void logoutFromAll() {
		Node searchNode = firstNode;
		while (searchNode != null) {
			logout(searchNode);
			searchNode = searchNode.nextNode;

		}
		firstNode = null;
		currentNode = null;
		countGroup();
	}

	/** Logs out from all of the currently selected nodes.  */
	public void logoutFromSelected() {
		Node searchNode = firstNode;
		if (searchNode == null)
		 currentNode = null;
		while (searchNode != null) {
			Node nextNode = searchNode.nextNode;
			if (searchNode.selected) {
				logout(searchNode);
				if (isProxyCompleteAtEndOfProxyChain(searchNode)) {
					// close all the stream and stop the logging
					for(int i=0;i<searchNode.logfile.length;i++){
						searchNode.conn_helper.removeConnectionListener(searchNode.logfile[i]);
						searchNode.logfile[i].close();
					}
					Node proxyNode = searchNode.morphParent;
					while (proxyNode != getEstablishedProxy()) {
						logout (proxyNode);
						proxyNode = proxyNode.morphParent;
					}
					firstNode = getEstablishedProxy();
					firstNode.selected = true;
					try {
						firstNode.postMorphSetup();
					} catch (NodeFailedException e) {
						e.printStackTrace();
					}
				} else {
					removeNode (searchNode);
					currentNode = null;
				}
			}
			searchNode = nextNode;
		}
		
		set_custom_telnet_escape = false;
		countGroup();
	}

	/** Logs out from the specifed node and removes it from the nodeList */
	public void logoutFrom(Node logoutNode) {
		if (logoutNode != null) {
			// Remove the node
			logout(logoutNode);
			removeNode (logoutNode);

			// Reset to the previous node as the current node
			// if current node is logged out
			if (logoutNode == currentNode) {
				currentNode = logoutNode.previousNode;
				if ((currentNode == null) && (firstNode == null))
					reachedEndOfNodes = true;
			}
		}

		logoutNode = null;

		countGroup();

	}

	/** This is used internally by our logout routines to make sure that the
	 * 	nodelogger is notified of this, too.
	 */
	private void logout (Node node) {
		if (node.loggedIn) {
			try {
				node.nodeInfo.book.nodeLogger.loggedOut(node);
			} catch (Exception exc) {
			}
		}
		try {
			node.logout();
		} catch (Exception exc) {
		}
	}

	/** Hangs up from the specified node, in a harsher sense. */
	public void hangupFrom(Node node) {
		if (node != null) {
			// Remove the node
			node.hangup();
			removeNode (node);

			// Reset to the previous node as the current node
			// if current node is hung up
			if (node == currentNode) {
				currentNode = node.previousNode;
				if ((currentNode == null) && (firstNode == null))
					reachedEndOfNodes = true;
			}
		}
		node = null;
		countGroup();
	}

	/** Hangs up from the current node. */
	public void hangupFromCurrentNode () {
		hangupFrom(currentNode);
	}

	/** Logs out from the current node without checking. */
	public void logoutFromCurrentNode() {
		logoutFrom(currentNode);
	}

	/** Logs out from all nodes with a certain collaboration owner. */
	public void logoutFromCollaborationOwner (String owner) {
		if (owner != null) {
			Node searchNode = firstNode;
			while (searchNode != null) {
				Node nextNode = searchNode.nextNode;
				if ((searchNode.collaborationOwner != null) && (searchNode.collaborationOwner.compareTo (owner) == 0))
					logoutFrom(searchNode);
				searchNode = nextNode;
			}
		}
	}

	/** Logs out from every node for which the given command is a
	 *  logout command.  */
	public void logoutWithCommand (String command) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.isLogoutCommand (command))
				logoutFrom(searchNode);
			searchNode = searchNode.nextNode;
		}
	}

	/** Changes the node password on all selected nodes. */
	public void nodepw (String pw) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			Node nextNode = searchNode.nextNode;
			if (searchNode.selected) {
				try {
					searchNode.nodepw (pw);
				} catch (NodeFailedException exc) {
					responsePrinter.println("Lost contact with " + searchNode.name);
					logoutFrom(searchNode);
				}
			}
			searchNode = nextNode;
		}
	}

	/** Sets the current parser to work on the most recent response. */
	public void resetParser() {
		currentNode.resetParser();
	}

	/** Parses out the next value from buffer containing the getResponseLine()
	 * 	response.  Returns an object containing the value and field that it's
	 * 	part of, if applicable.
	 */
	public ParsedValue parseNextValue() throws TableException {
		try {
			return currentNode.parseNextValue("RESPONSE");
		} catch (NullPointerException exc) {
			return null;
		}
	}

	/** Returns whether the given token is the start of a new component or not. */
	public boolean isStartOfNewComponent(String response) {
		try {
			return currentNode.isStartOfNewComponent(response);
		} catch (NullPointerException e) {
			return false;
		}
	}

	/** Returns the explicit timestamp associated with the previous getResponseLine(). */
	public String getParsedTimestamp() {
		try {
			return currentNode.getParsedTimestamp();
		} catch (NullPointerException e) {
			return null;
		}
	}

	/** Clears the error string. */
	public void clearError() {
		errorString = "";
	}

	/** Returns false if any of the logged in selected nodes indicates
	 *  that the given command cannot be interrupted.
	 */

	public boolean isCommandInterruptable(String command) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.loggedIn && searchNode.selected) {
				if (!searchNode.isCommandInterruptable(command))
					return false;
			}
			searchNode = searchNode.nextNode;
		}
		return true;
	}

	/** Returns the partial command of the first logged in selected node
	 *  that has one.
	 */
	public String getPartialCommand() {
		Node searchNode = firstNode;
		String partial = null;
		while (searchNode != null) {
			if (partial == null && searchNode.loggedIn && searchNode.selected) {
				partial = searchNode.getPartialCommand();
				if (partial != null)
					return partial;
			}
			searchNode = searchNode.nextNode;
		}
		return null;
	}


	/** Checks to see if these nodes are currently in SSH mode.
	 *  Returns false if at least one of them is NOT in SSH mode.
	 */
	public boolean getSSHStatus() {
		Node searchNode = firstNode;
		int nodesChecked = 0;
		if (searchNode == null) return false;
		while (searchNode != null) {
			if (searchNode.loggedIn && searchNode.selected) {
				if (!searchNode.sshMode)
					return false;
				nodesChecked++;
			}
			searchNode = searchNode.nextNode;
		}
		return nodesChecked > 0;
	}

	/** Checks to see if all the selected nodes have a node tree implemented for
	 *  them.  Returns true only if all nodes have a tree.
	 */
	public boolean isNodeTreeSupported() {
		Node searchNode = firstNode;
		if (searchNode == null) return false;
		while (searchNode != null) {
			if (searchNode.loggedIn && searchNode.selected)
				if (!searchNode.isNodeTreeSupported())
					return false;
			searchNode = searchNode.nextNode;
		}
		return true;
	}

	/** Returns the tree command of the first logged in selected node that
	 * 	supports a node tree.
	 */
	public String getTreeCommand (String branch) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.loggedIn && searchNode.selected) {
				if (searchNode.isNodeTreeSupported()) {
					return searchNode.getTreeCommand (branch);
				}
			}
			searchNode = searchNode.nextNode;
		}
		return "";
	}

	/** Returns a flag that indicates whether or not table mode is supported
	 *  by all the logged in selected nodes.
	 */
	public boolean isTableModeSupported() {
		Node searchNode = firstNode;
		boolean allSupported = true;
		while (allSupported && searchNode != null) {
			if (searchNode.loggedIn && searchNode.selected)
				if (!searchNode.isTableModeSupported())
					allSupported = false;
			searchNode = searchNode.nextNode;
		}
		return allSupported;
	}

	/** Returns whether all logged in selected nodes allow a table summary for this command */
	public boolean isTableSummaryAllowed(String command) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.loggedIn && searchNode.selected) {
				if (!searchNode.isTableSummaryAllowed(command))
					return false;
			}
			searchNode = searchNode.nextNode;
		}
		return true;
	}

	/** Returns true if this character is immediate-response for all of the
	 * 	nodes we're connected to.
	 */
	public boolean isImmediateResponseChar (char ch) {
		Node searchNode = firstNode;
		int numberScanned = 0;
		while (searchNode != null) {
			if (searchNode.loggedIn && searchNode.selected) {
				numberScanned++;
				if (!searchNode.isImmediateResponseChar(ch))
					return false;
			}
			searchNode = searchNode.nextNode;
		}
		if (numberScanned == 0)
			return false;
		return true;
	}

	/** Determines if automatic command completion is supported for the
	 * 	first selected node.
	 */
	public boolean isCommandCompletionSupported () {
		if (numberSelected > 0) {
			Node firstSelectedNode = getFirstSelectedNode();
			if (firstSelectedNode != null) return firstSelectedNode.isCommandCompletionSupported();

		}
		return false;
	}

	/** Returns choices in autotext format for the first selected node.
	 */
	public void getAutotextChoices (AutotextPanel autotext, String command) {
		Node firstNode = getFirstSelectedNode();
		if (firstNode != null) {
			setLogfilesEnabled(false);
			firstNode.getAutotextChoices (autotext, command);
			setLogfilesEnabled(true);
		}
	}

	/** Returns an array of subcomponent information for the given command. */
	public Object [] getTreeBranch (String node, String component) {
		Node searchNode = firstNode;
		setLogfilesEnabled(false);
		while (searchNode != null) {
			if (searchNode.name.compareTo (node) == 0) {
				Object [] branch = searchNode.getTreeBranch (component);
				setLogfilesEnabled(true);
				return branch;
			}
			searchNode = searchNode.nextNode;
		}
		setLogfilesEnabled(true);
		return null;
	}

	/** Returns an array of command verbs that can be implemented by the
	 * 	nodes. */
	public String [] getTreeCommands (String node) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.name.compareTo (node) == 0)
				return searchNode.getTreeCommands();
			searchNode = searchNode.nextNode;
		}
		return null;
	}

	/** Fills the given table with the command log of the nodes, requesting
	 * 	it from the selected nodes in as many steps as needed.
	 */
	public void getCommandLog (CommandLogTable log) {
		Node searchNode = firstNode;
		log.removeAllEntries();
		int maxSteps = 0;

		// Determine the number of steps we need to go through to
		// be able to get the command log from all the nodes...

		while (searchNode != null) {
			if (searchNode.getCommandLogRequestSteps() > maxSteps)
				maxSteps = searchNode.getCommandLogRequestSteps();
			searchNode = searchNode.nextNode;
		}

		for (int step = 0; step < maxSteps; step++) {
			searchNode = firstNode;
			while (searchNode != null) {
				if (searchNode.selected)
					searchNode.requestCommandLog(step);
				searchNode = searchNode.nextNode;
			}
			searchNode = firstNode;
			while (searchNode != null) {
				searchNode.parseCommandLog(log);
				searchNode = searchNode.nextNode;
			}
		}
	}

	/** Checks to see if the given command is a CLI table.
	 */
	public boolean isCLITableSupported (String command) {
		return isCLITableSupported (command, true);
	}


	/** Checks to see if each one of the logged in selected nodes supports
	 * 	the given command as a CLI table.  Returns false if there are no nodes.
	 */
	public boolean isCLITableSupported (String command, boolean all) {
		Node searchNode = firstNode;
		boolean allSupported = (firstNode != null) ? true : false;
		if (searchNode == null) allSupported = false;
		while (allSupported && searchNode != null) {
			if (searchNode.loggedIn && searchNode.selected) {
				if (!searchNode.isCLITableSupported (command, all))
					allSupported = false;
			}
			searchNode = searchNode.nextNode;
		}
		return allSupported;
	}

	/** Checks to see if the given command is a GUI table command for all
	 * 	the logged in selected nodes.
	 */
	public boolean isGUITableCommand (String command) {
		Node searchNode = firstNode;
		if (numberSelected == 0) return false;

		while (searchNode != null) {
			if (searchNode.loggedIn && searchNode.selected) {
				if (!searchNode.isGUITableCommand (command))
					return false;
			}
			searchNode = searchNode.nextNode;
		}
		return true;
	}


	/** Returns the length of the current line mode buffer, or
	 * 	-1 if no selected node is in line mode.
	 */
	public int getLineModeBufferLength () {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.loggedIn && searchNode.selected && searchNode.lineMode) {
				if (searchNode.lineModeBuffer == null) return -1;
				else return searchNode.lineModeBuffer.length();
			}
			searchNode = searchNode.nextNode;
		}
		return -1;
	}

	/** Stops the command being processed on the selected nodes that
	 *  have a response pending.
	 */
	public void stopCommandInProgress () {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.loggedIn && searchNode.selected) {
				if (searchNode.responsePending)
					searchNode.stopCommandInProgress();
			}
			searchNode = searchNode.nextNode;
		}
	}


	/** Toggles the debugMode value and applies it to all nodes.
	 */
	public void toggleDebugMode () {
		debugMode = !debugMode;
		Node searchNode = firstNode;
		while (searchNode != null) {
			searchNode.debugMode = debugMode;
			searchNode = searchNode.nextNode;
		}
	}

	/** Gets the title of the table from the active nodes. */
	public String tableTitle() {
		Node searchNode = firstNode;
		String returnValue = null;
		while (searchNode != null) {
			if (searchNode.loggedIn && searchNode.selected) {
				if (searchNode.tableTitle == null)
					return null;	// We're assuming that all of the table titles are the same...
				else
					returnValue = searchNode.tableTitle;
			}
			searchNode = searchNode.nextNode;
		}
		return returnValue;
	}

	/** Returns true if the command causes a table refresh on any of the
	 * 	logged in selected nodes.
	 */
	public boolean causesTableRefresh (String command) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.loggedIn && searchNode.selected) {
				if (searchNode.causesTableRefresh (command)) return true;
			}
			searchNode = searchNode.nextNode;
		}
		return false;
	}

	/** Returns true if all logged in selected nodes allow command
	 * 	interception for this verb.
	 */
	public boolean commandInterceptionAllowed (String verb) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.loggedIn && searchNode.selected) {
				if (!searchNode.commandInterceptionAllowed (verb)) return false;
			}
			searchNode = searchNode.nextNode;
		}
		return true;
	}

	/** Returns true if all logged in selected nodes allow semicolon
	 * 	interception.
	 */
	public boolean semicolonInterceptionAllowed () {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.loggedIn && searchNode.selected) {
				if (!searchNode.semicolonInterceptionAllowed()) return false;
			}
			searchNode = searchNode.nextNode;
		}
		return true;
	}

	/** Returns an array of available hyperlink options for the given token.
	 */
	public HyperlinkAction [] getHyperlinkOptions (String prefix, String anchor) {
		try {
			return getFirstSelectedNode().getHyperlinkOptions(prefix, anchor);
		} catch (NullPointerException exc) {
			return null;
		}
	}

	public NodeType getSelectedNodeTypeObject(){
		return getNodeTypeObject(getSelectedNodeType(), getSelectedNodeSubType());
	}

	/** Returns the type shared by the selected nodes, 100 if they are of
	 *  mixed types, or 101 if there are no nodes. */
	public int getSelectedNodeType() {
		int selectedType = NodeTypeInterface.NOTYPE;
		Node searchNode = firstNode;
		if(firstNode != null)
			selectedType = NodeTypeInterface.MIXED;

		while (searchNode != null) {
			if (searchNode.selected) {
				if (selectedType != NodeTypeInterface.NOTYPE &&
					selectedType != NodeTypeInterface.MIXED &&
					selectedType != searchNode.nodeType)
					return NodeTypeInterface.MIXED;
				else
					selectedType = searchNode.nodeType;
			}
			searchNode = searchNode.nextNode;
		}
		return selectedType;
	}


	/** Returns the subtype shared by the selected nodes, or 0 if they differ. */
	public int getSelectedNodeSubType() {
		int selectedType = NodeTypeInterface.NOTYPE;
		int selectedSubType = 0;
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected) {
				if (selectedType != NodeTypeInterface.NOTYPE &&	// We've found a selection
					selectedSubType != 0 &&								// Some matching subtypes
					(selectedType != searchNode.nodeType ||
					 selectedSubType != searchNode.nodeSubType)
					)
					return 0;
				else {
					selectedType = searchNode.nodeType;
					selectedSubType = searchNode.nodeSubType;
				}
			}
			searchNode = searchNode.nextNode;
		}
		return selectedSubType;
	}

	/** Returns true or false depending on whether we have a node of the
	 * 	requested type selected.
	 */
	public boolean isNodeTypeSelected (int typeInQuestion) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected)
				if (searchNode.nodeType == typeInQuestion) return true;
			searchNode = searchNode.nextNode;
		}
		return false;
	}

	/** Returns false if any selected node does not allow multinode operation */
	public boolean isMultiNodeAllowed() {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if(searchNode.selected && !searchNode.multinodeAllowed()){
				return false;
			}
			searchNode = searchNode.nextNode;
		}
		return true;
	}

	/** Determines if the given command is a special wildcard command for
	 *  any of the selected nodes. */
	public boolean isSpecialWildcardCommand (String commandVerb, String wildcard) {
		Node searchNode = firstNode;
		boolean returnValue = false;

		while (searchNode != null) {
			if (searchNode.selected)
				if (searchNode.isSpecialWildcardCommand(commandVerb, wildcard)) returnValue = true;
			searchNode = searchNode.nextNode;
		}

		return returnValue;
	}

	/** Determines if any of the selected nodes allows extended syntax
	 *  for the given string.
	 */
	public boolean isExtendedSyntaxAllowed (String name) {
		Node searchNode = firstNode;
		boolean returnValue = false;

		while (searchNode != null) {
			if (searchNode.selected)
				if (searchNode.allowsExtendedSyntax (name)) returnValue = true;
			searchNode = searchNode.nextNode;
		}

		return returnValue;
	}

	/** Determines if any of the selected nodes trims range headers for
	 *  the given string.
	 */
	public boolean getTrimRangeHeaders (String name) {
		Node searchNode = firstNode;

		while (searchNode != null) {
			if (searchNode.selected)
				if (searchNode.getTrimRangeHeaders(name)) return true;
			searchNode = searchNode.nextNode;
		}
		return false;
	}

	/** Determines if these are plain-looking nodes. */
	public boolean isPlain () {
		Node searchNode = firstNode;
		boolean returnValue = false;

		while (searchNode != null) {
			if (searchNode.selected)
				if (searchNode.isPlain()) returnValue = true;
			searchNode = searchNode.nextNode;
		}

		return returnValue;
	}

	/** Determines if these are fullscreen nodes. */
	public boolean isFullscreen () {
		Node searchNode = firstNode;
		boolean returnValue = false;

		while (searchNode != null) {
			if (searchNode.selected)
				if (searchNode.isFullscreen()) returnValue = true;
			searchNode = searchNode.nextNode;
		}

		return returnValue;
	}

	/** Returns true if the command is a selective watch command for any
	 *  of the selected nodes.
	 */
	public boolean isSelectiveWatchCommand(String command) {
		Node searchNode = firstNode;
		boolean returnValue = false;

		while (searchNode != null) {
			if (searchNode.selected)
				if (searchNode.isSelectiveWatchCommand(command)) returnValue = true;
			searchNode = searchNode.nextNode;
		}
		return returnValue;
	}

	/** Returns true if this line should be displayed in a selective watch... */
	public boolean isSelectiveWatchLine (String line) {
		Node searchNode = firstNode;
		boolean returnValue = false;

		while (searchNode != null) {
			if (searchNode.selected)
				if (searchNode.isSelectiveWatchLine(line)) returnValue = true;
			searchNode = searchNode.nextNode;
		}
		return returnValue;
	}

	/** Returns the highest selective watch line maximum of the selected nodes.
	 */
	public int getSelectiveWatchMax() {
		Node searchNode = firstNode;
		int max = 0;

		while (searchNode != null) {
			if (searchNode.selected)
				if (searchNode.selectiveWatchLineMax > max)
					max = searchNode.selectiveWatchLineMax;
			searchNode = searchNode.nextNode;
		}
		return max;
	}

	/** Checks all of the selected nodes to see if any of them identify
	 *  this line of a watch response as one to skip.
	 */
	public boolean isSkipWatchLine (String line) {
		Node searchNode = firstNode;

		while (searchNode != null) {
			if (searchNode.selected)
				if (searchNode.isSkipWatchLine(line)) return true;
			searchNode = searchNode.nextNode;
		}
		return false;
	}

	/** Returns true if any selected node exempts the given text from the
	 *  command beep.
	 */

	public boolean exemptFromCommandBeep (String text) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected)
				if (searchNode.exemptFromCommandBeep(text)) return true;
			searchNode = searchNode.nextNode;
		}
		return false;
	}

	/** Adjust a watch command based on the type of nodes in the
	 * 	group.
	 */
	public String adjustWatchCommand (String command) {
		if (this.getSelectedNodeType() == NodeTypeInterface.PASSPORT) {
			Node searchNode = firstNode;
			boolean osmode = false;
			while (searchNode != null) {
				if ((searchNode.nodeType == NodeTypeInterface.PASSPORT) && ((Passport) searchNode).osMode) {
					osmode = true;
					break;
				}
				searchNode = searchNode.nextNode;
			}
			if (!osmode)
				return Passport.adjustWatchCommand (command);
			else
				return command;
		} else
			return command;
	}

	/** Returns whether right justification or sum, etc. columns are allowed.
	 */
	public boolean rightJustifyAllowed( String command ){
		Node searchNode = firstNode;
		boolean returnValue = false;
		while (searchNode != null) {
			if (searchNode.selected){
				if (searchNode.rightJustifyAllowed(command))
					returnValue = true;
			}
			searchNode = searchNode.nextNode;
		}

		return returnValue;
	}

	public boolean getWatchRightJustify (String command ){
		Node searchNode = firstNode;

		while (searchNode != null) {
			if (searchNode.selected)
				if (searchNode.getWatchRightJustify(command)) return true;
			searchNode = searchNode.nextNode;
		}
		return false;
	}


	/** Runs the node-specific script programming. */
	public void runNodeScript(String file) {

		errorString = "";

		Node searchNode = firstNode;
		boolean scriptInProgress = false;

		while (searchNode != null) {
			if (searchNode.selected) {
				try {
					searchNode.openScript();
				} catch (ScriptException exc) {
					errorString = errorString + searchNode.name + ": " + exc.getMessage() + "\r\n";
				}
				if (searchNode.scriptInProgress)
					scriptInProgress = true;
			}
			searchNode = searchNode.nextNode;
		}

		while (scriptInProgress) {
			scriptInProgress = false;
			int scriptSleepSeconds = 0;

			searchNode = firstNode;
			while (searchNode != null) {
				if (searchNode.selected) {
					try {
						searchNode.runScriptSegment();
					} catch (ScriptException exc) {
						errorString = errorString + searchNode.name + ": " + exc.getMessage() + "\r\n";
					}
					if (searchNode.scriptInProgress)
						scriptInProgress = true;
					if (searchNode.scriptSleepSeconds > scriptSleepSeconds)
						scriptSleepSeconds = searchNode.scriptSleepSeconds;
				}
				searchNode = searchNode.nextNode;
			}

			if (scriptSleepSeconds > 0) {
				try {
					Thread.sleep(scriptSleepSeconds * 1000);
				} catch (InterruptedException exc) {
				}
			}
		}
		searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected) searchNode.closeScript();
			searchNode = searchNode.nextNode;
		}
	}

	/** Goes out and collects map details for the selected nodes. */
	public void collectMapDetails(Vector details) {
		boolean done = false;
		Node searchNode;

		searchNode = firstNode;
		while ((searchNode != null) && (!cancelOperation)) {
			if (searchNode.selected) {
				searchNode.detailStep = 0;
				searchNode.gettingDetails = true;
			}
			searchNode = searchNode.nextNode;
		}

		// Let's do these in the order that they're listed...
		// The first node gets done first, etc.

		searchNode = firstNode;
		while ((!done) && (!cancelOperation)) {
			done = true;
			searchNode = firstNode;
			while (searchNode != null && !cancelOperation) {
				if (searchNode.selected) {
					if (searchNode.collectMapDetails(details))
						done = false;
				}
				searchNode = searchNode.nextNode;
			}
		}
	}

	/** Goes out and gets the ATM bandwidth statistics for each trunk */
	public BandwidthMatcher collectAtmDetails(Vector details) {
		boolean done = false;
		Node searchNode = firstNode;
		int stage;
		final int MAX_SAMPLE_COUNT = 5;
		int sampleCount = 0;
		BandwidthMatcher bandwidthMatcher = new BandwidthMatcher();

		while (!done && (sampleCount < MAX_SAMPLE_COUNT) && !cancelOperation) {
			done = true;
			for (stage = 0; (stage <= 1) && (stage == 0 || !done); stage++) {
				searchNode = firstNode;
				while ((searchNode != null) && (!cancelOperation)) {
					if (searchNode.selected) {
						searchNode.collectAtmLinks(bandwidthMatcher, stage);
						done = false;
					}
					searchNode = searchNode.nextNode;
				}
			}
			try {
				Thread.sleep (2000);
			} catch (InterruptedException exc) {
			}
			sampleCount++;
		}
		return bandwidthMatcher;
	}

	/** Returns the first node type with an import string that the given
	 * 	name starts with (case-insensitive), or null.
	 */
	public static NodeType getImportedNodeType (String importName) {
		// Make sure nodetypes are loaded
		initNodeTypesArray();
		NodeType returnValue = null;
		int longestMatch = 0;

		importName = importName.trim().toLowerCase();
		for (int i = 0; i < nodeTypes.length; i++) {
			String[] searchTypes = nodeTypes[i].importStrings;
			if(searchTypes != null){
				for(int j = 0; j < searchTypes.length; j++){
					if(importName.startsWith (searchTypes[j].toLowerCase()) && (searchTypes[j].length() > longestMatch)) {
						longestMatch = searchTypes[j].length();
						return nodeTypes[i];
					}
				}
			}
		}
		return returnValue;
	}


	/** Returns the short node type String corresponding to the given number. */
	public static String getShortNodeTypeString(int typeInt, int subType) {
		try {
			return getNodeType(typeInt, subType).shortName;
		}catch(NullPointerException e) {
			return null;
		}
	}

	/** Returns a sorted array of the long names of the node types,
	 * 	leaving out groups unless allowed.
	 */
	public Object [] getNodeTypeStrings (boolean groupsAllowed) {
		Vector types = new Vector();
		for (int i = 0; i < nodeTypes.length; i++)
			if ((nodeTypes[i].type != NodeTypeInterface.GROUP) || groupsAllowed)
				types.add (nodeTypes[i].longName);
		Collections.sort(types);
		return types.toArray();
	}

	/** Returns the type of a corresponding node type, given its name, or -1 if there
	 * 	is no such name.
	 */
	public static int getNodeType (Object typename) {
		// Make sure nodetypes are loaded
		initNodeTypesArray();
		if (typename == null) return -1;
		for (int i = 0; i < nodeTypes.length; i++) {
			if (nodeTypes[i].longName.equals(typename)) return nodeTypes[i].type;
		}
		return -1;
	}

	/** Returns the subtype of a corresponding node type, given its name, 0 if there
	 * 	is no such name, or -1 if the name is null.
	 */
	public static int getNodeSubType (Object typename) {
		// Make sure nodetypes are loaded
		initNodeTypesArray();
		if (typename == null) return -1;
		for (int i = 0; i < nodeTypes.length; i++) {
			if (nodeTypes[i].longName.equals(typename)) return nodeTypes[i].subtype;
		}
		return 0;
	}

	/** Returns the long node type String corresponding to the given number. */
	public static String getLongNodeTypeString(int typeInt, int subType) {
		try {
			return getNodeType(typeInt,subType).longName;
		}catch(NullPointerException e) {
			return null;
		}
	}

	/** Returns the first import string of the node type
	 * 	corresponding to the given number.
	 */
	public static String getImportTypeString(int typeInt, int subType) {
		NodeType nodeType = getNodeType(typeInt, subType);
		if(nodeType != null && nodeType.importStrings != null && nodeType.importStrings.length > 0)
			return nodeType.importStrings[0];
		return null;
	}

	/** Gets the node class corresponding to this nodetype object.
	 *
	 *	@return Class object referring to the node type class
	 */
	public static Class getNodeClass(int type, int subtype) {
		try {
			NodeType nodetype = NodeManager.getNodeType(type,subtype);
			String classname = "garrovo.node."+nodetype.className;
			return Class.forName(classname);
		} catch (ClassNotFoundException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/** Looks up the node type corresponding to the given number, falling
	 * 	back to the first entry of the type if the subtype isn't defined. */
	public static NodeType getNodeType(int type, int subtype) {
		// Make sure nodetypes are loaded
		initNodeTypesArray();
		if (subtype < 0) subtype = 0;
		for (int i = 0; i < nodeTypes.length; i++)
			if (nodeTypes[i].type == type && nodeTypes[i].subtype == subtype) {
				return nodeTypes[i];
			}
		for (int i = 0; i < nodeTypes.length; i++)
			if (nodeTypes[i].type == type)
				return nodeTypes[i];
		return null;
	}

	/** Activates node-specific logging to the given logtype (RAW or USER),
	 * 	the given directory, and the prefix name.
	 */
	public boolean logNodesToFile (int logtype, String dir, String prefix) {
		loggingNodesToFile[logtype] = true;
		logfileDirectory[logtype] = dir;
		logfilePrefix[logtype] = prefix;

		Node searchNode = firstNode;
		while (searchNode != null) {
			searchNode.logToFile(logtype, dir, prefix);
			searchNode = searchNode.nextNode;
		}
		return true;
	}

	/** Activates user logging to the given directory
	 *	using the specified suffix in the filename.  If
	 *  datestamps is true, datestamp is added to the
	 *  filename as well.  If append is true, each session
	 *	will be appended to the same file.
	 */
	public boolean logNodesToUserFile (String dir, String suffix, boolean datestamps, boolean append, boolean nativeonly) {
		loggingNodesToFile[1] = true;
		logfileDirectory[1] = dir;
		logfileSuffix[1] = suffix;
		logfileAppend[1] = append;
		logfileNative[1] = nativeonly;
		loggingNodesToFileWithDatestamps[1] = datestamps;

		Node searchNode = firstNode;
		while (searchNode != null) {
			searchNode.logToUserFile(dir, suffix, datestamps, append, logfileNative[1]);
			searchNode = searchNode.nextNode;
		}
		return true;
	}


	/** Sets whether logfile output (both RAW and USER) should occur as the
	 * 	nodes get their responses in.
	 */
	public void setLogfilesEnabled (boolean enabled) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			searchNode.logfileEnabled[0] = enabled;
			searchNode.logfileEnabled[1] = enabled;
			searchNode = searchNode.nextNode;
		}
	}

	/** Closes the communication logs of the given logtype. */
	public void closeNodeLogFiles (int logtype) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			loggingNodesToFile[logtype] = false;
			searchNode.logfile[logtype].close();
			searchNode = searchNode.nextNode;
		}
	}

	/** Sends the given built-in command to all nodes */
	public void sendStandardCommand (int type) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			try {
				searchNode.sendBuiltinCommand(type);
			} catch (NodeFailedException exc) {
				logoutFrom(searchNode);
			}
			searchNode = searchNode.nextNode;
		}
	}

	/** Returns true if local echo is active for any of the currently
	 * 	selected nodes.
	 */
	public boolean isLocalEchoActive () {
		Node node = firstNode;
		while (node != null) {
			if ((node.loggedIn) && (node.localEcho) && (node.selected || node.isFullscreen()))
				return true;
			node = node.nextNode;
		}
		return false;
	}

	/** Gets the minimum watch delay for the given command.  Only the
	 * 	highest delay is returned.
	 */
	public int getMinimumWatchDelay(String command) {
		int mindelay = 1;
		Node node = firstNode;
		while (node != null) {
			if ((node.loggedIn) && (node.selected))
				if (node.getMinimumWatchDelay(command) > mindelay)
					mindelay = node.getMinimumWatchDelay(command);
			node = node.nextNode;
		}
		return mindelay;
	}

	/** Determines if this command is exempt from 'more' page processing on
		any logged in selected node. */
	 public boolean exemptFromMore (String command) {
		Node node = firstNode;
		while (node != null) {
			if ((node.loggedIn) && (node.selected))
				if (node.exemptFromMore (command)) return true;
			node = node.nextNode;
		}
		return false;

	}

	/** Returns the embedded button for the current node.
	 */
	public CLIButton getEmbeddedButton()	{
		if (currentNode == null) return null;
		return currentNode.getEmbeddedButton();
	}

	/** Sets or clears alarms depending on the status of the boolean.
	 */
	public void setAlarmsEnabled (boolean enabled) throws NodeException {
		Node node = firstNode;

		while (node != null) {
			node.setAlarmsEnabled (enabled);
			node = node.nextNode;
		}
	}

	/** Returns true if all selected nodes have been silent for at least the
		given time. */
	public boolean isSilentFor (int milliseconds) throws NodeFailedException, IOException {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected)
				if (!searchNode.isSilentFor (milliseconds)) return false;
			searchNode = searchNode.nextNode;
		}
		return true;
	}

	/** Waits on each selected node for a silence period of the given length.
	*/
	public void waitforSilencePeriod (int milliseconds) throws NodeFailedException, IOException {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.selected)
				searchNode.waitforSilencePeriod (milliseconds);
			searchNode = searchNode.nextNode;
		}
	}


	/** Starts or stops all of the keepalive threads for the current list
	 * 	of nodes.
	 */
	public void setKeepAliveEnabled (boolean enabled) {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (enabled) {
				if (!searchNode.keepaliveEnabled)
					searchNode.startKeepAlive(30);
			} else if (searchNode.keepaliveEnabled)
				searchNode.stopKeepAlive();
			searchNode = searchNode.nextNode;
		}
	}

	/** Returns true if keepalive is enabled for any of the nodes. */
	public boolean isKeepAliveEnabled () {
		Node searchNode = firstNode;
		while (searchNode != null) {
			if (searchNode.keepaliveEnabled) return true;
			searchNode = searchNode.nextNode;
		}
		return false;
	}

	/** Sends the typed key sequence to the current node when the command
	 *  line is not prompting. */
	public void keyTyped (TerminalKeyEvent e){
		if(!controller.cli.isPrompting()){
 			String sequence = e.getSequence();
			if(sequence != null){
				for(int i = 0; i<sequence.length(); i++){
					sendToActiveNode2(sequence.charAt(i));
				}
			}
		}
	}

	boolean set_custom_telnet_escape = false;
}
