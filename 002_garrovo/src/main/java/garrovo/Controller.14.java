package garrovo;
import garrovo.node.Node;
import garrovo.node.NodeFailedException;
import garrovo.node.NodeManager;
import garrovo.protocols.ConnectionHelper;
import garrovo.term2.TermArea;
import garrovo.term2.Terminal;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.rmi.server.UID;
import java.util.HashMap;

/**
 * Handles alarm acknowledgement across CLI servers, auto-ack listing, connection state
 * and property change events.
 */
public class Controller implements Runnable, CLITab {
	public Thread controlThread;
	public MainOptions options;
	public TermArea cli;
	public Terminal term;
	public NodeManager nodeManager;

	/**
	 * Prints a summary on the terminal, then forwards the request to every enabled CLI server.
	 * Nothing happens when the node name is unknown. ackType 0 acknowledges, 1 unacknowledges, 2
	 * starts and 3 stops auto-acknowledgement; other values skip the message but are still
	 * forwarded.
	 */
	public void ackAlarmsInCLIServers(String nodename, String component, String reason, int ackType) {
		Node passport = nodeManager.findNode(nodename);

		if (passport != null) {
			String fullComponentName = null;
			if (component != null && component.trim().length() > 0) {
				// Listing with a dummy trailing name: the first response line holds the full
				// component name, which is accepted once the dummy name is echoed back.
				passport.send("l " + component + " nonexistantcomponentname");

				int linenumber = 0;
				String line;
				String maybeName = null;
				try {
					// Reads until the node returns null; a NodeFailedException ends the loop the
					// same way, so a failed node counts as "component not found".
					while ((line = passport.readResponseLine(7)) != null) {
						if (linenumber == 0) {
							maybeName = line.trim();
						} else if (line.indexOf("{nonexistantcomponentname}") != -1) {
							fullComponentName = maybeName;
						}
						linenumber++;
					}
				} catch (NodeFailedException e) {
				}
			}

			// A blank or whitespace-only component is never looked up, so it also ends here with
			// "not found"; only a null component means the whole node.
			if (component != null && fullComponentName == null) {
				term.println("ERROR: Component not found: " + component);
				return;
			}

			if (component == null) {
				switch (ackType) {
				case 0:
					term.println("Acknowleding all active alarms on " + nodename + ".");
					break;
				case 1:
					term.println("Unacknowleding all active alarms on " + nodename + ".");
					break;
				case 2:
					term.println("Auto-acknowleding future alarms from " + nodename + ".");
					break;
				case 3:
					term.println(
							"Stopping auto-acknowledgement of future alarms from " + nodename + ".");
					break;
				}
			} else {
				switch (ackType) {
				case 0:
					term.println("Acknowleding all active alarms on " + nodename + " "
							+ fullComponentName + ".");
					break;
				case 1:
					term.println("Unacknowleding all active alarms on " + nodename + " "
							+ fullComponentName + ".");
					break;
				case 2:
					term.println("Auto-acknowleding future alarms from " + nodename + " "
							+ fullComponentName + ".");
					break;
				case 3:
					term.println(
							"Stopping auto-acknowledgement of future alarms from " + nodename + " "
									+ fullComponentName + ".");
					break;
				}
			}

			// Servers get the resolved full component name, or null for the whole node, never the
			// name the user typed.
			for (int i = 0; i < options.cliServers.size(); i++) {
				CLIServer cliserver = (CLIServer) options.cliServers.get(i);

				if (cliserver.enabled) {
					cliserver.ackAlarms(nodename, fullComponentName, reason, ackType);
				}
			}
		}
	}

	/**
	 * Output per enabled server: a null list means listing failed; an empty list is followed by a
	 * test() call that tells "none configured" apart from "server silent".
	 */
	public void listAutoAckAlarms() {
		term.printTemporaryString("Listing all auto-ack components...");
		String[] list;
		int enabledservers = 0;
		for (int i = 0; i < options.cliServers.size(); i++) {
			CLIServer cliserver = (CLIServer) options.cliServers.get(i);

			if (cliserver.enabled) {
				enabledservers++;
				list = cliserver.listAutoAckAlarms();

				if (list != null) {
					if (list.length == 0) {
						if (cliserver.test()) {
							term.println(
									"No auto-ack components found on " + cliserver + ".");
						} else {
							term.println("No response from " + cliserver + ".");
						}
					} else {
						term.println("Auto-ack components on " + cliserver + ":");
						for (int j = 0; j < list.length; j++) {
							String component = list[j];
							term.println("\t" + component);
						}
					}
				} else {
					term.println("Unable to list auto-ack components on " + cliserver + ".");
				}
			}
		}

		// Printed only when no server is enabled, not when enabled servers return nothing.
		if (enabledservers == 0) {
			term.println("No enabled CLI*servers found.");
		}
	}

	private boolean managedCLI = false;

	public void setManagedCLI(boolean b) {
		managedCLI = b;
	}

	public boolean isManagedCLI() {
		return managedCLI;
	}

	/**
	 * Interrupting the control thread ends any sleep or wait it is in.
	 */
	public void wakeUp() {
		controlThread.interrupt();
	}

	UID id = null;

	/**
	 * The connection is closed before the reader and writer threads are interrupted, so threads
	 * blocked on it can stop too. Returns silently when this tab's UID has no resource bundle.
	 */
	public void closeConnection() {
		HashMap<String, Object> resources = ResourceBundles.get(id);
		if (resources == null) {
			return;
		}

		ConnectionHelper helper = (ConnectionHelper) resources.get("CONNECTIONHELPER");

		if (helper != null) {
			try {
				helper.getConnection().close();
				Thread reader = helper.getReader();
				Thread writer = helper.getWriter();

				if (reader != null) {
					reader.interrupt();
				}
				if (writer != null) {
					writer.interrupt();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Connected means both a reader and a writer thread exist; the state of the connection itself
	 * is not checked.
	 */
	public boolean isConnected() {
		boolean connected = false;

		HashMap<String, Object> resources = ResourceBundles.get(id);
		if (resources == null) {
			return false;
		}

		ConnectionHelper helper = (ConnectionHelper) resources.get("CONNECTIONHELPER");

		if (helper != null) {
			Thread reader = helper.getReader();
			Thread writer = helper.getWriter();

			if (reader != null && writer != null) {
				connected = true;
			} else {
				connected = false;
			}
		}
		return connected;
	}

	/**
	 * Returns -1 when there is no resource bundle or no connection helper.
	 */
	public int getConnectionType() {
		HashMap<String, Object> resources = ResourceBundles.get(id);
		if (resources == null) {
			return -1;
		}

		ConnectionHelper helper = (ConnectionHelper) resources.get("CONNECTIONHELPER");

		if (helper != null) {
			return helper.getConnectionType();
		}
		return -1;
	}

	public void setUID(UID id) {
		this.id = id;
	}

	public UID getUID() {
		return id;
	}

	public void startRecordingScript(int scripttype, File recordfile) {
	}

	public void sendBreak() {
		cli.moveCaretToEnd();
		// In dumb terminal mode the break goes to this tab's raw connection; otherwise every
		// active node managed by the node manager gets it.
		if (isDumbTerminalMode()) {
			HashMap<String, Object> resources = ResourceBundles.get(id);
			if (resources == null) {
				return;
			}
			ConnectionHelper helper = (ConnectionHelper) resources.get("CONNECTIONHELPER");
			if (helper != null) {
				try {
					helper.getConnection().sendBreak();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			nodeManager.sendBreakToActiveNodes();
		}
	}

	PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener l) {
		// Listeners are held through a weak wrapper, so registering here keeps no strong reference
		// to the listener.
		pcs.addPropertyChangeListener(new WeakPropertyChangeListener(l, this));
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}
}
