/*
 * Callback interface told when a script starts and when it stops.
 */
package garrovo.cliscript2;

public interface CLIScriptListener {
    public void scriptStarted();
    public void scriptStopped();
}
