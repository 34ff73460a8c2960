package garrovo.poller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Poller entries written by saveEntry and read back by PollerContentHandler. */
public class PollerSettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void entriesProfilesAndTriggersSurviveSaveAndLoad() throws Exception {
        BackgroundPollerEntry custom = new BackgroundPollerEntry("CPU & load", "DEV1,DEV2");
        custom.commands.add(new PollCommand("show cpu", "cpu=(\\d+)", PollCommand.REGEXFILTER));
        custom.sprofile.pollInterval = 30;
        custom.sprofile.pollIntervalUnits = 0;
        custom.rprofile.saveAsCSV = true;
        custom.rprofile.csvFilename = "/tmp/a b.csv";
        custom.triggers.add(new MDMAlarmTrigger("cpu=(\\d+)", Trigger.GREATERTHAN_TYPE, 80, Trigger.VALUEMODE, "",
                "127.0.0.1:9", "7500_FAULTCODE_0", 2, 1, 3, "CPU \"high\""));

        ScheduleProfile shared = new ScheduleProfile("Every hour");
        shared.pollInterval = 1;
        shared.pollIntervalUnits = 2;
        shared.autoStop = true;
        shared.repeat = true;
        shared.repeatUnits = 3;
        shared.repeatDays = new boolean[] { false, true, false, true, false, false, false };
        BackgroundPollerEntry named = new BackgroundPollerEntry("Uptime", "DEV1");
        named.commands.add(new PollCommand("show uptime", "up", PollCommand.SIMPLEFILTER));
        named.sprofile = shared;
        named.enabled = false;

        Vector entries = new Vector();
        entries.add(custom);
        entries.add(named);
        File f = tmp.newFile("poller_test.xml");
        PollerContentHandler.saveSettings(entries, f);

        Vector loaded = new PollerContentHandler().loadSettingsXML(f);
        assertEquals(2, loaded.size());
        BackgroundPollerEntry a = (BackgroundPollerEntry) loaded.get(0);
        assertEquals("CPU & load", a.name);
        assertEquals("DEV1,DEV2", a.devices);
        assertTrue(a.enabled);
        PollCommand c = (PollCommand) a.commands.get(0);
        assertEquals("cpu=(\\d+)", c.filter);
        assertEquals(PollCommand.REGEXFILTER, c.filtermode);
        assertEquals(30, a.sprofile.pollInterval);
        assertEquals("/tmp/a b.csv", a.rprofile.csvFilename);
        MDMAlarmTrigger t = (MDMAlarmTrigger) a.triggers.get(0);
        assertEquals(80.0, t.threshold, 0);
        assertEquals(Trigger.VALUEMODE, t.thresholdmode);
        assertEquals(2, t.severity);
        assertEquals(1, t.event);
        assertEquals(3, t.state);
        assertEquals("CPU \"high\"", t.comment);

        BackgroundPollerEntry b = (BackgroundPollerEntry) loaded.get(1);
        assertFalse(b.enabled);
        assertEquals("Every hour", b.sprofile.profileName);
        assertEquals(2, b.sprofile.pollIntervalUnits);
        assertTrue(b.sprofile.repeatDays[1] && b.sprofile.repeatDays[3] && !b.sprofile.repeatDays[0]);
    }

    @Test
    public void entriesSharingAProfileShareOneObject() throws Exception {
        ScheduleProfile shared = new ScheduleProfile("Fast");
        Vector entries = new Vector();
        for (int i = 0; i < 2; i++) {
            BackgroundPollerEntry e = new BackgroundPollerEntry("E" + i, "DEV1");
            e.commands.add(new PollCommand("show x", null, PollCommand.SIMPLEFILTER));
            e.sprofile = shared;
            entries.add(e);
        }
        File f = tmp.newFile("shared.xml");
        PollerContentHandler.saveSettings(entries, f);
        Vector loaded = new PollerContentHandler().loadSettingsXML(f);
        assertSame(((BackgroundPollerEntry) loaded.get(0)).sprofile, ((BackgroundPollerEntry) loaded.get(1)).sprofile);
    }

    @Test
    public void profileNamesWithQuotesAndAmpersandsSurviveSaveAndLoad() throws Exception {
        BackgroundPollerEntry e = new BackgroundPollerEntry("E", "DEV1");
        e.sprofile = new ScheduleProfile("Day & \"night\"");
        Vector entries = new Vector();
        entries.add(e);
        File f = tmp.newFile("names.xml");
        PollerContentHandler.saveSettings(entries, f);
        Vector loaded = new PollerContentHandler().loadSettingsXML(f);
        assertEquals("Day & \"night\"", ((BackgroundPollerEntry) loaded.get(0)).sprofile.profileName);
    }
}
