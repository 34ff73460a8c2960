package com.tallato.eem.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixrolio.optivity.ncs.BooleanAttributeID;
import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryEnumeration;
import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.ixrolio.optivity.ncs.IndexedIntegralAttributeID;
import com.ixrolio.optivity.ncs.IndexedTextAttributeID;
import com.ixrolio.optivity.ncs.RowID;
import com.ixrolio.optivity.ncs.TableID;
import com.ixrolio.optivity.ncs.drivers.core.model.User;
import com.tallato.eem.data.nml.NmlDirectoryEntry;
import com.tallato.eem.data.nml.ejb.NmlDirectoryEntryBean;
import com.tallato.eem.data.storage.Database;
import com.tallato.eem.data.storage.DatabaseDirectoryEntryKey;
import com.tallato.eem.util.OperationContext;
import com.tallato.eem.util.UserContext;
import datahost.DataLayerHost;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import javax.ejb.ObjectNotFoundException;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: directory entries through the cache and the storage on Derby, reloaded by a new run. */
public class DirectoryStoreTest {

    static final String FOLDER = "com.ixrolio.optivity.ncs.drivers.core.model.Folder";
    static final String USER = "com.ixrolio.optivity.ncs.drivers.core.model.User";
    static final TableID HOSTS = new TableID("ALLOWED_HOSTS");
    static final IndexedTextAttributeID HOST = new IndexedTextAttributeID("ALLOWED_HOSTS", "HOST");
    static final IndexedIntegralAttributeID PORT = new IndexedIntegralAttributeID("ALLOWED_HOSTS", "PORT");
    static final BooleanAttributeID ENABLED = new BooleanAttributeID("ENABLED", "ENABLED");

    @BeforeClass
    public static void startHost() throws Exception {
        HostFixture.start();
    }

    static DirectoryEntry child(DirectoryEntry parent, String name) {
        DirectoryEntryEnumeration en = parent.getChildren();
        while (en.hasMoreElements()) {
            DirectoryEntry e = en.nextElement();
            if (name.equals(e.getName())) {
                return e;
            }
        }
        return null;
    }

    static DirectoryEntry configFolder() throws Exception {
        DirectoryEntryEnumeration roots = DataService.getCurrent().getRootEntries();
        while (roots.hasMoreElements()) {
            DirectoryEntry root = roots.nextElement();
            if (root.isa("com.ixrolio.optivity.ncs.drivers.core.model.ConfigurationDataFolder")) {
                return root;
            }
        }
        return null;
    }

    @Test
    public void entriesAreStoredAndReloadedByANewRun() throws Exception {
        OperationContext.setUserContext(UserContext.getSuperUserContext());
        DirectoryEntry config = configFolder();
        assertNotNull(config);
        DataLayerHost.commit();

        DirectoryEntry lab = config.addChild(FOLDER);
        lab.setName("Lab");
        DirectoryEntry other = config.addChild(FOLDER);
        other.setName("Other");
        DirectoryEntry user = lab.addChild(USER);
        user.setName("alice");
        user.setAttributeValue(User.USER_NAME__USER_NAME, "alice");
        user.setAttributeValue(ENABLED, false);
        RowID r1 = user.insertAttributeRow(HOSTS);
        RowID r2 = user.insertAttributeRow(HOSTS);
        user.setAttributeValue(HOST, r1, "gone");
        user.setAttributeValue(HOST, r2, "router1");
        user.setAttributeValue(PORT, r2, 2222L);
        user.deleteAttributeRow(HOSTS, r1);
        DirectoryEntry copy = user.copyTo(other);
        copy.setName("bob");
        DirectoryEntry shortcut = user.addReferenceTo(other);
        user.relate(other, "memberOf", "members");
        DataLayerHost.commit();

        DirectoryEntry moved = other.addChild(FOLDER);
        moved.setName("Moved");
        moved.moveTo(lab);
        DirectoryEntry doomed = lab.addChild(FOLDER);
        doomed.setName("Doomed");
        DataLayerHost.commit();
        doomed.delete();
        DataLayerHost.commit();

        // a write by a user without permission is refused
        ((NmlDirectoryEntry)lab).setAccess(0x700);
        DataLayerHost.commit();
        OperationContext.setUserContext(new UserContext(new com.tallato.eem.util.UserID("mallory")));
        try {
            lab.setAttributeValue(new com.ixrolio.optivity.ncs.TextAttributeID("DESCRIPTION", "DESCRIPTION"), "x");
            fail("write without permission");
        } catch (AccessViolationException expected) {
        }
        OperationContext.setUserContext(UserContext.getSuperUserContext());
        assertTrue(shortcut.isReference());

        // a new run reads it all back from the database
        File dir = HostFixture.start();
        DataLayerHost.stop();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "datahost.DataLayerHost", dir.getPath(), Reload.class.getName()).directory(dir).redirectErrorStream(true).start();
        StringBuffer out = new StringBuffer();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String line; (line = in.readLine()) != null; ) {
            out.append(line).append('\n');
        }
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        String text = out.toString();
        assertTrue(text, text.contains("Lab: alice Moved\n"));
        assertTrue(text, text.contains("Other: alice bob\n") || text.contains("Other: bob alice\n"));
        assertTrue(text, text.contains("alice false hosts=router1:2222 access=1792 related=Other\n"));
        assertTrue(text, text.contains("bob false hosts=router1:2222\n"));
        assertTrue(text, text.contains("shortcut=alice\n"));
        DataLayerHost.start(dir);
    }

    @Test
    public void renamingAnEntryWithItsShortcutsRenamesThem() throws Exception {
        OperationContext.setUserContext(UserContext.getSuperUserContext());
        DirectoryEntry folder = configFolder().addChild(FOLDER);
        DirectoryEntry user = folder.addChild(USER);
        DirectoryEntry shortcut = user.addReferenceTo(folder);
        user.setNameAndReferenceNames("carol");
        assertEquals("carol", shortcut.getName());
        DataLayerHost.commit();
    }

    @Test
    public void aCopiedFolderKeepsItsShortcutToAnEntryInside() throws Exception {
        OperationContext.setUserContext(UserContext.getSuperUserContext());
        DirectoryEntry config = configFolder();
        DirectoryEntry folder = config.addChild(FOLDER);
        folder.addChild(USER).addReferenceTo(folder);
        DirectoryEntry copy = folder.copyTo(config.addChild(FOLDER));
        DataLayerHost.commit();
        assertEquals(2, Database.getChildKeys(copy.getDirectoryEntryKey()).size());
    }

    @Test
    public void findingAKeyWithoutStoredDataIsNotFound() throws Exception {
        OperationContext.setUserContext(UserContext.getSuperUserContext());
        DirectoryEntryKey stored = configFolder().getDirectoryEntryKey();
        DataLayerHost.commit();
        assertEquals(stored, new NmlDirectoryEntryBean().ejbFindByPrimaryKey(stored));
        try {
            new NmlDirectoryEntryBean().ejbFindByPrimaryKey(new DatabaseDirectoryEntryKey(-1));
            fail("found an entry that was never stored");
        } catch (ObjectNotFoundException expected) {
        }
    }

    /** The second run: prints what it finds. */
    public static class Reload implements Runnable {
        public void run() {
            try {
                OperationContext.setUserContext(UserContext.getSuperUserContext());
                DirectoryEntry config = configFolder();
                DirectoryEntry lab = child(config, "Lab");
                DirectoryEntry other = child(config, "Other");
                System.out.println("Lab:" + names(lab));
                System.out.println("Other:" + names(other));
                DirectoryEntry alice = child(lab, "alice");
                DirectoryEntry bob = child(other, "bob");
                System.out.println("alice " + describe(alice) + " access=" + lab.getAccess() + " related=" + alice.getRelated("memberOf").nextElement().getName());
                System.out.println("bob " + describe(bob));
                DirectoryEntry shortcut = child(other, "alice");
                System.out.println("shortcut=" + (shortcut.isReference() ? shortcut.dereference().getName() : "none"));
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }

        static String names(DirectoryEntry folder) {
            String s = "";
            DirectoryEntryEnumeration en = folder.getChildren();
            while (en.hasMoreElements()) {
                s += " " + en.nextElement().getName();
            }
            return s;
        }

        static String describe(DirectoryEntry user) {
            String s = user.getAttributeValue(ENABLED) + " hosts=";
            RowID[] rows = user.getRowIDs(HOSTS);
            for (int i = 0; i < rows.length; i++) {
                s += user.getAttributeValue(HOST, rows[i]) + ":" + user.getAttributeValue(PORT, rows[i]);
            }
            return s;
        }
    }
}
