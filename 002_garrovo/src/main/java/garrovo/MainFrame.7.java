package garrovo;

import garrovo.collab.CollaborateDialog;
import garrovo.commandbutton.CommandButtonPanel;
import garrovo.connect.addressserver.AddressServerDialog;
import garrovo.log.LogFrame;
import garrovo.map.MapPanel;
import garrovo.node.NodeInfo;
import garrovo.passwordbook.PasswordBookPopupDialog;
import garrovo.protocols.ConnectionHelper;
import garrovo.protocols.ConnectionPropertyChangeListener;
import garrovo.protocols.telnet.TelnetHandler;
import garrovo.sidebar.Sidebar;
import garrovo.term2.TermPanel;
import garrovo.watch.WatchControlPanel;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Main application window: hosts the CLI tabs (one Controller per tab), the sidebar, toolbars and
 * menus, and runs the frame's shutdown sequence. It is shown via run() and told about connection
 * state changes through connectionStatusChanged.
 */
public class MainFrame extends JFrame implements Runnable, CLIFrame, ConnectionPropertyChangeListener{

    public ControllerManager controllerManager = new ControllerManager(this);

    public Controller controller;
    public MainOptions options;
    private Timer lightTimer = new Timer();

    public GarroVo frameManager = null;
    private boolean shutdownSave = true;
    
    /**
     * Lets anonymous Runnables refer to the frame, since "this" inside them is the Runnable
     * itself.
     */
    MainFrame thisFrame = this;
    public CollaborateDialog collaborateDialog;

    private CommandButtonPanel commandButtonPanel = null;

    ConsoleFrame consoleFrame;
    
    public MapPanel mapPanel; 
    
    /**
     * Queue of controllers waiting for their tab to be removed on the event thread; filled by
     * removeController and drained by removeControllerRunnable.
     */
    private Vector removingControllers = new Vector();
    
    public Vector logFrames = new Vector();
    
    public WatchControlPanel watchControlPanel = null;

    private Sidebar sidebar;

    private TermPanel cliScrollPane;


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
        setVisible(false);
        dispose();
        consoleFrame.setVisible(false);
        consoleFrame.dispose();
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
    private JMenuItem ConnectMenuItem;
    private JMenuItem ExitMenuItem;
    private JMenu HelpMenu;
    private JMenuItem addMapMenuItem;
    private JMenuItem addNodesToMapMenuItem;
    private JButton addTabButton;
    private JButton addressBookButton;
    private JButton alarmButton;
    private JPopupMenu alarmPopupMenu;
    private JMenuItem alarmsCliMenuItem;
    private JMenuItem alarmsTabMenuItem;
    private JMenuItem annotateMenuItem;
    public JCheckBoxMenuItem autoPauseMenuItem;
    private JMenu batchMenu;
    private JMenuItem batchMenuItem;
    private JPanel batchPanel;
    private JToggleButton batchPauseButton;
    private JMenuItem batchSchedulerMenuItem;
    private JLabel batchStatusLabel;
    private JButton batchStopButton;
    private JMenuItem batchTargetMenuItem;
    private JPanel bottomPanel;
    private JMenuItem breakMenuItem;
    private JMenuItem clearAllCLIMenuItem;
    private JMenuItem clearCLIMenuItem;
    private JButton clearLight;
    private JMenuItem clearMenuItem;
    private JPanel cliCardPanel;
    private JPanel cliPanel;
    private JMenuItem clipCopyMenuItem;
    private JMenuItem clipCopyPasteMenuItem;
    private JMenuItem clipPasteMenuItem;
    private JPopupMenu clipboardMenu;
    private JButton collaborateButton;
    private JButton collaborationButton;
    private JCheckBoxMenuItem commandHistoryCheckBoxMenuItem;
    private JButton connectButton;
    private JMenuItem connectDumbTerminalMenuItem;
    private JMenu connectMenu;
    private JMenuItem connectServerMenuItem;
    private JToggleButton consoleButton;
    private JCheckBoxMenuItem consoleCheckBoxMenuItem;
    private JMenuItem convertBytestoBits;
    private JMenuItem convertBytestoKBits;
    private JMenuItem convertCellstoBitsWithHeader;
    private JMenuItem convertCellstoBitsWithoutHeader;
    private JMenuItem convertCellstoKBitsWithHeader;
    private JMenuItem convertCellstoKBitsWithoutHeader;
    private JPopupMenu convertMenu;
    public JCheckBoxMenuItem convertMenuItem;
    private JMenuItem convertNone;
    private JMenuItem convertOther;
    private JMenuItem copyMenuITem;
    private JMenuItem copyPasteEditMenuItem;
    private JButton criticalLight;
    private JCheckBoxMenuItem currentTypeCheckBoxMenuItem;
    private JMenuItem cutMenuItem;
    private JMenuItem deleteMapMenuItem;
    private JMenuItem discoverMapMenuItem;
    private JMenuItem documentationMenuItem;
    private JMenuItem dstPatchMenuItem;
    private JCheckBoxMenuItem dumbTerminalCheckBoxMenuItem;
    private JLabel dummyLabel;
    private JPanel dummyPanel;
    private JMenu editMenu;
    private JButton findButton;
    private JMenuItem findMapMenuItem;
    private ButtonGroup fullscreenButtonGroup;
    private ButtonGroup fullscreenModeButtonGroup;
    private JCheckBoxMenuItem graphMenuItem;
    private JPanel graphPlaceholder;
    private JButton hangupButton;
    private JMenuItem hangupMenuItem;
    public JCheckBoxMenuItem highlightingMenuItem;
    private JToggleButton historyButton;
    private JMenuItem importMapsMenuItem;
    private JButton infoLight;
    private JMenuBar jMenuBar1;
    private JPanel jPanel11;
    private JPanel jPanel110;
    private JPanel jPanel12;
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
    private JSeparator jSeparator16;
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
    private JSplitPane jSplitPane2;
    private JSplitPane jSplitPane3;
    private JSplitPane jSplitPane4;
    private JToolBar jToolBar3;
    private JToolBar jToolBar4;
    private JToolBar jToolBar5;
    private JToolBar jToolBar6;
    private JCheckBoxMenuItem keepAliveCheckBoxMenuItem;
    private JToggleButton leftrightTabButton;
    private JMenuItem licenseMenuItem;
    private JCheckBoxMenuItem linewrapCheckBoxMenuItem;
    private JCheckBoxMenuItem localechoCheckBoxMenuItem;
    private JPopupMenu logPopupMenu;
    private JCheckBoxMenuItem logToCSVCheckBox;
    private JCheckBoxMenuItem logToFileCheckBoxMenuItem;
    private JMenuItem logToUserFileMenuItem;
    private JMenuItem logUploadQueueMenuItem;
    private JButton logViewerButton;
    private JLabel loggingStatusLabel;
    private JButton logoutButton;
    private JMenuItem logoutFromAllMenuItem;
    private JMenuItem logoutMenuItem;
    private JPanel mainPanel;
    private JButton majorLight;
    private JToggleButton mapButton;
    private JCheckBoxMenuItem mapCheckBoxMenuItem;
    private JMenu mapMenu;
    private JMenuItem mapTreeMenuItem;
    private JButton minorLight;
    private JMenuItem newLogSetMenuItem;
    private JMenuItem newTabMenuItem;
    private JMenuItem newWindowMenuItem;
    private JMenuItem nextTabMenuItem;
    private JToggleButton nodeTreeButton;
    private JPanel nodeTreePlaceholder;
    private JButton nodeTypeButton;
    private JPopupMenu nodeTypePopupMenu;
    private JMenuItem organizeBatchMenuItem;
    private JMenuItem passwordBookMenuItem;
    private JMenuItem pasteMenuItem;
    public JCheckBoxMenuItem pauseMenuItem;
    private JMenuItem pluginControlMenuItem;
    private JMenu pluginMenu;
    private JButton pollingButton;
    private JMenuItem previousTabMenuItem;
    private JMenuItem printMenuItem;
    private JMenuItem recentConnectionsMenuItem;
    private JMenu recentTypesMenu;
    private JMenuItem recordScriptMenuItem;
    private JMenuItem redoMenuItem;
    private JMenuItem refreshRemoteJobsMenuItem;
    public JMenuItem refreshWatchMenuItem;
    private JMenuItem releaseNotesMenuItem;
    private JMenuItem reloginMenuItem;
    private JButton removeTabButton;
    private JMenuItem removeTabMenuItem;
    private JMenuItem renameMapMenuItem;
    private JMenuItem resetTerminalMenuItem;
    private JButton runBatchButton;
    private JMenuItem saveMapImageMenuItem;
    private JMenuItem savewatchMenuItem;
    private JMenuItem searchMenuItem;
    private JMenuItem selectAllMenuItem;
    private JCheckBoxMenuItem sendWithCRLFCheckBoxMenuItem;
    private JToggleButton sidebarToggleButton;
    private JMenuItem splitTabsMenuItem;
    private JLabel sshStatusLabel;
    private JPanel sshStatusPanel;
    public JButton stopCollaborationButton;
    private JMenuItem stopRecordingMenuItem;
    private JMenuItem stopWatchMenuItem;
    private ButtonGroup tabFrameDirectionGroup;
    private JMenuItem tabLinkMenuItem;
    private JToggleButton tabLinkToggleButton;
    private JTabbedPane tabPane;
    private JToolBar tabToolBar;
    private JToggleButton tableViewerButton;
    private JCheckBoxMenuItem tableViewerCheckBoxMenuItem;
    private JMenuItem termSetupMenuItem;
    private JButton terminalButton;
    private JMenuItem textEditMenuItem;
    private JButton textEditorButton;
    private JMenu toolsMenu;
    private JToggleButton topbottomTabButton;
    private JCheckBoxMenuItem treeCheckBoxMenuItem;
    private JMenuItem undoMenuItem;
    private JCheckBoxMenuItem userButtonsMenuItem;
    private JToggleButton userButtonsToggleButton;
    private JMenuItem viewLogsMenuItem2;
    private JMenu viewMenu;
    private JToggleButton watchButton;
    private JLabel watchLabel;
    private JMenu watchMenu;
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
