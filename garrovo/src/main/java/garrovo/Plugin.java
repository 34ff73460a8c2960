/*
 * Declares the plugin contract: shared default metadata and menu-placement constants, and start,
 * which receives a PluginControl and an argument string.
 */
package garrovo;

public interface Plugin {

    public static final String title = "Unknown";
    public static final String command = null;
    public static final String author = null;
    public static final String version = null;
    public static final String description = null;
    public static final boolean onMenu = false;
    public static final boolean onToolsMenu = false;
    public static final String iconResourceName = null;

    public void start(PluginControl control, String args);

}
