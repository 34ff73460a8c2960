package garrovo.map;

import garrovo.AddressBook;
import garrovo.node.NodeManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.font.LineMetrics;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;
import javax.swing.JPanel;

public class MapPanel extends JPanel 
{
  Vector mapInfoGroup;
  public MapInfo mapInfo = null;
  Vector mapNodes = null;
  Vector mapAnnotations = null;
  double scale = 1.0;
  int selectedAnnotations = 0;
  public int detailMode = 0;
  private BasicStroke stroke1 = new BasicStroke(1.0f);
  private Color halfWhite = new Color(1.0f, 1.0f, 1.0f, (float) 0.8);
  Vector nodeIcons = new Vector();

  Point lastPressPoint = null;
  boolean draggingNodes = false;
  MapAnnotation anchorAnnotation = null;
  
  public AddressBook currentBook = null;
  private JPanel drawPanel;
  
  /**
   * Fills the node's own image field once, so later calls do not search the icon cache.
   */
  public Image getNodeIcon(MapNode mn)
  {
    if (mn.image == null)
    {
      mn.image = getNodeIcon(mn.nodeType,mn.nodeSubType);
      return mn.image;      
    }
    else
      return mn.image;
  }

  public Image getDarkNodeIcon(MapNode mn)
  {
    if (mn.darkimage == null)
    {
      mn.darkimage = getMapIcon(mn.nodeType,mn.nodeSubType).darkimage;
      return mn.darkimage;      
    }
    else
      return mn.darkimage;
  }

  public Image getNodeIcon(int type, int subtype)
  {
    return getMapIcon(type,subtype).image;
  }
  
  public Image getDarkNodeIcon(int type, int subtype)
  {
    return getMapIcon(type,subtype).darkimage;
  }

  /**
   * Icons are cached by type and subtype, and the first request for a pair creates its icon. A
   * pair missing from NodeManager.nodeTypes falls back to the router icon, and that fallback is
   * cached too.
   */
  private MapIcon getMapIcon(int type, int subtype)
  {
    MapIcon mi;
    int len;
    
    len = nodeIcons.size();
    for (int i = 0; i < len; i++)
    {
      mi = (MapIcon) nodeIcons.get(i);
      if (mi.type == type && mi.subtype == subtype)
      {
        return mi;        
      }
    }
    
    for (int i = 0; i < NodeManager.nodeTypes.length; i++)
    {
      if (NodeManager.nodeTypes[i].type == type && NodeManager.nodeTypes[i].subtype == subtype)
      {
        mi = new MapIcon(this, type, subtype, NodeManager.nodeTypes[i].iconFilename);
        nodeIcons.add(mi);
        return mi;
      }
    }
    
    mi = new MapIcon(this, type, subtype, "router_icon.png");
    nodeIcons.add(mi);
    return mi;
  }
  
  
  private void drawRectangle(Graphics2D g2, int x1, int y1, int x2, int y2)
  {
    Rectangle r = getValidRect(x1,y1,x2,y2);
    g2.setPaint(Color.lightGray);
    g2.fillRect(r.x, r.y, r.width, r.height);
    g2.setPaint(Color.black);
    g2.setStroke(stroke1);
    g2.draw(r);
  }
 
  private void drawRectangle(Graphics2D g2, MapRectangle r)
  {
    g2.setPaint(r.color);
    g2.fillRect(((Rectangle) r.rect).x,((Rectangle) r.rect).y,r.rect.width, r.rect.height);
    g2.setPaint(Color.black);
    g2.setStroke(stroke1);
    g2.draw(r.rect);
  }
  
  private void drawCircle(Graphics2D g2, int x1, int y1, int x2, int y2)
  {
    Ellipse2D.Double e = getValidEllipse(x1,y1,x2,y2);
    g2.setPaint(Color.lightGray);
    g2.fillOval((int)e.x, (int)e.y, (int)e.width, (int)e.height);
    g2.setPaint(Color.black);
    g2.setStroke(stroke1);
    g2.draw(e);
  }
  
  private void drawCircle(Graphics2D g2, MapCircle c)
  {
    g2.setPaint(c.color);
    g2.fillOval((int)c.ellipse.x, (int)c.ellipse.y, (int)c.ellipse.width, (int)c.ellipse.height);
    g2.setPaint(Color.black);
    g2.setStroke(stroke1);
    g2.draw(c.ellipse);
  }
  
  /**
   * Halving each channel keeps the hue; for example (200, 100, 50) becomes (100, 50, 25). Alpha is
   * dropped.
   */
  private Color darken(Color c)
  {
    return new Color(c.getRed()/2, c.getGreen()/2, c.getBlue()/2);
  }
  
  private void drawAnchors(Graphics2D g2, Rectangle r)
  {
    g2.setPaint(Color.white);
    // Handles are drawn in map units, so dividing by scale keeps them about 5 screen pixels wide
    // at any zoom. At scale 2.0 each handle is round(2.5) = 3 map units.
    g2.fillRect((int)Math.round(r.x-2/scale),(int)Math.round(r.y-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.fillRect((int)Math.round(r.x+r.width/2-2/scale),(int)Math.round(r.y-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.fillRect((int)Math.round(r.x+r.width-2/scale),(int)Math.round(r.y-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.fillRect((int)Math.round(r.x+r.width-2/scale),(int)Math.round(r.y+r.height/2-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.fillRect((int)Math.round(r.x+r.width-2/scale),(int)Math.round(r.y+r.height-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.fillRect((int)Math.round(r.x+r.width/2-2/scale),(int)Math.round(r.y+r.height-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.fillRect((int)Math.round(r.x-2/scale),(int)Math.round(r.y+r.height-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.fillRect((int)Math.round(r.x-2/scale),(int)Math.round(r.y+r.height/2-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    
    g2.setPaint(Color.black);
    g2.drawRect((int)Math.round(r.x-2/scale),(int)Math.round(r.y-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.drawRect((int)Math.round(r.x+r.width/2-2/scale),(int)Math.round(r.y-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.drawRect((int)Math.round(r.x+r.width-2/scale),(int)Math.round(r.y-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.drawRect((int)Math.round(r.x+r.width-2/scale),(int)Math.round(r.y+r.height/2-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.drawRect((int)Math.round(r.x+r.width-2/scale),(int)Math.round(r.y+r.height-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.drawRect((int)Math.round(r.x+r.width/2-2/scale),(int)Math.round(r.y+r.height-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.drawRect((int)Math.round(r.x-2/scale),(int)Math.round(r.y+r.height-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
    g2.drawRect((int)Math.round(r.x-2/scale),(int)Math.round(r.y+r.height/2-2/scale),(int)Math.round(5/scale),(int)Math.round(5/scale));
  }

  private boolean isAnchorAt(Point p)
  {
    MapAnnotation a;
    int len;
    boolean found = false;
    Rectangle r = new Rectangle();
    Rectangle ra;
    
    if (selectedAnnotations == 0)
      return false;
    
    len = mapAnnotations.size();
    for (int i = 0; i < len; i++)
    {
      a = (MapAnnotation) mapAnnotations.get(i);
      // text annotations have no anchors
      try
      {
        // A non-text annotation makes this cast throw; the empty catch lets it fall through to the
        // anchor test, so only text annotations are skipped.
        if ((MapText) a != null)
        {
          continue;
        }
      }
      catch (ClassCastException e) { }
      
      // Every non-text annotation has its anchor cleared, so after the loop at most one annotation
      // keeps an active anchor.
      a.activeAnchor = -1;
      // Only the first selected annotation whose anchor is hit becomes anchorAnnotation; later
      // ones are still cleared but never tested.
      if (a.selected && !found)
      {
        ra = a.getRect();
        // The offset from the press point to the annotation origin in map units, so a drag can put
        // the origin at lastx plus the new map position.
        a.lastx = ra.x - (int) (p.getX()/scale);
        a.lasty = ra.y - (int) (p.getY()/scale);
        a.lastwidth = (int) (ra.width);
        // Unlike lastx and lasty, which divide the press point by scale, this subtracts the press
        // y multiplied by scale.
        a.lastheight = ra.height - (int) (p.getY()*scale);
        
        
        // first check anchor 0
        r.setRect((int)Math.round((ra.x-3)*scale),(int)Math.round((ra.y-3)*scale),(int)Math.round(7*scale),(int)Math.round(7*scale));
        if (r.contains(p))
        {
          a.activeAnchor = 0;
          found = true;
          anchorAnnotation = a;
        }
        // Each later hit box that holds the point overwrites activeAnchor, so where boxes overlap
        // the highest-numbered anchor wins.
        r.setRect((int)Math.round((ra.x+ra.width/2-2)*scale),(int)Math.round((ra.y-2)*scale),(int)Math.round(5*scale),(int)Math.round(5*scale));
        if (r.contains(p))
        {
          a.activeAnchor = 1;
          found = true;
          anchorAnnotation = a;
        }
        r.setRect((int)Math.round((ra.x+ra.width)*scale),(int)Math.round((ra.y-2)*scale),(int)Math.round(5*scale),(int)Math.round(5*scale));
        if (r.contains(p))
        {
          a.activeAnchor = 2;
          found = true;
          anchorAnnotation = a;
        }
        r.setRect((int)Math.round((ra.x+ra.width-2)*scale),(int)Math.round((ra.y+ra.height/2-2)*scale),(int)Math.round(5*scale),(int)Math.round(5*scale));
        if (r.contains(p))
        {
          a.activeAnchor = 3;
          found = true;
          anchorAnnotation = a;
        }
        r.setRect((int)Math.round((ra.x+ra.width-2)*scale),(int)Math.round((ra.y+ra.height-2)*scale),(int)Math.round(5*scale),(int)Math.round(5*scale));
        if (r.contains(p))
        {
          a.activeAnchor = 4;
          found = true;
          anchorAnnotation = a;
        }
        r.setRect((int)Math.round((ra.x+ra.width/2-2)*scale),(int)Math.round((ra.y+ra.height-2)*scale),(int)Math.round(5*scale),(int)Math.round(5*scale));
        if (r.contains(p))
        {
          a.activeAnchor = 5;
          found = true;
          anchorAnnotation = a;
        }
        r.setRect((int)Math.round((ra.x-2)*scale),(int)Math.round((ra.y+ra.height-2)*scale),(int)Math.round(5*scale),(int)Math.round(5*scale));
        if (r.contains(p))
        {
          a.activeAnchor = 6;
          found = true;
          anchorAnnotation = a;
        }
        r.setRect((int)Math.round((ra.x-2)*scale),(int)Math.round((ra.y+ra.height/2-2)*scale),(int)Math.round(5*scale),(int)Math.round(5*scale));
        if (r.contains(p))
        {
          a.activeAnchor = 7;
          found = true;
          anchorAnnotation = a;
        }
      }
    }
    return found;
  }
  
  private void drawText(Graphics2D g2, MapText t)
  {
    // The font is built lazily on first draw, and fontheight and descent are only relied on after
    // that.
    if (t.font == null)
    {
      t.prepareFont();
    }
    
    g2.setPaint(t.color);
    g2.setFont(t.font);
    for (int i = 0; i < t.textarray.length; i++)
    {
      // Each line sits on its own baseline, one fontheight lower than the last, raised by the
      // descent so the text stays inside rect.
      g2.drawString(t.textarray[i], ((Rectangle)t.rect).x, ((Rectangle)t.rect).y + t.fontheight*i + t.fontheight - t.descent);
    }
  }
  
  private void drawLinkLabel(Graphics2D g, MapLink link, Point p1, Point p2)
  {
    FontMetrics metrics;
    Rectangle2D r;
    LineMetrics lm;
    int width;
    int height;
    float offsetx = link.offsetx;
    float offsety = link.offsety;
    
    if (link.linkLabel == null)
      return;
    
    if (link.linkLabel.length() == 0)
      return;
    
    // Links in the same group are pushed apart by 2.5 times dy per position from the end of the
    // group. The sign follows the slope direction so the shift stays on one side of the line.
    if (link.dy*link.dx < 0)
      offsety -= (int)(link.dy*2.5f*(link.linksInGroup-1-link.groupIndex));
    else
      offsety += (int)(link.dy*2.5f*(link.linksInGroup-1-link.groupIndex));

    metrics = g.getFontMetrics();
    r = metrics.getStringBounds(link.linkLabel, g);
    lm = metrics.getLineMetrics(link.linkLabel,g);
    width = (int)r.getWidth() + 2;
    height = (int)r.getHeight() - 2;
    
    int x = (p2.x + p1.x)/2 + 2;
    x += (int)offsetx;
    
    int y = (int)((p2.y + p1.y)/2 + (height-lm.getDescent())/2.0f);
    y += (int)offsety;
    
    // The label colours are inverted by detailMode: when it is 0, selected labels get the dark box
    // and others the half-white box; otherwise the reverse.
    if ((link.isSelected()) != (detailMode==0))
    {
      g.setPaint(halfWhite);
    }
    else
    {
      g.setPaint(Color.black);
    }
    g.fillRect(x - width/2,(int)(y - height + lm.getDescent()),width,height);
    if ((link.isSelected()) != (detailMode==0))
    {
      g.setPaint(Color.black);
      g.drawRect(x - width/2,(int)(y - height + lm.getDescent()),width,height);
    }
    else
    {
      g.setPaint(Color.white);
    }
    g.drawString(link.linkLabel, x-width/2 + 1, y);
  }

  private Point drawLinkLabel(Graphics2D g, MapLink link, MapNode node, boolean fromEnd)
  {
    int width, height;
    float labelx, labely;
    int centerx = node.centerx + 0;
    int centery = node.centery + 0;
    float slopex, slopey;
    FontMetrics metrics;
    Rectangle2D r;
    LineMetrics lm;
    float offsety = link.offsety;
    int descent;
    String label;

    if (fromEnd)
    {
      slopex = link.dx;
      slopey = link.dy;
      label = link.fromLabel;
    }
    else
    {
      slopex = - link.dx;
      slopey = - link.dy;
      label = link.toLabel;
    }

    // Decides whether the line from the node centre leaves through a vertical side or a horizontal
    // side of the icon, and puts the end label where it crosses.
    if (Math.abs(centerx/slopex) < Math.abs(centery/slopey))
    {
      if (slopex < 0)
      {
        labelx = centerx -5;
        labely = centerx/slopex*slopey;
      }
      else
      {
        labelx = -centerx;
        labely = -centerx/slopex*slopey;
      }
    }
    else
    {
      if (slopey < 0)
      {
        labely = centery -5;
        labelx = centery/slopey*slopex;
        // Group spreading is only added when the label sits on the top or bottom edge; Math.abs
        // keeps the push away from the node.
        offsety += Math.abs((int)(link.dy*2.5f*(link.linksInGroup-1-link.groupIndex)));
      }
      else
      {
        labely = -centery -5;
        labelx = -centery/slopey*slopex;
        offsety -= Math.abs((int)(link.dy*2.5f*(link.linksInGroup-1-link.groupIndex)));
      }
    }

    metrics = g.getFontMetrics();
    r = metrics.getStringBounds(label, g);
    lm = metrics.getLineMetrics(label,g);
    width = (int)r.getWidth() + 2;
    height = (int)r.getHeight() - 2;
    descent = (int) lm.getDescent();

    centerx += 1;
    centery += (height-lm.getDescent())/2.0f;

    if (label.length() > 0)
    {
      if (link.isSelected())
      {
        g.setPaint(Color.black);
      }
      else
      {
        g.setPaint(halfWhite);
      }
      g.fillRect((int)(((Rectangle)node.rect).x + centerx + labelx - width/2 + link.offsetx), (int)(((Rectangle)node.rect).y + centery + labely - height + descent + offsety), width, height);

      if (link.isSelected())
      {
        g.setPaint(Color.white);
      }
      else
      {
        g.setPaint(Color.black);
        g.drawRect((int)(((Rectangle)node.rect).x + centerx + labelx - width/2 + link.offsetx), (int)(((Rectangle)node.rect).y + centery + labely - height + descent + offsety), width, height);
      }
      g.drawString(label, ((Rectangle)node.rect).x + centerx + labelx - width/2 + 1 + link.offsetx, ((Rectangle)node.rect).y + centery + labely + offsety);
    }
    // The returned point is the label centre without the link offsets, even when an empty label
    // draws nothing.
    return new Point((int)(((Rectangle)node.rect).x + centerx + labelx), (int)(((Rectangle)node.rect).y + centery + labely - (height-descent)/2));
  }

  /**
   * Nothing moves unless draggingNodes is set; lastPressPoint must be set before a drag with Shift
   * held.
   */
  public void updateLocation(MouseEvent evt)
  {
    if (draggingNodes)
    {
      int dragX = (int)(evt.getX()/scale);
      int dragY = (int)(evt.getY()/scale);
      
      // With Shift held, motion is locked to whichever axis moved more since the press.
      if ((evt.getModifiers() & InputEvent.SHIFT_MASK) != 0)
      {
        if (Math.abs(dragX - lastPressPoint.x/scale) > Math.abs(dragY - lastPressPoint.y/scale))
          dragY = (int)(lastPressPoint.y/scale);
        else
          dragX = (int)(lastPressPoint.x/scale);
      }
      
      for (int i = 0; i < mapNodes.size(); i++)
      {
        MapNode node = (MapNode) mapNodes.get(i);
        if (node.isSelected())
        {
          // Positions are absolute, lastx plus the current map position rather than adding deltas,
          // so rounding error does not build up over many drag events.
          node.rect.setLocation(node.lastx + dragX,node.lasty + dragY);
        }
      }
      for (int i = 0; i < mapAnnotations.size(); i++)
      {
        MapAnnotation a = (MapAnnotation) mapAnnotations.get(i);
        if (a.isSelected())
        {
          a.setLocation(a.lastx + dragX,a.lasty + dragY);
        }
      }
      currentBook.changed = true;
      drawPanel.repaint();
      checkForSaveAllowed();
    }
  }
  
  /**
   * anchorAnnotation and lastPressPoint must already be set, normally by a hit in isAnchorAt.
   */
  private void dragAnchor(MouseEvent evt)
  {
    int dragX = (int)(evt.getX()/scale);
    int dragY = (int)(evt.getY()/scale);
    
    if ((evt.getModifiers() & InputEvent.SHIFT_MASK) != 0)
    {
      if (Math.abs(dragX - lastPressPoint.x/scale) > Math.abs(dragY - lastPressPoint.y/scale))
        dragY = (int)(lastPressPoint.y/scale);
      else
        dragX = (int)(lastPressPoint.x/scale);
    }
    
    anchorAnnotation.dragAnchor(dragX, dragY);
    currentBook.changed = true;
    drawPanel.repaint();
    checkForSaveAllowed();
  }

  /**
   * Puts the corners in order so width and height are never negative, whichever way the drag went.
   */
  private Rectangle getValidRect(int x1, int y1, int x2, int y2)
  {
    int a;
    if (x2 < x1)
    {
      a = x1;
      x1 = x2;
      x2 = a;
    }
    if (y2 < y1)
    {
      a = y1;
      y1 = y2;
      y2 = a;
    }
    return new Rectangle(x1,y1,(int)(x2-x1),(int)(y2-y1));
  }
  
  private Ellipse2D.Double getValidEllipse(int x1, int y1, int x2, int y2)
  {
    int a;
    if (x2 < x1)
    {
      a = x1;
      x1 = x2;
      x2 = a;
    }
    if (y2 < y1)
    {
      a = y1;
      y1 = y2;
      y2 = a;
    }
    return new Ellipse2D.Double(x1,y1,(int)(x2-x1),(int)(y2-y1));
  }


  public MapNode getNode(String name)
  {
    return getNode(mapInfo, name);
  }

  public MapNode getNode(MapInfo mi, String name)
  {
    int len;

    len = mi.mapNodes.size();
    for (int i = 0; i < len; i++)
    {
      MapNode foundNode;
      // node type 5 marks a group header
      if ((foundNode = (MapNode) mi.mapNodes.get(i)).name.compareToIgnoreCase(name) == 0 && foundNode.nodeType != 5)
      {
       return foundNode;
      }
    }

    return null;
  }

  public MapNode getGroupNode(MapInfo mi, String name)
  {
    int len;

    len = mi.mapNodes.size();
    for (int i = 0; i < len; i++)
    {
      MapNode foundNode;
      if ((foundNode = (MapNode) mi.mapNodes.get(i)).name.compareToIgnoreCase(name) == 0 && foundNode.nodeType == 5)
      {
       return foundNode;
      }
    }

    return null;
  }

  /**
   * Walks from the end so the last-added node, drawn on top, is the one hit. Screen coordinates
   * are turned into map units first.
   */
  public MapNode getNodeAt(int x, int y)
  {
    MapNode node;
    int size = mapNodes.size();
    for (int i = size - 1; i >= 0; i--)
    {
      node = (MapNode) mapNodes.get(i);
      if (node.rect.contains(x/scale,y/scale))
      {
        return node;
      }
    }
    return null;
  }

  /**
   * Each annotation is tried as each shape; a failed cast just moves on to the next shape test.
   */
  public MapAnnotation getAnnotationAt(int x, int y)
  {
    MapAnnotation a;
    int size = mapAnnotations.size();
    for (int i = size - 1; i >= 0; i--)
    {
      a = (MapAnnotation) mapAnnotations.get(i);
      try
      {
        if (((MapRectangle) a).rect.contains(x/scale,y/scale))
        {
          return a;
        }
      }
      catch (ClassCastException e) { }
      try
      {
        if (((MapCircle) a).ellipse.contains(x/scale,y/scale))
        {
          return a;
        }
      }
      catch (ClassCastException e) { }

      try
      {
        if (((MapText) a).rect.contains(x/scale,y/scale))
        {
          return a;
        }
      }
      catch (ClassCastException e) { }
    }
    return null;
  }

  public MapInfo findMap(String name)
  {
    return findMap(mapInfoGroup, name);
  }

  public static MapInfo findMap(AddressBook book, String name)
  {
    return findMap(book.mapInfoGroup, name);
  }


  /**
   * Unlike node lookup, map names must match exactly, including case. The first match wins, and
   * null means no map has that name.
   */
  public static MapInfo findMap(Vector mig, String name)
  {
    int len;

    len = mig.size();
    for (int i = 0; i < len; i++)
    {
      if (((MapInfo) mig.get(i)).name.compareTo(name) == 0)
      {
        return (MapInfo) mig.get(i);
      }
    }
    return null;
  }

  public MapInfo findMapForNode(String name)
  {
    return findMapForNode(mapInfoGroup, name);
  }

  
}
