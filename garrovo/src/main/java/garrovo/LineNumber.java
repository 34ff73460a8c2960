package garrovo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * A gutter of line numbers for a text component, set as a scroll pane's row header.  One line
 * can be highlighted (setHighlightLineNumber).
 */
public class LineNumber extends JComponent {
    private static final Color HIGHLIGHT = new Color(255, 255, 180);

    /** The component whose lines are numbered. */
    protected Component component;
    protected FontMetrics fontMetrics;
    protected int componentFontHeight;
    protected int componentFontAscent;
    protected int currentDigits;
    private int highlightLineNumber = -1;

    /**
     * Numbers the lines of a component; for a scroll pane, of the component it shows.
     */
    public LineNumber(JComponent component) {
        if (component instanceof JScrollPane) {
            Component view = ((JScrollPane) component).getViewport().getView();
            this.component = view != null ? view : component;
        } else {
            this.component = component;
        }
        Font font = this.component.getFont();
        if (font == null) font = new Font("Monospaced", Font.PLAIN, 12);
        setFont(font);
        FontMetrics cfm = this.component.getFontMetrics(font);
        componentFontHeight = cfm.getHeight();
        componentFontAscent = cfm.getAscent();
        fontMetrics = getFontMetrics(font);
        setBackground(new Color(235, 235, 235));
        setForeground(Color.gray);
        setOpaque(true);
        setPreferredWidth(99);
    }

    public int getLineHeight() {
        return componentFontHeight;
    }

    /** The baseline offset of the first line. */
    public int getStartOffset() {
        int top = component instanceof JComponent ? ((JComponent) component).getInsets().top : 0;
        return top + componentFontAscent;
    }

    public void setHighlightLineNumber(int line) {
        highlightLineNumber = line;
        repaint();
    }

    /** Sizes the gutter for the number of digits of the given line count. */
    public void setPreferredWidth(int lines) {
        int digits = Math.max(2, String.valueOf(lines).length());
        if (digits != currentDigits) {
            currentDigits = digits;
            Dimension d = new Dimension(fontMetrics.charWidth('0') * digits + 10, Integer.MAX_VALUE / 2);
            setPreferredSize(d);
            setSize(d);
        }
    }

    public void paintComponent(Graphics g) {
        int lineHeight = getLineHeight();
        Rectangle clip = g.getClipBounds();
        g.setColor(getBackground());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);

        int first = clip.y / lineHeight + 1;
        int last = first + clip.height / lineHeight + 1;
        int baseline = (first - 1) * lineHeight + getStartOffset();
        for (int i = first; i <= last; i++) {
            if (i == highlightLineNumber) {
                g.setColor(HIGHLIGHT);
                g.fillRect(0, baseline - componentFontAscent, getWidth(), lineHeight);
            }
            g.setColor(getForeground());
            String s = String.valueOf(i);
            g.drawString(s, getWidth() - fontMetrics.stringWidth(s) - 5, baseline);
            baseline += lineHeight;
        }
        setPreferredWidth(component.getHeight() / lineHeight);
    }
}
