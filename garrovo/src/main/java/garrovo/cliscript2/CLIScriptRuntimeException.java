package garrovo.cliscript2;

/**
 * Unchecked exception that stops a running script from inside Rhino callbacks (for instance when
 * the debugger is told to stop).
 */
public class CLIScriptRuntimeException extends RuntimeException {
	public CLIScriptRuntimeException(String message) {
		super(message);
	}
}
