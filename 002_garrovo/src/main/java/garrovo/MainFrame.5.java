package garrovo;
import garrovo.batch.BatchOrganizerDialog;
import garrovo.batch.BatchScheduleDialog;
import garrovo.connect.ConnectDumbDialog;
import garrovo.connect.RecentConnectionsDialog;
import garrovo.licensing.License;
import garrovo.licensing.LicenseDialog;
import garrovo.log.Log;
import garrovo.log.LogFrame;
import garrovo.log.LogUploadDialog;
import garrovo.map.MapDialog;
import garrovo.map.MapPanel;
import garrovo.node.NodeManager;
import garrovo.node.NodeType;
import garrovo.node.NodeTypeCategory;
import garrovo.poller.BackgroundPollerDialog;
import garrovo.protocols.ConnectionPropertyChangeListener;
import garrovo.term2.TermSetupDialog;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.Preferences;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

public class MainFrame extends JFrame implements Runnable, CLIFrame, ConnectionPropertyChangeListener {
    public ControllerManager controllerManager = new ControllerManager(this);
    public Controller controller;
    public MainOptions options;
    public GarroVo frameManager = null; // GarroVo object that manages the frames (used for shutdown)
    MainFrame thisFrame = this;

    TableViewerDialog tableViewerDialog = null;
    public MapPanel mapPanel;
    public Vector logFrames = new Vector();
    public NodeType selectedNodeType = null;

    private JCheckBoxMenuItem commandHistoryCheckBoxMenuItem;
    private JCheckBoxMenuItem consoleCheckBoxMenuItem;
    private JCheckBoxMenuItem currentTypeCheckBoxMenuItem;
    private JCheckBoxMenuItem dumbTerminalCheckBoxMenuItem;
    private JSplitPane jSplitPane2;
    private JCheckBoxMenuItem keepAliveCheckBoxMenuItem;
    private JCheckBoxMenuItem linewrapCheckBoxMenuItem;
    private JCheckBoxMenuItem localechoCheckBoxMenuItem;
    private JCheckBoxMenuItem logToCSVCheckBox;
    private JCheckBoxMenuItem logToFileCheckBoxMenuItem;
    private JMenuItem logToUserFileMenuItem;
    private JCheckBoxMenuItem mapCheckBoxMenuItem;
    private JToggleButton nodeTreeButton;
    private JButton nodeTypeButton;
    private JPopupMenu nodeTypePopupMenu;
    private JMenu recentTypesMenu;
    private JMenuItem recordScriptMenuItem;
    private JMenuItem splitTabsMenuItem;
    private JTabbedPane tabPane;
    private JToggleButton tableViewerButton;
    private JCheckBoxMenuItem tableViewerCheckBoxMenuItem;
    private JCheckBoxMenuItem treeCheckBoxMenuItem;
    private JCheckBoxMenuItem userButtonsMenuItem;
    private JToggleButton userButtonsToggleButton;
    private JToggleButton watchButton;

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
                    ((JMenu) child).add(buildNodeTypeMenuItem(nodeTypes[j], child));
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

    public static Properties properties = new Properties();
    public static String PROP_DEFAULT_LOGGING_ON = "PROP_DEFAULT_LOGGING_ON";
    private boolean logging_ON_old = true;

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
}
