package com.jalnovel.toolkit.cim.samples;

import com.tallato.eem.cartridge.DeviceDataAdaptorCouldNotConnectException;

import java.util.Enumeration;
import java.util.Properties;

import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.client.CIMClient;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

/**
 * BCMDownloadCartridge
 */
public class BCMDownloadCartridgeSample {
    /**
     * Default directory on device to download cartridges from.
     */
    private static String CARTRIDGE_DOWNLOAD_PATH = "/apps/private/";

    /**
     * Filename of cartridge being downloaded.
     */
    private static String CARTRIDGE_DOWNLOAD_NAME = "";

    /**
     * Local directory for stored cartridges.
     */
    private static String LOCAL_CARTRIDGE_STORE = ".";

    /**
     * User Name Property.
     */
    private static final String USER_NAME = "USER_NAME";

    /**
     * Password Property.
     */
    private static final String PASSWORD = "PASSWORD";

    /**
     * IP Address Property.
     */
    private static final String IP_ADDRESS = "IP_ADDRESS";

    /**
     * URL Address Property.
     */
    private static final String URL = "URL";

    /**
     * @param argv String[]
     */
    public static void main(final String[] argv) {
        CIMClient client = null;
        BCMDownloadCartridgeSample sample = new BCMDownloadCartridgeSample();
        Properties connectionDetails = new Properties();
        Enumeration test;
        CIMObjectPath objPath = null;

        // With fewer than three arguments, fixed test values are used and must be edited for the
        // sample to reach a real device.
        if (argv.length < 3) {
            // Give some Test values for IP and credentials (NOTE changes need
            // to be made here for the sample to work.)
            connectionDetails.setProperty(IP_ADDRESS, "203.0.113.10");
            // Two forms of the address are kept: URL, which includes the scheme, for the CIM
            // client, and IP_ADDRESS, the bare host, for the file transfer.
            connectionDetails.setProperty(URL, "https://203.0.113.10");
            connectionDetails.setProperty(USER_NAME, "nnadmin");
            connectionDetails.setProperty(PASSWORD, "CHANGE_ME");
        } else {
            // Get details from command line
            connectionDetails.setProperty(IP_ADDRESS, argv[0]);
            connectionDetails.setProperty(URL, "https://" + argv[0]);
            connectionDetails.setProperty(USER_NAME, argv[1]);
            connectionDetails.setProperty(PASSWORD, argv[2]);
        }

        try {
            client = sample.openConnection(connectionDetails);
            if (client == null) {
                System.out.println("ERROR: Could not create CIM client....");
                System.exit(-1);
            }

            objPath = new CIMObjectPath("BCM_ElementManagerCartridgeVersionInfo");
            test = client.enumerateInstances(objPath);

            // Stays empty when no version instance exists; the download then asks for a file named
            // ".zip".
            String cartridgeVersion = "";
            if (test != null) {
                if (test.hasMoreElements()) {

                    CIMInstance cin = (CIMInstance) test.nextElement();
                    if (cin != null) {
                        cartridgeVersion = cin.getProperty("Version")
                                .getValue().getValue().toString().trim();
                        System.out.println("Cartridge ID:" + cartridgeVersion);
                    }
                }
            }

            // Runs even when no version was found, and its boolean result is ignored, so a failed
            // download does not change the exit path.
            sample.downloadCartridge(connectionDetails, cartridgeVersion);

        } catch (Exception e) {
            System.out.println("ERROR: " + e.getClass().getName() + ": " + e.getMessage());
            e.printStackTrace(System.out);
        }

        if (client != null) {
            try {
                client.close();
            } catch (CIMException e1) {
                // Too late now..
            }
        }
    }

    /**
     * Opens an HTTPS connection using the provided details.
     *
     * @param params -Properties of connection
     * @return CIMClient - Successfully created client. Depending on how user
     *         names/passwords are supplied (in a config file or through
     *         keystore) we can have a client that is not authenticated but
     *         shows the possible CIIM services.
     * @throws DeviceDataAdaptorCouldNotConnectException Unable to Connect
     */
    public CIMClient openConnection(final Properties params) throws DeviceDataAdaptorCouldNotConnectException {
        CIMClient client = null;
        String ipaddress = params.getProperty(URL);
        String username = params.getProperty(USER_NAME);
        String password = params.getProperty(PASSWORD);

        try {
            CIMNameSpace cimnamespace = new CIMNameSpace(ipaddress,
                    "root/cimv2");
            UserPrincipal userprincipal = new UserPrincipal(username);
            PasswordCredential passwordcredential = new PasswordCredential(
                    password);
            // Create a CIM client for https over HTTP protocol
            client = new CIMClient(cimnamespace, userprincipal,
                    passwordcredential, "cim-xml");
        } catch (CIMException ce) {
            String id = ce.getID();

            System.out.println("ERROR->" + ce.toString());

            // Only an access-denied error is thrown; every other CIMException leads to a null
            // return.
            if (id != null && id.equals("CIM_ERR_ACCESS_DENIED")) {
                throw new DeviceDataAdaptorCouldNotConnectException("", "", ipaddress);
            }
        }

        return client;
    }

    /**
     * Retrieves a cartridge.
     *
     * @param params -Connection Details.
     * @param cartridgeName - filename of cartridge.
     * @return boolean.
     */
    public boolean downloadCartridge(final Properties params, final String cartridgeName) {
        try {
            String ipaddress = params.getProperty(IP_ADDRESS);
            String username = params.getProperty(USER_NAME);
            String password = params.getProperty(PASSWORD);

            // The remote file name is the cartridge version plus ".zip", e.g. version "4.0.1"
            // gives "/apps/private/4.0.1.zip", saved locally under the same name.
            String filename = cartridgeName + ".zip";

            System.out.println(" Attempting cartridge download->" + CARTRIDGE_DOWNLOAD_PATH + filename);
            // Takes the bare host, not the https URL used for the CIM connection.
            BasicFileTransferOperations.getFile(ipaddress, CARTRIDGE_DOWNLOAD_PATH + filename,
                    filename, username, password, true);
            return true;
        } catch (Exception e) {
            System.out.println("Cartridge Download interrupted...");
            System.out.println("e->" + e.toString());
            e.printStackTrace(System.out);
            return false;
        }
    }
}
