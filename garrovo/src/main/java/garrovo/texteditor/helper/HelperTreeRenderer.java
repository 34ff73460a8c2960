/*
 * Draws each help-tree row as an opaque label whose icon depends on the HelpItem type and whose
 * text is the item's syntax string. The same label is returned for every row, so anything a call
 * does not set keeps its value from the previous row.
 */
package garrovo.texteditor.helper;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class HelperTreeRenderer extends JLabel implements TreeCellRenderer {

    private ImageIcon
        circlep = new ImageIcon(getClass().getResource("/garrovo/images/circlep.gif")),
        circleo = new ImageIcon(getClass().getResource("/garrovo/images/circleo.gif")),
        circlec = new ImageIcon(getClass().getResource("/garrovo/images/circlec.gif")),
        circlef = new ImageIcon(getClass().getResource("/garrovo/images/circlef.gif"));
    /**
     * Background for selected rows, paired with white text.
     */
    private Color selcolor = new Color(10,36,106);

    public HelperTreeRenderer(){
        super();
        // A JLabel is transparent by default, so it must be made opaque for the selection
        // background to be painted.
        setOpaque(true);
    }

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {

        try {
            // A node whose user object is not a HelpItem throws a ClassCastException, which is
            // caught below, and the label is returned as it was last set.
            HelpItem hi = (HelpItem)((DefaultMutableTreeNode)value).getUserObject();
            if ( hi != null ) {
                // Chapter and text items have no case here, so they keep the icon left by the row
                // drawn before them.
                switch(hi.type) {
                    case HelpItem.FUNCTION:
                        setIcon(circlef);
                        break;
                    case HelpItem.COMMAND:
                        setIcon(circlec);
                        break;
                    case HelpItem.OBJECT:
                        setIcon(circleo);
                        break;
                    case HelpItem.PROPERTY:
                        setIcon(circlep);
                        break;
                }
                // The node's toString gives its user object's text, which for a HelpItem is its
                // syntax attribute.
                setText(value.toString());
                if (sel) {
                    setBackground(selcolor);
                    setForeground(Color.white);
                }
                else {
                    setBackground(tree.getBackground());
                    setForeground(Color.black);
                }
            }
        }
        catch (ClassCastException e) {
        }
        return this;
    }

}
