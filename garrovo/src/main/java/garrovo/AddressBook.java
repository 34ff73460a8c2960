package garrovo;

import garrovo.ftp.FTPClient;
import garrovo.ftp.FTPException;
import garrovo.map.MapInfo;
import garrovo.node.NodeInfo;
import garrovo.node.NodeLogger;
import garrovo.node.NodeManager;
import garrovo.node.Proxy;
import garrovo.proxy.StoredScript;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.security.auth.login.LoginException;

/**
 * An address book: the devices, proxies, proxy scripts, CLI*servers and maps kept in one
 * password-encrypted .abk file.  The book's password can be stored, encrypted with the sign-in
 * password, in the user's preferences (node "books").
 *
 * File layout: the bytes "CLIABK", a format byte (0 = not encrypted, 1 = encrypted with
 * buildCipher), then the (encrypted) serialized contents, which begin with a check string.
 */
public class AddressBook implements Comparator {

    /** The key used where no password has been chosen (single-user mode, unprotected data). */
    public static char[] staticpassword = "garrovo.static.key".toCharArray();

    private static final byte[] MAGIC = "CLIABK".getBytes();
    private static final String CHECK = "GarroVo address book";
    /** The classes a book file is made of: the program's own and the Java values they hold. */
    private static final String BOOK_CLASSES = "garrovo\\..*|java\\.lang\\.(Object|String|Number|Integer|Long|Boolean)|java\\.util\\.(Hashtable|Vector)"
        + "|java\\.io\\.File|java\\.awt\\.(Color|Rectangle)|java\\.net\\.Inet[46]?Address|javax\\.swing\\.tree\\.DefaultMutableTreeNode";

    public String encryptedFilename = null;
    public char[] encryptionPassword = null;
    private char[] overridePassword = null;

    public boolean loaded = false;
    public boolean changed = false;
    public boolean badPassword = false;
    public boolean openedBefore = false;
    public boolean autoupdateFailed = false;
    public String lastAutoUpdate = "";

    public Vector<NodeInfo> nodeInformation = new Vector<NodeInfo>();
    public Vector<Proxy> proxies = new Vector<Proxy>();
    public Vector<StoredScript> proxyScripts = new Vector<StoredScript>();
    public Vector<CLIServer> cliservers = new Vector<CLIServer>();
    public Vector<MapInfo> mapInfoGroup = new Vector<MapInfo>();
    public Vector postLogonSets = new Vector();
    public NodeLogger nodeLogger = null;
    public long lastMapCollected = 0;
    public boolean buildSubmaps = true;

    /** Login defaults for the book's devices (DefaultLoginDialog). */
    public String defaultUser = "";
    public String defaultPassword = "";
    public int defaultSwitchType = 0;
    public boolean defaultBool1 = false;
    public String defaultString1 = "";
    public String defaultString2 = "";
    public String defaultString3 = "";
    public String defaultString4 = "";
    public Proxy defaultProxy = null;

    /** Remote configuration (auto-update) of the book. */
    public boolean remoteConfigEnabled = false;
    public boolean autoUploadEnabled = false;
    public int remoteConfigMethod = FileServerProfile.FTP;
    public String remoteConfigAddress = "";
    public String remoteConfigUser = "";
    public String remoteConfigPassword = "";
    public String remoteConfigDirectory = "";
    public String remoteConfigFile = "";
    public String remoteConfigBookPassword = "";
    public boolean remoteConfigOverwrite = true;
    public boolean remoteConfigDiscard = false;

    public AddressBookHandler addressBookHandler = null;
    public garrovo.node.ConsoleHandler consoleHandler = null;

    public AddressBook() {
    }

    public AddressBook(String filename, char[] password) {
        encryptedFilename = filename;
        encryptionPassword = password;
    }

    /**
     * Returns the PBE cipher for a password.
     */
    public static Cipher buildCipher(int mode, char[] password) {
        try {
            String algorithm = "PBEwithMD5andDES";
            SecretKey key = SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(password));
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(new String(password).getBytes("UTF-8"));
            byte[] salt = new byte[8];
            System.arraycopy(md.digest(), 0, salt, 0, 8);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(mode, key, new PBEParameterSpec(salt, 20));
            return cipher;
        } catch (Exception e) {
            throw new IllegalStateException("PBE cipher unavailable: " + e);
        }
    }

    /** Adds ".abk" to a file name that lacks it. */
    public static String checkAddressBookExtension(String filename) {
        if (filename != null && !filename.toLowerCase().endsWith(".abk")) filename += ".abk";
        return filename;
    }

    /** Returns the book file of that name in the book folder if it exists, else null. */
    public static File checkForExistingAddressBook(String filename) {
        File f = new File(MainOptions.getBookFolder(MainOptions.prefsNode), new File(checkAddressBookExtension(filename)).getName());
        return f.exists() ? f : null;
    }

    public String toString() {
        if (encryptedFilename == null) return "Temporary";
        String name = new File(encryptedFilename).getName();
        if (name.toLowerCase().endsWith(".abk")) name = name.substring(0, name.length() - 4);
        return name;
    }

    public int compare(Object o1, Object o2) {
        return o1.toString().compareToIgnoreCase(o2.toString());
    }

    /** Two books are the same book when they stand for the same file. */
    public boolean equals(Object o) {
        if (!(o instanceof AddressBook) || encryptedFilename == null || ((AddressBook) o).encryptedFilename == null) return o == this;
        return new File(encryptedFilename).getAbsoluteFile().equals(new File(((AddressBook) o).encryptedFilename).getAbsoluteFile());
    }

    public int hashCode() {
        return encryptedFilename == null ? super.hashCode() : new File(encryptedFilename).getAbsoluteFile().hashCode();
    }

    public void setEncryptionFilename(String filename) {
        encryptedFilename = checkAddressBookExtension(new File(filename).getAbsolutePath());
    }

    public void setOverridePassword(char[] password) {
        overridePassword = password;
        encryptionPassword = password;
    }

    // ---------------------------------------------------------------- stored passwords

    /** The registration node of this book in a user's preferences, or null. */
    private Preferences findBookNode(Preferences userPrefs, boolean create) {
        if (userPrefs == null || encryptedFilename == null) return null;
        Preferences books = userPrefs.node("books");
        String path = new File(encryptedFilename).getAbsolutePath();
        try {
            String[] children = books.childrenNames();
            for (int i = 0; i < children.length; i++) {
                Preferences n = books.node(children[i]);
                String p = n.get("path", null);
                if (p != null && new File(p).getAbsolutePath().equals(path)) return n;
            }
            if (!create) return null;
            int i = children.length;
            while (books.nodeExists("book" + i)) i++;
            Preferences n = books.node("book" + i);
            n.put("path", path);
            n.putInt("order", i);
            return n;
        } catch (BackingStoreException e) {
            return null;
        }
    }

    /**
     * Sets encryptionPassword to the password stored for this book by the given user (null when
     * none is stored).  Throws LoginException when the sign-in password can't read it.
     */
    public void lookup(String user, char[] prefsPassword) throws LoginException {
        encryptionPassword = null;
        Preferences node = findBookNode(MainOptions.getPreferences(user), false);
        if (node == null) return;
        byte[] stored = node.getByteArray("password", null);
        if (stored == null) return;
        try {
            encryptionPassword = new String(buildCipher(Cipher.DECRYPT_MODE, prefsPassword == null ? staticpassword : prefsPassword).doFinal(stored), "UTF-8").toCharArray();
        } catch (Exception e) {
            throw new LoginException("The stored password can't be read with this sign-in password.");
        }
    }

    /** Stores the book password for a user, registering the book for that user. */
    public void setStoredPassword(char[] password, String user, char[] prefsPassword) {
        Preferences node = findBookNode(MainOptions.getPreferences(user), true);
        if (node != null) setStoredPassword(node, password, user, prefsPassword);
    }

    /** Stores the book password in a registration node. */
    public void setStoredPassword(Preferences node, char[] password, String user, char[] prefsPassword) {
        if (password == null) {
            node.remove("password");
            return;
        }
        try {
            node.putByteArray("password", buildCipher(Cipher.ENCRYPT_MODE, prefsPassword == null ? staticpassword : prefsPassword)
                .doFinal(new String(password).getBytes("UTF-8")));
            node.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPreferredMap(String user) {
        Preferences node = findBookNode(MainOptions.getPreferences(user), false);
        return node == null ? null : node.get("preferredmap", null);
    }

    public void setPreferredMap(String map, String user) {
        Preferences node = findBookNode(MainOptions.getPreferences(user), true);
        if (node != null) node.put("preferredmap", map);
    }

    // ---------------------------------------------------------------- load and save

    /** Loads the book with the given password. */
    public void load(char[] password) throws BadAddressbookPasswordException, AddressBookInvalidException, IOException {
        if (encryptedFilename == null) throw new AddressBookInvalidException("No address book file.");
        File f = new File(encryptedFilename);
        if (!f.exists()) throw new FileNotFoundException("Address book not found: " + encryptedFilename);
        byte[] data = new byte[(int) f.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(f));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        readContents(data, password);
        encryptionPassword = password;
        loaded = true;
        changed = false;
        badPassword = false;
        openedBefore = true;
        if (addressBookHandler != null) addressBookHandler.addressbookLoaded(this);
    }

    /**
     * Loads the book with its override password, or else with the password the user has stored
     * for it.
     */
    public void load(String user, char[] prefsPassword) throws BadAddressbookPasswordException, AddressBookInvalidException {
        load(false, true, user, prefsPassword);
    }

    /**
     * Loads the book with its override password, or with the password the user has stored for
     * it, or (tryCurrentPassword) with its current password.  A loaded book is read again only
     * with reload.
     */
    public void load(boolean tryCurrentPassword, boolean reload, String user, char[] prefsPassword)
            throws BadAddressbookPasswordException, AddressBookInvalidException {
        if (loaded && !reload) return;
        Vector<char[]> tries = new Vector<char[]>();
        if (overridePassword != null) {
            tries.add(overridePassword);
        } else {
            char[] current = encryptionPassword;
            try {
                lookup(user, prefsPassword);
                if (encryptionPassword != null) tries.add(encryptionPassword);
            } catch (LoginException e) {
            }
            if (tryCurrentPassword && current != null) tries.add(current);
            encryptionPassword = current;
        }
        if (tries.isEmpty()) tries.add(null);
        for (int i = 0; i < tries.size(); i++) {
            try {
                load(tries.get(i));
                return;
            } catch (BadAddressbookPasswordException e) {
            } catch (IOException e) {
                throw new AddressBookInvalidException(e.getMessage());
            }
        }
        badPassword = true;
        throw new BadAddressbookPasswordException("Incorrect password for the " + this + " address book.");
    }

    private void readContents(byte[] data, char[] password) throws BadAddressbookPasswordException, AddressBookInvalidException {
        if (data.length < MAGIC.length + 1) throw new AddressBookInvalidException("Not an address book: " + encryptedFilename);
        for (int i = 0; i < MAGIC.length; i++) {
            if (data[i] != MAGIC[i]) throw new AddressBookInvalidException("Not an address book: " + encryptedFilename);
        }
        boolean encrypted = data[MAGIC.length] == 1;
        byte[] contents = new byte[data.length - MAGIC.length - 1];
        System.arraycopy(data, MAGIC.length + 1, contents, 0, contents.length);
        if (encrypted) {
            if (password == null) throw new BadAddressbookPasswordException("A password is needed for the " + this + " address book.");
            try {
                contents = buildCipher(Cipher.DECRYPT_MODE, password).doFinal(contents);
            } catch (BadPaddingException e) {
                throw new BadAddressbookPasswordException("Incorrect password for the " + this + " address book.");
            } catch (IllegalBlockSizeException e) {
                throw new AddressBookInvalidException("Damaged address book: " + encryptedFilename);
            }
        }
        Hashtable h;
        try {
            ObjectInputStream in = FileServerProfile.openObjectStream(new ByteArrayInputStream(contents), BOOK_CLASSES);
            if (!CHECK.equals(in.readUTF())) throw new IOException();
            h = (Hashtable) in.readObject();
            in.close();
        } catch (Exception e) {
            if (encrypted) throw new BadAddressbookPasswordException("Incorrect password for the " + this + " address book.");
            throw new AddressBookInvalidException("Damaged address book: " + encryptedFilename);
        }
        nodeInformation = (Vector<NodeInfo>) h.get("nodes");
        proxies = (Vector<Proxy>) h.get("proxies");
        proxyScripts = (Vector<StoredScript>) h.get("proxyscripts");
        cliservers = (Vector<CLIServer>) h.get("cliservers");
        mapInfoGroup = (Vector<MapInfo>) h.get("maps");
        postLogonSets = (Vector) h.get("postlogonsets");
        nodeLogger = (NodeLogger) h.get("nodelogger");
        Hashtable s = (Hashtable) h.get("settings");
        defaultUser = (String) s.get("defaultUser");
        defaultPassword = (String) s.get("defaultPassword");
        defaultSwitchType = ((Integer) s.get("defaultSwitchType")).intValue();
        defaultBool1 = ((Boolean) s.get("defaultBool1")).booleanValue();
        defaultString1 = (String) s.get("defaultString1");
        defaultString2 = (String) s.get("defaultString2");
        defaultString3 = (String) s.get("defaultString3");
        defaultString4 = (String) s.get("defaultString4");
        buildSubmaps = ((Boolean) s.get("buildSubmaps")).booleanValue();
        lastMapCollected = ((Long) s.get("lastMapCollected")).longValue();
        remoteConfigEnabled = ((Boolean) s.get("remoteConfigEnabled")).booleanValue();
        autoUploadEnabled = ((Boolean) s.get("autoUploadEnabled")).booleanValue();
        remoteConfigMethod = ((Integer) s.get("remoteConfigMethod")).intValue();
        remoteConfigAddress = (String) s.get("remoteConfigAddress");
        remoteConfigUser = (String) s.get("remoteConfigUser");
        remoteConfigPassword = (String) s.get("remoteConfigPassword");
        remoteConfigDirectory = (String) s.get("remoteConfigDirectory");
        remoteConfigFile = (String) s.get("remoteConfigFile");
        remoteConfigBookPassword = (String) s.get("remoteConfigBookPassword");
        remoteConfigOverwrite = ((Boolean) s.get("remoteConfigOverwrite")).booleanValue();
        remoteConfigDiscard = ((Boolean) s.get("remoteConfigDiscard")).booleanValue();
        defaultProxy = findProxy(defaultString1);
        for (int i = 0; i < nodeInformation.size(); i++) nodeInformation.get(i).book = this;
    }

    private byte[] writeContents(char[] password) throws IOException {
        Hashtable s = new Hashtable();
        s.put("defaultUser", defaultUser == null ? "" : defaultUser);
        s.put("defaultPassword", defaultPassword == null ? "" : defaultPassword);
        s.put("defaultSwitchType", Integer.valueOf(defaultSwitchType));
        s.put("defaultBool1", Boolean.valueOf(defaultBool1));
        s.put("defaultString1", defaultString1 == null ? "" : defaultString1);
        s.put("defaultString2", defaultString2 == null ? "" : defaultString2);
        s.put("defaultString3", defaultString3 == null ? "" : defaultString3);
        s.put("defaultString4", defaultString4 == null ? "" : defaultString4);
        s.put("buildSubmaps", Boolean.valueOf(buildSubmaps));
        s.put("lastMapCollected", Long.valueOf(lastMapCollected));
        s.put("remoteConfigEnabled", Boolean.valueOf(remoteConfigEnabled));
        s.put("autoUploadEnabled", Boolean.valueOf(autoUploadEnabled));
        s.put("remoteConfigMethod", Integer.valueOf(remoteConfigMethod));
        s.put("remoteConfigAddress", remoteConfigAddress == null ? "" : remoteConfigAddress);
        s.put("remoteConfigUser", remoteConfigUser == null ? "" : remoteConfigUser);
        s.put("remoteConfigPassword", remoteConfigPassword == null ? "" : remoteConfigPassword);
        s.put("remoteConfigDirectory", remoteConfigDirectory == null ? "" : remoteConfigDirectory);
        s.put("remoteConfigFile", remoteConfigFile == null ? "" : remoteConfigFile);
        s.put("remoteConfigBookPassword", remoteConfigBookPassword == null ? "" : remoteConfigBookPassword);
        s.put("remoteConfigOverwrite", Boolean.valueOf(remoteConfigOverwrite));
        s.put("remoteConfigDiscard", Boolean.valueOf(remoteConfigDiscard));
        Hashtable h = new Hashtable();
        h.put("nodes", nodeInformation);
        h.put("proxies", proxies);
        h.put("proxyscripts", proxyScripts);
        h.put("cliservers", cliservers);
        h.put("maps", mapInfoGroup);
        h.put("postlogonsets", postLogonSets);
        if (nodeLogger != null) h.put("nodelogger", nodeLogger);
        h.put("settings", s);

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(b);
        out.writeUTF(CHECK);
        out.writeObject(h);
        out.close();
        byte[] contents = b.toByteArray();
        if (password != null) {
            try {
                contents = buildCipher(Cipher.ENCRYPT_MODE, password).doFinal(contents);
            } catch (Exception e) {
                throw new IOException("Unable to encrypt the address book: " + e.getMessage());
            }
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(MAGIC);
        file.write(password != null ? 1 : 0);
        file.write(contents);
        return file.toByteArray();
    }

    private void writeFile(File f, char[] password) throws IOException {
        byte[] data = writeContents(password);
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** Writes a loaded book to its file with its password. */
    public void save() {
        if (!loaded || encryptedFilename == null) return;
        try {
            writeFile(new File(encryptedFilename), encryptionPassword);
            changed = false;
        } catch (IOException e) {
            System.err.println("Unable to save address book " + encryptedFilename + ": " + e.getMessage());
        }
    }

    /** Writes the book in a file format (only format 0 exists). */
    public void save(int format) {
        save();
    }

    /** Writes a new book and stores its password for the user. */
    public void saveForced(String user, char[] prefsPassword) {
        loaded = true;
        save();
        setStoredPassword(encryptionPassword, user, prefsPassword);
    }

    // ---------------------------------------------------------------- contents

    public int getNodeCount() { return nodeInformation.size(); }

    public NodeInfo get(int index) { return nodeInformation.get(index); }

    /**
     * The device of that name, or of that full name (name/region/site/...); a name that several
     * devices share can't be found by the name alone.
     */
    public NodeInfo findNode(String name) throws AddressBookMultinodeException {
        if (name == null) return null;
        NodeInfo found = null;
        for (int i = 0; i < nodeInformation.size(); i++) {
            NodeInfo ni = nodeInformation.get(i);
            if (name.equalsIgnoreCase(ni.getFullName())) return ni;
            if (name.equalsIgnoreCase(ni.name)) {
                if (found != null) throw new AddressBookMultinodeException("More than one device is named " + name + ".");
                found = ni;
            }
        }
        return found;
    }

    /** The first device of that name. */
    NodeInfo findFirst(String name) {
        for (int i = 0; name != null && i < nodeInformation.size(); i++) {
            if (name.equalsIgnoreCase(nodeInformation.get(i).name)) return nodeInformation.get(i);
        }
        return null;
    }

    /** True when more than one device has that name. */
    public boolean isNameDuplicated(String name) {
        int count = 0;
        for (int i = 0; i < nodeInformation.size(); i++) {
            if (name != null && name.equalsIgnoreCase(nodeInformation.get(i).name)) count++;
        }
        return count > 1;
    }

    /** Adds a device, replacing a device of the same name. */
    public void addSwitch(NodeInfo ni) {
        addSwitch(ni, true);
    }

    /** Adds a device; with replace, a device of the same name is replaced. */
    public void addSwitch(NodeInfo ni, boolean replace) {
        if (replace) {
            NodeInfo old = findFirst(ni.name);
            if (old != null) nodeInformation.remove(old);
        }
        ni.book = this;
        nodeInformation.add(ni);
        changed = true;
    }

    /** Removes the device of that name; more than one device of that name can't be removed. */
    public boolean remove(String name) throws AddressBookMultinodeException {
        Vector<NodeInfo> found = new Vector<NodeInfo>();
        for (int i = 0; i < nodeInformation.size(); i++) {
            if (nodeInformation.get(i).name != null && nodeInformation.get(i).name.equalsIgnoreCase(name)) found.add(nodeInformation.get(i));
        }
        if (found.size() > 1) throw new AddressBookMultinodeException("More than one device is named " + name + ".");
        if (found.size() == 0) return false;
        nodeInformation.remove(found.get(0));
        changed = true;
        return true;
    }

    /** Empties the book; it is read again from its file when next loaded. */
    public void clear() {
        nodeInformation.clear();
        proxies.clear();
        proxyScripts.clear();
        cliservers.clear();
        mapInfoGroup.clear();
        postLogonSets.clear();
        changed = true;
        loaded = false;
    }

    public String[] getExistingNodeTypes() {
        TreeSet set = new TreeSet();
        for (int i = 0; i < nodeInformation.size(); i++) {
            NodeInfo ni = nodeInformation.get(i);
            String type = NodeManager.getShortNodeTypeString(ni.nodeType, ni.nodeSubType);
            if (type != null) set.add(type);
        }
        return (String[]) set.toArray(new String[0]);
    }

    private String[] collect(int which) {
        TreeSet set = new TreeSet();
        for (int i = 0; i < nodeInformation.size(); i++) {
            NodeInfo ni = nodeInformation.get(i);
            String s = which == 0 ? ni.site : which == 1 ? ni.region : which == 2 ? ni.siteid : ni.siteid2;
            if (s != null && s.length() > 0) set.add(s);
        }
        return (String[]) set.toArray(new String[0]);
    }

    public String[] getSites() { return collect(0); }
    public String[] getRegions() { return collect(1); }
    public String[] getSiteIDs() { return collect(2); }
    public String[] getSiteID2s() { return collect(3); }

    public Proxy findProxy(String name) {
        if (name == null) return null;
        for (int i = 0; i < proxies.size(); i++) {
            if (name.equals(proxies.get(i).name)) return proxies.get(i);
        }
        return null;
    }

    /** Adds a proxy, replacing one of the same name. */
    public void addProxy(Proxy proxy) {
        Proxy old = findProxy(proxy.name);
        if (old != null) proxies.remove(old);
        proxies.add(proxy);
        changed = true;
    }

    public void removeProxy(String name) {
        Proxy old = findProxy(name);
        if (old != null) {
            proxies.remove(old);
            changed = true;
        }
    }

    /** Replaces a proxy, and points the devices that used it at the new one. */
    public void replaceProxy(Proxy oldProxy, Proxy newProxy) {
        int i = proxies.indexOf(oldProxy);
        if (i == -1) proxies.add(newProxy);
        else proxies.set(i, newProxy);
        for (int j = 0; j < nodeInformation.size(); j++) {
            if (nodeInformation.get(j).proxy == oldProxy) nodeInformation.get(j).proxy = newProxy;
        }
        changed = true;
    }

    /** The number of devices that use the named proxy. */
    public int getProxyReferences(String name) {
        int count = 0;
        for (int i = 0; i < nodeInformation.size(); i++) {
            Proxy p = nodeInformation.get(i).proxy;
            if (p != null && p.name != null && p.name.equals(name)) count++;
        }
        return count;
    }

    public void addProxyScript(StoredScript script) {
        proxyScripts.remove(script);
        proxyScripts.add(script);
        changed = true;
    }

    public void addCLIServer(CLIServer server) {
        cliservers.remove(server);
        cliservers.add(server);
        changed = true;
    }

    public void clearCLIServers() {
        cliservers.clear();
        changed = true;
    }

    /**
     * Takes the devices of another book: with overwrite, devices of the same name are replaced;
     * with discard, devices the other book lacks are removed.  Unless nodesOnly, the proxies,
     * proxy scripts, CLI*servers, maps and login defaults are taken too.
     */
    public void updateFrom(AddressBook other, boolean overwrite, boolean discard, boolean nodesOnly) {
        if (discard) {
            for (int i = nodeInformation.size() - 1; i >= 0; i--) {
                if (other.findFirst(nodeInformation.get(i).name) == null) nodeInformation.remove(i);
            }
        }
        for (int i = 0; i < other.nodeInformation.size(); i++) {
            NodeInfo ni = other.nodeInformation.get(i);
            if (findFirst(ni.name) == null || overwrite) addSwitch(ni, true);
        }
        if (!nodesOnly) {
            for (int i = 0; i < other.proxies.size(); i++) addProxy(other.proxies.get(i));
            for (int i = 0; i < other.proxyScripts.size(); i++) addProxyScript(other.proxyScripts.get(i));
            for (int i = 0; i < other.cliservers.size(); i++) addCLIServer(other.cliservers.get(i));
            for (int i = 0; i < other.mapInfoGroup.size(); i++) {
                if (!mapInfoGroup.contains(other.mapInfoGroup.get(i))) mapInfoGroup.add(other.mapInfoGroup.get(i));
            }
            for (int i = 0; i < other.postLogonSets.size(); i++) {
                if (!postLogonSets.contains(other.postLogonSets.get(i))) postLogonSets.add(other.postLogonSets.get(i));
            }
            defaultUser = other.defaultUser;
            defaultPassword = other.defaultPassword;
            defaultSwitchType = other.defaultSwitchType;
            defaultBool1 = other.defaultBool1;
            defaultString1 = other.defaultString1;
            defaultString2 = other.defaultString2;
            defaultString3 = other.defaultString3;
            defaultString4 = other.defaultString4;
            defaultProxy = findProxy(defaultString1);
        }
        changed = true;
    }

    // ---------------------------------------------------------------- import

    /** Imports devices from a tab-delimited text file (format "nupatsr"). */
    public int importFromTextFile(File f, boolean clearFirst, String proxyName) throws FileNotFoundException, IOException {
        if (!f.exists()) throw new FileNotFoundException(f.getAbsolutePath());
        if (clearFirst) nodeInformation.clear();
        int before = nodeInformation.size();
        ABImport.ImportResult result = ABImport.importFromFile(this, f, "nupatsr".toCharArray(), true);
        Proxy proxy = findProxy(proxyName);
        if (proxy != null) {
            for (int i = before; i < nodeInformation.size(); i++) nodeInformation.get(i).proxy = proxy;
        }
        return result.imported;
    }

    /** Imports devices from a text file on an FTP server. */
    public int importFromFTP(String address, String user, String password, String filename, boolean clearFirst, String proxyName)
            throws FTPException, FileNotFoundException, IOException {
        File tmp = File.createTempFile("abimport", ".txt");
        try {
            FTPClient ftp = new FTPClient();
            ftp.connectTo(address, user, password);
            try {
                ftp.getFile(tmp.getAbsolutePath(), filename, null);
            } finally {
                ftp.disconnect();
            }
            return importFromTextFile(tmp, clearFirst, proxyName);
        } finally {
            tmp.delete();
        }
    }

    // ---------------------------------------------------------------- remote configuration

    /** Updates the book from its configured remote copy. */
    public void download(String user, char[] prefsPassword)
            throws FTPException, BadAddressbookPasswordException, AddressBookInvalidException, IOException {
        char[] bookPassword = remoteConfigBookPassword == null ? null : remoteConfigBookPassword.toCharArray();
        switch (remoteConfigMethod) {
            case FileServerProfile.URL:
                downloadURL(remoteConfigFile, bookPassword, remoteConfigOverwrite, remoteConfigDiscard, user, prefsPassword);
                break;
            case FileServerProfile.MAP:
                downloadMAP(new File(remoteConfigAddress, remoteConfigFile).getPath(), bookPassword, remoteConfigOverwrite, remoteConfigDiscard, user, prefsPassword);
                break;
            default:
                downloadFTP(remoteConfigAddress, remoteConfigUser, remoteConfigPassword, remoteConfigDirectory, remoteConfigFile,
                    bookPassword, remoteConfigOverwrite, remoteConfigDiscard, user, prefsPassword);
        }
    }

    public void downloadFTP(String address, String user, String password, String directory, String file, char[] bookPassword,
            boolean overwrite, boolean discard, String prefsUser, char[] prefsPassword)
            throws FTPException, BadAddressbookPasswordException, AddressBookInvalidException, IOException {
        File tmp = File.createTempFile("abdownload", ".abk");
        try {
            FTPClient ftp = new FTPClient();
            ftp.connectTo(address, user, password);
            try {
                if (directory != null && directory.length() > 0) ftp.cwd(directory);
                ftp.getFile(tmp.getAbsolutePath(), file, null);
            } finally {
                ftp.disconnect();
            }
            updateFromFile(tmp, bookPassword, overwrite, discard);
        } finally {
            tmp.delete();
        }
    }

    public void downloadURL(String url, char[] bookPassword, boolean overwrite, boolean discard, String prefsUser, char[] prefsPassword)
            throws FTPException, BadAddressbookPasswordException, AddressBookInvalidException, IOException {
        File tmp = File.createTempFile("abdownload", ".abk");
        try {
            InputStream in = new URL(url).openStream();
            FileOutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            out.close();
            in.close();
            updateFromFile(tmp, bookPassword, overwrite, discard);
        } finally {
            tmp.delete();
        }
    }

    public void downloadMAP(String path, char[] bookPassword, boolean overwrite, boolean discard, String prefsUser, char[] prefsPassword)
            throws FTPException, BadAddressbookPasswordException, AddressBookInvalidException, IOException {
        updateFromFile(new File(path), bookPassword, overwrite, discard);
    }

    private void updateFromFile(File f, char[] bookPassword, boolean overwrite, boolean discard)
            throws BadAddressbookPasswordException, AddressBookInvalidException, IOException {
        AddressBook remote = new AddressBook(f.getAbsolutePath(), bookPassword);
        remote.load(bookPassword);
        updateFrom(remote, overwrite, discard, false);
        lastAutoUpdate = new Date().toString();
        autoupdateFailed = false;
    }

    /** Sends the book to its configured remote location. */
    public void upload() throws BadAddressbookPasswordException, FTPException, IOException {
        upload(remoteConfigAddress, remoteConfigUser, remoteConfigPassword, remoteConfigDirectory, remoteConfigFile,
            remoteConfigBookPassword == null ? null : remoteConfigBookPassword.toCharArray(), remoteConfigMethod);
    }

    /** Sends a copy of the book, encrypted with bookPassword, by FTP or to a folder. */
    public void upload(String address, String user, String password, String directory, String file, char[] bookPassword, int method)
            throws BadAddressbookPasswordException, FTPException, IOException {
        if (!loaded) throw new BadAddressbookPasswordException("The " + this + " address book is not loaded.");
        if (method == FileServerProfile.MAP) {
            writeFile(new File(address, file), bookPassword);
            return;
        }
        if (method != FileServerProfile.FTP) throw new FTPException("Address books can't be uploaded to a URL.");
        File tmp = File.createTempFile("abupload", ".abk");
        try {
            writeFile(tmp, bookPassword);
            FTPClient ftp = new FTPClient();
            ftp.connectTo(address, user, password);
            try {
                if (directory != null && directory.length() > 0) ftp.cwd(directory);
                ftp.sendFile(tmp.getAbsolutePath(), file);
            } finally {
                ftp.disconnect();
            }
        } finally {
            tmp.delete();
        }
    }
}
