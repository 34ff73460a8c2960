/*
 * Builds and maintains the application's Tools menu inside a JMenu supplied by the main frame. The
 * constructor first adds one item per plugin that asks to be on this menu, then the fixed items
 * and two submenus, then applies the read-only, password, preference and license rules. Plugin
 * items must stay at the top, because refreshPluginMenuItems finds them by position rather than by
 * reference. When update() is called, it recomputes item state from the selected controllers, the
 * watch flag and the main frame's stop-collaboration button. Most item handlers open a new dialog
 * or frame tied to mainFrame. Several of them call mainFrame.updateContextSensitiveItems
 * afterwards, so that dependent items follow the change.
 */
package garrovo.menus;

import garrovo.AddressBook;
import garrovo.AddressBookDialog;
import garrovo.CLIServerDialog;
import garrovo.GarroVo;
import garrovo.Controller;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.OptionsDialog;
import garrovo.PasswordPromptDialog;
import garrovo.SSHKeysDialog;
import garrovo.UserInfoForm;
import garrovo.Utils;
import garrovo.collab.CollaborateDialog;
import garrovo.filesynch.FileSynchDialog;
import garrovo.flowchart.FlowchartFrame;
import garrovo.ftp.FTPProfileDialog;
import garrovo.ftp.ftpgui.FTPFrame;
import garrovo.licensing.License;
import garrovo.log.LogFrame;
import garrovo.msat.scpatch.FileTransferDialog;
import garrovo.msat.scpatch.SendCalculatedPatchesDialog;
import garrovo.msat.scpatch.SendSinglePatchDialog;
import garrovo.node.CRToolDialog;
import garrovo.node.NodeManager;
import garrovo.poller.BackgroundPollerDialog;
import garrovo.proxy.ProxyConfigDialog;
import garrovo.spat.SpatRunDialog;
import garrovo.upgrade.UpgradeController;
import garrovo.upgrade.UpgradeListener;
import garrovo.watch.WatchCommand;
import garrovo.watch.WatchCommandDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * This class represents the Tools  menu.
 */

public class ToolsMenu {

    private MainFrame mainFrame;
    private JMenu toolsMenu;
    /**
     * Same object as mainFrame.options, captured once in the constructor. Its plugin and
     * pluginStatus lists drive the plugin items, and several dialogs receive it directly.
     */
    private MainOptions options;

    /**
     * These item fields are public and stay null until createMenuItems runs, so initialize and
     * update must not be called before construction finishes.
     */
    public JMenuItem watchMenuItem;
    public JMenuItem viewLogsMenuItem;
    public JMenuItem ftpMenuItem;
    public JMenuItem crToolMenuItem;

    public JMenu collaborationMenu;
    public JMenuItem collaborateMenuItem;
    public JMenuItem stopCollaborationMenuItem;
    public JMenuItem collaborateStatusMenuItem;
    public JSeparator jSeparator1;
    public JMenuItem spatMenuItem;
    public JMenuItem fileSynchMenuItem;
    public JMenuItem mssAsciiMenuItem;
    public JMenuItem dataCollectionMenuItem;
    public JMenuItem flowchartMenuItem;
    public JMenuItem commandLogMenuItem;
    public JSeparator jSeparator10;
    public JMenuItem manageBooksMenuItem;
    public JMenuItem proxyConfigMenuItem;
    public JMenuItem ftpProfilesMenuItem;
    public JMenuItem sshHostsMenuItem;
    public JMenuItem serverConfigMenuItem;
    public JSeparator jSeparator21;
    public JMenuItem upgradeMenuItem;
    public JMenuItem lockCLIMenuItem;
    public JMenuItem OptionsMenuItem;

    public JMenu rpsMenu;
    public JMenuItem sendSinglePatchMenuItem;
    public JMenuItem patchCalculatorMenuItem;
    public JMenuItem fileTransferMenuItem;

    /**
     * Cached copy of the spatenabled preference. update rereads it on each call while spatchecked
     * is false.
     */
    private boolean spatchecked = false;
    private boolean spatenabled = false;

    /**
     * Number of plugin items actually added at the top of the menu. refreshPluginMenuItems treats
     * this many leading menu components as plugin items.
     */
    private int pluginCount = 0;

    /**
     * ToolsMenu constructor.
     */
    public ToolsMenu(MainFrame mainFrame, JMenu toolsMenu) {
        // Order matters here. Plugin items are added first so they occupy menu positions 0 to
        // pluginCount-1. initialize must follow createMenuItems, because it configures and removes
        // items that createMenuItems builds.
        this.mainFrame = mainFrame;
        this.toolsMenu = toolsMenu;
        // options must be set before addPluginMenuItems runs, since that method reads the plugin
        // list from it.
        this.options = mainFrame.options;

        // add plugin menu items
        addPluginMenuItems();

        // initialize the menu items
        createMenuItems();

        // initialize the menu
        initialize();
    }

    /**
     * Initializes the Tools menu.
     */
    public void initialize() {
        // if in read-only mode, disable a few things
        if (mainFrame.frameManager.readOnly) {
            // Read-only mode disables five items: address books, proxies, file server profiles,
            // CLI servers and the sign-in password. The other tools stay usable.
            manageBooksMenuItem.setEnabled(false);
            proxyConfigMenuItem.setEnabled(false);
            ftpProfilesMenuItem.setEnabled(false);
            serverConfigMenuItem.setEnabled(false);
            lockCLIMenuItem.setEnabled(false);
        }

        // hide the password item while the static password is in use
        if (MainOptions.prefsPassword == AddressBook.staticpassword) {
            // The test uses ==, so it holds only when prefsPassword is the very same object as
            // AddressBook.staticpassword, not merely equal content. The item is then both hidden
            // and disabled.
            lockCLIMenuItem.setVisible(false);
            lockCLIMenuItem.setEnabled(false);
        }

        // show the spat menu item according to preferences
        spatMenuItem.setVisible(MainOptions.prefsNode.getBoolean("spatenabled", false));
        // Enabled mirrors visible, so a hidden SPAT item can't be triggered. The preference
        // defaults to false when the spatenabled key is absent.
        spatMenuItem.setEnabled(spatMenuItem.isVisible());

        // the CR tool and the patching tools are only for internal licenses
        if (!License.isInternal()) {
            // Both items were already added by createMenuItems, so they are removed here rather
            // than skipped. Removing rpsMenu also takes away all three patching items inside it.
            toolsMenu.remove(crToolMenuItem);
            toolsMenu.remove(rpsMenu);
        }

        // Gives these two submenus heavyweight popups, which Swing needs when a popup must appear
        // over heavyweight AWT components.
        collaborationMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        rpsMenu.getPopupMenu().setLightWeightPopupEnabled(false);
    }

    /**
     * Updates the state of the Tools menu.
     */
    public void update() {

        // check if at least one Shasta is selected
        boolean shastaSelected = false;
        // An empty selection leaves shastaSelected false and hides the command history item. One
        // matching controller among several selected ones is enough to show it.
        Controller[] selectedControllers = mainFrame.getSelectedControllers();
        for (int i = 0; i < selectedControllers.length; i++)
            if (selectedControllers[i].nodeManager.isNodeTypeSelected(NodeManager.SHASTA))
                shastaSelected = true;

        // enable/disable the command log dialog
        commandLogMenuItem.setVisible(shastaSelected);
        commandLogMenuItem.setEnabled(shastaSelected);

        // disable watching and collaborating while a watch is running
        boolean watching = mainFrame.controller.watching;
        // watching is read from the main controller only, not from each selected controller.
        watchMenuItem.setEnabled(!watching);
        // While a watch runs, Collaborate is disabled here and also hidden just below.
        collaborateMenuItem.setEnabled(!watching);

        // hide Collaborate while watching
        collaborateMenuItem.setVisible(!watching);

        // update SPAT menu item
        if (!spatchecked)
            spatenabled = MainOptions.prefsNode.getBoolean("spatenabled", false);
        // While spatchecked is false, the preference is reread on every call, so a change to
        // spatenabled shows or hides the item on the next update.
        spatMenuItem.setVisible(spatenabled);
        spatMenuItem.setEnabled(spatenabled);

        // update collaboration menu items
        stopCollaborationMenuItem.setEnabled(mainFrame.stopCollaborationButton.isEnabled());
        stopCollaborationMenuItem.setVisible(mainFrame.stopCollaborationButton.isVisible());
    }

    /**
     * Initializes tools menu items.
     */
    private void createMenuItems() {

        // initialize and add to menu
        watchMenuItem = new JMenuItem();
        viewLogsMenuItem = new JMenuItem();
        ftpMenuItem = new JMenuItem();
        crToolMenuItem = new JMenuItem();
        collaborationMenu = new JMenu();
        collaborateMenuItem = new JMenuItem();
        stopCollaborationMenuItem = new JMenuItem();
        collaborateStatusMenuItem = new JMenuItem();
        jSeparator1 = new JSeparator();
        spatMenuItem = new JMenuItem();
        fileSynchMenuItem = new JMenuItem();
        mssAsciiMenuItem = new JMenuItem();
        dataCollectionMenuItem = new JMenuItem();
        flowchartMenuItem = new JMenuItem();
        commandLogMenuItem = new JMenuItem();
        jSeparator10 = new JSeparator();
        manageBooksMenuItem = new JMenuItem();
        proxyConfigMenuItem = new JMenuItem();
        ftpProfilesMenuItem = new JMenuItem();
        sshHostsMenuItem = new JMenuItem();
        serverConfigMenuItem = new JMenuItem();
        jSeparator21 = new JSeparator();
        upgradeMenuItem = new JMenuItem();
        lockCLIMenuItem = new JMenuItem();
        OptionsMenuItem = new JMenuItem();

        rpsMenu = new JMenu();
        sendSinglePatchMenuItem = new JMenuItem();
        patchCalculatorMenuItem = new JMenuItem();
        fileTransferMenuItem = new JMenuItem();

        // Items are added to toolsMenu in the order built below, after any plugin items and their
        // separator. getResource returns null for a missing image, and the ImageIcon URL
        // constructor then throws NullPointerException. Each icon path must therefore exist on the
        // classpath, or menu construction fails.
        watchMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/WatchNew16.gif")));
        watchMenuItem.setMnemonic('w');
        watchMenuItem.setText("Watch...");
        watchMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                watchMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(watchMenuItem);

        viewLogsMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Logviewer.gif")));
        viewLogsMenuItem.setMnemonic('l');
        viewLogsMenuItem.setText("Log Viewer...");
        viewLogsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewLogsMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(viewLogsMenuItem);

        ftpMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Ftpgui16.gif")));
        ftpMenuItem.setText("FTP/SFTP...");
        ftpMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ftpMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(ftpMenuItem);

        // DMS patch tools submenu
        rpsMenu.setText("DMS Patching Tools");


        // The DMS Patching Tools submenu is filled before being added to toolsMenu. initialize may
        // remove it again for non-internal licenses.
        sendSinglePatchMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/SinglePatch16.gif")));
        sendSinglePatchMenuItem.setText("Send Single Patch");
        sendSinglePatchMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sendSinglePatchMenuItemActionPerformed(evt);
            }
        });
        rpsMenu.add(sendSinglePatchMenuItem);


        patchCalculatorMenuItem.setText("Patch Calculator");
        patchCalculatorMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/PatchCalc16.gif")));
        patchCalculatorMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                patchCalculatorMenuItemActionPerformed(evt);
            }
        });
        rpsMenu.add(patchCalculatorMenuItem);


        fileTransferMenuItem.setText("File Transfer");
        fileTransferMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Ftpgui16.gif")));
        fileTransferMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fileTransferMenuItemActionPerformed(evt);
            }
        });

        rpsMenu.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Patch16.gif")));
        rpsMenu.add(fileTransferMenuItem);
        toolsMenu.add(rpsMenu);

        crToolMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/ChallengeResponse.gif")));
        crToolMenuItem.setText("Challenge/Response");
        crToolMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                crToolMenuItemActionPerformed(evt);
            }
        });
        // Added unconditionally here; initialize removes it when the license isn't internal.
        toolsMenu.add(crToolMenuItem);

        collaborationMenu.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Collaborate16.gif")));
        collaborationMenu.setMnemonic('c');
        collaborationMenu.setText("Collaboration");

        collaborateMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Collaborate16.gif")));
        collaborateMenuItem.setMnemonic('c');
        collaborateMenuItem.setText("Collaborate...");
        collaborateMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                collaborateMenuItemActionPerformed(evt);
            }
        });
        collaborationMenu.add(collaborateMenuItem);

        stopCollaborationMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/EndCollaborate16.gif")));
        stopCollaborationMenuItem.setMnemonic('e');
        stopCollaborationMenuItem.setText("End Collaboration");
        // Starts disabled and hidden. update later copies the main frame's stop-collaboration
        // button state onto it.
        stopCollaborationMenuItem.setEnabled(false);
        stopCollaborationMenuItem.setVisible(false);
        stopCollaborationMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopCollaborationMenuItemActionPerformed(evt);
            }
        });
        collaborationMenu.add(stopCollaborationMenuItem);


        collaborateStatusMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/CollaborateStatus16.gif")));
        collaborateStatusMenuItem.setMnemonic('s');
        collaborateStatusMenuItem.setText("Collaboration Server...");
        collaborateStatusMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Delegates straight to the main frame instead of to a handler method in this
                // class.
                mainFrame.collaborateAction();
            }
        });
        collaborationMenu.add(collaborateStatusMenuItem);


        toolsMenu.add(collaborationMenu);

        toolsMenu.add(jSeparator1);

        spatMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/spatlog.gif")));
        spatMenuItem.setText("Run SPAT...");
        spatMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                spatMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(spatMenuItem);

        fileSynchMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/FileSynch16.gif")));
        fileSynchMenuItem.setText("File Synch...");
        fileSynchMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fileSynchMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(fileSynchMenuItem);

        mssAsciiMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/asciitree.gif")));
        mssAsciiMenuItem.setText("MSS ASCII File...");
        mssAsciiMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mssAsciiMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(mssAsciiMenuItem);

        dataCollectionMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/backpolling.gif")));
        dataCollectionMenuItem.setText("Background Polling...");
        dataCollectionMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dataCollectionMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(dataCollectionMenuItem);

        flowchartMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Flowchart16.gif")));
        flowchartMenuItem.setText("Flowcharts");
        flowchartMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                flowchartMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(flowchartMenuItem);

        commandLogMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/History16.gif")));
        commandLogMenuItem.setMnemonic('h');
        commandLogMenuItem.setText("Shasta Command History...");
        // Starts disabled and hidden. update shows it only while some selected controller has a
        // Shasta node selected.
        commandLogMenuItem.setEnabled(false);
        commandLogMenuItem.setVisible(false);
        commandLogMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                commandLogMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(commandLogMenuItem);

        toolsMenu.add(jSeparator10);

        manageBooksMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/AddressBook16.gif")));
        manageBooksMenuItem.setMnemonic('a');
        manageBooksMenuItem.setText("Address Books...");
        manageBooksMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // A fresh dialog is built on every click from the shared options and the frame
                // manager.
                new AddressBookDialog(mainFrame, true, options, mainFrame.frameManager).show();
            }
        });
        toolsMenu.add(manageBooksMenuItem);

        proxyConfigMenuItem.setMnemonic('x');
        proxyConfigMenuItem.setText("Proxies...");
        proxyConfigMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Proxy16.gif")));
        proxyConfigMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // A new proxy dialog each time, placed relative to the main frame before it is
                // shown.
                ProxyConfigDialog dialog = new ProxyConfigDialog(mainFrame, true, options);
                dialog.setLocationRelativeTo(mainFrame);
                dialog.setVisible(true);
            }
        });
        toolsMenu.add(proxyConfigMenuItem);


        ftpProfilesMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Ftp16.gif")));
        ftpProfilesMenuItem.setMnemonic('f');
        ftpProfilesMenuItem.setText("File Server Profiles...");
        ftpProfilesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Opens the file server profile dialog with the frame manager, built anew on each
                // click.
                FTPProfileDialog d = new FTPProfileDialog(mainFrame, true, mainFrame.frameManager);
                d.show();
            }
        });
        toolsMenu.add(ftpProfilesMenuItem);

        sshHostsMenuItem.setMnemonic('k');
        sshHostsMenuItem.setText("SSH Keys...");
        sshHostsMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/ssh.gif")));
        sshHostsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                new SSHKeysDialog(mainFrame, true).show();
            }
        });
        toolsMenu.add(sshHostsMenuItem);


        serverConfigMenuItem.setMnemonic('s');
        serverConfigMenuItem.setText("CLI*Servers...");
        serverConfigMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Server16.gif")));
        serverConfigMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // No options are passed in; the dialog gets only the main frame and the true flag.
                CLIServerDialog d = new CLIServerDialog(mainFrame, true);
                d.show();
            }
        });
        toolsMenu.add(serverConfigMenuItem);

        toolsMenu.add(jSeparator21);

        upgradeMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/upgrade16.gif")));
        upgradeMenuItem.setMnemonic('u');
        upgradeMenuItem.setText("Check for Upgrade...");
        upgradeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                upgradeMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(upgradeMenuItem);


        lockCLIMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/LockCLI16.gif")));
        lockCLIMenuItem.setMnemonic('l');
        lockCLIMenuItem.setText("CLI*manager Password...");
        lockCLIMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PasswordPromptDialog d = new PasswordPromptDialog(mainFrame, true);
                d.setTitle("CLI*manager Password");
                d.setMessage("This will change your CLI*manager sign-in password.");
                d.setRetypePasswordVisible(true);
                d.setNoPasswordAllowed(false);

                // if we set a password, we will expect it in the "old password" field
                if (MainOptions.prefsPassword != null && MainOptions.prefsPassword.length > 0) {
                    d.setExpectedOldPassword(MainOptions.prefsPassword);
                    d.setOldPasswordVisible(true);
                }
                d.show();

                // The result is read right after show() returns. Unless the dialog was canceled,
                // the new password becomes the stored-password encryption key through options.
                if (!d.wasCanceled())
                    options.changeStoredPasswordEncryptionKey(d.getPassword());
            }
        });
        toolsMenu.add(lockCLIMenuItem);

        OptionsMenuItem.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Preferences16.gif")));
        OptionsMenuItem.setMnemonic('o');
        OptionsMenuItem.setText("Options...");
        OptionsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OptionsDialog optionsDialog = new OptionsDialog(mainFrame, false);
                optionsDialog.centerDialog();
                optionsDialog.setVisible(true);

                // Runs right after setVisible returns, so context-sensitive items get a refresh
                // that can reflect changed options.
                mainFrame.updateContextSensitiveItems();
            }
        });
        toolsMenu.add(OptionsMenuItem);
    }

    /**
     * Adds menu plugin menu items.
     */
    private void addPluginMenuItems() {
        // Each entry in options.plugins is a Class described by public static fields, read through
        // getField(...).get(null). onToolsMenu decides placement, title gives the text, and
        // iconResourceName names an optional icon.
        for (int j = 0; j < options.plugins.size(); j++) {
            java.lang.Class plugin = (java.lang.Class) options.plugins.get(j);

            try {
                // A plugin missing onToolsMenu or title, or whose field can't be accessed, is
                // skipped by the catches below. Other failures propagate out of the constructor,
                // such as a non-boolean onToolsMenu (IllegalArgumentException) or a null title.
                if (plugin.getField("onToolsMenu").getBoolean(null)) {
                    String title = plugin.getField("title").get(null).toString();

                    JMenuItem newItem = new JMenuItem(title);
                    newItem.setText(plugin.getField("title").get(null).toString());

                    // try to add icon
                    try {
                        // The icon is optional. A NullPointerException or a missing icon field on
                        // this line only drops the icon and keeps the item. Other exceptions from
                        // the lookup are not caught here.
                        newItem.setIcon(new ImageIcon(plugin.getClass().getResource(plugin.getField("iconResourceName").get(null).toString())));
                    } catch (NullPointerException npe) {
                    } catch (NoSuchFieldException nsfe) {
                    }

                    // we'll set the action command to the index of this plugin in the list
                    newItem.setActionCommand(Integer.toString(j));

                    // The listener reads the plugin index back from the action command, so one
                    // shared handler serves every plugin item.
                    newItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            pluginMenuItemActionPerformed(evt);
                        }
                    });

                    toolsMenu.add(newItem);
                    // Counts only items actually added, so pluginCount can be smaller than
                    // options.plugins.size(). For example, with three plugins where only 0 and 2
                    // are on this menu, the items sit at positions 0 and 1 with commands "0" and
                    // "2", and pluginCount ends at 2.
                    pluginCount++;
                }
            } catch (NoSuchFieldException nsfe) {
            } catch (IllegalAccessException iae) {
            }
        }

        // separate the plugin menu items from the rest of the menu
        if (pluginCount > 0)
            toolsMenu.addSeparator();

        // Runs while the plugin items and separator are the only components in the menu, before
        // any fixed item exists.
        refreshPluginMenuItems();
    }

    /**
     * Iterates through the plugin menu items at the top of the Tools menu
     * and enables/shows them based on if the plugin is enabled.
     */
    public void refreshPluginMenuItems() {
        // iterate over the plugin menu items and enable/show them
        // based on if the plugin is enabled
        int enabledCount = 0;
        int enabledPluginCount = 0;
        for (int i = 0; i < pluginCount; i++) {

            // Assumes the first pluginCount components are the plugin items, which holds only
            // while nothing is inserted above them. This cast sits outside the try, so a component
            // of another type would throw out of the method.
            JMenuItem menuItem = (JMenuItem) toolsMenu.getMenuComponent(i);
            // The action command maps back to options.pluginStatus by plugin index, not menu
            // position: an item with command "2" takes its state from pluginStatus.get(2). A
            // non-numeric command, an index beyond pluginStatus, or a null or non-Boolean entry is
            // swallowed and leaves that item unchanged.
            try {
                int pluginIndex = Integer.parseInt(menuItem.getActionCommand());
                enabledPluginCount++;
                boolean enabled = ((Boolean) options.pluginStatus.get(pluginIndex)).booleanValue();
                menuItem.setEnabled(enabled);
                menuItem.setVisible(enabled);
                if (enabled)
                    enabledCount++;
            } catch (Exception e) {
            }
        }
    }

    private void pluginMenuItemActionPerformed(ActionEvent evt) {
        Controller[] selectedControllers = mainFrame.getSelectedControllers();
        // Only the first selected controller gets the start request, and with no selection the
        // click does nothing. The action command is the plugin index set in addPluginMenuItems, so
        // "2" starts plugin 2.
        if (selectedControllers.length > 0)
            selectedControllers[0].issuePluginStart(Integer.parseInt(evt.getActionCommand()));
    }

    /**
     * Displays the watch dialog and asks for a watch command.
     */
    public void watchMenuItemActionPerformed(ActionEvent evt) {
        // The main controller's watch list is replaced by a single entry holding an empty command
        // and the currently selected nodes, and that list is handed to the dialog. A
        // NullPointerException, for example when mainFrame.controller is null, is swallowed, so
        // the click ends quietly.
        try {
            WatchCommandDialog wcd = new WatchCommandDialog(mainFrame, true, options.getPreferences());
            mainFrame.controller.currentWatchCommands.clear();
            mainFrame.controller.currentWatchCommands.add(new WatchCommand("", mainFrame.controller.nodeManager.getSelectedNodeList()));
            wcd.setWatchCommands(mainFrame.controller.currentWatchCommands, true);
            wcd.setMainFrame(mainFrame);
            wcd.setVisible(true);
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Launches the Log Viewer.
     */
    public void viewLogsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // Each click opens another log frame, which is recorded in mainFrame.logFrames after it is
        // shown.
        LogFrame logframe = new LogFrame(mainFrame, MainOptions.prefsNode, MainOptions.logManager);
        logframe.show();
        mainFrame.logFrames.add(logframe);
    }

    private void ftpMenuItemActionPerformed(ActionEvent evt) {
        new FTPFrame(mainFrame).show();
    }

    private void crToolMenuItemActionPerformed(ActionEvent evt) {
        new CRToolDialog(mainFrame, false).show();
    }

    private void collaborateMenuItemActionPerformed(ActionEvent evt) {
        // The new dialog replaces any earlier one stored on mainFrame. setConnectEnabled runs only
        // after setVisible returns, and the context-sensitive items are refreshed last.
        mainFrame.collaborateDialog = new CollaborateDialog(mainFrame, true);
        mainFrame.collaborateDialog.centerDialog();
        mainFrame.collaborateDialog.setMessage("Ready to connect...");
        mainFrame.collaborateDialog.setVisible(true);
        mainFrame.collaborateDialog.setConnectEnabled(true);
        mainFrame.updateContextSensitiveItems();
    }

    private void stopCollaborationMenuItemActionPerformed(ActionEvent evt) {
        // Ends collaboration on the main controller, then refreshes dependent items so the stop
        // item's state can follow on the next update.
        mainFrame.controller.collaboration.stopCollaboration();
        mainFrame.updateContextSensitiveItems();
    }

    private void spatMenuItemActionPerformed(ActionEvent evt) {
        SpatRunDialog srd = new SpatRunDialog(mainFrame, false);
        srd.show();
    }

    private void fileSynchMenuItemActionPerformed(ActionEvent evt) {
        FileSynchDialog fsd = new FileSynchDialog(mainFrame);
        fsd.show();
    }

    private void mssAsciiMenuItemActionPerformed(ActionEvent evt) {
        // Whatever path the chooser returns is passed straight to openMSSAsciiFile; this method
        // adds no check of its own.
        mainFrame.openMSSAsciiFile(Utils.getPathFromChooser(mainFrame,
                0, "Open MSS ASCII Provisioning File", null, null, null));
    }

    /**
     * Displays the background data poller dialog.
     */
    private void dataCollectionMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        BackgroundPollerDialog d = new BackgroundPollerDialog(mainFrame);
        d.show();
    }

    private void flowchartMenuItemActionPerformed(ActionEvent evt) {
        FlowchartFrame f = new FlowchartFrame(mainFrame);
        f.show();
    }

    private void commandLogMenuItemActionPerformed(ActionEvent evt) {
        // Sends a command to the main controller instead of opening a dialog. update shows this
        // item only while a Shasta node is selected.
        mainFrame.controller.issueCommand("commandlog");
    }

    public void upgradeMenuItemActionPerformed(ActionEvent evt) {
        // The listener is registered before start, so it is in place when the upgrade controller
        // reports an upcoming upgrade. It then shows a user info form, and either marks the
        // upgrade canceled or attaches the form's user info string as post data.
        UpgradeController uc = new UpgradeController(mainFrame, options.getUpgradeServerLocation());
        uc.addUpgradeListener(new UpgradeListener() {
            public void aboutToUpgrade(UpgradeController uc, String nextVersion) {
                UserInfoForm uif = new UserInfoForm(mainFrame, true, NodeManager.nodeTypes);
                uif.setLocationRelativeTo(mainFrame);
                uif.show();
                // Setting canceled and returning skips setPostData; how the upgrade controller
                // acts on canceled is up to that class.
                if (uif.canceled) {
                    uc.canceled = true;
                    return;
                }

                uc.setPostData(uif.getUserInfoString());
            }
        });
        // Starts the check with a fixed product string and the running version taken from
        // GarroVo.versionString.
        uc.start("CLI*manager_4.2_VO", GarroVo.versionString);
    }

    private void fileTransferMenuItemActionPerformed(ActionEvent evt) {
        FileTransferDialog transferDialog = new FileTransferDialog(mainFrame);
        // The controller is optional here. When mainFrame.controller is null, the dialog is shown
        // without one.
        if (mainFrame.controller != null) {
            transferDialog.setController(mainFrame.controller);
        }
        transferDialog.setVisible(true);
    }

    /**
     * Occurs when the user chooses Tools -> DMS Patching Tools -> Patch Calculator.
     *
     */
    private void patchCalculatorMenuItemActionPerformed(ActionEvent evt) {
        SendCalculatedPatchesDialog sendDialog = new SendCalculatedPatchesDialog(mainFrame);
        // The remote site is prefilled from the current node's siteid only when there is a current
        // node. Otherwise the dialog keeps its own default.
        if (mainFrame.controller.nodeManager.getCurrentNode() != null)
        {
            sendDialog.setRemoteSite(mainFrame.controller.nodeManager.getCurrentNode().getNodeInfo().siteid);
        }
        sendDialog.setController(mainFrame.controller);
        sendDialog.setVisible(true);
    }

    /**
     * Occurs when the user chooses Tools -> DMS Patching Tools -> Send Single Patch.
     *
     */
    private void sendSinglePatchMenuItemActionPerformed(ActionEvent evt) {
        SendSinglePatchDialog sendDialog = new SendSinglePatchDialog(mainFrame);
        // Same pattern as the patch calculator: prefill the site when a current node exists, then
        // attach the main controller and show.
        if (mainFrame.controller.nodeManager.getCurrentNode() != null)
        {
            sendDialog.setRemoteSite(mainFrame.controller.nodeManager.getCurrentNode().getNodeInfo().siteid);
        }
        sendDialog.setController(mainFrame.controller);
        sendDialog.setVisible(true);
    }
}
