package com.tallato.eem.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixrolio.optivity.ncs.BooleanAttributeID;
import com.ixrolio.optivity.ncs.Comparison;
import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryEnumeration;
import com.ixrolio.optivity.ncs.IndexedTextAttributeID;
import com.ixrolio.optivity.ncs.RowID;
import com.ixrolio.optivity.ncs.TableID;
import com.ixrolio.optivity.ncs.drivers.core.model.User;
import com.tallato.eem.util.OperationContext;
import com.tallato.eem.util.UserContext;
import datahost.DataLayerHost;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: baselines, tree comparison and merge (DiffTree). */
public class BaselineCompareTest {

    static final String FOLDER = "com.ixrolio.optivity.ncs.drivers.core.model.Folder";
    static final String USER = "com.ixrolio.optivity.ncs.drivers.core.model.User";
    static final BooleanAttributeID ENABLED = new BooleanAttributeID("ENABLED", "ENABLED");
    static final TableID HOSTS = new TableID("ALLOWED_HOSTS");
    static final IndexedTextAttributeID HOST = new IndexedTextAttributeID("ALLOWED_HOSTS", "HOST");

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

    static DirectoryEntry user(DirectoryEntry folder, String name, String host) {
        DirectoryEntry user = folder.addChild(USER);
        user.setName(name);
        user.setAttributeValue(User.USER_NAME__USER_NAME, name);
        RowID row = user.insertAttributeRow(HOSTS);
        user.setAttributeValue(HOST, row, host);
        return user;
    }

    @Test
    public void baselineComparedWithChangesAndMerged() throws Exception {
        OperationContext.setUserContext(UserContext.getSuperUserContext());
        DirectoryEntry config = DirectoryStoreTest.configFolder();
        DirectoryEntry site = config.addChild(FOLDER);
        site.setName("Site");
        DirectoryEntry ann = user(site, "ann", "r1");
        user(site, "ben", "r2");
        DataLayerHost.commit();
        site.setBaseline();

        ann.setAttributeValue(ENABLED, false);
        ann.insertAttributeRow(HOSTS);
        ann.setAttributeValue(HOST, ann.getRowIDs(HOSTS)[1], "r9");
        child(site, "ben").delete();
        user(site, "cid", "r3");
        DataLayerHost.commit();

        Comparison c = site.compareToBaseline();
        DirectoryEntry merged = c.getRoot();
        assertNotNull(merged);
        DirectoryEntry mergedAnn = child(merged, "ann");
        assertTrue(c.isDifferent(mergedAnn));
        assertTrue(c.isAttributeDifferent(mergedAnn, ENABLED));
        assertTrue(c.getPreviousAttributeValue(mergedAnn, ENABLED));
        assertFalse(mergedAnn.getAttributeValue(ENABLED));
        RowID[] rows = mergedAnn.getRowIDs(HOSTS);
        assertEquals(2, rows.length);
        assertTrue(c.isAdded(mergedAnn, HOSTS, rows[1]));
        assertEquals("r9", mergedAnn.getAttributeValue(HOST, rows[1]));
        assertTrue(c.isAdded(child(site, "cid")));
        // a deleted entry is shown by a copy in the merged tree marked deleted
        int deleted = 0;
        DirectoryEntryEnumeration en = merged.getChildren();
        while (en.hasMoreElements()) {
            DirectoryEntry e = en.nextElement();
            if (c.isDeleted(e)) {
                deleted++;
                assertEquals("ben", e.getName());
            }
        }
        assertEquals(1, deleted);

        // the stored tree is not changed by the comparison
        assertTrue(child(site, "ben") == null);
        assertEquals(2, site.getBaseline().getChildCount());
    }
}
