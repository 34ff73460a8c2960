package com.tallato.eem.util;

import java.io.Serializable;

/** A user, known by name; equal when the unique ids are. SUPER may do anything. */
public class UserID implements Serializable {

    public static final UserID SUPER = new UserID("system");

    private String _name;

    public UserID(String name) {
        _name = name;
    }

    public String uniqueId() {
        return _name;
    }

    public String getUserName() {
        return _name;
    }

    public boolean equals(Object x) {
        return (x instanceof UserID) && ((UserID)x).uniqueId().equals(uniqueId());
    }

    public int hashCode() {
        return uniqueId().hashCode();
    }

    public String toString() {
        return uniqueId();
    }
}
