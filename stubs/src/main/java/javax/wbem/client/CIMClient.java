/*
 * Stand-in for the CIM client API (javax.wbem.client.CIMClient). The device it talks to is the
 * stand-in bcmdevice.DeviceStore (the folder the system property "bcmdevice.dir" names), which serves
 * only addresses of this machine: any other host is refused as if unreachable. The user and password
 * are checked against the device's accounts.
 */
package javax.wbem.client;

import bcmdevice.DeviceStore;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.Enumeration;

import javax.wbem.cim.CIMArgument;
import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMValue;

public class CIMClient {

    private DeviceStore device;

    public CIMClient(CIMNameSpace ns, UserPrincipal user, PasswordCredential password) throws CIMException {
        this(ns, user, password, "cim-xml");
    }

    public CIMClient(CIMNameSpace ns, UserPrincipal user, PasswordCredential password, String protocol) throws CIMException {
        String host = ns.getHost();
        try {
            if (host.indexOf("://") < 0) host = "https://" + host;
            InetAddress addr = InetAddress.getByName(new URI(host).getHost());
            if (!addr.isLoopbackAddress() && !addr.isAnyLocalAddress() && NetworkInterface.getByInetAddress(addr) == null) {
                throw new CIMException(CIMException.CIM_ERR_FAILED, "Connection refused: " + ns.getHost());
            }
            device = DeviceStore.open();
            if (!device.authenticate(user.getUserName(), password.getUserPassword())) {
                throw new CIMException(CIMException.CIM_ERR_ACCESS_DENIED, user.getUserName());
            }
        } catch (CIMException e) {
            throw e;
        } catch (Exception e) {
            throw new CIMException(CIMException.CIM_ERR_FAILED, "Connection refused: " + ns.getHost(), e.toString());
        }
    }

    private DeviceStore device() throws CIMException {
        if (device == null) throw new CIMException(CIMException.CIM_ERR_FAILED, "Connection closed");
        return device;
    }

    public Enumeration enumerateInstances(CIMObjectPath path) throws CIMException {
        return device().enumerate(path.getObjectName(), null).elements();
    }

    /** An empty property list, like null, asks for all properties. */
    public Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
            boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
        return device().enumerate(path.getObjectName(), propertyList).elements();
    }

    public CIMInstance getInstance(CIMObjectPath path, boolean localOnly, boolean includeQualifiers,
            boolean includeClassOrigin, String[] propertyList) throws CIMException {
        return device().get(path, propertyList);
    }

    public void setInstance(CIMObjectPath path, CIMInstance instance) throws CIMException {
        device().set(path, instance);
    }

    public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance instance) throws CIMException {
        return device().create(path, instance);
    }

    public CIMValue invokeMethod(CIMObjectPath path, String methodName, CIMArgument[] in, CIMArgument[] out) throws CIMException {
        return device().invoke(path, methodName, in, out);
    }

    public void close() throws CIMException {
        device = null;
    }
}
