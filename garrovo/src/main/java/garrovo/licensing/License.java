package garrovo.licensing;

import garrovo.MainOptions;
import garrovo.ReleaseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * The program licence.  A licence file is a properties file; its key (license.key) is valid
 * only once the licence server confirms it for this host and version.  The licence state is
 * static, filled in by parseLicense/launchLicenseValidation.
 */
public class License {

    /** Days before expiry from which "expires soon" is reported. */
    private static final int EXPIRY_WARNING_DAYS = 30;

    private static String  filename = null;
    private static Properties properties = new Properties();

    private static boolean found = false;
    private static boolean opened = false;
    private static boolean valid = false;
    private static boolean expired = false;
    private static boolean expiresSoon = false;
    private static boolean correctVersion = false;
    private static boolean wronghost = false;
    private static boolean internal = false;
    private static boolean connected = false;
    private static String  statusText = "No license found";
    private static Date    expiryDate = null;

    private static boolean startChecked = false;
    private boolean guiMode = false;
    private boolean parsed = false;

    public License() {
    }

    public License(String filename, boolean guiMode) {
        License.filename = filename;
        this.guiMode = guiMode;
        found = new File(filename).exists();
        if (!found) {
            opened = valid = false;
            statusText = "No license found";
        }
    }

    /**
     * The licence file of this installation: garrovo.lic in the working directory.
     */
    public static String getLicenseFilename() {
        return new File(MainOptions.workingDirectory, "garrovo.lic").getAbsolutePath();
    }

    /**
     * Reads the licence file and checks it.
     */
    public void parseLicense() {
        parsed = true;
        properties = new Properties();
        opened = false;
        valid = false;
        if (filename == null || !(found = new File(filename).exists())) {
            statusText = "No license found";
            return;
        }
        try {
            InputStream in = new FileInputStream(filename);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            opened = properties.getProperty("license.key") != null;
        } catch (IOException e) {
            opened = false;
        }
        if (!opened) {
            statusText = "License file unreadable";
            return;
        }
        expiryDate = null;
        String expiry = properties.getProperty("license.expiry");
        if (expiry != null) {
            try {
                expiryDate = new SimpleDateFormat("yyyy/MM/dd").parse(expiry.trim());
            } catch (ParseException e) {
                opened = false;
                statusText = "License file unreadable";
                return;
            }
        }
        String version = getVersion();
        correctVersion = version != null && ReleaseInfo.getRelease().startsWith(version);
        wronghost = false;
        String host = getHostname();
        if (host != null && !host.equals("*")) {
            try {
                wronghost = !host.equalsIgnoreCase(InetAddress.getLocalHost().getHostName());
            } catch (IOException e) {
                wronghost = true;
            }
        }
        checkExpiry();
        if (!correctVersion) {
            statusText = "License is for the wrong version";
        } else if (wronghost) {
            statusText = "License is for the wrong host";
        } else if (expired) {
            statusText = "License expired";
        } else if (!confirmWithServer(properties.getProperty("license.key"))) {
            statusText = "License not confirmed by the license server";
        } else {
            valid = true;
            statusText = "License valid";
        }
        internal = valid && "true".equalsIgnoreCase(properties.getProperty("license.internal"));
    }

    /**
     * Sets the expired and expires-soon flags from the expiry date.
     */
    public void checkExpiry() {
        Date now = new Date();
        expired = expiryDate != null && now.after(expiryDate);
        expiresSoon = expiryDate != null && !expired
            && expiryDate.getTime() - now.getTime() < EXPIRY_WARNING_DAYS * 24L * 3600 * 1000;
    }

    /**
     * Validates the licence.  At the start of the program an invalid licence is shown in the
     * licence dialog in GUI mode (which offers to update it or to exit), and the program ends
     * unless the licence has become valid.
     */
    public void launchLicenseValidation() {
        if (!parsed) parseLicense();
        if (startChecked) return;
        startChecked = true;
        if (valid) return;
        if (guiMode) {
            JFrame owner = new JFrame();
            new LicenseDialog(owner, true).setVisible(true);
            owner.dispose();
        } else {
            System.out.println("GarroVo license: " + statusText);
        }
        if (!valid) System.exit(1);
    }

    /**
     * Asks the licence server to confirm a licence key for this host.
     */
    private static boolean confirmWithServer(String key) {
        String reply = callServer("action=validate&key=" + encode(key) + "&host=" + encode(localHostName()));
        return reply != null && reply.trim().startsWith("VALID");
    }

    /**
     * Fetches a new licence file for a global ID from the licence server and validates it.
     */
    public boolean retrieveLicenseFromServer(String globalId) {
        String reply = callServer("action=getlicense&globalid=" + encode(globalId) + "&host=" + encode(localHostName()));
        if (reply == null || !reply.startsWith("license.")) return false;
        try {
            OutputStream out = new java.io.FileOutputStream(filename == null ? getLicenseFilename() : filename);
            out.write(reply.getBytes("ISO-8859-1"));
            out.close();
        } catch (IOException e) {
            return false;
        }
        if (filename == null) filename = getLicenseFilename();
        found = true;
        parseLicense();
        return valid;
    }

    public static boolean checkConnectionToServer() {
        connected = callServer("action=ping") != null;
        return connected;
    }

    private static String getServerLocation() {
        return MainOptions.getSystemPreferences().get("licenseserverloc",
            "http://upgrade.example:8090/garrovo_upgrade/getlicense.cgi");
    }

    /** Returns the reply of the licence server, or null when it refuses or can't be reached. */
    private static String callServer(String query) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(getServerLocation() + "?" + query).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = c.getInputStream();
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
            in.close();
            return b.toString("ISO-8859-1");
        } catch (Exception e) {
            return null;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static String localHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "";
        }
    }

    public static Object getProperty(String key) { return properties.getProperty(key); }

    public static Object[] getProperties() {
        Vector v = new Vector();
        for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            v.add(name + "=" + properties.getProperty(name));
        }
        return v.toArray();
    }

    public static String[] getPropertyNames() {
        Vector v = new Vector();
        for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) v.add(e.nextElement());
        return (String[]) v.toArray(new String[0]);
    }

    public static boolean isFound() { return found; }
    public static boolean isOpened() { return opened; }
    public static boolean isValid() { return valid; }
    public static boolean isExpired() { return expired; }
    public static boolean isExpiresSoon() { return expiresSoon; }
    public static boolean isCorrectVersion() { return correctVersion; }
    public static boolean isWronghost() { return wronghost; }
    public static boolean isInternal() { return internal; }
    public static boolean isLicenseRequired() { return true; }
    public static boolean isConnected() { return connected; }
    public static String getStatusText() { return statusText; }
    public static String getCommentText() { return properties.getProperty("license.comment"); }
    public static Date getExpiryDate() { return expiryDate; }
    public static String getVersion() { return properties.getProperty("license.version"); }
    public static String getHostname() { return properties.getProperty("license.hostname"); }
    public static String getIpAddress() { return properties.getProperty("license.ipaddress"); }
    public static String getCustName() { return properties.getProperty("license.custname"); }
    public static String getCustID() { return properties.getProperty("license.custid"); }
    public static String getUserID() { return properties.getProperty("license.samid"); }
    public static String getCompany() { return properties.getProperty("license.company"); }
    public static String getContactEmail() { return properties.getProperty("license.email"); }
}
