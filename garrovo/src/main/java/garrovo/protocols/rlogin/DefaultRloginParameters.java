/*
 * Default connection parameters, keyed by the same names RloginHandler uses for its factory
 * setters. Each value is an argument array: all are null except a window size of 80 by 25 and
 * window-size sending enabled.
 */
package garrovo.protocols.rlogin;

import java.util.HashMap;

public class DefaultRloginParameters extends HashMap {

  public DefaultRloginParameters() {
    put("host", new Object[] { null });
    put("client_user_name", new Object[] { null });
    put("server_user_name", new Object[] { null });
    put("remote_port", new Object[] { null });
    put("local_port", new Object[] { null });
    put("terminal_type", new Object[] { null });
    put("window_size", new Object[] { new Integer(80), new Integer(25) });
    put("speed", new Object[] { null });
    put("allow_send_window_size", new Boolean[] { new Boolean(true) });
    put("dump_file", new Object[] { null });
  }

}
