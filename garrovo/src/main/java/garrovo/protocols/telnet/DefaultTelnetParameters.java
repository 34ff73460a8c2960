/*
 * Holds the default telnet settings as a map from name to an Object array, one slot per value.
 */
package garrovo.protocols.telnet;

import java.util.HashMap;

/*
 * Telnet connection parameters.
 */
public class DefaultTelnetParameters extends HashMap<String, Object[]> {
	private static final long serialVersionUID = 2841245567697014556L;

	/*
	 * Constructs default parameters
	 */
	public DefaultTelnetParameters() {
		put("host", new Object[] { null });
		put("port", new Object[] { null });
		put("terminal_type", new Object[] { null });
		// Two values, columns then rows: 80 by 25.
		put("window_size", new Object[] { new Integer(80), new Integer(25) });
		put("option_handler", new Object[] { null });
		put("dump_file", new Object[] { null });
		put("dump_file", new Object[] { null });
		// An empty byte array, not null, so the default end-of-line sequence has zero bytes.
		put("end_of_line", new Object[] {new byte[0] });
	}
}
