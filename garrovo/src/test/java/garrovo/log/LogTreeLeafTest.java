package garrovo.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

/**
 * How the Log Viewer reads the log folder: the type and file index a name gives, which log a
 * file belongs under, and the order of the leaves.
 */
public class LogTreeLeafTest {

    private static LogTreeLeaf leaf(String name) {
        return new LogTreeLeaf(new File("/nonexistent-logdir", name));
    }

    @Test
    public void typesFromTheNamesTheProgramWrites() {
        assertEquals(1, leaf("031524.142530.1.log").type);
        assertEquals(2, leaf("031524.142530.1.142531.pp1.1.log").type);
        assertEquals(2, leaf("031524.142530.1.142531.pp1.1.log.gz").type);
        LogTreeLeaf global = leaf("031524.235959.ala");
        assertEquals(4, global.type);
        assertEquals(0, global.fileindex);
        LogTreeLeaf sessionAlarms = leaf("031524.142530.1.1.ala.gz");
        assertEquals(4, sessionAlarms.type);
        assertEquals(1, sessionAlarms.fileindex);
        assertEquals(5, leaf("031524.142530.1.142600_0.SPAT.1.spt").type);
        assertEquals(6, leaf("031524.142530.1.142700.WATCH.1.wat").type);
        assertEquals(8, leaf("031524.142530.1.USER.1.capture").type);
        assertEquals(9, leaf("031524.142530.1.TRACE.myscript.1.log").type);
        // a name the program did not build
        assertEquals(0, leaf("notes.log").type);
        assertEquals(3, new LogTreeLeaf(new Date()).type);
    }

    @Test
    public void childrenBelongToTheirSession() {
        LogTreeLeaf session = leaf("031524.142530.1.log");
        assertTrue(session.contains(leaf("031524.142530.1.142531.pp1.1.log")));
        assertTrue(session.contains(leaf("031524.142530.1.1.ala")));
        assertTrue(session.contains(leaf("031524.142530.1.USER.1.capture")));
        assertFalse(session.contains(leaf("031524.142530.2.142531.pp1.1.log")));
        assertFalse(session.contains(session));
        assertFalse(new LogTreeLeaf(new Date()).contains(session));

        LogTreeLeaf spat0 = leaf("031524.142530.1.142600_0.SPAT.1.spt");
        assertTrue(spat0.contains(leaf("031524.142530.1.142600_1.SPAT.1.spt")));
        assertFalse(spat0.contains(leaf("031524.142530.1.142700_1.SPAT.1.spt")));
    }

    @Test
    public void leavesSortByDayNewestFirstThenByName() {
        Vector v = new Vector();
        v.add(leaf("031524.150000.1.log"));
        v.add(leaf("031424.090000.1.log"));
        v.add(leaf("031524.090000.1.log"));
        Collections.sort(v);
        assertEquals("031524.090000.1.log", ((LogTreeLeaf) v.get(0)).filename);
        assertEquals("031524.150000.1.log", ((LogTreeLeaf) v.get(1)).filename);
        assertEquals("031424.090000.1.log", ((LogTreeLeaf) v.get(2)).filename);

        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 15, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        assertEquals(c.getTimeInMillis(), leaf("031524.150000.1.log").getDay());
        // the day node made from a leaf's date is equal to that day's node
        assertEquals(new LogTreeLeaf(leaf("031524.150000.1.log").date), new LogTreeLeaf(c.getTime()));
    }
}
