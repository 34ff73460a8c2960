package com.tallato.eem.data.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallato.eem.data.HostFixture;
import com.tallato.eem.data.storage.Database;
import java.io.File;
import org.junit.Test;

/** Job 6: the database initializer's start and stop (the host calls them at its start and stop). */
public class DatabaseInitializerTest {

    @Test
    public void stopShutsTheDatabaseDownAndStartOpensItAgain() throws Exception {
        File dir = HostFixture.start();
        File lock = new File(dir, "csdb/db.lck");
        long before = Long.parseLong(Database.getNextObjectID().toString());
        assertTrue(lock.exists());

        DatabaseInitializer initializer = new DatabaseInitializer();
        initializer.stop();
        assertFalse(lock.exists());

        initializer.start();
        assertTrue(lock.exists());
        // the schema was kept: the id counter goes on
        assertEquals(before + 1, Long.parseLong(Database.getNextObjectID().toString()));
    }
}
