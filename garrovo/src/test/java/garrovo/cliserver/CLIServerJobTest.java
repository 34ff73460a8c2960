package garrovo.cliserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import garrovo.CLIServer;
import garrovo.collab.ServerDetail;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cliserver.CLIServerStandIn;

/**
 * Tools > CLI Servers against the CLI server stand-in: validate, active alarms, the live alarm
 * log, acknowledging an alarm and announcing a collaboration server.
 */
public class CLIServerJobTest {

    private CLIServerStandIn standIn;
    private CLIServer server;

    @Before
    public void setUp() throws Exception {
        standIn = new CLIServerStandIn(0, "ops", "secret");
        standIn.start();
        server = new CLIServer("lab", "127.0.0.1", standIn.getPort(), "ops", "secret");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test(timeout = 60000)
    public void validateAlarmsAckAndCollaboration() throws Exception {
        assertTrue(server.test());

        standIn.raiseAlarm("pp1", "SHELF 0 CARD 3", "set", "major", "70110000", "card failed");
        assertTrue(server.openActiveAlarmList());
        String alarm = server.getActiveAlarm();
        assertTrue(alarm, alarm.matches("(?s)    pp1 SHELF/0 CARD/3; \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n.*"));
        assertTrue(alarm, alarm.indexOf("SET major") != -1);
        assertTrue(alarm, alarm.indexOf("70110000") != -1);
        assertEquals(2, server.lastAlarmSeverity);
        assertNull(server.getActiveAlarm());
        server.closeActiveAlarmLog();

        assertTrue(server.openAlarmLog());
        standIn.raiseAlarm("pp1", "SHELF 0 CARD 3", "clear", "cleared", "70110000", null);
        long end = System.currentTimeMillis() + 30000;
        while (!server.alarmsAvailable() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        alarm = server.getAlarm();
        assertTrue(alarm, alarm.indexOf("CLR cleared") != -1);
        assertEquals(4, server.lastAlarmSeverity);
        server.closeAlarmLog();

        server.ackAlarms("pp1", "Shelf/0 Card/3", "seen", 0);
        List acks = standIn.getAcknowledgements();
        assertEquals(1, acks.size());
        String[] ack = (String[]) acks.get(0);
        assertEquals("pp1 SHELF 0 CARD 3", ack[0]);
        assertEquals("seen", ack[1]);
        assertEquals("true", ack[3]);

        // the announcements get no reply; the server takes them in on connections of their own
        server.sendCollaborationServerUp("bench", 23456);
        ServerDetail[] list = collaborationServers(1);
        assertEquals("bench", list[0].name);
        assertEquals(23456, list[0].port.intValue());
        server.sendCollaborationServerDown(23456);
        collaborationServers(0);
    }

    @Test(timeout = 30000)
    public void longWordInACommentIsLeftOnItsOwnLine() throws Exception {
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < 90; i++) word.append((char) ('a' + i % 26));
        standIn.raiseAlarm("pp1", "SHELF 0 CARD 3", "set", "major", "70110000",
                "the card in slot three reported a fault and was taken out of service " + word + " after the check");
        assertTrue(server.openActiveAlarmList());
        String alarm = server.getActiveAlarm();
        assertTrue(alarm, alarm.indexOf("of service\n    " + word + " after the check") != -1);
        server.closeActiveAlarmLog();
    }

    private ServerDetail[] collaborationServers(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        ServerDetail[] list;
        while (((list = server.getCollaborationServerList()) == null || list.length != count) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(count, list.length);
        return list;
    }

    @Test(timeout = 10000)
    public void wrongPasswordIsRefused() {
        CLIServer bad = new CLIServer("lab", "127.0.0.1", standIn.getPort(), "ops", "wrong");
        assertFalse(bad.test());
        assertFalse(bad.openAlarmLog());
        assertNull(bad.getCollaborationServerList());
    }
}
