package garrovo.poller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** How the poller finds values in a response and decides whether a trigger fires. */
public class PollerRulesTest {
    private static String values(PollCommand c, String response) {
        Vector samples = new Vector();
        BackgroundPollerEntry.findValues("DEV1", c, response, samples);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < samples.size(); i++) {
            BackgroundPollerEntry.Sample s = (BackgroundPollerEntry.Sample) samples.get(i);
            sb.append(s.attribute).append('=').append(s.text).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void filtersFindValues() {
        String response = "show counters\r\nrx packets 120 errors 3\r\ntx packets 99\r\nDEV1> ";
        assertEquals("packets=120 packets=99", values(new PollCommand("show counters", "packets", PollCommand.SIMPLEFILTER), response));
        assertEquals("errors (\\d+)=3", values(new PollCommand("show counters", "errors (\\d+)", PollCommand.REGEXFILTER), response));
        assertEquals("", values(new PollCommand("show counters", "drops", PollCommand.SIMPLEFILTER), response));
        assertEquals("state=up", values(new PollCommand("show", "state", PollCommand.SIMPLEFILTER), "state up\n"));
    }

    @Test
    public void triggerConditions() {
        MDMAlarmTrigger t = new MDMAlarmTrigger();
        t.triggertype = Trigger.GREATERTHAN_TYPE;
        t.threshold = 10;
        assertTrue(BackgroundPoller.meets(t, "11", new Double(11)));
        assertFalse(BackgroundPoller.meets(t, "10", new Double(10)));
        assertFalse(BackgroundPoller.meets(t, "up", null));
        t.triggertype = Trigger.LESSTHAN_TYPE;
        assertTrue(BackgroundPoller.meets(t, "9", new Double(9)));
        t.value = "up, testing";
        t.triggertype = Trigger.ONEOF_TYPE;
        assertTrue(BackgroundPoller.meets(t, "testing", null));
        t.triggertype = Trigger.NOTONEOF_TYPE;
        assertTrue(BackgroundPoller.meets(t, "down", null));
        assertFalse(BackgroundPoller.meets(t, "up", null));
        t.value = "down";
        t.triggertype = Trigger.EQUALTO_TYPE;
        assertTrue(BackgroundPoller.meets(t, "down", null));
        t.triggertype = Trigger.NOTEQUALTO_TYPE;
        assertFalse(BackgroundPoller.meets(t, "down", null));
    }
}
