package garrovo;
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
            // A single node connects directly and leaves the field set. Several nodes are copied,
            // the shared field is cleared, and then each node is opened in its own tab.
            if (frameManager.connectNodeInfo.length == 1) {
                controller.issueConnect(frameManager.connectNodeInfo);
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
            SessionInfo si = (SessionInfo)options.recentConnections.get(i);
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
}
