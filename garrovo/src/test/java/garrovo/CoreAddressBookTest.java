package garrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import garrovo.map.MapInfo;
import garrovo.map.MapNode;
import garrovo.map.MapTreeNode;
import garrovo.node.NodeInfo;
import garrovo.node.NodeLogger;
import garrovo.node.Proxy;
import garrovo.proxy.StoredScript;

import java.io.File;
import java.io.FileOutputStream;

import javax.security.auth.login.LoginException;

import org.junit.Test;

/**
 * Address books: create, open with the password, add and remove devices, save and reopen; the
 * stored book passwords of a user; the ABImport and ABLoad commands.
 */
public class CoreAddressBookTest {

    private static NodeInfo node(String name, String address, String site) {
        NodeInfo ni = new NodeInfo();
        ni.name = name;
        ni.address = address;
        ni.site = site;
        return ni;
    }

    @Test
    public void createSaveReopenAddAndRemove() throws Exception {
        File dir = CoreTestSupport.folder("ab-basic");
        AddressBook book = new AddressBook(new File(dir, "lab.abk").getPath(), "labpass".toCharArray());
        book.loaded = true;
        book.addSwitch(node("r1", "127.0.0.1", "east"));
        book.addSwitch(node("r2", "127.0.0.2", "west"));
        book.save();

        AddressBook reopened = new AddressBook(book.encryptedFilename, null);
        reopened.load("labpass".toCharArray());
        assertEquals(2, reopened.getNodeCount());
        assertEquals("127.0.0.2", reopened.findNode("r2").address);
        assertEquals("east", reopened.getSites()[0]);

        assertTrue(reopened.remove("r1"));
        assertFalse(reopened.remove("r1"));
        reopened.save();
        AddressBook again = new AddressBook(book.encryptedFilename, null);
        again.load("labpass".toCharArray());
        assertEquals(1, again.getNodeCount());
        assertNull(again.findNode("r1"));
    }

    @Test
    public void wrongPasswordAndDamagedFilesAreRefused() throws Exception {
        File dir = CoreTestSupport.folder("ab-refused");
        AddressBook book = new AddressBook(new File(dir, "lab.abk").getPath(), "labpass".toCharArray());
        book.loaded = true;
        book.save();
        try {
            new AddressBook(book.encryptedFilename, null).load("wrongpass".toCharArray());
            fail("wrong password accepted");
        } catch (BadAddressbookPasswordException e) {
        }
        try {
            new AddressBook(book.encryptedFilename, null).load((char[]) null);
            fail("encrypted book opened without a password");
        } catch (BadAddressbookPasswordException e) {
        }

        File other = new File(dir, "other.abk");
        FileOutputStream out = new FileOutputStream(other);
        out.write("not a book".getBytes());
        out.close();
        try {
            new AddressBook(other.getPath(), null).load("labpass".toCharArray());
            fail("a file that is no book was read");
        } catch (AddressBookInvalidException e) {
        }

        // a book without a password is readable with any
        AddressBook open = new AddressBook(new File(dir, "open.abk").getPath(), null);
        open.loaded = true;
        open.addSwitch(node("r9", "127.0.0.9", null));
        open.save();
        AddressBook reread = new AddressBook(open.encryptedFilename, null);
        reread.load("anything".toCharArray());
        assertEquals(1, reread.getNodeCount());
    }

    @Test
    public void booksReadOnlyTheKindsOfObjectsTheyHold() throws Exception {
        File dir = CoreTestSupport.folder("ab-classes");
        AddressBook book = new AddressBook(new File(dir, "lab.abk").getPath(), null);
        book.loaded = true;
        book.addSwitch(node("r1", "127.0.0.1", "east"));
        Proxy proxy = new Proxy();
        proxy.name = "jump";
        proxy.addField("host", "127.0.0.5");
        book.addProxy(proxy);
        book.addProxyScript(new StoredScript("login", new File(dir, "login.js")));
        MapInfo map = new MapInfo("lab");
        map.mapNodes.add(new MapNode("r1", 1, 0, 10, 10, 40, 40));
        map.mapTreeNode = new MapTreeNode(map);
        book.mapInfoGroup.add(map);
        book.nodeLogger = new NodeLogger("127.0.0.1", 514);
        book.save();
        AddressBook reread = new AddressBook(book.encryptedFilename, null);
        reread.load((char[]) null);
        assertEquals("127.0.0.5", reread.findProxy("jump").getField("host"));
        assertEquals("lab", reread.mapInfoGroup.get(0).mapTreeNode.getUserObject().toString());

        // an object of any other class makes the file no book
        book.postLogonSets.add(new java.util.Date());
        book.save();
        try {
            new AddressBook(book.encryptedFilename, null).load((char[]) null);
            fail("a book holding a Date was read");
        } catch (AddressBookInvalidException e) {
        }
    }

    @Test
    public void duplicateNamesNeedTheFullName() throws Exception {
        AddressBook book = new AddressBook();
        book.addSwitch(node("r1", "127.0.0.1", "east"), false);
        book.addSwitch(node("r1", "127.0.0.2", "west"), false);
        assertTrue(book.isNameDuplicated("r1"));
        try {
            book.findNode("r1");
            fail("ambiguous name resolved");
        } catch (AddressBookMultinodeException e) {
        }
        assertEquals("127.0.0.2", book.findNode("r1/west").address);
        try {
            book.remove("r1");
            fail("ambiguous name removed");
        } catch (AddressBookMultinodeException e) {
        }
        // adding with replace takes the place of a device of the same name
        book.addSwitch(node("r2", "127.0.0.3", null));
        book.addSwitch(node("r2", "127.0.0.4", null));
        assertEquals(3, book.getNodeCount());
        assertEquals("127.0.0.4", book.findNode("r2").address);
    }

    @Test
    public void storedPasswordsOpenBooksForTheirUser() throws Exception {
        File dir = CoreTestSupport.folder("ab-stored");
        String user = "coreab" + System.nanoTime();
        MainOptions options = new MainOptions(user);
        options.changeStoredPasswordEncryptionKey("signin-pass".toCharArray());

        AddressBook book = new AddressBook(new File(dir, "lab.abk").getPath(), "labpass".toCharArray());
        book.saveForced(user, MainOptions.prefsPassword);

        AddressBook reopened = new AddressBook(book.encryptedFilename, null);
        reopened.load(user, "signin-pass".toCharArray());
        assertTrue(reopened.loaded);
        try {
            new AddressBook(book.encryptedFilename, null).lookup(user, "wrong-signin".toCharArray());
            fail("stored password read with the wrong sign-in password");
        } catch (LoginException e) {
        }
        try {
            new AddressBook(book.encryptedFilename, null).load(user, "wrong-signin".toCharArray());
            fail("book opened with the wrong sign-in password");
        } catch (BadAddressbookPasswordException e) {
        }
    }

    @Test(timeout = 90000)
    public void abimportAndAbloadCommands() throws Exception {
        File dir = CoreTestSupport.folder("ab-commands");
        CoreTestSupport.Result r = CoreTestSupport.run(dir, null, "garrovo.ABImport",
            "-p", "labpass", "-new", "-format", "nat", "-add", "r1", "127.0.0.1", "telnet",
            "-add", "r2", "127.0.0.2", "ssh", "lab.abk");
        assertEquals(r.output, 0, r.exitCode);
        r = CoreTestSupport.run(dir, null, "garrovo.ABImport", "-p", "labpass", "-remove", "r1", "lab.abk");
        assertTrue(r.output, r.output.indexOf("Removed r1") != -1);
        r = CoreTestSupport.run(dir, null, "garrovo.ABImport", "-p", "labpass", "-list", "lab.abk");
        assertTrue(r.output, r.output.indexOf("r2 (SSH)") != -1);
        assertTrue(r.output, r.output.indexOf("r1 (") == -1);
        r = CoreTestSupport.run(dir, null, "garrovo.ABImport", "-p", "wrongpass", "-count", "lab.abk");
        assertTrue(r.output, r.output.indexOf("Incorrect password") != -1);

        String user = "coreabload" + System.nanoTime();
        new MainOptions(user).changeStoredPasswordEncryptionKey("signin-pass".toCharArray());
        r = CoreTestSupport.run(dir, null, "garrovo.ABLoad", "-p", "wrongpass", "-cliuser", user,
            "-clipassword", "signin-pass", "lab.abk");
        assertTrue(r.output, r.output.indexOf("Address book password incorrect.") != -1);
        r = CoreTestSupport.run(dir, null, "garrovo.ABLoad", "-p", "labpass", "-cliuser", user,
            "-clipassword", "wrong-signin", "lab.abk");
        assertTrue(r.output, r.output.indexOf("startup username/password incorrect") != -1);
        r = CoreTestSupport.run(dir, null, "garrovo.ABLoad", "-p", "labpass", "-cliuser", user,
            "-clipassword", "signin-pass", "lab.abk");
        assertTrue(r.output, r.output.indexOf("Successful.") != -1);

        // the stored password opens the book when the user starts
        java.util.prefs.Preferences.userRoot().sync();
        MainOptions options = new MainOptions(user, "signin-pass".toCharArray());
        options.initialize();
        assertNotNull(options.findNode("r2"));
    }
}
