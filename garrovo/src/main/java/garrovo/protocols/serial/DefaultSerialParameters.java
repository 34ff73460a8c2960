/*
 * Builds a raw HashMap holding each of the eight SerialHandler parameter keys, each mapped to a
 * one-element Object array.
 */
package garrovo.protocols.serial;

import java.util.HashMap;

public class DefaultSerialParameters extends HashMap {
	public DefaultSerialParameters(){
		put(SerialHandler.COMM_PORT, new Object[] {null} );
		put(SerialHandler.SPEED, new Object[] {null} );
	        put(SerialHandler.DATABITS, new Object[] {null} );
        	put(SerialHandler.PARITY, new Object[] {null} );
	        put(SerialHandler.STOPBITS, new Object[] {null} );
	        // Flow-control flags start as false; all other values stay null.
	        put(SerialHandler.RTSCTS, new Object[] { new Boolean(false) } );
        	put(SerialHandler.XONXOFF, new Object[] { new Boolean(false) } );
	        put(SerialHandler.DUMP_FILE, new Object[] {null} );
	}
}
