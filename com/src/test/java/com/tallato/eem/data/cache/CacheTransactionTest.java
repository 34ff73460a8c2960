package com.tallato.eem.data.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.NCS;
import com.ixrolio.optivity.ncs.events.CustomEvent;
import com.ixrolio.optivity.ncs.events.EventListener;
import com.ixrolio.optivity.ncs.events.ListenerResult;
import com.tallato.eem.config.events.CreateEventImpl;
import com.tallato.eem.data.DataService;
import com.tallato.eem.data.DirectoryEntryCreateException;
import com.tallato.eem.data.HostFixture;
import com.tallato.eem.data.storage.Database;
import com.tallato.eem.util.OperationContext;
import com.tallato.eem.util.UserContext;
import datahost.DataLayerHost;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/** What a transaction stores: creates with their last state, nothing on rollback, subtree deletes. */
public class CacheTransactionTest {

    static final String FOLDER = "com.ixrolio.optivity.ncs.drivers.core.model.Folder";

    @BeforeClass
    public static void startHost() throws Exception {
        HostFixture.start();
        OperationContext.setUserContext(UserContext.getSuperUserContext());
    }

    @Test
    public void commitStoresRollbackDoesNot() throws Exception {
        DirectoryEntry kept = DataService.getCurrent().create(FOLDER);
        kept.setName("kept");
        DataLayerHost.commit();
        DirectoryEntry dropped = DataService.getCurrent().create(FOLDER);
        dropped.setName("dropped");
        DataLayerHost.rollback();
        assertTrue(new String(Database.getObjectBytes(kept.getDirectoryEntryKey())).contains("name=\"kept\""));
        assertNull(Database.getObjectBytes(dropped.getDirectoryEntryKey()));
    }

    @Test
    public void deletingAParentDeletesItsStoredSubtree() throws Exception {
        DirectoryEntry top = DataService.getCurrent().create(FOLDER).addChild(FOLDER);
        DirectoryEntry mid = top.addChild(FOLDER);
        DirectoryEntry leaf = mid.addChild(FOLDER);
        DataLayerHost.commit();
        assertNotNull(Database.getObjectBytes(leaf.getDirectoryEntryKey()));
        leaf.delete();
        top.delete();
        DataLayerHost.commit();
        assertNull(Database.getObjectBytes(top.getDirectoryEntryKey()));
        assertNull(Database.getObjectBytes(mid.getDirectoryEntryKey()));
        assertEquals(new Vector(), Database.getChildKeys(mid.getDirectoryEntryKey()));
    }

    @Test
    public void anEntryLoadedAgainAfterItsDeleteStaysDeleted() throws Exception {
        DirectoryEntry doomed = DataService.getCurrent().create(FOLDER).addChild(FOLDER);
        DataLayerHost.commit();
        doomed.delete();
        assertNull(DataService.getCurrent().load(doomed.getDirectoryEntryKey()));
        DataLayerHost.commit();
        assertNull(Database.getObjectBytes(doomed.getDirectoryEntryKey()));
    }

    @Test
    public void rollbackKeepsWhatAnotherOpenTransactionUses() throws Exception {
        final DirectoryEntry shared = DataService.getCurrent().create(FOLDER);
        DataLayerHost.commit();
        final Exception[] failure = {null};
        Thread other = new Thread() {
            public void run() {
                try {
                    OperationContext.setUserContext(UserContext.getSuperUserContext());
                    shared.setName("shared");
                    DataLayerHost.rollback();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        };
        shared.setName("shared");
        other.start();
        other.join();
        assertNull(failure[0]);
        DataLayerHost.commit();
        assertTrue(new String(Database.getObjectBytes(shared.getDirectoryEntryKey())).contains("name=\"shared\""));
    }

    @Test
    public void aVetoedCreateFails() throws Exception {
        final boolean[] veto = {true};
        NCS.getEventMonitor().addCustomListener(new EventListener() {
            public ListenerResult handleEvent(CustomEvent event) {
                return veto[0] ? VETO : OK;
            }
        }, CreateEventImpl.class);
        try {
            DataService.getCurrent().create(FOLDER);
            fail("vetoed create went through");
        } catch (DirectoryEntryCreateException expected) {
        } finally {
            veto[0] = false;
            DataLayerHost.rollback();
        }
    }
}
