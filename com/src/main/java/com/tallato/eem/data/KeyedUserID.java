package com.tallato.eem.data;

import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.ixrolio.optivity.ncs.drivers.core.model.User;
import com.tallato.eem.util.UserID;

/**
 * A user known by the key of its User entry. The user name is read from that entry.
 */
public class KeyedUserID extends UserID {

    private DirectoryEntryKey _key;

    public KeyedUserID(DirectoryEntryKey key) {
        super(key.toString());
        _key = key;
    }

    public DirectoryEntryKey getKey() {
        return _key;
    }

    public String getUserName() {
        try {
            DirectoryEntry user = DataService.getCurrent().load(_key);
            if (user != null) {
                return user.getAttributeValue(User.USER_NAME__USER_NAME);
            }
        } catch (Exception e) {
        }
        return uniqueId();
    }
}
