package garrovo;

import garrovo.filesynch.FileSyncher;
import garrovo.filesynch.SynchItem;
import garrovo.ftp.FTPProfileDialog;
import garrovo.licensing.License;
import garrovo.translator.TranslateDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class OptionsDialog extends javax.swing.JDialog {

    MainFrame mainFrame;
    Controller controller;
    MainOptions options;
    
    //maps font sizes to indices of the fontSizeComboBox
    int[] fontSizeMap = new int[]{
        
        //index 0-8
        0, 0, 0, 0, 0, 0, 0, 0, 0,
        
        //index 9-12
        1, 2, 3, 4,
                
        //index 13
        0,
                
        //index 14
        5,
                
        //index 15
        0,
                
        //index 16
        6,
    };
    
    public OptionsDialog(MainFrame parent, boolean modal) {
        super(parent, modal);
        mainFrame = parent;
        controller = mainFrame.controller;
        options = controller.options;
        
        //build category tree model
        DefaultMutableTreeNode rootCategory = new DefaultMutableTreeNode();
        rootCategory.add(new DefaultMutableTreeNode("General"));
        rootCategory.add(new DefaultMutableTreeNode("Startup"));
        rootCategory.add(new DefaultMutableTreeNode("Appearance"));
        rootCategory.add(new DefaultMutableTreeNode("Connection"));
        rootCategory.add(new DefaultMutableTreeNode("SSH"));
        rootCategory.add(new DefaultMutableTreeNode("Serial"));
        rootCategory.add(new DefaultMutableTreeNode("Log"));
        rootCategory.add(new DefaultMutableTreeNode("Syntax"));
        rootCategory.add(new DefaultMutableTreeNode("WATCH"));
        rootCategory.add(new DefaultMutableTreeNode("Scripts"));
        rootCategory.add(new DefaultMutableTreeNode("CLI Tables"));
        rootCategory.add(new DefaultMutableTreeNode("Alarms"));
        rootCategory.add(new DefaultMutableTreeNode("TFTP"));
        rootCategory.add(new DefaultMutableTreeNode("Plugins"));
        
        // These two categories, and their cards, are reachable only with an internal licence.
        if (License.isInternal())
            rootCategory.add(new DefaultMutableTreeNode("Upgrade"));
        
        if (License.isInternal())
            rootCategory.add(new DefaultMutableTreeNode("License Server"));
        
        categoryModel = new DefaultTreeModel(rootCategory);
        
        // Must be derived before initComponents, because the category heading label uses it.
        boldfont = getFont().deriveFont(Font.BOLD);
        
        initComponents();
        
        // Selecting the first row fires jTree1ValueChanged, which shows the "General" card and
        // sets its heading.
        jTree1.setSelectionRow(0);
        getRootPane().setDefaultButton(saveButton);
        
        ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter();
        
        bookFolderField.addMouseListener(clipboardAdapter);
        historySizeField.addMouseListener(clipboardAdapter);
        beeperField.addMouseListener(clipboardAdapter);
        failSoundTextField.addMouseListener(clipboardAdapter);
        scrollbackField.addMouseListener(clipboardAdapter);
        maxAlarmsField.addMouseListener(clipboardAdapter);
        alarmLightField.addMouseListener(clipboardAdapter);
        modemInitField.addMouseListener(clipboardAdapter);
        logFolderField.addMouseListener(clipboardAdapter);
        
        jCheckBox1ActionPerformed(null);
        
        upgradeCheckBox.setSelected(options.upgradeCheck);
        // The checkbox shows the inverse of options.forcedShutdown. Ticking "Protected shutdown"
        // means forcedShutdown is false, and the save code at 2563 and 2740 inverts it back the
        // same way.
        protectedShutdownCheckBox.setSelected(!options.forcedShutdown);
         
        translationsCheckBox.setSelected(options.translator.enabled);
        
        scrollbackField.setText(String.valueOf(options.scrollbackLines));
        maxAlarmsField.setText(String.valueOf(options.maxAlarms));
        historySizeField.setText(String.valueOf(options.historySize));
        historyPopupCheckBox.setSelected(MainOptions.historyPopupEnabled);
        alarmLightField.setText(String.valueOf(options.alarmLightDuration));
        if(options.morePromptsEnabled == false){
            moreCheckbox.setSelected(false);
        }
        
        compHistoryCheckbox.setSelected(options.compHistoryEnabled);
        protectedWarningLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        cliAlarmCheckBox.setSelected(options.cliAlarmsEnabled);
        cliAlarmColoredCheckBox.setEnabled(options.cliAlarmsEnabled);
        cliAlarmColoredCheckBox.setSelected(options.cliAlarmColoringEnabled);
        
        if(options.clitablesEnabled == false){
            clitableCheckbox.setSelected(false);
        }
        if(options.tableSummariesEnabled == false){
            tableSummaryCheckbox.setSelected(false);
        }
        
        // Only on Windows: the launcher file is scanned for the first uncommented line that holds
        // the additional JVM options. The DirectDraw checkbox is enabled only when that line
        // exists. It is ticked only when that line already carries the noddraw flag.
        // directDrawBefore remembers the starting state, so saving rewrites the file only when the
        // user actually changes it. A missing or unreadable file leaves the checkbox disabled.
        if(System.getProperty("os.name").indexOf("Windows") != -1){
            try {
                File f = new File(MainOptions.workingDirectory,"garrovo.lax");
                BufferedReader lax = new BufferedReader(new FileReader(f));
                String s;
                while((s = lax.readLine()) != null){
                    if(s.indexOf("lax.nl.java.option.additional") != -1 && !s.startsWith("#")){
                        if(s.indexOf("-Dsun.java2d.noddraw=true") != -1){
                            directDrawBefore = true;
                            directDrawCheckBox.setSelected(true);
                        }
                        directDrawCheckBox.setEnabled(true);
                        break;
                    }
                }
                lax.close();
            }
            catch (Exception e) {}
        }

        
        Preferences prefs = MainOptions.prefsNode;
        bookFolderField.setText(MainOptions.getBookFolder(prefs));
        fontTextField.setText(controller.cli.getFont().getFamily());
        
        int fontSize = prefs.getInt("clifontsize",12);
        try {
            fontSizeComboBox.setSelectedIndex(
                    fontSizeMap[fontSize]);
        }
        catch (IllegalArgumentException exc){
            fontSizeComboBox.setSelectedIndex(0);  //default to 8
        }
        
        int beeperSeconds = prefs.getInt("beeperseconds",10);
        beeperField.setText(beeperSeconds + "");
        
        uploadLogComboBox.setModel(profileModel);
        getProfiles();
        
        // The startup mode is taken from whether the preferences password is the same object as
        // the built-in static password, not from an equal string value. Only the static password
        // object means single-user mode.
        if (MainOptions.prefsPassword != AddressBook.staticpassword){
            startupmode = MODE_MULTIPLE;
            showStartupMode(MODE_MULTIPLE);
        }
        else {
            startupmode = MODE_SINGLE;
            showStartupMode(MODE_SINGLE);
        }
        
        hyperlinkCheckbox.setSelected(prefs.getBoolean("contexthyperlinks",true));
        subcompCheckBox.setSelected(prefs.getBoolean("subcomphyperlinks", true));
        tl1TablesCheckBox.setSelected(prefs.getBoolean("tl1tables",false));
        
        cursesTimerSpinner.setValue(new Integer(prefs.getInt("cursesQuietPeriod",800)));
        removeSavedTableSpinner.setValue(new Integer(prefs.getInt("removesavedtabledays",5)));
        
        int rgb = prefs.getInt("hyperlinkcolor",Color.blue.getRGB());
        hyperlinkColorButton.setBackground(new Color(rgb));
        
        rgb = prefs.getInt("backgroundcolor",Color.white.getRGB());
        backgroundColorButton.setBackground(new Color(rgb));
        
        rgb = prefs.getInt("foregroundcolor",Color.black.getRGB());
        foregroundColorButton.setBackground(new Color(rgb));
        
        // The cursor color defaults to the foreground color read just above, so this read must
        // stay after the foreground read.
        rgb = prefs.getInt("cursorcolor", rgb);
        cursorColorButton.setBackground(new Color(rgb));
        
        blockCursorCheckBox.setSelected(prefs.getBoolean("blockcursor", false));
        blinkingCursorCheckBox.setSelected(prefs.getBoolean("blinkingcursor", true));
        
        sidebarCheckBox.setSelected(prefs.getBoolean("clisidebar", false));
        scrollToBottomCheckBox.setSelected(prefs.getBoolean("scrolltobottom", false));
        
        lineWidth = prefs.getInt("graphlinewidth", 2);
        // Drives the same handler the popup menu uses, with an action command such as "2pt". That
        // updates lineWidth, the button icon and the button text together.
        watchGraphLineMenuActionPerformed(new ActionEvent(watchGraphLineButton,1,lineWidth+"pt"));
        
        watchColoringCheckBox.setSelected(prefs.getBoolean("graphvaluecoloring", true));
        
        watchSamplesSpinner.setValue(new Integer(prefs.getInt("watchgraphsamples", 100)));
        watchLogCLICheckBox.setSelected(mainFrame.options.logWatchToCLI);
        autoConfirmCheckBox.setSelected(mainFrame.options.autoconfirmProvisioning);
        
        rangeCheckBox.setSelected(prefs.getBoolean("rangenotation", true));
        rangeBlocksCheckBox.setEnabled(rangeCheckBox.isSelected());
        rangeBlocksCheckBox.setSelected(prefs.getBoolean("rangeblocks", true));
        
        detectNodeNamesCheckBox.setSelected(prefs.getBoolean("detectnodenames", true));
        updateNodeNamesCheckBox.setEnabled(detectNodeNamesCheckBox.isSelected());
        updateNodeNamesCheckBox.setSelected(prefs.getBoolean("updatenodenames", false));

        sshKeyWarningCheckBox.setSelected(prefs.getBoolean("sshconfirminitialkeys", true));
        x11ForwardingCheckBox.setSelected(prefs.getBoolean("sshx11forwarding", false));
        
        keyBoardShortcutsForPlainTelnetCheckBox.setSelected(prefs.getBoolean("keyBoardShortcutsForPlainTelnet", false));
        
        failSoundCheckBox.setSelected(prefs.getBoolean("playfailuresound", true));
        failSoundTextField.setText(prefs.get("failuresoundfile", ""));
        
        autocopyCheckBox.setSelected(prefs.getBoolean("autocopytext", true));
        
        logFolderField.setText(prefs.get("logfiledirectory",new File(MainOptions.workingDirectory,"Log").getAbsolutePath()));
        
        uploadLogCheckBox.setSelected(prefs.getBoolean("uploadlogs",false));
        
        debugLogsCheckBox.setSelected(prefs.getBoolean("debuglogs", false));
        removeLogsCheckBox.setSelected(prefs.getBoolean("logfileremove", false));
        removeAfterDaysSpinner.setValue(new Integer(prefs.getInt("logfileremovedays", 7)));
        
        Preferences editorprefs = prefs.node("texteditor");
        validateSyntaxCheckbox.setSelected(editorprefs.getBoolean("validatescriptsyntax",true));
        colorSyntaxCheckbox.setSelected(editorprefs.getBoolean("colorscriptsyntax",true));
        
        scriptRestrictionsCheckbox.setSelected(options.restrictedCommandsEnabled);
        
        logTraceCheckbox.setSelected(prefs.getBoolean("logtraceoutput",false));
        perlExecutableTextField.setText(prefs.get("perlexecutable","perl"));
        
        watchChangingCheckBox.setSelected(prefs.getBoolean("watchchanging", true));
        
        if (options.tftpmode == 1)
            tftpEnabledRadioButton.setSelected(true);
        else if (options.tftpmode == 2)
            tftpExternalRadioButton.setSelected(true);
        tftpScriptCheckBox.setSelected(options.tftpScriptAllowed);
        tftpBuiltinDirectoryTextField.setText(options.tftpBuiltinDirectory);
        tftpExternalDirectoryTextField.setText(options.tftpExternalDirectory);
        if (options.tftpServer != null){
            tftpStatusLabel.setText(options.tftpServer.getStatusMessage());
            tftpStartButton.setVisible(!options.tftpServer.running);
        }
        
        startupWelcomeCheckBox.setSelected(prefs.getBoolean("showwelcome",true));
        newtabWelcomeCheckBox.setSelected(prefs.getBoolean("showwelcomefortabs",true));
        
        startupWelcomeCheckBox.setVisible(false);
        newtabWelcomeCheckBox.setVisible(false);
        startupWelcomeCheckBox.setEnabled(false);
        newtabWelcomeCheckBox.setEnabled(false);
        
        if (Preferences.userNodeForPackage(getClass()).getBoolean("launchintonewtabs",false))
            launchNewTabsRadioButton.setSelected(true);
        else
            launchNewWindowsRadioButton.setSelected(true);
        
        showRecentConnectionsCheckBox.setSelected(prefs.getBoolean("showrecentconnections",true));
        recentConnectionSpinner.setValue(new Integer(prefs.getInt("numrecentconnections",10)));
        recentConnectionSpinner.setEnabled(showRecentConnectionsCheckBox.isSelected());
        
        hideTimestampsCheckBox.setSelected(prefs.getBoolean("hidetimestamps", false));
        
        SynchItem jalnovelModemPoolSynch = MainOptions.getFileSyncher().getSynchItem(MainOptions.getDefaultJalnovelModemPoolSynchName());
        if (jalnovelModemPoolSynch != null){
            FileServerProfile profile = MainOptions.getFTPProfile(jalnovelModemPoolSynch.serverName);
            if (profile != null){
                jalnovelModemPoolSourceTextField.setText(profile.address);
                jalnovelModemPoolCheckBox.setSelected(true);
            }
            else {
                jalnovelModemPoolSourceTextField.setText(MainOptions.getDefaultJalnovelModemPoolSynchAddress());
            }
        }
        else {
            jalnovelModemPoolSourceTextField.setText(MainOptions.getDefaultJalnovelModemPoolSynchAddress());
        }
        jalnovelModemPoolSourceTextField.setEnabled(jalnovelModemPoolCheckBox.isSelected());
        downloadModemPoolsButton.setEnabled(jalnovelModemPoolCheckBox.isSelected());

        
        // Runs after the TFTP radio button has been restored, so that the directory fields, the
        // chooser buttons and the Start button are enabled to match the loaded mode.
        tftpModeChanged(null);
        
        updateTableButtons();
        
        // The serial port list comes from an optional class. If it can't be loaded, the
        // NoClassDefFoundError is swallowed. Both port lists then stay empty, and the saved ports
        // and modem init string are not shown.
        try {
            String[] ports = Utils.getLocalSerialPortNames();
            for (int i = 0; i < ports.length; i++){
                modemComboBox.addItem(ports[i]);
                localComboBox.addItem(ports[i]);
            }

            // A saved port that is not in the detected list leaves the selection unchanged.
            modemComboBox.setSelectedItem(prefs.get("modemport",null));
            localComboBox.setSelectedItem(prefs.get("localport", null));

            modemInitField.setText(prefs.get("modeminit", ""));
        }
        catch (NoClassDefFoundError exc){}
        
        allowHideUnhidePasswordsCheckBox.setSelected(options.allowHideUnhidePasswords);

        upgradeTextField.setText(prefs.get("new_upgradeserverloc", "http://upgrade.example:8090/garrovo_upgrade/cliupgrade.xml"));

        Preferences sysPrefs = MainOptions.getSystemPreferences();
        licenseServerTextField.setText(sysPrefs.get("licenseserverloc", "http://upgrade.example:8090/garrovo_upgrade/getlicense.cgi"));
        
        showExceptionCheckbox.setSelected(options.showJavaExceptionsInScript);
        
        // Sizes the dialog to its contents after all the fields have been filled.
        pack();   // formats gui to be near more suitable size
    }
    
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTIPLE = 1;
    private int startupmode = OptionsDialog.MODE_SINGLE;
    private boolean startupmodeChanged = false;
    
    private DefaultComboBoxModel profileModel = new DefaultComboBoxModel();
    private boolean directDrawBefore = false;
    private DefaultTreeModel categoryModel;
    private Font boldfont;
    private Vector<File> newPlugins = null;
      
    public void showStartupMode(int mode){
        if (mode == MODE_MULTIPLE)
            startupmodeField.setText("Multiple Users, Password Protected");
        else
            startupmodeField.setText("Single User, No Startup Password");
    }
    
    public void centerDialog(){
        setLocation(mainFrame.getX()+mainFrame.getWidth()/2-getWidth()/2,
                mainFrame.getY()+mainFrame.getHeight()/2-getHeight()/2);
    }
    
    /**
     * Every CLI Tables option, together with its "days" labels, follows the main CLI Tables
     * checkbox.
     */
    private void updateTableButtons(){
        tableSummaryCheckbox.setEnabled(clitableCheckbox.isSelected());
        subcompCheckBox.setEnabled(clitableCheckbox.isSelected());
        subcompCheckBox.setEnabled(clitableCheckbox.isSelected());
        tl1TablesCheckBox.setEnabled(clitableCheckbox.isSelected());
        removeSavedTableSpinner.setEnabled(clitableCheckbox.isSelected());
        jLabel14.setEnabled(clitableCheckbox.isSelected());
        jLabel32.setEnabled(clitableCheckbox.isSelected());
    }

    private void getProfiles(){

        String uploadprofile = MainOptions.prefsNode.get("uploadlogprofile", null);

        FileServerProfile profile;
        Object [] profiles = MainOptions.getFTPProfiles();
        profileModel.removeAllElements();
        for (int i = 0; i < profiles.length; i++){
            profile = (FileServerProfile)profiles[i];
            // Profiles whose method is 1 are not offered as log upload targets. The saved upload
            // profile is reselected by name, if it is still offered.
            if (profile.method != 1){
                profileModel.addElement(profile);

                if (uploadprofile != null && profile.name.equals(uploadprofile))
                    uploadLogComboBox.setSelectedItem(profiles[i]);
            }
        }
    }
    
    /**
     * The TFTP mode is stored as 0 for disabled, 1 for the built-in server and 2 for an external
     * server. The constructor reads the same codes back from options.tftpmode at 269.
     */
    private void applyTftpSettings(Preferences prefs){
        //stores the tftp settings, reloads them into the options object
        //and shows the "start" button when no tftp server is running
        int tftpmode = 0;
        if (tftpEnabledRadioButton.isSelected())
            tftpmode = 1;
        else if (tftpExternalRadioButton.isSelected())
            tftpmode = 2;
        prefs.putInt("tftpmode", tftpmode);
        prefs.putBoolean("tftpscriptallowed", tftpScriptCheckBox.isSelected());
        prefs.put("tftpbuiltindirectory", tftpBuiltinDirectoryTextField.getText());
        prefs.put("tftpexternaldirectory", tftpExternalDirectoryTextField.getText());

        // The preferences must be written before this reload, because loadTftpSettings rebuilds
        // the options from them. The Start button is shown whenever no server object exists or the
        // server is not running.
        options.loadTftpSettings();
        tftpStartButton.setVisible(options.tftpServer == null || !options.tftpServer.running);
    }
    
    /**
     * Creates the modem pool FTP profile and the file synch item only if each is missing. A source
     * containing "://" gets method 1, anything else gets method 2. Returns true only when a new
     * synch item was added and saved. The save path at 2676 downloads only in that case.
     */
    private boolean addJalnovelModemPoolSynchItem(){
        boolean added = false;
        FileServerProfile profile = MainOptions.getFTPProfile(MainOptions.getDefaultJalnovelModemPoolSynchName());
        if (profile == null){
            profile = new FileServerProfile(MainOptions.getDefaultJalnovelModemPoolSynchName(),
                    jalnovelModemPoolSourceTextField.getText(),
                    jalnovelModemPoolSourceTextField.getText().indexOf("://") != -1 ? 1 : 2);
            MainOptions.getInstance().saveFTPProfile(profile);
        }
        FileSyncher fs = MainOptions.getFileSyncher();
        SynchItem jalnovelModemPoolSynch = fs.getSynchItem(MainOptions.getDefaultJalnovelModemPoolSynchName());
        if (jalnovelModemPoolSynch == null){
            jalnovelModemPoolSynch = new SynchItem(MainOptions.getDefaultJalnovelModemPoolSynchName(),
                    "",null,2, true, false, 1);
            fs.add(jalnovelModemPoolSynch, false);
            fs.save();
            added = true;
        }
        return added;
    }
        
    
    private void initComponents()
    {
        watchGraphLineMenu = new javax.swing.JPopupMenu();
        cliscriptButtonGroup = new javax.swing.ButtonGroup();
        tftpButtonGroup = new javax.swing.ButtonGroup();
        multipleCopyButtonGroup = new javax.swing.ButtonGroup();
        jPanel3 = new javax.swing.JPanel();
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTree1 = new javax.swing.JTree();
        jPanel14 = new javax.swing.JPanel();
        jPanel17 = new javax.swing.JPanel();
        categoryLabel = new javax.swing.JLabel();
        jPanel47 = new javax.swing.JPanel();
        jScrollPane4 = new javax.swing.JScrollPane();
        jPanel50 = new javax.swing.JPanel();
        behaviorPanel = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        jLabel20211 = new javax.swing.JLabel();
        bookFolderField = new javax.swing.JTextField();
        chooserButton = new javax.swing.JButton();
        jPanel20 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        historySizeField = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        jPanel25 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel38 = new javax.swing.JPanel();
        beeperField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        historyPopupCheckBox = new javax.swing.JCheckBox();
        autocopyCheckBox = new javax.swing.JCheckBox();
        scrollToBottomCheckBox = new javax.swing.JCheckBox();
        moreCheckbox = new javax.swing.JCheckBox();
        compHistoryCheckbox = new javax.swing.JCheckBox();
        hyperlinkCheckbox = new javax.swing.JCheckBox();
        keyBoardShortcutsForPlainTelnetCheckBox = new javax.swing.JCheckBox();
        jPanel10 = new javax.swing.JPanel();
        failSoundCheckBox = new javax.swing.JCheckBox();
        failSoundTextField = new javax.swing.JTextField();
        jPanel15 = new javax.swing.JPanel();
        playSoundButton = new javax.swing.JButton();
        failSoundChooserButton = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        jPanel48 = new javax.swing.JPanel();
        startupPanel = new javax.swing.JPanel();
        jPanel32 = new javax.swing.JPanel();
        startupmodeField = new javax.swing.JTextField();
        startupmodeButton = new javax.swing.JButton();
        jLabel1511 = new javax.swing.JLabel();
        jLabel25 = new javax.swing.JLabel();
        jPanel66 = new javax.swing.JPanel();
        launchNewWindowsRadioButton = new javax.swing.JRadioButton();
        jPanel65 = new javax.swing.JPanel();
        launchNewTabsRadioButton = new javax.swing.JRadioButton();
        directDrawCheckBox = new javax.swing.JCheckBox();
        jPanel45 = new javax.swing.JPanel();
        jPanel60 = new javax.swing.JPanel();
        showRecentConnectionsCheckBox = new javax.swing.JCheckBox();
        recentConnectionSpinner = new javax.swing.JSpinner();
        jLabel16 = new javax.swing.JLabel();
        jPanel36 = new javax.swing.JPanel();
        jPanel28 = new javax.swing.JPanel();
        protectedShutdownCheckBox = new javax.swing.JCheckBox();
        jPanel37 = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        jPanel41 = new javax.swing.JPanel();
        protectedWarningLabel = new javax.swing.JLabel();
        jLabel15 = new javax.swing.JLabel();
        startupWelcomeCheckBox = new javax.swing.JCheckBox();
        newtabWelcomeCheckBox = new javax.swing.JCheckBox();
        jScrollPane3 = new javax.swing.JScrollPane();
        jPanel49 = new javax.swing.JPanel();
        appearancePanel = new javax.swing.JPanel();
        jPanel29 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jPanel24 = new javax.swing.JPanel();
        fontSizeComboBox = new javax.swing.JComboBox();
        fontTextField = new javax.swing.JTextField();
        fontChooserButton = new javax.swing.JButton();
        jPanel16 = new javax.swing.JPanel();
        jLabel1022 = new javax.swing.JLabel();
        backgroundColorButton = new javax.swing.JButton();
        jPanel21 = new javax.swing.JPanel();
        jLabel102 = new javax.swing.JLabel();
        foregroundColorButton = new javax.swing.JButton();
        jPanel26 = new javax.swing.JPanel();
        jLabel10221 = new javax.swing.JLabel();
        cursorColorButton = new javax.swing.JButton();
        jPanel27 = new javax.swing.JPanel();
        jLabel102211 = new javax.swing.JLabel();
        hyperlinkColorButton = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jLabel1022111 = new javax.swing.JLabel();
        scrollbackField = new javax.swing.JTextField();
        jLabel12 = new javax.swing.JLabel();
        blockCursorCheckBox = new javax.swing.JCheckBox();
        blinkingCursorCheckBox = new javax.swing.JCheckBox();
        sidebarCheckBox = new javax.swing.JCheckBox();
        jScrollPane5 = new javax.swing.JScrollPane();
        jPanel51 = new javax.swing.JPanel();
        syntaxPanel = new javax.swing.JPanel();
        jPanel3111 = new javax.swing.JPanel();
        translationsCheckBox = new javax.swing.JCheckBox();
        translationSetupButton = new javax.swing.JButton();
        autoConfirmCheckBox = new javax.swing.JCheckBox();
        rangeCheckBox = new javax.swing.JCheckBox();
        rangeBlocksCheckBox = new javax.swing.JCheckBox();
        hideTimestampsCheckBox = new javax.swing.JCheckBox();
        jScrollPane6 = new javax.swing.JScrollPane();
        jPanel52 = new javax.swing.JPanel();
        watchPanel = new javax.swing.JPanel();
        jPanel40 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        watchGraphLineButton = new javax.swing.JToggleButton();
        jPanel63 = new javax.swing.JPanel();
        jLabel23 = new javax.swing.JLabel();
        watchSamplesSpinner = new javax.swing.JSpinner();
        watchColoringCheckBox = new javax.swing.JCheckBox();
        watchLogCLICheckBox = new javax.swing.JCheckBox();
        watchChangingCheckBox = new javax.swing.JCheckBox();
        jScrollPane7 = new javax.swing.JScrollPane();
        jPanel53 = new javax.swing.JPanel();
        clitablesPanel = new javax.swing.JPanel();
        clitableCheckbox = new javax.swing.JCheckBox();
        tableSummaryCheckbox = new javax.swing.JCheckBox();
        subcompCheckBox = new javax.swing.JCheckBox();
        tl1TablesCheckBox = new javax.swing.JCheckBox();
        jPanel112 = new javax.swing.JPanel();
        jLabel14 = new javax.swing.JLabel();
        removeSavedTableSpinner = new javax.swing.JSpinner();
        jLabel32 = new javax.swing.JLabel();
        jScrollPane8 = new javax.swing.JScrollPane();
        jPanel54 = new javax.swing.JPanel();
        alarmsPanel = new javax.swing.JPanel();
        jPanel44 = new javax.swing.JPanel();
        jLabel13 = new javax.swing.JLabel();
        maxAlarmsField = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        jPanel19 = new javax.swing.JPanel();
        jLabel9 = new javax.swing.JLabel();
        alarmLightField = new javax.swing.JTextField();
        jLabel10 = new javax.swing.JLabel();
        cliAlarmCheckBox = new javax.swing.JCheckBox();
        cliAlarmColoredCheckBox = new javax.swing.JCheckBox();
        jScrollPane9 = new javax.swing.JScrollPane();
        jPanel55 = new javax.swing.JPanel();
        serialPanel = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jLabel11 = new javax.swing.JLabel();
        localComboBox = new javax.swing.JComboBox();
        jPanel1 = new javax.swing.JPanel();
        jLabel15111 = new javax.swing.JLabel();
        modemComboBox = new javax.swing.JComboBox();
        jPanel13 = new javax.swing.JPanel();
        jLabel21 = new javax.swing.JLabel();
        modemInitField = new javax.swing.JTextField();
        jScrollPane10 = new javax.swing.JScrollPane();
        jPanel9 = new javax.swing.JPanel();
        jPanel12 = new javax.swing.JPanel();
        logTraceCheckbox = new javax.swing.JCheckBox();
        validateSyntaxCheckbox = new javax.swing.JCheckBox();
        colorSyntaxCheckbox = new javax.swing.JCheckBox();
        jPanel33 = new javax.swing.JPanel();
        scriptRestrictionsCheckbox = new javax.swing.JCheckBox();
        scriptRestrictionsButton = new javax.swing.JButton();
        jPanel70 = new javax.swing.JPanel();
        jLabel28 = new javax.swing.JLabel();
        perlExecutableTextField = new javax.swing.JTextField();
        perlExecutableChooserButton = new javax.swing.JButton();
        showExceptionCheckbox = new javax.swing.JCheckBox();
        jScrollPane11 = new javax.swing.JScrollPane();
        jPanel18 = new javax.swing.JPanel();
        jPanel22 = new javax.swing.JPanel();
        detectNodeNamesCheckBox = new javax.swing.JCheckBox();
        updateNodeNamesCheckBox = new javax.swing.JCheckBox();
        jalnovelModemPoolCheckBox = new javax.swing.JCheckBox();
        jalnovelModemPoolSourcePanel = new javax.swing.JPanel();
        jalnovelModemPoolSourceTextField = new javax.swing.JTextField();
        downloadModemPoolsButton = new javax.swing.JButton();
        allowHideUnhidePasswordsCheckBox = new javax.swing.JCheckBox();
        jScrollPane12 = new javax.swing.JScrollPane();
        jPanel30 = new javax.swing.JPanel();
        jPanel31 = new javax.swing.JPanel();
        jPanel81 = new javax.swing.JPanel();
        jLabel202111 = new javax.swing.JLabel();
        logFolderField = new javax.swing.JTextField();
        logChooserButton = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        uploadLogCheckBox = new javax.swing.JCheckBox();
        uploadLogComboBox = new javax.swing.JComboBox();
        uploadLogButton = new javax.swing.JButton();
        jPanel111 = new javax.swing.JPanel();
        removeLogsCheckBox = new javax.swing.JCheckBox();
        removeAfterDaysSpinner = new javax.swing.JSpinner();
        jLabel31 = new javax.swing.JLabel();
        jPanel23 = new javax.swing.JPanel();
        jLabel17 = new javax.swing.JLabel();
        cursesTimerSpinner = new javax.swing.JSpinner();
        jLabel18 = new javax.swing.JLabel();
        jPanel61 = new javax.swing.JPanel();
        debugLogsCheckBox = new javax.swing.JCheckBox();
        jScrollPane13 = new javax.swing.JScrollPane();
        jPanel34 = new javax.swing.JPanel();
        jPanel35 = new javax.swing.JPanel();
        jPanel42 = new javax.swing.JPanel();
        tftpDisabledRadioButton = new javax.swing.JRadioButton();
        jPanel56 = new javax.swing.JPanel();
        tftpScriptCheckBox = new javax.swing.JCheckBox();
        jPanel43 = new javax.swing.JPanel();
        tftpEnabledRadioButton = new javax.swing.JRadioButton();
        jPanel39 = new javax.swing.JPanel();
        jLabel19 = new javax.swing.JLabel();
        tftpBuiltinDirectoryTextField = new javax.swing.JTextField();
        tftpBuiltinDirectoryChooserButton = new javax.swing.JButton();
        jPanel57 = new javax.swing.JPanel();
        jLabel22 = new javax.swing.JLabel();
        tftpStatusLabel = new javax.swing.JLabel();
        jLabel24 = new javax.swing.JLabel();
        tftpStartButton = new javax.swing.JButton();
        jPanel46 = new javax.swing.JPanel();
        tftpExternalRadioButton = new javax.swing.JRadioButton();
        jPanel58 = new javax.swing.JPanel();
        jLabel20 = new javax.swing.JLabel();
        tftpExternalDirectoryTextField = new javax.swing.JTextField();
        tftpExternalDirectoryChooserButton = new javax.swing.JButton();
        jScrollPane14 = new javax.swing.JScrollPane();
        jPanel59 = new javax.swing.JPanel();
        sshPanel = new javax.swing.JPanel();
        sshKeyWarningCheckBox = new javax.swing.JCheckBox();
        x11ForwardingCheckBox = new javax.swing.JCheckBox();
        jScrollPane15 = new javax.swing.JScrollPane();
        jPanel62 = new javax.swing.JPanel();
        behaviorPanel1 = new javax.swing.JPanel();
        jPanel64 = new javax.swing.JPanel();
        upgradeLabel1 = new javax.swing.JLabel();
        upgradeTextField = new javax.swing.JTextField();
        upgradeCheckBox = new javax.swing.JCheckBox();
        jScrollPane16 = new javax.swing.JScrollPane();
        jPanel67 = new javax.swing.JPanel();
        jPanel68 = new javax.swing.JPanel();
        jPanel69 = new javax.swing.JPanel();
        jLabel26 = new javax.swing.JLabel();
        choosePluginFileButton = new javax.swing.JButton();
        jLabel27 = new javax.swing.JLabel();
        pluginMessageLabel = new javax.swing.JLabel();
        licenseServerScrollPane = new javax.swing.JScrollPane();
        jPanel71 = new javax.swing.JPanel();
        licenseServerPanel = new javax.swing.JPanel();
        licenseServerTextFieldPanel = new javax.swing.JPanel();
        licenseServerLabel = new javax.swing.JLabel();
        licenseServerTextField = new javax.swing.JTextField();
        licenceServerRestoreDefaultButtonPanel = new javax.swing.JPanel();
        licenseServerRestoreDefaultButton = new javax.swing.JButton();
        jPanel4 = new javax.swing.JPanel();
        jPanel11 = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        cancelButton = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        backupButton = new javax.swing.JButton();
        jSeparator31 = new javax.swing.JSeparator();
        restoreButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        downloadButton = new javax.swing.JButton();

        watchGraphLineMenu.addPopupMenuListener(new javax.swing.event.PopupMenuListener()
        {
            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt)
            {
            }
            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt)
            {
                watchGraphLineMenuPopupMenuWillBecomeInvisible(evt);
            }
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt)
            {
            }
        });
        // one item per width, 1pt to 4pt, each named by its action command
        for (int width = 1; width <= 4; width++)
        {
            javax.swing.JMenuItem lineItem = new javax.swing.JMenuItem(width + "pt",
                    new ImageIcon(getClass().getResource("/garrovo/images/line" + width + ".gif")));
            lineItem.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    watchGraphLineMenuActionPerformed(evt);
                }
            });
            watchGraphLineMenu.add(lineItem);
        }

        setTitle("CLI*manager Options");
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                closeDialog(evt);
            }
        });

        getContentPane().setLayout(new java.awt.BorderLayout(0, 5));

        jPanel3.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 5, 10)));
        jPanel3.setLayout(new java.awt.BorderLayout(0, 5));

        javax.swing.tree.DefaultTreeSelectionModel treeSelectionModel = new javax.swing.tree.DefaultTreeSelectionModel();

        treeSelectionModel.setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        jTree1.setModel(categoryModel);
        jTree1.setRootVisible(false);
        jTree1.setSelectionModel(treeSelectionModel);
        jTree1.setShowsRootHandles(true);
        jTree1.setVisibleRowCount(10);
        jTree1.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener()
        {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt)
            {
                jTree1ValueChanged(evt);
            }
        });

        jScrollPane1.setViewportView(jTree1);

        jSplitPane1.setLeftComponent(jScrollPane1);

        jPanel14.setLayout(new java.awt.BorderLayout());

        jPanel17.setBackground(Color.gray);
        jPanel17.setBorder(new javax.swing.border.EmptyBorder(new Insets(5, 10, 5, 10)));
        jPanel17.setLayout(new java.awt.BorderLayout());

        categoryLabel.setBackground(Color.gray);
        categoryLabel.setFont(boldfont);
        categoryLabel.setForeground(Color.white);
        categoryLabel.setText("General");
        categoryLabel.setOpaque(true);
        jPanel17.add(categoryLabel, java.awt.BorderLayout.NORTH);

        jPanel14.add(jPanel17, java.awt.BorderLayout.NORTH);

        jPanel47.setLayout(new java.awt.CardLayout());

        jPanel50.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel50.setLayout(new java.awt.BorderLayout());

        behaviorPanel.setOpaque(false);
        behaviorPanel.setLayout(new java.awt.GridLayout(11, 0, 0, 2));

        jPanel8.setOpaque(false);
        jPanel8.setLayout(new java.awt.BorderLayout(5, 0));

        jLabel20211.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel20211.setText("Address Book Folder:");
        jPanel8.add(jLabel20211, java.awt.BorderLayout.WEST);

        jPanel8.add(bookFolderField, java.awt.BorderLayout.CENTER);

        chooserButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
        chooserButton.setMargin(new Insets(0, 0, 0, 0));
        chooserButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                chooserButtonActionPerformed(evt);
            }
        });

        jPanel8.add(chooserButton, java.awt.BorderLayout.EAST);

        behaviorPanel.add(jPanel8);

        jPanel20.setOpaque(false);
        jPanel20.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel5.setText("Store ");
        jPanel20.add(jLabel5);

        historySizeField.setText("20");
        historySizeField.setPreferredSize(new Dimension(50, 20));
        jPanel20.add(historySizeField);

        jLabel6.setText(" recent commands in the history buffer");
        jPanel20.add(jLabel6);

        behaviorPanel.add(jPanel20);

        jPanel25.setOpaque(false);
        jPanel25.setLayout(new java.awt.BorderLayout());

        jLabel1.setText("Beep when commands finish after more than ");
        jPanel25.add(jLabel1, java.awt.BorderLayout.WEST);

        jPanel38.setOpaque(false);
        jPanel38.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        beeperField.setText("10");
        beeperField.setPreferredSize(new Dimension(50, 20));
        jPanel38.add(beeperField);

        jLabel2.setText(" seconds");
        jPanel38.add(jLabel2);

        jPanel25.add(jPanel38, java.awt.BorderLayout.CENTER);

        behaviorPanel.add(jPanel25);

        historyPopupCheckBox.setSelected(true);
        historyPopupCheckBox.setText("Show command history popup");
        historyPopupCheckBox.setMargin(new Insets(0, 0, 0, 0));
        behaviorPanel.add(historyPopupCheckBox);

        autocopyCheckBox.setText("Auto-copy selected text, and paste with right mouse button");
        autocopyCheckBox.setMargin(new Insets(0, 0, 0, 0));
        autocopyCheckBox.setOpaque(false);
        behaviorPanel.add(autocopyCheckBox);

        scrollToBottomCheckBox.setText("Scroll to bottom for new output");
        scrollToBottomCheckBox.setMargin(new Insets(0, 0, 0, 0));
        behaviorPanel.add(scrollToBottomCheckBox);

        moreCheckbox.setSelected(true);
        moreCheckbox.setText("Prompt for \"More\" during long command responses");
        moreCheckbox.setMargin(new Insets(0, 0, 0, 0));
        moreCheckbox.setOpaque(false);
        behaviorPanel.add(moreCheckbox);

        compHistoryCheckbox.setSelected(true);
        compHistoryCheckbox.setText("Enable browsable history of recent CAS components");
        compHistoryCheckbox.setMargin(new Insets(0, 0, 0, 0));
        compHistoryCheckbox.setOpaque(false);
        behaviorPanel.add(compHistoryCheckbox);

        hyperlinkCheckbox.setSelected(true);
        hyperlinkCheckbox.setText("Generate hyperlinks within command responses");
        hyperlinkCheckbox.setMargin(new Insets(0, 0, 0, 0));
        hyperlinkCheckbox.setOpaque(false);
        behaviorPanel.add(hyperlinkCheckbox);

        keyBoardShortcutsForPlainTelnetCheckBox.setText("Enable keyboard shortcuts for Telnet and SSH sesssions");
        keyBoardShortcutsForPlainTelnetCheckBox.setMargin(new Insets(0, 0, 0, 0));
        keyBoardShortcutsForPlainTelnetCheckBox.setOpaque(false);
        behaviorPanel.add(keyBoardShortcutsForPlainTelnetCheckBox);

        jPanel10.setOpaque(false);
        jPanel10.setLayout(new java.awt.BorderLayout(5, 0));

        failSoundCheckBox.setText("Play sound on failure:");
        failSoundCheckBox.setMargin(new Insets(0, 0, 0, 0));
        failSoundCheckBox.setOpaque(false);
        jPanel10.add(failSoundCheckBox, java.awt.BorderLayout.WEST);

        jPanel10.add(failSoundTextField, java.awt.BorderLayout.CENTER);

        jPanel15.setOpaque(false);
        jPanel15.setLayout(new java.awt.GridLayout(1, 0, 2, 0));

        playSoundButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Play16.gif")));
        playSoundButton.setMargin(new Insets(0, 0, 0, 0));
        playSoundButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                playSoundButtonActionPerformed(evt);
            }
        });

        jPanel15.add(playSoundButton);

        failSoundChooserButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
        failSoundChooserButton.setMargin(new Insets(0, 0, 0, 0));
        failSoundChooserButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                chooserButtonActionPerformed(evt);
            }
        });

        jPanel15.add(failSoundChooserButton);

        jPanel10.add(jPanel15, java.awt.BorderLayout.EAST);

        behaviorPanel.add(jPanel10);

        jPanel50.add(behaviorPanel, java.awt.BorderLayout.NORTH);

        jScrollPane4.setViewportView(jPanel50);

        jPanel47.add(jScrollPane4, "General");

        jPanel48.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel48.setLayout(new java.awt.BorderLayout());

        startupPanel.setOpaque(false);
        startupPanel.setLayout(new java.awt.GridLayout(10, 0, 0, 2));

        jPanel32.setOpaque(false);
        jPanel32.setLayout(new java.awt.BorderLayout(5, 0));

        startupmodeField.setEditable(false);
        startupmodeField.setText("Single User, No Startup Password");
        jPanel32.add(startupmodeField, java.awt.BorderLayout.CENTER);

        startupmodeButton.setFont(new Font("SansSerif", 0, 10));
        startupmodeButton.setText("Change...");
        startupmodeButton.setMargin(new Insets(0, 5, 0, 5));
        startupmodeButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                startupmodeButtonActionPerformed(evt);
            }
        });

        jPanel32.add(startupmodeButton, java.awt.BorderLayout.EAST);

        jLabel1511.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1511.setText("Startup Mode:");
        jPanel32.add(jLabel1511, java.awt.BorderLayout.WEST);

        startupPanel.add(jPanel32);

        jLabel25.setText("If more than one instance of CLI*manager is launched on this machine:");
        startupPanel.add(jLabel25);

        jPanel66.setBorder(new javax.swing.border.EmptyBorder(new Insets(0, 16, 0, 0)));
        jPanel66.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        multipleCopyButtonGroup.add(launchNewWindowsRadioButton);
        launchNewWindowsRadioButton.setSelected(true);
        launchNewWindowsRadioButton.setText("Open new CLI*manager windows");
        jPanel66.add(launchNewWindowsRadioButton);

        startupPanel.add(jPanel66);

        jPanel65.setBorder(new javax.swing.border.EmptyBorder(new Insets(0, 16, 0, 0)));
        jPanel65.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        multipleCopyButtonGroup.add(launchNewTabsRadioButton);
        launchNewTabsRadioButton.setText("Add new tabs to the existing window");
        jPanel65.add(launchNewTabsRadioButton);

        startupPanel.add(jPanel65);

        directDrawCheckBox.setText("Disable DirectDraw (Windows only, requires application restart)");
        directDrawCheckBox.setEnabled(false);
        directDrawCheckBox.setMargin(new Insets(0, 0, 0, 0));
        directDrawCheckBox.setOpaque(false);
        startupPanel.add(directDrawCheckBox);

        jPanel45.setLayout(new java.awt.BorderLayout());

        jPanel60.setLayout(new javax.swing.BoxLayout(jPanel60, javax.swing.BoxLayout.X_AXIS));

        showRecentConnectionsCheckBox.setSelected(true);
        showRecentConnectionsCheckBox.setText("Show ");
        showRecentConnectionsCheckBox.setMargin(new Insets(0, 0, 0, 0));
        showRecentConnectionsCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                showRecentConnectionsCheckBoxActionPerformed(evt);
            }
        });

        jPanel60.add(showRecentConnectionsCheckBox);

        // Recent connections are limited to 1..20. The constructor's saved value replaces the
        // initial 5.
        recentConnectionSpinner.setModel(new javax.swing.SpinnerNumberModel(5, 1, 20, 1));
        jPanel60.add(recentConnectionSpinner);

        jLabel16.setLabelFor(showRecentConnectionsCheckBox);
        jLabel16.setText(" recent connections in startup headers");
        jPanel60.add(jLabel16);

        jPanel45.add(jPanel60, java.awt.BorderLayout.WEST);

        startupPanel.add(jPanel45);

        jPanel36.setOpaque(false);
        jPanel36.setLayout(new java.awt.BorderLayout());

        jPanel28.setOpaque(false);
        jPanel28.setLayout(new java.awt.BorderLayout());

        protectedShutdownCheckBox.setSelected(true);
        protectedShutdownCheckBox.setText("Protected shutdown ");
        protectedShutdownCheckBox.setMargin(new Insets(0, 0, 0, 0));
        protectedShutdownCheckBox.setOpaque(false);
        jPanel28.add(protectedShutdownCheckBox, java.awt.BorderLayout.WEST);

        jPanel37.setOpaque(false);
        jPanel37.setLayout(new java.awt.BorderLayout());

        jLabel7.setText("(recommended only for ");
        jPanel37.add(jLabel7, java.awt.BorderLayout.WEST);

        jPanel41.setOpaque(false);
        jPanel41.setLayout(new java.awt.BorderLayout());

        protectedWarningLabel.setForeground(Color.blue);
        protectedWarningLabel.setText("special cases");
        protectedWarningLabel.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                protectedWarningLabelMouseClicked(evt);
            }
        });

        jPanel41.add(protectedWarningLabel, java.awt.BorderLayout.WEST);

        jLabel15.setText(")");
        jPanel41.add(jLabel15, java.awt.BorderLayout.CENTER);

        jPanel37.add(jPanel41, java.awt.BorderLayout.CENTER);

        jPanel28.add(jPanel37, java.awt.BorderLayout.CENTER);

        jPanel36.add(jPanel28, java.awt.BorderLayout.CENTER);

        startupPanel.add(jPanel36);

        startupWelcomeCheckBox.setSelected(true);
        startupWelcomeCheckBox.setText("Show welcome screen after startup");
        startupWelcomeCheckBox.setMargin(new Insets(0, 0, 0, 0));
        startupPanel.add(startupWelcomeCheckBox);

        newtabWelcomeCheckBox.setSelected(true);
        newtabWelcomeCheckBox.setText("Show welcome screen when new CLI Tabs are opened");
        newtabWelcomeCheckBox.setMargin(new Insets(0, 0, 0, 0));
        startupPanel.add(newtabWelcomeCheckBox);

        jPanel48.add(startupPanel, java.awt.BorderLayout.NORTH);

        jScrollPane2.setViewportView(jPanel48);

        jPanel47.add(jScrollPane2, "Startup");

        jPanel49.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel49.setLayout(new java.awt.BorderLayout());

        appearancePanel.setOpaque(false);
        appearancePanel.setLayout(new java.awt.GridLayout(9, 0, 0, 2));

        jPanel29.setOpaque(false);
        jPanel29.setLayout(new java.awt.BorderLayout(5, 0));

        jLabel4.setText("CLI Font:");
        jPanel29.add(jLabel4, java.awt.BorderLayout.WEST);

        jPanel24.setPreferredSize(new Dimension(85, 20));
        jPanel24.setLayout(new java.awt.BorderLayout(2, 0));

        fontSizeComboBox.setFont(new Font("Dialog", 0, 12));
        fontSizeComboBox.setMinimumSize(new Dimension(50, 20));
        fontSizeComboBox.setPreferredSize(new Dimension(50, 20));
        fontSizeComboBox.addItem("8");
        fontSizeComboBox.addItem("9");
        fontSizeComboBox.addItem("10");
        fontSizeComboBox.addItem("11");
        fontSizeComboBox.addItem("12");
        fontSizeComboBox.addItem("14");
        fontSizeComboBox.addItem("16");
        jPanel24.add(fontSizeComboBox, java.awt.BorderLayout.EAST);

        fontTextField.setEditable(false);
        jPanel24.add(fontTextField, java.awt.BorderLayout.CENTER);

        jPanel29.add(jPanel24, java.awt.BorderLayout.CENTER);

        fontChooserButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Font16.gif")));
        fontChooserButton.setMargin(new Insets(0, 0, 0, 0));
        fontChooserButton.setPreferredSize(new Dimension(20, 20));
        fontChooserButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                fontChooserButtonActionPerformed(evt);
            }
        });

        jPanel29.add(fontChooserButton, java.awt.BorderLayout.EAST);

        appearancePanel.add(jPanel29);

        jPanel16.setOpaque(false);
        jPanel16.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel1022.setText("Background color of CLI window: ");
        jPanel16.add(jLabel1022);

        backgroundColorButton.setBackground(Color.white);
        backgroundColorButton.setMargin(new Insets(0, 5, 0, 5));
        backgroundColorButton.setPreferredSize(new Dimension(50, 20));
        backgroundColorButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                backgroundColorButtonActionPerformed(evt);
            }
        });

        jPanel16.add(backgroundColorButton);

        appearancePanel.add(jPanel16);

        jPanel21.setOpaque(false);
        jPanel21.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel102.setText("Foreground color of CLI window: ");
        jPanel21.add(jLabel102);

        foregroundColorButton.setBackground(Color.black);
        foregroundColorButton.setMargin(new Insets(0, 5, 0, 5));
        foregroundColorButton.setPreferredSize(new Dimension(50, 20));
        foregroundColorButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                foregroundColorButtonActionPerformed(evt);
            }
        });

        jPanel21.add(foregroundColorButton);

        appearancePanel.add(jPanel21);

        jPanel26.setOpaque(false);
        jPanel26.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel10221.setText("Cursor color in CLI window: ");
        jPanel26.add(jLabel10221);

        cursorColorButton.setBackground(Color.black);
        cursorColorButton.setMargin(new Insets(0, 5, 0, 5));
        cursorColorButton.setPreferredSize(new Dimension(50, 20));
        cursorColorButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cursorColorButtonActionPerformed(evt);
            }
        });

        jPanel26.add(cursorColorButton);

        appearancePanel.add(jPanel26);

        jPanel27.setOpaque(false);
        jPanel27.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel102211.setText("Hyperlink color: ");
        jPanel27.add(jLabel102211);

        hyperlinkColorButton.setBackground(Color.blue);
        hyperlinkColorButton.setMargin(new Insets(0, 5, 0, 5));
        hyperlinkColorButton.setPreferredSize(new Dimension(50, 20));
        hyperlinkColorButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                hyperlinkColorButtonActionPerformed(evt);
            }
        });

        jPanel27.add(hyperlinkColorButton);

        appearancePanel.add(jPanel27);

        jPanel2.setOpaque(false);
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel1022111.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1022111.setText("Keep up to ");
        jPanel2.add(jLabel1022111);

        scrollbackField.setText("1000");
        scrollbackField.setPreferredSize(new Dimension(50, 20));
        jPanel2.add(scrollbackField);

        jLabel12.setText(" scroll lines in the CLI window");
        jPanel2.add(jLabel12);

        appearancePanel.add(jPanel2);

        blockCursorCheckBox.setSelected(true);
        blockCursorCheckBox.setText("Block cursor");
        blockCursorCheckBox.setMargin(new Insets(0, 0, 0, 0));
        blockCursorCheckBox.setOpaque(false);
        appearancePanel.add(blockCursorCheckBox);

        blinkingCursorCheckBox.setSelected(true);
        blinkingCursorCheckBox.setText("Blinking cursor");
        blinkingCursorCheckBox.setMargin(new Insets(0, 0, 0, 0));
        blinkingCursorCheckBox.setOpaque(false);
        appearancePanel.add(blinkingCursorCheckBox);

        sidebarCheckBox.setSelected(true);
        sidebarCheckBox.setText("Show CLI sidebar");
        sidebarCheckBox.setBorder(new javax.swing.border.EmptyBorder(new Insets(0, 0, 0, 0)));
        sidebarCheckBox.setMargin(new Insets(0, 0, 0, 0));
        appearancePanel.add(sidebarCheckBox);

        jPanel49.add(appearancePanel, java.awt.BorderLayout.NORTH);

        jScrollPane3.setViewportView(jPanel49);

        jPanel47.add(jScrollPane3, "Appearance");

        jPanel51.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel51.setLayout(new java.awt.BorderLayout());

        syntaxPanel.setOpaque(false);
        syntaxPanel.setLayout(new java.awt.GridLayout(5, 0, 0, 2));

        jPanel3111.setOpaque(false);
        jPanel3111.setPreferredSize(new Dimension(78, 20));
        jPanel3111.setLayout(new javax.swing.BoxLayout(jPanel3111, javax.swing.BoxLayout.X_AXIS));

        translationsCheckBox.setSelected(true);
        translationsCheckBox.setLabel("Enable syntax translation ");
        translationsCheckBox.setMargin(new Insets(0, 0, 0, 0));
        translationsCheckBox.setOpaque(false);
        jPanel3111.add(translationsCheckBox);

        translationSetupButton.setText("Configure");
        translationSetupButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                translationSetupButtonActionPerformed(evt);
            }
        });

        jPanel3111.add(translationSetupButton);

        syntaxPanel.add(jPanel3111);

        autoConfirmCheckBox.setSelected(true);
        autoConfirmCheckBox.setText("Auto-confirm provisioning after activation");
        autoConfirmCheckBox.setMargin(new Insets(0, 0, 0, 0));
        autoConfirmCheckBox.setOpaque(false);
        syntaxPanel.add(autoConfirmCheckBox);

        rangeCheckBox.setSelected(true);
        rangeCheckBox.setText("Enable range notation");
        rangeCheckBox.setMargin(new Insets(0, 0, 0, 0));
        rangeCheckBox.setOpaque(false);
        rangeCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                rangeCheckBoxActionPerformed(evt);
            }
        });

        syntaxPanel.add(rangeCheckBox);

        rangeBlocksCheckBox.setSelected(true);
        rangeBlocksCheckBox.setText("Enable range block syntax");
        rangeBlocksCheckBox.setMargin(new Insets(0, 0, 0, 0));
        rangeBlocksCheckBox.setOpaque(false);
        syntaxPanel.add(rangeBlocksCheckBox);

        hideTimestampsCheckBox.setText("Hide response timestamps within ranges");
        hideTimestampsCheckBox.setMargin(new Insets(0, 0, 0, 0));
        syntaxPanel.add(hideTimestampsCheckBox);

        jPanel51.add(syntaxPanel, java.awt.BorderLayout.NORTH);

        jScrollPane5.setViewportView(jPanel51);

        jPanel47.add(jScrollPane5, "Syntax");

        jPanel52.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel52.setLayout(new java.awt.BorderLayout());

        watchPanel.setOpaque(false);
        watchPanel.setLayout(new java.awt.GridLayout(5, 0, 0, 2));

        jPanel40.setOpaque(false);
        jPanel40.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText("Watch graph line width: ");
        jPanel40.add(jLabel3);

        watchGraphLineButton.setBackground(Color.white);
        watchGraphLineButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/line3.gif")));
        watchGraphLineButton.setText("2pt");
        watchGraphLineButton.setToolTipText("Line Width");
        watchGraphLineButton.setMargin(new Insets(0, 0, 0, 0));
        watchGraphLineButton.setMaximumSize(new Dimension(25, 20));
        watchGraphLineButton.setMinimumSize(new Dimension(25, 20));
        watchGraphLineButton.setPreferredSize(new Dimension(50, 20));
        watchGraphLineButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                watchGraphLineButtonActionPerformed(evt);
            }
        });

        jPanel40.add(watchGraphLineButton);

        watchPanel.add(jPanel40);

        jPanel63.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel23.setText("Visible graph samples before scrolling: ");
        jPanel63.add(jLabel23);

        // 10..9999 samples, in steps of 10.
        watchSamplesSpinner.setModel(new javax.swing.SpinnerNumberModel(100, 10, 9999, 10));
        jPanel63.add(watchSamplesSpinner);

        watchPanel.add(jPanel63);

        watchColoringCheckBox.setText("Color Watch values with their corresponding graph colors");
        watchColoringCheckBox.setMargin(new Insets(0, 0, 0, 0));
        watchColoringCheckBox.setOpaque(false);
        watchPanel.add(watchColoringCheckBox);

        watchLogCLICheckBox.setText("Show raw Watch results in CLI window");
        watchLogCLICheckBox.setMargin(new Insets(0, 0, 0, 0));
        watchLogCLICheckBox.setOpaque(false);
        watchPanel.add(watchLogCLICheckBox);

        watchChangingCheckBox.setSelected(true);
        watchChangingCheckBox.setText("Record changing values only");
        watchChangingCheckBox.setMargin(new Insets(0, 0, 0, 0));
        watchChangingCheckBox.setOpaque(false);
        watchPanel.add(watchChangingCheckBox);

        jPanel52.add(watchPanel, java.awt.BorderLayout.NORTH);

        jScrollPane6.setViewportView(jPanel52);

        jPanel47.add(jScrollPane6, "WATCH");

        jPanel53.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel53.setLayout(new java.awt.BorderLayout());

        clitablesPanel.setOpaque(false);
        clitablesPanel.setLayout(new java.awt.GridLayout(5, 0, 0, 2));

        clitableCheckbox.setSelected(true);
        clitableCheckbox.setText("Enable CLI Tables");
        clitableCheckbox.setMargin(new Insets(0, 0, 0, 0));
        clitableCheckbox.setOpaque(false);
        clitableCheckbox.setPreferredSize(new Dimension(150, 20));
        clitableCheckbox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                clitableCheckboxActionPerformed(evt);
            }
        });

        clitablesPanel.add(clitableCheckbox);

        tableSummaryCheckbox.setSelected(true);
        tableSummaryCheckbox.setText("Summarize identical sequential components in CLI Tables");
        tableSummaryCheckbox.setMargin(new Insets(0, 0, 0, 0));
        tableSummaryCheckbox.setOpaque(false);
        clitablesPanel.add(tableSummaryCheckbox);

        subcompCheckBox.setSelected(true);
        subcompCheckBox.setText("Generate context hyperlinks in the CLI Table header");
        subcompCheckBox.setMargin(new Insets(0, 0, 0, 0));
        subcompCheckBox.setOpaque(false);
        clitablesPanel.add(subcompCheckBox);

        tl1TablesCheckBox.setText("Enable CLI Tables for TL1 node types");
        tl1TablesCheckBox.setMargin(new Insets(0, 0, 0, 0));
        tl1TablesCheckBox.setOpaque(false);
        clitablesPanel.add(tl1TablesCheckBox);

        jPanel112.setOpaque(false);
        jPanel112.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel14.setText("Remove saved tables after ");
        jPanel112.add(jLabel14);

        // Saved tables are removed after 1..1000 days.
        removeSavedTableSpinner.setModel(new javax.swing.SpinnerNumberModel(5, 1, 1000, 1));
        removeSavedTableSpinner.setPreferredSize(new Dimension(42, 24));
        jPanel112.add(removeSavedTableSpinner);

        jLabel32.setText(" days.");
        jPanel112.add(jLabel32);

        clitablesPanel.add(jPanel112);

        jPanel53.add(clitablesPanel, java.awt.BorderLayout.NORTH);

        jScrollPane7.setViewportView(jPanel53);

        jPanel47.add(jScrollPane7, "CLI Tables");

        jPanel54.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel54.setLayout(new java.awt.BorderLayout());

        alarmsPanel.setOpaque(false);
        alarmsPanel.setLayout(new java.awt.GridLayout(4, 0, 0, 2));

        jPanel44.setOpaque(false);
        jPanel44.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel13.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel13.setText("Store a maximum of ");
        jPanel44.add(jLabel13);

        maxAlarmsField.setText("100");
        maxAlarmsField.setPreferredSize(new Dimension(50, 20));
        jPanel44.add(maxAlarmsField);

        jLabel8.setText(" alarms in the Alarms window");
        jPanel44.add(jLabel8);

        alarmsPanel.add(jPanel44);

        jPanel19.setOpaque(false);
        jPanel19.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel9.setText("Show a warning light for ");
        jPanel19.add(jLabel9);

        alarmLightField.setText("5");
        alarmLightField.setPreferredSize(new Dimension(50, 20));
        jPanel19.add(alarmLightField);

        jLabel10.setText(" seconds after an alarm is received");
        jPanel19.add(jLabel10);

        alarmsPanel.add(jPanel19);

        cliAlarmCheckBox.setText("Show alarms in the CLI window");
        cliAlarmCheckBox.setMargin(new Insets(0, 0, 0, 0));
        cliAlarmCheckBox.setOpaque(false);
        cliAlarmCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cliAlarmCheckBoxActionPerformed(evt);
            }
        });

        alarmsPanel.add(cliAlarmCheckBox);

        cliAlarmColoredCheckBox.setSelected(true);
        cliAlarmColoredCheckBox.setText("Color alarms by severity in the CLI window");
        cliAlarmColoredCheckBox.setBorder(new javax.swing.border.EmptyBorder(new Insets(0, 32, 0, 0)));
        cliAlarmColoredCheckBox.setEnabled(false);
        cliAlarmColoredCheckBox.setMargin(new Insets(0, 0, 0, 0));
        alarmsPanel.add(cliAlarmColoredCheckBox);

        jPanel54.add(alarmsPanel, java.awt.BorderLayout.NORTH);

        jScrollPane8.setViewportView(jPanel54);

        jPanel47.add(jScrollPane8, "Alarms");

        jPanel55.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel55.setLayout(new java.awt.BorderLayout());

        serialPanel.setOpaque(false);
        serialPanel.setLayout(new java.awt.GridLayout(3, 0, 0, 2));

        jPanel7.setOpaque(false);
        jPanel7.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel11.setText("Port to use for local serial connections: ");
        jPanel7.add(jLabel11);

        localComboBox.setFont(new Font("Dialog", 0, 12));
        localComboBox.setMinimumSize(new Dimension(126, 20));
        localComboBox.setPreferredSize(new Dimension(80, 20));
        jPanel7.add(localComboBox);

        serialPanel.add(jPanel7);

        jPanel1.setOpaque(false);
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel15111.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel15111.setLabelFor(modemComboBox);
        jLabel15111.setText("Port to use for modem connections: ");
        jPanel1.add(jLabel15111);

        modemComboBox.setFont(new Font("Dialog", 0, 12));
        modemComboBox.setMinimumSize(new Dimension(126, 20));
        modemComboBox.setPreferredSize(new Dimension(80, 20));
        jPanel1.add(modemComboBox);

        serialPanel.add(jPanel1);

        jPanel13.setOpaque(false);
        jPanel13.setLayout(new java.awt.BorderLayout());

        jLabel21.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel21.setText("Modem initialization: ");
        jPanel13.add(jLabel21, java.awt.BorderLayout.WEST);

        jPanel13.add(modemInitField, java.awt.BorderLayout.CENTER);

        serialPanel.add(jPanel13);

        jPanel55.add(serialPanel, java.awt.BorderLayout.NORTH);

        jScrollPane9.setViewportView(jPanel55);

        jPanel47.add(jScrollPane9, "Serial");

        jPanel9.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel9.setLayout(new java.awt.BorderLayout());

        jPanel12.setLayout(new java.awt.GridLayout(6, 0, 0, 2));

        logTraceCheckbox.setText("Log trace() output to file");
        logTraceCheckbox.setBorder(new javax.swing.border.EmptyBorder(new Insets(0, 0, 0, 0)));
        logTraceCheckbox.setMargin(new Insets(0, 0, 0, 0));
        jPanel12.add(logTraceCheckbox);

        validateSyntaxCheckbox.setSelected(true);
        validateSyntaxCheckbox.setText("Validate CLI*script syntax in the Editor as you type");
        validateSyntaxCheckbox.setBorder(new javax.swing.border.EmptyBorder(new Insets(0, 0, 0, 0)));
        validateSyntaxCheckbox.setMargin(new Insets(0, 0, 0, 0));
        jPanel12.add(validateSyntaxCheckbox);

        colorSyntaxCheckbox.setSelected(true);
        colorSyntaxCheckbox.setText("Use syntax coloring in the Editor");
        colorSyntaxCheckbox.setBorder(new javax.swing.border.EmptyBorder(new Insets(0, 0, 0, 0)));
        colorSyntaxCheckbox.setMargin(new Insets(0, 0, 0, 0));
        jPanel12.add(colorSyntaxCheckbox);

        jPanel33.setLayout(new javax.swing.BoxLayout(jPanel33, javax.swing.BoxLayout.X_AXIS));

        scriptRestrictionsCheckbox.setSelected(true);
        scriptRestrictionsCheckbox.setText("Enable script restrictions  ");
        scriptRestrictionsCheckbox.setBorder(new javax.swing.border.EmptyBorder(new Insets(0, 0, 0, 0)));
        scriptRestrictionsCheckbox.setMargin(new Insets(0, 0, 0, 0));
        jPanel33.add(scriptRestrictionsCheckbox);

        scriptRestrictionsButton.setText("Configure");
        scriptRestrictionsButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                scriptRestrictionsButtonActionPerformed(evt);
            }
        });

        jPanel33.add(scriptRestrictionsButton);

        jPanel12.add(jPanel33);

        jPanel70.setLayout(new java.awt.BorderLayout(2, 0));

        jLabel28.setText("Perl executable: ");
        jPanel70.add(jLabel28, java.awt.BorderLayout.WEST);

        perlExecutableTextField.setText("perl");
        jPanel70.add(perlExecutableTextField, java.awt.BorderLayout.CENTER);

        perlExecutableChooserButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
        perlExecutableChooserButton.setMargin(new Insets(0, 0, 0, 0));
        perlExecutableChooserButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                perlExecutableChooserButtonchooserButtonActionPerformed(evt);
            }
        });

        jPanel70.add(perlExecutableChooserButton, java.awt.BorderLayout.EAST);

        jPanel12.add(jPanel70);

        showExceptionCheckbox.setText("Show Java exceptions when scripts fail");
        jPanel12.add(showExceptionCheckbox);

        jPanel9.add(jPanel12, java.awt.BorderLayout.NORTH);

        jScrollPane10.setViewportView(jPanel9);

        jPanel47.add(jScrollPane10, "Scripts");

        jPanel18.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel18.setLayout(new java.awt.BorderLayout());

        jPanel22.setLayout(new java.awt.GridLayout(5, 0));

        detectNodeNamesCheckBox.setSelected(true);
        detectNodeNamesCheckBox.setText("Detect device names during login (where available)");
        detectNodeNamesCheckBox.setMargin(new Insets(0, 0, 0, 0));
        detectNodeNamesCheckBox.setOpaque(false);
        detectNodeNamesCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                detectNodeNamesCheckBoxActionPerformed(evt);
            }
        });

        jPanel22.add(detectNodeNamesCheckBox);

        updateNodeNamesCheckBox.setText("Update node names in address books with detected names");
        updateNodeNamesCheckBox.setMargin(new Insets(0, 0, 0, 0));
        updateNodeNamesCheckBox.setOpaque(false);
        jPanel22.add(updateNodeNamesCheckBox);

        jalnovelModemPoolCheckBox.setText("Use a synchronized list of Example Corp modem pool proxies from:");
        jalnovelModemPoolCheckBox.setMargin(new Insets(0, 0, 0, 0));
        jalnovelModemPoolCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jalnovelModemPoolCheckBoxActionPerformed(evt);
            }
        });

        jPanel22.add(jalnovelModemPoolCheckBox);

        jalnovelModemPoolSourcePanel.setBorder(new javax.swing.border.EmptyBorder(new Insets(0, 32, 0, 0)));
        jalnovelModemPoolSourcePanel.setLayout(new java.awt.BorderLayout(5, 0));

        jalnovelModemPoolSourceTextField.setPreferredSize(new Dimension(100, 20));
        jalnovelModemPoolSourcePanel.add(jalnovelModemPoolSourceTextField, java.awt.BorderLayout.CENTER);

        downloadModemPoolsButton.setText("Download Now");
        downloadModemPoolsButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                downloadModemPoolsButtonActionPerformed(evt);
            }
        });

        jalnovelModemPoolSourcePanel.add(downloadModemPoolsButton, java.awt.BorderLayout.EAST);

        jPanel22.add(jalnovelModemPoolSourcePanel);

        allowHideUnhidePasswordsCheckBox.setText("Allow passwords to be hidden/unhidden in password books");
        allowHideUnhidePasswordsCheckBox.setBorder(new javax.swing.border.EmptyBorder(new Insets(0, 0, 0, 0)));
        allowHideUnhidePasswordsCheckBox.setMargin(new Insets(0, 0, 0, 0));
        jPanel22.add(allowHideUnhidePasswordsCheckBox);

        jPanel18.add(jPanel22, java.awt.BorderLayout.NORTH);

        jScrollPane11.setViewportView(jPanel18);

        jPanel47.add(jScrollPane11, "Connection");

        jPanel30.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel30.setLayout(new java.awt.BorderLayout());

        jPanel31.setLayout(new java.awt.GridLayout(5, 0, 0, 2));

        jPanel81.setOpaque(false);
        jPanel81.setLayout(new java.awt.BorderLayout(5, 0));

        jLabel202111.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel202111.setText("Log Folder:");
        jPanel81.add(jLabel202111, java.awt.BorderLayout.WEST);

        jPanel81.add(logFolderField, java.awt.BorderLayout.CENTER);

        logChooserButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
        logChooserButton.setMargin(new Insets(0, 0, 0, 0));
        logChooserButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                chooserButtonActionPerformed(evt);
            }
        });

        jPanel81.add(logChooserButton, java.awt.BorderLayout.EAST);

        jPanel31.add(jPanel81);

        jPanel6.setOpaque(false);
        jPanel6.setLayout(new java.awt.BorderLayout(5, 0));

        uploadLogCheckBox.setText("Upload log files to:");
        uploadLogCheckBox.setMargin(new Insets(0, 0, 0, 0));
        uploadLogCheckBox.setOpaque(false);
        jPanel6.add(uploadLogCheckBox, java.awt.BorderLayout.WEST);

        uploadLogComboBox.setPreferredSize(new Dimension(31, 20));
        jPanel6.add(uploadLogComboBox, java.awt.BorderLayout.CENTER);

        uploadLogButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Ftp16.gif")));
        uploadLogButton.setMargin(new Insets(0, 0, 0, 0));
        uploadLogButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                uploadLogButtonActionPerformed(evt);
            }
        });

        jPanel6.add(uploadLogButton, java.awt.BorderLayout.EAST);

        jPanel31.add(jPanel6);

        jPanel111.setOpaque(false);
        jPanel111.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        removeLogsCheckBox.setSelected(true);
        removeLogsCheckBox.setText("Remove log files older than");
        removeLogsCheckBox.setMargin(new Insets(0, 0, 0, 0));
        removeLogsCheckBox.setOpaque(false);
        jPanel111.add(removeLogsCheckBox);

        // Log files are removed after 1..1000 days; the default is 7.
        removeAfterDaysSpinner.setModel(new javax.swing.SpinnerNumberModel(7, 1, 1000, 1));
        removeAfterDaysSpinner.setPreferredSize(new Dimension(50, 24));
        jPanel111.add(removeAfterDaysSpinner);

        jLabel31.setText(" days");
        jPanel111.add(jLabel31);

        jPanel31.add(jPanel111);

        jPanel23.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel17.setText("Log curses screen shots every ");
        jPanel23.add(jLabel17);

        cursesTimerSpinner.setPreferredSize(new Dimension(50, 24));
        jPanel23.add(cursesTimerSpinner);

        jLabel18.setText(" milliseconds");
        jPanel23.add(jLabel18);

        jPanel31.add(jPanel23);

        jPanel61.setLayout(new java.awt.BorderLayout());

        debugLogsCheckBox.setText("Dump all output to debug log files  (restart required)");
        debugLogsCheckBox.setMargin(new Insets(0, 0, 0, 0));
        jPanel61.add(debugLogsCheckBox, java.awt.BorderLayout.WEST);

        jPanel31.add(jPanel61);

        jPanel30.add(jPanel31, java.awt.BorderLayout.NORTH);

        jScrollPane12.setViewportView(jPanel30);

        jPanel47.add(jScrollPane12, "Log");

        jPanel34.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel34.setLayout(new java.awt.BorderLayout());

        jPanel35.setLayout(new javax.swing.BoxLayout(jPanel35, javax.swing.BoxLayout.Y_AXIS));

        jPanel42.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        tftpButtonGroup.add(tftpDisabledRadioButton);
        tftpDisabledRadioButton.setSelected(true);
        tftpDisabledRadioButton.setText("Disable the built-in TFTP server");
        tftpDisabledRadioButton.setMargin(new Insets(0, 0, 0, 0));
        tftpDisabledRadioButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                tftpModeChanged(evt);
            }
        });

        jPanel42.add(tftpDisabledRadioButton);

        jPanel35.add(jPanel42);

        jPanel56.setBorder(new javax.swing.border.EmptyBorder(new Insets(1, 32, 1, 0)));
        jPanel56.setLayout(new java.awt.BorderLayout(5, 0));

        tftpScriptCheckBox.setSelected(true);
        tftpScriptCheckBox.setText("Allow scripts to enable the built-in TFTP server when needed");
        tftpScriptCheckBox.setBorder(new javax.swing.border.EmptyBorder(new Insets(0, 0, 0, 0)));
        tftpScriptCheckBox.setMargin(new Insets(0, 0, 0, 0));
        jPanel56.add(tftpScriptCheckBox, java.awt.BorderLayout.CENTER);

        jPanel35.add(jPanel56);

        jPanel43.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        tftpButtonGroup.add(tftpEnabledRadioButton);
        tftpEnabledRadioButton.setText("Use the built-in CLI*manager TFTP server");
        tftpEnabledRadioButton.setMargin(new Insets(0, 0, 0, 0));
        tftpEnabledRadioButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                tftpModeChanged(evt);
            }
        });

        jPanel43.add(tftpEnabledRadioButton);

        jPanel35.add(jPanel43);

        jPanel39.setBorder(new javax.swing.border.EmptyBorder(new Insets(0, 32, 2, 0)));
        jPanel39.setLayout(new java.awt.BorderLayout(5, 0));

        jLabel19.setText("Storage Directory:");
        jPanel39.add(jLabel19, java.awt.BorderLayout.WEST);

        tftpBuiltinDirectoryTextField.setEnabled(false);
        jPanel39.add(tftpBuiltinDirectoryTextField, java.awt.BorderLayout.CENTER);

        tftpBuiltinDirectoryChooserButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
        tftpBuiltinDirectoryChooserButton.setEnabled(false);
        tftpBuiltinDirectoryChooserButton.setMargin(new Insets(0, 0, 0, 0));
        tftpBuiltinDirectoryChooserButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                chooserButtonActionPerformed(evt);
            }
        });

        jPanel39.add(tftpBuiltinDirectoryChooserButton, java.awt.BorderLayout.EAST);

        jPanel35.add(jPanel39);

        jPanel57.setBorder(new javax.swing.border.EmptyBorder(new Insets(0, 32, 0, 0)));
        jPanel57.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        jLabel22.setText("Status:  ");
        jPanel57.add(jLabel22);

        tftpStatusLabel.setText("Not running");
        jPanel57.add(tftpStatusLabel);

        jLabel24.setText("  ");
        jPanel57.add(jLabel24);

        tftpStartButton.setText("Start");
        tftpStartButton.setEnabled(false);
        tftpStartButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                tftpStartButtonActionPerformed(evt);
            }
        });

        jPanel57.add(tftpStartButton);

        jPanel35.add(jPanel57);

        jPanel46.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        tftpButtonGroup.add(tftpExternalRadioButton);
        tftpExternalRadioButton.setText("Use an external TFTP server on this host");
        tftpExternalRadioButton.setMargin(new Insets(0, 0, 0, 0));
        tftpExternalRadioButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                tftpModeChanged(evt);
            }
        });

        jPanel46.add(tftpExternalRadioButton);

        jPanel35.add(jPanel46);

        jPanel58.setBorder(new javax.swing.border.EmptyBorder(new Insets(0, 32, 0, 0)));
        jPanel58.setLayout(new java.awt.BorderLayout(5, 0));

        jLabel20.setText("Storage Directory:");
        jPanel58.add(jLabel20, java.awt.BorderLayout.WEST);

        tftpExternalDirectoryTextField.setEnabled(false);
        jPanel58.add(tftpExternalDirectoryTextField, java.awt.BorderLayout.CENTER);

        tftpExternalDirectoryChooserButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
        tftpExternalDirectoryChooserButton.setEnabled(false);
        tftpExternalDirectoryChooserButton.setMargin(new Insets(0, 0, 0, 0));
        tftpExternalDirectoryChooserButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                chooserButtonActionPerformed(evt);
            }
        });

        jPanel58.add(tftpExternalDirectoryChooserButton, java.awt.BorderLayout.EAST);

        jPanel35.add(jPanel58);

        jPanel34.add(jPanel35, java.awt.BorderLayout.NORTH);

        jScrollPane13.setViewportView(jPanel34);

        jPanel47.add(jScrollPane13, "TFTP");

        jPanel59.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel59.setLayout(new java.awt.BorderLayout());

        sshPanel.setOpaque(false);
        sshPanel.setLayout(new java.awt.GridLayout(2, 0, 0, 5));

        sshKeyWarningCheckBox.setSelected(true);
        sshKeyWarningCheckBox.setText("Warn about unauthenticated SSH keys from new hosts");
        sshKeyWarningCheckBox.setMargin(new Insets(0, 0, 0, 0));
        sshKeyWarningCheckBox.setOpaque(false);
        sshPanel.add(sshKeyWarningCheckBox);

        x11ForwardingCheckBox.setText("Enable X11 forwarding, where available");
        x11ForwardingCheckBox.setMargin(new Insets(0, 0, 0, 0));
        x11ForwardingCheckBox.setOpaque(false);
        sshPanel.add(x11ForwardingCheckBox);

        jPanel59.add(sshPanel, java.awt.BorderLayout.NORTH);

        jScrollPane14.setViewportView(jPanel59);

        jPanel47.add(jScrollPane14, "SSH");

        jPanel62.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel62.setLayout(new java.awt.BorderLayout());

        behaviorPanel1.setOpaque(false);
        behaviorPanel1.setLayout(new java.awt.GridLayout(2, 0, 0, 2));

        jPanel64.setLayout(new java.awt.BorderLayout(5, 0));

        upgradeLabel1.setText("Upgrade Server Location:");
        jPanel64.add(upgradeLabel1, java.awt.BorderLayout.WEST);

        jPanel64.add(upgradeTextField, java.awt.BorderLayout.CENTER);

        behaviorPanel1.add(jPanel64);

        upgradeCheckBox.setSelected(true);
        upgradeCheckBox.setText("Check for upgrades during startup");
        upgradeCheckBox.setMargin(new Insets(0, 0, 0, 0));
        upgradeCheckBox.setOpaque(false);
        behaviorPanel1.add(upgradeCheckBox);

        jPanel62.add(behaviorPanel1, java.awt.BorderLayout.NORTH);

        jScrollPane15.setViewportView(jPanel62);

        jPanel47.add(jScrollPane15, "Upgrade");

        jPanel67.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel67.setLayout(new java.awt.BorderLayout());

        jPanel68.setLayout(new java.awt.GridLayout(2, 2, 0, 2));

        jPanel69.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        jLabel26.setText("Install New Plugin:");
        jPanel69.add(jLabel26);

        choosePluginFileButton.setText("Choose File...");
        choosePluginFileButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                choosePluginFileButtonActionPerformed(evt);
            }
        });

        jPanel69.add(choosePluginFileButton);

        jLabel27.setText("(requires application restart)");
        jPanel69.add(jLabel27);

        jPanel68.add(jPanel69);

        pluginMessageLabel.setForeground(Color.red);
        pluginMessageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel68.add(pluginMessageLabel);

        jPanel67.add(jPanel68, java.awt.BorderLayout.NORTH);

        jScrollPane16.setViewportView(jPanel67);

        jPanel47.add(jScrollPane16, "Plugins");

        licenseServerScrollPane.setName("");

        jPanel71.setBorder(new javax.swing.border.EmptyBorder(new Insets(10, 10, 10, 10)));
        jPanel71.setLayout(new java.awt.BorderLayout());

        licenseServerPanel.setOpaque(false);
        licenseServerPanel.setPreferredSize(new Dimension(187, 44));
        licenseServerPanel.setLayout(new java.awt.GridLayout(2, 0));

        // Lets the row grow to any width while keeping it 20 pixels high.
        licenseServerTextFieldPanel.setMaximumSize(new Dimension(2147483647, 20));
        licenseServerTextFieldPanel.setLayout(new java.awt.BorderLayout(5, 0));

        licenseServerLabel.setText("License Server Location:");
        licenseServerTextFieldPanel.add(licenseServerLabel, java.awt.BorderLayout.WEST);

        licenseServerTextFieldPanel.add(licenseServerTextField, java.awt.BorderLayout.CENTER);

        licenseServerPanel.add(licenseServerTextFieldPanel);

        licenceServerRestoreDefaultButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        licenseServerRestoreDefaultButton.setText("Restore Default");
        licenseServerRestoreDefaultButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                licenseServerRestoreDefaultButtonActionPerformed(evt);
            }
        });

        licenceServerRestoreDefaultButtonPanel.add(licenseServerRestoreDefaultButton);

        licenseServerPanel.add(licenceServerRestoreDefaultButtonPanel);

        jPanel71.add(licenseServerPanel, java.awt.BorderLayout.NORTH);

        licenseServerScrollPane.setViewportView(jPanel71);

        jPanel47.add(licenseServerScrollPane, "License Server");

        jPanel14.add(jPanel47, java.awt.BorderLayout.CENTER);

        jSplitPane1.setRightComponent(jPanel14);

        jPanel3.add(jSplitPane1, java.awt.BorderLayout.CENTER);

        jPanel4.setLayout(new java.awt.BorderLayout());

        jPanel11.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 5));

        saveButton.setText("OK");
        saveButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                saveButtonActionPerformed(evt);
            }
        });

        jPanel11.add(saveButton);

        jSeparator3.setPreferredSize(new Dimension(5, 0));
        jPanel11.add(jSeparator3);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButton4ActionPerformed(evt);
            }
        });

        jPanel11.add(cancelButton);

        jPanel4.add(jPanel11, java.awt.BorderLayout.EAST);

        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 5));

        backupButton.setMnemonic('b');
        backupButton.setText("Backup");
        backupButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                backupButtonActionPerformed(evt);
            }
        });

        jPanel5.add(backupButton);

        jSeparator31.setPreferredSize(new Dimension(5, 0));
        jPanel5.add(jSeparator31);

        restoreButton.setMnemonic('r');
        restoreButton.setText("Restore");
        restoreButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                restoreButtonActionPerformed(evt);
            }
        });

        jPanel5.add(restoreButton);

        jSeparator1.setPreferredSize(new Dimension(5, 0));
        jPanel5.add(jSeparator1);

        downloadButton.setText("Download");
        downloadButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                downloadButtonActionPerformed(evt);
            }
        });

        jPanel5.add(downloadButton);

        jPanel4.add(jPanel5, java.awt.BorderLayout.WEST);

        jPanel3.add(jPanel4, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel3, java.awt.BorderLayout.CENTER);

    }

    private void jalnovelModemPoolCheckBoxActionPerformed(ActionEvent evt){
        jalnovelModemPoolSourceTextField.setEnabled(jalnovelModemPoolCheckBox.isSelected());
        downloadModemPoolsButton.setEnabled(jalnovelModemPoolCheckBox.isSelected());
    }
    
    /**
     * Ensures that the synch item exists, then synchronizes it at once and records in the
     * preferences that it was added.
     */
    private void downloadModemPoolsButtonActionPerformed(ActionEvent evt) {
        addJalnovelModemPoolSynchItem();
        FileSyncher fs = MainOptions.getFileSyncher();
        SynchItem jalnovelModemPoolSynch = fs.getSynchItem(MainOptions.getDefaultJalnovelModemPoolSynchName());
        if (jalnovelModemPoolSynch != null){
            fs.synchItem(jalnovelModemPoolSynch, false);
            MainOptions.prefsNode.putBoolean("nortelfilesynchadded", true);
        }
    }
    
    private void showRecentConnectionsCheckBoxActionPerformed(ActionEvent evt){
        recentConnectionSpinner.setEnabled(showRecentConnectionsCheckBox.isSelected());
    }
    
    private void cliAlarmCheckBoxActionPerformed(ActionEvent evt){
        cliAlarmColoredCheckBox.setEnabled(cliAlarmCheckBox.isSelected());
    }

    /**
     * If no TFTP server object exists after the settings are applied, reading its status throws.
     * The exception is swallowed, and the label keeps its old text.
     */
    private void tftpStartButtonActionPerformed(ActionEvent evt){
        try {
            applyTftpSettings(MainOptions.prefsNode);
            tftpStatusLabel.setText(options.tftpServer.getStatusMessage());
        }
        catch (NullPointerException e){}
    }
    
    /**
     * Script-enabled TFTP applies only while the server is disabled. Each directory field and its
     * chooser are active only for its own mode. Start is enabled only for the built-in server.
     */
    private void tftpModeChanged(ActionEvent evt){
        tftpScriptCheckBox.setEnabled(tftpDisabledRadioButton.isSelected());
        tftpBuiltinDirectoryTextField.setEnabled(tftpEnabledRadioButton.isSelected());
        tftpBuiltinDirectoryChooserButton.setEnabled(tftpEnabledRadioButton.isSelected());
        tftpStartButton.setEnabled(tftpEnabledRadioButton.isSelected());
        tftpExternalDirectoryTextField.setEnabled(tftpExternalRadioButton.isSelected());
        tftpExternalDirectoryChooserButton.setEnabled(tftpExternalRadioButton.isSelected());
    }
    
    private void scriptRestrictionsButtonActionPerformed(ActionEvent evt){
        AddRemoveListDialog dialog = new AddRemoveListDialog(this, true);
        dialog.setRestrictedCommands(options.restrictedCommands.toArray());
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.getOkPressed()){
            Object [] newCommands = dialog.getRestrictedCommands();
            options.restrictedCommands.clear();
            for (int i = 0; i < newCommands.length; i++){
                options.restrictedCommands.addElement((String) newCommands[i]);
            }
        }
    }
    
    /**
     * The card keys in jPanel47 are the same strings as the tree node labels. A new category needs
     * a card added under exactly its label, or selecting it shows nothing new. With
     * SINGLE_TREE_SELECTION there is at most one path; it is null while nothing is selected.
     */
    private void jTree1ValueChanged(TreeSelectionEvent evt){
        TreePath path =  jTree1.getSelectionPath();
        if (path != null){
            ((java.awt.CardLayout)jPanel47.getLayout()).show(jPanel47,path.getLastPathComponent().toString());
            
            // also change the heading
            categoryLabel.setText(path.getLastPathComponent().toString());
        }
    }
    
    private void detectNodeNamesCheckBoxActionPerformed(ActionEvent evt){
        updateNodeNamesCheckBox.setEnabled(detectNodeNamesCheckBox.isSelected());
    }
    
    private void rangeCheckBoxActionPerformed(ActionEvent evt){
        rangeBlocksCheckBox.setEnabled(rangeCheckBox.isSelected());
    }
    
    private void protectedWarningLabelMouseClicked(MouseEvent evt){
        javax.swing.JOptionPane.showMessageDialog(this,"When this option is selected, CLI*manager will shutdown more cautiously\n" +
                "than normal.  This may be necessary to avoid crashes on some systems\n" +
                "(especially those with very low memory).  If you are not experiencing\n" +
                "crashes when exiting CLI*manager, it is recommended that you leave\n" +
                "this option deselected.", "Protected Shutdown", JOptionPane.INFORMATION_MESSAGE);
    }
    
    private void playSoundButtonActionPerformed(ActionEvent evt) {
        Utils.playSound(new File(failSoundTextField.getText()));
    }
    
    /**
     * The profile dialog may add, delete or rename profiles, so the combo list is rebuilt
     * afterwards, and the profile edited there is reselected.
     */
    private void uploadLogButtonActionPerformed(ActionEvent evt) {
        FTPProfileDialog d = new FTPProfileDialog(mainFrame, true, mainFrame.frameManager);
        
        d.selectProfile((FileServerProfile)uploadLogComboBox.getSelectedItem());
        d.show();

        // the profile list may have changed
        getProfiles();

        // select the profile whose settings were changed, if any
        if (d.getSelectedProfile() != null)
            uploadLogComboBox.setSelectedItem(d.getSelectedProfile());
    }
    
    private void restoreButtonActionPerformed(ActionEvent evt) {
        
        
        JFileChooser chooser = new JFileChooser();

        //only accept .xml and .zip files, and directories
        javax.swing.filechooser.FileFilter filter = new
        javax.swing.filechooser.FileFilter() {
            public boolean accept(File f) {
                String fileName = f.getName().toLowerCase();

                return (f.isDirectory() ||
                        fileName.endsWith(".xml") ||
                        fileName.endsWith(".zip"));
            }
            public String getDescription() {
                return "Backup Files (*.xml, *.zip)";
            }
        };

        chooser.setFileFilter(filter);

        chooser.setDialogTitle("Restore CLI*manager Preferences");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = chooser.showDialog(this, "Restore");
        
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getAbsolutePath();
            File file = new File(filename);
            //check if user is SURE they want to overwrite pref tree
            int answer =  JOptionPane.showConfirmDialog(this,
                    "WARNING: Your existing CLI*manager preferences will be\n" +
                    "overwritten with the contents of this file.  Also CLI*manager,\n" +
                    "will need to be restarted to load the new preferences.\n\n" +
                    "Do you want to continue with this load?",
                    "Load CLI*manager Preferences",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            // Only an explicit No stops the restore here. The restore itself is left to
            // BackupSetupDialog.
            if (answer == JOptionPane.NO_OPTION) {
                return;
            }
                
            BackupSetupDialog bsd = new BackupSetupDialog(this, mainFrame);
            bsd.setupRestore(file);
            
        }
        
    }
    
    private void backupButtonActionPerformed(ActionEvent evt) {
        // The warning appears only when the preferences use the static password, that is,
        // single-user mode.
        if (MainOptions.prefsPassword == AddressBook.staticpassword) {
            int answer =  JOptionPane.showConfirmDialog(this,
                    "WARNING: Your preferences are not protected by a password.\n" +
                    "This means that anyone who obtains the saved preferences file\n" +
                    "will have access to all of your settings, cached passwords, etc.\n" +
                    "You should keep the saved file secure, or else change your\n" +
                    "startup mode to \"Password Protected\".\n\n"+
                    "Do you want to continue with this save?",
                    "Security Warning",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            
            if (answer == JOptionPane.NO_OPTION) {
                return;
            }
            
        }
        BackupSetupDialog bsd = new BackupSetupDialog(this, mainFrame);
        bsd.setupBackup();
        
    }
    
    private void startupmodeButtonActionPerformed(ActionEvent evt) {
        SecurityModelDialog smd = new SecurityModelDialog(mainFrame,true);
        smd.show();
        int newmode = smd.getMode();
        // startupmodeChanged is set only when the chosen mode differs from the current one. The
        // change is acted on when OK is pressed.
        if (newmode != startupmode) {
            startupmodeChanged = true;
        }
        startupmode = newmode;
        showStartupMode(newmode);
        
    }
    
    private void cursorColorButtonActionPerformed(ActionEvent evt) {
        Color c = CustomColorChooser.showDialog(mainFrame, "Cursor Color", 
                foregroundColorButton.getBackground());
        if (c != null) cursorColorButton.setBackground(c);
        
        
    }
    
    /**
     * Lets user choose which font to use for the text area.
     */
    private void fontChooserButtonActionPerformed(ActionEvent evt) {
        
        FontChooserDialog fcd = new FontChooserDialog(this,new Font(fontTextField.getText(),Font.PLAIN,
                new Integer(fontSizeComboBox.getSelectedItem().toString()).intValue()));

        fcd.show();
        
        // On cancel the font fields are left as they were. The chosen size is mapped back through
        // fontSizeMap as in the constructor.
        if (!fcd.isCancelled()) {
            //then update the font fields
            
            Font newfont = fcd.getSelectedFont();
            fontTextField.setText(newfont.getFontName());
            try {
                fontSizeComboBox.setSelectedIndex(
                        fontSizeMap[newfont.getSize()]);
            }
            catch (IllegalArgumentException exc){
                fontSizeComboBox.setSelectedIndex(0);  //default to 8
            }
            
        }
        
        fcd.dispose();
        
    }
    
    private void clitableCheckboxActionPerformed(ActionEvent evt) {
        updateTableButtons();
    }
    
    /**
     * Releases the toggle button whenever the menu closes, whether an item was picked or not.
     */
    private void watchGraphLineMenuPopupMenuWillBecomeInvisible(PopupMenuEvent evt){
        watchGraphLineButton.setSelected(false);
    }
    
    private int lineWidth;
    /**
     * Also called from the constructor with a synthetic event, so it must not depend on the event
     * source.
     */
    private void watchGraphLineMenuActionPerformed(ActionEvent evt){
        // Only the first character of the command is parsed. For example, "2pt" gives 2 and
        // "line2.gif" is loaded, so widths are single digits.
        lineWidth = Integer.parseInt(evt.getActionCommand().substring(0,1));
        watchGraphLineButton.setIcon(
                new ImageIcon(getClass().getResource("/garrovo/images/line" + lineWidth + ".gif")));
        watchGraphLineButton.setText(evt.getActionCommand());
    }
    
    /**
     * Opens the width menu just below the toggle button, in jPanel40 coordinates.
     */
    private void watchGraphLineButtonActionPerformed(ActionEvent evt){
        Rectangle buttonbounds = watchGraphLineButton.getBounds();
        watchGraphLineMenu.show(jPanel40, (int)buttonbounds.getX(),(int)(buttonbounds.getY()+buttonbounds.getHeight()));
    }
    
    private void foregroundColorButtonActionPerformed(ActionEvent evt) {
        Color c = CustomColorChooser.showDialog(mainFrame, "Foreground Color", 
                foregroundColorButton.getBackground());
        if (c != null) foregroundColorButton.setBackground(c);
        
    }
    
    private void backgroundColorButtonActionPerformed(ActionEvent evt) {
        Color c = CustomColorChooser.showDialog(mainFrame, "Background Color", 
                backgroundColorButton.getBackground());
        if (c != null) backgroundColorButton.setBackground(c);
        
    }
    
    private void hyperlinkColorButtonActionPerformed(ActionEvent evt) {
        Color c = CustomColorChooser.showDialog(mainFrame, "Hyperlink Color", 
                hyperlinkColorButton.getBackground());
        if (c != null) hyperlinkColorButton.setBackground(c);
        
    }
    
    /**
     * One handler serves five chooser buttons, told apart by the event source. Any other source
     * returns without showing a dialog. Each branch sets the target field. The starting selection
     * is taken from that field's text.
     */
    private void chooserButtonActionPerformed(ActionEvent evt) {
        
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(false);
        JTextField field = null;

        // Folders only by default. The failure sound branch switches to files and adds a sound
        // filter.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setApproveButtonText("Choose Folder");
        if (evt.getSource() == logChooserButton){
            chooser.setDialogTitle("Set Log Folder");
            field = logFolderField;
            chooser.setCurrentDirectory(new File(logFolderField.getText()));
        }
        else if (evt.getSource() == chooserButton) {
            chooser.setDialogTitle("Set Address Book Folder");
            field = bookFolderField;
        }
        else if (evt.getSource() == failSoundChooserButton) {
            chooser.setDialogTitle("Set Failure Sound File");
            field = failSoundTextField;
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setApproveButtonText("Choose File");
            chooser.setAcceptAllFileFilterUsed(true);
            chooser.addChoosableFileFilter(new FileFilter() {
                public boolean accept(File f){
                    if (f.isDirectory())
                        return true;
                    String fileName = f.getName().toLowerCase();
                    return fileName.endsWith(".wav") || fileName.endsWith(".au") || fileName.endsWith(".aiff");
                }
                public String getDescription(){
                    return "Sound Files (*.wav, *.aiff, *.au)";
                }
            });
        }
        else if (evt.getSource() == tftpBuiltinDirectoryChooserButton) {
            chooser.setDialogTitle("Set Built-in TFTP Server Storage Folder");
            field = tftpBuiltinDirectoryTextField;
            chooser.setAcceptAllFileFilterUsed(true);  //offer the all-files filter
        }
        else if (evt.getSource() == tftpExternalDirectoryChooserButton) {
            chooser.setDialogTitle("Set External TFTP Server Storage Folder");
            field = tftpExternalDirectoryTextField;
            chooser.setAcceptAllFileFilterUsed(true);  //offer the all-files filter
        }
        else
            return;
        
        chooser.setSelectedFile(new File(field.getText()));
        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            field.setText(chooser.getSelectedFile().getAbsolutePath());
        }
        
        
    }
    
    /**
     * After the translator dialog closes, the checkbox is reset from options.translator.enabled.
     * Whatever the dialog left there replaces the earlier tick.
     */
    private void translationSetupButtonActionPerformed(ActionEvent evt) {
        //open translation setup dialog
        
        TranslateDialog td = new TranslateDialog(mainFrame,true,options.translator);
        td.setTranslationsEnabled(translationsCheckBox.isSelected());
        td.setLocationRelativeTo(this);
        td.show();
        translationsCheckBox.setSelected(options.translator.enabled);
        
    }
    
    private void remoteFileFieldCaretUpdate(CaretEvent evt) {
        
    }
    
    private void refreshNowButtonActionPerformed(ActionEvent evt) {
        
        options.saveConfiguration();
        
    }
    
    /**
     * Applies every field to the preferences and the live options, then closes the dialog. An
     * early return leaves the dialog open. Any settings already written before that return stay
     * written. After a restore it only closes the dialog: the restored settings wait for the next
     * start, as Exit leaves them.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        
        if (options.settingsRestored) {
            setVisible(false);
            dispose();
            return;
        }
        Preferences prefs = MainOptions.prefsNode;
        String bookFolder = bookFolderField.getText();
        if (bookFolder.length() > 0){
            File bookFile = new File(bookFolder);
            if (!bookFile.exists()){
                // For a missing address book folder: Yes tries to create it, and a failed mkdir is
                // treated as Cancel. No continues saving but does not store the folder, because it
                // still doesn't exist. Cancel aborts the whole save.
                int answer = JOptionPane.showConfirmDialog(this,"The specified book folder does not exist.  You want to create it?",
                        "Create Folder", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (answer == JOptionPane.YES_OPTION && !bookFile.mkdir()){
                    JOptionPane.showMessageDialog(this,"Unable to create directory:\n" + bookFolder,
                            "Failed to Create Folder", JOptionPane.ERROR_MESSAGE);
                    answer = JOptionPane.CANCEL_OPTION;
                }
                if (answer == JOptionPane.CANCEL_OPTION)
                    return;
                
            }
            if (bookFile.exists()){
                prefs.put("defaultbookfolder", bookFolderField.getText());
            }
        
        }
        try {
            int newscrollbackLines = Integer.parseInt(scrollbackField.getText());
            
            // Scrollback is clamped to 25..5000 lines. For example, 10 becomes 25 and 9000 becomes
            // 5000.
            if (newscrollbackLines < 25) {
                newscrollbackLines = 25;
            }
            
            if (newscrollbackLines > 5000) {
                newscrollbackLines = 5000;
            }
            
            options.scrollbackLines = newscrollbackLines;
            
            prefs.putBoolean("logtraceoutput",logTraceCheckbox.isSelected());
            Preferences editorprefs = prefs.node("texteditor");
            editorprefs.putBoolean("validatescriptsyntax", validateSyntaxCheckbox.isSelected());
            editorprefs.putBoolean("colorscriptsyntax", colorSyntaxCheckbox.isSelected());
            prefs.put("perlexecutable", perlExecutableTextField.getText());
            mainFrame.setScrollbackLines(options.scrollbackLines);
            
            int newmaxalarms = Integer.parseInt(maxAlarmsField.getText());
            // Out-of-range values are ignored silently and the previous value is kept. Max alarms
            // must be 6..9999, and history size and alarm light duration must each be 1..9999.
            if (newmaxalarms > 5 && newmaxalarms < 10000) {
                
                options.maxAlarms = newmaxalarms;
            }
            
            int newHistorySize = Integer.parseInt(historySizeField.getText());
            if (newHistorySize > 0 && newHistorySize < 10000)
                options.historySize = newHistorySize;
            
            MainOptions.historyPopupEnabled = historyPopupCheckBox.isSelected();
            // Saves the history popup setting and updates the static field in the same statement.
            prefs.putBoolean("historypopupenabled", MainOptions.historyPopupEnabled = historyPopupCheckBox.isSelected());
            prefs.putBoolean("comphistory",options.compHistoryEnabled = compHistoryCheckbox.isSelected());
            
            int newAlarmLightDuration = Integer.parseInt(alarmLightField.getText());
            if (newAlarmLightDuration > 0 && newAlarmLightDuration < 10000)
                options.alarmLightDuration = newAlarmLightDuration;
            
            options.translator.setEnabled(translationsCheckBox.isSelected());
            
            // The size comes from the combo item text, so it is always one of the listed sizes.
            int fontSize = new Integer(fontSizeComboBox.getSelectedItem().toString());
            String fontname = fontTextField.getText();
            controller.cli.setFont(fontname,fontSize);
            
            prefs.put("clifontname",fontname);
            prefs.putInt("clifontsize",fontSize);
            try {
                // The beeper has its own catch, so bad text here keeps the old value without
                // aborting the rest of the save. Negative values are stored as 0.
                options.beeperSeconds = Integer.parseInt(beeperField.getText());
                if (options.beeperSeconds < 0) options.beeperSeconds = 0;
                prefs.putInt("beeperseconds",options.beeperSeconds);
            }
            catch (NumberFormatException e) {}
            
            prefs.putBoolean("comphistory",options.compHistoryEnabled = compHistoryCheckbox.isSelected());
            prefs.putBoolean("contexthyperlinks",hyperlinkCheckbox.isSelected());
            prefs.putBoolean("subcomphyperlinks",subcompCheckBox.isSelected());
            prefs.putBoolean("tl1tables",tl1TablesCheckBox.isSelected());
            
            prefs.putInt("cursesQuietPeriod",((Integer)cursesTimerSpinner.getValue()).intValue());
            prefs.putInt("removesavedtabledays",((Integer)removeSavedTableSpinner.getValue()).intValue());
            
            prefs.putBoolean("upgradecheck",upgradeCheckBox.isSelected());
            // Inverted, matching the checkbox at 122.
            prefs.putBoolean("forcedshutdown",!protectedShutdownCheckBox.isSelected());
            prefs.putBoolean("clialarms", options.cliAlarmsEnabled = cliAlarmCheckBox.isSelected());
            prefs.putBoolean("clialarmcoloring", options.cliAlarmColoringEnabled = cliAlarmColoredCheckBox.isSelected());
            
            prefs.putInt("hyperlinkcolor",hyperlinkColorButton.getBackground().getRGB());
            prefs.putInt("backgroundcolor",backgroundColorButton.getBackground().getRGB());
            prefs.putInt("foregroundcolor",foregroundColorButton.getBackground().getRGB());
            prefs.putInt("cursorcolor",cursorColorButton.getBackground().getRGB());
            
            prefs.putBoolean("rangenotation",rangeCheckBox.isSelected());
            options.rangesEnabled = rangeCheckBox.isSelected();
            prefs.putBoolean("rangeblocks",rangeBlocksCheckBox.isSelected());
            options.rangeBlocksEnabled = rangeBlocksCheckBox.isSelected();
            
            prefs.putBoolean("sshconfirminitialkeys", sshKeyWarningCheckBox.isSelected());
            prefs.putBoolean("sshx11forwarding", x11ForwardingCheckBox.isSelected());
            prefs.putBoolean("keyBoardShortcutsForPlainTelnet", keyBoardShortcutsForPlainTelnetCheckBox.isSelected());
            
            prefs.putBoolean("playfailuresound", failSoundCheckBox.isSelected());
            prefs.put("failuresoundfile", failSoundTextField.getText());
            
            prefs.putBoolean("detectnodenames", detectNodeNamesCheckBox.isSelected());
            options.detectNodeNames = detectNodeNamesCheckBox.isSelected();
            prefs.putBoolean("updatenodenames", updateNodeNamesCheckBox.isSelected());
            options.updateNodeNames = updateNodeNamesCheckBox.isSelected();
            controller.nodeManager.setUpdateNodeNames(updateNodeNamesCheckBox.isSelected());
            
            prefs.putInt("graphlinewidth", lineWidth);
            // Thrown when no watch graph panel exists yet; the width is still saved in the
            // preferences.
            try {
                mainFrame.controller.watchGraphPanel.setLineWidth(lineWidth);
            }
            catch (NullPointerException e){
                //the watch graph panel may not exist
            }
            
            prefs.putBoolean("graphvaluecoloring", watchColoringCheckBox.isSelected());
            mainFrame.controller.setWatchValueColoringEnabled(watchColoringCheckBox.isSelected());
            
            prefs.putInt("watchgraphsamples", ((Integer)watchSamplesSpinner.getValue()).intValue());
            
            prefs.putBoolean("watchlogtocli", watchLogCLICheckBox.isSelected());
            
            prefs.putBoolean("watchchanging", watchChangingCheckBox.isSelected());
            
            mainFrame.options.logWatchToCLI = watchLogCLICheckBox.isSelected();
            
            prefs.putBoolean("autoconfirm", autoConfirmCheckBox.isSelected());
            mainFrame.options.autoconfirmProvisioning = autoConfirmCheckBox.isSelected();
            
            prefs.putBoolean("autocopytext", autocopyCheckBox.isSelected());
            mainFrame.options.autoCopyText = autocopyCheckBox.isSelected();
            
            prefs.putBoolean("blockcursor", blockCursorCheckBox.isSelected());
            
            prefs.putBoolean("blinkingcursor", blinkingCursorCheckBox.isSelected());
            
            prefs.putBoolean("clisidebar", sidebarCheckBox.isSelected());
            prefs.putBoolean("scrolltobottom", options.scrollToBottom = scrollToBottomCheckBox.isSelected());
            
            
            prefs.put("logfiledirectory",logFolderField.getText());
            MainOptions.logManager.logDirectoryChanged();
            
            prefs.putBoolean("uploadlogs", uploadLogCheckBox.isSelected());
            MainOptions.uploadLogs = uploadLogCheckBox.isSelected();
            
            // Saves an empty profile name when nothing is selected, because toString on a null
            // selection throws.
            try{
                // Stores the profile's toString text; getProfiles matches profile.name against it
                // when reselecting.
                prefs.put("uploadlogprofile", uploadLogComboBox.getSelectedItem().toString());
            }
            catch(Exception e){
                prefs.put("uploadlogprofile", "");
            }
            
            MainOptions.debugLogs = debugLogsCheckBox.isSelected();
            prefs.putBoolean("debuglogs", debugLogsCheckBox.isSelected());
            
            prefs.putBoolean("logfileremove", removeLogsCheckBox.isSelected());
            prefs.putInt("logfileremovedays", ((Integer)removeAfterDaysSpinner.getValue()).intValue());
            
            prefs.putBoolean("showwelcome", startupWelcomeCheckBox.isSelected());
            prefs.putBoolean("showwelcomefortabs", newtabWelcomeCheckBox.isSelected());
            
            prefs.putBoolean("showrecentconnections", showRecentConnectionsCheckBox.isSelected());
            
            // Stored in the package's user node rather than in prefsNode, as the constructor reads
            // it at 289.
            Preferences.userNodeForPackage(getClass()).putBoolean("launchintonewtabs", launchNewTabsRadioButton.isSelected());
            
            prefs.putInt("numrecentconnections", ((Integer)recentConnectionSpinner.getValue()).intValue());
         
            prefs.putBoolean("hidetimestamps", hideTimestampsCheckBox.isSelected());
            options.hideTimestamps = hideTimestampsCheckBox.isSelected();
            
            applyTftpSettings(prefs);
            
            prefs.put("new_upgradeserverloc", upgradeTextField.getText());
            
            Preferences sysPrefs = MainOptions.getSystemPreferences();
            // The licence server location goes to the system preferences, not the user node.
            sysPrefs.put("licenseserverloc", licenseServerTextField.getText());
            
            // An empty string is stored when no port is detected or selected.
            if (modemComboBox.getSelectedItem() != null)
                prefs.put("modemport", modemComboBox.getSelectedItem().toString());
            else
                prefs.put("modemport", "");
            
            if (localComboBox.getSelectedItem() != null)
                prefs.put("localport", localComboBox.getSelectedItem().toString());
            else
                prefs.put("localport", "");
            
            prefs.put("modeminit", modemInitField.getText());
            
            // The modem pool synch is managed only for internal licences. Unticking it removes an
            // existing synch item. Ticking it downloads only when the item was newly created.
            if (License.isInternal()){

                if (jalnovelModemPoolCheckBox.isSelected()){
                    if (addJalnovelModemPoolSynchItem()){
                        FileSyncher fs = MainOptions.getFileSyncher();
                        SynchItem jalnovelModemPoolSynch = fs.getSynchItem(MainOptions.getDefaultJalnovelModemPoolSynchName());
                        if (jalnovelModemPoolSynch != null){
                            fs.synchItem(jalnovelModemPoolSynch, false);
                            MainOptions.prefsNode.putBoolean("nortelfilesynchadded", true);
                        }
                    }
                }
                else {
                    SynchItem jalnovelModemPoolSynch = MainOptions.getFileSyncher().getSynchItem(MainOptions.getDefaultJalnovelModemPoolSynchName());
                    if (jalnovelModemPoolSynch != null){
                        MainOptions.getFileSyncher().remove(jalnovelModemPoolSynch);
                    }
                }
            }

            // Applies a changed startup mode only at save time. Declining the single-user
            // confirmation or cancelling the password prompt returns and leaves the dialog open.
            // Settings written above remain saved.
            if (startupmodeChanged) {
                
                switch (startupmode) {
                    case MODE_SINGLE:
                        if (JOptionPane.showConfirmDialog(this,
                                "Changing to single-user mode will clear your CLI*manager sign-in password\nand make your settings available to all users.",
                                "Changing to Single-User Mode",
                                JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.WARNING_MESSAGE)
                                == JOptionPane.OK_OPTION) {
                            
                            // change to the default user
                            prefs.put("defaultuser", MainOptions.prefsUser);
                            
                            // change the key used to encrypt stored passwords
                            mainFrame.options.changeStoredPasswordEncryptionKey(AddressBook.staticpassword);
                            
                        }
                        else {
                            return;
                        }
                        break;
                    case MODE_MULTIPLE:
                        PasswordPromptDialog d = new PasswordPromptDialog(mainFrame,true);
                        d.setTitle("Multi-User CLI*manager Password");
                        d.setMessage("Choose a new CLI*manager sign-in password for the \"" + MainOptions.prefsUser + "\" user.");
                        d.setRetypePasswordVisible(true);
                        d.setNoPasswordAllowed(false);
                        d.show();
                        if (!d.wasCanceled()) {
                            // change the key used to encrypt stored passwords
                            mainFrame.options.changeStoredPasswordEncryptionKey(d.getPassword());
                        }
                        else {
                            return;
                        }
                        break;
                }
                
            }
            
        }
        catch (NumberFormatException exc) {
            // an invalid number skips the remaining settings in this block
        }
        
        options.upgradeCheck = upgradeCheckBox.isSelected();
        options.forcedShutdown = !protectedShutdownCheckBox.isSelected();
        
        options.morePromptsEnabled = moreCheckbox.isSelected();
        options.clitablesEnabled = clitableCheckbox.isSelected();
        options.tableSummariesEnabled = tableSummaryCheckbox.isSelected();
        options.contextHyperlinks = hyperlinkCheckbox.isSelected();
        options.subcompHyperlinks = subcompCheckBox.isSelected();
        options.tl1TablesEnabled = tl1TablesCheckBox.isSelected();
        
        options.hyperlinkColor = hyperlinkColorButton.getBackground();
        mainFrame.setHyperlinkColor(options.hyperlinkColor);
        options.backgroundColor = backgroundColorButton.getBackground();
        mainFrame.setCLIBackgroundColor(options.backgroundColor);
        options.foregroundColor = foregroundColorButton.getBackground();
        mainFrame.setCLIForegroundColor(options.foregroundColor);
        mainFrame.setCLICursorColor(cursorColorButton.getBackground());
        mainFrame.setBlockCursor(blockCursorCheckBox.isSelected());
        mainFrame.setBlinkingCursor(blinkingCursorCheckBox.isSelected());
        mainFrame.controllerManager.setRowHeadersVisible(sidebarCheckBox.isSelected());
        
        options.keyBoardShortcutsForPlainTelnetEnabled = keyBoardShortcutsForPlainTelnetCheckBox.isSelected();
        
        options.playFailureSound = failSoundCheckBox.isSelected();
        options.failureSoundFile = failSoundTextField.getText();
        
        // The launcher file is rewritten only when the DirectDraw choice differs from its state
        // when the dialog opened. The new text goes to a temp file first and is then copied over
        // the original. The backup is made only once, so the earliest copy is kept.
        if (directDrawCheckBox.isEnabled() && directDrawCheckBox.isSelected() != directDrawBefore){

            try {
                File f = new File(MainOptions.workingDirectory,"garrovo.lax");
                BufferedReader lax = new BufferedReader(new FileReader(f));
                File f2 = File.createTempFile("climanagerlax", ".tmp");
                f2.deleteOnExit();
                PrintWriter temp = new PrintWriter(new FileWriter(f2));
                String s;
                while((s = lax.readLine()) != null){
                    if (s.indexOf("lax.nl.java.option.additional") != -1 && !s.startsWith("#")){
                        String option = "-Dsun.java2d.noddraw=true";
                        if(directDrawCheckBox.isSelected()){
                            temp.println(s + " " + option);
                        }
                        else {
                            // Removing the flag keeps the text before and after it. For example,
                            // "a -Dsun.java2d.noddraw=true b" becomes "a b".
                            temp.println(s.substring(0,s.indexOf(option)).trim() + s.substring(s.indexOf(option)+option.length()));
                        }
                    }
                    else {
                        temp.println(s);
                    }
                }
                lax.close();
                temp.close();
                File backup = new File(MainOptions.workingDirectory,"garrovo.lax.backup");
                if (!backup.exists()){
                    Utils.copyFile(f,backup);
                }
                Utils.copyFile(f2,f);
            }
            catch (Exception e) {}
            
        }
        
        options.allowHideUnhidePasswords = allowHideUnhidePasswordsCheckBox.isSelected();
        options.showJavaExceptionsInScript = showExceptionCheckbox.isSelected();
        
        // Runs after all the options are applied, so the context-sensitive items reflect the new
        // values.
        mainFrame.updateContextSensitiveItems();
        
        // Plugin jars already in the working directory are not copied. The first copy failure
        // stops the loop, skips the classpath update and shows an error without shutting down.
        // Once all copies succeed, the application shuts down whether or not the classpath update
        // worked.
        if (newPlugins != null){
            String failedMessage = null;
            String userDir = MainOptions.workingDirectory;
            for (File f : newPlugins){
                if (new File(userDir).equals(f.getParentFile()))
                    continue;
                // copy the file to the main directory (if necessary)
                File copiedFile = new File(userDir,f.getName());
                try{
                    Utils.copyFile(f,copiedFile);
                }
                catch (Exception e){
                    failedMessage = e.getMessage();
                    break;
                }
            }
            if (failedMessage == null){
                String pluginlist = prefs.get("pluginclasspath", "");
                String classPath = Utils.getLaxClassPath("garrovo");
                if (classPath != null){
                    // The separator follows the existing classpath: ";" if it already contains
                    // one, otherwise ":".
                    String separator = (classPath.indexOf(';') == -1) ? ":" : ";";
                    for (File f : newPlugins){
                        // A jar is appended only when ";name" is not already present, so repeated
                        // installs do not add duplicates.
                        if (classPath.indexOf(";" + f.getName()) == -1){
                            if (!classPath.endsWith(separator))
                                classPath += separator;
                            classPath += f.getName();
                        }
                        if (pluginlist.indexOf(";" + f.getName()) == -1){
                            pluginlist = pluginlist + ";" + f.getName();
                        }
                    }
                    // Both launcher files get the same classpath. The first failure stops the loop
                    // and names that launcher in the message.
                    String [] launchers = { "garrovo", "clibatch" };
                    for (int i = 0; i < launchers.length; i++){
                        try {
                            Utils.updateClassPath(launchers[i], classPath);
                        }
                        catch (Exception e){
                            failedMessage = "Unable to update classpath in " + launchers[i] + ".lax";
                            break;
                        }
                    }
                }
                else {
                    failedMessage = "Problem reading previous classpath.";
                }
                if (failedMessage == null){
                    prefs.put("pluginclasspath", pluginlist);
                    JOptionPane.showMessageDialog(this, "Plugin installation was successful.\nCLI*manager will now shut down, and you will need to restart it manually.",
                            "Plugin Install Completed", JOptionPane.INFORMATION_MESSAGE);
                }
                else {
                    JOptionPane.showMessageDialog(this, failedMessage + "\nCLI*manager will now shut down.",
                            "Plugin Install Failed", JOptionPane.ERROR_MESSAGE);
                }
                // always shut down once the plugin files have been copied
                controller.frameManager.shutdownAllFrames(1, true);
            }
            if (failedMessage != null){
                JOptionPane.showMessageDialog(this, failedMessage, "Plugin Install Failed", JOptionPane.ERROR_MESSAGE);
            }
        }
        // Hides the dialog and disposes it. Cancel and the window close button do the same without
        // saving anything.
        setVisible(false);
        dispose();
        
    }
    
    private void remotepasswordFieldCaretUpdate(CaretEvent evt) {
        
        
    }
    
    private void usernameFieldCaretUpdate(CaretEvent evt) {
        
        
    }
    
    private void ftpAddressFieldCaretUpdate(CaretEvent evt) {
        
        
    }
    
    private void jCheckBox1ActionPerformed(ActionEvent evt) {
        
    }
    
    
    private void jButton4ActionPerformed(ActionEvent evt) {
        
        setVisible(false);
        dispose();
    }
    
    //close this dialog
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    
    private void downloadButtonActionPerformed(ActionEvent evt) {
        DownloadSetupDialog d = new DownloadSetupDialog(this, true, mainFrame);
        d.setVisible(true);
    }
    
    private void choosePluginFileButtonActionPerformed(ActionEvent evt){
        // Plugins need a writable launcher file, because installing them edits its classpath.
        if (!new File(MainOptions.workingDirectory, "garrovo.lax").canWrite()){
            JOptionPane.showMessageDialog(this, "Unable to install plugins in this environment.", "Install Plugin Failed", JOptionPane.ERROR_MESSAGE);
            return;
        }
        JFileChooser chooser = new JFileChooser();

        chooser.setAcceptAllFileFilterUsed(false);
        javax.swing.filechooser.FileFilter filter = new javax.swing.filechooser.FileFilter() {
            public boolean accept(File f){
                String fileName = f.getName().toLowerCase();
                return (f.isDirectory() || fileName.endsWith(".jar"));
            }
            public String getDescription(){
                return "Jar Files (*.jar)";
            }
        };
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Choose Plugin File");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = chooser.showDialog(this, "Choose");
        if (returnVal == JFileChooser.APPROVE_OPTION){
            if (newPlugins == null)
                newPlugins = new Vector<File>();
            // The same jar chosen twice is kept once. Nothing is copied until OK is pressed.
            if (!newPlugins.contains(chooser.getSelectedFile())){
                newPlugins.add(chooser.getSelectedFile());
            }
            pluginMessageLabel.setText("Plugin(s) will be installed when you press OK.");
        }
    }
    
    private void perlExecutableChooserButtonchooserButtonActionPerformed(ActionEvent evt) {
        String os = System.getProperty("os.name");
        String path;
        if (os.toLowerCase().indexOf("windows") != -1){
            path = Utils.getPathFromChooser(this, JFileChooser.FILES_ONLY, "Choose Perl Executable", 
                    null, "Executable files (*.exe)", ".exe");
        }
        else {
            path = Utils.getPathFromChooser(this, JFileChooser.FILES_ONLY, "Choose Perl Executable", 
                    null, null, null);
        }
        if (path != null)
            perlExecutableTextField.setText(path);
    }
    
    private void licenseServerRestoreDefaultButtonActionPerformed(ActionEvent evt) {
        licenseServerTextField.setText("http://upgrade.example:8090/garrovo_upgrade/getlicense.cgi");
    }

    private javax.swing.JTextField alarmLightField;
    private javax.swing.JPanel alarmsPanel;
    private javax.swing.JCheckBox allowHideUnhidePasswordsCheckBox;
    private javax.swing.JPanel appearancePanel;
    private javax.swing.JCheckBox autoConfirmCheckBox;
    private javax.swing.JCheckBox autocopyCheckBox;
    private javax.swing.JButton backgroundColorButton;
    private javax.swing.JButton backupButton;
    private javax.swing.JTextField beeperField;
    private javax.swing.JPanel behaviorPanel;
    private javax.swing.JPanel behaviorPanel1;
    private javax.swing.JCheckBox blinkingCursorCheckBox;
    private javax.swing.JCheckBox blockCursorCheckBox;
    private javax.swing.JTextField bookFolderField;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel categoryLabel;
    private javax.swing.JButton choosePluginFileButton;
    private javax.swing.JButton chooserButton;
    private javax.swing.JCheckBox cliAlarmCheckBox;
    private javax.swing.JCheckBox cliAlarmColoredCheckBox;
    private javax.swing.ButtonGroup cliscriptButtonGroup;
    private javax.swing.JCheckBox clitableCheckbox;
    private javax.swing.JPanel clitablesPanel;
    private javax.swing.JCheckBox colorSyntaxCheckbox;
    private javax.swing.JCheckBox compHistoryCheckbox;
    private javax.swing.JSpinner cursesTimerSpinner;
    private javax.swing.JButton cursorColorButton;
    private javax.swing.JCheckBox debugLogsCheckBox;
    private javax.swing.JCheckBox detectNodeNamesCheckBox;
    private javax.swing.JCheckBox directDrawCheckBox;
    private javax.swing.JButton downloadButton;
    private javax.swing.JButton downloadModemPoolsButton;
    private javax.swing.JCheckBox failSoundCheckBox;
    private javax.swing.JButton failSoundChooserButton;
    private javax.swing.JTextField failSoundTextField;
    private javax.swing.JButton fontChooserButton;
    private javax.swing.JComboBox fontSizeComboBox;
    private javax.swing.JTextField fontTextField;
    private javax.swing.JCheckBox protectedShutdownCheckBox;
    private javax.swing.JButton foregroundColorButton;
    private javax.swing.JCheckBox hideTimestampsCheckBox;
    private javax.swing.JCheckBox historyPopupCheckBox;
    private javax.swing.JTextField historySizeField;
    private javax.swing.JCheckBox hyperlinkCheckbox;
    private javax.swing.JButton hyperlinkColorButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel102;
    private javax.swing.JLabel jLabel1022;
    private javax.swing.JLabel jLabel10221;
    private javax.swing.JLabel jLabel102211;
    private javax.swing.JLabel jLabel1022111;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel1511;
    private javax.swing.JLabel jLabel15111;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel20;
    private javax.swing.JLabel jLabel20211;
    private javax.swing.JLabel jLabel202111;
    private javax.swing.JLabel jLabel21;
    private javax.swing.JLabel jLabel22;
    private javax.swing.JLabel jLabel23;
    private javax.swing.JLabel jLabel24;
    private javax.swing.JLabel jLabel25;
    private javax.swing.JLabel jLabel26;
    private javax.swing.JLabel jLabel27;
    private javax.swing.JLabel jLabel28;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel31;
    private javax.swing.JLabel jLabel32;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel111;
    private javax.swing.JPanel jPanel112;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel15;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JPanel jPanel18;
    private javax.swing.JPanel jPanel19;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel20;
    private javax.swing.JPanel jPanel21;
    private javax.swing.JPanel jPanel22;
    private javax.swing.JPanel jPanel23;
    private javax.swing.JPanel jPanel24;
    private javax.swing.JPanel jPanel25;
    private javax.swing.JPanel jPanel26;
    private javax.swing.JPanel jPanel27;
    private javax.swing.JPanel jPanel28;
    private javax.swing.JPanel jPanel29;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel30;
    private javax.swing.JPanel jPanel31;
    private javax.swing.JPanel jPanel3111;
    private javax.swing.JPanel jPanel32;
    private javax.swing.JPanel jPanel33;
    private javax.swing.JPanel jPanel34;
    private javax.swing.JPanel jPanel35;
    private javax.swing.JPanel jPanel36;
    private javax.swing.JPanel jPanel37;
    private javax.swing.JPanel jPanel38;
    private javax.swing.JPanel jPanel39;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel40;
    private javax.swing.JPanel jPanel41;
    private javax.swing.JPanel jPanel42;
    private javax.swing.JPanel jPanel43;
    private javax.swing.JPanel jPanel44;
    private javax.swing.JPanel jPanel45;
    private javax.swing.JPanel jPanel46;
    private javax.swing.JPanel jPanel47;
    private javax.swing.JPanel jPanel48;
    private javax.swing.JPanel jPanel49;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel50;
    private javax.swing.JPanel jPanel51;
    private javax.swing.JPanel jPanel52;
    private javax.swing.JPanel jPanel53;
    private javax.swing.JPanel jPanel54;
    private javax.swing.JPanel jPanel55;
    private javax.swing.JPanel jPanel56;
    private javax.swing.JPanel jPanel57;
    private javax.swing.JPanel jPanel58;
    private javax.swing.JPanel jPanel59;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel60;
    private javax.swing.JPanel jPanel61;
    private javax.swing.JPanel jPanel62;
    private javax.swing.JPanel jPanel63;
    private javax.swing.JPanel jPanel64;
    private javax.swing.JPanel jPanel65;
    private javax.swing.JPanel jPanel66;
    private javax.swing.JPanel jPanel67;
    private javax.swing.JPanel jPanel68;
    private javax.swing.JPanel jPanel69;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel70;
    private javax.swing.JPanel jPanel71;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel81;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane10;
    private javax.swing.JScrollPane jScrollPane11;
    private javax.swing.JScrollPane jScrollPane12;
    private javax.swing.JScrollPane jScrollPane13;
    private javax.swing.JScrollPane jScrollPane14;
    private javax.swing.JScrollPane jScrollPane15;
    private javax.swing.JScrollPane jScrollPane16;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JScrollPane jScrollPane7;
    private javax.swing.JScrollPane jScrollPane8;
    private javax.swing.JScrollPane jScrollPane9;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JSeparator jSeparator31;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JTree jTree1;
    private javax.swing.JCheckBox keyBoardShortcutsForPlainTelnetCheckBox;
    private javax.swing.JRadioButton launchNewTabsRadioButton;
    private javax.swing.JRadioButton launchNewWindowsRadioButton;
    private javax.swing.JPanel licenceServerRestoreDefaultButtonPanel;
    private javax.swing.JLabel licenseServerLabel;
    private javax.swing.JPanel licenseServerPanel;
    private javax.swing.JButton licenseServerRestoreDefaultButton;
    private javax.swing.JScrollPane licenseServerScrollPane;
    private javax.swing.JTextField licenseServerTextField;
    private javax.swing.JPanel licenseServerTextFieldPanel;
    private javax.swing.JComboBox localComboBox;
    private javax.swing.JButton logChooserButton;
    private javax.swing.JTextField logFolderField;
    private javax.swing.JCheckBox logTraceCheckbox;
    private javax.swing.JTextField maxAlarmsField;
    private javax.swing.JComboBox modemComboBox;
    private javax.swing.JTextField modemInitField;
    private javax.swing.JCheckBox moreCheckbox;
    private javax.swing.ButtonGroup multipleCopyButtonGroup;
    private javax.swing.JCheckBox newtabWelcomeCheckBox;
    private javax.swing.JCheckBox jalnovelModemPoolCheckBox;
    private javax.swing.JPanel jalnovelModemPoolSourcePanel;
    private javax.swing.JTextField jalnovelModemPoolSourceTextField;
    private javax.swing.JButton perlExecutableChooserButton;
    private javax.swing.JTextField perlExecutableTextField;
    private javax.swing.JButton playSoundButton;
    private javax.swing.JLabel pluginMessageLabel;
    private javax.swing.JLabel protectedWarningLabel;
    private javax.swing.JCheckBox rangeBlocksCheckBox;
    private javax.swing.JCheckBox rangeCheckBox;
    private javax.swing.JSpinner recentConnectionSpinner;
    private javax.swing.JSpinner removeAfterDaysSpinner;
    private javax.swing.JCheckBox removeLogsCheckBox;
    private javax.swing.JSpinner removeSavedTableSpinner;
    private javax.swing.JButton restoreButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton scriptRestrictionsButton;
    private javax.swing.JCheckBox scriptRestrictionsCheckbox;
    private javax.swing.JCheckBox scrollToBottomCheckBox;
    private javax.swing.JTextField scrollbackField;
    private javax.swing.JPanel serialPanel;
    private javax.swing.JCheckBox showExceptionCheckbox;
    private javax.swing.JCheckBox showRecentConnectionsCheckBox;
    private javax.swing.JCheckBox sidebarCheckBox;
    private javax.swing.JCheckBox sshKeyWarningCheckBox;
    private javax.swing.JPanel sshPanel;
    private javax.swing.JPanel startupPanel;
    private javax.swing.JCheckBox startupWelcomeCheckBox;
    private javax.swing.JButton startupmodeButton;
    private javax.swing.JTextField startupmodeField;
    private javax.swing.JCheckBox subcompCheckBox;
    private javax.swing.JPanel syntaxPanel;
    private javax.swing.JCheckBox tableSummaryCheckbox;
    private javax.swing.JButton tftpBuiltinDirectoryChooserButton;
    private javax.swing.JTextField tftpBuiltinDirectoryTextField;
    private javax.swing.ButtonGroup tftpButtonGroup;
    private javax.swing.JRadioButton tftpDisabledRadioButton;
    private javax.swing.JRadioButton tftpEnabledRadioButton;
    private javax.swing.JButton tftpExternalDirectoryChooserButton;
    private javax.swing.JTextField tftpExternalDirectoryTextField;
    private javax.swing.JRadioButton tftpExternalRadioButton;
    private javax.swing.JCheckBox tftpScriptCheckBox;
    private javax.swing.JButton tftpStartButton;
    private javax.swing.JLabel tftpStatusLabel;
    private javax.swing.JCheckBox tl1TablesCheckBox;
    private javax.swing.JButton translationSetupButton;
    private javax.swing.JCheckBox translationsCheckBox;
    private javax.swing.JCheckBox updateNodeNamesCheckBox;
    private javax.swing.JCheckBox upgradeCheckBox;
    private javax.swing.JLabel upgradeLabel1;
    private javax.swing.JTextField upgradeTextField;
    private javax.swing.JButton uploadLogButton;
    private javax.swing.JCheckBox uploadLogCheckBox;
    private javax.swing.JComboBox uploadLogComboBox;
    private javax.swing.JCheckBox validateSyntaxCheckbox;
    private javax.swing.JCheckBox watchChangingCheckBox;
    private javax.swing.JCheckBox watchColoringCheckBox;
    private javax.swing.JToggleButton watchGraphLineButton;
    private javax.swing.JPopupMenu watchGraphLineMenu;
    private javax.swing.JCheckBox watchLogCLICheckBox;
    private javax.swing.JPanel watchPanel;
    private javax.swing.JSpinner watchSamplesSpinner;
    private javax.swing.JCheckBox x11ForwardingCheckBox;
    
}
