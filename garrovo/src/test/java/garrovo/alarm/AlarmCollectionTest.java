package garrovo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.CLIServer;
import garrovo.MainOptions;
import garrovo.log.LogManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cliserver.CLIServerStandIn;

/**
 * Alarm collection: the log manager pulls the active alarms of a CLI server (stand-in on
 * loopback), then follows its live alarm log, writing every alarm once into the day's global
 * alarm log and passing it to the alarm window's listener.
 */
public class AlarmCollectionTest {

    private CLIServerStandIn standIn;
    private LogManager logManager;
    private File dir;

    @Before
    public void setUp() throws Exception {
        standIn = new CLIServerStandIn(0, "ops", "secret");
        standIn.start();
        dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "alarmtest").toFile();
        new File(dir, "Log").mkdir();
        MainOptions.workingDirectory = dir.getAbsolutePath();
    }

    @After
    public void tearDown() {
        if (logManager != null) logManager.stop();
        standIn.stop();
    }

    @Test(timeout = 30000)
    public void activeAndLiveAlarmsReachTheGlobalAlarmLog() throws Exception {
        MainOptions options = new MainOptions("alarmtest");
        options.getPreferences().put("logfiledirectory", new File(dir, "Log").getAbsolutePath());
        options.alarmWindowAlwaysEnabled = true;
        CLIServer server = new CLIServer("lab", "127.0.0.1", standIn.getPort(), "ops", "secret");
        server.alarmsOn = true;
        options.cliServers.add(server);

        standIn.raiseAlarm("pp1", "SHELF 0 CARD 3", "set", "major", "70110000", "card failed");

        logManager = new LogManager(options);
        final Vector received = new Vector();
        final boolean[] active = { false };
        logManager.addAlarmServerListener(new AlarmServerListener() {
            public void setInfoString(String info) {}
            public void serversAreActive(boolean b) { active[0] = b; }
            public void startingActiveAlarmPull(String s) {}
            public void activeAlarmPullFinished() {}
            public void alarmReceivedFromServer(int sev, String text, boolean fromActiveList) {
                received.add(sev + " " + fromActiveList + " " + text);
            }
        });
        logManager.startAlarmServers();

        while (!active[0]) Thread.sleep(50);
        standIn.raiseAlarm("pp2", "LP 4", "set", "critical", "70120000", "link down");
        while (received.size() < 2) Thread.sleep(50);

        assertTrue(received.get(0).toString(), received.get(0).toString().startsWith("2 true ") && received.get(0).toString().indexOf("pp1 SHELF/0 CARD/3") != -1);
        assertTrue(received.get(1).toString(), received.get(1).toString().startsWith("3 false ") && received.get(1).toString().indexOf("pp2 LP/4") != -1);

        File global = new File(new File(dir, "Log"), new SimpleDateFormat("MMddyy").format(new Date()) + ".235959.ala");
        String text = "";
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && text.indexOf("pp2") == -1; Thread.sleep(100))
            text = new String(Files.readAllBytes(global.toPath()));
        assertEquals(text, 1, count(text, "pp1 SHELF/0 CARD/3"));
        assertEquals(text, 1, count(text, "pp2 LP/4"));
    }

    private static int count(String s, String part) {
        int n = 0;
        for (int i = s.indexOf(part); i != -1; i = s.indexOf(part, i + 1)) n++;
        return n;
    }
}
