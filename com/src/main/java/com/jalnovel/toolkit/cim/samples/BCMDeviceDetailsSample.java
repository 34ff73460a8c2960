/*
 * Connects to a device over CIM-XML using a host, user name and password from the command line,
 * then prints fields from the first instance of two CIM classes: the cartridge version and the
 * system name and version. main packs the three arguments into a Properties object, and
 * openConnection reads them back under the same keys, so those keys must match. openConnection
 * returns the client, or null when construction fails with any CIMException other than access
 * denied, and main exits on null. Any later failure is printed, and the client is then closed with
 * close errors ignored.
 */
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
 * BCMDeviceDetailsSample
 */
public class BCMDeviceDetailsSample {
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
     * main
     *
     * @param argv String[]
     */
    public static void main(final String[] argv) {
        // Stays null until openConnection succeeds, so the close step at the end only closes a
        // client that was actually created.
        CIMClient client = null;
        // openConnection is an instance method, so main needs an instance to call it.
        BCMDeviceDetailsSample sample = new BCMDeviceDetailsSample();
        Properties connectionDetails = new Properties();
        Enumeration test;
        CIMObjectPath objPath = null;
        System.out.println("\n");

        // Get details from command line
        connectionDetails.setProperty(IP_ADDRESS, "https://" + argv[0]);
        connectionDetails.setProperty(USER_NAME, argv[1]);
        connectionDetails.setProperty(PASSWORD, argv[2]);

        try {
            client = sample.openConnection(connectionDetails);
            // System.exit ends the JVM at once and skips the close step, which has nothing to
            // close because client is null here.
            if (client == null) {
                System.out.println("ERROR: Could not create CIM client....");
                System.exit(-1);
            }

            objPath = new CIMObjectPath("BCM_ElementManagerCartridgeVersionInfo");
            // The enumeration covers the instances of the class, but only the first element is
            // read.
            test = client.enumerateInstances(objPath);

            // A null or empty enumeration prints nothing and the code goes straight on to the
            // system query.
            if (test != null) {
                if (test.hasMoreElements()) {

                    CIMInstance cin = (CIMInstance) test.nextElement();
                    if (cin != null) {
                        // getProperty gives the CIMProperty, its getValue gives the CIMValue, and
                        // the second getValue gives the Java object that is printed via toString.
                        String cartridgeVersion = cin.getProperty("Version")
                                .getValue().getValue().toString();
                        System.out.println("Cartridge ID  : " + cartridgeVersion.trim());
                    }
                }
            }

            // Reuses the same enumeration variable and the same first-instance-only rule for
            // BCM_System.
            test = client.enumerateInstances(new CIMObjectPath("BCM_System"));
            if (test != null) {
                if (test.hasMoreElements()) {
                    CIMInstance cin = (CIMInstance) test.nextElement();
                    if (cin != null) {
                        String sysName = cin.getProperty("SystemName")
                                .getValue().getValue().toString();
                        String sysVer = cin.getProperty("SystemVersion")
                                .getValue().getValue().toString();
                        System.out.println("System Name   : " + sysName.trim());
                        System.out.println("System Version: " + sysVer.trim());
                    }
                }
            }
        } catch (Exception e) {
            // Catches everything, including DeviceDataAdaptorCouldNotConnectException from
            // openConnection, so execution always reaches the close step.
            System.out.println("ERROR: " + e.getClass().getName() + ": " + e.getMessage());
            e.printStackTrace(System.out);
        }

        if (client != null) {
            try {
                // A CIMException from close is swallowed.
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
        String ipaddress = params.getProperty(IP_ADDRESS);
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
            // getID gives the CIM error identifier, which is compared with the access-denied
            // identifier below.
            String id = ce.getID();

            System.out.println("ERROR->" + ce.toString());

            // The null check comes before equals; only access denied is rethrown, and any other
            // CIM error is printed so the method returns null.
            if (id != null && id.equals("CIM_ERR_ACCESS_DENIED")) {
                throw new DeviceDataAdaptorCouldNotConnectException("", "", ipaddress);
            }
        }

        // Null here means construction failed with a non-access-denied CIMException.
        return client;
    }
}
