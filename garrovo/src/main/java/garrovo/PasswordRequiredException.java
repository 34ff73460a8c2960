package garrovo;

/**
 * Indicates that a required password was not supplied.
 */
public class PasswordRequiredException extends Exception {
}
