package garrovo;
import garrovo.commandbutton.CommandButtonPanel;
import garrovo.log.LogFrame;
import garrovo.map.MapPanel;
import garrovo.menus.ToolsMenu;
import garrovo.node.NodeInfo;
import garrovo.protocols.ConnectionPropertyChangeListener;
import garrovo.watch.WatchControlPanel;
import garrovo.watch.WatchGraphPanel;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Vector;
import java.util.prefs.Preferences;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class MainFrame extends javax.swing.JFrame implements Runnable, CLIFrame, ConnectionPropertyChangeListener {

    public boolean frameReady = false;
    public ControllerManager controllerManager = new ControllerManager(this);
    public Controller controller;
    public MainOptions options;
    private Vector cliSizeListeners = new Vector();
    private ImageIcon redtabIcon;
    public GarroVo frameManager = null;
    //set while the tab titles are being refreshed, so tab selection changes are ignored.
    private boolean refreshingTabs = false;
    //shutdown management
    private JWindow shutdownWindow = null;
    private CommandButtonPanel commandButtonPanel = null;
    TableViewerDialog tableViewerDialog = null;
    public MapPanel mapPanel;
    public Vector logFrames = new Vector();
    private Object lockObj = new Object();
    public WatchControlPanel watchControlPanel = null;
    private ToolsMenu toolsMenuItems = null;
    private JPanel batchPanel;
    private JToggleButton batchPauseButton;
    private JLabel batchStatusLabel;
    private JMenuItem clearAllCLIMenuItem;
    private JPanel cliCardPanel;
    private JCheckBoxMenuItem graphMenuItem;
    private JPanel graphPlaceholder;
    private JSplitPane jSplitPane3;
    private JSplitPane jSplitPane4;
    private JToggleButton leftrightTabButton;
    private JCheckBoxMenuItem localechoCheckBoxMenuItem;
    private JCheckBoxMenuItem logToFileCheckBoxMenuItem;
    private JPanel mainPanel;
    private JMenuItem nextTabMenuItem;
    private JMenuItem previousTabMenuItem;
    private JButton removeTabButton;
    private JMenuItem removeTabMenuItem;
    private JMenuItem splitTabsMenuItem;
    private JPanel sshStatusPanel;
    private JMenuItem tabLinkMenuItem;
    private JToggleButton tabLinkToggleButton;
    private JTabbedPane tabPane;
    private JToggleButton topbottomTabButton;
    private JCheckBoxMenuItem userButtonsMenuItem;
    private JToggleButton userButtonsToggleButton;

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
                        try {
                            tableViewerDialog.setModel(controller.cliTable);
                        } catch (NullPointerException e) {
                        }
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
        return (Controller[]) clist.toArray(new Controller[0]);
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
}
