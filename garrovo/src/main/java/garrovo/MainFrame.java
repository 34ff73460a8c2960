package garrovo;
import garrovo.alarm.AlarmPanel;
import garrovo.batch.BatchTargetChooserDialog;
import garrovo.batch.BatchTargetModel;
import garrovo.collab.CollaborateDialog;
import garrovo.commandbutton.CommandButtonPanel;
import garrovo.licensing.License;
import garrovo.map.MapPanel;
import garrovo.menus.ToolsMenu;
import garrovo.node.NodeInfo;
import garrovo.node.NodeType;
import garrovo.protocols.ConnectionPropertyChangeListener;
import garrovo.sidebar.Sidebar;
import garrovo.term2.TermPanel;
import garrovo.watch.WatchControlPanel;
import com.jgoodies.looks.HeaderStyle;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import garrovo.batch.BatchJobGroup;
import garrovo.batch.BatchJobInfo;
import garrovo.batch.BatchServer;
import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collections;
import java.util.TimerTask;
import javax.swing.tree.DefaultMutableTreeNode;
import garrovo.node.PlainTelnet;
import garrovo.node.Rlogin;
import garrovo.node.TL1Node;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import garrovo.log.LogFrame;
import garrovo.watch.WatchGraphPanel;
import java.awt.CardLayout;
import java.awt.Component;
import garrovo.batch.BatchOrganizerDialog;
import garrovo.batch.BatchScheduleDialog;
import garrovo.connect.ConnectDumbDialog;
import garrovo.connect.RecentConnectionsDialog;
import garrovo.licensing.LicenseDialog;
import garrovo.log.Log;
import garrovo.log.LogUploadDialog;
import garrovo.map.MapDialog;
import garrovo.node.NodeManager;
import garrovo.node.NodeTypeCategory;
import garrovo.poller.BackgroundPollerDialog;
import garrovo.term2.TermSetupDialog;
import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Properties;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import garrovo.batch.ScriptChooserDialog;
import garrovo.collab.CollaborateClientDialog;
import garrovo.collab.CollaborateServerDialog;
import garrovo.texteditor.TextEditorFrame;
import garrovo.upgrade.UpgradeController;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.SimpleDateFormat;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import garrovo.connect.addressserver.AddressServerDialog;
import garrovo.passwordbook.PasswordBookPopupDialog;
import garrovo.protocols.ConnectionHelper;
import garrovo.protocols.telnet.TelnetHandler;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import javax.swing.ButtonGroup;

public class MainFrame extends JFrame implements Runnable, CLIFrame, ConnectionPropertyChangeListener {
    public boolean frameReady = false;
    public ControllerManager controllerManager = new ControllerManager(this);
    public Controller controller;

    public MainOptions options;

    /** Is the main loop still running? */
    public boolean running = true;

    int cliVisibleLines = 25; //visible lines on screen when it is fully visible, not resized

    private Vector cliSizeListeners = new Vector();

    private JButton addressBookButton;
    private JButton alarmButton;
    private JPopupMenu alarmPopupMenu;
    private JMenu batchMenu;
    private JMenuItem batchSchedulerMenuItem;
    private JMenuItem breakMenuItem;
    private JPanel cliCardPanel;
    private JButton collaborationButton;
    private JCheckBoxMenuItem commandHistoryCheckBoxMenuItem;
    private JButton connectButton;
    private JPopupMenu convertMenu;
    private JMenuItem dstPatchMenuItem;
    private JToggleButton historyButton;
    private JMenuBar jMenuBar1;
    private JPanel jPanel11;
    private JToolBar jToolBar3;
    private JToolBar jToolBar4;
    private JToolBar jToolBar6;
    private JPopupMenu logPopupMenu;
    private JButton logViewerButton;
    private JLabel loggingStatusLabel;
    private JButton logoutButton;
    private JMenuItem organizeBatchMenuItem;
    private JMenuItem pluginControlMenuItem;
    private JMenu pluginMenu;
    private JMenuItem refreshRemoteJobsMenuItem;
    private JMenuItem reloginMenuItem;
    private JButton removeTabButton;
    private JButton runBatchButton;
    private JToggleButton sidebarToggleButton;
    private JTabbedPane tabPane;
    private JMenuItem termSetupMenuItem;
    private JButton textEditorButton;
    private JMenu watchMenu;

    //watch lights
    private int criticalLightsPending = 0;
    private int majorLightsPending = 0;
    private int minorLightsPending = 0;
    private int infoLightsPending = 0;
    private int clearLightsPending = 0;
    private Timer lightTimer = new Timer();

    //Icons
    private ImageIcon watchIcon;
    private ImageIcon waitIcon;
    private ImageIcon questionIcon;
    private ImageIcon telnetIcon;
    private ImageIcon collaborateIcon;
    private ImageIcon leftJustifyIcon;
    private ImageIcon rightJustifyIcon;
    private ImageIcon redtabIcon;
    private ImageIcon greentabIcon;

    /**
     * The Garrovo that created this frame.
     */
    public GarroVo frameManager = null;

    private int batchMenuSize = 0;

    private boolean refreshingTabs = false;

    //Display a window to make the user wait until we save our settings
    private JWindow shutdownWindow = null;
    private boolean shutdownSave = true;

    MainFrame thisFrame = this;

    BatchTargetModel batchTargetModel = null;

    /**
     * Multi-screen collaborative screen share feature.
     */
    public CollaborateDialog collaborateDialog;

    public BatchTargetChooserDialog scriptTargetChooser = null;
    private CommandButtonPanel commandButtonPanel = null;
    ConsoleFrame consoleFrame;

    TableViewerDialog tableViewerDialog = null;

    public MapPanel mapPanel;

    private Vector removingControllers = new Vector(); //all the pending controllers to remove


    String promptString = "";

    public Vector logFrames = new Vector();

    private int minWatchDelay = 1;
    private JMenuItem logoutCurrentMenuItem = null;
    private Object lockObj = new Object();
    public NodeType selectedNodeType = null;
    public WatchControlPanel watchControlPanel = null;
    private ToolsMenu toolsMenuItems = null;
    private Sidebar sidebar;
    private TermPanel cliScrollPane;
    private JMenuItem ConnectMenuItem;
    private JButton clearLight;
    private JPanel cliPanel;
    private JButton collaborateButton;
    private JToggleButton consoleButton;
    private JCheckBoxMenuItem consoleCheckBoxMenuItem;
    private JButton criticalLight;
    private JMenuItem hangupMenuItem;
    private JButton infoLight;
    private JMenuItem logoutFromAllMenuItem;
    private JMenuItem logoutMenuItem;
    private JButton majorLight;
    private JButton minorLight;
    private JToggleButton nodeTreeButton;
    private JButton nodeTypeButton;
    private JToggleButton tableViewerButton;
    private JCheckBoxMenuItem tableViewerCheckBoxMenuItem;
    private JCheckBoxMenuItem treeCheckBoxMenuItem;
    private JCheckBoxMenuItem userButtonsMenuItem;
    private JToggleButton userButtonsToggleButton;
    private JToggleButton watchButton;
    private JLabel watchLabel;
    
    /**
     * controller is read when the task runs, so focus goes to whichever controller is current
     * then. No focus is taken while it runs from batch targets.
     */
    public Runnable grabCLIFocusRunnable = new Runnable() { public void run() { if(!controller.runningFromBatchTargets) { controller.cli.requestFocus(); controller.cli.grabFocus(); } } };
    
    /**
     * Listens for Run Batch menu item actions and launches the CLI command.
     */
    private ActionListener batchmenuitemActionListener = new ActionListener() { public void actionPerformed(ActionEvent evt)
    {
        String filename = evt.getActionCommand();
        boolean debug = false;
        boolean targetmode = false;
        boolean multitab = false;
        String targetTitle = null;
        if(filename.indexOf("~target") > 0)
        {
            targetmode = true;
            // "~ttitle" is 7 characters long, so adding 7 skips the marker.
            // "a.txt~target~ttitleCore" yields the title "Core" and the filename "a.txt".
            if(filename.indexOf("~ttitle") > 0) targetTitle = filename.substring(filename.indexOf("~ttitle") + 7);
            filename = filename.substring(0, filename.lastIndexOf("~target"));
        }
        // Anything else after a "~" is dropped, so a plain filename keeps nothing past its first
        // "~".
        if(filename.indexOf("~") != -1) filename = filename.substring(0, filename.indexOf("~"));
        if(filename.indexOf(" [debug]") != -1)
        {
            debug = true;
            filename = filename.substring(0, filename.lastIndexOf(" [debug]"));
        }

        // Not supported in targetmode
        if(targetmode || multitab) debug = false;
        
        if(targetmode)
        {
            startBatchTargets(filename, multitab, targetTitle);
        }
        else
        {
        	// A plain telnet controller that does not allow several nodes runs the script itself.
        	// Otherwise the script is sent as a quoted CLI "script" command.
        	if(controller.plainTelnetController!=null && !controller.nodeManager.isMultiNodeAllowed()){
        		controller.plainTelnetController.startScript(filename, debug);
        	}
        	else{
	            if(!debug) controller.issueCLICommand("script \"" + filename + "\"");
	            else controller.issueCLICommand("script -debug \"" + filename + "\"");
        	}
        }
    }};
    private JMenuItem undoMenuItem;
    private JMenuItem redoMenuItem;
    private JSeparator jSeparator16;
    private JMenuItem annotateMenuItem;
    private JMenuItem batchMenuItem;
    private JMenuItem batchTargetMenuItem;
    private JCheckBoxMenuItem currentTypeCheckBoxMenuItem;
    private JCheckBoxMenuItem dumbTerminalCheckBoxMenuItem;
    private JSplitPane jSplitPane2;
    private JSplitPane jSplitPane3;
    private JCheckBoxMenuItem keepAliveCheckBoxMenuItem;
    private JCheckBoxMenuItem localechoCheckBoxMenuItem;
    private JCheckBoxMenuItem logToCSVCheckBox;
    private JMenuItem logToUserFileMenuItem;
    private JToggleButton mapButton;
    private JCheckBoxMenuItem mapCheckBoxMenuItem;
    private JMenu mapMenu;
    private JMenuItem passwordBookMenuItem;
    private JMenuItem recordScriptMenuItem;


    private JMenuItem addNodesToMapMenuItem;


    private JButton hangupButton;
    private javax.swing.JPanel jPanel12;
    private JPanel batchPanel;
    private JToggleButton batchPauseButton;
    private JLabel batchStatusLabel;
    private JMenuItem clearAllCLIMenuItem;
    private JCheckBoxMenuItem graphMenuItem;
    private JPanel graphPlaceholder;
    private JSplitPane jSplitPane4;
    private JToggleButton leftrightTabButton;
    private JCheckBoxMenuItem logToFileCheckBoxMenuItem;
    private JPanel mainPanel;
    private JMenuItem nextTabMenuItem;
    private JMenuItem previousTabMenuItem;
    private JMenuItem removeTabMenuItem;
    private JMenuItem splitTabsMenuItem;
    private JPanel sshStatusPanel;
    private JMenuItem tabLinkMenuItem;
    private JToggleButton tabLinkToggleButton;
    private JToggleButton topbottomTabButton;
    private JCheckBoxMenuItem linewrapCheckBoxMenuItem;
    private JPopupMenu nodeTypePopupMenu;
    private JMenu recentTypesMenu;

    /**
     * <p><b>PROCEDURE:</b></p>
     * nodeTypeMenuItemActionListener</p>
     *
     * <p><b>DESC:</b></p>
     * Fires when a JCheckBoxMenuItem is selected from the nodeTypePopupMenu.
     * Reconfigures the connection.
     */
    private ActionListener nodeTypeMenuItemActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            JMenuItem mi = (JMenuItem) evt.getSource();
            String[] s = mi.getActionCommand().split(",");
            NodeType type = NodeManager.getNodeType(Integer.parseInt(s[0]), Integer.parseInt(s[1]));

            // do nothing if node type not changed
            if (selectedNodeType != null &&
                    selectedNodeType.type == type.type &&
                    selectedNodeType.subtype == type.subtype) return;
            // confirm the change
            if (JOptionPane.showConfirmDialog(thisFrame, 
                    "Do you want to change the connection type\n" +
                    "   from:  " + (selectedNodeType != null ? selectedNodeType.longName : "Dumb Terminal") + "\n" +
                    "   to:  " + type.longName + "?", 
                    "Change Connection Type", JOptionPane.YES_NO_OPTION) 
                    == JOptionPane.YES_OPTION)
                controller.issueChangeNodeType(type.type, type.subtype);
        }
    };

    public static Properties properties = new Properties();
    public static String PROP_DEFAULT_LOGGING_ON = "PROP_DEFAULT_LOGGING_ON";
    private boolean logging_ON_old = true;
    
    public JCheckBoxMenuItem autoPauseMenuItem;
    public JCheckBoxMenuItem convertMenuItem;
    public JCheckBoxMenuItem highlightingMenuItem;
    public JCheckBoxMenuItem pauseMenuItem;
    public JMenuItem refreshWatchMenuItem;
    private JMenu toolsMenu;

    public static String PROP_HANGING_UP="PROP_HANGING_UP";
    
    /**
     * Removes the oldest queued controller and its tab. If the queue is empty, get(0) throws
     * ArrayIndexOutOfBoundsException, which is caught, so the run does nothing. A queued object
     * that is not a Controller is dropped.
     */
    private Runnable removeControllerRunnable = new Runnable()
    {
    	public void run()
    	{
    		
    		try {
    			
	    		Object o = removingControllers.get(0);
	    		removingControllers.remove(0);
    			
    			try {
	    			Controller c = (Controller) o;
	    			int tab = findTab(c);
	    	        if (tab != -1) 
	    	        {
	    	        	// The controller is removed before its tab so both lists keep the same
	    	        	// index for each remaining tab.
	    	        	controllerManager.remove(tab);
	    	        	try
	    	        	{
	    	        		tabPane.removeTabAt(tab);
	    					tabPaneStateChanged(null);
	    	        	}
	    	        	catch (IndexOutOfBoundsException ex)
	    	        	{
	    	        	}    	        
	    				tabPaneStateChanged(null);


	    	        	// With a single tab left, the tab-switching and tab-removal controls are
	    	        	// hidden or disabled.
	    	        	if (controllerManager.size() == 1)
	    	        	{
	    	        		removeTabButton.setVisible(false);
	    	        		removeTabButton.setEnabled(false);
	    	        		removeTabMenuItem.setVisible(false);
	    	        		removeTabMenuItem.setEnabled(false);
	    	        		nextTabMenuItem.setVisible(false);
	    	        		nextTabMenuItem.setEnabled(false);
	    	        		previousTabMenuItem.setEnabled(false);
	    	        		splitTabsMenuItem.setEnabled(false);
	    	        		clearAllCLIMenuItem.setVisible(false);
	    	        		clearAllCLIMenuItem.setEnabled(false);
	    	        	}
	 
	    	        	// Removing the last tab closes the whole frame.
	    	        	if (controllerManager.size() == 0) 
	    			    {
	    			    	exitForm( null );
	    			    }
	    				
	    			}
    			} catch (ClassCastException x) {
    			} 
    			
    		} catch (ArrayIndexOutOfBoundsException x) { }
		}
    };
    

    // Variables declaration
    private JMenuItem AboutMenuItem;
    private JMenuItem ExitMenuItem;
    private JMenu HelpMenu;
    private JMenuItem addMapMenuItem;
    private JButton addTabButton;
    private JMenuItem alarmsCliMenuItem;
    private JMenuItem alarmsTabMenuItem;
    private JButton batchStopButton;
    private JPanel bottomPanel;
    private JMenuItem clearCLIMenuItem;
    private JMenuItem clearMenuItem;
    private JMenuItem clipCopyMenuItem;
    private JMenuItem clipCopyPasteMenuItem;
    private JMenuItem clipPasteMenuItem;
    private JPopupMenu clipboardMenu;
    private JMenuItem connectDumbTerminalMenuItem;
    private JMenu connectMenu;
    private JMenuItem connectServerMenuItem;
    private JMenuItem convertBytestoBits;
    private JMenuItem convertBytestoKBits;
    private JMenuItem convertCellstoBitsWithHeader;
    private JMenuItem convertCellstoBitsWithoutHeader;
    private JMenuItem convertCellstoKBitsWithHeader;
    private JMenuItem convertCellstoKBitsWithoutHeader;
    private JMenuItem convertNone;
    private JMenuItem convertOther;
    private JMenuItem copyMenuITem;
    private JMenuItem copyPasteEditMenuItem;
    private JMenuItem cutMenuItem;
    private JMenuItem deleteMapMenuItem;
    private JMenuItem discoverMapMenuItem;
    private JMenuItem documentationMenuItem;
    private JLabel dummyLabel;
    private JPanel dummyPanel;
    private JMenu editMenu;
    private JButton findButton;
    private JMenuItem findMapMenuItem;
    private ButtonGroup fullscreenButtonGroup;
    private ButtonGroup fullscreenModeButtonGroup;
    private JMenuItem importMapsMenuItem;
    private JPanel jPanel110;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel2;
    private JPanel jPanel22;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JSeparator jSeparator1;
    private JSeparator jSeparator11;
    private JSeparator jSeparator12;
    private JSeparator jSeparator13;
    private JSeparator jSeparator14;
    private JSeparator jSeparator17;
    private JSeparator jSeparator18;
    private JSeparator jSeparator19;
    private JSeparator jSeparator2;
    private JSeparator jSeparator20;
    private JSeparator jSeparator22;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JSeparator jSeparator6;
    private JSeparator jSeparator7;
    private JSeparator jSeparator8;
    private JSeparator jSeparator9;
    private JToolBar jToolBar5;
    private JMenuItem licenseMenuItem;
    private JMenuItem logUploadQueueMenuItem;
    private JMenuItem mapTreeMenuItem;
    private JMenuItem newLogSetMenuItem;
    private JMenuItem newTabMenuItem;
    private JMenuItem newWindowMenuItem;
    private JPanel nodeTreePlaceholder;
    private JMenuItem pasteMenuItem;
    private JButton pollingButton;
    private JMenuItem printMenuItem;
    private JMenuItem recentConnectionsMenuItem;
    private JMenuItem releaseNotesMenuItem;
    private JMenuItem renameMapMenuItem;
    private JMenuItem resetTerminalMenuItem;
    private JMenuItem saveMapImageMenuItem;
    private JMenuItem savewatchMenuItem;
    private JMenuItem searchMenuItem;
    private JMenuItem selectAllMenuItem;
    private JCheckBoxMenuItem sendWithCRLFCheckBoxMenuItem;
    private JLabel sshStatusLabel;
    public JButton stopCollaborationButton;
    private JMenuItem stopRecordingMenuItem;
    private JMenuItem stopWatchMenuItem;
    private ButtonGroup tabFrameDirectionGroup;
    private JToolBar tabToolBar;
    private JButton terminalButton;
    private JMenuItem textEditMenuItem;
    private JMenuItem viewLogsMenuItem2;
    private JMenu viewMenu;



    /**
     * Constructor
     */
    public MainFrame(GarroVo newFrameManager) {
        super();

        setName("MainFrame");

        frameManager = newFrameManager;

        //get options whenever a frame is created
        options = frameManager.options;

        // The first controller must exist and be registered before initialize(), which takes its
        // terminal panel and starts its thread.
        controller = new Controller(this, 0);
        controllerManager.add(controller);

        cliScrollPane = controller.termPanel;

        initialize();
        addBatchMenuItems();
        addPluginMenuItems();

        setResizable(true);

        // In read-only mode these items are disabled and hidden. Relogin is only disabled and
        // stays visible.
        if (frameManager.readOnly) {
            addressBookButton.setEnabled(false);
            pluginControlMenuItem.setEnabled(false);
            organizeBatchMenuItem.setEnabled(false);
            reloginMenuItem.setEnabled(false);
            addressBookButton.setVisible(false);
            pluginControlMenuItem.setVisible(false);
            organizeBatchMenuItem.setVisible(false);
        }

        batchSchedulerMenuItem.setEnabled(false);
        batchSchedulerMenuItem.setVisible(false);

        historyButton.setVisible(false);
        historyButton.setEnabled(false);
        commandHistoryCheckBoxMenuItem.setVisible(false);
        commandHistoryCheckBoxMenuItem.setEnabled(false);

        //Show the DST patch menu item to internal users if the current Java version
        //may need the DST patch
        if (License.isInternal()) {
            String ver = System.getProperty("java.version");
            // Only 1.4 versions with an update suffix qualify, and the suffix is compared as text
            // against "13". For example, "1.4.2_12" yields "12", which sorts before "13", so the
            // item is shown.
            boolean maybeneedspatch = ((ver.startsWith("1.4") && ver.indexOf('_') != -1) && ver.substring(ver.lastIndexOf('_') + 1).compareTo("13") < 0);
            dstPatchMenuItem.setVisible(maybeneedspatch);
        } else {
            dstPatchMenuItem.setVisible(false);
        }
        // Enabled always follows the visibility chosen in either branch above.
        dstPatchMenuItem.setEnabled(dstPatchMenuItem.isVisible());
    }

    private void initialize() {
        //start the control thread first
        Thread controlThread = new Thread(controller, "Garrovo Control");
        // The thread is stored on the controller before start(), so the running controller can see
        // its own thread.
        controller.controlThread = controlThread;


        controlThread.start();


        loadIcons();

        initComponents();

        cliScrollPane.setPreferredSize(new Dimension(607, 607));
        cliScrollPane.setRequestFocusEnabled(false);
        // The card key pairs with the index 0 given to the first Controller.
        cliCardPanel.add(cliScrollPane, "controller0");

        setIconImage(new ImageIcon(getClass().getResource("/garrovo/images/icon16.gif")).getImage());

        sidebarToggleButton.setVisible(false);
        sidebarToggleButton.setEnabled(false);

        // This records how many fixed items the batch menu has before addBatchMenuItems() appends
        // to it. That call must stay after initialize() in the constructor.
        batchMenuSize = batchMenu.getMenuComponentCount();

        tabPane.setTitleAt(0, "No nodes");
        tabPane.setIconAt(0, redtabIcon);

        collaborationButton.setVisible(false);
        removeTabButton.setVisible(false);


        //create console frame
        consoleFrame = new ConsoleFrame(this);

        setStatusMessage("Opening Main Window");
        setMapOpened(false);

        //startup listener for open controllers.
        controller.startCollaborationServers();

        pack();

        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();

        // Each additional frame is cascaded 20 px right and down. For example, windowX 100 with 2
        // frames already open gives 140.
        int thisWindowX = options.windowX + frameManager.framesOpened * 20;
        int thisWindowY = options.windowY + frameManager.framesOpened * 20;

        //make sure we dont open this off screen
        if (thisWindowX + options.windowWidth  > screensize.width) thisWindowX = options.windowX;
        if (thisWindowY + options.windowHeight > screensize.height) thisWindowY = options.windowY;
        if (thisWindowX < 0) thisWindowX = 0;
        if (thisWindowY < 0) thisWindowY = 0;
        if (thisWindowX > (screensize.width - 300)) thisWindowX = screensize.width - 300;
        if (thisWindowY > (screensize.height - 300)) thisWindowY = screensize.height - 300;

        setLocation(thisWindowX, thisWindowY);

        // A width of -1 means no size has been saved. The first run uses 600x600 centred on
        // screen, replacing the cascaded location. On 1920x1080 that puts it at (660, 240).
        if (options.windowWidth != -1) {
            setSize(new Dimension(options.windowWidth, options.windowHeight));
        } else { // first time
            setSize(new Dimension(200 * 3, 300 * 2));

            options.mapWindowWidth = 300;

            //center on screen
            setLocation((int)((screensize.getWidth() / 2) - (200 * 3 / 2)), (int)((screensize.getHeight() / 2) - (300 * 2 / 2)));

        }

        //default to half the window height
        if (options.preferredTablePanelHeight <= 1) options.preferredTablePanelHeight = getHeight() / 2;

        // Use a single header style on the menu bar and toolbars
        try  {
            jMenuBar1.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
            jToolBar6.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);

            jToolBar3.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
            jToolBar4.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);

            convertMenu.putClientProperty("jgoodies.noIcons", Boolean.TRUE);
        } catch (NoClassDefFoundError e) {}

        // Ctrl+Alt+B.
        breakMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));

        sidebar = new Sidebar() {
                public void issueCommand(String s) {
                    controller.cli.grabFocus();
                    // With local execution the command runs in this terminal. Otherwise it is
                    // placed on the command line and sent to the collaboration server together
                    // with the prompt index.
                    if (controller.collaboration.localExecution()) {
                        controller.cli.executeCommand(s);
                        controller.cli.moveCaretToEnd();
                    } else {
                        controller.cli.setCommand(s);
                        controller.cli.moveCaretToEnd();
                        controller.collaboration.sendCommandLine(s, controller.cli.getPromptIndex());
                        controller.collaboration.issueServerCommand();
                    }
                }

                @Override
                public void closeSidebar() {
                    sidebarToggleButton.setSelected(false);
                    // Unselecting the toggle and replaying its handler with a null event keeps the
                    // layout in step with the button, even though the button itself is hidden.
                    sidebarToggleButtonActionPerformed(null);
                }

                @Override
                public void setSidebarOnRight(boolean b) {
                    // thisFrame is needed because an unqualified call here would resolve to this
                    // Sidebar method and recurse.
                    thisFrame.setSidebarOnRight(b);
                }
            };
        // The side must be set before the toggle handler lays out the sidebar.
        setSidebarOnRight(options.sideBarOnRight);
        sidebarToggleButtonActionPerformed(null);

        watchMenu.setVisible(false);
        watchMenu.setEnabled(false);
        pluginMenu.setVisible(false);
        pluginMenu.setEnabled(false);
        refreshRemoteJobsMenuItem.setVisible(false);
        refreshRemoteJobsMenuItem.setEnabled(false);

        cliCardPanel.requestFocus();

        if (options.historyVisible && frameManager.guiMode) {
            commandHistoryCheckBoxMenuItem.setSelected(true);
            historyButton.setSelected(true);
        }

        updateContextSensitiveItems();

        termSetupMenuItem.setVisible(false);
        termSetupMenuItem.setEnabled(false);

        JMenuItem tempMenuItem;

        /* connect button */
        ((DropDownButton)connectButton).addSeparator();
        tempMenuItem = new JMenuItem("Connect...", KeyEvent.VK_C);
        tempMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Connect16.gif")));
        ((DropDownButton)connectButton).addPopupMenuListener(new PopupMenuListener() {
                                                                 @Override
                                                                 public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                                                                     updateRecentConnectionMenu();
                                                                 }
                                                                 @Override
                                                                 public void popupMenuCanceled(PopupMenuEvent e) {}
                                                                 @Override
                                                                 public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
                                                             });


        tempMenuItem.addActionListener(new ActionListener() {
                                           @Override
                                           public void actionPerformed(ActionEvent evt) {jMenuItem1ActionPerformed(evt);}
                                       });
        ((DropDownButton)connectButton).addMenuItem(tempMenuItem);




        /* logout button */
        ((DropDownButton)logoutButton).addSeparator();

        tempMenuItem = new JMenuItem("Logout All", KeyEvent.VK_A);
        tempMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/LogoutAll16.gif")));
        tempMenuItem.addActionListener(new ActionListener() {
                                           @Override
                                           public void actionPerformed(ActionEvent evt) {logoutFromAllMenuItemActionPerformed(evt);}
                                       });
        ((DropDownButton)logoutButton).addMenuItem(tempMenuItem);

        logoutCurrentMenuItem = new JMenuItem("Logout Current", KeyEvent.VK_C);
        logoutCurrentMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Logout16.gif")));
        logoutCurrentMenuItem.addActionListener(new ActionListener() {
                                                    @Override
                                                    public void actionPerformed(ActionEvent evt) {logoutMenuItemActionPerformed(evt);}
                                                });
        ((DropDownButton)logoutButton).addMenuItem(logoutCurrentMenuItem);


        /* run batch button */
        ((DropDownButton)runBatchButton).addPopupMenuListener(new PopupMenuListener() {
                                                                  @Override
                                                                  public void popupMenuCanceled(PopupMenuEvent e) {}
                                                                  @Override
                                                                  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
                                                                  @Override
                                                                  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                                                                      buildScriptPopupMenu();
                                                                  }
                                                              });
        ((DropDownButton)runBatchButton).setPopupEnabled(true);


        /* text editor button */
        ((DropDownButton)textEditorButton).addPopupMenuListener(new PopupMenuListener() {
                                                                    @Override
                                                                    public void popupMenuCanceled(PopupMenuEvent e) {}

                                                                    @Override
                                                                    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

                                                                    @Override
                                                                    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                                                                        buildEditorPopupMenu();
                                                                    }
                                                                });
        ((DropDownButton)textEditorButton).setPopupEnabled(true);


        /* log viewer */
        ((DropDownButton)logViewerButton).setPopup(logPopupMenu);

        /* alarm popup */
        if (options.alarmWindowAlwaysEnabled) ((DropDownButton)alarmButton).setPopup(alarmPopupMenu);

        /* map */
        if (options.mapVisible) {
            setMapOpened(true);
            setMapPanelDividerLocation(options.mapWindowWidth);
            // Queued on the event thread, so the map position is applied after this initialization
            // returns.
            SwingUtilities.invokeLater(new Runnable() {
                                           @Override
                                           public void run() {
                                               mapPanel.setMapPosition(new Point(options.mapX, options.mapY));
                                           }
                                       });
        }

        if (options.userButtonsVisible) setUserButtonsVisible(true);



        //use heavyweight popup menus so they are not hidden behind other components
        for (int i = 0; i < jMenuBar1.getMenuCount(); i++) {
            jMenuBar1.getMenu(i).getPopupMenu().setLightWeightPopupEnabled(false);
        }


        // The stored preference decides the final history state, overriding the selection made
        // above from options. The handler is run with null to apply it.
        commandHistoryCheckBoxMenuItem.setSelected(MainOptions.prefsNode.getBoolean("historyvisible", false));
        commandHistoryCheckBoxMenuItemActionPerformed(null);

        if (MainOptions.prefsNode.getBoolean("windowmaximized", false)) setExtendedState(MAXIMIZED_BOTH);

        System.gc();
        grabCLIFocus();

        // Set once the UI is built and before any startup connections are issued.
        frameReady = true;

        //check if we can do a file sync
        MainOptions.getFileSyncher().synchAllOnceToday(true);

        controller.printStartupHeader();

        if (frameManager.connectNodes != null) {
            // Cleared after use so that frames opened later do not repeat the startup connection.
            controller.issueCLICommand("* " + frameManager.connectNodes);
            frameManager.connectNodes = null; //do only once
        }

        if (frameManager.connectNodeInfo != null) {
            // A single node connects directly and clears the field. Several nodes are copied,
            // the shared field is cleared, and then each node is opened in its own tab.
            if (frameManager.connectNodeInfo.length == 1) {
                controller.issueConnect(frameManager.connectNodeInfo);
                frameManager.connectNodeInfo = null; //do only once
            } else {
                NodeInfo[] nodeinfoCopy = Arrays.copyOf(frameManager.connectNodeInfo, frameManager.connectNodeInfo.length);
                frameManager.connectNodeInfo = null;
                addCLITabConnections(nodeinfoCopy, true);
            }
        }

        MainOptions.logManager.startAlarmServers();
    }





    public void setStatusMessage(String s) {
        if (frameManager.banner != null) frameManager.banner.setStatusMessage(s);
    }




    /**
     * Update the logout button when a host becomes connected or disconnected.
     */
    public void updateLogoutButton() {
        String[] names;

        DropDownButton dd = (DropDownButton)logoutButton;

        // The last three items are the separator, "Logout All" and "Logout Current" added in
        // initialize(). Everything above them is a node entry from the previous update and is
        // removed from the top.
        while (dd.getMenuComponentCount() > 3)
            dd.removeMenuItem(0);

        names = controller.nodeManager.getAllConnectedNodeNames();


        JMenuItem tempMenuItem;

        // Walking backwards while inserting at index 0 keeps the menu in the same order as names.
        // For [a, b, c], c goes in, then b, then a, giving a, b, c.
        for (int i = names.length - 1; i >= 0; i--) {
            tempMenuItem = new JMenuItem();
            tempMenuItem.setText(names[i]);
            tempMenuItem.setActionCommand(names[i]);
            tempMenuItem.addActionListener(new ActionListener() {
                                               @Override
                                               public void actionPerformed(ActionEvent evt) {
                                                   // The node name travels in the action command, so
                                                   // one listener shape serves every item.
                                                   controller.issueCLICommand("logout " + evt.getActionCommand());
                                               }
                                           });
            dd.addMenuItem(tempMenuItem, 0);
        }
    }


    /**
     * Update the drop down menu with the contents of the
     * recent connections list.
     */
    public void updateRecentConnectionMenu() {

        DropDownButton dd = (DropDownButton)connectButton;


        // Each recent connection is inserted at index 0, so the last entry in the list ends up at
        // the top. Entries already in the menu are not removed first. The cap keeps at most 15
        // items above the separator and "Connect..." (17 in all), dropping the one at index 15,
        // just above that fixed tail.
        for (int i = 0; i < options.recentConnections.size(); i++) {
            SessionInfo si = options.recentConnections.get(i);
            String nodesShortform = new String(si.toString());

            // Labels longer than 20 characters are cut to 20 plus "..."; the full command stays in
            // the action command.
            if (nodesShortform.length() > 20) {
                nodesShortform = nodesShortform.substring(0, 20) + "...";
            }


            JMenuItem tempMenuItem = new JMenuItem();
            tempMenuItem.setText(nodesShortform);

            // Choosing an item re-issues the saved session command as typed CLI input.
            tempMenuItem.setActionCommand(si.getCommand());
            tempMenuItem.addActionListener(new ActionListener() {
                                               @Override
                                               public void actionPerformed(ActionEvent evt) {
                                                   controller.issueCLICommand(evt.getActionCommand());
                                               }
                                           });
            dd.addMenuItem(tempMenuItem, 0);

            if (dd.getMenuComponentCount() > 17)
                dd.removeMenuItem(15);
        }
    }



    //Rebuild the popup every time it is shown.
    private void buildScriptPopupMenu() {

        DropDownButton dd = (DropDownButton)runBatchButton;
        Preferences prefs = options.getPreferences();
        Preferences batchNode = prefs.node("batchjobs");
        try {
            dd.removeAllMenuItems();

            String[] jobs = batchNode.childrenNames();
            Vector v = new Vector();

            int mnemonic = 1;
            for (int i = 0; i < jobs.length; i++) {
                Preferences child = batchNode.node(jobs[i]);

                // Jobs without a path, or with a path already listed, are skipped. Only the first
                // eight listed paths get a numeric prefix and mnemonic (1 to 8); the rest show the
                // bare name.
                String path = child.get("path", "");
                if (path.length() > 0 && v.indexOf(path) == -1) {
                    v.add(path);

                    String shortpath = path;
                    // Only the platform separator is recognised. A path using another separator is
                    // shown in full.
                    if (path.indexOf(File.separator) != -1)
                        shortpath = path.substring(path.lastIndexOf(File.separator) + 1);

                    JMenuItem tempMenuItem = new JMenuItem();

                    if (mnemonic < 9) {
                        tempMenuItem.setText(mnemonic + "  " + shortpath);
                        tempMenuItem.setMnemonic(("" + mnemonic).charAt(0));
                    } else {
                        tempMenuItem.setText(shortpath);
                    }
                    mnemonic++;
                    tempMenuItem.setActionCommand(path);
                    tempMenuItem.addActionListener(batchmenuitemActionListener);
                    dd.addMenuItem(tempMenuItem);
                }
            }
            // The separator depends on how many jobs exist, not how many were listed, so it can
            // appear with no job items above it.
            if (jobs.length > 0) dd.addSeparator();
            JMenuItem tempMenuItem = new JMenuItem("Run Script...", KeyEvent.VK_F3);
            tempMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/runbatch.gif")));
            tempMenuItem.addActionListener(new ActionListener() {
                                               @Override
                                               public void actionPerformed(ActionEvent evt) {
                                                   batchMenuItemActionPerformed(evt);
                                               }
                                           });
            dd.addMenuItem(tempMenuItem);

        } catch (BackingStoreException e) {}
    }


    private void buildEditorPopupMenu() {
        DropDownButton eb = (DropDownButton)textEditorButton;
        Preferences prefs = options.getPreferences();
        Preferences editorNode = prefs.node("texteditor");


        eb.removeAllMenuItems();

        // Recent files are stored as one tab-separated string. Files that no longer exist are
        // skipped and take no number.
        StringTokenizer tok = new StringTokenizer(editorNode.get("recentfiles", ""), "\t");
        int count = 0;
        while (tok.hasMoreTokens()) {
            File f = new File(tok.nextToken());
            if (f.exists()) {
                JMenuItem tempMenuItem = new JMenuItem();
                tempMenuItem.setText((count + 1) + " " + f.getName());
                // Only the first digit is used, so the 10th file gets mnemonic '1', the same as
                // the first.
                tempMenuItem.setMnemonic(Integer.toString(count + 1).charAt(0));
                tempMenuItem.setActionCommand(f.toString());
                tempMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif")));
                tempMenuItem.addActionListener(new ActionListener() {
                                                   @Override
                                                   public void actionPerformed(ActionEvent evt) {
                                                       textEditMenuItemActionPerformed(evt);
                                                   }
                                               });
                eb.addMenuItem(tempMenuItem);
                count++;
            }
        }

        if (count > 0) eb.addSeparator();
        JMenuItem tempMenuItem = new JMenuItem("Open Script Editor...", 'e');
        tempMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/runbatch.gif")));
        tempMenuItem.addActionListener(new ActionListener() {
                                           @Override
                                           public void actionPerformed(ActionEvent evt) {
                                               textEditorButtonActionPerformed(null);
                                           }
                                       });
        eb.addMenuItem(tempMenuItem);

    }


    /**
     * Visibility follows a status from any controller, and a null status hides the button. The
     * text is taken only from the current controller's status. Both updates run on the event
     * thread.
     */
    public void setCollaborationStatus(Controller c, String newStatus) {
        SwingUtilities.invokeLater(new ArgRunnable(newStatus) {
                                       @Override
                                       public void run() {
                                           collaborationButton.setVisible(getString() != null);
                                       }
                                   });
        if (c == controller) {
            SwingUtilities.invokeLater(new ArgRunnable(newStatus) {
                                           @Override
                                           public void run() {
                                               collaborationButton.setText(getString());
                                           }
                                       });
        }
    }

    /**
     * Update the current logging status UI.
     */
    public void setLogStatus(String newStatus) {
        SwingUtilities.invokeLater(new ArgRunnable(newStatus) {
                                       @Override
                                       public void run() {
                                           loggingStatusLabel.setText(getString());
                                           // A null or empty status hides the whole logging panel.
                                           if (getString() == null || getString().length() == 0)
                                               jPanel11.setVisible(false);
                                           else
                                               jPanel11.setVisible(true);
                                       }
                                   });
    }

    /**
     * Get the current logging status UI.
     */
    public String getLogStatus() {
        // setLogStatus() updates later on the event thread, so a read straight after it may return
        // the previous text.
        return loggingStatusLabel.getText();
    }


    public void openLogFileDialog() {}

    public void setCommandHistoryCheckBox(boolean b) {
        commandHistoryCheckBoxMenuItem.setSelected(b);
        historyButton.setSelected(b);
    }

    /**
     * Sets the state of the link tree checkbox menu item and button.
     * @param b true to select them
     */
    public void setNodeTreeCheckBox(boolean b) { treeCheckBoxMenuItem.setSelected(b); nodeTreeButton.setSelected(b); }
    
    /**
     * Sets the state of the table viewer checkbox menu item and button.
     * @param b true to select them
     */
    public void setTableViewerCheckBox(boolean b) { tableViewerCheckBoxMenuItem.setSelected(b); tableViewerButton.setSelected(b); }
    
    /**
     * Sets the state of the console checkbox menu item and button, and
     * enables or disables the console of the current controller.
     * @param b true to select them and enable the console
     */
    public void setConsoleCheckBox(boolean b) { consoleCheckBoxMenuItem.setSelected(b); consoleButton.setSelected(b); controller.setConsoleEnabled(b); }

    /**
     * Returns a sorted list of all currently selected nodes in any CLI window,
     * without duplicates.
     * @return a String array containing selected nodes
     */
    public String [] getAllActiveNodes()
    {
        Vector activenodes = new Vector();
        for(int i=0; i<controllerManager.size(); i++)
        {
            String [] list = controllerManager.get(i).getSelectedNodeList();
            for(int j=0; j<list.length; j++)
            {
                // Vector.contains keeps each node once even when several CLI windows have it
                // selected.
                if(!activenodes.contains(list[j]))
                {
                    activenodes.add(list[j]);
                }
            }
        }
        // The nodes are sorted in the natural String order.
        Collections.sort(activenodes);
        return (String[]) activenodes.toArray(new String[0]);
    }
    
    /**
     * Returns the number of current active connections.
     * @return an integer
     */
    public int getActiveConnectionCount()
    {
        int count =0;
        for(int i=0; i<controllerManager.size(); i++)
        {
            String [] list = controllerManager.get(i).getSelectedNodeList();
            // Unlike getAllActiveNodes, this does not drop duplicates. A node selected in two
            // windows counts twice.
            count += list.length;
        }
        return count;
    }

    /**
     * Sets the active watch delay to the specified index of the combo box.
     * @param newindex the index in the watch delay combo box
     */
    public void setWatchDelayIndex(int newindex) 
    {
        getWatchControlPanel().setWatchDelayIndex(newindex); 
    }
    
    /**
     * Sets the watch delay equal to the function parameter.
     * @param newdelay the watch delay to set
     */
    public void setWatchDelay(String newdelay) 
    {
        getWatchControlPanel().setWatchDelay(newdelay);
    }
    
    /**
     * Sets the minimum watch delay, in seconds.
     * @param seconds an integer expressing the minimum watch delay in seconds
     */
    public void setMinWatchDelay(int seconds) { minWatchDelay = seconds; }
    
    /**
     * Returns the index of the watch delay combo box.
     * @return the index of the watch delay combo box
     */
    public int getWatchDelayIndex()
    {
        return getWatchControlPanel().getWatchDelayIndex();
    }
    
    /**
     * Returns the watch delay in seconds based on the selection in the
     * watch delay combo box.
     * @return the watch delay in seconds
     */
    public float getWatchDelay()
    {
        return getWatchControlPanel().getWatchDelay();
    }

    /**
     * Changes the list of watched items.
     * @param v a Vector containing Strings, each of which is a CLI command
     *		that will be repeatedly executed during watch mode.
     */
    public void setWatchedItems(Vector v)
    {
        getWatchControlPanel().setWatchedItems(v);
    }
    
    /**
     * Returns whether the Watch Mode toolbar is visible.
     * @return a boolean.  true indicates that it is visible.
     */
    public boolean getWatchControlsVisible()
    {
        return (watchControlPanel != null && watchControlPanel.isVisible());
    }
    
    /**
     * Obtain a reference to the watch control panel.
     * @return the watch control panel
     */
    public WatchControlPanel getWatchControlPanel()
    {
        // Create the Watch Control Panel if necessary
        if(watchControlPanel == null)
        {
            watchControlPanel = new WatchControlPanel(this);
            cliPanel.add(watchControlPanel, BorderLayout.NORTH);
        }
        
        return watchControlPanel;
    }
    
    /**
     * Shows or hides the Watch Mode toolbar and disables the controls that
     * are not available while it is shown.
     * @param b a boolean.  true indicates that it should be visible.
     */
    public void setWatchControlsVisible(boolean b)
    {
        if(b)
        {
            getWatchControlPanel().setVisible(true);
        }
        else
        {
            // If null then just save some time by not creating the watch control panel
            if(watchControlPanel != null) getWatchControlPanel().setVisible(false);
        }
        
        if(toolsMenuItems != null)
        {
            toolsMenuItems.watchMenuItem.setEnabled(!b);
            toolsMenuItems.collaborateMenuItem.setEnabled(!b);
            // The collaborate tool is hidden as well as disabled while watching.
            toolsMenuItems.collaborateMenuItem.setVisible(!b);
        }
        watchMenu.setVisible(b);
        watchMenu.setEnabled(b);
        watchButton.setSelected(b);
        
        // Connect, node select, disconnect = disabled
        ConnectMenuItem.setEnabled(!b);
        connectButton.setEnabled(!b);
        nodeTypeButton.setEnabled(!b);
        collaborateButton.setEnabled(!b);
        logoutMenuItem.setEnabled(!b);
        logoutButton.setEnabled(!b);
        
        // Disconnect/ControlKey = disabled
        hangupMenuItem.setEnabled(!b);
        breakMenuItem.setEnabled(!b);
        reloginMenuItem.setEnabled(!b);
        logoutFromAllMenuItem.setEnabled(!b);
        
        // Run Batch = Disabled
        batchMenu.setEnabled(!b);
        batchMenu.setVisible(!b);
        runBatchButton.setEnabled(!b);

        // Link Tree = disabled
        nodeTreeButton.setEnabled(!b);
        
        // Table Viewer = disabled
        try {
        	// tableViewerDialog is null until the table viewer has been opened. The empty catch
        	// lets watch mode start without it.
        	tableViewerDialog.setEnabled(!b);
        } catch(NullPointerException npe){
        	
        }
        
        // Link Tree Options
        treeCheckBoxMenuItem.setEnabled(!b);
        
        // User Buttons toolbar
        userButtonsMenuItem.setEnabled(!b);
        userButtonsToggleButton.setEnabled(!b);
        // The user buttons reappear after watch mode only if the options still ask for them.
        if(commandButtonPanel != null) commandButtonPanel.setVisible(!b && options.userButtonsVisible);
        
        // Watch Mode graph
        if(b)
        {
            // Setup the entries in the watch graph
            watchControlPanel.setup(controller);

            if(watchControlPanel.isWatchGraphButtonSelected() != options.watchGraphVisible) {}
            // The panel exists here because the visible branch above created it. The graph follows
            // options.watchGraphVisible on entry and is always hidden on exit.
            setWatchGraphVisible(controller, options.watchGraphVisible);
        }
        else
        {
            // Hide the watch graph
            setWatchGraphVisible(controller, false);
        }
    }
    
    /**
     * Does nothing.
     * @param b ignored
     */
    public void setWatchSummaryButtonVisible(boolean b)
    {
        
    }
    
    /**
     * Is watch paused?
     * @return true if watch is currently paused
     */
    public boolean isWatchPaused()
    {
        return getWatchControlPanel().pauseButton.isSelected();
    }
    
    /**
     * Manually set the watch mode index for the current panel.
     * @param index the index in the watch mode combo box
     */
    public void setWatchModeIndex(int index)
    {
        getWatchControlPanel().watchModeComboBox.setSelectedIndex(index);
    }

    /**
     * Returns the index of the watch mode combo box.
     * @return the index of the watch mode combo box.  -1 indicates that no
     *		item is selected.
     */
    public int getWatchModeIndex()
    {
        return getWatchControlPanel().watchModeComboBox.getSelectedIndex();
    }
    
    /**
     * Returns the width of the CLI, in characters.
     * @return the width of the CLI in characters
     */
    public int getCLIWidth()
    {
        // Two columns are taken off the pixel width divided by the character width. An 820 px CLI
        // with 10 px characters gives 82 - 2 = 80.
        return (controller.cli.getWidth() / controller.cli.getCharWidth()) - 2;
    }
    
    /**
     * Returns the height of the CLI, in lines.
     * @return the height of the CLI in lines
     */
    public int getCLIHeight()
    {
        // Only the visible part of the CLI counts. A 400 px visible height with 16 px lines gives
        // 25.
        return controller.cli.getVisibleRect().height / controller.cli.getCharHeight();
    }
    
    /**
     * Returns the width of a CLI character, in pixels.
     * @return the width of the a CLI character in pixels
     */
    public int getCharWidth()
    {
        return controller.cli.getCharWidth();
    }

    /**
     * Table mode is not supported here; does nothing.
     */
    public void startTableMode(){}
    
    public void startTableMode(String newCommand){}
  
    /**
     * Table mode is not supported here; does nothing.
     */
    public void endTableMode(){}

    /**
     * Use this to turn on the alarm light with the specified severity.
     * @param severity the alarm severity
     */
    public void turnOnAlarmLight(int severity)
    {
        // Turn on the light the the specified color and maintain a count so that it can be turned
        // out later only if necessary
        TimerTask task = null;
        // Severities 0 to 4 map to info, minor, major, critical and cleared. Each has its own
        // pending counter and its own light.
        switch(severity)
        {
            // Info
            case 0:
                // Increment the count of lights that we have on in a timer off
                infoLightsPending++;
                SwingUtilities.invokeLater(new Runnable() { public void run() { infoLight.setBackground(new Color(153,153,255)); } });
                // The java.util.Timer runs this task on its own thread, so the colour change is
                // handed back to the event thread. The counter lets overlapping alarms share one
                // light. Two severity 2 alarms in a row raise majorLightsPending to 2. The first
                // task drops it to 1 and the light stays orange. Only the second task, at 0, turns
                // it gray.
                task = new TimerTask() { public void run() { infoLightsPending--; if(infoLightsPending == 0) { SwingUtilities.invokeLater(new Runnable() { public void run() { infoLight.setBackground(Color.gray); } }); } } };
                break;
                
            // Minor
            case 1:
                minorLightsPending++;
                SwingUtilities.invokeLater(new Runnable() { public void run() { minorLight.setBackground(new Color(255,255,0)); } });
                task = new TimerTask() { public void run() { minorLightsPending--; if(minorLightsPending == 0) { SwingUtilities.invokeLater(new Runnable() { public void run() { minorLight.setBackground(Color.gray); } }); } } };
                break;
                
            // Major
            case 2:
                majorLightsPending++;
                SwingUtilities.invokeLater(new Runnable() { public void run() { majorLight.setBackground(new Color(255,200,0)); } });
                task = new TimerTask() { public void run() { majorLightsPending--; if(majorLightsPending == 0) { SwingUtilities.invokeLater(new Runnable() { public void run() { majorLight.setBackground(Color.gray); } }); } } };
                break;
                
            // Critical
            case 3:
                criticalLightsPending++;
                SwingUtilities.invokeLater(new Runnable() { public void run() { criticalLight.setBackground(new Color(255,100,100)); } });
                task = new TimerTask() { public void run() { criticalLightsPending--; if(criticalLightsPending == 0) { SwingUtilities.invokeLater(new Runnable() { public void run() { criticalLight.setBackground(Color.gray); } }); } } };
                break;

            // Cleared
            case 4:
                clearLightsPending++;
                SwingUtilities.invokeLater(new Runnable() { public void run() { clearLight.setBackground(new Color(0,255,0)); } });
                task = new TimerTask() { public void run() { clearLightsPending--; if(clearLightsPending == 0) { SwingUtilities.invokeLater(new Runnable() { public void run() { clearLight.setBackground(Color.gray); } }); } } };
                break;

            // Unknown severity
            default:
                break;
        }

        // Schedule the timer task
        if(options.alarmLightDuration < 0) options.alarmLightDuration = 5;
        // alarmLightDuration is in seconds and a negative value is reset to 5 first, so the
        // default light stays on for 5 * 1000 = 5000 ms after the last alarm of that severity.
        lightTimer.schedule(task, options.alarmLightDuration * 1000);
    }

    /**
     * Gives the CLI the focus on the event thread.
     */
    public void grabCLIFocus()
    {
        SwingUtilities.invokeLater(grabCLIFocusRunnable);
    }
    
    /**
     * Set the watch label to the specified text.
     * @param newText the new text of the watch label
     */
    public void setWatchLabel(String newText) { watchLabel.setText(newText); }
    
    /**
     * Clear the watch label.
     */
    public void clearWatchLabel()
    {
        // The label is only reset when it holds text, so an empty label is not updated again.
        if(watchLabel.getText().length() > 0) watchLabel.setText("");
    }

    /**
     * Adds each plugin that should be added to the Plugin menu.
     */
    private void addPluginMenuItems()
    {
        // Go through the plugins
        int pluginCount = 0;
        for(int j=0; j<options.plugins.size(); j++)
        {
            // Obtain the plugin and check if it should be added to the Plugin menu
            Class plugin = (Class) options.plugins.get(j);
            try
            {
                // Add to the menu if necessary
                if(plugin.getField("onMenu").getBoolean(null))
                {
                    String title = plugin.getField("title").get(null).toString();
                    JMenuItem newItem = new JMenuItem(title);
                    newItem.setText(plugin.getField("title").get(null).toString());
                    // The plugin's index in options.plugins is stored as the action command.
                    // refreshPluginMenuItems parses it back to look up options.pluginStatus.
                    newItem.setActionCommand(Integer.toString(j));
                    newItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { pluginMenuItemActionPerformed(evt); } });
                    pluginMenu.add(newItem);
                    pluginCount++;
                }
            }
            catch(NoSuchFieldException exc){}
            catch(IllegalAccessException exc){}
        }
        
        // Only display the plugin menu if plugins exist
        if(options.plugins.size() > 0)
        {
            pluginMenu.setVisible(true);
                pluginMenu.setEnabled(true);
        }

        // Refresh the status of the plugin menu items
        refreshPluginMenuItems();
    }

    /**
     * Refresh whether the plugin menu items are enabled based on the
     * status of their plugins.
     */
    public void refreshPluginMenuItems()
    {
        // Update the enabled status of each plugin menu item
        int enabledCount = 0, pluginCount = 0;
        for(int i=0; i<pluginMenu.getMenuComponentCount(); i++)
        {
            JMenuItem menuItem = (JMenuItem) pluginMenu.getMenuComponent(i);
            try
            {
                // Set the plugin status and update the enabled count
                int pluginIndex = Integer.parseInt(menuItem.getActionCommand());
                pluginCount++;
                // A disabled plugin's item is hidden as well as disabled. An action command that
                // is not a number, or an index outside pluginStatus, is swallowed by the catch and
                // leaves the item unchanged.
                boolean enabled = ((Boolean) options.pluginStatus.get(pluginIndex)).booleanValue();
                menuItem.setEnabled(enabled);
                menuItem.setVisible(enabled);
                if(enabled) enabledCount++;
            }
            catch(Exception e){}
        }
        
        // Enable/disable the plugin menu based on whether ANY plugins are loaded
        pluginMenu.setVisible(options.plugins.size() > 0);
        pluginMenu.setEnabled(options.plugins.size() > 0);
        
        // Refresh the plugin items of the Tools menu if possible
        if(toolsMenuItems != null) toolsMenuItems.refreshPluginMenuItems();
    }

    /**
     * Add the batch menu items to the Run Batch menu.
     */
    public void addBatchMenuItems()
    {
        batchMenu.setEnabled(true);
        batchMenu.setVisible(true);
    	// The refresh item stays hidden unless a BatchServer is found while the tree is walked.
    	refreshRemoteJobsMenuItem.setVisible(false);
    	refreshRemoteJobsMenuItem.setEnabled(false);
        if(!options.batchGroup.isEmpty())
        {
            // Remove all existing menu items - batchMenuSize is the number of
            // default menu items
            while(batchMenu.getMenuComponentCount() > batchMenuSize) batchMenu.remove(batchMenuSize);
            
            // Add new items recursively
            addBatchMenuItems(batchMenu, options.batchGroup);
        }
    }
    
    /**
     * Adds batch items to the specified menu.
     * @param menu the menu to which items should be added
     * @param group the group that contains the items and subgroups
     */
    private void addBatchMenuItems(JMenu menu, BatchJobGroup group)
    {
        // Add each item in the group
        for(int i=0; i<group.treenode.getChildCount(); i++)
        {
            // Try to add a sub menu item for this object
            try
            {
                // Get a reference to this object as a group from the tree node object
                BatchJobGroup newgroup = (BatchJobGroup) ((DefaultMutableTreeNode) group.treenode.getChildAt(i)).getUserObject();

                // Add a item to represent this group
                JMenu newmenu = new JMenu(newgroup.getName());
                
                // This is an exact class check, so only BatchServer itself gets the remote folder
                // icon. load() runs while the menu is being built, and a server anywhere in the
                // tree reveals the refresh item.
                if (newgroup.getClass()==BatchServer.class){
                	newmenu.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/RemoteFolder.gif")));
                	((BatchServer)newgroup).load();
                	refreshRemoteJobsMenuItem.setVisible(true);
                	refreshRemoteJobsMenuItem.setEnabled(true);
                }
                else newmenu.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Folder16.gif")));
                menu.add(newmenu);
                
                // If this menu is empty, then add a disabled item that says "empty"
                if(newgroup.treenode.getChildCount() == 0)
                {
                    JMenuItem emptyMenuItem = new JMenuItem("(Empty)");
                    emptyMenuItem.setEnabled(false);
                    newmenu.add(emptyMenuItem);
                }
                
                // Fill the menu recursively
                addBatchMenuItems(newmenu, newgroup);
            }
            
            // Cannot add a sub menu item so just add a regular one
            catch(ClassCastException e)
            {
                // Try to add a sub item for this object
                try
                {
                    // Get a reference to this object as a item from the tree node object
                    BatchJobInfo newitem = (BatchJobInfo) ((DefaultMutableTreeNode) group.treenode.getChildAt(i)).getUserObject();

                    // Add a item to represent this item
                    JMenuItem newmenuitem = new JMenuItem(newitem.getName());
                    if(newitem.targets) newmenuitem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/BatchTarget16.gif")));
                    else if(newitem.url) newmenuitem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/WebComponent16.gif")));
                    else newmenuitem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/File.gif")));
                    
                    // Add extra information if needed
                    if(newitem.getClass() == BatchJobInfo.class)
                    {
                        newmenuitem.addActionListener(batchmenuitemActionListener);
                        String command = newitem.filename;
                        // The command packs the job flags after the filename, and the batch
                        // listener parses them back out. A target job "a.txt" titled "Core"
                        // becomes "a.txt~target~ttitleCore".
                        if(newitem.targets) command += "~target";
                        if(newitem.targetTitle != null && newitem.targetTitle.trim().length() > 0) command += "~ttitle" + newitem.targetTitle;
                        
                        // Indicate whether the menu item can be selected
                        newmenuitem.setEnabled(newitem.enabled);
                        
                        // Set the command for the menu item
                        newmenuitem.setActionCommand(command);
                    }
                    menu.add(newmenuitem);
                }
                
                // Item not instance of BatchJobInfo
                catch(ClassCastException e2){}
            }
        }
    }
    
    /**
     * Sends the BREAK signal.
     */
    public void sendBreak()
    {
        // There is no triggering event, so null is passed as the event.
        breakMenuItemActionPerformed(null);
    }

    /**
     * Calls startBatchTargets(String resource, boolean multitab, String title)
     * without multiple tabs and without a title.
     */
    public void startBatchTargets(String resource) { startBatchTargets(resource, false, null); }

    /**
     * Displays the Batch Target dialog for the appropriate job.
     * @param resource the batch target job
     * @param multitab if true then open multiple tabs
     * @param title the title of the dialog
     */
    public void startBatchTargets(String resource, boolean multitab, String title)
    {
        // Open the BatchTargetChooserDialog
        if(batchTargetModel == null) batchTargetModel = new BatchTargetModel();
        // One BatchTargetModel is created on first use and shared by every chooser dialog opened
        // afterwards.
        BatchTargetChooserDialog btc = new BatchTargetChooserDialog(this, batchTargetModel, false);
        
        // Set property values
        if(title != null && title.trim().length() > 0) btc.setTitle(title);
        // The title, multitab flag and job are set, and peers are looked up, before the dialog is
        // shown.
        btc.setMultitabForced(multitab);
        btc.setSelectedJob(resource);
        btc.lookupPeersForJob();
        btc.show();
    }
    
    /**
     * Return a list of all controllers that are currently selected.
     */
    public Controller [] getSelectedControllers()
    {
        // tabPane must actually be a CLITabbedPane, or this cast throws ClassCastException.
        return ((CLITabbedPane) tabPane).getSelectedControllers();
    }

    public void updateContextSensitiveItems() {
        // Callers may be on any thread, so all reads of controller state and all widget changes
        // below run later on the Swing event thread, after events already queued.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                boolean passportSelected = false;
                boolean nodeTreeSupported = false;
                boolean nodesActive = false;
                boolean watching = false;
                boolean plainTelnetMode = false;
                boolean dumbTerminalNodeType = false;
                boolean nodesConnected = false;
                boolean sshMode = false;
                boolean tl1NodeSelected = false;
                boolean runningScript = false;
                NodeType firstSelectedNodeType = null;
                boolean mixednodetypes = false;
                boolean collaborationclient = false;
                boolean keepalive = false;
                boolean contextDialogs = false;

                for (int i = 0; i < controllerManager.size(); i++) {
                    Controller c = (Controller)controllerManager.get(i);
                    
                    // Only the context dialog of the tab at the selected index stays shown. This
                    // relies on controllerManager holding controllers in the same order as the
                    // tabs, as findTab also does.
                    if (c.contextDialog != null) {
                        c.contextDialog.setTemporarilyHidden(i != tabPane.getSelectedIndex());
                    }

                }

                // More than one tab can be selected. Every flag below is true if it holds for any
                // selected controller.
                Controller[] selectedControllers = ((CLITabbedPane)tabPane).getSelectedControllers();


                for (int i = 0; i < selectedControllers.length; i++) {
                    // Node type index 0 is what sets passportSelected. The alarm, table viewer,
                    // CSV logging and jPanel12 controls depend on it.
                    if (selectedControllers[i].nodeManager.isNodeTypeSelected(0)) {
                        passportSelected = true;
                    }
                    // If the node tree feature is enabled, but we've opened nodes in
                    // the host list, allow the node tree.
                    if (selectedControllers[i].nodeManager.isNodeTreeSupported() || (selectedControllers[i].nodeTreePanel != null && selectedControllers[i].nodeTreePanel.getFileMode())) {
                        nodeTreeSupported = true;
                    }
                    if (selectedControllers[i].nodeManager.getSelectedNodeCount() > 0) {
                        nodesActive = true;
                    }
                    if (selectedControllers[i].watching) {
                        watching = true;
                    }
                    if (selectedControllers[i].doingTelnet()) {
                        plainTelnetMode = true;
                    }
                    if (selectedControllers[i].nodeManager.getNodeCount() > 0) {
                        nodesConnected = true;
                    }
                    if (((selectedControllers[i].plainTelnetController != null && selectedControllers[i].plainTelnetController.sshMode ) || selectedControllers[i].nodeManager.getSSHStatus())) {
                        sshMode = true;
                    }
                    if (selectedControllers[i].nodeManager.getCurrentNode() instanceof TL1Node) {
                        tl1NodeSelected = true;
                    }

                    if (selectedControllers[i].nodeManager.getCurrentNode() instanceof PlainTelnet || selectedControllers[i].nodeManager.getCurrentNode() instanceof Rlogin) {
                        dumbTerminalNodeType = true;
                    }

                    if (selectedControllers[i].parsingScript || selectedControllers[i].runningFromBatchTargets) {
                        runningScript = true;
                    }

                    // The first selected controller's type is kept for comparison. The public
                    // field is overwritten on every pass, so after the loop it holds the last
                    // controller's type. With no selected controllers it keeps whatever it held
                    // before.
                    if (i == 0) {
                        firstSelectedNodeType = selectedNodeType = selectedControllers[i].nodeManager.getSelectedNodeTypeObject();
                    } else {
                        selectedNodeType = selectedControllers[i].nodeManager.getSelectedNodeTypeObject();
                    }
                    // A null type never marks the selection as mixed, but a trailing null still
                    // leaves selectedNodeType null.
                    if (selectedNodeType != null && !selectedNodeType.equals(firstSelectedNodeType)) {
                        mixednodetypes = true;
                    }
                    if (selectedControllers[i].collaboration.isCollaborationClient()) {
                        collaborationclient = true;
                    }

                    if (selectedControllers[i].nodeManager.isKeepAliveEnabled()) {
                        keepalive = true;
                    }
                    // Any exception here, including a null plainTelnetController, leaves keepalive
                    // as it was.
                    try {
                        if (selectedControllers[i].plainTelnetController.isKeepAliveEnabled()) {
                            keepalive = true;
                        }
                    } catch (Exception e) {}

                    if (selectedControllers[i].contextDialog != null) {
                        contextDialogs = true;
                    }
                }

                // With differing node types across the selection, no single type is reported; the
                // node type button is then hidden unless in plain telnet mode.
                if (mixednodetypes) {
                    selectedNodeType = null;
                }

                hangupButton.setEnabled(plainTelnetMode);
                hangupButton.setVisible(plainTelnetMode);
                logoutButton.setEnabled(!plainTelnetMode && nodesActive);
                logoutButton.setVisible(!plainTelnetMode && nodesActive);
                // The watch controls appear only when exactly one tab is selected and it is
                // watching.
                setWatchControlsVisible(watching && selectedControllers.length == 1);
                alarmButton.setVisible(passportSelected || options.alarmWindowAlwaysEnabled);
                alarmButton.setEnabled(passportSelected || options.alarmWindowAlwaysEnabled);
                tableViewerCheckBoxMenuItem.setVisible(passportSelected || tl1NodeSelected);
                tableViewerCheckBoxMenuItem.setEnabled(passportSelected || tl1NodeSelected);
                tableViewerButton.setVisible(passportSelected || tl1NodeSelected);
                tableViewerButton.setEnabled(passportSelected || tl1NodeSelected);
                treeCheckBoxMenuItem.setEnabled(nodeTreeSupported);
                treeCheckBoxMenuItem.setVisible(nodeTreeSupported);
                nodeTreeButton.setEnabled(nodeTreeSupported);
                nodeTreeButton.setVisible(nodeTreeSupported);
                // tableViewerDialog stays null until the dialog is created; in that case the
                // NullPointerException is ignored.
                try {
                    tableViewerDialog.setEnabled(passportSelected || tl1NodeSelected);
                } catch (NullPointerException e) {}

                // When treeVisible is set, the tree follows whether it is supported. Otherwise
                // this only ever closes it, never opens it.
                if (options.treeVisible) {
                    setNodeTreeOpened(nodeTreeSupported);
                } else if (!nodeTreeSupported) {
                    setNodeTreeOpened(false);
                }

                watchButton.setEnabled(!plainTelnetMode);
                watchButton.setVisible(!plainTelnetMode);

                keepAliveCheckBoxMenuItem.setEnabled(nodesActive || plainTelnetMode);
                keepAliveCheckBoxMenuItem.setSelected(keepalive);

                batchMenuItem.setEnabled(!watching && !runningScript && !collaborationclient);
                recordScriptMenuItem.setEnabled(!watching && !runningScript && !collaborationclient);
                batchTargetMenuItem.setEnabled(!watching && !runningScript);
                localechoCheckBoxMenuItem.setEnabled(plainTelnetMode);
                localechoCheckBoxMenuItem.setVisible(plainTelnetMode);
                // With no telnet controller the local echo box is shown unchecked.
                try {
                    localechoCheckBoxMenuItem.setSelected(controller.plainTelnetController.localEcho);
                } catch (NullPointerException e) {
                    localechoCheckBoxMenuItem.setSelected(false);
                }

                batchMenu.setEnabled(!watching);
                batchMenu.setVisible(!watching);

                runBatchButton.setEnabled(!watching && !runningScript && !collaborationclient);
                batchTargetMenuItem.setEnabled(!plainTelnetMode && !collaborationclient);

                reloginMenuItem.setEnabled(nodesActive || plainTelnetMode);
                logoutFromAllMenuItem.setEnabled(nodesConnected && !plainTelnetMode);
                logoutMenuItem.setEnabled(nodesActive && !plainTelnetMode);
                if (logoutCurrentMenuItem != null) {
                    logoutCurrentMenuItem.setEnabled(nodesActive || plainTelnetMode);
                }
                hangupMenuItem.setEnabled(nodesActive || plainTelnetMode);
                breakMenuItem.setEnabled(nodesActive || plainTelnetMode);

                jPanel12.setVisible(passportSelected);

                updateScriptControls();


                if (commandButtonPanel != null) {
                    commandButtonPanel.updateButtons();
                }

                logToCSVCheckBox.setVisible(passportSelected);
                logToCSVCheckBox.setEnabled(passportSelected);

                setSSHStatus(sshMode);

                // Element 1 of loggingEnabled alone decides whether the menu offers to open or to
                // close a log file.
                if (!controller.term.loggingEnabled[1]) {
                    logToUserFileMenuItem.setText("Log to File...");
                } else {
                    logToUserFileMenuItem.setText("Close Log File");
                }
                
                options.consoleHandler = controller.nodeManager.consoleHandler;

                updateLogoutButton();

                if (!plainTelnetMode && selectedNodeType == null) {
                    nodeTypeButton.setEnabled(false);
                    nodeTypeButton.setVisible(false);
                } else {
                    // In plain telnet mode with no node type, the button is labelled "Dumb
                    // Terminal".
                    if (selectedNodeType != null) {
                        nodeTypeButton.setText(selectedNodeType.shortName);
                    } else {
                        nodeTypeButton.setText("Dumb Terminal");
                    }
                    nodeTypeButton.setEnabled(true);
                    nodeTypeButton.setVisible(true);
                }
                currentTypeCheckBoxMenuItem.setSelected(!plainTelnetMode || dumbTerminalNodeType);
                dumbTerminalCheckBoxMenuItem.setSelected(plainTelnetMode && !dumbTerminalNodeType);

                logToCSVCheckBox.setSelected(controller.csvLogFile != null);

                // Disable the patch and file transfer tools while context dialogs are open.
                if (toolsMenuItems != null || contextDialogs) {
                    // The next two lines read toolsMenuItems directly. When only contextDialogs is
                    // true, they depend on this call leaving the field non-null.
                    getToolsMenuItems().sendSinglePatchMenuItem.setEnabled(!contextDialogs);
                    toolsMenuItems.patchCalculatorMenuItem.setEnabled(!contextDialogs);
                    toolsMenuItems.fileTransferMenuItem.setEnabled(!contextDialogs);
                }

                passwordBookMenuItem.setVisible(controller.options.allowHideUnhidePasswords && (nodesActive || plainTelnetMode));
                passwordBookMenuItem.setEnabled(controller.options.allowHideUnhidePasswords && (nodesActive || plainTelnetMode));
                
                //update window title
                if (selectedControllers.length == 1 && !selectedControllers[0].getTabName().equals("No nodes")) {
                    setTitle("CLI*manager - " + selectedControllers[0].getTabName());
                } else {
                    setTitle("CLI*manager");
                }
            }
        });
    }


    public void setHangupEnabled(boolean b) {
        hangupMenuItem.setEnabled(b);
        breakMenuItem.setEnabled(b);
    }

    public void setAnnotationAllowed(boolean b) {
        annotateMenuItem.setEnabled(b);
    }

    public void setAnnotationInProgress(boolean b) {
        if (b == true) {
            annotateMenuItem.setText("Abort Note");
        } else {
            annotateMenuItem.setText("Add Note");
        }
    }


    /**
     * If true, sets the sidebar to the right, regardless of what side it was
     * on before. If false, sets the sidebar to the left.
     *
     * @param b sets sidebar on right if true, left if false.
     */
    public void setSidebarOnRight(boolean b) {
        // The divider position is measured from the left. Swapping sides mirrors it so the sidebar
        // keeps its width: width 1000 with the divider at 200 becomes 800.
        int pos = jSplitPane2.getDividerLocation();
        if (b) {
            if (jSplitPane2.getRightComponent() != sidebar) {
                // Both children are removed first so neither ends up attached twice while the
                // sides are swapped.
                jSplitPane2.remove(sidebar);
                jSplitPane2.remove(jSplitPane3);
                jSplitPane2.setRightComponent(sidebar);
                jSplitPane2.setLeftComponent(jSplitPane3);
                // Weight 1.0 gives extra width to the left pane (jSplitPane3) when the window
                // grows, so the sidebar on the right keeps its size.
                jSplitPane2.setResizeWeight(1.0);
                //Move divider to previous location
                jSplitPane2.setDividerLocation(jSplitPane2.getWidth() - pos);

            }
        } else {
            if (jSplitPane2.getLeftComponent() != sidebar) {
                jSplitPane2.remove(sidebar);
                jSplitPane2.remove(jSplitPane3);
                jSplitPane2.setLeftComponent(sidebar);
                jSplitPane2.setRightComponent(jSplitPane3);
                // Weight 0.0 gives extra width to the right pane, so the sidebar on the left keeps
                // its size.
                jSplitPane2.setResizeWeight(0.0);
                //Move divider to previous location
                jSplitPane2.setDividerLocation(jSplitPane2.getWidth() - pos);
            }
        }
        options.sideBarOnRight = b;
        if (options.sideBarOnRight == false) {
            sidebarToggleButton.setIcon(new ImageIcon(this.getClass().getResource("/garrovo/images/SideBarLeft16.gif")));
        } else {
            sidebarToggleButton.setIcon(new ImageIcon(this.getClass().getResource("/garrovo/images/SideBarRight16.gif")));
        }
        sidebar.updateSwapButton();
        // Keyboard focus goes back to the CLI after the swap.
        controller.cli.grabFocus();
    }

    public void setNodeTreeOpened(boolean b) {
        if (b) {
            openNodeTree();
        } else {
            closeNodeTree();
        }
    }

    public void openNodeTree() {
        treeCheckBoxMenuItem.setSelected(true);
        nodeTreeButton.setSelected(true);
        controller.startNodeTree();
        // The tree's toggles are enabled only when the selected node type index is 0.
        controller.nodeTreePanel.setTogglesEnabled(controller.nodeManager.getSelectedNodeType() == 0);
        controller.nodeTreePanel.setVisible(true);

        //Remove all other nodetree tabs.
        for (int i = 0; i < controllerManager.size(); i++) {
            Controller c = (Controller)controllerManager.get(i);
            if (c.nodeTreePanel != null && c != controller) {
                sidebar.removeTab(c.nodeTreePanel);
            }
        }

        // Opening the tree forces the sidebar open, running the toggle handler with a null event
        // as if the button had been clicked.
        if (sidebarToggleButton.isSelected() == false) {
            sidebarToggleButton.setSelected(true);
            sidebarToggleButtonActionPerformed(null);
        }

        sidebar.addTab("Node Tree", controller.nodeTreePanel, true);

        controller.nodeTreePanel.updateNodeList();
    }

    public int getNodeTreeDividerLocation() {
        return jSplitPane2.getDividerLocation();
    }

    public void closeNodeTree() {
        // The width is saved before endNodeTree runs below. This keeps the last width used while a
        // tree was open.
        if (controller.nodeTreePanel != null) { //save this before we clear the controller
            // Because the node tree needs to be remade for each controller, if one
            // is active one has to be active for this width to be set.
            options.treeWindowWidth = jSplitPane2.getDividerLocation();
        }

        // Every controller's tree tab is removed, but only the current controller's tree is ended.
        // The others keep their panels for when their tab is selected.
        for (int i = 0; i < controllerManager.size(); i++) {
            Controller c = (Controller)controllerManager.get(i);
            if (c.nodeTreePanel != null) {
                sidebar.removeTab(c.nodeTreePanel);
                if (c == controller) {
                    c.endNodeTree();
                }
            }
        }

        treeCheckBoxMenuItem.setSelected(false);
        nodeTreeButton.setSelected(false);
    }

    public void setMapOpened( boolean b ) {
        //Check null first to avoid NPE
        if (b && mapPanel == null) {
            mapPanel = new MapPanel(this);
            jSplitPane3.setLeftComponent(mapPanel); //adds the mappanel
            jSplitPane3.resetToPreferredSizes();
            controller.startMapListener();
        }
        mapCheckBoxMenuItem.setSelected(b);
        mapButton.setSelected(b);
        if ( mapPanel != null )
            mapPanel.setVisible(b);
        undoMenuItem.setVisible(b);
        redoMenuItem.setVisible(b);
        jSeparator16.setVisible(b);
        // disable the map menu if no map is open
        mapMenu.setEnabled(b);
        mapMenu.setVisible(b);
        if ( b ) {
          // The divider is restored to the saved map width, and the 5 pixel divider is made
          // draggable again.
          jSplitPane3.setDividerLocation( options.mapWindowWidth );
          jSplitPane3.setDividerSize(5);
        } else {
            // The map panel might be uninitiated and "visible"
            if (mapPanel != null && mapPanel.isVisible())
                options.mapWindowWidth = jSplitPane3.getDividerLocation();

            // A zero-size divider hides the split while no map is open.
            jSplitPane3.setDividerSize(0);
        }
    }

    public void setAddMapNodesEnabled( boolean b ) {
        addNodesToMapMenuItem.setEnabled(b);
    }

    public void setCLIOpened() {
        // If you tried to move the CLI, but it was small, put it in a little more
        if (jSplitPane3.getDividerLocation() + jSplitPane3.getDividerSize() >= jSplitPane3.getSize().height) {
            if (jSplitPane3.getLastDividerLocation() < jSplitPane3.getDividerLocation()) {
                jSplitPane3.setDividerLocation(jSplitPane3.getLastDividerLocation());
            } else {
                jSplitPane3.setDividerLocation(0.5);
            }
        }
    }

    public int getMapPanelDividerLocation() {
        return jSplitPane3.getDividerLocation();
    }

    public void setMapPanelDividerLocation(int location) {
        jSplitPane3.setDividerLocation(location);
    }


    public void setLeftRightVisible(boolean b) {
        setLeftRightIcon();
        // b is handed to the runnable because the button change runs later on the event thread.
        SwingUtilities.invokeLater(new ArgRunnable(b) {
            public void run() {
                getWatchControlPanel().leftRightJustifyButton.setVisible(getBoolean());
            }
        });
    }

    public void setLeftRightIcon() {

        SwingUtilities.invokeLater( new Runnable() {
        public void run() {
            if (controller.watchRightJustify) {
                getWatchControlPanel().leftRightJustifyButton.setIcon(rightJustifyIcon);
            } else {
                getWatchControlPanel().leftRightJustifyButton.setIcon(leftJustifyIcon);
            }
        } } );
    }

    public void setWatchSaveButton(boolean b) {
    }

    public void setHighlightButtonVisible(boolean b) {
        getWatchControlPanel().highlightButton.setVisible(b);
    }

    public void setWatchSaveButtonVisible(boolean b) {
        getWatchControlPanel().savewatchButton.setVisible(b);
    }

    /**
     * Matches by identity, not equals. The index is the controller's position in
     * controllerManager, which is used as the tab index; -1 when absent.
     */
    public int findTab(CLITab c) {
        for (int i = 0; i < controllerManager.size(); i++) {
            if (controllerManager.get(i) == c) {
                return i;
            }
        }
        return -1;
    }

    //Where tab icons are decided.
    public void updateTabStatus(CLITab c) {
        // Icons are set later on the event thread, so the tab may have closed before the runnable
        // runs.
        SwingUtilities.invokeLater(new UpdateTabStatusRunnable(c));
    }
    private class UpdateTabStatusRunnable implements Runnable {
        private CLITab c;
        public UpdateTabStatusRunnable(CLITab c) {
            this.c = c;
        }
        public void run() {
            try {
                // An index that no longer matches a tab can throw ArrayIndexOutOfBoundsException;
                // it is caught below and the icon is left unchanged.
                int tab = findTab(c);
                CLITab tabController = controllerManager.get(tab);
                // An open context dialog decides the icon in place of the controller status: the
                // wait icon while busy, otherwise the dialog's own icon.
                if (tabController instanceof Controller && ((Controller)tabController).contextDialog != null) {
                    ContextDialog cd = ((Controller)tabController).contextDialog;
                    if (cd.isBusy()) {
                        tabPane.setIconAt(tab, waitIcon);
                    } else {
                        tabPane.setIconAt(tab, cd.getIcon());
                    }
                } else {
                    // Status values outside 0 to 6 leave the current icon in place.
                    switch (tabController.getControllerStatus()) {
                        case 0:
                            tabPane.setIconAt(tab, redtabIcon);
                            break;
                        case 1:
                            tabPane.setIconAt(tab, greentabIcon);
                            break;
                        case 2:
                            tabPane.setIconAt(tab, collaborateIcon);
                            break;
                        case 3:
                            tabPane.setIconAt(tab, watchIcon);
                            break;
                        case 4:
                            tabPane.setIconAt(tab, telnetIcon);
                            break;
                        case 5:
                            tabPane.setIconAt(tab, questionIcon);
                            break;
                        case 6:
                            tabPane.setIconAt(tab, waitIcon);
                            break;
						default:
							break;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }
    }

    /**
     * To recalculate names after scan, etc. tab contents don't change.
     */
    public void updateTabNames() {
        SwingUtilities.invokeLater(
                new Runnable() {

                    @Override
                    public void run() {

                        try {
                            // tabPaneStateChanged returns early while this is true, so the title
                            // and selection resets below do not switch controllers.
                            refreshingTabs = true;
                            int selectedTab = tabPane.getSelectedIndex();
                            boolean titleChanged = false;
                            for (int tab = 0; tab < controllerManager.size(); tab++) {
                                CLITab tabController = controllerManager.get(tab);
                                tabPane.setTitleAt(tab, tabController.getTabName());
                                updateTabStatus(tabController);
                                if (tab == selectedTab) {
                                    // "No nodes" is the placeholder title every new tab starts
                                    // with; such a tab leaves the frame title at plain
                                    // "CLI*manager".
                                    if (!tabController.getTabName().equals("No nodes")) {
                                        setTitle("CLI*manager - " + tabController.getTabName());
                                        titleChanged = true;
                                    }
                                }
                            }
                            // Puts back the selection read before the titles were rewritten.
                            tabPane.setSelectedIndex(selectedTab);
                            refreshingTabs = false;
                            if (!titleChanged) {
                                setTitle("CLI*manager");
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                        } finally {
                            refreshingTabs = false;
                        }

                    }
                });
    }

    public void updateScriptControls() {
        SwingUtilities.invokeLater(
                new Runnable() {

                    @Override
                    public void run() {
                        // Reads the script state of whichever controller is current when this runs
                        // on the event thread.
                        batchPanel.setVisible(controller.parsingScript);
                        if (controller.parsingScript) {
                            batchPauseButton.setSelected(controller.scriptPaused);
                            batchStatusLabel.setText(controller.scriptStatusLabel);
                        }

                    }
                });

    }

    public void showShutdownWindow() {
        if (!GarroVo.guiMode) {
            return;
        }

    }

    public void hideShutdownWindow() {
        if (shutdownWindow != null) {
        }
    }

    public void setWatchGraphVisible(Controller c, boolean b) {
        // Only acts when c is one of the selected controllers; other tabs are left alone.
        if (isActiveController(c)) {
            WatchGraphPanel wgp = c.watchGraphPanel;
            if (watchControlPanel != null) {
                watchControlPanel.watchGraphButton.setSelected(b);
            }
            Preferences prefs = MainOptions.prefsNode;
            if (b) {
                // Default line width is 3 when no preference is stored.
                int width = prefs.getInt("graphlinewidth", 3);
                if (wgp != null) {
                    wgp.setLineWidth(width);
                }
            }
            // Value colouring is on only while the graph is shown and the preference allows it,
            // which defaults to true.
            c.setWatchValueColoringEnabled(b && prefs.getBoolean("graphvaluecoloring", true));
            graphMenuItem.setSelected(b);
            if (b) {
                // Re-adding the panel that is already shown is skipped.
                if (jSplitPane4.getLeftComponent() != wgp) {
                    SwingUtilities.invokeLater(
                            new Runnable() {

                                @Override
                                public void run() {
                                    jSplitPane3.revalidate();
                                    jSplitPane3.validate();
                                    // Reads the current controller at run time, not wgp, so a tab
                                    // switch before this runs shows the newer tab's graph.
                                    jSplitPane4.setLeftComponent(controller.watchGraphPanel);
                                    jSplitPane4.setDividerSize(5);
                                    jSplitPane4.setDividerLocation(.5);
                                    jSplitPane4.validate();
                                }
                            });
                }
            } else {
                SwingUtilities.invokeLater(
                        new Runnable() {

                            @Override
                            public void run() {
                                jSplitPane4.setLeftComponent(graphPlaceholder);
                                // A zero divider keeps the placeholder side from being dragged
                                // open.
                                jSplitPane4.setDividerSize(0);
                            }
                        });
            }
        }
    }

    /**
     * Add a runnable onto this CLIFrame's event system that will be called on
     * every size change.
     *
     * @param r Object to run on size change of CLI
     */
    public void addCLISizeListener(Runnable r) {
        cliSizeListeners.add(r);
    }

    public void removeCLISizeListener(Runnable r) {
        cliSizeListeners.remove(r);
    }

    protected void fireCLISizeListeners() {
        // Listeners run in the order they were added.
        for (int i = 0; i < cliSizeListeners.size(); i++) {
            ((Runnable) cliSizeListeners.get(i)).run();
        }
    }

    public void setSSHStatus(boolean enabled) {
        SwingUtilities.invokeLater(
                new ArgRunnable(enabled) {

                    @Override
                    public void run() {
                        // The flag travels in the ArgRunnable instead of being captured, and
                        // visibility is changed on the event thread.
                        sshStatusPanel.setVisible(getBoolean());
                    }
                });
    }

    public void setHyperlinkColor(Color c) {
        for (int i = 0; i < controllerManager.size(); i++) {
            // Tabs that are not Controllers are skipped through the caught cast failure.
            try {
                ((Controller) controllerManager.get(i)).cli.setHyperlinkColor(c);
            } catch (ClassCastException e) {
            }
        }
        // Stored after all tabs, so the option also holds for tabs created later.
        options.hyperlinkColor = c;
    }

    public void setCLIBackgroundColor(Color c) {
        for (int i = 0; i < controllerManager.size(); i++) {
            try {
                ((Controller) controllerManager.get(i)).cli.setCLIBackgroundColor(c);
            } catch (ClassCastException e) {
            }
        }
        options.backgroundColor = c;
    }

    public void setCLIForegroundColor(Color c) {
        for (int i = 0; i < controllerManager.size(); i++) {
            try {
                ((Controller) controllerManager.get(i)).cli.setCLIForegroundColor(c);
            } catch (ClassCastException e) {
            }
        }
        options.foregroundColor = c;
    }

    public void setCLICursorColor(Color c) {
        for (int i = 0; i < controllerManager.size(); i++) {

            try {
                ((Controller) controllerManager.get(i)).cli.setCaretColor(c);
            } catch (ClassCastException e) {
            }
        }
    }

    public void setBlockCursor(boolean b) {
        for (int i = 0; i < controllerManager.size(); i++) {

            try {
                ((Controller) controllerManager.get(i)).cli.setBlockCursor(b);
            } catch (ClassCastException e) {
            }
        }
    }

    public void setBlinkingCursor(boolean b) {
        for (int i = 0; i < controllerManager.size(); i++) {

            try {
                ((Controller) controllerManager.get(i)).cli.setBlinkingCursor(b);
            } catch (ClassCastException e) {
            }
        }
    }

    public void setScrollbackLines(int lines) {
        for (int i = 0; i < controllerManager.size(); i++) {

            try {
                ((Controller) controllerManager.get(i)).cli.setScrollbackLines(lines);
            } catch (ClassCastException e) {
            }
        }
        options.scrollbackLines = lines;
    }

    public void controllerChanged(CLITab c) {
        try {
            if (mapPanel != null) {
                // Saves the map book on the outgoing controller before the field is replaced
                // below.
                controller.mapBook = mapPanel.getSelectedBook();
            }

            if (c instanceof Controller) {
                controller = (Controller) c;
                if (frameReady) {
                    if (controller.collaboration != null) {
                        controller.collaboration.showServerStatus();

                    }
                    updateContextSensitiveItems();
                    setLogStatus(controller.logStatus);
                    setCollaborateMenuItemEnabled(!controller.collaboration.isCollaborating());
                    setStopCollaborationMenuEnabled(controller.collaboration.isCollaborating());
                    //update map book
                    if (mapPanel != null) {
                        if (controller.getMap() != null && controller.mapBook != null) {
                            mapPanel.selectBook(controller.mapBook);
                            // The map is selected only when more than one tab exists.
                            if (controllerManager.size() > 1) {
                                mapPanel.selectMap(controller.getMap());
                            }

                        } else {
                            //controller doesn't have a map yet - try to load from previous map.
                            if (controller.mapBook != null) {
                                // No map yet, so the preferred map name for this book is looked up
                                // in the user preferences.
                                String mapname = controller.mapBook.getPreferredMap(MainOptions.prefsUser);
                                if (mapname != null) {

                                    controller.setMap(mapPanel.findMap(mapname));
                                }
                            }
                        }
                    }
                    try {
                        tableViewerDialog.setModel(controller.cliTable);
                    } catch (NullPointerException e) {
                    }
                }
                // Runs even before frameReady, so the map panel's current map is always pushed to
                // the new controller.
                if (mapPanel != null) {
                    controller.setMap(mapPanel.mapInfo);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        } catch (NullPointerException e) {
        }
    }

    public boolean isActiveController(Controller c) {
        // tabPane must be a CLITabbedPane; membership is by identity among the selected
        // controllers.
        Controller[] selectedControllers = ((CLITabbedPane) tabPane).getSelectedControllers();
        for (int i = 0; i < selectedControllers.length; i++) {
            if (selectedControllers[i] == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serialised on lockObj so that concurrent calls each compute tabCount from a tab count that
     * no other add has changed yet.
     */
    public Controller addCLITab(boolean switchToNewTab) {
        Controller newController;
        synchronized (lockObj) {
            // Counted before the new tab exists, so tabCount - 1 is the new tab's index; with 2
            // tabs open, tabCount is 3 and the new tab lands at index 2.
            int tabCount = tabPane.getTabCount() + 1;
            newController = controllerManager.add();
            // Off the event thread, invokeAndWait makes the tab and its card exist before the size
            // listener and startup header run below; any failure while waiting is dropped.
            if (!SwingUtilities.isEventDispatchThread()) {
                try {
                    SwingUtilities.invokeAndWait(new AddCLITabRunnable(newController));
                } catch (Exception e) {
                }
            } else {
                new AddCLITabRunnable(newController).run();
            }
            newController.runCliSizeListener();
            newController.printStartupHeader();
            if (switchToNewTab) {
                tabPane.setSelectedIndex(tabCount - 1);
            }
            SwingUtilities.invokeLater(
                    new Runnable() {

                        @Override
                        public void run() {
                            removeTabButton.setEnabled(true);
                            removeTabButton.setVisible(true);
                            removeTabMenuItem.setEnabled(true);
                            removeTabMenuItem.setVisible(true);
                            nextTabMenuItem.setEnabled(true);
                            previousTabMenuItem.setEnabled(true);
                            splitTabsMenuItem.setEnabled(true);
                            clearAllCLIMenuItem.setVisible(true);
                            clearAllCLIMenuItem.setEnabled(true);
                        }
                    });

        }

        return newController;
    }

    /**
     * Runner to add a tab and the controller's Terminal Panel to the CLI card panel.
     */
    private class AddCLITabRunnable implements Runnable {

        Component cmp;
        Controller cnt;

        public AddCLITabRunnable(Controller c) {
            cnt = c;
            cmp = c.termPanel;
        }

        @Override
        public void run() {
            tabPane.addTab("No nodes", redtabIcon, new JLabel());
            // The card name must match the "controller" + getControllerIndex() key that
            // tabPaneStateChanged shows; lastControllerIndex is read when this runs, not when the
            // runnable is built.
            cliCardPanel.add(cmp, "controller" + controllerManager.lastControllerIndex);
        }
    }

    public Controller[] addCLITabConnections(String[] nodenames) {
        Vector clist = new Vector();
        for (int i = 0; i < nodenames.length; i++) {

            Controller c = addCLITab(false);
            // Set before the command is issued so this generated connect command is marked for the
            // history skip.
            c.skipNextHistory = true;
            // Each node name is sent as a "* " command in its own new tab, and the returned array
            // keeps the input order.
            c.issueCLICommand("* " + nodenames[i]);
            clist.add(c);
        }
        return (Controller[]) clist.toArray(new Controller[0]);

    }

    public Controller[] addCLITabConnections(NodeInfo[] nodes, boolean includeCurrentTab) {

        // With includeCurrentTab, nodes[0] is connected in the current tab and left out of the
        // result; 3 nodes give 2 new tabs. An empty array then throws.
        int first = 0;
        if (includeCurrentTab) {
            controller.skipNextHistory = true;
            controller.issueConnect(new NodeInfo[]{nodes[0]});
            first = 1;
        }
        Vector<Controller> clist = new Vector();
        for (int i = first; i < nodes.length; i++) {
            Controller c = addCLITab(false);
            c.skipNextHistory = true;
            c.issueConnect(new NodeInfo[]{nodes[i]});
            clist.add(c);
        }
        return clist.toArray(new Controller[0]);
    }

    public void setSelectedCLITab(int index) {
        // -1 means no tab, and the selection is left as it is.
        if (index != -1) {
            tabPane.setSelectedIndex(index);
        }
    }

    /**
     * Asks every tab to clear its memory, then runs the garbage collector.
     */
    public void clearMemory(int level) {

        int len = controllerManager.size();
        for (int i = 0; i < len; i++) {
            CLITab c = controllerManager.get(i);
            c.clearMemory();
        }

        // Only a request; the JVM may not collect at once.
        System.gc();
    }

    public void tabPaneStateChanged() {

        if (refreshingTabs) {
            //don't do anything when refreshing tab names.
            return;
        }
        // With no selection the index is -1, and the failed lookup ends in the caught exception
        // with nothing shown.
        int tab = tabPane.getSelectedIndex();
        try {

            boolean shownewtab = true;
            CLITab c = controllerManager.get(tab);

            controllerChanged(c);

            if (shownewtab) {
                c.grabFocus();
                ((CardLayout) (cliCardPanel.getLayout())).show(cliCardPanel, "controller" + c.getControllerIndex());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        } catch (NullPointerException e) {
        }

    }

    public void setTabLinkEnabled(boolean b) {
        tabLinkToggleButton.setEnabled(b);
        tabLinkToggleButton.setVisible(b);
        tabLinkMenuItem.setEnabled(b);
        topbottomTabButton.setVisible(b);
        leftrightTabButton.setVisible(b);
        // The remove button is offered only with linking off and more than one tab.
        removeTabButton.setEnabled(!b && controllerManager.size() > 1);
        removeTabButton.setVisible(!b && controllerManager.size() > 1);
        removeTabMenuItem.setEnabled(!b);
        removeTabMenuItem.setVisible(!b);
        tabLinkToggleButtonActionPerformed(null);

    }

    public boolean tabsLinked() {
        // Linking counts only when at least one controller is selected.
        return (tabLinkToggleButton.isSelected() && (((CLITabbedPane) tabPane).getSelectedControllers().length > 0));

    }

    public void fireKeyTypedOnLinkedTabs(KeyEvent e) {
        if (tabLinkToggleButton.isSelected()) {
            Controller[] selectedControllers = ((CLITabbedPane) tabPane).getSelectedControllers();
            for (int i = 0; i < selectedControllers.length; i++) {
                // The source CLI already got the key, so it is skipped to avoid typing it twice.
                if (selectedControllers[i].cli != e.getSource()) {
                    selectedControllers[i].cli.keyTyped(e);
                }
            }
        }
    }

    public void updateLinkedTabs() {
        if (tabLinkToggleButton.isSelected()) {
            // Nothing is mirrored unless the active CLI is at a prompt; linked tabs not at a
            // prompt are also skipped.
            if (!controller.cli.isPrompting()) {
                return;
            }
            Controller[] selectedControllers = ((CLITabbedPane) tabPane).getSelectedControllers();
            String cmd = controller.cli.getCommand();
            for (int i = 0; i < selectedControllers.length; i++) {
                if (selectedControllers[i] != controller) {
                    if (selectedControllers[i].cli.isPrompting()) {
                        selectedControllers[i].cli.setCommand(cmd);
                    }
                }
            }
        }
    }

    public void updateMoreOnLinkedTabs(char c) {
        if (tabLinkToggleButton.isSelected()) {
            if (!controller.term.isPromptingForMore()) {
                return;
            }
            Controller[] selectedControllers = ((CLITabbedPane) tabPane).getSelectedControllers();
            for (int i = 0; i < selectedControllers.length; i++) {
                if (selectedControllers[i] != controller) {
                    if (selectedControllers[i].term.isPromptingForMore()) {
                        // The reply is stored upper-cased before the tab stops prompting, so the
                        // stored char is what the pager reads.
                        selectedControllers[i].term.morePromptReturnChar = Character.toUpperCase(c);
                        selectedControllers[i].cli.setPrompting(false);
                    }
                }
            }
        }
    }

    public void issueCommandOnLinkedTabs(String cmd) {
        if (tabLinkToggleButton.isSelected()) {
            // Commands go only to linked tabs that, like the active one, are at a prompt; the
            // active tab is excluded because it issues the command itself.
            if (!controller.cli.isPrompting()) {
                return;
            }
            Controller[] selectedControllers = ((CLITabbedPane) tabPane).getSelectedControllers();
            for (int i = 0; i < selectedControllers.length; i++) {
                if (selectedControllers[i] != controller) {
                    if (selectedControllers[i].cli.isPrompting()) {
                        selectedControllers[i].issueCLICommand(cmd);
                    }
                }
            }
        }
    }

    public void sendPassThroughToLinkedTabs(char c) {
        if (tabLinkToggleButton.isSelected()) {
            Controller[] selectedControllers = ((CLITabbedPane) tabPane).getSelectedControllers();
            for (int i = 0; i < selectedControllers.length; i++) {
                // Pass-through bytes are sent without a prompt check, unlike commands.
                if (selectedControllers[i] != controller) {
                    selectedControllers[i].sendPassThrough(c, false);
                }
            }
        }
    }

    public void sendPassThroughToLinkedTabs(String s) {
        if (tabLinkToggleButton.isSelected()) {
            Controller[] selectedControllers = ((CLITabbedPane) tabPane).getSelectedControllers();
            for (int i = 0; i < selectedControllers.length; i++) {
                if (selectedControllers[i] != controller) {
                    selectedControllers[i].sendPassThrough(s, false);
                }
            }
        }
    }

    public void setLinkedTabsAllowed(boolean b) {
        splitTabsMenuItem.setEnabled(b);
    }

    public void setSpatEnabled(boolean b) {
        if (toolsMenuItems != null) {

            toolsMenuItems.spatMenuItem.setVisible(b);
            toolsMenuItems.spatMenuItem.setEnabled(b);
        }
    }

    public void registerAllCollaborationServers() {
        for (int i = 0; i < controllerManager.size(); i++) {
            controllerManager.get(i).registerCollaborationServer();
        }

    }

    public void setLocalEcho(boolean b) {
        localechoCheckBoxMenuItem.setSelected(b);


    }

    public void setUserButtonsVisible(boolean b) {
        options.userButtonsVisible = b;
        userButtonsToggleButton.setSelected(b);
        userButtonsMenuItem.setSelected(b);
        if (b) {
            // The button panel is built once on first show, added at SOUTH and validated; later
            // calls only toggle visibility.
            if (commandButtonPanel == null) {
                commandButtonPanel = new CommandButtonPanel(this);
                mainPanel.add(commandButtonPanel, BorderLayout.SOUTH);
                mainPanel.validate();
            }
            commandButtonPanel.setVisible(true);
        } else if (commandButtonPanel != null) {
            commandButtonPanel.setVisible(false);
        }
    }

    public void setLoggingEnabled(boolean b) {
        logToFileCheckBoxMenuItem.setSelected(b);
        if (b) {
            // The menu text mirrors the checkbox state.
            logToFileCheckBoxMenuItem.setText("Auto-Logging ON");
        } else {
            logToFileCheckBoxMenuItem.setText("Auto-Logging OFF");
        }
    }

    public void logframeClosed(LogFrame logframe) {
        logFrames.remove(logframe);
    }

    // true if connection open (plainTelnetController or nodeManager)
    private boolean isConnected() {
        return controller != null &&
                (controller.plainTelnetController != null ||
                 controller.nodeManager.getCurrentNode() != null);
    }

    private void termSetupMenuItemActionPerformed(ActionEvent evt) {
        TermSetupDialog tsd = new TermSetupDialog(this, controller);
        tsd.show();
    }

    private void dstPatchMenuItemActionPerformed(ActionEvent evt) {
        if (JOptionPane.showConfirmDialog(this,
                "This will download and apply a patch to your Java Runtime Environment\n" +
                "that may be necessary to adjust for recent changes to Daylight Savings\n" +
                "Time standards.  CLI*manager will restart after the patch is complete.",
                "DST Timezone Patch", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)
                    != JOptionPane.OK_OPTION) return;
        File outfile = null;
        boolean restartRequired = false;
        try {
            // get the tzupdater jar file from the server
            outfile = File.createTempFile("tzupdater", ".jar");
            outfile.deleteOnExit();

            BufferedInputStream in = new BufferedInputStream(
                              new URL("http://updates.example:9090/garrovo/tzupdater.jar").openStream());

            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outfile));

            byte[] buf = new byte[4096];
            int bytes = 0;
            while ((bytes = in.read(buf)) != -1) {
                out.write(buf, 0, bytes);
            }
            out.close();
            in.close();

            restartRequired = true;
            dispose();
            frameManager.shutdownAllFrames(0, true);

            String javaPath = System.getProperty("java.home");
            if(!javaPath.endsWith(File.separator)) javaPath += File.separator;
            javaPath += "bin" + File.separator + "java";

            String[] cmd = { javaPath, "-jar", outfile.getAbsolutePath(), "-u" };
            Runtime.getRuntime().exec(cmd, null, new File(System.getProperty("java.home")));

            JOptionPane.showMessageDialog(this,
                "Patch Complete.  CLI*manager will now restart.", "DST Patch Complete",
                JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                "Patch failed:\n" + e.getMessage() +
                (restartRequired ? "\n\nCLI*manager will now restart." : ""),
                "DST Patch Failed", JOptionPane.ERROR_MESSAGE);
        } finally {
            try { outfile.delete(); } catch (Exception e) {}
            // this happens even if the patch failed after the download
            if (restartRequired) {
                new Thread(new Runnable() {
                    public void run() {
                        try { Thread.sleep(3000); } catch(Exception e) {}
                        System.exit(0);
                    }
                }, "Shutdown Timer Thread").start();
                frameManager.shutdownAllFrames(2, true);
                System.exit(0);
            }
        }
    }

    private void terminalButtonActionPerformed(ActionEvent evt) {
        new ConnectDumbDialog(this).show();
    }

    private void keepAliveCheckBoxMenuItemActionPerformed(ActionEvent evt) {
        // without a plainTelnetController the setting goes to the nodeManager
        try {
            controller.plainTelnetController.setKeepAliveEnabled(keepAliveCheckBoxMenuItem.isSelected());
        } catch (NullPointerException e) {
            controller.nodeManager.setKeepAliveEnabled(keepAliveCheckBoxMenuItem.isSelected());
            keepAliveCheckBoxMenuItem.setSelected(controller.nodeManager.isKeepAliveEnabled());
        }
    }

    /** Launch a ConnectDumbDialog */
    private void connectDumbTerminalMenuItemActionPerformed(ActionEvent evt) {
        new ConnectDumbDialog(thisFrame).show();
    }

    private void recentConnectionsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        new RecentConnectionsDialog(thisFrame).show();
    }

    /**
     * Start using a new set of log files, with an optional label.
     */
    private void newLogSetMenuItemActionPerformed(ActionEvent evt) {
        String label = JOptionPane.showInputDialog(this,
                "This will close all log files in the current CLI Tab, and\n" +
                "open a new set of files.  Use this when starting a new\n" +
                "activity that should be logged separately.\n\n" +
                "Enter an optional label for the new set of log files:",
                "Start New Log Files", JOptionPane.QUESTION_MESSAGE);
        if (label == null) return;
        if (label.trim().length() == 0) label = null;
        controller.setupLogFile(false, label);
    }

    private void logUploadQueueMenuItemActionPerformed(ActionEvent evt) {
        new LogUploadDialog(this, options).show();
    }

    private void stopRecordingMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        recordScriptMenuItem.setEnabled(true);
        recordScriptMenuItem.setVisible(true);
    }

    private void recordScriptMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        ScriptRecordDialog d = new ScriptRecordDialog(this);
        d.show();
    }

    /**
     * <p><b>ITEM:</b></p>
     * Dumb Terminal</p>
     *
     * <p><b>FUNCTION:</b></p>
     * Change the current connection when selected so that it is converted to a Dumb Terminal,
     * after confirmation.</p>
     */
    private void dumbTerminalCheckBoxMenuItemActionPerformed(ActionEvent evt) {
        if (controller.isDumbTerminalMode()) return;  // already dumb

        if (JOptionPane.showConfirmDialog(this,
                "Do you want to change this connection type to Dumb Terminal?\n" +
                "This will disable CLI*manager enhancements.", "Dumb Terminal Type",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            controller.issueChangeToTelnetMode();
        } else {
            dumbTerminalCheckBoxMenuItem.setSelected(false);
        }
    }

    /**
     * <p><b>PROCEDURE:</b></p>
     * nodeTypeButtonActionPerformed()</p>
     *
     * <p><b>DESC:</b></p>
     * Builds the popup menu of node types, grouped by category.</p>
     */
    private void nodeTypeButtonActionPerformed(ActionEvent evt) {
        if (selectedNodeType != null) {
            currentTypeCheckBoxMenuItem.setText(selectedNodeType.longName);
            currentTypeCheckBoxMenuItem.setEnabled(true);
            currentTypeCheckBoxMenuItem.setVisible(true);
        } else {
            currentTypeCheckBoxMenuItem.setEnabled(false);
            currentTypeCheckBoxMenuItem.setVisible(false);
        }

        // remove all but the first three items in the popup
        while (nodeTypePopupMenu.getComponentCount() > 3)
            nodeTypePopupMenu.remove(3);

        recentTypesMenu.setVisible(false);
        recentTypesMenu.setEnabled(false);

        // create a sorted array of all node types
        Vector nodeTypeVector = new Vector();
        for (int i = 0; i < NodeManager.nodeTypes.length; i++)
            nodeTypeVector.add(NodeManager.nodeTypes[i]);
        Collections.sort(nodeTypeVector);
        NodeType[] nodeTypes = (NodeType[]) nodeTypeVector.toArray(new NodeType[0]);

        // add the menu items
        NodeManager.topCategory.sort();
        addNodeTypeMenuCategory(nodeTypePopupMenu, NodeManager.topCategory, nodeTypes);

        nodeTypePopupMenu.show(nodeTypeButton.getParent(), nodeTypeButton.getX(), nodeTypeButton.getY() + nodeTypeButton.getHeight());
    }

    private void addNodeTypeMenuCategory(JComponent parent, NodeTypeCategory category, NodeType[] nodeTypes) {
        for (int i = 0; i < category.subcategories.size(); i++) {
            NodeTypeCategory sub = (NodeTypeCategory) category.subcategories.get(i);
            JMenu child = new JMenu(sub.toString());
            parent.add(child);
            addNodeTypeMenuCategory(child, sub, nodeTypes);
            for (int j = 0; j < nodeTypes.length; j++)
                if (nodeTypes[j].category == sub && nodeTypes[j].type != 116 && nodeTypes[j].longName.length() > 0)
                    child.add(buildNodeTypeMenuItem(nodeTypes[j], child));
        }
    }

    /**
     * Build a JCheckBoxMenuItem for a node type.
     *
     * @param t the node type to create a new menu item for
     * @param menu parent menu, made bold with its containing menus if t is the selected node type
     */
    private JCheckBoxMenuItem buildNodeTypeMenuItem(NodeType t, JMenu menu) {
        JCheckBoxMenuItem mi = new JCheckBoxMenuItem(t.longName);
        mi.setActionCommand(t.type + "," + t.subtype);
        mi.addActionListener(nodeTypeMenuItemActionListener);
        // bold the item and every menu containing it if it is the current node type
        if (selectedNodeType != null && t.type == selectedNodeType.type && t.subtype == selectedNodeType.subtype) {
            mi.setFont(mi.getFont().deriveFont(Font.BOLD));
            mi.setSelected(true);
            for (Component c = menu; c != null && c != nodeTypePopupMenu; c = c.getParent()) {
                c.setFont(menu.getFont().deriveFont(Font.BOLD));
            }
        }
        return mi;
    }

    private void linewrapCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        boolean wrap = linewrapCheckBoxMenuItem.isSelected();
        controller.term.setLineWrap(wrap);
        if (wrap) linewrapCheckBoxMenuItem.setText("Line Wrap ON");
        else      linewrapCheckBoxMenuItem.setText("Line Wrap OFF");
    }

    /**
     * Opens a log file chosen by the user, or closes it if one is already open.
     */
    private void logToUserFileMenuItemActionPerformed(ActionEvent evt) {
        if (!controller.term.loggingEnabled[1]) {
            String default_path = null;
            Preferences prefs = Preferences.userNodeForPackage(this.getClass());
            default_path = prefs.get("Path_to_log", null);
            String path = Utils.getPathFromChooser(this,
                    0, 
                    "Log to File", 
                    default_path, 
                    "Log Files (*.log)", 
                    ".log");
            if (path != null) prefs.put("Path_to_log", path);
            if (path != null) {
                File f = new File(path);
                boolean append = true;
                // if file exists, ask whether to append or overwrite
                if (f.exists()) {
                    Object[] options = {"Append", "Overwrite", "Cancel"};
                    int n = JOptionPane.showOptionDialog(this, 
                            "Do you want to append or overwrite the existing file?", "File Exists", 
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                    if (n == JOptionPane.CANCEL_OPTION) return;
                    else append = (n == 0);
                }
                // always open the file after choosing it
                controller.closeLogFile(1, false);
                controller.openLogFile(1, f, append);
                logToUserFileMenuItem.setText("Close Log File");
            }
        } else {
            String filename = controller.logfilename[1];
            controller.closeLogFile(1, false);
            JOptionPane.showMessageDialog(this, "Log file closed:\n" + filename, 
                    "Log File Closed", JOptionPane.INFORMATION_MESSAGE);
            logToUserFileMenuItem.setText("Log to File...");
        }
    }

    private void dataCollectionMenuItemActionPerformed(ActionEvent evt) {
        BackgroundPollerDialog d = new BackgroundPollerDialog(this);
        d.show();
    }

    /**
     * Opens an MSS ASCII file in the node tree view.
     */
    public void openMSSAsciiFile(String asciiFile) {
        if (asciiFile != null) {
            treeCheckBoxMenuItem.setSelected(true);
            nodeTreeButton.setSelected(true);
            controller.startNodeTree();
            controller.nodeTreePanel.setVisible(true);
            jSplitPane2.setLeftComponent(controller.nodeTreePanel);
            jSplitPane2.setDividerLocation(options.treeWindowWidth);
            jSplitPane2.setDividerSize(5);
            controller.nodeTreePanel.loadTreeFromFile(new File(asciiFile));
        }
    }

    private void logToFileCheckBoxMenuItemActionPerformed(ActionEvent evt) {
        setLoggingEnabled(logToFileCheckBoxMenuItem.isSelected());
        controller.term.setLoggingEnabled(logToFileCheckBoxMenuItem.isSelected());
        controller.nodeManager.setLogfilesEnabled(logToFileCheckBoxMenuItem.isSelected());

        controller.firePropertyChange(PROP_DEFAULT_LOGGING_ON, logging_ON_old, logToFileCheckBoxMenuItem.isSelected());
        properties.put(PROP_DEFAULT_LOGGING_ON, logToFileCheckBoxMenuItem.isSelected());
        logging_ON_old = logToFileCheckBoxMenuItem.isSelected();
    }

    private void userButtonsToggleButtonActionPerformed(ActionEvent evt) {
        setUserButtonsVisible(userButtonsToggleButton.isSelected());
    }

    private void userButtonsMenuItemActionPerformed(ActionEvent evt) {
        setUserButtonsVisible(userButtonsMenuItem.isSelected());
    }

    private void alarmsPopupMenuItemActionPerformed(ActionEvent evt) {
        // the tab's alarm log if the command mentions "Tab"
        Log log = controller.getAlarmLog(evt.getActionCommand().indexOf("Tab") != -1);
        LogFrame logframe = new LogFrame(this, MainOptions.prefsNode, MainOptions.logManager);
        logframe.selectFiles(new File[]{log.file});
        logframe.setSidebarOpened(false);
        logframe.show();
        logFrames.add(logframe);
    }

    private void alarmButtonActionPerformed(ActionEvent evt) {
        if (options.alarmWindowAlwaysEnabled) { AlarmPanel.showAlarmWindow(this); return; }
        File initialfile = controller.getAlarmLog().file;
        LogFrame logframe = new LogFrame(this, MainOptions.prefsNode, MainOptions.logManager);
        logframe.selectFiles(new File[]{initialfile});
        logframe.show();
        logFrames.add(logframe);
    }

    private void localechoCheckBoxMenuItemActionPerformed(ActionEvent evt) {
        try {   // ignored when there is no plainTelnetController
            controller.plainTelnetController.localEcho = localechoCheckBoxMenuItem.isSelected();
        } catch (NullPointerException e) {
        }
    }

    private void logViewerButtonActionPerformed(ActionEvent evt) {
        getToolsMenuItems().viewLogsMenuItemActionPerformed(null);
    }

    private void licenseMenuItemActionPerformed(ActionEvent evt) {
        License lic = new License(License.getLicenseFilename(), false);
        if (License.isFound()) {
            lic.parseLicense();
            if (License.isValid()) {
                lic.checkExpiry();
                new LicenseDialog(this, false).show();
            } else {
                new LicenseDialog(this, false).show();
            }
        } else {
            new LicenseDialog(this, false).show();
        }
    }

    private void savewatchMenuItemActionPerformed(ActionEvent evt) {
        controller.watchGraphPanel.save();
    }

    private void refreshRemoteJobsMenuItemActionPerformed(ActionEvent evt) {
        options.loadBatchJobs();
        addBatchMenuItems();
    }

    private void organizeBatchMenuItemActionPerformed(ActionEvent evt) {
        BatchOrganizerDialog bod = new BatchOrganizerDialog(this, false, options.batchGroup);
        bod.show();
    }

    private void releaseNotesMenuItemActionPerformed(ActionEvent evt) {
        new HelpFramePlain(this, "What's New", "/garrovo/help/releasenotes/whatsnew.htm").show();
    }

    private void batchSchedulerMenuItemActionPerformed(ActionEvent evt) {
        new BatchScheduleDialog(this, true).show();
    }

    private void breakMenuItemActionPerformed(ActionEvent evt) {
        new Thread(new Runnable() {
            public void run() {
                controller.sendBreak();
            }
        }, "SendBreak").start();
    }

    private void logToCSVCheckBoxActionPerformed(ActionEvent evt) {
        if (logToCSVCheckBox.isSelected()) {
            CSVLogChooserDialog d = new CSVLogChooserDialog(this, true);
            d.setTitle("CSV Log Chooser");
            d.show();
            if (!d.isCanceled()) try {
                controller.openCSVLogFile(new File(d.getFilename()), d.appendSelected());
            } catch (FileNotFoundException e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), "Unable to open file", JOptionPane.ERROR_MESSAGE);
                logToCSVCheckBox.setSelected(false);
            }
        } else {
            if (controller.csvLogFile != null) {
                String path = controller.csvLogFile.getAbsolutePath();
                controller.closeCSVLogFile();
                JOptionPane.showMessageDialog(this, "The CSV log has been closed:\n" + path, "CSV Log Closed", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    private void clearAllCLIMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        for (int i = 0; i < controllerManager.size(); i++)
            controllerManager.get(i).clearCLI();
    }

    private void clearCLIMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        controller.clearCLI();
    }

    private void textEditorButtonActionPerformed(ActionEvent evt) {
        textEditMenuItemActionPerformed(evt);
    }

    private void tableViewerButtonActionPerformed(ActionEvent evt) {
        // toggle the menuitem selection state; the menuitem handler
        // updates both the menuitem and the button.
        tableViewerCheckBoxMenuItem.setSelected(!tableViewerCheckBoxMenuItem.isSelected());
        tableViewerCheckBoxMenuItemActionPerformed(evt);
    }

    private void tableViewerCheckBoxMenuItemActionPerformed(ActionEvent evt) {
        tableViewerButton.setSelected(tableViewerCheckBoxMenuItem.isSelected());
        if (tableViewerCheckBoxMenuItem.isSelected()) {
            tableViewerDialog = new TableViewerDialog(this, false, controller.cliTable);
            tableViewerDialog.show();
        } else if (tableViewerDialog != null) {
            tableViewerDialog.hide();
            tableViewerDialog = null;
        }

    }

    private void mapTreeMenuItemActionPerformed(ActionEvent evt) {
        new MapDialog(this, true, mapPanel.currentBook, mapPanel).show();
    }

    private void addressBookButtonActionPerformed(ActionEvent evt) {
        new AddressBookDialog(this, true, options, frameManager).show();
    }

    private void splitTabsMenuItemActionPerformed(ActionEvent evt) {
        ((CLITabbedPane) tabPane).splitAllTabs();
    }

    private void watchButtonActionPerformed(ActionEvent evt) {
        if (watchButton.isSelected()) {
            getToolsMenuItems().watchMenuItemActionPerformed(null);
        } else {
            getWatchControlPanel().stopwatch();
        }
    }

    private void consoleButtonActionPerformed(ActionEvent evt) {
        consoleCheckBoxMenuItem.setSelected(!consoleCheckBoxMenuItem.isSelected());
        consoleCheckBoxMenuItemActionPerformed(evt);
    }

    private void historyButtonActionPerformed(ActionEvent evt) {
        commandHistoryCheckBoxMenuItem.setSelected(!commandHistoryCheckBoxMenuItem.isSelected());
        commandHistoryCheckBoxMenuItemActionPerformed(evt);
    }

    private void mapButtonActionPerformed(ActionEvent evt) {
        mapCheckBoxMenuItem.setSelected(!mapCheckBoxMenuItem.isSelected());
        mapCheckBoxMenuItemActionPerformed(evt);
    }

    private void nodeTreeButtonActionPerformed(ActionEvent evt) {
        treeCheckBoxMenuItem.setSelected(!treeCheckBoxMenuItem.isSelected());
        treeCheckBoxMenuItemActionPerformed(evt);
    }

    private void leftrightTabButtonActionPerformed(java.awt.event.ActionEvent evt) {
        ((CLITabbedPane) tabPane).setMultitabOrientation(JSplitPane.HORIZONTAL_SPLIT);
        splitTabsMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/split_lr.gif")));
    }

    private void topbottomTabButtonActionPerformed(java.awt.event.ActionEvent evt) {
        ((CLITabbedPane) tabPane).setMultitabOrientation(JSplitPane.VERTICAL_SPLIT);
        splitTabsMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/split_tb.gif")));
    }
    
    private void tabLinkMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tabLinkMenuItemActionPerformed
        tabLinkToggleButton.setSelected( tabLinkMenuItem.getText().equals("Link CLI Tabs"));
        tabLinkToggleButtonActionPerformed(null);
    }//GEN-LAST:event_tabLinkMenuItemActionPerformed
    
    private void tabLinkToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tabLinkToggleButtonActionPerformed
        if (tabLinkToggleButton.isSelected()) {
            tabLinkMenuItem.setText("Unlink CLI Tabs");
        } else {
            tabLinkMenuItem.setText("Link CLI Tabs");
        }
    }//GEN-LAST:event_tabLinkToggleButtonActionPerformed
    
    private void previousTabMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_previousTabMenuItemActionPerformed
        int newindex = tabPane.getSelectedIndex() - 1;
        if (newindex < 0) {
            newindex = tabPane.getTabCount() - 1;
        }
        tabPane.setSelectedIndex(newindex);
    }//GEN-LAST:event_previousTabMenuItemActionPerformed
    
    private void nextTabMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextTabMenuItemActionPerformed
        int newindex = tabPane.getSelectedIndex() + 1;
        if (newindex >= tabPane.getTabCount()) {
            newindex = 0;
        }
        tabPane.setSelectedIndex(newindex);
    }//GEN-LAST:event_nextTabMenuItemActionPerformed
    
    private void printMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_printMenuItemActionPerformed
        
        final PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
                if (pi >= 1) {
                    return Printable.NO_SUCH_PAGE;
                }
                controller.cli.print(g);
                return Printable.PAGE_EXISTS;
            }
        });
        if (printJob.printDialog()) {
            try {
                printJob.print();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
    }//GEN-LAST:event_printMenuItemActionPerformed
    
    private void textEditMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_textEditMenuItemActionPerformed
        TextEditorFrame editor;
        
        if(evt != null && evt.getActionCommand().length()!=0 && !evt.getActionCommand().endsWith("...") ) {
            editor=new TextEditorFrame(this,new File(evt.getActionCommand()));
        }
        else {
            editor = new TextEditorFrame(this);
        }
        
        editor.setTitle("CLI*manager Script Editor");
        editor.addRunHandler(new RunHandler() {
            
            public void run(java.io.File f) {
                controller.issueCommand("script \"" + f.getAbsolutePath() + "\"");
            }
            
            public void runCommands(int scripttype, String script) {
                if(scripttype == ScriptController.BATCHJOB) {
                    if(script != null && script.length() > 0) {
                        controller.cli.grabFocus();
                        controller.issueCLICommand(script);
                    }
                } else if(scripttype == ScriptController.CLISCRIPT2 || scripttype == ScriptController.CLISCRIPT) {
                    controller.cli.grabFocus();
                    controller.issueCliscriptSnippet(script);
                }
            }
            
            public void debug(java.io.File f) {
                controller.issueCommand("script -debug \"" + f.getAbsolutePath() + "\"");
            }
        });
        editor.show();
    }//GEN-LAST:event_textEditMenuItemActionPerformed
    
    private void batchPauseButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_batchPauseButtonActionPerformed
        controller.setScriptPaused(batchPauseButton.isSelected());
        updateScriptControls();
    }//GEN-LAST:event_batchPauseButtonActionPerformed
    
    private void batchStopButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_batchStopButtonActionPerformed
        controller.stopScript();
        updateScriptControls();
    }//GEN-LAST:event_batchStopButtonActionPerformed
    
    private void findMapMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_findMapMenuItemActionPerformed
        String filterText = JOptionPane.showInputDialog(this, "Search for maps containing this text:", "Find Map", JOptionPane.QUESTION_MESSAGE );
        if(filterText != null) {
            mapPanel.showMapForNodes(new String[] {filterText});
        }
    }//GEN-LAST:event_findMapMenuItemActionPerformed
    
    private void batchTargetMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_batchTargetMenuItemActionPerformed
        if ( batchTargetModel == null )
            batchTargetModel = new BatchTargetModel();
        
        scriptTargetChooser = new BatchTargetChooserDialog( this, batchTargetModel, false );
        scriptTargetChooser.show();
    }//GEN-LAST:event_batchTargetMenuItemActionPerformed
    private ToolsMenu getToolsMenuItems() {
        if(toolsMenuItems == null) {
            toolsMenuItems = new ToolsMenu(this, toolsMenu);
        }
        return toolsMenuItems;
    }
    
    private void toolsMenuMenuSelected(javax.swing.event.MenuEvent evt) {//GEN-FIRST:event_toolsMenuMenuSelected
        if(toolsMenuItems == null) {
            toolsMenuItems = new ToolsMenu(this, toolsMenu);
        }
        toolsMenuItems.update();
    }//GEN-LAST:event_toolsMenuMenuSelected
    
    private void logoutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_logoutMenuItemActionPerformed
        if(controller.nodeManager.nodesInGroup > 0) {
            controller.nodeManager.logoutFromSelected();
        }
        else if(controller.plainTelnetController != null) {
            controller.plainTelnetController.hangup();
        }
        controller.issueLogout();
    }//GEN-LAST:event_logoutMenuItemActionPerformed

    private void hangupMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_hangupMenuItemActionPerformed
        if( JOptionPane.showConfirmDialog(this, "This will drop connections in this tab without logging out.",
                "Hang Up", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    controller.firePropertyChange(PROP_HANGING_UP, false, true);
                    controller.cli.moveCaretToEnd();
                    controller.setTabString("Hanging up");
                    controller.cli.print("\r\nHanging up...\r\n");
                    controller.nodeManager.hangupFromCurrent();
                    controller.closeConnection();
                    controller.printPrompt();
                    controller.updateConnectionStatus();
                }
            });
        }
    }//GEN-LAST:event_hangupMenuItemActionPerformed
    
    private void stopCollaborationMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_stopCollaborationMenuItemActionPerformed
        controller.collaboration.stopCollaboration();
        updateContextSensitiveItems();
    }//GEN-LAST:event_stopCollaborationMenuItemActionPerformed
    
    public void collaborateAction() {
        if ( ! controller.collaboration.localExecution() ) {
            CollaborateClientDialog ccd = new CollaborateClientDialog( this, true );
            ccd.setLocationRelativeTo( this );
            ccd.show();
        } else {
            CollaborateServerDialog csd = new CollaborateServerDialog( this, false );
            csd.setLocationRelativeTo( this );
            csd.show();
        }
    }
    
    private void collaborationButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_collaborationButtonActionPerformed
        collaborateAction();
    }//GEN-LAST:event_collaborationButtonActionPerformed
    
    private void graphMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_graphMenuItemActionPerformed
        setWatchGraphVisible(controller, options.watchGraphVisible = graphMenuItem.isSelected());
    }//GEN-LAST:event_graphMenuItemActionPerformed
    
    private void importMapsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_importMapsMenuItemActionPerformed
        mapPanel.importSites();
    }//GEN-LAST:event_importMapsMenuItemActionPerformed
    
    private void removeTabMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeTabMenuItemActionPerformed
        
        if(controller.contextDialog != null) {
            if(JOptionPane.showConfirmDialog(this,
                    "A file transfer window is open for this tab, which will be terminated.\n"+
                    "Do you really want to close this tab?",
                    "Close Tab",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION)
                
                return;
        }
        // ask if we really want to close if connected
        else if(controller.isConnected() && JOptionPane.showConfirmDialog(this,
                "This tab is connected to a device.\nDo you really want to close this tab?",
                "Close Tab",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION)
            
            return;
        controller.issueShutdownController();
        
    }//GEN-LAST:event_removeTabMenuItemActionPerformed
    
    private void removeTabButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeTabButtonActionPerformed
        removeTabMenuItemActionPerformed(null);
        grabCLIFocus();
    }//GEN-LAST:event_removeTabButtonActionPerformed
    
    private void saveMapImageMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveMapImageMenuItemActionPerformed
        mapPanel.saveImage();
    }//GEN-LAST:event_saveMapImageMenuItemActionPerformed
    
    private void deleteMapMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteMapMenuItemActionPerformed
        mapPanel.deleteMap();
    }//GEN-LAST:event_deleteMapMenuItemActionPerformed
    
    private void renameMapMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_renameMapMenuItemActionPerformed
        mapPanel.renameMap();
    }//GEN-LAST:event_renameMapMenuItemActionPerformed
    
    private void discoverMapMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_discoverMapMenuItemActionPerformed
        mapPanel.discoverMap();
    }//GEN-LAST:event_discoverMapMenuItemActionPerformed
    
    private void addNodesToMapMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addNodesToMapMenuItemActionPerformed
        mapPanel.addNodesToMap();
    }//GEN-LAST:event_addNodesToMapMenuItemActionPerformed
    
    private void addMapMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addMapMenuItemActionPerformed
        mapPanel.addNewMap();
    }//GEN-LAST:event_addMapMenuItemActionPerformed
    
    private void redoMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_redoMenuItemActionPerformed
        try {
            mapPanel.undoManager.redo();
        } catch (CannotRedoException e) {
        }
        mapPanel.repaint();
    }//GEN-LAST:event_redoMenuItemActionPerformed
    
    private void undoMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_undoMenuItemActionPerformed
        try {
            mapPanel.undoManager.undo();
        } catch (CannotUndoException e) {
        }
        mapPanel.repaint();
    }//GEN-LAST:event_undoMenuItemActionPerformed
    
    private void mapCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mapCheckBoxMenuItemActionPerformed
        if(mapCheckBoxMenuItem.isSelected()) {
            setMapOpened(true);
        } else {
            setMapOpened(false);
            options.mapVisible = false;
        }
    }//GEN-LAST:event_mapCheckBoxMenuItemActionPerformed
    
    private void addTabButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addTabButtonActionPerformed
        newTabMenuItemActionPerformed(null);
        grabCLIFocus();
    }//GEN-LAST:event_addTabButtonActionPerformed
    
    private void newTabMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newTabMenuItemActionPerformed
        addCLITab(true);
    }//GEN-LAST:event_newTabMenuItemActionPerformed
    
    private void tabPaneStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_tabPaneStateChanged
        tabPaneStateChanged();
    }//GEN-LAST:event_tabPaneStateChanged
    
    private void highlightingMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_highlightingMenuItemActionPerformed
        getWatchControlPanel().highlightButton.setSelected(highlightingMenuItem.isSelected());
        watchControlPanel.highlight();
    }//GEN-LAST:event_highlightingMenuItemActionPerformed
    
    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        if(frameManager.licenseMessage != null) {
            JOptionPane.showMessageDialog(this, frameManager.licenseMessage, "CLI*manager License", JOptionPane.WARNING_MESSAGE);
            frameManager.licenseMessage = null;
        }
        if (frameManager.getFramesRunning() == 1) {
            frameManager.hideSplashScreen();
            if (options.upgradeCheck) {
                if (options.guiMode) { // don't bother if no GUI
                    new Thread(new Runnable() {
                        public void run() {
                            // check with upgrade server to see if an upgrade is available
                            UpgradeController uc = new UpgradeController(options.getUpgradeServerLocation());
                            
                            if(UpgradeController.isServerAvailable(options.getUpgradeServerLocation()) ) {
                                boolean upgradeAvailable = uc.checkForUpgrades("CLI*manager_4.2_VO", GarroVo.versionString, true);
                                
                                if (upgradeAvailable) {
                                    // run the same code as when the menu item is clicked
                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            if (JOptionPane.showConfirmDialog(thisFrame,
                                                    "A new version of CLI*manager is available.\nDo you want to upgrade now?",
                                                    "Upgrade Available",
                                                    JOptionPane.YES_NO_OPTION,
                                                    JOptionPane.QUESTION_MESSAGE) == 0) {
                                                getToolsMenuItems().upgradeMenuItemActionPerformed(null);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }).start();
                }
            }
        }
    }//GEN-LAST:event_formWindowOpened
    
    private void treeCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_treeCheckBoxMenuItemActionPerformed
        if (treeCheckBoxMenuItem.isSelected()) {
            openNodeTree();
            options.treeVisible = true;
        } else {
            closeNodeTree();
            options.treeVisible = false;
        }
    }//GEN-LAST:event_treeCheckBoxMenuItemActionPerformed
    
    private void cliPanelComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_cliPanelComponentResized
        cliVisibleLines = controller.cli.getVisibleRect().height/controller.cli.getCharHeight();
        scrollToBottom();
        fireCLISizeListeners();
    }//GEN-LAST:event_cliPanelComponentResized
    
    private void annotateMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_annotateMenuItemActionPerformed
        if(controller.cli.isPrompting()) {
            controller.cli.toggleAnnotationMode();
        }
        else {
            java.awt.Toolkit.getDefaultToolkit().beep();
        }
    }//GEN-LAST:event_annotateMenuItemActionPerformed
    
    private void convertBytestoKBitsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_convertBytestoKBitsActionPerformed
        getWatchControlPanel().setConvertFactor(.008f);
    }//GEN-LAST:event_convertBytestoKBitsActionPerformed
    
    private void convertCellstoKBitsWithHeaderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_convertCellstoKBitsWithHeaderActionPerformed
        getWatchControlPanel().setConvertFactor(.424f);
    }//GEN-LAST:event_convertCellstoKBitsWithHeaderActionPerformed
    
    private void convertCellstoKBitsWithoutHeaderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_convertCellstoKBitsWithoutHeaderActionPerformed
        getWatchControlPanel().setConvertFactor(.384f);
    }//GEN-LAST:event_convertCellstoKBitsWithoutHeaderActionPerformed
    
    private void reloginMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_reloginMenuItemActionPerformed
        controller.issueCommand("relogin");
    }//GEN-LAST:event_reloginMenuItemActionPerformed
    
    private void pluginControlMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pluginControlMenuItemActionPerformed
        PluginControlDialog dialog = new PluginControlDialog(this, true);
        dialog.setPluginList(options.plugins, options.pluginStatus);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        refreshPluginMenuItems();
    }//GEN-LAST:event_pluginControlMenuItemActionPerformed
    
    private void pluginMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pluginMenuItemActionPerformed
        controller.issuePluginStart(Integer.parseInt(evt.getActionCommand()));
    }//GEN-LAST:event_pluginMenuItemActionPerformed
    
    private void findMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_findMenuItemActionPerformed
        // Ctrl-S is offered to the connected node first
        if(controller.cli.isPrompting() || !controller.nodeManager.processSpecialControlCharacters('\u0013')) {
            controller.cli.startSearch();
        }
    }//GEN-LAST:event_findMenuItemActionPerformed

    private void consoleCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_consoleCheckBoxMenuItemActionPerformed
        consoleButton.setSelected(consoleCheckBoxMenuItem.isSelected());
        consoleFrame.gotoDefaultLocation();
        consoleFrame.setVisible(consoleCheckBoxMenuItem.isSelected());
        controller.setConsoleEnabled(consoleCheckBoxMenuItem.isSelected());
    }//GEN-LAST:event_consoleCheckBoxMenuItemActionPerformed
    
    private void clipCopyPasteMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clipCopyPasteMenuItemActionPerformed
        controller.cli.copyPaste();
    }//GEN-LAST:event_clipCopyPasteMenuItemActionPerformed
        
    private void clipPasteMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clipPasteMenuItemActionPerformed
        controller.cli.cliPaste();
    }//GEN-LAST:event_clipPasteMenuItemActionPerformed
        
    private void clipCopyMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clipCopyMenuItemActionPerformed
        controller.cli.copy();
    }//GEN-LAST:event_clipCopyMenuItemActionPerformed

    private void convertMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_convertMenuItemActionPerformed
        getWatchControlPanel().convertButton.setSelected(convertMenuItem.isSelected());
        watchControlPanel.convert();
    }//GEN-LAST:event_convertMenuItemActionPerformed

    private void autoPauseMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_autoPauseMenuItemActionPerformed
        getWatchControlPanel().autopauseButton.setSelected(autoPauseMenuItem.isSelected());
        watchControlPanel.autopause();
    }//GEN-LAST:event_autoPauseMenuItemActionPerformed

    private void convertOtherActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_convertOtherActionPerformed
        getWatchControlPanel().convertFactorField.selectAll();
        watchControlPanel.convertFactorField.requestFocus();
    }//GEN-LAST:event_convertOtherActionPerformed

    private void convertBytestoBitsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_convertBytestoBitsActionPerformed
        getWatchControlPanel().setConvertFactor(8f);
    }//GEN-LAST:event_convertBytestoBitsActionPerformed

    private void convertCellstoBitsWithHeaderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_convertCellstoBitsWithHeaderActionPerformed
        getWatchControlPanel().setConvertFactor(424f);
    }//GEN-LAST:event_convertCellstoBitsWithHeaderActionPerformed

    private void convertCellstoBitsWithoutHeaderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_convertCellstoBitsWithoutHeaderActionPerformed
        getWatchControlPanel().setConvertFactor(384f);
    }//GEN-LAST:event_convertCellstoBitsWithoutHeaderActionPerformed

    private void convertNoneActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_convertNoneActionPerformed
        getWatchControlPanel().setConvertFactor(1f);
    }//GEN-LAST:event_convertNoneActionPerformed

    private void formWindowDeiconified(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowDeiconified
        grabCLIFocus();
        controller.cli.getCaret().setVisible(true);
    }//GEN-LAST:event_formWindowDeiconified

    private void formWindowIconified(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowIconified
    }//GEN-LAST:event_formWindowIconified

    private void stopWatchMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_stopWatchMenuItemActionPerformed
        getWatchControlPanel().stopwatch();
    }//GEN-LAST:event_stopWatchMenuItemActionPerformed

    private void clearMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearMenuItemActionPerformed
        getWatchControlPanel().clearwatch();
    }//GEN-LAST:event_clearMenuItemActionPerformed

    private void refreshWatchMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_refreshWatchMenuItemActionPerformed
        getWatchControlPanel().refreshwatch();
    }//GEN-LAST:event_refreshWatchMenuItemActionPerformed

    private void pauseMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pauseMenuItemActionPerformed
        getWatchControlPanel().pauseButton.setSelected(pauseMenuItem.isSelected());
        refreshWatchMenuItem.setEnabled(pauseMenuItem.isSelected());
        watchControlPanel.pausewatch();
    }//GEN-LAST:event_pauseMenuItemActionPerformed

    private void optionsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_optionsButtonActionPerformed
    }//GEN-LAST:event_optionsButtonActionPerformed

    private void alarmLightPressed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_alarmLightPressed
        alarmButtonActionPerformed( evt );
    }//GEN-LAST:event_alarmLightPressed

    private void newWindowMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newWindowMenuItemActionPerformed
        MainFrame newFrame = new MainFrame(frameManager);
        if(frameManager != null) {
            frameManager.addFrame(newFrame);
        }
        Thread newThread = new Thread(newFrame,"GarroVo");
        newThread.start();
    }//GEN-LAST:event_newWindowMenuItemActionPerformed

    private void commandHistoryCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_commandHistoryCheckBoxMenuItemActionPerformed
        historyButton.setSelected(commandHistoryCheckBoxMenuItem.isSelected());
    }//GEN-LAST:event_commandHistoryCheckBoxMenuItemActionPerformed

    private void displayTableComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_displayTableComponentResized
    }//GEN-LAST:event_displayTableComponentResized

    private void documentationMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_documentationMenuItemActionPerformed
        HelpFrame help = new HelpFrame(MainOptions.prefsNode);
        help.setVisible(true);
    }//GEN-LAST:event_documentationMenuItemActionPerformed

    private void batchMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_batchMenuItemActionPerformed
        chooseBatchFile();
    }//GEN-LAST:event_batchMenuItemActionPerformed
    
    public void chooseBatchFile() {
        ScriptChooserDialog chooser = new ScriptChooserDialog(this, true);
        chooser.show();
    }
    
    private void AboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_AboutMenuItemActionPerformed
        AboutDialog about = new AboutDialog(this, false);
        
        SimpleDateFormat df;
        df = new SimpleDateFormat("MMMMM d, yyyy");
        
        String version = "Version " + GarroVo.versionString + " (built " + GarroVo.versionDate + ")";
        if (((GarroVo) this.frameManager).expiryDate != null) {
            version += "    Expires " + df.format(((GarroVo) this.frameManager).expiryDate);
        }
        about.setVersion(version);
        about.show();
    }//GEN-LAST:event_AboutMenuItemActionPerformed

    private void selectAllMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectAllMenuItemActionPerformed
        if(mapPanel == null || ! mapPanel.drawPanelHasFocus()) {
            controller.cli.cliSelectAll();
        }
        if(mapPanel != null && mapPanel.drawPanelHasFocus()) {
            mapPanel.selectAll();
        }
    }//GEN-LAST:event_selectAllMenuItemActionPerformed

    private void pasteMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pasteMenuItemActionPerformed
        controller.cli.cliPaste();
    }//GEN-LAST:event_pasteMenuItemActionPerformed

    private void copyMenuITemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_copyMenuITemActionPerformed
        // Ctrl-C is offered to the connected node first
        if( controller.nodeManager.processSpecialControlCharacters('\u0003')) {
            return;
        }
        controller.cli.copy();
    }//GEN-LAST:event_copyMenuITemActionPerformed

    private void logoutFromAllMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_logoutFromAllMenuItemActionPerformed
        new Thread(new Runnable() {
            public void run() {
                CLITab c;
                for(int i=0; i<controllerManager.size(); i++) {
                    c = controllerManager.get(i);
                    c.logoutFromAll();
                }
            }
        }, "LogoutFromAll").start();
    }//GEN-LAST:event_logoutFromAllMenuItemActionPerformed

    /**
     * Creates the menus, tool bars, tab pane, split panes and status bar of the frame and
     * wires their handlers.
     */
    private void initComponents() {

        fullscreenButtonGroup = new javax.swing.ButtonGroup();
        fullscreenModeButtonGroup = new javax.swing.ButtonGroup();
        tabFrameDirectionGroup = new javax.swing.ButtonGroup();
        clipboardMenu = new javax.swing.JPopupMenu();
        clipCopyMenuItem = new javax.swing.JMenuItem();
        clipPasteMenuItem = new javax.swing.JMenuItem();
        clipCopyPasteMenuItem = new javax.swing.JMenuItem();
        convertMenu = new javax.swing.JPopupMenu();
        convertNone = new javax.swing.JMenuItem();
        convertBytestoBits = new javax.swing.JMenuItem();
        convertBytestoKBits = new javax.swing.JMenuItem();
        convertCellstoBitsWithHeader = new javax.swing.JMenuItem();
        convertCellstoBitsWithoutHeader = new javax.swing.JMenuItem();
        convertCellstoKBitsWithHeader = new javax.swing.JMenuItem();
        convertCellstoKBitsWithoutHeader = new javax.swing.JMenuItem();
        convertOther = new javax.swing.JMenuItem();
        logPopupMenu = new javax.swing.JPopupMenu();
        viewLogsMenuItem2 = new javax.swing.JMenuItem();
        jSeparator17 = new javax.swing.JSeparator();
        logToFileCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        logToUserFileMenuItem = new javax.swing.JMenuItem();
        logToCSVCheckBox = new javax.swing.JCheckBoxMenuItem();
        newLogSetMenuItem = new javax.swing.JMenuItem();
        jSeparator18 = new javax.swing.JSeparator();
        logUploadQueueMenuItem = new javax.swing.JMenuItem();
        alarmPopupMenu = new javax.swing.JPopupMenu();
        alarmsTabMenuItem = new javax.swing.JMenuItem();
        alarmsCliMenuItem = new javax.swing.JMenuItem();
        nodeTypePopupMenu = new javax.swing.JPopupMenu();
        currentTypeCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        recentTypesMenu = new javax.swing.JMenu();
        jSeparator19 = new javax.swing.JSeparator();
        jMenuBar1 = new javax.swing.JMenuBar();
        connectMenu = new javax.swing.JMenu();
        ConnectMenuItem = new javax.swing.JMenuItem();
        connectDumbTerminalMenuItem = new javax.swing.JMenuItem();
        recentConnectionsMenuItem = new javax.swing.JMenuItem();
        connectServerMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        newTabMenuItem = new javax.swing.JMenuItem();
        removeTabMenuItem = new javax.swing.JMenuItem();
        nextTabMenuItem = new javax.swing.JMenuItem();
        previousTabMenuItem = new javax.swing.JMenuItem();
        splitTabsMenuItem = new javax.swing.JMenuItem();
        tabLinkMenuItem = new javax.swing.JMenuItem();
        newWindowMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        reloginMenuItem = new javax.swing.JMenuItem();
        logoutMenuItem = new javax.swing.JMenuItem();
        logoutFromAllMenuItem = new javax.swing.JMenuItem();
        hangupMenuItem = new javax.swing.JMenuItem();
        breakMenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        keepAliveCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        localechoCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        sendWithCRLFCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        dumbTerminalCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        resetTerminalMenuItem = new javax.swing.JMenuItem();
        termSetupMenuItem = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JSeparator();
        printMenuItem = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JSeparator();
        ExitMenuItem = new javax.swing.JMenuItem();
        editMenu = new javax.swing.JMenu();
        undoMenuItem = new javax.swing.JMenuItem();
        redoMenuItem = new javax.swing.JMenuItem();
        jSeparator16 = new javax.swing.JSeparator();
        cutMenuItem = new javax.swing.JMenuItem();
        copyMenuITem = new javax.swing.JMenuItem();
        pasteMenuItem = new javax.swing.JMenuItem();
        copyPasteEditMenuItem = new javax.swing.JMenuItem();
        selectAllMenuItem = new javax.swing.JMenuItem();
        jSeparator7 = new javax.swing.JSeparator();
        searchMenuItem = new javax.swing.JMenuItem();
        annotateMenuItem = new javax.swing.JMenuItem();
        passwordBookMenuItem = new javax.swing.JMenuItem();
        jSeparator8 = new javax.swing.JSeparator();
        clearCLIMenuItem = new javax.swing.JMenuItem();
        clearAllCLIMenuItem = new javax.swing.JMenuItem();
        viewMenu = new javax.swing.JMenu();
        treeCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        mapCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        consoleCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        commandHistoryCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        tableViewerCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        userButtonsMenuItem = new javax.swing.JCheckBoxMenuItem();
        jSeparator9 = new javax.swing.JSeparator();
        linewrapCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        mapMenu = new javax.swing.JMenu();
        addMapMenuItem = new javax.swing.JMenuItem();
        renameMapMenuItem = new javax.swing.JMenuItem();
        deleteMapMenuItem = new javax.swing.JMenuItem();
        jSeparator11 = new javax.swing.JSeparator();
        addNodesToMapMenuItem = new javax.swing.JMenuItem();
        discoverMapMenuItem = new javax.swing.JMenuItem();
        importMapsMenuItem = new javax.swing.JMenuItem();
        findMapMenuItem = new javax.swing.JMenuItem();
        mapTreeMenuItem = new javax.swing.JMenuItem();
        jSeparator12 = new javax.swing.JSeparator();
        saveMapImageMenuItem = new javax.swing.JMenuItem();
        batchMenu = new javax.swing.JMenu();
        batchMenuItem = new javax.swing.JMenuItem();
        batchTargetMenuItem = new javax.swing.JMenuItem();
        recordScriptMenuItem = new javax.swing.JMenuItem();
        stopRecordingMenuItem = new javax.swing.JMenuItem();
        textEditMenuItem = new javax.swing.JMenuItem();
        organizeBatchMenuItem = new javax.swing.JMenuItem();
        batchSchedulerMenuItem = new javax.swing.JMenuItem();
        refreshRemoteJobsMenuItem = new javax.swing.JMenuItem();
        jSeparator13 = new javax.swing.JSeparator();
        watchMenu = new javax.swing.JMenu();
        stopWatchMenuItem = new javax.swing.JMenuItem();
        pauseMenuItem = new javax.swing.JCheckBoxMenuItem();
        refreshWatchMenuItem = new javax.swing.JMenuItem();
        clearMenuItem = new javax.swing.JMenuItem();
        savewatchMenuItem = new javax.swing.JMenuItem();
        jSeparator14 = new javax.swing.JSeparator();
        highlightingMenuItem = new javax.swing.JCheckBoxMenuItem();
        autoPauseMenuItem = new javax.swing.JCheckBoxMenuItem();
        convertMenuItem = new javax.swing.JCheckBoxMenuItem();
        graphMenuItem = new javax.swing.JCheckBoxMenuItem();
        toolsMenu = new javax.swing.JMenu();
        pluginMenu = new javax.swing.JMenu();
        pluginControlMenuItem = new javax.swing.JMenuItem();
        HelpMenu = new javax.swing.JMenu();
        documentationMenuItem = new javax.swing.JMenuItem();
        releaseNotesMenuItem = new javax.swing.JMenuItem();
        jSeparator22 = new javax.swing.JSeparator();
        licenseMenuItem = new javax.swing.JMenuItem();
        dstPatchMenuItem = new javax.swing.JMenuItem();
        jSeparator20 = new javax.swing.JSeparator();
        AboutMenuItem = new javax.swing.JMenuItem();
        jPanel2 = new javax.swing.JPanel();
        jToolBar3 = new javax.swing.JToolBar();
        jToolBar4 = new javax.swing.JToolBar();
        jToolBar6 = new javax.swing.JToolBar();
        jPanel22 = new javax.swing.JPanel();
        connectButton = new DropDownButton();
        logoutButton = new DropDownButton();
        hangupButton = new javax.swing.JButton();
        terminalButton = new javax.swing.JButton();
        nodeTypeButton = new javax.swing.JButton();
        addressBookButton = new javax.swing.JButton();
        runBatchButton = new DropDownButton();
        textEditorButton = new DropDownButton();
        watchButton = new javax.swing.JToggleButton();
        pollingButton = new javax.swing.JButton();
        logViewerButton = new DropDownButton();
        alarmButton = new DropDownButton();
        findButton = new javax.swing.JButton();
        collaborateButton = new javax.swing.JButton();
        stopCollaborationButton = new javax.swing.JButton();
        collaborationButton = new javax.swing.JButton();
        sidebarToggleButton = new javax.swing.JToggleButton();
        nodeTreeButton = new javax.swing.JToggleButton();
        mapButton = new javax.swing.JToggleButton();
        consoleButton = new javax.swing.JToggleButton();
        historyButton = new javax.swing.JToggleButton();
        tableViewerButton = new javax.swing.JToggleButton();
        userButtonsToggleButton = new javax.swing.JToggleButton();
        mainPanel = new javax.swing.JPanel();
        jSplitPane2 = new javax.swing.JSplitPane();
        nodeTreePlaceholder = new javax.swing.JPanel();
        jPanel13 = new javax.swing.JPanel();
        jSplitPane3 = new javax.swing.JSplitPane();
        dummyPanel = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        cliCardPanel = new javax.swing.JPanel();
        tabPane = new CLITabbedPane(this, cliCardPanel);
        tabToolBar = new javax.swing.JToolBar();
        jPanel110 = new javax.swing.JPanel();
        jSplitPane4 = new javax.swing.JSplitPane();
        graphPlaceholder = new javax.swing.JPanel();
        cliPanel = new javax.swing.JPanel();
        dummyLabel = new javax.swing.JLabel();
        addTabButton = new javax.swing.JButton();
        removeTabButton = new javax.swing.JButton();
        tabLinkToggleButton = new javax.swing.JToggleButton();
        leftrightTabButton = new javax.swing.JToggleButton();
        topbottomTabButton = new javax.swing.JToggleButton();
        bottomPanel = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jPanel11 = new javax.swing.JPanel();
        loggingStatusLabel = new javax.swing.JLabel();
        jPanel14 = new javax.swing.JPanel();
        batchPanel = new javax.swing.JPanel();
        batchStatusLabel = new javax.swing.JLabel();
        jPanel15 = new javax.swing.JPanel();
        sshStatusPanel = new javax.swing.JPanel();
        sshStatusLabel = new javax.swing.JLabel();
        jPanel16 = new javax.swing.JPanel();
        watchLabel = new javax.swing.JLabel();
        jPanel8 = new javax.swing.JPanel();
        jToolBar5 = new javax.swing.JToolBar();
        jPanel12 = new javax.swing.JPanel();
        batchPauseButton = new javax.swing.JToggleButton();
        batchStopButton = new javax.swing.JButton();
        criticalLight = new javax.swing.JButton();
        majorLight = new javax.swing.JButton();
        minorLight = new javax.swing.JButton();
        infoLight = new javax.swing.JButton();
        clearLight = new javax.swing.JButton();

        setTitle("CLI*manager");
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
            public void windowDeiconified(java.awt.event.WindowEvent evt) {
                formWindowDeiconified(evt);
            }
            public void windowIconified(java.awt.event.WindowEvent evt) {
                formWindowIconified(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        clipCopyMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Copy16.gif")));
        clipCopyMenuItem.setText("Copy");
        clipCopyMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clipCopyMenuItemActionPerformed(evt);
            }
        });
        clipboardMenu.add(clipCopyMenuItem);

        clipPasteMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Paste16.gif")));
        clipPasteMenuItem.setText("Paste");
        clipPasteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clipPasteMenuItemActionPerformed(evt);
            }
        });
        clipboardMenu.add(clipPasteMenuItem);

        clipCopyPasteMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/CopyPaste16.gif")));
        clipCopyPasteMenuItem.setText("Copy and Paste");
        clipCopyPasteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clipCopyPasteMenuItemActionPerformed(evt);
            }
        });
        clipboardMenu.add(clipCopyPasteMenuItem);

        convertNone.setText("None");
        convertNone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                convertNoneActionPerformed(evt);
            }
        });
        convertMenu.add(convertNone);

        convertBytestoBits.setText("Bytes to Bits");
        convertBytestoBits.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                convertBytestoBitsActionPerformed(evt);
            }
        });
        convertMenu.add(convertBytestoBits);

        convertBytestoKBits.setText("Bytes to KBits");
        convertBytestoKBits.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                convertBytestoKBitsActionPerformed(evt);
            }
        });
        convertMenu.add(convertBytestoKBits);

        convertCellstoBitsWithHeader.setText("Cells to Bits (with Header)");
        convertCellstoBitsWithHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                convertCellstoBitsWithHeaderActionPerformed(evt);
            }
        });
        convertMenu.add(convertCellstoBitsWithHeader);

        convertCellstoBitsWithoutHeader.setText("Cells to Bits (without Header)");
        convertCellstoBitsWithoutHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                convertCellstoBitsWithoutHeaderActionPerformed(evt);
            }
        });
        convertMenu.add(convertCellstoBitsWithoutHeader);

        convertCellstoKBitsWithHeader.setText("Cells to KBits (with Header)");
        convertCellstoKBitsWithHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                convertCellstoKBitsWithHeaderActionPerformed(evt);
            }
        });
        convertMenu.add(convertCellstoKBitsWithHeader);

        convertCellstoKBitsWithoutHeader.setText("Cells to KBits (without Header)");
        convertCellstoKBitsWithoutHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                convertCellstoKBitsWithoutHeaderActionPerformed(evt);
            }
        });
        convertMenu.add(convertCellstoKBitsWithoutHeader);

        convertOther.setText("Other...");
        convertOther.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                convertOtherActionPerformed(evt);
            }
        });
        convertMenu.add(convertOther);

        viewLogsMenuItem2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Logviewer.gif")));
        viewLogsMenuItem2.setText("Log Viewer...");
        viewLogsMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logViewerButtonActionPerformed(evt);
            }
        });
        logPopupMenu.add(viewLogsMenuItem2);

        logPopupMenu.add(jSeparator17);

        logToFileCheckBoxMenuItem.setText("Auto-Logging OFF");
        logToFileCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logToFileCheckBoxMenuItemActionPerformed(evt);
            }
        });
        logPopupMenu.add(logToFileCheckBoxMenuItem);

        logToUserFileMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Log16.gif")));
        logToUserFileMenuItem.setText("Log to File...");
        logToUserFileMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logToUserFileMenuItemActionPerformed(evt);
            }
        });
        logPopupMenu.add(logToUserFileMenuItem);

        logToCSVCheckBox.setText("Log to CSV...");
        logToCSVCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logToCSVCheckBoxActionPerformed(evt);
            }
        });
        logPopupMenu.add(logToCSVCheckBox);

        newLogSetMenuItem.setText("New Log Set");
        newLogSetMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newLogSetMenuItemActionPerformed(evt);
            }
        });
        logPopupMenu.add(newLogSetMenuItem);

        logPopupMenu.add(jSeparator18);

        logUploadQueueMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Upload16.gif")));
        logUploadQueueMenuItem.setText("Log Upload Queue...");
        logUploadQueueMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logUploadQueueMenuItemActionPerformed(evt);
            }
        });
        logPopupMenu.add(logUploadQueueMenuItem);

        alarmsTabMenuItem.setText("Tab Alarms...");
        alarmsTabMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alarmsPopupMenuItemActionPerformed(evt);
            }
        });
        alarmPopupMenu.add(alarmsTabMenuItem);

        alarmsCliMenuItem.setText("All Alarms...");
        alarmsCliMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alarmsPopupMenuItemActionPerformed(evt);
            }
        });
        alarmPopupMenu.add(alarmsCliMenuItem);

        currentTypeCheckBoxMenuItem.setText("Current Type");
        nodeTypePopupMenu.add(currentTypeCheckBoxMenuItem);

        recentTypesMenu.setText("Recent Types");
        nodeTypePopupMenu.add(recentTypesMenu);

        nodeTypePopupMenu.add(jSeparator19);

        connectMenu.setMnemonic('f');
        connectMenu.setText("File");
        connectMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FileMenuActionPerformed(evt);
            }
        });

        ConnectMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Connect16.gif")));
        ConnectMenuItem.setText("Connect...");
        ConnectMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newPassportMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(ConnectMenuItem);

        connectDumbTerminalMenuItem.setText("Connect Dumb Terminal...");
        connectDumbTerminalMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectDumbTerminalMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(connectDumbTerminalMenuItem);

        recentConnectionsMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/History16.gif")));
        recentConnectionsMenuItem.setText("Recent Connections...");
        recentConnectionsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                recentConnectionsMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(recentConnectionsMenuItem);

        connectServerMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Server16.gif")));
        connectServerMenuItem.setText("Address Server...");
        connectServerMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectServerMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(connectServerMenuItem);

        connectMenu.add(jSeparator1);

        newTabMenuItem.setText("New Tab");
        newTabMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newTabMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(newTabMenuItem);

        removeTabMenuItem.setText("Close Tab");
        removeTabMenuItem.setEnabled(false);
        removeTabMenuItem.setVisible(false);
        removeTabMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeTabMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(removeTabMenuItem);

        nextTabMenuItem.setText("Next Tab");
        nextTabMenuItem.setEnabled(false);
        nextTabMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextTabMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(nextTabMenuItem);

        previousTabMenuItem.setText("Previous Tab");
        previousTabMenuItem.setEnabled(false);
        previousTabMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                previousTabMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(previousTabMenuItem);

        splitTabsMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/split_tb.gif")));
        splitTabsMenuItem.setText("Split Tabs");
        splitTabsMenuItem.setEnabled(false);
        splitTabsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                splitTabsMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(splitTabsMenuItem);

        tabLinkMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/link.gif")));
        tabLinkMenuItem.setText("Link CLI Tabs");
        tabLinkMenuItem.setEnabled(false);
        tabLinkMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tabLinkMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(tabLinkMenuItem);

        newWindowMenuItem.setText("New Window");
        newWindowMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newWindowMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(newWindowMenuItem);

        connectMenu.add(jSeparator2);

        reloginMenuItem.setText("Relogin...");
        reloginMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                reloginMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(reloginMenuItem);

        logoutMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Logout16.gif")));
        logoutMenuItem.setText("Logout");
        logoutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logoutMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(logoutMenuItem);

        logoutFromAllMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/LogoutAll16.gif")));
        logoutFromAllMenuItem.setText("Logout All");
        logoutFromAllMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logoutFromAllMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(logoutFromAllMenuItem);

        hangupMenuItem.setText("Hang Up");
        hangupMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hangupMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(hangupMenuItem);

        breakMenuItem.setText("Send Break");
        breakMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                breakMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(breakMenuItem);

        connectMenu.add(jSeparator3);

        keepAliveCheckBoxMenuItem.setText("Keep Alive");
        keepAliveCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keepAliveCheckBoxMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(keepAliveCheckBoxMenuItem);

        localechoCheckBoxMenuItem.setText("Local Echo");
        localechoCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                localechoCheckBoxMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(localechoCheckBoxMenuItem);

        sendWithCRLFCheckBoxMenuItem.setText("Send CR-LF");
        sendWithCRLFCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendWithCRLFCheckBoxMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(sendWithCRLFCheckBoxMenuItem);

        dumbTerminalCheckBoxMenuItem.setText("Dumb Terminal");
        dumbTerminalCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dumbTerminalCheckBoxMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(dumbTerminalCheckBoxMenuItem);

        resetTerminalMenuItem.setText("Reset Terminal");
        resetTerminalMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetTerminalMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(resetTerminalMenuItem);

        termSetupMenuItem.setText("Terminal Setup...");
        termSetupMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                termSetupMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(termSetupMenuItem);

        connectMenu.add(jSeparator4);

        printMenuItem.setText("Print...");
        printMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printMenuItemActionPerformed(evt);
            }
        });
        connectMenu.add(printMenuItem);

        connectMenu.add(jSeparator6);

        ExitMenuItem.setText("Exit");
        ExitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        connectMenu.add(ExitMenuItem);

        jMenuBar1.add(connectMenu);

        editMenu.setMnemonic('e');
        editMenu.setText("Edit");

        undoMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Undo16.gif")));
        undoMenuItem.setText("Undo");
        undoMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                undoMenuItemActionPerformed(evt);
            }
        });
        editMenu.add(undoMenuItem);

        redoMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Redo16.gif")));
        redoMenuItem.setText("Redo");
        redoMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                redoMenuItemActionPerformed(evt);
            }
        });
        editMenu.add(redoMenuItem);

        editMenu.add(jSeparator16);

        cutMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Cut16.gif")));
        cutMenuItem.setText("Cut");
        cutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cutMenuItemActionPerformed(evt);
            }
        });
        editMenu.add(cutMenuItem);

        copyMenuITem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Copy16.gif")));
        copyMenuITem.setText("Copy");
        copyMenuITem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyMenuITemActionPerformed(evt);
            }
        });
        editMenu.add(copyMenuITem);

        pasteMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Paste16.gif")));
        pasteMenuItem.setText("Paste");
        pasteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pasteMenuItemActionPerformed(evt);
            }
        });
        editMenu.add(pasteMenuItem);

        copyPasteEditMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/CopyPaste16.gif")));
        copyPasteEditMenuItem.setText("Copy and Paste");
        copyPasteEditMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clipCopyPasteMenuItemActionPerformed(evt);
            }
        });
        editMenu.add(copyPasteEditMenuItem);

        selectAllMenuItem.setText("Select All");
        selectAllMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectAllMenuItemActionPerformed(evt);
            }
        });
        editMenu.add(selectAllMenuItem);

        editMenu.add(jSeparator7);

        searchMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Find16.gif")));
        searchMenuItem.setText("Find...");
        searchMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findMenuItemActionPerformed(evt);
            }
        });
        editMenu.add(searchMenuItem);

        annotateMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/annotation.gif")));
        annotateMenuItem.setText("Add Note");
        annotateMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                annotateMenuItemActionPerformed(evt);
            }
        });
        editMenu.add(annotateMenuItem);

        passwordBookMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Password16.gif")));
        passwordBookMenuItem.setText("Password Book...");
        passwordBookMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                passwordBookMenuItemActionPerformed(evt);
            }
        });
        editMenu.add(passwordBookMenuItem);

        editMenu.add(jSeparator8);

        clearCLIMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Clear16.gif")));
        clearCLIMenuItem.setText("Clear CLI");
        clearCLIMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearCLIMenuItemActionPerformed(evt);
            }
        });
        editMenu.add(clearCLIMenuItem);

        clearAllCLIMenuItem.setText("Clear All CLIs");
        clearAllCLIMenuItem.setEnabled(false);
        clearAllCLIMenuItem.setVisible(false);
        clearAllCLIMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearAllCLIMenuItemActionPerformed(evt);
            }
        });
        editMenu.add(clearAllCLIMenuItem);

        jMenuBar1.add(editMenu);

        viewMenu.setMnemonic('v');
        viewMenu.setText("View");

        treeCheckBoxMenuItem.setText("Node Tree");
        treeCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                treeCheckBoxMenuItemActionPerformed(evt);
            }
        });
        viewMenu.add(treeCheckBoxMenuItem);

        mapCheckBoxMenuItem.setText("Map");
        mapCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mapCheckBoxMenuItemActionPerformed(evt);
            }
        });
        viewMenu.add(mapCheckBoxMenuItem);

        consoleCheckBoxMenuItem.setText("Console");
        consoleCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                consoleCheckBoxMenuItemActionPerformed(evt);
            }
        });
        viewMenu.add(consoleCheckBoxMenuItem);

        commandHistoryCheckBoxMenuItem.setText("Command History");
        commandHistoryCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                commandHistoryCheckBoxMenuItemActionPerformed(evt);
            }
        });
        viewMenu.add(commandHistoryCheckBoxMenuItem);

        tableViewerCheckBoxMenuItem.setText("Table Viewer");
        tableViewerCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableViewerCheckBoxMenuItemActionPerformed(evt);
            }
        });
        viewMenu.add(tableViewerCheckBoxMenuItem);

        userButtonsMenuItem.setText("User Buttons");
        userButtonsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                userButtonsMenuItemActionPerformed(evt);
            }
        });
        viewMenu.add(userButtonsMenuItem);

        viewMenu.add(jSeparator9);

        linewrapCheckBoxMenuItem.setText("Line Wrap OFF");
        linewrapCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                linewrapCheckBoxMenuItemActionPerformed(evt);
            }
        });
        viewMenu.add(linewrapCheckBoxMenuItem);

        jMenuBar1.add(viewMenu);

        mapMenu.setMnemonic('m');
        mapMenu.setText("Map");

        addMapMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/New16.gif")));
        addMapMenuItem.setText("New Map...");
        addMapMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addMapMenuItemActionPerformed(evt);
            }
        });
        mapMenu.add(addMapMenuItem);

        renameMapMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Rename16.gif")));
        renameMapMenuItem.setText("Rename Map...");
        renameMapMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                renameMapMenuItemActionPerformed(evt);
            }
        });
        mapMenu.add(renameMapMenuItem);

        deleteMapMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
        deleteMapMenuItem.setText("Delete Map");
        deleteMapMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteMapMenuItemActionPerformed(evt);
            }
        });
        mapMenu.add(deleteMapMenuItem);

        mapMenu.add(jSeparator11);

        addNodesToMapMenuItem.setText("Add Nodes to Map...");
        addNodesToMapMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addNodesToMapMenuItemActionPerformed(evt);
            }
        });
        mapMenu.add(addNodesToMapMenuItem);

        discoverMapMenuItem.setText("Discover...");
        discoverMapMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                discoverMapMenuItemActionPerformed(evt);
            }
        });
        mapMenu.add(discoverMapMenuItem);

        importMapsMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Import16.gif")));
        importMapsMenuItem.setText("Import Maps...");
        importMapsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importMapsMenuItemActionPerformed(evt);
            }
        });
        mapMenu.add(importMapsMenuItem);

        findMapMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Find16.gif")));
        findMapMenuItem.setText("Find in Map...");
        findMapMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findMapMenuItemActionPerformed(evt);
            }
        });
        mapMenu.add(findMapMenuItem);

        mapTreeMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Maptree16.gif")));
        mapTreeMenuItem.setText("Map Tree...");
        mapTreeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mapTreeMenuItemActionPerformed(evt);
            }
        });
        mapMenu.add(mapTreeMenuItem);

        mapMenu.add(jSeparator12);

        saveMapImageMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Save16.gif")));
        saveMapImageMenuItem.setText("Save Map Image...");
        saveMapImageMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveMapImageMenuItemActionPerformed(evt);
            }
        });
        mapMenu.add(saveMapImageMenuItem);

        jMenuBar1.add(mapMenu);

        batchMenu.setMnemonic('s');
        batchMenu.setText("Scripts");

        batchMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/runbatch.gif")));
        batchMenuItem.setText("Run Script...");
        batchMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                batchMenuItemActionPerformed(evt);
            }
        });
        batchMenu.add(batchMenuItem);

        batchTargetMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/BatchTarget16.gif")));
        batchTargetMenuItem.setText("Script Targets...");
        batchTargetMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                batchTargetMenuItemActionPerformed(evt);
            }
        });
        batchMenu.add(batchTargetMenuItem);

        recordScriptMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Record16.gif")));
        recordScriptMenuItem.setText("Record Script...");
        recordScriptMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                recordScriptMenuItemActionPerformed(evt);
            }
        });
        batchMenu.add(recordScriptMenuItem);

        stopRecordingMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/stopbatch16.gif")));
        stopRecordingMenuItem.setText("Stop Recording");
        stopRecordingMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopRecordingMenuItemActionPerformed(evt);
            }
        });
        batchMenu.add(stopRecordingMenuItem);

        textEditMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif")));
        textEditMenuItem.setText("Script Editor...");
        textEditMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                textEditMenuItemActionPerformed(evt);
            }
        });
        batchMenu.add(textEditMenuItem);

        organizeBatchMenuItem.setText("Organize Scripts...");
        organizeBatchMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                organizeBatchMenuItemActionPerformed(evt);
            }
        });
        batchMenu.add(organizeBatchMenuItem);

        batchSchedulerMenuItem.setText("Script Scheduler...");
        batchSchedulerMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                batchSchedulerMenuItemActionPerformed(evt);
            }
        });
        batchMenu.add(batchSchedulerMenuItem);

        refreshRemoteJobsMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/refresh16.gif")));
        refreshRemoteJobsMenuItem.setText("Refresh Remote Scripts");
        refreshRemoteJobsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshRemoteJobsMenuItemActionPerformed(evt);
            }
        });
        batchMenu.add(refreshRemoteJobsMenuItem);

        batchMenu.add(jSeparator13);

        jMenuBar1.add(batchMenu);

        watchMenu.setMnemonic('w');
        watchMenu.setText("Watch");

        stopWatchMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Stop16.gif")));
        stopWatchMenuItem.setText("Stop Watch");
        stopWatchMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopWatchMenuItemActionPerformed(evt);
            }
        });
        watchMenu.add(stopWatchMenuItem);

        pauseMenuItem.setText("Pause");
        pauseMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pauseMenuItemActionPerformed(evt);
            }
        });
        watchMenu.add(pauseMenuItem);

        refreshWatchMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/refresh16.gif")));
        refreshWatchMenuItem.setText("Refresh");
        refreshWatchMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshWatchMenuItemActionPerformed(evt);
            }
        });
        watchMenu.add(refreshWatchMenuItem);

        clearMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Clear16.gif")));
        clearMenuItem.setText("Clear");
        clearMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearMenuItemActionPerformed(evt);
            }
        });
        watchMenu.add(clearMenuItem);

        savewatchMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/WatchSave.gif")));
        savewatchMenuItem.setText("Save Watch...");
        savewatchMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                savewatchMenuItemActionPerformed(evt);
            }
        });
        watchMenu.add(savewatchMenuItem);

        watchMenu.add(jSeparator14);

        highlightingMenuItem.setText("Highlighting");
        highlightingMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                highlightingMenuItemActionPerformed(evt);
            }
        });
        watchMenu.add(highlightingMenuItem);

        autoPauseMenuItem.setText("Auto Pause");
        autoPauseMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoPauseMenuItemActionPerformed(evt);
            }
        });
        watchMenu.add(autoPauseMenuItem);

        convertMenuItem.setText("Unit Conversion");
        convertMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                convertMenuItemActionPerformed(evt);
            }
        });
        watchMenu.add(convertMenuItem);

        graphMenuItem.setText("Graph");
        graphMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                graphMenuItemActionPerformed(evt);
            }
        });
        watchMenu.add(graphMenuItem);

        jMenuBar1.add(watchMenu);

        toolsMenu.setMnemonic('t');
        toolsMenu.setText("Tools");
        toolsMenu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }
            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }
            public void menuSelected(javax.swing.event.MenuEvent evt) {
                toolsMenuMenuSelected(evt);
            }
        });
        jMenuBar1.add(toolsMenu);

        pluginMenu.setMnemonic('p');
        pluginMenu.setText("Plugins");

        pluginControlMenuItem.setText("Plugin Control...");
        pluginControlMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pluginControlMenuItemActionPerformed(evt);
            }
        });
        pluginMenu.add(pluginControlMenuItem);

        jMenuBar1.add(pluginMenu);

        HelpMenu.setMnemonic('h');
        HelpMenu.setText("Help");

        documentationMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Help16.gif")));
        documentationMenuItem.setText("Help Contents...");
        documentationMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                documentationMenuItemActionPerformed(evt);
            }
        });
        HelpMenu.add(documentationMenuItem);

        releaseNotesMenuItem.setText("Release Notes...");
        releaseNotesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                releaseNotesMenuItemActionPerformed(evt);
            }
        });
        HelpMenu.add(releaseNotesMenuItem);

        HelpMenu.add(jSeparator22);

        licenseMenuItem.setText("License...");
        licenseMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                licenseMenuItemActionPerformed(evt);
            }
        });
        HelpMenu.add(licenseMenuItem);

        dstPatchMenuItem.setText("DST Patch...");
        dstPatchMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dstPatchMenuItemActionPerformed(evt);
            }
        });
        HelpMenu.add(dstPatchMenuItem);

        HelpMenu.add(jSeparator20);

        AboutMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Information16.gif")));
        AboutMenuItem.setText("About...");
        AboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AboutMenuItemActionPerformed(evt);
            }
        });
        HelpMenu.add(AboutMenuItem);

        jMenuBar1.add(HelpMenu);

        setJMenuBar(jMenuBar1);

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jToolBar3.setRollover(true);
        connectButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Connect16.gif")));
        connectButton.setToolTipText("Connect");
        connectButton.setFocusable(false);
        connectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jToolBar3.add(connectButton);

        logoutButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Logout16.gif")));
        logoutButton.setToolTipText("Logout");
        logoutButton.setFocusable(false);
        logoutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logoutMenuItemActionPerformed(evt);
            }
        });
        jToolBar3.add(logoutButton);

        hangupButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Stop16.gif")));
        hangupButton.setToolTipText("Hang Up");
        hangupButton.setFocusable(false);
        hangupButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hangupMenuItemActionPerformed(evt);
            }
        });
        jToolBar3.add(hangupButton);

        terminalButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/telneticon.gif")));
        terminalButton.setToolTipText("Dumb Terminal");
        terminalButton.setFocusable(false);
        terminalButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                terminalButtonActionPerformed(evt);
            }
        });
        jToolBar3.add(terminalButton);

        nodeTypeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/product.gif")));
        nodeTypeButton.setToolTipText("Connection Type");
        nodeTypeButton.setFocusable(false);
        nodeTypeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nodeTypeButtonActionPerformed(evt);
            }
        });
        jToolBar3.add(nodeTypeButton);

        addressBookButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/AddressBook16.gif")));
        addressBookButton.setToolTipText("Address Books");
        addressBookButton.setFocusable(false);
        addressBookButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addressBookButtonActionPerformed(evt);
            }
        });
        jToolBar3.add(addressBookButton);

        jPanel2.add(jToolBar3);

        jToolBar4.setRollover(true);
        runBatchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/runbatch.gif")));
        runBatchButton.setToolTipText("Run Script");
        runBatchButton.setFocusable(false);
        runBatchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                batchMenuItemActionPerformed(evt);
            }
        });
        jToolBar4.add(runBatchButton);

        textEditorButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Edit16.gif")));
        textEditorButton.setToolTipText("Script Editor");
        textEditorButton.setFocusable(false);
        textEditorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                textEditorButtonActionPerformed(evt);
            }
        });
        jToolBar4.add(textEditorButton);

        watchButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/watch16.gif")));
        watchButton.setToolTipText("Watch");
        watchButton.setFocusable(false);
        watchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                watchButtonActionPerformed(evt);
            }
        });
        jToolBar4.add(watchButton);

        pollingButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/backpolling.gif")));
        pollingButton.setToolTipText("Background Polling");
        pollingButton.setFocusable(false);
        pollingButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dataCollectionMenuItemActionPerformed(evt);
            }
        });
        jToolBar4.add(pollingButton);

        logViewerButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Logviewer.gif")));
        logViewerButton.setToolTipText("Log Viewer");
        logViewerButton.setFocusable(false);
        logViewerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logViewerButtonActionPerformed(evt);
            }
        });
        jToolBar4.add(logViewerButton);

        alarmButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/alarm_short.gif")));
        alarmButton.setToolTipText("Alarms");
        alarmButton.setFocusable(false);
        alarmButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alarmButtonActionPerformed(evt);
            }
        });
        jToolBar4.add(alarmButton);

        findButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Find16.gif")));
        findButton.setToolTipText("Find");
        findButton.setFocusable(false);
        findButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findMenuItemActionPerformed(evt);
            }
        });
        jToolBar4.add(findButton);

        collaborateButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Collaborate16.gif")));
        collaborateButton.setToolTipText("Collaborate");
        collaborateButton.setFocusable(false);
        collaborateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                collaborateMenuItemActionPerformed(evt);
            }
        });
        jToolBar4.add(collaborateButton);

        stopCollaborationButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/EndCollaborate16.gif")));
        stopCollaborationButton.setToolTipText("End Collaboration");
        stopCollaborationButton.setFocusable(false);
        stopCollaborationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopCollaborationMenuItemActionPerformed(evt);
            }
        });
        jToolBar4.add(stopCollaborationButton);

        collaborationButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/CollaborateStatus16.gif")));
        collaborationButton.setToolTipText("Collaboration");
        collaborationButton.setFocusable(false);
        collaborationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                collaborationButtonActionPerformed(evt);
            }
        });
        jToolBar4.add(collaborationButton);

        jPanel2.add(jToolBar4);

        jToolBar6.setRollover(true);
        sidebarToggleButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/sidebaron.gif")));
        sidebarToggleButton.setToolTipText("Sidebar");
        sidebarToggleButton.setFocusable(false);
        sidebarToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sidebarToggleButtonActionPerformed(evt);
            }
        });
        jToolBar6.add(sidebarToggleButton);

        nodeTreeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/asciitree.gif")));
        nodeTreeButton.setToolTipText("Node Tree");
        nodeTreeButton.setFocusable(false);
        nodeTreeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nodeTreeButtonActionPerformed(evt);
            }
        });
        jToolBar6.add(nodeTreeButton);

        mapButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Maptree16.gif")));
        mapButton.setToolTipText("Map");
        mapButton.setFocusable(false);
        mapButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mapButtonActionPerformed(evt);
            }
        });
        jToolBar6.add(mapButton);

        consoleButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Console16.gif")));
        consoleButton.setToolTipText("Console");
        consoleButton.setFocusable(false);
        consoleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                consoleButtonActionPerformed(evt);
            }
        });
        jToolBar6.add(consoleButton);

        historyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/History16.gif")));
        historyButton.setToolTipText("Command History");
        historyButton.setFocusable(false);
        historyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                historyButtonActionPerformed(evt);
            }
        });
        jToolBar6.add(historyButton);

        tableViewerButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/AlignJustify16.gif")));
        tableViewerButton.setToolTipText("Table Viewer");
        tableViewerButton.setFocusable(false);
        tableViewerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableViewerButtonActionPerformed(evt);
            }
        });
        jToolBar6.add(tableViewerButton);

        userButtonsToggleButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/CommandButtons16.gif")));
        userButtonsToggleButton.setToolTipText("User Buttons");
        userButtonsToggleButton.setFocusable(false);
        userButtonsToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                userButtonsToggleButtonActionPerformed(evt);
            }
        });
        jToolBar6.add(userButtonsToggleButton);

        jPanel2.add(jToolBar6);

        jPanel2.add(jPanel22);

        getContentPane().add(jPanel2, java.awt.BorderLayout.NORTH);

        mainPanel.setLayout(new java.awt.BorderLayout());

        jSplitPane2.setBorder(null);
        jSplitPane2.setDividerSize(0);
        jSplitPane2.setOneTouchExpandable(false);
        jSplitPane2.setLeftComponent(nodeTreePlaceholder);
        jSplitPane2.setRightComponent(jPanel13);

        jSplitPane3.setBorder(null);
        jSplitPane3.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSplitPane3.setDividerSize(0);
        dummyPanel.setPreferredSize(new java.awt.Dimension(0, 0));
        dummyPanel.setMinimumSize(new java.awt.Dimension(0, 0));
        jSplitPane3.setLeftComponent(dummyPanel);

        jPanel4.setLayout(new java.awt.BorderLayout());

        jPanel3.setLayout(new java.awt.BorderLayout());

        cliCardPanel.setLayout(new java.awt.CardLayout());

        tabPane.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                tabPaneStateChanged(evt);
            }
        });
        jPanel3.add(tabPane, java.awt.BorderLayout.CENTER);

        tabToolBar.setFloatable(false);
        tabToolBar.setRollover(true);
        addTabButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/plus.gif")));
        addTabButton.setToolTipText("New Tab");
        addTabButton.setFocusable(false);
        addTabButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addTabButtonActionPerformed(evt);
            }
        });
        tabToolBar.add(addTabButton);

        removeTabButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/closewindow.gif")));
        removeTabButton.setToolTipText("Close Tab");
        removeTabButton.setFocusable(false);
        removeTabButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeTabButtonActionPerformed(evt);
            }
        });
        tabToolBar.add(removeTabButton);

        tabLinkToggleButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/link.gif")));
        tabLinkToggleButton.setToolTipText("Link CLI Tabs");
        tabLinkToggleButton.setFocusable(false);
        tabLinkToggleButton.setEnabled(false);
        tabLinkToggleButton.setVisible(false);
        tabLinkToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tabLinkToggleButtonActionPerformed(evt);
            }
        });
        tabToolBar.add(tabLinkToggleButton);

        tabFrameDirectionGroup.add(leftrightTabButton);
        leftrightTabButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/split_lr.gif")));
        leftrightTabButton.setToolTipText("Split Left/Right");
        leftrightTabButton.setFocusable(false);
        leftrightTabButton.setVisible(false);
        leftrightTabButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                leftrightTabButtonActionPerformed(evt);
            }
        });
        tabToolBar.add(leftrightTabButton);

        tabFrameDirectionGroup.add(topbottomTabButton);
        topbottomTabButton.setSelected(true);
        topbottomTabButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/split_tb.gif")));
        topbottomTabButton.setToolTipText("Split Top/Bottom");
        topbottomTabButton.setFocusable(false);
        topbottomTabButton.setVisible(false);
        topbottomTabButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                topbottomTabButtonActionPerformed(evt);
            }
        });
        tabToolBar.add(topbottomTabButton);

        tabToolBar.add(jPanel110);

        jPanel3.add(tabToolBar, java.awt.BorderLayout.EAST);

        jPanel4.add(jPanel3, java.awt.BorderLayout.NORTH);

        jSplitPane4.setBorder(null);
        jSplitPane4.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSplitPane4.setDividerSize(0);
        graphPlaceholder.setPreferredSize(new java.awt.Dimension(0, 0));
        graphPlaceholder.setMinimumSize(new java.awt.Dimension(0, 0));
        jSplitPane4.setLeftComponent(graphPlaceholder);

        cliPanel.setLayout(new java.awt.BorderLayout());

        cliPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                cliPanelComponentResized(evt);
            }
        });
        cliPanel.add(cliCardPanel, java.awt.BorderLayout.CENTER);

        jSplitPane4.setRightComponent(cliPanel);

        jPanel4.add(jSplitPane4, java.awt.BorderLayout.CENTER);

        jSplitPane3.setRightComponent(jPanel4);

        mainPanel.add(jSplitPane3, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        bottomPanel.setLayout(new java.awt.BorderLayout());

        jPanel7.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 0));

        jPanel11.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 0));

        jPanel11.add(loggingStatusLabel);

        jPanel7.add(jPanel11);

        jPanel7.add(jPanel14);

        batchPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 0));

        batchPanel.add(batchStatusLabel);

        batchPauseButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/pause16.gif")));
        batchPauseButton.setToolTipText("Pause Script");
        batchPauseButton.setFocusable(false);
        batchPauseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                batchPauseButtonActionPerformed(evt);
            }
        });
        batchPanel.add(batchPauseButton);

        batchStopButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/stopbatch16.gif")));
        batchStopButton.setToolTipText("Stop Script");
        batchStopButton.setFocusable(false);
        batchStopButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                batchStopButtonActionPerformed(evt);
            }
        });
        batchPanel.add(batchStopButton);

        jPanel7.add(batchPanel);

        jPanel7.add(jPanel15);

        sshStatusPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 0));

        sshStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/ssh.gif")));
        sshStatusLabel.setText("SSH");
        sshStatusPanel.add(sshStatusLabel);

        jPanel7.add(sshStatusPanel);

        jPanel7.add(jPanel16);

        jPanel7.add(watchLabel);

        bottomPanel.add(jPanel7, java.awt.BorderLayout.CENTER);

        jPanel8.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 0));

        jToolBar5.setFloatable(false);
        jPanel12.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 0));

        criticalLight.setBackground(java.awt.Color.gray);
        criticalLight.setToolTipText("Critical Alarms");
        criticalLight.setFocusable(false);
        criticalLight.setPreferredSize(new java.awt.Dimension(14, 14));
        criticalLight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alarmLightPressed(evt);
            }
        });
        jPanel12.add(criticalLight);

        majorLight.setBackground(java.awt.Color.gray);
        majorLight.setToolTipText("Major Alarms");
        majorLight.setFocusable(false);
        majorLight.setPreferredSize(new java.awt.Dimension(14, 14));
        majorLight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alarmLightPressed(evt);
            }
        });
        jPanel12.add(majorLight);

        minorLight.setBackground(java.awt.Color.gray);
        minorLight.setToolTipText("Minor Alarms");
        minorLight.setFocusable(false);
        minorLight.setPreferredSize(new java.awt.Dimension(14, 14));
        minorLight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alarmLightPressed(evt);
            }
        });
        jPanel12.add(minorLight);

        infoLight.setBackground(java.awt.Color.gray);
        infoLight.setToolTipText("Info Alarms");
        infoLight.setFocusable(false);
        infoLight.setPreferredSize(new java.awt.Dimension(14, 14));
        infoLight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alarmLightPressed(evt);
            }
        });
        jPanel12.add(infoLight);

        clearLight.setBackground(java.awt.Color.gray);
        clearLight.setToolTipText("Cleared Alarms");
        clearLight.setFocusable(false);
        clearLight.setPreferredSize(new java.awt.Dimension(14, 14));
        clearLight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alarmLightPressed(evt);
            }
        });
        jPanel12.add(clearLight);

        jToolBar5.add(jPanel12);

        jPanel8.add(jToolBar5);

        bottomPanel.add(jPanel8, java.awt.BorderLayout.EAST);

        getContentPane().add(bottomPanel, java.awt.BorderLayout.SOUTH);

        tabPane.addTab("No nodes", dummyLabel);

    }


    private void loadIcons() {
        leftJustifyIcon = new ImageIcon(getClass().getResource(
                "/garrovo/images/AlignLeft16.gif"));
        rightJustifyIcon = new ImageIcon(getClass().getResource(
                "/garrovo/images/AlignRight16.gif"));
        redtabIcon = new ImageIcon(getClass().getResource(
                "/garrovo/images/redtab.gif"));
        greentabIcon = new ImageIcon(getClass().getResource(
                "/garrovo/images/greentab.gif"));
        leftJustifyIcon = new ImageIcon(getClass().getResource(
                "/garrovo/images/AlignLeft16.gif"));
        rightJustifyIcon = new ImageIcon(getClass().getResource(
                "/garrovo/images/AlignRight16.gif"));
        collaborateIcon = new ImageIcon(getClass().getResource(
                "/garrovo/images/collaborateicon.gif"));
        watchIcon = new ImageIcon(getClass().getResource(
                "/garrovo/images/watch16.gif"));
        waitIcon = new ImageIcon(getClass().getResource(
                "/garrovo/images/waiticon.gif"));
        questionIcon = new ImageIcon(getClass().getResource(
                "/garrovo/images/question.gif"));
        telnetIcon = new ImageIcon(getClass().getResource(
                "/garrovo/images/telneticon.gif"));
    }
    
    public void refreshWatch() {
        controller.manualWatchRefresh = true;
        controller.watchInterrupt = true;
    }
    
    public void stopWatch() {
        controller.setWatching(false);
        controller.watchInterrupt = true;
    }

    public void pauseWatch() {
        if(controller.watchPaused) {
            return;
        }
        setWatchLabel("Paused");
        getWatchControlPanel().pauseButton.setSelected(true);
        pauseMenuItem.setSelected(true);
        refreshWatchMenuItem.setEnabled(true);
        watchControlPanel.refreshButton.setEnabled(true);
        watchControlPanel.autopauseButton.setEnabled(false);
        watchControlPanel.autopauseTimeField.setEnabled(false);
        
        controller.watchInterrupt = true;
        controller.watchPaused = true;
    }


    /**
     * Resumes a paused watch and puts the watch controls back into their running state. Calling it
     * when the watch is not paused does nothing.
     */
    public void unpauseWatch() 
    {
    	if (!controller.watchPaused)
    	{
    		return;
    	}
	   	clearWatchLabel();
    	this.getWatchControlPanel().pauseButton.setSelected(false);
    	pauseMenuItem.setSelected(false);
    	
    	// Manual refresh only applies while paused, so it is disabled again; autopause settings
    	// become editable again.
    	refreshWatchMenuItem.setEnabled(false);
    	watchControlPanel.refreshButton.setEnabled(false);
    	watchControlPanel.autopauseButton.setEnabled(true);
    	watchControlPanel.autopauseTimeField.setEnabled(true);

    	controller.watchInterrupt = true;
    	controller.watchPaused = false;  
    }

 
    
    
    /**
     * Safe to call from any thread: the change is posted to the event thread, and ArgRunnable
     * carries the flag into run().
     */
    public void setStopCollaborationMenuEnabled(final boolean b) 
    {
        SwingUtilities.invokeLater(new ArgRunnable(b) 
        { 
        	public void run() 
        	{
        		stopCollaborationButton.setVisible(this.getBoolean());
        		stopCollaborationButton.setEnabled(this.getBoolean());
        		jToolBar4.repaint();
        	} 
        });
    }
    
    
    public void setCollaborateMenuItemEnabled(final boolean b) 
    {
        SwingUtilities.invokeLater(new ArgRunnable(b) 
        { 
        	public void run() 
        	{
        		collaborateButton.setVisible(this.getBoolean());
        		collaborateButton.setEnabled(this.getBoolean());
        		jToolBar4.repaint();
        	} 
        });
    }

    private void collaborateMenuItemActionPerformed(java.awt.event.ActionEvent evt) 
    {                                                    
        collaborateDialog = new CollaborateDialog(this, true);
        collaborateDialog.centerDialog();
        collaborateDialog.setMessage("Ready to connect...");
        collaborateDialog.setVisible(true);
        collaborateDialog.setConnectEnabled(true);
        
        updateContextSensitiveItems();
    }                                                   

    private void cutMenuItemActionPerformed(java.awt.event.ActionEvent evt) 
    {                                            
       	controller.cli.cliCut(evt);
    }                                           

    private void FileMenuActionPerformed(java.awt.event.ActionEvent evt) 
    {                                         

    }                                        

    private void newPassportMenuItemActionPerformed(java.awt.event.ActionEvent evt) 
    {                                                    
      openConnectDialog();
    }

    /**
     * Opens the connect dialog with no nodes preselected.
     */
    public void openConnectDialog() {
        openConnectDialog(null);
    }
    /**
     * selectedNodes may be null, which leaves the dialog's selection empty after clear().
     */
    public void openConnectDialog(String[] selectedNodes){
        ConnectDialog connectDialog = new ConnectDialog(this, false);
        connectDialog.setLocationRelativeTo(this);
        connectDialog.clear();
        if(selectedNodes != null)
          connectDialog.selectNodes(selectedNodes);
        connectDialog.setVisible(true);
    }

    public void scrollToBottom() 
    {
        cliScrollPane.scrollToBottom();
    }

    public void setMainFrameColumns(int cols) 
    {
        // frame width needed to show the given number of columns, plus the frame's own decorations
        int newwidth = controller.cli.getCharWidth() * (cols + 2) + getSize().width - controller.cli.getWidth();

        // Resizes and revalidates only when the width actually changes; the height is kept.
        if (newwidth != this.getWidth()) 
        {	 
        	this.setSize(newwidth, this.getSize().height);
            validate();
        }
    }
    private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {                                           
        ConnectDialog connectDialog = new ConnectDialog(this, false);
        connectDialog.setLocationRelativeTo(this);
        connectDialog.clear();
        connectDialog.setVisible(true);
    }                                          

    private void jMenuItem2ActionPerformed(java.awt.event.ActionEvent evt) {                                           
       exitForm(null);
    }

    /**
     * Closes this frame. If any tab has a file transfer window open, that tab is selected and the
     * user is asked once, for the first such tab only. Answering No stops the exit; any exception
     * during the scan is ignored and the exit goes on.
     */
    private void exitForm(WindowEvent evt) {
        int i = 0;
        try {
            for (; i < controllerManager.size(); i++) {
                if (((Controller) controllerManager.get(i)).contextDialog != null) {
                    setSelectedCLITab(i);
                    int selection = JOptionPane.showConfirmDialog(this,
                            "A file transfer window is open, which will be terminated.\nDo you really want to exit?", "Exit CLI*manager",
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (selection == JOptionPane.NO_OPTION) {
                        return;
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }

        setVisible(false);
        dispose();
        consoleFrame.setVisible(false);
        consoleFrame.dispose();

        showShutdownWindow();

        shutdownFrame();
        // A count of 1 means this is the only frame frameManager knows about.
        if (frameManager.getFrameCount() == 1) {
            // Dispose all remaining frames, which would otherwise
            // prevent the JVM from terminating.
            Frame[] frames = Frame.getFrames();
            for (int frameIndex = 0; frameIndex < frames.length; frameIndex++) {
                if (frames[frameIndex].isDisplayable()) {
                    frames[frameIndex].dispose();
                }
            }
        }

    }
    
    
    
    
    /**
     * Shows or hides the sidebar by moving the CLI split pane (jSplitPane3) in and out of
     * jSplitPane2.
     */
    private void sidebarToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                    
        if (sidebarToggleButton.isSelected())
        {
            // jSplitPane3 is taken out of mainPanel before it is placed inside jSplitPane2.
            mainPanel.remove(jSplitPane3);
            // The CLI goes on the side opposite the sidebar.
            if (options.sideBarOnRight)
            {
                jSplitPane2.setLeftComponent(jSplitPane3);
            } else {
                jSplitPane2.setRightComponent(jSplitPane3);
            }
            mainPanel.add(jSplitPane2, "Center");
            sidebar.showTasksPanel();        		
            jSplitPane2.setDividerSize(5);
            // The divider is measured from the left edge. Example: with the sidebar on the right,
            // a 1000 px pane and a 250 px sidebar put the divider at 750.
            jSplitPane2.setDividerLocation(options.sideBarOnRight ? jSplitPane2.getWidth()-options.sidebarWidth : options.sidebarWidth);
            mainPanel.revalidate();
        } else {
            mainPanel.remove(jSplitPane2);
            mainPanel.add(jSplitPane3, "Center");
            jSplitPane2.setDividerSize(0);
            // With a zero divider size and the divider pushed to the far end (1.0 or 0.0 as a
            // proportion), the sidebar takes no visible space.
            jSplitPane2.setDividerLocation(options.sideBarOnRight ? 1.:0.);
            mainPanel.revalidate();
        }
    }                                                   

    private void passwordBookMenuItemActionPerformed(java.awt.event.ActionEvent evt) {                                                     
        // Nothing happens when not connected, or when neither the current node nor the plain
        // telnet controller supplies a NodeInfo. The current node is tried first.
        if (isConnected())
        {
        	NodeInfo ni = null;
        	
        	if (controller.nodeManager.getCurrentNode() != null) {
        		ni = controller.nodeManager.getCurrentNode().getNodeInfo();
        	} else if (controller.plainTelnetController != null) {
        		ni = controller.plainTelnetController.getNodeInfo();
        	}
        	
        	if(ni == null) return;

            PasswordBookPopupDialog dialog = new PasswordBookPopupDialog(controller.mainFrame,  false, ni.passwordBook);
            dialog.show();
        }
    }                                                    

    private void resetTerminalMenuItemActionPerformed(java.awt.event.ActionEvent evt) {                                                      
        controller.cli.term.doReset();
    }                                                     

    private void connectServerMenuItemActionPerformed(java.awt.event.ActionEvent evt) {                                                      
        
        AddressServerDialog csd = new AddressServerDialog(this, false);
        csd.setLocationRelativeTo(this);
        csd.setVisible(true);
    }                                                     

    /**
     * Switches the line ending sent on the current connection between CR LF and CR. If the tab has
     * no CONNECTIONHELPER resource, nothing changes; exceptions from the connection are ignored.
     */
    private void sendWithCRLFCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {                                                             
        HashMap resources = ResourceBundles.get(this.controller.getUID());
        ConnectionHelper helper = 
            (ConnectionHelper)resources.get("CONNECTIONHELPER");
        if(helper == null) return;
        try{
            if(this.sendWithCRLFCheckBoxMenuItem.isSelected()) {
                helper.getConnection().setEndOfLineSignal(TelnetHandler.SEND_CR_LF);
            } else {
                helper.getConnection().setEndOfLineSignal(TelnetHandler.SEND_CR);
            }
        } catch(Exception x){ }
    }  
    
    
    
    /**
     * May be called from any thread. Each call queues one controller and posts one run of
     * removeControllerRunnable, so controllers are removed in the order they were queued.
     */
    public void removeController(Controller c)
    {
    	removingControllers.add(c);
        SwingUtilities.invokeLater(removeControllerRunnable);
    }
    // End of variables declaration
    
    public void saveSettings() 
    {
	        // Window and sidebar state are written to the shared preferences node.
	        Preferences prefs = MainOptions.prefsNode;
	        // The maximized flag is read before the next lines reset the window to its normal
	        // state.
	        prefs.putBoolean("windowmaximized", (getExtendedState() & Frame.MAXIMIZED_BOTH) != 0);
	        prefs.putBoolean("historyvisible", historyButton.isSelected());
	        options.sidebarVisible = sidebarToggleButton.isSelected();
	        // The inverse of the divider placement in sidebarToggleButtonActionPerformed. Example:
	        // a 1000 px pane with the divider at 750 and the sidebar on the right stores 250.
	        options.sidebarWidth = options.sideBarOnRight ? jSplitPane2.getWidth() - jSplitPane2.getDividerLocation() : jSplitPane2.getDividerLocation(); 
	        setExtendedState(Frame.NORMAL);
	        // A failed flush is only printed; the values stay in the in-memory preferences.
	        try 
	        {
				prefs.flush();
			}
	        catch (BackingStoreException e) 
			{
				e.printStackTrace();
			}
    }
    
    /**
     * Saves settings if asked, then releases the sidebar, every tab's controller (passing on
     * save), the log frames, the light timer and the command button panel, and finally disposes
     * the frame.
     */
    public void cleanupFrame(boolean save) 
    {
    	if (save) saveSettings();
    	if (sidebar != null) sidebar.cleanup();

        for (int i = 0; i < controllerManager.size(); i++) 
        {
            controllerManager.get(i).cleanup(save);
        }
        for (int i = 0; i < logFrames.size(); i++) 
        {
            ((LogFrame) logFrames.get(i)).cleanup();
        }
	        
        if(lightTimer != null) lightTimer.cancel();
        // A second call skips cancel() because the timer reference is already null.
        lightTimer = null;
        if (commandButtonPanel != null)
        {
        	commandButtonPanel.cleanup();
        }
        hideShutdownWindow();
        dispose();
    }
    
    @Override
    public void shutdownFrame() 
    {
    	shutdownFrame(true);
    }
    
    
    @Override
    public void shutdownFrame(boolean save)
    {
    	shutdownFrame( true, save );
    }
    

    /**
     * Hides and disposes this frame and the console at once. The rest of the cleanup runs on a
     * separate thread, and only when shutdown is true; with false, the frame is only hidden and
     * disposed.
     */
    @Override
    public void shutdownFrame(boolean shutdown, boolean save) 
    {
        setVisible(false);
        dispose();
        consoleFrame.setVisible(false);
        consoleFrame.dispose();

        // Stored in a field so the Runnable below can read the save flag when it runs.
        shutdownSave = save;
        Runnable exitAction = new Runnable() 
        {
            public void run() 
            {
                cleanupFrame(shutdownSave);
                if (frameManager != null)
                {
                	frameManager.removeFrame(thisFrame);
                }
                if (mapPanel != null)
                {
                	mapPanel.shutdown();
                }
            }
        };
        
        // cleanup runs on its own thread
        Thread exitThread = new Thread(exitAction, "shutdownFrame");
        		
        if( shutdown )
        {
        	exitThread.start();
        }
    }


    /**
     * Shows the frame; any exception while showing is reported in an ErrorDialog.
     */
    public void run() {
        try {
        	show();
        }
        catch(Exception exc) 
        {
            ErrorDialog error = new ErrorDialog(this, true, exc, frameManager);
            error.setVisible(true);
        }
    }
    
    /**
     * Keeps the CR/LF menu item in step with the connection: it is shown and enabled only while
     * connected, and ticked according to the connection's current end-of-line setting.
     */
    public void connectionStatusChanged(boolean isConnected) {
        // only connection types 0 and 4 offer the CR/LF choice
        if(this.controller.getConnectionType() != 0
           && this.controller.getConnectionType() != 4)
            return;
        sendWithCRLFCheckBoxMenuItem.setVisible(isConnected);
        sendWithCRLFCheckBoxMenuItem.setEnabled(isConnected);
        HashMap resource = ResourceBundles.get(this.controller.getUID());
        ConnectionHelper conn_helper = (ConnectionHelper)resource.get("CONNECTIONHELPER");
        if(conn_helper != null){
            try{
                byte [] eol_signal = 
                    conn_helper.getConnection().getEndOfLineSignal();
                // Compared by reference, so the item is ticked only when the connection holds the
                // SEND_CR_LF array itself.
                if( eol_signal == TelnetHandler.SEND_CR_LF ){
                    sendWithCRLFCheckBoxMenuItem.setSelected(true);
                } else {
                    sendWithCRLFCheckBoxMenuItem.setSelected(false);
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
	/**
	 * Echo is handled by the CLI, so this frame always reports false and ignores setEchoOn.
	 */
	public boolean getEcho() 
	{
		return false; 	// not in main frame
	}
	
    public void setEchoOn(boolean on)
    {
        // not in main frame
    }
}
