/* Stand-in for the licence server: it refuses every request, so no licence is ever confirmed. */
package licenseserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the licence server that garrovo.licensing.License asks (system preference
 * "licenseserverloc").  It is not the real service: it answers every request (validate, getlicense,
 * ping) with HTTP 403 "REFUSED", so no licence is ever confirmed or issued.
 *
 * Run: java licenseserver.LicenseServerStandIn <port>; the licence server location is then
 * http://127.0.0.1:<port>/getlicense.cgi
 */
public class LicenseServerStandIn {
    private HttpServer server;

    /** Starts the stand-in on a loopback port (0: any free port). */
    public LicenseServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply = "REFUSED\n".getBytes("ISO-8859-1");
                exchange.sendResponseHeaders(403, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
    }

    /** The URL to set as the licence server location. */
    public String getLocation() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/getlicense.cgi";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LicenseServerStandIn s = new LicenseServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("License server stand-in (refuses every request) at " + s.getLocation());
    }
}
