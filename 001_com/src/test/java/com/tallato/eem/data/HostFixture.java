package com.tallato.eem.data;

import datahost.DataLayerHost;
import java.io.File;
import java.nio.file.Files;

/** The example host, started once per test JVM on a database in a temp folder. */
public class HostFixture {

    private static File dir;

    public static synchronized File start() throws Exception {
        if (dir == null) {
            dir = Files.createTempDirectory("eemdb").toFile();
            DataLayerHost.start(dir);
        }
        return dir;
    }
}
