package garrovo.protocols.telnet;

import garrovo.protocols.Connection;
import garrovo.protocols.ConnectionPropertyChangeListener;

/*
 * null Connection impls to allow SubclassName to optionally implement only
 * some of the methods specified in Connection.
 */
abstract public class AbstractConnection implements Connection {

	/**
	 * Does nothing, so listeners are not kept or notified unless a subclass overrides this.
	 */
	public void addConnectionPropertyChangeListener(
			ConnectionPropertyChangeListener l) {
	}

	/**
	 * Does nothing, matching the add method.
	 */
	public void removeConnectionPropertyChangeListener(
			ConnectionPropertyChangeListener l) {
	}
}
