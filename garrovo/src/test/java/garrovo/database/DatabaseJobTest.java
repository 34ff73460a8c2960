package garrovo.database;

import static org.junit.Assert.assertEquals;

import garrovo.cliscript2.JavaProcess;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A script queries a MySQL database through the Database and Queryresult script classes. The test
 * starts its own MariaDB server (Debian mariadb-server) on a free loopback port.
 */
public class DatabaseJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Process server;
    private int port;

    private void exec(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "mariadb.log")).start();
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0)
            throw new AssertionError(String.join(" ", cmd) + "\n" + new String(Files.readAllBytes(new File(tmp.getRoot(), "mariadb.log").toPath())));
    }

    @Before
    public void startServer() throws Exception {
        File data = new File(tmp.getRoot(), "mysql");
        exec("mariadb-install-db", "--no-defaults", "--datadir=" + data, "--user=" + System.getProperty("user.name"),
                "--auth-root-authentication-method=normal", "--skip-test-db");
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        server = new ProcessBuilder("mariadbd", "--no-defaults", "--datadir=" + data, "--user=" + System.getProperty("user.name"),
                "--port=" + port, "--bind-address=127.0.0.1", "--socket=" + new File(tmp.getRoot(), "sock"),
                "--pid-file=" + new File(tmp.getRoot(), "pid")).redirectErrorStream(true)
                .redirectOutput(new File(tmp.getRoot(), "server.log")).start();
        for (int i = 0; ; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (Exception e) {
                if (i > 100) throw e;
                Thread.sleep(200);
            }
        }
        exec("mariadb", "--no-defaults", "-h127.0.0.1", "-P" + port, "-uroot", "-e",
                "create database scripttest; create user 'scripter'@'127.0.0.1' identified by 'pw1';"
                + " grant all on scripttest.* to 'scripter'@'127.0.0.1';"
                + " create table scripttest.devices (id int, name varchar(20));"
                + " insert into scripttest.devices values (1, 'alpha'), (2, 'beta');");
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            if (!server.waitFor(30, TimeUnit.SECONDS)) server.destroyForcibly();
        }
    }

    @Test
    public void scriptQueriesTheDatabase() throws Exception {
        File result = new File(tmp.getRoot(), "result.txt");
        File script = new File(tmp.getRoot(), "db.js");
        FileWriter w = new FileWriter(script);
        w.write("// cliscript2\n"
                + "var db = new Database('mysql');\n"
                + "db.url = '//127.0.0.1:" + port + "/scripttest';\n"
                + "db.user = 'scripter'; db.password = 'pw1';\n"
                + "db.open();\n"
                + "var r = db.send('select id, name from devices order by id');\n"
                + "var f = new File('" + result.getPath() + "');\n"
                + "f.open(); f.writeln(r.rowcount + ' ' + r.columncount + ' ' + r.columnnames[1] + ' ' + r.rowdata[1][1]);\n"
                + "try { db.send('select * from nosuchtable'); } catch (e) { f.writeln('failed'); }\n"
                + "f.close(); db.close();\n");
        w.close();
        String out = JavaProcess.runMain(tmp.getRoot(), "-script", script.getPath());
        assertEquals(out, "2 2 name beta\nfailed\n",
                result.exists() ? new String(Files.readAllBytes(result.toPath())) : "");
    }
}
