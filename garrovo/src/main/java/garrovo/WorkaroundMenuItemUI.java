package garrovo;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import com.jgoodies.looks.common.ExtBasicMenuItemUI;

/**
 * The menu item UI that LAFSetup installs in place of the look and feel's own entry: the Plastic
 * look's menu item UI, created per item.
 */
public class WorkaroundMenuItemUI extends ExtBasicMenuItemUI {
    public static ComponentUI createUI(JComponent c) {
        return new WorkaroundMenuItemUI();
    }
}
