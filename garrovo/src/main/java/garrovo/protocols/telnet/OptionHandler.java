package garrovo.protocols.telnet;

import java.util.Vector;

/**
 * Special Option Handling
 */
public interface OptionHandler {

    /*
     * Handles TTYPE option and returns the reply command.
     */
    public byte ttypeOptionHandler(byte cmd);

    /*
     * Handles NAWS option and returns the reply command.
     */
    public byte nawsOptionHandler(byte cmd);

    /*
     * Handles ECHO option and returns the reply command.
     */
    public byte echoOptionHandler(byte cmd);

    /*
     * Handles the SGA option and returns the reply command.
     */
    public byte sgaOptionHandler(byte cmd);

    /*
     * Handles ENCRYPTION option and returns the reply command.
     */
    public byte encryptionOptionHandler(byte cmd);

    /*
     * Handles LINEMODE option and returns the reply command.
     */
    public byte linemodeOptionHandler(byte cmd);

    /*
     * Handles NEW-ENVIRON option and returns the reply command.
     */
    public byte new_environOptionHandler(byte cmd);

    /*
     * Handles BINARY option and returns the reply command.
     */
    public byte binaryOptionHandler(byte cmd);

    /*
     * Returns all environments supported by the NEW-ENVIRONMENT special option.
     */
    public Vector getSupportedVars();

}
