/*
 * Stand-in for the BCM device's HTTPS file service, on loopback: uploads (PUT or POST of the raw
 * body to /upload/<name>) land in <dir>/upload/, where the device stand-in's FileTransferImport reads
 * them, and GET /apps/private/<name> serves <dir>/apps/private/<name> (cartridge zips). Basic
 * authentication against the accounts of the device store in <dir>. The server's self-signed
 * certificate is made with the JDK's keytool in <dir>/device.p12 (password "changeit"); clients
 * trust it with -Djavax.net.ssl.trustStore=<dir>/device.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 *
 * Run: java -cp <stubs classes> bcmdevice.FileService <port> <dir>
 */
package bcmdevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class FileService {

    public static final String STORE_PASSWORD = "changeit";

    private final HttpsServer server;

    public FileService(int port, final File dir) throws Exception {
        final DeviceStore store = new DeviceStore(dir);
        File ks = keyStore(dir);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(ks);
        keys.load(in, STORE_PASSWORD.toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        BasicAuthenticator auth = new BasicAuthenticator("BCM") {
            public boolean checkCredentials(String user, String password) {
                try {
                    return store.authenticate(user, password);
                } catch (IOException e) {
                    return false;
                }
            }
        };
        server.createContext("/upload/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                File f = target(ex, new File(dir, "upload"), "/upload/");
                if (f == null || !(ex.getRequestMethod().equals("PUT") || ex.getRequestMethod().equals("POST"))) {
                    reply(ex, 400, null);
                    return;
                }
                OutputStream out = new FileOutputStream(f);
                copy(ex.getRequestBody(), out);
                out.close();
                reply(ex, 201, null);
            }
        }).setAuthenticator(auth);
        server.createContext("/apps/private/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                File f = target(ex, new File(dir, "apps/private"), "/apps/private/");
                if (f == null || !ex.getRequestMethod().equals("GET")) reply(ex, 400, null);
                else if (!f.isFile()) reply(ex, 404, null);
                else reply(ex, 200, f);
            }
        }).setAuthenticator(auth);
        server.start();
    }

    /** The file a request names directly in the folder, or null for a name with a path in it. */
    private static File target(HttpExchange ex, File folder, String prefix) {
        String name = ex.getRequestURI().getPath().substring(prefix.length());
        if (name.length() == 0 || name.indexOf('/') >= 0 || name.equals("..")) return null;
        return new File(folder, name);
    }

    private static void reply(HttpExchange ex, int code, File body) throws IOException {
        try {
            ex.sendResponseHeaders(code, body == null ? -1 : body.length());
            if (body != null) {
                InputStream in = new FileInputStream(body);
                copy(in, ex.getResponseBody());
                in.close();
            }
        } catch (IOException e) {
            // the uploader closes its side without reading the reply
        }
        ex.close();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    /** The device's key store, made with keytool on first use. */
    public static File keyStore(File dir) throws IOException, InterruptedException {
        File ks = new File(dir, "device.p12");
        if (!ks.exists()) {
            dir.mkdirs();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "device", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", ks.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            copy(p.getInputStream(), System.err);
            if (p.waitFor() != 0) throw new IOException("keytool failed");
        }
        return ks;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 1 ? args[1] : System.getProperty(DeviceStore.DIR_PROPERTY));
        FileService fs = new FileService(Integer.parseInt(args[0]), dir);
        System.out.println("BCM file service on https://127.0.0.1:" + fs.getPort() + "/ (folder " + dir
                + ", trust store " + new File(dir, "device.p12") + ")");
    }
}
