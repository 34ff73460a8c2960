package garrovo.protocols.telnet;

/*
 * Logging interface
 */
public interface Logger {
}
