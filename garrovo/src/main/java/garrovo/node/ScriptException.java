package garrovo.node;

/**
 * Thrown when a proxy script fails or cannot be read.
 */
public class ScriptException extends Exception {

	public ScriptException(String message) {
		super(message);
	}
}
