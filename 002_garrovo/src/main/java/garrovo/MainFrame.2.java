package garrovo;

import garrovo.batch.BatchJobGroup;
import garrovo.batch.BatchJobInfo;
import garrovo.batch.BatchServer;
import garrovo.batch.BatchTargetChooserDialog;
import garrovo.batch.BatchTargetModel;
import garrovo.commandbutton.CommandButtonPanel;
import garrovo.menus.ToolsMenu;
import garrovo.protocols.ConnectionPropertyChangeListener;
import garrovo.watch.WatchControlPanel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class MainFrame extends JFrame implements Runnable, CLIFrame, ConnectionPropertyChangeListener 
{
    /**
     * This runs during field initialisation, before the constructor body, so ControllerManager
     * receives a frame that is not yet fully built.
     */
    public ControllerManager controllerManager = new ControllerManager(this);
    public Controller controller;
    public MainOptions options;
    private int criticalLightsPending = 0;
    private int majorLightsPending = 0;
    private int minorLightsPending = 0;
    private int infoLightsPending = 0;
    private int clearLightsPending = 0;
    /**
     * new Timer() starts a single non-daemon thread that runs every light-off task in turn.
     */
    private Timer lightTimer = new Timer();
    /**
     * This counts the fixed items at the top of the batch menu that addBatchMenuItems keeps when
     * it rebuilds.
     */
    private int batchMenuSize = 0;
    BatchTargetModel batchTargetModel = null;
    private CommandButtonPanel commandButtonPanel = null;
    TableViewerDialog tableViewerDialog = null;
    private int minWatchDelay = 1;
    public WatchControlPanel watchControlPanel = null;
    private ToolsMenu toolsMenuItems = null;
    private JMenuItem ConnectMenuItem;
    private JMenu batchMenu;
    private JMenuItem breakMenuItem;
    private JButton clearLight;
    private JPanel cliPanel;
    private JButton collaborateButton;
    private JButton connectButton;
    private JToggleButton consoleButton;
    private JCheckBoxMenuItem consoleCheckBoxMenuItem;
    private JButton criticalLight;
    private JMenuItem hangupMenuItem;
    private JButton infoLight;
    private JButton logoutButton;
    private JMenuItem logoutFromAllMenuItem;
    private JMenuItem logoutMenuItem;
    private JButton majorLight;
    private JButton minorLight;
    private JToggleButton nodeTreeButton;
    private JButton nodeTypeButton;
    private JMenu pluginMenu;
    private JMenuItem refreshRemoteJobsMenuItem;
    private JMenuItem reloginMenuItem;
    private JButton runBatchButton;
    private JTabbedPane tabPane;
    private JToggleButton tableViewerButton;
    private JCheckBoxMenuItem tableViewerCheckBoxMenuItem;
    private JCheckBoxMenuItem treeCheckBoxMenuItem;
    private JCheckBoxMenuItem userButtonsMenuItem;
    private JToggleButton userButtonsToggleButton;
    private JToggleButton watchButton;
    private JLabel watchLabel;
    private JMenu watchMenu;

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
     * controller is read when the task runs, so focus goes to whichever controller is current
     * then. No focus is taken while it runs from batch targets.
     */
    public Runnable grabCLIFocusRunnable = new Runnable() { public void run() { if(!controller.runningFromBatchTargets) { controller.cli.requestFocus(); controller.cli.grabFocus(); } } };
    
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
}
