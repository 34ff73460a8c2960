/*
 * Base for map annotations such as rectangles, circles and text: it holds selection state, a
 * drawing color and the resize handle being dragged. Geometry, moving, resizing and byte storage
 * are left to subclasses; the defaults here return null or do nothing. Of the instance fields
 * here, only color is kept by Java serialization; the transient ones are left out.
 */
package garrovo.map;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Root annotation class, currently defined as java.io.Serializable.
 **/
public abstract class MapAnnotation implements MapVisibleElement, Serializable {

  /**
   * Changing this value makes annotations serialized under the old value fail to deserialize.
   */
  static final long serialVersionUID = 5535832981047371335L;  

  transient int lastx, lasty, lastwidth, lastheight;
  /**
   * Tells dragAnchor which handle the pointer holds; NOANCHOR means none.
   */
  transient int activeAnchor = NOANCHOR;
  transient boolean selected = false;
  public Color color = Color.lightGray;

  public static final int RECTANGLE = 0;
  public static final int CIRCLE    = 1;
  public static final int TEXT      = 2;

  // Anchor types (0=handle on topleft of rect, 1=handle on top mid-point etc)
  public static final int NOANCHOR  = -1;
  public static final int TOPLEFT   = 0;
  public static final int TOPMID    = 1;
  public static final int TOPRIGHT  = 2;
  public static final int RIGHTMID  = 3;
  public static final int BOTRIGHT  = 4;
  public static final int BOTMID    = 5;
  public static final int BOTLEFT   = 6;
  public static final int LEFTMID   = 7;


  public void setSelected(boolean b) { selected = b; }
  public boolean isSelected() { return selected; }
  public void toggleSelection() { selected = !selected; }

  // Visible annotations override these methods
  public Rectangle getRect()             { return null; }
  public void setLocation(int x, int y)  { }
  public void dragAnchor(int x, int y)   { }

  public byte[] storeDetails() { return null; }
}
