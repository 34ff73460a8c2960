package garrovo.map;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Circle used to annotate maps
 **/
public class MapCircle extends MapAnnotation implements Serializable {

  /**
   * Fixed stream identity; changing it breaks reading stored circles.
   */
  static final long serialVersionUID = 6092291914383400615L;

  transient Ellipse2D.Double ellipse;


  /** Required for readObject and writeObject() when serializing.  Dont delete it **/
  public MapCircle() { }


  /**
   * This is the constructor used when a map is being read from disk. It will
   * interpret the data correctly depending on the version of the map.
   * @param version the version number of the map
   * @param in reference to the data input stream
   **/
  public MapCircle(int version, DataInputStream in) {

    try {
      // Always at least 16 bytes long
      int x = in.readInt();
      int y = in.readInt();
      int width = in.readInt();
      int height = in.readInt();

      ellipse = new Ellipse2D.Double(x,y,width,height);

      // Colour is only present in map version 9 and later; older maps keep the inherited light
      // gray.
      if (version>=9) {

        // If this map version is 9 or higher then read color information
        int r = in.readInt();
        int g = in.readInt();
        int b = in.readInt();
        color = new Color(r,g,b);
      }

    } catch (IOException e) { }
  }


  /** Constructor called when creating circles in the map **/
  public MapCircle(Ellipse2D.Double e) {
    ellipse = e;
  }


  /** Required for debugging **/
  public String toString() {
    return "Circle x="+ellipse.x+" y="+ellipse.y+" width="+ellipse.width + " height="+ellipse.height+" color="+color;
  }


  /** Return the bounding rectangle of the circle **/
  public Rectangle getRect() {
    return ellipse.getBounds();
  }


  /** Move the circle to the location specified **/
  public void setLocation(int x, int y) {
    ellipse.x = x;
    ellipse.y = y;
  }


  /** Returns the circle information as an array representing one map element **/
  public byte[] storeDetails() {


    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(byteOut);

    try {

      // Version of this circle's details format
      // Note: Different from the map version number
      out.writeInt(1);

      // Circle details
      out.writeInt((int)ellipse.x);
      out.writeInt((int)ellipse.y);
      out.writeInt((int)ellipse.width);
      out.writeInt((int)ellipse.height);
      out.writeInt(color.getRed());
      out.writeInt(color.getGreen());
      out.writeInt(color.getBlue());

    } catch (IOException e) { return null; }


    return byteOut.toByteArray();
  }


 /**
  * Part of our custom serialization, this must read and follow in synch
  * with the associated writeObject method.
  **/
  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {

    // The ellipse is transient, so it must be created before the extra ints are read into it.
    ellipse = new Ellipse2D.Double();

    // Default fields such as color come first, matching the order in writeObject.
    stream.defaultReadObject();
    ellipse.x = stream.readInt();
    ellipse.y = stream.readInt();
    ellipse.width = stream.readInt();
    ellipse.height = stream.readInt();
  }


  /**
   * Does nothing; readObject handles all the work.
   **/
  private void readObjectNoData() throws ObjectStreamException { }


  /**
   * Part of our custom serialization, this must read and follow in synch with
   * the associated readObject method.
   **/
  private void writeObject(ObjectOutputStream stream) throws IOException {

    stream.defaultWriteObject();
    // Only the geometry is written here; color is a non-transient field handled by
    // defaultWriteObject.
    stream.writeInt((int)ellipse.x);
    stream.writeInt((int)ellipse.y);
    stream.writeInt((int)ellipse.width);
    stream.writeInt((int)ellipse.height);
  }


  /**
   * Resizes from the active anchor; a corner anchor adjusts both axes.
   */
  public void dragAnchor(int x, int y) {

    // Top and left anchors move the edge and keep the opposite side fixed, with a minimum size of 10
    if (activeAnchor==TOPMID || activeAnchor==TOPLEFT || activeAnchor==TOPRIGHT) {
      // Moving the top edge keeps the bottom fixed, so y plus height stays constant.
      if (ellipse.height+(ellipse.y-y)>=10) {
        ellipse.height = ellipse.height+(ellipse.y-y);
        ellipse.y = y;
      } else {
       // Too small: pin height to 10 and keep the bottom edge where it was.
       ellipse.y=ellipse.y+ellipse.height-10;
       ellipse.height=10;
      }
    }

    if (activeAnchor==LEFTMID || activeAnchor==TOPLEFT || activeAnchor==BOTLEFT) {
      if (ellipse.width+(ellipse.x-x)>=10) {
        ellipse.width=ellipse.width+(ellipse.x-x);
        ellipse.x = x;
      } else {
       ellipse.x=ellipse.x+ellipse.width-10;
       ellipse.width=10;
      }
    }

    // Right and bottom anchors only change the size
    if (activeAnchor==RIGHTMID || activeAnchor==BOTRIGHT || activeAnchor==TOPRIGHT) ellipse.width=(x-ellipse.x);
    if (activeAnchor==BOTMID || activeAnchor==BOTRIGHT || activeAnchor==BOTLEFT) ellipse.height=(y-ellipse.y);

    // Final clamp gives every shape at least 10 by 10.
    if (ellipse.width<10) ellipse.width=10;
    if (ellipse.height<10) ellipse.height=10;

  }
}
