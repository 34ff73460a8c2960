package garrovo;
import garrovo.batch.BatchTargetChooserDialog;
import garrovo.batch.BatchTargetModel;
import garrovo.batch.ScriptChooserDialog;
import garrovo.collab.CollaborateClientDialog;
import garrovo.collab.CollaborateServerDialog;
import garrovo.map.MapPanel;
import garrovo.menus.ToolsMenu;
import garrovo.protocols.ConnectionPropertyChangeListener;
import garrovo.texteditor.TextEditorFrame;
import garrovo.upgrade.UpgradeController;
import garrovo.watch.WatchControlPanel;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.text.SimpleDateFormat;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class MainFrame
extends javax.swing.JFrame
implements Runnable,CLIFrame,ConnectionPropertyChangeListener {
    
    public ControllerManager controllerManager = new ControllerManager(this);
    public Controller controller;
    
    public MainOptions options;
    private ImageIcon watchIcon;
    private ImageIcon waitIcon;
    private ImageIcon questionIcon;
    private ImageIcon telnetIcon;
    private ImageIcon collaborateIcon;
    private ImageIcon leftJustifyIcon;
    private ImageIcon rightJustifyIcon;
    private ImageIcon redtabIcon;
    private ImageIcon greentabIcon;
    
    public GarroVo frameManager = null;

    int cliVisibleLines = 25;
    MainFrame thisFrame = this;
    
    BatchTargetModel batchTargetModel = null;
    public BatchTargetChooserDialog scriptTargetChooser = null;

    ConsoleFrame consoleFrame;
    public MapPanel mapPanel;
    public WatchControlPanel watchControlPanel = null;
    
    public JCheckBoxMenuItem autoPauseMenuItem;
    private JToggleButton batchPauseButton;
    private JCheckBoxMenuItem commandHistoryCheckBoxMenuItem;
    private JToggleButton consoleButton;
    private JCheckBoxMenuItem consoleCheckBoxMenuItem;
    public JCheckBoxMenuItem convertMenuItem;
    private JCheckBoxMenuItem graphMenuItem;
    public JCheckBoxMenuItem highlightingMenuItem;
    private JToggleButton historyButton;
    private JCheckBoxMenuItem mapCheckBoxMenuItem;
    public JCheckBoxMenuItem pauseMenuItem;
    public JMenuItem refreshWatchMenuItem;
    private JMenuItem tabLinkMenuItem;
    private JToggleButton tabLinkToggleButton;
    private JTabbedPane tabPane;
    private JMenu toolsMenu;
    private javax.swing.JCheckBoxMenuItem treeCheckBoxMenuItem;
    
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
                if(scripttype == 1) {
                    if(script != null && script.length() > 0) {
                        controller.cli.grabFocus();
                        controller.issueCLICommand(script);
                    }
                } else if(scripttype == 4 || scripttype == 2) {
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
    
    private ToolsMenu toolsMenuItems = null;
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

    public static String PROP_HANGING_UP="PROP_HANGING_UP";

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
    
}
