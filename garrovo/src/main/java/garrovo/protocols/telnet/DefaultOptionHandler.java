package garrovo.protocols.telnet;

/*
 * Default implemenations for OptionHandler
 */

public class DefaultOptionHandler extends AbstractOptionHandler {

    /**
     * DO gets WILL. Other commands fall back to the refusing default.
     */
    public byte ttypeOptionHandler(byte cmd) {
        // Accept TTYPE if client asks for it.
        if (cmd == (byte) 0xfd) {
            byte reply = (byte) 0xfb;
            return reply;
        } else {
            return super.ttypeOptionHandler(cmd);
        }
    }

    /**
     * DO gets WILL. Other commands get the default reply.
     */
    public byte nawsOptionHandler(byte cmd) {
        // Accept NAWS if client asks for it.
        if (cmd == (byte) 0xfd) {
            byte reply = (byte) 0xfb;
            return reply;
        } else {
            return super.nawsOptionHandler(cmd);
        }
    }

    public byte echoOptionHandler(byte cmd) {
        // Refuse to handle the ECHO option if the client ask for it.
        byte reply;
        // The client never echoes: DO and DONT both get WONT. The server may echo: WILL gets DO,
        // and WONT gets DONT.
        if (cmd == (byte) 0xfd) { //client
            reply = (byte) 0xfc; //send wont
        } else if (cmd == (byte) 0xfe) {
            reply = (byte) 0xfc; // send wont
        } else if (cmd == (byte) 0xfb) { //server
            reply = (byte) 0xfd; //send do
        } else {
            reply = (byte) 0xfe; //send dont
        }
        return reply;
    }

    public byte sgaOptionHandler(byte cmd) {
        // Accept (and request) the SGA option
        byte reply;
        // Accepts SGA in both directions. WILL gets DO, DO gets WILL, WONT gets DONT, and DONT
        // gets WONT.
        if (cmd == (byte) 0xfb) { //server
            reply = (byte) 0xfd; //DO
        } else if (cmd == (byte) 0xfd) { //client
            reply = (byte) 0xfb; //WILL
        } else if (cmd == (byte) 0xfc) { //client wont
            reply= (byte) 0xfe; // DONT
        } else {
            reply = (byte) 0xfc; //WONT
        }
        return reply;
    }

    public byte binaryOptionHandler(byte cmd) {
        // Accept the binary option in both directions.
        if (cmd == (byte) 0xfd) {
            byte reply = (byte) 0xfb;
            return reply;
        } else if (cmd == (byte) 0xfb) {
            byte reply = (byte) 0xfd;
            return reply;
        } else {
            return super.binaryOptionHandler(cmd);
        }
    }

    public byte encryptionOptionHandler(byte cmd) {
        // Refuse the encryption option if the client ask for it.
        if (cmd == (byte) 0xfb) {
            byte reply = (byte) 0xfe;
            return reply;
        } else if (cmd == (byte) 0xfd) {
            byte reply = (byte) 0xfc;
            return reply;
        } else {
            return super.encryptionOptionHandler(cmd);
        }
    }
    
    public byte linemodeOptionHandler(byte cmd) {
        // Accept linemode if client asks for it.
        if (cmd == (byte) 0xfd) {
            byte reply = (byte) 0xfb;
            return reply;
        } else {
            return super.linemodeOptionHandler(cmd);
        }
    }
}
