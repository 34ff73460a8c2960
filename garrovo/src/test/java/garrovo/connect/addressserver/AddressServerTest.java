package garrovo.connect.addressserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovo.MainOptions;
import garrovo.node.NodeInfo;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Looking devices up on an address server (a loopback HTTP server answering as the address
 * server does): the filters, then a filtered device list, reach the listener (the Address
 * Server dialog) through ServerContentHandler.
 */
public class AddressServerTest {

    private HttpServer http;
    private Preferences savedPrefs;
    private volatile String lastQuery;

    @Before
    public void setUp() throws Exception {
        savedPrefs = MainOptions.prefsNode;
        MainOptions.prefsNode = Preferences.userRoot().node("addressservertest");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/devices", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String q = ex.getRequestURI().getQuery();
                lastQuery = q;
                String index = q.replaceAll(".*queryIndex=(\\d+).*", "$1");
                String body;
                if (q.startsWith("action=getfilters")) {
                    body = "<response queryIndex=\"" + index + "\"><book name=\"core\"/><book name=\"edge\"/>"
                            + "<type name=\"Telnet\"/><region name=\"north\"/><site name=\"s1\"/><site name=\"s2\"/></response>";
                } else {
                    body = "<response queryIndex=\"" + index + "\" truncated=\"true\">"
                            + "<device name=\"rtr1\" address=\"127.0.0.1\" user=\"admin\" site=\"s1\" region=\"north\" connect=\"ssh\"/>"
                            + "<device name=\"rtr2\" address=\"127.0.0.2\" site=\"s2\"/></response>";
                }
                byte[] b = body.getBytes("UTF-8");
                ex.sendResponseHeaders(200, b.length);
                OutputStream os = ex.getResponseBody();
                os.write(b);
                os.close();
            }
        });
        http.start();
    }

    @After
    public void tearDown() throws Exception {
        http.stop(0);
        MainOptions.prefsNode.removeNode();
        MainOptions.prefsNode = savedPrefs;
    }

    @Test
    public void filtersAndFilteredDeviceListReachTheListener() throws Exception {
        final CountDownLatch filters = new CountDownLatch(1);
        final CountDownLatch devices = new CountDownLatch(1);
        final Vector<Object> got = new Vector<Object>();
        final boolean[] truncated = new boolean[1];
        AddressServer server = new AddressServer("http://127.0.0.1:" + http.getAddress().getPort() + "/devices");
        server.addAddressServerListener(new AddressServerListener() {
            public void queryInProgress(boolean inProgress, String status) {}
            public void updateDevices(Vector d) { got.add(d); }
            public void setTruncated(boolean t) { truncated[0] = t; devices.countDown(); }
            public void updateBooks(Vector books) { got.add(books); }
            public void updateTypes(Vector types) { got.add(types); }
            public void updateRegions(Vector regions) { got.add(regions); }
            public void updateSites(Vector sites) { got.add(sites); filters.countDown(); }
        });

        server.getFilters();
        assertTrue(filters.await(10, TimeUnit.SECONDS));
        assertEquals("[[core, edge], [Telnet], [north], [s1, s2]]", got.toString());

        got.clear();
        server.listDevices("rtr", null, "core", "north", "");
        assertTrue(devices.await(10, TimeUnit.SECONDS));
        assertTrue(lastQuery, lastQuery.startsWith("action=list&name=rtr&book=core&region=north&queryIndex="));
        Vector d = (Vector) got.get(0);
        assertEquals(2, d.size());
        NodeInfo rtr1 = (NodeInfo) d.get(0);
        assertEquals("rtr1", rtr1.name);
        assertEquals("127.0.0.1", rtr1.address);
        assertEquals("admin", rtr1.user);
        assertEquals("s1", rtr1.site);
        assertEquals(NodeInfo.CONNECT_SSH, rtr1.connectType);
        assertEquals(NodeInfo.CONNECT_IP, ((NodeInfo) d.get(1)).connectType);
        assertTrue(truncated[0]);
    }
}
