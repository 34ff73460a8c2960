package garrovo.protocols.telnet;

import java.util.Vector;

/*
 * null OptionHandler impls to allow SubclassName to optionally implement only
 * some of the methods specified in OptionHandler.
 * 
 * Takes care of client-side RFC complaince.
 */
abstract public class AbstractOptionHandler implements OptionHandler {

	/**
	 * Each handler below refuses its option unless a subclass overrides it.
	 */
	public byte echoOptionHandler(byte cmd) {
		return defaultReply(cmd);
	}

	public byte encryptionOptionHandler(byte cmd) {
		return defaultReply(cmd);
	}

	public byte nawsOptionHandler(byte cmd) {
		return defaultReply(cmd);
	}

	public byte new_environOptionHandler(byte cmd) {
		return defaultReply(cmd);
	}

	public byte sgaOptionHandler(byte cmd) {
		return defaultReply(cmd);
	}

	public byte linemodeOptionHandler(byte cmd) {
		return defaultReply(cmd);
	}

	public byte ttypeOptionHandler(byte cmd) {
		return defaultReply(cmd);
	}

	public byte binaryOptionHandler(byte cmd) {
		return defaultReply(cmd);
	}

	/**
	 * Refuses any option: a WILL (0xfb) gets DONT (0xfe), and anything else gets WONT (0xfc).
	 */
	private byte defaultReply(byte cmd) {
		byte reply = TelnetHandler.WONT;
		if (cmd == TelnetHandler.WILL)
			reply = TelnetHandler.DONT;
		return reply;
	}

	/**
	 * Returns a new empty Vector on each call, so no NEW-ENVIRON variables are offered.
	 */
	public Vector getSupportedVars() {
		return new Vector();
	}
}
