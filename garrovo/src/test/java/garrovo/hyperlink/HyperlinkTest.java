package garrovo.hyperlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import garrovo.term2.GUITerminal;
import garrovo.term2.TermPanel;
import garrovo.term2.Terminal;

import org.junit.Test;

/**
 * Hyperlinks in command responses: the terminal reads the in-band mark-up (\u0004\u0003, the
 * descriptor in '<' '>', the label, \u0004\u0001) into its HyperlinkManager, which finds the link
 * under a clicked cell with its command and options, also after the screen has scrolled.
 */
public class HyperlinkTest {

    @Test
    public void markedUpResponseGivesClickableLinks() {
        Terminal t = new GUITerminal(new TermPanel());
        t.print("card \u0004\u0003<href=\"show shelf 1\" autorun>shelf 1\u0004\u0001 ok\r\n");
        t.print("line \u0004\u0003<connect>rtr9\u0004\u0001\r\n");

        Hyperlink shelf = t.hyperlinks.getHyperlink(0, 7);
        assertEquals("show shelf 1", shelf.reference.trim());
        assertTrue(shelf.autorun);
        assertFalse(shelf.connect);
        assertSame(shelf, t.hyperlinks.getHyperlink(0, 5));
        assertNull(t.hyperlinks.getHyperlink(0, 2));
        assertNull(t.hyperlinks.getHyperlink(0, 14));

        // without an href the label is the reference
        Hyperlink node = t.hyperlinks.getHyperlink(1, 6);
        assertEquals("rtr9", node.reference);
        assertTrue(node.connect);

        // rows asked for are screen rows: after a scroll the same link is one row up
        t.hyperlinks.scroll();
        assertSame(node, t.hyperlinks.getHyperlink(0, 6));
        assertNull(t.hyperlinks.getHyperlink(1, 6));
    }

    @Test
    public void unquotedHrefGivesALink() {
        Terminal t = new GUITerminal(new TermPanel());
        t.print("card \u0004\u0003<href=show>shelf 1\u0004\u0001\r\n");
        assertEquals("show", t.hyperlinks.getHyperlink(0, 7).reference.trim());
    }
}
