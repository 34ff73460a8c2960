package garrovo;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import javax.swing.UIManager;

/**
 * try to initialze our L&F
 *
 */
public class LAFSetup {

    public static void lafSetup() {
        try {
            // use metal style tabs in the Plastic look and feel
            PlasticLookAndFeel.setTabStyle("metal");

            Options.setUseNarrowButtons(false);

            UIManager.setLookAndFeel(new PlasticXPLookAndFeel());

            // turn off drop shadows on popup windows
            Options.setPopupDropShadowEnabled(false);
            UIManager.put("jgoodies.popupDropShadowEnabled", Boolean.FALSE);

            // The menu item UI class is replaced by name. This comes after setLookAndFeel so it
            // overrides the look and feel's own entry.
            UIManager.getDefaults().put("MenuItemUI", "garrovo.WorkaroundMenuItemUI");

        } catch (Exception e) {
            // On any failure the default look and feel stays in place.
            e.printStackTrace();
        }
    }
}
