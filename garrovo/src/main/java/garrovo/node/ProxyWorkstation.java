/*
 * Workstation-telnet proxy holding the target's address, user and password as fields; the second
 * constructor also gives the proxy a name.
 */
package garrovo.node;

public class ProxyWorkstation extends Proxy
{
    public ProxyWorkstation(String address, String username, String password)
    {
        method = WORKSTATION_TELNET;
        addField("address", address);
        addField("user", username);
        addField("password", password);
    }

    public ProxyWorkstation(String name, String address, String username, String password)
    {
        method = WORKSTATION_TELNET;
        this.name = name;
        addField("address", address);
        addField("user", username);
        addField("password", password);
    }
}
