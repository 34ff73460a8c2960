package com.ixrolio.optivity.ncs.drivers.core.model;

import com.ixrolio.optivity.ncs.DirectoryEntryClass;
import com.tallato.eem.data.nml.DirectoryEntryClassImpl;

/** Name of the UserGroup model type (models.xml). */
public class UserGroup {
    public static final DirectoryEntryClass type =
        new DirectoryEntryClassImpl("com.ixrolio.optivity.ncs.drivers.core.model.UserGroup");
}
