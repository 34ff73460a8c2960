/*
 * Stand-in for the CIM client API (javax.wbem.cim.CIMObjectPath): class name, namespace, host, key
 * properties, and the device API's device key.
 */
package javax.wbem.cim;

import java.util.Vector;

public class CIMObjectPath {

    private String objectName;
    private String nameSpace = "";
    private String host = "";
    private Vector keys = new Vector();
    private String deviceKey;

    public CIMObjectPath(String objectName) {
        this.objectName = objectName;
    }

    public CIMObjectPath(String objectName, String nameSpace) {
        this.objectName = objectName;
        this.nameSpace = nameSpace;
    }

    public CIMObjectPath(String objectName, Vector keys) {
        this.objectName = objectName;
        setKeys(keys);
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Vector getKeys() {
        return keys;
    }

    public void setKeys(Vector keys) {
        this.keys = keys == null ? new Vector() : keys;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(objectName));
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty p = (CIMProperty) keys.elementAt(i);
            sb.append(i == 0 ? "." : ",").append(p.getName()).append("=").append(p.getValue());
        }
        return sb.toString();
    }
}
