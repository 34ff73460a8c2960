/*
 * Stand-in for the CIM client API (javax.wbem.cim.CIMNameSpace): the host URL
 * ("https://host[:port]") and the namespace.
 */
package javax.wbem.cim;

public class CIMNameSpace {

    private String host;
    private String nameSpace;

    public CIMNameSpace() {
        this("localhost", "root/cimv2");
    }

    public CIMNameSpace(String host) {
        this(host, "root/cimv2");
    }

    public CIMNameSpace(String host, String nameSpace) {
        this.host = host;
        this.nameSpace = nameSpace;
    }

    public String getHost() {
        return host;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public String toString() {
        return host + "/" + nameSpace;
    }
}
