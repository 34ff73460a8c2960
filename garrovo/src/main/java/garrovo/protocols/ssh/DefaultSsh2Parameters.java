/*
 * Maps each Ssh2Handler parameter name to a one-element array holding its default, which is null
 * everywhere except X11 forwarding, which starts false.
 */
package garrovo.protocols.ssh;

import java.util.HashMap;

public class DefaultSsh2Parameters extends HashMap<String, Object[]>
{
    public DefaultSsh2Parameters()
    {
        // Null defaults still create entries, so every name appears as a key.
        put("host", new Object[] { null });
        put("user_name", new Object[] { null });
        put("password", new Object[] { null });
        put("port", new Object[] { null });
        put("tunnel_host", new Object[] { null });
        put("tunnel_port", new Object[] { null });
        put("X11_forwarding", new Object[] { new Boolean (false) });
        put("user_info", new Object[] { null });
        put("dump_file", new Object[] { null });
        put("private_keys", new Object[] { null });
    }
}
