package garrovo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import java.util.prefs.Preferences;
import org.junit.Test;

public class CustomCodeClearCLISettingsTest {

    @Test
    public void uninstallRemovesOnlyTheProgramsPreferences() throws Exception {
        Preferences root = Preferences.userRoot();
        root.node("garrovo/log").put("logdir", "x");
        root.node("otherprogram").put("keep", "y");
        root.flush();
        CustomCodeAction action = (CustomCodeAction) Class.forName("garrovo.CustomCodeClearCLISettings")
                .getDeclaredConstructor().newInstance();

        action.install(new InstallerProxy());
        assertTrue(root.nodeExists("garrovo/log"));

        action.uninstall(new UninstallerProxy());
        assertFalse(root.nodeExists("garrovo"));
        assertTrue(root.nodeExists("otherprogram"));
    }
}
