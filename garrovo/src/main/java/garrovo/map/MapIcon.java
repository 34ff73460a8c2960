/*
 * Loads an icon image for a map node type and subtype, makes a copy at half brightness, and blocks
 * on a MediaTracker until both images are loaded. Two icons are equal when their type and subtype
 * match, whatever their images.
 */
package garrovo.map;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

/**
 * Represents an available map node icon, with associated properties
 **/
public class MapIcon {

  public Image image = null;
  public Image darkimage = null;
  public int type = -1;
  public int subtype = 0;

  public MapIcon(Component c, int type, int subtype, String filename) {

    this.type = type;
    this.subtype = subtype;

    MediaTracker tracker = new MediaTracker(c);

    image = c.getToolkit().getImage(this.getClass().getResource("/garrovo/images/"+filename));
    darkimage = darkenImage(c,image);

    tracker.addImage(image,0);
    tracker.addImage(darkimage,1);

    // If interrupted, the wait is abandoned and the constructor returns with the images possibly
    // still loading.
    try { tracker.waitForAll(); }
    catch (InterruptedException e) { }
  }


  private Image darkenImage(Component c, Image img) {

    ImageProducer ip = img.getSource();

    RGBImageFilter filter = new RGBImageFilter() {

      boolean canFilterIndexColorModel = false;

      public int filterRGB(int x, int y, int rgb) {

        // Alpha is kept and each color channel is halved; for example 0xFF80C040 becomes
        // 0xFF406020.
        int trans = rgb&0xff000000;
        int red =   (rgb&0xff0000)>>16;
        int green = (rgb&0xff00)>>8;
        int blue =  (rgb&0xff);

        return trans | red/2<<16 | green/2<<8 | blue/2;
      }
    };

    ImageProducer filt_ip = new FilteredImageSource(ip,filter);
    Image reducedimg = c.getToolkit().createImage(filt_ip);

    return reducedimg;
  }


  public boolean equals(Object o) {

    // Requires exactly MapIcon, so subclass instances are never equal to it.
    if (o == null || o.getClass()!=MapIcon.class)
      return false;

    return (((MapIcon)o).type==type && ((MapIcon)o).subtype==subtype);
  }
}
