/*
 * Holds one run of text attributes: style, background and foreground colour bytes, plus start
 * position and length.
 */
package garrovo.term2;

public class StyleSpan
{
   public byte style, bg, fg;
   public int pos, len;

   public StyleSpan(byte style, byte bg, byte fg, int pos, int len)
   {
      this.style = style;
      this.bg    = bg;
      this.fg    = fg;
      this.pos   = pos;
      this.len   = len;

      // Fill in transparent colors
      if(bg < 0)
          this.bg = 0;
      if( fg < 0)
          this.fg = 0;
   }

   /**
    * Compares with the stored colours after clamping, so passing bg -1 never matches a span built
    * with -1, which stored 0.
    */
   public boolean matches(byte style, byte bg, byte fg)
   {
       return (style == this.style && bg == this.bg && fg == this.fg);
   }
}
