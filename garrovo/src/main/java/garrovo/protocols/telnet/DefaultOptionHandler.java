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
        if (cmd == TelnetHandler.DO) {
            return TelnetHandler.WILL;
        } else {
            return super.ttypeOptionHandler(cmd);
        }
    }

    /**
     * DO gets WILL. Other commands get the default reply.
     */
    public byte nawsOptionHandler(byte cmd) {
        // Accept NAWS if client asks for it.
        if (cmd == TelnetHandler.DO) {
            return TelnetHandler.WILL;
        } else {
            return super.nawsOptionHandler(cmd);
        }
    }

    public byte echoOptionHandler(byte cmd) {
        // Refuse to handle the ECHO option if the client ask for it.
        byte reply;
        // The client never echoes: DO and DONT both get WONT. The server may echo: WILL gets DO,
        // and WONT gets DONT.
        if (cmd == TelnetHandler.DO) { //client
            reply = TelnetHandler.WONT; //send wont
        } else if (cmd == TelnetHandler.DONT) {
            reply = TelnetHandler.WONT; // send wont
        } else if (cmd == TelnetHandler.WILL) { //server
            reply = TelnetHandler.DO; //send do
        } else {
            reply = TelnetHandler.DONT; //send dont
        }
        return reply;
    }

    public byte sgaOptionHandler(byte cmd) {
        // Accept (and request) the SGA option
        byte reply;
        // Accepts SGA in both directions. WILL gets DO, DO gets WILL, WONT gets DONT, and DONT
        // gets WONT.
        if (cmd == TelnetHandler.WILL) { //server
            reply = TelnetHandler.DO; //DO
        } else if (cmd == TelnetHandler.DO) { //client
            reply = TelnetHandler.WILL; //WILL
        } else if (cmd == TelnetHandler.WONT) { //client wont
            reply= TelnetHandler.DONT; // DONT
        } else {
            reply = TelnetHandler.WONT; //WONT
        }
        return reply;
    }

    public byte binaryOptionHandler(byte cmd) {
        // Accept the binary option in both directions.
        if (cmd == TelnetHandler.DO) {
            return TelnetHandler.WILL;
        } else if (cmd == TelnetHandler.WILL) {
            return TelnetHandler.DO;
        } else {
            return super.binaryOptionHandler(cmd);
        }
    }

    public byte encryptionOptionHandler(byte cmd) {
        // Refuse the encryption option if the client ask for it.
        if (cmd == TelnetHandler.WILL) {
            return TelnetHandler.DONT;
        } else if (cmd == TelnetHandler.DO) {
            return TelnetHandler.WONT;
        } else {
            return super.encryptionOptionHandler(cmd);
        }
    }
    
    public byte linemodeOptionHandler(byte cmd) {
        // Accept linemode if client asks for it.
        if (cmd == TelnetHandler.DO) {
            return TelnetHandler.WILL;
        } else {
            return super.linemodeOptionHandler(cmd);
        }
    }
}
