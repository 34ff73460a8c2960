package com.tallato.eem.data.nml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrolio.optivity.ncs.IndexedTextAttributeID;
import com.ixrolio.optivity.ncs.RowID;
import com.ixrolio.optivity.ncs.TextAttributeID;
import com.tallato.eem.data.pub.DataEntryKey;
import com.tallato.eem.data.storage.DatabaseDirectoryEntryKey;
import com.tallato.eem.data.storage.DatabaseDirectoryEntryReferenceKey;
import com.tallato.eem.data.temp.TempKeyFactory;
import java.util.Vector;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMValue;
import org.junit.Test;

/** Equality and string forms of keys and attribute ids; row order and limits of tables. */
public class KeysAndRowsTest {

    @Test
    public void keysAndIds() {
        assertEquals(new DatabaseDirectoryEntryKey(5), new DatabaseDirectoryEntryReferenceKey(5));
        assertEquals(new DatabaseDirectoryEntryKey(5).hashCode(), new DatabaseDirectoryEntryReferenceKey(5).hashCode());
        assertEquals("5", new DatabaseDirectoryEntryKey(5).toString());
        assertFalse(new DatabaseDirectoryEntryKey(6).equals(new DatabaseDirectoryEntryKey(5)));
        assertEquals("temp", TempKeyFactory.getNextID().getFactoryTag());
        assertFalse(TempKeyFactory.getNextID().equals(TempKeyFactory.getNextID()));

        assertEquals("USER_NAME__USER_NAME", new TextAttributeID("USER_NAME", "USER_NAME").toString());
        assertEquals(new TextAttributeID("A", "B"), new TextAttributeID("A", "B"));
        assertFalse(new TextAttributeID("A", "B").equals(new IndexedTextAttributeID("A", "B")));
        assertEquals("A", new IndexedTextAttributeID("A", "B").getTableID().getID());
    }

    @Test
    public void dataEntryKeyStringFormReadsBack() {
        Vector keys = new Vector();
        keys.addElement(new CIMProperty("Name", new CIMValue("a,b=\"c\"")));
        keys.addElement(new CIMProperty("Index", new CIMValue(Long.valueOf(3))));
        DataEntryKey key = new DataEntryKey(new CIMObjectPath("BCM_Thing", keys));
        DataEntryKey back = DataEntryKey.constructDataEntryKey(key.toString());
        assertEquals(key, back);
        assertEquals("BCM_Thing", back.getClassName());
    }

    @Test
    public void rowsInsertInOrderWithinTheLimit() {
        TableInfo table = new TableInfo(new TableProperty("T", "g", "t", 0, 3));
        RowID a = table.insertRow();
        RowID b = table.insertRow();
        RowID c = table.insertRow(a);
        assertNull(table.insertRow());
        assertEquals(3, table.rowCount());
        assertEquals(c, table.getRowIDs().elementAt(1));
        assertEquals(b, table.getRowIDs().elementAt(2));
        table.deleteRow(a);
        RowID d = table.insertRow();
        assertEquals(3, d.getRowID());
        assertTrue(table.getRange().getMax() == 3);
    }
}
