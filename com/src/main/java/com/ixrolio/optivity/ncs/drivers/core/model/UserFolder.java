package com.ixrolio.optivity.ncs.drivers.core.model;

import com.ixrolio.optivity.ncs.DirectoryEntryClass;
import com.tallato.eem.data.nml.DirectoryEntryClassImpl;

/** Name of the UserFolder model type (models.xml). */
public class UserFolder {
    public static final DirectoryEntryClass type =
        new DirectoryEntryClassImpl("com.ixrolio.optivity.ncs.drivers.core.model.UserFolder");
}
