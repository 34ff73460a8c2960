package garrovo;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.prefs.Preferences;

/**
 * Custom code action that clears the saved CLI*manager user preferences
 * on uninstall.
 */
public class CustomCodeClearCLISettings extends CustomCodeAction {


  /**
   * Nothing to do on install.
   */
  public void install(InstallerProxy ip) throws InstallException {

  }

  public void uninstall(UninstallerProxy up) throws InstallException {
      Preferences prefs = null;

      if (cachedClass == null) {
            try {
                cachedClass = Class.forName("garrovo.CustomCodeClearCLISettings");
            } catch (ClassNotFoundException localClassNotFoundException) {
                throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
            }
        }
        // The node is keyed by the package of this class, so every preference stored under the
        // garrovo package is removed, not only ones written by this action.
        prefs = Preferences.userNodeForPackage(cachedClass);
        try {
            // Failures are swallowed so that a missing or unremovable node never aborts the
            // uninstall.
            prefs.removeNode();

        } catch (Exception e) {

        }
  }

  static Class cachedClass;

  public String getInstallStatusMessage() {
    return "CLI*manager Settings";
  }

  public String getUninstallStatusMessage() {
    return "CLI*manager Settings";
  }

}
