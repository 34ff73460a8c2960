package garrovo;

import java.awt.Container;

import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * A table that fills the width of its scroll pane when its columns are narrower, and scrolls
 * sideways when they are wider.
 */
public class CustomTable extends JTable {
    public CustomTable() {
        super();
    }

    public boolean getScrollableTracksViewportWidth() {
        Container parent = getParent();
        if (getAutoResizeMode() == AUTO_RESIZE_OFF && parent instanceof JViewport) {
            return getPreferredSize().width < parent.getWidth();
        }
        return super.getScrollableTracksViewportWidth();
    }
}
