package com.tallato.eem.data.pub;

import java.io.Serializable;

/** The class (schema) of data entries. */
public abstract class DataEntryClass implements Serializable {
    public abstract String getName();
    public abstract DataEntryProperty getProperty(String name);
    public abstract DataEntryMethod getMethod(String name);
}
