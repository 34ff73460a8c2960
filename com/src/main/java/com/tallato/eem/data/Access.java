package com.tallato.eem.data;

import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryEnumeration;
import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.tallato.eem.util.UserID;
import java.io.Serializable;
import java.util.Vector;

/**
 * Unix-like access control of an entry: an owner, the keys of the user groups the entry belongs
 * to, and permission bits written in hex nibbles, 0x(owner)(group)(other), each nibble 4=read,
 * 2=write, 1=execute (0x777 everything for everyone, 0x700 owner only, 0x770 owner and group).
 * While locked by a user, only that user may write. The super user may always write.
 */
public class Access implements Cloneable, Serializable {

    private UserID _owner;
    private int _access;
    private Vector _groupKeys;
    private UserID _lockedBy;

    public Access(UserID owner, int access, Vector groupKeys, UserID lockedBy) {
        _owner = owner;
        _access = access;
        _groupKeys = groupKeys;
        _lockedBy = lockedBy;
    }

    public int getAccess() {
        return _access;
    }

    public void setAccess(int access) {
        _access = access;
    }

    /**
     * Sets or clears one permission bit: sector owner|group|other, operation read|write|execute,
     * permission "true" to grant, anything else to revoke.
     */
    public void setAccess(String sector, String operation, String permission) {
        int shift = "owner".equals(sector) ? 8 : "group".equals(sector) ? 4 : 0;
        int bit = "read".equals(operation) ? 4 : "write".equals(operation) ? 2 : 1;
        if ("true".equals(permission)) {
            _access |= (bit << shift);
        } else {
            _access &= ~(bit << shift);
        }
    }

    public UserID getOwner() {
        return _owner;
    }

    public void setOwner(UserID owner) {
        _owner = owner;
    }

    public Vector getGroupKeys() {
        return _groupKeys;
    }

    public void lock(UserID user) {
        _lockedBy = user;
    }

    public void unlock() {
        _lockedBy = null;
    }

    public void checkWritePermission(UserID user) throws AccessViolationException {
        if (UserID.SUPER.equals(user)) {
            return;
        }
        if (_lockedBy != null && !_lockedBy.equals(user)) {
            throw new AccessViolationException("write permission denied: locked by " + _lockedBy.uniqueId());
        }
        int bits;
        if (user != null && user.equals(_owner)) {
            bits = (_access >> 8) & 0xF;
        } else if (isGroupMember(user)) {
            bits = (_access >> 4) & 0xF;
        } else {
            bits = _access & 0xF;
        }
        if ((bits & 2) == 0) {
            throw new AccessViolationException("write permission denied: " + (user == null ? "unknown user" : user.uniqueId()));
        }
    }

    /** A user is in a group when its User entry, or a shortcut to it, lies under the group entry. */
    private boolean isGroupMember(UserID user) {
        if (_groupKeys == null || !(user instanceof KeyedUserID)) {
            return false;
        }
        DirectoryEntryKey userKey = ((KeyedUserID)user).getKey();
        for (int i = 0; i < _groupKeys.size(); i++) {
            try {
                DirectoryEntry group = DataService.getCurrent().load((DirectoryEntryKey)_groupKeys.elementAt(i));
                DirectoryEntryEnumeration members = group.getChildren();
                while (members.hasMoreElements()) {
                    if (userKey.equals(members.nextElement().dereference().getDirectoryEntryKey())) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public Object clone() {
        return new Access(_owner, _access, _groupKeys == null ? null : (Vector)_groupKeys.clone(), _lockedBy);
    }
}
