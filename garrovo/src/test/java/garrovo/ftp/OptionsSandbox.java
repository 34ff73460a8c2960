package garrovo.ftp;

import garrovo.MainOptions;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.prefs.Preferences;

/**
 * Gives a test its own settings user and a temporary working folder, and puts the program-wide
 * settings back afterwards, so test classes sharing one JVM do not see each other's state.
 */
public class OptionsSandbox {

    public final File work;
    public final MainOptions options;
    private final String savedWorkingDirectory, savedUser;
    private final Preferences savedNode;
    private final char[] savedPassword;
    private final Object savedInstance;

    public OptionsSandbox(String user) throws Exception {
        savedWorkingDirectory = MainOptions.workingDirectory;
        savedUser = MainOptions.prefsUser;
        savedNode = MainOptions.prefsNode;
        savedPassword = MainOptions.prefsPassword;
        savedInstance = instanceField().get(null);
        work = Files.createTempDirectory(user).toFile();
        MainOptions.workingDirectory = work.getPath();
        options = new MainOptions(user);
    }

    private static Field instanceField() throws Exception {
        Field f = MainOptions.class.getDeclaredField("instance");
        f.setAccessible(true);
        return f;
    }

    public void close() throws Exception {
        MainOptions.prefsNode.removeNode();
        MainOptions.workingDirectory = savedWorkingDirectory;
        MainOptions.prefsUser = savedUser;
        MainOptions.prefsNode = savedNode;
        MainOptions.prefsPassword = savedPassword;
        instanceField().set(null, savedInstance);
        delete(work);
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null)
            for (File c : files)
                delete(c);
        f.delete();
    }
}
