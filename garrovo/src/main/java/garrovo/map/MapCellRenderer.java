/*
 * Renders map entries with one reused JLabel for both JList and JTree, so each call resets text,
 * icon and background before returning the same component. In list cells the icon depends on the
 * MapInfo's tree node: a folder when it has children, a book otherwise. Tree cells choose the icon
 * by the leaf flag alone. build applies the list rules but leaves the background unchanged.
 */
package garrovo.map;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeCellRenderer;

public class MapCellRenderer extends JLabel implements ListCellRenderer,
  TreeCellRenderer {


  private ImageIcon bookIcon = new ImageIcon(getClass().getResource("/garrovo/images/AddressBookNoPassword16.gif"));
  private ImageIcon folderIcon = new ImageIcon(getClass().getResource("/garrovo/images/Folder16.gif"));
  private MapInfo mapInfo;
  private Font boldFont;
  private Font plainFont;
  private Color selcolor = new Color(204,204,255);
  /**
   * When true, list cells get a left margin that grows with the node's tree level.
   */
  public boolean indented;


  public MapCellRenderer(boolean indented) {
    this.indented = indented;
    // Opaque so that the background colors set below are actually painted.
    setOpaque(true);
  }


  public Component build(Object obj) {

    if (obj == null) {
      setText("");
      return this;
    }

    setText(obj.toString());

    try {
      // A value that is not a MapInfo throws here and falls to the catch, which shows the folder
      // icon.
      mapInfo = (MapInfo) obj;

      if (mapInfo.mapTreeNode != null) {

        if (mapInfo.mapTreeNode.getChildCount() > 0)
          setIcon(folderIcon);
        else
          setIcon(bookIcon);

        // Ten pixels per level, so a node whose getLevel is 3 is inset by 30 pixels.
        if (indented)
          setBorder(new EmptyBorder(0,mapInfo.mapTreeNode.getLevel()*10,0,0));

      } else {
        // A MapInfo with no tree node is shown as a single map.
        setIcon(bookIcon);
      }

    } catch (ClassCastException e) {

      setIcon(folderIcon);
    }

    return this;
  }

  public Component getListCellRendererComponent(JList list, Object obj, int index, boolean isSelected, boolean cellHasFocus) {

    if (obj == null) {
      setText("");
      return this;
    }

    setText(obj.toString());

    try {
      mapInfo = (MapInfo) obj;

      if (mapInfo.mapTreeNode != null) {

        if (mapInfo.mapTreeNode.getChildCount() > 0)
          setIcon(folderIcon);
        else
          setIcon(bookIcon);

        if (indented)
          setBorder(new EmptyBorder(0,mapInfo.mapTreeNode.getLevel()*10,0,0));

      } else {
        setIcon(bookIcon);
      }

    } catch (ClassCastException e) {

      setIcon(folderIcon);
    }

    // Follows the list's own selection and normal colors so the cell matches the JList's look.
    if (isSelected) {
      setBackground(list.getSelectionBackground());
    } else {
      setBackground(list.getBackground());
    }

    return this;
  }



  public Component getTreeCellRendererComponent(JTree tree, Object obj, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

    if (obj == null) {
      setText("");
      return this;
    }

    setText(obj.toString());

    // Only the leaf flag decides the icon here; the MapInfo is not inspected.
    if (leaf)
      setIcon(bookIcon);
    else
      setIcon(folderIcon);


     // Trees use the fixed light blue in selcolor rather than a color taken from the tree.
     if (selected)
       setBackground(selcolor);

     else
       setBackground(tree.getBackground());

    return this;
  }



}
