package com.tallato.eem.util;

import java.io.Serializable;

/** The user an operation runs for. */
public class UserContext implements Serializable {

    private static final UserContext SUPER_USER = new UserContext(UserID.SUPER);

    private UserID _userID;

    public UserContext(UserID userID) {
        _userID = userID;
    }

    public static UserContext getSuperUserContext() {
        return SUPER_USER;
    }

    public UserID getUserID() {
        return _userID;
    }
}
