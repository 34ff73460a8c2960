/*
 * Draws the debugger's line number gutter beside an editor pane: numbers for the visible lines, a
 * breakpoint icon where the manager holds a breakpoint, and a marker on the line the debugger is
 * at. Clicking selects a line and double clicking toggles its breakpoint through the manager.
 * Changes to the manager's list trigger a repaint, and the debugger moves the marker through
 * setLineNumber.
 */
package garrovo.debugger;

import garrovo.LineNumber;
import garrovo.texteditor.TextEditorPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DebugLineNumberer extends LineNumber {
    private Image breakpointIcon = null;
    private Image debuglineIcon = null;
    private Image debuglineBreakpointIcon = null;
    private int currentLineNumber = 1;
    private TextEditorPanel.EditorTab editorTab = null;
    public BreakpointManager breakpointManager;
    public DebugLineNumberer(TextEditorPanel.EditorTab tab) {
        this(tab,null);
        breakpointManager = null;
    }
    public DebugLineNumberer(final TextEditorPanel.EditorTab tab,final BreakpointManager bm){
        super(tab.editorPane);
        editorTab = tab;
        setBreakpointManager(bm);
        //set up the images for the line with the debugger
        breakpointIcon = (new ImageIcon(getClass().getResource("/garrovo/images/redtab.gif"))).getImage();
        debuglineIcon = (new ImageIcon(getClass().getResource("/garrovo/images/Debugline.gif"))).getImage();
        debuglineBreakpointIcon = (new ImageIcon(getClass().getResource("/garrovo/images/DebuglineBreakpoint.gif"))).getImage();

        //handle the clicks. A click selects the line, a double click toggles a breakpoint
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int lineHeight = getLineHeight();
                // Converts the click's y position to a one-based line; e.g. y 37 with a line
                // height of 15 gives 37/15 + 1 = 3.
                int linenumber = e.getY() / lineHeight + 1;

                //select the line under the mouse
                editorTab.selectLine(linenumber);

                //breakpoint
                if(e.getClickCount()==2 && breakpointManager != null) {
                    breakpointManager.toggleBreakpoint(editorTab.file,linenumber);
                }
            }
        });
    }


    //the debugger puts here the line where it's running
    public void setLineNumber(int linenumber) {
        currentLineNumber = linenumber + 1;
        repaint();
    }
    /**
     * Calculate and set the preferred width so the component
     * is sized correctly.
     */
    public void setPreferredWidth(int lines)    {
        int digits = String.valueOf(lines).length();
        //update the width
        if (digits != currentDigits && digits > 1)  {
            currentDigits = digits;
            int width = fontMetrics.charWidth('0') * digits;
            Dimension d = getPreferredSize();
            d.setSize(10 + width + 15 ,2146483647);
            setPreferredSize(d);
            setSize(d);
        }
    }

    public void setBreakpointManager(BreakpointManager bm) {
        breakpointManager = bm;
        if(bm  != null) {
            // Each call adds one more listener to the given manager; any list change repaints the
            // gutter.
            breakpointManager.addListDataListener(new ListDataListener() {
                public void  contentsChanged(ListDataEvent e) {
                    repaint();
                }
                public  void  intervalAdded(ListDataEvent e) {
                    repaint();
                }
                public  void  intervalRemoved(ListDataEvent e) {
                    repaint();
                }
            });
        }
    }
    public void paintComponent(Graphics g) {
        int lineHeight = getLineHeight();
        int startOffset = getStartOffset();

        Rectangle drawHere = g.getClipBounds();

        /**
         * Paint the background
         */
        g.setColor( getBackground() );
        g.fillRect(drawHere.x,drawHere.y,drawHere.width,drawHere.height);

        //Paint the numbers
        g.setColor(getForeground() );

        int startLineNumber = (drawHere.y / lineHeight) + 1;
        int endLineNumber = startLineNumber +
                (drawHere.height / lineHeight);

        // Baseline of the first drawn line, snapped to a whole line and shifted by the start
        // offset.
        int start = (drawHere.y / lineHeight) * lineHeight + startOffset;

        for (int i = startLineNumber; i <= endLineNumber; i++)        {
            String lineNumber = String.valueOf(i);

            int stringWidth = fontMetrics.stringWidth( lineNumber );
            int rowWidth = getSize().width;

            g.drawString(lineNumber, rowWidth-stringWidth-5, start-0);

            // A breakpoint on the current line gets the combined icon, a breakpoint alone its own
            // icon, the current line alone the debug marker, and other lines only their number.
            if(breakpointManager != null && breakpointManager.isBreakpoint(editorTab.file, i)) {
                if(i==currentLineNumber) {
                    g.drawImage(debuglineBreakpointIcon,5,start-9,this);
                } else {
                    g.drawImage(breakpointIcon,5,start-9,this);
                }
            } else {
                if(i==currentLineNumber) {
                    g.drawImage(debuglineIcon,5,start-9,this);
                }
            }
            start += lineHeight;
        }

        // The gutter width follows how many rows fit in the component's height, not the document's
        // line count.
        int rows = component.getSize().height / componentFontHeight;

        setPreferredWidth( rows );

    }
}
