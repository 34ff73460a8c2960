/*
 * Draws and blinks the text cursor of a terminal area, placed from the terminal's row, col and
 * homeRow relative to the area's topRow. A Swing Timer flips blinkState between 0 and 1 while the
 * caret is focused and the rate is positive. paint draws only when blinkState is below 1 or the
 * caret is unfocused, so an unfocused caret never blinks. Nothing is drawn until setTerminal has
 * been called.
 */
package garrovo.term2;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class TermCaret extends Rectangle {
  protected Terminal term;
  protected TermArea ta;
  protected boolean blockMode=true;
  protected boolean visible=true;
  /**
   * These public x and y hide Rectangle's own x and y fields; width and height are the inherited
   * ones.
   */
  public int x, y;
  private Rectangle r; 
  /**
   * Position drawn by the previous paint, repainted when the cursor moves away so the old cursor
   * is erased.
   */
  private int lastx, lasty;
  private int startrow, endrow;
  private boolean focused;
  /**
   * Blink period in milliseconds; 0 turns blinking off.
   */
  private int blinkRate=0;
  private Timer blinkTimer=null;
  private int blinkState=0;
  private Stroke stroke2 = new BasicStroke(2);

  public TermCaret(TermArea ta) {
    this.ta=ta;
    setBlinkRate(500);
  }

  public void setTerminal(Terminal t) {
    this.term=t;
  }

  public void setBlockCursor(boolean c) {
    blockMode = c;
  }
  
  public void setBlinkingCursor(boolean c) {
    if (c)
      setBlinkRate(500);
    else
      setBlinkRate(0);
  }
  public void setBlinkRate(int r) {
    blinkRate = r;
    if (blinkTimer != null)
      blinkTimer.stop();         
    scheduleBlink();
  }

  /**
   * Blinking starts only with a positive rate and focus; otherwise the timer is stopped and set to
   * null. An existing timer is restarted, not rebuilt, so it keeps the delay it was created with.
   * The constructor's call sets no timer, because focused is still false.
   */
  private void scheduleBlink() {
    if (blinkRate > 0 && focused) {
      blinkState = 0;
      if (blinkTimer == null)
        blinkTimer = new Timer(blinkRate, 
          new ActionListener() {
            public void 
            actionPerformed(ActionEvent e) {
              if (focused) {
                blinkState++;
                if (blinkState > 1)
                  blinkState = 0;
                paintLater();
              }
            } 
          }
        );
      blinkTimer.start();
    }
    else
    if (blinkTimer != null) {
      blinkTimer.stop();
      blinkTimer = null;
    }
  }

  /**
   * Draw the cursor.  When the term panel has focus the block cursor is drawn
   * filled; without focus it is drawn as an outline.
   */
  public void paint(Graphics g) {
    if (term==null) return;
    r = g.getClipBounds();
    if (r != null) {
      // Rows covered by the clip. For example, topRow 10, clip y 32 and height 48 with charHeight
      // 16 give rows 12 to 15; a cursor row outside that range draws nothing.
      startrow = ta.topRow + r.y/ta.charHeight;
      endrow = startrow + r.height/ta.charHeight;
      if (term.row + term.homeRow < startrow || term.row + term.homeRow > endrow)
        return;
      
    }
    
    if (visible && 
      (
       blinkState < 1 || !focused
      )
    ) { 
      g.setColor(ta.getCaretColor());
      x = term.col*ta.charWidth +2; // minor violation of OO 
      // The added and subtracted charHeight cancel, so y is the on-screen row times charHeight,
      // minus descent, plus 4. For example, on-screen row 3, charHeight 16 and descent 4 give 48.
      y = ta.charHeight*((term.row + term.homeRow)-ta.topRow) - ta.descent + ta.charHeight-ta.charHeight+4;
      width = ta.charWidth;
      height= ta.charHeight;
      if (x != lastx || y != lasty) 
        ta.repaint(lastx, lasty, ta.charWidth, ta.charHeight);            
      lastx = x;
      lasty = y;
      if (blockMode) {        
        if (focused) {
          g.fillRect(x, y, width, height);
          g.setColor(ta.getBackground());      
          String text;
          try {
            // The character under the cursor is redrawn in the background colour over the filled
            // block; any failed lookup falls back to a space.
            text = "" + term.doc.trows[term.row + term.homeRow].row[term.col];
          }
          catch (Exception e) {
            text = " ";
          }
          g.drawString(text, x, y-ta.descent+ta.charHeight);
        }
        else
          g.drawRect(x, y, width-1, height-1);
      }
      else {
        ((Graphics2D)g).setStroke(stroke2);
        // Non-block mode draws a 2-pixel vertical bar at the left edge of the cell.
        g.drawLine(x+1, y+1, x+1, y+height-1);
      }
    }
  }

  protected synchronized void damage(Rectangle bounds) {
    if (bounds != null) { 
      // Marks the given cell for repaint and moves the caret rectangle there.
      x = bounds.x;
      y = bounds.y;
      width = ta.charWidth;
      height= ta.charHeight;
      ta.repaint(x, y, width, height);
    }
  }

  public void moved() {
    // Setting -1 shows the cursor at once; the next timer tick raises it to 0, so it stays visible
    // for two periods before hiding.
    blinkState=-1;
    paintLater();
  }

  public void setVisible(boolean v) {
    visible = v;
    ta.repaint(x, y, width, height);
  }

  public void paintLater() {
    // Queues a repaint of the old caret area, then paints the caret directly on the event thread,
    // but only if the area is showing and has graphics.
    ta.repaint(x, y, width, height);    
    SwingUtilities.invokeLater(
      new Runnable() {
        public void run() {
          if (ta != null && ta.getGraphics() != null && ta.isShowing())
            paint(ta.getGraphics());
        }
      }
    );      
  }

  public void setFocused(boolean f) {
    focused = f;
    scheduleBlink();
  }

  /**
   * Stops and drops the timer so it no longer fires for an area that is gone.
   */
  public void deinstall() {
    if (blinkTimer != null) {
      blinkTimer.stop();
      blinkTimer = null;
    }
  }

}
