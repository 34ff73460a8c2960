package garrovo.poller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovo.cliscript2.JavaProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import garrovo.watch.WatchCommand;
import garrovo.watch.WatchGraphPanel;

import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.device.DeviceStandIn;

/**
 * The background poller as its own process (CLIPoller) polling a device stand-in on loopback:
 * results in the CSV and WAT files, status to the poller dialog's RemoteServer over the local
 * port 21229, a trigger raising an alarm at a fake MDM server, stop on request; and a poll added
 * by another program through the XML socket (-x).
 */
public class PollerJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DeviceStandIn device;
    private ServerSocket mdm;
    private final StringBuffer mdmReceived = new StringBuffer();
    private JavaProcess poller;

    @Before
    public void setUp() throws Exception {
        device = new DeviceStandIn(DeviceStandIn.profile("unix", null), "admin", "secret");
        String address = "127.0.0.1:" + device.listen(0);
        File script = new File(tmp.getRoot(), "book.js");
        FileWriter w = new FileWriter(script);
        w.write("// cliscript2\naddnode({}, getdefaultaddressbookname(), 'DEV1', '" + address
                + "', 'admin', 'secret', 'UNIX', false, '');\n");
        w.close();
        JavaProcess.runMain(tmp.getRoot(), "-script", script.getPath());

        mdm = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket s = mdm.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        OutputStream out = s.getOutputStream();
                        String line;
                        while ((line = in.readLine()) != null) {
                            synchronized (mdmReceived) {
                                mdmReceived.append(line).append('\n');
                            }
                            if (line.length() == 0) {
                                out.write("_status: ok\n_time: 1\n".getBytes());
                                out.flush();
                            }
                        }
                        s.close();
                    }
                } catch (Exception e) {
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    @After
    public void tearDown() throws Exception {
        if (poller != null) poller.process.destroyForcibly().waitFor();
        device.close();
        mdm.close();
    }

    /** Connects the dialog's side of the poller link, retrying while the poller starts. */
    private RemoteServer connect(final Hashtable status) throws Exception {
        RemoteServer rs = new RemoteServer();
        for (int i = 0; !rs.call(); i++) {
            if (i > 150) throw new AssertionError("poller not reachable:\n" + poller.output());
            Thread.sleep(200);
        }
        final RemoteServer server = rs;
        Thread reader = new Thread() {
            public void run() {
                try {
                    while (true)
                        ((PollerMessage) server.in.readObject()).run(server);
                } catch (Exception e) {
                    server.fireServerListenersStopped();
                }
            }
        };
        rs.addServerListener(new ServerListener() {
            public void entryUpdated(String name, String last, String next, String state) {
                synchronized (status) {
                    status.put(name, state + "|" + last);
                    status.notifyAll();
                }
            }

            public void pollerStopped() {
                synchronized (status) {
                    status.put("stopped", "");
                    status.notifyAll();
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        return rs;
    }

    private static void waitFor(Hashtable status, String key, String prefix) throws InterruptedException {
        synchronized (status) {
            long end = System.currentTimeMillis() + 60000;
            while ((status.get(key) == null || !((String) status.get(key)).startsWith(prefix)) && System.currentTimeMillis() < end)
                status.wait(1000);
        }
        assertTrue(key + ": " + status, status.get(key) != null && ((String) status.get(key)).startsWith(prefix));
    }

    @Test(timeout = 180000)
    public void pollerProcessPollsReportsTriggersAndStops() throws Exception {
        BackgroundPollerEntry entry = new BackgroundPollerEntry("Counters", "DEV1");
        entry.commands.add(new PollCommand("echo rx packets 120", "packets", PollCommand.SIMPLEFILTER));
        entry.sprofile.pollIntervalUnits = 0;
        entry.sprofile.pollInterval = 2;
        entry.rprofile.saveAsCSV = true;
        entry.rprofile.ratemode = false;
        entry.rprofile.csvFilename = tmp.getRoot().getPath();
        entry.triggers.add(new MDMAlarmTrigger("packets", Trigger.GREATERTHAN_TYPE, 100, Trigger.VALUEMODE, "",
                "127.0.0.1:" + mdm.getLocalPort(), "7500_FAULTCODE_0", 2, 1, 0, "too many"));
        Vector entries = new Vector();
        entries.add(entry);
        File settings = new File(tmp.getRoot(), "poller.xml");
        PollerContentHandler.saveSettings(entries, settings);

        poller = new JavaProcess(tmp.getRoot(), "garrovo.poller.CLIPoller", "-f", settings.getPath());
        Hashtable status = new Hashtable();
        RemoteServer rs = connect(status);
        waitFor(status, "Counters", "Success|");

        // The poller keeps polling every 2 seconds; wait for a poll that read the value.
        File csvFile = new File(tmp.getRoot(), "Counters.csv");
        String csv = "";
        for (int i = 0; i < 60 && !csv.contains(",DEV1,packets,120"); i++) {
            Thread.sleep(1000);
            csv = new String(Files.readAllBytes(csvFile.toPath()));
        }
        assertTrue(csv, csv.contains(",DEV1,packets,120"));
        // The WAT file opens in the log viewer's watch graph.
        WatchGraphPanel graph = new WatchGraphPanel(null, Preferences.userRoot().node("garrovo-poller-test"));
        graph.load(new File(tmp.getRoot(), "Data/Counters.wat"));
        assertEquals("Counters", ((WatchCommand) graph.watchCommands.get(0)).command);
        synchronized (mdmReceived) {
            assertTrue(mdmReceived.toString(), mdmReceived.indexOf("_attr: faultcode S 7500_FAULTCODE_0") != -1);
        }

        rs.stop();
        waitFor(status, "stopped", "");
        assertTrue(poller.process.waitFor(30, java.util.concurrent.TimeUnit.SECONDS));
    }

    @Test(timeout = 240000)
    public void aRestartedPollerKeepsTheEarlierSamples() throws Exception {
        BackgroundPollerEntry entry = new BackgroundPollerEntry("Load", "DEV1");
        entry.commands.add(new PollCommand("echo rx packets 120", "packets", PollCommand.SIMPLEFILTER));
        entry.sprofile.pollIntervalUnits = 0;
        entry.sprofile.pollInterval = 2;
        Vector entries = new Vector();
        entries.add(entry);
        File settings = new File(tmp.getRoot(), "poller.xml");
        PollerContentHandler.saveSettings(entries, settings);
        File watFile = new File(tmp.getRoot(), "Data/Load.wat");
        byte[] first = null;
        for (int run = 0; run < 2; run++) {
            long before = watFile.length();
            poller = new JavaProcess(tmp.getRoot(), "garrovo.poller.CLIPoller", "-f", settings.getPath());
            Hashtable status = new Hashtable();
            RemoteServer rs = connect(status);
            waitFor(status, "Load", "Success|");
            // a status sent on connecting can come while the poll still writes: wait for the file to grow
            for (int i = 0; i < 600 && watFile.length() <= before; i++)
                Thread.sleep(100);
            rs.stop();
            waitFor(status, "stopped", "");
            assertTrue(poller.process.waitFor(30, java.util.concurrent.TimeUnit.SECONDS));
            // the records are the bytes before the footer, whose offset ends the file
            byte[] wat = Files.readAllBytes(watFile.toPath());
            byte[] records = Arrays.copyOf(wat, (int) ByteBuffer.wrap(wat, wat.length - 8, 8).getLong());
            if (first != null) {
                assertTrue(records.length > first.length);
                assertArrayEquals(first, Arrays.copyOf(records, first.length));
            }
            first = records;
        }
    }

    @Test(timeout = 120000)
    public void theDialogReachesAPollerWithoutEntries() throws Exception {
        File settings = new File(tmp.getRoot(), "none.xml");
        PollerContentHandler.saveSettings(new Vector(), settings);
        poller = new JavaProcess(tmp.getRoot(), "garrovo.poller.CLIPoller", "-f", settings.getPath());
        assertTrue(connect(new Hashtable()).stop());
    }

    @Test(timeout = 180000)
    public void xmlSocketAddsAPoll() throws Exception {
        File settings = new File(tmp.getRoot(), "empty.xml");
        PollerContentHandler.saveSettings(new Vector(), settings);
        // the order of the usage text: -u before -f
        poller = new JavaProcess(tmp.getRoot(), "garrovo.poller.CLIPoller", "-u", System.getProperty("user.name"),
                "-f", settings.getPath(), "-x");
        Socket s = null;
        for (int i = 0; s == null; i++) {
            try {
                s = new Socket(InetAddress.getLocalHost(), 21229);
            } catch (Exception e) {
                if (i > 150) throw new AssertionError("poller not reachable:\n" + poller.output());
                Thread.sleep(200);
            }
        }
        OutputStream out = s.getOutputStream();
        InputStream in = s.getInputStream();
        out.write("<xmlsocket/>\n".getBytes());
        out.flush();
        assertEquals("<clipoller status=\"ready\"/>", reply(in));
        out.write("<addpoll target=\"DEV1\" command=\"echo load 7\" interval=\"1\"/>\n".getBytes());
        out.flush();
        assertEquals("<addpollresult status=\"ok\"/>", reply(in));

        Hashtable status = new Hashtable();
        RemoteServer rs = connect(status);
        waitFor(status, "XMLSocket: DEV1 echo load 7", "Success|");
        rs.stop();
        s.close();
    }

    /** A value that records being read back from a stream. */
    static class Probe implements Serializable {
        static volatile boolean read;

        private void readObject(ObjectInputStream in) throws Exception {
            in.defaultReadObject();
            read = true;
        }
    }

    @Test(timeout = 60000)
    public void pollerReadsOnlyPollerActions() throws Exception {
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket peer = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
        ObjectOutputStream out = new ObjectOutputStream(peer.getOutputStream());
        RemoteClient client = new RemoteClient(null, listener.accept(), false);
        out.writeObject(new Probe());
        out.flush();
        client.run();  // returns once a read fails
        assertFalse(Probe.read);
        peer.close();
        listener.close();

        // and the dialog's side reads only poller messages from the poller port
        ServerSocket port = new ServerSocket();
        port.setReuseAddress(true);
        port.bind(new InetSocketAddress(InetAddress.getLocalHost(), CLIPoller.POLLERSERVERPORT), 1);
        final RemoteServer rs = new RemoteServer();
        Thread caller = new Thread() {
            public void run() {
                rs.call();
            }
        };
        caller.start();
        Socket pollerSide = port.accept();
        ObjectOutputStream pollerOut = new ObjectOutputStream(pollerSide.getOutputStream());
        pollerOut.writeObject(new Probe());
        pollerOut.flush();
        caller.join();
        try {
            rs.in.readObject();
        } catch (Exception e) {
        }
        assertFalse(Probe.read);
        pollerSide.close();
        port.close();
    }

    /** One reply of the XML socket: text up to the zero byte. */
    private static String reply(InputStream in) throws Exception {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) > 0)
            sb.append((char) c);
        return sb.toString().trim();
    }
}
