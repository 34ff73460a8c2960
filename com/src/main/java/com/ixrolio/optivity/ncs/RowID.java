package com.ixrolio.optivity.ncs;

import java.io.Serializable;

/** Identifies a row of a table attribute. */
public interface RowID extends Serializable {
    int getRowID();
}
