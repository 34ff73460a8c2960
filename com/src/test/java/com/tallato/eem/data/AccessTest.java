package com.tallato.eem.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.tallato.eem.util.OperationContext;
import com.tallato.eem.util.UserContext;
import com.tallato.eem.util.UserID;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/** Access rules: owner, group and other write bits, group membership, locks, the super user. */
public class AccessTest {

    static UserID owner = new UserID("olga");
    static UserID stranger = new UserID("sam");
    static KeyedUserID member;
    static Vector groups = new Vector();

    @BeforeClass
    public static void makeGroup() throws Exception {
        HostFixture.start();
        OperationContext.setUserContext(UserContext.getSuperUserContext());
        DirectoryEntry group = DataService.getCurrent().createTemp("com.ixrolio.optivity.ncs.drivers.core.model.UserGroup");
        DirectoryEntry user = group.addChild("com.ixrolio.optivity.ncs.drivers.core.model.User");
        member = new KeyedUserID(user.getDirectoryEntryKey());
        groups.addElement(group.getDirectoryEntryKey());
    }

    static boolean canWrite(Access access, UserID user) {
        try {
            access.checkWritePermission(user);
            return true;
        } catch (AccessViolationException e) {
            return false;
        }
    }

    static String writers(int bits) {
        Access a = new Access(owner, bits, groups, null);
        return (canWrite(a, owner) ? "o" : "-") + (canWrite(a, member) ? "g" : "-") + (canWrite(a, stranger) ? "x" : "-");
    }

    @Test
    public void writeBitsOfOwnerGroupAndOthers() {
        assertEquals("ogx", writers(0x777));
        assertEquals("o--", writers(0x700));
        assertEquals("og-", writers(0x770));
        assertEquals("---", writers(0x555));
        assertEquals("-g-", writers(0x070));
        assertEquals("--x", writers(0x002));
    }

    @Test
    public void lockKeepsOthersOutButNotTheSuperUser() {
        Access a = new Access(owner, 0x777, null, null);
        a.lock(stranger);
        assertEquals(false, canWrite(a, owner));
        assertEquals(true, canWrite(a, stranger));
        assertEquals(true, canWrite(a, UserID.SUPER));
        a.unlock();
        assertEquals(true, canWrite(a, owner));
        assertEquals(true, canWrite(new Access(owner, 0, null, null), UserID.SUPER));
    }

    @Test
    public void permissionBitsByName() {
        Access a = new Access(owner, 0x700, null, null);
        a.setAccess("group", "write", "true");
        a.setAccess("owner", "execute", "false");
        assertEquals(0x620, a.getAccess());
    }

    @Test
    public void entryWritesFollowTheCurrentUser() throws Exception {
        OperationContext.setUserContext(UserContext.getSuperUserContext());
        DirectoryEntry folder = DataService.getCurrent().create("com.ixrolio.optivity.ncs.drivers.core.model.Folder");
        ((TransactedDirectoryEntry)folder).setAccessObject(new Access(owner, 0x700, null, null));
        try {
            OperationContext.setUserContext(new UserContext(stranger));
            try {
                folder.addChild("com.ixrolio.optivity.ncs.drivers.core.model.Folder");
                fail("child added without permission");
            } catch (AccessViolationException expected) {
            }
            OperationContext.setUserContext(null);
            try {
                folder.setAttributeValue(new com.ixrolio.optivity.ncs.TextAttributeID("DESCRIPTION", "DESCRIPTION"), "x");
                fail("unknown user wrote");
            } catch (AccessViolationException expected) {
            }
            OperationContext.setUserContext(new UserContext(owner));
            DirectoryEntry child = folder.addChild("com.ixrolio.optivity.ncs.drivers.core.model.Folder");
            assertEquals("olga", child.getOwner());
            assertEquals(0x700, child.getAccess());
        } finally {
            OperationContext.setUserContext(UserContext.getSuperUserContext());
            datahost.DataLayerHost.rollback();
        }
    }
}
