package com.tallato.eem.data.pub;

import java.io.Serializable;

/** Base of the data entries the data engine hands out. */
public abstract class DataEntryElement implements Serializable {
}
