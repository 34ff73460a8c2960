package garrovo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.GarroVo;
import garrovo.MainFrame;
import garrovo.MainOptions;
import garrovo.node.NodeInfo;
import garrovo.node.NodeTypeInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import standin.device.DeviceStandIn;

/**
 * Map collection typed in the tab (MAPCOLLECT): the program logs in to two switches of one type
 * (A1, A2) and one of another (P1), each a device stand-in playing the show output of
 * test resources, and builds the subnet link A1-P1, the MAC (Ethernet) link A1-A2, and the trunk
 * link and ATM link P1-P2 (P2 is on the map only); an Alteon (L1) gives the subnet link A2-L1 and,
 * from its ARP table, the MAC link A2-L1.
 * Main window started as in script mode with -gui; runs under xvfb.
 */
public class MapCollectJobTest {

    private MapPanel mp;
    private MainFrame mf;
    private final Vector<DeviceStandIn> devices = new Vector<DeviceStandIn>();

    @After
    public void stop() {
        for (DeviceStandIn d : devices) d.close();
    }

    /** A device stand-in named name answering the commands of the resource file; its address. */
    private String device(String name, String replies, String... texts) throws Exception {
        String[] all = new String[texts.length + 2];
        all[0] = "name=" + name;
        all[1] = "replies=" + new File(getClass().getResource(replies).toURI()).getPath();
        System.arraycopy(texts, 0, all, 2, texts.length);
        DeviceStandIn d = new DeviceStandIn(DeviceStandIn.profile("cli", all), "admin", "secret");
        devices.add(d);
        return "127.0.0.1:" + d.listen(0);
    }

    private static NodeInfo entry(String name, int type, String address) {
        NodeInfo ni = new NodeInfo();
        ni.name = name;
        ni.nodeType = type;
        ni.address = address;
        ni.user = "admin";
        ni.password = "secret";
        return ni;
    }

    private static MapLink link(MapInfo map, Class<?> type, String from, String to) {
        for (int i = 0; i < map.mapLinks.size(); i++) {
            MapLink l = (MapLink) map.mapLinks.get(i);
            if (l.getClass() == type && ((l.fromNode.name.equals(from) && l.toNode.name.equals(to))
                    || (l.fromNode.name.equals(to) && l.toNode.name.equals(from))))
                return l;
        }
        return null;
    }

    @Test(timeout = 120000)
    public void collectBuildsSubnetMacAndTrunkLinks() throws Exception {
        final File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "mapcollect").toFile();
        MainOptions.workingDirectory = dir.getAbsolutePath();
        MainOptions.logManager = null;
        final GarroVo g = new GarroVo(new String[] { "-script", "unused", "-gui", "x" });
        g.setupAddressBookHandlerNOGUI();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                mf = new MainFrame(g);
                mf.setMapOpened(true);
                mp = mf.mapPanel;
            }
        });

        // the book is kept in target/ (and shared with MapJobTest): drop what an earlier run left
        for (int i = mp.currentBook.nodeInformation.size() - 1; i >= 0; i--)
            if (mp.currentBook.nodeInformation.get(i).name.matches("A1|A2|P1|P2|L1")) mp.currentBook.nodeInformation.remove(i);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                mp.deleteMap("Collected");
            }
        });
        mp.currentBook.nodeInformation.add(entry("A1", NodeTypeInterface.ACCELAR, device("A1", "a1.txt", "userPrompt=Login: ")));
        mp.currentBook.nodeInformation.add(entry("A2", NodeTypeInterface.ACCELAR, device("A2", "a2.txt", "userPrompt=Login: ")));
        // this one greets with its prompt, as a switch reached with no login of its own
        mp.currentBook.nodeInformation.add(entry("P1", NodeTypeInterface.PASSPORT, device("P1", "p1.txt", "userPrompt=", "passwordPrompt=")));
        mp.currentBook.nodeInformation.add(entry("L1", NodeTypeInterface.ALTEON, device("L1", "l1.txt", "userPrompt=Login: ", "prompt=>> Main# ")));

        final File importFile = new File(dir, "import.txt");
        Files.write(importFile.toPath(), ("map\tCollected\n" + "node\tA1\tCollected\n" + "node\tA2\tCollected\n"
            + "node\tP1\tCollected\n" + "node\tP2\tCollected\tPassport\n" + "node\tL1\tCollected\n").getBytes());
        final Object[] r = new Object[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    r[0] = mp.importFromTextFile(importFile, false, false, false);
                } catch (Exception e) {
                    r[0] = e;
                }
                mp.selectMap("Collected");
            }
        });
        assertEquals(java.util.Arrays.toString(((MapImportResult) r[0]).getErrors()), 0, ((MapImportResult) r[0]).getErrorCount());
        MapInfo core = mp.findMap("Collected");
        assertEquals(0, core.mapLinks.size());

        mf.controller.issueCommandAndWait("mapcollect -allnodes");

        MapLink subnet = link(core, MapLinkSubnet.class, "A1", "P1");
        assertTrue(String.valueOf(core.mapLinks), subnet != null && subnet.autoDetected);
        MapLink ethernet = link(core, MapLinkEthernet.class, "A1", "A2");
        assertTrue(String.valueOf(core.mapLinks), ethernet != null && ethernet.autoDetected);
        MapLink trunk = link(core, MapLinkTrunk.class, "P1", "P2");
        assertTrue(String.valueOf(core.mapLinks), trunk != null);
        // the far end of an ATM interface is read from its remoteAtmInterfaceLabel line
        MapLink atm = link(core, MapLinkATM.class, "P1", "P2");
        assertTrue(String.valueOf(core.mapLinks), atm != null);
        assertEquals("A5 A7", atm.fromLabel + " " + atm.toLabel);
        // the Alteon's interface line gives its address and mask after their labels
        MapLink alteon = link(core, MapLinkSubnet.class, "A2", "L1");
        assertTrue(String.valueOf(core.mapLinks), alteon != null && alteon.autoDetected);
        // its ARP dump lines start with the MAC, then the IP address, vlan and port
        MapLink alteonMac = link(core, MapLinkEthernet.class, "A2", "L1");
        assertTrue(String.valueOf(core.mapLinks), alteonMac != null && alteonMac.autoDetected);
        assertEquals(6, core.mapLinks.size());
    }

    /** A collection that finds a MAC link from both switches merges the second find into the first. */
    @Test
    public void mergedMacLinkTakesTheVlansOfBothEnds() {
        MapNode a1 = new MapNode("A1", 0, 0, 0, 0, 10, 10), a2 = new MapNode("A2", 0, 0, 50, 0, 10, 10);
        MapLinkEthernet known = new MapLinkEthernet(a1, a2), found = new MapLinkEthernet(a1, a2);
        known.fromVlans = known.toVlans = "10";
        found.fromVlans = "20";
        found.toVlans = "30";
        known.update(found);
        assertEquals("20 30", known.fromVlans + " " + known.toVlans);
    }
}
