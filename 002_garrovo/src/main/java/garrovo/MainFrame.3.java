package garrovo;
import garrovo.commandbutton.CommandButtonPanel;
import garrovo.map.MapPanel;
import garrovo.menus.ToolsMenu;
import garrovo.node.NodeType;
import garrovo.node.PlainTelnet;
import garrovo.node.Rlogin;
import garrovo.node.TL1Node;
import garrovo.protocols.ConnectionPropertyChangeListener;
import garrovo.sidebar.Sidebar;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 *
 * The main window of the program. Not only does it hold the menus, CLI,
 * sidebar, and other panels, but it determines and sets the context
 * sensitive controls for the current configuration of the program.
 *
 */
public class MainFrame extends JFrame implements Runnable, CLIFrame, ConnectionPropertyChangeListener {
    public ControllerManager controllerManager = new ControllerManager(this);
    public Controller controller;
    public MainOptions options;

    //Tab Icons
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
     * Set by updateContextSensitiveItems to the node type shared by the selected tabs, or null
     * when they differ.
     */
    public NodeType selectedNodeType = null;
    private ToolsMenu toolsMenuItems = null;


    private Sidebar sidebar;
    private JMenuItem undoMenuItem;
    private JMenuItem redoMenuItem;
    private JSeparator jSeparator16;
    private JMenuItem annotateMenuItem;
    private JMenu batchMenu;
    private JMenuItem batchMenuItem;
    private JMenuItem batchTargetMenuItem;
    private JMenuItem breakMenuItem;
    private JCheckBoxMenuItem currentTypeCheckBoxMenuItem;
    private JCheckBoxMenuItem dumbTerminalCheckBoxMenuItem;
    private JMenuItem hangupMenuItem;
    private JSplitPane jSplitPane2;
    private JSplitPane jSplitPane3;
    private JCheckBoxMenuItem keepAliveCheckBoxMenuItem;
    private JCheckBoxMenuItem localechoCheckBoxMenuItem;
    private JCheckBoxMenuItem logToCSVCheckBox;
    private JMenuItem logToUserFileMenuItem;
    private JButton logoutButton;
    private JMenuItem logoutFromAllMenuItem;
    private JMenuItem logoutMenuItem;
    private JToggleButton mapButton;
    private JCheckBoxMenuItem mapCheckBoxMenuItem;
    private JMenu mapMenu;
    private JToggleButton nodeTreeButton;
    private JButton nodeTypeButton;
    private JMenuItem passwordBookMenuItem;
    private JMenuItem recordScriptMenuItem;
    private JMenuItem reloginMenuItem;
    private JButton runBatchButton;
    private JToggleButton sidebarToggleButton;
    private JTabbedPane tabPane;
    private JToggleButton tableViewerButton;
    private JCheckBoxMenuItem tableViewerCheckBoxMenuItem;
    private JCheckBoxMenuItem treeCheckBoxMenuItem;
    private JToggleButton watchButton;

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


    private JMenuItem addNodesToMapMenuItem;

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

    private CommandButtonPanel commandButtonPanel = null;
    TableViewerDialog tableViewerDialog = null;


    private JButton hangupButton;
    private JButton alarmButton;
    private JMenuItem logoutCurrentMenuItem = null;


    public MapPanel mapPanel;
    private javax.swing.JPanel jPanel12;
}
