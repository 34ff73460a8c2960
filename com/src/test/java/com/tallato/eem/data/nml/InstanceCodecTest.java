package com.tallato.eem.data.nml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixrolio.optivity.ncs.BooleanAttributeID;
import com.ixrolio.optivity.ncs.DirectoryEntryAppLink;
import com.ixrolio.optivity.ncs.DirectoryEntryURL;
import com.ixrolio.optivity.ncs.IndexedIntegralAttributeID;
import com.ixrolio.optivity.ncs.IndexedRadioAttributeID;
import com.ixrolio.optivity.ncs.IndexedTextAttributeID;
import com.ixrolio.optivity.ncs.RowID;
import com.ixrolio.optivity.ncs.TableID;
import com.ixrolio.optivity.ncs.drivers.core.model.User;
import com.tallato.eem.data.Access;
import com.tallato.eem.data.DataService;
import com.tallato.eem.data.HostFixture;
import com.tallato.eem.data.KeyedUserID;
import com.tallato.eem.data.storage.DatabaseDirectoryEntryKey;
import com.tallato.eem.util.OperationContext;
import com.tallato.eem.util.UserContext;
import java.net.URL;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.SAXException;

/** The stored XML form: InstanceDecoder reads back what InstanceEncoder wrote. */
public class InstanceCodecTest {

    static final TableID HOSTS = new TableID("ALLOWED_HOSTS");
    static final IndexedTextAttributeID HOST = new IndexedTextAttributeID("ALLOWED_HOSTS", "HOST");
    static final IndexedIntegralAttributeID PORT = new IndexedIntegralAttributeID("ALLOWED_HOSTS", "PORT");
    static final IndexedRadioAttributeID PROTOCOL = new IndexedRadioAttributeID("ALLOWED_HOSTS", "PROTOCOL");
    static final BooleanAttributeID ENABLED = new BooleanAttributeID("ENABLED", "ENABLED");

    @BeforeClass
    public static void startHost() throws Exception {
        HostFixture.start();
    }

    @Test
    public void entryRoundTrip() throws Exception {
        OperationContext.setUserContext(UserContext.getSuperUserContext());
        NmlDirectoryEntry user = (NmlDirectoryEntry)DataService.getCurrent().createTemp("com.ixrolio.optivity.ncs.drivers.core.model.User");
        user.setName("eve \"quoted\" & <tagged>");
        user.setAttributeValue(User.USER_NAME__USER_NAME, "eve");
        user.setAttributeValue(ENABLED, false);
        RowID r0 = user.insertAttributeRow(HOSTS);
        RowID r1 = user.insertAttributeRow(HOSTS);
        user.setAttributeValue(HOST, r0, "a");
        user.setAttributeValue(HOST, r1, "b");
        user.setAttributeValue(PORT, r1, 23L);
        user.setAttributeValue(PROTOCOL, r1, "telnet");
        user.addAttributeChoice(PROTOCOL, r1, "rlogin");
        user.setDeletableByUser(HOSTS, r0, false, null);
        Vector groups = new Vector();
        groups.addElement(new DatabaseDirectoryEntryKey(42));
        user.setAccessObject(new Access(new KeyedUserID(new DatabaseDirectoryEntryKey(7)), 0x750, groups, null));
        user.addURL(DirectoryEntryURL.createDirectoryEntryURL(new URL("http://localhost/help"), "help"));
        user.addApplicationLink(DirectoryEntryAppLink.createDirectoryEntryAppLink("ping localhost", "ping"));

        NmlDirectoryEntry back = NmlDirectoryEntry.instantiate(new DatabaseDirectoryEntryKey(99), user.toXML().getBytes());

        assertEquals(user.getName(), back.getName());
        assertEquals("eve", back.getAttributeValue(User.USER_NAME__USER_NAME));
        assertFalse(back.getAttributeValue(ENABLED));
        RowID[] rows = back.getRowIDs(HOSTS);
        assertEquals(2, rows.length);
        assertEquals("a", back.getAttributeValue(HOST, rows[0]));
        assertEquals(23L, back.getAttributeValue(PORT, rows[1]));
        assertEquals("telnet", back.getAttributeValue(PROTOCOL, rows[1]));
        assertEquals(3, back.getAttributeChoices(PROTOCOL, rows[1]).length);
        assertFalse(back.isDeletableByUser(HOSTS, rows[0]));
        assertTrue(back.isDeletableByUser(HOSTS, rows[1]));
        assertEquals(0x750, back.getAccess());
        assertEquals(new KeyedUserID(new DatabaseDirectoryEntryKey(7)), back.getAccessObject().getOwner());
        assertEquals(groups, back.getAccessObject().getGroupKeys());
        assertEquals("help", back.getURLs()[0].getDescription());
        assertEquals("ping localhost", back.getApplicationLinks()[0].getCommand());
        assertTrue(back.equals((com.ixrolio.optivity.ncs.DirectoryEntry)user));
        // the previous value is kept too
        assertEquals(true, back.getPreviousAttributeValue(ENABLED));
    }

    @Test
    public void badDataIsRefused() throws Exception {
        assertNull(NmlDirectoryEntry.instantiate(new DatabaseDirectoryEntryKey(1), new byte[0]));
        try {
            NmlDirectoryEntry.instantiate(new DatabaseDirectoryEntryKey(1), "<instance class=\"x\"><text".getBytes());
            fail("broken XML read");
        } catch (SAXException expected) {
        }
    }
}
