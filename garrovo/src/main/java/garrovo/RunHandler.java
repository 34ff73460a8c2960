/*
 * Callbacks to run or debug a script file, or run commands.
 */
package garrovo;

public interface RunHandler {
    public void run(java.io.File script);
    public void runCommands(int script_index, String commands);
    public void debug(java.io.File script);
}
