package com.ixrolio.optivity.ncs.drivers.core.model;

import com.ixrolio.optivity.ncs.DirectoryEntryClass;
import com.ixrolio.optivity.ncs.TextAttributeID;
import com.tallato.eem.data.nml.DirectoryEntryClassImpl;

/** Names of the User model type (models.xml) and its attributes. */
public class User {
    public static final DirectoryEntryClass type =
        new DirectoryEntryClassImpl("com.ixrolio.optivity.ncs.drivers.core.model.User");
    public static final TextAttributeID USER_NAME__USER_NAME = new TextAttributeID("USER_NAME", "USER_NAME");
    public static final TextAttributeID REAL_NAME__REAL_NAME = new TextAttributeID("REAL_NAME", "REAL_NAME");
}
