/*
 * Checked exception holding only a message, used to report script failures.
 */
package garrovo.cliscript2;

public class CLIScriptException extends Exception {

    public CLIScriptException(String s) {
        super(s);
    }
}
