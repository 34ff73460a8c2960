package com.tallato.eem.data;

import datahost.DataLayerHost;
import java.io.File;
import java.nio.file.Files;

/**
 * The example host, started once per test JVM on a database in a temp folder, which is shut
 * down and removed when the JVM ends.
 */
public class HostFixture {

    private static File dir;

    public static synchronized File start() throws Exception {
        if (dir == null) {
            dir = Files.createTempDirectory("eemdb").toFile();
            DataLayerHost.start(dir);
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        DataLayerHost.stop();
                    } catch (Exception e) {
                    }
                    delete(dir);
                }
            });
        }
        return dir;
    }

    public static void delete(File f) {
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        f.delete();
    }
}
