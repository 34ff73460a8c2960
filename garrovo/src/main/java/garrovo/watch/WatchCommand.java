package garrovo.watch;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Provides a single Watch Command. It consists of a command string and a list of target nodes.
 */
public class WatchCommand implements Serializable {

	static final long serialVersionUID = 9157402921559212766L;
	/**
	 * Watch Command string
	 */
	public String command;
	/**
	 * Node names to be targeted by this command
	 */
	public String[] nodenames;

	/**
	 * Constructor for WatchCommand, initializes the command string and node names.
	 *
	 * @param command WatchCommand to be issued
	 * @param nodenames node names the command should be issued to
	 */
	public WatchCommand(String command, String[] nodenames) {

		this.command = command;
		this.nodenames = nodenames;

	}

	/**
	 * Returns a String representation of this WatchCommand in the format: "command [nodename]",
	 * "command [6 nodes]".
	 *
	 * @return String representation of this WatchCommand
	 */
	public String toString() {

		// With an empty node array this shows "[0 nodes]"; a null array throws.
		if (nodenames.length == 1) {
			return command + " [" + nodenames[0] + "]";
		} else {
			return command + " [" + nodenames.length + " nodes]";
		}

	}

	/**
	 * WatchCommand equality test based on command String and node name array.
	 *
	 * @param o WatchCommand to compare this one to
	 * @return true if o is a WatchCommand and is equivalent to this WatchCommand, false otherwise
	 */
	public boolean equals(Object o) {

		try {

			// A non-WatchCommand argument or a null command string makes the cast or call throw,
			// which yields false.
			WatchCommand wc = (WatchCommand) o;
			return wc.command.equals(command) && Arrays.equals(wc.nodenames, nodenames);

		} catch (Exception e) {
			return false;
		}

	}

}
