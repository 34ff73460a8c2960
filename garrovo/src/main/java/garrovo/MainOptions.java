package garrovo;

import garrovo.batch.BatchJobGroup;
import garrovo.filesynch.FileSyncher;
import garrovo.ftp.TFTPServer;
import garrovo.log.LogManager;
import garrovo.node.ConsoleHandler;
import garrovo.node.NodeInfo;
import garrovo.node.Proxy;
import garrovo.translator.Translator;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import com.jcraft.jsch.Session;

/**
 * The program's settings for the signed-in user.  Settings are kept in the user's preferences
 * node (/garrovo/users/userN), the address books registered under its "books" node.
 */
public class MainOptions {

    /** The clear text whose encryption with the sign-in password proves that password. */
    static final String LOCKCHECK = "CLI*manager lock check";

    private static MainOptions instance = null;

    public static String workingDirectory = System.getProperty("user.dir");
    public static Preferences prefsNode = null;
    public static String prefsUser = null;
    public static char[] prefsPassword = null;
    public static LogManager logManager = null;
    public static boolean debugLogs = false;
    public static boolean uploadLogs = false;
    public static boolean historyPopupEnabled = true;

    private static FileSyncher fileSyncher = null;

    // ---------------------------------------------------------------- settings

    public boolean guiMode = true;
    public boolean runBatchJobAndQuit = false;
    public boolean noAddressBook = false;
    public boolean serialAvailable = false;
    public String defaultBookName = null;
    public char[] defaultBookPassword = null;
    public AddressBook defaultBook = null;
    public String addressBookFolder = null;
    public AddressBookHandler addressBookHandler = null;
    public String startupErrorMessages = "";
    public String errorString = "";
    public ConsoleHandler consoleHandler = null;
    public Translator translator = new Translator();
    public BatchJobGroup batchGroup = new BatchJobGroup();
    public Vector plugins = new Vector();
    public Vector pluginStatus = new Vector();
    public Vector cliServers = new Vector();
    public Vector<SessionInfo> recentConnections = new Vector<SessionInfo>();
    public Vector<String> commandHistory = new Vector<String>();
    public Vector<String> restrictedCommands = new Vector<String>();
    public TFTPServer tftpServer = null;

    public int windowX = -1, windowY = -1, windowWidth = 800, windowHeight = 600;
    public boolean sidebarVisible = true;
    public boolean sideBarOnRight = false;
    public int sidebarWidth = 200;
    public boolean treeVisible = false;
    public int treeWindowWidth = 200;
    public boolean mapVisible = false;
    public int mapWindowWidth = 300;
    public String mapName = null;
    public int mapX = 0, mapY = 0, mapZoom = 100;
    public boolean historyVisible = false;
    public boolean userButtonsVisible = false;
    public boolean watchGraphVisible = false;
    public boolean alarmsVisible = false;
    public int preferredTablePanelHeight = 150;

    public int scrollbackLines = 1000;
    public int historySize = 100;
    public int maxAlarms = 500;
    public int alarmLightDuration = 60;
    public int beeperSeconds = 10;
    public Color backgroundColor = Color.white;
    public Color foregroundColor = Color.black;
    public Color hyperlinkColor = Color.blue;
    public Color[] linkColors = { Color.black, Color.blue, Color.red, Color.green.darker(), Color.magenta, Color.orange, Color.cyan.darker(), Color.gray };

    public boolean morePromptsEnabled = true;
    public boolean clitablesEnabled = true;
    public boolean tableSummariesEnabled = true;
    public boolean tl1TablesEnabled = false;
    public boolean contextHyperlinks = true;
    public boolean subcompHyperlinks = true;
    public boolean rangesEnabled = true;
    public boolean rangeBlocksEnabled = true;
    public boolean wildcardExpansionEnabled = true;
    public boolean detectNodeNames = true;
    public boolean updateNodeNames = false;
    public boolean keyBoardShortcutsForPlainTelnetEnabled = false;
    public boolean playFailureSound = true;
    public String failureSoundFile = "";
    public boolean autoCopyText = true;
    public boolean hideTimestamps = false;
    public boolean logWatchToCLI = false;
    public boolean autoconfirmProvisioning = false;
    public boolean scrollToBottom = false;
    public boolean compHistoryEnabled = true;
    public boolean upgradeCheck = true;
    public boolean forcedShutdown = false;
    public boolean cliAlarmsEnabled = true;
    public boolean cliAlarmColoringEnabled = true;
    public boolean alarmWindowAlwaysEnabled = false;
    public boolean restrictedCommandsEnabled = false;
    public boolean allowHideUnhidePasswords = true;
    public boolean showJavaExceptionsInScript = false;
    public boolean localServerEnabled = false;

    public int tftpmode = 0;
    public boolean tftpScriptAllowed = true;
    public String tftpBuiltinDirectory = "";
    public String tftpExternalDirectory = "";

    public String collaborationIdentification = "";
    public String collaborationPassword = "";
    public boolean collaborationPasswordMode = false;
    public int collaborationServerPort = 21229;

    public String modemInitializationString = "";
    public String modemPhoneNumber = "";
    public String serialUsername = "";
    public String serialPassword = "";
    public String importChooserPath = null;
    public String logChooserPath = null;
    /** Set once settings are restored (BackupSetupDialog): the next start reads them. */
    public boolean settingsRestored = false;

    // ---------------------------------------------------------------- state

    private Vector<AddressBook> books = new Vector<AddressBook>();
    private Vector statusListeners = new Vector();
    private Vector addressBookListeners = new Vector();
    private Vector recentConnectionListeners = new Vector();
    private Hashtable counters = new Hashtable();

    /**
     * Settings of a user whose sign-in password has not been given: stored passwords stay locked
     * (prefsPassword null) unless the user has no password.
     */
    public MainOptions(String user) {
        this(user, null);
    }

    /**
     * Settings of a user signed in with a password (null or empty: the user's password is the
     * built-in one).  A wrong password leaves the stored passwords locked.
     */
    public MainOptions(String user, char[] password) {
        instance = this;
        prefsUser = user;
        prefsNode = getPreferences(user);
        if (prefsNode == null) prefsNode = createUser(user);
        if (password == null || password.length == 0 || password == AddressBook.staticpassword) {
            prefsPassword = checkStoredPasswordEncryptionKey(user, AddressBook.staticpassword) ? AddressBook.staticpassword : null;
        } else if (checkStoredPasswordEncryptionKey(user, password)) {
            prefsPassword = password;
        } else {
            prefsPassword = null;
            startupErrorMessages += "GarroVo login incorrect; stored passwords are locked (use UNLOCKCLI).\n";
        }
        addressBookFolder = getBookFolder(prefsNode);
    }

    public static MainOptions getInstance() {
        return instance;
    }

    // ---------------------------------------------------------------- preferences and users

    /** The preferences node of a user, or null if no such user exists. */
    public static Preferences getPreferences(String user) {
        if (user == null) return null;
        Preferences usersNode = Preferences.userNodeForPackage(GarroVo.class).node("users");
        try {
            String[] names = usersNode.childrenNames();
            for (int i = 0; i < names.length; i++) {
                Preferences n = usersNode.node(names[i]);
                if (user.equalsIgnoreCase(n.get("username", null))) return n;
            }
        } catch (BackingStoreException e) {
        }
        return null;
    }

    public Preferences getPreferences() {
        return prefsNode;
    }

    public static Preferences getSystemPreferences() {
        return Preferences.systemNodeForPackage(GarroVo.class);
    }

    /** Creates a user without a password (the built-in one). */
    private static Preferences createUser(String user) {
        Preferences usersNode = Preferences.userNodeForPackage(GarroVo.class).node("users");
        try {
            int i = 0;
            while (usersNode.nodeExists("user" + i)) i++;
            Preferences n = usersNode.node("user" + i);
            n.put("username", user);
            n.putByteArray("lockcheck", encryptStatic(AddressBook.staticpassword, LOCKCHECK.getBytes()));
            n.flush();
            return n;
        } catch (Exception e) {
            return usersNode.node("user0");
        }
    }

    private static byte[] encryptStatic(char[] key, byte[] cleartext) throws IllegalBlockSizeException, BadPaddingException {
        return AddressBook.buildCipher(Cipher.ENCRYPT_MODE, key).doFinal(cleartext);
    }

    public byte[] encrypt(char[] key, byte[] cleartext) throws IllegalBlockSizeException, BadPaddingException {
        return encryptStatic(key == null ? AddressBook.staticpassword : key, cleartext);
    }

    private static byte[] decrypt(char[] key, byte[] ciphertext) throws IllegalBlockSizeException, BadPaddingException {
        return AddressBook.buildCipher(Cipher.DECRYPT_MODE, key).doFinal(ciphertext);
    }

    public char[] getPrefsPassword() {
        return prefsPassword;
    }

    /** True when the password is the user's sign-in password. */
    public boolean checkStoredPasswordEncryptionKey(String user, char[] password) {
        Preferences p = getPreferences(user);
        if (p == null || password == null) return false;
        byte[] lockcheck = p.getByteArray("lockcheck", null);
        if (lockcheck == null) return false;
        try {
            return LOCKCHECK.equals(new String(decrypt(password, lockcheck)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Makes newKey the sign-in password: every stored password of the user is encrypted again with
     * it, and a new lock check is written.
     */
    public void changeStoredPasswordEncryptionKey(char[] newKey) {
        if (newKey == null || newKey.length == 0) newKey = AddressBook.staticpassword;
        char[] oldKey = prefsPassword == null ? AddressBook.staticpassword : prefsPassword;
        try {
            rekey(prefsNode, oldKey, newKey);
            prefsNode.putByteArray("lockcheck", encrypt(newKey, LOCKCHECK.getBytes()));
            prefsNode.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        prefsPassword = newKey;
    }

    private void rekey(Preferences node, char[] oldKey, char[] newKey) throws BackingStoreException {
        byte[] stored = node.getByteArray("password", null);
        if (stored != null && node != prefsNode) {
            try {
                node.putByteArray("password", encrypt(newKey, decrypt(oldKey, stored)));
            } catch (Exception e) {
                // unreadable with the old key: it can't be kept
                node.remove("password");
            }
        }
        String[] children = node.childrenNames();
        for (int i = 0; i < children.length; i++) rekey(node.node(children[i]), oldKey, newKey);
    }

    // ---------------------------------------------------------------- start

    public void setGuiMode(boolean guiMode) {
        this.guiMode = guiMode;
    }

    public void addStatusListener(StatusListener l) {
        statusListeners.add(l);
    }

    public void clearStatusListeners() {
        statusListeners.clear();
    }

    private void setStatusMessage(String s) {
        for (int i = 0; i < statusListeners.size(); i++) ((StatusListener) statusListeners.get(i)).setStatusMessage(s);
    }

    /**
     * Loads the settings, the address books, the script index and the plugins, and starts the
     * log manager.
     */
    public void initialize() {
        setStatusMessage("Loading settings");
        loadConfiguration();
        loadTftpSettings();
        setStatusMessage("Loading address books");
        loadBooks();
        setStatusMessage("Loading scripts");
        loadBatchJobs();
        loadPlugins();
        if (logManager == null) logManager = new LogManager(this);
    }

    private static Color getColor(Preferences p, String key, Color def) {
        return new Color(p.getInt(key, def.getRGB()));
    }

    /** Reads the settings from the user's preferences. */
    public void loadConfiguration() {
        Preferences p = prefsNode;
        windowX = p.getInt("windowx", windowX);
        windowY = p.getInt("windowy", windowY);
        windowWidth = p.getInt("windowwidth", windowWidth);
        windowHeight = p.getInt("windowheight", windowHeight);
        sidebarVisible = p.getBoolean("sidebarvisible", sidebarVisible);
        sideBarOnRight = p.getBoolean("sidebaronright", sideBarOnRight);
        sidebarWidth = p.getInt("sidebarwidth", sidebarWidth);
        treeVisible = p.getBoolean("treevisible", treeVisible);
        treeWindowWidth = p.getInt("treewindowwidth", treeWindowWidth);
        mapVisible = p.getBoolean("mapvisible", mapVisible);
        mapWindowWidth = p.getInt("mapwindowwidth", mapWindowWidth);
        mapName = p.get("mapname", mapName);
        mapX = p.getInt("mapx", mapX);
        mapY = p.getInt("mapy", mapY);
        mapZoom = p.getInt("mapzoom", mapZoom);
        historyVisible = p.getBoolean("historyvisible", historyVisible);
        userButtonsVisible = p.getBoolean("userbuttonsvisible", userButtonsVisible);
        watchGraphVisible = p.getBoolean("watchgraphvisible", watchGraphVisible);
        alarmsVisible = p.getBoolean("alarmsvisible", alarmsVisible);
        preferredTablePanelHeight = p.getInt("tablepanelheight", preferredTablePanelHeight);

        scrollbackLines = p.getInt("scrollbacklines", scrollbackLines);
        historySize = p.getInt("historysize", historySize);
        maxAlarms = p.getInt("maxalarms", maxAlarms);
        alarmLightDuration = p.getInt("alarmlightduration", alarmLightDuration);
        beeperSeconds = p.getInt("beeperseconds", beeperSeconds);
        backgroundColor = getColor(p, "backgroundcolor", backgroundColor);
        foregroundColor = getColor(p, "foregroundcolor", foregroundColor);
        hyperlinkColor = getColor(p, "hyperlinkcolor", hyperlinkColor);

        morePromptsEnabled = p.getBoolean("moreprompts", morePromptsEnabled);
        clitablesEnabled = p.getBoolean("clitables", clitablesEnabled);
        tableSummariesEnabled = p.getBoolean("tablesummaries", tableSummariesEnabled);
        tl1TablesEnabled = p.getBoolean("tl1tables", tl1TablesEnabled);
        contextHyperlinks = p.getBoolean("contexthyperlinks", contextHyperlinks);
        subcompHyperlinks = p.getBoolean("subcomphyperlinks", subcompHyperlinks);
        rangesEnabled = p.getBoolean("rangenotation", rangesEnabled);
        rangeBlocksEnabled = p.getBoolean("rangeblocks", rangeBlocksEnabled);
        wildcardExpansionEnabled = p.getBoolean("wildcardexpansion", wildcardExpansionEnabled);
        detectNodeNames = p.getBoolean("detectnodenames", detectNodeNames);
        updateNodeNames = p.getBoolean("updatenodenames", updateNodeNames);
        keyBoardShortcutsForPlainTelnetEnabled = p.getBoolean("keyBoardShortcutsForPlainTelnet", keyBoardShortcutsForPlainTelnetEnabled);
        playFailureSound = p.getBoolean("playfailuresound", playFailureSound);
        failureSoundFile = p.get("failuresoundfile", failureSoundFile);
        autoCopyText = p.getBoolean("autocopytext", autoCopyText);
        hideTimestamps = p.getBoolean("hidetimestamps", hideTimestamps);
        logWatchToCLI = p.getBoolean("watchlogtocli", logWatchToCLI);
        autoconfirmProvisioning = p.getBoolean("autoconfirm", autoconfirmProvisioning);
        scrollToBottom = p.getBoolean("scrolltobottom", scrollToBottom);
        historyPopupEnabled = p.getBoolean("historypopupenabled", historyPopupEnabled);
        compHistoryEnabled = p.getBoolean("comphistory", compHistoryEnabled);
        upgradeCheck = p.getBoolean("upgradecheck", upgradeCheck);
        forcedShutdown = p.getBoolean("forcedshutdown", forcedShutdown);
        cliAlarmsEnabled = p.getBoolean("clialarms", cliAlarmsEnabled);
        cliAlarmColoringEnabled = p.getBoolean("clialarmcoloring", cliAlarmColoringEnabled);
        alarmWindowAlwaysEnabled = p.getBoolean("alarmwindowalwaysenabled", alarmWindowAlwaysEnabled);
        restrictedCommandsEnabled = p.getBoolean("restrictedcommandsenabled", restrictedCommandsEnabled);
        allowHideUnhidePasswords = p.getBoolean("allowhideunhidepasswords", allowHideUnhidePasswords);
        showJavaExceptionsInScript = p.getBoolean("showjavaexceptions", showJavaExceptionsInScript);
        localServerEnabled = p.getBoolean("localserver", localServerEnabled);
        uploadLogs = p.getBoolean("uploadlogs", uploadLogs);
        debugLogs = p.getBoolean("debuglogs", debugLogs);

        collaborationIdentification = p.get("collaborationid", collaborationIdentification);
        collaborationPassword = p.get("collaborationpassword", collaborationPassword);
        collaborationPasswordMode = p.getBoolean("collaborationpasswordmode", collaborationPasswordMode);
        collaborationServerPort = p.getInt("collaborationport", collaborationServerPort);
        modemInitializationString = p.get("modeminit", modemInitializationString);
        modemPhoneNumber = p.get("modemphonenumber", modemPhoneNumber);
        serialUsername = p.get("serialusername", serialUsername);
        serialPassword = p.get("serialpassword", serialPassword);
        importChooserPath = p.get("importchooserpath", importChooserPath);
        logChooserPath = p.get("logchooserpath", logChooserPath);

        restrictedCommands = readList(p.node("restrictedcommands"));
        commandHistory = readList(p.node("commandhistory"));
        Object rc = readObject(p, "recentconnections");
        if (rc instanceof Vector) recentConnections = (Vector<SessionInfo>) rc;
        loadCLIServers();

        File xlate = getTranslationFile();
        if (xlate.exists()) {
            try {
                translator.removeAllTranslations();
                translator.load(xlate);
            } catch (IOException e) {
                startupErrorMessages += "Unable to read translations: " + e.getMessage() + "\n";
            }
        } else {
            translator.addDefaultTranslations();
        }
    }

    /** Writes the settings to the user's preferences, unless restored ones wait for the next start. */
    public void saveConfiguration() {
        if (settingsRestored) return;
        Preferences p = prefsNode;
        p.putInt("windowx", windowX);
        p.putInt("windowy", windowY);
        p.putInt("windowwidth", windowWidth);
        p.putInt("windowheight", windowHeight);
        p.putBoolean("sidebarvisible", sidebarVisible);
        p.putBoolean("sidebaronright", sideBarOnRight);
        p.putInt("sidebarwidth", sidebarWidth);
        p.putBoolean("treevisible", treeVisible);
        p.putInt("treewindowwidth", treeWindowWidth);
        p.putBoolean("mapvisible", mapVisible);
        p.putInt("mapwindowwidth", mapWindowWidth);
        if (mapName != null) p.put("mapname", mapName);
        p.putInt("mapx", mapX);
        p.putInt("mapy", mapY);
        p.putInt("mapzoom", mapZoom);
        p.putBoolean("historyvisible", historyVisible);
        p.putBoolean("userbuttonsvisible", userButtonsVisible);
        p.putBoolean("watchgraphvisible", watchGraphVisible);
        p.putBoolean("alarmsvisible", alarmsVisible);
        p.putInt("tablepanelheight", preferredTablePanelHeight);

        p.putInt("scrollbacklines", scrollbackLines);
        p.putInt("historysize", historySize);
        p.putInt("maxalarms", maxAlarms);
        p.putInt("alarmlightduration", alarmLightDuration);
        p.putInt("beeperseconds", beeperSeconds);
        p.putBoolean("moreprompts", morePromptsEnabled);
        p.putBoolean("clitables", clitablesEnabled);
        p.putBoolean("tablesummaries", tableSummariesEnabled);
        p.putBoolean("wildcardexpansion", wildcardExpansionEnabled);
        p.putBoolean("historypopupenabled", historyPopupEnabled);
        p.putBoolean("comphistory", compHistoryEnabled);
        p.putBoolean("alarmwindowalwaysenabled", alarmWindowAlwaysEnabled);
        p.putBoolean("restrictedcommandsenabled", restrictedCommandsEnabled);
        p.putBoolean("allowhideunhidepasswords", allowHideUnhidePasswords);
        p.putBoolean("showjavaexceptions", showJavaExceptionsInScript);
        p.putBoolean("localserver", localServerEnabled);

        p.put("collaborationid", collaborationIdentification == null ? "" : collaborationIdentification);
        p.put("collaborationpassword", collaborationPassword == null ? "" : collaborationPassword);
        p.putBoolean("collaborationpasswordmode", collaborationPasswordMode);
        p.putInt("collaborationport", collaborationServerPort);
        p.put("modemphonenumber", modemPhoneNumber == null ? "" : modemPhoneNumber);
        p.put("serialusername", serialUsername == null ? "" : serialUsername);
        p.put("serialpassword", serialPassword == null ? "" : serialPassword);
        if (importChooserPath != null) p.put("importchooserpath", importChooserPath);
        if (logChooserPath != null) p.put("logchooserpath", logChooserPath);

        writeList(p, "restrictedcommands", restrictedCommands);
        writeList(p, "commandhistory", commandHistory);
        writeObject(p, "recentconnections", recentConnections);
        try {
            translator.save(getTranslationFile());
        } catch (IOException e) {
            System.err.println("Unable to save translations: " + e.getMessage());
        }
        try {
            p.flush();
        } catch (BackingStoreException e) {
        }
    }

    private File getTranslationFile() {
        return new File(getDataFolder(), prefsUser + "_translations.dat");
    }

    private static Vector<String> readList(Preferences node) {
        Vector<String> v = new Vector<String>();
        for (int i = 0; node.get("item" + i, null) != null; i++) v.add(node.get("item" + i, null));
        return v;
    }

    private static void writeList(Preferences p, String name, Vector list) {
        try {
            p.node(name).removeNode();
        } catch (BackingStoreException e) {
        }
        Preferences node = p.node(name);
        for (int i = 0; list != null && i < list.size(); i++) node.put("item" + i, String.valueOf(list.get(i)));
    }

    private static Object readObject(Preferences p, String key) {
        byte[] b = p.getByteArray(key, null);
        if (b == null) return null;
        try {
            return new ObjectInputStream(new java.io.ByteArrayInputStream(b)).readObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeObject(Preferences p, String key, Object o) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(b);
            out.writeObject(o);
            out.close();
            if (b.size() < Preferences.MAX_VALUE_LENGTH * 3 / 4) p.putByteArray(key, b.toByteArray());
        } catch (IOException e) {
        }
    }

    /** Reads a line of a configuration stream (bytes up to a newline). */
    public static String getConfigString(DataInputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1 && c != '\n') sb.append((char) c);
        if (c == -1 && sb.length() == 0) throw new EOFException();
        return sb.toString();
    }

    public int incrementCounter(String name, int increment) {
        Integer value = (Integer) counters.get(name);
        int v = (value == null ? 0 : value.intValue()) + increment;
        counters.put(name, Integer.valueOf(v));
        return v;
    }

    public void resetCounters() {
        counters.clear();
    }

    // ---------------------------------------------------------------- folders

    private static File folder(String name) {
        File f = new File(workingDirectory, name);
        if (!f.exists()) f.mkdirs();
        return f;
    }

    public static File getDataFolder() { return folder("Data"); }
    public static File getChartFolder() { return folder("Charts"); }
    public static File getProxyScriptFolder() { return folder("Proxies"); }
    public static File getScriptFolder() { return folder("Batch"); }

    /** The folder of new address books. */
    public static String getBookFolder(Preferences p) {
        String def = new File(workingDirectory).getAbsolutePath();
        return p == null ? def : p.get("defaultbookfolder", def);
    }

    public String getBookFolder() {
        return getBookFolder(prefsNode);
    }

    public String getTFTPDirectory() {
        return tftpmode == 0 ? tftpBuiltinDirectory : tftpExternalDirectory;
    }

    public String getUpgradeServerLocation() {
        return prefsNode.get("new_upgradeserverloc", "http://upgrade.example:8090/garrovo_upgrade/cliupgrade.xml");
    }

    /** The command that opens a URL in a browser. */
    public String getBrowserString() {
        String os = System.getProperty("os.name", "").toLowerCase();
        String def = os.indexOf("windows") != -1 ? "rundll32 url.dll,FileProtocolHandler" : os.indexOf("mac") != -1 ? "open" : "xdg-open";
        return prefsNode.get("browser", def);
    }

    // ---------------------------------------------------------------- address books

    /** Sets the handler of every book, and tells it of the books already loaded. */
    public void setAddressBookHandler(AddressBookHandler handler) {
        addressBookHandler = handler;
        for (int i = 0; i < books.size(); i++) {
            books.get(i).addressBookHandler = handler;
            if (books.get(i).loaded && handler != null) handler.addressbookLoaded(books.get(i));
        }
    }

    /**
     * Loads the books registered for the user (or the one named with -ab; none with -noab).
     * Without any registered book a default book is made.
     */
    private void loadBooks() {
        books.clear();
        if (noAddressBook) return;
        if (defaultBookName != null) {
            AddressBook book = new AddressBook(defaultBookName, defaultBookPassword);
            book.addressBookHandler = addressBookHandler;
            if (defaultBookPassword != null) book.setOverridePassword(defaultBookPassword);
            books.add(book);
            loadBook(book);
            defaultBook = book;
            return;
        }
        Preferences booksNode = prefsNode.node("books");
        try {
            String[] names = booksNode.childrenNames();
            AddressBook[] ordered = new AddressBook[names.length];
            int[] order = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                Preferences n = booksNode.node(names[i]);
                AddressBook book = new AddressBook(n.get("path", ""), null);
                book.badPassword = n.getBoolean("badpassword", false);
                book.openedBefore = n.getBoolean("opened", false);
                book.lastAutoUpdate = n.get("lastautoupdate", "");
                book.autoupdateFailed = n.getBoolean("autoupdatefailed", false);
                book.addressBookHandler = addressBookHandler;
                ordered[i] = book;
                order[i] = n.getInt("order", i);
            }
            for (int i = 0; i < ordered.length; i++) {
                int min = i;
                for (int j = i + 1; j < ordered.length; j++) if (order[j] < order[min]) min = j;
                AddressBook b = ordered[i]; ordered[i] = ordered[min]; ordered[min] = b;
                int o = order[i]; order[i] = order[min]; order[min] = o;
                books.add(ordered[i]);
            }
        } catch (BackingStoreException e) {
        }
        if (books.isEmpty()) {
            AddressBook book = new AddressBook(new File(getBookFolder(), "GarroVo.abk").getAbsolutePath(), AddressBook.staticpassword);
            book.addressBookHandler = addressBookHandler;
            if (!new File(book.encryptedFilename).exists()) {
                book.saveForced(prefsUser, prefsPassword);
            } else {
                book.setStoredPassword(AddressBook.staticpassword, prefsUser, prefsPassword);
            }
            books.add(book);
        }
        String defaultName = prefsNode.get("defaultbook", null);
        for (int i = 0; i < books.size(); i++) {
            AddressBook book = books.get(i);
            if (!new File(book.encryptedFilename).exists()) continue;
            loadBook(book);
            if (defaultName != null && defaultName.equals(book.encryptedFilename)) defaultBook = book;
        }
        if (defaultBook == null && books.size() > 0) defaultBook = books.get(0);
    }

    private void loadBook(AddressBook book) {
        try {
            book.load(prefsUser, prefsPassword);
            if (book.remoteConfigEnabled) autoUpdate(book);
        } catch (BadAddressbookPasswordException e) {
            startupErrorMessages += "The password of the \"" + book + "\" address book is not known.\n";
        } catch (AddressBookInvalidException e) {
            startupErrorMessages += "The \"" + book + "\" address book can't be read: " + e.getMessage() + "\n";
        }
    }

    /** Updates a book from its remote copy; a failed update asks for the auto-update password. */
    private void autoUpdate(AddressBook book) {
        try {
            book.download(prefsUser, prefsPassword);
            book.save();
        } catch (BadAddressbookPasswordException e) {
            book.autoupdateFailed = true;
            char[] pw = addressBookHandler == null ? null : addressBookHandler.getNewAutoupdatePassword(book);
            if (pw != null) {
                book.remoteConfigBookPassword = new String(pw);
                autoUpdate(book);
            }
        } catch (Exception e) {
            book.autoupdateFailed = true;
            startupErrorMessages += "Auto-update of the \"" + book + "\" address book failed: " + e.getMessage() + "\n";
        }
    }

    public AddressBook[] getBooks() {
        return books.toArray(new AddressBook[0]);
    }

    /** The books sorted by name. */
    public AddressBook[] getAlphaSortedBooks() {
        AddressBook[] a = getBooks();
        Arrays.sort(a, new AddressBook());
        return a;
    }

    public AddressBook getBook(String name) {
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).toString().equalsIgnoreCase(name)) return books.get(i);
        }
        return null;
    }

    public String[] getLoadedBooknames() {
        Vector<String> v = new Vector<String>();
        for (int i = 0; i < books.size(); i++) if (books.get(i).loaded) v.add(books.get(i).toString());
        return v.toArray(new String[0]);
    }

    public String getdefaultaddressbookname() {
        return defaultBook == null ? null : defaultBook.toString();
    }

    public void setDefaultBook(AddressBook book) {
        defaultBook = book;
        if (book != null && book.encryptedFilename != null) prefsNode.put("defaultbook", book.encryptedFilename);
    }

    /** The device of that name in the default book, or else in any loaded book. */
    public NodeInfo findNode(String name) {
        AddressBook book = findBookForNode(name);
        return book == null ? null : findIn(book, name);
    }

    private static NodeInfo findIn(AddressBook book, String name) {
        try {
            return book.findNode(name);
        } catch (AddressBookMultinodeException e) {
            return book.findFirst(name);
        }
    }

    public AddressBook findBookForNode(String name) {
        if (defaultBook != null && defaultBook.loaded && findIn(defaultBook, name) != null) return defaultBook;
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).loaded && findIn(books.get(i), name) != null) return books.get(i);
        }
        return null;
    }

    public NodeInfo[] findNodes(Vector names, Controller controller) {
        return findNodes(names, controller, false);
    }

    /**
     * The devices of the given names; with quiet, names not found are left out silently,
     * otherwise they are reported on the controller's terminal.
     */
    public NodeInfo[] findNodes(Vector names, Controller controller, boolean quiet) {
        Vector<NodeInfo> found = new Vector<NodeInfo>();
        for (int i = 0; i < names.size(); i++) {
            NodeInfo ni = findNode(names.get(i).toString());
            if (ni != null) found.add(ni);
            else if (!quiet && controller != null && controller.term != null) controller.term.printlnerror("ERROR: Node \"" + names.get(i) + "\" not found.");
        }
        return found.toArray(new NodeInfo[0]);
    }

    public Proxy getProxy(String name) {
        if (defaultBook != null && defaultBook.findProxy(name) != null) return defaultBook.findProxy(name);
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).findProxy(name) != null) return books.get(i).findProxy(name);
        }
        Vector archive = getArchiveAndFileProxies();
        for (int i = 0; i < archive.size(); i++) {
            if (archive.get(i) instanceof Proxy && ((Proxy) archive.get(i)).name.equals(name)) return (Proxy) archive.get(i);
        }
        return null;
    }

    public void addAddressBookListener(AddressBookListener l) {
        addressBookListeners.add(l);
    }

    public void removeAddressBookListener(AddressBookListener l) {
        addressBookListeners.remove(l);
    }

    /** Reloads the book list after the registrations changed, and tells the listeners. */
    public void fireBookStructureChanged() {
        defaultBook = null;
        loadBooks();
        Vector v = (Vector) addressBookListeners.clone();
        for (int i = 0; i < v.size(); i++) ((AddressBookListener) v.get(i)).bookStructureChanged();
    }

    // ---------------------------------------------------------------- proxy archive

    /** The proxy definition files (*.prx) of the proxy folder. */
    public static Vector getProxyFiles() {
        Vector v = new Vector();
        File[] files = getProxyScriptFolder().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().toLowerCase().endsWith(".prx")) v.add(files[i]);
        }
        return v;
    }

    private static File getProxyArchiveFile() {
        return new File(getDataFolder(), prefsUser + "_proxyarchive.dat");
    }

    /** The proxies of the user's proxy archive and of the proxy files. */
    public static Vector getArchiveAndFileProxies() {
        Vector v = new Vector();
        File f = getProxyArchiveFile();
        if (f.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
                v.addAll((Vector) in.readObject());
                in.close();
            } catch (Exception e) {
            }
        }
        Vector files = getProxyFiles();
        for (int i = 0; i < files.size(); i++) {
            Vector fromFile = Proxy.getProxiesFromFile((File) files.get(i));
            if (fromFile == null) continue;
            for (int j = 0; j < fromFile.size(); j++) {
                Proxy p = (Proxy) fromFile.get(j);
                for (int k = v.size() - 1; k >= 0; k--) {
                    if (v.get(k) instanceof Proxy && ((Proxy) v.get(k)).name.equals(p.name)) v.remove(k);
                }
                v.add(p);
            }
        }
        return v;
    }

    public void saveProxyArchive(Vector proxies) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getProxyArchiveFile()));
            out.writeObject(new Vector(proxies));
            out.close();
        } catch (IOException e) {
            System.err.println("Unable to save the proxy archive: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- FTP profiles

    public static FileServerProfile[] getFTPProfiles() {
        Vector<FileServerProfile> v = new Vector<FileServerProfile>();
        Preferences node = prefsNode.node("ftpprofiles");
        try {
            String[] names = node.childrenNames();
            for (int i = 0; i < names.length; i++) {
                Preferences n = node.node(names[i]);
                FileServerProfile p = new FileServerProfile(n.get("name", names[i]), n.get("address", ""), n.get("username", ""), "");
                p.method = n.getInt("method", FileServerProfile.FTP);
                p.directory = n.get("directory", "");
                byte[] pw = n.getByteArray("password", null);
                if (pw != null && prefsPassword != null) {
                    try {
                        p.password = new String(decrypt(prefsPassword, pw), "UTF-8");
                    } catch (Exception e) {
                    }
                }
                v.add(p);
            }
        } catch (BackingStoreException e) {
        }
        FileServerProfile[] a = v.toArray(new FileServerProfile[0]);
        Arrays.sort(a);
        return a;
    }

    public static FileServerProfile getFTPProfile(String name) {
        FileServerProfile[] profiles = getFTPProfiles();
        for (int i = 0; i < profiles.length; i++) if (profiles[i].name.equals(name)) return profiles[i];
        return null;
    }

    private static Preferences findProfileNode(String name, boolean create) {
        Preferences node = prefsNode.node("ftpprofiles");
        try {
            String[] names = node.childrenNames();
            for (int i = 0; i < names.length; i++) {
                if (name.equals(node.node(names[i]).get("name", null))) return node.node(names[i]);
            }
            if (!create) return null;
            int i = names.length;
            while (node.nodeExists("profile" + i)) i++;
            return node.node("profile" + i);
        } catch (BackingStoreException e) {
            return null;
        }
    }

    public void saveFTPProfile(FileServerProfile profile) {
        Preferences n = findProfileNode(profile.name, true);
        if (n == null) return;
        n.put("name", profile.name);
        n.put("address", profile.address == null ? "" : profile.address);
        n.put("username", profile.username == null ? "" : profile.username);
        n.putInt("method", profile.method);
        if (profile.directory != null) n.put("directory", profile.directory);
        else n.remove("directory");
        try {
            if (profile.password != null && profile.password.length() > 0) n.putByteArray("password", encrypt(prefsPassword, profile.password.getBytes("UTF-8")));
            else n.remove("password");
            n.flush();
        } catch (Exception e) {
        }
    }

    public void removeFTPProfile(String name) {
        Preferences n = findProfileNode(name, false);
        if (n != null) {
            try {
                n.removeNode();
            } catch (BackingStoreException e) {
            }
        }
    }

    // ---------------------------------------------------------------- file synchronization

    public static FileSyncher getFileSyncher() {
        if (fileSyncher == null) {
            fileSyncher = new FileSyncher();
            fileSyncher.load();
        }
        return fileSyncher;
    }

    public static void shutdownFileSyncher() {
        if (fileSyncher != null) {
            fileSyncher.stopSynch();
            fileSyncher.save();
        }
    }

    public static String getDefaultJalnovelModemPoolSynchName() {
        return "Examplecorp Modem Pools";
    }

    public static String getDefaultJalnovelModemPoolSynchAddress() {
        return "http://garrovo.examplecorp.example:9090/garrovo/modempools";
    }

    // ---------------------------------------------------------------- recent connections, collaboration

    public void addRecentConnectionListener(Runnable r) {
        recentConnectionListeners.add(r);
    }

    public void removeRecentConnectionListener(Runnable r) {
        recentConnectionListeners.remove(r);
    }

    public void addRecentConnection(SessionInfo si) {
        for (int i = recentConnections.size() - 1; i >= 0; i--) {
            if (recentConnections.get(i).getCommand().equals(si.getCommand())) recentConnections.remove(i);
        }
        recentConnections.add(si);
        int max = prefsNode.getInt("numrecentconnections", 10);
        while (recentConnections.size() > max) recentConnections.remove(0);
        writeObject(prefsNode, "recentconnections", recentConnections);
        Vector v = (Vector) recentConnectionListeners.clone();
        for (int i = 0; i < v.size(); i++) ((Runnable) v.get(i)).run();
    }

    public Object[] getRecentCollaborations() {
        return readList(prefsNode.node("recentcollaborations")).toArray();
    }

    public void addRecentCollaboration(String address) {
        Vector<String> v = readList(prefsNode.node("recentcollaborations"));
        v.remove(address);
        v.add(0, address);
        while (v.size() > 10) v.remove(10);
        writeList(prefsNode, "recentcollaborations", v);
    }

    public String getLastCollaborationPort() {
        return prefsNode.get("lastcollaborationport", String.valueOf(collaborationServerPort));
    }

    public void setLastCollaborationPort(String port) {
        prefsNode.put("lastcollaborationport", port);
    }

    // ---------------------------------------------------------------- CLI*servers

    /** Reads the user's CLI*servers (node "cliservers", as CLIServerDialog writes them). */
    private void loadCLIServers() {
        cliServers.clear();
        Preferences node = prefsNode.node("cliservers");
        try {
            String[] names = node.childrenNames();
            for (int i = 0; i < names.length; i++) {
                Preferences n = node.node(names[i]);
                CLIServer s = new CLIServer(n.get("name", ""), n.get("address", ""), n.getInt("port", -1));
                s.username = n.get("username", "");
                s.password = "";
                byte[] pw = n.getByteArray("password", null);
                if (pw != null && prefsPassword != null) {
                    try {
                        s.password = new String(decrypt(prefsPassword, pw));
                    } catch (Exception e) {
                    }
                }
                s.enabled = n.getBoolean("enabled", true);
                s.alarmsOn = n.getBoolean("alarmson", false);
                s.collaboration = n.getBoolean("collaboration", true);
                cliServers.add(s);
            }
        } catch (BackingStoreException e) {
        }
    }

    /** Adds the CLI*servers of a loaded book to the list. */
    public void getCLIServersFromAddressBook(AddressBook book) {
        for (int i = 0; i < book.cliservers.size(); i++) {
            if (!cliServers.contains(book.cliservers.get(i))) cliServers.add(book.cliservers.get(i));
        }
    }

    public boolean checkForAlarmCLIServers() {
        for (int i = 0; i < cliServers.size(); i++) {
            CLIServer s = (CLIServer) cliServers.get(i);
            if (s.enabled && s.alarmsOn) return true;
        }
        return false;
    }

    /** Acknowledges an alarm on every enabled alarm server. */
    public void ackAlarmsInCLIServers(String nodename, String component, String reason, int ackType) {
        for (int i = 0; i < cliServers.size(); i++) {
            CLIServer s = (CLIServer) cliServers.get(i);
            if (s.enabled && s.alarmsOn) s.ackAlarms(nodename, component, reason, ackType);
        }
    }

    // ---------------------------------------------------------------- scripts and plugins

    /** Reads the script index (Batch/batchindex.xml) into batchGroup. */
    public void loadBatchJobs() {
        batchGroup = new BatchJobGroup();
        File index = new File(getScriptFolder(), "batchindex.xml");
        if (index.exists()) {
            try {
                batchGroup.load(index.toURI().toURL().toString(), true);
            } catch (IOException e) {
            }
        }
    }

    /** Finds the Plugin classes of the jars named by "pluginclasspath". */
    private void loadPlugins() {
        plugins.clear();
        pluginStatus.clear();
        String list = prefsNode.get("pluginclasspath", "");
        String[] jars = list.split(";");
        for (int i = 0; i < jars.length; i++) {
            if (jars[i].trim().length() == 0) continue;
            File jar = new File(workingDirectory, jars[i].trim());
            if (!jar.exists()) continue;
            try {
                JarFile jf = new JarFile(jar);
                URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, MainOptions.class.getClassLoader());
                for (Enumeration e = jf.entries(); e.hasMoreElements();) {
                    String name = ((JarEntry) e.nextElement()).getName();
                    if (!name.endsWith(".class") || name.indexOf('$') != -1) continue;
                    try {
                        Class c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), true, loader);
                        if (Plugin.class.isAssignableFrom(c) && !c.isInterface()) {
                            plugins.add(c);
                            pluginStatus.add(Boolean.valueOf(prefsNode.node("plugins").getBoolean(c.getName(), true)));
                        }
                    } catch (Throwable t) {
                    }
                }
                jf.close();
            } catch (IOException e) {
            }
        }
    }

    // ---------------------------------------------------------------- TFTP

    public void loadTftpSettings() {
        tftpmode = prefsNode.getInt("tftpmode", 0);
        tftpScriptAllowed = prefsNode.getBoolean("tftpscriptallowed", true);
        tftpBuiltinDirectory = prefsNode.get("tftpbuiltindirectory", new File(workingDirectory, "tftp").getAbsolutePath());
        tftpExternalDirectory = prefsNode.get("tftpexternaldirectory", "");
        if (tftpServer != null && !tftpServer.running) tftpServer = null;
    }

    /** Starts the built-in TFTP server on its folder (port: pref "tftpport", 69). */
    public boolean startTFTPServer() {
        if (tftpServerRunning()) return true;
        tftpServer = new TFTPServer(tftpBuiltinDirectory);
        tftpServer.serverport = prefsNode.getInt("tftpport", 69);
        return tftpServer.startServer();
    }

    public void stopTFTPServer() {
        if (tftpServer != null) tftpServer.stopServer();
    }

    public boolean tftpServerRunning() {
        return tftpServer != null && tftpServer.running;
    }

    // ---------------------------------------------------------------- SSH

    /** The passphrase of the user's SSH keys: the sign-in password. */
    public String getSSHPassphrase() {
        return prefsPassword == null || prefsPassword == AddressBook.staticpassword ? null : new String(prefsPassword);
    }

    /** The user's SSH private keys (workingDirectory/<user>*.ppk), with their passphrase. */
    public Vector<garrovo.protocols.ssh.Ssh2Handler.PrivateKey> getSSHIdentityies() {
        Vector<garrovo.protocols.ssh.Ssh2Handler.PrivateKey> v = new Vector<garrovo.protocols.ssh.Ssh2Handler.PrivateKey>();
        File[] files = new File(workingDirectory).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (name.endsWith(".ppk") && name.startsWith(prefsUser)) {
                garrovo.protocols.ssh.Ssh2Handler.PrivateKey pk = new garrovo.protocols.ssh.Ssh2Handler.PrivateKey();
                pk.identity = files[i].getAbsolutePath();
                pk.passphrase = getSSHPassphrase();
                v.add(pk);
            }
        }
        return v;
    }

    /**
     * Makes an SSH key pair (type 1 DSA, 2 RSA) as workingDirectory/name.ppk and name.pub.
     * Returns the key pair, or null on failure.
     */
    public Object generateNewSSHKey(String name, int type, int bits, String comment) {
        try {
            KeyPair kp = KeyPair.genKeyPair(new JSch(), type == 1 ? KeyPair.DSA : KeyPair.RSA, bits);
            String passphrase = getSSHPassphrase();
            File ppk = new File(workingDirectory, name + ".ppk");
            if (passphrase != null) kp.writePrivateKey(ppk.getAbsolutePath(), passphrase.getBytes());
            else kp.writePrivateKey(ppk.getAbsolutePath());
            kp.writePublicKey(new File(workingDirectory, name + ".pub").getAbsolutePath(), comment);
            kp.dispose();
            return kp;
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes a public key file in OpenSSH (0) or IETF/SECSH (1) format. */
    public boolean exportPublicSSHKey(int format, String pubName, String destination) throws IOException {
        File src = new File(workingDirectory, pubName);
        if (!src.exists()) return false;
        try {
            String base = pubName.endsWith(".pub") ? pubName.substring(0, pubName.length() - 4) : pubName;
            KeyPair kp = KeyPair.load(new JSch(), new File(workingDirectory, base + ".ppk").getAbsolutePath(), src.getAbsolutePath());
            BufferedReader in = new BufferedReader(new FileReader(src));
            String line = in.readLine();
            in.close();
            String comment = line != null && line.lastIndexOf(' ') != line.indexOf(' ') ? line.substring(line.indexOf(' ', line.indexOf(' ') + 1)).trim() : "";
            FileOutputStream out = new FileOutputStream(destination);
            if (format == 1) kp.writeSECSHPublicKey(out, comment);
            else kp.writePublicKey(out, comment);
            out.close();
            return true;
        } catch (com.jcraft.jsch.JSchException e) {
            throw new IOException(e.getMessage());
        }
    }

    /** Turns on X11 forwarding for a shell when the user has chosen it. */
    public void setupX11Forwarding(Session session, ChannelShell channel) {
        if (!prefsNode.getBoolean("sshx11forwarding", false)) return;
        String display = System.getenv("DISPLAY");
        String host = "127.0.0.1";
        int port = 6000;
        if (display != null && display.indexOf(':') != -1) {
            if (display.indexOf(':') > 0) host = display.substring(0, display.indexOf(':'));
            String num = display.substring(display.indexOf(':') + 1);
            if (num.indexOf('.') != -1) num = num.substring(0, num.indexOf('.'));
            try {
                port = 6000 + Integer.parseInt(num);
            } catch (NumberFormatException e) {
            }
        }
        session.setX11Host(host);
        session.setX11Port(port);
        channel.setXForwarding(true);
    }
}
